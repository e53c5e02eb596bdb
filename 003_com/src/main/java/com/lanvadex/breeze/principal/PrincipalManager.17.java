package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.model.UserPreference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(com.lanvadex.breeze.principal.PrincipalManager.class.getName());

    private static class RequestOptOutStatusChange extends ActionHandler {
        public String getName() {
            return "request-opt-out-status-change";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            
            Id accountId = req.getId(Account.ID);
            
            //check if account disable or not
            Row accountInfo = ctx.fetch(new Account(accountId));
            
            // cannot opt out from a deactivated account
            if(!accountInfo.isNull(Account.DISABLED))
            {
                // A disabled account is reported with the same no-such-item status as an account
                // id that does not resolve, so this action never proceeds on a deactivated
                // account.
                throw new StatusException.Invalid.NoSuchItem(Account.ID, 4);
            }

            // check if request came from same host
            if(ctx.getHost() != null && 
               !accountInfo.getString(Account.DOMAIN_NAME).equalsIgnoreCase(ctx.getHost()))
            {
                // The request host must equal the account's domain name, ignoring case. When the
                // context has no host, this check is skipped entirely.
                throw new StatusException.NoAccess.Denied();
            }

            String login = req.getString(Principal.LOGIN);
            
            Row principalInfo = PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);

            Id principalId = principalInfo.getId(Principal.ID);
            
            // Batch sessions skip every caller check below and may change any principal's opt-out
            // request.
            if(!Context.BATCH_SESSION.equals(ctx.getSession())) {
                // A logged-in user acting on a different principal needs permission 8 on that
                // principal. A guest principal may be handled without login. Everyone else,
                // including a logged-in user acting on themselves, falls to the last branch.
                if(ctx.isLoggedIn() &&
                   (principalId.getDatabaseId() != ctx.getUser().getDatabaseId())){
                    //check permissions only, if user is logged in
                    ctx.checkPermissions(8L, principalId);
                } else if (principalInfo.getString(Principal.TYPE).equals(Principal.TYPE_GUEST)) {
                    //Allow opt-out/in for unauthenticated guest users
                    logger.info(String.format("Guest user %s, %s with id %s is opting out on account %s.",
                        principalInfo.getString(Principal.NAME), principalInfo.getString(Principal.LOGIN), principalId.getDatabaseId(),
                        accountId.getDatabaseId()));
                } else {
                    ctx.getUser();
                }
            }
            
	        boolean requestedOptOut = req.getBoolean("opt-out");
            
            // The key is generated on every call but is stored and mailed only when the requested
            // status differs from the current one.
            String optOutKey = SecureHashUtil.getRandomString(30);

	        // The key is stored and the confirmation mail is sent only on a real status change. A
	        // repeated request with the same value leaves the earlier key in place and sends
	        // nothing.
	        if(OptOutHelper.optOutStatusChanged(ctx, principalInfo.getId(Principal.ID),
                                                requestedOptOut)) {
                // update opt out key only if opt out status is changed
                if(PrincipalDAL.updateUserOptOutKey(ctx, principalId, optOutKey))
                {
                    //send out confirmation email only if opt-key is updated in DB

                    OptOutHelper.sendOptOutConfirmationEmail(ctx, req, accountInfo,
                                                             principalInfo, optOutKey,
                                                             requestedOptOut);
                }
            } else {
                logger.info("no change in opt-out status, skipping update");
            }

            Row responseInfo = Row.emptyRow();
            responseInfo.set("account-name", accountInfo.getString(Account.NAME));
            responseInfo.set(Principal.LOGIN, login);
            responseInfo.set("requested-opt-out", requestedOptOut);
            
            resp.add("request-opt-out-status-change", responseInfo);
	    }
	}
    
    private static class OptOutStatusChange extends ActionHandler {
        public String getName() {
            return "opt-out-status-change";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            
            Id accountId = req.getId(Account.ID);
            
            //check if account disable or not
            Row accountInfo = ctx.fetch(new Account(accountId));

            // cannot opt out from a deactivated account
            if(!accountInfo.isNull(Account.DISABLED))
            {
                throw new StatusException.Invalid.NoSuchItem(Account.ID, 4);
            }

            String login = req.getString(Principal.LOGIN);
            
            Row principalInfo = PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);

            Id principalId = principalInfo.getId(Principal.ID);

	        boolean requestedOptOut = req.getBoolean("opt-out");

            //validate before changing the status
            PrincipalDAL.validateOptOutKey(ctx, req.getString(User.OPT_OUT_KEY), principalId);
            
	        // The opt-out flag is written as an ACL field on the principal only after the key
	        // check above has returned. The key comes from the request, not from a login.
	        AclField optOutStatusField = new AclField(principalId, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
            optOutStatusField.set(AclField.VALUE, requestedOptOut);
            ctx.update(optOutStatusField);
            
            Row responseInfo = Row.emptyRow();
            responseInfo.set("account-name", accountInfo.getString(Account.NAME));
            responseInfo.set("opt-out-status", requestedOptOut);
            // The admin protocol string is prepended directly to the account domain, with nothing
            // added between them.
            responseInfo.set("account-url", ConfigProperty.adminProtocol + ctx.getAccountDomain(accountId));

            resp.add("opt-out-status-change", responseInfo);
	    }
	}

    private static class ConnectAppUserDetails extends ActionHandler {
        public String getName() {
            return "connect-app-user-details";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
            throws Exception {
            // Any failure, such as having no account in the context, is swallowed. The response
            // then simply lacks the details row.
            try {
                Row accountInfo = ctx.fetch(new Account(ctx.getAccount()));

                Row row = Row.emptyRow();
                row.set("account-name", accountInfo.getString(Account.NAME));
                row.set("account-status", accountInfo.getString(Account.STATUS));

                resp.add("connect-app-user-details", row);
            } catch (Exception ex) {
                // Not do anything just skip
            }
        }
    }

    private static class UserPreferenceInfo extends ActionHandler {
        public String getName() {
            return "user-preference-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userId = req.getId(UserPreference.USER_ID);

            // Reading another user's preferences needs permission 4. Updating them below needs
            // permission 8.
            if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
                ctx.checkPermissions(4L, userId);
            }
            String preferenceCategory = req.contains(UserPreference.PREFERENCE_CATEGORY) ?
                    req.getString(UserPreference.PREFERENCE_CATEGORY) : "";
            String preferencePath = req.contains("preference-path") ?
                    req.getString("preference-path") : "";

            // A path is meaningless without a category. Both blank, or a category alone, are
            // accepted.
            if (StringUtils.isBlank(preferenceCategory) && !StringUtils.isBlank(preferencePath)) {
                throw new StatusException.Invalid.IllegalValue(UserPreference.PREFERENCE_CATEGORY, 0);
            }

            Rows preferenceRowsDB = PrincipalDAL.getUserPreference(ctx, userId,
                    preferenceCategory, preferencePath);
            List<Row> preferenceResult = new ArrayList<>();

            // When the DAL returns null, no "user-preferences" element is added at all. Zero rows
            // still add an empty list.
            if (preferenceRowsDB != null) {
                Iterator<Row> it = preferenceRowsDB.iterator();
                while (it.hasNext()) {
                    Row preferenceRowDB = it.next();
                    String preferenceCategoryDB = preferenceRowDB.getString(UserPreference.PREFERENCE_CATEGORY);
                    String preferenceValueDB = preferenceRowDB.getString(UserPreference.PREFERENCE_VALUE);

                    String preferenceValue = UserPreferencesUtil.readPreference(preferenceValueDB, preferencePath);

                    Row preferenceRow = Row.emptyRow();
                    preferenceRow.set(UserPreference.USER_ID, userId);
                    preferenceRow.set(UserPreference.PREFERENCE_CATEGORY, preferenceCategoryDB);
                    preferenceRow.set("preference-path", preferencePath);
                    // The value is left out when readPreference finds nothing at the path.
                    if (preferenceValue != null) {
                        preferenceRow.set(UserPreference.PREFERENCE_VALUE, preferenceValue);
                    }

                    preferenceResult.add(preferenceRow);
                }
                resp.add("user-preferences", "user-preference", preferenceResult);
            }
        }
    }

    public static boolean isPrincipalMemberOfGroupType(Context ctx, Id principalId, Id accountId, String groupType) {
        // if there is no group of this type, the principal is not a member of it
        boolean result = true;
        // Any exception, including a missing group of this type, yields false. The initial true is
        // always replaced.
        try {
            Row group = PrincipalDAL.getGroupByType(ctx, groupType, accountId);
            result = PrincipalDAL.isMemberOf(ctx, principalId, group.getId(Principal.ID));
        }
        catch(Exception e){
            result = false;
        }

        return result;
    }

    // Check for existing webinar groups
    public static boolean isPrincipalMemberOfWebinarGroups(Context ctx, Id principalId, Id accountId,
                                                           Id excludeId) {
        // Only named webinar admin groups count, and only for accounts that are not Sku23. Any
        // exception yields false.
        boolean result = false;

        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                Id groupId = parent.getId(Principal.ID);
                // Groups are compared by database id, so the excluded group is skipped even if the
                // Id objects differ.
                if (excludeId != null && groupId.getDatabaseId() == excludeId.getDatabaseId()) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
                        !AccountUtils.isSku23(ctx, accountId)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The map is keyed by group type. If two groups share a type, the later row in iteration order
     * wins.
     */
    public static Map<String,Id> getParentsGroupMap(Rows groups, boolean includeDisable) throws Exception {
        Map<String, Id> parents = new HashMap<>();
        Iterator<Row> g = groups.iterator();
        while (g.hasNext()) {
            Row r = g.next();
            if(includeDisable){
                parents.put(r.getString(Principal.TYPE), r.getId(Principal.ID));
            }else{
                // Without includeDisable, only rows with no disabled value are kept.
                if(r.getString(Principal.DISABLED) == null) {
                    parents.put(r.getString(Principal.TYPE), r.getId(Principal.ID));
                }
            }
        }
        return parents;

    }

    public static boolean isPrincipalMemberOfSku23HostRoles(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST,
                Principal.TYPE_STANDARD_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_ENTERPRISE_WEBINAR_HOST,
                Principal.TYPE_CONCURRENT_HOSTS, Principal.TYPE_SEMINAR_ADMINS)));
    }

    public static boolean isPrincipalMemberOfOldSkuHostRoles(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_LIVE_ADMINS, Principal.TYPE_NAMED_VC_ADMINS, Principal.TYPE_NAMED_WEBINAR_ADMINS_25,
                Principal.TYPE_NAMED_WEBINAR_ADMINS_100, Principal.TYPE_NAMED_WEBINAR_ADMINS_500,
                Principal.TYPE_NAMED_WEBINAR_ADMINS_1000, Principal.TYPE_SEMINAR_ADMINS)));
    }

    public static boolean isPrincipalTrainingBasePlanHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST)));
    }
    
    public static boolean isPrincipalWebinarBasePlanHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_STANDARD_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_ENTERPRISE_WEBINAR_HOST)));
    }

    public static boolean isPrincipalNamedUpgradeHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_NAMED_HOST_UPGRADE_500, Principal.TYPE_NAMED_HOST_UPGRADE_1000, Principal.TYPE_NAMED_HOST_UPGRADE_1500)));
    }

    public static boolean isPrincipalWebinarProPackHosts(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(getWebinarProPackHostsGroup()));
    }

    /**
     * Order does not matter to the callers here, since every caller copies the list into a set.
     */
    public static List<String> getWebinarProPackHostsGroup() throws Exception {
        return Arrays.asList(Principal.TYPE_NAMED_HOST_UPGRADE_1500, Principal.TYPE_NAMED_HOST_UPGRADE_1000, Principal.TYPE_NAMED_HOST_UPGRADE_500,
                Principal.TYPE_ENTERPRISE_WEBINAR_HOST, Principal.TYPE_PREMIUM_WEBINAR_HOST, Principal.TYPE_WEBINAR_PRO_PACK_USERS);
    }

    /**
     * This is true for the pro pack host types plus all training host types and the standard
     * webinar host type.
     */
    public static boolean isMyWebinarProvisionDependentGroup(String parentType) throws Exception {
        Set<String> webinarGroupSet = new HashSet<>(getWebinarProPackHostsGroup());
        webinarGroupSet.addAll(Arrays.asList(Principal.TYPE_ENTERPRISE_TRAINING_HOST, Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_STANDARD_TRAINING_HOST, Principal.TYPE_STANDARD_WEBINAR_HOST));
        return webinarGroupSet.contains(parentType);
    }

    public static boolean isPrincipalTrainingProPackHost(Context ctx, Id principalId) throws Exception {
        return isPrincipalMemberOfGroupType(ctx, principalId, new HashSet<>(Arrays.asList(
                Principal.TYPE_PREMIUM_TRAINING_HOST, Principal.TYPE_ENTERPRISE_TRAINING_HOST, Principal.TYPE_TRAINING_PRO_PACK_USERS)));
    }

    /**
     * Disabled groups are skipped. Only a NoData lookup is turned into false; any other exception
     * propagates to the caller.
     */
    public static boolean isPrincipalMemberOfGroupType(Context ctx, Id principalId, Set<String> groups) throws Exception {
        // disabled groups are skipped; no groups at all means not a member
        boolean result = false;
        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                if (parent.getString(Principal.DISABLED) != null) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if (groups.contains(parentType)) {
                    result = true;
                    break;
                }
            }
        }
        catch (StatusException.NoData e) {
            logger.info("no groups found, return false");
        }
        return result;
    }
    
    public static boolean isPrincipalMemberOfScoGroup(Context ctx, Id scoId, Id principalId) throws Exception {
        return PrincipalDAL.isMemberOfScoGroup(ctx, scoId, principalId);
    }
    //fetch a webinars type group for an user
    public static Row getWebinarGroupNameByPrincipal(Context ctx, Id principalId,
                                                     Id accountId, Id excludeId) {
        Row result = null;

        try {
            Rows groupParents = PrincipalDAL.getPrincipalGroups(ctx, principalId);
            Iterator<Row> j = groupParents.iterator();
            while (j.hasNext()) {
                Row parent = j.next();
                Id groupId = parent.getId(Principal.ID);
                if (excludeId != null && groupId.getDatabaseId() == excludeId.getDatabaseId()) {
                    continue;
                }
                String parentType = parent.getString(Principal.TYPE);
                if ((parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
                        parentType.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
                        !AccountUtils.isSku23(ctx, accountId)) {
                    parent.getString(Principal.NAME);
                    result = parent;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isPrincipalMemberOfMeetingHostGroup(Context ctx, Id aclId, Id principalId) {
        return PrincipalDAL.isPrincipalMemberOfMeetingHostGroup(ctx, aclId, principalId);
    }

    /**
     * Only the first matching principal is used. The result is null when no contact principal is
     * found or when a NoData status is raised. Other exceptions propagate.
     */
    public static Map<String, String> supportContactDetails(Context ctx, Id accountId) throws Exception {
        Map<String, String> supportContactDetails = null;
        Id supportContactPrincipalId = null;
        Id adminGroupId = null;
        Id limitedAdminGroupId = null;
        Row supportContactEmailIdRow = null;
        Row principalIdRow;
        Iterator<Row> it = null;
        String supportContactEmail = null;
        String supportContactAdminName = null;

        try {
            supportContactEmailIdRow = ctx.fetch(new AclField(accountId, FieldName.AF_AD_ACCOUNT_CONTACT));
            supportContactEmail = supportContactEmailIdRow.getString(AclField.VALUE);

            // Both group ids are still null at this call.
            it = supportContacts(ctx, accountId, adminGroupId, limitedAdminGroupId, supportContactEmail).iterator();
            if (it.hasNext()) {
                principalIdRow = it.next();
                supportContactPrincipalId = principalIdRow.getId(Principal.ID);
            }
            if (supportContactPrincipalId != null) {
                supportContactAdminName = ctx.fetch(new AclField(supportContactPrincipalId, FieldName.AF_FIRST_NAME)).getString(AclField.VALUE);
                supportContactDetails = new HashMap<String, String>();
                supportContactDetails.put("support-contact-email", supportContactEmail);
                supportContactDetails.put("support-contact-admin-name", supportContactAdminName);
            }
        } catch (StatusException.NoData e) {
            logger.info("No record exists for the support-contact-email ");
        }

        return supportContactDetails;
    }

    /**
     * The concurrent hosts group takes precedence when that feature is enabled. If that group is
     * missing, lookup falls through to the named base plan group.
     */
    public static Id getMeetingHostGroupNewSku(Context ctx, Id accountId) throws Exception {
        try {
            boolean isConcurrentUserEnabled = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);
            if (isConcurrentUserEnabled) {
                Row group = getGroupByType(ctx, Principal.TYPE_CONCURRENT_HOSTS, accountId);
                return group.getId(Principal.ID);
            }
        } catch (StatusException.NoData ignore) {
            // In case concurrent hosts group is missing in database
        }
        try {
            boolean isNameBasePlanEnabled = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);
            // With named base plans disabled, there is no meeting host group and null is returned.
            if (!isNameBasePlanEnabled) {
                return null;
            }
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_NAMED_BASE_PLAN_TYPE);
            String planType = row.getString(AclField.VALUE);
            String groupType = AccountManager.getGroupByNamedPlanType(planType);
            Row group = getGroupByType(ctx, groupType, accountId);
            return group.getId(Principal.ID);
        } catch (StatusException.NoData ignore) {
            // In case named plan base group is missing in database
            return null;
        } catch (Exception ex) {
            logger.error("Unexpected data for named plan type", ex);
            throw new StatusException.InternalError(ex);
        }
    }

    private static class UserPreferenceUpdate extends ActionHandler {
        public String getName() {
            return "user-preference-update";
        }
        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            Id userId = req.getId(UserPreference.USER_ID);

            // Updating another user's preferences needs permission 8.
            if (userId.getDatabaseId() != ctx.getUser().getDatabaseId()) {
                ctx.checkPermissions(8L, userId);
            }

            String preferenceCategory = req.getString(UserPreference.PREFERENCE_CATEGORY);
            String preferencePath = req.contains("preference-path") ?
                    req.getString("preference-path") : "";
            String value = req.getString(UserPreference.PREFERENCE_VALUE);

            if(StringUtils.isBlank(preferenceCategory)) {
                throw new StatusException.Invalid.Missing(UserPreference.PREFERENCE_CATEGORY, 0);
            }

            // With no stored row, the new value is merged into an empty string before insert.
            String currentValue = "";
            boolean preferenceExistsInDb = false;
            Rows currentPreferenceRowsDb = PrincipalDAL.getUserPreference(ctx, userId,
                    preferenceCategory, preferencePath);

            // Only the first returned row is read as the current value.
            if(currentPreferenceRowsDb != null && currentPreferenceRowsDb.rowCount() > 0) {
                currentValue = currentPreferenceRowsDb.getRow()
                        .getString(UserPreference.PREFERENCE_VALUE);
                preferenceExistsInDb = true;
            }

            // The stored value holds the whole category, and the path selects the part to replace.
            // The merged full value is written back under the category alone.
            String updatedPreferenceValue = UserPreferencesUtil
                    .updatePreference(currentValue, preferencePath, value);

            // Update or insert is chosen from the read above, so two concurrent first writes may
            // both try to insert.
            if (preferenceExistsInDb) {
                PrincipalDAL.updateUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
            } else {
                PrincipalDAL.insertUserPreference(ctx, userId, preferenceCategory, updatedPreferenceValue);
            }
        }
    }
}
