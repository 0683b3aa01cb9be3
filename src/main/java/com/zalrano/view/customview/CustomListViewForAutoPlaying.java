/*
 * Drives auto-play in a scrolling list of event items. When scrolling settles, the stream item
 * with the tallest on-screen height becomes the target. After a short delay, that item is asked to
 * try playing, and every other visible stream item is told it is small. Scroll callbacks feed
 * positions into the nested judger, which decides whether the target has really changed. Only then
 * does the triggered action store the view and schedule run() on the handler, while resume() skips
 * the change check and re-picks the tallest view directly.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalrano.util.AutoPlayingHelper;
import com.zalrano.util.Logger;
import com.zalrano.video.play.MediaPlaySingleInstance;
import com.zalrano.view.event.EventItemViewHolder;
import com.zalrano.view.event.EventMultipleItemViewHolder;

public class CustomListViewForAutoPlaying extends ListView implements AbsListView.OnScrollListener, Runnable {

	private final static String TAG = CustomListViewForAutoPlaying.class.getSimpleName();

	private MaxHeightWeightViewJudger mTargetViewJudger; // 寻图类
	private IMaxHeightWeightViewDo mTargetViewTriggeredAction; // 动作执行接口
	private View mTargetViewForAutoPlay;

	private Handler mHander;

	private Runnable mMaunuaPlayRunnable;

	/**
	 * 自动播放延迟(ms)
	 */
	private final static int AUTO_PLAY_DELAY_FACTOR = 300;

	public CustomListViewForAutoPlaying(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomListViewForAutoPlaying(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomListViewForAutoPlaying(Context context) {
		super(context);
		init();
	}

	private void init() {
		mTargetViewJudger = new MaxHeightWeightViewJudger();

		mTargetViewTriggeredAction = new IMaxHeightWeightViewDo() {

			@Override
			public void targetViewDo(View targetView) {
				Log.e(TAG, "Target view do !");
				mTargetViewForAutoPlay = targetView;
				// Clearing every pending callback before posting means that of several quick
				// target changes, or a resume followed by a scroll stop, only the last runs, 300
				// ms after its trigger.
				mHander.removeCallbacksAndMessages(null);
				mHander.postDelayed(CustomListViewForAutoPlaying.this, AUTO_PLAY_DELAY_FACTOR);
			}
		};

		mHander = new Handler();

		// Used by resume(): picks the tallest visible stream item among all current children
		// without asking the judger whether it changed, so an unchanged target is applied again.
		mMaunuaPlayRunnable = new Runnable() {

			@Override
			public void run() {
				mTargetViewTriggeredAction.targetViewDo(mTargetViewJudger.getMaxHeightWeightView(
						CustomListViewForAutoPlaying.this, getChildCount()));
			}

		};
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// Empty lists or zero visible rows are ignored, so the judger keeps its last real state;
		// the visible count passed here bounds the judger's later child scan.
		if (totalItemCount != 0 && visibleItemCount != 0) {
			mTargetViewJudger.setCurrentState(view, firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {		
		// Only the idle state triggers selection; during touch scrolling and flings the judger
		// just accumulates positions. The target passed on can be null when no stream item is
		// visible but a long scroll forced a change.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mTargetViewJudger.figureOutTargetView();
			if (mTargetViewJudger.isTargetViewChanged()) {
				mTargetViewTriggeredAction.targetViewDo(mTargetViewJudger.getTargetView());
			}
		}
	}

	public void resume() {
		Logger.debug(TAG, "onResume");
		mHander.removeCallbacksAndMessages(null);
		mHander.post(mMaunuaPlayRunnable);
	}

	@Override
	public void run() {
		EventItemViewHolder eventItemViewHolder = null;

		// With auto-play enabled, a target without an event item holder ends the run here, so no
		// row gets the max or small call. With it disabled, the shared player is released and the
		// rows below are still updated.
		if (AutoPlayingHelper.isNeedAutoPlaying()) {
			if (mTargetViewForAutoPlay != null && mTargetViewForAutoPlay.getTag() instanceof EventMultipleItemViewHolder) {
				eventItemViewHolder = ((EventMultipleItemViewHolder) mTargetViewForAutoPlay.getTag()).getEventItemViewHolder();
				if (eventItemViewHolder != null) {
					eventItemViewHolder.doAutoPlayTrying();
				} else {
					Log.e(TAG, "\t Error ! Can not get eventItemViewHolder ! !");
					return;
				}
			} else {
				Log.e(TAG, "\t Error ! Can not get eventItemViewHolder ! !");
				return;
			}
		} else {
			MediaPlaySingleInstance.getInstance().releasePlayer();
		}

		if (mTargetViewForAutoPlay != null && mTargetViewForAutoPlay.getTag() instanceof EventMultipleItemViewHolder) {
			eventItemViewHolder = ((EventMultipleItemViewHolder) mTargetViewForAutoPlay.getTag()).getEventItemViewHolder();
		}
		if (eventItemViewHolder == null) {
			Log.e(TAG, "\t Error ! Can not get eventItemViewHolder ! !");
			return;
		}

		// Walks the attached children rather than adapter positions; the target view gets
		// onMaxViewDo, each other stream row gets onSmallViewDo, and non-stream rows are skipped.
		final int length = getChildCount();
		Log.d(TAG, "\t length -> " + length);
		for (int i = 0; i < length; i++) {
			View view = getChildAt(i);
			if (view != null && view.getTag() instanceof EventMultipleItemViewHolder
					&& ((EventMultipleItemViewHolder) view.getTag()).isStreamItem()) {
				eventItemViewHolder = ((EventMultipleItemViewHolder) view.getTag()).getEventItemViewHolder();
				if (eventItemViewHolder != null) {
					if (view == mTargetViewForAutoPlay) {
						Logger.debug(TAG, "\t ok ,max view do !");
						eventItemViewHolder.onMaxViewDo();
					} else {
						Logger.debug(TAG, "\t smallview do");
						eventItemViewHolder.onSmallViewDo();
					}
				} else {
					Logger.debug(TAG, "\t can not find view ~");
				}
			} else {
				Logger.debug(TAG, "\t can not find view ~");
			}
		}
	}

	/**
	 * Tracks scroll positions and chooses the target: the stream item with the largest visible
	 * height. Positions are compared as absolute indices, first visible item plus child index.
	 */
	static class MaxHeightWeightViewJudger {

		private AbsListView mListView = null;

		private int mTargetViewFirstVisiableItem; // 目标首个可见元素
		private int mCurrentFirstVisiableItem = 0; // 当前首个可见元素
		private int mCurrentTotalVisiableItemCount = 0; // 当前总共可见元素
		private View mTargetView; // 目标View(即能适合可见范围的最大矩形View)
		private int mTargetViewIndex; // 目标View的index
		private View mCurrentMaxHeightWeightView = null; // 当前可视范围内最大矩形View
		private int mCurrentMaxHeightWeightViewIndex = -1;
		private int mCurrentMaxHeightViewFirstVisiableItem = -1;

		private boolean bHasNewState = true;

		private boolean bScrolledLong = false; // 是否已滚动较远距离

		private Rect mTempRect;

		/**
		 * A long scroll needs the first visible item to move this many rows from the target's
		 * recorded one; e.g. recorded 2, now 5 gives |5 - 2| = 3, which forces a change even if
		 * the same index is tallest.
		 */
		private static final int SCROLL_LONG_DISTANCE_FACTOR = 3;

		public MaxHeightWeightViewJudger() {
			mTempRect = new Rect();
		}

		public void setCurrentState(AbsListView view, int firstVisibleItem, int totalItemCount) {
			mListView = view;
			mCurrentFirstVisiableItem = firstVisibleItem;
			mCurrentTotalVisiableItemCount = totalItemCount;
			if ((Math.abs(firstVisibleItem - mTargetViewFirstVisiableItem) >= SCROLL_LONG_DISTANCE_FACTOR)) {
				bScrolledLong = true;
			}
			bHasNewState = true;
		}

		/**
		 * 找出当前Target View. 滚动停止时的View作为触发动作的View
		 */
		private void figureOutTargetView() {
			Log.v(TAG, "figureOutTargetView");
			if (mListView != null) {
				int heightWeight = 0;
				int tempHeightWeight = 0;
				int index = 0;
				View view = null;
				View targetView = null;

				// Strict greater-than means a zero height never wins and the first of equal
				// heights is kept; if nothing qualifies, targetView stays null and index stays 0,
				// so the recorded index becomes just the first visible item.
				for (int i = 0; i < mCurrentTotalVisiableItemCount; i++) {
					view = mListView.getChildAt(i);
					if (view != null && view.getTag() instanceof EventMultipleItemViewHolder && ((EventMultipleItemViewHolder)view.getTag()).isStreamItem()) {
						tempHeightWeight = getViewVisiableHeightWeight(view);
						if (tempHeightWeight > heightWeight) {
							heightWeight = tempHeightWeight;
							targetView = view;
							index = i;
						}
					}
				}

				mCurrentMaxHeightWeightView = targetView;
				mCurrentMaxHeightWeightViewIndex = mCurrentFirstVisiableItem + index;
				mCurrentMaxHeightViewFirstVisiableItem = mCurrentFirstVisiableItem;
				bHasNewState = false;
				Log.d(TAG, "\t mCurrentMaxHeightWeightViewIndex -> " + mCurrentMaxHeightWeightViewIndex);
			} else {
				Log.w(TAG, "\t no listview !!! Clear all state !");
				mCurrentMaxHeightWeightView = null;
				mCurrentMaxHeightWeightViewIndex = 0;
				mCurrentMaxHeightViewFirstVisiableItem = 0;
				setTargetView();
				bHasNewState = false;
			}
		}

		/**
		 * Same selection as figureOutTargetView but without state: it returns the view only and
		 * leaves the recorded target untouched.
		 */
		public View getMaxHeightWeightView(AbsListView listView, int totalItemCount) {
			if (listView == null) {
				return null;
			}

			int heightWeight = 0;
			int tempHeightWeight = 0;
			View view = null;
			View targetView = null;
			for (int i = 0; i < totalItemCount; i++) {
				view = listView.getChildAt(i);
				if (view != null && view.getTag() instanceof EventMultipleItemViewHolder && ((EventMultipleItemViewHolder)view.getTag()).isStreamItem()) {
					tempHeightWeight = getViewVisiableHeightWeight(view);
					if (tempHeightWeight > heightWeight) {
						heightWeight = tempHeightWeight;
						targetView = view;
					}
				}
			}

			return targetView;
		}

		/**
		 * 判断当前停止时的view与上一个是否一致.
		 * 
		 * @return bChanged
		 */
		private boolean isTargetViewChanged() {
			Log.v(TAG, "isTargetViewChanged");
			boolean bChanged = false;
			figureOutTargetView();

			Log.v(TAG, "\t old -> " + mTargetViewIndex + " new -> " + mCurrentMaxHeightWeightViewIndex + " bScrolledLong -> " + bScrolledLong);

			// Changed when a stream item is visible at a different absolute index, or after any
			// long scroll; e.g. stored index 7 and the tallest now at first visible 5 plus child 2
			// = 7 is no change unless the list moved three or more rows.
			if ((mCurrentMaxHeightWeightView != null && mCurrentMaxHeightWeightViewIndex != mTargetViewIndex) || bScrolledLong) {
				setTargetView();
				bChanged = true;
				Log.v(TAG, "\t true ,changed !");
			} else {
				bChanged = false;
				Log.v(TAG, "\t false ,no change !");
			}

			return bChanged;
		}

		private void setTargetView() {
			mTargetView = mCurrentMaxHeightWeightView;
			mTargetViewIndex = mCurrentMaxHeightWeightViewIndex;
			mTargetViewFirstVisiableItem = mCurrentMaxHeightViewFirstVisiableItem;
			bScrolledLong = false;
		}

		/**
		 * Recomputes only if a scroll update arrived since the last selection; otherwise it
		 * returns the stored target, which onScrollStateChanged relies on after its own check.
		 */
		public View getTargetView() {
			if (bHasNewState) {
				figureOutTargetView();

				if (isTargetViewChanged()) {
					setTargetView();
				}
			}
			return mTargetView;
		}

		/**
		 * Height in pixels of the part of the view that getGlobalVisibleRect reports as on screen,
		 * so a row partly scrolled off counts less; the rect is reused between calls.
		 */
		private int getViewVisiableHeightWeight(View view) {
			if (view == null) {
				return 0;
			}

			view.getGlobalVisibleRect(mTempRect);
			return (mTempRect.bottom - mTempRect.top);
		}
	}

	interface IMaxHeightWeightViewDo {
		/**
		 * 对目标View做的动作
		 */
		void targetViewDo(View targetView);
	}

}
