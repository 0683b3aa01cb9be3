/*
 * Drives a shake-for-video flow through two data providers that share this JsonRpcModel:
 * ShakeForVideoDataProvider fetches its record through V2WaveGetNum, and ShakedDataProvider
 * fetches a list through V2WaveGetPics for the last known location and can request
 * V2WaveCreateVideo. Every reply is parsed and reported as a success, failed or error state
 * through the provider's tracer, and assembleData later converts the stored JSON.
 * ShakedDataProvider also writes its reply's "info" object and the create-video reply into the
 * first provider's V2ShakeForVideoDS, so both providers update one shared record.
 */
package com.zalrano.model.shake;

import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2ShakeForVideoDS;
import com.zalrano.library.standard.V2ShakedVideoDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeForVideoModel extends JsonRpcModel {

	private ShakeForVideoDataProvider mShakeForVideoDataProvider;
	private ShakedDataProvider mShakedDataProvider;
	
	public ShakeForVideoDataProvider getShakeForVideoDataProvider() {
		return mShakeForVideoDataProvider;
	}
	
	public ShakedDataProvider getShakedDataProvider() {
		return mShakedDataProvider;
	}
	
	public ShakeForVideoModel() {
		// The shaked provider gets its list object and the three states its base class reports for
		// list requests.
		mShakeForVideoDataProvider = new ShakeForVideoDataProvider(this);
		mShakedDataProvider  = new ShakedDataProvider(this, new V2ShakedVideoDS(), 
				                                      JsonRpcState.SEVEN_SHAKED_SUCCESS, 
				                                      JsonRpcState.SEVEN_SHAKED_FAILED, 
				                                      JsonRpcState.SEVEN_SHAKED_ERROR);
	}
	
	public class ShakeForVideoDataProvider extends DataProviderBaseClass {

	 	private V2ShakeForVideoDS mData;
		/**
		 * Reply set by the network callback and consumed by assembleData.
		 */
		private JSONObject mJsonForNetwork;
		
		public V2ShakeForVideoDS getData() {
			return mData;
		}
		
		public ShakeForVideoDataProvider(JsonRpcModel rpcModel) {
			super(rpcModel);
			
			mData = new V2ShakeForVideoDS();
		}
		
		@Override
		public void assembleData(Object... extras) {
			// Converts only when a reply is waiting and clears it even if conversion throws, so
			// repeated calls do not convert twice.
			if ( mJsonForNetwork != null ) {
				try {
					mData.convert( mJsonForNetwork );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mJsonForNetwork = null;
			}
		}
		
		/**
		 * Leaves mData as it is, so the last converted values remain.
		 */
		@Override
		public void clearData() {
		}
		
		@Override
		public void requestDataFromNetwork(Object... extras) {
			// When the base class refuses the request, nothing is sent and the current status is
			// only logged.
			if ( !askForRquestingData() ) {
				Logger.debug(TAG, "\t data status -> " + getTracerRobot().getDataStatus() );
				if (Logger.isLoggingEnabled()) {
					LoggerDebug("busy...");
				}
			} else {
				MainModel.getInstance().getZalraNoJsonClient().V2WaveGetNum(LoginModel.getInstance().getSecurityKey(), new IJSONRPCResponseHandler() {
							@Override
							public void onJsonResponse(String requestID, final JSONObject response, Object gotoNextDataProvider) {
								if (Logger.isLoggingEnabled()) {
									LoggerInfo("onJsonResponse");
								}
								if (Logger.isLoggingEnabled()) {
									LoggerInfo("\t response is " + response);
								}
								
								// A reply that does not parse reports the failed state; a
								// transport error reports the error state.
								JSONObject jdata = ShakeForVideoModel.this.parseJsonRpc( response );
								if ( jdata != null ) {
									mJsonForNetwork = jdata;
									getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_SUCCESS);
								} else {
									getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_FAILED);
								}
							}
	
							@Override
							public void onError(String requestID, int errorCode) {
								if (Logger.isLoggingEnabled()) {
									LoggerInfo("onError");
								}
								
								getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKE_FRO_VIDEO_ERROR);
							}
						});
				TaskQueue.getSharedQueue().add(ShakeForVideoModel.this);
			}
		}
		
		
		
	}
	
	public class ShakedDataProvider extends DataProviderListBaseClass {

		public ShakedDataProvider(JsonRpcModel rpcModel, V2ListBaseClass listData,
				JsonRpcState successState, JsonRpcState failedState, JsonRpcState errorState) {
			super(rpcModel, listData, successState, failedState, errorState);
			// The cast requires the list object to be a V2ShakedVideoDS, otherwise construction
			// throws ClassCastException.
			mData = (V2ShakedVideoDS) listData;
		}
		
		private V2ShakedVideoDS mData;
		@Override
		public V2ShakedVideoDS getData() {
			return mData;
		}
		
		@Override
		public void assembleData(Object... extras) {
			// getJson holds the reply stored by the base class.
			if (getJson() != null) {
				try {
					mListData.convert(getJson());
					// The same reply's "info" object refreshes the shared record of the first
					// provider.
					JSONObject shakeJson = getJson().optJSONObject("info");
					if (mShakeForVideoDataProvider != null && mShakeForVideoDataProvider.mData != null) {
						mShakeForVideoDataProvider.mData.convert(shakeJson);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleared even when conversion throws, so a reply is converted at most once.
				setJson(null);
			}
		}
		
		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId,
				int offset, int count, String type,
				JSONRPCResponseHandler responeHanderl, Object... extras) {
			// Coordinates stay 0 when no location is known and go out as strings, e.g. "0.0".
			double latitude = 0;
			double longitude = 0;
			final GLocation lastLoc = LcsManager.getInstance().getLastKnownLocation();
			if (lastLoc != null) {
				latitude = lastLoc.getLatitude();
				longitude = lastLoc.getLongitude();
			}
			
			// isRefresh, sinceId, offset and count are not sent; only the coordinates, type and
			// handler are used.
			MainModel.getInstance().getZalraNoJsonClient().V2WaveGetPics(
					String.valueOf(latitude), String.valueOf(longitude), 
					type, responeHanderl);
		}
		
		/**
		 * With no list data, the failed state is reported and no request is made.
		 */
		public void generateVideo() {
			if (mData == null) {
				getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKED_GENERATE_FAILED);
			} else {
				if ( !askForRquestingData() ) {
					Logger.debug(TAG, "\t data status -> " + getTracerRobot().getDataStatus() );
					if (Logger.isLoggingEnabled()) {
						LoggerDebug("busy...");
					}
				} else {
					// The event ids and callback come from the fetched list, so the list request
					// has to succeed first.
					MainModel.getInstance().getZalraNoJsonClient().V2WaveCreateVideo(mData.getEventIds(), mData.getCallback(), LoginModel.getInstance().getSecurityKey(),
							new IJSONRPCResponseHandler() {

								@Override
								public void onJsonResponse(String requestID, final JSONObject response, Object gotoNextDataProvider) {
									if (Logger.isLoggingEnabled()) {
										LoggerInfo("onJsonResponse");
									}
									if (Logger.isLoggingEnabled()) {
										LoggerInfo("\t response is " + response);
									}
									
									JSONObject jdata = ShakeForVideoModel.this.parseJsonRpc( response );
									if ( jdata != null ) {
										if (mShakeForVideoDataProvider != null && mShakeForVideoDataProvider.getData() != null) {
											try {
												// The shared record is updated before the success
												// state is sent, so observers read the new values.
												mShakeForVideoDataProvider.getData().convert(jdata);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKED_GENERATE_SUCCESS);
									} else {
										// Same split as above: a reply that does not parse is a
										// failure, a transport error is an error.
										getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKED_GENERATE_FAILED);
									}
								}

								@Override
								public void onError(String requestID, int errorCode) {
									if (Logger.isLoggingEnabled()) {
										LoggerInfo("onError");
									}
									
									getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_SHAKED_GENERATE_ERROR);
								}
							});
					TaskQueue.getSharedQueue().add(ShakeForVideoModel.this);
				}
			}
		}
	}
}
