/*
 * Carries a picture event notice: sender, message, place, time and a jump target held both as a
 * string and as a parsed Uri. convert fills it from JSON, reconvert turns it back into JSON, and
 * as a Parcelable it passes between Android components. The Uri is always rebuilt from
 * sZalranoTudingUrl rather than stored on its own.
 */
package com.zalrano.library;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPictureEventDataStructure implements Parcelable, JSONObjectConversionable {
    public static final Parcelable.Creator<NewPictureEventDataStructure> CREATOR = new Parcelable.Creator<NewPictureEventDataStructure>() {

	@Override
	public NewPictureEventDataStructure createFromParcel(Parcel source) {
	    return new NewPictureEventDataStructure(source);
	}

	@Override
	public NewPictureEventDataStructure[] newArray(int size) {
	    return new NewPictureEventDataStructure[size];
	}

    };

    public String user_id;
    public String message = "";
    public String type;
    public String place_id = "";
    public String create_time;

    public static final int JUMP_TO_TOPIC = 1;
    public static final int JUMP_TO_LABEL_SEARCH = 2;
    /**
     * Read from the JSON key "to". It is 0 when the key is missing, which matches neither
     * JUMP_TO_TOPIC nor JUMP_TO_LABEL_SEARCH.
     */
    public int iJumpTo;
    public String sZalranoTudingUrl;
    public Uri uZalranoTudingUrl;

    public NewPictureEventDataStructure() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side puts values in the
     * wrong fields. The Uri is not parceled; it is rebuilt from sZalranoTudingUrl.
     */
    public NewPictureEventDataStructure(Parcel source) {
	user_id = source.readString();
	message = source.readString();
	type = source.readString();
	place_id = source.readString();
	create_time = source.readString();
	sZalranoTudingUrl = source.readString();
	// A null or empty string leaves the Uri null, for example on an object that was never given a
	// jump.
	if (!TextUtils.isEmpty(sZalranoTudingUrl)) {
	    uZalranoTudingUrl = Uri.parse(sZalranoTudingUrl);
	}

	iJumpTo = source.readInt();
    }

    /**
     * A null object leaves the initializers in place: message and place_id stay empty, and the
     * other fields stay null.
     */
    public NewPictureEventDataStructure(JSONObject json) {
	try {
	    convert(json);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeString(user_id);
	dest.writeString(message);
	dest.writeString(type);
	dest.writeString(place_id);
	dest.writeString(create_time);
	dest.writeString(sZalranoTudingUrl);
	dest.writeInt(iJumpTo);
    }

    @Override
    public void convert(JSONObject json) throws JSONException {
	if (json != null) {
	    this.user_id = json.optString("user_id");
	    this.message = json.optString("message");

	    this.create_time = json.optString("create_time");
	    this.iJumpTo = json.optInt("to");
	    JSONObject pictureJsonObject = json.optJSONObject("extension");
	    if (pictureJsonObject != null) {
		type = pictureJsonObject.optString("type");
		place_id = pictureJsonObject.optString("place_id");
	    }

	    String jump = json.optString("jump");
	    this.sZalranoTudingUrl = jump.startsWith("gypsiituding://") ? jump : "gypsiituding://" + jump;
	    if (!TextUtils.isEmpty(sZalranoTudingUrl)) {
		uZalranoTudingUrl = Uri.parse(sZalranoTudingUrl);
	    }
	}
    }

    @Override
    public JSONObject reconvert() throws JSONException {
	JSONObject o = new JSONObject();
	o.put("user_id", user_id);
	o.put("message", message);
	o.put("create_time", create_time);
	JSONObject pictureJsonObject = new JSONObject();
	pictureJsonObject.put("type", type);
	pictureJsonObject.put("place_id", place_id);
	o.put("extension", pictureJsonObject);
	// Writes the prefixed string, so passing this output back through convert does not add the
	// scheme twice.
	o.put("jump", sZalranoTudingUrl);
	o.put("to", iJumpTo);
	return o;
    }
}
