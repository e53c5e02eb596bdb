/*
 * Sends a GET request on to the cluster version endpoint, found from the discovered CPS URL, when
 * WebRTC features are enabled. Otherwise it answers with an error status. POST is always refused.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.webrtc.CASUrlWrapper;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to return the NCC version from CPS url.
 */
public class NCCServlet extends HttpServlet {

    private static final long serialVersionUID = -1972691258503800471L;

    private static final Logger logger = LogManager.getLogger(NCCServlet.class);


    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
                    throws ServletException, IOException {
        // With the feature flag off, only the 401 is sent, because all the redirect logic sits in
        // the else branch.
        if(!ConfigProperty.enableWebRTCFeatures)
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "WebRTC feature not enabled");
        else {
            String nccVersionURL = "";
            String casDiscoveredUrl = CASUrlWrapper.getBestDiscoveryUrl().url;
            // The discovered URL must contain "/api/cps". A null URL, or one without that segment,
            // gets a 400 and no redirect.
            if (casDiscoveredUrl == null || !casDiscoveredUrl.contains("/api/cps")) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "NCC cluster url is invalid");
                return;
            } else {
                nccVersionURL = casDiscoveredUrl.substring(0, casDiscoveredUrl.indexOf("/api/cps"));
                if(nccVersionURL.endsWith("/")){
                    nccVersionURL = nccVersionURL.substring(0,nccVersionURL.length()-1);
                }
                BaseServlet.sendRedirect(resp, nccVersionURL+"/cluster/version");
                return;
            }
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
                    throws ServletException, IOException {
        // POST is answered with 401, not 405, using the same status as the disabled-feature case.
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "POST method not supported");
    }
}
