/*
 * Sets an Expires date header on each response, then passes the request down the filter chain. The
 * decoded request URI picks the lifetime: names ending in .wasm, .tflite, .data or .gz get a
 * configured number of months, except client.min.js.gz, and all others get a configured number of
 * hours. When the path info contains meetingHTML, the request is wrapped in
 * StaticContentRequestWrapper so later filters and servlets see meetinghtml instead.
 */
package com.lanvadex.airspeed.servlet.filter;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StaticContentFilter implements Filter{

	//File extensions that get the long expiry time
	private static final String WASM = ".wasm";
	private static final String TFLITE = ".tflite";
	private static final String DATA = ".data";
	/**
	 * Checked as a suffix, so any path ending in client.min.js.gz stays on the short expiry even
	 * though it also ends in .gz.
	 */
	private static final String CLIENT_MIN_JS_GZ = "client.min.js.gz";
	private static final String GZ = ".gz";

	/**
	 * Both lifetimes are read from ConfigProperty once, when this class loads, so later changes to
	 * those properties do not reach this filter.
	 */
	private static final int COMMON_STATIC_CONTENT_EXPIRE_LONG_MONTHS = ConfigProperty.commonStaticContentExpireLongMonths; 
	private static final int COMMON_STATIC_CONTENT_EXPIRE_HOURS = ConfigProperty.commonStaticContentExpireHours;

	private static final String MEETING_HTML_UPPER = "meetingHTML";
	private static final String MEETING_HTML_LOWER = "meetinghtml";

	private static final String EXPIRES = "Expires";
	private static final String UTF_8 = "utf-8";

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		
		//decode the request URI before checking its extension
		String requestURI = URLDecoder.decode(httpServletRequest.getRequestURI(), UTF_8);
		
		// The header is set before the chain runs so it is in place before downstream code writes
		// and commits the response.
		setHeaders(httpServletResponse, requestURI);
		
		String pathInfo = httpServletRequest.getPathInfo();
		// Only this exact mixed-case spelling is matched, and replace rewrites every occurrence,
		// so /a/meetingHTML/meetingHTML becomes /a/meetinghtml/meetinghtml.
		if (pathInfo != null && pathInfo.contains(MEETING_HTML_UPPER)) {
            //if pathInfo has the value MEETING_HTML_UPPER - replace it with MEETING_HTML_LOWER
            String pathWithStandardizedHtml = pathInfo.replace(MEETING_HTML_UPPER, MEETING_HTML_LOWER);

            // Wrap the original request to replace the path with what we want. 
            HttpServletRequest wrappedRequest = new StaticContentRequestWrapper(httpServletRequest, pathWithStandardizedHtml);
            chain.doFilter(wrappedRequest, response);
        } else {
            //simply continue without making any changes
            chain.doFilter(request, response);
        }
	}

	//Method to set the headers for the passed in response
	private static void setHeaders(HttpServletResponse resp, String requestURI) throws IOException {
		boolean isStaticContentLongExpire = checkIfLongExpireStaticContent(requestURI);
		long staticContentExpire = getStaticContentExpire(isStaticContentLongExpire);
		resp.setDateHeader(EXPIRES, staticContentExpire);
	}

	//Method to check if the static content expiry time is to be increased
	//param - requestURI
	private static boolean checkIfLongExpireStaticContent(String requestURI) {
		boolean isStaticContentExpireLong = false;
		// Suffix tests are case-sensitive: /m/model.tflite and /js/app.js.gz get the long expiry,
		// while /js/client.min.js.gz and /m/MODEL.WASM get the short one.
		if(requestURI.endsWith(WASM) || requestURI.endsWith(TFLITE) || requestURI.endsWith(DATA) ||
			(requestURI.endsWith(GZ) && !requestURI.endsWith(CLIENT_MIN_JS_GZ)))
			isStaticContentExpireLong = true;
		return isStaticContentExpireLong;
	}

	private static long getStaticContentExpire(boolean isStaticContentLongExpire) {
		Date currentTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentTime);
		// Calendar adds months by calendar rather than a fixed number of days and clamps the day,
		// so with one configured month a request on 31 January expires on the last day of
		// February.
		if(isStaticContentLongExpire)
			calendar.add(Calendar.MONTH, COMMON_STATIC_CONTENT_EXPIRE_LONG_MONTHS);
		else 
			calendar.add(Calendar.HOUR, COMMON_STATIC_CONTENT_EXPIRE_HOURS);
		long staticContentExpire = calendar.getTimeInMillis();
		return staticContentExpire; 
	}
}
