package com.zalrano.camera.mark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.data.file.FileManager;
import com.zalrano.util.AndroidUtil;

import java.io.File;
import java.io.InputStream;

/**
 * A mark drawn from a Drawable loaded from a resource, bitmap, assets or file, with an optional
 * text label that scales with the image.
 */
public class Img extends Mark{

	private Drawable drawable;
	private int resId;
	private String imgName;
	private boolean firstLoad;
	
	/**
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 */
	public Img(String id, int type, int resId, Resources res, float centerx, float centery, float scalex, float scaley, float angle) {
		this.id = id;
		this.type = type;
		this.resId = resId;
		this.firstLoad = true;
		getMetrics(res);
		loadFromResource(res, centerx, centery, scalex, scaley, angle);
	}
	
	public Img(String id, int type, Uri imgUri, Resources res, float centerx, float centery, float scalex, float scaley, float angle) {
		this.id = id;
		this.type = type;
		this.resId = resId;
		this.firstLoad = true;
		getMetrics(res);
		Bitmap bmp = AndroidUtil.getBitmapFromUri(imgUri, 320);
		loadFromBitmap(bmp, res, centerx, centery, scalex, scaley, angle);
	}
	
	public Img(String id, int type, Bitmap bmp, Resources res, float centerx, float centery, float scalex, float scaley, float angle) {
		this.id = id;
		this.type = type;
		this.resId = resId;
		this.firstLoad = true;
		getMetrics(res);
		loadFromBitmap(bmp, res, centerx, centery, scalex, scaley, angle);
	}
	
	/**
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 */
	public Img(String id, int type, String filename, Resources res, float centerx, float centery, float scalex, float scaley, float angle) {
		this.id = id;
		this.type = type;
		this.imgName = filename;
		this.firstLoad = true;
		getMetrics(res);
		if(filename.startsWith("file://")){
			File f = new File(Uri.parse(filename).getPath());
			loadFromSdcard(f.getPath(), centerx, centery, scalex, scaley, angle);
		}else if(filename.startsWith("/")){
			loadFromSdcard(imgName, centerx, centery, scalex, scaley, angle);
		} else{
			loadFromAssets(imgName, centerx, centery, scalex, scaley, angle);
		}	
	}
	
	public void loadFromBitmap(Bitmap bmp, Resources res,float centerx, float centery, float scalex, float scaley, float angle){
		drawable = new BitmapDrawable(res, bmp);
		getImgRange(drawable, centerx, centery, scalex, scaley, angle);
	}
	
	/**
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 */
	public void loadFromAssets(String imgname,float centerx, float centery, float scalex, float scaley, float angle){
		// A null stream leaves drawable null, so isValid() reports false and ImgMarkView drops the
		// mark.
		InputStream is = FileManager.openAssetsInput(imgname);
		if(is!=null){
			drawable = Drawable.createFromStream(is, null);
			getImgRange(drawable, centerx, centery, scalex, scaley, angle);
		}
	}
	
	/**
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 */
	public void loadFromSdcard(String imgName, float centerx, float centery, float scalex, float scaley, float angle){
		InputStream is = FileManager.openFileInputStream(imgName);
		if(is!=null){
			drawable = Drawable.createFromStream(is, null);
			getImgRange(drawable, centerx, centery, scalex, scaley, angle);
		}	
	}
	
	/**
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 */
	public void loadFromResource(Resources res,float centerx, float centery, float scalex, float scaley, float angle){
		drawable = res.getDrawable(resId);
		getImgRange(drawable, centerx, centery, scalex, scaley, angle);
	}

	/**
	 * False when no image could be loaded or after unload().
	 */
	public boolean isValid() {
		return drawable != null;
	}
	
	
	/**
	 * @param drawable : the loaded img drawable
	 * @param centerx : center point's x pos.
	 * @param centery : center point's y pos.
	 * @param scalex  : scalex for the image's x pos.
	 * @param scaley  : scaley for the image's y pos.
	 * @param angle	  : the rotate angle. Using degree unit
	 * do some calc for display area.
	 */
	private void getImgRange(Drawable drawable,float centerx, float centery, float scalex, float scaley, float angle){
		if(drawable!=null){
			// The intrinsic size is the unscaled base for setPos and for the label scale in
			// drawLable.
			width = drawable.getIntrinsicWidth(); // the img's actual width.
			height = drawable.getIntrinsicHeight();// the img's actual height.
			float cx ,cy, sx, sy,ag;
			// The first load takes the caller's placement. A later reload keeps the current
			// center, scale and angle, and only pulls the center back 5 px inside the display when
			// the mark lies fully outside it.
			if(firstLoad){
				cx = centerx;
				cy = centery;
				sx = scalex;
				sy = scaley;
				ag = angle;
				firstLoad = false;
			}else{
				cx = this.centerX;
				cy = this.centerY;
				sx = this.scaleX;
				sy = this.scaleY;
				ag = this.angle;
				if(maxX<5){
					cx = 5;
				}else if(minX > displayWidth -5){
					cx = displayWidth-5;
				}
				if(maxY<5){
					cy = 5;
				}else if(minY>displayHeight-5){
					cy = displayHeight-5;
				}
			}
			
			setPos(cx, cy, sx, sy, ag);
		}
	}
	
	public void unload(){
		super.unload();
		this.drawable = null;
	}
	
	/**
	 * @param canvas : use its translate() 
	 * implementing rotate and move operation
	 */
	public void draw(Canvas canvas) {
		// Rotates about the box center: move the pivot to the origin, rotate by angle degrees,
		// then move back. save/restore keeps the rotation from reaching later marks.
		canvas.save();
		float pivotX = (maxX + minX) / 2;
		float pivotY = (maxY + minY) / 2;
		drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY);
		canvas.translate(pivotX, pivotY);
		canvas.rotate(angle);
		canvas.translate( -pivotX, -pivotY);
		drawable.draw(canvas);
		drawLable(canvas, minX, maxX, minY, maxY);
		canvas.restore();
	}
	
	@Override
	public void draw(Canvas canvas, float bmpW, float bmpH, float viewW, float viewH) {
		// Maps view coordinates onto the output bitmap, e.g. a 1080 px bitmap from a 540 px view
		// gives a ratio of 2, so minX 100 becomes 200. A zero view size keeps a ratio of 1 instead
		// of an infinite one.
		float rx = 1, ry = 1;
		if(viewW == 0 || viewH == 0){
			rx = 1;
			ry = 1;
		}else{
			rx = bmpW/viewW;
			ry = bmpH/viewH;
		}	
		float minxNew = minX*rx;
		float minyNew = minY*ry;
		float maxxNew = maxX*rx;
		float maxyNew = maxY*ry;
		
		canvas.save();
		float pivotX = (maxxNew + minxNew) / 2;
		float pivotY = (maxyNew + minyNew) / 2;
		drawable.setBounds((int)minxNew, (int)(minyNew), (int)maxxNew, (int)maxyNew);
		canvas.translate(pivotX, pivotY);
		canvas.rotate(angle);
		canvas.translate( -pivotX, -pivotY);
		drawable.draw(canvas);
		drawLable(canvas, minxNew, maxxNew, minyNew, maxyNew);
		canvas.restore();
	}
	
	private float mTextSize;
	private int mTextColor;
	private int mShadowColor;
	private Paint mTextPaint;
	private float mPaddintTop;
	private float mPaddingLeft;
	private float mPaddingRight;
	private float mPddingBottom;
	private float mShadowRadius;
	private float mShadowDx;
	private float mShadowDy;
	private String mLabel;
	/**
	 * Only stores the label style and does not redraw. Paddings are in intrinsic image pixels and
	 * are scaled with the image when drawn.
	 */
	public void addLabel(String label, float textsize, int textcolor
			, float paddingleft, float paddingtop, float paddingright, float paddingbottom
			, float shadowradius, float shadowdx, float shadowdy, int shadowcolor) {
		mLabel = label;
		mTextSize = textsize;
		mTextColor = textcolor;
		mPaddingLeft = paddingleft;
		mPaddingRight = paddingright;
		mPaddintTop = paddingtop;
		mPddingBottom = paddingbottom;
		mShadowColor = shadowcolor;
		mShadowDx = shadowdx;
		mShadowDy = shadowdy;
		mShadowRadius = shadowradius;
		
	}
	
	/**
	 * Draws nothing when the label is null or empty.
	 */
	private void drawLable(Canvas canvas, float minx, float maxx, float miny, float maxy) {
		if(!TextUtils.isEmpty(mLabel)) {
			// Ratio of drawn box to intrinsic size, e.g. 200 px drawn from a 100 px image gives 2.
			// Paddings scale per axis, and the text size scales by the smaller factor so it fits
			// both ways.
			float imgscaleX = (maxx - minx)/width;
			float imgscaleY = (maxy - miny)/height;
			float scalemin = imgscaleX<imgscaleY?imgscaleX:imgscaleY;
			// 计算margin
			float marginL = imgscaleX*mPaddingLeft;
			float marginT = imgscaleY*mPaddintTop;
			float marginR = imgscaleX*mPaddingRight;
			float marginB = imgscaleY*mPddingBottom;
			
			// The Paint is created once and reused across draws.
			if(mTextPaint==null) {
				mTextPaint = new Paint();
			}
			mTextPaint.setColor(mTextColor);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(mTextSize*scalemin);
			
			float starty = miny + marginT;
			float startx  = minx + marginL;
			TextRect textrect = new TextRect(mTextPaint);
			float w = maxx-minx-marginL-marginR;
			float h = maxy - miny - marginT - marginB;
			int textHeight = textrect.prepare(mLabel, (int)w, (int)h);
			// Centers the wrapped text vertically in the padded area.
			starty += (h-textHeight)/2.0f;
			textrect.draw(canvas, (int)startx, (int)starty);
			
		}
	}

}
