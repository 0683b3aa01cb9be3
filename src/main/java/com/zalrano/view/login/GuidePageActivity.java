/*
 * Shows a full-screen guide as a swipeable ViewPager of four pages, all built once when the
 * adapter is created. The first three pages show the drawable at their index. The last page uses
 * its own layout with a start button. Both that button and the back key finish the activity with
 * RESULT_OK, so the caller gets the same result either way.
 */
package com.zalrano.view.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.view.ZalraNoActivity;

import java.util.ArrayList;

public class GuidePageActivity extends ZalraNoActivity {
	/**
	 * Page drawables by index; the array length sets the page count. The last entry is never
	 * applied, because the last page inflates its own layout.
	 */
	private final int START_VIEWS_ID[] = {R.drawable.seven_guide_1, R.drawable.seven_guide_2, R.drawable.seven_guide_3, R.drawable.seven_guide_4};

	private MyPagerView		adapter;
	private ViewPager						pager;
	private static Handler			mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.seven_guide_page);

		pager = (ViewPager)findViewById(R.id.guide_view_pager);
		adapter = new MyPagerView();
		pager.setAdapter(adapter);
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		// Unbinds drawables before super.onDestroy while the root view can still be found.
		unbindDrawables(findViewById(R.id.guide_page));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);

		setResult(RESULT_OK);
		finish();
		return true;
	}

	/**
	 * Holds every page view in memory. instantiateItem reattaches the prebuilt view for a
	 * position, and destroyItem detaches it, so each view has at most one parent at a time.
	 */
	class MyPagerView extends PagerAdapter{
		private ArrayList<View> 					mViewList;

		public MyPagerView() {
			mViewList = new ArrayList<View>();

			for (int n = 0, len = START_VIEWS_ID.length; n < len; n++)
				mViewList.add(createItemView(n, n == (len - 1)));
		}

		@Override
		public int getCount() {
			return START_VIEWS_ID.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViewList.get(position);
			container.addView(view);
			return view;
		}

		private View createItemView(int id, boolean last){
			RelativeLayout view = null;

			if (last){
				// Inflated with no parent; instantiateItem attaches it to the pager later.
				view = (RelativeLayout)getLayoutInflater().inflate(R.layout.seven_guide_view_3, null);

				ImageView button = (ImageView)view.findViewById(R.id.seven_guide_4_start);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
			}else{
				view = (RelativeLayout)getLayoutInflater().inflate(R.layout.seven_guide_view_1, null);

				ImageView page = (ImageView)view.findViewById(R.id.page_view);
				page.setBackgroundResource(START_VIEWS_ID[id]);
			}
			
			return view;
		}
	}
	

	@Override
	public void initHandler() {
		// Static handler shared by all instances and created only once until releaseHandler clears
		// it.
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
}
