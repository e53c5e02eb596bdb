// Stand-in for the CMS host's content-package API: the failure an install hook reports to the
// package manager, which then stops the install.
package com.day.jcr.vault.packaging;

/**
 * Only a bare constructor here, unlike the package API, whose exception can also take a message
 * and a cause.
 */
public class PackageException extends Exception {

	private static final long serialVersionUID = 1L;
}
