/*
 * Plays a video file into a SurfaceView by handing its SurfaceHolder to the shared
 * MediaPlaySingleInstance player, and sizes the view to match the video's aspect ratio. prePlayer
 * binds data and a status listener and always resets the status to IDLE. startPlay then needs the
 * surface to have been created; otherwise it records an error. The view passes itself as the
 * player's listeners: onPrepared reads the video size, which onMeasure uses to fit the view, and
 * each status callback forwards to the caller's listener before recording the status. Both
 * completion and surface destruction release the shared player.
 */
package com.zalrano.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrano.util.Logger;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.play.MediaPlaySingleInstance;

public class VideoViewLowLevel extends SurfaceView implements IMyVideoPlayer,
                                                        MediaPlayer.OnPreparedListener,
                                                        MediaPlayer.OnCompletionListener,
                                                        MediaPlayer.OnErrorListener,
                                                        SurfaceHolder.Callback,
                                                        IVideoPlayerStatusListener {
    private static final String TAG = VideoViewLowLevel.class.getSimpleName();
    private IVideoDataCallBack mDataCallback;
    private MediaPlaySingleInstance mMediaPlayer;
    private IVideoPlayerStatusListener mStatusListener;
    private VideoPlayStatus mPlayStatus;
    /**
     * Video size taken in onPrepared; zero means unknown, and onMeasure then uses the measure
     * specs alone.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; startPlay proceeds only while it is
     * non-null.
     */
    private SurfaceHolder mSurfaceHolder;
    
    public VideoViewLowLevel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public VideoViewLowLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public VideoViewLowLevel(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        Logger.info(TAG, "init");
        // Registers this view for the surface lifecycle, which is what fills and clears
        // mSurfaceHolder.
        this.getHolder().addCallback(this);
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoWidth = 0;
        mVideoHeight = 0;
    }
    
    @Override
    public VideoPlayStatus getPlayStatus(){
        return mPlayStatus;
    }
    
    @Override
    public void prePlayer(IVideoDataCallBack dataCallback, IVideoPlayerStatusListener statusListener){
        mDataCallback = dataCallback;
        mStatusListener = statusListener;
        mMediaPlayer = MediaPlaySingleInstance.getInstance();
        // Unlike VideoViewHighLevel, the status is reset even when the same data is bound again,
        // and the IDLE callback reaches the new listener.
        setPlayStatus(VideoPlayStatus.IDLE);
    }
    
    @Override
    public void startPlay(){
        Logger.info(TAG, "startPlay");
        if (mMediaPlayer == null || mSurfaceHolder == null || mDataCallback == null){
            // Set directly rather than through setPlayStatus, so the status listener is not told
            // about this error.
            mPlayStatus = VideoPlayStatus.EORROR;
            Logger.error(TAG, "\t mMediaPlayer is " + mMediaPlayer + " mSurfaceHolder is " + mSurfaceHolder
                    + " mDataCallback is " + mDataCallback);
            return;
        }
        mMediaPlayer.startPlay(mDataCallback.getDownloadFilePath(),mSurfaceHolder, this, this, this,
                this);
    }
    
    @Override
    public void pausePlay(){
        Logger.info(TAG, "pausePlay");
        
        if (mMediaPlayer != null){
            mMediaPlayer.pausePlay();
        }
    }
    
    @Override
    public void releasePlayer(){
        Logger.info(TAG, "releasePlayer");
        
        if (mMediaPlayer != null){
            mMediaPlayer.releasePlayer();
        }
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra){
        Logger.info(TAG, "onError");
        // Returning false makes MediaPlayer call onCompletion afterwards, which releases the
        // player.
        return false;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp){
        Logger.info(TAG, "onCompletion");
        releasePlayer();
    }
    
    @Override
    public void onPrepared(MediaPlayer mp){
        Logger.info(TAG, "onPrepared");
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        
        // A zero size, as MediaPlayer reports when there is no video track or the size is not yet
        // known, leaves the surface at its default size.
        if (mVideoWidth != 0 && mVideoHeight != 0){
            this.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
        Logger.info(TAG, "surfaceChanged");
        mSurfaceWidth = w;
        mSurfaceHeight = h;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder){
        Logger.info(TAG, "surfaceCreated");
        mSurfaceHolder = holder;
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        Logger.info(TAG, "surfaceDestroyed");
        // Cleared before releasing, so a later startPlay records an error instead of using a
        // surface that is gone.
        mSurfaceHolder = null;
        releasePlayer();
    }
    
    @Override
    public void onIdle(){
        Logger.info(TAG, "onIdle");
        // The listener hears the change before mPlayStatus is updated, so reading getPlayStatus
        // inside the listener during a direct call yields the old status.
        if (mStatusListener != null){
            mStatusListener.onIdle();
        }
        
        mPlayStatus = VideoPlayStatus.IDLE;
    }
    
    @Override
    public void onPlaying(){
        Logger.info(TAG, "onPlaying");
        if (mStatusListener != null){
            mStatusListener.onPlaying();
        }
        mPlayStatus = VideoPlayStatus.PLAYING;
    }
    
    @Override
    public void onPaused(){
        Logger.info(TAG, "onPaused");
        if (mStatusListener != null){
            mStatusListener.onPaused();
        }
        
        mPlayStatus = VideoPlayStatus.PAUSED;
    }
    
    @Override
    public void onError(){
        Logger.info(TAG, "onError");
        if (mStatusListener != null){
            mStatusListener.onError();
        }
        
        mPlayStatus = VideoPlayStatus.EORROR;
    }
    
    @Override
    public void onDownloading(){
        Logger.info(TAG, "onDownloading");
        if (mStatusListener != null){
            mStatusListener.onDownloading();
        }
        
        mPlayStatus = VideoPlayStatus.DOWNLOADING;
    }
    
    @Override
    public void onDownloaded(){
        Logger.info(TAG, "onDownloaded");
        if (mStatusListener != null){
            mStatusListener.onDownloaded();
        }
        
        mPlayStatus = VideoPlayStatus.DOWNLOADED;
    }
    
    @Override
    public void setPlayStatus(VideoPlayStatus playStatus){
        if (playStatus != null){
            // The status is stored first, so the callback below finds it already set and writes it
            // once more.
            mPlayStatus = playStatus;
            switch (mPlayStatus) {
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
    
    // Shrink one side so the view keeps the video's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // getDefaultSize returns the spec's size for AT_MOST and EXACTLY, and falls back to the
        // video size only when the spec is UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0){
            // Cross-multiplying compares the aspect ratios without division: a 1920x1080 video in
            // a 1000x1000 space gives 1920000 > 1080000, so height becomes 1080*1000/1920 = 562
            // after integer truncation.
            if (mVideoWidth * height > mVideoHeight * width){
                height = mVideoHeight * width / mVideoWidth;
            } else if (mVideoWidth * height < mVideoHeight * width){
                // A taller video, such as 720x1280 in 1000x1000, gives width 720*1000/1280 = 562;
                // equal ratios leave both sides as measured.
                width = mVideoWidth * height / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
    
}
