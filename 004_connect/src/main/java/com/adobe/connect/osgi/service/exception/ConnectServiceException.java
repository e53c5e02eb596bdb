/*
 * Checked exception that carries a FailureCode next to the usual message and cause. Each of the
 * four constructors mirrors an Exception constructor and also sets the code, which the setter can
 * replace later.
 */
package com.adobe.connect.osgi.service.exception;

public class ConnectServiceException extends Exception {

	private FailureCode errorCode ;
	
	public ConnectServiceException(FailureCode errorCode, Throwable cause){
		super(cause);
		this.errorCode = errorCode;
	}
	
	public ConnectServiceException(FailureCode errorCode){
		// With this constructor the message and the cause both stay null.
		super();
		this.errorCode = errorCode;
	}
	
	public ConnectServiceException(FailureCode errorCode, String message){
		super(message);
		this.errorCode = errorCode;
	}
	
	public ConnectServiceException(FailureCode errorCode, String message, Throwable cause){
		super(message, cause);
		this.errorCode = errorCode;
	}
	
	public FailureCode getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(FailureCode errorCode) {
		this.errorCode = errorCode;
	}
}
