/*
 * Base for objects that wrap an Android view tree. The constructors inflate or accept a root view,
 * record the fragment and context, keep the context as the activity when it is one, and then call
 * the abstract initView with the data provider, page data and extra parameters. Shorter
 * constructors chain into the five-argument one with nulls. That constructor skips all setup, and
 * initView, when the root view is null. Subclasses find their children through getRootView and
 * post work through the lazily created Handler.
 */
package com.zalrano.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.Logger;

public abstract class ViewHolderBaseClass {
	
	/**
	 * getClass() returns the runtime subclass, so log lines carry the concrete holder's name.
	 */
	protected final String TAG = getClass().getSimpleName() ;
	
	private Activity pActivity ;
	private Context pContext ;
	
	private View pRootView ;
	
	private Handler pHander ;
	
	protected void LoggerInfo(String pInfo ) {
		Logger.info(TAG, pInfo) ;
	}
	
	protected void LoggerWarn(String pInfo) {
		Logger.warn(TAG, pInfo) ;
	}
	
	protected void LoggerDebug(String pInfo) {
		Logger.debug(TAG, pInfo) ;
	}
	
	protected void LoggerError(String pInfo) {
		Logger.error(TAG, pInfo) ;
	}
	
	

	private Fragment pFragment ;
	 
	public Fragment getFragment() {
		return pFragment;
	}

	public ViewHolderBaseClass(Context context , int resourceId ,
			Fragment pFragment , DataProviderBaseClass pDataProvider, 
			DataHolderKeyParamsBaseClass pPageData , Object... params) {
		
		// Inflated with no parent, so the view stays detached until a caller adds it to a
		// hierarchy.
		this(LayoutInflater.from(context).inflate(resourceId, null) ,
			 pFragment ,
			 pDataProvider ,
			 pPageData ,
			 params) ;
	}
	 
	public ViewHolderBaseClass(View pRootView,Fragment pFragment ,
		 	  			   DataProviderBaseClass pDataProvider,
		 	  			   DataHolderKeyParamsBaseClass pPageData , Object... params) {
		
		if (pRootView == null) {
			if (Logger.isLoggingEnabled()) {
				LoggerError("\t view == null ,return ...");
			}
			return ;
		}
		
		this.pFragment = pFragment ;
		
		this.pRootView = pRootView ;
		pContext = pRootView.getContext() ;
		
		if (pContext instanceof Activity) {
			pActivity = (Activity) pContext ;
		}
		
		// initView runs inside this constructor, before any subclass field initializer or
		// constructor body. It can rely only on its arguments and on the fields assigned above.
		initView(pDataProvider , pPageData , params) ;
	}
	
	 
	 public  ViewHolderBaseClass(View pRootView,Fragment pFragment) {
		 this(pRootView ,  pFragment , null , null) ;
	 }
	 
	 
	 public ViewHolderBaseClass(View pRootView) {
		 this(pRootView , null) ;
	 }
	 
	 public ViewHolderBaseClass(Context context , int resourceId) {
		 this(LayoutInflater.from(context).inflate(resourceId, null)) ;
	 }
	 
	 public ViewHolderBaseClass(Context context , int resourceId , Fragment pFragment) {
		 this(LayoutInflater.from(context).inflate(resourceId, null) , pFragment) ;
	 }
	 
	 public Context getContext() {
		return pContext;
	}
	 
	 public Activity getActivity() {
		return pActivity;
	}
	 
	 public View getRootView() {
		return pRootView;
	}
	 
	public void updateView(DataProviderBaseClass pDataProvider , Object... prarms) {
		
	}
	public void showView() {
		pRootView.setVisibility(View.VISIBLE) ;
	}
	
	public void hideView() {
		pRootView.setVisibility(View.GONE) ;
	}
	
	public boolean isVisiable() {
		// Returns false for a null root, which is the case when construction received a null view.
		return pRootView != null && (pRootView.getVisibility() == View.VISIBLE) ;
	}
	 
	public Handler getHandler() {
		// Created on first use with the no-argument Handler constructor, so it binds to the looper
		// of the thread that first calls this method.
		if (pHander == null) {
			pHander = new Handler() ;
		}
		return pHander ;
	}
	
	public void removeProgressBar() {
		
	}
	
	public void showProgressBar() {
		
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false ;
	}
	
	public void clear() {
	}

	public abstract void initView(DataProviderBaseClass pDataProvider, DataHolderKeyParamsBaseClass pPageData , Object... params) ;
	
	
}
