/*
 * ImageView that clips its drawing to a rectangle with rounded corners of radius 6 before the base
 * class draws the image. The path and rectangle are reused fields, reset on every draw, and a
 * canvas that rejects path clipping draws unclipped.
 */
package com.zalrano.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TudingRoundImageView extends ImageView{

	private Path path = new Path();
	private RectF rectf = new RectF();
	private static final String TAG = "LingdiRoundImageView";
	public TudingRoundImageView(Context context) {
		super(context);
	}

	public TudingRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TudingRoundImageView(Context context, AttributeSet attrs, int defStyle){
		super( context, attrs, defStyle );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		try
		{
			rectf.set(0, 0, w, h);
			path.reset();
			// Rebuilt each draw from the current size so the clip follows any resize; both corner
			// radii are 6 in canvas units.
			path.addRoundRect(rectf, 6f, 6f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		catch (UnsupportedOperationException e)
		{
			// the canvas may not support path clipping
			if(e != null)
			{
				if(Logger.isLoggingEnabled()){
					Logger.info(TAG, "Exception: " + e.getMessage());
				}
			}
		}
		super.onDraw(canvas);
	}
}
