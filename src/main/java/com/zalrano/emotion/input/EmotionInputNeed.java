/*
 * What a host screen supplies to an emotion board: toggle drawables, the board, advanced-board and
 * send buttons, the text field, visibility access and sending.
 */
package com.zalrano.emotion.input;

import android.widget.Button;
import android.widget.EditText;

public interface EmotionInputNeed {

	public int getCallEmotionBoardDrawableID();
	
	public int getCallNormalBoardDrawableID();
	
	public Button getCallEmotionInputBoardButton();
	
	public Button getCallAdvancedEmotionInputBoardButton();
	
	public Button getSendMessageButton();
	
	public EditText getEditText();
	
	public int getEmotionInputBoardVisiablity();
	
	public void setEmotionInputBoardVisiablity(boolean isVisiable);
	
	public void sendMessage();
}
