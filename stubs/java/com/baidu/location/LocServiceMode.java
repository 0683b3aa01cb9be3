// Stand-in for the Baidu location SDK (locSDK 2.x) enum LocServiceMode.
package com.baidu.location;

public enum LocServiceMode {
	Immediat, Background
}
