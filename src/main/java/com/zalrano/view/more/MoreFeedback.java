/*
 * Collects user feedback in an edit box prefilled with a template holding the app version, device
 * model and OS version. A TextWatcher caps the text at 300 as counted by
 * AndroidUtil.isChineseAndNumber, rolling back any edit that goes over, and shows how many remain.
 * Submit rejects empty, unchanged or all-blank text, shows a progress dialog and passes the text
 * to MoreModel. The activity observes MoreModel from onResume to onStop, and update closes the
 * dialog and reacts to the returned state: success finishes the screen, failure shows the server's
 * message or a generic one, and error shows error tips.
 */
package com.zalrano.view.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

public class MoreFeedback extends ZalraNoActivity implements Observer {

	/**
	 * Shared MoreModel instance; it both sends the feedback and notifies this observer of the
	 * result.
	 */
	private MoreModel _moreModel;

	private EditText editText;
	/**
	 * The prefilled template; submit compares against it so untouched text is rejected.
	 */
	private String feedback;
	
	private final int LENGTH = 300;
	/**
	 * Cursor position restored when an edit is rolled back.
	 */
	private int indexCursor;
	private TextView editNums;
	/**
	 * Text snapshot taken before each edit, used as the rollback target.
	 */
	private String saveEditContent;
	private static Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_feedback);

		_moreModel = MoreModel.getInstance();
		
		initTopBar();
		
		initLayout();
	}

	private final void initTopBar() {
		
		setTopBar();
		
		setTitle(R.string.TKN_text_more_feedback);
		
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			public void performAction(View view) {
				finish();
			}
		});
		
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_button_submit) {

			public void performAction(View view) {
				
				// Trimmed, so leading and trailing whitespace neither counts as content nor stops
				// a match with the template.
				String words = editText.getText().toString().trim();

				if (words == null || words.length() == 0 || words.equals(feedback)) {
					showToast(R.string.TKN_text_more_feedback_empty);
					
					return;
				}
				
				boolean allBlank = true;
	    		
        		String body = words.toString();
        		
        		// Stops at the first character that is neither a space nor a newline; finding one
        		// means there is content.
        		for (int i = 0; i < body.length(); i++) {
        			
					if (body.charAt(i) != ' ' && body.charAt(i) != '\n') {
						// 不是空格 也不是换行
						
						allBlank = false;
						
						break;
					}
				}
        		
        		if (allBlank) {
					showToast(R.string.TKN_text_more_feedback_empty);
					
					return;
				}

				do_tuding_addfeedback(words);
				
				// The keyboard is hidden once the request is sent; the reply comes later through
				// update.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
	}

	private final void initLayout() {
		
		editText = (EditText) findViewById(R.id.edit_post_comment_textview);
		
		editNums = (TextView) findViewById(R.id.post_edit_nums);
		
		editText.addTextChangedListener(watcher);
		
		// The second placeholder gets the device model and OS version joined by a single space.
		feedback = String.format(getString(R.string.TKN_text_more_feedback_text), MainModel.getInstance().getVersion(),
				                 MainModel.getInstance().getDeviceModel() + " " + MainModel.getInstance().getOSVersion());
		
		editText.setText(feedback);
		
		Editable ea = editText.getText();
		
		// Puts the cursor at the end of the prefilled text so typing continues after it.
		Selection.setSelection(ea, ea.length());
	}
	
	// 字数监控
	private TextWatcher watcher = new TextWatcher() {
		// 输入文字之前触发
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			saveEditContent = editText.getText().toString();
		
			// The start position is kept only while the text is within the limit, so a rollback
			// returns the cursor to where the last allowed edit began.
			if (AndroidUtil.isChineseAndNumber(saveEditContent, false) <= LENGTH) {
				indexCursor = start;
			}
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		// 输入文字之后触发
		public void afterTextChanged(Editable s) {
			
			// Example: at a count of 298, pasting text that brings it to 305 restores the
			// 298-count snapshot, moves the cursor to the paste start and shows the limit toast.
			// setText re-enters this watcher with the restored text.
			if (AndroidUtil.isChineseAndNumber(s.toString(), false) > LENGTH) {
				editText.setText(saveEditContent);
				editText.setSelection(indexCursor);
				showWordNumToastTip(LENGTH);
			}
			// Remaining count is taken from the text after any rollback, so it shows 300 minus the
			// accepted length.
			editNums.setText(String.valueOf(LENGTH - AndroidUtil.isChineseAndNumber(editText.getText().toString(), false)));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Registered on resume and removed on stop, so results that arrive while the screen is
		// stopped are not handled here.
		_moreModel.addObserver(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (_moreModel != null) {

			_moreModel.deleteObserver(this);
		}

		hideInputMethod();
	}

	private void hideInputMethod() {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void do_tuding_addfeedback(String feedback) {
		// The dialog stays up until update receives a state from MoreModel.
		ShowProgressDialog();

		_moreModel.ailingdi_support_feedback(feedback);
	}

	public void update(Observable t, Object o) {

		// Only enum states from MoreModel are handled; any other notification is ignored and the
		// dialog stays open.
		if (t instanceof MoreModel && o instanceof Enum) {
			
			DismissProgressDialog();
			
			@SuppressWarnings("unchecked")
			Enum<JsonRpcModel.JsonRpcState> e = ((Enum) o);
			
			// Every state goes through cleanErrorTips before the branches below.
			AndroidUtil.cleanErrorTips(e);
			
			if (e == JsonRpcModel.JsonRpcState.support_feedback_success) {

				showToast(R.string.TKN_text_more_feedback_success);
	
				finish();

			} else if (e == JsonRpcModel.JsonRpcState.FAILED) {
				
				// A non-empty message from the model is preferred over the generic error text.
				if (_moreModel.getMsg() != null && _moreModel.getMsg().length() > 0) {
					
					showToast(_moreModel.getMsg());
				}else{
					
					showToast(R.string.TKN_progress_error);
				}
				
			} else if (e == JsonRpcModel.JsonRpcState.ERROR) {

				AndroidUtil.showErrorTips();
			}
		}
	}	
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// The keyboard is hidden on pause as well as on stop.
		hideSoftInput();
	}
	
    private void hideSoftInput() {
		
		InputMethodManager imm= (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
	}
    private static final String TAG = "MoreFeedback";
	@Override
	protected String getSimpleName() {
		return TAG;
	}

	@Override
	public void initHandler() {
		if( mHandler == null )
		{
			mHandler = new Handler();
		}
	}


	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public void releaseHandler() {
		if( mHandler != null )
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
