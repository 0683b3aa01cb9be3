/*
 * Builds one page of the pager-style emotion keyboard: a grid of that page's emotions with a
 * delete cell in its bottom-right corner. The constructor passes the EditText and the page index
 * to the base class as trailing arguments, and initView reads them back as params[0] and
 * params[1], so their order and types must match. initView hides the send button, shows the delete
 * image, sizes the layout and wires the delete cell to the shared listener.
 */
package com.zalrano.emotion.input;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.model.DataHolderKeyParamsBaseClass;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.util.DisplayHelper;
import com.zalrano.view.ViewHolderBaseClass;

public class EmotionKeyBoardViewPagerItemViewHolder extends ViewHolderBaseClass {

	private EmotionGridAdapter mAdapter;
	private GridView mGridView;
	private ImageView mDelBtn;
	private Button mSendBtn;
	private View mActionBtnLayout;

	public EmotionKeyBoardViewPagerItemViewHolder(Context context,EditText editText ,int locationInPages) {
		super(context, R.layout.emotion_grid_style_simple ,null,null,null,editText,locationInPages);
	}

	@Override
	public void initView(DataProviderBaseClass dataHandle, DataHolderKeyParamsBaseClass pageParamsHolder,Object... params) {
		mGridView = (GridView)getRootView().findViewById(R.id.emotion_grid_style_simple_gridview);
		mActionBtnLayout = getRootView().findViewById(R.id.emotion_grid_style_simple_action_button_layout);
        mSendBtn = (Button)getRootView().findViewById(R.id.emotion_grid_style_simple_action_button);
        // The simple layout is reused here, so its submit button is hidden and the delete image is
        // shown in its place.
        mSendBtn.setVisibility(View.GONE);
        mDelBtn = (ImageView)getRootView().findViewById(R.id.emotion_grid_style_simple_del_image);
        mDelBtn.setVisibility(View.VISIBLE);
        mActionBtnLayout.setClickable(true);
        mActionBtnLayout.setVisibility(View.VISIBLE);

        // Sizing runs before the adapter is created; both read the integer column count from the
        // grid's tag.
        fineTuneView();
        mAdapter = new EmotionGridAdapter(mGridView, (EditText)params[0],(Integer)params[1]);

        // The shared delete listener finds its EditText in this tag.
        mActionBtnLayout.setTag((EditText)params[0]);
        mActionBtnLayout.setOnClickListener(EmotionInputFactoryVersionTwo.mDeleteButtonListener);
    }
	
	/**
	 * fineTuneView after setup view
	 */
	private void fineTuneView(){
		if(mGridView.getTag() != null){
			try {
				//1. get grid column per page
				int columnPerPage = Integer.parseInt(mGridView.getTag().toString());
				
				//2. calculated top/left/right/bottom padding in gridview
				int gridItemWidth = (int)(DisplayHelper.DISPLAY_WIDTH / columnPerPage);
				// Uses the same padding split as the simple style: a 1080-pixel width with 7
				// columns gives 154-pixel cells and a remainder of 2, so one pixel goes on each
				// side.
				int emptyPadding = (int)(DisplayHelper.DISPLAY_WIDTH % columnPerPage);
				int paddingLeft = emptyPadding / 2;
				int paddingRight = emptyPadding / 2 + emptyPadding % 2;//当余数为单数时候，右方多1px的padding
				int paddingTop = 0;
				int paddingBottom = 0;
				
				//3. set grid padding
				mGridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

				//4.change button layout's width and height
				int buttonLayoutWidth = gridItemWidth * 1;
				// The delete block is one cell wide and one cell high, aligned to the grid's
				// bottom-right corner.
				int buttonLayoutHeight = gridItemWidth;
				
				//5. set relative layout parmas
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonLayoutWidth, buttonLayoutHeight);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.emotion_grid_style_simple_gridview);
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.emotion_grid_style_simple_gridview);
				mActionBtnLayout.setLayoutParams(params);
				
			} catch (Exception e) {
			}
		}
	}
}
