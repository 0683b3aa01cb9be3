/*
 * Forwards only the first click to OnOnceClick, since num then drops below zero, until init
 * re-arms it.
 */
package com.zalrano.util;

import android.view.View;

public abstract class OnOnceClickListener implements View.OnClickListener {
	private int num = 0;
	
	public void init(){
		num = 0;
	}

	public void onClick(View v) {
		if(num >= 0){
			num--;
			OnOnceClick(v);
		}
	}
	
	public abstract void OnOnceClick(View v);

}
