/*
 * Draws an overlay marking an effect region, either a pair of circles (type 5) or a band of four
 * horizontal lines (type 6). The user moves it with one finger and resizes it by pinching.
 * setProgress maps a 0–100 progress value to the radii r1 and r2. init fixes the view rectangle,
 * the centring offsets and the scale to ImageMerger.EFFECT_IMAGE_SIZE that the getters apply, so
 * call it before reading positions or radii. The listener receives the progress while pinching and
 * onClick when a gesture ends on the overlay.
 */
package com.zalrano.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrano.util.camera.ImageMerger;

public class EffectsView extends View {
	private float px;
	private float py; 
	private float x;
	private float y;
	private float r1; // inner radius
	private float r2; // outer radius
	private int cx, cy, mx, my;
	private int type = 5; // 5--circular effect 6--linear effect
	private double progress = 0;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private float[] pointx = new float[2];
	private float[] pointy = new float[2];
	private double distance;
	private long mActionTime = 0;
	private Paint paint = new Paint();
	private Paint paint1;
	private onEffectEventListener listener;
	private int vx;
	private int vy;
	private int vw;
	private int vh;
	private float offsetx, offsety;
	private float rate;
	public EffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint1 = new Paint();
		paint1.setColor(Color.WHITE);
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(1);
		paint1.setFlags(Paint.ANTI_ALIAS_FLAG);
		
	}
	public void setAspectRatio(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures a square whose side is the smaller preview dimension; before setAspectRatio
		// both are 0, so the view measures 0 by 0.
		int size = mPreviewWidth > mPreviewHeight ? mPreviewHeight
				: mPreviewWidth;
		setMeasuredDimension(size, size);
	}
	public boolean getType(){
		return type == 6;
	}
	/**
	 * View coordinate shifted by the centring offset, then scaled to effect-image size.
	 */
	public int getPX(){
		return (int) ((px-offsetx)*rate);
	}
	public int getPY(){
		return (int) ((py-offsety)*rate);
	}
	public float getRadius1(){
		return r1*rate;
	}
	public float getRadius2(){
		// For the linear band, the outer line lies r1 + r2 from the centre line, which matches the
		// lines drawn in onDraw.
		if(type == 6)
			return (r1+r2)*rate;
		return r2*rate;
	}
	public void init(int x, int y, int w, int h){
		vx = x;
		vy = y;
		vw = w;
		vh = h;
		int min = Math.min(w, h);
		offsetx = (w-min)/2f;
		offsety = (h-min)/2f;
		// Scale from view width to effect-image width; before init it is 0, so every getter
		// returns 0.
		rate = (float)ImageMerger.EFFECT_IMAGE_SIZE/w;
		reset();
	}
	public void reset(){
		// Centres the overlay in the rectangle given to init and clears any drag offset.
		cx = vx + (vw>>1);
		cy = vy + (vh>>1);
		mx = 0;
		my = 0;
		px = cx + mx;
		py = cy + my;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(type == 6){
			// Lines are drawn at py-r1-r2, py-r1, py+r1 and py+r1+r2: thin outer edges with
			// thicker inner ones.
			float offset = py-r1-r2;
			canvas.drawLine(vx, offset, vx+vw, offset, paint1);
			offset += r2;
			canvas.drawLine(vx, offset, vx+vw, offset, paint);
			offset += r1+r1;
			canvas.drawLine(vx, offset, vx+vw, offset, paint);
			offset += r2;
			canvas.drawLine(vx, offset, vx+vw, offset, paint1);
		}else if(type == 5){
			canvas.drawCircle(px, py, r1, paint);
			canvas.drawCircle(px, py, r2, paint1);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() >= 2){// 触控点的数量必须>=2
			for (int i = 0; i < 2; i++) {
				pointx[i] = event.getX(i);
				pointy[i] = event.getY(i);
			}
			int action = event.getAction();
			final int maskedAction = action & MotionEvent.ACTION_MASK;
			double distanceNew = Math.sqrt(Math.pow(
					Math.abs(pointx[0] - pointx[1]), 2)
					+ Math.pow(Math.abs(pointy[0] - pointy[1]), 2));
			if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
				distance = distanceNew;
			} else if (maskedAction == MotionEvent.ACTION_MOVE) {
				// Spreading the fingers increases the distance, which lowers progress and so
				// enlarges the radii. For example, a 30 px spread from progress 50 gives 20, and
				// the result is clamped to 0–100.
				progress = progress - (distanceNew - distance);
				if (progress < 0)
					progress = 0;
				if (progress > 100)
					progress = 100;
				setProgress((int) progress);
				if(listener!=null){
					listener.setProgress((int)progress);
				}
				distance = distanceNew;
			} else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
				dowith();
				mActionTime = event.getEventTime();
			}
			return true;
		}else{//触控点必须==1，走原操作逻辑
			// Single-finger events within 100 ms of a pinch's pointer-up are ignored, so the
			// finger left on screen does not drag the overlay.
			if(event.getEventTime()-mActionTime<100){
				return true;
			}
			if(type == 6){
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					y = event.getY();
					return true;
				case MotionEvent.ACTION_UP:
					// y holds the last recorded touch position, so the click fires only when the
					// finger is still within the band at release.
					if (Math.abs(py - y) <= r1+r2) {
						dowith();
						mActionTime = 0;
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					// Touches that start outside the band are swallowed without moving it.
					if (Math.abs(py - y) > r1+r2)
						return true;
					float mya = event.getY() - y;
					if (mya == 0)
						return true;
					my = (int) (my + mya);
					y = event.getY();
					py = cy + my;
					invalidate();
					return true;
				}
			}else if(type == 5){
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					return true;
				case MotionEvent.ACTION_UP:
					// The same square test of size r2 around the centre gates both the click and
					// the drag for the circles.
					if (Math.abs(px - x) <= r2 && Math.abs(py - y) <= r2) {
						dowith();
						mActionTime = 0;
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					if (Math.abs(px - x) > r2 || Math.abs(py - y) > r2)
						return true;
					float mxa = event.getX() - x;
					float mya = event.getY() - y;
					if (mxa == 0 && mya == 0)
						return true;
					mx = (int) (mx + mxa);
					my = (int) (my + mya);
					x = event.getX();
					y = event.getY();
					px = cx + mx;
					py = cy + my;
					invalidate();
					return true;
				}
			}

		}
		return false;
	}
	public void setTypeAndProgress(int type, int progress){
		this.type = type;
		// A negative progress keeps the current radii and only redraws; after a type change, those
		// radii were computed for the old type.
		if(progress>=0)
			setProgress(progress);
		else {
			invalidate();
		}
	}
	public void setProgress(int progress) {
		// val is the inverse of progress. For type 5, progress 40 gives val 60, so r1 = 64 and r2
		// = 95. Progress 100 gives the smallest circles (10 and 20), and progress 0 the largest
		// (100 and 145).
		int val = 100-progress;
		if(type == 6){
			r1 = val * 60/ 100.f + 10;
			r2 = val * 20 / 100.f + 10;
		}else if (type == 5) {
			r1 = val * 90/ 100.f + 10;
			r2 = val * 125 / 100.f + 20;
		}		
		this.progress = progress;
		invalidate();
	}

	public void dowith() {
		if (listener != null){
			listener.onClick();
		}
	}

	public void setListener(onEffectEventListener listener) {
		this.listener = listener;
	}
}
