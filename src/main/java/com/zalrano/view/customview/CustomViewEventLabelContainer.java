/*
 * A RelativeLayout that shows a stream item's tags and effect name as clickable hashtag links, all
 * in one LinkEnabledTextView inside an inflated label layout. updateView builds the link text and
 * reports whether anything was shown. The shared listener turns a tapped link into a picture-wall
 * search, either by effect or by label.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.library.standard.V2StreamItemDS;
import com.zalrano.util.LinkEnabledTextView;
import com.zalrano.util.TextLinkClickListener;
import com.zalrano.view.pictures.PictureWallFatActivity;

/**
 * @name			: CustomViewEventLabelContainer
 */
public class CustomViewEventLabelContainer extends RelativeLayout{
	
	private View mContentView = null;
	/**标签图标ImageView*/
	private ImageView mLabelIconImageView = null;
	/**标签内容显示TextView*/
	private LinkEnabledTextView mLabelContentTextView = null;
	
	public CustomViewEventLabelContainer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public CustomViewEventLabelContainer(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public CustomViewEventLabelContainer(Context context){
		super(context);
		init();
	}
	
	/**
	 * initView must run first, so mContentView exists before it is added as the only child.
	 */
	private void init(){
		initView();
		
		removeAllViews();
		addView(mContentView);
	}
	
	private void initView(){
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_custom_label_layout, null);
		
		mLabelIconImageView = (ImageView)mContentView.findViewById(R.id.seven_label_icon_imageview);
		mLabelContentTextView = (LinkEnabledTextView)mContentView.findViewById(R.id.seven_label_content_textview);
	}
	
	public boolean updateView(V2StreamItemDS streamData){
		// Returns false and touches nothing when the item is null, or when it has no tags and
		// lacks a non-empty effect type and effect name.
		if (streamData != null && (streamData.mTagsNewArray.size() > 0 || (!TextUtils.isEmpty(streamData.sEffect_Type) && !TextUtils.isEmpty(streamData.sEffect_Type_Name)))){
			
			StringBuffer buff = new StringBuffer();
			
			//更新标签显示
			mLabelContentTextView.clear();
			// Each non-empty tag becomes "#tag" followed by four spaces, is registered as a link
			// and is appended to the full text; empty tags are skipped. Example: tags a and b give
			// "#a    #b    ".
			int tagArraySize = streamData.mTagsNewArray.size();
			String tempValue = "";
			if(tagArraySize > 0){
				
				for(int i = 0 ; i < tagArraySize ; i++){
					tempValue = streamData.mTagsNewArray.get(i);
					if(!TextUtils.isEmpty(tempValue)){
						tempValue = "#" + tempValue + "    ";
						mLabelContentTextView.addTextForLink(tempValue);
						buff.append(tempValue);
					}
				}
			}
			
			//添加特效类型效果
			if (!TextUtils.isEmpty(streamData.sEffect_Type) && !TextUtils.isEmpty(streamData.sEffect_Type_Name)){
				// The effect name is appended last with no trailing spaces. Example: tag a plus
				// effect x give "#a    #x".
				tempValue = "#" + streamData.sEffect_Type_Name;
				mLabelContentTextView.addTextForLink(tempValue);
				buff.append(tempValue);
			}
			
			// The combined text is passed after every link string has been registered. The item is
			// stored as the view's tag so the click listener can read it back.
			mLabelContentTextView.gatherLinksForText(buff.toString());
			mLabelContentTextView.setLinkColor(0xFF40B3D9);
			mLabelContentTextView.setTag(streamData);
			mLabelContentTextView.setOnTextLinkClickListener(mLabelTextListener);
			
			MovementMethod m = mLabelContentTextView.getMovementMethod();
			// LinkMovementMethod is installed only when it is not already set and links are
			// clickable, so taps on link spans reach their handlers.
			if ((m == null) || !(m instanceof LinkMovementMethod)) {
				if (mLabelContentTextView.getLinksClickable()) {
					mLabelContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			
			return true;
			
		}else{
			return false;
		}
	}
	
	
	/**标签内容监听器*/
	private TextLinkClickListener mLabelTextListener = new TextLinkClickListener() {
		public void onTextLinkClick(View textView, String clickedString) {
			// The tapped string is trimmed and a leading # is removed, so "#a    " becomes "a". If
			// the effect type parses to more than 100 and the trimmed effect name equals the
			// string, an effect search opens and the method returns; otherwise a label search
			// runs. A non-numeric effect type makes parseInt throw NumberFormatException.
			if (textView.getTag() != null && !TextUtils.isEmpty(clickedString)){
				clickedString = clickedString.trim();

				if (!TextUtils.isEmpty(clickedString)) {
					if (clickedString.startsWith("#")) {
						clickedString = clickedString.substring(1);
					}
					V2StreamItemDS streamData = (V2StreamItemDS)textView.getTag();
					//特效类型大于100时按特效搜索
					if (!TextUtils.isEmpty(streamData.sEffect_Type) && Integer.parseInt(streamData.sEffect_Type) > 100 && streamData.sEffect_Type_Name != null){
						String selectEffectName = streamData.sEffect_Type_Name.trim();
						if (selectEffectName.equals(clickedString)){
							PictureWallFatActivity.jumpToThisForSearchByEffect(CustomViewEventLabelContainer.this.getContext(), streamData.sEffect_Type_Name, streamData.sEffect_Type);
							return;
						}
					}
					PictureWallFatActivity.jumpToThisForSearchByLabel(CustomViewEventLabelContainer.this.getContext(), clickedString);
				}
			}
		}
	};
	
}
