/*
 * Performs one blocking Apache HttpClient call per Request. createRequest picks POST or GET,
 * addHeads copies the default headers, the request's params set the timeouts, and the client
 * executes on the caller's thread. close shuts down the client's connection manager, which
 * releases its connections.
 */
package com.zalrano.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientImp implements IHttpRequest {

	private final static String TAG = HttpClientImp.class.getSimpleName();

	private final static String HEADER_CONTENT_TYPE = "Content-Type";

	/**
	 * Waits up to 5 s for a connection to open, and up to 30 s of silence between incoming data
	 * once connected.
	 */
	private final static int CONNECTON_TIME_OUT_MILLI = 5000;
	private final static int SOKET_TIMEOUT_MILLI = 30000;

	private final DefaultHttpClient mClient;
	/**
	 * Static, so every instance sends the same entries; they are added to each request before it
	 * is executed.
	 */
	private static HashMap<String, String> DefaultHeader = new HashMap<String, String>();

	public HttpClientImp() {
		// 1.create a httpclient object
		mClient = HttpClientHelper.getHttpClient();
	}

	/**
	 * perform request and block this thread until done
	 */
	@Override
	public HttpResponse performRequest(Request<?> request) throws IOException {
		// 2.create a httpRequest object by http method
		HttpUriRequest httpRequest = createRequest(request);
		// 3.add heads if necessary
		addHeads(httpRequest, DefaultHeader);
		HttpParams params = httpRequest.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTON_TIME_OUT_MILLI);
		HttpConnectionParams.setSoTimeout(params, SOKET_TIMEOUT_MILLI);
		// 4.get httpResponse object.
		return mClient.execute(httpRequest);
	}

	static HttpUriRequest createRequest(Request<?> request) {
		HttpUriRequest result;
		// A non-null body switches to POST, with that body as a byte entity and the request's body
		// type as Content-Type. Request returns null for both by default, so plain requests are
		// sent as GETs.
		if (request.getPostBody() != null) {
			HttpPost post = new HttpPost(request.getUrl());
			result = post;
			post.addHeader(HEADER_CONTENT_TYPE, request.getPostBodyType());
			HttpEntity entity = new ByteArrayEntity(request.getPostBody());
			post.setEntity(entity);
		} else {
			result = new HttpGet(request.getUrl());
		}
		return result;
	}

	static void addHeads(HttpUriRequest httpRequest, HashMap<String, String> heads) {
		Set<String> keys = heads.keySet();
		for (String key : keys) {
			httpRequest.addHeader(key, heads.get(key));
		}
	}

	@Override
	public void close() {
		if (mClient != null && mClient.getConnectionManager() != null)
			mClient.getConnectionManager().shutdown();
	}

}
