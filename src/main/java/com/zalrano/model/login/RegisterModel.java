/*
 * Drives the sign-up flow over JSON-RPC: it fetches the terms URL, sends and checks a phone code,
 * registers by phone or email, sets basic profile info, sends reminders and loads a captcha image.
 * Each request registers a handler with the client, then queues this model on the shared
 * TaskQueue. Results reach listeners as JsonRpcState values, while fetched data stays in fields
 * that callers read through getters. Registration records the account and password when it is sent
 * and the sid and user_id when the response arrives. updateUserIDAndSid then copies them into
 * LoginModel after register_success.
 */
package com.zalrano.model.login;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ResponseType;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class RegisterModel extends JsonRpcModel{
    
    private String _termsUrl;
    /**
     * Captcha image loaded by doGetAuthCode. It stays here until releaseAuthCode recycles it.
     */
    private Bitmap _authcode;
    
    /**
     * account and password are recorded when a registration is sent, and sid and user_id come from
     * its response; updateUserIDAndSid reads all four.
     */
    private String account;
    private String password;
    private String sid;
    private long user_id;
    
    /**
     * Returns the held bitmap itself. After releaseAuthCode this returns null, and any reference
     * taken earlier points to a recycled bitmap.
     */
    public Bitmap getAuthCode() {
        return _authcode;
    }
    
    public String getTermsUrl(){
        return _termsUrl;
    }
    
    /**
     * The isRecycled check keeps a second call from recycling twice. Nulling the field lets a
     * later doGetAuthCode store a fresh image.
     */
    public void releaseAuthCode() {
        if(_authcode!=null && !_authcode.isRecycled()) {
            _authcode.recycle();
        }
        _authcode = null;
    } 
    
    public void do_ailingdi_security_terms (){
        MainModel.getInstance().getZalraNoJsonClient().ailingdi_security_terms(
                new JSONRPCResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject _response,Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            // optString yields "" when "url" is missing, and terms_success is
                            // still reported in that case.
                            _termsUrl = jdata.optString("url");
                            notifyListeners(JsonRpcState.terms_success);
                        }
                    }
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }
    
    public void v2_security_getcode(String phoneno){
        MainModel.getInstance().getZalraNoJsonClient().v2_security_getcode(
                phoneno, LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {                    

                    @Override
                    public void handleResponse(JSONObject _response,
                            Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            // optBoolean gives false when "is_success" is absent, so a missing
                            // flag counts as FAILED.
                            if(jdata.optBoolean("is_success"))
                                notifyListeners(JsonRpcState.getcode_success);
                            else 
                                notifyListeners(JsonRpcState.FAILED);
                        }
                    }

                    @Override
                    public void handleError(int arg0) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }
    /**
     * Same reply handling as v2_security_getcode: only a true "is_success" gives
     * checkcode_success.
     */
    public void v2_security_checkcode(String phoneno,String code){
        MainModel.getInstance().getZalraNoJsonClient().v2_security_checkcode(
                phoneno,code,LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject _response,
                            Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            if(jdata.optBoolean("is_success"))
                                notifyListeners(JsonRpcState.checkcode_success);
                            else 
                                notifyListeners(JsonRpcState.FAILED);
                        }
                    }

                    @Override
                    public void handleError(int arg0) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }
    
    /**
     * Phone registration sends an empty password, so updateUserIDAndSid later stores "" as the
     * password.
     */
    public void user_register_by_phone(String phone_num, String verify_code) {
        v2_user_register(phone_num, "phone", "", verify_code);
    }
    public void user_register_by_email(String email, String password, String verify_code) {
        v2_user_register(email, "email", password, verify_code);
    }
    
    /**
     * Copies the registered identity into LoginModel only if the last registration returned a
     * positive user_id and a non-empty sid; otherwise it does nothing. Call it after
     * register_success.
     */
    public void updateUserIDAndSid() {
        if(user_id > 0 && !TextUtils.isEmpty(sid)) {
            LoginModel.getInstance().setUserId(user_id);
            LoginModel.getInstance().setSecurityKey(sid);
            LoginModel.getInstance().setLoginValues(account, password, true, false);
        }
    }
    
    /**
     * The account and password are stored before the request because the response does not carry
     * them and updateUserIDAndSid needs them later.
     */
    private void v2_user_register(String account, String reg_type, String password, String verify_code) {
        this.account = account;
        this.password = password;
        MainModel.getInstance().getZalraNoJsonClient().v2_user_register(
                account, reg_type, password, verify_code,
                LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject response,
                            Object data) {
                        JSONObject jdata = parseJsonRpc(response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            // Both fields are overwritten on every parsed reply. Missing fields
                            // become "" and 0, which reports FAILED and makes updateUserIDAndSid a
                            // no-op.
                            sid = jdata.optString("sid");
                            user_id = jdata.optLong("user_id");
                            if(user_id > 0 && !TextUtils.isEmpty(sid))
                                notifyListeners(JsonRpcState.register_success);
                            else
                                notifyListeners(JsonRpcState.FAILED);
                        }
                    }

                    @Override
                    public void handleError(int arg0) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * Success requires a true "is_success", as with the code checks.
     */
    public void v2_user_setbasicinfo(String dispname,boolean sex,String birth,String track){
        MainModel.getInstance().getZalraNoJsonClient().v2_user_setbasicinfo(
                dispname,sex,birth,track,LoginModel.getInstance().getSecurityKey(),
                new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject _response,
                            Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            if(jdata.optBoolean("is_success"))
                                notifyListeners(JsonRpcState.setbasicinfo_success);
                            else
                                notifyListeners(JsonRpcState.FAILED);
                        }
                    }

                    @Override
                    public void handleError(int arg0) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * Sends the registerNewUser call, and any reply that parses counts as remind_success.
     */
    public void phoneRemind(String dispname,String emal,
            String psword,String phone,String country){
        MainModel.getInstance().getZalraNoJsonClient().registerNewUser(
                dispname,emal,psword,phone,country,
                new JSONRPCResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject _response,
                            Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            notifyListeners(JsonRpcState.remind_success);
                        }
                    }
                    @Override
                    public void handleError(int _error) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
            
        });
        TaskQueue.getSharedQueue().add(this);
    }
    
    public void emailRemind(String email){
        MainModel.getInstance().getZalraNoJsonClient().emailRemind(
                email, 
                new JSONRPCResponseHandler() {
                
                    @Override
                    public void handleResponse(JSONObject _response,Object data) {
                        JSONObject jdata = parseJsonRpc(_response);
                        if(jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        }else {
                            // Two checks must both pass: the inherited _responseType must be
                            // SUCCESS, and "emailsend" must equal "SUCCESS" exactly. optString
                            // returns "" when "emailsend" is absent, so that case reports FAILED.
                            if(_responseType == ResponseType.SUCCESS){
                                String emailsend = jdata.optString("emailsend");
                                if(emailsend.compareTo("SUCCESS")==0) {
                                    notifyListeners(JsonRpcState.remind_success);
                                } else {
                                    notifyListeners(JsonRpcState.FAILED);
                                }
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
        TaskQueue.getSharedQueue().add(this);
    }

    
    /**
     * The download runs on a new thread instead of the TaskQueue, so listeners get
     * authcode_success on that background thread. The image URL is read from the shared database
     * key "register_authcode_url", and the given default is used when it is not set.
     */
    public void doGetAuthCode() {
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                _authcode = AndroidUtil.getBitmapFromUrl(com.zalrano.data.SharedDatabase.getInstance().getDBString("register_authcode_url", "http://wap.photoshare.example/genauthcodenew.php"));
                notifyListeners(JsonRpcState.authcode_success);
            }
        });
        t.start();
    }
}
