/*
 * Logs in a user from an older local account cache. getVsersion8Uid reads a Gson-serialized
 * AccountInfo from the app's private "account" file and stores its user id in uid. startLogin then
 * runs run() on a new thread, which POSTs that id inside a SecurityImprove JSON form field. The
 * reply's "data" object goes to LoginModel.dealLoginData, and the result is reported to the
 * optional Version8LoginListener. uid links the two steps, so getVsersion8Uid must run before
 * startLogin, or user_id is sent as null.
 */
package com.zalrano.model.login;

import android.util.Log;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zalrano.util.Program;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 
 * 兼容老用户，版本8登录机制
 * 
 * 
 */
public class LoginVersion8  implements Runnable{

    public static final String ACCOUNT_CACHE_FILE_NAME = "account";
	/**
	 * One static client is shared by all instances, and the static block adds the Stetho network
	 * interceptor to it once, at class load.
	 */
	static OkHttpClient mOkHttpClient = new OkHttpClient(); 	
	
	private Version8LoginListener mVersion8LoginListener;
	
	static{		
		mOkHttpClient.networkInterceptors().add(new StethoInterceptor());
	}
	
	public void setVersion8LoginListener(Version8LoginListener version8LoginListener){
		mVersion8LoginListener = version8LoginListener;
	}
	
	/**
	 * Written only by getVsersion8Uid and read by run.
	 */
	String uid = null;
	
	public String getVsersion8Uid(){
    	try {
    		// If the cache file does not exist, the FileNotFoundException is caught and uid keeps
    		// its previous value, which starts as null.
    		InputStream in = Program.getInstance().openFileInput(ACCOUNT_CACHE_FILE_NAME);
    		Reader reader = new InputStreamReader(in);
    		JsonReader jsonReader = new JsonReader(reader);
    		Gson gson = new Gson();
    		AccountInfo accountInfo = gson.fromJson(jsonReader, AccountInfo.class);

    		if(accountInfo != null && accountInfo.getUser() != null){
    			// Concatenating with "" turns the cached id into a String.
    			uid = accountInfo.getUser().id + "";
    			Log.i("old",gson.toJson(accountInfo));
    			jsonReader.close();
    			reader.close();
    		}
    		
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return uid;
	}
	
	public void startLogin(){
		// The calling thread is never blocked. run() itself enqueues the call, so listener
		// callbacks arrive on an OkHttp worker thread, not on the caller's thread.
		new Thread(this).start();
	}

	@Override
	public void run() {	
		
		SecurityImprove si = new SecurityImprove();
		// The uid travels inside SecurityImprove's data object; the whole object is serialized by
		// Gson and sent as the "json" form field.
		si.data.user_id = uid;
		String jsonStr = new Gson().toJson(si);			
		Log.i("-------------",jsonStr);
		
	    RequestBody formBody = new FormEncodingBuilder().add("json",jsonStr).build();
		// The endpoint comes from SharedDatabase under "login_version8_server_url" and falls back
		// to a built-in default when that key is unset.
		Request request = new Request.Builder()
		.url(com.zalrano.data.SharedDatabase.getInstance().getDBString("login_version8_server_url", "http://m.service.example/index.php"))
		.tag(formBody)
		.post(formBody)
		.build();
		
	    mOkHttpClient.newCall(request).enqueue(new Callback() {				

			@Override
			public void onFailure(Request request, IOException e) {
				// The listener is optional, so every callback path checks it for null.
				if(mVersion8LoginListener != null){
					mVersion8LoginListener.onFailed();
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String str = response.body().string();	        
				Log.i("",str);
				try {
					// A body that is not JSON, or that lacks a "data" object, throws JSONException
					// and is reported through onFailed. dealLoginData runs before onSucceed, so
					// LoginModel is already updated when the listener hears of success.
					JSONObject job = new JSONObject(str).getJSONObject("data");	        	
					LoginModel.getInstance().dealLoginData(job);
					if(mVersion8LoginListener != null){
						mVersion8LoginListener.onSucceed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(mVersion8LoginListener != null){
						mVersion8LoginListener.onFailed();
					}			
				}	            	              
			}
	    	
	    });	    
	}
	
}
