/*
 * Builds an Apache HTTP client backed by a pooling connection manager.
 */
package com.zalrano.net;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class HttpClientHelper {

	/**
	 * A client whose connection manager serves the Executers' pool threads at once.
	 */
	public static DefaultHttpClient getHttpClient() {
		// Every call makes a new client with its own pool.
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}
}
