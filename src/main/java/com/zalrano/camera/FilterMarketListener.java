/*
 * Callback given to a filter download, reporting success by filter id.
 */
package com.zalrano.camera;

public interface FilterMarketListener {
	public void onListener(int id, boolean success);
}
