/*
 * Holds a network request's URL, its listeners, a cancel flag and a lazily created Response that
 * records progress and the parsed result. Worker code calls updateFileLength, updateProgress and
 * doneRequest, and each of these first throws InterruptedException once cancel has been called.
 * deliveryUpdate sends a status to every registered listener. getKey identifies a task, so
 * requests with equal keys are joined rather than run twice.
 */
package com.zalrano.net;

import java.util.ArrayList;

public abstract class Request<T> {

	static final String KEY_SEPERATOR = "--";
	/** Default encoding for parameters. */
	public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	protected String TAG = getClass().getSimpleName();

	private String mUrl;
	private Response<T> mResponse;
	
	private ArrayList<INetListener<T>> mListeners;
	/**
	 * A copy of the list size that only addNetListener updates; every listener loop uses it as its
	 * bound.
	 */
	protected int mListenerCount = 0;
	private boolean bCanceled;

	public Request(String url) {
		mUrl = url;
	}
	
	public void cancel(){
		bCanceled = true;
	}
	
	public void checkIsCanceled() throws InterruptedException{
		if(bCanceled){
			throw new InterruptedException("Request is canceled");
		}
	}

	/**
	 * 
	 * @return url of network request
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 
	 * @return the same task will be execute once at the same time
	 */
	public String getKey() {
		// For example, a subclass com.x.Foo with the URL "u" gets the key "com.x.Foo--u".
		return getClass().getName()+KEY_SEPERATOR+mUrl;
	}

	public void addNetListener(INetListener<T> listener) {
		if (listener != null) {
			if (mListeners == null) {
				mListeners = new ArrayList<INetListener<T>>();
			}
			// Duplicates are detected with the listener's equals, so adding the same listener
			// twice leaves one entry.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
			mListenerCount = mListeners.size();
		}
	}

	public ArrayList<INetListener<T>> getDownloadListeners() {
		return mListeners;
	}

	public void join(Request<T> another) {
		if (another != null && another.hasListeners()) {
			// Each of the other request's listeners goes through addNetListener, so listeners
			// already present are not added again.
			for (int i = 0; i < another.mListenerCount; i++) {
				addNetListener(another.getDownloadListeners().get(i));
			}
		}
	}

	public boolean hasListeners() {
		return mListenerCount > 0;
	}

	public void onFinishedCalledFromInternalThread() {
		for (int i = 0; i < mListenerCount; i++) {
			mListeners.get(i).onNetFinishedInternalDone(this, getResponse());
		}
	}

	public void deliveryUpdate(EDownloadStatus status, int progress) {
		switch (status) {
		case WAITING:
			for (int i = 0; i < mListenerCount; i++) {
				mListeners.get(i).onNetWaiting(this);
			}
			break;
		case STARTED:
			for (int i = 0; i < mListenerCount; i++) {
				mListeners.get(i).onNetStarted(this);
			}
			break;
		case LOADING:
			for (int i = 0; i < mListenerCount; i++) {
				mListeners.get(i).onNetLoading(this, progress);
			}
			break;
		case FINISHED:
			for (int i = 0; i < mListenerCount; i++) {
				mListeners.get(i).onNetFinished(this, getResponse());
			}
			break;
		case ERROR:
			for (int i = 0; i < mListenerCount; i++) {
				mListeners.get(i).onNetError(this, getResponse());
			}
			break;
		default:
			break;
		}
	}

	public abstract T parseResponse(NetworkResponse response) throws Exception;
	
	public void doneRequest(NetworkResponse response) throws Exception{
		checkIsCanceled();
		T parsedData = parseResponse(response);
		// The cancel flag is checked before parsing but not after, so a request canceled during
		// parsing still stores its result through Response.updateProgress.
		getResponse().updateProgress(parsedData);
	}
	
	public void updateFileLength(long length) throws InterruptedException{
		checkIsCanceled();
		getResponse().updateFileLength(length);
	}
	
	public int getProgress(){
		return getResponse().getProgress();
	}
	
	public void updateProgress(long readed) throws InterruptedException{
		checkIsCanceled();
		getResponse().updateProgress(readed);
	}
	
	/**
	 * This error path does not check the cancel flag, so an exception can still be recorded on a
	 * canceled request.
	 */
	public void updateProgress(Exception e){
		getResponse().updateProgress(e);
	}
	
	private Response<T> getResponse(){
		if(mResponse == null){
			mResponse = new Response<T>();
		}
		return mResponse;
	}

	public byte[] getPostBody() {
		return null;
	}

	public String getPostBodyType() {
		return null;
	}
	
	@Override
	public boolean equals(Object o){
		if(o instanceof Request<?>){
			try {
				Request<T> oo = (Request<T>) o;
				return getKey().equals(oo.getKey());
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
