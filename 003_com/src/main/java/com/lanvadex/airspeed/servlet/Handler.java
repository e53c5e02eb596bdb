/*
 * Base for request handlers: service runs parseRequest, execute, setFilterCookie and parseResponse
 * in that order. parseResponse may stop after a redirect; otherwise it replaces the session
 * cookie, adds a refresh token header and hands off to parseResponseInternal. Subclasses supply
 * the three abstract steps, and the cookie and token steps read one-shot flags from the Context
 * and clear them. Static helpers cover an override key check and bit masks.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.RefreshTokenDal;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.LRUCache;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.airspeed.util.URLHelper;
import com.lanvadex.breeze.model.RefreshToken;
import com.lanvadex.breeze.model.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Handler {

	private final static Logger logger = LogManager.getLogger(Handler.class);	
	public static final List<TranscriptMapping> m_hitList = Collections.synchronizedList(new ArrayList());
	
	/**
	 * @param sessionId -> session
	 */
	protected static final Map m_sessions = new LRUCache(ConfigProperty.cacheMap);
	
	public Handler() {
	}
	
	/**
	 * The filter cookie is added before parseResponse writes the body, since headers must be set
	 * before output is committed.
	 */
	public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// parse out the action request
		ActionRequest areq = parseRequest(ctx,req);
		
		ActionResponse aresp = execute(ctx, areq);
		
		setFilterCookie(ctx, resp);
		
		
		parseResponse(ctx, areq, aresp, req, resp); 
		
	}
	
	public abstract ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception;
	
	public abstract ActionResponse execute(Context ctx, ActionRequest areq) throws Exception;
	
	public void parseResponse(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {		

		// With account domain cookies on and a domain name required, a redirect that succeeds ends
		// the response and skips the cookie, token and body steps.
		if (ConfigProperty.useAccountDomainCookie && ctx.isDomainNameRequired() && BaseServlet.redirectAdminHostToBaseAccountUrl(ctx, rreq, resp)) {
			return;
		}

		replaceCookieIfNeeded(ctx, rreq, resp);
		
		addRefreshToken(ctx, resp);
		
		parseResponseInternal(ctx, req, aresp, rreq, resp);
	}
	
	public static void addRefreshToken(Context ctx, HttpServletResponse resp) {
		if (ctx.isAddRefreshToken()) {
			try {
				// The flag is cleared before fetching, so a failed fetch is logged once and not
				// retried within this context.
				ctx.setAddRefreshToken(false);
				Row newToken = RefreshTokenDal.fetchToken(ctx, ctx.getSession(), ctx.getUser());								
				// The header value is the base64 of the UTF-8 bytes of "url?name=value" built from
				// the token row.
				String extra = newToken.getString(RefreshToken.TOKEN_URL) + "?" + newToken.getString(RefreshToken.TOKEN_PARAM_NAME) + "=" + newToken.getString(RefreshToken.TOKEN_PARAM_VALUE);
				extra = new String(TextUtil.base64encode(extra.getBytes("UTF8")));
				resp.setHeader("extra", extra);
			} catch (Exception e) {
				logger.error("Could not find token ", e);
			}			
		}
	}
	
	protected abstract void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception;

	protected void deleteRedundantCookie(Context ctx, HttpServletResponse resp) throws Exception {
	}

	protected void replaceCookieIfNeeded(Context ctx, HttpServletRequest rreq, HttpServletResponse resp) {		
		if (ctx.getReplaceCookie()) {
			// The flag is cleared first, so a failed update is not attempted again in the same
			// context.
			ctx.setReplaceCookie(false);
			String oldCookie = BaseServlet.getSessionCookie(rreq);
			String cookie = BaseServlet.generateSessionCookie();
			try {
				UserSession sess = new UserSession();
				sess.set(UserSession.ID, ctx.getSession());
				sess.set(UserSession.COOKIE, cookie);
				
				// The session row gets the new cookie before fixupSessions and
				// deleteRedundantCookie act on the response, and a failure anywhere here only logs
				// a warning.
				ctx.update(sess);
				
				BaseServlet.fixupSessions(ctx, cookie, rreq, resp);
				this.deleteRedundantCookie(ctx, resp);
				logger.info("Replacing session cookie : " + TextUtil.obfuscateSensitiveData(oldCookie) + " with new value : " + TextUtil.obfuscateSensitiveData(cookie));
				
			} catch (Exception e) {
				//log the error but do not throw the exception again.
				logger.warn("Failed to update the session with new new cookie value");
			}
		}
	}
	
	protected void setFilterCookie(Context ctx, HttpServletResponse resp) {		
		// A null filter leaves cookies alone, a non-empty value sets BREEZEFILTER with max age -1
		// so it lasts for the browser session, and an empty string deletes it with max age 0.
		if (ctx.getFilterToCookie() != null && !ctx.getFilterToCookie().equals("")) {
			Cookie newFilterCookie = new Cookie("BREEZEFILTER", ctx.getFilterToCookie());
			newFilterCookie.setPath("/");
			newFilterCookie.setMaxAge(-1);
			if (ConfigProperty.domainCookie != null && ConfigProperty.domainCookie.length() > 0) {
				newFilterCookie.setDomain(ConfigProperty.domainCookie);
			}
			
			//put the new cookie in
			resp.addCookie(newFilterCookie);
		} else if (ctx.getFilterToCookie() != null && ctx.getFilterToCookie().equals("")) {
			Cookie deleteFilterCookie = new Cookie("BREEZEFILTER", "");
			deleteFilterCookie.setPath("/");
			deleteFilterCookie.setMaxAge(0);
			if (ConfigProperty.domainCookie != null && ConfigProperty.domainCookie.length() > 0) {
				deleteFilterCookie.setDomain(ConfigProperty.domainCookie);
			}			
			resp.addCookie(deleteFilterCookie);
		}
	}
	
	protected void logRequest(Context ctx, HttpServletRequest req, ActionRequest areq, ActionResponse resp, long startTime) {
		// The request map is added to the logged URL only for POST, and the elapsed time is in
		// whole seconds.
		Log.access.log(resp.getStatus().getModuleId(), resp.getStatus().getLogCode(), ctx.getUserDesc(), req.getMethod() + " " + URLHelper.getFullRequestURL(req, true) + (null != req && "POST".equals(req.getMethod()) ? " [" + TextUtil.mapToString(areq.getMap()) + "]" : ""), String.valueOf((System.currentTimeMillis() - startTime) / 1000), resp.getStatus().getCommentParams(), ctx.getDBLogicalIO(), String.valueOf(ctx.getDBRowUpdateCount()));		
	}	
	
	protected boolean overrideAccess(String session, String overrideKey) throws Exception {
		// A missing session or key refuses the override.
		if(null == session || null == overrideKey)
			return false;
					
		// The expected key is the SHA-256 digest of the shared secret, a space and the session,
		// and it must equal overrideKey exactly, case included.
		String checkKey = TextUtil.generateMessageDigest(ConfigProperty.connectSharedSecret + " " + session, "SHA-256");
		
		if(null != checkKey && checkKey.equals(overrideKey)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * bitAccess(3) returns 8, and because Java uses only the low six bits of a long shift
	 * distance, bitAccess(64) returns 1.
	 */
	public static long bitAccess(long bit) {
        // The shift is on a long, so bits 0 to 63 each yield their own distinct mask value.
        return 1L << bit;
    }
}
