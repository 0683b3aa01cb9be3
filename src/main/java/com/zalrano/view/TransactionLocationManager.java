/*
 * Checks whether a device location is known for a transaction screen and asks
 * LocationManagerForTransaction for one when needed. The result is reported through the abstract
 * onLocateSuccess and onLocateFailed methods. synchroniseData and checkLocation go through
 * startLocate, which hands the stored Observer to the location singleton and arms a ten-second
 * timeout on the handler. The outcome is then decided either by onLocationUpdated, which cancels
 * that timeout first, or by the timeout runnable. Each hasLocation call rewrites the shared
 * mLocateState.
 */
package com.zalrano.view;

import android.view.View;

import com.zalrano.util.LocationManagerForTransaction;
import com.zalrano.util.Logger;

import java.util.Observer;

public abstract class TransactionLocationManager extends TransactionBaseClass {
	
	public static final int LOCATION_STATE_NONE = 1 ;
	/**
	 * Starts as NONE. Every hasLocation call overwrites it with NONE or LOCATION_SUCCESS, and only
	 * the timeout runnable sets LOCATING.
	 */
	private int mLocateState = LOCATION_STATE_NONE ;
	
	public static final int LOCATION_STATE_LOCATING = 2 ;
	public static final int LOCATION_STATE_LOCATION_SUCCESS = 3 ;
	
	private String TAG = TransactionLocationManager.class.getSimpleName() ;
	
	/**
	 * Given to the location singleton when a request starts, unregistered in pause and registered
	 * again in resume.
	 */
	private Observer mObserver ;
	
	/**
	 * When true, startLocate requests a location even if one is already known. The constructor
	 * sets it to the inverse of is_save_power, so power-saving mode reuses a known location.
	 */
	public boolean bIsForceRefreshLocation = false ;
	
	public int getLocateState() {
		return mLocateState;
	}
	
	public void setLocateState(int pLocateState) {
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "setLocateState") ;
		}
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "\t mLocateState = " + pLocateState) ;
		}
		mLocateState = pLocateState;
	}
	
	public TransactionLocationManager(Observer pObserverForLocation , boolean is_save_power) {
		
		super(null, null, null, null, null);
		
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "TransactionLocationManager") ;
		}
		
		mObserver = pObserverForLocation ;
		bIsForceRefreshLocation = ! is_save_power ;
	}
	@Override
	public void doWhenDataEmpty() {
		
	}
	
	@Override
	public ViewHolderBaseClass setViewHolder(View pRootView, Object... prarms) {
		return null;
	}
	
	@Override
	public void synchroniseData(Object... prarms) {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "synchroniseData") ;
		}
		if (!hasLocation()) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t Has no location ,start to locate the location.") ;
			}
			startLocate() ;
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t Has location ,need not to loacate ...") ;
			}
		}
	}
	
	/**
	 * Returns whether a location is known at this moment, so a request still in flight yields
	 * false. The real outcome arrives later through onLocationUpdated or the timeout.
	 */
	public boolean checkLocation() {
		startLocate() ;
		return hasLocation() ;
	}
	
	/**
	 * A null from makeSelfLocation(true) counts as no location. The state is written directly
	 * here, bypassing the logging in setLocateState.
	 */
	public boolean hasLocation() {
		boolean result = false ;
		if (LocationManagerForTransaction.instance().makeSelfLocation(true) == null) {
			result = false ;
			mLocateState = LOCATION_STATE_NONE ;
		} else {
			result = true ;
			mLocateState = LOCATION_STATE_LOCATION_SUCCESS ;
		}
		return result ;
	}
	
	private void startLocate() {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "startLocate") ;
		}
		// Skips the request only when a location exists and forced refresh is off; with
		// is_save_power false, a request is always made.
		if (hasLocation() && !bIsForceRefreshLocation) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t need not to refresh location ...") ;
			}
		} else {
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t start the location ...") ;
			}
			LocationManagerForTransaction.instance().startLocation(mObserver ,
																   true ) ;
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t let the view ready for the new location ...") ;
			}
			// Removing before posting keeps a single pending timeout, so repeated starts restart
			// the 10000 ms countdown instead of stacking callbacks.
			getHandler().removeCallbacks(mLocateOutOfTimeRunnable) ;
			getHandler().postDelayed(mLocateOutOfTimeRunnable ,
									 1000 * 10) ;
		}
	}
	
	private void abandonLocate() {
		
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "abandonLocate") ;
		}
		
		LocationManagerForTransaction.instance().unregisterObserver(mObserver) ;
		getHandler().removeCallbacks(mLocateOutOfTimeRunnable) ;
	}
	
	private void regainLocate() {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "regainLocate") ;
		}
		LocationManagerForTransaction.instance().registerObserver(mObserver) ;
	}
	
	public void onLocationUpdated() {
		
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "onLocationUpdated") ;
		}
		
		// Cancelled first so the timeout cannot also report failure for the same request.
		getHandler().removeCallbacks(mLocateOutOfTimeRunnable) ;
		if (hasLocation()) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t has location ...") ;
			}
			setLocateState(LOCATION_STATE_LOCATION_SUCCESS) ;
			onLocateSuccess() ;
		} else { // location failed
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t location failed ...") ;
			}
			onLocateFailed() ;
		}
	}
	
	 public abstract void onLocateFailed() ;
	 public abstract void onLocateSuccess() ;
	
	@Override
	public void pause() {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "pause") ;
		}
		abandonLocate() ;
	}
	@Override
	public void resume() {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "resume") ;
		}
		// Registers the observer again only; the timeout cancelled in pause is not re-armed and no
		// new request starts.
		regainLocate() ;
	}
	@Override
	public void clear() {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(TAG, "clear") ;
		}
		pause() ;
	}
	
	
	/**
	 * Reports failure only if the state is still NONE ten seconds after the request. It moves the
	 * state to LOCATING before calling onLocateFailed.
	 */
	private Runnable mLocateOutOfTimeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mLocateState == LOCATION_STATE_NONE) {
				mLocateState = LOCATION_STATE_LOCATING ;
				onLocateFailed() ;
			}
		}
	} ;
	
	
}
