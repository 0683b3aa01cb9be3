/*
 * A user profile value object that moves between three forms: a server JSON object through convert
 * and reconvert, an Android Parcel through writeToParcel and the Parcel constructor, and Java
 * serialization. convert fills every field from JSON, using defaults for missing keys, then
 * recomputes isMe by comparing the id with the logged-in user's id from LoginModel. The Parcel
 * constructor recomputes isMe the same way after reading. Parcel writing and reading must keep the
 * same order: strings and counts in fixed positions, then starType, then a Bundle holding the
 * boolean flags under their own keys. manageFollowed keeps the follow flag and the fan count
 * moving together.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.model.login.LoginModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements JSONObjectConversionable, Parcelable, Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 957857850543497894L;

    /**
     * Parcelable requires this creator; it rebuilds a User through the protected Parcel
     * constructor, so that constructor's read order must match writeToParcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(final Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(final int size) {
            return new User[size];
        }
    };

    /**
     * JSON field names used by convert and reconvert. A constant's name does not always match its
     * key text: IS_FOLLOWED reads "is_follow", UPLOAD_PICTURE_COUNT reads "place_count",
     * PRAISE_COUNT reads "received_good_count" and SHOW_STAR reads "show_apply_star".
     */
    public interface KEY {
        public static final String ID = "id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String DISPLAY_NAME_PINYIN = "display_name_pinyin";
        public static final String GENDER = "gender";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String BACKGROUND_URL = "background_url";
        public static final String IS_ORGANIZATION = "is_organization";
        public static final String IS_SUPER_STAR = "is_super_star";
        public static final String IPAD_GBIMAGE_NUM = "ipad_bgimage_num";
        public static final String IS_SENDMSG_LIMITED = "is_sendmsg_limited";
        public static final String IS_VIP = "is_vip";
        public static final String IS_FOLLOWED = "is_follow";
        public static final String IS_ONLINE = "is_online";
        public static final String WEBP_BACKGROUND_URL = "webp_background_url";
        public static final String WEBP_THUMBNAIL_URL = "webp_thumbnail_url";
        public static final String STAR_TYPE = "star_type";
        public static final String SHOW_STAR = "show_apply_star";
        
        public static final String REGISTER_DATE = "registration_date";
        public static final String FAN_COUNT = "fan_count";
        public static final String UPLOAD_PICTURE_COUNT = "place_count";
        public static final String PRAISE_COUNT = "received_good_count";
        public static final String FOLLOWEE_COUNT = "followee_count";

        public static final String USER = "User";
    }

    /**
     * Gender codes; the literal default "F" that convert uses for a missing gender key equals
     * GENDER_FEMALE.
     */
    public interface VALUE {
        public static final String GENDER_FEMALE = "F";
        public static final String GENDER_MALE = "M";
    }

    private String id;
    private String displayName;
    private String displayNamePinyin;
    /**
     * Starts as an empty string rather than null for a default-constructed user; convert and the
     * Parcel constructor both overwrite it.
     */
    private String gender = "";
    private String thumbnailUrl;
    private String backgroundUrl;
    private boolean isOrganization;
    private boolean isSuperStar;
    private String ipadBgimageNum;
    private boolean isSendmsgLimited;
    private boolean isVip;
    private boolean isFollowed;
    private boolean isOnLine;
    private String webpBackgroundUrl;
    private String webpThumbnailUrl;

    private String starType;
    private boolean canApplyStar;
    
    /**
     * Derived rather than stored: neither reconvert nor writeToParcel writes it, and setIsMe
     * recomputes it after every convert and every Parcel read.
     */
    private boolean isMe;
    private String registerTime;
    private int totalUploadPictureCount;
    private int fansCounts;
    private int followeeCount;
    private int totalPriaseCount;

    public User() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: ten strings, four ints, starType, then the
     * boolean Bundle. Adding a field means changing both methods at the same position, or every
     * later value is read into the wrong field.
     */
    protected User(Parcel source) {
        id = source.readString();
        displayName = source.readString();
        displayNamePinyin = source.readString();
        gender = source.readString();
        thumbnailUrl = source.readString();
        backgroundUrl = source.readString();
        ipadBgimageNum = source.readString();
        webpBackgroundUrl = source.readString();
        webpThumbnailUrl = source.readString();
        registerTime = source.readString();
        totalUploadPictureCount = source.readInt();
        fansCounts = source.readInt();
        followeeCount = source.readInt();
        totalPriaseCount = source.readInt();

        starType = source.readString();
        
        // The Bundle's class loader is set before any value is read from it.
        final Bundle bundle = source.readBundle();
        bundle.setClassLoader(User.class.getClassLoader());
        // A key missing from the Bundle reads as false, so an absent flag comes back false rather
        // than failing.
        isOrganization = bundle.getBoolean("isOrganization");
        isSuperStar = bundle.getBoolean("isSuperStar");
        isSendmsgLimited = bundle.getBoolean("isSendmsgLimited");
        isVip = bundle.getBoolean("isVip");
        isFollowed = bundle.getBoolean("isFollowed");
        isOnLine = bundle.getBoolean("isOnLine");
        
        // The key text "isShowApllyStar" must match the one in writeToParcel exactly, spelling
        // included.
        canApplyStar = bundle.getBoolean("isShowApllyStar");
        
        // Because isMe is not parcelled, it is recomputed against whoever is logged in on the
        // receiving side.
        setIsMe();
    }

    /**
     * isMe is true only when id is non-empty, LoginModel reports a valid instance, and that
     * instance's user id equals this id. For example, id "42" with logged-in id "42" gives true,
     * while an empty id or no valid login gives false. equals is called on LoginModel's id, so
     * that id must be non-null whenever the instance is valid.
     */
    private void setIsMe() {
        if ( !TextUtils.isEmpty( this.id ) ) {
            this.isMe = LoginModel.isVaildInstance() ? LoginModel.getInstance().getUserID().equals( this.id ) : false;
        }else {
            this.isMe = false;
        }
    }
    
    public boolean isMe() {
        return this.isMe;
    }
    
    public String getRegisterTime( ) {
        return this.registerTime;
    }
    
    public void setRegisterTime( final String registerTime ) {
        this.registerTime = registerTime;
    }
    
    public int getFansCount() {
        return this.fansCounts;
    }
    
    public void setFansCount( final int fansCount ) {
        this.fansCounts = fansCount;
    }
    
    public int getTotalUploadPictureCount() {
        return this.totalUploadPictureCount;
    }
    
    public void setTotalUploadPictureCount( final int totalUploadPictureCount ) {
        this.totalUploadPictureCount = totalUploadPictureCount;
    }
    
    public int getPraiseCount() {
        return this.totalPriaseCount;
    }
    
    public void setPraiseCount( final int praiseCount ) {
        this.totalPriaseCount = praiseCount;
    }
    
    public int getFolloweeCount() {
        return this.followeeCount;
    }
    
    public void setFolloweeCount( final int count ) {
        this.followeeCount = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNamePinyin() {
        return displayNamePinyin;
    }

    public void setDisplayNamePinyin(String displayNamePinyin) {
        this.displayNamePinyin = displayNamePinyin;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public boolean isOrganization() {
        return isOrganization;
    }
    
    public boolean isFollowed() {
        return isFollowed;
    }
    
    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOrganization(boolean isOrganization) {
        this.isOrganization = isOrganization;
    }

    public boolean isSuperStar() {
        return isSuperStar;
    }

    public void setSuperStar(boolean isSuperStar) {
        this.isSuperStar = isSuperStar;
    }

    public String getIpadBgimageNum() {
        return ipadBgimageNum;
    }

    public void setIpadBgimageNum(String ipadBgimageNum) {
        this.ipadBgimageNum = ipadBgimageNum;
    }

    public boolean isSendmsgLimited() {
        return isSendmsgLimited;
    }

    public void setSendmsgLimited(boolean isSendmsgLimited) {
        this.isSendmsgLimited = isSendmsgLimited;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }
    
    public void setIsFollowed( final boolean isFollowed ) {
        this.isFollowed = isFollowed;
    }
    
    /**
     * Sets the follow flag and moves the fan count by one in the same direction: a user with 10
     * fans goes to 11 on true and to 9 on false. The previous flag is not checked, so two calls
     * with true add two.
     */
    public void manageFollowed( final boolean isFollowed ) {
        setIsFollowed(isFollowed);

        if (isFollowed)
            this.fansCounts += 1;
        else
            this.fansCounts -= 1;

    }
    
    public void setIsOnline( final boolean isOnline ) {
        this.isOnLine = isOnline;
    }

    public String getWebpBackgroundUrl() {
        return webpBackgroundUrl;
    }

    public void setWebpBackgroundUrl(String webpBackgroundUrl) {
        this.webpBackgroundUrl = webpBackgroundUrl;
    }

    public String getWebpThumbnailUrl() {
        return webpThumbnailUrl;
    }

    public void setWebpThumbnailUrl(String webpThumbnailUrl) {
        this.webpThumbnailUrl = webpThumbnailUrl;
    }
    
    public String getStarType() {
        return starType;
    }

	public boolean isCanApplyStar() {
		return canApplyStar;
	}
	
	public void setStarType( final String starType ) {
	    this.starType = starType;
	}
	
	public void setCanApplyStar( final boolean canApplyStar ) {
		this.canApplyStar = canApplyStar;
	}

    /**
     * A null argument leaves every field unchanged. Otherwise, missing string keys become empty
     * strings through optString, missing booleans become false and missing ints become 0. Every
     * field is overwritten, so values set earlier do not survive a convert.
     */
    @Override
    public void convert(JSONObject jsonObject) {
        if (jsonObject != null) {
            setId(jsonObject.optString(KEY.ID));
            setDisplayName(jsonObject.optString(KEY.DISPLAY_NAME));
            setDisplayNamePinyin(jsonObject.optString(KEY.DISPLAY_NAME_PINYIN));
            // A missing gender key defaults to "F" here, unlike the other strings, which default
            // to empty.
            setGender(jsonObject.optString(KEY.GENDER, "F"));
            setThumbnailUrl(jsonObject.optString(KEY.THUMBNAIL_URL));
            setBackgroundUrl(jsonObject.optString(KEY.BACKGROUND_URL));
            setOrganization(jsonObject.optBoolean(KEY.IS_ORGANIZATION));
            setSuperStar(jsonObject.optBoolean(KEY.IS_SUPER_STAR));
            setSendmsgLimited(jsonObject.optBoolean(KEY.IS_SENDMSG_LIMITED));
            setVip(jsonObject.optBoolean(KEY.IS_VIP));
            setIsFollowed(jsonObject.optBoolean(KEY.IS_FOLLOWED));
            setIsOnline(jsonObject.optBoolean(KEY.IS_ONLINE));
            setIpadBgimageNum(jsonObject.optString(KEY.IPAD_GBIMAGE_NUM));
            setWebpBackgroundUrl(jsonObject.optString(KEY.WEBP_BACKGROUND_URL));
            setWebpThumbnailUrl(jsonObject.optString(KEY.WEBP_THUMBNAIL_URL));

            setRegisterTime( jsonObject.optString( KEY.REGISTER_DATE ) );
            // An absent or non-numeric count becomes 0.
            setTotalUploadPictureCount( jsonObject.optInt( KEY.UPLOAD_PICTURE_COUNT ) );
            setFansCount( jsonObject.optInt( KEY.FAN_COUNT ) );
            setPraiseCount( jsonObject.optInt( KEY.PRAISE_COUNT ) );
            setFolloweeCount( jsonObject.optInt(KEY.FOLLOWEE_COUNT));
            setStarType(jsonObject.optString(KEY.STAR_TYPE));
            setCanApplyStar(jsonObject.optBoolean(KEY.SHOW_STAR));

            // Runs last so it compares against the id just set above.
            setIsMe();
        }
    }

    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY.ID, getId());
        result.put(KEY.DISPLAY_NAME, getDisplayName());
        result.put(KEY.DISPLAY_NAME_PINYIN, getDisplayNamePinyin());
        result.put(KEY.GENDER, getGender());
        result.put(KEY.THUMBNAIL_URL, getThumbnailUrl());
        result.put(KEY.BACKGROUND_URL, getBackgroundUrl());
        result.put(KEY.IS_ORGANIZATION, isOrganization());
        result.put(KEY.IS_SUPER_STAR, isSuperStar());
        result.put(KEY.IS_SENDMSG_LIMITED, isSendmsgLimited());
        result.put(KEY.IS_VIP, isVip());
        result.put(KEY.IS_FOLLOWED, isFollowed());
        result.put(KEY.IS_ONLINE, isOnLine());
        result.put(KEY.IPAD_GBIMAGE_NUM, getIpadBgimageNum());
        result.put(KEY.WEBP_BACKGROUND_URL, getWebpBackgroundUrl());
        result.put(KEY.WEBP_THUMBNAIL_URL, getWebpThumbnailUrl());

        result.put(KEY.REGISTER_DATE, getRegisterTime());
        result.put(KEY.UPLOAD_PICTURE_COUNT, getTotalUploadPictureCount());
        result.put(KEY.FAN_COUNT, getFansCount());
        result.put(KEY.PRAISE_COUNT, getPraiseCount());
        result.put(KEY.FOLLOWEE_COUNT, getFolloweeCount());
        result.put(KEY.STAR_TYPE, getStarType());
        result.put(KEY.SHOW_STAR, isCanApplyStar());
        
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(displayNamePinyin);
        dest.writeString(gender);
        dest.writeString(thumbnailUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(ipadBgimageNum);
        dest.writeString(webpBackgroundUrl);
        dest.writeString(webpThumbnailUrl);
        dest.writeString(registerTime);
        dest.writeInt(totalUploadPictureCount);
        dest.writeInt(fansCounts);
        dest.writeInt(followeeCount);
        dest.writeInt(totalPriaseCount);

        dest.writeString(starType);
        
        // The booleans go into a Bundle keyed by name, so their order between the two methods does
        // not matter, unlike the strings and ints above. The key text must still match exactly on
        // both sides.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isOrganization", isOrganization);
        bundle.putBoolean("isSuperStar", isSuperStar);
        bundle.putBoolean("isSendmsgLimited", isSendmsgLimited);
        bundle.putBoolean("isVip", isVip);
        bundle.putBoolean("isFollowed", isFollowed);
        bundle.putBoolean("isOnLine", isOnLine);
        bundle.putBoolean("isShowApllyStar", canApplyStar);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return "[ID][" + getId() + "][DISPLAY_NAME][" + getDisplayName() + "][DISPLAY_NAME_PINGIN]["
                + getDisplayNamePinyin() + "][GENDER][" + getGender() + "][THUMBNAIL_URL][" + getThumbnailUrl()
                + "][BACKGROUND_URL][" + getBackgroundUrl() + "][IS_ORGANIZATION][" + isOrganization()
                + "][IS_SUPER_STAR][" + isSuperStar() + "][IS_SENDMSG_LIMITED][" + isSendmsgLimited() + "][IS_VIP]["
                + isVip() + "][IPAD_GBIMAGE_NUM][" + getIpadBgimageNum() + "][WEBP_BACKGROUND_URL]["
                + webpBackgroundUrl + "][WEBP_THUMBNAIL_URL][" + webpThumbnailUrl + "]";
    }

}
