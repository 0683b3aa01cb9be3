/*
 * An Activity that receives WeChat SDK callbacks. onCreate and onNewIntent both pass their intent
 * to WeiChatUtil.handleIntentWeiChatApp with this activity as the event handler. Get-message and
 * show-message requests open MainActivity and close this activity. Every response shows a toast
 * chosen from its error code, then closes this activity.
 */
package com.zalrano.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.view.main.MainActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		WeiChatUtil.handleIntentWeiChatApp(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the new intent instead of the one that started the
		// activity.
		this.setIntent(intent);
		WeiChatUtil.handleIntentWeiChatApp(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Other request types are ignored, and the activity stays open.
		switch(req.getType()){
          case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
        	  goToGetMsg(req);
              break;
          case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
              goToGetMsg(req);
              break;
          default:
              break;
        }
	}
	
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        // Any error code not listed, such as a send failure, shows the unknown-error text.
        default:
            result = R.string.errcode_unknown;
            break;
        }	
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void goToGetMsg(BaseReq req) {
		Intent intent = new Intent(this, MainActivity.class);
		// MainActivity is started without any data from the request, and finish removes this entry
		// activity from the back stack.
		startActivity(intent);	
		finish();
	}
}
