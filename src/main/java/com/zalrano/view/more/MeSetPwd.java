/*
 * Lets the user set a new password by typing it twice, then sends it to the shared MoreModel
 * singleton. doSetting checks the two fields locally and shows a toast on the first problem it
 * finds; only input that passes every check triggers the request, after the keyboard is hidden and
 * a progress dialog is shown. The result comes back through update, which shows a success toast
 * and closes the screen, or shows the failure message.
 */
package com.zalrano.view.more;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.MoreModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

public class MeSetPwd extends ZalraNoActivity
  implements Observer
{
  private static final String TAG = "MeSetPwd";
  /**
   * Static, so one Handler is shared by every instance of this screen.
   */
  private static Handler mHandler;
  private EditText _conf;
  private MoreModel _model;
  private EditText _pwd;

  // Password must be 6-16 ASCII letters or digits and match the confirmation field
  public void doSetting()
  {
    String pwd = this._pwd.getText().toString();
    if ((pwd == null) || (pwd.length() == 0))
    {
      // A duration of 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this, R.string.TKN_text_no_password, 0).show();
      return;
    }
    // For example, "abc12" has only five characters and is rejected here.
    if ((pwd.length() < 6) || (pwd.length() > 16))
    {
      Toast.makeText(this, R.string.TKN_text_invalid_password, 0).show();
      return;
    }
    for (int i = 0; i < pwd.length(); i++)
    {
      char c = pwd.charAt(i);
      // Only 0-9, a-z and A-Z pass; "abc_123" fails on the underscore.
      if (((c < '0') || (c > '9')) && ((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')))
      {
        Toast.makeText(this, R.string.TKN_text_invalid_password, 0).show();
        return;
      }
    }
    if (this._conf.getText().toString().length() == 0)
    {
      Toast.makeText(this, R.string.TKN_text_no_confirm_password, 0).show();
      return;
    }
    // Comparison is exact and case-sensitive.
    if (pwd.compareTo(this._conf.getText().toString()) != 0)
    {
      Toast.makeText(this, R.string.TKN_text_confirm_password_error, 0).show();
      return;
    }
    hideSoftInput();
    ShowProgressDialog();
    // The dialog shown just above is dismissed in update when the model reports any state.
    this._model.ailingdi_security_password(this._pwd.getText().toString());
  }

  public void hideSoftInput()
  {
    // "input_method" is the input-method system service. The window token is shared by both
    // fields, so the keyboard is hidden whichever one has focus.
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService("input_method");
    inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.more_set_pwd_newpwd).getWindowToken(), 0);
  }

  public void initHandler()
  {
    if (mHandler == null)
      mHandler = new Handler();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.me_set_pwd);
    // Obtains the MainModel instance when isZalraNoInvalid reports true, before MoreModel is used.
    if (MainModel.isZalraNoInvalid())
      MainModel.getInstance();
    this._model = MoreModel.getInstance();
    setTopBar();
    setTitle(R.string.TKN_text_more_set_pwd);
    this._pwd = ((EditText)findViewById(R.id.more_set_pwd_newpwd));
    this._conf = ((EditText)findViewById(R.id.more_set_pwd_confpwd));
    this._pwd.setTypeface(Typeface.DEFAULT);
    this._pwd.setTransformationMethod(new PasswordTransformationMethod());
    this._conf.setTypeface(Typeface.DEFAULT);
    this._conf.setTransformationMethod(new PasswordTransformationMethod());
    // Any editor action on the confirmation field, such as the keyboard's done key, runs the same
    // validation as the Submit button. Returning false leaves the default action handling in
    // place.
    this._conf.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        MeSetPwd.this.doSetting();
        return false;
      }
    });
  }

  public void onPause()
  {
    super.onPause();
    removeRefreshProgresBar();
  }

  public void onResume()
  {
    super.onResume();
    // java.util.Observable ignores an observer it already holds, so resuming after a pause without
    // a stop does not register this screen twice.
    this._model.addObserver(this);
  }

  public void onStop()
  {
    super.onStop();
    // Removal happens in onStop rather than onPause, so a result that arrives while the screen is
    // paused but still visible is still handled.
    this._model.deleteObserver(this);
  }

  public void releaseHandler()
  {
    if (mHandler != null)
      mHandler.removeCallbacksAndMessages(null);
    mHandler = null;
  }

  public Handler getHandler()
  {
    return mHandler;
  }

  public void setTopBar()
  {
    super.setTopBar();
    addButtonAction(new ActionBar.AbstractAction(R.string.TKN_button_submit)
    {
      public void performAction(View view)
      {
        MeSetPwd.this.doSetting();
      }
    });
    setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back)
    {
      public void performAction(View view)
      {
        MeSetPwd.this.finish();
      }
    });
  }

  public void update(Observable observable, Object data)
  {
    if (((observable instanceof MoreModel)) && ((data instanceof Enum)))
    {
      DismissProgressDialog();
      removeRefreshProgresBar();
      Enum<JsonRpcModel.JsonRpcState> state = (Enum)data;
      AndroidUtil.cleanErrorTips(state);
      if (state == JsonRpcModel.JsonRpcState.setpwd_success)
      {
        showToast(R.string.TKN_text_more_pwdsetting_success);
        finish();
        return;
      }
      if (state == JsonRpcModel.JsonRpcState.FAILED)
      {
        // Uses the server's message when there is one; otherwise a generic progress error is
        // shown.
        if ((this._model.getMsg() != null) && (this._model.getMsg().length() > 0))
        {
          showToast(this._model.getMsg());
          return;
        }
        showToast(R.string.TKN_progress_error);
        return;
      }
      if (state == JsonRpcModel.JsonRpcState.ERROR)
      {
        AndroidUtil.showErrorTips();
        return;
      }
    }
  }

  protected String getSimpleName()
  {
    return "MeSetPwd";
  }
}
