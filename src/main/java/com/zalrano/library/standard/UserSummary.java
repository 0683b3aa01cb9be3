/*
 * Holds a user's profile summary on top of the base User fields and moves it between three forms:
 * JSON through convert and reconvert, an Android Parcel through the Parcel constructor and
 * writeToParcel, and a copy from a plain User through setUserToSummary. JSON key names come from
 * the nested KEY interface. The parcel layout only works while the read order in the constructor
 * matches the write order in writeToParcel exactly. Image URLs are kept in JPEG and WebP pairs,
 * and the getters pick WebP when FileUtil.isUsedJpeg() returns false and a WebP URL is present.
 * isMessageable combines the blocking, send-limit and follow flags to decide whether messaging is
 * allowed.
 */
package com.zalrano.library.standard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements Serializable, so for Java serialization of an instance to succeed, any
 * ConnectionInfoList it holds must itself be serializable.
 */
public class UserSummary extends User implements JSONObjectConversionable,
		Parcelable, Serializable {
	/**
	 * Fixed so that Java serialization keeps matching stored instances across compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 319285893486241719L;

	private String age;
	private String tudingVerifyInfo;
	private String qqVerifyInfo;
	private String sinaVerifyInfo;
	private String locdesc;
	private String distance;
	/**
	 * Latitude and longitude stay as the raw strings from JSON or a parcel and are parsed only
	 * when read through getLatitude and getLongitude.
	 */
	private String latitude;
	private String longitude;
	/**
	 * 是否隐藏我的位置
	 */
	private boolean isHideMyLocation;
	/**
	 * 地点
	 */
	private int placeCount;
	/**
	 * 关注
	 */
	private int followeeCount;
	/**
	 * 是否在线
	 */
	private boolean isOnline;
	/**
	 * 是否已关注
	 */
	private boolean isFollow;
	/**
	 * 被屏蔽的
	 */
	private boolean is_block;
	/**
	 * 屏蔽别人的
	 */
	private boolean is_being_blocked;
	/**
	 * 注册时间
	 */
	private String registrationDate;
	/**
	 * 橙币总额
	 */
	private String coinTotal;
	/**
	 * 是否被锁住
	 */
	private boolean isLock;
	/**
	 * 最后一次登陆时间
	 */
	private String lastestLoginDate;
	/**
	 * 关于
	 */
	private String aboutMe;
	/**
	 * 觉得好
	 */
	private int goodCount;
	/**
	 * 相机
	 */
	private String camera;
	/**
	 * 是否第一次登陆
	 */
	private boolean isFirstLogin;

	/**
	 * 是否双向关注
	 */
	private boolean isTwoWay;
	/**
	 * 是否被关注
	 */
	private boolean isBeingFollowed;
	/**
	 * 联系人信息列表
	 */
	private ConnectionInfoList connectionInfoList;
	/**
	 * 赞过的图片数
	 */
	private int iFavoriteCount;
	/**
	 * Public JPEG and WebP background URL pair; getOriginalBackgroundURL chooses between them.
	 */
	public String original_background_url;
	public String webp_original_background_url;
	/**
	 * True exactly when getOriginalBackgroundURL would return the WebP URL, so a caller can tell
	 * which format it will get.
	 */
	public boolean isWebpOriginalBackgroundURL() {
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webp_original_background_url);
	}
	
	/**
	 * Example: with isUsedJpeg() false and a WebP URL "b.webp", returns "b.webp"; if the WebP URL
	 * is null or empty, or isUsedJpeg() is true, returns original_background_url, which may itself
	 * be null or empty.
	 */
	public  String getOriginalBackgroundURL() {
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webp_original_background_url)? webp_original_background_url:original_background_url;
	}
	public void setOriginalBackgroundURL(String url, String webpurl) {
		this.original_background_url = url;
		this.webp_original_background_url = webpurl;
	}
	/**
	 * Copies only the two background URLs from another summary; a null argument leaves both
	 * unchanged.
	 */
	public void setBackground(UserSummary newUserData) {
		if(newUserData !=null){
			this.original_background_url = newUserData.original_background_url;
			this.webp_original_background_url=newUserData.webp_original_background_url;
		}
	
	}
	/**
	 * Thumbnail URL pair, private unlike the background pair, and assigned only by
	 * setOriginalThumbnailURL, convert, setUserToSummary and the parcel constructor.
	 */
	private String original_thumbnail_url;
	private String webp_original_thumbnail_url;
	public boolean isWebpOriginalThumbnailURL() {
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webp_original_thumbnail_url);
	}
	public String  getOriginalThumbnailURL(){
		// Same choice rule as getOriginalBackgroundURL: WebP only when isUsedJpeg() is false and
		// the WebP URL is non-empty, otherwise the JPEG URL.
		return !FileUtil.isUsedJpeg() && !TextUtils.isEmpty(webp_original_thumbnail_url)? webp_original_thumbnail_url:original_thumbnail_url;
	}
	public void setOriginalThumbnailURL(String url, String webpurl){
		this.original_thumbnail_url = url;
		this.webp_original_thumbnail_url = webpurl;
		
	}
	/**
	 * 被屏蔽
	 * @return
	 */
	public boolean isBlock() {
		return is_block;
	}

	/**
	 * 被屏蔽
	 * @param is_block
	 */
	public void setIs_block(boolean is_block) {
		this.is_block = is_block;
	}


	/**
	 * 屏蔽别人的
	 * @return
	 */
	public boolean isBeingBlocked() {
		return is_being_blocked;
	}

	/**
	 * 屏蔽别人的
	 * @param is_being_blocked
	 */
	public void setIs_being_blocked(boolean is_being_blocked) {
		this.is_being_blocked = is_being_blocked;
	}


	/**
	 * JSON key names read by convert and written by reconvert; it extends User.KEY so the base
	 * keys are reachable through the same name.
	 */
	public interface KEY extends User.KEY {
		/**
		 * 年龄
		 */
		public static final String AGE = "age";
		/**
		 * Tuding认证信息
		 */
		public static final String TUDING_VERIFYINFO = "tuding_verifyinfo";
		/**
		 * QQ认证信息
		 */
		public static final String QQ_VERIFYINFO = "qq_verifyinfo";
		/**
		 * 新浪微博认证信息
		 */
		public static final String SINA_VERIFYINFO = "sina_verifyinfo";
		/**
		 * 位置描述
		 */
		public static final String LOCDESC = "locdesc";
		/**
		 * 与此用户的距离
		 */
		public static final String DISTANCE = "distance";
		/**
		 * 纬度(DOUBLE)
		 */
		public static final String LATITUDE = "latitude";
		/**
		 * 经度(DOUBLE)
		 */
		public static final String LONGITUDE = "longitude";
		/**
		 * 是否隐藏我的位置
		 */
		public static final String HIDE_MY_LOCATION = "hide_my_location";
		/**
		 * 地点
		 */
		public static final String PLACE_COUNT = "place_count";
		/**
		 * 关注
		 */
		public static final String FOLLOWEE_COUNT = "followee_count";
		/**
		 * 粉丝
		 */
		public static final String FAN_COUNT = "fan_count";
		/**
		 * 是否在线
		 */
		public static final String IS_ONLINE = "is_online";
		/**
		 * 是否已关注
		 */
		public static final String IS_FOLLOW = "is_follow";
		/**
		 * 是否被屏蔽
		 */
		public static final String IS_BLOCK = "is_block";
		/**
		 * 是否屏蔽别人的
		 */
		public static final String IS_BEING_BLOCKED = "is_being_blocked";
		/**
		 * 注册时间
		 */
		public static final String REGISTRATION_DATE = "registration_date";
		/**
		 * 橙币总额
		 */
		public static final String COIN_TOTAL = "coin_total";
		/**
		 * 是否被锁住
		 */
		public static final String IS_LOCK = "is_lock";
		/**
		 * 最后一次登陆时间
		 */
		public static final String LAST_LOGIN = "last_login";
		/**
		 * 关于
		 */
		public static final String ABOUT_ME = "about_me";
		/**
		 * 觉得好
		 */
		public static final String GOOD_COUNT = "good_count";
		/**
		 * 相机
		 */
		public static final String CAMERA = "camera";
		/**
		 * 是否双向
		 */
		public static final String IS_TWO_WAY = "is_two_way";
		/**
		 * 是否首次登录
		 */
		public static final String IS_FIRST_LOGIN = "is_first_login";
		/**
		 * 是否被关注
		 */
		public static final String IS_BEING_FOLLOWED = "is_being_followed";
		/**
		 * CONNECTION_INFO names a nested JSON object that ConnectionInfoList converts; the four
		 * URL keys below map one to one onto the four original image URL fields.
		 */
		public static final String CONNECTION_INFO = "connection_info";
		public static final String FAVOR_PIC_COUNT = "favorite_count";
		public static final String ORIGIAL_BACKGROUND_URL = "original_background_url";
		public static final String WEBP_ORIGIAL_BACKGROUND_URL = "webp_original_background_url";
		public static final String ORIGIAL_THUMBNAIL_URL = "original_thumbnail_url";
		public static final String WEBP_ORIGIAL_THUMBNAIL_URL = "webp_original_thumbnail_url";
		/**
		 * Read and written as a JSON boolean, but carried in a parcel as an int 1 or 0.
		 */
		public static final String SENDMSG_LIMITED = "sendmsg_limited";
	}

	/**
	 * Constructor for UserSummary
	 */
	public UserSummary() {
	}

	/**
	 * Copies the base identity, image and status fields from a plain User, then sets the
	 * summary-only strings and all four original image URLs to empty strings, so their getters
	 * return "" instead of null or a value left from an earlier user. Counts, boolean flags,
	 * latitude, longitude and the connection list are not touched and keep whatever this object
	 * already held. A null user throws on the first getter call.
	 */
	public void setUserToSummary(User user) {
		this.setId(user.getId());
		this.setDisplayName(user.getDisplayName());
		this.setDisplayNamePinyin(user.getDisplayName());
		this.setGender(user.getGender());
		this.setThumbnailUrl(user.getThumbnailUrl());
		this.setBackgroundUrl(user.getBackgroundUrl());
		this.setOrganization(user.isOrganization());
		this.setSuperStar(user.isSuperStar());
		this.setSendmsgLimited(user.isSendmsgLimited());
		this.setVip(user.isVip());
		this.setIsFollowed(user.isFollowed());
		this.setIsOnline(user.isOnLine());
		this.setIpadBgimageNum(user.getIpadBgimageNum());
		this.setWebpBackgroundUrl(user.getWebpBackgroundUrl());
		this.setWebpThumbnailUrl(user.getWebpThumbnailUrl());
		this.setRegisterTime(user.getRegisterTime());

		this.setAge("");
		this.setTudingVerifyInfo("");
		this.setQqVerifyInfo("");
		this.setSinaVerifyInfo("");
		this.setLocdesc("");
		this.setDistance("");
		this.setRegistrationDate("");
		this.setCoinTotal("");
		this.setLastestLoginDate("");
		this.setAboutMe("");
		this.setCamera("");
		original_background_url = "";
		webp_original_background_url = "";
		original_thumbnail_url="";
		webp_original_thumbnail_url="";
	}				

	/**
	 * 年龄 .
	 * 
	 * @return the age
	 */
	public String getAge() {
		return age;
	}

	/**
	 * @param age
	 *            the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Tuding认证信息 .
	 * 
	 * @return the tudingVerifyInfo
	 */
	public String getTudingVerifyInfo() {
		return tudingVerifyInfo;
	}

	/**
	 * @param tudingVerifyInfo
	 *            the tudingVerifyInfo to set
	 */
	public void setTudingVerifyInfo(String tudingVerifyInfo) {
		this.tudingVerifyInfo = tudingVerifyInfo;
	}

	/**
	 * qq认证信息 .
	 * 
	 * @return the qqVerifyInfo
	 */
	public String getQqVerifyInfo() {
		return qqVerifyInfo;
	}

	/**
	 * @param qqVerifyInfo
	 *            the qqVerifyInfo to set
	 */
	public void setQqVerifyInfo(String qqVerifyInfo) {
		this.qqVerifyInfo = qqVerifyInfo;
	}

	/**
	 * 新浪认证信息 .
	 * 
	 * @return the sinaVerifyInfo
	 */
	public String getSinaVerifyInfo() {
		return sinaVerifyInfo;
	}

	/**
	 * @param sinaVerifyInfo
	 *            the sinaVerifyInfo to set
	 */
	public void setSinaVerifyInfo(String sinaVerifyInfo) {
		this.sinaVerifyInfo = sinaVerifyInfo;
	}

	/**
	 * 位置描述 .
	 * 
	 * @return the locdesc
	 */
	public String getLocdesc() {
		return locdesc;
	}

	/**
	 * @param locdesc
	 *            the locdesc to set
	 */
	public void setLocdesc(String locdesc) {
		this.locdesc = locdesc;
	}

	/**
	 * 与此用户的距离 .
	 * 
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * 纬度 .
	 * 
	 * @return the latitude
	 */
	public double getLatitude() {
		// Parses the stored string on each call; a null, empty or non-numeric value yields 0, so
		// "31.23" gives 31.23 and "abc" gives 0.0, and a real coordinate of zero cannot be told
		// apart from a missing one.
		if (!TextUtils.isEmpty(latitude)) {
			try {
				return Double.parseDouble(latitude);
			} catch (Exception ex) {

			}
		}
		return 0;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * 经度 .
	 * 
	 * @return the longitude
	 */
	public double getLongitude() {
		// Same parsing rule as getLatitude: null, empty or unparseable input returns 0.
		if (!TextUtils.isEmpty(longitude)) {
			try {
				return Double.parseDouble(longitude);
			} catch (Exception ex) {
			}
		}
		return 0;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * 是否隐藏我的位置 .
	 * 
	 * @return the is_hide_my_location
	 */
	public boolean isHideMyLocation() {
		return isHideMyLocation;
	}

	/**
	 * @param isHideMyLocation
	 *            the is_hide_my_location to set
	 */
	public void setHideMyLocation(boolean isHideMyLocation) {
		this.isHideMyLocation = isHideMyLocation;
	}

	/**
	 * 地点 .
	 * 
	 * @return the place_count
	 */
	public int getPlaceCount() {
		return placeCount;
	}

	/**
	 * @param placeCount
	 *            the place_count to set
	 */
	public void setPlaceCount(int placeCount) {
		this.placeCount = placeCount;
	}

	/**
	 * 关注 .
	 * 
	 * @return the followeeCount
	 */
	@Override
	public int getFolloweeCount() {
		// Both followee accessors are overridden to use this class's own field, so convert, the
		// parcel code and manageFolloweeCount all work on followeeCount here.
		return followeeCount;
	}

	/**
	 * @param followeeCount
	 *            the followeeCount to set
	 */
	@Override
	public void setFolloweeCount(int followeeCount) {
		this.followeeCount = followeeCount;
	}

	/**
	 * 关注数量接口 .
	 * 
	 * @param isAdd
	 */
	public void manageFolloweeCount(boolean isAdd) {
		// Changes the in-memory count by one with no lower bound, e.g. 0 with isAdd false becomes
		// -1.
		if (isAdd)
			followeeCount++;
		else
			followeeCount--;
	}

	/**
	 * 是否在线 .
	 * 
	 * @return the isOnline
	 */
	public boolean isOnline() {
		return isOnline;
	}

	/**
	 * @param isOnline
	 *            the isOnline to set
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * 是否关注 .
	 * 
	 * @return the isFollow
	 */
	public boolean isFollow() {
		return isFollow;
	}

	/**
	 * @param isFollow
	 *            the isFollow to set
	 */
	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	/**
	 * 注册时间 .
	 * 
	 * @return the registrationDate
	 */
	public String getRegistrationDate() {
		return registrationDate;
	}

	/**
	 * @param registrationDate
	 *            the registrationDate to set
	 */
	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	/**
	 * Getter method for coinTotal
	 * 
	 * @return the coinTotal
	 */
	public String getCoinTotal() {
		return coinTotal;
	}

	/**
	 * Setter method for coinTotal
	 * 
	 * @param coinTotal
	 *            the coinTotal to set
	 */
	public void setCoinTotal(String coinTotal) {
		this.coinTotal = coinTotal;
	}

	/**
	 * Getter method for isLock
	 * 
	 * @return the isLock
	 */
	public boolean isLock() {
		return isLock;
	}

	/**
	 * Setter method for isLock
	 * 
	 * @param isLock
	 *            the isLock to set
	 */
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * Getter method for lastestLoginDate
	 * 
	 * @return the lastestLoginDate
	 */
	public String getLastestLoginDate() {
		return lastestLoginDate;
	}

	/**
	 * Setter method for lastestLoginDate
	 * 
	 * @param lastestLoginDate
	 *            the lastestLoginDate to set
	 */
	public void setLastestLoginDate(String lastestLoginDate) {
		this.lastestLoginDate = lastestLoginDate;
	}

	/**
	 * 关于 .
	 * 
	 * @return the aboutMe
	 */
	public String getAboutMe() {
		return aboutMe;
	}

	/**
	 * @param aboutMe
	 *            the aboutMe to set
	 */
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * 觉得好 .
	 * 
	 * @return the goodCount
	 */
	public int getGoodCount() {
		return goodCount;
	}

	/**
	 * @param goodCount
	 *            the goodCount to set
	 */
	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	/**
	 * 是否双向 .
	 * 
	 * @return the isTwoWay
	 */
	public boolean isTwoWay() {
		return isTwoWay;
	}

	/**
	 * @param isTwoWay
	 *            the isTwoWay to set
	 */
	public void setTwoWay(boolean isTwoWay) {
		this.isTwoWay = isTwoWay;
	}

	/**
	 * 是否第一次登陆 .
	 * 
	 * @return the isFirstLogin
	 */
	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	/**
	 * @param isFirstLogin
	 *            the isFirstLogin to set
	 */
	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	/**
	 * 是否被关注 .
	 * 
	 * @return the isBeingFollowed
	 */
	public boolean isBeingFollowed() {
		return isBeingFollowed;
	}

	/**
	 * @param isBeingFollowed
	 *            the isBeingFollowed to set
	 */
	public void setBeingFollowed(boolean isBeingFollowed) {
		this.isBeingFollowed = isBeingFollowed;
	}

	/**
	 * Getter method for camera
	 * 
	 * @return the camera
	 */
	public String getCamera() {
		return camera;
	}

	/**
	 * Setter method for camera
	 * 
	 * @param camera
	 *            the camera to set
	 */
	public void setCamera(String camera) {
		this.camera = camera;
	}

	/**
	 * Getter method for connectionInfoList
	 * 
	 * @return the connectionInfoList
	 */
	public ConnectionInfoList getConnectionInfoList() {
		return connectionInfoList;
	}

	/**
	 * Setter method for connectionInfoList
	 * 
	 * @param connectionInfoList
	 *            the connectionInfoList to set
	 */
	public void setConnectionInfoList(ConnectionInfoList connectionInfoList) {
		this.connectionInfoList = connectionInfoList;
	}

	/**
	 * super.convert fills the base fields first, then each summary field is read with the opt
	 * methods, which give "", false or 0 when a key is missing, so a missing key resets its field
	 * rather than keeping the old value. A null argument leaves the object unchanged.
	 */
	@Override
	public void convert(JSONObject data) {
		if (data != null) {
			super.convert(data);
			setAge(data.optString(KEY.AGE));
			setTudingVerifyInfo(data.optString(KEY.TUDING_VERIFYINFO));
			setQqVerifyInfo(data.optString(KEY.QQ_VERIFYINFO));
			setSinaVerifyInfo(data.optString(KEY.SINA_VERIFYINFO));
			setLocdesc(data.optString(KEY.LOCDESC));
			setDistance(data.optString(KEY.DISTANCE));
			setLatitude(data.optString(KEY.LATITUDE));
			setLongitude(data.optString(KEY.LONGITUDE));
			setHideMyLocation(data.optBoolean(KEY.HIDE_MY_LOCATION));
			setPlaceCount(data.optInt(KEY.PLACE_COUNT));
			setFolloweeCount(data.optInt(KEY.FOLLOWEE_COUNT));
			setOnline(data.optBoolean(KEY.IS_ONLINE));
			setFollow(data.optBoolean(KEY.IS_FOLLOW));
			setRegistrationDate(data.optString(KEY.REGISTRATION_DATE));
			setCoinTotal(data.optString(KEY.COIN_TOTAL));
			setLock(data.optBoolean(KEY.IS_LOCK));
			setLastestLoginDate(data.optString(KEY.LAST_LOGIN));
			setAboutMe(data.optString(KEY.ABOUT_ME));
			setGoodCount(data.optInt(KEY.GOOD_COUNT));
			setTwoWay(data.optBoolean(KEY.IS_TWO_WAY));
			setFirstLogin(data.optBoolean(KEY.IS_FIRST_LOGIN));
			setBeingFollowed(data.optBoolean(KEY.IS_BEING_FOLLOWED));
			setCamera(data.optString(KEY.CAMERA));
			setFavoritePicCount(data.optInt(KEY.FAVOR_PIC_COUNT));
			// A fresh list is converted from the nested connection_info object and stored only if
			// conversion succeeds; on JSONException the stack trace is printed and the previously
			// held list stays in place.
			ConnectionInfoList connectionInfoList = new ConnectionInfoList();
			try {
				connectionInfoList
						.convert(data.optJSONObject(KEY.CONNECTION_INFO));
				setConnectionInfoList(connectionInfoList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The image URLs and block flags are assigned directly instead of through setters; a
			// key missing from data gives an empty string or false.
			original_background_url = data.optString(KEY.ORIGIAL_BACKGROUND_URL);
			webp_original_background_url = data.optString(KEY.WEBP_ORIGIAL_BACKGROUND_URL);
			original_thumbnail_url =  data.optString(KEY.ORIGIAL_THUMBNAIL_URL);
			webp_original_thumbnail_url =  data.optString(KEY.WEBP_ORIGIAL_THUMBNAIL_URL);
			is_block = data.optBoolean(KEY.IS_BLOCK);
			is_being_blocked = data.optBoolean(KEY.IS_BEING_BLOCKED);
			// This is the field isSendLimited returns and isMessageable checks.
			sendmsg_limited = data.optBoolean(KEY.SENDMSG_LIMITED);
		}
	}

	/**
	 * Starts from the base class's JSON and adds every summary field under the keys convert reads,
	 * so convert(reconvert()) restores the values, except that latitude and longitude go out as
	 * parsed doubles: an empty latitude is written as 0.0 and comes back as the string "0.0".
	 */
	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data = super.reconvert();
		data.put(KEY.AGE, getAge());
		data.put(KEY.TUDING_VERIFYINFO, getTudingVerifyInfo());
		data.put(KEY.QQ_VERIFYINFO, getQqVerifyInfo());
		data.put(KEY.SINA_VERIFYINFO, getSinaVerifyInfo());
		data.put(KEY.LOCDESC, getLocdesc());
		data.put(KEY.DISTANCE, getDistance());
		data.put(KEY.LATITUDE, getLatitude());
		data.put(KEY.LONGITUDE, getLongitude());
		data.put(KEY.HIDE_MY_LOCATION, isHideMyLocation());
		data.put(KEY.PLACE_COUNT, getPlaceCount());
		data.put(KEY.FOLLOWEE_COUNT, getFolloweeCount());
		data.put(KEY.IS_ONLINE, isOnline());
		data.put(KEY.IS_FOLLOW, isFollow());
		data.put(KEY.REGISTRATION_DATE, getRegistrationDate());
		data.put(KEY.COIN_TOTAL, getCoinTotal());
		data.put(KEY.IS_LOCK, isLock());
		data.put(KEY.LAST_LOGIN, getLastestLoginDate());
		data.put(KEY.ABOUT_ME, getAboutMe());
		data.put(KEY.GOOD_COUNT, getGoodCount());
		data.put(KEY.IS_TWO_WAY, isTwoWay());
		data.put(KEY.IS_FIRST_LOGIN, isFirstLogin());
		data.put(KEY.IS_BEING_FOLLOWED, isBeingFollowed());
		data.put(KEY.CAMERA, getCamera());
		// The nested list is written only when one is held, so the resulting JSON may lack the
		// connection_info key.
		if (getConnectionInfoList() != null)
			data.put(KEY.CONNECTION_INFO, getConnectionInfoList()
					.reconvert());
		data.put(KEY.FAVOR_PIC_COUNT, getFavoritePicCount());
		data.put(KEY.IS_BLOCK, is_block);
		data.put(KEY.IS_BEING_BLOCKED, is_being_blocked);
		data.put(KEY.ORIGIAL_BACKGROUND_URL, original_background_url);
		data.put(KEY.WEBP_ORIGIAL_BACKGROUND_URL, webp_original_background_url);
		data.put(KEY.ORIGIAL_THUMBNAIL_URL, original_thumbnail_url);
		data.put(KEY.WEBP_ORIGIAL_THUMBNAIL_URL, webp_original_thumbnail_url);
		data.put(KEY.SENDMSG_LIMITED, sendmsg_limited);
		return data;
	}

	/**
	 * super(source) consumes the base User part first; every read below must stay in the same
	 * order and type as the matching write in writeToParcel, or each later value shifts into the
	 * wrong field.
	 */
	protected UserSummary(Parcel source) {
		super(source);
		age = source.readString();
		tudingVerifyInfo = source.readString();
		qqVerifyInfo = source.readString();
		sinaVerifyInfo = source.readString();
		locdesc = source.readString();
		distance = source.readString();
		latitude = source.readString();
		longitude = source.readString();
		placeCount = source.readInt();
		followeeCount = source.readInt();
		registrationDate = source.readString();
		coinTotal = source.readString();
		lastestLoginDate = source.readString();
		aboutMe = source.readString();
		goodCount = source.readInt();
		camera = source.readString();
		// Uses ConnectionInfoList's class loader so the nested parcelable can be instantiated.
		connectionInfoList = source.readParcelable(ConnectionInfoList.class
				.getClassLoader());
		// The boolean flags travel inside one Bundle looked up by name, so their order within it
		// does not matter, but the bundle itself must stay between the connection list and the
		// favorite count; its class loader is set before any value is read.
		Bundle bn = source.readBundle();
		bn.setClassLoader(UserSummary.class.getClassLoader());
		isHideMyLocation = bn.getBoolean("isHideMyLocation");
		isOnline = bn.getBoolean("isOnline");
		isFollow = bn.getBoolean("isFollow");
		isLock = bn.getBoolean("isLock");
		isTwoWay = bn.getBoolean("isTwoWay");
		isFirstLogin = bn.getBoolean("isFirstLogin");
		isBeingFollowed = bn.getBoolean("isBeingFollowed");
		is_block = bn.getBoolean("is_block");
		is_being_blocked = bn.getBoolean("is_being_blocked");
		iFavoriteCount = source.readInt();
		original_background_url=source.readString();
		webp_original_background_url=source.readString();
		original_thumbnail_url = source.readString();
		webp_original_thumbnail_url = source.readString();
		// 1 gives true; any other int gives false.
		sendmsg_limited = source.readInt()==1 ? true:false;
	}

	/**
	 * Lets Android rebuild UserSummary instances and arrays from a parcel through the protected
	 * constructor.
	 */
	public static final Creator<UserSummary> CREATOR = new Creator<UserSummary>() {
		@Override
		public UserSummary createFromParcel(Parcel source) {
			return new UserSummary(source);
		}

		@Override
		public UserSummary[] newArray(int size) {
			return new UserSummary[size];
		}

	};

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the written contents.
		return 0;
	}

	/**
	 * Writes base User data first, then the summary fields in the order the Parcel constructor
	 * reads them; booleans go through a Bundle except sendmsg_limited, which comes last as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(age);
		dest.writeString(tudingVerifyInfo);
		dest.writeString(qqVerifyInfo);
		dest.writeString(sinaVerifyInfo);
		dest.writeString(locdesc);
		dest.writeString(distance);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeInt(placeCount);
		dest.writeInt(followeeCount);
		dest.writeString(registrationDate);
		dest.writeString(coinTotal);
		dest.writeString(lastestLoginDate);
		dest.writeString(aboutMe);
		dest.writeInt(goodCount);
		dest.writeString(camera);
		dest.writeParcelable(connectionInfoList, flags);
		Bundle bn = new Bundle();
		bn.putBoolean("isHideMyLocation", isHideMyLocation);
		bn.putBoolean("isOnline", isOnline);
		bn.putBoolean("isFollow", isFollow);
		bn.putBoolean("isLock", isLock);
		bn.putBoolean("isTwoWay", isTwoWay);
		bn.putBoolean("isFirstLogin", isFirstLogin);
		bn.putBoolean("isBeingFollowed", isBeingFollowed);
		bn.putBoolean("is_block", is_block);
		bn.putBoolean("is_being_blocked", is_being_blocked);
		dest.writeBundle(bn);
		dest.writeInt(iFavoriteCount);
		dest.writeString(original_background_url);
		dest.writeString(webp_original_background_url);
		dest.writeString(original_thumbnail_url);
		dest.writeString(webp_original_thumbnail_url);
		dest.writeInt(sendmsg_limited ? 1:0);
	}

	/**
	 * Liked picture count, read from the favorite_count JSON key and carried in the parcel after
	 * the flag bundle.
	 */
	public int getFavoritePicCount() {
		return iFavoriteCount;
	}

	public void setFavoritePicCount(int iCount) {
		iFavoriteCount = iCount;
	}

	/**
	 * True when the id or the display name is null or empty; for example, id "42" with an empty
	 * display name counts as invalid.
	 */
	public boolean isDataInValid() {
		return TextUtils.isEmpty(getId()) || TextUtils.isEmpty(getDisplayName());
	}
	
	private boolean sendmsg_limited;
	/**
	 * Set by convert, the parcel constructor and setbIsSendLimited.
	 */
	public boolean isSendLimited() {
		return sendmsg_limited;
	}
	
	public void setbIsSendLimited(boolean bIsSendLimited){
		this.sendmsg_limited = bIsSendLimited;
	}
	
	/**
	 * Returns true only when isBeingBlocked() is false and the user is not both send-limited and
	 * not being followed. Example: not blocked, send-limited and being followed gives true; not
	 * blocked, send-limited and not followed gives false and, if isShowMessage is true, shows the
	 * R.string.TKN_text_cant_wave1 toast. When isBeingBlocked() is true it returns false with no
	 * toast.
	 */
	public boolean isMessageable(boolean isShowMessage){
		if(!isBeingBlocked()){
			if(!(isSendLimited()&& !isBeingFollowed())){
				return true;
			}
			else if(isShowMessage){
				Program.showToast(R.string.TKN_text_cant_wave1);
			}
		}
		return false;
	}
}
