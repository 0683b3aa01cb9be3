/*
 * Declares a fixed set of upload kind constants, with no fields or behaviour.
 */
package com.zalrano.queue;

public enum TYPE {
	UNKNOW,UPLOAD3,UPLOAD_STEP_1,UPLOAD_STEP_2,AVATOR,UPLOAD_BG,UPLOAD_COMMENT_VOICE,UPLOAD_PICTURE_VOICE,UPLOAD_CHAT_MESSAGE
}
