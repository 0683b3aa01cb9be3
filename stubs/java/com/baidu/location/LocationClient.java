// Stand-in for the Baidu location SDK (locSDK 2.x) class LocationClient. The Baidu positioning
// service is not here; each getLocation of a started client hands the newest fix Android's
// LocationManager knows (last known location of its providers, GPS left out after closeGPS) to
// the receive listeners, on the main thread, as the JSON reply they read:
// {"result":{"error":161},"content":{"point":{"x":lon,"y":lat},"radius":accuracy}}.
// With no fix nothing is delivered. The coordinates are handed on as the LocationManager gives
// them, whatever the coordinate type.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<ReceiveListener> mReceiveListeners = new ArrayList<ReceiveListener>();
	private boolean mGpsOn = true;
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	/** Each getLocation asks once, whatever the mode. */
	public void setServiceMode(LocServiceMode mode) {
	}

	/** No periodic fixes are made. */
	public void setTimeSpan(int timeSpan) {
	}

	/** The fixes are handed on in the LocationManager's coordinates. */
	public void setCoorType(String coorType) {
	}

	public void addRecerveListener(ReceiveListener listener) {
		synchronized (mReceiveListeners) {
			if (!mReceiveListeners.contains(listener)) {
				mReceiveListeners.add(listener);
			}
		}
	}

	public void removeReceiveListeners() {
		synchronized (mReceiveListeners) {
			mReceiveListeners.clear();
		}
	}

	/**
	 * No change listeners are kept: fixes go to the receive listeners only.
	 */
	public void removeLocationChangedLiteners() {
	}

	public void closeGPS() {
		mGpsOn = false;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Asks for a fix; the reply comes to the receive listeners later on the main thread, while the
	 * client is started.
	 */
	public void getLocation() {
		final Location location = lastKnownLocation();
		if (location == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				String reply = toReply(location);
				List<ReceiveListener> listeners;
				synchronized (mReceiveListeners) {
					listeners = new ArrayList<ReceiveListener>(mReceiveListeners);
				}
				for (ReceiveListener listener : listeners) {
					listener.onReceive(reply);
				}
			}
		});
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			if (!mGpsOn && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider gone
			}
		}
		return newest;
	}

	private static String toReply(Location location) {
		try {
			JSONObject point = new JSONObject();
			point.put("x", location.getLongitude());
			point.put("y", location.getLatitude());
			JSONObject content = new JSONObject();
			content.put("point", point);
			content.put("radius", location.getAccuracy());
			JSONObject result = new JSONObject();
			result.put("error", 161);
			result.put("time", location.getTime());
			JSONObject reply = new JSONObject();
			reply.put("result", result);
			reply.put("content", content);
			return reply.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
