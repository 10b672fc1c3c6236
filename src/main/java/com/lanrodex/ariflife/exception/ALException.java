/*
 * Checked base exception for the app, with or without a detail message.
 */
package com.lanrodex.ariflife.exception;

public class ALException extends Exception {

	public ALException(String detailMessage) {
		super(detailMessage);
	}

	public ALException() {
		super();
	}

}
