package com.adobe.connect.installhooks;

import com.day.jcr.vault.packaging.InstallContext;
import com.day.jcr.vault.packaging.InstallHook;
import com.day.jcr.vault.packaging.PackageException;

import javax.jcr.Node;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Before the package installs, copies the current Connect settings and JCR version into /tmp so
 * they survive the content being replaced.
 */
public class ConnectCQPackageInstallHooks implements InstallHook
{

	private static Logger logger = LoggerFactory.getLogger(ConnectCQPackageInstallHooks.class);

	private static final String VERSION_NODE = "/content/connect/jcr:content";
	private static final String JCR_VERSION_PROPERTY_NAME = "connectJCRversion";
	private static final String CURTRENT_JCR_VERSION_PROPERTY_NAME = "currentJCRversion";

	private static final String UPGRADE_TEMP_NODE_NAME = "upgradetempnode";
	private static final String C1_PROPS_NODE_PATH = "/content/connect/c1/jcr:content";

	private static final String CONNECT_INFO_NODE_PATH = "/content/connect/connectinfo";
	private static final String INTEGRATION_INFO_NODE_PATH = "/content/connect/integrationinfo/integrationinfo";

	private String currentJCRversion;

	public void execute(InstallContext ctx) throws PackageException {
		Session jcrSession = ctx.getSession();

		try {
			switch (ctx.getPhase()) {
				case PREPARE:
					// When the version node is missing, nothing is stored under /tmp and the hook
					// does nothing.
					if(jcrSession.nodeExists(VERSION_NODE)) {
						Node versionNode            = jcrSession.getNode(VERSION_NODE);
						if (versionNode.hasProperty(JCR_VERSION_PROPERTY_NAME)) {
							currentJCRversion	= versionNode.getProperty(JCR_VERSION_PROPERTY_NAME).getString();
						} else {
							// A version node without the version property is treated as version
							// 1.0.0.0.
							currentJCRversion   = "1.0.0.0";
						}

						/*
						 * Store the existing values under /tmp.
						 */
						Node c1PropsNode = jcrSession.getNode(C1_PROPS_NODE_PATH);
						Node connectInfoNode = jcrSession.getNode(CONNECT_INFO_NODE_PATH);
						// addNode fails if /tmp/upgradetempnode is left over from an earlier run;
						// that exception is logged below, so nothing is stored and nothing is
						// saved.
						Node upgradeTempNode = jcrSession.getNode("/tmp").addNode(UPGRADE_TEMP_NODE_NAME, "nt:unstructured");
						upgradeTempNode.setProperty(CURTRENT_JCR_VERSION_PROPERTY_NAME, currentJCRversion);
						upgradeTempNode.setProperty("serverUrl", c1PropsNode.getProperty("serverUrl").getString());
						upgradeTempNode.setProperty("cookiePrefix", c1PropsNode.getProperty("cookiePrefix").getString());

						if(jcrSession.nodeExists(INTEGRATION_INFO_NODE_PATH)) {
							/*
							 * This means that we are in independent cq mode.
							 */
							try {
								upgradeTempNode.setProperty("accountId", connectInfoNode.getProperty("accountId").getString()); // independent cq instance case
								upgradeTempNode.setProperty("adminLogin", connectInfoNode.getProperty("adminLogin").getString()); // independent cq instance case
								upgradeTempNode.setProperty("cqPublishServerUrl", connectInfoNode.getProperty("cqPublishServerUrl").getString()); // independent cq instance case
							} catch(Exception ex) {
								/*
								 * The independent CQ properties could not be found in the node at CONNECT_INFO_NODE_PATH.
								 */
								logger.info("Independent CQ Instance properties not found. Skipping.");
							}
						} else {
							upgradeTempNode.setProperty("helpHost", c1PropsNode.getProperty("helpHost").getString()); // integration case
						}

						// Only this save persists the temp node; any exception thrown before it
						// leaves nothing stored.
						jcrSession.save();

						logger.info("InstallHook PREPARE complete.");
					}
					break;
				// Only the PREPARE phase does any work.
				default:
			}
		} catch (Exception e) {
			// Any other failure is logged and the unsaved changes are discarded, so a half-filled
			// temp node is not saved with the install, which goes on.
			if(e instanceof PackageException) {
				throw (PackageException)e;
			}
			logger.error("InstallHook failed to store the current settings under /tmp.", e);
			try {
				jcrSession.refresh(false);
			} catch (Exception re) {
				logger.error("InstallHook could not discard unsaved changes.", re);
			}
		}
	}

}
