/*
 * Builds an Apache HTTP client with fixed timeouts and reads a response body into a String. The
 * client allows 20 seconds to connect and 60 seconds per socket read; read then drains the entity
 * fully and decodes it as UTF-8.
 */
package com.zalrano.jsonrpc.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP helpers of JSONRPCClient's send path.
 */
public class HttpUtility {

	/**
	 * Both values are in milliseconds: 20000 ms is 20 s to connect, and SO_TIMEOUT's 60000 ms is
	 * 60 s without data before a read fails.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 60000;

	public static HttpClient createHttpClient(Context context) {
		// Every call builds a new client with its own timeout settings.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		return client;
	}

	/**
	 * Reads the body as UTF-8 text, unpacking it when the server sent it gzip-encoded (the client asks for gzip).
	 */
	public static String read(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// A response without an entity gives null rather than an empty string.
		if (entity == null) {
			return null;
		}
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// The check lowercases the header, so "GZIP" or "x-gzip" also count as gzip.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Copies in 4096-byte chunks until read returns -1. Decoding happens only once the
			// whole body is in memory, so a multi-byte UTF-8 character split across two chunks
			// still decodes correctly.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			// When gzip is used, closing the wrapper also closes the entity stream underneath it.
			in.close();
		}
	}
}
