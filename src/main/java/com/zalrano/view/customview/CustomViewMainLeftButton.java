package com.zalrano.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.util.AndroidUtil;

/**
 * Grid button with a title, an icon and a new-message badge, built from an inflated layout.
 */
public class CustomViewMainLeftButton extends CustomViewSquareLayout{

	private TextView mNewMsgText;
	private ImageView mNewMsgIcon;
	private Button mIconButton;
	private TextView mTitleText;
	
	private View mTotalLayout;
	private View mContentView;
	
	
	public CustomViewMainLeftButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public CustomViewMainLeftButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomViewMainLeftButton(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * 初始化
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs){
		this.setWithHeightPercentage(1.5f);
		
		String titleRes = "";
		Drawable drawable = null;
		
		TypedArray typedArray = null;
		
		if(context != null){
			if(attrs != null){
				// Index 0 is the title and index 1 the drawable. Any read failure keeps the empty
				// title and null drawable, and the array is always recycled.
				typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomViewMainLeftButton, 0, 0);
		        try {
		        	titleRes = typedArray.getString(0);
		        	drawable = typedArray.getDrawable(1);
				} catch (Exception e2) {
				}finally{
					if(typedArray != null){
						typedArray.recycle();
					}
				}
			}
		}
		
		// This runs even without attrs, so the child views always exist before any update call.
		initView(titleRes, drawable);
	}

	/**
	 * Both ids must be valid resources, or the lookup throws.
	 */
	public void initView(int buttonTitleRes,int drawableRes){
		initView(this.getResources().getString(buttonTitleRes), this.getResources().getDrawable(drawableRes));
	}
	
	/**
	 * 初始化整体的UI
	 * @param buttonTitleRes Button title string
	 * @param drawable Button background drawable
	 */
	public void initView(String buttonTitleRes, Drawable drawable){
		
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.seven_main_left_button_layout, null);
		
		mTotalLayout = mContentView.findViewById(R.id.seven_main_left_button_total_layout);
		mIconButton = (Button) mContentView.findViewById(R.id.seven_main_left_button_layout_icon_button);
		mNewMsgText = (TextView) mContentView.findViewById(R.id.seven_main_left_button_layout_icon_news_text);
		mNewMsgIcon = (ImageView) mContentView.findViewById(R.id.seven_main_left_button_layout_icon_news_icon);
		mTitleText = (TextView) mContentView.findViewById(R.id.seven_main_left_button_name_text);
		
		if(!TextUtils.isEmpty(buttonTitleRes)){
			mTitleText.setText(buttonTitleRes);
		}
		if(drawable != null){
			mIconButton.setBackgroundDrawable(drawable);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Replaces all children, so calling initView again rebuilds the button and drops any badge
		// shown before.
		this.removeAllViews();
		this.addView(mContentView, params);
	}
	
	/**
	 * 更新UI数据
	 * @param newsCount message news count
	 */
	public void updateData(int newsCount){
		if(newsCount > 0){
			mNewMsgText.setVisibility(View.VISIBLE);
            // Counts above 9999 are shortened by AndroidUtil.getK inside the format string.
            // Smaller counts are shown as plain digits.
            if(newsCount > 9999){
                mNewMsgText.setText(String.format(this.getResources().getString(R.string.format_message_news_count), (AndroidUtil.getK(newsCount))));
            }else{
                mNewMsgText.setText(String.valueOf(newsCount));
            }
        }else{
            // A zero or negative count uses INVISIBLE and keeps the badge's space, while
            // updateDataText uses GONE. Both write to the same text view, so the last call wins.
            mNewMsgText.setVisibility(View.INVISIBLE);
        }
	}
	
	public void updateDataIcon(boolean isHasNew){
		if(isHasNew){
			mNewMsgIcon.setVisibility(View.VISIBLE);
		}else{
			mNewMsgIcon.setVisibility(View.GONE);
		}
	}
	
	public void updateDataText(boolean isHasNew){
		if(isHasNew){
			mNewMsgText.setVisibility(View.VISIBLE);
			mNewMsgText.setText("new");
		}else{
			mNewMsgText.setVisibility(View.GONE);
		}
	}
	

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
