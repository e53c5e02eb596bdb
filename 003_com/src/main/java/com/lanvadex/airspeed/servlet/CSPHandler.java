package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.main.ConfigProperty;

/**
 * Builds the Content-Security-Policy value that HTMLHandler sends (as a report-only or an enforced
 * header, by CONTENT_SECURITY_POLICY) from the settings: one directive for each source kind that
 * is switched on (ENABLE_CSP_SCRIPT_SRC, _STYLE_SRC, _CONNECT_SRC, _IMAGE_SRC, _FONT_SRC), each
 * allowing this server ('self') and the domains of CSP_WHITELISTED_DOMAIN (separated by commas,
 * semicolons or blanks). Script and style also allow inline code, which the pages carry; images
 * and fonts also allow data: URLs. With no kind switched on the value is empty and no header is
 * sent. The settings are read at each call, so a changed setting applies at once.
 */
public class CSPHandler {

    /**
     * Holds no state; each call reads the settings afresh.
     */
    private static final CSPHandler instance = new CSPHandler();

    private CSPHandler() {
    }

    public static CSPHandler getInstance() {
        return instance;
    }

    public String getCSPHeader() {
        StringBuilder domains = new StringBuilder();
        String whitelist = ConfigProperty.contentSecurityPolicyWhitelistedDomain;
        if (null != whitelist) {
            // The trim keeps a leading separator from giving an empty first entry. For example "
            // a.org, b.org;c.org" gives " a.org b.org c.org".
            for (String domain : whitelist.trim().split("[,;\\s]+")) {
                // Splitting a blank whitelist yields one empty string, which this check drops.
                if (domain.length() > 0)
                    domains.append(' ').append(domain);
            }
        }
        StringBuilder policy = new StringBuilder();
        if (ConfigProperty.enableContentSecurityPolicyScriptSource)
            addDirective(policy, "script-src 'self' 'unsafe-inline' 'unsafe-eval'", domains);
        if (ConfigProperty.enableContentSecurityPolicyStyleSource)
            addDirective(policy, "style-src 'self' 'unsafe-inline'", domains);
        if (ConfigProperty.enableContentSecurityPolicyConnectSource)
            addDirective(policy, "connect-src 'self'", domains);
        if (ConfigProperty.enableContentSecurityPolicyImageSource)
            addDirective(policy, "img-src 'self' data:", domains);
        if (ConfigProperty.enableContentSecurityPolicyFontSource)
            addDirective(policy, "font-src 'self' data:", domains);
        // Empty when no kind is switched on, and then no header is sent.
        return policy.toString();
    }

    private static void addDirective(StringBuilder policy, String directive, CharSequence domains) {
        // Directives are joined by "; " with none before the first, e.g. "connect-src 'self'
        // a.org; img-src 'self' data: a.org".
        if (policy.length() > 0)
            policy.append("; ");
        policy.append(directive).append(domains);
    }
}
