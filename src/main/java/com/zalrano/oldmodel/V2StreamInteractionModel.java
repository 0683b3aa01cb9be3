/*
 * Sends user actions on a place or a comment to the server over JSON-RPC and reports the outcomes
 * to listeners of one shared model instance. Each method builds a call with the security key from
 * LoginModel, attaches a response handler, and then enqueues this model on the shared task queue.
 * Liking updates the item before the reply and undoes that change on failure. Favorites change the
 * local flag only after the server confirms. Follow and ignore requests have empty handlers, so
 * callers hear nothing back.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.user.UserHomePageFragment;

import org.json.JSONObject;

public class V2StreamInteractionModel extends JsonRpcModel {

    private static final String TAG = V2StreamInteractionModel.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static V2StreamInteractionModel mInstance;

    public static V2StreamInteractionModel getInstance() {
        if (null == mInstance) {
            mInstance = new V2StreamInteractionModel();
        }
        return mInstance;
    }

    // ////////////////////////////////////////////////////////////////////////
    // DEALS

    // 给Place点赞
    public void do_tuding_place_addgood(final V2StreamItemDS streamData, boolean cancelable) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "do_tuding_place_addgood");
        }

        if (streamData == null) {
            return;
        }

        // A request is sent when the place is not yet liked, or when cancelable is set; e.g.
        // bIs_Good true with cancelable false returns without any request or local change.
        if ((!streamData.bIs_Good || cancelable)) {
            // quick refresh view
            streamData.manualUpdateGood();

            // 点赞
            MainModel.getInstance().getZalraNoJsonClient().tuding_place_addgood(LoginModel.getInstance().getSecurityKey(), streamData.sId, LoginModel.getInstance().getUserID(), new JSONRPCResponseHandler() {

                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = parseJsonRpc(response);
                    if (jdata != null) {
                        int state = jdata.optInt("state");
                        // Only state 1 or 2 keeps the local change; any other state, or a reply
                        // that parseJsonRpc rejects, falls through to the second manualUpdateGood
                        // call.
                        if (state == 1 || state == 2) {
                            return;
                        }
                    }

                    // request failed, revert the local state
                    streamData.manualUpdateGood();
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    // The error path undoes the local change just as a failed reply does, but
                    // unlike that path it also notifies STREAM_SEND_PRAISE_ERROR.
                    streamData.manualUpdateGood();
                    notifyListeners(JsonRpcState.STREAM_SEND_PRAISE_ERROR);
                }
            });

            // Enqueued after the local change, so the item already shows the like before the
            // server answers.
            TaskQueue.getSharedQueue().add(this);
        }
    }

    public void shareGood(boolean shareable) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "shareGood");
        }

        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "\t shareable = " + shareable);
        }

        String sid = LoginModel.getInstance().getSecurityKey();

        // The preference is written before the request: 1 when shareable, 2 when not. Only a
        // successful reply resets it to 0, so a nonzero value remains after any failure.
        if (shareable) {
            SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 1);
        } else {
            SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 2);
        }

        MainModel.getInstance().getZalraNoJsonClient().shareGood(shareable, sid, new JSONRPCResponseHandler() {

            @Override
            public void handleResponse(JSONObject response, Object data) {
                JSONObject jdata = parseJsonRpc(response);
                if (jdata != null) {
                    if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, "\t jdata = " + jdata.toString());
                    }

                    // A reply without is_success true leaves the stored value nonzero and notifies
                    // no listener.
                    if (jdata.optBoolean("is_success")) {
                        if (Logger.isLoggingEnabled()) {
                            Logger.info(TAG, "\t success ...");
                        }
                        SharedDatabase.getInstance().setDB("user_praise_need_asyn_third_part", 0);
                    }

                }
            }

            @Override
            public void handleError(int errorMsgStatus) {
                // Errors notify ERROR but leave the stored 1 or 2 in place.
                notifyListeners(JsonRpcState.ERROR);
            }
        });

        TaskQueue.getSharedQueue().add(this);
    }

    // 不感兴趣
    public void doIngoreFollow(String gId) {
        // Both handlers are empty: the result is neither checked nor reported, and no local state
        // changes.
        MainModel.getInstance().getZalraNoJsonClient().v2RelationRecommendignore(gId, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
            @Override
            public void handleResponse(JSONObject response, Object data) {
            }

            @Override
            public void handleError(int errorMsgStatus) {
            }
        });

        TaskQueue.getSharedQueue().add(this);
    }

    public void doAddFollow(String gId) {
        String uid = LoginModel.getInstance().getUserID();
        String otherId = gId;
        // The follow is sent from the current user to gId, with an empty string as the second
        // argument; the handlers ignore the outcome.
        MainModel.getInstance().getZalraNoJsonClient().people_addfollow(uid, "", otherId, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
            @Override
            public void handleResponse(JSONObject response, Object data) {

            }

            @Override
            public void handleError(int errorMsgStatus) {

            }
        });
        TaskQueue.getSharedQueue().add(this);
    }

    // 切换收藏状态
    public void v2DealFavoritePhoto(final V2StreamItemDS streamData) {
        // A null item or an empty place id sends nothing and notifies no listener.
        if (null == streamData) {
            return;
        }
        String strPlaceId = streamData.sId;
        if (TextUtils.isEmpty(strPlaceId)) {
            return;
        }
        // The current flag picks the request: a favorite is removed, anything else is added. The
        // flag changes only in the success handlers, so two calls made before a reply both send
        // the same request.
        if (streamData.bIs_Favorite) {
            v2RemoveFavoritePhoto(streamData);
        } else {
            v2AddFavoritePhoto(streamData);
        }

    }

    // 加入收藏
    private void v2AddFavoritePhoto(final V2StreamItemDS streamData) {
        if (null != streamData) {
            String sid = LoginModel.getInstance().getSecurityKey();
            MainModel.getInstance().getZalraNoJsonClient().v2PlaceAddFavorite(streamData.sId, sid, new JSONRPCResponseHandler() {

                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = parseJsonRpc(response);
                    // Success needs is_success true; the flag is then set, the user home page is
                    // asked to refresh, and ADD_FAVORITE_SUCCES is sent, in that order.
                    if (jdata != null && jdata.optBoolean("is_success")) {
                        if (null != streamData) {
                            if (!streamData.bIs_Favorite) {
                                streamData.bIs_Favorite = true;
                            }
                        }
                        UserHomePageFragment.notifyMeViewRefresh(true);
                        notifyListeners(JsonRpcState.ADD_FAVORITE_SUCCES);
                    } else {
                        // A missing or false is_success, including a reply that parseJsonRpc
                        // rejects, reports FAILED; handleError reports ERROR instead.
                        notifyListeners(JsonRpcState.FAILED);
                    }
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    notifyListeners(JsonRpcState.ERROR);
                }
            });
            TaskQueue.getSharedQueue().add(this);
        }
    }

    // 去掉收藏
    private void v2RemoveFavoritePhoto(final V2StreamItemDS streamData) {
        if (null != streamData) {
            String sid = LoginModel.getInstance().getSecurityKey();
            MainModel.getInstance().getZalraNoJsonClient().v2PlaceRemoveFavorite(streamData.sId, sid, new JSONRPCResponseHandler() {
                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = parseJsonRpc(response);
                    // Mirrors the add path: the flag is cleared only on is_success, followed by
                    // the home page refresh and REMOVE_FAVORITE_SUCCESS.
                    if (jdata != null && jdata.optBoolean("is_success")) {
                        if (null != streamData) {
                            if (streamData.bIs_Favorite) {
                                streamData.bIs_Favorite = false;
                            }
                        }
                        UserHomePageFragment.notifyMeViewRefresh(true);
                        notifyListeners(JsonRpcState.REMOVE_FAVORITE_SUCCESS);
                    } else {
                        notifyListeners(JsonRpcState.FAILED);
                    }
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    notifyListeners(JsonRpcState.ERROR);
                }
            });
            TaskQueue.getSharedQueue().add(this);
        }
    }

    public void do_tuding_place_delplace(final V2StreamItemDS streamData) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "do_tuding_place_delplace");
        }

        // Unlike the favorite toggle, only a null item is rejected; the place id is sent as it is.
        if (null != streamData) {
            // 删除地点
            MainModel.getInstance().getZalraNoJsonClient().tuding_place_delplace(LoginModel.getInstance().getSecurityKey(), streamData.sId, LoginModel.getInstance().getUserID(), new JSONRPCResponseHandler() {

                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = parseJsonRpc(response);
                    // Success means the "placedel" string equals "SUCCESS" exactly; a missing key
                    // counts as failure.
                    if (jdata != null && jdata.optString("placedel").equals("SUCCESS")) {
                        notifyListeners(JsonRpcState.delplace_success);
                    } else {
                        notifyListeners(JsonRpcState.FAILED);
                    }

                }

                @Override
                public void handleError(int errorMsgStatus) {
                    notifyListeners(JsonRpcState.ERROR);
                }
            });
            TaskQueue.getSharedQueue().add(this);
        }

    }

    // 删除评论
    public void do_tuding_place_delcomment(final V2Comment comment) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "do_tuding_place_delplace");
        }

        // A null comment sends nothing; otherwise the comment's id is the only identifier sent
        // besides the security key.
        if (null != comment) {

            MainModel.getInstance().getZalraNoJsonClient().tuding_place_delcomment(LoginModel.getInstance().getSecurityKey(), comment.getId(), new JSONRPCResponseHandler() {

                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = parseJsonRpc(response);
                    // delcomment_success is sent only when is_success is true; every other reply
                    // reports FAILED.
                    if (jdata != null && jdata.optBoolean("is_success")) {
                        notifyListeners(JsonRpcState.delcomment_success);
                    } else {
                        notifyListeners(JsonRpcState.FAILED);
                    }
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    notifyListeners(JsonRpcState.ERROR);
                }
            });
            TaskQueue.getSharedQueue().add(this);
        }

    }

}
