// Stand-in for the CMS host's user management service: it hands out a user manager working in
// a session. The host binds an implementation (here stubs.cq.JcrUserManagerFactory).
package com.day.cq.security;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public interface UserManagerFactory {

	UserManager createUserManager(Session session) throws RepositoryException;
}
