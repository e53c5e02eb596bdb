package com.adobe.connect.osgi.util;

import com.adobe.connect.osgi.common.Constants;
import com.day.cq.replication.Replicator;
import com.day.cq.search.QueryBuilder;
import com.day.cq.search.result.Hit;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the connect content to a newer content version: each microsite gets the system event
 * templates it lacks (default_template, default_template_simple) in its shared event templates,
 * they are activated, and the new version is recorded on /content/connect/jcr:content.
 */
public class UpgradeUtils {

    /**
     * Info lines here also form the report that goes to the response; see report.
     */
    private static final Logger log = LoggerFactory.getLogger(UpgradeUtils.class);

    private static final String VERSION_NODE_PATH = "/content/connect/jcr:content";
    private static final String VERSION_PROPERTY = "connectJCRversion";
    private static final String SHARED_EVENT_TEMPLATES = Constants.MICROSITE_RELATIVE_EVENT_TEMPLATE_PATH
            + Constants.SHARED_TEMPLATES_PARENT_NODE_NAME;
    private static final String[] SYSTEM_EVENT_TEMPLATES = {Constants.DEFAULT_TEMPLATE_NODE_NAME,
            Constants.DEFAULT_TEMPLATE_SIMPLE_NODE_NAME};

    private final QueryBuilder builder;
    private final Replicator replicator;

    private UpgradeUtils(QueryBuilder builder, Replicator replicator) {
        this.builder = builder;
        this.replicator = replicator;
    }

    public static UpgradeUtils getInstance(QueryBuilder builder, Replicator replicator) {
        return new UpgradeUtils(builder, replicator);
    }

    /**
     * Upgrades the content from fromVersion to toVersion and saves it; nothing is done when the
     * content is at toVersion or later. What is done goes to the log and, when a response is
     * given, to the response.
     */
    public void performUpgrade(Session session, String fromVersion, String toVersion, HttpServletResponse response) {
        // Stays null when there is no response or its writer cannot be had; the upgrade then
        // reports to the log only.
        PrintWriter out = null;
        if (response != null) {
            try {
                out = response.getWriter();
            } catch (IOException e) {
                log.warn("Upgrade report can not be written to the response", e);
            }
        }
        // When fromVersion is at or past toVersion, nothing is copied and the version property is
        // left as it is.
        if (TextUtils.compareVersions(fromVersion, toVersion) >= 0) {
            report(out, "Content is at version " + fromVersion + ", nothing to upgrade to " + toVersion);
            return;
        }
        List<Node> added = new ArrayList<Node>();
        boolean copiesSaved = false;
        try {
            // microsites are the nodes under the microsites root whose account properties name
            // their account
            Map<String, String> predicates = new HashMap<String, String>();
            predicates.put("path", Constants.MICROSITES_ROOT);
            predicates.put("property", "accountId");
            predicates.put("property.operation", "exists");
            // -1 lifts the query builder's hit limit, so every microsite is visited and not just
            // the first page of hits.
            predicates.put("p.limit", "-1");
            for (Hit hit : ContentUtils.doQueryBuilder(builder, predicates, session).getHits()) {
                // The hit is the node carrying accountId; its parent is taken as the microsite.
                Node microsite = hit.getNode().getParent();
                // Microsites without a shared event templates folder are skipped, not given one.
                if (!microsite.hasNode(SHARED_EVENT_TEMPLATES)) {
                    continue;
                }
                String sharedPath = microsite.getNode(SHARED_EVENT_TEMPLATES).getPath();
                for (String template : SYSTEM_EVENT_TEMPLATES) {
                    String systemTemplate = Constants.SYSTEM_TEMPLATES_PATH + SHARED_EVENT_TEMPLATES + "/" + template;
                    // A template is copied only when the system one exists and the microsite has
                    // none by that name, so a microsite's own copy is never overwritten and a
                    // second run adds nothing.
                    if (session.nodeExists(systemTemplate) && !session.nodeExists(sharedPath + "/" + template)) {
                        added.add(ContentUtils.copyNode(systemTemplate, sharedPath, template, session));
                        report(out, "Added " + sharedPath + "/" + template);
                    }
                }
            }
            // The copies are saved before they are replicated. Once saved, refresh(false) can no
            // longer drop them, so copiesSaved tells the rollback to remove them itself.
            session.save();
            copiesSaved = true;
            for (Node node : added) {
                ContentUtils.replicateNode(replicator, session, node);
            }
            // The new version is written only after every copy is saved and replicated, so a
            // failure before this leaves the old version and the upgrade can be run again.
            session.getNode(VERSION_NODE_PATH).setProperty(VERSION_PROPERTY, toVersion);
            session.save();
            report(out, "Upgraded content from " + fromVersion + " to " + toVersion);
        } catch (Exception e) {
            log.error("Upgrade from " + fromVersion + " to " + toVersion + " failed", e);
            try {
                // nothing of a failed upgrade is kept
                session.refresh(false);
                if (copiesSaved) {
                    for (Node node : added) {
                        node.remove();
                    }
                    session.save();
                }
            } catch (Exception refreshFailure) {
                log.warn("Changes of the failed upgrade stay in the session", refreshFailure);
            }
            report(out, "Upgrade from " + fromVersion + " to " + toVersion + " failed: " + e.getMessage());
        }
    }

    /**
     * Each line goes to the log and, ending in "<br/>", to the response, which then reads as HTML
     * lines.
     */
    private static void report(PrintWriter out, String line) {
        log.info(line);
        if (out != null) {
            out.println(line + "<br/>");
        }
    }
}
