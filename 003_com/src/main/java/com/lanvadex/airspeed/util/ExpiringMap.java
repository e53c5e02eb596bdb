package com.lanvadex.airspeed.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread-safe map whose entries expire a given time after they were last put or read. Expired
 * entries are removed by the map's Expirer, a daemon thread that sweeps the map at a fixed
 * interval once started.
 */
public class ExpiringMap<K, V> {
	private static final Logger logger = LogManager.getLogger(ExpiringMap.class);

	private final ConcurrentHashMap<K, Entry<V>> map = new ConcurrentHashMap<K, Entry<V>>();
	private final long timeToLiveMillis;
	private final Expirer expirer;

	private static class Entry<V> {
		final V value;
		volatile long lastAccess;

		Entry(V value) {
			this.value = value;
			this.lastAccess = System.currentTimeMillis();
		}
	}

	/**
	 * @param timeToLive seconds an entry lives after it was last put or read
	 * @param expirationInterval seconds between two sweeps of the expirer
	 */
	public ExpiringMap(int timeToLive, int expirationInterval) {
		this.timeToLiveMillis = timeToLive * 1000L;
		this.expirer = new Expirer(Math.max(expirationInterval, 1) * 1000L);
	}

	public V put(K key, V value) {
		Entry<V> old = map.put(key, new Entry<V>(value));
		return old == null ? null : old.value;
	}

	/**
	 * Returns the value and restarts its time to live; an expired value that was not swept yet
	 * is not returned.
	 */
	public V get(Object key) {
		Entry<V> entry = map.get(key);
		if (entry == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (isExpired(entry, now)) {
			map.remove(key, entry);
			return null;
		}
		entry.lastAccess = now;
		return entry.value;
	}

	public boolean containsKey(Object key) {
		Entry<V> entry = map.get(key);
		return entry != null && !isExpired(entry, System.currentTimeMillis());
	}

	public V remove(Object key) {
		Entry<V> old = map.remove(key);
		return old == null ? null : old.value;
	}

	public Expirer getExpirer() {
		return expirer;
	}

	private boolean isExpired(Entry<V> entry, long now) {
		return timeToLiveMillis > 0 && now - entry.lastAccess >= timeToLiveMillis;
	}

	/**
	 * Sweeps the expired entries out of the map.
	 */
	public class Expirer implements Runnable {
		private final long intervalMillis;
		private Thread thread;

		Expirer(long intervalMillis) {
			this.intervalMillis = intervalMillis;
		}

		public synchronized void startExpiringIfNotStarted() {
			if (thread == null || !thread.isAlive()) {
				thread = new Thread(this, "ExpiringMap-Expirer");
				thread.setDaemon(true);
				thread.start();
			}
		}

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(intervalMillis);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.currentTimeMillis();
				for (Iterator<Map.Entry<K, Entry<V>>> it = map.entrySet().iterator(); it.hasNext();) {
					if (isExpired(it.next().getValue(), now)) {
						it.remove();
					}
				}
				logger.trace("ExpiringMap sweep done, " + map.size() + " entries left");
			}
		}
	}
}
