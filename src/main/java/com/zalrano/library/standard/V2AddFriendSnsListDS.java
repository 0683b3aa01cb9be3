/*
 * Supplies a fixed, ordered list of sources for adding friends, each an enum value carrying a
 * drawable resource id and a string resource id used for display.
 */
package com.zalrano.library.standard;

import com.zalrano.activity.R;

import java.util.ArrayList;
import java.util.List;

public class V2AddFriendSnsListDS {
	private static final String TAG = V2AddFriendSnsListDS.class.getSimpleName();

	public ArrayList<V2FriendsFromSnsType> mList = new ArrayList<V2FriendsFromSnsType>();

	/**
	 * Fills the list in display order, which differs from the enum's declaration order:
	 * SINA_FRIEND precedes QQ_FRIEND, and WEIXIN_FRIEND precedes KAIXIN_FRIEND and RENREN_FRIEND.
	 */
	public V2AddFriendSnsListDS() {
		mList.clear();

		mList.add(V2FriendsFromSnsType.ADDREDD_BOOK);
		mList.add(V2FriendsFromSnsType.SINA_FRIEND);
		mList.add(V2FriendsFromSnsType.QQ_FRIEND);
		mList.add(V2FriendsFromSnsType.WEIXIN_FRIEND);
		mList.add(V2FriendsFromSnsType.KAIXIN_FRIEND);
		mList.add(V2FriendsFromSnsType.RENREN_FRIEND);
	}

	public enum V2FriendsFromSnsType {
		ADDREDD_BOOK(R.drawable.seven_add_friend_contactbook_selector,
				R.string.value_add_friend_title_contactbook),

		QQ_FRIEND(R.drawable.seven_add_friend_qq_selector,
				R.string.value_add_friend_title_qq),

		SINA_FRIEND(R.drawable.seven_add_friend_weibo_selector,
				R.string.value_add_friend_title_sina),

		KAIXIN_FRIEND(R.drawable.seven_add_friend_kaixin_selector,
				R.string.value_add_friend_title_kaixin),

		RENREN_FRIEND(R.drawable.seven_add_friend_renren_selector,
				R.string.value_add_friend_title_renren),

		WEIXIN_FRIEND(R.drawable.seven_add_friend_weixin_selector,
				R.string.value_add_friend_title_weixin);
		/**
		 * Public and non-final, so these resource ids can be read and reassigned directly on the
		 * shared enum constant.
		 */
		public int mDrawableId;
		public int mDescription;

		private V2FriendsFromSnsType(int drawableid, int desid) {
			this.mDrawableId = drawableid;
			this.mDescription = desid;
		}
	}

	/**
	 * Returns the same list held in mList rather than a copy, so any change made through it is
	 * seen by every holder.
	 */
	public List<?> getList() {
		return mList;
	}
}
