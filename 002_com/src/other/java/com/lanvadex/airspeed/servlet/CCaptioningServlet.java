/*
 * Receives closed-caption text posted over HTTP and passes it to ClosedCaptioningHandler. doPost
 * puts the token parameter and the request scheme into a CaptionsData, reads the whole request
 * body as its message, and runs the handler inside a Context opened for this request and closed in
 * finally. Success writes OK to the output stream, and any handler error is logged and answered
 * with 401.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.ccapp.CaptionsData;
import com.lanvadex.ccapp.handle.ClosedCaptioningHandler;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CCaptioningServlet extends HttpServlet {

	private static final long serialVersionUID = -1972691258503800455L;

	private static final Logger logger = LogManager.getLogger(CCaptioningServlet.class);

	private static final String TOKEN = "token";

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Caption data arrives only by POST, so any GET gets a 401.
		resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "GET method not supported");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// This must come before getReader so the body is decoded as UTF-8.
		req.setCharacterEncoding("UTF-8");

		Context ctx = null;
		String token = req.getParameter(TOKEN);
		// Without a token no Context is created, and the note is written with the default status.
		if (token == null) {
			sendResponse(resp, "Either token or message is missing");
		} else {
			try {
				ctx = new Context("Closed captioning handler");
				String proto = req.getScheme();
				CaptionsData captionData = new CaptionsData(token, proto);
				BufferedReader reader = req.getReader();
				StringBuilder message = new StringBuilder();
				char[] charBuffer = new char[128];
				int bytesRead;
				while ((bytesRead = reader.read(charBuffer)) != -1) {
					// Only bytesRead chars are appended, because the last read may fill part of
					// the buffer.
					message.append(charBuffer, 0, bytesRead);
				}
				captionData.setMessage(message.toString());
				ClosedCaptioningHandler ccHandler = new ClosedCaptioningHandler(captionData, ctx);
				ccHandler.handleCCData();
				sendResponse(resp, "OK");
			} catch (StatusException.CCCaptioningError e) {
				logger.error("cc captioning failed, " + e.getMessage());
				// Caption failures and other errors both give 401 and differ only in message and
				// log text.
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "cc captioning failed");
			} catch (Exception e) {
				logger.error("Unknown exception ocured, " + e.getMessage());
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "internal server error");
			} finally {
				// ctx is still null if the Context constructor threw, which closeContext allows
				// for.
				closeContext(ctx);
			}
		}
	}

	private void sendResponse(HttpServletResponse resp, String message) throws IOException {
		resp.getOutputStream().println(message);
	}
	
	private void closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (Exception e) {
				logger.error("Unexpected error while closing contxt " + e.getMessage());
			}
		}
	}
}
