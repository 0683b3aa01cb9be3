/*
 * Routes voice playback by the proximity sensor. registerSensor subscribes this object, and each
 * reading either switches audio to communication mode with the speakerphone off, or back to normal
 * mode with it on. unRegisterSensor stops the readings and always restores normal mode with the
 * speakerphone on.
 */
package com.zalrano.voice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.zalrano.util.Program;

/**
 * Proximity sensor while a voice plays: held to the ear, the sound goes to the earpiece; away from
 * it, back to the speaker.
 */
public class SensorHelper implements SensorEventListener {
	private SensorManager mSensorManager;
	private AudioManager mAudioManager;

	public SensorHelper(Context context) {
		if (context == null) {
			// Falls back to the application context when none is given.
			context = Program.GetAppContext();
		}
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void registerSensor() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// On a device with no proximity sensor nothing is registered, so the audio routing is left
		// as it is.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unRegisterSensor() {
		mSensorManager.unregisterListener(this);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(true);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the first value, the distance, is read; VoiceDevicesConfig decides what counts as
		// close.
		boolean close = VoiceDevicesConfig.isCloseToDisplay(event.values[0]);
		mAudioManager.setMode(close ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(!close);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
