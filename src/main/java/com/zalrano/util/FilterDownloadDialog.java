/*
 * A themed dialog that shows one text message and has no close view of its own. The constructor
 * inflates the layout and binds the text view, so setText works before show. onCreate attaches the
 * layout, sets the width to 75% of the display width and lets a touch outside cancel the dialog,
 * which the cancel listener follows with dismiss.
 */
package com.zalrano.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class FilterDownloadDialog extends Dialog{
	private View mRootLayout;
	private TextView filter_text;
	
	public FilterDownloadDialog(Context context) {
		this(context, R.style.Theme_CustomListDialog1);
	}
	
	public FilterDownloadDialog(Context context, int theme) {
		super(context, theme);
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
        // Example: a 720-pixel-wide display gives 540 pixels.
        lp.width = (int)((dm.widthPixels)*0.75f);
        win.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				FilterDownloadDialog.this.dismiss();
			}
		});
	}
	
	private void create(Context context) {
		mRootLayout = LayoutInflater.from(context).inflate(R.layout.filter_download_dialog, null);
		filter_text = (TextView) mRootLayout.findViewById(R.id.filter_text);
	}
	
	public void setText(String text) {
		// Skips the update if the layout had no filter_text view; null or empty text clears the
		// label.
		if(filter_text == null) return ;
		if(TextUtils.isEmpty(text))
			filter_text.setText("");
		else
			filter_text.setText(text);
	}
}
