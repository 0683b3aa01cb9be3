/*
 * Loads the topic screen's advert list and event photos into one shared V2TopicDS.
 * TopicDataProvider reads an integer type code from params[0] and passes each call to one of two
 * inner providers. Each inner provider sends a JSON-RPC call through MainModel's client, queues
 * the model on the shared TaskQueue, keeps the parsed JSON and reports success, failure or error
 * through the shared tracer robot. A later assembleData call turns that JSON into the shared data.
 * The advert provider also caches responses in a file and skips responses identical to the last
 * one. It can run a polling thread that waits until advert images are cached and then notifies
 * listeners.
 */
package com.zalrano.model.topic;

import com.zalrano.data.file.FileManager;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.TraceDataStatusRobotMini;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicModel extends JsonRpcModel {

	/**
	 * Type codes read from params[0] by TopicDataProvider's dispatchers; only ADV, PIC_LISTS and
	 * ADV_DOWNLOAED_UPDATE are routed, and any other value does nothing.
	 */
	public static final int DATA_TYPE_ADV = 1;
	public static final int DATA_TYPE_PIC_LISTS = 2;
	public static final int DATA_TYPE_ADV_DOWNLOAED_UPDATE = 4;
	public static final int DATA_TYPE_ADV_CACHE = 5;
	public static final int DATA_TYPE_DO_WHEN_OLD = 6;
	
	private TopicDataProvider mTopicDataProvider;
	
	public TopicDataProvider getTopicDataProvider(){
		return mTopicDataProvider;
	}
	
	public TopicModel(){
		this(null);
	}
	
	/**
	 * A null argument gives the same result as the no-argument constructor: an empty V2TopicDS.
	 */
	public TopicModel(V2TopicDS data){
		if(data != null){
			mTopicDataProvider = new TopicDataProvider(this,data);
		}else{
			mTopicDataProvider = new TopicDataProvider(this);
		}
	}
	
	public class TopicDataProvider extends DataProviderBaseClass{
		
		private V2TopicDS mData;
		private TopicAdvDataProvider mAdvDataProvider;
		private TopicEventsDataProvider mEventsDataProvider;
		public V2TopicDS getData(){
			return mData;
		}
		
		/**
		 * The list returned is mAdvArray, which updateDownloadedAdv empties and refills in place,
		 * so a caller holding it sees later refreshes.
		 */
		public ArrayList<V2TopicDS.V2TopicItemDS> getDataForView(){
			return mAdvDataProvider != null? mAdvDataProvider.getAdvForView():null;
		}
		
		public TopicAdvDataProvider getAdvDataProvider(){
			return mAdvDataProvider;
		}
		
		public TopicEventsDataProvider getEventsDataProvider(){
			return mEventsDataProvider;
		}
		
		public TopicDataProvider(JsonRpcModel model,V2TopicDS data){
			super(model);
			mData = data;
			// Both inner providers share mData and this provider's tracer robot, so their states
			// reach the same observers: SEVEN_TOPIC_ADV_* states for adverts and SEVEN_TOPIC_PIC_*
			// states for photos.
			mAdvDataProvider = new TopicAdvDataProvider(mData, getTracerRobot(), getModel(), JsonRpcState.SEVEN_TOPIC_ADV_SUCCESS, JsonRpcState.SEVEN_TOPIC_ADV_FAILD, JsonRpcState.SEVEN_TOPIC_ADV_ERROR);
			mEventsDataProvider = new TopicEventsDataProvider(mData,getTracerRobot(),getModel(),JsonRpcState.SEVEN_TOPIC_PIC_SUCCESS,JsonRpcState.SEVEN_TOPIC_PIC_FAILD,JsonRpcState.SEVEN_TOPIC_PIC_ERROR);
		}

		public TopicDataProvider(JsonRpcModel model){
			this(model,new V2TopicDS());
		}
		
		/**
		 * Left empty because the network calls are made by the inner providers, reached through
		 * requestData.
		 */
		@Override
		public void requestDataFromNetwork(Object... params) {
			
		}

		@Override
		public void requestData(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("requestData");
			}
			
			// params[0] is read only when askForRquestingData allows it and must be an Integer.
			// The whole params array goes on unchanged, so the advert provider can still read its
			// cache flag from params[1].
			if(askForRquestingData()){
				int type = (Integer) params[0];
				switch(type){
				case DATA_TYPE_ADV:
					mAdvDataProvider.requestData(params);
					break;
				case DATA_TYPE_PIC_LISTS:
					mEventsDataProvider.requestData(params);
					break;
					default:
						break;
				}
			}
		}

		@Override
		public void assembleData(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("assembleData");
			}
			
			// Unlike requestData, there is no gate here; params[0] must always be present and hold
			// an Integer.
			int type = (Integer) params[0];
			switch(type){
			case DATA_TYPE_ADV:
				mAdvDataProvider.assembleData(params);
				break;
			case DATA_TYPE_PIC_LISTS: // get events' info from picture ds
				if(Logger.isLoggingEnabled()){
					LoggerInfo("\t DATA_TYPE_PIC_LISTS");
				}
				mEventsDataProvider.assembleData(params);
				break;
			case DATA_TYPE_ADV_DOWNLOAED_UPDATE:
				mAdvDataProvider.updateDownloadedAdv();
				break;
			default:
				break;
			}
			
		}

		@Override
		public void setCachedData(Object cachedData, Object... params) {

			// Both advert codes reach the advert provider's override, which also turns off its
			// list clearing and marks the status as new.
			int type = (Integer) params[0];
			switch(type){
			case DATA_TYPE_ADV:
				mAdvDataProvider.setCachedData(cachedData,params);
				break;
			case DATA_TYPE_PIC_LISTS: // get events' info from picture ds
				if(Logger.isLoggingEnabled()){
					LoggerInfo("\t DATA_TYPE_PIC_LISTS");
				}
				mEventsDataProvider.setCachedData(cachedData,params);
				break;
			case DATA_TYPE_ADV_DOWNLOAED_UPDATE:
				mAdvDataProvider.setCachedData(cachedData,params);
				break;
			default:
				break;
			}
			
		}

		
		
		@Override
		public void clearData() {
			// Only the shared V2TopicDS is cleared here; the advert provider's own lists are
			// emptied by its own clearData.
			if(mData != null){
				mData.clear();
			}
			
		}


	}
	
	private class TopicEventsDataProvider extends DataProviderBaseClass{
		
		private V2TopicDS mData;
		
		public TopicEventsDataProvider(V2TopicDS data,TraceDataStatusRobotMini robot, JsonRpcModel model,
				JsonRpcState successState, JsonRpcState failedState,
				JsonRpcState errorState) {
			super(model,successState,failedState,errorState);
			mData = data;
			setTracerRobot(robot);
		}
		
		@Override
		public int getNUM(){
			// Sent as the count argument of the topic photo request.
			return 21;
		}
		
		@Override
		public void requestDataFromNetwork(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("requestDataFromNetwork");
			}
			
			final String sid = LoginModel.getInstance().getSecurityKey();
			String userId = LoginModel.getInstance().getUserID();
			
			// The request array must be filled in the shared data before this call. Without it the
			// method returns without sending a request or reporting any state.
			if(mData.mJsonArrayForRequestTopicLists == null){
				if(Logger.isLoggingEnabled()){
					LoggerError("\t 请求无效，请求的jsonArray为空~~");
				}
				return;
			}
			if(Logger.isLoggingEnabled()){
				LoggerInfo("\t start to request data ...");
			}
			
			MainModel.getInstance().getZalraNoJsonClient().v2_event_topicphotos(mData.mJsonArrayForRequestTopicLists, userId, "",getNUM(),sid,new IJSONRPCResponseHandler() {
				
				@Override
				public void onJsonResponse(String rid, JSONObject response, Object data) {
					
					if(Logger.isLoggingEnabled()){
						LoggerInfo("onJsonRespon, seresponse --> "+response);
					}
					
					// If parseJsonRpc returns null, the failed state is sent. Otherwise the JSON
					// is kept for assembleData before the success state goes out, so observers
					// reacting to it can assemble at once.
					JSONObject jdata = parseJsonRpc(response);
					if(jdata != null){
						
						setJson(jdata);
						getTracerRobot().setDataStatusNewAndSendState(getSuccessState());
					}else{
						getTracerRobot().setDataStatusNewAndSendState(getFailedState());
					}
				}
				
				@Override
				public void onError(String rid, int code) {
					getTracerRobot().setDataStatusNewAndSendState(getErrorState());
				}
			});
			
			TaskQueue.getSharedQueue().add(getModel());
		
		}
		
		@Override
		public void assembleData(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("assembleData");
			}
			
			if(getJson() != null){
				if(Logger.isLoggingEnabled()){
					LoggerInfo("\t json is not null ,start to parse...");
				}
				// Clearing the JSON after converting means a repeated assembleData without a new
				// response only logs.
				mData.convertEvent(getJson());
				setJson(null);
			}else{
				if(Logger.isLoggingEnabled()){
					LoggerInfo("\t json is null ...");
				}
			}
		}
		
		@Override
		public void clearData() {
		//由上层数据类统一控制,不能在这里clear
		}
		
	}
	
	private class TopicAdvDataProvider extends DataProviderBaseClass{
		
		private V2TopicDS mData;
		/**
		 * This list starts as mData.mList itself, not a copy, so clearing it empties the shared
		 * data's list.
		 */
		private ArrayList<V2TopicDS.V2TopicItemDS> mAdvAll; // adv list from data,download thread watching it
		private ArrayList<V2TopicDS.V2TopicItemDS> mAdvArray = new ArrayList<V2TopicDS.V2TopicItemDS>(); // adv array for view
		private ArrayList<V2TopicDS.V2TopicItemDS> mAdvDownloaded = new ArrayList<V2TopicDS.V2TopicItemDS>(); // adv list downloaded, download thread set it with data update,controller read it
		private String sLatitude,sLongitude;
		private boolean bIsFromZalrano;
		public JSONObject mJsonForPulling;
		private JSONObject mJsonForDB;
		/**
		 * Starts true and setCachedData sets it to false; nothing in this class sets it back. Once
		 * it is false, clearData leaves the lists alone.
		 */
		private boolean bNeedClearData;
		public TopicAdvDataProvider(V2TopicDS data,TraceDataStatusRobotMini robot,JsonRpcModel model,
				JsonRpcState successState, JsonRpcState failedState,
				JsonRpcState errorState) {
			super(model,successState,failedState,errorState);
			mData = data;
			mAdvAll = mData.mList;
			setTracerRobot(robot);
			bNeedClearData = true;
		}
		
		/**
		 * Acts only when useData is false. A valid fix becomes decimal strings through
		 * concatenation (latitude 31.2 gives "31.2"); no valid fix gives empty strings.
		 */
		private void setLocation(boolean useData){
			if(!useData){
				GLocation loc = LcsManager.getInstance().getLastKnownLocation();
				if(loc != null && loc.isValidLocation()){
					sLatitude = ""+loc.getLatitude();
					sLongitude = ""+loc.getLongitude();
					bIsFromZalrano = false;
				}else{
					sLatitude = "";
					sLongitude = "";
					bIsFromZalrano = false;
				}
			}
		}
		
		@Override
		public void requestDataFromNetwork(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("requestDataFromNetwork");
			}
			
			setLocation(false);
			
			final String sid = LoginModel.getInstance().getSecurityKey();
			// 5 is passed as the count argument, and the third argument is an empty string.
			MainModel.getInstance().getZalraNoJsonClient().v2_topic_adv_advlist(sLatitude, sLongitude, "", 5, sid,new IJSONRPCResponseHandler() {
				
				@Override
				public void onJsonResponse(String rid, JSONObject response, Object data) {
					
					if(Logger.isLoggingEnabled()){
						LoggerInfo("	 onJsonResponse + response --> "+response);
					}
					
					JSONObject jdata = parseJsonRpc(response);
					if(jdata != null){
						
						// Compares the full JSON text with the last response that assembleData
						// used. If they match, the status is set to old and nothing is stored,
						// cached or announced. Example: two identical pulls in a row send the
						// success state only once.
						if(mJsonForPulling != null && mJsonForPulling.toString().equals(jdata.toString())){
							// the old and new data is exactly the same ,need not to refresh
							if(Logger.isLoggingEnabled()){
								LoggerInfo("	 data is exactlly the same ,need not to refresh ...");
							}
							getTracerRobot().setDataStatusOld();
						}else{
							// data is new ,need to update ui
							Logger.info(TAG, "	 adv need updating ,start to update ...");
							
							setJson(jdata); // set json for parsing
							// Passed as the only argument, which matches saveDataToDataBase's
							// check for exactly one parameter.
							saveDataToDataBase(jdata); // at the same time save the new data into db
							getTracerRobot().setDataStatusNewAndSendState(getSuccessState()); // set data new and notify observer
						}
					}else{
						getTracerRobot().setDataStatusNewAndSendState(getFailedState());
					}
				}
				
				@Override
				public void onError(String rid, int code) {
					getTracerRobot().setDataStatusNewAndSendState(getErrorState());
				}
			});
			
			TaskQueue.getSharedQueue().add(getModel());

		}
		
		@Override
		public void requestData(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("requestData");
			}
			
			// params[1], when present, must be a Boolean; true tries the file cache first and
			// falls back to the network on a miss.
			boolean isLoadCache = false;
			if(params != null && params.length > 1){
				isLoadCache = (Boolean) params[1];
			}
			
			if(isLoadCache && requestDataFromDataBase()){
				if(Logger.isLoggingEnabled()){
					LoggerInfo("	 getCache success ...");
				}
			}else{
				requestDataFromNetwork(params);
			}
		}
		
		@Override
		public boolean requestDataFromDataBase(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("requestDataFromDataBase");
			}
			
			
			final String KEY_CACHE = "topic_adv_cache";
			boolean result = false;
			// Reads the entry that saveDataToDataBase writes under the same key. A non-empty
			// object counts as a hit and is kept in mJsonForDB until assembleData consumes it.
			mJsonForDB = FileManager.getPageDataCached(KEY_CACHE);
			if(mJsonForDB != null && mJsonForDB.length() > 0){
				getTracerRobot().setDataStatusCacheDataAndSendState(false, JsonRpcState.SEVEN_TOPIC_ADV_CACHE_SUCCESS);
				result = true;
			}else{
				getTracerRobot().setDataStatusCacheDataAndSendState(false, JsonRpcState.SEVEN_TOPIC_ADV_CACHE_SUCCESS);
			}
			
			return result;
		}
		
		@Override
		public void saveDataToDataBase(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("saveDataToDataBase");
			}
			
			final String KEY_CACHE = "topic_adv_cache";
		
			if(params != null && params.length == 1){
				FileManager.writePageDataToCache(KEY_CACHE,(JSONObject)params[0]);
			}
		}
		
		@Override
		public void assembleData(Object... params) {
			if(Logger.isLoggingEnabled()){
				LoggerInfo("assembleData");
			}
			
			// Sources are used in order: fresh network JSON, then data set from outside through
			// setCachedData, then the file cache. The network branch records mJsonForPulling for
			// the duplicate check and drops both other sources so they cannot later overwrite
			// newer data.
			if(getJson() != null){ // data is from network
				if(Logger.isLoggingEnabled()){
					LoggerInfo("	 data is from network ...");
				}
				
				mData.convertAdv(getJson());
				mJsonForPulling = getJson();
				setJson(null);
				// This goes through the override below, so it also turns off list clearing and
				// marks the status new.
				setCachedData(null);
				mJsonForDB = null;
				updateAdvAll(true);
			}else if(getCachedData() != null){
				if(Logger.isLoggingEnabled()){
					LoggerInfo("	 data from cache and set by front page ,ie this is the page of left adv ...");
				}
				// Nothing is converted in this branch; whatever mData.mList already holds is
				// published.
				updateAdvAll(true);
				setCachedData(null);
			}else if(mJsonForDB != null){
				if(Logger.isLoggingEnabled()){
					LoggerInfo("	 data from cache ...");
				}
				// A conversion failure is printed and swallowed. The finally block drops
				// mJsonForDB either way, so a bad cache entry is tried only once.
				try{
					
					mData.convertAdv(mJsonForDB);
					updateAdvAll(true);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					mJsonForDB = null; // release now 
				}
				
			}
			
		}

		@Override
		public void setCachedData(Object cachedData, Object... params) {
			// Besides storing the value, this disables clearData's clearing and marks the status
			// new with the success state.
			super.setCachedData(cachedData, params);
			bNeedClearData = false;
			
			getTracerRobot().setDataStatusNew(getSuccessState());
		}
		
		@Override
		public void clearData() {
			// After updateAdvAll, mAdvDownloaded is the same list as mAdvAll, so the first two
			// clears empty one list, which is mData's.
			if(bNeedClearData){ // in case it has been set to false ,may no data new and no update ui
				mAdvAll.clear();
				mAdvDownloaded.clear();
				mAdvArray.clear();
			}
			
		}
		
		/********************************for view********************************/
		public ArrayList<V2TopicDS.V2TopicItemDS> getAdvForView(){
			return mAdvArray;
		}
		/**
		 * Copies while holding the lock on mAdvDownloaded, the same lock the polling thread holds
		 * while rebuilding it, so the view list never receives a half-built list.
		 */
		public void updateDownloadedAdv(){
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"updateDownloadedAdv");
			}
			synchronized (mAdvDownloaded) {
				if(mAdvArray == null || mAdvDownloaded == null){
					return;
				}
				mAdvArray.clear();
				for(int i = 0;i < mAdvDownloaded.size();++i){
					mAdvArray.add(mAdvDownloaded.get(i));
				}				
			}

		}
		/********************************for view end********************************/
		
		// follow the data's list and treat every adv as downloaded, then notify
		private void updateAdvAll(boolean isForceRefresh){
			if(Logger.isLoggingEnabled()){
				Logger.info(TAG,"updateAdvAll");
			}
			if(mAdvAll != mData.mList){
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG,"\t list is changed ,start to set ...");
				}
				mAdvAll = mData.mList;
			}
			mAdvDownloaded = mAdvAll;
			onDownloadedAdvUpdate();
		}
		
		/********************************adv download thread********************************/
		private boolean mDownloadAdvThreadSwitch = false;
		private boolean bIsDownloadThreadAlive = false;
		private Runnable mDownloadAdvRunnable = new Runnable() {
			
			@Override
			public void run() {
				bIsDownloadThreadAlive = true;
				try{
					// Each pass rebuilds the downloaded list from adverts whose image ImageManager
					// has cached, queues the rest for download and notifies if the count changed.
					// Example: 4 adverts with 3 cached gives 3 and one queued; a later pass
					// finding 4 notifies and breaks.
					while(mDownloadAdvThreadSwitch && mAdvAll != null && mAdvArray != null && mAdvDownloaded != null){ // download switch and data condition
							
							synchronized (mAdvDownloaded) {
								// The size before the rebuild, kept to detect whether this pass
								// changed the count.
								int downloadLength = mAdvDownloaded.size(); // this length can only be used in the range of one loop
								mAdvDownloaded.clear();
								int length = mAdvAll.size();
								for(int i = 0;i < length;i++){
									if(ImageManager.getInstance().getCacheBitmap(mAdvAll.get(i).mAdv.getImagename()) != null){
										mAdvDownloaded.add(mAdvAll.get(i));
									}else{
										ImageManager.getInstance().addUrlToQueue(mAdvAll.get(i).mAdv.getImagename());
									}
								}
								
								if(mAdvDownloaded.size() != downloadLength){ // either the adv is on cleaning or this is the first time to find some downloaded
									onDownloadedAdvUpdate(); // update downloaded adv
								}
							}
							
							// all the downloaded ,over, break to finish
							if(mAdvDownloaded.size() == mAdvAll.size()){
								break;
							}
							
						// Waits 5000 ms between passes, so a newly cached image is noticed up to
						// five seconds later.
						Thread.sleep(5000);  // instead of while true ,have a rest
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Reset even after an exception, so the next start launches a new thread
					// instead of only setting the switch.
					bIsDownloadThreadAlive = false;
				}
			}
		};
		
		
		/**
		 * Does nothing with no adverts. Forcing empties the downloaded list so the counts differ
		 * and polling starts. Example: 3 adverts all downloaded but 0 in the view list sends only
		 * a notification.
		 */
		public void startDownloadAdv(boolean isForceRefresh){
			if(mAdvAll.size() > 0){ // size of data
				if(isForceRefresh){
					mAdvDownloaded.clear();
				}
				
				
				if(mAdvAll.size() != mAdvDownloaded.size()){ // download if necessary 
					startDownloadThreadActually();
				}else{
					if(mAdvDownloaded.size() != mAdvArray.size()){ 
						notifyAdvChanged();
					}
				}
				
				
			}
		}
		
		public void cancelDownloadAdv(){
			stopDownloadThreadActually();
		}
		
		/**
		 * When a thread is still alive, only the switch is turned back on, so it keeps looping and
		 * a second thread is never started.
		 */
		private void startDownloadThreadActually(){
			if(bIsDownloadThreadAlive){
				if(!mDownloadAdvThreadSwitch){
					mDownloadAdvThreadSwitch = true;
				}
			}else{
				mDownloadAdvThreadSwitch = true;
				new Thread(mDownloadAdvRunnable).start();
			}
			
		}
		
		/**
		 * Only clears the flag; the thread stops at its next loop check, after its current sleep.
		 */
		private void stopDownloadThreadActually(){
			mDownloadAdvThreadSwitch = false;
		}
		
		private void onDownloadedAdvUpdate(){
			notifyAdvChanged();
		}
		
		private void notifyAdvChanged(){
			notifyListeners(JsonRpcState.SEVEN_TOPIC_ADV_DOWNLOADED_CHANGED);
		}

		/********************************adv download thread end********************************/		
	}
}
