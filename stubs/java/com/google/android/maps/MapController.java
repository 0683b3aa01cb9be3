// Stand-in for the Google Maps v1 add-on (com.google.android.maps) class MapController: moves the
// centre and sets the zoom of its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Jumps at once; Google's animates.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}
