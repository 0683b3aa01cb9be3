/*
 * Holds process-wide, mutable video encoder settings as static fields, so a change made anywhere
 * affects every later reader.
 */
package com.zalrano.util.gvedio;

public class VideoEncoderSetting {
	
	//多线程
	public static int mThreadNum = 1;
	//编码的比特率
	public static int mTargetBitrate = 1000;
	//量化的最小值
	public static int mMinQuantizer = 0;
	//量化的最大值
	public static int mMaxQuantizer = 50;
	//关键帧的最小值
	public static int mKfMinDist = 0;
	//关键帧的最大值
	public static int mKfMaxDist = 360;
	//cpu计算级别
	public static int mCpuUsed = 2;
}
