/*
 * Holds one record made of a creation time, a place id and an attached user summary. It converts
 * to and from a JSON object and a Parcel, and hands the nested user to UserSummary in both
 * formats.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Good implements Parcelable, Serializable, JSONObjectConversionable {

    private static final long serialVersionUID = 3682738210571252548L;
    private String createDate;
    private String placeId;
    private UserSummary user;

    /**
     * JSON keys; the user object sits under the capitalised key User.
     */
    public interface KEY {
        String CREATE_TIME = "create_time";
        String PLACE_ID = "place_id";
        String USER = "User";
    }

    /**
     * Ignores null json. A new UserSummary is created and given the nested object, which is null
     * when the key is absent, and is then stored as the user.
     */
    @Override
    public void convert(JSONObject json) throws JSONException {
        if (json != null) {
            setCreateDate(json.optString(KEY.CREATE_TIME));
            setPlaceId(json.optString(KEY.PLACE_ID));
            UserSummary user = new UserSummary();
            user.convert(json.optJSONObject(KEY.USER));
            setUser(user);
        }
    }

    /**
     * Writes the user only when one is set, so a Good without a user produces JSON with no User
     * key.
     */
    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY.CREATE_TIME, getCreateDate());
        json.put(KEY.PLACE_ID, getPlaceId());
        if (getUser() != null)
            json.put(KEY.USER, getUser().reconvert());
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable stores the user's class name along with its data, which is why the reader
     * passes UserSummary's class loader. The field order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCreateDate());
        dest.writeString(getPlaceId());
        dest.writeParcelable(getUser(), flags);
    }

    public static final Parcelable.Creator<Good> CREATOR = new Parcelable.Creator<Good>() {

        @Override
        public Good createFromParcel(Parcel source) {
            // Rebuilds the object through its setters, in the order writeToParcel wrote the
            // fields.
            Good good = new Good();
            good.setCreateDate(source.readString());
            good.setPlaceId(source.readString());
            good.setUser(source.<UserSummary> readParcelable(UserSummary.class.getClassLoader()));
            return good;
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public UserSummary getUser() {
        return user;
    }

    public void setUser(UserSummary user) {
        this.user = user;
    }
}
