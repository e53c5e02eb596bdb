package com.lanvadex.airspeed.servlet;

import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a feature of protocol "rsync" to a program that keeps itself in step with the server:
 * the wrapped handler parses the request and runs the feature's actions, and the answer is the
 * plain result document (status and responses as XML, never cached) instead of a rendered page
 * or a redirect.
 */
public class RsyncHandler extends Handler {

    private final Handler m_parent;

    public RsyncHandler(Handler parent) {
        m_parent = parent;
    }

    @Override
    public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception {
        return m_parent.parseRequest(ctx, req);
    }

    @Override
    public ActionResponse execute(Context ctx, ActionRequest areq) throws Exception {
        return m_parent.execute(ctx, areq);
    }

    @Override
    protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
        // The queued actions run before any byte of the answer is written.
        ctx.runQueuedActions();
        // Headers are set before the stream is written, since a committed response ignores them.
        resp.setContentType("text/xml; charset=UTF-8");
        resp.setHeader("Cache-Control", "no-cache");
        XMLOutputHandler dh = new XMLOutputHandler(resp.getOutputStream());
        // Both flags are true here, as in XSLT.transform.
        aresp.parse(dh, true, true);
    }
}
