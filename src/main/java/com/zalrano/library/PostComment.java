/*
 * Holds one comment and its author's details read from a JSON object, and offers two copies: a
 * shallow clone and a deepCopy done by serializing the object into memory and reading it back.
 */
package com.zalrano.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class PostComment implements Serializable, Cloneable {
    private static final long serialVersionUID = -8260654545321642545L;
    public String thumbnail_url;
    public String display_name;
    public String user_id;
    public String commentid;
    public String creation_datetime;
    public String comment;

    /**
     * last user place name
     */
    public String userlastplacename;

    /**
     * last user place id
     */
    public String userlastplaceid;

    /**
     * Not read by the JSON constructor; these stay null unless a caller assigns them.
     */
    public String poi_id;
    public String poi_name;

    public PostComment() {

    }

    public PostComment(JSONObject json) {
        if (null != json) {
            creation_datetime = json.optString("creation_datetime");
            comment = json.optString("comment");
            // The key here is commentid, without an underscore.
            commentid = json.optString("commentid");
            user_id = json.optString("user_id");
            display_name = json.optString("display_name");
            thumbnail_url = json.optString("thumbnail_url");
            userlastplacename = json.optString("userlastplacename");
            userlastplaceid = json.optString("userlastplaceid");
        }
    }

    @Override
    public PostComment clone() {
        PostComment o = null;
        try {
            o = (PostComment) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 深复制
     * 
     * @return Object
     * @throws Exception
     */
    public Object deepCopy() throws Exception {
        // Serializes this object to an in-memory byte array; every field is a String, so the write
        // succeeds and the result holds the same values clone() gives, but as a separate instance
        // typed as Object that callers must cast.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);// 将当前对象以流的形式输出

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }
}
