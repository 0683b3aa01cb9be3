/*
 * Each kind carries a fixed server id from 1 to 8; getId returns that id, not ordinal().
 */
package com.zalrano.library;

/**
 * Kinds of messages and comment lists. The id is the message_type sent to the server's message
 * list commands.
 */
public enum MessageType {
	ATSOMEONE(1), PRAISE(2), NOTICE(3), COMMENT_NOTICE(4), PRIVATE(5), REMINED(6), COMMENT_LIST(7), COMMENT_LIST_SINA(8);

	private final int mId;

	private MessageType(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
