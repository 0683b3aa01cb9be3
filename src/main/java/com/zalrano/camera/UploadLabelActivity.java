/*
 * Lets the user manage a list of text labels. Typed labels are checked, then add and delete
 * requests go to one of two shared models, chosen by the "fromTo" extra, while a local copy of the
 * list is shown three labels per row. The activity observes the chosen model while resumed. Model
 * results arrive in update(), which dismisses the progress dialog and, on success, edits the local
 * list and sets isChange. Deleting a label asks for confirmation first, with the label held in
 * del_Tag; a pending add is held in add_Tag. Leaving the screen returns isChange to the caller as
 * the result.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.SquareItemModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UploadLabelActivity extends ZalraNoActivity implements Observer {

	/**
	 * Labels per list row; also sizes the holder arrays and drives the adapter's row count.
	 */
	static final int NUM = 3;
	public static final int FROM_TO_CAMERA =  0;
	public static final int FROM_TO_SQUARE =  1;
	/**
	 * Shared by all instances: initHandler creates it lazily, and releaseHandler drops its pending
	 * callbacks and nulls it.
	 */
	private static Handler mHandler = null;
	private AddPlaceModel addModel;
	private SquareItemModel squareModel;
	private EditText editText;
	private ListView listView;
	private Button submit;
	private LabelAdapter adapter;
	private final int DELLABEL = 1000;
	private ArrayList<String> list;
	private boolean isChange;
	/**
	 * Picks the model for every request: FROM_TO_CAMERA uses addModel, any other value uses
	 * squareModel.
	 */
	private int fromTo;
	/**
	 * Label waiting for delete confirmation and the server result; read by the dialog and by
	 * deleteNative(), and cleared after the local removal.
	 */
	private String del_Tag;
	private String add_Tag;

	/**
	 * Click on a delete icon; getView stores the cell's label as the icon's tag, and an empty tag
	 * is ignored.
	 */
	private View.OnClickListener deleteOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String label = (String) v.getTag();
			if (!TextUtils.isEmpty(label)) {
				del_Tag = label;
				showDialog(DELLABEL);
			}
		}
	};


	public UploadLabelActivity(){
		super();
		list = new ArrayList<String>();
		isChange = false;
		fromTo = FROM_TO_CAMERA;
		del_Tag = null;
		add_Tag = null;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the mode from the intent and a recreated one from the saved state,
		// so the same model is used after recreation.
		if(savedInstanceState == null){
			fromTo = getIntent().getIntExtra("fromTo", FROM_TO_CAMERA);
		}else{
			fromTo = savedInstanceState.getInt("fromTo", FROM_TO_CAMERA);
		}
		setContentView(R.layout.mangage_label);
		// onResume adds the observer again; java.util.Observable skips an observer that is already
		// registered, so it is not notified twice.
		if(fromTo == FROM_TO_CAMERA){
			addModel = AddPlaceModel.getInstance();
			addModel.addObserver(UploadLabelActivity.this);
		}else{
			squareModel = SquareItemModel.getInstance();
			squareModel.addObserver(UploadLabelActivity.this);
		}
		initLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("fromTo", fromTo);
	}

	protected void onResume() {
		super.onResume();
		if(fromTo == FROM_TO_CAMERA){
			addModel.addObserver(UploadLabelActivity.this);
		}else{
			squareModel.addObserver(UploadLabelActivity.this);
		}
	};

	protected void onPause() {
		super.onPause();
		// While paused, model results are not delivered to this screen.
		if(fromTo == FROM_TO_CAMERA){
			addModel.deleteObserver(UploadLabelActivity.this);
		}else{
			squareModel.deleteObserver(UploadLabelActivity.this);
		}
		hideSoftInputFromWindow();

	}

	private void initLayout() {
		super.setTopBar();
		setTitle(R.string.TKN_text_manage_tag);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				goBack();
			}
		});

		// The list is copied in reverse, e.g. model [a,b,c] shows as c,b,a, which matches
		// addNative inserting new labels at index 0.
		if(fromTo == FROM_TO_CAMERA){
			list.clear();
			ArrayList<String> array = addModel.getMyTagList();
			for(int n  = array.size() - 1; n >= 0; n --){
				list.add(array.get(n));
			}
		}else{
			updateTagData();
		}

		editText = (EditText) findViewById(R.id.seven_pic_search_pic_edittext);
		editText.setHint("");
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					subimit();
					return true;
				}
				return false;
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					subimit();
					return true;
				}
				return false;
			}
		});
		listView	=	(ListView)findViewById(R.id.listView);
		submit = (Button) findViewById(R.id.seven_pic_search_pic_button);
		submit.setText(R.string.value_search_component_search_btn_text_add);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subimit();
			}
		});
		adapter = new LabelAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Invalid input has already been reported by doCheck. A valid label is kept in add_Tag so the
	 * success callback can insert it locally, then the request is sent.
	 */
	private void subimit(){
		String text = doCheck(editText.getText().toString().trim());
		if (!TextUtils.isEmpty(text)) {
			ShowProgressDialog();
			hideSoftInputFromWindow();
			add_Tag = text;
			if(fromTo == FROM_TO_CAMERA){
				addModel.do_add_Label(text);
			}else{
				squareModel.v2_user_addsquaretag(text);
			}
		}
	}
	public void onDestroy() {
		unbindDrawables(findViewById(R.id.upload_label));
		super.onDestroy();
	};

	/**
	 * Returns the text if it is acceptable; otherwise shows a toast and returns null.
	 */
	public String doCheck(String text){
		if(text != null && text.length() != 0){
			// Rejects text made only of ';', spaces, CR or LF, e.g. " ;".
			boolean allBlank = true;
			for(int  i = 0; i < text.length(); i ++){
				if(';' == text.charAt(i) || ' ' == text.charAt(i) || '\r' == text.charAt(i) || '\n' == text.charAt(i)){
					continue;
				}else{
					allBlank = false;
					break;
				}
			}
			if(allBlank){
				showToast(R.string.TKN_text_camera_label_err);
				text = null;
			}else{
				// Each character must be a CJK unified ideograph, a letter or digit, or a space;
				// the first other character rejects the text, e.g. "a-b".
				for(int  i = 0; i < text.length(); i ++){
					Character.UnicodeBlock ub = Character.UnicodeBlock.of(text.charAt(i));
					if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || Character.isLetterOrDigit(text.charAt(i)) || ' ' == text.charAt(i)){
						continue;
					}else{
						showToast(R.string.TKN_text_manage_tag_ohter_char);
						text = null;
						return text;
					}
				}
				// Text whose length as measured by AndroidUtil.isChineseAndNumber is above 10 is
				// rejected.
				if(AndroidUtil.isChineseAndNumber(text, false) > 10){
					showToast(R.string.TKN_text_manage_tag_ohter_length);
					text = null;
				}
			}
		}else{
			showToast(R.string.TKN_text_camera_label_err);
			text = null;
		}
		return text;
	}

	private void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
	}
	private final class LabelAdapter extends BaseAdapter {

		// each row holds NUM labels
		@Override
		public int getCount() {
			// Ceiling division: 7 labels give (7+2)/3 = 3 rows, and 0 labels give 0 rows.
			return list == null ? 0 : (list.size() + NUM - 1) / NUM;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private String getLabel(int pos, int offset){
			// Row and column map to a list index, e.g. row 2 column 1 is index 7; past the end it
			// returns null and the cell is hidden.
			int m = pos * NUM + offset;
			return (m < list.size()) ? list.get(m) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hold hold = null;
			// Recycled rows reuse their Hold, so child views are not searched again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mangager_label_item, null);
				hold = new Hold(convertView);
				convertView.setTag(hold);
			}else{
				hold = (Hold)convertView.getTag();
			}
			for (int i = 0; i < NUM; i++) {
				String label = getLabel(position, i);
				// INVISIBLE keeps the cell's space, so a partly filled last row stays aligned with
				// the full rows.
				if (label == null) {
					hold.layout[i].setVisibility(View.INVISIBLE);
				} else {
					hold.layout[i].setVisibility(View.VISIBLE);
					hold.image[i].setVisibility(View.VISIBLE);
					hold.text[i].setVisibility(View.VISIBLE);
					hold.image[i].setTag(label);
					hold.image[i].setOnClickListener(deleteOK);
					hold.text[i].setText(label);
				}
			}
			return convertView;
		}

	}

	/**
	 * Posted through handPost. It puts add_Tag at the top of the list, clears it and the input,
	 * refreshes the rows and records that the list changed.
	 */
	private void add2Native(){
		handPost(new Runnable() {

			@Override
			public void run() {

				addNative(add_Tag);
				add_Tag = null;
				editText.setText("");
				adapter.notifyDataSetChanged();	
				isChange = true;
			}
		});
	}

	/**
	 * A null label is ignored. In square mode the model is also told through addMyTag().
	 */
	public void addNative(String label){
		if(label != null){
			list.add(0, label);
			if(fromTo == FROM_TO_SQUARE && squareModel != null){
				squareModel.addMyTag();
			}
		}
	}

	/**
	 * Removes the confirmed label locally, clears del_Tag and refreshes the rows.
	 */
	private void deleteNative(){
		isChange = true;
		deleteNative(del_Tag);
		del_Tag = null;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the views of up to NUM cells. Each cell is a RelativeLayout whose ImageView is the
	 * delete icon and whose TextView shows the label.
	 */
	private static class Hold {
		RelativeLayout[] layout;
		ImageView[] image;
		TextView[] text;

		public Hold(View view) {
			if (layout == null) {
				layout = new RelativeLayout[NUM];
			}
			if (image == null) {
				image = new ImageView[NUM];
			}
			if (text == null) {
				text = new TextView[NUM];
			}
			InitLayout((ViewGroup) view);
		}

		private void InitLayout(ViewGroup group) {
			for (int k = 0; k < NUM; k++) {
				// Only the first NUM children are read; a child that is not a RelativeLayout
				// leaves its slot null.
				View v = group.getChildAt(k);
				if (v instanceof RelativeLayout) {
					layout[k] = (RelativeLayout) v;
					int n = layout[k].getChildCount();
					for (int i = 0; i < n; i++) {
						View child = layout[k].getChildAt(i);
						if (child instanceof ImageView) {
							image[k] = (ImageView) child;
						} else if (child instanceof TextView) {
							text[k] = (TextView) child;
						}
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DELLABEL:
			ZalranoDialog dialog= new ZalranoDialog(this);
			String _confInfo = null;
			// The quoted label is put into the message only for the Chinese locale; other locales
			// show the plain text.
			if (AndroidUtil.isChineseLanguage()) {
				_confInfo = String.format(getResources().getString(R.string.TKN_text_manage_delet_tag_tip), "\"" + del_Tag + "\"");
			} else {
				_confInfo = getResources().getString(R.string.TKN_text_manage_delet_tag_tip);
			}
			dialog.getDialogStyleConfig().updateViewRecommend(null, _confInfo, 
					getResources().getString(R.string.TKN_button_ok), 
					new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// removeDialog rather than dismiss, so the next delete builds a new dialog
					// with the current del_Tag in its message.
					removeDialog(DELLABEL);
					ShowProgressDialog();
					if(fromTo == FROM_TO_CAMERA){
						addModel.do_delete_Label(del_Tag);
					}else{
						squareModel.do_delete_Label(del_Tag);
					}

				};
			}, 
			getResources().getString(R.string.TKN_button_cancel), 
			new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DELLABEL);
				};
			});
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof AddPlaceModel ){
			DismissProgressDialog();
			if(data instanceof Enum<?>){
				Enum<JsonRpcState>  en = (Enum<JsonRpcState>)data;
				cleanErrorTips(en);
				// The local insert uses add_Tag, which was set in subimit() before the request.
				if(en == JsonRpcState.user_add_label_success){
					add2Native();
					showToast(R.string.TKN_label_add_success);
					editText.setText("");
				}else if(en == JsonRpcState.user_add_label_failed){
					if(addModel.getMsg() != null && addModel.getMsg().length() > 0){
						showToast(addModel.getMsg());
					}else{
						showToast(R.string.TKN_label_net_remain);
					}
				}else if(en == JsonRpcState.user_delete_label_success){
					deleteNative();
					showToast(R.string.TKN_label_delete_success);
				}else if(en == JsonRpcState.user_delete_label_failed){
					if(addModel.getMsg() != null && addModel.getMsg().length() > 0){
						showToast(addModel.getMsg());
					}else{
						showErrorTips();
					}
				}else if(en == JsonRpcState.get_tag_success){
					// A fresh tag list from the model replaces the local list, in reverse order as
					// in initLayout.
					handPost(new Runnable() {

						@Override
						public void run() {
							addModel.updateMyLabelList();
							list.clear();
							ArrayList<String> array = addModel.getMyTagList();
							for(int n  = array.size() - 1; n >= 0; n --){
								list.add(array.get(n));
							}
							adapter.notifyDataSetChanged();
						}
					});
				}

				// Checked on its own after the chain above, so FAILED and ERROR also show the
				// model message or the error tips.
				if(en == JsonRpcState.FAILED || en == JsonRpcState.ERROR){
					if (!TextUtils.isEmpty(addModel.getMsg())) {
						showToast(addModel.getMsg());
					} else {
						showErrorTips();
					}
				}
			}
		}else if(observable instanceof SquareItemModel ){
			DismissProgressDialog();
			if(data instanceof Enum<?>){
				Enum<JsonRpcState>  en = (Enum<JsonRpcState>)data;
				cleanErrorTips(en);
				// In square mode a tag load reloads the whole list from the model.
				if(en == JsonRpcState.TAG_SUCCESS){
					updateTagData();
				}else if(en == JsonRpcState.user_add_label_success){
					add2Native();
					showToast(R.string.TKN_label_add_success);
				}else if(en == JsonRpcState.user_add_label_failed){
					if(squareModel.getMsg() != null && squareModel.getMsg().length() > 0){
						showToast(squareModel.getMsg());
					}else{
						showToast(R.string.TKN_label_net_remain);
					}
				}else if(en == JsonRpcState.user_delete_label_success){
					deleteNative();
					showToast(R.string.TKN_label_delete_success);
				}else if(en == JsonRpcState.user_delete_label_failed){
					if (!TextUtils.isEmpty(squareModel.getMsg())) {
						showToast(squareModel.getMsg());
					} else {
						showErrorTips();
					}
				}else if(en == JsonRpcState.ERROR){
					if (!TextUtils.isEmpty(squareModel.getMsg())) {
						showToast(squareModel.getMsg());
					} else {
						showErrorTips();
					}
				}
			}
		}
	}

	/**
	 * The list is cleared, then replaced by the model's list when that is non-null; a null result
	 * leaves it empty. Nothing happens until both the adapter and the model exist.
	 */
	private void updateTagData(){
		handPost(new Runnable() {

			@Override
			public void run() {
				if(adapter != null && squareModel != null){
					list.clear();
					ArrayList<String> bak = squareModel.updateTagData();
					if(bak != null){
						list = bak;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Removes only the first equal entry, so duplicates stay. In square mode the model is told to
	 * remove the label even when it was not found locally.
	 */
	public void deleteNative(String det){
		if(!TextUtils.isEmpty(det) && list != null && list.size() != 0){
			int n = -1;
			int len = list.size();
			for(int i = 0; i < len; i ++){
				if(list.get(i).compareTo(det) == 0){
					n = i;
					break;
				}
			}
			if(n >= 0){
				list.remove(n);
			}
			if(fromTo == FROM_TO_SQUARE && squareModel != null){
				squareModel.removeMyTag(det);
			}
		}
	}

	/**
	 * Back is handled by goBack() and consumed; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Sends RESULT_OK with isChange, so the caller knows whether labels were added or deleted.
	 */
	private void goBack() {
		Intent intent = new Intent();
		intent.putExtra("isChange", isChange);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void enableXSlideGestureDetector() {
		super.enableXSlideGestureDetector();
		// A horizontal swipe closes the screen the same way as Back.
		enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {
			@Override
			public void onXSwiped() {
				goBack();
			}
		});
	}

	@Override
	protected String getSimpleName() {
		return "UploadLabelActivity";
	}
	/**
	 * Creates the shared handler only once; later calls keep the existing one.
	 */
	public void initHandler()
	{
		if(mHandler == null)
		{
			mHandler = new Handler();
		}
	}
	public Handler getHandler()
	{
		return mHandler;
	}
	/**
	 * Drops all pending callbacks before clearing the reference.
	 */
	public void releaseHandler()
	{
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
}
