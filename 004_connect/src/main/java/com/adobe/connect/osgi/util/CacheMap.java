/*
 * Keeps values in a size-bounded LRU map from Commons Collections, wrapping each value in an entry
 * stamped with an expiry time when it is put. Expired entries are dropped lazily: get removes one
 * it finds expired, and isEmpty and containsKey go through cleanUp or get first, so they only see
 * live values. Changing the expiration, or changing the max size to a new value, clears
 * everything.
 */
package com.adobe.connect.osgi.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheMap<K, V> {
    
	private LRUMap cache;
    /**
     * Lifetime in seconds, applied to each entry when it is put; 600 gives ten minutes.
     */
    private long expiration;
	private static final long DEFAULT_EXPIRATION = 600;
	private static final int DEFAULT_SIZE = 1000;
	private static final Logger log = LoggerFactory.getLogger(CacheMap.class);

    public CacheMap() {
		this(DEFAULT_EXPIRATION, DEFAULT_SIZE);
    }

	public CacheMap(long expiration) {
		this(expiration, DEFAULT_SIZE);
	}

    public CacheMap(long expiration, int maxSize) {
		// LRUMap discards the least recently used key once maxSize is reached, so a put can evict
		// a value that has not yet expired.
		cache = new LRUMap(maxSize);
        setExpiration(expiration);
    }

    public void setExpiration(long expiration) {
		clear();
        this.expiration = expiration;
    }

	public long getExpiration() {
		return expiration;
	}

	public void setMaxSize(int maxSize) {
        if (cache.maxSize() != maxSize) {
			clear();
            cache = new LRUMap(maxSize);
        }
    }

    public int getMaxSize() {
        return cache.maxSize();
    }

    public void close() {
		clear();
	}

    public boolean isEmpty() {
        return entries().isEmpty();
    }

	/**
	 * Goes through get, so an expired key, or a key stored with a null value, reports false.
	 */
	public boolean containsKey(K key) {
        return (null != get(key));
    }

    public void cleanUp() {
        if (!cache.isEmpty()) {
            // Keys are copied to an array first so that removing expired keys does not disturb the
            // iteration.
            Object[] keys = cache.keySet().toArray();
            for (Object key : keys) {
				CacheEntry<V> entry = (CacheEntry<V>)cache.get(key);
                if (null != entry && !entry.isValid()) {
					cache.remove(key);
                }
            }
        }
    }

	/**
	 * Entries compare by their wrapped value, so two keys holding equal values show up as a single
	 * element.
	 */
	public Set<CacheEntry<V>> entries() {
        cleanUp();
		return Collections.unmodifiableSet(new HashSet<CacheEntry<V>>((Collection<CacheEntry<V>>)cache.values()));
    }

	public V put(K key, V value) {
		// Replaces any old entry and restarts the expiry; the old value is returned even if it had
		// already expired.
		CacheEntry<V> entry = (CacheEntry<V>)cache.put(key, new CacheEntry<V>(value));
        return (null != entry ? entry.getEntry() : null);
    }

	public V get(K key) {
		V cached = null;
		if (cache.containsKey(key)) {
			CacheEntry<V> entry = (CacheEntry<V>)cache.get(key);
			if (entry.isValid()) {
				cached = entry.getEntry();
			} else {
				remove(key);
			}
		}

        return cached;
    }

    public void clear() {
		log.debug("cleared " + cache.size() + " objects");
        cache.clear();
    }
		
	public V remove(K key) {
		log.debug("removed expired value for key: " + key);
		CacheEntry<V> entry = (CacheEntry<V>)cache.remove(key);
        return (null != entry ? entry.getEntry() : null);
    }
    
	private class CacheEntry<V> {
		private final V entry;
        private final long validity;

		CacheEntry(V object) {
            entry = object;
            // Reads the enclosing cache's current expiration. For example, with expiration 600, an
            // entry put at time t stays valid until t + 600000 ms.
            validity = System.currentTimeMillis() + (expiration * 1000);
        }

        public V getEntry() {
            return entry;
        }

        public boolean isValid() {
            return validity > System.currentTimeMillis();
        }

		public long getExpiration() {
			return validity;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CacheEntry) {
				Object other = ((CacheEntry<?>)obj).entry;
				return (null == other ? null == entry : other.equals(entry));
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (null == entry ? 0 : entry.hashCode());
		}
    }
        
}
