/*
 * Feeds a user home page list from one V2MeViewDS, switching between calendar, picture wall and
 * favorite sections. setViewModel picks the section's list by view type, stores it and refreshes.
 * getCount then counts rows rather than items for the two grid sections. getView hands each row to
 * a UserListItemMultipleViewHolder together with the current view type, the whole list and the row
 * position. A VoiceDownloadHelper shared by every row redraws the list whenever voice data
 * changes.
 */
package com.zalrano.view.user;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2MeViewDS;
import com.zalrano.util.Logger;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.voice.VoiceDownloadHelper;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;
import com.zalrano.voice.callbacks.IVoiceUiCallBacks;

import java.util.List;

public class UserHomePageListAdapter extends ZalranoListAdapter {
    private static final int ROW_COUNT = 3;
    /**
     * This is the current section. It starts as the picture wall and changes only when
     * setViewModel finds data for the requested type.
     */
    private int mViewType = UserListItemMultipleViewHolder.VIEW_TYPE_PIC_WALL;
    /**
     * This is passed unchanged to every row holder, and it is set separately from the list being
     * shown.
     */
    private V2MeViewDS mMeViewData;
    /**
     * The helper takes its context from the adapter and answers every voice update by redrawing
     * the whole list.
     */
    public VoiceDownloadHelper mVoiceDownloadHelper = new VoiceDownloadHelper(new IVoiceUiCallBacks() {

        @Override
        public Context getContext() {
            return UserHomePageListAdapter.this.getContext();
        }

        @Override
        public void updateView(IVoiceDataCallbacks data) {
            UserHomePageListAdapter.this.notifyDataSetChanged();
        }
    });

    public UserHomePageListAdapter(Fragment fragment, ListView listView, List<?> inputList) {
        super(fragment, listView, inputList);
    }

    public void setMeViewDS(V2MeViewDS data) {
        this.mMeViewData = data;
    }

    /**
     * Reapplies the current section to new data, so the list stays on the same section.
     */
    public void checkDataContent(V2MeViewDS data) {
        setViewModel(mViewType, data);
    }

    public void setViewModel(int type, V2MeViewDS data) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("setViewModel --> " + type);
        }
        if (data == null) {
            if (Logger.isLoggingEnabled()) {
                LoggerInfo("\t data == null ,return ...");
            }
            return;
        }
        // When the chosen section is null the method returns before touching mViewType or the
        // list, so the old content stays and no refresh happens. An unknown type changes nothing
        // but still refreshes.
        switch (type) {
            case UserListItemMultipleViewHolder.VIEW_TYPE_CALENDAR:
                if (data.mCalendarList == null) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t data is null ...");
                    }
                    return;
                }
                mViewType = type;
                setArrayList(data.mCalendarList.mList);
                break;
            case UserListItemMultipleViewHolder.VIEW_TYPE_PIC_WALL:
                if (data.mEventListSmallPicture == null) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t data is null ...");
                    }
                    return;
                }
                mViewType = type;
                setArrayList(data.mEventListSmallPicture.mList);
                break;
            case UserListItemMultipleViewHolder.VIEW_TYPE_FAVORITE_LIST:
                if (data.mFavoriteList == null) {
                    if (Logger.isLoggingEnabled()) {
                        LoggerInfo("\t data is null ...");
                    }
                    return;
                }
                mViewType = type;
                setArrayList(data.mFavoriteList.mList);
                break;
            default:
                break;

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int result = 0;
        if (mList != null) {
            switch (mViewType) {
                case UserListItemMultipleViewHolder.VIEW_TYPE_PIC_WALL:
                    int size = mList.size();
                    // Items are grouped into rows of ROW_COUNT, rounded up. For example, 7 items
                    // give 7/3 = 2 with remainder 1, so 3 rows, while 6 items give exactly 2.
                    result = (size % ROW_COUNT == 0) ? (size / ROW_COUNT) : (size / ROW_COUNT + 1);
                    break;
                case UserListItemMultipleViewHolder.VIEW_TYPE_FAVORITE_LIST:
                    size = mList.size();
                    result = (size % ROW_COUNT == 0) ? (size / ROW_COUNT) : (size / ROW_COUNT + 1);
                    break;
                // The calendar section and any other type fall back to the superclass count.
                default:
                    result = super.getCount();
                    break;
            }
        } else {
            result = super.getCount();
        }
        return result;
    }

    public int getViewType() {
        return mViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (Logger.isLoggingEnabled()) {
            LoggerInfo("getView --> " + position);
        }
        UserListItemMultipleViewHolder viewHolder = null;
        // Inflated rows keep their holder in the view tag, so a recycled view reuses its holder
        // instead of building a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.seven_use_homepage_list_item_layout, null);
            viewHolder = new UserListItemMultipleViewHolder(convertView, getFragment(), mVoiceDownloadHelper);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserListItemMultipleViewHolder) convertView.getTag();
        }
        // The holder gets the item at this position as well as the full list and the row index.
        // The grid sections use the list and index, and the calendar section uses the item.
        viewHolder.updateView(mViewType, getList().get(position), getList(), position, mMeViewData);
        return convertView;
    }
}
