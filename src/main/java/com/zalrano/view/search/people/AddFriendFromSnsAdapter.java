/*
 * Adapter that fills a ListView with rows built from the list of a newly created
 * V2AddFriendSnsListDS, each row showing an icon and a description. getView reuses row views by
 * keeping each row's holder in the view's tag. Every row's click area is wired to the one listener
 * passed to the constructor. The clicked view's tag carries that row's data object, so the
 * listener can tell which entry was tapped.
 */
package com.zalrano.view.search.people;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2AddFriendSnsListDS;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.program.speeder.inject.InjectView;
import com.zalrano.view.ZalranoListAdapter;
import com.zalrano.view.ViewHolderBaseClass;

public class AddFriendFromSnsAdapter extends ZalranoListAdapter {

    public class AddFriendFromSnsViewListItemHolder extends ViewHolderBaseClass {

        /**
         * These fields carry InjectView annotations, but initView also looks each one up with
         * findViewById, so they are set either way.
         */
        @InjectView(R.id.seven_add_friend_click_layout)
        private View    mViewForClick;
        @InjectView(R.id.seven_add_friend_from_sns_item_image)
        private ImageView mImageView;
        @InjectView(R.id.seven_add_friend_from_sns_item_des_text)
        private TextView mDesText;

        public AddFriendFromSnsViewListItemHolder(Context context, Fragment fragment) {
            super(context, R.layout.seven_add_friend_from_sns_list_item, fragment);
        }

        @Override
        public void initView(DataProviderBaseClass ownerProvider, DataHolderKeyParamsBaseClass pageExtra,
                Object... args) {
            // The lookups use the holder's root view, so they only find views from the
            // seven_add_friend_from_sns_list_item layout.
            mViewForClick = getRootView().findViewById(R.id.seven_add_friend_click_layout);
            mImageView = (ImageView) getRootView().findViewById(R.id.seven_add_friend_from_sns_item_image);
            mDesText = (TextView) getRootView().findViewById(R.id.seven_add_friend_from_sns_item_des_text);

            // The listener is read from the adapter's field at this moment, so it must already be
            // assigned when initView runs.
            mViewForClick.setOnClickListener(mClickListener);
        }

        /**
         * A null entry changes nothing, so a recycled row keeps whatever the previous binding put
         * in it.
         */
        public void updateView(V2AddFriendSnsListDS.V2FriendsFromSnsType data) {
            if (data != null) {
                // The data object goes on the click area's tag so the shared click listener can
                // read the tapped entry with v.getTag().
                mViewForClick.setTag(data);
                mImageView.setImageResource(data.mDrawableId);
                mDesText.setText(data.mDescription);
            }
        }
    }

    /**
     * One listener shared by every row; it is set in the constructor after the base adapter is
     * built.
     */
    public View.OnClickListener mClickListener;

    public AddFriendFromSnsAdapter(Fragment fragmentContainer, ListView listView, View.OnClickListener clickListener) {
        // The row data is a fresh V2AddFriendSnsListDS list each time an adapter is created.
        super(fragmentContainer, listView, (new V2AddFriendSnsListDS()).mList);
        mClickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddFriendFromSnsViewListItemHolder viewHolder = null;
        // A new row creates its holder and stores it in the view's tag, and a recycled row gets
        // its holder back from that tag.
        if (convertView == null) {
            viewHolder = new AddFriendFromSnsViewListItemHolder(this.getContext(), this.getFragment());
            convertView = viewHolder.getRootView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddFriendFromSnsViewListItemHolder) convertView.getTag();
        }
        // The cast expects every list element to be a V2FriendsFromSnsType.
        V2AddFriendSnsListDS.V2FriendsFromSnsType data = (V2AddFriendSnsListDS.V2FriendsFromSnsType) getList().get(
                position);
        viewHolder.updateView(data);
        return convertView;
    }

}
