/*
 * Moves a Request through its states: the constructor posts WAITING, and run posts STARTED, calls
 * the network, lets the request parse and run its internal callback, drops the request from the
 * shared map under that map's lock, then posts FINISHED or ERROR. Any exception from these steps
 * ends in ERROR.
 */
package com.zalrano.net;

import com.zalrano.utils.Logger;

import java.util.Map;

/**
 * Runs one Request on a pool thread: network call, parse, then delivery of the outcome to its listeners.
 */
public class Task implements Runnable {

	private static final String TAG = Task.class.getSimpleName();

	private final Request<?> mRequest;
	private final INetwork mNetwork;
	private final ResponseDelivery mDelivery;
	private final Map<String, Request<?>> mRequestQueen;

	public Task(Request<?> request, INetwork network, ResponseDelivery delivery, Map<String, Request<?>> requestQueen) {
		mRequest = request;
		mNetwork = network;
		mDelivery = delivery;
		mRequestQueen = requestQueen;
		// Posted on the thread that builds the task, before any pool thread runs it.
		mDelivery.postUpdate(mRequest, EDownloadStatus.WAITING);
	}

	@Override
	public void run() {
		mDelivery.postUpdate(mRequest, EDownloadStatus.STARTED);
		EDownloadStatus status;
		try {
			NetworkResponse response = mNetwork.performRequest(mRequest);
			mRequest.doneRequest(response);
			mRequest.onFinishedCalledFromInternalThread();
			status = EDownloadStatus.FINISHED;
		} catch (Exception e) {
			Logger.error(TAG, "request failed -> " + mRequest.getUrl() + " : " + e);
			mRequest.updateProgress(e);
			status = EDownloadStatus.ERROR;
		}
		// Out of the queue before delivery, so a listener may add the same request again.
		synchronized (mRequestQueen) {
			mRequestQueen.remove(mRequest.getKey());
		}
		mDelivery.postUpdate(mRequest, status);
	}
}
