// Stand-in for the CMS host's login-token cookie: the cookie that carries a user's repository
// login token from request to request.
package com.day.crx.security.token;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TokenCookie {

	public static final String NAME = "login-token";

	/**
	 * Sets the cookie to repositoryId:token, or drops it when token is null. The workspace is not
	 * part of the value: the token names the user, who logs in to the default workspace.
	 */
	public static void update(HttpServletRequest request, HttpServletResponse response, String repositoryId,
			String token, String workspace, boolean httpOnly) {
		String contextPath = request.getContextPath();
		StringBuilder header = new StringBuilder(NAME).append('=');
		if (token != null) {
			header.append(repositoryId).append(':').append(token);
		}
		header.append("; Path=").append(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
		if (token == null) {
			header.append("; Max-Age=0");
		}
		if (httpOnly) {
			header.append("; HttpOnly");
		}
		response.addHeader("Set-Cookie", header.toString());
	}
}
