package com.lanvadex.airspeed.servlet.filter;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter in charge of providing a .gz compressed js file when possible
 *
 */
public class GzipFilter implements Filter {

	/**
	 * The extension checks use contains on the full URL, so "/a.js/x" or a query string holding
	 * ".css" still matches.
	 */
	private static final String CSS_EXTENSION = ".css";
	private static final String JS_EXTENSION = ".js";

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request,
			ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String path = httpRequest.getRequestURL().toString();
		String fileExtension = getFileExtension(path);

		// The check order in getFileExtension means a URL containing both ".css" and ".js" is
		// treated as CSS.
		switch (fileExtension) {
		case CSS_EXTENSION:
			// No gzip support in .css files
			chain.doFilter(request, httpResponse);
			break;
		case JS_EXTENSION:
			if (acceptsGzipEncoding(httpRequest)) {
				// The client accepts gzipped data
				// Check if the .gz file exists
				String absolutePath = httpRequest.getRealPath(
						getNewPath(httpRequest.getRequestURL().toString()))
						.replace("\\", "/").replace("/appserv/web/", "/appserv/");
				File file = new File(absolutePath);
				if (file.exists()) {
					// The file exists, so we must set the Content-Encoding to gzip
					httpResponse.setHeader("Content-Encoding", "gzip");
					// Forward the request to the new path
					httpRequest.getRequestDispatcher(
							getNewPath(httpRequest.getRequestURL().toString())).forward(
									httpRequest, response);

				} else {
					// If the file does not exist, we return the .js normally
					chain.doFilter(request, httpResponse);
				}
			} else {
				// Client does not accept gzip, just continue the request
				// normally
				chain.doFilter(request, httpResponse);
			}
			break;
		default:
			// Its not a .js or .css url. Just forward the request normally
			chain.doFilter(request, httpResponse);
			break;
		}

	}

	/**
	 * Checks whether the client accepts the gzip encoding as a valid header
	 * 
	 * @param httpRequest
	 * @return true if the client accepts gzip, false otherwise
	 */
	private boolean acceptsGzipEncoding(HttpServletRequest httpRequest) {
		String encoding = httpRequest.getHeader("Accept-Encoding");
		return encoding != null && encoding.toLowerCase().contains("gzip");
	}

	private String getFileExtension(String path) {
		if (path.contains(CSS_EXTENSION)) {
			return CSS_EXTENSION;
		}
		if (path.contains(JS_EXTENSION)) {
			return JS_EXTENSION;
		}
		return "";
	}

	// Add .gz extension to the requested url
	private String getNewPath(String uri) {
		StringBuilder sb = new StringBuilder(uri.substring(uri.indexOf("/common/"), uri.length()));
		sb.append(".gz");
		return sb.toString();
	}

	public void destroy() {

	}

}
