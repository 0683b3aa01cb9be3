/*
 * Turns accelerometer readings into a debounced shake callback, with a vibration and a sound.
 * onSensorChanged tests each axis against a threshold, checks the enable flag and a minimum gap
 * since the last accepted shake, then records the time and posts this object to a Handler. run
 * then vibrates, plays the shake sound and calls the listener on the handler's thread. resume must
 * be called before any shake can fire. stop unregisters the listener and stops both sounds.
 * release also drops the sensor manager, vibrator and sound pool, so it is the last call made on
 * the object.
 */
package com.zalrano.view.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;

import com.zalrano.activity.R;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;

/**
 * description:<br/>
 * this a helper class that helps handle shake sensor of device. It listens to
 * the accelerometer, and when the acceleration on any axis exceeds
 * {@link ShakeSensorHelper#SHAKE_DESTINY}, the shake event will fire.Besides,
 * it also makes a short shake of vibration and a short sound of crash when the
 * device is shaked
 * 
 */
public class ShakeSensorHelper implements SensorEventListener, Runnable {

	private static final String TAG = ShakeSensorHelper.class.getSimpleName();
	/**
	 * Acceleration in m/s² that the absolute reading on a single axis must exceed. Gravity alone
	 * gives about 9.8 on the vertical axis, so a device lying still never passes.
	 */
	private static final int SHAKE_DESTINY = 14;
	private static final float SOULD_VOLUME = 1.0f;
	/**
	 * Minimum number of milliseconds between two accepted shakes. For example, a shake accepted at
	 * t=1000 blocks all others until the clock passes t=3000.
	 */
	private static final int SHAKE_MODIFIER = 2000;
	private SensorManager mSensorManager;// SensorManager: sensor management tool

	private Vibrator mVibrator;
	private SoundPool mSoundPool;
	private int mSoundShake;
	private boolean bShakable = true;
	private int mSoundShakeMarch;
	private Context mContext;
	private Handler mHandler;
	private IOnShakedListener mListener;
	/**
	 * Starts at zero, so the first qualifying reading passes the gap check at once.
	 */
	private long mLastShakedTime = 0;

	public ShakeSensorHelper(Context context) {
		if (null == context) {
			throw new IllegalArgumentException(
					"Please pass an valid context !!!");
		}
		this.mContext = context;
		// A Handler built with no arguments binds to the Looper of the constructing thread, so the
		// helper must be created on a thread that has one. run, and with it the listener, executes
		// on that thread.
		mHandler = new Handler();
		this.init();
	}

	public interface IOnShakedListener {
		public void onShaked();
	}

	/**
	 * set the shake able 
	 * @param shakable if false shakes are ignored
	 */
	public void setShakable(boolean shakable){
		Logger.debug(TAG, "setShakable -> "+ shakable);
		bShakable = shakable;
	}
	
	public ShakeSensorHelper() {
		this(Program.GetAppContext());
	}

	private void init() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		this.initSoundPool();
	}

	/**
	 * Shakes are only detected between this call and stop; each sensor event arrives in
	 * onSensorChanged.
	 */
	public void resume() {
		// SENSOR_DELAY_NORMAL is enough
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
		this.mSoundPool.stop(this.mSoundShake);
		this.mSoundPool.stop(this.mSoundShakeMarch);
	}

	public void release() {
		this.stop();
		mSensorManager = null;
		mVibrator.cancel();
		mVibrator = null;
		this.mSoundPool.release();
		this.mSoundPool = null;
	}

	private void vibrate() {
		Logger.info(TAG, "vibrate");
		if (null != this.mVibrator) {
			mVibrator.vibrate(500);
		}
	}

	private void initSoundPool() {
		// Allows two simultaneous streams, one for each sound loaded below. SoundPool.load works
		// asynchronously, so a play issued right after construction may stay silent.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		this.mSoundShake = mSoundPool.load(mContext, R.raw.shake, 1);
		this.mSoundShakeMarch = mSoundPool.load(mContext, R.raw.shake_match, 2);
	}

	private void makeSound() {
		Logger.info(TAG, "makeSound");
		if (null != mSoundPool) {
			// Plays at full left and right volume, priority 1, no loop (0) and normal rate (1.0).
			mSoundPool.play(mSoundShake, SOULD_VOLUME, SOULD_VOLUME, 1, 0, 1.0f);
		}
	}

	public void makeShakedMatchSound() {
		if (null != mSoundPool) {
			// The shake sound is stopped first, and the match sound gets priority 2, so it wins
			// over the shake sound if both streams are taken.
			mSoundPool.stop(mSoundShake);
			mSoundPool.play(mSoundShakeMarch, SOULD_VOLUME, SOULD_VOLUME, 2, 0, 1.0f);
		}
	}
	
	protected void onShaked() {
		if (null != this.mHandler) {
			// prevent too much shake event
			this.mHandler.removeCallbacks(this);
			this.mHandler.post(this);
		}
	}

	public void setOnShakedListener(IOnShakedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// All three conditions must hold: any axis above the threshold, shakes enabled, and
			// more than SHAKE_MODIFIER ms since the last accepted shake.
			if ((Math.abs(values[0]) > SHAKE_DESTINY
					|| Math.abs(values[1]) > SHAKE_DESTINY
					|| Math.abs(values[2]) > SHAKE_DESTINY) && bShakable
					&& (System.currentTimeMillis()-mLastShakedTime) > SHAKE_MODIFIER) {
				// The time is stored before posting, so readings that arrive while run is still
				// queued are rejected by the gap check.
				mLastShakedTime = System.currentTimeMillis();
				this.onShaked();
			}
		}
	}

	@Override
	public void run() {
		this.vibrate();
		this.makeSound();
		if (null != this.mListener) {
			this.mListener.onShaked();
		}
	}

}
