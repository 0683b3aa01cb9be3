/*
 * Kinds and positions a MyDialog reports on click or cancel.
 */
package com.zalrano.util;

public interface MyDialogInterface {
	int DIALOG_ITEM = 0;
	int DIALOG_BUTTON = 1;
	int DIALOG_CANCEL = 2;
	void onClick(int btn,int postion);
}
