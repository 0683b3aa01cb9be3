/*
 * Screen that lists the saved accounts from LoginModel, one row per account, built into a
 * LinearLayout. It has an edit toggle that reveals delete buttons and an add button. Row data
 * lives in mData, a list of maps with the keys "img", "account" and "type", kept in step by index
 * with accountList. Deleting removes the same index from both lists and writes the remaining list
 * to SharedDatabase. Tapping any row but the first switches to that account through autoLogin,
 * which loads its credentials into LoginModel and starts SignInCommon; the results come back
 * through the SignInCommonInterface methods below.
 */
package com.zalrano.manageruserview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.login.AddAccountActivity;
import com.zalrano.view.login.SignInCommon;
import com.zalrano.view.login.SignInCommonInterface;
import com.zalrano.view.login.UserInformationActivity;
import com.zalrano.view.login.UserInterestActivity;
import com.zalrano.view.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;

public class EditorAccountActivity extends ZalraNoActivity  implements SignInCommonInterface {
	final String TAG = "EditorAccountActivity";
	private List<Map<String, Object>> mData;
	private LinearLayout list;
	private final int DIALOG_WAITING = 0;
	private AccountList accountList;
	private SignInCommon signin;
	/**
	 * Static, so one Handler is shared by every instance. initHandler creates it lazily and
	 * releaseHandler clears it.
	 */
	private static Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_account);

		signin = new SignInCommon();
		mData = initContent();
		list = (LinearLayout) findViewById(R.id.editor_account_radiogroup);
		refreshListView();
		createAddButton();
		setTopBar();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Id 0 is the waiting spinner. Any other id goes to SignInCommon first and falls back to
		// the base class when that returns null.
		switch (id) {
		case DIALOG_WAITING:
			_waitingDialog = new ProgressDialog(this);// "转圈"等待对话框.
			String _waiting = getResources().getString(
					R.string.TKN_dialog_waiting);
			_waitingDialog.setMessage(_waiting);
			_waitingDialog.setIndeterminate(true);
			_waitingDialog.setCancelable(true);
			dialog = _waitingDialog;
			break;
		default:
			dialog = signin.onCreateDialog(id, this);
			if (dialog == null) {
				dialog = super.onCreateDialog(id);
			}
			break;
		}
		return dialog;
	}

	/**
	 * Also caches LoginModel's AccountList in the field, which deletes and logins later index
	 * into. The first row gets a different image from the rest, and every row starts with type 0,
	 * the non-edit state.
	 */
	private List<Map<String, Object>> initContent() {
		LoginModel loginModel = LoginModel.getInstance();
		accountList = loginModel.getAccountList();
		List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		Iterator<Account> iter = accountList.getAccountList().listIterator();
		int n = 0;
		while (iter.hasNext()) {
			Account account = iter.next();
			Map<String, Object> map = new HashMap<String, Object>();
			if (n == 0) {
				map.put("img", R.drawable.search_radio_onfocus_sel);
			} else {
				map.put("img", R.drawable.search_radio);
			}
			map.put("account", account.getName());
			map.put("type", 0);
			mData.add(map);
			n++;
		}
		return mData;
	}

	public final static class ViewHolder {
		ImageView img;
		TextView title;
		Button viewBtn;

		View line;
	}

	/**
	 * Rebinds existing child views in place, inflates views for extra data rows and removes
	 * surplus children from the end. Example: 3 children and 2 rows rebinds children 0 and 1 and
	 * removes child 2, while 2 children and 3 rows rebinds two and inflates one. An empty mData
	 * returns early and leaves any old children on screen.
	 */
	private void refreshListView() {

		if (null == mData || mData.isEmpty()) {
			return;
		}

		int childSize = list.getChildCount();
		int mDataSize = mData.size();

		if (childSize == 0) {
			for (int i = 0; i < mDataSize; i++) {
				View view = getView(i, null);
				list.addView(view);
			}

		} else {

			for (int i = 0; i < mDataSize; i++) {
				if (i < childSize) {
					View view = list.getChildAt(i);
					view = getView(i, view);
				} else {
					View view = getView(i, null);
					list.addView(view);
				}
			}
			if (childSize > mDataSize) {
				// Removing from the highest index down keeps the lower indices valid while the
				// views shift.
				for (int i = childSize - 1; i >= mDataSize; i--) {
					list.removeViewAt(i);
				}
			}
		}

	}

	/**
	 * Binds the row data at position into view, inflating a layout and tagging it with a
	 * ViewHolder when view is null. The listeners are set anew on each bind and capture position,
	 * so after a delete refreshListView must rebind for each row's captured index to match its
	 * data again.
	 */
	private View getView(final int position, View view) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.editor_account_list, null);

			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.viewBtn = (Button) view.findViewById(R.id.man_acc_del);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.img.setBackgroundResource((Integer) mData.get(position).get(
				"img"));
		holder.title
				.setText((String) mData.get(position).get("account"));
		int itemType = (Integer) mData.get(position).get("type");
		// Type 0 (normal) hides the delete button and shows the lea view; type 1 (editing) does
		// the reverse.
		if (itemType == 0) {
			holder.viewBtn.setVisibility(View.GONE);
			view.findViewById(R.id.lea).setVisibility(View.VISIBLE);
		} else if (itemType == 1) {
			holder.viewBtn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.lea).setVisibility(View.GONE);
		}

		// Each bind creates a new listener, so its deleted flag only blocks repeat taps until the
		// next refresh. isFirstDeleted blocks every delete once the first row has been removed and
		// the switch to the new first account has begun.
		holder.viewBtn.setOnClickListener(new View.OnClickListener() {
			private boolean deleted = false;

			@Override
			public void onClick(View v) {
				if (isFirstDeleted || deleted)
					return;
				deleted = true;
				// Removes the same index from mData here and from accountList in delFormDateBase,
				// which keeps the two lists aligned.
				mData.remove(position);
				delFormDateBase(position);
				// With no accounts left, the screen finishes with the logout command. If the first
				// row was removed, it logs in as the account that moved to index 0 without
				// rebuilding the rows.
				if (mData.size() == 0) {
					AndroidUtil.onFinish(MainModel.COMMAND_LOGOUT,
							EditorAccountActivity.this);
				} else {
					if (position == 0) {
						isFirstDeleted = true;
						autoLogin(0);
					} else {
						refreshListView();
					}
				}
			}

		});

		// The divider is hidden only on the last row.
		if (mData.size() - 1 == position) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			boolean isClicked = false;

			@Override
			public void onClick(View v) {
				// Row 0 returns to MainActivity and clears the activities above it. Other rows
				// switch account, and isClicked guards against repeated taps on the same bound
				// listener.
				if (position == 0) {
					Intent intent = new Intent(EditorAccountActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					startActivity(intent);
					finish();
				} else {
					if (!isClicked) {
						isClicked = true;
						autoLogin(position);
					}
				}
			}
		});

		return view;
	}

	
	/**
	 * Saves the shortened list as JSON. The last argument to setLoginValues is 0 when the list is
	 * now empty and 1 otherwise. Exceptions are printed and not rethrown, so the caller carries on
	 * either way.
	 */
	private void delFormDateBase(int position) {
		try {
			accountList.getAccountList().remove(position);
			String accountInfo = accountList.toJSONObject().toString();
			SharedDatabase.getInstance().setLoginValues(accountInfo, 0, accountList.getAccountList().size() == 0 ? 0 : 1);	
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private boolean isFirstDeleted = false;

	/**
	 * Loads the chosen account's type and credentials into LoginModel, then shows the spinner and
	 * binds SignInCommon to this screen before starting the login, so the callbacks arrive here.
	 * Type 1 is cast to SinaAccount, which AccountList.parser creates for that type, and passes
	 * the uid, expiry, refresh token and access token. Other types pass the account, password,
	 * encrypt flag and synchronizedToSina.
	 */
	private void autoLogin(int position) {
		Account current_account = accountList.getAccountList().get(position);
		LoginModel mLoginModel = LoginModel.getInstance();
		int type = current_account.getType();
		mLoginModel.setLoginType(type);
		if( type == 1){
			mLoginModel.setLoginValues(((SinaAccount)current_account).getUid(),((SinaAccount)current_account).getExpiresIn(), ((SinaAccount)current_account).getRefreshToken(),((SinaAccount)current_account).getAccessToken() , false);
		}else{			
			mLoginModel.setLoginValues(current_account.getAccount(), current_account.getPassword(), false,current_account.isEncrypt(),current_account.getSynchronizedToSina());
		}
		ShowProgressDialog();
		signin.init((SignInCommonInterface) this);
		LoginModel.getInstance().autoLogin(true);
	}

	private Button createAddButton() {
		Button addAccountBtn = (Button) findViewById(R.id.manager_account_addbtn);
		addAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorAccountActivity.this,
						AddAccountActivity.class);
				// Request code 1000; the result is forwarded to SignInCommon in onActivityResult.
				startActivityForResult(intent,
						1000);
			}
		});
		return addAccountBtn;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		signin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		signin.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		signin.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases SignInCommon and clears the row data; the shared AccountList is left intact.
		signin.released();
		if (null != mData) {
			mData.clear();
		}
	}

	@Override
	public void setTopBar() {
		super.setTopBar();

		setTitle(R.string.TKN_text_manager_account);
		setHomeAction(new ActionBar.AbstractAction(
				R.drawable.actionbar_btn_back) {

			@Override
			public void performAction(View view) {
				EditorAccountActivity.this.finish();
			}
		});
		// Toggles edit mode. Each row's type is set to 1, or back to 0, and the button label
		// changes; refreshListView then rebinds every row so the delete buttons appear or hide.
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_text_add_edit) {
			private boolean isOver = true;//true:非编辑状态  false:编辑状态

			@Override
			public void performAction(View view) {
				if (isOver) {
					isOver = false;
					setItemContent(0, R.string.TKN_text_rookieleader_accomplish);
					// findViewById finds only the first lea view in the hierarchy; the other rows
					// change when they are rebound.
					findViewById(R.id.lea).setVisibility(View.GONE);
					Iterator<Map<String, Object>> iter = mData.iterator();
					while (iter.hasNext()) {
						Map<String, Object> map = iter.next();
						map.put("type", 1);
					}
				} else {
					isOver = true;
					setItemContent(0, R.string.TKN_text_add_edit);
					findViewById(R.id.lea).setVisibility(View.VISIBLE);
					Iterator<Map<String, Object>> iter = mData.iterator();					
					while (iter.hasNext()) {
						Map<String, Object> map = iter.next();
						map.put("type", 0);
					}
				}
				refreshListView();
			}
		});

	}

	@Override
	public void loginSuccess(boolean is_no_update_info, boolean hasInterests) {
		// If profile information is needed, UserInformationActivity opens. Otherwise the screen
		// finishes with the change command when interests exist, and opens UserInterestActivity
		// when they don't.
		if (is_no_update_info) {
			gotoUserInformation();
		} else {
			if (hasInterests) {
				AndroidUtil.onFinish(MainModel.COMMAND_CHANGE, this);
			} else {
				gotoUserInterest();
			}
		}
	}

	private void gotoUserInterest() {
		Intent i = new Intent(EditorAccountActivity.this,
				UserInterestActivity.class);
		startActivity(i);
	}

	private void gotoUserInformation() {
		Intent intent = new Intent(EditorAccountActivity.this,
				UserInformationActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows dialog id 7, which onCreateDialog hands to SignInCommon; the url is not used here.
	 */
	@Override
	public void upgrade(String url) {
		if (isFinishing())
			return;
		showDialog(7);
	}

	@Override
	public void thirdUpdate() {
		if (isFinishing())
			return;
		// Dialog id 5 also goes through SignInCommon in onCreateDialog.
		showDialog(5);
	}

	@Override
	public void followTudingSuccess() {

	}

	@Override
	public void showProgressDialog() {
		if (isFinishing())
			return;
		ShowProgressDialog();
	}

	@Override
	public void dismissProgressDialog() {
		DismissProgressDialog();
	}

	@Override
	public void update(Observable observable, Object data) {
		signin.update(observable, data);
	}
	@Override
	protected String getSimpleName() {
		return TAG;
	}
	@Override
	public void initHandler() {
		if(mHandler == null){
			mHandler = new Handler();
		}
		
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	@Override
	public void releaseHandler() {
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
