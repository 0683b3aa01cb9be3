/*
 * Switches the comment input area of the host activity among voice input, text with the soft
 * keyboard, text with the emotion board, and text-only with the voice switch hidden. The
 * constructor must run after the activity's layout is set, because it looks up every view by id
 * and wires the toggle buttons. Each mode setter first adjusts visibility and button icons, then
 * stores the mode through setCurrentInputModel, which calls updateView on the callbacks. A small
 * option panel is placed above its button in a posted runnable so its measured size can be read.
 * Tap-to-open and hide requests also go through the handler created in the constructor.
 */
package com.zalrano.view.pictures.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.activity.view.EmotionComponent;
import com.zalrano.activity.view.ObserveLocationChangedButton;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.DisplayHelper;

public class EditPostCommentListInputChanger {
	@SuppressWarnings("unused")
	private static final String TAG = "InputChanger";
	
	/**
	 * Of the five modes, only VOICE, WORDS_KEY_BOARD and WORDS_EMOTION_BOARD are ever stored as
	 * the current mode. WORDS and NO_VOICE are requests to setInputMethod that end in
	 * WORDS_KEY_BOARD.
	 */
	public static final int INPUT_MODEL_VOICE = 1;
	
	public static final int INPUT_MODEL_WORDS = 2;
	
	public static final int INPUT_MODEL_WORDS_KEY_BOARD = 3;
	
	public static final int INPUT_MODEL_WORDS_EMOTION_BOARD = 4;
	
	public static final int INPUT_MODEL_NO_VOICE = 5;
	
	private InputChangerCallBacks vCallbacks;
	
	private Activity vActivity;
	/**
	 * Starts as VOICE without any view change being applied; the views only match a mode after
	 * setInputMethod or a button tap.
	 */
	public int vCurrentInputModel = INPUT_MODEL_VOICE;
	private Handler vHandler;
	
	public interface InputChangerCallBacks {
		public void updateView();
		public void doSendMsg();
	}
	
	public EditPostCommentListInputChanger(Context context, InputChangerCallBacks callbacks) {
		// The context is cast to Activity, so passing any other Context fails here.
		vActivity = (Activity) context;
		vCallbacks = callbacks;
		vHandler = new Handler();
		
		initViews();
	}

	private View vCommandSwitchVoiceWordsInputBtn;
	private View vCommandSwitchWordsKeyboardEmotionInputBtn;
	private View vCallWordsInputOptionsBtn;
	private View vVoiceInputTotalLayout;
	private View vWordsInputTotalLayout;
	private View vWordsInputOptionLayout;
	private EditText vEditText;
	private EmotionComponent vEmotionComponent;
	
	private void initViews() {
		vCommandSwitchVoiceWordsInputBtn = vActivity.findViewById(R.id.edit_post_comment_list_input_command_button);
		vCommandSwitchWordsKeyboardEmotionInputBtn = vActivity.findViewById(R.id.edit_post_comment_list_call_emotion_btn);
		vCallWordsInputOptionsBtn = vActivity.findViewById(R.id.edit_post_comment_list_input_normalboard_call_options_button);
		vVoiceInputTotalLayout = vActivity.findViewById(R.id.edit_post_comment_list_input_voice_layout);
		vWordsInputTotalLayout = vActivity.findViewById(R.id.edit_post_comment_list_input_normalbord_layout);
		vWordsInputOptionLayout = vActivity.findViewById(R.id.edit_post_comment_list_input_normalboard_call_options_layout);
		vEditText = (EditText)vActivity.findViewById(R.id.edit_post_comment_list_input_normalboard_editext);
		vEmotionComponent = (EmotionComponent) vActivity.findViewById(R.id.edit_post_comment_list_emotion_component);
		
		vEmotionComponent.activateEmotion(new EmotionComponent.EmotionComponentCallBacks(){

			@Override
			public View.OnClickListener getSubmitListener() {
				return new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if ( null != vCallbacks ) {
							vCallbacks.doSendMsg();
						}
					}
				};
			}

			@Override
			public EditText getEidtText() {
				// Looks the edit text up again by the same id as vEditText rather than reusing the
				// field, so both refer to the same view.
				return (EditText)vActivity.findViewById(R.id.edit_post_comment_list_input_normalboard_editext);
			}
		});
		
		vCommandSwitchVoiceWordsInputBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any mode other than VOICE counts as text, so a tap from the emotion-board mode
				// also switches to voice.
				if (vCurrentInputModel == INPUT_MODEL_VOICE) {
					setToWordsInputModel();
				} else {
					setToVoiceInputModel();
				}
			}
		});
		
		vCallWordsInputOptionsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the options button closes the panel when it is fully visible; otherwise
				// it asks for the panel to be placed and shown.
				if (vWordsInputOptionLayout.getVisibility() == View.VISIBLE) {
					vWordsInputOptionLayout.setVisibility(View.GONE);
				} else {
					locateWordsOptionLayout(true);
				}
			}
		});
		
		((ObserveLocationChangedButton)vCallWordsInputOptionsBtn).setLocatonChangedCallbacks(new ObserveLocationChangedButton.OnLocationChangedCallBack() {

			@Override
			public void doWhenLocationChanged() {
				hideWordsInputOptionLayout();
				if ( vEditText != null ) {
					vEditText.requestFocus();
				}
			}
		});
		
		vCommandSwitchWordsKeyboardEmotionInputBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only toggles between the two text sub-modes; in voice mode the tap does nothing.
				if (vCurrentInputModel == INPUT_MODEL_WORDS_EMOTION_BOARD) {
					setInputMethod(INPUT_MODEL_WORDS_KEY_BOARD);
				} else if ( vCurrentInputModel == INPUT_MODEL_WORDS_KEY_BOARD ) {
					setInputMethod(INPUT_MODEL_WORDS_EMOTION_BOARD);
				}
			}
		});
	}
	
	public void setInputMethod(int inputmodel) {
		switch (inputmodel) {
		case INPUT_MODEL_VOICE: {
			setToVoiceInputModel();
		}
			break;
		case INPUT_MODEL_WORDS: {
			setToWordsInputModel();
		}
			break;
		case INPUT_MODEL_WORDS_KEY_BOARD: {
			setToWordsKeyBoardInputModel();
		}
			break;
		case INPUT_MODEL_WORDS_EMOTION_BOARD: {
			setToWordsEmotionInputModel();
		}
			break;
		case INPUT_MODEL_NO_VOICE: {
			setToOnlyWordsInputModel();
		}
			break;
		default:
			break;
		}
	}
	
	private void setToOnlyWordsInputModel() {
		// Nothing in this class makes the voice switch visible again, so after this request the
		// other setters leave it hidden.
		vCommandSwitchVoiceWordsInputBtn.setVisibility(View.GONE);
		setToWordsInputModel();
	}
	
	private void setToVoiceInputModel() {
		vWordsInputTotalLayout.setVisibility(View.GONE);
		vWordsInputOptionLayout.setVisibility(View.GONE);
		vVoiceInputTotalLayout.setVisibility(View.VISIBLE);
		vCommandSwitchVoiceWordsInputBtn.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
		// Hiding the words board closes the keyboard and the emotion board before the mode is
		// recorded as VOICE.
		hideWordsBoard();
		setCurrentInputModel(INPUT_MODEL_VOICE);
	}
	
	private void setToWordsInputModel() {
		vVoiceInputTotalLayout.setVisibility(View.GONE);
		vWordsInputTotalLayout.setVisibility(View.VISIBLE);
		vCommandSwitchVoiceWordsInputBtn.setBackgroundResource(R.drawable.seven_input_call_voice_selector);
		// show keyboard
		setToWordsKeyBoardInputModel();
	}
	
	private void setToWordsKeyBoardInputModel() {
		vCommandSwitchWordsKeyboardEmotionInputBtn.setBackgroundResource(R.drawable.seven_input_call_emotion_selector);
		vWordsInputOptionLayout.setVisibility(View.GONE);
		
		vEmotionComponent.hideEmotionBoard();
		showKeyBoard();
		
		// The mode is recorded, and updateView is called, only after the emotion board is hidden
		// and the keyboard requested, so callbacks see the finished visibility.
		setCurrentInputModel(INPUT_MODEL_WORDS_KEY_BOARD);
	}
	
	private void setToWordsEmotionInputModel() {
		vCommandSwitchWordsKeyboardEmotionInputBtn.setBackgroundResource(R.drawable.seven_input_call_keyboard_selector);
		vWordsInputOptionLayout.setVisibility(View.GONE);
		
		hideKeyBoard();
		// The keyboard hides at once, but the emotion board appears 100 ms later, after the mode
		// has already been set to WORDS_EMOTION_BOARD.
		showEmotionBoard();
		
		setCurrentInputModel(INPUT_MODEL_WORDS_EMOTION_BOARD);
	}
	
	private void setCurrentInputModel(int inputModel) {
		vCurrentInputModel = inputModel;
		if ( vCallbacks != null ) {
			vCallbacks.updateView();
		}
	}
	
	// places the option layout centred above the options button once the layout has been measured
	private void locateWordsOptionLayout(boolean isCall) {
		if (vCallWordsInputOptionsBtn != null && vWordsInputOptionLayout != null) {
			// With isCall false the panel is only repositioned when it is already visible.
			// INVISIBLE, unlike GONE, keeps it in layout so it has a size to measure.
			if (vWordsInputOptionLayout.getVisibility() == View.VISIBLE || isCall) {
				vWordsInputOptionLayout.setVisibility(View.INVISIBLE);
				// Posting defers the size reads to a later message, after the visibility change
				// has had a chance to be laid out.
				handPost(new Runnable() {
					@Override
					public void run() {
						if (vCallWordsInputOptionsBtn != null
								&& vWordsInputOptionLayout != null) {
							Rect optionBtnRect = new Rect();
							DisplayHelper
									.getViewRectInWindows(vCallWordsInputOptionsBtn, optionBtnRect);
							int optionLayoutWidth = vWordsInputOptionLayout
									.getWidth();
							int optionLayoutHeight = vWordsInputOptionLayout
									.getHeight();
							int notificationHeight = DisplayHelper
									.getNotificationBarHeight(vWordsInputOptionLayout);
							// Centres the panel horizontally on the button: for a button spanning
							// 100 to 200 and a panel 80 wide, left = 150 - 40 = 110.
							int left = (int) (optionBtnRect.right * 0.5
									+ optionBtnRect.left * 0.5 - optionLayoutWidth * 0.5);
							// Places the panel just above the button. The window rect includes the
							// notification bar, so its height is taken off: for top 900, a panel
							// 120 high and a bar 50 high, top = 730.
							int top = optionBtnRect.top - optionLayoutHeight
									- notificationHeight;

							// New params pin the panel to the parent's top-left, so the margins
							// act as absolute coordinates inside the RelativeLayout.
							RelativeLayout.LayoutParams optionLayoutLP = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							optionLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							optionLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							optionLayoutLP.setMargins(left, top, 0, 0);
							vWordsInputOptionLayout
									.setLayoutParams(optionLayoutLP);

							vWordsInputOptionLayout.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}
	
	private void handPost(Runnable r) {
		if (vHandler != null && r != null) {
			vHandler.post(r);
		}
	}
	
	/**
	 * Like handPost, this silently drops the runnable when the handler or the runnable is null;
	 * the delay is in milliseconds.
	 */
	private void handPostDelayed(Runnable r, int delay) {
		if (vHandler != null && r != null) {
			vHandler.postDelayed(r, delay);
		}
	}
	
	public int getCurrentModel() {
		return vCurrentInputModel;
	}
	
	public void hideWordsBoard() {
		if ( vEditText != null ) {
			AndroidUtil.hideKeyBoard(vEditText);
			hideEmotionBoard();
			locateWordsOptionLayout(false);
		}
	}
	
	public void showWordsBoard() {
		showKeyBoard();
	}
	
	public void showKeyBoard() {
		if ( vEditText != null ) {
			// The emotion board is hidden before the keyboard is requested, so the two boards are
			// not both shown by this path.
			hideEmotionBoard();
			AndroidUtil.showKeyBoard(vEditText);
			hideWordsInputOptionLayout();
		}
	}
	
	public void hideKeyBoard() {
		if ( vEditText != null ) {
			AndroidUtil.hideKeyBoard(vEditText);
			hideWordsInputOptionLayout();
		}
	}
	
	public void showEmotionBoard() {
		handPostDelayed(new Runnable(){
			@Override
			public void run() {
				if ( vEmotionComponent != null ) {
					vEmotionComponent.showEmotionBoard(false);
					hideWordsInputOptionLayout();
				}
			}
		}, 100);
	}
	
	public void hideEmotionBoard() {
		if ( vEmotionComponent != null ) {
			vEmotionComponent.hideEmotionBoard();
			hideWordsInputOptionLayout();
		}
	}
	
	/**
	 * @return true if the emotion board was visible and has been closed
	 */
	public boolean tryCloseEmotionBoard() {
		if ( vEmotionComponent != null && vEmotionComponent.isEmotionBoardVisiable() ) {
			hideEmotionBoard();
			return true;
		} else {
			return false;
		}
	}
	
	
	public void hideWordsInputOptionLayout() {
		// Only a fully VISIBLE panel is set GONE. A panel left INVISIBLE by a pending placement
		// stays as it is, and the posted runnable still shows it.
		if ( vWordsInputOptionLayout != null && vWordsInputOptionLayout.getVisibility() == View.VISIBLE ) {
			vWordsInputOptionLayout.setVisibility(View.GONE);
		}
	}
}
