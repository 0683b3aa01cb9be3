/*
 * Builds friend entries from two JSON shapes and keeps two selection flags that the server never
 * supplies. getPeopleListFriend and getSearchUserFriend read different key names into the same
 * three public fields, return null for a null object and start both flags false. setChecked and
 * setHasUsed then track the entry's state, and clone copies every field, flags included.
 */
package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageFriend implements Serializable, Cloneable {

    private static final long serialVersionUID = -8001888721793260858L;
    public String user_id;
    public String display_name;
    public String thumbnail_url;
    private boolean isChecked = false;
    private boolean hasUsed = false;

    public static MessageFriend getPeopleListFriend(JSONObject json) {
        if (json == null) {
            return null;
        }

        MessageFriend mf = new MessageFriend();

        mf.user_id = json.optString("user_id");
        mf.display_name = json.optString("display_name");
        mf.thumbnail_url = json.optString("thumbnail_url");

        mf.setChecked(false);
        mf.setHasUsed(false);

        return mf;
    }

    /**
     * Gives the same result as getPeopleListFriend, but the search payload names its keys userid,
     * username and userurl. A missing key leaves the field as the empty string.
     */
    public static MessageFriend getSearchUserFriend(JSONObject json) {
        if (json == null) {
            return null;
        }

        MessageFriend mf = new MessageFriend();

        mf.user_id = json.optString("userid");
        mf.display_name = json.optString("username");
        mf.thumbnail_url = json.optString("userurl");

        mf.setChecked(false);
        mf.setHasUsed(false);

        return mf;
    }

    public MessageFriend() {
    }

    /**
     * Shallow copy through Object.clone, so a clone keeps the original's checked and used flags.
     */
    @Override
    public MessageFriend clone() {
        MessageFriend o = null;
        try {
            o = (MessageFriend) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return o;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHasUsed() {
        return hasUsed;
    }

    public void setHasUsed(boolean hasUsed) {
        this.hasUsed = hasUsed;
    }
}
