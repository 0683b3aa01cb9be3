/*
 * Creates the Weibo share API client for a context, using the same app key as SSO login, with a
 * download listener whose cancel does nothing. registerWeibo then registers the app through that
 * client.
 */
package com.zalrano.view.login;

import android.content.Context;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboDownloadListener;

public class SSoSinaShareControler {
    private static final String TAG = "SSoSinaShareControler";
    private Context mContext;
    private IWeiboAPI mWeiboApi;
    
    public SSoSinaShareControler(Context context) {
        mContext = context;
        initWeibiApi();        
    }        
    
    private void initWeibiApi() {
        mWeiboApi = WeiboSDK.createWeiboAPI(mContext, SSOSinaLoginControler.Constant.APP_KEY);
        mWeiboApi.registerWeiboDownloadListener(new IWeiboDownloadListener() {

            @Override
            public void onCancel() {
            }
        });
    }
    
    public void registerWeibo(){
        // Does nothing if the API client was not created.
        if(mWeiboApi != null)mWeiboApi.registerApp();
    }
    
}
