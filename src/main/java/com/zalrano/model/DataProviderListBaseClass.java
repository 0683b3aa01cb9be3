/*
 * Fetches a list one page at a time. requestDataFromNetwork works out the paging values, passes
 * them with a response handler to the subclass's myRequestNetwokData, and queues the model on the
 * shared TaskQueue. The handler stores the parsed JSON and reports a success, failed or error
 * state through the tracer. assembleData later converts that stored JSON into mListData.
 */
package com.zalrano.model;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides list data (list/grid) requested page by page from the network.
 */
public abstract  class DataProviderListBaseClass extends DataProviderBaseClass {
	
	protected V2ListBaseClass 			mListData;
	
	public DataProviderListBaseClass(final JsonRpcModel model, final V2ListBaseClass list, 
			final JsonRpcState success, final JsonRpcState failed, final JsonRpcState error){
		super(model, success, failed, error);
		mListData    = list;
	}
	
	public List<?> getList() {
		return mListData == null ? null : mListData.getList();
	}
	
	public V2ListBaseClass getData() {
		return mListData;
	}
	
    @Override
	public void requestDataFromNetwork(final Object ... args) {
		if(!askForRquestingData()) {
			if(Logger.isLoggingEnabled()) LoggerDebug("busy...");
			return;
		}
		
		// args[0] must be a Boolean refresh flag. A refresh starts from the top with an empty
		// sinceId and offset 0. Otherwise paging continues from the held list: with 40 items
		// already held, the offset is 40 and getNUM() more items are requested.
		final boolean isRefresh = (Boolean)args[0];		
		final String  sinceId   = isRefresh ? "" : mListData.getSinceId();
		final int     offset    = isRefresh ? 0  : mListData.getList().size();
		final String  sid       = LoginModel.getInstance().getSecurityKey();
		final JSONRPCResponseHandler responseHandler = new JSONRPCResponseHandler(){
				@Override
				public void handleResponse(final JSONObject response, final Object data) {
					if(Logger.isLoggingEnabled()) LoggerInfo("response is "+response);
					final JSONObject jdata = getModel().parseJsonRpc(response);
					if(jdata != null){
						setJson(jdata);
						// The refresh flag is recorded on the list before the success state is
						// sent.
						mListData.setIsRefresh(isRefresh);
						getTracerRobot().setDataStatusNewAndSendState(getSuccessState());
					}else{
						getTracerRobot().setDataStatusNewAndSendState(getFailedState());
					}
				}

				@Override
				public void handleError(int e) {
					getTracerRobot().setDataStatusNewAndSendState(getErrorState());
				}
		};
		myRequestNetwokData( isRefresh, sinceId, offset, getNUM(), sid, responseHandler, args);
		// The model is queued only after myRequestNetwokData has been given the handler.
		TaskQueue.getSharedQueue().add(getModel());
	}

	public abstract void myRequestNetwokData(final boolean isRefresh, 
			final String sinceId, final int offset, final int num, final String sid, 
			final JSONRPCResponseHandler handler, final Object ... args);
	
	@Override
	public void assembleData(Object... args) {
		if(getJson()!=null){
			try {
				mListData.convert(getJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON is dropped even when conversion throws, so a second call does nothing until
			// a new response arrives.
			setJson(null);
		}
	}
	
	@Override
	public void clearData() {
		if(mListData != null) {
			// Empties the held list in place; the mListData object itself is kept.
			mListData.getList().clear();
		}
	}
	
}
