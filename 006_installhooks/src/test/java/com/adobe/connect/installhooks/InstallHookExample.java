package com.adobe.connect.installhooks;

import com.day.jcr.vault.packaging.InstallContext;
import com.day.jcr.vault.packaging.InstallHook;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.RepositoryConfig;

/**
 * Does the host's part for the install hook: a Jackrabbit repository holding the content the hook
 * reads, and the package manager's calls of the hook in each phase of an install.
 * Argument: independent (default), integrated or no-version (integrated, without the version node).
 */
public class InstallHookExample {

	public static void main(String[] args) throws Exception {
		// With no argument, the independent mode is used.
		String mode = args.length > 0 ? args[0] : "independent";
		Path home = Files.createTempDirectory("jcr");
		RepositoryImpl repository = openRepository(home);
		try {
			Session session = login(repository);
			// no-version is the integrated layout, left without the version node.
			holdContent(session, "independent".equals(mode), !"no-version".equals(mode));
			// The package manager loads the hook by the class name the package gives.
			InstallHook hook = (InstallHook) Class.forName("com.adobe.connect.installhooks.ConnectCQPackageInstallHooks")
					.getDeclaredConstructor().newInstance();
			System.out.println("mode: " + mode);
			// Runs every phase in declaration order and prints /tmp/upgradetempnode after each,
			// showing which phase creates or removes it.
			for (InstallContext.Phase phase : InstallContext.Phase.values()) {
				hook.execute(context(session, phase));
				System.out.println(phase + ": /tmp/upgradetempnode " + (session.nodeExists("/tmp/upgradetempnode")
						? properties(session.getNode("/tmp/upgradetempnode")) : "absent"));
			}
			session.logout();
		} finally {
			// Shut down before the files are deleted.
			repository.shutdown();
			try (Stream<Path> files = Files.walk(home)) {
				// Reverse order puts children before their parents, so each directory is empty
				// when its turn comes. Failed deletes are ignored.
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
	}

	static RepositoryImpl openRepository(Path home) throws RepositoryException {
		// repository.xml is read from the classpath root. The home directory holds the
		// repository's data.
		return RepositoryImpl.create(RepositoryConfig.create(
				InstallHookExample.class.getResourceAsStream("/repository.xml"), home.toString()));
	}

	static Session login(RepositoryImpl repository) throws RepositoryException {
		return repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
	}

	/** The content nodes the hook reads, with values of this example's own. */
	static void holdContent(Session session, boolean independent, boolean withVersion) throws RepositoryException {
		Node root = session.getRootNode();
		// /tmp is the parent for the upgradetempnode that the hook writes.
		root.addNode("tmp", "nt:unstructured");
		Node connect = root.addNode("content", "nt:unstructured").addNode("connect", "nt:unstructured");
		if (withVersion) {
			// The version node. It is left out in no-version mode.
			connect.addNode("jcr:content", "nt:unstructured").setProperty("connectJCRversion", "0.9.0.0");
		}
		Node c1 = connect.addNode("c1", "nt:unstructured").addNode("jcr:content", "nt:unstructured");
		c1.setProperty("serverUrl", "http://localhost:8080");
		c1.setProperty("cookiePrefix", "example");
		c1.setProperty("helpHost", "http://localhost:8081");
		// connectinfo always exists. It gets the account values only in independent mode, and only
		// that mode has integrationinfo/integrationinfo.
		Node connectInfo = connect.addNode("connectinfo", "nt:unstructured");
		if (independent) {
			connect.addNode("integrationinfo", "nt:unstructured").addNode("integrationinfo", "nt:unstructured");
			connectInfo.setProperty("accountId", "7");
			connectInfo.setProperty("adminLogin", "admin@localhost");
			connectInfo.setProperty("cqPublishServerUrl", "http://localhost:4503");
		}
		// Saved so that sessions other than this one see the content.
		session.save();
	}

	static InstallContext context(Session session, InstallContext.Phase phase) {
		// The hook is handed only the session and the phase.
		return new InstallContext() {
			public Session getSession() {
				return session;
			}

			public Phase getPhase() {
				return phase;
			}
		};
	}

	static Map<String, String> properties(Node node) throws RepositoryException {
		Map<String, String> values = new TreeMap<String, String>();
		for (PropertyIterator it = node.getProperties(); it.hasNext();) {
			Property property = it.nextProperty();
			// Properties starting with "jcr:", such as jcr:primaryType, are left out. The TreeMap
			// keeps the names sorted, so printed output is stable.
			if (!property.getName().startsWith("jcr:")) {
				values.put(property.getName(), property.getString());
			}
		}
		return values;
	}
}
