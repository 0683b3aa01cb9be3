/*
 * Receives notices as a video player's playback or download state changes.
 */
package com.zalrano.video.view;

public interface IVideoPlayerStatusListener {
	
	public void onError();
	
	public void onIdle();
	
	public void onPlaying();
	
	public void onPaused();

	/**
	 * Downloading and downloaded report separately from the playback states.
	 */
	public void onDownloading();
	
	public void onDownloaded();
	
	
}
