/*
 * Callback pair through which a login attempt reports success or failure.
 */
package com.zalrano.model.login;

public interface Version8LoginListener {
	public void onSucceed();

	public void onFailed();
}
