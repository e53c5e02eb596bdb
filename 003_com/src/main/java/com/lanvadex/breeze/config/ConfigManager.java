package com.lanvadex.breeze.config;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.model.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings behind ConfigAPI: the PPS_CONFIG rows, and the sensitive values of the config
 * files (config.ini, custom.ini, hosted.ini), which are stored "#V1#" + AES under the init vector
 * kept as INIT_VECTOR in custom.ini.
 */
public class ConfigManager
{
    private static final Logger logger = LogManager.getLogger(ConfigManager.class);

    private static final String ENCRYPT_PREFIX = "#V1#";
    private static final int INIT_VECTOR_LENGTH = 16;

    public static Rows listConfigs(Context ctx) throws Exception
    {
        return CoreDAL.listConfigs(ctx);
    }

    public static Rows listConfigsBySection(Context ctx, String section) throws Exception
    {
        return CoreDAL.listConfigsBySection(ctx, section);
    }

    /**
     * The PPS_CONFIG row of that name in any section, or null when there is none.
     */
    public static Row getConfigByName(Context ctx, String name) throws Exception
    {
        Iterator<Row> iter = CoreDAL.listConfigs(ctx).iterator();
        while (iter.hasNext()) {
            Row config = iter.next();
            // A null name throws. Across sections, the first match in list order wins.
            if (name.equals(config.getString(Config.NAME))) {
                return config;
            }
        }
        return null;
    }

    /**
     * An init vector is usable when its bytes are one AES block.
     */
    public static boolean isValidInitVector(String initVector)
    {
        // Bytes are counted in UTF-8. Sixteen ASCII characters fit, but "é" takes 2 bytes, so
        // sixteen accented characters do not.
        return initVector != null && initVector.getBytes(StandardCharsets.UTF_8).length == INIT_VECTOR_LENGTH;
    }

    public static boolean isNewInitVector(String initVector) throws Exception
    {
        // While a current vector is set, a null argument counts as new.
        return !getCurrentInitVector().equals(initVector);
    }

    public static String getCurrentInitVector() throws Exception
    {
        return ConfigProperty.getCurrentUsedInitVector();
    }

    /**
     * Replaces each "#V1#" value of the map by its plain text under the given init vector.
     */
    public static void decryptSensitiveProperties(Map<String, String> properties, String initVector) throws Exception
    {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            // Values are replaced in the caller's map itself. No key is added or removed, so
            // setting during iteration is allowed.
            property.setValue(CryptoUtil.decryptAESString(property.getValue(), initVector));
        }
    }

    /**
     * Replaces each plain value of the map by "#V1#" and its cipher text under the given init
     * vector.
     */
    public static void encryptSensitiveProperties(Map<String, String> properties, String initVector) throws Exception
    {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            // The prefix is added once here, in front of the cipher text.
            property.setValue(ENCRYPT_PREFIX + CryptoUtil.encryptAESString(property.getValue(), initVector));
        }
    }

    public static void updateSensitiveProperies(Map<String, String> properties) throws Exception
    {
        ConfigProperty.updateSensitiveProperies(properties);
    }

    /**
     * The init vector is kept in custom.ini, where getCurrentInitVector reads it.
     */
    public static void addOrUpdateInitVectorProperty(String initVector) throws Exception
    {
        ConfigProperty.addOrUpdatePropertyInConfigFile(ConfigProperty.INIT_VECTOR_PROPERTY, initVector,
                ConfigProperty.TYPE_CUSTOM);
    }

    /**
     * Reads the config files again, so the new values and init vector take effect.
     */
    public static void reloadConfigurations() throws Exception
    {
        ConfigProperty.reloadProperty();
    }

    /**
     * The "#V1#" values of one config file, by property name. As when the files are read at start,
     * a missing hosted or custom file counts as empty.
     */
    public static Row getSecretPropertiesFromConfigFiles(Integer typeOfConfigFile) throws Exception
    {
        Row row = Row.emptyRow();
        for (Map.Entry<String, String> property : getSecretProperties(typeOfConfigFile).entrySet()) {
            row.set(property.getKey(), property.getValue());
        }
        return row;
    }

    /**
     * The names of the "#V1#" properties of all config files, each once.
     */
    public static List<String> getListSecretPropertiesFromConfigFiles() throws Exception
    {
        List<String> names = new ArrayList<String>();
        Integer[] types = { ConfigProperty.TYPE_CONFIG, ConfigProperty.TYPE_CUSTOM, ConfigProperty.TYPE_HOSTED };
        for (Integer type : types) {
            for (String name : getSecretProperties(type).keySet()) {
                // Names come in first-seen order: config.ini, then custom.ini, then hosted.ini. A
                // name found in several files appears once.
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static Map<String, String> getSecretProperties(Integer typeOfConfigFile) throws Exception
    {
        try {
            return ConfigProperty.getSecretPropertiesFromConfigFile(typeOfConfigFile);
        } catch (Exception e) {
            // Only config.ini must be readable, and a failure there propagates. Failures reading
            // custom or hosted give an empty map.
            if (ConfigProperty.TYPE_CONFIG.equals(typeOfConfigFile)) {
                throw e;
            }
            // Only the exception message is logged, without the stack trace.
            logger.warn("No secret properties read from config file type " + typeOfConfigFile + ": " + e.getMessage());
            return new HashMap<String, String>();
        }
    }
}
