/*
 * Extends ImageView with display modes chosen by setType: clipping to rounded corners in onDraw,
 * forcing a square or fixed size in onMeasure, and, in photo-frame mode, compositing each bitmap
 * passed to setImageBitmap with a frame drawable. setAspectRatio stores a fixed pixel size and, in
 * frame mode, picks how many picture lines the frame has. setImageBitmap then reads that count to
 * choose the frame resource. Call setType before setAspectRatio and setImageBitmap, because both
 * check the type at the moment they are called.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.util.ImageManager;

public class CustomImageView extends ImageView {

	public final static int TYPE_NONE_EFFECT =0;
	public final static int TYPE_ROUD_CORNOR = 2;
	public final static int TYPE_PHOTO_FRAME_STYLE_ONE = 3;
	public final static int TYPE_PHOTO_SQUARE = 4;
	final int round = 1;
	private int mType = TYPE_NONE_EFFECT;
	/**
	 * Corner radii for rounded mode; setType(int) passes 10 for both.
	 */
	private float rx = 0,ry = 0 ;
	/**
	 * Path and rect are created only when setType selects rounded corners; onDraw's rounded branch
	 * relies on them being non-null.
	 */
	private Path path =null ;
	private RectF rectf = null;
	private int mImageLineCount=3 ;
	/**
	 * Exact pixel size from setAspectRatio; -1 means no override, and onMeasure applies it only
	 * when both values are positive.
	 */
	private int mToSetWidth = -1 ;
	private int mToSetHeight = -1 ;
	
	/**
	 * Reused by setImageBitmap for each compositing pass; each setRectToRect call overwrites its
	 * previous contents.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint();
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context) {
		super(context);
	}

	/**
	 * for type photo frame
	 * 
	 * @param line_count
	 */
	public void setImageLineCount(final int line_count) {
		this.mImageLineCount = line_count;
	}

	
	/**
	 * x and y become the corner radii only for rounded mode; for other types they are ignored and
	 * any earlier radii stay.
	 */
	public void setType(final int type,final int x,final int y) {
		this.mType = type;
		if(mType==TYPE_ROUD_CORNOR){
			path = new Path();
			rectf = new RectF();
			rx =x;
			ry =y;
		}
		this.invalidate();
	}
	
	public void setType(final int type) {
		this.setType(type,10,10);
	}

	public void setAspectRatio(final int toSetWidth, final int toSetHeight) {
		this.mToSetWidth = toSetWidth;
		this.mToSetHeight = toSetHeight;
		
		if (mType == TYPE_PHOTO_FRAME_STYLE_ONE) {
			// Width is cast to float so the division keeps fractions. For example, 600x200 gives
			// 3.0, above 2.8, so one line; 400x200 gives 2.0, so two lines; 300x200 gives 1.5 and
			// falls to three. Ratios such as 2.5, or exactly 1.8, also fall to three. A height of
			// 0 with a positive width gives Infinity, hence one line.
			float aspect = (float) mToSetWidth / mToSetHeight;
			if (aspect> 2.8) {// 单张
				setImageLineCount(1);
			} else if (aspect > 1.8 && aspect < 2.2) {// 两张
				setImageLineCount(2);
			} else {// default three lines
				setImageLineCount(3);
			}
		}

		// requestLayout makes onMeasure pick up the new size; invalidate redraws.
		this.requestLayout();
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An explicit size wins over square mode and over the parent's constraints.
		if (mToSetWidth > 0 && mToSetHeight > 0) {
			widthMeasureSpec = MeasureSpec
					.makeMeasureSpec(mToSetWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec
					.makeMeasureSpec(mToSetHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (mType == TYPE_PHOTO_SQUARE) {
			// Square mode uses the parent's width for both sides, so the height spec is ignored.
			final int Size = MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(MeasureSpec.makeMeasureSpec(Size,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Size,
					MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	
	public void setVoiceIconVisiability(final boolean visiable) {
		if (visiable) {
			setVoiceIconVisiability(View.VISIBLE);
		} else {
			setVoiceIconVisiability(View.GONE);
		}
	}

	public void setVoiceIconVisiability(final int viewType) {
		if (viewType == View.VISIBLE) {
			bHasVoiceIcon = true;
			// The icon bitmap is loaded once and kept even while hidden, so toggling visibility
			// does not reload it.
			if (null == mBitmapVoiceIcon) {
				mBitmapVoiceIcon = ImageManager.getInstance()
						.getDrawableResourceBitmap(
								R.drawable.icon_voice_identification);
			}
		} else {
			bHasVoiceIcon = false;
		}
		invalidate();
	}

	private Bitmap mBitmapVoiceIcon;
	private boolean bHasVoiceIcon = false;
	
	public void setImageBitmap(final Bitmap bm) {
		if (mType == TYPE_PHOTO_FRAME_STYLE_ONE && bm != null
				&& !bm.isRecycled()) {
			try {
				// The result has the same pixel size as the input; the photo is shrunk inside it
				// and the frame is stretched over it.
				Bitmap output = Bitmap.createBitmap(bm.getWidth(),
						bm.getHeight(), Bitmap.Config.ARGB_8888);
				Bitmap bgBitmap;

				// mImageLineCount picks the frame art: 1 and 2 have their own frames, and any
				// other value uses the three-picture one.
				switch (mImageLineCount) {
				case 1:
					bgBitmap = BitmapFactory
							.decodeResource(
									getResources(),
									R.drawable.background_common_use_photo_frame_one_pic);
					break;
				case 2:
					bgBitmap = BitmapFactory
							.decodeResource(
									getResources(),
									R.drawable.background_common_use_photo_frame_two_big_pic);
					break;
				default:
					bgBitmap = BitmapFactory
							.decodeResource(
									getResources(),
									R.drawable.background_common_use_photo_frame_three_pic);
				}

				Canvas canvas = new Canvas(output);

				RectF src = new RectF();
				RectF dst = new RectF();
				canvas.save();

				src.set(0, 0, bm.getWidth(), bm.getHeight());
				// Scale the photo to (w-6)x(h-6) and draw it at (3,3) in source coordinates. The
				// matrix scales that offset too: for w = 100 the photo lands about 2.82 px in,
				// leaving a border for the frame to cover.
				dst.set(0, 0, bm.getWidth() - 6, bm.getHeight() - 6);
				mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
				canvas.concat(mMatrix);

				canvas.drawBitmap(bm, 3, 3, this.mPaint);
				canvas.restore();

				canvas.save();
				// Second pass: the frame drawable is stretched to the full output size and drawn
				// on top of the photo, so the photo shows through its transparent parts.
				src.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
				dst.set(0, 0, bm.getWidth(), bm.getHeight());
				mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
				canvas.concat(mMatrix);
				canvas.drawBitmap(bgBitmap, 0, 0, this.mPaint);
				canvas.restore();

				// The frame bitmap is only needed for this composite, so it is recycled here; the
				// output keeps the drawn pixels.
				bgBitmap.recycle();

				super.setImageBitmap(output);
			} catch (OutOfMemoryError error) {
				super.setImageBitmap(bm);
			}
		} else {
			super.setImageBitmap(bm);
		}
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		switch (mType) {
		case TYPE_ROUD_CORNOR:
			try{
				// The clip is rebuilt on every draw from the current size. It is set before
				// super.onDraw so the drawable is clipped.
				rectf.set(0, 0,this.getWidth(), this.getHeight());
				path.reset();
				path.addRoundRect(rectf, rx, ry, Path.Direction.CW);
				// A canvas that does not support path clipping throws
				// UnsupportedOperationException; it is swallowed, and the image is drawn with
				// square corners.
				canvas.clipPath(path);
			}catch (final UnsupportedOperationException e) {
			}
			break;
		case TYPE_PHOTO_FRAME_STYLE_ONE:			
			// With no drawable yet, frame mode shows a placeholder three-picture frame as the
			// background.
			if(null==this.getDrawable()){
				this.setBackgroundResource(R.drawable.background_common_use_photo_frame_default_three_pic);
			}
			break;
		}
		
		super.onDraw(canvas);

	}
}
