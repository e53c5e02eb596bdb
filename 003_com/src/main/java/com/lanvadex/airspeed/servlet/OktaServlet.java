/*
 * Runs an authentication request, on either GET or POST, along one path. It builds a request
 * Context from the HTTP request, fixes up the session cookies, and then lets
 * OktaAuthenticationHandler process the request and write the redirect. A SAML error, an
 * authentication error or any other exception is rendered through the "/system/error" handler with
 * a matching status. The context is closed in every case. Because the context lives in an instance
 * field, doPost is synchronized, so a servlet instance handles one such request at a time.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.handle.OktaAuthenticationHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OktaServlet  extends HttpServlet {

    private static final long serialVersionUID = -1972691258503800477L;
    private static final Logger logger = LogManager.getLogger(OktaServlet.class);
    /**
     * Holds the context of the request being handled. initContext sets it, and setCookie and
     * doPost read it, so it is meaningful only inside the synchronized doPost.
     */
    private Context cntx = null;


    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,  IOException {
        // GET follows exactly the same path as POST, including the synchronization.
        doPost(req,resp);
    }


    /**
     * Okta Post request
     * @param req
     * @param resp
     */
    @Override
    protected synchronized void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,  IOException {
        try{
            logger.info("Okta authentication request recived for account "+ req.getServerName());
            // Order matters here: setCookie and the handler both read cntx, so initContext must
            // run first.
            initContext(req);
            setCookie(req,resp);
            OktaAuthenticationHandler oktaHandler = new OktaAuthenticationHandler(req,this.cntx);
            oktaHandler.handleRequest();
            oktaHandler.sendRedirect(resp);
        }catch(SAMLException e){
           logger.error("SAMLException occured, "+e.getMessage());
           handleException(req,resp,e);
        }catch(StatusException.OktaAuthenticationError e){
            logger.error("Okta autentication failed, " + e.getMessage());
            handleException(req,resp,e);
        }catch(Exception e){
            logger.error("Unknown exception ocured, " + e.getMessage());
            handleException(req,resp,e);
        }finally {
          // Releases the request context's database connections after either the redirect or the
          // error page.
          closeContext(this.cntx);
        }
    }


    private void setCookie(HttpServletRequest req,HttpServletResponse resp) throws Exception{
        cntx.getAccountDomain();
        BaseServlet.fixupSessions( cntx, cntx.getCookie(), req, resp);
    }


    private void initContext(HttpServletRequest req){
        // An absent "host" header becomes "" for both host arguments. The language flag is true
        // whenever a "set-lang" parameter is present, even an empty one.
        this.cntx = new Context(req.getQueryString(),
                BaseServlet.getOrCreateSession(req,true),
                (req.getHeader("host") == null) ? "" : req.getHeader("host"),
                req.getRemoteAddr(),
                req.getScheme() + "://" + req.getHeader("host"),
                req.getMethod(),
                req.getParameter("domain"),
                req.getParameter("set-lang"),
                ((req.getParameter("set-lang") != null)),
                req.getHeader("host") == null ? "" : req.getHeader("host"),
                req.getHeader("X-HttpCache-Host"),req.getLocalPort());
    }


    /**
     * Renders the error page with a separate "Error" context and the "/system/error" handler. The
     * status comes from the exception itself when it implements ActionResponse.Status, otherwise
     * UnknownError is used. Any failure here is only logged, and this context is closed separately
     * from the request context.
     */
    private void handleException(HttpServletRequest req, HttpServletResponse resp, Exception e){
        Context ctx = null;
        try {
            ctx = new Context("Error");
            Handler handler = RequestHandler.getHandler(ctx, "/system/error", req);
            ActionRequest areq = new ActionRequest(Row.emptyRow(), ctx);
            ActionResponse aresp = new ActionResponse();
            aresp.setStatus(e instanceof ActionResponse.Status ? (ActionResponse.Status) e
                    : new StatusException.OktaAuthenticationError.UnknownError());
            ActionResponse def = handler.execute(ctx, areq);
            // Copies the chosen status onto the handler's own response as its display status.
            // parseResponse then writes the page using aresp.
            def.setDisplayStatus( aresp.getStatus());
            handler.parseResponse(ctx, areq, aresp, req, resp);
        } catch(Exception e1){
            logger.error(e1.getMessage());
        }finally{
            closeContext(ctx);
        }
    }


    private void closeContext(Context ctx){
        if (ctx != null) {
            try {
                ctx.close(); // Force the context to release any DB connections
            } catch (Exception e) {logger.error("Unexpected error while closing contxt " + e.getMessage());}
        }
    }


}
