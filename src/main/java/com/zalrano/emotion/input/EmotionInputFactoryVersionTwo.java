/*
 * Builds the emotion input panel in one of two styles and holds the delete handler shared by the
 * grids. createEmotionLayout dispatches on the style constant: the simple style inflates a single
 * grid bound to page 0, with a submit button sized by fineTuneStyleSimple, while the pager style
 * delegates to EmotionKeyBoardViewPagerViewHolder. The callbacks object supplies the EditText,
 * whose context inflates the views and whose text is edited, plus the submit listener.
 * mDeleteButtonListener expects the target EditText in the clicked view's tag and removes either
 * one character or a whole bracketed emotion token before the cursor.
 */
package com.zalrano.emotion.input;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.util.DisplayHelper;

public class EmotionInputFactoryVersionTwo {

	//对于表情显示样式，对应的meteria做相应的变化
	public static final int EMOTION_STYLE_SIMPLE = 1;
	public static final int EMOTION_STYLE_VIEWPAGER = 2;
	
	protected static final String TAG = "EmotionInputFactoryVersionTwo";

	/**
	 * Returns null when callBacks is null or the style matches neither constant.
	 */
	public static View createEmotionLayout(final int emotionStyle ,final EmotionInputFactoryVersionTwoCallBacks callBacks){
		View returnView = null;

		if(callBacks != null){
			switch (emotionStyle) {
			case EMOTION_STYLE_SIMPLE:
				returnView = createEmotionStyleSimple(callBacks);
				break;
			case EMOTION_STYLE_VIEWPAGER:
				returnView = new EmotionKeyBoardViewPagerViewHolder(callBacks).getRootView();
				break;
			default:
				break;
			}
		}
		return returnView;
	}
	
	private static View createEmotionStyleSimple(final EmotionInputFactoryVersionTwoCallBacks callBacks){

		View emotionView = LayoutInflater.from(callBacks.getEditText().getContext()).inflate(R.layout.emotion_grid_style_simple, null);

		//setup view
		initStyleSimpleView(callBacks,emotionView);

		return emotionView;
	}
	
	private static void initStyleSimpleView(final EmotionInputFactoryVersionTwoCallBacks callBackS ,View rootView){

		//1.setup grid view
		GridView grid = (GridView)rootView.findViewById(R.id.emotion_grid_style_simple_gridview);
		fineTuneStyleSimple(rootView);

		// Page index 0 makes the simple style show only the first page's emotions.
		EmotionGridAdapter adaper = new EmotionGridAdapter(grid, callBackS.getEditText(),0);
        grid.setAdapter(adaper);

        //add button
        Button button = (Button)rootView.findViewById(R.id.emotion_grid_style_simple_action_button);
        button.setOnClickListener(callBackS.getSubmitListener());
	}

	/**
	 * fineTuneView after setup view
	 * @param rootView
	 */
	private static int fineTuneStyleSimple(View rootView){
		GridView grid = (GridView)rootView.findViewById(R.id.emotion_grid_style_simple_gridview);
		RelativeLayout buttonLayout = (RelativeLayout)rootView.findViewById(R.id.emotion_grid_style_simple_action_button_layout);

		if(grid.getTag() != null){
			try {
				//1. get grid column per page
				int columnPerPage = Integer.parseInt(grid.getTag().toString());

				//2. calculated top/left/right/bottom padding in gridview
				int gridItemWidth = (int)(DisplayHelper.DISPLAY_WIDTH / columnPerPage);
				// The pixels left over after whole cells are split across the two sides, with the
				// odd one going right. A width of 1081 with 7 columns gives 154-pixel cells and a
				// remainder of 3, so padding is 1 on the left and 2 on the right.
				int emptyPadding = (int)(DisplayHelper.DISPLAY_WIDTH % columnPerPage);
				int paddingLeft = emptyPadding / 2;
				int paddingRight = emptyPadding/2 + emptyPadding%2;//当余数为单数时候，右方多1px的padding
				int paddingTop = 0;
				int paddingBottom = 0;

				//3. set grid padding
				grid.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

				//4.change button layout's width and height
				int buttonLayoutWidth = gridItemWidth * 2;
				// The action button block is two cells wide and one cell high, pinned to the
				// grid's bottom-right corner.
				int buttonLayoutHeight = gridItemWidth;

				//5. set relative layout parmas
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonLayoutWidth, buttonLayoutHeight);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.emotion_grid_style_simple_gridview);
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.emotion_grid_style_simple_gridview);
				buttonLayout.setLayoutParams(params);

				return columnPerPage;
			} catch (Exception e) {
			}
		}


		// Reached when the tag is missing or a step above throws, since the catch discards the
		// exception.
		return 0;
	}

	/**
	 * the call back that used to provide some params</br>
	 * Such as set the button that used to submit , presume that you provide the submit button
	 * declare in xml */
	public interface EmotionInputFactoryVersionTwoCallBacks{
		/**
		 * In the shown code only the simple style attaches this to its action button; the pager
		 * style does not call it.
		 */
		public View.OnClickListener getSubmitListener();
		/**
		 * Its context inflates the panel, and its text is what the inserts and deletes edit.
		 */
		public EditText getEditText();
	}

	public static final View.OnClickListener mDeleteButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views whose tag is not an EditText are ignored, so callers must put the target field
			// in the tag before invoking this.
			if(v.getTag() instanceof EditText){
				EditText editText  = (EditText)v.getTag();
				Editable editable = editText.getText();

				int curIndex = editText.getSelectionEnd();
				Editable str = null;
				String edStr = "";
				if (curIndex >= 0) {
					edStr = editable.subSequence(curIndex, editText.getText().length())
							.toString();//先不去处理 光标后面的字符串，只是对光标前的字符串进行处理
					str = (Editable) editable.subSequence(0, curIndex);
				} else {
					str = (Editable) editable.subSequence(0, 0);
				}

				/**
				 * 如果收到字符串以]结尾且以[结尾在10位以内，
				 * 则进行匹配，否则直接去掉末尾字符
				 */
				int omitLength = 1;
				int deleteLength = 1;
				int strLength = str.length();
				// A prefix of one or two characters skips token matching and loses one character;
				// an empty prefix returns with the field unchanged.
				if(strLength > 2){
					if(str.charAt(strLength-1) == ']'){

						// Walks backward from the closing bracket, looking for '[' just before
						// index i. omitLength counts the characters after the '[' and stops at 10,
						// so longer runs fall back to a single-character delete.
						for(int i = strLength - 1 , maxLength = 10; i > 0 && omitLength <= maxLength;omitLength++,i--){

							if(str.charAt(i-1) == '['){

								// Here omitStr runs from '[' to the end. For "ab[xy]" it is
								// "[xy]", and a known emotion makes deleteLength 4, so the whole
								// token is deleted.
								CharSequence omitStr = str.subSequence(strLength - 1 - omitLength, strLength);
								if(SmileyParser.getInstance().hasTheEmotion(omitStr)){
									deleteLength = omitLength+1;
								}
								// Stops at the first '[' found even when the text is not a known
								// emotion, which keeps deleteLength at 1.
								break;
							}
						}
					}
				}else if(strLength == 0){
					return;
				}
				// Deletes from the prefix only; the tail is re-appended unchanged below.
				str.delete(strLength - deleteLength, strLength);
				editText.setText(SmileyParser.getInstance().addSmileySpans(str.toString() + edStr));// 将新的Editable设置成内容
				// str now ends where the deletion happened, so its length is the new cursor index.
				editText.setSelection(str.length()); // 设置光标在正确位置
			}

		}
	};
}
