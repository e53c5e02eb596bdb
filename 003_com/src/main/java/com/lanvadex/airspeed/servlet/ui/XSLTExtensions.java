package com.lanvadex.airspeed.servlet.ui;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Helpers for the XSL templates (called as Java extension functions) and for the code: localized
 * messages, dates, escaping.
 */
public class XSLTExtensions {

    /**
     * One generator is shared by all calls.
     */
    private static final SecureRandom random = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The message mesgId of language langId (LocalizedMessages, English when the language lacks
     * it), with its placeholders {0}, {1}, ... replaced by args in order. A message that is not
     * text (one with child elements) is returned as it is.
     */
    public static Object getMessage(String langId, String mesgId, boolean mustExist, String... args) {
        Object message = LocalizedMessages.getMessage(langId, mesgId, mustExist);
        // With no args the message comes back unchanged, so a literal "{0}" stays as it is.
        if (!(message instanceof String) || args.length == 0)
            return message;
        String text = (String) message;
        // Replacement runs in order, so an arg that holds a later placeholder is itself replaced.
        // On "{0}", args "a{1}" and "b" give "ab".
        for (int i = 0; i < args.length; i++)
            text = text.replace("{" + i + "}", null == args[i] ? "" : args[i]);
        return text;
    }

    public static String escapeHtml(String s) {
        return StringEscapeUtils.escapeHtml(s);
    }

    public static String unEscapeHtml(String s) {
        return StringEscapeUtils.unescapeHtml(s);
    }

    public static String escapeJavaScript(String s) {
        return StringEscapeUtils.escapeJavaScript(s);
    }

    /**
     * A new URL path that nobody can guess: "/" and 32 random hex digits (a refresh token's URL
     * under /api/xml/extra, a CSRF-exempt API path).
     */
    public static String getUniqueURL() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("/");
        for (byte b : bytes)
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        return sb.toString();
    }

    /**
     * An ISO 8601 date (as the API writes dates) as date and time in the manner of language
     * langId (e.g. "pt-br"), in the server's time zone.
     */
    public static Object convertDate(String isoDate, String langId) throws StatusException.Invalid {
        Date date = Row.toDate(isoDate, null);
        // A null langId uses the JVM's default locale. "pt-br" gives Portuguese (Brazil).
        Locale locale = null == langId ? Locale.getDefault() : Locale.forLanguageTag(langId);
        // Medium date with short time. A new format is made each call, since DateFormat is not
        // safe to share between threads.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(date);
    }

    /** The seconds from dateBegin to dateEnd (ISO 8601); 0 when either is missing. */
    public static long diffDate(String dateEnd, String dateBegin) throws StatusException.Invalid {
        if (null == dateEnd || null == dateBegin)
            return 0;
        // Integer division truncates: 1500 ms gives 1. The result is negative when the end lies
        // before the begin.
        return (Row.toDate(dateEnd, null).getTime() - Row.toDate(dateBegin, null).getTime()) / 1000;
    }
}
