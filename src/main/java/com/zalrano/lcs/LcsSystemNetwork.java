/*
 * Wraps the platform network location provider as an LcsAbstract source. start registers a
 * listener with LocationManager, and each update that passes the inherited isLocationValid check
 * is stored through setLocation and setAccuracy, then reported to the inherited locationHandler
 * with this object as argument. stop unregisters the listener and clears brunning; cancel also
 * drops the static instance so a later getInstance creates a fresh one.
 */
package com.zalrano.lcs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.util.Logger;

public class LcsSystemNetwork extends LcsAbstract {
	private static final String TAG = "LCS SYSTEM NETWORK";
	private LocationManager locationManger;
	private NetLocationListener networkLocationListener;
	private static LcsSystemNetwork instance=null;
	
	/**
	 * Not synchronized; the context matters only on first creation, and later calls return the
	 * stored instance whatever they pass.
	 */
	public static LcsAbstract getInstance(Context context) {
		if(instance==null)
		{
			instance = new LcsSystemNetwork(context);
		}
		return instance;
	}
	
	
	
	public  LcsSystemNetwork(Context ctx)
	{
		locationManger = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		networkLocationListener = new NetLocationListener();
	}
	
	@Override
	public void cancel() {
		stop();
		instance = null;
	}

	@Override
	public void start() {
		// The else branch is taken alike when brunning is set, enable is false, or there is no
		// listener.
		if(!brunning && enable && networkLocationListener != null)
		{
			if(Logger.isLoggingEnabled())
				Log.i(TAG, "ready to start system network location listener");
			requestNetLocationUpdates();
		}else
		{
			if(Logger.isLoggingEnabled())
				Log.i(TAG, "system network location listener is run");
		}
	}
	
	@Override
	public void stop() {
		if(Logger.isLoggingEnabled())
			Log.i(TAG, "  stop  system network location listener");
		brunning = false;
		if(locationManger != null)
		{	
			try
			{
				// Wrapped so stop works even if the listener was never registered; errors are only
				// printed.
				locationManger.removeUpdates(networkLocationListener);
			}catch(IllegalArgumentException ex)
			{
				ex.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	public boolean isProviderEnable()
	{ 
		return locationManger.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	
	private void requestNetLocationUpdates()
	{
		try
		{
		    if(isProviderEnable())
		    {
			    if (Logger.isLoggingEnabled())
				    Logger.info(TAG,  "Start location manager network provider!");
			    // Requests updates at a minimum interval of 6000 ms (six seconds) and a minimum
			    // distance of 0, so any movement qualifies once the interval has passed.
			    locationManger.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000,0,networkLocationListener);	
		    }
		    else
		    {
			    if(Logger.isLoggingEnabled())
				    Logger.info(TAG, " system network location provider swithc is off");
			    brunning = false;
		    }
		}catch(Exception e)
		{
			// Exceptions from the provider check or the request are only printed, and brunning
			// keeps its current value.
			e.printStackTrace();
		}
	}
	
	
	private final class NetLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc) {
			
			if(Logger.isLoggingEnabled())
				Log.i(TAG, "on Location changed  ="+loc.toString()+", lat = "+loc.getLatitude() + " ,lon = "+loc.getLongitude() );
			// Only valid locations are stored and passed on; invalid ones are logged and otherwise
			// ignored.
			if(isLocationValid(loc))
			{
				if(Logger.isLoggingEnabled())
					Log.i(TAG, "on Location changed  loc is valid ");
					
				setLocation(loc.getLatitude(),loc.getLongitude());
				setAccuracy(loc.getAccuracy());
				if(locationHandler!= null)
				{
					// Passing the outer instance lets the handler read the values stored just
					// above.
					locationHandler.onLocationObtain(LcsSystemNetwork.this);
				}
			}else
			{
				if(Logger.isLoggingEnabled())
					Log.i(TAG, "on Location changed  loc is invalid ");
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
