// Stand-in for the CMS host's user management API: looks up a user or group by its id.
package com.day.cq.security;

import javax.jcr.RepositoryException;

public interface UserManager {

	Authorizable get(String id) throws NoSuchAuthorizableException, RepositoryException;
}
