package com.adobe.connectpro.telephony.adaptor;

/**
 * Why an adaptor call failed, as carried by {@link AdaptorException}.
 */
public enum FailureCode {
    TELEPHONY_UNKNOWN_ERROR,
    /**
     * This code is raised, by way of ValidateException, when profile fields do not validate.
     */
    TELEPHONY_INVALID_FIELDS
}
