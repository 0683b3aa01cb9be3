/*
 * Holds one download request: URL, media type, result status and URI, and an optional progress
 * bar. Equality on URL plus type lets a queue treat repeat requests for the same media as one
 * entry.
 */
package com.zalrano.util.download;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class BaseDownloadData {
	public int status = MediaDownloadManager.DOWNLOAD_NONE;
	public String url;
	/**
	 * Held weakly so a queued request does not keep a discarded view alive; stays null when no bar
	 * is passed.
	 */
	public WeakReference<ProgressBar> progress;
	public Uri uri;
	public VoiceDownLoadType mType = VoiceDownLoadType.UNKNOW;

	public BaseDownloadData(String furl, ProgressBar bar, VoiceDownLoadType type) {
		url = furl;
		mType = type;
		if (bar != null) {
			progress = new WeakReference<ProgressBar>(bar);
		}
		uri = null;
	}
	public BaseDownloadData(String furl, VoiceDownLoadType type) {
		this(furl, null, type);
	}
	
	private boolean isEmpty(){
		return TextUtils.isEmpty(url);
	}
	
	/**
	 * Matches on URL alone, ignoring type, so a finished URL picks up its requests of any type.
	 */
	public boolean compareTo(String str){
		boolean ret = false;
		if (isEmpty()) {
			ret = str.length() == 0;
		} else {
			ret = url.compareTo(str)==0;
		}
		return ret;
	}
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if(o!=null&& (o instanceof BaseDownloadData)){
			BaseDownloadData data  = (BaseDownloadData) o;
			// Two requests with empty URLs are equal whatever their types.
			if (isEmpty()) {
				ret = data.isEmpty();
			} else {
				ret = (this.mType == data.mType) && url.equals(data.url);
			}
		}else{
			ret = super.equals(o);
		}
		return ret;
	}
}
