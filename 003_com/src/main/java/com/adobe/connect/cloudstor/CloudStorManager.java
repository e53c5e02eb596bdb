package com.adobe.connect.cloudstor;

import com.lanvadex.airspeed.main.ConfigProperty;

/**
 * Cloud storage providers (the PPS_CLOUD_STOR_* tables of CloudStorDAL) that users may take
 * content from.
 */
public class CloudStorManager {

    /**
     * True while the cloud storage service is switched on for this server.
     */
    public static boolean isCloudStorFeatureEnabled() {
        // The config flag is read on every call; nothing is cached here.
        return ConfigProperty.cloudStorageEnabled;
    }
}
