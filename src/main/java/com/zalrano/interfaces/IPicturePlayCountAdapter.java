/*
 * Declares a four-method contract whose methods each receive an IVoiceDataCallbacks instance, one
 * also taking a boolean flag.
 */
package com.zalrano.interfaces;

import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

public interface IPicturePlayCountAdapter {
	public boolean needToUpdateView(IVoiceDataCallbacks callbacks);
	
	public boolean needToSendPlayStatistic(IVoiceDataCallbacks callbacks);
	
	public void managePlayCount(boolean bAdd, IVoiceDataCallbacks callbacks);
	
	public String getPlaceId(IVoiceDataCallbacks callbacks);
}
