// Stand-in for the CMS host's user management API: a user or group. The bundle only hands it on.
package com.day.cq.security;

public interface Authorizable {
}
