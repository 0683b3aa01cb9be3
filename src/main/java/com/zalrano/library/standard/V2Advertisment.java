/*
 * Models one advertisement or banner entry and moves it between three forms: a JSON object read by
 * convert and written by reconvert, an Android Parcel written by writeToParcel and read back
 * through CREATOR and the Parcel constructor, and Java serialization used by deepCopy. The JSON
 * and Parcel paths carry the same set of fields, so adding a field means changing convert,
 * reconvert, writeToParcel and the Parcel constructor together. On a click,
 * onBannderClickReferToTopicFragmentModel picks one of two stored URLs by the kind of Activity and
 * passes it to onBannerClick. onBannerClick records a click statistic with the ad id and
 * dispatches the URL as a standard URI.
 */
package com.zalrano.library.standard;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.oldmodel.CommonUseModel;
import com.zalrano.util.Logger;
import com.zalrano.view.topic.TopicActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class V2Advertisment implements JSONObjectConversionable , Parcelable , Serializable , Cloneable {
    
    private static final String TAG = V2Advertisment.class.getSimpleName();
    
    /** op的值广告：ADV */
    public static final String OP_ADV = "ADV";
    
    /** op的值地点：place */
    public static final String OP_PLACE = "place";
    /** op的值用户：user */
    public static final String OP_USER = "user";
    /** op的值广场：wall */
    public static final String OP_SQUARE_WALL = "wall";
    
    public static final String ADV_TAG_GOTO_TOPIC = "gypsiituding://wall/place";
    public static final String ADV_TAG_GOTO_TOPIC_CAMPAIN = "campaign";
    public static final String ADV_TAG_GOTO_TOPIC_WALL = "wall";
    public static final String ADV_TAG_GOTO_TOPIC_SHORT = "gypsiituding://w/p";
    public static final String ADV_TAG_GOTO_WAVE = "wave";
    
    /**
     * These two public strings are set directly by callers. convert, reconvert, writeToParcel and
     * the Parcel constructor never read or write them, so they do not survive a JSON or Parcel
     * round trip, while clone and deepCopy do copy them.
     */
    public String sTagForCamera;
    public String sEffectForCamera;
    
    /** 类型 */
    private String type;
    
    /** 图片名 */
    private String imagename;
    
    /** 获取大图的url */
    private String url;
    
    /** 图片宽度 */
    private int width;
    
    /** 图片高度 */
    private int height;
    
    /** 新版广告类型 */
    private int newType;
    
    /** 推广id */
    private String campid;
    
    /** 地点id */
    private String placeid;
    
    /** 目标id */
    private String targetId;
    
    /** 广告id */
    private String id;
    
    /** 会话id */
    private String sessionId;
    
    /** 操作类型，如 ADV */
    private String op;
    
    /**
     * The title and the five extension strings start as empty strings, while the other String
     * fields start as null. This matters for reconvert: on a default-constructed object it still
     * writes title and the extension values, but drops the null-valued keys.
     */
    private String title = "";
    
    /** 扩展类型 */
    private String extensionType = "";
    
    /** 扩展值 */
    private String extensionValue = "";
    
    /** 扩展标题 */
    private String extensionTitle = "";
    
    /** 扩展分类 */
    private String extensionCategory = "";
    
    /** 扩展分类附加信息 */
    private String extensionCategoryExt = "";
    
    /** banner的点击类型 */
    private int iBannerClickType;
    
    /** banner点击的URL*/
    private String sBannerClickUrl;
    
    /** 广告点击的URL*/
    private String sAdvClickUrl;
    
    /** 分享用的参数 */
    private String sOpenInfoPara;
    
    /** 跳转类型 */
    private String sJumpTo;
    
    /** 新点击URL（非话题页使用） */
    private String sNewClickUrlForCom;
    
    /** 新点击URL（话题页使用） */
    private String sNewClickUrlForTopic;
    
    public V2Advertisment() {
        super();
    }
    
    /**
     * Fills the fields from a server JSON object. A JSONException is only printed, so the caller
     * still receives an object that holds whatever convert set before the failure, with the
     * remaining fields at their defaults.
     */
    public V2Advertisment(JSONObject o) {
        try {
            convert(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewClickUrlForCom() {
        return sNewClickUrlForCom;
    }
    
    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getExtensionValue() {
        return extensionValue;
    }

    public void setExtensionValue(String extensionValue) {
        this.extensionValue = extensionValue;
    }

    public String getExtensionTitle() {
        return extensionTitle;
    }

    public void setExtensionTitle(String extensionTitle) {
        this.extensionTitle = extensionTitle;
    }

    public String getExtensionCategory() {
        return extensionCategory;
    }

    public void setExtensionCategory(String extensionCategory) {
        this.extensionCategory = extensionCategory;
    }

    public String getExtensionCategoryExt() {
        return extensionCategoryExt;
    }

    public void setExtensionCategoryExt(String extensionCategoryExt) {
        this.extensionCategoryExt = extensionCategoryExt;
    }

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    
    public String getSessionId() {
        return sessionId;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public String getOp() {
        return op;
    }


    public void setOp(String op) {
        this.op = op;
    }


    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public int getNewType() {
        return newType;
    }


    public void setNewType(int newType) {
        this.newType = newType;
    }


    public String getCampid() {
        return campid;
    }


    public void setCampid(String campid) {
        this.campid = campid;
    }


    public String getPlaceid() {
        return placeid;
    }


    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public void convert(JSONObject data) throws JSONException {
        // optString yields an empty string and optInt yields 0 when a key is absent, so a payload
        // without "width" leaves width at 0 and one without "id" leaves id as an empty string
        // rather than null.
        setType(data.optString("type"));
        setImagename(data.optString("imagename"));
        setUrl(data.optString("url"));
        setWidth(data.optInt("width"));
        setHeight(data.optInt("height"));
        setNewType(data.optInt("new_type"));
        setCampid(data.optString("campid"));
        setPlaceid(data.optString("placeid"));
        setTargetId(data.optString("target_id"));
        setId(data.optString("id"));
        setSessionId(data.optString("session_id"));
        setOp(data.optString("op"));
        setTitle(data.optString("title"));
        // The extension fields are only overwritten when "extension" is a JSON object. If it is
        // missing or has another type, they keep their current values, which are empty strings on
        // a fresh instance.
        if ( data.optJSONObject("extension") != null ) {
            final JSONObject jsonTemp = data.optJSONObject("extension");
            setExtensionType( jsonTemp.optString("type") );
            setExtensionValue( jsonTemp.optString("value") );
            setExtensionTitle( jsonTemp.optString("title") );
            setExtensionCategory( jsonTemp.optString("category") );
            setExtensionCategoryExt( jsonTemp.optString("category_ext") );
        }
        // JSON keys do not match field names here: "open_banner_type" fills iBannerClickType,
        // "banner_click_url" fills sBannerClickUrl and "adv_click_url" fills sAdvClickUrl, and
        // reconvert writes them back under the same keys.
        setiBannerClickType(data.optInt("open_banner_type"));
        setsBannerClickUrl(data.optString("banner_click_url"));
        
        setsAdvClickUrl(data.optString("adv_click_url"));
        
        //分享要用到的信息
        setsOpenInfoPara(data.optString("open_info_para"));
        
        // sJumpTo and the two new click URLs have no setters, so they can only be set here or by
        // the Parcel constructor.
        sJumpTo = data.optString("jumpto");
        
        // "new_open_info" becomes the URL used outside TopicActivity and "new_click_info" the one
        // used inside it. onBannderClickReferToTopicFragmentModel chooses between them.
        sNewClickUrlForCom = data.optString("new_open_info");
        
        sNewClickUrlForTopic = data.optString("new_click_info");
    }
    
    @Override
    public JSONObject reconvert() throws JSONException {
        // Writes back the same keys convert reads, so reconvert followed by convert restores every
        // JSON-backed field. With org.json, putting a null value removes the key, so fields that
        // are still null after the no-argument constructor are left out instead of being written
        // as null.
        final JSONObject data = new JSONObject();
        data.put("type", getType());
        data.put("imagename", getImagename());
        data.put("url", getUrl());
        data.put("width", getWidth());
        data.put("height", getHeight());
        data.put("new_type", getNewType());
        data.put("campid", getCampid());
        data.put("placeid", getPlaceid());
        data.put("target_id", getTargetId());
        data.put("id", getId());
        data.put("session_id", getSessionId());
        data.put("op", getOp());
        data.put("title", getTitle());
        
        data.put("open_banner_type", getiBannerClickType());
        data.put("banner_click_url", getsBannerClickUrl());
        data.put("adv_click_url", getsAdvClickUrl());
        data.put("open_info_para", getsOpenInfoPara());
        data.put("jumpto", sJumpTo);
        data.put("new_open_info", sNewClickUrlForCom);
        data.put("new_click_info", sNewClickUrlForTopic);
        
        // The extension object is always written, even when the source JSON had none. An ad read
        // without an extension therefore gains an extension with five empty strings after one
        // reconvert.
        final JSONObject jsonTemp = new JSONObject();
        jsonTemp.put("type", getExtensionType());
        jsonTemp.put("value", getExtensionValue());
        jsonTemp.put("title", getExtensionTitle());
        jsonTemp.put("category", getExtensionCategory());
        jsonTemp.put("category_ext", getExtensionCategoryExt());
        data.put("extension", jsonTemp);
        return data;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is three strings, three ints, twelve strings, one int and six strings.
        // The Parcel constructor reads in exactly this order, and any change to one side must be
        // mirrored on the other or later values are read into the wrong fields.
        dest.writeString(type);
        dest.writeString(imagename);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(newType);
        dest.writeString(campid);
        dest.writeString(placeid);
        dest.writeString(targetId);
        dest.writeString(id);
        dest.writeString(sessionId);
        dest.writeString(op);
        dest.writeString(title);
        dest.writeString(extensionType);
        dest.writeString(extensionValue);
        dest.writeString(extensionTitle);
        dest.writeString(extensionCategory);
        dest.writeString(extensionCategoryExt);
        dest.writeInt(getiBannerClickType());
        dest.writeString(getsBannerClickUrl());
        dest.writeString(getsAdvClickUrl());
        dest.writeString(getsOpenInfoPara());
        dest.writeString(sJumpTo);
        dest.writeString(sNewClickUrlForCom);
        dest.writeString(sNewClickUrlForTopic);
    }
    
    /**
     * Android uses this creator to rebuild instances from a Parcel. It delegates to the Parcel
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<V2Advertisment> CREATOR = new Parcelable.Creator<V2Advertisment>() {  
        public V2Advertisment createFromParcel(Parcel source) {
            return new V2Advertisment(source);  
        }  
        public V2Advertisment[] newArray(int size) {  
            return new V2Advertisment[size]; 
        }  
    };  
    
    
    /**
     * Reads the fields in the same order writeToParcel wrote them. A value parceled as null comes
     * back as null, not as the empty-string default.
     */
    public V2Advertisment(Parcel source) {
        setType(source.readString());
        setImagename(source.readString());
        setUrl(source.readString());
        setWidth(source.readInt());
        setHeight(source.readInt());
        setNewType(source.readInt());
        setCampid(source.readString());
        setPlaceid(source.readString());
        setTargetId(source.readString());
        setId(source.readString());
        setSessionId(source.readString());
        setOp(source.readString());
        setTitle(source.readString());
        setExtensionType(source.readString());
        setExtensionValue(source.readString());
        setExtensionTitle(source.readString());
        setExtensionCategory(source.readString());
        setExtensionCategoryExt(source.readString());
        setiBannerClickType(source.readInt());
        setsBannerClickUrl(source.readString());
        setsAdvClickUrl(source.readString());
        setsOpenInfoPara(source.readString());
        sJumpTo = source.readString();
        sNewClickUrlForCom = source.readString();
        sNewClickUrlForTopic = source.readString();
    }

    
    @Override
    public V2Advertisment clone() {
        // Because the class implements Cloneable, Object.clone copies every field one by one. The
        // copy shares the same String instances, which is enough here since all fields are Strings
        // or ints and reassigning one on the copy leaves the original unchanged.
        V2Advertisment o = null;
        try {
            o = (V2Advertisment) super.clone();
        }
        catch(Exception e) {;}
        return o;
    }

    /**
     * Builds an independent instance through Java serialization. Every instance field is a String
     * or int, so this needs nothing beyond Serializable. The result is typed Object and must be
     * cast by the caller, and stream errors propagate through the declared Exception.
     */
    public Object deepCopy() throws Exception {
        //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(this);
        
        //将流序列化成对象
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        // readObject creates a new instance from the bytes, so the returned object and this one
        // share no references.
        return ois.readObject();
    }


    public int getiBannerClickType() {
        return iBannerClickType;
    }


    public void setiBannerClickType(int iBannerClickType) {
        this.iBannerClickType = iBannerClickType;
    }


    public String getsBannerClickUrl() {
        return sBannerClickUrl;
    }


    public void setsBannerClickUrl(String sBannerClickUrl) {
        this.sBannerClickUrl = sBannerClickUrl;
    }
    
    public void onBannerClick(Activity activity, final String url) {
        Logger.info(TAG, "onBannerClick -> " + url);
        // A null Activity or an empty or null URL ends the click here, before the statistic is
        // sent, so an ad lacking the chosen click URL is neither counted nor opened.
        if(activity == null || TextUtils.isEmpty(url))
            return;
        // The statistic is keyed by the ad id, which is an empty string if the JSON had no "id".
        // It is sent before the jump so the click is counted even if the URI action leaves the
        // current screen.
        CommonUseModel.getInstance().sendAdvClickStatistic(id);
        //按标准URI跳转
        NotificationJumpHelper.doStandardUriAction(activity, url);
    }
    
    public void onBannderClickReferToTopicFragmentModel(Activity activity) {
        Logger.debug(TAG, "onBannderClickReferToTopicFragmentModel");
        if(activity == null)
            return;
        // For example, a click from TopicActivity uses the "new_click_info" value, while the same
        // ad clicked from any other Activity uses "new_open_info". Either may be empty, in which
        // case onBannerClick returns without action.
        if(activity instanceof TopicActivity) {
            onBannerClick(activity, sNewClickUrlForTopic);
        }
        else {
            onBannerClick(activity, sNewClickUrlForCom);
        }
    }


    public String getsOpenInfoPara() {
        return sOpenInfoPara;
    }


    public void setsOpenInfoPara(String sOpenInfoPara) {
        this.sOpenInfoPara = sOpenInfoPara;
    }


    public String getsAdvClickUrl() {
        return sAdvClickUrl;
    }


    public void setsAdvClickUrl(String sAdvClickUrl) {
        this.sAdvClickUrl = sAdvClickUrl;
    }

}
