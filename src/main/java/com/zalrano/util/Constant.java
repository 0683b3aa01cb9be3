/*
 * Holds one shared layout constant, the stream list margin.
 */
package com.zalrano.util;

public final class Constant {
	
	public final static int STREAM_LIST_MARGIN = 5;
	
	private Constant(){}
}
