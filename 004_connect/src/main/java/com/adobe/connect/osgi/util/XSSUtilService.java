package com.adobe.connect.osgi.util;

/**
 * Filters, encodes and validates values that come from a request before a page or the bundle
 * uses them.
 */
public interface XSSUtilService {

    String filter(String s);

    String getValidHref(String url);

    String encodeForJSString(String value);

    String encodeForHTML(String value);

    String encodeForHTMLAttr(String value);

    String getValidJSToken(String value);

    String getValidIntegerAsString(String value);

    Integer getValidInteger(String value);

    Long getValidLong(String value);

    /**
     * The value as a long in text, "-1" when it is not one; null stays null.
     */
    String getValidLongAsString(String value);

    /**
     * These two take the caller's fallback as a primitive; the getValid methods above take none.
     */
    Long getValidXSSLong(String longStr, long defaultLong);

    Integer getValidXSSInteger(String integer, int defaultInt);
}
