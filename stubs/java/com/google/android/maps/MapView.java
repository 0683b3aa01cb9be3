// Stand-in for the Google Maps v1 add-on (com.google.android.maps) view MapView. No map tiles are
// drawn (the map service is not here): the view keeps a centre and a zoom level and draws its
// overlays over a plain background, projecting points linearly (256 pixels span 360 degrees at
// zoom 0, doubling per level) around the centre.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final int MAX_ZOOM = 21;

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private boolean mBuiltInZoomControls;

	private final Projection mProjection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double pixelsPerDegree = 256.0 * (1 << mZoom) / 360.0;
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * pixelsPerDegree);
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * pixelsPerDegree);
			return out;
		}
	};

	/**
	 * Any context works here; the add-on's MapView throws unless created inside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * Only stored; no zoom controls appear, unlike the add-on's MapView.
	 */
	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return mZoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
