package com.adobe.connect.cache;

import com.lanvadex.airspeed.Id;

public class CacheUtil {

    /**
     * This function takes a list of ids and return the StringBuilder reference for the key. This function takes care of length and any null
     * values passed as id.
     * @param id - list of ids
     * @return the key, ids joined by "." with "_n_" for null ids
     * @throws Exception
     */
    public static final StringBuilder getCacheKeyFromIdList(Id... id) throws Exception {
        // Zero ids give an empty key; ids (7, null, 9) give "7._n_.9", so a null slot never
        // collides with an absent one.
        int len = id.length;
        StringBuilder key = new StringBuilder();

        for (int i = 0; i < len; i++) {
            if (i > 0)
                key.append(".");
            if (id[i] == null)
                key.append("_n_");
            else
                key.append(id[i].getDatabaseId());
        }
        return key;
    }
}
