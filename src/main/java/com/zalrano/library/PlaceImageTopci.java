/*
 * Declares a public class that has no fields or methods.
 */
package com.zalrano.library;

public class PlaceImageTopci {
}
