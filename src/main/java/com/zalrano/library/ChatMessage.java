/*
 * Models one chat message, with sender, recipient, subject, body, date, target and status flags,
 * and builds it from a JSON object through the static getMessageByJson factory. Most fields are
 * private with accessors, while the read and attachment flags are public. The target fields,
 * subject, message_type, mime_type and the recipient's vip flag have no accessor here and are set
 * only by the factory.
 */
package com.zalrano.library;

import org.json.JSONObject;

public class ChatMessage
{
	/**
	 * Returns null for a null json, so callers must check before use.
	 */
	public static ChatMessage getMessageByJson(JSONObject json)
	{
		ChatMessage msg = null;
		if (json != null)
		{
			msg = new ChatMessage();
			// The vip flags are read as strings and only exact lowercase "true" counts; a JSON
			// boolean true is also read as "true", while a missing key gives "" and so false.
			msg.to_is_zalrano_vip = json.optString("to_is_zalrano_vip").equals("true") ? true : false;
			msg.setFrom_is_zalrano_vip(json.optString("from_is_zalrano_vip").equals("true") ? true : false);
			msg.setId(json.optString("id"));
			msg.setFrom_userid(json.optString("from_userid"));
			msg.setFrom_display_name(json.optString("from_display_name"));
			msg.setFrom_account_image(json.optString("from_account_image"));
			msg.setTo_userid(json.optString("to_userid"));
			msg.setTo_display_name(json.optString("to_display_name"));
			msg.setTo_account_image(json.optString("to_account_image"));
			msg.subject = json.optString("subject");
			msg.setReceived_date(json.optString("received_date"));
			msg.setBody(json.optString("body"));
			// A missing or non-numeric message_type becomes 0.
			msg.message_type = json.optInt("message_type");
			msg.mime_type = json.optString("mime_type");
			msg.target_id = json.optString("target_id");
			msg.target_name = json.optString("target_name");
			msg.target_type = json.optString("target_type");
			msg.setPos(json.optString("pos"));

			// Without a "flags" object all five status flags keep their default of false.
			JSONObject flags = json.optJSONObject("flags");
			if (flags != null)
			{
				// Here the match is uppercase "TRUE" and case-sensitive, so "true" or a JSON
				// boolean true leaves the flag false.
				msg.is_replied = (flags.optString("is_replied").equals("TRUE")) ? (true) : (false);
				msg.is_flagged = (flags.optString("is_flagged").equals("TRUE")) ? true : false;
				msg.is_read = (flags.optString("is_read").equals("TRUE")) ? true : false;
				msg.is_forwarded = (flags.optString("is_forwarded").equals("TRUE")) ? true : false;
				msg.has_attachments = (flags.optString("has_attachments").equals("TRUE")) ? true : false;
			}
		}
		return msg;
	}

	private String target_id;
	private String target_name;
	private String target_type;

	private String id;
	private String from_userid;
	private String from_display_name;
	private String from_account_image;
	private String to_userid;
	private String to_display_name;
	private String to_account_image;
	private String subject;
	private String received_date;
	private String body;
	private String pos;
	private int message_type;
	private String mime_type;
	private boolean from_is_zalrano_vip;
	private boolean to_is_zalrano_vip;

	public boolean is_replied;
	public boolean is_flagged;
	public boolean is_read;
	public boolean is_forwarded;
	public boolean has_attachments;
	
	/**
	 * Never set by the parser; it starts false and is changed only by code that writes the field
	 * directly.
	 */
	public boolean is_option=false;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTo_userid()
	{
		return to_userid;
	}

	public void setTo_userid(String to_userid)
	{
		this.to_userid = to_userid;
	}

	public String getTo_display_name()
	{
		return to_display_name;
	}

	public void setTo_display_name(String to_display_name)
	{
		this.to_display_name = to_display_name;
	}

	public String getTo_account_image()
	{
		return to_account_image;
	}

	public void setTo_account_image(String to_account_image)
	{
		this.to_account_image = to_account_image;
	}

	public String getFrom_userid()
	{
		return from_userid;
	}

	public void setFrom_userid(String from_userid)
	{
		this.from_userid = from_userid;
	}

	public String getFrom_display_name()
	{
		return from_display_name;
	}

	public void setFrom_display_name(String from_display_name)
	{
		this.from_display_name = from_display_name;
	}

	public String getFrom_account_image()
	{
		return from_account_image;
	}

	public void setFrom_account_image(String from_account_image)
	{
		this.from_account_image = from_account_image;
	}

	public String getReceived_date()
	{
		return received_date;
	}

	public void setReceived_date(String received_date)
	{
		this.received_date = received_date;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getPos()
	{
		return pos;
	}

	public void setPos(String pos)
	{
		this.pos = pos;
	}

	public boolean isFrom_is_zalrano_vip()
	{
		return from_is_zalrano_vip;
	}

	public void setFrom_is_zalrano_vip(boolean from_is_zalrano_vip)
	{
		this.from_is_zalrano_vip = from_is_zalrano_vip;
	}

	public boolean isHas_attachments()
	{
		return has_attachments;
	}

	public void setHas_attachments(boolean has_attachments)
	{
		this.has_attachments = has_attachments;
	}

}
