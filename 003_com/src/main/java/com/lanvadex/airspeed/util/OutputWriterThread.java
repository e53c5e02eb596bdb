package com.lanvadex.airspeed.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread that copies an input stream to an output stream until the input ends: the output or
 * error stream of a command to where it should go, or data to the input of a command. At the end
 * the output is flushed and closed, so a command reading it sees the end of its input; only
 * System.out and System.err are left open.
 */
public class OutputWriterThread extends Thread {
	/**
	 * Log4j logger for this class; a stopped copy is only reported at debug level.
	 */
	private static final Logger logger = LogManager.getLogger(OutputWriterThread.class);

	private final InputStream in;
	private final OutputStream out;

	/**
	 * The thread is a daemon, so a copy still waiting on input does not keep the JVM from exiting.
	 */
	public OutputWriterThread(InputStream in, OutputStream out) {
		super("OutputWriterThread");
		setDaemon(true);
		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		byte[] buf = new byte[8192];
		try {
			int n;
			// Ends when read returns -1 at the end of input. With a null output the input is still
			// read to its end, so a command writing into it is not left blocked on a full pipe.
			while ((n = in.read(buf)) > 0) {
				if (out != null) {
					out.write(buf, 0, n);
				}
			}
		} catch (IOException e) {
			// A failed read or write only ends the copy; the finally block still flushes or closes
			// the output.
			logger.debug("OutputWriterThread stopped: " + e);
		} finally {
			if (out != null) {
				try {
					// System.out and System.err are only flushed, so later writes by the rest of
					// the server still reach them.
					if (out == System.out || out == System.err) {
						out.flush();
					} else {
						out.close();
					}
				} catch (IOException e) {
					logger.debug("OutputWriterThread could not close its output: " + e);
				}
			}
		}
	}
}
