/*
 * Decides whether video should start playing by itself, from a user mode and the Wi-Fi state. The
 * mode is cached in a static field and persisted through SharedDatabase. The Wi-Fi state is also
 * cached: it is read from ConnectivityManager the first time it is needed and refreshed whenever
 * NetworkStateBroadReceiver gets a broadcast. isNeedAutoPlaying combines the two and answers false
 * on any device that MyVideoView reports as low level.
 */
package com.zalrano.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrano.data.SharedDatabase;
import com.zalrano.video.view.MyVideoView;

public class AutoPlayingHelper {
    private static final int WIFI_STATE_OFF = 0;
    private static final int WIFI_STATE_ON = 1;
    private static final int WIFI_STATE_UNKNOWN = -1;
    
    private static final int USER_OPTION_UNKOWN = -1;
    
    public static final int AUTO_PLAYING_WIFI_ONLY = 1;
    public static final int AUTO_PLAYING_ALWAYS_PLAYING = 2;
    public static final int AUTO_PLAYING_ALWAYS_HAND = 3;
    
    /**
     * Both caches start at -1 and are filled lazily. The Wi-Fi cache changes only through
     * updateWifiState, so it holds the last state seen, not the live one.
     */
    private static int mWifiState = WIFI_STATE_UNKNOWN;
    private static int mUserAutoPlayingOption = USER_OPTION_UNKOWN;
    
    public AutoPlayingHelper(){}
    
    public static void setUserAutoPlayingOption(int op){
        mUserAutoPlayingOption = op;
        SharedDatabase.getInstance().setAutoPlaying(mUserAutoPlayingOption);
    }
    
    public static int getUserAutoPlayingOption(){
        // If the database itself holds -1, the cache stays unknown and the database is read again
        // on the next call.
        if(mUserAutoPlayingOption == USER_OPTION_UNKOWN)
            mUserAutoPlayingOption = SharedDatabase.getInstance().getAutoPlayingMode();
        
        return mUserAutoPlayingOption;
    }
    
    private static boolean isWifiOn(){
        if(mWifiState == WIFI_STATE_UNKNOWN)
            updateWifiState();
        
        return mWifiState == WIFI_STATE_ON;
    }
    
    private static void updateWifiState(){
        mWifiState = checkWifiState() ? WIFI_STATE_ON : WIFI_STATE_OFF;
    }
    
    private static boolean checkWifiState(){
        ConnectivityManager cm = (ConnectivityManager) Program.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifoInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Missing Wi-Fi network info counts as off.
        return wifoInfo != null ? wifoInfo.isConnected() : false;
    }
    
    public static boolean isNeedAutoPlaying(){
        boolean needAutoPlaying = false;
        // Low-level devices skip the mode check entirely. Example: mode 1 with Wi-Fi connected
        // gives true, and mode 3 gives false whatever the network.
        if(!MyVideoView.isLowLevel()){
            switch (getUserAutoPlayingOption()) {
                case AUTO_PLAYING_ALWAYS_HAND:
                    needAutoPlaying = false;
                    break;
                    
                case AUTO_PLAYING_ALWAYS_PLAYING:
                    needAutoPlaying = true;
                    break;
                    
                case AUTO_PLAYING_WIFI_ONLY:
                    needAutoPlaying = isWifiOn();
                    break;
            
                // Any other value, including -1, means no auto play.
                default:
                    break;
            }
        }          
        return needAutoPlaying;         
    }
    
    public static class NetworkStateBroadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the connection on every broadcast, whatever its action, and overwrites the
            // cached state.
            updateWifiState();
        }
    }
}
