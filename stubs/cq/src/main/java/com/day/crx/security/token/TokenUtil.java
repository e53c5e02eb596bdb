// Stand-in for the CMS host's login-token support: an authentication handler that has found out
// who the user is asks the repository for a login token of that user; the credentials it hands
// back log in with that token, which the repository checks.
package com.day.crx.security.token;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jackrabbit.api.security.authentication.token.TokenCredentials;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.apache.sling.jcr.api.SlingRepository;

public class TokenUtil {

	/** The authentication info key under which the host's authenticator finds the credentials. */
	public static final String CREDENTIALS = "user.jcr.credentials";

	/** The credentials attribute that asks the repository for a new login token at login. */
	private static final String TOKEN_ATTRIBUTE = ".token";

	private static final String REPO_DESC_ID = "crx.repository.systemid";

	/**
	 * Makes a login token for userId (the administrative session impersonates the user, asking for
	 * a token), sets the token cookie and returns token credentials for the host to log in with.
	 */
	public static AuthenticationInfo createCredentials(HttpServletRequest request, HttpServletResponse response,
			SlingRepository repository, String userId, boolean httpOnly) throws RepositoryException {
		SimpleCredentials credentials = new SimpleCredentials(userId, new char[0]);
		credentials.setAttribute(TOKEN_ATTRIBUTE, "");
		Session adminSession = repository.loginAdministrative(null);
		try {
			adminSession.impersonate(credentials).logout();
		} finally {
			adminSession.logout();
		}
		Object token = credentials.getAttribute(TOKEN_ATTRIBUTE);
		if (!(token instanceof String) || ((String) token).isEmpty()) {
			throw new RepositoryException("The repository made no login token for " + userId);
		}
		String repositoryId = repository.getDescriptor(REPO_DESC_ID);
		TokenCookie.update(request, response, repositoryId == null ? repository.getDefaultWorkspace() : repositoryId,
				(String) token, repository.getDefaultWorkspace(), httpOnly);
		AuthenticationInfo info = new AuthenticationInfo("TOKEN", userId);
		info.put(CREDENTIALS, new TokenCredentials((String) token));
		return info;
	}
}
