/*
 * Builds the rows of the place list from a list of Address objects, inflating a row layout when no
 * recycled view is given. Position 0 with type 1 is drawn as the current location, with a fixed
 * icon and label and no distance. Every other row shows a downloaded thumbnail or no icon, then
 * the name and address. A type 0 row shows its distance in grey, and any other type shows the
 * last-place label in red.
 */
package com.zalrano.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.adapter.AbstractListAdapter;
import com.zalrano.adapter.ListViewListener;
import com.zalrano.library.Address;
import com.zalrano.util.ImageManager;

import java.util.ArrayList;

public class SearchListAdapter extends AbstractListAdapter {

    public SearchListAdapter(ListView lv, Context context, ArrayList<Address> list, ListViewListener listen) {
        super(lv, list, context, listen);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater mInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (mList) {
            // An empty list or an out-of-range position returns convertView unchanged, which may
            // be null.
            if (mList == null || mList.size() == 0 || position < 0 || position >= mList.size()) {
                return convertView;
            }
        }

        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.search_position_list_item, null);
        }

        ImageView headView = (ImageView) view.findViewById(R.id.camera_icon);
        TextView name = (TextView) view.findViewById(R.id.camera_name);
        TextView position2 = (TextView) view.findViewById(R.id.camera_position);
        TextView distance = (TextView) view.findViewById(R.id.camera_distance);

        Address address = (Address) mList.get(position);
        // The current-location style applies only at position 0, so a type 1 row anywhere else
        // takes the other branch and shows the last-place label.
        if (position == 0 && address.getType() == 1) {
            headView.setImageResource(R.drawable.current_location);
            name.setText(address.getName());
            position2.setText(R.string.TKN_text_current_location);
            distance.setText("");
        } else {
            // An icon left on a recycled view is cleared when there is no thumbnail URL, so no
            // stale image remains.
            if (!TextUtils.isEmpty(address.getThumbnail_url())) {
                ImageManager.getInstance().download(0, false, address.getThumbnail_url(), headView);
            } else {
                headView.setImageDrawable(null);
            }
            name.setText(address.getName());
            position2.setText(address.getAddress());
            if(address.getType() == 0){
                distance.setText(address.getDistance());
                distance.setTextColor(0xFF808080);
            }else{
                distance.setText(com.zalrano.activity.R.string.TKN_text_last_poi);
                distance.setTextColor(0xFFD14C53);
            }
        }
        return view;
    }

}
