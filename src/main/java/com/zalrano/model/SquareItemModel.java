/*
 * A single lazily created model that loads square tags over JSON-RPC and keeps the user's own tag
 * list. Each request method builds a call on the shared client with the login security key and a
 * handler, then queues this model on the shared TaskQueue. The handler parses the reply with
 * parseJsonRpc and reports the outcome through notifyListeners. Parsed replies wait in effectJson,
 * commendJson or tagJson until a caller consumes them. updateSquareTagData turns tagJson into
 * myTagList, and addMyTag puts a tag created by v2_user_addsquaretag at the front of that list.
 */
package com.zalrano.model;

import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.SquareTag;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareItemModel extends JsonRpcModel {

	private JSONObject effectJson = null;

	private JSONObject commendJson = null;
	
	private JSONObject tagJson = null;
	
	private SquareTag  squareTag;
	
	/**
	 * The user's tags, filled by updateSquareTagData and edited by addMyTag and removeMyTag;
	 * getMyTagList returns this same list.
	 */
	private ArrayList<SquareTag> myTagList = new ArrayList<SquareTag>();
	
	/**
	 * Created on the first getInstance call; cleanModel clears it so the next call builds a fresh
	 * model.
	 */
	private static SquareItemModel instance;

	private static final String TAG = "SquareItemModel";

	private SquareItemModel() {

		if(Logger.isLoggingEnabled()) LoggerError("Square item size:" + myTagList.size());
	}
	
	public ArrayList<SquareTag> getMyTagList() {
		return myTagList;
	}
	
	public static SquareItemModel getInstance() {
		if (instance == null) {
			instance = new SquareItemModel();
		}
		return instance;
	}
	
	/**
	 * Requests the square tags of the given type ("effect", "system" or "tag").
	 */
	public void v2_user_getsquaretag(final String type) {
		// An empty or null type sends nothing. The type picks the field and the state: "effect"
		// fills effectJson, "system" fills commendJson and "tag" fills tagJson. Any other type
		// with a parsed reply notifies no listener.
		if(!TextUtils.isEmpty(type)){
			MainModel.getInstance().getZalraNoJsonClient().v2_user_getsquaretag(type,
			LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (jdata == null) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						if (type.equals("effect")) {
							effectJson = jdata;
							notifyListeners(JsonRpcState.EFFECT_SUCCESS);
						} else if (type.equals("system")) {
							commendJson = jdata;
							notifyListeners(JsonRpcState.COMMEND_SUCCESS);
						} else if (type.equals("tag")) {
							tagJson = jdata;
							notifyListeners(JsonRpcState.TAG_SUCCESS);
						}
					}
				}

				@Override
				public void handleError(int e) {
					notifyListeners(JsonRpcState.ERROR);
				}

			});

			TaskQueue.getSharedQueue().add(this);
		}
	}

	public void updateSquareTagData() {
		// A missing or empty list keeps the current tags and tagJson. Otherwise myTagList is
		// replaced by one SquareTag per array entry and tagJson is cleared, so later calls do
		// nothing until a new "tag" reply arrives.
		if (tagJson != null) {
			JSONArray array = tagJson.optJSONArray("list");
			if (array == null) return ;
			if (array.length() == 0) return ;
			myTagList.clear();
			int length = array.length();
			for (int i = 0; i < length; ++i) {
				JSONObject tagObject = array.optJSONObject(i);
				SquareTag bean = new SquareTag(tagObject);
				myTagList.add(bean);
			}
			tagJson = null;
		}
	}
	
	public ArrayList<String> updateTagData() {
		// Returns null, not an empty list, when there are no tags; otherwise returns the titles in
		// list order.
		if (myTagList.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (SquareTag tag : myTagList) {
				list.add(tag.getTitle());
			}
			return list;
		}
		return null;
	}
	
	public void removeMyTag(final String tag) {
		int len = myTagList.size();
		// Only the first tag whose title equals tag is removed; with no match, the list is
		// unchanged.
		for (int i = 0; i < len; ++i) {
			if(myTagList.get(i).getTitle().compareTo(tag) == 0) {
				myTagList.remove(i);
				break; 
			}
		}
	}
	
	public void addMyTag() {
		if (Logger.isLoggingEnabled()) LoggerError("squareTag:" + squareTag);
		// Expects squareTag to have been set by a successful v2_user_addsquaretag reply. The new
		// tag goes first, and squareTag is then cleared so each created tag is added once.
		myTagList.add(0, squareTag);
		squareTag = null;
	}
	
	public void v2_user_addsquaretag(String label) {
		MainModel.getInstance().getZalraNoJsonClient().v2_user_addsquaretag(label,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if(jdata != null) {
							squareTag = new SquareTag(jdata);
							if(squareTag!=null){
								notifyListeners(JsonRpcState.user_add_label_success);
								return;
							}
						}
						notifyListeners(JsonRpcState.user_add_label_failed);
					}
					@Override
					public void handleError(int e) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
				TaskQueue.getSharedQueue().add(this);
	}
	
	public void do_delete_Label(String label) {
		MainModel.getInstance().getZalraNoJsonClient().v2_people_delete_label(label, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				// Success needs both a parsed reply and is_success true; anything else is reported
				// as failed.
				if (jdata != null && jdata.optBoolean("is_success")) {
					notifyListeners(JsonRpcState.user_delete_label_success);
				} else {
					notifyListeners(JsonRpcState.user_delete_label_failed);
				}
			}
			
			@Override
			public void handleError(int e) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}
	
	public JSONObject getEffectJson() {
		return effectJson;
	}

	public void setEffectJson(JSONObject effectJson) {
		this.effectJson = effectJson;
	}

	public JSONObject getCommendJson() {
		return commendJson;
	}

	public void setCommendJson(JSONObject commendJson) {
		this.commendJson = commendJson;
	}
	
	public void cleanModel() {
		effectJson = null;
		commendJson = null;
		tagJson = null;
		// Clearing instance detaches this object: holders of the old reference keep using it,
		// while getInstance creates a new one.
		instance = null;
	}
	
	@Override
	protected void parseResponseType(int rsp) {
		// Only code 0 is mapped here, to ACCESS_DENIED; other codes set nothing in this method.
		if (rsp == 0) { 
			_responseType = ResponseType.ACCESS_DENIED; 
		}
	}

	@Override
	public void invoke() {
		try {
			// An interruption while sending is reported to listeners as ERROR.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			if(Logger.isLoggingEnabled()) Logger.info(TAG, "", e);
			notifyListeners(JsonRpcState.ERROR);
		}
	}
}
