/*
 * Adds microsite groups to an account node that already exists at
 * /content/connect/<zone>/<account>, saves the session, then requests asynchronous replication of
 * that node. The group work is done by CreateOrUpdateMicrosite.createMicrositeGroups, which
 * receives the node, both ids and the shared services taken from params. A missing account node is
 * not an error: the call returns an empty map untouched. Any failure is rethrown as a
 * ConnectServiceException with INTERNAL_ERROR.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;
import com.day.cq.security.UserManagerFactory;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.jcr.api.SlingRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateGroupAccount implements Action {
  private static Logger logger = LoggerFactory.getLogger(CreateGroupAccount.class);

  @Override
  public Map<String, Object> execute(Map<String, Object> params)
      throws ConnectServiceException, APIException {
    try {
      logger.debug("Executing CreateGroupAccount");

      JackrabbitSession session = ((JackrabbitSession) params.get("jcr-session"));
      SlingRepository repository = ((SlingRepository) params.get("repository"));
      Replicator replicator = ((Replicator) params.get("cq-replicator"));
      ResourceResolverFactory resolverFactory =
          ((ResourceResolverFactory) params.get("resource-factory"));
      UserManagerFactory userManagerFactory =
          ((UserManagerFactory) params.get("cq-user-manager-factory"));
      // Both ids must be single path segments, so the joined path is exactly two levels deep. For
      // example, zone "z1" and account "a7" give /content/connect/z1/a7.
      String accountId = pathSegment(((String[]) params.get("account-id"))[0]);
      String zoneId = pathSegment(((String[]) params.get("zone-id"))[0]);

      String contentZonePath = "/content/connect/" + zoneId + "/" + accountId;
      Map<String, Object> responseMap = new HashMap<String, Object>();
      if (session.nodeExists(contentZonePath)) {
        Node zoneNode = session.getNode(contentZonePath);
        CreateOrUpdateMicrosite.createMicrositeGroups(
            zoneNode,
            accountId,
            zoneId,
            session,
            replicator,
            userManagerFactory,
            repository,
            resolverFactory);
        // Saving here persists the session's pending changes before replication is requested for
        // the node's path.
        session.save();
        ContentUtils.replicateNodeAsync(
            replicator, repository, zoneNode.getPath(), null, resolverFactory);
      }

      return responseMap;
    } catch (Exception e) {
      if (!(e instanceof ConnectServiceException)) {
        e = new ConnectServiceException(FailureCode.INTERNAL_ERROR, e);
      }

      throw (ConnectServiceException) e;
    }
  }

  /**
   * Applies the same segment check as ClusterZoneCreate: a slash, "." or ".." throws
   * IllegalArgumentException.
   */
  private static String pathSegment(String value) {
    if (value.contains("/") || value.equals(".") || value.equals("..")) {
      throw new IllegalArgumentException("Invalid path segment: " + value);
    }
    return value;
  }
}
