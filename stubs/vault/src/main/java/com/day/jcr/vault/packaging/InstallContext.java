// Stand-in for the CMS host's content-package API: what the package manager hands an install
// hook, the repository session the package installs into and the phase the install is in.
package com.day.jcr.vault.packaging;

import javax.jcr.Session;

public interface InstallContext {

	/** The phases of an install that went through, in the order the package manager runs them. */
	enum Phase {
		/**
		 * No failed phases here, unlike the package API, which also has PREPARE_FAILED and
		 * INSTALL_FAILED.
		 */
		PREPARE,
		INSTALLED,
		END
	}

	Session getSession();

	Phase getPhase();
}
