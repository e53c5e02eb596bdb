/*
 * Creates the content node for a Connect zone, records its server URL and cookie prefix, and
 * requests replication only when the node is new. execute reads the JCR session, repository,
 * replicator and resolver factory from params, then checks that the zone id is a single path
 * segment. It passes the work to createZoneIDNode, which returns whether it wrote anything. Any
 * failure reaches the caller as a ConnectServiceException, and the returned map is always empty.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.commons.jcr.JcrUtil;
import com.day.cq.replication.Replicator;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.jcr.api.SlingRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterZoneCreate implements Action {
  private static Logger logger = LoggerFactory.getLogger(ClusterZoneCreate.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params)
      throws ConnectServiceException, APIException {
    try {
      logger.debug("Executing ClusterZoneCreate");

      JackrabbitSession session = ((JackrabbitSession) params.get("jcr-session"));
      SlingRepository repository = ((SlingRepository) params.get("repository"));
      Replicator replicator = ((Replicator) params.get("cq-replicator"));
      ResourceResolverFactory resolverFactory =
          ((ResourceResolverFactory) params.get("resource-factory"));
      // zone-id must be present as a String array. A missing key throws a NullPointerException,
      // which the catch below wraps as INTERNAL_ERROR.
      String zoneId = pathSegment(((String[]) params.get("zone-id"))[0]);
      // These defaults apply only when params lack server-url or cookie. When a value is given,
      // only the first array element is used.
      String serverUrl = "http://localhost.com";
      String cookie = "breez";
      if (params.get("server-url") != null) {
        serverUrl = ((String[]) params.get("server-url"))[0];
      }
      if (params.get("cookie") != null) {
        cookie = ((String[]) params.get("cookie"))[0];
      }

      Map<String, Object> responseMap = new HashMap<String, Object>();
      Node zoneNode = null;
      String zoneNodePath = "/content/connect/" + zoneId;
      // A false result means the node already existed. In that case nothing is written or
      // replicated, and the same empty map is returned.
      boolean isZoneNodeCreated = createZoneIDNode(zoneNodePath, session, serverUrl, cookie);
      if (isZoneNodeCreated) {
        zoneNode = session.getNode(zoneNodePath);

        // Replicate the newly created zone node
        String pathToReplicate = zoneNode.getPath();
        ContentUtils.replicateNodeAsync(
            replicator, repository, pathToReplicate, null, resolverFactory);
      }

      return responseMap;
    } catch (Exception e) {
      // Any other exception, including an IllegalArgumentException from pathSegment, is wrapped
      // with INTERNAL_ERROR so callers see a single exception type.
      if (!(e instanceof ConnectServiceException)) {
        e = new ConnectServiceException(FailureCode.INTERNAL_ERROR, e);
      }

      throw (ConnectServiceException) e;
    }
  }

  /**
   * Rejects any value containing a slash, and the exact values "." and "..", so the id stays one
   * level under /content/connect. For example, "z1" passes but "../x" throws.
   */
  private static String pathSegment(String value) {
    if (value.contains("/") || value.equals(".") || value.equals("..")) {
      throw new IllegalArgumentException("Invalid path segment: " + value);
    }
    return value;
  }

  /**
   * Returns false without changes if the path exists. Otherwise createPath builds any missing
   * ancestors as cq:Page, and a jcr:content child gets a fixed title and an empty helpHost.
   */
  private boolean createZoneIDNode(
      String zoneIDPath, Session adminSession, String serverURL, String cookie) throws Exception {

    if (adminSession.nodeExists(zoneIDPath)) {
      return false;
    }

    Node node = JcrUtil.createPath(zoneIDPath, "cq:Page", adminSession);
    Node jcrNode = node.addNode("jcr:content", "cq:PageContent");
    jcrNode.setProperty("serverUrl", serverURL);
    jcrNode.setProperty("helpHost", "");
    jcrNode.setProperty("jcr:title", "Connect Cluster 1");
    jcrNode.setProperty("cookiePrefix", cookie);
    // The save must happen here, because execute requests replication of this path only after this
    // method returns.
    adminSession.save();
    return true;
  }
}
