/*
 * Checked exception for persistence failures, caught and logged by TournamentActivity.
 */
package com.lanrodex.ariflife.exception;

public class ALPersistenceException extends ALException {

	public ALPersistenceException(String detailMessage) {
		super(detailMessage);
	}

	public ALPersistenceException() {
		super();
	}

}
