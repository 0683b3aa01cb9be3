/*
 * Loads the effect market list through EffectNetController, first passing an agent-verification
 * step. doGetEffectList checks a verified flag kept in ComSharedPref. When the flag is not set, it
 * runs doVerifyAgent, which sends a MarketVerifyRequest. Whatever the outcome, the verify callback
 * calls back into doGetEffectList to fetch MARKET_LIST. On success the sid and the verified flag
 * are saved first. If a list request later fails with INVALID_SID_CODE, the flag is cleared so
 * that the next call verifies again. The constructor must get a non-null Context, which it also
 * hands to the static setters of PakageUitls and ComSharedPref.
 */
package com.zalrano.effect.market;

import android.content.Context;

import com.zalrano.db.share.custom.ComSharedPref;
import com.zalrano.net.INetwork;
import com.zalrano.net.effect.EffectNetController;
import com.zalrano.net.effect.EffectNetController.IEffectNetListener;
import com.zalrano.net.effect.EffectNetController.RequestType;
import com.zalrano.net.effect.EffectReqestParams;
import com.zalrano.utils.JsonUtils;
import com.zalrano.utils.Logger;
import com.zalrano.utils.PakageUitls;

import org.json.JSONObject;

public class MarketJSONLoader {

	public static final int INVALID_SID_CODE = 90001;

	protected final String TAG = getClass().getSimpleName();

	private EffectNetController mNet;
	private ComSharedPref mSharedPref;
	/**
	 * Verification counts as successful only when the response's "status" field equals this exact
	 * string.
	 */
	static final String VERIFY_SUCC = "succ";

	public MarketJSONLoader(Context context , INetwork network){
		if(context == null) throw new IllegalArgumentException("Context must be valid !!!");
		mSharedPref = ComSharedPref.getInstance(context);
		PakageUitls.setContext(context);
		ComSharedPref.setContext(context);
		mNet = new EffectNetController(network);
	}

	/**
	 * Each callback ignores request types other than AGENT_VERIRY, so only the verify response
	 * drives the follow-up list request.
	 */
	protected void doVerifyAgent(final String userid , final EffectReqestParams params , final IEffectNetListener listener){
		Logger.verbose(TAG , "doVerifyAgent");
		MarketVerifyRequest request = new MarketVerifyRequest(userid);
		mNet.doGetData(request, RequestType.AGENT_VERIRY, new IEffectNetListener() {
			@Override
			public void onSuccess(RequestType type, JSONObject json) {
				switch (type) {
				case AGENT_VERIRY:
					if(JsonUtils.isEmpty(json) == false){
						String status = json.optString("status");
						String msg = json.optString("message");
						String sid = json.optString("sid");
						if(VERIFY_SUCC.equals(status)){
							Logger.info(TAG, "\t verify success , server message -> " + msg);
							mSharedPref.setSid(sid);
							mSharedPref.setAgentVerified(true);
							// forceLoad is false here, but the verified flag has just been set, so
							// this call goes straight to the list request instead of verifying
							// again.
							doGetEffectList(false , userid, params, listener);
						}else{
							Logger.error(TAG, "\t verify failed , server message -> " + msg);
							// Each failure path passes forceLoad true, which skips the verify
							// check. The list is still fetched, and a refused verification cannot
							// repeat in a loop.
							doGetEffectList(true , userid, params, listener);
						}
					}else{
						Logger.error(TAG, "\t verify failed , server message -> " + json);
						doGetEffectList(true , userid, params, listener);
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void onFailed(RequestType type, int errorCode, String errorMsg) {
				switch (type) {
				case AGENT_VERIRY:
					Logger.error(TAG, "" + errorMsg);
					doGetEffectList(true , userid, params, listener);
					break;
				default:
					break;
				}
			}
			@Override
			public void onError(RequestType type) {
				switch (type) {
				case AGENT_VERIRY:
					Logger.error(TAG, "Network error !!!");
					doGetEffectList(true , userid, params, listener);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Public entry point; it always lets the verified flag decide whether verification comes
	 * first.
	 */
	public void doGetEffectList(String userid , EffectReqestParams params , IEffectNetListener listener){
		doGetEffectList(false , userid , params , listener);
	}

	protected void doGetEffectList(boolean forceLoad, final String userid , final EffectReqestParams params , final IEffectNetListener listener){
		Logger.verbose(TAG , "doGetEffectList forceLoad -> " + forceLoad);
		// Verification runs only when it is not forced and the stored flag is false; otherwise the
		// market list is requested directly with the caller's params.
		if(!forceLoad && !mSharedPref.isAgentVerified()){
			Logger.verbose(TAG, "\t we have not verified ,start verify ...");
			doVerifyAgent(userid , params , listener);
		}else{
			Logger.verbose(TAG, "\t verified check ,start loading market data ...");
			mNet.doGetData(params, RequestType.MARKET_LIST, new IEffectNetListener() {
				@Override
				public void onSuccess(RequestType type, JSONObject json) {
					listener.onSuccess(type, json);
				}
				@Override
				public void onFailed(RequestType type, int errorCode,
						String errorMsg) {
					// Clearing the flag here means the next doGetEffectList with forceLoad false
					// re-runs doVerifyAgent and gets a new sid.
					if(errorCode == INVALID_SID_CODE){
						mSharedPref.setAgentVerified(false);
					}
					listener.onFailed(type, errorCode, errorMsg);
				}
				@Override
				public void onError(RequestType type) {
					listener.onError(type);
				}
			});
		}
	}

	public void doMarkEffectDownloaded(final EffectReqestParams params){
		Logger.verbose(TAG, "doMarkEffectDownloaded");
		// No listener is passed, so the result of this report never reaches the caller.
		mNet.doGetData(params, RequestType.DOWNLOAD, null);
	}

	public void cancelAll(){
		mNet.cancelAll();
	}
}
