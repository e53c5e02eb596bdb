package com.lanvadex.breeze.meeting;

import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.rtmp.RTMPHandler;

/**
 * Promoted hosts: users a host promoted to host rights inside a running meeting without holding
 * them on the meeting. The meeting's connection on this host keeps, per ticket, what the
 * validate-user call returned for the user, including is_promoted_host.
 */
public class PromotedHostsManager
{
	private static final String PRINCIPAL_ID = "principal-id";
	private static final String IS_PROMOTED_HOST = "is_promoted_host";

	/**
	 * True when the principal is in the meeting running on this host as a promoted host.
	 */
	public static boolean isPromotedHost(long principalId, long scoId)
	{
		// Ids are compared as decimal strings, the form the connection and ticket properties are
		// checked in, so 12 matches "12".
		String sco = String.valueOf(scoId);
		String principal = String.valueOf(principalId);
		for (RTMPHandler.Connection connection : RTMPHandler.getActiveConnections())
		{
			if (!sco.equals(connection.getScoId()))
			{
				continue;
			}
			for (Row properties : connection.getTicketMap().values())
			{
				try
				{
					// Both properties are checked for presence first, so a ticket lacking either
					// is skipped rather than read.
					if (properties.contains(PRINCIPAL_ID) && principal.equals(properties.getString(PRINCIPAL_ID))
							&& properties.contains(IS_PROMOTED_HOST) && properties.getBoolean(IS_PROMOTED_HOST))
					{
						// One matching ticket is enough; the search stops there.
						return true;
					}
				}
				catch (StatusException.Invalid e)
				{
					// an unreadable flag does not make a promoted host
				}
			}
		}
		// Also false when no connection on this host belongs to the meeting.
		return false;
	}
}
