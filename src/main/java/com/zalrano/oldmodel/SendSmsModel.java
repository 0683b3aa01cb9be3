/*
 * Keeps a list of SMS recipients chosen by the user and sends one message to their phone numbers
 * through the shared JSON-RPC client. The list is edited with addRecipient, delRecipient and
 * cleanRecipient, checked by name with isRecipent, and turned by getPhoneList into the phone list
 * the send call takes. do_ailingdi_friend only checks that the friends array has entries and
 * reports the result; it keeps none of them. Both requests register a handler, then queue this
 * model on the shared task queue. Results reach listeners as SUCCESS, getFriends_success, FAILED
 * or ERROR.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.Recipient;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsModel extends JsonRpcModel {

	private static final String TAG = "SendSmsModel";
	private static SendSmsModel model = null;

	/**
	 * Kept in insertion order; getPhoneList preserves that order and delRecipient's positions
	 * refer to it.
	 */
	private ArrayList<Recipient> recipients = new ArrayList<Recipient>();

	public static SendSmsModel getInstance() {
		if (model == null) {
			model = new SendSmsModel();
		}
		return model;
	}

	private void cancel() {
		if (recipients != null) {
			recipients.clear();
		}
		// Dropping the static reference makes the next getInstance start with an empty recipient
		// list.
		model = null;
	}

	public static void cancelModel() {
		if (model != null) {
			model.cancel();
		}
	}

	public boolean isRecipent(String name) {
		boolean isFind = false;
		// Names must match exactly, case included. A null or empty name returns false without
		// scanning.
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < recipients.size(); i++) {
				if (name.compareTo(recipients.get(i).getName()) == 0) {
					isFind = true;
					break;
				}
			}
			return isFind;
		}

		return isFind;
	}

	public void addRecipient(Recipient recipient) {
		// Null is ignored and duplicates are accepted; isRecipent is the separate check by name.
		if (recipient != null) {
			recipients.add(recipient);
		}
	}

	public ArrayList<Recipient> getRecipientList() {
		return recipients;
	}

	public ArrayList<String> getPhoneList() {
		// A new list is built on each call, with one number per recipient in list order. No
		// recipients gives an empty, non-null list.
		ArrayList<String> phones = new ArrayList<String>();
		if (recipients.size() > 0) {
			for (int i = 0; i < recipients.size(); i++) {
				String phone = recipients.get(i).getTelNo();
				phones.add(phone);
			}
		}
		return phones;
	}

	public boolean delRecipient(final int pos) {
		boolean isDel = false;
		// Valid positions run from 0 to size minus 1. With three recipients, pos 2 removes the
		// last one and returns true, while pos 3 or -1 changes nothing and returns false.
		if (pos > -1 && pos < recipients.size()) {
			recipients.remove(pos);
			isDel = true;
		}
		return isDel;
	}

	public void cleanRecipient() {
		recipients.clear();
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

	public void do_ailingdi_friend(String uid, int offset, int count) {
		MainModel.getInstance().getZalraNoJsonClient().ailingdi_friend(uid, count, offset, LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							try {
								JSONArray friendArray = jdata.getJSONArray("friends");
								// The friends array is only checked for entries; none are stored,
								// so callers learn just success or failure.
								if (friendArray == null || friendArray.length() == 0) {
									// 没取到好友
									notifyListeners(JsonRpcState.FAILED);
									return;
								}
							} catch (JSONException e) {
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

	public void do_tuding_place_sendsms(String uid, ArrayList<String> phones, String message) {
		// Same call under another name: it forwards to do_tuding_snedsms.
		do_tuding_snedsms(uid, phones, message);
	}

	public void do_tuding_snedsms(String uid, ArrayList<String> phones, String message) {
		MainModel.getInstance().getZalraNoJsonClient().tuding_place_sendsms(LoginModel.getInstance().getSecurityKey(), uid, phones, message,
				new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// optString yields an empty string when sendsms is missing, which
							// fails the case-insensitive SUCCESS check and ends in FAILED.
							String ret = jdata.optString("sendsms");
							if (ret.compareToIgnoreCase("SUCCESS") == 0) {
								notifyListeners(JsonRpcState.SUCCESS);
							} else {
								notifyListeners(JsonRpcState.FAILED);
							}
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

}
