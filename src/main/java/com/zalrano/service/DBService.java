/*
 * A sticky background service that polls for new conversations on a Timer while a user ID and
 * security key are stored, and that observes DBServiceModel. When the model reports
 * newconversation_successs, update_message_newconversation runs on a fresh thread. When it reports
 * a status change, the service cancels the timer and rebuilds it to switch between the idle and
 * talk periods. onCreate registers the observer and starts polling, and onDestroy cancels the
 * timer and unregisters.
 */
package com.zalrano.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.model.service.DBServiceModel;
import com.zalrano.oldmodel.JsonRpcModel;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DBService extends Service implements Observer {
	
	private Timer _timer;
	
	private static final int DB_IDLE_TIME = 60000;
	private static final int DB_TALK_TIME = 5000;
	private boolean isClose;
	/**
	 * 0 selects DB_IDLE_TIME as the poll period and 1 selects DB_TALK_TIME; it changes only
	 * through resetTimer.
	 */
	private int state=0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isClose=false;
		DBServiceModel.instance().addObserver(this);
		startService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeService();
		isClose=true;
		DBServiceModel.instance().deleteObserver(this);
	}
	
	private void startService() {
		// The null check stops a second timer from starting, so a restart must go through
		// closeService first.
		if (_timer == null) {
			long t;
			if(state==0){
				t=DB_IDLE_TIME;
			}else{
				t=DB_TALK_TIME;
			}
			_timer = new Timer();
			// The first poll runs after 1000 ms and then every t ms, on the Timer's own thread
			// rather than the main thread.
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					long userid = SharedDatabase.getInstance().getUserID();
					String securitykey = SharedDatabase.getInstance().getDBString("securitykey");
					if (userid > 0 && !TextUtils.isEmpty(securitykey)) {
						DBServiceModel.instance().v2_message_newconversation(userid, securitykey);
					}
				}
			}, 1000, t);
		}
	}

	private void closeService() {
		if(_timer!=null){
			_timer.cancel(); _timer = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof DBServiceModel){
			// This cast assumes the model only notifies with JsonRpcState values.
			Enum<JsonRpcModel.JsonRpcState> type=(Enum<JsonRpcModel.JsonRpcState>) data;
			if(type==JsonRpcModel.JsonRpcState.newconversation_successs){
				this.startThread(newconversation);
			}else if(type==JsonRpcModel.JsonRpcState.update_status_normal_success){
				// The timer is rebuilt only when the state actually changes, so repeated status
				// events do not restart polling.
				if(state==1){
					resetTimer(0);
				}
			}else if(type==JsonRpcModel.JsonRpcState.update_status_talk_success){
				if(state==0){
					resetTimer(1);
				}
			}
		}
	}
	
	private Runnable newconversation=new Runnable() {
		@Override
		public void run() {
			if(DBServiceModel.isVaild())
			DBServiceModel.instance().update_message_newconversation();
		}
	};
	
	private void resetTimer(int state){
		this.closeService();
		this.state=state;
		this.startService();
	}
	private void startThread(Runnable run){
		// Once onDestroy has set isClose, late notifications start no threads.
		if(!isClose){
			Thread thread=new Thread(run);
			thread.start();
		}
	}
}
