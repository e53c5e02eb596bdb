/*
 * Implements a set of permission actions: listing an ACL's entries or fetching one, writing and
 * resetting entries, checking permission masks for the caller, toggling one ACL field, and
 * reporting the caller's role group memberships. Each action is a private nested ActionHandler.
 * Each handler reads its input from the ActionRequest, checks access with
 * Context.checkPermissions, hands storage to ACLDAL or ctx.fetch/update/delete, and writes results
 * into the ActionResponse. Several handlers call others by name through ctx.dispatch, so a request
 * can pass through permissions-info-legacy, permissions-update, acl-field-update, principal-list
 * or permissions-check before returning. A repeated pattern lets a limited administrator who fails
 * a check on an ACL proceed if a fixed account-level check on ctx.getAccount() passes.
 */
package com.lanvadex.breeze.acl;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountPermission;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.principal.OptOutHelper;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Actions related to permissions, mostly forwarding to the ACL Data Access Layer (ACLDAL).
 * 
 * Note, this class handles both Permission and AclEntry tables.
 */
public class PermissionManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(PermissionManager.class);
    
    /**
     * Request flag name read by permissions-update. When the flag is true, the principals named in
     * the request rows are also added to the event's registration groups after all rows are
     * applied.
     */
    private static final String ADD_PRINCIPALS_TO_EVENT_REGISTRATION_GROUPS = "add-principals-to-event-registration-groups";
    
    static {
        // Each handler is constructed exactly once, when the class is initialised, and the
        // reference is dropped. The handlers are later reached by the names their getName methods
        // return, as the ctx.dispatch calls below do with permissions-info-legacy,
        // permissions-update and permissions-check.
        new PermissionsFolderInfo();
        new PermissionsInfo();
        new PermissionsInfoLegacy();
        new PermissionsUpdate();
        new toggleHTMLClientFromRoom();
        new GenericAccessPermissionsUpdate();
        new PermissionsReset();
        new PermissionsCheck();
        new PermissionsCheckSku23();
        new GroupMembershipPermissionsCheck();
        new GetPrimaryGroupMemberships();
    }

    /**
     * The caller must pass the 4L check on the SCO built from the request. The folder permission
     * rows from ACLDAL are then added under permissions/principal.
     */
    private static class PermissionsFolderInfo extends ActionHandler
    {
        public String getName()         { return "permissions-folder-info"; }
        public int getUpdate()          { return 1; }
        public long getAccess()         { return 1L; }
        public String getModuleId()     { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Sco sco = new Sco(req);
            ctx.checkPermissions(4L, sco);
            // True only when the key is present and its value equals true ignoring case: TRUE
            // counts, while yes or a missing key give false.
            boolean reqHasPasscode = req.contains("rechaspasscode") && "true".equalsIgnoreCase(req.getString("rechaspasscode")); 
            resp.add("permissions", "principal", ACLDAL.getFolderPermissions(ctx,sco,reqHasPasscode));
        }
    }
    
    /**
     * Lists an ACL's permission entries, or fetches a single entry when a principal id is set. For
     * a non-batch caller the view is narrowed. Guests, callers asking about an ACL that is itself
     * a principal, and non-members of the SCO group who fail the 8L check see only their own
     * entry. Group members who fail the 8L check get the list without the public and logged-in
     * principals and without null permissions.
     */
    private static class PermissionsInfo extends ActionHandler
    {
        public String getName()         { return "permissions-info"; }
        public int getUpdate()          { return 1; }
        public long getAccess()         { return 1L; }
        public String getModuleId()     { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // When this configuration flag is on, the same request and response go to
            // permissions-info-legacy, and none of the logic below runs.
            if (ConfigProperty.allowLegacyPermissionsInfo) {
                ctx.dispatch("permissions-info-legacy", req, resp);
                return;
            }
            
            AclEntry acl = new AclEntry(req);
            Principal principal;
            boolean isGuest = false;
            boolean modifyPermissionGranted = false;
            Id userId;
            
            // Batch sessions skip all narrowing and go straight to the fetch or list, using
            // whatever principal id the request carried.
            if( !Context.BATCH_SESSION.equals(ctx.getSession() ) )
            {
                userId  = ctx.getUser();
                principal = new Principal( ctx, ctx.fetch( new Principal(userId) ) );
                
                if( principal.getString( Principal.TYPE ).equals( Principal.TYPE_GUEST ) ) {
                    isGuest = true;
                } else if( ACLDAL.isPrincipal(ctx, acl.getId(Acl.ID)) ) {
                    // the acl is itself a principal
                    isGuest = true;
                } else {
                    // another user
                    // without modify permission, a user outside the sco's group
                    // only sees the self permission record.                    
                    try {
                        // Passing this check marks the caller as allowed the full list. Failing it
                        // narrows the caller to self only if they are also outside the SCO group.
                        // A group member who fails therefore stays non-guest, with
                        // modifyPermissionGranted still false, and takes the filtered branch
                        // below.
                        ctx.checkPermissions(8L, acl);
                        modifyPermissionGranted = true;
                        logger.info("logged in user is authorized to view full permissions list");
                    } catch (StatusException.NoAccess.Denied e) {
                        if (!PrincipalManager.isPrincipalMemberOfScoGroup(ctx, acl.getId(Acl.ID), principal.getId(Principal.ID))) {
                            logger.info("logged in user is only authorized to view self permissions");
                            isGuest = true;
                        }
                    }
                }

                // The principal id is overwritten with the caller's own id, so the branch below
                // fetches one entry instead of the list. The 4L check on that entry must still
                // pass, or the call fails here.
                if ( isGuest ) {
                    // set principal id as logged in user's id, then view self permission
                    acl.set( AclEntry.PRINCIPAL_ID, principal.getString(Principal.ID) );
                    ctx.checkPermissions(4L, acl);
                } else if (!modifyPermissionGranted) {
                    //if you do not have full modify host permission in meeting
                    //remove principals with more encompassing (Public and LoggedIn access) from meeting
                    
                    Map map = req.getMap();
                    // The filter keys are written into the request's own map before new
                    // Filter(req) is built from it below, so the list excludes the public and
                    // logged-in principals. non-null-permissions is forced to true, so
                    // getPermissions is called with notNullPermissionOnly set.
                    map.put("filter-out-principal-id", new String[]{Principal.ID_PUBLIC,Principal.ID_LOGGED_IN});
                    req.set("non-null-permissions", "true");
                }
            }

            // An empty principal id counts as absent and falls through to the list branch. A
            // nonempty id yields exactly one permission element.
            if(acl.contains(AclEntry.PRINCIPAL_ID) && acl.getString(AclEntry.PRINCIPAL_ID).length() > 0) {
                // With ignore-none true, a missing entry leaves the response without a permission
                // element instead of raising NoData. Without it, NoData reaches the caller.
                boolean ignoreNone = req.contains("ignore-none")?req.getBoolean("ignore-none"):false;

                try {
                    resp.add("permission", ctx.fetch(acl));
                } catch (StatusException.NoData nde) {
                    if (!ignoreNone)
                        throw nde;
                }
            }
            else {
                // The count uses a Filter built with the extra true argument, separate from the
                // one used for the rows. It is added before the rows and is not affected by the
                // rewrites applied to them.
                if (req.contains("row-count") && req.getBoolean("row-count")) {
                    resp.add("permissions-count", ACLDAL.getPermissionsCount(ctx,acl,new Filter(req, true)));
                }

                boolean notNullPermissionOnly = false;

                if (req.contains("non-null-permissions")) {
                    notNullPermissionOnly = req.getBoolean("non-null-permissions");
                }

                Rows rows = ACLDAL.getPermissions(ctx, acl, notNullPermissionOnly, new Filter(req));
				
            	// This optional rewrite runs before the SKU filter below, so that filter receives
            	// the rewritten rows.
            	if( req.contains("show-group-type") && req.getBoolean("show-group-type") ) {	
            		rows = PrincipalManager.showGroupTypeInsteadOfLogin( ctx, rows );
            	}
                
                // filter out old SKU or pro pack groups for the account
            	Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            	// The account comes from the request when it carries an account id, and otherwise
            	// from the session.
            	rows = PrincipalManager.filterOldSkuOrProPackGroups(ctx, rows, req, account);
            	
                resp.add( "permissions", "principal", rows );
            }
        }
    }
    
    /**
     * Older variant of permissions-info, reached directly or by forwarding. Guests are narrowed to
     * their own entry only when the ACL is an event and the members-only configuration flag is on.
     * Every non-batch caller must pass the 4L check, except one who passed the 8L check in the
     * event branch.
     */
    private static class PermissionsInfoLegacy extends ActionHandler
    {
        public String getName()         { return "permissions-info-legacy"; }
        public int getUpdate()          { return 1; }
        public long getAccess()         { return 1L; }
        public String getModuleId()     { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AclEntry acl = new AclEntry(req);
            Principal principal;
            boolean isGuest = false;
            boolean permissionGranted = false;
            Id userId;
            
            if( !Context.BATCH_SESSION.equals(ctx.getSession() ) )
            {
                userId  = ctx.getUser();
                principal = new Principal( ctx, ctx.fetch( new Principal(userId) ) );
                
                if( principal.getString( Principal.TYPE ).equals( Principal.TYPE_GUEST ) ) {
                    isGuest = true;
                }
                
                // This block applies only to events under the members-only flag. Guests are
                // narrowed to self. Non-members of the SCO group must pass the 8L check to see the
                // list, and otherwise also see only their own entry. Group members keep the list,
                // subject to the 4L check below.
                if (ConfigProperty.eventPermissionListForMembersOnly && EventManager.isEvent(ctx, acl.getId(Acl.ID))) {
                    if ( isGuest ) {
                        // set principal id as logged in user's id, then view self permission
                        acl.set( AclEntry.PRINCIPAL_ID, principal.getString(Principal.ID) );
                    } else {
                        // if event required members only access, then only allow event host/event admin to see the permission list
                        if (!PrincipalManager.isPrincipalMemberOfScoGroup(ctx, acl.getId(Acl.ID), principal.getId(Principal.ID))) {
                            try {
                                ctx.checkPermissions(8L, acl);
                                permissionGranted = true;
                                logger.info("logged in user is authorized to view permissions list");
                            } catch (StatusException.NoAccess.Denied e) {
                                logger.info("logged in user is only authorized to view self permissions");
                                // set principal id as logged in user's id, then view self permission
                                acl.set( AclEntry.PRINCIPAL_ID, principal.getString(Principal.ID) );
                            }
                        }
                    }
                }
                
                // Skipped only when the 8L check passed above. A caller narrowed to self is
                // checked against the entry as it now stands, with their own principal id.
                if (!permissionGranted) {
                    ctx.checkPermissions(4L, acl);
                }
            }

            // Unlike permissions-info, a guest takes this single-entry branch even when no
            // principal id is set, because isGuest is tested on its own. So a guest outside an
            // event fetches with whatever principal id the request held.
            if((acl.contains(AclEntry.PRINCIPAL_ID) && acl.getString(AclEntry.PRINCIPAL_ID).length() > 0) || isGuest) {
                boolean ignoreNone = req.contains("ignore-none")?req.getBoolean("ignore-none"):false;

                try {
                    resp.add("permission", ctx.fetch(acl));
                } catch (StatusException.NoData nde) {
                    if (!ignoreNone)
                        throw nde;
                }
            }
            else {
                // From here the list branch matches permissions-info. This handler never injects
                // the filter-out or non-null keys, so only what the request itself carried
                // applies.
                if (req.contains("row-count") && req.getBoolean("row-count")) {
                    resp.add("permissions-count", ACLDAL.getPermissionsCount(ctx,acl,new Filter(req, true)));
                }

                boolean notNullPermissionOnly = false;

                if (req.contains("non-null-permissions")) {
                    notNullPermissionOnly = req.getBoolean("non-null-permissions");
                }

                Rows rows = ACLDAL.getPermissions(ctx, acl, notNullPermissionOnly, new Filter(req));
				
            	if( req.contains("show-group-type") && req.getBoolean("show-group-type") ) {	
            		rows = PrincipalManager.showGroupTypeInsteadOfLogin( ctx, rows );
            	}
                
                // filter out old SKU or pro pack groups for the account
            	Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            	rows = PrincipalManager.filterOldSkuOrProPackGroups(ctx, rows, req, account);
            	
                resp.add( "permissions", "principal", rows );
            }
        }
    }

    /**
     * Applies a batch of permission changes given as request rows. Each row must carry a
     * permission and pass the 64L check or the limited-admin fallback, and duplicate rows are
     * dropped. Each remaining row records an activity when its SCO type and permission map to one.
     * It is then deleted for remove, or written otherwise. activeHost rows may record an activity
     * but are never written or deleted here.
     */
    private static class PermissionsUpdate extends ActionHandler
    {
        public String getName()             { return "permissions-update"; }
        public int getUpdate()              { return 0; }
        public long getAccess()             { return 1L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Anonymous callers are refused unless the configuration allows guest updates. Batch
            // sessions pass regardless of login.
            if( !ConfigProperty.allowPermissionUpdateByGuest && !ctx.isLoggedIn() && !Context.BATCH_SESSION.equals(ctx.getSession()) )
                throw new StatusException.NoAccess.NoLogin();
            
            // validates the principal id of the request
            req.getId(AclEntry.PRINCIPAL_ID);
            
            // Runs only when a nonzero maximum is configured and the request sets validate-size.
            // The principal ids of all rows are passed together to getGroupMembersCount, and the
            // call fails before any write if the result exceeds the maximum. For example, with a
            // maximum of 100 and a result of 150, OperationSizeError carries 150.
            if(ConfigProperty.MAX_PERMISSION_SIZE != 0 && req.contains("validate-size") && req.getBoolean("validate-size"))            
            {                
                Iterator<Row> i = req.getRows().iterator();                
                List<Id> listOfIds = new ArrayList<Id>();                
                
                while(i.hasNext())
                {                    
                    try 
                    {                        
                        // A row whose id cannot be read is reported as an invalid format on Sco.ID
                        // with code 4, whichever field was at fault.
                        AclEntry entry = new AclEntry(i.next());
                        listOfIds.add(entry.getId(Principal.ID));                        
                    }
                    catch (StatusException.Invalid.Format e)
                    {throw new StatusException.Invalid.Format(Sco.ID, 4); }
                }     
                long groupMembersCount = PrincipalManager.getGroupMembersCount(ctx, listOfIds);
                if (logger.isDebugEnabled()) logger.debug(" the value of selected users is "+groupMembersCount);
                if (ConfigProperty.MAX_PERMISSION_SIZE < groupMembersCount) 
                {
                    throw new StatusException.OperationSizeError((int)groupMembersCount);
                }
            }
            
            // The owner-permission-id path writes the caller's own entry on the ACL before the row
            // loop. It needs the 8L check on that entry, or the account-level fallback for a
            // limited administrator. The permission cache is cleared right after the write.
            if(req.contains("owner-permission-id")) {
                AclEntry entry = new AclEntry( req.getId(AclEntry.ID), ctx.getUser() );
                entry.set(AclEntry.PERMISSION, req.getString("owner-permission-id"));
                try {
                    ctx.checkPermissions(8L, entry);
                } catch (Exception e){
                    if (!ctx.isLimitedAdmin()) {
                        throw e;
                    }

                    ctx.checkPermissions(549755813888L, ctx.getAccount());
                }
                    ctx.update(entry);
                    ctx.clearPermissionCache();
            }
            
            // First pass: validates and checks every row and builds the deduplicated list. All
            // writes wait for the second loop, so a bad row found here aborts the request before
            // anything from the rows is stored.
            Iterator<Row> i = req.getRows().iterator();
            List<String> permEntries = new ArrayList<String>();
            List<AclEntry> aclEntries = new ArrayList<AclEntry>();
            
            while(i.hasNext()) {
                StringBuffer pEntry = new StringBuffer();
                AclEntry entry = new AclEntry(i.next());
                String perm = entry.getString( AclEntry.PERMISSION );
                
                // A null or empty permission fails the whole request at the first such row.
                if( perm == null || perm.length() == 0 ) {
                    throw new StatusException.Invalid.Missing( AclEntry.PERMISSION, 0 );
                }

                try {
                    // The same fallback as above applies per row. A limited administrator denied
                    // on one entry needs the account-level check to pass for each such row.
                    ctx.checkPermissions(64L, entry);
                } catch (Exception e){
                    if (!ctx.isLimitedAdmin()) {
                        throw e;
                    }

                    ctx.checkPermissions(549755813888L, ctx.getAccount());
                }
                
                // The key is the permission, ACL id, principal id and permission id joined by
                // commas; a null value appends as the text null. For example, two rows giving
                // view,123,456,null keep only the first, and the first row's entry is the one
                // written.
                pEntry.append(perm);pEntry.append(",");
                String aclId = entry.getString(Acl.ID);
                pEntry.append(aclId);pEntry.append(",");
                String principalId = entry.getString(Principal.ID);
                pEntry.append(principalId);pEntry.append(",");
                String permissionId = entry.getString(Permission.ID);
                pEntry.append(permissionId);
                
                // permEntries and aclEntries grow together, so index ee in the second loop pairs
                // each key with the entry it came from.
                if (!permEntries.contains(pEntry.toString())) {
                    permEntries.add(pEntry.toString());
                    aclEntries.add(entry);
                }
            }
            
            for (int ee=0;ee<permEntries.size();ee++) {
                String pEntry = permEntries.get(ee);
                AclEntry entry = aclEntries.get(ee);
                // The key is split back into its four parts by position, which assumes none of the
                // four values contains a comma.
                String[] pItems = pEntry.split(",");
                String perm =pItems[0];
                String aclId = pItems[1];
                String principalId = pItems[2];
                String permissionId = pItems[3];
                Sco sco = new Sco();
                sco.set(Sco.ID, aclId);
                // The SCO is fetched by the row's ACL id. Its type and icon decide both the asset
                // id and the activity name below.
                Row scoInfo = ctx.fetch(sco);
                String scoId= scoInfo.getString(Sco.ID);
        		String assetId = null;

                // Curricula always use asset id 0. Other types use the latest asset id from
                // ACLDAL, and fall back to 0 when it returns null.
                if (scoInfo.getString("type").equals("curriculum"))
                    assetId = "0";
                else                    
                    assetId = ACLDAL.getLatestAssetId(ctx,scoId);
        		if (assetId == null)
        			assetId = "0";
        		Principal principal = new Principal();
        		principal.set(Principal.ID, principalId);
                // hasChildren from this row decides below whether the activity is recorded once
                // for the principal or once per group member.
                Row principalInfo = ctx.fetch(principal);
                principalInfo.getString(Principal.TYPE);
                String hasChildren = principalInfo.getString(Principal.HAS_CHILDREN);
        		String activityType = null;
                // The activity name depends on the SCO type first, then the permission. In a
                // meeting, view becomes invited and host becomes made-host, for example. A meeting
                // is matched before the icon test, so its permissions always map as a meeting. Any
                // pairing not listed leaves the name null, and nothing is recorded.
                if(scoInfo.getString("type").equals("meeting")){
                	if(perm.equals("view"))
                		activityType = "invited";
                	else if(perm.equals("host"))
                		activityType = "made-host";
                	else if(perm.equals("presenter"))
                		activityType = "made-presenter";
                	else if(perm.equals("remove"))
                		activityType = "permission-removed";
                	else if(perm.equals("activeHost"))
                		activityType = "active-host";
                }
            	else if(scoInfo.getString("icon").equals("course") || scoInfo.getString("type").equals("curriculum")){
            		if(perm.equals("view"))
                		activityType = "enrolled";
            		else if(perm.equals("remove"))
                		activityType = "permission-removed";
            	}
            	else if(scoInfo.getString("type").equals("content")){
            		if(perm.equals("view"))
                		activityType = "allowed-to-view";
            		else if(perm.equals("remove"))
                		activityType = "permission-removed";
            	}

            	if(activityType != null){
			// On enrollment, the training user quota is checked.
			if(activityType.equalsIgnoreCase("enrolled")){
                                try{
					Row quotaRow = ACLDAL.getQuota(ctx, ctx.getAccount(), AclQuota.TYPE_TRAINING_USER);
					if(quotaRow.getLong(AclQuota.LIMIT) == 0){
						if(scoInfo.getString("icon").equals("course"))
						 	throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_TRAINING_USER);
						else if (scoInfo.getString("icon").equals("curriculum") && !resp.contains("quota-limit-infos")){ //no error thrown, a row is added to quota-limit-infos instead
						 	Row row = Row.emptyRow().set("concurrent-learners-quota", true);
						 	resp.add("quota-limit-infos", row);
						}
					}
                                }
                                catch (StatusException.NoData e){}
			}
            		// For a principal with children, and a permission other than activeHost, one
            		// activity is recorded for each group member. When the configuration turns
            		// this off, nothing at all is recorded for that group.
            		if(hasChildren.equals("true") && !"activeHost".equals(perm)){
				if(!ConfigProperty.turnOffGroupMemberPermissionLogging){
					Rows groupMembers = ACLDAL.getGroupMembers(ctx, principalId);
					ACLDAL.recordPermissionActivity(ctx, scoId, assetId, groupMembers, activityType);
				}
            		}
            		else {
            			ACLDAL.recordPermissionActivity(ctx, scoId, assetId, principalId, activityType);
            		}
            	}

                // activeHost never changes stored entries here. For an event SCO, the opt-out
                // helper can refuse the role change; the entry is then left as it is and the cache
                // is not cleared.
                if (!"activeHost".equals(perm)) {
                    boolean isAllowedToAutoChangeRole = true;
                    if (scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
                        isAllowedToAutoChangeRole = OptOutHelper.canAutoChangePrincipalRoleForEvent(ctx, scoInfo.getId(Sco.ID), principalInfo.getId(Principal.ID), perm);
                    }
                    if (isAllowedToAutoChangeRole) {
                        // remove deletes the entry. Any other permission is written; the first
                        // loop already guaranteed it is nonempty.
                        if ("remove".equals(perm)) {
                            ctx.delete(entry);
                        } else if (perm.length() > 0) {
                            ctx.update(entry);
                        }
                        ctx.clearPermissionCache();
                    }
                }
            }
            
            // Runs after every row is applied. Principal ids are gathered from all request rows,
            // including duplicates dropped above, and rows without one are skipped. If any ids
            // remain, they are added to the registration groups of the request's ACL.
            if (req.contains(ADD_PRINCIPALS_TO_EVENT_REGISTRATION_GROUPS) && req.getBoolean(ADD_PRINCIPALS_TO_EVENT_REGISTRATION_GROUPS)) {
                List<Id> principalIds = new ArrayList<Id>();
                for (Row requestRow : req.getRows().toList()) {
                    if (requestRow.contains(Principal.ID)) {
                        principalIds.add(requestRow.getId(Principal.ID));
                    }
                }
                if (!principalIds.isEmpty()) {
                    Id eventId = req.getId(Acl.ID);
                    EventManager.addPrincipalsToEventRegisterationGroups(ctx, principalIds, eventId);
                }
            }
        }
    }

    /**
     * Sets one ACL field on a SCO through the acl-field-update action.
     * HTMLClientToggledSuccessValue is 1 when that action's response status is OK and 0 otherwise.
     * A missing sco-id or roomType skips the update and still reports 0.
     */
    private static class toggleHTMLClientFromRoom extends ActionHandler
    {
        public String getName()             { return "toggle-HTML-status-from-room"; }
        public int getUpdate()              { return 0; }
        public long getAccess()             { return 1L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            String scoId = req.getStringValue("sco-id");
            String fieldId = req.getStringValue("roomType");
            String HTMLClientEnabledValue = req.getStringValue("isHTMLClientEnabled");
            int updateSuccess = 0;
            
            if (scoId != null && fieldId != null) {
                // The ids parse the strings as doubles and truncate to long, so 12.0 yields 12.
                // Parsing happens only when getDatabaseId is called, so a malformed value fails at
                // that point rather than here.
                Id SCOID = new Id() {
                    public long getDatabaseId() throws StatusException.Invalid {
                        return (long) Double.parseDouble(scoId);
                    }
                };
                Id FIELDID = new Id() {
                    public long getDatabaseId() throws StatusException.Invalid {
                        return (long) Double.parseDouble(fieldId);
                    }
                };
                // A fresh request with its own map keeps the caller's other parameters away from
                // acl-field-update. Its separate response is read only for its status.
                ActionRequest updateReq = new ActionRequest(new HashMap(), ctx);
                updateReq.set(AclField.ID, SCOID);
                updateReq.set(AclField.FIELD_ID, FIELDID);
                updateReq.set(AclField.VALUE, HTMLClientEnabledValue);
                ActionResponse updateResponse = new ActionResponse();
                ctx.dispatch("acl-field-update", updateReq, updateResponse);
                if (updateResponse.getStatus() == ActionResponse.OK) {
                    updateSuccess = 1;
                    if (logger.isDebugEnabled()) {
                        logger.debug("Permission Manager: toggled HTML enabled value from the room");
                    }
                }
            }
            
            Row resp1 = Row.emptyRow();
            resp1.set("HTMLClientToggledSuccessValue", updateSuccess);
            resp.add("HTMLClientToggled", resp1);
        }
    }

    /**
     * Sets the permission of the public principal, the logged-in principal, or both on one ACL. It
     * dispatches permissions-update once per supplied value, public first, and that action applies
     * its own checks. At least one of the two keys must be present.
     */
    private static class GenericAccessPermissionsUpdate extends ActionHandler
    {
        public String getName()             { return "common-access-permissions-update"; }
        public int getUpdate()              { return 0; }
        public long getAccess()             { return 5L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (!req.contains("public-access-permission-id") && !req.contains("logged-in-access-permission-id")) {
                throw new StatusException.Invalid.Missing("public-access-permission-id|logged-in-access-permission-id", 0);
            }
            
            if (req.contains("public-access-permission-id")) {
                ActionRequest permisisonReq = new ActionRequest(new HashMap(), ctx);
                // The ACL id is taken from the caller's AclEntry.ID key and passed on as Acl.ID.
                // Each dispatch writes into the caller's response.
                permisisonReq.set(Acl.ID, req.getId(AclEntry.ID));
                permisisonReq.set(Principal.ID, Principal.ID_PUBLIC);
                permisisonReq.set(AclEntry.PERMISSION, req.getString("public-access-permission-id"));
                ctx.dispatch("permissions-update", permisisonReq, resp);
            }
            
            if (req.contains("logged-in-access-permission-id")) {
                ActionRequest permisisonReq = new ActionRequest(new HashMap(), ctx);
                permisisonReq.set(Acl.ID, req.getId(AclEntry.ID));
                permisisonReq.set(Principal.ID, Principal.ID_LOGGED_IN);
                permisisonReq.set(AclEntry.PERMISSION, req.getString("logged-in-access-permission-id"));
                ctx.dispatch("permissions-update", permisisonReq, resp);
            }
        }
    }

    /**
     * Deletes the permission entries matched by the request's AclEntry, after the 8L check or the
     * limited-admin fallback. When any matched entry carries the ACL tag permission, entries are
     * deleted one at a time and the tagged ones are kept. Otherwise all matches are removed with
     * one deleteRows call.
     */
    private static class PermissionsReset extends ActionHandler
    {
        public String getName()             { return "permissions-reset"; }
        public int getUpdate()              { return 0; }
        public long getAccess()             { return 1L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AclEntry entry = new AclEntry(req);
            try {
                ctx.checkPermissions(8L, entry);
            } catch (Exception e){
                if (!ctx.isLimitedAdmin()) {
                    throw e;
                }

                ctx.checkPermissions(549755813888L, ctx.getAccount());
            }
            
            boolean hasAclTag = false;
            Rows entryRows = null;
            try {
                entryRows = ctx.fetchRows(entry);
                Iterator<Row> eItr = entryRows.iterator();
                // The scan stops at the first tagged entry. The full row set is kept for the
                // deletion pass below.
                while (!hasAclTag && eItr.hasNext()) {
                    Row entryInfo = eItr.next();
                    if (AclEntry.ACL_TAG.equals(entryInfo.getString(AclEntry.PERMISSION))) {
                        hasAclTag = true;
                    }
                }
            } catch (StatusException.NoData e) {}
            
            if (entryRows != null && hasAclTag) {
                // delete entries one by one, keeping the acl tag
                Iterator<Row> eItr = entryRows.iterator();
                while (eItr.hasNext()) {
                    Row entryInfo = eItr.next();
                    if (AclEntry.ACL_TAG.equals(entryInfo.getString(AclEntry.PERMISSION))) {
                        logger.info("PermissionManager permissions-reset: skip acl_tag deletion for " + entryInfo.getId(AclEntry.ID).getDatabaseId());
                        continue;
                    }
                    ctx.delete(new AclEntry(entryInfo));
                }
            } else {
                ctx.deleteRows(entry);
            }
            ctx.clearPermissionCache();
            
            try {
                // With check-self-perm, the 8L check is repeated after the deletions and the cache
                // clear. If the reset took away the caller's own right to pass it, the call fails
                // as illegal self-removal.
                if (req.contains("check-self-perm") && req.getBoolean("check-self-perm")) {
                    ctx.checkPermissions(8L, entry);
                }
            } catch (StatusException.NoAccess.Denied e) {
                throw new StatusException.Invalid.IllegalOperation("self-removal", 0);
            }
        }
    }

    /**
     * Checks each request row's permissions-granted value against that row's ACL id and throws at
     * the first failure. Success adds nothing to the response. A row without an ACL id is skipped,
     * unless it sets requires-acl-id, in which case it is denied.
     */
    private static class PermissionsCheck extends ActionHandler
    {
        public String getName()             { return "permissions-check"; }
        public int getUpdate()              { return 1; }
        public long getAccess()             { return 2L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Iterator<Row> iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                Permission perm = new Permission();
                // The granted string is set on a Permission and read back with getLong. That long
                // is the mask passed to checkPermissions.
                perm.set(Permission.GRANTED, row.getString("permissions-granted"));
                if (row.contains("requires-acl-id") && row.getBoolean("requires-acl-id") && !row.contains(Acl.ID)) {
                    throw new StatusException.NoAccess.Denied();
                }
                if (row.contains(Acl.ID)) {
                    try {
                        ctx.checkPermissions(perm.getLong(Permission.GRANTED), row.getId(Acl.ID));
                    } catch (StatusException.NoAccess.Denied se) {
                        // Compared by database id. When the ACL is the caller's own account, the
                        // fallback does not apply and the denial is rethrown. Otherwise a limited
                        // administrator passes the row if the account-level check succeeds.
                        if (ctx.isLimitedAdmin() && row.getId(Acl.ID).getDatabaseId() != ctx.getAccount().getDatabaseId()) {
                            ctx.checkPermissions(549755813888L, ctx.getAccount());
                            continue;
                        }
                        throw se;
                    }
                }
            }
        }
    }

    /**
     * An extra gate, applied only to accounts for which ctx.isSku23 is true; for other accounts
     * the call returns without any check. When the requested grant equals Permission.BIT_AUTHOR
     * and a logged-in caller names an ACL, the tree type of that SCO decides which role is needed.
     * Passing then falls through to permissions-check.
     */
    private static class PermissionsCheckSku23 extends ActionHandler
    {
        public String getName()             { return "permissions-check-sku23"; }
        public int getUpdate()              { return 1; }
        public long getAccess()             { return 2L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // The account comes from the request when it carries an account id, and otherwise from
            // the session.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            if (ctx.isSku23(accountId)) {
                String permissionsGranted = req.getString(AccountPermission.GRANTED);
                if (Permission.BIT_AUTHOR.equals(permissionsGranted) && req.contains(Acl.ID) && ctx.isLoggedIn()) {
                    Id aclId = req.getId(Acl.ID);
                    String tree = ScoDAL.getTreeTypeOfSco(ctx, aclId);
                    if (Tree.TYPE_SEMINAR.equals(tree)) {
                        if (!ctx.isSeminarAdmin() && !ctx.isNamedHostWithWebinarProPack()) {
                            throw new StatusException.NoAccess.Denied();
                        }
                    } else if (Tree.TYPE_MEETING.equals(tree) || Tree.TYPE_USER_MEETING.equals(tree)) {
                        // A caller with neither role may author only under the account's shared
                        // templates folder. For an ACL inside it, only the 8L check applies, and
                        // the return skips permissions-check.
                        if (!ctx.isWebinarOrTrainingHost() && !ctx.isConcurrentHost()) {
                            // only shared templates may be authored here
                            Id sharedTemplateFolderId = ScoDAL.getShortcutByType(ctx, accountId, Tree.TYPE_SHARED_TEMPLATES).getId(Sco.ID);
                            if (AclManager.isChildAcl(ctx, sharedTemplateFolderId, req.getId(Acl.ID))) {
                                ctx.checkPermissions(8L, aclId);
                                return;
                            }
                            throw new StatusException.NoAccess.Denied();
                        }
                    } else if (Tree.TYPE_COURSE.equals(tree) || Tree.TYPE_USER_COURSE.equals(tree)) {
                        // Virtual classroom SCOs need the training pro pack. Any other course SCO
                        // needs the training manager role.
                        if (req.contains("icon") && req.getString("icon").equals(Sco.ICON_VIRTUAL_CLASSROOM)) {
                            if (!ctx.isNamedHostWithTrainingProPack()) {
                                throw new StatusException.NoAccess.Denied();
                            }
                        } else if (!ctx.isTrainingManager(false)) {
                            throw new StatusException.NoAccess.Denied();
                        }
                    } else if ((Tree.TYPE_EVENT.equals(tree) || Tree.TYPE_USER_EVENT.equals(tree)) && !ctx.isMemberOfOtherEventManagerRoles()) {
                        throw new StatusException.NoAccess.Denied();
                    }
                }
                // The same request and response are passed on, so permissions-check reads this
                // request's rows.
                ctx.dispatch("permissions-check", req, resp);
            }
        }
    }

    /**
     * Passes its arguments unchanged to ACLDAL.
     */
    public static void deletePermissionsByPermissionId(Context ctx, String permissionId, Id aclId, Id[] principalsToIgnore) throws Exception
    {
        ACLDAL.deletePermissionsByPermissionId(ctx, permissionId, aclId, principalsToIgnore);
    }

    /**
     * Passes its arguments unchanged to ACLDAL and returns its answer.
     */
    public static boolean isExplicitlyDenied(Context ctx, Id aclId, String principal, long bit) throws Exception
    {
        return ACLDAL.isExplicitlyDenied(ctx, aclId, principal, bit);
    }

    /**
     * A variant of permissions-check that first looks up the principal's groups through
     * principal-list, filtered to memberships. If any group type matches an entry in
     * exempt-groups, it returns without checking any row. Otherwise the rows are checked as in
     * permissions-check, with its own limited-admin fallback.
     */
    private static class GroupMembershipPermissionsCheck extends ActionHandler
    {
        public String getName()             { return "group-membership-permissions-check"; }
        public int getUpdate()              { return 1; }
        public long getAccess()             { return 5L; }
        public String getModuleId()         { return "TRAINING"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Map<String, String[]> map = new HashMap<String, String[]>();
            // The principal is the request's principal-id when given. Otherwise it is the caller's
            // database id as a string.
            if (req.contains("principal-id")) {
                map.put("principal-id", new String[]{req.getString("principal-id")});
            } else {
                map.put("principal-id", new String[]{String.valueOf(ctx.getUser().getDatabaseId())});
            }
            map.put("filter-is-member", new String[]{"true"});
            ActionRequest aReq = new ActionRequest(map, ctx);
            new Filter(req);
            ActionResponse aResp = new ActionResponse();
            ctx.dispatch("principal-list", aReq, aResp);
            
            // members of an exempt group skip the permission checks
            String[] exemptGroups = req.getString("exempt-groups").split(",");
            boolean isMemberExemptGroup = false;
            // The principal-list result is read as an array of maps keyed by field name. The loop
            // keeps scanning after a match, which does not change the outcome.
            Object[] groups = (Object[]) aResp.getResultMap().get("principal-list");
            for (Object m : groups) {
                String type = (String) ((Map) m).get(Principal.TYPE);
                for (String grp : exemptGroups) {
                    if (type.equals(grp.trim())) {
                        isMemberExemptGroup = true;
                    }
                }
            }
            if (isMemberExemptGroup) {
                return;
            }
            
            Iterator<Row> iter = req.getRows().iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                Permission perm = new Permission();
                perm.set(Permission.GRANTED, row.getString("permissions-granted"));
                if (row.contains("requires-acl-id") && row.getBoolean("requires-acl-id") && !row.contains(Acl.ID)) {
                    throw new StatusException.NoAccess.Denied();
                }
                if (row.contains(Acl.ID)) {
                    try {
                        ctx.checkPermissions(perm.getLong(Permission.GRANTED), row.getId(Acl.ID));
                    } catch (Exception e) {
                        // Unlike permissions-check, any exception triggers the fallback, not only
                        // a denial. The fallback uses its own account-level mask and does not
                        // compare the ACL with the account.
                        if (ctx.isLimitedAdmin()) {
                            ctx.checkPermissions(68719476736L, ctx.getAccount());
                            continue;
                        }
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Reports the caller's standing as boolean flags in one row: membership in a fixed set of role
     * groups, whether one account-level check passes, and whether the caller holds a host role.
     * Accounts where ctx.isSku23() is true get ten more membership flags.
     */
    private static class GetPrimaryGroupMemberships extends ActionHandler
    {
        public String getName()             { return "primary-group-memberships"; }
        public int getUpdate()              { return 1; }
        public long getAccess()             { return 4L; }
        public String getModuleId()         { return "PERMISSION"; }
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Row membershipsRow = Row.emptyRow();
            membershipsRow.set("member-of-administrators", ctx.isMemberOfGroup(Principal.TYPE_ADMINS));
            membershipsRow.set("member-of-limited-administrators", ctx.isMemberOfGroup(Principal.TYPE_ADMINS_LIMITED));
            membershipsRow.set("member-of-training-managers", ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS));
            membershipsRow.set("member-of-virtual-classroom-managers", ctx.isMemberOfGroup(Principal.TYPE_NAMED_VC_ADMINS));
            membershipsRow.set("member-of-authors", ctx.isMemberOfGroup(Principal.TYPE_AUTHORS));
            membershipsRow.set("member-of-meeting-hosts", ctx.isMemberOfGroup(Principal.TYPE_LIVE_ADMINS));
            membershipsRow.set("member-of-event-admins", ctx.isMemberOfGroup(Principal.TYPE_EVENT_ADMINS));
            membershipsRow.set("member-of-seminar-hosts", ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS));
            // One flag covers the four named webinar admin group types. It is true when the caller
            // is in any of them.
            membershipsRow.set("member-of-named-webinar-menagers",
                    ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_100)
                    || ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000)
                    || ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_500)
                    || ctx.isMemberOfGroup(Principal.TYPE_NAMED_WEBINAR_ADMINS_25));
            
            boolean viewSystemUsagePermission = false;
            // Any exception from this check leaves the flag false instead of failing the call.
            try {
                ctx.checkPermissions(140737488355328L, ctx.getAccount());
                viewSystemUsagePermission = true;
            } catch (Exception e) {}
            membershipsRow.set("view-system-usage-permission", viewSystemUsagePermission);
            membershipsRow.set("member-of-host-roles", ctx.isMemberOfHostRoles());
            
            if (ctx.isSku23()) {
                membershipsRow.set("member-of-standard-training-hosts", ctx.isMemberOfGroup(Principal.TYPE_STANDARD_TRAINING_HOST));
                membershipsRow.set("member-of-standard-webinar-hosts", ctx.isMemberOfGroup(Principal.TYPE_STANDARD_WEBINAR_HOST));
                membershipsRow.set("member-of-premium-training-hosts", ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_TRAINING_HOST));
                membershipsRow.set("member-of-premium-webinar-hosts", ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_WEBINAR_HOST));
                membershipsRow.set("member-of-enterprise-training-hosts", ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_TRAINING_HOST));
                membershipsRow.set("member-of-enterprise-webinar-hosts", ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_WEBINAR_HOST));
                membershipsRow.set("member-of-concurrent-hosts", ctx.isMemberOfGroup(Principal.TYPE_CONCURRENT_HOSTS));
                // This reports the same group as member-of-seminar-hosts above under a second key.
                membershipsRow.set("member-of-seminar-admins", ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS));
                membershipsRow.set("member-of-training-pro-pack-users", ctx.isMemberOfGroup(Principal.TYPE_TRAINING_PRO_PACK_USERS));
                membershipsRow.set("member-of-webinar-pro-pack-users", ctx.isMemberOfGroup(Principal.TYPE_WEBINAR_PRO_PACK_USERS));
            }
            resp.add("primary-group-memberships", membershipsRow);
        }
    }
}
