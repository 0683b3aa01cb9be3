/*
 * Loads paged picture-wall lists over JSON-RPC for one wall type. PictureWallModel owns a single
 * PictureWallDataProvider. The provider builds the since id from its current list and routes the
 * call by the bundle's "cmd" to the matching client method. On reply it stores the parsed JSON and
 * reports success, failure or error through its tracer robot. assembleData later turns that stored
 * JSON, or a cached V2EventList, into mData and then drops the source. clearData empties the list
 * except for topic walls.
 */
package com.zalrano.model.pictures;

import android.os.Bundle;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.TraceDataStatusRobotMini;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.pictures.PictureWallTypeManager.PictureWallType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureWallModel extends JsonRpcModel {

	public PictureWallModel(PictureWallType type){
		// The three states passed here are what the provider reports through its tracer: success,
		// failure (unparsed reply, missing topic object or unknown command) and transport error.
		mDataProvider = new PictureWallDataProvider(type, this, JsonRpcState.SEVEN_PICTURE_WALL_SUCCESS, JsonRpcState.SEVEN_PICTURE_WALL_FAILD, JsonRpcState.SEVEN_PICTURE_WALL_ERROR);
	}

	private PictureWallDataProvider mDataProvider;
	public PictureWallDataProvider getPictureWallDataProvider(){
		return mDataProvider;
	}

	
	/**
	 * mData holds the accumulated list and its paging cursor; mType chooses the list's convert
	 * behaviour and the topic-specific request and response handling.
	 */
	public static class PictureWallDataProvider extends DataProviderBaseClass {
		V2EventList mData;
		PictureWallType mType;
		public PictureWallDataProvider(PictureWallType type,JsonRpcModel model,JsonRpcState successState,JsonRpcState failedState,JsonRpcState errorState){
			super(model, successState, failedState, errorState);
			mType = type;
			switch (mType) {
			case V2_SEARCH_PIC_BY_LABLE:
			case V2_SEARCH_PIC_BY_EFFECT:
			case V2_COLUMN:{
				// These lists page by "sinceId,update_time"
				mData = new V2EventList(){
					// After the base conversion, the reply's update_time is joined to the since id
					// so the next page request carries both; if the base conversion leaves since
					// id "120" and the reply has update_time "1700", the result is "120,1700".
					@Override
					public void convert(JSONObject json)
							throws JSONException {
						super.convert(json);
						if (json != null) {
							String update_time = json.optString("update_time");
							setSinceId( getSinceId() + "," + update_time);
						}
					}
				};
			}
				break;
			// Every other type, V2_TOPIC included, uses a plain list; topic paging instead appends
			// the update time when the request is built.
			default:
				mData = new V2EventList();
				break;
			}
		}
		
		/**
		 * Wraps an existing list and tracer; mType stays null, so neither the paging subclass nor
		 * any topic handling applies.
		 */
		public PictureWallDataProvider(V2EventList data,TraceDataStatusRobotMini tracer ,JsonRpcModel model,JsonRpcState successState,JsonRpcState failedState,JsonRpcState errorState){
			super(model, successState, failedState, errorState);
			mData = data;
			setTracerRobot(tracer);
		}

		public void setEventList(V2EventList eventList) {
			mData = eventList;
		}

		public V2EventList getData() {
			return mData;
		}

		@Override
		public void requestDataFromNetwork(Object... params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("requestDataFromNetwork");
			// Nothing is sent unless the base class's askForRquestingData allows it. params[0]
			// must be the Boolean refresh flag and params[1] the request Bundle; a refresh drops
			// the stored since id.
			if (askForRquestingData()) {
				final boolean isRefresh = (Boolean) params[0];
				String sinceId = isRefresh ? "" : mData.getSinceId();
				int num = getNUM();
				String sid = LoginModel.getInstance().getSecurityKey();
				// Topic walls page by since id and update time together: since id "88" and update
				// time "500" give "88,500". On refresh both parts are dropped, leaving only the
				// comma.
				if (mType == PictureWallType.V2_TOPIC) {
					String updateTime = isRefresh ? "" : mData.getUpdateTime();
					sinceId = sinceId +  "," + updateTime;
				}
				final Bundle bundleForRequest = (Bundle) params[1];
				JSONRPCResponseHandler responseHandler = new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object userData) {
						if (Logger.isLoggingEnabled()) LoggerInfo("response is "+response);
						JSONObject jsonRpcData = getModel().parseJsonRpc(response);
						if(jsonRpcData != null) {
							// Topic replies nest the list under the key given by the bundle's
							// "topicAdvId", so a reply without that key is reported as failed.
							if(mType == PictureWallType.V2_TOPIC){
								final String topicAdvId = bundleForRequest.getString("topicAdvId");
								jsonRpcData = jsonRpcData.optJSONObject(topicAdvId);
								if (jsonRpcData == null) {
									//返回内容为空
									getTracerRobot().setDataStatusNewAndSendState(getFailedState());
									return;
								}
							}
							// The JSON is only stored here, and conversion into mData waits for
							// assembleData; the refresh flag is recorded on the list before
							// success is reported.
							setJson(jsonRpcData);
							mData.setIsRefresh(isRefresh);
							getTracerRobot().setDataStatusNewAndSendState(getSuccessState());
						} else {
							getTracerRobot().setDataStatusNewAndSendState(getFailedState());
						}
					}
					
					@Override
					public void handleError(int statusCode) {
							getTracerRobot().setDataStatusNewAndSendState(getErrorState());
					}
				};
				// The call is issued first and the model is then added to the shared TaskQueue; an
				// unknown cmd still reaches this queueing step after reporting failure.
				myRequestNetwokData(sinceId, num, sid, responseHandler, params);
				JsonRpcModel model = getModel();
				TaskQueue.getSharedQueue().add(model);
			}
		}
		

		@Override
		public int getNUM() {
			// Page size sent as num with every request.
			return 21;
		}

		private void myRequestNetwokData(String sinceId, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object[] params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("myRequestNetwokData");
			Bundle bundle = (Bundle) params[1];
			// Routing uses the bundle's "cmd", which is read separately from mType; mType still
			// governs since id building and topic unwrapping. A missing cmd becomes V2_EMPTY,
			// which has no case and so ends in the default failure.
			PictureWallType cmd = (PictureWallType) bundle
					.getSerializable("cmd");
			if (cmd == null) {
				cmd = PictureWallType.V2_EMPTY;
			}  
			
			switch (cmd) {
			case V2_USER_CALENDAR_LIST: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_USER_CALENDAR_LIST");
				MainModel.getInstance()
						.getZalraNoJsonClient()
						.v2_small_picture_v2_user_photoinsingleday(bundle,
								sinceId, num, sid, responseHandler);
			}	break;
			case V2_SEARCH_PIC_BY_LABLE: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_SEARCH_LABLE");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_Detail_search_pic_by_label(bundle, sinceId,
								num, sid, responseHandler);
			}	break;
			case V2_SEARCH_PIC_BY_LABLE_AND_TITLE:{
				MainModel
				.getInstance()
				.getZalraNoJsonClient()
				.v2_square_Detail_search_pic_by_tagandtitle(bundle, sinceId,
						num, sid, responseHandler);
			}	break;
			case V2_SEARCH_PIC_BY_EFFECT: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_SEARCH_EFFECT");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_Detail_search_pic_by_effect(bundle, sinceId,
								num, sid, responseHandler);
			}	break;
			case V2_USER_PRAISED_PIC_LIST: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_USER_PRAISED_PIC_LIST");
				MainModel.getInstance().getZalraNoJsonClient()
						.v2UserGoodList(bundle, sinceId, num, sid, responseHandler);
			}	break;
			case V2_USER_FAVORITES_PIC_LIST: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_USER_FAVORITES_PIC_LIST");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2UserFavoratesList(bundle, sinceId, num, sid,
								responseHandler);
			}	break;
			// This call, like the latest, focus and star-news calls, takes no bundle, only the
			// paging values.
			case V2_PLACE_HOT: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_PLACE_HOT");
				MainModel.getInstance().getZalraNoJsonClient()
						.v2_place_hot(sinceId, num, sid, responseHandler);
			}	break;
			case V2_COLUMN: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_COLUMN");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_Detail_search_pic_by_column(bundle,
								sinceId, num, sid, responseHandler);
			}	break;
			case V2_LATEST: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_LATEST");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_latest(sinceId, num, sid, responseHandler);
			}	break;
			case V2_FOCUS: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_FOCUS");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_focus(sinceId, num, sid, responseHandler);
			}	break;
			case V2_TOPIC: {
				// Topic requests parse the bundle's "topicJsonToString" as a JSON array and pass
				// it along with the "userId" value; any exception here is printed, and no request
				// goes out.
				try {
					String topicJsonToString = bundle.getString("topicJsonToString");
					String userLabel = bundle.getString("userId");
					JSONArray jsonArray = new JSONArray(topicJsonToString);
					MainModel
							.getInstance()
							.getZalraNoJsonClient()
							.v2_event_topicphotos(jsonArray, userLabel,
									sinceId, num, sid, responseHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	break;
			case V2_STARNEWS: {
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_STARNEWS");
				MainModel
						.getInstance()
						.getZalraNoJsonClient()
						.v2_square_star_station(sinceId, num, sid,
								responseHandler);
			}	break;
			case V2_SEARCH_BY_TYPE_SUBTYPE:{
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "V2_SEARCH_BY_TYPE_SUBTYPE");
				MainModel.getInstance().getZalraNoJsonClient().v2_square_Detail(bundle, sinceId, num, sid, responseHandler);
			} break;
			// Unknown commands set the model's message and report the failed state instead of
			// sending anything.
			default:
				if (Logger.isLoggingEnabled())  Logger.debug(TAG, "Invalid request ...");
				getModel().setMsg("Invalid request ...");
				getTracerRobot().setDataStatusNewAndSendState(getFailedState());
				break;
			}
		}

		 @Override
		public void assembleData(Object... params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("assembleData");
			// Network JSON takes precedence over cached data. A null mData is replaced by a plain
			// list before conversion.
			if (getJson() != null) {
				if (Logger.isLoggingEnabled()) LoggerInfo("\t data is from network ...");
				if (mData == null) {
					if (Logger.isLoggingEnabled()) LoggerInfo("\t mData is null ,new one...");
					mData = new V2EventList(); 
				}

				try {
					mData.convert(getJson());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleared even after a conversion error, so the same reply is never converted
				// twice.
				setJson(null);
			} else if (getCachedData() != null) {
				if (Logger.isLoggingEnabled()) LoggerInfo("\t data is from cache ...");
				// The cache is dropped whether or not it held a V2EventList; any other type is
				// discarded without replacing mData.
				if (getCachedData() instanceof V2EventList) {
					mData = (V2EventList) getCachedData();
					setCachedData(null);
				} else {
					setCachedData(null);
				}
			}
		}
		
		@Override
		public void clearData() {
			if (Logger.isLoggingEnabled()) LoggerInfo("clearData");
			// Topic walls keep their list when cleared.
			if (mType == PictureWallType.V2_TOPIC) {
				if (Logger.isLoggingEnabled()) LoggerInfo("\t mType == PictureWallType.V2_TOPIC ,just return ... ");
				return;
			}
			if (mData != null) {
				mData.mList.clear();
			}
		}
		
		@Override
		public void setCachedData(Object data, Object... params) {
			super.setCachedData(data, params);
			// Cached data only marks the success state as new, using setDataStatusNew rather than
			// the send variant used for network replies.
			getTracerRobot().setDataStatusNew(getSuccessState());
		}
		
	}
	
}
