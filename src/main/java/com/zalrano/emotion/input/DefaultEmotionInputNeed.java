/*
 * Host callbacks for reading and toggling an emotion board's visibility and for sending.
 */
package com.zalrano.emotion.input;

public interface DefaultEmotionInputNeed {

	public int getEmotionInputBoardVisiablity();

	public void setEmotionInputBoardVisiablity(boolean isVisiable);

	public void sendMessage();
}
