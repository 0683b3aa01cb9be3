/*
 * Records a download request: BaseDownloadData holds the url, an optional progress bar and a
 * VoiceDownLoadType mode, and this subclass adds a video callback. The callback is held by a weak
 * reference, so the request does not keep it alive.
 */
package com.zalrano.util.download;

import android.widget.ProgressBar;

import com.zalrano.video.data.IVideoDataCallBack;

import java.lang.ref.WeakReference;

public class VideoDownloadData extends BaseDownloadData {

	public WeakReference<IVideoDataCallBack> mVideoWeakRef;
	public VideoDownloadData( final String url ,final  VoiceDownLoadType mode ,final  IVideoDataCallBack voice ) {
		this( url, null, mode, voice );
	}
	public VideoDownloadData( final String url ,final ProgressBar progressbar,final  VoiceDownLoadType mode ,final  IVideoDataCallBack voice ) {
		super(url,progressbar,mode);
		mVideoWeakRef = new WeakReference<IVideoDataCallBack>(voice);
	}
	
	/**
	 * Returns the callback, or null once the referent has been garbage collected.
	 */
	public IVideoDataCallBack getVideoData(){
		IVideoDataCallBack result = null;
		if( mVideoWeakRef != null && mVideoWeakRef.get() != null )
			result =  mVideoWeakRef.get();
		return result ;
	}
}
