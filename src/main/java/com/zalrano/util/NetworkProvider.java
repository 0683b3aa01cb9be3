/*
 * Estimates the device's position from its serving cell and connected Wi-Fi access point by
 * posting them to a remote locating service and passing the answer to a LocationListener.
 * lookupCellid and lookupWifi fill shared fields that the request builders and tasks then read.
 * requestLocationUpdates runs one NetworkProviderTask_Google on a background thread after a delay.
 * That task skips sending when isProviderChanged sees the same cell and MAC as the last request;
 * otherwise it posts JSON and hands the coordinates to notifyLocation. A handler timeout clears
 * the remembered cell and MAC, so a stalled or failed request does not block the next attempt.
 */
package com.zalrano.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zalrano.oldmodel.MainModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkProvider
{
	private static final String		TAG = "NetworkProvider";
	/**
	 * Delay in milliseconds before _providerRunner clears the remembered cell and MAC. Each
	 * request posts it before sending and removes it once an answer or failure is handled.
	 */
	private static final int providerTimeout = 10000;

	private Context 		_ctx;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this object. That thread must have a looper, and both onLocationChanged and the
	 * timeout run on it.
	 */
	private Handler 		_handler;
	private Runnable 		_providerRunner;
	
	private int 			_cid;
	private int 			_lac;
	private int 			_mcc;
	private int 			_mnc;
	
	/**
	 * Hex width for the cell id: 8 on UMTS and 4 otherwise. buildJsonString_Google also reads it
	 * to choose the radio type.
	 */
	private int 			_cellPadding;
	boolean 				isUMTSCell ;
	
	private String 			_macAddress;
	private String 			_ssid;
	private String 			_bssid;
	private String 			_ws;
	
	/**
	 * _lastCid and _lastMacAddress hold the cell and MAC of the last request sent. Resetting them
	 * to 0 and an empty string makes the next isProviderChanged return true.
	 */
	private int 			_lastCid;
	private String 			_lastMacAddress;
	private boolean 		_isScheduled;
	private Timer 			_timer;
	private long 			_time;
	private Location 		_lastKnownLocation;
	private LocationListener _locationListener;
	private NetworkProviderTask_Google _task;

	public NetworkProvider(Context ctx)
	{
		_handler = new Handler();
		
		_cid = 0;
		_lac = 0;
		_mcc = 0;
		_mnc = 0;
		
		_cellPadding = 0;
		isUMTSCell = false;
		
		_macAddress = "";
		_ssid = "";
		_bssid = "";
		_ws = "";
		
		_lastCid = 0;
		_lastMacAddress = "";
		_isScheduled = false;
		
		_ctx = ctx;
		_locationListener = null;
		_lastKnownLocation = null;
		_timer = new Timer(true);
		_time = 0;
		
		// Timeout action: if a request has not finished within providerTimeout, forget the last
		// cell and MAC so the next run sends again instead of being skipped as unchanged.
		_providerRunner = new Runnable() {
            public void run() {
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Network provider time out!");
		        _lastCid = 0;
		    	_lastMacAddress = "";
            }
		};
	}

	/**
	 * Cancels and drops the timer and clears the remembered cell and MAC, so a later
	 * isProviderChanged reports a change.
	 */
	public void stop()
	{
        if (_timer!=null) 
        {
        	_timer.cancel();
        	_timer.purge();
        	_timer = null;
        }
        _lastCid = 0;
    	_lastMacAddress = "";
	}

	/**
	 * Runs a single lookup: a new thread sleeps minTime milliseconds, then executes the task
	 * synchronously on that same thread. The listener must be non-null, because the task calls it
	 * without checking.
	 */
	public void requestLocationUpdates(final long minTime, final float minDistance, LocationListener listener)
	{
		_locationListener = listener;
		
        new Thread(){
            public void run() {
            	// An interrupted sleep is only printed, and the task still runs.
            	try{Thread.sleep(minTime);} catch (Exception e) {e.printStackTrace();}
        	_task = new NetworkProviderTask_Google();
        	_task.run();
            }
        }.start();
	}

	public Location getLastKnownLocation()
	{
		return _lastKnownLocation;
	}

	public long getTime()
	{
		return _time;
	}

	/**
	 * Both lookups run even when the first succeeds, because each refreshes its own fields. The
	 * result is true when either radio yielded usable data.
	 */
	public boolean isProviderEnabled()
	{
		boolean bCellid = lookupCellid();
		boolean bWifi = lookupWifi();
		return bCellid||bWifi;
	}

	/**
	 * Compares the current cell and MAC with those of the last request; on any difference it
	 * stores the current ones and returns true. Example: last cid 0 and current 1234 gives true
	 * and stores 1234, and a second call with the same cid and MAC gives false.
	 */
	public boolean isProviderChanged()
	{
		boolean changed = true;
		
		if (_lastCid != _cid )
		{
			_lastCid = _cid;
			_lastMacAddress = _macAddress;
		}
		else
		{
			// A null remembered MAC, copied in earlier from a null Wi-Fi read, counts as a change.
			if (_lastMacAddress == null)
			{
				_lastCid = _cid;
				_lastMacAddress = _macAddress;
			}
	        else if (!_lastMacAddress.equals(_macAddress))
	        {
				_lastCid = _cid;
				_lastMacAddress = _macAddress;
	        }
	        else
	        {
	        	changed = false;
	        }
		}
		
		return changed;
	}

	/**
	 * Reads the serving GSM/UMTS cell into _cid, _lac, _mcc and _mnc and returns true only when a
	 * positive cell id was found. Any exception yields false, including the ClassCastException
	 * raised when the phone reports a non-GSM cell location. Fields already written stay set when
	 * a later check fails; for example, a cell id of -1 remains in _cid.
	 */
	private boolean lookupCellid()
	{
		boolean re = false;
		try {
		    if (!"CDMA".equalsIgnoreCase("CDMA") || !"CDMA".equalsIgnoreCase("EVDO")) {
			    TelephonyManager tm = (TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE);
			    if (tm == null)
			    {
			       	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "tm == null");
			        return re;
			    }
			    // Without a ready SIM no cell is read, and the fields keep their earlier values.
			    if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) 
			    {
			    	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "No sim card");
			        return re;
			    }
	
			    GsmCellLocation location = (GsmCellLocation)tm.getCellLocation();
			    if(location == null) 
			    {
			    	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "location == null");
			        return re;
			    }
			    _cid = location.getCid();
			    _lac = location.getLac();
			    
			    if (_cid <= 0)
			    {
			    	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "cid <= 0");
			    	return re;
			    }
			    
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "cid="+_cid);
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "lac="+_lac);

			    // The operator string starts with the three-digit country code, and the rest is
			    // the network code. Example: 310260 gives mcc 310 and mnc 260. A parse failure
			    // leaves both unchanged, but the method still returns true.
			    String operator = tm.getNetworkOperator();
			    if ((operator != null) && (operator.length() > 0)) {
			        try {
			        	_mcc = Integer.parseInt(operator.substring(0, 3));
			        	_mnc = Integer.parseInt(operator.substring(3));
			           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "mcc="+_mcc);
			           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "mnc="+_mnc);
			        } catch(NumberFormatException e) {
			           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, e.toString());
			        }
			    }
	
			    // Only NETWORK_TYPE_UMTS is treated as UMTS; every other network type gets the GSM
			    // width.
			    if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
			        // UMTS
			        _cellPadding = 8;
			        isUMTSCell = true;
			    }
			    else {
			        // assume GSM
			        _cellPadding = 4;
			        isUMTSCell = false;
			    }
			    
			    AndroidUtil.getPaddedHex(_cid, _cellPadding);
			    AndroidUtil.getPaddedHex(_lac, 4);
			    AndroidUtil.getPaddedInt(_mcc, 3);
			    AndroidUtil.getPaddedInt(_mnc, 2);
			    re = true;
		    }
		}
		catch (Exception ex){
	    }
	    return re;
	}

	/**
	 * Reads the connected access point into _macAddress, _ssid, _bssid and _ws, and returns true
	 * only when Wi-Fi is enabled and all four values are non-null. On an early return the fields
	 * keep their previous values, and a null read is stored before it is checked.
	 */
	private boolean lookupWifi()
	{
	    boolean re = false;
	    WifiManager wm = (WifiManager)_ctx.getSystemService(Context.WIFI_SERVICE);

	    if(wm == null) 
	    {
	       	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "wm == null");
	        return re;
	    }

	    ConnectivityManager cm = (ConnectivityManager)_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(cm == null) 
	    {
	    	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "cm == null");
	        return re;
	    }

	    if(wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) 
	    {
        	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Wifi not enable");
	    	return re;
	    }

	    WifiInfo wi = wm.getConnectionInfo();
	    _macAddress = wi.getMacAddress();
	    _ssid = wi.getSSID();
	    _bssid = wi.getBSSID();
	    _ws = wi.toString();
	    
        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "macAddress="+_macAddress);
        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "ssid="+_ssid);
        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "bssid="+_bssid);
        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "ws="+_ws);
	    
	    if((_macAddress == null) || (_ssid == null) || (_bssid == null) || (_ws == null)) 
	    {
	    	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Wifi not enable");
	        return re;
	    }

	    // Colons become dashes, so aa:bb:cc becomes aa-bb-cc.
	    _macAddress = _macAddress.replace(':', '-');
	    _bssid = _bssid.replace(':','-');
	    
	    re = true;
	    return re;
	}

	/**
	 * Builds the JSON request body from the current fields. A cell entry is added only for a
	 * positive _cid and a Wi-Fi entry only for a non-empty _macAddress, so with neither the body
	 * holds only the header fields. Signal strength, age and timing values are fixed constants,
	 * not measurements. A JSONException is logged, and whatever was put so far is returned.
	 */
	private String buildJsonString_Google()
	{
		JSONObject data = new JSONObject();

		try {
			data.putOpt("version", "1.1.0");
			data.putOpt("host", "maps.google.com");
			data.putOpt("access_token", "");
			data.putOpt("home_mobile_country_code", _mcc);
			data.putOpt("home_mobile_network_code", _mnc);
			if (_cellPadding == 8) {
			data.putOpt("radio_type", "UMTS");
			} else {
			data.putOpt("radio_type", "gsm");
			}
			data.putOpt("carrier", "");
			data.putOpt("request_address", true);
			// The language for the returned address comes from the shared model's current
			// language.
			data.putOpt("address_language", MainModel.getInstance().getLang());

			if(_cid > 0)
			{
				JSONArray cell_towers = new JSONArray();
				JSONObject cell = new JSONObject();
				cell.putOpt("cell_id", _cid);
				cell.putOpt("location_area_code", _lac);
				cell.putOpt("mobile_country_code", _mcc);
				cell.putOpt("mobile_network_code", _mnc);
				cell.putOpt("age", "0");
				cell.putOpt("signal_strength", -60);
				cell.putOpt("timing_advance", 5555);

				cell_towers.put(cell);
				data.putOpt("cell_towers", cell_towers);
			}

			if(_macAddress != null && _macAddress.length() > 0) 
			{
				JSONArray wifi_towers = new JSONArray();
				JSONObject wifi = new JSONObject();
				// The entry carries the access point's BSSID under mac_address, not the device MAC
				// tested above.
				wifi.putOpt("mac_address", _bssid);
				wifi.putOpt("ssid", _ssid);
				wifi.putOpt("signal_strength", -40);
				wifi.putOpt("age", 0);

				wifi_towers.put(wifi);
				data.putOpt("wifi_towers", wifi_towers);
			}
		} catch (JSONException e) {
           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, e.toString());
		}

		return data.toString();
	}

	/**
	 * Builds a search_estimate command with all four cell values as decimal strings. Returns null
	 * when there is no positive cell id.
	 */
	private String buildJsonString_Zalrano()
	{
		if( _cid <= 0 ){
			return null;
		}

		JSONObject data = new JSONObject();

		try {

			data.putOpt("cmd", "search_estimate");

			JSONObject cellinfo = new JSONObject();
			cellinfo.putOpt("mcc", String.valueOf(_mcc));
			cellinfo.putOpt("mnc", String.valueOf(_mnc));
			cellinfo.putOpt("lac", String.valueOf(_lac));
			cellinfo.putOpt("cellid", String.valueOf(_cid));

			data.putOpt("data", cellinfo);

		} catch (JSONException e) {
    		if( Logger.isLoggingEnabled() ) Logger.info(TAG, e.toString());
		}

		return data.toString();
	}

	/**
	 * Stamps a new Location with the current time and stores it before notifying, so
	 * getLastKnownLocation and getTime reflect it even without a listener. The posted runnable
	 * reads _lastKnownLocation only when it runs, so if another fix arrives first the listener
	 * receives the newer one.
	 */
	private void notifyLocation(double lat, double lon)
	{
		_time =System.currentTimeMillis();
		_lastKnownLocation = new Location("");
		_lastKnownLocation.setLatitude(lat);
		_lastKnownLocation.setLongitude(lon);
		_lastKnownLocation.setProvider("my provider");
		_lastKnownLocation.setTime(_time);
		
		if (_locationListener != null)
		{
	        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "onLocationChanged");
			_handler.post(new Runnable() {
				public void run() {
					_locationListener.onLocationChanged(_lastKnownLocation);
				}
			});
		}
	}

	/**
	 * One lookup-and-request pass: radio lookup, change check, timeout arm, JSON POST, then
	 * reading and parsing the response. The provider enabled and disabled callbacks run on the
	 * calling thread, while the location callback is posted to the handler.
	 */
	private class NetworkProviderTask_Google extends TimerTask
	{
		HttpURLConnection connection = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;

		public NetworkProviderTask_Google()
		{
		}

		@Override
		public void run()
		{
			boolean cellidOK = lookupCellid();
			boolean wifiOK = lookupWifi();
			if( !cellidOK && !wifiOK )
			{
				if( Logger.isLoggingEnabled() ) Logger.info(TAG, "No cellid! No wifi!");
				_locationListener.onProviderDisabled("");
				return;
			}
			else
			{
				_locationListener.onProviderEnabled("");
			}
			
			// If the cell and MAC match the last request, no request is sent and no location is
			// reported.
			if (!isProviderChanged())
			{
				if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Celli is not Changed!");
				return;
			}
			//start timer
			_handler.removeCallbacks(_providerRunner);
			_handler.postDelayed(_providerRunner, providerTimeout);

			try {
				URL url = new URL("https://www.google.com/loc/json");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("host", url.getHost());
		        connection.setRequestProperty("Charset", "UTF-8");
		        
		        String json = buildJsonString_Google();
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Json=" + json);
		        byte[] buf = json.getBytes("utf8");
		        
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Content-Length", "" + buf.length);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				connection.getOutputStream().write(buf);
				int retcode = connection.getResponseCode();
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "retcode="+retcode);
	           	
	           	// Only a 200 response allocates baos. Any other code, or an exception before this
	           	// point, leaves baos null, and that case is handled as a failure below.
	           	if(retcode == 200)
	           	{
	           		byte[] data = new byte[1024];
	           	    int count;
	    	    	is = connection.getInputStream(); 
	    	    	baos = new ByteArrayOutputStream();
	    	        String encoding = connection.getHeaderField("Content-Encoding");
	    	        // The body is decompressed when the server marks it as gzip-encoded; otherwise
	    	        // the bytes are copied as they are read.
	    	        if(encoding != null && encoding.indexOf("gzip") != -1) 
	    	        {              
	    	        	GZIPInputStream gzipis = new GZIPInputStream(is);
                        while ((count = gzipis.read(data)) > 0) {
         	        	    baos.write(data, 0, count);
                        }
	    	        }
	    	        else
	    	        {
                        while ((count = is.read(data)) > 0) {
	         	        	baos.write(data, 0, count);
                        }
	    	        }
	           	}
			} catch (Exception ex) {
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, ex.toString());
			}finally{
				if (baos != null)
				{
					try{baos.close();} catch (Exception e) {}
				}
	    		if(is != null){ 
	    			try{is.close();} catch (Exception e) {}
	    		}
			}
			
			// On failure, cancel the timeout and forget the last cell and MAC so the next run
			// sends again.
			if (baos==null)
			{
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "baos == null");
	    		_handler.removeCallbacks(_providerRunner);
		        _lastCid = 0;
		    	_lastMacAddress = "";
	    		return;
			}
			
			String responseString = baos.toString().trim();
	        if( Logger.isLoggingEnabled() ) Logger.info(TAG, "response="+responseString);
			
			try
			{
				JSONObject jsonResponse = new JSONObject(responseString);
				JSONObject locdata = jsonResponse.optJSONObject("location");
				if (locdata == null)
				{
		           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "locdata == null");
		    		_handler.removeCallbacks(_providerRunner);
		            _lastCid = 0;
		        	_lastMacAddress = "";
		        	return;
				}
				// Missing coordinates default to 0, which the check below treats as a failed fix.
				double lat = locdata.optDouble("latitude", 0);
				double lon = locdata.optDouble("longitude", 0);
			
           		notifyLocation(lat, lon);
				
    			_handler.removeCallbacks(_providerRunner);
				// A zero latitude or longitude is still reported, but the ids are cleared so the
				// next run retries.
				if( (_lastKnownLocation.getLatitude()==0) || (_lastKnownLocation.getLongitude()==0) )
				{
		            _lastCid = 0;
		        	_lastMacAddress = "";
				}
			}catch (JSONException e) {
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, e.toString());
			}
			catch (Exception ex) {
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, ex.toString());
			}
		}
	}

	/**
	 * Sends only the cell, with no Wi-Fi data, as a fixed-size binary request and parses a binary
	 * reply. It uses the same lookup, change check and timeout as the JSON task.
	 */
	private class NetworkProviderTask_GoogleMap implements Runnable
	{
		HttpURLConnection connection = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;

		/**
		 * Request template. run overwrites the operator and cell bytes in place before each send,
		 * so the array keeps the last values between runs.
		 */
		byte pd[] = {
				00,0x0e,00,00,00,00,00,00,00,00,00,00,00,00,00,00,
				0x1b,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,
				00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,(byte)0xff,
				(byte)0xff,(byte)0xff,(byte)0xff,00,00,00,00
		};
		
		private NetworkProviderTask_GoogleMap()
		{
		}

		public void run()
		{
			
			boolean cellidOK = lookupCellid();
			if( !cellidOK )
			{
				if( Logger.isLoggingEnabled() ) Logger.info(TAG, "No cellid!");
				_locationListener.onProviderDisabled("");
				return;
			}
			else
			{
				_locationListener.onProviderEnabled("");
			}
			
			if (!isProviderChanged())
			{
				if( Logger.isLoggingEnabled() ) Logger.info(TAG, "Cellid and wifi are not Changed!");
				return;
			}
			
			// On UMTS only the low 16 bits of the cell id are sent; for example, 0x01A2B3C4
			// becomes 0xB3C4. This rewrites the shared _cid after the change check, and the next
			// lookupCellid overwrites it again.
			if (isUMTSCell && _cid>=0x10000)	
			{
				_cid &= 0xFFFF;
			}
			
			pd[28] = 0x05;
			// Each value is written as four big-endian bytes: mnc then mcc at offsets 17 to 24 and
			// again at 39 to 46, and the cell id then the area code at 31 to 38. Example: mcc 310
			// is 0x136, which gives bytes 00 00 01 36 at offsets 21 to 24.
			pd[17] = (byte) ((_mnc>>24) & 0xFF);
			pd[18] = (byte) ((_mnc>>16) & 0xFF);
			pd[19] = (byte) ((_mnc>>8) & 0xFF);
			pd[20] = (byte) ((_mnc>>0) & 0xFF);
			pd[21] = (byte) ((_mcc>>24) & 0xFF);
			pd[22] = (byte) ((_mcc>>16) & 0xFF);
			pd[23] = (byte) ((_mcc>>8) & 0xFF);
			pd[24] = (byte) ((_mcc>>0) & 0xFF);
			
			pd[39] = (byte) ((_mnc>>24) & 0xFF);
			pd[40] = (byte) ((_mnc>>16) & 0xFF);
			pd[41] = (byte) ((_mnc>>8) & 0xFF);
			pd[42] = (byte) ((_mnc>>0) & 0xFF);
			pd[43] = (byte) ((_mcc>>24) & 0xFF);
			pd[44] = (byte) ((_mcc>>16) & 0xFF);
			pd[45] = (byte) ((_mcc>>8) & 0xFF);
			pd[46] = (byte) ((_mcc>>0) & 0xFF);
			
			pd[31] = (byte) ((_cid>>24) & 0xFF);
			pd[32] = (byte) ((_cid>>16) & 0xFF);
			pd[33] = (byte) ((_cid>>8) & 0xFF);
			pd[34] = (byte) ((_cid>>0) & 0xFF);
			pd[35] = (byte) ((_lac>>24) & 0xFF);
			pd[36] = (byte) ((_lac>>16) & 0xFF);
			pd[37] = (byte) ((_lac>>8) & 0xFF);
			pd[38] = (byte) ((_lac>>0) & 0xFF);
			
    		_handler.removeCallbacks(_providerRunner);
    		_handler.postDelayed(_providerRunner, providerTimeout);
			
			try {
				URL url = new URL("https://www.google.com/glm/mmap");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("host", url.getHost());
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setRequestProperty("Content-Type", "application/binary");
				connection.setRequestProperty("Content-Length", "" + pd.length);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				connection.getOutputStream().write(pd);
				int retcode = connection.getResponseCode();
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "retcode="+retcode);
	           	
	           	if(retcode == 200)
	           	{
	           		byte[] data = new byte[256];
	           	    int count;
	    	    	is = connection.getInputStream(); 
	    	    	baos = new ByteArrayOutputStream();
	    	        String encoding = connection.getHeaderField("Content-Encoding");
	    	        if(encoding != null && encoding.indexOf("gzip") != -1) 
	    	        {              
	    	        	GZIPInputStream gzipis = new GZIPInputStream(is);
                        while ((count = gzipis.read(data)) > 0) {
         	        	    baos.write(data, 0, count);
                        }
	    	        }
	    	        else
	    	        {
                        while ((count = is.read(data)) > 0) {
	         	        	baos.write(data, 0, count);
                        }
	    	        }
	           	}
			} catch (Exception ex) {
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, ex.toString());
			}
			finally{
				if (baos != null)
				{
					try{baos.close();} catch (Exception e) {}
				}
	    		if(is != null){ 
	    			try{is.close();} catch (Exception e) {}
	    		}
			}
			
			// Same failure handling as the JSON task: cancel the timeout and clear the remembered
			// ids.
			if (baos==null)
			{
	           	if( Logger.isLoggingEnabled() ) Logger.info(TAG, "baos == null");
	    		_handler.removeCallbacks(_providerRunner);
		        _lastCid = 0;
		    	_lastMacAddress = "";
	    		return;
			}
			
			byte[] resp_bytes = baos.toByteArray();
			
			// big-endian response: version, flag, status code, latitude and longitude in micro-degrees
			int i = 0;
			short version_code = (short) ((resp_bytes[i++]) << 8 | resp_bytes[i++]);
	        byte zero = resp_bytes[i++];
	        // The status is held in bytes 3 to 6. A non-zero value ends the pass without notifying
	        // and without removing the timeout, which then clears the remembered ids after
	        // providerTimeout.
	        int ret_code = (resp_bytes[i++]<<24)|(resp_bytes[i++]<<16)|(resp_bytes[i++]<<8)|resp_bytes[i++];
	        if (ret_code != 0)
	        {
	    		return;
	        }
	        // Coordinates are signed micro-degrees: only the top byte keeps its sign, and the
	        // lower three are masked to 0..255. Example: bytes 02 DE 87 A8 give 48138152, which is
	        // 48.138152 degrees.
	        int lat = (resp_bytes[i++]<<24)|((resp_bytes[i++] & 0xFF)<<16)|((resp_bytes[i++] & 0xFF)<<8)|(resp_bytes[i++] & 0xFF);
	        double latitude  = (double)lat/1000000;
	        int lng = (resp_bytes[i++]<<24)|((resp_bytes[i++] & 0xFF)<<16)|((resp_bytes[i++] & 0xFF)<<8)|(resp_bytes[i++] & 0xFF);
	        double longitude = (double)lng/1000000;
			
	        notifyLocation(latitude, longitude);
			
			_handler.removeCallbacks(_providerRunner);
			if( (_lastKnownLocation.getLatitude()==0) || (_lastKnownLocation.getLongitude()==0) )
			{
	            _lastCid = 0;
	        	_lastMacAddress = "";
			}
		}
	}
}
