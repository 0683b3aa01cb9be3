/*
 * Estimates the device's position from the serving mobile cell. requestLocationUpdates reads the
 * cell id, location area code and operator codes from the telephony service. If that works, it
 * reports the provider as enabled and sends those values to the JSON-RPC server. The server's
 * latitude and longitude update one shared Location object, which is passed to the caller's
 * LocationListener. If the lookup fails, the listener only hears that the provider is disabled.
 * The model is a singleton bound to the first Context given, until cancelModel clears it.
 */
package com.zalrano.oldmodel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class CellIdProviderModel extends JsonRpcModel {
	private static final String TAG = "G CellIdProviderModel";  
	
	private static CellIdProviderModel _instance;
	private Context _ctx;
	
	/**
	 * Cell values from the last lookup, kept between calls; they start at 0, and cid and lac are
	 * overwritten whenever a cell location is read.
	 */
	private int _cid = 0;
	private int _lac = 0;
	private int _mcc = 0;
	private int _mnc = 0;
	/**
	 * Hex width chosen for the cell id: 8 digits on UMTS, 4 otherwise.
	 */
	private int _cellPadding = 0;
    private String _macAddress = "";
    private String _ssid = "";
    private String _bssid = "";
    private String _ws = "";
    
	private Location _lastKnownLocation;
	private LocationListener _locationListener;
	
	private CellIdProviderModel(Context ctx) {
		_ctx = ctx;
	}
	
	
	public static boolean isValid() {
		return (_instance != null);
	}
	
	/**
	 * Later calls ignore their Context and return the instance built with the first one.
	 */
	public static CellIdProviderModel getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new CellIdProviderModel(ctx);
		}
		return _instance;
	}
	
	public void cancelModel() {
		// Only drops the static reference; the next getInstance builds a new model with zeroed
		// fields.
		_instance = null;
	}
	
	
	/**
	 * Returns true only with a ready SIM, a cell location and a positive cell id. Any exception,
	 * such as a cell location that is not GSM failing the cast or an operator string shorter than
	 * three characters, makes it return false.
	 */
	private boolean lookupCellid() {
		boolean cellidReady = false;
		try {
		    	if ("CDMA" == null || "CDMA".compareToIgnoreCase("EVDO") != 0) {
			    	// Do not accept EVDO but only pure CDMA
					TelephonyManager telephonyM = (TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE);							
					if (telephonyM != null && telephonyM.getSimState() == TelephonyManager.SIM_STATE_READY) {
				        final GsmCellLocation gsm_loc = (GsmCellLocation)telephonyM.getCellLocation();
				        if (gsm_loc != null) {
				        	_cid = gsm_loc.getCid();
				        	_lac = gsm_loc.getLac();
				        	
				            if (_cid > 0) { 
					            String mno = telephonyM.getNetworkOperator();					            
					            if (mno != null) {
					            	if (mno.length() > 0) {
							            try {
								            // The operator string is split after its third
								            // character, e.g. 12345 gives mcc 123 and mnc 45; a
								            // parse failure leaves mcc or mnc at their previous
								            // values.
								            _mcc = Integer.parseInt(mno.substring(0, 3));
								            _mnc = Integer.parseInt(mno.substring(3));							          
							            } catch (NumberFormatException e) {}
					            	}
					            }
					            
					            if (telephonyM.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
					            	_cellPadding = 8; // UMTS
					            }
					            else {
					            	_cellPadding = 4; // normal GSM/GPRS/EDGE (NETWORK_TYPE_{GPRS|EDGE})
					            }
					            
					            AndroidUtil.getPaddedHex(_cid, _cellPadding);
					            AndroidUtil.getPaddedHex(_lac, 4);
					            AndroidUtil.getPaddedInt(_mcc, 3);
					            AndroidUtil.getPaddedInt(_mnc, 2);

					            cellidReady = true;
				            }
				        }
					}
		    	}
		}
	    catch (Exception e){	    	
	    	cellidReady = false;
	    }  	
	    
	    return cellidReady;
	}
	
	
	public Location getLastKnownLocation() {
		return _lastKnownLocation;
	}
	
	
	public void requestLocationUpdates(LocationListener listener) {
		_locationListener = listener;
		// The listener must be non-null, since both branches call it without a check.
		final boolean lookupOK = lookupCellid();
		if (lookupOK == false) {
			if(Logger.isLoggingEnabled()){Logger.info(TAG, "No cellid! No wifi!");}
			_locationListener.onProviderDisabled("zalrano_json_provider");
		}
		else {
			_locationListener.onProviderEnabled("zalrano_json_provider");
			// mcc and mnc may still hold 0 or values from an earlier lookup if their parsing
			// failed.
			do_search_estimate(_mcc, _mnc, _lac, _cid);
		}
	}
	
	
	public void do_search_estimate(int mcc, int mnc, int lac, int cellid) {
		MainModel.getInstance().getZalraNoJsonClient().tuding_search_estimate(
				String.valueOf(mcc), String.valueOf(mnc), String.valueOf(lac), String.valueOf(cellid), LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object extraData) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						}
						else {
							// One Location object is reused, so every listener call and
							// getLastKnownLocation see the same instance, updated in place.
							if (_lastKnownLocation==null) {
								_lastKnownLocation = new Location("");
							}
							// Missing coordinates default to 0.0 rather than failing the update.
							_lastKnownLocation.setLatitude(jdata.optDouble("latitude", 0.0));
							_lastKnownLocation.setLongitude(jdata.optDouble("longitude", 0.0));
							_lastKnownLocation.setProvider("zalrano_json_provider");
							
							if (_locationListener != null) {
								_locationListener.onLocationChanged(_lastKnownLocation);
							}
							
							notifyListeners(JsonRpcState.SUCCESS);
						}
					}

					@Override
					public void handleError(int errorCode) {
						if (Logger.isLoggingEnabled()) { Logger.info(TAG, "Error code: " + errorCode); }
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		
		TaskQueue.getSharedQueue().add(this);
	}
	
	
	
	

	/**
	 * Only code 0 changes the response type; every other code leaves it as it was.
	 */
	@Override
	protected void parseResponseType(int errorCode) {
		// a response code of 0 means access denied
		if (errorCode == 0) {
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}

	@Override
	public void invoke() {
		try {
			// An interrupted send is logged when logging is enabled and reported as ERROR.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			if (Logger.isLoggingEnabled()) { Logger.info(TAG, "",  e); }
			notifyListeners(JsonRpcState.ERROR);
		}
	}
}
