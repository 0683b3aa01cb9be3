/*
 * Builds an IllegalArgumentException and returns it without throwing it, so callers must throw it
 * themselves.
 */
package com.zalrano.utils;

public class CustomException {

	public final static IllegalArgumentException createCustomIllegalArgumentException( Object ... args ){
		String errmsg = "Params must not be invalid !";
		if(args != null ){
			for( Object arg : args ){
				// Each argument adds one line, so args ("a", null) give "Params must not be
				// invalid !\n -> a\n -> null".
				errmsg = new StringBuilder(errmsg).append("\n -> ").append(arg).toString();
			}
		}

		return new IllegalArgumentException( errmsg );
	}
}
