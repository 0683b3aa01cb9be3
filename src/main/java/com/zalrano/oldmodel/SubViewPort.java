package com.zalrano.oldmodel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

/**
 * Base for sub-pages; _view stays null until a subclass assigns it in create().
 */
public abstract class SubViewPort{
	protected View _view;
	protected Handler _handler;
	
	/**
	 * Returns null before create() has set the view.
	 */
	public View getView(){
		return _view;
	}

	/**
	 * Create the view.
	 */
	public abstract void create(Activity activity,Bundle bundle);

	/**
	 * Close the view;
	 */
	public abstract void closeView();

	/**
	 * Show the Animation;	
	 */
	public abstract void showView(Animation animKey);
	
	/**
	 * Update data.
	 * If elements changes,you must call it
	 * to redraw the view.
	 */
	public abstract void update();
	
	/**
	 * Refresh the data list.
	 * In upside case,data changes and redraw
	 * at the same time.
	 */
	public abstract void refreshDataList();
	
	/**
	 * Notify Data changed but do not redraw the view.
	 */
	public abstract void notifyDataChanged();

}
