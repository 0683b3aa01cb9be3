/*
 * Wraps the platform LocationManager's GPS provider as an LcsAbstract source. start registers a
 * listener for GPS updates, and each fix that passes the inherited isLocationValid check is stored
 * through setLocation and setAccuracy, then reported to the inherited locationHandler. The
 * brunning flag is set before the request is made and cleared again if the provider is off or
 * registration throws, so a later start can try again. stop unregisters the listener; cancel also
 * clears the static instance, so the next getInstance builds a new object from the context it is
 * given.
 */
package com.zalrano.lcs;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.util.Logger;

public class LcsSystemGps extends LcsAbstract {
	private static final String TAG="LCS SYSTEM GPS";
	private LocationManager locationManger;
	private GpsLocationListener gpsLocationListener;
	private static LcsSystemGps instance=null;
	/**
	 * Satellite count taken from GpsStatus; reset to 0 on each start and stop and written only by
	 * updateGpsStatus.
	 */
	private int maxSatellites = 0;
	
	public  LcsSystemGps(Context ctx)
	{
		locationManger = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationListener = new GpsLocationListener();
	}
	
	@Override
	public void cancel() {
		stop();
		instance = null;
	}

	@Override
	public void start() {
		// Starts only when not already running, enabled, and the listener exists; otherwise a
		// repeated start does nothing but log.
		if(!brunning && enable && gpsLocationListener!= null)
		{
			maxSatellites = 0;
			if(Logger.isLoggingEnabled())
				Log.i(TAG, "ready to start system gps location listener");
			// Set before the request so requestGpsLocationUpdates can put it back to false when
			// the provider is switched off or registration throws.
			brunning = true;
			requestGpsLocationUpdates();
		}else
		{
			if(Logger.isLoggingEnabled())
				Log.i(TAG, " not start system gps location listener");
		}
	}

	@Override
	public void stop() 
	{
		if(Logger.isLoggingEnabled())
			Log.i(TAG, " stop  system gps location listener");
		brunning=false;
		maxSatellites = 0;
		if(locationManger != null)
		{
			
			{
				try
				{
					// Wrapped so stop can run even when the listener was never registered; any
					// exception is only printed.
					locationManger.removeUpdates(gpsLocationListener);
				}catch(IllegalArgumentException ex)
				{
					ex.printStackTrace();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Not synchronized; the context is used only when no instance exists, and later calls return
	 * the same object whatever context they pass.
	 */
	public static LcsAbstract getInstance(Context context) {
		if(instance==null)
		{
			instance = new LcsSystemGps(context);
		}
		return instance;
	}
	
	public boolean isProviderEnable()
	{ 
		return locationManger.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	
	private void requestGpsLocationUpdates()
	{
		try
		{
		    if(isProviderEnable())
		    {
			    if (Logger.isLoggingEnabled())
				    Logger.info(TAG,  "Start gps provider!");
			    try
			    {
			    	if(gpsLocationListener!= null)
			    	{
			    		// Asks for fixes no more often than every 60000 ms (one minute) and only
			    		// after a move of at least 100 metres.
			    		locationManger.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000l,100.0f,gpsLocationListener);
			    	}
			    }catch(Exception ex)
			    {
			    	ex.printStackTrace();
			    	brunning = false;
			    }
		    }
		    else
		    {
			    if(Logger.isLoggingEnabled())
				    Logger.info(TAG, " gps provider swithc is off");
			    brunning = false;
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void updateGpsStatus(int event, GpsStatus status) 
	{
		// Only satellite-status and first-fix events update the count; started and stopped events
		// leave it unchanged.
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS || event == GpsStatus.GPS_EVENT_FIRST_FIX)
		{       
			maxSatellites = status.getMaxSatellites();
		}
	}
	
	private final class GpsStatusListener implements GpsStatus.Listener 
	{
        @Override
        public void onGpsStatusChanged(int event) 
        {
            // Passing null makes the platform allocate a new GpsStatus object on each call.
            GpsStatus status = locationManger.getGpsStatus(null); 
            updateGpsStatus(event, status);
        }
    } 
	
	
	
	
	private final class GpsLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc) 
		{
			// Fixes that fail the inherited validity check are dropped silently, so the handler is
			// notified only after new values are stored.
			if(isLocationValid(loc))
			{
				setLocation(loc.getLatitude(),loc.getLongitude());
				setAccuracy(loc.getAccuracy());
				if(locationHandler!= null)
				{
					// The outer instance is passed so the handler can read the location and
					// accuracy just set.
					locationHandler.onLocationObtain(LcsSystemGps.this);
				}
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}

	
}
