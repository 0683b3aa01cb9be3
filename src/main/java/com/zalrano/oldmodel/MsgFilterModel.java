/*
 * Sends the user's message filter choice together with the user id and the security key, and on
 * success stores the same choice in SharedDatabase. The reply handler reports SUCCESS, FAILED or
 * ERROR to listeners. The model adds itself to the shared TaskQueue, and invoke calls sendRequest.
 */
package com.zalrano.oldmodel;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class MsgFilterModel extends JsonRpcModel{

    private static final String TAG = "MsgFilterModel";
    
    
    /**
     * 设置消息过滤设置接口
     * @param isAll  为true时发送0，代表接收所有消息；为false时发送1，代表只接收与你相关的消息
     */
    public void setMsgFilter(final boolean isAll){
        int filter = isAll ? 0 : 1;
        String sid = LoginModel.getInstance().getSecurityKey();
        MainModel.getInstance().getZalraNoJsonClient().setMsgFilter(String.valueOf(filter), 
                LoginModel.getInstance().getUserID(), sid, new JSONRPCResponseHandler(){
            
            @Override
            public void handleResponse(JSONObject response, Object data) {
                
                MsgFilterModel model = MsgFilterModel.this;
                JSONObject jdata = model.parseJsonRpc(response);
                if(jdata != null){
                    boolean isSuccess = jdata.optBoolean("is_success");
                    if(isSuccess){
                        // The local setting changes only after is_success comes back true, and a
                        // missing is_success key counts as false. A refused or unparsable reply
                        // therefore leaves the previous choice in SharedDatabase.
                        SharedDatabase.getInstance().setMSGFilter(isAll);
                        notifyListeners(JsonRpcState.SUCCESS);
                    }else{
                        notifyListeners(JsonRpcState.FAILED);
                    }
                }else{
                    notifyListeners(JsonRpcState.FAILED);
                }
            }

            @Override
            public void handleError(int code) {
                // A transport error reports ERROR rather than FAILED and leaves the stored setting
                // unchanged.
                notifyListeners(JsonRpcState.ERROR);
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }
    @Override
    protected void parseResponseType(int rsp) {
        // Only rsp 0 is mapped, to ACCESS_DENIED; other values leave _responseType alone.
        if (rsp == 0) {
            _responseType = ResponseType.ACCESS_DENIED;
        }
    }
    @Override
    public void invoke() {
        try {
            MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
        }catch(InterruptedException e){
        	notifyListeners(JsonRpcState.ERROR);
        }

    }
    
}
