/*
 * Holds one feed item parsed from a JSON object, together with client-side audio playback state.
 * It travels as a Parcelable, is copied through Java serialization in deepCopy, or is duplicated
 * as a shallow clone. The JSON constructor reads server keys and turns string flags into booleans,
 * while writeToParcel and parcelableStream walk the fields in the same order and pack most
 * booleans into a Bundle. restorePlayStatus, manualPrise and the up* methods change play state,
 * likes and counts in place.
 */
package com.zalrano.library.stream;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.library.PlaceComment;
import com.zalrano.util.camera.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stream implements Parcelable, Serializable, Cloneable
{
	private static final long serialVersionUID = 3233133410637404299L;
	
	/**
	 * Cache filled by getStreamOperation; streamOperationStr is the value that is parcelled and
	 * parsed.
	 */
	private StreamOperation streamOperation;
	private String streamOperationStr;
	
	public String event_id;
	public String id;
	
	public String target_user_id;
	public String target_display_name;
	
	public String target_id;
	public String target_name;
	public String target_url;
	
	/**
	 * Read through getTargetURL and hasWebpURL, which choose between the JPEG and WebP thumbnails.
	 */
	private String target_thumbnail_url;
	private String target_webp_thumbnail_url;
	
	public String target_tag;
	public String target_creation_datetime;
	public String target_description;
	public String target_creator_thumbnail_url;
	public int target_place_forward_count;
	public int target_place_comment_count;
	public int target_place_good_count;
	public int target_place_sina_comment_count;
	
	public String latitude;
	public String longitude;
	
	public boolean target_is_recommended;
	public boolean is_zalrano_vip;
	public boolean target_creator_is_zalrano_vip;
	
	public String target_platform;
	public boolean comment_good;
	
	public String target_platform_only;
	public String target_effect_type;
	public String effect_type_name;
	public ArrayList<String> target_tag_new = new ArrayList<String>();
	
	private ArrayList<PlaceComment> placeCommentsList = new ArrayList<PlaceComment>();
	
	public boolean is_organization;
	public String short_link;
	public boolean isSuperStar;
	
	/**
	 * Starts true, and the JSON constructor sets it to the inverse of the key is_play.
	 */
	public boolean vIsNeedSendStatistic = true;
	public int vPlayCount;
	public String vPlayAudioUrl = "";
	public String vPlayAudioLength = "";
	public int vPlaySeekPostion;
	public int vPlayProgressMax;
	public boolean vIsDownloadingModel = false;
	/**
	 * 100 is the reset value, which the JSON constructor and restorePlayStatus also restore.
	 */
	public int vPlayStatus = 100;
	
	/**
	 * Not written to the Parcel, so it is false on an unparcelled copy.
	 */
	public boolean hasRequestThumb = false;
	
	public boolean getHasLastPlayPosition()
	{
		// True only for a positive seek position, and restorePlayStatus sets that position back to
		// 0.
		return vPlaySeekPostion > 0;
	}
	
	public boolean hasWebpURL()
	{
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(target_webp_thumbnail_url);
	}
	
	public String getTargetURL()
	{
		// The WebP URL wins only when FileUtil.isUsedJpeg is false and the WebP URL is non-empty;
		// otherwise the JPEG URL is returned, even if it is empty.
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(target_webp_thumbnail_url) ? target_webp_thumbnail_url : target_thumbnail_url;
	}
	
	protected Stream()
	{
	}
	
	protected Stream(JSONObject o)
	{
		// A missing operation key stores the name NONE, which getStreamOperation turns back into
		// the constant.
		streamOperationStr = o.optString("operation", StreamOperation.NONE.toString());
		
		event_id = o.optString("event_id");
		id = o.optString("id");
		
		target_user_id = o.optString("target_user_id");
		target_display_name = o.optString("target_display_name");
		
		target_id = o.optString("target_id");
		target_name = o.optString("target_name");
		
		target_thumbnail_url = o.optString("target_thumbnail_url");
		target_webp_thumbnail_url = o.optString("target_webp_thumbnail_url");
		target_url = o.optString("target_url");
		target_tag = o.optString("target_tag");
		target_creation_datetime = o.optString("target_creation_datetime");
		
		target_description = o.optString("target_description");
		target_creator_thumbnail_url = o.optString("target_creator_thumbnail_url");
		target_place_forward_count = o.optInt("target_place_forward_count");
		target_place_comment_count = o.optInt("target_place_comment_count");
		target_place_good_count = o.optInt("target_place_good_count");
		// Read from sina_comments_count, a key without the target_place_ prefix.
		target_place_sina_comment_count = o.optInt("sina_comments_count");
		
		latitude = o.optString("target_lat");
		longitude = o.optString("target_lon");
		
		String vip = o.optString("target_creator_is_zalrano_vip");
		// Only "true" in any case, or "1", counts as true; "0", "yes" or a missing key (optString
		// gives "") yield false. The three flags below follow the same rule.
		if (vip.compareToIgnoreCase("true") == 0 || vip.compareTo("1") == 0)
		{
			target_creator_is_zalrano_vip = true;
		}
		else
		{
			target_creator_is_zalrano_vip = false;
		}
		
		vip = o.optString("is_zalrano_vip");
		if (vip.compareToIgnoreCase("true") == 0 || vip.compareTo("1") == 0)
		{
			is_zalrano_vip = true;
		}
		else
		{
			is_zalrano_vip = false;
		}
		
		vip = o.optString("target_is_recommended");
		if (vip.compareToIgnoreCase("true") == 0 || vip.compareTo("1") == 0)
		{
			target_is_recommended = true;
		}
		else
		{
			target_is_recommended = false;
		}
		
		target_platform = o.optString("target_platform");
		
		String cg = o.optString("comment_good");
		if (cg.compareToIgnoreCase("true") == 0 || cg.compareTo("1") == 0)
		{
			comment_good = true;
		}
		else
		{
			comment_good = false;
		}
		
		// Filled from the key target_platform_new.
		target_platform_only = o.optString("target_platform_new");
		target_effect_type = o.optString("target_effect_type");
		JSONArray ja = o.optJSONArray("target_tag_new");
		effect_type_name = o.optString("target_effect_type_name");
		
		JSONArray jm = o.optJSONArray("target_commentlist");
		
		// Both helpers append to the lists created at field initialization.
		doComment(jm);
		doLabel(ja);
		
		is_organization = o.optBoolean("is_organization");
		
		short_link = o.optString("short_link");
		
		isSuperStar = o.optBoolean("is_super_star");
		
		// optBoolean gives false for a missing key, so without is_play the flag stays true.
		vIsNeedSendStatistic = !o.optBoolean("is_play");
		vPlayAudioUrl = o.optString("audio");
		vPlayAudioLength = o.optString("audio_length");
		vPlayCount = o.optInt("play_count");
		vPlaySeekPostion = 0;
		vPlayProgressMax = 0;
		vPlayStatus = 100;
		vIsDownloadingModel = false;
		try
		{
			// A length that parses to zero or less clears the audio URL. A non-numeric or empty
			// length throws, the exception is ignored, and the URL is kept. Example: "0" clears
			// it, while "12" and "" keep it.
			if (Integer.parseInt(vPlayAudioLength) <= 0)
			{
				vPlayAudioUrl = "";
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Must read fields in exactly the order writeToParcel writes them.
	 * target_creator_is_zalrano_vip and hasRequestThumb are not parcelled, so they come back false.
	 */
	public void parcelableStream(Parcel source)
	{
		streamOperationStr = source.readString();
		
		event_id = source.readString();
		
		id = source.readString();
		target_user_id = source.readString();
		target_display_name = source.readString();
		
		target_id = source.readString();
		target_name = source.readString();
		
		target_thumbnail_url = source.readString();
		target_webp_thumbnail_url = source.readString();
		target_url = source.readString();
		target_tag = source.readString();
		target_creation_datetime = source.readString();
		
		target_description = source.readString();
		target_creator_thumbnail_url = source.readString();
		target_place_forward_count = source.readInt();
		target_place_comment_count = source.readInt();
		target_place_good_count = source.readInt();
		target_place_sina_comment_count = source.readInt();
		
		latitude = source.readString();
		longitude = source.readString();
		
		target_platform = source.readString();
		target_platform_only = source.readString();
		target_effect_type = source.readString();
		effect_type_name = source.readString();
		short_link = source.readString();
		vPlayAudioUrl = source.readString();
		vPlayAudioLength = source.readString();
		vPlayCount = source.readInt();
		vPlaySeekPostion = source.readInt();
		vPlayProgressMax = source.readInt();
		vPlayStatus = source.readInt();
		
		// The booleans travel in a Bundle, and the class loader is set before any value is read
		// from it.
		Bundle bundle = source.readBundle();
		bundle.setClassLoader(Stream.class.getClassLoader());
		is_organization = bundle.getBoolean("is_organization");
		comment_good = bundle.getBoolean("comment_good");
		is_zalrano_vip = bundle.getBoolean("is_zalrano_vip");
		target_is_recommended = bundle.getBoolean("target_is_recommended");
		isSuperStar = bundle.getBoolean("isSuperStar");
		vIsNeedSendStatistic = bundle.getBoolean("vIsNeedSendStatistic");
		vIsDownloadingModel = bundle.getBoolean("vIsDownloadingModel");
		
		// The two lists are read last, after the Bundle, matching writeToParcel.
		placeCommentsList = source.readArrayList(PlaceComment.class.getClassLoader());
		target_tag_new = source.readArrayList(String.class.getClassLoader());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public StreamOperation getStreamOperation()
	{
		try
		{
			// valueOf throws for an unknown name and for null, and both cases fall back to NONE.
			// Example: "ADDED_FORWARD" gives ADDED_FORWARD, and "deleted" gives NONE. Each call
			// rewrites the cache field.
			streamOperation = StreamOperation.valueOf(streamOperationStr);
		}
		catch (Exception e)
		{
			streamOperation = StreamOperation.NONE;
		}
		
		return streamOperation;
	}
	
	public void setStreamOperation(StreamOperation streamOperation)
	{
		this.streamOperation = streamOperation;
		// Passing null stores a null name, which getStreamOperation then reports as NONE.
		this.streamOperationStr = streamOperation != null ? streamOperation.name() : null;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The field order here is the wire format, and any change must be mirrored in
		// parcelableStream.
		dest.writeString(streamOperationStr);
		
		dest.writeString(event_id);
		
		dest.writeString(id);
		dest.writeString(target_user_id);
		dest.writeString(target_display_name);
		
		dest.writeString(target_id);
		dest.writeString(target_name);
		
		dest.writeString(target_thumbnail_url);
		dest.writeString(target_webp_thumbnail_url);
		dest.writeString(target_url);
		dest.writeString(target_tag);
		dest.writeString(target_creation_datetime);
		
		dest.writeString(target_description);
		dest.writeString(target_creator_thumbnail_url);
		dest.writeInt(target_place_forward_count);
		dest.writeInt(target_place_comment_count);
		dest.writeInt(target_place_good_count);
		dest.writeInt(target_place_sina_comment_count);
		
		dest.writeString(latitude);
		dest.writeString(longitude);
		
		dest.writeString(target_platform);
		dest.writeString(target_platform_only);
		dest.writeString(target_effect_type);
		dest.writeString(effect_type_name);
		dest.writeString(short_link);
		
		dest.writeString(vPlayAudioUrl);
		dest.writeString(vPlayAudioLength);
		dest.writeInt(vPlayCount);
		dest.writeInt(vPlaySeekPostion);
		dest.writeInt(vPlayProgressMax);
		dest.writeInt(vPlayStatus);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_organization", is_organization);
		bundle.putBoolean("comment_good", comment_good);
		bundle.putBoolean("is_zalrano_vip", is_zalrano_vip);
		bundle.putBoolean("target_is_recommended", target_is_recommended);
		bundle.putBoolean("isSuperStar", isSuperStar);
		bundle.putBoolean("vIsNeedSendStatistic", vIsNeedSendStatistic);
		bundle.putBoolean("vIsDownloadingModel", vIsDownloadingModel);
		dest.writeBundle(bundle);
		
		dest.writeList(placeCommentsList);
		dest.writeList(target_tag_new);
	}
	
	public void restorePlayStatus()
	{
		// Sets the same defaults the JSON constructor sets, and also resets each PlaceComment in
		// the list.
		vPlaySeekPostion = 0;
		vPlayProgressMax = 0;
		vPlayStatus = 100;
		vIsDownloadingModel = false;
		
		if (placeCommentsList != null)
		{
			for (int i = 0, size = placeCommentsList.size(); i < size; i++)
			{
				placeCommentsList.get(i).restorePlayStatus();
			}
		}
	}
	
	private void doLabel(JSONArray ja)
	{
		if (ja != null)
		{
			try
			{
				for (int i = 0; i < ja.length(); i++)
				{
					// A missing entry becomes an empty string; other values are converted to text.
					String str = ja.optString(i, "");
					target_tag_new.add(str);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void doComment(JSONArray jm)
	{
		if (jm != null)
		{
			try
			{
				for (int i = 0; i < jm.length(); i++)
				{
					JSONObject pc = jm.optJSONObject(i);
					// optJSONObject returns null for an element that is not an object, and that
					// null is passed to the PlaceComment constructor. An exception stops the loop
					// but keeps the comments added so far.
					placeCommentsList.add(new PlaceComment(pc));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setPlaceCommentsList(ArrayList<PlaceComment> placeComments)
	{
		// Stores the caller's list itself, so later changes on either side are shared;
		// upPlaceCommentsList instead adds a clone of each element.
		this.placeCommentsList = placeComments;
	}
	
	public void manualPrise()
	{
		// Toggles the like: liking adds one, and unliking subtracts one but never goes below zero.
		// Example: count 5 unliked becomes 6 liked, and toggling again returns it to 5; a liked
		// count of 0 stays 0.
		if (this.comment_good)
		{
			if (this.target_place_good_count > 0)
			{
				this.target_place_good_count--;
			}
		}
		else
		{
			this.target_place_good_count++;
		}
		
		this.comment_good = !comment_good;
	}
	
	public void upPlaceParams(int forward_count, int good_count, int comment_count)
	{
		// A negative argument keeps the current value. Example: upPlaceParams(-1, 3, -1) changes
		// only the good count.
		if (comment_count >= 0)
		{
			this.target_place_comment_count = comment_count;
		}
		if (forward_count >= 0)
		{
			this.target_place_forward_count = forward_count;
		}
		if (good_count >= 0)
		{
			this.target_place_good_count = good_count;
		}
	}
	
	public void upPlaceCommentsList(ArrayList<PlaceComment> placeComments)
	{
		// A null or empty argument leaves the current comments untouched rather than clearing
		// them.
		if (placeComments == null || placeComments.size() == 0)
		{
			return;
		}
		this.placeCommentsList.clear();
		for (int i = 0; i < placeComments.size(); i++)
		{
			// Adds a clone of each comment rather than the caller's object.
			this.placeCommentsList.add(placeComments.get(i).clone());
		}
	}
	
	public ArrayList<PlaceComment> getPlaceCommentsList()
	{
		return this.placeCommentsList;
	}
	
	@Override
	public Stream clone()
	{
		Stream o = null;
		
		try
		{
			// Object.clone copies fields shallowly, so the clone shares placeCommentsList and
			// target_tag_new with this object. The class implements Cloneable, so the catch is not
			// reached.
			o = (Stream) super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			ex.printStackTrace();
		}
		
		return o;
	}
	
	public Object deepCopy() throws Exception
	{
		
		// Round-trips through Java serialization to produce an independent copy. Any field value
		// that is not Serializable makes writeObject throw, and the exception reaches the caller.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}
	
	public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>()
	{
		@Override
		public Stream createFromParcel(Parcel source)
		{
			// Uses the protected no-argument constructor and then fills every parcelled field.
			Stream stream = new Stream();
			stream.parcelableStream(source);
			return stream;
		}
		
		@Override
		public Stream[] newArray(int size)
		{
			return new Stream[size];
		}
	};
}
