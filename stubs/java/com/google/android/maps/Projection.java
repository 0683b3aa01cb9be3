// Stand-in for the Google Maps v1 add-on (com.google.android.maps) interface Projection: from a
// point to the view's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
