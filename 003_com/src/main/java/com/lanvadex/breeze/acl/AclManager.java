/*
 * Serves a group of acl actions and provides static helpers that work on acl fields. Each action
 * is a nested ActionHandler subclass with a fixed name, update flag, access value and module id
 * "ACL". Its execute method checks permissions through the Context, often falling back to
 * limited-admin or account-template permissions, and then reads or writes acl, acl-field and
 * multi-field rows through the Context or the DAL classes. The acl-field-update action is the
 * largest: it validates each request row, encrypts passcode and telephony password values, writes
 * the fields, then applies request-level flags, copies fields to linked scos and throws any
 * collected validation errors. The static helpers cover single-field writes, phone number cleanup,
 * recursive purging, application-sharing list checks, passcode rules and template-account
 * permission checks.
 */
package com.lanvadex.breeze.acl;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.adobe.connect.dal.IDPDAL;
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
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclMultiField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.IDPField;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler instances are created in the static block below and are not kept in any field here, so
 * whatever makes them reachable as actions happens in the ActionHandler constructor, which runs
 * when this class is initialised.
 */
public class AclManager extends ActionDispatcher {

    static {
        // A new handler class added to this file has to be constructed in this block too, because
        // nothing else in the file creates instances of the nested handlers.
        new AclCreate();
        new AclInfo();
        new AclFieldList();
        new AclFieldInfo();
        new ChangeRoomsLaunchSettings();
        new AclFieldUpdate();
        new AclFieldDelete();
        new AclMultiFieldList();
        new AclMultiFieldUpdate();
        new CustomFields();
    }

    /**
     * Shared by every handler and static helper here. It records training-manager acl creation,
     * rejected init-vector listing, cache update failures, telephony profile changes and purge
     * failures.
     */
    private static final Logger logger = LogManager.getLogger(AclManager.class);

    /**
     * The acl-create action creates a new acl, or modifies one when the request carries Acl.ID,
     * and its return value is the acl's database id.
     */
    private static class AclCreate extends ActionHandler {

        public String getName() {
            return "acl-create";
        }

        /**
         * Returns 0, like the other handlers here that write (field update, field delete, launch
         * settings, multi-field update); the read-only handlers return 1.
         */
        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {

            // Whether the request's fields include Acl.ID decides between two paths: modifying an
            // existing acl needs permission on the acl itself, while a new acl is checked only
            // against its parent.
            Acl acl = new Acl(req);

            // Only existing acls are checked for modify permission
            if (acl.contains(Acl.ID)) {
                try {
                    // The caller first needs modify permission (8L) on the acl. If that fails,
                    // only a limited admin can continue, and then only by holding the permission
                    // value below on their own account; every other caller gets the original
                    // exception rethrown.
                    ctx.checkPermissions(8L, acl);
                } catch (Exception ae) {

                    // Fall back to the limited admin permission
                    if (!ctx.isLimitedAdmin())
                        throw ae;

                    ctx.checkPermissions(137438953472L,
                            ctx.getAccount());
                }
            }

            try {
                // Both new and existing acls need modify permission on the parent named by
                // Acl.PARENT_ID. The fallbacks are tried in this order: an isBama context with
                // account-id in the request goes through the template-account check, a training
                // request from a training manager is allowed, and otherwise the caller must be a
                // limited admin holding the account permission.
                ctx.checkPermissions(8L,
                        acl.getId(Acl.PARENT_ID));
            } catch (Exception ae) {
                if (ctx.isBama()) {
                    if (!req.contains(Account.ID))
                        throw ae;
                    // The parent id is passed as the acl to check, so the helper fetches that
                    // parent and compares the parent's own parent with the requested account.
                    AclManager.checkPermissionsAclCreateForAccountTemplate(ctx,
                            req.getId(Account.ID), acl.getId(Acl.PARENT_ID));
                } else if (req.contains("training")
                        && req.getBoolean("training")
                        && ctx.isTrainingManager()) {
                    // No further permission check is made on this path; the log line is its only
                    // trace.
                    logger.info("Allowing training manager " + ctx.getUserDesc()
                            + " to create acl");
                } else {
                    // Fall back to the limited admin permission
                    if (!ctx.isLimitedAdmin()) {
                        throw ae;
                    }

                    ctx.checkPermissions(
                            137438953472L,
                            ctx.getAccount());
                }
            }

            // getReturnValue reads Acl.ID back from this same object, so for a new acl it depends
            // on this update having set the id on it.
            ctx.update(acl);

            resp.add("acl", acl);
        }

        /**
         * Formats the database id of the written acl as a decimal string; for example, an acl with
         * database id 4021 returns "4021".
         */
        public String getReturnValue(ActionResponse resp) throws Exception {
            long aclId = ((Acl) resp.getResponse("acl")).getId(Acl.ID)
                    .getDatabaseId();
            return Long.toString(aclId);
        }
    }

    /**
     * The acl-info action needs view permission (4L) on the acl named in the request and returns
     * the fetched acl row under "acl".
     */
    private static class AclInfo extends ActionHandler {

        public String getName() {
            return "acl-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 2;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Acl acl = new Acl(req);

            ctx.checkPermissions(4L, acl);

            resp.add("acl", ctx.fetch(acl));
        }
    }

    /**
     * The acl-field-list action lists one field's values across acls, filtered by the request. It
     * needs modify permission on the caller's account, not on any listed acl.
     */
    private static class AclFieldList extends ActionHandler {

        public String getName() {
            return "acl-field-list";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            ctx.checkPermissions(8L, ctx.getAccount());
            String fieldId = req.getString(AclField.FIELD_ID);
            // The field id can arrive either as the numeric id held in ENUM_FIELDS or as the field
            // name, so both passcode flags accept either form.
            boolean isMeetingPasscode = fieldId.equals(FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_MEETING_PASSCODE).toString()) || fieldId.equals(FieldName.AF_MEETING_PASSCODE);
            boolean isMeetingPasscodeInitVector = fieldId.equals(FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_MEETING_PASSCODE_INIT_VECTOR).toString()) || fieldId.equals(FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
            // Values of the passcode init vector are never listed.
            if (isMeetingPasscodeInitVector) {
                logger.error("ignoring acl-field-list call for INIT_VECTOR");
                // Asking for the init-vector field fails with a format error on the field id, so
                // its values are never returned through this action.
                throw new StatusException.Invalid.Format(AclField.FIELD_ID, 0);
            }
            if (isMeetingPasscode) {
                // Passcode values go through decryptedFieldList, which receives only the request
                // filter and not the field id; every other field goes through fieldList with the
                // id passed as given.
                resp.add("acl-field-list", "acl", ACLDAL.decryptedFieldList(ctx, new Filter(req)));
            } else {
                // Proceed as normal
                resp.add("acl-field-list", "acl", ACLDAL.fieldList(ctx, req.getString(AclField.FIELD_ID), new Filter(req)));
            }
        }
    }

    /**
     * The acl-field-info action returns the field rows of one acl. It selects them by exact field
     * name, by a like pattern, or takes all of them, and then post-processes the passcode rows
     * before responding.
     */
    private static class AclFieldInfo extends ActionHandler {

        public String getName() {
            return "acl-field-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 1;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Rows rows = null;

            // With an exact field filter, the six field names listed here are returned without
            // checking view permission on the acl; any other name needs view permission (4L).
            if (req.contains("filter-field-id")) {
                // These fields are readable without view permission.
                if (!req.getString("filter-field-id").equals(
                        FieldName.AF_TEL_SIGNUP_TEXT)
                        && !req.getString("filter-field-id").equals(
                                FieldName.AF_TEL_MSG_ENABLE_TEXT)
                        && !req.getString("filter-field-id").equals(
                                FieldName.AF_EVENT_GUEST_POLICY)
                        && !req.getString("filter-field-id").equals(
                                FieldName.AF_AD_COMPANY)
                        && !req.getString("filter-field-id").equals(
                                FieldName.AF_CHARGEBACKS)
                        && !req.getString("filter-field-id").equals(
                                FieldName.AF_AD_COST_CENTER)) {
                    ctx.checkPermissions(4L, req.getId(Acl.ID));
                }

                // Fetches only the rows of the requested acl that match the single filtered field
                // id.
                rows = ctx.fetchRows(new AclField(req.getId(Acl.ID), req
                        .getString("filter-field-id")));
            } else if (req.contains("filter-like-field-id")) {
                // sign-up-text fields are readable without view permission.
                if (!req.getString("filter-like-field-id").equals("sign-up-text")) {
                    ctx.checkPermissions(4L, req.getId(Acl.ID));
                }
                // Only the exact pattern "sign-up-text" skips the view check; any other like
                // pattern, including one that would also match sign-up-text fields, needs view
                // permission.
                rows = ACLDAL.getAclFieldInfo(ctx, req.getId(Acl.ID), req
                        .getString("filter-like-field-id"));
            } else {
                // With no field filter, view permission is required and all fields of the acl are
                // fetched.
                ctx.checkPermissions(4L, req.getId(Acl.ID));

                rows = ctx.fetchRows(new AclField(req.getId(Acl.ID)));
            }

            // Rows are changed in place before they go into the response. A passcode is decrypted
            // only when an init vector exists for the acl and the stored value starts with "#V1#",
            // which is the marker validateMeetingPasscode adds; any other passcode value is
            // returned as stored.
            Iterator<Row> iter = rows.iterator();
            while(iter.hasNext()) {
                Row row = iter.next();
                if(row.contains(AclField.FIELD_ID) && row.getString(AclField.FIELD_ID).equals(FieldName.AF_MEETING_PASSCODE)) {
                    String meetingPasscode = row.getString(AclField.VALUE);
                    // The init vector is looked up for the request's acl id, not for the row, and
                    // a fresh lookup is made for each passcode row.
                    String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, req.getId(Acl.ID));
                    if (initVector != null && meetingPasscode != null && meetingPasscode.startsWith("#V1#")) {
                        String decryptedValue = CryptoUtil.decryptAESString(meetingPasscode, initVector);
                        row.set(AclField.VALUE, decryptedValue);
                    }
                    continue;
                }
                if(row.contains(AclField.FIELD_ID) && row.getString(AclField.FIELD_ID).equals(FieldName.AF_MEETING_PASSCODE_INIT_VECTOR)) {
                    // The init-vector value is replaced by a fixed mask, so its stored value never
                    // appears in this response.
                    row.set(AclField.VALUE, "xxxx");
                    continue;
                }
            }
            
            resp.add("acl-fields", "field", rows);
        }
    }

    /**
     * The change-room-launch-settings action needs modify permission on the account given in the
     * request, or on the caller's account when none is given.
     */
    private static class ChangeRoomsLaunchSettings extends ActionHandler {

        public String getName() {
            return "change-room-launch-settings";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            Id accountId = (req.contains(Account.ID)) ? req.getId(Account.ID)
                    : ctx.getAccount();

            ctx.checkPermissions(8L, accountId);

            // Only the context and the launch-type value are passed on; the account id used for
            // the permission check is not given to the DAL call.
            ACLDAL.changeRoomLaunchSettings(ctx, req.getLong("launch-type"));
        }
    }

    /**
     * Returns true only when the first character is '0'; null and empty return false. For example,
     * "0" and "05" give true and "50" gives false, so the expected-load check below rejects "0" as
     * well as padded numbers.
     */
    public static boolean isLeadingZero(String source) {
        if(source == null || source.isEmpty()) {
            return false;
        }
        char[] chars = source.toCharArray();
        if(chars[0] == '0') {
            return true;
        }
        return false;
    }

    /**
     * The acl-field-update action writes the acl field rows of the request. Each row gets a
     * permission check and per-field validation and may be transformed first. Request-level flags
     * and link propagation follow the loop, and the collected validation errors are thrown last.
     */
    private static class AclFieldUpdate extends ActionHandler {

        public String getName() {
            return "acl-field-update";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1;
        }

        public String getModuleId() {
            return "ACL";
        }

        @SuppressWarnings("deprecation")
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {

            // When optional is set, the first row without a field id ends the loop, so any rows
            // after it are not processed.
            boolean optional = req.contains("optional")
                    && req.getBoolean("optional");
            // Errors for rows that are skipped with continue are gathered here and thrown together
            // after all the writes, so the valid rows of the same request are still written. Most
            // other checks throw at once and stop the rest of the request.
            List<StatusException> validationErrors = new ArrayList<StatusException>();
            // A set, so identical profile log lines are written once. They are logged only after
            // the collected errors have been checked, so a request that ends with validation
            // errors logs none of them.
            Set<String> profileAssociationLogs = new HashSet<String>();
            boolean toCheckApplicationSharingRestriction = false;
            // When an adaptor is named, missing or oversized x-tel fields are reported as
            // TelephonyField errors naming that adaptor instead of plain Range errors.
            boolean isTelephonyFields = req.contains("adaptor");
            boolean isDisableTelephonyAdaptor = req.contains("disable-adaptor") ? req.getBoolean("disable-adaptor") : false;
            boolean containsPasscode = false;

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Row row = i.next();

                if (optional && !row.contains(AclField.FIELD_ID))
                    break;

                // This field also needs modify permission on the caller's account, on top of the
                // checks below.
                if (FieldName.AF_MS_LOGIN.equals(row
                        .getString(AclField.FIELD_ID)))
                    ctx.checkPermissions(8L, ctx.getAccount());

                String fName = row.getString(AclField.FIELD_ID);

                /*
                 * If a user chooses to disable a telephony adaptor, the
                 * telephony settings are not updated.
                 */
                if (isDisableTelephonyAdaptor && fName.contains("x-tel-"))
                {
                    continue;
                }

                // The row's acl is the target of every read and write for this row. The sku check
                // that follows runs before any permission check, so a forbidden field name is
                // rejected for every caller.
                Id acl = row.getId(Acl.ID);

                // Reject fields that may not be updated for sku version 23.
                AclManager.validateAclFieldsForSku23(ctx, acl, fName);

                // The permission block is skipped only when the caller is logged in and the row
                // targets the caller's own user id as its acl.
                if (!ctx.isLoggedIn()
                        || ctx.getUser().getDatabaseId() != row
                                .getLong(Acl.ID)) {
                    try {
                        // On the caller's own account, the remote publish server field needs the
                        // specific permission value shown; every other row needs modify permission
                        // (8L) on the row's acl.
                        if (ctx.getAccount().getDatabaseId() == row
                                .getId(Acl.ID).getDatabaseId()
                                && FieldName.AF_REMOTE_CQ_PUBLISH_SERVER
                                        .equals(row
                                                .getString(AclField.FIELD_ID)))
                            ctx.checkPermissions(
                                    72057594037927936L,
                                    ctx.getAccount());
                        else
                            ctx.checkPermissions(8L,
                                    row.getId(Acl.ID));
                    } catch (Exception ae) {
                        // Fallbacks in order: an isBama context must name an account and pass the
                        // template-account check for this acl; a limited admin editing their own
                        // account's acl needs one of two account permissions depending on the
                        // field; any other non-limited-admin caller fails; the remaining limited
                        // admins need the wizard permission or the general one.
                        if (ctx.isBama()) {
                            if (!req.contains(Account.ID))
                                throw ae;
                            AclManager
                                    .checkPermissionsAclFieldUpdateForAccountTemplate(
                                            ctx, req.getId(Account.ID), acl);
                        } else if (ctx.getAccount().getDatabaseId() == row
                                .getId(Acl.ID).getDatabaseId()
                                && ctx.isLimitedAdmin()) {
                            // Field 166 needs a separate limited admin permission
                            if (row.contains(AclField.FIELD_ID) && row.getLong(AclField.FIELD_ID) == 166L) {
                                ctx.checkPermissions(
                                        70368744177664L,
                                        ctx.getAccount());
                            }
                            else {
                                ctx.checkPermissions(
                                        17592186044416L,
                                        ctx.getAccount());
                            }
                        }
                        // Allow limited admins more edit rights in group wizard
                        else if (!ctx.isLimitedAdmin()) {
                            throw ae;
                        } else if (req.contains("in-wizard")
                                && req.getBoolean("in-wizard")) {
                            // A limited admin working in the group wizard, on an acl that is not
                            // their own account, needs the same account permission that the
                            // acl-create fallback uses.
                            ctx.checkPermissions(
                                    137438953472L,
                                    ctx.getAccount());
                        } else {
                            ctx.checkPermissions(
                                    8796093022208L,
                                    ctx.getAccount());
                        }
                    }
                }

                // This field always needs its own account permission, even on the self-edit path,
                // because this check sits outside the block above.
                if (fName.equals(FieldName.AF_OKTA_AUTH)) {
                    ctx.checkPermissions(
                            18014398509481984L,
                            ctx.getAccount());
                }

                String value = row.getString(AclField.VALUE);
                // For these two fields a non-integer value, including a missing one, throws at
                // once instead of being collected.
                if (fName.equalsIgnoreCase(FieldName.AF_MEETING_SCREEN_SHARE_QUALITY_OPTION) ||
                    fName.equalsIgnoreCase(FieldName.AF_MEETING_VIDEO_QUALITY_OPTION)) {
                    // validate if value is a number
                    try {
                        Integer.parseInt(value);
                    } catch (NumberFormatException nfEx) {
                        throw new StatusException.Invalid.IllegalValue(fName, 1);
                    }
                }
                // The length rules apply only when the row carries Field.OBJECT_TYPE. They trigger
                // for a blank value or one longer than 254 characters, and the field's metadata
                // then decides the error: a blank required field gives Range(0, 1, 254), and a
                // 300-character optional value gives Range(0, 0, 254).
                if ((value == null || value.trim().length() == 0 || value
                        .equals("") || value.length() > 254)
                        && row.contains(Field.OBJECT_TYPE)) {
                    Field f = new Field(row.getId(Field.ID));
                    f.set(Field.OBJECT_TYPE, row.getString(Field.OBJECT_TYPE));
                    f.set(Field.ACCOUNT_ID, ctx.getAccount());

                    Row r = null;
                    try {
                        // When no field metadata exists, r stays null and the value is accepted
                        // without the length rules.
                        r = ctx.fetch(f);
                    } catch (StatusException.NoData nd) {
                        // Field info doesn't exist; accept the value
                    }
                    if (r != null) {
                        if (r.getBoolean(Field.IS_REQUIRED)) {
                            String fieldName = row.realName(AclField.FIELD_ID);
                            if (isTelephonyFields && 
                                    fieldName.contains("x-tel")) {
                                validationErrors
                                    .add(new StatusException.Invalid.TelephonyField(
                                            fieldName, 0, req.getString("adaptor")));
                            } else {
                                validationErrors
                                        .add(new StatusException.Invalid.Range(
                                                fieldName,
                                                0, 1, 254));
                            }
                            // The row is skipped, so nothing is written for it; the collected
                            // error is thrown after the loop.
                            continue;
                        } else if (value != null && value.length() > 254) {
                            String fieldName = row.realName(AclField.FIELD_ID);
                            if (isTelephonyFields && 
                                    fieldName.contains("x-tel")) {
                                validationErrors
                                    .add(new StatusException.Invalid.TelephonyField(
                                            fieldName, 0, req.getString("adaptor")));
                            } else {
                                validationErrors
                                        .add(new StatusException.Invalid.Range(
                                                fieldName,
                                                0, 0, 254));
                            }
                            continue;
                        } else if ((req.contains("audio-settings") && req
                                .getBoolean("audio-settings"))
                                || (req.contains("inherit-telephony-settings") && "0"
                                        .equals(req
                                                .getString("inherit-telephony-settings")))) {
                            // Empty telephony fields are not allowed when audio settings are given.
                            String fieldName = row.realName(AclField.FIELD_ID);
                            // A blank optional x-tel field with audio settings, or with
                            // inherit-telephony-settings set to "0", throws at once and stops the
                            // whole request.
                            if (fieldName.contains("x-tel"))
                                throw new StatusException.Invalid.Missing(
                                        "audioconference-details", 0);
                        }
                    }
                }

                if (fName.equals(FieldName.AF_CQ_EVENT_TEMPLATE)) {
                    try {
                        // The value must parse as a long; a missing or non-numeric value is
                        // collected as an IllegalValue error and the row is not written.
                        Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        validationErrors
                                .add(new StatusException.Invalid.IllegalValue(
                                        fName,
                                        4));
                        continue;
                    }
                }

                // The field takes its acl and field id here and its value later from the row, so
                // changes made to the local value are stored only where the code sets them on the
                // field.
                AclField field = new AclField();
                field.set(AclField.ID, acl);
                field.set(AclField.FIELD_ID, row.getId(AclField.FIELD_ID));

                // With an inherit flag present: inheriting with a blank profile throws Missing,
                // and not inheriting clears the row value, so an empty profile is written when the
                // value is copied from the row below.
                if(fName.equals(FieldName.AF_TELEPHONY_PROFILE) && req.contains("inherit-telephony-settings")) {
                    if(req.getBoolean("inherit-telephony-settings") && value.trim().equals("")) {
                        throw new StatusException.Invalid.Missing("telephony-profile", 0);
                    } else if(!req.getBoolean("inherit-telephony-settings")) {
                        row.set(AclField.VALUE, "");
                    }
                }

                // Check for http or https scheme in url
                if (fName.equals(FieldName.AF_MEETING_PILL_LOGO_URL) && !(value == null || value.length() <= 1)) {
                    if (value.toLowerCase().startsWith("javascript")) {
                        throw new StatusException.Invalid.IllegalOperation(fName, 0);
                    }
                    if(!value.toLowerCase().startsWith("http")) {
                        value = "http://" + value;
                    }
                    String[] schemes = {"http", "https"};
                    UrlValidator urlValidator = new UrlValidator(schemes);
                    if (!urlValidator.isValid(value)) {
                        throw new StatusException.Invalid.IllegalValue(fName, 0);
                    }
                }

                // Application sharing restriction fields are validated after the loop
                if (fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_WIN) ||
                    fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_MAC) ||
                    fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_OPTION)) {
                    // The cross-field check needs every restriction row of the request, so it is
                    // deferred until after the loop, where it rereads them all.
                    toCheckApplicationSharingRestriction = true;
                }

                // An empty timeout deletes the stored field instead of writing one. If the custom
                // value parameter is present but blank, the delete has already happened when the
                // format error is thrown.
                if (fName.equals(FieldName.AF_PDF2SWF_PAGE_TIMEOUT)) {
                    if (value == null || value.length() == 0) {
                        ctx.delete(field);

                        if(req.contains("pdf2swf-page-timeout-custom-value") && TextUtil.isBlankOrNull(req.getString("pdf2swf-page-timeout-custom-value"))) {
                            throw new StatusException.Invalid.Format(FieldName.AF_PDF2SWF_PAGE_TIMEOUT, 1);
                        }

                        continue;
                    }

                    try {
                        // The timeout must be a non-negative integer; for example "-1" and "abc"
                        // both fail with the same format error.
                        if (Integer.parseInt(value) < 0) {
                            throw new StatusException.Invalid.Format(FieldName.AF_PDF2SWF_PAGE_TIMEOUT, 1);
                        }
                    } catch (NumberFormatException e) {
                        throw new StatusException.Invalid.Format(FieldName.AF_PDF2SWF_PAGE_TIMEOUT, 1);
                    }
                }

                // The field's xml name is looked up by id so that telephony password fields can be
                // recognised by their x-tel- prefix and -password suffix.
                Row fieldName = ACLDAL.getFieldName(ctx, row
                        .getId(AclField.FIELD_ID));
                String xmlName = fieldName.getString(FieldName.XML_NAME);

                field.set(AclField.VALUE, row.getString(AclField.VALUE));
                if (xmlName.startsWith("x-tel-") && 
                        xmlName.endsWith("-password")) {
                    String fieldValue = row.getString(AclField.VALUE);
                    // A value that already carries the marker prefix is stored unchanged, so
                    // submitting a stored value again does not encrypt it twice. Other values are
                    // encrypted with the configured init vector and the marker is prepended.
                    if(!fieldValue.startsWith("#C$F%P@E!")) {
                        field.set(
                            AclField.VALUE,
                            "#C$F%P@E!" + CryptoUtil.encryptAESString(row.getString(AclField.VALUE), ConfigProperty.customIniInitializationVector)
                        );
                    }
                }
                // Logic to validate for Login using SAML
                if (fName.equals(FieldName.AF_IDP_ID)) {
                    // The IDP id must resolve both its name field and its type field; a NoData
                    // from either lookup becomes NoSuchItem on the value.
                    Id idpId = row.getId(IDPField.VALUE);
                    /**
                     * Check if the idpId actually exists or not.
                     */
                    IDPField idpFieldObj = new IDPField();
                    try {
                        IDPDAL.getIdpName(ctx, idpId,
                                        idpFieldObj.getFieldId(FieldName.AF_IDP_NAME));
                        IDPDAL.getIdpName(ctx, idpId,
                                        idpFieldObj.getFieldId(FieldName.AF_IDP_TYPE));
                    } catch (StatusException.NoData nd) {
                        throw new StatusException.Invalid.NoSuchItem(IDPField.VALUE, 1);
                    }
                }
                
                // The primary email must pass both validators, while the second and third emails
                // only need Mail.validateEmail. Empty or missing values are accepted for all
                // three.
                if (fName.equals(FieldName.AF_EMAIL) &&
                        (value != null) && (value.length() > 0) && !(Mail.validateEmail(value) && EmailValidator.getInstance().isValid(value))) {
                    throw new StatusException.Invalid.Format(fName, 0);
                }
                if ( (fName.equals(FieldName.AF_EMAIL2) || fName.equals(FieldName.AF_EMAIL3)) && 
                     (value != null)  &&
                     (value.length() > 0 )&& !Mail.validateEmail(value)) {
                    throw new StatusException.Invalid.Format(fName, 0);
                }
                // Validate af-seminar-expected-load against the seminar quota
                if (fName.equals(FieldName.AF_SEMINAR_EXPECTED_LOAD)) {
                    // The expected load is accepted only on acls that ScoLicenseTypeManager
                    // reports as seminars; the quota lookup below sets the upper limit.
                    if (! ScoLicenseTypeManager.isSeminar(ctx, acl))
                        throw new StatusException.Invalid.IllegalParent(FieldName.AF_SEMINAR_EXPECTED_LOAD, 0) ;

                    long max = 0 ;
                        // The acl quota table may have no seminar quota
                        Row quota;
                        try {
                            // When the seminar quota is missing, this row is skipped without an
                            // error or a write; any other lookup failure becomes IllegalParent.
                            quota = QuotaManager.getSeminarQuota(ctx, acl,
                                    AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                        } catch (StatusException.NoData e) {
                            // No seminar quota: skip this field without error and go on with the others.
                            continue;
                        } catch (Exception e) {
                            throw new StatusException.Invalid.IllegalParent(FieldName.AF_SEMINAR_EXPECTED_LOAD, 0) ;
                        }
                        max = quota.getLong(AclQuota.LIMIT);

                    // On a sku23 context an empty expected load is filled with the quota limit, so
                    // it then passes the checks below.
                    if (StringUtils.isEmpty(value)
                            && ctx.isSku23()) {
                        /*
                         * Fill expected load same as allocated seats and
                         * proceed.
                         */
                        value = String.valueOf(max);
                        field.set(AclField.VALUE, value);
                    }
                    // Every check gives the same range error of 1 to max. With max 500: ""
                    // (outside sku23), "abc", "05", "0" and "600" all fail and "300" passes. If
                    // 300 is also above a threshold of 200, the stored value becomes 500.
                    if((value == null) || (value.length() == 0) ) {
                        throw new StatusException.Invalid.ValueLessThanOrEqual(FieldName.AF_SEMINAR_EXPECTED_LOAD, 1, max);
                    } else if (!value.matches("[\\p{Digit}]*")) {
                        throw new StatusException.Invalid.ValueLessThanOrEqual(FieldName.AF_SEMINAR_EXPECTED_LOAD, 1, max);
                    } else if(isLeadingZero(value)) {
                    // preventing zero in front of digits
                        throw new StatusException.Invalid.ValueLessThanOrEqual(FieldName.AF_SEMINAR_EXPECTED_LOAD, 1, max);
                    } else if (Integer.parseInt(value) > max) {
                        throw new StatusException.Invalid.ValueLessThanOrEqual(FieldName.AF_SEMINAR_EXPECTED_LOAD, 1, max);
                    } else if (Integer.parseInt(value) > ConfigProperty.quotaValueSemLicenseViolationThreshold) {
                        // keep the larger of the two
                        field.set(AclField.VALUE, max);
                    }
                }

                // validateMeetingPasscode may replace the field value with ciphertext, delete the
                // field or throw. Setting containsPasscode stops the request-level passcode
                // handling after the loop from running as well.
                if (fName.equals(FieldName.AF_MEETING_PASSCODE)) {
                    containsPasscode = true;
                    validateMeetingPasscode(ctx, req, field, value, acl);
                }

                ctx.update(field);
                // Phone fields also get a '-key' entry with the cleaned number.
                if (row.getString(AclField.FIELD_ID).endsWith("-phone")) {
                    field.set(AclField.FIELD_ID, row
                            .getString(AclField.FIELD_ID)
                            + "-key");
                    field.set(
                            AclField.VALUE,
                            AclManager.formatPhoneNumber(row
                                    .getString(AclField.VALUE)));
                    ctx.update(field);
                }
                if (fName.equals(FieldName.AF_TELEPHONY_PROFILE)) {
                    // Only queued here; the message is logged after the collected errors have been
                    // checked.
                    profileAssociationLogs.add("Updated telephony profile association for ACl: " 
                            + acl.getDatabaseId() + ", By Principal: " + ctx.getUser().getDatabaseId() + ", New Profile Value: " + value);
                }

                if (fName.equals(FieldName.AF_WEB_SESSION_TIMEOUT_MINUTES)) {
                    try {
                        // A NumberFormatException here covers both a missing value and a
                        // non-numeric one, and both give a Format error; a number outside the
                        // configured bounds gives a Range error.
                        if (Integer.parseInt(value) < ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES ||
                            Integer.parseInt(value) > ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES) {
                            throw new StatusException.Invalid.Range(FieldName.AF_WEB_SESSION_TIMEOUT_MINUTES, 1,
                                  ConfigProperty.MIN_WEB_SESSION_TIMEOUT_MINUTES,
                                  ConfigProperty.MAX_WEB_SESSION_TIMEOUT_MINUTES);
                        }
                    } catch (NumberFormatException e) {
                        throw new StatusException.Invalid.Format(FieldName.AF_WEB_SESSION_TIMEOUT_MINUTES, 1);
                    }
                }

                if (fName.equals(FieldName.AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES)) {
                    try {
                        if (Integer.parseInt(value) < ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES ||
                            Integer.parseInt(value) > ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES) {
                            throw new StatusException.Invalid.Range(FieldName.AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES, 1,
                                  ConfigProperty.MIN_CONNECT_APP_SESSION_TIMEOUT_MINUTES,
                                  ConfigProperty.MAX_CONNECT_APP_SESSION_TIMEOUT_MINUTES);
                        }
                    } catch (NumberFormatException e) {
                        throw new StatusException.Invalid.Format(FieldName.AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES, 1);
                    }
                }
                if (fName.equals(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_WIDTH)) {
                    try {
                        int intValue = Integer.parseInt(value);
                        // Bounds are inclusive: 200 and 1920 pass, while 199 or 1921 throw Range.
                        if (intValue < 200 || intValue > 1920) {
                            throw new StatusException.Invalid.Range(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_WIDTH,
                                    1, 200,
                                    1920);
                        }
                    } catch (NumberFormatException ne) {
                        throw new StatusException.Invalid.Format(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_WIDTH, 1);
                    }
                }
                if (fName.equals(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_HEIGHT)) {
                    try {
                        int intValue = Integer.parseInt(value);
                        if (intValue < 200 || intValue > 1920) {
                            throw new StatusException.Invalid.Range(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_HEIGHT,
                                    1, 200,
                                    1920);
                        }
                    } catch (NumberFormatException ne) {
                        throw new StatusException.Invalid.Format(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_HEIGHT, 1);
                    }
                }
                if (fName.equals(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_OVERALL_BITRATE)) {
                    try {
                        Long longValue = Long.parseLong(value);
                        // The bitrate must be one of the configured values; a number that is not
                        // in that set gives IllegalValue, and a non-number gives Format.
                        if (!ConfigProperty.conversionBitrate.contains(longValue)) {
                            throw new StatusException.Invalid.IllegalValue(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_OVERALL_BITRATE, 1);
                        }
                    } catch (NumberFormatException ne) {
                        throw new StatusException.Invalid.Format(FieldName.AF_ACCOUNT_DEFAULT_MP4_CONVERSION_OVERALL_BITRATE, 1);
                    }
                }

                // Update NCUI feature cache field for account
                if (fName.equals(FieldName.AF_ENABLE_NCUI)) {
                    // A failure in the cache update is only logged, and the field that was already
                    // written stays.
                    try {
                        AccountManager.applyConnectCentralFeatureUpdate(
                            ctx,
                            field.getString(AclField.ID),
                            field.getString(AclField.VALUE)
                        );
                    }catch(Exception e){
                        logger.error("error update ncui cache field ",e);
                    }
                }
            }

            // With optional set and a sco in the request, the caller needs modify permission on
            // that sco. A limited admin can fall back to the account permission only when the sco
            // is a customization sco.
            if (optional && req.contains(Sco.ID)) {
                try {
                    ctx.checkPermissions(8L, req.getId(Sco.ID));
                } catch (Exception ae) {
                    // Allow limited admins to change customization SCO
                    if (!ctx.isLimitedAdmin()
                            || !ScoDAL.isCustomizationSCO(ctx,
                                    req.getId(Sco.ID)))
                        throw ae;

                    ctx.checkPermissions(
                            17592186044416L,
                            ctx.getAccount());
                }
            }

            // When no passcode row was sent and the request says no passcode is required, the
            // passcode field of the request's sco is validated with an empty value, which deletes
            // it for non-recordings. The init-vector field is then deleted as well.
            if (!containsPasscode && req.contains("is-mtg-passcode-req")
                   && (req.getBoolean("is-mtg-passcode-req") == false)) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_MEETING_PASSCODE);
                validateMeetingPasscode(ctx, req, field, "", req.getId(Sco.ID));

                AclField initVectorField = new AclField(req.getId(Sco.ID), FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
                ctx.delete(initVectorField);
            }

            // Each request-level flag below writes one field on the request's sco from the named
            // parameter, whatever rows were sent.
            if(req.contains("mobileLaunchAllowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_MOBILE_LAUNCH_ALLOWED);
                field.set(AclField.VALUE, req.getString("mobileLaunchAllowed"));
                ctx.update(field);
            }

            if(req.contains("enhancedAudioEnable")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_ENHANCED_AUDIO_ENABLE);
                field.set(AclField.VALUE, req.getString("enhancedAudioEnable"));
                ctx.update(field);
            }

            if (req.contains(FieldName.AF_DOWNLOAD_RECORDING_ACCESS)) {
                AclField field = new AclField();
                // This flag is written to the acl named by list-sco-id, not to sco-id.
                field.set(AclField.ID, req.getId("list-sco-id"));
                field.set(AclField.FIELD_ID, FieldName.AF_DOWNLOAD_RECORDING_ACCESS);
                field.set(AclField.VALUE, req.getString(FieldName.AF_DOWNLOAD_RECORDING_ACCESS));
                ctx.update(field);
            }

            if(req.contains(FieldName.AF_ENABLE_ENTRY_PAGE)) {
                AclField field =new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_ENABLE_ENTRY_PAGE);
                field.set(AclField.VALUE, req.getString(FieldName.AF_ENABLE_ENTRY_PAGE));
                ctx.update(field);
            }

            if(req.contains("webrtc-option-is-selected")) {
                Sco sco = new Sco(req);
                // The WebRTC choice is applied only when the sco allows it to be selected;
                // otherwise the parameter is ignored.
                if (ConnectApplicationServerDAL.isWebRTCSelectableForSco(ctx,sco)) {
                    boolean isSelected = req.getBoolean("webrtc-option-is-selected");
                    ConnectApplicationServerDAL.enableWebRTCForSco(ctx,req.getId(Sco.ID),isSelected);
                }
            }

            if(req.contains(FieldName.AF_IS_LARGE_MEETING)) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_IS_LARGE_MEETING);
                field.set(AclField.VALUE, req.getString(FieldName.AF_IS_LARGE_MEETING));
                ctx.update(field);
            }

            if (req.contains("is-mtg-browser-launch-classic-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_MEETING_BROWSER_CLASSIC_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-mtg-browser-launch-classic-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-training-browser-launch-classic-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_TRAINING_BROWSER_CLASSIC_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-training-browser-launch-classic-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-webinar-browser-launch-classic-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_WEBINAR_BROWSER_CLASSIC_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-webinar-browser-launch-classic-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-mtg-application-launch-standard-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-mtg-application-launch-standard-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-training-application-launch-standard-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_TRAINING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-training-application-launch-standard-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-webinar-application-launch-standard-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_WEBINAR_APPLICATION_STANDARD_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-webinar-application-launch-standard-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-mtg-htmllaunch-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID, FieldName.AF_MEETING_HTML_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE, req.getString("is-mtg-htmllaunch-allowed"));
                ctx.update(field);
            }

            if (req.contains("default-room-launch-in-browser")) {
                AclField field = new AclField();
                // Falls back to the request's account id when no sco id is given.
                field.set(AclField.ID,
                        req.getId(Sco.ID) != null ? req.getId(Sco.ID) : req
                                .getId(Sco.ACCOUNT_ID));
                field.set(AclField.FIELD_ID,
                        FieldName.AF_DEFAULT_ROOM_LAUNCH_IN_BROWSER);
                field.set(AclField.VALUE,
                        req.getString("default-room-launch-in-browser"));
                ctx.update(field);
            }

            if (req.contains("is-training-htmllaunch-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID,
                        FieldName.AF_TRAINING_HTML_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE,
                        req.getString("is-training-htmllaunch-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-webinar-htmllaunch-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID,
                        FieldName.AF_WEBINAR_HTML_LAUNCH_NOTALLOWED);
                field.set(AclField.VALUE,
                        req.getString("is-webinar-htmllaunch-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-mtg-optOut-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID,
                        FieldName.AF_MEETING_OPTOUT);
                field.set(AclField.VALUE,
                        req.getString("is-mtg-optOut-allowed"));
                ctx.update(field);
            }

            if (req.contains("is-event-optOut-allowed")) {
                AclField field = new AclField();
                field.set(AclField.ID, req.getId(Sco.ID));
                field.set(AclField.FIELD_ID,
                        FieldName.AF_EVENT_OPTOUT);
                field.set(AclField.VALUE,
                        req.getString("is-event-optOut-allowed"));
                ctx.update(field);
            }

            // Runs after all the writes, so its errors are only collected and do not stop any
            // write.
            if (toCheckApplicationSharingRestriction) {
                validateApplicationSharingRestrictionFields(req,validationErrors);
            }

            // Update links to same values as parent
            if (req.contains(Sco.ID)) {
                // Linked scos are updated from this sco only after the rows and flags above have
                // been written, so they receive the new values.
                updateLinks(ctx, req.getId(Sco.ID));
            }

            // Report collected validation errors
            if (validationErrors.size() > 0) {
                // All collected errors are thrown together as one Invalid status, after the valid
                // rows have already been written.
                throw new StatusException.Invalid(validationErrors);
            }

            if (profileAssociationLogs.size() > 0) {
                for (String logMessage : profileAssociationLogs) {
                    logger.info(logMessage);
                }
            }

        }

        /**
         * For each sco linked to this one, ACLDAL.updateExistingAclFields is called with this sco
         * and the link. A Duplicate from any link is rethrown as a Duplicate on "sco-link", which
         * stops the remaining links.
         */
        private static void updateLinks(Context ctx, Id sco) throws Exception {

            Rows links = ScoDAL.getScoLinks(ctx, sco);

            Iterator<Row> iter = links.iterator();
            while (iter.hasNext()) {
                try {
                    Row row = iter.next();
                    ACLDAL.updateExistingAclFields(ctx, sco, row.getId(Sco.ID));
                } catch (StatusException.Invalid.Duplicate e) {
                    throw new StatusException.Invalid.Duplicate("sco-link", 0);
                }
            }
        }

        /**
         * Decides the stored passcode. Recordings keep a passcode only when it is required and the
         * request grants public access that is not denied. Other scos encrypt a non-empty value
         * unless it is marked not required, and delete an empty one, unless it is required, in
         * which case Missing is thrown.
         */
        private void validateMeetingPasscode(Context ctx, ActionRequest req, AclField field, String value, Id acl) throws Exception {
            Sco sco = new Sco();
            sco.set(Sco.ID, acl);
            Row scoInfo = ctx.fetch(sco);
            // A sco counts as a recording when its icon is one of the two archive icons.
            boolean isRecording = Sco.ICON_ARCHIVE.equals(scoInfo.getString(Sco.ICON))
                || Sco.ICON_MP4_ARCHIVE.equals(scoInfo.getString(Sco.ICON));

            if(isRecording) {
                // Recordings keep a passcode only when required and publicly accessible
                if(req.contains("is-mtg-passcode-req") && req.getBoolean("is-mtg-passcode-req"))
                {
                    if (!"denied".equals(req.getString(Permission.ID))
                            && !"view-denied".equals(req.getString(Permission.ID))
                            && "public-access".equals(req.getString("principal-id"))) {
                        // Recordings use the fixed 4 to 12 alphanumeric rule from
                        // validatePasscode; for example "abc" fails with Range(0, 4, 12).
                        if (!AclManager.validatePasscode(value)) {
                            throw new StatusException.Invalid.Range(
                                FieldName.AF_MEETING_PASSCODE,
                                0, 4,
                                12);
                        }
                        // Each save uses a fresh random init vector. The ciphertext gets the
                        // "#V1#" marker and the vector goes into its own field, which
                        // acl-field-info reads back to decrypt.
                        String nextInitVector = CryptoUtil.getRandomInitVector();
                        field.set(AclField.VALUE, "#V1#" +
                            CryptoUtil.encryptAESString(value, nextInitVector));
                        AclManager.updateAclField(ctx, acl, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR, nextInitVector);
                    } else {
                        ctx.delete(field);
                        req.set("is-mtg-passcode-req", false);
                    }
                }
                else
                {
                    ctx.delete(field);
                }

                // For recordings the request flag is always set to false when this branch ends, so
                // any later reads of the request see the passcode as not required.
                req.set("is-mtg-passcode-req", false);
            } else if(value != null && value.length() != 0) {
                // Passcode not required: delete it
                if(req.contains("is-mtg-passcode-req") && !req.getBoolean("is-mtg-passcode-req")) {
                    ctx.delete(field);
                    return;
                }

                // Non-recordings use the configured maximum length instead of the fixed 4 to 12
                // range, and a too-long or non-alphanumeric value gives a Missing error.
                if ((value.length() > ConfigProperty.MAX_MEETING_PASSCODE_LENGTH) ||
                    !value.matches("[\\p{Alnum}]*")) {
                    throw new StatusException.Invalid.Missing(FieldName.AF_MEETING_PASSCODE, 0);
                }

                String nextInitVector = CryptoUtil.getRandomInitVector();
                value = CryptoUtil.encryptAESString(value, nextInitVector);
                field.set(AclField.VALUE, "#V1#" + value);
                AclManager.updateAclField(ctx, acl, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR, nextInitVector);
            } else {
                if(req.contains("is-mtg-passcode-req") && req.getBoolean("is-mtg-passcode-req")) {
                    throw new StatusException.Invalid.Missing(FieldName.AF_MEETING_PASSCODE, 0);
                }
                ctx.delete(field);
            }
        }

        /**
         * Reads every row of the request again. For each restriction field the value of the last
         * row wins, and the nix value is never taken from a row, so it stays "".
         */
        private void validateApplicationSharingRestrictionFields(ActionRequest req, List<StatusException> validationErrors) throws Exception {
            String windowsApplicationRestrictionValue = "", nixApplicationRestrictionValue = "", macApplicationRestrictionValue = "";
            String applicationSharingRestrictionOptionValue = "";
            boolean toCheckWindowsApplicationRestriction=false, toCheckMacApplicationRestriction=false, toCheckApplicationSharingRestrictionOption=false;

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Row row = i.next();
                String fName = row.getString(AclField.FIELD_ID);
                String value = row.getString(AclField.VALUE);
                if (fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_WIN)) {
                    toCheckWindowsApplicationRestriction = true;
                    windowsApplicationRestrictionValue = value;
                } else if (fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_MAC)) {
                    toCheckMacApplicationRestriction = true;
                    macApplicationRestrictionValue =value;
                } else if (fName.equals(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_OPTION)) {
                    toCheckApplicationSharingRestrictionOption = true;
                    applicationSharingRestrictionOptionValue = value;
                }
            }

            // An option value other than blacklist or whitelist, compared without case, gives a
            // format error, and the lists are then not checked at all.
            if (toCheckApplicationSharingRestrictionOption && !applicationSharingRestrictionOptionValue.equalsIgnoreCase("blacklist") && !applicationSharingRestrictionOptionValue.equalsIgnoreCase("whitelist")) {
                validationErrors.add(new StatusException.Invalid.Format(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_OPTION, 0));
            }
            else {
                // The lists are checked only when at least one OS list was sent, and blank lists
                // are allowed only under blacklist.
                if (toCheckWindowsApplicationRestriction || toCheckMacApplicationRestriction) {
                    boolean isBlankValueAllowed = false;
                    if (applicationSharingRestrictionOptionValue.equalsIgnoreCase("blacklist")) {
                        isBlankValueAllowed = true;
                    }

                    StatusException.Invalid winException = null, macException = null;

                    if (toCheckWindowsApplicationRestriction) {
                        try {
                            validateApplicationRestrictionList(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_WIN, windowsApplicationRestrictionValue, isBlankValueAllowed);
                        } catch (StatusException.Invalid e) {
                            winException = e;
                        }
                    }

                    if (toCheckMacApplicationRestriction) {
                        try {
                            validateApplicationRestrictionList(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_MAC, macApplicationRestrictionValue, isBlankValueAllowed);
                        } catch (StatusException.Invalid e) {
                            macException = e;
                        }
                    }


                    // When blanks are not allowed and at least one list is non-blank, the error
                    // for a blank list is dropped. For example, a valid Windows list with an empty
                    // Mac list reports nothing, while two blank lists keep both errors.
                    if (!isBlankValueAllowed && (winException != null || macException != null) &&
                        //need execution of below code only if any of the os field is not blank
                        (windowsApplicationRestrictionValue.trim().length() != 0 || macApplicationRestrictionValue.trim().length() != 0 )
                        //if one OS value is set and the other is blank we want error only for the set one
                    ) {
                        if (winException != null && windowsApplicationRestrictionValue.trim().length() == 0) {
                            winException = null;
                        }
                        if (macException != null && macApplicationRestrictionValue.trim().length() == 0) {
                            macException = null;
                        }
                    }

                    if (winException != null) {
                        validationErrors.add(winException);
                    }

                    if (macException != null) {
                        validationErrors.add(macException);
                    }


                    try {
                        // Under blacklist, every list being empty is a format error on the option;
                        // lists that were not sent count as empty here.
                        validateApplicationRestrictionOption(applicationSharingRestrictionOptionValue, windowsApplicationRestrictionValue, macApplicationRestrictionValue, nixApplicationRestrictionValue);
                    } catch (StatusException.Invalid e) {
                        validationErrors.add(e);
                    }
                }
            }
        }
    }

    /**
     * The values of an acl's multi-valued fields (the account's cost centers, its chargebacks'
     * not-assigned value) that are not disabled: of acl-id or filter-acl-id, else of the account;
     * readable without view permission, like these fields in acl-field-info.
     */
    private static class AclMultiFieldList extends ActionHandler {
        public String getName() { return "acl-multi-field-list"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 1; }
        public String getModuleId() { return "ACL"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // When no filter-acl-id is given, it is set on the request to acl-id or, failing that,
            // to the caller's account before the filter is built.
            if (!req.contains("filter-acl-id"))
                req.set("filter-acl-id", req.contains(Acl.ID) ? req.getId(Acl.ID) : ctx.getAccount());
            resp.add("acl-multi-field-list", "acl-multi-field", AccountDAL.getAclMultiFieldList(ctx, new Filter(req)));
        }
    }

    /** Adds a value of a multi-valued field to an acl (default: the account); once per value. */
    private static class AclMultiFieldUpdate extends ActionHandler {
        public String getName() { return "acl-multi-field-update"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 1; }
        public String getModuleId() { return "ACL"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The acl defaults to the caller's account and needs modify permission. Only a new
            // row, one without AclMultiField.ID, is checked for an existing row with the same
            // field id and value, using a fresh request whose only filter is filter-field-id.
            AclMultiField field = new AclMultiField(req);
            if (!field.contains(AclMultiField.ACL_ID))
                field.set(AclMultiField.ACL_ID, ctx.getAccount());
            ctx.checkPermissions(8L, field.getId(AclMultiField.ACL_ID));
            ActionRequest sameField = new ActionRequest(new HashMap<String, String[]>(), ctx);
            sameField.set("filter-field-id", field.getId(AclMultiField.FIELD_ID));
            if (!field.contains(AclMultiField.ID)
                    && AccountDAL.isExistingAclMultiField(ctx, field.getId(AclMultiField.ACL_ID), new Filter(sameField), field.getString(AclMultiField.VALUE)))
                throw new StatusException.Invalid.Duplicate(AclMultiField.VALUE, 0);
            ctx.update(field);
            resp.add("acl-multi-field", field);
        }
    }

    /**
     * The fields of an account (account-id, else the caller's; AccountDAL.getAccountFields), as
     * filtered and sorted (filter-is-required): read by the room with the host ticket and by the
     * console, which refuses an empty directory mapping of a required field.
     */
    private static class CustomFields extends ActionHandler {
        public String getName() { return "custom-fields"; }
        public int getUpdate() { return 1; }
        public long getAccess() { return 5; }
        public String getModuleId() { return "ACL"; }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // No permission check is made here; the account comes from the request or from the
            // caller.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            resp.add("custom-fields", "field", AccountDAL.getAccountFields(ctx, accountId, null, new Filter(req)));
        }
    }

    /**
     * The acl-field-delete action deletes the listed fields of one acl.
     */
    private static class AclFieldDelete extends ActionHandler {

        public String getName() {
            return "acl-field-delete";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5;
        }

        public String getModuleId() {
            return "ACL";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception {
            try {
                ctx.checkPermissions(8L, req.getId(Acl.ID));
            } catch (Exception ae) {
                // The limited-admin fallback applies only when the acl is the caller's own
                // account, and then it needs the account permission shown.
                if (ctx.getAccount().getDatabaseId() != req.getId(Acl.ID).getDatabaseId()
                    || !ctx.isLimitedAdmin()) {
                    throw ae;
                }

                ctx.checkPermissions(
                        17592186044416L,
                        ctx.getAccount());

            }
            Id acl = req.getId(Acl.ID);

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext()) {
                Row row = i.next();

                // The first row without a field id ends the loop, so any rows after it are not
                // deleted.
                if (!row.contains(AclField.FIELD_ID))
                    break;

                AclField field = new AclField();
                field.set(AclField.ID, acl);
                field.set(AclField.FIELD_ID, row.getId(AclField.FIELD_ID));

                ctx.delete(field);
            }
        }
    }

    /**
     * Writes one field value through ctx.update; validateMeetingPasscode uses it to store the init
     * vector next to the encrypted passcode.
     */
    public static void updateAclField(Context ctx, Id acl, String fieldId, String fieldValue) throws Exception {
        AclField aclField = new AclField();
        aclField.set(AclField.ID, acl);
        aclField.set(AclField.FIELD_ID, fieldId);
        aclField.set(AclField.VALUE, fieldValue);
        ctx.update(aclField);
    }

    /**
     * Removes spaces, tabs, newlines, parentheses, dots, hyphens and square brackets and keeps
     * every other character, so "[12].34-56" becomes "123456" and a leading + stays.
     */
    private static String formatPhoneNumber(String phoneNumber) {
        StringTokenizer tokenizer = new StringTokenizer(phoneNumber,
                " \t\n().-[]");
        StringBuilder cleanedPhoneNumber = new StringBuilder();
        while (tokenizer.hasMoreTokens()) {
            cleanedPhoneNumber.append(tokenizer.nextToken());
        }
        return cleanedPhoneNumber.toString();
    }

    public static boolean isChildAcl(Context ctx, Id parent, Id child)
            throws Exception {
        return ACLDAL.isChildAcl(ctx, parent, child);
    }

    public static TimeZone getTimeZone(Context ctx, Id aclId) throws Exception {
        return ACLDAL.getTimeZone(ctx, aclId);
    }

    public static void copyAclFields(Context ctx, Id srcAcl, Id destAcl)
            throws Exception {
        ACLDAL.copyAclFields(ctx, srcAcl, destAcl);
    }

    /**
     * The public entry point starts the recursive purge at depth 0.
     */
    public static void purgeAcl(Context ctx, Id acl) throws Exception {
        AclManager.purgeAcl(ctx, acl, 0);
    }

    public static String getAclFieldValue(Context ctx, Id acl, String filter)
            throws Exception {
        return ACLDAL.getAclFieldValue(ctx, acl, filter);
    }

    /**
     * A missing row gives null instead of NoData, so callers see null both for an absent field and
     * for a stored null value.
     */
    public static String getAclFieldValueByAclId(Context ctx, Id acl, String field) throws Exception{
        try {
            Row aclValue = ACLDAL.getAclFieldValueById(ctx, acl, field);
            return aclValue.getString(AclField.VALUE);
        } catch (StatusException.NoData sn) {
            return null;
        }
    }

    public static void resetRetryCounter(Context ctx, Id acl) throws Exception {
        AclField aclField = new AclField();
        aclField.set(AclField.ID, acl);
        aclField.set(AclField.FIELD_ID, FieldName.AF_AD_ACTION_RETRY_COUNT);
        // Sets the retry count field to 0 on the given acl.
        aclField.set(AclField.VALUE,0L);
        ctx.update(aclField);
    }

    private static void purgeAcl(Context ctx, Id acl, int depth)
            throws Exception {
        // Nesting deeper than 30 levels below the starting acl, or a cycle that causes it, stops
        // the purge with IllegalParent; acls already purged by then stay purged.
        if (depth > 30) {
            logger.error("AclManager Acl " + acl.getDatabaseId()
                    + " cannot be purged because of either cyclic parent "
                    + "relationships or deep parenting.");
            throw new StatusException.Invalid.IllegalParent(Acl.ID, 4);
        }

        int j;

        // Children are fetched again in each round and purged depth-first, until a fetch returns
        // none or 100 rounds have passed; the acl itself is purged after the loop in either case.
        for (j = 0; j < 100; j++) {
            Rows children = ACLDAL.getChildren(ctx, acl, true);
            if (children.rowCount() == 0) {
                break;
            }

            Iterator<Row> iter = children.iterator();
            while (iter.hasNext()) {
                Row child = iter.next();

                // A child with the same id as its parent would recurse without end, so it is
                // rejected at once.
                if (child.getId(Acl.ID).getDatabaseId() == acl.getDatabaseId()) {
                    logger.error("AclManager Acl " + child.getString(Acl.ID)
                            + " is a parent of itself");
                    throw new StatusException.Invalid.IllegalParent(Acl.ID, 4);
                }

                AclManager.purgeAcl(ctx, child.getId(Acl.ID), depth + 1);
            }
        }

        ACLDAL.purgeAcl(ctx, acl);
    }

    /**
     * Under blacklist, all three lists being empty throws a format error on the option; whitelist
     * and any other value pass here.
     */
    private static void validateApplicationRestrictionOption( String applicationSharingRestrictionOptionValue,
                                                              String windowsApplicationRestrictionValue,
                                                              String macApplicationRestrictionValue,
                                                              String nixApplicationRestrictionValue) throws Exception {

        if(applicationSharingRestrictionOptionValue.equalsIgnoreCase("blacklist") &&
              windowsApplicationRestrictionValue.length()==0 && macApplicationRestrictionValue.length()==0 && nixApplicationRestrictionValue.length()==0){
            throw new StatusException.Invalid.Format(FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_OPTION, 0);

        }
    }

    /**
     * Checks one colon-separated list. Null gives Missing; empty passes only when blanks are
     * allowed and otherwise gives Range(0, 0, 450), as does a value longer than 450; a leading or
     * trailing colon, or an empty or space-only entry such as in "a::b" or "a: :b", gives Format.
     * For example, "notepad.exe:calc.exe" passes.
     */
    private static void validateApplicationRestrictionList(String fieldName, String value, boolean isBlankListAllowed) throws Exception {
        final String SEPERATOR = ":";

        if (value == null) {
            throw new StatusException.Invalid.Missing(fieldName, 0);
        }
        else if (value.length() == 0) {
            if (isBlankListAllowed) {
                return;
            }
            else {
                throw new StatusException.Invalid.Range(fieldName, 0, 0, 450);
            }
        }
        else if (value.length() > 450) {
            throw new StatusException.Invalid.Range(fieldName, 0, 0, 450);
        }
        // Rejecting edge separators first matters because split drops trailing empty strings, so
        // "a:" would otherwise pass the entry check.
        if (value.startsWith(SEPERATOR) || value.endsWith(SEPERATOR)) {
            throw new StatusException.Invalid.Format(fieldName, 0);
        }

        String[] listArray = value.split(SEPERATOR);
        for (String entry: listArray) {
            if(entry.trim().equals("")) {
                throw new StatusException.Invalid.Format(fieldName, 0);
            }
        }

        if ( fieldName.equals( FieldName.AF_MEETING_APPLICATION_SHARING_RESTRICTION_WIN ) ) {
            // Only the Windows list is checked for these path and wildcard characters; the Mac
            // list allows them.
            char[] windowsEscapeCharactors = {'\\', '/', '?', '*', '\"', '<', '>', '|'} ;
            for ( char windowsEscapeChar : windowsEscapeCharactors ) {
                if ( value.indexOf( windowsEscapeChar )>-1 ) {
                    throw new StatusException.Invalid.Format(fieldName, 0);
                }
            }
        }
        return;
    }

    /**
     * Valid means 4 to 12 characters, all ASCII letters or digits, because \p{Alnum} matches only
     * ASCII by default. For example "abc1" passes, while "abc" and "abc-12" fail.
     */
    public static boolean validatePasscode(String value) {
        boolean isInvalid = value == null ||
            value.length() < 4 ||
            value.length() > 12 ||
            !value.matches("[\\p{Alnum}]*");
        return !isInvalid;
    }

    /*
     * These acl field validations are for sku version 23.
     */
    private static void validateAclFieldsForSku23(Context ctx, Id aclId ,String fieldName) throws Exception {
        // The first group of field names is refused outright. The second group is refused when the
        // acl is a sku23 account or cannot be fetched as an account, so these fields can only be
        // set on existing non-sku23 accounts.
        if(fieldName.equalsIgnoreCase(FieldName.AF_NAMED_BASE_PLAN_TYPE) ||
                fieldName.equalsIgnoreCase(FieldName.AF_NAMED_UPGRADE_500_ENABLED) ||
                fieldName.equalsIgnoreCase(FieldName.AF_NAMED_UPGRADE_1000_ENABLED) ||
                fieldName.equalsIgnoreCase(FieldName.AF_NAMED_UPGRADE_1500_ENABLED) ||
                fieldName.equalsIgnoreCase(FieldName.AF_EDUCATION_PLAN) ||
                fieldName.equalsIgnoreCase(FieldName.AF_SHARED_EVENTS_QUOTA_UPDATE_TIMESTAMP)) {

            throw new StatusException.Invalid.NotAllowed(fieldName, 0);

        } else if(fieldName.equalsIgnoreCase(FieldName.AF_BURST_PACK_ENABLED) || 
                fieldName.equalsIgnoreCase(FieldName.AF_PRICING_MODEL_MEETING) ||
                fieldName.equalsIgnoreCase(FieldName.AF_PRICING_MODEL_TRAINING) ) {

            // Not allowed for sku version 23 accounts or unknown accounts.
            Account account = new Account(aclId);

            try {
                ctx.fetch(account);
                if(ctx.isSku23(aclId)) {
                    throw new StatusException.Invalid.NotAllowed(fieldName, 0);
                }
            } catch (StatusException.NoData ex) {
                // Account doesn't exist
                throw new StatusException.Invalid.NotAllowed(fieldName, 0);
            }

        }

    }

    /**
     * The acl must be the account itself, and the account's type must be one of the four template
     * types. The caller then needs the template permission on the acl, and a missing account gives
     * Denied instead of NoData.
     */
    private static void checkPermissionsAclFieldUpdateForAccountTemplate(Context ctx, Id accountId, Id aclId) throws Exception {
        if(accountId.getDatabaseId() != aclId.getDatabaseId()) {
            throw new StatusException.NoAccess.Denied();

        }
        Account account = new Account(accountId);

        try{
            Row accountInfo =ctx.fetch(account);
            String accountType = accountInfo.getString(Account.TYPE);
            if(!accountType.equals(Account.TYPE_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_DEFAULT_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_LICENSED_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_DEFAULT_LICENSED_TEMPLATE)){
                throw new StatusException.NoAccess.Denied();
            }
            ctx.checkPermissions(9007199254740992L,aclId);
        }catch(StatusException.NoData ex) {
            // Account doesn't exist
            throw new StatusException.NoAccess.Denied();
        }

    }

    /**
     * aclId is the new acl's parent here. That parent's own parent must be the given account,
     * which must be a template-type account, and the caller needs the template permission on the
     * parent. A missing parent acl throws from the fetch before the try, so it is not turned into
     * Denied.
     */
    private static void checkPermissionsAclCreateForAccountTemplate(Context ctx, Id accountId, Id aclId) throws Exception {
        Acl acl = new Acl(aclId);
        Row aclInfo = ctx.fetch(acl);


        if(accountId.getDatabaseId() != aclInfo.getId(Acl.PARENT_ID).getDatabaseId()) {
            throw new StatusException.NoAccess.Denied();

        }
        Account account = new Account(accountId);

        try{
            Row accountInfo =ctx.fetch(account);
            String accountType = accountInfo.getString(Account.TYPE);
            if(!accountType.equals(Account.TYPE_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_DEFAULT_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_LICENSED_TEMPLATE) &&
                    !accountType.equals(Account.TYPE_DEFAULT_LICENSED_TEMPLATE)){
                throw new StatusException.NoAccess.Denied();
            }
            ctx.checkPermissions(9007199254740992L, aclInfo.getId(Acl.ID));
        }catch(StatusException.NoData ex) {
            // Account doesn't exist
            throw new StatusException.NoAccess.Denied();
        }
    }
}
