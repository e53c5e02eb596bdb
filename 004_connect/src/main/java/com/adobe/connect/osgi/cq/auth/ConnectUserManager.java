/*
 * Maps a Connect web session to a JCR user and keeps that user in step with Connect.
 * createOrUpdateUser first looks the session id up in an expiring in-memory cache. On a miss it
 * calls the Connect common-info XML API, builds a ConnectUserInfo from the reply and caches it,
 * then opens an administrative repository session and either creates the user or updates an
 * existing one whose last-synced stamp has aged past the cache expiration. Syncing writes profile
 * properties, adds and prunes group memberships, and for event managers grants full rights on a
 * per-user private template page.
 */
package com.adobe.connect.osgi.cq.auth;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APISessionUser;
import com.adobe.connect.client.xmlapi.ServerInfo;
import com.adobe.connect.osgi.util.CacheMap;
import com.day.cq.security.UserManagerFactory;

import java.security.Principal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;
import javax.jcr.security.Privilege;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.api.security.user.Authorizable;
import org.apache.jackrabbit.api.security.user.Group;
import org.apache.jackrabbit.api.security.user.User;
import org.apache.jackrabbit.api.security.user.UserManager;
import org.apache.sling.jcr.api.SlingRepository;
import org.apache.sling.jcr.base.util.AccessControlUtil;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class defining all the methods to creating an user and syncing with the connect.
 */
public class ConnectUserManager {

    private static final Logger logger = LoggerFactory.getLogger(ConnectUserManager.class);

    /**
     * Holds a Calendar stamp written by setLastSynced on every profile sync; updateUser reads it
     * to decide whether another sync is due.
     */
    protected static final String LASTSYNCED_PROPERTY = "rep:lastsynced";
    /**
     * Root of the per-account microsite content; private template folders are built as
     * MICROSITES_PATH/accountId/en/events/(email|event)/private.
     */
    private static final String MICROSITES_PATH = "/content/connect/c1";
    private static final String USERS_PATH = "/home/users";

    /**
     * Keyed by Connect session id and holding ConnectUserInfo values. A hit in createOrUpdateUser
     * skips both the Connect call and all JCR work for that login.
     */
    private CacheMap connectUserInfoCache = null;
    /**
     * Group ids that every non-group user is added to; syncGroupMembership also counts them as
     * declared, so pruning never removes these memberships.
     */
    private final Set<String> autoGroupMembership;
    private UserManagerFactory userManagerFactory;
    /**
     * Passed to the CacheMap and, in updateUser, multiplied by 1000 and added to the stored
     * last-synced milliseconds, so it is read as seconds there.
     */
    private long cacheExpiration;


    /**
     * The same expiration drives both cache eviction and the resync threshold in updateUser.
     */
    public ConnectUserManager(Set<String> autoGroupMembership, long cacheExpiration, int cacheMaxSize, UserManagerFactory userManagerFactory) {
        this.cacheExpiration = cacheExpiration;
        this.autoGroupMembership = autoGroupMembership;
        this.userManagerFactory = userManagerFactory;
        connectUserInfoCache = new CacheMap(cacheExpiration, cacheMaxSize);
    }

    /**
     * Synchronized on this manager, so creates and updates do not interleave. Does nothing when
     * connectUserInfo is null or an authorizable with its CRX user id already exists. The new user
     * is created under the id prefix plus login, with getCrxUserId as its principal name and a
     * random UUID as password.
     */
    public synchronized void createUser(JackrabbitSession session, final ConnectUserInfo connectUserInfo) throws RepositoryException {
        UserManager userManager = session.getUserManager();

        if (connectUserInfo != null) {
            Authorizable user = userManager.getAuthorizable(connectUserInfo.getCrxUserId());

            if (user == null) {
                // revertAutoSave is set only when auto-save was on and switching it off succeeded,
                // so the finally block restores exactly what it changed; an
                // UnsupportedRepositoryOperationException leaves auto-save as it was.
                boolean revertAutoSave = false;
                if (userManager.isAutoSave()) {
                    try {
                        userManager.autoSave(false);
                        revertAutoSave = true;
                    } catch (UnsupportedRepositoryOperationException e) {
                        // ok.
                    }
                }
                try {
                    logger.info("User not created yet, creating user: " + connectUserInfo.getCrxUserId());
                    Principal userPrincipal = new Principal() {
                        @Override
                        public String getName() {
                            return connectUserInfo.getCrxUserId();
                        }
                    };

                    user = userManager.createUser(connectUserInfo.getCrxUserIdPrefix() + connectUserInfo.getLogin(), UUID.randomUUID().toString(), userPrincipal, connectUserInfo.getCrxIntermediatePath());

                    logger.debug("Syncing user profile properties: " + connectUserInfo.getCrxUserId());
                    // Profile properties and the last-synced stamp are written before group work,
                    // so applyConnectGroupMembership's own session.save persists them too.
                    applyUserProfileProperties(session, connectUserInfo, (User) user);

                    logger.debug("Applying connect group memberships: " + connectUserInfo.getCrxUserId());
                    // A throwaway set is passed because createUser never prunes memberships; the
                    // collected group ids are not used here.
                    applyConnectGroupMembership(session, connectUserInfo, user, new HashSet<String>());

                    logger.debug("Applying new user auto group memberships: " + connectUserInfo.getCrxUserId());
                    applyAutoGroupMembership(session, user);

                    // When auto-save could not be turned off, the user manager has already
                    // persisted changes, so an explicit save is only needed in the other case.
                    if (!userManager.isAutoSave()) {
                        session.save();
                    }


                } finally {
                    // Runs even when creation throws, so a shared user manager is never left with
                    // auto-save off.
                    if (revertAutoSave) {
                        userManager.autoSave(true);
                    }
                }
            }
        }
    }

    /**
     * Synchronized like createUser. Resyncs only when the stamp is missing, empty or expired;
     * otherwise it leaves the user as stored.
     */
    public synchronized void updateUser(JackrabbitSession session, ConnectUserInfo connectUserInfo, Authorizable user) throws RepositoryException
    {
        UserManager userManager = session.getUserManager();
        boolean revertAutoSave = false;
        if (userManager.isAutoSave()) {
            try {
                userManager.autoSave(false);
                revertAutoSave = true;
            } catch (UnsupportedRepositoryOperationException e) {
                // ok.
            }
        }

        try {
            Value[] lastSynced = user.getProperty(LASTSYNCED_PROPERTY);
            if (lastSynced != null && lastSynced.length != 0) {
                logger.debug("Last synced: " + lastSynced[0].getDate());
            }

            // Example: stored stamp 1,000,000 ms and cacheExpiration 300 give a threshold of
            // 1,300,000 ms; a login at 1,200,000 skips the sync, one at 1,400,000 performs it.
            if (lastSynced == null || lastSynced.length == 0 || ((lastSynced[0].getLong() + cacheExpiration * 1000) < System.currentTimeMillis())) {
                 try {
                    logger.debug("Syncing user profile properties: " + connectUserInfo.getCrxUserId());
                    applyUserProfileProperties(session, connectUserInfo, user);

                    logger.debug("Syncing connect group memberships: " + connectUserInfo.getCrxUserId());
                    // Unlike createUser, this path also removes memberships that Connect no longer
                    // reports.
                    syncGroupMembership(session, connectUserInfo, user);

                    if (!userManager.isAutoSave()) {
                        session.save();
                    }
                } catch (Exception exception) {
                    logger.warn("Failed to sync information for user:" + connectUserInfo.getCrxUserId() + ", try next login", exception);
                }
            } else {
                logger.debug("Synced recently, just reading user principals from JCR for user: " + user.getID());

            }
        } finally {
            // Restores auto-save whether or not the sync succeeded.
            if (revertAutoSave) {
                userManager.autoSave(true);
            }
        }
    }

    /**
     * Writes the Connect display name to profile/familyName and the locale to
     * preferences/language, touching each only when it is absent or its stored Value differs; the
     * old value is removed before the new one is set. The last-synced stamp is always written,
     * even when nothing changed.
     */
    private void applyUserProfileProperties(JackrabbitSession session, ConnectUserInfo connectUserInfo, Authorizable user) throws RepositoryException {
        ValueFactory valueFactory = session.getValueFactory();

        logger.debug("Syncing user profile for user: ", connectUserInfo.getName());

        Value nameValue = valueFactory.createValue(connectUserInfo.getName());
        if (user.hasProperty("profile/familyName")) {
            logger.debug("familyName property exists");
            Value storedNameValue = user.getProperty("profile/familyName")[0];

            if (!storedNameValue.equals(nameValue)) {
                logger.debug("familyName property differs, resetting");
                user.removeProperty("profile/familyName");
                user.setProperty("profile/familyName", nameValue);
            }
        } else {
            logger.debug("Setting user familyName property: ", connectUserInfo.getName());
            user.setProperty("profile/familyName", nameValue);
        }

        String language = connectUserInfo.getLanguage();
        // A Connect reply without a locale attribute yields null here, and the user gets "en".
        if (null == language) {
            language = "en";
        }
        Value languageValue = valueFactory.createValue(language);
        if(user.hasProperty("preferences/language")) {
            logger.debug("language property exists");
            Value storedLanguageValue = user.getProperty("preferences/language")[0];

            if (!storedLanguageValue.equals(languageValue)) {
                logger.debug("language property differs, resetting");
                user.removeProperty("preferences/language");
                user.setProperty("preferences/language", languageValue);
            }
        } else {
          logger.debug("Setting user language property: ", connectUserInfo.getName());
          user.setProperty("preferences/language", languageValue);
        }

        logger.debug("Setting user last synced property: ", connectUserInfo.getName());
        logger.debug("Setting user last synced property: ", connectUserInfo.getLanguage());
        setLastSynced(session, user);
    }

    /**
     * Collects every group id the user should be in (mapped Connect groups, "contributor" when
     * applicable, auto groups) and then drops any direct membership whose group principal name is
     * not in that set. Only declaredMemberOf is walked, so inherited memberships are left alone.
     */
    private void syncGroupMembership(JackrabbitSession session, ConnectUserInfo connectUserInfo, Authorizable userAuthorizable) throws RepositoryException {
        logger.debug("Syncing connect group memberships: " + connectUserInfo.getCrxUserId());

        Set<String> declaredGroups = new HashSet<String>();

        // Fills declaredGroups as a side effect, including ids of groups that do not exist in JCR.
        applyConnectGroupMembership(session, connectUserInfo, userAuthorizable, declaredGroups);

        applyAutoGroupMembership(session, userAuthorizable);

        declaredGroups.addAll(autoGroupMembership);

        logger.debug("Removing extra group memberships for: " + connectUserInfo.getCrxUserId());
        Iterator<Group> it = userAuthorizable.declaredMemberOf();
        while (it.hasNext())
        {
            Group group = it.next();
            if (!declaredGroups.contains(group.getPrincipal().getName()))
            {
                logger.info("Removing extra membership of group: " + group.getPrincipal().getName());
                group.removeMember(userAuthorizable);
            }
        }
    }

    /**
     * Hosted-admin roles live directly under connect/c1, all others under the account; for example
     * "event-admins" with account "123" gives "connect/c1/123". groupName must not be null.
     */
    public static String getGroupIntermediatePath(String groupName, String accountId)
    {
        String intermediatePath = null;
        if (groupName.equals("hosted-admins") || groupName.equals("hosted-account-admins"))
            intermediatePath = "connect/c1";
        else
            intermediatePath = "connect/c1/" + accountId;
        return intermediatePath;
    }

    /**
     * Builds the JCR group id matching getGroupIntermediatePath: "hosted-admins" gives
     * "c1.hosted-admins", while "event-admins" with account "123" gives "c1.123.event-admins".
     */
    public static String getFullGroupName(String groupName, String accountId)
    {
        String groupNamePrefix = null;
        if (groupName.equals("hosted-admins") || groupName.equals("hosted-account-admins"))
            groupNamePrefix = "c1.";
        else
            groupNamePrefix = "c1." + accountId + ".";
        return groupNamePrefix + groupName;
    }

    /**
     * Adds the user to the JCR group for each Connect group name, records each id in
     * declaredGroups, then saves and updates the private template folders. isEventManager becomes
     * true only when a name equals "event-admins", which includes training roles already mapped to
     * it when the reply was parsed.
     */
    private void applyConnectGroupMembership(JackrabbitSession session, ConnectUserInfo connectUserInfo, Authorizable userAuthorizable, Set<String> declaredGroups) throws RepositoryException {
        UserManager userManager = session.getUserManager();

        logger.debug("Count of connect groups: " + connectUserInfo.getGroupNames().length);
        String[] groupNames = connectUserInfo.getGroupNames();
        boolean isEventManager = false;
        for (String groupName : groupNames) {
            if ("event-admins".equals(groupName))
                isEventManager = true;
            String groupId = getFullGroupName(groupName, connectUserInfo.getAccountId());
            logger.debug("Next connect group: " + groupId);
            Authorizable groupAuthorizable = userManager.getAuthorizable(groupId);
            // Recorded before the existence check, so a missing group still counts as declared.
            declaredGroups.add(groupId);
            if (groupAuthorizable == null) {
                logger.info("Found membership to group: " + groupId + " which does not exist in JCR, skipping");
            } else {

                // Assumes any authorizable found under a derived group id is a Group; a user with
                // that id would make this cast throw.
                Group group = (Group) groupAuthorizable;

                if (group.isMember(userAuthorizable)) {
                    logger.debug("User: " + userAuthorizable.getID() + "is already member of group: " + group.getID());
                } else {
                    if (group.addMember(userAuthorizable)) {
                        logger.debug("Added membership of user: " + userAuthorizable.getID() + " to group: " + group.getID());
                    } else {
                        logger.info("Could not add membership of user: " + userAuthorizable.getID() + " to group: " + group.getID());
                    }
                }
            }
        }

        if(connectUserInfo.isContributor()) {
            addToGroup(session, userAuthorizable, "contributor");
            declaredGroups.add("contributor");
        }

        // Saves memberships and any pending profile changes before the access control edits below,
        // whatever the auto-save setting.
        session.save();
        String accountId = connectUserInfo.getAccountId();
        // For account "123" this gives /content/connect/c1/123/en/events/email/private.
        String privateEmailTemplatesFolderPath = MICROSITES_PATH + "/" + accountId + "/en/events/email/private";
        String privateEventTemplatesFolderPath = MICROSITES_PATH + "/" + accountId + "/en/events/event/private";

        createOrUpdatePrivateFolder(session, privateEmailTemplatesFolderPath, userAuthorizable, connectUserInfo, isEventManager);
        createOrUpdatePrivateFolder(session, privateEventTemplatesFolderPath, userAuthorizable, connectUserInfo, isEventManager);
    }

    /**
     * Does nothing when the parent private folder is missing. The per-user page is named by the
     * Connect principal id. Event managers get it created if absent and are granted jcr:all on it
     * every time; other users are denied jcr:all, but only if the page already exists.
     */
    private void createOrUpdatePrivateFolder(JackrabbitSession session, String privateTemplatesFolderPath, Authorizable userAuthorizable, ConnectUserInfo connectUserInfo, boolean isEventManager) throws RepositoryException {
        if(session.nodeExists(privateTemplatesFolderPath)) {
            Node privateTemplatesFolderNode = session.getNode(privateTemplatesFolderPath);
            Node userPrivateTemplatesFolderNode = null;

            if (privateTemplatesFolderNode.hasNode(connectUserInfo.getPrincipalId())) {
                userPrivateTemplatesFolderNode = privateTemplatesFolderNode.getNode(connectUserInfo.getPrincipalId());
            }

            String userNodePath = USERS_PATH + "/" + connectUserInfo.getCrxIntermediatePath() + "/" + connectUserInfo.getCrxUserId();
            if(isEventManager) {
                if(userPrivateTemplatesFolderNode == null) {
                    logger.info("Creating user private template folders");
                    userPrivateTemplatesFolderNode = privateTemplatesFolderNode.addNode(connectUserInfo.getPrincipalId(), "cq:Page");
                    // The mixin lets access control entries be stored on the new page, which
                    // setPrivilege does right after.
                    userPrivateTemplatesFolderNode.addMixin("rep:AccessControllable");
                    Node userPrivateTemplatesFolderContentNode = userPrivateTemplatesFolderNode.addNode("jcr:content", "cq:PageContent");
                    // The page title shows the Connect login, while the node name uses the
                    // principal id.
                    userPrivateTemplatesFolderContentNode.setProperty("jcr:title", connectUserInfo.getLogin());
                    userPrivateTemplatesFolderContentNode.setProperty("sling:resourceType", "connect/components/templatepage");

                }
                setPrivilege(session, userPrivateTemplatesFolderNode.getPath(), Privilege.JCR_ALL, userAuthorizable, true);
            } else {
                if (userPrivateTemplatesFolderNode != null) {
                    setPrivilege(session, userPrivateTemplatesFolderNode.getPath(), Privilege.JCR_ALL, userAuthorizable, false);
                }
            }

        }
    }

    /**
     * Puts the single privilege into the granted array when doGrant is true and into the denied
     * array otherwise, replacing this principal's entry at the path.
     */
    private void setPrivilege(JackrabbitSession session, String path, String privilegeName, Authorizable authorizable, boolean doGrant) throws RepositoryException {
        if(doGrant) {
            AccessControlUtil.replaceAccessControlEntry(session, path, authorizable.getPrincipal(), new String[]{privilegeName}, null, null, null);
        } else {
            AccessControlUtil.replaceAccessControlEntry(session, path, authorizable.getPrincipal(), null, new String[]{privilegeName}, null, null);
        }
    }

    /**
     * Applies membership to those groups that all users should be members of by default.
     *
     * No action is taken if user is a group
     *
     * @throws RepositoryException
     */
    protected void applyAutoGroupMembership(JackrabbitSession session, Authorizable userAuthorizable) throws RepositoryException {
        if (userAuthorizable.isGroup()) {
            return;
        }

        for (String groupId : autoGroupMembership) {
            addToGroup(session, userAuthorizable, groupId);
        }
    }

    /**
     * Silently skips when the id is unknown or names a user rather than a group, because
     * instanceof is false for both null and non-group authorizables.
     */
    private void addToGroup(JackrabbitSession session, Authorizable userAuthorizable, String groupId) throws RepositoryException {
        String userId = userAuthorizable.getID();
        UserManager userManager = session.getUserManager();
        Authorizable groupAuthorizable = userManager.getAuthorizable(groupId);
        if (groupAuthorizable instanceof Group) {
            Group group = (Group) groupAuthorizable;

            if (group.isMember(userAuthorizable)) {
                logger.debug("User: " + userAuthorizable.getID() + "is already member of group: " + group.getID());
            } else {
                if (group.addMember(userAuthorizable)) {
                    logger.debug("Added membership of user: " + userAuthorizable.getID() + " to group: " + group.getID());
                } else {
                    logger.info("Could not add membership of user: " + userAuthorizable.getID() + " to group: " + group.getID());
                }
            }
        } else {
            logger.debug("Could not add {} to group {}, group does not exist", userId, groupId);
        }
    }

    /**
     * A write failure is only logged; the user then has no fresh stamp, so the next updateUser
     * call syncs again.
     */
    private void setLastSynced(JackrabbitSession session, Authorizable authorizable) {
        try {
            authorizable.setProperty(LASTSYNCED_PROPERTY, session.getValueFactory().createValue(Calendar.getInstance()));
        } catch (RepositoryException e) {
            logger.warn("setLastSynced: failed {}", e);
        }
    }

    /**
     * Returns null for a null session id or a cache miss, which makes createOrUpdateUser fall
     * through to a Connect call.
     */
    private synchronized ConnectUserInfo getConnectUserInfoFromCache(String connectSessionId) {
        if (connectSessionId != null && connectUserInfoCache.get(connectSessionId) != null) {
            logger.debug("Returning from cache for connect session");
            return (ConnectUserInfo) connectUserInfoCache.get(connectSessionId);
        }
        return null;
    }

    /**
     * Because of this mapping, a training role also resolves to the account's
     * c1.<accountId>.event-admins group and its name is not kept in the user info.
     */
    private String mapConnectUserGroups(String groupName)
    {
       // training roles are treated as the event manager role
       if ("seminar-admins".equals(groupName)
             || "named-vc-admins".equals(groupName)
             || "named-webinar-admins-25".equals(groupName)
             || "named-webinar-admins-100".equals(groupName)
             || "named-webinar-admins-500".equals(groupName)
             || "named-webinar-admins-1000".equals(groupName))
          return "event-admins";
       else
          return groupName;
    }

    /**
     * Posts common-info with the Connect session cookie and asks for primary group membership of
     * the listed group ids. With an "ok" status and a user element it fills a ConnectUserInfo and
     * caches it under the session id. With no user element it evicts that session and returns
     * null, and with any other status it returns null without evicting. Errors propagate to the
     * caller.
     */
    private ConnectUserInfo getConnectUserInfo(String connectSessionId, String serverUrl) throws Exception
    {
        logger.debug("Got call to retrieve user using connect session");

        ConnectUserInfo connectUserInfo = null;

        APISessionUser s = new APISessionUser(new ServerInfo("C1", serverUrl));
        s.setConnectSessionCookie(connectSessionId);

        Map<String, String[]> requestParameters = new HashMap<String, String[]>();
        requestParameters.put("get-primary-group-membership", new String[]{"true"});
        // Only the group ids named here are asked about, so only these (after mapping) can end up
        // in ConnectUserInfo group names.
        requestParameters.put("group-id", new String[]{"event-admins", "event-super-admins", "admins", "hosted-admins",
                "hosted-account-admins", "seminar-admins", "named-vc-admins", "named-webinar-admins-25",
                "named-webinar-admins-100", "named-webinar-admins-500", "named-webinar-admins-1000"});

        Element resultsElement = s.apiPost(new APIRequest(APIName.COMMON_INFO, null, requestParameters)).getResponse();
        logger.debug("Response XML: " + new XMLOutputter().outputString(resultsElement));
        Element statusElement = resultsElement.getChild("status");

        if ("ok".equalsIgnoreCase(statusElement.getAttributeValue("code"))) {
            Element commonElement = resultsElement.getChild("common");
            Element userElement = commonElement.getChild("user");
            if(userElement != null) {
                Element accountElement = commonElement.getChild("account");
                connectUserInfo = new ConnectUserInfo();
                connectUserInfo.setAccountId(accountElement.getAttributeValue("account-id"));
                connectUserInfo.setLogin(userElement.getChildText("login"));
                connectUserInfo.setName(userElement.getChildText("name"));
                connectUserInfo.setPrincipalId(userElement.getAttributeValue("user-id"));
                connectUserInfo.setLanguage(commonElement.getAttributeValue("locale"));


                Element groupMembershipElement = resultsElement.getChild("primary-group-membership");
                // Each child element is named after a group; a text of exactly "true" means
                // membership, so for example a named-vc-admins child with "true" adds
                // "event-admins".
                for (Object groupElementObject : groupMembershipElement.getChildren()) {
                    Element groupElement = (Element) groupElementObject;
                    if ("true".equals(groupElement.getText())) {

                        String group = mapConnectUserGroups(groupElement.getName());
                        connectUserInfo.addGroupName(group);
                    }
                }
            } else{
                synchronized(connectSessionId) {
                    logger.info("no user info, connect cookie expired or invalid");
                    connectUserInfoCache.remove(connectSessionId);
                }
            }
        } else {
            logger.warn("common-info XML API Failed");
        }

        if (connectUserInfo != null) {
            synchronized(connectSessionId) {
                connectUserInfoCache.put(connectSessionId, connectUserInfo);
            }
        }
        return connectUserInfo;

    }

    /**
     * Entry point for a login: returns the user info, or null when Connect gives no user or the
     * repository work fails. A cached hit returns at once without touching JCR.
     */
    public ConnectUserInfo createOrUpdateUser(SlingRepository repository, String connectSessionId, String serverUrl) {
        ConnectUserInfo connectUserInfo = getConnectUserInfoFromCache(connectSessionId);
        // retrieve user info from cache
        if (connectUserInfo != null) {
            logger.debug("Got connectUserInfo from cache which means synced recently. Just returning userId");
            return connectUserInfo;
        }
        // retrieve user from connect and check if we need to sync/create corresponding JCR user
        try {
            // A failed fetch is logged and leaves connectUserInfo null, so the method returns
            // null.
            connectUserInfo = getConnectUserInfo(connectSessionId, serverUrl);
        } catch (Exception e) {
            logger.warn("Error fetching user information from connect", e);
        }

        if (connectUserInfo != null) {
            try {
                // Uses an administrative session because creating users, editing memberships and
                // setting access control need rights the logged-in user may lack.
                JackrabbitSession session = (JackrabbitSession) repository.loginAdministrative(null);
                try {
                    UserManager jcrUserManager = session.getUserManager();
                    Authorizable user = jcrUserManager.getAuthorizable(connectUserInfo.getCrxUserId());
                    // create the user if it does not exist yet
                    if (user == null) {
                        logger.info("Creating new user, id: " + connectUserInfo.getCrxUserId());
                        createUser(session, connectUserInfo);
                        user = jcrUserManager.getAuthorizable(connectUserInfo.getCrxUserId());
                    } else {
                        logger.debug("Found existing user for id: " + connectUserInfo.getCrxUserId());
                        // else sync user information
                        updateUser(session, connectUserInfo, user);
                    }
                } finally {
                    // Logs out in finally so the administrative session never outlives this call.
                    session.logout();
                }
                return connectUserInfo;
            }  catch (Exception e) {
                logger.warn("Error creating/updating user", e);
                // getConnectUserInfo already cached this session, so the entry is removed here;
                // otherwise the next login would hit the cache and skip the failed repository
                // work.
                connectUserInfoCache.remove(connectSessionId);
                return null;
            }
        } else {
            return null;
        }

    }

}
