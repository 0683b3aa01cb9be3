/*
 * Decides, for each play request on a voice item, whether to start a download, drop the tap or
 * start playback, and keeps the item's downloading flag and view in step. It remembers the URL of
 * the last item that began downloading or playing, along with the caller's sleep flag, and uses
 * them to drop stale taps. The same UI callbacks feed both this helper and the PlayerManager it
 * creates.
 */
package com.zalrano.voice;

import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.util.download.VoiceDownLoadType;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

public class VoiceDownloadHelper {
	private static final String TAG = "VoiceDownloadHelper";
    public static final int POST_PLAY_RESULT_ERROR = -1;
    public static final int POST_PLAY_RESULT_START_DOWNLOADING = 1;
    public static final int POST_PLAY_RESULT_NOT_THE_LAST_URL = 2;
    public static final int POST_PLAY_RESULT_START_PLAY = 3;
    private String sLastClickUrl;
    private PlayerManager mPlayerManager;
    private IVoiceUiCallBacks mUiCallBacks;
    private boolean bIsViewOnSleep = false;

    /**
     * Null data is ignored; otherwise the flag change is pushed to the view at once through the UI
     * callbacks.
     */
    private void setVoiceIsDownloading(IVoiceDataCallbacks data, boolean downloading){
        if(data != null) {
        	data.setIsDownloading(downloading);
            mUiCallBacks.updateView(data);
        }
    }
    
    public void sendPlayStatistic(IVoiceDataCallbacks data) {
    	CommonUseModel.getInstance().doTudingSendPlayStatics(data, mUiCallBacks);
    }

    public VoiceDownloadHelper(IVoiceUiCallBacks callBacks) {
        this.mPlayerManager = new PlayerManager(callBacks);
        this.mUiCallBacks = callBacks;
    }
    
    public void setViewSleepModel(boolean isSleep) {
    	this.bIsViewOnSleep = isSleep;
    }

    /**
     * @return 返回POST_PLAY_RESULT_ERROR表示参数错误
     * 返回POST_PLAY_RESULT_START_DOWNLOADING表示开始下载
     * 返回POST_PLAY_RESULT_NOT_THE_LAST_URL表示该URL不是最后点击
     * 返回POST_PLAY_RESULT_START_PLAY表示直接播放
     */
    public int postPlayRequest (boolean bfirstClick, IVoiceDataCallbacks data, VoiceDownLoadType strategy) {
    	// The shared player is released before the argument check, so even a rejected request
    	// stops current playback.
    	MediaPlaySingleInstance.getInstance().releasePlayer();
    	
        if(data == null || data.isDataInvalid())
            return POST_PLAY_RESULT_ERROR;
        // A null return is taken to mean the file is not yet cached. The URL then becomes the last
        // click, so a later request for it is not treated as stale.
        if(MediaDownloadManager.instance().downloadAudioFile(data.getDownloadUrl(), null, strategy, data) == null){
            //本地文件尚未缓存，开始下载
            sLastClickUrl = data.getDownloadUrl();
            setVoiceIsDownloading(data,true);
            return POST_PLAY_RESULT_START_DOWNLOADING;
        } else if( (bfirstClick && sLastClickUrl != null && data.getDownloadUrl().compareTo(sLastClickUrl) != 0) || bIsViewOnSleep){
            setVoiceIsDownloading(data,false);
            return POST_PLAY_RESULT_NOT_THE_LAST_URL;
        } else {
            sLastClickUrl = data.getDownloadUrl();
            // The flag is cleared here without calling updateView, unlike in
            // setVoiceIsDownloading.
            if (data.isDownloading())
                data.setIsDownloading(false);
            sendPlayStatistic(data);
            this.mPlayerManager.onPlayButtonClick(data);
            
            return POST_PLAY_RESULT_START_PLAY;
        }
    }
    
    /**
     * Clears the flag whether or not the download succeeded.
     */
    public void onDownloadFinish(boolean isSuccess, IVoiceDataCallbacks data){
        setVoiceIsDownloading(data,false);
    }

    public String getLastClickUrl() {
        return sLastClickUrl;
    }

    public PlayerManager getPlayManager(){
        return mPlayerManager;
    }
    
    public void releaseMedia() {
    	if(getPlayManager() != null) {
    		getPlayManager().releaseResource();
    	}
    }
}
