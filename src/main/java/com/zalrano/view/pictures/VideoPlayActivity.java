/*
 * Plays one stream's video inside a tapped frame, downloading the file first when it is not yet on
 * the device. onCreate reads the stream from the launch data, shows its thumbnail and sets the
 * idle look. Each tap goes through onVideoViewClick, which asks the download manager for a local
 * file: with no file it shows the downloading state, and with one it toggles playback. The
 * activity watches the download manager only between onResume and onPause. A finished download of
 * this stream's URL re-runs the tap logic, so playback starts without another tap.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Program;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VideoDownloadData;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.view.VideoPlayStatus;
import com.zalrano.view.ZalraNoActivity;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class VideoPlayActivity extends ZalraNoActivity implements View.OnClickListener, Observer{

	private final Logger logger = Logger.getLogger(VideoPlayActivity.class);

	private VideoPlayKeyParamsHolder mKeyDataHolder;
	
	private VideoView mVideoView;
	
	private View mVideoViewLayout;
	
	private ImageView mThumb;
	
	private ImageView mStatusImage;
	
	
	/**
	 * Builds the intent from the fragment when one is given and falls back to the activity
	 * otherwise. With a null stream, or with both origins null, nothing is started. The stream
	 * goes in under KEY_STREAM, the key parseBundle reads back.
	 */
	public static void jumpToThis(Activity activityOrigin, Fragment fragmentOrigin, V2StreamItemDS targetStream) {
		if (targetStream != null) {
			if (fragmentOrigin != null) {
				Intent intent = new Intent(fragmentOrigin.getActivity(), VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(VideoPlayKeyParamsHolder.KEY_STREAM, targetStream);
				intent.putExtras(bundle);
				fragmentOrigin.startActivity(intent);
			} else if (activityOrigin != null) {
				Intent intent = new Intent(activityOrigin, VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(VideoPlayKeyParamsHolder.KEY_STREAM, targetStream);
				intent.putExtras(bundle);
				activityOrigin.startActivity(intent);
			}
		}
	}
	
	/**
	 * Static, so one handler is shared by every instance of this activity; getHandler creates it
	 * lazily and releaseHandler drops it.
	 */
	private static Handler mHandler;
	@Override
	public Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
		return mHandler;
	}
	
	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			// A null token removes every pending callback and message, not just one kind, before
			// the shared reference is cleared.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	@Override
	public void initHandler() {
	}

	@Override
	protected String getSimpleName() {
		return "VideoPlayActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.seven_video_play_layout);
		
		// The holder is built before any view work because the thumbnail call below dereferences
		// its stream, so a launch without a stream under KEY_STREAM cannot get past this method.
		mKeyDataHolder = new VideoPlayKeyParamsHolder(savedInstanceState, this, null);
		mVideoView = (VideoView) this.findViewById(R.id.seven_video_view);
		mVideoViewLayout = this.findViewById(R.id.seven_video_view_layout);
		mThumb = (ImageView) this.findViewById(R.id.seven_video_thumb);
		mStatusImage = (ImageView) this.findViewById(R.id.seven_video_play_status);
		mVideoViewLayout.setOnClickListener(this);
		ImageManager.getInstance().download(R.anim.alpha_out_slightly, mKeyDataHolder.mStream.isWebpOriginalThumbnailURL(), mKeyDataHolder.mStream.getOriginalThumbnailURL(), mThumb, null);
		
		setPlayStatus(VideoPlayStatus.IDLE);
		
	}
	
	
	private VideoPlayStatus mCurrentStatus;
	/**
	 * IDLE and PAUSED share one look (play icon over the thumbnail). DOWNLOADING swaps in the stop
	 * icon, and PLAYING hides both so only the video shows.
	 */
	private void setPlayStatus(VideoPlayStatus status) {
		this.mCurrentStatus = status;
		switch (status) {
		case IDLE:
		case PAUSED: {
			mStatusImage.setVisibility(View.VISIBLE);
			mStatusImage.setImageResource(R.drawable.seven_video_click_play);
			mThumb.setVisibility(View.VISIBLE);
		}
			break;
		case PLAYING: {
			mStatusImage.setVisibility(View.GONE);
			mThumb.setVisibility(View.GONE);
		}
			break;
		case DOWNLOADING: {
			mStatusImage.setVisibility(View.VISIBLE);
			mStatusImage.setImageResource(R.drawable.seven_video_click_stop);
			mThumb.setVisibility(View.VISIBLE);
		}
			break;

		default:
			break;
		}
	}
	
	private void startPlay(String path) {
		logger.info("startPlay -->" + path);
		mThumb.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}
	
	/**
	 * Hides the video and shows the thumbnail again before stopping, which mirrors startPlay in
	 * reverse.
	 */
	private void stopPlay() {
		logger.info("stopPlay()");
		mVideoView.setVisibility(View.GONE);
		mThumb.setVisibility(View.VISIBLE);
		mVideoView.stopPlayback();
	}
	
	private void onVideoViewClick() {
		logger.info("onVideoViewClick()");
		// Invalid video info never reaches the download manager; the view just falls back to idle.
		if (mKeyDataHolder.mStream.mVideoInfo.isDataInvalid()) {
			setPlayStatus(VideoPlayStatus.IDLE);
		} else {
			// The returned file doubles as an "is it local yet" test: a non-null file is played at
			// once, while null means it is not available yet and the screen waits for an update
			// call.
			File file = MediaDownloadManager.instance().downloadVideoFile(mKeyDataHolder.mStream.mVideoInfo.getDownloadUrl(), VoiceDownLoadType.STREAM, mKeyDataHolder.mStream.mVideoInfo);
			if (file == null) {
				setPlayStatus(VideoPlayStatus.DOWNLOADING);
			} else {
				if (mVideoView.isPlaying()) {
					// 当前正在播放，点击事件执行的是停止逻辑
					stopPlay();
					setPlayStatus(VideoPlayStatus.IDLE);
				} else {
					// 当前没有播放，点击需要开始播放
					startPlay(file.getPath());
					setPlayStatus(VideoPlayStatus.PLAYING);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seven_video_view_layout: {
			onVideoViewClick();
		}break;

		default:break;
		}
	}

	// 需要监听下载状态变化
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Registration is paired with removal in onPause, so download results that arrive while
		// the activity is in the background are not seen here.
		MediaDownloadManager.instance().addObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MediaDownloadManager.instance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Acts only on stream-type video downloads whose URL equals this stream's download URL,
		// which keeps other downloads reported by the same manager from driving this screen.
		if (observable instanceof MediaDownloadManager) {
			if (data instanceof VideoDownloadData) {
				VideoDownloadData VoiceDownloadData = (VideoDownloadData) data;
				if (VoiceDownloadData.mType == VoiceDownLoadType.STREAM) {
					IVideoDataCallBack voiceData = VoiceDownloadData.getVideoData();
					if (voiceData != null && VoiceDownloadData.url.equals(mKeyDataHolder.mStream.mVideoInfo.getDownloadUrl())) {
						try {
							switch (VoiceDownloadData.status) {
							// download finished
							case 1: {
								Program.showToast("下载成功，开始播放~~");
								this.onVideoViewClick();
							}
							
							break;
							
							// download failed
							case 2: {
								showErrorTips();
							}
						
							break;
							
							default:break;
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Carries the launch parameter: parseBundle reads the stream from a bundle and packingBundle
	 * writes it back under the same key, skipping the write when it is null.
	 */
	public static class VideoPlayKeyParamsHolder extends DataHolderKeyParamsBaseClass {
		public static final String KEY_STREAM = "key_stream";
		
		public V2StreamItemDS mStream;

		public VideoPlayKeyParamsHolder(Bundle savedInstance, Activity activityOrigin, Fragment fragmentOrigin) {
			super(savedInstance, activityOrigin, fragmentOrigin);
		}

		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			mStream = bundleToFetchData.getParcelable(KEY_STREAM);
		}

		@Override
		public void packingBundle(Bundle bundleToPutData) {
			if (mStream != null) {
				bundleToPutData.putParcelable(KEY_STREAM, mStream);
			}
		}
	}
	
	
}
