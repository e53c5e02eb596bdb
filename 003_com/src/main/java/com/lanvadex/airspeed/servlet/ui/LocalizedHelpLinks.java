package com.lanvadex.airspeed.servlet.ui;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.LocalizationPrefs;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.help.HelpLink;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The help map: for each language of the server, which help page each help context name leads
 * to. populate reads it from the help map service, CONNECT_HELPMAP_URL with "[LOC]" replaced by
 * the language's help code (LocalizationPrefs.getLocaleNameForHelplink, e.g. "jp"); that is an
 * http(s) or file URL of a text file with one "name=url" line per link, where blank lines and
 * lines starting with '#' are skipped. A language whose file cannot be read keeps what it had.
 */
public class LocalizedHelpLinks {
    private static final Logger logger = LogManager.getLogger(LocalizedHelpLinks.class);
    private static final int TIMEOUT_MS = 30000;

    private static volatile Map<String, Map<String, HelpLink>> langHelpLinkMap = new ConcurrentHashMap<String, Map<String, HelpLink>>();

    public static void populate(Context ctx) throws Exception {
        // The new map is filled as a copy and then replaced whole. Readers never see it half
        // filled, and a failed language keeps its old entry.
        Map<String, Map<String, HelpLink>> map = new ConcurrentHashMap<String, Map<String, HelpLink>>(langHelpLinkMap);
        Date now = ctx.getDate();
        for (String lang : LocalizationPrefs.getLocaleNames()) {
            // The language's help code goes into the URL, for example "jp" in place of "[LOC]".
            String url = ConfigProperty.connectHelpmapURL.replace("[LOC]", LocalizationPrefs.getLocaleNameForHelplink(lang));
            try {
                map.put(lang, read(ctx, url, lang, now));
            } catch (Exception e) {
                logger.error("Cannot read the help map of language " + lang + " from " + url + ": " + e);
            }
        }
        // Because the field is volatile, other threads see the full new map.
        langHelpLinkMap = map;
    }

    /** Language to help context name to link, as the last populate left it. */
    public static Map<String, Map<String, HelpLink>> getLangHelpLinkMap() {
        return langHelpLinkMap;
    }

    /** The hosts that the help links of lang lead to, separated by commas; "" when none. */
    public static String fetchHelpLinkDomains(String lang) {
        // Both a null language and a language without links give "".
        Map<String, HelpLink> links = null == lang ? null : langHelpLinkMap.get(lang);
        if (null == links)
            return "";
        Set<String> hosts = new LinkedHashSet<String>();
        for (HelpLink link : links.values()) {
            try {
                // A relative url has no host and is left out.
                String host = new URI(link.getUrl()).getHost();
                if (null != host)
                    hosts.add(host);
            } catch (Exception e) {
                // a url that is not a URI has no host to report
            }
        }
        // The set keeps the order in which hosts were first seen, with each host once.
        return String.join(",", hosts);
    }

    private static Map<String, HelpLink> read(Context ctx, String url, String lang, Date now) throws Exception {
        Map<String, HelpLink> links = new LinkedHashMap<String, HelpLink>();
        URLConnection con = new URL(url).openConnection();
        // 30 seconds each for connecting and for reading, so a stalled service cannot hold
        // populate without end.
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = con.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while (null != (line = reader.readLine())) {
                line = line.trim();
                int eq = line.indexOf('=');
                // eq <= 0 skips lines without '=' and lines with an empty name, such as "=x".
                if (line.length() == 0 || line.startsWith("#") || eq <= 0)
                    continue;
                String name = line.substring(0, eq).trim();
                String target = line.substring(eq + 1).trim();
                // Each link takes a new id. A repeated name replaces the earlier line.
                links.put(name, new HelpLink(ctx.getNextId(), name, target, lang, "from " + url, now, null));
            }
        }
        return links;
    }
}
