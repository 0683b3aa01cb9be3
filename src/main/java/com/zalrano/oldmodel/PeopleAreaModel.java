/*
 * Holds three lists of people-area data (popular, new and live) as JSON objects fetched through
 * the shared JSON-RPC client of MainModel, and sends a request to apply as a star. Each do_ method
 * registers a call with the client, passing the page size in num, the login's security key and a
 * response handler, then adds this model to the shared task queue. On a parsed response the
 * handler stores the JSON in the matching field and notifies listeners with a state for that list.
 * A null parse gives FAILED and a transport error gives ERROR. getInstance and cancelModel share
 * one static instance.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import java.util.Locale;

import org.json.JSONObject;

public class PeopleAreaModel extends JsonRpcModel {

	private static final String TAG = "PeopleAreaModel"; 
	private static PeopleAreaModel model = null;
	/**
	 * Page size sent with every list request; the constructor sets it to 10 and nothing else in
	 * this class changes it.
	 */
	private int num;
	
	/**
	 * Each of these three holds the last successful response for its list, replaced whole rather
	 * than merged. Each is null before the first success and after cancel.
	 */
	private JSONObject popArray;
	private JSONObject liveArray;
	private JSONObject newArray;
	
	private PeopleAreaModel() {
		num = 10;
	}
	
	public static PeopleAreaModel getInstance() {
		if(model == null) {
			model = new PeopleAreaModel();
		}
		return model;
	}
	
	private void cancel() {
		popArray = null;
		liveArray = null;
		newArray = null;
		// Dropping the static reference makes the next getInstance build a fresh model with num
		// reset to 10.
		model = null;
	}
	
	public static void cancelModel() {
		if(model != null) {
			model.cancel();
		}
	}
	

	public JSONObject getPopData() {
		return popArray;
	}
	
	public JSONObject getLiveData() {
		return liveArray;
	}
	
	public JSONObject getNewData() {
		return newArray;
	}

	@Override
	protected void parseResponseType(int rsp) {
		// Only a code of 0 is mapped, to ACCESS_DENIED; any other code leaves _responseType as it
		// was.
		if(rsp == 0)
		{
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}
	
	@Override
	public void invoke() {
		try {
			// An interruption while sending is reported to listeners as ERROR rather than
			// rethrown.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
		
	}
	
	//大V推荐
	public void do_tuding_star_popular(String uid, int offset)
	{
		// Arguments go in this order: offset, page size num, uid, then the security key.
		MainModel.getInstance().getZalraNoJsonClient().tuding_star_popular(offset, num, uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				if(jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
				} else 
				{
					popArray = jdata;
					notifyListeners(JsonRpcState.people_area_popular_success);
				}
			}
			
			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});

		// The model is queued after the client call is set up, the same order every do_ method
		// here uses.
		TaskQueue.getSharedQueue().add(this);
	}
	
	//最新数据
	public void do_tuding_star_new(String uid, int offset)
	{
		MainModel.getInstance().getZalraNoJsonClient().tuding_star_news(offset, num, uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				if(jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
				} else 
				{
					newArray = jdata;
					notifyListeners(JsonRpcState.people_area_new_success);
				}
			}
			
			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});

		TaskQueue.getSharedQueue().add(this);
	}

	//活动数据
	public void do_tuding_star_live(String uid, int offset)
	{
		MainModel.getInstance().getZalraNoJsonClient().tuding_star_live(offset, num, uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				if(jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
				} else 
				{
					liveArray = jdata;
					notifyListeners(JsonRpcState.people_area_live_success);
				}
			}
			
			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});

		TaskQueue.getSharedQueue().add(this);
	}
	
	public void do_tuding_apply_star(String name, String gender, String email, String phone)
	{
		// The applicant is always the logged-in user, not a parameter.
		String uid = LoginModel.getInstance().getUserID();
		MainModel.getInstance().getZalraNoJsonClient().tuding_apply_star(String.valueOf(uid), name, gender, email, phone, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				if(jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
				} else 
				{
					// optString gives an empty string when data is absent, so a missing field ends
					// in FAILED. The value is upper-cased with the default locale, so "success" or
					// "Success" also count.
					String str = jdata.optString("data");		
					if(str != null&&str.toUpperCase(Locale.getDefault()).compareTo("SUCCESS")==0)
					{
						notifyListeners(JsonRpcState.people_apply_star_success);

					}else
					{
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
