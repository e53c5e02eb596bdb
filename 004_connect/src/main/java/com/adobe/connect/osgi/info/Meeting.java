/*
 * Read-only record of one meeting: sco id, name, description, begin and end dates, duration and
 * role, all strings set by the constructor.
 */
package com.adobe.connect.osgi.info;

public class Meeting {
	private final String scoId;
	private final String meetingName;
	private final String meetingDescription;
	private final String meetingDateBegin;
	private final String meetingDateEnd;
	private final String meetingDuration;
	private final String meetingRole;

	/**
	 * The parameter order differs from the field order: role comes second, right after scoId, so
	 * callers must pass it before the name.
	 */
	public Meeting(String scoId, String meetingRole, String meetingName,
			String meetingDescription, String meetingDateBegin,
			String meetingDateEnd, String meetingDuration) {
		this.scoId = scoId;
		this.meetingRole = meetingRole;
		this.meetingName = meetingName;
		this.meetingDescription = meetingDescription;
		this.meetingDateBegin = meetingDateBegin;
		this.meetingDateEnd = meetingDateEnd;
		this.meetingDuration = meetingDuration;
	}

	public String getScoId() {
		return scoId;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public String getMeetingDescription() {
		return meetingDescription;
	}

	public String getMeetingDateBegin() {
		return meetingDateBegin;
	}

	public String getMeetingDateEnd() {
		return meetingDateEnd;
	}

	public String getMeetingDuration() {
		return meetingDuration;
	}

	/**
	 * Returns the user's role in the meeting.
	 */
	public String getMeetingRole() {
		return meetingRole;
	}
}
