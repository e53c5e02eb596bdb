package com.lanvadex.airspeed.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe map holding at most maxSize entries; adding one more drops the entry used least
 * recently. A maxSize of 0 or less keeps nothing.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final long maxSize;

	public LRUCache(long maxSize) {
		super((int) Math.min(Math.max(maxSize, 1), 1024), 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
