package com.lanvadex.okta.client;

/**
 * A SAML message or metadata that cannot be read, built, or trusted.
 */
public class SAMLException extends Exception {

	/**
	 * Fixed, so a serialized instance still reads back after unrelated changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	public SAMLException(String message) {
		super(message);
	}

	public SAMLException(Throwable cause) {
		super(cause);
	}

	public SAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
