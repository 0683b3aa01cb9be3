/*
 * Playback and download states stored and read through setPlayStatus and getPlayStatus.
 */
package com.zalrano.video.view;

public enum VideoPlayStatus {
	
	IDLE,
	
	PLAYING,
	
	PAUSED,
	
	EORROR,
	
	DOWNLOADING,
	
	DOWNLOADED
	
	
}
