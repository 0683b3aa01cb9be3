/*
 * Obtains a location from JavaScript running in an off-screen WebView. The constructor loads the
 * bundled asset loc.html with JavaScript and geolocation enabled, and start calls the page's
 * getLocat() function on the main thread. Results come back through the bridge object exposed to
 * the page as Android, whose onLoncationChanged stores latitude, longitude and accuracy and
 * notifies the inherited locationHandler when the coordinates pass isLocationValid. Geolocation
 * prompts are granted at once without being remembered, and alerts are confirmed without a dialog.
 */
package com.zalrano.lcs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalrano.util.Logger;

public  class LcsWebview extends LcsAbstract {
	private final static String TAG="LCSWebview";
	private static Context mContext;
	private  WebView mWebView;
	private static LcsWebview instance = null;
	
	
	/**
	 * Not synchronized; mContext is set here only on first creation, after initWebview has already
	 * stored the same context.
	 */
	public static LcsAbstract getInstance(Context context) 
	{
		if(instance==null)
		{
			instance = new LcsWebview(context);
			mContext = context;
		}
		return instance;
	}
	
	

	
	public void  initWebview(Context ctx)
	{
	
		// WebView methods belong on the UI thread, so the first getInstance call has to happen
		// there.
		mWebView = new WebView(ctx);
		mContext = ctx;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		// Only methods marked @JavascriptInterface are callable from page scripts on current
		// platform levels.
		mWebView.addJavascriptInterface(new LocationJavaScriptInterface(mContext), "Android"); 
		LocationWebChromeClient geo = new LocationWebChromeClient();
		mWebView.setWebChromeClient(geo);
		// Loading is asynchronous; the page's functions exist only once it has finished loading.
		mWebView.loadUrl("file:///android_asset/loc.html");
	}
		
	private  LcsWebview(Context ctx)
	{
		initWebview(ctx);
	}
	
	final class LocationWebChromeClient extends WebChromeClient
	{
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
		{
			// Confirms every alert without showing anything, so page scripts never wait on a
			// dialog.
			result.confirm();
			return true;
		}
		public void onGeolocationPermissionsHidePrompt()
	    {  
	        super.onGeolocationPermissionsHidePrompt();
	    }  
	
		public void onGeolocationPermissionsShowPrompt(String origin,  
		            GeolocationPermissions.Callback callback) 
		{  
		      //callback cause show location dialog to user ,so we handle it immediately 
			super.onGeolocationPermissionsShowPrompt(origin, callback);  
			// Grants geolocation to the origin for this request only (remember is false), so the
			// page gets the position without asking the user.
			callback.invoke(origin, true, false);  
		        
	    }  
	}
	  
	final class LocationJavaScriptInterface 
	{
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    LocationJavaScriptInterface(Context ctx) 
	    {
	        mContext = ctx;
	    }

	    /** Show a toast from the web page */
	    public void showToast(String toast) 
	    {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	    
	    @JavascriptInterface
	    public void onLoncationChanged(double lat,double lon,double accuracy)
	    {
	    	if(Logger.isLoggingEnabled())
		    	Log.i(TAG, " onlocation changed");
	    	
	    	// Values are stored before validation, so invalid coordinates still replace the
	    	// previous location; only the handler call depends on the check.
	    	setLocation(lat,lon);
	    	setAccuracy(accuracy);
	    	if(isLocationValid(lat, lon))
	    	{
	    		if(locationHandler!= null)
	    		{
	    			locationHandler.onLocationObtain(LcsWebview.this);
	    		}
	    	}
	    }
	     
	}

	public void invoke(String origin, boolean allow, boolean remember) 
	{
		
	} 
	
	public void doGetLocation()
	{
		// Posted to the main looper so the WebView is touched on the UI thread whichever thread
		// calls start.
		new Handler(Looper.getMainLooper()).post(new Runnable() 
		{

			@Override
			public void run() 
			{
			
				// Runs the page's getLocat() function; any result arrives later through
				// onLoncationChanged.
				mWebView.loadUrl("javascript:getLocat()");
			}
		});
		
	}
	@Override
	public void start() {
		if(Logger.isLoggingEnabled())
			Log.i(TAG, "start get new locatin from webview");
		doGetLocation();
		brunning=true;
	}

	@Override
	public void stop() {
		// clearCache(true) also deletes the disk cache; nothing here stops a lookup already
		// running in the page.
		mWebView.clearHistory();
		mWebView.clearCache(true);
		brunning=false;
	}

	@Override
	public void cancel() 
	{
		stop();
		instance = null;
	}
}
