/*
 * Bundles an action name with its request parameters and folds any filters into the same map as
 * one-value entries.
 */
package com.adobe.connect.client.xmlapi;

import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class lets you construct an API request to be made
 */
public class APIRequest {

    private final Map<String, String[]> params;
    private final APIName apiName;

    public APIRequest(APIName apiName, APIFilter[] filters, Map<String, String[]> params) {

        this.apiName = apiName;

        if (params != null) {
            this.params = params;
        } else {
            this.params = new HashMap<String, String[]>();
        }

        // Filters are applied after the caller's params, so a filter replaces a parameter of the
        // same name, and the caller's own map is changed.
        if (filters != null) {
            for (APIFilter f : filters) {
                String[] filterParam = f.toParam();
                // Two filters that give the same name, such as ASC and DESC on one field, keep
                // only the last value.
                this.params.put(filterParam[0], new String[]{filterParam[1]});
            }
        }
    }

    public APIName getAPIName() {
        return this.apiName;
    }

    public Map<String, String[]> getParams() {
        return this.params;
    }
}
