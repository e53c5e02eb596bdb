package com.adobe.connect.osgi.service;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.errors.ValidationException;
import org.owasp.esapi.reference.validation.BaseValidationRule;

/**
 * Validation rule for a long number within a range, in the form of ESAPI's rules for the other
 * number types.
 */
public class LongValidationRule extends BaseValidationRule {

    private final long minValue;
    private final long maxValue;

    public LongValidationRule(String typeName, Encoder encoder, long minValue, long maxValue) {
        super(typeName, encoder);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * The input as a Long; an empty input is null when null is allowed. Anything that is not a
     * number in [minValue, maxValue] throws.
     */
    @Override
    public Long getValid(String context, String input) throws ValidationException {
        // Checked before canonicalizing. Input that canonicalizes to empty falls through and fails
        // as not a number.
        if (input == null || input.isEmpty()) {
            if (allowNull) {
                return null;
            }
            throw new ValidationException(context + ": Input number required",
                    "Input number required: context=" + context + ", input=" + input, context);
        }
        // Encoded forms are decoded first, so only plain digits reach the parse.
        String canonical = encoder.canonicalize(input);
        long value;
        try {
            // Accepts a leading '-' or '+', but no spaces or grouping. A value beyond the long
            // range throws like any other non-number.
            value = Long.parseLong(canonical);
        } catch (NumberFormatException e) {
            throw new ValidationException(context + ": Invalid number input",
                    "Invalid number input: context=" + context, e, context);
        }
        // Both bounds are inclusive: for 1..10, both 1 and 10 pass, while 0 and 11 throw.
        if (value < minValue || value > maxValue) {
            throw new ValidationException(context + ": Invalid number input must be between " + minValue + " and "
                    + maxValue, "Invalid number input out of range: context=" + context, context);
        }
        return value;
    }

    @Override
    protected Long sanitize(String context, String input) {
        // Unlike getValid, a non-number or null gives 0 here instead of an exception, and the
        // range is not applied.
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
