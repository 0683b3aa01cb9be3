/*
 * Turns the raw HttpResponse of an IHttpRequest into a NetworkResponse. Only 2xx replies are
 * accepted, and the body is read fully into memory while the Request is told the length and the
 * running byte count. close passes to the same IHttpRequest.
 */
package com.zalrano.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class BasicNetwork implements INetwork {

	private static final int BUFFER_SIZE = 4096;

	private final IHttpRequest mHttpRequest;

	public BasicNetwork(IHttpRequest httpRequest) {
		mHttpRequest = httpRequest;
	}

	/**
	 * Reads the body and reports its length and the bytes read to the request, which throws once it is canceled.
	 */
	@Override
	public NetworkResponse performRequest(Request<?> request) throws Exception {
		HttpResponse response = mHttpRequest.performRequest(request);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode < 200 || statusCode > 299) {
			HttpEntity errorEntity = response.getEntity();
			if (errorEntity != null) {
				// Consuming the error body releases the connection before the exception is thrown.
				errorEntity.consumeContent();
			}
			throw new IOException("Unexpected response code " + statusCode + " for " + request.getUrl());
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return new NetworkResponse(statusCode, new byte[0]);
		}
		// getContentLength is negative when the length is unknown.
		request.updateFileLength(entity.getContentLength());
		InputStream in = entity.getContent();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long readed = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				readed += count;
				// The running total is passed, not the chunk: a 10000-byte body read in full
				// 4096-byte chunks reports 4096, 8192, then 10000.
				request.updateProgress(readed);
			}
			return new NetworkResponse(statusCode, out.toByteArray());
		} finally {
			in.close();
		}
	}

	@Override
	public void close() {
		mHttpRequest.close();
	}
}
