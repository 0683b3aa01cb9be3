/*
 * Shows a rotating ad banner inside a flipper whose height switches between a short size and a
 * tall size. updateView turns list entries into image views, but only for bitmaps already in the
 * image cache. It queues the missing images for download and posts itself again until every
 * counted ad has a view. The pack button and the flipper share one LayoutParams object. Above API
 * 11, value animators rewrite its height frame by frame while a rotation turns the button;
 * otherwise the height is set at once. Clicking the banner passes the ad on the current image to
 * the hosting activity.
 */
package com.zalrano.view.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.library.standard.V2TopicDS;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.ZalranoViewFlipper;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.view.main.MainActivity;

import java.util.ArrayList;

public class CustomViewPackingAdv extends RelativeLayout implements View.OnClickListener{

	private static final String TAG = CustomViewPackingAdv.class.getSimpleName();
	private View mContentView;
	private ZalranoViewFlipper mFlipperView;
	private ImageButton mPackActionButton;
	private RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * The banner width is the screen width minus the sliding menu offset, and both heights are
	 * fixed fractions of that width. For a 600 px width, the tall height is 210 and the short
	 * height is 81.
	 */
	private int mImageWidth = (int) (DisplayHelper.DISPLAY_WIDTH - getResources().getDimension(R.dimen.slidingmenu_offset));
	private int mImageMaxHeight = (int) (mImageWidth * 0.35);
	private int mImageMinHeight =  (int) (mImageWidth * 0.135);
	
	public CustomViewPackingAdv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomViewPackingAdv(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomViewPackingAdv(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// initView inflates its own copy of this layout and calls removeAllViews, so only that
		// second inflated tree stays attached.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.seven_main_left_adv_layout, null));
		initView();
		initAnimator();
		initAnimation();
	}
	
	private RotateAnimation mRotationAnimationPack;
	private RotateAnimation mRotationAnimationUnpack;
	private void initAnimation(){
		// Turns the button half a turn about its centre. Fill-after keeps it at 180 degrees when
		// done, and the unpack animation turns it back from there.
		mRotationAnimationPack = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotationAnimationPack.setDuration(700);
		mRotationAnimationPack.setFillAfter(true);
		mRotationAnimationUnpack = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotationAnimationUnpack.setDuration(700);
		mRotationAnimationUnpack.setFillAfter(true);
	}
	
	private ValueAnimator mValueAnimatorPack;
	private ValueAnimator mValueAnimatorUnpack;
	@TargetApi(11)
	private void initAnimator(){
		
		// Animators are built only on API 11 and up; below that, both fields stay null.
		// setAdvPacked uses the stricter > 11 check, so it reaches setAdvPackedHighLevel only when
		// they exist.
		if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 11){
			mValueAnimatorPack = ValueAnimator.ofInt(mImageMinHeight, mImageMaxHeight);
			// AnticipateInterpolator first pulls the value backwards before rising, so the banner
			// briefly dips below the short height before growing to the tall one.
			mValueAnimatorPack.setInterpolator(new AnticipateInterpolator());
			mValueAnimatorPack.setDuration(700);
			mValueAnimatorPack.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					// The button stays disabled for the whole run, so a click cannot start the
					// opposite animator part way through. Its selected state flips only when the
					// run ends or is cancelled, and onClick reads that state to choose the next
					// direction.
					mPackActionButton.setEnabled(false);
					mPackActionButton.startAnimation(mRotationAnimationPack);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mPackActionButton.setEnabled(true);
					mPackActionButton.setSelected(true);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mPackActionButton.setEnabled(true);
					mPackActionButton.setSelected(true);
				}
			});
			mValueAnimatorPack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// mLayoutParams is the same object set on the flipper in initView, so changing
					// its height and requesting layout resizes the banner on every frame.
					mLayoutParams.height = (Integer) mValueAnimatorPack.getAnimatedValue();
					mFlipperView.requestLayout();
				}
			});
			
			mValueAnimatorUnpack = ValueAnimator.ofInt(mImageMaxHeight, mImageMinHeight);
			mValueAnimatorUnpack.setInterpolator(new AccelerateDecelerateInterpolator());
			mValueAnimatorUnpack.setDuration(700);
			mValueAnimatorUnpack.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					mPackActionButton.setEnabled(false);
					mPackActionButton.startAnimation(mRotationAnimationUnpack);
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					mPackActionButton.setEnabled(true);
					mPackActionButton.setSelected(false);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mPackActionButton.setEnabled(true);
					mPackActionButton.setSelected(false);
				}
			});
			mValueAnimatorUnpack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mLayoutParams.height = (Integer) mValueAnimatorUnpack.getAnimatedValue();
					mFlipperView.requestLayout();
				}
			});
			
		}
	}
	
	private void initView(){
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_main_left_adv_layout, null);
		mPackActionButton = (ImageButton) mContentView.findViewById(R.id.seven_main_left_adv_layout_adv_packaction_button);
		mFlipperView = (ZalranoViewFlipper) mContentView.findViewById(R.id.seven_main_left_adv_layout_adv_image);
		mFlipperView.setAutoStart(true);
		mFlipperView.setFlipInterval(5000);
		mFlipperView.setInAnimation(AnimationUtils.loadAnimation(Program.GetAppContext(), R.anim.push_down_in));
		mFlipperView.setOutAnimation(AnimationUtils.loadAnimation(Program.GetAppContext(), R.anim.push_down_out));
		
		mLayoutParams = new RelativeLayout.LayoutParams(mImageWidth, mImageMinHeight);
		mFlipperView.setLayoutParams(mLayoutParams);
		
		if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 11){
			mPackActionButton.setImageResource(R.drawable.seven_main_left_adv_action_icon);
		}else{
			mPackActionButton.setImageResource(R.drawable.seven_main_left_adv_packaction_selector);
		}
		mPackActionButton.setOnClickListener(this);
		// Banner clicks reach onClick through the content view. It carries the flipper as its tag,
		// so the current image can be found.
		mContentView.setOnClickListener(this);
		mContentView.setTag(mFlipperView);
		removeAllViews();
		addView(mContentView);
	}
	
	public void setAdvPacked(boolean bToPack){
		// Above API 11 the change is animated and the animator listeners update the button.
		// Otherwise the height jumps at once and the selected state is set here; API 11 itself
		// also takes this direct path.
		if(Integer.parseInt(android.os.Build.VERSION.SDK) > 11){
			setAdvPackedHighLevel(bToPack);
		}else{
			if(bToPack){
				mLayoutParams.height = mImageMaxHeight;
			}else{
				mLayoutParams.height = mImageMinHeight;
			}
			mFlipperView.invalidate();
			mFlipperView.requestLayout();
			requestLayout();
			mPackActionButton.setSelected(bToPack);
		}
	}
	
	@TargetApi(11)
	private void setAdvPackedHighLevel(boolean bToPack){
		if(bToPack){
            mValueAnimatorPack.start();
        }else{
        	mValueAnimatorUnpack.start();
        }
	}
	
	private V2TopicDS mAdvList;
	/**
	 * Rebuilds the flipper from the list. A null or empty list leaves the current banners
	 * untouched. Entries without an ad or with an empty image name are not counted as ads. Any
	 * counted entry whose bitmap is not cached yet makes the child count fall short, and that
	 * schedules another pass in place of any pending one.
	 */
	public void updateView(V2TopicDS advList){
		
		Logger.verbose(TAG, "updateView -> "+advList);
		
		if(advList != null && advList.mList != null){
			int size = advList.mList.size();
			if(size == 0){
				return;
			}
			Logger.info(TAG, "\t size ->"+size);
			mAdvList = advList;
			// Flipping is stopped before the children are removed, and it is restarted below only
			// if at least one image was added.
			mFlipperView.stopFlipping();
			mFlipperView.removeAllViews();
			// Walks the list from last to first, so the last entry becomes the flipper's first
			// child. size starts at the entry count and loses one for each entry with no ad or no
			// image name, leaving the number of images expected.
			for(int index = size - 1;index >= 0; --index){
				V2Advertisment adv = advList.mList.get(index).mAdv;
				if(adv == null || TextUtils.isEmpty(adv.getImagename())){
					// 修改阅读图片列表，没有图片名称的取消，剩下的才是广告
					size--;
				}
				ImageView image = getAdvImageView(advList.mList.get(index).mAdv);
				if(image != null){
					mFlipperView.addView(image);
				}
			}
			
			Logger.debug(TAG, "\t mFlipperView.getChildCount() -> "+mFlipperView.getChildCount()+" size -> "+size);
			int viewCount = mFlipperView.getChildCount();
			if(viewCount > 0 && mFlipperView.isAutoStart() && !mFlipperView.isFlipping()){
				mFlipperView.startFlipping();
			}
			// A shortfall means some bitmaps are not cached yet. Example: 4 entries, one with no
			// ad, and 2 bitmaps cached gives size 3 and viewCount 2, so a retry is posted in 20 s.
			// With no bitmap cached, the retry would come in 5 s. Removing the old post first
			// keeps at most one retry pending.
			if(viewCount != size){
				Logger.debug(TAG, "\t update adv for none downloading ...");
				// 有图片未下载完成，稍后重试
				removeCallbacks(mUpdateAdvRunnable);
				if(viewCount == 0){
					postDelayed(mUpdateAdvRunnable, 5000);
				}else{
					postDelayed(mUpdateAdvRunnable, 20000);
				}
			}
		}
	}
	
	private Runnable mUpdateAdvRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mAdvList != null){
				updateView(mAdvList);
			}
		}
	};
	
	private ArrayList<ImageView> mCachedImages;
	/**
	 * Returns a view only when the ad's bitmap is already in the ImageManager cache. Otherwise it
	 * queues the image name for download and returns null, which updateView counts as a shortfall.
	 * The returned view is tagged with the ad so onClick can find it.
	 */
	private ImageView getAdvImageView(V2Advertisment adv){
		Logger.verbose(TAG, "getAdvImageView");
		if(adv != null){
			Logger.info(TAG, "\t adv.getImagename() --> "+adv.getImagename());
			Bitmap bitmap = ImageManager.getInstance().getCacheBitmap(adv.getImagename());
			if(bitmap != null){
				ImageView image = null;
				// 重用未被添加到父视图的imageview
				if(mCachedImages != null){
					// Only detached views are reused. updateView removed all of them from the
					// flipper first, and each view added during the same pass then has a parent,
					// so no view is handed out twice in one pass.
					for(ImageView cachedImage : mCachedImages){
						if(cachedImage.getParent() == null){
							image = cachedImage;
							break;
						}
					}
				}else{
					mCachedImages = new ArrayList<ImageView>();
				}
				
				if(image == null){
					image = new ImageView(getContext());
					// Kept in mCachedImages so later passes can reuse this view instead of
					// creating a new one.
					mCachedImages.add(image);
				}
				image.setImageBitmap(bitmap);
				image.setTag(adv);
				image.setScaleType(ImageView.ScaleType.MATRIX);
				return image;
			}else{
				ImageManager.getInstance().addUrlToQueue(adv.getImagename());
			}
		}else{
			Logger.warn(TAG, "\t adv is null !!");
		}
		return null;
	}
	
	/**
	 * Also drops the pending retry and the cached image views, so the next update creates new ones.
	 */
	public void clear(){
		removeCallbacks(mUpdateAdvRunnable);
		if(mFlipperView != null){
			mFlipperView.removeAllViews();
			if(mCachedImages != null){
				mCachedImages.clear();
			}
			mCachedImages = null;
		}
	}

	@Override
	public void onClick(View view) {
		Logger.debug(TAG, "onClick");
		if(view == mContentView){
			if(view.getTag() instanceof ZalranoViewFlipper){
				ZalranoViewFlipper fliper = (ZalranoViewFlipper) view.getTag();
				View currentView = fliper.getCurrentView();
				if(currentView != null && currentView.getTag() instanceof V2Advertisment){
					V2Advertisment adv = (V2Advertisment) currentView.getTag();
					// Requires this view's context to be a MainActivity; any other context makes
					// this cast throw.
					adv.onBannderClickReferToTopicFragmentModel((MainActivity)getContext());
				}
			}
		}else if(view == mPackActionButton){
			// Selected means the tall state, so an unselected button expands the banner and a
			// selected one shrinks it.
			if(!view.isSelected()){
				setAdvPacked(true);
			}else{
				setAdvPacked(false);
			}
		}
	}
}
