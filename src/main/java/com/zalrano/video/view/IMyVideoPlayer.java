/*
 * Player contract: prepare it with a data callback and status listener, then start, pause or
 * release it while it tracks a play status.
 */
package com.zalrano.video.view;

import com.zalrano.video.data.IVideoDataCallBack;

public interface IMyVideoPlayer {
	
	public void setPlayStatus(VideoPlayStatus status);
	
	public VideoPlayStatus getPlayStatus();
	
	public void prePlayer(IVideoDataCallBack callBack,IVideoPlayerStatusListener VideoPlayerListener);
	
	public void startPlay();
	
	public void pausePlay();
	
	public void releasePlayer();
	
}
