/*
 * Shows a web page inside an activity and sends links in the app's own "gypsiituding" scheme to
 * in-app screens instead. The static entry points first try convertHttpToGypsiitudingUrl on the
 * given address. If that yields a URI, NotificationJumpHelper handles it and no page opens;
 * otherwise this activity, or another app via ACTION_VIEW, is started with the address. On
 * creation the URL and title are read from saved state or the intent extras, the top bar and
 * WebView are set up, and the URL is loaded. While browsing, links starting with "gypsiituding"
 * are dispatched in-app and the activity finishes, and the WebView's own pause and resume methods
 * are called by reflection alongside the activity's lifecycle.
 */
package com.zalrano.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalraNoActivity;

import java.lang.reflect.Method;

public class SimpleWebView extends ZalraNoActivity {

    private static final String            TAG                             = "SimpleWebView";
    
    /**
     * Extras key for the page address, shared by the launch intent and the saved instance state
     * along with the literal "title" key.
     */
    public static final String             URL                             = "URL";

    private static final String            HIDDEN_METHOD_ONPAUSE           = "onPause";
    private static final String            HIDDEN_METHOD_ONRESUME           = "onResume";

    /**
     * Marker searched for in an address; convertHttpToGypsiitudingUrl rewrites the text from its
     * first occurrence onward into an in-app URI.
     */
    private static final String            TAG_URL_ZALRANO_TUDING           = "gypsiituding=";
    private static final String            TAG_URL_ZALRANO_TUDING_WALL      = "gypsiituding=wall";
    /**
     * Separator after which the rest of the address names a target that can alter the converted
     * URI.
     */
    private static final String            TAG_URL_ZALRANO_TUDING_REFER_FRAGMENT = "&jumpto=";
    
    private WebView                        mWebView;

    /**
     * Address passed in at launch or restored from saved state; navigation inside the page does
     * not change it, so a recreated activity reloads this address.
     */
    private String                         sLastPageUrl;
    private String                         sTitle;

    /**
     * Static, so one Handler is shared by every instance of this activity; releaseHandler on any
     * instance clears it and sets it to null for all of them.
     */
    private static Handler handler;
    
    public static void jumpToThis(Activity activity, String URL) {
        jumpToThis(activity, URL, "");
    }
    
    /**
     * Opens the page in this activity unless the address converts to an in-app URI, in which case
     * isZalranoUrl has already dispatched it. A null activity or an empty address does nothing.
     */
    public static void jumpToThis(Activity fromActivity, String URL, String title) {
        if ((null != fromActivity) && !TextUtils.isEmpty(URL)) {
            if (!isZalranoUrl(fromActivity, URL)) {
                Intent intent = new Intent(fromActivity, SimpleWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString(SimpleWebView.URL, AndroidUtil.getZalraNoUrl(URL));
                bundle.putString("title", title);
                intent.putExtras(bundle);
                fromActivity.startActivity(intent);
            }
        }
    }

    /**
     * Same check as jumpToThis, but an address that is not in-app is handed to whatever app
     * handles ACTION_VIEW for it.
     */
    public static void jumpToSystemBrowser(Activity fromActivity, String URL) {
        if ((null != fromActivity) && !TextUtils.isEmpty(URL)) {
            if (!isZalranoUrl(fromActivity, URL)) {
                Uri uri = Uri.parse(AndroidUtil.getZalraNoUrl(URL));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                fromActivity.startActivity(intent);
            }
        }
    }

    /**
     * Not a pure test: when the conversion succeeds, the in-app action is started here before true
     * is returned.
     */
    private static boolean isZalranoUrl(Activity activity, String URL) {
        Logger.info(TAG, "isZalranoUrl --> " + URL + " activity = " + activity);
        
        boolean isGypisiiUrl = false;
        if (TextUtils.isEmpty(URL) || (null == activity)) {
            return isGypisiiUrl;
        }
        
        String zalranoTudingUrl = convertHttpToGypsiitudingUrl(URL);
        if (!TextUtils.isEmpty(zalranoTudingUrl)) {
        	NotificationJumpHelper.doStandardUriAction(activity, zalranoTudingUrl);
            isGypisiiUrl = true;
        }
        
        return isGypisiiUrl;
    }
    
    public static final String convertHttpToGypsiitudingUrl(String URL) {
    	Logger.debug(TAG, "convertHttpToGypsiitudingUrl -> " + URL);
    	
    	String zalranoTudingUrl = null;
		try {
			if (URL.contains(TAG_URL_ZALRANO_TUDING)) {
			    Logger.verbose(TAG, "\t contains gypsiiguding");
				// Keeps the text from the first marker to the end, so any later query parameters
				// stay in it unless it is cut at "&jumpto=".
				String paraInfo = (String) URL.subSequence(URL.indexOf(TAG_URL_ZALRANO_TUDING),
					URL.length());
				Logger.verbose(TAG, "\t " + paraInfo);
			    
			    if (paraInfo.contains(TAG_URL_ZALRANO_TUDING_REFER_FRAGMENT)) {
				    String jumpto = (String) paraInfo.subSequence(
					paraInfo.indexOf(TAG_URL_ZALRANO_TUDING_REFER_FRAGMENT)
						+ TAG_URL_ZALRANO_TUDING_REFER_FRAGMENT.length(),
					paraInfo.length());
				    
				    paraInfo = paraInfo.substring(0,
					paraInfo.indexOf(TAG_URL_ZALRANO_TUDING_REFER_FRAGMENT));
				    paraInfo = paraInfo.replaceAll("=", "://");
				    paraInfo = paraInfo.replaceAll("\\|", "/");
				    paraInfo = paraInfo.trim();

				    Logger.info(TAG, "\t jumpto --> " + jumpto + " paraInfo --> " + paraInfo);
				    if (!TextUtils.isEmpty(paraInfo)) {
					if (TextUtils.isEmpty(jumpto)) {
					    zalranoTudingUrl = paraInfo;
					} else {
					    if (jumpto.equals("campaign")) {
	
						if (URL.contains(TAG_URL_ZALRANO_TUDING_WALL)) {
						    zalranoTudingUrl = paraInfo.replace(
							"gypsiituding://", "gypsiituding://campaign/");
						} else {
						    zalranoTudingUrl = paraInfo;
						}
	
					    } else if (jumpto.equals("wall")) {
						
					    	zalranoTudingUrl = paraInfo;
	
					    } else if (jumpto.equals("wave")) {
						
						// The "wave" target ignores the converted text and always yields this
						// fixed URI.
						zalranoTudingUrl = "gypsiituding://wave";
						
					    } else {
						zalranoTudingUrl = paraInfo;
					    }
					}
				    } else {
					Logger.error(TAG, "\t invalid zalrano url !!!");
				    }
				} else {
				    paraInfo = paraInfo.replaceAll("=", "://");
				    paraInfo = paraInfo.replaceAll("\\|", "/");
				    paraInfo = paraInfo.trim();
	
				    Logger.info(TAG, "\t zalranoTuding --> " + paraInfo);
				    if (!TextUtils.isEmpty(paraInfo)) {
					zalranoTudingUrl = paraInfo;
				    } else {
					Logger.error(TAG, "\t invalid zalrano url !!!");
				    }
				}
		    }
		} catch (Exception e) {
			// Any exception leaves the result null after the stack trace is printed.
			for(;;) {
		    	try {
					e.printStackTrace();
					zalranoTudingUrl = null;
					break;
		    	} catch(Exception ex) {
		    		continue;
		    	}
		    }
		}	

		return zalranoTudingUrl;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onCreate");
        }
        
        setContentView(R.layout.simple_webview);

        // Order matters: initInstance fills sTitle and sLastPageUrl, which initTopBar reads, and
        // initViews creates mWebView, without which doGetData loads nothing.
        initInstance(savedInstanceState);
        initViews();
        doGetData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onPause");
        }
        webviewOnPause();
    }

    private boolean webviewOnPause() {
		return invokeWebviewHiddenMethod(HIDDEN_METHOD_ONPAUSE, mWebView);
	}
    
    private boolean webviewOnResume() {
		return invokeWebviewHiddenMethod(HIDDEN_METHOD_ONRESUME, mWebView);
	}
    
    /**
     * Looks up a public no-argument method of that name on WebView and calls it on mWebView. It
     * returns false for an empty name, a null view, or any failure in lookup or invocation.
     */
    private boolean invokeWebviewHiddenMethod(final String methodName, final WebView webView) {
    	boolean result = false;
    	
		if (!TextUtils.isEmpty(methodName) && (null != webView)) {
			try {
				final Method method = WebView.class.getMethod(methodName);
				if (null != method) {
					method.invoke(mWebView);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
    	return result;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onDestroy");
        }
        

        // The WebView is removed from its parent layout and emptied before destroy(); any
        // exception is caught and printed, so onDestroy still returns normally.
        try {
            final LinearLayout vg = (LinearLayout) findViewById(R.id.simple_webview);
            vg.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onResume");
        }
        webviewOnResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onSaveInstanceState");
        }
        
        // Only the launch URL and the title are saved, not the page reached by navigation.
        if (null != outState) {
            outState.putString(SimpleWebView.URL, sLastPageUrl);
            outState.putString("title", sTitle);
        }
    }

    private void initInstance(Bundle savedInstanceState) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "initInstance");
        }
        
        // Saved state, when present, takes precedence over the launch intent's extras; if both are
        // null, the fields stay null.
        if (null == savedInstanceState) {
            savedInstanceState = getIntent().getExtras();
        }
        
        if (null != savedInstanceState) {
            sLastPageUrl = savedInstanceState.getString(SimpleWebView.URL);
            sTitle = savedInstanceState.getString("title");
            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\to sLastPageUrl --> " + sLastPageUrl);
            }
        }
    }

    /**
     * Shows msg as a toast and closes the activity.
     */
    private void onError(final String msg, final boolean imageDownLoadError) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "onError");
        }
        
        showToast(msg);
        finish();
    }

    private void initViews() {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "initViews");
        }
        
        initTopBar();
        initWebView();
    }

    private void initTopBar() {
        super.setTopBar();

        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

            @Override
            public void performAction(View view) {
                // The back button steps back in the page history when possible and closes the
                // activity only when there is no history.
                if (!goback()) {
                    finish();
                }
            }
        });

        addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {

            @Override
            public void performAction(View view) {
                // Refresh reloads the page currently shown rather than the launch URL.
                doGetData(true);
            }
        });
        
        // Without a passed title, no title is set here.
        if (!TextUtils.isEmpty(sTitle)) {
        	setTitle(sTitle);
        }
    }

    /**
     * With refresh true, this reloads whatever page is shown. With false, it loads sLastPageUrl,
     * or shows an error and finishes when AndroidUtil.isStringInvalid rejects the URL. Nothing
     * happens before initWebView has set mWebView.
     */
    private void doGetData(final boolean refresh) {
        if (null != mWebView) {
            if (refresh) {
                mWebView.reload();
            } else if (AndroidUtil.isStringInvalid(sLastPageUrl, true)) {
                onError("Invalid passed url ...", false);
            } else {
                mWebView.loadUrl(sLastPageUrl);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    private void initWebView() {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "initWebView");
        }

        mWebView = (WebView) findViewById(R.id.simple_webview_webview);
        // Downloads are not handled in the page; they go to MyWebViewDownLoadListener.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // This client only logs load progress.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "onProgressChanged");
                }

                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "\t newProgress is " + newProgress);
                }
            }
        });
        // Page start shows the refresh progress bar, and both finish and error remove it, so a
        // failed load does not leave it visible.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(final WebView view, final String url) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "onLoadResource");
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "onPageFinished");
                }
                
                removeRefreshProgresBar();
                
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "onPageStarted");
                }
                
                showRefreshProgresBar();
                
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                    final String description, final String failingUrl) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "onReceivedError");
                }
                
                removeRefreshProgresBar();
                
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "shouldOverrideUrlLoading");
                }
                
                // Returning true stops the WebView from loading the URL itself. Addresses starting
                // with "gypsiituding" are dispatched in-app instead and this activity closes;
                // every other URL returns false and loads normally.
                boolean consume = false;
                if ((null != url) && url.startsWith("gypsiituding")) {
                	NotificationJumpHelper.doStandardUriAction(SimpleWebView.this, url);
                    finish();
                    consume = true;
                }
                
                return consume;
            }
        });
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back moves within the page history first; only when there is no history does the key
        // reach the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && goback()) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true only if mWebView exists and had history to go back to.
     */
    private boolean goback() {
        boolean goback = false;
        if ((null != mWebView) && mWebView.canGoBack()) {
            mWebView.goBack();
            goback = true;
        }
        return goback;
    }

    @Override
    protected String getSimpleName() {
        return TAG;
    }

    @Override
    public void initHandler() {
    	// Creates the shared Handler only once; later instances reuse it.
    	if(null == handler){
    		handler = new Handler();
    	}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}


	@Override
	public void releaseHandler() {
		// Drops every pending callback and message before clearing the static reference.
		if(null != handler){
    		handler.removeCallbacksAndMessages(null);
    	}
    	handler = null;
	}

    /**
     * Hands each download to another app by viewing its URL with ACTION_VIEW; the user agent,
     * content disposition, MIME type and length are not passed on.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, final String userAgent,
                final String contentDisposition, final String mimetype, final long contentLength) {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
