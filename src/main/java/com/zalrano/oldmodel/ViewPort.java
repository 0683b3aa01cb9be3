/*
 * Abstract page unit: subclasses implement creation, showing with an animation, closing,
 * cancelling and page pushing, and they fill the protected view that getView returns.
 */
package com.zalrano.oldmodel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

public abstract class ViewPort {
    protected View _view;

    public abstract void create(Activity activity, Bundle bundle);

    public abstract void showView(Animation anim);

    public abstract void closeView();

    public abstract void cancelProcess();

    public abstract void pushPage();

    public View getView(){
        return _view;
    }
}
