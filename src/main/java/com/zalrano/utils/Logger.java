package com.zalrano.utils;

import android.util.Log;

/**
 * Passes log calls on to android.util.Log only when the process-wide level in mSwitch allows them.
 * ALL prints every level, ONLY_E_W prints errors and warnings, ONLY_E prints errors only, and NONE
 * prints nothing.
 */
public class Logger {
	//显示所有
	public final static int ALL = 0;
	//只显示E级别
	public final static int ONLY_E = 1;
	//只显示E、W级别
	public final static int ONLY_E_W = 2;
	//都不显示
	public final static int NONE = 3;

	public static int mSwitch = ALL;
	
	public static int getLoggerMode(){
		return mSwitch;
	}

	public static void info( String tag,String info ){
		if( mSwitch == ALL )
		    Log.i( tag,info );
	}

	public static void verbose( String tag,String info ){
		if( mSwitch == ALL )
		    Log.v( tag,info );
	}

	/**
	 * These tests exclude values rather than match them, so an unlisted mSwitch value such as 5
	 * lets warn and error through but blocks info, verbose and debug.
	 */
	public static void warn( String tag,String info ){
		if( mSwitch!= NONE  && mSwitch != ONLY_E )
		    Log.w( tag,info );
	}

	public static void error( String tag,String info ){
		if( mSwitch!= NONE )
		    Log.e( tag,info );
	}

	public static void debug( String tag,String info ){
		if( mSwitch == ALL )
		    Log.d( tag,info );
	}
}
