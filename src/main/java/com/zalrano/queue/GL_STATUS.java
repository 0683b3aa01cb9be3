package com.zalrano.queue;

/**
 * Three states, CREATE, COMPLETE and ERROR, that a GL step can report.
 */
public enum GL_STATUS {
    CREATE, 
    COMPLETE,
    ERROR
}
