package com.calravio;

/**
 * Exception that handles most error cases.
 */
public class SsaException extends Exception {

	private static final long serialVersionUID = 1L;

	public SsaException(String message) {
		super(message);
	}

	public SsaException(String message, Throwable cause) {
		super(message, cause);
	}

}
