/*
 * Keeps three data providers for one JSON-RPC model: the followed-event stream, the advertisements
 * mixed into that stream, and the result of a finished upload. Each provider first stores raw
 * JSON, from a page cache file, a network callback or an upload notification, and reports a state
 * through the tracer robot. A later assembleData call turns that stored JSON into the shared data
 * objects. The advertisement provider and the upload provider both write into the event provider's
 * V2EventList, so that list is the state they share. Network requests register a response handler
 * and only run once the model is added to the shared TaskQueue.
 */
package com.zalrano.model.event;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2AdvertismentForStreamListDS;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.queue.NotifyModel;
import com.zalrano.queue.STATUS;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.download.SaveFileManager;
import com.zalrano.view.event.EventFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModel extends JsonRpcModel{
	
	private EventDataProvider mEventDataProvider ;
	public EventDataProvider getEventDataProvider(){
		return mEventDataProvider;
	}
	
	private UploadDataProvider mUploadDataProvider ;
	public UploadDataProvider getUploadDataProvider(){
		return mUploadDataProvider;
	}
	
	private DataProviderAdv mAdvDataProvider ;
	public DataProviderAdv getAdvDataProvider(){
		return mAdvDataProvider;
	}
	
	
	/**
	 * The event provider must be built first, because the advertisement provider takes its mData
	 * and registers itself on it; reversing these lines would dereference a null
	 * mEventDataProvider.
	 */
	public EventModel() {
		mEventDataProvider = new EventDataProvider(this);
		mUploadDataProvider = new UploadDataProvider(this);
		mAdvDataProvider = new DataProviderAdv(this , mEventDataProvider.mData);
	}
	
	
	/**
	 * Raw JSON waits in mJsonForDB (from cache) or mJsonForNetwork (from the server) until
	 * assembleData converts it into mData; each field is cleared once it is used.
	 */
	public class EventDataProvider extends DataProviderBaseClass{

		public V2EventList mData ;
		
		private JSONObject mJsonForDB ;
		
		private JSONObject mJsonForNetwork ;
		
		
		public EventDataProvider(JsonRpcModel model) {
			super(model);
			mData = new V2EventList();
		}

		@Override
		public void requestData(Object... params) {
			if(Logger.isLoggingEnabled())LoggerInfo("requestData");
			
			// Callers pass at least two Booleans: params[0] is the refresh flag read by
			// requestDataFromNetwork and params[1] the cache flag. For example, (true, true) tries
			// the cache first and, if the cache is empty, goes to the network with refresh on.
			boolean isLoadCache = (Boolean)params[1];
	
			if(!isLoadCache || !requestDataFromDataBase()){
				requestDataFromNetwork(params);
			}
		}

		@Override
		public boolean requestDataFromDataBase(Object... params) {
			if(Logger.isLoggingEnabled())LoggerInfo("requestDataFromDataBase");
			
			boolean _rs = false ;
			// A missing or empty cached object counts as a miss, so the caller goes to the
			// network; a hit keeps the JSON for assembleData.
			mJsonForDB = FileManager.getPageDataCached("event_page_cache");
			
			if(Logger.isLoggingEnabled())LoggerInfo("\t mJsonForDB is "+mJsonForDB);
			
			
			if(mJsonForDB!=null && mJsonForDB.length()>0){
				
				_rs = true;
				
				getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_EVENT_SUCCESS);
			}
			
			return _rs;
		}

		@Override
		public void saveDataToDataBase(Object... params) {
			
			// A single argument is treated as the raw server JSON and written as is; otherwise
			// mData is reconverted, and on a conversion exception nothing is written.
			if(params!=null && params.length==1){
				
				FileManager.writePageDataToCache("event_page_cache", (JSONObject)params[0]);
				
			}else if (mData != null) {
				try {
					
					JSONObject obj = mData.reconvert();
					
					FileManager.writePageDataToCache("event_page_cache" , obj);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				} 
			}
			
		}

		@Override
		public void requestDataFromNetwork(Object... params) {
			
			if(Logger.isLoggingEnabled())LoggerInfo("requestDataFromNetwork");
			
			if (askForRquestingData()) {
				
				if(Logger.isLoggingEnabled())LoggerInfo("\t start to request ...");
				
				final boolean isRefresh = (Boolean)params[0];
						
				// A refresh sends an empty sinceID so the list starts over; otherwise the request
				// continues from the since id of the data already held.
				String sinceID = isRefresh?"":mData.getSinceId();
				
				MainModel.getInstance().getZalraNoJsonClient().v2EventList("follow" , sinceID, mData.sEvent_Id, getNUM(), SharedDatabase.getInstance().getViewMode(), LoginModel.getInstance().getSecurityKey(), new IJSONRPCResponseHandler(){

					@Override
					public void onJsonResponse(String rid, JSONObject response, Object data) {
						
						if(Logger.isLoggingEnabled())LoggerInfo("onJsonResponse");
						
						if(Logger.isLoggingEnabled())LoggerInfo("\t response is "+response);
						
						// A reply that parseJsonRpc rejects gives the FAILED state, while a
						// transport error in onError gives the separate ERROR state.
						JSONObject jdata = parseJsonRpc(response);
						
						if (null != jdata) {
							
							mJsonForNetwork = jdata;
							
							mData.setIsRefresh(isRefresh);
							
							// Only refreshed results are cached, so the cache holds the first page
							// rather than a later one.
							if(isRefresh){
								saveDataToDataBase(mJsonForNetwork);
							}
							getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_EVENT_SUCCESS);
							
						} else {
							
							getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_EVENT_FAILED);
						}

					}

					@Override
					public void onError(String rid, int code) {
						if(Logger.isLoggingEnabled())LoggerInfo("onError");
						
						getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_EVENT_EORROR);
					}
					
				});
				
				// The handler above only fires after the model is queued; when askForRquestingData
				// returns false, nothing is sent or queued.
				TaskQueue.getSharedQueue().add(EventModel.this);
			}
		}

		@Override
		public void assembleData(Object... params) {
			
			if(Logger.isLoggingEnabled())LoggerInfo("assembleData");
			
			// Cached JSON takes priority: if both fields are set, the network JSON waits for the
			// next call. Cache data is always treated as a refresh and marks the new-stream count
			// as invalid.
			if(mJsonForDB!=null){
				
				try {
					mData.setIsRefresh(true);
					mData.convert( mJsonForDB );
					mData.setNewStreamCountInvalid();
					SharedDatabase.getInstance().setEventID(mData.sEvent_Id);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Cleared in finally so the same JSON is not converted again, even after a
					// parse failure.
					mJsonForDB = null ;
				}
				
			}else if(mJsonForNetwork!=null){
				
				try {
					mData.convert( mJsonForNetwork);
					// Only refreshed network data closes the new-event notice and stores the event
					// id; paged results skip both.
					if(mData.isRefresh()){
						
						ServiceModel.getInstance().closeNewEvents();
						
						SharedDatabase.getInstance().setEventID(mData.sEvent_Id);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mJsonForNetwork = null ;
				}
			}
		}
		
		@Override
		public void clearData() {
			Logger.debug(TAG, "clearData");
			if(mData!=null){
				mData.mList.clear();
			}
		}
		
		
	}
	

	/**
	 * Fetches advertisements for the current location, caches them under "event_adv_cache" and
	 * pushes them into the event list through updateListDataForAdv.
	 */
	public class DataProviderAdv extends DataProviderBaseClass{

		private V2EventList mEventData ;
		
		public V2AdvertismentForStreamListDS mData ;
		
		private JSONObject mJson ;
		
		private JSONObject mJsonForDB ;
		
		private JSONObject mJsonForPulling ;
		
		public DataProviderAdv(JsonRpcModel model , V2EventList event) {
			super(model);
			mData = new V2AdvertismentForStreamListDS();
			mEventData = event;
			// The event list and this provider now hold the same advertisement object.
			mEventData.setAdvData(mData);
		}

		
		@Override
		public void requestData(Object... params) {
			
			if(Logger.isLoggingEnabled())LoggerInfo("requestData");
			
			// Unlike the event provider, the cache flag is optional here and defaults to false.
			boolean isLoadCache = false ;
			
			if(params!=null && params.length>0){
				isLoadCache = (Boolean)params[0];
			}
			
			if(Logger.isLoggingEnabled())LoggerInfo("\t isLoadCache = "+isLoadCache);
			
			// The cache is used only if the caller asks for it and the stored ad timestamp is
			// recent. Because of short-circuiting, needReqestAdvFromNetwork, which may clear ad
			// records, runs only when isLoadCache is true.
			if(isLoadCache && !needReqestAdvFromNetwork()){
				if(!requestDataFromDataBase()){
					requestDataFromNetwork();
				}
			}else{
				requestDataFromNetwork();
			}
		}
		
		
		@Override
		public boolean requestDataFromDataBase(Object... params) {
			
			if(Logger.isLoggingEnabled())LoggerInfo("requestDataFromDataBase");
			
			boolean _rs = false ;
			
			mJsonForDB = FileManager.getPageDataCached("event_adv_cache");
			
			if(Logger.isLoggingEnabled())LoggerInfo("\t mJsonForDB = "+mJsonForDB);
			
			if(mJsonForDB!=null && mJsonForDB.length()>0){
				
				_rs = true;
				
				getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.ADV_SUCCESS_FROM_DB);
			}
			
			return _rs;
		}


		@Override
		public void requestDataFromNetwork(Object... params) {
			
			if(Logger.isLoggingEnabled())LoggerInfo("requestDataFromNetwork");
			
			
			if(askForRquestingData()){
				
				if(Logger.isLoggingEnabled())LoggerInfo("\t start to request ...");
				
				// With no known location, the request sends 0,0.
				double lat = 0d;
				double lon = 0d;
				
				GLocation currentLocation = LcsManager.getInstance().getLastKnownLocation();
				
				if (currentLocation != null) {
					lat = currentLocation.getLatitude();
					lon = currentLocation.getLongitude();
				}
				
				MainModel.getInstance().getZalraNoJsonClient().adv_list(LoginModel.getInstance().getSecurityKey() , lat, lon , null , 
						new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response , Object data) {
						
						// Reads the "data" member directly instead of going through parseJsonRpc.
						JSONObject jdata = response.optJSONObject("data");
						
						if(null != jdata){
							
							mJson = jdata ;
							if(Logger.isLoggingEnabled())LoggerInfo("\t mJsonForPulling is "+mJsonForPulling);
							if(Logger.isLoggingEnabled())LoggerInfo("\t mJson is "+mJson);
							// Compared with the last network payload already assembled, by string.
							// An identical reply only marks the status as old and sends no state,
							// so the list is not rebuilt.
							if(mJsonForPulling!=null && mJsonForPulling.toString().equals(jdata.toString()) ){
								
								if(Logger.isLoggingEnabled())LoggerInfo("\t need not to update adv ,adv is totally the same ...");
								getTracerRobot().setDataStatusOld();
								
							}else{
								
								if(Logger.isLoggingEnabled())LoggerInfo("\t data is not the same with server ,start to update data from network...");
								
								getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.ADV_SUCCESS);
							}
							
						} else {
							
							getTracerRobot().setDataStatusOldAndSendState(JsonRpcState.ERROR);
							
						}
						
					}

					@Override
					public void handleError(int code) {
						getTracerRobot().setDataStatusOldAndSendState(JsonRpcState.ERROR);
					}
					
				});
				
				TaskQueue.getSharedQueue().add(getModel());
				
			}else{
				if(Logger.isLoggingEnabled())LoggerInfo("\t busy ,return ...");
			}
		}



		@Override
		public void assembleData(Object... params) {
			
			// Tag 1 converts the network JSON and tag 2 the cached JSON; a null array counts as 1.
			// Any other tag converts nothing but still pushes the current ads into the event list.
			int tag = null==params?1:(Integer)params[0];
			
			switch (tag) {
			case 1:
				
				if(mJson!=null){
					
					try {
						mData.convert( mJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// After a network conversion, the ads are cached and the payload is kept for
					// the duplicate check in the response handler.
					saveDataToDataBase();
					mJsonForPulling = mJson ;
					mJson = null ;
				}else{
					// Nothing new to convert, so the event list is left as is.
					return ;
				}
				
				break;
			case 2:
				
				if(mJsonForDB!=null && mJsonForDB.length()>0){
					
					// The cache path empties the list before converting, while the network path
					// converts into the existing list.
					mData.mList.clear();
					try {
						mData.convert(mJsonForDB);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					mJsonForDB = null;
					
				}else{
					return ;
				}
				
				break;
			default:
				break;
			}
			
			mEventData.updateListDataForAdv(mData);
		}

		@Override
		public void saveDataToDataBase(Object... params) {

			if(Logger.isLoggingEnabled())LoggerInfo("saveDataToDataBase");
			
			if(mData!=null){
				
				JSONObject toSave = null ;
				try {
					toSave = mData.reconvert();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(Logger.isLoggingEnabled())LoggerInfo("\t toSave is "+toSave);
				
				if(toSave!=null){
					FileManager.writePageDataToCache("event_adv_cache" , toSave);
				}
			}
		}
		
		@Override
		public void clearData() {
			if(mData!=null){
				// The current ads are written to the cache before the list is emptied and the
				// reference dropped.
				saveDataToDataBase();
				mData.mList.clear();
				mData = null ;
			}
		}
		
		
		private boolean needReqestAdvFromNetwork(){
			
			if(Logger.isLoggingEnabled())Logger.info(TAG , "needReqestAdvFromNetwork");
			
			// "event_adv" holds the time of the last reset as yyyy/MM/dd/HH. flag stays -1 with no
			// stored time, becomes 0 when checkTimeForDayOfMonth returns true (logged as more than
			// a day), and 1 otherwise. Any flag other than 1 clears the ad records, stores the
			// current hour and returns true. For example, a first run with no time gives -1, a
			// reset, and a network request.
			String time = SharedDatabase.getInstance().getDBString("event_adv");
			
			int flag = -1 ;
			
			if(Logger.isLoggingEnabled())Logger.info(TAG , "\t time is "+time);
			if(!TextUtils.isEmpty(time)){
				
				if(AndroidUtil.checkTimeForDayOfMonth("yyyy/MM/dd/HH", time, 1)){
					if(Logger.isLoggingEnabled())Logger.info(TAG , "\t > one day ...");
					flag = 0 ;
				}else{
					if(Logger.isLoggingEnabled())Logger.info(TAG , "\t Not > one day ...");
					
					if(Logger.isLoggingEnabled())Logger.info(TAG , "\t Not > one day ...");
					flag = 1 ;
				}
			}
			
			boolean flag2 =  true ;
			
			if(flag!=1){
				if(Logger.isLoggingEnabled())Logger.info(TAG , "\t clear all the adv tag ");
				SharedDatabase.getInstance().clearAdvRecord();
				SharedDatabase.getInstance().setEventAdv(AndroidUtil.createTime("yyyy/MM/dd/HH"));
			}else{
				if(Logger.isLoggingEnabled())Logger.info(TAG , "\t return false ...");
				flag2 = false ;
			}
			
			
			return flag2 ;
		}
		
		/**
		 * delete one adv 
		 * @param adv
		 */
		public void deleteOneAdv(V2Advertisment adv){
			if(adv!=null){
				mData.mList.remove(adv);
			}
		}
		/**
		 * mData delete 
		 */
		public void deleteData() {
			mData.mList.clear();
			mEventData.updateListDataForAdv(mData);
		}
	}
	
	
	
	
	/**
	 * Follows one upload's NotifyModel, turns its status changes into tracer states and, on
	 * completion, keeps the server's item JSON. assembleData then builds a stream item from that
	 * JSON, stores the media locally and adds the item to the event list.
	 */
	public class UploadDataProvider extends DataProviderBaseClass{

		public JSONObject mJson ;
		
		public V2StreamItemDS mData ;
		
		private NotifyModel mUploadData ;

		private String mAudioPath ;
		
		private STATUS mLastStatus ;
		
		public UploadDataProvider(JsonRpcModel model) {
			super(model);
			mJson = getJson();
			mData = new V2StreamItemDS(mJson);
		}

		public Bitmap getThumbnail(){
			return mUploadData!=null? mUploadData.getThumbnailBitmap():null;
		}
		
		public Bitmap getThumbnailOriginal(){
			return mUploadData!=null? mUploadData.getThumbnailOriginalBitmap():null;
		}
		
		private Uri getThumbnailUrl(){
			return mUploadData!=null? mUploadData.getThumbnailPath():null;
		}
		
		/**
		 * A null uploadData is ignored and the previous upload is kept. STANDBY, RESTART and START
		 * send nothing; every other status sends UPLOAD_DATA_READY.
		 */
		public void setNotifyData(NotifyModel uploadData , EventFragment fragment){
			Logger.info(TAG , "setNotifyData uploadData -> "+uploadData+" fragment -> "+fragment);
			if(uploadData!=null){
					
				mUploadData = uploadData ;
				
				STATUS e = mUploadData.getStatus();
				
				Logger.debug(TAG, "\t e --> "+e.toString());
				
				switch (e) {
				case STANDBY:
				case RESTART:
				case START:
					break;
				case COMPLETE:
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_DATA_READY);
					break;
				default:
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_DATA_READY);
					break;
				}
				
			}
		}
		
		public void dealNotifyData(){
			
			Logger.info(TAG , "dealNotifyData");
			
			if(mUploadData!=null){
				STATUS status = mUploadData.getStatus();
				Logger.debug(TAG, "\t status is "+status.toString());
				switch (status) {
				case PRETREATMENT:
					// The pretreatment state is only reported for uploads that are not pictures.
					if(mUploadData!=null && !mUploadData.isPictureUpload()){
						getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_VIDEO_PRETREATMENT);
					}
					break;
				case RUNNING:
					// Together with mLastStatus, this sends the uploading state once per run of
					// RUNNING updates: RUNNING, RUNNING, RUNNING gives a single state.
					if(mLastStatus!=STATUS.RUNNING){
						getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_VIDEO_UPLOADING);
					}
					
					
					break;
				case ERROR:
				case TIMEOUT:
				case CANCELLED:
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_FAILED);
					break;
				case COMPLETE:
					
					Object dat = mUploadData.getData();
					
					JSONObject jsonDataObject = null ;
					
					// Completion data may be a JSON string or a JSONObject. A string that fails to
					// parse, or any other type, leaves jsonDataObject null, and then no state is
					// sent.
					if(dat!=null && dat instanceof String){
						try {
							jsonDataObject = new JSONObject((String)dat);
						} catch (JSONException e) {
						}
					}else if( dat!=null && dat instanceof JSONObject){
						jsonDataObject = (JSONObject)dat;
					}
					if (null != jsonDataObject) {
						// The media URL becomes the local path that assembleData saves from.
						setCachedJson(jsonDataObject , mUploadData.getMediaUrl());
					}
					
					break;
				case FATAL_ERROR:
					
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_FATAL_ERROR);
					
					break;

				default:
					break;
				}
				
				// Stored after every status so the RUNNING check compares against the previous
				// update.
				mLastStatus = status ;
			}
			
		}

		@Override
		public void assembleData(Object... params) {
			// mJson is nulled at the end, so each completed upload is assembled once.
			if(mJson != null) {
				mData = new V2StreamItemDS(mJson);

				if(!TextUtils.isEmpty(mAudioPath)){
					
					File fileSource = new File(mAudioPath);
					
					Logger.error(TAG, "\t mAudioPath --> "+mAudioPath+" fileSource.exists() -> "+fileSource.exists()+" fileSource.isDirectory() -> "+fileSource.isDirectory());
					
					Logger.debug(TAG, "\t save start to save ~");
					
					// Audio info wins over video. For video, the file is saved only when
					// isPic2Native is set, and the local file is deleted in both cases. Any
					// exception is caught so that the item is still added below.
					if(fileSource!=null && fileSource.exists() && !fileSource.isDirectory()){
						
						try {
							
							if(!TextUtils.isEmpty(mData.mAudioInfo.vAudio)){
								Logger.debug(TAG, "\t save audio --> "+mData.mAudioInfo.vAudio);
								
								SaveFileManager.instance().copyFile(mData.mAudioInfo.vAudio , mAudioPath , true);
							}else if(!TextUtils.isEmpty(mData.mVideoInfo.vVideo)){
								
								Logger.debug(TAG, "\t save video --> "+mData.mVideoInfo.vVideo);
								
								if(SharedDatabase.getInstance().isPic2Native()){
									FileUtil.saveVideo(mData.mVideoInfo,fileSource);
								}
								
								FileManager.delete(fileSource);
							}
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Logger.warn(TAG, "\t file is not valid ,need not to save ");
					}
				}else{
					Logger.warn(TAG, "\t path is null , can not save ...");
				}
				
				Uri uri = getThumbnailUrl();
				if( null != uri ) {
					ImageMerger.getInstance().saveUploadBitmapForUoload(uri);
				}

				// The item goes into the shared event list, and the upload record is then handed
				// to AddPlaceModel for deletion.
				mEventDataProvider.mData.addUploadStream(mData);
				mJson = null;
				
				AddPlaceModel.getInstance().addToDelete(mUploadData);
			}
		}

		@Override
		public void requestDataFromNetwork(Object... params) {
		}
		
		@Override
		public void clearData() {
			mData = null;
			mJson = null;
		}
		
		public void setCachedJson(JSONObject json , Object... params) {
			
			LoggerDebug("setCachedJson ");
			
			if (null != json) {
				
				JSONObject jdata = parseJsonRpc(json);
				
				// A reply that wraps the item in "Place" is unwrapped to that inner object.
				if(jdata != null && jdata.has("Place")){
					jdata = jdata.optJSONObject("Place");
				}

				if(null!=jdata){
					mJson = jdata;
					
					// When the JSON is accepted, params[0] must be present and must be a String
					// path.
					mAudioPath = (String) params[0];
					
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_SUCCESS);
				}else{
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_FAILED);
				}
			}else{
				getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.UPLOAD_FAILED);
			}
		}
		
	}

}
