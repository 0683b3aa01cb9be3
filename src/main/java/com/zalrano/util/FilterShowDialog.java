/*
 * Shows a filter preview: an image with an optional lock cover, a title, a description, upload
 * buttons and an exit icon that dismisses the dialog. All views are found once in the constructor
 * through create, so every setter can be called before show; onCreate only attaches the layout at
 * wrap-content size. Callers choose the visible parts: setButtonOnClick shows the upload button
 * and hides the uploaded one, while hideButton and showOnlyImageAndDesc hide both.
 */
package com.zalrano.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;

import java.io.File;

/**
 * 这是展示Filter的dialog
 *
 */
public class FilterShowDialog extends Dialog{
	
	/**
	 * Tracks the last setLocked value; the cover's visibility is what the user sees.
	 */
	private boolean isLocked = false;
	
	private View mRootLayout;
	private ImageView filter_img;
	private ImageView filter_cover;
	private TextView filter_title;
	private TextView filter_text;
	private Button filter_upload;
	private Button filter_uploaded;
	private ImageView filter_close;
	public FilterShowDialog(Context context, int theme) {
		super(context, theme);
		create(context);
	}
	public void setLocked(boolean islock){
		isLocked = islock;
		if(isLocked){
			filter_cover.setVisibility(View.VISIBLE);
		}else{
			filter_cover.setVisibility(View.GONE);
		}
	}
	public FilterShowDialog(Context context) {
		this(context, R.style.Theme_CustomListDialog1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(mRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void create(Context context) {
		mRootLayout = LayoutInflater.from(context).inflate(R.layout.filter_show_dialog, null);
		filter_img = (ImageView) mRootLayout.findViewById(R.id.filter_show_img);
		filter_cover =(ImageView) mRootLayout.findViewById(R.id.filter_show_img_cover);
		filter_title = (TextView) mRootLayout.findViewById(R.id.filter_show_title);
		filter_text = (TextView) mRootLayout.findViewById(R.id.filter_show_desc);
		filter_upload = (Button) mRootLayout.findViewById(R.id.filter_show_upload);
		filter_uploaded = (Button) mRootLayout.findViewById(R.id.filter_show_uploaded);
		filter_close = (ImageView) mRootLayout.findViewById(R.id.filter_show_exit);
		filter_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterShowDialog.this.dismiss();
			}
		});
	}
	
	public void setImage(String url) {
		ImageManager.getInstance().download(0, false, url, filter_img);
	}
	
	/**
	 * Does nothing when the path is null or no file exists there, so the previous image stays.
	 */
	public void setImageLocal(String url) {
		if(url != null) {
			File file = new File(url);
			if(file.exists()) {
				filter_img.setImageBitmap(ImageManager.getInstance().getDrawablePathBitmap(url));
			}
		}
	}
	public void hideButton(){
		filter_upload.setVisibility(View.GONE);
		filter_uploaded.setVisibility(View.GONE);
	}
	public void setButtonOnClick(View.OnClickListener l){
		// Showing the upload button always hides the uploaded one, so at most one of the two is
		// visible after this call.
		filter_upload.setVisibility(View.VISIBLE);
		filter_upload.setOnClickListener(l);
		filter_uploaded.setVisibility(View.GONE);	
	}
	
	public void setText(String text) {
		// Null and empty text both clear the description.
		if(TextUtils.isEmpty(text))
			filter_text.setText("");
		else
			filter_text.setText(text);
	}
	
	/**
	 * Fills the user into a string resource template, and an empty user clears the title.
	 * setTaskTitle writes raw text to the same view, so whichever is called last wins.
	 */
	public void setTitle(String user){
		if(TextUtils.isEmpty(user)){
			filter_title.setText("");
		}else{
			filter_title.setText(String.format(Program.GetAppContext().getResources().getString(R.string.TKN_text_filter_market_show_title), user));
		}
	}
	
	public void setTaskTitle(String str){
		if(TextUtils.isEmpty(str)){
			filter_title.setText("");
		}else{
			filter_title.setText(str);
		}
	}
	
	/**
	 * Hides only the title and both buttons; image, cover, description and exit icon keep their
	 * current state.
	 */
	public void showOnlyImageAndDesc(){
		filter_title.setVisibility(View.GONE);
		filter_upload.setVisibility(View.GONE);
		filter_uploaded.setVisibility(View.GONE);
	}
}
