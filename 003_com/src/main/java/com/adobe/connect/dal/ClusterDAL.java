package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.ScoAsset;

/**
 * The cluster's copies of the assets: which hosts (pps_enum_data_hosts) hold which asset folders
 * (PPS_ASSET_HOSTS), for installing, invalidating and deleting them across the cluster.
 */
public class ClusterDAL {

    /** The host columns callers use to reach a host. */
    private static final String HOST_COLUMNS = "h.host_id, h.type, h.name, h.external_name, h.ticket, h.status, h.zone_id, h.date_expired";

    /**
     * The data hosts (standard and scheduler) that are active, with name and ticket.
     */
    public static Rows getActiveHosts(Context ctx) throws Exception {
        // Expiry is checked against the database's UTC clock, not the caller's.
        Statement ps = ctx.prepareStatement("SELECT " + HOST_COLUMNS + " FROM pps_enum_data_hosts h "
                + "WHERE h.type IN (?, ?) AND h.status = ? AND (h.date_expired IS NULL OR h.date_expired > GETUTCDATE()) "
                + "ORDER BY h.host_id");
        ps.setLong(1, Host.ENUM_TYPE.getEnumValue(Host.TYPE_STD));
        ps.setLong(2, Host.ENUM_TYPE.getEnumValue(Host.TYPE_SCHEDULER));
        ps.setString(3, code(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        return ps.getRows();
    }

    /**
     * The pps_enum_data_hosts row of a host; NoData for an unknown host.
     */
    public static Row getHostInfo(Context ctx, Id hostId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM pps_enum_data_hosts WHERE host_id = ?");
        ps.setId(1, hostId);
        return ps.getRow();
    }

    /**
     * The hosts that hold the asset ready, with name and ticket.
     */
    public static Rows getAvailableAssetHosts(Context ctx, Id assetId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + HOST_COLUMNS + ", ah.asset_id"
                + " FROM pps_asset_hosts ah, pps_enum_data_hosts h "
                + "WHERE ah.asset_id = ? AND ah.status = ? AND h.host_id = ah.host_id AND h.status = ? "
                + "ORDER BY h.host_id");
        ps.setId(1, assetId);
        ps.setString(2, code(AssetHost.ENUM_STATUS, AssetHost.STATUS_READY));
        ps.setString(3, code(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        return ps.getRows();
    }

    /**
     * The data hosts an asset may be installed on (active or in maintenance, with their expiry),
     * but those that already hold it ready.
     */
    public static Rows getInstallHosts(Context ctx, Id assetId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + HOST_COLUMNS + " FROM pps_enum_data_hosts h "
                + "WHERE h.type IN (?, ?) AND h.status IN (?, ?) "
                + "AND NOT EXISTS (SELECT 1 FROM pps_asset_hosts ah WHERE ah.asset_id = ? AND ah.host_id = h.host_id AND ah.status = ?) "
                + "ORDER BY h.host_id");
        ps.setLong(1, Host.ENUM_TYPE.getEnumValue(Host.TYPE_STD));
        ps.setLong(2, Host.ENUM_TYPE.getEnumValue(Host.TYPE_SCHEDULER));
        ps.setString(3, code(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        ps.setString(4, code(Host.ENUM_STATUS, Host.STATUS_MAINTENANCE));
        ps.setId(5, assetId);
        ps.setString(6, code(AssetHost.ENUM_STATUS, AssetHost.STATUS_READY));
        return ps.getRows();
    }

    /**
     * The assets of one type ("asset-id", "physical-path", ...) of the account's scos.
     */
    public static Rows getAssets(Context ctx, Id accountId, String assetType) throws Exception {
        // A sco asset counts as live when deleted is NULL or 0. DISTINCT keeps one row per asset
        // and sco pair.
        Statement ps = ctx.prepareStatement("SELECT DISTINCT a.asset_id, a.physical_path, a.byte_count, a.date_created, sa.sco_id "
                + "FROM pps_sco_assets sa, pps_assets a, pps_scos s "
                + "WHERE s.account_id = ? AND sa.sco_id = s.sco_id AND sa.asset_type = ? AND a.asset_id = sa.asset_id "
                + "AND (sa.deleted IS NULL OR sa.deleted = 0)");
        ps.setId(1, accountId);
        ps.setLong(2, ScoAsset.ENUM_TYPE.getEnumValue(assetType));
        return ps.getRows();
    }

    /**
     * The assets this host has an entry for, with the entry's "status".
     */
    public static Rows getHostAssets(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT a.*, ah.status FROM pps_asset_hosts ah, pps_assets a "
                + "WHERE ah.host_id = ? AND a.asset_id = ah.asset_id");
        // ConfigProperty.hostId is the host this code runs on.
        ps.setId(1, ConfigProperty.hostId);
        return ps.getRows();
    }

    /**
     * The assets ready on other hosts but not on this one; with metadataOnly only the saved
     * metadata of the scos.
     */
    public static Rows getOtherAssets(Context ctx, boolean metadataOnly) throws Exception {
        // The fourth placeholder exists only with metadataOnly, so the binding below must stay
        // under the same condition.
        Statement ps = ctx.prepareStatement("SELECT a.* FROM pps_assets a "
                + "WHERE EXISTS (SELECT 1 FROM pps_asset_hosts o WHERE o.asset_id = a.asset_id AND o.host_id <> ? AND o.status = ?) "
                + "AND NOT EXISTS (SELECT 1 FROM pps_asset_hosts m WHERE m.asset_id = a.asset_id AND m.host_id = ?)"
                + (metadataOnly ? " AND EXISTS (SELECT 1 FROM pps_sco_assets sa WHERE sa.asset_id = a.asset_id AND sa.asset_type = ?)" : ""));
        // This host is bound twice. Once it leaves this host out of the hosts holding a ready
        // copy. Once it drops any asset this host already has an entry for, in any status.
        ps.setId(1, ConfigProperty.hostId);
        ps.setString(2, code(AssetHost.ENUM_STATUS, AssetHost.STATUS_READY));
        ps.setId(3, ConfigProperty.hostId);
        if (metadataOnly) {
            ps.setLong(4, ScoAsset.ENUM_TYPE.getEnumValue(ScoAsset.TYPE_META));
        }
        return ps.getRows();
    }

    /**
     * Marks the ready copies of the asset as being invalidated and returns the hosts holding them.
     */
    public static Rows invalidateAsset(Context ctx, Id assetId) throws Exception {
        Rows hosts = getAvailableAssetHosts(ctx, assetId);
        // Reads every row into a list before the update, because the update moves these copies out
        // of the ready status that the query filters on. The returned rows are the hosts as they
        // were before the change.
        hosts.toList();
        // A null zone and a from of "ready" mean every ready copy in the cluster becomes working,
        // whatever the zone.
        setAssetHostStatus(ctx, assetId, null, AssetHost.STATUS_READY, AssetHost.STATUS_WORKING);
        return hosts;
    }

    /**
     * Marks the copies of the asset being invalidated ready again.
     */
    public static void markAssetReady(Context ctx, Id assetId) throws Exception {
        setAssetHostStatus(ctx, assetId, null, AssetHost.STATUS_WORKING, AssetHost.STATUS_READY);
    }

    /**
     * Marks the copies of the asset (in the zone, when one is given) deleted and returns the hosts
     * holding them, with their status.
     */
    public static Rows deleteAsset(Context ctx, Id assetId, Id zoneId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT " + HOST_COLUMNS + ", ah.asset_id"
                + " FROM pps_asset_hosts ah, pps_enum_data_hosts h "
                + "WHERE ah.asset_id = ? AND h.host_id = ah.host_id" + (zoneId == null ? "" : " AND h.zone_id = ?")
                + " ORDER BY h.host_id");
        ps.setId(1, assetId);
        if (zoneId != null) {
            ps.setId(2, zoneId);
        }
        Rows hosts = ps.getRows();
        // Reads the rows into a list before the status changes. The returned hosts keep the status
        // they had before they were marked deleted.
        hosts.toList();
        // A null from marks every copy deleted, whatever its current status. The zone, when given,
        // narrows both the query and the update to the same hosts.
        setAssetHostStatus(ctx, assetId, zoneId, null, AssetHost.STATUS_DELETED);
        return hosts;
    }

    /**
     * True when indexing the asset is known to fail.
     */
    public static boolean isAssetCorrupt(Context ctx, Id assetId) throws Exception {
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(
                "SELECT asset_id FROM pps_corrupt_index_hosts WHERE asset_id = ?"));
        ps.setId(1, assetId);
        // The single result column is read under the lowercased name of DBRows.ResultType.EXISTS.
        return ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
    }

    /**
     * With a null from, every copy of the asset is updated. With a null zoneId, copies on every
     * host are updated.
     */
    private static void setAssetHostStatus(Context ctx, Id assetId, Id zoneId, String from, String to) throws Exception {
        Statement ps = ctx.prepareStatement("UPDATE pps_asset_hosts SET status = ? WHERE asset_id = ?"
                + (from == null ? "" : " AND status = ?")
                + (zoneId == null ? "" : " AND host_id IN (SELECT host_id FROM pps_enum_data_hosts WHERE zone_id = ?)"));
        // Placeholder numbers follow the order in which the optional clauses were appended. The
        // from value must be bound before the zone.
        int index = 1;
        ps.setString(index++, code(AssetHost.ENUM_STATUS, to));
        ps.setId(index++, assetId);
        if (from != null) {
            ps.setString(index++, code(AssetHost.ENUM_STATUS, from));
        }
        if (zoneId != null) {
            ps.setId(index++, zoneId);
        }
        ps.executeUpdates();
    }

    /** The stored character of a status name. */
    private static String code(Info.Enum e, String name) {
        // Status columns hold one character, and the enum value is its character code. For
        // example, a value of 65 is stored as "A". Type columns are bound as plain numbers
        // instead.
        return String.valueOf((char) e.getEnumValue(name));
    }
}
