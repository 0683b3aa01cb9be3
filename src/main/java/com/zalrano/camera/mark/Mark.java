/*
 * Holds the position, scale and rotation of one editable mark on screen and the rules for
 * dragging, stretching, zooming and rotating it. The box is stored as unrotated min/max bounds
 * plus a centre and an angle. Touch points are rotated back by that angle before they are tested.
 * Moves are checked against the screen size that getMetrics records. A bit mask of edit flags says
 * which handles a focus view may show; subclasses supply the two draw methods.
 */
package com.zalrano.camera.mark;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public abstract class Mark {
	
	//允许操作的最小边界
	protected static final float SCREEN_MARGIN = 5.0f;
	
	//所属的layer的id
	protected int layerId ;
	
	//类型值
	protected int type;
	
	//id值
	protected String id;
	
	//是否已被选中
	protected boolean bSelected = false;
	
	//框的宽高
	protected int width;
	protected int height;
	
	// 水印的矩阵范围，西南与东北角
	protected float minX;
	protected float minY;
	protected float maxX;
	protected float maxY;
	
	//中心点坐标(基准显示状态不含旋转角度)
	protected float centerX;
	protected float centerY;
	
	//缩放，x与y轴缩放系数(单位倍数)
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;
	
	//旋转角度(角度单位)
	protected float angle = 0;
	
	//最小的移动的坐标
	protected final float minxy = SCREEN_MARGIN;
	
	//屏幕的尺寸信息
	protected int displayWidth;
	protected int displayHeight;
	
	protected Object tag = null;
	
	// edit flags: 2 aspect ratio, 4 zoom/rotate, 8 delete, 16 drag
	protected int mEditMode = 31;
	protected boolean mEnableFocusDraw = true;
	
	protected void unload()
	{
		tag = null;
	}
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void disableEditMode()
	{
		mEditMode = 0;
	}
	
	public void enableEditMode()
	{
		mEditMode = 31;
	}
	
	/**
	 * Replaces the whole mask: for example 24 allows drag and delete and hides the other handles.
	 */
	public void enableEditMode(int mode)
	{
		mEditMode = mode;
	}
	
	public void enableSelectFocus()
	{
		mEnableFocusDraw = true;
	}
	
	public void disableSelectFocus()
	{
		mEnableFocusDraw = false;
	}
	
	public boolean isDrawZoomRoateEnable()
	{
		return ((mEditMode & 4) == 4 ) ? true : false;
	}
	
	public boolean isDrawAsectRatioEnable()
	{
		return ((mEditMode & 2) == 2 ) ? true : false;
	}
	
	public boolean isDrawDeleteEnable()
	{
		return ((mEditMode & 8) == 8 ) ? true : false;
	}
	
	public boolean isDragEnable()
	{
		return ((mEditMode & 16) == 16 ) ? true : false;
	}
	
	public boolean isDrawFocusEnable()
	{
		return mEnableFocusDraw;
	}
	
	public RectF getRange()
	{
		return new RectF(this.minX,this.minY,this.maxX,this.maxY);
	}
	
	/**
	 * 获取屏幕大小，并确定长宽
	 */
	protected void getMetrics(Resources res)
	{
		DisplayMetrics metric = res.getDisplayMetrics();

		// In landscape the width is the larger side of the display, otherwise the smaller,
		// whichever way the metrics report them.
		displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?Math.max(metric.widthPixels, metric.heightPixels):Math.min(metric.widthPixels, metric.heightPixels);
		displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?Math.min(metric.widthPixels, metric.heightPixels):Math.max(metric.widthPixels, metric.heightPixels);
	}
	
	/**
	 * 设置图像的居中位置，缩放比例以及旋转角度
	 * @param x  图像本身的中心坐标
	 * @param y
	 * @param sx  缩放比例
	 * @param sy
	 * @param angle	 旋转角度
	 * @return	  true:坐标合理	 false:范围越界，设置无效
	 */
	protected boolean setPos( float x, float y, float sx, float sy, float angle )
	{
		boolean f = false;
		
		// width is an int, so halving drops any odd pixel before scaling: width 101 and sx 2 give
		// a half-width of 100.
		float w = this.width/2*sx;
		float h = this.height/2*sy;
		// If the box is two pixels or less on either axis, no field changes and the method returns
		// false.
		if( w > 1 && h > 1 )
		{
			float minx = x - w;
			float miny = y - h;
			float maxx = x + w;
			float maxy = y + h;		
			// Rejects only a box that lies wholly past a screen edge minus the margin. For
			// example, on a 1080-wide screen any minx over 1075 fails.
			if( minx > displayWidth - this.minxy 
				|| maxx < this.minxy 
				|| miny > displayHeight - this.minxy 
				|| maxy < this.minxy )
			{						
				return f;
			}
			
			this.centerX = x;
			this.centerY = y;
			this.scaleX = sx;
			this.scaleY = sy;
			this.angle = angle;
			this.minX = minx;
			this.minY = miny;
			this.maxX = maxx;
			this.maxY = maxy;
			
			f = true;
		}
		
		return f;
	}
	
	/**
	 * 改变图像中心位置，图像中心坐标的增量
	 * @param dx 
	 * @param dy
	 */
	public void dragPos( float dx, float dy )
	{
		float minx = this.minX + dx;
		float miny = this.minY + dy;
		float maxx = this.maxX + dx;
		float maxy = this.maxY + dy;
		
		// Uses the same edge test as setPos. A move that would push the box off screen is dropped
		// whole, so the mark stops instead of moving part of the way.
		if( minx > displayWidth - this.minxy 
			|| maxx < this.minxy 
			|| miny > displayHeight - this.minxy 
			|| maxy < this.minxy )
		{						
			return;
		}
			
		this.centerX += dx;
		this.centerY += dy;
		this.minX += dx;
		this.minY += dy;
		this.maxX += dx;
		this.maxY += dy;
	}
	
	/**
	 * 改变图像高度
	 * @param dx增量
	 * @param dy
	 */	
	public void adjustAspectRatio( float dx, float dy )
	{
		// Only dy is used: the top moves down and the bottom moves up by dy, so dy 5 makes the box
		// 10 pixels shorter.
		this.minY += dy;
		this.maxY -= dy;
		// A box that collapses or inverts is reset to a 10-pixel band around the centre.
		if( this.minX >= this.maxX )
		{
			this.minX = this.centerX - this.minxy;
			this.maxX = this.centerX + this.minxy;
		}
		
		if( this.minY >= this.maxY )
		{
			this.minY = this.centerY - this.minxy;
			this.maxY = this.centerY + this.minxy;
		}
		
		// Scale is the new span over the base size: a height of 100 stretched to 150 gives scaleY
		// 1.5.
		this.scaleX = ((this.maxX - this.minX ) / this.width );
		this.scaleY = ((this.maxY - this.minY ) / this.height );
	}
	
	private float distance( float x0, float y0, float x1, float y1 )
	{
		return (float)(Math.sqrt((x1-x0)*(x1-x0) + (y1-y0)*(y1-y0)));
	}
	
	public void adjustAspectRatio( float preX, float preY, float valX, float valY )
	{
		float previousDis = distance( preX,preY,this.centerX, this.centerY );
		float nowDis = distance( valX, valY, this.centerX, this.centerY );
		// If the pointer ends 8 pixels further from the centre, the top rises and the bottom drops
		// by 8 each, adding 16 to the height; spans under 10 are reset to a 10-pixel band.
		float scale = nowDis-previousDis;

		this.minY -= scale;
		this.maxY += scale;
		
		if( (this.maxX - this.minX ) < 10 )
		{
			this.minX = this.centerX - this.minxy;
			this.maxX = this.centerX + this.minxy;
		}
		
		if( (this.maxY - this.minY ) < 10 )
		{
			this.minY = this.centerY - this.minxy;
			this.maxY = this.centerY + this.minxy;
		}
		
		this.scaleX = ((this.maxX - this.minX ) / this.width );
		this.scaleY = ((this.maxY - this.minY ) / this.height );
	}
	
	private void mapXY( float[] pt )
	{
		Matrix matrix = new Matrix();
		matrix.postTranslate( -this.centerX, -this.centerY );
		matrix.postRotate( -this.getAngle() );
		matrix.postTranslate( this.centerX, this.centerY );
		matrix.mapPoints(pt);
	}
	
	public void adjustZoomRotate( float preX, float preY, float valX, float valY )
	{
		float previousDis = distance( preX,preY,this.centerX, this.centerY );//原始距离
		float nowDis = distance( valX,valY,this.centerX, this.centerY );//现在距离
		// The cross product divided by the product of the lengths is the sine of the signed angle
		// between the old and new pointer vectors, so one call turns the mark by at most 90
		// degrees.
		float sita = ((valX-this.centerX)*(preY-this.centerY)-(valY-this.centerY)*(preX-this.centerX))/(nowDis*previousDis);//角边关系
		float centerDis = distance( this.width/2.0f, this.height/2.0f, this.centerX, this.centerY );//中心距离
		// The distance ratio sets the zoom: a pointer moving from 100 to 150 pixels from the
		// centre multiplies both scales by 1.5.
		float scale = nowDis/previousDis ;//大小比例差	
		this.scaleX *= scale;
		this.scaleY *= scale;
		this.angle -= (Math.asin(sita)*180/(float)Math.PI); // 逆时针角度
		setPos(this.centerX,this.centerY,this.scaleX,this.scaleY,this.angle);
	}
	
	public boolean containsPoint( float scrnX, float scrnY )
	{
		// Rotates the touch point back by the mark's angle about its centre, so it can be tested
		// against the unrotated box.
		Matrix matrix = new Matrix();
		matrix.postTranslate( -this.centerX, -this.centerY );
		matrix.postRotate( -this.getAngle() );
		matrix.postTranslate( this.centerX, this.centerY );
		float[] pt = { scrnX, scrnY };
		matrix.mapPoints( pt );
		
		return this.getRange().contains( pt[0], pt[1] );
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}
	
	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}
	
	public int getLayerId() {
		return layerId;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int t)
	{
		this.type = t;
	}
	
	public void setSelected( boolean bSel )
	{
		this.bSelected = bSel;
	}
	
	public boolean isSelected()
	{
		return this.bSelected;
	}
	
	protected abstract void draw(Canvas canvas);
	
	protected abstract void draw(Canvas canvas,float bmpW,float bmpH, 
			float viewW, float viewH );

	
}
