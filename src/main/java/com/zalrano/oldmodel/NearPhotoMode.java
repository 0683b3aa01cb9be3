/*
 * Loads a page of nearby photos for a coordinate and keeps them in an event list along with a map
 * point. doNearPhoto sends the request, and its handler only stores the raw reply and the refresh
 * flag before it notifies SUCCESS. dealData must then be called to turn that reply into mEventList
 * and map and to queue the thumbnail downloads. Paging works by sending an empty since id on
 * refresh and the since id of the current list otherwise. The class is a singleton with a private
 * constructor, and clearMode drops the shared instance.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.library.standard.MapPoint;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearPhotoMode extends JsonRpcModel {
    private static final String TAG = "StartStationMode";
    /**
     * Page size sent with each request.
     */
    private final int num = 15;

    private V2EventList mEventList = new V2EventList();

    private MapPoint map = null;

    private JSONObject jdata = null;

    private boolean refresh = true;

    /**
     * Returns an empty string until dealData has built a MapPoint; getAddress works the same way.
     */
    public String getMapUri() {
        return map == null ? "" : map.getMapUrl();
    }

    public String getAddress() {
        return map == null ? "" : map.getLocdesc();
    }

    public V2EventList getPlaces() {
        return mEventList;
    }

    /**
     * True when the event list, its inner list or its contents are missing or empty.
     */
    public boolean isPlacesEmpty() {
        return mEventList == null || mEventList.mList == null
                || mEventList.mList.size() == 0;
    }

    private static NearPhotoMode nuMode = null;

    public static NearPhotoMode getInstance() {
        if (nuMode == null) {
            nuMode = new NearPhotoMode();
        }

        return nuMode;
    }

    private NearPhotoMode() {
    }

    public boolean isNextPag() {
        return mEventList.isHaveNextPage();
    }

    /**
     * Empties the current list first, so callers still holding this instance see no places, and
     * then clears the singleton slot so that getInstance builds a new object.
     */
    public void clearMode() {
    	if(mEventList!=null) {
    		mEventList.mList.clear();
    	}
        nuMode = null;
        jdata = null;
        refresh = true;
    }

    public void doNearPhoto(final double longitude,
            final double latitude, final boolean refresh, boolean fromgypsii) {
        this.refresh = refresh;
        // With refresh true an empty since id is sent, which starts from the first page; with
        // false the request continues from the since id of the items already held.
        String s = refresh ? "" : this.mEventList.getSinceId();
        String sid = LoginModel.getInstance()
                .getSecurityKey();
        // Latitude is passed before longitude here, although this method takes longitude first.
        MainModel.getInstance().getZalraNoJsonClient()
                .v2_sqaure_NearPhoto(5, String.valueOf(latitude),
                        String.valueOf(longitude), fromgypsii, s, num, sid,
                        new IJSONRPCResponseHandler() {

                            @Override
                            public void onJsonResponse(String rid,
                                    JSONObject response, Object data) {
                                JSONObject jObject = parseJsonRpc(response);
                                if (jObject == null) {
                                    notifyListeners(JsonRpcState.FAILED);
                                } else {
                                    jdata = null;
                                    jdata = jObject;
                                    // This uses the refresh parameter captured by the callback,
                                    // which shadows the field of the same name.
                                    getPlaces().setIsRefresh(refresh);

                                    notifyListeners(JsonRpcState.SUCCESS);
                                }
                            }

                            @Override
                            public void onError(String rid, int code) {
                                notifyListeners(JsonRpcState.ERROR);
                            }
                        });

        TaskQueue.getSharedQueue().add(this);

    }

    /**
     * Does nothing until a successful reply has stored jdata. A JSONException in either conversion
     * is printed and the other step still runs, so a bad event list does not stop the map point
     * from updating.
     */
    public void dealData() {
        if (jdata != null) {
            if (mEventList == null) {
                mEventList = new V2EventList();
            }
            try {
                mEventList.convert(jdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (map == null) {
                map = new MapPoint();
            }

            try {
                map.convert(jdata.optJSONObject("mapPoint"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<V2StreamItemDS> array = mEventList.mList;
            if (array != null) {
                // Each item's thumbnail URL is offered for preloading; preLoading skips null and
                // empty URLs.
                for (V2StreamItemDS p : array) {
                    preLoading(p.getOriginalThumbnailURL());
                }
            }
        }
    }

    private void preLoading(String downLoadUrl) {
        if (downLoadUrl != null && downLoadUrl.length() > 0) {
            ImageManager.getInstance().addUrlToQueue(downLoadUrl);
        }
    }
}
