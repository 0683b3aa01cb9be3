/*
 * A RelativeLayout that inflates an image card layout once and adds it as its only child. It keeps
 * references to the card's image, voice/video badges, praise count and corner overlay. Its height
 * can follow its width through a ratio set in XML or by setWidthHeightPercentage, and onMeasure
 * applies that ratio. Four updateView overloads fill the card from a stream item, a URL, a
 * drawable resource or a praise reminder, and each sets which bottom badges are visible. URL
 * images load through ImageManager into the inner CustomViewCornerImageView.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2MessageRemindPraiseDS;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.ImageManager;

/**
 * @name			: CustomViewCornerView
 * @description		: 自定义圆角View（基础类）
 */
public class CustomViewCornerView extends RelativeLayout{
    private static final String TAG = "CustomViewCornerView";
	
	public static final int CORNER_BG_DEFAULT			= 0;
	public static final int CORNER_BG_EVENT_RECOMMEND	= 1;//活动推荐背景
	
	
	/**View中内容区Content View*/
	private View mContentView = null;
	/**图片填充ImageView*/
	private CustomViewCornerImageView mContentImageView = null;
	
	/**底部信息布局（音频标示，点赞数目）*/
	private View mBottomPicInfoLayout = null;
	/**声波图标*/
	private ImageView mVoiceIcon = null;
	private ImageView mVoiceIconSmall = null;
	/**点赞数目显示*/
	private TextView mPraiseCountText = null;
	
	/**Corner View(实际为圆角设置的背景)*/
	private View mFloatCornerView = null;
	
	
	/**
	 * Width divided by height. Any value at or below zero, such as the default -1, leaves
	 * measuring to RelativeLayout.
	 */
	private float fWidthHeightPercentage = -1;
	
	public CustomViewCornerView(Context context){
		super(context);
		init();
	}
	
	public CustomViewCornerView(Context context, AttributeSet attrs){
		super(context, attrs);
		initTypedArray(context, attrs);
		init();
	}
	
	public CustomViewCornerView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initTypedArray(context, attrs);
		init();
	}
	
	private void initTypedArray(Context context, AttributeSet attrs){
		// Index 0 of the CustomViewCornerView styleable is read as the ratio, with -1 as the
		// default. Any exception is swallowed, so the ratio then stays at -1, and recycle runs in
		// finally either way.
		TypedArray a =  context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewCornerView, 0, 0);
		try {
			fWidthHeightPercentage = a.getFloat(0, -1);
		} catch (Exception e) {
		} finally {
			a.recycle();
		}
	}
	
	public void setWidthHeightPercentage(float value){
		this.fWidthHeightPercentage = value;
		// requestLayout makes onMeasure run again, so a new ratio takes effect.
		requestLayout();
	}
	
	private void init(){
		initView();
	}
	
	private void initView(){
		// The layout is inflated with no parent, so its root's layout attributes do not become
		// params. addView below gives it default ones.
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_custom_view_corner_image_layout, null);
		mContentImageView = (CustomViewCornerImageView)mContentView.findViewById(R.id.seven_custom_view_corner_layout_content_imageview);
		mVoiceIcon = (ImageView)mContentView.findViewById(R.id.seven_custom_view_corner_layout_bottom_voice_icon_image);
		mVoiceIconSmall = (ImageView)mContentView.findViewById(R.id.seven_custom_view_corner_layout_bottom_voice_icon_image_small);
		mPraiseCountText = (TextView)mContentView.findViewById(R.id.seven_custom_view_corner_layout_bottom_praise_count_textview);
		mBottomPicInfoLayout = mContentView.findViewById(R.id.seven_custom_view_corner_layout_bottom_layout);
		
		mFloatCornerView = mContentView.findViewById(R.id.seven_custom_view_corner_layout_corner_float_layout);
		
		removeAllViews();
		addView(mContentView);
	}
	
	public void setCornerType(int cornerType){
		switch(cornerType){
		
		case CORNER_BG_EVENT_RECOMMEND:
			
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Callers get the inner CustomViewCornerImageView typed as ImageView, so they can set images
	 * without going through the updateView overloads.
	 */
	public ImageView getImage(){
		return this.mContentImageView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = widthMeasureSpec;
		int height = heightMeasureSpec;
		// Only the width's size is kept. Both axes are forced to EXACTLY, and the height is the
		// width divided by the ratio, truncated. Example: a width spec of 300 px and a ratio of
		// 1.5 give an exact 300 by 200 measure.
		if(fWidthHeightPercentage>0){
			int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
			width = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY);
			height = MeasureSpec.makeMeasureSpec((int)(sizeWidth/fWidthHeightPercentage), MeasureSpec.EXACTLY);
		}
		super.onMeasure(width, height);
	}



	/**
	 * @name			: updateView
	 * @description		: 视图更新
	 */
	public void updateView(V2StreamItemDS streamItem, final boolean bIsShowPicInfo, boolean isUserBigPicUrl){
		if (streamItem != null){
			//底部图片信息始终显示
			boolean showPicInfo = true;
			
			//更新图片内容项
			ImageManager.getInstance().download(0, false, isUserBigPicUrl ? streamItem.getOriginalThumbnailURL() : streamItem.getOriginalSThumbnailURL(), mContentImageView);
			
			// Audio is checked before video when choosing the badge. With neither valid, the badge
			// becomes INVISIBLE, so it still keeps its space.
			if (showPicInfo){
				//更新底部图片信息显示
				mBottomPicInfoLayout.setVisibility(View.VISIBLE);
				
				//更新点赞数目显示
				mPraiseCountText.setText(String.valueOf(streamItem.iGood_Count));
				
				//更新语音标示
				if (!streamItem.mAudioInfo.isDataInvalid()){
					mVoiceIcon.setVisibility(View.VISIBLE);
					mVoiceIcon.setImageResource(R.drawable.icon_voice_identification);
				}else if(!streamItem.mVideoInfo.isDataInvalid()){
					mVoiceIcon.setVisibility(View.VISIBLE);
					mVoiceIcon.setImageResource(R.drawable.seven_icon_video_indentification);
				}else{
					mVoiceIcon.setVisibility(View.INVISIBLE);
				}
			}else{
				mBottomPicInfoLayout.setVisibility(View.GONE);
			}
			
			
			
		}
	}
	
	/**
	 * @name			: updateView
	 * @description		: 视图更新
	 */
	public void updateView(String strThumbnailUrl){
		//更新底部图片信息显示
		mBottomPicInfoLayout.setVisibility(View.GONE);
		
		//更新图片内容
		if (!TextUtils.isEmpty(strThumbnailUrl)){
			// A null or empty URL leaves the current image in place, while the bottom layout and
			// the voice badge are hidden in every case.
			ImageManager.getInstance().download(0, false, strThumbnailUrl, mContentImageView);
			
		}
		
		//更新语音标示
		mVoiceIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * @name			: updateView
	 * @description		: 视图更新
	 */
	public void updateView(int resID){
		// Ids of zero or below are ignored and leave every child unchanged.
		if (resID > 0){
			//更新底部图片信息显示
			mBottomPicInfoLayout.setVisibility(View.GONE);
			
			//更新语音标示
			mVoiceIcon.setVisibility(View.INVISIBLE);
			
			//更新图片内容项
			mContentImageView.setImageResource(resID);
		}
	}
	
	/**
	 * @name			: updateView
	 * @description		: 视图更新
	 */
	public void updateView(V2MessageRemindPraiseDS remindPraise){
		// This overload works on mVoiceIconSmall rather than mVoiceIcon and hides the praise
		// count. A reminder without a thumbnail URL gets the empty-picture drawable and a hidden
		// bottom layout.
		if (remindPraise != null){
			//更新内容视图数据项
			if (!TextUtils.isEmpty(remindPraise.sThumbnailUrl)) {
				//更新图片内容项
				ImageManager.getInstance().download(0, false, remindPraise.sThumbnailUrl, mContentImageView);
				
				//更新底部图片信息显示
				mBottomPicInfoLayout.setVisibility(View.VISIBLE);
				
				//隐藏点赞数目显示
				mPraiseCountText.setVisibility(View.INVISIBLE);
				
				// mStream and its media info are null-checked before use. Audio comes before
				// video, so an item with both shows the voice icon.
				if (remindPraise.mStream != null 
						&& remindPraise.mStream.mAudioInfo != null 
						&& !remindPraise.mStream.mAudioInfo.isDataInvalid()) {
					mVoiceIconSmall.setVisibility(View.VISIBLE);
					mVoiceIconSmall.setImageResource(R.drawable.icon_voice_identification);
					
				} else if (remindPraise.mStream != null 
						&& remindPraise.mStream.mVideoInfo != null 
						&& !remindPraise.mStream.mVideoInfo.isDataInvalid()) {
					mVoiceIconSmall.setVisibility(View.VISIBLE);
					mVoiceIconSmall.setImageResource(R.drawable.seven_icon_video_indentification);
					
				} else {
					mVoiceIconSmall.setVisibility(View.INVISIBLE);
				}
				
			} else {
				//更新背景
				mContentImageView.setImageResource(R.drawable.seven_empty_pic_drawable);
				
				//更新底部图片信息显示
				mBottomPicInfoLayout.setVisibility(View.GONE);
				
				mVoiceIconSmall.setVisibility(View.INVISIBLE);
			
			}
		}
	}
	
}
