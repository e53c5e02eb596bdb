/*
 * Holds the fields of one webinar registration request, which WebinarRequestHandler turns into the
 * JSON body of its register POST through its Gson instance. The constructor sets all eight fields
 * at once, and the accessors let a caller change any of them before serialization.
 */
package com.lanvadex.breeze.miniclusterwebinar;

import java.util.Date;

public class RegisterWebinarBody
{
	/**
	 * Gson writes each field under its own name by default, so renaming a field here changes the
	 * key in the request body.
	 */
	private long accountId;

	private long scoId;

	private long sourceId;

	private long zoneId;

	/**
	 * Dates are written by the handler's Gson as UTC times with a 'Z'.
	 */
	private Date startTime;

	/**
	 * Serialized by the same adapter as startTime, so only whole seconds are kept.
	 */
	private Date endTime;

	/**
	 * registerOrUpdate passes the same load value for both capacities.
	 */
	private long plannedCapacity;

	private long registeredCapacity;


	public RegisterWebinarBody(long accountId, long scoId, long sourceId, long zoneId,
								Date startTime, Date endTime,
								long plannedCapacity, long registeredCapacity)
	{
		this.accountId = accountId;
		this.scoId = scoId;
		this.sourceId = sourceId;
		this.zoneId = zoneId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.plannedCapacity = plannedCapacity;
		this.registeredCapacity = registeredCapacity;
	}

	public long getAccountId()
	{
		return accountId;
	}

	public void setAccountId(long accountId)
	{
		this.accountId = accountId;
	}

	public long getScoId()
	{
		return scoId;
	}

	/**
	 * The Long parameter is unboxed into the long field, so passing null throws
	 * NullPointerException.
	 */
	public void setScoId(Long scoId)
	{
		this.scoId = scoId;
	}

	public Long getZoneId()
	{
		return zoneId;
	}

	/**
	 * Same unboxing as setScoId: a null argument throws NullPointerException.
	 */
	public void setZoneId(Long zoneId)
	{
		this.zoneId = zoneId;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public long getPlannedCapacity()
	{
		return plannedCapacity;
	}

	public void setPlannedCapacity(long plannedCapacity)
	{
		this.plannedCapacity = plannedCapacity;
	}

	public long getRegisteredCapacity()
	{
		return registeredCapacity;
	}

	public void setRegisteredCapacity(long registeredCapacity)
	{
		this.registeredCapacity = registeredCapacity;
	}

	public long getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(long sourceId)
	{
		this.sourceId = sourceId;
	}
}
