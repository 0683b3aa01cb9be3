/*
 * Layout holding an edit field and a send button that infers whether the soft keyboard is open
 * from changes to its own bottom edge during layout, and reports init, show, hide and send codes
 * to one state listener. The first layout after creation or after hideKeyboard takes the bottom as
 * the baseline and later layouts compare against it. The child views are looked up lazily on first
 * show or hide.
 */
package com.zalrano.camera.mark.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.util.Logger;

public class KeyboardListenRelativeLayout extends RelativeLayout {
	public interface KeyboardStateChangedListener {
		abstract void onKeyboardStateChanged(int state);
	}

	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	/**
	 * Tallest bottom edge seen since the baseline was taken, capped by maxHeight when that is
	 * positive.
	 */
	private int mHeight;
	private int maxHeight;
	private EditText keyboard_edit;
	private Button keyboard_ok;
	private KeyboardInputListener textListener;
	private KeyboardStateChangedListener keyboardStateChangedListener;
	private String content;
	/**
	 * Negative byte codes passed to onKeyboardStateChanged.
	 */
	public static final byte KEYBOARD_STATE_INIT = -1;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_SEND = -4;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxHeight(int height) {
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "Max height is " + height);
		}
		this.maxHeight = height;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "mHasInit:::::::::::::" + mHasInit + " " + b + "==" + mHeight + " t=" + t);
		}
		// First layout: the current bottom becomes the baseline, so no show or hide can be
		// reported on this pass.
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			if (keyboardStateChangedListener != null) {
				keyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
		} else {
			// A maxHeight of zero or less means no cap; the baseline then only grows to the
			// largest bottom seen.
			if (maxHeight > 0 && mHeight > maxHeight) {
				mHeight = maxHeight;
			}
			mHeight = mHeight < b ? b : mHeight;
		}
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "\t mHeight:" + mHeight + "==" + b + "==" + maxHeight);
		}
		if (mHasInit) {
			// A bottom above the baseline means the layout was squeezed by the keyboard, e.g.
			// baseline 1800 and b 1000; SHOW is sent on every such layout, not only the first.
			if (mHeight > b) {
				mHasKeyboard = true;
				if (keyboardStateChangedListener != null) {
					keyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
				}
			}
			// Back at the baseline after a show, e.g. b returns to 1800, the keyboard counts as
			// hidden and HIDE is sent once.
			if (mHasKeyboard && mHeight == b) {
				mHasKeyboard = false;
				if (keyboardStateChangedListener != null) {
					keyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
				}
			}
		}
		if (Logger.isLoggingEnabled()) {
			Logger.error(this.getClass().getSimpleName(), "\t mHasKeyboard:" + mHasKeyboard);
		}
	}

	public void setKeyboardInputListener(KeyboardInputListener kl) {
		textListener = kl;
	}

	public void showKeyboard() {
		setVisibility(View.VISIBLE);
		initEditView();
		if (keyboard_edit != null) {
			showKeyBoard(keyboard_edit, keyboard_edit.getContext());
		}
	}

	public void hideKeyboard() {
		setVisibility(View.GONE);
		// Clearing these makes the next layout take a fresh baseline and send INIT again.
		mHasInit = false;
		mHasKeyboard = false;
		mHeight = 0;
		initEditView();
		keyboard_edit.setText("");
		hideKeyBoard(keyboard_edit, keyboard_edit.getContext());
	}

	public String getEditText() {
		// Null until initEditView has run.
		return keyboard_edit != null ? keyboard_edit.getText().toString() : null;
	}

	public void setHintEditText(String content) {
		// Used only as the initial text when the edit field is first looked up; later values are
		// not copied into it.
		this.content = content;
	}

	public void setEditText(String content) {
		// Passes the text straight to the input listener; the edit field itself is not changed.
		if (textListener != null) {
			textListener.keyboardInput(content);
		}
	}

	private void initEditView() {
		// Runs once; later calls reuse the views found here.
		if (keyboard_edit == null) {
			keyboard_edit = (EditText) findViewById(R.id.keyboard_edit);
			keyboard_edit.setText(content);
			keyboard_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (keyboardStateChangedListener != null) {
						keyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SEND);
					}
					// Returning true consumes the editor action, so its default handling is
					// skipped.
					return true;
				}
			});
			keyboard_ok = (Button) findViewById(R.id.keyboard_send_button);
			keyboard_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (keyboardStateChangedListener != null) {
						keyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SEND);
					}
				}
			});

		}
	}

	/**
	 * Show keyboard
	 */
	public static void showKeyBoard(EditText editText, Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.requestFocusFromTouch();
		// If showSoftInput reports failure, toggling the input method is tried as a fallback.
		if (!inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Hide keyboard
	 */
	public static void hideKeyBoard(EditText editText, Context context) {
		// Does nothing when either argument is null.
		if (editText != null && context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public void setOnKeyboardStateChangedListener(KeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.keyboardStateChangedListener = onKeyboardStateChangedListener;
	}
}
