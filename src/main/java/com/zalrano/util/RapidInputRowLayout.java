/*
 * Builds one horizontal row of clickable text items inflated from layouts, accepting items until
 * their summed natural widths reach the parent width given to the constructor.
 */
package com.zalrano.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

public class RapidInputRowLayout {
	private int _parentwidth;
	private int _widthsum;
	private int _index;
	public LinearLayout _layout;
	private Activity act;
	private View.OnClickListener _clicklistener;
	public RapidInputRowLayout(Activity context, int parentwidth, View.OnClickListener clicklistener){
		act = context;
		_layout = (LinearLayout)LayoutInflater.from(act).inflate(R.layout.rapid_input_row, null);
		_index = 0;
		_parentwidth = parentwidth;
		_widthsum = 0;
		_clicklistener = clicklistener;
	}
	
	/**
	 * Width is measured unconstrained and added to the running sum even when the item is rejected,
	 * and the first item always fits; with parent 300 and widths 120, 120, 80, two are accepted
	 * and the third returns false at sum 320.
	 */
	public boolean _addText(String text){
		View v = LayoutInflater.from(act).inflate(R.layout.rapid_input_text, null);
		if( Logger.isLoggingEnabled() )Logger.info("rapid input pane", "get row textview = " + v);
		TextView tv = (TextView)v.findViewById(R.id.rapid_input_text);
		tv.setText(text);
		tv.measure(0, 0);
		int mw = tv.getMeasuredWidth();
		_widthsum+=mw;
		if(_widthsum<_parentwidth || _index==0){
			_layout.addView(v);
			v.setOnClickListener(_clicklistener);
			_index++;
			return true;
		}
		else return false;
	}
}
