/*
 * Defines one channel-ticket record as an Info subclass. The static Fields set named
 * PPS_CHANNEL_TICKETS registers an asset-id primary key, sco id, sensitive ticket, cluster URL,
 * recording sco ids, and creation and closing dates. getFields hands that one shared set to the
 * Info base.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssetChannelTicket extends Info
{
	private static final Logger LOG = LogManager.getLogger(AssetChannelTicket.class);
	/**
	 * F is declared before the field constants because static initializers run in textual order;
	 * every constant's initializer calls into F, which would still be null if this line came
	 * later.
	 */
	private static final Fields F = new Fields("PPS_CHANNEL_TICKETS");
	public static final String ASSET_ID = F.primaryKey("asset-id");
	public static final String SCO_ID = F.addId("sco-id");
	public static final String CHANNEL_TICKET = F.addSensitiveString("channel-ticket", 1, 128);
	public static final String NCC_CLUSTER_URL = F.addString("ncc-cluster-url", 1, 1024);
	public static final String RECORDING_SCO_IDS = F.addString("recording-sco-ids", 1, 1024);
	public static final String DATE_CREATED = F.addCreated();
	public static final String DATE_CLOSED = F.addDate("date-closed");

	public AssetChannelTicket()
	{
	}

	public AssetChannelTicket(Row row)
	{
		super(row);
	}

	/**
	 * Only the asset-id key is assigned here, and any StatusException from set reaches the caller.
	 */
	public AssetChannelTicket(Id id) throws StatusException
	{
		set(ASSET_ID, id);
	}

	@Override
	protected Fields getFields()
	{
		return F;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws Exception
	{

	}
}
