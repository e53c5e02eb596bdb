package com.lanvadex.breeze.sco;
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
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(ScoManager.class);

		/**
		 * Copies every ACL field of the source to the destination; user, date and retry fields get
		 * values for the current user and source sco instead of the source's values.
		 */
		private static void copyEventAclField( Context ctx, Id sourceAclId, Id destAclId, Row sourceScoInfo ) throws Exception
		{
				AclField sourceField = new AclField(sourceAclId);
				// The email is fetched once up front because two field kinds, the user email and
				// email-to, both use it.
				String myEmail = ctx.fetch(new AclField(ctx.getUser(),FieldName.AF_EMAIL)).getString(AclField.VALUE) ;
				Rows sourAclFields = ctx.fetchRows(sourceField);
				Iterator<Row> iter = sourAclFields.iterator() ;
				while( iter.hasNext() )
				{
						Row sourceAclField = iter.next() ;
						String sourceFieldId = sourceAclField.getString(AclField.FIELD_ID) ;
						AclField destField = new AclField(destAclId) ;
						destField.set(AclField.FIELD_ID,sourceAclField.getId(AclField.FIELD_ID)) ;
						// do custom copy
						if( sourceFieldId.equals(FieldName.AF_AD_USER_FULL_NAME) )
						{
								destField.set(AclField.VALUE,ctx.fetch(new Principal(ctx.getUser())).getString(Principal.NAME)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_USER_EMAIL) )
						{
								destField.set(AclField.VALUE,myEmail) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_USER_ID) )
						{
								destField.set(AclField.VALUE,ctx.getUser().getDatabaseId()) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_DATE_BEGIN_ISO_8601) )
						{
								destField.set(AclField.VALUE,sourceScoInfo.getString(Sco.DATE_BEGIN)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_DATE_END_ISO_8601) )
						{
								destField.set(AclField.VALUE,sourceScoInfo.getString(Sco.DATE_END)) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_EMAIL_TO) )
						{
								destField.set(AclField.VALUE,myEmail) ;
						}
						else if( sourceFieldId.equals(FieldName.AF_AD_ACTION_RETRY_COUNT) )
						{
								// The retry count starts again at 0 on the copy rather than
								// carrying over the source's count.
								destField.set(AclField.VALUE,0L) ;
						}
						else
						{
								// straight copy of the field
								destField.set(AclField.VALUE,sourceAclField.getString(AclField.VALUE)) ;
						}

						ctx.update(destField);

				}
		}

		/**
		 * Get the name of the sco owner.
		 */
		public static String getOwnerName(Context ctx, Id sco)
    throws Exception
		{
				return ScoDAL.getOwnerName(ctx, sco);
		}

		/**
		 * Return a row from the webapp summary settings, based on the webapp name of a sco.
		 */
		public static Row getWebappBannerForSco(Context ctx, Id sco)
    throws Exception {
				return ScoDAL.getWebappBannerForSco(ctx, sco);
		}

		/**
		 * Get a list of Scos whose folder is this one.
		 */
		public static Rows getScoContents(Context ctx, Id sco, String folderFilter,Filter filter,
		                                  boolean counters,boolean sourceName,boolean edited)
    throws Exception
		{
				return ScoDAL.getContents(ctx,sco,folderFilter,filter,counters,sourceName,edited,true);
		}

		private static class ScoSeminarsSessionsCount extends ActionHandler
		{
				public String getName()
				{
						return "sco-seminars-sessions-count";
				}

				public int getUpdate()
				{
						return 1 ;
				}

				public long getAccess()
				{
						return 5L ;
				}

				public String getModuleId()
				{
						return "SCO" ;
				}

				public void execute(Context ctx, ActionRequest req, ActionResponse resp)
						throws Exception
				{
						long now = System.currentTimeMillis() ;
						Sco licenseSco = new Sco(req) ;
						Row scorow = null ;
						try
						{
								scorow = ctx.fetch(licenseSco) ;
						}
						catch ( Exception e )
						{
								// No data
						}

						// A missing or unreadable sco gives an empty sessioncounts list instead of
						// an error.
						if( scorow == null )
						{
								resp.add("sessioncounts","sessioncount",new LinkedList()) ;
								return ;
						}

						String type = scorow.getString(Sco.TYPE) ;
						// A tree sco has no seminar sessions, so it also answers with an empty
						// list.
						if( type.equals(Sco.TYPE_TREE) )
						{
								resp.add("sessioncounts","sessioncount",new LinkedList()) ;
								return ;
						}


						LinkedList<Row> counts = ScoDAL.getSeminarSessionCounts(ctx,licenseSco.getId(Sco.ID)) ;

						resp.add("sessioncounts","sessioncount",counts) ;
						logger.info("ScoSeminarsSessionsCount took time = "+ ( System.currentTimeMillis() - now ) ) ;
				}
		}

		/*
		  This is a combined method that mixes license enforcement with actual operations.
		 */
		public static void checkSessionConflictAndLoad( Context ctx, Row sessionEventSco, long newload, Date beginDate, Date endDate ) 
				throws Exception {

				Row sourceSco = null;
			
				// sourceSco stays null when SOURCE_ID is absent or empty, and it is then passed on
				// to getSeminarParentLicense as null.
				if( sessionEventSco.contains(Sco.SOURCE_ID) && ! StringUtils.isEmpty(sessionEventSco.getString(Sco.SOURCE_ID)) ){			
						sourceSco = ctx.fetch( new Sco(sessionEventSco.getId(Sco.SOURCE_ID)) ) ;
				}

				Id scoId = sessionEventSco.getId(Sco.ID) ;

				Sco theSco = new Sco(scoId) ;

				Id licenseId = getLicenseIdForSessionOrEvent(ctx, sessionEventSco, sourceSco);
				Row licenseSco = null;
				try { 
						licenseSco = ctx.fetch(new Sco(licenseId));
				} catch (Exception e) {
						// nothing to do 
				}

				// When the license sco can't be fetched, every quota, conflict and capacity check
				// is skipped and scheduling goes ahead.
				if ( licenseSco == null ) {
						return; 
				}

				// seminarScheduleBuffer is in seconds; both ends are widened by it, so with 600 s
				// a 10:00–11:00 slot is searched as 9:50–11:10.
				long begindatems = beginDate.getTime() - ConfigProperty.seminarScheduleBuffer*1000L;
				long enddatems = endDate.getTime() + ConfigProperty.seminarScheduleBuffer*1000L;
				Date beginDateWithBuffer = new Date(begindatems);
				Date endDateWithBuffer = new Date(enddatems);

				// shared events/sessions quota check for SKU 2.3 accounts
				if( AccountUtils.isSku23(ctx,ctx.getAccount()) )
				{
						// The shared-events quota is only enforced for SKU 2.3 accounts, before
						// the conflict search.
						validateSharedLicenseCapacityForEventOrSession(ctx, licenseId, sessionEventSco);
				}

				Rows eventsAndSessions = ScoDAL.findAllSeminarSessionsInLicenseWithinTimeframe(ctx, licenseId, beginDateWithBuffer, endDateWithBuffer, true);

				checkConflictWithEventsOrSessions(ctx, theSco, sessionEventSco.getId(Sco.SOURCE_ID), licenseId, eventsAndSessions);

				// The per-seminar previous/next checks need sourceSco, so they only run when the
				// same SOURCE_ID test as above passed.
				if( sessionEventSco.contains(Sco.SOURCE_ID) && ! StringUtils.isEmpty(sessionEventSco.getString(Sco.SOURCE_ID)) )
				{			
						// in case there is single event created which references valid/existing seminar;  Session will always reference seminar ( valid or notvalid )
						checkConflictWithNextEventOrSessionForSeminar(ctx,scoId,licenseId,sourceSco,endDate);
						checkConflictWithPreviousEventOrSessionForSeminar(ctx,scoId,licenseId,sourceSco,beginDate);				
				}
				
				// Capacity is checked last, after every conflict check, so a schedule conflict is
				// reported before a cluster overload.
				validateClusterCapacityForEventOrSession(ctx, scoId, theSco, newload, beginDate, endDate, beginDateWithBuffer, endDateWithBuffer);
		}
		
	
		private static Id getLicenseIdForSessionOrEvent( Context ctx, Row sessionOrEventSco, Row sourceSco ) 
				throws Exception {
						
				return getSeminarParentLicense(ctx,sourceSco);	
		}	
		

		private static void checkConflictWithEventsOrSessions(Context ctx, Sco theSco, Id sourceScoId, Id licenseId, Rows eventsAndSessions )
				throws Exception {


				Iterator iter = eventsAndSessions.iterator() ;
				// when scheduling event, the rows may represent any session of the same seminar
				// or rows may contain another seminar hosted in the same wrong sessions/event slot

				while ( iter.hasNext() )
				{
						Row row = ( Row) iter.next() ;
						// Any other session or event in the buffered window of the same license is
						// a conflict, even one from the same seminar; only the row for this sco is
						// skipped.
						if( row.getId(Sco.ID).getDatabaseId() != theSco.getDatabaseId() )
						{
							   
								Id folderId = row.getId(Sco.SOURCE_ID);
								try
								{
										// The conflict is thrown inside the try, but only NoData
										// is caught, so the conflict escapes; a row whose source
										// seminar can't be fetched is passed over.
										Row seminar = ctx.fetch( new Sco(folderId) );
										throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",row.getString(Sco.NAME), seminar.getString(Sco.NAME) );
								}
								catch (StatusException.NoData data )
								{
										// ignore session prob fetch issue
								}

								
						}
				}
		}

		private static void checkConflictWithPreviousEventOrSessionForSeminar(Context ctx, Id scoId, Id licenseId, Row sourceSco, Date beginDate)
				throws Exception {


				Row session = ScoDAL.getPreviousSeminarEventSession(ctx,sourceSco.getId(Sco.ID),beginDate);                                                                         

				long DOUBLE_BUFFER = ConfigProperty.seminarLaunchBuffer*1000L;
				if ( session != null && session.getId(Sco.ID).getDatabaseId() != scoId.getDatabaseId() )
				{
						long timediff = beginDate.getTime() - session.getDate(Sco.DATE_END).getTime() ;
						// Math.abs makes the gap count either way: this start just before or just
						// after the previous session's end, within seminarLaunchBuffer seconds, is
						// a conflict.
						if ( Math.abs(timediff) < DOUBLE_BUFFER )  
						{
								logger.debug("Session conflict due to previous session at "+session.getDate(Sco.DATE_END)+" for same seminar " );
								Id folderId = session.getId(Sco.SOURCE_ID);
								Row seminar = ctx.fetch( new Sco(folderId) );
								throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",session.getString(Sco.NAME), seminar.getString(Sco.NAME) );
						}
				}		  
		}

		private static void checkConflictWithNextEventOrSessionForSeminar(Context ctx, Id scoId, Id licenseId, Row sourceSco, Date endDate)
				throws Exception {


				Row session = ScoDAL.getNextSeminarEventSession(ctx,sourceSco.getId(Sco.ID),endDate,null);                                                                         
							   
				long DOUBLE_BUFFER = ConfigProperty.seminarLaunchBuffer*1000L;

				if ( session != null && session.getId(Sco.ID).getDatabaseId() != scoId.getDatabaseId() )
				{
																							
						// The gap is measured from this end to the next session's begin; with a
						// 900 s launch buffer, any gap under 900,000 ms either way conflicts.
						long timediff = endDate.getTime() - session.getDate(Sco.DATE_BEGIN).getTime() ;
						if ( Math.abs(timediff) < DOUBLE_BUFFER )  // this will catch if session endDate before next session start and vice versa
						{
								logger.debug("Session conflict due to upcoming session at "+session.getDate(Sco.DATE_BEGIN)+" for same seminar " );
								Id folderId = session.getId(Sco.SOURCE_ID);
								Row seminar = ctx.fetch( new Sco(folderId) );
								throw new StatusException.Invalid.SessionScheduleConflict(Sco.DATE_BEGIN,0,"session-schedule-conflict",session.getString(Sco.NAME), seminar.getString(Sco.NAME) );										
						}
				}
		}

		private static void validateClusterCapacityForEventOrSession(Context ctx, Id scoId, Sco theSco, long newload, Date beginDate, Date endDate, Date beginDateWithBuffer, Date endDateWithBuffer ) throws Exception 
		{
				// loads up to the violation threshold are never counted towards cluster capacity
				if ( newload <= ConfigProperty.quotaValueSemLicenseViolationThreshold )
						return;
			
				// Seminar load validation required ? 
				if( ! ConfigProperty.isValidateSeminarLoad )
				{
						logger.info("No cluster capacity calculation performed. VALIDATE_SEMINAR_LOAD = "+ConfigProperty.isValidateSeminarLoad);
						return;
				}

				long existingSemLoad = ScoDAL.getExpectedSeminarLoadForEventSession(ctx, scoId);

				long currentSeminarLoad = 0;
				try 
				{
						// A failure here leaves currentSeminarLoad at 0, so the capacity check
						// runs against the new load alone instead of failing the request.
						currentSeminarLoad = ScoDAL.getTotalSeminarSessionsLoad(ctx, beginDateWithBuffer, endDateWithBuffer, ConfigProperty.quotaValueSemLicenseViolationThreshold);
				} 
				catch ( Exception e ) 
				{
						logger.info("Schedule Seminar load 0 (zero) due to seminar load calculation error = "+e.getMessage());
				}

				/* if user only updates exisiting session/event, then find out if exisiting time slot overlaps with futher time slot
				 * if not -> no cluster capacity calculation 
				 * if yes -> we will subtract exising load */
				boolean sameslot = false;
				// A positive existing load means the session was already saved, so its stored
				// dates are fetched for the overlap test.
				if( existingSemLoad > 0 )
				{
						Row sessionRow = ctx.fetch(theSco);
						Date dbdatebegin = sessionRow.getDate(Sco.DATE_BEGIN);
						Date dbdateend = sessionRow.getDate(Sco.DATE_END);

						// Sameslot is set when the stored begin/end overlaps the new range in one
						// of these four shapes; if it is set, the session's own existing load is
						// subtracted so an update is not counted twice.
						if ( (dbdatebegin.after(beginDate) && dbdateend.before(endDate))
							 || (dbdatebegin.before(beginDate) && dbdateend.before(endDate))
							 || (dbdatebegin.before(endDate) && dbdateend.after(endDate))
							 || (dbdatebegin.before(beginDate) && dbdateend.after(endDate)) )
						{
								sameslot = true;
						}										 
				}

				// Example: current 800 + new 300 = 1100; if sameslot and the existing load is 250,
				// the total is 850, which is then compared with maxSeminarLoadAllowedPerCluster.
				long totalSeminarExpectedLoad = currentSeminarLoad + newload ;
				if( sameslot )
				{
						totalSeminarExpectedLoad = totalSeminarExpectedLoad - existingSemLoad;
				}

				if( totalSeminarExpectedLoad > ConfigProperty.maxSeminarLoadAllowedPerCluster )
				{
						logger.info ( "WARNING: cluster capacity threshold exceeded; expected number of users exceeding cluster capacity via large serminars only; sco_id="+scoId.getDatabaseId()
									  +"; start_time="+beginDateWithBuffer+"; end_time="+endDateWithBuffer+"; num_users="+newload) ;

						logger.info ( " MaxSeminarLoadAllowed = "+ConfigProperty.maxSeminarLoadAllowedPerCluster
									 +", Total Expected load= "+totalSeminarExpectedLoad
									 +", currentSeminarLoad= "+currentSeminarLoad) ;
						throw new StatusException.Invalid.ClusterCapacityOverload(Sco.DATE_BEGIN,0);
				}
		}

		private static void validateSharedLicenseCapacityForEventOrSession(Context ctx, Id licenseId, Row newSession ) throws Exception 
		{
				// we have to find how much we already have in shared license (including this session) and then compare against limit
				AclQuota sharedEventsQuota = new AclQuota() ;
				sharedEventsQuota.set(AclQuota.ID,licenseId) ;
				sharedEventsQuota.set(AclQuota.QUOTA_ID,AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA) ;
				Row sharedEventsQuotaInfo ;
				try
				{
						sharedEventsQuotaInfo = ctx.fetch(sharedEventsQuota) ;
				} 
				catch ( StatusException.NoData e )
				{
						// no shared events quota for this license
						return ;
				}
		
				// A fetch that finds nothing returns through the NoData catch; a null row simply
				// skips the check.
				if( sharedEventsQuotaInfo != null )
				{
						long used = sharedEventsQuotaInfo.getLong(AclQuota.USED) ;
						long limit = sharedEventsQuotaInfo.getLong(AclQuota.LIMIT) ;
						long plannedUsage = RoomLicenseEnforcementManager.getSharedEventsPlannedUsage(ctx,ctx.getAccount(),licenseId,newSession) ; // trying to add session,event to this quota
						// Used plus planned usage (which includes this session) must not exceed
						// the limit; equal to the limit is still allowed.
						if( (plannedUsage + used ) > limit )
						{
								throw new StatusException.NoAccess.NoQuota(AclQuota.TYPE_NUMBER_OF_EVENTS_QUOTA);
						}
						
				}
		}



	public static class getAllSeminarSessionsEvents extends ActionHandler
    {
	    public String getName()
	    {
		    return "get-all-seminar-sessions-events" ;
	    }
	
	    public int getUpdate()
	    {
		    return 1 ;
	    }

	    public long getAccess()
	    {
			return 1L ; 
	    }

	    public String getModuleId()
	    {
		    return "SCO" ;
	    }

	    public void execute(Context ctx, ActionRequest req, ActionResponse resp )
		    throws Exception
	    {
			Sco sco = new Sco(req) ;
			if( ScoLicenseTypeManager.isSeminar(ctx,sco) )
			{
			        Date startdate = sco.getDate(Sco.DATE_BEGIN) ;
			        Date enddate = sco.getDate(Sco.DATE_END) ;
					long account_id = sco.getLong(Sco.ACCOUNT_ID);
					// check whether we have access rights on this Seminar Sco
					ctx.checkPermissions(4L,req.getId(Sco.ID)) ;
				    String xml = ScoManager.getAllAccountSessionsEventsInTimeframe(ctx, account_id,startdate,enddate);
				    Row row = Row.emptyRow() ;
				    row.set("seminarxml",xml) ;
				    resp.add("seminars", row);
			}
		    else
			{
			       logger.error("Invalid Seminar Sco " + req.getId(Sco.ID)); 
			}
	    }
	}

		public static String getAllAccountSessionsEventsInTimeframe(Context ctx, long accountid,	Date startdate, Date enddate )
				throws Exception
		{
				String result = null;
				Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
				Map<String,String> accountMap = new HashMap<String,String>();
				SimpleDateFormat displayDateFormat = new SimpleDateFormat("EEE MMM d hh:mm:ss a yyyy");
				displayDateFormat.setTimeZone(ctx.getTimezone());

				// get the account details, then all licenses for the given account
				Row accountRow = ScoDAL.getAccountDetails(ctx,accountid);

				long account_id= accountRow.getLong("accountid") ;
				String accountxml = "<account  actid=\""+accountRow.getLong("accountid")+
						"\"  name=\""+accountRow.getString("name") +
						"\" domain=\""+accountRow.getString("domainname") +
						"\"  >" ;
				accountMap.put(""+account_id,accountxml) ;

				Map<String,String> licenseMap = new HashMap<String,String>();
				Map<String, List<String>> accountlicMap = new HashMap<String,List<String>>();
				Map<String,String> licLoadMap = new HashMap<String,String>();
				Rows licensrows = ScoDAL.getLicenseForAccount(ctx,accountid);

				Iterator<Row> iter = licensrows.iterator() ;
				while ( iter.hasNext() ) {
						Row row = ( Row) iter.next() ;
						long licid = row.getLong("licid") ;

						long acctid = row.getLong("acctid") ;
						String licname = row.getString("name") ;
						String quota_id = row.getString("quota-id");

						// A named-webinar license is left out unless it is the current user's own
						// webinar license; with no such license, every one of this kind is
						// dropped.
						if( quota_id.equals(AclQuota.TYPE_NAMED_WEBINAR) && ( myWebinarLicenseId == null || myWebinarLicenseId.getDatabaseId() != licid ) ) {
								// exclude license with number of webinars which are not my webinar license
								continue;
						}
								
						Date sDate = row.getDate("date-begin", ctx.getTimezone());
						String stdate = sDate != null ? Row.toISO8601(sDate.getTime(), ctx.getTimezone(), true) : "";
						Date eDate = row.getDate("date-end", ctx.getTimezone());
						// Only a license outside its own begin/end window gets the grace handling;
						// a current license keeps its stored end date.
						if( ctx.getDate().after( row.getDate(AclQuota.DATE_END) ) || ctx.getDate().before( row.getDate(AclQuota.DATE_BEGIN)) ){
								// grace period of 30 days after the license end
								Date gracedate = new Date( row.getDate(AclQuota.DATE_END).getTime() + 2592000000L );
								if ( ! ( ctx.getDate().after( gracedate ) || ctx.getDate().before( row.getDate(AclQuota.DATE_BEGIN) ) )){
										eDate = gracedate;
								}
						}
						String endate = eDate != null ? Row.toISO8601(eDate.getTime(),ctx.getTimezone(),true) : "" ;
						long limit = row.getLong("limit") ;
						String licxml = "<semlicense  licid=\"" + licid +
								"\" accountid=\"" + acctid +
								"\" name=\"" + escapeSeminarName( licname ) +
								"\" startdate=\"" + (stdate != null ? stdate : "" ) + "\" displaystartdate=\"" + ( sDate != null ? sDate.getTime() : "" ) +
								"\" enddate=\"" + (endate != null ? endate : "") + "\" displayenddate=\"" + ( eDate != null ? eDate.getTime() : "" ) +
								"\" limit=\"" + limit + "\" >" ;
						licenseMap.put(""+licid, licxml);

						licLoadMap.put(""+licid,""+limit);

						// add license to account license map
						List<String> licensids = accountlicMap.get(""+acctid);
						if ( licensids == null ) {
								licensids =  new ArrayList<String>();
								licensids.add(""+licid);
								accountlicMap.put(""+acctid, licensids);
						} else {
								licensids.add(""+licid);
						}
				}

				Map<String,String> seminarsMap = new HashMap<String,String>();
				Map<String, List<String>> licseminarsMap = new HashMap<String,List<String>>();
				Map<String, List<String>> sessionsMap = new HashMap<String,List<String>>();
				Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, accountid, startdate, enddate, 0, true);

				iter = sessionrows.iterator() ;
				while ( iter.hasNext() ) {
						Row row = ( Row) iter.next() ;
						long semid = row.getLong("semid");
						boolean hasPermission = true;
						try
						{		
							Id seminarId = row.getId("semid");
							String semxml = seminarsMap.get(""+semid);
							// Create Seminar xml only if Seminars doesn't exist in seminarsMap
							if ( semxml == null ) {
							        Row semrow = ctx.fetch(new Sco(seminarId)) ;
									long account = semrow.getLong("account-id");
									String seminarname = semrow.getString("name") ;
									long semlicid = getSeminarParentLicense(ctx, semrow).getDatabaseId();

									String seminarxml = "<seminar  semid=\"" + semid + "\" accountid=\"" + account +
											"\" name=\"" + escapeSeminarName(seminarname) + "\"";
									// licLoadMap is keyed by license id, so a load is only found
									// here when a seminar id equals some license id.
									String load = licLoadMap.get(""+semid);
									if( load != null )
										seminarxml += " expected-load=\"" + load + "\"";

									seminarxml += " >";
									seminarsMap.put(""+semid, seminarxml);
									List<String> semids = licseminarsMap.get(""+semlicid);
									if( semids == null ){
											semids =  new ArrayList<String>();
											semids.add(""+semid);
											licseminarsMap.put(""+semlicid, semids);
									} else {
											semids.add(""+semid);
									}
							}
						}
						catch ( Exception e )
						{
							// Any failure to fetch the seminar or its license, such as a missing
							// permission, drops this session from the output.
							hasPermission = false;
						}
						
						if( hasPermission )
						{
								long sessionid = row.getLong("sessionid");
								long account = row.getLong("account-id");
								String seminarname = row.getString("name") ;
								String type = row.getString("session-type");
								// The session-type codes "5" and "16" are mapped to readable
								// names; any other value is written as it stands.
								if( type.equalsIgnoreCase("5") ){ type = "seminarsession" ; }
								else if ( type.equalsIgnoreCase("16") ) { type = "event"; }
								long expload = row.getLong("expload");

								Date sDate = row.getDate("date-begin", ctx.getTimezone());
								String stdate = sDate != null ? Row.toISO8601(sDate.getTime(), ctx.getTimezone(), true) : "";
								Date eDate = row.getDate("date-end", ctx.getTimezone());
								String endate = eDate != null ? Row.toISO8601(eDate.getTime(),ctx.getTimezone(),true) : "" ;

								String sessionXML = "<session  sessionid=\"" + sessionid + "\" semid=\"" + semid + "\" accountid=\"" + account +
										"\" expected-load=\"" + expload + "\" name=\"" + escapeSeminarName(seminarname) + "\" type=\"" + type +
										"\" startdate=\"" + stdate + "\" displaystartdate=\""+ ( sDate != null ? sDate.getTime() : "" ) +
										"\" enddate=\"" + endate + "\" displayenddate=\"" + ( eDate != null ? eDate.getTime() : "" ) + "\"";

								sessionXML += " />";

								List<String> semxmls = (List<String>)sessionsMap.get(String.valueOf(semid));
								if ( semxmls == null ) {
										semxmls = new ArrayList<String>();
										semxmls.add(sessionXML);
								} else {
										semxmls.add(sessionXML);
								}
								// The list is put back every time, because a new list is only in
								// the map after this put.
								sessionsMap.put(""+semid, semxmls);
					    }						
				} // while
	
				// The maps are joined into one XML string as account, then license, seminar and
				// session.
				result = prepareAllSeminarSessionXML(accountMap, accountlicMap, licenseMap, licseminarsMap, seminarsMap, sessionsMap);
				return result;
		}

}
