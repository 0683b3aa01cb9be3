/*
 * Keeps one shared wrapper around LcsManager that starts location requests, times them out and
 * tears them down. instance creates it lazily and cancel discards it, so the next instance call
 * builds a new one that rereads the stored enable flag. startLocation starts the manager, adds an
 * observer, posts the requests on the handler and schedules the delay runnable. That runnable
 * stops the manager and removes all observers after MAX_TIMEOUT milliseconds, unless pauseDelay
 * reschedules it or stopLocation cancels it.
 */
package com.zalrano.util;

import android.os.Handler;

import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;

import java.util.Observer;

public class LocationManager {
    
    private static LocationManager instance;
    
    private LcsManager lcsMan = null;
    private Handler handler;
    private boolean isLocationEnable;
    private String info;
    
    public static final int MAX_TIMEOUT = 10000;
    public static final int DELAY_TIME = 100;
    
    private LocationManager(){
        // Handler() binds to the looper of the thread that first calls instance, and the posted
        // requests and the timeout run on that thread.
        handler = new Handler();
        isLocationEnable = SharedDatabase.getInstance().getLocationEnable();
    }
    
    /**
     * Takes effect only before the first init; once the manager exists, its providers are not set
     * up again.
     */
    public void initLocation(String info){
    	this.info = info;
    }
    /**
     * Providers come from initLocation when it was called, otherwise from the stored setting.
     */
    private void init(){
        if(lcsMan == null){
            lcsMan = LcsManager.getInstance();
            if(info == null){
            	info = SharedDatabase.getInstance().getLocationProvider();
            }
            lcsMan.initProviders(info);
        }
    }
    /**
     * Cancels the timeout, stops and cancels the manager, resets its location with
     * setLocationFromGysii(0, 0, ""), then forgets the provider info and the shared instance.
     */
    private void clear(){
        if(lcsMan != null){
            handler.removeCallbacks(delay);
            lcsMan.stop();
            lcsMan.cancel();
            lcsMan.setLocationFromGysii(0,0, "");
        }
        lcsMan = null;
        info = null;
        instance = null;
    }
    
    public static void cancel(){
        if(instance != null){
            instance.clear();
        }
    }
    
    public static LocationManager instance(){
        if(instance == null){
            instance = new LocationManager();
        }
        return instance;
    }
    
    public void setLocationEnable(boolean enable){
        SharedDatabase.getInstance().setLocationEnable(enable);
        isLocationEnable = enable;
    }
    
    public void startLocation(Observer observer, boolean need){
        // need forces a start even when the stored enable flag is off.
        if(isLocationEnable || need){
            init();
            lcsMan.start();
            lcsMan.addObserver(observer);
            // The requests are posted rather than called directly, so they run after this method
            // returns.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    // the manager may have been cleared before this runs
                    if(lcsMan != null){
                        lcsMan.requestLocationByBaidu();
                        lcsMan.requestLocationByWebview();
                    }
                }
            });
            // Example: a second call 4 seconds later pushes the stop to 10 seconds after that
            // second call.
            pauseDelay(MAX_TIMEOUT);
        }
    }
    
    public void stopLocation(Observer observer){
        if(lcsMan != null){
            handler.removeCallbacks(delay);
            lcsMan.stop();
            lcsMan.deleteObserver(observer);
        }
    }
    
    public void closeLocation(){
        if(lcsMan != null){
            handler.removeCallbacks(delay);
            lcsMan.setLocationFromGysii(0, 0, "");
        }
    }
    
    public GLocation makeSelfLocation(boolean need){
        GLocation location = null;
        // Returns null when location is disabled and need is false, before any startLocation, or
        // when the last location fails the availability check.
        if((isLocationEnable || need) && lcsMan != null){
            location = lcsMan.getLastKnownLocation();
            if (!AndroidUtil.checkLocationAvailable(location)) {
                location = null;
            }
        }
        return location;
    }
    
    private Runnable delay = new Runnable() {
        
        @Override
        public void run() {
            if(lcsMan != null){
                lcsMan.stop();
                lcsMan.deleteObservers();
            }
        }
    };
    
    /**
     * Removing first replaces any pending timeout, so only one stop is ever queued.
     */
    public void pauseDelay(long time){
        handler.removeCallbacks(delay);
        handler.postDelayed(delay, time);
    }
}
