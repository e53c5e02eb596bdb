package com.lanvadex.breeze.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Logging for code that runs on several threads: a thread may name a logger of its own (e.g. a
 * health check thread logs to its own category, so its entries can be routed or silenced
 * apart), and whatever that thread logs through ThreadLogger goes to that logger instead of the
 * caller's class logger.
 */
public class ThreadLogger
{
	/**
	 * The logger stays set on a thread until setThreadLogger(null) is called on it, also for later
	 * work run on a reused thread.
	 */
	private static final ThreadLocal<Logger> m_threadLogger = new ThreadLocal<Logger>();

	/**
	 * Sets the logger the current thread logs to; null goes back to the callers' loggers.
	 */
	public static void setThreadLogger(Logger logger)
	{
		if (logger == null)
			m_threadLogger.remove();
		else
			m_threadLogger.set(logger);
	}

	/**
	 * When the thread has a logger, the caller's logger is not used at all, whatever its own
	 * level.
	 */
	public static void log(Level level, Logger logger, Object message)
	{
		getLogger(logger).log(level, message);
	}

	public static void log(Level level, Logger logger, Object message, Throwable t)
	{
		getLogger(logger).log(level, message, t);
	}

	/**
	 * The current thread's logger if it set one, otherwise the caller's.
	 */
	private static Logger getLogger(Logger logger)
	{
		Logger threadLogger = m_threadLogger.get();
		return threadLogger != null ? threadLogger : logger;
	}
}
