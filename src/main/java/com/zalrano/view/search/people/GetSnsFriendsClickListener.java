/*
 * Click listener whose onClick takes no action on the clicked view.
 */
package com.zalrano.view.search.people;

import android.view.View;

public class GetSnsFriendsClickListener implements View.OnClickListener {

    private FriendCircleFragment mActivity;

    @Override
    public void onClick(View v) {
    }
}
