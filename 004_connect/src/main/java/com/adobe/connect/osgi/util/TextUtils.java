/*
 * String helpers for URLs, version strings, the Connect session cookie and display truncation.
 */
package com.adobe.connect.osgi.util;

import com.adobe.connect.client.xmlapi.APIResult;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TextUtils {

    /**
     * Uses ? or & depending on whether the URL already has a query, without encoding anything; for
     * example, "a?x=1" with b and 2 gives "a?x=1&b=2". A null name or value returns the URL
     * unchanged.
     */
    public static String appendToUrl(String url, String paramName, String paramVal) {

        if (null == paramName || null == paramVal) return url;

        String urlWithParam;

        if (url.contains("?"))
            urlWithParam = url + "&" + paramName + "=" + paramVal;
        else
            urlWithParam = url + "?" + paramName + "=" + paramVal;

        return urlWithParam;
    }

    /**
     * Pads the version with fewer dots with ".0" parts, then compares the normalised strings; only
     * the sign of the result matters. For example, "1.2" against "1.10.0" becomes "  1  2  0"
     * against "  1 10  0". The space before 2 sorts before the 1 of 10, so the result is negative.
     */
    public static int compareVersions(String v1, String v2) {

        int numDotsV1 = StringUtils.countMatches(v1, ".");
        int numDotsV2 = StringUtils.countMatches(v2, ".");

        // Padd the one with less dots
        if (numDotsV1 > numDotsV2) {

            int len = v2.length() + (2 * (numDotsV1 - numDotsV2));
            v2 = StringUtils.rightPad(v2, len, ".0");

        } else if (numDotsV1 < numDotsV2) {

            int len = v1.length() + (2 * (numDotsV2 - numDotsV1));
            v1 = StringUtils.rightPad(v1, len, ".0");
        }

        String s1 = normalisedVersion(v1, ".", 3);
        String s2 = normalisedVersion(v2, ".", 3);

        return s1.compareTo(s2);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Each part is right-aligned to maxWidth, so short numeric parts compare correctly;
            // parts longer than maxWidth are not cut.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public static String getCookie(APIResult result) {

        return (null == result ? null : getCookie(result.getHeader("Set-Cookie")));
    }

    public static String getCookie(List<String> cookieHeaderArr) {

        if (cookieHeaderArr != null) {

            for (String cookieHeader : cookieHeaderArr) {

                if (null != cookieHeader) {

                    // Only the name=value before the first semicolon is read, and the first
                    // BREEZESESSION cookie containing exactly one = is returned.
                    String[] fields = cookieHeader.split(";\\s*");
                    String[] cookie = fields[0].split("=");

                    if (cookie.length == 2 && "BREEZESESSION".equals(cookie[0])) {
                        return cookie[1];
                    }
                }
            }
        }

        return null;
    }

    public static String ellipsisString(String str, int len) {

        // Keeps len-3 characters and appends three dots, so the result is exactly len long; for
        // example, "abcdefgh" with 5 gives "ab...".
        if (str.length() <= len) return str;

        return str.substring(0, (len -3 )) + "...";
    }
}
