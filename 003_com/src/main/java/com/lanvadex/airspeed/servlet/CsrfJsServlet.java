package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.csrfguard.servlet.JavaScriptServlet;

/**
 * Serves the CSRFGuard script (CSRFGuard's JavaScriptServlet does the work) only to pages of this
 * server: a request whose Referer names another host is refused with 403. The hosts allowed are
 * the admin host (ADMIN_HOST) with its sub-domains (the account domains), and the hosts under the
 * cookie domain (DOMAIN_COOKIE) when one is set. A request without a Referer (a Referrer-Policy
 * of no-referrer) is served. The pattern is built from the settings at first use and again by
 * refreshPatternFromConfig, which the console calls when the admin host or a domain name changes.
 */
public class CsrfJsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(CsrfJsServlet.class);

    /**
     * volatile, so a pattern built by refreshPatternFromConfig is seen by the request threads. Two
     * first requests may each build one; both are the same.
     */
    private static volatile Pattern refererPattern = null;

    /**
     * The CSRFGuard servlet is wrapped, not mapped itself, and is set up with this servlet's
     * config in init.
     */
    private final JavaScriptServlet m_script = new JavaScriptServlet();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        m_script.init(config);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (isRefererAllowed(req))
            m_script.doGet(req, resp);
        else
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (isRefererAllowed(req))
            m_script.doPost(req, resp);
        else
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    public static void refreshPatternFromConfig() {
        refererPattern = buildPattern();
        logger.info("CSRF script referer pattern: " + refererPattern);
    }

    private static boolean isRefererAllowed(HttpServletRequest req) {
        String referer = req.getHeader("Referer");
        // With no Referer there is no host to check, so the script is served.
        if (null == referer)
            return true;
        // Read once, so a refresh in the middle of a check cannot swap the pattern between the
        // null test and the match.
        Pattern pattern = refererPattern;
        if (null == pattern) {
            pattern = buildPattern();
            refererPattern = pattern;
        }
        boolean allowed = pattern.matcher(referer).matches();
        if (!allowed)
            logger.info("CSRF script refused for referer " + referer);
        return allowed;
    }

    private static Pattern buildPattern() {
        StringBuilder hosts = new StringBuilder();
        if (null != ConfigProperty.adminHost && ConfigProperty.adminHost.length() > 0)
            hosts.append("(?:[^/?#:@]*\\.)?").append(Pattern.quote(ConfigProperty.adminHost));
        String cookieDomain = ConfigProperty.domainCookie;
        if (null != cookieDomain && cookieDomain.length() > 0) {
            // The leading dot of a cookie domain is dropped; the optional prefix already covers
            // the sub-domains.
            if (cookieDomain.startsWith("."))
                cookieDomain = cookieDomain.substring(1);
            if (hosts.length() > 0)
                hosts.append('|');
            hosts.append("(?:[^/?#:@]*\\.)?").append(Pattern.quote(cookieDomain));
        }
        if (hosts.length() == 0)
            hosts.append("[^/?#:@]+");
        // matches() tests the whole Referer: after the host only a port, '/', '?', '#' or the end
        // may follow. So a host that merely begins with an allowed name fails, and since '@'
        // cannot appear before the host, a URL whose user part carries an allowed name followed by
        // another host fails too. Host names compare without regard to case.
        return Pattern.compile("https?://(?:" + hosts + ")(?::\\d+)?(?:[/?#].*)?", Pattern.CASE_INSENSITIVE);
    }
}
