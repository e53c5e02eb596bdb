package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.ScoAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Access to the acl tables: acls and their rollup (PPS_ACLS, PPS_ACL_ROLLUP), named field values
 * (PPS_ACL_FIELDS), permission entries (PPS_ACL_ENTRIES), quotas (PPS_ACL_QUOTAS and their history)
 * and the acl preferences.
 *
 * A quota of an acl is the row of that type held by the acl itself or by its nearest ancestor in
 * PPS_ACL_ROLLUP (an account holds the quotas of all its scos, a tree those of its rooms).
 */
public class ACLDAL {

    private static final Logger logger = LogManager.getLogger(ACLDAL.class);

    /** PPS_ENUM_QUOTAS.TYPE of a quota that starts again every month. */
    public static final long QUOTA_TYPE_MONTHLY = 1L;

    /** Threshold and concurrent usage entries of the quotas. */
    private static final String THRESHOLD_TABLE = "pps_quota_threshold_entries";

    /** Prefix of an encrypted meeting passcode. */
    private static final String PASSCODE_PREFIX = "#V1#";

    // ------------------------------------------------------------------ acl fields

    /**
     * The value of the named field of the acl as a row with "value"; NoData when the acl has no
     * such field.
     */
    public static Row getAclFieldValueById(Context ctx, Id aclId, String fieldName) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT acl_id, field_id, value FROM pps_acl_fields WHERE acl_id = ? AND field_id = ?");
        ps.setId(1, aclId);
        // fieldId accepts either a field's xml name or its number.
        ps.setLong(2, fieldId(fieldName));
        return ps.getRow();
    }

    /**
     * The value of the named field of the acl, or null when the acl has no such field.
     */
    public static String getAclFieldValue(Context ctx, Id aclId, String fieldName) throws Exception {
        try {
            return getAclFieldValueById(ctx, aclId, fieldName).getString(AclField.VALUE);
        } catch (StatusException.NoData e) {
            return null;
        }
    }

    /**
     * The values of one field for several acls (principal ids as text), keyed by acl id. Acls
     * without the field are left out.
     */
    public static Map<String, String> getAclFieldValuesMap(Context ctx, List<String> aclIds, String fieldName) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        // An empty list returns at once with no query; "IN ()" would not be valid SQL.
        if (aclIds == null || aclIds.isEmpty()) {
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT acl_id, value FROM pps_acl_fields WHERE field_id = ? AND acl_id IN (");
        appendPlaceholders(sql, aclIds.size());
        sql.append(")");
        Statement ps = ctx.prepareStatement(sql.toString());
        int index = 1;
        ps.setLong(index++, fieldId(fieldName));
        for (String aclId : aclIds) {
            ps.setLong(index++, aclId);
        }
        for (Row row : ps.getRows().toList()) {
            result.put(row.getString(AclField.ID), row.getString(AclField.VALUE));
        }
        return result;
    }

    /**
     * All fields of an acl by name: rows with "name" (the field's xml name), "field-id" and
     * "value".
     */
    public static Rows getFields(Context ctx, Id aclId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT fn.xml_name AS name, af.field_id, af.value "
                + "FROM pps_acl_fields af, pps_field_names fn "
                + "WHERE af.acl_id = ? AND fn.field_id = af.field_id");
        ps.setId(1, aclId);
        return ps.getRows();
    }

    /**
     * As getFields(Context, Id) for a key given as text. A key that is not a number is no acl and
     * has no fields.
     */
    public static Rows getFields(Context ctx, String aclId) throws Exception {
        final long id;
        try {
            // Surrounding blanks are trimmed, so " 42 " is read as 42. Text that is not a number
            // gives no rows instead of an exception.
            id = Long.parseLong(aclId.trim());
        } catch (NumberFormatException e) {
            return Rows.getRows(Collections.<Row>emptyList());
        }
        return getFields(ctx, () -> id);
    }

    /**
     * The acls of the current account that have the field (xml name or number), with their
     * values ("acl" rows of acl-field-list).
     */
    public static Rows fieldList(Context ctx, String fieldId, Filter filter) throws Exception {
        // ctx.getAccount() becomes parameter 2, so only acls below the current account's rollup
        // are listed.
        Statement ps = ctx.prepareStatement("SELECT * FROM (" + accountFieldsSql() + ") x WHERE 1 = 1", filter);
        ps.setLong(1, fieldId(fieldId));
        ps.setId(2, ctx.getAccount());
        return ps.getRows();
    }

    /**
     * As fieldList for the meeting passcode, with each passcode decrypted by the init vector
     * stored with it.
     */
    public static Rows decryptedFieldList(Context ctx, Filter filter) throws Exception {
        Rows rows = fieldList(ctx, FieldName.AF_MEETING_PASSCODE, filter);
        List<Row> result = new ArrayList<Row>();
        for (Row row : rows.toList()) {
            String value = row.getString(AclField.VALUE);
            // Only values with the passcode prefix are decrypted, and only when an init vector is
            // stored. Every other value is returned as stored.
            if (value != null && value.startsWith(PASSCODE_PREFIX)) {
                String initVector = getPasscodeInitVectorValue(ctx, row.getId(AclField.ID));
                if (initVector != null) {
                    row.set(AclField.VALUE, CryptoUtil.decryptAESString(value, initVector));
                }
            }
            result.add(row);
        }
        return Rows.getRows(result);
    }

    /**
     * The fields of an acl whose xml name contains the given text.
     */
    public static Rows getAclFieldInfo(Context ctx, Id aclId, String likeFieldName) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT af.acl_id, af.field_id, af.value "
                + "FROM pps_acl_fields af, pps_field_names fn "
                + "WHERE af.acl_id = ? AND fn.field_id = af.field_id AND fn.xml_name LIKE ?");
        ps.setId(1, aclId);
        ps.setString(2, "%" + likeFieldName + "%");
        return ps.getRows();
    }

    /**
     * The PPS_FIELD_NAMES row of a field id; NoData for an unknown id.
     */
    public static Row getFieldName(Context ctx, Id fieldId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT field_id, xml_name, version FROM pps_field_names WHERE field_id = ?");
        ps.setId(1, fieldId);
        return ps.getRow();
    }

    /**
     * Gives a link the field values of its source: fields the link has are set to the source's
     * value, fields it lacks are added.
     */
    public static void updateExistingAclFields(Context ctx, Id sourceAcl, Id linkAcl) throws Exception {
        // Only fields that both acls have are updated, so the subquery always finds a source row.
        // copyAclFields then adds the fields the link lacks.
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_fields SET value = "
                + "(SELECT s.value FROM pps_acl_fields s WHERE s.acl_id = ? AND s.field_id = pps_acl_fields.field_id) "
                + "WHERE acl_id = ? AND field_id IN (SELECT field_id FROM pps_acl_fields WHERE acl_id = ?)");
        ps.setId(1, sourceAcl);
        ps.setId(2, linkAcl);
        ps.setId(3, sourceAcl);
        ps.executeUpdates();
        copyAclFields(ctx, sourceAcl, linkAcl);
    }

    /**
     * Copies the fields of srcAcl to destAcl; fields destAcl already has keep their value.
     */
    public static void copyAclFields(Context ctx, Id srcAcl, Id destAcl) throws Exception {
        // NOT EXISTS keeps an (acl, field) pair from being inserted twice.
        Statement ps = ctx.prepareStatement("INSERT INTO pps_acl_fields (acl_id, field_id, value) "
                + "SELECT ?, s.field_id, s.value FROM pps_acl_fields s WHERE s.acl_id = ? "
                + "AND NOT EXISTS (SELECT 1 FROM pps_acl_fields d WHERE d.acl_id = ? AND d.field_id = s.field_id)");
        ps.setId(1, destAcl);
        ps.setId(2, srcAcl);
        ps.setId(3, destAcl);
        ps.executeUpdates();
    }

    /**
     * The acl (as "acl-id") whose field has the given value; NoData when none has.
     */
    public static Row getAclIdByFieldValueTC(Context ctx, String fieldName, String value) throws Exception {
        // When several acls share the value, the lowest acl id is returned.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 acl_id FROM pps_acl_fields WHERE field_id = ? AND value = ? ORDER BY acl_id");
        ps.setLong(1, fieldId(fieldName));
        ps.setString(2, value);
        return ps.getRow();
    }

    /**
     * The init vector the meeting passcode of the acl is encrypted with, or null.
     */
    public static String getPasscodeInitVectorValue(Context ctx, Id aclId) throws Exception {
        String value = getAclFieldValue(ctx, aclId, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
        // A blank init vector counts as none.
        return (value == null || value.trim().isEmpty()) ? null : value;
    }

    /**
     * Encrypts the recording passcode with a new init vector and stores both.
     */
    public static void updateRecPasscodeAndInitVector(Context ctx, Row sco, String recPasscode) throws Exception {
        Id scoId = sco.getId(Sco.ID);
        // Each call uses a new random init vector, so the passcode and its vector are always
        // written as a pair. decryptedFieldList returns a passcode without its vector undecrypted.
        String initVector = CryptoUtil.getRandomInitVector();
        AclField passcode = new AclField(scoId, FieldName.AF_MEETING_PASSCODE);
        passcode.set(AclField.VALUE, PASSCODE_PREFIX + CryptoUtil.encryptAESString(recPasscode, initVector));
        ctx.update(passcode);
        AclField initVectorField = new AclField(scoId, FieldName.AF_MEETING_PASSCODE_INIT_VECTOR);
        initVectorField.set(AclField.VALUE, initVector);
        ctx.update(initVectorField);
    }

    /**
     * Takes the recording process lock of a sco: the lock field is written with currentTs when it
     * is missing or holds a time before expiryTs. Returns the number of rows written (0: another
     * process holds the lock).
     */
    public static int tryAcquireRecordingProcessLock(Context ctx, Id scoId, Long currentTs, Long expiryTs) throws Exception {
        // The update wins only when the stored time is missing or older than expiryTs. For
        // example, with currentTs 1000 and expiryTs 400, a stored 300 is overwritten. A stored 500
        // is left alone, and 0 is returned.
        long field = fieldId(FieldName.AF_RECORDING_PROCESS_TS);
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_fields SET value = ? "
                + "WHERE acl_id = ? AND field_id = ? AND (value IS NULL OR CAST(value AS BIGINT) < ?)");
        ps.setString(1, String.valueOf(currentTs));
        ps.setId(2, scoId);
        ps.setLong(3, field);
        ps.setLong(4, expiryTs);
        int count = ps.executeUpdates();
        if (count > 0) {
            return count;
        }
        // This is reached only when nothing was updated. If the field row is missing, it is
        // inserted and 1 is returned. If the row exists, the lock is held and 0 is returned.
        ps = ctx.prepareStatement("INSERT INTO pps_acl_fields (acl_id, field_id, value) "
                + "SELECT ?, ?, ? WHERE NOT EXISTS (SELECT 1 FROM pps_acl_fields WHERE acl_id = ? AND field_id = ?)");
        ps.setId(1, scoId);
        ps.setLong(2, field);
        ps.setString(3, String.valueOf(currentTs));
        ps.setId(4, scoId);
        ps.setLong(5, field);
        return ps.executeUpdates();
    }

    // ------------------------------------------------------------------ acls

    /**
     * True when child is parent or lies below it.
     */
    public static boolean isChildAcl(Context ctx, Id parent, Id child) throws Exception {
        // The same acl counts as its own child, with no query needed.
        if (parent.getDatabaseId() == child.getDatabaseId()) {
            return true;
        }
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(
                "SELECT acl_id FROM pps_acl_rollup WHERE acl_id = ? AND parent_acl_id = ?"));
        ps.setId(1, child);
        ps.setId(2, parent);
        return exists(ps);
    }

    /**
     * The children of an acl ("acl-id"): with immediateOnly those whose parent it is, otherwise
     * all acls below it.
     */
    public static Rows getChildren(Context ctx, Id aclId, boolean immediateOnly) throws Exception {
        Statement ps = ctx.prepareStatement(immediateOnly
                ? "SELECT acl_id, parent_acl_id FROM pps_acls WHERE parent_acl_id = ?"
                : "SELECT acl_id, depth FROM pps_acl_rollup WHERE parent_acl_id = ? AND depth > 0 ORDER BY depth DESC");
        ps.setId(1, aclId);
        return ps.getRows();
    }

    /**
     * Deletes an acl with its fields, entries (on it and for it), quotas, preferences and rollup
     * rows.
     */
    public static void purgeAcl(Context ctx, Id aclId) throws Exception {
        // Dependent rows are deleted before the pps_acls row. A statement containing " OR " gets
        // the id bound twice, so a new delete with " OR " must have exactly two placeholders.
        String[] deletes = {
                "DELETE FROM pps_acl_fields WHERE acl_id = ?",
                "DELETE FROM pps_acl_entries WHERE acl_id = ? OR principal_id = ?",
                "DELETE FROM pps_acl_quotas WHERE acl_id = ?",
                "DELETE FROM pps_acl_preferences WHERE acl_id = ?",
                "DELETE FROM pps_acl_rollup WHERE acl_id = ? OR parent_acl_id = ?",
                "DELETE FROM pps_acls WHERE acl_id = ?"
        };
        for (String sql : deletes) {
            Statement ps = ctx.prepareStatement(sql);
            ps.setId(1, aclId);
            if (sql.indexOf(" OR ") > 0) {
                ps.setId(2, aclId);
            }
            ps.executeUpdates();
        }
    }

    /**
     * The time zone set on the acl or its nearest ancestor; the context's when none is set.
     */
    public static TimeZone getTimeZone(Context ctx, Id aclId) throws Exception {
        // The acl's own preference sorts first at COALESCE depth 0, then ancestors by rising
        // depth. So the nearest time zone that is set wins.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 t.java_id "
                + "FROM pps_acl_preferences p "
                + "JOIN pps_enum_time_zones t ON t.time_zone_id = p.time_zone_id "
                + "LEFT OUTER JOIN pps_acl_rollup r ON r.acl_id = ? AND r.parent_acl_id = p.acl_id "
                + "WHERE (p.acl_id = ? OR r.acl_id IS NOT NULL) AND p.time_zone_id IS NOT NULL "
                + "ORDER BY COALESCE(r.depth, 0)");
        ps.setId(1, aclId);
        ps.setId(2, aclId);
        try {
            return TimeZone.getTimeZone(ps.getRow().getString("java-id"));
        } catch (StatusException.NoData e) {
            // If no acl up the tree has a time zone, the context's own time zone is used.
            return ctx.getTimezone();
        }
    }

    /**
     * The time zone of a PPS_ENUM_TIME_ZONES id; NoData for an unknown id.
     */
    public static TimeZone getTimeZoneByTimeZoneId(Context ctx, Id timeZoneId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 java_id FROM pps_enum_time_zones WHERE time_zone_id = ?");
        ps.setId(1, timeZoneId);
        // TimeZone.getTimeZone returns GMT for a java id it does not know.
        return TimeZone.getTimeZone(ps.getRow().getString("java-id"));
    }

    /**
     * True when the public (anonymous) principal has a permission other than denied on the room.
     */
    public static boolean isRoomPublic(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(
                "SELECT acl_id FROM pps_acl_entries WHERE acl_id = ? AND principal_id = ? AND permission_id <> ?"));
        ps.setId(1, scoId);
        ps.setLong(2, Principal.ENUM_IDS.getEnumValue(Principal.ID_PUBLIC));
        ps.setLong(3, AclEntry.ENUM_PERM.getEnumValue(AclEntry.DENIED));
        return exists(ps);
    }

    /**
     * The unexpired access key; NoData when the key is unknown or expired.
     */
    public static AccessKey getAccessKey(Context ctx, String key) throws Exception {
        // Expiry is compared with GETUTCDATE, so date_expired is read as UTC. A null date_expired
        // never expires.
        Statement ps = ctx.prepareStatement("SELECT acl_id, access_key, parent_acl_id, action, date_expired "
                + "FROM pps_access_keys WHERE access_key = ? AND (date_expired IS NULL OR date_expired > GETUTCDATE())");
        ps.setSensitiveString(1, key);
        return new AccessKey(ps.getRow());
    }

    /**
     * Kilobytes the undeleted assets of a sco take.
     */
    public static long getScoUserStorageKb(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT COALESCE(SUM(a.byte_count), 0) AS total_bytes FROM pps_assets a "
                + "WHERE a.asset_id IN (SELECT sa.asset_id FROM pps_sco_assets sa "
                + "WHERE sa.sco_id = ? AND (sa.deleted IS NULL OR sa.deleted = 0))");
        ps.setId(1, scoId);
        // Integer division rounds down. For example, 1,500 bytes gives 1 KB, and anything under
        // 1,024 bytes gives 0.
        return ps.getRow().getLong("total-bytes") / 1024L;
    }

    /**
     * Sets how the rooms of the current account launch: launchType is one of the launch features
     * (standard launch off, classic launch off, per-room settings), which replaces the other two;
     * 0 removes all three, so rooms launch in the standard view.
     */
    public static void changeRoomLaunchSettings(Context ctx, long launchType) throws Exception {
        long[] launchFeatures = {
                AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_APPLICATION_STANDARD_LAUNCH),
                AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_APPLICATION_CLASSIC_LAUNCH),
                AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_APPLICATION_ROOM_LAUNCH_SETTINGS)
        };
        // Only 0 or one of the three launch features is accepted; anything else is Invalid.Format.
        boolean known = launchType == 0L;
        for (long feature : launchFeatures) {
            known = known || feature == launchType;
        }
        if (!known) {
            throw new StatusException.Invalid.Format("launch-type", 1);
        }
        Id accountId = ctx.getAccount();
        // All three are always deleted first, so the account ends up with at most one launch
        // feature.
        Statement ps = ctx.prepareStatement("DELETE FROM pps_account_features WHERE account_id = ? AND feature_id IN (?, ?, ?)");
        ps.setId(1, accountId);
        ps.setLong(2, launchFeatures[0]);
        ps.setLong(3, launchFeatures[1]);
        ps.setLong(4, launchFeatures[2]);
        ps.executeUpdates();
        if (launchType != 0L) {
            AccountFeature feature = new AccountFeature();
            feature.set(AccountFeature.ID, accountId);
            feature.set(AccountFeature.FEATURE_ID, launchType);
            feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
            // A new feature runs from now until QUOTA_END_DATE.
            feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
            ctx.insert(feature);
        }
        // applyFeatures runs after every change, including a plain removal with 0.
        AccountManager.applyFeatures(ctx, accountId);
    }

    // ------------------------------------------------------------------ permissions

    /**
     * The principals of the current account with their permission on the acl (null without an
     * entry), plus the entries of the public and logged-in principals. With notNullOnly only
     * principals that have an entry.
     */
    public static Rows getPermissions(Context ctx, AclEntry acl, boolean notNullOnly, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM (" + permissionsSql(notNullOnly) + ") x WHERE 1 = 1", filter);
        // bindPermissions binds the acl, the account, then the public and logged-in principals, in
        // the order of permissionsSql.
        bindPermissions(ctx, ps, acl.getId(AclEntry.ID));
        return ps.getRows();
    }

    /**
     * The number of rows getPermissions gives ("count").
     */
    public static Row getPermissionsCount(Context ctx, AclEntry acl, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT COUNT(*) AS count FROM (" + permissionsSql(false) + ") x WHERE 1 = 1 {where_sql} ", filter);
        // notNullOnly is false here, so principals with no entry are counted too.
        bindPermissions(ctx, ps, acl.getId(AclEntry.ID));
        return ps.getRow();
    }

    /**
     * The explicit entries of a folder with their principals. With hasPasscode each row also says
     * whether the folder has a meeting passcode ("has-passcode").
     */
    public static Rows getFolderPermissions(Context ctx, Sco sco, boolean hasPasscode) throws Exception {
        Id scoId = sco.getId(Sco.ID);
        Statement ps = ctx.prepareStatement("SELECT e.principal_id, e.acl_id, e.permission_id, p.name, p.login, p.type, "
                + "p.has_children, p.is_primary "
                + "FROM pps_acl_entries e LEFT OUTER JOIN pps_principals p ON p.principal_id = e.principal_id "
                + "WHERE e.acl_id = ? ORDER BY e.principal_id");
        ps.setId(1, scoId);
        Rows rows = ps.getRows();
        if (!hasPasscode) {
            return rows;
        }
        // The passcode is looked up once for the folder, and the same flag is set on every row.
        boolean passcode = getAclFieldValue(ctx, scoId, FieldName.AF_MEETING_PASSCODE) != null;
        List<Row> result = new ArrayList<Row>();
        for (Row row : rows.toList()) {
            row.set("has-passcode", passcode);
            result.add(row);
        }
        return Rows.getRows(result);
    }

    /**
     * True when the id is a principal's.
     */
    public static boolean isPrincipal(Context ctx, Id aclId) throws Exception {
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(
                "SELECT principal_id FROM pps_principals WHERE principal_id = ?"));
        ps.setId(1, aclId);
        return exists(ps);
    }

    /**
     * True when an entry on the acl or an ancestor, for the principal or a group of it, denies the
     * bit.
     */
    public static boolean isExplicitlyDenied(Context ctx, Id aclId, String principal, long bit) throws Exception {
        // A single denying entry anywhere up the tree, for the principal or any of its groups, is
        // enough. For example, denied 6 with bit 2 is denied; with bit 1 it is not.
        Statement ps = ctx.prepareStatement("SELECT z.permissions_denied AS denied "
                + "FROM pps_acl_entries e "
                + "JOIN pps_permissions z ON z.permission_id = e.permission_id "
                + "WHERE (e.acl_id = ? OR e.acl_id IN (SELECT parent_acl_id FROM pps_acl_rollup WHERE acl_id = ?)) "
                + "AND (e.principal_id = ? OR e.principal_id IN (SELECT group_id FROM pps_group_member_rollup WHERE principal_id = ?))");
        ps.setId(1, aclId);
        ps.setId(2, aclId);
        ps.setLong(3, principal);
        ps.setLong(4, principal);
        for (Row row : ps.getRows().toList()) {
            // Entries whose permission has a null permissions_denied are skipped.
            if (!row.isNull("denied") && (row.getLong("denied") & bit) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the entries with the permission on the acl, except those of the given principals.
     */
    public static void deletePermissionsByPermissionId(Context ctx, String permissionId, Id aclId, Id[] principalsToIgnore) throws Exception {
        StringBuilder sql = new StringBuilder("DELETE FROM pps_acl_entries WHERE acl_id = ? AND permission_id = ?");
        int ignored = principalsToIgnore == null ? 0 : principalsToIgnore.length;
        // A null or empty ignore list adds no NOT IN clause, which could not be empty.
        if (ignored > 0) {
            sql.append(" AND principal_id NOT IN (");
            appendPlaceholders(sql, ignored);
            sql.append(")");
        }
        Statement ps = ctx.prepareStatement(sql.toString());
        int index = 1;
        ps.setId(index++, aclId);
        ps.setLong(index++, permissionId);
        for (int i = 0; i < ignored; i++) {
            ps.setId(index++, principalsToIgnore[i]);
        }
        ps.executeUpdates();
    }

    /**
     * The users in a group, directly or through its groups ("principal-id").
     */
    public static Rows getGroupMembers(Context ctx, String groupId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT DISTINCT p.principal_id "
                + "FROM pps_group_member_rollup g JOIN pps_principals p ON p.principal_id = g.principal_id "
                + "WHERE g.group_id = ? AND g.principal_id <> g.group_id AND p.has_children = 0 AND p.disabled IS NULL");
        ps.setLong(1, groupId);
        return ps.getRows();
    }

    /**
     * Records a permission change (invited, enrolled, ...) of a principal on a sco.
     */
    public static void recordPermissionActivity(Context ctx, String scoId, String assetId, String principalId, String activityType) throws Exception {
        Statement ps = ctx.prepareStatement("INSERT INTO pps_permission_activities "
                + "(sco_id, asset_id, principal_id, activity_type, date_created) VALUES (?, ?, ?, ?, GETUTCDATE())");
        ps.setLong(1, scoId);
        ps.setLong(2, assetId);
        ps.setLong(3, principalId);
        ps.setString(4, activityType);
        ps.executeUpdate();
    }

    /**
     * As recordPermissionActivity for each member row ("principal-id").
     */
    public static void recordPermissionActivity(Context ctx, String scoId, String assetId, Rows members, String activityType) throws Exception {
        // Each member gets its own insert, all with the same sco, asset and activity type.
        for (Row member : members.toList()) {
            recordPermissionActivity(ctx, scoId, assetId, member.getString(Principal.ID), activityType);
        }
    }

    /**
     * The output asset of the sco's latest version, or null.
     */
    public static String getLatestAssetId(Context ctx, String scoId) throws Exception {
        // Returns the output asset of the highest version.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 asset_id FROM pps_sco_assets "
                + "WHERE sco_id = ? AND asset_type = ? ORDER BY version DESC");
        ps.setLong(1, scoId);
        ps.setLong(2, ScoAsset.ENUM_TYPE.getEnumValue(ScoAsset.TYPE_OUTPUT));
        try {
            return ps.getRow().getString(ScoAsset.ASSET_ID);
        } catch (StatusException.NoData e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ quotas

    /**
     * The quota of the type for the acl (held by it or its nearest ancestor), whatever its dates;
     * NoData when there is none.
     */
    public static Row getQuota(Context ctx, Id aclId, String type) throws Exception {
        return findQuota(ctx, aclId, type, "");
    }

    /**
     * As getQuota, held by the nearest sco (the seminar license) above the acl.
     */
    public static Row getSeminarQuota(Context ctx, Id aclId, String type) throws Exception {
        // The holder must be a sco. The nearest sco with this quota wins, even if a nearer non-sco
        // acl holds one.
        return findQuota(ctx, aclId, type, " AND EXISTS (SELECT 1 FROM pps_scos s WHERE s.sco_id = q.acl_id)");
    }

    /**
     * The named webinar license quota over the acl, or null when it has none.
     */
    public static Row getNamedWebinarQuota(Context ctx, Id aclId) throws Exception {
        try {
            return findQuota(ctx, aclId, AclQuota.TYPE_NAMED_WEBINAR, "");
        } catch (StatusException.NoData e) {
            return null;
        }
    }

    /**
     * The current quota (not yet ended) of the type for the acl with used, limit and soft-limit;
     * NoQuota when there is none.
     */
    public static Row getNumberOfUsedSeatsAndLimit(Context ctx, Id aclId, String type) throws Exception {
        try {
            // Quotas whose date_end has passed are skipped. No match is reported as NoQuota rather
            // than NoData.
            return findQuota(ctx, aclId, type, " AND q.date_end > CURRENT_TIMESTAMP");
        } catch (StatusException.NoData e) {
            throw new StatusException.NoAccess.NoQuota(type);
        }
    }

    /**
     * True when the acl or an ancestor has a quota of the type, whatever its dates.
     */
    public static boolean hasLimit(Context ctx, Id aclId, String type) throws Exception {
        try {
            findQuota(ctx, aclId, type, "");
            return true;
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    /**
     * Adds count to the used amount of the acl's quota; NoQuota when there is none.
     */
    public static void incrementQuota(Context ctx, Id aclId, String type, long count) throws Exception {
        // The row changed is the one on the acl that holds the quota, not aclId itself. A null
        // used counts as 0, so used null plus count 3 gives 3.
        Id quotaAcl = quotaAcl(ctx, aclId, type);
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_quotas SET used = COALESCE(used, 0) + ? WHERE acl_id = ? AND quota_id = ?");
        ps.setLong(1, count);
        ps.setId(2, quotaAcl);
        ps.setLong(3, quotaType(type));
        ps.executeUpdates();
    }

    /**
     * Sets the used amount of the acl's quota; NoQuota when there is none.
     */
    public static void updateQuota(Context ctx, Id aclId, String type, long count) throws Exception {
        Id quotaAcl = quotaAcl(ctx, aclId, type);
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_quotas SET used = ? WHERE acl_id = ? AND quota_id = ?");
        ps.setLong(1, count);
        ps.setId(2, quotaAcl);
        ps.setLong(3, quotaType(type));
        ps.executeUpdates();
    }

    /**
     * NoQuota unless the acl's current quota has room for amount more.
     */
    public static void checkQuotaAvailable(Context ctx, Id aclId, String type, long amount) throws Exception {
        Row quota = getNumberOfUsedSeatsAndLimit(ctx, aclId, type);
        // A null used counts as 0. For example, with used 8 and limit 10, an amount of 2 passes
        // and 3 fails. Reaching the limit exactly is allowed.
        long used = quota.isNull(AclQuota.USED) ? 0L : quota.getLong(AclQuota.USED);
        if (used + amount > quota.getLong(AclQuota.LIMIT)) {
            throw new StatusException.NoAccess.NoQuota(type);
        }
    }

    /**
     * True when PPS_ENUM_QUOTAS marks the quota type as monthly.
     */
    public static boolean isMonthlyQuota(Context ctx, String type) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT type FROM pps_enum_quotas WHERE quota_id = ?");
        ps.setLong(1, quotaType(type));
        try {
            Row row = ps.getRow();
            // Only type 1 is monthly. A null type, or a quota id with no row, is not monthly.
            return !row.isNull("type") && row.getLong("type") == QUOTA_TYPE_MONTHLY;
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    /**
     * For a monthly quota whose month is over: true when amount fits in the limit the new month
     * starts with.
     */
    public static boolean monthlyQuotaCheck(Context ctx, String type, Id aclId, long amount) throws Exception {
        if (!isMonthlyQuota(ctx, type)) {
            return false;
        }
        Row quota;
        try {
            quota = findQuota(ctx, aclId, type, "");
        } catch (StatusException.NoData e) {
            return false;
        }
        Date dateEnd = quota.getDate(AclQuota.DATE_END);
        // True only when now is at or after date_end and amount fits the limit; used is not
        // considered. For example, with limit 100, an amount of 100 passes after date_end.
        return dateEnd != null && !ctx.getDate().before(dateEnd) && amount <= quota.getLong(AclQuota.LIMIT);
    }

    /**
     * acl-id, quota-id, dates, used and limit of the account's concurrent attendee quota; NoData
     * when it has none.
     */
    public static Row getQuotaDetailsForConcurrentMeetingParticipants(Context ctx, Id accountId) throws Exception {
        // Only the account's own row is read, with no ancestor lookup, unlike findQuota.
        Statement ps = ctx.prepareStatement("SELECT acl_id, quota_id, date_begin, date_end, used, limit, soft_limit "
                + "FROM pps_acl_quotas WHERE acl_id = ? AND quota_id = ?");
        ps.setId(1, accountId);
        ps.setLong(2, quotaType(AclQuota.TYPE_LIVE_USER));
        return ps.getRow();
    }

    /**
     * The quotas of the licenses, with the given columns (xml or column names).
     */
    public static Rows getAllQuotaFromLicenses(Context ctx, List<Id> licenses, List<String> columns) throws Exception {
        if (licenses == null || licenses.isEmpty()) {
            return Rows.getRows(Collections.<Row>emptyList());
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            String column = Dictionary.xmlToDb(columns.get(i));
            // Column names come from the caller and go into the SQL text. Each must match this
            // pattern after xmlToDb, or Invalid.Format is thrown.
            if (!column.matches("[A-Z][A-Z0-9_]*")) {
                throw new StatusException.Invalid.Format("column", 0);
            }
            sql.append(i == 0 ? "" : ", ").append(column);
        }
        sql.append(" FROM pps_acl_quotas WHERE acl_id IN (");
        appendPlaceholders(sql, licenses.size());
        sql.append(")");
        Statement ps = ctx.prepareStatement(sql.toString());
        int index = 1;
        for (Id license : licenses) {
            ps.setId(index++, license);
        }
        return ps.getRows();
    }

    /**
     * The latest history record of an acl's quota; NoData when it has none.
     */
    public static Row getLatestQuotaHistoryRecord(Context ctx, Id aclId, String quotaId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 history_id, acl_id, quota_id, date_begin, date_end, limit, soft_limit "
                + "FROM pps_acl_quota_history WHERE acl_id = ? AND quota_id = ? ORDER BY date_end DESC, history_id DESC");
        ps.setId(1, aclId);
        ps.setLong(2, quotaType(quotaId));
        return ps.getRow();
    }

    /**
     * Burst pack: with burstPack the meeting quotas of the acls go unlimited, without it their
     * limit goes back to the soft limit.
     */
    public static void updateMeetingQuotas(Context ctx, boolean burstPack, String type, Id aclId) throws Exception {
        updateMeetingQuotas(ctx, burstPack, type, new Id[] { aclId });
    }

    /**
     * Applies the change to the account and both trees in one statement.
     */
    public static void updateMeetingQuotas(Context ctx, boolean burstPack, String type, Id accountId, Id treeId1, Id treeId2) throws Exception {
        updateMeetingQuotas(ctx, burstPack, type, new Id[] { accountId, treeId1, treeId2 });
    }

    public static void updateMeetingQuotas(Context ctx, boolean burstPack, String type, Id[] aclIds) throws Exception {
        if (aclIds == null || aclIds.length == 0) {
            return;
        }
        // With burstPack the unlimited value is parameter 1, which shifts the quota type and ids
        // by one. Without it, the limit is copied from soft_limit inside SQL.
        StringBuilder sql = new StringBuilder("UPDATE pps_acl_quotas SET limit = ")
                .append(burstPack ? "?" : "soft_limit")
                .append(" WHERE quota_id = ? AND acl_id IN (");
        appendPlaceholders(sql, aclIds.length);
        sql.append(")");
        Statement ps = ctx.prepareStatement(sql.toString());
        int index = 1;
        if (burstPack) {
            ps.setLong(index++, AclQuota.QUOTA_VALUES_UNLIMITED_LONG);
        }
        ps.setLong(index++, quotaType(type));
        for (Id aclId : aclIds) {
            ps.setId(index++, aclId);
        }
        ps.executeUpdates();
    }

    /**
     * Charges overage minutes to the account's burst pack.
     */
    public static void updateBurstPackQuota(Context ctx, Id accountId, long overage) throws Exception {
        addToAccountQuota(ctx, accountId, AclQuota.TYPE_LIVE_OVERAGE, overage);
    }

    /**
     * Charges conversions to the account's MP4 conversion packs.
     */
    public static void updateMP4ConversionPackQuota(Context ctx, Id accountId, long count) throws Exception {
        addToAccountQuota(ctx, accountId, AclQuota.TYPE_MP4_CONVERSION_PACKS, count);
    }

    /**
     * Sets the used amount of the active meetings quota over the room to the number of rooms below
     * that quota's acl that now have an active host.
     */
    public static void updateMeetingSessionQuota(Context ctx, Id scoId) throws Exception {
        Id quotaAcl;
        try {
            // If there is no active meetings quota over the sco, nothing is changed.
            quotaAcl = findQuota(ctx, scoId, AclQuota.TYPE_CONCURRENT_ACTIVE_OBJECT, "").getId(AclQuota.ID);
        } catch (StatusException.NoData e) {
            return;
        }
        // used is recounted from scratch, so repeated calls give the same value and do not add up.
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_quotas SET used = "
                + "(SELECT COUNT(DISTINCT h.sco_id) FROM pps_sco_active_hosts h, pps_acl_rollup r "
                + "WHERE r.acl_id = h.sco_id AND r.parent_acl_id = ? AND h.status = ?) "
                + "WHERE acl_id = ? AND quota_id = ?");
        ps.setId(1, quotaAcl);
        ps.setString(2, activeHostStatus());
        ps.setId(3, quotaAcl);
        ps.setLong(4, quotaType(AclQuota.TYPE_CONCURRENT_ACTIVE_OBJECT));
        ps.executeUpdates();
    }

    /**
     * Puts back to 0 the live user usage of accounts that have no room with an active host (and
     * any usage below 0). Returns the number of quotas changed.
     */
    public static int resetIncorrectLiveUserUsage(Context ctx) throws Exception {
        // Rows already at 0 are skipped, so the count returned includes only changed quotas.
        // Negative usage is reset even when the account has an active room.
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_quotas SET used = 0 "
                + "WHERE quota_id = ? AND used <> 0 AND (used < 0 OR acl_id NOT IN "
                + "(SELECT s.account_id FROM pps_scos s, pps_sco_active_hosts h WHERE h.sco_id = s.sco_id AND h.status = ?))");
        ps.setLong(1, quotaType(AclQuota.TYPE_LIVE_USER));
        ps.setString(2, activeHostStatus());
        return ps.executeUpdates();
    }

    /**
     * The named organizer (meeting host) seat quotas with their account ("limit", "account-id").
     */
    public static Rows getNamedOrganizerQuotas(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT q.limit, p.account_id "
                + "FROM pps_acl_quotas q, pps_principals p "
                + "WHERE q.acl_id = p.principal_id AND q.quota_id = ? AND p.type = ? AND p.disabled IS NULL");
        ps.setLong(1, quotaType(AclQuota.TYPE_NUM_OF_MEMBERS));
        ps.setLong(2, Principal.ENUM_TYPE.getEnumValue(Principal.TYPE_LIVE_ADMINS));
        return ps.getRows();
    }

    /**
     * Which quota an action on the acl uses: "principal-type", "tree-type" (the tree the acl is
     * in) and "sco-type", each null when not applicable.
     */
    public static Row getAclInfo(Context ctx, Id aclId, int action) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT "
                + "(SELECT type FROM pps_principals WHERE principal_id = ?) AS principal_type, "
                + "(SELECT TOP 1 t.type FROM pps_trees t, pps_acl_rollup r WHERE r.acl_id = ? AND t.tree_id = r.parent_acl_id ORDER BY r.depth) AS tree_type, "
                + "(SELECT type FROM pps_scos WHERE sco_id = ?) AS sco_type");
        ps.setId(1, aclId);
        ps.setId(2, aclId);
        ps.setId(3, aclId);
        Row row = ps.getRow();
        // action appears only in this log line; the query does not depend on it.
        logger.debug("acl info for action " + action + ": " + row);
        return row;
    }

    // ------------------------------------------------------------------ threshold entries

    /**
     * Records the concurrent usage of a room against its quota.
     */
    public static void addConcurrentEntry(Context ctx, Id quotaId, Id scoId, long used, long limit, int thresholdPct, long previous, Date date) throws Exception {
        Statement ps = ctx.prepareStatement("INSERT INTO " + THRESHOLD_TABLE
                + " (acl_id, quota_id, sco_id, used, limit, threshold_pct, previous_used, date_created) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        // The room id is stored as both acl_id and sco_id.
        ps.setId(1, scoId);
        ps.setId(2, quotaId);
        ps.setId(3, scoId);
        ps.setLong(4, used);
        ps.setLong(5, limit);
        ps.setLong(6, thresholdPct);
        ps.setLong(7, previous);
        ps.setDate(8, date);
        ps.executeUpdate();
    }

    /**
     * Records that the account's concurrent learners reached the threshold.
     */
    public static void addLearnerEntry(Context ctx, Id accountId, Date date, long thresholdPct) throws Exception {
        Statement ps = ctx.prepareStatement("INSERT INTO " + THRESHOLD_TABLE
                + " (acl_id, quota_id, threshold_pct, date_created) VALUES (?, ?, ?, ?)");
        ps.setId(1, accountId);
        ps.setLong(2, quotaType(AclQuota.TYPE_TRAINING_USER));
        ps.setLong(3, thresholdPct);
        ps.setDate(4, date);
        ps.executeUpdate();
    }

    /**
     * Deletes the threshold entries of a quota (of its acl and the acls below it).
     */
    public static void removeThresholdEntries(Context ctx, AclQuota quota) throws Exception {
        Statement ps = ctx.prepareStatement("DELETE FROM " + THRESHOLD_TABLE + " WHERE quota_id = ? "
                + "AND (acl_id = ? OR acl_id IN (SELECT acl_id FROM pps_acl_rollup WHERE parent_acl_id = ?))");
        ps.setLong(1, quota.getString(AclQuota.QUOTA_ID));
        ps.setId(2, quota.getId(AclQuota.ID));
        ps.setId(3, quota.getId(AclQuota.ID));
        ps.executeUpdates();
    }

    // ------------------------------------------------------------------ helpers

    /** The number of a field given by xml name or number. */
    private static long fieldId(String field) throws StatusException.Invalid {
        Long id = FieldName.ENUM_FIELDS.getMap().get(field);
        // Known xml names are looked up first; any other text is parsed as a number, or Invalid is
        // thrown.
        return null != id ? id.longValue() : Row.parseLong(field, AclField.FIELD_ID);
    }

    /** The number of a quota type given by name or number. */
    private static long quotaType(String type) throws StatusException.Invalid {
        Long id = AclQuota.ENUM_TYPE.getMap().get(type);
        return null != id ? id.longValue() : Row.parseLong(type, AclQuota.QUOTA_ID);
    }

    private static String activeHostStatus() {
        // The status column holds one character, so the enum value is cast to a char rather than
        // written as digits.
        return String.valueOf((char) ScoActiveHost.ENUM_STATUS.getEnumValue(ScoActiveHost.STATUS_ACTIVE));
    }

    /** The quota row of the type held by the acl or its nearest ancestor, with extra conditions. */
    private static Row findQuota(Context ctx, Id aclId, String type, String condition) throws Exception {
        // The acl's own row has no rollup match and sorts first at depth 0; ancestors follow by
        // rising depth. condition is appended as SQL text, and every caller here passes a fixed
        // string.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 q.* FROM pps_acl_quotas q "
                + "LEFT OUTER JOIN pps_acl_rollup r ON r.acl_id = ? AND r.parent_acl_id = q.acl_id "
                + "WHERE q.quota_id = ? AND (q.acl_id = ? OR r.acl_id IS NOT NULL)" + condition
                + " ORDER BY COALESCE(r.depth, 0)");
        ps.setId(1, aclId);
        ps.setLong(2, quotaType(type));
        ps.setId(3, aclId);
        return ps.getRow();
    }

    /** The acl holding the quota of the type over aclId; NoQuota when there is none. */
    private static Id quotaAcl(Context ctx, Id aclId, String type) throws Exception {
        try {
            return findQuota(ctx, aclId, type, "").getId(AclQuota.ID);
        } catch (StatusException.NoData e) {
            throw new StatusException.NoAccess.NoQuota(type);
        }
    }

    private static void addToAccountQuota(Context ctx, Id accountId, String type, long count) throws Exception {
        Statement ps = ctx.prepareStatement("UPDATE pps_acl_quotas SET used = COALESCE(used, 0) + ? WHERE acl_id = ? AND quota_id = ?");
        ps.setLong(1, count);
        ps.setId(2, accountId);
        ps.setLong(3, quotaType(type));
        // Only the account's own row is updated, with no ancestor lookup. If no row was changed,
        // NoQuota is thrown.
        if (ps.executeUpdates() == 0) {
            throw new StatusException.NoAccess.NoQuota(type);
        }
    }

    /** acl-id, field-id and value of one field (1st parameter) for the acls of an account (2nd). */
    private static String accountFieldsSql() {
        return "SELECT af.acl_id, af.field_id, af.value FROM pps_acl_fields af "
                + "WHERE af.field_id = ? AND af.acl_id IN (SELECT acl_id FROM pps_acl_rollup WHERE parent_acl_id = ?)";
    }

    /** Principals with their permission on an acl; parameters bound by bindPermissions. */
    private static String permissionsSql(boolean notNullOnly) {
        return "SELECT p.principal_id, p.account_id, p.type, p.has_children, p.is_primary, p.is_hidden, p.name, p.login, "
                + "p.description, NULL AS training_group_id, e.permission_id "
                + "FROM pps_principals p LEFT OUTER JOIN pps_acl_entries e ON e.principal_id = p.principal_id AND e.acl_id = ? "
                + "WHERE (p.account_id = ? OR p.principal_id IN (?, ?)) AND p.disabled IS NULL" + (notNullOnly ? " AND e.permission_id IS NOT NULL" : "");
    }

    private static void bindPermissions(Context ctx, Statement ps, Id aclId) throws Exception {
        ps.setId(1, aclId);
        ps.setId(2, ctx.getAccount());
        ps.setLong(3, Principal.ENUM_IDS.getEnumValue(Principal.ID_PUBLIC));
        ps.setLong(4, Principal.ENUM_IDS.getEnumValue(Principal.ID_LOGGED_IN));
    }

    private static void appendPlaceholders(StringBuilder sql, int count) {
        // For example, 3 gives "?, ?, ?" and 0 gives nothing. Callers skip the IN clause when the
        // count is 0.
        for (int i = 0; i < count; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
    }

    private static boolean exists(Statement ps) throws Exception {
        // The column read is the EXISTS result type in lower case, the name wrapWithExists gives
        // its result.
        return ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
    }
}
