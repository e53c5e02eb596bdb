package com.lanvadex.breeze.cluster;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Asset;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The assets installed in this host's content folder, each with the time after which it may be
 * purged, and whether it is known to be on disk ("cached"). Every caller gets the same row object
 * for an asset, so callers synchronize on it.
 *
 * A sweep deletes expired assets, oldest expiry first, while the content folder holds more than
 * CACHE_CONTENT, counting the bytes of orphan folders left on disk (setLocked). Assets are purged
 * only when content is kept on shared storage (no full deploy) and a CACHE_CONTENT limit is set,
 * since otherwise this host's copy may be the only one. Folders under the orphans folder, which
 * no asset owns, are deleted once expired. The sweep also clears old temporary, live meeting and
 * recording backup folders; the subclass does the deleting.
 */
abstract class AssetCache
{
	private static final Logger logger = LogManager.getLogger(AssetCache.class);

	static final String ORPHAN_FOLDER = "orphans";
	private static final String CACHED = "cached";

	private static class Entry
	{
		final Asset asset;
		long expires;

		Entry(Asset asset, long expires)
		{
			this.asset = asset;
			this.expires = expires;
		}
	}

	/**
	 * Keyed by asset id. Its monitor also guards m_locked and every Entry.expires.
	 */
	private final Map<String, Entry> m_entries = new HashMap<String, Entry>();
	private long m_locked = 0;

	abstract void deleteAsset(Context ctx, Row asset) throws Exception;

	abstract void deleteTempFolders(Context ctx) throws Exception;

	abstract void deleteLiveMeetingFolders(Context ctx) throws Exception;

	abstract void deleteRecBackups(Context ctx) throws Exception;

	/**
	 * Adds the asset, or keeps the entry already there (its expiry moved out to expires if that is
	 * later, marked cached if cached is set). Returns the cached row.
	 */
	Row add(Row asset, long expires, boolean cached) throws Exception
	{
		String id = asset.getString(Asset.ID);
		// Built before the lock is taken, and thrown away when the asset is already in the cache.
		Asset copy = new Asset(Row.copyRow(Row.emptyRow(), asset));
		synchronized (m_entries)
		{
			Entry entry = m_entries.get(id);
			if (entry == null)
			{
				copy.set(CACHED, cached);
				entry = new Entry(copy, expires);
				m_entries.put(id, entry);
			}
			else
			{
				// Here the expiry only ever moves later: a stored 100 with a new 50 keeps 100.
				// Once an asset is marked cached, nothing in this class clears the mark.
				entry.expires = Math.max(entry.expires, expires);
				if (cached)
					entry.asset.set(CACHED, true);
			}
			return entry.asset;
		}
	}

	/**
	 * Sets the expiry of a cached asset (and marks it cached if cached is set). Null if the asset
	 * is not in the cache.
	 */
	Row get(String assetId, long expires, boolean cached)
	{
		synchronized (m_entries)
		{
			Entry entry = m_entries.get(assetId);
			if (entry == null)
				return null;
			// Unlike add and getOrFetch, this can move the expiry earlier.
			entry.expires = expires;
			if (cached)
				entry.asset.set(CACHED, true);
			return entry.asset;
		}
	}

	/**
	 * The cached row of the asset, its expiry moved out to expires if that is later; an asset not
	 * in the cache is read from the database and added, not cached, expiring at fetchedExpires.
	 */
	Row getOrFetch(Context ctx, Asset asset, long expires, long fetchedExpires) throws Exception
	{
		synchronized (m_entries)
		{
			Entry entry = m_entries.get(asset.getString(Asset.ID));
			if (entry != null)
			{
				entry.expires = Math.max(entry.expires, expires);
				return entry.asset;
			}
		}
		// The database is read outside the lock so other callers are not held up. If another
		// thread adds the asset meanwhile, add keeps that entry and the later expiry.
		return add(ctx.fetch(asset), fetchedExpires, false);
	}

	void remove(String assetId)
	{
		synchronized (m_entries)
		{
			m_entries.remove(assetId);
		}
	}

	/**
	 * The bytes on disk that the cache cannot purge (orphan folders left in place).
	 */
	void setLocked(long bytes)
	{
		synchronized (m_entries)
		{
			m_locked = bytes;
		}
	}

	void sweep(Context ctx) throws Exception
	{
		// Each clean-up runs on its own. A failure is logged and stops neither the other clean-ups
		// nor the purge.
		try
		{
			deleteTempFolders(ctx);
		}
		catch (Exception e)
		{
			logger.warn("AssetCache: deleting temp folders failed", e);
		}
		try
		{
			deleteLiveMeetingFolders(ctx);
		}
		catch (Exception e)
		{
			logger.warn("AssetCache: deleting live meeting folders failed", e);
		}
		try
		{
			deleteRecBackups(ctx);
		}
		catch (Exception e)
		{
			logger.warn("AssetCache: deleting recording backups failed", e);
		}

		long now = ctx.getDate().getTime();
		// Purging is allowed only with shared storage and a positive CACHE_CONTENT. A limit of 0
		// or less turns it off.
		boolean purgeAssets = !BackupManagerFactory.needFullDeploy() && ConfigProperty.cacheContent > 0;
		List<Entry> expired = new ArrayList<Entry>();
		long total;
		synchronized (m_entries)
		{
			// The total starts from the locked bytes, so orphan folders count towards the limit
			// even though no entry holds them.
			total = m_locked;
			for (Entry entry : m_entries.values())
			{
				total += getBytes(entry.asset);
				if (entry.expires <= now)
					expired.add(entry);
			}
		}
		// Sorted oldest expiry first, so assets unused longest are purged first.
		expired.sort(Comparator.comparingLong((Entry entry) -> entry.expires));

		for (Entry entry : expired)
		{
			String id = entry.asset.getString(Asset.ID);
			boolean orphan = id.startsWith(ORPHAN_FOLDER + "/");
			// Expired orphan folders are always deleted. Other assets are deleted only while
			// purging is allowed and the total is over the limit. With limit 100 and total 130,
			// assets of 20 and 15 bytes go, and at 95 the sweep stops.
			if (!orphan && (!purgeAssets || total <= ConfigProperty.cacheContent))
				continue;
			try
			{
				deleteAsset(ctx, entry.asset);
			}
			catch (Exception e)
			{
				logger.warn("AssetCache: purging asset " + id + " failed", e);
			}
			// a folder still on disk stays in the cache and is tried again on a later sweep
			String path = getValue(entry.asset, Asset.PHYSICAL_PATH);
			// An asset is dropped, and its bytes taken off the total, only when its folder is gone
			// or it has no path. A failed delete therefore lets the sweep go on to the next asset.
			if (path == null || !new File(ConfigProperty.contentPath, path).exists())
			{
				remove(id);
				total -= getBytes(entry.asset);
			}
		}
	}

	/**
	 * Adds the folders under the orphans folder, expired, so that the next sweep deletes them.
	 */
	void sweepOrphanAssets()
	{
		File[] folders = new File(ConfigProperty.contentPath, ORPHAN_FOLDER).listFiles(File::isDirectory);
		if (folders == null)
			return;
		// Expiring now makes the next sweep delete these folders whatever the limit is.
		long now = System.currentTimeMillis();
		for (File folder : folders)
		{
			Row orphan = Row.emptyRow();
			orphan.set(Asset.ID, ORPHAN_FOLDER + "/" + folder.getName());
			orphan.set(Asset.PHYSICAL_PATH, ORPHAN_FOLDER + "/" + folder.getName() + "/");
			try
			{
				// An orphan already in the cache keeps its entry and its later expiry.
				add(orphan, now, true);
			}
			catch (Exception e)
			{
				logger.warn("AssetCache: cannot add orphan folder " + folder, e);
			}
		}
	}

	String getAssetCacheState()
	{
		synchronized (m_entries)
		{
			long bytes = 0;
			for (Entry entry : m_entries.values())
				bytes += getBytes(entry.asset);
			return "assets=" + m_entries.size() + " bytes=" + bytes + " locked=" + m_locked + " limit="
					+ ConfigProperty.cacheContent;
		}
	}

	void dumpAssetCacheToLog()
	{
		synchronized (m_entries)
		{
			logger.info("AssetCache: " + getAssetCacheState());
			for (Map.Entry<String, Entry> e : m_entries.entrySet())
			{
				Asset asset = e.getValue().asset;
				logger.info("AssetCache: asset " + e.getKey() + " path=" + getValue(asset, Asset.PHYSICAL_PATH)
						+ " bytes=" + getBytes(asset) + " cached=" + getValue(asset, CACHED)
						+ " expires=" + new Date(e.getValue().expires));
			}
		}
	}

	/**
	 * Counts of the cache, for asset-debug.
	 */
	Row dump() throws Exception
	{
		Row result = Row.emptyRow();
		synchronized (m_entries)
		{
			long bytes = 0;
			long cached = 0;
			for (Entry entry : m_entries.values())
			{
				bytes += getBytes(entry.asset);
				if (entry.asset.getBoolean(CACHED))
					cached++;
			}
			result.set("asset-count", (long) m_entries.size());
			result.set("cached-count", cached);
			result.set("byte-count", bytes);
			result.set("locked-byte-count", m_locked);
			result.set("cache-limit", ConfigProperty.cacheContent);
		}
		return result;
	}

	private static String getValue(Row asset, String field)
	{
		try
		{
			return asset.isNull(field) ? null : asset.getString(field);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static long getBytes(Row asset)
	{
		try
		{
			// A missing or unreadable byte count counts as 0.
			return asset.isNull(Asset.BYTE_COUNT) ? 0 : asset.getLong(Asset.BYTE_COUNT);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
