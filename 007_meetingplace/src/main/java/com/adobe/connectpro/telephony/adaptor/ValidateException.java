package com.adobe.connectpro.telephony.adaptor;

import java.util.List;

/**
 * Thrown when a telephony profile does not validate; names the profile fields that were found
 * invalid.
 */
public class ValidateException extends AdaptorException {

    private static final long serialVersionUID = 1L;

    /**
     * This is not set by the constructor, so it stays null until setInvalidFields is called.
     */
    private List<String> invalidFields;

    public ValidateException(FailureCode failureCode) {
        super(failureCode);
    }

    public List<String> getInvalidFields() {
        return invalidFields;
    }

    public void setInvalidFields(List<String> invalidFields) {
        this.invalidFields = invalidFields;
    }
}
