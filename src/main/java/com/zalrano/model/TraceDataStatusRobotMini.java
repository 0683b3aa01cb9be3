/*
 * Tracks which stage a JSON-RPC data load has reached, holding one DataStatus value and the last
 * JsonRpcState handed in, and lets callers query it. The status starts as EMPTY and changes only
 * through the setter methods. Each method ending in AndSendState also stores the given state and
 * passes it to the JsonRpcModel's listeners through sendNotice. The stored state survives later
 * status changes, so getDelayedNotice can read it and resendDalayedNotice can send it again.
 */
package com.zalrano.model;

import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.Logger;

public class TraceDataStatusRobotMini {
	private final String TAG;
	
	
	/**
	 * Null until setDataStatusNew or an AndSendState method stores a value, and replaced only by
	 * those methods, so it can lag behind mDataStatus.
	 */
	private JsonRpcState mJsonState;
	private DataStatus mDataStatus;
	/**
	 * Used only by sendNotice, so every notice goes to this model's listeners.
	 */
	private JsonRpcModel mModel;
	public TraceDataStatusRobotMini(JsonRpcModel jsonRpcModel) {
		TAG=TraceDataStatusRobotMini.class.getSimpleName();
		mModel=jsonRpcModel;
		initParameters();
	}
	
	

	private void initParameters(){
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "initParameters");
		mDataStatus=DataStatus.EMPTY;
	}
	
	/**
	 * Stores the state without notifying anyone; resendDalayedNotice can deliver it later.
	 */
	public void setDataStatusNew(JsonRpcState jsonState){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusNew");
		
		
		mDataStatus=DataStatus.NEW;
		mJsonState=jsonState;
	}
	
	/**
	 * Sets NEW but keeps the previously stored mJsonState, so getIsDataIdle still judges NEW by
	 * that earlier state.
	 */
	public void resetDataStatusNew(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusNew");
		
		mDataStatus=DataStatus.NEW;
	}
	
	
	public void setDataStatusOld(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusOld");
		
		mDataStatus=DataStatus.OLD;
	}
	
	/**
	 * With firstTime true the status becomes OPERATING_FIRSTTIME, which isDataOperating does not
	 * match; only isDataOperatingFirstTime does.
	 */
	public void setDataStatusOperating(boolean firstTime){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusOperating");
		if(firstTime)
			mDataStatus=DataStatus.OPERATING_FIRSTTIME;
		else
			mDataStatus=DataStatus.OPERATING;
	}
	
	public void setDataStatusOperating(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusOperating");
		setDataStatusOperating(false);
	}

	
	public void setDataStatusParcing(){
		mDataStatus=DataStatus.PARCING_DATA;
	}
	
	public void setDataStatusParcedFinished(){
		
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusParcedFinished");
		
		
		mDataStatus=DataStatus.PARCE_DATA_FINISHED;
	}
	
	public void setDataStatusEmpty(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusEmpty");
		
		mDataStatus=DataStatus.EMPTY;
	}
	
	/**
	 * Changes only the status; unlike setDataStatusCacheDataAndSendState it leaves mJsonState as
	 * it was and sends nothing.
	 */
	public void setDataStatusCacheData(boolean isCacheDataComplete){
		if(isCacheDataComplete){
			mDataStatus=DataStatus.CACHE_DATA_COMPLETE;
		}else{
			mDataStatus=DataStatus.CACHE_DATA_NOT_COMPLETE;
		}
	}
	
	public void setDataStatusCacheDataAndSendState(boolean isCacheDataComplete, JsonRpcState jsonState){
		if(isCacheDataComplete){
			mDataStatus=DataStatus.CACHE_DATA_COMPLETE;
		}else{
			mDataStatus=DataStatus.CACHE_DATA_NOT_COMPLETE;
		}
		
		mJsonState=jsonState;
		sendNotice(mJsonState);
	}
	public DataStatus getDataStatus(){
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "getDataStatus");
		}
		if(Logger.isLoggingEnabled()){
			Logger.info(TAG, "\t status is "+mDataStatus);
		}
		return mDataStatus;
	}
	

	public boolean isDataNew(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "isDataNew");
		if(mDataStatus==DataStatus.NEW){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t false");
			return false;
		}
	}
	
	public boolean isDataOld(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "isDataOld");
		if(mDataStatus==DataStatus.OLD){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t false");
			return false;
		}
	}
	
	public boolean isDataOperating(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "isDataOperating");
		if(mDataStatus==DataStatus.OPERATING){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return false");
			return false;
		}
	}
	
	public boolean isDataOperatingFirstTime(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "isDataOperatingFirstTime");
		if(mDataStatus==DataStatus.OPERATING_FIRSTTIME){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return false");
			return false;
		}
	}
	
	public boolean isDataEmpty(){
		if(Logger.isLoggingEnabled())
		Logger.debug(TAG, "isDataEmpty");
		if(mDataStatus==DataStatus.EMPTY){
			if(Logger.isLoggingEnabled())Logger.info(TAG, "\t return true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())Logger.info(TAG, "\t return false");
			return false;
		}
	}
	
	
	public boolean isDataParcingData(){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "isDataParcingData");
		if(mDataStatus==DataStatus.PARCING_DATA){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return true");
			return true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return false");
			return false;
		}
	}
	
	/**
	 * Returns true for EMPTY, OLD and both cache statuses, and false for OPERATING,
	 * OPERATING_FIRSTTIME, PARCING_DATA and PARCE_DATA_FINISHED. NEW is false except in the case
	 * below.
	 */
	public boolean getIsDataIdle(){
		boolean result=false;
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "getIsDataIdle");
		if(mDataStatus==DataStatus.EMPTY||mDataStatus==DataStatus.OLD||
				mDataStatus==DataStatus.CACHE_DATA_NOT_COMPLETE||
				mDataStatus==DataStatus.CACHE_DATA_COMPLETE){
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return true");
			result= true;
		}else{
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "\t return false");
			result= false;
		}
		
		// a finished message list load counts as idle as well
		if(mDataStatus==DataStatus.NEW){
			// For example, setDataStatusNew(SEVEN_MESSAGE_LIST_SUCCESS) followed by
			// getIsDataIdle() returns true, while NEW with any other stored state, or with none,
			// returns false.
			if(mJsonState!=null){
				if(mJsonState==JsonRpcState.SEVEN_MESSAGE_LIST_SUCCESS){
					result= true;
				}
			}
		}
		return result;
	}

	/**
	 * Passes the state to notifyListeners unchanged, including null if no state has been stored
	 * yet.
	 */
	private void sendNotice(JsonRpcState jsonState) {
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "sendNotice");
		mModel.notifyListeners(jsonState);
	}

	public void setDataStatusNewAndSendState(JsonRpcState jsonState){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG, "setDataStatusNewAndSendState");
		
		
		mDataStatus=DataStatus.NEW;
		mJsonState=jsonState;
		sendNotice(mJsonState);
	}
	
	/**
	 * OLD counts as idle in getIsDataIdle, so listeners receive this state after the load has
	 * already left the busy statuses.
	 */
	public void setDataStatusOldAndSendState(JsonRpcState jsonState){
		if(Logger.isLoggingEnabled())
			Logger.debug(TAG,"setDataStatusOldAndSendState");
		mDataStatus=DataStatus.OLD;
		mJsonState=jsonState;
		sendNotice(mJsonState);
	}

	/**
	 * Sends the last stored state again without changing mDataStatus; before any state is stored
	 * it sends null.
	 */
	public void resendDalayedNotice() {
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "resendDalayedNotice");
		sendNotice(mJsonState);
	}
	
	public JsonRpcState getDelayedNotice(){
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "getDelayedNotice");
		return mJsonState;
	}

}
