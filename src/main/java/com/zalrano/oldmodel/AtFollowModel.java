/*
 * Keeps a single model that fetches the current user's followed accounts from the JSON-RPC server
 * and writes them into the local follows table. searchMyFollowing sends a search whose reply fills
 * three in-memory lists, one per account network, and then signals FOLLOWING_SUCCESS. A later
 * updateFollows turns those lists into rows tagged with the user id and network type, writes them
 * and clears the lists. Both methods do nothing unless the stored user id is positive.
 */
package com.zalrano.oldmodel;

import com.zalrano.data.ContentValueConversionable;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowBeanConvertAdapter;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtFollowModel extends JsonRpcModel {

	private static AtFollowModel instance = null;
	
	private JSONArray array;
	
	private JSONArray followedArraySina;
	private JSONArray followedArrayQQ;
	
	private AtFollowModel() {
		// The constructor publishes itself as the singleton, which is why getInstance can ignore
		// the result of its new expression.
		instance = this;
	}
	
	public static boolean isValidInstance() {
		return instance != null;
	}
	
	public static AtFollowModel getInstance() {
		if (instance == null) {
			new AtFollowModel();
		}
		return instance;
	}

	/**
	 * No error codes are mapped to a response type here.
	 */
	@Override
	protected void parseResponseType(int errorCode) {
	}

	@Override
	public void invoke() {
		try {
			// An interrupted send is reported to listeners as ERROR.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}
	
	public void searchMyFollowing() {
		long id = SharedDatabase.getInstance().getUserID();
		if(id > 0) {
			String uid = String.valueOf(id);
			
			MainModel.getInstance().getZalraNoJsonClient().web_search_my(LoginModel.getInstance().getSecurityKey(),
					uid, new JSONRPCResponseHandler() {

				@Override
				public void handleResponse(JSONObject response, Object extraData) {
					// A null result from parseJsonRpc is reported as FAILED.
					JSONObject jdata = parseJsonRpc(response);
					if (jdata != null) {
						try {
							// Each of the three sections must hold a list; a missing one throws
							// and reports FAILED, but lists already stored by the earlier lines
							// stay set for updateFollows.
							JSONObject innerJdata = jdata.getJSONObject("tuding");
							array = innerJdata.getJSONArray("list");
							
							JSONObject innerJdataSina = jdata.getJSONObject("sina2");
							followedArraySina = innerJdataSina.getJSONArray("list");
							
							JSONObject innerJdataQQ = jdata.getJSONObject("qq");
							followedArrayQQ = innerJdataQQ.getJSONArray("list");
							
							notifyListeners(JsonRpcState.FOLLOWING_SUCCESS);
						} catch (JSONException e) {
							e.printStackTrace();
							notifyListeners(JsonRpcState.FAILED);
						}
					} else {
						notifyListeners(JsonRpcState.FAILED);
					}
				}
				
				@Override
				public void handleError(int errorCode) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
			
			// Reached only for a positive user id, so nothing is queued without a stored user.
			TaskQueue.getSharedQueue().add(this);
		}
	}
	
	public void updateFollows() {
		long id = SharedDatabase.getInstance().getUserID();
		if(id > 0) {
			String uid = String.valueOf(id);
			ArrayList<ContentValueConversionable> beanList = new ArrayList<ContentValueConversionable>();
			// Lists never filled, or cleared by a previous call, are skipped, so calling this
			// before a successful search passes an empty list to the table.
			if (array != null) {
				FollowBeanConvertAdapter.addArray(beanList, uid, FollowBean.NTYPE.ZALRANO, array);
			}
			
			if (followedArraySina != null) {
				FollowBeanConvertAdapter.addArray(beanList, uid, FollowBean.NTYPE.SINA, followedArraySina);
			}
			
			if (followedArrayQQ != null) {
				FollowBeanConvertAdapter.addArray(beanList, uid, FollowBean.NTYPE.QQ, followedArrayQQ);
			}
			
			FollowsTable.getInstance().updateArray(beanList);
			
			// Clearing after the write means each search result is written at most once.
			array = null;
			followedArraySina = null;
			followedArrayQQ = null;
		}
	}


	
}
