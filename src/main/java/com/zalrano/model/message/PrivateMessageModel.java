/*
 * Keeps the signed-in user's private-message contact list, pages it from the server and stores the
 * first page in the "pri_msg_cache" file. Network callbacks only park the raw response in
 * contactDetailData and notify SUCCESS. A later updateData call converts it into
 * contactDetailListnew, or falls back to the cached page. offset tracks how many contacts are
 * loaded and is saved and restored with the list through a Bundle. Deletion works either purely
 * locally, through the tables, list and file cache, or through a server call that then updates the
 * in-memory list.
 */
package com.zalrano.model.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.data.file.FileManager;
import com.zalrano.data.sql.expand.MessageTable;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2MessagePrivateDS;
import com.zalrano.library.standard.V2MessagePrivateList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageModel extends JsonRpcModel {
	/**
	 * Page size sent with every contact-list request.
	 */
	private final int num = 20;
	private boolean refreshData = false;
	/**
	 * Set to the loaded list size after each updateData, so the next request starts after the
	 * contacts already shown.
	 */
	private int offset;
	private JSONObject contactDetailData;
	private V2MessagePrivateList contactDetailListnew;

	/**
	 * True only when no list exists. A loaded list with zero contacts is not empty here.
	 */
	public boolean isEmpty() {
		return contactDetailListnew == null;
	}

	public boolean havenextpage() {
		return contactDetailListnew == null ? false : contactDetailListnew.havenextpage();
	}

	public ArrayList<V2MessagePrivateDS> getList() {
		return contactDetailListnew == null ? null : contactDetailListnew.getList();
	}

	@Deprecated
	public void updateData() {
		// true means a parked network response is being applied. With none pending, the cached
		// page is used, and if there is no cache nothing changes.
		boolean calledFromLogin = true;
		if (contactDetailData == null) {
			calledFromLogin = false;
			contactDetailData = FileManager.getPageDataCached("pri_msg_cache");
			if (contactDetailData == null) {
				return;
			}
		}
		
		// A refresh or first load starts a new list; otherwise the response is converted into the
		// existing list. For example, a refresh response converted into a fresh list of 20
		// contacts sets offset to 20 and rewrites the cache.
		if (refreshData || contactDetailListnew == null) {
			contactDetailListnew = new V2MessagePrivateList();
		}
		try {
			contactDetailListnew.convert(contactDetailData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		offset = contactDetailListnew.getList().size();
		if (calledFromLogin && refreshData) {
			FileManager.writePageDataToCache("pri_msg_cache",
					contactDetailData);
		}
		// Cleared so that the next call reads the cache again unless a new response has arrived.
		contactDetailData = null;
	}

	public void onSaveData(Bundle out) {
		out.putInt("offset", offset);
		if (contactDetailListnew != null) {
			out.putParcelable("contact", contactDetailListnew);
		}
	}

	public void onReStoreData(Bundle in) {
		offset = in.getInt("offset");
		if (in.containsKey("contact")) {
			contactDetailListnew = in.getParcelable("contact");
		}
	}
	
	/**
	 * Loads nothing; it only tells listeners that data is ready.
	 */
	public void getMessageContactListFromDB(){
		notifyListeners(JsonRpcState.SUCCESS);
	}
	
	public void updateMessageContactListFromDB() {
		if (contactDetailListnew != null)
			contactDetailListnew.clear();
		contactDetailListnew = null;
		// The old list is emptied before it is replaced by one built for the current user id.
		contactDetailListnew =  new V2MessagePrivateList(LoginModel.getInstance().getUserID());
	}

	@Deprecated
	public void v2_message_contactlist(boolean ifRefresh) {
		refreshData = ifRefresh;
		// A refresh resets offset and the list, so the request below sends since_id 0.
		if (refreshData) {
			offset = 0;
			contactDetailListnew = null;
		}
		final int since_id = contactDetailListnew != null ? contactDetailListnew.getSince_id() : 0;
		MainModel
				.getInstance()
				.getZalraNoJsonClient()
				.v2_message_contactlist(LoginModel.getInstance().getUserID(), since_id, offset,
						this.num, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
									// Only stored here. updateData must run after SUCCESS for it
									// to reach the list.
									contactDetailData = jdata;
									notifyListeners(JsonRpcState.SUCCESS);
								}
							}

							@Override
							public void handleError(int code) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});
		TaskQueue.getSharedQueue().add(this);

	}
	private void dealDeleteMessage(String id){
		
		if(!TextUtils.isEmpty(id) && contactDetailListnew != null){
			try {
				ArrayList<V2MessagePrivateDS>  list = contactDetailListnew.getList();
				
				int len = list.size();
				for(int i= 0 ;i< len ;i++){
					V2MessagePrivateDS mess = list.get(i);
					// Removes just the first contact whose summary id matches. The break stops the
					// loop before the index shift caused by the removal can matter. Any exception,
					// such as a missing summary, is printed and ignored.
					if(id.equals(mess.mContactSummary.getId())){
						list.remove(i);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes purely on the device: unread count, contact and message rows for this user pair, the
	 * in-memory entry and the stored contact file. No server request is made.
	 */
	public void deleteMessage(String userid, int unread_message_count) {
		ServiceModel.getInstance().removePrivateMessage(unread_message_count);
		MessageTable.instance().deleteContactUserData(LoginModel.getInstance().getUserID(), userid);
		MessageTable.instance().deleteMessageData(LoginModel.getInstance().getUserID(), userid);
		dealDeleteMessage(userid);
		FileManager.deleteCurrentUserContact(userid);
	}

	@Deprecated
	public void do_chatLog_delete(final String userid) {
		String uid = LoginModel.getInstance().getUserID();
		String sid = LoginModel.getInstance().getSecurityKey();

		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_chatLog_delete(uid, sid, userid, new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Only a success response removes the contact from the in-memory list.
							// The database rows and files are left untouched.
							if (_responseType == ResponseType.SUCCESS) {
								dealDeleteMessage(userid);
								notifyListeners(JsonRpcState.message_delete_success);
							} else {
								notifyListeners(JsonRpcState.FAILED);
							}
						}
					}

					@Override
					public void handleError(int code) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(TAG, "Error code: " + code);
						}
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
}
