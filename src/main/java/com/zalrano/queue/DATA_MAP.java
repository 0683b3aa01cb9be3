/*
 * Names the kinds of data a queue entry holds, from ID through SUPPLEMENT.
 */
package com.zalrano.queue;

public enum DATA_MAP {
    ID,
    ICON,
    MEDIA,
    TYPE,
    MEDIA_TYPE,
    STATUS,
    PROGRESS,
    DESCRIPTION,
    VIEW,
    BUTTON,
    SUPPLEMENT,
}
