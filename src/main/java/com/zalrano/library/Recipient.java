/*
 * An immutable pair of a name and a phone number, set once in the constructor and only read
 * afterwards.
 */
package com.zalrano.library;

/**
 * A person an SMS invitation goes to: name and phone number.
 */
public class Recipient {

	private final String name;
	private final String telNo;

	public Recipient(String name, String telNo) {
		this.name = name;
		this.telNo = telNo;
	}

	public String getName() {
		return name;
	}

	public String getTelNo() {
		return telNo;
	}
}
