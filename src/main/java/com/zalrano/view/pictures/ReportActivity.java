/*
 * Lets the user pick one of three report reasons for an item and submit it through PlaceModel. The
 * results come back asynchronously through Observer.update. jumpToThis passes the item id and a
 * video flag as the "ID" and "IS_VIDEO" extras. onCreate reads them from the intent, or from the
 * saved state together with the chosen reason. The radio group keeps reportType in sync. The
 * submit action lazily creates the model, shows a progress dialog and sends the report text chosen
 * by getReportType. update then closes the dialog and either finishes on success or shows the
 * error.
 */
package com.zalrano.view.pictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.PlaceModel;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

public class ReportActivity extends ZalraNoActivity implements Observer {
	private final static String TAG = "ReportActivity";
	
	private String id = null;
	private RadioGroup radioGroup1;
	private int reportType = 0;
	private boolean bIsVideo = false;
	private PlaceModel mPlaceModel;
	
	private static Handler mHandler = null;
	
	/**
	 * Does nothing when item is null, its sId is empty, or it has no video info. When a fragment
	 * is given, it starts the screen instead of the activity.
	 */
	public static void jumpToThis(Activity at,Fragment fg,V2StreamItemDS item){
		if(item==null)
			return;
		if(!TextUtils.isEmpty(item.sId)&&item.mVideoInfo!=null){
			String id = item.sId;
			// If both fg and at are null, nothing is started.
			if(fg!=null){
				Intent intent = new Intent(fg.getActivity(),ReportActivity.class);
				intent.putExtra("ID", id);
			    // The screen counts as video only when the item's video info reports its data as
			    // valid.
			    intent.putExtra("IS_VIDEO", item.mVideoInfo.isDataInvalid()?false:true);
				fg.startActivity(intent);
			}else if(at!=null){
				Intent intent = new Intent(at,ReportActivity.class);
				intent.putExtra("ID", id);
			    intent.putExtra("IS_VIDEO", item.mVideoInfo.isDataInvalid()?false:true);
				at.startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		// A fresh start leaves reportType at 0, which matches the first radio button that initView
		// checks. A recreated activity restores "RT", defaulting to 0.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("ID");
			bIsVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
		}
		else {
			id = savedInstanceState.getString("ID");
			bIsVideo = savedInstanceState.getBoolean("IS_VIDEO");
			reportType = savedInstanceState.getInt("RT", 0);
		}
		setTopBar();
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
			 finish();
			}
		});
		addButtonAction(new ActionBar.AbstractAction(R.string.TKN_button_submit) {

			@Override
			public void performAction(View view) {
				sendReport();
			}
		});
		setTitle(R.string.TKN_text_stream_detail_report2);
		// Must run after setContentView, because initView looks up views in the report layout.
		initView();
	}

	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.report));
		super.onDestroy();
		// Unregisters so the model no longer calls update on a destroyed activity.
		if(mPlaceModel!=null){
			mPlaceModel.deleteObserver(this);
		}
	}
	
	private void sendReport() {
		// The model is created and observed only once. Later submits reuse it, so the observer is
		// never added twice.
		if(mPlaceModel==null){
			mPlaceModel = new PlaceModel();
			mPlaceModel.addObserver(this);
		}
		ShowProgressDialog();
		mPlaceModel.do_tuding_place_addreport(id, getReportType(),"");
	}
	
	/**
	 * Index 1 sends the video-specific text when bIsVideo is set. Any value outside 0 to 2 returns
	 * null.
	 */
	private String getReportType() {
		String type = null;
		switch (reportType) {
		case 0:
			type = getResources().getString(R.string.TKN_text_report_1);
			break;
		case 1:
			if(bIsVideo)
				type = getResources().getString(R.string.TKN_text_report_2_video);
			else
				type = getResources().getString(R.string.TKN_text_report_2);
			break;
		case 2:
			type = getResources().getString(R.string.TKN_text_report_3);
			break;
		}
		return type;
	}
	
	/**
	 * Radio ids other than the three report buttons leave reportType unchanged.
	 */
	private void setReportType(int id) {
		switch (id) {
		case R.id.report_1:
			reportType = 0;
			break;
		case R.id.report_2:
			reportType = 1;
			break;
		case R.id.report_3:
			reportType = 2;
			break;
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads back when the activity is recreated.
		outState.putString("ID", id);
		outState.putBoolean("IS_VIDEO",bIsVideo);
		outState.putInt("RT", reportType);
	}
	
	
	private void initView() {
		radioGroup1 = (RadioGroup)findViewById(R.id.report_radio1);
		// The default is checked before the listener is attached, so this initial check does not
		// go through setReportType.
		radioGroup1.check(R.id.report_1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setReportType(checkedId);
			}
		});
		// The second option's label matches the text getReportType sends for index 1.
		RadioButton reportType2Btn = (RadioButton)findViewById(R.id.report_2);
		if(bIsVideo)
			reportType2Btn.setText(R.string.TKN_text_report_2_video);
		else
			reportType2Btn.setText(R.string.TKN_text_report_2);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Ignores notifications from other observables and any data that is not an Enum state.
		if (!(observable instanceof PlaceModel)) {
			return;
		}
		if(!(data instanceof Enum))
			return;
		
		// Dismissed for every Enum state, including ones none of the branches below handles.
		DismissProgressDialog();
		Enum<JsonRpcModel.JsonRpcState> d = (Enum<JsonRpcModel.JsonRpcState>) data;
		cleanErrorTips(d);
		if (d == JsonRpcModel.JsonRpcState.REPORTSUCCESS) {
			showToast(R.string.TKN_text_report_success);
			finish();
		} else if (d == JsonRpcModel.JsonRpcState.REPORTFAILED) {
			// The server message is shown only when it is non-empty. Otherwise the failure is
			// silent and the screen stays open.
			if(!TextUtils.isEmpty(mPlaceModel.getMsg()))
				showToast(mPlaceModel.getMsg());
		} else if (d == JsonRpcModel.JsonRpcState.REPORTERROR) {
			showErrorTips();
		}
	}

	@Override
	protected String getSimpleName() {
		return TAG;
	}

	/**
	 * mHandler is static, so all instances share it, and it is created only when absent.
	 */
	@Override
	public void initHandler() {
		if (mHandler == null)
			mHandler = new Handler();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		// The null token removes every pending callback and message. Clearing the field lets the
		// next initHandler create a fresh Handler.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}
}
