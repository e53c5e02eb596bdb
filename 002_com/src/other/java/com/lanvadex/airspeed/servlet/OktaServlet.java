/*
 * Servlet entry point for Okta authentication: each GET or POST builds a fresh Context, lets
 * OktaAuthenticationHandler process the request and send the redirect, and on any exception
 * renders the /system/error page through HTMLHandler with a second Context. Both contexts are
 * closed in finally blocks through closeContext, which logs failures instead of throwing.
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

/**
 * Servlet intended to handle Okta authentication
 *
 */
public class OktaServlet extends HttpServlet {
	
	private static final long serialVersionUID = -1972691258503800477L;
	private static final Logger logger = LogManager.getLogger(OktaServlet.class);

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET requests are handled the same way as POST
		doPost(req, resp);
	}

	/**
	 * All three catches log and hand the exception to handleException; they differ only in the
	 * message.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Stays null if Context creation fails, so closeContext can skip it.
		Context cntx  = null;
        try {
            logger.info("Okta authentication request recived for account " + req.getServerName());
         // this servlet deals with only okta related requets. So using hardcoded context
            cntx = new Context("Okta auth handler");
            OktaAuthenticationHandler oktaHandler = new OktaAuthenticationHandler(req, cntx);
            oktaHandler.handleRequest();
            oktaHandler.sendRedirect(resp);
            
        } catch (SAMLException e) {
            logger.error("SAMLException occured, " + e.getMessage());
            handleException(req, resp, e);
        }
        catch(StatusException.OktaAuthenticationError e) {
        	//goto error handler
        	logger.error("Okta autentication failed, " + e.getMessage());
        	handleException(req, resp, e);
        }
        catch (Exception e) {
        	//goto error handler
        	logger.error("Unknown exception ocured, " + e.getMessage());
        	handleException(req, resp, e);
        }
        finally
        {
        	closeContext(cntx);
        }
	}

	private void handleException(HttpServletRequest req, HttpServletResponse resp, Exception e) {
		Context ctx = null;
        try {
            // renders the error page with its own context
            ctx = new Context("Error");
            HTMLHandler h = new HTMLHandler("/system/error");
            ActionRequest areq = new ActionRequest(Row.emptyRow(), ctx);
            ActionResponse aresp = new ActionResponse();
            // Exceptions that already are ActionResponse.Status keep their own status; anything
            // else is shown as OktaAuthenticationError.UnknownError.
            aresp.setStatus(e instanceof ActionResponse.Status ? (ActionResponse.Status) e
                    : new StatusException.OktaAuthenticationError.UnknownError());

            // The display status goes on the default response from execute, while the page is
            // rendered from aresp.
            ActionResponse def = h.execute(ctx, areq);
            def.setDisplayStatus(aresp.getStatus());
            h.parseResponse(ctx, areq, aresp, req, resp);
        } catch (Exception e1) {
            logger.error(e1.getMessage());
        }
        finally
        {
        	closeContext(ctx);
        }
	}
	
	
	/**
	 * Null-safe; close errors are logged and swallowed so cleanup never replaces the request's
	 * outcome.
	 */
	private void closeContext(Context ctx) {
		if(ctx != null)
		{
			try {
				ctx.close();
			} catch (Exception e) {
				logger.error("Unexpected error while closing contxt " + e.getMessage());
			}
		}
		
	}

}
