/*
 * Sends a Request and hands back the raw HttpResponse; BasicNetwork reads it.
 */
package com.zalrano.net;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface IHttpRequest {

	HttpResponse performRequest(Request<?> request) throws IOException;

	void close();
}
