package com.adobe.connectpro.telephony.adaptor;

/**
 * Thrown by a telephony adaptor when a call fails; the failure code tells the telephony service
 * what kind of failure it was.
 */
public class AdaptorException extends Exception {

    private static final long serialVersionUID = 1L;

    private final FailureCode failureCode;

    /**
     * A null failure code throws NullPointerException here.
     */
    public AdaptorException(FailureCode failureCode) {
        // The message is the code's name, so logs show the code even when there is no cause.
        super(failureCode.name());
        this.failureCode = failureCode;
    }

    public AdaptorException(FailureCode failureCode, Throwable cause) {
        super(failureCode.name(), cause);
        this.failureCode = failureCode;
    }

    public FailureCode getFailureCode() {
        return failureCode;
    }
}
