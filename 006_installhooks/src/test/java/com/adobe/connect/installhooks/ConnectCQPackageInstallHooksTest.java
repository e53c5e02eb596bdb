package com.adobe.connect.installhooks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.day.jcr.vault.packaging.InstallContext.Phase;

import java.nio.file.Path;
import java.util.Map;

import javax.jcr.Session;

import org.apache.jackrabbit.core.RepositoryImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectCQPackageInstallHooksTest {

	@TempDir
	Path home;

	private RepositoryImpl repository;

	@BeforeEach
	void openRepository() throws Exception {
		// A fresh repository in a fresh directory for each test, so one test's content never
		// reaches another.
		repository = InstallHookExample.openRepository(home);
	}

	@AfterEach
	void shutdown() {
		// Shut down before the TempDir is deleted.
		repository.shutdown();
	}

	@Test
	void prepareSavesTheSettingsForTheActivator() throws Exception {
		// The version comes from /content/connect/jcr:content; the other three values come from
		// c1/jcr:content.
		assertEquals(Map.of("currentJCRversion", "0.9.0.0", "serverUrl", "http://localhost:8080",
				"cookiePrefix", "example", "helpHost", "http://localhost:8081"), savedInPrepare(false));
	}

	@Test
	void independentModeSavesTheAccountInsteadOfHelpHost() throws Exception {
		// The independent mode stores accountId, adminLogin and cqPublishServerUrl, and leaves
		// helpHost out.
		assertEquals(Map.of("currentJCRversion", "0.9.0.0", "serverUrl", "http://localhost:8080",
				"cookiePrefix", "example", "accountId", "7", "adminLogin", "admin@localhost",
				"cqPublishServerUrl", "http://localhost:4503"), savedInPrepare(true));
	}

	/** Runs the hook in the PREPARE phase; reads what it stored in a session of its own, as 004's Activator does. */
	private Map<String, String> savedInPrepare(boolean independent) throws Exception {
		Session session = InstallHookExample.login(repository);
		InstallHookExample.holdContent(session, independent, true);
		new ConnectCQPackageInstallHooks().execute(InstallHookExample.context(session, Phase.PREPARE));
		// Logged out before the read, so the result shows only what the hook saved, not its
		// session's pending changes.
		session.logout();
		Session later = InstallHookExample.login(repository);
		try {
			return InstallHookExample.properties(later.getNode("/tmp/upgradetempnode"));
		} finally {
			later.logout();
		}
	}
}
