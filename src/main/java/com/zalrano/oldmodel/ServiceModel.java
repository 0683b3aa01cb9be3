/*
 * Keeps one shared model for session-wide state: push and notification flags, new-picture events,
 * a pending push URI and browser URL, filter, brand and tag versions, and flash-ad data. It also
 * sends a set of JSON-RPC requests. Each request method gives the JSON client an anonymous
 * handler. That handler reads the reply with parseJsonRpc, stores the result in SharedDatabase,
 * ApplicationData, FilterDataManager or a field here, and reports the outcome through
 * notifyListeners; the method then adds the model to the shared TaskQueue. message_havenewmsg
 * records the versions that getFilterData and getBrandData later compare with stored ones to
 * decide whether to fetch again. A static action chain collects value pairs into a shared buffer.
 */
package com.zalrano.oldmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.NewPictureEventDataStructure;
import com.zalrano.library.exif.Exif;
import com.zalrano.library.standard.Tags;
import com.zalrano.library.standard.V2FlashAdvDS;
import com.zalrano.library.standard.list.BrandTagList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.msgservice.MsgService;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.queue.NotifyModel;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModel extends JsonRpcModel {

    /**
     * Created by the first getInstance call and then returned to every later caller; isInstance
     * tests it without creating it.
     */
    private static ServiceModel _instance;
    /**
     * Completed pairs, each written as "first,second;". For example, addActionChain("Home", true)
     * then addActionChain("Detail", false) appends "Home,Detail;". It is shared by all callers and
     * emptied only by clearActionChain.
     */
    private static StringBuffer action_chain_buffer;
    /**
     * Holds the first half of a pair as "value," until a non-new value completes it; empty means
     * no pair is pending.
     */
    private static StringBuilder _currentClassName;
    /**
     * Set by close and cleared by start; while it is true, message_havenewmsg returns without
     * sending a request.
     */
    private boolean dead;

    /**
     * Together with versionVideo and versionBrand, filled from the last successful
     * message_havenewmsg reply, with "1" when a key is absent. They stay empty before that reply,
     * so getFilterData and getBrandData do nothing until then.
     */
    private String versionCamera = "";
    private String versionVideo = "";
    private String versionBrand = "";
    /**
     * Version of the flash-ad request in flight, or empty. v2_adv_getflashadv skips a request for
     * this same version. It is reset to empty on reply, on error and in invoke.
     */
    private String mDownloadingVersion = "";
    /**
     * Last parsed flash-ad reply; it is set to null when parsing of a reply fails.
     */
    private JSONObject flashAdvData;
    /**
     * Latest flash-ad version reported by message_havenewmsg, empty if the reply lacks it. It is
     * kept apart from flashAdvData and may not match it.
     */
    private String flashAdvVersion;
    private String sBrowserUrl;
    private boolean bIsTudingBrowser;
    private BrandTagList brandTagList;

    /**
     * One-shot flag set by MsgNotify and consumed by isMsgNotify.
     */
    private boolean _bNotify = false;
    /**
     * Collects new-picture events from every android_push array across replies. Entries are
     * appended without removing duplicates, until clearNewPictures empties the list.
     */
    private ArrayList<NewPictureEventDataStructure> sArrayNewPictures;
    private SharedDatabase _database;

    /**
     * Created on the first non-null configShareToWeixin call; holds each item at most once, as
     * judged by equals.
     */
    public ArrayList<NotifyModel> mMediaToConfigWeixinShareList;

    static {
        // Initial capacity of 512 characters; the buffer grows past this as pairs are appended.
        action_chain_buffer = new StringBuffer(1024 / 2);
        _currentClassName = new StringBuilder(32);
    }

    private ServiceModel() {
        // Runs once per process, on the first getInstance call, so removeService on the shared
        // database happens only at that moment.
        this._database = SharedDatabase.getInstance();
        this._database.removeService();

        this.sArrayNewPictures = new ArrayList<NewPictureEventDataStructure>();
    }

    public static ServiceModel getInstance() {
        if (_instance == null) {
            _instance = new ServiceModel();
        }
        return _instance;
    }

    @Override
    public void invoke() {
        try {
            // After the send, the in-flight flash-ad version is cleared, so a request for the same
            // version may be made again. An InterruptedException reports ERROR and leaves that
            // version set.
            MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
            mDownloadingVersion = "";
        } catch (InterruptedException e) {
            notifyListeners(JsonRpcState.ERROR);
        }
    }

    @Override
    protected void parseResponseType(int rsp) {

    }

    /**
     * An empty or null value discards any pending first half and writes nothing. A new value
     * replaces the pending half. A non-new value with nothing pending is ignored; otherwise it
     * completes the pair, e.g. pending "A," plus "B" appends "A,B;" and clears the pending half.
     */
    public static void addActionChain(String value, boolean isNew) {
        if (_currentClassName != null && action_chain_buffer != null) {
            if (TextUtils.isEmpty(value)) {
                _currentClassName.delete(0, _currentClassName.length());
            } else {
                if (isNew) {
                    _currentClassName.delete(0, _currentClassName.length());
                    _currentClassName.append(value);
                    _currentClassName.append(',');
                } else if (_currentClassName.length() != 0) {
                    action_chain_buffer.append(_currentClassName.toString());
                    action_chain_buffer.append(value);
                    action_chain_buffer.append(';');
                    _currentClassName.delete(0,
                            _currentClassName.length());
                }
            }
        }
    }

    public static StringBuffer getActionChainString() {
        // Returns the live buffer, so callers see later appends, and clearActionChain empties what
        // they hold.
        return action_chain_buffer;
    }

    public static void clearActionChain() {
        action_chain_buffer.delete(0, action_chain_buffer.length());
    }

    public String getFlashAdvVersion() {
        return flashAdvVersion;
    }

    public JSONObject getFlashAdvData() {
        return flashAdvData;
    }

    /**
     * A null item is ignored. Listeners get SHARE_TO_WEIXIN_CONFIG only when the list actually
     * grows, so adding an equal item a second time is silent.
     */
    public void configShareToWeixin(NotifyModel data) {
        if (data != null) {
            if (mMediaToConfigWeixinShareList == null) {
                mMediaToConfigWeixinShareList = new ArrayList<NotifyModel>();
            }
            if (!mMediaToConfigWeixinShareList.contains(data)) {
                mMediaToConfigWeixinShareList.add(data);
                notifyListeners(JsonRpcState.SHARE_TO_WEIXIN_CONFIG);
            }
        }
    }

    public static boolean isInstance() {
        return (_instance != null);
    }

    public boolean hasDead() {
        return dead;
    }

    public void start() {
        dead = false;
    }

    public void close() {
        dead = true;
    }

    public void clearNewPictures() {
        // Drops every event gathered from push replies; saveDataBase and initShowNotify also call
        // this.
        sArrayNewPictures.clear();
    }

    /**
     * Appends to the given list and never clears it. A null array adds nothing, and array entries
     * that are not JSON objects are skipped one by one.
     */
    private void assembleNewPictures(ArrayList<NewPictureEventDataStructure> arrayList, JSONArray jsonArray) {
        if (jsonArray != null) {
            final int length = jsonArray.length();
            JSONObject jObject = null;
            NewPictureEventDataStructure value;
            for (int i = 0; i < length; i++) {
                jObject = jsonArray.optJSONObject(i);
                if (jObject != null) {
                    value = new NewPictureEventDataStructure(jObject);
                    if (value != null) {
                        arrayList.add(value);
                    }
                }
            }
        }
    }

    public ArrayList<NewPictureEventDataStructure> getNewPictures() {
        // Returns the live list, so changes made by later replies and clearNewPictures show
        // through.
        return sArrayNewPictures;
    }

    public boolean hasNewPicture() {
        return sArrayNewPictures != null && sArrayNewPictures.size() > 0;
    }

    public void setZalranoTudingUri(String value) {
        sZalranoTudingUri = value;
    }

    public String getZalranoTudingUri() {
        return sZalranoTudingUri;
    }

    public void resetZalranoTudingUri() {
        sZalranoTudingUri = null;
    }

    /**
     * Null means no push URI is pending. It is set by setZalranoTudingUri and cleared only by
     * resetZalranoTudingUri.
     */
    private String sZalranoTudingUri = null;

    /**
     * 返回可由NotificationJumpHelper处理的推送uri，否则返回null
     */
    public Uri getIsNeedParseZalranoTudingUrl() {
        // Reading does not clear the stored value. A stored string that
        // NotificationJumpHelper.isZalranoUri rejects gives null, the same as when nothing is
        // stored.
        final String url = getZalranoTudingUri();
        Uri uri = null;
        if (url != null) {
            uri = Uri.parse(url);
            if (!NotificationJumpHelper.isZalranoUri(uri)) {
                uri = null;
            }
        }
        return uri;
    }

    public void setBrowserUrl(String url, boolean isUseTuding) {
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase(Locale.getDefault()).startsWith("http") ||
                    url.toLowerCase(Locale.getDefault()).startsWith("https")) {
                sBrowserUrl = url;
                bIsTudingBrowser = isUseTuding;
            }
        }
    }

    public String getBrowserUrl() {
        return sBrowserUrl;
    }

    public void resetBrowserUrl() {
        sBrowserUrl = null;
    }

    public boolean getBrowserIsUseTudingBrowser() {
        return bIsTudingBrowser;
    }

    public boolean getIsNeedJumpToBrowser() {
        // Uses the same test as setBrowserUrl, so it is true from an accepted setBrowserUrl call
        // until resetBrowserUrl.
        final String url = getBrowserUrl();
        return !TextUtils.isEmpty(url) &&
                (url.toLowerCase(Locale.getDefault()).startsWith("http") ||
                        url.toLowerCase(Locale.getDefault()).startsWith("https"));
    }

    public static void startApp() {
        // Stores false in the app-destroy flag and saves at once; stopApp stores true the same
        // way.
        ApplicationData.getAppData().setAppDestory(false);
        ApplicationData.getAppData().saveData();
    }

    public static void stopApp() {
        ApplicationData.getAppData().setAppDestory(true);
        ApplicationData.getAppData().saveData();
    }

    public void saveDataBase(Context context) {
        // When message display is on, MsgService is started. Otherwise stored messages, gathered
        // pictures and shown notifications are cleared. Both branches then save the app data.
        if (ApplicationData.getAppData().isMessageShow()) {
            // 开启提醒服务。
            context.startService(new Intent(context, MsgService.class));
        } else {
            ApplicationData.getAppData().clearMessage();
            clearNewPictures();
            removeAllNotification();
        }
        ApplicationData.getAppData().saveData();
        ApplicationData.saveAppData();
    }

    public void initShowNotify() {
        // Clearing must come before updateAppData, so the data reloaded for the current user ID is
        // not wiped; pictures and the pending notify flag are then dropped as well.
        ApplicationData.getAppData().clear();
        ApplicationData.updateAppData(LoginModel.getInstance().getUserID());
        ApplicationData.getAppData().saveData();
        clearNewPictures();
        _bNotify = false;
    }

    public void MsgNotify() {
        _bNotify = true;
    }

    public boolean isMsgNotify() {
        // Returns true once after MsgNotify and resets the flag, so later calls return false until
        // the next MsgNotify.
        if (_bNotify) {
            _bNotify = false;
            return true;
        }
        return _bNotify;
    }

    public void updatePrivateMessage(int count) {
        // Listeners are told only when setPrivateMessageCount reports true for the new count.
        if (ApplicationData.getAppData().setPrivateMessageCount(count)) {
            notifyListeners(JsonRpcState.newPrivateMessage_success);

        }
    }

    public void removePrivateMessage(int count) {
        // Passes the count negated, e.g. 3 becomes -3, to the same setter that
        // updatePrivateMessage uses.
        if (ApplicationData.getAppData().setPrivateMessageCount(-count)) {
            notifyListeners(JsonRpcState.newPrivateMsgNumsSuccess);
        }
    }

    public void update_info_and_main_bottom() {
        notifyListeners(JsonRpcState.update_info_and_main_bottom);
    }

    public void closeNewFansCount() {
        ApplicationData.getAppData().setNewFansCount(0);
        ApplicationData.getAppData().saveData();
        notifyListeners(JsonRpcState.update_new_fans);
    }

    public void closeNewEvents() {
        ApplicationData.getAppData().setNewEvents(false);
        ApplicationData.getAppData().saveData();
        notifyListeners(JsonRpcState.update_new_msg_main_bottom);
    }

    public void closeAddFriends() {
        LoginModel.getInstance().setFirstLoginAddFriends();
        notifyListeners(JsonRpcState.update_add_friends);
    }

    public void getFilterData() {
        // Fetches only when the version is known and FilterDataManager approves it. The flag false
        // stands for camera and true for video, matching the flags the handlers pass to
        // saveFilterMarketData.
        if (!TextUtils.isEmpty(versionCamera) && FilterDataManager.checkFilterMarketVersion(false, versionCamera)) {
            v2_place_getnewfilterByCamera(versionCamera);
        }
        if (!TextUtils.isEmpty(versionVideo) && FilterDataManager.checkFilterMarketVersion(true, versionVideo)) {
            v2_place_getnewfilterByVideo(versionVideo);
        }
    }

    public void getBrandData() {
        // Fetches the full list (empty search, limit -1, offset 0) when the reported brand version
        // differs from the stored one. The stored version changes only in the brand-list reply, so
        // calling this again before that reply sends another request.
        if (!TextUtils.isEmpty(versionBrand)
                && !SharedDatabase.getInstance().getBrandTagListVersion().equals(versionBrand)) {
            v2_place_get_brandlist("", -1, 0, LoginModel.getInstance().getSecurityKey());
        }
    }

    public void removeMessageNotification() {
        notifyListeners(JsonRpcState.remove_msg_notification);
    }

    public void removeAllNotification() {
        // Sends the same state as removeMessageNotification.
        notifyListeners(JsonRpcState.remove_msg_notification);
    }


    private void doDisConnect(boolean isChanged) {
        // When the connection is reported changed, connectsns is called with the stored user ID
        // turned into a string.
        if (isChanged) {
            final String token = String.valueOf(SharedDatabase.getInstance()
                    .getUserID());
            AddPlaceModel.getInstance().do_tudingi_connectsns(token, true);
        }
    }

    /**
     * 在后台运行的服务里面，操作数据，由servicemodel接收消息
     */
    public void message_havenewmsg(String action_chain, long uid,
                                   String sid, String log, String type) {
        // A closed model sends nothing and registers no handler.
        if (dead)
            return;

        // The event ID is read when the request is built, not when the reply arrives.
        final String eventID = SharedDatabase.getInstance().getEventID();
        // 向Json服务端请求数据。
        MainModel.getInstance().getZalraNoJsonClient().message_havenewmsg(action_chain, uid,
                eventID, sid, log, type, new JSONRPCResponseHandler() {
                    @Override
                    public void handleError(int errorCode) {
                        notifyListeners(JsonRpcState.ERROR);
                    }
                    @Override
                    public void handleResponse(JSONObject response, Object tag) {
                        JSONObject jdata = parseJsonRpc(response);
                        if (jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                        } else {
                            // Defaults to true, so a reply without this key still triggers
                            // doDisConnect's connectsns call.
                            final boolean is_connection_changed = jdata.optBoolean("is_connection_changed", true);
                            doDisConnect(is_connection_changed);
                            ApplicationData.getAppData().setMessageInfoByJSON(jdata,
                                    String.valueOf(uid));
                            ApplicationData.getAppData().setNewEvents(jdata.optBoolean("is_new_event"));
                            // 设置新消息通知
                            JSONArray newPicturesJsonArray = jdata.optJSONArray("android_push");
                            if (newPicturesJsonArray != null) {
                                // Appends to the gathered events rather than replacing them, so
                                // events from earlier replies remain.
                                assembleNewPictures(sArrayNewPictures, newPicturesJsonArray);
                            }
                            // Filter versions
                            versionCamera = jdata.optString("new_filter", "1");
                            versionVideo = jdata.optString("filter_video", "1");
                            versionBrand = jdata.optString("brand_version", "1");
                            if (Logger.isLoggingEnabled()) {
                                LoggerError("Filter version:" + versionCamera);
                                LoggerError("Filter version:" + versionVideo);
                                LoggerError("Fileter version:" + versionBrand);
                            }
                            ApplicationData.getAppData().setTipsAddPlace(jdata.optString("tips_addplace"));
                            ApplicationData.getAppData().setTipsForward(jdata.optString("tips_forward"));

                            // optInt gives 0 when a key is absent, and 0 is then written if it
                            // differs from the stored value.
                            int voiceMaxCommentTime = jdata.optInt("comment_audio_length");
                            int voiceMaxUploadImageTime = jdata.optInt("photo_audio_length");
                            // Writes only when the value changed, so unchanged limits cause no
                            // database write.
                            if (SharedDatabase.getInstance().getDBInt("voice_max_comment_time") != voiceMaxCommentTime) {
                                SharedDatabase.getInstance().setDB("voice_max_comment_time", voiceMaxCommentTime);
                            }
                            if (SharedDatabase.getInstance().getDBInt("voice_max_upload_image_time") != voiceMaxUploadImageTime) {
                                SharedDatabase.getInstance().setDB("voice_max_upload_image_time", voiceMaxUploadImageTime);
                            }

                            // Only recorded here; the ad itself is fetched by v2_adv_getflashadv.
                            flashAdvVersion = jdata.optString("new_flash_adv_version");
                            final String tagsVersion = jdata.optString("tags_version");
                            // Tags are merged into the stored set only when the reported version
                            // is newer by hasNewTagsVersion. If convert throws, the tags object as
                            // it then stands is still saved.
                            if (!TextUtils.isEmpty(tagsVersion) && SharedDatabase.getInstance().hasNewTagsVersion(tagsVersion)) {
                                final Tags tags = SharedDatabase.getInstance().getTags();

                                try {
                                    tags.convert(jdata, true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                SharedDatabase.getInstance().setTags(tags);
                            }

                            // 保存全局数据，并且通知监听者。
                            ApplicationData.getAppData().saveData();
                            // Listeners are told only after the app data has been saved.
                            notifyListeners(JsonRpcState.newMsgNums_success);
                        }
                    }
                });
        // The handler is registered with the client before the model is added to the queue.
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 获取相机滤镜
     *
     * @param version
     */
    public void v2_place_getnewfilterByCamera(String version) {
        // The security key is read from the database at call time; type 1 is sent for camera
        // filters and type 2 in the video variant.
        final String sid = SharedDatabase.getInstance().getDBString(
                "securitykey");
        MainModel.getInstance().getZalraNoJsonClient().v2_place_getnewfilter(version, 1, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    // false marks camera data, the same flag getFilterData passes when checking
                    // the camera version.
                    FilterDataManager.saveFilterMarketData(jdata, false);
                    notifyListeners(JsonRpcState.getfiltercamerasuccess);
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 获取视频滤镜
     *
     * @param version
     */
    public void v2_place_getnewfilterByVideo(String version) {
        final String sid = SharedDatabase.getInstance().getDBString(
                "securitykey");
        MainModel.getInstance().getZalraNoJsonClient().v2_place_getnewfilter(version, 2, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    // true marks video data, the same flag getFilterData passes when checking the
                    // video version.
                    FilterDataManager.saveFilterMarketData(jdata, true);
                    notifyListeners(JsonRpcState.getfiltervideosuccess);
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 获取挂件的json信息
     *
     * @param effectId
     */
    public void v2_effect_getinfo(final boolean isVideo, String uid, String sid, final String effectId,
                                  String latitude, String longitude, boolean isGps, Exif exif, final boolean refresh) {
        // The caller supplies uid and sid. On success the data is saved under the effect ID, and
        // with refresh set, listeners receive the effect ID string itself in place of a state, so
        // they can tell which effect changed.
        MainModel.getInstance().getZalraNoJsonClient().v2_effect_getinfo(uid, effectId, latitude, longitude, isGps, exif, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    FilterDataManager.saveWaterMark(isVideo, effectId, jdata);
                    if (refresh) {
                        notifyListeners(effectId);
                    } else {
                        notifyListeners(JsonRpcState.effect_getinfo_success);
                    }
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 下载挂件
     *
     * @param version
     * @param filtersUrl
     */
    public void v2_effect_zipdownload(String version, String filtersUrl) {
        final String userId = String.valueOf(SharedDatabase.getInstance().getUserID());
        final String sid = SharedDatabase.getInstance().getDBString("securitykey");
        // The reply content is not stored; a parsed reply only produces SUCCESS.
        MainModel.getInstance().getZalraNoJsonClient().v2_effect_zipdownload(userId, version, filtersUrl, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    notifyListeners(JsonRpcState.SUCCESS);
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }


    /**
     * 收藏or删除收藏滤镜
     *
     * @param filterId
     * @param operation
     */
    public void v2_user_filteroperation(String filterId, String operation) {
        final String userId = String.valueOf(SharedDatabase.getInstance().getUserID());
        final String sid = SharedDatabase.getInstance().getDBString("securitykey");
        // The operation string is passed through unchanged; only success or failure reaches
        // listeners.
        MainModel.getInstance().getZalraNoJsonClient().v2_user_filteroperation(userId, filterId, operation, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    notifyListeners(JsonRpcState.filteroperationsuccess);
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 统计用户点击推送的情况
     *
     * @param push_content
     */
    public void v2_user_push_statistics(final String push_content) {
        final String userId = String.valueOf(SharedDatabase.getInstance().getUserID());
        final String sid = SharedDatabase.getInstance().getDBString("securitykey");
        // A parsed reply is not kept; it only produces pushstatisticssuccess.
        MainModel.getInstance().getZalraNoJsonClient().v2_user_push_statistics(userId, push_content, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
                notifyListeners(JsonRpcState.ERROR);
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject data = parseJsonRpc(response);
                if (data == null) {
                    notifyListeners(JsonRpcState.FAILED);
                } else {
                    notifyListeners(JsonRpcState.pushstatisticssuccess);
                }
            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * 获取闪屏广告
     *
     * @param version
     */
    public void v2_adv_getflashadv(String version) {
        // An empty version, or the version already in flight, sends nothing. Otherwise the stored
        // flash ad is cleared before the request goes out.
        if (!TextUtils.isEmpty(version) && !version.equals(mDownloadingVersion)) {
            mDownloadingVersion = version;
            V2FlashAdvDS.clearFlashAdv();
            MainModel.getInstance().getZalraNoJsonClient().v2_adv_getflashadv(LoginModel.getInstance().getUserID(),
                    LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

                @Override
                public void handleError(int errorCode) {
                    // Clearing the in-flight version lets a later call retry; no listener is told
                    // of the error.
                    mDownloadingVersion = "";
                }

                @Override
                public void handleResponse(JSONObject response, Object tag) {
                    JSONObject jdata = parseJsonRpc(response);
                    // The field is overwritten even with null, but listeners hear flashadvsuccess
                    // only for a parsed reply.
                    flashAdvData = jdata;
                    if (jdata != null) {
                        notifyListeners(JsonRpcState.flashadvsuccess);
                    }
                    mDownloadingVersion = "";
                }
            });
            TaskQueue.getSharedQueue().add(this);
        }
    }

    public void v2_place_get_brandlist(String search, int limit, int offset, String sid) {

        // On error nothing is reported and the stored brand version stays, so the next
        // getBrandData call asks again.
        MainModel.getInstance().getZalraNoJsonClient().v2PlaceGetBrandList(search, limit, offset, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleError(int errorCode) {
            }

            @Override
            public void handleResponse(JSONObject response, Object tag) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata != null) {
                    // Each successful reply builds a fresh list that replaces the earlier one.
                    brandTagList = new BrandTagList();
                    Log.d("ServiceModel", "brandList -- " + jdata.toString());
                    try {
                        brandTagList.convert(jdata);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The stored version is taken from versionBrand when the reply arrives, even
                    // if convert threw. If a newer message reply landed before this one, that
                    // newer version is recorded.
                    SharedDatabase.getInstance().setBrandTagListVersion(versionBrand);
                    notifyListeners(JsonRpcState.PLACE_GET_BRAND_LIST_SUCCESS);
                }
            }
        });

        TaskQueue.getSharedQueue().add(this);
    }


    /**
     * 设置相机环境下的立刻启动相机参数
     *
     */
    private boolean bIsNeedStartCamera = false;

    /**
     * Nothing here clears it; it stays set until this setter is called with false.
     */
    public void setIsNeedStartCamera(boolean value) {
        bIsNeedStartCamera = value;
    }

    public boolean isNeedStartCamera() {
        return bIsNeedStartCamera;
    }

    /**
     * Holds a whole push event structure, not a URI string; null means none is pending, which
     * isNotificationUrlValid tests.
     */
    private NewPictureEventDataStructure mNotificationData;

    public void setNotificationUri(NewPictureEventDataStructure data) {
        this.mNotificationData = data;
    }

    public void resetNotificationUri() {
        this.mNotificationData = null;
    }

    public NewPictureEventDataStructure getNotificationUri() {
        return this.mNotificationData;
    }

    public boolean isNotificationUrlValid() {
        return (this.mNotificationData != null);
    }

    public BrandTagList getBrandTagList() {
        return brandTagList;
    }

    public String getGroupVersion(boolean isVideo) {
        // Returns the version from the last message reply, empty before the first one and "1" if
        // the reply lacked the key.
        return isVideo ? versionVideo : versionCamera;
    }
}
