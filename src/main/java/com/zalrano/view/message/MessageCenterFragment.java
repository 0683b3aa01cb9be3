/*
 * A message fragment whose arguments carry only the NOTICE command, set in the constructor so they
 * exist before the fragment is attached.
 */
package com.zalrano.view.message;

import com.zalrano.library.MessageType;

/**
 * The left bar's message centre (main fragment 104): the message list, opened at the notices as the
 * message centre opens by default.
 */
public class MessageCenterFragment extends MessageFragment {

	public MessageCenterFragment() {
		setArguments(MessageTypeManager.getBundleOnlyWithCmd(MessageType.NOTICE));
	}
}
