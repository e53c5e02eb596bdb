// Stand-in for the CMS host's user management API: no user or group has the id looked up.
package com.day.cq.security;

public class NoSuchAuthorizableException extends Exception {

	public NoSuchAuthorizableException(String message) {
		super(message);
	}
}
