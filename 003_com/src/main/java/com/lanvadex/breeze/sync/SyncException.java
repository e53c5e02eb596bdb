package com.lanvadex.breeze.sync;

/**
 * A directory service synchronization that cannot be set up or run. A message starting with
 * "UserBranchError" means the user branch settings are missing or incomplete.
 */
public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Messages starting with UserBranchError come from sync when it lacks a user branch or a login
	 * mapping.
	 */
	public SyncException(String message) {
		super(message);
	}

	public SyncException(Throwable cause) {
		super(cause);
	}

	public SyncException(String message, Throwable cause) {
		super(message, cause);
	}
}
