/*
 * Static data-access helpers for accounts: each method prepares SQL through the Context, binds
 * positional parameters in the exact order of the ? markers, and returns Rows, a single Row, a
 * number, or nothing after an update. No state is shared between calls apart from the logger; the
 * current account, user, date and transaction all come from the Context. Many statements are
 * assembled at run time, with placeholder lists sized to a collection and optional clauses chosen
 * by null or flag arguments, and each optional clause is paired with its bound value under the
 * same test. The reporting queries read tables named through Report.getTableNameForEnvironment and
 * build a recursive CTE of time buckets, calendar months or fixed day steps, then left-join
 * aggregated activity onto it so that empty buckets report zero. Methods that catch
 * StatusException.NoData turn a missing row into null, false or an empty row.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.Reports;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ProductNotification;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.reporting.dw.reports.Report;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Every method is static and takes the Context as its first argument, which supplies statement
 * preparation, the current and request account, the current user and date, new ids and transaction
 * failure.
 */
public class AccountDAL {

    /**
     * Used only by updateAccountNotificationFeature, and only when debug logging is enabled.
     */
    private static final Logger logger = LogManager.getLogger(AccountDAL.class);

    /**
     * Soft-deletes one custom field and then renumbers the fields still enabled so their display
     * sequence has no gaps. The two statements must run in this order: the renumbering counts only
     * rows with disabled IS NULL, so the field has to be marked disabled first or it would still
     * take a slot.
     */
    public static void deleteAccountField(Context ctx, Id field, String objectType, Id accountId) throws Exception {
        // The row is kept and stamped with the database time; every reader in this class that
        // lists fields filters on disabled IS NULL, so the field disappears from them.
        Statement ps = ctx.prepareStatement(
            "UPDATE pps_fields SET disabled = CURRENT_TIMESTAMP " +
                "WHERE account_id = ? " +
                "    AND field_id = ? " +
                "    AND object_type = ? "
        );
        // A null accountId means the Context's current account.
        ps.setId(1, accountId == null ? ctx.getAccount() : accountId);
        ps.setId(2, field);
        ps.setLong(3, objectType);
        ps.executeUpdates();

        // Each enabled field of the account and object type gets 1 plus the number of enabled
        // siblings with a smaller display_seq. Example: after deleting the field at 2, the
        // remaining 1, 3 and 4 become 1, 2 and 3. Two fields sharing a display_seq would receive
        // the same new number.
        ps = ctx.prepareStatement(
            "UPDATE pps_fields SET display_seq = " +
                "1 + (SELECT count(*) " +
                "    FROM pps_fields a " +
                "    WHERE a.account_id = pps_fields.account_id " +
                    "AND a.display_seq < pps_fields.display_seq " +
                    "AND object_type = pps_fields.object_type " +
                    "AND disabled IS NULL) " +
                "WHERE account_id = ? AND " +
                "    disabled IS NULL " +
                "    AND object_type = ? "
        );
        // The second statement binds its own parameters, so the same null fallback is repeated
        // here.
        ps.setId(1, accountId == null ? ctx.getAccount() : accountId);
        ps.setLong(2, objectType);
        ps.executeUpdates();
    }

    /**
     * Lists the enabled fields of an account. idFilter, when non-null, is a ready-made
     * comma-separated list pasted into an IN clause; only the account id is bound. The {where_sql}
     * and {order_by_sql} markers are passed to prepareStatement together with the Filter.
     */
    public static Rows getAccountFields(Context ctx, Id account, String idFilter, Filter filter) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT " + new Field().getSelectStar() +
                " FROM pps_fields a WHERE account_id = ? " +
                "     AND a.disabled IS NULL " +
                (idFilter == null ? "" : "AND a.field_id IN (" + idFilter + ")") + " {where_sql} " + " {order_by_sql} ",
            filter);

        int paramIndex = 0;
        ps.setId(++paramIndex, account);
        return ps.getRows();
    }

    /**
     * Counts the account's enabled fields; an empty objectType counts every object type, a
     * non-empty one restricts the count. The extra placeholder and its binding sit under the same
     * isEmpty test, so they stay in step. objectType must be non-null because isEmpty is called on
     * it.
     */
    public static long getNumAccountFields(Context ctx, Id account, String objectType) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT count(*) AS total " +
                " FROM pps_fields a WHERE account_id = ? " +
                "     AND a.disabled IS NULL " + (objectType.isEmpty() ? "" : "     AND a.object_type = ? ")
        );

        int paramIndex = 0;
        ps.setId(++paramIndex, account);
        if (!objectType.isEmpty()) {
            ps.setLong(++paramIndex, objectType);
        }
        // count(*) without GROUP BY always yields exactly one row, so a field-less account returns
        // 0 instead of raising NoData.
        return ps.getRow().getLong("total");
    }

    /**
     * Resolves an access key to its account in two steps: the key row supplies an ACL id, then the
     * rollup table is searched for ancestors of that ACL that are accounts.
     */
    public static Id getAccountFromAccessKey(Context ctx, String accessKey) throws Exception {
        AccessKey key = new AccessKey(accessKey);
        Row keyInfo = ctx.fetch(key);
        // TOP 1 with ORDER BY depth picks the nearest enclosing account, the one with the smallest
        // depth.
        Statement ps = ctx.prepareStatement(
            "SELECT top 1 account_id FROM pps_accounts a, pps_acl_rollup r " +
                "WHERE r.acl_id = ? " +
                "   AND a.account_id = r.parent_acl_id " +
                "ORDER BY depth"
        );
        ps.setId(1, keyInfo.getId(AccessKey.ACL_ID));
        return ps.getRow().getId(Account.ID);
    }

    /**
     * Lists an account's trees with their root SCO's disabled date and the account's domain name,
     * ordered by type. A null type returns trees of every type but only those whose SCO is not
     * disabled; a given type returns just that type, disabled ones included.
     */
    public static Rows listAccountTrees(Context ctx, Id accountId, String type) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT t.account_id, t.tree_id, t.tree_id as sco_id, t.type, a.domain_name as domain_name, s.disabled " +
                "FROM pps_trees t, pps_scos s, pps_accounts a " +
                "WHERE s.sco_id = t.tree_id " +
                "AND t.account_id = ? " +
                "AND t.account_id = a.account_id " +
                (type == null ? " AND s.disabled IS NULL " : " AND t.type = ? ") +
                "ORDER BY t.type ASC");
        ps.setId(1, accountId);
        // The second placeholder exists only when type is non-null, so its binding is guarded by
        // the same test.
        if (type != null) ps.setLong(2, type);
        return ps.getRows();
    }

    /**
     * Returns every feature row of the account regardless of date_begin and date_end;
     * getDisabledFeatures applies the date window.
     */
    public static Rows getFeatures(Context ctx, Id account) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM PPS_ACCOUNT_FEATURES WHERE ACCOUNT_ID = ? ");
        ps.setId(1, account);
        return ps.getRows();
    }

    /**
     * Builds an IN list with one placeholder per feature, binds the account as parameter 1 and the
     * features from parameter 2 in the set's iteration order. Example: three features give "IN
     * (?,?,?)" and parameters 1 to 4.
     */
    public static Rows getSpecifiedFeatures(Context ctx, Id account, Set<String> features) throws Exception {
        StringBuilder query = new StringBuilder(
                "SELECT * FROM PPS_ACCOUNT_FEATURES WHERE ACCOUNT_ID = ? AND FEATURE_ID IN (");

        for (int i = 0; i < features.size(); ++i) {
            query.append("?,");
        }
        // Replaces the comma after the last "?" with the closing parenthesis.
        query.setCharAt(query.length() - 1, ')');
        Statement ps = ctx.prepareStatement(query.toString());
        ps.setId(1, account);
        int index = 2;
        Iterator<String> iter = features.iterator();
        while (iter.hasNext()) {
            ps.setLong(index++, iter.next());
        }
        return ps.getRows();
    }

    /**
     * Looks up one feature of an account, from the FeatureManager cache when
     * ConfigProperty.useCachedAccountFeatures is set, otherwise from the table. The table path
     * returns the row whatever its dates; the cache path returns a synthetic row only when the
     * feature is reported disabled.
     */
    public static Row getSpecificFeature(Context ctx, Id account, String feature) throws Exception {

        if (ConfigProperty.useCachedAccountFeatures) {
            return getSpecificFeatureFromCache(ctx, account, feature);
        } else {
            try {
                Statement ps =
                        ctx.prepareStatement("SELECT * FROM PPS_ACCOUNT_FEATURES WHERE ACCOUNT_ID = ? AND FEATURE_ID = ?");
                ps.setId(1, account);
                ps.setLong(2, feature);
                return ps.getRow();
            } catch (StatusException.NoData ndata) {
                return null;
            }
        }

    }

    /**
     * Builds an AccountFeature holding just the account and feature when FeatureManager reports
     * the feature disabled, and returns null otherwise; no database call is made.
     */
    public static Row getSpecificFeatureFromCache(Context ctx, Id account, String feature) throws Exception {
        Row accountFeature = null;

        if (FeatureManager.isDisabled(account, feature)) {
            accountFeature = new AccountFeature(account, feature);
        }
        return accountFeature;
    }

    /**
     * Returns every field id with its XML name, renamed to the columns field_name and value.
     */
    public static Rows getFields(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT field_id AS field_name, xml_name AS value FROM pps_field_names");
        return ps.getRows();
    }

    /**
     * Returns every field-name row whose XML_NAME equals xmlName exactly, as Rows rather than a
     * single Row.
     */
    public static Rows getFieldByXmlName(Context ctx, String xmlName) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM PPS_FIELD_NAMES WHERE XML_NAME = ?");
        ps.setString(1, xmlName);
        return ps.getRows();
    }

    /**
     * Lists the current account's enabled, non-primary fields of the principal object type,
     * ordered by display_seq, the sequence deleteAccountField keeps contiguous.
     */
    public static Rows getCustomFields(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT field_id, name " +
                "from pps_fields WHERE " +
                "account_id = ? " +
                "AND object_type = ? " +
                "AND is_primary = 0 " +
                "AND disabled IS NULL " +
                "ORDER BY display_seq ASC"
        );
        ps.setId(1, ctx.getAccount());
        ps.setLong(2, Field.OBJECT_TYPE_PRINCIPAL);
        return ps.getRows();
    }

    /**
     * Lists enabled multi-value ACL field entries, returning field_id a second time under the
     * alias field_id_int; the Filter is handed to prepareStatement and nothing is bound here.
     */
    public static Rows getAclMultiFieldList(Context ctx, Filter filter) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT df_id, acl_id, field_id, value, description, disabled, field_id as field_id_int "
                        + "FROM pps_acl_multi_fields f " + "WHERE disabled is null ", filter);

        return ps.getRows();
    }

    /**
     * Same columns as getAclMultiFieldList without the disabled test, so disabled entries are
     * included; WHERE 1 = 1 keeps a WHERE clause in the text now that no real condition remains.
     */
    public static Rows getAclMultiFieldListDisabledUnchecked(Context ctx, Filter filter) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT df_id, acl_id, field_id, value, description, disabled, field_id as field_id_int "
                        + "FROM pps_acl_multi_fields f " + "WHERE 1 = 1 ", filter);

        return ps.getRows();
    }

    // Returns true if an entry already exists for the specified organization (acl_id) and value pair
    public static boolean isExistingAclMultiField(Context ctx, Id account, Filter filter, String value) throws Exception {
        // The account is bound as acl_id and value as parameter 2; count(df_id) always yields one
        // row, so an absent pair gives 0 and the method returns false.
        Statement ps = ctx.prepareStatement(
                "SELECT count(df_id) as hits " +
                        "FROM pps_acl_multi_fields f " +
                        "WHERE acl_id = ? and value = ? and disabled is null ", filter);
        ps.setId(1, account);
        ps.setString(2, value);

        long count = ps.getRow().getLong("hits");

        return count > 0;
    }

    /**
     * Returns hosts of two zones at once: the configured builder zone and the account's own zone,
     * found by subquery. Only hosts with status A, M or T, type 0 or 1, and a date_expired still
     * in the future are kept. accountId arrives as a String and is bound with setLong.
     */
    public static Rows getAccountHosts(Context ctx, String accountId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT " + new Host().getSelectStar() +
                " FROM pps_enum_data_hosts " +
                "WHERE zone_id IN (?, " +
                "    (SELECT zone_id FROM pps_accounts " +
                "    WHERE account_id = ?)) " +
                "  AND status IN ('A', 'M', 'T') " +
                "  AND date_expired > CURRENT_TIMESTAMP " +
                "  AND TYPE IN (0, 1) "
        );
        ps.setLong(1, ConfigProperty.builderZone);
        ps.setLong(2, accountId);
        return ps.getRows();
    }

    /**
     * Fetches the enabled account with the given domain name plus three scalar subqueries: the
     * values of ACL fields 102 and 103 under the aliases PRICING_MODEL_TRAINING and
     * PRICING_MODEL_MEETING, and the account's language preference. Each is NULL when the account
     * has no such row.
     */
    public static Row getAccountByDomainName(Context ctx, String domainName) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT ACCOUNT_ID, NAME, TYPE, DATE_CREATED, DATE_MODIFIED, " +
                "DISABLED, STATUS, SERIAL_KEY, SCHEMA_VERSION, " +
                "(SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ACCOUNT_ID AND FIELD_ID = 102) AS PRICING_MODEL_TRAINING," +
                "(SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ACCOUNT_ID AND FIELD_ID = 103) AS PRICING_MODEL_MEETING, " +
                "(SELECT LANG FROM PPS_ACL_PREFERENCES WHERE ACL_ID = ACCOUNT_ID) AS LANG " +
                "FROM PPS_ACCOUNTS " +
                "WHERE DOMAIN_NAME = ? AND DISABLED IS NULL"
        );
        ps.setString(1, domainName);
        return ps.getRow();
    }

    /**
     * Reports whether an enabled account with this id has the given type by attempting getRow; the
     * NoData exception means no match and yields false, while any other failure still propagates.
     */
    public static boolean isAccountSpecificType(Context ctx, Id accountId, String type) throws Exception {
        try {
            Statement ps =
                    ctx.prepareStatement("SELECT * FROM PPS_ACCOUNTS WHERE ACCOUNT_ID = ? AND TYPE = ? AND DISABLED IS NULL");
            ps.setId(1, accountId);
            ps.setLong(2, type);
            ps.getRow();
            return true;
        } catch (StatusException.NoData ndata) {
            return false;
        }
    }

    /**
     * Reads several ACL field values of one ACL as columns of a single row. For each name the
     * numeric id comes from FieldName.ENUM_FIELDS and a scalar subquery is added, aliased with the
     * name in double quotes. Example: names a and b give SELECT (subquery for a's id) as "a",
     * (subquery for b's id) as "b" FROM PPS_ACLS A WHERE A.ACL_ID=?.
     */
    public static Row getCustomizedFields(Context ctx, Id accountId, List<String> aclFields) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT ");
        final Map<String, Long> aclFieldIdLookup = FieldName.ENUM_FIELDS.getMap();

        for (String aclField : aclFields) {
            sql.append("(SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID=A.ACL_ID AND FIELD_ID=");
            // longValue() is called on the map lookup, so every name in aclFields must be a key of
            // ENUM_FIELDS; ids and names are written into the SQL text, only the ACL id is bound.
            sql.append(aclFieldIdLookup.get(aclField).longValue());
            sql.append(") as \"");
            sql.append(aclField);
            sql.append("\", ");
        }

        // Removes the trailing ", " left by the last subquery before the FROM clause is appended.
        sql.replace(sql.length() - 2, sql.length(), "");
        sql.append(" FROM PPS_ACLS A WHERE A.ACL_ID=?");
        Statement ps = ctx.prepareStatement(sql.toString());
        ps.setId(1, accountId);
        return ps.getRow();
    }

    /**
     * Lists the enabled SIP devices of an account with their connection columns.
     */
    public static Rows getSipDevices(Context ctx, Id accountId) throws Exception {
        Statement ps =
                ctx.prepareStatement("SELECT DEVICE_ID, DEVICE_NAME, SIP_ADDRESS, USER_NAME, PASSWORD, RESOLUTION "
                        + "FROM pps_sip_devices " + "WHERE ACCOUNT_ID = ? " + "AND DISABLED IS NULL");
        int index = 1;
        ps.setId(index, accountId);
        return ps.getRows();
    }

    /**
     * Fetches one enabled SIP device by exact name; the post-incremented index binds the account
     * first and the name second.
     */
    public static Row getSipDeviceByName(Context ctx, Id accountId, String deviceName) throws Exception {
        Statement ps =
                ctx.prepareStatement("SELECT DEVICE_ID, DEVICE_NAME, SIP_ADDRESS, USER_NAME, PASSWORD, RESOLUTION "
                        + "FROM pps_sip_devices " + "WHERE ACCOUNT_ID = ? " + "AND DISABLED IS NULL AND DEVICE_NAME = ?");
        int index = 1;
        ps.setId(index++, accountId);
        ps.setString(index++, deviceName);
        return ps.getRow();
    }

    /**
     * Collapses the rows of getDisabledFeatures into a set of feature id strings read under the
     * key "feature-id", so repeated ids collapse to one entry and membership tests are cheap.
     */
    public static HashSet<String> getDisabledFeatureSet(Context ctx, Id accountId) throws Exception {
        HashSet<String> disabledFeatureSet = new HashSet<String>();
        Rows rows = getDisabledFeatures(ctx, accountId);
        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            disabledFeatureSet.add(row.getString("feature-id"));
        }

        return disabledFeatureSet;
    }


    /**
     * A feature counts as disabled while the account has a row for it whose date_begin has passed
     * and whose date_end is NULL or still ahead. Example: a row with a past date_begin and no
     * date_end keeps the feature disabled until an end date is set and reached.
     */
    public static Rows getDisabledFeatures(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT feature_id FROM pps_account_features WHERE account_id = ? " +
                "     AND date_begin < current_timestamp " +
                "    AND (date_end IS NULL OR date_end > current_timestamp) "
        );
        ps.setId(1, accountId);
        return ps.getRows();
    }

    /**
     * Extends the date-window query with listed features that have no row at all for the account,
     * so a feature missing from the table is also reported. Each feature adds a UNION branch that
     * selects the feature id only when NOT EXISTS finds no row for it; UNION also removes
     * duplicate ids across branches.
     */
    public static Rows getDisabledFeatures(Context ctx, Id accountId, List<String> features) throws Exception {
        StringBuilder sql = new StringBuilder(
                "SELECT feature_id FROM pps_account_features WHERE account_id = ? " +
                        "     AND date_begin < current_timestamp " +
                        "    AND (date_end IS NULL OR date_end > current_timestamp) "
        );


        // Outside enterprise mode, database id 1, and id 7 when ConfigProperty.isBAMA is off, skip
        // the UNION branches, so for those accounts only rows actually present in the table are
        // returned.
        boolean isHostedSystemAccount = !AccountManager.isEnterprise() && ((accountId.getDatabaseId() == Long.parseLong("1")) || (!ConfigProperty.isBAMA && (accountId.getDatabaseId() == Long.parseLong("7"))));

        if (!isHostedSystemAccount) {
            for (int j = 0; j < features.size(); j++) {
                // Each branch tests existence without any date condition, so a feature with an
                // expired row is not added back by this branch.
                sql.append(" UNION SELECT ?");
                sql.append(" WHERE NOT EXISTS (SELECT * FROM pps_account_features");
                sql.append(" \tWHERE feature_id = ? ");
                sql.append("\tAND account_id = ?)");
            }
        }

        Statement ps = ctx.prepareStatement(sql.toString());
        ps.setId(1, accountId);
        // Binding mirrors the SQL built above: parameter 1 is the account, then three per feature,
        // namely the selected id, the id tested in NOT EXISTS and the account. Example: two
        // features use parameters 1 to 7.
        if (!isHostedSystemAccount) {
            int i = 2;
            for (String feature : features) {
                ps.setLong(i++, feature);
                ps.setLong(i++, feature);
                ps.setId(i++, accountId);
            }
        }
        return ps.getRows();
    }

    /**
     * Toggles the email-suppressed feature row of an account. enable = true deletes the row;
     * enable = false writes it with date_begin set to the Context's date and date_end set to
     * AclQuota.QUOTA_END_DATE through ctx.update.
     */
    public static void updateAccountNotificationFeature(Context ctx, Id accountId, boolean enable) throws Exception {
        Account account = new Account(accountId);

        AccountFeature feature = new AccountFeature(account, AccountFeature.FEATURE_EMAIL_SUPPRESSED);

        // The message is only assembled when debug is on, so the string concatenation costs
        // nothing otherwise.
        if (logger.isDebugEnabled()) {
            String log = "The following feature is going to be " + (enable ? "enabled: " : "disabled: ") + " acl-id = " +
                    account.getString(Account.ID) + ", feature-id = " + AccountFeature.FEATURE_EMAIL_SUPPRESSED;
            logger.debug(log);
        }

        if (enable) {
            ctx.delete(feature);
        } else {
            feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
            feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
            ctx.update(feature);
        }
    }

    /**
     * Returns the ACL field rows of one ACL whose field's XML name starts with fieldPrefix; the %
     * is appended here, so callers pass the bare prefix.
     */
    public static Rows getAclFieldsByFieldNamePrefix(Context ctx, long aclId, String fieldPrefix) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT * FROM pps_acl_fields WHERE acl_id = ? AND field_id IN (SELECT field_id FROM pps_field_names WHERE xml_name LIKE ?)");
        ps.setLong(1, aclId);
        ps.setString(2, fieldPrefix + "%");

        return ps.getRows();
    }

    /**
     * Deletes every per-user status row of one product notification; purgeUserProductNotifStatus
     * runs the identical statement.
     */
    public static void deleteAccountUserProductNotificationStatus(Context ctx, Id notifId) throws Exception {

        Statement ps = ctx.prepareStatement("DELETE FROM pps_user_product_notifications WHERE notification_id = ?");

        ps.setId(1, notifId);
        ps.executeUpdates();
    }

    /**
     * Returns only the notification ids of the account's product notifications.
     */
    public static Rows listAccountProductNotifications(Context ctx, Id accountId) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT " + "notification_id " + "FROM " + "pps_product_notifications " + "WHERE "
                        + "account_id = ?");

        ps.setId(1, accountId);
        return ps.getRows();
    }

    /**
     * Deletes every product notification row of the account with one statement.
     */
    public static void deleteAccountProductNotifications(Context ctx, Id accountId) throws Exception {

        Statement ps = ctx.prepareStatement("DELETE FROM pps_product_notifications WHERE account_id = ?");

        ps.setId(1, accountId);
        ps.executeUpdates();
    }

    /**
     * Returns the oldest notification of a type once the account has reached the configured cap,
     * and null while it is still below it.
     */
    public static Row getProductNotificationByAccountAndType(Context ctx, long accountId, String type) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT * FROM pps_product_notifications " +
                "WHERE account_id = ? AND notification_type = ? " +
                "ORDER BY notification_version ASC"
        );

        ps.setLong(1, accountId);
        ps.setLong(2, type);

        Rows rows = ps.getRows();
        // The cap is maxSystemMaintenanceNotifications for the maintenance type, matched without
        // case, and maxAccountProductNotifications for every other type.
        int maxNotifs = ConfigProperty.maxAccountProductNotifications;

        if (ProductNotification.TYPE_MAINTENANCE_NOTIF.equalsIgnoreCase(type)) {
            maxNotifs = ConfigProperty.maxSystemMaintenanceNotifications;
        }

        // Below the cap there is still room for another notification, which the caller sees as
        // null. Example: cap 5 with 4 stored rows returns null.
        if (rows.rowCount() < maxNotifs) {
            return null;
        }

        // Rows are sorted by ascending version, so the first is the lowest. Example: cap 5 with
        // stored versions 3 to 7 returns version 3.
        return rows.iterator().next();
    }

    /**
     * Returns all notifications of the type for the account, newest version first.
     */
    public static Rows getProductNotificationsByAccountAndType(Context ctx, long accountId, String type) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT * FROM pps_product_notifications WHERE " + "account_id = ? AND "
                        + "notification_type = ? ORDER BY notification_version DESC");

        ps.setLong(1, accountId);
        ps.setLong(2, type);

        return ps.getRows();
    }

    /**
     * Returns notifications of a type that are active now, newest version first: start_date
     * already past and end_date still ahead. When defaultNotifOn is true a row missing either date
     * also qualifies; the outer parentheses keep the account and type tests applied to both
     * alternatives.
     */
    public static Rows getActiveProductNotificationsByAccountAndType(Context ctx, long accountId, String type,
                                                                     boolean defaultNotifOn) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT * FROM pps_product_notifications WHERE account_id = ? AND notification_type = ? AND ( "
                        + (defaultNotifOn ? "(START_DATE IS NULL OR END_DATE IS NULL) OR " : "")
                        + " (start_date < CURRENT_TIMESTAMP AND end_date > CURRENT_TIMESTAMP) ) "
                        + "ORDER BY NOTIFICATION_VERSION DESC");

        ps.setLong(1, accountId);
        ps.setLong(2, type);
        return ps.getRows();
    }

    /**
     * Lists every product notification of every account joined to the account name; no parameters
     * are bound.
     */
    public static Rows getAllProductNotifications(Context ctx) throws Exception {

        Statement ps =
                ctx.prepareStatement("SELECT " + "a.account_id, " + "a.name AS account_name, " + "p.notification_id, "
                        + "p.notification_type, " + "p.notification_version, " + "p.start_date, " + "p.end_date, "
                        + "p.notification_message " + "FROM pps_product_notifications p, pps_accounts a "
                        + "WHERE a.account_id = p.account_id");

        return ps.getRows();
    }

    /**
     * Returns one row with the values of ACL fields 262 and 263 of the account under
     * login_help_link and webapp_help_link; each is NULL when its field row is absent.
     */
    public static Rows listCustomHelpLinks(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT (SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID=A.ACCOUNT_ID AND FIELD_ID=262) AS login_help_link, " +
                "(SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID=A.ACCOUNT_ID AND FIELD_ID=263) AS webapp_help_link " +
                "FROM PPS_ACCOUNTS A " +
                "WHERE ACCOUNT_ID=?"
        );
        ps.setId(1, accountId);
        return ps.getRows();
    }

    /**
     * Validates the field and the link before writing the value as an AclField keyed by the
     * account and field id.
     */
    public static void updateCustomHelpLink(Context ctx, Id accountId, String fieldId, String helpLink)
        throws Exception {
        // Only the two help-link field ids are accepted; anything else raises NoSuchItem before
        // any write.
        if (!fieldId.equals(FieldName.AF_ACCOUNT_LOGIN_HELP_LINK) && !fieldId.equals(FieldName.AF_ACCOUNT_WEBAPP_HELP_LINK)) {
            throw new StatusException.Invalid.NoSuchItem(AclField.FIELD_ID, 0);
        }

        if ((helpLink == null) ||
                !(helpLink.equals("") || helpLink.toLowerCase().startsWith("http://") || helpLink.toLowerCase()
                                                                                                 .startsWith("https://"))) {
            throw new StatusException.Invalid.NotAllowed(fieldId, 0);
        }

        AclField field = new AclField();
        field.set(AclField.ID, accountId);
        field.set(AclField.FIELD_ID, fieldId);
        field.set(AclField.VALUE, helpLink);
        ctx.update(field);
    }

    public static void purgeUserProductNotifStatus(Context ctx, Id productNotifId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "DELETE FROM pps_user_product_notifications WHERE notification_id = ?"
        );
        ps.setId(1, productNotifId);
        ps.executeUpdates();
    }

    // return the highest existing version + 1
    public static long getNextProductNotificationVersion(Context ctx, Id accountId, String notifType) throws Exception {

        // MAX over the account's rows of the type yields one row, read back through the
        // ProductNotification.VERSION key that the alias matches.
        Statement ps = ctx.prepareStatement(
                "SELECT MAX(notification_version) AS notification_version " +
                        "FROM pps_product_notifications " +
                        "WHERE account_id = ? AND " +
                        "notification_type = ?");
        ps.setId(1, accountId);
        ps.setLong(2, notifType);

        Row row = ps.getRow();
        // Example: stored versions 1, 2 and 5 give 6.
        long nextVersion = row.getLong(ProductNotification.VERSION) + 1;

        return nextVersion;
    }

    /**
     * Reports up to 100 quota rows belonging to the account: quotas of its enabled principals of
     * the listed types, of the account itself, and of its trees of type 4. The inner query is
     * wrapped as X with WHERE 1=1 and prepared with a Filter built from the request. Unless
     * showExpiredQuotas is set, a quota stays only if its end plus 2592000 seconds (30 days) is
     * still ahead or its enum quota type is 0; a quota ended 10 days ago is still listed, one
     * ended 40 days ago is not.
     */
    public static Rows getAccountQuotaReport(Context ctx, ActionRequest req, Id accountId, boolean showExpiredQuotas) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT * FROM (" +
                "SELECT TOP 100 q.acl_id, q.quota_id, q.date_begin, q.date_end, q.used, q.limit, q.soft_limit  " +
            "FROM pps_acl_quotas q, pps_enum_quotas eq, " +
                    "((SELECT principal_id AS id   FROM pps_principals " +
                    "  WHERE account_id=? " +
                    "      AND type IN (2,5,6,8,12,14,18,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42) " +
                    "      AND disabled is null) " +
                    "UNION " +
                "SELECT ? " +
                "UNION " +
                "SELECT tree_id FROM pps_trees WHERE account_id=? AND type=4) t " +
            "WHERE q.acl_id = t.id AND q.quota_id = eq.quota_id " +
                (showExpiredQuotas ? "" :
                    " AND (dateadd(second, 2592000, q.date_end) > CURRENT_TIMESTAMP " +
                        "OR eq.type=0) ") +
                ") X " +
                "WHERE 1=1 ",
                new Filter(req));

        // All three placeholders, for the principals' account, the account row itself and the
        // trees' account, take the same id.
        ps.setId(1, accountId);
        ps.setId(2, accountId);
        ps.setId(3, accountId);

        return ps.getRows();
    }

    //get the learners quota for the current account
    public static Rows getAccountLearnersQuota(Context ctx) throws Exception {
        // Delegates with the Context's current account.
        return getAccountLearnersQuota(ctx, ctx.getAccount());
    }

    //get learners quota for the specified account
    public static Rows getAccountLearnersQuota(Context ctx, Id accountId) throws Exception {

        // Joins quotas to principals so only the members quota of the account's learners-type
        // principals is returned, and only if its end date is still ahead; name is the constant
        // token '{learners-quota}'.
        Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{learners-quota}' AS name, q.threshold_pct, q.threshold_absolute " +
                "  FROM pps_acl_quotas q, pps_principals p " +
                " WHERE q.acl_id = p.principal_id AND " +
                " q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP AND p.account_id = ? AND p.type = ?"
        );

        ps.setLong(1, AclQuota.TYPE_NUM_OF_MEMBERS);
        ps.setId(2, accountId);
        ps.setLong(3, Principal.TYPE_LEARNERS);

        return ps.getRows();
    }

    //get burst pack quota for the current account
    public static Rows getAccountBurstPackQuota(Context ctx) throws Exception {

        // Returns the current account's live-overage quota row if its end date is still ahead, or
        // no rows when there is none.
        Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{burst-pack-quota}' AS name, q.threshold_pct, q.threshold_absolute " +
                "  FROM pps_acl_quotas q " +
                " WHERE q.acl_id = ? AND " +
                " q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP"
        );

        ps.setId(1, ctx.getAccount());
        ps.setLong(2, AclQuota.TYPE_LIVE_OVERAGE);

        return ps.getRows();
    }

    //get the MP4 conversion pack quota for the current account
    public static Rows getAccountMP4ConversionPackQuota(Context ctx) throws Exception {

        // Same shape as the burst-pack query without the threshold columns, for the MP4 conversion
        // quota of the current account.
        Statement ps = ctx.prepareStatement(
            "SELECT q.used, q.limit, '{mp4-conversion-pack-quota}' AS name " +
                "  FROM pps_acl_quotas q " +
                " WHERE q.acl_id = ? AND " +
                " q.quota_id = ? AND q.date_end > CURRENT_TIMESTAMP"
        );

        ps.setId(1, ctx.getAccount());
        ps.setLong(2, AclQuota.TYPE_MP4_CONVERSION_PACKS);

        return ps.getRows();
    }

    //show all active meetings in account
    public static Rows getAccountActiveMeetings(Context ctx, Id accountId, Sco sco, ActionRequest req) throws Exception {
        // Lists the account's meetings that currently have an active host, with the start and
        // running length of the newest meeting asset and the number of participants present. The
        // sco CTE takes distinct enabled meeting SCOs with an active-host row of status 'A',
        // optionally just the one passed in; the sco argument adds both a condition and a
        // parameter under the same null test.
        StringBuilder sb = new StringBuilder();
        sb.append("WITH sco (sco_id, name, url_path) AS (");
        sb.append("   SELECT DISTINCT s.sco_id, s.name, s.url_path ");
        sb.append("      FROM pps_scos s ");
        sb.append("         JOIN pps_sco_active_hosts sah ON s.sco_id = sah.sco_id ");
        sb.append("      WHERE s.account_id = ? ");
        if (sco != null)
            sb.append("         AND s.sco_id = ? ");
        sb.append("\t        AND s.[type] = ? ");
        sb.append("\t        AND s.[disabled] IS NULL ");
        sb.append("         AND sah.[status] = 'A') ");
        sb.append("SELECT sco.*, ap.active_participants, asset.date_begin, asset.length_minutes, asset.asset_id ");
        sb.append("FROM sco ");
        // The first CROSS APPLY takes the highest asset_id of the meeting asset type; CROSS APPLY
        // drops any meeting that has none.
        sb.append("   CROSS APPLY (SELECT TOP 1 asset_id FROM pps_sco_assets sa WHERE sa.sco_id = sco.sco_id ");
        sb.append("                   AND sa.asset_type = ? ORDER BY asset_id DESC) sa ");
        // The second keeps that asset only while date_end is NULL. Subtracting datetimes in T-SQL
        // gives days, so multiplying by 24 * 60 gives minutes, rounded to one decimal. Example:
        // 0.0625 days becomes 90.0 minutes.
        sb.append("   CROSS APPLY (SELECT TOP 1 asset_id, date_created AS date_begin, ");
        sb.append("                   ROUND(CAST(CURRENT_TIMESTAMP - a.date_created AS FLOAT) * 24 * 60, 1) AS length_minutes ");
        sb.append("                   FROM pps_assets a WHERE a.asset_id = sa.asset_id AND a.date_end IS NULL) asset ");
        // Participants with status 'I' are counted once each; a row without principal_id counts by
        // its negated session id, so it cannot coincide with a positive principal id. OUTER APPLY
        // keeps meetings with no participants, reporting 0.
        sb.append("   OUTER APPLY (SELECT ISNULL(COUNT(DISTINCT ISNULL(t.principal_id, -t.session_id)), 0)  AS active_participants ");
        sb.append("                   FROM pps_transcripts t WITH (NOLOCK) ");
        sb.append("                   WHERE t.sco_id = sco.sco_id AND t.status = 'I') ap ");
        sb.append("WHERE 1=1 ");
        sb.append(" {where_sql}  ");
        sb.append("ORDER BY sco.name ");
        sb.append(" {order_by_sql} ");

        // The {where_sql} and {order_by_sql} markers are passed to prepareStatement with a Filter
        // built from the request.
        Statement ps = ctx.prepareStatement(sb.toString(), new Filter(req));


        // Parameter order follows the SQL text: account, the optional SCO id, then the meeting
        // type value and the asset type value.
        int paramIndex = 0;
        ps.setId(++paramIndex, accountId);

        if (sco != null)
            ps.setId(++paramIndex, sco.getId(Sco.ID));

        // The Sco and ScoAsset type names are converted through their enum maps into the numbers
        // bound here.
        ps.setLong(++paramIndex, Sco.ENUM_TYPE.getMap().get(Sco.TYPE_MEETING));
        ps.setLong(++paramIndex, ScoAsset.ENUM_TYPE.getMap().get(ScoAsset.TYPE_FCS_MEETING));

        return ps.getRows();
    }


    //show the owners of all active meetings in the account
    public static Rows getAccountActiveMeetingsOwners(Context ctx, Id accountId) throws Exception {

        // Returns, for each active-host meeting of the account with an open asset (date_end NULL),
        // the SCO id and the name of the principal that owns its ACL; a meeting with several open
        // assets appears once per asset.
        Statement ps = ctx.prepareStatement(
            "SELECT sa.sco_id, p.name " +
                "FROM pps_scos scos,      pps_principals p, pps_sco_active_hosts ah," +
                "     pps_sco_assets sa, pps_assets a, pps_acls acls " +
                "WHERE ah.status = 'A' " +
                "      AND ah.sco_id = sa.sco_id " +
                "      AND sa.asset_id = a.asset_id " +
                "      AND a.date_end IS NULL " +
                "      AND sa.sco_id = acls.acl_id " +
                "      AND acls.owner_principal_id = p.principal_id " +
                "      AND scos.sco_id = sa.sco_id" +
                "      AND scos.account_id = ? ");

        int paramIndex = 0;
        ps.setId(++paramIndex,accountId);

        return ps.getRows();
    }

    //show all the presenters of all active meetings in the account
    public static Rows getAccountActiveMeetingPresenters(Context ctx, Id accountId, Sco sco) throws Exception {

        // Returns the SCO, session name and join time of attendees holding one of the three host
        // permissions in open meeting assets, while their transcript is not closed. Binding
        // follows SQL order: the three permission ids, the SCO id only when sco is given, then the
        // account.
        Statement ps = ctx.prepareStatement(
            "SELECT tr.sco_id, u.name, tr.date_created " +
                "FROM pps_transcripts tr, pps_scos scos,      pps_user_sessions u, pps_sco_active_hosts ah," +
                "     pps_sco_assets sa, pps_assets a " +
                "WHERE ah.status = 'A' " +
                "      AND ah.sco_id = sa.sco_id " +
                "      AND sa.asset_id = a.asset_id " +
                "      AND a.date_end IS NULL " +
                "      AND sa.asset_id = tr.asset_id " +
                "      AND tr.sco_id = scos.sco_id " +
                "      AND tr.session_id = u.session_id " +
                "      AND tr.permission_id IN (?,?,?) " +
                (sco == null ? "" : "      AND tr.sco_id = ? ") + "      AND scos.account_id = ? " + "      AND tr.date_closed IS NULL ");

        int paramIndex = 0;
        ps.setLong(++paramIndex, AclEntry.HOST);
        ps.setLong(++paramIndex, AclEntry.EVIL_HOST);
        ps.setLong(++paramIndex, AclEntry.MINI_HOST);
        if (sco != null)
            ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex,accountId);

        return ps.getRows();
    }

    /**
     * Sums overage minutes per account for the current account and its direct child ACLs: each
     * transcript-count row at or above the request's soft-limit adds (transcript_count -
     * soft-limit) * minutes. Example: soft-limit 10 and a row with count 13 and 30 minutes
     * contributes 90.
     */
    public static Rows getAccountOverageMeetingMinutesUsed(Context ctx, ActionRequest req) throws Exception {
        Filter filter = new Filter(req);
        Statement ps = ctx.prepareStatement(
            "SELECT c.acl_id AS account_id, ac.name, " +
                "       SUM((c.transcript_count-?)*c.minutes) AS minutes" +
                " FROM pps_transcript_counts c, " +
                "    (SELECT account_id, name FROM pps_accounts) ac, " +
                "    (SELECT parent_acl_id, acl_id FROM pps_acls) a" +
                " WHERE (a.parent_acl_id = ? OR a.acl_id = ?)" +
                "    AND a.acl_id = ac.account_id" +
                "    AND ac.account_id = c.acl_id" +
                "    AND c.transcript_count >= ? " + " {where_sql} " +
                " GROUP BY c.acl_id, ac.name" + " {order_by_sql} ", filter);
        // soft-limit is bound twice, in the subtraction and in the threshold, and the current
        // account twice, as parent and as itself.
        ps.setLong(1, req.getLong("soft-limit"));
        ps.setId(2, ctx.getAccount());
        ps.setId(3, ctx.getAccount());
        ps.setLong(4, req.getLong("soft-limit"));
        return ps.getRows();
    }

    /**
     * Returns transcript-count rows for the current account and its direct child ACLs, per account
     * when the request type is "account" and per meeting SCO when it is "meeting"; any other value
     * raises IllegalOperation. The type must be non-null because equals is called on it.
     */
    public static Rows getAccountMeetingMinutesUsed(Context ctx, ActionRequest req) throws Exception {
        if (req.getString("type").equals("account")) {
            Statement ps =
                    ctx.prepareStatement(
                            "SELECT a.account_id, a.name, date_created, transcript_count, minutes" + " FROM pps_transcript_counts c, "
                                    + "   (SELECT account_id, name FROM pps_accounts) a" + " WHERE a.account_id IN "
                                    + "    (SELECT acl_id " + "     FROM pps_acls "
                                    + "     WHERE parent_acl_id = ? OR acl_id = ?)" + "    AND a.account_id = c.acl_id ",
                            new Filter(req));
            // Both branches bind the current account twice, once as parent_acl_id and once as
            // acl_id, so the account's own rows are included.
            ps.setId(1, ctx.getAccount());
            ps.setId(2, ctx.getAccount());
            return ps.getRows();
        } else if (req.getString("type").equals("meeting")) {
            Statement ps =
                    ctx.prepareStatement(
                            "SELECT s.account_id, acl_id, name, date_created, transcript_count, minutes" + " FROM pps_transcript_counts c, "
                                    + "   (SELECT sco_id, account_id, name FROM pps_scos) s" + " WHERE s.account_id IN "
                                    + "    (SELECT acl_id " + "     FROM pps_acls "
                                    + "     WHERE parent_acl_id = ? OR acl_id = ?)" + "    AND s.sco_id = c.acl_id ",
                            new Filter(req));
            ps.setId(1, ctx.getAccount());
            ps.setId(2, ctx.getAccount());
            return ps.getRows();
        } else {
            throw new StatusException.Invalid.IllegalOperation("type", 0);
        }
    }

    /**
     * Returns id, name and expiry of the account without checking whether it is disabled.
     */
    public static Row getAccountExpiration(Context ctx, Id account) throws Exception {
        Statement ps =
                ctx.prepareStatement("Select account_id, name, date_expired from pps_accounts where account_id=? ");
        ps.setId(1, account);
        return ps.getRow();
    }

    /**
     * Finds the nearest account enclosing an ACL: among rollup rows whose parent is an account,
     * the smallest depth wins, and that depth is returned alongside the account columns.
     */
    public static Row getActionTargetAccount(Context ctx, Id target) throws Exception {
        Statement ps =
                ctx.prepareStatement("select top 1 accounts.*, rollups.depth"
                        + " from pps_acl_rollup rollups, pps_accounts accounts"
                        + " where rollups.acl_id=? and rollups.parent_acl_id=accounts.account_id"
                        + " order by rollups.depth asc");
        ps.setId(1, target);
        Row account = ps.getRow();
        return account;
    }


    /**
     * Returns status, expiry, disable_date and days_left for the account row bound as parameter 2.
     * Adding an integer to a datetime in T-SQL adds days, so gracePeriod 15 puts disable_date 15
     * days after date_expired; days_left is expiry minus now cast to INT. A row whose date_expired
     * equals the literal in the last condition is excluded.
     */
    public static Row getLicenseTimeLeft(Context ctx, long gracePeriod) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT status, date_expired, (date_expired + ?) AS disable_date, " +
                "     CAST(date_expired - CURRENT_TIMESTAMP AS INT) days_left FROM pps_accounts " +
                "WHERE account_id = ? " +
                "    AND date_expired <> '3000-1-1' "
        );
        ps.setLong(1, gracePeriod);
        ps.setString(2, "7");
        return ps.getRow();
    }

    /**
     * listParams must already hold one placeholder per element of ids, such as "?,?,?" for three
     * ids; each element's id attribute is bound in list order. WITH (NOLOCK) reads without shared
     * locks, so rows being changed concurrently may be seen.
     */
    public static Rows getAccountInfo(Context ctx, List<Element> ids, StringBuilder listParams) throws Exception {

        String sql = "select * from PPS_ACCOUNTS WITH (NOLOCK) where account_id in (" + listParams + ")";

        Statement ps = ctx.prepareStatement(sql);

        int i = 1;
        for (Element id : ids) {
            ps.setLong(i++, id.getAttributeValue("id"));
        }
        return ps.getRows();
    }

    /**
     * Rewrites the domain name of each listed account, reusing one prepared statement and
     * rebinding url and id per element.
     */
    public static void updateAccountURLs(Context ctx, List<Element> acctList) throws Exception {
        Statement ps = ctx.prepareStatement("update PPS_ACCOUNTS set domain_name = ? where account_id = ? ");

        for (Element acct : acctList) {

            String id = acct.getAttributeValue("id");
            String url = acct.getAttributeValue("url");

            try {
                ps.setString(1, url);
                ps.setLong(2, id);
                ps.executeUpdate();
            } catch (Throwable t) {
                // The first failure marks the transaction failed and is rethrown wrapped, so later
                // elements are skipped; whether earlier updates persist depends on that
                // transaction.
                ctx.failTrans();
                throw new Exception(t);
            }
        }
    }

    /**
     * Returns enabled accounts whose domain name is any of the given names.
     */
    public static Rows getAccountsInDomains(Context ctx, Set<String> possibleDomainNamesWithSamePrefix) throws Exception {

        StringBuilder statement = new StringBuilder("Select account_id from pps_accounts where domain_name in ( ");
        for (int i = 0; i < possibleDomainNamesWithSamePrefix.size(); i++) {
            statement.append("? , ");
        }
        // Each name added "? , "; removing the last two characters drops the final ", ". Example:
        // two names give "in ( ? , ? ) and disabled is null".
        statement.delete(statement.length() - 2, statement.length());
        statement.append(") and disabled is null ");
        int index = 1;
        final Statement ps = ctx.prepareStatement(statement.toString());
        for (String domainWithSamePrefix : possibleDomainNamesWithSamePrefix) {
            ps.setString(index++, domainWithSamePrefix);
        }
        return ps.getRows();
    }

    /**
     * Inserts one history row with a new id from ctx.getNextId, stamped with the Context's date
     * and with the current user as principal.
     */
    public static void createAccountHistoryEntry(Context ctx, Id accountId, String changeList) throws Exception {

        Statement ps = ctx.prepareStatement(
                "Insert into pps_account_history (history_id, account_id, change_list, " + "date_modified, principal_id) "
                        + "values (?, ?, ?, ?, ?)");

        ps.setId(1, ctx.getNextId());
        ps.setId(2, accountId);
        ps.setString(3, changeList);
        ps.setDate(4, ctx.getDate());
        ps.setId(5, ctx.getUser());

        ps.executeUpdate();
    }

    /**
     * Returns the account's value of the meeting pricing-model field; an absent field row surfaces
     * from getRow.
     */
    public static Row getAccountMeetingLicenseType(Context ctx, Id accountId) throws Exception {

        Statement ps = ctx.prepareStatement("SELECT acl.value FROM PPS_ACL_FIELDS AS acl "
                + "WHERE acl.FIELD_ID = ? and acl.ACL_ID = ?");

        ps.setLong(1, FieldName.AF_PRICING_MODEL_MEETING);
        ps.setId(2, accountId);

        return ps.getRow();
    }

    /**
     * Counts distinct active meeting hosts of an account per bucket between beginPeriod and
     * endPeriod. With splitPeriod -1 the buckets are calendar months, otherwise splitPeriod-day
     * steps from beginPeriod labelled by their start. Buckets come from a recursive CTE
     * left-joined to the counts, so a bucket without logins reports 0.
     */
    public static Rows getActiveHostList(Context ctx, Id accountId, Date beginPeriod, Date endPeriod, long splitPeriod) throws Exception {
        Statement ps;
        if (splitPeriod == -1) {
            String tableName = Report.getTableNameForEnvironment("REPORTING_VIEW_ACTIVE_MEETING_HOSTS");
            // Month mode: CONVERT style 105 renders dd-mm-yyyy, so RIGHT(..., 7) keeps mm-yyyy and
            // the join matches month and year only. The OR adds the end month even when stepping
            // from beginPeriod's day lands past endPeriod, as when begin is on the 20th and end on
            // the 10th. OPTION (MAXRECURSION 0) lifts T-SQL's default limit of 100 recursion
            // levels.
            ps = ctx.prepareStatement("declare @beginDate as datetime, @endDate as datetime; " +
                    "set @beginDate = ?; " +
                    "set @endDate = ?; " +
                    "declare @accountId as bigint; " +
                    "set @accountId = ?; " +
                    "WITH required_period AS ( " +
                    " SELECT @beginDate AS DateValue " +
                    " UNION ALL " +
                    " SELECT        dateadd(mm,1, DateValue)" +
                    " FROM            required_period " +
                    " WHERE        dateadd(mm,1, DateValue) <= @endDate " +
                    " or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), @endDate, 105), 7) " +
                    ") " +
                    "select RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) as period, COALESCE(value,0) as count from required_period " +
                    "left join " +
                    "( " +
                    "select login_date, count(*) as value from " +
                    "( " +
                    "select distinct principal_id," +
                    "RIGHT(CONVERT(VARCHAR(10), date, 105), 7) as login_date from " + tableName +
                    " WHERE date >= @beginDate and date <= @endDate and account_id = @accountId " +
                    ") as active_period_report group by login_date " +
                    ") as active_period_counts " +
                    "on RIGHT(CONVERT(VARCHAR(10), required_period.datevalue, 105), 7) = active_period_counts.login_date " +
                    "order by DateValue " +
                    "OPTION (MAXRECURSION 0)");
            // Three values fill the SET statements in order: begin, end, account.
            int paramCnt = 0;
            ps.setDate(++paramCnt, beginPeriod);
            ps.setDate(++paramCnt, endPeriod);
            ps.setId(++paramCnt, accountId);
        } else {
            String tableName = Report.getTableNameForEnvironment("REPORTING_VIEW_ACTIVE_MEETING_HOSTS");
            // Day mode: a login maps to beginPeriod plus the whole number of splitPeriod steps it
            // lies past beginPeriod, the start of its bucket. Example: splitPeriod 7 and a login
            // 10 days after begin gives 10 / 7 = 1 step, bucket begin + 7. Selecting distinct
            // principal and bucket before counting counts each host once per bucket.
            ps = ctx.prepareStatement("declare @beginDate as datetime, @endDate as datetime; set @beginDate = ?; set @endDate = ?; declare @accountId as bigint; set @accountId = ?; declare @splitPeriod as bigint; set @splitPeriod = ?; " +
                    "WITH required_period AS ( " +
                    " SELECT @beginDate AS DateValue " +
                    " UNION ALL " +
                    " SELECT        dateadd(day,@splitPeriod, DateValue)" +
                    " FROM            required_period " +
                    " WHERE        dateadd(day,@splitPeriod, DateValue) <= @endDate " +
                    ") " +
                    "select DateValue as period, COALESCE(value,0) as count from required_period " +
                    "left join " +
                    "( " +
                    "select login_date, count(*) as value from " +
                    "( " +
                    "select distinct principal_id," +
                    "DATEADD(day, DATEDIFF(dd, @beginDate, date) / @splitPeriod  * @splitPeriod  , @beginDate )  as login_date from " + tableName +
                    " WHERE date >= @beginDate and date <= @endDate and account_id = @accountId " +
                    ") as active_period_report group by login_date " +
                    ") as active_period_counts " +
                    "on required_period.datevalue = active_period_counts.login_date " +
                    "order by DateValue " +
                    "OPTION (MAXRECURSION 0)");
            // Four values for the SET statements; splitPeriod 0 would make the bucket formula
            // divide by zero.
            int paramCnt = 0;
            ps.setDate(++paramCnt, beginPeriod);
            ps.setDate(++paramCnt, endPeriod);
            ps.setId(++paramCnt, accountId);
            ps.setLong(++paramCnt, splitPeriod);
        }
        return ps.getRows();
    }

    /**
     * Returns the result set of SQL query which can be used in Average Meeting Minutes report, both for cluster and account.
     * Contains the following fields:
     * - period_from - start date of the period;
     * - period_to - end date of the period;
     * - account_meeting_minutes - total account meeting minutes of all meetings;
     * - account_sessions_count - total account active sessions count;
     * - account_avg_mins - average number of meeting minutes per session;
     * - cluster_sessions_count - total active sessions count of whole cluster per period;
     * - cluster_avg_mins - average number of minutes per session of entire cluster.
     *
     * @param ctx       SQL context
     * @param accountId for which account to get results
     * @param beginPeriod begin date
     * @param endPeriod end date
     * @param splitPeriod split by days
     * @param needHostedTrend return also hosted trend values
     * @return SQL result set
     * @throws Exception
     */
    public static Rows getAverageMeetingMinutes(Context ctx, Id accountId, Date beginPeriod,
                                                Date endPeriod, long splitPeriod, Boolean needHostedTrend) throws Exception {
        final StringBuilder sb = new StringBuilder();
        // required_period yields consecutive windows of splitPeriod days starting at beginPeriod,
        // adding another while the current window ends on or before endPeriod. Example: end 20
        // days after begin with splitPeriod 7 gives windows 0-7, 7-14 and 14-21, so the last
        // window may run past endPeriod.
        sb.append("WITH required_period AS ");
        sb.append("(");
        sb.append(" SELECT ? as date_from, DATEADD(dd, ?, ?) AS date_to ");
        sb.append(" UNION ALL ");
        sb.append(" SELECT DATEADD(dd, ?, date_from), DATEADD(dd, ?, date_to) ");
        sb.append(" FROM required_period ");
        sb.append(" WHERE DATEADD(dd, ?, date_to) <= DATEADD(dd, ?, ?) ");
        sb.append(") ");
        // sco_details merges meeting SCO versions from the live and the deleted detail tables that
        // overlap the whole range; UNION also removes identical rows.
        sb.append(", sco_details AS ( ");
        sb.append(" SELECT account_id, sco_id, version_start_date, version_end_date ");
        sb.append("  FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_DETAILS") + " WITH (NOLOCK) ");
        sb.append("  WHERE sco_int_type = ? AND version_end_date > ? AND version_start_date < ?");
        sb.append(" UNION ");
        sb.append(" SELECT account_id, sco_id, version_start_date, version_end_date ");
        sb.append("  FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_DELETED_SCO_DETAILS") + " WITH (NOLOCK) ");
        sb.append("  WHERE sco_int_type = ? AND version_end_date > ? AND version_start_date < ?");
        sb.append(") ");
        sb.append(", ds AS (");
        sb.append(" SELECT");
        sb.append("  required_period.date_from AS period_from, ");
        sb.append("  required_period.date_to AS period_to, ");
        sb.append("  sco_details.account_id, ");
        sb.append("  sco_details.sco_id, ");
        sb.append("  sco_details.version_start_date, ");
        sb.append("  sco_details.version_end_date, ");
        // Each version is clipped to its window, so a session from 22:00 to 02:00 across a
        // midnight window boundary counts 120 minutes in each window and once in each window's
        // session count.
        sb.append("  CASE WHEN sco_details.version_start_date > required_period.date_from then sco_details.version_start_date else required_period.date_from end as trimmed_start, ");
        sb.append("  CASE WHEN sco_details.version_end_date > required_period.date_to then required_period.date_to else sco_details.version_end_date end as trimmed_end ");
        sb.append(" FROM required_period ");
        sb.append("  JOIN sco_details ON sco_details.version_start_date < required_period.date_to AND sco_details.version_end_date > required_period.date_from ");
        sb.append(")");
        // cluster_data aggregates all accounts per window while account_data keeps only the given
        // account; because account_data drives the final FROM, only windows in which the account
        // had sessions appear.
        sb.append(", cluster_data AS (");
        sb.append(" SELECT");
        sb.append("  period_from,");
        sb.append("  period_to,");
        sb.append("  SUM(DATEDIFF(mi, trimmed_start, trimmed_end)) as cluster_meeting_minutes,");
        sb.append("  COUNT(sco_id) as sessions_count");
        sb.append("  from ds");
        sb.append(" GROUP BY period_from, period_to ");
        sb.append(")");
        sb.append(", account_data AS (");
        sb.append(" SELECT ");
        sb.append("  period_from,");
        sb.append("  period_to,");
        sb.append("  SUM(DATEDIFF(mi, trimmed_start, trimmed_end)) as account_meeting_minutes,");
        sb.append("  COUNT(sco_id) as sessions_count");
        sb.append("  FROM ds");
        sb.append("  WHERE ds.account_id = ?");
        sb.append("  GROUP BY\tperiod_from, period_to,\taccount_id");
        sb.append(")");
        sb.append("SELECT");
        sb.append(" ad.period_from as period,");
        sb.append(" ad.period_from as period_from,");
        sb.append(" ad.period_to as period_to,");
        sb.append(" ad.account_meeting_minutes,");
        sb.append(" ad.sessions_count as account_sessions_count,");
        // Minutes are cast to float so the per-session average keeps its fraction.
        sb.append(" CAST(ad.account_meeting_minutes as float) / ad.sessions_count as account_avg_mins");
        // With needHostedTrend the cluster columns are added and cluster_data is joined on the
        // same window; the flag is unboxed, so it must be non-null.
        if (needHostedTrend) {
            sb.append(" , cd.sessions_count as cluster_sessions_count");
            sb.append(" , CAST(cd.cluster_meeting_minutes as float) / cd.sessions_count as cluster_avg_mins");
        }
        sb.append(" FROM account_data ad ");
        if (needHostedTrend) {
            sb.append("  JOIN cluster_data cd ON ad.period_from = cd.period_from AND ad.period_to = cd.period_to ");
        }
        sb.append("ORDER BY period ");
        sb.append(" OPTION (MAXRECURSION 0) ");

        Statement ps = ctx.prepareStatement(sb.toString());
        // Binding follows the markers: eight values for required_period, three for each detail
        // table, then the account, fifteen in total.
        int paramCnt = 0;
        ps.setDate(++paramCnt, beginPeriod); // required_period
        ps.setLong(++paramCnt, splitPeriod);
        ps.setDate(++paramCnt, beginPeriod);
        ps.setLong(++paramCnt, splitPeriod);
        ps.setLong(++paramCnt, splitPeriod);
        ps.setLong(++paramCnt, splitPeriod);
        ps.setLong(++paramCnt, splitPeriod);
        ps.setDate(++paramCnt, endPeriod);
        ps.setLong(++paramCnt, Sco.TYPE_MEETING); // sco_details
        ps.setDate(++paramCnt, beginPeriod);
        ps.setDate(++paramCnt, endPeriod);
        ps.setLong(++paramCnt, Sco.TYPE_MEETING);
        ps.setDate(++paramCnt, beginPeriod);
        ps.setDate(++paramCnt, endPeriod);
        ps.setId(++paramCnt, accountId); // account_data

        return ps.getRows();
    }

    /**
     * Pages through paid type-0 accounts with their total meeting attendance minutes clipped to
     * the range. setWhereClauseOnly(true) is called before the Filter's order-by text drives
     * ROW_NUMBER and its SQL is appended below.
     */
    public static Rows getAccountsByMeetingMinutes(Context ctx, Date dateFrom, Date dateTo,
            String thresholdFilter, Id accountId, Filter filter) throws Exception {

        filter.setWhereClauseOnly(true);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM (");
        sb.append(" SELECT ROW_NUMBER() OVER (" + filter.getOrderBySQL() + ") as row_id, ");
        sb.append("  COUNT(*) OVER() AS total_row_count, ");
        sb.append("  y.* FROM (");
            sb.append("  SELECT ");
            sb.append("   x.account_id, x.[name], x.domain_name,");
            sb.append("   SUM(meeting_attendance_minutes) as total_meeting_attendance_minutes ");
            sb.append("   FROM (");
            sb.append("    SELECT");
            sb.append("     aa.account_id, aa.[name], aa.domain_name,");
            sb.append("     mm.date_created, mm.date_closed, ");
            sb.append("     ISNULL(DATEDIFF(mi, mm.date_created, mm.date_closed), 0) AS meeting_attendance_minutes ");
            sb.append("     FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " aa ");
            // The LEFT JOIN keeps accounts without meetings, whose minutes become 0 through
            // ISNULL.
            sb.append("      LEFT JOIN (");
            sb.append("       SELECT account_id, ");
            // IIF clips each meeting to the range, taking the later of its start and dateFrom and
            // the earlier of its close and dateTo, and the WHERE keeps only meetings that overlap
            // the range. Example: a meeting from 30 minutes before dateFrom to 20 minutes after it
            // counts 20 minutes.
            sb.append("        IIF(date_created > ?, date_created, ?) AS date_created, ");
            sb.append("        IIF(date_closed < ?, date_closed, ?) AS date_closed ");
            sb.append("        FROM " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_MINUTES") + " mm ");
            sb.append("        WHERE date_created < ? AND date_closed > ? ");
            // The account id, when given, is written into the text as its numeric database id here
            // and in the outer condition rather than bound.
            sb.append((accountId != null ? "AND account_id=" + accountId.getDatabaseId() : ""));
            sb.append("       ) mm");
            sb.append("       ON aa.account_id = mm.account_id ");
            sb.append("     WHERE aa.type = 0 AND is_paid='{true}'");
        if (accountId != null)
            sb.append("  AND aa.account_id = " + accountId.getDatabaseId());
        sb.append("  ) x");
        // The Filter's conditions apply to clipped meeting rows before grouping.
        sb.append("  WHERE 1=1  " + filter.toSql(ctx));
        sb.append("  GROUP BY x.account_id, x.[name], x.domain_name ");
        sb.append(" ) y ");
        // thresholdFilter applies to grouped totals before numbering, so paging and COUNT(*)
        // OVER() see only accounts that pass it.
        sb.append(" WHERE " + thresholdFilter);
        sb.append(") wrapper ");
        // Keeps rows start + 1 through start + rows of the numbered result. Example: start 20 and
        // rows 10 keep row_id 21 to 30.
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString());
        // Six dates in SQL order: two for the start clip, two for the end clip, then the overlap
        // test's upper and lower bounds.
        int index = 0;
        ps.setDate(++index, dateFrom);
        ps.setDate(++index, dateFrom);
        ps.setDate(++index, dateTo);
        ps.setDate(++index, dateTo);
        ps.setDate(++index, dateTo);
        ps.setDate(++index, dateFrom);

        return ps.getRows();
    }

    /**
     * Pages paid accounts' usage of quota 14 with a percentage used; nothing is bound, as the
     * account id and thresholdFilter are written into the SQL text.
     */
    public static Rows getAccountsStorageQuotaUsage (Context ctx, String thresholdFilter,
                                                     Id accountId, Filter filter) throws Exception {

        filter.setWhereClauseOnly(true);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM (");
        sb.append(" SELECT ROW_NUMBER() OVER (" + filter.getOrderBySQL() + ") as row_id, * FROM (");
        sb.append("  SELECT");
        sb.append("   x.account_id, x.[name], x.domain_name, ");
        sb.append("   x.used, ");
        sb.append("   x.soft_limit, ");
        sb.append("   x.perc_used, ");
        sb.append("   COUNT(*) OVER() AS total_row_count");
        sb.append("   FROM (");
        sb.append("    SELECT");
        sb.append("     da.account_id, da.[name], da.domain_name, da.is_paid, ");
        sb.append("     aq.used, aq.soft_limit,");
        // perc_used is 0 when soft_limit holds the unlimited enum value, otherwise used * 100. /
        // soft_limit, where the decimal point avoids integer division. Example: used 30 of
        // soft_limit 120 gives 25.0.
        long quotaUnlimited = AclQuota.ENUM_QUOTA_VALUES.getEnumValue(AclQuota.ENUM_QUOTA_VALUES_UNLIMITED);
        sb.append("     CASE WHEN soft_limit = '"+quotaUnlimited+"' THEN 0 ELSE aq.used * 100. / aq.soft_limit END AS perc_used ");
        sb.append("     FROM REPORTING_DIM_ACTIVE_ACCOUNTS da ");
        sb.append("      JOIN pps_acl_quotas aq on da.account_id = aq.acl_id and aq.quota_id = 14 ");
        sb.append("     WHERE da.is_active = '{true}' and da.is_sku23 = '{true}' AND da.type = 0 AND da.is_paid='{true}' ");
        if (accountId != null)
            sb.append(" AND da.account_id = " + accountId.getDatabaseId());
        sb.append("  ) x");
        // thresholdFilter and the Filter's SQL both filter x, and the window count is computed
        // after that WHERE, so total_row_count counts only rows that pass.
        sb.append("  WHERE " + thresholdFilter + " " + filter.toSql(ctx));
        sb.append("  ) y ");
        sb.append(") wrapper ");
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString());

        return ps.getRows();
    }

    /**
     * Compares each paid type-0 account's attendance minutes in an earlier and a later range and
     * pages the result. Each range sums minutes of meetings overlapping it, cast to FLOAT, and
     * accounts without meetings get 0 through the LEFT JOINs and ISNULL.
     */
    public static Rows getAccountsUsageChange(Context ctx,
            Date laterFrom, Date laterTo, Date earlierFrom, Date earlierTo,
            long changePercent, Id accountId, Filter filter) throws Exception {

        filter.setWhereClauseOnly(true);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM (");
        sb.append(" SELECT ROW_NUMBER() OVER (" + filter.getOrderBySQL() + ") as row_id, * FROM (");
        sb.append("  SELECT account_id, name, domain_name, later_total_meeting_attendance_minutes, earlier_total_meeting_attendance_minutes, ");
        // change_percent is (later / earlier - 1) * 100, or 0 when earlier is 0 so nothing divides
        // by zero. Example: 200 earlier and 300 later minutes give 50, and delta_minutes is 100.
        sb.append("   CASE WHEN earlier_total_meeting_attendance_minutes = 0 THEN 0 ELSE (later_total_meeting_attendance_minutes/earlier_total_meeting_attendance_minutes - 1)*100 END AS change_percent, ");
        sb.append("   later_total_meeting_attendance_minutes - earlier_total_meeting_attendance_minutes as delta_minutes ");
        sb.append("   FROM (");
        sb.append("    SELECT aa.account_id, aa.name, aa.domain_name,");
        sb.append("     ISNULL(later_total_meeting_attendance_minutes, 0) AS later_total_meeting_attendance_minutes, ");
        sb.append("     ISNULL(earlier_total_meeting_attendance_minutes, 0) AS earlier_total_meeting_attendance_minutes ");
        sb.append("     FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " aa ");
        sb.append("      LEFT JOIN (SELECT account_id, CAST(ISNULL(SUM(meeting_attendance_minutes), 0) AS FLOAT) as earlier_total_meeting_attendance_minutes ");
        sb.append("                  FROM " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_MINUTES") + " mm ");
        sb.append("                  WHERE date_created < ? and date_closed > ? ");
        sb.append((accountId != null ? " AND mm.account_id = "+accountId.getDatabaseId() : ""));
        sb.append("                  GROUP BY account_id ");
        sb.append("      ) earlier on earlier.account_id = aa.account_id ");
        sb.append("      LEFT JOIN (SELECT account_id, CAST(ISNULL(SUM(meeting_attendance_minutes), 0) AS FLOAT) as later_total_meeting_attendance_minutes ");
        sb.append("                  FROM " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_MINUTES") + " mm ");
        sb.append("                  WHERE date_created < ? and date_closed > ? ");
        sb.append((accountId != null ? " AND mm.account_id = "+accountId.getDatabaseId() : ""));
        sb.append("                  GROUP BY account_id ");
        sb.append("      ) later on later.account_id = aa.account_id ");
        sb.append("     WHERE aa.is_paid = '{true}' AND aa.type = 0 ");
        sb.append((accountId != null ? " AND aa.account_id = "+accountId.getDatabaseId() : ""));
        sb.append("  ) y WHERE 1=1 ");
        // Without an account id the threshold applies: changePercent above 100 keeps accounts
        // whose later minutes exceed changePercent/100 of the earlier ones, otherwise those below
        // it. Example: 150 keeps later > 1.5 x earlier and 80 keeps later < 0.8 x earlier. With an
        // account id both this condition and parameter 5 are left out.
        if (accountId == null) {
            sb.append(" AND (later_total_meeting_attendance_minutes " + (changePercent>100 ? ">" : "<") +
                    " (?/100.) * earlier_total_meeting_attendance_minutes) ");
        }
        sb.append("  ) x ");
        // The Filter's conditions apply to the computed change rows before numbering.
        sb.append(" WHERE 1=1 " + filter.toSql(ctx));
        sb.append(") wrapper ");
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString());
        // The earlier range binds before the later one, matching the join order; each binds its
        // end first because the test reads date_created < end and date_closed > start.
        ps.setDate(1, earlierTo);
        ps.setDate(2, earlierFrom);
        ps.setDate(3, laterTo);
        ps.setDate(4, laterFrom);
        if (accountId == null) {
            ps.setLong(5, changePercent);
        }

        return ps.getRows();
    }

    /**
     * Lists the account's meeting sessions in the range that have at least minParticipantCount
     * rows, with participants_count per session. COUNT(*) OVER() runs after GROUP BY and HAVING,
     * so session_count is the number of qualifying sessions, repeated on every row.
     */
    public static Rows getAccountMeetingSessionsStat(Context ctx, Date dateFrom,
                                                     Date dateTo, Id accountId, long minParticipantCount) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(*) OVER() as session_count, ");
        sb.append(" session_id, COUNT(*) as participants_count ");
        sb.append(" FROM " + Report.getTableNameForEnvironment("reporting_view_meeting_sessions") + " ms ");
        sb.append("  JOIN " + Report.getTableNameForEnvironment("reporting_dim_active_accounts") + " aa ON aa.account_id = ms.account_id ");
        sb.append(" WHERE ms.date_created between ? and ? and aa.account_id = ? AND aa.type = 0 AND aa.is_paid='{true}'");
        sb.append(" GROUP BY session_id ");
        sb.append(" HAVING COUNT(*) >= ? ");

        final Statement ps = ctx.prepareStatement(sb.toString());
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        ps.setId(3, accountId);
        ps.setLong(4, minParticipantCount);

        return ps.getRows();
    }

    /**
     * Summarises named-host licences of one paid type-0 account. aa keeps the account only if
     * is_sku23 is true, or false together with the named-organizer pricing model; g picks its
     * live-admins group when is_sku23 is false and the six host groups when it is true. Each group
     * reports its limit, limit minus used as unassigned licences, and members split by whether
     * they hosted in the range.
     */
    public static Rows getAccountNamedHostUsageSummary(Context ctx, Id accountId,
                                                       Date dateFrom, Date dateTo) throws Exception {
        final StringBuilder sql = new StringBuilder();
        sql.append("WITH aa (account_id, account_name, domain_name, is_sku23) AS (");
        sql.append("SELECT TOP 1 account_id, [name], domain_name, is_sku23 ");
        sql.append(" FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " aa ");
        sql.append(" WHERE aa.account_id = ? AND aa.type = 0 AND aa.is_paid='{true}'");
        sql.append("  AND (is_sku23 = '{true}'");
        sql.append("   OR ");
        sql.append("   is_sku23 = '{false}' AND is_named_organizer_pricing_model = '{true}'");
        sql.append("  ) ");
        sql.append("),");
        sql.append("g (account_id, group_id, quota_limit, quota_used) AS (");
        sql.append(" SELECT DISTINCT g.account_id, g.group_id, g.quota_limit, g.quota_used ");
        sql.append("  FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_USER_GROUPS") + " g ");
        sql.append("  JOIN aa ON aa.account_id = g.account_id");
        sql.append("  WHERE ");
        sql.append("  (aa.is_sku23 = '{false}' AND g.group_name in ('{" + Principal.TYPE_LIVE_ADMINS + "}')");
        sql.append("   OR");
        sql.append("   aa.is_sku23 = '{true}' AND g.group_name in (");
        sql.append("    '{" + Principal.TYPE_STANDARD_TRAINING_HOST + "}', ");
        sql.append("    '{" + Principal.TYPE_STANDARD_WEBINAR_HOST + "}', ");
        sql.append("    '{" + Principal.TYPE_PREMIUM_TRAINING_HOST + "}', ");
        sql.append("    '{" + Principal.TYPE_PREMIUM_WEBINAR_HOST + "}', ");
        sql.append("    '{" + Principal.TYPE_ENTERPRISE_TRAINING_HOST + "}', ");
        sql.append("    '{" + Principal.TYPE_ENTERPRISE_WEBINAR_HOST + "}'");
        sql.append("   ) ");
        sql.append("  ) ");
        sql.append(") ");
        sql.append("SELECT ");
        sql.append(" aa.account_id, aa.account_name, aa.domain_name, aa.is_sku23,");
        sql.append(" active_host_count, inactive_host_count, ");
        sql.append(" g.quota_limit - g.quota_used as not_assigned_host_license_count, ");
        sql.append(" g.quota_limit AS host_count_limit ");
        sql.append("FROM g ");
        sql.append(" JOIN aa ON g.account_id = aa.account_id ");
        sql.append("OUTER APPLY (");
        sql.append(" SELECT");
        // The inner OUTER APPLY returns a row holding 1 when the member hosted a meeting whose SCO
        // version started in the range and nothing otherwise, so is_host is NULL for non-hosts and
        // the two SUMs count each case.
        sql.append("  SUM(CASE WHEN t_host.is_host IS NOT NULL THEN 1 ELSE 0 END) AS active_host_count, ");
        sql.append("  SUM(CASE WHEN t_host.is_host IS NULL THEN 1 ELSE 0 END) AS inactive_host_count ");
        sql.append(" FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_USER_GROUPS") + " ug ");
        sql.append("  OUTER APPLY (");
        sql.append("   SELECT TOP 1 1 as is_host from " + Report.getTableNameForEnvironment("REPORTING_VIEW_TRANSCRIPT_STATUS") + " ts");
        sql.append("     JOIN " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_DETAILS") + " sd on ts.sco_id = sd.sco_id ");
        sql.append("    WHERE ts.principal_id = ug.user_id and entry_role = '{host}' and sco_type = '{meeting}'");
        sql.append("     AND sd.version_start_date between ? AND ?");
        sql.append("  ) t_host");
        sql.append("  WHERE ug.group_id = g.group_id ");
        sql.append(") t_active_inactive_host_count");

        // Three values: the account, then the range for the SCO version start.
        Statement ps = ctx.prepareStatement(sql.toString());
        ps.setId(1, accountId);
        ps.setDate(2, dateFrom);
        ps.setDate(3, dateTo);

        return ps.getRows();
    }

    /**
     * Pages per-user session counts for users in named-host groups of accounts on the
     * named-organizer model, over meeting-host rows created in the range; row_num from COUNT(*)
     * OVER() is the total before paging. The account condition and parameter 3 exist only when
     * accountId is given.
     */
    public static Rows getAccountNamedHostUsageDetails(Context ctx, Id accountId, Date dateFrom,
                                                       Date dateTo, Filter filter) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("select x.* from (");
        sb.append(" select row_number() over ( {order_by_sql} ) as row_id, ");
        sb.append("  count(*) over() as row_num, apc.* from (");
        sb.append("   SELECT ");
        sb.append("   du.user_id, du.first_name, du.last_name, du.email, da.account_id, da.name, da.domain_name, dug.group_name, ");
        sb.append("   COUNT(DISTINCT mh.session_id) as session_count ");
        sb.append("   FROM " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " da ");
        sb.append("    JOIN " + Report.getTableNameForEnvironment("REPORTING_DIM_USERS") + " du ON da.account_id = du.account_id ");
        sb.append("    JOIN " + Report.getTableNameForEnvironment("REPORTING_DIM_USER_GROUPS") + " dug ON dug.user_id = du.user_id ");
        sb.append("    JOIN " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_HOSTS") + " mh ON mh.dim_users_user_id = du.user_id ");
        sb.append("   WHERE ");
        sb.append("    (mh.date_created BETWEEN ? AND ?) ");
        sb.append(accountId != null ? " AND da.account_id = ? " : "");
        sb.append("    AND da.is_named_organizer_pricing_model = '{true}' ");
        sb.append("    AND group_name IN (");
        sb.append("     '{live-admins}', ");
        sb.append("     '{standard-training-hosts}', '{standard-webinar-hosts}',\t'{premium-training-hosts}', ");
        sb.append("     '{premium-webinar-hosts}', '{enterprise-training-hosts}', '{enterprise-webinar-hosts}') ");
        sb.append("   GROUP BY da.account_id, da.name, da.domain_name, du.user_id, du.first_name, du.last_name, du.email, dug.group_name ");
        sb.append("  ) apc WHERE 1=1  {where_sql} ");
        sb.append(" ) x ");
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString(), filter);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        if (accountId != null) ps.setId(3, accountId);

        return ps.getRows();
    }

    /**
     * Pages accounts by peak concurrent attendance against seat cap in the range, with rejected
     * users in the same range added per account (0 when none). aq.limit > 0 keeps the percentage
     * division defined.
     */
    public static Rows getAccountsConcurrentAttendeesUsage(Context ctx, String thresholdFilter, Id accountId,
                                                           Date dateFrom, Date dateTo, Filter filter) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("select x.* from (");
        sb.append(" select row_number() over ( {order_by_sql} ) as row_id, ");
        sb.append("  count(*) over() as row_num, apc.* from (");
        sb.append("  select y.*, reject_count from (");
        sb.append("   select daa.account_id, daa.name AS account_name, daa.domain_name, daa.contact_name, daa.contact_email, ");
        sb.append("    max(ccu.transcript_count) as peak_account_concurrency, ");
        sb.append("    max(aq.limit) as seat_cap, ");
        // The overall peak is divided by the overall highest limit among quota rows covering a
        // usage row, times 100, and cast to int, which truncates. Example: peak 45 with cap 60
        // gives 75.
        sb.append("    cast(cast(max(ccu.transcript_count) as float) / max(aq.limit) * 100 as int) as perc_used ");
        sb.append("    from " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " daa ");
        sb.append("     join " + Report.getTableNameForEnvironment("REPORTING_VIEW_CONCURRENT_CUMULATIVE_USERS") + " ccu");
        sb.append("      on ccu.account_id = daa.account_id ");
        sb.append("     join " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USER_QUOTA") + " aq ");
        sb.append("      on aq.account_id = daa.account_id AND ccu.date_created between aq.date_begin AND aq.date_end ");
        sb.append("    where ccu.date_created between ? and ? and aq.limit > 0");
        sb.append(accountId != null ? "   and daa.account_id = ? " : "");
        sb.append("    group by daa.account_id, daa.account_id, daa.name, daa.domain_name, daa.contact_name, daa.contact_email ");
        sb.append("   ) y");
        sb.append("   outer apply(select isnull(sum(reject_count), 0) as reject_count from " + Report.getTableNameForEnvironment("REPORTING_VIEW_REJECTED_USERS_COUNT") + " ruc ");
        sb.append("                where ruc.account_id = y.account_id AND ruc.date between ? and ?) t_reject_count ");
        sb.append("  ) apc WHERE " + thresholdFilter + " "  + " {where_sql} ");
        sb.append(" ) x ");
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString(), filter);
        // A running index keeps binding in SQL order whether or not the account placeholder
        // exists: the range, the optional account, then the range again for the reject count.
        int index = 1;
        ps.setDate(index++, dateFrom);
        ps.setDate(index++, dateTo);
        if (accountId != null) ps.setId(index++, accountId);
        ps.setDate(index++, dateFrom);
        ps.setDate(index++, dateTo);

        return ps.getRows();
    }

    /**
     * Pages per-owner counts of distinct type-3 assets in type-0 accounts on the concurrent-user
     * model, for assets whose version started in the range and whose base_license_type is 30, 55
     * or NULL. The account condition and parameter 3 are added together only when accountId is
     * given.
     */
    public static Rows getAccountsConcurrentHostUsage(Context ctx, Id accountId, Date dateFrom,
                                                      Date dateTo, Filter filter) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("select x.* from (");
        sb.append(" select row_number() over ( {order_by_sql} ) as row_id, ");
        sb.append("  count(*) over() as row_num, apc.* from (");
        sb.append("   select du.account_id, da.domain_name, da.name as account_name, du.user_id, du.first_name, du.last_name, du.email, count(distinct dsa.asset_id) AS session_count ");
        sb.append("    from " + Report.getTableNameForEnvironment("REPORTING_DIM_ACTIVE_ACCOUNTS") + " da");
        sb.append("     join " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_ASSETS") + " dsa on da.account_id = dsa.account_id AND dsa.asset_type = 3");
        sb.append("     join " + Report.getTableNameForEnvironment("REPORTING_DIM_SCO_DETAILS") + " sd ON dsa.sco_id = sd.sco_id");
        sb.append("     join " + Report.getTableNameForEnvironment("REPORTING_DIM_USERS") + " du ON du.user_id = sd.owner_user_id");
        sb.append("    where ");
        sb.append("     da.type = 0 and dsa.asset_type = 3 and da.is_concurrent_user_pricing_model = '{true}' ");
        sb.append("     and (dsa.base_license_type IN (30, 55) or dsa.base_license_type IS NULL) ");
        sb.append("     and dsa.version_start_date between ? and ? ");
        sb.append(accountId != null ? "and da.account_id = ?" : "");
        sb.append("\t   group by du.account_id, da.domain_name, da.name, du.user_id, du.first_name, du.last_name, du.email");
        sb.append("  ) apc WHERE 1=1  {where_sql} ");
        sb.append(" ) x ");
        sb.append("WHERE row_id BETWEEN " + (filter.getStart() + 1) + " AND " + (filter.getStart() + filter.getRows()));

        Statement ps = ctx.prepareStatement(sb.toString(), filter);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        if (accountId != null) ps.setId(3, accountId);

        return ps.getRows();
    }

    /**
     * Builds, without running it, the shared query over licence SCOs in the account's seminar
     * trees: the count of quota rows of one quota type, optionally their summed limit (0 when
     * none), and optionally only quotas whose end plus 2592000 seconds (30 days) is still ahead.
     * Callers bind four values in order: quota type, tree account, tree type, licence account.
     */
    public static String getActiveSeminarQuotaDetailsQuery(Context ctx, Id accountId, boolean useGracePeriod, boolean includeSum) throws Exception {

        StringBuilder query = new StringBuilder();

        query.append("select ");
        query.append("count(*) as count ");
        query.append(includeSum ? ", ISNULL(sum( paq.limit ), 0) as totallimit " : "");
        query.append(" from ");
        query.append("pps_acl_quotas paq ");
        query.append(" where  paq.quota_id = ? ");
        query.append(" and paq.acl_id in ");
        query.append("(SELECT seminarLicense.sco_id ");
        query.append(" FROM pps_scos seminarLicense ");
        query.append("  INNER JOIN pps_trees seminarTree ");
        query.append("   ON seminarLicense.folder_id = seminarTree.tree_id ");
        query.append("    AND seminarTree.account_id = ? ");
        query.append("    AND seminarTree.type = ? ");
        query.append("    AND seminarLicense.disabled is null ");
        query.append("    AND seminarLicense.account_id = ?)");
        query.append(useGracePeriod ? " AND DATEADD(ss, 2592000, paq.date_end) > CURRENT_TIMESTAMP" : "");


        return query.toString();

    }

    /**
     * Counts licence quotas of the concurrent-users-per-meeting type with no end-date condition
     * and returns the raw count row.
     */
    public static Row getSeminarLicensesInAccount(Context ctx, Id accountId) throws Exception {

        Statement ps = ctx.prepareStatement(getActiveSeminarQuotaDetailsQuery(ctx, accountId, false, false));
        ps.setLong(1, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
        ps.setId(2, accountId);
        ps.setLong(3, Tree.TYPE_SEMINAR);
        ps.setId(4, accountId);
        return ps.getRow();
    }

    /**
     * Sums the limits of event quotas under the 30-day grace rule; the ISNULL in the query makes
     * the sum 0 rather than NULL when none match.
     */
    public static Long getActiveSharedEventQuotaLimit(Context ctx, Id accountId) throws Exception {

        Statement ps = ctx.prepareStatement(getActiveSeminarQuotaDetailsQuery(ctx, accountId, true, true));
        ps.setLong(1, AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
        ps.setId(2, accountId);
        ps.setLong(3, Tree.TYPE_SEMINAR);
        ps.setId(4, accountId);
        return ps.getRow().getLong("totallimit");
    }

    /**
     * Counts quotas of the given type under the 30-day grace rule; the two wrappers below fix the
     * type.
     */
    public static Long getActiveSharedLicenseCount(Context ctx, Id accountId, String quotaType) throws Exception {

        Statement ps = ctx.prepareStatement(getActiveSeminarQuotaDetailsQuery(ctx, accountId, true, false));
        ps.setLong(1, quotaType);
        ps.setId(2, accountId);
        ps.setLong(3, Tree.TYPE_SEMINAR);
        ps.setId(4, accountId);
        Row countRow = ps.getRow();
        return countRow.getLong("count");
    }

    public static Long getActiveSeminarLicenseCount(Context ctx, Id accountId) throws Exception {
        return getActiveSharedLicenseCount(ctx, accountId, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
    }

    public static Long getActiveEventLicenseCount(Context ctx, Id accountId) throws Exception {
        return getActiveSharedLicenseCount(ctx, accountId, AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
    }

    /**
     * Checks whether one licence SCO of the request account has a concurrent-users-per-meeting
     * quota under the 30-day grace rule. The account comes from ctx.getReqAccount rather than an
     * argument.
     */
    public static boolean isSharedLicenseActive(Context ctx, Id licenseScoId) throws Exception {

        StringBuilder query = new StringBuilder();

        query.append("select acl_id from pps_acl_quotas paq ");
        query.append(" where  paq.quota_id = ? ");
        query.append(" and paq.acl_id in ");
        query.append("(SELECT seminarLicense.sco_id ");
        query.append(" FROM   pps_scos seminarLicense ");
        query.append(" INNER JOIN pps_trees seminarTree ");
        query.append(" ON seminarLicense.folder_id = seminarTree.tree_id ");
        query.append(" AND seminarTree.type = ? ");
        query.append(" AND seminarLicense.sco_id = ? ");
        query.append(" AND seminarLicense.account_id = ?)");
        query.append(" AND DATEADD(ss, 2592000, paq.date_end) > CURRENT_TIMESTAMP");

        final String countQuery = DB.getUtilityQueries().wrapWithExists(query.toString());

        Statement ps = ctx.prepareStatement(countQuery);
        ps.setLong(1, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
        ps.setLong(2, Tree.TYPE_SEMINAR);
        ps.setId(3, licenseScoId);
        ps.setId(4, ctx.getReqAccount());
        // The wrapped query's answer is read as a boolean from the column named by the lowercase
        // EXISTS result type.
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    /**
     * Counts distinct active seminar hosts per bucket, filtered by licence when seminarLicenseId
     * is given and by account otherwise; the SQL condition and the bound id switch on the same
     * null test. Bucketing matches getActiveHostList, but values are plain positional parameters,
     * so each is bound once per use.
     */
    public static Rows getSeminarActiveHosts(Context ctx, Id accountId, Id seminarLicenseId, Date beginPeriod, Date endPeriod, long splitPeriod) throws Exception {

        int paramIndex = 0;
        Statement ps;
        if (splitPeriod == -1)
        {
            ps = ctx.prepareStatement("WITH required_period AS  "
                + "(   "
                + "  \t SELECT ? AS DateValue "
                + " \t  UNION ALL   "
                + "  \t SELECT        dateadd(mm,1, DateValue)    "
                + "  \t FROM            required_period    "
                + "  \t WHERE        dateadd(mm,1, DateValue) <= ?   "
                + " \t  or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ? , 105), 7)   "
                + " ) "
                + "select RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) as period, COALESCE(activeHosts,0) as count "
                + "from "
                + "required_period "
                + "left join "
                + " ( "
                + "\tselect count(distinct principal_id) as activeHosts, RIGHT(CONVERT(VARCHAR(10), date, 105), 7) as month "
                + "\tfrom " + Report.getTableNameForEnvironment("REPORTING_VIEW_ACTIVE_SEMINAR_HOSTS")
                + (seminarLicenseId == null ? " where account_id= ?" :          "\t\twhere seminar_license= ? ")
                + "\t\t\tand date between ? and ? "
                + "\tgroup by RIGHT(CONVERT(VARCHAR(10), date, 105), 7) "
                + ") as active_period_counts "
                + " on active_period_counts.month = RIGHT(CONVERT(VARCHAR(10), required_period.datevalue, 105), 7) "
                + "order by DateValue "
                + "    OPTION (MAXRECURSION 0) ");

            // Month mode binds six values: begin, end and end again for the recursion, the id,
            // then the range for the hosts view.
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setDate(paramIndex, endPeriod);

            paramIndex++;
            ps.setDate(paramIndex, endPeriod);

            paramIndex++;
            ps.setId(paramIndex, (seminarLicenseId == null ? accountId : seminarLicenseId));

            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setDate(paramIndex, endPeriod);

        }
        else
        {
            ps = ctx.prepareStatement("WITH required_period AS  "
                + "( "
                + " SELECT ? AS DateValue "
                + " UNION ALL "
                + " SELECT        dateadd(day,?, DateValue) "
                + " FROM            required_period  "
                + " WHERE        dateadd(day,?, DateValue) <= ? "
                + " ) "
                + "select DateValue as period, COALESCE(activeHosts,0) as count "
                + " from required_period "
                + " left join "
                + " ( "
                + "        select count(distinct principal_id) as activeHosts, week "
                + "\t\tfrom "
                + "\t\t( "
                + "\t        select distinct principal_id, DATEADD(day, DATEDIFF(dd, ?, date) / ?  * ? , ? )  as week "
                + "\t        from " + Report.getTableNameForEnvironment("REPORTING_VIEW_ACTIVE_SEMINAR_HOSTS")
                + (seminarLicenseId == null ? " where account_id= ?" :          "\t\twhere seminar_license= ? ")
                + "\t\t\t\t\tand date between ? and ? "
                + "\t\t) active_period_report "
                + "\t\tgroup by active_period_report.week "
                + "\t) as active_period_counts "
                + "on active_period_counts.week = required_period.datevalue "
                + "order by DateValue "
                + "    OPTION (MAXRECURSION 0) ");


            // Day mode binds eleven values in SQL order: begin, splitPeriod twice and end for the
            // recursion, then begin, splitPeriod twice and begin for the bucket formula, the id,
            // and the range.
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, endPeriod);

            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setId(paramIndex, (seminarLicenseId == null ? accountId : seminarLicenseId));

            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);

            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
        }

        return ps.getRows();
    }

    /**
     * Counts meetings by peak participants into buckets with upper bounds 1, 2, 5, 10, 25, 50 and
     * 100, with anything larger in the 10000 bucket. Each meeting takes the first bound not below
     * its count: 7 participants land in 10 and 101 in 10000. The slabs list is left-joined so
     * every slab appears, with 0 when empty.
     */
    public static Rows getParticipantDistributionSlabs(Context ctx, Id accountId, Date beginPeriod, Date endPeriod) throws Exception {


        int paramIndex = 0;
        Statement ps = ctx.prepareStatement("with slabs as  "
                + "\t( "
                + "\tselect cast(1 as int) as slab "
                + "\tunion "
                + "\tselect cast(2 as int) as slab "
                + "\tunion "
                + "\tselect cast(5 as int) as slab "
                + "\tunion "
                + "\tselect cast(10 as int) as slab "
                + "\tunion "
                + "\tselect cast (25 as int) as slab "
                + "\tunion "
                + "\tselect cast(50 as int) as slab "
                + "\tunion "
                + "\tselect cast(100 as int) as slab "
                + "\tunion  "
                + "\tselect cast(10000 as int) as slab "
                + "\t) "
                + "select slab, coalesce(n_meetings, 0) as meetings_in_slab from slabs "
                + "\tleft join "
                + "\t( "
                + "\t\tselect count_slab, count(*) as n_meetings from  "
                + "\t\t\t(select "
                + "             case   "
                + "               WHEN count_table.participants_count = 1 THEN 1  "
                + "              WHEN count_table.participants_count <= 2 THEN 2  "
                + "              WHEN count_table.participants_count <= 5 THEN 5  "
                + "              WHEN count_table.participants_count <= 10 THEN 10  "
                + "              WHEN count_table.participants_count <= 25 THEN 25  "
                + "              WHEN count_table.participants_count <= 50 THEN 50  "
                + "              WHEN count_table.participants_count <= 100 THEN 100  "
                + "              ELSE 10000 end as count_slab  "
                + "\t\t\t from " + Report.getTableNameForEnvironment("REPORTING_VIEW_PEAK_PARTICIPANTS_ASSETS") + " as count_table   "
                + "\t\t\t where 1=1 " + (accountId != null ? "and count_table.account_id= ? " : "")
                + "         \t  and count_table.date between ? and ? "
                + "\t\t\t) as intervals "
                + "\t\tgroup by intervals.count_slab "
                + "\t) as counts "
                + "\ton counts.count_slab = slab "
                + "\torder by slab option(maxrecursion 0) ");

        // The optional account id is bound first because its placeholder precedes the two dates.
        if (accountId != null) {
            paramIndex++;
            ps.setId(paramIndex, accountId);
        }

        paramIndex++;
        ps.setDate(paramIndex, beginPeriod);

        paramIndex++;
        ps.setDate(paramIndex, endPeriod);

        return ps.getRows();
    }

    /**
     * Sums rejected-user counts of an account per bucket, with the same month or splitPeriod-day
     * bucketing as the host reports; empty buckets report 0 through the left join.
     */
    public static Rows getRejectCount(Context ctx, Id accountId, Date beginPeriod, Date endPeriod, long splitPeriod) throws Exception {


        int paramIndex = 0;
        Statement ps;
        if (splitPeriod == -1)
        {
            ps = ctx.prepareStatement("with period_table as "
                                      + "\t(select ? as date "
                                      + "\t\tunion all "
                                      + "\t\tselect dateadd(mm,1,date) "
                                      + "\t\t\tfrom period_table "
                                      + "\t\t\twhere dateadd(mm,1,date) < = ? "
                                      + "      or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, date), 105), 7) = RIGHT(CONVERT(VARCHAR(10), cast(? as DateTime), 105), 7)  "
                                      + "\t) "
                                      + "select RIGHT(CONVERT(VARCHAR(10), period_table.date, 105), 7) as period, COALESCE(reject_count,0) as reject_count  "
                                      + " from period_table "
                                      + "\t\t\tleft join  "
                                      + "\t\t\t( "
                                      + "\t\t\t\tselect month, sum(reject_count) as reject_count "
                                      + "\t\t\t\tfrom "
                                      + "\t\t\t\t( "
                                      + "\t\t\t\t\tselect RIGHT(CONVERT(VARCHAR(10), date, 105), 7) as month, reject_count  "
                                      + "\t\t\t\t\tfrom " + Report.getTableNameForEnvironment("REPORTING_VIEW_REJECTED_USERS_COUNT")
                                      + "\t\t\t\t\twhere account_id= ? "
                                      + "\t\t\t\t\tand date between ? and ? "
                                      + "\t\t\t\t) as count_table "
                                      + "\t\t\t\tgroup by count_table.month "
                                      + "\t\t\t) as monthly_counts "
                                      + "\t\t\t on RIGHT(CONVERT(VARCHAR(10), period_table.date, 105), 7) = monthly_counts.month "
                                      + "\t\t\torder by date "
                                      + "\t\t\tOPTION (MAXRECURSION 0) ");

            // Month mode: begin, end, end again (cast to datetime for the month label), the
            // account, then the range.
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
            paramIndex++;
            ps.setId(paramIndex, accountId);
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
        }
        else
        {
            ps = ctx.prepareStatement("with period_table as "
                                      + "\t(select ? as date "
                                      + "\t\tunion all "
                                      + "\t\tselect dateadd(day,?,date) "
                                      + "\t\t\tfrom period_table "
                                      + "\t\t\twhere dateadd(day,?,date) < = ? "
                                      + "\t) "
                                      + "select period_table.date as period, COALESCE(reject_count,0) as reject_count "
                                      + " from period_table "
                                      + "\t\t\tleft join "
                                      + "\t\t\t( "
                                      + "\t\t\t\tselect week_start, sum(reject_count) as reject_count "
                                      + "\t\t\t\tfrom "
                                      + "\t\t\t\t( "
                                      + "\t\t\t\t\tselect DATEADD(day, DATEDIFF(dd, ?, date) / ?  * ?  , ? ) as week_start, reject_count  "
                                      + "\t\t\t\t\tfrom " + Report.getTableNameForEnvironment("REPORTING_VIEW_REJECTED_USERS_COUNT")
                                      + "\t\t\t\t\twhere account_id=? "
                                      + "\t\t\t\t\tand date between ? and ? "
                                      + "\t\t\t\t) as count_table "
                                      + "\t\t\t\tgroup by count_table.week_start "
                                      + "\t\t\t) as weekly_counts  "
                                      + "\t\t\ton  period_table.date = weekly_counts.week_start"
                                      + "\t\t\torder by date "
                                      + "\t\t\tOPTION (MAXRECURSION 0) ");

            // Day mode: eleven values, with the account bound after the bucket formula's four
            // values and before the range.
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setId(paramIndex, accountId);
            paramIndex++;
            ps.setDate(paramIndex, beginPeriod);
            paramIndex++;
            ps.setDate(paramIndex, endPeriod);
        }

        return ps.getRows();
    }

    /**
     * Returns only account ids: those whose meeting pricing-model field holds
     * 'concurrent-attendee'; no quota table is read.
     */
    public static Rows getQuotasForAccountswithMeetingConcurrentAttendeeModel(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT a.ACCOUNT_ID  FROM PPS_ACL_FIELDS AS acl INNER JOIN PPS_ACCOUNTS AS a ON acl.ACL_ID = a.ACCOUNT_ID WHERE (acl.FIELD_ID = ?) AND (acl.VALUE = 'concurrent-attendee')");
        ps.setLong(1, FieldName.AF_PRICING_MODEL_MEETING);
        return ps.getRows();
    }

    /**
     * Returns name, id and live-user quota limit for every account whose meeting pricing-model
     * field holds 'concurrent-attendee'; an account with several such quota rows appears once per
     * row.
     */
    public static Rows getQuotaForAllConcurrentMeetingAccounts(Context ctx, Id accountId) throws Exception {
        final Statement ps = ctx.prepareStatement("SELECT        a.name, a.account_id, aq.LIMIT "
                                                  + "\t\t\t\tFROM            PPS_ACCOUNTS AS a "
                                                  + "\t\t\t\t\t\t\t\tINNER JOIN PPS_ACL_FIELDS AS acl "
                                                  + "\t\t\t\t\t\t\t\tON acl.ACL_ID = a.ACCOUNT_ID"
                                                  + "\t\t\t\t\t\t\t\tINNER JOIN  PPS_ACL_QUOTAS as aq "
                                                  + "\t\t\t\t\t\t\t\tON aq.acl_id=acl.acl_id "
                                                  + "\t\t\t\tWHERE\t\t\t(acl.FIELD_ID = ?) "
                                                  + "\t\t\t\t\t\t\t\tAND (acl.VALUE = 'concurrent-attendee') "
                                                  + "\t\t\t\t\t\t\t\tAND QUOTA_ID=?");
        ps.setLong(1, FieldName.AF_PRICING_MODEL_MEETING);
        ps.setLong(2, AclQuota.TYPE_LIVE_USER);

        return ps.getRows();
    }


    /**
     * Counts joined rows of type-0 accounts with ACL field 103 equal to 'concurrent-attendee' and
     * a live-user quota; the field id is a literal and the quota id is concatenated, so nothing is
     * bound.
     */
    public static Row getNoOfConcurrentMeetingAccounts(Context ctx) throws Exception {

        final Statement ps = ctx.prepareStatement("select count(*) as count "
                                                  + "\tfrom\tPPS_ACCOUNTS AS a "
                                                  + "\tINNER JOIN PPS_ACL_FIELDS AS acl "
                                                  + "\tON acl.ACL_ID = a.ACCOUNT_ID  "
                                                  + "\tINNER JOIN  PPS_ACL_QUOTAS as aq  "
                                                  + "\tON aq.acl_id=acl.acl_id  "
                                                  + "\t\tWHERE    acl.FIELD_ID = 103    "
                                                  + "\tAND (acl.VALUE = 'concurrent-attendee')    "
                                                  + "\tAND QUOTA_ID=" + AclQuota.TYPE_LIVE_USER + "   AND a.type = 0");
        return ps.getRow();
    }

    /**
     * Returns per bucket the account's peak concurrent participants and the highest quota limit
     * overlapping that bucket. Buckets are first paired with the account's quota rows, so a bucket
     * with no overlapping quota is dropped rather than zero-filled; usage is then left-joined,
     * giving count 0 where none exists.
     */
    public static Rows getMeetingPeakConcurrentParticipants(Context ctx, Id accountId, Date begin, Date end, long splitPeriod) throws Exception {

        int paramIndex = 0;
        Statement ps;

        if(splitPeriod == -1)
        {
            // Month mode: DATEADD(MONTH, DATEDIFF(MONTH, 0, x), 0) moves a date to the first of
            // its month, so a bucket matches any quota whose months include it, and usage joins on
            // the mm-yyyy label.
            ps = ctx.prepareStatement("WITH required_period AS  "
                    + "   (   \t "
                    + "        SELECT ? AS DateValue  \t  "
                    + "     \t     UNION ALL   "
                    + "        SELECT     dateadd(mm,1, DateValue)    "
                    + "           FROM            required_period    "
                    + "        WHERE        dateadd(mm,1, DateValue) <= ?   "
                    + "          or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ? , 105), 7)  "
                    + "  )   "
                    + "  select RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) as period, COALESCE(max(max_transcript_count),0) as count, max(req_period.limit) as limit  "
                    + "  from  "
                    + "\t(  "
                    + "\tselect DateValue,aq.LIMIT as limit  "
                    + "\tFROM  required_period, " +  Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USER_QUOTA") + " aq "
                    + "\t\t\t\t\t\t\twhere (DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) between  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_begin), 0) and DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_end), 0)  "
                    + "\t\t\t\t\t\t\t\t\tOR DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) =  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_begin), 0)  "
                    + " \t\t\t\t\t\t\t\t\tOR DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) =  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_end), 0)) "
                    + "\t\t\t\t\t\t\t\tAND account_id = ? "
                    + "\t) req_period  "
                    + "\tleft join   "
                    + "\t(   "
                    + "\t\tselect * from " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USAGE")
                    + "\t\twhere  account_id = ?"
                    + "\t\t\tand date between ? and ? "
                    + "\t ) as active_period_counts  "
                    + "\ton RIGHT(CONVERT(VARCHAR(10), req_period.datevalue, 105), 7) = RIGHT(CONVERT(VARCHAR(10), active_period_counts.date, 105), 7) "
                    + "\tgroup by DateValue  "
                    + "  order by DateValue  "
                    + "  OPTION (MAXRECURSION 0)  "
                    + "  ");
            // Seven values: begin, end and end for the recursion, the account for quotas and for
            // usage, then the usage range.
            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setId(paramIndex, accountId);

            paramIndex++;
            ps.setId(paramIndex, accountId);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);


        }
        else
        {

            // Day mode: a quota overlaps a bucket when the bucket start lies inside it or it
            // begins or ends within splitPeriod days of the bucket start; usage maps to a bucket
            // with the same step formula as the host reports.
            ps = ctx.prepareStatement("WITH required_period AS  "
                    + "   (   \t "
                    + "        SELECT ? AS DateValue  \t  "
                    + "     \t     UNION ALL   "
                    + "        SELECT     dateadd(day,?, DateValue)    "
                    + "           FROM            required_period    "
                    + "        WHERE        dateadd(day,?, DateValue) <= ?  "
                    + "   )   "
                    + "  select DateValue as period, COALESCE(max(max_transcript_count),0) as count, max(req_period.limit) as limit  "
                    + "  from  "
                    + "\t(  "
                    + "\tselect DateValue,aq.LIMIT as limit  "
                    + "\tFROM  required_period, " +  Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USER_QUOTA") + " aq  "
                    + "\t\t\t\t\t\t\twhere (DateValue between aq.date_begin and aq.date_end  "
                    + "\t\t\t\t\t\t\t\t\tOR aq.date_end between DateValue AND  dateadd(day, ?, DateValue)  "
                    + "\t\t\t\t\t\t\t\t\tOR aq.date_begin between DateValue AND  dateadd(day, ?, DateValue))  "
                    + "\t\t\t\t\t\t\t\tAND account_id = ? "
                    + "\t) req_period  "
                    + "\tleft join   "
                    + "\t(   "
                    + "\t\tselect * from " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USAGE")
                    + "\t\twhere  account_id = ?"
                    + "\t\t\tand date between ? and ? "
                    + "\t ) as active_period_counts  "
                    + "\ton req_period.datevalue = DATEADD(day, DATEDIFF(dd, ?, active_period_counts.date ) / ?  * ?  , ?) "
                    + "\tgroup by DateValue  "
                    + "  order by DateValue  "
                    + "  OPTION (MAXRECURSION 0)  "
                    + "  ");
            // Fourteen values: four for the recursion, two for the overlap test, the account
            // twice, the usage range, and four for the bucket formula.
            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setId(paramIndex, accountId);

            paramIndex++;
            ps.setId(paramIndex, accountId);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, begin);
        }
        return ps.getRows();
    }

    /**
     * Cross-account benchmark for the peak report: per account and bucket it takes peak count over
     * highest limit times 100, then averages those percentages per bucket and returns text. NULLIF
     * makes a zero limit NULL, so that account's ratio is NULL and AVG skips it. Example: 30 of 60
     * and 10 of 40 average to 37.5.
     */
    public static Rows getMeetingPeakConcurrentParticipantsHostedTrend(Context ctx, Id accountId, Date begin, Date end, long splitPeriod) throws Exception {

        int paramIndex = 0;
        Statement ps;

        if(splitPeriod == -1)
        {
            ps = ctx.prepareStatement("WITH required_period AS  "
                    + " (   "
                    + "        SELECT ? AS DateValue  \t  "
                    + "     \t     UNION ALL   "
                    + "        SELECT     dateadd(mm,1, DateValue)    "
                    + "           FROM            required_period    "
                    + "        WHERE        dateadd(mm,1, DateValue) <= ?   "
                    + "           or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ?, 105), 7)  "
                    + "  )   "
                    + "  select period, cast (avg(count*1.0/ limit *100.0) as nvarchar) as hosted_trend from  "
                    + "\t( "
                    + "\tselect req_period.account_id, RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) as period, COALESCE(max(max_transcript_count),0) as count, NULLIF(max(req_period.limit), 0) as limit   "
                    + "\tfrom   "
                    + "\t\t(   "
                    + "\t\tselect account_id, DateValue,aq.LIMIT as limit   "
                    + "\t\tFROM  required_period, " +  Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USER_QUOTA") + " aq "
                    + "\t\t\t\t\t\t\t\twhere (DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) between  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_begin), 0) and DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_end), 0)  "
                    + "\t\t\t\t\t\t\t\t\t\tOR DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) =  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_begin), 0)   "
                    + " \t\t\t\t\t\t\t\t\t\tOR DATEADD(MONTH, DATEDIFF(MONTH, 0, DateValue), 0) =  DATEADD(MONTH, DATEDIFF(MONTH, 0, aq.date_end), 0))  "
                    + "\t\t ) req_period   "
                    + "\t\tleft join    "
                    + "\t\t(    "
                    + "\t\tselect * from " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USAGE")
                    + "\t\t\twhere   date between ? and ? "
                    + "\t \t) as active_period_counts   "
                    + "\ton RIGHT(CONVERT(VARCHAR(10), req_period.datevalue, 105), 7) = RIGHT(CONVERT(VARCHAR(10), active_period_counts.date, 105), 7) "
                    + "\t\tand req_period.account_id = active_period_counts.account_id  "
                    + "\tgroup by DateValue, req_period.account_id "
                    + "\t) as a group by a.period order by a.period  "
                    + " OPTION (MAXRECURSION 0) "
                    + " ");
            // Five values: three for the recursion and the usage range; no account is bound
            // because every account is included.
            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);
        }
        else
        {
            ps = ctx.prepareStatement("WITH required_period AS   "
                    + "   (   \t "
                    + "        SELECT ? AS DateValue  \t  "
                    + "     \t     UNION ALL        "
                    + "  SELECT     dateadd(day,?, DateValue)    "
                    + "           FROM            required_period     "
                    + "        WHERE        dateadd(day,?, DateValue) <= ?   "
                    + "   )  "
                    + "  select period, cast (avg(count*1.0/ limit *100.0) as nvarchar) as hosted_trend from  "
                    + "\t(  "
                    + "\tselect req_period.account_id, DateValue as period, COALESCE(max(max_transcript_count),0) as count, NULLIF(max(req_period.limit), 0) as limit  "
                    + "\tfrom   "
                    + "\t(   "
                    + "\tselect account_id, DateValue,aq.LIMIT as limit   "
                    + "\tFROM  required_period, " +  Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USER_QUOTA") + " aq  "
                    + "\t\t\t\t\t\t\twhere (DateValue between aq.date_begin and aq.date_end  "
                    + "\t\t\t\t\t\t\t\t\tOR aq.date_end between DateValue AND  dateadd(day, ?, DateValue)  "
                    + "\t\t\t\t\t\t\t\t\tOR aq.date_begin between DateValue AND  dateadd(day, ?, DateValue))  "
                    + "\t) req_period   "
                    + "\tleft join    "
                    + "\t(    "
                    + "\t\tselect * from " + Report.getTableNameForEnvironment("REPORTING_VIEW_MEETING_CONCURRENT_USAGE")
                    + "\t\twhere   date between ? and ? "
                    + " \t) as active_period_counts   "
                    + "\ton req_period.datevalue = DATEADD(day, DATEDIFF(dd, ?, active_period_counts.date ) / ?  * ?  , ?) "
                    + "\t  and req_period.account_id = active_period_counts.account_id "
                    + "\tgroup by DateValue, req_period.account_id "
                    + "\t) as a group by a.period order by a.period   "
                    + " OPTION (MAXRECURSION 0)  "
                    + " ");
            // Twelve values: four for the recursion, two for the overlap test, the usage range,
            // and four for the bucket formula.
            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setDate(paramIndex, end);

            paramIndex++;
            ps.setDate(paramIndex, begin);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);

            paramIndex++;
            ps.setDate(paramIndex, begin);
        }
        return ps.getRows();
    }

    /**
     * Reports per slot a seminar licence's highest quota limit and its peak usage as a percentage
     * of that limit. MONTHLY uses calendar months and every other TimeUnit 7-day slots from begin.
     * The anchor row carries WHERE begin <= end, so a reversed range produces no slots and an
     * empty result.
     */
    public static Rows getSeminarLicensePeakConcurrentParticipants(Context ctx, Id seminarLicenseId, Date begin, Date end, Reports.TimeUnit timeUnit) throws Exception {

        Statement ps = null;
        int paramIndex = 0;
        switch(timeUnit)
        {
            case MONTHLY:
            {
                // peak_percentage is the largest max_transcript_count * 100 / limit in the slot;
                // NULLIF and COALESCE make it 0.0 when the limit is 0 or no usage matched.
                // Example: 12 of 40 gives 30.0. Slots without a quota row for the licence vanish
                // in the join with the quota view.
                ps = ctx.prepareStatement(
                        "WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(mm, 1, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(mm, 1, time_point) <= Cast(? AS DATETIME) "
                                + "                OR RIGHT(CONVERT(VARCHAR(10), Dateadd(mm, 1, time_point), 105), 7) = RIGHT(CONVERT(VARCHAR(10), Cast(? AS DATETIME), 105), 7)) "
                                + "SELECT RIGHT(CONVERT(VARCHAR(10), quota_slots.time_point, 105), 7) AS time_point, "
                                + "      limit, "
                                + "      Cast (MAX(COALESCE(max_transcript_count * 100.0 / NULLIF(limit, 0), 0.0)) AS NVARCHAR) AS peak_percentage "
                                + " FROM   (SELECT Max(limit) AS limit, "
                                + "              time_point "
                                + "        FROM   time_slot, " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " quota "
                                + "        WHERE  ( Dateadd(month, Datediff(month, 0, time_point), 0) BETWEEN Dateadd(month, Datediff(month, 0, quota.date_begin), 0) AND Dateadd(month, Datediff(month, 0, quota.date_end), 0) "
                                + "                 OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, quota.date_begin), 0) "
                                + "                 OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, quota.date_end), 0) ) "
                                + "              AND quota.license_id = ? "
                                + "       GROUP  BY time_point) quota_slots "
                                + "              LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_usage") + " usage "
                                + "             ON usage.license_id = ? "
                                + "                AND RIGHT(CONVERT(VARCHAR(10), usage.time_slot, 105), 7) = RIGHT(CONVERT(VARCHAR(10), quota_slots.time_point, 105), 7) "
                                + "                AND usage.time_slot BETWEEN ? AND ? "
                                + "GROUP  BY quota_slots.time_point, "
                                + "         limit "
                                + "OPTION (maxrecursion 0)");


                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setDate(paramIndex, end); //4

                paramIndex++;
                ps.setDate(paramIndex, end); //5

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //6

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //7

                paramIndex++;
                ps.setDate(paramIndex, begin); //8

                paramIndex++;
                ps.setDate(paramIndex, end); //9
            }
            break;
            default: // all other time units use week-long time slots
            {
                // Any TimeUnit other than MONTHLY arrives here and uses a fixed step of 7 days.
                long period = 7;
                // A quota covers a slot if the slot start lies inside it or it begins or ends
                // within 7 days of the slot start; usage maps to begin + 7 x (days since begin /
                // 7) in whole steps. Example: usage 16 days after begin falls in slot begin + 14.
                ps = ctx.prepareStatement("WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(day, ?, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(day, ?, time_point) <= ?) "
                                + "SELECT quota_slots.time_point, "
                                + "      limit, "
                                + "      Cast (MAX(COALESCE(max_transcript_count * 100.0 / NULLIF(limit, 0), 0.0)) AS NVARCHAR) AS peak_percentage "
                                + " FROM   (SELECT Max(limit) AS limit, "
                                + "              time_point "
                                + "        FROM   time_slot, " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " quota "
                                + "   WHERE  ( time_slot.time_point BETWEEN quota.date_begin AND quota.date_end "
                                + "                 OR quota.date_end BETWEEN time_point AND Dateadd(day, ?, time_point) "
                                + "                 OR quota.date_begin BETWEEN time_point AND Dateadd(day, ?, time_point) ) "
                                + "              AND quota.license_id = ? "
                                + "       GROUP  BY time_point) quota_slots "
                                + "              LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_usage") + " usage "
                                + "             ON usage.license_id = ? "
                                + "                AND Dateadd(day, Datediff(dd, ?, usage.time_slot) / ? * ?, ?) = quota_slots.time_point "
                                + "                AND usage.time_slot BETWEEN ? AND ? "
                                + "GROUP  BY quota_slots.time_point, "
                                + "         limit "
                                + "OPTION (maxrecursion 0) ");

                // Order: six slot values (anchor, reversed-range guard, step twice, end), two
                // overlap values, the licence twice, four bucket-formula values, then the usage
                // range.
                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setLong(paramIndex, period); //4

                paramIndex++;
                ps.setLong(paramIndex, period); //5

                paramIndex++;
                ps.setDate(paramIndex, end); //6

                paramIndex++;
                ps.setLong(paramIndex, period); //7

                paramIndex++;
                ps.setLong(paramIndex, period); //8

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //9

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //10

                paramIndex++;
                ps.setDate(paramIndex, begin); //11

                paramIndex++;
                ps.setLong(paramIndex, period); //12

                paramIndex++;
                ps.setLong(paramIndex, period); //13

                paramIndex++;
                ps.setDate(paramIndex, begin); //14

                paramIndex++;
                ps.setDate(paramIndex, begin); //15

                paramIndex++;
                ps.setDate(paramIndex, end); //16
            }
            break;
        }
        return ps.getRows();
    }

    /**
     * Sums one seminar licence's session counts per slot. Slots exist only within the licence's
     * lifetime, from its earliest quota begin to its latest quota end; slots inside it without
     * sessions report 0 and slots outside are omitted. MONTHLY uses months, other units 7-day
     * slots, and a reversed range yields nothing.
     */
    public static Rows getSeminarLicenseUsageCount(Context ctx, Id seminarLicenseId, Date begin, Date end, Reports.TimeUnit timeUnit)  throws Exception {

        Statement ps = null;
        int paramIndex = 0;
        switch(timeUnit)
        {
            case MONTHLY:
            {
                ps = ctx.prepareStatement(
                        "WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(mm, 1, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(mm, 1, time_point) <= ? "
                                + "                OR RIGHT(CONVERT(VARCHAR(10), Dateadd(mm, 1, time_point), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ?, 105), 7)) "
                                + "SELECT Sum(COALESCE(session_count, 0)) "
                                + "                              AS session_count, "
                                + "      RIGHT(CONVERT(VARCHAR(10), license_slots.time_point, 105), 7) AS time_point "
                                + "FROM   (SELECT license.license_id AS license_id, "
                                + "              time_slot.time_point "
                                + "       FROM   (SELECT Min(date_begin) AS license_start_date, "
                                + "                      Max(date_end)   AS license_end_date, "
                                + "                      license_id "
                                + "               FROM   " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " "
                                + "               GROUP  BY license_id) license "
                                + "              INNER JOIN time_slot "
                                + "                      ON ( Dateadd(month, Datediff(month, 0, time_point), 0) BETWEEN Dateadd(month, Datediff(month, 0, license.license_start_date), 0) AND "
                                + "                                                                                     Dateadd(month, Datediff(month, 0, license.license_end_date), 0) "
                                + "                            OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, license.license_start_date), 0) "
                                + "                            OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, license.license_end_date), 0) ) "
                                + "       WHERE  license.license_id = ?) license_slots "
                                + "      LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_usage_frequency") + " frequency_table "
                                + "             ON RIGHT(CONVERT(VARCHAR(10), license_slots.time_point, 105), 7) = RIGHT(CONVERT(VARCHAR(10), frequency_table.time_slot, 105), 7) "
                                + "                AND frequency_table.license_id = ? "
                                + "                AND frequency_table.time_slot BETWEEN ? AND ? "
                                + "GROUP  BY license_slots.time_point "
                                + "OPTION (maxrecursion 0)  ");

                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setDate(paramIndex, end); //4

                paramIndex++;
                ps.setDate(paramIndex, end); //5

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //6

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //7

                paramIndex++;
                ps.setDate(paramIndex, begin); //8

                paramIndex++;
                ps.setDate(paramIndex, end); //9
            }
            break;
            default: // all other time units use week-long time slots
            {
                long period = 7;
                // The weekly slot, overlap and bucket rules match
                // getSeminarLicensePeakConcurrentParticipants, applied to the licence lifetime
                // instead of single quota rows.
                ps = ctx.prepareStatement("WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(day, ?, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(day, ?, time_point) <= ?) "
                                + "SELECT Sum(COALESCE(session_count, 0)) AS session_count, "
                                + "      license_slots.time_point        AS time_point "
                                + "FROM   (SELECT license.license_id AS license_id, "
                                + "              time_slot.time_point "
                                + "       FROM   (SELECT Min(date_begin) AS license_start_date, "
                                + "                      Max(date_end)   AS license_end_date, "
                                + "                      license_id "
                                + "               FROM   " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " "
                                + "               GROUP  BY license_id) license "
                                + "              INNER JOIN time_slot "
                                + "        ON ( time_slot.time_point BETWEEN license.license_start_date AND license.license_end_date "
                                + "                              OR license.license_end_date BETWEEN time_point AND Dateadd(day, ?, time_point) "
                                + "                              OR license.license_start_date BETWEEN time_point AND Dateadd(day, ?, time_point) ) "
                                + "        WHERE  license.license_id = ?) license_slots "
                                + "      LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_usage_frequency") + " frequency_table "
                                + "             ON license_slots.time_point = Dateadd(day, Datediff(dd, ?, frequency_table.time_slot) / ? * ?, ?) "
                                + "                AND frequency_table.license_id = ? "
                                + "                AND frequency_table.time_slot BETWEEN ? AND ? "
                                + "GROUP  BY license_slots.time_point "
                                + "OPTION (maxrecursion 0)");

                // Order: six slot values, two overlap values, the licence, four bucket-formula
                // values, the licence again, then the range.
                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setLong(paramIndex, period); //4

                paramIndex++;
                ps.setLong(paramIndex, period); //5

                paramIndex++;
                ps.setDate(paramIndex, end); //6

                paramIndex++;
                ps.setLong(paramIndex, period); //7

                paramIndex++;
                ps.setLong(paramIndex, period); //8

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //9

                paramIndex++;
                ps.setDate(paramIndex, begin); //10

                paramIndex++;
                ps.setLong(paramIndex, period); //11

                paramIndex++;
                ps.setLong(paramIndex, period); //12

                paramIndex++;
                ps.setDate(paramIndex, begin); //13

                paramIndex++;
                ps.setId(paramIndex, seminarLicenseId); //14

                paramIndex++;
                ps.setDate(paramIndex, begin); //15

                paramIndex++;
                ps.setDate(paramIndex, end); //16
            }
            break;
        }
        return ps.getRows();
    }

    /**
     * Averages, per slot, the peak percentage of every seminar licence as a benchmark for
     * getSeminarLicensePeakConcurrentParticipants. Each licence's peak is computed as there,
     * grouped by slot and licence, and AVG across licences is returned as text. Example: licences
     * at 30 and 50 percent give 40.
     */
    public static Rows getSeminarLicensePeakConcurrentParticipantsHostedTrend(Context ctx, Date begin, Date end, Reports.TimeUnit timeUnit) throws Exception
    {
        Statement ps = null;
        int paramIndex = 0;
        switch(timeUnit)
        {
            case MONTHLY:
            {
                ps = ctx.prepareStatement("WITH time_slot "
                        + "       AS (SELECT ? AS time_point "
                        + "           WHERE  ? <= ? "
                        + "           UNION ALL "
                        + "           SELECT Dateadd(mm, 1, time_point) "
                        + "           FROM   time_slot "
                        + "           WHERE  Dateadd(mm, 1, time_point) <= ? "
                        + "                   OR RIGHT(CONVERT(VARCHAR(10), Dateadd(mm, 1, time_point), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ?, 105), 7)) "
                        + "SELECT Cast(Avg(Cast(peak_percentage AS FLOAT)) AS NVARCHAR) AS avg_peak_percentage, "
                        + "       RIGHT(CONVERT(VARCHAR(10), hosted_tbl.time_point, 105), 7) AS time_point "
                        + "FROM   (SELECT quota_slots.time_point, "
                        + "                Max(COALESCE(max_transcript_count * 100.0 / NULLIF(limit, 0), 0)) AS peak_percentage, "
                        + "                quota_slots.license_id "
                        + "         FROM   (SELECT Max(limit) AS limit, "
                        + "                        time_point, "
                        + "                        license_id "
                        + "                 FROM   time_slot, " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " quota "
                        + "                 WHERE  ( Dateadd(month, Datediff(month, 0, time_point), 0) BETWEEN Dateadd(month, Datediff(month, 0, quota.date_begin), 0) AND Dateadd(month, Datediff(month, 0, quota.date_end), 0) "
                        + "                           OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, quota.date_begin), 0) "
                        + "                           OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, quota.date_end), 0) ) "
                        + "                 GROUP  BY time_point, "
                        + "                           license_id) quota_slots "
                        + "                LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_usage") + " usage "
                        + "                       ON RIGHT(CONVERT(VARCHAR(10), usage.time_slot, 105), 7) = RIGHT(CONVERT(VARCHAR(10), quota_slots.time_point, 105), 7) "
                        + "                          AND quota_slots.license_id = usage.license_id" +
                        " AND usage.time_slot BETWEEN ? AND ?" +
                        "          GROUP  BY quota_slots.time_point, "
                        + "                   quota_slots.license_id) hosted_tbl GROUP  BY time_point OPTION (maxrecursion 0) "
                        + " ");

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, end);

                paramIndex++;
                ps.setDate(paramIndex, end);

                paramIndex++;
                ps.setDate(paramIndex, end);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, end);
            }
            break;
            default:
            {
                // Weekly variant with the same slot, overlap and bucket rules; fourteen values,
                // with no licence bound because all licences are included.
                long period = 7;
                ps = ctx.prepareStatement("WITH time_slot "
                        + "       AS (SELECT ? AS time_point "
                        + "           WHERE  ? <= ? "
                        + "           UNION ALL "
                        + "           SELECT Dateadd(day, ?, time_point) "
                        + "           FROM   time_slot "
                        + "           WHERE  Dateadd(day, ?, time_point) <= ?) "
                        + "SELECT Cast(Avg(Cast(peak_percentage AS FLOAT)) AS NVARCHAR) AS avg_peak_percentage, "
                        + "       time_point "
                        + "FROM   (SELECT quota_slots.time_point, "
                        + "                Max(COALESCE(max_transcript_count * 100.0 / NULLIF(limit, 0), 0)) AS peak_percentage, "
                        + "                quota_slots.license_id "
                        + "         FROM   (SELECT Max(limit) AS limit, "
                        + "                        time_point, "
                        + "                        license_id "
                        + "                 FROM   time_slot, " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " quota "
                        + "                 WHERE  ( time_slot.time_point BETWEEN quota.date_begin AND quota.date_end "
                        + "                           OR quota.date_end BETWEEN time_point AND Dateadd(day, ?, time_point) "
                        + "                           OR quota.date_begin BETWEEN time_point AND Dateadd(day, ?, time_point) ) "
                        + "                 GROUP  BY time_point, "
                        + "                           license_id) quota_slots "
                        + "                LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_usage") + " usage "
                        + "                       ON Dateadd(day, Datediff(dd, ?, usage.time_slot) / ? * ?, ?) = quota_slots.time_point "
                        + "                          AND quota_slots.license_id = usage.license_id"
                        + "                          AND usage.time_slot BETWEEN ? AND ?"
                        + "          GROUP  BY quota_slots.time_point, "
                        + "                   quota_slots.license_id) hosted_tbl GROUP  BY time_point OPTION (maxrecursion 0)");


                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, end);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setDate(paramIndex, end);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setLong(paramIndex, period);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, begin);

                paramIndex++;
                ps.setDate(paramIndex, end);
            }
            break;
        }
        return ps.getRows();
    }

    /**
     * Averages per slot each licence's session total across all licences, returned as text. Usage
     * joins on licence, account and slot, so a licence with no sessions in a slot adds 0 to the
     * average.
     */
    public static Rows getSeminarLicenseUsageCountHostedTrend(Context ctx, Date begin, Date end, Reports.TimeUnit timeUnit) throws Exception
    {
        Statement ps = null;
        int paramIndex = 0;
        switch(timeUnit)
        {
            case MONTHLY:
            {
                ps = ctx.prepareStatement(
                        "WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(mm, 1, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(mm, 1, time_point) <= ? "
                                + "                OR RIGHT(CONVERT(VARCHAR(10), Dateadd(mm, 1, time_point), 105), 7) = RIGHT(CONVERT(VARCHAR(10), ?, 105), 7)) "
                                + "SELECT CAST(Avg(CONVERT(FLOAT, sum_session_count)) AS nvarchar) "
                                + "         AS average_usage_frequency, "
                                + "      RIGHT(CONVERT(VARCHAR(10), time_point, 105), 7) AS time_point "
                                + "FROM   (SELECT Sum(COALESCE(session_count, 0)) AS sum_session_count, "
                                + "              license_slots.time_point        AS time_point, "
                                + "              license_slots.license_id "
                                + "       FROM   ( (SELECT license.license_id AS license_id, "
                                + "                      license.account_id, "
                                + "                      time_slot.time_point "
                                + "               FROM   (SELECT Min(date_begin) AS license_start_date, "
                                + "                              Max(date_end)   AS license_end_date, "
                                + "                              license_id, "
                                + "                              account_id "
                                + "                       FROM   " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " "
                                + "                       GROUP  BY license_id, "
                                + "                                 account_id) license "
                                + "                      INNER JOIN time_slot "
                                + "                              ON ( Dateadd(month, Datediff(month, 0, time_point), 0) BETWEEN Dateadd(month, Datediff(month, 0, license.license_start_date), 0) AND "
                                + "                                                                                                  Dateadd(month, Datediff(month, 0, license.license_end_date), 0) "
                                + "                                    OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, license.license_start_date), 0) "
                                + "                                    OR Dateadd(month, Datediff(month, 0, time_point), 0) = Dateadd(month, Datediff(month, 0, license.license_end_date), 0) )) license_slots "
                                + "              LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_usage_frequency") + " frequency_table "
                                + "                       ON RIGHT(CONVERT(VARCHAR(10), license_slots.time_point, 105), 7) = RIGHT(CONVERT(VARCHAR(10), frequency_table.time_slot, 105), 7) "
                                + "                          AND frequency_table.time_slot BETWEEN ? AND ? "
                                + "                          AND frequency_table.account_id = license_slots.account_id "
                                + "                          AND frequency_table.license_id = license_slots.license_id) "
                                + "       GROUP  BY license_slots.time_point, "
                                + "                 license_slots.license_id) hosted_tbl GROUP  BY time_point OPTION (maxrecursion 0)  ");

                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setDate(paramIndex, end); //4

                paramIndex++;
                ps.setDate(paramIndex, end); //5

                paramIndex++;
                ps.setDate(paramIndex, begin); //6

                paramIndex++;
                ps.setDate(paramIndex, end); //7
            }
            break;
            default: // all other time units use week-long time slots
            {
                long period = 7;
                // Weekly variant: slots overlap each licence's lifetime by the same 7-day rule as
                // the single-licence count.
                ps = ctx.prepareStatement("WITH time_slot "
                                + "    AS (SELECT ? AS time_point "
                                + "        WHERE  ? <= ? "
                                + "        UNION ALL "
                                + "        SELECT Dateadd(day, ?, time_point) "
                                + "        FROM   time_slot "
                                + "        WHERE  Dateadd(day, ?, time_point) <= ?) "
                                + "SELECT CAST(Avg(CONVERT(FLOAT, sum_session_count)) AS nvarchar) AS average_usage_frequency, "
                                + "      time_point "
                                + "FROM   (SELECT Sum(COALESCE(session_count, 0)) AS sum_session_count, "
                                + "              license_slots.time_point        AS time_point, "
                                + "              license_slots.license_id "
                                + "       FROM   ( (SELECT license.license_id AS license_id, "
                                + "                      license.account_id, "
                                + "                      time_slot.time_point "
                                + "               FROM   (SELECT Min(date_begin) AS license_start_date, "
                                + "                              Max(date_end)   AS license_end_date, "
                                + "                              license_id, "
                                + "                              account_id "
                                + "                       FROM   " + Report.getTableNameForEnvironment("reporting_view_seminar_license_concurrent_user_quota") + " "
                                + "                       GROUP  BY license_id, "
                                + "                                 account_id) license "
                                + "                      INNER JOIN time_slot "
                                + "                              ON ( time_slot.time_point BETWEEN license.license_start_date AND license.license_end_date "
                                + "                                    OR license.license_end_date BETWEEN time_point AND Dateadd(day, ?, time_point) "
                                + "                                    OR license.license_start_date BETWEEN time_point AND Dateadd(day, ?, time_point) )) license_slots "
                                + "              LEFT JOIN " + Report.getTableNameForEnvironment("reporting_view_seminar_license_usage_frequency") + " frequency_table "
                                + "                       ON license_slots.time_point = Dateadd(day, Datediff(dd, ?, frequency_table.time_slot) / ? * ?, ?) "
                                + "                          AND frequency_table.time_slot BETWEEN ? AND ? "
                                + "                          AND frequency_table.account_id = license_slots.account_id "
                                + "                          AND frequency_table.license_id = license_slots.license_id) "
                                + "       GROUP  BY license_slots.time_point, "
                                + "                 license_slots.license_id) hosted_tbl GROUP  BY time_point OPTION (maxrecursion 0)");

                // Fourteen values: six slot values, two overlap values, four bucket-formula values
                // and the range.
                paramIndex++;
                ps.setDate(paramIndex, begin); //1

                paramIndex++;
                ps.setDate(paramIndex, begin); //2

                paramIndex++;
                ps.setDate(paramIndex, end); //3

                paramIndex++;
                ps.setLong(paramIndex, period); //4

                paramIndex++;
                ps.setLong(paramIndex, period); //5

                paramIndex++;
                ps.setDate(paramIndex, end); //6

                paramIndex++;
                ps.setLong(paramIndex, period); //7

                paramIndex++;
                ps.setLong(paramIndex, period); //8

                paramIndex++;
                ps.setDate(paramIndex, begin); //9

                paramIndex++;
                ps.setLong(paramIndex, period); //10

                paramIndex++;
                ps.setLong(paramIndex, period); //11

                paramIndex++;
                ps.setDate(paramIndex, begin); //12

                paramIndex++;
                ps.setDate(paramIndex, begin); //13

                paramIndex++;
                ps.setDate(paramIndex, end); //14
            }
            break;
        }
        return ps.getRows();
    }

    public static Rows getNewTrainings(Context ctx, Id accountId, Date beginPeriod, Date endPeriod, long splitPeriod) throws Exception {

        Statement ps = ctx.prepareStatement(
                "declare @beginDate as datetime, @endDate as datetime, @accountId as bigint; \n"
                + "set @beginDate = ?; \n"
                + "set @endDate = ?; \n"
                + "set @accountId = ?; \n"
                + (splitPeriod != -1 ? "declare @splitPeriod as bigint; \n" +
                "set @splitPeriod = ?; \n" : "")
                + "WITH required_period AS ( "
                + "\tSELECT @beginDate AS DateValue "
                + "\tUNION ALL   "
                + (splitPeriod == -1 ?
                    "SELECT     dateadd(mm,1, DateValue)" :
                    "SELECT     dateadd(day,@splitPeriod, DateValue) ")
                + "\t\tFROM            required_period "
                + (splitPeriod == -1 ?
                ("WHERE        dateadd(mm,1, DateValue) <= @endDate "
                + "or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), @endDate, 105), 7) ") :
                ("WHERE        dateadd(day,@splitPeriod, DateValue) <=  @endDate "))
                + ") select "
                + (splitPeriod == -1? "RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) " : "DateValue ")
                + "as period, COALESCE(trainings.new_trainings ,0) as count "
                + "FROM  required_period "
                + "\t\tleft join "
                + "\t\t( "
                + "\t\t\tselect " + (splitPeriod == -1 ? "RIGHT(CONVERT(VARCHAR(10), date_created, 105), 7) "
                    : "DATEADD(day, DATEDIFF(dd, @beginDate, date_created ) / @splitPeriod  * @splitPeriod , @beginDate) ")
                + " as slot, count(*) as new_trainings  "
                + "          from  " + Report.getTableNameForEnvironment("REPORTING_VIEW_TRAININGS")
                + "\t\t\twhere account_id=@accountId "
                + "\t\t\t\tand date_created between @beginDate and @endDate "
                + "\t\t\tgroup by " + (splitPeriod == -1 ? "RIGHT(CONVERT(VARCHAR(10), date_created, 105), 7) "
                    : "DATEADD(day, DATEDIFF(dd, @beginDate, date_created ) / @splitPeriod  * @splitPeriod , @beginDate) ")
                + "\t\t) as trainings "
                + "\t\ton " + (splitPeriod == -1? "RIGHT(CONVERT(VARCHAR(10), required_period.datevalue, 105), 7) ": "required_period.datevalue ") + " = trainings.slot "
                + "group by DateValue, trainings.new_trainings "
                + "order by DateValue "
                + " OPTION (MAXRECURSION 0) ");

        // Binding follows the SET statements: begin, end, account, then splitPeriod only in day
        // mode.
        int paramIndex = 0;

        paramIndex++;
        ps.setDate(paramIndex, beginPeriod);

        paramIndex++;
        ps.setDate(paramIndex, endPeriod);

        paramIndex++;
        ps.setId(paramIndex,accountId);

        if(splitPeriod != -1)
        {
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
        }

        return ps.getRows();
    }


    /**
     * Counts trainings taken per bucket. ROW_NUMBER over slot, SCO and principal numbers repeat
     * visits; the WHERE keeps only the first for a known principal but every row with a NULL
     * principal_id, since rn = rn then holds. Example: one user taking the same SCO three times in
     * a slot counts once, three anonymous rows count three.
     */
    public static Rows getTrainingsTaken(Context ctx, Id accountId, Date beginPeriod, Date endPeriod, long splitPeriod) throws Exception {

        Statement ps = ctx.prepareStatement("declare @beginDate as datetime, @endDate as datetime, @accountId as bigint; \n"
                + "set @beginDate = ?; \n"
                + "set @endDate = ?; \n"
                + "set @accountId = ?; \n"
                + (splitPeriod != -1 ? "declare @splitPeriod as bigint; \n" +
                "set @splitPeriod = ?; \n" : "")
                + "WITH required_period AS ( "
                + "\tSELECT @beginDate AS DateValue "
                + "\tUNION ALL   "
                + (splitPeriod == -1 ?
                    "SELECT     dateadd(mm,1, DateValue)" :
                    "SELECT     dateadd(day,@splitPeriod, DateValue) ")
                + "\t\tFROM            required_period "
                + (splitPeriod == -1 ?
                ("WHERE        dateadd(mm,1, DateValue) <= @endDate "
                + "or RIGHT(CONVERT(VARCHAR(10), dateadd(mm,1, DateValue), 105), 7) = RIGHT(CONVERT(VARCHAR(10), @endDate, 105), 7) ") :
                ("WHERE        dateadd(day,@splitPeriod, DateValue) <=  @endDate "))
                + ") select "
                + (splitPeriod == -1? "RIGHT(CONVERT(VARCHAR(10), DateValue, 105), 7) " : "DateValue ")
                + "as period, COALESCE(trainings.trainings_taken ,0) as count "
                + "FROM  required_period "
                + "\t\tleft join "
                + "\t\t( "
                + "\t\tselect slottedDistinctView.slot, count(*) as trainings_taken \n"
                + "\t\tfrom( \n"
                + "\t\t\tselect slot, principal_id, rn = row_number() OVER(PARTITION by slot, sco_id, principal_id order by slot ) \n"
                + "\t\t\tfrom ( \n"
                + "\t\t\t\tselect "+ (splitPeriod == -1 ? "RIGHT(CONVERT(VARCHAR(10), date_created, 105), 7) "
                : "DATEADD(day, DATEDIFF(dd, @beginDate, date_created ) / @splitPeriod  * @splitPeriod , @beginDate) ")
                + " as slot, principal_id, sco_id "
                + "               FROM   " + Report.getTableNameForEnvironment("REPORTING_VIEW_TRAININGS_TAKEN")
                + "\t\t\t\twhere account_id=@accountId "
                + "\t\t\t\t\tand date_created between @beginDate and @endDate "
                + "\t\t\t\t) as a "
                + "\t\t\t ) as slottedDistinctView "
                + "\t\t\twhere rn=case when principal_id is not null then 1 else rn end \n"
                + "\t\t\tgroup by slottedDistinctView.slot \n"
                + "\t\t) as trainings "
                + "\t\ton " + (splitPeriod == -1? "RIGHT(CONVERT(VARCHAR(10), required_period.datevalue, 105), 7) ": "required_period.datevalue ") + " = trainings.slot "
                + " group by DateValue, trainings.trainings_taken "
                + " order by DateValue  "
                + " OPTION (MAXRECURSION 0) ");

        int paramIndex = 0;

        paramIndex++;
        ps.setDate(paramIndex, beginPeriod);

        paramIndex++;
        ps.setDate(paramIndex, endPeriod);

        paramIndex++;
        ps.setId(paramIndex, accountId);

        if (splitPeriod != -1) {
            paramIndex++;
            ps.setLong(paramIndex, splitPeriod);
        }

        return ps.getRows();
    }

    /**
     * Deletes the password-history rows of every principal in the account, matching history
     * USER_ID to principal ids.
     */
    public static void clearAccountPasswordHistory(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement("DELETE FROM PPS_PASSWORD_HISTORY WHERE EXISTS " +
                "   (SELECT * FROM PPS_PRINCIPALS WHERE PPS_PRINCIPALS.PRINCIPAL_ID = PPS_PASSWORD_HISTORY.USER_ID " +
                "   AND PPS_PRINCIPALS.ACCOUNT_ID = ?)");

        ps.setId(1, accountId);
        ps.executeUpdates();
    }

    /**
     * Returns the account's values for the five XFRAMES field ids; fields without a row are simply
     * absent from the result.
     */
    public static Rows getAccountXFramesInfo(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT FIELD_ID, VALUE FROM PPS_ACL_FIELDS " +
                "WHERE ACL_ID = ? AND FIELD_ID in (?, ?, ?, ?, ?)");

        ps.setId(1, accountId);
        ps.setLong(2, FieldName.AF_XFRAMES_OPTIONS);
        ps.setLong(3, FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI);
        ps.setLong(4, FieldName.AF_XFRAMES_OPTIONS_DIFFERENT_FOR_CPS_AND_CQ);
        ps.setLong(5, FieldName.AF_XFRAMES_OPTIONS_CQ);
        ps.setLong(6, FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI_CQ);

        return ps.getRows();
    }

    /**
     * Deletes the account's rows for the same five field ids.
     */
    public static void deleteAccountXFramesFeature(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement("DELETE FROM PPS_ACL_FIELDS " +
                "WHERE ACL_ID = ? AND FIELD_ID in (?, ?, ?, ?, ?)");

        ps.setId(1, accountId);
        ps.setLong(2, FieldName.AF_XFRAMES_OPTIONS);
        ps.setLong(3, FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI);
        ps.setLong(4, FieldName.AF_XFRAMES_OPTIONS_DIFFERENT_FOR_CPS_AND_CQ);
        ps.setLong(5, FieldName.AF_XFRAMES_OPTIONS_CQ);
        ps.setLong(6, FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI_CQ);

        ps.executeUpdates();
    }

    /**
     * Returns the enabled trial-history row for the email and product created within the last
     * numberOfMonthsToTrackTrialsAccounts months, compared with UTC time; NoData yields
     * Row.emptyRow() instead of null.
     */
    public static Row getEnabledTrialAccountHistory(Context ctx, String email, String product) throws Exception {


        try {
            final Statement ps = ctx.prepareStatement("SELECT att.* FROM PPS_TRIAL_ACCOUNT_HISTORY att WHERE att.EMAIL = ? AND DATEADD(MM, ?, att.DATE_CREATED) >= GETUTCDATE() AND att.DISABLED IS NULL AND att.PRODUCT = ? ");

            ps.setString(1, email);
            ps.setLong(2, ConfigProperty.numberOfMonthsToTrackTrialsAccounts);
            ps.setLong(3, product);

            final Row row = ps.getRow();
            return row;
        } catch (StatusException.NoData ndata) {
            return Row.emptyRow();
        }
    }

    /**
     * Returns every enabled trial-history row for the email and product whatever its age; a NoData
     * exception yields null.
     */
    public static Rows getAccoutTrialTrack(Context ctx, String email, String product) throws Exception {
        try {
            Statement ps = ctx.prepareStatement("SELECT att.* FROM PPS_TRIAL_ACCOUNT_HISTORY att WHERE att.EMAIL = ? AND att.DISABLED IS NULL AND att.PRODUCT = ?");
            ps.setString(1, email);
            ps.setLong(2, product);
            final Rows rows = ps.getRows();
            return rows;
        } catch (StatusException.NoData ndata) {
            return null;
        }
    }

    /**
     * Counts trial-history rows for the given id created within the last days days, enabled or
     * not.
     */
    public static int getTrialAccountHistoryCount(Context ctx, String adobeId, int days) throws Exception {
        final Statement ps = ctx.prepareStatement("SELECT att.* FROM PPS_TRIAL_ACCOUNT_HISTORY att WHERE att.ADOBE_ID = ? AND DATEADD(day, ?, att.DATE_CREATED) >= GETUTCDATE() ");

        ps.setString(1, adobeId);
        ps.setLong(2, days);

        // The rows are fetched and rowCount taken, so the count is computed after loading them
        // rather than in SQL.
        int count = ps.getRows().rowCount();
        return count;
    }

    /**
     * Returns every permission row of the account, with permission_id also exposed as
     * permission_id_long ahead of the other columns.
     */
    public static Rows getAccountPermissionsByAccountId(Context ctx, Id accountId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT permission_id AS permission_id_long, * FROM PPS_ACCOUNT_PERMISSIONS ap WHERE account_id = ?");
        ps.setId(1, accountId);
        return ps.getRows();
    }


    /**
     * Returns one enabled account whose ACL field 1151 holds refAccountId, under the alias
     * account_with_ref_account.
     */
    public static Row getMarketoAccountByRefAccountId(Context ctx, String refAccountId) throws Exception {
        Statement ps =
                ctx.prepareStatement(
                        "SELECT TOP 1 account_id AS account_with_ref_account  FROM PPS_ACCOUNTS WHERE account_id IN ( SELECT acl_id FROM PPS_ACL_FIELDS WHERE field_id = 1151 AND value = ?) and disabled IS NULL");

        ps.setString(1, refAccountId);

        return ps.getRow();
    }

    /**
     * Returns true when the account has a row for the feature inside the date window used by
     * getDisabledFeatures.
     */
    public static boolean verifyFeatureIsDisabled(Context ctx, Id accountId, long featureId)
        throws Exception {
        boolean result = true;
        Statement ps = ctx.prepareStatement(
            "SELECT feature_id FROM pps_account_features WHERE account_id = ? " +
                " AND feature_id = ? " +
                "     AND date_begin < current_timestamp " +
                "    AND (date_end IS NULL OR date_end > current_timestamp) ");
        ps.setId(1, accountId);
        ps.setLong(2, featureId);

        try {
            Rows rows = ps.getRows();
            // An empty result and a NoData exception both mean no active row and give false.
            if (rows.rowCount() == 0) {
                result = false;
            }
        } catch (StatusException.NoData nde) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the distinct enabled SCOs of type 3 in the account that have an active-host row with
     * status 'A'; the type and status are literals, so only the account is bound.
     */
    public static Rows getRunningMeetingsOnAccount(Context ctx, Id accountId) throws Exception {
        final Statement ps = ctx.prepareStatement("SELECT DISTINCT s.sco_id FROM pps_scos s JOIN pps_sco_active_hosts sah ON s.sco_id = sah.sco_id WHERE s.account_id = ? AND s.[type] = 3 AND s.[disabled] IS NULL AND sah.[status] = 'A'");
        ps.setId(1, accountId);
        return ps.getRows();
    }
}
