/*
 * Lists third-party networks with their bound state and lets the user bind or unbind each one.
 * Rows are rebuilt by init_sns_view from the bind flags held in ThirdSNS. Tapping a row's button
 * does one of three things: it sends an unbind request through the shared AddPlaceModel, opens a
 * bind dialog via AndroidUtil, or, for the weichat row, toggles the flag locally. Model results
 * reach update: an unbind success queues a connectsns request, and getSNS_success copies the
 * returned is_connected values into ThirdSNS and rebuilds the rows. The observer is registered in
 * onCreate and onResume and removed in onStop.
 */
package com.zalrano.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.XSlideGestureDetector;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsConfigActivity extends ZalraNoActivity implements Observer{
	private AddPlaceModel model;
	private LinearLayout SNSLayout;
	private View.OnClickListener btnClickListener;
	/**
	 * first is set by the first getSNS_success and refersh by any later one, so backView returns
	 * RESULT_OK only after at least two list fetches have succeeded.
	 */
	private boolean first = false;
	private boolean refersh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.sns_config);
		SnsBindModel.getInstance().updateSnsData();
        model = AddPlaceModel.getInstance();
        // Registered again in onResume; java.util.Observable ignores the repeated add.
        model.addObserver(this);
        SNSLayout = (LinearLayout)this.findViewById(R.id.c_relation_item);
        setSnsConfigButtons();
        
        init_sns_view();
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		model.addObserver(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Notifications sent while this screen is stopped are not received; onResume registers
		// again.
		model.deleteObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Picks the bound (upload_) or unbound (unshare_) drawable for a login_type code; a code with
	 * no case, such as 10, leaves the background unchanged.
	 */
	private void setBGAndRes(ImageView image , int login_type , boolean bBind){
		switch(login_type){
			case 1://新浪
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_sina);
				}else{
					image.setBackgroundResource(R.drawable.unshare_sina);
				}
			}
			break;
			case 2://腾讯
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_qqweibo);
				}else{
					image.setBackgroundResource(R.drawable.unshare_qqweibo);
				}
			}
			break;
			case 3://搜狐
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_sohu);
				}else{
					image.setBackgroundResource(R.drawable.unshare_sohu);
				}
			}
			break;
			case 4://开心
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_kaixin);
				}else{
					image.setBackgroundResource(R.drawable.unshare_kaixin);
				}
			}
			break;
			case 5://网易
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_wangyi);
				}else{
					image.setBackgroundResource(R.drawable.unshare_wangyi);
				}
			}
			break;
			case 6://人人
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_renren);
				}else{
					image.setBackgroundResource(R.drawable.unshare_renren);
				}
			}
			break;
			case 7://facebook
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_facebook);
				}else{
					image.setBackgroundResource(R.drawable.unshare_facebook);
				}
			}
			break;
			case 8://twitter
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_twitter);
				}else{
					image.setBackgroundResource(R.drawable.unshare_twitter);
				}
			}
			break;
			case 9://douban
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_douban);
				}else{
					image.setBackgroundResource(R.drawable.unshare_douban);
				}
			}
			break;
			case 11://qqzone
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_qqspace);
				}else{
					image.setBackgroundResource(R.drawable.unshare_qqspace);
				}
			}
			break;
			case 12://weixin
			{
				if(bBind){
					image.setBackgroundResource(R.drawable.upload_weixin);
				}else{
					image.setBackgroundResource(R.drawable.unshare_weixin);
				}
			}
			break;
		}
	}
	
	/**
	 * Inflates one row, sets its icon and label, tags the config button with login_type and marks
	 * it selected when bound, then appends the row to SNSLayout. It returns true in every case, so
	 * init_sns_view adds a divider after each row, including the last. The zh flag only matters
	 * for the weichat row; other rows always show getNameZH.
	 */
	private boolean add_sns(ThirdSNS sns , int login_type , boolean zh){
		View v = this.getLayoutInflater().inflate(R.layout.config_sns_item, null);
		ImageView imgView = (ImageView)v.findViewById(R.id.c_relation_item_thumb);
		setBGAndRes(imgView, login_type, sns.isBinded());
		if(sns == ThirdSNS.weichat){
			if(SharedDatabase.getInstance().isNewWeixinSnsTag()){
				ImageSpan imageSpan = new ImageSpan(this, R.drawable.seven_main_right_add_friend_new_icon, ImageSpan.ALIGN_BOTTOM);
				SpannableString spanString = new SpannableString((zh? sns.getNameZH() : sns.getNameEN()) + "   ");
				// Three spaces are appended and the ImageSpan covers only the last one, drawing
				// the new-item icon after the name: a 2-character name becomes length 5, and the
				// span covers index 4 to 5.
				spanString.setSpan(imageSpan, spanString.length()-1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)v.findViewById(R.id.c_releation_item_desc)).setText(spanString);
			}else{
				((TextView)v.findViewById(R.id.c_releation_item_desc)).setText(zh ? sns.getNameZH() : sns.getNameEN());
			}
		}else{
			((TextView)v.findViewById(R.id.c_releation_item_desc)).setText(sns.getNameZH());
		}
		ImageView image = (ImageView)v.findViewById(R.id.c_releation_item_config_btn);
		// The boxed login_type is read back and unboxed in btnClickListener to choose the network.
		image.setTag(login_type);
		image.setOnClickListener(btnClickListener);
		image.setSelected(sns.isBinded());
		SNSLayout.addView(v);
		return true;
	}
	
	/**
	 * Shows the progress dialog that update dismisses on the next model notification; the other
	 * two request helpers below do the same.
	 */
	private void do_tudingi_connectsns(){
		this.ShowProgressDialog();
        model.do_tudingi_connectsns(String.valueOf(LoginModel.getInstance().getUserID()), false);
	}
	
	private void do_tudingi_disconnectsns(String sns){
		this.ShowProgressDialog();
        model.do_tudingi_disconnectsns(String.valueOf(LoginModel.getInstance().getUserID()) , sns);
	}
	
	private void do_tudingi_disauthconnectsns(String sns){
		this.ShowProgressDialog();
		model.do_tudingi_disauthconnectsns(String.valueOf(LoginModel.getInstance().getUserID()), sns);
	}
	

	private void setSnsConfigButtons(){
		super.setTopBar();
		setTitle(R.string.TKN_text_more_relative);
		super.setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			
			@Override
			public void performAction(View view) {
				backView();
			}
		});
		super.addAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_refresh){

			@Override
			public void performAction(View view) {
				do_tudingi_connectsns();
			}
		});
		
		// Maps the tapped button's tag to a ThirdSNS entry; tag 5 and any unknown tag do nothing.
		btnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int type = (Integer)v.getTag();
				switch(type){
				case 1 :	//新浪微博
					doWithBind(1, ThirdSNS.sina2);
					break;
				case 2 :	//腾讯微博
					doWithBind(2, ThirdSNS.qq2);
					break;
				case 3 :	//搜狐微博
					doWithBind(3, ThirdSNS.sohu);
					break;
				case 4 :	//开心网
					doWithBind(4, ThirdSNS.kaixin2);
					break;
				case 6 :	//人人
					doWithBind(6, ThirdSNS.renren2);
					break;
				case 7 :	//faceBook
					doWithBind(7, ThirdSNS.facebook);
					break;
				case 8 :	//Twitter
					doWithBind(8, ThirdSNS.twitter);
					break;
				case 9 :	//豆瓣
					doWithBind(9, ThirdSNS.douban);
					break;
				case 11 :	//QZone
					doWithBind(11, ThirdSNS.qqzone);
					break;
				case 12 :	//微信
					// The weichat bind flips locally without a server request, its new tag is
					// cleared, and the rows are rebuilt at once to show both changes.
					SnsBindModel.getInstance().updateWeixin(!ThirdSNS.weichat.isBinded());
					SharedDatabase.getInstance().clearNewWeixinSnsTag();
					init_sns_view();
					break;
					
				}
			}
		};
	}
	
	/**
	 * A bound network is unbound by request: ThirdSNS.sohu uses disconnect and every other network
	 * uses disauthconnect, both keyed by getNameEN. An unbound one goes to the bind dialog with
	 * its type and the SNS_SYNS source. type is not used when the network is bound.
	 */
	private void doWithBind(int type , ThirdSNS sns){
		if(sns.isBinded()){
			if(sns == ThirdSNS.sohu){
				do_tudingi_disconnectsns(sns.getNameEN());
			}else{
				do_tudingi_disauthconnectsns(sns.getNameEN());
			}
			
		}else{
			AndroidUtil.bindThirdSnsWithDialog(this, type, ShareInfo.ShareSource.SNS_SYNS);
		}
	}
	
	private void backView(){
		if(refersh){
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =  false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backView();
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
				backView();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These codes match the login_type values 1 to 9 and 11; on RESULT_OK the rows are rebuilt
		// from the current ThirdSNS flags without a new server fetch.
		if(requestCode == 8
				|| requestCode == 7
				|| requestCode == 11
				|| requestCode == 1
				|| requestCode == 4
				|| requestCode == 9
				|| requestCode == 2
				|| requestCode == 6
				|| requestCode == 3
				|| requestCode == 5){
			if(resultCode == Activity.RESULT_OK){
				init_sns_view();
			}
		}
	}

	@Override
	public void update(Observable t, Object o) {
		// Every notification from AddPlaceModel dismisses the progress dialog first; the argument
		// is cast to JsonRpcState unchecked.
		if(t instanceof AddPlaceModel){
			this.DismissProgressDialog();
			JsonRpcModel.JsonRpcState flag = (JsonRpcModel.JsonRpcState) o;
			this.cleanErrorTips(flag);
			if(flag == JsonRpcModel.JsonRpcState.disbind_sns_success){
				//解除绑定成功
				Toast.makeText(this, R.string.TKN_text_disbind_success, Toast.LENGTH_SHORT).show();
				// After an unbind, the bind list is requested again through handPost instead of
				// rebuilding from local flags.
				this.handPost(new Runnable(){
					@Override
					public void run() {
						do_tudingi_connectsns();
					}
					
				});
			}else if(flag == JsonRpcModel.JsonRpcState.getSNS_success){
				// Trace: the first fetch sets first to true and leaves refersh false; the second
				// and later fetches set refersh to true.
				if(first){
					refersh = true;
				}else{
					first = true;
				}
				this.handPost(new Runnable(){
					@Override
					public void run() {
						try {
							// An entry whose is_connected equals "1" marks the matching ThirdSNS
							// as bound, and any other value marks it unbound; en values not listed
							// here are skipped. A missing en or is_connected key throws, leaving
							// later entries unprocessed.
							JSONArray data = model.getSnsArray();
							int len = data.length();
							for (int i = 0; i < len; i++) {
								JSONObject temp = data.getJSONObject(i);
								String en = temp.getString("en");
								if(en.equals("sina2")){
									ThirdSNS.sina2.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("kaixin2")){
									ThirdSNS.kaixin2.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("renren2")){
									ThirdSNS.renren2.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("sohu")){
									ThirdSNS.sohu.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("qq2")){
									ThirdSNS.qq2.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("facebook")){
									ThirdSNS.facebook.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("twitter")){
									ThirdSNS.twitter.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("qqzone")){
									ThirdSNS.qqzone.setBind("1".equals(temp.getString("is_connected")));
								}else if(en.equals("douban")){
									ThirdSNS.douban.setBind("1".equals(temp.getString("is_connected")));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even after an exception, so the rows show whatever flags were set
						// before it.
						init_sns_view();
					}
					
				});
			}else if(flag == JsonRpcModel.JsonRpcState.FAILED){
				this.showToast(model.getMsg());
			}else if(flag == JsonRpcModel.JsonRpcState.ERROR){
				this.showErrorTips();
			}
		}
	}

	/**
	 * Divider row: full width, indented on the left by the dimention_40_dip resource.
	 */
	private void add_sns_line(){
		ImageView im = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(getResources().getDimensionPixelSize(R.dimen.dimention_40_dip) , 0, 0, 0);
		im.setLayoutParams(params);
		im.setBackgroundResource(R.drawable.seven_list_divider_for_white_list);
		SNSLayout.addView(im);
	}

	
	private void init_sns_view(){
		// Clearing first makes each call a full rebuild instead of appending duplicate rows.
		SNSLayout.removeAllViews();
		if(AndroidUtil.isChineseLanguage()){
			//新浪，微信，QZone，腾讯，豆瓣，人人，开心，facebook，twitter，搜狐
			if(add_sns(ThirdSNS.sina2, 1, true)) add_sns_line();
			if(add_sns(ThirdSNS.weichat, 12,true)) add_sns_line();
			if(add_sns(ThirdSNS.qqzone, 11, true))	add_sns_line();
			if(add_sns(ThirdSNS.qq2, 2, true))	add_sns_line();
			if(add_sns(ThirdSNS.douban, 9, true))	add_sns_line();
			if(add_sns(ThirdSNS.renren2, 6, true))	add_sns_line();
			if(add_sns(ThirdSNS.kaixin2, 4, true))	add_sns_line();
			if(add_sns(ThirdSNS.facebook, 7, true))	add_sns_line();
			if(add_sns(ThirdSNS.twitter, 8, true))	add_sns_line();
			if(add_sns(ThirdSNS.sohu, 3, true))	add_sns_line();
		}else{
			//facebook，twitter，新浪，微信，QZone，腾讯，豆瓣，人人，开心，搜狐
			if(add_sns(ThirdSNS.facebook, 7, false))	add_sns_line();
			if(add_sns(ThirdSNS.twitter, 8, false))	add_sns_line();
			if(add_sns(ThirdSNS.sina2, 1, false))	add_sns_line();
			if(add_sns(ThirdSNS.weichat, 12, false))	add_sns_line();
			if(add_sns(ThirdSNS.qqzone, 11, false))	add_sns_line();
			if(add_sns(ThirdSNS.qq2, 2, false))	add_sns_line();
			// Passing true here has the same effect as false, since add_sns reads zh only for the
			// weichat row.
			if(add_sns(ThirdSNS.douban, 9, true))	add_sns_line();
			if(add_sns(ThirdSNS.renren2, 6, false))	add_sns_line();
			if(add_sns(ThirdSNS.kaixin2, 4, false))	add_sns_line();
			if(add_sns(ThirdSNS.sohu, 3, false))	add_sns_line();
		}
	}

	@Override
	protected String getSimpleName() {
		return "SnsConfigActivity";
	}
	
	/**
	 * Static and separate from SnsBindActivity's field, so it is shared by every instance of this
	 * class and recreated by initHandler after releaseHandler clears it.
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
