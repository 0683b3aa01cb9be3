// Stand-in for the Google Maps v1 add-on (com.google.android.maps) class OverlayItem: a marked
// point (title and snippet are not kept).
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
