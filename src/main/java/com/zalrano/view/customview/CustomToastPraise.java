/*
 * A toast that shows an inflated praise layout, vertically centred, for the short duration, and
 * plays a scale animation on its icon each time it is shown.
 */
package com.zalrano.view.customview;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrano.activity.R;
import com.zalrano.util.Program;

public class CustomToastPraise extends Toast {

	private Animation mAnimation;
	private View mRootView;
	private ImageView mPraiseIcon;

	public static CustomToastPraise newInstance() {
		return new CustomToastPraise();
	}

	public CustomToastPraise() {
		// Built on the application context, so it can be created without an activity.
		super(Program.GetAppContext());
		init();
	}

	private void init() {
		initView();
		initAnimation();
		initToast();
	}

	private void initView() {
		mRootView = LayoutInflater.from(Program.GetAppContext()).inflate(R.layout.seven_praise_toast, null);
		mPraiseIcon = (ImageView)mRootView.findViewById(R.id.seven_praise_image);
	}

	private void initAnimation() {
		mAnimation  = AnimationUtils.loadAnimation(Program.GetAppContext(), R.anim.prize_scale);
		// The root is shown when the animation starts and hidden when it ends, so the content can
		// disappear before the toast itself times out.
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mRootView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mRootView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initToast() {
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
		setView(mRootView);
	}

	@Override
	public void show() {
		// Visibility is reset before each run because the previous animation's end left the root
		// invisible.
		super.show();
		mRootView.setVisibility(View.VISIBLE);
		mPraiseIcon.startAnimation(mAnimation);
	}

}
