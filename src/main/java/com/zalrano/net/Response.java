/*
 * Filled from the network thread through the updateProgress overloads, which the argument type
 * selects: long for bytes read, T for the result, Exception for the error.
 */
package com.zalrano.net;

/**
 * Progress and outcome of one Request: file length, bytes read, the parsed result or the error.
 */
public class Response<T> {

	private T mResult;
	private Exception mError;
	private long mFileLength;
	private long mReaded;

	public T getResult() {
		return mResult;
	}

	public Exception getError() {
		return mError;
	}

	public void updateFileLength(long length) {
		mFileLength = length;
	}

	public void updateProgress(long readed) {
		mReaded = readed;
	}

	public void updateProgress(T result) {
		mResult = result;
	}

	public void updateProgress(Exception e) {
		mError = e;
	}

	/**
	 * @return percentage read, 0 while the length is unknown
	 */
	public int getProgress() {
		// Multiplying before dividing keeps precision: 2500 of 10000 bytes gives 25; a negative
		// length gives 0.
		return mFileLength > 0 ? (int) (mReaded * 100 / mFileLength) : 0;
	}
}
