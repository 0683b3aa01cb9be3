/*
 * Turns a FrameLayout into a pull-to-refresh and load-more container. A refresh bar inflated in
 * the constructor sits at child index 0, the ListView declared in XML at index 1, and onLayout
 * stacks the list just below the bar's top offset mPading. dispatchTouchEvent feeds events to a
 * GestureDetector whose onScroll drags both children through move(). On release, FlingRunnable,
 * paced by a Scroller, drives the bar back to hidden or down to top 0, where onRefresh calls the
 * listener. Callers must answer each listener call with the no-argument onRefreshComplete() or
 * onLoadMoreComplete(), which clear the locks blocking further refreshes and loads.
 */
package com.zalrano.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ViewPagerForSwiper;
import com.zalrano.view.customview.CustomViewEmptyTips;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own gesture listener, for finger drags, and its own animation listener, for the
 * arrow's rotate animations.
 */
public class SimplePullDownView extends FrameLayout implements GestureDetector.OnGestureListener, Animation.AnimationListener {

	private String TAG = "SimplePullDownView";
	/**
	 * Refresh bar height in pixels, read from updatebar_height in init. The bar's top runs from
	 * -MAX_LENGHT (fully hidden) through 0 (fully shown) to positive values when pulled past its
	 * height.
	 */
	private int MAX_LENGHT = 0;
	private LinearLayout mFirstChild;

	private OnRefreshListioner mRefreshListioner;
	private TextView mTitle;
	private ImageView mArrow;
	private Animation mAnimationUp;
	private Animation mAnimationDown;
	private FrameLayout mUpdateContent;
	private ProgressBar mProgressBar;
	private ProgressBar mProgressBar2;
	private ListView mListView;
	private TextView more;
	/**
	 * Current top of the refresh bar. onLayout places the bar at this value and the list directly
	 * below it, so each offset must also be written here or the next layout undoes it.
	 */
	private int mPading;
	/**
	 * Bar top seen by the previous updateView call; comparing it with the new top detects the bar
	 * crossing 0, which starts the arrow rotation.
	 */
	private int mLastTop;
	private GestureDetector mDetector;
	private MotionEvent downEvent;
	private float lastY;
	/**
	 * Target top for the running fling; move() clamps each fling step so the bar stops exactly
	 * here.
	 */
	private int mDestPading; 
	private FlingRunnable mFlinger;
	/**
	 * mState holds one of these three values or -1 for idle. STATE_REFRESH blocks release on
	 * ACTION_UP and limits dragging down to top 0.
	 */
	private final int STATE_REFRESH = 1;
	private final int SCROLL_TO_CLOSE = 2;
	private final int SCROLL_TO_REFRESH = 3;
	/**
	 * Finger travel is scaled by this factor, so a 100px drag moves the bar 70px.
	 */
	private final double SCALE = 0.7;
	private final int CLOSEDELAY = 300;//300毫秒
	private final int REFRESHDELAY = 300;//300毫秒

	/**
	 * The two locks keep refresh and load-more mutually exclusive; only the no-argument completion
	 * methods clear them.
	 */
	private boolean lockDoMore = false;
	private boolean lockDoRefresh = false;
	private int mState = STATE_REFRESH;

	private String pulldowntorefresh;
	private String releasetorefresh;
	private String loading;
	private String update_time;
	private String mDate;
	private boolean isAutoLoadMore = true;
	private boolean hasMore = false;
	private boolean isEnd = true;
	private boolean listviewDoScroll = false;

	/**
	 * While true, dispatchTouchEvent rejects every event; onLoadMoreComplete clears it.
	 */
	private boolean isFirstLoading = false;
	private RelativeLayout foot;
	private LinearLayout footer_layout;
	/**
	 * Ensures the first ACTION_MOVE of a gesture cancels the pending long-press check, and later
	 * moves skip the removal.
	 */
	private boolean mPendingRemoved = false;
	private AbsListView.OnScrollListener mOnScrollListener;
	private AbsListView.OnScrollListener mInnerScrollListener;
	private CheckForLongPress mPendingCheckForLongPress = new CheckForLongPress();

	/**
	 * First stage of the simulated long press, posted on ACTION_DOWN for the system long-press
	 * timeout plus 100ms; any move or ACTION_UP removes it first.
	 */
	private class CheckForLongPress implements Runnable {
		public void run() {
			// only simulate the long press when the list actually handles long clicks
			if (mListView.getOnItemLongClickListener() != null) {
				postDelayed(mPendingCheckForLongPress2, 100);
			}
		}
	}
	private CheckForLongPress2 mPendingCheckForLongPress2 = new CheckForLongPress2();
	private class CheckForLongPress2 implements Runnable {
		public void run() {
			// after a long press, cancel the gesture in the children and ignore further events until the next down
			mLongPressing = true;
			// Builds a cancel at the saved down position, timed one long-press timeout after the
			// down event, so children drop their pressed state.
			MotionEvent e = MotionEvent.obtain(downEvent.getDownTime(), downEvent.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, downEvent.getX(), downEvent.getY(), downEvent.getMetaState());
			// Calls FrameLayout's dispatch directly, bypassing this class's override, so the
			// cancel reaches children without any pull handling.
			SimplePullDownView.super.dispatchTouchEvent(e);
		}
	}
	private boolean mLongPressing;

	private boolean bFirstIn = true;
	private LinearLayout mEmptyViewContainer;
	private View mEmptyViewContent;
	/**
	 * Set from the unnamespaced "useempty" attribute, defaulting to true; the one-argument
	 * constructor leaves it false.
	 */
	private boolean bUseEmpty;
	private boolean bEnableFirstInAutoRefresh = false;

	public SimplePullDownView(Context context) {
		super(context);
		// The detector must exist before init(), which turns off its long-press detection.
		mDetector = new GestureDetector(context, this);
		mFlinger = new FlingRunnable();
		init();
		addRefreshBar();
	}

	public SimplePullDownView(Context context, AttributeSet att) {
		super(context, att);
		bUseEmpty = att.getAttributeBooleanValue(null, "useempty", true);
		mDetector = new GestureDetector(this);
		mFlinger = new FlingRunnable();
		init();
		addRefreshBar();
	}

	public void enableFirtInAutoRefresh(boolean b){
		bEnableFirstInAutoRefresh = true;
	}

	private void addRefreshBar() {
		mAnimationUp = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
		mAnimationUp.setAnimationListener(this);
		mAnimationDown = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
		mAnimationDown.setAnimationListener(this);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.refresh_bar, null);

		// Added before any XML children are inflated, so the bar takes index 0 and the list
		// declared in XML lands at index 1.
		addView(v);
		mFirstChild = (LinearLayout) v;
		mUpdateContent = (FrameLayout) this.getChildAt(0).findViewById(R.id.iv_content);
		mArrow = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mArrow.setLayoutParams(lp);
		mArrow.setImageResource(R.drawable.arrow_down);
		mUpdateContent.addView(mArrow);
		// The arrow and the spinner share iv_content; hiding the arrow here leaves the spinner
		// showing initially.
		mArrow.setVisibility(View.GONE);

		LayoutParams lp2 = new LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.eighteen_dip), getResources()
						.getDimensionPixelSize(R.dimen.eighteen_dip));

		// 17 equals Gravity.CENTER (CENTER_HORIZONTAL | CENTER_VERTICAL), centring the spinner in
		// the content frame.
		lp2.gravity = 17;
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_style_one_black));
		mProgressBar.setLayoutParams(lp2);
		mUpdateContent.addView(mProgressBar);

		// Searches the whole tree, which so far holds only the bar, so this finds the bar's title.
		mTitle = (TextView) this.findViewById(R.id.tv_title);

	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
		mOnScrollListener = onScrollListener;
	}


	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires the ListView to be this view's only XML child; any other view at index 1 makes
		// the cast fail.
		mListView = (ListView) this.getChildAt(1);

		// footer_layout stays registered as the list footer while updateCommon adds or removes the
		// foot row inside it, so the list's footer count never changes.
		footer_layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_main, null);
		foot = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.ref, null);
		more = (TextView) foot.findViewById(R.id.ref);
		mProgressBar2 = (ProgressBar) foot.findViewById(R.id.refbar);

		if(bUseEmpty){
			mEmptyViewContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_main, null);
			// The empty-tips content is shown as a list header, so it scrolls and pulls with the
			// list even when there are no data rows.
			mListView.addHeaderView(mEmptyViewContainer);
		}
		mListView.addFooterView(footer_layout);
		mListView.setFooterDividersEnabled(false); 
		mListView.setHeaderDividersEnabled(false); 
		foot.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// In auto mode the scroll listener loads more, so a click on the row only loads in
				// manual mode.
				if (!isAutoLoadMore) {
					onLoadMore();
				}
			}
		});
		mListView.setOnScrollListener(mInnerScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				if(Logger.isLoggingEnabled()) Log.i(TAG, "isEnd = " + isEnd + "  hasmore = " + hasMore + " isAutoLoadMore =" + isAutoLoadMore);
				// Auto load fires on any scroll-state change while the last row is visible and
				// more data exists; onLoadMore's locks drop repeats.
				if (isEnd && hasMore && isAutoLoadMore) {
					onLoadMore();
				}
				// The outer listener is only forwarded to on SDK 8 and later.
				if (mOnScrollListener != null && Build.VERSION.SDK_INT >= 8) {
					mOnScrollListener.onScrollStateChanged(view, scrollState); 
				}


			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(Logger.isLoggingEnabled()) Log.i(TAG, "first = " + firstVisibleItem + " , visable = " + visibleItemCount + " , total = " + totalItemCount + " , hasMore = " + hasMore);
				if (isAutoLoadMore) {
					// With the "+ 0" threshold the end is reached once the last row is visible:
					// first 10, visible 5, total 15 gives 15 < 15 false, so isEnd is true.
					if (firstVisibleItem + visibleItemCount < totalItemCount
							+ 0) {
						isEnd = false;
					} else {
						isEnd = true;
					}
				}
				if (mOnScrollListener != null && Build.VERSION.SDK_INT >= 8) {
					mOnScrollListener.onScroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
				}


				// Hides the view while rows move up (first visible position grows) and shows it
				// while they move back; with no change it is hidden only at the end of the list.
				if(mViewToHide != null){
					if(firstVisibleItem > mLastFirstVisiblePosition) {
						hideView(mViewToHide, true);
					}else if(firstVisibleItem == mLastFirstVisiblePosition) {
						if(isEnd && mViewToHide != null){
							hideView(mViewToHide, true);
						}
					}else{
						hideView(mViewToHide, false);
					}
					mLastFirstVisiblePosition = firstVisibleItem;
				}



			}

		});


	}

	private View mViewToHide;
	public void setViewToHide(View view) {
	}
	public void setViewToHide() {
	}
	private int mLastFirstVisiblePosition = 0;
	/**
	 * isOn true means hide. Each animation starts only if it is not already running and the view
	 * is in the opposite visibility; the animation listeners set the final visibility when it
	 * ends.
	 */
	public void hideView(View view, boolean isOn) {
		if(view == null){
			return;
		}
		if(! isOn){
			//hide = false
			if ((mShowAnimation.hasEnded() || !mShowAnimation.hasStarted()) && view.getVisibility() == View.GONE) {
				view.startAnimation(mShowAnimation);
			}
		}else{
			//hide = true
			if ((mHideAnimation.hasEnded() || !mHideAnimation.hasStarted()) && view.getVisibility() == View.VISIBLE) {
				view.startAnimation(mHideAnimation);
			}
		}
	}

	/**
	 * Forces the refreshing look. Only a negative top is moved: a bar at -60 is offset by +60 to
	 * top 0, while a bar at or below 0 stays where it is.
	 */
	public void moveToTop() {
		mState = STATE_REFRESH;
		int startdistance = 0;
		if (mFirstChild.getTop() < 0) {
			startdistance = mFirstChild.getTop();
		}
		mFirstChild.offsetTopAndBottom(-startdistance);
		mListView.offsetTopAndBottom(-startdistance);
		// Syncs mPading so the next layout keeps the bar where it was just moved.
		mPading = mFirstChild.getTop();
		mTitle.setText(R.string.TKN_text_doing_updateing);
		mProgressBar.setVisibility(View.VISIBLE);
		mArrow.setVisibility(View.GONE);
		mLastTop = mFirstChild.getTop();
		invalidate();
	}

	/**
	 * With no view given, builds a CustomViewEmptyTips whose height is marginTop, or 45% of
	 * DisplayHelper.DISPLAY_HEIGHT when marginTop <= 0 (1000 gives 450). The content is only
	 * stored; updateCommon puts it into the header when the list has no data rows.
	 */
	private void initEmptyView(View emptyView, int emptyViewStyle, int marginTop) {
		if (emptyView == null) {
			CustomViewEmptyTips vEmptyTips = new CustomViewEmptyTips(getContext());
			if(marginTop <= 0){
				marginTop = (int) (DisplayHelper.DISPLAY_HEIGHT * 0.45);
			}
			vEmptyTips.setStyle(emptyViewStyle);
			vEmptyTips.setClickable(true);
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, marginTop);
			vEmptyTips.setLayoutParams(pp);

			emptyView = vEmptyTips;
		}
		mEmptyViewContent = emptyView;
	}
	public void initEmptyView(int emptyViewStyle) {
		initEmptyView(null, emptyViewStyle);
	}
	public void initEmptyView(int emptyViewStyle, int marginTop) {
		initEmptyView(null, emptyViewStyle, marginTop);
	}
	public void initEmptyView(View emptyView) {
		// The style argument is only read when emptyView is null, so with a supplied view the 10
		// does not affect it.
		initEmptyView(emptyView, 10);

	}

	private void initEmptyView(View emptyView, int emptyViewStyle) {
		initEmptyView(emptyView, emptyViewStyle, -1);
	}

	private void addEmptyHeaderView(){
		// Clearing first keeps the content from being added twice, since a view can have only one
		// parent.
		mEmptyViewContainer.removeAllViews();
		if(mEmptyViewContent != null)
			mEmptyViewContainer.addView(mEmptyViewContent);
	}
	private void removeEmptyHeaderView(){
		mEmptyViewContainer.removeAllViews();
	}

	private Animation mShowAnimation;
	private Animation mHideAnimation;
	/**
	 * Hide slides the view 500px down over 500ms, accelerating; show slides it back from 500px,
	 * decelerating. A TranslateAnimation does not change visibility, so each end listener sets
	 * GONE or VISIBLE.
	 */
	private void initAnimations(final View view) {
		if(view == null){
			mHideAnimation = null;
			mShowAnimation = null;
		}else{
			mHideAnimation = new TranslateAnimation(0, 0, 0, 500);
			mHideAnimation.setInterpolator(new AccelerateInterpolator());
			mHideAnimation.setDuration(500);
			mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			mShowAnimation = new TranslateAnimation(0, 0, 500, 0);
			mShowAnimation.setInterpolator(new DecelerateInterpolator());
			mShowAnimation.setDuration(500);
			mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	private void init() {
		MAX_LENGHT = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		// Children may draw outside their own bounds while offset.
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		// Long press is taken from the detector so a still finger keeps producing onScroll; long
		// presses are simulated by CheckForLongPress instead.
		mDetector.setIsLongpressEnabled(false);

		// Starts with the bar fully hidden above the list.
		mPading = -MAX_LENGHT;
		mLastTop = -MAX_LENGHT;

		pulldowntorefresh = getContext().getText(R.string.drop_dowm).toString();
		releasetorefresh = getContext().getText(R.string.release_update).toString();
		loading = getContext().getText(R.string.doing_update).toString();
		update_time = getContext().getText(R.string.update_time).toString();
	}

	/**
	 * Positive deltaY moves both children up, toward hiding the bar. scroll is true for fling
	 * steps and false for finger drags. Returns true when the drag was taken; onScroll passes this
	 * back as the detector's result.
	 */
	private boolean move(float deltaY, boolean scroll) {
		boolean ret = false;
		// Pushing up with the bar already hidden moves nothing and returns false, so the list can
		// scroll instead.
		if (!scroll && deltaY > 0 && mFirstChild.getTop() == -MAX_LENGHT) {
			mPading = -MAX_LENGHT;
		}else if (scroll) {
			// Clamps the step to land on mDestPading. Top -10, target -60, delta 70: -80 < -60, so
			// delta becomes 50 and the top ends at -60. From -60 toward 0, the first step becomes
			// the whole -60.
			if (mFirstChild.getTop() - deltaY < mDestPading) {
				deltaY = mFirstChild.getTop() - mDestPading;
			}
			mFirstChild.offsetTopAndBottom((int) -deltaY);
			mListView.offsetTopAndBottom((int) -deltaY);
			mPading = mFirstChild.getTop();
			// Reaching top 0 on a fling to 0 starts the refresh; onRefresh sets STATE_REFRESH, so
			// it fires once.
			if (mDestPading == 0 && mFirstChild.getTop()==0 && mState == SCROLL_TO_REFRESH) {

				onRefresh();

			}
			updateView();
			invalidate();
			// requestLayout makes onLayout re-place both children from the updated mPading.
			requestLayout();
			ret = true;
		} else {

			// Free movement unless refreshing; during a refresh only dragging down is limited, so
			// the bar cannot go past top 0.
			if (mState != STATE_REFRESH || deltaY > 0) {
				mFirstChild.offsetTopAndBottom((int) -deltaY);
				mListView.offsetTopAndBottom((int) -deltaY);
				mPading = mFirstChild.getTop();
			} else if (mState == STATE_REFRESH && deltaY < 0 && mFirstChild.getTop() <= 0) {
				// Clamps the downward drag at 0: top -20, delta -30 gives 10 > 0, so delta becomes
				// -20 and the top ends at 0.
				if (mFirstChild.getTop() - deltaY > 0)
					deltaY = mFirstChild.getTop();
				mFirstChild.offsetTopAndBottom((int) -deltaY);
				mListView.offsetTopAndBottom((int) -deltaY);
				mPading = mFirstChild.getTop();

			}

			// Pushing up past hidden snaps back to -MAX_LENGHT: MAX 60, top -75 gives deltaY 15,
			// offsetting to -60. Returns false so the list takes over.
			if (deltaY > 0 && mFirstChild.getTop() <= -MAX_LENGHT) {
				// clamp the bar back to its fully hidden position
				mPading = -MAX_LENGHT;
				deltaY = -MAX_LENGHT - mFirstChild.getTop();
				mFirstChild.offsetTopAndBottom((int) deltaY);
				mListView.offsetTopAndBottom((int) deltaY);
				mPading = mFirstChild.getTop();
				updateView();
				invalidate();
			} else {
				updateView();
				invalidate();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * During a refresh the loading text is left alone. Otherwise the title follows the bar's side
	 * of 0, and the arrow rotates when crossing it: rotate_up when going negative from >= 0 (not
	 * while closing), rotate_down when going positive from <= 0.
	 */
	private void updateView() {
		String time = mDate == null ? "" : update_time+mDate;

		if (mState != STATE_REFRESH) {
			if (mFirstChild.getTop() < 0) {
				mProgressBar.setVisibility(View.INVISIBLE);
				mArrow.setVisibility(View.VISIBLE);

				mTitle.setText(pulldowntorefresh + time);
				if (mLastTop >= 0 && mState != SCROLL_TO_CLOSE) {
					mArrow.startAnimation(mAnimationUp);
				}
			} else if (mFirstChild.getTop() > 0) {
				mTitle.setText(releasetorefresh + time);
				mProgressBar.setVisibility(View.INVISIBLE);
				mArrow.setVisibility(View.VISIBLE);
				if (mLastTop <= 0) {
					mArrow.startAnimation(mAnimationDown);
				}
			}
		}

		mLastTop = mFirstChild.getTop();
	}

	private boolean release() {
		boolean ret = false;
		if (listviewDoScroll) {
			listviewDoScroll = false;
			ret = true;
		} else {
			// A bar pulled past its full height opens to the refresh position; anything shorter
			// closes.
			if (mFirstChild.getTop() > 0) {
				scrollToUpdate();
			} else {
				scrollToClose();
			}
			invalidate();
		}
		return ret;
	}

	/**
	 * Always asks for MAX_LENGHT over 300ms; the clamp in move() stops it at -MAX_LENGHT even when
	 * the bar was less than fully shown.
	 */
	private void scrollToClose() {
		mDestPading = -MAX_LENGHT;
		mFlinger.startUsingDistance(MAX_LENGHT,CLOSEDELAY);
	}

	private void scrollToUpdate() {
		mState = SCROLL_TO_REFRESH;
		mDestPading = 0;
		// The distance equals the current overpull, so the fling ends at top 0, where move()
		// starts the refresh.
		mFlinger.startUsingDistance(mFirstChild.getTop(),REFRESHDELAY);
	}

	/**
	 * Starts a refresh from code: a fling to top 0 that triggers onRefresh through move().
	 */
	public void showRefreshProgressbar(){
		mState = SCROLL_TO_REFRESH;
		mDestPading = 0;
		mFlinger.startUsingDistance(MAX_LENGHT,REFRESHDELAY);
	}

	private void onRefresh() {
		//刷新
		if (!lockDoMore && !lockDoRefresh) {
			lockDoRefresh = true;
			mState = STATE_REFRESH;
			String time = mDate == null ? "" : update_time+mDate;
			mTitle.setText(loading + time);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrow.setVisibility(View.INVISIBLE);


			if (mRefreshListioner != null) {
				if(bUseEmpty){
					if(null != mEmptyViewContainer){
						mEmptyViewContainer.removeAllViews();
					}
				}
				mRefreshListioner.onRefresh();
			}
		}
	}

	/**
	 * Only this variant clears the locks; the String variant leaves them as they are.
	 */
	public void onRefreshComplete() {
		lockDoMore = false;
		lockDoRefresh = false;
		onRefreshComplete(null);
	}

	public void onRefreshComplete(String time) {
		mDate = getTime();
		// SCROLL_TO_CLOSE stops the rotate_up animation during the close; FlingRunnable turns it
		// into -1 when the fling ends.
		mState = SCROLL_TO_CLOSE;

		mArrow.setImageResource(R.drawable.arrow_down);
		mProgressBar2.setVisibility(View.GONE);
		updateCommon();
		scrollToClose();

	}

	private void updateCommon() {
		// Only header and footer rows mean no data, so the empty content is shown if enabled;
		// otherwise the header is emptied.
		if(mListView.getCount() == mListView.getHeaderViewsCount()+mListView.getFooterViewsCount()) {
			if(bUseEmpty)
				addEmptyHeaderView();
		}else if(mEmptyViewContainer != null) {
			removeEmptyHeaderView();
		}

		if (hasMore) {
			mListView.setFooterDividersEnabled(true);
			more.setText(R.string.more);
			foot.setEnabled(true);
			// The child-count checks add or remove foot only once, since a view cannot be added to
			// a parent twice.
			if(footer_layout.getChildCount() <= 0){
				footer_layout.addView(foot);
			}
			foot.setVisibility(View.VISIBLE);
		} else {
			foot.setEnabled(false);
			if(footer_layout.getChildCount() > 0){
				footer_layout.removeView(foot);
			}
			foot.setVisibility(View.GONE);
		}
	}

	public void onLoadMore() {
		if (!lockDoMore && !lockDoRefresh) {
			lockDoMore = true;
			foot.setEnabled(false);
			// STATE_REFRESH during a load makes ACTION_UP skip release, so a pull during loading
			// does not start a refresh.
			mState = STATE_REFRESH;
			mProgressBar2.setVisibility(View.VISIBLE);
			more.setText(R.string.TKN_text_more_doing_update);
			if (mRefreshListioner != null) {
				mRefreshListioner.onLoadMore();
			}
		}
	}

	public void onLoadMoreComplete(String time) {
		mDate = getTime();
		// -1 is the idle state: none of the named states, so updateView updates the bar again.
		mState = -1;
		mProgressBar2.setVisibility(View.GONE);
		updateCommon();
		if(isFirstLoading){
			isFirstLoading = false;
		}
		foot.setEnabled(true);
	}

	public void onLoadMoreComplete() {
		lockDoMore = false;
		onLoadMoreComplete(null);
	}

	/**
	 * onRefresh follows a pull or showRefreshProgressbar; onLoadMore follows the footer or the
	 * scroll listener. Each must be answered with the matching no-argument completion method.
	 */
	public interface OnRefreshListioner {
		public void onRefresh();

		public void onLoadMore();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	private ViewPagerForSwiper mViewPager;
	public void setViewPager(ViewPagerForSwiper viewPager){
		this.mViewPager = viewPager;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A locked pager passes events straight to the children with no pull handling.
		if(mViewPager != null && mViewPager.getIsLockViewPager()){
			return super.dispatchTouchEvent(ev);
		}else if (isFirstLoading) {
			return false;
		}

		float y = ev.getY();
		boolean ret = true;
		int action = ev.getAction();

		// After a simulated long press the rest of the gesture is dropped until the next
		// ACTION_DOWN.
		if(mLongPressing && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mLongPressing = true;
		}
		// Of this class's detector callbacks only onScroll can return true, so hasGesture means a
		// drag was taken by move().
		boolean hasGesture = mDetector.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		{
			// The down event is kept for the synthetic cancel built by CheckForLongPress2.
			downEvent = ev;
			mLongPressing = false;
			// The check fires at the long-press timeout plus 100ms; its second stage adds another
			// 100ms.
			postDelayed(mPendingCheckForLongPress, android.view.ViewConfiguration.getLongPressTimeout() + 100);
			mPendingRemoved = false;
			super.dispatchTouchEvent(ev);
		}
		break;
		case MotionEvent.ACTION_UP:
		{
			removeCallbacks(mPendingCheckForLongPress);
			removeCallbacks(mPendingCheckForLongPress2);
			boolean realTouchLvChild = false;

			int top = mListView.getTop();
			int bottom = mListView.getBottom();
			if (top <= ev.getY() && ev.getY() <= bottom) {
				realTouchLvChild = true;
			}else {
				realTouchLvChild = false;
			}
			// Releases the bar when a drag was taken, the bar is not hidden, or the finger lifted
			// outside the list, unless a refresh or load holds STATE_REFRESH. Otherwise the UP
			// goes to the children so taps and clicks reach the list.
			if ((hasGesture || mFirstChild.getTop() != -MAX_LENGHT || !realTouchLvChild) && mState != STATE_REFRESH) {
				release();
			}else {
				super.dispatchTouchEvent(ev);
			}

		}
		break;

		case MotionEvent.ACTION_MOVE:
		{
			// Positive when the finger moves up, matching move()'s sign.
			float deltaY = lastY - y;
			lastY = ev.getY();

			if(!mPendingRemoved) {
				removeCallbacks(mPendingCheckForLongPress);
				mPendingRemoved = true;
			}

			// With the bar hidden and no drag taken, the list scrolls normally; an exception from
			// a child dispatch is printed and treated as handled.
			if (!hasGesture && mFirstChild.getTop() == -MAX_LENGHT) {
				try {
					ret = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
					ret = true;
				}

			} else {
				// When the bar is out and the finger moves down, children get a cancel so the list
				// does not scroll or keep a row pressed during the pull. setAction changes the
				// event in place.
				if (hasGesture && mListView.getTop() > 0 && deltaY < 0) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
				}
			}
		}
		break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles the bar like a lift does.
			release();
			super.dispatchTouchEvent(ev);
			break;
		}
		// ret stays true except for MOVE events passed to the list, so this view keeps getting the
		// gesture.
		return ret;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		Rect r = new Rect();
		mListView.getHitRect(r);
		// The detector's distanceY is previous minus current position: a 20px downward move gives
		// -20, scaled to -14.
		float temp = (float) (distanceY * SCALE);
		boolean isOnTop = false;
		if(mListView.getCount() == 0){
			isOnTop = true;
		}else{
			View v = mListView.getChildAt(0);

			// At the top means row 0 is first visible with its top exactly at the list's top edge.
			if (mListView.getFirstVisiblePosition() == 0 && v != null && v.getTop() == 0) {
				isOnTop = true;

			}
		}
		boolean ret = false;
		// Pulls only when dragging down at the list's top, or whenever the bar is already out, so
		// pushing up can close it.
		if ((temp < 0 && isOnTop) || this.getChildAt(0).getTop() > -MAX_LENGHT) {
			ret = move(temp, false);
		}
		if (isOnTop && mViewToHide!=null) {
			hideView(mViewToHide, false);
		}
		return ret;
	}

	public void setRefreshListioner(OnRefreshListioner RefreshListioner) {
		mRefreshListioner = RefreshListioner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Sets the arrow image to match the finished rotation; at exactly 0 the direction of
		// travel relative to mLastTop decides.
		int top = mFirstChild.getTop();
		if (top < 0) {
			mArrow.setImageResource(R.drawable.arrow_down);
		} else if (top > 0) {
			mArrow.setImageResource(R.drawable.arrow_up);
		} else {
			if (top < mLastTop) {
				mArrow.setImageResource(R.drawable.arrow_down);
			} else {
				mArrow.setImageResource(R.drawable.arrow_up);
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		try {
			int w = this.getMeasuredWidth();
			// Ignores the passed bounds and stacks from mPading. Height 800, MAX 60: mPading -60
			// lays the list at 0..800, mPading 0 at 60..860.
			mFirstChild.layout(0, mPading, w, mPading + MAX_LENGHT);
			int h = this.getMeasuredHeight() + mPading + MAX_LENGHT;
			mListView.layout(0, mPading + MAX_LENGHT, w, h);
			// The auto refresh runs once, 200ms after the first layout, so the bar has been laid
			// out before it moves.
			if (bEnableFirstInAutoRefresh && bFirstIn) {
				bFirstIn = false;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						showRefreshProgressbar();
					}
				}, 200);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Drives a Scroller from 0 to the given distance, posting itself every frame and passing
	 * move() the difference since the last frame.
	 */
	class FlingRunnable implements Runnable {

		private Scroller mScroller;
		private int mLastFlingY;

		public FlingRunnable() {
			mScroller = new Scroller(SimplePullDownView.this.getContext());
		}

		private void startCommon() {
			// Drops a pending frame of an earlier fling so two flings never move the bar at once.
			removeCallbacks(this);
		}

		public void run() {

			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastFlingY;

			if (more) {
				move(delta, true);
				mLastFlingY = y;
				post(this);
			} else {
				removeCallbacks(this);
				// Only a close returns to idle; after a fling to refresh, onRefresh has already
				// set STATE_REFRESH.
				if (mState == SCROLL_TO_CLOSE) {
					mState = -1;
				}
			}
		}

		public void startUsingDistance(int distance, int duration) {
			// A zero distance becomes -1, a one-pixel move downward, since move() offsets children
			// by -delta.
			if (distance == 0) {
				distance = distance - 1;
			}
			startCommon();

			mLastFlingY = 0;
			mScroller.startScroll(0, 0, 0, distance, duration);
			post(this);
		}

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	public boolean isAutoLoadMore() {
		return isAutoLoadMore;
	}

	/**
	 * false restores the inner listener and makes the foot row load on click. true installs a
	 * listener that loads within two rows of the end: total 20, first 12, visible 6 gives 18 < 18
	 * false, so isEnd is true. It does not update mViewToHide.
	 */
	public void setAutoLoadMore(boolean isAutoLoadMore) {
		this.isAutoLoadMore = isAutoLoadMore;
		if (!isAutoLoadMore) {
			foot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onLoadMore();
				}
			});
			mListView.setOnScrollListener(mInnerScrollListener);
		} else {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (isEnd && hasMore) {
						onLoadMore();
					}
					if (mOnScrollListener != null && Build.VERSION.SDK_INT >= 8) {
						mOnScrollListener.onScrollStateChanged(view, scrollState); 
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem + visibleItemCount < totalItemCount
							- 2) {
						isEnd = false;
					} else {
						isEnd = true;
					}
					if (mOnScrollListener != null && Build.VERSION.SDK_INT >= 8) {
						mOnScrollListener.onScroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
					}
				}

			});
			foot.setOnClickListener(null);
		}
	}
	/**
	 * Only stored; the foot row changes at the next updateCommon, run by the completion methods.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Clears the flag and empties the footer container at once, without waiting for a completion
	 * method.
	 */
	public void removeFoot() {
		hasMore = false;
		footer_layout.removeAllViews();
	}

	public void addFoot() {
		footer_layout.removeAllViews();
		footer_layout.addView(foot);
	}

	public void setUseempty(boolean b) {
		this.bUseEmpty = b;
	}

	/**
	 * Formats the current time as month-day and hours:minutes:seconds in the default locale, for
	 * the update_time suffix on the title.
	 */
	private String getTime() {
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return sf.format(date);
	}

	/**
	 * True while a refresh or load-more has not yet been completed.
	 */
	public boolean isLocked() {
		return lockDoMore || lockDoRefresh;
	}

}
