package com.lanvadex.airspeed.util;

import org.apache.logging.log4j.Level;

/**
 * Output stream that writes each line it receives (for example the standard output of a
 * command) to the log at debug level.
 */
public class DebugLogOutputStream extends LogOutputStream {

	public DebugLogOutputStream() {
		super(DebugLogOutputStream.class, Level.DEBUG);
	}
}
