/*
 * Lets the user choose between the system camera (code 0) and the built-in camera (code 1) by
 * tapping one of two rows, each with a selection mark. Each tap writes the choice to
 * SharedDatabase at once and updates lastCameraType, while initCameraType keeps the value read
 * when the screen was built. On destroy the two are compared, and MoreSettingModel receives a
 * request only when the final choice differs from the starting one.
 */
package com.zalrano.view.more;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.oldmodel.MoreSettingModel;
import com.zalrano.view.ZalraNoActivity;

public final class MoreCameraSetting extends ZalraNoActivity {

	private static final String TAG = "MoreCameraSetting";

	/**
	 * Camera code read from SharedDatabase in setButton; it is never changed afterwards, so it
	 * serves as the baseline onDestroy compares against.
	 */
	private int initCameraType;
	
	/**
	 * Latest code picked by a tap, starting equal to initCameraType.
	 */
	private int lastCameraType;
	
	private static Handler mHandler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_set_camera);
		
		setTopBar();
		
		setButton();
		
        setTitle(R.string.TKN_text_more_camera);
	}
	
	@Override
	public void setTopBar() {
		
		super.setTopBar();
		
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

			public void performAction(View view) {
				finish();
			}
		});
	}
	
	private final void setButton() {

		RelativeLayout myCamera = (RelativeLayout) findViewById(R.id.set_camera_my);
		
		RelativeLayout sysCamera = (RelativeLayout) findViewById(R.id.set_camera_system);
		
		final ImageView markSys = (ImageView) findViewById(R.id.set_mark_sys);
		
		final ImageView markMy = (ImageView) findViewById(R.id.set_mark_my);
		
		// 0 = system camera, 1 = built-in camera
		if (SharedDatabase.getInstance().isSystemCamera()) {
			
			initCameraType = 0;
			
			markSys.setSelected(true);
			
			markMy.setSelected(false);
		} else {
			
			initCameraType = 1;
			
			markSys.setSelected(false);
			
			markMy.setSelected(true);
		}
		
		// Starting equal means leaving without a tap sends nothing. For example, start 0, tap
		// built-in (1), then tap system (0): the values match again, so no request is made.
		lastCameraType = initCameraType;
		
		myCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				lastCameraType = 1;

				markSys.setSelected(false);
				
				markMy.setSelected(true);
				
				// Only the built-in row clears the camera-first flag; the system row leaves it as
				// it was.
				SharedDatabase.getInstance().setCameraFirst(false);
				
				SharedDatabase.getInstance().setSystemCamera(false);
			}
		});
		
		sysCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				lastCameraType = 0;
				
				markSys.setSelected(true);
				
				markMy.setSelected(false);
				
				SharedDatabase.getInstance().setSystemCamera(true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		
		// This runs once, as the screen is destroyed, so the request carries only the last choice
		// however many taps came before.
		if (initCameraType != lastCameraType) {
			// 所选择发生改变
			
			MoreSettingModel.getInstance().dosetCameraRequest(lastCameraType);
		}
		
		super.onDestroy();
	}
	
	protected String getSimpleName() {
		return TAG;
	}

	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}


	public Handler getHandler() {
		return mHandler;
	}

	public void releaseHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
