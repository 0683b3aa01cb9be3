/*
 * Builds a list-style dialog from a layout inflated in the constructor: callers add a title, info
 * text, items and up to two buttons, and onCreate attaches the root view and sizes the window.
 * Each clickable element reports through MyDialogInterface.onClick with a kind constant and a
 * position, then calls released(), which dismisses and clears the item list. A cancel by back key
 * or outside touch reports DIALOG_CANCEL with -1. Hiding the trailing divider is decided once in
 * onCreate from the items and buttons present at first show.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

import java.util.ArrayList;

public class MyDialog extends Dialog {
	private LinearLayout mContent;
	private Button mButton1;
	private Button mButton2;
	private View mLine;
	private View mTitleLayout;
	/**
	 * Item views in insertion order; a clickable item's tag is its index here at the time it was
	 * added.
	 */
	private ArrayList<View> mItems = new ArrayList<View>(5);
	private MyDialogInterface mDialogInterface;
	private LayoutInflater inflater;
	/**
	 * Set by either button setter; when true, onCreate leaves the trailing divider visible.
	 */
	private boolean hasMoreBtn = false;
	private View mRootLayout;

	public MyDialog(Context context) {

		this(context, R.style.Theme_CustomListDialog);

	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		// Inflating here lets the setters run before show().
		create(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addContentView(mRootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// With no buttons, the last item's divider is hidden, or with no items the info divider,
		// which exists only if setInfo added it.
		if (!hasMoreBtn) {
			if (mItems.size() > 0) {
				View line = mItems.get(mItems.size() - 1).findViewById(
						R.id.itemline);
				if (line != null) {
					line.setVisibility(View.GONE);
				}
			} else {
				View line = mContent.findViewById(R.id.iteminfoline);
				if (line != null) {
					line.setVisibility(View.GONE);
				}
			}

		}

		setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (mDialogInterface != null) {
					mDialogInterface.onClick(MyDialogInterface.DIALOG_CANCEL,
							-1);
				}
				released();
			}
		});

		setCanceledOnTouchOutside(true);
		Window mywindow = getWindow();
		WindowManager.LayoutParams lp = mywindow.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		mywindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// For a 1080 px screen this gives 918 px.
		lp.width = (int) (screenWidth * 0.85f);
		mywindow.setAttributes(lp);

	}

	public void setDialogInterface(MyDialogInterface dialoginterface) {
		mDialogInterface = dialoginterface;
	}

	private void create(Context context) {
		mItems.clear();
		inflater = LayoutInflater.from(context);
		mRootLayout = inflater.inflate(R.layout.dialog, null);
		mContent = (LinearLayout) mRootLayout.findViewById(R.id.dialog_content);
		mButton1 = (Button) mRootLayout.findViewById(R.id.btn1);
		mButton2 = (Button) mRootLayout.findViewById(R.id.btn2);
		mLine = mRootLayout.findViewById(R.id.line);
	}

	/**
	 * Ids of 0 or less are ignored; info views are appended but not counted in mItems.
	 */
	public void setInfo(int textid) {
		if (textid > 0) {

			View layout = inflater.inflate(R.layout.dialog_item_info, null);

			TextView name = (TextView) layout.findViewById(R.id.info);
			name.setText(textid);
			mContent.addView(layout);
		}
	}

	/**
	 * The title view is inflated once and inserted at index 0, so it stays on top even when set
	 * after items; a value of 0 or less hides that part.
	 */
	public void setTitle(int icon, int title) {
		if (mTitleLayout == null) {
			mTitleLayout = inflater.inflate(R.layout.dialog_title, null);
			mContent.addView(mTitleLayout, 0);
		}
		ImageView iv = (ImageView) mTitleLayout.findViewById(R.id.title_icon);
		if (icon > 0) {
			iv.setBackgroundResource(icon);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

		TextView name = (TextView) mTitleLayout.findViewById(R.id.title_name);
		if (title > 0) {
			name.setText(title);
			name.setVisibility(View.VISIBLE);
		} else {
			name.setVisibility(View.GONE);
		}

	}

	/**
	 * Unlike the int variant, this clears the drawable and text when hiding, so a reused title
	 * view keeps no old content.
	 */
	public void setTitle(int icon, String title) {
		if (mTitleLayout == null) {
			mTitleLayout = inflater.inflate(R.layout.dialog_title, null);
			mContent.addView(mTitleLayout, 0);
		}
		ImageView iv = (ImageView) mTitleLayout.findViewById(R.id.title_icon);
		if (icon > 0) {
			iv.setBackgroundResource(icon);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setBackgroundDrawable(null);
			iv.setVisibility(View.GONE);
		}

		TextView name = (TextView) mTitleLayout.findViewById(R.id.title_name);
		if (!TextUtils.isEmpty(title)) {
			name.setText(title);
			name.setVisibility(View.VISIBLE);
		} else {
			name.setText("");
			name.setVisibility(View.GONE);
		}

	}

	/**
	 * Detaching lets the next setTitle inflate a fresh title view.
	 */
	public void removeTitle() {
		if (mTitleLayout != null) {
			mContent.removeView(mTitleLayout);
			unbindDrawables(mTitleLayout);
			mTitleLayout = null;
		}
	}

	public void addItem(int textid) {
		if (textid > 0) {

			View layout = inflater.inflate(R.layout.dialog_item, null);

			Button name = (Button) layout.findViewById(R.id.name);
			name.setText(textid);
			// Text items also take a slot, so addTextItem followed by addItem gives this button
			// position 1.
			name.setTag(mItems.size());
			name.setOnClickListener(new OnOnceClickListener() {

				public void OnOnceClick(View v) {
					int postion = (Integer) v.getTag();
					if (mDialogInterface != null) {
						mDialogInterface.onClick(MyDialogInterface.DIALOG_ITEM,
								postion);
					}
					released();
				}
			});
			mContent.addView(layout);
			mItems.add(layout);

		}
	}
	
	/**
	 * Not clickable, yet it occupies a position in mItems.
	 */
	public void addTextItem(int textid) {
		if (textid > 0) {

			View layout = inflater.inflate(R.layout.dialog_item_text, null);

			TextView name = (TextView) layout.findViewById(R.id.name);
			name.setText(textid);
			
			mContent.addView(layout);
			mItems.add(layout);

		}
	}

	/**
	 * Reports DIALOG_BUTTON with position 0; setDialogBotton2 uses position 1.
	 */
	public void setDialogBotton1(int id) {
		if (id > 0) {
			mButton1.setVisibility(View.VISIBLE);
			mButton1.setText(id);
			hasMoreBtn = true;
			mButton1.setOnClickListener(new OnOnceClickListener() {

				public void OnOnceClick(View v) {
					if (mDialogInterface != null) {
						mDialogInterface.onClick(MyDialogInterface.DIALOG_BUTTON,
								0);
					}
					released();
				}
			});
		}
	}

	public void setDialogBotton2(int id) {
		if (id > 0) {
			mButton2.setVisibility(View.VISIBLE);
			// The separator line is shown only when a second button exists.
			mLine.setVisibility(View.VISIBLE);

			mButton2.setText(id);
			hasMoreBtn = true;
			mButton2.setOnClickListener(new OnOnceClickListener() {

				public void OnOnceClick(View v) {
					if (mDialogInterface != null) {
						mDialogInterface.onClick(MyDialogInterface.DIALOG_BUTTON,
								1);
					}
					released();
				}
			});
		}
	}

	/**
	 * Clearing mItems does not change the position tags already set on item views.
	 */
	void released() {
		this.dismiss();
		mItems.clear();
	}

	/**
	 * Recursively detaches background callbacks and empties ViewGroups, skipping AdapterView
	 * because removeAllViews is unsupported there.
	 */
	private void unbindDrawables(View view) {

		if (view == null) {
			return;
		}

		if (view.getBackground() != null) {

			view.getBackground().setCallback(null);

		}

		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				unbindDrawables(((ViewGroup) view).getChildAt(i));

			}

			if (!(view instanceof AdapterView)) {

				((ViewGroup) view).removeAllViews();

			}

		}

	}

}
