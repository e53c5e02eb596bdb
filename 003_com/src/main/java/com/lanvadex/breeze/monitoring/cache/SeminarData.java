package com.lanvadex.breeze.monitoring.cache;

import com.lanvadex.airspeed.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * A snapshot of a running seminar room for monitoring: its attendee limit and count, the
 * scheduled session and the seminar license it runs under.
 */
public class SeminarData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Id accountId;
	private final Id scoId;
	private final long limit;
	private final long used;
	private final Date beginDate;
	private final Date endDate;
	/**
	 * The license id is a plain number, not an Id like the other ids.
	 */
	private final long seminarLicenseId;
	private final String sessionName;
	private final Id sessionId;

	/**
	 * Values are kept as given, with no checks. The dates are mutable Date objects shared with the
	 * caller, so neither side should change them after construction.
	 */
	public SeminarData(Id accountId, Id scoId, long limit, long used, Date beginDate, Date endDate, long seminarLicenseId,
			String sessionName, Id sessionId) {
		this.accountId = accountId;
		this.scoId = scoId;
		this.limit = limit;
		this.used = used;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.seminarLicenseId = seminarLicenseId;
		this.sessionName = sessionName;
		this.sessionId = sessionId;
	}

	public Id getAccountId() {
		return accountId;
	}

	public Id getScoId() {
		return scoId;
	}

	public long getLimit() {
		return limit;
	}

	public long getUsed() {
		return used;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public long getSeminarLicenseId() {
		return seminarLicenseId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public Id getSessionId() {
		return sessionId;
	}
}
