/*
 * Binds a list of SquareTag beans to rows that show a thumbnail, a title and a subscription count.
 * Each row is marked as added or addable by comparing its title with the titles of SquareModel's
 * categories, and only addable rows receive the click listener. Every row's view carries its bean
 * as the tag so that listener can read it. The list reference is swapped through
 * setSquareItemBeans, which also redraws.
 */
package com.zalrano.view.square;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.SquareCategory;
import com.zalrano.library.standard.SquareTag;
import com.zalrano.oldmodel.SquareModel;
import com.zalrano.util.ImageManager;
import com.zalrano.view.customview.CustomViewUserHead;

import java.util.ArrayList;

public class SquareItemAdapter extends BaseAdapter {

	private static final String TAG = "SquareItemAdapter";

	private ArrayList<SquareTag> squareItemBeans;

	private int mType;

	private Activity act;

	private View.OnClickListener onItemClickListener;

	public SquareItemAdapter(ArrayList<SquareTag> squareItemBeans, Activity _act, View.OnClickListener onItemClickListener) {
		super();
		this.squareItemBeans = squareItemBeans;
		act = _act;
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row in that case.
		return null == squareItemBeans ? 0 : squareItemBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; callers read beans from the row view's tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.seven_square_add_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Guards against a position beyond the end of the current list.
		if (position < squareItemBeans.size()) {
			SquareTag bean = squareItemBeans.get(position);
			boolean flag = false;
			// Linear scan over all categories; an empty title never matches, so such a tag always
			// shows as addable.
			for (SquareCategory squareCategory : SquareModel.instance().getSquareCategory()) {
				if (!TextUtils.isEmpty( bean.getTitle())//
						&& bean.getTitle().equals(squareCategory.getTitle())) {
					flag = true;
					break;
				}
			}
			if (!flag) {// the tag is not in the square categories yet, so the
						// item can be added.
				holder.tv.setBackgroundResource(R.drawable.seven_square_icon_add_category_two);
				holder.item.setOnClickListener(onItemClickListener);
			} else {
				holder.tv.setBackgroundResource(R.drawable.seven_square_icon_add_category_added);
				// Clearing the listener matters because rows are recycled, and a reused row would
				// otherwise keep a previous row's listener.
				holder.item.setOnClickListener(null);
			}
			ImageManager.getInstance().download(0, false, bean.getPlace(), holder.thumb, null,R.drawable.stream_head_default);
			holder.thumb.updateView(bean.getPlace());
			holder.title.setText(bean.getTitle());
			holder.num
					.setText(String.format(act.getResources().getString(R.string.TKN_text_tag_subscription), bean.getRss_count()));
			// Read back by the activity's item listener to return the picked tag.
			holder.item.setTag(bean);
		}
		return convertView;
	}

	public ArrayList<SquareTag> getSquareItemBeans() {
		return squareItemBeans;
	}

	public void setSquareItemBeans(ArrayList<SquareTag> squareItemBeans) {
		// Stores the reference rather than a copy, so later in-place changes to that list show
		// after the next notify.
		this.squareItemBeans = squareItemBeans;
		notifyDataSetChanged();
	}

	public void setType(int type) {
		mType = type;
	}

	static class Holder {
		View item;
		CustomViewUserHead thumb;
		TextView title;
		TextView num;
		ImageView tv;

		public Holder(View view) {
			item = view.findViewById(R.id.item);
			thumb = (CustomViewUserHead) view.findViewById(R.id.thumb);
			thumb.setStyle(3);
			thumb.enableJumpToHomePage(false);
			title = (TextView) view.findViewById(R.id.item_title);
			num = (TextView) view.findViewById(R.id.item_num);
			tv = (ImageView) view.findViewById(R.id.item_tv);
		}
	}

}
