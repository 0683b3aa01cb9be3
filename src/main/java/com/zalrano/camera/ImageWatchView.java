/*
 * Custom view that draws a bitmap through a matrix under a white square frame, with translucent
 * shading around the frame. The activity calls init and then the zoom methods, which set rate,
 * recompute the displayed size and centered position, and rebuild the matrix. action() pans the
 * image by touch deltas. BoundaryDetection clamps the pan so an image larger than the frame on an
 * axis always covers it, and a smaller one stays centered. getRealDrawBitmap maps the framed area
 * to an output bitmap.
 */
package com.zalrano.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageWatchView extends View {

	private Bitmap bitmap;

	private Paint paint = new Paint();
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private float display_w, display_h; // 显示区域宽高度
	private float sw, sh, sx, sy; // 手机移动屏幕中防抖图片的尺寸
	/**
	 * Scale from bitmap pixels to screen pixels, kept equal to the activity's scale * rate.
	 */
	private float rate = 1.0f;
	private float bitmap_w, bitmap_h; // 图片显示尺寸
	private float coordinate_x, coordinate_y; // 图片放在手机屏幕中心点（去掉state
												// bar高度的中心）时（全屏的中心点）的坐标
	private float offset_x, offset_y; // 图片移动时产生的坐标偏移量
	/**
	 * Last touch point; each pan moves the image by the difference from it.
	 */
	private float x, y;

	/**
	 * setImageBitmap rebuilds this matrix from scratch, while BoundaryDetection adds pan
	 * translations to it.
	 */
	Matrix matrix = new Matrix();

	public ImageWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setFilterBitmap(true);
		paint.setColor(Color.BLACK);
		paint.setDither(true);

		paint1.setColor(Color.WHITE);
		paint1.setStyle(Paint.Style.STROKE);

		paint2.setColor(0x64f0f0f0);
		paint2.setAlpha(100);
	}

	/**
	 * Places a square frame inset 8 pixels on each side and centered vertically in the given
	 * height; the pan offsets reset, but the matrix and rate change only on a later zoom call.
	 */
	public void init(Bitmap b, int screen_w, int screen_h, float r) {

		bitmap = b;
		sw = screen_w - 16;
		sh = sw;
		sx = 8;
		sy = (screen_h - sh) / 2;

		offset_x = 0;
		offset_y = 0;
		this.display_w = screen_w;
		this.display_h = screen_h;
	}

	/**
	 * 
	 * @param r
	 *            : 缩放比率
	 * @param b_w
	 *            : 图片显示宽
	 * @param b_h
	 *            : 图片显示高
	 */
	private void setImageBitmap(float r, int b_w, int b_h) {
		rate = r;
		bitmap_w = b_w;
		bitmap_h = b_h;
		coordinate_x = (display_w - bitmap_w) / 2;
		coordinate_y = (display_h - bitmap_h) / 2;

		// Called with the last touch point the delta is zero, so this only clamps the offsets to
		// the new size; its matrix translation is then discarded by setScale.
		BoundaryDetection(x, y); // 边界检测
		matrix.setScale(rate, rate);
		matrix.postTranslate(coordinate_x + offset_x, coordinate_y + offset_y);
		invalidate();

	}

	/**
	 * Fits the bitmap width to the frame width, so a portrait image overflows the frame vertically
	 * and can be panned.
	 */
	public float zoominit() {
		if (bitmap == null || bitmap.isRecycled()) {
			return -1;
		}
		bitmap_w = sw;
		rate = bitmap_w / bitmap.getWidth();
		bitmap_h = bitmap.getHeight() * rate;

		setImageBitmap(rate, Math.round(bitmap_w), Math.round(bitmap_h));
		return rate;

	}

	public float zoomMove(float r) {
		if (bitmap == null || bitmap.isRecycled()) {
			return -1;
		}
		float rw = bitmap.getWidth() * r;
		float rh = bitmap.getHeight() * r;
		setImageBitmap(r, Math.round(rw), Math.round(rh));
		return rate;

	}

	// 放开后
	public float zoomUp() {
		// Only an image smaller than the frame on both axes is refit: because the frame is square,
		// its longer side is scaled to fill it. Otherwise nothing changes and -1 is returned.
		if (bitmap_w < sw && bitmap_h < sh && (bitmap != null)
				&& (!bitmap.isRecycled())) {

			boolean isHorzontal = bitmap.getWidth() > bitmap.getHeight() ? true
					: false;
			if (isHorzontal) {
				rate = sw / bitmap.getWidth();
				bitmap_w = bitmap.getWidth() * rate;
				bitmap_h = bitmap.getHeight() * rate;
				setImageBitmap(rate, Math.round(bitmap_w), Math.round(bitmap_h));
			} else {
				rate = sh / bitmap.getHeight();
				bitmap_w = bitmap.getWidth() * rate;
				bitmap_h = bitmap.getHeight() * rate;
				setImageBitmap(rate, Math.round(bitmap_w), Math.round(bitmap_h));
			}
			return rate;

		}
		return -1;
	}

	public float getBitmapWidth() {
		return bitmap_w;
	}

	public float getBitmapHeight() {
		return bitmap_h;
	}

	Bitmap getRealDrawBitmap(String url, int width, int height, float scale, float r) {
		float mx = 0;
		float my = 0;
		float sc = 1.0f;

		// 确定防抖的中心点
		mx = (sx + sw / 2 - (coordinate_x + offset_x)) / r;
		my = (sy + sh / 2 - (coordinate_y + offset_y)) / r;

		int halfw = width >> 1;
		int halfh = height >> 1;

		Matrix matrix = new Matrix();
		matrix.setScale(sc * scale, sc * scale);
		// Shifting by half the output size puts that point at the output center; with width
		// EFFECT_IMAGE_SIZE the output covers exactly the frame, since sw equals width * r.
		mx = mx - halfw;
		my = my - halfh;
		matrix.postTranslate(-mx, -my);

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// Area the image does not reach stays black.
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, matrix, paint);
		return b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap == null || bitmap.isRecycled()){
			return;
		}
		// Draws a black background, the image and the white frame outline, then four translucent
		// strips above, below, left and right of the frame, leaving its inside unshaded.
		canvas.drawRect(0, 0, (int) display_w, (int) display_h, paint);
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.drawRect(sx, sy, sx + sw, sy + sh, paint1);
		canvas.drawRect(0, 0, display_w, sy, paint2);
		canvas.drawRect(0, sy + sh + 1, display_w, display_h, paint2);
		canvas.drawRect(0, sy, sx, sy + sh + 1, paint2);
		canvas.drawRect(sx + sw + 1, sy, display_w, sy + sh + 1, paint2);
	}

	/**
	 * After this, onDraw draws nothing and the zoom methods return -1.
	 */
	void release() {
		if (bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * ACTION_DOWN only records the start point, while move and up pan by the clamped delta.
	 */
	public boolean action(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = e.getX();
			y = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			BoundaryDetection(e.getX(), e.getY()); // 边界检测
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			BoundaryDetection(e.getX(), e.getY()); // 边界检测
			invalidate();
			break;
		}
		return true;
	}

	// 边界检测,是否在防抖图片的屏幕内移动
	private boolean BoundaryDetection(float event_x, float event_y) {
		float sdx = 0;
		// On an axis where the image fits inside the frame it cannot pan and stays centered.
		if (bitmap_w <= sw) { // 不能左右移动，居中
			offset_x = 0;
		} else {
			// 左右移动
			sdx = event_x - x;
			// Example: sx 8, sw 704, bitmap_w 1000 and coordinate_x -140 allow offset_x from -148
			// to 148; a drag of 200 from offset 0 is cut to 148.
			if (coordinate_x + offset_x + sdx < sx + sw - bitmap_w) {
				sdx = sx + sw - bitmap_w - coordinate_x - offset_x;
				offset_x = sx + sw - bitmap_w - coordinate_x;
			} else if (coordinate_x + offset_x + sdx > sx) {
				sdx = sx - coordinate_x - offset_x;
				offset_x = sx - coordinate_x;
			} else {
				offset_x += sdx;
			}
			matrix.postTranslate(sdx, 0);
		}

		float sdy = 0;
		if (bitmap_h <= sh) {
			offset_y = 0;
		} else {
			// 上下移动
			sdy = event_y - y;
			if (coordinate_y + offset_y + sdy < sy + sh - bitmap_h) {
				sdy = sy + sh - bitmap_h - coordinate_y - offset_y;
				offset_y = sy + sh - bitmap_h - coordinate_y;
			} else if (coordinate_y + offset_y + sdy > sy) {
				sdy = sy - coordinate_y - offset_y;
				offset_y = sy - coordinate_y;
			} else {
				offset_y += sdy;
			}
			matrix.postTranslate(0, sdy);
		}

		x = event_x; // 此时x，y近准备移动前的位置
		y = event_y;

		return false;

	}

}
