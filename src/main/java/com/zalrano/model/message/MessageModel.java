/*
 * Loads, caches and deletes one kind of reminder message list for the signed-in user. A
 * MessageModel owns one MessageDataProvider, which reports to listeners through the message-list
 * success, failure and error states it is built with. When asked, requestData loads the cached
 * page for the current message type first and then asks the network. assembleData then turns
 * whichever JSON is pending into list items. The cache key comes from getMessageTypeToString, so
 * the message type chosen at construction decides which cached page is read and written.
 */
package com.zalrano.model.message;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalrano.data.file.FileManager;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.MessageType;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2MessageListDS;
import com.zalrano.library.standard.V2MessageRemindPraiseDS;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.message.MessageTypeManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends JsonRpcModel{
	private MessageDataProvider mDataProvider;

	private MessageType mMessageType;

	private String mMessageTypeString;

	public MessageModel(MessageType messageType) {
		mDataProvider = new MessageDataProvider(this, new V2MessageListDS(),
				JsonRpcState.SEVEN_MESSAGE_LIST_SUCCESS, JsonRpcState.SEVEN_MESSAGE_LIST_FAILED,
				JsonRpcState.SEVEN_MESSAGE_LIST_ERROR);
		mMessageType = messageType;
	}

	public MessageDataProvider getMessageListDataProvider() {
		return mDataProvider;
	}
	/**
	 * Acts only on a V2MessageRemindPraiseDS that has a non-empty sId; any other object, or an
	 * empty id, returns without a request or a listener call. The single id is sent as a one-item
	 * list.
	 */
	public void do_message_delete(Object obj){
		
		
		if(obj instanceof V2MessageRemindPraiseDS){
			V2MessageRemindPraiseDS mes = (V2MessageRemindPraiseDS) obj;
			if(TextUtils.isEmpty(mes.sId)){
				return;
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(mes.sId);
			String uid = LoginModel.getInstance().getUserID();
			String sid = LoginModel.getInstance().getSecurityKey();
			MainModel.getInstance().getZalraNoJsonClient().tuding_message_delete(uid, list, sid, new JSONRPCResponseHandler() {
				
				@Override
				public void handleResponse(JSONObject response, Object data) {
					
					JSONObject jdata = parseJsonRpc(response);
					if (jdata == null) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						String id = response.optString("id");
						// A non-success response that carries a message only shows a toast and
						// notifies no listener. Without a message, listeners get FAILED. A success
						// response notifies nothing.
						if (_responseType != ResponseType.SUCCESS) {
							if (!TextUtils.isEmpty(getMsg())){
								Toast.makeText(Program.GetAppContext(), getMsg(), Toast.LENGTH_SHORT).show();
							}
							else
							{
								notifyListeners(JsonRpcState.FAILED);
							}
						}
					}
				}
				
				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.FAILED);
					
				}
			});
			// The model is added to the shared task queue only after the delete call has been
			// handed to the client.
			TaskQueue.getSharedQueue().add(this);
		}
		
		
		
	}
	public MessageType getMessageType() {
		return mMessageType;
	}
	
	/**
	 * Computed once and then kept. A later setMessageType does not change it, so the cache key
	 * stays the first one. A null type gives "left_message".
	 */
	public String getMessageTypeToString() {
		if (mMessageTypeString == null) {
			if (mMessageType != null){
				mMessageTypeString = mMessageType.toString();
			}else{
				mMessageTypeString = "left_message";
			}
		}
		return mMessageTypeString;
	}
	public void setMessageType(MessageType mMessageType) {
		this.mMessageType = mMessageType;
	}

	public class MessageDataProvider extends DataProviderListBaseClass {
		private JSONObject mCachedJson;

		public MessageDataProvider(JsonRpcModel model, V2ListBaseClass listData,
				JsonRpcState success, JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void assembleData(Object... params) {

			if (Logger.isLoggingEnabled()) {
				LoggerInfo("assembleData");
			}
			// Fresh network JSON takes priority over the cached page. Both are cleared afterwards,
			// so each payload is converted only once.
			JSONObject obj = getJson();
			if (obj != null) {
				if (Logger.isLoggingEnabled()) {
					LoggerInfo("\t data from getJson");
				}
				try {
					mListData.convert(getJson());
					
					if (mMessageType != null){
						AndroidUtil.clearMessageCount(mMessageType);
					}
					
					// The cache is written only when the list reports a refresh, so a later page
					// never overwrites the stored first page.
					if (mListData.isRefresh()) {
						FileManager.writePageDataToCache(getMessageTypeToString(), getJson());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				setJson(null);
				mCachedJson = null;
			} else {
				if (mCachedJson != null) {
					if (Logger.isLoggingEnabled()) {
						LoggerInfo("\t data from mCachedJson");
					}
					try {
						mListData.convert(mCachedJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCachedJson = null;
				}
			}
		}

		@Override
		public void requestData(Object... params) {
			// third parameter asks to load the cached page first
			if (params != null) {
				// params[2] must be a Boolean. A null there fails on unboxing, and another type
				// fails on the cast. Loading the cache before the network call lets listeners see
				// SEVEN_MESSAGE_LIST_CACHE_SUCCESS before the network result.
				if (params.length >= 3 && (Boolean) params[2]) {
					requestDataFromDataBase();
				}
			}

			requestDataFromNetwork(params);
		}

		@Override
		public boolean requestDataFromDataBase(Object... params) {
			mCachedJson = FileManager.getPageDataCached(getMessageTypeToString());
			// A missing or empty cached object counts as a miss and returns false without
			// notifying anyone.
			if (mCachedJson != null && mCachedJson.length() > 0) {
				notifyListeners(JsonRpcState.SEVEN_MESSAGE_LIST_CACHE_SUCCESS);
				return true;
			}
			return false;
		}

		@Override
		public void myRequestNetwokData(boolean bIfRefresh, String ifClear, int pageIndex,
				int pageSize, String securityKey, JSONRPCResponseHandler handler, Object... params) {
			// params[1] must be a MessageType. It supplies both the filter array and the type id
			// sent with the page request.
			MainModel.getInstance()
					.getZalraNoJsonClient()
					.v2_message_remindlist(
							LoginModel.getInstance().getUserID(),
							MessageTypeManager.Filtrate.newInstance(
									(MessageType) params[1]).getJSONArray(),
									((MessageType) params[1]).getId(), pageIndex,
									pageSize, ifClear, securityKey, handler);
		}
	}
}
