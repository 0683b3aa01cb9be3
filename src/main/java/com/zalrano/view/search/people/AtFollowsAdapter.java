/*
 * List adapter for FollowBean users whose layout and grouping depend on the tab value fixed at
 * construction. setMListArray copies the given list into an array. Tabs 1 to 3 sort that array
 * with PinyinComparator and tab 4 with TypeComparator, and getView binds each row through a Holder
 * that reads the same array. For tabs 1 to 4 the Holder shows a group header char when a row
 * starts a new group, and for tabs 5 and 6 it swaps in a search-status row for SearchNullData
 * entries. Clicks on a head, or on a whole row in tab 5, go to onClick, which opens the user's
 * home page. A separate caller-owned list, recordWriter, tracks checked users through optRecord.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.library.standard.SearchNullData;
import com.zalrano.view.customview.CustomViewUserHead;
import com.zalrano.view.user.UserHomePageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class AtFollowsAdapter extends BaseAdapter implements View.OnClickListener, SectionIndexer{

	
	/**
	 * Only the tab is kept, and every Holder reads it to choose its style and its header rules.
	 */
	public AtFollowsAdapter(Activity act, boolean firstInitShow, int tab) {
		_act = act;
		this.tab = tab;
	}
	
	public class Holder {
		
		private View mClickRootLayout;
		private CustomViewUserHead mHead;
		private TextView mUserName;
		private TextView mLastPassedByTime;
		private View mActionLayout;
		private TextView seven_index_char;
		
		
		
		//搜索状态的View
		private View mSearchStatusLayout;		//状态文字的Layout
		private TextView mSearchFromNetText;
		private View mSearchStatusTopLine;
		private View mSearchStatusBottomLine;
		
		
		/**
		 * The head does not open a home page on its own; its clicks go to this adapter's onClick
		 * instead.
		 */
		public Holder(View root) {
			
			
			/////////////////////////////////////////////////////////////////////////////////////
			mClickRootLayout = root.findViewById(R.id.seven_people_list_click_layout);
			mHead = (CustomViewUserHead)root.findViewById(R.id.seven_people_list_item_add_follow_user_head);
			mHead.enableJumpToHomePage(false);
			mHead.setOnClickListener(AtFollowsAdapter.this);
			
			
			mSearchStatusLayout = root.findViewById(R.id.seven_search_status_inputing_layout);	//状态文字的Layout
			mSearchFromNetText = (TextView)root.findViewById(R.id.seven_search_status_search_from_internet);
			mSearchStatusTopLine = root.findViewById(R.id.seven_search_status_inputing_layout_line_top);
			mSearchStatusBottomLine = root.findViewById(R.id.seven_search_status_inputing_layout_line_bottom);
			
			
			
			// The search-from-net listener is read when the holder is built, so it must be set
			// before rows are created; rows made earlier keep the earlier value.
			mSearchFromNetText.setOnClickListener(mSearchFromNetClickListener);
			
			///////////////////////////////////////////////////////////////////////////////////////				
			mUserName = (TextView)root.findViewById(R.id.seven_people_list_item_user_name);
			mLastPassedByTime = (TextView)root.findViewById(R.id.seven_people_list_item_user_destext_two);
			mLastPassedByTime.setVisibility(View.GONE);
			mActionLayout = root.findViewById(R.id.seven_people_list_item_action_layout);
			mActionLayout.setVisibility(View.GONE);
			seven_index_char = (TextView)root.findViewById(R.id.seven_index_char);
			
			
			// Tab 6 uses head style 11 and selector colours for its texts, and every other tab
			// uses head style 3.
			switch(tab) {
			case 6:
				mHead.setStyle(11);
				mUserName.setTextColor(root.getContext().getResources().getColorStateList(R.color.search_brand_itme_selector));
				mSearchFromNetText.setTextColor(root.getContext().getResources().getColorStateList(R.color.search_brand_itme_selector));
				break;
			default:
				mHead.setStyle(3);
				break;
			}
			
			
		}
		
		public void updateView(int position) {
			
			// mNicks is non-null here because getCount returns 0 when it is null, so no rows are
			// requested.
			FollowBean followBean = mNicks[position];
			switch(tab) {
			case 0:
				seven_index_char.setVisibility(View.GONE);
				break;
				
			case 1:
			case 2: 
			case 3: {
				// The first row always shows its header char, and each later row shows one only
				// when its first char differs from the row above. For first chars A, A, B, the
				// headers are shown, hidden, shown. This needs equal first chars to sit next to
				// each other.
				if (position == 0) {
					seven_index_char.setVisibility(View.VISIBLE);
					seven_index_char.setText(String.valueOf(followBean.getDisplayNameFirstChar()));
				} else {
					char lastChar = mNicks[position - 1].getDisplayNameFirstChar();
					char nowChar  = followBean.getDisplayNameFirstChar();
					if (nowChar == lastChar) {
						seven_index_char.setVisibility(View.GONE);
					} else {
						seven_index_char.setVisibility(View.VISIBLE);
						seven_index_char.setText(String.valueOf(nowChar));
					}
				}
				break;
			}
				
			case 4:
				// Integer division groups sequences in blocks of 10000. For example, 12345 gives
				// type 1, so the header shows value_at_title_sina. A type other than 0, 1 or 2
				// leaves the header as the recycled row had it.
				int type = followBean.sequence / 10000;			//除以10000是为了把GYPSII和联系人中其他的type区分开。
				if (position == 0) {
					setSearchIndexItem(seven_index_char, type);
				} else {
					int lastType = mNicks[position - 1].sequence / 10000;
					if (type == lastType)
						seven_index_char.setVisibility(View.GONE);
					else {
						setSearchIndexItem(seven_index_char, type);
					}
				}
				break;
			// Case 5 has no break, so after making the whole row clickable with the bean as its
			// tag it also runs the case 6 steps.
			case 5:
				mClickRootLayout.setOnClickListener(AtFollowsAdapter.this);
				mClickRootLayout.setTag(followBean);
			case 6:
				seven_index_char.setVisibility(View.GONE);
				// A SearchNullData entry shows the search-status layout in place of the user row
				// and returns early, skipping the head and name binding.
				if (followBean instanceof SearchNullData) {		//显示搜索网络，搜索不到相关的内容
					
					
					
					// In the first row the status block draws only its bottom line, and in any
					// later row only its top line.
					if (position == 0) {
						mSearchStatusTopLine.setVisibility(View.GONE);
						mSearchStatusBottomLine.setVisibility(View.VISIBLE);
					}
					else {
						mSearchStatusTopLine.setVisibility(View.VISIBLE);
						mSearchStatusBottomLine.setVisibility(View.GONE);
					}
					
					
					mSearchStatusLayout.setVisibility(View.VISIBLE);
					mClickRootLayout.setVisibility(View.GONE);
					return;
				}
				// These visibilities are restored on every normal row because a recycled view may
				// last have shown the search-status layout.
				mSearchStatusLayout.setVisibility(View.GONE);
				mClickRootLayout.setVisibility(View.VISIBLE);
				break;
				
			}
			
			
			// This head and name binding runs for every tab except the SearchNullData case above.
			mHead.updateView(followBean.getUid(), followBean.getThumbnailUrl(), followBean.getStarType());
			
			mHead.setTag(followBean);
			
			//整理显示用户名
			if (followBean.getNtype() == FollowBean.NTYPE.QQ) {
				// QQ entries show the account in parentheses after the display name.
				mUserName.setText(followBean.getDisplayName() + "(" + followBean.getAccount() + ")");
			} else {
				mUserName.setText(followBean.getDisplayName());
			}
			
			
		}
		
		
		
	}
	
	
	
	
	private int tab = 0;
	private Activity _act;
	/**
	 * This is null when there is no data, which makes getCount return 0.
	 */
	private FollowBean[] mNicks = null;
	
	
	/**
	 * The array only holds the list's elements, so later changes to the caller's list don't reach
	 * the rows until this is called again. This method does not notify the list view.
	 */
	public void setMListArray(ArrayList<FollowBean> data) {
	
		if (data == null || data.size() == 0) {
			mNicks = null;
		} else {
			mNicks = new FollowBean[data.size()];
			data.toArray(mNicks);
			
			// Tabs 0, 5 and 6 keep the caller's order.
			switch(tab) {
			case 1:
			case 2:
			case 3:
				Arrays.sort(mNicks, new PinyinComparator());
				break;
				
			case 4:
				Arrays.sort(mNicks, new TypeComparator());
				break;
			}
		}
		
	}
	
	//获取类似集合的中间某一项
	public FollowBean getFollowBean(int pos) {
		// An index outside the array, or an empty adapter, gives null and not an exception.
		if (mNicks != null && pos >= 0 && pos < mNicks.length) {
			return mNicks[pos];
		}
		return null;
	}
	
	

	
	@Override
	public int getCount() {
		return mNicks == null ? 0 : mNicks.length;
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself and not the bean; use getFollowBean for the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = _act.getLayoutInflater().inflate(R.layout.seven_people_list_item_add_follow, null);
			Holder holder = new Holder(view);
			view.setTag(holder);
		}
		Holder holder = (Holder) view.getTag();		
		
		holder.updateView(position);
		return view;
	}
	
	
	/**
	 * The caller's list is kept by reference, and optRecord adds to it and removes from it in
	 * place.
	 */
	private ArrayList<FollowBean> recordWriter;
	public void setRecordWrite(ArrayList<FollowBean> array) {
		recordWriter = array;
	}
	
	/**
	 * Users are matched by uid equality, and the result tells whether the user was already in the
	 * list. A match is removed only when firstinit and isAddCheck are both false, and a missing
	 * user is added only when firstinit is false and isAddCheck is true. The removal is followed
	 * at once by a return, so the iterator is not used after the list changes. With no list set,
	 * it returns false and changes nothing.
	 */
	private boolean optRecord(FollowBean record, boolean isAddCheck, boolean firstinit) {
		boolean isInOrNot = false;
		FollowBean iRecord;
		if (recordWriter == null)
			return isInOrNot;
		Iterator<FollowBean> itr = recordWriter.iterator();
		while (itr.hasNext()) {
			iRecord = itr.next();
			if (iRecord.getUid().equals(record.getUid())) {
				isInOrNot = true;
				if (!firstinit && !isAddCheck) {	//初始化，或者进行选中动作的，不删除原始列表中的项
					recordWriter.remove(iRecord);
				}
				return isInOrNot;
			}
		}
		if (!firstinit && isAddCheck) {			//初始化，或者进行删除动作的，不添加一个新项
			recordWriter.add(record);
		}
		return isInOrNot;
	}
	
	CompoundButton.OnCheckedChangeListener checkOnclickListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The button's tag must hold the row position as an Integer, or this cast fails.
			int pos = (Integer)buttonView.getTag();
			if (mNicks != null && pos < mNicks.length) {
				optRecord(mNicks[pos], isChecked, false);
			}
		}
	};
	
	
	
	
	/**
	 * Types 0, 1 and 2 show a source label, and any other type leaves the view untouched.
	 */
	private static final void setSearchIndexItem(TextView itemV, int type) {
		if (itemV == null)
			return;
		switch(type) {
		case 0:
			itemV.setVisibility(View.VISIBLE);
			itemV.setText(R.string.value_at_title_zalrano);
			break;
		case 1:
			itemV.setVisibility(View.VISIBLE);
			itemV.setText(R.string.value_at_title_sina);
			break;
		case 2:
			itemV.setVisibility(View.VISIBLE);
			itemV.setText(R.string.value_at_title_qq);
			break;
		}
	}
	
	
	
	public class PinyinComparator implements Comparator<FollowBean> {

		@Override
		public int compare(FollowBean lhs, FollowBean rhs) {
			// Rows are ordered by comparing each bean's getTag value.
			return lhs.getTag().compareTo(rhs.getTag());
		}
		
	}
	
	public class TypeComparator implements Comparator<FollowBean> {

		@Override
		public int compare(FollowBean lhs, FollowBean rhs) {
			// Rows are ordered by ascending sequence, which keeps each block of 10000 together for
			// the tab 4 headers.
			return lhs.sequence - rhs.sequence;
		}
		
	}

	@Override
	public void onClick(View v) {
		//点击进入用户界面
		if (v.getTag() instanceof FollowBean) {
			FollowBean data = (FollowBean)v.getTag();
			//判断不是sina或者QQ的
			if (data.getNtype() != FollowBean.NTYPE.QQ && data.getNtype() != FollowBean.NTYPE.SINA) {
				UserHomePageActivity.jumpToThis(_act, null, null, data.getUid(), null);
				return;
			}
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	
	//判断第一个汉字的首字母
	@Override
	public int getPositionForSection(int sectionIndex) {
		// The section index is compared as a char code with each first char, so 65 matches the
		// first row starting with 'A'. If no row matches, or there is no data, the result is -1.
		if (mNicks != null) {
			for (int i = 0; i < mNicks.length; i++) {
				  char firstCharName = mNicks[i].getDisplayNameFirstChar(); 
				   if (firstCharName == sectionIndex) {
					   return i;
				   }
			   }
		}
				
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
	
	
	
	
	
	//网络上搜索的监听事件
	private View.OnClickListener mSearchFromNetClickListener;
	/**
	 * Rows built after a change pick up the new listener; existing holders keep the one they read.
	 */
	public View.OnClickListener getSearchFromNetClickListener() {
		return mSearchFromNetClickListener;
	}

	public void setSearchFromNetClickListener(View.OnClickListener mSearchFromNetClickListener) {
		this.mSearchFromNetClickListener = mSearchFromNetClickListener;
	}
	
}
