/*
 * Fetches and sets the current user's interest tags over JSON-RPC and reports each outcome to
 * listeners as a JsonRpcState. Both methods pass the user ID and security key from LoginModel,
 * attach a response handler, and then add this model to the shared TaskQueue. Each handler reports
 * a null parse result as FAILED and any transport error as ERROR. Otherwise it reports a
 * call-specific success state. Nothing from either reply is stored on the model, so listeners
 * learn only whether the call worked.
 */
package com.zalrano.model.login;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class InterestModel extends JsonRpcModel {

    /**
     * 获取兴趣标签列表
     */
    public void v2_user_getinterest() {
        // The handler is attached first, and only then is this model added to the shared queue at
        // the end of the method.
        MainModel.getInstance().getZalraNoJsonClient().v2_user_getinterest(LoginModel.getInstance().getUserID(), 
                LoginModel.getInstance().getSecurityKey(),  
                new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject response, Object userData) {
                        // Any non-null result from parseJsonRpc counts as success here, and its
                        // contents are then dropped.
                        JSONObject jdata = parseJsonRpc(response);
                        if (jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        } else {
                            notifyListeners(JsonRpcState.get_interest_success);
                        }
                    }

                    @Override
                    public void handleError(int errorCode) {
                        // The error code is ignored, so every transport-level error reaches
                        // listeners as the same ERROR state.
                        notifyListeners(JsonRpcState.ERROR);
                    }
                });

        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 设置兴趣标签
     */
    public void v2_user_setinterest(int interest_id) {
        MainModel.getInstance().getZalraNoJsonClient().v2_user_setinterest(LoginModel.getInstance().getUserID(), 
                interest_id, LoginModel.getInstance().getSecurityKey(),  
                new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject response, Object userData) {
                        JSONObject jdata = parseJsonRpc(response);
                        if (jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        } else {
                            // A parsed reply is not enough: the server must also send is_success
                            // as true. optBoolean gives false when the key is absent, so a missing
                            // flag is reported as FAILED.
                            if(jdata.optBoolean("is_success")){
                                notifyListeners(JsonRpcState.set_interest_success);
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

        // Same ordering as the fetch: the callback is registered before the model is queued.
        TaskQueue.getSharedQueue().add(this);
    }
}
