package com.lanvadex.airspeed;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's own logs, each a log4j logger of its name: the access log (one line per request
 * or action: module, log code, user, request, seconds, parameters of the code, DB logical I/O,
 * rows updated), the customer error log (module, log code, parameters) and the customer log
 * (free text and exceptions).
 */
public class Log
{
	/**
	 * These names are the log4j logger names, so configuration routes each log by them.
	 */
	public static final Log access = new Log("access");
	public static final Log custError = new Log("customer-error");
	public static final Log customer = new Log("customer");

	private final Logger m_logger;

	private Log(String name)
	{
		m_logger = LogManager.getLogger(name);
	}

	/** One access line; parts are separated by tabs, a null part is written as "-". */
	public void log(String moduleId, String logCode, String user, String request, String seconds,
			String[] params, String dbLogicalIO, String rowUpdates)
	{
		// The params are written with Arrays.toString, as "[a, b]"; a null element inside shows as
		// "null", not "-".
		m_logger.info(String.join("\t", part(moduleId), part(logCode), part(user), part(request), part(seconds),
				null == params ? "-" : Arrays.toString(params), part(dbLogicalIO), part(rowUpdates)));
	}

	/** One error line: "[module] code [params]". */
	public void log(String moduleId, String logCode, String[] params)
	{
		// This logs at error level, e.g. "[-] CODE [x]" when there is no module.
		m_logger.error("[" + part(moduleId) + "] " + part(logCode) + (null == params ? "" : " " + Arrays.toString(params)));
	}

	public void log(String message)
	{
		m_logger.info(message);
	}

	public void log(Throwable e)
	{
		m_logger.error(String.valueOf(e), e);
	}

	private static String part(String s)
	{
		return null == s ? "-" : s;
	}
}
