/*
 * Unchecked exception that ChartletPartipant throws for a missing root view, an unreadable image
 * and a bad title tag, with the usual message and cause constructors.
 */
package com.zalrano.camera;

public class ChartletPartipantExctption extends RuntimeException {

    private static final long serialVersionUID = -5760165487874214964L;

    public ChartletPartipantExctption() {
        super();
    }

    public ChartletPartipantExctption(String detailMessage) {
        super(detailMessage);
    }

    public ChartletPartipantExctption(Throwable throwable) {
        super(throwable);
    }

    public ChartletPartipantExctption(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
