package com.lanvadex.airspeed.util;

import org.apache.logging.log4j.Level;

/**
 * Output stream that writes each line it receives (for example the error output of a command)
 * to the log at error level.
 */
public class ErrorLogOutputStream extends LogOutputStream {

	public ErrorLogOutputStream() {
		super(ErrorLogOutputStream.class, Level.ERROR);
	}
}
