package com.adobe.connect.client.xmlapi;

/**
 * Base of the exceptions of the API client: a failure with a code string telling its kind (see
 * the constants of the subclasses).
 */
public class ServiceException extends Exception {

    /**
     * May be null. Set once by each constructor and kept apart from the message, which may differ
     * from it.
     */
    private final String code;

    public ServiceException(String message, Throwable cause, String code) {
        super(message, cause);
        this.code = code;
    }

    public ServiceException(Throwable cause, String code) {
        super(cause);
        this.code = code;
    }

    /**
     * Only a code is given; it is also the message.
     */
    public ServiceException(String code) {
        super(code);
        this.code = code;
    }

    public ServiceException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
