/*
 * Handles a SAML response by building a Context for the request, fixing up the session cookie and
 * passing the request to SamlAuthenticationHandler. When that handler yields an MSID token, the
 * email inside it is used to dispatch an "ms-login" action on the same context. A refresh token is
 * then added and the browser is redirected to the URL the handler builds. Any failure renders the
 * /system/error page with a status instead, and the request context is closed in every case.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.outlook.OutlookAuthHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.okta.client.SAMLException;
import com.lanvadex.okta.handle.SamlAuthenticationHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SAMLServlet extends HttpServlet {
    
    private static final long serialVersionUID = -1972691258503800478L;
    
    private static final Logger logger = LogManager.getLogger(SAMLServlet.class);
    
    /**
     * ctx is an instance field shared by concurrent requests on this servlet instance; doPost sets
     * and reads it only while holding the servlet lock, then keeps its own copy.
     */
    private Context ctx = null;
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // A GET without SAMLResponse is refused with 401; one that carries it is processed exactly
        // like a POST.
        if(req.getParameter("SAMLResponse") == null) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "GET method not supported");
        } else {
            doPost(req, resp);
        }
    }
    
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Context ctx = null;
        try {
            
            // Checked before any context is made, so ctx is still null here and the finally block
            // has nothing to close.
            if(!ConfigProperty.oktaAuthenticationEnabled) {
                logger.info("SAML feature is not enabled for this cluster/account");
                throw new StatusException.OktaAuthenticationError.UnknownError();
            }
            // initContext writes the shared field, and the local copy is taken under the same lock
            // so a concurrent request cannot replace it in between. setCookie reads the field too,
            // so it stays inside the block.
            synchronized (this) {
                initContext(req);
                ctx = this.ctx;
                setCookie(req, resp);
            }
            
            logger.info("SAML authentication request recived for account " + req.getServerName());
            SamlAuthenticationHandler samlAuthenticationHandler = new SamlAuthenticationHandler(req, ctx);
            samlAuthenticationHandler.handleRequest();
	    //Receiving MSID Token from response
            String msidToken = samlAuthenticationHandler.getMsidToken();
            // A null or empty token skips the Microsoft login and goes straight to the redirect.
            if(StringUtils.isNotEmpty(msidToken)) {
        	String email = OutlookAuthHandler.getEmailFromToken(ctx, msidToken);
        	ActionRequest areq = new ActionRequest(Row.emptyRow(), ctx);
        	areq.set(Principal.LOGIN, email);
        	areq.set("msid-token", msidToken);
        	ActionResponse aresp = new ActionResponse();
        	ctx.dispatch("ms-login", areq, aresp);
            }
	    //get the redirect url and send it on the browser	
            Handler.addRefreshToken(ctx, resp);
            sendRedirect(resp, samlAuthenticationHandler.buildRedirectURL());
            // Runs only on the success path, and the request context is still closed in the
            // finally block.
            samlAuthenticationHandler.closeContext();           
            
        } catch (SAMLException e) {
            // A SAMLException is logged and the error page is rendered.
            logger.error("SAMLException occured, "+ e.getMessage());
            handleException(req, resp, e);
        } catch (StatusException.OktaAuthenticationError e) {
            logger.error("Okta autentication failed, "+ e.getMessage());
            handleException(req, resp, e);
        } catch (Exception e) {
            logger.error("Unknown exception ocured, " + e.getMessage());
            handleException(req, resp, e); 
        } finally {
            // ctx is null when the failure came before initContext, and closeContext then does
            // nothing.
            closeContext(ctx);
        }
    }
    
    private void initContext(HttpServletRequest req) {
        ctx = new Context(req.getQueryString(),
                BaseServlet.getOrCreateSession(req, true),
                req.getHeader("host") == null ? "" : req.getHeader("host"),
                req.getRemoteAddr(),
                req.getScheme() + "://" + req.getHeader("host"),
                req.getMethod(),
                req.getParameter("domain"),
                req.getParameter("set-lang"),
                req.getParameter("set-lang") != null,
                (req.getHeader("host") == null) ? "" : req.getHeader("host"),
                        req.getHeader("X-HttpCache-Host"),
                        req.getLocalPort()
                );
        ctx.setUserAgent(BaseServlet.getUserAgent(req));
    }
    
    private void setCookie(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        ctx.getAccountDomain();
        BaseServlet.fixupSessions(ctx, ctx.getCookie(), req, resp);
    }
    
    /**
     * Uses its own "Error" context, not the request's. The error page handler is chosen by
     * RequestHandler.getHandler, so NCUI or LCUI is picked as for any request. A failure while
     * rendering is only logged, and the response is left as it stands.
     */
    private void handleException(HttpServletRequest req,
            HttpServletResponse resp, Exception e) {
        Context ctx = null;
        try {
            ctx = new Context("Error");
            Handler h = RequestHandler.getHandler(ctx, "/system/error", req);
            ActionRequest areq = new ActionRequest(Row.emptyRow(), ctx);
            ActionResponse aresp = new ActionResponse();
            // An exception that does not implement ActionResponse.Status is shown as an unknown
            // Okta authentication error.
            aresp.setStatus(e instanceof ActionResponse.Status ? (ActionResponse.Status)e
                    : new StatusException.OktaAuthenticationError.UnknownError());
            ActionResponse def = h.execute(ctx, areq);
            def.setDisplayStatus(aresp.getStatus());
            h.parseResponse(ctx, areq, aresp, req, resp);
        } catch (Exception e1) {
            logger.error(e1.getMessage());
        } finally {
            closeContext(ctx);
        }
        
    }
    
    private void sendRedirect(HttpServletResponse resp, String url) throws Exception {
        BaseServlet.sendRedirect(resp, url);
    }
    
    /**
     * Close failures are logged and not rethrown, so they cannot replace the response or hide the
     * exception already being handled.
     */
    private void closeContext(Context ctx) {
        if (ctx != null)
            try {
                ctx.close();
            } catch (Exception e) {
                logger.error("Unexpected error while closing contxt "+ e.getMessage());
            }
    }
    
}
