/*
 * Serves remoting calls whose arguments arrive as a List in the "FLASH.PARAMS" request attribute.
 * Argument 0 is an action or a list of actions, argument 1 is a ticket, and argument 2, if
 * present, holds the call parameters. service builds a Context from the ticket or session cookie
 * and flattens the parameters into a map of String[] with processArgs. It then dispatches through
 * ActionDispatcher and publishes a code/subcode result map in the "FLASH.RESULT" attribute for the
 * caller. After that it writes an access log line and, optionally, a trace. The parse and execute
 * methods inherited from Handler are not used; service is the entry point.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemotingHandler extends Handler {

    private static final Logger logger = LogManager.getLogger(RemotingHandler.class);
    public static final String REMOTING_PATH = "/servlet/" + "remoting";

    private static final String FLASH_PARAMS = "FLASH.PARAMS";
    private static final String FLASH_RESULT = "FLASH.RESULT";
    private static final String FCS_TICKET = "fcs-";

    private RequestHandler requestHandler = null;

    /**
     * Builds the result map returned to the client. It has a "code" entry, a "subcode" entry only
     * when one is set, and any extra entries. Every getter and setter writes the code into the map
     * first, so "code" is present even when its value is null. A subcode set earlier is never
     * removed.
     */
    protected static class ActionReturn{

        private static final String RETURN_MESSAGE = "code";
        private static final String RETURN_SUB_MESSAGE = "subcode";
        private String m_retMesg;
        private String m_retSubMesg;
        private Map m_map = new HashMap();

        public ActionReturn(){}

        public ActionReturn( String retMesg){
            m_retMesg = retMesg;
        }

        public void put( String name, Object value){
            m_map.put( name, value);
        }

        public Map getReturnMap(){
            m_map.put( RETURN_MESSAGE, m_retMesg);
            if ( m_retSubMesg != null){
                m_map.put( RETURN_SUB_MESSAGE, m_retSubMesg);
            }
            return m_map;
        }

        /**
         * Stores the map object itself as the attribute, so entries added to m_map later are still
         * seen through the request attribute.
         */
        public void setResult( HttpServletRequest req, String errorCode, String errorSubCode){
            m_retMesg = errorCode;
            m_retSubMesg = errorSubCode;
            req.setAttribute( FLASH_RESULT, getReturnMap());
        }

        public void setResult( HttpServletRequest req){
            req.setAttribute( FLASH_RESULT, getReturnMap());
        }

        /**
         * Unlike the other setResult methods, this one only refreshes the map and publishes
         * nothing to the request.
         */
        public void setResult(){
            setStatusMap();
        }

        public void setStatus( String errorCode, String errorSubCode){
            m_retMesg = errorCode;
            m_retSubMesg = errorSubCode;
            setStatusMap();
        }

        public void setStatusMap(){
            m_map.put( RETURN_MESSAGE, m_retMesg);
            if ( m_retSubMesg != null){
                m_map.put( RETURN_SUB_MESSAGE, m_retSubMesg);
            }
        }

        public Map getStatusMap(){
            m_map.put( RETURN_MESSAGE, m_retMesg);
            if ( m_retSubMesg != null){
                m_map.put( RETURN_SUB_MESSAGE, m_retSubMesg);
            }
            return m_map;
        }

        public Map getMap(){
            return m_map;
        }

    }
    public RemotingHandler( RequestHandler rh){
        requestHandler = rh;
    }

    public static synchronized void initialize() throws Exception {
    }

    public ActionRequest parseRequest( Context ctx, HttpServletRequest req) throws Exception {
        // not used by this handler
        return null;
    }


    public ActionResponse execute( Context ctx, ActionRequest req) throws Exception {
        // not used by this handler
        return null;
    }

    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp
                                         , HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
        // not used by this handler
    }

    public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp)
        throws Exception {
        // Start time for both the access log duration, in whole seconds, and the trace duration,
        // in fractional seconds.
        long startTime = System.currentTimeMillis();
        // Fetch the call parameters from FLASH params and validate.
        Object flashParams = req.getAttribute( FLASH_PARAMS);
        // Each early return here leaves only an error code in "FLASH.RESULT". Nothing is
        // dispatched and no access log is written.
        if ( flashParams == null || !( flashParams instanceof List)){
            new ActionReturn( "Required list missing").setResult( req);
            return;
        }
        List args = (List)flashParams;
        // Both the action (argument 0) and the ticket (argument 1) are required.
        if ( args.size() < 2){
            new ActionReturn( "Missing required parameters").setResult( req);
            return;
        }

        String ticket = null;
        String action = "";
        List actions = new LinkedList();
        try{
            Object act = args.get( 0);
            // A list of actions leaves action as "". In that case the edge-register check and the
            // "log-" check below never match. A single action that is not a String throws
            // ClassCastException, which is reported as a missing action.
            if ( act instanceof List) {
                actions = (List) act;
            }
            else{
                actions.add (act);
                action = (String)act;
            }
        } catch( Exception e){
            logger.error("Missing action (arg0) - " + e.getMessage());
            new ActionReturn( "Missing action (arg0)").setResult( req);
            return;
        }
        try{
            // A null ticket is accepted; only a non-String value fails here.
            ticket = (String) args.get( 1);
        } catch( Exception e){
            logger.error("Missing ticket (arg1) - " + e.getMessage());
            new ActionReturn( "Missing ticket (arg1)").setResult( req);
            return;
        }
        Object remotingParams = null;
        Context ticketCtx = null;
        ActionResponse aresp = new ActionResponse();
        ActionRequest rq = null;
        String requestStr = null;
        String userStr = null;
        String dbLogicalIO = null;
        String dbTransUpdateCount = null;

        try{
            // The scheme is chosen only from the port: 443 gives https, and any other port gives
            // http.
            String proto = (443 == req.getServerPort() ? "https://" : "http://")  + req.getHeader("host");
            if (args.size() > 2)
            {
                // we have remotingParams at arg2
                Map breezeParams = new HashMap();
                remotingParams = args.get( 2);
                processArgs( breezeParams, remotingParams);
                // After processArgs every value is a String[], so the session cookie is the first
                // "session" value.
                String cookie = breezeParams.containsKey ("session") ?  ((String[]) breezeParams.get ("session"))[0] : null;

                // Edge re-registration: skip the session cookie and the
                // ticket and use a bare context.
                if ("no-ticket".equals(ticket) && action.equals("edge-register"))
                {
                    cookie = null;
                    ticket = null;
                    ticketCtx = new Context( req.getRequestURI()
                                             , cookie
                                             , ticket
                                             , req.getHeader("host")
                                             , proto
                                             , req.getMethod()
                                             , req.getHeader("host")
                                             , req.getHeader("X-HttpCache-Host")
                                             , true
                                             , false);
                    rq = new ActionRequest( breezeParams, ticketCtx);
                }

                else
                {
                    // if cookie is blank and no ticket then create a session.
                    if (cookie == null &&
                        (ticket == null || "no-ticket".equals(ticket))) {
                        cookie = BaseServlet.getOrCreateSession(req,true);
                    }
                    // The configured host ticket gets an internal context with no cookie or
                    // request details. Any other ticket, including "no-ticket", is passed to a
                    // request context as it is.
                    ticketCtx = ticket != null && ticket.equals( ConfigProperty.hostTicket) ?
                        new Context( "RemotingHandler w/ Host Ticket") :
                        new Context( req.getRequestURI()
                                     , cookie
                                     , ticket
                                     , req.getHeader("host")
                                     , proto
                                     , req.getMethod()
                                     , req.getHeader("host")
                                     , req.getHeader("X-HttpCache-Host")
                                     , true
                                     , false);
                    rq = new ActionRequest( breezeParams, ticketCtx);
                }
            }
            else
            {
                // else no remotingParams
                ticketCtx = new Context( req.getRequestURI()
                                         , null  // null cookie
                                         , ticket
                                         , req.getHeader("host")
                                         , proto
                                         , req.getMethod()
                                         , req.getHeader("host")
                                         , req.getHeader("X-HttpCache-Host")
                                         , true
                                         , false);
                rq = new ActionRequest( new HashMap() , ticketCtx);
            }

            // A "ticket" parameter sent in argument 2 wins over argument 1. Otherwise argument 1,
            // possibly null, is copied in.
            if (!rq.contains( "ticket")) {
                rq.set( "ticket", ticket);
            }

            // The dispatcher takes parallel lists, so the same request object is repeated once per
            // action. For example, actions [a, b] give reqs [rq, rq].
            List reqs = new LinkedList();
            for ( int i = 0; i < actions.size(); i++) {
                reqs.add( rq);
            }

            // The ticket lookup is skipped for a null ticket, the host ticket, "no-ticket" and "".
            // In those cases scoInfo starts as null.
            Row scoInfo = (ticket == null || ticket.equals (ConfigProperty.hostTicket))
                || ticket.equals ("no-ticket")
                || ticket.equals ("")
                ? null : CoreDAL.getScoInfoByTicket( ticketCtx, ticket);

            // As a fallback, the meeting is looked up from the "sco-id" parameter. Any Throwable
            // is ignored and scoInfo stays null, which only shortens the log line.
            if (scoInfo == null && rq.contains ("sco-id")) {
                try {
                    scoInfo = CoreDAL.getScoInfoById (ticketCtx, String.valueOf (rq.getId( "sco-id").getDatabaseId()));
                } catch (Throwable t) {
                }
            }

            // With meeting info the line reads, for example, "REMOTING meetingas3app/7/42
            // [session=9] : " followed by the printed arguments. Without it, only "REMOTING " and
            // the arguments remain.
            requestStr = "REMOTING " +
                (scoInfo == null ? "" : "meetingas3app/" + scoInfo.getString("account-id") + "/" + scoInfo.getString("sco-id") + " [session=" +
                 scoInfo.getString("asset-id") + "]" + " : " ) + TextUtil.arrayToString(args.toArray());
            userStr = ticketCtx.getUserDesc();

            ActionDispatcher.dispatch( actions, ticketCtx, reqs, aresp);

        } catch ( Exception e){
            logger.error( "Caught exception - " +  e.getMessage());
            logger.error( "Exception thrown", e);
        } finally {
            try {
                if (ticketCtx != null)
                {
                    // The database statistics are read before close, because close releases the
                    // context's connections.
                    dbLogicalIO = ticketCtx.getDBLogicalIO();
                    dbTransUpdateCount = String.valueOf (ticketCtx.getDBRowUpdateCount());
                    ticketCtx.close();
                    ticketCtx = null;
                }
            } catch (Exception e) {
                logger.error( "Exception thrown", e);
            }
        }

        // Build the result structure that the Flash client
        // can understand, namely a map.
        ActionReturn result = new ActionReturn();
        // For an Invalid status that carries a list, the code and subcode of the first listed
        // status are reported instead of those of the outer status.
        if (aresp.getStatus() instanceof StatusException.Invalid &&
            ((StatusException.Invalid)aresp.getStatus()).getList() != null) {

            StatusException.Invalid statusEx = (StatusException.Invalid)aresp.getStatus();
            ActionResponse.Status status = (ActionResponse.Status) statusEx.getList().get(0);
            result.setResult( req, status.getCode(), status.getSubcode());
        } else {
            result.setResult( req, aresp.getStatus().getCode(), aresp.getStatus().getSubcode());
        }

        // This still reaches the published attribute, because setResult stored this same map.
        // Result entries named "code" or "subcode" replace the values just set.
        result.m_map.putAll( aresp.getResultMap());

        // Log the access, except for successful flash log events.

        if( !action.startsWith( "log-") || aresp.getStatus() != ActionResponse.OK)
        {
            // The duration uses integer division, so 1999 ms is logged as "1".
            Log.access.log( aresp.getStatus().getModuleId(),
                            aresp.getStatus().getLogCode(),
                            userStr,
                            requestStr,
                            String.valueOf((System.currentTimeMillis() - startTime) / 1000L),
                            aresp.getStatus().getCommentParams(),
                            dbLogicalIO,
                            dbTransUpdateCount);
        }

        // The printed action list, such as "[get-x]", is what debugOutput checks against its
        // excluded action names.
        debugOutput( ticket, actions.toString(), remotingParams, result, startTime);

    }

    /**
     * Flattens remoting parameters into map, turning each key's '_' into '-' and making every
     * value a String[] that add appends to. Array and list values keep their length. Scalar values
     * are held back and then repeated maxLength times, where maxLength is the longest array or
     * list in the same map, at least 1. For example, {sco_id:"5;session=x", name:[a,b]} becomes
     * sco-id=[5,5] and name=[a,b]. A list is handled by recursion, with each map using its own
     * maxLength. Any other type is only logged.
     */
    protected static void processArgs( Map map, Object args){
        if ( args instanceof Map){
            Map mapArgs = (Map)args;
            int maxLength = 1;
            Map singleArgs = new HashMap();
            Iterator iter = mapArgs.keySet().iterator();
            while ( iter.hasNext()){
                String key = (String)iter.next();
                String breezeKey = checkUppercaseChars( key);
                Object obj = mapArgs.get (key);
                if (obj instanceof Object[]) {
                    Object[] objArray = (Object[]) obj;
                    String[] values = new String[objArray.length];
                    maxLength = Math.max(maxLength, objArray.length);
                    int index = 0;
                    for (int idx = 0; idx < objArray.length; idx++) {
                        String value = String.valueOf (objArray[idx]);
                        // Strips a ";session" suffix from "sco-id" values, so "12345;session=abc"
                        // becomes "12345". The same rule is applied in all three value branches.
                        if ( "sco-id".equals (breezeKey) && value != null && value.indexOf (";session") != -1) {
                            value = value.substring (0, value.indexOf (";session"));
                        }
                        values[index++] = value;
                    }
                    add (map, breezeKey, values);
                } else if (obj instanceof List) {
                    String values[] = new String[((List) obj).size()];
                    maxLength = Math.max(maxLength, values.length);
                    int index = 0;
                    Iterator iter2 = ((List)obj).iterator();
                    while (iter2.hasNext ()) {
                        String value = String.valueOf (iter2.next ());
                        if ( "sco-id".equals (breezeKey) && value != null && value.indexOf (";session") != -1) {
                            value = value.substring (0, value.indexOf (";session"));
                        }
                        values[index++] = value;
                    }
                    add (map, breezeKey, values);
                } else {
                    String value = String.valueOf (obj);
                    if ( "sco-id".equals( breezeKey) && value != null && value.indexOf (";session") != -1) {
                        value = value.substring (0, value.indexOf (";session"));
                    }
                    singleArgs.put(breezeKey, value);
                }
            }
            // Scalars are expanded only after every key has been seen, so maxLength does not
            // depend on iteration order.
            Iterator iter1 = singleArgs.keySet().iterator();
            while ( iter1.hasNext()){
                String breezeKey = (String)iter1.next();
                String value = (String)singleArgs.get( breezeKey);
                String[] values = new String[maxLength];
                for(int i = 0; i < maxLength; i++){
                    values[i] = value;
                }
                add( map, breezeKey, values);
            }
        } else if (args instanceof List){
            // Each element of a list is processed as its own argument. Values for repeated keys
            // are appended rather than replaced.
            List listArgs = (List)args;
            Iterator iter = listArgs.iterator();
            while (iter.hasNext()){
                processArgs( map, iter.next());
            }
        } else {
            logger.error( "Invalid Remoting Argument: " + args);
        }
    }

    /**
     * Helper method to add values to the map, appending to any existing ones.
     *
     * @param map
     * @param key
     * @param values
     */
    private static void add(Map map, String key, String[] values){
        // Any existing value under the key is assumed to be a String[]. For example, an existing
        // ["a"] plus ["b","c"] becomes ["a","b","c"].
        String[] v = (String[]) map.get(key);
        if(null == v){
            map.put(key, values);
        }
        else{
            String[] vcopy = new String[v.length + values.length];
            System.arraycopy(v, 0, vcopy, 0, v.length);
            for(int i = v.length; i < vcopy.length; i++){
                vcopy[i] = values[i - v.length];
            }
            map.put(key, vcopy);
        }
    }

    /**
     * Only replaces '_' with '-', for example "sco_id" becomes "sco-id". Letter case is left
     * unchanged.
     */
    private static String checkUppercaseChars( String s){
        char[] keyChars = s.toCharArray();
        StringBuilder keyBuf = new StringBuilder();
        for( int i = 0; i < keyChars.length; i++){
            if ( keyChars[i] == '_'){
                keyBuf.append( '-');
            }
            else{
                keyBuf.append( keyChars[i]);
            }
        }
        return keyBuf.toString();
    }

    protected static void debugOutput( String ticket
                                       , String action
                                       , Object params
                                       , ActionReturn result
                                       , long startTime)
    {
        // Tracing needs the httpTrace setting, and the action string must not equal either
        // excluded name exactly.
        if ( ConfigProperty.httpTrace
             && !action.equals( "validate-ticket")
             && !action.equals( "register-server"))
        {
            String paramString = null;
            // A null params value is logged as "null". A map or array is printed through TextUtil,
            // and anything else uses toString.
            if ( params != null)
            {
                if ( params instanceof Map){
                    paramString = TextUtil.mapToString( (Map)params);
                }
                else if ( params instanceof Object[])
                {
                    paramString = TextUtil.arrayToString( (Object[])params);
                }
                else
                {
                    paramString = params.toString();
                }
            }
            logger.info(" ");
            logger.info("ticket: "  +  TextUtil.obfuscateSensitiveData( ticket)
                        + ", action: " + action
                        + ", time: " + (System.currentTimeMillis() - startTime)/1000.0F + " seconds. ");
            logger.info(("params: " + paramString));
            // getReturnMap writes the current code and subcode into the map again before printing.
            // That leaves the values already published to the request unchanged.
            logger.info( "result: " +  TextUtil.mapToString( result.getReturnMap()));
            logger.info(" ");
        }
    }

}
