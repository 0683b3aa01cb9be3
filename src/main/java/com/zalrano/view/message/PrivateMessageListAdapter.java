/*
 * Adapts conversation records for a ListView in one of two modes. In normal mode there is one row
 * per record; in empty mode there is a single placeholder row. The fragment sets the list and the
 * mode, then calls notifyDataSetChanged. Item rows reuse a ViewHolder stored as the view's tag,
 * and each row's root carries its position as a tag for the shared click and long-click listeners.
 */
package com.zalrano.view.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2MessagePrivateDS;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.TimeUtil;
import com.zalrano.view.customview.CustomViewFrontsAveTextView;
import com.zalrano.view.customview.CustomViewUserHead;

import java.util.ArrayList;

public class PrivateMessageListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<V2MessagePrivateDS> msgList = new ArrayList<V2MessagePrivateDS>();

    private View.OnClickListener mOnItemClickListener;

    private View.OnLongClickListener mOnLongClickListener;

    public final static int MSG_NORMAL = 0;// 正常
    public final static int MSG_EMPTY = 1;// 空视图
    /**
     * getCount and getView treat any value other than MSG_NORMAL as the empty mode.
     */
    private int mType = 0;// 0为正常，1为空

    public PrivateMessageListAdapter(LayoutInflater inflater, View.OnClickListener onItemListener,
            View.OnLongClickListener longClick) {
        this.inflater = inflater;
        this.mOnItemClickListener = onItemListener;
        this.mOnLongClickListener = longClick;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setContactDetailsArray(ArrayList<V2MessagePrivateDS> list) {
        if (list != null) {
            // A null list is ignored and the previous list is kept. A non-null list is held by
            // reference, so later changes to it show up here.
            this.msgList = list;
        }
    }

    public int size() {
        return msgList.size();
    }

    @Override
    public int getCount() {
        // Empty mode reports one row even if msgList still holds entries.
        return mType == MSG_NORMAL ? msgList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record; the listeners look records up in the
        // fragment's model by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mType == MSG_NORMAL) {

            ViewHolder holder;
            // The tag tells the two layouts apart: item rows hold a ViewHolder, and placeholder
            // views have none. A recycled placeholder is therefore reinflated as an item row here,
            // and a recycled item row is reinflated in the empty branch below.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.seven_private_message_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            V2MessagePrivateDS contactDetails = msgList.get(position);
            holder.setHead(contactDetails.mContactSummary);
            holder.setName(contactDetails.mContactSummary.getDisplayName());
            holder.setContent(contactDetails.sContent);
            holder.setDate(contactDetails.sLastTime);
            holder.setNewMsg(contactDetails.iUnreadCount);

            // The listeners read this tag back as the row's adapter index and check it against the
            // current list size.
            holder.rootView.setTag(Integer.valueOf(position));
            holder.rootView.setOnClickListener(mOnItemClickListener);
            holder.rootView.setOnLongClickListener(mOnLongClickListener);
        } else {
            if (convertView == null || convertView.getTag() != null) {
                convertView = inflater.inflate(R.layout.seven_private_message_empty_layout, null);
            }
            ImageView mTipsIcon = (ImageView) convertView.findViewById(R.id.seven_empty_layout_image);
            TextView mTipsWhite = (TextView) convertView.findViewById(R.id.seven_empty_tips_white_text);
            mTipsIcon.setImageResource(R.drawable.seven_empty_icon_private_msg);
            mTipsWhite.setText(R.string.value_empty_tips_private_msg);
        }
        return convertView;
    }

    static class ViewHolder {
        View rootView;
        CustomViewUserHead _head;
        CustomViewFrontsAveTextView _name, _date, is_new_view;
        LinkEnabledTextView _content;

        public ViewHolder(View root) {
            rootView = root.findViewById(R.id.seven_private_msg_item);
            _head = (CustomViewUserHead) root.findViewById(R.id.seven_private_msg_list_item_user_head);
            _name = (CustomViewFrontsAveTextView) root.findViewById(R.id.seven_private_msg_list_item_user_name_text);
            _content = (LinkEnabledTextView) root.findViewById(R.id.seven_private_msg_list_item_user_content_text);
            _date = (CustomViewFrontsAveTextView) root.findViewById(R.id.seven_private_msg_list_item_user_date_text);
            is_new_view = (CustomViewFrontsAveTextView) root.findViewById(R.id.seven_private_msg_list_item_user_new_msg);
            _head.setStyle(3);
        }

        public void setHead(User user) {
            _head.updateView(user);
        }

        public void setName(String name) {
            _name.setText(name);
        }

        public void setContent(String content) {
            // Any exception from setContent is swallowed, so the rest of the row still binds.
            try {
                _content.setContent(content);
            } catch (Exception e) {
            }
        }

        public void setDate(String date) {
            // Reformats the stored timestamp as month-day hour:minute, e.g. 03-07 14:05.
            String _date_string = TimeUtil.getFormatDate(date, "MM-dd HH:mm");
            _date.setText(_date_string);
        }

        public void setNewMsg(int count) {
            AndroidUtil.setMessageCountText(is_new_view, count, 99);
        }
    }

}
