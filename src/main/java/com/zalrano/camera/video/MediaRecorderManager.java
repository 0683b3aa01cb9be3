/*
 * Couples camera preview frames to a video recorder and runs a timed progress display for the
 * recording. Camera access goes through a VideoHolder. startRecord keeps a weak reference to the
 * UI listener, builds the recorder if none exists and installs a buffered preview callback, so
 * each preview frame is passed to onWriteFrame and then handed back to the camera. The recorder
 * reports timing back through this class, and onTimeStart and onTimeStop drive a background thread
 * that turns elapsed time into a 0–100 percentage and signals a timeout. onPause tears down the
 * recorder, camera and thread so the next start rebuilds them.
 */
package com.zalrano.camera.video;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.libvpx.Rational;
import com.zalrano.data.file.FileManager;

import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;

public class MediaRecorderManager implements MediaRecorderTimeListener{
    private final Logger logger = Logger.getLogger(MediaRecorderManager.class);
    
    /**
     * Null until initMediaRecorder runs, and null again after onPause, which makes the next start
     * build a new recorder.
     */
    private MediaRecorderLifeListener mMediaRecorderLifeListener = null;
    private MediaProgressBar mMediaProgressBar;
    /**
     * Weak so the manager does not keep the UI listener alive; each use checks both the reference
     * and its target for null.
     */
    private WeakReference<MediaStateListener> mProgressbar;
    
    // set while a frame is being written; frames arriving meanwhile are only returned to the camera
    private boolean lockCamera = false;
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback()
    {
        // Runs once per filled buffer. Each buffer must be given back with addCallbackBuffer or
        // the camera has nowhere to put later frames; a frame that arrives while another is still
        // being written is returned unwritten.
        public void onPreviewFrame(byte[] data, Camera camera)
        {
        	if(mMediaRecorderLifeListener!=null){
        		if (lockCamera) {
        			mVideoHolder.addCallbackBuffer(data);
        		}else {
        			lockCamera = true;
        			mMediaRecorderLifeListener.onWriteFrame(data);
        			mVideoHolder.addCallbackBuffer(data);
        			lockCamera = false;
				}
				
        	}
        }
    };
    private String mDir = FileManager.getVideoRootFileDir();
    private VideoHolder mVideoHolder = new VideoHolder();
    public static final int MIN_RECORDER_TIME = 2000;
    
    
    @Override
    public void onTimeStart() {
        logger.debug("onTimeStart()");
        if(mProgressbar!=null&&mProgressbar.get()!=null){
            if(mMediaProgressBar==null){
                mMediaProgressBar = new MediaProgressBar();
            }
            mMediaProgressBar.bind(mProgressbar.get());
            mMediaProgressBar.startProgressBar();
        }
    }
    @Override
    public void onTimeStop() {
        logger.debug("onTimeStop()");
        if( mMediaProgressBar!=null){
            long time = mMediaProgressBar.stopProgressBar();
            mMediaRecorderLifeListener.setMediaTime(time);
        }
    }
    @Override
    public void onVideoFinish(int orientationInDegree,int cameraId,Rational ratio,String key) {
        logger.debug("onVideoFinish()");
        if(mProgressbar!=null&&mProgressbar.get()!=null){
            mProgressbar.get().onVideoFinish(orientationInDegree,cameraId,ratio,key);
        }
    }
    @Override
    public void onVideoError(int orientationInDegree,int cameraId,Rational ratio,String key) {
        logger.debug("onVideoError()");
        if(mProgressbar!=null&&mProgressbar.get()!=null){
            mProgressbar.get().onVideoError(orientationInDegree,cameraId,ratio,key);
        }
    }
    /**
     * Timer for one recording session. The constructor starts the thread at once; with state -1 it
     * waits on obj until commit is called. While started, it samples elapsed time every 100 ms and
     * publishes it as a percentage of RECORD_TIME.
     */
    private class MediaProgressBar extends Thread{
        private WeakReference<MediaStateListener>  mProgressbar;
        /**
         * Limit in milliseconds; RECORD_TIME_RATE is one percent of it, 108 ms, so 5400 ms elapsed
         * maps to progress 50.
         */
        private final long RECORD_TIME = 10800l;
        private final long RECORD_TIME_RATE = RECORD_TIME / 100;
        
        private long startTime = 0l;
        private long endTime = 0l;
        
        final int START = 1;
        final int STOP = 2;
        final int CLOSE = 0;
        private int state = -1;

        /**
         * Makes cancelVideoAlbum fire only once per thread, on the first sample at or past two
         * seconds.
         */
        private boolean hasVideoAlbumCanceled = false;
        
        public MediaProgressBar(){
            endTime = 0l;
            hasVideoAlbumCanceled=false;
            start();
        }
        public void startProgressBar(){
            logger.debug("startProgressBar");
            // startTime holds an absolute start while running and the elapsed total after a stop,
            // so the subtraction resumes the count: after stopping at 3000 ms, restarting at time
            // T sets startTime to T-3000. On the first start it is 0 and becomes the current time.
            if(state!=START){
                state = START;
                endTime = 0l;
                startTime = System.currentTimeMillis() - startTime;
                commit();
            }
        }
        public long stopProgressBar(){
        	logger.debug("stopProgressBar");
            state = STOP;
            // Turns the absolute start into elapsed milliseconds, which is returned and reused by
            // the next startProgressBar.
            startTime = System.currentTimeMillis() - startTime;
            commit();
            return startTime;
        }
        public void closeProgressBar(){
        	logger.debug("closeProgressBar");
            // The run loop exits on CLOSE; onPause then drops this instance, so onTimeStart builds
            // a new one.
            state = CLOSE;
            startTime = 0l;
            commit();
        }
        private Object obj =new Object();
        /**
         * Wakes a thread blocked in run so it reads state again.
         */
        private void commit(){
            synchronized(obj){
                obj.notifyAll();
            }
        }
        public void bind(MediaStateListener  bar){
            mProgressbar = new WeakReference<MediaStateListener>(bar);
        }
        private void setProgressBar() {
            // Integer division truncates, so progress steps once per 108 ms and reaches 100 at
            // RECORD_TIME.
            int progress = (int) (endTime/RECORD_TIME_RATE);
            publishProgress(progress);
        }
        
		public void publishProgress(int progress) {
			if(mProgressbar!=null&&mProgressbar.get()!=null){
		            MediaStateListener pBar = mProgressbar.get();
		            if(pBar!=null){
		                pBar.publishProgress(progress);
		            }
			}
		}
        @Override
        public void run() {
            // Any state other than START parks the thread on obj; state is checked again inside
            // the lock before waiting.
            while (state != CLOSE) {
                if(state != START){
                    synchronized(obj){
                        try {
                            if (state != START && state != CLOSE) {
                                obj.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if(startTime == 0)
                        startTime = System.currentTimeMillis();
                    endTime = System.currentTimeMillis() - startTime;
                    
                    if(!hasVideoAlbumCanceled&&endTime>=2*1000){
                    	if(mProgressbar!=null&&mProgressbar.get()!=null){
                    		mProgressbar.get().cancelVideoAlbum();
                    	}
                        hasVideoAlbumCanceled = true;
                    }
                    
                    // Below the limit, publish and sample again after 100 ms. Past it, report 100
                    // percent and the timeout once, then leave the loop so the thread ends.
                    if(endTime<=RECORD_TIME){
                        setProgressBar();
                        try {
                            Thread.sleep(100);
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        if(mProgressbar!=null){
                            MediaStateListener pBar = mProgressbar.get();
                            if(pBar!=null){
                                publishProgress(100);
                                pBar.onMediaTimeOut(endTime);
                            }
                        }
                        break;
                    }
                   
                }
            }
        }

    }
    /**
     * The recorder is sized from the holder's preview dimensions and facing, with this manager
     * receiving its timing events. The buffered callback is installed before start so frames reach
     * onWriteFrame. The facing is refreshed because the camera may have been switched since the
     * recorder was built.
     */
    private void initMediaRecorder(MediaRecorderTimeListener listener ,Surface surface) throws Exception {
        if(mMediaRecorderLifeListener == null){
            mMediaRecorderLifeListener = new MediaRecorder40(mDir,mVideoHolder.getPreviewWidth(),mVideoHolder.getPreviewHeight(),
            		mVideoHolder.ismCameraFront(),listener);
        }
        mVideoHolder.setPreviewCallbackWithBuffer(mPreviewCallback);
        mMediaRecorderLifeListener.setFrontCamera(mVideoHolder.ismCameraFront());
        mMediaRecorderLifeListener.start();
        
    }
    
    public void onSave(Bundle outState){
    	if (mVideoHolder != null) {
    		mVideoHolder.onSave(outState);
		}
    }
    public void onReStore(Bundle save){
    	if (mVideoHolder != null) {
    		mVideoHolder.onReStore(save);
    	}
    }
    public void startRecord(MediaStateListener lis,Surface surface) throws Exception{
        logger.info("startRecord");
        // Stored before the recorder starts so its timing callbacks can reach the UI.
        setProgressBar(lis);
        initMediaRecorder(this,surface);
    }
    public void stopRecord(){
        logger.info("stopRecord");
        if(mMediaRecorderLifeListener!=null){
            mMediaRecorderLifeListener.stop();
        }
    }
	/**
	 * Recording stops first, the preview callback is cleared before the camera is released, and
	 * the recorder and thread are released and dropped.
	 */
	public void onPause(){
        logger.info("onPauseRecord");
        stopRecord();
        if (mVideoHolder != null) {
			mVideoHolder.setPreviewCallbackWithBuffer(null);
			mVideoHolder.release();
			
		}
        
        if (mMediaRecorderLifeListener != null) {
            mMediaRecorderLifeListener.release();
		}
        mMediaRecorderLifeListener = null;
        
        if (mMediaProgressBar != null) {
    		mMediaProgressBar.closeProgressBar();
		}
        mMediaProgressBar = null;
    }
    public boolean isVaildVideo(){
        return mMediaRecorderLifeListener != null?mMediaRecorderLifeListener.isVaildMedia():false;
    }
    public void setMediaTime(long time){
        if(mMediaRecorderLifeListener!=null){
            mMediaRecorderLifeListener.setMediaTime(time);
        }
    }
    public boolean hasStartRecording(){
    	 return mMediaRecorderLifeListener != null?mMediaRecorderLifeListener.hasStartRecording():false;
    }
    
    public void deleteVideo(){
        // Skipped when the directory path is empty.
        if(!TextUtils.isEmpty(mDir)){
            FileManager.deleteVideoCacheFile(mDir);
        }
    }
    public void onFinish(){
        if(mMediaRecorderLifeListener!=null){
            mMediaRecorderLifeListener.onFinish();
        }
    }
    private void setProgressBar(MediaStateListener bar){
        mProgressbar = new WeakReference<MediaStateListener>(bar);
    }
    
    
    /**
     * On failure the holder releases the camera before rethrowing, leaving no camera reference, so
     * the next open acquires one again.
     */
    public void CameraOpen() {
    	if (mVideoHolder != null) {
			try {
				mVideoHolder.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				mVideoHolder.release();
				throw e;
			}
		}
	}
    public Camera getCamera(){
    	return mVideoHolder == null?null:mVideoHolder.getCamera();
    }
    public boolean hasStartPreview(){
    	return mVideoHolder != null?mVideoHolder.hasStartPreview():false;
    }
    
    public void autoFocus(Camera.AutoFocusCallback callback) {
    	if (mVideoHolder != null) {
			mVideoHolder.autoFocus(callback);
		}
	}
	public boolean isInvalidParameters() {
		return mVideoHolder != null?mVideoHolder.isInvalidParameters():false;
	}
	public void initParameters(int size) {
		if (mVideoHolder != null) {
			mVideoHolder.initParameters(size);
		}
	}
	public void setVideoParameters(int rotation) {
		if (mVideoHolder != null) {
			mVideoHolder.setVideoParameters(rotation);
		}
	}
	public void setVideoView(VideoPreview preview) {
		if(mVideoHolder != null){
			mVideoHolder.setVideoView(preview);
		}
	}
	
	/**
	 * The display surface is set before startPreview; the recorder's facing is refreshed because
	 * switching cameras releases and reopens the camera.
	 */
	public void startPreview(SurfaceHolder holder) {
		if (mVideoHolder != null) {
			mVideoHolder.setPreviewDisplay(holder);
			mVideoHolder.startPreview();
			if (mMediaRecorderLifeListener != null) {
				mMediaRecorderLifeListener.setFrontCamera(mVideoHolder.ismCameraFront());
			}
		}
	}
	
	/**
	 * Only flips the facing and releases the camera; the caller must open it again.
	 */
	public void changeCameraFront() {
		if (mVideoHolder != null) {
			mVideoHolder.changeCameraFront();
		}
	}
	
	public boolean ismCameraFront() {
		return mVideoHolder != null ? mVideoHolder.ismCameraFront():false;
	}
	public int getFlashState() {
		return mVideoHolder != null ? mVideoHolder.getFlashState() : 0;
	}
	public void changeFlash() {
		if (mVideoHolder != null) {
			mVideoHolder.changeFlash();
		}
	}
	public void setFlash() {
		if (mVideoHolder != null) {
			mVideoHolder.setFlash();
		}
	}
	
}
