package com.lanvadex.airspeed.servlet.filter;

import java.util.Map;

/**
 * What an authentication filter in front of the servlet learnt about the caller: the method (the
 * filter's auth type), the user name it vouched for, and the request headers. A filter puts it on
 * the request under BaseServlet.EXT_AUTH_ATTR; BaseServlet hands it to the Context. The state is
 * 2 once the filter has authenticated the user and 3 when the login action has logged that user
 * in.
 */
public class ExternalAuthenticationInfo {
    private final String m_method;
    private final String m_user;
    private final Map<String, String> m_headers;
    /**
     * Not final, because the login action moves the state from 2 to 3.
     */
    private int m_state;

    public ExternalAuthenticationInfo(String method, String user, Map<String, String> headers, int state) {
        m_method = method;
        m_user = user;
        m_headers = headers;
        m_state = state;
    }

    public String getMethod() {
        return m_method;
    }

    public String getUser() {
        return m_user;
    }

    /** Header name to value (the first value of a repeated header). */
    public Map<String, String> getHeaders() {
        // This is the map given to the constructor, not a copy, so a change shows to every holder.
        return m_headers;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int state) {
        m_state = state;
    }
}
