package com.adobe.connectpro.components.cache.key;

import java.io.Serializable;

/**
 * A serializable key object with equals and hashcode defined
 */
public interface Key extends Serializable {

    /**
     * Implementations must override these, because cache lookups match keys by equality and hash.
     */
    public boolean equals(Object o);

    public int hashCode();

}
