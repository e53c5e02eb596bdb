package com.adobe.connect.client.xmlapi;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 *         A call to HttpUrlConnection.getHeaderFields() returns the 
 *         header fields but also returns the set-cookie headers from the server.
 *         Java converts the response into a Map whose key is the Header name and
 *         value a list of Strings. Using this version of Java makes it hard to
 *         pick individual cookie values because they are concatenated together
 *         in a list because we cannot identify where each separate cookie string
 *         begins and ends.
 * 
 *         The only reliable way to access the entire string is to resort to a
 *         different approach.
 * 
 */

public class APIUtils {
	/**
	 * 
	 * @param httpConn
	 *            The url connection object.
	 * @return All the headers and their values and returns them to the caller.
	 */
	public static Map<String, List<String>> getAllHeaders(
			HttpURLConnection httpConn) {
		// Each header name maps to its values in arrival order, so repeated headers such as
		// Set-Cookie stay as separate list entries.
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		int i = 0;
		while (true) {
			// Index 0 is normally the status line, whose key is null; HashMap accepts that null
			// key.
			String headerName = httpConn.getHeaderFieldKey(i);
			String headerValue = httpConn.getHeaderField(i);
			// The loop ends only when both key and value are null; a null key alone does not stop
			// it.
			if (headerName == null && headerValue == null) {
				break;
			}
			if (headers.containsKey(headerName)) {
				headers.get(headerName).add(headerValue);
			} else {
				List<String> headerValArr = new ArrayList<String>();
				headerValArr.add(headerValue);
				headers.put(headerName, headerValArr);
			}
			i++;
		}
		return headers;
	}

}
