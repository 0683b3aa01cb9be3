/*
 * Callback receiving the view and the clicked text of a link.
 */
package com.zalrano.util;

import android.view.View;

public interface TextLinkClickListener {

	public void onTextLinkClick(View textView,String clickedString);

}
