/*
 * Compile-time constants for service endpoints, customer and variant identifiers, network and
 * search labels, and logging switches. Because they are static final primitives and strings,
 * classes that read them embed the values, so a change needs those classes recompiled.
 */
package com.zalrano.util;

/**
 * Stores system properties.
 * */
public class Properties {
	public static final String server_url = "http://api.example/app/index.php";
	public static final String video_url = "http://video.example/app/index.php";
	
	public static final String authcode_url = "http://wap.example/genauthcodenew.php";
	
	public static final String addplace_server_url = "http://api.example/app/index.php";

    public static final String customer_id = "san_01";

	public static final String sns_url = "http://www.sns.example/app/webview/";

	public static final String userguide_url = "http://m.sns.example/guide.php";

	public static final String buildDate = "31-03-2016";

	public static final String variant = "COTS";
	public static final String packageName = "com.zalrano.activity";

	public static final String customer_app = "php_01";

	public static final String network_type = "CDMA";

    public static final String search_category = "OGC-MA-CHECKIN";

    public static final boolean hasThirdSplash = false;
	public static final boolean androidLoggingEnabled = false;
	public static final boolean fileLoggingEnabled = true;

}
