package com.adobe.connect.osgi.service.exception;

/**
 * The kinds of failure a {@link ConnectServiceException} reports.
 */
public enum FailureCode {
    /** the server's API failed or answered with an error status */
    API_ERROR,
    INTERNAL_ERROR,
    REPOSITORY_ERROR,
    /** the server has no (more) login for the session */
    LOGIN_ERROR,
    DUPLICATE_NAME,
    NO_ACCESS,
    NO_DATA,
    NOT_SUPPORTED,
    /** another configuration is in place; the message carries it */
    EXISTING_CONFIG
}
