/*
 * Gson fills user by field name; getUser gives null when the file lacks it.
 */
package com.zalrano.model.login;

/**
 * The "account" file a version 8 install left behind (read with Gson): its signed-in user.
 */
public class AccountInfo {

	private Version8User user;

	public Version8User getUser() {
		return user;
	}
}
