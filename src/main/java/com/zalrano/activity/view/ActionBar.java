/*
 * Inflates layout actionbar into itself and keeps handles to its parts. Every clickable item
 * carries its Action as the view tag, and the bar itself is the click listener: it reads the tag
 * and calls performAction. Actions sit in a horizontal row and are found again by index or by tag.
 * Title, logo and custom view share the middle, each shown by its own setter. The refresh item and
 * the progress bar take turns through setProgressBarVisibility.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

/**
 * The app's own top bar (R.id.actionbar in the screen layouts): a home button with an optional
 * tips text on the left, a title or a logo or a custom view in the middle, and a row of actions
 * on the right. An action whose resource is a drawable shows as an image button, one whose
 * resource is a string as a text button.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater mInflater;
	private View mHomeLayout;
	private ImageButton mHomeBtn;
	private TextView mHomeBtnText;
	private ImageView mLogoView;
	private TextView mTitleView;
	private ViewGroup mContentView;
	private LinearLayout mActionsView;
	private ProgressBar mProgress;
	private View mRefreshItem;					//刷新按钮，显示进度条时隐藏

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.actionbar, this);
		// A background set in XML is kept; the default drawable is used only when none was given.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.actionbar_background);
		}

		mHomeLayout = findViewById(R.id.actionbar_home);
		mHomeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		mHomeBtnText = (TextView) findViewById(R.id.actionbar_home_btn_text);
		mLogoView = (ImageView) findViewById(R.id.actionbar_logo);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mContentView = (ViewGroup) findViewById(R.id.action_content);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		mProgress = (ProgressBar) findViewById(R.id.actionbar_progress);

		// Both the image and the tips text forward to onClick, which finds the Action in their
		// tags.
		mHomeBtn.setOnClickListener(this);
		mHomeBtnText.setOnClickListener(this);
	}

	/**
	 * The bar is always R.dimen.actionbar_height high, whatever its layout asks.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec passes through unchanged.
		int height = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
		// showTitle hides the logo but leaves any view from setMyView visible.
		showTitle();
	}

	public void setTitle(int resid) {
		mTitleView.setText(resid);
		showTitle();
	}

	private void showTitle() {
		mTitleView.setVisibility(View.VISIBLE);
		mLogoView.setVisibility(View.GONE);
	}

	/**set the big logo image in place of the title**/
	public void setImageLogo(int resid) {
		mLogoView.setImageResource(resid);
		mLogoView.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.GONE);
	}

	public void setHomeAction(Action action) {
		setHomeAction(action, null);
	}

	/**
	 * Shows the home button with the action's image; a non-empty actionTips is shown beside it.
	 * A null action hides the home button.
	 */
	public void setHomeAction(Action action, String actionTips) {
		if (action == null) {
			clearHomeAction();
			return;
		}
		// onClick reads these tags; without them a tap on the home button or its text would do
		// nothing.
		mHomeBtn.setTag(action);
		mHomeBtnText.setTag(action);
		// The resource is used as an image here, so a home action needs a drawable.
		mHomeBtn.setImageResource(action.getResourceID());
		if (TextUtils.isEmpty(actionTips)) {
			mHomeBtnText.setVisibility(View.GONE);
		} else {
			mHomeBtnText.setText(actionTips);
			mHomeBtnText.setVisibility(View.VISIBLE);
		}
		mHomeLayout.setVisibility(View.VISIBLE);
	}

	public void clearHomeAction() {
		// With the tags cleared, onClick finds no Action on these views and does nothing.
		mHomeBtn.setTag(null);
		mHomeBtnText.setTag(null);
		mHomeLayout.setVisibility(View.GONE);
	}

	public void addAction(Action action) {
		// Inserting at the current child count appends the action at the right end of the row.
		addAction(action, mActionsView.getChildCount());
	}

	public void addAction(Action action, int index) {
		mActionsView.addView(inflateAction(action, false, false), index);
	}

	/**
	 * Adds the refresh action; it gives its place to the progress bar while that is shown.
	 */
	public void addRefreshAction(Action action) {
		mRefreshItem = inflateAction(action, false, false);
		// Only the most recently added refresh item is tracked for the progress swap.
		mActionsView.addView(mRefreshItem);
	}

	public void addTextAction(Action action, boolean bg_green) {
		// Always a text item; bg_green replaces its background with R.drawable.green.
		View view = inflateAction(action, true, false);
		if (bg_green) {
			view.setBackgroundResource(R.drawable.green);
		}
		mActionsView.addView(view);
	}

	public void addButtonAction(Action action) {
		mActionsView.addView(inflateAction(action, true, true));
	}

	public void removeActionAt(int index) {
		// Out-of-range indices are ignored.
		if (index >= 0 && index < mActionsView.getChildCount()) {
			View view = mActionsView.getChildAt(index);
			// Forgetting the reference keeps setProgressBarVisibility from touching a view that is
			// no longer in the row.
			if (view == mRefreshItem) {
				mRefreshItem = null;
			}
			mActionsView.removeViewAt(index);
		}
	}

	public void removeAction(Action action) {
		for (int i = 0; i < mActionsView.getChildCount(); i++) {
			// Matches the tag by identity, so the same Action instance that was added must be
			// passed. Only the first match is removed.
			if (mActionsView.getChildAt(i).getTag() == action) {
				removeActionAt(i);
				return;
			}
		}
	}

	public void removeAllActions() {
		mActionsView.removeAllViews();
		mRefreshItem = null;
	}

	public int getActionCount() {
		return mActionsView.getChildCount();
	}

	/**
	 * 设置某一项的内容: a string resource becomes the item's text, a drawable its image
	 */
	public void setItemContent(int pos, int resid) {
		// getChildAt gives null for an index outside the row, which ends the call.
		View view = mActionsView.getChildAt(pos);
		if (view == null) {
			return;
		}
		// The resource type chooses the setter, and an item of the other kind is left alone; for
		// example, a string id on an image item changes nothing.
		if (isStringResource(resid)) {
			if (view instanceof TextView) {
				((TextView) view).setText(resid);
			}
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resid);
		}
	}

	public void setItemBackground(int pos, int resid) {
		View view = mActionsView.getChildAt(pos);
		if (view != null) {
			view.setBackgroundResource(resid);
		}
	}

	/**
	 * 设置自己的内容: inflates the layout in place of the title and logo and returns it
	 */
	public View setMyView(int layoutid) {
		mContentView.removeAllViews();
		// Inflated against mContentView to get its layout params but attached here, after the old
		// content is gone.
		View view = mInflater.inflate(layoutid, mContentView, false);
		mContentView.addView(view);
		mContentView.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.GONE);
		mLogoView.setVisibility(View.GONE);
		return view;
	}

	/**
	 * 释放: takes the bar back to an empty title with no home button, actions or own view
	 */
	public void clearAll() {
		// removeAllActions also forgets the refresh item, so hiding the progress bar at the end
		// affects nothing else.
		removeAllActions();
		clearHomeAction();
		mContentView.removeAllViews();
		mContentView.setVisibility(View.GONE);
		mTitleView.setText("");
		showTitle();
		mProgress.setVisibility(View.GONE);
	}

	public void setProgressBarVisibility(int visibility) {
		mProgress.setVisibility(visibility);
		if (mRefreshItem != null) {
			// The refresh item mirrors the progress bar: VISIBLE progress makes it GONE, and
			// INVISIBLE or GONE progress shows it.
			mRefreshItem.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Only views tagged with an Action react; a cleared or foreign tag makes the click do
		// nothing.
		if (tag instanceof Action) {
			((Action) tag).performAction(view);
		}
	}

	private boolean isStringResource(int resid) {
		// Asks the resource table for the id's type name, so an R.string id gives "string" and an
		// R.drawable id gives "drawable".
		return "string".equals(getResources().getResourceTypeName(resid));
	}

	/**
	 * A string resource gives a text item (with the blue button background when asked), a
	 * drawable an image item.
	 */
	private View inflateAction(Action action, boolean asText, boolean asButton) {
		int resid = action.getResourceID();
		View view;
		// A string resource gives a text item even when asText is false.
		if (asText || isStringResource(resid)) {
			TextView text = (TextView) mInflater.inflate(R.layout.actionbar_text_item, mActionsView, false);
			text.setText(resid);
			if (asButton) {
				text.setBackgroundResource(R.drawable.actionbar_right_btn_blue);
			}
			view = text;
		} else {
			ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
			button.setImageResource(resid);
			view = button;
		}
		// onClick and removeAction both find the item's Action through this tag.
		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Definition of an action that could be performed, along with a icon to show.
	 */
	public interface Action {
		public int getResourceID();

		public void performAction(View view);
	}

	public static abstract class AbstractAction implements Action {
		/**
		 * Fixed at construction, so subclasses only supply performAction.
		 */
		final private int mRes;

		public AbstractAction(int res) {
			mRes = res;
		}

		@Override
		public int getResourceID() {
			return mRes;
		}
	}
}
