/*
 * Tab strip that rebuilds itself for one of five styles. setStyle inflates the style's layout and
 * finds the tab views and news marks through fixed id arrays. It tags each tab with its index and
 * reapplies the stored click listener. STYLE_MAIN_MIDDLE, STYLE_MAIN_RIGHT and STYLE_SQUARE share
 * one three-tab layout and differ only in labels. selectView sets the selected states and records
 * mIndicatorIndex; onLayout then moves the underline to centre it under that tab. The style comes
 * from the indicatorStyle XML attribute, defaulting to STYLE_MAIN_MIDDLE.
 */
package com.zalrano.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;

/**
 * @name			: CustomViewIndicator
 * @description		: 顶部Tab指示器: a row of tabs with a "news" mark each and a line under the
 *					  selected one. Each tab's view keeps its id and has its index (Integer) as tag.
 */
public class CustomViewIndicator extends RelativeLayout{

	public static final int STYLE_MAIN_MIDDLE		= 1;	//动态 热门 话题
	public static final int STYLE_MAIN_RIGHT		= 2;	//关注 粉丝 达人
	public static final int STYLE_AT_PEOPLE			= 3;	//最近 极图 新浪 QQ
	public static final int STYLE_SQUARE			= 4;	//效果 推荐 标签
	public static final int STYLE_MESSAGE_CENTER	= 5;	//公告 评论 @ 赞 私信

	/**
	 * Ids ordered by tab position; TOP_ITEMS, TOP_TEXTS and TOP_NEWS must keep the same order and
	 * length.
	 */
	private static final int[] TOP_ITEMS = {R.id.seven_main_middle_layout_top_indicator_event_layout,
		R.id.seven_main_middle_layout_top_indicator_hot_layout, R.id.seven_main_middle_layout_top_indicator_topic_layout};
	private static final int[] TOP_TEXTS = {R.id.seven_main_middle_layout_top_indicator_event_textview,
		R.id.seven_main_middle_layout_top_indicator_hot_textview, R.id.seven_main_middle_layout_top_indicator_topic_textview};
	private static final int[] TOP_NEWS = {R.id.seven_main_middle_layout_top_indicator_event_news_dot_image,
		R.id.seven_main_middle_layout_top_indicator_hot_news_dot_image, R.id.seven_main_middle_layout_top_indicator_topic_news_dot_image};
	private static final int[] AT_PEOPLE_ITEMS = {R.id.seven_indicator_at_people_layout_index_one_layout,
		R.id.seven_indicator_at_people_layout_index_two_layout, R.id.seven_indicator_at_people_layout_index_three_layout,
		R.id.seven_indicator_at_people_layout_index_four_layout};
	private static final int[] MESSAGE_CENTER_ITEMS = {R.id.seven_indicator_style_message_center_item_notice,
		R.id.seven_indicator_style_message_center_item_comment, R.id.seven_indicator_style_message_center_item_at,
		R.id.seven_indicator_style_message_center_item_likes, R.id.seven_indicator_style_message_center_item_private};
	private static final int[] MESSAGE_CENTER_NEWS = {R.id.seven_indicator_style_message_center_item_notice_news,
		R.id.seven_indicator_style_message_center_item_comment_news, R.id.seven_indicator_style_message_center_item_at_news,
		R.id.seven_indicator_style_message_center_item_likes_news, R.id.seven_indicator_style_message_center_item_private_news};

	/**
	 * -1 matches no style, so the first setStyle always inflates.
	 */
	private int mStyle = -1;
	/**
	 * Empty until a style is set, so loops over the tabs do nothing before inflation.
	 */
	private View[] mItems = new View[0];
	private View[] mNews = new View[0];
	private View mIndicatorImage = null;
	private int mIndicatorIndex = 0;
	private OnClickListener mOnItemClickListener = null;

	public CustomViewIndicator(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomViewIndicator(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}

	public CustomViewIndicator(Context context){
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs){
		int style = STYLE_MAIN_MIDDLE;
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomViewIndicator);
			style = typedArray.getInt(R.styleable.CustomViewIndicator_indicatorStyle, STYLE_MAIN_MIDDLE);
			typedArray.recycle();
		}
		setStyle(style);
	}

	/**
	 * 设置样式: inflates the tabs of the style (STYLE_*) and selects the first one
	 */
	public void setStyle(int style){
		// Setting the same style again keeps the current views and selection.
		if(style == mStyle){
			return;
		}
		mStyle = style;
		// Old tabs are removed, so views obtained under an earlier style are no longer in this
		// layout.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int[] items;
		int[] news;
		switch(style){
		case STYLE_AT_PEOPLE:
			inflater.inflate(R.layout.seven_indicator_at_people_layout, this);
			items = AT_PEOPLE_ITEMS;
			// The @ style has no news marks; mNews ends up empty and both news setters ignore
			// every index.
			news = null;
			mIndicatorImage = findViewById(R.id.seven_indicator_at_people_layout_indicator_image);
			break;
		case STYLE_MESSAGE_CENTER:
			inflater.inflate(R.layout.seven_indicator_style_message_center, this);
			items = MESSAGE_CENTER_ITEMS;
			news = MESSAGE_CENTER_NEWS;
			mIndicatorImage = findViewById(R.id.seven_indicator_style_message_center_indicator_image);
			break;
		// Covers STYLE_MAIN_MIDDLE, STYLE_MAIN_RIGHT, STYLE_SQUARE and any unknown value.
		default:
			inflater.inflate(R.layout.seven_main_middle_layout_top_indicator, this);
			items = TOP_ITEMS;
			news = TOP_NEWS;
			mIndicatorImage = findViewById(R.id.seven_main_middle_layout_top_indicator__image);
			int[] texts;
			if(style == STYLE_MAIN_RIGHT){
				texts = new int[]{R.string.value_mine_info_focus_people, R.string.value_mine_info_fans, R.string.value_mine_info_stars};
			}else if(style == STYLE_SQUARE){
				texts = new int[]{R.string.TKN_Square_update_effect, R.string.TKN_Square_update_commend, R.string.TKN_Square_update_tag};
			}else{
				texts = new int[]{R.string.value_event_title, R.string.value_hot_title, R.string.value_topic_title};
			}
			for(int i = 0; i < TOP_TEXTS.length; i++){
				((TextView)findViewById(TOP_TEXTS[i])).setText(texts[i]);
			}
			break;
		}
		mItems = new View[items.length];
		mNews = new View[news == null ? 0 : news.length];
		for(int i = 0; i < items.length; i++){
			mItems[i] = findViewById(items[i]);
			mItems[i].setTag(Integer.valueOf(i));
			// The listener stored earlier, possibly null, carries over to the new tabs.
			mItems[i].setOnClickListener(mOnItemClickListener);
		}
		for(int i = 0; i < mNews.length; i++){
			mNews[i] = findViewById(news[i]);
			mNews[i].setVisibility(View.GONE);
		}
		// Every style change starts with the first tab selected.
		selectView(0);
	}

	/**
	 * @ 人的样式, showing only the first count tabs
	 */
	public void setStyleAtPeple(int count){
		setStyle(STYLE_AT_PEOPLE);
		// A count above four shows every tab; 0 or less hides them all.
		for(int i = 0; i < mItems.length; i++){
			mItems[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Every tab reports its clicks here; the view passed keeps its id and index tag.
	 */
	public void setOnItemClickListener(OnClickListener listener){
		mOnItemClickListener = listener;
		for(View item : mItems){
			item.setOnClickListener(listener);
		}
	}

	/**
	 * 选中某一项: the tab at index is selected, the others not, and the line moves under it
	 */
	public void selectView(int index){
		for(int i = 0; i < mItems.length; i++){
			mItems[i].setSelected(i == index);
		}
		selectIndicatorView(index);
	}

	/**
	 * Moves only the line under the tab at index.
	 */
	public void selectIndicatorView(int index){
		// An out-of-range index leaves the line where it was, although selectView has already
		// updated the selected states.
		if(index < 0 || index >= mItems.length){
			return;
		}
		mIndicatorIndex = index;
		// The line moves in onLayout, so a layout pass is requested.
		requestLayout();
	}

	/**
	 * 新消息提示点
	 */
	public void setIndicatorNewsIcons(boolean show, int index){
		if(index >= 0 && index < mNews.length){
			mNews[index].setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 新消息数目: a count above 0 is shown on the tab at index, otherwise nothing
	 */
	public void setIndicatorNewsIcons(int count, int index){
		if(index >= 0 && index < mNews.length){
			// The count is written only when the mark is a TextView; other marks only toggle
			// visibility.
			if(mNews[index] instanceof TextView){
				((TextView)mNews[index]).setText(String.valueOf(count));
			}
			mNews[index].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		if(mIndicatorImage != null && mIndicatorIndex < mItems.length){
			View item = mItems[mIndicatorIndex];
			// Items sit in one row directly inside the layout's root.
			View row = (View)item.getParent();
			// Row left plus tab left gives the tab's x here; subtracting the line's laid-out left
			// and adding half the width difference centres it. A tab at 200, 120 wide, with a
			// 40-wide line laid out at 0 gives 240.
			mIndicatorImage.setTranslationX(row.getLeft() + item.getLeft() - mIndicatorImage.getLeft()
					+ (item.getWidth() - mIndicatorImage.getWidth()) / 2);
		}
	}
}
