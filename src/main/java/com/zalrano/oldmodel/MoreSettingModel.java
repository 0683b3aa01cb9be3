/*
 * Sends the camera setting to the server and records in SharedDatabase whether the server accepted
 * it. The class keeps a lazily created singleton. Once a reply is parsed, or a transport error
 * arrives, the static slot is cleared so that the next getInstance builds a fresh model. Listeners
 * are notified only when invoke is interrupted.
 */
package com.zalrano.oldmodel;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class MoreSettingModel extends JsonRpcModel{
    private static final String TAG = "MoreSettingModel";
    private static MoreSettingModel instance;
    
    public static MoreSettingModel getInstance(){
        if(instance == null){
            instance = new MoreSettingModel();
        }
        return instance;
    }
    /**
     *调用修改摄像头设置的接口 
     * @param cameraType
     */
    public void dosetCameraRequest(int cameraType){
        // For a parsed reply the stored flag equals is_success, and a missing key reads as false.
        // If parseJsonRpc returns null, neither the flag nor the singleton slot changes.
        String sid = LoginModel.getInstance().getSecurityKey();
        MainModel.getInstance().getZalraNoJsonClient().tuding_setCamera(String.valueOf(cameraType), sid, new JSONRPCResponseHandler(){
            
            @Override
            public void handleResponse(JSONObject response, Object data) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, response.toString());
                }
                
                MoreSettingModel model = MoreSettingModel.this;
                JSONObject jdata = model.parseJsonRpc(response);
                if(jdata != null){
                    boolean success = jdata.optBoolean("is_success");
                    if(success){
                        SharedDatabase.getInstance().setCameraSuccess(true);
                    }else{
                        SharedDatabase.getInstance().setCameraSuccess(false);
                    }
                    MoreSettingModel.this.cleanModel();
                }
            }

            @Override
            public void handleError(int code) {
                SharedDatabase.getInstance().setCameraSuccess(false);
                MoreSettingModel.this.cleanModel();
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }
    
    /**
     * Drops only the static reference; the current object still finishes its callback.
     */
    private void cleanModel(){
        instance = null;
    }
    
    /**
     * rsp 0 maps to ACCESS_DENIED; any other value leaves _responseType as it was.
     */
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
        }catch(InterruptedException e){
        	notifyListeners(JsonRpcState.ERROR);
        }

    }

}
