/*
 * Lets a view supply its Context and redraw itself from an IVoiceDataCallbacks item.
 */
package com.zalrano.voice.callbacks;

import android.content.Context;

public  interface IVoiceUiCallBacks {
	Context getContext();
	
	void updateView(IVoiceDataCallbacks voiceData) ;
}
