/*
 * Recording and playback states, plus idle and error, that a voice item can report.
 */
package com.zalrano.voice.callbacks;

public enum AudioOperatingStatus {
	IDLE,
	
	RECORDING,
	RECORD_STOPED,
	
	PLAY_PREPAIRING,
	PLAYING,
	PLAY_STOPED,

	PLAY_PAUSED,
	
	ERROR,
}
