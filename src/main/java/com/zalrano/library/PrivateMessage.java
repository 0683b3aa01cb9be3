package com.zalrano.library;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Built through getPrivateMessageByJson or the implicit no-arg constructor. All state except
 * is_option is private and reached through the accessors below.
 */
public class PrivateMessage implements Serializable, Cloneable {
    private static final long serialVersionUID = -6928587624776883048L;

    private String displayName;
    private String content;
    private String lastContactTime;
    private String headImageUrl;
    private boolean isReceive;
    private long userId;
    private int totalCount;
    private int onLine;
    private int unread_count;
    
    /**
     * Not read from JSON. It starts false and is carried over by clone.
     */
    public boolean is_option = false;
    
    /**
     * data must not be null: unlike the JSON constructors elsewhere there is no null check, so
     * null throws NullPointerException. Missing keys give "", false or 0.
     */
    public static PrivateMessage getPrivateMessageByJson( JSONObject data ){
        PrivateMessage msg = new PrivateMessage();
        msg.displayName = data.optString("display_name");
        msg.content = data.optString("content");
        msg.lastContactTime = data.optString("last_contact_time");
        msg.headImageUrl = data.optString("thumbnail_url");
        msg.isReceive = data.optBoolean("is_receive");
        // optLong yields 0 for a missing or non-numeric "user_id", so 0 cannot be told apart from
        // an absent id.
        msg.userId = data.optLong("user_id");
        msg.totalCount = data.optInt("total_count");
        // online is kept as an int, so a JSON value of true or "true" reads as 0.
        msg.onLine =  data.optInt("online");
        msg.unread_count = data.optInt("unread_count");
        
        return msg;
    }
    
    /**
     * Shallow copy. Every field is a primitive or a String, so the copy shares no mutable state.
     */
    @Override
    public PrivateMessage clone() {
        PrivateMessage o = null;
        try {
            o = (PrivateMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the lastContactTime
     */
    public String getLastContactTime() {
        return lastContactTime;
    }

    /**
     * @param lastContactTime
     *            the lastContactTime to set
     */
    public void setLastContactTime(String lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    /**
     * @return the headImageUrl
     */
    public String getHeadImageUrl() {
        return headImageUrl;
    }

    /**
     * @param headImageUrl
     *            the headImageUrl to set
     */
    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    /**
     * @return the isReceive
     */
    public boolean isReceive() {
        return isReceive;
    }

    /**
     * @param isReceive
     *            the isReceive to set
     */
    public void setReceive(boolean isReceive) {
        this.isReceive = isReceive;
    }

    /**
     * @return the userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @param totalCount
     *            the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * @return the onLine
     */
    public int getOnLine() {
        return onLine;
    }
    
    /**
     * @param onLine
     *            the onLine to set
     */
    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    /**
     * @return the unread_count
     */
    public int getUnread_count() {
        return unread_count;
    }

    /**
     * @param unread_count
     *            the unread_count to set
     */
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }


}
