/*
 * Records a voice download request: BaseDownloadData holds the url, an optional progress bar and a
 * mode, and this subclass adds an IVoiceDataCallbacks held weakly. The shorter constructor passes
 * a null progress bar.
 */
package com.zalrano.util.download;

import android.widget.ProgressBar;

import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.lang.ref.WeakReference;

public class VoiceDownloadData extends BaseDownloadData {

	public WeakReference<IVoiceDataCallbacks> voiceData;
	public VoiceDownloadData( final String url ,final  VoiceDownLoadType mode ,final  IVoiceDataCallbacks voice ) {
		this( url, null, mode, voice );
	}
	public VoiceDownloadData( final String url ,final ProgressBar progressbar,final  VoiceDownLoadType mode ,final  IVoiceDataCallbacks voice ) {
		super( url,progressbar, mode);
		voiceData = new WeakReference<IVoiceDataCallbacks>( voice );
	}
}
