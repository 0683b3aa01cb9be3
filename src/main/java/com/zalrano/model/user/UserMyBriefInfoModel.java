/*
 * Loads the signed-in user's brief info either from a file cache or from the server, and turns the
 * JSON into a V2MyBriefInfoDS. requestData chooses between the two paths. The network path sends
 * the user id, the last known location and the security key. On a parsed reply it stages the JSON,
 * writes it to the cache and signals success. Neither path converts anything itself; assembleData
 * later converts whichever JSON is staged, so conversion depends on it running after a state has
 * been sent.
 */
package com.zalrano.model.user;

import com.zalrano.data.file.FileManager;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2MyBriefInfoDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMyBriefInfoModel extends JsonRpcModel {

	/**
	 * Built together with the model, so the provider's userId field is read from LoginModel at
	 * that moment.
	 */
	private UserMyBriefInfoDataProvider mMyBriefInfoDataProvider = new UserMyBriefInfoDataProvider(this, JsonRpcState.SEVEN_MY_BRIEF_INFO_SUCCESS, JsonRpcState.SEVEN_MY_BRIEF_INFO_FAILD, JsonRpcState.SEVEN_MY_BRIEF_INFO_ERROR);
	
	public UserMyBriefInfoDataProvider getMyBriefInfoDataProvider() {
		return mMyBriefInfoDataProvider;
	}
	
	public void setMyBriefInfoDataProvider(
			UserMyBriefInfoDataProvider mMyBriefInfoDataProvider) {
		this.mMyBriefInfoDataProvider = mMyBriefInfoDataProvider;
	}

	public class UserMyBriefInfoDataProvider extends DataProviderBaseClass {
		
		private JSONObject mJsonForDB;
		/**
		 * Captured once, when the provider is built. A later change of the logged-in user is not
		 * reflected in requests.
		 */
		String userId = LoginModel.getInstance().getUserID();
		private String sLatitude;
		private String sLongitude;
		/**
		 * Set to false in both branches of setLocation.
		 */
		private boolean bIsFromZalrano;
		
		private V2MyBriefInfoDS mData;

		public UserMyBriefInfoDataProvider(JsonRpcModel model, JsonRpcState successState, JsonRpcState failedState,
				JsonRpcState errorState) {
			super(model, successState, failedState, errorState);
			mData = new V2MyBriefInfoDS();
		}

		@Override
		public void clearData() {

		}

		public V2MyBriefInfoDS getData() {
			return mData;
		}

		private void setLocation(){
			GLocation loc = LcsManager.getInstance().getLastKnownLocation();
			// Without a valid fix the coordinates are sent as empty strings. For example, a null
			// loc gives latitude "" and longitude "".
			if (loc != null && loc.isValidLocation()){
				sLatitude 	= loc.getLatitude() + "";
				sLongitude 	= loc.getLongitude() + "";
				bIsFromZalrano = false;
			}
			else{
				sLatitude 	= "";
				sLongitude 	= "";
				bIsFromZalrano = false;
			}
		}
		
		@Override
		public void requestDataFromNetwork(Object... params) {
			if (Logger.isLoggingEnabled()) { LoggerInfo("requestDataFromNetwork"); }
			// askForRquestingData gates the call. When it refuses, the method returns with no
			// request made and no state sent.
			if (!askForRquestingData()) {
				if(Logger.isLoggingEnabled()) { LoggerDebug("busy..."); }
				return;
			}
			else{
				final String sid = LoginModel.getInstance().getSecurityKey();
				JSONRPCResponseHandler responseHandler = new JSONRPCResponseHandler(){
	
					@Override
					public void handleResponse(JSONObject response, Object data) {
						if (Logger.isLoggingEnabled()) { LoggerInfo("response is " + response); }
						// A null result from parseJsonRpc is reported as the failed state.
						// Otherwise the JSON is staged and cached before success is signalled, so
						// listeners see the cache already written.
						JSONObject jdata = getModel().parseJsonRpc(response);
						if (jdata != null){
							setJson(jdata);
							saveDataToDataBase(jdata);
							getTracerRobot().setDataStatusNewAndSendState(getSuccessState());
						}
						else{
							getTracerRobot().setDataStatusNewAndSendState(getFailedState());
						}
					}
	
					@Override
					public void handleError(int code) {
						getTracerRobot().setDataStatusNewAndSendState(getErrorState());
					}
					
				};
				// Location is read just before sending, so each request carries the fix current at
				// that time.
				setLocation();
				MainModel.getInstance().getZalraNoJsonClient().v2_my_brief_info_message_newmsg(userId, sLatitude, sLongitude, bIsFromZalrano, sid, responseHandler);
				TaskQueue.getSharedQueue().add(getModel());
			}
		}

		@Override
		public void requestData(Object... params) {
			boolean isLoadCache = false;
			if (params != null && params.length > 0) {
				// params[0] must be a Boolean. For example, requestData(true) tries the cache
				// first, while requestData() or requestData(false) goes straight to the network.
				// The same params are then passed to the network request, which ignores them.
				isLoadCache = (Boolean) params[0];
			}
			if (isLoadCache && requestDataFromDataBase()) {
				if (Logger.isLoggingEnabled()) { LoggerInfo("\t getCache success ..."); }
			}
			else{
				requestDataFromNetwork(params);
			}
		}
		@Override
		public boolean requestDataFromDataBase(Object... params) {
			boolean hasCache = false;
			// This key is the same one saveDataToDataBase writes, so a successful network reply
			// becomes the next cache hit.
			mJsonForDB = FileManager.getPageDataCached("main_left_page_cache");
			if (mJsonForDB != null && mJsonForDB.length() > 0) {
				// The same cache state is sent whether or not data was found. Only the return
				// value tells requestData to fall back to the network.
				getTracerRobot().setDataStatusCacheDataAndSendState(false, JsonRpcState.SEVEN_MY_BRIEF_INFO_CACHE_SUCCESS);	
				hasCache = true;
			}
			else{
				getTracerRobot().setDataStatusCacheDataAndSendState(false, JsonRpcState.SEVEN_MY_BRIEF_INFO_CACHE_SUCCESS);	
			}
			return hasCache;
		}

		@Override
		public void saveDataToDataBase(Object... params) {
			// Expects exactly one JSONObject. With any other count nothing is written.
			if (params != null && params.length == 1) {
				FileManager.writePageDataToCache("main_left_page_cache", (JSONObject) params[0]);
			}
		}

		@Override
		public void assembleData(Object... params) {
			if(Logger.isLoggingEnabled()) { LoggerInfo("assembleData"); }
			// Cached JSON takes priority over network JSON when both are staged. Each is cleared
			// in finally, so it is converted only once even if convert throws.
			if (mJsonForDB != null) {
				try {
					mData.convert(mJsonForDB);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					mJsonForDB = null;
				}
			}
			else if (getJson() != null){
				try {
					mData.convert(getJson());
					// Only live data updates the app-wide new visitor count; converting cached
					// data leaves it unchanged.
					ApplicationData.getAppData().setNewVisitorNum(mData.getNewVisitorNum());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					setJson(null);
					
				}
			}
		}

	}
	
}
