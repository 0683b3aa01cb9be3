/*
 * Mutable holder for one position: latitude, longitude, a timestamp, a boolean source flag and an
 * accuracy value. The setters overwrite the fields in place, Clone builds a new copy, and validity
 * checks go to AndroidUtil.
 */
package com.zalrano.database;

import com.zalrano.util.AndroidUtil;

public class GLocation 
{
	private double _latitude = 0;
	private double _longitude = 0;
	private long _timeStamp = 0;
	private boolean _fromZalrano = false;
	/**
	 * No constructor or setGLocation overload touches accuracy, so it stays 9999.9 until
	 * setAccuracy is called.
	 */
	private double _accuracy = 9999.9;
	
	public GLocation()
	{
		_latitude = 0;
		_longitude = 0;
		_fromZalrano = false;
		_timeStamp = 0;
	}
	
	public GLocation(double latitude, double longitude, long ts)
	{
		_latitude = latitude;
		_longitude = longitude;
		_fromZalrano = false;
		_timeStamp = ts;
	}
	
	public GLocation(double latitude, double longitude, boolean isZalrano, long ts)
	{
		_latitude = latitude;
		_longitude = longitude;
		_fromZalrano = isZalrano;
		_timeStamp = ts;
	}
	
	/**
	 * Copies everything except accuracy, which starts again at 9999.9 in the clone.
	 */
	public GLocation Clone()
	{
		return new GLocation(_latitude, _longitude, _fromZalrano, _timeStamp);
	}
	
	public void setGLocation(double latitude, double longitude, boolean isZalrano, long ts)
	{
		_latitude = latitude;
		_longitude = longitude;
		_fromZalrano = isZalrano;
		_timeStamp = ts;
	}
	
	public void setAccuracy(double acc){
		_accuracy = acc;
	}
	
	public void setGLocation(double latitude, double longitude, long ts)
	{
		_latitude = latitude;
		_longitude = longitude;
		_fromZalrano = false;
		_timeStamp = ts;
	}
	
	/**
	 * gl must be non-null. Its accuracy is not copied, so this object keeps its own.
	 */
	public void setGLocation(GLocation gl)
	{
		_latitude = gl._latitude;
		_longitude = gl._longitude;
		_fromZalrano = gl.isFromZalrano();
		_timeStamp = gl._timeStamp;
	}
	
	public double getLatitude()
	{
		return _latitude;
	}
	
	public double getAccuracy(){
		return _accuracy;
	}
	
	public double getLongitude()
	{
		return _longitude;
	}
	
	public long getTimeStamp()
	{
		return _timeStamp;
	}
	
	public boolean isFromZalrano()
	{
		return _fromZalrano;
	}
	
	public  boolean isValidLocation()
	{
		return AndroidUtil.isValidLocation(_latitude, _longitude);
	}
	
}
