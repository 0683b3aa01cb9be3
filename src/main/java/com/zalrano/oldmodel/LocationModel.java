/*
 * Keeps the last resolved position and city in a JSON object loaded from SharedDatabase, and asks
 * the server for the city when the position has moved enough. getLocationData returns the cached
 * city at once and starts a lookup whose result reaches the observer through notifyListeners. The
 * cache is written back only by saveLocationData.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.LocationManager;
import com.zalrano.util.TaskQueue;

import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel extends JsonRpcModel {

	final double epsilon = 1e-6;
	/**
	 * Degree distance per coordinate; a new point within this of the cached one on latitude or
	 * longitude counts as unmoved.
	 */
	final double threshold = 0.005;

	private final String LATITUDE = "lat";
	private final String LONGITUDE = "lon";
	private final String CITY = "city";

	private JSONObject _LocationData = null;

	private static LocationModel instance;

	/**
	 * Creates the single instance lazily; after releasedSelf the next call builds a new one that
	 * reloads the stored data.
	 */
	public static LocationModel instance() {
		if (instance == null) {
			instance = new LocationModel();
		}
		return instance;
	}

	private LocationModel() {
		_LocationData = SharedDatabase.getInstance().getLocationData();
	}

	public void saveLocationData() {
		if (_LocationData != null) {
			SharedDatabase.getInstance().saveLocationData(_LocationData.toString());
		}
	}

	public void releasedSelf() {
		_LocationData = null;
		instance = null;
	}

	/**
	 * Writes only to the in-memory cache and returns true in every case.
	 */
	public boolean setLocation(double latitude, double longitude) {
		try {
			_LocationData.put(LATITUDE, latitude);
			_LocationData.put(LONGITUDE, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	public String getCity() {
		return _LocationData.optString(CITY);
	}

	public void setCity(String city) {
		try {
			_LocationData.put(CITY, city);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getLocationData(Observer ob) {
		if (_LocationData == null) {
			_LocationData = SharedDatabase.getInstance().getLocationData();
		}
		// Read before the lookup starts, so the return value is the cached city (empty if none)
		// and any fresh city reaches the observer later.
		String city = getCity();
		GLocation loc = LocationManager.instance().makeSelfLocation(true);
		if (loc != null) {
			addObserver(ob);
			v2_location_city(loc.getLatitude(), loc.getLongitude(), false, false);
		} else {
			// Without a current fix the observer is handed to LocationManager instead of being
			// added to this model.
			LocationManager.instance().startLocation(ob, true);
		}
		return city;
	}

	public boolean isValidLocation(double a, double b, double absThreshold) {
		return Math.abs(a) > absThreshold && Math.abs(b) > absThreshold;
	}

	public void v2_location_city(final double latitude, final double longitude, final boolean fromgypsii,
			final boolean isExif) {
		if(!isExif) {
			// Skip the request when the position hardly moved and a city is already known
			double lat = _LocationData.optDouble(LATITUDE, 0);
			double lon = _LocationData.optDouble(LONGITUDE, 0);
			// Both deltas must exceed threshold to count as moved. Example: cached 31.000/121.000
			// and new 31.003/121.100 give a latitude delta of 0.003, so with a city cached the
			// call ends here with location_success.
			if (!isValidLocation(latitude - lat, longitude - lon, threshold)) {
				String city = getCity();
				if (!TextUtils.isEmpty(city)) {
					notifyListeners(JsonRpcState.location_success);
					return;
				}
			}
		}
		MainModel.getInstance()
				.getZalraNoJsonClient()
				.v2_location_city(String.valueOf(latitude), String.valueOf(longitude), fromgypsii,
						LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata != null) {
									String city = jdata.optString(CITY);
									if (!TextUtils.isEmpty(city)) {
										// EXIF lookups report the city as a string and leave the
										// cached position and city unchanged.
										if (isExif) {
											notifyListeners(city);
										} else {
											setLocation(latitude, longitude);
											setCity(city);
											notifyListeners(JsonRpcState.location_success);
										}
									}
								}

							}

							@Override
							public void handleError(int code) {

							}
						});
		TaskQueue.getSharedQueue().add(this);
	}

	@Override
	protected void parseResponseType(int rsp) {

		if (rsp == 0) {

			this._responseType = ResponseType.ACCESS_DENIED;

		}

	}

	@Override
	public void invoke() {

		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {

			// Unlike the base class, an interrupted send is reported as ERROR rather than
			// REQUEST_CANCEL.
			notifyListeners(JsonRpcState.ERROR);
		}
	}
}
