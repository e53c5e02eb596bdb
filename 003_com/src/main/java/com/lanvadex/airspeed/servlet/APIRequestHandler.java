/*
 * Serves API calls over HTTP, turning each request into an ActionList of named actions, running
 * them through ActionDispatcher and writing the ActionResponse as XML, JSON or CSV. service picks
 * one of two paths. A request without an API content type becomes a single action built by
 * parseRequest and makeActionList. A request with one is read by getAPIActionList and
 * parseAPIRequestPayload into several actions whose parameters can refer to shared uids. On both
 * paths overrideActionAccess may lower the list's access mask before execActionList checks the
 * access key and dispatches. parseResponseInternal then renders the result. The static helpers
 * that parse the body are also used on their own, to find out whether a call can create a session
 * and to read its CSRF token.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.CoreDAL;
import com.google.gson.Gson;
import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionList;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Token;
import com.lanvadex.breeze.saml.SAMLManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.util.ParameterMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Handler for API URLs; an instance built with a parent hands parsing and execution to that parent
 * and keeps only response rendering and service.
 */
public class APIRequestHandler extends Handler {
    private static final Gson       gson         = new Gson();
    private static final Logger     logger       = LogManager.getLogger(APIRequestHandler.class);
    /**
     * Named "API" logger that receives one line per action run, written by logAPICall.
     */
    private static final Logger     api_logger   = LogManager.getLogger("API");

    /**
     * When non-null, parseRequest and execute return the parent's result unchanged; only the
     * two-argument constructor sets it.
     */
    private final Handler m_parent;
    /**
     * Passed on to CSVHandler when a CSV response is requested.
     */
    private RequestHandler requestHandler = null;

    // create the action-list handler when the class is loaded
    static {
        new GetActionList();
    }

    protected APIRequestHandler(RequestHandler rh) {
        m_parent = null;
        requestHandler = rh;
    }

    protected APIRequestHandler(RequestHandler rh, Handler parent) {
        m_parent = parent;
        requestHandler = rh;
    }

    /**
     * Empty; calling it has no effect.
     */
    public static synchronized void initialize() throws Exception {
    }

    /**
     * Builds the ActionRequest for a single legacy call from the request parameters or from an XML
     * body.
     */
    public ActionRequest parseRequest(Context ctx,HttpServletRequest req) throws Exception {

        if ( m_parent != null ) {
            return m_parent.parseRequest(ctx, req);
        }

        Map paramMap;
        // For an XML body the param elements of the root become the parameters; uids is null here,
        // so from-uid entries keep their element text.
        if(APIRequestType.XML==APIRequestType.getContentType(req)){
            Document doc = SAXParserFactory.getSAXBuilder().build(req.getInputStream());
            List pList = convertXMLActionParamEleToList(doc.getRootElement());
            paramMap = convertToBreezParam(pList,null);
        }
        else {
            paramMap = req.getParameterMap();
        }
        // unlock the container's parameter map so entries can be removed
        if ( paramMap instanceof ParameterMap ) {
            ((ParameterMap)paramMap).setLocked(false);
        }
        // Removed before the ActionRequest is built, so the token is neither passed to the action
        // nor written out by the parameter dump in logAPICall.
        paramMap.remove("OWASP_CSRFTOKEN");
        return new ActionRequest(paramMap, ctx);
    }

    public ActionResponse execute(Context ctx, ActionRequest req) throws Exception {
        /* Delegate to the parent handler when one is set. */
         if ( m_parent != null ) {
             return m_parent.execute(ctx,req);
         }

        // Yields a one-action list whose access mask comes from the dispatcher's level for that
        // action.
        ActionList aList = makeActionList(req);
        String session = ctx.getCookie();
        // The legacy path reads the override key from the "overrideKey" parameter, while the
        // XML/JSON path below uses "ok".
        String overrideKey = req.contains("overrideKey") ? req.getString("overrideKey") : null;

         // Rejects a login that the SAML settings restrict to SSO users before any action runs or
         // any access is lowered.
         if(checkLoginAPIRestrictedToSSOUser(ctx, req)){
             throw new StatusException.NoAccess.NotAvailable();//does not support restricted to sso user login
         }

         // Has to run before execActionList, because that method decides on the access-key check
         // from the value of m_access.
         overrideActionAccess(ctx, aList, session, overrideKey);
         ActionResponse aResp = execActionList(ctx, aList);

         return aResp;
    }

    /**
     * True only when the action parameter is "login" and SAMLManager reports the login as
     * restricted to SSO users.
     */
    protected boolean checkLoginAPIRestrictedToSSOUser(Context ctx, ActionRequest req)  throws Exception {
        return req.getString("action").equals("login") && SAMLManager.checkloginRestrictedToSSOUser(ctx, req, 1);
    }

    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq,
            HttpServletResponse resp) throws Exception {

        // Queued actions run before the cookie is inspected, so any change they make to the
        // session is seen by the check below.
        ctx.runQueuedActions();

        // No session cookie is left after the actions ran, so BaseServlet.logoff is applied to the
        // response before anything is written.
        if ( null == ctx.getCookie() ) {
            BaseServlet.logoff(ctx, resp);
        }

        // CSV needs a non-null ActionRequest, and service passes null on the XML/JSON path, so CSV
        // is only available for legacy calls and only when the status is not an error.
        if (   req != null
            && req.contains("mode")
            && "csv".equalsIgnoreCase(req.getString("mode"))
            && !(aresp.getStatus() instanceof StatusException)
            ) {
            new CSVHandler(requestHandler, this).parseResponse(ctx, req, aresp, rreq, resp);
            return;
        }

        resp.addHeader("Cache-Control", "max-age:5");
        resp.addHeader("Expires", "now");
        // JSON path: render the XML response and convert it to JSON
        if (APIRequestType.JSON.isPathMatch(rreq.getRequestURI())){
            resp.setContentType("application/json; charset=UTF-8");
            ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
            XMLOutputHandler dh = new XMLOutputHandler(outputStream);
            // The token has to be added before aresp.parse, otherwise it would not appear in the
            // rendered document.
            addToken(aresp,rreq,resp,ctx);
            aresp.parse(dh, true, true);
            JSONObject xmlToJsonObj = XML.toJSONObject(new String(outputStream.toByteArray(),StandardCharsets.UTF_8));
            resp.getOutputStream().write(xmlToJsonObj.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            resp.setContentType("text/xml");
            // The XML is streamed straight to the servlet output without buffering.
            XMLOutputHandler dh = new XMLOutputHandler(resp.getOutputStream());
            addToken(aresp,rreq,resp,ctx);
            aresp.parse(dh, true, true);
        }
    }

    /**
     * Adds the session's CSRF token to the response only when protection is switched on, the
     * status is OK and the request parameters (query string or form) name action=login. A login
     * named only inside an XML or JSON body therefore gets no token.
     */
    private void addToken(ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp, Context ctx) throws Exception {
        if(!ConfigProperty.csrfTokenProtection) return;
        if(aresp.getStatus()== null || !aresp.getStatus().equals(ActionResponse.OK)){
            return;
        }
        String action = rreq.getParameter("action");
        if(action != null && action.equals("login")){
            Token token  = new Token();
            String tokenFromSession = ctx.getCsrfToken();
            // An empty session token is sent as an empty value rather than being left out.
            token.set(Token.OWASP_CSRFTOKEN, StringUtils.isNotEmpty(tokenFromSession) ? tokenFromSession : "");
            aresp.add("OWASP_CSRFTOKEN", token );
        }
    }

    /**
     * Runs one API call from start to finish: forward to another zone if configured, then take the
     * legacy path or the XML/JSON path, execute, and render.
     */
    public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Checked before anything is parsed; a forwarded request gets no response body from this
        // handler.
        if(forwardToZone(ctx, req, resp)) {
            return;
        }
        // Check to see if this is a legacy API call or the new xml API call.
        //
        if(!APIRequestType.isAPIContentType(req)){
            ActionRequest areq = parseRequest(ctx, req);
            logAPICall(ctx, req, areq);
            ActionResponse aresp = execute(ctx, areq);

            // Checked again after execution, since forwardToZone reads the context's zone and
            // cookie at the moment it is called.
            if(forwardToZone(ctx, req, resp)) {
                return;
            }
            // Only the legacy path sets the filter cookie.
            setFilterCookie(ctx, resp);
            parseResponse(ctx, areq, aresp, req, resp);
        }
        else {
            // One map is shared by all actions in the body, so a from-uid label used in several
            // actions resolves to the same generated id each time.
            Map<String, String> uids = new HashMap<String, String>();

            //check for action list in xml doc
            ActionList aList = getAPIActionList(ctx, req, uids);
            logAPICall(ctx, req, aList);

            String session = ctx.getCookie();
            // The override key comes from the "ok" request parameter on this path.
            String overrideKey = req.getParameter("ok");

            overrideActionAccess(ctx, aList, session, overrideKey);//if the override key is valid, access will be lowered to 0.
            ActionResponse aResp = execActionList(ctx,aList);
            // The map only gains entries when some parameter used from-uid, so the uids element is
            // added only then.
            if (0 != uids.size()) addUids(aResp,uids);

            if(forwardToZone(ctx, req, resp)) {
                return;
            }

            // A null ActionRequest turns off CSV mode for XML/JSON calls.
            parseResponse(ctx, null, aResp,req,resp);
        }
    }

    /**
     * Sets m_access to 0 for a hosted super admin, or for a caller whose override key
     * overrideAccess accepts with an active session. When restricted access levels are enabled and
     * the list holds an action at the denied level, it only logs and leaves the mask unchanged.
     */
    private void overrideActionAccess(Context ctx, ActionList aList, String session, String overrideKey) throws Exception {
        if(ConfigProperty.enableRestrictedAccessLevel && (aList.m_access & Handler.bitAccess(ActionHandler.API_ACCESS_DENIED)) != 0L) {
            // A call on a non-console port is logged as a warning; one on the console port is
            // logged at debug level.
            if(!ctx.isConsolePort()) {
                logger.warn("Calling DENIED API through API XML");
                logger.warn("Actions in call:\n" + aList.toString());
            }else {
                logger.debug("Calling DENIED API through API XML");
                logger.debug("Actions in call:\n " + aList.toString());
            }
            return;
        }

        try {
            // checkPermissions throws NoAccess when the caller lacks the permission; any other
            // exception is passed on to the caller.
            ctx.checkPermissions(Context.Perm.HOSTED_SUPER_ADMIN, ctx.getAccount());
            aList.m_access = 0;
        }catch(StatusException.NoAccess e) {
            logger.debug("account does not have super admin privilege");
            if(StringUtils.isBlank(overrideKey)) return;
            // A blank session falls back to the context's cookie, so a legacy call can pass an
            // empty value.
            if(StringUtils.isBlank(session)) session = ctx.getCookie();
            // The override key is only honored while the session is active.
            if(CoreDAL.hasActiveSession(ctx, session)){
                if(overrideAccess(session,overrideKey)){
                   logger.warn("lowering access level to 0.");
                   aList.m_access = 0;
                }
            }
            return;
        }
    }

    /**
     * Writes one child per uid label, with the generated id as its text; for example label u1
     * mapped to 4711 gives a uids element holding a u1 element with text 4711. Labels are used as
     * XML element names.
     */
    private void addUids(ActionResponse aResp,Map<String,String> uids) throws Exception {
        Element uidEle = new Element("uids");
        Iterator<String>i = uids.keySet().iterator();

        while ( i.hasNext() ) {
            String key = i.next();
            uidEle.addContent(new Element(key).addContent(uids.get(key)));
        }

        aResp.add(uidEle);
    }
    /**
     * Logs "unknown" when there is no action parameter; a StatusException.Invalid is swallowed so
     * that logging never fails the call.
     */
    private static void logAPICall(Context ctx, HttpServletRequest req, ActionRequest areq) {
        try {
            logAPICall(ctx, req, areq.contains("action") ? areq.getString("action") : "unknown", areq);
        } catch (StatusException.Invalid invalid) {
        }
    }

    /**
     * Pairs action names with requests by position; m_requests must have at least as many entries
     * as m_names.
     */
    private static void logAPICall(Context ctx, HttpServletRequest req, ActionList aList) {
        Iterator<String> actions = aList.m_names.iterator();
        Iterator<ActionRequest> requests = aList.m_requests.iterator();
        while (actions.hasNext()) logAPICall(ctx, req, actions.next(), requests.next());
    }

    private static void logAPICall(Context ctx, HttpServletRequest req, String actionName, ActionRequest areq) {
        String caller = req.getRemoteAddr();
        String session = ctx.getCookie();
        String user = "unknown";
        String host = "unknown";

        try {
            user = new Long(ctx.getUser().getDatabaseId()).toString();
        } catch (Exception e) {
            user = "unknown";
        }

        try {
            host = req.getServerName();
        } catch (Exception e) {
            host = "unknown";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("XML API called, action = ").append(actionName);
        sb.append(", host = ").append(host);
        sb.append(", session = ").append(TextUtil.obfuscateSensitiveData(session));

        if (req.getHeader("authorization") != null) {
            sb.append(", authorization = ").append(TextUtil.obfuscateSensitiveData(req.getHeader("authorization")));
        }

        sb.append(", caller = ").append(caller);
        sb.append(", user = ").append(user);
        sb.append(", parameters = ").append(areq.toQueryString(true));
        api_logger.info(sb.toString());
    }


    /**
     * Looks up a redirect target for the context's zone and the server name; when there is one the
     * stateful request is forwarded with the session cookie and true is returned, and otherwise
     * the call does nothing and returns false.
     */
    private static boolean forwardToZone(Context ctx, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String redirectTo = ConfigProperty.getZoneRedirect(ctx.getZone(), req.getServerName());
        if(null != redirectTo){
            BaseServlet.forwardStatefulReq(req, resp, redirectTo, redirectTo, ctx.getCookie());
        }
        return(null != redirectTo);
    }

    // content-type checking

    static boolean containsXML(HttpServletRequest req) {
        // Strips parameters after ';' before comparing, so "text/xml; charset=UTF-8" counts as
        // XML. The comparison is exact and case-sensitive, so "Text/XML" does not.
        String contentType = req.getContentType();
        if ( contentType != null ) {
            int i = contentType.indexOf(';'); 
            if ( i >= 0 ) {
                logger.info("CONTENT-TYPE: '" + contentType + "' - Ignoring extra parameters");
                contentType = contentType.substring(0,i);
            }
        }
        
        return contentType != null && 
            ( contentType.equals("text/xml") ||
              contentType.equals("application/xml") 
            );
    }

    /**
     * Same parameter stripping as containsXML; only an exact "application/json" matches.
     */
    static boolean containsJSON(HttpServletRequest req) {
        String contentType = req.getContentType();
        if ( contentType != null ) {
            int i = contentType.indexOf(';'); 
            if ( i >= 0 ) {
                logger.info("CONTENT-TYPE: '" + contentType + "' - Ignoring extra parameters");
                contentType = contentType.substring(0,i);
            }
        }
        
        return contentType != null && 
            ( contentType.equals("application/json") 
            );
    }

    // action handler
    private static ActionList makeActionList(ActionRequest req)
    throws Exception {
        // "api-action" takes precedence over "action" when both are present. The list has mode 0
        // and takes its access key from the "accesskey" parameter when that is given.
        String action = req.getString(req.contains("api-action") ? "api-action" : "action");
        ActionList aList = new ActionList(
                req.contains("accesskey") ? req.getString("accesskey") :
                    null,
                    0,null);
        aList.add(
                bitAccess(ActionDispatcher.getAccess(action)),
                action,req,null);
        return aList;
    }

    /**
     * Calls under /api/xml/extra/ may run exactly one action, validate-refresh-token; for example
     * names [validate-refresh-token, login] or an empty list both throw NotAvailable. Other URIs
     * are not checked.
     */
    private static void validateRefreshTokenCall(Context ctx, ActionList aList) throws Exception {
        if(!ctx.getUri().startsWith("/api/xml/extra/"))
            return;

        if(aList.m_names.size() > 1 || !aList.m_names.contains("validate-refresh-token")){
            throw new StatusException.NoAccess.NotAvailable();
        }
    }

    /**
     * Checks the URI restriction and, when needed, the access key, then dispatches every action in
     * the list into one fresh ActionResponse.
     */
    private static ActionResponse execActionList(Context ctx, ActionList aList) throws Exception {
        validateRefreshTokenCall(ctx, aList);
        // m_access is read as a bit mask here; the key check applies when its value reaches the
        // bit for one level above ConfigProperty.apiAccessLevel.
        if (aList.m_access >= Handler.bitAccess(ConfigProperty.apiAccessLevel + 1)) {
            // The console port and the context's skip flag both bypass the access-key check
            // completely.
            if(!ctx.isConsolePort() && !ctx.isSkipAccessKeyCheck()){
                boolean validateAccessKey = true;
                try{
                    // Only used to detect whether an account is logged in; NoLogin turns the key
                    // check off, and the call is then logged below.
                    ctx.getAccount();
                } catch(StatusException.NoAccess.NoLogin ex) {
                    validateAccessKey = false;
                }

                if(validateAccessKey){
                    AccessKey aKey = null;

                    // Lists with an access-5 action never get a key, so they always fail at the
                    // NotAvailable check below on this path.
                    if ( (aList.m_access & Handler.bitAccess(ActionHandler.API_ACCESS_DENIED)) == 0L ) {
                        aKey = AccessKeyManager.checkAccessKey(ctx,aList.m_accessKey,null);
                        // The key is accepted when it is a super-user API key, or when it is a
                        // plain API key and the list has the NORMAL bit but not the SUPER bit. For
                        // example, a list of NORMAL-level actions passes with a plain key, while
                        // adding one SUPER-level action requires the super-user key.
                        if ( !aKey.getString(AccessKey.ACTION).equals(AccessKey.ACTION_API_XML_SUPER_USER) &&
                                !( aKey.getString(AccessKey.ACTION).equals(AccessKey.ACTION_API_XML) &&
                                        ( aList.m_access & (Handler.bitAccess(ActionHandler.API_ACCESS_NORMAL) | Handler.bitAccess(ActionHandler.API_ACCESS_SUPER))) == Handler.bitAccess(ActionHandler.API_ACCESS_NORMAL) ) ) {
                            aKey = null;
                        }
                    }
                    if (aKey == null) {
                        throw new StatusException.NoAccess.NotAvailable();
                    }
                    // The key must belong to the same account as the context; a key from another
                    // account is refused.
                    Id ak_acct = aKey.getId(AccessKey.ACL_ID);
                    Id acct    = ctx.getAccount();
                    if (ak_acct.getDatabaseId() != acct.getDatabaseId()) {
                        throw new StatusException.NoAccess.NotAvailable();
                    }
                }
                else{
                    logger.info("execActionList: Skipping access key check for request that is not targeting any account (host={}, accesskey={})",ctx.getHost(),
                            aList.m_accessKey == null ? null : TextUtil.obfuscateSensitiveData(aList.m_accessKey));
                    logger.info(aList);
                }
            }
        }

        ActionResponse resp = new ActionResponse();

        // The dispatcher fills resp in place, and this method returns that same object.
        ActionDispatcher.dispatch(ctx,aList,resp);
        return resp;
    }

    /****************************************************
     * Support for external API
     */

    /**
     * Convert JSON/XML body into Breeze formatted parameter
     *
     * @param pList List of parameters
     * @param uids  Map for resolving variable references.
     * @return HashTable map of parameters suitable for ActionRequest
     * @throws Exception
     */
    public static Map<String, String[]> convertToBreezParam(List<Map<String, String>> pList, Map<String, String> uids) throws Exception {

        // Groups the values of repeated names in order. A from-var entry stores the variable name
        // as its value and records "name:index" under ---action-from-param---. A from-uid entry,
        // when uids is given, takes the mapped id and replaces any from-var value. For example
        // [{name=a,value=1},{name=a,from-var=x}] gives a=["1","x"] and
        // ---action-from-param---=["a:1"].
        Map<String, List<String>> params = new Hashtable<>();
        Map<String, String[]> paramMap = new Hashtable<>();
        List<String> varList      = new ArrayList<>();

        Optional.ofNullable(pList).ifPresent(l -> {
            l.forEach(child -> {
                try {
                    // Entries without a name key are skipped.
                    if (!child.containsKey("name")) return;
                    String name = child.get("name");
                    String value = child.get("value");

                    List<String> values = params.get(name);
                    if (values == null) params.put(name, values = new ArrayList<>());
                    if (child.containsKey("from-var")) {
                        // The index is the position this value will take in the name's list,
                        // counted before it is added.
                        varList.add(name + ':' + values.size());
                        value = child.get("from-var");
                    }

                    if (child.containsKey("from-uid") && null != uids) {
                        String uid = child.get("from-uid");
                        value = uids.get(uid);
                        if (null == value) {
                            // A new id is drawn only the first time a label is seen; storing it in
                            // uids lets later parameters and addUids reuse it.
                            uids.put(uid, value = String.valueOf(CoreDAL.getNextId().getDatabaseId()));
                        }
                    }

                    values.add(value);
                } catch (Exception e) {
                    // to workaround lambda exception
                    throw new RuntimeException(e);
                }
            });
        });

        if (varList.size() > 0) {
            // This key is present only when at least one from-var was seen.
            paramMap.put("---action-from-param---", varList.toArray(new String[0]));
        }

        params.forEach((k, v) -> paramMap.put(k, v.toArray(new String[0])));

        return paramMap;
    }

    /**
     * An action to implement action-list.
     */
    private static class GetActionList extends ActionHandler {

        /**
         * Implements the "action-list" action, which allows no updates and carries the denied
         * access level, so its list always has the denied bit set.
         */
        GetActionList() {
        }

        public String getName() {
            return "action-list";
        }

        public int getUpdate() {
            return ActionHandler.NO_UPDATES_ALLOWED;
        }

        public long getAccess() {
            return ActionHandler.API_ACCESS_DENIED;
        }

        /**
         * With no access parameter only actions of level 1 are listed. A known level name lists
         * only that level. An unknown name gives -1, which lists every action with an access
         * attribute; for example access=foo lists all of them, each tagged with its level name.
         */
        public void execute(Context ctx,ActionRequest req,ActionResponse resp) throws Exception {
            long access = 1L;

            if (req.contains("access")) {
                /* see if we have a specific access level */
                String accessMode = req.getString("access");
                access = -1;
                for (int i = 0; i < ActionHandler.API_ACCESS_NAMES.length; ++i) {
                    if (accessMode.equals(ActionHandler.API_ACCESS_NAMES[i])) {
                        access = i;
                        break;
                    }
                }
            }

            Element list = new Element("actions");

            // The TreeSet sorts the names alphabetically and drops duplicates.
            Set<String> sorted = new TreeSet(ActionDispatcher.getActionNames());
            Iterator<String> i = sorted.iterator();
            while (i.hasNext()) {
                String name = i.next();
                Element action = new Element("action").addContent(name);

                long aAccess = ActionDispatcher.getAccess(name);

                if (access < 0) {
                    // The action's access level is used directly as an index into
                    // API_ACCESS_NAMES.
                    action.setAttribute("access",ActionHandler.API_ACCESS_NAMES[(int)aAccess]);
                } else if (access != aAccess) {
                    continue;
                }

                list.addContent(action);
            }

            resp.add(list);
        }


        public String getModuleId() { return null; }
    }
    /**
     * Adapts the servlet body for the supplier overload; an IOException from getInputStream is
     * rethrown unchecked.
     */
    public static  ActionList getAPIActionList(Context ctx, HttpServletRequest req, Map<String, String> uids) throws Exception {
        APIRequestType type = APIRequestType.getContentType(req);
        return getAPIActionList(ctx,type,()->{
            try {
                return req.getInputStream();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        },uids);
    }
    /**
     * Returns null when the request type is null. Otherwise each named action becomes an entry
     * with its access bit, converted parameters and return variable, under the body's access key
     * and mode. A body without action elements is parsed again as XML and treated as one legacy
     * call.
     */
    public static  ActionList getAPIActionList(Context ctx, APIRequestType rt, Supplier<InputStream> iStream, Map<String, String> uids) throws Exception {
        // A one-element array so that the lambda below can assign the result.
        ActionList[]  aList = new ActionList[1];
        if(rt!=null){
            // The supplier is called a second time below if no action elements are found, so
            // it must give a stream that can still be read after this call has read its own.
            APIRequestModel apiData = parseAPIRequestPayload(rt, iStream.get(), uids);
            if(apiData.actions.size()>0){
                aList[0] = new ActionList(apiData.getAccesskey(), getActionMode(apiData.getMode()),null);
                apiData.actions.forEach(a->{
                    try {
                        aList[0].add(Handler.bitAccess(ActionDispatcher.getAccess(a.name)), a.name, new ActionRequest(a.getBreezeParams(), ctx), a.getReturnVar());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }else{
                // The root's own param children are read as if they were request parameters, and
                // makeActionList chooses the action from them.
                Document doc = SAXParserFactory.getSAXBuilder().build(iStream.get());
                Element root = doc.getRootElement();
                List pList = convertXMLActionParamEleToList(root);
                aList[0] = makeActionList(new ActionRequest(convertToBreezParam(pList,null), ctx));
            }
        }
        return aList[0];
    }

    /**
     * Reads an XML or JSON body into an APIRequestModel and returns null for any other type. In
     * XML the access key, mode and CSRF token are root attributes, and each action element carries
     * its name, return-var and param children. In JSON Gson maps the same fields by name. Both
     * formats are limited to ConfigProperty.maxXMLActions actions.
     */
    public static APIRequestModel parseAPIRequestPayload(APIRequestType rt, InputStream iStream, Map<String, String> uids) throws Exception{
        APIRequestModel apiData = new APIRequestModel();
        if(rt==APIRequestType.XML){
            Document doc = SAXParserFactory.getSAXBuilder().build(iStream);
            Element root = doc.getRootElement();

            apiData.setAccesskey(root.getAttributeValue("accesskey"));
            apiData.setMode(root.getAttributeValue("mode"));
            apiData.setOWASP_CSRFTOKEN(root.getAttributeValue("OWASP_CSRFTOKEN"));
            List actionElemets = root.getChildren("action");
            // The limit counts every action element, including the nameless ones that the loop
            // then skips.
            if(actionElemets.size() > ConfigProperty.maxXMLActions){
                throw new StatusException.Invalid.Range("actions", 1, null, Integer.toString(ConfigProperty.maxXMLActions));
            }
            List<ActionRequestModel> actions = new LinkedList<ActionRequestModel>();
            Iterator iter = actionElemets.iterator();
            while (iter.hasNext()) {
                Element ele = (Element) iter.next();
                String actionName =  ele.getAttributeValue("name");
                if(actionName ==null) continue;
                List pList = convertXMLActionParamEleToList(ele);
                // Each action's from-uid labels are resolved against the shared uids map, so ids
                // generated for earlier actions are reused.
                Map<String,String[]> params = convertToBreezParam(pList,uids);
                String varName = ele.getAttributeValue("return-var");
                ActionRequestModel actionData = new ActionRequestModel();
                actionData.setName(actionName);
                actionData.setParams(pList);
                actionData.setBreezeParams(params);
                actionData.setReturnVar(varName);
                actions.add(actionData);
            }
            apiData.setActions(actions);
            return apiData;
        }
        else if(rt==APIRequestType.JSON){
            String jsonPayload = IOUtils.toString(iStream, StandardCharsets.UTF_8);
            // breezeParams is transient and not read from JSON; it is filled below from params.
            apiData = gson.fromJson(jsonPayload,APIRequestModel.class);
            List<ActionRequestModel> reqActions = apiData.getActions();
            if(reqActions.size() > ConfigProperty.maxXMLActions){
                throw new StatusException.Invalid.Range("actions", 1, null, Integer.toString(ConfigProperty.maxXMLActions));
            }
            reqActions.forEach(a->{
                try {
                    // An action without a name stays in the list but gets no converted parameters.
                    if(a.getName() ==null) return;
                    List pList = a.getParams();
                    Map<String,String[]> params = convertToBreezParam(pList,uids);
                    a.setBreezeParams(params);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return apiData;
        }
        return null;
    }

    /**
     * Reads the content type and the body stream of the request; the body is consumed by this
     * call.
     */
    public static APIRequestModel parseAPIRequestPayload( HttpServletRequest req, Map<String, String> uids) throws Exception{
        APIRequestType rt = APIRequestType.getContentType(req);
        return parseAPIRequestPayload(rt, req.getInputStream(), uids);
    }

    /**
     * Reads direct param children in document order and stops at the first one without a name, so
     * any later params are ignored. Each becomes a map with name and value (the element text),
     * plus from-var and from-uid when those attributes are present.
     */
    public static List<Map<String, String>> convertXMLActionParamEleToList(Element ele) {
        List pList = new ArrayList();
        Iterator iterParam = ele.getChildren("param").iterator();
        while (iterParam.hasNext()) {
            Element child = (Element) iterParam.next();
            if(child.getAttributeValue("name")==null) break;//stop at the first parameter without a name.
            Map<String, String> pValue = new HashMap();
            pValue.put("name",child.getAttributeValue("name"));
            if(child.getText()!=null) pValue.put("value",child.getText());
            if(child.getAttributeValue("from-var")!=null) pValue.put("from-var", child.getAttributeValue("from-var"));
            if(child.getAttributeValue("from-uid")!=null) pValue.put("from-uid", child.getAttributeValue("from-uid"));
            pList.add(pValue);
        }
        return pList;
    }

    /**
     * <p>Checks to see if there's any API XML call within the request that creates a session, which implies that
     * the corresponding response will need to set an authentication cookie.</p>
     * @param req request object which may contain API XML calls
     * @return {@code true} if there's at least one API XML call that creates a sessions, {@code false} otherwise.
     */
    public static boolean hasAPIActionThatAllowsSessionCreation(HttpServletRequest req) {
        // A one-element array so that the stream lambda can set the result.
        final Boolean[] allowsSessionCreation = {false};

        // an API call with an XML or JSON body names its actions there; one without (GET
        // /api/xml?action=login) in its action parameter
        if(APIRequestType.isAPIPath(req.getRequestURI()) && APIRequestType.isAPIContentType(req)) {
            try {
                // uids is null here, so no ids are generated while checking.
                APIRequestModel apiData = parseAPIRequestPayload(req, null);
                Optional.ofNullable(apiData.actions)
                        .ifPresent(actions -> allowsSessionCreation[0] = actions.stream()
                                .map(action -> action.name)
                                .anyMatch(actionName -> actionAllowsSessionCreation(actionName)));

            } catch (Exception ex) {
                // if the request payload could not be parsed correctly, then the action won't execute
                // anyway, it will lead to an error in the request handler, so we're ignoring. There no need
                // to throw an error here, it will be thrown later on the actual request handling code
            }
        } else {
            // A call without an API content type names its single action in the action parameter.
            final String actionName = req.getParameter("action");

            if (actionAllowsSessionCreation(actionName)) {
                allowsSessionCreation[0] = true;
            }
        }

        return allowsSessionCreation[0];
    }

    /**
     * Any exception from the dispatcher, for instance for an unknown or null name, counts as not
     * allowing session creation.
     */
    private static boolean actionAllowsSessionCreation(String actionName) {
        try {
            return ActionDispatcher.actionAllowsSessionCreation(actionName);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null for a content type that is neither XML nor JSON; any parsing failure is
     * rethrown as a RuntimeException.
     */
    public static String getTokenFromRequest(HttpServletRequest req) throws JDOMException, IOException {
        try {
            APIRequestModel apiData = parseAPIRequestPayload(req, null);
            if (apiData == null ) return null;
            return apiData.getOWASP_CSRFTOKEN();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Case-sensitive: "multiple" gives 1, "multiple-complete" gives 3, and anything else, null
     * included, gives 0.
     */
    public static int getActionMode( String mode ) {
        if ( "multiple".equals(mode) ) {
            return 1;
        }
        else if ( "multiple-complete".equals(mode) ) {
            return 3;
        }
        else {
            return 0;
        }
    }
    /**
     * Target of both parsers; with Gson the JSON keys must match the field names, for example
     * {"accesskey":…,"mode":…,"actions":[{"name":…,"params":[{"name":…,"value":…}],"returnVar":…}]}.
     */
    private static class APIRequestModel{
        private String mode;
        private String OWASP_CSRFTOKEN;
        private String accesskey;
        private List<ActionRequestModel> actions;

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getOWASP_CSRFTOKEN() {
            return OWASP_CSRFTOKEN;
        }

        public void setOWASP_CSRFTOKEN(String OWASP_CSRFTOKEN) {
            this.OWASP_CSRFTOKEN = OWASP_CSRFTOKEN;
        }

        public List<ActionRequestModel> getActions() {
            return actions;
        }

        public void setActions(List<ActionRequestModel> actions) {
            this.actions = actions;
        }

        public String getAccesskey() {
            return accesskey;
        }

        public void setAccesskey(String accesskey) {
            this.accesskey = accesskey;
        }
    }

    private static class ActionRequestModel {
        private String name;
        private List<Map<String, String>> params;
        /**
         * Marked transient so that Gson neither reads nor writes it; only convertToBreezParam
         * fills it.
         */
        private transient Map<String,String[]> breezeParams;
        /**
         * JSON uses the key returnVar, while XML uses the return-var attribute.
         */
        private String returnVar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Map<String, String>> getParams() {
            return params;
        }

        public void setParams(List<Map<String, String>> params) {
            this.params = params;
        }

        public Map<String, String[]> getBreezeParams() {
            return breezeParams;
        }

        public void setBreezeParams(Map<String, String[]> breezeParams) {
            this.breezeParams = breezeParams;
        }

        public String getReturnVar() {
            return returnVar;
        }

        public void setReturnVar(String returnVar) {
            this.returnVar = returnVar;
        }
    }
}
