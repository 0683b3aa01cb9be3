/*
 * Holds one filter entry taken from a server JSON object: localized names, descriptions and task
 * text, a date window, package URL, version, frame settings, and a nested FilterNewData with
 * render details. Instances are built from JSON or from a Parcel and written back out through
 * toJSON or writeToParcel. The field uploadState starts as FILTER_NONE. It is resolved through a
 * FilterDataManager the first time getUploadState, upload or checkData needs it, and uploaded and
 * uploadSuccess move it along while a download runs. Date checks pass the stored date strings to
 * AndroidUtil.lessthanCurrentUnixTime.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDataDownloadManager;
import com.zalrano.util.FilterDataManager;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterData implements Parcelable {

    /**
     * Upload state values; FILTER_NONE means the state is not yet resolved, which makes
     * getUploadState ask the manager.
     */
    public static final int FILTER_NONE = -1;
    public static final int FILTER_UPLOAD_OK = 0;
    public static final int FILTER_UPLOAD_NO = 1;
    public static final int FILTER_UPLOADING = 2;

    private int mId;
    /**
     * Starts as an empty string, so an instance built from null json still has a non-null groups
     * version.
     */
    private String mGroupsVersion = "";
    private String name_zh;
    private String name_en;
    private String filters_url;
    private String mIcon_url;
    private String mStartDate;
    private String mEndDate;
    private String desc_zh;
    private String desc_en;
    private String mFilterCase;
    private String mVersion;
    /**
     * Integer flags read straight from JSON. have_watermark and need_latlon count as set only when
     * equal to 1, while upload tests is_push against 0.
     */
    private int is_delete;
    private int mActivityPos;
    private int uploadState;
    private int is_activity;
    private int is_push;
    private int is_new;
    private int have_watermark;
    /**
     * is_locked and the two task descriptions come from JSON and are written by toJSON only. The
     * parcel layout does not include them, so after unparceling they read as false and null.
     */
    private boolean is_locked;
    private String taskdesc_en;
    private String taskdesc_zh;
    private boolean isVideo = false;
    private int framecount;
    private int framerate;
    private int need_latlon;

    /**
     * Render details parsed from the nested filter_new object; both constructors create an
     * instance.
     */
    private FilterNewData filterNewData;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must be
     * added at the same position in the other, or every later read shifts.
     */
    public FilterData(Parcel source) {
        uploadState = FILTER_NONE;
        mId = source.readInt();
        name_zh = source.readString();
        name_en = source.readString();
        filters_url = source.readString();
        mIcon_url = source.readString();
        mStartDate = source.readString();
        mEndDate = source.readString();
        desc_zh = source.readString();
        desc_en = source.readString();
        mFilterCase = source.readString();
        mVersion = source.readString();
        is_delete = source.readInt();
        mActivityPos = source.readInt();
        uploadState = source.readInt();
        is_activity = source.readInt();
        is_push = source.readInt();
        is_new = source.readInt();
        have_watermark = source.readInt();
        need_latlon = source.readInt();
        mGroupsVersion = source.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        isVideo = source.readInt() != 0;
        framecount = source.readInt();
        framerate = source.readInt();
        if (filterNewData == null)
            filterNewData = new FilterNewData();
        // FilterNewData reads the rest of the parcel directly, with no class header, so
        // writeToParcel must always write one, even an empty instance.
        filterNewData.readFromParcel(source);
    }

    /**
     * Builds from a server JSON object; groupsVersion, isVideo and isActivity come from the caller
     * rather than the JSON. With null json every field keeps its default, giving id 0 and null
     * strings. Missing keys become 0, false or an empty string through the opt getters.
     */
    public FilterData(String groupsVersion, boolean isVideo,int isActivity,JSONObject json) {
        uploadState = FILTER_NONE;
        if (json != null) {
            mGroupsVersion = groupsVersion;
            this.isVideo = isVideo;
            is_activity = isActivity;
            mId = json.optInt("id");
            name_zh = json.optString("name_zh");
            name_en = json.optString("name_en");
            filters_url = json.optString("filters_url");
            mIcon_url = json.optString("icon_url");
            mStartDate = json.optString("startdate");
            mEndDate = json.optString("enddate");
            desc_zh = json.optString("desc_zh");
            desc_en = json.optString("desc_en");
            mFilterCase = json.optString("filtercase");
            mVersion = json.optString("version");
            is_delete = json.optInt("is_delete");
            mActivityPos = json.optInt("activity_pos");
            uploadState = FILTER_NONE;
            is_push = json.optInt("is_push");
            is_new = json.optInt("is_new");
            have_watermark = json.optInt("have_watermark");
            need_latlon = json.optInt("need_latlon");
            is_locked = json.optBoolean("is_locked");
            taskdesc_en = json.optString("taskdesc_en");
            taskdesc_zh = json.optString("taskdesc_zh");
            framecount = json.optInt("frame_count");
            framerate = json.optInt("frame_rate");
            if (filterNewData == null)
                filterNewData = new FilterNewData();
            try {
                // A missing filter_new key passes null, which FilterNewData.convert ignores, so
                // the nested data stays empty. A JSONException from it is printed and the rest of
                // the object is kept.
                filterNewData.convert(json.optJSONObject("filter_new"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Marks a download as in progress; while it stays there, checkData returns false because the
     * state is neither FILTER_NONE nor FILTER_UPLOAD_OK.
     */
    public void uploaded() {
        uploadState = FILTER_UPLOADING;
    }

    /**
     * A failure resets to FILTER_NONE, so the next state query asks the manager again instead of
     * using a cached result.
     */
    public void uploadSuccess(boolean success) {
        if (success)
            uploadState = FILTER_UPLOAD_OK;
        else
            uploadState = FILTER_NONE;
    }

    /**
     * Queries the manager by id and version only while the state is FILTER_NONE, then caches the
     * result. Later calls return the cached value without touching fdm.
     */
    public int getUploadState(FilterDataManager fdm) {
        if (uploadState == FILTER_NONE) {
            int state = fdm.checkUploadState(mId, mVersion);
            Logger.getLogger(FilterData.class).debug(
                    "getUploadState()" + "\t\t-- " + "state:" + state + " | id:" + mId);
            if (state != FILTER_UPLOAD_NO) {
                uploadState = 1;
            } else {
                uploadState = 0;
            }
        }
        return uploadState;
    }

    /**
     * Visible when either date is empty. Otherwise the helper must report false for the start date
     * and true for the end date.
     */
    public boolean isVisible() {
        if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mEndDate))
            return true;
        if (!AndroidUtil.lessthanCurrentUnixTime(mStartDate)
                && AndroidUtil.lessthanCurrentUnixTime(mEndDate))
            return true;
        return false;
    }

    public boolean upload(FilterDataManager fdm) {
        boolean uploadFilter = false;
        // Only pushed filters with a non-empty start date qualify, and the end date must pass the
        // helper check; the start date itself is not compared with the clock here.
        if (is_push != 0 && !TextUtils.isEmpty(mStartDate) && AndroidUtil.lessthanCurrentUnixTime(mEndDate)) {
            // Resolves the cached state first, so a filter already in FILTER_UPLOAD_OK is not
            // fetched again.
            if (uploadState == FILTER_NONE)
                getUploadState(fdm);
            if (uploadState != FILTER_UPLOAD_OK) {
                // Queues the package download with this instance as the target; the method returns
                // true whenever a download was requested.
                FilterDataDownloadManager.instance().download(filters_url, this, null, null);
                uploadFilter = true;
            }
        }
        return uploadFilter;
    }

    /**
     * Usable only when the resolved state is FILTER_UPLOAD_OK and the manager's date check for
     * this id also passes.
     */
    public boolean checkData(FilterDataManager fdm) {
        boolean isUsable = false;
        if (uploadState == FILTER_NONE)
            getUploadState(fdm);
        if (uploadState == FILTER_UPLOAD_OK)
            if (fdm.checkDate(mId, this))
                isUsable = true;
        return isUsable;
    }

    /**
     * Writes the keys the JSON constructor reads, plus isVideo and GroupsVersion, which that
     * constructor takes as arguments instead. filter_new is left out when the nested data lacks
     * its first or second texture.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", mId);
        result.put("name_zh", name_zh);
        result.put("name_en", name_en);
        result.put("filters_url", filters_url);
        result.put("icon_url", mIcon_url);
        result.put("startdate", mStartDate);
        result.put("enddate", mEndDate);
        result.put("desc_zh", desc_zh);
        result.put("desc_en", desc_en);
        result.put("filtercase", mFilterCase);
        result.put("version", mVersion);
        result.put("is_delete", is_delete);
        result.put("activity_pos", mActivityPos);
        result.put("is_push", is_push);
        result.put("is_new", is_new);
        result.put("have_watermark", have_watermark);
        result.put("need_latlon", need_latlon);
        result.put("is_locked", is_locked);
        result.put("taskdesc_en", taskdesc_en);
        result.put("taskdesc_zh", taskdesc_zh);
        result.put("isVideo", isVideo);
        result.put("GroupsVersion", mGroupsVersion);
        result.put("frame_count", framecount);
        result.put("frame_rate", framerate);
        if (filterNewData != null && !filterNewData.isEmpty())
            result.put("filter_new", filterNewData.reconvert());
        return result;
    }

    /**
     * Falls back to an empty string if building the JSON fails.
     */
    @Override
    public String toString() {
        try {
            return toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean is_locked() {
        return is_locked;
    }

    public String getTaskDesc(boolean isZh) {
        return isZh ? taskdesc_zh : taskdesc_en;
    }

    /**
     * True when no start date is set or the helper reports false for it; this is the same start
     * test isVisible uses.
     */
    public boolean isStartDate() {
        return TextUtils.isEmpty(mStartDate)||!AndroidUtil.lessthanCurrentUnixTime(mStartDate);
    }

    /**
     * True when no end date is set or the helper reports true for it, matching the end test in
     * isVisible.
     */
    public boolean isEndDate() {
        return TextUtils.isEmpty(mEndDate)||AndroidUtil.lessthanCurrentUnixTime(mEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout and must match the Parcel constructor.
     * uploadState is written as it is, so a parceled copy keeps a resolved or in-progress state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(name_zh);
        dest.writeString(name_en);
        dest.writeString(filters_url);
        dest.writeString(mIcon_url);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(desc_zh);
        dest.writeString(desc_en);
        dest.writeString(mFilterCase);
        dest.writeString(mVersion);
        dest.writeInt(is_delete);
        dest.writeInt(mActivityPos);
        dest.writeInt(uploadState);
        dest.writeInt(is_activity);
        dest.writeInt(is_push);
        dest.writeInt(is_new);
        dest.writeInt(have_watermark);
        dest.writeInt(need_latlon);
        dest.writeString(mGroupsVersion);
        dest.writeInt(isVideo ? 1 : 0);
        dest.writeInt(framecount);
        dest.writeInt(framerate);
        // written without a class header, matching readFromParcel in the Parcel constructor
        FilterNewData newData = filterNewData != null ? filterNewData : new FilterNewData();
        newData.writeToParcel(dest, 0);
    }

    /**
     * Recreates instances through the Parcel constructor.
     */
    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }

        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Returns the Chinese text when isZh is true, else the English text; either one may be empty.
     */
    public String getName(boolean isZh) {
        return isZh ? name_zh : name_en;
    }

    public String getFilters_url() {
        return filters_url;
    }

    public void setFilters_url(String filters_url) {
        this.filters_url = filters_url;
    }

    public String getIcon_url() {
        return mIcon_url;
    }

    public void setIcon_url(String icon_url) {
        this.mIcon_url = icon_url;
    }

    public String getStartdate() {
        return mStartDate;
    }

    public void setStartdate(String startdate) {
        this.mStartDate = startdate;
    }

    public String getEnddate() {
        return mEndDate;
    }

    public void setEnddate(String enddate) {
        this.mEndDate = enddate;
    }

    public String getDesc(boolean isZh) {
        return isZh ? desc_zh : desc_en;
    }

    public String getFiltercase() {
        return mFilterCase;
    }

    public void setFiltercase(String filtercase) {
        this.mFilterCase = filtercase;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getGroupsVersion() {
        return mGroupsVersion;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public int isDelete() {
        return is_delete;
    }

    public int getActivityPos() {
        return mActivityPos;
    }

    public int isActivity() {
        return is_activity;
    }

    public int isPush() {
        return is_push;
    }

    public int is_new() {
        return is_new;
    }

    public void setNew(int is_new) {
        this.is_new = is_new;
    }

    /**
     * Only the value 1 counts as true; any other flag value reads as false.
     */
    public boolean have_watermark() {
        return have_watermark == 1;
    }

    public boolean isNeedLatlon() {
        return need_latlon == 1;
    }

    public int getFrameCount() {
        return framecount;
    }

    public int getFrameRate() {
        return framerate;
    }

    /**
     * Null only after setFilterNewData(null); toJSON and writeToParcel both handle that case.
     */
    public FilterNewData getFilterNewData() {
        return filterNewData;
    }

    public void setFilterNewData(FilterNewData filterNewData) {
        this.filterNewData = filterNewData;
    }
}
