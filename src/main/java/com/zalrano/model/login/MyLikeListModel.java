/*
 * Keeps two UserSummary lists for the login flow, one of recommended users to follow and one of
 * users who share an interest, and sends follow and unfollow requests. The two fetch methods only
 * stage the raw reply, in mFollowList or jsonUser, and then notify listeners. updateData must be
 * called afterwards to turn the staged JSON into the lists and interest fields; it clears what it
 * consumed, so calling it again rebuilds nothing. The follow handlers change isFollowed flags in
 * the lists already built, through setUserFollow. Every request adds this model to the shared
 * TaskQueue after registering its handler.
 */
package com.zalrano.model.login;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 
 * 兴趣用户列表与推荐关注列表
 * 
 */
public class MyLikeListModel extends JsonRpcModel {

	/**
	 * The getters return these lists directly, not copies, so callers see later rebuilds and
	 * follow-flag changes.
	 */
	private ArrayList<UserSummary> userAddTudingList;
	private ArrayList<UserSummary> userInterestList;
	/**
	 * Staged replies waiting for updateData; a non-null value means there is work to do.
	 */
	private JSONArray mFollowList;
	private JSONObject jsonUser;
	
	/**
	 * Start as "" and change only when jsonUser is consumed; optString also yields "" for missing
	 * keys.
	 */
	private String interest_desc_cn;
	private String interest_desc_en;
	private String interest_id;
	private String interest_name_zh;
	private String interest_name_en;
	
    public MyLikeListModel(){
    	userAddTudingList = new ArrayList<UserSummary>();
    	userInterestList = new ArrayList<UserSummary>();
    	
    	interest_desc_cn = "";
    	interest_desc_en = "";
    	interest_id = "";
    	interest_name_zh = "";
    	interest_name_en = "";
    }
    
    public ArrayList<UserSummary> getUserInterestList() {
        return userInterestList;
    }
    
    public ArrayList<UserSummary> getUserAddTudingList() {
    	return userAddTudingList;
    }

	/**
	 * Searches the recommendation list first and returns on the first match, so a user who appears
	 * in both lists has only the first copy updated. An id found in neither list changes nothing.
	 */
	public void setUserFollow(String userid, boolean isFollowed) {
	
        int length = userAddTudingList.size();
        for (int i = 0; i < length; i++) {
        	UserSummary userSummary = userAddTudingList.get(i);
        	if (userid.equals(userSummary.getId())) {
				userSummary.setIsFollowed(isFollowed);
				return;
			}
		}
        
        int length1 = userInterestList.size();
        for (int i = 0; i < length1; i++) {
        	UserSummary userSummary1 = userInterestList.get(i);
        	if (userid.equals(userSummary1.getId())) {
        		userSummary1.setIsFollowed(isFollowed);
				break;
			}
		}
	}
	
	  /**
	   * Each staged reply replaces its whole list. A list whose reply has not arrived is left as
	   * it was, and each staged field is set to null after use.
	   */
	  public void updateData() {
	    	
	    	if(mFollowList != null){
	    		userAddTudingList.clear();
		    	UserSummary user = null;    	
		    	int length = mFollowList.length();
		    	for (int i = 0; i < length; i++) {
		    		user = new UserSummary();
		    		user.convert(mFollowList.optJSONObject(i));
		    		userAddTudingList.add(user);
				}
		    	mFollowList = null;
	    	}

	    	if(jsonUser != null){
	    		userInterestList.clear();
		    	UserSummary user = null;
		    	JSONArray userList = null;
		    	interest_desc_cn = jsonUser.optString("interest_desc_cn");
		    	interest_desc_en = jsonUser.optString("interest_desc_en");
		    	interest_id = jsonUser.optString("interest_id");
		    	interest_name_zh = jsonUser.optString("interest_name_zh");
		    	interest_name_en = jsonUser.optString("interest_name_en");
		    	// A reply without "list" still updates the five interest fields but leaves
		    	// userInterestList empty.
		    	userList = jsonUser.optJSONArray("list");
		    	if(userList != null){
		    		int length = userList.length();
		    		for (int i = 0; i < length; i++) {
		    			user = new UserSummary();
		    			user.convert(userList.optJSONObject(i));
		    			userInterestList.add(user);
		    		}
		    	}
		    	
		    	jsonUser = null;
	    	}
	    	
	    }
	  
		public String getInterest_desc_cn() {
			return interest_desc_cn;
		}

		public String getInterest_desc_en() {
			return interest_desc_en;
		}

		public String getInterest_id() {
			return interest_id;
		}

		public String getInterest_name_zh() {
			return interest_name_zh;
		}

		public String getInterest_name_en() {
			return interest_name_en;
		}

	/**
	 * 获取同兴趣用户列表
	 * jsonRpc api
	 */
	public void v2_user_comminterest() {
		MainModel.getInstance().getZalraNoJsonClient()
				.v2_user_comminterest(LoginModel.getInstance().getUserID(), "",
						LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object userData) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
									// The reply is only staged here; listeners must call
									// updateData before the lists reflect it.
									jsonUser = jdata;
									notifyListeners(JsonRpcState.comminterest_success);
								}
							}

							@Override
							public void handleError(int errorCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});

		TaskQueue.getSharedQueue().add(this);
	}
	
	// 登录方式对应的好友来源类型
	private String getType(){
		// Any login type not listed falls back to "contact"; for example, _LOGIN_TYPE_QQ_WEIBO
		// maps to "qq2".
		String type;
		switch (LoginModel.getInstance().getLoginType()) {
        case LoginModel._LOGIN_TYPE_SINA:
            type = "sina2";
            break;
        case LoginModel._LOGIN_TYPE_QQ_WEIBO:
            type = "qq2";
            break;
        case LoginModel._LOGIN_TYPE_RENREN:
            type = "renren2";
            break;
        case LoginModel._LOGIN_TYPE_FACEBOOK:
            type = "facebook";
            break;
        case LoginModel._LOGIN_TYPE_TWITTER:
            type = "twitter";
            break;
        case LoginModel._LOGIN_TYPE_QQ:
            type = "qq";
            break;
        default:
            type = "contact";
            break;
        }
		return type;		
	}

	/**
	 * 获取推荐关注列表
	 * jsonRpc api
	 */
	public void v2RelatioinFollowlist() {
	    // The type is taken from the login type current at call time.
	    String type = getType();
		MainModel.getInstance().getZalraNoJsonClient()
				.v2RelatioinFollowlist(LoginModel.getInstance().getUserID(), LoginModel.getInstance().getSecurityKey(), 
						type, new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object userData) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
								    // A reply without a "list" array is reported as FAILED, so
								    // mFollowList is always non-null when followsuccess is sent.
								    mFollowList = jdata.optJSONArray("list");
								    if(mFollowList != null){
								    	notifyListeners(JsonRpcState.followsuccess);
								    }else{
								    	notifyListeners(JsonRpcState.FAILED);
								    }	
								}
							}

							@Override
							public void handleError(int errorCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});

		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * 添加关注关系
	 */
	public void people_addfollow(String followID) {
		MainModel.getInstance().getZalraNoJsonClient()
				.people_addfollow(LoginModel.getInstance().getUserID(), followID, 
						followID, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object userData) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
								    // The id to mark is read from the top-level response, not from
								    // jdata. optString gives "" when it is missing, which matches
								    // no user, so only listeners are notified.
								    String id = response.optString("id");
								    String follow = jdata.optString("follow");
								    // optString never returns null, so success depends on an
								    // exact, case-sensitive "SUCCESS".
								    if(follow != null && follow.compareTo("SUCCESS") == 0){
								    	//关注成功
								    	setUserFollow(id, true);
								    	notifyListeners(JsonRpcState.addFollow_success);
								    }else{
								    	notifyListeners(JsonRpcState.FAILED);
								    }
								}
							}

							@Override
							public void handleError(int errorCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});

		TaskQueue.getSharedQueue().add(this);
	}
	
	public void people_delfollow(String followID) {
		MainModel.getInstance().getZalraNoJsonClient()
				.people_delfollow(LoginModel.getInstance().getUserID(), followID, LoginModel.getInstance().getSecurityKey(), 
						new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object userData) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
								    // Same id source and the same exact "SUCCESS" test as for
								    // following, but the flag is cleared instead of set.
								    String id = response.optString("id");
								    String follow = jdata.optString("follow");
								    if(follow != null && follow.compareTo("SUCCESS") == 0){
								    	//取消关注成功
								    	setUserFollow(id, false);
								    	notifyListeners(JsonRpcState.delFollow_success);
								    }else{
								    	notifyListeners(JsonRpcState.FAILED);
								    }
								}
							}

							@Override
							public void handleError(int errorCode) {
								// Only the unfollow path logs the error code, and only when
								// logging is enabled; listeners still get a plain ERROR.
								if (Logger.isLoggingEnabled()) {
									Logger.info(TAG, "Error code: " + errorCode);
								}
								notifyListeners(JsonRpcState.ERROR);
							}
						});

		TaskQueue.getSharedQueue().add(this);
	}
}
