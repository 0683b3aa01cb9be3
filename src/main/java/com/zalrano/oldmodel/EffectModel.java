/*
 * Singleton model that runs an effect-place search over JSON-RPC and keeps the latest parsed
 * result for listeners. do_tuding_search_effect_place builds a handler, sends the query through
 * the client from MainModel, and queues the model on the shared TaskQueue. The handler stores the
 * result and notifies SUCCESS, FAILED or ERROR; on success, getJdata then returns the new result.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.TaskQueue;

import org.json.JSONObject;

public class EffectModel extends JsonRpcModel {

	private static final String TAG = "EffectModel" ; 
	private static EffectModel  instance = null ; 
	/**
	 * Fixed value sent as a string with every search.
	 */
	private final  String       NUM      = "24" ; 
	/**
	 * Last successful search result; it stays null until the first success and is left unchanged
	 * by failures and errors.
	 */
	private JSONObject          jdata    ;
	
	/**
	 * 单例模式
	 */
	public static EffectModel getInstance() {

		if (instance == null) {
			instance = new EffectModel();
		}
		return instance;
	}
	
	/**
	 * 私有化构造函数
	 */
	private EffectModel() {}
	
	public JSONObject getJdata() {
		return jdata;
	}
	
	
	// ------------------------------------------------------------
	// implementation of abstract methods
	// ------------------------------------------------------------
	@Override
	protected void parseResponseType(int rsp) {
		// Only code 0 maps to ACCESS_DENIED; any other code leaves _responseType as it was.
		if ( rsp == 0 )
			_responseType = ResponseType.ACCESS_DENIED ; 
	}

	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null , null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
		}
	}
	
	public void do_tuding_search_effect_place( String effect_type , int offset, String update_time) {
		
		JSONRPCResponseHandler mResponseHandler = new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject data, Object extraData) {
				
				// This local variable shadows the field, which is why the field is written through
				// EffectModel.this.jdata.
				JSONObject jdata = parseJsonRpc(data);
				if ( jdata == null) {
					
					notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
					
				} else {
					
					/*
					 * 将结果保存下来，并且通知观察者
					 */
					EffectModel.this.jdata = jdata;

					notifyListeners(JsonRpcModel.JsonRpcState.SUCCESS);
				}
			}
			
			@Override
			public void handleError(int statusCode) {
				notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
			}
		};
		
		// The offset is sent as text, so 48 becomes "48", alongside NUM and update_time.
		MainModel
		.getInstance()
		.getZalraNoJsonClient()
		.do_tuding_search_efect_place(effect_type, LoginModel.getInstance().getSecurityKey(), NUM, String.valueOf(offset) , update_time, mResponseHandler);
		
		TaskQueue.getSharedQueue().add(this);
	}
}
