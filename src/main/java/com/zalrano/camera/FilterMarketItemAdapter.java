/*
 * Lays out a flat filter array three to a list row: getCount rounds the filter count up to whole
 * rows, and getView fills each row's cells from index row times three, hiding cells past the end.
 * Each cell shows name, lock cover, new marker, icon and buttons chosen by upload state, and state
 * 2 starts a FilterDataDownloadManager download whose result comes back through listener. Click
 * handlers come from the activity, and each cell's views carry the flat filter index as their tag.
 * setFilterDataArray cancels downloads for the old array before replacing it.
 */
package com.zalrano.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.CustomImageView;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.library.standard.FilterData;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.FilterDataDownloadManager;
import com.zalrano.util.FilterDataManager;
import com.zalrano.util.ImageManager;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FilterMarketItemAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	private ArrayList<FilterData> filters;
	
	private final Logger logger = Logger.getLogger(FilterMarketItemAdapter.class);
	
	private boolean lang_zh = false;
	private View.OnClickListener onItem;
	private View.OnClickListener upload_click;
	
	/**
	 * Finds the filter with the reported id in the current array, passes success to uploadSuccess
	 * and redraws; ids not in the array, such as after a replacement, are ignored.
	 */
	private FilterMarketListener listener = new FilterMarketListener() {
		@Override public void onListener(int id, boolean success) {
			if(filters != null){
				for(FilterData data : filters){
					if(data.getId() == id){
						data.uploadSuccess(success);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Cells per list row, used for row count, index math and holder size.
	 */
	private static final int MAX = 3;
	private static final int space = 10;
	/**
	 * Static and recomputed by each constructor, then read by ViewListSubItemHolder.init, so every
	 * adapter uses the value last computed.
	 */
	private static int size = 118;
	
	private FilterDataManager mFilterDataManager;

	public FilterMarketItemAdapter(FilterDataManager manager, LayoutInflater layoutInflater, boolean lang_zh, View.OnClickListener onItem, View.OnClickListener upload_click) {
		this.layoutInflater = layoutInflater;
		this.lang_zh = lang_zh;
		this.onItem = onItem;
		this.upload_click = upload_click;
		this.mFilterDataManager = manager;
		int w = MainModel.getInstance().getWidth() - AndroidUtil.DIPToPIX(40);
		// Example: if w were 640 px and DIPToPIX(10) gave 20, size = 213 - 20 - 1 - 3 = 189.
		size = w/MAX - AndroidUtil.DIPToPIX(space) - w%MAX - 3;
	}
	
	/**
	 * position is the flat filter index, stored in the upload and icon tags for the activity's
	 * click handlers.
	 */
	void showData(ViewListSubItemHolder holder, FilterData data, int position){
		if(data == null){
			// INVISIBLE rather than GONE keeps the empty cell's space in the row.
			holder.view.setVisibility(View.INVISIBLE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
			holder.name.setText(data.getName(lang_zh));
			int state = data.getUploadState(mFilterDataManager);
			logger.debug("state:" + state + " data.is_new():" + data.is_new() + " | " + data.getId());
			if(data.is_locked()){
				holder.cover.setImageResource(R.drawable.filter_cover);
			}else{
				holder.cover.setImageDrawable(null);
			}
			// State 0 shows the uploaded button; any other state shows the upload button wired to
			// upload_click, and unlock stays hidden in both.
			if(state == 0){
				holder.upload.setVisibility(View.GONE);
				holder.uploaded.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.unlock.setVisibility(View.GONE);
			}else {
				holder.unlock.setVisibility(View.GONE);
				holder.uploaded.setVisibility(View.GONE);
				holder.upload.setVisibility(View.VISIBLE);
				holder.upload.setOnClickListener(upload_click);
				holder.upload.setTag(position);
			}
			// download is called each time the cell is bound while the state is 2, with listener
			// reporting the result by filter id.
			if(state == 2){
				holder.progressBar.setVisibility(View.VISIBLE);
				FilterDataDownloadManager.instance().download(data.getFilters_url(), data, holder.progressBar, listener);
			}else{
				holder.progressBar.setVisibility(View.GONE);
			}
			holder.icon.setTag(position);
			holder.icon.setOnClickListener(onItem);
			
			if(data.is_new() == 0){
				holder.newIcon.setVisibility(View.GONE);
			}else{
				holder.newIcon.setVisibility(View.VISIBLE);
			}
			
			ImageManager.getInstance().download(0, false, data.getIcon_url(),
					holder.icon, null,
					R.drawable.filter_market_item_icon_default);
		}
	}
	
	/**
	 * Cancels by id and URL for every filter in the current array; used on replacement and from
	 * the activity's onDestroy.
	 */
	protected void cancel() {
		if(filters != null){
			for(FilterData data:filters){
				FilterDataDownloadManager.instance().cancelDownloadTask(data.getId(), data.getFilters_url());
			}
		}
	}

	public void setFilterDataArray(ArrayList<FilterData> data){
		cancel();
		this.filters = data;
	}
	
	/**
	 * Returns null for an index outside the array, such as the empty cells past the last filter.
	 */
	public FilterData getFilterData(int position){
		if(filters != null){
			if(position >= 0 && position < filters.size()){
				return filters.get(position);
			}
		}
		return null;
	}
	
	public void setLangZH(boolean isZH){
		this.lang_zh = isZH;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(filters == null){
			count = 0;
		}else{
			count = filters.size();
		}
		// Example: 7 filters give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6 filters give
		// exactly 2.
		return count/MAX + (count % MAX == 0 ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(layoutInflater == null || filters == null || filters.size() == 0){
			return null;
		}
		ViewListItemHolder holder = null;
		// The row and its three cell holders are built once and reused through the tag when the
		// list recycles rows.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.filter_market_list_item, null);
			holder = new ViewListItemHolder();
			holder.init((LinearLayout)convertView, layoutInflater);
			convertView.setTag(holder);
		}else{
			holder = (ViewListItemHolder)convertView.getTag();
		}
		// Example: row 2 covers indexes 6, 7 and 8; with 7 filters index 6 is shown and 7 and 8
		// are hidden.
		int data_index = position * MAX;
		int max_index = filters.size();
		for(int i=0; i<MAX; ++i){
			if(data_index < max_index){
				showData(holder.sub[i], filters.get(data_index), data_index);
			}else{
				showData(holder.sub[i], null, data_index);
			}
			data_index++;
		}
		return convertView;
	}
	
	static class ViewListItemHolder{
		LinearLayout listItem;
		ViewListSubItemHolder[] sub;
		
		public ViewListItemHolder(){
			sub = new ViewListSubItemHolder[MAX];
		}
		
		/**
		 * Cells are added in order, so sub[i] is column i of the row.
		 */
		void init(LinearLayout listItem, LayoutInflater layoutInflater){
			this.listItem = listItem;
			for(int i=0; i<MAX; ++i){
				sub[i] = new ViewListSubItemHolder();
				sub[i].init(this.listItem, layoutInflater);
				this.listItem.addView(sub[i].view);
			}
		}
	}
	
	static class ViewListSubItemHolder{
		View view;
		TextView name;
		ImageView newIcon;
		CustomImageView icon;
		CustomImageView cover;
		MyProgressBar progressBar;
		Button upload, uploaded, unlock;
		
		void init(LinearLayout listItem, LayoutInflater layoutInflater){
			view = layoutInflater.inflate(R.layout.filter_market_item, listItem, false);
			name = (TextView)view.findViewById(R.id.filter_market_item_name);
			newIcon = (ImageView)view.findViewById(R.id.filter_market_item_new_icon);
			icon = (CustomImageView)view.findViewById(R.id.filter_market_item_icon);
			// Icon and cover are both made square with the size computed in the constructor.
			icon.setAspectRatio(size, size);
			cover = (CustomImageView)view.findViewById(R.id.filter_market_item_cover);
			cover.setAspectRatio(size, size);
			upload = (Button)view.findViewById(R.id.filter_market_upload);
			uploaded = (Button)view.findViewById(R.id.filter_market_uploaded);
			unlock = (Button)view.findViewById(R.id.filter_market_unlocked);
			progressBar = (MyProgressBar)view.findViewById(R.id.filter_progressbar);
			progressBar.init();
		}
	}
}
