/*
 * Plays a video file into a TextureView by giving the shared MediaPlaySingleInstance player a
 * Surface built from the view's SurfaceTexture. Callers bind data and a status listener with
 * prePlayer, then call startPlay, which runs only once the texture is available and a data
 * callback is set. pausePlay and releasePlayer go straight to the shared player. The view passes
 * itself as every listener argument to the player, and each status callback forwards to the
 * caller's listener and then records the status, so getPlayStatus reports the last one seen. Both
 * playback completion and texture destruction release the shared player.
 */
package com.zalrano.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zalrano.util.Logger;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.play.MediaPlaySingleInstance;

public class VideoViewHighLevel extends TextureView implements IMyVideoPlayer,
														MediaPlayer.OnPreparedListener,
                                                        MediaPlayer.OnCompletionListener,
                                                        MediaPlayer.OnErrorListener,
                                                        TextureView.SurfaceTextureListener,
                                                        IVideoPlayerStatusListener,
                                                        Runnable {

	private static final String TAG = VideoViewHighLevel.class.getSimpleName();
	private IVideoDataCallBack mDataCallback;
	/**
	 * Obtained in prePlayer; until then it is null, so startPlay only logs an error and pause and
	 * release do nothing.
	 */
	private MediaPlaySingleInstance mMediaPlayer;
	private IVideoPlayerStatusListener mStatusListener;
	private VideoPlayStatus mPlayStatus;
	/**
	 * Wraps the SurfaceTexture once the texture is available and is reset to null when the texture
	 * is destroyed; startPlay needs it to be non-null.
	 */
	private Surface mSurface;

	public VideoViewHighLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VideoViewHighLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoViewHighLevel(Context context) {
		super(context);
		init();
	}

	@Override
	public void run() {
	}

	private void init() {
		setSurfaceTextureListener(this);
	}
	
	@Override
	public VideoPlayStatus getPlayStatus() {
		return mPlayStatus;
	}

	@Override
	public void prePlayer(IVideoDataCallBack dataCallback, IVideoPlayerStatusListener statusListener) {
		Logger.info(TAG, "prePlayer");
		// Compared by reference, so an equal but distinct callback object counts as new data and
		// resets the status to IDLE.
		boolean isDataChanged = dataCallback != mDataCallback;
		mDataCallback = dataCallback;
		mStatusListener = statusListener;
		mMediaPlayer = MediaPlaySingleInstance.getInstance();
		
		// Keep the previous status when the same data is bound again
		if(getPlayStatus() == null || isDataChanged)
		{
			setPlayStatus(VideoPlayStatus.IDLE);
		}
		else
		{
			// Re-applying the current status runs its matching callback again, so a newly given
			// listener learns the state; for example, rebinding the same data while PAUSED calls
			// onPaused on the new listener.
			setPlayStatus(getPlayStatus());
		}
		
	}

	@Override
	public void startPlay() {
		Logger.info(TAG, "startPlay");
		if(mMediaPlayer!=null && mSurface!=null && mDataCallback != null)
		{
			// This view is passed for each listener argument, so the player's callbacks arrive in
			// the methods below.
			mMediaPlayer.startPlay(mDataCallback.getDownloadFilePath(), mSurface, this, this, this, this);
		}
		else
		{
			Logger.error(TAG, "\t mMediaPlayer is " + mMediaPlayer
										+ " mSurfaceHolder is " + mSurface
										+ " mDataCallback is " + mDataCallback);
		}

	}

	@Override
	public void pausePlay() {
		Logger.info(TAG, "pausePlay");

		if(mMediaPlayer!=null)
		{
			mMediaPlayer.pausePlay();
		}

	}

	@Override
	public void releasePlayer() {
		Logger.info(TAG, "releasePlayer");
		
		if(mMediaPlayer!=null)
		{
			mMediaPlayer.releasePlayer();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info(TAG, "onError");
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion, which releases the player.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info(TAG, "onCompletion");
		releasePlayer();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info(TAG, "onPrepared");
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Logger.info(TAG, "onSurfaceTextureAvailable");
		mSurface = new Surface(surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Logger.info(TAG, "onSurfaceTextureDestroyed");
		mSurface = null;
		releasePlayer();
		// Returning true lets the TextureView release the SurfaceTexture itself, after the player
		// has already been released.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Logger.info(TAG, "onSurfaceTextureSizeChanged");
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		Logger.info(TAG, "onSurfaceTextureUpdated");
	}
	
	@Override
	public void onIdle() {
		Logger.info(TAG, "onIdle");
		
		// The listener is notified before the status is stored, so a listener that reads
		// getPlayStatus during a direct call still sees the previous status.
		if(mStatusListener != null)
		{
			mStatusListener.onIdle();
		}
		
		mPlayStatus = VideoPlayStatus.IDLE;
	}

	@Override
	public void onPlaying() {
		Logger.info(TAG, "onPlaying");
		if(mStatusListener != null)
		{
			mStatusListener.onPlaying();
		}
		
		mPlayStatus = VideoPlayStatus.PLAYING;
	}

	@Override
	public void onPaused() {
		Logger.info(TAG, "onPaused");
		if(mStatusListener != null)
		{
			mStatusListener.onPaused();
		}
		
		mPlayStatus = VideoPlayStatus.PAUSED;
	}

	@Override
	public void onError() {
		Logger.info(TAG, "onError");
		if(mStatusListener != null)
		{
			mStatusListener.onError();
		}
		
		mPlayStatus = VideoPlayStatus.EORROR;
	}

	@Override
	public void onDownloading() {
		Logger.info(TAG, "onDownloading");
		if(mStatusListener != null)
		{
			mStatusListener.onDownloading();
		}
		
		mPlayStatus = VideoPlayStatus.DOWNLOADING;
	}

	@Override
	public void onDownloaded() {
		Logger.info(TAG, "onDownloaded");
		if(mStatusListener != null)
		{
			mStatusListener.onDownloaded();
		}
		
		mPlayStatus = VideoPlayStatus.DOWNLOADED;
	}
	
	@Override
	public void setPlayStatus(VideoPlayStatus playStatus) {
		if(playStatus != null)
		{
			// Stored before the switch, then stored again with the same value by the matching
			// callback.
			mPlayStatus = playStatus;
			switch (playStatus) {
			case DOWNLOADING:
				onDownloading();
				break;
			case DOWNLOADED:
				onDownloaded();
				break;
			case PLAYING:
				onPlaying();
				break;
			case PAUSED:
				onPaused();
				break;
			case EORROR:
				onError();	
				break;
			case IDLE:
				onIdle();
				break;
			default:
				break;
			}
		}
	}

}
