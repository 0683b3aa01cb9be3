/*
 * Lays a flat list of background choices out as rows of three thumbnails for a ListView, tagging
 * each cell with its item so the click listener knows which one was picked.
 */
package com.zalrano.view.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.library.standard.V2ZalranoBGSelectListDS;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.common.PicGridViewHolder;
import com.zalrano.view.customview.CustomViewCornerView;

import java.util.List;

public class UserZalranoBGSelectAdapter extends ZalranoListAdapter{
    /**
     * The listener is given to every cell; UserZalranoBGSelectActivity passes itself.
     */
    public UserZalranoBGSelectAdapter(ListView list,List<?> arrayList, View.OnClickListener listener) {
        super(list,arrayList);
        this.mSelectBgListener=listener;
    }

    private final static int ROW_COUNT = 3;
    private android.view.View.OnClickListener mSelectBgListener;
    @Override
    public int getCount() {
        // Rows are the item count divided by 3 and rounded up; for example 7 items give 2 full
        // rows plus 1 partial, so 3 rows, and a null list gives 0.
        int count = 0 ;
        if(mList != null){
        	if (mList.size()%ROW_COUNT == 0) {
        		count = mList.size()/ROW_COUNT;
			}else{
				count = mList.size()/ROW_COUNT + 1;
			}
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View targetView;
        PicGridViewHolder picViewHolder;
        // A recycled row keeps its PicGridViewHolder in the view tag, so only new rows build one.
        if(convertView == null){
            picViewHolder = new PicGridViewHolder(getContext(), getFragment(), ROW_COUNT, false,mSelectBgListener);
            targetView = picViewHolder.getRootView();
            targetView.setTag(picViewHolder);
        }else {
            picViewHolder = (PicGridViewHolder) convertView.getTag();
            targetView = convertView;
        }
        CustomViewCornerView[] views = picViewHolder.getCornerViews();
        V2ZalranoBGSelectListDS.V2ZalranoBGItem data;
        for(int i = 0; i < ROW_COUNT; i++)
        {
        	if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t i is "+i);
            }
            // Cell i of row position shows item position*3+i; for 7 items, row 2 covers 6, 7 and
            // 8, so only its first cell is visible.
            int index = position*ROW_COUNT+i;
            // 最后一行可能不满，超出的格子隐藏
            data = index < getList().size() ? (V2ZalranoBGSelectListDS.V2ZalranoBGItem)getList().get(index) : null;
            if(data != null)
            {
                views[i].setVisibility(View.VISIBLE);
                views[i].updateView(data.sThumbnail);
                // The tag is read by UserZalranoBGSelectActivity.onClick to know which background
                // was picked.
                views[i].setTag(data);
            }else
            {
                // INVISIBLE rather than GONE keeps the empty cells' space in the row.
                views[i].setVisibility(View.INVISIBLE);
            }
        }
        return targetView;
    }
}
