/*
 * Draws the selection outline and the three edit handles for one selected Mark, and maps a touch
 * to the handle it hits. draw rotates the canvas by the mark's angle about the box midpoint and
 * stores each handle's rectangle in the mark's unrotated frame. getHit rotates the touch back the
 * same way and tests those stored rectangles, so its answer depends on where the handles were last
 * drawn.
 */
package com.zalrano.camera.mark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zalrano.activity.R;

public class MarkFocusView {
	
	private static final String TAG= "MarkFocusView";
	
	private ImgMarkView mContext;
	
	private Drawable mAspectRatioDrawable;
	private Drawable mZoomRotateDrawable;
	private Drawable mDeleteDrawable;
	
	/**
	 * The draw helpers write these handle rectangles and getHit reads them; until the first draw
	 * they are empty and match no point.
	 */
	private RectF mAspeRectF;
	private RectF mZoomRotateRectF;
	private RectF mDeleteRectF;
	private Mark mSelectedObj;
	private final Paint mOutlinePaint;
	
	public void setSelectedObj( Mark obj )
	{	
		this.mSelectedObj = obj;
	}
	
	public Mark getSelectedObj()
	{
		return this.mSelectedObj;
	}
	
	public MarkFocusView( ImgMarkView ctx )
	{
		mAspeRectF = new RectF();
		mZoomRotateRectF = new RectF();
		mDeleteRectF = new RectF();
		mOutlinePaint = new Paint();
		mContext = ctx;
		init();
	}
	
	private void init()
	{
		Resources res = mContext.getResources();
		mAspectRatioDrawable = res.getDrawable( R.drawable.mark_zoom );
		mZoomRotateDrawable = res.getDrawable( R.drawable.mark_rotate );
		mDeleteDrawable = res.getDrawable( R.drawable.mark_close );
	}
	
	boolean mIsFocused;
	public boolean hasFocus(){
		return mIsFocused;
	}
	
	public void setFocus( boolean f ){
		mIsFocused = f;
	}

	boolean mHidden;
	public void setHidden( boolean hidden ){
		this.mHidden = hidden;
	}
	
	/**
	 * Centres the icon on the box's horizontal centre with its bottom on the top edge, since y
	 * ends at minY minus the full icon height.
	 */
	private void drawNorthDrawable( Canvas canvas, Drawable drawable, float dx, float dy )
	{
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getCenterX() + dx;
		float y = (mSelectedObj.getMinY() - h/2.0f) + dy;
		x -= w / 2.0f;
		y -= h / 2.0f;
		mAspeRectF.set( x, y, x + w, y + h );
		drawable.setBounds((int)x,(int)y,(int)(x+w),(int)(y+h) );
		drawable.draw(canvas);
	}
	
	/**
	 * Places the icon with its top-left corner at the box's bottom-right corner.
	 */
	private void drawEastSouthDrawable( Canvas canvas, Drawable drawable, float dx, float dy )
	{
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();	
		float x = mSelectedObj.getMaxX() + dx;
		float y = mSelectedObj.getMaxY() + dy;	
		mZoomRotateRectF.set( x, y, x + w, y + h );
		drawable.setBounds((int)x,(int)y,(int)(x+w),(int)(y+h) );
		drawable.draw(canvas);
	}
	
	/**
	 * Places the icon with its bottom-right corner at the box's top-left corner.
	 */
	private void drawWestNorthDrawable( Canvas canvas, Drawable drawable, float dx, float dy )
	{
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();	
		float x = mSelectedObj.getMinX() + dx;
		float y = mSelectedObj.getMinY() + dy;	
		x -= w;
		y -= h;
		mDeleteRectF.set( x, y, x + w, y + h );
		drawable.setBounds((int)x,(int)y,(int)(x+w),(int)(y+h) );
		drawable.draw(canvas);
	}
	
	protected void draw( Canvas canvas )
	{
		// If the view is hidden, nothing is selected, or the mark is not flagged as selected,
		// nothing is drawn and the handle rectangles keep their old values.
		if( mHidden )return;
		if( mSelectedObj != null && mSelectedObj.isSelected())
		{	
			canvas.save();
			float dx = (mSelectedObj.getMaxX()+mSelectedObj.getMinX())/2.0f;
			float dy = (mSelectedObj.getMaxY()+mSelectedObj.getMinY())/2.0f;
			canvas.translate(dx, dy);
			canvas.rotate(mSelectedObj.getAngle());	
			canvas.translate(-dx, -dy);

			if( mSelectedObj.isDrawFocusEnable() )
			{
				Path path = new Path();
				mOutlinePaint.setColor( 0xFFFFFFFF );
				mOutlinePaint.setStyle( Paint.Style.STROKE );
				mOutlinePaint.setStrokeWidth( 2.0f );
				mOutlinePaint.setAntiAlias( true );
				path.addRect( 
						new RectF( 
								mSelectedObj.getMinX(),
								mSelectedObj.getMinY(),
								mSelectedObj.getMaxX(),
								mSelectedObj.getMaxY() ), Path.Direction.CW );
				canvas.drawPath( path, mOutlinePaint );
			}
			
			// edit mode
			if( mContext.getMode() == 1 ) {
				// Each handle is drawn only if its edit flag is set. getHit checks the same flags,
				// so a disabled handle cannot be hit through an old rectangle.
				if( mSelectedObj.isDrawAsectRatioEnable() )
				{
					drawNorthDrawable( canvas, mAspectRatioDrawable, 0, 0 );	
				}
				if( mSelectedObj.isDrawZoomRoateEnable() )
				{
					drawEastSouthDrawable( canvas, mZoomRotateDrawable, 0, 0 );
				}
				if( mSelectedObj.isDrawDeleteEnable() )
				{
					drawWestNorthDrawable( canvas, mDeleteDrawable, 0, 0 );
				}
			}
			
			canvas.restore();
		}
	}
	
	//判断Focus 范围
	public int getHit( float x , float y )
	{
		// Handles are tested in the order aspect ratio, zoom/rotate, delete, then the box body,
		// returning 2, 4, 8 or 16; 1 means the touch missed all of them.
		int retval = 1; 
		Matrix matrix = new Matrix();
		float dx = (mSelectedObj.getMaxX()+mSelectedObj.getMinX())/2.0f;
		float dy = (mSelectedObj.getMaxY()+mSelectedObj.getMinY())/2.0f;
		// Undoes the canvas rotation used in draw, about the same box midpoint.
		matrix.postTranslate( -dx, -dy );
		matrix.postRotate( -mSelectedObj.getAngle() );
		matrix.postTranslate( dx, dy );
		float pts[] = {x,y};
		matrix.mapPoints(pts);
		
		if( mSelectedObj.isDrawAsectRatioEnable() 
				&& mAspeRectF.contains( pts[0], pts[1] ) )
		{
			retval = 2;
		}
		else if( mSelectedObj.isDrawZoomRoateEnable()
				&& mZoomRotateRectF.contains( pts[0], pts[1] ) )
		{
			retval = 4;
		}
		else if( mSelectedObj.isDrawDeleteEnable()
				&& mDeleteRectF.contains( pts[0], pts[1] ) )
		{
			retval = 8;
		}
		else if( mSelectedObj.getRange().contains( pts[0], pts[1] ) )
		{
			retval = 16;
		}
		return retval;
	}
	
	
}
