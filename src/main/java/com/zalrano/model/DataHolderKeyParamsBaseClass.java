/*
 * Resolves which Bundle holds a screen's parameters and hands it to subclasses through
 * parseBundle. initParams, run from the constructor, prefers a saved-instance Bundle, then the
 * fragment's arguments, then the activity's intent extras, and records in mDataSource which source
 * won. The chosen Bundle, activity and fragment are kept for later reads by subclasses.
 */
package com.zalrano.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalrano.util.Logger;

public abstract class DataHolderKeyParamsBaseClass {
	protected final String 			TAG	= getClass().getSimpleName();
	
	protected void LoggerInfo(final String msg){
		Logger.info(TAG, msg);
	}
	protected void LoggerWarn(final String msg){
		Logger.warn(TAG, msg);
	}
	protected void LoggerDebug(final String msg){
		Logger.debug(TAG, msg);
	}
	protected void LoggerError(final String msg){
		Logger.error(TAG, msg);
	}
	
	public static final int DATA_SOURCE_FROM_LAST_PAGE 	   = 1;
	public static final int DATA_SOURCE_FROM_SAVEDINSTANCE = 2;


	private Bundle			pValidBundle;
	/**
	 * Stays DATA_SOURCE_FROM_LAST_PAGE unless initParams receives a non-null saved state.
	 */
	private int 			mDataSource  = DATA_SOURCE_FROM_LAST_PAGE;						//valid: save or last page
	private Activity 		pActivity;
	private Fragment		pFragment;
	
	/**
	 * parseBundle is called during this constructor, before the subclass's own field initializers
	 * have run.
	 */
	public DataHolderKeyParamsBaseClass(final Bundle savedInstanceState, final Activity activity, final Fragment fragment) {
		initParams(savedInstanceState, activity, fragment);
	}
	
	public int getDataSourceType(){
		return mDataSource;
	}
	
	public Activity getActivity(){
		return pActivity;
	}
	
	/**
	 * With activity null, the fragment's activity is used instead. A null bundle is replaced by an
	 * empty Bundle, so parseBundle always gets a non-null argument. For example, no saved state,
	 * no fragment and an intent without extras gives an empty Bundle with source
	 * DATA_SOURCE_FROM_LAST_PAGE.
	 */
	protected void initParams(final Bundle savedInstanceState, Activity activity, final Fragment fragment) {
		if(activity == null){
			activity = fragment.getActivity();
		}
		
		if(savedInstanceState == null) {
			if(Logger.isLoggingEnabled()) LoggerInfo("\t savedInstance == null ...");
			if(fragment != null){
				if(Logger.isLoggingEnabled()) LoggerInfo("\t fragment != null ...");
				pValidBundle = fragment.getArguments();
			}else{
				if(Logger.isLoggingEnabled()) LoggerInfo("\t fragment == null ...");
				pValidBundle = activity.getIntent().getExtras();
			}
		} else {
			if(Logger.isLoggingEnabled()) LoggerInfo("\t savedInstance != null ...");
			pValidBundle = savedInstanceState;
			mDataSource  = DATA_SOURCE_FROM_SAVEDINSTANCE;
		}
		
		if(Logger.isLoggingEnabled()) LoggerInfo("\t pValidBundle = "+pValidBundle);
		
		if(pValidBundle == null) {
			if(Logger.isLoggingEnabled()) LoggerInfo("\t pValidBundle = null , new a empty one ...");
			pValidBundle = new Bundle();
		}
		pActivity   = activity;
		pFragment 	= fragment;
		parseBundle(getBundle());
    }
	
	public Bundle getBundle(){
		return pValidBundle;
	}
	
	/**
	 * Unlike initParams, a null bundle is stored as is, and parsing happens only when
	 * isParseBundle is true.
	 */
	public void setBunlle(final Bundle bundle, final boolean isParseBundle){
		pValidBundle = bundle;
		if(isParseBundle){
			parseBundle(pValidBundle);
		}
	}
	
	public Fragment getFragment(){
		return pFragment;
	}
	
	public void setFragment(final Fragment mFragment){
		pFragment = mFragment;
	}
	
	public abstract void parseBundle  (final Bundle bundle);
	public abstract void packingBundle(final Bundle bundle);
	
}
