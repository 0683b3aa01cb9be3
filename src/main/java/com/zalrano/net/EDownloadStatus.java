/*
 * Task posts WAITING, then STARTED, then FINISHED or ERROR.
 */
package com.zalrano.net;

/**
 * States a Request passes through, delivered to its INetListeners by ResponseDelivery.
 */
public enum EDownloadStatus {
	WAITING,
	STARTED,
	LOADING,
	FINISHED,
	ERROR
}
