/*
 * Parses and stores a filter's render settings: five texture names, two opacities, a render mode,
 * shader sources, audio and video render names, a video-extract value and a sticker flag. convert
 * reads them from JSON, preferring each _android key over its generic one and AES-decoding the
 * chosen shader text. The raw, still-encoded strings for both key sets are kept in the m-prefixed
 * fields. reconvert writes those raw fields back, so its output can be fed to convert again, while
 * the parcel carries both the resolved values and the raw ones. The watermark file is kept in
 * memory only and goes through neither format.
 */
package com.zalrano.library.standard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;
import com.zalrano.data.ParcelConversionable;
import com.zalrano.util.ImageManager;
import com.zalrano.utils.AESCodec;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterNewData extends ParcelConversionable implements JSONObjectConversionable {

    private String texture1;
    private String texture2;
    private String texture3;
    private String texture4;
    private String texture5;
    private float opacity1;
    private float opacity2;
    /**
     * Resolved values for callers: vshader and fshader hold decoded shader text, and videoRender
     * and audioRender hold the chosen render names.
     */
    private String vshader;
    private String fshader;
    /**
     * Raw strings exactly as read from each JSON key, before any variant is chosen or decoded;
     * reconvert and the parcel keep them so the choice can be redone.
     */
    private String mVShader;
    private String mFShader;
    private String mVShaderAndroid;
    private String mFShaderAndroid;
    private int rendermode;
    private String videoRender;
    private String audioRender;
    private String mAudioRender;
    private String mVideoRender;
    private String mAudioRenderAndroid;
    private String mVideoRenderAndroid;
    private String videoExtract;
    private int dynamicsticker;
    /**
     * Set only through setWaterMark; it is not part of the JSON or parcel format.
     */
    private File mWaterMarkFile;

    /**
     * JSON key names shared by convert and reconvert.
     */
    interface KEY {
        String TEXTURE_1 = "texture1";
        String TEXTURE_2 = "texture2";
        String TEXTURE_3 = "texture3";
        String TEXTURE_4 = "texture4";
        String TEXTURE_5 = "texture5";
        String OPACITY_1 = "opacity1";
        String OPACITY_2 = "opacity2";
        String VSHADER = "vshader";
        String FSHADER = "fshader";
        String VSHADER_ANDROID = "vshader_android";
        String FSHADER_ANDROID = "fshader_android";
        String ANDROID_TAIL = "_android";
        String MODE = "rendermode";
        String VIDEO_RENDER = "videorender";
        String AUDIO_RENDER = "audiorender";
        String VIDEO_RENDER_ANDROID = "videorender_android";
        String AUDIO_RENDER_ANDROID = "audiorender_android";
        String VIDEO_EXTRACT = "videoextract";
        String DYNAMIC_STICKER = "dynamicsticker";
    }

    public FilterNewData() {

    }

    /**
     * Parcel constructor used by CREATOR; it hands the parcel to the base class.
     */
    public FilterNewData(Parcel in) {
        super(in);
    }

    /**
     * Does nothing for null json, so the fields keep their previous values. Missing texture keys
     * become empty strings and a missing rendermode becomes -1; other missing strings become empty
     * and a missing sticker value becomes 0.
     */
    @Override
    public void convert(JSONObject json) throws JSONException {
        if (json != null) {
            setTexture1(json.optString(KEY.TEXTURE_1, ""));
            setTexture2(json.optString(KEY.TEXTURE_2, ""));
            setTexture3(json.optString(KEY.TEXTURE_3, ""));
            setTexture4(json.optString(KEY.TEXTURE_4, ""));
            setTexture5(json.optString(KEY.TEXTURE_5, ""));
            // optString yields an empty string for a missing key, which parseFloat rejects; the
            // exception is printed and the opacity keeps its prior value, 0 on a fresh instance.
            // For example, a value of "0.75" or a numeric 0.75 both give 0.75f, since optString
            // renders the number as text.
            try {
                setOpacity1(Float.parseFloat(json.optString(KEY.OPACITY_1)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                setOpacity2(Float.parseFloat(json.optString(KEY.OPACITY_2)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setRendermode(json.optInt(KEY.MODE, -1));
            setVideoExtract(json.optString(KEY.VIDEO_EXTRACT));
            setDynamicsticker(json.optInt(KEY.DYNAMIC_STICKER));
            mVShaderAndroid = json.optString(KEY.VSHADER_ANDROID);
            mFShaderAndroid = json.optString(KEY.FSHADER_ANDROID);
            mVideoRenderAndroid = json.optString(KEY.VIDEO_RENDER_ANDROID);
            mAudioRenderAndroid = json.optString(KEY.AUDIO_RENDER_ANDROID);

            mVShader = json.optString(KEY.VSHADER);
            mFShader = json.optString(KEY.FSHADER);
            mVideoRender = json.optString(KEY.VIDEO_RENDER);
            mAudioRender = json.optString(KEY.AUDIO_RENDER);
            // shaders arrive AES-encoded; the Android-specific variant takes precedence
            final String vS = !TextUtils.isEmpty(mVShaderAndroid) ? mVShaderAndroid : mVShader;
            setVertexShader(TextUtils.isEmpty(vS)?vS:AESCodec.decode("SHADER_KEY_PLACEHOLDER",vS));
            final String fS = !TextUtils.isEmpty(mFShaderAndroid) ? mFShaderAndroid : mFShader;
            setFragmentShader(TextUtils.isEmpty(fS)?fS:AESCodec.decode("SHADER_KEY_PLACEHOLDER",fS));
            // Render names follow the same android-first preference but are stored as given,
            // without decoding.
            if (!TextUtils.isEmpty(mVideoRenderAndroid))
                setVideoRender(mVideoRenderAndroid);
            else
                setVideoRender(mVideoRender);
            if (!TextUtils.isEmpty(mAudioRenderAndroid))
                setAudioRender(mAudioRenderAndroid);
            else
                setAudioRender(mAudioRender);
        }
    }

    /**
     * Emits the raw encoded shader and render strings for both key sets, not the decoded shaders
     * or the chosen render names, so convert on this output rebuilds the same resolved values.
     * Textures and opacities are written as stored.
     */
    @Override
    public JSONObject reconvert() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY.TEXTURE_1, getTexture1());
        json.put(KEY.TEXTURE_2, getTexture2());
        json.put(KEY.TEXTURE_3, getTexture3());
        json.put(KEY.TEXTURE_4, getTexture4());
        json.put(KEY.TEXTURE_5, getTexture5());
        json.put(KEY.OPACITY_1, getOpacity1());
        json.put(KEY.OPACITY_2, getOpacity2());
        json.put(KEY.MODE, getRendermode());
        json.put(KEY.VIDEO_EXTRACT, getVideoExtract());
        json.put(KEY.DYNAMIC_STICKER, getDynamicsticker());
        json.put(KEY.VSHADER, mVShader);
        json.put(KEY.FSHADER, mFShader);
        json.put(KEY.VIDEO_RENDER, mVideoRender);
        json.put(KEY.AUDIO_RENDER, mAudioRender);
        json.put(KEY.VSHADER_ANDROID, mVShaderAndroid);
        json.put(KEY.FSHADER_ANDROID, mFShaderAndroid);
        json.put(KEY.VIDEO_RENDER_ANDROID, mVideoRenderAndroid);
        json.put(KEY.AUDIO_RENDER_ANDROID, mAudioRenderAndroid);

        return json;
    }

    /**
     * Writes 14 resolved values and then the 8 raw strings; readFromParcel must read the same
     * count in the same order. Decoded shaders go into the parcel, so reading needs no decoding.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTexture1());
        dest.writeString(getTexture2());
        dest.writeString(getTexture3());
        dest.writeString(getTexture4());
        dest.writeString(getTexture5());
        dest.writeFloat(getOpacity1());
        dest.writeFloat(getOpacity2());
        dest.writeString(getVertexShader());
        dest.writeString(getFragmentShader());
        dest.writeInt(getRendermode());
        dest.writeString(getVideoRender());
        dest.writeString(getAudioRender());
        dest.writeString(getVideoExtract());
        dest.writeInt(getDynamicsticker());

        dest.writeString(mVShader);
        dest.writeString(mFShader);
        dest.writeString(mVideoRender);
        dest.writeString(mAudioRender);
        dest.writeString(mVShaderAndroid);
        dest.writeString(mFShaderAndroid);
        dest.writeString(mVideoRenderAndroid);
        dest.writeString(mAudioRenderAndroid);
    }

    /**
     * Mirrors writeToParcel. It restores the resolved values directly, without redoing the android
     * preference or the decoding, and leaves the watermark file unset.
     */
    @Override
    public void readFromParcel(Parcel source) {
        setTexture1(source.readString());
        setTexture2(source.readString());
        setTexture3(source.readString());
        setTexture4(source.readString());
        setTexture5(source.readString());
        setOpacity1(source.readFloat());
        setOpacity2(source.readFloat());
        setVertexShader(source.readString());
        setFragmentShader(source.readString());
        setRendermode(source.readInt());
        setVideoRender(source.readString());
        setAudioRender(source.readString());
        setVideoExtract(source.readString());
        setDynamicsticker(source.readInt());

        mVShader = source.readString();
        mFShader = source.readString();
        mVideoRender = source.readString();
        mAudioRender = source.readString();
        mVShaderAndroid = source.readString();
        mFShaderAndroid = source.readString();
        mVideoRenderAndroid = source.readString();
        mAudioRenderAndroid = source.readString();
    }

    /**
     * Builds instances through the Parcel constructor.
     */
    public static final Creator<FilterNewData> CREATOR = new Creator<FilterNewData>() {

        @Override
        public FilterNewData createFromParcel(Parcel source) {
            return new FilterNewData(source);
        }

        @Override
        public FilterNewData[] newArray(int size) {
            return new FilterNewData[size];
        }

    };

    /**
     * Shows the JSON form, with shaders still encoded; on a JSONException it falls back to the
     * default Object text.
     */
    @Override
    public String toString() {
        try {
            return reconvert().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    public String getTexture1() {
        return texture1;
    }

    public void setTexture1(String texture1) {
        this.texture1 = texture1;
    }

    public String getTexture2() {
        return texture2;
    }

    public void setTexture2(String texture2) {
        this.texture2 = texture2;
    }

    public String getTexture3() {
        return texture3;
    }

    public void setTexture3(String texture3) {
        this.texture3 = texture3;
    }

    public String getTexture4() {
        return texture4;
    }

    public void setTexture4(String texture4) {
        this.texture4 = texture4;
    }

    public String getTexture5() {
        return texture5;
    }

    public void setTexture5(String texture5) {
        this.texture5 = texture5;
    }

    public float getOpacity1() {
        return opacity1;
    }

    public void setOpacity1(float opacity1) {
        this.opacity1 = opacity1;
    }

    public float getOpacity2() {
        return opacity2;
    }

    public void setOpacity2(float opacity2) {
        this.opacity2 = opacity2;
    }

    public String getVertexShader() {
        return vshader;
    }

    public void setVertexShader(String vshader) {
        this.vshader = vshader;
    }

    public String getFragmentShader() {
        return fshader;
    }

    public void setFragmentShader(String fshader) {
        this.fshader = fshader;
    }

    public int getRendermode() {
        return rendermode;
    }

    public void setRendermode(int rendermode) {
        this.rendermode = rendermode;
    }

    /**
     * True if either the first or the second texture is missing; FilterData.toJSON uses this to
     * decide whether to write filter_new.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(texture1) || TextUtils.isEmpty(texture2);
    }

    public String getVideoRender() {
        return videoRender;
    }

    public void setVideoRender(String videoRender) {
        this.videoRender = videoRender;
    }

    public String getAudioRender() {
        return audioRender;
    }

    /**
     * Audio counts as present when a render name was chosen, from either the android key or the
     * generic key.
     */
    public boolean hasAudio() {
        return !TextUtils.isEmpty(audioRender);
    }

    public void setAudioRender(String audioRender) {
        this.audioRender = audioRender;
    }

    public String getVideoExtract() {
        return videoExtract;
    }

    public void setVideoExtract(String videoExtract) {
        this.videoExtract = videoExtract;
    }

    public int getDynamicsticker() {
        return dynamicsticker;
    }

    public void setDynamicsticker(int dynamicsticker) {
        this.dynamicsticker = dynamicsticker;
    }

    /**
     * Treats the filter as video when a video render name was resolved, from either key.
     */
    public boolean isVideoFilter() {
        return !TextUtils.isEmpty(videoRender);
    }

    /**
     * Loads the bitmap from the stored watermark file through the shared ImageManager; the file
     * has to be set through setWaterMark first.
     */
    public Bitmap getWaterMark() {
        return ImageManager.getInstance().getBitmapFromFile(mWaterMarkFile);
    }

    public File getWaterMarkFile() {
        return mWaterMarkFile;
    }

    public void setWaterMark(File waterMark) {
        this.mWaterMarkFile = waterMark;
    }
}
