package com.zalrano.view.login;

import java.util.Observer;

/**
 * Callbacks that SignInCommon.update makes for LoginModel results. As an Observer, it is also
 * registered on LoginModel.
 */
public interface SignInCommonInterface extends Observer {
    public void followTudingSuccess();
    public void thirdUpdate();
    public void upgrade(String upgradeUrl);
    public void loginSuccess(boolean is_no_update_info, boolean is_no_updatetag);
    public void showProgressDialog();
    public void dismissProgressDialog();
}
