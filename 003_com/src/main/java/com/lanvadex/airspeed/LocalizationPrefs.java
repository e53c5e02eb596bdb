/*
 * Holds a language, a time zone and a time-zone id, defaulting to the configured language, UTC and
 * a fixed id. Alongside, it keeps a static registry of supported locales. getLocale parses and
 * checks a hyphenated language spec before addLocale stores it with a display name. getLocales
 * turns the registry into a JDOM locales element once and reuses it until clearLocales empties
 * both.
 */
package com.lanvadex.airspeed;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class LocalizationPrefs {

    private static final Logger logger = LogManager.getLogger(LocalizationPrefs.class);
    protected static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * Fallback id paired with UTC by the constructors that take no id.
     */
    protected static final Id DEFAULT_TIME_ZONE_ID = new Id() {
        @Override
        public long getDatabaseId() {
            return 0x55L;
        }
    };
    private String m_lang;
    private TimeZone m_timezone;
    private Id m_timezoneId;

    public LocalizationPrefs() {
        this(ConfigProperty.lang, DEFAULT_TIME_ZONE, DEFAULT_TIME_ZONE_ID);
    }

    public LocalizationPrefs(String lang, TimeZone timezone, Id timezoneId) {
        m_lang = lang;
        m_timezone = timezone;
        m_timezoneId = timezoneId;
    }

    public LocalizationPrefs(String lang, TimeZone timezone) {
        m_lang = lang;
        m_timezone = timezone;
        m_timezoneId = DEFAULT_TIME_ZONE_ID;
    }

    public String getLanguage() {
        return m_lang;
    }

    public TimeZone getTimezone() {
        return m_timezone;
    }

    public Id getTimezoneId() {
        return m_timezoneId;
    }

    public void setLanguage(String lang) {
        m_lang = lang;
    }

    public void setTimeZone(TimeZone timezone) {
        m_timezone = timezone;
    }

    public void setTimeZoneId(Id timezoneId) {
        m_timezoneId = timezoneId;
    }

    /**
     * Return a Locale object from a language specification.
     * <p>
     * The specification is split on '-' into language, country and variant.
     *
     * @param lang -- the language specification.
     * @return The {@link Locale} object, or null if it is not a valid locale
     */
    public static Locale getLocale(String lang) {
        // Splits the spec on hyphens, so pt-br gives language pt and country br, and a third part
        // becomes the variant; further parts are ignored. lang must not be null.
        String country = "";
        String variant = "";
        String[] parts = lang.split("-");
        lang = parts[0];
        if (parts.length > 1) {
            country = parts[1];
        }
        if (parts.length > 2) {
            variant = parts[2];
        }
        try {
            Locale l = new Locale(lang, country, variant);
            // These calls throw when no three-letter code exists, which rejects an unknown
            // language or country and returns null.
            l.getISO3Language();
            l.getISO3Country();
            return l;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Maps each language spec to its display name; as a HashMap, it gives getLocales and
     * getLocaleNames no fixed order.
     */
    private static Map m_locales = new HashMap();
    private static Element m_localesEle = null;

    public static void addLocale(String lang, String name) throws Exception {
        Locale l = getLocale(lang);
        if (l == null) {
            throw new Exception("Invalid language: " + lang);
        }
        if (name == null) {
            // Without a name, the locale's display name in its own language is used.
            name = l.getDisplayName(l);
        }
        // Does not reset the cached element; only clearLocales does that, and it also empties this
        // map.
        m_locales.put(lang, name);
    }

    public static void clearLocales() {
        m_locales.clear();
        m_localesEle = null;
    }

    public static Element getLocales() {
        // Built once and then reused, so later addLocale calls are not reflected until
        // clearLocales runs.
        if (m_localesEle == null) {
            Element list = new Element("locales");
            Iterator i = m_locales.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Element l = new Element("locale");
                l.setAttribute("id", (String) entry.getKey());
                l.addContent((String) entry.getValue());
                list.addContent(l);
            }
            m_localesEle = list;
        }
        return m_localesEle;
    }

    public static String[] getLocaleNames() {
        Set keys = m_locales.keySet();
        return (String[]) keys.toArray(new String[0]);
    }

    /**
     * Convert locale name to the format suited for help link
     *
     * @param localeName locale name
     * @return the locale name used in help links
     */
    public static String getLocaleNameForHelplink(String localeName) {
        // A null localeName throws in the switch; unlisted names such as fr pass through
        // unchanged.
        String localeNameForHelplink = null;
        // Some locale names include a region (e.g. pt-br); help links use a two-letter code.
        switch (localeName) {
            case "ko":
                localeNameForHelplink = "kr";
                break;
            case "pt-br":
                localeNameForHelplink = "br";
                break;
            case "ja":
                localeNameForHelplink = "jp";
                break;
            case "zh-cn":
                localeNameForHelplink = "cn";
                break;
            default:
                localeNameForHelplink = localeName;
                break;
        }
        return localeNameForHelplink;
    }
}
