/*
 * Loads a place's detail and its nearby info over JSON-RPC through two data providers owned by one
 * model. A network request stores the parsed reply JSON and signals a state through the tracer. A
 * later assembleData call turns that pending JSON, or a cached object if one was set, into the
 * provider's data object and then drops the pending input. The detail reply also carries the
 * nearby info, so its handler passes the whole payload to the nearby provider, which can then be
 * filled without its own request.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2NeayByInfoDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class V2StreamDetailModel extends JsonRpcModel {

    private static final String TAG = V2StreamDetailModel.class.getSimpleName();

    // //////////////////////////////////////////////////////////////////////////
    // data

    public DataProviderStreamDetail mDataProviderStreamDetail = new DataProviderStreamDetail(this);

    public class DataProviderStreamDetail extends DataProviderBaseClass {

        /**
         * Parsed detail, replaced outright when cached data is assembled and otherwise refilled in
         * place from mJson.
         */
        public V2StreamItemDS mData;

        /**
         * The "placedetail" object of the last successful reply, waiting for assembleData; null
         * once consumed.
         */
        private JSONObject mJson;

        public DataProviderStreamDetail(JsonRpcModel model) {
            super(model);
            mData = new V2StreamItemDS();
        }

        public void requestData(Object... params) {
            requestDataFromNetwork(params);
        }

        public void assembleData(Object... params) {
            // A cached object takes priority over pending JSON and is used once:
            // setCachedData(null) clears it, and the override below returns early on null, so no
            // state is recorded.
            if (this.getCachedData() != null) {

                mData = (V2StreamItemDS) getCachedData();
                setCachedData(null);

            } else {

                if (null != mJson) {

                    // Conversion runs only when the data object and its comment list exist;
                    // otherwise mJson stays pending for a later call. The list is emptied first so
                    // it holds only what convert puts back from this reply.
                    if (null != mData && null != mData.mCommentList && null != mData.mCommentList.mList) {
                        mData.mCommentList.mList.clear();

                        try {
                            mData.convert(mJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Cleared even after a JSONException, so a bad reply is attempted once and
                        // not converted again on the next call.
                        mJson = null;
                    }
                }

            }
        }

        public void requestDataFromNetwork(Object... params) {
            // A false result from askForRquestingData is handled as busy: the call is logged and
            // dropped without sending any state.
            if (!askForRquestingData()) {

                if (Logger.isLoggingEnabled()) {
                    Logger.debug(TAG, "\t busy"
                            + " ,return ...");
                }

                return;
            }

            if (Logger.isLoggingEnabled()) {
                Logger.info(TAG, "\t start to get" + " data ...");
            }

            String placeId = (String) params[0];

            MainModel.getInstance().getZalraNoJsonClient().v2_place_detail(placeId, LoginModel.getInstance().getUserID(), 0, 10, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = V2StreamDetailModel.this.parseJsonRpc(response);

                    if (null != jdata) {

                        // optJSONObject yields null when "placedetail" is absent or not an object,
                        // in which case assembleData has nothing to convert, although success is
                        // still sent.
                        mJson = jdata.optJSONObject("placedetail");

                        getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_STREAM_DETAIL_SUCCESS);

                        // the same response also carries the nearby info
                        V2StreamDetailModel.this.mDataProviderNearByInfo.setJson(jdata);

                    } else {
                        // A reply that parseJsonRpc rejects reports FALIED, which is distinct from
                        // the ERROR state sent from handleError.
                        getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_STREAM_DETAIL_FALIED);
                    }
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_STREAM_DETAIL_ERROR);
                }
            });

            // Queues the owning model on the shared task queue once the request has been set up
            // with its handler.
            TaskQueue.getSharedQueue().add(getModel());
        }

        public void clearData() {
            // Empties the comment list but keeps the same mData object, so assembleData can refill
            // it in place; mCommentList and its list must be non-null here.
            if (null != mData) {
                mData.mCommentList.mList.clear();
            }
        }

        public void setCachedData(Object data, Object... params) {
            super.setCachedData(data, params);

            // Only non-null data marks the status; clearing the cache with null does nothing
            // beyond the base class.
            if (null == getCachedData()) {
                return;
            }

            getTracerRobot().setDataStatusNew(JsonRpcState.V2_STREAM_DETAIL_SUCCESS);
        }
    }

    public DataProviderNearByInfo mDataProviderNearByInfo = new DataProviderNearByInfo(this);

    public class DataProviderNearByInfo extends DataProviderBaseClass {

        /**
         * Replaced by cached data, set to null by clearData and recreated on demand in
         * assembleData.
         */
        public V2NeayByInfoDS mData;

        /**
         * Pending payload: either the whole reply of the detail request, via setJson, or the reply
         * of this provider's own request.
         */
        private JSONObject mJson;

        public DataProviderNearByInfo(JsonRpcModel model) {
            super(model);
            mData = new V2NeayByInfoDS();
        }

        /**
         * Sends V2_NEARBY_INFO_SUCCESS at once, so listeners for nearby info hear of data that
         * arrived with the detail reply.
         */
        public void setJson(JSONObject json) {
            mJson = json;

            getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_NEARBY_INFO_SUCCESS);
        }

        public void setCachedData(Object data, Object... params) {
            if (Logger.isLoggingEnabled()) {
                // The log tag joins TAG and the inner class name, e.g.
                // V2StreamDetailModelDataProviderNearByInfo.
                Logger.debug(new StringBuilder(String.valueOf(TAG)).append(this.getClass().getSimpleName()).toString(), "setCachedData");
            }

            super.setCachedData(data, params);

            if (getCachedData() != null) {
                if (Logger.isLoggingEnabled()) {
                    Logger.debug(new StringBuilder(String.valueOf(TAG)).append(this.getClass().getSimpleName()).toString(), "\t have cached data...");
                }
                getTracerRobot().setDataStatusNew(JsonRpcState.V2_NEARBY_INFO_SUCCESS);
            }
        }

        public void requestData(Object... params) {
            requestDataFromNetwork(params);
        }

        public void assembleData(Object... params) {
            if (this.getCachedData() != null) {

                if (Logger.isLoggingEnabled()) {
                    Logger.debug(new StringBuilder(String.valueOf(TAG)).append(this.getClass().getSimpleName()).toString(), "data from cache .");
                }

                mData = (V2NeayByInfoDS) getCachedData();
                setCachedData(null);

            } else {

                if (null != mJson) {

                    try {
                        // After clearData, mData is null, so a fresh object receives the
                        // pending JSON.
                        if (null == mData) {
                            mData = new V2NeayByInfoDS();
                        }
                        mData.convert(mJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cleared even when convert throws, so the same payload is not converted
                    // twice.
                    mJson = null;
                }

            }
        }

        // params: place id, latitude, longitude
        public void requestDataFromNetwork(Object... params) {
            // Anything other than exactly three params, such as a place id alone, returns silently
            // before the busy check, so no state is reported.
            if (null == params || 3 != params.length) {
                return;
            }

            String lat = (String) params[1];
            String lon = (String) params[2];

            // Empty or null coordinates also skip the request; e.g. params ("p1", "", "121.4")
            // sends nothing.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                return;
            }

            if (!askForRquestingData()) {

                if (Logger.isLoggingEnabled()) {
                    Logger.debug(new StringBuilder(String.valueOf(TAG)).append(this.getClass().getSimpleName()).toString(), "\t busy"
                            + " ,return ...");
                }

                return;
            }

            if (Logger.isLoggingEnabled()) {
                Logger.info(new StringBuilder(String.valueOf(TAG)).append(this.getClass().getSimpleName()).toString(), "\t start to get" + " data ...");
            }

            String placeId = (String) params[0];

            MainModel.getInstance().getZalraNoJsonClient().v2_place_nearbyinfo(placeId, LoginModel.getInstance().getUserID(), 5, lat, lon, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
                @Override
                public void handleResponse(JSONObject response, Object data) {
                    JSONObject jdata = V2StreamDetailModel.this.parseJsonRpc(response);
                    if (null != jdata) {

                        // Unlike the detail provider, this stores the whole parsed reply as the
                        // pending payload.
                        mJson = jdata;

                        getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_NEARBY_INFO_SUCCESS);

                    } else {
                        getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_NEARBY_INFO_FALIED);
                    }
                }

                @Override
                public void handleError(int errorMsgStatus) {
                    getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.V2_NEARBY_INFO_ERROR);
                }
            });

            TaskQueue.getSharedQueue().add(getModel());
        }

        public void clearData() {
            // Empties both lists and drops the object; assembleData then builds a new one when
            // JSON arrives.
            if (null != mData) {
                mData.mNearByPlaceList.mList.clear();
                mData.mNearByUserList.mList.clear();
                mData = null;
            }
        }
    }

}
