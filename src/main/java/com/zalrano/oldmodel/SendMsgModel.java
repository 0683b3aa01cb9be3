/*
 * Fetches the user's friends page by page through the shared JSON-RPC client and keeps them in
 * friendList as Friend objects. do_ailingdi_friend registers the call with the security key and a
 * handler, then queues this model on the shared task queue. The handler parses the response,
 * appends each entry of the friends array and notifies getFriends_success. One static instance is
 * shared.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.Friend;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgModel extends JsonRpcModel {

	private static SendMsgModel model = null;
	private final static String TAG = "SendMsgModel";

	/**
	 * Each successful page is appended rather than replacing the list, so fetching offset 0 and
	 * then offset 10 leaves up to 20 friends here until cancelModel clears it.
	 */
	private ArrayList<Friend> friendList = new ArrayList<Friend>();

	public static SendMsgModel getInstance() {

		if (model == null) {
			model = new SendMsgModel();
		}

		return model;
	}

	/**
	 * This is an instance method, so callers reach it through getInstance. Afterwards the next
	 * getInstance builds a new model with an empty list.
	 */
	public void cancelModel() {
		if (friendList != null)
			friendList.clear();
		model = null;
	}

	@Override
	protected void parseResponseType(int rsp) {
		if (rsp == 0) {
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}

	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}

	public void do_ailingdi_friend(String uid, int offset) {
		// Pages default to 10 friends.
		do_ailingdi_friend(uid, offset, 10);
	}

	public void do_ailingdi_friend(String uid, int offset, int nums) {
		// 请求好友信息
		MainModel.getInstance().getZalraNoJsonClient().ailingdi_friend(uid, nums, offset, LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							try {
								JSONArray friendArray = jdata.getJSONArray("friends");
								// An empty friends array is reported as FAILED, and the return
								// skips the success notification below.
								if (friendArray == null || friendArray.length() == 0) {
									// 没取到好友
									notifyListeners(JsonRpcState.FAILED);
									return;
								} else {
									// 取到了好友
									ArrayList<Friend> tmpList = friendList;
									for (int i = 0; i < friendArray.length(); i++) {
										Friend tmpFriend = new Friend(friendArray.getJSONObject(i));
										tmpList.add(tmpFriend);
									}
								}
							} catch (JSONException e) {

								// A malformed entry stops the loop and keeps the friends added so
								// far; the line below still sends getFriends_success.
								e.printStackTrace();
							}
							notifyListeners(JsonRpcState.getFriends_success);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);

	}

	public ArrayList<Friend> getFriendList() {
		return friendList;
	}
}
