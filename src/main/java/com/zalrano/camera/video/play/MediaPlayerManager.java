/*
 * Keeps a single, lazily created manager around one android MediaPlayer that plays the audio file
 * "wav.wav" resolved by FileManager for an asset, and drives a VPLRender in step with it. A
 * private state enum decides which calls may act. initialized sets the data source, prepareMedia
 * starts async preparation, startMedia starts sound and frames and seeks to the saved position,
 * stopMedia records that position and the renderer's frame index, and releaseMedia tears
 * everything down and clears the singleton. onSave and onRestore carry the frame index and
 * position through a Bundle.
 */
package com.zalrano.camera.video.play;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.zalrano.data.file.FileManager;
import com.zalrano.util.Logger;

import java.io.File;
import java.io.IOException;

public class MediaPlayerManager {
	
	public static final String TAG="MediaPlayerManager";
	private static MediaPlayerManager instance=null;
	private MediaPlayer mMediaPlayer;
	private String mPath;
	/**
	 * Frame index copied from the renderer on stop, and playback position in milliseconds that
	 * startMedia seeks back to.
	 */
	private int mfpsIndex=0;
	private int msec=0;
	private MediaPlayerManager(){}
	
	private VPLRender mRender;
	public enum MediaPlayState{	
		idle,
		preparing,
		start,
		stop};
		/**
		 * Tracked only by this class, never read back from the player, so each method must update
		 * it to match the MediaPlayer call it made.
		 */
		private MediaPlayState state=MediaPlayState.idle;
		/**
		 * Created on first call; releaseMedia sets it back to null, so the next call builds a
		 * fresh manager with no player.
		 */
		public static  MediaPlayerManager instance(){
			if(instance==null)
				instance=new MediaPlayerManager();
			return instance;
		}
		public void onSave(Bundle outstate) {
			// Keys must match the ones read in onRestore.
			outstate.putInt("FPS", mfpsIndex);
			outstate.putInt("POS", msec);
		}
		public void onRestore(Bundle save) {
			if(save!=null){
				mfpsIndex=save.getInt("FPS", 0);
				msec=save.getInt("POS");
			}

		}
		public VPLRender getGLRenderer(){
			return mRender;
		}
		/**
		 * Releases any previous player and zeroes the saved frame index and position, so onRestore
		 * must run after this call for restored values to survive.
		 */
		public void initialized (String asset,VPLRender Render) throws Exception{
			if(Logger.isLoggingEnabled())Logger.error(TAG, "initialized state:"+state+" "+asset);
			if(Logger.isLoggingEnabled())Logger.error(TAG, "    MediaPlayer"+mMediaPlayer);
			if(mMediaPlayer!=null){
				try {
					mMediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaPlayer=null;
			}
			state=MediaPlayState.idle;
			mfpsIndex=0;
			msec=0;	
			mPath=null;
			mRender=Render;
		    if(mMediaPlayer==null) mMediaPlayer=new MediaPlayer();
			
				if( mPath==null){
					// audio track stored next to the video frames
					File filepath=FileManager.getVideoFile(asset, "wav.wav");
					mPath=filepath.getPath();
				}
				if(Logger.isLoggingEnabled())Logger.error(TAG, "File path :"+mPath);
				setDataSource(mPath);
		}
		/**
		 * Failures are only printed and swallowed, so callers are not told that no source was set.
		 */
		public void setDataSource(String file){
			try {
				mMediaPlayer.setDataSource(file);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public void onResume(){
			prepareMedia();
		}
		public void onPause(){
			stopMedia();
		}
		public void onDestroy(){
			releaseMedia();
		}

		public void prepareMedia(){
			if(Logger.isLoggingEnabled())Logger.error(TAG, "prepareMedia state:"+state);	
			// Preparation is asynchronous; completion arrives through the listener given to
			// setOnPreparedListener.
			if(mMediaPlayer!=null&&(state==MediaPlayState.idle||state==MediaPlayState.stop)){
				try {
					if(state==MediaPlayState.stop){
						if(Logger.isLoggingEnabled())Logger.error(TAG, "prepareMedia state:"+state+
								mMediaPlayer.getDuration()+" "+mMediaPlayer.getCurrentPosition());
					}
					mMediaPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} 
				state=MediaPlayState.preparing;
			}
		}
		/**
		 * Returns the player to idle and sets the same path again so a following prepareMedia can
		 * run; the renderer and both counters are reset too.
		 */
		public void reset(){
			if(Logger.isLoggingEnabled())Logger.error(TAG, "resetMedia state:"+state+" " +mPath);	
			if(mMediaPlayer!=null&&state!=MediaPlayState.idle){
				state=MediaPlayState.idle;
				mMediaPlayer.reset();
				if(mRender!=null)mRender.reset();
				mfpsIndex=0;
				msec=0;
				setDataSource(mPath);
			}	
		}
		public void startMedia(){
			if(Logger.isLoggingEnabled())Logger.error(TAG, "startMedia state:"+state);	
			// From stop the player must be prepared again, done synchronously here; from preparing
			// it relies on the async prepare having finished. An IOException leaves the state at
			// stop and nothing starts.
			if(mMediaPlayer!=null&&(state==MediaPlayState.preparing||state==MediaPlayState.stop)){
				if(state==MediaPlayState.stop){
					try {
						mMediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				if(mRender!=null)mRender.startRender();
				mMediaPlayer.start();
				state=MediaPlayState.start;
				// Resumes at the position saved by stopMedia or onRestore, or at 0 after
				// initialized or reset.
				mMediaPlayer.seekTo(msec);
				if(mRender!=null)mRender.setAllTime(mMediaPlayer.getDuration());
			}		
		}

		public void stopMedia(){
			if(Logger.isLoggingEnabled())Logger.error(TAG, "stopMedia state:"+state);	
			if(mMediaPlayer!=null&&(state==MediaPlayState.preparing||state==MediaPlayState.start)){
				mMediaPlayer.stop();
				// Read after stop and kept for the next startMedia seek.
				msec=mMediaPlayer.getCurrentPosition();
				state=MediaPlayState.stop;
				if(mRender!=null){
					mRender.stopRender();
					// Kept so onSave can store the frame the renderer had reached.
					mfpsIndex=mRender.getFPSIndex();
				}
			}
			if(Logger.isLoggingEnabled())Logger.error(TAG, "stopMedia state:::::::"+state);	

		} 
		public void releaseMedia(){
			if(Logger.isLoggingEnabled())Logger.error(TAG, "releaseMedia state:"+state);	
			// Stopping first captures position and frame index and stops the renderer before the
			// player is released.
			stopMedia();
			if(mMediaPlayer!=null){
				try {
					mMediaPlayer.release();
				} catch (Exception   e) {
				}
				
			}
				state=MediaPlayState.idle;
				mMediaPlayer=null;
				if(mRender!=null)mRender.release();
				mRender=null;
				instance=null;
				if(Logger.isLoggingEnabled())Logger.error(TAG, "releaseMedia state:"+state);	
		}
		/**
		 * Listeners attach only to an existing player, and initialized creates a new one, so they
		 * must be set again after each initialized call.
		 */
		public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
			if(mMediaPlayer!=null)mMediaPlayer.setOnPreparedListener(listener);
		}
		public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
			if(mMediaPlayer!=null)mMediaPlayer.setOnErrorListener(listener);
		}
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
			if(mMediaPlayer!=null)mMediaPlayer.setOnCompletionListener(listener);
		}
		public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener){
			if(mMediaPlayer!=null)mMediaPlayer.setOnSeekCompleteListener(listener);
		}
		public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener){
			if(mMediaPlayer!=null)mMediaPlayer.setOnVideoSizeChangedListener(listener);
		}
	}
