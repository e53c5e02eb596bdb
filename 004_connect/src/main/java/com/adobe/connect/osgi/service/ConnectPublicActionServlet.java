/*
 * Serves a health-check endpoint that answers GET and POST alike and picks its behaviour from the
 * "action" request parameter. At init it reads a server URL from a fixed repository node through
 * an administrative session. If that read fails, it records a textual reason instead. The
 * "cps-health-check" action posts a common-info API request to that URL and writes an XML-like
 * result with status, latency, component id and config, while "self-health-check" writes a plain
 * text line. The repository must be bound before init runs, and the reason field is shared by all
 * requests.
 */
package com.adobe.connect.osgi.service;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.util.APIUtil;

import java.io.IOException;
import java.net.InetAddress;

import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.ValueFormatException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.apache.sling.jcr.api.SlingRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectPublicActionServlet extends SlingAllMethodsServlet {
	protected static final Logger log = LoggerFactory
			.getLogger(ConnectPublicActionServlet.class);
	private SlingRepository repository;
	private String connectServerUrl = null;
	private String reason = null;

	public void init(ServletConfig config) throws ServletException {
		Session jcrSession = null;
		try {
			// The session serves only this single read and is logged out in the finally block even
			// when the lookup throws.
			jcrSession = repository.loginAdministrative(null);
			connectServerUrl = jcrSession.getNode(
					"/content/connect/c1/jcr:content")
					.getProperty("serverUrl").getString();
		} catch (PathNotFoundException e) {
			// On any of these failures connectServerUrl stays null, so cpsHealthCheck later
			// reports FAILED with this reason and makes no connection attempt.
			reason = "problem in resolving the connect jcr path";
		} catch (ValueFormatException e) {
			reason = "formatting problem while getting the connect jcr path";
		} catch (RepositoryException e) {
			reason = "jcr repository exception while getting connect jcr path";
		} finally {
			if (null != jcrSession) {
				jcrSession.logout();
			}
		}
	}

	@Override
	public void doGet(SlingHttpServletRequest request,
			SlingHttpServletResponse response) throws ServletException,
			IOException {
		doPost(request, response);
	}

	public void doPost(SlingHttpServletRequest request,
			SlingHttpServletResponse response) throws ServletException,
			IOException {
		String action = request.getParameter("action");
		if ("self-health-check".equalsIgnoreCase(action)) {
			selfHealthCheck(request, response);
		} else if ("cps-health-check".equalsIgnoreCase(action)) {
			cpsHealthCheck(request, response);
		}
		// The status is set to 200 after the body is written, whatever the action; a missing or
		// unknown action gets an empty body.
		response.setStatus(HttpServletResponse.SC_OK);
	}

	public void selfHealthCheck(SlingHttpServletRequest request, SlingHttpServletResponse response) throws ServletException, IOException {
	 	response.getWriter().println("I am OK");
	}
	
	public void cpsHealthCheck(SlingHttpServletRequest request,
			SlingHttpServletResponse response) throws ServletException,
			IOException {
		boolean success = false;
		StringBuffer responseString = new StringBuffer();
		responseString.append("<result>");
		responseString.append("<validationresult>");
		long startTime = System.currentTimeMillis();
		// Without a URL from init, success stays false and the reason reported is whichever one
		// init recorded.
		if (null != connectServerUrl) {
			APIRequest commonInfoRequest = new APIRequest(APIName.COMMON_INFO,
					null, null);
			try {
				APISession connectAPISession = APIUtil
						.createAPISession(connectServerUrl);
				connectAPISession.apiPost(commonInfoRequest);
				success = true;
			} catch (Exception e) {
				// The caught exception is discarded; only the server URL goes into the reported
				// reason.
				reason = "problem in connecting with cps server:  "
						+ connectServerUrl;
			}
		}
		if (success) {
			responseString.append("<status>OK</status>");
		} else {
			responseString.append("<status>FAILED</status>");
			responseString.append("<reason>" + reason + "</reason>");
		}
		// Latency covers only the connection attempt, e.g. start 1000 ms and end 1250 ms give 250;
		// with a null URL it is near zero.
		long latency = System.currentTimeMillis() - startTime;
		String ipAddress = "";
		// If the local address lookup fails, ipAddress stays empty and the component id is just
		// "CQCPSValidator".
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ipAddress = addr.getHostAddress();
		} catch (Exception e) {
			log.error("exception while resolving the ip adress of localhost");
		}
		String configInfo = "Connect server url = " + connectServerUrl;
		String componenetId = "CQCPSValidator" + ipAddress;
		responseString.append("<latency>" + latency + "</latency>");
		responseString.append("<componentId>" + componenetId + "</componentId>");
		responseString
				.append("<componentType>CQCPSValidator</componentType>");
		responseString.append("<configInfo>" + configInfo + "</configInfo>");
		responseString.append("</validationresult>");
		responseString.append("</result>");
		response.getWriter().println(responseString.toString());
	}

	/**
	 * This method and unbindRepository set and clear the repository that init reads from.
	 */
	protected void bindRepository(SlingRepository repository) {
		this.repository = repository;
	}

	protected void unbindRepository(SlingRepository repository) {
		// Clears the field only when the same instance is unbound, so unbinding an older reference
		// keeps a newer binding.
		if (this.repository == repository) {
			this.repository = null;
		}
	}
}
