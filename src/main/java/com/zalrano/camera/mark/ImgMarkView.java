/*
 * An ImageView overlay that keeps an ordered list of marks, draws them in list order and draws the
 * selected mark's focus frame on top. Single-pointer touches drive a mode state machine. On a
 * press, a hit on the selected mark's focus frame chooses the resize, rotate or delete mode;
 * otherwise the topmost mark under the finger is selected, moved to the end of the list and
 * dragged. The mode lasts until release, when it returns to MODE_NOTHING. getViewBitmap renders
 * the marks into a new bitmap, and adds and removals notify the hosting activity through
 * onMarkChanged.
 */
package com.zalrano.camera.mark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalrano.camera.ZalraNoCameraActivity;

import java.util.ArrayList;

public class ImgMarkView extends ImageView {
	public static final int MODE_NOTHING = 1;
	public static final int MODE_ASPECTRATIO = 2;
	public static final int MODE_ZOOMROTATE = 4;
	public static final int MODE_DELETE = 8;
	public static final int MODE_DRAG = 16;

	/**
	 * Holds one mode at a time; a press sets it from mFocusView.getHit or to MODE_DRAG.
	 */
	private int mMode = MODE_NOTHING;
	public int getMode() {
		return mMode;
	}

	public interface MarkClickListener {
		void onMarkClick(Mark m);
	}
	private String TAG = "ImgMarkView";
	private ArrayList<Mark> mMarks = new ArrayList<Mark>();
	private MarkFocusView mFocusView;
	private int mPreviewWidth = 0, mPreviewHeight = 0;
	private Context mctx;

	public int getMarkSize() {
		return mMarks.size();
	}
	public ImgMarkView(Context context) {
		super(context);
		mctx = context;
		init(context);
	}

	public ImgMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mctx = context;
		init(context);
	}

	public ImgMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mctx = context;
		init(context);
	}

	/**
	 * An id of 0 advances the counter by one; any other id replaces the counter.
	 */
	private void autoIncreaseID(int id) {
			if(id == 0) {
				mNewID ++;
			} else {
				mNewID = id;
			}
	}
	
	
	/**
	 * Returns the mark when it was added, or null when it is null or has no drawable, so the
	 * caller can tell that the image failed to load.
	 */
	public Mark addImg(Img m){
		if(m != null && m.isValid()) {
			mMarks.add(m);
			onMarkChanged();
		} else {
			m = null;
		}
		return m;
	}
	public Mark addImg(String id, int type, String imgname
			, float centerx, float centery ,float scalex, float scaley, float angle) {
		Resources res = mctx.getResources();
		Img m = new Img(id, type, imgname, res, centerx, centery, scalex, scaley, angle);
		if(m != null && m.isValid()) {
			mMarks.add(m);
			onMarkChanged();
		} else {
			m = null;
		}
		return m;
	}
	
	// 显示文字
	public Mark addLabel(int id, int type, String text,RectF range, float textSize, int bgColor,int textColor,
			float sx,float sy,float degree ){
		Resources	res = mctx.getResources();
		Label label = new Label(id, type, res,text,range,sx,sy,degree, textSize,bgColor,textColor);
		if(label != null) {
			mMarks.add(label);
			onMarkChanged();
		} else {
			label = null;
		}
		return label;
	}
	private int mCurrentId;
	public void setCurrentID(int id) {
		mCurrentId = id;
	}
	private void init(Context ctx) {
		mFocusView = new MarkFocusView(this);
		
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Stores the preview size; onMeasure then makes the view square on the larger side.
	 */
	public void setAspectRatio(int w, int h) {
		mPreviewWidth = w;
		mPreviewHeight= h;
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		if (mPreviewWidth < mPreviewHeight) {
			w = mPreviewHeight;
		} else {
			w = mPreviewWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (w > 0) {
			setMeasuredDimension(w, w);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Later list entries are drawn over earlier ones, so the end of the list is the top layer.
		super.onDraw(canvas);
		if (mMarks != null) {
			for(Mark m : mMarks){
				m.draw(canvas);
			}
			if(mFocusView != null) {
				Mark obj = mFocusView.getSelectedObj();
				if (obj != null) {
					mFocusView.draw(canvas);
				}
			}
		}
	}
	
	/**
	 * Scans from the end so that, where marks overlap, the topmost one drawn is the one picked.
	 */
	private Mark getDraggableObjectAtPoint(float x, float y) {
		int N = mMarks.size();
		for (int i = N - 1; i >= 0; i--) {
			Mark m = mMarks.get(i);
			if (m.containsPoint(x, y)) {
				return m;
			}
		}
		return null;
	}
	
	private float xCur, yCur;
	float xValPre, xVal;
	float yValPre, yVal;
	float pVal, pValPre;
	private void upObject(Mark m, float x, float y) {
		{
			xCur = x;
			yCur = y;
			if (m != null) {
				// Removing before adding moves the mark to the top without duplicating it, so it
				// draws last and is hit first.
				mMarks.remove(m);
				mMarks.add(m);
			}
			invalidate();
		}
	}

	protected void onMarkChanged() {
		configureConfliction();
	}
	/**
	 * Only a ZalraNoCameraActivity host is told to reconfigure its blur button; any other context
	 * ignores the change.
	 */
	private void configureConfliction() {
		Context ctx = getContext();
		if(ctx instanceof ZalraNoCameraActivity) {
			ZalraNoCameraActivity act = (ZalraNoCameraActivity)ctx;
			act.configureBlurButton();
		}
	}
	
	/**
	 * Masking the action with (1 << 8) - 1 = 0xFF drops the pointer index, so any pointer-up,
	 * whichever finger lifts, counts as a release.
	 */
	private static int ACTION_POINTER_UP = 0x6;
	private static int ACTION_POINTER_INDEX_SHIFT = 0x8;
	
	/**
	 * Returns null when either side is under 150 or there are no marks. On OutOfMemoryError both
	 * sides are halved and the call repeats, e.g. 1600x1200 becomes 800x600 and then 400x300,
	 * ending with null once a side falls below 150. Each mark gets the target and preview sizes so
	 * it can scale view coordinates to the bitmap.
	 */
	public Bitmap getViewBitmap(int id, int widthSize, int heightSize, int prevW, int prevH){
		if (widthSize < 150 || heightSize < 150 || getMarkSize() < 1) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(widthSize, heightSize, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError oom) {
			int newwidth = widthSize / 2;
			int newheight = heightSize / 2;
			return getViewBitmap(id, newwidth, newheight, prevW, prevH);
		} catch (IllegalArgumentException e) {
			return null;
		}
		Canvas cvs = new Canvas(bitmap);
		// Alpha 0 gives a transparent background, so only the marks appear in the result.
		cvs.drawARGB(0x0, 0xff, 0xff, 0xff);
		for (Mark m : mMarks) {
			m.draw(cvs, widthSize, heightSize, prevW, prevH);
		}
		return bitmap;
	}
	
	public boolean hasDraggable() {
		return mMarks != null && mMarks.size() > 0;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// multi-touch support
		final boolean multiTouchSupported = false;
		// Returns false with no marks so the touch passes to views below; otherwise every event is
		// consumed.
		if(!hasDraggable()) {
			return false;
		}
		final int action = event.getAction();
		// history
		final int pointerCount = 1;
		// With pointerCount fixed at 1, the loop handles each batched sample and then, on its last
		// pass, the current position.
		final int historySize = event.getHistorySize() / pointerCount;
		for (int h = 0; h <= historySize; h++) {
			boolean processingHistory = h < historySize;
			if (multiTouchSupported && pointerCount != 1) {
				break;
			}
			// process history or current event
			xVal = processingHistory ? event.getHistoricalX(h) : event.getX();
			yVal = processingHistory ? event.getHistoricalY(h) : event.getY();
			pVal = processingHistory ? event.getHistoricalPressure(h) : event.getPressure();
			// check for pointer down
			isDown = action != MotionEvent.ACTION_UP && (action & ((1 << ACTION_POINTER_INDEX_SHIFT) - 1)) != ACTION_POINTER_UP && action != MotionEvent.ACTION_CANCEL;
			//switch mode
			switch (mMode) {
			case MODE_NOTHING: // 未处于绘图状态， 仅判断用户点击点是否为Draggable对象		
				// Only a press or move can pick a mode here; an already selected mark is
				// hit-tested against its focus frame first.
				if(isDown) {
					xValPre = xVal;
					yValPre = yVal;
					if (selectedObject != null && selectedObject.isSelected()) {
						mMode = mFocusView.getHit(xVal, yVal);
					}
					if (mMode == MODE_NOTHING) {
						Mark curSelectObject = getDraggableObjectAtPoint(xVal, yVal);	// 当前点击对象
						// Touching another mark or empty space clears the old selection.
						if (curSelectObject != selectedObject && selectedObject != null) {
							selectedObject.setSelected(false);
						}
						if(curSelectObject != null) {
							mMode = MODE_DRAG;
							upObject(curSelectObject, xVal, yVal);
							selectedObject = curSelectObject;
							selectedObject.setSelected(true);
							mFocusView.setSelectedObj(selectedObject);
						} else {
							selectedObject = null;
							invalidate();
						}
					}
				}
				break;
			case MODE_ASPECTRATIO:
				// xValPre advances after every sample, so each adjustment uses only the step from
				// the previous point.
				if (selectedObject != null && selectedObject.isDrawAsectRatioEnable()) {
					selectedObject.adjustAspectRatio(xValPre, yValPre, xVal, yVal);
				}
				invalidate();
				break;
			case MODE_ZOOMROTATE:
				if (selectedObject != null && selectedObject.isDrawZoomRoateEnable()) {
					selectedObject.adjustZoomRotate(xValPre, yValPre, xVal, yVal);
				}
				invalidate();
				break;
			case MODE_DELETE:
				// Deletion waits for release. If marks remain, the first list entry, the bottom
				// layer, becomes selected.
				if(action == MotionEvent.ACTION_UP) {
					if (selectedObject != null && selectedObject.isDrawDeleteEnable()) {
						mMarks.remove(selectedObject);
						selectedObject.unload();
						selectedObject = null;
						mFocusView.setSelectedObj(null);
						if(mMarks.size()>0) {
							selectedObject = mMarks.get(0);
							selectedObject.setSelected(true);
							mFocusView.setSelectedObj(selectedObject);
						}
					}
					isDown = false;
					mMode = MODE_NOTHING;
					invalidate();
					onMarkChanged();
				}			
				break;
			case MODE_DRAG:
				if (selectedObject != null && selectedObject.isDragEnable()) {
					// Drags only while the finger is more than dragMargin (10 px) inside every
					// edge; movement outside that band is dropped, not saved up, because xValPre
					// still advances.
					if(xVal>dragMargin && xVal<getWidth()-dragMargin && yVal>dragMargin&& yVal<getHeight()-dragMargin) {
						selectedObject.dragPos(xVal-xValPre, yVal-yValPre);
					}
				}
				// A release in drag mode reports a click even if the mark was moved.
				if (action == MotionEvent.ACTION_UP) {
					if(mClickListener!=null && selectedObject!=null) {
						mClickListener.onMarkClick(selectedObject);
					}
				}
				invalidate();
			}
			xValPre = xVal;
			yValPre = yVal;
			// A release or cancel resets the mode, so the next press starts hit-testing again.
			if (!isDown) {
				mMode = MODE_NOTHING;
			}
		}
		return true;
	}
	private float dragMargin = 10;
	
	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}
	private int mNewID = 0;
	
	boolean isDown = false;
	Mark selectedObject = null;
	
	/**
	 * Deselects every mark except the last one, then selects the last (topmost) mark and gives it
	 * the focus frame.
	 */
	public void setCurrentSelectedTrue() {
		int N = mMarks.size();
		for(int i = N - 2; i >= 0; i--) {
			Mark m = mMarks.get(i);
			m.setSelected(false);
		}
		if (N > 0) {
			Mark Img = mMarks.get(N-1);
			Img.setSelected(true);
			selectedObject = Img;
			mFocusView.setSelectedObj(Img);
		}
	}

	public boolean hasImage(int layerId, int type){
		for(Mark m : mMarks){
			if(m.layerId == layerId && m.type==type){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Joins the ids with ";" from top to bottom: list entries a, b, c give "c;b;a". Returns null
	 * when the list is empty.
	 */
	public String getStickersIdInJsonArrayString() {
		if (mMarks.size() < 1) {
			return null;
		}
		StringBuffer strBuffer = new StringBuffer();
		try {
			int N = mMarks.size();
			for(int i = N-1; i>=0; i--) {
				Mark m = mMarks.get(i);
				strBuffer.append(m.id);
				if(i!=0){
					strBuffer.append(";");
				}
			}
			return strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	// release particular layer
	public void released(int layerid, int type) {
		int N = mMarks.size();
		// Walking backward keeps remove(i) from shifting entries that have not been visited yet.
		// Removing the selected mark also clears the focus frame.
		for (int i = N-1; i >=0; i--) 
		{
			Mark m = mMarks.get(i);
			if (m.layerId==layerid && m.type== type) {
				m.unload();
				if(m.isSelected()) {
					selectedObject = null;
					if(mFocusView!=null) {
						mFocusView.setSelectedObj(selectedObject);
					}
				}
				mMarks.remove(i);
			}
		}
		invalidate();
		onMarkChanged();
	}
	
	/**
	 * Unloads and removes every mark and clears the selection; unlike the per-layer version, it
	 * does not call onMarkChanged.
	 */
	public void released() {
		int N = mMarks.size();
		selectedObject = null;
		for (int i = N-1; i >=0; i--) 
		{
			Mark m = mMarks.get(i);
			m.unload();
			mMarks.remove(i);
		}
		mMarks.clear();
		if(mFocusView!=null) {
			mFocusView.setSelectedObj(selectedObject);
		}
		invalidate();
	}
	
	private MarkClickListener mClickListener = null;
	public void setClickListener(MarkClickListener listener) {
		mClickListener = listener;
	}
}
