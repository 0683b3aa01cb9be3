/*
 * Status codes carried by observer messages. AsynTaskThread sends READY, RUNNING, CANCELLED,
 * UNKNOW and Y4M_ENC_ERROR.
 */
package com.zalrano.queue;

public enum CODE {

    READY,
    STOP,
    PRETREATMENT,
    RUNNING,
    CANCELLED,
    COMPLETED,

    SCUSSES_STEP1,

    UNKNOW,
    RSP_ZERO,
    SOCKET_TIME_OUT,

    NOT_MATCH_MODEL_CLASS,
    NOT_FOUND_IMAGE_FROM_URI,
    
    Y4M_ENC_ERROR,
}
