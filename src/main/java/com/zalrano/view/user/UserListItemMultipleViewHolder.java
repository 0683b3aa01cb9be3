/*
 * One list row holds three child holders, for events, calendar items and a picture grid, and shows
 * one of them per update according to a view-type constant. initView builds the children on their
 * sub-layouts and reads params[0] as the VoiceDownloadHelper for the event holder. updateView
 * shows the calendar holder with the row's item for VIEW_TYPE_CALENDAR. For the picture-wall and
 * favorite types it shows the grid holder with the full list and row position.
 */
package com.zalrano.view.user;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2CalendarListDS;
import com.zalrano.library.standard.V2MeViewDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.common.PicGridViewHolder;
import com.zalrano.view.event.EventItemViewHolder;
import com.zalrano.voice.VoiceDownloadHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListItemMultipleViewHolder extends ViewHolderBaseClass {
    /**
     * UserHomePageListAdapter uses these values as its view type, and any other value leaves the
     * row unchanged.
     */
    public static final int VIEW_TYPE_CALENDAR = 1;
    public static final int VIEW_TYPE_PIC_WALL = 2;
    public static final int VIEW_TYPE_FAVORITE_LIST = 3;

    private EventItemViewHolder mEventViewHolder;
    private UserCalendarItemViewHolder mCalendarViewHolder;
    private PicGridViewHolder mPicWallViewHolder;

    public UserListItemMultipleViewHolder(View rootView, Fragment fragment, VoiceDownloadHelper voiceDownHelper) {
        super(rootView, fragment, null, null, voiceDownHelper);
    }

    @Override
    public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass pageData, Object... params) {
        // params[0] must be a VoiceDownloadHelper, since any other object fails the cast.
        mEventViewHolder = new EventItemViewHolder(getRootView().findViewById(R.id.seven_user_homepage_list_item_event_layout), getFragment(), (VoiceDownloadHelper)params[0]);
        mCalendarViewHolder = new UserCalendarItemViewHolder(getRootView().findViewById(R.id.seven_user_homepage_list_item_calendar_layout), getFragment());
        mPicWallViewHolder = new PicGridViewHolder(getRootView().findViewById(R.id.seven_user_homepage_list_item_pic_wall_layout), getFragment(), 4, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void updateView(int type, Object data, List<?> picWallList, int position, V2MeViewDS meViewData) {
        // A null item returns before any visibility change, even for the grid types, which use
        // only the list.
        if (data == null) {
            return;
        }
        switch (type) {
            case VIEW_TYPE_CALENDAR:
                // The event holder is hidden for every type handled here.
                mEventViewHolder.hideView();
                mPicWallViewHolder.hideView();
                mCalendarViewHolder.showView();
                mCalendarViewHolder.updateView((V2CalendarListDS.V2CalendarItemDS) data, meViewData);
                break;
            case VIEW_TYPE_PIC_WALL:
            case VIEW_TYPE_FAVORITE_LIST:
                mEventViewHolder.hideView();
                mCalendarViewHolder.hideView();
                mPicWallViewHolder.showView();
                mPicWallViewHolder.updateView((ArrayList) picWallList, position, false);
                break;
        }
    }

}
