/*
 * Runs requests on a fixed pool of three threads and keeps one entry per request key in a shared
 * map, so a second request with the same key joins the queued one instead of starting another
 * download. addRequest registers a new request under its key and hands it, the network, the
 * delivery and the map itself to a Task. hasTask, cancel and their pattern forms lock the map
 * before reading it, as addRequest does before writing.
 */
package com.zalrano.net;

import android.text.TextUtils;

import com.zalrano.utils.Logger;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

public class Executers {

	private static final String TAG = Executers.class.getSimpleName();
	private static final int THREAD_POOL_SIZE = 3;

	/**
	 * Maps each request key to its live request; it is locked by every method here and is passed
	 * to each Task.
	 */
	private HashMap<String,Request<?>> mRequestQueen;
	private ResponseDelivery mResponseDelivery;
	private ThreadPoolExecutor mExecutors;
	private INetwork mNetwork;
	
	public Executers(){
		this(null);
	}
	
	public Executers(INetwork network) {
		mRequestQueen = new HashMap<String, Request<?>>();
		// With no network given, a BasicNetwork over HttpClientImp is used.
		if(network == null){
			network = new BasicNetwork(new HttpClientImp());
		}
		mNetwork = network;
		mExecutors = (ThreadPoolExecutor) Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		mResponseDelivery = new ResponseDelivery();
	}
	
	public boolean hasTask(String key){
		if(!TextUtils.isEmpty(key)){
			synchronized (mRequestQueen) {
				return mRequestQueen.containsKey(key);
			}
		}
		return false;
	}
	
	public void cancel(String key){
		if(!TextUtils.isEmpty(key)){
			synchronized (mRequestQueen) {
				Request<?> request = mRequestQueen.get(key);
				if(request != null){
					request.cancel();
				}
			}
		}
	}
	
	public boolean hasTaskByKeyPattern(String key){
		if(!TextUtils.isEmpty(key)){
			synchronized (mRequestQueen) {
				Set<String> keys = mRequestQueen.keySet();
				for(String iKey : keys){
					// The argument is a regular expression that must match the whole key; for
					// example, "com\\.zalrano\\.net\\.FileRequest--.*" matches every FileRequest
					// key.
					if(Pattern.compile(key).matcher(iKey).matches()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void cancelByKeyPattern(String key){
		if(!TextUtils.isEmpty(key)){
			synchronized (mRequestQueen) {
				Set<String> keys = mRequestQueen.keySet();
				for(String iKey : keys){
					// Canceling only sets the request's flag, so its work stops at the next point
					// where the request checks that flag.
					if(Pattern.compile(key).matcher(iKey).matches()){
						Request<?> request = mRequestQueen.get(iKey);
						if(request != null){
							request.cancel();
						}
					}
				}
			}
		}
	}
	
	public <T> Request<T> addRequest(Request<T> request){
		Logger.verbose(TAG, "addRequest -> "+request);
		if(request == null){
			Logger.debug(TAG, "\t invalid request !!!");
			return null;
		}else{
			String key = request.getKey();
			Request target;
			synchronized (mRequestQueen) {
				if(mRequestQueen.containsKey(key)){
					Logger.verbose(TAG, "\t a task already in queen");
					try {
						target = mRequestQueen.get(key);
					} catch (ClassCastException e) {
						e.printStackTrace();
						throw new RuntimeException("Same key can not be diffrent type Request at the same time !!!");
					} catch (NullPointerException e) {
						e.printStackTrace();
						throw new RuntimeException("Same key can not be diffrent type Request at the same time !!!");
					}
					// An equal request has the same key, so the newcomer's listeners are merged
					// into the queued request and that request is returned; no second Task is
					// submitted.
					if(request.equals(target)){
						Logger.verbose(TAG, "\t same type task ,just join it ,done");
						target.join(request);
						return target;
					}else{
						throw new RuntimeException("Same key can not be diffrent type Request at the same time !!!");
					}
				}else{
					mRequestQueen.put(key, request);
					target = request;
				}
			}
			Logger.debug(TAG, "\t task summited");
			mExecutors.execute(new Task(target,mNetwork,mResponseDelivery,mRequestQueen));
			
			return target;
		}
	}
	


	public void stop() {
		// Stops new submissions while already submitted tasks keep running, then closes the
		// network.
		mExecutors.shutdown();
		mNetwork.close();
	}
}
