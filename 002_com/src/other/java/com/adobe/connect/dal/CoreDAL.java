/*
 * Static data-access helpers that run SQL through Context and DBConnection statements. They cover
 * user sessions, meeting tickets and transcripts, permission checks, host registration, id
 * sequences, ACL and group rollups, and configuration rows. checkPermissions and
 * checkGuestPermissions combine transcript grants with inherited ACL entries, memoize query
 * results in maps the caller supplies, and cache true results for configured sco types;
 * checkPermissionsOnSCOList applies the same rules to many scos per query. registerHost finds or
 * creates this server's host row and sets the shared static host id, which getNextLong uses to
 * hand out ids in blocks from pps_sequences. Throughout, tickets containing c- are looked up in
 * the current transcripts table and all other tickets in pps_transcripts.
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
import com.lanvadex.airspeed.db.DBConnection;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBStatement;
import com.lanvadex.airspeed.db.SQLServerUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.Session;
import com.lanvadex.breeze.model.Transcript;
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

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoreDAL {

    private final static Logger logger = LogManager.getLogger(CoreDAL.class);

    /**
     * Inserts a session row and reads it back through getUserSession. The row's id is the next
     * sequence id plus 10000000, and its disabled time is the database clock plus sessionTimeout
     * seconds. sessionTimeout and deviceType are unboxed by setLong, so neither may be null. If an
     * unexpired session with the same cookie already exists, the insert adds nothing and the read
     * returns that existing session.
     */
    public static Row createUserSession(Context ctx, DBConnection con, String cookie, String ipAddress, String host, Integer sessionTimeout, Integer deviceType) throws Exception {
        // Only the part of the cookie before the first period is stored.
        if (cookie.indexOf('.') >= 0) {
            cookie = cookie.substring(0, cookie.indexOf('.'));
        }

        // Insert only when no active session with the same cookie exists yet.

        DBStatement ps = (DBStatement)con.prepareStatement(
                    "INSERT INTO pps_user_sessions (session_id, session_cookie, ip_address, date_created, disabled, is_mobile) " +
                    "SELECT ?, CAST(? AS NVARCHAR(2048)), CAST(? AS NVARCHAR(2048)), current_timestamp, DATEADD(s, CAST(? AS INTEGER), current_timestamp), ? " +
            		"WHERE NOT EXISTS(SELECT 1 AS session_id FROM pps_user_sessions us WHERE us.session_cookie = ? AND us.disabled > current_timestamp)",
            null, ctx.getDBStatsCollector());

        Id sessionId = ctx.getNextId();
        // Example: a next id of 42 is stored as session id 10000042.
        ps.setLong(1, sessionId.getDatabaseId() + 10000000L);
        ps.setSensitiveString(2, cookie);
        ps.setString(3, ipAddress);
        ps.setLong(4, sessionTimeout);
        ps.setLong(5, deviceType);
        // The cookie is bound a second time for the NOT EXISTS guard. That guard only counts rows
        // whose disabled time is still in the future, so an expired session with the same cookie
        // does not block a new one.
        ps.setSensitiveString(6, cookie);

        ps.executeOneUpdate();

        // ignoreExpiry is false here. A zero or negative timeout therefore gives a row with no
        // time left, and getUserSession throws SessionExpired.
        return getUserSession(ctx, con, cookie, host, false);
    }

    /**
     * Looks up the session for a cookie, with its principal, account, time zone, zone and
     * language, and enforces expiry unless ignoreExpiry is set. The SQL text changes with hasHost,
     * so placeholder positions shift. With a host they are host, language id, host prefix pattern
     * and cookie (1 to 4); without one they are language id and cookie (1 and 2).
     */
    public static Row getUserSession(Context ctx, DBConnection con, String cookie, String host, boolean ignoreExpiry)
        throws Exception
    {
        // Only the part of the cookie before the first period is stored.
        if (cookie.indexOf('.') >= 0) {
            cookie = cookie.substring(0, cookie.indexOf('.'));
        }

        // An empty host is treated like null: tree_account_id and the fallback zone become NULL in
        // the result.
        boolean hasHost = (host != null  &&  host.length() != 0);

        // time_left turns the gap between disabled and now from days into whole seconds. lang
        // prefers the user's own preference row and falls back to that of the account matched by
        // domain name. The principal and account joins are outer joins, so a session with no user
        // still returns a row, with null principal columns.
        Statement ps = con.prepareStatement(
                "SELECT " +
                "   x.*, " +
                "   (CASE WHEN t_user_lang.lang IS NOT NULL THEN t_user_lang.lang ELSE t_account_lang.lang END) AS lang " +
                "FROM " +
                "(SELECT p.principal_id, p.type, a.type AS account_type, a.domain_name, s.session_id, s.user_id, " +
                "       p.login, p.name, p.account_id, s.date_created, s.ip_address, s.is_mobile, " +
                " CAST(CAST(s.disabled - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) AS time_left, " +
                (
                    hasHost
                    ? "       (SELECT min(a.account_id) FROM pps_accounts a WITH(NOLOCK) " +
                      "         WHERE a.domain_name = lower(?) AND " +
                      "               a.disabled IS NULL) as tree_account_id, "
                    : "NULL as tree_account_id,"
                ) +
                "       (SELECT t.java_id FROM pps_acl_preferences a WITH(NOLOCK), pps_enum_time_zones t WITH(NOLOCK) " +
                "         WHERE a.acl_id = s.user_id AND " +
                "               a.time_zone_id = t.time_zone_id  " +
                "          AND t.lang_id = ?) as java_id, " +
                "       (SELECT a.time_zone_id FROM pps_acl_preferences a WITH(NOLOCK) " +
                "         WHERE a.acl_id = s.user_id) as time_zone_id, " +
                " CASE (SELECT COUNT(zone_id) FROM pps_accounts a WITH(NOLOCK) WHERE a.account_id = p.account_id) " +
                "  WHEN 0 THEN" +
                (
                    hasHost
                           ? "     (SELECT MIN(zone_id) FROM pps_accounts a WITH(NOLOCK) WHERE a.domain_name LIKE ? AND a.disabled IS NULL)"
                           : "     NULL"
                ) +
                "  ELSE (SELECT zone_id FROM pps_accounts a WITH(NOLOCK) WHERE a.account_id = p.account_id) END AS zone_id " +
                "  FROM pps_user_sessions s WITH(NOLOCK) " +
                "  LEFT OUTER JOIN pps_principals p WITH(NOLOCK) ON p.principal_id = s.user_id AND p.disabled IS NULL " +
                "  LEFT OUTER JOIN pps_accounts a WITH(NOLOCK) ON p.account_id = a.account_id " +
                " WHERE session_cookie = ? ) x " +
                "OUTER APPLY (SELECT top 1 lang FROM pps_acl_preferences ap WITH(NOLOCK) WHERE ap.acl_id = x.user_id) AS t_user_lang " +
                " OUTER APPLY (SELECT top 1 lang FROM pps_acl_preferences ap WITH(NOLOCK) WHERE ap.acl_id = tree_account_id) AS t_account_lang ",
                null, ctx.getDBStatsCollector());

        // index advances only for placeholders that exist in the text built above. The order of
        // these set calls must follow the order of the ? marks in the query.
        int index = 1;
        if (hasHost)
            ps.setString(index++, host);

        ps.setLong(index++, Preferences.getLangId(ctx.getLanguage()));

        if (hasHost)
            ps.setString(index++, ConfigProperty.removeZone(host) + "%");

        ps.setSensitiveString(index++, cookie);

        // When no session row has this cookie, the lookup's NoData failure reaches the caller
        // instead of SessionExpired.
        Row rs = ps.getRow();

        // A session disabled 90 seconds from now gives time-left 90 and passes. One disabled in
        // the past gives a negative value and, unless ignoreExpiry is set, SessionExpired.
        long timeLeft = rs.getLong("time-left");
        if (!ignoreExpiry  &&  timeLeft <= 0)
            throw new StatusException.NoAccess.SessionExpired();

        return rs;
    }

    /**
     * Returns null both when the account row is missing (NoData) and when its domain_name is NULL,
     * so callers cannot tell the two cases apart.
     */
    public static String getAccountDomain(Context ctx, Id accountID) throws Exception
    {
        try
        {
            Statement ps = ctx.prepareStatement("SELECT domain_name FROM pps_accounts WHERE account_id = ?");
            ps.setId(1, accountID);
            Row row = ps.getRow();
            return row.isNull("domain-name") ? null : row.getString("domain-name");
        }
        catch(StatusException.NoData nexc)
        {
            return null;
        }
    }

    /**
     * Same lookup pattern as getAccountDomain: a missing account and a NULL name both give null.
     */
    public static String getAccountName(Context ctx, Id accountID) throws Exception
    {
        try
        {
            Statement ps = ctx.prepareStatement("SELECT name FROM pps_accounts WHERE account_id = ?");
            ps.setId(1, accountID);
            Row row = ps.getRow();
            return row.isNull("name") ? null : row.getString("name");
        }
        catch(StatusException.NoData nexc)
        {
            return null;
        }
    }

    /**
     * Moves one session's disabled time to sessionTimeout seconds after the database clock. It
     * uses the given connection rather than the context's own. sessionTimeout is unboxed, so it
     * must not be null.
     */
    public static void extendSessionExpirationDate(Context ctx, DBConnection con, Id sessionId, Integer sessionTimeout) throws Exception {
        DBStatement ps = (DBStatement)con.prepareStatement(
                    "UPDATE pps_user_sessions SET disabled = DATEADD(ss, ?, CURRENT_TIMESTAMP) WHERE session_id = ?",
                null, ctx.getDBStatsCollector());

        ps.setLong(1, sessionTimeout);
        ps.setId(2, sessionId);
        ps.executeUpdate();
    }

    /**
     * Extends sessions for a cookie by the context's configured session timeout. The optimized
     * path updates only the newest session for the cookie and takes the new time from the context
     * clock. The other path updates every row with that cookie and uses the database clock.
     */
    public static void extendSessionExpirationDate(Context ctx, String sessionCookie)
        throws Exception
    {
        if(ConfigProperty.optimizeSessionQueries) {

            Statement psSelect = ctx.prepareStatement("SELECT TOP 1 session_id FROM pps_user_sessions us WITH(NOLOCK) WHERE us.session_cookie = ? ORDER BY date_created DESC");

            psSelect.setSensitiveString(1, sessionCookie);
            // With no session for the cookie, this lookup fails with NoData before anything is
            // updated.
            Id sessionId = psSelect.getRow().getId(Session.ID);

            Statement psUpdate = ctx.prepareStatement("UPDATE pps_user_sessions SET [disabled] = ? WHERE session_id = ?");

            // The timeout is narrowed to int seconds. Example: a timeout of 1800 on a context date
            // of 10:00:00 sets disabled to 10:30:00.
            Date newSessionDisabled = DateUtils.addSeconds(ctx.getDate(), (int)ctx.getSessionTimeout());
            psUpdate.setDate(1, newSessionDisabled);
            psUpdate.setId(2, sessionId);

            psUpdate.executeUpdate();
        }
        else {
			// The timeout value is written into the SQL text itself; only the cookie is bound.
			Statement ps = ctx.prepareStatement("UPDATE pps_user_sessions SET disabled = (current_timestamp + " + ctx.getSessionTimeout() + " UNITS SECOND) WHERE session_cookie = ?");
			ps.setSensitiveString(1, sessionCookie);
			ps.executeUpdate();
        }
    }

    /**
     * Updates whether the user session is on a mobile device.
     */
	public static void updateSessionMobileStatus(Context ctx, Id sessionId, boolean isMobile) throws Exception {
		// isMobile is stored as 1 or 0.
		int is_mobile =  isMobile ? 1 : 0;
		Statement ps = ctx.prepareStatement("UPDATE pps_user_sessions SET is_mobile = ? WHERE session_id = ?");
		ps.setLong(1, is_mobile);
		ps.setId(2, sessionId);
		ps.executeUpdate();
	}

	/**
	 * Immutable pair of a sco's type and icon codes, the value held in the sco-type cache.
	 */
	private final static class ScoTypeIconTuple {
		private final long type;
		private final long icon;

		private ScoTypeIconTuple(long type, long icon) {
			this.type = type;
			this.icon = icon;
		}
	}

	/**
	 * Stats logger attached to the sco-type cache. It counts each sco-type lookup under a
	 * type-icon key and reports the distribution whenever the cache logs its stats.
	 */
	private final static class ScoTypeDistributionLogger implements PrettyGoodCache.SecondaryCacheStatsLogger
	{
	    /**
	     * Per-key counters. logScoType creates keys lazily, and nothing removes them; logStats
	     * only resets them to zero.
	     */
	    private ConcurrentHashMap<String, AtomicLong> scoTypeCounts = new ConcurrentHashMap<String, AtomicLong>();
	    /**
	     * Total of all counts since the last logStats, used as the base for the percentages.
	     */
	    private AtomicLong totalCounts = new AtomicLong();

		private void logScoType(ScoTypeIconTuple typeIconTuple) {

			String key;
			// Key rules: a null tuple (sco not found) counts as non-sco. Type 5 with icon 5 counts
			// as 5, and type 5 with icon 12 counts as 5-12.
			if (typeIconTuple == null) {
				key = "non-sco";
			}
			else if (typeIconTuple.type == typeIconTuple.icon) {
				key = Long.toString(typeIconTuple.type);
			}
			else {
				key = typeIconTuple.type + "-" + typeIconTuple.icon;
			}

	        AtomicLong count = scoTypeCounts.get(key);
	        if (count == null) {
	            count = new AtomicLong(0);
	            scoTypeCounts.put(key, count);
	        }
	        count.incrementAndGet();
	        totalCounts.incrementAndGet();
	    }

	    @Override
	    public void logStats(Logger logger)
	    {
	        // The total is read and zeroed first, so each report covers only lookups since the
	        // previous report. Keys with no new hits are skipped.
	        long total = totalCounts.getAndSet(0);
	        if (total > 0) {
	            logger.info("  sco type distribution:");
	            DecimalFormat fmt = new DecimalFormat("0.000");
	            // Keys are copied into a TreeSet, so they print in string order; for example 10
	            // comes before 5.
	            for (String scoType : new TreeSet<String>(scoTypeCounts.keySet())) {
	                long val = scoTypeCounts.get(scoType).getAndSet(0);
	                if (val > 0) {
	                    // Example: 3 hits out of a total of 12 print as 25.000 %.
	                    logger.info("       sco type-icon " + " " + scoType + ": " + val + "  (" + fmt.format(100.0 * val / total) + " %)");
	                }
	            }
	        }
	    }
	}

	/**
	 * One logger instance is shared with the cache, so counts from every getScoType call land in
	 * one place.
	 */
	private final static ScoTypeDistributionLogger scoTypeSecondaryLogger = new ScoTypeDistributionLogger();
	private final static PrettyGoodCache<ScoTypeIconTuple> scoTypeCache = PrettyGoodCache.createCache("scoType", scoTypeSecondaryLogger);

	/**
	 * Returns a sco's type, or null when no sco row exists, optionally through a cache of
	 * type-icon tuples. Caching and hit counting happen only when scoTypeCacheTTLSeconds is
	 * positive. A value of zero or less sends every call to the database.
	 */
	public static Long getScoType(Context ctx, Id sco) throws Exception
    {
		// The key is built from the id alone, so a given sco shares one entry across all contexts.
		String cacheLookupKey = CacheUtil.getCacheKeyFromIdList(sco).toString();
		int cacheTTL = ConfigProperty.scoTypeCacheTTLSeconds;

		if (cacheTTL > 0)
		{
		    // rawCacheLookup returns a wrapper so a cached null (a sco known to be absent) can be
		    // told apart from a miss. A null wrapper means not cached; a wrapper holding a null
		    // result means cached as missing.
		    PrettyGoodCache.CachedResult<ScoTypeIconTuple> rawResult = scoTypeCache.rawCacheLookup(cacheLookupKey);
			if (rawResult != null)
			{
				scoTypeSecondaryLogger.logScoType(rawResult.result);
				if (rawResult.result == null)
				    return null;
				else
    				return rawResult.result.type;
			}
		}

		Statement ps = ctx.prepareStatement(
					  "SELECT type, icon " +
					  "FROM pps_scos WITH (NOLOCK) " +
					  "WHERE sco_id=? ");

		ps.setId(1, sco);

		try
		{
		    // Only the first row is read, since the query selects by sco_id.
		    Row row = ps.getRows().getRow();
		    ScoTypeIconTuple tuple = new ScoTypeIconTuple(row.getLong("type"), row.getLong("icon"));

            if (cacheTTL > 0) {
                scoTypeSecondaryLogger.logScoType(tuple);
                // The tuple is stored with the TTL in seconds, so later lookups of this sco skip
                // the query until the entry expires.
                scoTypeCache.cacheObject(cacheLookupKey, tuple, cacheTTL);
            }

			return tuple.type;
		}
		catch(StatusException.NoData nexc)
		{
			// Missing scos are cached as null too. Repeated lookups of a nonexistent id therefore
			// also skip the query until the entry expires.
			if (cacheTTL > 0) {
			    scoTypeCache.cacheObject(cacheLookupKey, null, cacheTTL);
			}
			return null;
		}
	}

	/**
	 * Holds only true results of checkPermissions, keyed by session, account, user, acl, ticket
	 * and bit. A false result is recomputed on every call.
	 */
	private final static PrettyGoodCache<Boolean> authenticatedUserPermissionsCache = PrettyGoodCache.createCache("checkPermissions");

    /**
     * Decides whether a user holds permission bit on acl, or hands the check to
     * checkGuestPermissions when user is null. It tries three sources in order: grants from the
     * session's or ticket's transcripts, then ACL entries inherited through the acl and group
     * rollups, then, for bits 2 and 4, a special recording permission. sessionPermMap and
     * grantedPermMap memoize the two query results per acl id. Because the key is the acl id
     * alone, a pair of maps must only be reused for the same user, account, session and ticket.
     */
    public static boolean checkPermissions(Context ctx, Id sess, Id user, Id acl, String ticket, long bit, Map<String, Rows> sessionPermMap, Map<String, Rows> grantedPermMap) throws Exception
    {
        Id account = null;

        if (user != null )
        {
            account = ctx.getAccount();

            String cacheLookupKey = null;
            boolean shouldCachePermissionsCheck  = false;

            // The result cache is used only when caching is enabled and the acl's sco type is in
            // the configured list. Otherwise shouldCachePermissionsCheck stays false and nothing
            // is stored. The key ends in .ticket.bit, so bit 2 and bit 4 on one acl are separate
            // entries, and a null ticket appears as the text null.
            if (ConfigProperty.enablePermissionsCacheing) {
                StringBuilder keyBuilder = CacheUtil.getCacheKeyFromIdList(sess, account, user, acl);
                keyBuilder.append(".");
                keyBuilder.append(ticket);
                keyBuilder.append(".");
                keyBuilder.append(bit);
                cacheLookupKey = keyBuilder.toString();
                // getScoType may itself query the database or hit the sco-type cache. A null type
                // (no sco row) turns off result caching for this call.
                Long scoType = getScoType(ctx, acl);
                if (scoType != null  &&  isScoTypeWithCacheablePermissions(scoType)) {
                    shouldCachePermissionsCheck = true;
                    Boolean cachedResult = authenticatedUserPermissionsCache.cacheLookup(cacheLookupKey);
                    if (cachedResult != null) {
                        return cachedResult;
                    }
                }
            }

            // Both memo maps use this key: the acl's database id as text.
            String key = String.valueOf(acl.getDatabaseId());
            Rows rows = null;
            if (sessionPermMap.containsKey(key))
            {
               rows = sessionPermMap.get(key);
            }
            else
            {
                // Bucket 1 query: permissions granted by transcripts of this session, or of the
                // ticket when sess is null, on the acl or its parent. The first branch takes the
                // standard permission masks, except permission ids the account overrides. The
                // UNION branch takes only the account's overriding masks, so any one permission id
                // is drawn from one source.
                StringBuilder psTextPattern = new StringBuilder();
                psTextPattern.append("SELECT p.permissions_granted AS granted ");
                psTextPattern.append("FROM pps_permissions p WITH(NOLOCK) ");
                psTextPattern.append("JOIN %s t WITH(NOLOCK) ON  t.permission_id = p.permission_id ");
                psTextPattern.append("JOIN pps_acls a WITH(NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) ");
                psTextPattern.append("WHERE ");
                psTextPattern.append("a.acl_id=? ");
                psTextPattern.append("AND p.permission_id not in (SELECT ap.permission_id FROM pps_account_permissions ap WITH(NOLOCK) WHERE ap.account_id=?) ");
                psTextPattern.append(sess == null ? "AND t.ticket=? " : "AND t.session_id=? ");
                // When limitAccessForPromotedHosts is set, only transcripts still open
                // (date_closed NULL) grant anything.
                psTextPattern.append(ConfigProperty.limitAccessForPromotedHosts ? "AND t.date_closed IS NULL " : "");
                psTextPattern.append("UNION ");
                psTextPattern.append("SELECT ap.permissions_granted AS granted ");
                psTextPattern.append("FROM pps_account_permissions ap WITH(NOLOCK) ");
                psTextPattern.append("JOIN %s t WITH(NOLOCK) ON t.permission_id = ap.permission_id ");
                psTextPattern.append("JOIN pps_acls a WITH(NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) ");
                psTextPattern.append("WHERE ");
                psTextPattern.append("a.acl_id=? ");
                psTextPattern.append("AND ap.account_id=? ");
                psTextPattern.append(sess == null ? "AND t.ticket=? " : "AND t.session_id =? ");
                psTextPattern.append(ConfigProperty.limitAccessForPromotedHosts ? "AND t.date_closed IS NULL " : "");

                String psText = null;
                if(!ConfigProperty.currentTranscriptTablesEnabled)
                {
                    psText = String.format(psTextPattern.toString(), "pps_transcripts", "pps_transcripts");
                }
                else
                {
                    // Also look at the pps_current_transcripts table
                    psText = String.format(psTextPattern.toString(), "pps_transcripts", "pps_transcripts");
                    psText += "UNION ";
                    psText += String.format(psTextPattern.toString(), "pps_current_transcripts", "pps_current_transcripts");
                }
                // DISTINCT collapses identical masks, so the loop below sees each mask once.
                psText = String.format("SELECT DISTINCT granted FROM (%s) tmp", psText);

                Statement ps = ctx.prepareStatement(psText);
                // Placeholders 1 to 3 belong to the first branch: acl, account, then the ticket or
                // session id, matching the condition chosen in the text.
                ps.setId(1, acl);
                ps.setId(2, account);
                if (sess == null)
                    ps.setSensitiveString(3, ticket);
                else
                    ps.setId(3, sess);

                // Parameters of the UNION branch
                ps.setId(4, acl);
                ps.setId(5, account);
                if (sess == null)
                    ps.setSensitiveString(6, ticket);
                else
                    ps.setId(6, sess);

                rows = ps.getRows();
                // The rows are memoized even when empty, so checking a second bit on the same acl
                // reuses them.
                sessionPermMap.put(key, rows);
            }

            Iterator<Row> iter = rows.iterator();
            while (iter.hasNext())
            {
                Row row = iter.next();
                // Any transcript row whose mask contains the bit grants it outright. Example:
                // granted 0x6 with bit 4 gives 4, which is nonzero, so the result is true.
                if ((row.getLong("granted") & bit) != 0)
                {
                    if (ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
                    {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

                    return true;
                }
            }

            // Query for buckets 2 and 3: ACL entries on the acl's ancestors (through the acl
            // rollup) for the user, the groups the user belongs to (through the group rollup), and
            // the fixed principal ids -12 and -10. Account overrides are handled as in bucket 1.
            // Rows are sorted by acl depth, then group depth, ascending, which is the order the
            // deny and grant scans below rely on.
            if (grantedPermMap.containsKey(key))
            {
                rows = grantedPermMap.get(key);
            }
            else
            {
                Statement ps = ctx.prepareStatement(
                    "SELECT x.granted as granted, x.denied as denied, x.principal_id as principal_id from ( " +
                    "SELECT z.permissions_granted AS granted, " +
                    "       z.permissions_denied AS denied,  " +
                    "       a.depth as acl_depth, " +
                    "       p.depth as group_depth, " +
                    "       e.principal_id as principal_id " +
                    "FROM PPS_ACL_ENTRIES e WITH (INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) 	" +
                    "JOIN PPS_ACL_ROLLUP a WITH(NOLOCK) ON e.acl_id = a.parent_acl_id " +
                    "   JOIN PPS_GROUP_MEMBER_ROLLUP p WITH(NOLOCK) ON e.principal_id = p.group_id " +
                    "   JOIN PPS_PERMISSIONS z WITH(NOLOCK) ON e.permission_id = z.permission_id " +
                    "   JOIN PPS_PRINCIPALS pr WITH(NOLOCK) ON e.principal_id = pr.principal_id" +
                    " WHERE " +
                    "   a.acl_id = ? " +
                    "   AND (p.principal_id IN (?, -12, -10)) " +
                    "   AND pr.disabled is null " +
                    "   AND z.permission_id NOT IN (SELECT ap.permission_id FROM pps_account_permissions ap WHERE ap.account_id = ?) " +
                    "UNION " +
                    "SELECT z.permissions_granted AS granted, " +
                    "       z.permissions_denied AS denied, " +
                    "       a.depth as acl_depth, " +
                    "       p.depth as group_depth, " +
                    "       e.principal_id as principal_id " +
                    "FROM PPS_ACL_ENTRIES e WITH (INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) 	" +
                    "JOIN PPS_ACL_ROLLUP a WITH(NOLOCK) ON e.acl_id = a.parent_acl_id " +
                    "   JOIN PPS_GROUP_MEMBER_ROLLUP p WITH(NOLOCK) ON e.principal_id = p.group_id " +
                    "   JOIN PPS_ACCOUNT_PERMISSIONS z WITH(NOLOCK) ON e.permission_id = z.permission_id " +
                    "   JOIN PPS_PRINCIPALS pr WITH(NOLOCK) ON e.principal_id = pr.principal_id" +
                    " WHERE a.acl_id = ? " +
                    "    AND (p.principal_id IN (?, -12, -10)) " +
                    "    AND pr.disabled is null " +
                    "    AND z.account_id = ? " +
                    ") x " +
                    "ORDER BY x.acl_depth, x.group_depth " + (ConfigProperty.optimizePermissionQueries ? ConfigProperty.dbSqlOptions : ""));
                // Placeholders repeat acl, user and account for each branch of the UNION.
                ps.setId(1, acl);
                ps.setId(2, user);
                ps.setId(3, account);

                ps.setId(4, acl);
                ps.setId(5, user);
                ps.setId(6, account);

                rows = ps.getRows();
                grantedPermMap.put(key, rows);
            }

            // These flags decide whether a deny held by the public principal can be passed over
            // below. They stay false if the sco cannot be read.
            boolean isVCOrMeeting = false;
            boolean isSeminarSession = false;
            try {
                // A VC or meeting is a sco whose icon is the virtual classroom icon, or whose icon
                // and type are both meeting. A seminar session is matched by type alone.
                Row rSco = ctx.fetch(new Sco(acl));
                String type = rSco.getString(Sco.TYPE);
                if(Sco.ICON_VIRTUAL_CLASSROOM.equals(rSco.getString(Sco.ICON)) ||
                    (Sco.ICON_MEETING.equals(rSco.getString(Sco.ICON)) && Sco.TYPE_MEETING.equals(rSco.getString(Sco.TYPE)))){
                        isVCOrMeeting = true;
                }else if (Sco.TYPE_SEMINAR_SESSION.equals(type)) {
                    isSeminarSession = true;
                }
              }
            catch(StatusException.NoData snexc) {
                // When acl is not a sco, this tries the parent acl and asks ScoDAL whether acl
                // belongs to a seminar. Any failure here leaves both flags false.
                try {
                    ctx.fetch(new Sco(((Row)acl).getId(Acl.PARENT_ID)));
                    if (ScoDAL.isSeminar(ctx, acl)){
                        isSeminarSession = true;
                    }
                }
                catch (Exception snexc1) {
                    ; // noop;
                }
            } catch(Exception e) {
                ; // noop;
            }

            // Bucket 2 scans rows in depth order, and the first row that denies the bit ends the
            // scan. The exception is a VC, meeting or seminar session where the deny comes from
            // the public principal: that row is then checked for a grant like any other. A grant
            // seen before an effective deny returns true.
            Iterator<Row> iter1 = rows.iterator();
            while (iter1.hasNext()) // bucket 2
            {
                     Row row = iter1.next();
                if (((row.getLong("denied") & bit) != 0) &&
                    (!isVCOrMeeting && !isSeminarSession ||
                    row.getId(Principal.ID).getDatabaseId() != (Long)Principal.ENUM_IDS.getMap().get(Principal.ID_PUBLIC)))
                {
                    break;
                }
                else if ((row.getLong("granted") & bit) != 0)
                {
                    if(ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
                    {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

                    return true;
                }
            }

            // Bucket 3 resumes from the row after the deny; if the scan above ended without a
            // deny, no rows remain and this loop does nothing. Once a row grants the bit, that row
            // or any later row with 0x200000 set in its grant mask returns true. Example: a grant
            // of the bit followed by a row with 0x200000 returns true, but the reverse order does
            // not.
            boolean foundGranted = false;
            while (iter1.hasNext()) // bucket 3
            {
                Row row = iter1.next();
                if ((row.getLong("granted") & bit) != 0)
                {
                    foundGranted = true;
                }
                if (((row.getLong("granted") & 0x200000) != 0) && foundGranted)
                {
                    if(ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
                    {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }

                    return true;
                }
            }

            // if here, no permission was found.  Request was for a meeting state
            // change (bit 2 or 4).  the user does not have permission. They need to have
            // special recording permissions for state change to succeed.
            if ((bit == 2)||(bit == 4))
            {
                Row sco=null;
                try {
                    // If the sco cannot be fetched, the check ends with false and nothing is
                    // cached.
                    sco = ctx.fetch(new Sco(acl));
                }
                catch(Exception e)
                {
                    return false;
                }

                if (ScoManager.hasSpecialRecordingPermission(ctx,sco))
                {
                    if(ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
                    {
                        authenticatedUserPermissionsCache.cacheObject(cacheLookupKey, true,  ConfigProperty.checkPermissionsCacheTTLSeconds);
                    }
                    return true;
                }
            }

		    // A false result is returned without being cached.
		    return false;
        }
        else
        {
        	return checkGuestPermissions(ctx, sess, acl, ticket, bit, sessionPermMap, grantedPermMap);
        }

    }

    /*used for bulk lookups*/
    public static Rows checkPermissionsOnSCOList(Context ctx, Id sess, Id user, Rows scoList, String ticket, long bit) throws Exception {

        // Returns the subset of scoList on which the user holds bit. The scos are processed in
        // chunks of at most maxPsParameterCount rows; a chunk of n rows binds 2n+4 parameters in
        // each of its two queries.
        List<Row> scoInternalList = scoList.toList();

        // chunk the scoList into smaller chunks for DB batch processing
        int maxChunkSize = ConfigProperty.maxPsParameterCount;

        List<Row> resultList = new ArrayList<Row>();

        while(!scoInternalList.isEmpty()) {

            // Example: 250 scos with a maximum of 100 run as chunks of 100, 100 and 50.
            int chunkSize = Math.min(maxChunkSize, scoInternalList.size());
            // subList is a view of the working list. Clearing it in the finally block removes the
            // chunk from scoInternalList, which lets the loop advance.
            List<Row> scoListChunk = scoInternalList.subList(0, chunkSize);
            Rows scoRowsChunk = DBRows.getRows(scoListChunk);

            // The internal call filters the chunk in place and returns it.
            Rows resultRowsChunk = checkPermissionsOnSCOListInternal(ctx, sess, user, scoRowsChunk, ticket, bit);

            try {
            	List<Row> resultListChunk = resultRowsChunk.toList();
            	resultList.addAll(resultListChunk);
			} catch (Exception ex) {
		        logger.info(ex.getMessage(), ex);
            } finally {
		        scoInternalList.subList(0, chunkSize).clear(); // removed the processed chunk from scoList
			}
        }

		Rows result = DBRows.getRows(resultList);
        return result;
    }

    /**
     * Filters one chunk with two queries. Explicit transcript permissions come first. Inherited
     * ACL entries are then replayed per acl with the same deny and grant rules as
     * checkPermissions, and scos still not permitted are removed from scoList, which is then
     * returned. Unlike checkPermissions, it uses no result cache and no memo maps, and it reads
     * the meeting and seminar flags from the given rows instead of fetching each sco.
     */
    private static Rows checkPermissionsOnSCOListInternal(Context ctx, Id sess, Id user, Rows scoList, String ticket, long bit) throws Exception {

        Id account = ctx.getAccount();
        List<Long> permittedAclIds = new ArrayList<Long>();
        // VC-or-meeting and seminar-session flags per sco id. They are computed once from the
        // chunk's own icon and type columns, so the inherited scan can look them up per acl.
        Map<Long, Boolean> mapIsVCOrMeeting = new HashMap<Long, Boolean>();
        Map<Long, Boolean> mapIsSeminarSession = new HashMap<Long, Boolean>();
        Iterator<Row> iter = scoList.iterator();

        while (iter.hasNext()) {

            Row rSco = iter.next();
            Long aclId = rSco.getId(Sco.ID).getDatabaseId();

            if(Sco.ICON_VIRTUAL_CLASSROOM.equals(rSco.getString(Sco.ICON)) ||
                (Sco.ICON_MEETING.equals(rSco.getString(Sco.ICON)) && Sco.TYPE_MEETING.equals(rSco.getString(Sco.TYPE)))){
                    mapIsVCOrMeeting.put(aclId, new Boolean(true));
            }else {
                mapIsVCOrMeeting.put(aclId, new Boolean(false));
            }

            String type = rSco.getString(Sco.TYPE);

            if(Sco.TYPE_SEMINAR_SESSION.equals(type)) {

                mapIsSeminarSession.put(aclId, new Boolean(true));
            } else {

                mapIsSeminarSession.put(aclId, new Boolean(false));
            }
        }

        Rows rows = null;  //will have the total query results.
        // Transcript source: with no ticket, both transcript tables are read through a UNION. A
        // ticket containing c- reads only the current transcripts; any other ticket reads only
        // pps_transcripts.
        String trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_transcripts WITH (NOLOCK)) t";
        if (ticket == null) {
         	trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_transcripts WITH (NOLOCK) Union Select permission_id, sco_id, ticket, session_id from pps_current_transcripts WITH (NOLOCK)) t";
        } else if (ticket.contains("c-")){
            trSelStmt = "(Select permission_id, sco_id, ticket, session_id from pps_current_transcripts WITH (NOLOCK)) t";
        }

        /*Looking for explicit permissions*/
        //DB query executed to get results from explicit permissions.
        StringBuilder query = new StringBuilder(
                "SELECT a.acl_id, p.permissions_granted AS granted " +
				"FROM "+trSelStmt+", pps_permissions p WITH (NOLOCK), pps_acls a WITH (NOLOCK) " +
				"WHERE t.permission_id = p.permission_id " +
				"     AND t.sco_id IN (a.acl_id, a.parent_acl_id) ");
        // One ? per sco in the chunk; for example, three scos give a.acl_id IN (?,?,?). The list
        // caller never passes an empty chunk.
        if(scoList.rowCount() > 0) {

            query.append("AND a.acl_id IN (");
            for(int i = 0; i < scoList.rowCount(); i++) {

                query.append(i == 0 ? "?": ",?");
            }

            query.append(") ");
        }

        query.append(
                    "    AND p.permission_id not in (" +
                    "    	SELECT ap.permission_id FROM pps_account_permissions ap WITH (NOLOCK)" +
                    "    	WHERE ap.account_id = ?) " +
                    (sess == null ? "    AND t.ticket = ? " : "    AND t.session_id = ? ") +
					"UNION " +
					"SELECT a.acl_id, p.permissions_granted AS granted " +
					"FROM "+trSelStmt+",pps_account_permissions p WITH (NOLOCK), pps_acls a WITH (NOLOCK) " +
					"WHERE t.permission_id = p.permission_id " +
					"     AND t.sco_id IN (a.acl_id, a.parent_acl_id) ");
        if(scoList.rowCount() > 0) {

            query.append("AND a.acl_id IN (");
            for(int i = 0; i < scoList.rowCount(); i++) {

                query.append(i == 0 ? "?": ",?");
            }

            query.append(") ");
        }

        query.append(
                    "    AND p.account_id = ? " +
                    (sess == null ? "    AND t.ticket = ? " : "    AND t.session_id = ? ORDER BY a.acl_id"));

        Statement ps = ctx.prepareStatement(query.toString());

        // Binding order must mirror the text: chunk ids, account, then ticket or session for the
        // first branch, and the same again for the UNION branch. index is incremented before each
        // set because placeholders start at 1.
        int index = 0;

        Iterator<Row> iter1 = scoList.iterator();
        while(iter1.hasNext()) {

            Id aclId = iter1.next().getId(Sco.ID);
            index++;
            ps.setId(index, aclId);
        }

        index++;
        ps.setId(index, account);

        if (sess == null) {
            index++;
            ps.setSensitiveString(index, ticket);
        } else {
        	index++;
            ps.setId(index, sess);
        }

        Iterator<Row> iter2 = scoList.iterator();
        while(iter2.hasNext()) {

            Id aclId = iter2.next().getId(Sco.ID);
            index++;
            ps.setId(index, aclId);
        }

        index++;
        ps.setId(index, account);

        if (sess == null) {
            index++;
            ps.setSensitiveString(index, ticket);
        } else {
            index++;
            ps.setId(index, sess);
        }

        rows = ps.getRows();

        /*look for explicit permissions*/
		Iterator<Row> iter3 = rows.iterator();
		while(iter3.hasNext()){
			Row row = iter3.next();
             // Each sco id is recorded once, even when several rows grant the bit.
             if((row.getLong("granted") & bit) != 0 &&!permittedAclIds.contains(row.getId(Acl.ID).getDatabaseId())){
                permittedAclIds.add(row.getId(Acl.ID).getDatabaseId());
             }
        }

        /*Looking for inherited permissions*/
        query = new StringBuilder(
                "SELECT acl_id, x.granted as granted, x.denied as denied, x.principal_id as principal_id from ( " +
                "SELECT a.acl_id, z.permissions_granted AS granted, " +
                "       z.permissions_denied AS denied, " +
                "       a.depth as acl_depth, " +
                "       p.depth as group_depth, " +
                "       e.principal_id as principal_id " +
                "FROM pps_acl_rollup a, pps_group_member_rollup p WITH (NOLOCK), " +
                "    pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_permissions z " +
                "WHERE " );
        if(scoList.rowCount() > 0) {

            query.append("a.acl_id IN (");
            for(int i = 0; i < scoList.rowCount(); i++) {

                query.append(i == 0 ? "?": ",?");
            }

            query.append(") ");
        }

        query.append(
                "    AND (p.principal_id IN (?, -12, -10)) " +
                "    AND e.acl_id = a.parent_acl_id " +
                "    AND e.principal_id = p.group_id " +
                "    AND e.permission_id = z.permission_id " +
                "    AND z.permission_id not in ( " +
                "    SELECT ap.permission_id from pps_account_permissions ap " +
                "    WHERE ap.account_id = ?) " +
                "UNION " +
                "SELECT a.acl_id, z.permissions_granted AS granted, " +
                "       z.permissions_denied AS denied, " +
                "       a.depth as acl_depth, " +
                "       p.depth as group_depth, " +
                "       e.principal_id as principal_id " +
                "FROM   pps_acl_rollup a, pps_group_member_rollup p WITH (NOLOCK), " +
                "       pps_acl_entries AS e WITH(INDEX(PK2_PPS_ACL_ENTRIES)), pps_account_permissions z " +
                "WHERE " );
        if(scoList.rowCount() > 0) {

            query.append("a.acl_id IN (");
            for(int i = 0; i < scoList.rowCount(); i++) {

                query.append(i == 0 ? "?": ",?");
            }

            query.append(") ");
        }

        query.append(
                "    AND (p.principal_id IN (?, -12, -10)) " +
                "    AND e.acl_id = a.parent_acl_id " +
                "    AND e.principal_id = p.group_id " +
                "    AND e.permission_id = z.permission_id " +
                "    AND z.account_id = ? " +
                ") x " +
                "ORDER BY acl_id, x.acl_depth, x.group_depth ");

        ps = ctx.prepareStatement(query.toString());

        index = 0;

        Iterator<Row> iter4 = scoList.iterator();
        while(iter4.hasNext()) {

            Id aclId = iter4.next().getId(Sco.ID);
            index++;
            ps.setId(index, aclId);
        }

        // After the ids come user and then account, for each branch.
        index++;
        ps.setId(index, user);

        index++;
        ps.setId(index, account);

        Iterator<Row> iter5 = scoList.iterator();
        while(iter5.hasNext()) {

            Id aclId = iter5.next().getId(Sco.ID);
            index++;
            ps.setId(index, aclId);
        }

        index++;
        ps.setId(index, user);

        index++;
        ps.setId(index, account);

        rows = ps.getRows();


        /*look for inherited permissions*/
        Iterator<Row> iter6 = rows.iterator();

        // Scan state for the current acl: isDenied latches after an effective deny. foundGranted
        // latches after a grant that follows that deny. isSkip ignores the acl's remaining rows
        // once it is decided.
        Id currAcl = null;
        boolean isDenied = false;
        boolean isSkip = false; //simulate continue
        boolean foundGranted = false;
        boolean isVCOrMeeting;
        boolean isSeminarSession;

        while(iter6.hasNext())
        {
            /* An inherited permission can be denied in one row and granted in another,
               or denied and granted in the same row. Denies are checked first; a grant
               in a row that is not denied makes the acl permitted.
            */
        	Row row = iter6.next();
            Id currRowAcl = row.getId(Acl.ID);
            // A new acl_id starts a new group. The state is reset, and acls already permitted by
            // explicit transcripts are skipped.
            if(currAcl == null){
           	 	currAcl = currRowAcl;
            }else if(currAcl.getDatabaseId() != currRowAcl.getDatabaseId()){
           	 // next acl: reset state
           	 	currAcl = currRowAcl;
           	 	foundGranted = false;
            	isDenied = false;

            	// only acls not permitted yet need to be checked
            	if(permittedAclIds.contains(currAcl.getDatabaseId())){
               		isSkip = true;
            }else{
               	isSkip = false;
            	}
            }
            if(!isSkip){
               // wasDenied holds the state from before this row. The row that first denies is
               // therefore not treated as a post-deny row, matching bucket 3 in checkPermissions,
               // which starts after the denying row.
               boolean wasDenied = isDenied;
               // bucket 2
                if(((row.getLong("denied") & bit) != 0 )){
               	 	// The flag maps have an entry for every acl_id returned, because the query is
               	 	// limited to the chunk's ids.
               	 	isVCOrMeeting = mapIsVCOrMeeting.get(currAcl.getDatabaseId()).booleanValue();
                    isSeminarSession = mapIsSeminarSession.get(currAcl.getDatabaseId()).booleanValue();
                    // A deny counts unless the sco is a VC, meeting or seminar session and the
                    // denying principal is the public one.
                    if (!isVCOrMeeting && !isSeminarSession) {

               		 	isDenied = true;
                    } else if (row.getId(Principal.ID).getDatabaseId() != (Long)Principal.ENUM_IDS.getMap().get(Principal.ID_PUBLIC)) {

               		 	isDenied = true;
                    }
                }
                if(!isDenied){
               	 // bucket 1
                    if((row.getLong("granted") & bit) != 0 ){

                        if (!permittedAclIds.contains(currAcl.getDatabaseId())) {

                            permittedAclIds.add(currAcl.getDatabaseId());
                        }
                        isSkip = true;
                    }
                }
                else if (wasDenied)
                {
                    if((row.getLong("granted") & bit) != 0) {
                   	    foundGranted = true;
                    }

                    if(((row.getLong("granted") & 0x200000) != 0) && foundGranted) {

                        if(!permittedAclIds.contains(currAcl.getDatabaseId())) {

                            permittedAclIds.add(currAcl.getDatabaseId());
                        }
                        isSkip = true;
                    }
                }
            }
        }

        // checking permission for sco's which are absent in rows.
        iter6 = scoList.iterator();
        while (iter6.hasNext()){

            Row r = iter6.next();

            if(!permittedAclIds.contains(r.getId(Sco.ID).getDatabaseId())) {

                // if here, no permission was found.  Request was for a meeting state
                // change (bit 2 or 4).  the user does not have permission. They need to have
                // special recording permissions for state change to succeed.
                if ((bit == 2)||(bit == 4)){

                    Row sco=null;
                    try {

                        // A fetch failure removes the sco in catch. sco then stays null, so the
                        // finally block does not remove it a second time.
                        sco = ctx.fetch(new Sco(r.getId(Sco.ID)));
                    } catch(Exception e) {

                        iter6.remove();
                    } finally {

                        if (sco != null && !ScoManager.hasSpecialRecordingPermission(ctx,sco)){

                            iter6.remove();
                        }
                    }
                } else {
                    iter6.remove();
                }
            }
        }
        // The returned object is the filtered input chunk, not a copy.
        return scoList;
    }

    /**
     * Guest counterpart of the authenticated cache; its keys hold only session, acl, ticket and
     * bit.
     */
    private final static PrettyGoodCache<Boolean> guestUserPermissionsCache = PrettyGoodCache.createCache("checkGuestPermissions");

    /**
     * Returns false when no list of cacheable sco types is configured.
     */
    private final static boolean isScoTypeWithCacheablePermissions(long scoType) throws Exception
    {
        return ConfigProperty.cachePermissionsChecksForScoTypes != null  &&  ConfigProperty.cachePermissionsChecksForScoTypes.contains(scoType);
    }

    /**
     * Host id of this server. registerHost sets it, getNextLong reads it to find this host's
     * sequence row, and resetSequences clears it.
     */
    private static Id m_hostId = null;

    /**
     * Permission check for a session or ticket with no user. It follows the same order as
     * checkPermissions, but the inherited step differs: only entries for principal -10 count,
     * account overrides are not consulted, every deny counts, and there is no recording fallback.
     * Only true results are cached, and only for cacheable sco types.
     */
    public static boolean checkGuestPermissions(Context ctx, Id sess, Id acl, String ticket, long bit, Map<String, Rows> sessionPermMap, Map<String, Rows> grantedPermMap) throws Exception
    {
	    String cacheLookupKey = null;
	    boolean shouldCachePermissionsCheck  = false;

	    if (ConfigProperty.enablePermissionsCacheing) {
            StringBuilder cacheLookupKeyBuilder = CacheUtil.getCacheKeyFromIdList(sess, acl);
            cacheLookupKeyBuilder.append(".");
            cacheLookupKeyBuilder.append(ticket);
            cacheLookupKeyBuilder.append(".");
            cacheLookupKeyBuilder.append(bit);
            cacheLookupKey = cacheLookupKeyBuilder.toString();
            shouldCachePermissionsCheck = false;
	        Long scoType = getScoType(ctx, acl);
	        if (scoType != null  &&  isScoTypeWithCacheablePermissions(scoType)) {
                shouldCachePermissionsCheck = true;
                Boolean cachedResult = guestUserPermissionsCache.cacheLookup(cacheLookupKey);
                if (cachedResult != null) {
                    return cachedResult;
                }
	        }
	    }

        String key = String.valueOf(acl.getDatabaseId());
        Rows rows = null;
        if (sessionPermMap.containsKey(key))
        {
           rows = sessionPermMap.get(key);
        }
        else
        {
            // Guest bucket 1: transcripts of this session or ticket on the acl or its parent,
            // using the standard permission masks only.
            String psTextPattern = "SELECT DISTINCT p.permissions_granted AS granted " +
            "FROM pps_permissions p WITH (NOLOCK) " +
            "JOIN %s t WITH (NOLOCK) ON  t.permission_id = p.permission_id " +
            "JOIN pps_acls a WITH (NOLOCK) ON t.sco_id IN (a.acl_id, a.parent_acl_id) " +
            "WHERE a.acl_id=? " + (sess == null ? "AND t.ticket=? " : " AND t.session_id=? ");
            String psText = null;
			psText = String.format(psTextPattern, "pps_transcripts");
            if(ConfigProperty.currentTranscriptTablesEnabled)
            {
                // also look at the pps_current_transcripts table
                psText += "UNION ";
                psText += String.format(psTextPattern, "pps_current_transcripts");
            }

            Statement ps = ctx.prepareStatement(psText);

            // Placeholder 1 is the acl, and placeholder 2 is the ticket or the session id.
            ps.setId(1, acl);
            if (sess == null)
                ps.setSensitiveString(2, ticket);
            else
                ps.setId(2, sess);

            rows = ps.getRows();
            sessionPermMap.put(key, rows);
        }

        Iterator<Row> iter = rows.iterator();
        while (iter.hasNext())
        {
            Row row = iter.next();
            if ((row.getLong("granted") & bit) != 0)
            {
    			if (ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
    			{
    			    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
    			}

                return true;
            }
        }

        if (grantedPermMap.containsKey(key))
        {
            rows = grantedPermMap.get(key);
        }
        else
        {
            // ACL entries on the acl's ancestors for principal -10 only, sorted by acl depth, then
            // group depth.
            Statement ps = ctx.prepareStatement(
						"SELECT z.permissions_granted AS granted, " +
					    "       z.permissions_denied AS denied " +
						"FROM PPS_ACL_ROLLUP AS a WITH (NOLOCK) " +
						"    INNER JOIN PPS_ACL_ENTRIES AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES), NOLOCK) ON a.PARENT_ACL_ID = e.ACL_ID " +
						"    INNER JOIN PPS_GROUP_MEMBER_ROLLUP AS p WITH (NOLOCK) ON e.PRINCIPAL_ID = p.GROUP_ID " +
						"    INNER JOIN PPS_PERMISSIONS AS z WITH (NOLOCK) ON e.PERMISSION_ID = z.PERMISSION_ID " +
						"WHERE a.acl_id = ? " +
						"    AND p.principal_id=-10 " +
						"    AND e.acl_id = a.parent_acl_id " +
						"    AND e.principal_id = p.group_id " +
						"    AND e.permission_id = z.permission_id " +
			            "ORDER BY a.depth, p.depth ");

            ps.setId(1, acl);
            rows = ps.getRows();
            grantedPermMap.put(key, rows);
        }

        // Same deny-then-grant scan as bucket 2 in checkPermissions, except that every deny ends
        // it.
        Iterator<Row> iter1 = rows.iterator();

        while (iter1.hasNext())
        {
            Row row = iter1.next();
            if ((row.getLong("denied") & bit) != 0)
                break;
            else if ((row.getLong("granted") & bit) != 0)
            {
				if (ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
				{
				    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
				}

			    return true;
            }
        }

        // Bucket 3: after the deny, a grant of the bit, followed at or after it by a row with
        // 0x200000 in its grant mask, returns true.
        boolean foundGranted = false;
        while (iter1.hasNext())
        {
            Row row = iter1.next();
            if ((row.getLong("granted") & bit) != 0)
            {
                foundGranted = true;
            }
            if (((row.getLong("granted") & 0x200000) != 0) && foundGranted)
            {
				if (ConfigProperty.enablePermissionsCacheing  && shouldCachePermissionsCheck)
				{
				    guestUserPermissionsCache.cacheObject(cacheLookupKey, true, ConfigProperty.checkPermissionsCacheTTLSeconds);
				}

			    return true;
            }
        }
        // A false result is not cached.
        return false;
    }

    /**
     * True when some session with this cookie has a disabled time in the future. The query is
     * wrapped in an EXISTS test, and its boolean column is read under the lowercase name of
     * DBRows.ResultType.EXISTS.
     */
    public static boolean hasActiveSession(Context ctx, String cookie)
        throws Exception
    {
        // Expiry here is compared with CURRENT_TIMESTAMP, like the other session queries.
        String cmdText = "SELECT session_id FROM pps_user_sessions WITH(NOLOCK) WHERE session_cookie = ? AND disabled > CURRENT_TIMESTAMP";
        String cmdExistsText = SQLServerUtilityQueries.wrapWithExists(cmdText);
        Statement ps = ctx.prepareStatement(cmdExistsText);
        ps.setSensitiveString(1, cookie);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    /**
     * Returns which of the given session ids are already disabled. Ids are written into the SQL
     * text through their string form, so the set must hold numeric ids. Ids with no row, or still
     * active, are absent from the result, and an empty set returns an empty result without a
     * query.
     */
    public static Set<Long> getClosedSessionSet(Context ctx, Set sessions)
        throws Exception
    {
        Set<Long> sessionIds = new HashSet<Long>();
        if(sessions.size() > 0)
        {
            Iterator iterator = sessions.iterator();
            StringBuilder statement = new StringBuilder("SELECT session_id FROM pps_user_sessions WHERE session_id in (");
            while(iterator.hasNext()){
            	statement.append(iterator.next() +", ");
            }
            // Drops the trailing comma and space; for example, ids 5 and 9 give in (5, 9).
            statement = statement.delete(statement.length()-2, statement.length());
            statement.append(")");
            statement.append(" AND disabled < CURRENT_TIMESTAMP");

            Statement ps = ctx.prepareStatement(statement.toString());
            Rows rows = ps.getRows();

            Iterator<Row> iteratorRow = rows.iterator();
            while(iteratorRow.hasNext())
            {
                Row row = iteratorRow.next();
                sessionIds.add(row.getLong("session-id"));
            }
        }

        return sessionIds;
    }

    /**
     * Finds the session cookie for a meeting ticket, reopening a recently closed ticket if it is
     * still within reconnectPeriod seconds. Tickets containing c- are read from the current
     * transcripts table and all others from pps_transcripts. The same choice decides which table
     * is reopened.
     */
    public static Row getSessionByTicket(Context ctx, String ticketValue, int reconnectPeriod)
        throws Exception
    {
        // ticket_expired is the number of seconds since date_closed, and is NULL while the ticket
        // is still open.
        Statement ps = ctx.prepareStatement(
        		"SELECT transcript_id, session_id, " +
        		" CAST(CAST(CURRENT_TIMESTAMP - date_closed AS FLOAT)*24*60*60 AS INT) AS ticket_expired" +
                (!ticketValue.contains("c-") ? " FROM pps_transcripts": " FROM pps_current_transcripts") +
                " WHERE ticket = ?");

        ps.setSensitiveString(1, ticketValue);

        Row ticket = ps.getRow();

        if(!ticket.isNull("ticket-expired"))
        {
	        if(reconnectPeriod <= 0)
	        {
	        	logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", no reconnect");
	        	throw new StatusException.NoAccess.TicketExpired();
	        }

	        long expired = ticket.getLong("ticket-expired");
	        // Example: with reconnectPeriod 60, a ticket closed 30 seconds ago is reopened by
	        // clearing date_closed. One closed 60 or more seconds ago fails with TicketExpired.
	        if(expired >= reconnectPeriod)
	        {
	        	logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", expired=" + expired + ", reconnectPeriod=" + reconnectPeriod);
	        	throw new StatusException.NoAccess.TicketExpired();
	        }

	        logger.debug("DAL.getSessionByTicket(), revalidating ticket: " + TextUtil.obfuscateSensitiveData(ticketValue));
	        clearTicketClosedDate(ctx, ticket.getId("transcript-id"), ticketValue.contains("c-"));
        }

        // The session id from the ticket row selects the cookie that is returned.
        Id session_id = ticket.getId("session-id");

        ps = ctx.prepareStatement("SELECT session_cookie FROM pps_user_sessions WHERE session_id = ?");
        ps.setId(1, session_id);

        Row session = ps.getRow();
        return session;
    }

    /**
     * Like getSessionByTicket, but it also requires the ticket's principal to match the user of
     * the session found by sessionCookie. Both null (a guest on both sides) or equal database ids
     * match; any other combination throws NoData.
     */
    public static Row getStrictSessionByTicket(Context ctx, String ticketValue, String sessionCookie, int reconnectPeriod) throws Exception {
        boolean userMatch = false;

        Statement ps = ctx.prepareStatement(
                "SELECT transcript_id, session_id, principal_id, " +
                " CAST(CAST(CURRENT_TIMESTAMP - date_closed AS FLOAT)*24*60*60 AS INT) AS ticket_expired" +
                (!ticketValue.contains("c-") ? " FROM pps_transcripts": " FROM pps_current_transcripts") +
                " WHERE ticket = ?");

        ps.setSensitiveString(1, ticketValue);
        Row ticket = ps.getRow();

        if (!ticket.isNull("ticket-expired")) {
            if (reconnectPeriod <= 0) {
                logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", no reconnect");
                throw new StatusException.NoAccess.TicketExpired();
            }
            long expired = ticket.getLong("ticket-expired");
            if (expired >= reconnectPeriod) {
                logger.info("DAL.getSessionByTicket(), expired ticket: " + TextUtil.obfuscateSensitiveData(ticketValue) + ", expired=" + expired + ", reconnectPeriod=" + reconnectPeriod);
                throw new StatusException.NoAccess.TicketExpired();
            }

            logger.debug("DAL.getSessionByTicket(), revalidating ticket: " + TextUtil.obfuscateSensitiveData(ticketValue));
            clearTicketClosedDate(ctx, ticket.getId("transcript-id"), ticketValue.contains("c-"));
        }

        // Only one session row is read for the cookie.
        ps = ctx.prepareStatement("SELECT top 1 user_id FROM pps_user_sessions WHERE session_cookie = ?");
        ps.setSensitiveString(1, sessionCookie);
        Row userInfo = ps.getRow();

        Id session_id = ticket.getId("session-id");
        Id principal_id = ticket.getId("principal-id");
        Id user_id = userInfo.getId("user-id");

        if (user_id == null && principal_id == null)
            userMatch = true;
        else if (user_id != null && principal_id != null && (user_id.getDatabaseId() == principal_id.getDatabaseId()))
            userMatch = true;

        if (userMatch) {
            ps = ctx.prepareStatement("SELECT session_cookie FROM pps_user_sessions WHERE session_id = ?");
            ps.setId(1, session_id);
            Row session = ps.getRow();
            return session;
        } else
            throw new StatusException.NoData();
    }

    /**
     * True when a transcript exists for this ticket and sco. A positive maxAge also requires it to
     * have been created within the last maxAge seconds; zero or less turns the age filter off.
     */
    public static boolean hasTranscriptByTicketAndScoId(Context ctx, String ticket, String scoId, int maxAge) throws Exception
    {
        boolean found = false;
        boolean filterOnAge = maxAge > 0;
        String cmdText =    "SELECT t.transcript_id "
                + (!ticket.contains("c-")  ? " FROM pps_transcripts t ": " FROM pps_current_transcripts t ")
                + " WHERE t.ticket = ? AND t.sco_id = ?"
                + (filterOnAge ? " AND t.date_created > ( CURRENT_TIMESTAMP - " + maxAge + " UNITS SECOND)" : "");
        String cmdExistsText = SQLServerUtilityQueries.wrapWithExists(cmdText);
        Statement ps = ctx.prepareStatement(cmdExistsText);
        ps.setSensitiveString(1, ticket);
        ps.setString(2, scoId);
        found = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return found;
    }

    public static boolean hasOpenMeetingTicket(Context ctx, String cookie, int maxAge) throws Exception
    {
        return hasOpenMeetingTicket(ctx, cookie, maxAge, null);
    }

    /**
     * True when the newest session for the cookie has an open transcript in pps_transcripts for a
     * meeting or an archive. With scoId, only that sco matches, and status is checked too: a
     * meeting must be incomplete and an archive completed. Without scoId, any meeting, or content
     * with the archive icon, counts regardless of status.
     */
    public static boolean hasOpenMeetingTicket(Context ctx, String cookie, int maxAge, Id scoId) throws Exception
    {
        boolean found = false;
        boolean filterOnAge = maxAge > 0;
        StringBuilder query = new StringBuilder();

        query.append("SELECT TOP 1 session_id");
        query.append(" FROM pps_user_sessions WITH(NOLOCK)");
        query.append(" WHERE session_cookie = ? ORDER BY date_created DESC");

        Statement ps = ctx.prepareStatement(query.toString());
        ps.setSensitiveString(1, cookie);
        Row session = ps.getRow();
        // The newest session by date_created is used. A cookie with no session fails at this
        // lookup.
        Id session_id = session.getId("session-id");

        query = new StringBuilder();
        query.append("SELECT TOP 1 t.transcript_id, s.sco_id, t.ticket, t.date_created");
        query.append(" FROM pps_transcripts t WITH(NOLOCK)");
        query.append(" JOIN pps_scos s WITH(NOLOCK) ON t.sco_id = s.sco_id");
        query.append(" WHERE t.session_id = ?");
        query.append(" AND t.date_closed IS NULL");
        if (scoId != null){
            query.append(" AND s.sco_id = ?");
            query.append(" AND ((s.type = ? AND t.status = ?) OR (s.type = ? AND s.icon = ? AND t.status = ?))");
        }
        else{
            query.append(" AND (s.type = ? OR (s.type = ? AND s.icon = ?))");
        }
        if (filterOnAge) {
            // maxAge is written into the text; for example, 3600 keeps only transcripts created in
            // the last hour.
            query.append(" AND t.date_created > DATEADD(second, -" + maxAge + ", CURRENT_TIMESTAMP)");
        }

        ps = ctx.prepareStatement(query.toString());

        int index = 1;
        ps.setId(index++, session_id);
        if (scoId != null){
            ps.setId(index++, scoId);
            ps.setLong(index++, Sco.TYPE_MEETING);
            // The status column holds a single character, so the enum's numeric value is turned
            // into the char with that code.
            ps.setString(index++, Character.toString((char)(int)Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_INCOMPLETE)));
            ps.setLong(index++, Sco.TYPE_CONTENT);
            ps.setLong(index++, Sco.ICON_ARCHIVE);
            ps.setString(index++, Character.toString((char)(int)Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_COMPLETED)));
        }
        else{
            ps.setLong(index++, Sco.TYPE_MEETING);
            ps.setLong(index++, Sco.TYPE_CONTENT);
            ps.setLong(index++, Sco.ICON_ARCHIVE);
        }
        // TOP 1 limits the result to one row, so a row count of 1 means found.
        found = ps.getRows().rowCount() == 1;
        return found;
    }

    /**
     * Same meeting and archive status test as hasOpenMeetingTicket with a sco id, but matched by
     * ticket and answered by an EXISTS wrapper.
     */
    public static boolean isTicketOpenMeetingOrRecording(Context ctx, String ticket, int maxAge) throws Exception
    {
        boolean filterOnAge = maxAge > 0;
        StringBuilder query = new StringBuilder();
    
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

        Statement ps = ctx.prepareStatement(SQLServerUtilityQueries.wrapWithExists(query.toString()));

        int index = 1;
        ps.setSensitiveString(index++, ticket);
        ps.setLong(index++, Sco.TYPE_MEETING);
        ps.setString(index++, Character.toString((char)(int)Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_INCOMPLETE)));
        ps.setLong(index++, Sco.TYPE_CONTENT);
        ps.setLong(index++, Sco.ICON_ARCHIVE);
        ps.setString(index++, Character.toString((char)(int)Transcript.ENUM_STATUS.getEnumValue(Transcript.STATUS_COMPLETED)));

        boolean found = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return found;
    }

    /**
     * Reopens a transcript by clearing date_closed. useCurrent selects the current transcripts
     * table, matching the c- rule used by the ticket lookups.
     */
    public static void clearTicketClosedDate(Context ctx, Id ticketId, boolean useCurrent)
        throws Exception
    {
        Statement ps = ctx.prepareStatement((useCurrent ? "UPDATE pps_current_transcripts ": "UPDATE pps_transcripts ")
                + "SET date_closed=NULL WHERE transcript_id = ? ");
        ps.setId(1, ticketId);
        ps.executeUpdates();
    }

    /**
     * Sco id, account and asset for a ticket's transcript, read from the table the c- rule
     * selects.
     */
    public static Row getScoInfoByTicket(Context ctx, String ticket)
        throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT s.sco_id, s.account_id, t.asset_id "
        		+" FROM pps_scos s, "
        		+(ticket.contains("c-") ? "pps_current_transcripts t ": "pps_transcripts t ")
        		+"WITH (NOLOCK) " +
                " WHERE t.ticket = ? AND t.sco_id = s.sco_id ");

        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }

    /**
     * Picks the sco's asset of type 3 with the highest version. A sco without such an asset gives
     * no row.
     */
    public static Row getScoInfoById(Context ctx, String scoId)
        throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 s.sco_id, s.account_id, sa.asset_id " +
                " FROM pps_scos s, pps_sco_assets sa " +
                " WHERE s.sco_id = ? " +
                " AND s.sco_id = sa.sco_id " +
                " AND sa.asset_type=3 " +
                " ORDER BY sa.version desc ");
        ps.setString(1, scoId);
        return ps.getRow();
    }

    public static String getScoVersion(Context ctx, String scoId) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT version " +
                " FROM pps_scos " +
                " WHERE sco_id = ?");
        ps.setString(1, scoId);
        return ps.getRow().getString("version");
    }

    /**
     * Registers this server as a generic host with no pool.
     */
    public static synchronized void registerHost(Context ctx) throws Exception
    {
        registerHost(ctx, null, Host.DESIGNATED_FUNCTION_GENERIC);
    }

    /**
     * Finds or creates this server's row in pps_enum_data_hosts by the configured host name. It
     * then refreshes license, zone, status, expiry, external name, a new host ticket and the
     * streaming sequence. On success it publishes the host id and ticket into ConfigProperty. If
     * no row exists, it inserts one and registers again; the loop then repeats the lookup with
     * this call's own arguments, which now finds the row.
     */
    public static synchronized void registerHost(Context ctx, Long poolId, String designatedFunction) throws Exception
    {
        while (true) {
        try {
            ctx.beginTrans();

            Statement ps = ctx.prepareStatement("SELECT host_id, lower(external_name) as external_name, status, zone_id " +
                    " FROM pps_enum_data_hosts WHERE name=? ");

            ps.setString(1, ConfigProperty.hostName);
            Row row = ps.getRow();
            // m_hostId is set as soon as the row is read, before the update commits.
            m_hostId = row.getId("host-id");

            String externalName = row.getString("external-name");

            /*
             * Test server support: a host with status "test" takes its admin host
             * and builder zone from the property map or, failing that, from the config table.
             */
            String status = row.getString("status");
            // The test setup runs once per process. ConfigProperty.testServer is set first, so
            // later registrations skip this block even when the setup below fails.
            if (!ConfigProperty.testServer  && "test".equalsIgnoreCase(status))
            {
                try
                {
                    ConfigProperty.testServer = true;

                    // Admin host source order: the TEST_SERVER_ADMIN_HOST property, then the
                    // config-test-server-admin-host row in section main. Blank values are ignored,
                    // and the current adminHost is kept.
                    String testServerAdminHost = (String)ConfigProperty.getPropertyMap().get("TEST_SERVER_ADMIN_HOST");
                    if (testServerAdminHost == null) // fall back to the config table
                    {
                        try
                        {
                            logger.debug("Getting test admin host from DB");
                            Config cfg = new Config();
                            cfg.set(Config.SECTION, "main");
                            cfg.set(Config.NAME, "config-test-server-admin-host");
                            Row r = ctx.fetch(cfg);
                            if (r.getString(Config.VALUE) != null  &&  r.getString(Config.VALUE).trim().length() > 0)
                                testServerAdminHost = r.getString(Config.VALUE).trim();
                        }
                        catch (Throwable e) { }
                    }
                    ConfigProperty.adminHost = (testServerAdminHost != null && testServerAdminHost.trim().length() > 0) ? testServerAdminHost :  ConfigProperty.adminHost;

                    // The builder zone defaults to the host row's own zone.
                    // TEST_SERVER_BUILDER_ZONE or the config row overrides it; a non-numeric value
                    // throws in parseLong and lands in the catch below.
                    long theZone = row.getLong(Host.ZONE_ID); // test servers themselves always default from their config'd zone

                    String cfgZone = (String)ConfigProperty.getPropertyMap().get("TEST_SERVER_BUILDER_ZONE");
                    if (cfgZone == null) // fall back to the config table
                    {
                        try
                        {
                            logger.debug("Getting test builder zone from DB");
                            Config cfg = new Config();
                            cfg.set(Config.SECTION, "main");
                            cfg.set(Config.NAME, "config-test-server-builder-zone");
                            Row r = ctx.fetch(cfg);
                            if (r.getString(Config.VALUE) != null  &&  r.getString(Config.VALUE).trim().length() > 0)
                                cfgZone = r.getString(Config.VALUE).trim();
                        }
                        catch (Throwable e) { }
                    }
                    if (cfgZone != null && cfgZone.trim().length() > 0)
                        theZone = Long.parseLong(cfgZone);

                    // The property map is updated only when the zone changes, which keeps the
                    // BUILDER_ZONE text in step with builderZone.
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
                catch (Throwable t)
                {
                    logger.info("TEST SERVER was not configured correctly. Check config-test-server-admin-host and config-test-server-builder-zone.");
                    if (logger.isDebugEnabled())
                        logger.debug("ERROR", t);
                }

            }

            // An external name set earlier is kept. Otherwise the row's value is used, or the
            // lowercased host name when the row has none.
            if (ConfigProperty.externalhostName == null){
                ConfigProperty.externalhostName = externalName == null? ConfigProperty.hostName.toLowerCase() : externalName;
            }

            // Optional columns change the placeholder count. With a non-generic
            // designatedFunction, the function is parameter 8 and host_id moves to 9. The pool id
            // is written into the text, not bound.
            ps = ctx.prepareStatement("UPDATE pps_enum_data_hosts SET license = ?, zone_id = ?, type = 0, status=?, " +
                    "    date_expired = CURRENT_TIMESTAMP + ? UNITS SECOND," +
                    "    external_name = ? , " +
                    "    ticket = ? , " +
                    "    rtmp_sequence = ? " +
                    (designatedFunction != null && !designatedFunction.equals(Host.DESIGNATED_FUNCTION_GENERIC) ? " , designated_function = ? " : "") +
                    (poolId != null ? " , pool_id = " + poolId : "") +
                    "    WHERE host_id = ?");

            ps.setString(1, ConfigProperty.serialKey);
            ps.setLong(2, ConfigProperty.builderZone);
            // Status codes: maintenance gives M, test gives T, and anything else gives A.
            ps.setString(3, "maintenance".equals(status) ? "M" : "test".equals(status) ? "T" : "A");
            // date_expired is set healthCheckInterval seconds ahead of the database clock.
            ps.setLong(4, ConfigProperty.healthCheckInterval);
            ps.setString(5,ConfigProperty.externalhostName );
            // Every registration makes a fresh host ticket: an fcs- prefix plus 20 random
            // characters.
            String ticket = "fcs-" + SecureHashUtil.getRandomString(20);
            ps.setSensitiveString(6, ticket);
            if(ConfigProperty.disableFCS)
            {
                ps.setString(7, null);
            }
            else
            {
                // The /external-host segment of the configured sequence is replaced by this host's
                // external name. With FCS disabled, the column is set to null instead.
                ps.setString(7, TextUtil.replace(ConfigProperty.rtmpSequence, "/external-host", "/" + ConfigProperty.externalhostName)  );
            }
            if (designatedFunction != null && !designatedFunction.equals(Host.DESIGNATED_FUNCTION_GENERIC)) {
                ps.setLong(8, (Long)Host.ENUM_DESIGNATED_FUNCTION.getMap().get(designatedFunction));
                ps.setId(9, m_hostId);
            } else
                ps.setId(8, m_hostId);

            ps.executeUpdate();
            ctx.commitTrans();
            // Host id and ticket are published to ConfigProperty only after the commit.
            ConfigProperty.hostId = m_hostId;
            ConfigProperty.hostTicket = ticket;
            return;
        }
        catch(StatusException.NoData nexc)
        {
            // The transaction from the failed lookup is abandoned, and a new one is opened for the
            // insert.
            ctx.failTrans();
            ctx.beginTrans();

            // The new host id is one more than the largest existing id, or 1 in an empty table.
            // Status is T or A depending on testServer.
            Statement ps = ctx.prepareStatement("INSERT INTO pps_enum_data_hosts (host_id, name, license, type, status, load_factor, " +
                "connections, zone_id, pool_id, designated_function, date_expired) " +
                "SELECT  CASE WHEN COUNT(host_id) = 0 THEN 1 ELSE MAX(host_id)+1 END, " +
                " CAST(? AS NVARCHAR(2048)), CAST(? AS NVARCHAR(2048)), 0, ?, 0, 0, CAST(? AS INT),  " +
                ( poolId==null ? "0" : poolId) + ",   ?, " +
                " CURRENT_TIMESTAMP + ? UNITS SECOND FROM pps_enum_data_hosts");
            ps.setString(1, ConfigProperty.hostName);
            ps.setString(2, ConfigProperty.serialKey);
            ps.setString(3, ConfigProperty.testServer ? "T" : "A" );
            ps.setLong(4, ConfigProperty.builderZone);
            // A null designatedFunction is stored as the generic function.
            if (designatedFunction != null)
                ps.setLong(5, (Long)Host.ENUM_DESIGNATED_FUNCTION.getMap().get(designatedFunction));
            else
                ps.setLong(5, (Long)Host.ENUM_DESIGNATED_FUNCTION.getMap().get(Host.DESIGNATED_FUNCTION_GENERIC));
            ps.setLong(6, ConfigProperty.healthCheckInterval);
            ps.executeUpdate();
            ctx.commitTrans();

            logger.info("registerHost: try again...");

            registerHost(ctx);
        }
        }
    }

    /**
     * Cached block of sequence values for this host. Values from m_currentSequence up to, but not
     * including, m_maxSequence are handed out without the database. Both start at 0, so the first
     * call fetches a block.
     */
    private static long m_currentSequence = 0;
    private static long m_maxSequence = 0;
    /**
     * Each refill reserves at most 100 values from the host's range; an exhausted range is moved
     * up by 10000.
     */
    private static long m_smallIncrement = 100;
    private static long m_largeIncrement = 10000;

    /**
     * Returns the next id from this host's range in pps_sequences, reserving small blocks so each
     * id does not need a database trip. synchronized guards the static counters within this
     * process. Example: a row with start 5000 and end 15000 gives a cached block of 5000 to 5099,
     * writes start 5100 back, and returns 5000.
     */
    public static synchronized long getNextLong() throws Exception
    {
        if (m_currentSequence < m_maxSequence) {
            return m_currentSequence++;
        }
        // Each refill opens its own context and closes it in finally, including on the recursive
        // calls.
        Context ctx = new Context("sequencer");
        try {
            Statement ps = ctx.prepareStatement(
                    "SELECT start_value, end_value " +
                            "FROM pps_sequences WHERE host_id = ?");

            ps.setId(1, m_hostId);
            Row row = ps.getRow();
            m_currentSequence = row.getLong("start-value");
            m_maxSequence = row.getLong("end-value");
            if (m_currentSequence < m_maxSequence) {
                // When fewer than 100 values remain, the block ends at the range end.
                if (m_currentSequence + m_smallIncrement < m_maxSequence) {
                    m_maxSequence = m_currentSequence + m_smallIncrement;
                }
                ps = ctx.prepareStatement("UPDATE pps_sequences SET start_value = ? WHERE host_id = ?");
                ps.setLong(1, m_maxSequence);
                ps.setId(2, m_hostId);
                ps.executeUpdate(); // race condition :-(
                return m_currentSequence++;
            } else {
                // Range used up: this host's range becomes MAX(end_value) over all hosts up to
                // that value plus 10000. The call then recurses to take a block from the new
                // range.
                ps = ctx.prepareStatement("UPDATE pps_sequences SET " +
                        "start_value = (SELECT MAX(end_value) FROM pps_sequences), " +
                        "end_value = (SELECT MAX(end_value) FROM pps_sequences)+? " +
                        "WHERE host_id = ?");
                ps.setLong(1, m_largeIncrement);
                ps.setId(2, m_hostId);
                ps.executeUpdate(); // race condition :-(
                return getNextLong();
            }
        } catch (StatusException.NoData e) {
            // No sequence row for this host: one is inserted starting at the highest end_value in
            // the table. When no host id is known yet, the lowest host_id in pps_enum_data_hosts
            // is used instead, and the recursive call reads or creates that host's row.
            if (null != m_hostId) {
                Statement ps = ctx.prepareStatement(
                        "INSERT INTO pps_sequences (host_id, name, start_value, end_value) " +
                                "SELECT CAST(? AS INT), 'ACL', seq, seq+? FROM (SELECT MAX(end_value) AS seq FROM pps_sequences) a");
                ps.setId(1, m_hostId);
                ps.setLong(2, m_largeIncrement);
                ps.executeUpdate();
            }
            else
            {
                Statement ps = ctx.prepareStatement(
                        "SELECT MIN(host_id) as host_id FROM pps_enum_data_hosts");
            m_hostId = ps.getRow().getId("host-id");
            }
            return getNextLong();
        } finally {
            ctx.close();
        }
    }

    /**
     * Wraps the next sequence value in an Id whose database id is that value.
     */
    public static Id getNextId() throws Exception
    {
        final long id = getNextLong();

        return new Id()
        {
            @Override
            public long getDatabaseId()
            {
                return id;
            }
        };
    }

    // resets the cached sequence values and registers the host again
    public static void resetSequences() {
        // A registration failure is only logged, which leaves m_hostId null; getNextLong then
        // falls back to the lowest host id.
        m_maxSequence = 0;
        m_currentSequence = 0;
        m_hostId = null;
        Context ctx = new Context("sequencer");
        try {
            // populate the host_id
            registerHost(ctx);
        } catch (Exception e) {
           logger.error("Couldn't register host during resetSequences"); 
        } finally {
            try {
                ctx.close();
            }catch (Exception e) {
                logger.error("Exception thrown", e);
            }
        }
    }

    /**
     * Sets this host's status unless its row is in maintenance (M). A or T also extends
     * date_expired 20 seconds past now, X expires the row now, and any other status leaves
     * date_expired unchanged.
     */
    public static void updateFcsHostStatus(Context ctx, String status) throws Exception
    {
        Statement ps = ctx.prepareStatement("UPDATE pps_enum_data_hosts SET status = ? " +
        (status.equals("A") || status.equals("T") ? " , date_expired = (CURRENT_TIMESTAMP + 20 UNITS SECOND) " : "")+
             (status.equals("X") ? " , date_expired = CURRENT_TIMESTAMP " : "")+
             "WHERE name = ? "+
            "    AND status <> 'M' ");
        ps.setString(1, status);
        ps.setString(2, ConfigProperty.hostName);
        ps.executeUpdates();
    }


    /**
     * Full transcript row for a ticket, from the table the c- rule selects.
     */
    public static Row getTranscriptByTicket(Context ctx, String ticket)
        throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT * "
                + (!ticket.contains("c-")  ? " FROM pps_transcripts t": " FROM pps_current_transcripts t")
                + " WHERE t.ticket = ?");

        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }

    public static Row getTranscriptByTicketAndScoId(Context ctx, String ticket, String scoId)
        throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT * "
                + (!ticket.contains("c-")  ? " FROM pps_transcripts t": " FROM pps_current_transcripts t")
                + " WHERE t.ticket = ? AND t.sco_id = ?");

        ps.setSensitiveString(1, ticket);
        ps.setString(2, scoId);
        return ps.getRow();
    }

    /**
     * Finds the sco in the folder of the ticket's transcript sco that has type 15, icon 1 and the
     * given source sco id.
     */
    public static Row getCourseLinkByTicketAndSourceScoId(Context ctx, String ticket, String sourceScoId) throws Exception {
        Statement ps = ctx.prepareStatement(
                "SELECT S.* FROM " +
                    (!ticket.contains("c-") ? "PPS_TRANSCRIPTS T," : "PPS_CURRENT_TRANSCRIPTS T,") +
                    " PPS_SCOS S " +
                "WHERE T.TICKET=? AND T.SCO_ID=S.FOLDER_ID AND S.TYPE=15 AND S.ICON=1 AND S.SOURCE_SCO_ID=?");

        ps.setSensitiveString(1, ticket);
        ps.setString(2, sourceScoId);
        return ps.getRow();
    }

    public static Row getAssetInfoByTicket(Context ctx, String ticket)
        throws Exception
    {
        // The asset is found through the asset_id of the ticket's transcript, in the table the c-
        // rule selects.
        Statement ps = ctx.prepareStatement("SELECT a.asset_id, a.physical_path FROM " +
              (ticket.contains("c-") ? "PPS_CURRENT_TRANSCRIPTS t," : "PPS_TRANSCRIPTS t,") +
              " pps_assets a " +
              "WHERE t.ticket = ? " +
            "    AND t.asset_id = a.asset_id ");
        ps.setSensitiveString(1, ticket);
        return ps.getRow();
    }

    // returns timeout in minutes
    public static long getWebSessionTimeoutByAccount(Context ctx, Id acl) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_WEB_SESSION_TIMEOUT_MINUTES);
        try
        {
            Row row = ps.getRow();
            // A NULL value counts as 0 minutes. A missing field row is rethrown to the caller as
            // NoData.
            return row.isNull("value") ? 0: row.getLong("value");
        }
        catch(StatusException.NoData dexc)
        {
            throw dexc;
        }
    }

    // returns timeout in minutes
    public static long getConnectAppSessionTimeoutByAccount(Context ctx, Id acl) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES);
        try
        {
            Row row = ps.getRow();
            // A NULL value reads as 0 minutes, and a missing row propagates NoData.
            return row.isNull("value") ? 0: row.getLong("value");
        }
        catch(StatusException.NoData dexc)
        {
            throw dexc;
        }
    }
    
    /**
     * True only when the acl's IDP field is exactly the text true. A missing row, a NULL value or
     * any other error reads as false.
     */
    public static boolean isIDPAuthenticated(Context ctx, Id acl) throws Exception
    {
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_acl_fields WHERE acl_id=? AND field_id=?");
        ps.setId(1, acl);
        ps.setLong(2, FieldName.AF_IDP_AUTHENTICATED_USER);
        try
        {
            Row row = ps.getRow();
            String value =row.getString("value");
            if(!value.equals("true")) {
                return false;
            }else {
                return true;
            }
        }
        catch(Exception ex)
        {
           return false;
        }
    }

    /**
     * True when a host row for the sco is in ready or failed status. The status values are written
     * into the SQL text.
     */
    public static boolean meetingShutdown(Context ctx, String scoId) throws Exception
    {
        String sql = "SELECT host_id AS total FROM pps_sco_active_hosts sh WHERE sh.sco_id = ? " +
            "    AND sh.status IN ('" + ScoActiveHost.STATUS_READY + "', '" + ScoActiveHost.STATUS_FAILED + "') ";
        Statement ps = ctx.prepareStatement(SQLServerUtilityQueries.wrapWithExists(sql));
        ps.setString(1, scoId);
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static Row getSessionByCookie(Context ctx, String cookie) throws Exception
    {
        Statement ps = ctx.prepareStatement("select TOP 1 t.transcript_id, us.session_id, p.account_id AS user_account_id, " +
                "s.account_id AS sco_account_id from pps_transcripts t WITH(NOLOCK) " +
                "join pps_user_sessions us WITH(NOLOCK) on t.session_id = us.session_id left join pps_principals p WITH(NOLOCK) on p.principal_id = us.user_id " +
                "left join pps_scos s WITH(NOLOCK) on t.sco_id = s.sco_id where us.session_cookie=? AND t.status = 'I'");
        ps.setSensitiveString(1, cookie);
        return ps.getRow();
    }

    /**
     * Decides who maintains the rollup tables. A dbRollups value of java returns false, so the
     * caller runs its own SQL; no returns true and skips maintenance. Any other value is a
     * statement template: {cmd} is replaced (for example by setparent), the statement runs with
     * the two ids, and true is returned.
     */
    private static boolean handleDBRollups(Context ctx, String cmd, Id p1, Id p2) throws Exception
    {
        if ("java".equals(ConfigProperty.dbRollups))
            return false;

        if ("no".equals(ConfigProperty.dbRollups))
            return true;

        Statement ps = ctx.prepareStatement(ConfigProperty.dbRollups.replaceAll("\\{cmd\\}", cmd));

        ps.setId(1, p1);
        ps.setId(2, p2);

        ps.executeUpdates();
        return true;
    }

    /**
     * Moves acl under parentId in pps_acl_rollup, which holds a row for every acl and each of its
     * ancestors at their distance, with depth 0 for the acl itself. It refuses subtrees larger
     * than dbTransMaxUpdates, removes links to the old ancestors, and rebuilds them from the new
     * parent's rows.
     */
    public static void setParent(Context ctx, Id aclId, Id parentId) throws Exception
    {
        if (handleDBRollups(ctx, "setparent", aclId, parentId))
            return;

        Statement ps = ctx.prepareStatement(
                    "SELECT count(acl_id) AS total FROM pps_acl_rollup " +
                    "WHERE parent_acl_id = ? ");

        ps.setId(1, aclId);
        Row row = ps.getRow();
        long total = row.getLong("total");

        // total counts rows that name aclId as ancestor, including its own depth-0 row. Above the
        // limit, the move fails with a range error on acl-parent.
        if (total > ConfigProperty.dbTransMaxUpdates)
            throw new StatusException.Invalid.Range("acl-parent", 4, 0, (int)ConfigProperty.dbTransMaxUpdates - 1);

        // Removes the acl's links to all its ancestors, keeping its depth-0 row.
        ps = ctx.prepareStatement(
                "DELETE FROM pps_acl_rollup " +
                "WHERE acl_id = ? AND depth <> 0 ");

        ps.setId(1, aclId);
        long totalParentsDeleted = ps.executeUpdates();

        // For each descendant, removes the links to ancestors farther away than aclId itself, that
        // is, those above the acl being moved. Links within the subtree stay.
        ps = ctx.prepareStatement(
            "DELETE FROM pps_acl_rollup " +
            "WHERE acl_id IN " +
            "     (SELECT acl_id FROM pps_acl_rollup WHERE parent_acl_id = ?) " +
            "   AND depth > " +
            "        (SELECT depth " +
            "         FROM pps_acl_rollup r " +
            "         WHERE r.acl_id = pps_acl_rollup.acl_id " +
            "             AND r.parent_acl_id = ?) ");

        ps.setId(1, aclId);
        ps.setId(2, aclId);
        totalParentsDeleted += ps.executeUpdates();

        // Nothing deleted means the acl had no ancestor links and no descendants linked above it.
        // It is then set up as a new leaf: the parent's ancestors one level further, its own
        // depth-0 row, and the parent at depth 1.
        if (totalParentsDeleted == 0) {
            ps = ctx.prepareStatement(
                "INSERT INTO pps_acl_rollup " +
                "   (acl_id, parent_acl_id, depth) " +
                "SELECT ? acl_id, parent_acl_id, depth + 1 FROM pps_acl_rollup " +
                "WHERE acl_id = ? " +
                "    AND depth <> 0 ");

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
        }
        else
        {
            // Otherwise, descendants are linked to the parent's ancestors at parent depth plus
            // child depth plus 1. Example: R is above P at depth 1, and C is below A at depth 1.
            // Moving A under P adds C to R at 3, A to R at 2, A to P at 1 and C to P at 2.
            ps = ctx.prepareStatement(
                    "INSERT INTO pps_acl_rollup " +
                    "   (acl_id, parent_acl_id, depth) " +
                    "SELECT chld.acl_id, parent.parent_acl_id, parent.depth + chld.depth + 1 " +
                    "FROM pps_acl_rollup chld, pps_acl_rollup parent " +
                    "WHERE chld.parent_acl_id = ? " +
                    "    AND parent.acl_id = ? " +
                    "    AND chld.depth <> 0 " +
                    "    AND parent.depth <> 0 ");

            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdates();

            ps = ctx.prepareStatement(
                    "INSERT INTO pps_acl_rollup " +
                    "    (acl_id, parent_acl_id, depth) " +
                    "SELECT ?, parent_acl_id, depth + 1 FROM pps_acl_rollup " +
                    "WHERE acl_id = ? " +
                    "    AND depth <> 0 ");

            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdates();

            ps = ctx.prepareStatement("INSERT INTO pps_acl_rollup (acl_id, parent_acl_id, depth) " +
                "VALUES (?, ?, 1) ");
            ps.setId(1, aclId);
            ps.setId(2, parentId);
            ps.executeUpdate();

            ps = ctx.prepareStatement(
                    "INSERT INTO pps_acl_rollup " +
                    "    (acl_id, parent_acl_id, depth) " +
                    "SELECT acl_id, ?, depth + 1 FROM pps_acl_rollup " +
                    "WHERE parent_acl_id = ? " +
                    "    AND depth <> 0 ");
            ps.setId(1, parentId);
            ps.setId(2, aclId);
            ps.executeUpdates();
        }
    }

    /**
     * Adds principalId to groupId in pps_group_member_rollup. That table records each group a
     * principal belongs to, directly or through other groups. parents holds the chain of group ids
     * as comma-terminated text, and depth holds the chain length. Duplicate-row failures are
     * swallowed at each step.
     */
    public static void addGroupMembership(Context ctx, Id groupId, Id principalId) throws Exception
    {
        if (handleDBRollups(ctx, "addgroup", groupId, principalId))
            return;

        Statement ps = ctx.prepareStatement(
                "INSERT INTO pps_group_member_rollup (group_id, principal_id, parents, depth) " +
                "VALUES (?, ?, ?, ?) ");

        ps.setId(1, groupId);
        ps.setId(2, principalId);
        // Direct membership gets parents set to the group id plus a comma, and depth 1. A
        // principal added to itself gets depth 0, and nothing else is added.
        ps.setString(3, Long.toString(groupId.getDatabaseId()) + ',');
        ps.setLong(4, groupId.getDatabaseId() == principalId.getDatabaseId() ? 0: 1);
        try{
            ps.executeUpdate();
        } catch(StatusException.Invalid.Duplicate e) {
            // Ignore if a row already exists
        }

        if (groupId.getDatabaseId() == principalId.getDatabaseId())
            return;

        // Inherits the group's own groups: for each group above groupId, the principal gets a row
        // whose path is groupId followed by that row's path, one level deeper. Example: with G in
        // H (path H,), adding U to G adds U in G (G,) and U in H (G,H,) at depth 2.
        ps = ctx.prepareStatement(
            "INSERT INTO pps_group_member_rollup (group_id, principal_id, parents, depth) " +
            "SELECT group_id, ?, FN_CONCAT(?, parents), depth + 1 " +
            "FROM pps_group_member_rollup " +
            "WHERE principal_id = ? " +
            "    AND group_id <> principal_id ");

        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) + ',');
        ps.setId(3, groupId);
        try{
            ps.executeUpdates();
        }
        catch(StatusException.NoData  | StatusException.Invalid.Duplicate e) {}

        // If principalId is a group, its members also gain the new groups: each member path is
        // joined with each new path that starts with groupId. Continuing the example, member V of
        // U (path U,) gains G with U,G, at depth 2 and H with U,G,H, at depth 3.
        ps = ctx.prepareStatement(
                    "INSERT INTO pps_group_member_rollup (group_id, principal_id, parents, depth) " +
                    "SELECT par.group_id, chld.principal_id, " +
                    "    chld.parents || par.parents,  " +
                    "    chld.depth + par.depth " +
                    "FROM pps_group_member_rollup par, pps_group_member_rollup chld " +
                    "WHERE par.principal_id = ? and par.parents like ? " +
                    "    AND chld.group_id = ? " +
                    "    AND chld.group_id <> chld.principal_id " +
                    "    AND par.group_id <> par.principal_id ");

        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) + ",%");
        ps.setId(3, principalId);

        try{ 
            ps.executeUpdates();
        }
        catch(StatusException.NoData  | StatusException.Invalid.Duplicate e){}
    }

    /**
     * Undoes addGroupMembership. When principalId has children, it first deletes rows whose path
     * is a member's path joined with one of principalId's paths through groupId. It then deletes
     * principalId's own rows whose path starts with groupId. In the example above, this removes
     * U,G, and U,G,H, for V, then G, and G,H, for U.
     */
    public static void deleteGroupMembership(Context ctx, Id groupId, Id principalId) throws Exception
    {
        if (handleDBRollups(ctx, "delgroup", groupId, principalId))
            return;

        Statement ps = ctx.prepareStatement(
                "DELETE FROM gmr FROM pps_group_member_rollup gmr, pps_principals p " +
                "WHERE " + 
                "   p.principal_id= ?" +
                "   AND p.has_children=1" +
                "   AND (gmr.parents IN " +
                "       (SELECT chld.parents + par.parents " +
                "         FROM pps_group_member_rollup chld, pps_group_member_rollup par" +
                "        WHERE chld.group_id = ? " +
                "           AND par.principal_id = ? " +
                "           AND par.parents like ?)) ");
        ps.setId(1, principalId);

        ps.setId(2, principalId);
        ps.setId(3, principalId);
        ps.setString(4, Long.toString(groupId.getDatabaseId()) + ",%");
        ps.executeUpdates();

        ps = ctx.prepareStatement(
                "DELETE FROM pps_group_member_rollup " +
                "WHERE principal_id = ? and parents like ? ");

        ps.setId(1, principalId);
        ps.setString(2, Long.toString(groupId.getDatabaseId()) + ",%");
        ps.executeUpdates();
    }

    public static Rows listConfigs(Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT SECTION, NAME, VALUE, INIT_VECTOR FROM PPS_CONFIG");
        return ps.getRows();
    }

    public static void updateConfig(Context ctx, String name, String value) throws Exception
    {
        // Matches by name only, so every section holding that name is updated.
        Statement ps = ctx.prepareStatement("UPDATE PPS_CONFIG SET VALUE = ? " +
            "WHERE NAME = ? ");
        ps.setString(1, value);
        ps.setString(2, name);
        ps.executeUpdate();
    }

    public static void updateConfig(Context ctx, String name, String value, String initVector) throws Exception
    {
        // Also replaces INIT_VECTOR with the given value.
        Statement ps = ctx.prepareStatement("UPDATE PPS_CONFIG SET VALUE = ?, INIT_VECTOR = ? " +
            "WHERE NAME = ? ");
        ps.setString(1, value);
        ps.setString(2, initVector);
        ps.setString(3, name);
        ps.executeUpdate();
    }

    public static Row getConfigByName(Context ctx, String name) throws Exception
    {
        Statement ps = ctx.prepareStatement("select pc.section, pc.name, pc.value, pc.init_vector from PPS_CONFIG pc where pc.name=?");
        ps.setString(1, name);
        return ps.getRow();
    }

    public static Rows listConfigsBySection(Context ctx, String section) throws Exception
    {
        // Unlike getConfigByName, this does not select the init vector column.
        Statement ps = ctx.prepareStatement("select pc.section, pc.name, pc.value from PPS_CONFIG pc where pc.section=?");
        ps.setString(1, section);
        return ps.getRows();
    }

    public static Row getLicenseTimeLeft(Context ctx) throws Exception
    {
        // Expiry for the account with id 7 when it is active and its date_expired is not 3000-1-1.
        // days_left is the whole number of days remaining by the database clock.
        Statement ps = ctx.prepareStatement("SELECT date_expired, status, " +
                "     CAST(date_expired - CURRENT_TIMESTAMP AS INT) days_left FROM pps_accounts WHERE account_id = 7 " +
                "    AND date_expired <> '3000-1-1' " +
                "    AND disabled IS NULL ");

        return ps.getRow();
    }
    
    /**
     * Looks up time zone details for an acl's preference row in a context of its own, closed in
     * finally. When no row matches, it logs a warning and returns null.
     */
    public static Row getTimeZone(String id) throws Exception {
        Context ctx = null;
        Row timeZone = null;
        try
        {
            ctx = new Context("TimeZone");
            Statement st = ctx.prepareStatement("SELECT TOP 1 * FROM pps_acl_preferences ap " + "JOIN pps_enum_time_zones tz "
                    + "ON ap.time_zone_id = tz.time_zone_id AND ap.lang = tz.lang_id " + "WHERE ap.acl_id = ?");
            st.setString(1, id);
            timeZone = st.getRow();
        }
        catch(StatusException.NoData nexc)
        {
            // Catching to avoid propagating no-row exception from no results
            logger.warn(String.format("Falied to fetch a time zone info for zone : %s", id));
        }
        finally
        {
            ctx.close();
        }
        return timeZone;
    }
    
    /**
     * Returns the number of the user's sessions that are not yet disabled.
     */
    public static long getUserSessionsCount(Context ctx, Id userId) throws Exception {

        // Compares disabled with the context's date, not with CURRENT_TIMESTAMP as the other
        // session queries do. The count wrapper's result is read from its count column.
        StringBuilder query = new StringBuilder();

        query.append("SELECT session_id ");
        query.append("FROM pps_user_sessions WITH(NOLOCK) ");
        query.append("WHERE user_id=? AND disabled > ?");

        String countQuery = SQLServerUtilityQueries.wrapWithCount(query.toString());

        Statement ps = ctx.prepareStatement(countQuery);

        ps.setId(1, userId);
        ps.setDate(2, ctx.getDate());

        Row countRow = ps.getRow();
        return countRow.getLong("count");
    }
}
