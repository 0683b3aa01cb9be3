/*
 * Singleton model that sends sharing and statistics calls to the JSON-RPC server: share setting
 * changes, voice and video play counts, share sync text, ad clicks and forward results. Each
 * request method reads the session key, and often the user ID, from LoginModel. It builds an
 * anonymous response handler, passes it to the client obtained from MainModel, and then adds this
 * model to the shared TaskQueue. The play-count methods change counters locally before the reply
 * and adjust them in the handlers. shareGood keeps a pending-sync flag in SharedDatabase that a
 * successful reply resets to 0.
 */
package com.zalrano.oldmodel;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CommonUseModel extends JsonRpcModel {

	private static final String   TAG			= "CommonUseModel";    
	/**
	 * Created lazily by getInstance and set back to null by clearProperties, so the next
	 * getInstance builds a fresh model.
	 */
	private static CommonUseModel mInstance		= null;
	/**
	 * Bundle set and read only through the accessors below; it lives as long as this instance, so
	 * clearProperties drops it along with the singleton.
	 */
	private Bundle  tempDataForDialog;
    
	public static CommonUseModel getInstance() {
		if (mInstance == null) {
			mInstance = new CommonUseModel();
		}
		return mInstance;
	}

	// ------------------------------------------------------------
	// implementation of abstract methods
	// ------------------------------------------------------------
	@Override
	protected void parseResponseType(int rsp) {
		/*
		 * do nothing at current time
		 */
	}

	@Override
	public void invoke() {
		try {
			// All three arguments are null; an interrupt while sending is reported to listeners as
			// ERROR instead of being thrown on.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
		}
	}

	public void clearProperties() {
		// Only the static reference is dropped; callers still holding the old object keep using
		// it, while getInstance returns a new one.
		mInstance = null;
	}
    
    public void shareGood( boolean shareable ) {
    	
    	if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "shareGood");
    	}
    	
    	if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "\t shareable = " + shareable);
    	}
    	
        final String sid = LoginModel.getInstance().getSecurityKey();
        
        // -----------------------------------------
        // mark the third-party sync as pending until the server confirms
        // -----------------------------------------
        if ( shareable ) {
        	
        	// Flag values are 1 when sharing is turned on, 2 when it is turned off, and 0 once the
        	// server confirms. Example: shareGood(false) stores 2; a reply with is_success true
        	// resets it to 0, while an unparsable or unsuccessful reply leaves 2 in place.
        	SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 1);
        	
        } else {
        	
        	SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 2);
        }
        // -----------------------------------------
        
    	JSONRPCResponseHandler mResponseManager = new JSONRPCResponseHandler() {
    		
    		@Override
    		public void handleResponse(JSONObject data, Object extraData) {
    			
    			JSONObject jdata = parseJsonRpc(data);

    			if (jdata != null) {
    				
    				if (Logger.isLoggingEnabled()) {
        	            Logger.info(TAG, "\t jdata = " + jdata.toString());
    	    		}
    				
    				// Only a successful result clears the pending flag; any other reply changes
    				// nothing here.
    				if (jdata.optBoolean("is_success")) {
    					
    					if (Logger.isLoggingEnabled()) {
    						
        	            Logger.info(TAG, "\t success ...");
    			    		
    			    	}
    					
    					/*
    					 * 同步数据库
    					 */
    					SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 0);
    				} 
     			}
    		}

    		@Override
    		public void handleError(int statusCode) {
    			// A transport error notifies ERROR but leaves the pending flag as stored above.
    			notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
    		}
    	};

    	// The request is handed to the client first and the model is queued after it, the same
    	// order every request method in this class follows.
    	MainModel.getInstance().getZalraNoJsonClient().shareGood(shareable, sid, mResponseManager);
    	TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 发送播放统计（仅在从头开始播放时发送）。
     * 
     * @param voiceData
     * @param uiCallBacks
     */
	public void doTudingSendPlayStatics(final IVoiceDataCallbacks voiceData, IVoiceUiCallBacks uiCallBacks) {

		// Rejects the call when either argument is null, when playback has already moved past
		// position 0, or when the item has no owner ID to send, so only a play from the beginning
		// is counted.
		if ( uiCallBacks == null || voiceData == null || voiceData.getPlayPosition() > 0 
				|| TextUtils.isEmpty(voiceData.getVoiceBelonged())) {
			
			if (Logger.isLoggingEnabled()) {
				
	            Logger.info(TAG, "\t Reject ...");
		    	}
			
		} 
		else {
			
			final WeakReference<IVoiceUiCallBacks> mUiRef  	= new WeakReference<IVoiceUiCallBacks>(uiCallBacks);
				
			/*
			 * 本地先累加播放次数并刷新界面
			 */
			if (voiceData.isNeedSendPlayStatistic()) {
			
				// The count is raised locally before any reply: with a count of 10 and the flag
				// set, the count becomes 11 and the flag is cleared, so the view can show 11 at
				// once.
				voiceData.setPlayedCount(voiceData.getPlayedCount() + 1);
				voiceData.setIsNeedSendPlayStatistic(false);
				
				// get() is checked before use because the weakly held view can be cleared at any
				// time.
				if (mUiRef != null && mUiRef.get() != null) {

					mUiRef.get().updateView(voiceData);
				}
			}
				
			JSONRPCResponseHandler callBack = new JSONRPCResponseHandler() {
					
				@Override
				public void handleResponse(JSONObject response, Object extraData) {
						
					JSONObject obj = parseJsonRpc(response);				
					// Nothing changes when the flag is already cleared or the server reports
					// success; only a reply that finds the flag still set adds one and clears the
					// flag.
					if (!voiceData.isNeedSendPlayStatistic() || (obj != null && obj.optBoolean("is_success"))) {
							
							return;
					}
						
					voiceData.setPlayedCount(voiceData.getPlayedCount() + 1);
					voiceData.setIsNeedSendPlayStatistic(false);
				}
					
				@Override
				public void handleError(int statusCode) {
					/*
					 * 如果线上播放次数统计失败，则次数减 1
					 */
					if (voiceData.isNeedSendPlayStatistic()) {
						// The count is lowered only while the flag is still set, and the flag
						// stays set afterwards.
						voiceData.setPlayedCount(voiceData.getPlayedCount() - 1);
						voiceData.setIsNeedSendPlayStatistic(true);
					}
				}
			};

			// Sends the user ID, the owner ID and the session key; the handler above adjusts
			// voiceData when the reply arrives.
			MainModel.getInstance().getZalraNoJsonClient().v2PlacePlay(LoginModel.getInstance().getUserID(), 
					voiceData.getVoiceBelonged(), LoginModel.getInstance().getSecurityKey(), callBack);
				TaskQueue.getSharedQueue().add(this);
				
		}
	}

	public void doTudingSendVideoPlayStatics(final IVideoDataCallBack videoData,WeakReference<TextView> playCountTextView) {

		// Null items and items without an owner ID are skipped, with no request sent.
		if (videoData != null && !TextUtils.isEmpty(videoData.getVoiceBelonged())) {

			// The count is raised before the request and rolled back by the handlers: a count of 5
			// becomes 6, then returns to 5 if the reply is unparsable or unsuccessful, or if the
			// request errors.
			videoData.setPlayedCount(videoData.getPlayedCount() + 1);
			JSONRPCResponseHandler callBack = new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object extraData) {
					
					JSONObject obj = parseJsonRpc(response);
					if (obj == null || !obj.optBoolean("is_success")) {
						/*
						 * 有响应但是返回结果不好
						 */
						videoData.setPlayedCount(videoData.getPlayedCount() - 1);
					}
				}

				@Override
				public void handleError(int statusCode) {
					/*
					 * 请求出错
					 */
					videoData.setPlayedCount(videoData.getPlayedCount() - 1);
				}
			};
			MainModel.getInstance().getZalraNoJsonClient().v2VideoPlay(LoginModel.getInstance().getUserID(),
					videoData.getVoiceBelonged(), LoginModel.getInstance().getSecurityKey(), callBack);
			TaskQueue.getSharedQueue().add(this);
        }
    }
	
	public Bundle getTempDataForDialog() {
		return tempDataForDialog;
	}

	public void setTempDataForDialog(Bundle tempDataForDialog) {
		this.tempDataForDialog = tempDataForDialog;
	}
	
	public void shareSysn(String content,int flag)
	{
		String sid = LoginModel.getInstance().getSecurityKey();
		// The reply is parsed, but neither a success nor an error changes any state or notifies
		// listeners.
		JSONRPCResponseHandler mResponseManager = new JSONRPCResponseHandler() {
    		
    		@Override
    		public void handleResponse(JSONObject data, Object extraData) {
    			
    			JSONObject jdata = parseJsonRpc(data);
    			if (jdata != null) {
    				
    				if (jdata.optBoolean("is_success")) { 
    			
    				} 
     			}
    		}

    		@Override
    		public void handleError(int statusCode) {
    		}
    	};
    	MainModel.getInstance().getZalraNoJsonClient().shareSyn(content, flag, sid, mResponseManager);
    	TaskQueue.getSharedQueue().add(this);
	}
	
	
	public void sendAdvClickStatistic(String advId) {

		// Null or empty ad IDs are skipped, so no request is sent and nothing is queued.
		if (!TextUtils.isEmpty(advId)) {

			final String sid = LoginModel.getInstance().getSecurityKey();
			final String userId = LoginModel.getInstance().getUserID();
			
	    	// Both the reply and any error are ignored.
	    	JSONRPCResponseHandler mResponseManager = new JSONRPCResponseHandler() {
	    		
	    		@Override
	    		public void handleResponse(JSONObject data, Object extraData) {
	    			
	    			
	    		}

	    		@Override
	    		public void handleError(int statusCode) {
	    		}
	    	};
	    	
	    	MainModel.getInstance().getZalraNoJsonClient().v2_adv_click(advId, userId, sid, mResponseManager);
	    	TaskQueue.getSharedQueue().add(this);
		}
	}
	
	
	public void sendWeichatStatistic(String id, int ret, String tag) {

		if (!TextUtils.isEmpty(id)) {

			final String sid = LoginModel.getInstance().getSecurityKey();
			final String userId = LoginModel.getInstance().getUserID();
			
	    	JSONRPCResponseHandler mResponseManager = new JSONRPCResponseHandler() {
	    		
	    		@Override
	    		public void handleResponse(JSONObject data, Object extraData) {
	    			
	    			
	    		}

	    		@Override
	    		public void handleError(int statusCode) {
	    		}
	    	};
	    	
	    	// ret and tag are passed through unchanged together with the forward ID, the user ID
	    	// and the session key.
	    	MainModel.getInstance().getZalraNoJsonClient().v2_place_weixinforward(id, userId, ret, tag, sid, mResponseManager);
	    	TaskQueue.getSharedQueue().add(this);
		}
	}
}
