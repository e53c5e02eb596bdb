/*
 * Declares the cache contract the managers hand out: values stored, fetched and removed by Key,
 * plus clearing, entry count, memory size, a name and a logging flag.
 */
package com.adobe.connectpro.components.cache;

import com.adobe.connectpro.components.cache.key.Key;

import java.io.Serializable;

/**
 * A named cache of serializable values stored by key.
 */
public interface Cache {

    Serializable get(Key key);

    void put(Key key, Serializable value);

    void clear();

    void remove(Key key);

    long size();

    long memoryUsed();

    public String getName();

    public boolean isLoggingEnabled();

    public void setLogging(boolean enabled);

}
