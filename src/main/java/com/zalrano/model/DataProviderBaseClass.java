/*
 * Base for objects that fetch data for one JsonRpcModel and report the outcome through a
 * TraceDataStatusRobotMini built from that model. requestData routes to the abstract
 * requestDataFromNetwork. The database and content-provider hooks do nothing by default, and
 * requestDataFromDataBase returns false. Subclasses call askForRquestingData before sending, store
 * the parsed reply with setJson, and turn it into their own data in assembleData.
 */
package com.zalrano.model;

import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.Logger;

import org.json.JSONObject;

public abstract class DataProviderBaseClass {

	/** Source the data was loaded from */
	public static final int DATA_READY_FROM_NETWORK 			= 1;
	public static final int DATA_READY_FROM_DATABSE 			= 2;
	public static final int DATA_READY_FROM_CONTENTPROVIDER 	= 3;
	
   
    /**
     * Default page size returned by getNUM.
     */
    protected static final int NUM_LIST = 20;
    protected static final int NUM_GRID = 21;
    
    protected final String 				TAG		    		    	= getClass().getSimpleName();	
    private TraceDataStatusRobotMini 	pTracerRobot;
    
    private Object						mCachedData;
    private JSONObject					pJson;
    private JsonRpcModel				pModel;
    /**
     * Holds the success, failed and error states at indices 0, 1 and 2; with the one-argument
     * constructor all three are null.
     */
    private JsonRpcState[]				mStates;
    
    public DataProviderBaseClass(final JsonRpcModel model) {
    	this(model, null, null, null);
	}
    
    public DataProviderBaseClass(final JsonRpcModel model, 
    		final JsonRpcState successState, final JsonRpcState failedState, final JsonRpcState errorState) {
    	pModel = model;
    	mStates = new JsonRpcState[]{successState, failedState, errorState};
    	initDataTracer();
	}
    
    public void LoggerInfo(final String msg){
    	if(Logger.isLoggingEnabled()) Logger.info(TAG, msg);
	}
	protected void LoggerWarn(final String msg){
		if(Logger.isLoggingEnabled()) Logger.warn(TAG, msg);
	}
	protected void LoggerDebug(final String msg){
		if(Logger.isLoggingEnabled()) Logger.debug(TAG, msg);
	}
	protected void LoggerError(final String msg){
		if(Logger.isLoggingEnabled()) Logger.error(TAG, msg);
	}
    
    /**
     * The tracer is bound to the model passed to the constructor.
     */
    private void initDataTracer() {
    	pTracerRobot   = new  TraceDataStatusRobotMini(pModel);
    }
    
    public TraceDataStatusRobotMini getTracerRobot(){
    	return pTracerRobot;
    }
    
    /**
     * The response handlers in the subclasses look the tracer up through getTracerRobot when the
     * reply arrives, so a tracer swapped in mid-request receives that request's state.
     */
    public void setTracerRobot(final TraceDataStatusRobotMini newRobot){
    	pTracerRobot = newRobot;
    }
    
       
    public void requestData(final Object... args) {
    	requestDataFromNetwork(args);
    }
    
    public boolean requestDataFromDataBase(final Object...args){
    	 return false;
    }
    
    public void requestDataFromContentProvider(final Object...args){ }
    
    public void saveDataToDataBase(final Object...args) {   }
    
    public abstract void requestDataFromNetwork(final Object... args);
    
    public abstract void assembleData(final Object... args);
    
    public abstract void clearData();
    
    public JsonRpcModel getModel() {
    	return pModel;
    }
    
    public void setJson(final JSONObject json) {
		pJson = json;
	}
    
    public JSONObject getJson() {
		return pJson;
	}
    
    public void setCachedData(final Object cached, final Object...args) {
		mCachedData = cached;
	}
    
    public Object getCachedData() {
    	return mCachedData;
    }
    
    /** decide if excute requesting data according to dataTracer  */
    public boolean askForRquestingData() {    
    	// Acts as a one-at-a-time gate: when the tracer reports idle, it is switched to operating
    	// and true is returned. A call made while the tracer is not idle gets false, and the
    	// caller skips its request.
    	if(!getTracerRobot().getIsDataIdle()) {
    		return false;
    	} else {
    		getTracerRobot().setDataStatusOperating();
    		return true;
    	}
    }
    
    /**
     * Returns 20; subclasses can override this to request a different page size.
     */
    public int getNUM() {
    	return DataProviderBaseClass.NUM_LIST; 
    }
    
    public JsonRpcState getSuccessState() {
		// Each state getter reads one fixed slot of the array built in the constructor.
		return mStates == null ? null : mStates[0];
	}
    
    public JsonRpcState getFailedState() {
		return mStates == null ? null : mStates[1];
	}
    
    public JsonRpcState getErrorState() {
		return mStates == null ? null : mStates[2];
	}

}
