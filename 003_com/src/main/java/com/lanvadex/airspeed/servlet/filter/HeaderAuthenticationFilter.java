package com.lanvadex.airspeed.servlet.filter;

import com.lanvadex.airspeed.servlet.BaseServlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Single sign-on through a trusted proxy in front of the server: the proxy authenticates the user
 * and names him in a request header (init-param "header-name", default REMOTE_USER). For each
 * request with that header, outside the ignore patterns, the filter puts an
 * ExternalAuthenticationInfo (method HEADER, state 2) on the request, which the login action with
 * external-auth then takes as the user's login.
 */
public class HeaderAuthenticationFilter extends BasicAuthenticationFilter {
    private static final Logger logger = LogManager.getLogger(HeaderAuthenticationFilter.class);

    private static final String AUTH_TYPE = "HEADER";
    private static final String DEFAULT_HEADER_NAME = "REMOTE_USER";

    /**
     * Static, so the last init sets the header for every instance and for getHeaderName.
     */
    private static String headerName = DEFAULT_HEADER_NAME;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
        String name = filterConfig.getInitParameter("header-name");
        // A missing or blank init-param keeps REMOTE_USER.
        if (null != name && name.trim().length() > 0)
            headerName = name.trim();
        logger.info("Header authentication with header " + headerName);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        String user = hreq.getHeader(headerName);
        // With a blank header, or a URI that validURI rejects, the request goes on without the
        // info.
        if (null != user && user.trim().length() > 0 && validURI(hreq)) {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Enumeration<String> names = hreq.getHeaderNames(); names.hasMoreElements(); ) {
                String name = names.nextElement();
                // getHeader gives only the first value of a repeated header.
                headers.put(name, hreq.getHeader(name));
            }
            hreq.setAttribute(BaseServlet.EXT_AUTH_ATTR, new ExternalAuthenticationInfo(AUTH_TYPE, user.trim(), headers, 2));
        }
        // The chain always continues; this filter never turns a request away.
        chain.doFilter(req, resp);
    }

    public static String getAuthType() {
        return AUTH_TYPE;
    }

    public static String getHeaderName() {
        return headerName;
    }
}
