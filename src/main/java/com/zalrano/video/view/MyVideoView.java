/*
 * Stacks a video surface, a cover image and a status overlay in one RelativeLayout, and routes
 * play, pause and status changes between them. Below API 14 it either hosts VideoViewLowLevel or,
 * when real playback is not allowed, hands playback to MyVideoPopupWindow. Otherwise it hosts
 * VideoViewHighLevel. A tap or auto-play attempt releases audio, waits 200 ms, then passes the
 * data to the download helper, which drives the player. The player reports back through this
 * view's status callbacks, which update overlay, cover and progress bar before forwarding to the
 * caller's listener; initView must run first and the six-argument prePlayer before playback.
 */
package com.zalrano.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.AutoPlayingHelper;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.video.play.MyVideoDownloadHelper;
import com.zalrano.view.ZalranoFragment;
import com.zalrano.view.customview.CustomViewImplmentDoubleClickRelativeLayout;
import com.zalrano.voice.AudioController;

import java.lang.ref.WeakReference;

public class MyVideoView extends CustomViewImplmentDoubleClickRelativeLayout implements IMyVideoPlayer ,View.OnClickListener,IVideoPlayerStatusListener,Runnable{

	/**
	 * Appending the creation time gives each instance its own log tag, so logs from several video
	 * views shown together can be told apart.
	 */
	private final String TAG = MyVideoView.class.getSimpleName()+System.currentTimeMillis();
	
	private VideoViewLowLevel mVideoViewLowLevel;
	private VideoViewHighLevel mVideoViewHighLevel;
	/**
	 * Holds whichever surface initView chose; stays null below API 14 when real playback is
	 * disabled, and every delegating method below then does nothing or returns null.
	 */
	private IMyVideoPlayer mVideoPlayer;
	
    private StatusView mStatusView;
    
    private IVideoDataCallBack mDataCallBack;
    /**
     * Set by the six-argument prePlayer; receives each status change only after this view has
     * updated its own widgets.
     */
    private IVideoPlayerStatusListener mStatusListener;
    
    private MyVideoDownloadHelper mDownloadHelper;

    private MyContentImage mContentImage;//封面
    
    private ProgressBar mPlayProgressBar;
    
    private MyPlayProgressHandler mPlayProgressHandler;

    /**
     * Only read below API 14: false means the view shows just the cover and run opens a popup
     * instead.
     */
    private boolean bCanPlayVideoForLowLevel;
    
    private Runnable mActuallyPlayingRunnable;//需要真正播放视频的task
    
    private Runnable mAutoPlayingTryingRunnable;//自动试着播放视频的task
    
    private Runnable mContentImageHiddenRunnable;//延时隐藏封面的task

    private TextView mPlayCountTextView;
    
    private ZalranoFragment mFragment;
    
	public MyVideoView(Context context) {
		super(context);
	}
	
	public MyVideoView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public MyVideoView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public void setPlayProgressBar(ProgressBar progressBar){
	    mPlayProgressBar = progressBar;
	}
	
	public View getStatusImage(){
	    return mStatusView;
	}
	
	/**
	 * True on releases before API 14; decides which surface initView builds and whether run opens
	 * a popup.
	 */
	public static boolean isLowLevel(){
        return Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public MyContentImage getContentImage() {
        return mContentImage;
    }
	
	/**
	 * Builds the three posted tasks only once, so later calls keep the same instances and
	 * removeCallbacks in doActualPlaying, doAutoPlayTrying and onPlaying can still find a pending
	 * copy.
	 */
	private void initPlayingRunnable(){
	    if(mActuallyPlayingRunnable==null){
	        mActuallyPlayingRunnable=new Runnable(){
                @Override
                public void run() {
                    // With auto-play on, a play request is dropped unless the hosting fragment is
                    // showing.
                    if(AutoPlayingHelper.isNeedAutoPlaying()&&(mFragment==null||!mFragment.isShowing())){
                        Logger.error(TAG, "\t autoPlay && (mFragment == null || !mFragment.isShowing())");
                    }else if(mVideoPlayer==null){
                        Logger.error(TAG, "\t video player is null ,can not paly !");
                    }else if(getPlayStatus()==null){
                        Logger.error(TAG, "\t video player play status is null ");
                    }else{
                        Logger.info(TAG, "\t getPlayStatus() --> "+getPlayStatus());
                        // Works as a toggle: PLAYING pauses, the listed other states start
                        // playback, and any status not listed is ignored.
                        switch (getPlayStatus()) {
                        case IDLE:
                        case PAUSED:
                        case EORROR:
                        case DOWNLOADING:
                        case DOWNLOADED:
                            startPlay();
                            break;
                        case PLAYING:
                            pausePlay();
                            break;
                        }
                    }
                }
            };
	    }
	    if(mAutoPlayingTryingRunnable==null){
            mAutoPlayingTryingRunnable=new Runnable(){
                @Override
                public void run() {
                    Logger.verbose(TAG, "mAutoPlayingTryingRunnable");
                    if(mFragment==null||!mFragment.isShowing()){
                        //必须是可见界面才会真的去播放视频，不然就只显示一个视频的封面
                    }else if(MyVideoView.this.getVisibility()!=View.VISIBLE){
                        Logger.info(TAG, "\t this is not the video view ,this is the picture !!!!");
                    }else if(getPlayStatus()==null){
                        Logger.error(TAG, "\t video player play status is null ");
                    }else{
                        Logger.info(TAG, "\t getPlayStatus() -> "+getPlayStatus());
                        // Only non-playing states act, so an auto-play pass never toggles a video
                        // that is already running.
                        switch (getPlayStatus()) {
                        case IDLE:
                        case PAUSED:
                        case EORROR:
                        case DOWNLOADING:
                        case DOWNLOADED:
                            //先释放当前的MediaPlayer，再按点击流程播放
                            MediaPlaySingleInstance.getInstance().releasePlayer();
                            // Going through onClick gives the same audio release and 200 ms delay
                            // as a real tap.
                            MyVideoView.this.onClick(MyVideoView.this);
                            break;
                        }
                    }
                }
            };
        }
	    if(mContentImageHiddenRunnable==null){
	        mContentImageHiddenRunnable=new Runnable(){
                @Override
                public void run() {
                    if(mContentImage!=null){
                        mContentImage.setVisibility(View.GONE);
                    }
                }};
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void initView(boolean bCanActualPlay){
	    Logger.info(TAG, "initView");
	    //1、statusview 始终是用于显示 播放/暂停/下载、播放时长的 
	    mStatusView = new StatusView(getContext());
        RelativeLayout.LayoutParams statusImage = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        mStatusView.setLayoutParams(statusImage);
        //2、contentImage 始终是用于显示视频封面的
        mContentImage = new MyContentImage(getContext());
        mContentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        
        RelativeLayout.LayoutParams contentImage= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mContentImage.setLayoutParams(contentImage);
        //3、根据系统版本判定程序现在需要一个什么样的VideoView
        if(isLowLevel()){
            //4.0以下手机走该路线
            bCanPlayVideoForLowLevel = bCanActualPlay;
            if(bCanActualPlay){
                Logger.info(TAG, "\t actually start video ...");
                mVideoViewLowLevel = new VideoViewLowLevel(getContext());
                RelativeLayout.LayoutParams paramsLow= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                mVideoViewLowLevel.setLayoutParams(paramsLow);
                addView(mVideoViewLowLevel);
                mVideoPlayer = mVideoViewLowLevel;
            }else{
                Logger.debug(TAG, "\t in listview ,use empty video view ...");
            }
            setOnClickListener(this);//listview里面依赖该控件进行事件捕获
        }else{//走自定义videoview路线
            mVideoViewHighLevel = new VideoViewHighLevel(getContext());
            RelativeLayout.LayoutParams paramsHigh= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            mVideoViewHighLevel.setLayoutParams(paramsHigh);
            addView(mVideoViewHighLevel);
            mVideoPlayer = mVideoViewHighLevel;
            setOnClickListener(this);
        }
        // Children are added as surface, cover, status, so the cover covers the surface and the
        // status overlay sits on top of both.
        addView(mContentImage);
        addView(mStatusView);
        if(mPlayProgressHandler==null){
            mPlayProgressHandler=new MyPlayProgressHandler();
        }
        initPlayingRunnable();
        // Called last because it reads mStatusView, mContentImage and mPlayProgressHandler created
        // above; mDataCallBack and mStatusListener are still null here and both are tolerated on
        // the idle path.
        onIdle();
	}

    /**
     * Passes this view, not the given listener, to the player, so every status change reaches the
     * callbacks below first; the caller's listener is only forwarded to if the six-argument
     * overload stored it.
     */
    @Override
    public void prePlayer(IVideoDataCallBack urlEntity,
            IVideoPlayerStatusListener lisnter) {
        if(mVideoPlayer!=null){
            mVideoPlayer.prePlayer(urlEntity, MyVideoView.this);
        }
    }
	
    /**
     * Binds one video's data and the outside widgets it updates; call after initView. The data
     * must be non-null with stream data, because play length and thumbnail URL are read from it
     * right away.
     */
    public void prePlayer(IVideoDataCallBack urlEntity,
            IVideoPlayerStatusListener lisnter,MyVideoDownloadHelper downloadHelper,MyProgressBar imageDownloadProgressBar,ProgressBar playMusicProgressBar,TextView playCountTextView) {
	    Logger.debug(TAG, "prePlayer --> "+urlEntity);
        mDataCallBack = urlEntity;
        mStatusListener = lisnter;
        
        mPlayProgressBar = playMusicProgressBar;
        mPlayCountTextView = playCountTextView;
        
        setDownloadHelper(downloadHelper);

        // Set before updateView so the cover download reports into this bar.
        mContentImage.setDownloadProgressBar(imageDownloadProgressBar);
        
        prePlayer(urlEntity, lisnter);
        mStatusView.init(mDataCallBack.getPlayLength());
        mContentImage.updateView();
    } 
    
    
    /**
     * Feeds the player's current status back into its own setPlayStatus to re-apply that state;
     * does nothing without a player.
     */
    public void resetVideoView(){
        setPlayStatus(getPlayStatus());
    }

    
    public void setFragment(ZalranoFragment fragment){
        mFragment = fragment;
    }
    
	public void setDownloadHelper(MyVideoDownloadHelper downloadHelper){
	    mDownloadHelper = downloadHelper;
	}
    
	/**
	 * Playback control methods delegate to the chosen surface and are no-ops when none exists.
	 */
	@Override
	public void startPlay() {
	    if(mVideoPlayer!=null){
	        mVideoPlayer.startPlay();
	    }else{
	        Logger.error(TAG, "\t play is null !!");
	    }
	}
	
	@Override
	public void pausePlay() {
	    if(mVideoPlayer!=null){
	        mVideoPlayer.pausePlay();
	    }
	}

    @Override
    public void releasePlayer() {
        if(mVideoPlayer!=null){
            mVideoPlayer.releasePlayer();
        }
    }
    
    /**
     * Registers the praise action as the parent layout's double-click listener.
     */
    public void setOnPraiseListener(OnClickListener praiseClick){
        setOnDoubleClickListener(praiseClick);
    }
    
    /**
     * Shows the cover and the play icon with full length, and stops progress with a reset, so the
     * bar fills and then clears 100 ms later.
     */
    @Override
    public void onIdle() {
        Logger.verbose(TAG, "onIdle");
        mStatusView.setStatus(VideoPlayStatus.IDLE,mDataCallBack);
        mContentImage.setVisibility(View.VISIBLE);
        
        mPlayProgressHandler.stopProgress(true);
        
        if(mStatusListener!=null){
            mStatusListener.onIdle();
        }
    }

    /**
     * The cover is hidden 260 ms after playback begins; removing the pending task first leaves
     * only one hide scheduled across repeated calls. Relies on mPlayCountTextView and
     * mDataCallBack from the six-argument prePlayer. The statistics call gets only a weak
     * reference, so it does not keep the text view reachable.
     */
    @Override
    public void onPlaying() {
        Logger.info(TAG, "onPlaying");
        removeCallbacks(mContentImageHiddenRunnable);
        postDelayed(mContentImageHiddenRunnable, 260);
        mStatusView.setStatus(VideoPlayStatus.PLAYING,mDataCallBack);
        
        mPlayProgressHandler.startProgressBar(mPlayProgressBar);
        
        mPlayCountTextView.setText(String.format(getResources().getString(R.string.format_user_photo_play_count), AndroidUtil.numberFormat(mDataCallBack.getPlayedCount())));
        CommonUseModel.getInstance().doTudingSendVideoPlayStatics(mDataCallBack, new WeakReference<TextView>(mPlayCountTextView));
        if(mStatusListener!=null){
            mStatusListener.onPlaying();
        }
    }

    /**
     * Hides the cover so the paused frame shows, displays remaining time, and stops polling
     * without a reset, so the bar stays where playback stopped.
     */
    @Override
    public void onPaused() {
        Logger.info(TAG, "onPaused");
        mStatusView.setStatus(VideoPlayStatus.PAUSED,mDataCallBack);
        mContentImage.setVisibility(View.GONE);
        if(mStatusListener!=null){
            mStatusListener.onPaused();
        }
        mPlayProgressHandler.stopProgress(false);
    }

    /**
     * Resets cover and progress the same way as onIdle, but with the error status.
     */
    @Override
    public void onError() {
        Logger.info(TAG, "onError");
        mStatusView.setStatus(VideoPlayStatus.EORROR,mDataCallBack);
        mContentImage.setVisibility(View.VISIBLE);
        if(mStatusListener!=null){
            mStatusListener.onError();
        }
        mPlayProgressHandler.stopProgress(true);
    }

    /**
     * Shows the download spinner over the cover; progress polling is left untouched.
     */
    @Override
    public void onDownloading() {
        Logger.info(TAG, "onDownloading");
        mStatusView.setStatus(VideoPlayStatus.DOWNLOADING,mDataCallBack);
        mContentImage.setVisibility(View.VISIBLE);
        if(mStatusListener!=null){
            mStatusListener.onDownloading();
        }
    }

    @Override
    public void onDownloaded() {
        Logger.info(TAG, "onDownloaded");
        mStatusView.setStatus(VideoPlayStatus.DOWNLOADED,mDataCallBack);
        mContentImage.setVisibility(View.VISIBLE);
        if(mStatusListener!=null){
            mStatusListener.onDownloaded();
        }
    }
    
    /**
     * Null when there is no player; both posted tasks check for this before switching.
     */
    @Override
    public VideoPlayStatus getPlayStatus() {
        return mVideoPlayer!=null?mVideoPlayer.getPlayStatus():null;
    }

    @Override
    public void setPlayStatus(VideoPlayStatus status) {
        if(mVideoPlayer!=null){
            mVideoPlayer.setPlayStatus(status);
        }
    }
    
    /**
     * Cover image that keeps an outside download progress bar in step with its own visibility.
     */
    public class MyContentImage extends ImageView{
        private MyProgressBar mProgressBar;
        public MyContentImage(Context context) {
            super(context);
        }
        public void setDownloadProgressBar(MyProgressBar progressBar){
            mProgressBar = progressBar;
        }
        /**
         * Hiding the cover hides its progress bar with the same value and, when the thumbnail for
         * the current data is not in the image cache, downloads it again so it is ready when the
         * cover returns; showing the cover always hides the bar.
         */
        public void setVisibility(int visibility){
            super.setVisibility(visibility);
            if(visibility!=VISIBLE){//非可见的时候
                if(mProgressBar!=null){
                    mProgressBar.setVisibility(visibility);
                }
                if(mDataCallBack!=null&&mDataCallBack.getStreamData()!=null&&ImageManager.getInstance().getCacheBitmap(mDataCallBack.getStreamData().getOriginalThumbnailURL())==null){
                    //封面还没有被缓存，重新下载
                    ImageManager.getInstance().download(R.anim.alpha_out_slightly,mDataCallBack.getStreamData().isWebpOriginalThumbnailURL(),mDataCallBack.getStreamData().getOriginalThumbnailURL(),MyVideoView.this.getContentImage(), mProgressBar);
                }
            }else{
                if(mProgressBar!=null){
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
        /**
         * Requires mDataCallBack and its stream data to be non-null.
         */
        public void updateView() {
            ImageManager.getInstance().download(R.anim.alpha_out_slightly,mDataCallBack.getStreamData().isWebpOriginalThumbnailURL(),mDataCallBack.getStreamData().getOriginalThumbnailURL(),MyVideoView.this.getContentImage(), mProgressBar);
        }
    }
    
    /**
     * Overlay centered over the video, showing either a play/pause icon with a time, or a download
     * spinner.
     */
    class StatusView extends RelativeLayout{

        ProgressBar downloadProgressBar;//下载进度条
        
        View idleView; //带着播放或者暂停的背景状态
        
        TextView timeText;//播放时长文本
        
        public StatusView(Context context) {
            super(context);
            init();
        }
        
        private void init(){
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.seven_video_status_layout, null);
            timeText = (TextView) rootView.findViewById(R.id.status_video_time);
            // idleView and timeText are the same view, so the play or pause drawable is the
            // background of the time text.
            idleView = timeText;
            downloadProgressBar = (ProgressBar) rootView.findViewById(R.id.status_video_progress);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            rootView.setLayoutParams(params);
            addView(rootView);
        }
        /**
         * Shows the full play length; a negative length is shown as 0.
         */
        public void init(int playLength) {
            if(playLength<0){
                playLength = 0;
            }
            timeText.setText(String.format(getResources().getString(R.string.format_video_time), playLength));
        }

        /**
         * When paused with a live shared MediaPlayer, shows remaining seconds rounded up and
         * capped at the full duration: with duration 10000 ms and position 3500 ms, 6500/1000+1
         * gives 7; at position 0 the 11 is capped to 10. Every other case, including an
         * IllegalStateException, falls back to the full length from data, or leaves the text when
         * data is null.
         */
        public void updateTime(IVideoDataCallBack data,boolean isPause) {
            Logger.info(TAG, "updateTime -> "+data+" isPause -> "+isPause);
            if(isPause){
                MediaPlayer m = MediaPlaySingleInstance.getInstance().getWorkingMediaPlayer();
                if(!MediaPlaySingleInstance.getInstance().isRealeased()&&m!=null){
                    try {
                        int sec = (m.getDuration()-m.getCurrentPosition())/1000+1;
                        if(sec>m.getDuration()/1000){
                            sec = m.getDuration()/1000;
                        }
                        Logger.info(TAG, "\t time -> "+sec);
                        timeText.setText(String.format(getResources().getString(R.string.format_video_time), sec));
                        return;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            //出现异常、参数不对、不是暂停状态
            Logger.info(TAG, "\t set original length");
            if(data!=null){
                init(data.getPlayLength());
            }
        }
        
        /**
         * A null status is ignored. PLAYING hides the whole overlay but leaves idleView visible
         * for later; IDLE, DOWNLOADED and EORROR show the play icon with full length; DOWNLOADING
         * swaps the time for the spinner; PAUSED shows the stop icon with remaining time.
         */
        public void setStatus(VideoPlayStatus status,IVideoDataCallBack data) {
            if(status!=null){
                switch (status) {
                case PLAYING:
                    setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.GONE);
                    idleView.setVisibility(View.VISIBLE);
                    break;
                case IDLE:
                case DOWNLOADED:
                case EORROR:
                    downloadProgressBar.setVisibility(View.GONE);
                    idleView.setBackgroundResource(R.drawable.seven_video_click_play);
                    idleView.setVisibility(View.VISIBLE);
                    updateTime(data,false);
                    setVisibility(View.VISIBLE);
                    break;
                case DOWNLOADING:
                    idleView.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                    break;
                case PAUSED:
                    downloadProgressBar.setVisibility(View.GONE);
                    idleView.setBackgroundResource(R.drawable.seven_video_click_stop);
                    idleView.setVisibility(View.VISIBLE);
                    updateTime(data,true);
                    setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick");
        boolean bPause = AudioController.getInstance().releaseForVideoPlay();
        if(bPause){//音频被释放后延时200毫秒再播放
            postDelayed(this, 200);
        }else{
            postDelayed(this, 200);
        }
    }
    
    /**
     * Removing before posting keeps at most one pending copy of the toggle task; needs initView to
     * have built it.
     */
    public void doActualPlaying(){
        Logger.debug(TAG, "performPlayAction");
        removeCallbacks(mActuallyPlayingRunnable);
        post(mActuallyPlayingRunnable);
    }
    
    /**
     * Same single-pending rule for the auto-play task.
     */
    public void doAutoPlayTrying(){
        Logger.error(TAG, "tryToPlayVideo");
        boolean res = removeCallbacks(mAutoPlayingTryingRunnable);
        Logger.debug(TAG, "\t removeCallBack res -> "+res);
        post(mAutoPlayingTryingRunnable);
    }
    
    /**
     * Last step of a tap: below API 14 without a surface, opens MyVideoPopupWindow with the stream
     * data; otherwise asks the download helper to fetch and play, passing this view so it receives
     * the status callbacks. Without a download helper nothing plays.
     */
    @Override
    public void run() {
        if(isLowLevel()&&!bCanPlayVideoForLowLevel){//不能播放视频的低级版本的视频播放
            Logger.info(TAG, "\t lowlevel os ,need an popupwindow for playing ");
            MyVideoPopupWindow.showVideo(this, mDataCallBack.getStreamData(), mDownloadHelper,mPlayCountTextView);
        }else{//能播放视频的机型
            Logger.info(TAG, "\t ready for playing ,download will take hand ... ");
            //交给下载控制器，让下载控制器决定如何播放
            if(mDownloadHelper!=null){
                mDownloadHelper.postPlay(mDataCallBack, MyVideoView.this);
            }else{
                Logger.error(TAG, "\t download helper has not been set yet ,can not play ...");
            }
        }
    }

    /**
     * Built with no looper argument, so it runs on the looper of the thread that calls initView.
     * PLAY polls, PAUSE halts, STOP fills the bar, RELEASE resets it and drops the reference.
     */
    class MyPlayProgressHandler extends Handler{
        private final static int MSG_POST_PLAY = 1;
        private final static int MSG_POST_STOP = 2;
        private final static int MSG_POST_PAUSE = 3;
        private final static int MSG_POST_RELEASE = 4;
        
        //a weakReference for a progressBar
        private WeakReference<ProgressBar> mWorkingProgressRef;
        
        //Single instance for MediaPlayer
        private MediaPlaySingleInstance mMediaPlayerInstance;
        
        public MyPlayProgressHandler(){
            mMediaPlayerInstance = MediaPlaySingleInstance.getInstance();
        }
        /**
         * Null before a start, after RELEASE, or once the bar has been collected.
         */
        private ProgressBar getProgressBar(){
            return mWorkingProgressRef!=null&&mWorkingProgressRef.get()!=null?mWorkingProgressRef.get():null;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                switch (msg.what) {
                case MSG_POST_PLAY:
                    // Keeps polling every 100 ms while playing; the first poll that finds the
                    // player stopped fills and then releases the bar.
                    boolean isPlaying = updateProgressBar();
                    if(isPlaying){
                        postMsg(MSG_POST_PLAY, 100);
                    }else{
                        //先保留当前播放进度，再把该进度条这面的引用给释放掉
                        postMsg(MSG_POST_STOP);
                    }
                    break;
                // Clearing the queue freezes the bar at its current progress and keeps the
                // reference, so a later STOP or start can still reach it.
                case MSG_POST_PAUSE:
                    removeCallbacksAndMessages(null);
                    break;
                case MSG_POST_STOP:
                    //进度置满
                    if(getProgressBar()!=null){
                        getProgressBar().setProgress(getProgressBar().getMax());
                    }
                    //把进度条的引用从该handler解放掉
                    postMsg(MSG_POST_RELEASE,100);
                    break;
                case MSG_POST_RELEASE:
                    //重置进度
                    if(getProgressBar()!=null){
                        getProgressBar().setMax(0);
                        getProgressBar().setProgress(0);
                    }
                    // Removes anything still queued so no message touches the bar after reset.
                    removeCallbacksAndMessages(null);
                    //清空引用
                    mWorkingProgressRef = null;
                    break;
                }
            }
        }
        private void postMsg(int what,int delay){
            Message msg=new Message();
            msg.what= what;
            sendMessageDelayed(msg, delay);
        }
        private void postMsg(int what){
            Message msg=new Message();
            msg.what= what;
            sendMessage(msg);
        }
        
        /**
         * Needs a working MediaPlayer, a non-null bar and a duration above 0. The bar's max
         * becomes the duration in milliseconds, e.g. 15000 for a 15 s clip, so positions map
         * directly. Clearing the queue first stops a previous poll or pending STOP or RELEASE from
         * touching the new bar.
         */
        public void startProgressBar(ProgressBar progressBar) {
            Logger.debug(TAG, "startProgressBar");
            if(mMediaPlayerInstance!=null&&mMediaPlayerInstance.getWorkingMediaPlayer()!=null&&progressBar!=null){
                int max = mMediaPlayerInstance.getWorkingMediaPlayer().getDuration();
                Logger.debug(TAG, "\t duration --> " + max);
                if(max<=0){
                    Logger.error(TAG, "\t max is illegal ,return !");
                }else{
                    Logger.info(TAG, "\t params is ready !");
                    removeCallbacksAndMessages(null);
                    mWorkingProgressRef = new WeakReference<ProgressBar>(progressBar);
                    progressBar.setProgress(0);
                    progressBar.setMax(max);
                    postMsg(MSG_POST_PLAY);
                }
            }else{
                Logger.error(TAG, "\t start failed !");
            }
        }
        
        /**
         * True goes through STOP, filling then clearing the bar; false posts PAUSE, which keeps
         * the progress. Both are queued, so messages already ahead are handled first.
         */
        public void stopProgress(boolean bResetProgress){
            if(bResetProgress){
                postMsg(MSG_POST_STOP);
            }else{
                postMsg(MSG_POST_PAUSE);
            }
        }
        /**
         * Returns true only while the player exists, is not released, reports a non-negative
         * position, the bar is alive and the player is playing. Progress only moves forward, so a
         * position below the bar's is ignored; an IllegalStateException counts as not playing and
         * so leads to STOP.
         */
        private boolean updateProgressBar() {
            boolean bPlaying = false;
            try{
                if(mMediaPlayerInstance!=null&&!mMediaPlayerInstance.isRealeased()&&mMediaPlayerInstance.getWorkingMediaPlayer()!=null&&mMediaPlayerInstance.getWorkingMediaPlayer().getCurrentPosition()>=0&&getProgressBar()!=null){
                    int playingPos = mMediaPlayerInstance.getWorkingMediaPlayer().getCurrentPosition();
                    if(getProgressBar().getProgress()<playingPos){
                        getProgressBar().setProgress(playingPos);
                    }
                    bPlaying = mMediaPlayerInstance.getWorkingMediaPlayer().isPlaying();
                }else{
                    Logger.error(TAG, "\t invalid params ,return !");
                }
            }catch(IllegalStateException error){
                error.printStackTrace();
                Logger.error(TAG, "\t error !!");
            }
            return bPlaying;
        }
    }
}
