/*
 * A themed dialog that shows one text message with a close control. The constructor inflates the
 * layout and binds its views through create, so setText works before show. onCreate attaches that
 * layout and sets the window width to three quarters of the display width.
 */
package com.zalrano.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrano.activity.R;

public class FilterDialog extends Dialog{
	private View mRootLayout;
	private TextView filter_text;
	private View filter_close;
	public FilterDialog(Context context) {
		this(context, R.style.Theme_CustomListDialog1);
	}
	
	public FilterDialog(Context context, int theme) {
		super(context, theme);
		// Must run here because onCreate adds mRootLayout, which is only assigned by create.
		create(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(mRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();  
        DisplayMetrics dm = new DisplayMetrics();
        win.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide display gives an 810-pixel dialog, and the cast truncates any
        // fraction.
        lp.width = (int)((dm.widthPixels)*0.75f);
        win.setAttributes(lp);
	}
	private void create(Context context) {
		mRootLayout = LayoutInflater.from(context).inflate(R.layout.filter_dialog, null);
		filter_text = (TextView) mRootLayout.findViewById(R.id.filter_text);
		filter_close = mRootLayout.findViewById(R.id.filter_close);
		filter_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterDialog.this.dismiss();
			}
		});
	}
	public void setText(String text) {
		if(filter_text == null) return ;
		// Null and empty text both clear the label.
		if(TextUtils.isEmpty(text))
			filter_text.setText("");
		else
			filter_text.setText(text);
	}
}
