package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.ServiceHost;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains DAL methods for ServiceHost entity.
 * 
 */
public class ServiceHostDAL {
	/**
	 * Increments the connections in db for given service host
	 * on every meeting assignment. 
	 *  
	 * @param ctx
	 * @param host
	 * @throws Exception
	 */
	public static void incrementRequestedConnectionsInDB(Context ctx, Row host) throws Exception {
		// Each assignment adds one to requested_connections so selection stays balanced before the
		// host's next health report. updateInDB resets the value to 0. Deleted hosts are skipped.
		Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts SET requested_connections = requested_connections + 1 "
				+ " WHERE service_host_id = ? " 
				+ " and status != 'D' ");
		
		// When no row matched, for example because the host is deleted or unknown, the update is
		// silently ignored.
		try {
			ps.setId(1, host.getId(ServiceHost.ID));
			ps.executeUpdate();
		}
		catch (StatusException.NoData ex) {
		}		
	}
	
	/**
	 * The first of HOSTS (the active hosts of a service, least loaded first), counted as given one
	 * more connection until its next health report: its id, names, and the address of the name
	 * the setting picks (the internal one, or the external one when it has one); none active:
	 * no-server.
	 */
	public static Row assignHost(Context ctx, Rows hosts, boolean useInternalName) throws Exception {
		if (hosts.rowCount() == 0) {
			throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
		}
		Row host = hosts.iterator().next();
		String name = host.getString(ServiceHost.NAME);
		String externalName = host.isNull(ServiceHost.EXTERNAL_NAME) ? name : host.getString(ServiceHost.EXTERNAL_NAME);
		Row hostInfo = Row.emptyRow();
		hostInfo.set(ServiceHost.ID, host.getId(ServiceHost.ID));
		hostInfo.set(ServiceHost.NAME, name);
		hostInfo.set(ServiceHost.EXTERNAL_NAME, externalName);
		hostInfo.set("ip", InetAddress.getByName(useInternalName ? name : externalName).getHostAddress());
		incrementRequestedConnectionsInDB(ctx, host);
		return hostInfo;
	}

	/**
	 * Get active FMG Service hosts from DB
	 * 
	 * @param ctx current context
	 * 
	 * @returns rows containing FMG service hosts
	 * @throws Exception
	 */
	public static Rows getActiveFMGHostsFromDB(Context ctx, String connectToHost, String excludeHost) throws Exception {
		return getActiveHostsFromDB(ctx, ServiceHost.TYPE_FMG , connectToHost, excludeHost, null);
	}

	/**
	 * Get active Telephony Service hosts from DB
	 * 
	 * @param ctx current context
	 * 
	 * @returns rows containing Telephony service hosts
	 * @throws Exception
	 */
	public static Rows getActiveTelephonyServiceHostsFromDB(Context ctx, String connectToHost, String excludeHost) throws Exception {
		return getActiveHostsFromDB(ctx, ServiceHost.TYPE_TELEPHONY, connectToHost, excludeHost, null);
	}
	
	/**
	 * Get active Cloud Storage Service hosts from DB
	 * 
	 * @param ctx current context
	 * 
	 * @returns rows containing Cloud Service hosts
	 * @throws Exception
	 */
	public static Rows getActiveCloudStorageServiceHostsFromDB(Context ctx, String connectToHost, String excludeHost) throws Exception {
		return getActiveHostsFromDB(ctx, ServiceHost.TYPE_CLOUD_STOR, connectToHost, excludeHost, null);
	}

	/**
	 * Get top FMS service Hosts from the PPS_SERVICE_HOSTS table.
	 *  
	 * @param ctx current context
	 * @param connectToHost host to connect to if specified 
	 * @param excludeHost excludeHost if specified 
	 * @param topCount top count
	 * 
	 * @return rows containing top FMS service hosts
	 * @throws Exception
	 */
	public static Rows getActiveFMSHostsFromDB(Context ctx, String connectToHost, String excludeHost, long topCount) throws Exception {
		return getActiveHostsFromDB(ctx, ServiceHost.TYPE_FMS, connectToHost, excludeHost, new Long(topCount));
	}

	/**
	 * When ACTS categorization by meeting type is disabled, the passed type is ignored and both
	 * ACTS types are searched. The primitive topCount means this overload always applies a TOP
	 * limit.
	 */
	public static Rows getActiveHostsFromDB(Context ctx, String type, String connectToHost, String excludeHost, long topCount) throws Exception {
		Set<String> types = new HashSet<String>();

		if(ConfigProperty.isMeetingTypeBasedACTSCategorizationDisabled) {
			types.add(ServiceHost.TYPE_ACTS_STANDARD);
			types.add(ServiceHost.TYPE_ACTS_WEBRTC);
		} else {
			types.add(type);
		}
		return getActiveHostsFromDB(ctx, types, connectToHost, excludeHost, new Long(topCount));
	}

	/**
	 * Get active service hosts based on 'excludeHost', 'type' and 'top' parameters from the PPS_SERVICE_HOSTS table.
	 * 
	 * @param ctx current context
	 * @param type host type
	 * @param excludeHost excludeHost in exclusion format if applicable
	 * @param topCount top count
	 * @return rows containing active service hosts.
	 * @throws Exception
	 */
	private static Rows getActiveHostsFromDB(Context ctx, String type, String connectToHost, String excludeHost, Long topCount) throws Exception {
		return getActiveHostsFromDB(ctx, Collections.singleton(type), connectToHost, excludeHost, topCount);
	}

	/**
	 * Builds the shared host-selection query. The number of placeholders must match the binding
	 * order below: the excludeHost name first (when non-empty), then one per type, then the
	 * connectToHost name (when non-empty). Changing the order of the appended clauses without
	 * changing the bind order shifts every parameter.
	 */
	private static Rows getActiveHostsFromDB(Context ctx, Set<String> types, String connectToHost, String excludeHost, Long topCount) throws Exception {
		StringBuilder query = new StringBuilder("SELECT");		
		if (topCount != null) {
			// A null topCount leaves out the TOP clause and returns every matching host. Only the
			// FMS path passes a count.
			query.append(" top ").append(topCount.longValue());
		}
		// The ordering key adds confirmed connections to connections requested since the last
		// health report. Two meetings assigned between reports therefore push a host two places
		// down the list.
		query.append(" h.service_host_id, h.name, h.external_name, (h.connections + h.requested_connections) as total_connections ");
		query.append(" FROM pps_service_hosts h WHERE h.date_expired > CURRENT_TIMESTAMP ");
		query.append((excludeHost == null || "".equals(excludeHost)) ? "" : " AND h.name != ? ");
		query.append(" AND h.status IN ('A') AND h.type in (");
		// Emits one placeholder per type, so two types give "?,?". An empty set would produce "IN
		// ()", so callers always pass at least one type.
		query.append(StringUtils.repeat("?", ",", types.size()));
		query.append(") ");
		query.append((connectToHost == null || "".equals(connectToHost)) ? "" : " AND h.name = ? ");	
		query.append(" ORDER BY total_connections asc, h.load_factor asc ");
		
		Statement ps = ctx.prepareStatement(query.toString());
		int index = 1;
		if (excludeHost != null && !"".equals(excludeHost)) {
			ps.setString(index++, excludeHost);
		}
		for (String type : types) {
			ps.setLong(index++, type);
		}
		if (connectToHost != null && !"".equals(connectToHost)) {
			ps.setString(index++, connectToHost);
		}
		try {
			return ps.getRows();
		}
		catch(StatusException.NoData e) {
			throw new StatusException.NoAccess.NoServer(ConfigProperty.lang);
		}
	}
	
	public static Rows getTelephonyServiceHostsFromDB(Context ctx) throws Exception {

		StringBuilder  query = new StringBuilder("Select SERVICE_HOST_ID, NAME, EXTERNAL_NAME, TYPE, STATUS  from PPS_SERVICE_HOSTS where TYPE =? and STATUS !='D' ");
		
		Statement ps = ctx.prepareStatement(query.toString());
		ps.setLong(1, ServiceHost.TYPE_TELEPHONY);
		return ps.getRows();
	}
	
	public static Rows getFMGHealthCheckHostsFromDB(Context healthCheckContext, long expiredFmgHealthCheckDuration) throws Exception {
		return getHealthCheckHostsFromDB(healthCheckContext, ServiceHost.TYPE_FMG, new Long(expiredFmgHealthCheckDuration));
	}

	public static Rows getTelephonyServiceHealthCheckHostsFromDB(Context healthCheckContext, long expiredTSHealthCheckDuration) throws Exception {
		return getHealthCheckHostsFromDB(healthCheckContext, ServiceHost.TYPE_TELEPHONY, new Long(expiredTSHealthCheckDuration));
	}

	public static Rows getCloudStorageServiceHealthCheckHostsFromDB(Context healthCheckContext, long expiredTSHealthCheckDuration) throws Exception {
		return getHealthCheckHostsFromDB(healthCheckContext, ServiceHost.TYPE_CLOUD_STOR, new Long(expiredTSHealthCheckDuration));
	}

	public static Rows getFMSHealthCheckHostsFromDB(Context healthCheckContext, long expiredFMSHealthCheckDuration) throws Exception {
		return getHealthCheckHostsFromDB(healthCheckContext, ServiceHost.TYPE_FMS, new Long(expiredFMSHealthCheckDuration));
	}

	public static Rows getACTSHealthCheckHostsFromDB(Context healthCheckContext, Long expiredHealthDuration) throws Exception {
		StringBuilder query = new StringBuilder(" SELECT h.service_host_id, h.name, h.external_name, h.type, h.date_expired, h.load_factor, h.connections, h.status, h.config_update_required " +
												" FROM pps_service_hosts h " +
												" WHERE  h.type in (?,?) ");
		if(expiredHealthDuration != null) {															 
			query.append(" AND h.date_expired + ( "); 
			query.append(expiredHealthDuration.longValue());
			query.append(" ) UNITS SECOND > CURRENT_TIMESTAMP ");
		}
		query.append(" AND h.status != 'D' "); 
		
		Statement ps = healthCheckContext.prepareStatement(query.toString());
		ps.setLong(1, ServiceHost.TYPE_ACTS_STANDARD);
		ps.setLong(2, ServiceHost.TYPE_ACTS_WEBRTC);
		return ps.getRows();		
	}
	
	private static Rows getHealthCheckHostsFromDB(Context ctx, String type, Long expiredHealthDuration) throws Exception {
		StringBuilder query = new StringBuilder(" SELECT h.service_host_id, h.name, h.external_name, h.type, h.date_expired, h.load_factor, h.connections, h.status, h.config_update_required " +
												" FROM pps_service_hosts h " +
												" WHERE  h.type = ? ");
		if(expiredHealthDuration != null) {															 
			query.append(" AND h.date_expired + ( "); 
			query.append(expiredHealthDuration.longValue());
			query.append(" ) UNITS SECOND > CURRENT_TIMESTAMP ");
		}
		query.append(" AND h.status != 'D' "); 
		
		Statement ps = ctx.prepareStatement(query.toString());
		ps.setLong(1, type);
		return ps.getRows();		
	}

	/**
	 * Update service host in db
	 * 
	 * @param ctx - current context
	 * @param host - service host to be updated
	 * @param state - service host state
	 * @param cpuUsage - cpu usage
	 * @param totalCallLegs - total call legs
	 * @param serverTimeout - server timeout for marking expired
	 * @param isConfigUpdateRequired flag indicating whether update of configuration info is required when the service host sends its health check information
	 */
	public static void updateInDB(Context ctx, Row host, String state, String cpuUsage, String totalCallLegs, String serverTimeout, boolean isConfigUpdateRequired) throws Exception {
		// Any state that matches none of the names below, including a failed state, is written as
		// 'X'. A null state throws further down when it is compared with equalsIgnoreCase.
		String stateChar = "'X'";
		if (ServiceHost.STATUS_FAILED.equalsIgnoreCase(state)) {
			stateChar = "'X'";
		}
		else if (ServiceHost.STATUS_ACTIVE.equalsIgnoreCase(state)) {
			stateChar = "'A'";
		}
		else if (ServiceHost.STATUS_BUSY.equalsIgnoreCase(state)) {
			stateChar = "'B'";
		}
		else if (ServiceHost.STATUS_DELETED.equalsIgnoreCase(state)) {
			stateChar = "'D'";
		}
		else if (ServiceHost.STATUS_MAINTENANCE.equalsIgnoreCase(state)) {
			stateChar = "'M'";
		}
		
		// The state is placed into the SQL text only as one of the fixed literals above, never as
		// raw input. For a failed host the expiry is not extended, so it lapses at its old time.
		// The expiry placeholder is present only when the host is not failed, and the binding
		// below must skip it under the same condition.
		Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts SET status = " + stateChar + " , load_factor = ?, connections = ?, requested_connections = 0, "
				+ "config_update_required = ? "
				+ (state.equalsIgnoreCase(ServiceHost.STATUS_FAILED)? "" :
					", date_expired = CURRENT_TIMESTAMP + ( ? ) UNITS SECOND ")  
				+ " WHERE service_host_id = ? " 
				+ " and status!='D'");

		int index = 1;
		ps.setString(index++, cpuUsage);
		ps.setString(index++, totalCallLegs);
		ps.setLong(index++, isConfigUpdateRequired ? 1L : 0L);
		if (!state.equalsIgnoreCase(ServiceHost.STATUS_FAILED)) {
			ps.setString(index++, serverTimeout);
		}
		// The host id is always the last placeholder, whether or not the expiry placeholder was
		// bound.
		ps.setId(index++, host.getId(ServiceHost.ID));

		try {
			ps.executeUpdate();
		}
		catch (StatusException.NoData ex) {
		}		
	}

	/**
	 * Update ACTS host status in db 
	 * 
	 * @param ctx current context
	 * @param host host to be updated
	 * @param state new state
	 * @param loadFactor new loadFactor
	 * @param cpuUsage new cpuUsage
	 * @param normalConnections new connections count
	 * @param memoryUsage new memoryUsage
	 * @param serverTimeout new serverTimeout
	 * @param isConfigUpdateRequired flag indicating whether update of configuration info is required when the service host sends its health check information
	 * @throws Exception
	 */
	public static void updateACTSStatsInDB(Context ctx, Row host, String state, String loadFactor, String cpuUsage, 
			String normalConnections, String memoryUsage, String serverTimeout, boolean isConfigUpdateRequired) throws Exception {
		
		// Uses the same state mapping as updateInDB: unknown states become 'X'.
		String stateChar = "'X'";
		if (ServiceHost.STATUS_FAILED.equalsIgnoreCase(state)) {
			stateChar = "'X'";
		}
		else if (ServiceHost.STATUS_ACTIVE.equalsIgnoreCase(state)) {
			stateChar = "'A'";
		}
		else if (ServiceHost.STATUS_BUSY.equalsIgnoreCase(state)) {
			stateChar = "'B'";
		}
		else if (ServiceHost.STATUS_DELETED.equalsIgnoreCase(state)) {
			stateChar = "'D'";
		}
		else if (ServiceHost.STATUS_MAINTENANCE.equalsIgnoreCase(state)) {
			stateChar = "'M'";
		}

		// The placeholder order is load, cpu, memory, connections, config flag, then an optional
		// expiry, then the id. The bindings below must follow this order.
		Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts SET status = " + stateChar + " , load_factor = ?, cpu_usage = ?, memory_usage = ?, "
											+ "connections = ?, requested_connections = 0, config_update_required = ? "
											+ (state.equalsIgnoreCase(ServiceHost.STATUS_FAILED)? ""
											: ", date_expired = CURRENT_TIMESTAMP + ( ? ) UNITS SECOND ")
											+ " WHERE service_host_id = ? " 
											+ " and status!='D'");

		int index = 1;
		ps.setString(index++, loadFactor);
		ps.setString(index++, cpuUsage);
		ps.setString(index++, memoryUsage);
		ps.setString(index++, normalConnections);
		ps.setLong(index++, isConfigUpdateRequired ? 1L : 0L);
		if (!state.equalsIgnoreCase(ServiceHost.STATUS_FAILED)) {
			ps.setString(index++, serverTimeout);
		}
		ps.setId(index++, host.getId(ServiceHost.ID));

		try {
			ps.executeUpdate();
		}
		catch (StatusException.NoData ex) {
		}		
		
	}
	
	/**
	 * Registers by name and type or refreshes the row. A deleted host that registers again comes
	 * back as busy ('B'), not active. The first update runs without the lock, which keeps
	 * re-registration cheap. Only a miss enters the lock, repeats the update in case another
	 * thread inserted the row, and then inserts.
	 */
	private static long registerInDB(Context ctx, ActionRequest req, ActionResponse resp, String type, String serverTimeout, String name, String externalName, Object lock)throws Exception{
		// the host may already be registered, so first try to refresh its timeout
		try {
			Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts "
					+ " SET date_expired = CURRENT_TIMESTAMP + ? UNITS SECOND, "
					+ (externalName == null ? "" : "external_name = ?, ")
					+ " config_update_required=1, "
					+ " status = (CASE WHEN STATUS = 'D' THEN 'B' ELSE status END) " 
					+ " WHERE name = ? AND type = ? ");
			int index = 1;
			ps.setString(index++, serverTimeout);
			if (externalName != null) {
				ps.setString(index++, externalName);
			}
			ps.setString(index++, name);
			ps.setLong(index++, type);
			ps.executeUpdate();
		}		
		catch (StatusException.NoData ex) {
			
			synchronized (lock) {
			
			//ignoring exception and try to register service host
			try { 					
				Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts "  
						+ " SET date_expired = CURRENT_TIMESTAMP + ? UNITS SECOND, "
						+ (externalName == null ? "" : "external_name = ?, ")
						+ " config_update_required=1,  " 
						+ " status = (CASE WHEN STATUS = 'D' THEN 'B' ELSE status END) " 
						+ " WHERE name = ? AND type = ? ");
				int index = 1;
				ps.setString(index++, serverTimeout);
				if (externalName != null) {
					ps.setString(index++, externalName);
				}
				ps.setString(index++, name);
				ps.setLong(index++, type);
				ps.executeUpdate();
			}
			catch (StatusException.NoData exe) {
				int index = 1;
				// The new id is MAX + 1, or 1 for an empty table, computed inside the same
				// statement. Two inserts are kept apart only by the shared lock object within this
				// process. New hosts start busy with zero load, and config_update_required is set
				// to 1.
				Statement ps = ctx.prepareStatement("INSERT INTO pps_service_hosts "
						+ " (service_host_id, name, "
						+ (externalName == null ? "" : "external_name, ")
						+ " type, status, load_factor, cpu_usage, memory_usage, connections, date_expired, config_update_required) "
						+ " SELECT  CASE WHEN COUNT(service_host_id) = 0 THEN 1 ELSE MAX(service_host_id)+1 END,  ?, "
						+ (externalName == null ? "" : "?, ")
						+ " ?, 'B', 0, 0, 0, 0,  "
						+ " CURRENT_TIMESTAMP + ? UNITS SECOND, 1 "
						+ "  FROM pps_service_hosts");
				ps.setString(index++, name);
				if (externalName != null) {
					ps.setString(index++, externalName);
				}
				ps.setLong(index++, type);												
				ps.setString(index++, serverTimeout);
				ps.executeUpdate();
			}
			}
		}		

		// Reads the id back by name and type, so both the update path and the insert path return
		// the stored id.
		return getHostId(ctx, name, type).getId(ServiceHost.ID).getDatabaseId();
	}
	
	/**
	 * Register FMS service
	 * 
	 * @param ctx - current context
	 * @param name - host name
	 * @throws Exception
	 */
	public static long registerFMSInDB(Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, Object lock) throws Exception{
				
		return registerInDB(ctx, req, resp, ServiceHost.TYPE_FMS, ConfigProperty.fmsStreamingServiceTimeout, name, externalName, lock);		
	}
	
	/**
	 * Register ACTS service host.
	 * 
	 * @param ctx
	 * @param req
	 * @param resp
	 * @param name
	 * @param externalName
	 * @param lock
	 * @param serviceHost
	 * @return new registered serviceHost id.
	 * @throws Exception
	 */
	public static long registerACTSInDB(Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, Object lock, String serviceHost) throws Exception{
		return registerInDB(ctx, req, resp, serviceHost, ConfigProperty.actsServiceTimeout, name, externalName, lock);
	}
	
	/**
	 * Register FMG service
	 * 
	 * @param ctx - current context
	 * @param name - host name
	 * @throws Exception
	 */
	public static long registerFMGInDB(Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, Object lock) throws Exception{
	
		return registerInDB(ctx, req, resp, ServiceHost.TYPE_FMG, ConfigProperty.fmgServerTimeout, name, externalName, lock);
	}
	/**
	 * Register Telephony service
	 * 
	 * @param ctx - current context
	 * @param name - host name
	 * @throws Exception
	 */
	public static long registerTelephonyServiceInDB(Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, Object lock) throws Exception{
		return registerInDB(ctx, req, resp, ServiceHost.TYPE_TELEPHONY, ConfigProperty.telephonyServiceTimeout, name, externalName, lock);
	}
	
	/**
	 * Register Cloud Storage Server
	 * 
	 * @param ctx - current context
	 * @param name - host name
	 * @throws Exception
	 */
	public static long registerCloudStorageServiceInDB(Context ctx, ActionRequest req, ActionResponse resp, String name, String externalName, Object lock) throws Exception{
		// Cloud storage registration uses the telephony service timeout.
		return registerInDB(ctx, req, resp, ServiceHost.TYPE_CLOUD_STOR, ConfigProperty.telephonyServiceTimeout, name, externalName, lock);
	}
	
	/**
	 * Get host id for given host name
	 * 
	 * @param ctx - current context
	 * @param name - host name
	 * @param type - host type
	 * @throws Exception
	 */	
	public static Row getHostId(Context ctx, String name, String type) throws Exception {		

		Statement fetchHostIdStatement = ctx.prepareStatement(" SELECT service_host_id from pps_service_hosts " 
																								+" where name = ? and type = ? ");
		fetchHostIdStatement.setString(1, name);
		fetchHostIdStatement.setLong(2, type);
		return fetchHostIdStatement.getRow();
	}

	
	public static void removeHostFromDB(Context ctx, String name, String type) throws Exception {
		try{			
			Statement ps = ctx.prepareStatement("Update pps_service_hosts  set status='D' where name=? and type=? ");
			ps.setString(1, name );
			ps.setLong(2, type);
			ps.executeUpdate();
		} catch (StatusException.NoData ex) {
		}
	}

	public static void removeACTSHostFromDB(Context ctx, String name) throws Exception {
		try{			
			// Marks the name deleted under either ACTS type in one statement.
			Statement ps = ctx.prepareStatement("Update pps_service_hosts  set status='D' where name=? and type in (? , ?) ");
			ps.setString(1, name );
			ps.setLong(2, ServiceHost.TYPE_ACTS_STANDARD);
			ps.setLong(3, ServiceHost.TYPE_ACTS_WEBRTC);
			ps.executeUpdate();
		} catch (StatusException.NoData ex) {
		}
	}
	
	/**
	 * Update service host status in db
	 * 
	 * @param ctx
	 * @param hostId
	 * @param state
	 * @throws Exception
	 */
	public static void updateServiceHostStatus(Context ctx, long hostId, String state) throws Exception {
		String stateChar = "'X'";
		if (ServiceHost.STATUS_FAILED.equalsIgnoreCase(state)) {
			stateChar = "'X'";
		}
		else if (ServiceHost.STATUS_ACTIVE.equalsIgnoreCase(state)) {
			stateChar = "'A'";
		}
		else if (ServiceHost.STATUS_BUSY.equalsIgnoreCase(state)) {
			stateChar = "'B'";
		}
		else if (ServiceHost.STATUS_DELETED.equalsIgnoreCase(state)) {
			stateChar = "'D'";
		}
		else if (ServiceHost.STATUS_MAINTENANCE.equalsIgnoreCase(state)) {
			stateChar = "'M'";
		}
		// The status literal comes from the fixed mapping above. Deleted hosts are never revived
		// here.
		Statement ps = ctx.prepareStatement(" UPDATE pps_service_hosts SET status = "+ stateChar
				+" WHERE service_host_id = ?  and status!='D'");
		ps.setLong(1, hostId);
		
		try {
			ps.executeUpdate();
		}
		catch (StatusException.NoData ex) {
		}
	}
}
