package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.ScoAsset;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The meeting servers (pps_enum_data_hosts) and the rooms running on them (PPS_SCO_ACTIVE_HOSTS):
 * which hosts and edges serve a room, ticket counts, the choice of a server and the registration
 * of edge servers.
 */
public class CommServerDAL {

    private static final Logger logger = LogManager.getLogger(CommServerDAL.class);

    /** Live meeting servers: standard or scheduler hosts, active, with an unexpired registration. */
    private static final String LIVE_HOSTS = "h.type IN (?, ?) AND h.status = ? "
            + "AND (h.date_expired IS NULL OR h.date_expired > GETUTCDATE())";

    /**
     * The room's hosts: "primary-host-id" (the active one) and "backup-host-id", each null when
     * there is none.
     */
    public static Row getHostIds(Context ctx, Id scoId) throws Exception {
        // Each scalar subquery gives null when nothing matches, so there is always exactly one
        // row. With several matches, TOP 1 without ORDER BY returns any one of them.
        Statement ps = ctx.prepareStatement("SELECT "
                + "(SELECT TOP 1 host_id FROM pps_sco_active_hosts WHERE sco_id = ? AND status = ?) AS primary_host_id, "
                + "(SELECT TOP 1 host_id FROM pps_sco_active_hosts WHERE sco_id = ? AND status = ?) AS backup_host_id");
        ps.setId(1, scoId);
        ps.setString(2, status(ScoActiveHost.STATUS_ACTIVE));
        ps.setId(3, scoId);
        ps.setString(4, status(ScoActiveHost.STATUS_BACKUP));
        return ps.getRow();
    }

    /**
     * The room's backup host ("backup-host-id"); NoData when it has none.
     */
    public static Row getBackupHostId(Context ctx, String scoId) throws Exception {
        // The id arrives as a string and is bound with setLong. Without a backup row there is no
        // row at all, unlike getHostIds.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 host_id AS backup_host_id FROM pps_sco_active_hosts WHERE sco_id = ? AND status = ?");
        ps.setLong(1, scoId);
        ps.setString(2, status(ScoActiveHost.STATUS_BACKUP));
        return ps.getRow();
    }

    /**
     * The room's edges in a zone: "primary-edge-id" and "backup-edge-id", each null when there is
     * none.
     */
    public static Row getEdgeIds(Context ctx, Id scoId, String zoneId) throws Exception {
        String edge = "SELECT TOP 1 a.host_id FROM pps_sco_active_hosts a, pps_enum_data_hosts h "
                + "WHERE a.sco_id = ? AND a.status = ? AND h.host_id = a.host_id AND h.zone_id = ?";
        // The edge query appears twice, so there are six placeholders: sco, status and zone for
        // the primary edge, then the same three for the backup.
        Statement ps = ctx.prepareStatement("SELECT (" + edge + ") AS primary_edge_id, (" + edge + ") AS backup_edge_id");
        ps.setId(1, scoId);
        ps.setString(2, status(ScoActiveHost.STATUS_EDGE_ACTIVE));
        ps.setLong(3, zoneId);
        ps.setId(4, scoId);
        ps.setString(5, status(ScoActiveHost.STATUS_EDGE_BACKUP));
        ps.setLong(6, zoneId);
        return ps.getRow();
    }

    /**
     * The rooms ("sco-id", "account-id") marked failed on a host.
     */
    public static Rows getFailedSessionsByHost(Context ctx, Id hostId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT s.sco_id, s.account_id FROM pps_sco_active_hosts a, pps_scos s "
                + "WHERE a.host_id = ? AND a.status = ? AND s.sco_id = a.sco_id");
        ps.setId(1, hostId);
        ps.setString(2, status(ScoActiveHost.STATUS_FAILED));
        return ps.getRows();
    }

    /**
     * True when the room runs on a host.
     */
    public static boolean isScoActive(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(
                "SELECT sco_id FROM pps_sco_active_hosts WHERE sco_id = ? AND status = ?"));
        ps.setId(1, scoId);
        ps.setString(2, status(ScoActiveHost.STATUS_ACTIVE));
        return ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
    }

    /**
     * The active and backup hosts of a room with status and dates, the active one first.
     */
    public static Rows getActiveHostsForSco(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT sco_id, host_id, status, date_created, date_modified "
                + "FROM pps_sco_active_hosts WHERE sco_id = ? AND status IN (?, ?) ORDER BY status, host_id");
        ps.setId(1, scoId);
        ps.setString(2, status(ScoActiveHost.STATUS_ACTIVE));
        ps.setString(3, status(ScoActiveHost.STATUS_BACKUP));
        return ps.getRows();
    }

    /**
     * The live hosts ("host-id", "asset-id") still holding the meeting asset of the room's version
     * that ended at most expirySeconds ago, the most recent first.
     */
    public static Rows getAssetHostsForSco(Context ctx, Id scoId, long version, long expirySeconds) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT ah.host_id, a.asset_id, a.date_end "
                + "FROM pps_sco_assets sa, pps_assets a, pps_asset_hosts ah, pps_enum_data_hosts h "
                + "WHERE sa.sco_id = ? AND sa.version = ? AND sa.asset_type = ? "
                + "AND a.asset_id = sa.asset_id AND a.date_end IS NOT NULL AND a.date_end > ? "
                + "AND ah.asset_id = a.asset_id AND h.host_id = ah.host_id AND " + LIVE_HOSTS
                + " ORDER BY a.date_end DESC, ah.host_id");
        int index = 1;
        ps.setId(index++, scoId);
        ps.setLong(index++, version);
        ps.setLong(index++, ScoAsset.ENUM_TYPE.getEnumValue(ScoAsset.TYPE_FCS_MEETING));
        // The cutoff is now minus expirySeconds. For example, 3600 keeps assets that ended within
        // the last hour of ctx.getDate().
        ps.setDate(index++, new Date(ctx.getDate().getTime() - expirySeconds * 1000L));
        // The LIVE_HOSTS parameters come last because that condition is appended at the end of the
        // WHERE clause.
        bindLiveHosts(ps, index);
        return ps.getRows();
    }

    /**
     * Rooms with open tickets per account: "sco-id", "account-id", "icon" (number),
     * "base-license-type", "total-count" and "total-mobile-count". With current the counts come
     * from the current transcript table of large seminars.
     */
    public static Rows getActiveTicketCounts(Context ctx, boolean current) throws Exception {
        String transcripts = current ? "pps_current_transcripts" : "pps_transcripts";
        Statement ps = ctx.prepareStatement("SELECT s.sco_id, s.account_id, CAST(s.icon AS INT) AS icon_number, "
                + "(SELECT MAX(sa.base_license_type) FROM pps_sco_assets sa WHERE sa.sco_id = s.sco_id "
                + " AND sa.version = (SELECT MAX(sa2.version) FROM pps_sco_assets sa2 WHERE sa2.sco_id = s.sco_id)) AS base_license_type, "
                + "COUNT(t.transcript_id) AS total_count, "
                + "SUM(CASE WHEN us.session_id IS NULL THEN 0 ELSE 1 END) AS total_mobile_count "
                + "FROM " + transcripts + " t "
                + "JOIN pps_scos s ON s.sco_id = t.sco_id "
                + "LEFT OUTER JOIN pps_user_session_mobile_clients us ON us.session_id = t.session_id "
                + "WHERE t.date_closed IS NULL AND s.icon IN (?, ?, ?) "
                + "AND EXISTS (SELECT 1 FROM pps_sco_active_hosts a WHERE a.sco_id = s.sco_id AND a.status = ?) "
                + "GROUP BY s.sco_id, s.account_id, s.icon");
        ps.setLong(1, Sco.ENUM_ICON.getEnumValue(Sco.ICON_MEETING));
        ps.setLong(2, Sco.ENUM_ICON.getEnumValue(Sco.ICON_VIRTUAL_CLASSROOM));
        ps.setLong(3, Sco.ENUM_ICON.getEnumValue(Sco.ICON_SEMINAR));
        ps.setString(4, status(ScoActiveHost.STATUS_ACTIVE));
        // The rows are collected into a list so each one can be changed before being handed back.
        List<Row> rows = ps.getRows().toList();
        for (Row row : rows) {
            // The icon is replaced by the number cast in SQL, read as "icon-number".
            row.set(Sco.ICON, row.getString("icon-number"));
        }
        return Rows.getRows(rows);
    }

    /**
     * The least loaded live server for a room serving the designated function; with a primary,
     * another server of the primary's pool (its backup). NoData when there is none.
     */
    public static Row getOptimalCommServer(Context ctx, Row primary, String designatedFunction) throws Exception {
        return getOptimalCommServer(ctx, primary, " AND h.designated_function = ?",
                Host.ENUM_DESIGNATED_FUNCTION.getEnumValue(designatedFunction));
    }

    /**
     * As getOptimalCommServer with a function: the webinar servers with useDedicatedPool, the
     * others without.
     */
    public static Row getOptimalCommServer(Context ctx, Row primary, boolean useDedicatedPool) throws Exception {
        long webinar = Host.ENUM_DESIGNATED_FUNCTION.getEnumValue(Host.DESIGNATED_FUNCTION_WEBINAR);
        // NULL is named explicitly because "<> ?" alone is never true for a NULL function. Hosts
        // with no function would otherwise drop out of the shared pool.
        return getOptimalCommServer(ctx, primary, useDedicatedPool ? " AND h.designated_function = ?"
                : " AND (h.designated_function IS NULL OR h.designated_function <> ?)", webinar);
    }

    /**
     * The server assigned to the room in PPS_MEETING_ASSIGNMENTS: without a host its primary (or
     * else its secondary), with a host the other assigned server. With onlyActive only live ones.
     * NoData when there is none.
     */
    public static Row getPrimaryBackupHostForMeeting(Context ctx, Id hostId, Id scoId, boolean onlyActive) throws Exception {
        // The CASE ordering puts the primary first. When hostId is the primary, excluding it
        // leaves the secondary.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 h.* FROM pps_meeting_assignments m, pps_enum_data_hosts h "
                + "WHERE m.sco_id = ? AND h.host_id IN (m.primary_host_id, m.secondary_host_id)"
                + (hostId == null ? "" : " AND h.host_id <> ?")
                + (onlyActive ? " AND " + LIVE_HOSTS : "")
                + " ORDER BY CASE WHEN h.host_id = m.primary_host_id THEN 0 ELSE 1 END");
        int index = 1;
        ps.setId(index++, scoId);
        if (hostId != null) {
            ps.setId(index++, hostId);
        }
        if (onlyActive) {
            bindLiveHosts(ps, index);
        }
        return ps.getRow();
    }

    /**
     * The live edge servers of a zone, but excludeEdge.
     */
    public static Rows getAvailableEdgeServers(Context ctx, Id excludeEdge, String zoneId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT h.* FROM pps_enum_data_hosts h "
                + "WHERE h.type = ? AND h.status = ? AND h.zone_id = ? "
                + "AND (h.date_expired IS NULL OR h.date_expired > GETUTCDATE())"
                + (excludeEdge == null ? "" : " AND h.host_id <> ?")
                + " ORDER BY h.host_id");
        ps.setLong(1, Host.ENUM_TYPE.getEnumValue(Host.TYPE_EDGE));
        ps.setString(2, status(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        ps.setLong(3, zoneId);
        if (excludeEdge != null) {
            ps.setId(4, excludeEdge);
        }
        return ps.getRows();
    }

    /**
     * Marks the registered edge server active until expirationTime seconds from now; NoData when
     * no edge of that name is registered. With includeDeleted a deleted registration is taken up
     * again.
     */
    public static void setEdgeServerStatus(Context ctx, String clusterId, String name, String rtmpName,
            String expirationTime, Map<String, String> config, boolean includeDeleted) throws Exception {
        // Without includeDeleted, a deleted registration does not match, and the call ends in
        // NoData.
        Statement ps = ctx.prepareStatement("UPDATE pps_enum_data_hosts SET status = ?, date_expired = ?, zone_id = ?, external_name = ? "
                + "WHERE type = ? AND name = ?" + (includeDeleted ? "" : " AND status <> ?"));
        int index = 1;
        ps.setString(index++, status(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        ps.setDate(index++, expiration(ctx, expirationTime));
        Long zoneId = zone(config, clusterId);
        if (zoneId == null) {
            // A missing or unparsable zone setting clears zone_id rather than keeping the old one.
            ps.setNull(index++, Types.BIGINT);
        } else {
            ps.setLong(index++, zoneId);
        }
        // The external name falls back to the name when no RTMP name is given, as in
        // registerEdgeServer.
        ps.setString(index++, rtmpName == null ? name : rtmpName);
        ps.setLong(index++, Host.ENUM_TYPE.getEnumValue(Host.TYPE_EDGE));
        ps.setString(index++, name);
        if (!includeDeleted) {
            ps.setString(index++, status(Host.ENUM_STATUS, Host.STATUS_DELETED));
        }
        // Zero updated rows means no edge of that name was found, so NoData is thrown.
        if (ps.executeUpdates() == 0) {
            throw new StatusException.NoData();
        }
    }

    /**
     * Registers a new edge server of the cluster (whose zone is the setting named clusterId),
     * active until expirationTime seconds from now.
     */
    public static void registerEdgeServer(Context ctx, String clusterId, String name, String rtmpName,
            String expirationTime, Map<String, String> config) throws Exception {
        Host host = new Host();
        // The new host takes the next id from the context. The name is not checked against
        // existing rows.
        host.set(Host.ID, ctx.getNextId());
        host.set(Host.TYPE, Host.TYPE_EDGE);
        host.set(Host.NAME, name);
        host.set(Host.EXTERNAL_NAME, rtmpName == null ? name : rtmpName);
        host.set(Host.STATUS, Host.STATUS_ACTIVE);
        Long zoneId = zone(config, clusterId);
        if (zoneId != null) {
            host.set(Host.ZONE_ID, zoneId);
        }
        host.set(Host.DATE_EXPIRED, expiration(ctx, expirationTime));
        ctx.insert(host);
        logger.info("Registered edge server " + name + " of " + clusterId);
    }

    private static Row getOptimalCommServer(Context ctx, Row primary, String functionCondition, long function) throws Exception {
        // Load is connections per hundred units of load_factor, using integer division. For
        // example, 30 connections with a factor of 200 gives 15, and 10 with 50 gives 20, so the
        // first host wins. A factor of 0 or less uses the raw count, which avoids dividing by
        // zero. Ties go to the lowest host_id.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 h.* FROM pps_enum_data_hosts h WHERE " + LIVE_HOSTS
                + functionCondition
                + (primary == null ? "" : " AND h.host_id <> ? AND h.pool_id = ?")
                + " ORDER BY CASE WHEN h.load_factor > 0 THEN COALESCE(h.connections, 0) * 100 / h.load_factor "
                + "ELSE COALESCE(h.connections, 0) END, h.host_id");
        // Parameters are bound in SQL order: the LIVE_HOSTS three, then the function, then the
        // primary's id and pool.
        int index = bindLiveHosts(ps, 1);
        ps.setLong(index++, function);
        if (primary != null) {
            ps.setId(index++, primary.getId(Host.ID));
            // The pool id is read as a string and bound as a number. A backup must share the
            // primary's pool and never be the primary itself.
            ps.setLong(index++, primary.getString(Host.POOL_ID));
        }
        return ps.getRow();
    }

    /** Binds the three parameters of LIVE_HOSTS from index; returns the next index. */
    private static int bindLiveHosts(Statement ps, int index) throws Exception {
        ps.setLong(index++, Host.ENUM_TYPE.getEnumValue(Host.TYPE_STD));
        ps.setLong(index++, Host.ENUM_TYPE.getEnumValue(Host.TYPE_SCHEDULER));
        ps.setString(index++, status(Host.ENUM_STATUS, Host.STATUS_ACTIVE));
        return index;
    }

    /** The zone of an edge cluster: the number its setting holds, or null. */
    private static Long zone(Map<String, String> config, String clusterId) {
        String value = config.get(clusterId);
        try {
            // Surrounding spaces are trimmed. A value that is not a number is treated like a
            // missing setting.
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date expiration(Context ctx, String seconds) throws Exception {
        // Seconds are turned into milliseconds on the long value. For example, "300" expires five
        // minutes after ctx.getDate().
        return new Date(ctx.getDate().getTime() + Row.parseLong(seconds, "expiration-time") * 1000L);
    }

    /** The stored character of a sco active host status. */
    private static String status(String name) {
        return status(ScoActiveHost.ENUM_STATUS, name);
    }

    private static String status(Info.Enum e, String name) {
        // The stored status is the single character whose code is the enum value.
        return String.valueOf((char) e.getEnumValue(name));
    }
}
