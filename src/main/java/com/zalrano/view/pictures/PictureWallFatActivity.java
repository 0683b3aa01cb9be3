/*
 * Hosts one picture-wall fragment and offers static launchers that each build an Intent with a
 * bundle from PictureWallTypeManager for one listing mode. onCreate hands those intent extras
 * unchanged to the fragment as its arguments. It then either reuses a fragment already registered
 * under the activity's class name or adds the new one to the container. A static Handler is shared
 * by every instance: initHandler creates it lazily, getHandler returns it, and releaseHandler
 * clears its queued work and drops it.
 */
package com.zalrano.view.pictures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.activity.R;
import com.zalrano.view.ZalranoFragmentActivity;

/**
 * @category Fat Activity
 */
public class PictureWallFatActivity extends ZalranoFragmentActivity {

	/** 日历列表 */
	public static void jumpToThisForCalendarList( Context context, PictureWallTypeManager.PictureWallType ignore, String calendar_user, String calendar_calendar ) {
		// Every launcher below follows this pattern: the manager's bundle becomes the intent
		// extras, which onCreate later passes to the fragment as its arguments.
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForCalendarList( calendar_user, calendar_calendar ) );
		context.startActivity( intent );
	}
	
	/** 放大镜，搜索TAG标签，普通文本 */
	public static void jumpToThisForSearchByLabel( Context context, String search_key ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForSearchByLabel( search_key ) );
		context.startActivity( intent );
	}
	
	/** 大家都在说，热词 */
	public static void jumpToThisForSearchByLabelAndTitle( Context context, String search_key ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForSearchByLabelAndTitle( search_key ) );
		context.startActivity( intent );
	}
	
	/** 放大镜，搜索标签，搜索特效标签 */
	public static void jumpToThisForSearchByEffect( Context context, String search_key, String search_effect ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForSearchByEffect( search_key, search_effect ) );
		context.startActivity( intent );
	}
	
	/** 放大镜，分类，顶级 ? 放大镜，类型/分类，次级分类 */
	public static void jumpToThisForSearchByTypeSubType( Context context, String search_key, String type, String subtype ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForSearchByTypeSubType( search_key, type, subtype ) );
		context.startActivity( intent );
	}
	
	/** 广场 */
	public static void jumpToThisForColumn( Context context, String column_type, String column_sort ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForColumn( column_type, column_sort ) );
		context.startActivity( intent );
	}
	
	/** 最新 */
	public static void jumpToThisForLatest( Context context ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForLatest() );
		context.startActivity( intent );
	}

	/** Star News */
	public static void jumpToThisForStarnews( Context context ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForStarnews() );
		context.startActivity( intent );
	}
	
	/** 关注 */
	public static void jumpToThisForFocus( Context context ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForFocus() );
		context.startActivity( intent );
	}

	/** 
	 * 用户点赞的图片列表
	 * */
	public static void jumpToThisForPraisePicList( Context context, String paramUserId ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForPraisePicList( paramUserId ) );
		context.startActivity( intent );
	}

	/** 
	 * 用户收藏的图片列表
	 * */
	public static void jumpToThisForFavoritePicList( Context context, String paramUserId ) {
		Intent intent = new Intent( context, PictureWallFatActivity.class );
		intent.putExtras( PictureWallTypeManager.getBundleForFavoritePicList( paramUserId ) );
		context.startActivity( intent );
	}
	
	/**
	 * Holds the fragment built in onCreate, or the restored instance when one is found under the
	 * tag.
	 */
	private PictureWallFatFragment mFragment;
	/**
	 * Lives only during onCreate and is set back to null right after the commit.
	 */
	private FragmentTransaction mTransaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.seven_picture_wall_activity_layout );
		mFragment = new PictureWallFatFragment();
		// Arguments are set before the reuse check, so when a restored fragment is found this new
		// instance and its arguments are discarded.
		mFragment.setArguments( getIntent().getExtras() );
		// The transaction is begun on both paths, so on the reuse path an empty transaction is
		// committed.
		mTransaction = getSupportFragmentManager().beginTransaction();
		// Reuse a fragment restored by the fragment manager instead of adding a second one
		if( getSupportFragmentManager().findFragmentByTag( getClass().getSimpleName() ) instanceof PictureWallFatFragment ) {
			mFragment = (PictureWallFatFragment) getSupportFragmentManager().findFragmentByTag( getClass().getSimpleName() );
		}else {
			// The tag comes from Class.getSimpleName, not the overridden getSimpleName below; for
			// this class it yields "PictureWallFatActivity", but a subclass would get its own
			// name.
			mTransaction.add( R.id.seven_picture_wall_fragment_container, mFragment, getClass().getSimpleName() );
		}
		// Unlike commit(), commitAllowingStateLoss does not throw IllegalStateException when the
		// activity's state has already been saved.
		mTransaction.commitAllowingStateLoss();
		mTransaction = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * This fixed string matches the fragment tag from getClass() only for this class itself, not
	 * for subclasses.
	 */
	@Override
	protected String getSimpleName() {
		return "PictureWallFatActivity";
	}

	/**
	 * Because the field is static, one Handler is shared by all instances of this activity and can
	 * outlive any single one.
	 */
	private static Handler mHandler;
	
	@Override
	public void initHandler() {
		// new Handler() binds to the calling thread's Looper, so initHandler must run on a thread
		// that has one, such as the main thread.
		if( mHandler == null ) {
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if( null != mHandler ) {
			// Passing null removes every pending callback and message. Because the Handler is
			// shared, releasing it from one instance also clears work queued by any other.
			mHandler.removeCallbacksAndMessages( null );
		}
		mHandler = null;
	}
}
