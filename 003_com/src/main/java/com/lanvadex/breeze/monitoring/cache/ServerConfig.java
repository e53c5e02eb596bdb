package com.lanvadex.breeze.monitoring.cache;

import java.io.Serializable;

/**
 * A host's server configuration state in the SERVERSTATS cache: whether its settings were
 * updated (and reloaded) since the entry was last read.
 */
public class ServerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final: to change the flag, put a new instance in the cache.
	 */
	private final boolean updated;

	public ServerConfig(boolean updated) {
		this.updated = updated;
	}

	public boolean isUpdated() {
		return updated;
	}
}
