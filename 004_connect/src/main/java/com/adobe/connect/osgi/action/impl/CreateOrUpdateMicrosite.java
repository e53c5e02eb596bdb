/*
 * Creates an account's microsite by copying a fixed template node under a target parent, unless a
 * node named by the account id already exists there, then returns its path and queues its
 * replication. A new microsite gets three account groups, each created or reused, located by a
 * query and replicated asynchronously. It then gets access control entries that deny the
 * contributor group read on it, grant all rights to two of the groups and grant read to the third.
 * Group creation saves the session, which also persists the copied microsite, so a failure is
 * undone by removing the saved node.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.cq.auth.ConnectUserManager;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.ContentUtils;
import com.day.cq.replication.Replicator;
import com.day.cq.security.UserManagerFactory;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.api.security.user.Group;
import org.apache.jackrabbit.value.StringValue;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.jcr.api.SlingRepository;
import org.apache.sling.jcr.base.util.AccessControlUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrUpdateMicrosite implements Action {
    private static Logger logger = LoggerFactory.getLogger(CreateOrUpdateMicrosite.class);
    
    @SuppressWarnings("unchecked")
    public Map<String, Object> execute(Map<String, Object> params)
            throws ConnectServiceException, APIException {
        // The outer try makes every failure leave as a ConnectServiceException: one already of
        // that type is rethrown as is, and any other is wrapped with INTERNAL_ERROR.
        try {
            logger.debug("Executing CreateOrUpdateMicrosite");
        

        // Collaborators come from params under fixed keys; a value of the wrong type throws
        // ClassCastException, which the outer catch wraps.
        JackrabbitSession session = (JackrabbitSession)params.get("jcr-session");
        SlingRepository repository = (SlingRepository) params.get("repository");
        Replicator replicator = (Replicator) params.get("cq-replicator");
        UserManagerFactory userManagerFactory = (UserManagerFactory)params.get("cq-user-manager-factory");
        // Request values are String arrays and only the first element is read; a missing key gives
        // a NullPointerException, which is also wrapped as INTERNAL_ERROR.
        String accountId = ((String[]) params.get("account-id"))[0];
        String tgtParentPath = ((String[]) params.get("tgt-parent-path"))[0];

        // getNode throws if the node is absent, so a repository without this path fails here,
        // before anything is copied.
        Node connectConfigNode =
                session.getNode("/content/connect/connectinfo");
        // Every new microsite is copied from this one fixed template path.
        String srcPath = "/content/connect/system/templates/default";
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        Node micrositeNode = null;

        try {
            // For example, "12345" passes and "12a" fails here. The id is parsed again with
            // Long.parseLong when group paths are looked up.
            Long.parseLong(accountId); //checking whether accountid is long
        } catch (NumberFormatException nfe) {
        	logger.debug("CreateOrUpdateMicrosite: accountId must be a long number");
            throw new ConnectServiceException(
            FailureCode.INTERNAL_ERROR,
            "accountId must be a long number",
            nfe);
        }
        
        //create microsite only if it doesn't exist already
        if(!session.nodeExists(tgtParentPath + "/" + accountId)){
        	// createGroup saves the session partway through this block. A node copied before a
        	// later step fails can therefore already be persisted, which is why refresh(false)
        	// alone is not enough and the node is removed and saved explicitly. Groups created
        	// before the failure stay, and createGroup reuses them on the next call.
        	try {
        	//create microsite 
        	micrositeNode = ContentUtils.copyNode(srcPath, tgtParentPath, accountId, session);
        	
        	//get microsite node and set properties
        	Node micrositeContentNode = micrositeNode.getNode("jcr:content");
        	
	        //create microsite groups, setting permissions
	        createMicrositeGroups(micrositeNode, accountId, "c1", session, replicator, userManagerFactory, repository, null);
	        
	        //set account properties
	        Node accountPropertiesNode = micrositeNode.getNode("account_properties");
	        // These two property changes stay unsaved until the session.save below the if/else.
	        accountPropertiesNode.setProperty("accountId", accountId);
	        //set microsite title 
	        micrositeContentNode.setProperty("jcr:title", accountId);
        	} catch (Exception e) {
        		//discard the partially created microsite so a later call creates it again
        		session.refresh(false);
        		if (session.nodeExists(tgtParentPath + "/" + accountId)) {
        			session.getNode(tgtParentPath + "/" + accountId).remove();
        			session.save();
        		}
        		// The rethrown exception reaches the outer catch and is converted there.
        		throw e;
        	}
        	
        }
        else if(session.nodeExists(tgtParentPath + "/" + accountId)){
        	//microsite exists
        	micrositeNode = session.getNode(tgtParentPath + "/" + accountId);
        }
        
        // The response carries microsite-path only when a node was created or found; otherwise the
        // map comes back empty.
        if(micrositeNode != null){         
            responseMap.put("microsite-path", micrositeNode.getPath());
            // Saving comes before replication so the replicated content includes the account id
            // and title set above.
            session.save();
            //trigger async activate
            ContentUtils.replicateNodeAsync(replicator, repository, micrositeNode.getPath(), null);
        }
        return responseMap;
        
        } catch(Exception e){
        	// Non-service exceptions are wrapped with INTERNAL_ERROR, keeping the original as the
        	// cause.
        	Exception ex = e;
        	if(!(e instanceof ConnectServiceException))
        		ex = new ConnectServiceException(FailureCode.INTERNAL_ERROR, ex);         	
        	throw (ConnectServiceException)ex;
        }
    }

    /**
     * The groups are the account's in every zone (see ConnectUserManager.getFullGroupName), so
     * zoneId does not change them.
     */
    public static void createMicrositeGroups(final Node micrositeNode,String accountId, String zoneId, JackrabbitSession session, Replicator replicator, UserManagerFactory userManagerFactory, SlingRepository repository, ResourceResolverFactory resolverFactory) throws Exception{
	        
    	// Each group follows the same order: create or reuse it, find its node path, then queue
    	// replication. The lookup only works after createGroup has saved the group.
    	String encryptedGroupName = null;
    	//creating group
    	Group adminsGroup = createGroup("admins",session,accountId);
    	//replicate group as activate
    	encryptedGroupName = getEncryptedNodePath("admins", session, repository, accountId);    	
    	ContentUtils.replicateNodeAsync(replicator, repository, encryptedGroupName, null, resolverFactory);
    	
    	Group eventSuperAdminsGroup = createGroup("event-super-admins",session,accountId);
    	encryptedGroupName = getEncryptedNodePath("event-super-admins", session, repository, accountId);    	
    	ContentUtils.replicateNodeAsync(replicator, repository, encryptedGroupName, null, resolverFactory);
    	
    	Group eventAdminsGroup = createGroup("event-admins",session,accountId);
    	encryptedGroupName = getEncryptedNodePath("event-admins", session, repository, accountId);    	
    	ContentUtils.replicateNodeAsync(replicator, repository, encryptedGroupName, null, resolverFactory);
    	
        // The access entries are applied only after all three groups exist. The contributor group
        // is looked up by the plain id "contributor"; if it is absent, getAuthorizable returns
        // null and getPrincipal throws.
        String micrositeNodePath = micrositeNode.getPath();
        //get the contributor group        
        Group contributorGroup = (Group) session.getUserManager().getAuthorizable("contributor");
        //set authoring permissions
        //replace access control entry
        AccessControlUtil.replaceAccessControlEntry(session, micrositeNode.getPath(), contributorGroup.getPrincipal(), null, new String[]{"{http://www.jcp.org/jcr/1.0}read"}, null, null);
        //replace access control entry
        AccessControlUtil.replaceAccessControlEntry(session, micrositeNodePath, eventSuperAdminsGroup.getPrincipal(), new String[]{"{http://www.jcp.org/jcr/1.0}all"}, null, null, null);
        //replace access control entry
        AccessControlUtil.replaceAccessControlEntry(session, micrositeNodePath, adminsGroup.getPrincipal(), new String[]{"{http://www.jcp.org/jcr/1.0}all"}, null, null, null);
        //replace access control entry
        AccessControlUtil.replaceAccessControlEntry(session, micrositeNodePath, eventAdminsGroup.getPrincipal(), new String[]{"{http://www.jcp.org/jcr/1.0}read"}, null, null, null);
    }
    
	/**
	 * Builds "/home/groups/" followed by the intermediate path and the full group name. For
	 * example, an intermediate path "x/y" gives "/home/groups/x/y/" plus that name.
	 */
	private static String getGroupNodePath(String groupName, String accountId) {
		
		String fullGroupName = ConnectUserManager.getFullGroupName(
				groupName,accountId);
		String intermediatePath = ConnectUserManager.getGroupIntermediatePath(
				groupName,accountId);
		return "/home/groups/" + intermediatePath + "/"
				+ fullGroupName;
	}
    
    /**
     * The group id and the principal name are both the full group name, so the lookup by id finds
     * a group made by an earlier call.
     */
    private static Group createGroup(String groupName, JackrabbitSession session, String accountId) throws Exception{

    		final String fullGroupName = ConnectUserManager.getFullGroupName(
					groupName, accountId);
			final String intermediatePath = ConnectUserManager
					.getGroupIntermediatePath(groupName, accountId);
			// The anonymous Principal only supplies the name that createGroup registers for the
			// new group.
			Principal groupPrincipal = new Principal() {          
    	        		public String getName(){ 
    	        			return fullGroupName; 
    	        		} 
    	        	};
            // a group left by an earlier, failed creation of the microsite is taken again
            Group group = (Group) session.getUserManager().getAuthorizable(fullGroupName);
            // A new group is placed under intermediatePath relative to the user manager's group
            // root.
            if (group == null) {
                group = session.getUserManager().createGroup(fullGroupName, groupPrincipal, intermediatePath);
            }

			// This save makes the group visible to the query in getEncryptedNodePath. It also
			// persists every other pending change in the session, such as the copied microsite.
			session.save();

			return group;

    }
    
    /**
     * Finds the group node with a JCR-SQL2 query for any node below
     * /home/groups/connect/c1/<account id> whose rep:principalName equals the full group name, and
     * returns the first match's path. If nothing matches, it throws a plain Exception. Because the
     * id is printed with %d, "0042" becomes ".../c1/42".
     */
    private static String getEncryptedNodePath(String groupName, JackrabbitSession session, SlingRepository repository, String accountId) throws Exception{

    	long accountIdLongValue = Long.parseLong(accountId);
		String fullGroupName = ConnectUserManager.getFullGroupName(
				groupName,accountId);
			String address = String.format("/home/groups/connect/c1/%d", accountIdLongValue);

			String sqlquery = "SELECT * FROM [nt:base] AS s WHERE ISDESCENDANTNODE("
					+ "[" + address + "]" + ") AND [rep:principalName] = $fullGroupName";

			QueryManager queryManager = session.getWorkspace().getQueryManager();
			javax.jcr.query.Query query = queryManager.createQuery(sqlquery,
					"JCR-SQL2");
			// The group name is bound as a query variable rather than concatenated into the SQL
			// string.
			query.bindValue("fullGroupName", new StringValue(fullGroupName));

			QueryResult result = query.execute();
			String actualGroupPath = null;
			javax.jcr.NodeIterator iterator = result.getNodes();
			if (iterator.hasNext()) {
				actualGroupPath = ((Node) iterator.next()).getPath();
				return actualGroupPath;
			} else{
				throw new Exception("error in retrieving the encrypted group path");
			}
    }
}
