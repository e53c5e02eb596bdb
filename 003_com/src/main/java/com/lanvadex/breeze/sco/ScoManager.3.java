package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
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
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher
{		
	private static final Logger logger = LogManager.getLogger(ScoManager.class);
	
	/** Get all Seminar sessions events within a specific time frame (startdate-enddate)
	 */
	public static String getSeminarSessionEventsWithinTimeFrame(Context ctx, Date startdate, Date enddate) throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		String xml = "";
		
		// The three caches are keyed by the decimal string of a database id, so each seminar and
		// license folder is fetched once even when many sessions share it.
		Map<String, Row> seminarsMap = new HashMap<String, Row>();
		Map<String, Row> licseminarsMap = new HashMap<String, Row>();
		Map<String, Row> quotaMap = new HashMap<String, Row>();
				
		// The result is iterated twice, first to fill the caches and then to emit XML, so it must
		// be re-iterable.
		Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate, 0, false);	
		for(Iterator iter = sessionrows.iterator(); iter.hasNext();)
		{
			Row row = (Row) iter.next();
			Id seminarId = row.getId("semid");
			Row semrow = seminarsMap.get(""+seminarId.getDatabaseId());
			if(semrow == null) {
				semrow = ctx.fetch(new Sco(seminarId));
				seminarsMap.put(""+seminarId.getDatabaseId(), semrow);
				semrow.getLong("account-id");
				semrow.getString("name");
				
				// The seminar's folder-id is treated as the license SCO; the second loop looks up
				// licseminarsMap with the same key, so both loops must derive it the same way.
				Id semlicid= semrow.getId("folder-id");
				Row licrow = licseminarsMap.get(""+semlicid.getDatabaseId());
				if(licrow==null) {
					licrow = ctx.fetch(new Sco(semlicid));
				    licseminarsMap.put(""+semlicid.getDatabaseId(), licrow);			
						
					// A failed quota lookup is swallowed, leaving no quotaMap entry; the second
					// loop then reports quota 0 for that license.
					try {
						Row quota = ACLDAL.getQuota(ctx, licrow.getId(Sco.ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
						quotaMap.put(""+semlicid.getDatabaseId(), quota);
					}catch(Exception e){}
				}							
			}
		}
		
		for(Iterator iter = sessionrows.iterator(); iter.hasNext();)
		{
			xml = "";
			Row row = (Row) iter.next();
			long sessionid = row.getLong("sessionid");
			long account = row.getLong("account-id");
			String sessionname = row.getString("name");
			long semid = row.getLong("semid");
			// Keyed by the long semid, which must give the same string as getDatabaseId() did in
			// the first loop, or seminarRow is null and this throws.
			Row seminarRow = seminarsMap.get(""+semid);
			String seminarname=seminarRow.getString(Sco.NAME); 
			Row licRow = licseminarsMap.get(""+seminarRow.getId(Sco.FOLDER_ID).getDatabaseId());
			String licname = licRow.getString(Sco.NAME);
			// The key is the license row's own id, whereas the quota was stored under the
			// seminar's folder-id, so the two ids must match for the quota to be found.
			Row quotaRow = quotaMap.get(""+licRow.getId(Sco.ID).getDatabaseId());
			long quota = quotaRow != null ? quotaRow.getLong(AclQuota.LIMIT) : 0;
			
			// session-type code 5 is a seminar session, 16 an event
			String type = row.getString("session-type");
			// Any other session-type code passes through unchanged as its raw value.
			if(type.equalsIgnoreCase("5")) {
				type = "seminarsession";
			} else if(type.equalsIgnoreCase("16")) {
				type = "event";
			}			 
			
			long expload = row.getLong("expload");
			Date sDate = row.getDate("date-begin", ctx.getTimezone());
			String stdate = sDate != null ? Row.toISO8601(sDate.getTime(),  ctx.getTimezone(), true) : "";
			Date eDate = row.getDate("date-end", ctx.getTimezone());
			String endate = eDate != null ? Row.toISO8601(eDate.getTime(),  ctx.getTimezone(), true) : "";
			// Session, seminar and license names go through escapeSeminarName because they are
			// user text placed inside attribute values; numeric and date fields are written as is.
			xml = "<session  sessionid=\""+sessionid + "\" semid=\""+semid+"\" accountid=\""+account+"\" expected-load=\""+expload+"\" " +
					"name=\""+escapeSeminarName(sessionname)+ "\" type=\""+type+ "\" startdate=\"" + stdate +"\" enddate=\""+ endate+"\" " +
					"seminarname=\""+escapeSeminarName(seminarname)+"\" license=\""+escapeSeminarName(licname)+ "\" quota=\""+quota+"\"";

			xml += " />";
			
			buffer.append(xml);
		}
		
		return buffer.toString();
	}

	private static class getClusterSeminarLoad extends ActionHandler
	{

		public String getName()
		{
			return "get-cluster-seminar-load";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
		    Sco sco = new Sco(req);
            // The account-level permission check runs before the dates are validated, so a caller
            // without it fails even with a valid request.
            ctx.checkPermissions(18014398509481984L, ctx.getAccount());
            Date startdate = sco.getDate(Sco.DATE_BEGIN);
	        if (startdate == null) {
	            throw new StatusException.Invalid.NotAllowed(Sco.DATE_BEGIN, 0);
	        }
	        Date enddate = sco.getDate(Sco.DATE_END);
	        if (enddate == null) {
	            throw new StatusException.Invalid.NotAllowed(Sco.DATE_END, 0);
	        }
			int loadvalue = ConfigProperty.quotaValueSemLicenseViolationThreshold;
			long ret = ScoDAL.getClusterSeminarLoad(ctx, startdate, enddate, loadvalue);
			
			
			Row row = Row.emptyRow();
			row.set("load", ret);
			resp.add("clusterload", row);
		}
	}
	
	/**
	 * Only logs a warning when the projected load exceeds cluster capacity; it adds nothing to the
	 * response and never rejects the request.
	 */
	private static class validateSeminarLoad extends ActionHandler
	{

		public String getName()
		{
			return "validate-seminar-load";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{	
			Sco sco = new Sco(req);
			Date startdate = sco.getDate(Sco.DATE_BEGIN);
			Date enddate = sco.getDate(Sco.DATE_END);
			String strLoad = req.getString(FieldName.AF_SEMINAR_EXPECTED_LOAD);
			// An absent or non-numeric seminar-expected-load counts as 0 rather than failing the
			// request.
			int newload = 0;
			try {
				newload = Integer.parseInt(strLoad);
			} catch (Exception e) {
				logger.info("Invalid seminar-expected-load value  " + strLoad + " is passed. use new load value 0 ");
				newload = 0;
			}
			Id scoId = sco.getId(Sco.ID);
			long existingSemLoad = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, scoId);			
			int allowedLoad = ConfigProperty.maxConcurrencyAllowedPerCluster;
			int expectedMeetingLoad = ConfigProperty.expectedMeetingLoad;
			long currentload = 0;
			int loadvalue = ConfigProperty.quotaValueSemLicenseViolationThreshold;
			
			// If the scheduled load cannot be computed, currentload stays 0, which can hide an
			// over-capacity warning.
			try {
				currentload = getScheduledSeminarsLoad(ctx, startdate, enddate, loadvalue);
			} catch (Exception e) {
				logger.info("Schedule Seminar load 0 (zero) due to seminar load calculation error = " + e.getMessage());
			}
			
			// The session's already-booked load is subtracted so that re-validating an existing
			// session does not count it twice. Example: current 900, meeting 100, new 300,
			// existing 200 gives 1100.
			long totalExpectedLoad = currentload + expectedMeetingLoad + newload - existingSemLoad ;
			logger.info("Total expected seminar load calculated based on current load " + currentload + " and expected meeting load " +
					expectedMeetingLoad + " is " + totalExpectedLoad);
			if(totalExpectedLoad > allowedLoad){
				logger.info("WARNING: cluster capacity threshold exceeded; expected number of users exceeding cluster capacity via large serminars only;" +
						" sco_id=" + scoId.getDatabaseId() + "; start_time=" + startdate + "; end_time=" + enddate + "; num_users=" + newload);	
			}
		}

	}
	
	private static class getAllSeminars extends ActionHandler
	{

		public String getName()
		{
			return "get-all-seminars";
		}

		public int getUpdate()
		{
			return 1;
		}
		
		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{	
			Sco sco = new Sco(req);
			
			// For a non-seminar SCO nothing is added to the response; only an error is logged.
			if(ScoLicenseTypeManager.isSeminar(ctx, sco)) {
				Date startdate = sco.getDate(Sco.DATE_BEGIN);
				Date enddate = sco.getDate(Sco.DATE_END);
				
				// The permission check and the account lookup use the request's sco-id, not the id
				// the seminar test was made on.
				ctx.checkPermissions(4L, req.getId(Sco.ID));
				Row scoRow = ctx.fetch(new Sco(req.getId(Sco.ID)));
				long account_id = scoRow.getLong(Sco.ACCOUNT_ID);
				
				String xml = ScoDAL.getAllAccountSeminarsInTimeframe(ctx, account_id, startdate, enddate);
				
				Row row = Row.emptyRow();
				row.set("seminarxml", xml);
				resp.add("seminars", row);
			}
			else {
				logger.error("Invalid Seminar Sco " + req.getId(Sco.ID));
			}
		}

	}
	
	private static class ScoUpdate extends ActionHandler
	{
		public static final String LOG_HEADER = "ScoUpdate";

		public String getName()
		{
			return "sco-update";
		}

		public int getUpdate()
		{
			return 0;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return "SCO";
		}
	}
}
