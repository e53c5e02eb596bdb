/*
 * Offers static helpers for Connect event content in a JCR repository. They find a Connect server
 * URL or account id by walking up from a node, classify a Connect version against stored limits,
 * and build inline CSS style attributes from component properties. They also activate a node tree
 * through the replicator, either inline or on a new thread, and query for event container
 * components by SCO id to turn hits into page nodes and links. The last group checks session
 * permissions and pulls the BREEZESESSION value from Set-Cookie headers. The only shared state is
 * two static lookup maps, filled once in the static block and only read afterwards.
 */
package com.adobe.connect.osgi.util;

import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.osgi.info.Event;
import com.adobe.connect.osgi.service.ServiceRefCollections;
import com.adobe.connect.osgi.service.XSSUtilServiceImpl;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.day.cq.commons.jcr.JcrUtil;
import com.day.cq.replication.ReplicationActionType;
import com.day.cq.replication.Replicator;
import com.day.cq.search.PredicateGroup;
import com.day.cq.search.Query;
import com.day.cq.search.QueryBuilder;
import com.day.cq.search.result.Hit;
import com.day.cq.search.result.SearchResult;
import com.day.cq.security.Authorizable;
import com.day.cq.security.NoSuchAuthorizableException;
import com.day.cq.security.UserManagerFactory;
import com.day.cq.wcm.api.Page;

import java.security.AccessControlException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.ValueFormatException;
import javax.servlet.http.HttpServletRequest;

import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.resource.ValueMap;
import org.apache.sling.jcr.api.SlingRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static helpers; apart from the static block and the log calls, every method
 * works only on its arguments and the repository.
 */
public class ContentUtils {
    /**
     * Maps a page type key (landing, registration, login, speaker) to a path relative to a Connect
     * event URL; buildEventPagePath appends it after the event's domain name and URL path.
     */
    private static HashMap<String, String> connectPagesMap = new HashMap<String, String>();
    
    private static final String APPLICATION_PRIV_REPLICATION = "wcm/core/privileges/replicate";
    private static final String PRIVILEGES_FOLDER_NAME = "privileges";
    
    /**
     * Maps a page type key to a page file name under a CQ template folder; unlike connectPagesMap
     * it also has a "regconfirm" entry, so that key only resolves on the template-path branch of
     * buildEventPagePath.
     */
    private static HashMap<String, String> cqLinksMap = new HashMap<String, String>();
    private static Logger log = LoggerFactory.getLogger(ContentUtils.class);
    /**
     * Matches strings made only of ASCII letters, digits and underscores, with at least one
     * character; checkSpecialChar negates it.
     */
    public static String noSpecialCharsRegEX = "^[a-zA-Z0-9_]+$";

    public static String EVENT_LANDING_NODE = "event_landing";
    public static String EVENT_REGISTRATION_NODE = "event_registration";
    public static String EVENT_SPEAKER_INFO_NODE = "speaker_info";

    static {
        ContentUtils.connectPagesMap.put("landing", "event/event_info.html");
        ContentUtils.connectPagesMap.put("registration", "event/registration.html");
        ContentUtils.connectPagesMap.put("login", "event/login.html");
        ContentUtils.connectPagesMap.put("speaker", "event/speaker_info.html");

        ContentUtils.cqLinksMap.put("landing", "event_landing.html");
        ContentUtils.cqLinksMap.put("registration", "event_registration.html");
        ContentUtils.cqLinksMap.put("login", "event_login.html");
        ContentUtils.cqLinksMap.put("speaker", "speaker_info.html");
        ContentUtils.cqLinksMap.put("regconfirm", "registration_confirm.html");

    }

    /**
     * Callback for the outcome of a replication task: onComplete after the whole tree is
     * activated, onError when opening the session or replicating fails.
     */
    public interface ReplicationListener {
        void onComplete() throws Exception;
        void onError();
    }

    /**
     * Replication job that owns an administrative session from construction until run ends; run
     * logs that session out, so each instance should be run only once.
     */
    public static class ReplicationTask implements Runnable {

        private Node rootNode = null;

        private final ReplicationListener replicationListener;
        private final Replicator replicator;

        private Session session = null;

        /**
         * The session is opened and the root node resolved here, on the caller's thread, so a bad
         * path fails before any thread is started.
         */
        public ReplicationTask(ReplicationListener replicationListener, Replicator replicator, SlingRepository repository, String path)
                throws Exception {

            this.replicationListener = replicationListener;
            this.replicator = replicator;

            try {
                session = repository.loginAdministrative(null);
                rootNode = session.getNode(path);

            } catch (RepositoryException e) {
                // On failure the half-opened session is released, the listener is told through
                // onError, and the exception is still rethrown, so both the listener and the
                // caller see the error.
                if (session != null) {
                    session.logout();
                }
                log.error(e.getMessage(), e);
                if (replicationListener != null) {
                    replicationListener.onError();
                }
                throw e;
            }

        }

        @Override
        public void run() {
            try {
                // Runs on the worker thread and reuses the session opened in the constructor.
                ContentUtils.replicateNode(replicator, session, rootNode);
                if (replicationListener != null) {
                    replicationListener.onComplete();
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
                if (replicationListener != null) {
                    replicationListener.onError();
                }
            } finally {
                // The session is always released here, whatever the outcome, because only this
                // task holds it.
                if (session != null) {
                    session.logout();
                }
            }
        }
    }

    /**
     * Copies the node at srcPath under tgtParentPath with the name newName and returns the new
     * node; any failure surfaces as ConnectServiceException.
     */
    public static Node copyNode(String srcPath, String tgtParentPath, String newName, Session adminSession)
            throws ConnectServiceException {
        try{
            // Both getNode calls come before the duplicate check, so a missing source or target
            // parent throws first and is wrapped as INTERNAL_ERROR rather than reported as a
            // duplicate.
            Node parent = adminSession.getNode(tgtParentPath);
            Node node = adminSession.getNode(srcPath);
            
            log.debug("copy node from"+ srcPath +"to "+tgtParentPath);
            // An existing child with the target name is refused with DUPLICATE_NAME instead of
            // being overwritten or renamed.
            if(adminSession.nodeExists(tgtParentPath+"/"+newName)){
	            throw new ConnectServiceException(
	                    FailureCode.DUPLICATE_NAME, tgtParentPath+"/"+newName +" already exists!!");
	        }else {
	            return JcrUtil.copy(node, parent, newName);
	        }
        } catch (Exception e) {
        	log.error("error while copy node from "+ srcPath +"to "+tgtParentPath);
        	Exception ex = e;
            // A ConnectServiceException raised above (the duplicate case) passes through
            // unchanged; every other exception is wrapped as INTERNAL_ERROR with the original as
            // cause.
            if (!(ex instanceof ConnectServiceException)) {
                ex = new ConnectServiceException(
                        FailureCode.INTERNAL_ERROR, ex);
            }
            throw (ConnectServiceException) ex;
        }
    }


    /**
     * Returns true only for a non-blank string with a character outside [a-zA-Z0-9_]: "a-b" and "
     * ab" give true, "ab_1" gives false, and null or "   " give false.
     */
    public static boolean checkSpecialChar(String string) {
        if (string != null && string.trim().length() != 0 && !string.matches(ContentUtils.noSpecialCharsRegEX)) {
            return true;
        }
        return false;
    }

    /**
     * Walks from the given node toward the root and returns the first non-empty serverUrl found on
     * a jcr:content child.
     */
    public static String getConnectServer(Node node) throws ConnectServiceException {

        String connectServerUrl = null;
        try {
            do {
                if (node.hasNode("jcr:content")) {
                    Node jcrContentNode = node.getNode("jcr:content");

                    if (jcrContentNode.hasProperty("serverUrl")) {
                        connectServerUrl = jcrContentNode.getProperty("serverUrl").getString();
                    }

                    // An empty serverUrl does not stop the walk, so a parent's value can override
                    // an empty one on a child.
                    if (connectServerUrl != null && !connectServerUrl.isEmpty()) {
                        break;
                    }
                }
            } while ((node = node.getParent()) != null);

            return connectServerUrl;
        } catch (Exception ex) {
            throw new ConnectServiceException(FailureCode.REPOSITORY_ERROR,
                    "Error while figuring out Connect url for " + node);
        }
    }

    /**
     * Reads serverUrl from the fixed cluster node /content/connect/c1/jcr:content through a
     * short-lived administrative session; a missing node or property throws RepositoryException to
     * the caller.
     */
    public static String getConnectServer(SlingRepository repository) throws RepositoryException {

        Session jcrSession = null;
        try {

            jcrSession = repository.loginAdministrative(null);
            Node clusterPropertiesNode = jcrSession.getNode("/content/connect/c1/jcr:content");
            String connectServerUrl = clusterPropertiesNode.getProperty("serverUrl").getString();

            return connectServerUrl;

        } finally {
            // The session opened here is logged out on every path, including when the read throws.
            if (jcrSession != null) {
                jcrSession.logout();
            }
        }

    }

    /**
     * Same fixed lookup as the repository overload but with the caller's session, which is left
     * open; returns null when the serverUrl property is absent.
     */
    public static String getConnectServer(Session jcrSession) throws ValueFormatException, PathNotFoundException, RepositoryException {


        // getNode throws PathNotFoundException for a missing path rather than returning null, so a
        // missing cluster node reaches the caller as that exception.
        Node clusterPropertiesNode = jcrSession.getNode("/content/connect/c1/jcr:content");
        if (clusterPropertiesNode != null && clusterPropertiesNode.hasProperty("serverUrl")) {
            return clusterPropertiesNode.getProperty("serverUrl").getString();
        }

        return null;
    }

    /**
     * Classifies currentVersion against the minimum and fully supported versions stored on the
     * integration info node, returning one of four support labels, or null when the node or either
     * property cannot be read.
     */
    public static String getConnectVersionSupport(Session jcrSession, String currentVersion) throws ConnectServiceException {
    	try {
    		Node integrationPropertiesNode = jcrSession.getNode("/content/connect/integrationinfo/integrationinfo");
            // Both limits are read before currentVersion is checked, so a missing integration node
            // gives null even for an empty version.
            String minimumSupportedVersion = integrationPropertiesNode.getProperty("minimumSupportedConnectVersion").getString();
    		String completelySupportedVersion = integrationPropertiesNode.getProperty("completelySupportedConnectVersion").getString();
    		if (null==currentVersion || currentVersion.isEmpty()) {
    			return "unknown-support";
    		} else if (TextUtils.compareVersions(currentVersion, minimumSupportedVersion) < 0) {
				return "no-support";
			} else if (TextUtils.compareVersions(currentVersion, completelySupportedVersion) < 0) {
				return "limited-support";
			} else {
				return "full-support";
			}
    	} catch (RepositoryException e) {
    		return null;
    	}
    }

    /**
     * Walks from the node toward the root and returns accountId from the first account_properties
     * child that has it, or null when none is found.
     */
    public static String getConnectAccountId(Node node) throws ConnectServiceException {

        String accountId = null;

        try {
            do {
                if (node.hasNode("account_properties")) {
                    Node acountPropertiesNode = node.getNode("account_properties");
                    if (acountPropertiesNode.hasProperty("accountId")) {
                        accountId = acountPropertiesNode.getProperty("accountId").getString();
                        // Unlike getConnectServer(Node), the first account_properties child
                        // carrying accountId ends the search, whatever its value.
                        break;
                    }
                }
            } while ((node = node.getParent()) != null);
        } catch (ItemNotFoundException ex) {
            // it's ok, this a valid case where in the node is not found
            log.debug("account_properties node not found");
        } catch (Exception ex) {
            // Only errors other than reaching the root (ItemNotFoundException) are reported; the
            // message names the node reached when the error occurred.
            throw new ConnectServiceException(FailureCode.REPOSITORY_ERROR,
                    "Error while figuring out Account Id for " + node);
        }
        return accountId;
    }

    /**
     * Builds a style="..." attribute from properties named constituent plus a suffix; e.g.
     * constituent "title" with titleFontSize=12 and titleFontUnit=px yields style=" font-size:
     * 12px; ".
     */
    public static String getCSSStyle(ValueMap properties, String constituent, boolean isIndependentCQInstance) throws Exception {
        String style = "";
        String disableFontProperties = getDefaultDisableFontProperties(properties, isIndependentCQInstance);
        // When the font settings are not "custom" an empty string is returned, so no attribute is
        // written at all; for non-independent instances the value is always "custom".
        if (!"custom".equalsIgnoreCase(disableFontProperties)) {
            return style;
        }

        // Each property defaults to "" and an empty value omits its declaration; the unit is
        // appended only when a size is set.
        String fontSize = properties.get(constituent+"FontSize","").toString();
        String fontUnit = properties.get(constituent+"FontUnit","").toString();
        if (fontSize.length() > 0) {
            style += " font-size: " + fontSize + fontUnit + "; ";
        }
        String fontColor = properties.get(constituent+"FontColor","").toString();
        if (fontColor.length() > 0) {
            // Colors are stored without the leading hash, which is added here.
            style += " color: #" + fontColor + "; ";
        }
        String fontFamily = properties.get(constituent+"FontFamily","").toString();
        if (fontFamily.length() > 0) {
            style += " font-family: " + fontFamily + "; ";
        }
        String fontStyle = properties.get(constituent+"FontStyle","").toString();
        if (fontStyle.length() > 0) {
            style += " font-style: " + fontStyle + "; ";
        }
        String textDecoration = properties.get(constituent+"TextDecoration","").toString();
        if (textDecoration.length() > 0) {
            style += " text-decoration: " + textDecoration + "; ";
        }
        String fontWeight = properties.get(constituent+"FontWeight","").toString();
        if (fontWeight.length() > 0) {
            style += " font-weight: " +fontWeight + "; ";
        }

        // Wrapping happens even when no declaration was added, which gives the attribute style="".
        style = "style=\"" + style + "\"";

        return style;

    }    
    /**
     * Builds a style attribute for border and fill from properties named constituent plus a
     * suffix, or returns "" when nothing applies.
     */
    public static String getCSSStyleFillAndBorder(ValueMap properties, String constituent) throws Exception {

        StringBuilder styleStringBuilder = new StringBuilder();

        String borderStyle  = properties.get(constituent+"BorderStyle","").toString();
        String borderWidth  = properties.get(constituent+"BorderWidth","").toString();
        String borderColor  = properties.get(constituent+"BorderColor","").toString();
        
        // Border style "none" drops all three border values; "hidden" keeps style and width but
        // drops the color, so with BorderStyle=hidden, BorderWidth=2 and BorderColor=ff0000 the
        // output has border-style and border-width: 2px but no color.
        if(borderStyle.equals("none")){
            borderColor = "";
            borderWidth = "";
            borderStyle = "";
        }else if(borderStyle.equals("hidden")){
            borderColor = "";
        }
        if (borderStyle.length() > 0) {
            styleStringBuilder.append(" border-style: ");
            styleStringBuilder.append(borderStyle);
            styleStringBuilder.append("; ");
        }
        if (borderWidth.length() > 0) {
            styleStringBuilder.append(" border-width: ");
            styleStringBuilder.append(borderWidth);
            // Width is stored as a bare number and always gets "px".
            styleStringBuilder.append("px; ");
        }
        if (borderColor.length() > 0) {
            styleStringBuilder.append(" border-color: #");
            styleStringBuilder.append(borderColor);
            styleStringBuilder.append("; ");
        }

        String fillColor  = properties.get(constituent+"FillColor","").toString();
        String fillStyle  = properties.get(constituent+"FillStyle","").toString();

        // A transparent fill style takes precedence, so any FillColor is ignored in that case.
        if( "transparent".equals(fillStyle)  ) {
            styleStringBuilder.append(" background-color: transparent;");
        } else if(fillColor.length() > 0) {
            styleStringBuilder.append(" background-color: #");
            styleStringBuilder.append(fillColor);
            styleStringBuilder.append("; ");
        }

        // Unlike getCSSStyle, an empty result yields "" instead of an empty attribute, and a
        // non-empty one is padded with spaces on both sides for direct insertion into a tag.
        if(styleStringBuilder.length() > 0) {
        	return " style=\""+styleStringBuilder.toString()+"\" ";
        }
        else {
        	return "";
        }
    }    

    /**
     * Builds a style attribute from fixed, unprefixed property names, e.g. fontSize=14,
     * fontUnit=pt and fontColor=333333 give style="font-size: 14pt;color: #333333;".
     */
    public static String getCSSStyle(ValueMap properties, boolean isIndependentCQInstance) throws Exception {
        String style = "";
        String disableFontProperties = getDefaultDisableFontProperties(properties, isIndependentCQInstance);
        if ("custom".equalsIgnoreCase(disableFontProperties)) {
            StringBuffer styleBuffer = new StringBuffer("style=\"");
            // containsKey decides inclusion, so a property that exists but is empty still writes
            // its declaration with an empty value.
            if(properties.containsKey("fontSize")) {
                styleBuffer.append("font-size: ");
                styleBuffer.append(properties.get("fontSize",""));
                styleBuffer.append(properties.get("fontUnit",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("fontColor")) {
                styleBuffer.append("color: #");
                styleBuffer.append(properties.get("fontColor",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("fontFamily")) {
                styleBuffer.append("font-family: ");
                styleBuffer.append(properties.get("fontFamily",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("textDecoration")) {
                styleBuffer.append("text-decoration: ");
                styleBuffer.append(properties.get("textDecoration",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("fontStyle")) {
                styleBuffer.append("font-style: ");
                styleBuffer.append(properties.get("fontStyle",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("fontWeight")) {
                styleBuffer.append("font-weight: ");
                styleBuffer.append(properties.get("fontWeight",""));
                styleBuffer.append(";");
            }
            if(properties.containsKey("backgroundColor")) {
                styleBuffer.append("background-color: #");
                styleBuffer.append(properties.get("backgroundColor",""));
                styleBuffer.append(";");
            }
            if (properties.containsKey("padding")){
                styleBuffer.append("padding: ");
                styleBuffer.append(properties.get("padding",""));
                // Padding is stored as a bare number and gets "px".
                styleBuffer.append("px;");
            }
            styleBuffer.append("\"");
            style = styleBuffer.toString();
        }
        return style;
    }
    /**
     * Looks up a CQ user or group by id through a user manager bound to the session, returning
     * null with a warning when no such authorizable exists.
     */
    private static Authorizable getCQAuthorizable(UserManagerFactory userManagerFactory, String authorizableId,
            Session session) throws RepositoryException {
        try {
            return userManagerFactory.createUserManager(session).get(authorizableId);
        } catch (NoSuchAuthorizableException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    /**
     * Resolves the path with the caller's session and activates that node and its subtree on the
     * calling thread.
     */
    public static void replicateNode(Replicator replicator, Session session, String path) throws Exception {
        replicateNode(replicator, session, session.getNode(path));
    }

    /**
     * Returns once the thread is started; completion and failure are reported only through the
     * listener. A failure opening the session or the path is thrown here, before any thread
     * starts.
     */
    public static void replicateNodeAsync(Replicator replicator, SlingRepository repository, String path,
            ReplicationListener replicationListener) throws Exception {

        ReplicationTask replicationTask = new ReplicationTask(replicationListener, replicator, repository, path);
        new Thread(replicationTask).start();
    }

    /**
     * The form the zone actions call; the task opens its session from the repository, which they
     * pass as well.
     */
    public static void replicateNodeAsync(Replicator replicator, SlingRepository repository, String path,
            ReplicationListener replicationListener, ResourceResolverFactory resolverFactory) throws Exception {
        replicateNodeAsync(replicator, repository, path, replicationListener);
    }

    /**
     * Activates the node before recursing, so each parent is activated before its children; the
     * recursion is as deep as the tree.
     */
    public static void replicateNode(Replicator replicator, Session session, Node node) throws Exception {

        replicator.replicate(session, ReplicationActionType.ACTIVATE, node.getPath());
        NodeIterator childNodeIterator = node.getNodes();
        while (childNodeIterator.hasNext()) {
            Node childNode = childNodeIterator.nextNode();
            String childNodePrimaryType = childNode.getProperty("jcr:primaryType").getValue().getString();
            // access control lists are not replicated
            if (!"rep:ACL".equals(childNodePrimaryType)) {
                // Skipping rep:ACL children also skips everything below them.
                replicateNode(replicator, session, childNode);
            }
        }
    }

    /**
     * Resolves the account id in order: for non-independent instances the request parameter, then
     * the request attribute, then the repository walk from node; for independent instances only
     * the accountId property of connectInfo.
     */
    public static String getConnectAccountId(Node node, HttpServletRequest request,
            Node connectInfo, boolean isIndependentCQInstance) throws Exception {
        String accountId = null;
        XSSUtilService xssService = new XSSUtilServiceImpl();

        if (false == isIndependentCQInstance) {
            accountId = xssService.getValidLongAsString(request.getParameter("account-id"));
            // Falling through to the next source happens only when the validator gives null for
            // the previous one.
            if (null == accountId) {
                accountId = xssService.getValidLongAsString((String) request
                        .getAttribute("account-id"));
                if (null == accountId) {
                    accountId = ContentUtils.getConnectAccountId(node);
                }
            }
        } else {
            // connectInfo must be non-null and carry accountId here; otherwise the call throws.
            accountId = connectInfo.getProperty("accountId").getString();
        }

        return accountId;
    }


    /**
     * Reads accountId from /content/connect/connectinfo with the caller's session; a missing node
     * is reported through RepositoryException and, like a missing property, gives null.
     */
    public static String getLinkedConnectAccountId(Session jcrSession) {
        try {

            Node connectInfo = jcrSession.getNode("/content/connect/connectinfo");
            if (connectInfo == null) {
                return null;
            } else {
                if (connectInfo.hasProperty("accountId")) {
                    return connectInfo.getProperty("accountId").getString();
                } else {
                    return null;
                }
            }

        } catch (RepositoryException ex) {
            log.warn("Unable to find linked Connect account Id",ex);
            return null;
        }
    }

    /**
     * The presence of the integration info node alone marks an independent CQ instance; any
     * repository error, including a missing path, gives false.
     */
    public static boolean isIndependentCQInstance(Session jcrSession) {
        try {
            Node integrationNode = jcrSession.getNode("/content/connect/integrationinfo/integrationinfo");
            if (integrationNode == null) {
                return false;
            }
        } catch (javax.jcr.RepositoryException e) {
            return false;
        }
        return true;
    }
 

    /*
     * Returns the parent node of a particular type by traversing the hierarchy
     * and checking the property 'sling:resourceType'
     */
    public static Node getParentOfType(Node currentNode, String resourceType, String endAtPrimaryType) {
        // With a null resourceType only the primary type stops the walk; with a non-null one, a
        // node lacking sling:resourceType makes getProperty throw, and the result becomes null.
        Node parent = currentNode;
        try {
            // endAtPrimaryType must be non-null; the starting node itself is tested first, so it
            // is returned when it already matches.
            while (null != parent && false == endAtPrimaryType.equals(parent.getPrimaryNodeType().getName())) {
                if (resourceType != null && resourceType.equals(parent.getProperty("sling:resourceType").getString())) {
                    break;
                }
                parent = parent.getParent();
            }
        } catch (Exception ex ){
            // Reaching the root without a match ends here too, because the root's getParent throws
            // ItemNotFoundException under JCR.
            parent = null;
        }
        return parent;
    }

    /**
     * Uses the query builder held by the shared ServiceRefCollections object, which must be set up
     * before this is called.
     */
    public static SearchResult doQueryBuilder(Map<String, String> map, Session session) {
        ServiceRefCollections serviceRefCollection = ServiceRefCollections.getObject();
        Query query = serviceRefCollection.builder.createQuery(PredicateGroup.create(map), session);
        return query.getResult();
    }


    /**
     * Same as the overload above but with an explicit builder, for callers that hold their own
     * reference.
     */
    public static SearchResult doQueryBuilder(QueryBuilder builder, Map<String, String> map, Session session) {
        Query query = builder.createQuery(PredicateGroup.create(map), session);
        return query.getResult();
    }


    /**
     * Finds container components of the given type for SCO eventId that are flagged as at least
     * one event page type, and maps each page type to the most recently modified matching
     * component node.
     */
    public static Map<String, Node> getEventNode(String eventId, String containerComponentName, Session session) throws RepositoryException {
        Map<String, String> map = new HashMap<>();
        map.put("p.limit", "0");
        map.put("path", "/content");
        map.put("1_property", "sling:resourceType");
        map.put("1_property.value", "connect/components/"+containerComponentName);
        map.put("2_property", "sco");
        map.put("2_property.value", eventId);
        // The four page flags form an OR group, so a component flagged for several page types is a
        // single hit that can fill several keys.
        map.put("3_group.3_property", "landing");
        map.put("3_group.3_property.value", "true");
        map.put("3_group.4_property", "registration");
        map.put("3_group.4_property.value", "true");
        map.put("3_group.5_property", "login");
        map.put("3_group.5_property.value", "true");
        map.put("3_group.6_property", "speaker");
        map.put("3_group.6_property.value", "true");
        // (landing=true or registration=true or login=true or speaker=true)
        map.put("3_group.p.or", "true");
        // get matching hits
        map.put("p.hits", "selective");
        //pick the required value from the hits returned from matching hits
        //landing registration login speaker and path is required
        map.put("p.properties","login%20registration%20speaker%20landing%20jcr:path");
        //order the results based on the last modified date
        map.put("orderby", "@jcr:lastModified");
        // service should return the event detected recently
        map.put("orderby.sort","desc");
        /*
        Map Structure
        1. "landing" : eventlandinpageNode
        2. "registration" : eventRegistrationPageNode
        3. "login" : eventLoginPageNode
        4. "speaker" : speakerInfoPageNode
        */
        Map<String, Node> eventNodes = new HashMap<>();

        SearchResult searchResult = doQueryBuilder(map, session);
        List<Hit> hits = searchResult.getHits();

        if (hits.size() > 0) {
            for (Hit hit : hits) {
                //exit the loop once we identify 4 different landing, registration, login, speaker
                if (4 == eventNodes.keySet().size()) {
                    return eventNodes;
                }
                ValueMap properties = hit.getProperties();
                Node eventNode = hit.getNode();
                //allowing the pages to be available multiple times, but needed only available once
                if (properties.containsKey("landing") && false == eventNodes.containsKey("landing"))  {
                    eventNodes.put("landing", eventNode);
                }
                if (properties.containsKey("registration") && false == eventNodes.containsKey("registration"))  {
                    eventNodes.put("registration", eventNode);
                }
                if (properties.containsKey("login") && false == eventNodes.containsKey("login"))  {
                    eventNodes.put("login", eventNode);
                }
                if (properties.containsKey("speaker") && false == eventNodes.containsKey("speaker"))  {
                    eventNodes.put("speaker", eventNode);
                }
            }
        }
        // return pages
        return eventNodes;
    }
    
    /**
     * Same lookup as getEventNode, but each component is replaced by its enclosing cq:Page; a page
     * type whose component has no cq:Page ancestor ends up mapped to null.
     */
    public static Map<String, Node> getEventPage(String eventId, String containerComponentName, Session session) throws RepositoryException {
        Map<String, Node> eventNodes = getEventNode(eventId, containerComponentName, session);
        //convert the component node into page node using parent method
        for (String pageType: eventNodes.keySet()) {
            Node node = eventNodes.get(pageType);
            // Only values of existing keys are replaced, so iterating the key set while calling
            // put does not change the map's structure.
            eventNodes.put(pageType, getParentOfType(node, null, "cq:Page"));
        }
        return eventNodes;
    }
    
    /**
     * Single-type form of the event lookup: returns the newest component flagged for pageType and
     * eventId, or null when there is no hit.
     */
    public static Node getEventNode(String pageType, String eventId, String containerComponentName, Session session) throws RepositoryException {
        Map<String, String> map = new HashMap<>();
        map.put("p.limit", "0");
        map.put("path", "/content");
        map.put("1_property", "sling:resourceType");
        map.put("1_property.value", "connect/components/"+containerComponentName);
        map.put("2_property", "sco");
        map.put("2_property.value", eventId);
        map.put("3_property", pageType);
        map.put("3_property.value", "true");
        // the most recently modified event page comes first
        map.put("orderby", "@jcr:lastModified");
        map.put("orderby.sort","desc");

        SearchResult searchResult = doQueryBuilder(map, session);

        List<Hit> hits = searchResult.getHits();
        if (hits.iterator().hasNext()) {
            Hit hit = hits.iterator().next();
            return hit.getNode();
        }
        return null;
    }
    
    /**
     * Returns the cq:Page holding the newest matching component, or null when no component
     * matches.
     */
    public static Node getEventPage(String pageType, String eventId, String containerComponentName, Session session) throws RepositoryException {
        Node eventNode = getEventNode(pageType, eventId, containerComponentName, session);
        if (null != eventNode) {
            return ContentUtils.getParentOfType(eventNode, null, "cq:Page");
        }
        return null;
    }

    /**
     * Builds a relative link to the event page, or the fixed error page when no page is found or
     * the repository fails.
     */
    public static String getEventPagePath(String pageType, String eventId, String containerComponentName, Session session, String campaignId, String preview) {
        String errorRedirectPath = "/content/connect/system/error.html?error=event-page-not-found";

        try {
            Node pageNode = ContentUtils.getEventPage(pageType, eventId, containerComponentName, session);
            if (null == pageNode) {
                return errorRedirectPath;
            }
            String pagePath = pageNode.getPath();
            pagePath = ((pagePath.endsWith("/")) ? (pagePath.substring(0, pagePath.length() - 2)) : pagePath) + ".html";
            // Page /content/site/ev with campaignId 42 becomes
            // /content/site/ev.html?campaign-id=42; a null campaignId adds nothing, and the
            // preview flag is then added by appendToUrl.
            pagePath = pagePath + ((null != campaignId) ? "?campaign-id=" + campaignId : "");
            pagePath = TextUtils.appendToUrl(pagePath, "preview", preview);
            return pagePath;
        } catch (RepositoryException ex) {
            return errorRedirectPath;
        }

    }

    /**
     * Builds the link to an event page of the given type: from a template folder for
     * non-independent instances, or from the Connect server or a repository lookup for independent
     * ones; "#" is the result when nothing applies.
     */
    public static String buildEventPagePath(String pageType, Event event, String templatePath, Session session, 
            String campaignId, String preview, boolean isIndependentCQInstance, boolean buildLinkUsingConnectServer,
            Page currentPage) {
        String pagePath = "#";
        String scoId = null;
        
        if(null != event) {
            scoId= event.getScoId();
        }

        if(false == isIndependentCQInstance) {
            String pageSubPath;
            // An explicit templatePath wins; otherwise the event's template path is used, so event
            // is required on that branch.
            if (templatePath != null) {
                pageSubPath = templatePath;
            } else {
                pageSubPath = "/" + event.getEventTemplatePath();
                //if pubished in Connect, then root path is '/content/connect/system/templates/classic/eventassociator/'
                pageSubPath = (pageSubPath.startsWith("/content/connect/system/templates")) ? pageSubPath :
                    currentPage.getAbsoluteParent(3).getPath() + pageSubPath;
            }
            pageSubPath = pageSubPath.endsWith("/") ? pageSubPath : pageSubPath + "/";
            // With templatePath "/content/x/tpl" and pageType "registration" this gives
            // /content/x/tpl/event_registration.html, followed by sco-id, campaign-id and preview
            // parameters.
            pagePath = pageSubPath + cqLinksMap.get(pageType);
            pagePath = TextUtils.appendToUrl(pagePath, "sco-id",scoId);
            pagePath = TextUtils.appendToUrl(pagePath, "campaign-id",campaignId);
            pagePath = TextUtils.appendToUrl(pagePath, "preview",preview);
        } else {
            // Without an event, independent instances keep the "#" placeholder.
            if(null != event) {
                if(buildLinkUsingConnectServer) {
                    // Links straight to the Connect server: domain name, event URL path, then the
                    // Connect-relative page path from connectPagesMap.
                    pagePath = event.getDomainName() + event.getUrlPath() + connectPagesMap.get(pageType);
                } else {                    
                    pagePath = ContentUtils.getEventPagePath(pageType, scoId,"eventassociator", session, campaignId, preview);
                }
            }
        }
        return pagePath; 
    }

    /**
     * Non-independent instances always report "custom", so the style builders always run for them;
     * independent instances use the stored setting, defaulting to "inherit".
     */
    public static String getDefaultDisableFontProperties(ValueMap properties, boolean isIndependentCQInstance)  {
        if (isIndependentCQInstance) {
            return properties.get("disableFontProperties", "inherit");
        }   else {
            return "custom";
        }
    }
    
    /**
     * Turns the exception-based JCR permission check into a boolean: a denied permission
     * (AccessControlException) and any repository error both give false.
     */
    public static boolean hasPermission(Session session, String nodePath, String permission) {
        boolean hasPermission = true;

        try { 
            session.checkPermission(nodePath, permission);
        } catch (AccessControlException ace) {
            hasPermission = false;
        } catch (RepositoryException ex) {
            hasPermission = false;
        }

        return hasPermission;
    }
    
    /**
     * Reads the Set-Cookie headers of a Connect API result; a null result gives null.
     */
    public static String getCookie(APIResult result) {
        return ( null==result ) ? null : getCookie(result.getHeader("Set-Cookie"));
    }

    // returns the BREEZESESSION value found in the Set-Cookie headers
    public static String getCookie(List<String> cookieHeaderArr) { 
        if (cookieHeaderArr != null) {
            for(String cookieHeader: cookieHeaderArr) {
                if ( null != cookieHeader ) {
                    // Only the first field of each header, before any ';', is examined;
                    // "BREEZESESSION=abc; path=/" yields "abc".
                    String[] fields = cookieHeader.split(";\\s*");
                    String[] cookie = fields[0].split("=");
                    // Splitting on '=' must give exactly two parts, so an empty value or a value
                    // containing '=' is skipped; the first header that matches wins.
                    if (cookie.length == 2 && "BREEZESESSION".equals(cookie[0])) {
                        return cookie[1];
                    }
                }
            }
        }
        return null;
    }    
    
}
