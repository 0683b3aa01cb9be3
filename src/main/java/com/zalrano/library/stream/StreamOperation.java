/*
 * Operations a Stream can record; unknown or missing names resolve to NONE.
 */
package com.zalrano.library.stream;

public enum StreamOperation
{
	NONE,
	ADDED_PLACE,
	ADDED_COMMENT_PLACE,
	ADDED_FORWARD,
}
