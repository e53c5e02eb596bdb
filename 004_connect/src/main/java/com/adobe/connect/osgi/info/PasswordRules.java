/*
 * Immutable password policy for an account, with every value held as a string. The constructor
 * replaces a null minimum length, maximum length, capital-letter flag or digit flag with a fixed
 * default. The two special-character fields are stored exactly as passed, so they may be null. The
 * getters only return the stored values.
 */
package com.adobe.connect.osgi.info;

public class PasswordRules {
    private final String minLength;
    private final String maxLength;
    private final String requiresCapitalLetter;
    private final String requiresDigit;
    private static final String DEFAULT_MIN_LENGTH = "4";
    private static final String DEFAULT_MAX_LENGTH = "32";
    private static final String DEFAULT_REQUIRES_CAPITAL_LETTER = "no";
    private static final String DEFAULT_REQUIRES_DIGIT = "no";
    private final String specialChar;
    private final String requiresSpecialCharacters;

    public PasswordRules(
            String minLength, String maxLength, String requiresCapitalLetter,
            String requiresDigit, String specialChar, String requiresSpecialCharacters) {
        // A null argument falls back to the default, so new PasswordRules(null, "10", ...) yields
        // a minimum of "4" and a maximum of "10". The constructor does not check that the values
        // are numeric or that the minimum is no larger than the maximum.
        this.minLength = minLength != null ? minLength : DEFAULT_MIN_LENGTH;
        this.maxLength = maxLength != null ? maxLength : DEFAULT_MAX_LENGTH;
        this.requiresCapitalLetter = requiresCapitalLetter != null ? requiresCapitalLetter : DEFAULT_REQUIRES_CAPITAL_LETTER;
        this.requiresDigit = requiresDigit != null ? requiresDigit : DEFAULT_REQUIRES_DIGIT;
        // These two fields get no default, so getSpecialChar and getRequiresSpecialCharacters
        // return null when null was passed in.
        this.specialChar = specialChar;
        this.requiresSpecialCharacters = requiresSpecialCharacters;
    }

    public String getMinLength() {
        return minLength;
    }
    public String getMaxLength() {
        return maxLength;
    }
    public String getRequiresCapitalLetter() {
        return requiresCapitalLetter;
    }
    public String getRequiresDigit() {
        return requiresDigit;
    }
	public String getSpecialChar() {
		return specialChar;
	}

	public String getRequiresSpecialCharacters() {
		return requiresSpecialCharacters;
	}
}
