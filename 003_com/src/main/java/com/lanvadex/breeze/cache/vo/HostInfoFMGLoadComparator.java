package com.lanvadex.breeze.cache.vo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders hosts least loaded first: by load factor, then by the connections they hold plus those
 * handed out since their last health check. A host whose load is unknown comes last.
 */
public class HostInfoFMGLoadComparator implements Comparator<HostInfo>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(HostInfo first, HostInfo second) {
		int byLoad = Double.compare(load(first), load(second));
		if (byLoad != 0) {
			return byLoad;
		}
		// On equal load, 5 held plus 2 requested (7) comes before 8 held plus 0 requested.
		return Long.compare(connections(first), connections(second));
	}

	private static double load(HostInfo host) {
		try {
			// A null or unparsable load counts as Double.MAX_VALUE, which puts that host after
			// every host that reported a load.
			return host.getLoadFactor() == null ? Double.MAX_VALUE : Double.parseDouble(host.getLoadFactor().trim());
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private static long connections(HostInfo host) {
		return HostInfo.toLong(host.getConnections()) + HostInfo.toLong(host.getRequestedConnections());
	}
}
