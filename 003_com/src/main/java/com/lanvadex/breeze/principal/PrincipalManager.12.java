package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.PasswordHistory;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.model.UserSession;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrincipalManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

    private static String getMeetingUrlForDefaultMeeting(Context ctx, Id accountId, String login) {
        // First part of the login before the '@' symbol
        String username = StringUtils.substringBefore(login, "@");

        // Make sure the string only has alphanumeric characters
        String urlPrefix = username.replaceAll("[^A-Za-z0-9]", "");

        TreeSet<Integer> existingIntSuffixes = new TreeSet<>();
        boolean baseUrlExists = false;

        try {
            Rows rows = ScoDAL.getScosByAccountAndURLPrefix(ctx, accountId, "/" + urlPrefix);

            for (Iterator<Row> iter = rows.iterator(); iter.hasNext(); ) {
                Row row = iter.next();
                String url = row.getString(Sco.URL);
                // Removes the prefix and every slash, leaving only the trailing text. Example:
                // "/jdoe2/" gives "2" and "/jdoe/" gives "".
                String suffix = url.replaceFirst(urlPrefix, "").replaceAll("/", "");

                // Suffixes that are not plain integers are ignored and never block a number.
                if (suffix.isEmpty())
                    baseUrlExists = true;
                else {
                    try {
                        int suffixInt = Integer.parseInt(suffix);
                        existingIntSuffixes.add(suffixInt);
                    } catch (NumberFormatException e) {
                        // continue, this suffix is not an int
                    }
                }
            }
        } catch (StatusException.NoData e) {
            // No existing urls with this prefix
        } catch (Exception e) {
            logger.warn("PrincipalManager: Unable to create default meeting");
        }

        int suffix = 0;

        // The bare prefix is used while it is free, even if numbered URLs exist. Example: with
        // "/jdoe/", "/jdoe1/" and "/jdoe2/" taken, the range 1..3 yields 3 and the URL becomes
        // "/jdoe3/".
        if (baseUrlExists) {
            // Lowest positive suffix not yet in use
            suffix = IntStream.range(1, existingIntSuffixes.size() + 2)
                    .filter(i -> !existingIntSuffixes.contains(i)).findFirst()
                    .orElse(existingIntSuffixes.size() + 2);
        }

        return "/" + urlPrefix + (suffix == 0 ? "" : suffix) + "/";
    }

    /**
     * Creates a default meeting for a user
     */
    private static void createDefaultMeetingForUser(Context ctx, Id accountId, Id folderId, Row principalInfo,
                                                    String meetingUrl, List<Row> updates, List<ActionRequest> requests) {
        try {
            // All lookups that can fail (template, language, next id) run before anything is added
            // to updates or requests.
            String userFullName = principalInfo.getString(Principal.NAME);

            Id templateScoId = getTemplateForDefaultMeeting(ctx, accountId);

            String meetingName = (String) XSLTExtensions.getMessage(getLanguage(ctx, principalInfo.getId(Principal.ID)),
                    "user-default-meeting-name", true, userFullName, "", "", "");

            // One id is shared by the ACL, the meeting, its host permission and both ACL fields,
            // so they all point at the same object.
            Id id = ctx.getNextId();
            String log = String.format("Creating new default meeting for user %s", principalInfo.getId(Principal.ID).getDatabaseId());

            // ACL creation
            Acl acl = new Acl();
            acl.set(Acl.PARENT_ID, folderId);
            acl.set(Acl.ID, id);
            updates.add(acl);

            ActionRequest meetingCreateReq = new ActionRequest(new HashMap(), ctx);
            meetingCreateReq.set("action-name", "sco-update");
            // Every queued request is built with throw=false.
            meetingCreateReq.set("throw", false);
            meetingCreateReq.set("log", log);
            meetingCreateReq.set(Sco.NAME, meetingName);
            meetingCreateReq.set(Sco.TYPE, Sco.TYPE_MEETING);
            meetingCreateReq.set(Sco.FOLDER_ID, folderId);
            meetingCreateReq.set(Sco.ACCOUNT_ID, accountId);
            meetingCreateReq.set(Sco.SOURCE_ID, templateScoId);
            meetingCreateReq.set(Sco.URL, meetingUrl);
            meetingCreateReq.set(Sco.ID, id);
            requests.add(meetingCreateReq);

            ActionRequest permissionsUpdateReq = new ActionRequest(new HashMap(), ctx);
            permissionsUpdateReq.set("action-name", "permissions-update");
            permissionsUpdateReq.set("throw", false);
            permissionsUpdateReq.set("log", log);
            permissionsUpdateReq.set(AclEntry.ID, id);
            permissionsUpdateReq.set(AclEntry.PRINCIPAL_ID, principalInfo.getId(Principal.ID));
            permissionsUpdateReq.set(AclEntry.PERMISSION, AclEntry.HOST);
            requests.add(permissionsUpdateReq);

            ActionRequest webrtcAclFieldUpdateReq = new ActionRequest(new HashMap(), ctx);
            webrtcAclFieldUpdateReq.set("action-name", "acl-field-update");
            webrtcAclFieldUpdateReq.set("throw", false);
            webrtcAclFieldUpdateReq.set("log", log);
            webrtcAclFieldUpdateReq.set(AclField.ID, id);
            webrtcAclFieldUpdateReq.set(AclField.FIELD_ID, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
            webrtcAclFieldUpdateReq.set(AclField.VALUE, true);
            requests.add(webrtcAclFieldUpdateReq);

            ActionRequest standardLaunchAclFieldUpdateReq = new ActionRequest(new HashMap(), ctx);
            standardLaunchAclFieldUpdateReq.set("action-name", "acl-field-update");
            standardLaunchAclFieldUpdateReq.set("throw", false);
            standardLaunchAclFieldUpdateReq.set("log", log);
            standardLaunchAclFieldUpdateReq.set(AclField.ID, id);
            standardLaunchAclFieldUpdateReq.set(AclField.FIELD_ID, FieldName.AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED);
            standardLaunchAclFieldUpdateReq.set(AclField.VALUE, false);
            requests.add(standardLaunchAclFieldUpdateReq);

        } catch (Exception e) {
            logger.warn("PrincipalManager: Unable to create default meeting.");
        }
    }

    /**
     * Gets preferred language of the user, falling back to the account's
     */
    private static String getLanguage(Context ctx, Id principalId) throws Exception {
        Row preferencesRow;

        // The user's own preference comes first. If the account preference is also missing, the
        // NoData is passed to the caller.
        try {
            preferencesRow = ctx.fetch(new Preferences(principalId));
            return preferencesRow.getString(Preferences.LANG);
        } catch (StatusException.NoData e) {
            preferencesRow = ctx.fetch(new Preferences(ctx.getAccount()));
            return preferencesRow.getString(Preferences.LANG);
        }
    }

    /**
     * Gets the reference sco for creating a default meeting
     *
     * @return Reference sco id or the id of the first meeting template
     */
    private static Id getTemplateForDefaultMeeting(Context ctx, Id accountId) throws Exception {
        try {
            // A meeting at "/defaultMeetingTemplate/" in the account takes precedence over the
            // meeting-templates list.
            Row defaultMeetingTemplate = ScoDAL.getScoByAccountAndURL(ctx, String.valueOf(accountId.getDatabaseId()), "/defaultMeetingTemplate/");
            return defaultMeetingTemplate.getId(Sco.ID);
        } catch (StatusException.NoData e) {
            ActionRequest templatesReq = new ActionRequest(new HashMap(), ctx);
            // Only the first row is needed, since the loop returns on its first iteration.
            templatesReq.set("filter-rows", 1L);
            ActionResponse templatesResp = new ActionResponse();
            ctx.dispatch("meeting-templates", templatesReq, templatesResp);
            Rows templateRows = (Rows) templatesResp.getResponse("scos");
            for (Iterator iter = templateRows.iterator(); iter.hasNext(); ) {
                return ((Row) iter.next()).getId(Sco.ID);
            }
        }
        // Reached only when the template list is empty.
        throw new StatusException.NoData();
    }

    /**
     * Returns a formatted folder name including the iteration counter. If there
     * is no shortcut of the given type to a folder of that name, it returns the
     * proposed folder name.
     */
    private static String getScoFolderName(Context ctx, String folderName,
                                           Id parentFolder, String shortcutType, int iteration) throws Exception {

        // Iteration 1 keeps the plain name and later ones add a counter. Example: if "Alice"
        // already has a shortcut of this type, the next call checks "Alice (2)".
        String finalName = folderName;
        if (iteration > 1) {
            finalName += " (" + iteration + ")";
        }

        logger.debug("incrementedFolderName - name: " + folderName + " iteration: " + iteration);

        boolean shortcutExsists;
        try {
            // Check if a folder by that name already exists
            // If exists, search for an appropriate shortcut for this folder
            Row folder = ScoDAL.getScoByNameAndFolder(ctx, finalName, parentFolder);

            // If shortcut exists, increment counter and try again
            // If not, return the folder name that doesn't conflict
            shortcutExsists = ScoDAL.scoHasShortcutOfType(ctx, folder.getId(Sco.ID), shortcutType);
        } catch (StatusException.NoData e) {
            shortcutExsists = false;
            logger.info("Shortcut for folder " + folderName + " doesn't exist");
        } catch (Exception e) {
            logger.error("Error trying to get folder name: " + finalName);
            throw e;
        }

        String scoFolderName;
        if (shortcutExsists) {
            iteration++;
            scoFolderName = getScoFolderName(ctx, folderName, parentFolder,
                    shortcutType, iteration);
        } else {
            scoFolderName = finalName;
        }

        return scoFolderName;
    }

    private static Id createShortcut(Context ctx, Id account, Id parentFolder,
                                     Id principal, String name, String shortcutType, List<Row> updates,
                                     Set<String> updateTypes) throws Exception {
        return createShortcut(ctx, account, parentFolder, principal, name,
                shortcutType, updates, updateTypes, new HashMap());
    }

    private static Id createShortcut(Context ctx, Id account, Id parentFolder,
                                     Id principal, String name, String shortcutType, List<Row> updates,
                                     Set<String> updateTypes, Map<String, Object> params) throws Exception {
        if (updateTypes.contains(principal.getDatabaseId() + "-" + shortcutType)) {
            return null;
        } else {
            Sco folder = new Sco();
            folder.set(Sco.ACCOUNT_ID, account);
            folder.set(Sco.FOLDER_ID, parentFolder);
            folder.set(Sco.TYPE, Sco.TYPE_FOLDER);
            folder.set(Sco.ICON, Sco.ICON_FOLDER);

            String folderName = name;
            // Picks a name not yet used by a folder carrying this shortcut type. A same-named
            // folder found below is reused with its id; a NoData from either lookup means a new
            // folder is built instead.
            try {
                folderName = getScoFolderName(ctx, name, parentFolder,
                        shortcutType, 1);

                // Check if a folder by that name already exists
                Row userFolder = ScoDAL.getScoByNameAndFolder(ctx, folderName, parentFolder);

                folder.set(Sco.ID, userFolder.getId(Sco.ID));
            } catch (StatusException.NoData e) {
                // Tells the caller a new folder is being created, so it can tell this path from
                // reuse of an existing folder.
                params.put("is-folder-newly-created", true);

                // ACL creation
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, parentFolder);
                acl.set(Acl.ID, ctx.getNextId());
                updates.add(acl);

                folder.set(Sco.NAME, folderName);
                folder.set(Sco.ID, acl);
            }

            // Set folder url to be the db id of the folder
            long id = folder.getId(Sco.ID).getDatabaseId();
            folder.set(Sco.URL, "/f" + id + "/");
            updates.add(folder);

            ScoShortcut shortcut = new ScoShortcut();
            shortcut.set(ScoShortcut.ACL_ID, principal);
            shortcut.set(ScoShortcut.SCO_ID, folder);
            shortcut.set(ScoShortcut.TYPE, shortcutType);
            updates.add(shortcut);

            // The principal gets manage rights on the folder and the public principal is
            // explicitly denied.
            AclEntry aclEntry = new AclEntry();
            aclEntry.set(AclEntry.PRINCIPAL_ID, principal);
            aclEntry.set(AclEntry.ID, folder.getId(Sco.ID));
            aclEntry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
            updates.add(aclEntry);
            AclEntry customPermissions = new AclEntry();
            customPermissions.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            customPermissions.set(AclEntry.ID, folder.getId(Sco.ID));
            customPermissions.set(AclEntry.PERMISSION, AclEntry.DENIED);
            updates.add(customPermissions);
            // Recorded only after every row is queued, so a call that throws part way does not
            // mark the pair as done.
            updateTypes.add(principal.getDatabaseId() + "-" + shortcutType);
            return folder.getId(Sco.ID);
        }
    }

    /**
     * Looks up the user by login and password and, if the requested account
     * status is active, binds the user to the current session and updates
     * the user's account.
     */
    private static class ActivateAccount extends ActionHandler {

        public String getName() {
            return "activate-account";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 2L;
        }

        public String getModuleId() {
            return "PRINCIPAL";
        }

        public boolean allowsSessionCreation() {
            return true;
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Id user = PrincipalDAL.getUsersByLogin(ctx, new Principal(req), new User(req)).
                    getRow().getId(User.ID);

            // With an inactive status the user is looked up but neither the session nor the
            // account is changed.
            if (AccountUtils.isActiveAccount(req.getString(Account.STATUS))) {
                UserSession session = new UserSession();
                session.set(UserSession.ID, ctx.getSession());
                session.set(UserSession.USER_ID, user);

                ctx.update(session);

                // The account id comes from the user's principal row, not from the request.
                Row principalInfo = ctx.fetch(new Principal(user));
                Account account = new Account(req);
                account.set(Account.ID, principalInfo.getId(Principal.ACCOUNT_ID));

                // Runs after the session is bound to the user and before the permission check;
                // keep that order.
                ctx.invalidateContext();

                ctx.checkPermissions(8L, account);

                ctx.update(account);
            }
        }
    }

    public static Rows getGroupEmailInfo(Context ctx, Id group) throws Exception {
        return PrincipalDAL.getGroupEmailInfo(ctx, group);
    }

    /**
     * Checks if the current user's limited admin permissions include resetting passwords.
     */
    public static boolean hasResetPasswordPrivileges(Context ctx) throws Exception {
        // Only this one bit is tested; other limited-admin bits do not matter here.
        long limitedAdminPermissions = getLimitedAdminPermissions(ctx);
        if ((limitedAdminPermissions & 0x10000L) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    public static Rows supportContacts(Context ctx, Id accountId,
                                       Id adminGroupId, Id limitedAdminGroupId, String supportContactEmail)
            throws Exception {

        boolean limitedAdminIncluded = hasResetPasswordPrivileges(ctx);

        // The admin group id passed in is always replaced by a lookup. The limited-admin id is
        // replaced only when the caller may reset passwords, and otherwise stays as passed.
        adminGroupId = getGroupByType(ctx, Principal.TYPE_ADMINS, accountId).getId(Principal.ID);

        if (limitedAdminIncluded) {
            limitedAdminGroupId = getGroupByType(ctx, Principal.TYPE_ADMINS_LIMITED, accountId).getId(Principal.ID);
        }

        return PrincipalDAL.supportContacts(ctx, accountId, adminGroupId, limitedAdminGroupId, supportContactEmail);
    }

    private static void validatePassword(Context ctx, ActionRequest req, Row rules) throws Exception {
        validatePassword(ctx, req, rules, true);
    }

    private static void validatePassword(Context ctx, ActionRequest req, Row rules, boolean checkCurrentPwd) throws Exception {

        // Passwords with this prefix are rejected before any other rule is checked.
        if (req.getString(User.PASSWORD).startsWith("#V1#")) {
            throw new StatusException.Invalid.Format(User.PASSWORD, 0);
        }

        // With no rule set, lengths 4 through 32 inclusive are accepted. The rule values must be
        // numeric or parseLong throws.
        String minLength = rules.getString(FieldName.AF_PWD_MIN_LENGTH) != null ? rules.getString(FieldName.AF_PWD_MIN_LENGTH) : "4";
        String maxLength = rules.getString(FieldName.AF_PWD_MAX_LENGTH) != null ? rules.getString(FieldName.AF_PWD_MAX_LENGTH) : "32";
        String pwd = req.getString(User.PASSWORD);
        String validationMessage;

        if (pwd.length() < Long.parseLong(minLength)) { // X too small
            logger.info("XXX - minimum length error.  Pwd must be > than " + minLength);
            throw new StatusException.Invalid.Range(User.PASSWORD, 0, minLength, maxLength);
        }
        if (pwd.length() > Long.parseLong(maxLength)) { // X too big
            logger.info("XXX - maximum length error.  Pwd must be < than " + maxLength);
            throw new StatusException.Invalid.Range(User.PASSWORD, 0, minLength, maxLength);
        }


        String pwdRequiresDigit = rules.getString(FieldName.AF_PWD_REQUIRES_DIGIT);
        if (pwdRequiresDigit != null) {
            // The digit and capital-letter rules apply only when the value is exactly "yes",
            // case-sensitive.
            if (pwdRequiresDigit.equals("yes") && !TextUtil.hasDigits(pwd)) {
                logger.info("XXX - must contain a digit.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_DIGIT,
                        rules.getString(FieldName.AF_PWD_REQUIRES_DIGIT));
            }
        }

        // This rule's value is the set of characters to require, so any non-null value applies it.
        if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR) != null) {
            if(!TextUtil.hasChar(pwd, rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR)))
            {
                logger.info("XXX - must contain a special char.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR,
                        rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR));
            }
        }

        String pwdRequiresCapLetter = rules.getString(FieldName.AF_PWD_REQUIRES_CAP_LETTER);
        if (pwdRequiresCapLetter != null) {
            if (pwdRequiresCapLetter.equals("yes") && !TextUtil.hasCapitalLetters(pwd)) {
                logger.info("XXX - must contain a capital letter.");
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_CAP_LETTER,
                        rules.getString(FieldName.AF_PWD_REQUIRES_CAP_LETTER));
            }
        }

        // Unlike the rule above, this one uses a fixed character set and applies only for "yes".
        if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS) != null) {
            if (rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS).equals("yes")) {
                if (!StringUtils.containsAny(pwd, "~!@#$%^&*()_+[]{};':\",./<>?`-")) {
                    logger.info("XXX - must contain a special character.");
                    throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS,
                            rules.getString(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS));
                }
            }
        }

        // check number of password history
        String passwordNumber = rules.getString(FieldName.AF_PWD_NUMBER_TRACKED);

        Id userId = null;
        // The history check is skipped when neither a user id nor a password key is in the
        // request.
        if (passwordNumber != null) {

            if (req.contains(User.ID))
                userId = req.getId(User.ID);
            else if (req.contains(User.PASSWORD_KEY)) {
                Row user = PrincipalDAL.getUsersByPasswordKeyNoAccountId(ctx, req.getString(User.PASSWORD_KEY)).getRow();
                userId = user.getId(User.ID);
            }

            if(userId != null)
            {
                // The current password counts as one of the tracked ones, so only N-1 history rows
                // are read. Example: tracking 5 reads 4 history entries plus the current password.
                Rows pwdHistories = PrincipalDAL.getPasswordHistoryEntries(ctx, userId, Long.parseLong(passwordNumber) - 1);

                // first check that the new password is not the current password,
                // then that it is none of the tracked history entries
                User currentUser = new User(userId);
                currentUser.set(User.PASSWORD, pwd);

                Principal principal = new Principal(userId);
                Row principalInfo = ctx.fetch(principal);
                principal.set(Principal.ACCOUNT_ID, principalInfo.getId(Principal.ACCOUNT_ID));
                principal.set(Principal.LOGIN, principalInfo.getString(Principal.LOGIN));

                // Callers pass false to skip the match against the current password; the history
                // rows are still checked.
                if(checkCurrentPwd)
                {
                    if (PrincipalDAL.getUsersByLogin(ctx, principal, currentUser).rowCount() > 0) {
                        throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_NUMBER_TRACKED,
                                rules.getString(FieldName.AF_PWD_NUMBER_TRACKED));
                    }
                }

                for (Iterator<Row> pwdIter = pwdHistories.iterator(); pwdIter.hasNext(); ) {
                    Row pwdRow = pwdIter.next();
                    if (User.comparePasswords(pwdRow.getString(PasswordHistory.PASSWORD), pwd, pwdRow.getString(PasswordHistory.PASSWORD_SALT))) {
                        throw new StatusException.Invalid.Format(User.PASSWORD, 0, FieldName.AF_PWD_NUMBER_TRACKED,
                                rules.getString(FieldName.AF_PWD_NUMBER_TRACKED));
                    }
                }
            }
        }

        if (ConfigProperty.passwordInEmailCheck && req.contains(Principal.LOGIN)) {
            String login = req.getString(Principal.LOGIN);
            Row loginAsEmail = null;

            try {
                Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
                AclField loginAsEmailForAccount = new AclField();
                loginAsEmailForAccount.set(AclField.ID, accountId);
                loginAsEmailForAccount.set(AclField.FIELD_ID, FieldName.AF_LOGIN_SAME_AS_EMAIL);
                loginAsEmail = ctx.fetch(loginAsEmailForAccount);
            }
            catch(StatusException.NoData noData)
            {}

            // The domain is removed when the account field is missing or set to "yes". Otherwise
            // the full login is checked.
            if (loginAsEmail == null || loginAsEmail.getString(AclField.VALUE).equalsIgnoreCase("yes")) {
                String[] loginWithoutDomain = req.getString(Principal.LOGIN).split("@",2);
                login = loginWithoutDomain[0];
            }
            // case-insensitive check for Password in login
            if (login.toLowerCase().contains(pwd.toLowerCase())) {
                logger.info("XXX - insecure password (can't be part of login)");
                validationMessage = "password-not-in-email";
                throw new StatusException.Invalid.Format(User.PASSWORD, 0, validationMessage,
                        validationMessage);
            }
        }
    }

    private static class UpdatePrincipalType extends ActionHandler {

        public String getName() {
            return "update-principal-type";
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
            // Permissions are checked on the request principal before the input is checked.
            Principal principal = new Principal(req);
            ctx.checkPermissions(8L, principal);

            // check input
            if (!req.contains(Principal.ID))
                throw new StatusException.NoData();

            Id principalId = req.getId("principal-id");
            PrincipalDAL.updatePrincipalType(ctx, principalId, req.getString("type"));

            resp.add(getName(), principal);
        }
    }

    private static class EnablePrincipal extends ActionHandler {

        public String getName() {
            return "enable-principal";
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
            // Permissions are checked on the request principal before the input is checked.
            Principal principal = new Principal(req);
            ctx.checkPermissions(8L, principal);

            // check input
            if (!req.contains(Principal.ID))
                throw new StatusException.NoData();

            Id principalId = req.getId("principal-id");
            PrincipalDAL.enablePrincipal(ctx, principalId);

            resp.add(getName(), principal);
        }
    }

    public static Row getGroupByType(Context ctx, String type, Id account) throws Exception {
        return PrincipalDAL.getGroupByType(ctx, type, account);
    }
}
