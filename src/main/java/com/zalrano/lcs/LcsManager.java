/*
 * Keeps one process-wide set of location providers, configures them from a JSON settings string,
 * and forwards the best fix to observers. start() and stop() are reference counted. The first
 * start() reads the settings from SharedDatabase if no provider runs yet, then builds and starts
 * each enabled provider, registers a receiver for cell-change broadcasts and starts
 * LookupCellidService. The last stop() halts them again. Providers report back through
 * onLocationObtain(), which switches the current provider to one with a smaller accuracy value, or
 * to a new one when the current one has expired, and then notifies observers with
 * getLastKnownLocation(). Provider settings live in the shared LcsProvider constants, so changes
 * made by setProvider() take effect at the next runProviders().
 */
package com.zalrano.lcs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the location providers (system GPS, network, Baidu, Google, ...)
 * and notifies observers with the best known location.
 */
public class LcsManager extends Observable implements ILocationHandler {

    private static final String TAG = "LCSMANAGER";

    /**
     * Keyed by provider, holding only the enabled providers that runProviders() created and
     * started. The sina provider is kept in lcsZalrano, never here. cancel() and stop() leave the
     * map filled, so a later start() reuses these providers without re-reading the settings.
     */
    public static HashMap<LcsProvider, LcsAbstract> mRunningLcs = new HashMap<LcsProvider, LcsAbstract>();
    /**
     * Count of start() calls not yet matched by stop(); only the step up from 0 runs the startup
     * work, and stop() shuts down once it falls to 0 or below.
     */
    private static int _startCounter = 0;
    /**
     * Lazily created singleton; isLcsInvaild() reports whether it exists yet.
     */
    private static LcsManager instance;
    /**
     * Set by registerCellidReciver() and cleared only by cancel(), which also unregisters it;
     * start() registers a receiver only while this is null.
     */
    private CellidChangedReceiver receiver;
    /**
     * The sina provider, configured by runZalranoProvider(); null until an enabled sina entry has
     * been run.
     */
    private LcsZalrano lcsZalrano = null;

    /**
     * Reacts to the "com.zalrano.lcs.cellidchange" broadcast by asking each on-demand provider for
     * a fresh fix. The broadcast extras go to the Google and zalrano requests.
     */
    class CellidChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (Logger.isLoggingEnabled()) {
		Log.w(TAG, "on recive cellid new " + intent.getExtras().toString());
	    }

	    // Baidu and webview get a fresh fix by being restarted, while Google and zalrano are
	    // handed the extras; each request is skipped when its provider is not running or is
	    // disabled.
	    requestLocationByBaidu();
	    requestLocationByWebview();
	    requestLocationByGoogle(intent.getExtras());
	    requestLocationByZalrano(intent.getExtras());
	}
    }

    /**
     * Provider whose fix is currently preferred; set by onLocationObtain() and never cleared, so
     * once any valid fix has arrived getLastKnownLocation() always has a fallback.
     */
    private LcsAbstract currentLcs = null;
    /**
     * Filled only by setLocationFromGysii(); getLastKnownLocation() does not read it, it is
     * exposed through isLocationFromZalranoValid() and getLastLocatinFromZalrano().
     */
    private GLocation _locationFromZalrano = new GLocation();
    private String _locationFromZalranoDesc;
    /**
     * Coordinate type handed to the Baidu provider in runProviders(); a non-empty "coortype" in
     * the baidu settings replaces this default.
     */
    private String baiduCoorType = "wgs84";

    /**
     * Holds the shared enum constants, so settings written through it by setProvider() are the
     * same ones every other user of LcsProvider sees.
     */
    private LcsProvider[] mProviders = LcsProvider.getLcsProviders();

    // Whether the cell id lookup service has been started.
    private boolean m_bIsStarted;
    private String[] prividerConfigs;
    /**
     * Static and set only when the singleton is first created, so later getInstance() calls do not
     * change it.
     */
    private static Context mContext;

    /**
     * True only before the first getInstance() call creates the singleton.
     */
    public static boolean isLcsInvaild() {
	if (instance == null) {
	    return true;
	}
	return false;
    }

    private LcsManager() {

    }

    /**
     * On first creation uses the application context and resets the start counter; later calls
     * return the existing instance unchanged.
     */
    public static LcsManager getInstance() {
	if (instance == null) {
	    _startCounter = 0;
	    mContext = Program.getInstance().getApplicationContext();
	    instance = new LcsManager();
	}
	return instance;
    }

    /**
     * Unlike the no-argument form, keeps the given context as is and leaves the start counter
     * untouched; the context is ignored once the instance exists.
     */
    public static LcsManager getInstance(Context ctx) {
	if (instance == null) {
	    mContext = ctx;
	    instance = new LcsManager();
	}
	return instance;
    }

    /**
     * Valid means the object exists and GLocation.isValidLocation() holds for it.
     */
    public boolean isLocationFromZalranoValid() {
	boolean ret = false;
	if (_locationFromZalrano != null && _locationFromZalrano.isValidLocation()) {
	    ret = true;
	}
	return ret;
    }

    public GLocation getLastLocatinFromZalrano() {
	return _locationFromZalrano;
    }

    public String getLastLocationDesc() {
	return _locationFromZalranoDesc;
    }

    /**
     * Stamps the fix with the current time and marks it valid; it does not reach observers or
     * getLastKnownLocation().
     */
    public void setLocationFromGysii(double lat, double lon, String locdesc) {
	_locationFromZalrano.setGLocation(lat, lon, true, System.currentTimeMillis());
	_locationFromZalranoDesc = locdesc;
    }

    /**
     * Returns a clone, so callers cannot change a provider's stored location, or null when there
     * is no current provider and no usable zalrano location. With a current provider, the zalrano
     * fix wins only if it is unexpired and has a smaller accuracy value. Without one, the zalrano
     * fix is used without the expiry check.
     */
    public GLocation getLastKnownLocation() {
	GLocation loc = null;
	if (currentLcs != null) {
	    // Prefer the zalrano location if it is valid, not expired and more accurate.
	    if (lcsZalrano != null && lcsZalrano.isEnable() && lcsZalrano.getLastKnowenLocation() != null
		    && lcsZalrano.getLastKnowenLocation().isValidLocation() && !lcsZalrano.isLocationExpired()
		    && lcsZalrano.getLastKnowenLocation().getAccuracy() < currentLcs.getGLocation().getAccuracy()) {
		// For example, a zalrano accuracy of 30 against a current accuracy of 50 returns the
		// zalrano clone, while 50 against 50 keeps the current provider's fix.
		loc = lcsZalrano.getLastKnowenLocation().Clone();
	    } else {
		loc = currentLcs.getGLocation().Clone();
	    }
	} else {
	    if (lcsZalrano != null && lcsZalrano.isEnable() && lcsZalrano.getLastKnowenLocation() != null
		    && lcsZalrano.getLastKnowenLocation().isValidLocation()) {
		loc = lcsZalrano.getLastKnowenLocation().Clone();
	    }
	}
	return loc;
    }

    /**
     * Tears everything down whatever the start count: Baidu providers get cancel(), the others
     * stop(), then the zalrano provider and the lookup service stop and the receiver is
     * unregistered.
     */
    public void cancel() {
	_startCounter = 0;// reset the refecece count .
	if (mRunningLcs != null) {
	    Iterator<Map.Entry<LcsProvider, LcsAbstract>> iter = mRunningLcs.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<LcsProvider, LcsAbstract> entry = iter.next();
		LcsProvider key = entry.getKey();
		LcsAbstract lcs = entry.getValue();
		if (lcs != null) {
		    if (lcs instanceof LcsBaidu) {
			lcs.cancel();
		    } else {
			lcs.stop();
		    }
		}

	    }

	    if (lcsZalrano != null) {
		lcsZalrano.stop();
	    }

	    stopLookupCellidService();

	    if (receiver != null && mContext != null) {
		// Unregistering a receiver that is not registered throws, so the error is ignored and the
		// field is cleared either way.
		try {
		    mContext.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		receiver = null;

	    }
	}
    }

    /**
     * With a count of 0 this performs the startup; otherwise it only increments the count.
     * Example: start(), start(), stop() leaves the count at 1 with providers running, and a second
     * stop() halts them.
     */
    public void start() {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "  start lcsmanger  referenc count= " + _startCounter);
	}
	if (_startCounter == 0) {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "  lcsmansger is first started ");
	    }

	    // An empty map means no provider has been built yet, so the stored settings are parsed and
	    // the providers built and started; a map filled by an earlier run is reused as is.
	    if (mRunningLcs.size() == 0) {
		if (Logger.isLoggingEnabled()) {
		    Log.i(TAG, "  restart lcs provider ");
		}

		String lcsinfo = SharedDatabase.getInstance().getLocationProvider();
		initProviders(lcsinfo);
	    }
	    // initProviders() already registers the receiver, so this only runs when the map was
	    // reused after cancel() cleared the receiver.
	    if (receiver == null) {
		registerCellidReciver();
	    }
	    // Every provider in the map is started here, including any that runProviders() has just
	    // started.
	    Iterator<Map.Entry<LcsProvider, LcsAbstract>> iter = mRunningLcs.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<LcsProvider, LcsAbstract> entry = iter.next();
		LcsProvider key = entry.getKey();
		LcsAbstract lcs = entry.getValue();
		lcs.start();
	    }
	    // Guarded by m_bIsStarted, so the service is started only once until it is stopped.
	    startLookupCellidService();
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "  lcsmansger has been started before ");
	    }
	}
	_startCounter++;
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "  lcsmansger reference count " + _startCounter);
	}
    }

    /**
     * Calls beyond the number of start() calls still trigger the shutdown, and the count is then
     * clamped back to 0. Unlike cancel(), this leaves the receiver registered.
     */
    public void stop() {
	_startCounter--;

	if (_startCounter <= 0) {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "  stop lcsmanger  referenc count= " + _startCounter);
	    }
	    Iterator<Map.Entry<LcsProvider, LcsAbstract>> iter = mRunningLcs.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry<LcsProvider, LcsAbstract> entry = iter.next();
		LcsProvider key = entry.getKey();
		LcsAbstract lcs = entry.getValue();
		if (lcs != null) {
		    lcs.stop();
		}

	    }
	    if (lcsZalrano != null) {
		lcsZalrano.stop();
	    }
	    stopLookupCellidService();
	    _startCounter = 0;
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, " can not stop lcsmanger  referenc count= " + _startCounter);
	    }
	}
    }

    /**
     * Applies one settings object to the LcsProvider constant whose enum name matches "name"
     * ignoring case, then returns; an unknown name changes nothing. With the org.json opt getters
     * a missing "enable" reads as 0 and disables the provider, and a missing "timeout" sets the
     * valid time to 0. Example: {"name":"GPS","enable":1,"priority":2,"timeout":300} enables gps
     * with level 2 and valid time 300.
     */
    public void setProvider(JSONObject jo) {
	if (jo != null) {
	    String name = jo.optString("name");
	    for (int i = 0; i < mProviders.length; i++) {
		LcsProvider provider = mProviders[i];
		if (provider.name().compareToIgnoreCase(name) == 0) {
		    provider.setEanbel((jo.optInt("enable") == 1) ? true : false);
		    provider.setLevel(jo.optInt("priority"));
		    provider.setValid(jo.optInt("timeout"));
		    String haInvalidRange = jo.optString("invalidrange");
		    // A non-empty invalid range enables the provider even when "enable" was 0.
		    if (haInvalidRange != null && haInvalidRange.length() > 0) {
			provider.setEanbel(true);
			provider.setInvalidRange(haInvalidRange);
			if (Logger.isLoggingEnabled()) {
			    Log.i(TAG, "set  provider invalidrange =" + haInvalidRange);
			}

		    }

		    // The enum constant is spelled "baidu", so this case-sensitive test matches the baidu
		    // entry; the coortype is kept in baiduCoorType and applied only when runProviders()
		    // builds the Baidu provider.
		    if (provider.name().equals("baidu")) {
			if (Logger.isLoggingEnabled()) {
			    Log.w(TAG, "baidu provider's init coorttype = " + baiduCoorType);
			}
			String ct = jo.optString("coortype");
			if (ct != null && ct.length() > 0) {
			    baiduCoorType = ct;
			}
			if (Logger.isLoggingEnabled()) {
			    Log.w(TAG, "baidu provider's  coorttype = " + baiduCoorType);
			}
		    }
		    if (Logger.isLoggingEnabled()) {
			Log.i(TAG, "set  provider name =" + name + " , enable =" + provider.isEnalbe() + ", level = "
				+ provider.getLevel() + ", timeout = " + provider.getValidTime() + "invalidrange="
				+ provider.getInvalidRange());
		    }
		    return;
		}
	    }
	}
    }

    /**
     * A null or malformed string leaves the settings as they were, which start out as the enum
     * defaults. Either way the providers are rebuilt and a new receiver is registered.
     */
    public void initProviders(String locationProviderParam) {
	if (locationProviderParam != null) {
	    try {
		// Expects a JSON array of provider objects with "name", "enable",
		// "priority", "timeout" and optionally "invalidrange"/"coortype".
		JSONArray jArray = new JSONArray(locationProviderParam);
		// Entries that are not JSON objects make optJSONObject return null and are skipped.
		if (jArray != null) {
		    for (int i = 0; i < jArray.length(); i++) {
			JSONObject o = jArray.optJSONObject(i);
			if (o != null) {
			    setProvider(o);
			}
		    }
		}

	    } catch (JSONException e) {
	    } catch (Exception e) {

	    }
	}
	runProviders();
	registerCellidReciver();
    }

    /**
     * Zalrano is set up apart from the map and gets no location handler or invalid range. Its
     * listener only logs, so its fixes reach observers only through getLastKnownLocation().
     */
    private void runZalranoProvider(LcsProvider provider) {
	if (Logger.isLoggingEnabled()) {
	    Log.w(TAG, "run zalrano LCS ");
	}
	lcsZalrano = LcsZalrano.getInstance(mContext);

	lcsZalrano.setLocationListener(new LocationListener() {
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {

	    }

	    @Override
	    public void onProviderEnabled(String provider) {
	    }

	    @Override
	    public void onProviderDisabled(String provider) {
	    }

	    @Override
	    public void onLocationChanged(Location location) {
		if (Logger.isLoggingEnabled()) {
		    Log.i(TAG,
			    "on zalrano location changed lat=" + location.getLatitude() + ",lon="
				    + location.getLongitude());
		}

	    }
	});

	// Zalrano takes its level, enable flag and valid time from the sina settings.
	lcsZalrano.setLevel(provider.nLevel);
	lcsZalrano.setEnable(provider.bEnable);
	lcsZalrano.setExpired(provider.getValidTime());
    }

    /**
     * Clears and refills mRunningLcs from the enabled LcsProvider constants in declaration order,
     * fetching each provider's shared instance, configuring it and starting it at once.
     */
    public void runProviders() {
	mRunningLcs.clear();
	for (int i = 0; i < mProviders.length; i++) {

	    LcsAbstract lcs = null;
	    LcsProvider provider = mProviders[i];

	    if (provider.isEnalbe()) {
		if (Logger.isLoggingEnabled()) {
		    Log.w(TAG, "lcs privider :" + provider.getClass().getSimpleName() + " is enable");
		}

		switch (provider) {
		case gps:
		    lcs = LcsSystemGps.getInstance(mContext);
		    break;

		case android_net:
		    lcs = LcsSystemNetwork.getInstance(mContext);
		    break;
		case webview:
		    lcs = LcsWebview.getInstance(mContext);
		    break;
		case baidu:
		    lcs = LcsBaidu.getInstance(mContext);
		    break;
		case google:
		    lcs = LcsGoogle.getInstance(mContext);
		    break;
		// sina leaves lcs null, so the configuration and map insertion below are skipped.
		case sina:
		    runZalranoProvider(provider);
		    lcs = null;
		    break;
		default:
		    break;
		}

		if (lcs != null) {
		    if (lcs instanceof LcsBaidu) {
			LcsBaidu lcsbaidu = (LcsBaidu) lcs;
			lcsbaidu.setCoorType(baiduCoorType);

			if (Logger.isLoggingEnabled()) {
			    Log.w(TAG, "set baidu provider coortype =" + baiduCoorType);
			}
		    }
		    lcs.setLevel(provider.nLevel);
		    // Always true here, since only enabled providers reach this branch.
		    lcs.setEnable(provider.bEnable);
		    // Makes the provider report its fixes to onLocationObtain().
		    lcs.setLocationHandler(this);
		    lcs.setExpired(provider.getValidTime());
		    lcs.setInvalidRange(provider.getInvalidRange());
		    lcs.start();
		    // Entries are replaced per key, so each provider appears at most once.
		    mRunningLcs.put(provider, lcs);
		    if (Logger.isLoggingEnabled()) {
			Log.i(TAG, "run  provider name =" + lcs.toString());
		    }

		}
	    } else {
		if (Logger.isLoggingEnabled()) {
		    Log.w(TAG, "lcs privider :" + provider.getClass().getSimpleName() + " is disable");
		}

	    }
	}
    }

    /**
     * m_bIsStarted makes repeated calls a no-op until stopLookupCellidService() runs.
     */
    private void startLookupCellidService() {
	if (m_bIsStarted) {
	    if (Logger.isLoggingEnabled()) {
		Log.w(getClass().getSimpleName(), "Service() had been started");
	    }
	} else {
	    Intent i = new Intent(mContext, LookupCellidService.class);
	    mContext.startService(i);
	    if (Logger.isLoggingEnabled()) {
		Log.w(getClass().getSimpleName(), "startService()");
	    }
	    m_bIsStarted = true;
	}
    }

    private void stopLookupCellidService() {
	if (m_bIsStarted) {

	    Intent i = new Intent(mContext, LookupCellidService.class);
	    mContext.stopService(i);
	    if (Logger.isLoggingEnabled()) {
		Log.i(getClass().getSimpleName(), "stopService()");
	    }
	    m_bIsStarted = false;
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(getClass().getSimpleName(), "Service() not started");
	    }
	}
    }

    /**
     * Registers a new receiver for the cell-change action and stores it in receiver. From API 33
     * on it is registered as not exported, so other apps cannot deliver this action to it.
     */
    private void registerCellidReciver() {
	receiver = new CellidChangedReceiver();
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.zalrano.lcs.cellidchange");

	if (Build.VERSION.SDK_INT >= 33) {
	    mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	} else {
	    mContext.registerReceiver(receiver, filter);
	}

    }

    /**
     * Restarts the running webview provider to get a new fix; nothing happens when it is absent
     * from the map or disabled.
     */
    public void requestLocationByWebview() {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "ready request webview lcs  ");
	}

	LcsAbstract lcs = mRunningLcs.get(LcsProvider.webview);
	if (lcs != null && lcs.isEnable()) {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "web view lcs is not null ");
	    }
	    LcsWebview lcsw = (LcsWebview) lcs;
	    lcsw.start();
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "web view lcs is  null ");
	    }
	}
    }

    /**
     * Works like requestLocationByWebview(), for the Baidu provider.
     */
    public void requestLocationByBaidu() {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "ready request baidu lcs  ");
	}
	LcsAbstract lcs = mRunningLcs.get(LcsProvider.baidu);
	if (lcs != null && lcs.isEnable()) {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "baidu lcs is not null ");
	    }
	    LcsBaidu lcsb = (LcsBaidu) lcs;
	    lcsb.start();
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "baidu lcs is  null ");
	    }
	}

    }

    /**
     * Zalrano is held outside the map, so its own field and enable flag decide whether the request
     * is made.
     */
    public void requestLocationByZalrano(Bundle bundle) {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "ready request zalrano lcs  ");
	}
	if (lcsZalrano != null && lcsZalrano.isEnable()) {
	    lcsZalrano.requestLocation(bundle);
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "zalrano lcs is  null ");
	    }
	}
    }

    /**
     * Passes the broadcast extras to the Google provider's requestLocation(); skipped when that
     * provider is not running or is disabled.
     */
    public void requestLocationByGoogle(Bundle bundle) {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "ready request google lcs  ");
	}
	LcsAbstract lcs = mRunningLcs.get(LcsProvider.google);
	if (lcs != null && lcs.isEnable()) {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "baidu lcs is not null ");
	    }
	    LcsGoogle lcsb = (LcsGoogle) lcs;
	    lcsb.requestLocation(bundle);
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "google lcs is  null ");
	    }
	}

    }

    @Override
    public void onLocationObtain(LcsAbstract lcsprovider) {
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG,
		    "on new locatino arrived  " + lcsprovider.getClass().getName() + " ,lat = "
			    + lcsprovider.getGLocation().getLatitude() + ",lon="
			    + lcsprovider.getGLocation().getLongitude() + ",accuracy="
			    + lcsprovider.getGLocation().getAccuracy());
	}
	if (Logger.isLoggingEnabled()) {
	    Log.i(TAG, "on new locatino arrived ," + lcsprovider.getClass().getName() + " is valid latlon =   "
		    + lcsprovider.isLocationValid() + ",range = " + lcsprovider.getInvalidRange());
	}
	if (lcsprovider == null || (lcsprovider != null && lcsprovider.isLocationValid() == true)) {
	    if (currentLcs != null) {
		if (currentLcs == lcsprovider) {
		    if (Logger.isLoggingEnabled()) {
			Log.i(TAG, "current LCS is the same ");
		    }

		} else {
		    if (currentLcs.getGLocation().getAccuracy() > lcsprovider.getGLocation().getAccuracy()
			    || currentLcs.isLocationExpired()) {
			if (Logger.isLoggingEnabled()) {
			    Log.i(TAG,
				    "replace the Current LCS=" + currentLcs.getClass().getName()
					    + "  with new LCS  =" + lcsprovider.getClass().getName());
			}
			if (Logger.isLoggingEnabled()) {
			    Log.i(TAG, "replace the Current LCS accuracy "
				    + currentLcs.getGLocation().getAccuracy() + "  with new LCS accuracy"
				    + lcsprovider.getGLocation().getAccuracy());
			}
			currentLcs = lcsprovider;
		    }
		}
	    } else {
		if (Logger.isLoggingEnabled()) {
		    Log.i(TAG, "current LCS is initiliazed");
		}
		currentLcs = lcsprovider;
	    }
	    // Observers are notified on every valid fix, even when the current provider stays the
	    // same. The location sent may be the zalrano fix instead.
	    GLocation gloc = getLastKnownLocation();
	    if (gloc != null) {
		observableNotify(gloc);
	    }
	} else {
	    if (Logger.isLoggingEnabled()) {
		Log.i(TAG, "on new locatino arrived ,is  invalid location   " + lcsprovider.getClass().getName()
			+ " return and donot dispose it ");
	    }
	}

    }

    /**
     * Observable.notifyObservers() does nothing unless setChanged() was called first, and it
     * clears the flag afterwards, so each call notifies observers once.
     */
    private void observableNotify(GLocation gloc) {
	setChanged();
	notifyObservers((Object) gloc);
    }

}
