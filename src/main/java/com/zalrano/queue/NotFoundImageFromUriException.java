/*
 * Unchecked exception type with no behaviour of its own: each of its four constructors forwards a
 * message, a cause or both straight to RuntimeException, so callers need not declare it.
 */
package com.zalrano.queue;

/**
 * 无法找到照片异常
 */
public class NotFoundImageFromUriException extends RuntimeException {

	private static final long serialVersionUID = 6851473496668844272L;

	public NotFoundImageFromUriException() {
		super();
	}

	public NotFoundImageFromUriException(String detailMessage) {
		super(detailMessage);
	}

	public NotFoundImageFromUriException(Throwable throwable) {
		super(throwable);
	}

	public NotFoundImageFromUriException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
