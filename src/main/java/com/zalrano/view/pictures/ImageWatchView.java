/*
 * A zoomable, draggable bitmap viewer: init centres the bitmap by translating a Matrix, onDraw
 * paints it through that matrix, and big/small scale it about the canvas centre while BmpW/BmpH
 * track its displayed size. matrix is what gets drawn, savedMatrix is the baseline each drag and
 * each scale step starts from, and matrix_values caches the matrix's translation for edge checks.
 * One-finger touches drag the image and snap overhanging edges back on release; two-finger moves
 * drive big and small through a distance threshold. init with a bitmap and ZoomControls has to run
 * before touches reach the view, since the touch path calls the controls.
 */
package com.zalrano.view.pictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

public class ImageWatchView extends View {

	private Bitmap bitmap;
	/**
	 * x/y are where the finger went down; every ACTION_MOVE rebuilds the drag from savedMatrix
	 * plus the offset from this point, so offsets never accumulate.
	 */
	private float x = 0, y = 0;
	private float dx = 0, dy = 0;
	/**
	 * movex/movey keep the last drag offset; its sign tells ACTION_UP which edge to snap.
	 */
	private float movex, movey;
	private Paint paint;
	/**
	 * BmpW/BmpH are the displayed size, not the bitmap's pixel size: every zoom step multiplies
	 * them by the same rate it applies to the matrix.
	 */
	private float CanvasH, CanvasW, BmpW, BmpH;
	private ZoomControls zoomControls;
	private float[] matrix_values; // 记录当前矩阵的 9 个值，用来计算图片边距
	private Matrix matrix, savedMatrix, savedMatrixbig;
	/**
	 * Per-step zoom factors; the buttons use 1.2/0.8, pinching lowers them to 1.12/0.88 and
	 * ACTION_POINTER_UP restores the button values.
	 */
	private float scalerate_big, scalerate_small;
	/**
	 * Timestamp of the last pinch event; it throttles pinch steps, and single-finger events within
	 * 50 ms of it are ignored.
	 */
	private long time_lag;

	public ImageWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		this.paint.setFilterBitmap(true);
		matrix_values = new float[9];
		matrix = new Matrix();
		savedMatrix = new Matrix();
		savedMatrixbig = new Matrix();
		scalerate_big = 1.2f;
		scalerate_small = 0.8f;
		distance = 1;
		time_lag = 0;
		this.setFocusable(true);
		this.setLongClickable(true);// 设置可以长按
	}

	// 获得图片当前的宽度
	public float getBitmapWidth() {
		return BmpW;
	}

	// 界面创建时初始化
	public void init(int CW, int CH, Bitmap bmp, ZoomControls c) {
		if (bmp != null) {
			CanvasW = CW;
			CanvasH = CH;
			bitmap = bmp;
			BmpW = bmp.getWidth();
			BmpH = bmp.getHeight();
			zoomControls = c;
			zoomControls.show();
			// Centre the bitmap: a 1080x1920 canvas and a 600x800 bitmap give an offset of (240,
			// 560).
			coordinate_x = (CanvasW - BmpW) / 2;
			coordinate_y = (CanvasH - BmpH) / 2;
			matrix.postTranslate(coordinate_x, coordinate_y);
			savedMatrix.set(matrix);
			matrix.getValues(matrix_values);
			invalidate();
		}

	}

	private float coordinate_x;
	private float coordinate_y;

	// 界面重新创建时初始化
	public void init(float CW, float CH) {
		if (bitmap != null) {
			CanvasW = CW;
			CanvasH = CH;
			// Undo the old translation (indices 2 and 5 are the matrix's x and y translation)
			// before re-centring for the new canvas size.
			matrix.postTranslate(-matrix_values[2], -matrix_values[5]);
			matrix.getValues(matrix_values);
			coordinate_x = (CanvasW - BmpW) / 2;
			coordinate_y = (CanvasH - BmpH) / 2;
			matrix.postTranslate(coordinate_x, coordinate_y);
			savedMatrix.set(matrix);
			matrix.getValues(matrix_values);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) { // 先把整个背景画上黑色
			canvas.drawRect(0, 0, (int) CanvasW, (int) CanvasH, paint);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	public void small() {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Start from savedMatrix so a scale step discards any uncommitted drag in matrix.
			matrix.set(savedMatrix);
			BmpW *= scalerate_small;
			BmpH *= scalerate_small;
			// Scale about the canvas centre; e.g. a displayed width of 600 becomes 480 at 0.8.
			matrix.postScale(scalerate_small, scalerate_small, CanvasW / 2,CanvasH / 2);
			savedMatrix.set(matrix);
			matrix.getValues(matrix_values);
			// Once the shrunken image no longer covers the canvas on either axis, it is re-centred
			// instead of left where the scale put it.
			if (BmpW < CanvasW || BmpH < CanvasH) {
				matrix.postTranslate(-matrix_values[2], -matrix_values[5]);
				matrix.getValues(matrix_values);
				coordinate_x = (CanvasW - BmpW) / 2;
				coordinate_y = (CanvasH - BmpH) / 2;
				matrix.postTranslate(coordinate_x, coordinate_y);
				savedMatrix.set(matrix);
				matrix.getValues(matrix_values);
			}
			invalidate();
		}
	}

	public void big() {
		if (bitmap != null) {
			matrix.set(savedMatrix);
			BmpW *= scalerate_big;
			BmpH *= scalerate_big;
			matrix.postScale(scalerate_big, scalerate_big, CanvasW / 2, CanvasH / 2);
			savedMatrix.set(matrix);
			matrix.getValues(matrix_values);
			invalidate();
		}
	}

	// 该方法同时处理单点和多点触屏的触摸
	private float[] px = new float[2];
	private float[] py = new float[2];

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		if (count == 1) {
			// Drop single-finger events within 50 ms of a pinch timestamp so the remaining finger
			// does not jerk the image.
			if (System.currentTimeMillis() - time_lag < 50)
				return true;
			dx = event.getX();
			dy = event.getY();
			if (bitmap != null) {
				if (zoomControls.getVisibility() != View.VISIBLE) {
					zoomControls.show();
				}
				switch (event.getAction()) {// 判断触点状态
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					savedMatrix.set(matrix); // 该行用来 恢复 多触时 突然变单触 然后恢复图片正确的位置
					break;
				case MotionEvent.ACTION_MOVE:
					matrix.set(savedMatrix);
					// Restrict the drag to the axis the image overflows: wider only means
					// horizontal, taller only means vertical, otherwise both.
					if (BmpW >= CanvasW && BmpH <= CanvasH) {
						matrix.postTranslate((event.getX() - x), 0);
					} else if (BmpW <= CanvasW && BmpH >= CanvasH) {
						matrix.postTranslate(0, (event.getY() - y));
					} else { // 这样移动图片
						matrix.postTranslate((event.getX() - x),(event.getY() - y));
						matrix.getValues(matrix_values);
					}
					movex = (event.getX() - x); // 控制图片的平移像素
					movey = (event.getY() - y);
					break;
				case MotionEvent.ACTION_UP: { // 抬起时，让图片回到画布范围内
					if (BmpW >= CanvasW || BmpH >= CanvasH) {
						savedMatrixbig.set(matrix);// 记录手指抬起后图片的位置
						matrix.getValues(matrix_values);
					} else { // 图片在画布范围内时，手指抬起后让图片回到保存的位置
						matrix.set(savedMatrix);
						matrix.getValues(matrix_values);
					}
					if (BmpW >= CanvasW || BmpH >= CanvasH) { // 图片被放大后,抬起手指后恢复自然范围
						if (BmpW >= CanvasW) { // 当图片 宽度被放大后 并且 图片的左右有被拉出CANVA
												// 就恢复
							if (matrix_values[2] > 0) {
								if (movex > 0) { // 图片的左方被拉出CANVA 并且 正在右移
									matrix.postTranslate(-matrix_values[2], 0);
									savedMatrixbig.set(matrix);
								}
							}
							// Right edge at or inside the canvas while dragging left: move the x
							// translation to CanvasW - BmpW. Canvas 1000, BmpW 1440, tx -500 puts
							// the right edge at 940, so the image shifts to tx -440.
							if (matrix_values[2] + BmpW <= CanvasW) {
								if (movex < 0) { // 图片的右方被拉出CANVA 并且 正在左移
									matrix.postTranslate(-matrix_values[2], 0);
									matrix.postTranslate(-(BmpW - CanvasW),0);
									savedMatrixbig.set(matrix);
								}
							}
						}
						if (BmpH >= CanvasH) { // 当图片 高度被放大后 并且 图片的上下有被拉出CANVA
												// 就恢复
							if (matrix_values[5] > 0) {
								if (movey > 0) { // 图片的上方被拉出CANVA 并且 正在下移
									matrix.postTranslate(0,-matrix_values[5]);
									savedMatrixbig.set(matrix);
								}
							}
							// Same snapping for the bottom edge: the y translation goes to CanvasH
							// - BmpH.
							if (matrix_values[5] + BmpH <= CanvasH) {
								if (movey < 0) { // 图片的下方被拉出CANVA 并且 正在上移
									matrix.postTranslate(0,-matrix_values[5]);
									matrix.postTranslate(0,-(BmpH - CanvasH));
									savedMatrixbig.set(matrix);
								}
							}
						}
					} else { // 图片未超出CANVA 时，恢复到保存的位置
						matrix.postTranslate(-matrix_values[2], -matrix_values[5]);// 初始化位置
						matrix.getValues(matrix_values);
						coordinate_x = (CanvasW - BmpW) / 2;
						coordinate_y = (CanvasH - BmpH) / 2;
						matrix.postTranslate(coordinate_x, coordinate_y);
						matrix.set(savedMatrix);
						savedMatrix.set(matrix);
					}
					matrix.getValues(matrix_values);
					// Commit the snapped position as the baseline for the next drag.
					savedMatrix.set(matrix);
					coordinate_x = coordinate_x + dx - x;
					coordinate_y = coordinate_y + dy - y;
					break;
				}
				default:
					break;
				}
				invalidate();
			}
		} else if (count >= 2) { // 两个及以上手指的情况，用于缩放
			if (bitmap != null) { // px[0]/py[0] 代表第一个触点，px[1]/py[1] 代表第二个触点
				for (int i = 0; i < 2; i++) {
					px[i] = event.getX(i);
					py[i] = event.getY(i);
				}
				// Distance between the first two pointers; any further pointers are ignored.
				double t = Math.sqrt(Math.pow(Math.abs(px[0] - px[1]), 2)+ Math.pow(Math.abs(py[0] - py[1]), 2));
				switch (event.getAction() & MotionEvent.ACTION_MASK) {// 判断触点状态
				case MotionEvent.ACTION_POINTER_DOWN:
					time_lag = System.currentTimeMillis();
					distance = t;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					distance = 1;
					scalerate_big = 1.2f;
					scalerate_small = 0.8f;
					time_lag = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// At most one zoom step per 30 ms.
					if (System.currentTimeMillis() - time_lag > 30) {
						time_lag = System.currentTimeMillis();// 防止多次触发
						// Spread more than 20 px wider to zoom in, or pinch more than 30 px
						// narrower to zoom out; between the two nothing happens. Zoom in stops
						// once the displayed width exceeds 1200, and zoom out once it is below
						// 200, disabling the matching button.
						if (t > distance + 20) {
							if (BmpW > 1200) {
								zoomControls.setIsZoomInEnabled(false);
								return true;
							}
							zoomControls.setIsZoomOutEnabled(true);
							scalerate_big = 1.12f;
							big();
						} else if (t < distance - 30) {
							if (BmpW < 200) {
								zoomControls.setIsZoomOutEnabled(false);
								return true;
							}
							zoomControls.setIsZoomInEnabled(true);
							scalerate_small = 0.88f;
							small();
						}
						// The next move is compared against this spacing, so each step needs a
						// fresh 20/30 px change.
						distance = t;
					}
					break;
				default:
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	// 上一次记录的两触点间距
	private double distance;

}
