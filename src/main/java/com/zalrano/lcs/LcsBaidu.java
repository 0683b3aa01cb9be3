/*
 * Location provider built on the Baidu LocationClient, with one shared instance created from the
 * first Context passed in. start configures the client on the first run (service mode, five-second
 * span, coordinate type, receive listener) and then asks for a location. stop and cancel detach
 * the listeners and stop the client. Each result arrives as a JSON string in
 * BaiduReceiveListenner, which stores the point and radius, marks the position as shifted when the
 * coordinate type is gcj02, and notifies the static handler.
 */
package com.zalrano.lcs;

import android.content.Context;
import android.util.Log;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationChangedListener;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;
import com.zalrano.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LcsBaidu extends LcsAbstract {
	private final String TAG = "LcsBaidu";
	private BaiduReceiveListenner receiverListener;
	public LocationClient mLocationClient = null;
	private String mData;
	private LocServiceMode mServiceMode = LocServiceMode.Immediat;
	private int timeSpan = 5000;
	private boolean bStarted = false;
	private String addrType = "tough";
	private String coorType = "wgs84";
	private static LcsBaidu instance = null;
	private Context mContext = null;

	public LcsBaidu(Context ctx) {
		mContext = ctx;
		mLocationClient = new LocationClient(ctx);
		
		receiverListener = new BaiduReceiveListenner();
		
	}

	/**
	 * Later calls return the first instance and ignore their context.
	 */
	public static LcsAbstract getInstance(Context context) {
		if (instance == null) {
			instance = new LcsBaidu(context);
		}

		return instance;

	}
	
	
	/**
	 * The new value is applied only by the next start that runs while not yet started, and it is
	 * also used to choose the shift flag when a result arrives.
	 */
	public void setCoorType(String ct) {
		coorType = ct;
	}
	
	/**
	 * Unlike stop, this also calls closeGPS before detaching the listeners.
	 */
	public void cancel() {
		mLocationClient.closeGPS();
		bStarted = false;
		mLocationClient.removeReceiveListeners();
		mLocationClient.stop();
	}
	
	

	public void start() {
		if (Logger.isLoggingEnabled()) {
			if (Logger.isLoggingEnabled()) {
				Log.i(TAG, "start baidu provider  ");
			}
		}
		// Configuration and listener registration happen only when the provider is not started, so
		// a repeated start just asks for another location.
		if (!bStarted) {
			mLocationClient.setServiceMode(mServiceMode);
			mLocationClient.setTimeSpan(5 * 1000);
			mLocationClient.setCoorType(coorType);
			if (Logger.isLoggingEnabled()) {
				if (Logger.isLoggingEnabled()) {
					Log.w(TAG, "run  baidu provider it's coortype = "
							+ coorType);
				}
			}

			mLocationClient.addRecerveListener(receiverListener);
			mLocationClient.closeGPS();
			mLocationClient.removeLocationChangedLiteners();
			mLocationClient.start();
		}
		mLocationClient.getLocation();
		bStarted = true;
	}

	public void stop() {
		if (Logger.isLoggingEnabled()) {
			if (Logger.isLoggingEnabled()) {
				Log.i(TAG, "stop baidu provider  ");
			}
		}
		bStarted = false;
		mLocationClient.removeReceiveListeners();
		mLocationClient.stop();
	}

	public class BaiduLocationChangedListener implements LocationChangedListener {

		@Override
		public void onLocationChanged() {
			if (Logger.isLoggingEnabled()) {
				if (Logger.isLoggingEnabled()) {
					Log.i(TAG, "LocationChangedListener: ");
				}
			}

		}

	}

	public class BaiduReceiveListenner implements ReceiveListener {

		@Override
		public void onReceive(String strData) {
			if (Logger.isLoggingEnabled()) {
				if (Logger.isLoggingEnabled()) {
					Log.i(TAG, "ReceiveListener: " +strData);
				}
			}
			try {
				JSONObject jsonResponse = new JSONObject(strData);
				JSONObject result = jsonResponse.optJSONObject("result");
				if (result == null) {
					if (Logger.isLoggingEnabled()) {
						if (Logger.isLoggingEnabled()) {
							Log.i(TAG, "locdata == null");
						}
					}
				} else {
					int baiduErrCode = result.optInt("error");
					// only code 161 carries a usable position
					if (baiduErrCode != 161) {
						if (Logger.isLoggingEnabled()) {
							if (Logger.isLoggingEnabled()) {
								Log.i(TAG, "error code <> 161 ");
							}
						}
					} else {
						// content is read from the top level of the response, beside result, not
						// from inside it.
						JSONObject content = jsonResponse
								.optJSONObject("content");
						if (content == null) {
							if (Logger.isLoggingEnabled()) {
								if (Logger.isLoggingEnabled()) {
									Log.i(TAG, "locdata content== null");
								}
							}
						} else {
							// If point is missing, this throws a NullPointerException, which the
							// general catch below logs and then drops.
							JSONObject point = content.optJSONObject("point");
							// x is longitude and y is latitude. A missing coordinate defaults to 0
							// and is then checked by isLocationValid.
							double lon = point.optDouble("x", 0);
							double lat = point.optDouble("y", 0);
							double accuracy = content.optDouble("radius", 0);

							// A position that fails the check is dropped, and the handler is not
							// notified.
							if(isLocationValid(lat, lon)) {
								if (coorType.compareTo("gcj02") == 0) {
									setLocation(lat, lon, true);
								} else {
									setLocation(lat, lon, false);
								}
								setAccuracy(accuracy) ;
								
								// The handler receives this provider so that it can read the
								// stored position through getGLocation.
								if(locationHandler != null) {
									locationHandler.onLocationObtain(LcsBaidu.this);
								}
							}
							
						}
					}
				}
			} catch (JSONException e) {
				if (Logger.isLoggingEnabled()) {
					if (Logger.isLoggingEnabled()) {
						Log.i(TAG, e.toString());
					}
				}

			} catch (Exception e) {
				if (Logger.isLoggingEnabled()) {
					if (Logger.isLoggingEnabled()) {
						Log.i(TAG, e.toString());
					}
				}

			}
		}

	}

}
