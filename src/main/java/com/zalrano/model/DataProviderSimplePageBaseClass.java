/*
 * Fetches one non-list object over the network and converts it into the JSONObjectConversionable
 * passed in. After askForRquestingData passes, the subclass's myRequestNetwokData receives the
 * session key and a handler, and the model is queued. The handler stores the parsed JSON and
 * reports a state, and assembleData converts the stored JSON.
 */
package com.zalrano.model;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

/** request data by simple page item network... */
public abstract class DataProviderSimplePageBaseClass extends DataProviderBaseClass {

	private JSONObjectConversionable	mData;
	/**
	 * The response handler reads its success, failed and error states from this array, at indices
	 * 0, 1 and 2, rather than from the base class getters. Those getters return null here because
	 * super receives only the model.
	 */
	private JsonRpcState[]				mStates;
	
	public DataProviderSimplePageBaseClass(final JSONObjectConversionable data, final JsonRpcModel model, 
			final JsonRpcState success, final JsonRpcState failed, final JsonRpcState error) {
		super(model);
		mData    = data;
		mStates = new JsonRpcState[]{success, failed, error};
	}
	
	public Object getData() {
		return mData;
	}

	@Override
	public void requestDataFromNetwork(final Object... args) {
		if(!askForRquestingData()) {
			if(Logger.isLoggingEnabled()) LoggerDebug("busy...");
			return;
		}
		final String sid       = LoginModel.getInstance().getSecurityKey();
		final JSONRPCResponseHandler responseHandler = new JSONRPCResponseHandler(){
				@Override
				public void handleResponse(final JSONObject response, final Object data) {
					if(Logger.isLoggingEnabled()) LoggerInfo("response is "+response);
					final JSONObject jdata = getModel().parseJsonRpc(response);
					if(jdata != null){
						setJson(jdata);
						getTracerRobot().setDataStatusNewAndSendState(mStates[0]);
					}else{
						getTracerRobot().setDataStatusNewAndSendState(mStates[1]);
					}
				}

				@Override
				public void handleError(int e) {
					getTracerRobot().setDataStatusNewAndSendState(mStates[2]);
				}
		};
		myRequestNetwokData(sid, responseHandler, args);
		TaskQueue.getSharedQueue().add(getModel());
	}
	
	public abstract void myRequestNetwokData(final String sid, 
			final JSONRPCResponseHandler handler, final Object ... args);
	
	@Override
	public void clearData() {}
	
	@Override
	public void assembleData(Object... args) {
		// Conversion consumes the stored JSON: it is cleared even if convert throws, and nothing
		// happens while no JSON is stored.
		if(getJson()!=null){
			try {
				mData.convert(getJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setJson(null);
		}
	}

}
