package com.adobe.connect.client.xmlapi;

/**
 * Filter names to use for APIFilter
 */
public enum APIFilterName {
    /**
     * Each constant is mapped to a request parameter prefix in APIFilter.toParam.
     */
    EQUALS,
    LIKE,
    EXCLUDE,
    ROWCOUNT,
    STARTROW,
    AFTER_DATE,
    BEFORE_DATE,
    SAME_AND_AFTER_DATE,
    SAME_AND_BEFORE_DATE,
    ASC,
    DESC,
}
