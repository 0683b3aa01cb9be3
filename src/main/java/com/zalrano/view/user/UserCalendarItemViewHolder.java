/*
 * Shows one calendar day card, made of a date header and a grid of that day's pictures, and sends
 * taps on the pictures to other screens. initView finds the views and builds a CalendarViewMaker
 * over the content layout. updateView must come after that: it stores the day's stream list and
 * user data, sets the date texts and hands the list to the maker. The maker rebuilds the grid rows
 * from cached PicGridViewHolder instances and tags each cell with either its list index or, for
 * the overflow cell, the item itself. onClick reads that tag to choose which screen to open, so
 * the tag types set in the maker and the checks in onClick must stay in step.
 */
package com.zalrano.view.user;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2CalendarListDS;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2MeViewDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.Logger;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.common.PicGridViewHolder;
import com.zalrano.view.pictures.PictureWallFatActivity;
import com.zalrano.view.pictures.PictureWallTypeManager;
import com.zalrano.view.pictures.V2StreamDetailActivity;

import java.util.ArrayList;

public class UserCalendarItemViewHolder extends ViewHolderBaseClass implements android.view.View.OnClickListener {

	private TextView mDay;
	private TextView mWeek;
	private TextView mMonth;

	/**
	 * Kept from the last updateView call; both click branches need it, so taps before any data
	 * arrives only log.
	 */
	private V2MeViewDS mMeViewData = null;
	/**
	 * The same list the maker lays out, so an Integer cell tag indexes straight into it.
	 */
	private ArrayList<V2StreamItemDS> mStreamList;
	/**每个月日历默认显示最大行数*/
	public static final int DEFAULT_ROW = 3;
	private LinearLayout mContentLayout;
	private CalendarViewMaker mViewMaker;
	public UserCalendarItemViewHolder(Context context, Fragment fragment) {
		this(LayoutInflater.from(context).inflate(R.layout.seven_grid_calendar_pic_component, null), fragment);
	}

	public UserCalendarItemViewHolder(View view, Fragment fragment) {
		super(view, fragment);
	}

	@Override
	public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... objs) {
		mDay = (TextView) getRootView().findViewById(R.id.seven_grid_calendar_item_day_textview);
		mWeek = (TextView) getRootView().findViewById(R.id.seven_grid_calendar_item_week_textview);
		mMonth = (TextView) getRootView().findViewById(R.id.seven_grid_calendar_item_month_textview);

		mContentLayout = (LinearLayout)getRootView().findViewById(R.id.seven_grid_calendar_item_content_layout);

		// The holder passes itself as the click listener, so every cell tap lands in onClick
		// below.
		mViewMaker=new CalendarViewMaker(mContentLayout, this, getContext(), getFragment());
	}

	/**
	 * Null data leaves the earlier state untouched, including the old user data, even when ds is
	 * different.
	 */
	public void updateView(V2CalendarListDS.V2CalendarItemDS data, V2MeViewDS ds) {
		if(data != null){
			mMeViewData = ds;
			mStreamList = data.mStreamList.mList;
			updateDate(data);
			mViewMaker.updateCalendar(data.mStreamList);
		}
	}

	private void updateDate(V2CalendarListDS.V2CalendarItemDS calendarList) {

		mDay.setText(calendarList.sDay);
		mWeek.setText(calendarList.sWeek);
		mMonth.setText(calendarList.sYear);
	}

	@Override
	public void onClick(View v) {
		if (Logger.isLoggingEnabled()) {
			LoggerError("onClick");
		}
		// A cell tagged with the item itself is the overflow cell; the tap opens the calendar
		// picture wall for this user at that picture's date.
		if(v.getTag() instanceof V2StreamItemDS && mMeViewData != null)
		{
			V2StreamItemDS streamData = (V2StreamItemDS)v.getTag();
			PictureWallFatActivity.jumpToThisForCalendarList(
					getContext(),
					PictureWallTypeManager.PictureWallType.V2_USER_CALENDAR_LIST,
					  mMeViewData.mUser.getId(),
					  mMeViewData.getCalendarDateByPic(streamData));
		}
		else if(v.getTag() instanceof Integer && mStreamList != null &&
				mMeViewData != null)
		{
			// An Integer tag is the cell's index into mStreamList. Its item is then looked up in
			// the user's full event list, so the detail screen opens on the same picture within
			// that wider list; if the item is not there, indexOf gives -1 and that value is passed
			// on.
			try {
				int position = (Integer)v.getTag();
				V2StreamItemDS item = mStreamList.get(position);
				int postionInEventList = mMeViewData.mEventList.mList.indexOf(item);
				V2StreamDetailActivity.jumpToThis(getContext(),
						getFragment(),
						null,
						mMeViewData.mEventList.mList,
						null,
						null,
						null, postionInEventList);
			} catch (Exception e) {
				// Covers, for example, an index outside mStreamList, which ArrayList.get rejects
				// with an exception; the tap then does nothing beyond the stack trace.
				e.printStackTrace();
			}
		}
		else
		{
			if (Logger.isLoggingEnabled()) {
				LoggerInfo("\t error data ...");
			}
		}
	}
	/**
	 * Builds the picture rows of one day into a given LinearLayout and keeps the row holders
	 * across updates, so repeated binds reuse views instead of building new ones. It is handed its
	 * container, click listener, context and fragment rather than reaching into an outer holder.
	 */
	public static class CalendarViewMaker {
		private PicGridViewHolder mCachedTwoViewHolder;
		private PicGridViewHolder mOneCachedViewHolder;
		private PicGridViewHolder mCachedThreeViewHolder;
		private android.view.View.OnClickListener mClickListener;
		private Context mContext;
		private Fragment mFragment;
		/**
		 * One cached holder per row index, grown on demand and never shrunk.
		 */
		private ArrayList<PicGridViewHolder> mCachedLotsViewFour = new ArrayList<PicGridViewHolder>();

		/**
		 * Cap on how many list entries are laid out; the cell bound to entry 29 becomes the
		 * overflow cell when the list is longer.
		 */
		int mMaxCalendarCount = 30;
		private LinearLayout mContentLayout;

		public CalendarViewMaker(
				LinearLayout contentViewContainer,
				android.view.View.OnClickListener onClickListener, Context context,
				Fragment fragment) {
			mContentLayout = contentViewContainer;
			mClickListener = onClickListener;
			this.mContext = context;
			this.mFragment = fragment;
		}

		private Context getContext() {
			return mContext;
		}

		private Fragment getFragment() {
			return mFragment;
		}

		public void updateCalendar(ArrayList<V2StreamItemDS> streamList) {
			if(streamList != null)
			{
				// Cached row roots are added again on every call, and Android refuses to add a
				// view that still has a parent, so the container is emptied first; an empty list
				// leaves it empty.
				mContentLayout.removeAllViews();
				if (streamList.size() == 0) {

				} else if (streamList.size() == 1) {
					//单个
					getViewThreeItem(mContentLayout, streamList, 0);

				} else if (streamList.size() == 2) {
					//2个
					for (int i = 0; i < 2; i+=2) {
						// With one to three items a single three-column row is built at position
						// 0; each of these loops runs once with i equal to 0.
						getViewThreeItem(mContentLayout, streamList, i);
					}

				} else if (streamList.size() == 3) {
					//3个
					for (int i = 0; i < 3; i+=3) {
						getViewThreeItem(mContentLayout, streamList, i);
					}
				} else {
					//多个
					int size = streamList.size();
					// With four or more items, i steps 0, 3, 6 and so on while it is under both
					// the list size and 30, and i/3 is the row index; for 10 items i takes 0, 3,
					// 6, 9, giving rows 0 to 3.
					for (int i = 0; i < size && i < mMaxCalendarCount; i+=3) {
						getViewFourItem(mContentLayout, streamList, i/3);
					}
				}
			}
		}

		/**
		 * A null wrapper changes nothing, not even clearing the container.
		 */
		public void updateCalendar(V2EventList calendarList) {
			if(calendarList != null)
			{
				updateCalendar(calendarList.mList);
			}
		}

		/**
		 * 取4个图片的
		 * @param contentViewContainer
		 * @param streamList
		 */
		public void getViewFourItem(LinearLayout contentViewContainer, ArrayList<V2StreamItemDS> streamList, int position) {
			PicGridViewHolder viewHolder;
			// Reuse the holder built earlier for this row index, otherwise make one and cache it.
			if(mCachedLotsViewFour.size()>position){
				viewHolder = mCachedLotsViewFour.get(position);
			}else{
				// The anonymous subclass replaces the four-picture grid's binding so the row can
				// mark the overflow cell.
				viewHolder = new PicGridViewHolder(getContext(), getFragment(), 4, false, mClickListener) {
					@Override
					public void initGridViewHolderFour(
							boolean isUserDefaultClickListener,
							Object... params) {
						mViewHolder = new GridViewHolderFourPics(getRootView(),
								getFragment(), (View.OnClickListener) params[3]) {
							@Override
							public void updateView(
									ArrayList<V2StreamItemDS> streamList,
									int postion, boolean isUseBigUrl
									) {
								if (streamList == null) {
									return;
								}
								setStreamList(streamList);
								V2StreamItemDS streamData;
								for (int i = 0; i < mItemCount; i++) {
									if (Logger.isLoggingEnabled()) {
										LoggerInfo("\t i is " + i);
									}
									// Cell i of row postion shows list entry mItemCount * postion
									// + i; a null result hides the cell.
									streamData = getData(streamList, mItemCount * postion + i);
									if (streamData != null) {
										mCornerViews[i].setVisibility(View.VISIBLE);
										// 超出最大显示数时，最后一格显示“更多”按钮
										if((mItemCount * postion + i) ==  mMaxCalendarCount -1 && streamList.size() > mMaxCalendarCount){
											mCornerViews[i].updateView(R.drawable.seven_user_homepage_calendar_more_btn);
											// The tag type decides onClick's branch: the item for
											// the overflow cell, the Integer index for ordinary
											// cells.
											mCornerViews[i].setTag(streamData);
										}else {
											mCornerViews[i].updateView(streamData, bIsShowPicInfo, isUseBigUrl);
											mCornerViews[i].setTag(mItemCount * postion + i);
										}
									} else {
										mCornerViews[i].setVisibility(View.INVISIBLE);
									}
								}
							}
						};
					}
				};
				mCachedLotsViewFour.add(viewHolder);
			}
			// Binding runs on every call, cached holder or not, since the list contents may have
			// changed.
			viewHolder.updateView(streamList, position, false);
			contentViewContainer.addView(viewHolder.getRootView());
		}

		/**
		 * 取3个图片的
		 * @param contentViewContainer
		 * @param streamList
		 */
		public void getViewThreeItem(LinearLayout contentViewContainer, ArrayList<V2StreamItemDS> streamList, int position) {
			// One shared three-column holder; its root is added only when position is a multiple
			// of 3, which is the start of a row.
			if(mCachedThreeViewHolder == null){
				mCachedThreeViewHolder = new PicGridViewHolder(getContext(), getFragment(), 3, false,
						mClickListener);
			}
			mCachedThreeViewHolder.updateView(streamList, position, false);
			if(position%3 == 0){
				contentViewContainer.addView(mCachedThreeViewHolder.getRootView());
			}
		}

		/**
		 * 取2个图片的
		 * @param contentViewContainer
		 * @param streamList
		 */
		private void getViewTwoItem(LinearLayout contentViewContainer, ArrayList<V2StreamItemDS> streamList, int position) {
			if(mCachedTwoViewHolder == null){
				mCachedTwoViewHolder = new PicGridViewHolder(getContext(), getFragment(), 2, false,
						mClickListener);
			}
			mCachedTwoViewHolder.updateView(streamList, position, false);
			// The root is added only for positions that start a two-cell row.
			if(position%2 == 0){
				contentViewContainer.addView(mCachedTwoViewHolder.getRootView());
			}

		}

		/**
		 * 取单个的
		 * @param contentViewContainer
		 * @param streamList
		 */
		private void getViewOneItem(LinearLayout contentViewContainer, ArrayList<V2StreamItemDS> streamList, int position) {
			if(mOneCachedViewHolder == null){
				mOneCachedViewHolder = new PicGridViewHolder(getContext(), getFragment(), 1, false,
						mClickListener);
			}
			mOneCachedViewHolder.updateView(streamList, position, false);
			contentViewContainer.addView(mOneCachedViewHolder.getRootView());
		}
	}
}
