package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers a path with a redirect. A feature.xml &lt;map-url src="/a" dest="/b" secure="true"/&gt;
 * registers one for src: dest is a path on this host or a full URL, the query string of the
 * request is carried over, and with secure a path goes to https on this host. Also sends
 * requests on to the host of another zone (sendZoneRedirect).
 */
public class RedirectHandler extends Handler {
    private static final Logger logger = LogManager.getLogger(RedirectHandler.class);

    private final String m_dest;
    private final boolean m_secure;

    public RedirectHandler(String dest, boolean secure) {
        m_dest = dest;
        m_secure = secure;
    }

    @Override
    public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        StringBuilder url = new StringBuilder();
        // Only a path gets the https host. A dest that is a full URL is sent as it stands and
        // secure has no effect.
        if (m_secure && m_dest.startsWith("/")) {
            url.append("https://").append(req.getServerName());
            if (ConfigProperty.httpsPort != 443)
                url.append(':').append(ConfigProperty.httpsPort);
        }
        url.append(m_dest);
        if (null != req.getQueryString())
            url.append(m_dest.indexOf('?') == -1 ? '?' : '&').append(req.getQueryString());
        BaseServlet.sendRedirect(resp, url.toString());
    }

    /**
     * Sends the browser to the same URL on the host that serves the given zone, the host that
     * ConfigProperty.getZoneRedirect names for this request's host. Without one the request is
     * answered with 404, since redirecting to this host again would loop.
     */
    public static void sendZoneRedirect(long zone, Context ctx, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String host = ConfigProperty.getZoneRedirect(zone, req.getServerName());
        if (null == host) {
            logger.info("No host for zone " + zone + " from " + req.getServerName());
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // A request the container marks secure goes to https whatever getScheme reports.
        String scheme = req.isSecure() ? "https" : req.getScheme();
        int port = req.getServerPort();
        StringBuilder url = new StringBuilder(scheme).append("://").append(host);
        // Port 80 for http and 443 for https are left out of the URL; any other port is kept.
        if (!(scheme.equals("http") && port == 80) && !(scheme.equals("https") && port == 443))
            url.append(':').append(port);
        url.append(req.getRequestURI());
        if (null != req.getQueryString())
            url.append('?').append(req.getQueryString());
        logger.info("Zone redirect to " + host);
        BaseServlet.sendRedirect(resp, url.toString());
    }

    @Override
    public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception {
        return new ActionRequest(req.getParameterMap(), ctx);
    }

    @Override
    public ActionResponse execute(Context ctx, ActionRequest areq) throws Exception {
        return new ActionResponse();
    }

    @Override
    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
        // servlet is passed as null, and service never reads it.
        service(ctx, null, rreq, resp);
    }
}
