/*
 * Pairs a user filled from the given JSON with a follow flag that starts true.
 */
package com.zalrano.library;

import com.zalrano.library.standard.User;

import org.json.JSONObject;

public class ThirdSNSFollow {

	public User user;
	public boolean isFollow;

	public ThirdSNSFollow(JSONObject thirdSNSjs) {
		user = new User();
		user.convert(thirdSNSjs);
		isFollow = true;
	}
}
