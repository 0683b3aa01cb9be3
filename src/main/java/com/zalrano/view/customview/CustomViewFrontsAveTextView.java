/*
 * A TextView subclass whose constructors all call init. Static helpers load the bundled font from
 * assets and apply it to a given Button or TextView.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * @name			: CustomViewFrontsAveTextView
 * @description		: 字体替换TextView
 */
public class CustomViewFrontsAveTextView extends TextView{
	
	public CustomViewFrontsAveTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public CustomViewFrontsAveTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public CustomViewFrontsAveTextView(Context context){
		super(context);
		init();
	}
	
	private void init(){
		initTypeFace();
	}
	
	private void initTypeFace(){
	}
	
	private static void setTextFrontAve(View vChild){
		if (vChild instanceof TextView){
		}else if (vChild instanceof Button){
		}
	}
	
	public static void setTextFrontAve(Button view){
		// Each call creates a new Typeface from the asset file. Because Button extends TextView,
		// this overload is chosen only when the argument's static type is Button.
		Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/avenirnextltproregular.ttf");
		view.setTypeface(tf);
	}
	
	public static void setTextFrontAve(TextView view){
		Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/avenirnextltproregular.ttf");
		view.setTypeface(tf);
	}
	
}
