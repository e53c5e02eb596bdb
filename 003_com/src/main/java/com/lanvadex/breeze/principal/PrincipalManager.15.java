package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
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
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.cache.key.MeetingUserKey;
import com.lanvadex.breeze.cache.vo.MeetingUserInfo;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class PrincipalManager extends ActionDispatcher  {

    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);


    private static class CSVImport extends ActionHandler {


        /**
         * Given a key name, returns true if it is a telephony profile field: the adaptor id,
         * provider id, profile name, provider name or a key beginning with 'telephony-field-'
         *
         * @param field the key
         * @return boolean if it should be handled by telephony
         */
        private boolean isTelephonyProfileField(String field) {
            // Only the 'telephony-field-' prefix is matched case-insensitively; the other four
            // keys must match exactly.
            if (field.equals(TeleProvider.ADAPTOR_ID) || field.equals(TeleUserProfile.PROVIDER_ID) || field.equals(
                    TeleUserProfile.PROFILE_NAME) || field.equals(
                    "provider-name") || field.toLowerCase().startsWith("telephony-field-")) {
                return true;
            }
            return false;
        }


    }

    private static void importTrainingGroups(Context ctx, ActionResponse resp, LineNumberReader reader, List<Row> badData, int maxErrorsReported, List<String> fieldNames, boolean create) throws Exception {
        String line = null;
        boolean foundError = false;
        boolean addedGroup = false;
        boolean userNotFound = false;
        Map<String, String[]> newGroups = new HashMap<String, String[]>();
        Map<String, String[]> existGroups = new HashMap<String, String[]>();
        List<Row> notFound = new ArrayList<Row>();
        List<Row> notFoundUsers = new ArrayList<Row>();
        Map<String, List<Row>> conflictGroups = new HashMap<String, List<Row>>();
        while ((line = reader.readLine()) != null) {
            foundError = false;

            List<String> tokens = null;
            try {
                // Blank lines are skipped and never count as bad data.
                if (line != null && line.trim().length() == 0) continue;

                tokens = TextUtil.csvParse(line);
            } catch (Exception x) {
                logger.info("Exception thrown", x);
                Row r = Row.emptyRow();
                r.set("data", line);
                r.set("line", reader.getLineNumber());
                badData.add(r);
                if (badData.size() >= maxErrorsReported) break;
                continue;
            }
            // Every line must have exactly as many tokens as fieldNames, but only the first two
            // are used: login, then group.
            if (tokens.size() != fieldNames.size()) {
                Row r = Row.emptyRow();
                r.set("data", line);
                r.set("line", reader.getLineNumber());
                badData.add(r);
                if (badData.size() >= maxErrorsReported) break;
                continue;
            }


            String login = null;
            String group = null;
            userNotFound = false;
            addedGroup = false;


            login = tokens.get(0);
            group = tokens.get(1);
            String principalId = null;
            String groupId = null;
            try {
                //Get user id

                principalId = PrincipalDAL.getPrincipalIDByLogin(ctx,String.valueOf(ctx.getAccount().getDatabaseId()),login);
            } catch (Exception x) {
                logger.info("Exception thrown", x);

                boolean xist = false;
                userNotFound = true;
                foundError = true;
                {
                    for (Iterator i = notFoundUsers.iterator(); i.hasNext(); ) {
                        Row usr = (Row) i.next();
                        if (login.equals(usr.getString("login"))) {
                            xist = true;
                            break;
                        }
                    }
                    if (!xist) {
                        Row ur = Row.emptyRow();
                        ur.set("login", login);
                        ur.set("group", group);
                        ur.set("line", reader.getLineNumber());
                        notFoundUsers.add(ur);
                    }
                }
            }
            boolean existingGroup = false;
            try {
                //Get group id
                groupId = PrincipalDAL.getPrincipalIDByLogin(ctx,String.valueOf(ctx.getAccount().getDatabaseId()), group);
                existingGroup = true;
            } catch (Exception x) {
                logger.info("Exception thrown", x);

                // NoData falls back to matching the caller's primary groups by name. On a match
                // here groupId stays null, so isTrainingGroup below returns false and the row is
                // reported under groups-not-allowed.
                if (x instanceof StatusException.NoData) {
                    Set<String> primaryGroups = PrincipalDAL.getPrimaryGroupsByPrincipalAccount(ctx, ctx.getUser());
                    for (String id : primaryGroups) {
                        Row pInfo = ctx.fetch(new Principal(Row.emptyRow().set(Principal.ID, id)));
                        Principal p = new Principal(ctx, pInfo);
                        String ln = p.getString(Principal.NAME);
                        if (group.equals(ln)) {
                            existingGroup = true;
                            break;
                        } else if (ln != null && ln.contains("{") && ln.contains("}")) {
                            try {
                                String xlateName = (String) XSLTExtensions.getMessage(ctx.getLanguage(), ln.substring(1, ln.length() - 1), true);
                                if (group.equals(xlateName)) {
                                    existingGroup = true;
                                }

                            } catch (Exception xe) {
                                logger.info("Training group import: Couldn't translate group name " + group);
                            }
                        }
                    }
                } else {
                    // Any other lookup failure makes the whole line bad data. Once badData reaches
                    // maxErrorsReported the import stops reading.
                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    if (badData.size() >= maxErrorsReported) break;
                    continue;
                }

            }

            if (existingGroup) {
                //Group exists - it must be a training group to import

                if (!isTrainingGroup(ctx, groupId)) {
                    boolean xist = false;
                    List<Row> logins = null;


                    if (conflictGroups.containsKey(group)) {

                        logins = conflictGroups.get(group);

                    } else {
                        logins = new ArrayList<Row>();
                    }
                    Row cr = Row.emptyRow();
                    cr.set("login", login);
                    cr.set("name", group);
                    cr.set("line", reader.getLineNumber());
                    logins.add(cr);
                    conflictGroups.put(group, logins);
                    foundError = true;
                }
            } else if (!create) {
                boolean xist = false;
                for (Row gr : notFound) {
                    if (group.equals(gr.getString("name"))) {
                        xist = true;
                        break;
                    }
                }
                if (!xist) {
                    Row er = Row.emptyRow();
                    er.set("name", group);
                    er.set("login", login);
                    er.set("line", reader.getLineNumber());
                    notFound.add(er);
                }

                foundError = true;
            } else {
                //Create the group and get its id
                try {
                    // A new group is created as a training group that can hold members. A later
                    // row naming it finds it through the login lookup, and the check below keeps
                    // its tally under groups-new.
                    ActionResponse tmpResp = new ActionResponse();


                    Map<String, String[]> params = new HashMap<String, String[]>();
                    params.put(Principal.NAME, new String[]{group});
                    params.put(Principal.TYPE, new String[]{Principal.TYPE_GROUP});
                    params.put(Principal.HAS_CHILDREN, new String[]{"true"});
                    params.put("training", new String[]{"true"});
                    ActionRequest req = new ActionRequest(params, ctx);


                    updatePrincipal(ctx, req, tmpResp, ctx.getAccount());
                    groupId = ((Row)tmpResp.getResponse("principal")).getString("principal-id");
                } catch (Exception x) {
                    logger.info("Exception thrown", x);

                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    if (badData.size() >= maxErrorsReported) break;
                    continue;
                }
            }

            //Add user to group
            if (!foundError) {
                // A dispatch StatusException inside addToGroup comes back as a false result rather
                // than an exception. That result is not consulted, so addedGroup is set whenever
                // the call returns.
                try {
                    addToGroup(ctx, principalId, groupId);
                    addedGroup = true;
                } catch (Exception x) {
                    logger.info("Exception thrown", x);

                    Row r = Row.emptyRow();
                    r.set("data", line);
                    r.set("line", reader.getLineNumber());
                    badData.add(r);
                    // There is no continue here, so a failed add is still tallied as an error for
                    // its group unless the cap was reached.
                    if (badData.size() >= maxErrorsReported) break;

                }
            }
            // Groups created earlier in this same import keep being counted under groups-new.
            if (existingGroup && newGroups.containsKey(group)) {
                existingGroup = false;
            }

            if (existingGroup) {

                // Tallies are stored as decimal strings {assigned, total, error}, starting from 0
                // when absent. Every row adds one to total and one to either assigned or error.
                // For example, 3 rows with 2 added and 1 failed give {"2","3","1"}.
                long count = existGroups.get(group) != null ? (existGroups.get(group)[0] == null ? 0L : Long.parseLong(existGroups.get(group)[0])) : 0;
                long error = existGroups.get(group) != null ? (existGroups.get(group)[2] == null ? 0L : Long.parseLong(existGroups.get(group)[2])) : 0;
                if (addedGroup) {
                    count++;

                } else {
                    error++;
                }

                long total = existGroups.get(group) != null ? (existGroups.get(group)[1] == null ? 0L : Long.parseLong(existGroups.get(group)[1])) : 0;
                total++;

                existGroups.put(group, new String[]{String.valueOf(count), String.valueOf(total), String.valueOf(error)});
            } else {

                long count = newGroups.get(group) != null ? (newGroups.get(group)[0] == null ? 0L : Long.parseLong(newGroups.get(group)[0])) : 0;
                long error = newGroups.get(group) != null ? (newGroups.get(group)[2] == null ? 0L : Long.parseLong(newGroups.get(group)[2])) : 0;
                if (addedGroup) {
                    count++;

                } else {
                    error++;
                }

                long total = newGroups.get(group) != null ? (newGroups.get(group)[1] == null ? 0L : Long.parseLong(newGroups.get(group)[1])) : 0;
                total++;

                newGroups.put(group, new String[]{String.valueOf(count), String.valueOf(total), String.valueOf(error)});
            }

        }

        // hasErrors becomes true only when a group has a non-zero error count and the details
        // message was translated.
        boolean hasErrors = false;
        List<Row> arr = new ArrayList<Row>();
        for (String g : newGroups.keySet()) {
            Row r = Row.emptyRow();
            r.set("name", g);
            r.set("assigned", newGroups.get(g)[0]);
            r.set("total", newGroups.get(g)[1]);
            r.set("error", newGroups.get(g)[2]);
            if (Long.parseLong(newGroups.get(g)[2]) > 0L) {
                try {
                    r.set("error-details", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "details-see-below", true));
                    hasErrors = true;
                } catch (Exception xe) {
                    logger.info("Could not translate details-see-below");
                    r.set("error-details", "");
                }
            } else {
                r.set("error-details", "");
            }
            arr.add(r);
        }
        resp.add("groups-new", "group", Rows.getRows(arr));

        arr = new ArrayList<Row>();
        for (String g : existGroups.keySet()) {
            Row r = Row.emptyRow();
            r.set("name", g);
            r.set("assigned", existGroups.get(g)[0]);
            r.set("total", existGroups.get(g)[1]);
            r.set("error", existGroups.get(g)[2]);


            if (Long.parseLong(existGroups.get(g)[2]) > 0L) {
                try {
                    r.set("error-details", (String) XSLTExtensions.getMessage(ctx.getLanguage(), "details-see-below", true));
                    hasErrors = true;
                } catch (Exception xe) {
                    logger.info("Could not translate details-see-below");
                    r.set("error-details", "");
                }
            } else {
                r.set("error-details", "");
            }
            arr.add(r);
        }

        long countGroupsExist = 0;
        long countGroupsNotFound = 0;
        long countGroupsNotAllowed = 0;
        long countUsersNotFound = 0;

        resp.add("groups-exist", "group", Rows.getRows(arr));
        countGroupsExist = arr.size();

        resp.add("groups-not-found", "group", Rows.getRows(notFound));
        countGroupsNotFound = notFound.size();


        arr = new ArrayList<Row>();
        for (String g : conflictGroups.keySet()) {
            for (Row r : conflictGroups.get(g)) {
                arr.add(r);
            }
        }
        // This holds one row per conflicting login and line, not one per group, so the count is of
        // rows.
        resp.add("groups-not-allowed", "group", Rows.getRows(arr));
        countGroupsNotAllowed = arr.size();


        resp.add("users-not-found", "user", Rows.getRows(notFoundUsers));
        countUsersNotFound = notFoundUsers.size();

        // If nothing landed in badData but some problem was found, one marker row is added so
        // callers checking only badData see the failure. Here the loop has run to end of input, so
        // line is null and the line number is the last one read.
        if (badData.size() == 0 && (hasErrors || countGroupsNotFound > 0 || countGroupsNotAllowed > 0 || countUsersNotFound > 0)) {
            Row r = Row.emptyRow();
            r.set("data", line);
            r.set("line", reader.getLineNumber());
            badData.add(r);
        }
    }
    public static boolean addToGroup(Context ctx, String principalId, String groupId) throws Exception {
            return addToGroup(ctx, principalId, groupId,null);
    }

    /**
     * Adds a user to a group
     *
     * @param ctx         the context
     * @param principalId the user id
     * @param groupId     the group id
     * @param accountId   the account to set on the membership, or null
     * @return true if successfully added to the group, false if the membership update failed
     * @throws Exception
     */
    public static boolean addToGroup(Context ctx, String principalId, String groupId, Id accountId) throws Exception {
        // The membership is applied through the group-membership-update action rather than written
        // directly.
        Map<String, String[]> memberParams = new HashMap<String, String[]>();
        memberParams.put(GroupMember.GROUP_ID, new String[]{groupId});
        memberParams.put(Principal.ID, new String[]{principalId});
        memberParams.put("is-member", new String[]{"true"});

        // Callers that are training managers also send the training flag with the membership.
        if (ctx.isTrainingManager()) {
            memberParams.put("training", new String[]{"true"});
        }
        if (accountId != null) {
            // The account is passed as its database id in decimal form.
            memberParams.put("set-account-id", new String[]{Long.toString(accountId.getDatabaseId())});
        }
        ActionResponse groupMemUpdateResp = new ActionResponse();
        try {
            ctx.dispatch("group-membership-update", new ActionRequest(memberParams, ctx), groupMemUpdateResp);
            return true;
        } catch (StatusException e2) {
            logger.info("CSV IMPORT Cannot add principal " + principalId + " to group " + groupId);
            logger.info(e2);
            // Only StatusException is turned into false; other exceptions propagate to the caller.
            return false;
        }
    }

    /**
     * Updates the permissions for a user for a content object
     *
     * @param ctx                the context
     * @param principalId        the user id
     * @param aclId              the content object acl id
     * @param permissionType     the permission type
     * @param sendNotification   if true send them a notification
     * @return true if it works, false if the permission update failed
     * @throws Exception
     */

    private static boolean updatePermissions(Context ctx, String principalId, String aclId, String permissionType, boolean sendNotification) throws Exception {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put(Acl.ID, new String[]{aclId});
        params.put(Principal.ID, new String[]{principalId});
        params.put(Permission.ID, new String[]{permissionType});
        ActionResponse permissionUpdateResp = new ActionResponse();
        try {
            ctx.dispatch("permissions-update", new ActionRequest(params, ctx), permissionUpdateResp);
        } catch (StatusException e) {
            logger.info("CSV IMPORT Cannot update permissions of principal " + principalId + " for object " + aclId);
            logger.info(e);
            return false;
        }

        // The same params map is reused, so the notification request also carries the acl,
        // principal and permission entries set above.
        if (sendNotification) {
            params.put(Action.ACL_ID, new String[]{aclId});
            params.put(AclField.FIELD_ID, new String[]{FieldName.AF_AD_RECIPIENT_TYPE,FieldName.AF_AD_EMAIL_TEMPLATE});
            params.put(AclField.VALUE, new String[]{"32",Action.COURSE_NOTIFICATION});
            ActionResponse notifyPrincipalsUpdateResp = new ActionResponse();
            try {
                ctx.dispatch("notify-principals-update", new ActionRequest(params, ctx), notifyPrincipalsUpdateResp);
            } catch (StatusException e) {
                logger.info("CSV IMPORT Cannot notify principal " + principalId + " for object " + aclId);
                logger.info(e);
            }
        }


        return true;

    }

    /**
     * Caches the permissions of all principals on the given acl into the given map
     *
     * @param ctx
     * @param cache
     * @param aclId
     */

    private static void cachePermissions(Context ctx, Map<MeetingUserKey, MeetingUserInfo> cache, long aclId) {
        try {
            // Cache user information for this meeting
            Map<String, String[]> params = new HashMap<String, String[]>();
            // Public and logged-in access entries, and entries with a null permission, are
            // excluded from the listing.
            params.put("filter-out-principal-id", new
                    String[]{"public-access", "logged-in-access"});
            params.put("filter-out-permission-id", new
                    String[]{"null"});
            params.put(AclEntry.ID, new String[]{String.valueOf(aclId)});
            ActionRequest ar = new ActionRequest(params, ctx);
            ActionResponse resp = new ActionResponse();

            ctx.dispatch("permissions-info", ar, resp);

            Object[] permission = (Object[]) resp.getResultMap().get("permissions");

            for (Object key : permission) {
                Map map = (Map) key;
                String perm = (String) map.get("permission-id");
                MeetingUserInfo mui = new MeetingUserInfo();

                // Each known permission id maps to one permission flag on a fresh MeetingUserInfo.
                // Unrecognised ids are not cached. A later entry for the same principal replaces
                // an earlier one.
                if ("host".equals(perm)) {
                    mui.addPermission(4194304L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("mini-host".equals(perm)) {
                    mui.addPermission(33554432L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("view".equals(perm)) {
                    mui.addPermission(4L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("denied".equals(perm)) {
                    mui.addPermission(2097152L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                } else if ("pending".equals(perm)) {
                    mui.addPermission(562949953421312L, true);
                    cache.put(new MeetingUserKey(aclId, Long.parseLong((String) map.get("principal-id"))), mui);
                }
            }
        } catch (Throwable t) {
            logger.error("Could not cache participants for object " + aclId + " " + t.getMessage());
        }
    }

    /**
     * checks if a user has cached permissions for meeting
     *
     * @param cache
     * @param principalId
     * @param aclId
     * @return true if the cache holds permissions of the user for aclId
     */
    private static boolean isPermissionCached(Map<MeetingUserKey, MeetingUserInfo> cache, Long principalId, Long aclId) {
        MeetingUserKey muk = null;
        MeetingUserInfo mui = null;
        boolean haveCachedUserPerms = false;

        try {
            muk = new MeetingUserKey(aclId, principalId);
            mui = cache.get(muk);

            // This is false when there is no entry, when the entry has no permissions, or when the
            // lookup throws.
            haveCachedUserPerms = mui != null && mui.hasPermissions();
        } catch (Throwable t) {
            logger.error("Could not get user permissions from cache: " + t.getMessage());

        }
        return haveCachedUserPerms;

    }

    /**
     * Is group a training group
     *
     * @param ctx
     * @param group
     * @return true if the group was created by the training managers group
     */
    private static boolean isTrainingGroup(Context ctx, String group) {
        try {
            Map<String, String[]> filter = new HashMap<String, String[]>();
            filter.put("filter-out-has-children", new String[]{"false"});
            filter.put("filter-type", new String[]{"group"});

            Row trainingManagerRow;
            // A training group is one created by the account's training-manager group. On the
            // sku23 path that creator is the training pro pack users group instead of the course
            // admins group.
            if (ctx.isSku23()) {
                trainingManagerRow = getGroupByType(ctx, Principal.TYPE_TRAINING_PRO_PACK_USERS, ctx.getAccount());
            } else {
                trainingManagerRow = getGroupByType(ctx, Principal.TYPE_COURSE_ADMINS, ctx.getAccount());
            }
            Rows groups = PrincipalDAL.getPrincipalListCreatedBy(ctx, trainingManagerRow.getId(Principal.ID), new Filter(new ActionRequest(filter, ctx)));

            // This is a linear scan of the creator's groups comparing principal ids. A null group
            // never matches.
            for (Iterator i = groups.iterator(); i.hasNext(); ) {
                String grp = ((Row) i.next()).getString("principal-id");
                if (grp.equals(group)) {
                    return true;
                }
            }
        } catch (Exception x) {
            logger.info("Exception thrown", x);

            return false;
        }

        return false;

    }

    /**
     * Returns the telephony field values of a principal for its registered telephony adaptors
     */
    private static class PrincipalTelephonyInfo extends ActionHandler {
        public String getName() {
            return "principal-telephony-info";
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
            Principal principal = new Principal(req);
            // The caller needs view-level access on the principal before its telephony data is
            // read.
            ctx.checkPermissions(4L, principal);

            Row aclField = null;
            try {
                aclField = ctx.fetch(new AclField(req.getId(Principal.ID), FieldName.AF_TELEPHONY_ADAPTOR));
            } catch (StatusException.NoData data) {
                // No telephony adaptor registered for this principal
            }

            if (req.contains(FieldName.AF_TELEPHONY_ADAPTOR)) {
                String telephonyAdaptor = req.getString(FieldName.AF_TELEPHONY_ADAPTOR);

                String registeredAdaptors = aclField == null ? null : aclField.getString(AclField.VALUE);
                // Registration is tested as a substring of the stored adaptor list, not as an
                // exact entry. An unregistered adaptor is rejected as NoSuchItem.
                if (registeredAdaptors == null || registeredAdaptors.indexOf(telephonyAdaptor) == -1) {
                    throw new StatusException.Invalid.NoSuchItem(FieldName.AF_TELEPHONY_ADAPTOR, 0);
                }
                Element telephonyFields = new Element("telephony-info");
                telephonyFields.setAttribute("principal-id", req.getString(Principal.ID));

                getTelephonyFieldValues(ctx, req.getId(Principal.ID), telephonyAdaptor, telephonyFields);

                resp.add(telephonyFields);

            } else if (aclField != null) {
                Element telephonyFields = new Element("telephony-info");
                telephonyFields.setAttribute("principal-id", req.getString(Principal.ID));
                String registeredAdaptors = aclField.getString(AclField.VALUE);
                String[] adaptors = null;
                if (registeredAdaptors != null) {
                    adaptors = registeredAdaptors.split(";");
                    for (int i = 0; i < adaptors.length; i++) {
                        String telephonyAdaptor = adaptors[i];
                        Id pId = req.getId(Principal.ID);
                        getTelephonyFieldValues(ctx, pId, telephonyAdaptor, telephonyFields);
                    }
                }
                resp.add(telephonyFields);
            }
        }
    }
}
