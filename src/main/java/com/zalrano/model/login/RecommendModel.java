/*
 * Issues follow-related JSON-RPC calls for the logged-in user and reports each outcome to
 * listeners as a JsonRpcState. One shared instance holds two raw JSON buffers. The follow-list
 * response fills mFollowList, and a caller hands in the recommendation array through
 * setRecommendList. Each buffer is consumed by its matching update method, which copies the
 * entries into the caller's list and then drops the buffer. Every request method first registers a
 * handler with the client, built from the user ID and security key in LoginModel, and then adds
 * this model to the shared TaskQueue.
 */
package com.zalrano.model.login;

import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.ThirdSNSFollow;
import com.zalrano.library.standard.Recommends;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendModel extends JsonRpcModel {
    private static final String TAG = "STARTING-RecommendModel";
    /**
     * Created lazily by instance() and cleared by cancel(), so the next instance() after a cancel
     * starts with empty buffers.
     */
    private static RecommendModel instance = null;
    /**
     * Raw recommendation entries held from setRecommendList until updateRecommend converts them;
     * null means nothing is pending.
     */
    private JSONArray mRecommendsList;
    /**
     * The "list" array from the last successful follow-list response, held until updateFollowList
     * converts it; null means nothing is pending.
     */
    private JSONArray mFollowList;

    public static RecommendModel instance() {
        if(instance == null) {
            instance = new RecommendModel();
        }
        return instance;
    }
    
    /**
     * The buffers are nulled before the reference is dropped, so a caller still holding the old
     * instance finds nothing pending.
     */
    public static void cancel() {
        if(instance != null) {
            instance.mRecommendsList = null;
            instance.mFollowList = null;
            instance = null;
        }
    }
    
    /**
     * Replaces the caller's list contents in place and consumes the buffer. For example, with
     * three buffered entries the list is cleared, gets three Recommends, and the buffer becomes
     * null, so a second call returns at once and leaves the list as it is. If either side is null,
     * the list is not touched.
     */
    public void updateRecommend(ArrayList<Recommends> recommendsList) {
        if(mRecommendsList == null || recommendsList == null) {
            return;
        }
        recommendsList.clear();
        for(int i = 0; i < mRecommendsList.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null goes to
            // the Recommends constructor as it is.
            JSONObject data = mRecommendsList.optJSONObject(i);
            Recommends recommend = new Recommends(data);
            recommendsList.add(recommend);
        }
        mRecommendsList = null;
    }

    /**
     * Same consume-once pattern as updateRecommend: one ThirdSNSFollow per buffered entry, then
     * the buffer is dropped.
     */
    public void updateFollowList(ArrayList<ThirdSNSFollow> followList) {
        if(mFollowList == null || followList == null) { return; }
        followList.clear();
        for(int i = 0; i < mFollowList.length(); i++) {
            followList.add(new ThirdSNSFollow(mFollowList.optJSONObject(i)));
        }

        mFollowList = null;
    }
    
    /**
     * A null or empty array is ignored, so a pending non-empty buffer is kept rather than
     * replaced.
     */
    public void setRecommendList(JSONArray recommendList) {
        if(recommendList == null || recommendList.length() == 0) { return; }
        mRecommendsList = recommendList;
    }
    
    /**
     * The answer comes only from the first-login flag, not from whether a recommendation buffer is
     * pending.
     */
    public boolean hasRecommendsList() {
        return LoginModel.getInstance().isFirstLogin();
    }
    
    /**
     * Maps the current login type to the platform string sent to the server. QQ and QQ-zone both
     * map to "qq", and any type not listed yields null.
     */
    private String getType() {
        String thirdplat = null;
        switch(LoginModel.getInstance().getLoginType()) {
            case LoginModel._LOGIN_TYPE_FACEBOOK:
                thirdplat = "facebook";
                break;
            case LoginModel._LOGIN_TYPE_TWITTER:
                thirdplat = "twitter";
                break;
            case LoginModel._LOGIN_TYPE_SINA:
                thirdplat = "sina2";
                break;
            case LoginModel._LOGIN_TYPE_KAIXIN:
                thirdplat = "kaixin2";
                break;
            case LoginModel._LOGIN_TYPE_QQ_WEIBO:
                thirdplat = "qq2";
                break;
            case LoginModel._LOGIN_TYPE_RENREN:
                thirdplat = "renren2";
                break;
            case LoginModel._LOGIN_TYPE_QQ:
                thirdplat = "qq";
                break;
            case LoginModel._LOGIN_TYPE_QQZONE:
                thirdplat = "qq";
                break;
        }
        return thirdplat;
    }
    
    public void v2RelatioinFollowlist() { // follow list
        String type = getType();
        // With no third-party platform there is nothing to fetch, so listeners get
        // recommendsuccess at once and no request is queued.
        if(TextUtils.isEmpty(type)){
            notifyListeners(JsonRpcState.recommendsuccess);
            return;
        }
        MainModel.getInstance().getZalraNoJsonClient().v2RelatioinFollowlist(
                LoginModel.getInstance().getUserID(), 
                LoginModel.getInstance().getSecurityKey(), type,
                new JSONRPCResponseHandler() {                    

                    @Override
                    public void handleResponse(JSONObject _response, Object arg1) {
                     // parse response
                        JSONObject jdata = parseJsonRpc(_response);
                        // When parsing fails, mFollowList keeps whatever it held before.
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            // A parsed response without a "list" array sets the buffer to null and
                            // reports FAILED.
                            mFollowList = jdata.optJSONArray("list");
                            if(mFollowList != null) {
                                notifyListeners(JsonRpcState.followsuccess);
                            }else {
                                notifyListeners(JsonRpcState.FAILED);
                            }
                        }
                    }

                    @Override
                    public void handleError(int arg0) {
                        // ERROR marks a transport failure. FAILED marks a response that arrived
                        // but lacked the expected data.
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
     // post request
        TaskQueue.getSharedQueue().add(this);
    }  
    /**
     * Any response that parses counts as deletefollowssuccess; the body is not checked further.
     */
    public void v2UserDeletefollowees(JSONArray follows) {
        MainModel.getInstance().getZalraNoJsonClient().v2UserDeleteFollowees(
                LoginModel.getInstance().getUserID(), 
                follows,
                LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {
                    
                    @Override
                    public void handleResponse(JSONObject _response, Object data) {
                        // parse response
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            notifyListeners(JsonRpcState.deletefollowssuccess);
                        }
                    }
                    
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
                });
        // post request
        TaskQueue.getSharedQueue().add(this);
    }
    
    /**
     * As with deleting, any parsed response is reported as addfollowssuccess without looking at
     * its fields.
     */
    public void people_addfollowgroup(JSONArray follows) {
        MainModel.getInstance().getZalraNoJsonClient().people_addfollowgroup(
                LoginModel.getInstance().getUserID(), 
                follows,
                LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {
                    
                    @Override
                    public void handleResponse(JSONObject _response, Object data) {
                        // parse response
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            notifyListeners(JsonRpcState.addfollowssuccess);
                        }
                    }
                    
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
                });
        // post request
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * The target user ID fills both the second and the third argument. Success requires the
     * "follow" field to equal "SUCCESS" exactly. optString returns "" when the field is missing,
     * so that case reports FAILED.
     */
    public void people_addfollow(String userId) {
        MainModel.getInstance().getZalraNoJsonClient().people_addfollow(
                LoginModel.getInstance().getUserID(), 
                userId,
                userId,
                LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {
                    
                    @Override
                    public void handleResponse(JSONObject _response, Object data) {
                        // parse response
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            String followtest = jdata.optString("follow");
                            if(followtest!=null && followtest.compareTo("SUCCESS")==0){
                                notifyListeners(JsonRpcState.addFollow_success);
                            }else {
                                notifyListeners(JsonRpcState.FAILED);
                            }
                        }
                    }
                    
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
                });
        // post request
        TaskQueue.getSharedQueue().add(this);
    }
    /**
     * Mirrors people_addfollow with a single target argument, and reports delFollow_success on an
     * exact "SUCCESS".
     */
    public void people_delfollow(String userId) {
        MainModel.getInstance().getZalraNoJsonClient().people_delfollow(
                LoginModel.getInstance().getUserID(), 
                userId,
                LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {
                    
                    @Override
                    public void handleResponse(JSONObject _response, Object data) {
                        // parse response
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            String followtest = jdata.optString("follow");
                            if(followtest!=null && followtest.compareTo("SUCCESS")==0){
                                notifyListeners(JsonRpcState.delFollow_success);
                            }else {
                                notifyListeners(JsonRpcState.FAILED);
                            }
                        }
                    }
                    
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
                });
        // post request
        TaskQueue.getSharedQueue().add(this);
    }
}
