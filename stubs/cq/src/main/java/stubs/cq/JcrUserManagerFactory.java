// Stand-in for the CMS host's user management service, handing on to the repository's own
// user manager.
package stubs.cq;

import com.day.cq.security.Authorizable;
import com.day.cq.security.NoSuchAuthorizableException;
import com.day.cq.security.UserManager;
import com.day.cq.security.UserManagerFactory;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.api.JackrabbitSession;

public class JcrUserManagerFactory implements UserManagerFactory {

	@Override
	public UserManager createUserManager(Session session) throws RepositoryException {
		org.apache.jackrabbit.api.security.user.UserManager users = ((JackrabbitSession) session).getUserManager();
		return id -> {
			if (users.getAuthorizable(id) == null) {
				throw new NoSuchAuthorizableException("No user or group " + id);
			}
			// Empty, unlike the host's, so it carries nothing of the user found.
			return new Authorizable() {
			};
		};
	}
}
