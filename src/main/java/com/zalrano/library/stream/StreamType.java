/*
 * Four stream kinds, declared lowercase so name() returns friends, all, user or follow.
 */
package com.zalrano.library.stream;

public enum StreamType
{
	friends,
	
	all,
	
	user,
	
	follow
}
