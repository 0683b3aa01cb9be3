/*
 * Collects an account and password for one of two bindable networks, chosen by the integer INPUT
 * (3 or 5), and sends them with the current user id through the shared AddPlaceModel. The result
 * comes back through update as a JsonRpcState. On bind_sns_success the network is marked connected
 * in ThirdSNS and in the stored SNS list, share settings are applied, RESULT_OK is set and the
 * screen finishes. INPUT and the ShareInfo come from the launching intent on first creation and
 * from saved state after recreation. Observation starts in onResume and ends in onDestroy.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsBindActivity extends ZalraNoActivity implements Observer{
	private int input;  //3-->sohu   5-->wangyi
	private AddPlaceModel model;
	private EditText accountEdit;
	private EditText passwordEdit;
	private ImageView logoImg;
	private TextView nameDesc;
	private ShareInfo mShareInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.sns_bind);
        if(savedInstanceState == null){
        	// A missing INPUT extra yields 0, which matches neither branch in setSNS or doBindSNS,
        	// so the logo and name stay unset and no request is sent.
        	input = this.getIntent().getIntExtra("INPUT", 0);
        	mShareInfo = this.getIntent().getParcelableExtra("SHARE_WITH_FRIENDS");
        }else{
        	input = savedInstanceState.getInt("INPUT");
        	mShareInfo = savedInstanceState.getParcelable("SHARE_WITH_FRIENDS");
        }
		// Shared singleton: doBindSNS sends the request through it, and it notifies update with
		// the outcome.
		model = AddPlaceModel.getInstance();
		initViewCompoundsBySns();
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// java.util.Observable ignores a duplicate add. The observer is removed only in onDestroy,
		// so a bind result that arrives while this screen is paused is still handled.
		model.addObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		model.deleteObserver(this);
	}
	
	private void initViewCompoundsBySns(){
		super.setTopBar();
		super.setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			
			@Override
			public void performAction(View view) {
				goback();
			}
		});
		super.addButtonAction(new ActionBar.AbstractAction(R.string.TKN_btn_bind) {
			
			@Override
			public void performAction(View view) {
				doBindSNS();
			}
		});
		accountEdit = (EditText)this.findViewById(R.id.sns_bind_account_edit);
		passwordEdit = (EditText)this.findViewById(R.id.sns_bind_password_edit);
		passwordEdit.setSaveEnabled(false);  //the password stays out of the saved state
		logoImg = (ImageView)this.findViewById(R.id.sns_bind_logo);
		nameDesc = (TextView)this.findViewById(R.id.sns_bind_name);
		this.setSNS();
	}
	
	private void setSNS(){
		if(3 == input){ 
			logoImg.setBackgroundResource(R.drawable.upload_sohu);
			nameDesc.setText(R.string.TKN_text_sns_sohu);
		}else if(5 == input){
			logoImg.setBackgroundResource(R.drawable.upload_wangyi);
			nameDesc.setText(R.string.TKN_text_sns_wangyi);
		}
	}

	/**
	 * Input 3 updates the local bind flag and the stored SNS list, input 5 (which has no ThirdSNS
	 * entry) the stored list only; doConfigShare runs for every input.
	 */
	private void bind_SNS_Success(){
		if(3 == input){
			ThirdSNS.sohu.setBind(true);
			this.save2Native(ThirdSNS.sohu.getNameEN(), "1");
		}else if(5 == input){
			this.save2Native("163", "1");
		}
		ShareInfo.doConfigShare(mShareInfo);
	}
	
	/**
	 * Reads the stored SNS list as a JSON array, sets is_connected to connect on every entry whose
	 * en equals name (duplicates included), and saves the whole array through SnsBindModel.
	 * Example: name "163" with connect "1" turns {"en":"163","is_connected":"0"} into is_connected
	 * "1". A parse failure, or a non-string en value failing the cast, is printed and nothing is
	 * saved.
	 */
	private void save2Native(String name , String connect){
		String snsString = SharedDatabase.getInstance().getSnsList();
		try{
			JSONArray jsArray = new JSONArray(snsString);
			for(int index =0; index < jsArray.length(); index++){
				JSONObject jsObject = jsArray.optJSONObject(index);
				if(jsObject != null){
					String enName = (String)jsObject.opt("en");
					if(enName != null && enName.equals(name)){
						jsObject.put("is_connected", connect);
					}
				}
			}
			SnsBindModel.getInstance().saveSnsData(jsArray);
		}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * The account is checked before the password, so with both empty only the account toast shows;
	 * a request goes out only when both are non-empty.
	 */
	private void doBindSNS(){
		String account = accountEdit.getText().toString();
		if(account == null || account.length() == 0){
			showToast(R.string.TKN_text_bind_account_null);
		}else{
			String password = passwordEdit.getText().toString();
			if(password == null || password.length() == 0){
				super.showToast(R.string.TKN_text_bind_password_null);
			}else{
				this.hideInputMethod();
				// The dialog is dismissed in update when the model reports back.
				this.ShowProgressDialog();
				if(3 == input){  //sohu
					model.do_tudingi_setconnectsns(String.valueOf(LoginModel.getInstance().getUserID()), "sohu", account, password);
				}else if(5 == input){ //wangyi
					model.do_tudingi_setconnectsns(String.valueOf(LoginModel.getInstance().getUserID()), "163", account, password);
				}
			}
		}
	}
	
	private void hideInputMethod(){
		if(accountEdit != null){
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			mInputMethodManager.hideSoftInputFromWindow(accountEdit.getWindowToken(),0); 
		}
		if(passwordEdit != null){
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			mInputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(),0); 
		}
	}

	@Override
	public void update(Observable t, Object o) {
		// Any notification from AddPlaceModel dismisses the progress dialog, even a state with no
		// branch below; the argument is cast to JsonRpcState without a check.
		if(t instanceof AddPlaceModel){
			this.DismissProgressDialog();
			JsonRpcModel.JsonRpcState flag = (JsonRpcModel.JsonRpcState) o;
			this.cleanErrorTips(flag);
			if(flag == JsonRpcModel.JsonRpcState.bind_sns_success){
				//绑定成功
				showToast(R.string.TKN_text_bind_success);
				bind_SNS_Success();
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(Activity.RESULT_OK);
				this.goback();
			}else if(flag == JsonRpcModel.JsonRpcState.FAILED){
				//绑定失败
				Toast.makeText(this,model.getMsg(), Toast.LENGTH_SHORT).show();  
			}else if(flag == JsonRpcModel.JsonRpcState.ERROR){
				showErrorTips();
			}
		}
	}

	
	private void goback(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =  false;
		// Back is consumed and finishes the screen the same way as the home action and the swipe,
		// with no result set here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void enableXSlideGestureDetector() {
		super.enableXSlideGestureDetector();
		super.enableXSlideGestureDetector(new XSlideGestureDetector.SwipeTriggeredListener() {  //手势滑动监听
			@Override
			public void onXSwiped() {
				goback();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// INPUT and SHARE_WITH_FRIENDS use the same keys that onCreate reads when
		// savedInstanceState is non-null.
		outState.putInt("INPUT", input);
		String account = accountEdit.getText().toString();
		outState.putString("ACCOUNT", account);
		outState.putParcelable("SHARE_WITH_FRIENDS", mShareInfo);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected String getSimpleName() {
		return "SnsBindActivity";
	}

	/**
	 * Static, so one Handler is shared by every instance of this class; initHandler creates it
	 * only when absent, and releaseHandler drops its pending callbacks and clears it so the next
	 * initHandler makes a new one.
	 */
	private static Handler mHandler;
	/* 负责Handler的实现类，创建Handler. */
	@Override
	public void initHandler() {
		if (mHandler == null) {
			mHandler = new Handler();
		} 
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
}
