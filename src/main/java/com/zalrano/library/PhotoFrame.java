/*
 * Declares an enum with no constants, so it has no usable values.
 */
package com.zalrano.library;

public enum PhotoFrame {
	;
}
