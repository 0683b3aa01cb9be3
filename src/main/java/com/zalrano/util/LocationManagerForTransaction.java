/*
 * Lazily created singleton that, when location is enabled or forced, starts a location request
 * through LcsManager, lets observers subscribe for the results and stops the request after a
 * timeout posted on a Handler. mLocatingStatus keeps repeated startLocation calls from restarting
 * a request already in progress; those calls only add their observer. cancel() tears everything
 * down and nulls the static instance, so the next instance() call builds a fresh object.
 * registerObserver does nothing while lcsMan is null, which is why startLocation runs init()
 * first.
 */
package com.zalrano.util;

import android.os.Handler;

import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;

import java.util.Observer;

public class LocationManagerForTransaction {

	private static final String TAG = "LocationManagerForTransaction";
	private static LocationManagerForTransaction instance;
	/**
	 * Timeout in milliseconds (10 000) after which the delay runnable calls stopLocation.
	 */
	public static final int MAX_TIMEOUT = 1000 * 10;
	public static final int DELAY_TIME = 100;
	private boolean isLocationEnable;

	private LocationManagerForTransaction() {
		// The persisted flag is read here, and setLocationEnable writes both the store and this
		// field so they stay in step.
		isLocationEnable = SharedDatabase.getInstance().getLocationEnable();
		init();
	}

	/**
	 * Creates the object on the first call and again after cancel() has nulled it.
	 */
	public static LocationManagerForTransaction instance() {
		if (instance == null) {
			instance = new LocationManagerForTransaction();
		}
		return instance;
	}
	
	private LcsManager lcsMan = null;
	
	/**
	 * Does work only while lcsMan is null; the provider string comes from info if already set,
	 * otherwise from SharedDatabase.
	 */
	private void init() {
		if (lcsMan == null) {
			lcsMan = LcsManager.getInstance();
			if (info == null) {
				String provider = SharedDatabase.getInstance().getLocationProvider();
				info = provider;
			}
			lcsMan.initProviders(info);
		}
	}
	
	public static void cancel() {
		if (instance != null) {
			instance.clear();
		}
	}
	
	public void setLocationEnable(boolean enable) {
		SharedDatabase.getInstance().setLocationEnable(enable);
		isLocationEnable = enable;
	}
	
	/**
	 * Returns null when location is off and not forced, or when the last known fix fails
	 * AndroidUtil.checkLocationAvailable; no new request is started here.
	 */
	public GLocation makeSelfLocation(boolean forcelocation) {
		GLocation location = null;
		if ((isLocationEnable || forcelocation) && lcsMan != null) {
			GLocation temp = lcsMan.getLastKnownLocation();
			if (AndroidUtil.checkLocationAvailable(temp)) {
				location = temp;
			}
		}
		return location;
	}
	
	private String info;
	private static final int LOCATING_STATUS_IDEL = 1;
	private static final int LOCATING_STATUS_LOCATING = 2;
	private int mLocatingStatus = LOCATING_STATUS_IDEL;

	public void initLocation(String info) {
		this.info = info;
	}

	@Deprecated
	public void closeLocation() {
		if (lcsMan != null) {
			handler.removeCallbacks(delay);
			lcsMan.setLocationFromGysii(0.0, 0.0, "");
		}
	}
	
	/**
	 * Stops any active request, drops the pending timeout and resets the manager's location to 0,0
	 * before nulling instance, so this object is no longer reachable through instance().
	 */
	private void clear() {
		if (lcsMan != null) {
			stopLocation();
			handler.removeCallbacks(delay);
			lcsMan.cancel();
			lcsMan.setLocationFromGysii(0.0, 0.0, "");
		}
		lcsMan = null;
		info = null;
		instance = null;
	}

	public void startLocation(Observer observer, boolean forceLocation) {
		boolean can = (isLocationEnable || forceLocation);
		if (can) {
			init();
			registerObserver(observer);
			// While a request runs, only the observer is added and the timeout is not extended.
			if (mLocatingStatus == LOCATING_STATUS_LOCATING) {
				if (Logger.isLoggingEnabled()) {
					Logger.error(TAG, "\t is locating,wait ...");
				}
			} else {
				if (lcsMan != null) {
					lcsMan.start();
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The null checks cover a cancel() that runs after this runnable was
						// posted but before it executes.
						if (lcsMan != null) {
							lcsMan.requestLocationByBaidu();
						}
						if (lcsMan != null) {
							lcsMan.requestLocationByWebview();
						}
					}
				});
				pauseDelay(MAX_TIMEOUT);
				mLocatingStatus = LOCATING_STATUS_LOCATING;
			}
		}
	}

	public void registerObserver(Observer observer) {
		if (observer != null && lcsMan != null) {
			lcsMan.addObserver(observer);
		}
	}

	public void unregisterObserver(Observer observer) {
		if (observer != null && lcsMan != null) {
			lcsMan.deleteObserver(observer);
		}
	}

	/**
	 * The status guard skips a second stop, for example a timeout firing after clear. Observers
	 * are all removed, so callers must register again on the next startLocation.
	 */
	private void stopLocation() {
		if (lcsMan != null && mLocatingStatus != LOCATING_STATUS_IDEL) {
			lcsMan.stop();
			lcsMan.deleteObservers();
			mLocatingStatus = LOCATING_STATUS_IDEL;
		}
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the instance, so that thread must have
	 * one.
	 */
	private Handler handler = new Handler();
	private Runnable delay = new Runnable() {
		public void run() {
			stopLocation();
		};
	};

	/**
	 * Removing first leaves only one pending timeout: calls at 0 s and 5 s give a single stop at
	 * 15 s.
	 */
	private void pauseDelay(long duration) {
		handler.removeCallbacks(delay);
		handler.postDelayed(delay, duration);
	}

}
