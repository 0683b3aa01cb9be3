/*
 * Collects a new account's nickname, gender, birthday, optional password and head picture, checks
 * them and sends them through a RegisterModel that this activity observes while resumed. A
 * successful reply either starts an automatic login through the LoginModel singleton and
 * SignInCommon, whose callbacks (loginSuccess, upgrade, thirdUpdate) come back here, or goes
 * straight to gotoUserInterest. The gender choice and needPassword are saved in the instance
 * Bundle so they survive recreation. The birthday lives in _year/_month/_day, which the date
 * dialog and its listener share. Dialogs use the legacy showDialog/onCreateDialog path, and ids
 * this class does not handle are passed to SignInCommon.
 */
package com.zalrano.view.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.ActionBar;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.model.login.RegisterModel;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.Program;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.view.ZalraNoActivity;

import java.util.Calendar;
import java.util.Observable;

public class UserInformationActivity extends ZalraNoActivity implements
        SignInCommonInterface {

    private Button _reg_ok_btn;
    private EditText _reg_nick;
    /**
     * Gender choice: 0 means none, 1 selects the male image and 2 selects the female image, as
     * mapped in setGender.
     */
    private int _reg_info_gender_status = 0;
    private EditText _reg_pass;
    private EditText _reg_pass_again;
    private RegisterModel model;
    private ImageView _reg_info_male;
    private ImageView _reg_info_female;

    /**
     * When false, the password hint views are hidden and start() sends a null password. The value
     * comes from the Intent extra on first creation and from the saved Bundle after recreation.
     */
    private boolean needPassword = false;
    private SignInCommon signin;
    final int DIALOG_GENDER_CONFIRM = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signin = new SignInCommon();
        // A non-null Bundle means the activity is being recreated, so the saved values take
        // priority over the Intent extra.
        if (savedInstanceState != null) {
            _reg_info_gender_status = savedInstanceState.getInt("gender");
            needPassword = savedInstanceState.getBoolean("needPassword");
        } else {
            final Intent intent = getIntent();
            needPassword = intent.getBooleanExtra("needPassword", false);
        }

        setContentView(R.layout.reg_information);

        LoginModel.getInstance();
        model = new RegisterModel();

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gender", _reg_info_gender_status);
        outState.putBoolean("needPassword", needPassword);
    }

    /**
     * Copies the numeric status onto the two images' selected flags; any other value leaves them
     * as they are. start() reads the selected flags rather than the number, so what is shown here
     * is what gets submitted.
     */
    private void setGender() {
        if (_reg_info_gender_status == 0) {
            _reg_info_male.setSelected(false);
            _reg_info_female.setSelected(false);
        } else if (_reg_info_gender_status == 1) {
            _reg_info_male.setSelected(true);
            _reg_info_female.setSelected(false);
        } else if (_reg_info_gender_status == 2) {
            _reg_info_male.setSelected(false);
            _reg_info_female.setSelected(true);
        }

    }

    /**
     * Must run after setContentView, because every findViewById below depends on the inflated
     * layout.
     */
    private void initView() {

        setTopBar();
        setHomeAction(new ActionBar.AbstractAction(R.drawable.actionbar_btn_back) {

            @Override
            public void performAction(View view) {
                UserInformationActivity.this.finish();
            }
        });
        setTitle(R.string.value_reg_register);
        _reg_info_male = (ImageView) findViewById(R.id.reg_info_male);
        _reg_info_female = (ImageView) findViewById(R.id.reg_info_female);
        _reg_info_male.setSelected(false);
        _reg_info_female.setSelected(false);
        _reg_info_male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _reg_info_gender_status = 1;
                setGender();
            }
        });
        _reg_info_female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _reg_info_gender_status = 2;
                setGender();
            }
        });
        _reg_head_icon = (ImageView) findViewById(R.id.reg_head_icon);
        _reg_nick = (EditText) findViewById(R.id.reg_info_nick);
        _reg_info_birthday = (TextView) findViewById(R.id.reg_info_birthday);
        _reg_pass = (EditText) findViewById(R.id.reg_info_pass);
        _reg_pass_again = (EditText) findViewById(R.id.reg_info_pass_again);
        _reg_ok_btn = (Button) findViewById(R.id.reg_info_btn);

        _reg_head_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startCameraForSetting();
            }
        });
        _reg_info_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        _reg_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                start();
            }
        });
        // Hides the four password hints when no password is needed. The null check lets the layout
        // omit any of them.
        if (!needPassword) {
            int[] hint = { R.id.reg_pass_by_hint1, R.id.reg_pass_by_hint2,
                    R.id.reg_pass_by_hint3, R.id.reg_pass_by_hint4 };
            View view;
            for (int n = 0; n < 4; n++) {
                view = findViewById(hint[n]);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        // Prefills the head image from the LoginModel thumbnail if one exists, otherwise shows the
        // default icon. The same default is also passed to the download.
        String url = LoginModel.getInstance().getThumbnailUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageManager.getInstance().download(0, false,
                    url, _reg_head_icon, null, R.drawable.reg_head_default_icon);
        } else {
            _reg_head_icon.setImageResource(R.drawable.reg_head_default_icon);
        }
        String displayname = LoginModel.getInstance().getDisplayName();
        if (!TextUtils.isEmpty(displayname)) {
            _reg_nick.setText(displayname);
        }
        // Applies a gender status restored from the Bundle; on a fresh start it is 0 and both
        // images stay unselected.
        setGender();
    }

    /**
     * The first showDialog(DIALOG_CAMERA) builds the source picker in onCreateDialog; the picker
     * calls removeDialog on a click, so it is built again next time.
     */
    public void startCameraForSetting() {
        showDialog(DIALOG_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AndroidUtil gets the result first. Only when it returns false are request codes 602 and
        // 603 handled here, where the returned Uri is turned into the head bitmap by ImageMerger.
        if (!AndroidUtil.onCameraAndAlbumActivity(this, 1, requestCode,
                resultCode, data)) {
            if (requestCode == 602
                    || requestCode == 603) {
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            final Bitmap bitmap = ImageMerger
                                    .saveMeViewHeadBitmap(uri);
                            // A recycled bitmap cannot be drawn, so it is never put into the
                            // ImageView.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                _reg_head_icon.setImageBitmap(bitmap);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Checks the inputs in order: nickname, gender, birthday, then the password pair when needed.
     * The first failure shows a toast and returns before anything is sent. If everything passes,
     * it hides the keyboard, shows progress and sends the request; the reply comes back through
     * update().
     */
    private void start() {
        String nick = _reg_nick.getText().toString();
        if (LoginUtil.validName(nick, this)) {
            boolean isMan;
            if (_reg_info_male.isSelected()) {
                isMan = true;
            } else if (_reg_info_female.isSelected()) {
                isMan = false;
            } else {
                LoginUtil.showToast(R.string.value_reg_input_gender, this);
                return;
            }
            String birthday = _reg_info_birthday.getText().toString();
            if (TextUtils.isEmpty(birthday)) {
                LoginUtil.showToast(R.string.value_reg_input_birthday, this);
                return;
            }
            // Stays null when needPassword is false, and that null is what v2_user_setbasicinfo
            // receives.
            String pwd = null;
            if (needPassword) {
                pwd = _reg_pass.getText().toString();
                if (LoginUtil.validPwd(pwd, this) == false) {
                    return;
                }
                String confpwd = _reg_pass_again.getText().toString();
                if (TextUtils.isEmpty(confpwd)) {
                    LoginUtil.showToast(R.string.TKN_text_no_confirm_password,
                            this);
                    return;
                }
                // The two entries must match exactly, character by character and case-sensitively;
                // any difference stops the submission.
                if (pwd.compareTo(confpwd) != 0) {
                    LoginUtil.showToast(
                            R.string.TKN_text_confirm_password_error, this);
                    return;
                }

                // The password is handed to LoginModel before the request is sent, so it is set
                // even if the request later fails.
                LoginModel.getInstance().setLoginValues(pwd, true, false);
            }
            AndroidUtil.hideKeyBoard(_reg_nick);
            ShowProgressDialog();
            model.v2_user_setbasicinfo(nick, isMan, birthday, pwd);
        }
    }

    /**
     * Registers only while resumed, and onPause removes it, so a reply that arrives while paused
     * is not delivered here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (model != null) {
            model.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (model != null) {
            model.deleteObserver(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the drawables under the reg_info root before the superclass tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.reg_info));
        super.onDestroy();

    }

    /**
     * RegisterModel notifications are handled by state; every other Observable is passed to
     * signin, which drives the login started by autoLogin.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof RegisterModel) {
            Enum<JsonRpcModel.JsonRpcState> state = (Enum) data;
            AndroidUtil.cleanErrorTips(state);
            if (state == JsonRpcModel.JsonRpcState.setbasicinfo_success) {
                // On the auto-login path the progress dialog is left showing while the login runs.
                if (LoginModel.getInstance().isNeedAutoLogin()) {
                    autoLogin();
                } else {
                    DismissProgressDialog();
                    gotoUserInterest();
                }
            } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                DismissProgressDialog();
                String msg = model.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    AndroidUtil.showErrorTips();
                } else {
                    Program.showToast(msg);
                }
            } else if (state == JsonRpcModel.JsonRpcState.ERROR) {
                DismissProgressDialog();
                AndroidUtil.showErrorTips();
            }
        } else {
            signin.update(observable, data);
        }
    }

    /**
     * signin is initialised with this activity before LoginModel.autoLogin is called. When
     * autoLogin(false) returns false, the flow goes straight on to gotoUserInterest.
     */
    private void autoLogin() {
        signin.init(this);
        if (!LoginModel.getInstance().autoLogin(false)) {
            gotoUserInterest();
        }
    }

    /**
     * Holds the birthday as the yyyy-MM-dd text built in _dateSetListener. start() sends this text
     * as it is, and an empty text blocks submission.
     */
    private TextView _reg_info_birthday;

    private static final int DIALOG_DATE = 9;

    private DatePickerDialog _dateDialog;
    /**
     * The month convention changes: showDateDialog stores month - 1 (0-based, for DatePicker), and
     * the listener stores monthOfYear + 1 (1-based). With the starting values 1985 and 1, the
     * dialog opens at January 1985.
     */
    private int _year = 1985;
    private int _month = 1;
    private int _day = 1;
    /**
     * Set when the back key dismisses the date dialog. The next onDateSet clears it and leaves the
     * stored date and the text unchanged.
     */
    private boolean hasDateCancel = false;

    /**
     * Any exception while opening the dialog is swallowed, so a failure here simply shows nothing.
     */
    private void showDateDialog() {
        try {
            String strCancel = getResources().getString(
                    R.string.TKN_button_ok);
            showDateDialog(_year, _month, _day, strCancel, _dateSetListener);
        } catch (Exception e) {
        }
    }

    /**
     * Converts the 1-based month into DatePicker's 0-based month. For example, a stored 3 (March)
     * becomes 2.
     */
    private void showDateDialog(int year, int month, int day, String title,
            DatePickerDialog.OnDateSetListener dateSetListener) {
        _year = year;
        _month = month - 1;
        _day = day;
        _dateSetListener = dateSetListener;

        showDialog(DIALOG_DATE);
    }

    private final int DIALOG_CAMERA = 8;

    /**
     * The framework calls this once per id and caches the result until removeDialog(id) is called.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ZalranoDialog zalranoDialog;
        Resources res;
        switch (id) {
        case DIALOG_DATE:
            try {
                // A non-positive year falls back to today's date; Calendar.MONTH is already
                // 0-based, so no conversion is needed.
                if (_year <= 0) {
                    Calendar c = Calendar.getInstance();
                    _year = c.get(Calendar.YEAR);
                    _month = c.get(Calendar.MONTH);
                    _day = c.get(Calendar.DAY_OF_MONTH);
                }
                // The date dialog is built only once, and protectedDate first clamps the fields
                // into a date that the DatePickerDialog constructor accepts.
                if (_dateDialog == null) {
                    protectedDate();
                    _dateDialog = new DatePickerDialog(this,
                            R.style.Theme_CustomDialog, _dateSetListener,
                            _year, _month, _day);

                    // Not cancelable, so a touch outside does not close it. The key listener
                    // handles back instead: it flags the cancel, dismisses, and returns false so
                    // default key handling still runs.
                    _dateDialog.setCancelable(false);
                    _dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                hasDateCancel = true;
                                _dateDialog.dismiss();
                            }
                            return false;
                        }
                    });
                    dialog = _dateDialog;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // no date dialog was built: falls through to the photo source picker
        case DIALOG_CAMERA: {
            // Builds the photo source picker. For type 0, item 0 starts image capture with request
            // 500, but only when an SD card is present; item 1 opens the album with request 501.
            // Other types do nothing beyond removing the dialog.
            ZalranoDialog zalranoDialogSelect = new ZalranoDialog(this);
            zalranoDialogSelect.getDialogStyleSelectView().updateView(
                    R.string.TKN_text_me_head_title,
                    new int[] { R.string.TKN_text_share_system_bg,
                            R.string.TKN_text_share_photo_bg },
                    new MyDialogInterface() {

                        @Override
                        public void onClick(int type, int item) {
                            // The dialog is removed first so that the next startCameraForSetting
                            // builds a fresh picker.
                            removeDialog(DIALOG_CAMERA);
                            if (type == 0) {
                                AddPlaceModel.setAddPictureType_MEHEAD();
                                if (item == 0) {
                                    if (AndroidUtil.isSdPresent()) {
                                        AndroidUtil
                                                .startImageCaptureIntent(
                                                        UserInformationActivity.this,
                                                        500);
                                    }
                                } else if (item == 1) {
                                    AndroidUtil
                                            .gotoAlbumView(
                                                    UserInformationActivity.this,
                                                    501);
                                }
                            }
                        }
                    });
            dialog = zalranoDialogSelect;
        }
            break;
        // Confirming reapplies the current gender, while cancelling resets the status to 0 and
        // clears both images.
        case DIALOG_GENDER_CONFIRM:
            zalranoDialog = new ZalranoDialog(this);
            dialog = zalranoDialog;
            zalranoDialog.getDialogStyleConfig().updateViewWithConfirmCancel(
                    -1, R.string.value_reg_confirm_gender,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setGender();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            _reg_info_gender_status = 0;
                            setGender();
                        }
                    });
            break;
        // Id 6 is the upgrade dialog opened by upgrade(). A description that is null or at most
        // two characters long is replaced by the default upgrade message.
        case 6:
            zalranoDialog = new ZalranoDialog(this);
            dialog = zalranoDialog;
            res = getResources();
            String upgradeDesc = LoginModel.getInstance().getUpgradeDesc();
            if (null == upgradeDesc || upgradeDesc.length() <= 2) {
                upgradeDesc = res
                        .getString(R.string.TKN_dialog_upgrade_zalrano_message);
            }
            zalranoDialog.getDialogStyleConfig().updateViewRecommend(
                    res.getString(R.string.TKN_text_upgrade_title),
                    upgradeDesc,
                    res.getString(R.string.TKN_button_upgrade_ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Accepting calls AndroidUtil.onFinish(9002) and then opens the
                            // upgrade URL read from LoginModel, not the url argument of upgrade().
                            removeDialog(6);
                            AndroidUtil.onFinish(9002,
                                    UserInformationActivity.this);
                            AndroidUtil.showNewUpgrade(UserInformationActivity.this,
                                    LoginModel.getInstance().getUpgradeUrl());

                        }
                    },
                    res.getString(R.string.TKN_button_upgrade_no),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeDialog(6);

                            // Declining the upgrade continues registration as if the upgrade had
                            // not been offered.
                            gotoUserInterest();
                        }
                    });
            break;
        // Other ids, such as 5 from thirdUpdate, go to signin first; only when it returns null
        // does the superclass handle them.
        default:
            dialog = signin.onCreateDialog(id, this);
            if (dialog != null) {
                break;
            }
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Rejects a birthday after today by comparing year, then month, then day against a fresh
     * Calendar. A rejection shows a toast and returns before dismiss, so the dialog stays open.
     * For example, in the current year with Calendar.MONTH at 4, a pick with monthOfYear 5 is
     * rejected.
     */
    private DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            if (year > Calendar.getInstance().get(Calendar.YEAR)) {
                // 出生日期设置不能超过现在
                showToast(R.string.TKN_text_more_change_birthday_over_now);
                return;
            } else if (year == Calendar.getInstance().get(Calendar.YEAR)
                    && monthOfYear > Calendar.getInstance().get(
                            Calendar.MONTH)) {
                // 出生日期设置不能超过现在
                showToast(R.string.TKN_text_more_change_birthday_over_now);
                return;
            } else if (year == Calendar.getInstance().get(Calendar.YEAR)
                    && monthOfYear == Calendar.getInstance().get(
                            Calendar.MONTH)
                    && dayOfMonth > Calendar.getInstance().get(
                            Calendar.DAY_OF_MONTH)) {
                // 出生日期设置不能超过现在
                showToast(R.string.TKN_text_more_change_birthday_over_now);
                return;
            }
            // Only a date that passes the checks gets this far, and the dialog is then closed.
            _dateDialog.dismiss();
            if (hasDateCancel) {
                hasDateCancel = false;
            } else {
                _year = year;
                _month = monthOfYear + 1;
                _day = dayOfMonth;
                if (_year > 0 && _reg_info_birthday != null) {
                    // Builds the yyyy-MM-dd text with zero-padding for month and day. Year 1990,
                    // month 3, day 5 gives "1990-03-05", and month 11, day 12 gives "1990-11-12".
                    StringBuffer buff = new StringBuffer();
                    buff.append(_year);
                    if (_month < 10) {
                        buff.append("-0");
                    } else {
                        buff.append("-");
                    }
                    buff.append(_month);
                    if (_day < 10) {
                        buff.append("-0");
                    } else {
                        buff.append("-");
                    }
                    buff.append(_day);
                    _reg_info_birthday.setText(buff.toString());
                }
            }
        }
    };

    /**
     * Clamps the fields into a valid date: a year of 0 or less becomes 1970, the month is kept
     * within 0–11, and the day within 1 and that month's length. The Gregorian leap rule applies:
     * 1900 is not a leap year, so day 30 in month 1 becomes 28, while 2000 is, so it becomes 29.
     */
    private void protectedDate() {
        if (_year <= 0) {
            _year = 1970;
        }

        boolean isLeap = false;
        if (_year % 100 == 0) {
            if (_year % 400 == 0) {
                isLeap = true;
            }
        } else if (_year % 4 == 0) {
            isLeap = true;
        }

        if (_month < 0) {
            _month = 0;
        }
        if (_month >= 12) {
            _month = 11;
        }

        if (_day <= 0) {
            _day = 1;
        } else {
            int[] md = new int[12];
            md[0] = 31;
            md[1] = isLeap ? 29 : 28;
            md[2] = 31;
            md[3] = 30;
            md[4] = 31;
            md[5] = 30;
            md[6] = 31;
            md[7] = 31;
            md[8] = 30;
            md[9] = 31;
            md[10] = 30;
            md[11] = 31;

            // _month is already clamped to 0–11 above, so this index is always in range.
            if (_day > md[_month]) {
                _day = md[_month];
            }
        }
    }

    /**
     * Opens UserInterestActivity only when the user has no interests and LoginModel holds an
     * interest list. Otherwise it calls AndroidUtil.onFinish(9003, this). This activity is not
     * finished when the next one starts.
     */
    private void gotoUserInterest() {
        if (!LoginModel.getInstance().hasInterests()
                && null != LoginModel.getInstance().getInterestList()) {
            final Intent intent = new Intent(UserInformationActivity.this,
                    UserInterestActivity.class);
            startActivity(intent);
        } else {
            AndroidUtil.onFinish(9003, this);
        }
    }

    /**
     * Both flags are ignored; a successful auto-login always continues to the interest step.
     */
    @Override
    public void loginSuccess(boolean is_no_update_info, boolean hasInterests) {
        gotoUserInterest();

    }

    /**
     * The url argument is ignored, because the dialog's accept button reads the URL from
     * LoginModel. Nothing is shown once the activity is finishing.
     */
    @Override
    public void upgrade(String url) {
        if (!isFinishing()) {
            showDialog(6);
        }
    }

    private ImageView _reg_head_icon;

    /**
     * Id 5 has no case of its own in onCreateDialog, so its dialog comes from signin through the
     * default branch.
     */
    @Override
    public void thirdUpdate() {
        if (!isFinishing()) {
            showDialog(5);
        }
    }

    @Override
    public void followTudingSuccess() {

    }

    /**
     * Static, so one Handler is shared by every instance of this class. initHandler creates it
     * only when none exists, and releaseHandler drops its pending work and clears it.
     */
    private static Handler mHandler;

    @Override
    public void showProgressDialog() {
        // 此暂时空实现

    }

    @Override
    public void dismissProgressDialog() {
        // 此暂时空实现

    }

    /**
     * Returns a fixed name, so the result does not change even if the class is renamed.
     */
    @Override
    protected String getSimpleName() {

        return "UserInformationActivity";
    }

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
