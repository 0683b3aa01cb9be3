// Stand-in for the Baidu location SDK (locSDK 2.x) interface LocationChangedListener.
package com.baidu.location;

public interface LocationChangedListener {

	void onLocationChanged();
}
