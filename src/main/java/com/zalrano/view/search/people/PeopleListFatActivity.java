/*
 * Hosts a people-list fragment in its own screen and gives callers one static entry point per list
 * kind. Each jumpToThisFor… method asks PeopleListFatFragment for a ready-made argument bundle and
 * passes it to jumpToThis, which builds the Intent and starts it from the fragment if one is
 * given, otherwise from the activity. onCreate hands the Intent extras to the fragment as its
 * arguments and attaches it under this class's simple name as tag. The Handler field is static, so
 * every instance of this activity shares it.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zalrano.activity.R;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.view.ZalranoFragmentActivity;

import org.apache.log4j.Logger;

public class PeopleListFatActivity extends ZalranoFragmentActivity {

	private final  Logger logger = Logger.getLogger(PeopleListFatActivity.class);
	
	/**
	 * The fragment on screen; after recreation onCreate swaps in the instance the fragment manager
	 * already holds.
	 */
	public PeopleListFatFragment mFragment;
	private FragmentTransaction mTransaction;
	
	public final static int RESULT_FOR_SEARCH = 11231;
	
	/**
	 * Passes -1 so the request-code check below fails and a plain startActivity is used.
	 */
	public static void jumpToThis(final Activity activity, final Fragment fragment,final Bundle bundle){
		jumpToThis(activity, fragment, bundle, -1);
	}
	
	/**
	 * The fragment wins when both are given, and nothing starts when both are null. Only a
	 * positive requestCode asks for a result. When the fragment starts it, the result goes back to
	 * that fragment rather than to its activity.
	 */
	public static void jumpToThis(final Activity activity, final Fragment fragment,final Bundle bundle, final int requestCode){
		Intent intent = null;
		if(null != fragment){
			intent = new Intent(fragment.getActivity(),PeopleListFatActivity.class);
			intent.putExtras(bundle);
			if(requestCode > 0){
				fragment.startActivityForResult(intent, requestCode);
			}else{
				fragment.startActivity(intent);
			}
		}else if(activity != null){
			intent = new Intent(activity,PeopleListFatActivity.class);
			intent.putExtras(bundle);
			if(requestCode > 0){
				activity.startActivityForResult(intent, requestCode);
			}else{
				activity.startActivity(intent);
			}
		}
	}
	
	
	//searchList pageList
	public static void jumpToThisForSearch(final Activity activity, final Fragment fragment,final String keyWord,final int requestCode){
		// The keyword becomes the fragment's search bundle and requestCode is forwarded unchanged.
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForSearch(keyWord), requestCode);
	}
	public static void jumpToThisForSearch(final Activity activity, final Fragment fragment,final String keyWord){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForSearch(keyWord));
	}
	
	
	public static void jumpToThisForVIP(final Activity activity, final Fragment fragment){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForVIP());
	}
	//People May Know
	public static void jumpToThisForPeopleMayKnow(final Activity activity, final Fragment fragment){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForPeopleMayKnow());
	}
	//search from @ friend user
	public static void jumpToThisForSearchFromAt(final Activity activity, final Fragment fragment,final String keyWord){
		// The fragment argument is not used here, so activity must be non-null. The result comes
		// back to it under AtFollowsActivity.ACTIVITY_RESULT_SEARCH.
		final Intent intent = new Intent(activity,PeopleListFatActivity.class);
		intent.putExtras(PeopleListFatFragment.getBundleForSearchFromAt(keyWord));
		activity.startActivityForResult(intent, AtFollowsActivity.ACTIVITY_RESULT_SEARCH);
	}
	//friend list from third sns
	public static void jumpToThisForSnsFriendsList(final Activity activity, final Fragment fragment,final ThirdSNS typeEnum){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForSnsFriendsList(typeEnum));
	}
	//friend list from third sns
	public static void jumpToThisForSnsFriendsList(final Activity activity, final Fragment fragment,final String typeStr){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForSnsFriendsList(typeStr));
	}
	
	//hot user list
	public static void jumpToThisForHotUser(final Activity activity, final Fragment fragment){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForHotUser());
	}
	
	//nearby user
	public static void jumpToThisForNearbyUser(final Activity activity, final Fragment fragment){
		// No coordinates and isFromZalrano false.
		jumpToThisForNearbyUser(activity, fragment,null, null, false);
	}
	/**
	 * lat and lon may be null, as the two-argument overload passes.
	 */
	public static void jumpToThisForNearbyUser(final Activity activity, final Fragment fragment,final String lat,final String lon,final boolean isFromZalrano){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForNearbyUser(lat,lon,isFromZalrano));
	}
	/**
	 * A null data starts nothing; otherwise its sLatitude and sLongitude are passed with
	 * isFromZalrano set to true.
	 */
	public static void jumpToThisForNearbyUser(final Activity activity, final Fragment fragment,final V2StreamItemDS data){
		if(null != data){
			jumpToThisForNearbyUser(activity, fragment, data.sLatitude,data.sLongitude, true);
		}
	}
	
	//users' fans pageList
	public static void jumpToThisForFans(final Activity activity, final Fragment fragment,final String idOfSearcher){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForFans(idOfSearcher));
	}
	public static void jumpToThisForVisitors(final Activity activity, final Fragment fragment,final String idOfSearcher){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForVisitors(idOfSearcher));
	}
	public static void jumpToThisForFollows(final Activity activity, final Fragment fragment,final String idOfSearcher){
		jumpToThis(activity, fragment, PeopleListFatFragment.getBundleForFollows(idOfSearcher));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_user_homepage_activity_layout);
		// A fresh fragment is always built with the extras, but it is thrown away if the manager
		// already holds one under this tag.
		mFragment = new PeopleListFatFragment();
		mFragment.setArguments(getIntent().getExtras());
		mTransaction = getSupportFragmentManager().beginTransaction();	
		// After a rotation or process restore, the old fragment is still registered under the tag.
		// Adding another one would stack two lists in the container.
		if(getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName()) instanceof PeopleListFatFragment){
			mFragment = (PeopleListFatFragment) getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
		}else{
			mTransaction.add(R.id.seven_user_homepage_activity_fragment_container, mFragment, getClass().getSimpleName());
		}
		// Committing while state loss is allowed avoids an exception if state was already saved,
		// at the cost of the add possibly not being kept. The field is cleared because a committed
		// transaction cannot be reused.
		mTransaction.commitAllowingStateLoss();
		mTransaction = null;
	}
	
	@Override
	public void onResume() {
		logger.debug("onResume()");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.debug("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {
		logger.debug("onStop()");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		logger.debug("onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		logger.debug("onPause()");
		super.onPause();
	}
	
	
	
	
	/***********    the action about a phone activity's basic setting     *************/
	
	private static Handler mHandler ;
	
	/**
	 * Creates the Handler lazily, bound to the calling thread's Looper. Because the field is
	 * static, a second instance reuses the first one's Handler.
	 */
	@Override
	public void initHandler() {
		if(null == mHandler){
			mHandler = new Handler();
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// A null token removes every pending callback and message. The field is then cleared, so
		// the next initHandler makes a new one. Being static, this also affects any other live
		// instance.
		if(null != mHandler){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	
}
