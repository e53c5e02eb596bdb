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
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.RoomLicenseEnforcementManager;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Permission;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoManager extends ActionDispatcher {

  private static final Logger logger = LogManager.getLogger(ScoManager.class);
  
	/**
	 * Output is nested as account, then license, then seminar, then sessions. The opening tags
	 * come from the stored XML fragments, while the closing seminar, semlicense and account tags
	 * are added here. An account or license with no children still gets its closing tag.
	 */
	private static String prepareAllSeminarSessionXML(Map<String,String> accountMap, Map<String, List<String>> accountLicMap, Map<String,String> licMap, Map<String, List<String>> licseminarsMap, Map<String,String> seminarsMap, Map<String, List<String>> sessionsMap) {
	  		
    StringBuilder builder = new StringBuilder();
	    Iterator<String> iter =  accountMap.keySet().iterator();
	    
	    while( iter.hasNext() ) {
	    	String accountId = iter.next();
	    	String accountxml = accountMap.get(accountId);
	    	builder.append(accountxml + "\n");
	    			    	
	    	List <String> licids = accountLicMap.get(accountId);
	    	if(licids!=null) {
	    		for (int i=0 ; i < licids.size() ; i++ ) {
			    		String licxml = licMap.get(licids.get(i));
			    		builder.append(licxml + "\n");
	
			    	List<String> seminars = licseminarsMap.get(licids.get(i));
			    	if(seminars!=null) {
				    	for (int j=0 ; j < seminars.size() ; j++ ) {
				    		// Seminar fragments are added without a newline, and any of their
				    		// sessions follow directly after them.
				    		builder.append(seminarsMap.get(seminars.get(j)));
				    		
				    		List<String> sessions = sessionsMap.get(seminars.get(j));
				    		 
				    		if(sessions!=null) {
				    			for (String session : sessions) { 
				    		    builder.append(session);
				    		  }
				    		}
				    		builder.append("</seminar>\n");
				    	}
			    	}
			    	builder.append("</semlicense>\n");
			    }
	    	} 
	    	builder.append("</account>\n");
	    }		  	
	    return builder.toString();

		}

  /**
  Escapes quotes and angle brackets in a seminar name
  */
  private static String escapeSeminarName(final String text) {
    // Null input returns null. All other characters are copied unchanged.
    if (text == null) return null;
    final StringBuffer sb = new StringBuffer();
    final int length = text.length();
    for (int index = 0; index < length; index++) {
      final char ch = text.charAt(index);
      if (ch == 0x0027) sb.append("&apos;");
      else if (ch == 0x0022) sb.append("&quotes;");
      else if (ch == 0x003c) sb.append("&lt;");
      else if (ch == 0x003e) sb.append("&gt;");
      else sb.append(ch);
    }
    return sb.toString();
  }


  public static class getSeminarEventSession extends ActionHandler {
    public String getName() {
      return "get-next-seminar-event-session";
    }

    public int getUpdate() {
      return 1;
    }

    public long getAccess() {
      return 1L;
    }

    public String getModuleId() {
      return "SCO";
    }

    public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
      final Sco sco = new Sco(req);
      Row ret = Row.emptyRow();
      boolean isSku23 = false;
      
      logger.info("Entering get-next-seminar-event-session call");
      // Scos that are not seminars skip all lookups and get a fixed reply with type "invalid".
      if (ScoLicenseTypeManager.isSeminar(ctx, req.getId(Sco.ID))) {
        ctx.checkPermissions(4L, req.getId(Sco.ID));
        ret.set("type", "");
        ret.set("datebegin", ""); // begin date of the next
        ret.set("session-name", ""); // name of next session
        ret.set("buffer", ConfigProperty.seminarLaunchBuffer * 1000L); // time period in ms before the begin time when a user should be able to join a meeting
        ret.set("limit", ""+ConfigProperty.quotaValueOutsideScheduledTime); // number of participants allowed to join a meeting
        ret.set("s_seminarSessionId","");
        
        
        logger.info("get-next-seminar-event-session checkpermission success");
        
        String sessionid = null;
        
        boolean standby = true;
        boolean runningSessionMode = false;
        // Failures while reading the running-seminar info are only logged. The defaults set above
        // stay in the response, and sessionid stays null.
        try {
        	logger.info("get-next-seminar-event-session before calling getRunningSeminarInfo ");
        	  Row aclSco = ctx.fetch(sco);
        	  isSku23 = AccountUtils.isSku23(ctx,aclSco.getId(Sco.ACCOUNT_ID));
        	 
        	Row seminarinfo = QuotaManager.getRunningSeminarInfo(ctx, sco);
        	if(seminarinfo.contains("standby")) {
        		standby = seminarinfo.getBoolean("standby");
        		ret.set("standby",standby);
        	}
        	if(seminarinfo.contains("meeting-start-time")) {
        		ret.set("meeting-start-time",seminarinfo.getDate("meeting-start-time"));
        	} else {
        		ret.set("meeting-start-time","");
        	}
        	if(seminarinfo.contains("meeting-end-time")) {
        		ret.set("meeting-end-time",seminarinfo.getDate("meeting-end-time"));
        	} else {
        		ret.set("meeting-end-time","");
        	}
        	
        	if(seminarinfo.contains("session-name")) {
        		ret.set("current-session-name",seminarinfo.getString("session-name"));
        		runningSessionMode = true;
        	} else {
        		ret.set("current-session-name","");
        	}
        	ret.set("limit", seminarinfo.getString("limit"));
        	ret.set("s_seminarSessionId", seminarinfo.getString("sessionid"));
        	sessionid = seminarinfo.getString("sessionid");
        	
        	// for a SKU23 account whose meeting is under a license, report the room license and its soft limit
        	if(isSku23 && seminarinfo.contains("license-id")) {
        		
        		// The room license and soft limit are reported only when the seminar info contains
        		// both values.
        		if( seminarinfo.contains("current-room-license") && seminarinfo.contains("softLimit"))
        		{
        			ret.set("roomLicense", seminarinfo.getString("current-room-license"));
        			ret.set("roomLimit",seminarinfo.getString("softLimit"));
        		}
        		
        		// once the meeting has started and usage is above 3, update the shared events usage of the license
        		if(seminarinfo.contains("used") && seminarinfo.contains("meeting-start-time") 
        				&& ctx.getDate().compareTo(seminarinfo.getDate("meeting-start-time")) >=0) {
        			if((seminarinfo.getLong("used")>3)) {
        				RoomLicenseEnforcementManager.updateSharedEventsUsage(ctx, seminarinfo.getId("license-id"));
        			}
        		}
        	}
        } catch (Exception e) {
        	logger.error("getRunningSeminarInfo::exception with error message " + e.getMessage());        	
        }
        
        
        // The session id of the running seminar, if there is one, is passed so the next-session
        // lookup can take the current session into account.
        Row nextSessionRow =  ScoDAL.getNextSeminarEventSession(ctx, req.getId(Sco.ID),ctx.getDate(), sessionid);
        logger.info("get-next-seminar-event-session getNextSeminarEventSession success for time = " + ctx.getDate());
        if (nextSessionRow != null) {
          Row aclSco = ctx.fetch(sco);
          Row licenseSco = null;
          Id licenseId = null;
          // The seminar's folder is treated as its license. When that folder cannot be fetched,
          // the next-session fields keep their empty defaults.
          try{
            licenseId = aclSco.getId(Sco.FOLDER_ID);
            licenseSco = ctx.fetch(new Sco(licenseId));
          }catch(StatusException.NoData nd){
            licenseSco = null;
          }
          logger.info("get-next-seminar-event-session getNextSeminarEventSession found next session for time = " + ctx.getDate());
          if(licenseSco != null){
            ret.set("type", nextSessionRow.getString(Sco.TYPE));
            ret.set("datebegin", nextSessionRow.getDate(Sco.DATE_BEGIN)); // begin date of the next
            ret.set("session-name", nextSessionRow.getString(Sco.NAME)); // name of next session
            ret.set("buffer", ConfigProperty.seminarLaunchBuffer * 1000L); // time period in ms before the begin time when a user should be able to join a meeting
          }
        } else {
        	logger.info("get-next-seminar-event-session::getNextSeminarEventSession no session found for time = " + ctx.getDate());
        	// With no upcoming session, meetingMode is set only when the seminar is out of standby
        	// and no session is running.
        	if(standby==false && runningSessionMode == false) {
        		ret.set("meetingMode",true);
        	}
        }
        
        // Standby stays true unless the running-seminar info reports otherwise. In that case the
        // next session date across the whole license is also looked up.
        if(standby == true) {
        	ret.set("next-license-session-datebegin","");
	        // lets also add next session date if there is any upcoming seminar session	        
	        Row aclSco = ctx.fetch(sco);
	        Id semLicenseId = aclSco.getId(Sco.FOLDER_ID);
	        Row nextSession = null;
	        try {
	        nextSession = ScoDAL.getNextSeminarLicenseEventSession(ctx, semLicenseId, 0, null);
	        	if(nextSession!=null) {
	        		ret.set("next-license-session-datebegin", nextSession.getDate(Sco.DATE_BEGIN));
	        	}
	        } catch (StatusException.NoData nd) {
	        		ret.set("next-license-session-datebegin","");
	        		logger.info("get-next-seminar-event-session next-license-session-datebegin error no date ");
	        }
        }
      } else {
        ret.set("type", "invalid");
        ret.set("datebegin", ""); // begin date of the next
        ret.set("session-name", ""); // name of next session
        ret.set("standby", "");
        ret.set("buffer", ""); // time period in ms before the begin time when a user should be able to join a meeting
        ret.set("current-session-name","");
    	ret.set("meeting-start-time","");
    	ret.set("meeting-end-time","");
    	ret.set("s_seminarSessionId","");
        logger.info("get-next-seminar-event-session NOT A SEMINAR ");
      }
      resp.add("nextsession", ret);
      
      
    }
  }
 
  
  private static long getNewSeminarLoad(Context ctx, Row quota, ActionRequest req, boolean useQuotaValue) throws Exception
  {
	  	long maxQuota = quota.getLong(AclQuota.LIMIT);
	  	// The request's expected load is first capped by the license quota, then by
	  	// maxSeminarQuotaValue. Example: a quota of 5000 with a cap of 1000 gives maxQuota 1000.
	  	maxQuota = maxQuota > ConfigProperty.maxSeminarQuotaValue ? ConfigProperty.maxSeminarQuotaValue : maxQuota;
	  	String param1 = AclField.FIELD_ID + "=" + FieldName.AF_SEMINAR_EXPECTED_LOAD + "," +AclField.VALUE;
		String newLoad = null;
				
    	if(req.contains(param1)) 
    	{
    		newLoad = req.getString(param1);
    	}
    	
    	long expSeminarLoad = 0;
    	try
      {
        // With no expected load in the request, the full capped quota is used only when
        // useQuotaValue is set. Otherwise the load is also held to the violation threshold.
        if(null == newLoad) 
        {
          if(useQuotaValue) {
            expSeminarLoad = maxQuota;
          } else {
            expSeminarLoad = maxQuota > ConfigProperty.quotaValueSemLicenseViolationThreshold ? ConfigProperty.quotaValueSemLicenseViolationThreshold : maxQuota;
          }
        }
        else
        {
          expSeminarLoad = Integer.parseInt(newLoad);
          // A requested load above the violation threshold is replaced by maxQuota, not by the
          // threshold. Example: with threshold 100, a request of 500 and maxQuota 300 gives 300.
          if( expSeminarLoad > ConfigProperty.quotaValueSemLicenseViolationThreshold){
          	expSeminarLoad = maxQuota;
          }else if ( maxQuota < expSeminarLoad) {
          	expSeminarLoad = maxQuota;
          }
        }
      } catch (Exception e) 
      {
        logger.info("Invalid seminar-expected-load value  " + newLoad + " is passed. use quota value to be the exp-load: " + ConfigProperty.quotaValueSemLicenseViolationThreshold);
        expSeminarLoad = ConfigProperty.quotaValueSemLicenseViolationThreshold;
      } 
    	return expSeminarLoad;
  }
  
  public static long getSeminarSessionExtensionCount(Context ctx, Id sessionId) throws Exception
  {
    long cnt = com.adobe.connect.dal.ScoDAL.getSeminarSessionExtensionCount(ctx, sessionId);
    return cnt;
  }
  
  

  private static class ScoSessionSeminarList extends ActionHandler {
    public String getName() {
      return "sco-session-seminar-list";
    }

    public int getUpdate() {
      return 1;
    }

    public long getAccess() {
      return 1L;
    }

    public String getModuleId() {
      return "SCO";
    }

    public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
      final Sco sco = new Sco(req);
      boolean isSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco);
      
      // Permission is checked only for scos that are not seminars. A seminar request reaches the
      // listing with no check here.
      if (!isSeminar) {
        ctx.checkPermissions(2L, sco);
      }

      Filter filter = new Filter(req);
      boolean containSort = false;
      String[] keys = req.columns();
      for (int i=0;keys!=null&i<keys.length;i++) {
    	  String key = keys[i].toLowerCase();
        if(key.startsWith("sort-")) {
        	containSort = true;
        	break;
        }
      }
      
      // Name sorting is applied only when the caller has not set its own sort-name.
      if(!req.contains("sort-name"))
      	req.set("sort9-name","asc");
      
      req.set("sort-depth", "desc");
      
      boolean returnAllList = true;
      
      if(req.contains("return-all")) {
    	  returnAllList = req.getBoolean("return-all");
      }
      
      
      
      if (isSeminar) {
    	  
    	// quota limit and quota id cached per seminar license folder
    	Map<String, String> licQuotaMap = new HashMap<String,String>();
    	  
    	Id myWebinarLicenseId = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
    	  
        Rows scos = ScoDAL.getSeminars(ctx, sco, filter);
        Iterator<Row> iter = scos.iterator();
        List<Row> sems = new ArrayList<Row>();
        while (iter.hasNext()) {
        	try {
	          Row row = iter.next();
	          if (!ScoLicenseTypeManager.isSeminar(ctx, row.getId(Sco.ID))) {
	            continue;
	          }
	          
	        	  // Both lookups read the "quota-limit" key, so quotaId holds the limit here. It
	        	  // is reloaded from the "quota-id" key below, before it is used.
	        	  String quotaValue = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");
	        	  String quotaId = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");;
	        	  // Each license folder is looked up once. Later seminars in the same folder reuse
	        	  // the cached limit and id.
	        	  if(quotaValue == null) {
	        		  try {
		        			  Row quota = QuotaManager.getSeminarQuota(ctx, row.getId(Sco.FOLDER_ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
		        			  // A named-webinar quota counts only when the folder is the caller's
		        			  // own webinar license or one of its children. Any other folder is
		        			  // stored as limit "0" and is left out of the list.
		        			  if(!quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR))
		        			  {
		        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", quota.getString(AclQuota.LIMIT));
		        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", quota.getString(AclQuota.QUOTA_ID));
		        			  } else {
		        				  if(myWebinarLicenseId!=null && isScoEqualOrChild(ctx, myWebinarLicenseId, row.getId(Sco.FOLDER_ID))) {
		        					  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", quota.getString(AclQuota.LIMIT));
				        			  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", quota.getString(AclQuota.QUOTA_ID));
				        			  
		        				  } else {
		        					  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", "0");
				        			  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", ""); 
		        				  }
		        			  }
	        		  } catch (Exception e) {
	        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit", "0");
	        				  licQuotaMap.put(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id", "");
		        	  	}
		        	  }
	        	  
	        	  quotaValue = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-limit");
	        	  quotaId = licQuotaMap.get(row.getId(Sco.FOLDER_ID).getDatabaseId()+"quota-id");
	        	  
	        	  // A cached limit is never null here, because every branch above stores one
	        	  // before this point.
	        	  if(!quotaValue.equalsIgnoreCase("0")) {
		              Row seminar = Row.copyRow(row);
		              seminar.set("quota", quotaValue);
		              seminar.set("quota-id", quotaId);
		              seminar.set("acl-id", row.getId(Sco.ID));
		              sems.add(seminar);
	        	  }
	          
	          // When return-all is false, the loop stops after the first seminar that has a
	          // nonzero quota.
	          if(returnAllList == false && sems.size()>0) {
	        	  break;
	          }
	          
        	} catch(Throwable t) {
        		
        	}
        }
        resp.add("session-seminar-list", "sco", sems);
      }
    }
  }



  /**
   * When several shortcuts share a type, the last row read wins.
   */
  public static HashMap<String, Id> getScoShortcutsMap(Context ctx) throws Exception {
    HashMap<String, Id> scoShortcutsMap = new HashMap<String, Id>();
    Rows scoRows = ScoDAL.getShortcuts(ctx,null);
    Iterator<Row> i = scoRows.iterator();
    while (i.hasNext()) {
      Row curRow = i.next();
      scoShortcutsMap.put(curRow.getString(ScoShortcut.TYPE), curRow.getId(ScoShortcut.SCO_ID));
    }
    return scoShortcutsMap;
  }

  public static Map createUserMeetingInFolder(Context ctx, String name, String url_path, Id folderId, Boolean retryOnFailure) throws Exception {
    
    //create a meeting in the user's folder
    ActionResponse scoUpdateResponse = new ActionResponse();
    Row requestRow = Row.emptyRow();
    requestRow.set(Sco.TYPE, Sco.TYPE_MEETING);
    requestRow.set(Sco.FOLDER_ID, folderId);
    requestRow.set(Sco.NAME, name);
    // url_path must not be null. An empty path means no custom URL is requested.
    if (!url_path.isEmpty())
      requestRow.set(Sco.URL, url_path);

    ActionRequest scoUpdateRequest = new ActionRequest(requestRow, ctx);
    try {
      ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse);
    } catch (StatusException e) {
      // With retryOnFailure false, the first failure is rethrown as the response status rather
      // than as the caught exception.
      if (retryOnFailure == false) {
        throw (StatusException) scoUpdateResponse.getStatus();
      }

      int i = 2;
      // try to create one of format: "Name {n}" until success or statusException
      while(!scoUpdateResponse.getStatus().getCode().equals("ok")) {
        if (scoUpdateResponse.getStatus().getCode().equals("invalid") && scoUpdateResponse.getStatus().getSubcode().equals("duplicate")) //duplicate name
        {
          // binarySearch expects the comment params in sorted order. If they are not sorted, a
          // present "name" may not be found.
          if (Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "name") >= 0)
          {
            // Duplicate names are retried as "name 2", "name 3" and so on. The counter grows after
            // each duplicate retry.
            requestRow.set(Sco.NAME, name+" "+String.valueOf(i));
            scoUpdateRequest = new ActionRequest(requestRow, ctx);
            scoUpdateResponse = new ActionResponse();
            ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
          } else if (Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "url-path") >= 0) 
          {
            // A duplicate URL is resolved by dropping the custom URL, so the server picks one.
            if (requestRow.contains(Sco.URL))
              requestRow.remove(Sco.URL);
              
            scoUpdateRequest = new ActionRequest(requestRow, ctx);
            scoUpdateResponse = new ActionResponse();
            ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
          } else {
            throw (StatusException) scoUpdateResponse.getStatus();
          }
          i++;
        } else if (scoUpdateResponse.getStatus().getCode().equals("invalid") && Arrays.binarySearch(scoUpdateResponse.getStatus().getCommentParams(), "url-path") >= 0) { //duplicate url
          if (requestRow.contains(Sco.URL))
            requestRow.remove(Sco.URL); 
   
          scoUpdateRequest = new ActionRequest(requestRow, ctx);
          scoUpdateResponse = new ActionResponse();          
          ctx.dispatch("sco-update", scoUpdateRequest, scoUpdateResponse, false);
        } else { // throw exception on other failures
          throw (StatusException) scoUpdateResponse.getStatus();
        }
      }
    }
    Map returnMap = (Map) scoUpdateResponse.getResultMap().get("sco");

    //host the meeting
    ActionResponse permissionsUpdateResp = new ActionResponse();
    requestRow = Row.emptyRow();
    // The new meeting id is read from the sco-update result, and the calling user is made its
    // host.
    requestRow.set(Acl.ID, (String)(String) returnMap.get(Sco.ID));
    requestRow.set(Principal.ID, ctx.getUser());
    requestRow.set(Permission.ID,AclEntry.HOST);
    ActionRequest permissionsUpdateReq = new ActionRequest(requestRow, ctx);

    ctx.dispatch("permissions-update", permissionsUpdateReq, permissionsUpdateResp);
    return returnMap;
  }

  public static Rows getSeminarEventSessionDetails(Context ctx, Date startdate, Date enddate, int load) throws Exception 
  {
    Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate,load, false);
    
    return sessionrows;
  }
  
  /**
   * return seminar event session usage details
   */
  @Deprecated
  public static String getSeminarEventUsageInfo(Context ctx, Date startdate, Date enddate, int load) throws Exception 
  {
    StringBuilder builder = new StringBuilder();
    
    // The load filter and the start and end window are passed straight to the DAL. Each session
    // adds a further participant-count query.
    Rows sessionrows = ScoDAL.findAllSessionsWithinTimeFrame(ctx, 0L, startdate, enddate,load, false);
    Iterator iter = sessionrows.iterator();
    while (iter.hasNext())
    {
      Row session = (Row)iter.next();
      
      Id sessionid = session.getId("sessionid");
      Id seminarid = session.getId("semid");
      String name = session.getString(Sco.NAME);
      long expectedload = session.getLong("expload");
      Date dateBegin = session.getDate(Sco.DATE_BEGIN);
      Date dateEnd = session.getDate(Sco.DATE_END);
      long participants = ScoDAL.getConcludedSeminarSessionParticipants(ctx, seminarid, dateBegin, dateEnd);
      builder.append("<session sessionid=\""+sessionid.getDatabaseId());
      builder.append("\" name=\""+name);
      builder.append("\" seminarid=\""+seminarid.getDatabaseId());
      builder.append("\" expectedload=\""+expectedload);
      builder.append("\" actualload=\""+participants);
      builder.append("\" begindate=\""+dateBegin.toString());
      builder.append("\" enddate=\""+dateEnd.toString());
      builder.append("\"/>");
    }
    
    return builder.toString();
  }

  public static Row getUpcomingLargeSeminarEventSession(Context ctx, Id seminarId, Date startTime) {
    return ScoDAL.getNextUpcomingLargeSeminarEventSession(ctx, seminarId, startTime);
  }
  
  private static class updateScoURL extends ActionHandler {
    public String getName() {return "update-sco-url";}
    public int getUpdate() {return 0;}
    public long getAccess() { return 1L; }
    public String getModuleId() { return "SCO"; }
    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
    {
      // An empty URL is removed first, so validateUrlFragment gets whatever getString returns for
      // a missing key.
      if (req.contains(Sco.URL) && req.getString(Sco.URL).equals(""))
        req.remove(Sco.URL);
      Sco sco = new Sco(req.getId(Sco.ID));
      ctx.checkPermissions(8L, sco);
      String scoNewURL = Sco.validateUrlFragment(req.getString(Sco.URL));
      // The validated fragment must be 1 to 60 characters long.
      if ((scoNewURL.length() > 60) || (scoNewURL.length() < 1))
        throw new StatusException.Invalid.Range(Sco.URL, 0, 1, 60);
      Row scoInfo = ctx.fetch(sco);
      // Only meeting scos can have their URL changed. Any other type is rejected after the
      // permission and length checks.
      if (!scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
        throw new StatusException.Invalid.InvalidType(Sco.ID);
      }
      ScoDAL.updateScoURL(ctx, sco.getId(Sco.ID), scoNewURL);
    }
  }
  
  
}
