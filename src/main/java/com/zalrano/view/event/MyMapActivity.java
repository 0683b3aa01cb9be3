/*
 * Shows a map centred on one location, given as integer microdegrees under the lat and lon keys,
 * with a marker on it, or just the zoomable map when the values are unusable. onCreate sets the
 * layout, wires the map and back action, reads the coordinates into PageData and then places the
 * marker. Any failure there shows an unsupported message and closes the activity. The coordinates
 * are saved back into the state bundle so a recreated activity shows the same point.
 */
package com.zalrano.view.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.util.JumperUtil;

import java.util.ArrayList;

public class MyMapActivity extends MapActivity {

	
	/**
	 * Values are int microdegrees, e.g. 48.8584 degrees is stored as 48858400.
	 */
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	
	private static final String APP_KEY = "YOUR_MAPS_API_KEY";
	private MapController mMapController;
	private MapView mMapView;
	private ActionBar mActionBar ;
	
	private PageData mPageData ;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: setMaps needs both the views from initMaps and the coordinates in
		// mPageData.
		try{
			setContentView(R.layout.my_map_act_layout);
			initMaps();
			mPageData = new PageData( savedInstanceState, this, null );
			setMaps();
		}catch(Exception e ){
			JumperUtil.showUnsurportedMsg();
			finish();
		}catch( Error e ){
			e.printStackTrace();
			JumperUtil.showUnsurportedMsg();
			finish();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPageData.packingBundle(outState);
	}
	
	

	private void initMaps() {
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapController = mMapView.getController();
		
		mActionBar = (ActionBar)findViewById( R.id.actionbar );
		mActionBar.setVisibility(View.VISIBLE);
		mActionBar.setTitle( R.string.value_map_act_title );
		mActionBar.setHomeAction(  new ActionBar.AbstractAction( R.drawable.actionbar_btn_back) {
			public void performAction(View view) {
				finish();
			}
		});
	}

	
	
	private void setMaps() {
		
		// Only a valid point gets a marker and an animation to it; zoom controls and the fixed
		// zoom level 17 apply either way.
		if( mPageData.isDataValid() ){
			MyOverlay itemizedoverlay = new MyOverlay(getResources().getDrawable(R.drawable.seven_mymap_loc_log), this);
			GeoPoint point = new GeoPoint(mPageData.mLat, mPageData.mLon);
			OverlayItem overlayitem = new OverlayItem(point, "arg0", "arg1");
			itemizedoverlay.addOverlay(overlayitem);
			mMapView.getOverlays().add(itemizedoverlay);
			mMapController.animateTo(point);
		}
		
		mMapView.setBuiltInZoomControls(true);
		mMapController.setZoom(17);
		
	}
	
	
	
	
	
	class MyOverlay extends ItemizedOverlay<OverlayItem> {  
		
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;
		
		public MyOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom places the marker so that its bottom centre sits on the point.
			super(ItemizedOverlay.boundCenterBottom(defaultMarker));  
			this.mContext = context;  
		}
       
		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

	       
		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);  
			// populate must follow each add so the overlay re-reads size and createItem and draws
			// the new item.
			populate();
		}
		
		@Override
		public int size() {
			return mOverlays.size();
		}
		
	}
	
	
	
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, which MapActivity requires each subclass to report.
		return false;
	}
	
	
	
	
	class PageData extends DataHolderKeyParamsBaseClass{
		private int mLat;
		private int mLon;
		public PageData( Bundle savedInstance, Activity activity, Fragment fragment ) {
			super(savedInstance, activity, fragment);
		}
		@Override
		public void parseBundle(Bundle bundleToFetchData) {
			// A missing key gives -1, which isDataValid treats as no data.
			mLat = bundleToFetchData.getInt( KEY_LAT, -1 );
			mLon = bundleToFetchData.getInt( KEY_LON, -1 );
		}
		@Override
		public void packingBundle(Bundle bundleToPutData) {
			bundleToPutData.putInt( KEY_LAT , mLat);
			bundleToPutData.putInt( KEY_LON , mLon);
		}
		
		private boolean isDataValid(){
			// A value within 1 microdegree of zero (and the missing key's -1) counts as invalid;
			// western and southern points are negative.
			return Math.abs(mLat) > 1 && Math.abs(mLon) > 1 ;
		}
	}
	
	
	
	
	
}
