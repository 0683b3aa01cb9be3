/*
 * Base class for location providers. It holds the latest position in a GLocation and locks on that
 * object, and it also keeps an expiry period, an enabled flag, a level and an optional
 * latitude/longitude range in which positions are rejected. Subclasses implement start, cancel and
 * stop and store positions through setLocation. The validity checks combine AndroidUtil's
 * coordinate test with the rejection range. The handler is static, so setting it on any provider
 * replaces it for all providers.
 */
package com.zalrano.lcs;

import android.location.Location;

import com.zalrano.database.GLocation;
import com.zalrano.util.AndroidUtil;

public abstract class LcsAbstract {
	protected GLocation location = new GLocation();
	protected long expired;
	protected boolean enable = false;
	protected boolean brunning = false;
	protected int level;
	protected static ILocationHandler locationHandler;
	protected _RANGE invalidRange = null;
	
	public static class _RANGE {
		public double minLat, maxLat;
		public double minLon, maxLon;
		public _RANGE(double minlat, double maxlat, double minlon, double maxlon) {
			minLat = minlat;
			maxLat = maxlat;
			minLon = minlon;
			maxLon = maxlon;
		}
		
		/**
		 * Parses "minLat,maxLat,minLon,maxLon", and any extra fields are ignored. Fewer than four
		 * fields or a field that is not a number gives null. For example, "10,20,30,40" gives
		 * latitude 10 to 20 and longitude 30 to 40.
		 */
		public static _RANGE getRange(String rstr) {
			_RANGE range = null;
			if(rstr == null) {
				return range;
			}
			
			try {
				String rangeArray[] = rstr.split(","); 
		        if (rangeArray != null && rangeArray.length > 3) {
		        	double minLt = Double.parseDouble(rangeArray[0]);
		        	double maxLt = Double.parseDouble(rangeArray[1]);
		        	double minLn = Double.parseDouble(rangeArray[2]);
		        	double maxLn = Double.parseDouble(rangeArray[3]);
		        	range = new _RANGE(minLt,maxLt,minLn,maxLn);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			return range;
		}
		
		/**
		 * When max is above min, the bounds are exclusive, so a value on an edge is outside.
		 * Otherwise the test is inverted. With minLat 20 and maxLat 10, the values 25 and 5 are
		 * inside and 15 is outside, and equal bounds accept every value.
		 */
		public boolean inRange(double lat, double lon) {
			//Lat
			boolean bin = true;
			if(maxLat > minLat) {
				if(lat > minLat && lat < maxLat) {
					bin = true;
				} else {
					bin = false;
				}
			} else {
				if(lat > maxLat && lat < minLat) {
					bin = false;
				} else {
					bin = true;
				}
			}
			
			if(!bin) {
				return false;
			}
			
			//Lon
			if(maxLon > minLon) {
				if(lon > minLon && lon < maxLon) {
					bin = true;
				} else {
					bin = false;
				}
			} else {
				if(lon > maxLon && lon < minLon) {
					bin = false;
				} else {
					bin = true;
				}
			}
			return bin;
		}
	}

	abstract public void start();

	abstract public void cancel();

	abstract public void stop();


	/**
	 * Returns the shared object itself, so later setLocation calls change what the caller holds.
	 * The lock covers only the read of the reference.
	 */
	public GLocation getGLocation() {
		synchronized (location) {
			return location;
		}
	}

	public void setLocationHandler(ILocationHandler handler) {
		locationHandler = handler;
	}

	public void setLocation(double lat, double lon, long time, boolean bShift) {
		synchronized (location) {
			location.setGLocation(lat, lon, bShift, time);
		}
	}

	public void setLocation(double lat, double lon) {
		setLocation(lat, lon, System.currentTimeMillis(), false);
	}
	public void setAccuracy(double accuracy) {
		synchronized (location) {
			location.setAccuracy(accuracy);
		}
	}

	public void setLocation(double lat, double lon, boolean bshift) {
		setLocation(lat, lon, System.currentTimeMillis(), bshift);
	}

	public void setLevel(int lvl) {
		level = lvl;
	}

	public int getLevel() {
		return level;
	}

	public void setEnable(boolean enabled) {
		this.enable = enabled;
	}

	public boolean isEnable() {
		return enable;
	}

	public boolean isLocationExpired() {
		return (System.currentTimeMillis() - location.getTimeStamp()) > expired;
	}

	/**
	 * The value is stored in milliseconds, so 30 becomes 30000. The multiplication is done in int,
	 * so inputs above 2,147,483 overflow. Until this is called, expired is 0.
	 */
	public void setExpired(int seconds) {
		expired = seconds * 1000;
	}
	
	public boolean isLocationValid(Location loc) {
		return isLocationValid(loc.getLatitude(), loc.getLongitude());
	}
	
	public boolean isLocationValid(double lat, double lon) {
		boolean bvalid = AndroidUtil.isValidLocation(lat, lon);
		if(bvalid && hasInvalidRange() && invalidRange.inRange(lat, lon)) {
			bvalid = false;
		}
		return bvalid;
	}
	
	public boolean isLocationValid() {
		if(location == null) {
			return false;
		}
		
		return isLocationValid(location.getLatitude(), location.getLongitude());
	}
	
	public void setInvalidRange(String str) {
		invalidRange = _RANGE.getRange(str);
	}
	
	public boolean hasInvalidRange() {
		return invalidRange != null;
	}
	
	public _RANGE getInvalidRange(){
		return invalidRange;
	}
}
