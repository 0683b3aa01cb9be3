/*
 * Declares a two-method contract whose methods both take a variable list of int arguments.
 */
package com.zalrano.interfaces;

public interface ICommentPlayCountAdapter {
	public boolean needToSendPlayStatistic(int... params);
	
	public String getCommentId(int... params);
}
