/*
 * Hosts an emotion input board and switches between it and the soft keyboard. activateEmotion
 * supplies the EditText and submit listener and builds the board once, hidden.
 * onekeyAuthoriseVisiabilityControl then creates an InputChanger, which wires a switcher view's
 * clicks and the EditText's touches to a small state machine over the INPUT_MODEL_STATE constants.
 * Each state change shows or hides the board and keyboard, then reports to InputChangerCallBacks.
 * While the board is visible, the host activity's XSlide gesture detector is paused.
 * activateEmotion must come first: InputChanger steps do nothing while mCallBacks is null, and
 * showing or hiding needs the board.
 */
package com.zalrano.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrano.activity.R;
import com.zalrano.emotion.input.EmotionInputFactoryVersionTwo;
import com.zalrano.util.AndroidUtil;
import com.zalrano.view.ZalraNoActivity;
import com.zalrano.view.ZalranoFragmentActivity;

public class EmotionComponent extends RelativeLayout {

	private static final String TAG = "EmotionComponent";

	public static final int EMOTION_BOARD_BOTTON_STYLE_SEND = 1;
	public static final int EMOTION_BOARD_BOTTON_STYLE_CONFIRM = 2;

	/**
	 * Button style the board was built with; -1 until initEmotion runs.
	 */
	private int mCurrentEmotionStyle = -1;

	/**
	 * Input states for InputChanger; the NO_INPUT_CURRENT variants record the mode but leave both
	 * board and keyboard hidden.
	 */
	public static final int INPUT_MODEL_STATE_INIT = 1;
	public static final int INPUT_MODEL_STATE_EMOTION = 2;
	public static final int INPUT_MODEL_STATE_KEYBOARD = 3;
	public static final int INPUT_MODEL_STATE_EMOTION_NO_INPUT_CURRENT = 4;
	public static final int INPUT_MODEL_STATE_KEYBOARD_NO_INPUT_CURRENT = 5;
	public static final int INPUT_MODEL_STATE_HIDE_CURRENT_AND_KEEP_STATE = 6;

	private View mEmotion;

	/**
	 * Tracks the requested visibility, not the view's; showEmotionBoard sets it before a delayed
	 * show takes effect.
	 */
	private boolean bIsEmotionVisiable = false;

	private EmotionComponentCallBacks mCallBacks = null;

	public EmotionComponent(Context context) {
		super(context);
		init();
	}

	private void init() {
		initChild();
	}

	private void initChild() {
	}

	public EmotionComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EmotionComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Supplied through activateEmotion. Its EditText is the one the keyboard is shown for and
	 * hidden from, and the one whose touches switch to keyboard mode.
	 */
	public interface EmotionComponentCallBacks {
		public EditText getEidtText();

		public OnClickListener getSubmitListener();
	}

	private void initEmotion() {
		// Builds the board only once, and only after callbacks exist. A later activateEmotion just
		// replaces mCallBacks; the factory callbacks below read it at each call, so the existing
		// board uses the new ones.
		if (getChildCount() <= 0 && mCallBacks != null) {
			mEmotion = EmotionInputFactoryVersionTwo
					.createEmotionLayout(
							EMOTION_BOARD_BOTTON_STYLE_CONFIRM,
							new EmotionInputFactoryVersionTwo.EmotionInputFactoryVersionTwoCallBacks() {

								@Override
								public OnClickListener getSubmitListener() {
									return mCallBacks.getSubmitListener();
								}

								@Override
								public EditText getEditText() {
									return mCallBacks.getEidtText();
								}
							});

			mCurrentEmotionStyle = EMOTION_BOARD_BOTTON_STYLE_CONFIRM;

			// The board starts hidden; showEmotionBoard reveals it.
			mEmotion.setVisibility(View.GONE);

			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mEmotion.setLayoutParams(params);

			addView(mEmotion);
		}
	}

	private Button getEmotionBoardSendButton() {
		// Returns null unless the board was built with the send style; initEmotion builds it with
		// the confirm style.
		Button mSendButton = null;
		if (mEmotion == null
				|| mCurrentEmotionStyle != EMOTION_BOARD_BOTTON_STYLE_SEND) {
			return mSendButton;
		}
		mSendButton = (Button) mEmotion
				.findViewById(R.id.emotion_grid_style_simple_action_button);

		return mSendButton;
	}

	/**
	 * Relabels the board's action button. It does nothing while getEmotionBoardSendButton returns
	 * null, and it ignores unknown styles.
	 */
	public void setEmotionBoardSendButton(int buttonStyle) {
		if (getEmotionBoardSendButton() != null) {
			switch (buttonStyle) {
			case EMOTION_BOARD_BOTTON_STYLE_CONFIRM:
				getEmotionBoardSendButton().setText(
						R.string.TKN_emo_text_board_bottom_left_button_confirm);
				break;

			case EMOTION_BOARD_BOTTON_STYLE_SEND:
				getEmotionBoardSendButton().setText(
						R.string.TKN_emo_text_board_bottom_left_button_send);
				break;
			}
		}
	}

	public void activateEmotion(EmotionComponentCallBacks callbacks) {
		mCallBacks = callbacks;
		initEmotion();
	}

	/**
	 * Needs the board built by activateEmotion; hiding also resumes the host's gesture detector.
	 */
	public void hideEmotionBoard() {

		mEmotion.setVisibility(View.GONE);

		bIsEmotionVisiable = false;

		resumeXSlideGuestureDetector();
	}

	/**
	 * Only the two host activity types are handled; any other context leaves gestures unchanged.
	 */
	private void pauseXSlideGestureDetector() {
		if (this.getContext() instanceof ZalraNoActivity) {
			((ZalraNoActivity) this.getContext()).pauseXSlideGestureDetector();
		} else if (this.getContext() instanceof ZalranoFragmentActivity) {
			((ZalranoFragmentActivity) this.getContext())
					.pauseXSlideGestureDetector();
		}
	}

	private void resumeXSlideGuestureDetector() {
		if (this.getContext() instanceof ZalraNoActivity) {
			((ZalraNoActivity) this.getContext())
					.resumeXSlideGuestureDetector();
		} else if (this.getContext() instanceof ZalranoFragmentActivity) {
			((ZalranoFragmentActivity) this.getContext())
					.resumeXSlideGuestureDetector();
		}
	}

	public void showEmotionBoard(boolean bPostDelay) {

		if (bPostDelay) {
			// Delayed path: the board appears and gestures pause 100 ms later, but the visibility
			// flag below is set at once.
			mEmotion.postDelayed(new Runnable() {

				@Override
				public void run() {
					mEmotion.setVisibility(View.VISIBLE);
					pauseXSlideGestureDetector();
				}
			}, 100);
		} else {
			mEmotion.setVisibility(View.VISIBLE);
			pauseXSlideGestureDetector();
		}

		bIsEmotionVisiable = true;
	}

	public boolean isEmotionBoardVisiable() {
		return bIsEmotionVisiable;
	}

	/**
	 * The InputChanger constructor applies initInputModel right away; with INIT this only records
	 * the state and calls afterSetToInitModel. onkeySet then attaches the listeners. Calling again
	 * replaces the changer and re-attaches the listeners.
	 */
	public void onekeyAuthoriseVisiabilityControl(
			View inputModelChangeView,
			int initInputModel,
			InputChangerCallBacks callbacks) {
		mInputChanger = new InputChanger(
				inputModelChangeView,
				initInputModel,
				callbacks);
		mInputChanger.onkeySet();
	}

	public void onekeyAuthoriseVisiabilityControl(
			View inputModelChangeView,
			InputChangerCallBacks callbacks) {
		onekeyAuthoriseVisiabilityControl(
				inputModelChangeView,
				INPUT_MODEL_STATE_INIT,
				callbacks);
	}

	private InputChanger mInputChanger;

	/**
	 * No effect until onekeyAuthoriseVisiabilityControl has created the changer.
	 */
	public void onekeySetInputModel(int inputmodel) {
		if (mInputChanger != null) {
			mInputChanger.setInputModel(inputmodel);
		}
	}

	/**
	 * Returns null before onekeyAuthoriseVisiabilityControl; otherwise returns a new listener on
	 * each call.
	 */
	public View.OnTouchListener onekeyGetEditTextOnTouchListener() {
		return mInputChanger == null ? null : mInputChanger
				.getEditTextOnTouchListener();
	}

	public View.OnClickListener onekeyGetSwitcherButtonOnClickLisener() {
		return mInputChanger == null ? null : mInputChanger
				.getInputModelChangeViewClickListener();
	}

	/**
	 * The last applied input state lives in icCurrentInputModel, and the listeners read it to pick
	 * the next state.
	 */
	class InputChanger {

		private int icCurrentInputModel;

		private View icChangeInputModelView;
		private InputChangerCallBacks icCallBacks;

		public InputChanger(View inputModelChangeView,
				int initState,
				InputChangerCallBacks callbacks) {

			icChangeInputModelView = inputModelChangeView;
			icCallBacks = callbacks;
			setInputModel(initState);
		}

		/**
		 * Values outside the six constants are ignored. The hide state is not recorded, so the
		 * previous state survives and the next switcher click toggles from it.
		 */
		private void setInputModel(int modelState) {
			switch (modelState) {
			case INPUT_MODEL_STATE_INIT:
				setToEmotionInitModel();
				break;

			case INPUT_MODEL_STATE_EMOTION:
				setToEmotionInputModel(true);
				break;

			case INPUT_MODEL_STATE_EMOTION_NO_INPUT_CURRENT:
				setToEmotionInputModel(false);
				break;

			case INPUT_MODEL_STATE_KEYBOARD:
				setToNormalKeyboardInputModel(true);
				break;

			case INPUT_MODEL_STATE_KEYBOARD_NO_INPUT_CURRENT:
				setToNormalKeyboardInputModel(false);
				break;
			case INPUT_MODEL_STATE_HIDE_CURRENT_AND_KEEP_STATE:
				hideAllInput();
				break;

			}
		}

		/**
		 * Changes neither board nor keyboard; it only records INIT and hands the switcher view to
		 * the callback.
		 */
		private void setToEmotionInitModel() {
			if (mCallBacks == null || icChangeInputModelView == null) {
				return;
			}

			saveCurrentInputModelState(INPUT_MODEL_STATE_INIT);
			icCallBacks.afterSetToInitModel(icChangeInputModelView);
		}

		private void setToEmotionInputModel(boolean bNowInputOrNot) {
			if (mCallBacks == null || icChangeInputModelView == null) {
				return;
			}

			// The keyboard is hidden first in both branches, so board and keyboard are never asked
			// to show together.
			AndroidUtil.hideKeyBoard(mCallBacks.getEidtText());

			if (bNowInputOrNot) {
				showEmotionBoard(true);
				saveCurrentInputModelState(INPUT_MODEL_STATE_EMOTION);
			} else {
				hideEmotionBoard();
				saveCurrentInputModelState(INPUT_MODEL_STATE_EMOTION_NO_INPUT_CURRENT);
			}

			icCallBacks.afterSetToEmotionBoard(icChangeInputModelView);
		}

		private void setToNormalKeyboardInputModel(boolean bNowInputOrNot) {
			if (mCallBacks == null || icChangeInputModelView == null) {
				return;
			}

			// Hiding the board also resumes gestures before the keyboard is shown or hidden.
			hideEmotionBoard();

			if (bNowInputOrNot) {
				AndroidUtil.showKeyBoard(mCallBacks.getEidtText());
				saveCurrentInputModelState(INPUT_MODEL_STATE_KEYBOARD);
			} else {
				AndroidUtil.hideKeyBoard(mCallBacks.getEidtText());
				saveCurrentInputModelState(INPUT_MODEL_STATE_KEYBOARD_NO_INPUT_CURRENT);
			}

			icCallBacks.afterSetToNormalKeyBoard(icChangeInputModelView);
		}

		private void hideAllInput() {
			if (mCallBacks == null || icChangeInputModelView == null) {
				return;
			}

			AndroidUtil.hideKeyBoard(mCallBacks.getEidtText());
			hideEmotionBoard();
		}

		private void saveCurrentInputModelState(int currentInputModel) {
			icCurrentInputModel = currentInputModel;
		}

		public int getCurrentInputModel() {
			return icCurrentInputModel;
		}

		public OnClickListener getInputModelChangeViewClickListener() {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Transitions: INIT and both emotion states go to the keyboard, and both
					// keyboard states go to the emotion board; any other value leaves the state
					// unchanged. For example, after hideAllInput from KEYBOARD, a click opens the
					// board.
					if (icCurrentInputModel == INPUT_MODEL_STATE_INIT) {
						setInputModel(INPUT_MODEL_STATE_KEYBOARD);
					} else if (icCurrentInputModel == INPUT_MODEL_STATE_EMOTION
							|| icCurrentInputModel == INPUT_MODEL_STATE_EMOTION_NO_INPUT_CURRENT) {

						setInputModel(INPUT_MODEL_STATE_KEYBOARD);
					} else if (icCurrentInputModel == INPUT_MODEL_STATE_KEYBOARD
							|| icCurrentInputModel == INPUT_MODEL_STATE_KEYBOARD_NO_INPUT_CURRENT) {
						setInputModel(INPUT_MODEL_STATE_EMOTION);
					}
				}
			};
		}

		public OnTouchListener getEditTextOnTouchListener() {
			return new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the press of a touch switches to the keyboard. Returning false lets the
					// EditText still handle the touch itself, such as taking focus and placing the
					// cursor.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setInputModel(INPUT_MODEL_STATE_KEYBOARD);
					}
					return false;
				}
			};
		}

		public void onkeySet() {
			// Does nothing without a switcher view or activated callbacks, so in that case the
			// listeners are never attached.
			if (icChangeInputModelView != null && mCallBacks != null) {
				icChangeInputModelView
						.setOnClickListener(getInputModelChangeViewClickListener());
				mCallBacks.getEidtText().setOnTouchListener(
						getEditTextOnTouchListener());
			}
		}
	}

	/**
	 * Called after each state change except a hide. afterSetToEmotionBoard fires for both emotion
	 * states, and afterSetToNormalKeyBoard fires for both keyboard states.
	 */
	public interface InputChangerCallBacks {
		public void afterSetToInitModel(View inputModelChangeView);

		public void afterSetToEmotionBoard(View inputModelChangeView);

		public void afterSetToNormalKeyBoard(View inputModelChangeView);
	}
}
