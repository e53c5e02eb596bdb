package com.adobe.connect.dal;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.Tree;
import java.util.Date;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database access for SCOs and related seminar, license and transcript data.
 */
public class ScoDAL {

	private static final Logger logger = LogManager.getLogger(ScoDAL.class);

		
	/**
	 * Any failure, including an empty result, is caught and turns into a null return. Callers
	 * can't tell a database error from no matching session.
	 */
	public static Row getAssociatedSeminarSessionForSeminar(Context ctx, Id seminarId, Date startDate, long seminarLaunchBuffer) throws Exception 
		{
			Row result = null;
				 
		      	try{

		      		// The window runs from startDate to startDate plus the launch buffer in
		      		// seconds, e.g. a 900 buffer gives a 15-minute window. A session matches when
		      		// it began at or before the window end and has not ended by startDate.
		      		Date buffedStartDate = new Date(startDate.getTime() + (seminarLaunchBuffer * 1000));
		      		String sql = 
		      				"select a.sco_id , a.account_id , a.folder_id, a.name, a.url_path, a.date_begin, a.date_end from pps_scos a WITH (NOLOCK) where a.source_sco_id = ? "
		    		        + " and (a.type = ? or a.type=?) "
		    		        + " and ( a.date_begin <= ? and ? <= a.date_end ) "
		    		        + " and disabled is NULL ";
		    		
		    		Statement ps = ctx.prepareStatement(sql);
		    		ps.setId(1, seminarId);
		    		ps.setLong(2, Sco.TYPE_EVENT );
		    		ps.setLong(3, Sco.TYPE_SEMINAR_SESSION );
		    		ps.setDate(4, buffedStartDate);
		    		ps.setDate(5, startDate);

		    		result = ps.getRow();
		    	}catch(Exception e){
		    		// nothing to do here.. Results will be null. 
		    	}
		    return result;
		}
		
	
		
		public static Row getAccountDetails(Context ctx, long accountid) throws Exception 
		{
			String sql = "select account_id as accountid, name, domain_name as domainname from pps_accounts WITH (NOLOCK) "
				       + "where account_id=?";
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);
		    return ps.getRow();
		}
		
		public static Rows getLicenseForAccount(Context ctx, long accountid) throws Exception 
		{
			
		    // Only licenses held in folders under the account's seminars tree are returned, and
		    // only those with a per-meeting concurrent-user quota or a named-webinar quota.
		    String sql = "select s.sco_id as licid, s.account_id as acctid, s.name, q.date_begin, q.date_end, q.limit, q.quota_id from pps_scos s WITH (NOLOCK) , "
		               + "pps_acl_quotas q WITH (NOLOCK) "
		               + "where sco_id in "
		               + " ( select sco_id from pps_scos WITH (NOLOCK) "
		               + "where folder_id in "
		               + " (select sco_id from pps_scos s WITH (NOLOCK) , pps_trees t WITH (NOLOCK) "
		               + " where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' and s.account_id=?"
		               + " )"
		               + ") and s.sco_id=q.acl_id and (q.quota_id=? or q.quota_id=?) and disabled IS NULL order by licid asc";		 
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);
			ps.setLong(2, AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
			ps.setLong(3, AclQuota.TYPE_NAMED_WEBINAR);			
		    return ps.getRows();
		}
		
		public static Rows findAllSeminarsWithinTimeFrame(Context ctx, long accountid) throws Exception 
		{
		    // Three levels are walked here: seminars tree, then license folders, then seminars.
		    // The time-frame name does not match the code, since no date filter is applied.
		    String sql = " SELECT sco_id as semid, account_id, folder_id as semlicid, name, url_path, date_begin, date_end  " +
		    		     "from pps_scos WITH (NOLOCK) where folder_id in  " + 
		    		     " (select sco_id from pps_scos WITH (NOLOCK) where folder_id in " + 
		    		     " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK)"+
		    		     " where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' and s.account_id=? " +
		    		     " )" +
		    		     ")and disabled IS NULL";		 
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setLong(1, accountid);			
			
			return ps.getRows();
		}
		
		public static Rows findAllSessionsWithinTimeFrame(Context ctx, long accountid, Date startDate, Date endDate,  int loadvalue, boolean excludeCanceledEvents) throws Exception 
		{
			// Look up the field id of the expected-load field
			String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
			Statement ps1  = ctx.prepareStatement(fieldsql);
			ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
			
			long field_id = 0;
			
	        // If the field-name lookup finds no row or fails, 311 is used as the field id.
	        try
	        {
	        	Row row = ps1.getRow();
	        	field_id = row.getLong("field-id");
	        }catch(Exception e){
	        	// fall back to the default field id
	        	field_id=311L;
	        }
	        
			StringBuilder query = new StringBuilder();
			query.append("SELECT p.sco_id as sessionid, p.account_id, p.SOURCE_SCO_ID as semid, p.name, p.url_path, p.date_begin, ");
			query.append(" p.date_end, p.type as session_type, p.date_modified, cast(paf.value as int) as expload  from pps_scos p WITH (NOLOCK) ");

                        // The join and its status condition are added only together. The status
                        // placeholder is then bound last in both branches.
                        if(excludeCanceledEvents){
                         query.append("LEFT JOIN pps_event_details ed on p.sco_id = ed.event_id");
                        } 
			query.append(", pps_acl_fields paf WITH (NOLOCK) where ( ");
			// An accountid of zero or less searches all accounts.
			if(accountid > 0){ 
				query.append(" p.account_id=? and ");
			}			
			// A session matches if it lies wholly inside the window or wholly spans it. A session
			// that only partly overlaps one edge is not returned.
			query.append(" (( date_begin >= ? "); 
			query.append(" and date_end <= ? ) " );
			query.append(" or ( date_begin <= ?"); 
			query.append(" and date_end >= ? )) " );
			query.append(" and (type =? or type=? ) ");
			query.append(" and disabled IS NULL ) ");
			query.append(" and (paf.acl_id = p.sco_id ");
			query.append(" and field_id=?");
			query.append(" and value is not null ");
			// The load value is concatenated into the SQL, not bound, so it adds no placeholder. A
			// value of zero or less drops the filter.
			if(loadvalue > 0){
				query.append(" and cast(paf.value as int) > " + loadvalue);
			}
                        if(excludeCanceledEvents){
                          query.append(" and (ed.EVENT_ID IS NULL or ed.EVENT_STATUS = ?)");
                        }
			query.append(" ) ");
			
			Statement ps = ctx.prepareStatement(query.toString());  
			 
			
			// The placeholder numbers shift by one depending on whether the account filter was
			// added. Both branches must follow the order in which the query builder appended the
			// placeholders.
			if(accountid > 0){ 
				ps.setLong(1, accountid);
				ps.setDate(2, startDate);
				ps.setDate(3, endDate);
				ps.setDate(4, endDate);
				ps.setDate(5, startDate);
				ps.setLong(6, Sco.TYPE_EVENT);
				ps.setLong(7, Sco.TYPE_SEMINAR_SESSION);
				ps.setLong(8, field_id);
                                if(excludeCanceledEvents){
                                   ps.setLong(9, EventDetail.EVENT_STATUS_NOT_CANCELLED);
                                }
			}else{
				ps.setDate(1, startDate);
				ps.setDate(2, endDate);
				ps.setDate(3, endDate);
				ps.setDate(4, startDate);
				ps.setLong(5, Sco.TYPE_EVENT);
				ps.setLong(6, Sco.TYPE_SEMINAR_SESSION);
				ps.setLong(7, field_id);
                                if(excludeCanceledEvents){
                                   ps.setLong(8, EventDetail.EVENT_STATUS_NOT_CANCELLED);
                                }
			}
			return ps.getRows();
		}
		/**
		 * - Get the list of people who actually attended the sessions (count them )
		 * 
		* - Status is C, P, F or I: date_created <= session end and ISNULL(date_closed, date_created+sessionSeconds) >= session start  
		* 
		* @param ctx
		* @param seminarId the session
		 * @param sessionBegin 
		 * @param sessionEnd 
		* @return participants
		* @throws Exception
		*/
		
		public static long getConcludedSeminarSessionParticipants(Context ctx, Id seminarId,  Date sessionBegin, Date sessionEnd) throws Exception{
			long participants = 0;
			
			// Anonymous attendees have no principal, so the negated session id serves as their
			// key. Negating it keeps those keys from colliding with real principal ids in the
			// distinct count.
			StringBuffer sqlStrBfr = new StringBuffer("select count(DISTINCT ISNULL(pts.principal_id, -pts.session_id)) as participants ");
			sqlStrBfr.append("from pps_transcripts pts WITH (NOLOCK) ");
			sqlStrBfr.append("where pts.sco_id = ? ");
			sqlStrBfr.append("  and pts.asset_id is not NULL ");
			sqlStrBfr.append("  and pts.status in ('C', 'P', 'F', 'I') ");
			sqlStrBfr.append("  and pts.date_created <= ? ");
			// A transcript counts when its span overlaps the session. With no close date, its span
			// ends one session length after it was created.
			sqlStrBfr.append("  and ISNULL(pts.date_closed, DATEADD(SECOND, ?, pts.date_created)) >= ? ");
			Statement ps = ctx.prepareStatement(sqlStrBfr.toString());
			ps.setId(1, seminarId);
			ps.setDate(2, sessionEnd);
			// The duration is in whole seconds and is used to stand in for date_closed on
			// transcripts that are still open. For example, a 10:00 to 11:30 session gives 5400.
			long duration = (sessionEnd.getTime() - sessionBegin.getTime()) / 1000;
			ps.setLong(3, duration);
			ps.setDate(4, sessionBegin);
			participants = ps.getRow().getLong("participants");
				
			if (participants == 0)
					logger.info("No transcript records were found for seminar "  
								+ seminarId.getDatabaseId() 
								+ " between " + sessionBegin + " and " + sessionEnd);
			return participants;	
		}
		
		
		public static Rows getSeminarSessionAssetIds(Context ctx, Id seminarId,  Date sessionBegin, Date sessionEnd) throws Exception
		{
			String sql = 
					"select distinct asset_id" + 
					" from pps_transcripts pts WITH (NOLOCK)" + 
					" where pts.sco_id=?" + 
					" and (pts.date_created between ? and ?)" + 
					" and pts.status='C' ";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,seminarId);
			ps.setDate(2, sessionBegin);
			ps.setDate(3, sessionEnd);			
			return ps.getRows();
			
		}
		
		/** 
		 * get the next session 
		 * @param ctx
		 * @param seminarId Seminar ID
		 * @param startTime Session Start Time
		 * @param sessionId Current session ID
		 * @return the next session, or null
		 */
		public static Row getNextSeminarEventSession(Context ctx, Id seminarId, Date startTime, String sessionId) {
			Row row = null;

			String sql = "select top (1) * from pps_scos p WITH (NOLOCK)" 
					+ " where p.source_sco_id=?"
					+ " and  (p.Type = ? or p.type= ? ) "
					+ " and p.disabled IS NULL" 
					+ " and p.date_begin>= ?" 
					+ (!TextUtil.isBlankOrNull(sessionId) ? " and sco_id != ?" : "") // if current is not passed, then it will fetch current or it's upcoming		
					+ " order by p.date_begin asc ";

			try {

				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);
				if (!TextUtil.isBlankOrNull(sessionId)) {
					ps.setLong(5, sessionId);
				}
				row = ps.getRow();

			} catch (Exception e) {
				logger.info("getNextSeminarEventSession: error " + e.getMessage());
			}
			return row;

		}
		
		/**
		 * get the next large 'event' session.
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the next large session, or null
		 */
		public static Row getNextUpcomingLargeSeminarEventSession(Context ctx, Id seminarId, Date startTime) {
			Row row = null;
			String sql = "select top (1) * from pps_scos p WITH (NOLOCK), pps_acl_fields paf WITH (NOLOCK)" 
					+ " where p.source_sco_id=?"
					+ " and  (p.Type = ? or p.type= ? ) " 			
					+ " and p.disabled IS NULL"
					+ " and p.date_begin>= ?"		
					+ " and (p.sco_id=paf.acl_id and cast(paf.value as int) >=600)"	// only sessions whose field value is at least 600
					+ " order by p.date_begin asc ";
			
			try {
	
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);		
				
				row = ps.getRow();	
	
			} catch (Exception e) {
				logger.info("getNextSeminarEventSession: error " + e.getMessage());	
			}
	
			return row;			
	
		}
		
		/**
		 * This is to get an ongoing or the next upcoming session,
		 * with its value of field 311.
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the session, or null
		 */
		public static Row getOngoingOrUpcommingSession(Context ctx, Id seminarId, Date startTime) {
			Row row = null;
	
			// The outer join keeps sessions that have no field-311 value, in which case VALUE is
			// null. Ordering by end time picks the ongoing session before any upcoming one.
			String sql = " select top 1 p.SCO_ID ,paf.VALUE from pps_scos p WITH (NOLOCK) "
					+" LEFT OUTER JOIN pps_acl_fields paf WITH (NOLOCK) on p.SCO_ID=paf.ACL_ID and paf.FIELD_ID=311 " 
					+" where p.source_sco_id=?"
					+" and (p.type = ? or p.type= ? )"  
					+ " and p.disabled IS NULL" 
					+ " and p.DATE_END >= ?"
					+ " order by p.DATE_END asc ";
			
			try {
	
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, seminarId);
				ps.setLong(2, Sco.TYPE_EVENT);
				ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4, startTime);
				row = ps.getRow();
	
			} catch (Exception e) {
				logger.info("getNextOngoingOrUpcommingSession: error ", e);
			}
			
			return row;		
	
		}
		
		
		/** 
		 * @param ctx
		 * @param seminarId
		 * @param startTime
		 * @return the previous session, or null
		 */
		
		public static Row getPreviousSeminarEventSession(Context ctx, Id seminarId, Date startTime){
			
			Row row=null;
			// "Previous" means a session that ended by startTime. Among those, the latest by start
			// time is chosen.
			String sql="select top (1) * from pps_scos p WITH (NOLOCK) where p.source_sco_id=? and  (p.Type = ? or p.type= ? ) " 					
					+" and p.disabled IS NULL and p.date_end <= ? order by p.date_begin desc ";
			
			try{
				
				Statement ps=ctx.prepareStatement(sql);
				ps.setId(1,seminarId);
				ps.setLong(2,Sco.TYPE_EVENT);
				ps.setLong(3,Sco.TYPE_SEMINAR_SESSION);
				ps.setDate(4,startTime);
				row=ps.getRow();
				
				
			}catch(Exception e){
				logger.info("getPreviousSeminarEventSession: error " + e.getMessage());
			}
			return row;
			
		}

		
			
		public static Row getNextSeminarLicenseEventSession(Context ctx, Id licenseId, int minOffset, Id seminarSessionId) throws Exception {
			Row row = null;
			
	        String sql = "select top 1 * from PPS_SCOS WITH (NOLOCK) where SOURCE_SCO_ID in ( "
	        	+ "select sco_id from PPS_SCOS S WITH (NOLOCK) where FOLDER_ID = ? "
	        	+ "and S.DISABLED IS NULL AND S.TYPE = 3 AND S.ICON = 3) "
	        	+ "and (TYPE = ? or TYPE = ?) "
	        	+ "and DISABLED IS NULL "
	        	+ "and DATE_BEGIN >= DATEADD(mi, " + minOffset + ", GETUTCDATE()) " 
	        	+ (seminarSessionId != null ? "and SCO_ID != ? " : "") 
	        	+ "order by DATE_BEGIN ASC"; 
	        	
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, licenseId);
			ps.setLong(2, Sco.TYPE_EVENT);
			ps.setLong(3, Sco.TYPE_SEMINAR_SESSION);
			if (seminarSessionId != null) {
				ps.setId(4, seminarSessionId);
			}		
			
	        // A missing row or a query error both yield null. Preparing and binding the statement
	        // are still allowed to throw.
	        try
	        {
	        	row = ps.getRow();		
	        }catch (Exception e) {
	        	// nothing to do here .. as it may throw exceptions
	        }
	        
			return row;	
			
		}

		
		public static long getSeminarSessionExtensionCount(Context ctx, Id sessionId)throws Exception{
			
			long result=0;
			
			String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
			Statement ps1  = ctx.prepareStatement(fieldsql);
			ps1.setString(1, FieldName.AF_SEMINAR_EXTENSION_COUNT);
			
			long field_id = 0;
			// If the lookup of the extension-count field fails, 331 is used as the field id.
			try{
				Row row = ps1.getRow();
	        	field_id = row.getLong("field-id");
			}catch(Exception e ){
				field_id=331L;
			} 
			
			String sql="select cast(pps_acl_fields.value as int) as count from pps_acl_fields where acl_id =? and field_id=? ";
			Statement ps =ctx.prepareStatement(sql);
			ps.setId(1,sessionId);
			ps.setLong(2,field_id);
			// If the session has no extension-count value or the read fails, the count stays 0.
			try{
				Row row = ps.getRow();
				result=row.getLong("count");
			}catch(Exception e){
				//do nothing
			}
			
			
			return result;
			
		}
		/**
		 * Checks the permission on user level:
		 * whether the user, through any of its groups, has Host
		 * permission on any item in the license folder.
		 * @param ctx
		 * @param licenseId
		 * @return true if such a permission exists
		 */
		public static boolean isUserMeetingHostUnderLicense(Context ctx, Id licenseId){
			boolean ret= false;
			
			try{
				String sql = " select TOP 1 * from pps_acl_entries pae WITH (NOLOCK) "
					        + " where pae.acl_id in ( select sco_id from pps_scos WITH (NOLOCK) where folder_id=  ?) "
					        + " and pae.principal_id in  (select GROUP_ID from pps_group_member_rollup pgmr WITH (NOLOCK) where pgmr.principal_id=?) "
					        + " and pae.permission_id=? ";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, licenseId);
				ps.setId(2, ctx.getUser());
				ps.setLong(3, AclEntry.HOST);
							
				// getRow is relied on to throw when there is no row. Reaching the next line
				// therefore means some matching entry exists, and any error yields false.
				ps.getRow();
				ret=true;
			}catch (Exception e) {
				logger.info("Seminars not found with host permission for user message: " + e.getMessage());
			}
			
			return ret;
			
			
		}
		
		
		


		public static Boolean hasUserCreatedMeetings(Context ctx, Boolean includeDeleted) throws Exception {
				
			String sql = "SELECT TOP 1 a.sco_id, a.name, a.url_path FROM pps_scos a INNER JOIN pps_acls b ON a.sco_id=b.acl_id WHERE "
					+ "b.owner_principal_id=? AND a.icon = ? AND a.account_id = ? " 
					+ (includeDeleted ? "" : " AND disabled is NULL");   
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, ctx.getUser());
			ps.setLong(2,Sco.ICON_MEETING ); 
			ps.setId(3, ctx.getAccount());
			// All matching rows are fetched even though TOP 1 keeps it to at most one, so the
			// count is either 0 or 1.
			return (ps.getRows().rowCount() > 0) ;
	}

		/**
		 * Sets the url_path of the given sco.
		 * @param ctx
		 * @param id
		 * @param urlPath
		 * @throws Exception
		 */
		public static void updateScoURL(Context ctx, Id id, String urlPath) throws Exception {
			String sql = " UPDATE pps_scos SET url_path=? WHERE sco_id=?"; 
			Statement ps = ctx.prepareStatement(sql);
			ps.setString(1, urlPath);
			ps.setId(2, id);
			ps.executeUpdate();
		};

		public static boolean hasRoomRecordings(Context ctx, Id roomScoId) throws Exception
		{
			Rows roomRecordings = getRoomRecordings(ctx, roomScoId, true);
			boolean result = (roomRecordings.rowCount() > 0);
			return result;
		}
		
		
		
		
		public static Rows getRoomRecordings(Context ctx, Id roomScoId)  throws Exception {
			return getRoomRecordings(ctx, roomScoId, false);
		}
		
		private static Rows getRoomRecordings(Context ctx, Id roomScoId, boolean getAnySco)  throws Exception{
			
			String sqlPattern = "SELECT %s SCO_ID FROM PPS_SCOS WHERE FOLDER_ID=? AND ICON IN (?, ?) AND DISABLED IS NULL";
			
			// Limiting to one row is enough when only the existence of a recording is needed.
			String sqlTop = (getAnySco ? "TOP 1" : "");
			String sql= String.format(sqlPattern, sqlTop);
			
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1, roomScoId);
			ps.setLong(2, Sco.ICON_ARCHIVE);
			ps.setLong(3, Sco.ICON_MP4_ARCHIVE);
			return ps.getRows();
		}

		/**
		 * To check if the tree is  VC or meeting or training
		 * @param ctx
		 * @param sco
		 * @return the tree type, or null if none is found
		 * @throws Exception
		 */
		public static String getTreeTypeOfSco(Context ctx, Id sco) throws Exception {
			Statement ps = ctx.prepareStatement("SELECT top 1 * FROM pps_trees WITH (NOLOCK) WHERE tree_id IN     (SELECT parent_acl_id      " + 
											    "FROM pps_acl_rollup WITH (NOLOCK)      WHERE acl_id = ?) ");
			ps.setId(1, sco);
			try{
			// No matching tree gives null. Any other status error still propagates.
			return ps.getRow().getString(Tree.TYPE);
			}catch(StatusException.NoData e){
				return null;
			}
		}
		
		public static Row getScoByNameAndFolder(Context ctx, String name, Id folderSco) throws Exception {
		    String sql = "SELECT *"
		              + " FROM PPS_SCOS "
		              + " WHERE FOLDER_ID = ? "
		              + " AND NAME = ? AND DISABLED IS NULL";

		    Statement ps = ctx.prepareStatement(sql);
		    ps.setId(1, folderSco);
		    ps.setString(2, name);
		    return ps.getRow();
		}
		
		public static Row getNamedVCLicenseSco(Context ctx, Id account)
				throws Exception {
			Row tree = getTreeByType(ctx, Tree.TYPE_COURSE, account);
			String sql = "SELECT * FROM PPS_SCOS WITH (NOLOCK)" + 
						 " WHERE ACCOUNT_ID = ? AND "
						 + "FOLDER_ID="
						 + " ? AND "
						 + "TYPE=? AND "
						 + "ICON=?";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,account);
			// The tree row from getTreeByType is dereferenced without a check, so an account
			// without a course tree fails here.
			ps.setId(2, tree.getId(Tree.ID));
			ps.setLong(3,Sco.TYPE_NAMEVC_LICENSE);
			ps.setLong(4,Sco.ICON_NAMEDVC_LICENSE);
			return ps.getRow();
		}

		
		public static Row getNamedVCLicenseQuota(Context ctx, Id account)
				throws Exception {
			Row tree = getTreeByType(ctx, Tree.TYPE_COURSE, account);
			String sql = "SELECT * FROM PPS_ACL_QUOTAS WITH (NOLOCK) WHERE ACL_ID IN "
						 + "(SELECT SCO_ID FROM PPS_SCOS WITH (NOLOCK) "
						 + "WHERE ACCOUNT_ID = ? AND "
						 + "FOLDER_ID="
						 + " ? AND "
						 + "TYPE=? AND "
						 + "ICON=? "
						 + "AND DISABLED IS NULL)";
			Statement ps = ctx.prepareStatement(sql);
			ps.setId(1,account);
			ps.setId(2, tree.getId(Tree.ID));
			ps.setLong(3,Sco.TYPE_NAMEVC_LICENSE);
			ps.setLong(4,Sco.ICON_NAMEDVC_LICENSE);
			return ps.getRow();
		}

		public static Row getNamedVirtualClassroomInfo(Context ctx, Id roomId) {
			Row result = null;
			try {
				String sql = "SELECT * FROM PPS_NAMEDVC_ROOMS WITH (NOLOCK) "
						+ "WHERE ROOM_ID = ? ";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, roomId);
				result = ps.getRow();
			} catch (Exception e) {
				//This is not an NVC room
			}
			return result;
		}

		
		public static Transcript getTranscriptById(Context ctx, Id transcriptId,
				boolean useCurrent) throws Exception {
			// useCurrent picks both the column list and the table, and both must come from the
			// same source. Only the newest open transcript is returned, and no row throws.
			Statement ps = ctx.prepareStatement("SELECT TOP 1 "
					+ ((useCurrent) ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar()) + " "
					+ ((useCurrent) ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
					+ "WHERE transcript_id = ? "
					+ "AND date_closed IS NULL " 
					+ "ORDER BY date_created DESC");
				ps.setId(1, transcriptId);
				return new Transcript(ps.getRow());
		}

		/**
		 * Get the owner principal id of the sco found by shortcut
		 * @param ctx
		 * @param sco
		 * @param accountId
		 * @return the owner principal id, or null if none is found
		 */
		public static Id getMyScoOwnerPrincipalId(Context ctx, Id sco, Id accountId) {
			// Any failure, including no owner being found through the shortcut, gives null.
			Id result = null;
			try {
				Row principal = getScoOwnerByShortcut(ctx, sco);
				result = principal.getId(Principal.ID);
			} catch (Exception e) {
				logger.debug("Not my virtual classroom/meeting " + e.getMessage());
			}
			return result;
		
		}
		
		public static Row getNamedWebinarLicenseAllocation(Context ctx, Id principalId) {
			Row result = null;
			try {
				String sql = "select * from PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WITH (NOLOCK) where PRINCIPAL_ID=?";
				Statement ps = ctx.prepareStatement(sql);
				ps.setId(1, principalId);
				result = ps.getRow();
			} catch (Exception e) {
				logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
			}
			return result;
				
		}
}
