// Stand-in for the Baidu location SDK (locSDK 2.x) interface ReceiveListener: gets each location
// reply as JSON text.
package com.baidu.location;

public interface ReceiveListener {

	void onReceive(String strData);
}
