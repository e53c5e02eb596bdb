/*
 * Collects URI prefixes from filter init parameters whose names start with "ignore-pattern-" and
 * gives subclasses two request checks: whether a URI escapes every prefix, and whether a session
 * exists. init must run before validURI, because the prefix list is only filled there.
 */
package com.lanvadex.airspeed.servlet.filter;

import com.lanvadex.airspeed.servlet.BaseServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BasicAuthenticationFilter implements Filter {
    private static final Logger logger = LogManager.getLogger(BasicAuthenticationFilter.class);

    protected static final int DEBUG_NONE = 0;
    protected static final int DEBUG_REQ = 1;
    protected static final int DEBUG_AUTH = 2;
    protected static final int DEBUG_ALL = -1;

    /**
     * Filled only by init; holds raw parameter values in enumeration order, and duplicates are
     * kept.
     */
    private List<String> ignorePatterns = new ArrayList<String>();

    public BasicAuthenticationFilter() {
        super();
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        // Enumerate through all the parameters and store the ignore-pattern-* values for later use...
        Enumeration<String> names = filterConfig.getInitParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (name.startsWith("ignore-pattern-")) {
                ignorePatterns.add(filterConfig.getInitParameter(name));
            }
        }
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
    }

    public void destroy() {

    }

    /**
     * Returns false if the URI starts with any stored prefix, else true; with "/static" stored,
     * "/static/a.js" gives false and "/api" gives true, and an empty list always gives true.
     */
    protected boolean validURI(HttpServletRequest req) {
        String uri = req.getRequestURI();
        Iterator<String> iterator = ignorePatterns.iterator();
        while (iterator.hasNext()) {
            String pattern = iterator.next();
            // Plain prefix match on the request URI, with no wildcard or regex handling.
            if (uri.startsWith(pattern)) return false;
        }
        return true;
    }

    protected boolean hasSession(HttpServletRequest req) {
        return BaseServlet.hasSession(req);
    }
}
