/*
 * Receives a Request's state changes, one method per EDownloadStatus value plus the internal
 * callback; T matches the Request's result type.
 */
package com.zalrano.net;

public interface INetListener<T> {

	void onNetStarted(Request<T> request);

	void onNetWaiting(Request<T> request);

	void onNetLoading(Request<T> request, int percentage);

	void onNetFinished(Request<T> request, Response<T> response);

	void onNetError(Request<T> request, Response<T> response);

	/**
	 * Called on the network thread once the result is parsed, before the Handler delivers onNetFinished.
	 */
	void onNetFinishedInternalDone(Request<T> request, Response<T> response);
}
