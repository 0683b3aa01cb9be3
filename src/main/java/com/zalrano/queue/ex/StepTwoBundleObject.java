/*
 * Carries the settings of one photo, video or audio post between screens and into an upload
 * request. parser reads every field from an Android Bundle using the keys in BundleKey, and
 * toBundle writes them back under the same keys. toJSONObject turns the same data into request
 * JSON, using other key names, string flags and some omitted fields. The Bundle constructor fills
 * exif through parser. After the no-arg constructor, setExif must be called before toBundle,
 * toJSONObject, toString or getExifInfo, because each of them dereferences exif.
 */
package com.zalrano.queue.ex;

import android.os.Bundle;

import com.zalrano.library.exif.Exif;
import com.zalrano.util.AndroidUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StepTwoBundleObject {

    private String file;

    private String audio;

    private String audioLength;

    private String video;
    
    private String stickers;

    private String videoLength;

    private String videoThumb;

    private String uid;

    private String title;

    private String desc;

    private String folder;

    private String tags;

    /**
     * Filled from the Bundle with 0.0 as the fallback when the key is absent. It is passed with
     * longitude into every exif-to-JSON conversion.
     */
    private double latitude;

    private double longitude;

    private String poiid;

    private String loc_desc;

    private String setLocation;

    /**
     * Null when the Bundle has no list under CONNECT_LIST. The setter and getter pass the same
     * list object through without making a copy.
     */
    private ArrayList<String> connectList;

    private boolean fromgypsii;

    /**
     * parser falls back to 100 here when the key is absent, while mode and increase fall back to
     * 0.
     */
    private int effect;

    private int mode;

    private boolean isBlur;
    

    private boolean isRotate;
    

    private boolean isTone;
    

    private boolean isAlbum;
    

    private boolean isFrame;
    

    private boolean isCamera;

    /**
     * parser replaces it on every call with a new Exif fed from the Bundle's byte array. With the
     * no-arg constructor it stays null until setExif is called.
     */
    private Exif exif;

    private int increase;

    private boolean isVideo;
    
    private String tag_points;
    
    public StepTwoBundleObject(){
    }
    
    /**
     * Delegates to parser, so the new object holds every Bundle value, with exif always non-null.
     */
    public StepTwoBundleObject(Bundle bundle){
        parser(bundle);
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * A null audio path reads as "", so toBundle and toJSONObject write "" rather than leaving the
     * key out.
     */
    public String getAudio() {
        return audio == null? "" : audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * A null length reads as "0"; getVideoLength works the same way. After a Bundle with no length
     * goes through parser and toBundle, it therefore carries "0".
     */
    public String getAudioLength() {
        return audioLength == null ? "0" : audioLength;
    }

    public void setAudioLength(String audioLength) {
        this.audioLength = audioLength;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoLength() {
        return videoLength == null ? "0" : videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPoiid() {
        return poiid;
    }

    public void setPoiid(String poiid) {
        this.poiid = poiid;
    }

    public String getLoc_desc() {
        return loc_desc;
    }

    public void setLoc_desc(String loc_desc) {
        this.loc_desc = loc_desc;
    }

    public String getSetLocation() {
        return setLocation;
    }

    public void setSetLocation(String setLocation) {
        this.setLocation = setLocation;
    }

    public ArrayList<String> getConnectList() {
        return connectList;
    }

    public void setConnectList(ArrayList<String> connectList) {
        this.connectList = connectList;
    }

    public boolean isFromgypsii() {
        return fromgypsii;
    }

    public void setFromgypsii(boolean fromgypsii) {
        this.fromgypsii = fromgypsii;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isBlur() {
        return isBlur;
    }

    public void setBlur(boolean isBlur) {
        this.isBlur = isBlur;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setRotate(boolean isRotate) {
        this.isRotate = isRotate;
    }

    public boolean isTone() {
        return isTone;
    }

    public void setTone(boolean isTone) {
        this.isTone = isTone;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    public void setAlbum(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    public boolean isFrame() {
        return isFrame;
    }

    public void setFrame(boolean isFrame) {
        this.isFrame = isFrame;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public Exif getExif() {
        return exif;
    }

    /**
     * Builds the EXIF JSON from the stored Exif and the current latitude and longitude, so the
     * coordinates should be set before calling. It throws if exif was never set.
     */
    public JSONObject getExifInfo() {
        return exif.convertExifToJsonString(getLatitude(), getLongitude());
    }

    
    public void setExif(Exif exif) {
        this.exif = exif;
    }

    public int getIncrease() {
        return increase;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Overloads setVideo(String). This one sets only the is-video flag, so calling setVideo(true)
     * leaves the video path unchanged.
     */
    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
    
    public String getVideoThumb() {
        return videoThumb;
    }
    
    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }
    
    public String getTagPoints() {
        return tag_points;
    }
    
    public void setTagPoints(String tags) {
        this.tag_points = tags;
    }
    
    public String getStickers() {
        return stickers;
    }

    public void setStickers(String stks) {
        this.stickers = stks;
    }

    /**
     * Overwrites every field from the Bundle. A missing String key gives null, and a missing
     * primitive key gives the fallback shown, for example effect 100 or latitude 0.0. The video
     * path and the is-video flag are read by the two setVideo overloads, one taking the String and
     * one the boolean. Calling it again on the same object replaces earlier values, including
     * exif.
     */
    public void parser(Bundle bundle) {
        setFile(bundle.getString(BundleKey.FILE));
        setAudio(bundle.getString(BundleKey.AUDIO));
        setAudioLength(bundle.getString(BundleKey.AUDIO_LENGTH));
        setVideo(bundle.getString(BundleKey.VIDEO));
        setVideoLength(bundle.getString(BundleKey.VIDEO_LENGTH));
        setVideoThumb(bundle.getString(BundleKey.VIDEO_THUMB));
        setVideo(bundle.getBoolean(BundleKey.IS_VIDEO, false));
        setUid(bundle.getString(BundleKey.UID));
        setTitle(bundle.getString(BundleKey.TITLE));
        setDesc(bundle.getString(BundleKey.DESCRIPT));
        setFolder(bundle.getString(BundleKey.FOLDER));
        setTags(bundle.getString(BundleKey.TAGS));
        setLatitude(bundle.getDouble(BundleKey.LATITUDE, 0.0d));
        setLongitude(bundle.getDouble(BundleKey.LONGITUDE, 0.0d));
        setPoiid(bundle.getString(BundleKey.POIID));
        setLoc_desc(bundle.getString(BundleKey.LOC_DESCRIPT));
        setSetLocation(bundle.getString(BundleKey.SET_LOCATION));
        setConnectList(bundle.getStringArrayList(BundleKey.CONNECT_LIST));
        setFromgypsii(bundle.getBoolean(BundleKey.FROM_ZALRANO, false));
        setEffect(bundle.getInt(BundleKey.EFFECT, 100));
        setMode(bundle.getInt(BundleKey.MODE, 0));
        setBlur(bundle.getBoolean(BundleKey.IS_BLUR, false));
        setRotate(bundle.getBoolean(BundleKey.IS_ROTATE, false));
        setTone(bundle.getBoolean(BundleKey.IS_TONE, false));
        setAlbum(bundle.getBoolean(BundleKey.IS_ALBUM, false));
        setFrame(bundle.getBoolean(BundleKey.IS_FRAME, false));
        setCamera(bundle.getBoolean(BundleKey.IS_CAMERA, false));
        // A new Exif is made on each parse, so exif is never null after parsing, even when the
        // Bundle has no EXIF bytes.
        Exif exif = new Exif();
        exif.setInputByteArray(bundle.getByteArray(BundleKey.EXIF));
        setExif(exif);
        setIncrease(bundle.getInt(BundleKey.INCREASE, 0));
        setTagPoints(bundle.getString(BundleKey.TAG_POINTS));
        setStickers(bundle.getString(BundleKey.STICKERS));
    }

    /**
     * Writes under the same BundleKey constants that parser reads, so parser(toBundle()) restores
     * the fields. Audio and video paths come out as "" and lengths as "0" when they were null,
     * because the getters supply those values. It fails if exif is null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BundleKey.FILE, getFile());
        bundle.putString(BundleKey.AUDIO, getAudio());
        bundle.putString(BundleKey.AUDIO_LENGTH, getAudioLength());
        bundle.putString(BundleKey.VIDEO, getVideo());
        bundle.putString(BundleKey.VIDEO_LENGTH, getVideoLength());
        bundle.putString(BundleKey.VIDEO_THUMB, getVideoThumb());
        bundle.putBoolean(BundleKey.IS_VIDEO, isVideo());
        bundle.putString(BundleKey.UID, getUid());
        bundle.putString(BundleKey.TITLE, getTitle());
        bundle.putString(BundleKey.DESCRIPT, getDesc());
        bundle.putString(BundleKey.FOLDER, getFolder());
        bundle.putString(BundleKey.TAGS, getTags());
        bundle.putDouble(BundleKey.LATITUDE, getLatitude());
        bundle.putDouble(BundleKey.LONGITUDE, getLongitude());
        bundle.putString(BundleKey.POIID, getPoiid());
        bundle.putString(BundleKey.LOC_DESCRIPT, getLoc_desc());
        bundle.putString(BundleKey.SET_LOCATION, getSetLocation());
        bundle.putStringArrayList(BundleKey.CONNECT_LIST, getConnectList());
        bundle.putBoolean(BundleKey.FROM_ZALRANO, isFromgypsii());
        bundle.putInt(BundleKey.EFFECT, getEffect());
        bundle.putInt(BundleKey.MODE, getMode());
        bundle.putBoolean(BundleKey.IS_BLUR, isBlur());
        bundle.putBoolean(BundleKey.IS_ROTATE, isRotate());
        bundle.putBoolean(BundleKey.IS_TONE, isTone());
        bundle.putBoolean(BundleKey.IS_ALBUM, isAlbum());
        bundle.putBoolean(BundleKey.IS_FRAME, isFrame());
        bundle.putBoolean(BundleKey.IS_CAMERA, isCamera());
        // The bytes come from the Exif's output array, not the input array that parser gave it.
        bundle.putByteArray(BundleKey.EXIF, getExif().getOutputByteArray());
        bundle.putInt(BundleKey.INCREASE, getIncrease());
        bundle.putString(BundleKey.TAG_POINTS, getTagPoints());
        bundle.putString(BundleKey.STICKERS, getStickers());
        return bundle;
    }

    /**
     * Uses its own key names, for example "lat" and "long" instead of the BundleKey values. desc,
     * folder and poiid are written only when AndroidUtil.isNull rejects them. JSONObject.put with
     * a null value removes the key, so a null title or tags also leaves no key. Most flags become
     * "1" or "0", but is_camera becomes "1" or "2": isCamera false gives "2". video_thumb and
     * is_video are not sent. The declared JSONException comes from put, which rejects a NaN or
     * infinite latitude or longitude.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("file", getFile());
        json.put("audio", getAudio());
        json.put("audio_length", getAudioLength());
        json.put("video", getVideo());
        json.put("video_length", getVideoLength());
        json.put("uid", getUid());
        json.put("title", getTitle());
        if (!AndroidUtil.isNull(getDesc())) {
            json.put("desc", getDesc());
        }
        if (!AndroidUtil.isNull(getFolder())) {
            json.put("folder", getFolder());
        }
        json.put("tags", getTags());
        json.put("lat", getLatitude());
        json.put("long", getLongitude());
        if (!AndroidUtil.isNull(getPoiid())) {
            json.put("poiid", getPoiid());
        }
        json.put("loc_desc", getLoc_desc());
        json.put("setlocation", getSetLocation());
        json.put("connect_list", getConnectList());
        json.put("fromgypsii", isFromgypsii());
        json.put("effect", getEffect());
        json.put("mode", getMode());
        json.put("is_blur", isBlur() ? "1" : "0");
        json.put("is_rotate", isRotate() ? "1" : "0");
        json.put("is_tone", isTone() ? "1" : "0");
        json.put("is_album", isAlbum() ? "1" : "0");
        json.put("is_frame", isFrame() ? "1" : "0");
        json.put("is_camera", isCamera() ? "1" : "2");
        // The EXIF block is rebuilt here from the current coordinates, not taken from the Bundle
        // bytes unchanged.
        json.put("exif_info", getExif().convertExifToJsonString(getLatitude(), getLongitude()));
        json.put("increase", getIncrease());
        json.put("tag_points", getTagPoints());
        json.put("stickers", getStickers());
        return json;
    }

    /**
     * These are the only keys parser and toBundle use, so a change to a value affects both sides
     * together. A Bundle that was built under the old value would then no longer parse into the
     * same fields.
     */
    public interface BundleKey {
        String FILE = "URI";

        String AUDIO = "AUDIO_FILE_PATH";

        String AUDIO_LENGTH = "AUDIO_LENGTH";

        String VIDEO = "VEDIO_FILE_PATH";

        String VIDEO_LENGTH = "VIDEO_LENGTH";

        String VIDEO_THUMB = "VIDEO_THUMB";

        String UID = "uid";

        String TITLE = "title";

        String DESCRIPT = "DESCRIPTION";

        String FOLDER = "folder";

        String TAGS = "TAG";

        String LATITUDE = "LATTITUDE";

        String LONGITUDE = "LONGITUDE";

        String POIID = "POIID";

        String LOC_DESCRIPT = "LOC_DESC";

        String SET_LOCATION = "set_location";

        String CONNECT_LIST = "connect_list";

        String FROM_ZALRANO = "fromgypsii";

        String EFFECT = "EFFECT";

        String MODE = "mode";

        String IS_BLUR = "BLUR";

        String IS_ROTATE = "ROTATE";

        String IS_TONE = "TONE";
        
        String IS_ALBUM = "ALBUM";

        String IS_FRAME = "FRAME";

        String IS_CAMERA = "is_camera";

        String EXIF = "EXIF";

        String INCREASE = "increase";

        String IS_VIDEO = "isVideo";
        
        String TAG_POINTS = "tag_points";
        
        String STICKERS = "stickers";
    }
    
    /**
     * Lists each field through its getter, so null audio and video values show as "" and "0". It
     * calls the EXIF conversion and so needs exif to be set. The last two entries are appended
     * with no leading space.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[StepTwoBundleObject]");
        builder.append(" file--").append(getFile());
        builder.append(" audio--").append(getAudio());
        builder.append(" audio_length--").append(getAudioLength());
        builder.append(" video--").append(getVideo());
        builder.append(" video_length--").append(getVideoLength());
        builder.append(" video_thumb--").append(getVideoThumb());
        builder.append(" is_video--").append(isVideo());
        builder.append(" uid--").append(getUid());
        builder.append(" title--").append(getTitle());
        builder.append(" desc--").append(getDesc());
        builder.append(" folder--").append(getFolder());
        builder.append(" tags--").append(getTags());
        builder.append(" lat--").append(getLatitude());
        builder.append(" lon--").append(getLongitude());
        builder.append(" loc_desc--").append(getLoc_desc());
        builder.append(" set_location--").append(getSetLocation());
        builder.append(" poiid--").append(getPoiid());
        builder.append(" connect_list").append(getConnectList());
        builder.append(" fromgypsii--").append(isFromgypsii());
        builder.append(" effect--").append(getEffect());
        builder.append(" mode--").append(getMode());
        builder.append(" is_blur--").append(isBlur());
        builder.append(" is_rotate--").append(isRotate());
        builder.append(" is_tone--").append(isTone());
        builder.append(" is_album--").append(isAlbum());
        builder.append(" is_frame--").append(isFrame());
        builder.append(" is_camera--").append(isCamera());
        builder.append(" exit--").append(getExif().convertExifToJsonString(getLatitude(), getLongitude()));
        builder.append(" increase--").append(getIncrease());
        builder.append("get_tagpoints--").append(getTagPoints());
        builder.append("getStickers--").append(getStickers());
        return builder.toString();
    }

}
