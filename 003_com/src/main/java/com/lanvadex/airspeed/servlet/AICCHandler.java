package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.breeze.training.VirtualClassroomManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AICCHandler extends Handler 
{
    private static final Logger logger = LogManager.getLogger(AICCHandler.class);
    public static final String VERIFY_PATH = "/servlet/verify";
    private static final String AICC_CMD_PUT_INTERACTION = "PutInteractions";
    private static final String AICC_CMD_EXIT_AU = "ExitAU";
    private static final String AICC_CMD_PUT_PARAM = "PutParam";
    private static final String AICC_CMD_GET_PARAM = "GetParam";
    private static final String AICC_SLIDE_HIT = "aicc-slide-hit";
    private static final String AICC_PUT_INTERACTION = "aicc-put-interaction";
    private static final String AICC_EXIT_AU = "aicc-exit-au";
    private static final String AICC_PUT_PARAM = "aicc-put-param";
    private static final String AICC_GET_PARAM = "aicc-get-param";
    private static final String TICKET_MARKER_LINK = "l-";
    private static final String TICKET_MARKER_VC_COURSE = "*";
    
    private RequestHandler requestHandler = null;
    
    public AICCHandler(RequestHandler rh){
        requestHandler = rh;
    }

    public static synchronized void initialize() throws Exception
    {
    }

    @Override
    public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception
    {
        return null;
    }
    
    @Override
    public ActionResponse execute(Context ctx, ActionRequest req) throws Exception
    {
        return null;
    }
    
    @Override
    public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        long startTime = System.currentTimeMillis();
        ActionResponse aresp = new ActionResponse();
        ActionRequest rq = null;
        try 
        {
            // map the request params
            Map reqMap = req.getParameterMap();
            // Parameter names are lowercased so later lookups ignore case. Names that differ only
            // in case collapse into one entry.
            Map lowerCaseReqMap = new HashMap();
            String scoId = "";

            Iterator<String> iter = reqMap.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
                // AICC sco ids can have a ";transcript id" appended on the back end.
                if (key.equalsIgnoreCase("sco-id"))
                    scoId = ((String[]) reqMap.get(key))[0];
                else
                    lowerCaseReqMap.put(key.toLowerCase(), reqMap.get(key));
            }
            rq = new ActionRequest(lowerCaseReqMap, ctx);

            // AICC sco ids can have a ";transcript id" appended on the back end.
            // Strip it off, if it is there, and add it to the request as 'link-transcript-id'
            int chop = scoId.indexOf(";");
            if (chop != -1)
            {
                rq.set("link-transcript-id", scoId.substring(chop+1));
                scoId = scoId.substring(0, chop);
            }
            rq.set("sco-id", scoId);

            // First look up the ticket as a virtual classroom course link; if there is none,
            // fall back to the transcript for the ticket and check its 'review' status.
            String status = "not-attempted";
            try
            {
                // A NoData from this lookup, or from the retry in the inner catch, falls through
                // to the plain-transcript branch below.
                Row courseLinkInfo = CoreDAL.getCourseLinkByTicketAndSourceScoId(ctx, rq.getString("session_id"), scoId);
                String scoLinkId = courseLinkInfo.getString("sco-id");
                Row vcTr = null;
                try
                {
                    // The virtual classroom transcript is keyed by "l-*" followed by the ticket.
                    vcTr = CoreDAL.getTranscriptByTicketAndScoId(ctx, TICKET_MARKER_LINK + TICKET_MARKER_VC_COURSE + rq.getString("session_id"), scoLinkId);
                }
                catch(StatusException.NoData e)
                {
                    // no-data exception - VC course and transcripts are out of sync, so create them
                    VirtualClassroomManager.createVirtualClassroomCourseTranscripts(ctx, rq.getString("session_id"), scoId, scoLinkId);
                    vcTr = CoreDAL.getTranscriptByTicketAndScoId(ctx, TICKET_MARKER_LINK + TICKET_MARKER_VC_COURSE + rq.getString("session_id"), scoLinkId);
                }
                // This replaces any link-transcript-id taken from the sco-id suffix.
                rq.set("link-transcript-id", vcTr.getString("transcript-id"));
                // session_id is rewritten only after it has been used for the lookups above. The
                // handlers that run later see the "*"-prefixed ticket.
                rq.set("session_id", TICKET_MARKER_VC_COURSE + rq.getString("session_id"));
                status = vcTr.getString("status");           
            }
            catch(StatusException.NoData e)
            {
                // A NoData here is not caught and ends the request with an error.
                Row transcript = CoreDAL.getTranscriptByTicket(ctx, rq.getString("session_id"));

                status = transcript.getString("status");

                // if we didn't find a link, then check if we need heritage transcript permission from parent meeting in case of vc shared content
                if(ConfigProperty.inheritPermFromMeeting)
                {
                    // Runs only when ConfigProperty.inheritPermFromMeeting is set. The property
                    // must exist and also be true to count as shared.
                    Row sco = ctx.fetch(new Sco(ContentHandler.idFromString(scoId)));
                    // populate some transient fields of the sco; setting the access context is needed for
                    // the next step to be able to determine if the sco is in a meeting accessible to the current user
                    ScoManager.fillScoAccessContext(ctx, sco);

                    // do we need heritage transcript permission from parent meeting in case of vc shared content
                    boolean isContentSharedInMeeting = Boolean.FALSE;
                    if (ctx.scoPropertyExists(sco.getId(Sco.ID).getDatabaseId(), "CONTENT_SHARED_IN_MEETING")
                            && ctx.getScoProperties(sco.getId(Sco.ID).getDatabaseId()).getBoolean("CONTENT_SHARED_IN_MEETING"))
                    {
                        isContentSharedInMeeting = Boolean.TRUE;
                    }

                    if(isContentSharedInMeeting)
                    {
                        logger.info("inheriting user's transcript permissions from parent meeting to content shared in meeting");
                        // update the transcript permission with that of parent meeting's transcript
                        ScoManager.setOpenMeetingTranscriptPermission(ctx, sco, transcript.getId(Transcript.PERMISSION));
                    }
                }
            }

            // A transcript in review gets the response body without dispatching any command. The
            // finally block still logs the request.
            if (status.equals("review"))
            {
                parseResponse(ctx, rq, aresp, req, resp);
                return;
            }

            // pick up the AICC command or slide hit so we can dispatch it
            String action  = null;

            // A slide hit takes precedence over any command parameter.
            if (rq.contains("slide-hit"))
            {
                action = AICC_SLIDE_HIT;
            }
            else
            {
                String aiccCommand = rq.getString("command");
                if (aiccCommand == null)
                {
                    logger.info("Unspecified AICC command for sco: " + req.getParameter("sco-id"));
                }
                else if (aiccCommand.equalsIgnoreCase(AICC_CMD_PUT_INTERACTION))
                {
                    action = AICC_PUT_INTERACTION;
                }
                else if (aiccCommand.equalsIgnoreCase(AICC_CMD_EXIT_AU))
                {
                    action = AICC_EXIT_AU;
                }
                else if (aiccCommand.equalsIgnoreCase(AICC_CMD_PUT_PARAM))
                {
                    action = AICC_PUT_PARAM;
                }
                else if (aiccCommand.equalsIgnoreCase(AICC_CMD_GET_PARAM))
                {
                    action = AICC_GET_PARAM;
                }
                else
                {
                    logger.info("Unknown AICC command: " + aiccCommand);
                }
            }

            // dispatch the action, assuming we have one
            if (action != null)
                ctx.dispatch(action, rq, aresp);

            // format and return the response
            parseResponse(ctx, rq, aresp, req, resp);
        }
        catch(Exception e)
        {
            // keep the session ticket out of the log
            Map<String, String[]> loggedParams = new HashMap<>(req.getParameterMap());
            loggedParams.keySet().removeIf(k -> k.equalsIgnoreCase("session_id"));
            logger.info("AICCHandler input caused error: " + TextUtil.mapToString(loggedParams));

            // The exception is rethrown after logging, and the finally block still records the
            // request.
            throw e;
        }
        finally
        {
            // log the request and response
            logRequest(ctx, req, rq, aresp, startTime);
        }
    }

    @Override
    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception
    {
        // A request without a cookie is logged off before the body is written. The session check
        // below still runs.
        if ( null == ctx.getCookie() )
        {
            BaseServlet.logoff(ctx, resp);
        }

        StringBuffer responseText = new StringBuffer();
        boolean isFDF = req.contains("isfdf");

        // In FDF mode the whole text body becomes the value of the connectresponse field. It is
        // opened here and closed at the end of the method.
        if (isFDF)
        {
            resp.setContentType("application/vnd.fdf");
            // FDF header up to the value of the response field
            responseText.append("%FDF-1.2\r%\u00E2\u00E3\u00CF\u00D3\r1 0 obj\r<<\r    /FDF\r    <<\r        /Fields\r        [\r            << /T(connectresponse) /V(");
        }
        else
        {
            resp.setContentType("text/plain");
        }

        // determine if the session is valid and set the error code and text appropriately
        boolean isValidSession = true;
        // The session counts as valid in three cases: a user resolves, or the sco grants VIEW, or
        // the sco's ACL parent is a meeting. Without a sco-id it is invalid. Exceptions other than
        // NoData from the parent lookup propagate.
        try {
            // see if we can get a user, if we can just continue directly
            ctx.getUser();
        } catch(Exception e) 
        {
            if(req.contains(Sco.ID))
            {
                // test for read permission on the sco
                Sco sco = null;
                try 
                {
                    sco = new Sco(req.getId(Sco.ID));
                    ctx.checkPermissions(Context.Perm.VIEW, sco);
                } 
                catch(Exception ee)
                {
                    // otherwise accept the session if the sco's parent is a meeting
                    try 
                    {
                        Row aclSco = ctx.fetch(new Acl((Id) sco));
                        Row parentSco = null;
                        parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));
                        isValidSession = Sco.ICON_MEETING.equals(parentSco.getString(Sco.ICON));
                    }
                    catch(StatusException.NoData ep)
                    {
                        isValidSession = false;
                    }
                }
            } 
            else 
            {
                isValidSession = false;
            }
        }

        // AICC error 0 means success and error 3 means an invalid session.
        if(isValidSession)
        {
            responseText.append("error=0\r\n");
            responseText.append("error_text=none\r\n");
        }
        else
        {
            responseText.append("error=3\r\n");
            responseText.append("error_text=Invalid Session ID\r\n");
        }

        // for a GetParam command, return the AICC data
        if (req.contains("command") && req.getString("command").equalsIgnoreCase(AICC_CMD_GET_PARAM))
        {
            Map data = aresp.getResultMap();
            // unpack the data
            Map principal = (Map) data.get("principal");
            Map location = (Map) data.get("lesson-location");
            Map core = (Map) data.get("core");

            responseText.append("aicc_data=\r\n");
            // build the AICC data
            responseText.append("[CORE]\r\n");
            // A missing session throws before anything is written, so the partly built body is
            // discarded.
            if(ctx.getSession() == null)
            {
                logger.info("User session expired or user not logged in");
                throw new StatusException.NoAccess.NoLogin();
            }
            responseText.append("STUDENT_ID=" + String.valueOf(ctx.getSession().getDatabaseId()) + "\r\n");
            // A missing principal or location omits its line entirely. LESSON_STATUS, CREDIT,
            // LESSON_MODE and SCORE always appear, empty when unknown.
            if (principal != null)
                responseText.append("STUDENT_NAME="  + (String)principal.get("name") + "\r\n");
            if (location != null)
                responseText.append("LESSON_LOCATION=" + (location == null ? "" : (String)location.get("response")) + "\r\n");
            responseText.append("CREDIT=\r\n");
            responseText.append("LESSON_MODE=\r\n");
            if (data.containsKey("lesson-status"))
            {
                Map status = (Map) data.get("lesson-status");
                responseText.append("LESSON_STATUS=" +   (String)status.get("status") + "\r\n");
            }
            else
                responseText.append("LESSON_STATUS=\r\n");
            responseText.append("SCORE=\r\n");
            responseText.append("[Core_Lesson]\r\n");
            if (core != null)
                responseText.append((String)core.get("response")+"\r\n");
            responseText.append("[CORE_VENDOR]\r\n");
        }

        if(isFDF)
            responseText.append(") >>\r        ]\r    >>\r>>\rendobj\rtrailer\r<< /Root 1 0 R >>\r%%EOF");

        // and send it out
        resp.setContentLength(responseText.length());
        resp.getWriter().print(responseText);

        logger.debug("Returning AICC request:\n");
        logger.debug(responseText);
        
    }

}
