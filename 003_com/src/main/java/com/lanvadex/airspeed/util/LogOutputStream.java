package com.lanvadex.airspeed.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Output stream that collects bytes into lines and writes each line to a logger at one level.
 * Bytes are read in the platform charset, as command output is. The last line without a line
 * break is written on flush or close.
 */
abstract class LogOutputStream extends OutputStream {

	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	protected LogOutputStream(Class<?> owner, Level level) {
		this.logger = LogManager.getLogger(owner);
		this.level = level;
	}

	@Override
	public synchronized void write(int b) {
		if (b == '\n') {
			writeLine();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		if (line.size() > 0) {
			writeLine();
		}
	}

	@Override
	public void close() {
		flush();
	}

	private void writeLine() {
		logger.log(level, new String(line.toByteArray(), Charset.defaultCharset()));
		line.reset();
	}
}
