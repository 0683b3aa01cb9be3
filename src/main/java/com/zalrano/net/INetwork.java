/*
 * Runs a Request into a NetworkResponse; BasicNetwork builds one on an IHttpRequest.
 */
package com.zalrano.net;

public interface INetwork {

	/**
	 * Performs the request and blocks until its whole body is read.
	 */
	NetworkResponse performRequest(Request<?> request) throws Exception;

	void close();
}
