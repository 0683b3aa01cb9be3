/*
 * Shows one address-book contact and lets the user invite them by SMS or by email. The contact
 * comes from the intent extra written by jumpToThis, or from saved state after recreation.
 * onCreate then builds the views and top bar, posts the drawing of the contact fields, and
 * registers a receiver for the SMS-sent broadcast. SMS results come back through that receiver.
 * Email results come from the shared MoreModel, which notifies this screen as an Observer between
 * onResume and onPause. Both success paths end in dealInviteSuccess.
 */
package com.zalrano.view.search.people;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class MeInviteEN extends ZalraNoActivity implements Observer{
	/**
	 * Key for the contact in both the launch intent and saved state, so jumpToThis, onCreate and
	 * onSaveInstanceState must all use it.
	 */
	private static final String KEY_CONTENG = "content";
	private MoreModel _model;
	/**
	 * Created empty in onCreate and only appended to by drawdata, which runs once per onCreate to
	 * build the labelled phone and email lines.
	 */
	private StringBuffer numberstring;
	private StringBuffer emailstring;
	private V2AddressNoteItem an;
	private TextView nametext;
	private TextView numbertext;
	private TextView emailtext;
	private TextView text;
	private Button numberbutton;
	private Button emailbutton;
	private SendMsgReceiver receiver;
	/**
	 * Shared by the PendingIntent in sendSMS and the filter in registerMessage, so the receiver
	 * only hears sent-reports while both use this same string.
	 */
	private String SENT_SMS_ACTION = "com.zalrano.sendmsg";
	/**
	 * Static, so one handler is shared by every instance of this screen; initHandler creates it
	 * lazily and releaseHandler clears it.
	 */
	private static Handler mHandler;

	/**
	 * jump to this view
	 * 
	 * @param fragment
	 *            : choose one of activity and fragment, pass null for the other
	 */
	public static void jumpToThis(Activity activity, Fragment fragment,V2AddressNoteItem an) {
		// The fragment takes precedence: if both are given the activity is ignored, and if both
		// are null nothing starts.
		if (fragment != null) {
			Intent intent = new Intent(fragment.getActivity(), MeInviteEN.class);
			intent.putExtra(KEY_CONTENG, an);
			fragment.startActivity(intent);
		} else if (activity != null) {
			Intent intent = new Intent(activity, MeInviteEN.class);
			intent.putExtra(KEY_CONTENG, an);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seven_view_invite_en);
		// A fresh launch reads the contact from the intent; after recreation it comes back from
		// the bundle filled in onSaveInstanceState.
		if (savedInstanceState == null){
			an=getIntent().getParcelableExtra(KEY_CONTENG);
		}else
		{
			an=savedInstanceState.getParcelable(KEY_CONTENG);
		}
		numberstring = new StringBuffer();
		emailstring = new StringBuffer();
		_model= MoreModel.getInstance();
		// initlayout looks up the views that drawdata later fills and the buttons it hides, so it
		// must run before drawcanvas.
		initlayout();
		setButtons();
		drawcanvas();
		// The receiver stays registered until onDestroy, so SMS sent-reports are still handled
		// while the screen is paused.
		registerMessage();	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(an != null)
		{
			outState.putParcelable(KEY_CONTENG, an);
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the field after unregistering keeps this block from unregistering the same
		// receiver twice.
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	private void registerMessage() 
	{
		receiver = new SendMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SENT_SMS_ACTION);  
		// From API 33 an export flag can be given; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	private void dealInviteSuccess()
	{
		// Hands the contact's name back under the "name" extra with RESULT_OK. Both the SMS
		// receiver and the email-success branch of update call this.
		Intent intentRes = new Intent();
		intentRes.putExtra("name", an.getName());
		setResult(Activity.RESULT_OK, intentRes);
		finish();
	}
	private void setButtons() 
	{
		setTopBar();
		setTitle(R.string.TKN_me_addpeople_addressbook);
		setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});
	}

	private void drawcanvas() 
	{
		handPost(new Runnable() {
			@Override
			public void run() {
				drawdata();
			}
		});	
	}

	private void initlayout() 
	{
		nametext=(TextView)findViewById(R.id.view_invite_en_name);
		numbertext=(TextView)findViewById(R.id.view_invite_en_phone);
		emailtext=(TextView)findViewById(R.id.view_invite_en_email);
		text=(TextView)findViewById(R.id.view_invite_en_text);
		// This extra text view starts hidden, and nothing in this class makes it visible again.
		text.setVisibility(View.GONE);
		numberbutton=(Button)findViewById(R.id.view_invite_note_button);
		emailbutton=(Button)findViewById(R.id.view_invite_email_button);
		numberbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				numberinvite();		
			}
		});
		emailbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				emailinvite();			
			}
		});		
	}

	private void numberinvite() 
	{
		// On an invalid number only a toast is shown; no progress dialog is opened.
		if(AndroidUtil.isValidPhone(an.getNumber()))
		{
			ShowProgressDialog();
			String name =  LoginModel.getInstance().getDisplayName();
			// The resource template is filled by String.format with the signed-in user's display
			// name as its one argument.
			sendSMS(an.getNumber(), String.format(getResources().getString(R.string.TKN_me_invite_weichat_content), name));
		}
		else
		{
			showToast(R.string.TKN_text_invalid_phone);
		}
	}

	/**
	 * Sends content as one or more SMS parts, each carrying the same sent PendingIntent, so the
	 * receiver can fire once per part. With several parts, the first successful report already
	 * finishes the screen. Errors while queuing are caught below; the outcome of a queued send
	 * arrives later through SendMsgReceiver.
	 */
	public void sendSMS(String phonenumber, String content) {    
		try{
		     SmsManager manage = SmsManager.getDefault();  
		    Intent sentIntent = new Intent(SENT_SMS_ACTION);    
		    // FLAG_IMMUTABLE is required when targeting API 31 and above; with request code 0 and
		    // the same action, every call reuses one PendingIntent.
		    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,    
		            sentIntent, PendingIntent.FLAG_IMMUTABLE);    
		    // 将短信拆分成多分    
		    List<String> all = manage.divideMessage(content);    
		    Iterator<String> it = all.iterator();
		    while (it.hasNext()) {    
		        manage.sendTextMessage(phonenumber, null, it.next(), sentPI, null);             
		    }  
		} catch(Exception e)
		{
			// Closes the progress UI opened in numberinvite, because no sent-report will follow a
			// send that threw.
			DismissProgressDialog();
			removeRefreshProgresBar();
			showToast(R.string.TKN_text_invite_sina_invite_faild);
		}
	}

	private void emailinvite()
	{
		if(!AndroidUtil.isValidEmail(an.getEmail()))
		{
			showToast(R.string.TKN_text_invalid_email);
		}
		else
		{
			JSONArray emails = new JSONArray();
			emails.put(an.getEmail());
			// The request is asynchronous; its outcome reaches this screen through update once the
			// model notifies its observers.
			_model.ailingdi_email_invite("email", emails, 0);
			// This dialog is dismissed either in update or in onPause, whichever comes first.
			ShowProgressDialog();
		}
	}

	private void drawdata() 
	{	
		// Picks one of four layouts by testing whether email and number are empty strings, so both
		// getters must return non-null values. For example, number "555" with email "" shows only
		// the labelled phone line and the SMS button.
		if(an!=null)
		{
			nametext.setText(an.getName());
			if(an.getEmail().equals("")&&an.getNumber().equals(""))
			{
				numbertext.setVisibility(View.INVISIBLE);
				emailtext.setVisibility(View.INVISIBLE);
				numberbutton.setVisibility(View.GONE);
				emailbutton.setVisibility(View.GONE);
			}
			else if(an.getEmail().equals("")&&!an.getNumber().equals(""))
			{
				numberstring.append(getText(R.string.TKN_text_become_star_phone));
				numberstring.append(an.getNumber());
				numbertext.setText(numberstring.toString());
				emailtext.setVisibility(View.INVISIBLE);
				emailbutton.setVisibility(View.GONE);
			}
			else if(!an.getEmail().equals("")&&an.getNumber().equals(""))
			{
				emailstring.append(getText(R.string.TKN_text_become_star_email));
				emailstring.append(an.getEmail());
				numbertext.setText(emailstring.toString());
				emailtext.setVisibility(View.INVISIBLE);
				emailbutton.setVisibility(View.VISIBLE);
				numberbutton.setVisibility(View.GONE);
			}
			else
			{
				// With both present, both lines are filled and both buttons keep their layout
				// visibility.
				numberstring.append(getText(R.string.TKN_text_become_star_phone));
				numberstring.append(an.getNumber());
				numbertext.setText(numberstring.toString());
				emailstring.append(getText(R.string.TKN_text_become_star_email));
				emailstring.append(an.getEmail());
				emailtext.setText(emailstring.toString());
			}
		}		
	}
	 @Override
	 public void onResume() {
	        super.onResume();
	        // Results the model reports while the screen is paused are not delivered here, because
	        // the observer is removed in onPause.
	        _model.addObserver((Observer)this);
	 }
	 @Override
	 public void onPause() {
	        super.onPause();
	        _model.deleteObserver((Observer)this);
	        // Progress UI is closed on leaving, so a request still running shows no dialog when
	        // the user returns.
	        DismissProgressDialog();
			removeRefreshProgresBar();

	    }
	@Override
	public void update(Observable t, Object o) 
	{
		// Only enum state notifications from MoreModel are handled; anything else is ignored
		// without closing the progress UI.
		if (t instanceof MoreModel && o instanceof Enum) 
		{
			DismissProgressDialog();
			removeRefreshProgresBar();
			Enum<JsonRpcModel.JsonRpcState> e = (Enum<JsonRpcModel.JsonRpcState>) o;
			cleanErrorTips(e);
			if (e == JsonRpcModel.JsonRpcState.emailsend_success)
			{
				showToast(R.string.TKN_text_more_invite_success);
				dealInviteSuccess();
			}
			else if (e == JsonRpcModel.JsonRpcState.FAILED)
			{
				// A non-empty server message is preferred over the generic error text.
				if(_model.getMsg() != null && _model.getMsg().length() != 0)
				{
					Toast.makeText(this, _model.getMsg(), Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(this, R.string.TKN_progress_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if (e == JsonRpcModel.JsonRpcState.ERROR)
			{
				// Any other state only closes the progress UI.
				showErrorTips();
			}
		}
	}
	@Override
	protected String getSimpleName() {
		return null;
	}
	
	@Override
	public void initHandler() {
		if(mHandler == null)
			mHandler = new Handler();
	}
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void releaseHandler() {
		if(mHandler != null)
		{
			// Passing null removes every pending callback and message before the shared handler is
			// dropped.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}
	/**
	 * Handles each SMS sent-report. getResultCode is RESULT_OK for a sent part; every other code
	 * maps to the failure toast.
	 */
	class SendMsgReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			DismissProgressDialog();
			removeRefreshProgresBar();
			switch(getResultCode())    
            {    
            case Activity.RESULT_OK:
            	showToast(R.string.TKN_text_invite_sina_invite_success);
            	dealInviteSuccess();
                break;    
            default:
            	showToast(R.string.TKN_text_invite_sina_invite_faild);
            	break;    
            }
		}
		
	}
	

}
