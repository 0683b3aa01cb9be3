/*
 * Runs the map screen's JSON-RPC searches and keeps the nearby users and places they return. Each
 * do_ method sets up a request on the shared client from MainModel, passing the user id and
 * security key from LoginModel, and then adds this model to the shared TaskQueue; invoke is where
 * sendRequest is called. Each response handler first runs parseJsonRpc and then reads
 * _responseType to choose which JsonRpcState it sends to listeners. The two nearby lists are
 * shared state: the tuding handlers clear and refill them, the getters hand them out directly, and
 * onSaveInstanceState and restoreInstance_mapData move them through an Android Bundle.
 */
package com.zalrano.oldmodel;

import android.os.Bundle;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.NearbyPlace;
import com.zalrano.library.NearbyUser;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapModel extends JsonRpcModel {

    private static final String TAG = "G MapModel";
    private static MapModel _instance;
    /**
     * Count sent by both ailingdi searches and by tuding_people_getnearlist: 15, either as the
     * string "15" or as the int.
     */
    private int numMap = 15;
    /**
     * Count used only by tuding_search_nearbyuser, so that search asks for 10 where the others ask
     * for 15.
     */
    private int num = 10;
    /**
     * Start position for both tuding searches; nothing in this class assigns it, so both ask from
     * 0.
     */
    private int offset = 0;
    /**
     * Kept as a string because the mapcenter call passes the literal "true" in the same argument
     * slot; only do_ailingdi_maplist sends this field.
     */
    private String fromZalrano = "false";
    /**
     * Category sent by both ailingdi searches.
     */
    private String categroy = "OGC-MA-CHECKIN";
    /**
     * Filled only by the tuding handlers and cleared before each refill, so it holds the latest
     * successful result rather than a union of results.
     */
    private ArrayList<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
    /**
     * Filled only by do_tuding_people_getnearlist; do_tuding_search_nearbyuser leaves it alone, so
     * places from an earlier search stay while the users change.
     */
    private ArrayList<NearbyPlace> nearbyPlaces = new ArrayList<NearbyPlace>();
    /**
     * Entry codes run consecutively from 100: STREAMDETAIL is 101, ME 102, TA 103, MOVE 104 and
     * BACK 105. Reordering these lines shifts every value that comes after the change.
     */
    public static final int MAP_ENTERED_BY_UNKNOWEN = 100;
    public static final int MAP_ENTERED_BY_STREAMDETAIL = MAP_ENTERED_BY_UNKNOWEN + 1;
    public static final int MAP_ENTERED_BY_ME = MAP_ENTERED_BY_STREAMDETAIL + 1;
    public static final int MAP_ENTERED_BY_TA = MAP_ENTERED_BY_ME + 1;
    public static final int MAP_ENTERED_BY_MOVE = MAP_ENTERED_BY_TA + 1;
    public static final int MAP_ENTERED_BY_BACK = MAP_ENTERED_BY_MOVE + 1;

    /**
     * A null argument keeps the current list. A non-null list is adopted by reference, not copied,
     * so a later search that clears nearbyUsers or nearbyPlaces also empties the list the caller
     * passed in.
     */
    public void restoreInstance_mapData(ArrayList<NearbyUser> usr, ArrayList<NearbyPlace> plc) {
        if (usr != null) {
            this.nearbyUsers = usr;
        }
        if (plc != null) {
            this.nearbyPlaces = plc;
        }
    }

    /**
     * Writes the lists under MAPDATA_USER and MAPDATA_PLACE, with the same types that
     * restoreInstance_mapData takes back.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("MAPDATA_USER", this.nearbyUsers);
        outState.putSerializable("MAPDATA_PLACE", this.nearbyPlaces);
    }

    /**
     * Clears only the static _instance slot; the object this is called on keeps its lists and can
     * still run its callbacks.
     */
    public void cancelModel() {
        _instance = null;
    }

    /**
     * Leaves _responseType untouched for every rsp value, unlike the settings models, which map 0
     * to ACCESS_DENIED.
     */
    @Override
    protected void parseResponseType(int rsp) {
    }

    /**
     * Returns the live list, not a copy, so its contents change whenever a tuding search succeeds.
     */
    public ArrayList<NearbyUser> getNearbyUsers() {
        return nearbyUsers;
    }

    public ArrayList<NearbyPlace> getNearbyPlaces() {
        return nearbyPlaces;
    }

    /**
     * Reads selflat, selflon and userslocdesc and passes them to LcsManager only when
     * AndroidUtil.isValidLocation accepts the pair. With org.json a missing coordinate comes back
     * as NaN and a missing description as an empty string, so whether an absent pair is rejected
     * depends on isValidLocation. A null argument does nothing.
     */
    public void setLocationFromZalrano(JSONObject jdata) {

        if (jdata != null) {

            double lat = jdata.optDouble("selflat");
            double lon = jdata.optDouble("selflon");
            String desc = jdata.optString("userslocdesc");
            if (AndroidUtil.isValidLocation(lat, lon)) {
                if (Logger.isLoggingEnabled()) {
                    Logger.info(TAG, "++++++++++sel lat lon" + lat + ","
                            + lon);
                }
                LcsManager.getInstance().setLocationFromGysii(lat, lon, desc);

            }

        }
    }

    /**
     * Unlike the other searches, this sends offset "0" and fromZalrano "true". It neither reads
     * lists nor updates the location.
     */
    public void do_ailingdi_mapcenter(String radius, String lat, String lon,
            String key, boolean bAppend) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "***map center radius:" + radius + "lat long"
                    + lat + "," + lon + "kye=" + key);
        }
        String uid = String.valueOf(LoginModel.getInstance().getUserID());
        // numMap goes out as the string "15"; the user id and the security key are read from
        // LoginModel at the moment of the call.
        MainModel.getInstance().getZalraNoJsonClient().ailingdi_checkinlist_map(uid, radius, lat,
                lon, String.valueOf(numMap), "0", key, "true", categroy, LoginModel
                .getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

            @Override
            public void handleResponse(JSONObject response, Object data) {
                MapModel model = MapModel.this;
                // _responseType is read only after parseJsonRpc has handled this response; a null
                // result is reported as FAILED without checking the type.
                JSONObject jdata = model.parseJsonRpc(response);
                if (jdata == null) {
                    MapModel.this.notifyListeners(JsonRpcState.FAILED);
                    return;
                } else if (_responseType == ResponseType.SUCCESS) {
                    if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, "map serach success ");
                    }
                    MapModel.this.notifyListeners(JsonRpcState.map_center_search_success);
                } else {
                    if (Logger.isLoggingEnabled()) {
                        Logger.info(TAG, "map serach failed ");
                    }
                    MapModel.this.notifyListeners(JsonRpcState.map_search_failed);
                }

            }

            @Override
            public void handleError(int code) {
                // Transport errors get their own state, map_search_error, which is kept apart from
                // map_search_failed for a reply that is not SUCCESS.
                MapModel.this.notifyListeners(JsonRpcState.map_search_error);
            }
        });
        // The model is queued after its handler has been registered on the client; invoke is where
        // this class calls sendRequest.
        TaskQueue.getSharedQueue().add(this);
    }
    
    /**
     * Same request as do_ailingdi_mapcenter, but it sends the fromZalrano field and reports
     * map_aroundme_search_success.
     */
    public void do_ailingdi_maplist(String radius, String lat, String lon,
            String key, boolean bAppend) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "***maplist search radius:" + radius + "lat long"
                    + lat + "," + lon + "kye=" + key);
        }
        String uid = String.valueOf(LoginModel.getInstance().getUserID());
        // numMap is sent as "15" and the offset as "0" here too; only the fromZalrano argument
        // comes from the field, which holds "false" as declared.
        MainModel.getInstance().getZalraNoJsonClient().ailingdi_checkinlist_map(uid, radius,
                lat, lon, String.valueOf(numMap), "0", key, fromZalrano,
                    categroy, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
            
                    @Override
                    public void handleResponse(JSONObject response, Object data) {
                        MapModel model = MapModel.this;
                        JSONObject jdata = model.parseJsonRpc(response);
                        if (jdata == null) {
                            MapModel.this.notifyListeners(JsonRpcState.FAILED);
                            return;
                        }else{
                            // The location is pushed before the response type is checked, so a
                            // reply that carries a valid selflat and selflon updates LcsManager
                            // even when listeners are then told map_search_failed.
                            setLocationFromZalrano(jdata);
                            if (_responseType == ResponseType.SUCCESS) {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG, "map serach success ");
                                }
                                MapModel.this.notifyListeners(JsonRpcState.map_aroundme_search_success);
                            } else {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG, "map serach failed ");
                                }
                                MapModel.this.notifyListeners(JsonRpcState.map_search_failed);
                            }
                            
                        }
                        
                        
                    }
            
                    @Override
                    public void handleError(int code) {
                        MapModel.this.notifyListeners(JsonRpcState.map_search_error);
                    }
                } 
        );
        TaskQueue.getSharedQueue().add(this);
    }
    
    

    /**
     * Fetches nearby people and places, sending offset 0 and numMap 15 as ints. On success the
     * people and place arrays replace nearbyUsers and nearbyPlaces before
     * map_nearby_search_success goes out, so listeners see both lists already filled.
     */
    public void do_tuding_people_getnearlist(String distance, String lat,
            String lon, boolean fromgypsii, String latself, String lonself) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "***do_tuding_search_nearbyuser  lat long: "
                    + lat + "," + lon);
        }
        String selfid = String.valueOf(LoginModel.getInstance().getUserID());
        String sid = LoginModel.getInstance().getSecurityKey();
        MainModel.getInstance().getZalraNoJsonClient().tuding_people_getnearlist(distance,
                offset, numMap, lat, lon, fromgypsii, latself, lonself,
                selfid, sid, new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject response,
                            Object data) {

                        if (Logger.isLoggingEnabled()) {
                            Logger.info(TAG,
                                    "do_tuding_search_nearbyuser  response ");
                        }

                        MapModel model = MapModel.this;
                        JSONObject jdata = model.parseJsonRpc(response);
                        if (jdata == null) {
                            MapModel.this
                                    .notifyListeners(JsonRpcState.FAILED);
                            return;
                        } else {
                            // As in do_ailingdi_maplist, the location update runs for any non-null
                            // reply, whatever its response type.
                            setLocationFromZalrano(jdata);
                            if (_responseType == ResponseType.SUCCESS) {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG,
                                            "do_tuding_search_nearbyuser  success ");
                                }

                                JSONArray ja = jdata.optJSONArray("people");
                                // The list is cleared even when the people key is absent, so a
                                // success reply without that key leaves the list empty.
                                nearbyUsers.clear();
                                if (ja != null) {
                                    // optJSONObject returns null for entries that are not JSON
                                    // objects, and those are skipped. A user whose isValidPosition
                                    // is false is logged by display_name and dropped. Example:
                                    // three entries, one a plain string and one with a bad
                                    // position, leave a single user.
                                    for (int i = 0; i < ja.length(); i++) {

                                        JSONObject o = ja.optJSONObject(i);
                                        if (o != null) {
                                            NearbyUser nu = new NearbyUser(
                                                    o);
                                            if (nu.isValidPosition()) {
                                                nearbyUsers.add(nu);
                                            } else {
                                                if (Logger.isLoggingEnabled()) {
                                                    Logger.info(
                                                        TAG,
                                                        "*******do_tuding_search_nearbyuser get a invalid position "
                                                        + nu.display_name);
                                                }
                                            }

                                        }

                                    }
                                }
                                
                                
                                JSONArray jb = jdata.optJSONArray("place");
                                // Cleared and refilled under the same rules as the people loop:
                                // non-object entries and places with an invalid position are
                                // dropped.
                                nearbyPlaces.clear();
                                if (jb != null) {
                                    for (int i = 0; i < jb.length(); i++) {

                                        JSONObject o = jb.optJSONObject(i);
                                        if (o != null) {
                                            NearbyPlace nu = new NearbyPlace(
                                                    o);
                                            if (nu.isValidPosition()) {
                                                nearbyPlaces.add(nu);
                                            } else {
                                                if (Logger.isLoggingEnabled()) {
                                                    Logger.info(
                                                        TAG,
                                                        "*******do_tuding_search_nearbyuser get a invalid position "
                                                        + nu.display_name);
                                                }
                                            }

                                        }

                                    }
                                }

                                // Sent only after both lists have been rebuilt, so a listener that
                                // reads the getters gets this response's data.
                                MapModel.this
                                        .notifyListeners(JsonRpcState.map_nearby_search_success);
                            } else {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG, "map serach failed ");
                                }
                                MapModel.this
                                        .notifyListeners(JsonRpcState.map_search_failed);
                            }

                        }

                    }

                    @Override
                    public void handleError(int code) {
                        MapModel.this
                                .notifyListeners(JsonRpcState.map_search_error);
                    }
                });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * Like do_tuding_people_getnearlist, but it sends num (10) instead of numMap, reads the users
     * from the array key and leaves nearbyPlaces as it was.
     */
    public void do_tuding_search_nearbyuser(String distance, String lat,
            String lon, boolean fromgypsii, String latself, String lonself) {
        if (Logger.isLoggingEnabled()) {
            Logger.info(TAG, "***do_tuding_search_nearbyuser  lat long: "
                    + lat + "," + lon);
        }
        String selfid = String.valueOf(LoginModel.getInstance().getUserID());
        String sid = LoginModel.getInstance().getSecurityKey();
        MainModel.getInstance().getZalraNoJsonClient().tuding_search_nearbyuser(distance,
                offset, num, lat, lon, fromgypsii, latself, lonself,
                selfid, sid, new JSONRPCResponseHandler() {

                    @Override
                    public void handleResponse(JSONObject response,
                            Object data) {

                        if (Logger.isLoggingEnabled()) {
                            Logger.info(TAG,
                                    "tuding_people_getnearlist  response ");
                        }

                        MapModel model = MapModel.this;
                        JSONObject jdata = model.parseJsonRpc(response);
                        if (jdata == null) {
                            MapModel.this
                                    .notifyListeners(JsonRpcState.FAILED);
                            return;
                        } else {
                            setLocationFromZalrano(jdata);
                            if (_responseType == ResponseType.SUCCESS) {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG,
                                            "tuding_people_getnearlist  success ");
                                }

                                JSONArray ja = jdata.optJSONArray("array");
                                // Cleared even if the array key is missing, so such a success
                                // reply empties the users list.
                                nearbyUsers.clear();
                                if (ja != null) {
                                    for (int i = 0; i < ja.length(); i++) {

                                        JSONObject o = ja.optJSONObject(i);
                                        if (o != null) {
                                            NearbyUser nu = new NearbyUser(
                                                    o);
                                            if (nu.isValidPosition()) {
                                                nearbyUsers.add(nu);
                                            } else {
                                                if (Logger.isLoggingEnabled()) {
                                                    Logger.info(
                                                        TAG,
                                                        "*******do_tuding_search_nearbyuser get a invalid position "
                                                        + nu.display_name);
                                                }
                                            }

                                        }

                                    }
                                }


                                // Uses the same state as the people-and-places search, so a
                                // listener cannot tell from the state alone whether nearbyPlaces
                                // was refreshed.
                                MapModel.this
                                        .notifyListeners(JsonRpcState.map_nearby_search_success);
                            } else {
                                if (Logger.isLoggingEnabled()) {
                                    Logger.info(TAG, "map serach failed ");
                                }
                                MapModel.this
                                        .notifyListeners(JsonRpcState.map_search_failed);
                            }

                        }

                    }

                    @Override
                    public void handleError(int code) {
                        MapModel.this
                                .notifyListeners(JsonRpcState.map_search_error);
                    }
                });
        TaskQueue.getSharedQueue().add(this);
    }

    /**
     * Sends with all-null arguments; an interruption while sending reaches listeners as
     * JsonRpcState.ERROR instead of being thrown.
     */
    @Override
    public void invoke() {
        try {
            MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
        } catch (InterruptedException e) {
            notifyListeners(JsonRpcState.ERROR);
        }

    }

}
