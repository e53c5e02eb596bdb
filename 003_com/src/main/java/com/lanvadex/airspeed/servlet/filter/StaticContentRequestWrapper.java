package com.lanvadex.airspeed.servlet.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Override the HTTP request to change the path info. This wrapper is used to make it appear that "meetinghtml" has been requested, 
 * even when the request actually used "meetingHTML".
 */
public class StaticContentRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Replaces only the value from getPathInfo; the request URI and servlet path still show the
	 * original casing.
	 */
	private final String lowerpathInfo;
	
    public StaticContentRequestWrapper(HttpServletRequest request, String lowerpathInfo) {
        super(request);
        this.lowerpathInfo = lowerpathInfo;
    }

    @Override
    public String getPathInfo() {
        return lowerpathInfo;
    }

}
