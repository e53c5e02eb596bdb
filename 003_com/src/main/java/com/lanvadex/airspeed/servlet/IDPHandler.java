package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The hand-off to an outside identity provider (the IdP plugin: OAuth / social sign-in). No such
 * provider is reachable from this server, so this is a plain stand-in that lets the callers run:
 * <ul>
 * <li>service sends nothing, so the page goes on to the server's own login;</li>
 * <li>handleCQEventIDPRequest sends the browser on to the event page it was going to, with the
 * session, as the caller does without an IdP;</li>
 * <li>validateSSOUser vouches for no token, so a social registration is refused.</li>
 * </ul>
 * initialize opens the plugin context, closeContext (at shutdown) closes it.
 */
public class IDPHandler {
    private static final Logger logger = LogManager.getLogger(IDPHandler.class);

    /**
     * Accessed only through the synchronized methods, so opening and closing take the class lock.
     */
    private static IDPHandler instance = null;

    private IDPHandler() {
    }

    public static synchronized void initialize() {
        if (null == instance) {
            instance = new IDPHandler();
            logger.info("IDP plugin context opened (no identity provider configured).");
        }
    }

    public static synchronized void closeContext() {
        if (null != instance) {
            instance = null;
            logger.info("IDP plugin context closed.");
        }
    }

    public static synchronized IDPHandler getInstance() {
        // After closeContext this opens the context again, so it never returns null.
        initialize();
        return instance;
    }

    /** Whether an identity provider vouches for token as login's: never, with no provider. */
    public static boolean validateSSOUser(Context ctx, String login, String token) {
        logger.info("IDP token for " + login + " not validated: no identity provider.");
        // Always false, whatever the token.
        return false;
    }

    /** IdP login for a page of this server: none, so the caller's own login follows. */
    public void service(Context ctx, HttpServletRequest req, HttpServletResponse resp) {
        // The response is left untouched, so the caller goes on to the server's own login.
        logger.debug("IDP login skipped for " + req.getRequestURI() + ": no identity provider.");
    }

    /** IdP login for an event page: none, so the browser goes on to the event page. */
    public void handleCQEventIDPRequest(Context ctx, HttpServletRequest req, HttpServletResponse resp, String cqUrl) throws Exception {
        logger.info("IDP event login skipped: no identity provider.");
        // The event url gets the connect cookie from HTMLHandler.appendConnectCookie so that the
        // event page keeps the session.
        BaseServlet.sendRedirect(resp, HTMLHandler.appendConnectCookie(ctx, cqUrl));
    }
}
