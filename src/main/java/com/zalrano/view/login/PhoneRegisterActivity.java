/*
 * Drives phone-number registration. The user ticks the terms toggle and enters a number, then
 * confirms it in a dialog, and a RegisterModel request for a verification code is sent. When the
 * model reports success, the number is handed to the captcha screen. The same model also fetches
 * the terms URL, which opens an agreement screen. The activity observes the model only between
 * onResume and onPause. It routes every other observable, unknown dialog id and activity result to
 * a SignInCommon helper, which reports SNS sign-in outcomes back through the SignInCommonInterface
 * callbacks. The entered number and toggle state survive recreation through the saved bundle.
 */
package com.zalrano.view.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;

public class PhoneRegisterActivity extends ZalraNoActivity implements SignInCommonInterface{

    private Button _reg_btn;

    private ImageView _reg_sns[];

    private EditText _phone_edit;

    /**
     * Helper for SNS sign-in. It is created in onCreate, receives the lifecycle calls, activity
     * results and non-registration updates, and is released in onDestroy.
     */
    private SignInCommon signin;

    private ImageView _reg_protocol_btn;

    private TextView _reg_protocol;

    private TextView reg_email_login;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signin = new SignInCommon();

        // A fresh start clears cached user info and ticks the terms toggle by default. A
        // recreation instead restores both the toggle and the last validated number.
        if (savedInstanceState == null) {
            LoginModel.getInstance().releasedUserInfo();
            _protocol_selected = true;
        } else {
            _protocol_selected = savedInstanceState.getBoolean("protocol");
            phoneno = savedInstanceState.getString("phone");
        }
        setContentView(R.layout.reg_phone);
        // The model is created here, but this activity only starts observing it when onResume
        // registers it.
        model = new RegisterModel();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("protocol", _protocol_selected);
        // A null number is stored as an empty string, so a restored phoneno is not null after
        // recreation.
        outState.putString("phone", phoneno == null ? "" : phoneno);
    }

    private void initView() {
        setTopBar();
        this.setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {
            @Override
            public void performAction(View view) {
                PhoneRegisterActivity.this.finish();
            }
        });
        this.setTitle(R.string.value_reg_register);

        reg_email_login = (TextView) findViewById(R.id.reg_email_login);// 邮件注册入口在这边
        reg_email_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View src) {
                gotoEmail();
            }
        });

        findViewById(R.id.reg_phone_entrance_email).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                gotoEmail();
            }
        });
        // 输入电话
        _phone_edit = ((EditText) this.findViewById(R.id.phone_input));
        // 发送验证码
        this._reg_btn = (Button) findViewById(R.id.reg_btn);
        // This button is hidden; the reg_phone_input_btn listener below performs the same
        // check-then-confirm step.
        this._reg_btn.setVisibility(View.GONE);
        this._reg_btn.setText(R.string.value_reg_phone_check_number);
        this._reg_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View src) {
                // Validation also copies the edit text into phoneno, which the confirmation dialog
                // then displays.
                if (isValidPhone()) {
                    showDialog(DIALOG_PHONE_TIP);
                }
            }
        });
        this.findViewById(R.id.reg_phone_input_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View src) {
                if (isValidPhone()) {
                    showDialog(DIALOG_PHONE_TIP);
                }
            }
        });

        // 选择使用协议
        _reg_protocol_btn = (ImageView) findViewById(R.id.reg_protocol_btn);
        _reg_protocol_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View src) {
                _protocol_selected = !_protocol_selected;
                dowithProtocol();
            }
        });

        // 使用协议
        _reg_protocol = (TextView) findViewById(R.id.reg_protocol);
        _reg_protocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View src) {
                // The progress dialog is dismissed in update when the model reports back;
                // terms_success then opens the agreement screen.
                ShowProgressDialog();
                model.do_ailingdi_security_terms();
            }
        });

        // SNS 登陆注册
        int[] reg_id = {
                R.id.reg_sina,// 新浪微博
                R.id.reg_qq, // 腾讯QQ
                R.id.reg_qq_weibo, // 腾讯QQ微博
                R.id.reg_renren, // 人人
                R.id.reg_facebook,// facebook
                R.id.reg_twitter// twitter
        };
        // Tags pair by index with reg_id, so both arrays must keep the same length and order. Each
        // tag is read back in the shared listener and passed on as the login type.
        int[] reg_tag = {
                1, 10, 2, 6, 7, 8,
        };

        _reg_sns = new ImageView[reg_id.length];
        OnClickListener sns_listener = new OnClickListener() {
            @Override
            public void onClick(View src) {
                int logintype = (Integer) src.getTag();
                AndroidUtil.loginSNS(PhoneRegisterActivity.this, logintype, signin, PhoneRegisterActivity.this);
            }
        };
        for (int n = 0, len = reg_id.length; n < len; n++) {
            _reg_sns[n] = (ImageView) findViewById(reg_id[n]);
            _reg_sns[n].setTag(reg_tag[n]);
            _reg_sns[n].setOnClickListener(sns_listener);
        }
        // Syncs the toggle icon with the initial or restored flag.
        dowithProtocol();
    }

    /**
     * Returns false with a toast when the terms are not accepted. Otherwise it stores the current
     * input in phoneno and returns LoginUtil's verdict.
     */
    private boolean isValidPhone() {
        boolean ret = false;
        if (!_protocol_selected) {
            LoginUtil.showToast(R.string.TKN_text_agree_first, PhoneRegisterActivity.this);
        } else {
            phoneno = _phone_edit.getText().toString();
            ret = LoginUtil.validPhone(phoneno, this);
        }
        return ret;
    }

    /**
     * Called from the dialog's OK button. Validation runs again because the text may have changed
     * since the dialog opened. The null branch registers the observer itself, since a model built
     * here would otherwise miss onResume's registration.
     */
    private void getCode() {
        if (isValidPhone()) {
            if (model == null) {
                model = new RegisterModel();
                model.addObserver(this);
            }
            ShowProgressDialog();
            model.v2_security_getcode(phoneno);
        }
    }

    private void dowithProtocol() {
        if (_protocol_selected) {
            _reg_protocol_btn.setImageResource(R.drawable.reg_read_btn_selector);
        } else {
            _reg_protocol_btn.setImageResource(R.drawable.reg_unread_btn_selector);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        signin.onResume(this);

        // Paired with deleteObserver in onPause, so model results that arrive while paused are not
        // handled by this screen.
        if (model != null) {
            model.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        signin.onPause(this);

        if (model != null) {
            model.deleteObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.reg_phone));
        super.onDestroy();

        signin.released();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        signin.onActivityResult(requestCode, resultCode, data);
    }

    private void gotoUserInformation() {
        Intent intent = new Intent(this, UserInformationActivity.class);
        startActivity(intent);
    }

    @Override
    public void loginSuccess(boolean is_no_update_info, boolean hasInterests) {

        // Missing profile info takes priority. Otherwise a user with interests finishes through
        // AndroidUtil.onFinish, and one without interests goes to interest selection.
        if (is_no_update_info) {// to update user info
            gotoUserInformation();
        } else if (hasInterests) {
            AndroidUtil.onFinish(9003, this);
        } else {
            gotoUserInterest();
        }
    }

    private void gotoUserInterest() {
        Intent intent = new Intent(this, UserInterestActivity.class);
        startActivity(intent);
    }

    @Override
    public void upgrade(String version_url) {
        // The version URL is not used here; only the dialog is shown, and only while the activity
        // is not finishing.
        if (!isFinishing()) {
            showDialog(6);
        }
    }

    @Override
    public void thirdUpdate() {
        if (!isFinishing()) {
            showDialog(5);
        }
    }

    @Override
    public void showProgressDialog() {
        if (!isFinishing()) {
            ShowProgressDialog();
        }
    }

    @Override
    public void dismissProgressDialog() {
        DismissProgressDialog();
    }

    @Override
    public void followTudingSuccess() {
    }

    private String phoneno;

    private boolean _protocol_selected;

    private RegisterModel model;

    /**
     * Id of the phone confirmation dialog. onCreateDialog checks it before delegating other ids to
     * signin, so it takes precedence over any signin dialog with the same id.
     */
    final int DIALOG_PHONE_TIP = 7;

    public void update(Observable observable, Object data) {

        // Only RegisterModel updates are handled here; anything else goes to signin.
        if (observable instanceof RegisterModel) {
            if (data instanceof Enum) {

                DismissProgressDialog();

                Enum<JsonRpcState> state = (Enum) data;
                if (state == JsonRpcState.getcode_success) {
                    gotoPhoneCaptcha();
                } else if (state == JsonRpcState.terms_success) {
                    gotoLoginAgreement();
                }

                // Failure and error show the server message when there is one, otherwise a generic
                // error tip.
                if (state == JsonRpcState.FAILED || state == JsonRpcState.ERROR) {

                    if (!TextUtils.isEmpty(model.getMsg())) {
                        showToast(model.getMsg());
                    } else {
                        showErrorTips();
                    }
                }
            }
        } else {
            signin.update(observable, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_PHONE_TIP) {
            ZalranoDialog gipDialog = new ZalranoDialog(this);
            gipDialog.getDialogStyleConfig().updateView(R.drawable.seven_dialog_icon_send_text_msg, phoneno,
                    getResources().getString(R.string.value_reg_phone_captcha_dialog_info),
                    getResources().getString(R.string.TKN_button_ok), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // removeDialog discards the managed dialog rather than just hiding it,
                            // so the next showDialog rebuilds it with the current phoneno.
                            removeDialog(DIALOG_PHONE_TIP);
                            getCode();
                        }
                    }, getResources().getString(R.string.TKN_button_cancel), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeDialog(DIALOG_PHONE_TIP);
                        }
                    });
            dialog = gipDialog;
        } else {
            // Ids not owned by this screen go to signin first and fall back to the default only
            // when signin returns null.
            dialog = signin.onCreateDialog(id, this);
            if (dialog == null) {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    private void gotoPhoneCaptcha() {
        Intent intent = new Intent(this, PhoneCaptchaAvtivity.class);
        // The captcha screen receives the number under the "phone" key.
        intent.putExtra("phone", phoneno);
        startActivity(intent);
    }

    private void gotoLoginAgreement() {
        // Nothing opens when the model returned no terms URL.
        if (!TextUtils.isEmpty(model.getTermsUrl())) {
            Intent intent = new Intent(this, LoginAgreement.class);
            intent.putExtra("URL", model.getTermsUrl());
            startActivity(intent);
        }
    }

    private void gotoEmail() {
        Intent intent = new Intent(this, EmailRegisterActivity.class);
        startActivity(intent);
    }

    protected String getSimpleName() {
        return "PhoneRegisterActivity";
    }
    /**
     * Static, so one handler is shared by every instance of this activity. releaseHandler drops
     * its pending callbacks and clears it, and initHandler creates a new one on demand.
     */
    private static Handler mHandler;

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
