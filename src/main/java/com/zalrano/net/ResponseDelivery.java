/*
 * Posts status updates for a request to the thread whose Looper was current when this object was
 * built, and the request's listeners are called there. Progress is read when the update is posted,
 * not when it runs.
 */
package com.zalrano.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ResponseDelivery {
	
	private final Handler mHandler;
	private final Executor mExecutor;

	public ResponseDelivery() {
		mHandler = new DeliveryHanlder();
		mExecutor = new Executor() {
			@Override
			public void execute(Runnable command) {
				mHandler.post(command);
			}
		};
	}

	public void postUpdate(Request<?> request, EDownloadStatus status) {
		// Requests without listeners are skipped, so nothing is posted for them.
		if (request != null && request.hasListeners()) {
			mExecutor.execute(new DeliveryRunnable(request,status));
		}
	}
	
	
	private class DeliveryHanlder extends Handler{
		
		public DeliveryHanlder(){
			super(Looper.myLooper());
		}
	}
	
	/**
	 * Handler -&gt; Runnable -&gt; Request -&gt; UI
	 *
	 */
	@SuppressWarnings("rawtypes")
	private class DeliveryRunnable implements Runnable{
		private final Request mRequest;
		private final EDownloadStatus mStatus;
		final int mProgress;
		
		public DeliveryRunnable(Request<?> request, EDownloadStatus status){
			mRequest = request;
			mStatus = status;
			// Read here on the posting thread, so listeners see the progress from post time even
			// if the worker has moved on.
			mProgress = mRequest.getProgress();
		}

		@Override
		public void run() {
			mRequest.deliveryUpdate(mStatus, mProgress);
		}
		
	}
}
