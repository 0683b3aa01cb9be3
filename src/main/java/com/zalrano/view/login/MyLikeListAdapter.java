/*
 * Backs the list with one flat array: the first list passed to setArrayList, followed by the
 * second. The two sizes are kept so getView can tell where each group starts. The first row of
 * each group shows a section title: a fixed string resource for the first group, and a description
 * chosen by device language for the second. Each row is bound through a ViewHolder kept in the
 * view's tag, and its follow buttons carry the row's user and share the listener supplied by the
 * activity.
 */
package com.zalrano.view.login;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.view.customview.CustomViewUserHead;

import java.util.ArrayList;

public class MyLikeListAdapter extends BaseAdapter {
	
	/**
	 * Flattened rows: indices below _tuding_max come from the first list and the rest come from
	 * the second.
	 */
	private ArrayList<UserSummary> _list = new ArrayList<UserSummary>();
	
	private LayoutInflater inflater;
	
	/**
	 * Sizes of the two groups. Their sum is getCount, so they must stay in step with _list, which
	 * setArrayList ensures.
	 */
	private int _tuding_max = 0;
	
	private int _interest_max = 0;
	
	private String interest_zh = "";
	
	private String interest_en = "";
	
	private View.OnClickListener _follow_listener = null;
	
	public MyLikeListAdapter(LayoutInflater inflater,View.OnClickListener _follow_listener) {
		this.inflater = inflater;
		_tuding_max = 0;
		_interest_max = 0;
		this._follow_listener = _follow_listener;
	}
	
	/**
	 * Picks the Chinese or English description saved by the last setArrayList call.
	 */
	private String getInterest(){
		return AndroidUtil.isChineseLanguage()? interest_zh:interest_en;
	}
	
	/**
	 * Replaces all content, and a null list counts as empty. Example: 3 and 2 users give five
	 * rows, with indices 0 to 2 then 3 to 4. The caller must still call notifyDataSetChanged, as
	 * the activity does.
	 */
	public void setArrayList(ArrayList<UserSummary> tuding,ArrayList<UserSummary> interest,String des_cn,String des_en){
			_list.clear();
			if(tuding != null)
				_list.addAll(tuding);
			if(interest != null)
				_list.addAll(interest);
			_tuding_max = tuding==null?0:tuding.size();
			_interest_max = interest==null?0:interest.size();
			interest_zh = des_cn;
			interest_en = des_en;
	}

	@Override
	public int getCount() {
		return _tuding_max + _interest_max;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the user; rows read their users straight from _list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View _view = null;
		// Without an inflater no row is built and null is returned.
		if(this.inflater != null){
			if(convertView == null){
				_view = inflater.inflate(R.layout.my_like_item, null);
				holder = new ViewHolder(_view);
				_view.setTag(holder);
			}else{
				_view = convertView;
				holder = (ViewHolder)_view.getTag();
			}
			// Title rules traced with 3 and 2 users: row 0 gets the fixed title, row 3 (equal to
			// _tuding_max) gets the description, and every other row hides it. With no first-group
			// users, row 0 falls to the second branch and shows the description.
			if(_tuding_max > 0 && position == 0){
				holder.setMyTitle(Program.GetAppContext().getResources().getString(R.string.value_reg_like_add_tuding));
			}else if(_tuding_max == position){
				holder.setMyTitle(getInterest());
			}else{
				holder.setMyTitle(null);
			}
				
			UserSummary user = this._list.get(position);
			holder.setMyName(user.getDisplayName());
			holder.setFollow(user,this._follow_listener);
			holder.setHeadIcon(user);
		}
		return _view;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; one holder is created per
	 * inflated row.
	 */
	public static class ViewHolder{
		
		private TextView my_like_title;
		
		private TextView my_like_name;
		
		private CustomViewUserHead my_like_head;
		
		private Button my_like_follow;
		
		private Button my_like_followed;
		
		public ViewHolder(View obj){
			my_like_title = (TextView)obj.findViewById(R.id.my_like_title);
			my_like_name = (TextView)obj.findViewById(R.id.my_like_name);
			my_like_head = (CustomViewUserHead)obj.findViewById(R.id.my_like_head_icon);
			my_like_follow = (Button)obj.findViewById(R.id.my_like_follow);
			my_like_followed = (Button)obj.findViewById(R.id.my_like_followed);
			my_like_head.setStyle(3);
		}
		
		/**
		 * An empty or null title sets the view to GONE so it takes no space.
		 */
		public void setMyTitle(String res){
			if(!TextUtils.isEmpty(res)){
				my_like_title.setVisibility(View.VISIBLE);
				my_like_title.setText(res);
			}else{
				my_like_title.setVisibility(View.GONE);
			}
		}
		
		public void setMyName(String name){
			my_like_name.setText(name);
		}
		
		/**
		 * Exactly one of the two buttons is visible, matching the user's followed flag. The
		 * visible button gets the user as its tag, which the shared listener reads back.
		 */
		public void setFollow(UserSummary user,View.OnClickListener lis){
			if(user.isFollowed()){
				my_like_followed.setVisibility(View.VISIBLE);
				my_like_follow.setVisibility(View.GONE);
				my_like_followed.setTag(user);
				my_like_followed.setOnClickListener(lis);
			}else{
				my_like_follow.setVisibility(View.VISIBLE);
				my_like_followed.setVisibility(View.GONE);
				my_like_follow.setTag(user);
				my_like_follow.setOnClickListener(lis);
			}
		}
		
		public void setHeadIcon(User user){
			my_like_head.updateView(user);
		}
		
		
	}

}
