/*
 * Exception that carries one of a fixed set of string failure codes for initialization errors.
 * Each constructor passes its message, cause and code straight to ServiceException, so callers can
 * inspect the code on the exception.
 */
package com.adobe.connect.client.xmlapi;

public class InitException extends ServiceException {
	/**
	 * 
	 * Failure codes. Descriptive strings.
	 * 
	 */
	public static String ERROR_CONFIG_FILE_MISSING = "error-config-file-missing";
	public static String ERROR_CONFIG_FILE_READING = "error-config-file-reading";
	public static String ERROR_CONFIG_FILE_PARSING = "error-config-file-parsing";
	public static String ERROR_INIT_ADAPTOR = "error-initializing-adaptor";
	public static String ERROR_CONFIG_ELEMENT_PARSING = "error-config-element-parsing";
	public static String ERROR_UNKNOWN = "unknown-error";

	public InitException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

	public InitException(Throwable cause, String code) {
		super(cause, code);
	}

	public InitException(String code) {
		super(code);
	}

	public InitException(String message, String code) {
		super(message, code);
	}

}
