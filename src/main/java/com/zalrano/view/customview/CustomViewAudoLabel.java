/*
 * A RelativeLayout subclass that adds no behaviour of its own; each constructor only passes its
 * arguments to the matching superclass constructor.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomViewAudoLabel extends RelativeLayout {

	public CustomViewAudoLabel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomViewAudoLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewAudoLabel(Context context) {
		super(context);
	}

}
