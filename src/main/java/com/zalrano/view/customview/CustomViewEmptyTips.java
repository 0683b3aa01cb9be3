/*
 * A RelativeLayout that shows an icon-and-text placeholder for empty lists. It fills itself with
 * one EmptyViewHolderCommon whose root view is added at full size. setStyle picks the icon, text
 * and optional extra button by style constant and records the content view to toggle.
 * updateView(boolean) then shows either that content view or this placeholder and hides the other.
 * The extra buttons open a friends screen, through MainActivity's middle holder when the context
 * is MainActivity, or through FriendCircleActivity otherwise.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.view.ViewHolderBaseClass;
import com.zalrano.view.main.MainActivity;
import com.zalrano.view.search.people.FriendCircleActivity;

/**
 * @name			: CustomViewEmptyTips
 * @description		: 没有新动态提示无提示布局
 */
public class CustomViewEmptyTips extends RelativeLayout{
	
	/**
	 * Style values are plain ints, not in numeric order here. A value that matches no case in the
	 * holder's switch changes nothing except the stored content view.
	 */
	public static final int STYLE_FANS = 3;				//粉丝列表为空
	public static final int STYLE_FANS_RIGHT = 4;		//没有权限查看别人的粉丝列表
	public static final int STYLE_FOCUS = 5;			//关注列表为空
	public static final int STYLE_FOCUS_RIGHT = 6;		//没有权限查看别人的关注列表
	public static final int STYLE_AT = 1;				//通知@我的为空
	public static final int STYLE_NOTICE = 7;			//通知公告为空
	public static final int STYLE_COMMENT = 2;			//通知与我相关为空
	
	public static final int STYLE_PRAISE = 8;			//显示赞我的为空
	public static final int STYLE_PRIVATE_MSG = 9;		//私信为空
	public static final int STYLE_SEARCH_PEOPLE = 10;	//搜索人内容为空
	public static final int STYLE_UPLOAD_QUEEN = 11;	//上传至女王榜
	public static final int STYLE_SEARCH_PICTURE_FAILED = 12;	//搜索图片为空
	
	public static final int STYLE_FANS_TA = 13;			//TA的粉丝列表为空
	public static final int STYLE_FOCUS_TA = 14;			//TA的关注列表为空
	public static final int STYLE_SEARCH_PICTURE_FAILED_TYPE_AND_TAG = 15;	//搜索图片为空(类型与标签搜索)
	
	/**
	 * Created in initView, which every constructor reaches through init, so it is non-null in
	 * every public method.
	 */
	private EmptyViewHolderCommon mViewHolder = null;
	
	
	public CustomViewEmptyTips(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public CustomViewEmptyTips(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public CustomViewEmptyTips(Context context){
		super(context);
		init();
	}
	
	private void init(){
		initView();
	}
	
	public void setStyle(int emptyStyle, View haveContentLayout){
		mViewHolder.updateView(emptyStyle, haveContentLayout);
	}
	
	public void setStyle(int emptyStyle){
		mViewHolder.updateView(emptyStyle, null);
	}
	
	public void updateView(boolean haveContent){
		mViewHolder.updateView(haveContent);
	}
	
	/**
	 * @name			: getViewHolder
	 * @description		: 获取空布局视图持有者
	 */
	public EmptyViewHolderCommon getViewHolder(){
		return this.mViewHolder;
	}
	
	/**
	 * @name			: initView
	 * @description		: 初始化视图
	 */
	private void initView(){
		LayoutParams layoutParams = null;
		
		mViewHolder = new EmptyViewHolderCommon(getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		removeAllViews();
		// Any existing children are removed first, then the holder's root is added at MATCH_PARENT
		// in both directions.
		addView(mViewHolder.getRootView(), layoutParams);
	}
	
	
	/**
	 * An inner, non-static class, so updateView(boolean) can set the outer view's visibility
	 * through CustomViewEmptyTips.this. It is also the click listener for both extra buttons.
	 */
	public class EmptyViewHolderCommon extends ViewHolderBaseClass implements OnClickListener{

		private ImageView mTipsIcon;
		private TextView mTipsBlack;
		private TextView mTipsWhite;
		private LinearLayout mRootView;

		private View mExtraLayoutOne;
		private View mExtraLayoutOneWhiteBtn;
		private View mExtraLayoutOneGreyBtn;
		private View mHaveContentLayout;
		
		public EmptyViewHolderCommon(Context context) {
			super(context, R.layout.seven_empty_layout);
		}

		@Override
		public void initView(DataProviderBaseClass dataProvider, DataHolderKeyParamsBaseClass extraParams, Object... params) {
			mTipsIcon = (ImageView)getRootView().findViewById(R.id.seven_empty_layout_image);
			mTipsBlack = (TextView)getRootView().findViewById(R.id.seven_empty_tips_black_text);
			mTipsBlack.setVisibility(View.GONE);
			mTipsWhite = (TextView)getRootView().findViewById(R.id.seven_empty_tips_white_text);
			mTipsWhite.setVisibility(View.VISIBLE);
			
			mRootView = (LinearLayout)getRootView();
			mExtraLayoutOne = getRootView().findViewById(R.id.seven_empty_tips_extra_one);
			mExtraLayoutOneWhiteBtn = getRootView().findViewById(R.id.seven_empty_tips_extra_one_btn_layout_white);
			mExtraLayoutOneGreyBtn = getRootView().findViewById(R.id.seven_empty_tips_extra_one_btn_layout_grey);
			
			mExtraLayoutOneWhiteBtn.setOnClickListener(this);
			mExtraLayoutOneGreyBtn.setOnClickListener(this);
		}
		
		/**
		 * @name			: updateView
		 * @param			: emptyStyle, haveContentLayout
		 * @description		: 按样式更新空布局显示
		 */
		public void updateView(int emptyStyle, View haveContentLayout){
			// Only the fields named in the matching case change, and nothing is reset. Applying a
			// second style therefore keeps the first one's visibility changes. Example:
			// STYLE_FOCUS_RIGHT followed by STYLE_FANS sets the fans text on the white view, which
			// stays GONE, while the black view still shows the focus text.
			this.mHaveContentLayout = haveContentLayout;
			switch(emptyStyle){
			case STYLE_FANS_TA:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_fans);
				mTipsWhite.setText(R.string.value_empty_tips_fans_ta);
				break;
				
			case STYLE_AT:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_at);
				mTipsWhite.setText(R.string.value_empty_tips_at);
				break;
				
			case STYLE_COMMENT:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_comment);
				mTipsWhite.setText(R.string.value_empty_tips_comment);
				break;
			case STYLE_FANS:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_fans);
				mTipsWhite.setText(R.string.value_empty_tips_fans);
				break;
				
			// The _RIGHT styles put their message in the black text view and hide the white one.
			case STYLE_FANS_RIGHT:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_fans_right);
				mTipsWhite.setVisibility(View.GONE);
				mTipsBlack.setVisibility(View.VISIBLE);
				mTipsBlack.setText(R.string.value_empty_tips_fans_right);
				break;
				
			case STYLE_FOCUS_TA:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_focus);
				mTipsWhite.setText(R.string.value_empty_tips_focus_ta);
				break;
				
			// STYLE_FOCUS reveals the extra layout with the white button, and STYLE_FOCUS_RIGHT
			// reveals it with the grey button.
			case STYLE_FOCUS:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_focus);
				mTipsWhite.setText(R.string.value_empty_tips_focus);
				mExtraLayoutOne.setVisibility(View.VISIBLE);
				mExtraLayoutOneWhiteBtn.setVisibility(View.VISIBLE);
				break;
				
			case STYLE_FOCUS_RIGHT:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_focus_right);
				mTipsWhite.setVisibility(View.GONE);
				mTipsBlack.setVisibility(View.VISIBLE);
				mTipsBlack.setText(R.string.value_empty_tips_focus_right);
				mExtraLayoutOne.setVisibility(View.VISIBLE);
				mExtraLayoutOneGreyBtn.setVisibility(View.VISIBLE);
				break;
				
			case STYLE_NOTICE:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_notice);
				mTipsWhite.setText(R.string.value_empty_tips_notice);
				break;
				
			case STYLE_PRAISE:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_praise);
				mTipsWhite.setText(R.string.value_empty_tips_praise);
				break;
				
			case STYLE_PRIVATE_MSG:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_private_msg);
				mTipsWhite.setText(R.string.value_empty_tips_private_msg);
				break;
				
			case STYLE_SEARCH_PEOPLE:
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_serachpeople);
				mTipsWhite.setText(R.string.value_empty_tips_search_people);
				break;
				
			// Only this style centres the root horizontally and adds top padding.
			case STYLE_UPLOAD_QUEEN:
				setEmptyViewCenter();
				mTipsIcon.setImageResource(R.drawable.seven_empty_icon_upload_queen);
				mTipsWhite.setText(R.string.value_empty_tips_upload_queen);
				break;
				
			// The icon is made INVISIBLE rather than GONE, so it still takes its space above the
			// text.
			case STYLE_SEARCH_PICTURE_FAILED:
				mTipsIcon.setVisibility(View.INVISIBLE);
				mTipsWhite.setText(R.string.value_empty_tips_search_picture);
				break;
				
			case STYLE_SEARCH_PICTURE_FAILED_TYPE_AND_TAG:
				mTipsIcon.setVisibility(View.INVISIBLE);
				mTipsWhite.setText(R.string.value_empty_tips_search_picture_type_and_title);
				break;
			}
		}
		
		private void setEmptyViewCenter(){
			mRootView.setGravity(Gravity.CENTER_HORIZONTAL);
			// The top padding is the dimention_1_dip dimension times 160, truncated to int.
			// Example: a dimension of 1.5 px gives 240 px.
			mRootView.setPadding(0
					, (int)(getContext().getResources().getDimension(R.dimen.dimention_1_dip)*160)
					, 0
					, 0);
		}
		
		
		/**
		 * @name			: updateView
		 * @param			: sEmptyTips
		 * @description		: 更新空布局显示
		 */
		public void updateView(String sEmptyTips){
			// Both text views are set, so the message shows in whichever one the current style
			// left visible.
			mTipsWhite.setText(sEmptyTips);
			mTipsBlack.setText(sEmptyTips);
		}
		
		/**
		 * @name			: updateView
		 * @param			: resID
		 * @description		: 更新空布局显示
		 */
		public void updateView(int resID){
			// Ids of zero or below are ignored, so both texts stay as they were.
			if (resID > 0){
				mTipsWhite.setText(resID);
				mTipsBlack.setText(resID);
			}
		}
		
		/**
		 * @name			: updateView
		 * @description		: 是否存在内容
		 */
		public void updateView(boolean haveContent){
			// Exactly one of the content view and this placeholder ends up visible.
			// mHaveContentLayout is used without a check, so setStyle(int, View) with a non-null
			// view must run before this.
			if (haveContent) {
				mHaveContentLayout.setVisibility(View.VISIBLE);
				CustomViewEmptyTips.this.setVisibility(View.GONE);
			} else {
				mHaveContentLayout.setVisibility(View.GONE);
				CustomViewEmptyTips.this.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.seven_empty_tips_extra_one_btn_layout_white:
			case R.id.seven_empty_tips_extra_one_btn_layout_grey:
				// Both buttons act the same way, and the context type picks the route. Inside
				// MainActivity, the main middle holder starts fragment 103 in place. Elsewhere,
				// FriendCircleActivity opens with the holder's activity and fragment.
				if (v.getContext() instanceof MainActivity) {
					((MainActivity)v.getContext()).getMainMiddleViewHolder().startFragment(103);
				} else {
					FriendCircleActivity.jumpToThis(getActivity(), getFragment());
				}
				break;
			}
		}
		
	}
	
}
