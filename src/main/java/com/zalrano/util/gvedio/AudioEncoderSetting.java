/*
 * Holds process-wide, mutable audio bitrate settings as static fields.
 */
package com.zalrano.util.gvedio;

public class AudioEncoderSetting {
	//编码的比特率
	public static int mAudioBitrate = 44100;
	public static int mMinAudioBitRate = -1;
	public static int mMaxAudioBitrate = -1;
}
