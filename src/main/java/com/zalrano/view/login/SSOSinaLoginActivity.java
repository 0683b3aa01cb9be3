/*
 * Runs the Sina Weibo single sign-on step for either a first login or an account bind, chosen by
 * the ATTENTION_CMD extra. Before finishing, it returns one of the RESULT_ codes or RESULT_OK to
 * the caller. onCreate builds an SSOSinaLoginControler that requests an access token, and the
 * authorization result is forwarded to it from onActivityResult. update then handles LoginModel
 * states for login and AddPlaceModel states for binding. Observer registration follows the
 * controller through onResume, onPause and onActivityResult, and keys are ignored for one second
 * after a request starts.
 */
package com.zalrano.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zalrano.activity.R;
import com.zalrano.library.ShareInfo;
import com.zalrano.library.ThirdSNS;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.login.LoginUtil;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.JsonRpcModel.JsonRpcState;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.view.ZalraNoActivity;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

public class SSOSinaLoginActivity extends ZalraNoActivity implements Observer {

    private final Logger logger = Logger.getLogger(SSOSinaLoginActivity.class);

    private ShareInfo mShareInfo;
    private SSOSinaLoginControler mSinaLoginControler;
    /**
     * False while a request has just started; onKeyDown ignores keys until delayBackAction's timer
     * or onResume sets it back to true.
     */
    private boolean bCanReturn = true;
    private boolean bIsChangeAccount = false;
    /**
     * 1 means login and 2 means bind; any other value finishes with RESULT_EXCEPTION. onFinish
     * also reads it to decide whether to apply the share settings.
     */
    private int iAttention;
    private String sEnName;

    // 以下是传递进来的参数
    public static final String ATTENTION_CMD = "ATTENTION_CMD"; // 登录还是绑定
    public static final String IS_CHANGE_ACCOUNT = "IS_CHANGE_ACCOUNT"; // 是否切换账号
    public static final String BIND_EN_NAME = "BIND_EN_NAME"; // 那个平台的en名字
    public static final int REQUEST_BIND_SINA = 201201; // 申请绑定新浪微博

    // 以下是返回结果
    public static final int RESULT_PARAMETER_ERROR = 10; // 参数错误
    public static final int RESULT_EXCEPTION = 11; // 抛出了异常
    public static final int RESULT_DATA_FAILED = 12; // 数据返回失败
    public static final int RESULT_DATA_ERROR = 13; // 数据返回错误
    public static final int RESULT_CANCEL = 14; // 用户取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_sina);

        try {
            // A missing ATTENTION_CMD defaults to 0 and so ends in the error branch. Any exception
            // while reading extras or starting the request also finishes with RESULT_EXCEPTION.
            iAttention = getIntent().getIntExtra(ATTENTION_CMD, 0);
            bIsChangeAccount = getIntent().getBooleanExtra(IS_CHANGE_ACCOUNT, false);
            sEnName = getIntent().getStringExtra(BIND_EN_NAME);
            if (iAttention == 1) {
                // 第一次登陆：SSO权限验证
                logger.info("ATTENTION_LOGIN");
                doLoginForSina(bIsChangeAccount);
            } else if (iAttention == 2) {
                // 绑定：SSO权限验证
                logger.info("ATTENTION_BIND");
                // Kept so that onFinish can apply it after a successful bind.
                mShareInfo = (ShareInfo) getIntent().getParcelableExtra("SHARE_WITH_FRIENDS");
                doBindWithSina(sEnName);
            } else {
                // 错误操作
                logger.info("attention other.");
                onFinish(RESULT_EXCEPTION);
            }
        } catch (Exception e) {
            onFinish(RESULT_EXCEPTION);
        }

    }

    @Override
    protected void onPause() {
        logger.debug("onPause()");
        super.onPause();

        if (mSinaLoginControler != null) {
            mSinaLoginControler.deleteObserver();
        }
    }

    @Override
    protected void onResume() {
        logger.debug("onResume()");
        super.onResume();

        if (mSinaLoginControler != null) {
            mSinaLoginControler.addObserver();
        }
        bCanReturn = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult() -- requestCode:" + requestCode + " | resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (mSinaLoginControler != null) {
            // onActivityResult runs before onResume, so the observer is added here to receive
            // updates triggered by the authorization callback.
            mSinaLoginControler.addObserver();
            mSinaLoginControler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("onKeyDown() -- keyCode:" + keyCode);
        // While blocked, returning false keeps every key, back included, from reaching the
        // superclass.
        if (!bCanReturn) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets RESULT_CANCEL and finishes, then still falls through to the default
            // handling.
            onFinish(RESULT_CANCEL);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.debug("update()");
        if (observable instanceof LoginModel) {
            if (data instanceof Enum) {
                // 取消服务器数据获取的对话框
                DismissProgressDialog();

                // 第一次登入
                Enum<JsonRpcState> state = (Enum) data;
                // Login success needs no handling here; only failure and error finish the screen.
                if (state == JsonRpcState.LOGINSUCCESS) {
                    // no action needed on login success
                } else if (state == JsonRpcModel.JsonRpcState.FAILED) {
                    // failed tips
                    if (mSinaLoginControler.getLoginModel().getMsg() != null
                            && mSinaLoginControler.getLoginModel().getMsg().length() > 0) {
                        LoginUtil.showToast(mSinaLoginControler.getLoginModel().getMsg(), this);
                    } else {
                        LoginUtil.showToast(R.string.TKN_text_server_busy, this);
                    }
                    onFinish(RESULT_DATA_FAILED);
                } else if (state == JsonRpcModel.JsonRpcState.ERROR) {
                    // error tips
                    showErrorTips();
                    onFinish(RESULT_DATA_ERROR);
                }
            }
        } else if (observable instanceof AddPlaceModel) {
            // 取消服务器数据获取的对话框
            DismissProgressDialog();

            // 第二次绑定
            Enum<JsonRpcState> jsonRpcState = (Enum) data;
            cleanErrorTips(jsonRpcState);
            // A successful bind marks the Sina entry as bound and records it in SnsBindModel
            // before returning RESULT_OK.
            if (jsonRpcState == JsonRpcState.bind_sina_success) {
                ThirdSNS.sina2.setBind(true);
                SnsBindModel.setBindSuccess(ThirdSNS.sina2.getNameEN());
                onFinish(RESULT_OK);
            } else if (jsonRpcState == JsonRpcModel.JsonRpcState.FAILED) {
                // failed tips
                if (AddPlaceModel.getInstance().getMsg() != null && AddPlaceModel.getInstance().getMsg().length() > 0) {
                    LoginUtil.showToast(AddPlaceModel.getInstance().getMsg(), this);
                } else {
                    LoginUtil.showToast(R.string.TKN_text_server_busy, this);
                }
                onFinish(RESULT_DATA_FAILED);
            } else if (jsonRpcState == JsonRpcModel.JsonRpcState.ERROR) {
                // error tips
                showErrorTips();
                onFinish(RESULT_DATA_ERROR);
            }
        }
    }

    /**
     * 登录
     */
    private void doLoginForSina(boolean isChangeCount) {
        logger.debug("doLoginForSina() -- isChangeCount:" + isChangeCount);
        // Blocks keys for one second while the request starts.
        delayBackAction();

        // 显示等待对话框
        ShowProgressDialog();

        // The 1 passed here and the 2 in doBindWithSina mirror the ATTENTION_CMD values handled in
        // onCreate.
        mSinaLoginControler = new SSOSinaLoginControler(this, 1, isChangeCount);
        mSinaLoginControler.doGetAccessToken();
    }

    /**
     * 绑定
     */
    private void doBindWithSina(String enname) {
        logger.debug("doBindWithSina() -- enname:" + enname);
        delayBackAction();

        // 显示等待对话框
        ShowProgressDialog();

        mSinaLoginControler = new SSOSinaLoginControler(this, 2, false);
        // Binding passes the platform name from BIND_EN_NAME along with the connect action.
        mSinaLoginControler.doGetAccessToken(enname, "connect");
    }

    /**
     * 暂时禁止返回键，一段时间之后恢复
     */
    private void delayBackAction() {
        bCanReturn = false;
        // After 1000 ms the flag is restored even if onResume has not run.
        handPostDelayed(new Runnable() {
            public void run() {
                bCanReturn = true;
            }
        }, 1000L);
    }

    /**
     * 返回不同的结果
     * 
     * @param result 请看RESULT_XXXX定义
     */
    public void onFinish(final int result) {
        logger.debug("onFinnish() -- result:" + result);
        // The raw code is set as the result, so callers compare it against these constants or
        // RESULT_OK.
        setResult(result);
        // Share configuration is applied only for a successful bind; for a login, mShareInfo was
        // never assigned.
        if (iAttention == 2 && result == RESULT_OK) {
            ShareInfo.doConfigShare(mShareInfo);
        }
        finish();
    }

    @Override
    protected String getSimpleName() {
        return "SSOSinaLoginActivity";
    }

    /**
     * Per-instance handler created lazily by initHandler. releaseHandler leaves it untouched, so
     * it lives as long as the activity.
     */
    private Handler mHandler;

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
    }

}
