/*
 * Serves configuration actions: reading config rows, reporting a CAS discovery URL and selected
 * property values, forwarding setting updates, and rewriting stored sensitive properties under an
 * init vector. Each nested handler supplies an action name, update value, access value and module
 * id, and does its work in execute, with data reads and writes delegated to ConfigManager. The
 * three secret-writing handlers share one path. They parse a comma-separated name|value list with
 * extractProperties and require it to cover every secret property name with isSecretListComplete.
 * They then encrypt or re-encrypt, store the values, record the init vector and reload
 * configurations. The static block creates one instance of every handler when this class
 * initializes.
 */
package com.lanvadex.breeze.config;

import com.adobe.connect.webrtc.CASUrlWrapper;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigAPI extends ActionDispatcher
{
	/**
	 * Used only to log, at info level, the exception that the secret-writing handlers then rethrow
	 * as an internal error.
	 */
	private static final Logger logger=LogManager.getLogger(ConfigAPI.class);
    /**
     * Each handler is constructed and dropped without a stored reference, so any later use of a
     * handler depends on what the ActionHandler constructor does with it.
     */
    static
    {
        new ConfigInfo();
        new ConfigCASUrl();
        new ConfigSectionInfo();
        new UpdateConfigInfo();
        new WriteEncryptedValues();
        new ReEncryptEncryptedValues();
        new ReEncryptPlaintextValues();
        new ListConfigSecretProperties();
        new SendResultButtonProperty();
        new ConnectAppConfig();
    }

    /**
     * Lists all config rows under the "configs"/"config" response keys, after the same permission
     * check the section handlers use.
     */
    private static class ConfigInfo extends ActionHandler
    {
        public String getName()
        {
            return "config-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 2L;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            //check one permission for dot_com and anoter one for hosted
            Id accountId= ctx.getAccount();
            // The permission value checked depends on AccountManager.isEnterprise(); the same
            // branch is repeated in the section and update handlers, so a change here should be
            // mirrored there.
            if(AccountManager.isEnterprise())
                ctx.checkPermissions(8L,accountId);
            else
                ctx.checkPermissions(16384L,accountId);

            Rows results= ConfigManager.listConfigs(ctx);
            resp.add("configs","config",results);
        }
    }
    
    /**
     * Returns the url of the best CAS discovery URL chosen by CASUrlWrapper in a single "config"
     * row; it reads no request parameters and does no permission check of its own, with access
     * value 0.
     */
    private static class ConfigCASUrl extends ActionHandler
    {
        public String getName()
        {
            return "config-cas-url";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {

            Row row = Row.emptyRow();
            row.set("cas-url", CASUrlWrapper.getBestDiscoveryUrl().url);
            resp.add("config", row);
        }
    }

    /**
     * Lists the config rows of one named section, behind the same account permission check as
     * config-info.
     */
    private static class ConfigSectionInfo extends ActionHandler
    {
        public String getName()
        {
            return "config-section-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 2L;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
    	}

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            //check one permission for dot_com and anoter one for hosted
            Id accountId= ctx.getAccount();
            if(AccountManager.isEnterprise())
                ctx.checkPermissions(8L,accountId);
            else
                ctx.checkPermissions(16384L,accountId);

            // A missing section fails with a format error on Config.SECTION rather than returning
            // an empty list.
            String section= req.getStringValue("section");
            if (section == null)
                throw new StatusException.Invalid.Format(Config.SECTION, 0);
            Rows results = ConfigManager.listConfigsBySection(ctx, section);
            resp.add("configs", "config", results);
        }
    }

    /**
     * Forwards a setting update to the "update-config-settings" action, but only once the section
     * has at least one config row and the named config exists.
     */
    private static class UpdateConfigInfo extends ActionHandler
    {
        public String getName()
        {
            return "update-config-info";
        }
        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 2L;
        }

        public String getModuleId()
        {
            return "ACCOUNT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
             //check one permission for dot_com and anoter one for hosted
            Id accountId= ctx.getAccount();
            if(AccountManager.isEnterprise())
                ctx.checkPermissions(8L,accountId);
            else
                ctx.checkPermissions(16384L,accountId);

            String section= req.getStringValue("section");
            if (section == null)
                throw new StatusException.Invalid.Format(Config.SECTION, 0);

            String name=req.getStringValue("name");
            if (name == null)
                throw new StatusException.Invalid.Format(Config.NAME, 0);
            // The section must list at least one row, since null or zero rows end in NotAvailable;
            // the name is then looked up through getConfigByName, which is given only the name and
            // not the section.
            Rows results = ConfigManager.listConfigsBySection(ctx, section);
            if(results!=null && results.rowCount()!=0)
            {
                Row configRow = ConfigManager.getConfigByName(ctx, name);
                if (configRow != null)
                {
                    // The original request and response are passed on unchanged, so whatever the
                    // dispatched action writes becomes this action's reply; returning right away
                    // keeps this handler from adding anything after it.
                    ctx.dispatch("update-config-settings" ,req,resp, false);
                    return;
                }
                else
                {
                    throw new StatusException.NoAccess.NotAvailable();
                }
            }
            else
            {
                throw new StatusException.NoAccess.NotAvailable();
            }
        }
    }

    /**
     * Stores a client-supplied list of already encrypted secret values and records the init vector
     * they belong to.
     */
    private static class WriteEncryptedValues extends ActionHandler{
        public String getName()
        {
            return "write-encrypted-values";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            String initVector = req.getStringValue("init-vector");
            // Parameter checks run in order: presence of init-vector, presence of the list, then
            // the init vector's format, so a request missing both parameters reports init-vector
            // first.
            if (initVector == null || initVector.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("init-vector", 0);
            }
            String listOfEncryptedValues = req.getStringValue("encrypted-value-list");
            if (listOfEncryptedValues == null || listOfEncryptedValues.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("encrypted-value-list", 0);
            }

            if (!ConfigManager.isValidInitVector(initVector)) {
                throw new StatusException.Invalid.Format("init-vector", 0);
            }

            // Empty parse results and incomplete lists throw plain Exceptions rather than
            // StatusExceptions, before anything is written.
            Map<String, String> properties = extractProperties(listOfEncryptedValues);
            if (properties.isEmpty()) {
                throw new Exception("Extrated list from 'encrypted-value-list' requested parameter is empty");
            }

            if (!isSecretListComplete(properties)) {
                throw new Exception("Some properties missing to 'encrypted-value-list' requested parameter");
            }

            try {
                // When ConfigManager reports the vector as new, each supplied value is decrypted
                // with the currently stored vector and re-encrypted with the requested one;
                // otherwise the values are taken as already encrypted under it and only get the
                // "#V1#" prefix before being written.
                if (ConfigManager.isNewInitVector(initVector)) {
                    String currentInitVector = ConfigManager.getCurrentInitVector();
                    ConfigManager.decryptSensitiveProperties(properties, currentInitVector);
                    ConfigManager.encryptSensitiveProperties(properties, initVector);
                    ConfigManager.updateSensitiveProperies(properties);
                } else {
                    addPasswordEncryptPrefix(properties);
                    ConfigManager.updateSensitiveProperies(properties);
                }
                // The vector is recorded after the values are written, so a failure while writing
                // leaves the old vector recorded; the reload also sits inside this try, so its
                // failures are wrapped as InternalError too.
                ConfigManager.addOrUpdateInitVectorProperty(initVector);
                ConfigManager.reloadConfigurations();
            } catch (Exception e) {
                logger.info("Exception occured while trying to execute 'write-encrypted-values' api", e);
                throw new StatusException.InternalError(e);
            }
        }

        /**
         * Adds "#V1#" only to values that lack it, so "#V1#abc" stays as is and "abc" becomes
         * "#V1#abc"; replacing the value of an existing key while iterating keySet is allowed by
         * HashMap because the key set itself does not change.
         */
        private void addPasswordEncryptPrefix(Map<String, String> properties) {
            for (String key : properties.keySet()) {
                String propertyValue = properties.get(key);
                if (!propertyValue.startsWith("#V1#")) {
                    properties.put(key, "#V1#" + propertyValue);
                }
            }
        }
    }

    /**
     * Moves secret values from one init vector to another: values arrive encrypted under
     * previous-init-vector, are decrypted with it, encrypted with new-init-vector and stored, and
     * then the new vector is recorded.
     */
    private static class ReEncryptEncryptedValues extends ActionHandler
    {
        public String getName()
        {
            return "re-encrypt-encrypted-values";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            String previousInitVector = req.getStringValue("previous-init-vector");
            if(previousInitVector == null || previousInitVector.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("previous-init-vector", 0);
            }

            String newInitVector = req.getStringValue("new-init-vector");
            if (newInitVector == null || newInitVector.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("new-init-vector", 0);
            }

            String listOfEncryptedValues = req.getStringValue("encrypted-value-list");
            if (listOfEncryptedValues == null || listOfEncryptedValues.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("encrypted-value-list", 0);
            }

            // Both vectors are format-checked only after all three parameters are known to be
            // present.
            if (!ConfigManager.isValidInitVector(previousInitVector)) {
                throw new StatusException.Invalid.Format("previous-init-vector", 0);
            }

            if (!ConfigManager.isValidInitVector(newInitVector)) {
                throw new StatusException.Invalid.Format("new-init-vector", 0);
            }

            Map<String, String> properties = extractProperties(listOfEncryptedValues);
            if (properties.isEmpty()) {
                throw new Exception("Extracted list from 'encrypted-value-list' requested parameter is empty");
            }

            if (!isSecretListComplete(properties)) {
                throw new Exception("List properties from 'encrypted-value-list' requested parameter is not complite");
            }

            try {
                // Decryption must come first, since the map holds ciphertext under the previous
                // vector until this call rewrites it in place.
                ConfigManager.decryptSensitiveProperties(properties, previousInitVector);
                ConfigManager.encryptSensitiveProperties(properties, newInitVector);
                ConfigManager.updateSensitiveProperies(properties);
                ConfigManager.addOrUpdateInitVectorProperty(newInitVector);
            } catch (Exception e) {
                logger.info("Exception occured while trying to execute 're-encrypt-encrypted-values' api", e);
                throw new StatusException.InternalError(e);
            }
            // Unlike write-encrypted-values, the reload runs outside the try, so a reload failure
            // propagates as thrown rather than wrapped in InternalError, after values and vector
            // are already stored.
            ConfigManager.reloadConfigurations();
        }
    }

    /**
     * Encrypts plaintext secret values with the given init vector, stores them and records the
     * vector; no decryption step runs, so the list must hold plaintext.
     */
    private static class ReEncryptPlaintextValues extends ActionHandler
    {
        public String getName()
        {
            return "re-encrypt-plaintext-values";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            String initVector = req.getStringValue("init-vector");
            if(initVector == null || initVector.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("init-vector", 0);
            }

            String listOfPlainTextValues = req.getStringValue("plaintext-value-list");
            if (listOfPlainTextValues == null || listOfPlainTextValues.trim().isEmpty()) {
                throw new StatusException.Invalid.Missing("plaintext-value-list", 0);
            }

            if (!ConfigManager.isValidInitVector(initVector)) {
                throw new StatusException.Invalid.Format("init-vector", 0);
            }

            Map<String, String> properties = extractProperties(listOfPlainTextValues);
            if (properties.isEmpty()) {
                throw new Exception("Extracted list from 'plaintext-value-list' requested parameter is empty");
            }

            if (!isSecretListComplete(properties)) {
                throw new Exception("Some properties missing to 'plaintext-value-list' requested parameter");
            }

            try {
                // Values are encrypted in place in the parsed map, which is then what gets
                // written.
                ConfigManager.encryptSensitiveProperties(properties, initVector);
                ConfigManager.updateSensitiveProperies(properties);
                ConfigManager.addOrUpdateInitVectorProperty(initVector);
            } catch (Exception e) {
                logger.info("Exception occured while trying to execute 're-encrypt-plaintext-values' api", e);
                throw new StatusException.InternalError(e);
            }

            ConfigManager.reloadConfigurations();
        }
    }

    /**
     * Reports secret property rows from the three config file types, each under its own response
     * key, reading no request parameters.
     */
    private static class ListConfigSecretProperties extends ActionHandler
    {
        public String getName()
        {
            return "list-secret-properties";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "CONSOLE";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Row configIniRows = ConfigManager.getSecretPropertiesFromConfigFiles(ConfigProperty.TYPE_CONFIG);
            resp.add("config-ini-secret-properties", configIniRows);

            Row customIniRows = ConfigManager.getSecretPropertiesFromConfigFiles(ConfigProperty.TYPE_CUSTOM);
            resp.add("custom-ini-secret-properties", customIniRows);

            Row hostedIniRows = ConfigManager.getSecretPropertiesFromConfigFiles(ConfigProperty.TYPE_HOSTED);
            resp.add("hosted-ini-secret-properties", hostedIniRows);
        }
    }

    /**
     * Splits on commas, then each piece on its first "|" only, trimming both halves. Example:
     * "a|x, b | y|z,c" gives a=x and b=y|z, while "c" has no "|" and is dropped. Empty pieces from
     * ",," are skipped by StringTokenizer, a repeated name keeps its last value, and a value
     * cannot contain a comma. Null or empty input throws.
     */
    private static Map<String, String> extractProperties (String listOfValues) throws Exception {
        if (listOfValues != null && !listOfValues.isEmpty()) {
            Map<String, String> properties = new HashMap<String, String>();
            StringTokenizer st = new StringTokenizer(listOfValues, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                String property[] = token.split("\\|", 2);
                if (property.length == 2) {
                    String propertyName = property[0].trim();
                    String propertyValue = property[1].trim();
                    properties.put(propertyName, propertyValue);
                }
            }
            return properties;
        } else {
            throw new Exception("ConfigAPI.extractProperties, the supplied list of values is null or empty");
        }
    }

    /**
     * True when every name in the secret list read from the config files is a key of the map;
     * extra keys are allowed. With secrets A and B, {A, B, C} passes and {A} fails; an empty
     * secret list passes any map.
     */
    private static boolean isSecretListComplete(Map<String, String> properties) throws Exception {
        List<String> listOfSecretProperties = ConfigManager.getListSecretPropertiesFromConfigFiles();
        if (properties.isEmpty() && listOfSecretProperties.isEmpty()) {
            return true;
        }
        Iterator<String> iter = listOfSecretProperties.iterator();
        while (iter.hasNext()) {
            String property = iter.next();
            if (!properties.containsKey(property)) {
                return false;
            }
        }
        return true;
    }  

    /**
     * Returns the enableSendResultMeetingTest setting as button_visibility in a "send_button" row.
     */
    private static class SendResultButtonProperty extends ActionHandler
    {
        @Override
        public String getName() {
            return "send-result-button-property";
        }
        @Override
        public int getUpdate() {
            return 1;
        }
        @Override
        public long getAccess() {
            return 1L;
        }
        @Override
        public String getModuleId() {
            return "MEETING";
        }
        @Override
        protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Row row = Row.emptyRow();
            row.set("button_visibility", ConfigProperty.enableSendResultMeetingTest);
            resp.add("send_button", row);
        }
    }
    
    private static class ConnectAppConfig extends ActionHandler {
    	
    	@Override
    	public String getName() {
    		return "connect-app-configs";
    	}
    	
    	@Override
    	public int getUpdate() {
    		return 1;
    	}
    	@Override
    	public long getAccess() {
    		return 0L;
    	}
    	@Override
    	public String getModuleId() {
    		return "MEETING";
    	}

        /**
         * Only these property names can be read through this action; any other requested name is
         * ignored without error.
         */
        private static Set<String> allowedKeys = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("REPORTING_FEATURE_DISABLED", "THRESHOLD_LOGIN_NOTIFICATIONS_NUM_OF_DAYS", "WEBRTC_CAS_DISCOVERY_URLS",
                              "WEBRTC_REPLACE_RECORDING_SIZE_FACTOR", "WEBRTC_REPLACE_RECORDING_SINGLE_UPLOAD_LIMIT_BYTES",
                              "WEBRTC_REPLACE_RECORDING_MULTIPART_CHUNKSIZE_BYTES")));
    	@Override
    	protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
    		
    		// Each request row carrying "name" adds that property to one shared output row as a
    		// string. Rows without a name, names outside allowedKeys and properties with no value
    		// in the map are skipped, and a name asked twice is simply set again. A request for
    		// REPORTING_FEATURE_DISABLED plus an unknown key thus yields a row holding at most the
    		// first.
    		Row configRow = Row.emptyRow();
    		Iterator<Row> it = req.getRows().iterator();
    		while (it.hasNext()) {
    			Row r = it.next();
    			if (r.contains("name")) {
    				String name = r.getString("name");
    				
                    if (allowedKeys.contains(name)) {
    					Object message = ConfigProperty.getPropertyMap().get(name);
    					if (message != null) {
    						configRow.set(name, message.toString());
    					}
    				}
    				
    			}
    		}
    		// The row is added even when no property matched.
    		resp.add("connect-app-configs", configRow);
    	}
    }
}
