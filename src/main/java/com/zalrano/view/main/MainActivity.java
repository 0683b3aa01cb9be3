/*
 * Runs the main screen. It inflates the main layout and builds three helpers over it: a RunCamera,
 * a MainMiddleViewHolder and a ViewHideHelper. It also registers two broadcast receivers that stay
 * live until onDestroy. Each resume forwards to the camera and starts two services. It then either
 * runs a pending auto login or checks a stored sleep timestamp. Next it reads MainModel's
 * priority-open-page flag, resets it to 0 and opens the page that flag selects, and last it
 * handles at most one pending jump held by ServiceModel. The camera, gallery and video entry
 * points show a waiting dialog instead while AsynTaskManagerController reports a block. Dialogs
 * come from the deprecated onCreateDialog, which hands unknown ids to a SignInCommon that also
 * receives Observable updates and is released after login or upgrade.
 */
package com.zalrano.view.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.activity.TudingActivity;
import com.zalrano.camera.CameraParameters;
import com.zalrano.camera.MyCameraHolder;
import com.zalrano.camera.RunCamera;
import com.zalrano.camera.video.VideoFragment;
import com.zalrano.data.SharedDatabase;
import com.zalrano.library.NewPictureEventDataStructure;
import com.zalrano.model.login.LoginModel;
import com.zalrano.msgservice.MsgService;
import com.zalrano.msgservice.NotificationJumpHelper;
import com.zalrano.oldmodel.AddPlaceModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.oldmodel.SnsBindModel;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.service.DBService;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApplicationData;
import com.zalrano.util.AutoPlayingHelper;
import com.zalrano.util.HellActivity;
import com.zalrano.util.MyDialogInterface;
import com.zalrano.util.dialogs.ZalranoDialog;
import com.zalrano.video.view.MyVideoPopupWindow;
import com.zalrano.view.ZalranoFragmentActivity;
import com.zalrano.view.customview.ViewHideHelper;
import com.zalrano.view.login.SignInCommon;
import com.zalrano.view.login.SignInCommonInterface;
import com.zalrano.view.search.people.FriendCircleActivity;
import com.zalrano.view.topic.TopicActivity;
import com.zalrano.webview.SimpleWebView;

import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Implements SignInCommonInterface so SignInCommon can call back into this activity with
 * loginSuccess, upgrade and thirdUpdate; the progress dialog hooks are left empty here.
 */
public class MainActivity extends ZalranoFragmentActivity implements SignInCommonInterface {
    
    private final Logger logger = Logger.getLogger(MainActivity.class);
    
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog. The capture entry points show
     * DIALOG_CONF while AsynTaskManagerController.hasBlock() is true, and onCameraVideoClick shows
     * DIALOG_SUPPORT_VIDEO when the camera parameters report no video support.
     */
    public static final int DIALOG_CONF = 9999;
    public static final int DIALOG_SUPPORT_VIDEO = 9998;
    
    private SignInCommon signin;
    /**
     * Created lazily by initHandler and set back to null by releaseHandler, so getHandler returns
     * null before the first initHandler and after every release.
     */
    private Handler mHandler;
    private ViewHideHelper mViewHideHelper;
    private BroadcastReceiver mNetStateReceiver;
    private MainMiddleViewHolder mMainMiddleViewHolder;
    private RunCamera mRunCamera;
    /**
     * Time of the back press that last showed the exit toast. A second press within 2000 ms of it
     * leaves the screen, and the starting value 0 makes the first press always show the toast.
     */
    private long mLastBackClickTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        
        // The root is inflated by hand so the same view can be passed to MainMiddleViewHolder and
        // searched for the camera button layout given to ViewHideHelper.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.seven_main_middle_layout, null);
        setContentView(view);
        signin = new SignInCommon();
        
        SnsBindModel.getInstance().updateSnsData();
        mRunCamera = new RunCamera(this);
        
        // The flag is cleared before showDialog(501), so the find-friends dialog built in
        // onCreateDialog appears only on the first creation after the flag was set.
        if(SharedDatabase.getInstance().isFirstLoginAccount()) {
            SharedDatabase.getInstance().setFirstLoginAccount(false);
            showDialog(501);
        }
        
        // Registered in onCreate and unregistered in onDestroy, so both receivers keep receiving
        // while the activity is stopped in the background.
        registerReceivers();
        
        // Must exist before onResume, which calls getMainMiddleViewHolder().updateBottomNumbers()
        // without a null check.
        mMainMiddleViewHolder = new MainMiddleViewHolder(view);
        
        // view hide listener.
        mViewHideHelper = new ViewHideHelper(view.findViewById(R.id.main_act_camera_btns_layout));
    }
    
    @Override
    protected void onResume() {
        logger.debug("onResume()");
        super.onResume();
        
        mRunCamera.onResume();

        // When the app data reports it was destroyed, ServiceModel.startApp() runs again before
        // the two services are started.
        if (ApplicationData.getAppData().isAppDestory()) {
            ServiceModel.startApp();
        }
        // startService runs on every resume; for a service that is already running Android only
        // delivers another onStartCommand and does not create a second instance.
        startService(new Intent(this, MsgService.class));
        startService(new Intent(this, DBService.class));
        
        // When the main state is 1, autoLogin sets it back to 0, so later resumes take the else
        // branch unless something sets it to 1 again.
        if(MainModel.getMainState() == 1) {
            logger.debug("auto login");
            autoLogin();
        } 
        else {
            logger.debug("force login check");
            
            // check the app sleep time at last...
            String time  = SharedDatabase.getInstance().getAppSleepDate();
            // An empty stored date means no sleep time has been recorded yet, so the current hour
            // is stored and no login is forced. Otherwise the stored "yyyy/MM/dd/HH" string is
            // checked against a span of 1. A true result refreshes the timestamp and makes
            // LoginModel run an auto login, and a false result leaves the old timestamp in place.
            if(!TextUtils.isEmpty(time)) {
            	if(AndroidUtil.checkTimeForDayOfMonth("yyyy/MM/dd/HH", time, 1)) {
					SharedDatabase.getInstance().setAppSleepDate(AndroidUtil.createTime("yyyy/MM/dd/HH"));
					LoginModel.getInstance().autoLogin(true);
				}
            }
            else {
            	SharedDatabase.getInstance().setAppSleepDate(AndroidUtil.createTime("yyyy/MM/dd/HH"));
            }
            
        }

        // check page open priority.
        if(4 == MainModel.getPriorityOpenPageFlag()) {
            // Every branch resets the flag to 0 before acting, so its page opens once rather than
            // on every resume. For flag 4 the reset happens even when getRunCamera() returns null
            // and nothing opens; that early return also skips dealDelayedOperation and
            // updateBottomNumbers for this resume.
            MainModel.setPriorityOpenPageFlag(0);
            
            if(null == getRunCamera()) return;
            AddPlaceModel.setAddPictureType_TUDINGADV();
            // Unlike onCameraClick, this path skips the hasBlock check and sets
            // setAddPictureType_TUDINGADV rather than setAddPictureType_TUDING before opening the
            // camera.
            getRunCamera().clickMainCameraButton();
        } 
        else if(6 == MainModel.getPriorityOpenPageFlag()) {
            MainModel.setPriorityOpenPageFlag(0);
            // Flag 6 goes through onCameraVideoClick, so the hasBlock wait dialog, the SD card
            // check and the video-support check all still apply.
            onCameraVideoClick();
        } 
        else if(MainModel.getPriorityOpenPageFlag() == 2) {
            logger.debug("PRIORITY_PAGE_USER_INFORMATION");
            MainModel.setPriorityOpenPageFlag(0);
            handPost(new Runnable() {
                @Override
                public void run() {
                    logger.debug("START_CMD_LEFT_MESSAGE_CENTER");
                    getMainMiddleViewHolder().startFragment(104);
                }
            });
        } 
        else if(MainModel.getPriorityOpenPageFlag() == 3) {
            MainModel.setPriorityOpenPageFlag(0);
            // Flags 3 and 5 hand their page opening to handPostDelayed with a 100 ms delay, while
            // flag 2 uses handPost with no delay.
            handPostDelayed(new Runnable() {
                @Override
                public void run() {
                    TopicActivity.jumpToThis(MainActivity.this, null);
                }
            }, 100);
        } 
        else if(MainModel.getPriorityOpenPageFlag() == 5) {
            MainModel.setPriorityOpenPageFlag(0);
            handPostDelayed(new Runnable() {
                @Override
                public void run() {
                    getMainMiddleViewHolder().startFragment(0, null, null, true);
                }
            }, 100);
        }
        else if(7 == MainModel.getPriorityOpenPageFlag()) {
            MainModel.setPriorityOpenPageFlag(0);
            // Flag 7 starts FriendCircleActivity directly; dealDelayedOperation below still runs
            // on the same resume, so a pending ServiceModel jump can fire too.
            FriendCircleActivity.jumpToThis(this, null);
        } 
        
        
        // Runs after the priority-page check, so a priority page and one pending ServiceModel jump
        // can both start on the same resume.
        dealDelayedOperation();
        
        getMainMiddleViewHolder().updateBottomNumbers();
        
    }
    
    
    

    @Override
    protected void onStop() {
        logger.debug("onStop()");
        super.onStop();
    }

    @Override
    protected void onPause() {
        logger.debug("onPause()");
        super.onPause();
        // Clears the bottom holder's menu so it is not still open when the activity comes back.
        hideArcMenu();
    }
    
    @Override
    protected void onDestroy() {
        logger.debug("onDestroy()");
        super.onDestroy();
        // Releases the SignInCommon and unregisters the two receivers registered in onCreate.
        clearSignInCommon();
        unregisterReceivers();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result =true;
        logger.debug("onKeyDown() -- keyCode:"+keyCode +" | event:"+event);
        
        // On the menu key, selfKillEntrance decides whether HellActivity opens. When it returns
        // false the key falls through to the superclass handler.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            if(AndroidUtil.selfKillEntrance(this)) {
                HellActivity.jumpToThis(this);
                return true;
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first tries to close an open video popup, and the two-press exit logic runs
            // only when none was hidden. In every case back is consumed here and never reaches the
            // superclass.
            if(!MyVideoPopupWindow.tryHidePopupWindows(this)) {
                
                // Example: mLastBackClickTime is 0 and a press comes at 10000 ms, so the camera
                // buttons are hidden, the toast is shown and 10000 is stored. A press at 11500 ms
                // is within 2000 ms and leaves the screen, while one at 12500 ms shows the toast
                // again.
                if (System.currentTimeMillis() - mLastBackClickTime > 2000){
                	/** hide camera view. */
                	mViewHideHelper.hideView(false);
                	/** show toast message for user. */
                    Toast.makeText(this, 
                    		getResources().getString(R.string.TKN_text_another_back_click_close_program_tips), 
                    		Toast.LENGTH_SHORT)
                    .show();
                    mLastBackClickTime = System.currentTimeMillis();
                    return true;
                } else{
                    // Leaving clears pending AddPlaceModel deletions and sets MainModel._command
                    // to 9002. It then starts TudingActivity with FLAG_ACTIVITY_CLEAR_TOP, so
                    // activities above an existing instance of it are removed, and finishes this
                    // activity.
                    AddPlaceModel.getInstance().clearToDelete();
                    MainModel._command = 9002;
                    Intent intent = new Intent(MainActivity.this, TudingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
                    		| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(intent);
                    finish();
                	result = true;
                }
            }
            
            return result;
        }
        
        result = super.onKeyDown(keyCode, event);
        
        return result;
    }
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);

	} 
    /**
     * Every touch is passed to ViewHideHelper before normal dispatch, and the helper's outcome
     * does not stop the event from reaching the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(null != mViewHideHelper) 
            mViewHideHelper.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    };
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult() -- requestCode:"+requestCode 
                +" | resultCode:"+resultCode +" | data:"+data);
        super.onActivityResult(requestCode, resultCode, data);
        // The middle view holder gets the first chance at the result. When it returns true the
        // camera never sees it, and the camera's own return value is not used further.
        if(mMainMiddleViewHolder != null 
                && mMainMiddleViewHolder.onActivityResult(requestCode, resultCode, data)) 
            return;
        
        if(mRunCamera.onActivityResult(requestCode, resultCode, data)) 
            return;
        
    }
    
    @Override
    public void update(Observable observalbe, Object data) {
        logger.debug("update() -- observalbe:"+observalbe +" | data:"+data);
        // Observer callback of SignInCommonInterface; every update, whichever observable sent it,
        // is handed to SignInCommon.
        this.signin.update(observalbe, data);
    }
    
    @Override
    public void initHandler() {
        if(null == mHandler) {
            mHandler = new Handler();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void releaseHandler() {
        // removeCallbacksAndMessages(null) drops every pending Runnable and message on this
        // handler, so nothing queued through it runs after release.
        if(null != mHandler ) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mHandler = null;
    }
    
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // net state when wifi state changed already!
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The network receiver is created once and reused if registerReceivers runs again.
        if(null == mNetStateReceiver) 
            mNetStateReceiver = new AutoPlayingHelper.NetworkStateBroadReceiver();
        registerReceiver(mNetStateReceiver, filter);
        
        IntentFilter newsFilter = new IntentFilter();
        // Only broadcasts with this action reach mNewsReceiver, which acts on STATUS 6 alone.
        newsFilter.addAction("com.zalrano.activity.user.information");
        registerReceiver(mNewsReceiver, newsFilter);
    }
    
    private void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on registerReceivers having run in onCreate.
        unregisterReceiver(mNetStateReceiver);
        unregisterReceiver(mNewsReceiver);
    }
    
    
    public MainMiddleViewHolder getMainMiddleViewHolder() {
        return mMainMiddleViewHolder;
    }
    
    /**
     * The null checks let this run from onPause and onCreateDialog even when the middle view
     * holder or its bottom holder is missing.
     */
    public void hideArcMenu() {
        if(null != getMainMiddleViewHolder() 
                && null != getMainMiddleViewHolder().mBottomViewHolder) 
            getMainMiddleViewHolder().mBottomViewHolder.clear();
    }
    
    private void autoLogin() {
        // The state is reset first, so a later resume does not start a second auto login.
        // signin.init(this) is called before LoginModel.autoLogin(true) starts the login.
        MainModel.setMainState(0);
        this.signin.init(this);
        LoginModel.getInstance().autoLogin(true);
    }
    
    
    
    /**
     * Handles at most one pending item per call, checked in order: a notification payload, then a
     * URI, then a browser URL, then a camera request. The first three return at once, so a lower
     * item waits for a later resume.
     */
    private void dealDelayedOperation() {
        // notification part.
        NewPictureEventDataStructure data = ServiceModel.getInstance()
                .getNotificationUri();
        if (null != data) {
            // The stored notification is reset before the jump, so a resume caused by the jump
            // does not handle it a second time.
            ServiceModel.getInstance().resetNotificationUri();
            NotificationJumpHelper.doJumpForNotification(this, data);
            
            return;
        } 
        
        Uri uri = ServiceModel.getInstance().getIsNeedParseZalranoTudingUrl();
        if(null != uri) {
            NotificationJumpHelper.doStandardUriAction(this, uri);
            return;
        } 

        if(!TextUtils.isEmpty(ServiceModel.getInstance().getBrowserUrl())) {
        	// getBrowserIsUseTudingBrowser chooses between the in-app SimpleWebView and the system
        	// browser, and the stored URL is reset afterwards in both cases.
        	if(ServiceModel.getInstance().getBrowserIsUseTudingBrowser()) {
				SimpleWebView.jumpToThis(this, ServiceModel.getInstance().getBrowserUrl());
			} else {
				SimpleWebView.jumpToSystemBrowser(this, ServiceModel.getInstance().getBrowserUrl());
			}
        	ServiceModel.getInstance().resetBrowserUrl();
        	return;
        }
        
        // 启动相机
        if(ServiceModel.getInstance().isNeedStartCamera()) {
            // The picture type is set before the camera button is clicked, and the request flag is
            // cleared afterwards so the camera opens once.
            AddPlaceModel.setAddPictureType_TUDING();
            getRunCamera().clickMainCameraButton();
            ServiceModel.getInstance().setIsNeedStartCamera(false);
        }
        
        
    }
    
    
    private BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STATUS defaults to 0 when the extra is missing, and only status 6 refreshes the
            // bottom counts.
            int status = intent.getIntExtra("STATUS", 0);
            switch (status) {
                case 6:
                    if(null != getMainMiddleViewHolder()) 
                        getMainMiddleViewHolder().updateBottomNumbers();
                    break;
                    default :
                        break;
            }
        }
    };
    
    private void showSupport40Video() {
        showDialog(DIALOG_SUPPORT_VIDEO);
    }
    
    
    
    
    
    /**
     * Under this deprecated API the activity calls this once per id and caches the dialog for
     * later showDialog calls until removeDialog(id) drops it. The button handlers below call
     * removeDialog, so the next showDialog builds a fresh dialog. The bottom menu is cleared
     * before any dialog is built.
     */
    @Deprecated
    @Override
    protected Dialog onCreateDialog(final int id) {
        hideArcMenu();
        Dialog dialog = null;
        ZalranoDialog gyDialog;
        switch (id) {
            case DIALOG_CONF:
                gyDialog = new ZalranoDialog(this);
                dialog = gyDialog;
                gyDialog.getDialogStyleConfig().updateViewRecommend(null,
                        getResources().getString(R.string.TKN_video_waiting),
                        getResources().getString(R.string.TKN_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeDialog(DIALOG_CONF);
                            }
                        }, null, null);
                break;
            // Its button has a null listener and never calls removeDialog, so later showDialog
            // calls reuse the cached dialog.
            case DIALOG_SUPPORT_VIDEO:
                gyDialog = new ZalranoDialog(this);
                dialog = gyDialog;
                gyDialog.getDialogStyleConfig()
                        .updateViewRecommend(
                                null,
                                getResources().getString(R.string.value_camera_support_40),
                                getResources().getString(R.string.TKN_button_ok), 
                                null, null, null);
                break;
            case 501:
                gyDialog = new ZalranoDialog(this);
                dialog = gyDialog;
                gyDialog.getDialogStyleConfig()
                        .updateViewRecommend(
                                null,
                                getResources().getString(R.string.value_find_friends_tip),
                                getResources().getString(R.string.value_find_friends_btn), 
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeDialog(501);
                                        FriendCircleActivity.jumpToThis(MainActivity.this, null);
                                    }
                                }, getResources().getString(R.string.TKN_button_cancel), 
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeDialog(501);
                                    }
                                });
                // Only this find-friends dialog hides its title area; its confirm and cancel
                // buttons both remove it, and confirm also opens FriendCircleActivity.
                gyDialog.getDialogStyleConfig().hideTitleLayout(true);
                break;
            case 500:
                // Two choices are listed, or three when the camera parameters report video
                // support, and a choice's index in textIds is the position passed to onClick.
                int[] textIds ;
                if(MyCameraHolder.instance().getCameraParameters().isSupportVideo()) 
                    textIds = new int[]{
                    R.string.TKN_text_share_system_camera,
                    R.string.TKN_text_share_photo_gallery,
                    R.string.TKN_text_share_system_camera_video,
                };
                else 
                    textIds = new int[]{
                    R.string.TKN_text_share_system_camera,
                    R.string.TKN_text_share_photo_gallery,
                };
                
                gyDialog = ZalranoDialog.newInstance(this);
                dialog = gyDialog;
                final ZalranoDialog.ZalranoDialogStyleSelectViewHolder holder = gyDialog.getDialogStyleSelectView();
                holder.updateView(
                        textIds, 
                        new MyDialogInterface() {

                            @Override
                            public void onClick(int type, int position) {
                                // Only type 0 clicks act, and positions 0 and 2 do nothing without
                                // an SD card. Position 0 marks the system camera in SharedDatabase
                                // and starts capture with 500, and position 1 opens the album with
                                // 501.
                                if(type != 0) {
                                    return;
                                }
                                switch (position) {
                                    case 0:
                                        if(AndroidUtil.isSdPresent()) {
                                            SharedDatabase.getInstance().setSystemCamera(true);
                                            AndroidUtil.startImageCaptureIntent(MainActivity.this, 500);
                                        }
                                        break;
                                    case 1:
                                        AndroidUtil.gotoAlbumView(MainActivity.this, 501);
                                        break;
                                    case 2:
                                        // video if support.
                                        if(AndroidUtil.isSdPresent()) {
                                            SharedDatabase.getInstance().clearNewVideoTag();
                                            // The camera button dialog is updated after the
                                            // new-video tag is cleared, and then VideoFragment is
                                            // started as an activity.
                                            ZalranoDialog.updateDialogForCameraButton(MainActivity.this, holder.getDialog());
                                            
                                            Intent intent = new Intent(MainActivity.this, VideoFragment.class);
                                            MainActivity.this.startActivity(intent);
                                        }
                                        break; 
                                }
                                
                            }
                        });
                 
                // Applied once when the dialog is first built; position 2 applies it again to the
                // cached dialog after the video tag changes.
                ZalranoDialog.updateDialogForCameraButton(this, gyDialog);
                break;
            default:
                // Ids not handled above, such as 6 from upgrade and 5 from thirdUpdate, go to
                // SignInCommon first; the superclass is asked only when SignInCommon returns null.
                dialog = signin.onCreateDialog(id, this);
                if(null != dialog)  break;
                dialog = super.onCreateDialog(id);
                break;
                
        }
        
        return dialog;
    }

    public RunCamera getRunCamera() {
        return this.mRunCamera;
    }
    
    public void onCameraClick() {
        // While the task queue reports a block, capture is refused and DIALOG_CONF is shown
        // instead.
        if(AsynTaskManagerController.hasBlock()) {
            showDialog(DIALOG_CONF);
            return;
        }
        
        AddPlaceModel.setAddPictureType_TUDING();
        mRunCamera.clickMainCameraButton();
    
    }

    public void onGallaryClick() {
        if(AsynTaskManagerController.hasBlock()) {
            showDialog(DIALOG_CONF);
            return;
        }
        AddPlaceModel.setAddPictureType_TUDING();
        // Opens the album with code 501, the same code used by position 1 of dialog 500.
        AndroidUtil.gotoAlbumView(this,501);
    
    }

    public void onCameraPicClick() {
        if(AsynTaskManagerController.hasBlock()) {
            showDialog(DIALOG_CONF);
            return;
        }
        AddPlaceModel.setAddPictureType_TUDING();
        mRunCamera.clickMainCameraButton();
    }

    public void onCameraVideoClick() {
        if(AsynTaskManagerController.hasBlock()) {
            showDialog(DIALOG_CONF);
            return;
        }

        // Without an SD card nothing happens and no message is shown. With one, the new-video tag
        // is cleared before the support check, so it is cleared even when the unsupported-video
        // dialog follows.
        if(AndroidUtil.isSdPresent()) {
            SharedDatabase.getInstance().clearNewVideoTag();
            CameraParameters cp = MyCameraHolder.instance().getCameraParameters();
            if(cp.isSupportVideo()) {
                Intent intent = new Intent(MainActivity.this, VideoFragment.class);
                startActivity(intent);
            }
            else {
                showSupport40Video();
            }
        }
    }
    
    private void clearSignInCommon() {
        // Pauses and then releases SignInCommon. It is reached from onDestroy, loginSuccess and
        // upgrade, so it can run more than once in one lifetime.
        this.signin.onPause(this);
        this.signin.released();
    }

    @Override
    public void showProgressDialog() {

    }

    @Override
    public void dismissProgressDialog() {

    }

    @Override
    public void loginSuccess(boolean is_no_update_info,boolean hasInterests) {
        clearSignInCommon();
    }

    @Override
    public void upgrade(String url) {
        // The upgrade dialog is shown and SignInCommon released only while the activity is not
        // finishing, and the url argument is not used.
        if(!isFinishing()) {
            showDialog(6);
            clearSignInCommon();
        }
    }

    @Override
    public void thirdUpdate() {
        // Like upgrade, this shows its dialog only while the activity is not finishing.
        if(!isFinishing()) {
            showDialog(5);
        }
    }

    @Override
    public void followTudingSuccess() {
        
    }
    

}
