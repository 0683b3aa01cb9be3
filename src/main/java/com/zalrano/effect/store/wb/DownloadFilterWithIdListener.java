/*
 * Callbacks of a filter download: its progress, and whether it finished, with an error code.
 */
package com.zalrano.effect.store.wb;

public interface DownloadFilterWithIdListener {

	void onIsFinish(boolean isFinish, int errorCode);

	void onGetProgress(int progress);
}
