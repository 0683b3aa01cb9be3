// Stand-in for the old Sina Weibo SDK (com.weibo.sdk.android) callback WeiboAuthListener.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values holds "uid", "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onCancel();

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);
}
