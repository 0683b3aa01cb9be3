/*
 * Lists photos taken near a location, using coordinates passed in by the caller or, failing that,
 * the device's own fix. doMoreOrRefresh starts queries on the shared NearPhotoMode, and update
 * receives its results as an Observer, as well as location fixes from LcsManager. doSuccess and
 * RESULT_UPDATE then refresh the list, the header's address and map image, and the empty-result
 * tip. The activity observes only between onResume and onPause, and onResume fires the first query
 * when the model holds no places; location_station decides the race between a location fix and the
 * 10-second timeout runnable.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.lcs.LcsManager;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.NearPhotoMode;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.JumperUtil;
import com.zalrano.util.LocationManager;
import com.zalrano.util.MyDialog;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.SimplePullDownView;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.customview.CustomViewSquareLayout;

import java.util.Observable;
import java.util.Observer;

/**
 * 
 * @describle:附近的照片 使用传入的位置或者当前定位的位置
 *
 */
public class NearPhotoActivity extends ZalraNoActivity implements Observer {

	/**
	 * How long makeSelfLocation waits for a fix before runnable reports failure.
	 */
	private static final int MakeLocationMaxTime = 10 * 1000;
	private static final String TAG=NearPhotoActivity.class.getSimpleName();
	/**
	 * Static, so one Handler is shared by every instance; initHandler creates it lazily and
	 * releaseHandler clears and drops it.
	 */
	private static Handler mHandler;
	public static void jumpToThis(Activity activity, double lat, double lon, boolean is_fromLoc) {
		// Opens the screen only when both coordinates are farther than 1e-6 from zero; otherwise
		// the call does nothing.
		if(Math.abs(lat)>1e-6 && Math.abs(lon)> 1e-6){
		Intent intent = new Intent(activity, NearPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("LAT", lat);
		bundle.putDouble("LON", lon);
		bundle.putBoolean("isFromPreciseLocation", is_fromLoc);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		}
	}

	private NearPhotoMode nearMode;
	private ListView list;
	private LinearLayout linout;
	private SimplePullDownView simple;
	private V2ListAdapterForSmallPicList nearAdapter;
	private double latSearch=0,lonSearch=0;
	/**
	 * Passed through to every query; set false whenever the coordinates come from the device's own
	 * location.
	 */
	private boolean isFromZalrano=false;
	/**
	 * Whether the latest result replaces the page (header update, scroll to top) rather than
	 * appending; set by doMoreOrRefresh and forced true by location-driven queries.
	 */
	private boolean refresh = true;
	protected boolean isClick = false;
	private TextView addressView;
	private ImageView mapView;
	private ImageView locationIcon;
	private CustomViewSquareLayout mMapViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_near_photo);
		nearMode = NearPhotoMode.getInstance();
		// The model is a shared instance, so leftover results from an earlier screen are cleared
		// first.
		nearMode.clearMode();
		// A restored state wins over the intent; the keys match those written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			isFromPreciseLocation = savedInstanceState.getBoolean("isFromPreciseLocation", false);
			lonSearch = savedInstanceState.getDouble("LON");
			latSearch = savedInstanceState.getDouble("LAT");
			isFromZalrano = savedInstanceState.getBoolean("isFromZalrano");
		} else {
			isFromPreciseLocation = getIntent().getBooleanExtra("isFromPreciseLocation", false);
			// Intent coordinates are read only for precise-location launches; otherwise they stay
			// 0 and doMoreOrRefresh fetches the device location.
			if(isFromPreciseLocation){
				lonSearch = getIntent().getDoubleExtra("LON", 0);
				latSearch = getIntent().getDoubleExtra("LAT", 0);
				isFromZalrano = getIntent().getBooleanExtra("isFromZalrano", true);
			}
		}
		setTopBar();
		setButton();
	}

	private void setButton() {
		if(nearMode == null)
			nearMode = NearPhotoMode.getInstance();
		list = (ListView) findViewById(R.id.nearest_people);
		View dMyHeader = getLayoutInflater().inflate(R.layout.focus_near_photo_head, null);
		linout=(LinearLayout) dMyHeader.findViewById(R.id.no_photo_tip);
		mMapViewLayout = (CustomViewSquareLayout) dMyHeader.findViewById(R.id.address_map_layout);
		mMapViewLayout.setWithHeightPercentage(3f);
		TextView tv_photo = (TextView) dMyHeader.findViewById(R.id.foucs_gotocamera);
		tv_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				ImageManager.getInstance().clearCache();
				ImageManager.getInstance().collectGarbage();
				if (LoginModel.getInstance().isSupportOpengl20()) {
					AndroidUtil.startCameraActivity(NearPhotoActivity.this, 104);
				} else {
					AndroidUtil.startCameraActivity(NearPhotoActivity.this, 104);
				}
			}
		});
		mapView = (ImageView) dMyHeader.findViewById(R.id.address_map);
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   JumperUtil.jumpToMyMapActivity(NearPhotoActivity.this,latSearch+"",lonSearch+"" );
			}
		});
		addressView=(TextView) dMyHeader.findViewById(R.id.address_comment);
		locationIcon= (ImageView) dMyHeader.findViewById(R.id.address_icon);
		// The header with address, map and no-photo tip scrolls as the list's first row.
		list.addHeaderView(dMyHeader);

		// The adapter shares nearMode.getPlaces().mList, which doSuccess redraws with
		// notifyDataSetChanged.
		nearAdapter = new V2ListAdapterForSmallPicList(list, nearMode.getPlaces().mList);
		list.setAdapter(nearAdapter);

		simple = (SimplePullDownView) findViewById(R.id.simple);
		simple.setUseempty(false);
		simple.setRefreshListioner(new SimplePullDownView.OnRefreshListioner() {
			@Override
			public void onRefresh() {
				doMoreOrRefresh(true);
			}

			@Override
			public void onLoadMore() {
				doMoreOrRefresh(false);
			}
		});
	}
	@Override
	public void setTopBar() {
		super.setTopBar();
		setTitle(R.string.TKN_text_foucs_near_photo);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		addRefreshAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh) {
			@Override
			public void performAction(View view) {
				doMoreOrRefresh(true);
			}
		});
	}

	/**
	 * true (pull-down or top-bar refresh) queries the first page again, re-locating the device
	 * unless the coordinates were given; false asks the model for the next page at the current
	 * coordinates.
	 */
	private void doMoreOrRefresh(boolean isMore) {
		refresh = isMore;
		showRefreshProgresBar();
		if (isMore) {
			if(isFromPreciseLocation){
				nearMode.doNearPhoto(lonSearch, latSearch, true, isFromZalrano);
			}else{
				makeSelfLocation();
			}
		} else {
			nearMode.doNearPhoto(lonSearch, latSearch, false, isFromZalrano);
		}
	}

	/**
	 * A last known fix is used at once. Without one, the coordinates are zeroed, location_station
	 * is reset to 0, location updates start and the timeout runnable is scheduled; update
	 * continues when a fix arrives.
	 */
	private void makeSelfLocation() {
		GLocation loc = LocationManager.instance().makeSelfLocation(true);
		if (loc != null) {
			latSearch = loc.getLatitude();
			lonSearch = loc.getLongitude();
			isFromZalrano = false;
			refresh = true;
			nearMode.doNearPhoto(lonSearch, latSearch, true, isFromZalrano);
		} else {
			latSearch = 0;
			lonSearch = 0;
			location_station=0;
			LocationManager.instance().startLocation(NearPhotoActivity.this, true);
			handPostDelayed(runnable, MakeLocationMaxTime);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFromPreciseLocation", isFromPreciseLocation);
		outState.putDouble("LAT", latSearch);
		outState.putDouble("LON", lonSearch);
		outState.putBoolean("isFromZalrano",isFromZalrano);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Stops listening to the model and to location and cancels the timeout while paused;
		// onResume registers the observer again.
		super.onPause();
		if (nearMode != null) {
			nearMode.deleteObserver(this);
		}
		removeRefreshProgresBar();
		simple.onRefreshComplete();
		LocationManager.instance().stopLocation(this);
		handRemoveCallbacks(runnable);
	}

	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(com.zalrano.activity.R.id.focus_near_photo_root));
		super.onDestroy();
		nearMode.clearMode();
		LocationManager.instance().closeLocation();
		nearMode = null;
		ImageManager.getInstance().clearCache();
		ImageManager.getInstance().collectGarbage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isClick = false;
		if (nearMode == null)
			nearMode = NearPhotoMode.getInstance();
		nearMode.addObserver(this);
		// An empty model, as on first visit, loads the first page.
		if (nearMode.isPlacesEmpty()) {
			doMoreOrRefresh(true);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		removeRefreshProgresBar();
		// LcsManager delivers location fixes; NearPhotoMode delivers query states.
		if (observable instanceof LcsManager) {
			// Any location callback cancels the pending timeout toast.
			handRemoveCallbacks(runnable);
			if (data != null && data instanceof GLocation) {
				GLocation loc = (GLocation) data;
				if (loc.isValidLocation()) {
					LocationManager.instance().pauseDelay(100);
					// Coordinates are replaced only when the fix differs, and then isFromZalrano
					// is cleared.
					if (latSearch != loc.getLatitude() || lonSearch != loc.getLongitude()) {
						latSearch = loc.getLatitude();
						lonSearch = loc.getLongitude();
						isFromZalrano = false;
					}
					// Only the first fix after makeSelfLocation (station 0) starts a query; later
					// fixes, or one after the timeout set station 1, only update the coordinates.
					if (location_station==0) {
						location_station=2;
						refresh=true;
						handPost(new Runnable() {
							
							@Override
							public void run() {
								showRefreshProgresBar();
								nearMode.doNearPhoto(lonSearch, latSearch, true, isFromZalrano);
							}
						});
					} 
				}
			}
		} else if (observable instanceof NearPhotoMode) {
			isClick = false;
			if (data instanceof Enum) {
				// The model reports a JsonRpcState: SUCCESS fills the list, FAILED shows the
				// model's message, ERROR shows error tips.
				Enum<JsonRpcModel.JsonRpcState> state = (Enum<JsonRpcModel.JsonRpcState>) data;
				cleanErrorTips(state);
				if (state == JsonRpcModel.JsonRpcState.SUCCESS) {
					doSuccess();
				} else {
					if (state == JsonRpcModel.JsonRpcState.FAILED) {
						showToast(nearMode.getMsg());
					} else if (state == JsonRpcModel.JsonRpcState.ERROR) {
						showErrorTips();
					}
					// On failure the pull-down view is still closed and told whether more pages
					// exist.
					simple.setHasMore(nearMode.isNextPag());
					simple.onRefreshComplete();
				}
			}
		}
	}

	private void doSuccess() {
		handPost(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler; the model processes its data before the adapter redraws.
				nearMode.dealData(); 
				nearAdapter.notifyDataSetChanged();
				// Only a first-page result updates the header and jumps to the top; load-more
				// keeps the scroll position.
				if (refresh) {
					addressView.setText(nearMode.getAddress());
					locationIcon.setVisibility(View.VISIBLE);
					ImageManager man=ImageManager.getInstance();
					man.download(0, false, nearMode.getMapUri(), mapView);
					list.setSelection(0);
					handPost(RESULT_UPDATE);
				}
				simple.setHasMore(nearMode.isNextPag());
				simple.onRefreshComplete();
			}
		});
	}

	private Runnable RESULT_UPDATE = new Runnable() {
		@Override
		public void run() {
			// Shows the tip row when the model has no places and hides it otherwise.
			if (simple.getVisibility() != View.VISIBLE) {
				simple.setVisibility(View.VISIBLE);
			}
			if (!nearMode.isPlacesEmpty()) {
				linout.setVisibility(View.GONE);
			} else {
				linout.setVisibility(View.VISIBLE);
			}
		}
	};
	Runnable runnable = new Runnable() {
		public void run() {
			// Timeout: report failure only if no fix has arrived yet, and mark station 1 so a late
			// fix does not start a query.
			if (location_station==0) {
				location_station=1;
				removeRefreshProgresBar();
				showToast(R.string.TKN_text_location_failed);
		}
		}
	};

	protected Dialog onCreateDialog(int id) {
		MyDialog dialog = null;
		switch (id) {
		// Dialog 500 offers the system camera (request 500, only with an SD card present) or the
		// gallery (request 501).
		case 500: {
			dialog = new MyDialog(this);
			dialog.setTitle(-1, R.string.TKN_first_camera_title);
			dialog.addItem(R.string.TKN_text_share_system_camera);
			dialog.addItem(R.string.TKN_text_share_photo_gallery);
			dialog.setDialogInterface(new MyDialogInterface() {
				@Override
				public void onClick(int key, int id) {
					removeDialog(500);
					// Any key other than 0 closes the dialog without further action.
					if (key != 0) {
						return;
					}
					switch (id) {
					case 0:
						if (AndroidUtil.isSdPresent()) {
							SharedDatabase.getInstance().setSystemCamera(true);
							AndroidUtil.startImageCaptureIntent(NearPhotoActivity.this, 500);
						}
						break;
					case 1:
						AndroidUtil.gotoAlbumView(NearPhotoActivity.this, 501);
						break;

					}
				}
			});
		}
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results are handed to AndroidUtil.
		AndroidUtil.onCameraAndAlbumActivity(this, 0, requestCode, resultCode, data);
	}
	@Override
	protected String getSimpleName() {
		return "NearPhotoActivity";
	}
	@Override
	public void initHandler() {
		if(mHandler==null){
		mHandler = new Handler();
		}
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler=null;
	}
	private boolean isFromPreciseLocation=false;
	private int location_station=0;//0无状态，1超时，2成功
}
