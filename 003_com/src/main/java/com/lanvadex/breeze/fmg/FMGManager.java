package com.lanvadex.breeze.fmg;

import com.adobe.connect.dal.ServiceHostDAL;
import com.adobe.connectpro.components.cache.DistributedCacheManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.cache.key.HostInfoListKey;
import com.lanvadex.breeze.cache.vo.HostInfo;
import com.lanvadex.breeze.cache.vo.HostInfoList;
import com.lanvadex.breeze.model.ServiceHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The FMG (telephony gateway) service hosts that are health checked: those registered and not
 * deleted whose registration expired less than EXPIRED_FMG_HEALTH_CHECK_DURATION seconds ago
 * (default five days), from the distributed host list or from the database.
 */
public class FMGManager
{
	private static final String EXPIRED_FMG_HEALTH_CHECK_DURATION = "EXPIRED_FMG_HEALTH_CHECK_DURATION";
	/**
	 * 432000 seconds is five days (5 × 86400), used when the setting is unset or not a whole
	 * number.
	 */
	private static final long DEFAULT_EXPIRED_FMG_HEALTH_CHECK_DURATION = 432000L;

	public static Rows getHealthCheckHostsFromDB(Context ctx) throws Exception
	{
		return ServiceHostDAL.getFMGHealthCheckHostsFromDB(ctx, getExpiredHealthCheckDuration());
	}

	/**
	 * From the distributed "host-list" cache; a missing list is built from the database first.
	 */
	public static Rows getHealthCheckHostsFromCache(Context ctx) throws Exception
	{
		// Anything under the key that is not a HostInfoList, including nothing at all, counts as
		// missing and is rebuilt from the database.
		Object fmgHostListObject = DistributedCacheManager.getCache("host-list").get(HostInfoListKey.FMG_HOST_LIST_KEY);
		HostInfoList fmgHostList = null;
		if (fmgHostListObject != null && fmgHostListObject instanceof HostInfoList)
		{
			fmgHostList = (HostInfoList) fmgHostListObject;
		}
		else
		{
			fmgHostList = new HostInfoList("fmg-host-list");
			for (Iterator<Row> i = getHealthCheckHostsFromDB(ctx).iterator(); i.hasNext();)
			{
				HostInfo hostInfo = new HostInfo(i.next());
				// nothing is assigned to a host from a rebuilt list until a health check confirms it
				if (ServiceHost.STATUS_ACTIVE.equals(hostInfo.getStatus()))
				{
					hostInfo.setStatus(ServiceHost.STATUS_BUSY);
				}
				fmgHostList.add(hostInfo);
			}
			// The rebuilt list is put back, so later calls read the cache instead of the database
			// until the entry is replaced.
			DistributedCacheManager.getCache("host-list").put(HostInfoListKey.FMG_HOST_LIST_KEY, fmgHostList);
		}
		List<Row> hosts = new ArrayList<Row>();
		for (HostInfo hostInfo : fmgHostList.getAllHostInfo())
		{
			hosts.add(hostInfo.toRow());
		}
		return Rows.getRows(hosts);
	}

	private static long getExpiredHealthCheckDuration()
	{
		String value = ConfigProperty.getPropertyMap().get(EXPIRED_FMG_HEALTH_CHECK_DURATION);
		try
		{
			// Surrounding whitespace is trimmed, so " 86400 " reads as one day; the value is in
			// seconds.
			return value == null ? DEFAULT_EXPIRED_FMG_HEALTH_CHECK_DURATION : Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return DEFAULT_EXPIRED_FMG_HEALTH_CHECK_DURATION;
		}
	}
}
