/*
 * Background service that polls the serving GSM cell and the connected Wi-Fi access point every 20
 * seconds on a Timer thread. It sends an app-only broadcast with action
 * com.zalrano.lcs.cellidchange when the cell id or the access point BSSID differs from the last
 * one seen. The cell and Wi-Fi fields are shared state: both lookups write them and
 * sendNewCellidBroadcast reads all of them, so each broadcast carries the latest cell and Wi-Fi
 * data together. Polling starts in onCreate with no initial delay and stops in onDestroy; binding
 * clients in the same package reach the service object through LocalBinder.
 */
package com.zalrano.lcs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This service looks-up the current cell-id and Wifi MAC address and broadcasts 
 * an intent when something changed.
 */
public class LookupCellidService extends Service {
	private static final String TAG = "LookupCellidService";
	/**
	 * The Timer runs both lookups on its own background thread, so the fields below are written
	 * off the main thread.
	 */
	private Timer timer = new Timer();
	/**
	 * Poll period in milliseconds: one lookup round every 20 seconds.
	 */
	private long m_lUpdateInterval = 20000;

	/**
	 * Last cell id broadcast; 0 means none yet, and lookupCellid compares each new id against it
	 * to detect a change.
	 */
	private int _cid = 0;
	private int _lac = 0;
	private int _mcc = 0;
	private int _mnc = 0;
	/**
	 * 8 for UMTS networks, otherwise 4; selects the radio_type string in the broadcast.
	 */
	private int _cellPadding = 0;
	/**
	 * A non-empty _macAddress marks Wi-Fi data as present in the broadcast; _bssid holds the last
	 * access point seen, with '-' separators.
	 */
	private String _macAddress = "";
	private String _ssid = "";
	private String _bssid = "";
	private String _ws = "";

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate()
	{
		if(Logger.isLoggingEnabled())
			Log.i(TAG, "onCreate called");
		startTimer();
	}

	@Override
	public void onDestroy()
	{
		stopTimer();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Class for clients to access.  Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with
	 * IPC.
	 */
	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only code in com.zalrano.lcs can obtain the service object.
		 */
		LookupCellidService getService() {
			return LookupCellidService.this;
		}
	}

	private void startTimer()
	{
		try
		{
			// Fixed-rate scheduling with delay 0 runs the first round at once; if a round runs
			// long, later rounds start closer together to keep the average rate.
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					if(Logger.isLoggingEnabled())
						Log.i(getClass().getSimpleName(), "Timer Looper  look up cellid & wifi");
					// Cell runs before Wi-Fi, so when both changed, two broadcasts go out in one
					// round and only the second carries the new Wi-Fi fields.
					lookupCellid();
					lookupWifi();
				}

			}, 0, m_lUpdateInterval);
			if(Logger.isLoggingEnabled())
				Log.i(getClass().getSimpleName(), "Timer started!!! (timeout=" + m_lUpdateInterval + " ms)");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void stopTimer()
	{
		// Clearing _cid and _bssid makes the next lookup treat any cell or access point as new.
		_bssid = "";
		_cid = 0;
		if (timer != null)
		{
			timer.cancel();
		}
		if(Logger.isLoggingEnabled())
			Log.i(getClass().getSimpleName(), "Timer stopped!!!");
	}

	private void sendNewCellidBroadcast()
	{
		// publish an intent containing the updated cell-id info
		Intent intent = new Intent("com.zalrano.lcs.cellidchange");

		Bundle bundle = new Bundle();

		// A cid of 0 or below means no cell data, so only iscellid false is sent for the cell
		// part.
		if (_cid <= 0) {
			bundle.putBoolean("iscellid", false);
		} else {
			bundle.putBoolean("iscellid", true);

			bundle.putInt("home_mobile_country_code", _mcc);
			bundle.putInt("home_mobile_network_code", _mnc);

			// _cellPadding is 8 only for NETWORK_TYPE_UMTS, so every other network type is
			// labelled gsm.
			if (_cellPadding == 8)
				bundle.putString("radio_type", "UMTS");
			else
				bundle.putString("radio_type", "gsm");

			bundle.putInt("cell_id", _cid);
			bundle.putInt("location_area_code", _lac);
			bundle.putInt("mobile_country_code", _mcc);
			bundle.putInt("mobile_network_code", _mnc);
			// Fixed values; no measurement is read for age, signal_strength or timing_advance.
			bundle.putString("age", "0");
			bundle.putInt("signal_strength", -60);
			bundle.putInt("timing_advance", 5555);
		}

		// With Wi-Fi present, signal_strength is overwritten with -40 and age becomes an int 0,
		// replacing the cell entries under the same keys.
		if (  _macAddress != null && _macAddress.length() > 0 ) {
			// wifi
			bundle.putBoolean("iswifi", true);
			// mac_address carries the access point BSSID, not the device MAC held in _macAddress.
			bundle.putString("mac_address", _bssid);
			bundle.putString("ssid", _ssid);
			bundle.putInt("signal_strength", -40);
			bundle.putInt("age", 0);
		} else {
			bundle.putBoolean("iswifi", false);
		}

		intent.putExtras(bundle);
		// setPackage limits delivery to receivers in this app's package.
		intent.setPackage(getPackageName());
		LookupCellidService.this.sendBroadcast(intent);
	}

	private boolean lookupCellid() {
		boolean changed = false;

		try {
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			if (tm == null)
			{
				if(Logger.isLoggingEnabled())
					Logger.info(TAG, "tm == null");
				return changed;
			}

			// check for a sim card
			if (tm.getSimState() !=  TelephonyManager.SIM_STATE_READY)
			{
				if(Logger.isLoggingEnabled())
					Logger.info(TAG, "No sim card");
				return changed;
			}

			// The cast assumes a GSM cell; any other CellLocation type throws ClassCastException,
			// which the outer catch swallows, so the method returns false.
			GsmCellLocation location = (GsmCellLocation)tm.getCellLocation();
			if (location == null)
			{
				if(Logger.isLoggingEnabled())
					Logger.info(TAG, "location == null");
				return changed;
			}

			int cid = location.getCid();
			// _lac is updated before the change test, so it can change without a broadcast when
			// cid stays the same.
			_lac = location.getLac();

			if (cid <= 0 || cid == _cid) {
				// not fixed or not changed?
				if(Logger.isLoggingEnabled())
					Logger.info(TAG,  "cid <= 0 or cid not changed cid= " +cid);
				return changed;
			}

			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  " get new cell id ");
			_cid = cid;

			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "cid="+_cid);
			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "lac="+_lac);

			String networkOperator = tm.getNetworkOperator();
			if (null != networkOperator && networkOperator.length() > 0) {
				try {
					// The first three digits are the MCC and the rest the MNC; for example,
					// "00101" gives mcc 1 and mnc 1, losing the leading zeros.
					_mcc = Integer.parseInt(networkOperator.substring(0, 3));
					_mnc = Integer.parseInt(networkOperator.substring(3));
					if(Logger.isLoggingEnabled())
						Logger.info(TAG,  "mcc="+_mcc);
					if(Logger.isLoggingEnabled())
						Logger.info(TAG,  "mnc="+_mnc);
				}
				catch (NumberFormatException e) {
					if(Logger.isLoggingEnabled())
						Logger.info(TAG,  e.toString());
				}
			}

			if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)
				_cellPadding = 8;
			else
				_cellPadding = 4;

			String hexCid = AndroidUtil.getPaddedHex(_cid, _cellPadding); // 4 or 8 for umts

			String hexLac = AndroidUtil.getPaddedHex(_lac, 4);
			String mccWithPad = AndroidUtil.getPaddedInt(_mcc, 3);
			String mnc = AndroidUtil.getPaddedInt(_mnc, 2);

			// now publish an intent containing the updated cell-id info
			sendNewCellidBroadcast();

			// Set only after the broadcast; any exception earlier leaves the result false.
			changed = true;
		}
		catch (Exception ex) {
		}

		return changed;
	}

	private boolean lookupWifi() {
		boolean changed = false;

		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if ( wm == null )
		{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "wm == null");
			return changed;
		}

		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if ( cm == null )
		{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "cm == null");
			return changed;
		}

		// Only an enabled Wi-Fi radio is read; while it is off, the stored fields keep their last
		// values.
		if ( wm.getWifiState() ==  WifiManager.WIFI_STATE_ENABLED) 
		{
			WifiInfo wi = wm.getConnectionInfo();

			_macAddress = wi.getMacAddress();
			_ssid = wi.getSSID();
			String bssid = wi.getBSSID();
			_ws = wi.toString();


			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "macAddress="+_macAddress);
			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "ssid="+_ssid);
			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "bssid="+_bssid);
			if(Logger.isLoggingEnabled())
				Logger.info(TAG,  "ws="+_ws);

			// A null from any WifiInfo getter ends the round without a broadcast.
			if ( _macAddress == null || _ssid == null || bssid == null || _ws == null )
			{
				if(Logger.isLoggingEnabled())
					Logger.info(TAG,  "Wifi not enable");
				return changed;
			}

			// only broadcast if wifi has changed; the stored bssid uses '-' separators
			if ( _bssid != null && bssid.replace(':', '-').compareTo(_bssid) == 0 ) {
				
				if(Logger.isLoggingEnabled())
					Logger.info(TAG,  "Wifi not changed");
				return changed;
			}

			// now we know it changed
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, " new wifi bssid ");
			_bssid = bssid;

			// Both addresses are kept with '-' separators, the form later sent as mac_address.
			_macAddress = _macAddress.replace(':', '-');
			_bssid = _bssid.replace(':', '-');

			// now publish an intent containing the updated cell-id info
			sendNewCellidBroadcast();

			changed = true;
		}
		else
		{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "Wifi not enable");
		}
		return changed;
	}
}
