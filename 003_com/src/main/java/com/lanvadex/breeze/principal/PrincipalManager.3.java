package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.breeze.account.TOSAcceptanceStatus;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AccountTOS;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);
    private static void upgradePasswordSecurity(Context ctx, Row userInfo, User userReq) {
        if (userInfo != null && userReq != null) {
            try {
                if (userInfo.getString(User.PASSWORD_SALT) == null) {
                    String clearPassword = userReq.getString(User.PASSWORD);
                    User user = new User(userInfo.getId(User.ID));
                    String salt = User.getPasswordSalt();
                    user.set(User.PASSWORD_SALT, salt);
                    user.set(User.PASSWORD, User.hashPassword(clearPassword, salt));
                    ctx.update(user);
                }
            } catch (Exception e) {
                logger.warn("PrincipalManager.upgradePasswordSecurity(), exception caught, e=" + e);
            }

        }
    }

    /**
     * Check the status of Terms of Service Acceptance for this user
     *
     * @param ctx
     * @param principalId
     * @throws Exception
     */
    protected static void checkPrincipalTOS(Context ctx, Id principalId) throws Exception {
        Row principalTOS = null;

        try {
            principalTOS = ctx.fetch(new com.lanvadex.breeze.model.PrincipalTOS(principalId));
        } catch (Exception e) {
            //If record not found catch exception and throw not accpeted exception
            if (logger.isDebugEnabled()) {
                logger.debug("Exception when retrieving TOS record for user "+principalId);
            }

            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()));
        }

        if (principalTOS == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("TOS record for user "+principalId);
            }

            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()));

        }

        String tosVersion = principalTOS.getString(AccountTOS.VERSION_ACCEPTANCE);
        Date tosAccepted = principalTOS.getDate(AccountTOS.DATE_ACCEPTED);

        int validVersion = compareVersion(tosVersion, ConfigProperty.tosRequiredVersion);

        if(validVersion >= 0 ){
            if (logger.isDebugEnabled()) {
                logger.debug("Principal TOS check, TOS check version is newer for user "+principalId);
            }
            if(tosAccepted != null && tosAccepted.before(new Date())) {
                Principal principal = new Principal(principalId);
                principal.set(Principal.TOS_STATUS, Principal.TOS_STATUS_ACCEPTED);
                ctx.update(principal);
                return;
            }
        }

        throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                String.valueOf(principalId.getDatabaseId()));

    }

    /**
     * Check whether the account has a valid TOS acceptance or not.
     *
     * @param ctx
     * @param accountId
     * @throws Exception
     */
    protected static void checkAccountTOS(Context ctx, Id principalId, Id accountId) throws Exception {
        boolean isAdmin = ctx.isMemberOfGroup(Principal.TYPE_ADMINS, accountId);
        Row accountTOS = null;

        try {
            accountTOS = ctx.fetch(new com.lanvadex.breeze.model.AccountTOS(accountId));
        } catch (Exception e) {
            //If record not found catch exception and return
            if (logger.isDebugEnabled()) {
                logger.debug("Exception when retrieving TOS record for account "+accountId);
            }

            return;
        }

        if (accountTOS == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No TOS record for account "+accountId);
            }

            return;
        }

        String tosVersion = accountTOS.getString(AccountTOS.VERSION_ACCEPTANCE);
        Date tosDueAcceptance = accountTOS.getDate(AccountTOS.DUEDATE_ACCEPTANCE);
        Date tosAccepted = accountTOS.getDate(AccountTOS.DATE_ACCEPTED);

        if(compareVersion(tosVersion, ConfigProperty.tosRequiredVersion) == 1){
            if (logger.isDebugEnabled()) {
                logger.debug("No TOS check, TOS check version is newer for account "+accountId);
            }

            return;
        }

        if(tosAccepted != null && tosAccepted.before(new Date())) {
            return;
        }

        if (tosDueAcceptance == null) {
            logger.error("Invalid TOS DUEDATE_ACCEPTANCE entry for account "+accountId);

            return;
        }

        if (tosDueAcceptance.before(new Date())) {
            Account account = new Account(accountId);

            account.set(Account.TOS_STATUS, Account.TOS_STATUS_EXPIRED);
            ctx.update(account);

            handleTosExpiry(ctx, isAdmin, principalId, accountId);
        } else if (isAdmin) {
            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
        }
    }

    private static void handleTosExpiry(Context ctx, boolean isAdmin, Id principalId, Id accountId) throws Exception {
        if (isAdmin) {
            throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.NOT_ACCEPTED,
                    String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
        }

        ctx.invalidateSession();

        throw new StatusException.NoAccess.TOSException(TOSAcceptanceStatus.GRACE_PERIOD_OVER,
                String.valueOf(principalId.getDatabaseId()), String.valueOf(accountId.getDatabaseId()));
    }

    /**
     * Compares two version strings.
     *
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     *
     * @param version1 A string of version.
     * @param version2 Another string of version.
     * @return The result is a negative integer if version1 is less than version2.
     *     The result is a positive integer if version1 is greater than version2.
     *     The result is zero if the two version strings are equal.
     */
    private static int compareVersion(String version1, String version2) throws Exception {
        if (version1.equalsIgnoreCase(version2)) {
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int length = Math.min(version1Array.length, version2Array.length);

        for (int i = 0; i < length; i++) {
            int subVersion1 = Integer.parseInt(version1Array[i]);
            int subVersion2 = Integer.parseInt(version2Array[i]);

            if (subVersion1 < subVersion2) {
                return -1;
            } else if (subVersion1 > subVersion2) {
                return 1;
            }
        }

        return 0;
    }

    public static Boolean isUserSuspended(Context ctx, Id userId) throws Exception {
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, userId, com.lanvadex.breeze.model.FieldName.AF_USER_SUSPENDED);
            return row.getBoolean("value");
        } catch (StatusException.NoData ex) {
            return false;
        }
    }

    public static boolean isSuspendUntilReset(Context ctx, Id accountId) throws Exception {
        try {
            Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_PWD_SUSPEND_USER_LOGIN);
            return row.getBoolean("value");
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    public static void loginUser(Context ctx, Id user) throws Exception {
        loginUser(ctx, user, true);
    }

    public static Rows getUsersByLogin(Context ctx, Principal p, User u) throws Exception {
        return PrincipalDAL.getUsersByLogin(ctx, p, u);
    }

    public static Row getUserByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
        return PrincipalDAL.getUserByLoginNoPass(ctx, login, accountId);
    }

    public static Row getPrincipalByLoginNoPass(Context ctx, String login, Id accountId) throws Exception {
        return PrincipalDAL.getPrincipalByLoginNoPass(ctx, login, accountId);
    }

    public static String getPrincipalIDByLogin(Context ctx, String accountID, String login) throws Exception {
        return PrincipalDAL.getPrincipalIDByLogin(ctx, accountID, login);
    }

    public static long getGroupMembersCount(Context ctx, List<Id> groupIds) throws Exception {
        return PrincipalDAL.getGroupMembersCount(ctx, groupIds);
    }

    private static class UserAccounts extends ActionHandler {
        public String getName() {
            return "user-accounts";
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
            Login.checkBruteForceAttempt(ctx, req, false);

            if (req.contains(User.PASSWORD_KEY)) {
                String passwordKey = req.getString(User.PASSWORD_KEY);
                Row row = PrincipalDAL.getUsersByPasswordKey(ctx, passwordKey, new Principal(req));
                List<Row> rows = new ArrayList<>(Arrays.asList(new Row[]{row}));
                resp.add("users", "user", rows);
            } else {
                Rows rows = PrincipalDAL.getUserAccounts(ctx, new Principal(req), new User(req));
                resp.add("users", "user", rows);
            }

        }

    }

    private static class Logout extends ActionHandler {
        public String getName() {
            return "logout";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            ctx.invalidateSession();
            PrincipalDAL.logout(ctx);
        }
    }

    private static class PrincipalList extends ActionHandler {
        public String getName() {
            return "principal-list";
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
            Id account = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            if (FeatureManager.isDisabled(account, AccountFeature.FEATURE_PERMISSION_LIST)) {
                ctx.checkPermissions(8L, account);
            } else {
                try {
                    if (ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS)) {
                        Row seminarHosts = getGroupByType(ctx, Principal.TYPE_SEMINAR_ADMINS, account);
                        AclEntry ae = new AclEntry(account, seminarHosts.getId(Principal.ID));

                        try {
                            ctx.fetch(ae);
                        } catch (StatusException.NoData nd) {
                            ae.set(AclEntry.PERMISSION, AclEntry.AUTHOR);
                            ctx.update(ae);
                        }
                    }

                    ctx.checkPermissions(134217728L, account);
                } catch (Exception e) {
                    ctx.checkPermissions(72057594037927936L, account);
                }
            }

            Id group = null;
            Id principal = null;
            Id acl = null;
            if (req.contains(GroupMember.GROUP_ID) && req.getString(GroupMember.GROUP_ID).length() > 0) {
                group = req.getId(GroupMember.GROUP_ID);
            } else if (req.contains(GroupMember.PRINCIPAL_ID) && req.getString(GroupMember.PRINCIPAL_ID).length() > 0) {
                principal = req.getId(GroupMember.PRINCIPAL_ID);
            }

            if (req.contains(Acl.ID)) {
                acl = req.getId(Acl.ID);
            }

            boolean noGuests = !req.contains("filter-out-type") && !req.contains("filter-type") && !req.contains("filter-is-member");
            boolean noHidden = !req.contains("filter-out-is-hidden");
            boolean hideEventGroups = req.contains("hide-event-groups") && req.getBoolean("hide-event-groups");
            if (req.contains("row-count") && req.getBoolean("row-count")) {
                long trainingCount = 0L;
                if (req.contains("hide-training-groups") && req.getBoolean("hide-training-groups")) {
                    resp.add("principal-count", PrincipalDAL.getPrincipalCount(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, true, hideEventGroups, new Filter(req, true)));
                } else {
                    resp.add("principal-count", PrincipalDAL.getPrincipalCount(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, false, hideEventGroups, new Filter(req, true)));
                }
            }

            if (req.contains("filter-disabled") && StringUtils.isEmpty(req.getStringValue("filter-disabled"))) {
                throw new StatusException.Invalid.Range("filter-disabled", 2, "null", null);
            } else if (req.contains("filter-out-disabled") && StringUtils.isEmpty(req.getStringValue("filter-out-disabled"))) {
                throw new StatusException.Invalid.Range("filter-out-disabled", 2, "null", null);
            } else {
                if (!req.contains("filter-out-disabled") && !req.contains("filter-disabled")) {
                    req.set("filter-disabled", "null");
                }

                String email = null;
                if (req.contains("filter-email")) {
                    String[] emailFilter = (String[]) req.getMap().get("filter-email");
                    // Double single quotes so each address stays a single quoted literal
                    String[] escapedEmails = new String[emailFilter.length];
                    for (int i = 0; i < emailFilter.length; i++) {
                        escapedEmails[i] = emailFilter[i] == null ? null : emailFilter[i].replace("'", "''");
                    }
                    email = "'" + String.join("','", escapedEmails) + "'";
                }

                Rows rows = null;
                Id newSkuGroupIdForMeetingHost = getNewSkuGroupIdIfLiveAdmin(ctx, req, account, group);
                if (req.contains("hide-training-groups") && req.getBoolean("hide-training-groups")) {
                    rows = PrincipalDAL.getPrincipalList(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, true, hideEventGroups, email, new Filter(req), newSkuGroupIdForMeetingHost);
                } else {
                    rows = PrincipalDAL.getPrincipalList(ctx, acl, group, principal, account, req.contains("filter-manager-id"), noGuests, noHidden, false, hideEventGroups, email, new Filter(req), newSkuGroupIdForMeetingHost);
                }

                if (req.contains("show-group-type") && req.getBoolean("show-group-type")) {
                    rows = showGroupTypeInsteadOfLogin(ctx, rows);
                }

                rows = filterOldSkuOrProPackGroups(ctx, rows, req, account);
                resp.add("principal-list", "principal", rows);
                int systemGroupsCount = PrincipalDAL.getSystemGroups(ctx).rowCount();
                Row rowSystemGroupsCount = Row.emptyRow();
                rowSystemGroupsCount.set("system-count", systemGroupsCount);
                resp.add("system-groups-count", rowSystemGroupsCount);
            }
        }
    }

    public static Rows filterOldSkuOrProPackGroups(Context ctx, Rows rows, ActionRequest req, Id accountId) throws Exception {
        if (req.contains("is-ui") && req.getBoolean("is-ui") && ctx.isSku23(accountId)) {
            boolean hideOldSkuGroups = !ctx.isMigratedToSku23(accountId);

            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_HIDE_OLD_SKU_GROUPS);
                if (!row.isNull(AclField.VALUE)) {
                    hideOldSkuGroups = row.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData data) {
            } catch (StatusException.Invalid e) {
                logger.error("Error encountered while parsing value of field hide-old-sku-groups for account-id={}", accountId.getDatabaseId(), e);
            } catch (Exception e) {
                logger.error(e);
                throw e;
            }
            rows = filterOldSkuOrProPackGroups(ctx, rows, hideOldSkuGroups);
        }

        return rows;
    }

    public static Id getNewSkuGroupIdIfLiveAdmin(Context ctx, ActionRequest req, Id accountId, Id groupId) throws Exception {
        if ((!req.contains("is-ui") || !req.getBoolean("is-ui")) && ctx.isSku23(accountId) && groupId != null) {
            boolean showMembersOfNewAndOldGroups = true;
            try {
                Row row = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SHOW_MEMBERS_OLD_NEW_GROUPS);
                if (!row.isNull(AclField.VALUE)) {
                    showMembersOfNewAndOldGroups = row.getBoolean(AclField.VALUE);
                }
            } catch (StatusException.NoData data) {
            } catch (StatusException.Invalid e) {
                logger.error("Error encountered while parsing value of field show-members-old-new-groups for account-id={}", accountId.getDatabaseId(), e);
            } catch (Exception e) {
                logger.error(e);
                throw e;
            }
            if (showMembersOfNewAndOldGroups) {
                try {
                    Row liveAdmin = getGroupByType(ctx, Principal.TYPE_LIVE_ADMINS, accountId);
                    if (liveAdmin == null)
                        return null;

                    Id liveAdminGroupId = liveAdmin.getId(Principal.ID);
                    if (groupId.getDatabaseId() != liveAdminGroupId.getDatabaseId()) {
                        return null;
                    }
                    Id newSkuGroupId = getMeetingHostGroupNewSku(ctx, accountId);
                    return newSkuGroupId;
                } catch (StatusException.NoData data) {
                    return null;
                }
            }
        }

        return null;
    }

    private static Rows filterOldSkuOrProPackGroups(Context ctx, Rows rows, boolean filterOldSkuGroups) throws Exception {
        Set<String> oldGroups = new HashSet<>();
        oldGroups.add(Principal.TYPE_LIVE_ADMINS);
        oldGroups.add(Principal.TYPE_EVENT_ADMINS);
        oldGroups.add(Principal.TYPE_NAMED_VC_ADMINS);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_25);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_100);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_500);
        oldGroups.add(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000);

        Set<String> proPackGroups = new HashSet<>();
        proPackGroups.add(Principal.TYPE_TRAINING_PRO_PACK_USERS);
        proPackGroups.add(Principal.TYPE_WEBINAR_PRO_PACK_USERS);

        Iterator<Row> iter = rows.iterator();
        List<Row> filteredRows = new ArrayList<>();
        while (iter.hasNext()) {
            Row row = iter.next();
            if (!row.contains(Principal.TYPE)) {
                filteredRows.add(row);
                continue;
            }

            String principalType = row.getString(Principal.TYPE);
            if (proPackGroups.contains(principalType)) {
                Id principalId = row.getId(Principal.ID);

                if (!isNumOfMemebersQuotaZero(ctx, principalId)) {
                    filteredRows.add(row);
                }
                continue;
            }

            if (filterOldSkuGroups && oldGroups.contains(principalType)) {
                continue;
            }

            filteredRows.add(row);
        }

        return Rows.getRows(filteredRows);
    }

    private static boolean isNumOfMemebersQuotaZero(Context ctx, Id principalId) throws Exception {
        boolean isZero = false;
        try {
            Row quotaRow = ACLDAL.getQuota(ctx, principalId, AclQuota.TYPE_NUM_OF_MEMBERS);
            isZero = quotaRow.getLong(AclQuota.LIMIT) == 0;
        } catch (StatusException.NoData e) {
            logger.error("isNumOfMemebersQuotaZero(): Missing {} for group {}!", AclQuota.TYPE_NUM_OF_MEMBERS, Principal.TYPE_WEBINAR_PRO_PACK_USERS, e);
        }
        return isZero;
    }

    public static Rows showGroupTypeInsteadOfLogin(Context ctx, Rows rows) throws Exception {
        Iterator<Row> prins = rows.iterator();

        while(prins.hasNext()) {
            Row p = prins.next();
            boolean isTraining = p.getString("training-group-id") != null && p.getString("training-group-id").length() > 0;
            boolean isPrimary = p.getBoolean("is-primary");
            boolean isGroup = p.getBoolean("has-children");
            if (isGroup && !isPrimary && isTraining) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "training-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "training-group", true));
            } else if (isGroup && !isPrimary && !isTraining) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "admin-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "admin-group", true));
            } else if (isGroup && isPrimary) {
                p.set("login", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "system-group", true));
                p.set("display-uid", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "system-group", true));
            }
        }

        return rows;
    }

}
