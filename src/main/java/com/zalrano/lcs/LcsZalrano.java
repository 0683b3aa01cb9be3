/*
 * Gets a location estimate for a cell from a JSON-RPC server. requestLocation reads the country,
 * network, area and cell codes from a Bundle. do_search_estimate registers a location_estimate
 * call and its handler on the shared client from MainModel, then adds this model to the TaskQueue;
 * invoke sends the pending request through the client. The handler writes the returned coordinates
 * into _lastKnownLocation, _location and location, then tells the LocationListener. Outcomes go to
 * notifyListeners as SUCCESS, FAILED or ERROR.
 */
package com.zalrano.lcs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

// Location estimate from the zalrano server by cell info
public class LcsZalrano extends JsonRpcModel {

	private static final String TAG = " LcsZalrano";

	private int _cid = 0;
	private int _lac = 0;
	private int _mcc = 0;
	private int _mnc = 0;
	private int _cellPadding = 0;
	private String _macAddress = "";
	private String _ssid = "";
	private String _bssid = "";
	private String _ws = "";

	/**
	 * Null until the first successful response, so getLastKnowenLocation returns null before then.
	 */
	private GLocation _location = null;

	private LocationListener _locationListener;
	/**
	 * One Location object is reused; each response changes it and passes the same instance to the
	 * listener.
	 */
	private Location _lastKnownLocation;
	private static LcsZalrano _instance;

	protected int level;
	/**
	 * isLocationExpired compares this with a difference of currentTimeMillis values, so it is in
	 * milliseconds.
	 */
	protected int expired;
	protected boolean enable = true;
	protected GLocation location = new GLocation();

	private LcsZalrano(Context ctx) {
	}

	/**
	 * True from the first getInstance call until cancelModel clears the reference.
	 */
	public static boolean isValid() {
		return (_instance != null);
	}

	public static LcsZalrano getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new LcsZalrano(ctx);
		}
		return _instance;
	}

	public GLocation getLastKnowenLocation() {
		return _location;
	}

	public void cancelModel() {
		_instance = null;
	}

	public void stop() {
	}

	public void requestLocation(Bundle bundle) {

		if (Logger.isLoggingEnabled() == true) {
		    Log.w(TAG, "zalrano lcs do request");
		}

		// A key missing from the bundle is read as 0.
		final int mcc = bundle.getInt("mobile_country_code");
		final int mnc = bundle.getInt("mobile_network_code");
		final int lac = bundle.getInt("location_area_code");
		final int cellid = bundle.getInt("cell_id");

		do_search_estimate(mcc, mnc, lac, cellid);

	}

	public void do_search_estimate(final int mcc, final int mnc, final int lac, final int cellid) {

		if (Logger.isLoggingEnabled() == true) {
		    Log.w(TAG, "do zalrano estimate ");
		}

		// The codes go out as decimal strings, together with the login security key.
		MainModel.getInstance().getZalraNoJsonClient()
				.location_estimate(String.valueOf(mcc), String.valueOf(mnc), String.valueOf(lac), String.valueOf(cellid), LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						// parseJsonRpc comes from JsonRpcModel; a null result is reported as
						// FAILED.
						final JSONObject jdata = parseJsonRpc(response);

						if (Logger.isLoggingEnabled() == true) {
						    Log.i(TAG, "do zalrano estimate response =" + jdata);
						}

						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							if (_location == null) {
								_location = new GLocation();
							}
							if (_lastKnownLocation == null) {
								// Created with an empty provider name, which is replaced below.
								_lastKnownLocation = new Location("");
							}

							// A missing coordinate becomes 0.0, and nothing checks validity before
							// the listener is called.
							_lastKnownLocation.setLatitude(jdata.optDouble("latitude", 0.0));
							_lastKnownLocation.setLongitude(jdata.optDouble("longitude", 0.0));
							_lastKnownLocation.setProvider("zalrano_json_provider");

							// update Glocation
							_location.setGLocation(_lastKnownLocation.getLatitude(), _lastKnownLocation
									.getLongitude(), System.currentTimeMillis());
							// This GLocation's timestamp is what isLocationExpired measures
							// against.
							LcsZalrano.this.location.setGLocation(_lastKnownLocation.getLatitude(), _lastKnownLocation
									.getLongitude(), System.currentTimeMillis());

							if (_locationListener != null) {
								if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG, "zalrano  onLocationChanged");
                                }
								_locationListener.onLocationChanged(_lastKnownLocation);
							}

							notifyListeners(JsonRpcState.SUCCESS);
						}
					}

					@Override
					public void handleError(final int code) {
						if (Logger.isLoggingEnabled()) {
                            Logger.info(TAG, "Error code: " + code);
                        }
						notifyListeners(JsonRpcState.ERROR);
					}
				});

		// Queued only after the call and its handler are registered, so the queued work has a
		// pending request to send.
		TaskQueue.getSharedQueue().add(this);
	}

	@Override
	protected void parseResponseType(int rsp) {
		// Only code 0 maps to ACCESS_DENIED; any other code leaves _responseType as it was.
		if (rsp == 0) {
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}

	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "", e);
            }
			// An interruption while sending is reported to listeners as ERROR.
			notifyListeners(JsonRpcState.ERROR);
		}
	}

	public void setLevel(int l) {
		this.level = l;
	}

	public int getLevel() {
		return level;
	}

	public void setEnable(boolean b) {
		this.enable = b;
	}

	public boolean isEnable() {
		return this.enable;
	}

	public boolean isLocationExpired() {
		// Example: a timestamp 10,000 ms old with expired at 5,000 gives true. With expired at 0,
		// any nonzero age counts as expired.
		return (System.currentTimeMillis() - this.location.getTimeStamp()) > this.expired;
	}

	public void setExpired(int e) {
		this.expired = e;
	}

	public void setLocationListener(LocationListener listener) {
		_locationListener = listener;
	}

}
