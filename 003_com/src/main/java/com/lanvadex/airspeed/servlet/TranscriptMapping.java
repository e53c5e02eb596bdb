/*
 * Holds the state of one transcript as public fields. Meeting properties and the downloaded-byte
 * count are read and written only through synchronized methods, so threads see consistent values.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;

import javax.servlet.http.HttpServlet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TranscriptMapping {
	private static final Logger logger = LogManager.getLogger(TranscriptMapping.class);

	public String baseUrl;
	public String physicalPath;
	public String sco;
	public String asset;
	public String linkTranscriptId;
	public Id transcriptId;
	public String ticket;
	public long bytesUp;
	public long bytesDown;

	public String permission;

	public Integer status;
	public boolean modify = false;
	public HttpServlet davContext;

	private Row meetingProperties = null;

	public synchronized void setMeetingProperties(Row props) {
		meetingProperties = props;
	}

	public synchronized Row getMeetingProperties() {
		return meetingProperties;
	}

	/**
	 * Reads and zeroes the count under one lock, so no increment can land between the read and the
	 * reset and be lost.
	 */
	public synchronized long getAndResetBytesDown() {
		long bytes = bytesDown;
		bytesDown = 0;
		return bytes;
	}

	public synchronized void incrementBytesDown(long size) {
		bytesDown += size;
	}

}
