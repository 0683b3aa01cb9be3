/*
 * Draws a block of wrapped text inside a box that Mark lets the user move, stretch and rotate. The
 * constructors scale the given rectangle into screen coordinates and also keep it unscaled. Each
 * draw rotates the canvas about the box midpoint. drawLable then scales font size and padding by
 * how far the box has grown from the unscaled rectangle, lays the text out with TextRect, fills an
 * optional background and paints the lines.
 */
package com.zalrano.camera.mark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

public class Label extends Mark {
	
	//标签的输入框
	private RectF rectRange;
	
	private int bgColor = 0;
	private float shadowRadius = 0;
	private float shadowDx = 0;
	private float shadowDy = 0;
	private int shadowColor = 0xFFFFFF;
	private TextRect textRect;
	private int gravity;
	private Paint mPaint = null;
	private float mPaddingLeft = 2;
	private float mPaddintTop = 2;
	private float mPaddingRight = 2;
	private float mPddingBottom = 2;
	private boolean firstLoad;
	private String mText;
	private float textSize;
	private int textColor;
	
	public Label( int layerid, int type, Resources res, String text, RectF maxRect, float sx, float sy, float angle, float textsize, int bgcolor, int textcolor )
	{
		this.layerId = layerid;
		this.type = type;
		mText = text;
		rectRange = maxRect;
		// The bounds are the rectangle times sx and sy. For example left 10, right 110 and sx 2
		// give minX 20, maxX 220, width 200 and centerX 120.
		this.minX = maxRect.left * sx;
		this.minY = maxRect.top * sy;
		this.maxX = maxRect.right * sx;
		this.maxY = maxRect.bottom * sy;
		this.width = (int)(this.maxX - this.minX);
		this.height = (int)(this.maxY - this.minY);
		this.angle = angle;
		this.scaleX = sx;
		this.scaleY = sy;
		this.centerX = (this.minX + this.maxX) / 2.0f;
		this.centerY = (this.minY + this.maxY) / 2.0f;
		
		firstLoad = true;
		
		textSize = textsize;
		bgColor = bgcolor;
		textColor = textcolor;
		
		// Fills in the screen size that Mark.setPos and dragPos test the box against.
		getMetrics( res );
	}
	
	public Label( int layerid, int type, Resources res, String text, RectF maxRect, float sx, float sy, float angle, float textsize, int bgcolor, int textcolor, float shadowradius, float shadowdx, float shadowdy, int shadowcolor )
	{
		layerId = layerid;
		this.type = type;
		mText = text;
		rectRange = maxRect;
		this.minX = maxRect.left * sx;
		this.minY = maxRect.top * sy;
		this.maxX = maxRect.right * sx;
		this.maxY = maxRect.bottom * sy;
		// Width and height come from maxRect before scaling, so a 100-wide rectangle with sx 2
		// gives width 100 while maxX minus minX is 200.
		this.width = (int)maxRect.width();
		this.height = (int)maxRect.height();
		this.angle = angle;
		this.scaleX = sx;
		this.scaleY = sy;
		
		this.centerX = (this.minX + this.maxX) / 2.0f;
		this.centerY = (this.minY + this.maxY) / 2.0f;
		
		firstLoad = true;
		
		textSize = textsize;
		bgColor = bgcolor;
		textColor = textcolor;
		shadowColor = shadowcolor;
		shadowDx = shadowdx;
		shadowDy = shadowdy;
		shadowRadius = shadowradius;
		
		getMetrics( res );
	}
	
	public void setShadow( float radius, float dx, float dy, int color )
	{
		shadowColor = color;
		shadowDx = dx;
		shadowDy = dy;
		shadowRadius = radius;
	}
	
	/**
	 * Padding is in the unscaled space; drawLable multiplies it by the current box scale.
	 */
	public void setPadding( float left, float right, float top, int bottom )
	{
		mPaddingLeft = left;
		mPaddingRight = right;
		mPaddintTop = top;
		mPddingBottom = bottom;
	}
	
	@Override
	protected void draw(Canvas canvas) {
		
		canvas.save();
		float dx = (this.maxX+this.minX)/2.0f;
		float dy = (this.maxY+this.minY)/2.0f;
		canvas.translate(dx, dy);
		canvas.rotate(this.angle);
		canvas.translate(-dx, -dy);
		drawLable(canvas, this.minX, this.maxX, this.minY, this.maxY);
		canvas.restore();
	}
	
	/**
	 * Maps the box from view coordinates to bitmap coordinates. For example a 4000-wide bitmap
	 * shown 1000 wide gives rx 4, so minX 50 becomes 200.
	 */
	@Override
	protected void draw(Canvas canvas, float bmpW, float bmpH, float viewW,
			float viewH) {
	
		float newminX,newminY,newmaxX,newmaxY;
		float rx = 1.0f;
		float ry = 1.0f;
		
		// A zero view size leaves both ratios at 1 instead of dividing by zero.
		if( viewW != 0 && viewH != 0 )
		{
			rx = bmpW/viewW;
			ry = bmpH/viewH;
		}

		newminX = this.minX * rx;
		newminY = this.minY * ry;
		newmaxX = this.maxX * rx;
		newmaxY = this.maxY * ry;
		
		canvas.save();
		float dx = (newmaxX+newminX)/2.0f;
		float dy = (newmaxY+newminY)/2.0f;
		canvas.translate(dx, dy);
		canvas.rotate(this.angle);
		canvas.translate(-dx, -dy);
		drawLable(canvas, newminX, newmaxX, newminY, newmaxY);
		canvas.restore();
		
	}
	
	private void drawLable( Canvas canvas, float minx, float maxx, float miny, float maxy )
	{
		if( !TextUtils.isEmpty(mText) )
		{
			float sx = (maxx - minx) / this.rectRange.width();
			float sy = (maxy - miny) / this.rectRange.height();
			// The smaller ratio sizes the font, so the text grows only as much as the narrower
			// stretch: sx 2 and sy 1.5 turn a 20 size into 30.
			float minScale = sx < sy ? sx : sy;
			
			float pl = mPaddingLeft * sx;
			float pt = mPaddintTop * sy;
			float pr = mPaddingRight * sx;
			float pb = mPddingBottom * sy;
			
			// The paint is created once and reused; every attribute it needs is set again on each
			// call.
			if( mPaint == null )
			{
				mPaint = new Paint();
			}
			
			mPaint.setColor( textColor );
			mPaint.setShadowLayer( shadowRadius, shadowDx, shadowDy, shadowColor );
			mPaint.setAntiAlias( true );
			mPaint.setTextSize( textSize*minScale );
			float y = miny + pt;
			float x = minx + pl;
			// TextRect reads the font metrics when it is constructed, so it has to be made after
			// setTextSize.
			TextRect textRect = new TextRect( mPaint );
			
			float maxwidth = (maxx - minx - pl - pr);
			float maxheight = (maxy - miny - pt - pb);			
				
			int h = textRect.prepare(mText, (int)maxwidth, (int)maxheight );
			// Centres the laid-out block vertically: with 100 pixels available and h 40 it starts
			// 30 below y.
			float yy = y + (maxheight - h)/(float)2;
			int yyy = (int)yy;
			// Keeps only the alpha byte, so a fully transparent background colour skips the fill.
			int a = bgColor & (~0xFFFFFF);
			if( a != 0 )
			{
				Paint p = new Paint();
				p.setColor(bgColor);
				p.setStyle( Paint.Style.FILL );
				p.setAntiAlias( true );
				// The fill and the text share the top-left point (x+pl, yyy+pt), so the background
				// sits behind the text; its width is the TextRect width plus the right padding.
				canvas.drawRoundRect( new RectF( (x+pl),yyy+pt,textRect.getTextWidth()+x+pl+pr,yyy+h+pt+pb ), 2, 2, p );
			}
			textRect.draw(canvas, (int)(x+pl),(int)(yyy+pt));
		}

	}
	
	@Override
	protected void unload() {		
	}

}
