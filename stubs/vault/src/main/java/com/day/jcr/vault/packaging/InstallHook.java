// Stand-in for the CMS host's content-package API: the hook that a package names and the
// package manager calls in each phase of its install.
package com.day.jcr.vault.packaging;

public interface InstallHook {

	void execute(InstallContext ctx) throws PackageException;
}
