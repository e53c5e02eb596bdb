/*
 * OSGi activator for the bundle. On start it looks up the Sling repository and opens an
 * administrative JCR session. It reads the Connect cluster node and runs one-shot post-install
 * tasks with that session, then logs out. Finally it registers a ConnectServiceImpl built on the
 * repository. The post-install tasks run only if a temporary upgrade node exists. They may upgrade
 * the repository, copy settings from that node into the content tree, and then delete it.
 */
package com.adobe.connect.osgi.service;

import com.adobe.connect.osgi.common.Constants;
import com.adobe.connect.osgi.service.impl.ConnectServiceImpl;
import com.adobe.connect.osgi.util.ContentUtils;
import com.adobe.connect.osgi.util.UpgradeUtils;
import com.day.cq.replication.Replicator;
import com.day.cq.search.QueryBuilder;

import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.sling.jcr.api.SlingRepository;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

    private static final Logger log = LoggerFactory.getLogger(Activator.class);

    @Override
    public void start(BundleContext context) { // NOPMD
        String connectBaseUrl = null;
        SlingRepository repository = null;
        ServiceReference repositoryServiceRef =
                context.getServiceReference(SlingRepository.class.getName());
        Session jcrSession = null;
        // With no SlingRepository service, the repository stays null and the service is registered
        // without one.
        if (repositoryServiceRef != null) {
            repository = (SlingRepository) context.getService(repositoryServiceRef);
            try {
                jcrSession = repository.loginAdministrative(null);
                Node clusterPropertiesNode = jcrSession
                        .getNode("/content/connect/c1/jcr:content");
                // If the cluster node or its serverUrl property is missing, the
                // RepositoryException skips performPostInstallTasks for this start.
                connectBaseUrl = clusterPropertiesNode.getProperty("serverUrl").getString();
                // Runs on the same administrative session before the finally block closes it.
                performPostInstallTasks(jcrSession, context);
            } catch (RepositoryException e) {
                log.error("Error retreiving connect cluster configuration node", e);
            }   finally {
                if (jcrSession != null) {
                    // The session is released whether the reads and post-install tasks succeed or
                    // throw.
                    jcrSession.logout();
                }
            }
        }
        // Registration happens even when the repository lookup or the node read failed. The
        // Properties object is empty, so no service properties are set.
        Properties props = new Properties();
        context.registerService(
                ConnectService.class.getName(),
                new ConnectServiceImpl(repository),
                props);

    }

    /**
     * This method executes post upgrade tasks stored in a temporary node in JCR.
     * 
     * @param jcrSession
     */
    private void performPostInstallTasks(Session jcrSession, BundleContext context) {
        try {
            // The temporary node acts as a one-shot marker: it is deleted at the end, so the tasks
            // run once per upgrade.
            if (jcrSession.nodeExists("/tmp/upgradetempnode")) {
                ServiceReference builderRef = context
                        .getServiceReference(QueryBuilder.class.getName());
                ServiceReference replicatorRef = context
                        .getServiceReference(Replicator.class.getName());

                // getService is called only for references that were found; a missing service stays null.
                QueryBuilder builder = builderRef != null
                        ? (QueryBuilder) context.getService(builderRef) : null;
                // QueryBuilder and Replicator are passed to UpgradeUtils and may be null if those
                // services were not found.
                Replicator replicator = replicatorRef != null
                        ? (Replicator) context.getService(replicatorRef) : null;

                Node tempPropNode =
                        jcrSession.getNode("/tmp/upgradetempnode");
                // This result decides whether the upgrade and account-setting steps run, and
                // whether helpHost is copied.
                boolean isIndependentCQInstance = ContentUtils.isIndependentCQInstance(jcrSession);
                if (isIndependentCQInstance) {
                    try {
                        // A missing property makes getProperty throw, and the catch below logs it
                        // and skips the upgrade.
                        String currentJCRversion = tempPropNode.getProperty("currentJCRversion").getString();
                        if (null != currentJCRversion) {
                            UpgradeUtils upgradeRep = UpgradeUtils.getInstance(builder, replicator);
                            // Upgrades from the version recorded in the temporary node to
                            // Constants.TARGET_JCR_VERSION, and the following save persists the
                            // changes.
                            upgradeRep.performUpgrade(jcrSession, currentJCRversion,
                                    Constants.TARGET_JCR_VERSION, null);
                            jcrSession.save();
                        }
                    } catch (Exception ex) {
                        // The failure is logged and execution continues, so the property copy and
                        // node removal still run.
                        log.error("PerformPostInstallTasks :: Exception while performing repository upgrade: "
                                + ex.getMessage());
                    }
                }

                // Each step has its own try, so a failure in one does not stop later steps. If
                // serverUrl is set but cookiePrefix is missing, the unsaved serverUrl change stays
                // in the session and is persisted by a later save.
                try {
                    Node c1Node = jcrSession.getNode("/content/connect/c1/jcr:content");
                    c1Node.setProperty("serverUrl",
                            tempPropNode.getProperty("serverUrl").getString());
                    c1Node.setProperty("cookiePrefix",
                            tempPropNode.getProperty("cookiePrefix").getString());
                    // helpHost is copied only on instances that are not independent CQ instances.
                    if (!isIndependentCQInstance) {
                        c1Node.setProperty("helpHost",
                                tempPropNode.getProperty("helpHost").getString());
                    }
                    jcrSession.save();
                } catch (Exception ex) {
                    log.error("PerformPostInstallTasks :: Exception while setting properties: "
                            + ex.getMessage());
                }

                // Account id, admin login and publish server URL are copied only on independent CQ
                // instances.
                if (isIndependentCQInstance) {
                    try {
                        Node connectInfoNode =
                                jcrSession.getNode("/content/connect/connectinfo");
                        
                        connectInfoNode.setProperty("accountId",
                                tempPropNode.getProperty("accountId").getString());
                        connectInfoNode.setProperty("adminLogin",
                                tempPropNode.getProperty("adminLogin").getString());
                        connectInfoNode.setProperty("cqPublishServerUrl",
                                tempPropNode.getProperty("cqPublishServerUrl").getString());
                        jcrSession.save();

                    } catch (Exception ex) {
                        // Failures here are logged at info level, unlike the other steps.
                        log.info("PerformPostInstallTasks :: Exception while setting IndependentCQInstance properties: "
                                + ex.getMessage());
                    }
                }
                // A RepositoryException here goes to the outer catch and leaves the temporary node
                // in place, so the tasks run again on the next start.
                jcrSession.removeItem("/tmp/upgradetempnode");
                jcrSession.save();

                log.info("PerformPostInstallTasks completed.");
            } else {
                log.error("PerformPostInstallTasks :: No temporary upgrade node found.");
            }
        } catch (RepositoryException ex) {
            log.error("PerformPostInstallTasks :: Repository Exception: " + ex.getMessage());
        }
    }

    /**
     * Does nothing; the OSGi framework unregisters a stopping bundle's services on its own.
     */
    @Override
    public void stop(BundleContext context) {

    }

}
