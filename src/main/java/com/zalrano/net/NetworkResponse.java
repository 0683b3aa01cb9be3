/*
 * Pairs a status code with the body array, stored as given.
 */
package com.zalrano.net;

/**
 * Raw reply of a network call.
 */
public class NetworkResponse {

	public final int statusCode;
	public final byte[] data;

	public NetworkResponse(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data;
	}
}
