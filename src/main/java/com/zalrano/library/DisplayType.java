/*
 * Lists the kinds of item a display can show: three advertisement forms and several event,
 * recommendation, check-in and nearby-people kinds.
 */
package com.zalrano.library;

public enum DisplayType
{
	ADV_TEXT,
	ADV_DISPLAY_MUTIL,
	ADV_FDISPLAY,
	EVENT_NORMAL,
	RECOMMEND,
	CHECKIN_NORMAL,
	NEARPEOPLE_NORMAL,
	EVENT_TIP,
	EVENT_FORWARD,
	EVENT_COMMENT;
}
