/*
 * Static data-access helpers that run SQL through the shared Context or a given DBConnection. They
 * cover user sessions, permission checks, tickets and transcripts, host registration, id
 * sequencing, the acl and group rollup tables, and config rows. Permission checks try in-process
 * result caches and caller-supplied memo maps keyed by acl id, then transcript permissions of the
 * session or ticket, then acl entries walked nearest first. Shared static state includes the
 * sco-type and permission caches, the registered host id and the in-memory id range; registerHost
 * and getNextLong are both synchronized on the class. Many ticket lookups pick the current
 * transcripts table when the ticket contains "c-" and the archived table otherwise.
 */
package com.adobe.connect.dal;

import com.adobe.connect.cache.CacheUtil;
import com.adobe.connect.cache.PrettyGoodCache;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBConnection;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBStatement;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.UserSession;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoreDAL {

	private static final Logger logger = LogManager.getLogger(CoreDAL.class);
	/**
	 * Ticket value that getSessionByTicket refuses with NoData before running any query; the
	 * comparison ignores case.
	 */
	private static final String NO_TICKET = "no-ticket";

    /**
     * Inserts a session row only when no unexpired row already holds this cookie, then reads the
     * session back through getUserSession. A second call with a live cookie therefore reuses the
     * existing row instead of adding another. The disabled column holds the expiry time, set to
     * now plus sessionTimeout seconds, and deviceType is stored as client_type.
     */
    public static Row createUserSession(Context ctx, DBConnection con, String cookie, String ipAddress, String host,
            Integer sessionTimeout, Integer deviceType) throws Exception {

        // if the string contains a dot, everything up to the position of the dot is the session cookie in the database
        if (cookie.indexOf('.') >= 0) {
            cookie = cookie.substring(0, cookie.indexOf('.'));
        }

        // INSERT ... SELECT ... WHERE NOT EXISTS makes the duplicate check and the insert one
        // statement; the cookie is bound twice, once as the stored value and once in the NOT
        // EXISTS filter.
        DBStatement ps = con.prepareStatement(
                "INSERT INTO pps_user_sessions (session_id, session_cookie, ip_address, date_created, disabled, client_type) "
                + "SELECT ?, CAST(? AS NVARCHAR(2048)), CAST(? AS NVARCHAR(2048)), current_timestamp, DATEADD(s, CAST(? AS INTEGER), current_timestamp), ? "
                + "WHERE NOT EXISTS(SELECT 1 AS session_id FROM pps_user_sessions us WHERE us.session_cookie = ? AND us.disabled > current_timestamp)"
                , null, ctx.getDBStatsCollector());
        Id sessionId = ctx.getNextId();

        // The session id is the next context id plus a fixed 10000000, so a sequence id of 500
        // gives a row with session_id 10000500.
        ps.setLong(1, sessionId.getDatabaseId() + 10000000L);
        ps.setSensitiveString(2, cookie);
        ps.setString(3, ipAddress);
        // sessionTimeout and deviceType are unboxed by setLong, so a null in either throws
        // NullPointerException before anything is written.
        ps.setLong(4, sessionTimeout);
        ps.setLong(5, deviceType);
        ps.setSensitiveString(6, cookie);

        // The cookie is already trimmed at the dot, and getUserSession is called with ignoreExpiry
        // false, so a reused row that has already run out still raises SessionExpired.
        ps.executeOneUpdate();
        return CoreDAL.getUserSession(ctx, con, cookie, host, false);
    }

    /**
     * Looks up the session for a cookie, throws SessionExpired unless ignoreExpiry is set, and
     * returns one row with principal, account, time zone, zone and language data. When the user's
     * account has no zone, the zone is derived from the request host. That derivation reads the
     * domain/zone cache when its entry is fresh and fills the cache after anonymous lookups.
     */
    public static Row getUserSession(Context ctx, DBConnection con, String cookie, String host,
                                             boolean ignoreExpiry) throws Exception {
        // An empty or null host drops the tree_account_id and host-derived zone subqueries
        // together with their bound parameters, so the parameter count below depends on this flag.
        boolean isHostEmpty = host == null || host.length() == 0;
        // if the string contains a dot, everything up to the position of the dot is the session cookie in the database
        if (cookie.indexOf('.') >= 0) {
            cookie = cookie.substring(0, cookie.indexOf('.'));
        }

        // time_left is in seconds: the date difference is in days and is multiplied by 24*60*60,
        // so half a day left gives 43200. Row keys use the column name with underscores turned
        // into hyphens, which is why it is read as "time-left".
        com.lanvadex.airspeed.Statement psGetSessionByCookie = ctx.prepareStatement("SELECT TOP 1 SESSION_ID, CAST(CAST(s.disabled - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) AS time_left FROM PPS_USER_SESSIONS s WHERE s.SESSION_COOKIE = ?");
        psGetSessionByCookie.setSensitiveString(1, cookie);
        Row userSessionRow = psGetSessionByCookie.getRow();

        // First check if session expired or not.
        long timeLeft = userSessionRow.getLong("time-left");
        // A time_left of exactly zero counts as expired as well.
        if (!ignoreExpiry && timeLeft <= 0) {
            throw new StatusException.NoAccess.SessionExpired();
        }

        // cachedZone stays null unless caching is enabled, the host is given and its entry is
        // younger than domainZoneCacheTTL seconds; an entry cached at epoch second 1000 with a TTL
        // of 300 is used up to second 1299.
        Long cachedZone = null;
        if (ConfigProperty.enableDomainZoneCache && !isHostEmpty && ConfigProperty.domainZoneCache.containsKey(host)) {
            ConfigProperty.ZoneCachedEntry zoneEntry = ConfigProperty.domainZoneCache.get(host);
            if (zoneEntry.getCacheTime().getEpochSecond() + ConfigProperty.domainZoneCacheTTL > java.time.Instant.now().getEpochSecond()) {
                cachedZone = zoneEntry.getZone();
                logger.debug("Fetching domain \"" + host + "\" with zone " + cachedZone + " from domain/zone cache map");
            }
        }

        // The query text varies with isHostEmpty and cachedZone, and the binding below must follow
        // the same branches. zone_id comes from the user's account when that account has one.
        // Otherwise the cached zone is inlined as a literal, or the lowest zone of enabled
        // accounts whose domain matches the host pattern is used. lang comes from the user's
        // preferences, else from the tree account's.
        Statement ps = con.prepareStatement(""
            + "SELECT    x.*,    (CASE WHEN t_user_lang.lang IS NOT NULL THEN t_user_lang.lang ELSE t_account_lang.lang END) AS lang FROM "
            + "(SELECT p.principal_id, p.type, a.type AS account_type, a.domain_name, s.session_id, s.user_id,        p.login, p.name, p.account_id, s.date_created, s.ip_address, s.client_type, "
            + " CAST(CAST(s.disabled - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) AS time_left, "
            + (isHostEmpty
                ? "NULL as tree_account_id,"
                // min() picks the oldest account when several accounts share the domain
                : "       (SELECT min(a.account_id) FROM pps_accounts a WITH(NOLOCK)"
                        + "          WHERE a.domain_name = lower(?) AND "
                        + "                a.disabled IS NULL) as tree_account_id, ")
            + "       (SELECT t.java_id FROM pps_acl_preferences a WITH(NOLOCK), pps_enum_time_zones t WITH(NOLOCK)" +
                         "          WHERE a.acl_id = s.user_id AND" +
                         "                a.time_zone_id = t.time_zone_id " +
                         "          AND t.lang_id = ?)" +
                         " as java_id," +
            "       (SELECT a.time_zone_id FROM pps_acl_preferences a WITH(NOLOCK)" +
                         "          WHERE a.acl_id = s.user_id) as time_zone_id, "+
            " CASE (SELECT COUNT(zone_id) FROM pps_accounts a WITH(NOLOCK) WHERE a.account_id = p.account_id) "+
            "  WHEN 0 THEN"
            + (isHostEmpty
                    ? " NULL "
                    : "     (SELECT " + (cachedZone == null
                        ? "MIN(zone_id) FROM pps_accounts a WITH(NOLOCK) WHERE a.domain_name LIKE ? AND a.disabled IS NULL"
                        : cachedZone)
                    + ")")
            + "   ELSE (SELECT zone_id FROM pps_accounts a WITH(NOLOCK) WHERE a.account_id = p.account_id) END AS zone_id "
            + "   FROM pps_user_sessions s WITH(NOLOCK) "
            + "   LEFT OUTER JOIN pps_principals p WITH(NOLOCK) ON p.principal_id = s.user_id AND p.disabled IS NULL "
            + "   LEFT OUTER JOIN pps_accounts a WITH(NOLOCK) ON p.account_id = a.account_id "
            + "  WHERE session_cookie = ? ) x"
            + " OUTER APPLY (SELECT top 1 lang FROM pps_acl_preferences ap WITH(NOLOCK) WHERE ap.acl_id = x.user_id) AS t_user_lang "
            + " OUTER APPLY (SELECT top 1 lang FROM pps_acl_preferences ap WITH(NOLOCK) WHERE ap.acl_id = tree_account_id) AS t_account_lang "
        	, null, ctx.getDBStatsCollector());

        // Parameters are bound in text order: host for tree_account_id, the language id for the
        // time-zone lookup, the LIKE pattern only when no cached zone was inlined, then the
        // cookie. That gives 2 parameters with no host, 3 with a host and a cached zone, and 4
        // with a host and no cached zone.
        int index = 1;
        if (!isHostEmpty) {
            ps.setString(index++, host);
        }
        ps.setLong(index++, Preferences.getLangId(ctx.getLanguage()));
        if (!isHostEmpty) {
            if (cachedZone == null) {
                // The pattern is ConfigProperty.removeZone(host) with % appended, so it matches
                // every domain name that starts with that value.
                ps.setString(index++, ConfigProperty.removeZone(host) + "%");
            }
        }
        ps.setSensitiveString(index++, cookie);

        Row rs = ps.getRow();

        // Only rows without a principal are cached, because their zone came from the host branch
        // (their account count is 0) rather than from a user's account. Only zones read from the
        // database are stored, never one that was just served from the cache.
        if(ConfigProperty.enableDomainZoneCache && !isHostEmpty && cachedZone == null && rs.isNull(Principal.ID) && !rs.isNull(Account.ZONE_ID)) {
        	long resultZone = rs.getLong(Account.ZONE_ID);
        	ConfigProperty.domainZoneCache.put(host, new ConfigProperty.ZoneCachedEntry(resultZone));
        	logger.debug("Adding domain \"" + host + "\" with zone " + resultZone + " to domain/zone cache map");
        }

        return rs;
    }

    /**
     * Returns null both when no account row exists (NoData) and when its domain_name is null.
     */
    public static String getAccountDomain(Context ctx, Id accountID) throws Exception {
    	try {
    		Statement ps = ctx.prepareStatement("SELECT domain_name FROM pps_accounts WHERE account_id = ?");
        	ps.setId(1, accountID);
    	    Row row = ps.getRow();
    	    return row.isNull("domain-name") ? null : row.getString("domain-name");
    	} catch (StatusException.NoData e) {
    		return null;
    	}
    }

    /**
     * Returns null both when no account row exists and when its name is null.
     */
    public static String getAccountName(Context ctx, Id accountID) throws Exception {
    	try {
    		Statement ps = ctx.prepareStatement("SELECT name FROM pps_accounts WHERE account_id = ?");
        	ps.setId(1, accountID);
    	    Row row = ps.getRow();
    	    return row.isNull("name") ? null : row.getString("name");
    	} catch (StatusException.NoData e) {
    		return null;
    	}
    }


    /**
     * Resets rather than extends: a session with 10 minutes left and a sessionTimeout of 1800 ends
     * 1800 seconds from now. It runs on the caller's connection, matched by session id.
     */
    public static void extendSessionExpirationDate(Context ctx, DBConnection con, Id sessionId, Integer sessionTimeout) throws Exception {
        DBStatement ps = con.prepareStatement(
                "UPDATE pps_user_sessions SET disabled = DATEADD(ss, ?, CURRENT_TIMESTAMP) WHERE session_id = ?",
                null, ctx.getDBStatsCollector());
        ps.setLong(1, sessionTimeout);
        ps.setId(2, sessionId);
        ps.executeUpdate();
    }

    /**
     * Refreshes expiry by cookie. With optimizeSessionQueries it finds the newest session for the
     * cookie and sets an expiry computed in Java. Otherwise one UPDATE computes the expiry in SQL
     * and applies it to every row holding that cookie.
     */
    public static void extendSessionExpirationDate(Context ctx, String sessionCookie) throws Exception {
        if (ConfigProperty.optimizeSessionQueries) {
            Statement psSelect = ctx.prepareStatement("SELECT TOP 1 session_id FROM pps_user_sessions us WITH(NOLOCK) WHERE us.session_cookie = ? ORDER BY date_created DESC");
            psSelect.setSensitiveString(1, sessionCookie);
            Id sessionId = psSelect.getRow().getId(UserSession.ID);
            Statement psUpdate = ctx.prepareStatement("UPDATE pps_user_sessions SET [disabled] = ? WHERE session_id = ?");
            // The new expiry is ctx.getDate() plus the context's session timeout, e.g. plus 1800
            // seconds; DateUtils.addSeconds returns a new Date and leaves the context's date
            // unchanged.
            Date newSessionDisabled = org.apache.commons.lang3.time.DateUtils.addSeconds(ctx.getDate(), ctx.getSessionTimeout());
            psUpdate.setDate(1, newSessionDisabled);
            psUpdate.setId(2, sessionId);
            psUpdate.executeUpdate();
        } else {
            // The timeout is concatenated into the SQL text as a number; only the cookie is a
            // bound parameter.
            com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(
                    "UPDATE pps_user_sessions SET disabled = (current_timestamp + " + ctx.getSessionTimeout() + " UNITS SECOND) WHERE session_cookie = ?");
            ps.setSensitiveString(1, sessionCookie);
            ps.executeUpdate();
        }
    }

    /**
     * Only marks a session as mobile; isMobile false leaves client_type as it is rather than
     * resetting it.
     */
    public static void updateSessionMobileStatus(Context ctx, Id sessionId, boolean isMobile) throws Exception {
        if (isMobile) {
            Statement ps = ctx.prepareStatement(
                    "UPDATE pps_user_sessions SET client_type = ? WHERE session_id = ?");
            ps.setLong(1, UserSession.CLIENT_TYPE_MOBILE);
            ps.setId(2, sessionId);
            ps.executeUpdate();
        }
    }

    /** DANGER: only add immutable elements to this tuple! */
    private static final class ScoTypeIconTuple {
        private final long type;
        private final long icon;
        private ScoTypeIconTuple(long type, long icon) {this.type = type; this.icon = icon;}
    }

    /**
     * Counts how often getScoType answers for each type/icon key. It is handed to the scoType
     * cache so that the cache's stats logging can print the distribution and reset the counts.
     */
    private static final class ScoTypeDistributionLogger implements PrettyGoodCache.SecondaryCacheStatsLogger {

        private ConcurrentHashMap<String, AtomicLong> scoTypeCounts = new ConcurrentHashMap<String, AtomicLong>();
        private AtomicLong totalCounts = new AtomicLong();

        /**
         * The key is "non-sco" for a cached lookup of a missing sco, the type alone when type
         * equals icon, and "type-icon" otherwise; type 2 with icon 2 gives "2", type 2 with icon 5
         * gives "2-5".
         */
        private void logScoType(ScoTypeIconTuple typeIconTuple) {
            String key;
            if(typeIconTuple == null) {
                key = "non-sco";
            } else if(typeIconTuple.type == typeIconTuple.icon) {
                key = Long.toString(typeIconTuple.type);
            } else {
                key = typeIconTuple.type + "-" + typeIconTuple.icon;
            }
            AtomicLong count = scoTypeCounts.get(key);
            if(count == null) {
                count = new AtomicLong(0);
                scoTypeCounts.put(key, count);
            }
            count.incrementAndGet();
            totalCounts.incrementAndGet();
        }

        /**
         * Reads and zeroes the total and each counter, then logs every non-zero key with its share
         * of the total; 3 hits out of 12 prints 25.000 %. Keys sort as strings, so "10" comes
         * before "2". Nothing is logged when no lookups happened since the last call.
         */
        public void logStats(Logger logger) {
            long total = totalCounts.getAndSet(0);
            if(total > 0) {
                logger.info("  sco type distribution:");
                DecimalFormat fmt = new DecimalFormat("0.000");
                for(String scoType : new TreeSet<String>(scoTypeCounts.keySet())) {
                    long val = scoTypeCounts.get(scoType).getAndSet(0);
                    if(val > 0) {
                        logger.info("       sco type-icon  " + scoType + ": " + val + "  (" + fmt.format(100.0*val/total) + " %)");
                    }
                }
            }
        }
    }

    /**
     * One instance is shared by the cache and by getScoType, so counts from every thread land in
     * the same maps.
     */
    private static final ScoTypeDistributionLogger scoTypeSecondaryLogger = new ScoTypeDistributionLogger();
    /**
     * Holds ScoTypeIconTuple values, or null for scos that were not found, keyed by the sco id
     * key.
     */
    private static final PrettyGoodCache<ScoTypeIconTuple> scoTypeCache = PrettyGoodCache.createCache("scoType", scoTypeSecondaryLogger);

    /**
     * Returns the sco's type, or null when no sco has that id. Both outcomes are cached for
     * scoTypeCacheTTLSeconds when that TTL is positive; a TTL of zero or less turns off both
     * caching and distribution logging.
     */
    public static Long getScoType(Context ctx, Id sco) throws Exception {

        String cacheLookupKey = CacheUtil.getCacheKeyFromIdList(sco).toString();
        int cacheTTL = ConfigProperty.scoTypeCacheTTLSeconds;

        if(cacheTTL > 0) {
            // rawCacheLookup tells a cached null (a CachedResult whose result is null, stored for
            // a missing sco) apart from a miss (null itself). A missing sco is therefore not
            // fetched again until its entry expires.
            PrettyGoodCache.CachedResult<ScoTypeIconTuple> rawResult = scoTypeCache.rawCacheLookup(cacheLookupKey);
            if(rawResult != null) {
                scoTypeSecondaryLogger.logScoType(rawResult.result);
                return rawResult.result == null? null : rawResult.result.type;
            }
        }

        try {
            Row row = ctx.fetch(new Sco(sco));
            // Both type and icon are stored so the distribution logger can tell type-icon pairs
            // apart; only type is returned.
            final ScoTypeIconTuple tuple = new ScoTypeIconTuple(row.getLong("type"), row.getLong("icon"));
            if(cacheTTL > 0) {
                scoTypeSecondaryLogger.logScoType(tuple);
                scoTypeCache.cacheObject(cacheLookupKey, tuple, cacheTTL);
            }
            return tuple.type;
        } catch(StatusException.NoData e) {
            if(cacheTTL > 0) {
                scoTypeCache.cacheObject(cacheLookupKey, null, cacheTTL);
            }
            return null;
        }
    }

    /**
     * Only true results are ever stored in this cache, so a denial is worked out again on every
     * call.
     */
    private static final PrettyGoodCache<Boolean> authenticatedUserPermissionsCache = PrettyGoodCache.createCache("checkPermissions");

    /**
     * Decides whether a user, or a guest when user is null, holds the permission bit on acl.
     * Order: result cache for cacheable sco types, transcript permissions of the session or
     * ticket, permissions inherited from a meeting, acl entries walked nearest first, then the
     * special recording permission for bits 2 and 4. sessionPermMap and grantedPermMap belong to
     * the caller; they are filled here, keyed by acl id, so later checks on the same acl skip the
     * queries.
     */
    public static boolean checkPermissions(Context ctx, Id sess, Id user, Id acl, String ticket, long bit, final Map<String, Rows> sessionPermMap, final Map<String, Rows> grantedPermMap) throws Exception {
        Id account = null;

        if (user != null) {
            account = ctx.getAccount();
            String cacheLookupKey = null;
            boolean shouldCachePermissionsCheck = false;

            if (ConfigProperty.enablePermissionsCacheing) {
                // The key combines session, account, user and acl ids with ticket and bit, so one
                // user gets separate entries per session, ticket and bit.
                StringBuilder keyBuilder = CacheUtil.getCacheKeyFromIdList(sess, account, user, acl);
                keyBuilder.append(".").append(ticket).append(".").append(bit);
                cacheLookupKey = keyBuilder.toString();

                // Only scos whose type is in cachePermissionsChecksForScoTypes are cached; a
                // missing sco has a null type and is never cached.
                Long scoType = getScoType(ctx, acl);
                if (scoType != null && isScoTypeWithCacheablePermissions(scoType)) {
                    shouldCachePermissionsCheck = true;
                    Boolean cachedResult = authenticatedUserPermissionsCache.cacheLookup(cacheLookupKey);
                    if (cachedResult != null) {
                        return cachedResult.booleanValue();
                    }
                }
            }

            String customizedAccountPermissionIds = "";
            boolean isAccountHasCustomizedPermissions = false;
            // Account-level permission overrides count only when the account has some and the
            // current user is in the limited admin group. Their ids become a comma-separated list
            // used in NOT IN filters, and the overrides are read in the extra UNION branches.
            Rows customizedAccountPermissions = ctx.getAccountPermissions();
            if (customizedAccountPermissions.rowCount() > 0 && ctx.isCurrentUserMemberOfLimitedAdminGroup()) {
                customizedAccountPermissionIds = DBUtilityQueries.columnToCsvString(customizedAccountPermissions.toList(), "permission-id-long");
                isAccountHasCustomizedPermissions = true;
            }

            StringBuilder query = null;
            String psText = null;
            // Memo key for both maps is the acl's database id as a string, e.g. "12345".
            String key = String.valueOf(acl.getDatabaseId());
            Rows rows = null;
            // A memoized transcript result skips both the meeting-inheritance path and the
            // transcript query.
            if (sessionPermMap.containsKey(key)) {
                rows = sessionPermMap.get(key);
            } else if(ConfigProperty.inheritPermFromMeeting) {
                // Content flagged CONTENT_SHARED_IN_MEETING takes the permission recorded for its
                // meeting transcript, and other scos ask the running meeting for live permissions.
                // A non-null answer returns at once without touching the result cache; null falls
                // through to the database queries.
                if (ctx.scoPropertyExists(acl.getDatabaseId(), "CONTENT_SHARED_IN_MEETING") && ctx.getScoProperties(acl.getDatabaseId()).getBoolean("CONTENT_SHARED_IN_MEETING")) {
                    Boolean isParentPermGranted = isPermGrantedForParentTranscript(ctx, acl, bit, sessionPermMap);
                    if(isParentPermGranted != null) {
                        return isParentPermGranted;
                    }
                } else {
                    Boolean isPermGranted = getPermissionForRunningMeeting(ctx, acl, sess, ticket, bit, sessionPermMap);
                    if(isPermGranted != null) {
                        return isPermGranted;
                    }
                }
            }
            // The transcript query returns the masks of transcripts for this session or ticket on
            // the acl itself or its parent_acl_id. It counts open transcripts, or, when
            // reconnecting with a positive ticketReconnectTime, ones closed within that many
            // seconds.
            if(rows == null){
                query = new StringBuilder();
            	query.append("SELECT p.permissions_granted AS granted ");
            	query.append("FROM pps_permissions p WITH(NOLOCK) ");
            	query.append("JOIN pps_transcripts t WITH(NOLOCK) ON  t.permission_id = p.permission_id ");
            	query.append("JOIN pps_acls a WITH(NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) ");
            	query.append("WHERE ");
            	query.append("a.acl_id=? ");
            	// Overridden permission ids are left out of pps_permissions here and read from
            	// pps_account_permissions in the UNION branch instead.
            	if (isAccountHasCustomizedPermissions) {
            	    query.append("AND p.permission_id not in (");
            	    query.append(customizedAccountPermissionIds);
            	    query.append(") ");
                }
            	query.append(sess == null ? "AND t.ticket=? " : "AND t.session_id=? ");
            	// The window is inlined as a negative number of seconds: with ticketReconnectTime
            	// 60, transcripts closed in the last 60 seconds still count.
            	query.append(ctx.isReconnecting() && ConfigProperty.ticketReconnectTime > 0
                        ? "AND t.date_closed > DATEADD(SECOND, " + (-ConfigProperty.ticketReconnectTime) +", CURRENT_TIMESTAMP) "
                        : "AND t.date_closed IS NULL ");

            	if (customizedAccountPermissionIds.length() > 0) {
            	    query.append("UNION ");
                    query.append("SELECT ap.permissions_granted AS granted ");
                    query.append("FROM pps_account_permissions ap WITH(NOLOCK) ");
                    query.append("JOIN pps_transcripts t WITH(NOLOCK) ON t.permission_id = ap.permission_id ");
                    query.append("JOIN pps_acls a WITH(NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) ");
                    query.append("WHERE ");
                    query.append("a.acl_id=? ");
                    query.append("AND ap.account_id=? ");
                    query.append(sess == null ? "AND t.ticket=? " : "AND t.session_id =? ");
                    query.append(ctx.isReconnecting() && ConfigProperty.ticketReconnectTime > 0
            	            ? "AND t.date_closed > DATEADD(SECOND, " + (-ConfigProperty.ticketReconnectTime) +", CURRENT_TIMESTAMP) "
            	            : "AND t.date_closed IS NULL ");

                }

                psText = query.toString();
                // Wrapping the union in SELECT DISTINCT leaves each granted mask once.
                psText = String.format("SELECT DISTINCT granted FROM (%s) tmp", psText);

                com.lanvadex.airspeed.Statement ps =
                    ctx.prepareStatement(psText);
                // Binding follows the text: acl then ticket or session for the first branch, then
                // acl, account and ticket or session again for the UNION branch.
                int index = 1;
                ps.setId(index++, acl);
                if (sess == null) {
                    ps.setSensitiveString(index++, ticket);
                } else {
                    ps.setId(index++, sess);
                }

                if (isAccountHasCustomizedPermissions) {
                    ps.setId(index++, acl);
                    ps.setId(index++, account);
                    if (sess == null) {
                        ps.setSensitiveString(index++, ticket);
                    } else {
                        ps.setId(index++, sess);
                    }
                }

                rows = ps.getRows();

                // Rows are memoized even when empty, so a later check with another bit on the same
                // acl reuses them.
                sessionPermMap.put(key, rows);
            }
            // Any transcript mask sharing the bit grants: granted 6 with bit 4 gives 6 & 4 = 4,
            // which is non-zero, so true.
            Iterator<Row> iter = rows.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                if ((row.getLong("granted") &  bit) != 0) {

                    if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

                    return true;
                }
            }

            // Second stage reads acl entries for the user and the fixed principal ids -12 and -10,
            // inherited through PPS_ACL_ROLLUP and PPS_GROUP_MEMBER_ROLLUP. Entries of disabled
            // principals are skipped, and account overrides are read from PPS_ACCOUNT_PERMISSIONS
            // when they apply.
            if (grantedPermMap.containsKey(key)) {
                rows = grantedPermMap.get(key);
            } else {
            	StringBuilder sbText = new StringBuilder();
                sbText.append("SELECT x.granted as granted, x.denied as denied, x.principal_id as principal_id from ( ");
                sbText.append("SELECT z.permissions_granted AS granted, ");
                sbText.append("       z.permissions_denied AS denied,  ");
                sbText.append("       a.depth as acl_depth, ");
                sbText.append("       p.depth as group_depth, ");
                sbText.append("       e.principal_id as principal_id ");
                sbText.append("FROM PPS_ACL_ENTRIES e ");
                sbText.append(ConfigProperty.enablePermissionsIndexHint ? "WITH(INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) " : "WITH(NOLOCK) ");
                sbText.append("	JOIN PPS_ACL_ROLLUP a WITH(NOLOCK) ON e.acl_id = a.parent_acl_id ");
                sbText.append("   JOIN PPS_GROUP_MEMBER_ROLLUP p WITH(NOLOCK) ON e.principal_id = p.group_id ");
                sbText.append("   JOIN PPS_PERMISSIONS z WITH(NOLOCK) ON e.permission_id = z.permission_id ");
                sbText.append("   JOIN PPS_PRINCIPALS pr WITH(NOLOCK) ON e.principal_id = pr.principal_id ");
                sbText.append("WHERE ");
                sbText.append("   a.acl_id = ? ");
                sbText.append("   AND (p.principal_id IN (?, -12, -10)) ");
                sbText.append("   AND pr.disabled is null ");

                if (isAccountHasCustomizedPermissions) {
                    sbText.append("   AND z.permission_id NOT IN (" + customizedAccountPermissionIds + ") ");
                    sbText.append("UNION ");
                    sbText.append("SELECT z.permissions_granted AS granted, ");
                    sbText.append("       z.permissions_denied AS denied, ");
                    sbText.append("       a.depth as acl_depth, ");
                    sbText.append("       p.depth as group_depth, ");
                    sbText.append("       e.principal_id as principal_id ");
                    sbText.append("FROM PPS_ACL_ENTRIES e ");
                    sbText.append(ConfigProperty.enablePermissionsIndexHint ? "WITH(INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) " : "WITH(NOLOCK) ");
                    sbText.append("	JOIN PPS_ACL_ROLLUP a WITH(NOLOCK) ON e.acl_id = a.parent_acl_id ");
                    sbText.append("   JOIN PPS_GROUP_MEMBER_ROLLUP p WITH(NOLOCK) ON e.principal_id = p.group_id ");
                    sbText.append("   JOIN PPS_ACCOUNT_PERMISSIONS z WITH(NOLOCK) ON e.permission_id = z.permission_id ");
                    sbText.append("   JOIN PPS_PRINCIPALS pr WITH(NOLOCK) ON e.principal_id = pr.principal_id ");
                    sbText.append("WHERE a.acl_id = ? ");
                    sbText.append("    AND (p.principal_id IN (?, -12, -10)) ");
                    sbText.append("    AND pr.disabled is null ");
                    sbText.append("    AND z.account_id = ? ");
                }
                sbText.append(") x ");
                // Sorting by acl depth and then group depth puts the smallest depths first, which
                // the deny/grant walk below depends on.
                sbText.append("ORDER BY x.acl_depth, x.group_depth ");
                // optimizePermissionQueries appends the FORCE ORDER query option, which keeps the
                // joins in the written order.
                sbText.append( ConfigProperty.optimizePermissionQueries
                	    ? (" OPTION(FORCE ORDER)") : ("") );

                // Parameters: acl and user, then acl, user and account for the UNION branch when
                // overrides apply.
                Statement ps = ctx.prepareStatement(sbText.toString());
                ps.setId(1,acl);
                ps.setId(2,user);
                if (isAccountHasCustomizedPermissions) {
                    ps.setId(3,acl);
                    ps.setId(4,user);
                    ps.setId(5,account);
                }
                rows = ps.getRows();
                grantedPermMap.put(key, rows);
            }

            /* Entries are ordered nearest first: a grant before any deny allows access.
             * After a deny, access needs a grant together with the 0x200000 flag.
             */
            boolean isVCOrMeeting = false;
            // The meeting and seminar flags relax the deny rule below. They are computed only when
            // acl differs from the account's own id, and stay false when the sco is missing.
            boolean isSeminarSession = false;
            try {
            	if (ctx.getAccount().getDatabaseId() != acl.getDatabaseId()) {
	                Row rSco = ctx.fetch(new Sco(acl));
	                String type = rSco.getString(Sco.TYPE);
	                if (ScoLicenseTypeManager.isMeetingOrVirtualClassroom(rSco, Sco.TYPE_MEETING)) {
	                    isVCOrMeeting = true;
	                }
	                else if (Sco.TYPE_SEMINAR_SESSION.equals(type)) {
	                    isSeminarSession = true;
	                }
            	}
			} catch (StatusException.NoData data) {
				// if sco doesn't exist, it doesn't matter re isVCorMeeting being true or false...
			}

            // First pass stops at the first row denying the bit, except that for meetings and
            // seminar sessions a deny held by the public principal is ignored. A grant on the bit
            // found before that stop returns true.
            Iterator<Row> iter1 = rows.iterator();
            while (iter1.hasNext()) {
                Row row = iter1.next();
                if ((row.getLong("denied") &  bit) !=0 &&
                	(!isVCOrMeeting && !isSeminarSession || row.getId(com.lanvadex.breeze.model.Principal.ID).getDatabaseId() !=com.lanvadex.breeze.model.Principal.ENUM_IDS.getMap().get(com.lanvadex.breeze.model.Principal.ID_PUBLIC).longValue())) {
                    break;
                }
                if ((row.getLong("granted") &  bit) !=0) {

                    if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

                    return true;
                }
            }

            // The second pass resumes on the same iterator, after the denying row, which is not
            // looked at again. Access is still granted once a row granting the bit has been seen
            // and that row or a later one carries the 0x200000 flag. If the first pass ended
            // without a deny, this loop has nothing left to read.
            boolean foundGranted = false;
            while (iter1.hasNext()){
            	Row row = iter1.next();
            	if ((row.getLong("granted") & bit) !=0) {
            		foundGranted = true;
            	}
            	if ((row.getLong("granted") & 0x200000L)   !=0
            			&& foundGranted) {

            		if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

            		return true;
            	}
            }

            // only bits 2 and 4 can still come from the special recording permission
            if (bit != 2L && bit != 4L) {
                return false;
            }

            // Any failure fetching the sco denies access instead of propagating.
            Row sco  = null;
            try {
                sco = ctx.fetch(new Sco(acl));
            } catch (Exception e) {
                return false;
            }

            if (ScoManager.hasSpecialRecordingPermission(ctx, sco)) {

                if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                    authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                }

                return true;
            }

        } else {
            // guest check
            return checkGuestPermissions(ctx, sess, acl, ticket, bit, sessionPermMap, grantedPermMap);
        }
        // Reached for user checks when neither grant path nor the special recording permission
        // applied.
        return false;
    }

    /**
     * Filters scoList down to the scos on which the user holds bit, in chunks of at most
     * maxPsParameterCount rows so each query's IN lists stay bounded; 250 rows with a limit of 100
     * run as 100, 100 and 50. If a chunk's result cannot be turned into a list, the error is
     * logged and that chunk adds nothing.
     */
    public static Rows checkPermissionsOnSCOList(Context ctx, Id sess, Id user , final Rows scoList, String ticket, long bit) throws Exception {
        // Chunks are taken from the front of this list and cleared in the finally block, so the
        // loop ends once the list is empty.
        List<Row> scoInternalList = scoList.toList();
        int maxChunkSize = ConfigProperty.maxPsParameterCount;
        List<Row> resultList = new ArrayList<>();

        while(!scoInternalList.isEmpty()) {
            int chunkSize = Math.min(maxChunkSize, scoInternalList.size());
            List<Row> scoListChunk = scoInternalList.subList(0, chunkSize);
            Rows scoRowsChunk = DBRows.getRows(scoListChunk);
            Rows resultRowsChunk = checkPermissionsOnSCOListInternal(ctx,sess,user,scoRowsChunk,ticket,bit);

            try {
                List<Row> resultListChunk = resultRowsChunk.toList();
                resultList.addAll(resultListChunk);
            } catch(Exception ex) {
                // ok to catch here
                logger.info(ex.getMessage(), ex);
            } finally {
                scoInternalList.subList(0,chunkSize).clear(); // consume this chunk, so that we may move on to the next one
            }
        }

        // The permitted rows of all chunks, in chunk order, are combined into one new Rows.
        Rows result = DBRows.getRows(resultList);
        return result;
    }

    /**
     * Applies the checkPermissions rules to many scos at once. One query collects transcript
     * grants for every acl. A second query reads acl entries sorted per acl, nearest first, and a
     * state machine walks them. Rows of scoList not found permitted are removed from scoList
     * itself, which is returned. Account-level permissions are always kept out of the base tables
     * and read from pps_account_permissions, whether or not the user is a limited admin.
     */
    private static Rows checkPermissionsOnSCOListInternal(Context ctx, Id sess, Id user , Rows scoList, String ticket, long bit) throws Exception {
        Id account = ctx.getAccount();

        List<Long> permittedAclIds = new ArrayList<Long>();
        // Meeting and seminar flags per acl id are read from the given rows, with the meeting
        // check against Sco.ICON_MEETING, and consulted only when a deny is met.
        Map<Long,Boolean> mapIsVCOrMeeting = new HashMap<Long,Boolean>();
        Map<Long,Boolean> mapIsSeminarSession = new HashMap<Long,Boolean>();
        Iterator<Row> iter = scoList.iterator();
        while (iter.hasNext()) {
        	Row rSco = iter.next();
        	Long aclId = rSco.getId(Sco.ID).getDatabaseId();

        	if(ScoLicenseTypeManager.isMeetingOrVirtualClassroom(rSco, Sco.ICON_MEETING)) {
                mapIsVCOrMeeting.put(aclId,new Boolean(true));
        	} else {
                mapIsVCOrMeeting.put(aclId,new Boolean(false));
        	}
        	String type = rSco.getString(Sco.TYPE);
        	if (Sco.TYPE_SEMINAR_SESSION.equals(type)) {
                mapIsSeminarSession.put(aclId,new Boolean(true));
        	}
        	else {
                mapIsSeminarSession.put(aclId,new Boolean(false));
        	}
        }

    	Rows rows = null;

    	// Transcript source: the archived table for a ticket without "c-", the current table for a
    	// ticket containing "c-", and the union of both when ticket is null.
    	String trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_transcripts WITH (NOLOCK)) t";
    	if (ticket == null) {
    		trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_transcripts WITH (NOLOCK) Union Select permission_id, sco_id, ticket, session_id from pps_current_transcripts WITH (NOLOCK)) t";
    	}
    	else if (ticket.contains("c-")) {
    		trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_current_transcripts WITH (NOLOCK)) t";
    	}

    	StringBuilder query = new StringBuilder();
        query.append("SELECT a.acl_id, p.permissions_granted AS granted ");
    	query.append("FROM "
    			+ trSelStmt
    			+ ", pps_permissions p WITH (NOLOCK), pps_acls a WITH (NOLOCK) ");
    	query.append("WHERE t.permission_id = p.permission_id ");
        query.append("     AND t.sco_id IN (a.acl_id, a.parent_acl_id) ");
        // One placeholder per row of scoList, so three scos give IN (?,?,?).
        if (scoList.rowCount()>0) {
        	query.append("AND a.acl_id IN (");
        	for (int i=0; i<scoList.rowCount(); i++) {
        		query.append((i==0 ? "?" : ",?"));
        	}
        	query.append(") ");
        }
        // ORDER BY a.acl_id is appended only in the session form; the result only fills
        // permittedAclIds, which is checked with contains, so its order has no effect.
        query.append(""
                + "     AND p.permission_id not in ("
                + "       SELECT ap.permission_id FROM pps_account_permissions ap WITH (NOLOCK)"
                + "       WHERE ap.account_id = ?) "
                + (sess == null ? "     AND t.ticket = ? " : "     AND t.session_id = ? ") // Here we can get Principals Permissions on this SCO
                + "UNION "
                + "SELECT a.acl_id, p.permissions_granted AS granted "
                + "FROM "
                + trSelStmt
                + ",pps_account_permissions p WITH (NOLOCK), pps_acls a WITH (NOLOCK) "
                + "WHERE t.permission_id = p.permission_id "
                + "     AND t.sco_id IN (a.acl_id, a.parent_acl_id) ");
        if (scoList.rowCount()>0) {
        	query.append("AND a.acl_id IN (");
        	for (int i=0; i<scoList.rowCount(); i++) {
        		query.append((i==0 ? "?" : ",?"));
        	}
        	query.append(") ");
        }
        query.append(""
                + "     AND p.account_id = ? "
                + (sess == null ? "     AND t.ticket = ? " : "     AND t.session_id = ? ORDER BY a.acl_id"));	// Here we can get Principals Permissions on this SCO base on their Account Permissions

        // Binding: every sco id, the account, ticket or session, then the same sequence again for
        // the UNION branch; n scos give 2n + 4 parameters.
        Statement ps = ctx.prepareStatement(query.toString());
        int index=0;
        iter  =scoList.iterator();
        while (iter.hasNext()) {
        	Id aclId = iter.next().getId(Sco.ID);
        	ps.setId(++index, aclId);
        }
        ps.setId(++index, account);
        if (sess == null) {
        	ps.setSensitiveString(++index, ticket);
        } else {
        	ps.setId(++index, sess);
        }
        iter  =scoList.iterator();
        while (iter.hasNext()) {
        	Id aclId = iter.next().getId(Sco.ID);
        	ps.setId(++index, aclId);
        }
        ps.setId(++index, account);
        if (sess == null) {
            ps.setSensitiveString(++index, ticket);
        } else {
            ps.setId(++index, sess);
        }

        rows = ps.getRows();
        // Every transcript mask sharing the bit marks its acl permitted; the contains check keeps
        // each acl id once.
        iter = rows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            if ((row.getLong("granted") &  bit) !=0 ) {
            	if (!permittedAclIds.contains(row.getId(Acl.ID).getDatabaseId())) {
            		permittedAclIds.add(new Long(row.getId(Acl.ID).getDatabaseId()));
            	}
            }
        }

        // Reads acl entries for the user and principals -12 and -10 on every listed acl.
        // Account-overridden ids are excluded from the base branch and read from
        // pps_account_permissions for this account in the UNION branch. Sorting by acl id, acl
        // depth and group depth makes each acl's rows one run, nearest first.
        query = new StringBuilder()
        .append("SELECT acl_id, ")
        .append("x.granted as granted, x.denied as denied, x.principal_id as principal_id ")
        .append("from ( ")
        .append("SELECT a.acl_id, z.permissions_granted AS granted, ")
        .append("       z.permissions_denied AS denied,  ")
        .append("       a.depth as acl_depth, ")
        .append("       p.depth as group_depth, ")
        .append("       e.principal_id as principal_id ")
        .append("FROM pps_acl_entries AS e ").append(ConfigProperty.enablePermissionsIndexHint
        		? "WITH(INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK), " : "WITH(NOLOCK), ")
        .append("    pps_acl_rollup a WITH (NOLOCK), pps_group_member_rollup p WITH (NOLOCK), ")
        .append("    pps_permissions z ")
        .append("WHERE ");
        if (scoList.rowCount()>0) {
        	query.append("a.acl_id IN (");
        	for (int i=0; i<scoList.rowCount(); i++) {
        		query.append((i==0 ? "?" : ",?"));
        	}
        	query.append(") ");
        }
        query.append("    AND (p.principal_id IN (?, -12, -10)) ")
        .append("    AND e.acl_id = a.parent_acl_id ")
        .append("    AND e.principal_id = p.group_id ")
        .append("    AND e.permission_id = z.permission_id ")

        .append("    AND z.permission_id not in ( ")
        .append("    SELECT ap.permission_id from pps_account_permissions ap ")	//Get Account Permissions and take them in to account when go through Principals View records Permissions.
        .append("    WHERE ap.account_id = ?) ")
        .append("UNION ")
        .append("SELECT a.acl_id, z.permissions_granted AS granted, ")
        .append("       z.permissions_denied AS denied, ")
        .append("       a.depth as acl_depth, ")
        .append("       p.depth as group_depth, ")
        .append("       e.principal_id as principal_id ")
        .append("FROM   pps_acl_entries AS e ").append(ConfigProperty.enablePermissionsIndexHint
    		? "WITH(INDEX(PK2_PPS_ACL_ENTRIES))" : "")
        .append(", ")
        .append("       pps_acl_rollup a, pps_group_member_rollup p WITH (NOLOCK), ")
        .append("       pps_account_permissions z ")
        .append("WHERE ");
        if (scoList.rowCount()>0) {
        	query.append("a.acl_id IN (");
        	for (int i=0; i<scoList.rowCount(); i++) {
        		query.append((i==0 ? "?" : ",?"));
        	}
        	query.append(") ");
        }
        query.append("    AND (p.principal_id IN (?, -12, -10)) ")
        .append("    AND e.acl_id = a.parent_acl_id ")
        .append("    AND e.principal_id = p.group_id ")
        .append("    AND e.permission_id = z.permission_id ")
        .append("    AND z.account_id = ? ")
        .append(") x ")
        .append("ORDER BY acl_id, x.acl_depth, x.group_depth ");
        ps = ctx.prepareStatement(query.toString());

        // Binding: sco ids, user and account, then the same again for the UNION branch; n scos
        // give 2n + 4 parameters.
        index = 0;
        iter = scoList.iterator();
        while (iter.hasNext()) {
        	Id aclId = iter.next().getId(Sco.ID);
        	ps.setId(++index, aclId);
        }
        ps.setId(++index,user);
        ps.setId(++index, account);

        iter = scoList.iterator();
        while (iter.hasNext()) {
        	Id aclId = iter.next().getId(Sco.ID);
        	ps.setId(++index, aclId);
        }
        ps.setId(++index,user);
        ps.setId(++index, account);

        rows = ps.getRows();
        iter = rows.iterator();
        // Walk state for the current acl's run: isDenied once a counted deny was seen,
        // foundGranted once a grant on the bit follows that deny, and isSkip when the acl is
        // already decided.
        Id currAcl = null;
        boolean isDenied = false;
        boolean isSkip = false;
        boolean foundGranted = false;
        while (iter.hasNext()) {
        	Row row = iter.next();
        	Id currRowAcl = row.getId(Acl.ID);

        	// The first row starts a run without checking permittedAclIds, so the first acl is
        	// walked even if the transcript query already permitted it; contains keeps it from
        	// being added twice.
        	if (currAcl == null) {
        		currAcl = currRowAcl;
        	}
        	else if (currAcl.getDatabaseId()!=currRowAcl.getDatabaseId()) {
        		currAcl = currRowAcl;
        		isDenied = false;
        		foundGranted = false;
        		if (permittedAclIds.contains(currAcl.getDatabaseId())) {
                    isSkip = true;
        		} else {
        		    isSkip = false;
        		}
        	}

        	if (isSkip) {
        		continue;
        	}

        	// wasDenied records whether a deny was already in force before this row, so a row that
        	// both denies and grants the bit does not count as a grant after the deny.
        	boolean wasDenied = isDenied;
        	if ((row.getLong("denied") &  bit) !=0) {
        		// Both lookups unbox directly; the query restricts acl_id to the listed scos, so
        		// each map has an entry for it.
        		boolean isVCOrMeeting = mapIsVCOrMeeting.get(currAcl.getDatabaseId()).booleanValue();
        		boolean isSeminarSession = mapIsSeminarSession.get(currAcl.getDatabaseId()).booleanValue();
        		if (isVCOrMeeting || isSeminarSession) {
        			// a deny on the public principal does not count for meetings and seminar sessions
        			if (row.getId(com.lanvadex.breeze.model.Principal.ID).getDatabaseId() != com.lanvadex.breeze.model.Principal.ENUM_IDS.getMap().get(com.lanvadex.breeze.model.Principal.ID_PUBLIC).longValue()) {
        				isDenied = true;
        			}
        		}
        		else {
        			isDenied = true;
        		}
        	}
        	// After a deny only the flag rule grants: a grant on the bit after the deny, plus the
        	// 0x200000 flag on that row or a later one, permits the acl and skips its remaining
        	// rows. Example: a deny row, then a row granting 4 with bit 4, then a row carrying the
        	// flag, gives access.
        	if (isDenied) {
                if (wasDenied && (row.getLong("granted") & bit) != 0) {
                    foundGranted = true;
                }
                if ((row.getLong("granted") & 0x200000L) != 0
                        && foundGranted) {
                    if (!permittedAclIds.contains(currAcl.getDatabaseId())) {
                        permittedAclIds.add(new Long(currAcl.getDatabaseId()));
                    }
                    isSkip = true;
                    continue;
                }
                continue;
        	}
        	// With no deny yet, the first grant on the bit permits the acl and skips the rest of
        	// its run.
        	if ((row.getLong("granted") &  bit) != 0) {
        		if (!permittedAclIds.contains(currAcl.getDatabaseId())) {
        			permittedAclIds.add(new Long(currAcl.getDatabaseId()));
        		}
        		isSkip = true;
        		continue;
        	}
        }

        // Final pass removes, through the Rows iterator, each row whose sco was not permitted,
        // unless bit is 2 or 4 and the sco has the special recording permission.
        iter = scoList.iterator();
        while (iter.hasNext()) {
        	Row r = iter.next();
        	if (!permittedAclIds.contains(r.getId(Sco.ID).getDatabaseId()) ) {
        		// only bits 2 and 4 can still come from the special recording permission
                if (bit != 2L && bit != 4L) {
                    iter.remove();
                    continue;
                }

                Row sco  = null;
                try {
                    sco = ctx.fetch(new Sco(r.getId(Sco.ID)));
                } catch (Exception e) {
                    iter.remove();
                } finally {
                    // After a failed fetch the row is already removed and sco is still null, so
                    // nothing more is checked.
                    if (sco != null && !ScoManager.hasSpecialRecordingPermission(ctx,sco)) {
                        iter.remove();
                    }
                }
        	}
        }

        // Returns the same Rows object that was passed in, now filtered in place.
        return scoList;
    }

    /**
     * Like the user cache, only true results of checkGuestPermissions are stored here.
     */
    private static final PrettyGoodCache<Boolean> guestUserPermissionsCache = PrettyGoodCache.createCache("checkGuestPermissions");
    /**
     * Host id read or created by registerHost and used by getNextLong to find this host's
     * pps_sequences row; resetSequences clears it and registers again.
     */
    private static Id m_hostId;

    /**
     * A null type set turns off result caching for every sco type.
     */
    private static final boolean isScoTypeWithCacheablePermissions(long scoType) throws Exception {
        return ConfigProperty.cachePermissionsChecksForScoTypes != null && ConfigProperty.cachePermissionsChecksForScoTypes.contains(scoType);
    }

    /**
     * Guest form of checkPermissions. It uses the same cache rules, memo maps and meeting
     * inheritance, then transcript grants from the archived table and, when enabled, the current
     * table. After that it reads acl entries for principal -10 only, with no account overrides and
     * no special recording permission.
     */
    public static boolean checkGuestPermissions(Context ctx, Id sess, Id acl, String ticket, long bit, final Map<String, Rows> sessionPermMap, final Map<String, Rows> grantedPermMap) throws Exception {
        String cacheLookupKey = null;
        boolean shouldCachePermissionsCheck = false;

        if (ConfigProperty.enablePermissionsCacheing) {
            // The guest key holds only session, acl, ticket and bit, with no user or account.
            StringBuilder cacheLookupKeyBuilder = CacheUtil.getCacheKeyFromIdList(sess, acl);
            cacheLookupKeyBuilder.append(".").append(ticket).append(".").append(bit);
            cacheLookupKey = cacheLookupKeyBuilder.toString();

            shouldCachePermissionsCheck = false;
            Long scoType = getScoType(ctx, acl);
            if (scoType != null && isScoTypeWithCacheablePermissions(scoType)) {
                shouldCachePermissionsCheck = true;
                Boolean cachedResult = guestUserPermissionsCache.cacheLookup(cacheLookupKey);
                if (cachedResult != null) {
                    return cachedResult.booleanValue();
                }
            }
        }

        com.lanvadex.airspeed.Statement ps = null;
        String key = String.valueOf(acl.getDatabaseId());
        Rows rows = null;
        if (sessionPermMap.containsKey(key)) {
            rows = sessionPermMap.get(key);
        } else if(ConfigProperty.inheritPermFromMeeting) {
            if (ctx.scoPropertyExists(acl.getDatabaseId(), "CONTENT_SHARED_IN_MEETING") && ctx.getScoProperties(acl.getDatabaseId()).getBoolean("CONTENT_SHARED_IN_MEETING")) {
                Boolean isParentPermGranted = isPermGrantedForParentTranscript(ctx, acl, bit, sessionPermMap);
                if(isParentPermGranted != null) {
                    return isParentPermGranted;
                }
            } else {
                Boolean isPermGranted = getPermissionForRunningMeeting(ctx, acl, sess, ticket, bit, sessionPermMap);
                if(isPermGranted != null) {
                    return isPermGranted;
                }
            }
        }
        if(rows == null) {
            // %s takes the table name, so the pattern yields the archived-table query and, with
            // currentTranscriptTablesEnabled, a UNION with the current table. Each copy needs its
            // own acl and ticket or session, giving 2 or 4 parameters.
            final String psTextPattern = "SELECT DISTINCT p.permissions_granted AS granted "
                    + "FROM pps_permissions p WITH (NOLOCK) "
                    + "JOIN %s t WITH (NOLOCK) ON  t.permission_id = p.permission_id "
                    + "JOIN pps_acls a WITH (NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) "
                    + "WHERE a.acl_id=? "
                    + (sess == null ? "AND t.ticket=? " : " AND t.session_id=? ");

            String psText = null;
            psText = String.format(psTextPattern, "pps_transcripts");
            if(ConfigProperty.currentTranscriptTablesEnabled) {
                psText += "UNION ";
                psText += String.format(psTextPattern, "pps_current_transcripts");
            }
            ps = ctx.prepareStatement(psText);
            ps.setId(1, acl);
            if (sess == null) {
                ps.setSensitiveString(2, ticket);
            } else {
                ps.setId(2, sess);
            }
            if(ConfigProperty.currentTranscriptTablesEnabled) {
                ps.setId(3, acl);
                if (sess == null) {
                    ps.setSensitiveString(4, ticket);
                } else {
                    ps.setId(4, sess);
                }
            }
            rows = ps.getRows();
            sessionPermMap.put(key, rows);
        }
        Iterator<Row> iter = rows.iterator();
        while(iter.hasNext()) {
            Row row = iter.next();
            if((row.getLong("granted") & bit) != 0) {

                if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                }

                return true;
            }
        }
        if (grantedPermMap.containsKey(key)) {
            rows = grantedPermMap.get(key);
        } else {
            // Acl entries inherited through both rollups for principal -10 only, nearest first;
            // its index hint has its own switch, enableGuestPermissionsIndexHint.
            ps = ctx.prepareStatement("SELECT z.permissions_granted AS granted, "
                    + "       z.permissions_denied AS denied FROM PPS_ACL_ENTRIES AS e "
                    + (ConfigProperty.enableGuestPermissionsIndexHint
                             ? " WITH (INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) "
                            : " WITH (NOLOCK) ")
                    + "    INNER JOIN PPS_ACL_ROLLUP AS a WITH (NOLOCK) ON a.PARENT_ACL_ID = e.ACL_ID "
                    + "    INNER JOIN PPS_GROUP_MEMBER_ROLLUP AS p WITH (NOLOCK) ON e.PRINCIPAL_ID = p.GROUP_ID "
                    + "    INNER JOIN PPS_PERMISSIONS AS z WITH (NOLOCK) ON e.PERMISSION_ID = z.PERMISSION_ID "
                    + "WHERE a.acl_id = ? "
                    + "    AND p.principal_id=-10 "
                    + "    AND e.acl_id = a.parent_acl_id "
                    + "    AND e.principal_id = p.group_id "
            	    + "    AND e.permission_id = z.permission_id "
            	    + "ORDER BY a.depth, p.depth ");

            ps.setId(1, acl);

            rows = ps.getRows();
            grantedPermMap.put(key, rows);
        }

        iter = rows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();

            // a deny ends the search for a direct grant
            if ((row.getLong("denied") & bit) != 0) {
                break;
            }

            if ((row.getLong("granted") & bit) != 0) {

                if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                }

                return true;
            }
        }

        // Same rule as for users: after a deny, a grant on the bit with the 0x200000 flag on that
        // row or a later one still grants.
        boolean foundGranted = false;
        while (iter.hasNext()) {
            Row row = iter.next();
            if ((row.getLong("granted") & bit) != 0) {
                foundGranted = true;
            }
            if ((row.getLong("granted") & 0x200000L) != 0
                    && foundGranted) {

                if(ConfigProperty.enablePermissionsCacheing && shouldCachePermissionsCheck) {
                    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Asks RTMPHandler for the live "permissions" property of the ticket, or of the session when
     * one is given, in the meeting for scoId. Returns null when there is none or on any error,
     * which tells callers to fall back to the database queries. A value found is memoized in
     * sessionPermMap as a single granted row.
     */
    public static Boolean getPermissionForRunningMeeting(Context ctx, Id scoId, Id sess, String ticket, Long bit, final Map<String, Rows> sessionPermMap) {
        try {
            String perm = sess == null
                    ? RTMPHandler.getPropertyByTicket(ctx, scoId, ticket, "permissions")
                    : RTMPHandler.getPropertyBySession(ctx, scoId, sess, "permissions");
            if (perm == null) return null;
            Row permRow = Row.emptyRow();
            permRow.set("granted", perm);
            List<Row> perms = new ArrayList<>();
            perms.add(permRow);
            Rows rows = Rows.getRows(perms);
            sessionPermMap.put(String.valueOf(scoId.getDatabaseId()), rows);
            // The property is parsed as a decimal long: "6" with bit 4 gives 6 & 4 = 4, so true.
            return (Long.parseLong(perm) & bit) != 0;
        } catch (Exception ex) {
            logger.error("Error getting permissions for running meeting");
        }
        return null;
    }

    /**
     * Uses the transcript permission recorded on the context for this sco, set by
     * hasOpenMeetingTicket or setOpenMeetingTranscriptPermission. Its granted mask is looked up in
     * the cached PPS_PERMISSIONS enum data. Returns null when nothing was recorded, the mask is
     * null or a lookup fails. Otherwise it memoizes the mask and returns whether it holds the bit.
     */
    public static Boolean isPermGrantedForParentTranscript(Context ctx, Id acl, Long bit, final Map<String, Rows> sessionPermMap) {
        Boolean isParentPermGranted = null;
        try {
            if (ctx.getScoTranscriptPermission(acl.getDatabaseId()) != null) {
                Long transcriptPermission = ctx.getScoTranscriptPermission(acl.getDatabaseId()).getDatabaseId();
                Long bitPermission = ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").get(transcriptPermission).getLong("permissions-granted");
                if (bitPermission!= null) {
                    Row permRow = Row.emptyRow();
                    permRow.set("granted", bitPermission.longValue());
                    List<Row> perms = new ArrayList<>();
                    perms.add(permRow);
                    Rows permRows = Rows.getRows(perms);
                    sessionPermMap.put(String.valueOf(acl.getDatabaseId()), permRows);

                    if ((bitPermission & bit) != 0) {
                        isParentPermGranted = true;
                    }
                    else {
                        isParentPermGranted = false;
                    }
                    logger.info("content is in meeting for which user has a valid ticket, parent permission = " + isParentPermGranted);
                }
            }
        } catch (Exception ex) {
            logger.error("Error getting permissions for parent transcript");
        }
        return isParentPermGranted;
    }

    /**
     * True when some session with this cookie still has time left. The cookie is matched as given,
     * without the dot trimming done in getUserSession, and the result is read from the lower-cased
     * EXISTS column name.
     */
    public static boolean hasActiveSession(Context ctx, String cookie) throws Exception {
        final String cmdText = "SELECT session_id FROM pps_user_sessions WITH(NOLOCK) WHERE session_cookie = ? "
            + "AND CAST(CAST(disabled - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) > 0";
        final String cmdExistsText = DB.getUtilityQueries().wrapWithExists(cmdText);

        com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(cmdExistsText);
        ps.setSensitiveString(1, cookie);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    /**
     * Returns those of the given session ids whose expiry is already past; an empty set returns an
     * empty set without a query. Each id is written into the SQL text through its string form.
     */
    public static Set<Long> getClosedSessionSet(Context ctx,Set sessions) throws Exception {

        Set<Long> sessionIds = new HashSet<Long>();
        if(sessions.size() > 0) {
            Iterator iterator = sessions.iterator();
            StringBuilder statement = new StringBuilder("SELECT session_id FROM pps_user_sessions WHERE session_id in (");
            while(iterator.hasNext()) {
                statement.append(iterator.next()+", ");
            }
            // Drops the trailing ", " after the last id, so ids 5 and 7 give the list "5, 7".
            statement = statement.delete(statement.length()-2,statement.length());
            statement.append(") AND disabled < CURRENT_TIMESTAMP");
            com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(statement.toString());
            Rows rows = ps.getRows();
            Iterator<Row> iteratorRow = rows.iterator();
            while(iteratorRow.hasNext()) {
                Row row = iteratorRow.next();
                sessionIds.add(row.getLong("session-id"));
            }
        }
        return sessionIds;
    }

    /**
     * Resolves a ticket to its transcript and session, adding the session cookie. A closed ticket
     * is refused unless reconnectPeriod is positive and the ticket closed less than
     * reconnectPeriod seconds ago. In that case its close date is cleared, so the ticket counts as
     * open again.
     */
    public static Row getSessionByTicket(Context ctx, String ticketValue, int reconnectPeriod) throws Exception {
        if(CoreDAL.NO_TICKET.equalsIgnoreCase(ticketValue)) {
            throw new StatusException.NoData();
        }

        // ticket_expired is the number of seconds since date_closed and is null while the
        // transcript is still open.
        Statement ps = ctx.prepareStatement(
                "SELECT transcript_id, session_id, sco_id, "
                 + " CAST(CAST(CURRENT_TIMESTAMP - date_closed AS FLOAT)*24*60*60 AS INT) AS ticket_expired"
                + (ticketValue.contains("c-") ? " FROM pps_current_transcripts" : " FROM pps_transcripts")
                + " WHERE ticket = ?");
        ps.setSensitiveString(1, ticketValue);
        Row ticket = ps.getRow();
        if (!ticket.isNull("ticket-expired")) {
        	if (reconnectPeriod <= 0) {
        		logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", no reconnect");
        		throw new StatusException.NoAccess.TicketExpired();
        	}
        	else {
        		long expired = ticket.getLong("ticket-expired");
        		// Closed 45 seconds ago with reconnectPeriod 60 is revalidated; at 60 seconds or
        		// more it is refused.
        		if (expired >= reconnectPeriod) {
        			logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", expired=" + expired + ", reconnectPeriod=" + reconnectPeriod);
        			throw new StatusException.NoAccess.TicketExpired();
        		}
        		else {
            		logger.debug("DAL.getSessionByTicket(), revalidating ticket: " + TextUtil.obfuscateSensitiveData(ticketValue));
            		// re-validate the closed ticket within the reconnect period
            		clearTicketClosedDate(ctx, ticket.getId("transcript-id"), ticketValue.contains("c-"));
        		}
        	}
        }

        Id session_id = ticket.getId("session-id");
        ps = ctx.prepareStatement("SELECT session_cookie FROM pps_user_sessions WHERE session_id = ?");
        ps.setId(1, session_id);
        Row session = ps.getRow();
        // The cookie is added to a copy of the transcript row, so the row read from the query
        // stays unchanged.
        Row transcriptDetailsRow = Row.copyRow(ticket);
        transcriptDetailsRow.set(UserSession.COOKIE, session.getString(UserSession.COOKIE));
        return transcriptDetailsRow;
    }

	/**
	 * Checks whether a transcript exists for the given ticket and sco.
	 */
	public static boolean hasTranscriptByTicketAndScoId(Context ctx, String ticket,  String scoId, int maxAge) throws Exception{

		boolean found = false;
		// maxAge of zero or less turns the age filter off; otherwise maxAge is written into the
		// SQL as a number of seconds.
		boolean filterOnAge = maxAge > 0;

		final String cmdText = "SELECT t.transcript_id "
            + (ticket.contains("c-") ?  " FROM pps_current_transcripts t " : " FROM pps_transcripts t ")
            + " WHERE t.ticket = ? AND t.sco_id = ?"
            + (filterOnAge ? " AND t.date_created > ( CURRENT_TIMESTAMP - " + maxAge + " UNITS SECOND)" : "");
         final String cmdExistsText = DB.getUtilityQueries().wrapWithExists(cmdText);

        com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(cmdExistsText);
		ps.setSensitiveString(1, ticket);
		ps.setString(2, scoId);
		found = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		return found;
	}

	/**
	 * Check if there is an open ticket for a meeting or a recording for the given session.
	 * If scoId is passed in, it will check for open ticket on this scoId only.
	 * If scoId is null, all open tickets will be checked.
	 */
	public static boolean hasOpenMeetingTicket(Context ctx, String cookie, int maxAge) throws Exception {
		return hasOpenMeetingTicket(ctx, cookie, maxAge, null);
	}
	
	/**
	 * Takes the newest session for the cookie and looks for one open transcript of it. With scoId,
	 * it must be on that sco and be either a meeting with incomplete status or archive-icon
	 * content with completed status. Without scoId, any meeting or archive-icon content whose
	 * status is not "not attempted" counts. Proxy-viewer users get a further check against active
	 * rooms.
	 */
	public static boolean hasOpenMeetingTicket(Context ctx, String cookie, int maxAge, Id scoId) throws Exception{

		boolean found = false;
		boolean filterOnAge = maxAge > 0;
		int index = 0;
		StringBuilder query = new StringBuilder();

		com.lanvadex.airspeed.Statement ps = null;
		Id session_id = null;
		Id user_id = null;

		// get the latest session for the current cookie
		query.append("SELECT TOP 1 session_id, user_id");
		query.append(" FROM pps_user_sessions WITH(NOLOCK)");
		query.append(" WHERE session_cookie = ?");
		query.append(" ORDER BY date_created DESC");
		ps = ctx.prepareStatement(query.toString());
		// index starts at 0 and is pre-incremented, so the first parameter is 1; it is reset
		// before the second query.
		ps.setSensitiveString(++index, cookie);
		Row session = ps.getRow();
		session_id = session.getId("session-id");
		user_id = session.getId("user-id");

		// get the open transcripts of this session
		index = 0;
		query = new StringBuilder();
		query.append("SELECT TOP 1 t.transcript_id, s.sco_id, t.ticket, t.date_created, t.permission_id ");
		query.append(" FROM pps_transcripts t WITH(NOLOCK)");
		query.append(" JOIN pps_scos s WITH(NOLOCK) ON t.sco_id = s.sco_id");
		query.append(" WHERE t.session_id = ?");
		query.append(" AND t.date_closed IS NULL");
		if (scoId != null) {
			query.append(" AND s.sco_id = ?");
			query.append(" AND ((s.type = ? AND t.status = ?) OR (s.type = ? AND s.icon = ? AND t.status = ?))");
		} else {
			query.append(" AND (s.type = ? OR (s.type = ? AND s.icon = ?))");
			query.append(" AND t.status != ?");
		}
		if (filterOnAge) {
			query.append(" AND t.date_created > DATEADD(second, -" + maxAge + ", CURRENT_TIMESTAMP)");
		}
		ps = ctx.prepareStatement(query.toString());
		ps.setId(++index, session_id);
		if ( scoId != null ) {
			ps.setId(++index, scoId);
			ps.setLong(++index, Sco.TYPE_MEETING);
			// Transcript status is stored as one character: the enum's numeric value is cast to a
			// char and turned into a one-character string.
			ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_INCOMPLETE)));
			ps.setLong(++index, Sco.TYPE_CONTENT);
			ps.setLong(++index, Sco.ICON_ARCHIVE);
			ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_COMPLETED)));
		} else {
			ps.setLong(++index, Sco.TYPE_MEETING);
			ps.setLong(++index, Sco.TYPE_CONTENT);
			ps.setLong(++index, Sco.ICON_ARCHIVE);
			ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_NOT_ATTEMPTED)));
		}

		Rows openTranscripts = ps.getRows();
		// TOP 1 returns at most one row, so found means a matching open transcript exists.
		found = (openTranscripts.rowCount() == 1);
		
		//Set the content permission to transcript permission 
		if((ConfigProperty.inheritPermFromMeeting)&&(found)&&(scoId!=null)&&(openTranscripts.getRow().getId(Transcript.PERMISSION)!=null)) {
			ctx.setScoTranscriptPermission(scoId.getDatabaseId(), openTranscripts.getRow().getId(Transcript.PERMISSION));
		}
		
		// a logged-in recording user may still hold an open ticket in a room that is being recorded
		if(!found && user_id != null) {
		    // Only principals of type Principal.TYPE_PROXY_VIEWER take the active-room path; for
		    // everyone else found stays false.
		    Row principal = ctx.fetch(new Principal(user_id));
		    boolean isRecordingUser = Principal.TYPE_PROXY_VIEWER.equals(principal.getString(Principal.TYPE));

		    if(isRecordingUser) {
		        found = isRecordingUserInActiveMeeting(ctx, user_id, session_id, maxAge);
		    }
		}

		return found;
	}

	/**
	 * Looks for the session's open, incomplete transcript on the sco's folder created within
	 * maxAgeSessionExtensionForContent seconds. When it has a permission, that permission is
	 * recorded on the context for both the folder and the sco, so content in the folder inherits
	 * it.
	 */
	public static void setOpenMeetingTranscriptPermission(Context ctx, Row sco) throws Exception {
		int index = 0;
		StringBuilder query = new StringBuilder();
		com.lanvadex.airspeed.Statement ps = null;
		Id scoId = sco.getId(Sco.ID);
		Id folderId = sco.getId(Sco.FOLDER_ID);
		Id session_id = ctx.getSession();

		// get the open transcript of the containing folder for this session
		query.append("SELECT TOP 1 t.transcript_id, t.sco_id, t.ticket, t.date_created, t.permission_id ");
		query.append(" FROM pps_transcripts t WITH(NOLOCK)");
		query.append(" WHERE t.session_id = ?");
		query.append(" AND t.sco_id = ? ");
		query.append(" AND t.date_closed IS NULL");
		query.append(" AND t.status = ?");
		query.append(" AND t.date_created > DATEADD(second, -" + ConfigProperty.maxAgeSessionExtensionForContent + ", CURRENT_TIMESTAMP)");
		ps = ctx.prepareStatement(query.toString());
		ps.setId(++index, session_id);
		ps.setId(++index, folderId);
		ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_INCOMPLETE)));

		Rows openTranscripts = ps.getRows();

		boolean found = (openTranscripts.rowCount() == 1);
		if(found && openTranscripts.getRow().getId(Transcript.PERMISSION)!=null) {
			ctx.setScoTranscriptPermission(folderId.getDatabaseId(), openTranscripts.getRow().getId(Transcript.PERMISSION));
			ctx.setScoTranscriptPermission(scoId.getDatabaseId(), openTranscripts.getRow().getId(Transcript.PERMISSION));
		}
	}

    /**
     * True when the user has a transcript in this session, created within maxAge seconds, on a sco
     * with an active-host row of status 'A'; maxAge is always applied here.
     */
    private static boolean isRecordingUserInActiveMeeting(Context ctx, Id user_id, Id session_id, int maxAge) throws Exception {
        boolean found = false;

        StringBuilder query = new StringBuilder();

        com.lanvadex.airspeed.Statement ps = null;
        int index = 0;
        query.append("SELECT TOP 1 t.transcript_id, t.sco_id, t.ticket, t.date_created");
        query.append(" FROM pps_transcripts t WITH(NOLOCK)");
        query.append(" JOIN pps_sco_active_hosts sah WITH(NOLOCK) ON t.sco_id = sah.sco_id");
        query.append(" WHERE t.principal_id=? AND t.session_id = ? AND sah.STATUS='A'");
        query.append(" AND t.date_created > DATEADD(second, -" + maxAge + ", CURRENT_TIMESTAMP)");
        ps = ctx.prepareStatement(query.toString());

        ps.setId(++index, user_id);
        ps.setId(++index, session_id);

        Rows openTranscripts = ps.getRows();
        found = (openTranscripts.rowCount() == 1);

        return found;
    }

	/**
	 * Check if the ticket belongs to an open meeting or a recording.
	 */
	public static boolean isTicketOpenMeetingOrRecording(Context ctx, String ticket, int maxAge) throws Exception {

		// Same meeting and archive conditions as hasOpenMeetingTicket with a scoId, but matched by
		// ticket as an EXISTS query and only in the archived transcripts table.
		boolean filterOnAge = maxAge > 0;
		int index = 0;
		StringBuilder query = new StringBuilder();

		com.lanvadex.airspeed.Statement ps = null;

		query = new StringBuilder();
		query.append("SELECT TOP 1 t.transcript_id, s.sco_id, t.ticket, t.date_created");
		query.append(" FROM pps_transcripts t WITH(NOLOCK)");
		query.append(" JOIN pps_scos s WITH(NOLOCK) ON t.sco_id = s.sco_id");
		query.append(" WHERE t.ticket = ?");
		query.append(" AND t.date_closed IS NULL");
		query.append(" AND ((s.type = ? AND t.status = ?) OR (s.type = ? AND s.icon = ? AND t.status = ?))");
		if (filterOnAge) {
			query.append(" AND t.date_created > DATEADD(second, -" + maxAge + ", CURRENT_TIMESTAMP)");
		}

        final String cmdText = query.toString();
        final String cmdExistsText = DB.getUtilityQueries().wrapWithExists(cmdText);

        ps = ctx.prepareStatement(cmdExistsText);
		ps.setSensitiveString(++index, ticket);
		ps.setLong(++index, Sco.TYPE_MEETING);
		ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_INCOMPLETE)));
		ps.setLong(++index, Sco.TYPE_CONTENT);
		ps.setLong(++index, Sco.ICON_ARCHIVE);
		ps.setString(++index, Character.toString((char) (int) Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_COMPLETED)));
		final boolean found = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

		return found;
	}

    /**
     * Reopens a transcript by clearing date_closed in the current or archived table; unless
     * reconnectingTicketReopenTranscript is set, transcripts with status 'C' stay closed.
     */
    public static void clearTicketClosedDate(Context ctx, Id ticketId, boolean useCurrent) throws Exception {
    	com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(
    			(useCurrent ? "UPDATE pps_current_transcripts " : "UPDATE pps_transcripts ") +
    			"SET date_closed=NULL WHERE transcript_id = ? " +
    			(ConfigProperty.reconnectingTicketReopenTranscript ? "" : "  AND status <> 'C' "));
    	ps.setId(1, ticketId);
		ps.executeUpdates();
    }

    /**
     * Sco id, account and asset for the ticket's transcript, from the table picked by "c-".
     */
    public static Row getScoInfoByTicket(Context ctx, String ticket) throws Exception {

        com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(
                "SELECT s.sco_id, s.account_id, t.asset_id " +
                " FROM pps_scos s, " +
                (ticket.contains("c-") ? "pps_current_transcripts t " : "pps_transcripts t ") + 
                "WITH (NOLOCK) " +
                " WHERE t.ticket = ? AND t.sco_id = s.sco_id ");
        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }

    /**
     * Picks the highest-version asset with asset_type 3 for the sco; a sco without such an asset
     * yields no row.
     */
    public static Row getScoInfoById(Context ctx, String scoId) throws Exception {

        Statement ps = ctx.prepareStatement(
                "SELECT TOP 1 s.sco_id, s.account_id, sa.asset_id, s.url_path " +
                " FROM pps_scos s, pps_sco_assets sa " +
                " WHERE s.sco_id = ? " +
                " AND s.sco_id = sa.sco_id " +
                " AND sa.asset_type=3 " +
                " ORDER BY sa.version desc ");
        ps.setString(1, scoId);
        return ps.getRow();
    }
    
    public static String getScoVersion(Context ctx, String scoId) throws Exception {

        Statement ps = ctx.prepareStatement(
                "SELECT version " +
                " FROM pps_scos " +
                " WHERE sco_id = ?");
        ps.setString(1, scoId);
        return ps.getRow().getString("version");
    }

    /**
     * Registers with the generic designated function and no pool; synchronized on the class like
     * the full overload and getNextLong.
     */
    public synchronized static void registerHost(Context ctx) throws Exception {
        registerHost(ctx, null, Host.DESIGNATED_FUNCTION_GENERIC);
    }

    /**
     * Reads this host's row by hostName and applies test-server settings when its status is
     * "test". In one transaction it then refreshes license, zone, status, expiry, external name, a
     * fresh ticket and the rtmp sequence, and publishes hostId and hostTicket after the commit.
     * When no row exists, one is inserted and registration is retried.
     */
    public synchronized static void registerHost(Context ctx, Long poolId, String designatedFunction) throws Exception {
        // The loop ends only by return or by an exception other than NoData. After the NoData
        // branch's recursive registerHost(ctx) returns, the loop runs once more with this call's
        // own pool and designated function.
        while (true) {
            try {
                ctx.beginTrans();
                Statement ps = ctx.prepareStatement(
                        "SELECT host_id, lower(external_name) as external_name, status, zone_id FROM pps_enum_data_hosts WHERE name=? ");
                ps.setString(1, ConfigProperty.hostName);

                // Check host status.
                Row row = ps.getRow();
                // m_hostId is set as soon as the row is read, before the update runs.
                m_hostId = row.getId("host-id");
                String externalName = row.getString("external-name");
                String status = row.getString("status");
                // Test mode is entered once: the first registration that sees status "test" sets
                // testServer and overrides adminHost and builderZone. The overrides come from the
                // property map, else from PPS_CONFIG, and any failure in this block is logged and
                // ignored.
                if(!ConfigProperty.testServer && "test".equalsIgnoreCase(status)) {
                	try {
                		ConfigProperty.testServer = true;
                		String testServerAdminHost = ConfigProperty.getPropertyMap().get("TEST_SERVER_ADMIN_HOST");
                		if(testServerAdminHost == null) {
                			try {
                        		logger.debug("Getting test admin host from DB");
	                			Config cfg = new Config();
	                			cfg.set(Config.SECTION, "main");
	                			cfg.set(Config.NAME, "config-test-server-admin-host");

	                			Row r = ctx.fetch(cfg);
	                			if(r.getString(Config.VALUE) != null && r.getString(Config.VALUE).trim().length() > 0) {
	                				testServerAdminHost = r.getString(Config.VALUE).trim();
	                			}
                			} catch(Throwable t){ /*Ignoring if value could not be fetched*/ }
                		}

                		// A missing or blank override keeps the current adminHost.
                		ConfigProperty.adminHost = testServerAdminHost == null || testServerAdminHost.trim().length() <= 0 ? ConfigProperty.adminHost : testServerAdminHost;

                		// overriding zone is optional
        				long theZone = row.getLong(Host.ZONE_ID);
        				String cfgZone = ConfigProperty.getPropertyMap().get("TEST_SERVER_BUILDER_ZONE");
        				if(cfgZone == null) {
                			try {
                    			logger.debug("Getting test builder zone from DB");
	                    		Config cfg = new Config();
	                			cfg.set(Config.SECTION, "main");
	                			cfg.set(Config.NAME, "config-test-server-builder-zone");

	                			Row r = ctx.fetch(cfg);
	                			if(r.getString(Config.VALUE) != null && r.getString(Config.VALUE).trim().length() > 0) {
	                				cfgZone = r.getString(Config.VALUE).trim();
	                			}
                			} catch(Throwable t){ /*Ignoring if value could not be fetched*/ }
        				}

        				if (cfgZone != null && cfgZone.trim().length() > 0) {
        						// A non-numeric zone throws here and is caught by the outer
        						// Throwable handler, so builderZone keeps its value.
        						theZone = Long.parseLong(cfgZone);
        				}

                		// The new zone is also written to the property map under BUILDER_ZONE, so
                		// readers of that map see the same value.
                		if (theZone != ConfigProperty.builderZone) {
                			ConfigProperty.builderZone = theZone;
                			ConfigProperty.getPropertyMap().put("BUILDER_ZONE", String.valueOf(ConfigProperty.builderZone));
                		}
    					if (logger.isDebugEnabled()) {
    						StringBuilder sb = new StringBuilder("Starting TEST server with the following settings:");
    						sb.append("{admin host: " + ConfigProperty.adminHost + ", ");
    						sb.append("zone: " + ConfigProperty.builderZone + "}");
    						logger.debug(sb.toString());
    					}
                	}
                	catch(Throwable t){
        				logger.info("TEST SERVER was not configured correctly. Check config-test-server-admin-host and config-test-server-builder-zone.");
                		if(logger.isDebugEnabled()) logger.debug("ERROR", t);
                	}
                }

                // externalhostName is only filled when unset: from the row's external name, else
                // from the lower-cased hostName.
                if (ConfigProperty.externalhostName == null) {
                    ConfigProperty.externalhostName = externalName == null ? ConfigProperty.hostName.toLowerCase() : externalName;
                }

            	// designated_function is updated only for a non-generic function, which moves
            	// host_id from parameter 8 to 9; poolId is inlined as a literal.
            	ps = ctx.prepareStatement(
                    "UPDATE pps_enum_data_hosts SET license = ?, zone_id = ?, type = 0, status=?, "
                        + "    date_expired = CURRENT_TIMESTAMP + ? UNITS SECOND, "
                        + "   external_name = ?, "
                        + "    ticket = ?, "
            			+ "    rtmp_sequence = ? "
            			+ (designatedFunction != null && !designatedFunction.equals(Host.DESIGNATED_FUNCTION_GENERIC) ? " , designated_function = ? " : "")
            			+ (poolId != null ?  " , pool_id = " + poolId : "")
                        + "    WHERE host_id = ?");
                ps.setString(1, ConfigProperty.serialKey);
                ps.setLong(2, ConfigProperty.builderZone);
                // "maintenance" maps to M, "test" to T and anything else to A; these comparisons
                // are case-sensitive, unlike the equalsIgnoreCase test-mode check.
                ps.setString(3, "maintenance".equals(status) ? "M" : ("test".equals(status) ? "T" : "A"));
                // date_expired is pushed healthCheckInterval seconds ahead of now.
                ps.setLong(4, ConfigProperty.healthCheckInterval);
                ps.setString(5, ConfigProperty.externalhostName);
                // A new "fcs-" ticket from getRandomString(20) is stored on the row now and in
                // ConfigProperty.hostTicket after the commit.
                String ticket = "fcs-" + SecureHashUtil.getRandomString(20);
                ps.setSensitiveString(6, ticket);
                // With disableFCS the rtmp_sequence column is set to null; otherwise
                // "/external-host" in the configured sequence becomes "/" plus the external host
                // name.
                if (ConfigProperty.disableFCS) {
    				ps.setString(7, null);
                } else {
    				ps.setString(7,
    					TextUtil.replace(ConfigProperty.rtmpSequence, "/external-host", "/" + ConfigProperty.externalhostName));
                }
                if (designatedFunction != null && !designatedFunction.equals(Host.DESIGNATED_FUNCTION_GENERIC)) {
                    ps.setLong(8, Host.ENUM_DESIGNATED_FUNCTION.getMap().get(designatedFunction).longValue());
                    ps.setId(9, m_hostId);
                } else {
                    ps.setId(8, m_hostId);
                }

                ps.executeUpdate();
                ctx.commitTrans();
                ConfigProperty.hostId = m_hostId;
                ConfigProperty.hostTicket = ticket;
                return;
            } catch (StatusException.NoData e) {
                // The failed select's transaction is ended and a new one opened for the insert.
                ctx.failTrans();
                ctx.beginTrans();

                // If there is no record for this host, create one with the next free host id
                Statement ps = ctx.prepareStatement(
                        "INSERT INTO pps_enum_data_hosts (host_id, name, license, type, status, load_factor, connections, zone_id, pool_id, designated_function, date_expired) "
                		+ "SELECT  "
                        + "CASE WHEN COUNT(host_id) = 0 THEN 1 ELSE MAX(host_id)+1 END, "
                		+ " CAST(? AS NVARCHAR(2048)), CAST(? AS NVARCHAR(2048)), 0, ?, 0, 0, CAST(? AS INT), "
                		+ "  " + (poolId == null ? "0" : poolId) + ", "
                		+ "  ?,  CURRENT_TIMESTAMP + ? UNITS SECOND FROM pps_enum_data_hosts");

                ps.setString(1, ConfigProperty.hostName);
                ps.setString(2, ConfigProperty.serialKey);
                ps.setString(3, ConfigProperty.testServer ? "T" : "A");
                ps.setLong(4, ConfigProperty.builderZone);
                // A null designated function falls back to the generic one.
                if (designatedFunction != null) {
                    ps.setLong(5, Host.ENUM_DESIGNATED_FUNCTION.getMap().get(designatedFunction).longValue());
                } else {
                    ps.setLong(5, Host.ENUM_DESIGNATED_FUNCTION.getMap().get(Host.DESIGNATED_FUNCTION_GENERIC).longValue());
                }
                ps.setLong(6, ConfigProperty.healthCheckInterval);

                ps.executeUpdate();
                ctx.commitTrans();

                logger.info("registerHost: try again...");
                registerHost(ctx); // Recursive call
            }
        }
    }

    // Ranges of ids reserved per host in the pps_sequences table
    private static long m_currentSequence = 0;
    /**
     * Exclusive upper end of the range reserved in memory; ids run from m_currentSequence up to
     * m_maxSequence - 1.
     */
    private static long m_maxSequence = 0;
    /**
     * Most ids reserved per refill while the host's row still has room.
     */
    private static long m_smallIncrement = 100;
    /**
     * Size of the new block claimed after the highest end value once the host's row is used up.
     */
    private static long m_largeIncrement = 10000;

    /**
     * Serves ids from the in-memory range. When that is used up, it reserves up to
     * m_smallIncrement ids from this host's pps_sequences row and moves start_value forward. A
     * used-up row is moved to a new block of m_largeIncrement ids past the highest end value of
     * all rows, and a missing row is created; both paths recurse to try again. Each refill uses
     * its own Context named sequencer, closed in finally.
     */
    public synchronized static long getNextLong() throws Exception
    {
        // hand out the next id from the range already reserved in memory
        if (m_currentSequence < m_maxSequence) {
           // The old value is returned after incrementing: with current 500 the call returns 500
           // and leaves 501.
           m_currentSequence++;
           return m_currentSequence - 1;
        } else {

            Context ctx = new Context("sequencer");
            try {
                Statement ps = ctx.prepareStatement(
                     "SELECT start_value, end_value FROM pps_sequences WHERE host_id = ?");
                ps.setId(1, m_hostId);
                Row row = ps.getRow();
                m_currentSequence = row.getLong("start-value");
                m_maxSequence = row.getLong("end-value");

                if (m_currentSequence < m_maxSequence) {
                    // Example: start 500 and end 10500 give an in-memory range of 500 to 600;
                    // start_value becomes 600 in the database and 500 is returned. Start 10450
                    // with end 10500 takes the whole rest.
                    if (m_currentSequence + m_smallIncrement <  m_maxSequence)
                        m_maxSequence = m_currentSequence + m_smallIncrement;

                    ps = ctx.prepareStatement(
                        "UPDATE pps_sequences SET start_value = ? WHERE host_id = ?");
                    ps.setLong(1, m_maxSequence);
                    ps.setId(2, m_hostId);
                    ps.executeUpdate();
                    m_currentSequence++;
                    return m_currentSequence-1;
                }
                // Update sequence table record if start value >= end value
                ps = ctx.prepareStatement(
                     "UPDATE pps_sequences SET start_value = (SELECT MAX(end_value) FROM pps_sequences), "
                   + "end_value = (SELECT MAX(end_value) FROM pps_sequences)+? WHERE host_id = ?");
                ps.setLong(1, m_largeIncrement);
                ps.setId(2, m_hostId);
                ps.executeUpdate();

                // The recursive call reads the moved row and reserves from it; this call's Context
                // stays open until the recursion returns.
                return getNextLong();

            } catch (StatusException.NoData e) {
                // No sequence row for this host: create one starting at the highest end value.
                // Without a host id, take the lowest registered host first.
                if (null != m_hostId) {
                    // The new row starts at the highest end value of all rows and spans
                    // m_largeIncrement ids.
                    Statement ps = ctx.prepareStatement(
                     "INSERT INTO pps_sequences (host_id, name, start_value, end_value) SELECT CAST(? AS INT), 'ACL', "
                     + "seq, seq+? FROM (SELECT MAX(end_value) AS seq FROM pps_sequences) a");
                    ps.setId(1, m_hostId);
                    ps.setLong(2, m_largeIncrement);
                    ps.executeUpdate();
                }  else {
                    Statement ps = ctx.prepareStatement(
                        "SELECT MIN(host_id) as host_id FROM pps_enum_data_hosts");
                    m_hostId = ps.getRow().getId("host-id");
                }

                return getNextLong();
            } finally {
            	ctx.close();
            }

        }
    }

    /**
     * Wraps the next sequence value in an anonymous Id whose getDatabaseId returns it.
     */
    public static Id getNextId() throws Exception {
        final long id = getNextLong();
        return new Id() {
            public long getDatabaseId() {
                return id;
            }
        };
    }

    // Reset the sequence current working set.
    public static void resetSequences() {
        // Clearing the range and host id makes the next getNextLong read the database again, and
        // registerHost sets m_hostId anew. Failures are logged, not thrown.
        m_maxSequence = 0;
        m_currentSequence = 0;
        m_hostId = null;
        Context ctx = new Context("sequencer");
         try {
            registerHost(ctx);
        } catch (Exception e) {
            logger.error("Couldn't register host during resetSequences");
        } finally {
	        try {
	        	ctx.close();
	        }
	        catch(Exception ex){
	        	logger.error("Exception thrown", ex);
	        }
	    }
    }

    /**
     * Sets this host's status by hostName, leaving rows in status 'M' untouched. Status A or T
     * pushes date_expired to at least now plus healthCheckInterval seconds without ever shortening
     * it, and status X expires the row at once.
     */
    public static void updateFcsHostStatus(Context ctx, String status) throws Exception {

        Statement ps = ctx.prepareStatement(
            "UPDATE pps_enum_data_hosts SET status = ? "
        	+ (!(status.equals("A") || status.equals("T")) ? "" :
        		" , date_expired =  CASE WHEN date_expired < (CURRENT_TIMESTAMP + ? UNITS SECOND) THEN (CURRENT_TIMESTAMP + ? UNITS SECOND) ELSE date_expired END ")
            + (status.equals("X") ? " , date_expired = CURRENT_TIMESTAMP " : "")
            + "WHERE name = ? "
            + "    AND status <> 'M' "); // hosts in maintenance are left untouched
        // i counts parameters, so the host name lands at position 2 or, for A and T, at position
        // 4.
        int i = 1;
        ps.setString(i++, status);
        // only the "A" and "T" statuses extend the expiry: the other statuses have no such parameters
        if (status.equals("A") || status.equals("T")) {
            ps.setLong(i++, ConfigProperty.healthCheckInterval);
            ps.setLong(i++, ConfigProperty.healthCheckInterval);
        }
        ps.setString(i, ConfigProperty.hostName);
        ps.executeUpdates();
    }

    public static Row getTranscriptByTicket(Context ctx, String ticket) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT * "
                + (ticket.contains("c-") ?  " FROM pps_current_transcripts t" : " FROM pps_transcripts t")
                + " WHERE t.ticket = ?");
        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }
    
    public static Row getTranscriptByTicketAndScoId(
    Context ctx,
    String ticket,
    String scoId
    ) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT * "
                + (ticket.contains("c-") ?  " FROM pps_current_transcripts t" : " FROM pps_transcripts t")
                + " WHERE t.ticket = ? AND t.sco_id = ?");
        ps.setSensitiveString(1, ticket);
        ps.setString(2, scoId);
        return ps.getRow();
    }

    /**
     * Finds, in the folder of the ticket's transcript, the sco with type 15, icon 1 and the given
     * source sco id.
     */
    public static Row getCourseLinkByTicketAndSourceScoId(
            Context ctx,
            String ticket,
            String sourceScoId
        ) throws Exception{

                com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(
                        "SELECT S.* FROM "
                + (ticket.contains("c-") ? "PPS_CURRENT_TRANSCRIPTS T," : "PPS_TRANSCRIPTS T,")
                + " PPS_SCOS S WHERE T.TICKET=? AND T.SCO_ID=S.FOLDER_ID AND S.TYPE=15 "
                        + "AND S.ICON=1 AND S.SOURCE_SCO_ID=?");
                ps.setSensitiveString(1, ticket);
                ps.setString(2, sourceScoId);
                return ps.getRow();
    }

    /**
     * Asset id and physical path of the asset linked to the ticket's transcript.
     */
    public static Row getAssetInfoByTicket(Context ctx, String ticket) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path FROM "
                + (ticket.contains("c-") ? "PPS_CURRENT_TRANSCRIPTS t," : "PPS_TRANSCRIPTS t,")
                + " pps_assets a WHERE t.ticket = ? "
                + "    AND t.asset_id = a.asset_id ");
        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }

    /**
     * Reads AF_WEB_SESSION_TIMEOUT_MINUTES for the acl; a null value gives 0, and a missing row
     * passes NoData on to the caller.
     */
    public static long getWebSessionTimeoutByAccount(Context ctx, Id acl) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_WEB_SESSION_TIMEOUT_MINUTES);
        try {
            Row row = ps.getRow();
            return row.isNull("value") ? 0 : row.getLong("value");
        } catch (StatusException.NoData e) {
            throw e;
        }
    }

    /**
     * Reads AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES for the acl; a null value gives 0, and a
     * missing row passes NoData on to the caller.
     */
    public static long getConnectAppSessionTimeoutByAccount(Context ctx, Id acl) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES);
        try {
            Row row = ps.getRow();
            return row.isNull("value") ? 0 : row.getLong("value");
        } catch (StatusException.NoData e) {
            throw e;
        }
    }

    /**
     * True only when the field value is exactly "true"; a missing row, a null value or any other
     * error returns false.
     */
    public static boolean isIDPAuthenticated(Context ctx, Id acl) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_IDP_AUTHENTICATED_USER);
        try {
            if(!ps.getRow().getString("value").equals("true")){
                return false;
            } else{
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the sco has an active-host row whose status is ScoActiveHost.STATUS_READY; the
     * status is written into the SQL text.
     */
    public static boolean meetingShutdown(Context ctx, String scoId) throws Exception {
         final String sql = "SELECT host_id AS total"
        		+ " FROM pps_sco_active_hosts sh "
        		+ " WHERE sh.sco_id = ? "
        		+ "    AND sh.status IN ('" + ScoActiveHost.STATUS_READY + "') ";
         final String cmd = DB.getUtilityQueries().wrapWithExists(sql);

         com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(cmd);
         ps.setString(1, scoId);

         final boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
         return result;
    }

    /**
     * Returns false when dbRollups is "java", so the caller maintains the rollup tables itself,
     * and true without doing anything when it is "no". Any other value is taken as SQL text: {cmd}
     * is replaced by the command name and the statement runs with the two ids, returning true.
     */
    private static boolean handleDBRollups(Context ctx, String cmd, Id firstId, Id secondId) throws Exception {

	        if ("java".equals(ConfigProperty.dbRollups)) {
	            return false;
	        } else {
	            if ("no".equals(ConfigProperty.dbRollups))
	                return true;
	        }
	        Statement ps = ctx.prepareStatement(ConfigProperty.dbRollups.replaceAll("\\{cmd\\}", cmd));
	        ps.setId(1, firstId);
	        ps.setId(2, secondId);
	        ps.executeUpdates();

	        return true;
    }

    /**
     * Keeps pps_acl_rollup consistent when aclId is placed under parentId; the table holds one row
     * per acl and each ancestor with their distance, 0 for the acl itself. The move is refused
     * when more than dbTransMaxUpdates rollup rows name aclId as parent.
     */
    public static void setParent(Context ctx, Id aclId, Id parentId) throws Exception {
        if (handleDBRollups(ctx, "setparent", aclId, parentId))
            return;

        Statement ps = ctx.prepareStatement(
            "SELECT count(acl_id) AS total FROM pps_acl_rollup WHERE parent_acl_id = ? ");
        ps.setId(1, aclId);
        Row row = ps.getRow();
        long total = row.getLong("total");
        if (total > ConfigProperty.dbTransMaxUpdates) {
            // The Range error reports the allowed count as 0 to dbTransMaxUpdates - 1.
            throw new StatusException.Invalid.Range("acl-parent", 4, 0, (int) ConfigProperty.dbTransMaxUpdates - 1);
        }

        // Drops the acl's own ancestor rows and keeps its depth-0 self row.
        ps = ctx.prepareStatement(
            "DELETE FROM pps_acl_rollup WHERE acl_id = ? AND depth <> 0 ");
        ps.setId(1, aclId);
        long totalParentsDeleted = ps.executeUpdates();

        // also delete the stale parent relations of the subtree
        ps = ctx.prepareStatement(
            "DELETE FROM pps_acl_rollup WHERE acl_id IN "
                +"         (SELECT acl_id FROM pps_acl_rollup WHERE parent_acl_id = ?) "
                +"   AND depth > "
                +"        (SELECT depth "
                +"         FROM pps_acl_rollup r "
                +"         WHERE r.acl_id = pps_acl_rollup.acl_id "
                +"             AND r.parent_acl_id = ?) ");
        ps.setId(1, aclId);
        ps.setId(2, aclId);
        // The count adds both deletes: the acl's ancestor rows and descendants' rows for ancestors
        // above aclId. Any non-zero total takes the subtree path below.
        totalParentsDeleted += ps.executeUpdates();

        if (totalParentsDeleted == 0) { // nothing removed: only this node's own rollup rows are needed
            // Example: parent P with row (P,G,1) gives the acl A the rows (A,G,2), then (A,A,0)
            // and (A,P,1).
            ps = ctx.prepareStatement(
                    "INSERT INTO pps_acl_rollup "
                    + "   (acl_id, parent_acl_id, depth) SELECT ? acl_id, parent_acl_id, depth + 1 FROM pps_acl_rollup WHERE acl_id = ? "
                    + "    AND depth <> 0 ");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdates();
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup (acl_id, parent_acl_id, depth) VALUES (?, ?, 0)");
            ps.setId(1, aclId);
            ps.setId(2, aclId);
            ps.executeUpdate();
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup (acl_id, parent_acl_id, depth) VALUES (?, ?, 1)");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdate();

        } else {
            // Subtree path: each descendant C at depth d below A gets the parent's ancestors at
            // their depth + d + 1. Then A gets the parent's ancestors and the parent at 1, and
            // each descendant gets the parent at d + 1. With C at 1 under A and P holding (P,G,1):
            // C gets (C,G,3) and (C,P,2), A gets (A,G,2) and (A,P,1).
            ps = ctx.prepareStatement(
                    "INSERT INTO pps_acl_rollup "
                    + "   (acl_id, parent_acl_id, depth) SELECT chld.acl_id, parent.parent_acl_id, parent.depth + chld.depth + 1 "
                    + "FROM pps_acl_rollup chld, pps_acl_rollup parent WHERE chld.parent_acl_id = ? "
                    + "    AND parent.acl_id = ? "
                    + "    AND chld.depth <> 0 " + "    AND parent.depth <> 0 ");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdates();
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup "
                + "    (acl_id, parent_acl_id, depth) SELECT ?, parent_acl_id, depth + 1 FROM pps_acl_rollup WHERE acl_id = ? "
                + "    AND depth <> 0 ");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdates();
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup (acl_id, parent_acl_id, depth) VALUES (?, ?, 1) ");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdate();
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup "
                + "    (acl_id, parent_acl_id, depth) SELECT acl_id, ?, depth + 1 FROM pps_acl_rollup WHERE parent_acl_id = ? "
                + "    AND depth <> 0 ");
            ps.setId(1, parentId);
            ps.setId(2, aclId);
            ps.executeUpdates();
        }
    }

	/**
	 * Keeps pps_group_member_rollup consistent when principalId joins groupId; parents is a
	 * comma-terminated path of group ids. The direct row is inserted unless an identical one
	 * exists. For real memberships, groupId's own memberships are copied to the principal and then
	 * passed on to the principal's nested members. Duplicate and no-data errors from each insert
	 * are swallowed.
	 */
	public static void addGroupMembership(Context ctx, Id groupId, Id principalId) throws Exception {
        if (handleDBRollups(ctx, "addgroup", groupId, principalId))
            return;

        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append("SELECT TOP 1 * FROM pps_group_member_rollup WHERE group_id = ? AND principal_id = ? AND parents = ? AND depth=?");

        StringBuilder sqlInsert = new StringBuilder();
        sqlInsert.append("INSERT INTO pps_group_member_rollup (group_id, principal_id, parents, depth) VALUES (?, ?, ?, ?) ");

        // getIfNotExistsTemplate joins the select and the insert into one statement; parameters
        // are bound for the select first, then for the insert.
        String sqlInsertIf = DB.getUtilityQueries().getIfNotExistsTemplate(sqlSelect, sqlInsert);
        Statement psInsertIf = ctx.prepareStatementNoTranspile(sqlInsertIf);

        // Group 42 gives parents "42,". Depth is 0 for a self row, where group and principal are
        // equal, and 1 otherwise.
        String parents = Long.toString(groupId.getDatabaseId()) + ',';
        long depth = groupId.getDatabaseId() == principalId.getDatabaseId() ? 0 : 1L;
        int index = 1;
        // Both builders are non-empty at this point, so all eight parameters are bound.
        if (sqlSelect.length() > 0) {
            psInsertIf.setId(index++, groupId);
            psInsertIf.setId(index++, principalId);
            psInsertIf.setString(index++, parents);
            psInsertIf.setLong(index++, depth);
        }
        if (sqlInsert.length() > 0) {
            psInsertIf.setId(index++, groupId);
            psInsertIf.setId(index++, principalId);
            psInsertIf.setString(index++, parents);
            psInsertIf.setLong(index++, depth);
        }

        try {
            psInsertIf.executeUpdate();
        } catch (StatusException.Invalid.Duplicate | StatusException.NoData e) {
            // this exception is thrown if the insert was already done
            // such as by another host in the cluster
            // catch and continue
        }

        if (groupId.getDatabaseId() == principalId.getDatabaseId()) return;          // Self membership relation are not added to normal groups

        // For each group that groupId belongs to, self rows excluded, adds principalId one level
        // deeper with groupId in front of the path. Group 42 in group 7 at depth 1 with parents
        // "7," gives principalId in 7 at depth 2 with parents "42,7,".
        Statement ps = ctx.prepareStatement(
            "INSERT INTO pps_group_member_rollup "
        	+ "    (group_id, principal_id, parents, depth) SELECT group_id, ?, FN_CONCAT(CAST(? AS nvarchar), parents), depth + 1 FROM pps_group_member_rollup WHERE principal_id = ? "
            + "    AND group_id <> principal_id ");
        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) + ',');
        ps.setId(3, groupId);

        try {
            ps.executeUpdates();
        } catch (StatusException.NoData | StatusException.Invalid.Duplicate e) {
            // these exceptions are thrown if the insert was already done
            // such as by another host in the cluster
            // catch and continue
        }

        // propagate the membership through nested groups
        ps = ctx.prepareStatement(
                "INSERT INTO pps_group_member_rollup (group_id, principal_id, parents, depth) "
                +"SELECT par.group_id, chld.principal_id, "
                +"    chld.parents || par.parents, "
                +"   chld.depth + par.depth "
                +"FROM pps_group_member_rollup par, pps_group_member_rollup chld "
                +"WHERE par.principal_id = ? and par.parents like ? "
                +"    AND chld.group_id = ? "
                +"    AND chld.group_id <> chld.principal_id "
                +"    AND par.group_id <> par.principal_id "
                +"EXCEPT SELECT group_id, principal_id, parents, depth from pps_group_member_rollup ");
        // Joins principalId's memberships whose path starts with "groupId," to principalId's own
        // members, concatenating paths and adding depths; EXCEPT leaves out rows that already
        // exist.
        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) +',' + "%");
        ps.setId(3, principalId);

        try {
            ps.executeUpdates();
        } catch (StatusException.NoData | StatusException.Invalid.Duplicate e) {
            // these exceptions are thrown if the insert was already done
            // such as by another host in the cluster
            // catch and continue
        }

    }

    public static void deleteGroupMembership(Context ctx, Id groupId, Id principalId) throws Exception {
        if (handleDBRollups(ctx, "delgroup", groupId, principalId))
            return;

        // only need to go through these hoops for deep nested groups
        Statement ps = ctx.prepareStatement(
            "DELETE FROM gmr FROM pps_group_member_rollup gmr, pps_principals p WHERE "
			+"    p.principal_id= ? "
			+"    AND p.has_children=1 "
            +"    AND (gmr.parents IN "
			+"       (SELECT chld.parents + par.parents "
			+"         FROM pps_group_member_rollup chld, pps_group_member_rollup par "
			+"        WHERE chld.group_id = ? "
			+"           AND par.principal_id = ? "
			+"           AND par.parents like ?)) ");
        // When principalId is a group with children, first deletes its members' rows whose path is
        // a member's path into principalId joined with a path of principalId's that starts at
        // groupId.
        ps.setId(1, principalId);
        ps.setId(2, principalId);
        ps.setId(3, principalId);
        // Group 42 gives the pattern "42,%", which matches paths that start with that group.
        ps.setString(4, Long.toString(groupId.getDatabaseId()) + ',' + "%");
        ps.executeUpdates();

        // Then removes principalId's own rows whose path starts at groupId, covering the direct
        // row and the rows inherited through it.
        ps = ctx.prepareStatement(
            "DELETE FROM pps_group_member_rollup WHERE principal_id = ? and parents like ? ");

        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) + ',' + "%");
        ps.executeUpdates();
    }

    public static Rows listConfigs(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT SECTION, NAME, VALUE, INIT_VECTOR FROM PPS_CONFIG");

        return ps.getRows();
    }

    /**
     * Matches by name only, so a name used in several sections is changed in all of them.
     */
    public static void updateConfig(Context ctx, String name, String value) throws Exception {
        Statement ps = ctx.prepareStatement(
                "UPDATE PPS_CONFIG SET VALUE = ? " +
                "WHERE NAME = ? ");

        ps.setString(1, value);
        ps.setString(2, name);
        ps.executeUpdate();
    }

    /**
     * Same name-only match, also replacing the stored INIT_VECTOR.
     */
    public static void updateConfig(Context ctx, String name, String value, String initVector) throws Exception {
        Statement ps = ctx.prepareStatement(
                "UPDATE PPS_CONFIG SET VALUE = ?, INIT_VECTOR = ? " +
                "WHERE NAME = ? ");

        ps.setString(1, value);
        ps.setString(2, initVector);
        ps.setString(3, name);
        ps.executeUpdate();
    }

    public static Row getConfigByName(Context ctx, String name) throws Exception {
        Statement ps = ctx.prepareStatement("select pc.section, pc.name, pc.value, pc.init_vector from PPS_CONFIG pc where pc.name=?");

        ps.setString(1,name);
        return ps.getRow();
    }

    public static Rows listConfigsBySection(Context ctx, String section) throws Exception {
         Statement ps = ctx.prepareStatement("select pc.section, pc.name, pc.value from PPS_CONFIG pc where pc.section=?");

        ps.setString(1,section);
        return ps.getRows();
    }

    /**
     * Reads expiry and whole days left for account id 7, skipping the row when that account is
     * disabled or its date_expired equals '3000-1-1'. The date difference is in days and the INT
     * cast keeps whole days.
     */
    public static Row getLicenseTimeLeft(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT date_expired, status,"
        		+ "     CAST(date_expired - CURRENT_TIMESTAMP AS INT) days_left "
                + "FROM pps_accounts "
                + "WHERE account_id = 7 "
        		+ "    AND date_expired <> '3000-1-1' "
        		+ "    AND disabled IS NULL ");
        return ps.getRow();
    }

    /**
     * Returns the cookie's transcript with status 'I', with the session id, the user's account and
     * the sco's account; a session without such a transcript yields no row.
     */
    public static Row getSessionByCookie(Context ctx, String cookie) throws Exception {
        Statement ps = ctx.prepareStatement(
        		"select TOP 1 t.transcript_id, us.session_id, p.account_id AS user_account_id, s.account_id AS sco_account_id "
        		+ "from pps_transcripts t WITH(NOLOCK) "
                + "join pps_user_sessions us WITH(NOLOCK) on t.session_id = us.session_id "
                + "left join pps_principals p WITH(NOLOCK) on p.principal_id = us.user_id "
                + "left join pps_scos s WITH(NOLOCK) on t.sco_id = s.sco_id "
                + "where us.session_cookie=? AND t.status = 'I'");

        ps.setSensitiveString(1,cookie);
        return ps.getRow();
    }

    /**
     * Opens its own Context and returns the acl's time-zone row, joined on the preference's
     * language, or null after a warning when none is found; the context is closed in finally.
     */
    public static Row getTimeZone(String id) throws Exception {
    	Context ctx = null;
    	Row timeZone = null;

    	try{
    		ctx = new Context("TimeZone");
    		Statement st = ctx.prepareStatement(
    				"SELECT TOP 1 * FROM pps_acl_preferences ap JOIN pps_enum_time_zones tz ON ap.time_zone_id = tz.time_zone_id AND ap.lang = tz.lang_id WHERE ap.acl_id = ?");

			st.setString(1,id);
			timeZone  = st.getRow();

    	} catch (StatusException.NoData e) {
			logger.warn(String.format("Falied to fetch a time zone info for zone : %s", id));
		} finally {
			ctx.close();
		}

    	return timeZone;
    }
    
    /**
     * Counts the user's sessions whose expiry is later than ctx.getDate(), with wrapWithCount
     * around the select.
     */
    public static long getUserSessionsCount(Context ctx, Id userId) throws Exception {
    	StringBuilder query = new StringBuilder();
    	query.append("SELECT session_id ");
    	query.append("FROM pps_user_sessions WITH(NOLOCK) ");
    	query.append("WHERE user_id=? AND disabled > ?");
    	
    	String countQuery = DB.getUtilityQueries().wrapWithCount(query.toString());
    	
    	com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(countQuery);
    	int index = 0;
		ps.setId(++index, userId);
		ps.setDate(++index, ctx.getDate());
    	
		com.lanvadex.airspeed.Row countRow = ps.getRow();
		return countRow.getLong("count");
    }

    /**
     * Resolves a host to a zone: null for an empty host, a fresh domain/zone cache entry when one
     * exists, else the lowest zone of enabled accounts whose domain starts with
     * ConfigProperty.removeZone(host). Unlike getUserSession, the result is cached even when it is
     * null.
     */
    public static Long getZoneFromAccounts(Context ctx, String host) throws Exception {
	    Long zone = null;
    	if(host == null || host.length() == 0) return zone;

    	if(ConfigProperty.enableDomainZoneCache && ConfigProperty.domainZoneCache.containsKey(host)) {
            ConfigProperty.ZoneCachedEntry zoneEntry = ConfigProperty.domainZoneCache.get(host);
            if(zoneEntry.getCacheTime().getEpochSecond() + ConfigProperty.domainZoneCacheTTL > java.time.Instant.now().getEpochSecond()) {
                zone = zoneEntry.getZone();
                logger.debug("Fetching domain \"" + host + "\" with zone " + zone + " from domain/zone cache map");
                return zone;
            }
    	}

    	StringBuilder query = new StringBuilder();
    	query.append("SELECT MIN(zone_id) as zone_id ");
    	query.append("FROM pps_accounts a WITH(NOLOCK) ");
    	query.append("WHERE a.domain_name LIKE ? AND a.disabled IS NULL ");

    	com.lanvadex.airspeed.Statement ps = ctx.prepareStatement(query.toString());
    	ps.setString(1, ConfigProperty.removeZone(host) + "%");
    	com.lanvadex.airspeed.Row zoneRow = ps.getRow();
    	if (!zoneRow.isNull("zone-id")) {
    		// zone-id is read through getId to obtain the long value.
    		zone = zoneRow.getId("zone-id").getDatabaseId();
    	}

    	if (ConfigProperty.enableDomainZoneCache) {
			ConfigProperty.domainZoneCache.put(host, new ConfigProperty.ZoneCachedEntry(zone));
			logger.debug("Adding domain \"" + host + "\" with zone " + zone + " to domain/zone cache map");
		}

    	return zone;
    }

}
