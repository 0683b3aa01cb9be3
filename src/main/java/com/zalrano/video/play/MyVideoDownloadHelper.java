/*
 * Connects video views to the download manager. postPlay records the latest requested data
 * callback and view and asks the manager for the file. If a file comes back it plays at once;
 * otherwise the view is marked DOWNLOADING. The manager later reports through update, which sends
 * the outcome to onDownloadFinished or onDownloadFailed. A successful download starts playback
 * only when it belongs to the latest callback and that view is still waiting in DOWNLOADING.
 */
package com.zalrano.video.play;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VideoDownloadData;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.video.view.MyVideoView;
import com.zalrano.video.view.VideoPlayStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class MyVideoDownloadHelper implements Observer {

	private static final String TAG = MyVideoDownloadHelper.class.getSimpleName();

	/**
	 * Held weakly so the helper does not keep a view alive; getVideoPlayer returns null once it is
	 * collected, while the data callback is held strongly.
	 */
	public WeakReference<MyVideoView> mViewPlayerWeakRef;

	public IVideoDataCallBack mDataCallBack;

	public MyVideoView getVideoPlayer() {
		return ((mViewPlayerWeakRef != null) && (mViewPlayerWeakRef.get() != null)) ? mViewPlayerWeakRef
				.get() : null;
	}

	public IVideoDataCallBack getDataCallback() {
		return mDataCallBack;
	}

	@Override
	public void update(Observable observable, Object data) {
		Logger.debug( TAG, "update \t observable -->" + observable
				+ "\t data --> " + data);
		// Notifications from other observables, or with other data types, are ignored.
		if ((observable instanceof MediaDownloadManager)
				&& (data instanceof VideoDownloadData)) {
			VideoDownloadData downloadData = (VideoDownloadData) data;
			IVideoDataCallBack callBack = downloadData.getVideoData();
			if (callBack != null) {
				try {
					// DOWNLOAD_FAILED shows an error tip and then runs the failure handling; any
					// status other than success also counts as failure, but without the tip.
					switch (downloadData.status
							) {
					case MediaDownloadManager.DOWNLOAD_SUCCESS:
						onDownloadFinished(callBack
								);
						break;
					case MediaDownloadManager.DOWNLOAD_FAILED:
						AndroidUtil.showErrorTips();
						// falls through to the failure handling
					default:
						onDownloadFailed(callBack
								);
						break;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void postPlay(IVideoDataCallBack dataCallback, MyVideoView videoPlayer) {
		Logger.info(TAG, "postPlay");
		if (dataCallback == null || videoPlayer == null) {
			Logger.error(TAG, "\t dataCallback = " + dataCallback
					+ " videoPlayer == " + videoPlayer);
		} else {

			// With the same view and the same callback instance the fields stay as they are, but
			// the download request is still issued again below.
			if (getVideoPlayer() == videoPlayer
					&& dataCallback == getDataCallback()) {
				// operate on the same video
				Logger.verbose(TAG, "\t operate on the same video ...");
			} else {
				Logger.verbose(TAG, "\t try to play a video ...");
				mDataCallBack = dataCallback;
				mViewPlayerWeakRef = new WeakReference<MyVideoView>(videoPlayer);
			}

			Logger.debug(TAG, "\t video download url --> "
					+ getDataCallback().getDownloadUrl());

			// After the assignments above, dataCallback and getDataCallback() are the same object,
			// so the URL and callback belong to one request.
			File downloadFile = MediaDownloadManager.instance()
					.downloadVideoFile(dataCallback.getDownloadUrl(),null,
							getDataCallback());
			if (downloadFile != null) {
				// play the video
				Logger.verbose(TAG,
						"\t the file has been downloaded ,ready for play ...");
				getDataCallback().setDownloadFilePath(downloadFile);
				getDataCallback().setPlayStatus(VideoPlayStatus.DOWNLOADED);
				Logger.verbose(TAG,
						"\t yes ,video downloaded, so we can play it ");
				// The caller still holds this view, so the weak reference cannot have been cleared
				// during this call.
				getVideoPlayer().doActualPlaying();
			} else {
				Logger.verbose(TAG, "\t file has not been downloaded yet ...");
				// The file is null here, so the stored path is cleared. The DOWNLOADING status set
				// next is what onDownloadFinished later checks for before playing.
				getDataCallback().setDownloadFilePath(downloadFile);
				getVideoPlayer().setPlayStatus(VideoPlayStatus.DOWNLOADING);
			}
		}

	}

	/**
	 * Queries the manager for the file again instead of reading it from the notification. The path
	 * is stored on any callback, but only the latest one may play. For example, if A is tapped,
	 * then B, and A finishes first, A gets its path and nothing plays.
	 */
	public void onDownloadFinished(IVideoDataCallBack callBack) {
		Logger.info(TAG, "onDownloadFinished");
		if (callBack != null) {
			File downloadFile = MediaDownloadManager.instance()
					.downloadVideoFile(callBack.getDownloadUrl(),null,callBack);
			if (downloadFile != null) {
				Logger.debug(
						TAG,
						"\t file has been download , the file is stored in "
								+ downloadFile.getAbsolutePath());
				callBack.setDownloadFilePath(downloadFile);
				if (callBack == getDataCallback()) {
					Logger.verbose(TAG,
							"\t yeah ,the last click video is back ...");
					// the last click video is back to play ...
					// if the current play video was removed ,just return ...
					if ((getVideoPlayer() != null)
							&& (getVideoPlayer().getPlayStatus() == VideoPlayStatus.DOWNLOADING)) {
						Logger.verbose(
								TAG,
								"\t player is still on , and is waiting for play ,start to play ...");
						getVideoPlayer().doActualPlaying();
					} else {
						Logger.verbose(TAG, "\t player is off ,just return");
					}
				}
			} else {
				// downloaded failed ...
				Logger.debug(TAG, "\t downloaded failed ");
				// A missing file resets the current view to IDLE, whether or not this callback is
				// the latest one.
				if (getVideoPlayer() != null) {
					getVideoPlayer().setPlayStatus(VideoPlayStatus.IDLE);
				}
			}
		} else {
			Logger.info(TAG, "\t dataCallback = " + callBack);
		}
	}

	/**
	 * Only the latest request whose view is still DOWNLOADING is reset to IDLE; failures for older
	 * requests change nothing.
	 */
	public void onDownloadFailed(IVideoDataCallBack callBack) {
		Logger.info(TAG, "onDownloadFailed");
		if (callBack != null) {
			if (callBack == getDataCallback()) {
				Logger.verbose(TAG,
						"\t yeah ,the last click video is back ...");
				// if the current play video was removed ,just return ...
				if ((getVideoPlayer() != null)
						&& (getVideoPlayer().getPlayStatus() == VideoPlayStatus.DOWNLOADING)) {
					Logger.verbose(TAG,
							"\t player is still on , and is waiting for play ,start to play ...");
					getVideoPlayer().setPlayStatus(VideoPlayStatus.IDLE);
				}
			}
		} else {
			Logger.info(TAG, "\t dataCallback = " + callBack);
		}
	}
}
