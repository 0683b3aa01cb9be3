/*
 * Grid tile bound to one SquareCategory at a time. onFinishInflate adds the tile content only when
 * the layout gave none, then looks up its parts. init attaches a separate delete button whose tag
 * points back to this tile, so one shared click listener can tell tiles apart. loadSquareCategory
 * switches between the add slot and the picture-and-title state, while onMeasure takes the tile
 * size from the bound category. The image setters forward to the inner ImageView.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.SquareCategory;
import com.zalrano.util.ImageManager;

/**
 * @name			: AnimationView
 * @description		: 热门广场的一个类别: shows a SquareCategory's current thumbnail (fading in
 *					  when the category's animation flag is set) with its title, or the "add"
 *					  slot for a deleted category, and a delete button in delete mode.
 */
public class AnimationView extends RelativeLayout{

	/**
	 * Length of the fade-in in milliseconds.
	 */
	private static final long ANIMATION_DURATION = 500;

	private SquareCategory mCategory = null;
	private ImageView mImageView = null;
	private TextView mTitleText = null;
	private View mAddLayout = null;
	private View mDimLayout = null;
	private ImageView mDeleteImage = null;

	public AnimationView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// Inflates only when the XML declared no children, so content given in the layout is not
		// duplicated.
		if(getChildCount() == 0){
			LayoutInflater.from(getContext()).inflate(R.layout.seven_square_catogary_item_content, this);
		}
		mImageView = (ImageView)findViewById(R.id.seven_square_catogary_item_content_imageview);
		mTitleText = (TextView)findViewById(R.id.seven_square_catogary_item_content_des);
		mAddLayout = findViewById(R.id.seven_square_catogary_item_content_add_category_layout);
		mDimLayout = findViewById(R.id.seven_square_catogary_item_dim_layout);
	}

	/**
	 * @param deleteImage the tile's delete button; its tag is this view
	 */
	public void init(ImageView deleteImage){
		mDeleteImage = deleteImage;
		if(mDeleteImage != null){
			// The tag links the button back to this tile for a shared listener; the button stays
			// hidden until a category allows deletion.
			mDeleteImage.setTag(this);
			mDeleteImage.setVisibility(View.GONE);
		}
	}

	public void setOnDeleteClickListener(OnClickListener listener){
		if(mDeleteImage != null){
			mDeleteImage.setOnClickListener(listener);
		}
	}

	/**
	 * 加载类别: binds the category; canDelete is the square's delete mode
	 */
	public void loadSquareCategory(SquareCategory category, boolean canDelete){
		mCategory = category;
		// A new category can change the size that onMeasure reports.
		requestLayout();
		mDimLayout.setVisibility(category.isDoingProgressbar() ? View.VISIBLE : View.GONE);
		// Add slot: placeholder image, no title and never a delete button; the return skips the
		// thumbnail and the animation.
		if(category.isShowAddItem()){
			mAddLayout.setVisibility(View.VISIBLE);
			mTitleText.setVisibility(View.GONE);
			mImageView.setImageResource(R.drawable.seven_square_item_bg_no_content);
			if(mDeleteImage != null){
				mDeleteImage.setVisibility(View.GONE);
			}
			return;
		}
		mAddLayout.setVisibility(View.GONE);
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setText(category.getTitle());
		if(mDeleteImage != null){
			// Shown only in delete mode and when the category's allow-delete flag equals 1.
			mDeleteImage.setVisibility(canDelete && category.getAllowDelete() == 1 ? View.VISIBLE : View.GONE);
		}

		// An empty placelist shows the type's own picture; otherwise the current thumbnail.
		int nativeRes = category.getResoursesByNative();
		String url = category.getCategoryUrl(category.getCurrentID());
		// The native picture is used only when neither show type nor native resource is -1;
		// otherwise the thumbnail URL is downloaded, or the placeholder is shown when there is
		// none.
		if(category.getShowType() != -1 && nativeRes != -1){
			mImageView.setImageResource(nativeRes);
		}else if(url != null){
			ImageManager.getInstance().download(0, false, url, this);
		}else{
			mImageView.setImageResource(R.drawable.seven_square_item_bg_no_content);
		}
		if(category.hastAnimation()){
			// Clears the flag before animating, so rebinding the same category does not fade in
			// again.
			category.setAnimation(false);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(ANIMATION_DURATION);
			mImageView.startAnimation(animation);
		}
	}

	/**
	 * A bound category gives the tile its size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Both sizes must be positive to take over; otherwise the parent's specs apply unchanged.
		if(mCategory != null && mCategory.getWidth() > 0 && mCategory.getHeight() > 0){
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mCategory.getWidth(), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mCategory.getHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public SquareCategory getCategory(){
		return mCategory;
	}

	public boolean isShowAddItem(){
		return mCategory != null && mCategory.isShowAddItem();
	}

	public int getShowType(){
		return mCategory == null ? -1 : mCategory.getShowType();
	}

	public int getIndex(){
		return mCategory == null ? -1 : mCategory.getIndex();
	}

	/**
	 * 删除中: dims the tile with a progress bar
	 */
	public void showProgress(){
		// Only shows the dim layer; setDoProgressBar records the state in the category, so
		// loadSquareCategory restores it on rebind.
		mDimLayout.setVisibility(View.VISIBLE);
	}

	public boolean isDoingProgressbar(){
		return mCategory != null && mCategory.isDoingProgressbar();
	}

	public void setDoProgressBar(){
		if(mCategory != null){
			mCategory.setDoingProgressbar(true);
		}
	}

	public void setImageBitmap(Bitmap bitmap){
		mImageView.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable){
		mImageView.setImageDrawable(drawable);
	}

	public Drawable getDrawable(){
		return mImageView.getDrawable();
	}
}
