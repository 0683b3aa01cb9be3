/*
 * Acts as the entry screen that reads a pending command from the shared MainModel._command field
 * and routes to the next screen. onCreate registers Weibo and WeChat sharing, then calls
 * checkCommand. checkCommand either handles a known command, resetting the field to 0 and
 * launching MainActivity or SplashActivity for a result, or reports none, so a plain splash screen
 * is started. Logout, account change, version expiry and exit each run a teardown chain. fail, and
 * logout through releasedCurrentAccountData, stop the database and message services and reset
 * notifications, and all of these paths call clearModel, which releases the app's singletons.
 */
package com.zalrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.zalrano.activity.wxapi.WeiChatUtil;
import com.zalrano.camera.MyCameraHolder;
import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.data.sql.DatabaseHelper;
import com.zalrano.emotion.input.SmileyParser;
import com.zalrano.lcs.LcsManager;
import com.zalrano.manageruserview.AccountList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.model.service.DBServiceModel;
import com.zalrano.msgservice.MsgService;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.PeopleAreaModel;
import com.zalrano.oldmodel.SendSmsModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.service.DBService;
import com.zalrano.util.FilterDataDownloadManager;
import com.zalrano.util.ImageManager;
import com.zalrano.util.LocationManager;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;
import com.zalrano.util.download.MediaDownloadManager;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.login.SSoSinaShareControler;
import com.zalrano.view.login.SplashActivity;
import com.zalrano.view.main.MainActivity;
import com.zalrano.voice.AudioController;

import org.apache.log4j.Logger;

public class TudingActivity extends ZalraNoActivity {

    /**
     * Static, so one handler is shared by every instance; releaseHandler on any instance clears
     * and nulls it for all of them.
     */
    private static Handler mHandler;
    public static final int REQUEST_CODE_PAGE_SPLASH = 101;

    private final Logger logger = Logger.getLogger(TudingActivity.class);

    private SSoSinaShareControler mSinaShareController;

    /**
     * Set to true inside clearModel and never reset, so once any teardown path has run, onDestroy
     * does not release everything a second time.
     */
    private boolean bClearModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuding);
        initSinaShareController();
        initWeixinShare();
        // With no recognized command, SplashActivity opens with login set to false, and its result
        // comes back under REQUEST_CODE_PAGE_SPLASH.
        if (!checkCommand()) {
            Intent intent = new Intent(this, SplashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("login", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PAGE_SPLASH);
        }
    }


    @Override
    public void onDestroy() {
        if (!bClearModel) {
            clearModel();
        }
        super.onDestroy();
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

    private void initSinaShareController() {
        if (mSinaShareController == null) {
            mSinaShareController = new SSoSinaShareControler(TudingActivity.this);
        }
        // Registration runs on every onCreate, even when the controller already exists.
        mSinaShareController.registerWeibo();
    }

    private void initWeixinShare() {
         WeiChatUtil.registerWeiChatApp(Program.GetAppContext());
    }

    private boolean checkCommand() {
        boolean hasCommand = true;
        // Every handled case resets the shared command to 0 before acting, so the same command is
        // not replayed when this activity is created again.
        int command = MainModel._command;
        logger.info("Main command ::" + command);
        switch (command) {
            case MainModel.COMMAND_LOGOUT:// logout
                MainModel._command = 0;
                logout();
                Intent loginIntent = new Intent(this, SplashActivity.class);
                startActivityForResult(loginIntent, MainModel.REQUEST_LOGIN);
                break;
            // Handles version-expired login. After fail() tears the services down, the splash
            // screen gets the expiry URL and message under request code 1000. Because _command is
            // already 0 here, the COMMAND extra carries 0. Both strings are emptied after the
            // launch, so a later start does not show them again.
            case 9001:
                MainModel._command = 0;
                fail();
                Intent loginIntentForEspired = new Intent(this, SplashActivity.class);
                loginIntentForEspired.putExtra("COMMAND", MainModel._command);
                loginIntentForEspired.putExtra("expired_tips", true);
                loginIntentForEspired.putExtra("url", MainModel._loginVersionExpiredUrl);
                loginIntentForEspired.putExtra("msg", MainModel._loginVersionExpiredMsg);
                startActivityForResult(loginIntentForEspired, 1000);
                MainModel._loginVersionExpiredMsg = "";
                MainModel._loginVersionExpiredUrl = "";
                break;
            case MainModel.COMMAND_EXIT:// exit
                MainModel._command = 0;
                exit();
                break;
            case MainModel.COMMAND_MAIN:
                MainModel._command = 0;
                Intent intent = new Intent(this, MainActivity.class);
                startActivityForResult(intent, MainModel.REQUEST_MAIN);

                break;
            // Switching account marks the main state and wipes the current account's data and
            // services, then reopens MainActivity rather than the login screen.
            case MainModel.COMMAND_CHANGE:// Change accout
                MainModel._command = 0;
                MainModel.setMainState(MainModel.MAIN_CHANGE_ACCOUNT);// 切换帐号
                releasedCurrentAccountData();
                Intent loginIntent1 = new Intent(this, MainActivity.class);
                startActivityForResult(loginIntent1, MainModel.REQUEST_MAIN);
                break;
            // With auto-login on, the main screen is reopened; otherwise the user is sent to
            // SplashActivity under REQUEST_LOGIN. Case 9007 takes exactly the same two routes.
            case 9006:// login token expired
                MainModel._command = 0;
                if (LoginModel.getInstance().isAutoLogin()) {
                    Intent loginIntent3 = new Intent(this, MainActivity.class);
                    startActivityForResult(loginIntent3, MainModel.REQUEST_MAIN);
                } else {
                    // 登录
                    Intent splashIntent = new Intent(this, SplashActivity.class);
                    startActivityForResult(splashIntent, MainModel.REQUEST_LOGIN);
                }
                break;
            case 9007:// secret key expired
                MainModel._command = 0;
                if (LoginModel.getInstance().isAutoLogin()) {
                    Intent loginIntent3 = new Intent(this, MainActivity.class);
                    startActivityForResult(loginIntent3, MainModel.REQUEST_MAIN);
                } else {
                    // 登录
                    Intent splashIntent = new Intent(this, SplashActivity.class);
                    startActivityForResult(splashIntent, MainModel.REQUEST_LOGIN);
                }
                break;
            default:
                // Returning false makes onCreate open the plain splash screen.
                hasCommand = false;
                break;
        }
        return hasCommand;
    }

    private void fail() {
        LocationManager.cancel();
        LoginModel.cancelModel();
        clearModel();
        // 停止数据库服务
        stopService(new Intent(TudingActivity.this, DBService.class));
        // 停止消息服务
        stopService(new Intent(TudingActivity.this, MsgService.class));
        // 廣播初始化
        ServiceModel.getInstance().initShowNotify();
    }

    private void logout() {
        try {
            AccountList accountList = LoginModel.getInstance().getAccountList();
            // Empties the saved account list and writes the empty list back as JSON. Any exception
            // here is only printed, so the remaining cleanup still runs.
            if (accountList.getAccountList().size() > 0) {
                accountList.getAccountList().clear();
                String json = accountList.toJSONObject().toString();
                SharedDatabase.getInstance().setLoginValues(
                        json,
                        0, 0);
            }
            SharedDatabase.getInstance().setFromSpecialAccount(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedDatabase.getInstance().removePersonSummary();
        LoginModel.cancelModel();
        // This also stops the services and calls clearModel, which sets bClearModel.
        releasedCurrentAccountData();

        SharedDatabase.getInstance().clearAdvRecord();
    }

    private void releasedCurrentAccountData() {
        // 清除缓存数据
        FileManager.deleteCachePage();// 清除缓存数据;
        SharedDatabase.getInstance().setPrivateMsgFirst(true);
        SharedDatabase.getInstance().deleteCurrentUserData();
        LocationManager.cancel();
        // 清理网络
        clearModel();
        // 停止数据库服务
        stopService(new Intent(TudingActivity.this, DBService.class));
        // 停止消息服务
        stopService(new Intent(TudingActivity.this, MsgService.class));
        // 廣播初始化
        ServiceModel.getInstance().initShowNotify();

        FileUtil.clearZalranoVideoLogo();
    }

    private void exit() {
        LocationManager.cancel();// 定位退出
        LoginModel.cancelModel();
        // 清理网络
        clearModel();
        // 停止后台服务
        ServiceModel.stopApp();
        // 停止数据库服务
        stopService(new Intent(TudingActivity.this, DBService.class));
        // The activity is finished first. The background thread waits 300 ms before appExit(0),
        // giving the finish request time to start on the main thread before the process exits.
        finish();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    SystemClock.sleep(300);
                } catch (Throwable tr) {
                }
                Program.getInstance().appExit(0);
            }
        });
        t.start();
    }

    private void clearModel() {
        // Set before any release, so onDestroy sees it and skips a repeat call.
        bClearModel = true;
        // 清理短信模型
        SendSmsModel.cancelModel();
        // 地点模型
        AddPlaceModel.cancelModel();
        // 人在附近model
        PeopleAreaModel.cancelModel();
        // sns关联
        SnsBindModel.cancelModel();
        // private messages (the account's since id)
        DBServiceModel.cancelModel();
        ImageManager.getInstance().release();// 释放listview内存
        ImageMerger.getInstance().release();// 释放合并视频数据
        LcsManager.getInstance().cancel();// 取消LCS
        MyCameraHolder.cancelModel();
        AsynTaskManagerController.destoryed();
        // Closes the shared database helper and releases the audio player and recorder. The
        // download, filter, file and smiley singletons are released after it.
        DatabaseHelper.instance().close();
        AudioController.getInstance().releasePlayer();
        AudioController.getInstance().releaseRecorder();
        MediaDownloadManager.released();
        FilterDataDownloadManager.releaseSelf();
        FileManager.release();
        SmileyParser.releaseSelf();

        // Runs last, after every model and manager above has been released.
        Program.getInstance().clearSystemStatus();
    }
}
