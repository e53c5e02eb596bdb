package com.lanvadex.breeze.reporting.dw.query;

/**
 * A report query that cannot be read or turned into SQL.
 */
public class QueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryException(String message) {
		super(message);
	}

	/**
	 * Keeps the parse or reflection failure as the cause.
	 */
	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
