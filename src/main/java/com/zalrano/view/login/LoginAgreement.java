/*
 * Shows a web page whose address arrives in the intent extra URL, inside a JavaScript-enabled
 * WebView under an action bar with a back button and the agreement title. If the extra is missing
 * or empty the activity finishes at once. The nested WebViewClient keeps ordinary links inside the
 * view but hands mailto, geo and tel links and two fixed home URLs to other apps. onDestroy
 * detaches and destroys the view, and the handler hooks do nothing.
 */
package com.zalrano.view.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.ZalraNoActivity;

@SuppressWarnings("deprecation")
public class LoginAgreement extends ZalraNoActivity{
	
	private WebView _webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_agree);
		
		// getInstance is called only for its side effects when isZalraNoInvalid reports true; its
		// result is discarded.
		if(MainModel.isZalraNoInvalid()){
			MainModel.getInstance();
		}
		
		initAgreement();

		String _url = getIntent().getStringExtra("URL");
		// A null or empty URL closes the screen instead of showing a blank page.
		if(_url != null && _url.length() > 0)
			_webview.loadUrl(_url);
		else
			finish();

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initAgreement() {
		_webview = (WebView) findViewById(R.id.agree_webview);
		_webview.getSettings().setJavaScriptEnabled(true);
		//disable remember the password option
		_webview.getSettings().setSavePassword(false);
		_webview.setWebChromeClient(new ZalraNoWebChromeClient());
		_webview.setWebViewClient(new ZalraNoWebViewClient());
		// The bridge is exposed to page script as android only on API 17 and later, where only
		// methods marked @JavascriptInterface can be called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			_webview.addJavascriptInterface(new ZalranoJavaScriptInterface(), "android");
		}
		_webview.setVisibility(View.VISIBLE);
		
		setTopBar();
		setTitle(R.string.TKN_text_tuding_agreement);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
	}

	// callbacks exposed to the page's JavaScript; all are ignored here
	final class ZalranoJavaScriptInterface{
		
		public ZalranoJavaScriptInterface() {
			super();
		}
		
		@JavascriptInterface
		public void driveNativeGUI(String aOp, String aArgs) {

		}

		@JavascriptInterface
		public void OnSessionIDNoLongerValid() {

		}

		@JavascriptInterface
		public void OnSessionIDNoLongerValid2(String aArg) {

		}

		@JavascriptInterface
		public void OnTopLevelChange(int aLevel) {

		}
		
		@JavascriptInterface
		public void OnLaunchExternalBrowser(String url) {
		}
		
		@JavascriptInterface
		public void OnButtonPressed(String aOperation, String aArgs) {

		}
		
		@JavascriptInterface
		public void OnLocationTracking(String aToggle) {

		}
	}
	
	final class ZalraNoWebChromeClient extends WebChromeClient {

	}
	
	final class ZalraNoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isStartActivity = false;
			if(url.equals("http://www.sample.example/") || url.equals("http://www.sample-cn.example/"))
			{
				isStartActivity = true;
			}
			if(url.startsWith("mailto:")
					|| url.startsWith("geo:") 
					|| url.startsWith("tel:")
					|| isStartActivity)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// A missing handler app or any other failure is swallowed; true is still returned,
				// so the WebView never loads these links itself.
				try {
					startActivity(intent);
				}catch (Exception e) {
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			RelativeLayout view = (RelativeLayout) findViewById(R.id.login_agree);
			// The view is detached from its parent before being destroyed; any exception here is
			// printed and ignored, and the field is nulled regardless.
			view.removeView(_webview);
			if(null != _webview){
				_webview.removeAllViews();
				_webview.destroy();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		_webview= null;
		
	}

	@Override
	public void initHandler() {
		
	}

	@Override
	public Handler getHandler() {
		// This screen uses no handler, so callers always receive null.
		return null;
	}

	@Override
	public void releaseHandler() {
		
	}
}
