/*
 * An ImageView subclass that carries two corner-mode constants, a default corner value of 15 and a
 * mode that starts as all four corners. Each constructor given attributes runs initTypedArray
 * before init, init runs initPaintParams, and onDraw hands drawing to ImageView.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @name			: CustomViewCornerImageView
 * @description		: 自定义圆角ImageView
 */
public class CustomViewCornerImageView extends ImageView{
	
	/**圆角模式：四个边角都是圆角*/
	public static final int CORNER_MODE_AROUNT 		= 1;//模式设定值
	/**圆角模式：只有底部两个边角为圆角*/
	public static final int CORNER_MODE_BOTTOM 			= 2;//模式设定值
	
	private Path path = null;
	private RectF rectf = null;
	
	/**默认圆角值*/
	private float mCornerValue = 15;
	
	private int mCornerModel = CORNER_MODE_AROUNT;
	
	/**
	 * The code-only constructor skips initTypedArray because there is no AttributeSet to read.
	 */
	public CustomViewCornerImageView(Context context){
		super(context);
		init();
	}
	
	public CustomViewCornerImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		initTypedArray(context, attrs);
		init();
	}
	
	public CustomViewCornerImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initTypedArray(context, attrs);
		init();
	}
	
	private void initTypedArray(Context context, AttributeSet attrs){
	}
	
	private void init(){
		initPaintParams();
	}
	
	private void initPaintParams(){
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}
	
}
