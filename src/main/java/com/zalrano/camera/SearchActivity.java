/*
 * Lets the user pick a place for a photo, either from points of interest near the current
 * coordinates or from a typed lookup, and returns the chosen place to the calling activity.
 * Coordinates come first from the launching intent or saved state. The device location can then
 * replace them, and each new fix sends a location-description request to AddPlaceModel. Searches
 * also go through AddPlaceModel, and update() receives their results asynchronously, but only
 * while the activity is registered as an observer between onResume and onPause. The rows shown are
 * held in the AddressArray field, which is cleared and refilled as searches run.
 */
package com.zalrano.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.Address;
import com.zalrano.library.AddressArray;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LocationManager;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SearchActivity extends ZalraNoActivity implements Observer {

    /**
     * EditText & Listview & PulldownView
     * */
    private EditText query;
    private TextView _textInfo;
    private ListView _listView;
    private SimplePullDownView simplePullView;

    private SearchListAdapter adapter;
    /**
     * Rows for the list. On recreation initData replaces it with the parcelled copy, so initData
     * must run before setButtons builds the adapter from it.
     */
    private AddressArray array = new AddressArray();

    private AddPlaceModel model;

    /**
     * The fields poiid through fromgypsii hold both the search centre and the current selection.
     * backToLastView returns them, and onSaveInstanceState keeps them across recreation.
     */
    private String poiid;
    private String poiname;
    private double latitude;
    private double longitude;
    private boolean fromgypsii = false;

    /**
     * Chooses which search onLoadMore continues. doSearchNearPoi sets it true, and a typed search
     * from the button sets it false.
     */
    private boolean isNearpoi;
    private String queryData;
    private boolean isSearching = false;
    /**
     * True while a further page is being appended. When it is false, the list scrolls back to its
     * first row once results arrive.
     */
    private boolean refresh = false;
    /**
     * When the intent supplies a location from EXIF, makeSelfLocation keeps the intent's
     * coordinates and never asks for the device location.
     */
    private boolean hasExifLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_position);

        if (MainModel.isZalraNoInvalid()) {
            MainModel.getInstance();
        }

        // Runs before any view setup because setButtons builds the adapter from the array that
        // this may restore.
        initData(savedInstanceState);

        _listView = (ListView) this.findViewById(R.id.camera_search_list);

        simplePullView = (SimplePullDownView) findViewById(R.id.simple);
        simplePullView.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts a nearby search from the first page, even if a
                // typed lookup is being shown.
                doSearchNearPoi(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more continues whichever kind of search ran last. Passing true keeps the
                // current rows and sends the array's offset.
                if (isNearpoi) {
                    doSearchNearPoi(true);
                } else {
                    doSearchLoohup(true);
                }
            }
        });

        _textInfo = (TextView) findViewById(R.id.camera_search_info);

        model = AddPlaceModel.getInstance();

        query = (EditText) findViewById(R.id.seven_pic_search_pic_edittext);
        query.setHint(R.string.TKN_text_search_hint);

        setButtons();

        query.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res = false;
                // Pressing Enter starts the search
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter goes through the button's click handler, so the empty-query check and
                    // the isSearching block still apply. Returning true consumes the key-down.
                    search.performClick();
                    res = true;
                } else {
                    res = false;
                }
                return res;
            }
        });

        ImageManager.getInstance().resumeDownload();
    }

    /**
     * On a fresh launch this reads the caller's extras, where missing coordinates become 0,
     * missing flags become false and missing strings become null. On recreation it reads back
     * exactly the keys that onSaveInstanceState wrote, including the address list. Key spellings
     * such as "LATTITUDE" must match the caller, onSaveInstanceState and backToLastView.
     */
    void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            poiid = intent.getStringExtra("POIID");
            poiname = intent.getStringExtra("LOCATION");

            latitude = intent.getDoubleExtra("LATTITUDE", 0);
            longitude = intent.getDoubleExtra("LONGITUDE", 0);
            fromgypsii = intent.getBooleanExtra("fromgypsii", false);
            hasExifLocation = intent.getBooleanExtra("EXIF", false);
        } else {
            hasExifLocation = savedInstanceState.getBoolean("EXIF", false);
            fromgypsii = savedInstanceState.getBoolean("fromgypsii");
            poiid = savedInstanceState.getString("POIID");
            poiname = savedInstanceState.getString("LOCATION");
            latitude = savedInstanceState.getDouble("LATTITUDE");
            longitude = savedInstanceState.getDouble("LONGITUDE");
            array = savedInstanceState.getParcelable("ADDRESS");
        }
    }

    /**
     * Writes the same keys that initData reads back, so any renamed key must be changed in both
     * places.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fromgypsii", fromgypsii);
        outState.putString("POIID", poiid);
        outState.putString("LOCATION", poiname);
        outState.putDouble("LATTITUDE", latitude);
        outState.putDouble("LONGITUDE", longitude);
        outState.putParcelable("ADDRESS", array);
        outState.putBoolean("EXIF", hasExifLocation);
        super.onSaveInstanceState(outState);
    }

    /**
     * A cached fix replaces the coordinates at once and requests a location description, which
     * later arrives in update() as location_success. Without a fix, location updates are started
     * with this activity passed in, and update() handles the GLocation values that LcsManager
     * delivers.
     */
    private void makeSelfLocation() {
        if (!hasExifLocation) {
            GLocation loc = LocationManager.instance().makeSelfLocation(true);
            if (loc != null) {
                fromgypsii = false;
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                model.do_tuding_location_locdesc(latitude, longitude, fromgypsii);
            } else {
                LocationManager.instance().startLocation(this, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added before any request is made here, so results from these requests
        // reach update().
        model.addObserver(this);
        // Runs before the initial search so that a cached fix supplies the coordinates that
        // doSearchNearPoi sends.
        makeSelfLocation();
        // A list restored from saved state is kept and not fetched again. Only an empty or null
        // array starts a nearby search.
        if (array == null || array.isEmpty()) {
            doSearchNearPoi(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is paused, model results are no longer applied to the list.
        model.deleteObserver(this);
        LocationManager.instance().stopLocation(this);
        // Stops the refresh indicator, because a result that arrives while paused will not reach
        // update() to stop it.
        simplePullView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        unbindDrawables(findViewById(R.id.search_position));
        super.onDestroy();

        array.clear();
        LocationManager.instance().closeLocation();
    }

    /**
     * A flag of true loads the next page: the rows are kept and the array's current offset is
     * sent. A flag of false clears the array before getOffset is read, so a new search sends the
     * offset of an empty array.
     */
    private void doSearchNearPoi(boolean flag) {

        isNearpoi = true;
        refresh = flag;
        showRefreshProgresBar();
        if (!flag)
            array.clear();
        model.search_nearpoi(flag, array.getOffset(), String.valueOf(latitude), String
                .valueOf(longitude), fromgypsii);
    }

    /**
     * Sets isSearching, which blocks the search button until a SUCCESS or FAILED result arrives.
     */
    private void doSearchLoohup(boolean flag) {

        refresh = flag;
        isSearching = true;
        showRefreshProgresBar();
        if (!flag)
            array.clear();
        // Both a new lookup and later pages reuse queryData, which the search button sets before
        // the first call.
        model.search_lookup(queryData, flag, array.getOffset(), String.valueOf(latitude), String
                .valueOf(longitude), fromgypsii);
    }

    /**
     * Kept as a field so that the Enter key listener can trigger the same click.
     */
    View search;

    private void setButtons() {
        setTopBar();

        search = findViewById(R.id.seven_pic_search_pic_button);

        search.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored while a lookup is outstanding.
                if (!isSearching) {
                    String data = query.getText().toString();

                    if (data == null || data.length() == 0) {
                        Toast
                                .makeText(SearchActivity.this,
                                        R.string.TKN_text_location_query_null, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm
                                .hideSoftInputFromWindow((findViewById(R.id.seven_pic_search_pic_edittext))
                                        .getWindowToken(), 0);
                        array.clear();
                        queryData = data;
                        // Marks the lookup as the active search so that onLoadMore pages it rather
                        // than the nearby list.
                        isNearpoi = false;
                        doSearchLoohup(false);
                    }
                }
            }
        });

        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
            @Override
            public void performAction(View view) {
                finish();
            }
        });

        addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {
            @Override
            public void performAction(View view) {
                // The toolbar refresh drops any typed lookup and reloads nearby places from the
                // first page.
                doSearchNearPoi(false);
            }
        });

        // The adapter reads the list returned by array.getAddressList(). Rows added to the array
        // appear only after notifyDataSetChanged.
        adapter = new SearchListAdapter(_listView, this, array.getAddressList(), null);
        _listView.setAdapter(adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Address> _list = array.getAddressList();
                // The row id is used as an index and checked against the list size, so an
                // out-of-range id does nothing.
                if (_list != null && id >= 0 && id < _list.size()) {
                    Address address = _list.get((int) id);
                    poiid = address.getPoiId();
                    poiname = address.getName();
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    fromgypsii = address.getFromgypsii();
                    // Only type 0 rows are stored as the last selected place. Type 1 (current
                    // location) and type 2 (the last pick) are the fixed rows from addMyLocation.
                    // A failure while storing is ignored, and the selection still completes.
                    if (address.getType() == 0) {
                        try {
                            SharedDatabase.getInstance().setMyLastSelectedPoi(
                                    address.reconvert().toString());
                        } catch (Exception e) {
                        }
                    }
                    backToLastView();
                }
            }
        });
    }

    /**
     * Always finishes with RESULT_OK. The place extras are added only when poiname is non-empty,
     * otherwise the caller gets an empty bundle.
     */
    private void backToLastView() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(poiname)) {
            bundle.putString("POIID", poiid);
            bundle.putString("LOCATION", poiname);
            bundle.putDouble("LATTITUDE", latitude);
            bundle.putDouble("LONGITUDE", longitude);
            bundle.putBoolean("fromgypsii", fromgypsii);
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Acts only on an empty array, so the fixed rows come first. The current location, type 1, is
     * built from the model's description and coordinates, and the adapter draws it specially at
     * position 0. The last selected place, type 2, is read from SharedDatabase. Either row is
     * skipped when its data is missing.
     */
    private void addMyLocation() {
        if (array.isEmpty()) {
            String des = model.getLocationdescription();
            if (des != null && des.length() > 0) {
                Address address = new Address();
                address.setName(model.getLocationdescription());
                address.setLatitude(model.getLatitude());
                address.setLongitude(model.getLongitude());
                address.setFromZalraNo(false);
                address.setType(1);
                array.addAddress(address);
            }
            Address add = SharedDatabase.getInstance().getMyLastSelectedPoi();
            if (add != null) {
                add.setType(2);
                array.addAddress(add);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof LcsManager) {
            if (data != null && data instanceof GLocation) {
                GLocation location = (GLocation) data;
                // A valid fix replaces the coordinates and requests a new location description. It
                // does not rerun the nearby search.
                if (location.isValidLocation()) {
                    LocationManager.instance().pauseDelay(100);
                    fromgypsii = false;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    model.do_tuding_location_locdesc(latitude, longitude, fromgypsii);
                }
            }
        }

        else if (observable instanceof AddPlaceModel && data instanceof Enum) {
            // Every model state first stops the progress bar and clears earlier error tips before
            // the state is handled.
            removeRefreshProgresBar();
            Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) data;
            cleanErrorTips(e);

            if (e == JsonRpcModel.JsonRpcState.location_success) {
                // A later return to the caller carries this description as the place name.
                poiname = model.getLocationdescription();
                addMyLocation();
            }

            else if (e == JsonRpcModel.JsonRpcState.SUCCESS) {

                JSONObject lookup = model.getLookup();
                if (lookup != null) {
                    // The fixed rows are added only when a lookup object came back, and always
                    // before its results.
                    addMyLocation();
                    array.addNewAddressList(lookup);
                }

                if (array.isEmpty()) {
                    _textInfo.setText(R.string.TKN_text_search_fail);
                    _textInfo.setVisibility(View.VISIBLE);
                } else {
                    _textInfo.setVisibility(View.GONE);
                    simplePullView.setVisibility(View.VISIBLE);
                }

                // A further page is offered only when all three checks pass: the array reports a
                // next page, the last response's JSONObject has at least getMaxNum() top-level
                // names, and fewer than 100 rows are listed. For example, with exactly 100 rows,
                // load-more is switched off.
                if (array.isHavenextpage() && lookup != null
                        && lookup.length() >= model.getMaxNum()
                        && array.getAddressList().size() < 100) {
                    simplePullView.setHasMore(true);
                } else {
                    simplePullView.setHasMore(false);
                }

                simplePullView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                // After a new search (refresh false), the list returns to the top. Appended pages
                // keep the current scroll position.
                if (_listView != null && !refresh) {
                    _listView.setSelection(0);
                }

                isSearching = false;
            }

            else if (e == JsonRpcModel.JsonRpcState.nearpoi_success) {
                // The fixed rows are added whether or not the nearby result is null.
                addMyLocation();
                JSONObject nearpoi = model.getNearpoi();
                if (nearpoi != null) {
                    array.addNewAddressList(nearpoi);
                }

                if (array.isEmpty()) {
                    _textInfo.setText(R.string.TKN_text_nearpoi_fail);
                    _textInfo.setVisibility(View.VISIBLE);
                }

                else {
                    _textInfo.setVisibility(View.GONE);
                }

                // Paging for nearby results depends only on the array's next-page flag, with no
                // row cap.
                if (array.isHavenextpage()) {
                    simplePullView.setHasMore(true);
                } else {
                    simplePullView.setHasMore(false);
                }

                simplePullView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                if (_listView != null && !refresh)
                    _listView.setSelection(0);

            }

            else if (e == JsonRpcModel.JsonRpcState.FAILED) {
                // On failure the refresh indicator is stopped and searching is allowed again, and
                // the current list stays as it was.
                showErrorTips();
                simplePullView.onRefreshComplete();
                isSearching = false;

            }

        }
    }

    /**
     * Refreshes the adapter when posted, and does nothing if setButtons has not yet created it.
     */
    private Runnable update = new Runnable() {
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each call cancels the pending refresh and posts a new one 100 ms later, so calls made within
     * 100 ms of each other lead to a single notifyDataSetChanged.
     */
    void updateListView() {
        runOnUiThread(new Runnable() {
            public void run() {
                handRemoveCallbacks(update);
                handPostDelayed(update, 100);

            }
        });
    }

    @Override
    protected String getSimpleName() {
        return "SearchActivity";
    }

    /**
     * Static, so it is shared by every instance of this activity. initHandler creates it only when
     * it is null, and releaseHandler drops all its pending callbacks before clearing it.
     */
    private static Handler mHandler;

    @Override
    public void initHandler() {
        if (mHandler == null)
            mHandler = new Handler();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
