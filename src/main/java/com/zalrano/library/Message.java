/*
 * Holds one private message parsed from a server JSON object. Sender and receiver details, target
 * info and extension fields come from top-level keys. The read, replied and other flags come from
 * a nested "flags" object whose values count only when they equal "TRUE". The v-prefixed fields
 * hold audio playback state; the JSON constructor resets them and clears the audio URL when the
 * stated length is not positive.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 消息 <br>
 * 
 */
public class Message implements Serializable, Cloneable {

	private static final long serialVersionUID = 658341833887207814L;

	public String from_userid;
	public String from_display_name;
	public String thumbnail_url;
	public String from_account_image;
	public String place_description;
	public String to_display_name;
	public String to_userid;
	public String to_account_image;
	public String subject;
	public String received_date;
	public String id;
	public String body;
	public boolean is_replied;
	public boolean is_forwarded;
	public boolean is_read;
	public boolean is_flagged;
	public boolean has_attachments;
	public int message_type;
	public boolean from_is_zalrano_vip;
	public boolean from_is_organization;
	public String mime_type;
	public String target_id;
	public String target_name;
	public String target_type;
	public String pinyin_display_name;
	public boolean from_is_follow;
	public boolean to_is_zalrano_vip;
	public boolean to_is_organization;

	public boolean from_isSuperStar;
	public boolean to_isSuperStar;

	//私信扩展字段
	public int ext_type;
	public String ext_content;

	public boolean is_getion = false;
	
	public String vPlayAudioUrl = "";
	public String vAudioLength = "";
	public int vPlaySeekPostion;
	public int vPlayProgressMax;
	/**
	 * 100 is the starting playback status, which the JSON constructor sets again.
	 */
	public int vPlayStatus = 100;
	public boolean vIsDownLoadingModel = false;

	public Message() {
	}

	public Message(JSONObject j) {
		// Unlike the other JSON constructors, there is no null check, so j must be non-null.
		super();
		to_is_zalrano_vip = j.optBoolean("to_is_zalrano_vip");
		from_is_zalrano_vip = j.optBoolean("from_is_zalrano_vip");
		from_is_organization = j.optBoolean("from_is_organization");
		to_is_organization = j.optBoolean("to_is_organization");
		id = j.optString("id");
		from_userid = j.optString("from_userid");
		from_display_name = j.optString("from_display_name");
		from_account_image = j.optString("from_account_image");
		to_userid = j.optString("to_userid");
		to_display_name = j.optString("to_display_name");
		to_account_image = j.optString("to_account_image");
		subject = j.optString("subject");
		received_date = j.optString("received_date");
		body = j.optString("body");
		message_type = j.optInt("message_type");

		mime_type = j.optString("mime_type");
		thumbnail_url = j.optString("thumbnail_url");

		target_id = j.optString("target_id");
		target_name = j.optString("target_name");
		target_type = j.optString("target_type");
		from_is_follow = j.optBoolean("from_is_follow");

		// When the key is absent the field stays null, not "" as the other strings would be.
		if (j.has("place_description")) {
			place_description = j.optString("place_description");
		}

		// optJSONObject returns null for a missing key, so a message without "flags" throws
		// NullPointerException on the next line.
		JSONObject flags = j.optJSONObject("flags");
		// Only the exact string "TRUE" sets a flag; "true" or a JSON boolean true yields false.
		is_replied = flags.optString("is_replied", "").equals("TRUE");
		is_flagged = flags.optString("is_flagged", "").equals("TRUE");
		is_read = flags.optString("is_read", "").equals("TRUE");
		is_forwarded = flags.optString("is_forwarded", "").equals("TRUE");
		has_attachments = flags.optString("has_attachments", "").equals("TRUE");

		pinyin_display_name = j.optString("from_display_name_pinyin");
		to_isSuperStar = j.optBoolean("to_is_super_star");
		from_isSuperStar = j.optBoolean("from_is_super_star");
		
		// Missing extension keys default to type 0 and content "".
		ext_type = j.optInt("ext_type",0);
		ext_content = j.optString("ext_content","");
		
		vPlayAudioUrl = j.optString("audio");
		vAudioLength = j.optString("audio_length");
		vPlaySeekPostion = 0;
		vPlayProgressMax = 0;
		vPlayStatus = 100;
		vIsDownLoadingModel = false;
		try {
			// For example, audio_length "0" clears the URL and "12" keeps it; a non-numeric length
			// such as "12s" throws, is swallowed, and keeps the URL.
			if (Integer.parseInt(vAudioLength) <=0) {
				vPlayAudioUrl = "";
			}
		} catch (Exception e) {
			
		}
		
	}
	
	@Override
	public Message clone()
	{
		Message o =null;
		try
		{
			// Every field is a primitive or an immutable String, so the shallow copy shares no
			// mutable state, including the playback fields.
			o = (Message) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			e.printStackTrace();
		}
		return o;
	}

}
