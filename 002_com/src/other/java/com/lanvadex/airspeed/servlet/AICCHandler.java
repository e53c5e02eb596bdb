package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.training.VirtualClassroomManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves AICC requests at VERIFY_PATH. service() reads the parameters itself and dispatches them,
 * so parseRequest and execute are not used and return null.
 */
public class AICCHandler extends Handler
{
	private static final Logger logger =
	    LogManager.getLogger(AICCHandler.class);

	public static final String VERIFY_PATH = "/servlet/verify";

	private static final String AICC_CMD_PUT_INTERACTION = "PutInteractions";
	private static final String AICC_CMD_EXIT_AU         = "ExitAU";
	private static final String AICC_CMD_PUT_PARAM       = "PutParam";
	private static final String AICC_CMD_GET_PARAM       = "GetParam";

	private static final String AICC_SLIDE_HIT           = "aicc-slide-hit";
	private static final String AICC_PUT_INTERACTION     = "aicc-put-interaction";
	private static final String AICC_EXIT_AU             = "aicc-exit-au";
	private static final String AICC_PUT_PARAM     = "aicc-put-param";
	private static final String AICC_GET_PARAM     = "aicc-get-param";
	
	private static final String TICKET_MARKER_LINK      = "l-";
    private static final String TICKET_MARKER_VC_COURSE = "*";

	public static synchronized void initialize()
		throws Exception
	{
        BaseServlet.registerHandler(VERIFY_PATH, new AICCHandler());
	}

	@Override
    public com.lanvadex.airspeed.ActionRequest parseRequest(com.lanvadex.airspeed.Context ctx, javax.servlet.http.HttpServletRequest req)
	    throws Exception
	{
        return null;
	}

	@Override
    public com.lanvadex.airspeed.ActionResponse execute(com.lanvadex.airspeed.Context ctx, com.lanvadex.airspeed.ActionRequest req)
		throws Exception
	{
        return null;
	}

	@Override
    public void service(com.lanvadex.airspeed.Context ctx, javax.servlet.http.HttpServlet servlet,
	                    javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
	    throws Exception
	{
		long  startTime = System.currentTimeMillis();
        ActionResponse aresp = new ActionResponse();


        ActionRequest rq = null;
		try
		{
			// Get parameters
			Map reqMap = req.getParameterMap();
			// lower case the parameter names so we decouple the names from
			// any changes from the client.
			Map lowerCaseReqMap = new HashMap();
			String scoId = "";
			Iterator<String> iter = reqMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				// sco-id is matched in any case and kept out of the lowercased map. Only its first
				// value is used, and if it is absent scoId stays empty.
				if (key.equalsIgnoreCase("sco-id"))
					scoId = ((String[])reqMap.get(key))[0];
				else
					lowerCaseReqMap.put(key.toLowerCase(), reqMap.get(key));
			}
			rq = new com.lanvadex.airspeed.ActionRequest(lowerCaseReqMap, ctx);

			// The sco ID parameter may carry a transcript ID after a semicolon.
			int chop = scoId.indexOf(";");
			// The split happens at the first semicolon, so "12;34" gives sco-id "12" and
			// link-transcript-id "34".
			if (chop != -1)
			{
				rq.set("link-transcript-id", scoId.substring(chop+1));
				scoId = scoId.substring(0, chop);
			}
			rq.set("sco-id", scoId);

			// Check if the link has been reviewed or not
			String status = "not-attempted";
			// Get the link from the sco id
			try {
                // Retrieve the link for the source
				Row courseLinkInfo = com.adobe.connect.dal.CoreDAL.getCourseLinkByTicketAndSourceScoId(ctx, rq.getString("session_id"), scoId);
                // If this was a VC course link transcript handle it
                String scoLinkId = courseLinkInfo.getString("sco-id");
                Row vcTr = null;
                try {
                    // The link transcript ticket is "l-*" followed by the plain session id. If no
                    // transcript exists it is created and fetched again; a NoData from that second
                    // fetch falls through to the course transcript lookup below.
                    vcTr = com.adobe.connect.dal.CoreDAL.getTranscriptByTicketAndScoId(ctx, TICKET_MARKER_LINK + TICKET_MARKER_VC_COURSE + rq.getString("session_id"), scoLinkId);
                } catch (StatusException.NoData noe) {
                    // The transcript does not exist so create it
                    VirtualClassroomManager.createVirtualClassroomCourseTranscripts(ctx, rq.getString("session_id"), scoId, scoLinkId);
                    vcTr = com.adobe.connect.dal.CoreDAL.getTranscriptByTicketAndScoId(ctx, TICKET_MARKER_LINK + TICKET_MARKER_VC_COURSE + rq.getString("session_id"), scoLinkId);
                }
				
                // Use the course link transcript
				rq.set("link-transcript-id", vcTr.getString("transcript-id"));
				// The "*" prefix is added only after both lookups have built their tickets from
				// the plain session id, so this line must stay below them.
				rq.set("session_id", TICKET_MARKER_VC_COURSE + rq.getString("session_id"));

				// Get the status from the transcript
				status = vcTr.getString("status");
			} catch (StatusException.NoData e)  {
				// Get the course transcript
				Row tr = com.adobe.connect.dal.CoreDAL.getTranscriptByTicket(ctx, rq.getString("session_id"));
				// Get the status from the transcript
				status = tr.getString("status");
			}

			// If the course has been reviewed then short-circuit this
			if (status.equals("review")) {
				// Do nothing
				parseResponse(ctx, rq, aresp, req, resp);
        		// A reviewed course still gets a normal response, but no action is dispatched. The
        		// finally block still logs the request.
        		return;
			}

			String action = null;
			// slide-hit takes priority over any command parameter.
			if (rq.contains("slide-hit"))  {
				action = AICC_SLIDE_HIT;
			} else  {
				// AICC - determine the action based on the command.
				String aiccCommand = rq.getString("command");
				if (aiccCommand ==  null) {
					// A missing or unknown command leaves action null. Nothing is dispatched, but
					// a response is still written.
					logger.info("Unspecified AICC command for sco: " + req.getParameter("sco-id"));
				} else if (aiccCommand.equalsIgnoreCase(AICC_CMD_PUT_INTERACTION))	{
					action = AICC_PUT_INTERACTION;
					} else if (aiccCommand.equalsIgnoreCase(AICC_CMD_EXIT_AU)) {
						action = AICC_EXIT_AU;
						} else if (aiccCommand.equalsIgnoreCase(AICC_CMD_PUT_PARAM)) {
							action = AICC_PUT_PARAM;
							} else if (aiccCommand.equalsIgnoreCase(AICC_CMD_GET_PARAM)) {
								action = AICC_GET_PARAM;
								}  else {
									logger.info("Unknown AICC command: " + aiccCommand);
								}
			}

			// Dispatch the action
			if (action != null) {
				ctx.dispatch(action, rq, aresp);
			}
            // parse
            parseResponse(ctx, rq, aresp, req, resp);
		} catch (Exception e)
		{
			logger.info("AICCHandler input caused error: " +
			    com.lanvadex.airspeed.util.TextUtil.mapToString(req.getParameterMap()));

			// All request parameters are logged before rethrowing. The finally block runs
			// afterwards, with rq still null if the failure came before it was built.
			throw e;
		} finally
		{
			logRequest(ctx, req, rq, aresp, startTime);
		}
	}

	/**
	  * Parse output.
	  */
	@Override
	protected void parseResponseInternal
	    (com.lanvadex.airspeed.Context ctx, com.lanvadex.airspeed.ActionRequest req, com.lanvadex.airspeed.ActionResponse aresp,  
	     javax.servlet.http.HttpServletRequest rreq, javax.servlet.http.HttpServletResponse resp)
        throws Exception
	{
		// If there are no cookies left on the request, we should log this user off.
		if (null == ctx.getCookie())
		{
			//  logout the user.
			BaseServlet.logoff(ctx, resp);
		}

		StringBuffer          responseText = new StringBuffer();
		// Parameter names were lowercased in service(), so a client sending "isFDF" matches here.
		boolean               isFDF = req.contains("isfdf");

		// Need to return different info depending on AICC command
		if (isFDF)
		{
			resp.setContentType("application/vnd.fdf");
			// This opens the FDF wrapper; it is closed further down, and everything appended in
			// between becomes the connectresponse field value.
			responseText.append("%FDF-1.2\r" +
			    "%âãÏÓ\r" +
			    "1 0 obj\r" +
			    "<<\r" +
			    "    /FDF\r" +
			    "    <<\r" +
			    "        /Fields\r" +
			    "        [\r" +
			    "            << /T(connectresponse) /V(");
		} else
		{
			resp.setContentType("text/plain");
		}


		// Validate the session against the user or the requested sco.
		boolean    isValidSession = true;
		try
		{
			// An exception here is taken to mean there is no logged-in user, so the session is
			// checked against the requested sco instead.
			ctx.getUser();
		}  catch (Exception e)
		{
			if (req.contains(Sco.ID)) {
				Sco sco = null;
				try {
					sco = new Sco(req.getId(Sco.ID));
					// If the permission check fails, the id is tried as an ACL whose parent must
					// be a meeting.
					ctx.checkPermissions(4L, sco);
				} catch (Exception ee) {
					try {
						// It's not a sco, check to see if it's an acl
						Row aclSco = ctx.fetch(new Acl((Id) sco));
					    // it is a source ID - make sure the parent is a meeting ID
						Row parentSco = null;
						parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));
						isValidSession = Sco.ICON_MEETING.equals(parentSco.getString(Sco.ICON));
					}
					catch (StatusException.NoData ep) {
						// Only NoData marks the session invalid; any other exception from the ACL
						// lookup propagates.
						isValidSession = false;
					}
				}
			} else {
				// no sco
				isValidSession = false;
			}
	    }

		if (isValidSession) {
			responseText.append("error=0\r\n");
			responseText.append("error_text=none\r\n");
		} else {
			responseText.append("error=3\r\n");
			responseText.append("error_text=Invalid Session ID\r\n");
		}


        // Return the AICC data for a GetParam command
		if(req.contains("command") && req.getString("command").equalsIgnoreCase("GetParam"))
		{
			Map data = (Map) aresp.getResultMap();
			Map principal = (Map)data.get("principal");
			Map location = (Map)data.get("lesson-location");
			Map core = (Map)data.get("core");

			responseText.append("aicc_data=" + "\r\n");
			responseText.append("[CORE]" + "\r\n");
		
			// Throwing here stops before anything is written to the response.
			if (ctx.getSession() == null)
			{
				logger.info("User session expired or user not logged in");
				throw new StatusException.NoAccess.NoLogin();
			}

			responseText.append("STUDENT_ID=" + ctx.getSession().getDatabaseId() + "\r\n");
			if (principal != null)
			{
				responseText.append("STUDENT_NAME=" + (String)principal.get("name") + "\r\n");
			}
			if (location != null)
			{
				responseText.append("LESSON_LOCATION=" + ((location == null) ? "" : (String)location.get("response")) + "\r\n");
			}
			// CREDIT, LESSON_MODE and SCORE are always sent with empty values.
			responseText.append("CREDIT=" + "\r\n");
			responseText.append("LESSON_MODE=" + "\r\n");

			if (data.containsKey("lesson-status")) {
				Map status = (Map)data.get("lesson-status");
				responseText.append("LESSON_STATUS=" + (String)status.get("status") + "\r\n");
			} else {
				responseText.append("LESSON_STATUS=" + "\r\n");
			}

			responseText.append("SCORE=" + "\r\n");
	
			responseText.append("[Core_Lesson]" + "\r\n");
			if (core != null)
			{		
				responseText.append((String)core.get("response") + "\r\n");
			}
				
			responseText.append("[CORE_VENDOR]" + "\r\n");
		}

		// Return the AICC response
        // for FDF
		if (isFDF)
		{
			responseText.append(") >>\r" +
			    "        ]\r" +
			    "    >>\r" +
			    ">>\r" +
			    "endobj\r" +
			    "trailer\r" +
			    "<< /Root 1 0 R >>\r" +
			    "%%EOF");
		}

		resp.setContentLength(responseText.length());
		resp.getWriter().print(responseText);
		logger.debug("Returning AICC request:\n");
		logger.debug(responseText);
	}
}
