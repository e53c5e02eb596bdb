/*
 * Models a provider record under the Fields set named PPS_CCAPP_PROVIDER, keyed by
 * ccapp-provider-id. It carries a provider meeting id, a sensitive token, sco, account and
 * principal ids, a modification date and a disabled flag. Every instance shares the single static
 * F through getFields, and the Id constructor fills in only the primary key.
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

public class CCAPPProvider extends Info{
	private static final Logger LOG = LogManager.getLogger(CCAPPProvider.class);
	private static final Fields F = new Fields("PPS_CCAPP_PROVIDER");
	@Override
	protected Fields getFields()
	{
		return F;
	}

	/**
	 * These constants initialize after F because F is declared above them; the getFields method
	 * placed in between has no effect on static initialization order.
	 */
	public static final String CCAPP_PROVIDER_ID = F.primaryKey("ccapp-provider-id");
	public static final String PROVIDER_MEETING_ID = F.addString("provider-meeting-id", 1, 150);
	public static final String TOKEN = F.addSensitiveString("token",1,50);
	public static final String SCO_ID = F.addId("sco-id");
	public static final String ACCOUNT_ID = F.addId("account-id");
	public static final String PRINCIPAL_ID = F.addId("principal-id");
	public static final String DATE_MODIFIED = F.addDate("date-modified");
	public static final String DISABLED = F.addDisabled();

	public CCAPPProvider()
	{

	}
	public CCAPPProvider(Row row)
	{
		super(row);
	}
	public CCAPPProvider(Id id) throws StatusException
	{
		set(CCAPP_PROVIDER_ID, id);
	}


	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
	{
		
	}
	
}
