/*
 * Console administration actions: server and directory-service settings, directory branch rows,
 * license installation, database connection settings, cluster host rows, platform details, ending
 * meetings and shared storage volumes. Each action is a private ActionHandler subclass with a
 * name, an update level, an access value and a module id. Its execute method reads the
 * ActionRequest, checks permissions where it needs to, writes through Context or the DAL classes
 * and fills the ActionResponse. Much state is shared through static ConfigProperty fields, which
 * handlers reload or patch after writing so the running server sees the change. The license-update
 * action calls the private static handle* helpers in a fixed order, because later helpers look up
 * trees, groups and shortcuts that earlier ones create.
 */
package com.lanvadex.breeze.console;

import com.adobe.connect.content.FileStorageManager;
import com.adobe.connect.content.ObjectStorageManager;
import com.adobe.connect.content.StorageUtil;
import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ClusterDAL;
import com.adobe.connect.dal.ConsoleDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ReportExportWizardDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.tags.TagManager;
import com.adobe.connectpro.components.cache.Cache;
import com.adobe.connectpro.components.cache.LocalCacheManager;
import com.adobe.connectpro.components.cache.key.Key;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.content.BackupManager;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.db.ModuleDBUpdator;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Main;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.servlet.CsrfJsServlet;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.ldap.auth.LDAPConfigReader;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Config;
import com.lanvadex.breeze.model.EmailAliasGroup;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Init;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ReportExportTemplates;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.StorageVolumes;
import com.lanvadex.breeze.model.TagGroup;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.monitoring.cache.ServerConfig;
import com.lanvadex.breeze.monitoring.cache.ServerConfigKey;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.reporting.EngagementDashboardManager;
import com.lanvadex.breeze.reporting.ReportExportTemplateManager;
import com.lanvadex.breeze.sco.NotificationManager;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.breeze.sync.SyncException;
import com.lanvadex.breeze.sync.SyncService;
import com.lanvadex.breeze.sync.SyncServiceSupport;
import com.lanvadex.breeze.telephony.TelephonyManager;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.IllegalBlockSizeException;
import javax.mail.AuthenticationFailedException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Has no instance state: every handler and helper is static, and shared data lives in
 * ConfigProperty, the local caches and the database reached through Context.
 */
public class ConsoleManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(ConsoleManager.class);

    static {
        // Creates one instance of each handler class when ConsoleManager is loaded; this class
        // keeps no reference to any of them.
        new PostError();
        new ConfigSettings();
        new ReloadEnumTables();
        new ConfigSettingsReload();
        new UpdateConfigSettings();
        new UpdateAuthenticationConfigSettings();
        new AddGroupBranch();
        new AddUserBranch();
        new EditBranch();
        new EditUserBranch();
        new EditGroupBranch();
        new DeleteGroupBranch();
        new DeleteUserBranch();
        new GetGroupBranches();
        new GetGroupBranch();
        new GetUserBranches();
        new GetUserBranch();
        new LicenseUpdate();
        new RestartApplicationServer();
        new DatabaseInfo();
        new DatabaseUpdate();
        new DatabaseUpdateTrigger();
        new DatabaseUpdateSettings();
        new DataHostList();
        new HostUpdate();
        new BootstrapRegisterHost();
        new LicensedAccountUpdate();
        new CheckAccountStatus();
        new GetPlatformVersions();
        new GetPlatformDetails();
        new ScheduleSynchronization();
        new Shutdown();
        new MeetingEnd();
        new MeetingEndAllHosts();
        new StorageVolumesList();
        new StorageVolumesUpdate();
    }

    /**
     * Writes a localized description of an error code reported by the client to the customer log;
     * the response stays empty.
     */
    private static class PostError extends ActionHandler {

        @Override
        public String getName()
        {
            return "post-error";
        }

        @Override
        public int getUpdate()
        {
            return 1;
        }

        @Override
        public long getAccess()
        {
            return 5L;
        }

        @Override
        public String getModuleId()
        {
            return "CONSOLE";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

            // The message key is the request's error-code with error- in front, so code 42 looks
            // up error-42 in the server language ConfigProperty.lang rather than the caller's
            // language.
            String key = "error-" + req.getString("error-code");
            String log = (String) LocalizedMessages.getMessage(ConfigProperty.lang, key, false);
            // A code with no localized message still produces a log line, with fixed fallback
            // text, so an unknown code is never dropped silently.
            if (log == null) {
                log = "undefined error!";
            }
            Log.customer.log(key + ":   " + log);
        }
    }

    /**
     * Returns configuration rows with encrypted values turned back into plain text and init
     * vectors masked. Request flags choose where the rows come from.
     */
    private static class ConfigSettings extends ActionHandler {
        @Override
        public String getName()
        {
            return("config-settings");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // Config built from the request is the filter for the default case below, so only rows
            // matching the request's section and name fields are fetched.
            Config config = new Config(req);
            Rows results = null;

            // The update handlers in this class set this flag on their request just before they
            // throw a validation status. When it is true, the request's own rows are echoed back
            // unchanged and nothing is read or decrypted, so the caller sees what it sent rather
            // than what is stored.
            if( req.contains( "config-settings-in-request" ) && req.getBoolean( "config-settings-in-request" ) )
            {
                resp.add("config-settings", "setting", req.getRows());
                return;
            }

            Rows rows = null;
            // Source precedence: all-cluster-settings reads every stored config row through
            // CoreDAL; otherwise all-server-settings takes the in-memory ConfigProperty rows;
            // otherwise only rows matching the request's Config are fetched.
            if (req.contains("all-cluster-settings") && req.getBoolean("all-cluster-settings")) {
                rows = CoreDAL.listConfigs(ctx);
            }
            else if (req.contains("all-server-settings") && req.getBoolean("all-server-settings")) {
                rows = ConfigProperty.getPropertyRows();
            }
            else {
                rows = ctx.fetchRows(config);
            }

            results = rows;

            // Rows are changed in place while iterating, so the Rows object given to the response
            // is the one that carries the decrypted and masked values.
            Iterator< Row > iter = results.iterator();

            while( iter.hasNext() )
            {
                Row nextRow = iter.next();
                String name = nextRow.getString( "name" );
                String value = nextRow.getString( "value" );
                // A #V1# prefix marks a value stored encrypted; it is replaced with plain text by
                // decryptAESStringByInitVectorOrDefault using the row's init vector. A decrypt
                // failure is only logged and the encrypted text goes out unchanged.
                if (value != null && value.length() != 0 && value.startsWith("#V1#")) {
                    try {
                        String initVector = nextRow.getString(Config.INIT_VECTOR);
                        nextRow.set("value", CryptoUtil.decryptAESStringByInitVectorOrDefault(value, initVector));
                    } catch (IllegalBlockSizeException illegalBlockSizeException) {
                        logger.error("ConfigProperty failed to decrypt value for name.");
                    }
                }
                // The directory-service password is stored encrypted without the #V1# prefix (see
                // UpdateConfigSettings), so it is detected by name here. The test uses the value
                // read from the row, not the one the block above may have set.
                if( "directory-service-password".equals( name ) && value != null && value.length() != 0 )
                {
                    String initVector = nextRow.getString(Config.INIT_VECTOR);
                    if (StringUtils.isBlank(initVector)) {
                        logger.info("No INIT_VECTOR found, using default");
                        initVector = CryptoUtil.defaultInitializationVector;
                    }
                    String decryptedString = CryptoUtil.decryptAESString(value, initVector);
                    nextRow.set("value", decryptedString);
                    // A password still under the default init vector is encrypted again with a
                    // fresh random vector and written back, so each such row is migrated on its
                    // first read; the response still carries the plain text.
                    if (initVector.equals(CryptoUtil.defaultInitializationVector)) {
                        String nextInitVector = CryptoUtil.getRandomInitVector();
                        String newValue = CryptoUtil.encryptAESString(decryptedString, nextInitVector);
                        CoreDAL.updateConfig(ctx, "directory-service-password", newValue, nextInitVector);
                    }
                }
                // Init vectors are replaced with xxxx before rows leave the server. The decryption
                // steps above must run first because they read the real vector from the same row.
                if (nextRow.contains(Config.INIT_VECTOR) && nextRow.getString(Config.INIT_VECTOR) != null) {
                    nextRow.set(Config.INIT_VECTOR, "xxxx");
                }
            }

            resp.add( "config-settings", "setting", results);
        }
    }

    /**
     * Reloads enum lookup tables from the database: just the table in table-name when given, or
     * all of them otherwise.
     */
    private static class ReloadEnumTables extends ActionHandler {
        @Override
        public String getName()
        {
            // StorageVolumesUpdate calls this action by this name on every active host after it
            // changes PPS_STORAGE_VOLUMES, so renaming it breaks that call.
            return("reload-enum-tables");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(2L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Checks the caller's account against the fixed permission value before any reload;
            // several handlers below run the same check first.
            ctx.checkPermissions(1073741824L, ctx.getAccount());
            if (req.contains("table-name")) {
                String tableName = req.getString("table-name");
                Init.initEnumTables(tableName);
            }
            else {
                Init.initEnumTables();
            }
        }
    }

    /**
     * Rereads the server property file and the stored config rows into ConfigProperty. Database
     * connections are rebuilt only when the database user or password changed.
     */
    private static class ConfigSettingsReload extends ActionHandler {

        @Override
        public String getName()
        {
            return("config-settings-reload");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(2L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1073741824L, ctx.getAccount());

            // Credentials are captured before the reload so the comparison below can tell whether
            // existing connections were opened with the old values.
            String oldDbUser = ConfigProperty.propertyMap.get("DB_USER");
            String oldDbPassword = ConfigProperty.propertyMap.get("DB_PASSWORD");

            ConfigProperty.reloadProperty();
            ConfigProperty.saveChangePropertyMaps();

            String newDbUser = ConfigProperty.propertyMap.get("DB_USER");
            String newDbPassword = ConfigProperty.propertyMap.get("DB_PASSWORD");

            // Only a changed user or password tears down connections; a changed DB_HOST alone, for
            // example, does not reach destroyAll here.
            if ( !oldDbUser.equals(newDbUser) || !oldDbPassword.equals(newDbPassword)) {
                DB.destroyAll(false);
                Context.refreshDB();
            }

            // Stored config rows are loaded after any reconnection, so listConfigs runs against
            // the refreshed database context and overrides file values it shares names with.
            ConfigProperty.loadProperty(ctx, CoreDAL.listConfigs(ctx));

            // Replaces this host's cached server configuration entry; see refreshServerConfigs.
            long hostId = ConfigProperty.hostId.getDatabaseId();
            refreshServerConfigs(hostId);

            EngagementDashboardManager.invalidateCapURL();
        }
    }

    /**
     * Validates and stores a batch of setting rows one at a time. It then runs checks that span
     * several settings, the SMTP test mail and the login versus email mapping, and refreshes
     * in-memory state.
     */
    private static class UpdateConfigSettings extends ActionHandler {
        @Override
        public String getName() {
            return ("update-config-settings");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // State gathered across rows for the checks after the loop: SMTP credentials for the
            // test mail, the login and email mappings, and whether the admin host changed.
            String smtp_host = null;
            String smtp_user = null;
            String smtp_pwd = null;
            boolean validateSMTPHost = false;
            String emailMapping = null;
            String loginMapping = null;
            boolean updatedAdminHost = false;

            // Each submitted row is copied into its own request, so Config sees only that row's
            // name and value.
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                String name = nextConfig.getString("name");
                String value = nextConfig.getString("value");
                // An empty value for any listed setting throws Missing. The directory username and
                // password are required only when the same request also sets
                // directory-service-authentication to something other than none, case ignored; if
                // that setting is absent they may be empty.
                if(
                      (
                            name.equals("directory-service-mapping-user-first-name")
                                  || name.equals("directory-service-mapping-user-last-name")
                                  || name.equals("directory-service-mapping-user-login")
                                  || name.equals("directory-service-mapping-group-group-name")
                                  || name.equals("directory-service-mapping-group-membership-attribute")
                                  || name.equals("config-admin-host")
                                  || name.equals("config-http-port")
                                  || name.equals("config-support-email")
                                  || name.equals("config-system-email")
                                  || name.equals("directory-service-url")
                      ) ||
                      (
                            // the account name is only required when it comes from the server settings
                            name.equals("account-name")
                                  && req.contains("serversettings")
                                  && "true".equals(req.getString("serversettings"))
                      ) ||
                      (
                            (
                                  name.equals("directory-service-username")
                                        || name.equals("directory-service-password")
                            ) && req.contains("name=directory-service-authentication,value")
                                  && !"none".equalsIgnoreCase(req.getString("name=directory-service-authentication,value"))
                      ) ||
                      (
                            name.equals("config-support-admin-name") ||
                                  name.equals("config-support-email-address") ||
                                  name.equals("config-support-phone-number")
                      )
                      ) {
                    if (value.length() == 0) {
                        // The flag lets config-settings echo the submitted rows. Rows earlier in
                        // the loop have already been passed to ctx.update by the time this throws.
                        req.set("config-settings-in-request", true);
                        throw new StatusException.Invalid.Missing(name, 0);
                    }
                }

                // Matches names with a non-empty suffix after the prefix; for example
                // directory-service-mapping-user-login gives the field name login, which is
                // compared with each required field-id.
                if ( name.length() > "directory-service-mapping-user-".length()
                      && name.substring(0, "directory-service-mapping-user-".length()).equals("directory-service-mapping-user-") ) {
                    // a customized field is changing
                    // we need to check if the customized field is "is-required"
                    // If it is required, we need to check whether what's in the value.
                    // If it is not valid, we need to stop immediately
                    try {
                        // check if this is required or not
                        String fieldname = name.substring("directory-service-mapping-user-".length());
                        Map params = new HashMap();
                        params.put("filter-is-required", new String[] { "true" });
                        // Fetches the custom fields flagged as required through the custom-fields
                        // action; a mapping for any required field-id must then have a non-blank
                        // value.
                        Rows requiredFields = (Rows) SyncServiceSupport.invokeAction(ctx, "custom-fields", params, "custom-fields");
                        for(Iterator iter = requiredFields.iterator(); iter.hasNext(); ) {
                            Row r = (Row) iter.next();
                            String requiredField = r.getString("field-id");
                            if (fieldname.equals(requiredField)) {
                                if (TextUtil.isBlankOrNull(value)) {
                                    // a required customized field mapping without a value is invalid
                                    req.set("config-settings-in-request", true);
                                    throw new StatusException.Invalid.Missing(name, 0);
                                }
                            }
                        }
                    } catch (StatusException.Invalid.Missing me) {
                       throw me;
                    } catch (Exception e) {
                        logger.info("Exception thrown", e);
                        logger.info("But continue with directory service configuration updates");
                    }
                }

                // config-system-email must always be a valid address, while the SMTP from and BCC
                // addresses below may be left empty.
                if (name.equals("config-system-email") && !Mail.validateEmail(value)) {
                    throw new StatusException.Invalid.Format(req.realName("config-system-email"), 0);
                }

                if (name.equals("config-smtp-from-email") && value.length() != 0 && !Mail.validateEmail(value)) {
                    throw new StatusException.Invalid.Format(req.realName("config-smtp-from-email"), 0);
                }

                if (name.equals("config-bcc-email") && value.length() != 0 && !Mail.validateEmail(value)) {
                    throw new StatusException.Invalid.Format(req.realName("config-bcc-email"), 0);
                }

                // config-support-email-address is also in the required list above, so an empty
                // value throws Missing before this format check is reached.
                if (name.equals("config-support-email-address") && !Mail.validateEmail(value)) {
                    throw new StatusException.Invalid.Format(req.realName("config-support-email-address"), 0);
                }

                // The two mappings are only compared after every row is processed, so their order
                // in the request does not matter.
                if( name.equals( "directory-service-mapping-user-email" ) && value != null )
                {
                    emailMapping = value;
                }

                if( name.equals( "directory-service-mapping-user-login" ) && value != null )
                {
                    loginMapping = value;
                }

                // The directory password is stored with a random init vector and no #V1# prefix;
                // config-settings finds it by name, not by prefix, when decrypting.
                if( name.equals( "directory-service-password" ) )
                {
                    String nextInitVector = CryptoUtil.getRandomInitVector();
                    nextConfig.set(Config.VALUE, CryptoUtil.encryptAESString(value, nextInitVector));
                    nextConfig.set(Config.INIT_VECTOR, nextInitVector);
                }

                // An empty page size is saved as sent. Otherwise it must parse as an int from 0 up
                // to ConfigProperty.ldapMaxPageSize inclusive; with a maximum of 1000, 1001 fails
                // with Range and abc fails with Format.
                if( name.equals( "directory-service-entry-page-size" )
                      && nextConfig.getString( "value" ) != null
                      && !nextConfig.getString( "value" ).equals( "" ) )
                {
                    try
                    {
                        int pageSize =
                              Integer.parseInt( nextConfig.getString( "value" ) );
                        if( pageSize > ConfigProperty.ldapMaxPageSize || pageSize < 0 )
                        {
                            req.set("config-settings-in-request", true);
                            throw new StatusException.Invalid.Range( req.realName( "directory-service-entry-page-size" ),
                                  1, 0, ConfigProperty.ldapMaxPageSize );
                        }
                    } catch( NumberFormatException inexp )
                    {
                        req.set("config-settings-in-request", true);
                        throw new StatusException.Invalid.Format(
                              req.realName( "directory-service-entry-page-size" ), 0 );
                    }
                }

                // The query timeout has no upper bound; negative or non-numeric text throws Format
                // and an empty value is saved as sent.
                if( name.equals( "directory-service-query-timeout" )
                      && nextConfig.getString( "value" ) != null
                      && !nextConfig.getString( "value" ).equals( "" ) )
                {
                    try
                    {
                        int timeout =
                              Integer.parseInt( nextConfig.getString( "value" ) );
                        if( timeout < 0 )
                        {
                            req.set("config-settings-in-request", true);
                            throw new StatusException.Invalid.Format(
                                  req.realName( "directory-service-query-timeout" ), 0 );
                        }
                    } catch( NumberFormatException inexp )
                    {
                        req.set("config-settings-in-request", true);
                        throw new StatusException.Invalid.Format(
                              req.realName( "directory-service-query-timeout" ), 0 );
                    }
                }

                // The admin host is also written as the domain name of an account row: id 7 when
                // AccountManager.isEnterprise() is true and id 1 otherwise.
                if (name.equals("config-admin-host")) {

                    String domainName = nextConfig.getString("value");
                    Account account = new Account();
                    if (AccountManager.isEnterprise())
                        account.set(Account.ID, "7");
                    else
                        account.set(Account.ID, "1");
                    account.set(Account.DOMAIN_NAME, domainName);
                    ctx.update(account);
                    // Makes the CSRF pattern refresh after the loop, once the new admin host is
                    // loaded into ConfigProperty.
                    updatedAdminHost = true;
                } else if (name.equals("config-shared-storage")) {
                    String sharedStorage = nextConfig.getString("value");
                    try {
                        // Shared storage is checked by the backup manager only when volumes are
                        // not tracked separately; any failure there becomes a Format status on
                        // config-shared-storage.
                        if (!ConfigProperty.trackSharedStorageVolumes) {
                            BackupManagerFactory.getBackupManager().validateOrInit(sharedStorage);
                        }
                    } catch (Exception exe) {
                        throw new StatusException.Invalid.Format(req.realName("config-shared-storage"), 0);
                    }
                } else if (name.equals("config-cache-content")) {
                    // An empty value is saved as sent. Otherwise it must be a whole number from 1
                    // to 100 and is saved with a percent sign, so 40 becomes 40%. Text that does
                    // not parse leaves perc at 0, which fails the range check.
                    String temp = nextConfig.getString("value");
                    if (temp.length() > 0) {
                        long perc = 0;
                        try {
                            perc = Long.parseLong(temp);
                        } catch (Exception ex) { }
                        if (perc < 1 || perc > 100)
                            throw new StatusException.Invalid.Range(req.realName("config-cache-content"), 1, 1, 100);
                        nextConfig.set("value", temp + "%");
                    }
                } else if (name.equals("config-smtp-host") && value != null && value.length() != 0) {
                    smtp_host = value;
                    validateSMTPHost = true;
                } else if (name.equals("config-smtp-user")) {
                    if (value != null && value.length() != 0) {
                        smtp_user = value;
                    }
                } else if (name.equals("config-smtp-password")) {
                    if (value != null && value.length() != 0) {
                        smtp_pwd = value;
                        String nextInitVector = CryptoUtil.getRandomInitVector();
                        // The SMTP password is saved with the #V1# prefix and its init vector, the
                        // form config-settings decrypts for any setting. The plain text stays in
                        // smtp_pwd for the test mail.
                        nextConfig.set("value", "#V1#" + CryptoUtil.encryptAESString(value, nextInitVector));
                        nextConfig.set(Config.INIT_VECTOR, nextInitVector);
                    }
                }
                // Saving each row before the next is checked means a failure on a later row leaves
                // the earlier rows already written.
                ctx.update(nextConfig);

                // keep ConfigProperty in sync with the database
                ConfigProperty.loadProperty( nextConfig );
            }

            // The test mail runs after the loop, so the SYSTEM_EMAIL and BCC_EMAIL placeholders
            // pick up values saved in this same request.
            if (validateSMTPHost) {
                try {
                    String body = (String)LocalizedMessages.getMessage(ctx.getLanguage(), "test-email");
                    String encoding = (String)LocalizedMessages.getMessage(ctx.getLanguage(), "email-encoding");

                    body = TextUtil.replace(body, "{SYSTEM_EMAIL}", ConfigProperty.propertyMap.get("SYSTEM_EMAIL"));
                    body = TextUtil.replace(body, "{BCC_EMAIL}", ConfigProperty.propertyMap.get("BCC_EMAIL"));

                    // A false return from sendMailWithSMTPHost is reported as a bad SMTP host.
                    if (!Mail.sendMailWithSMTPHost(smtp_host, smtp_user, smtp_pwd, body, encoding, false, true)) {
                        throw new StatusException.Invalid.Format(req.realName("config-smtp-host"), 0);
                    }

                } catch (Exception e) {
                    logger.info("Exception thrown", e);
                    // Authentication failures are reported against config-smtp-user and
                    // SMTPSendFailedException against config-system-email. An exception whose
                    // message contains Sending failed; is ignored. Anything else, including the
                    // Format thrown just above, is rethrown.
                    if (e instanceof AuthenticationFailedException) {
                        throw new StatusException.Invalid.Format(req.realName("config-smtp-user"), 0);
                    }
                    else if (e instanceof SMTPSendFailedException) {
                        throw new StatusException.Invalid.Format(req.realName("config-system-email"), 0);
                    }
                    else if (e.getMessage() != null && e.getMessage().indexOf("Sending failed;") != -1) {
                        // do nothing
                    } else {
                        throw e;
                    }
                }
            }

            // Runs only when both mappings were in this request, against the account in Account.ID
            // or else the caller's account. If that account lacks the login-same-as-email field,
            // or its value is yes, the two attributes must be equal; login uid with email mail
            // throws IllegalOperation.
            if (loginMapping != null && emailMapping != null) {
                Account account = new Account(req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount());
                Row accountInfo = ctx.fetch(account);
                Account fullAccount = new Account(ctx, accountInfo);
                if ((!fullAccount.contains(FieldName.AF_LOGIN_SAME_AS_EMAIL) || fullAccount.getString(FieldName.AF_LOGIN_SAME_AS_EMAIL).equals("yes"))
                        && !loginMapping.equals(emailMapping)) {
                    throw new StatusException.Invalid.IllegalOperation("directory-service-mapping-user-login", 0);
                }
            }

            // Called once, after every row of the batch has been loaded into ConfigProperty.
            ConfigProperty.assignValues();

            long hostId = ConfigProperty.hostId.getDatabaseId();
            refreshServerConfigs(hostId);

            if (updatedAdminHost) {
                CsrfJsServlet.refreshPatternFromConfig();
            }
        }
    }

    /**
     * Saves authentication settings, and turns authentication-enabled back to false when the
     * directory configuration cannot be read with it on.
     */
    private static class UpdateAuthenticationConfigSettings extends ActionHandler {
        @Override
        public String getName() {
            return ("update-auth-config-settings");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                String name = nextConfig.getString("name");
                // These four settings may not be empty; any other setting in the batch is saved as
                // sent.
                if (name.equals("authentication-enabled")
                      || name.equals("create-user-account")
                      || name.equals("fallback-enabled")
                      || name.equals("user-account-type")
                      ) {
                    if (nextConfig.getString("value").length() == 0) {
                        req.set("config-settings-in-request", true);
                        throw new StatusException.Invalid.Missing(name, 0);
                    }
                }
                ctx.update(nextConfig);
                // The row is saved before the check so LDAPConfigReader reads the new value. If
                // reading fails, the row is saved again as false and IllegalOperation is thrown,
                // so loadProperty is skipped for it and later rows are not processed.
                if (name.equals("authentication-enabled") && nextConfig.getBoolean("value")) {
                    try {
                        LDAPConfigReader.getConfigSettings(ctx);
                    } catch (Exception e) {
                          nextConfig.set("value", "false");
                          ctx.update(nextConfig);
                          throw new StatusException.Invalid.IllegalOperation(name, 0);
                    }
                }
                ConfigProperty.loadProperty(nextConfig);
            }
            // Runs once after the whole batch, as in UpdateConfigSettings.
            ConfigProperty.assignValues();
        }
    }

    /**
     * Appends a new group branch by suffixing each submitted setting name with the current number
     * of group branches. With two branches, _0 and _1, the new rows get _2.
     */
    private static class AddGroupBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("add-group-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The count is read once, so every row of this request lands in the same new branch.
            // Unlike AddUserBranch, nothing checks that all three branch settings were sent.
            long nextBranch = ConsoleDAL.getGroupBranchDNsCount(ctx);
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                nextConfig.set("name", nextConfig.getString("name")+"_"+nextBranch);
                ctx.update(nextConfig);
            }
        }
    }

    /**
     * Appends a new user branch the same way as AddGroupBranch. It also checks that the DN, filter
     * and subtree-search settings were all among the rows.
     */
    private static class AddUserBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("add-user-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The request must carry section, name and value at its top level as well as in its
            // rows, or Missing is thrown before anything is written.
            if(!req.contains(Config.SECTION)) {
                throw new StatusException.Invalid.Missing(Config.SECTION, 0);
            }
            if(!req.contains(Config.NAME)) {
                throw new StatusException.Invalid.Missing(Config.NAME, 0);
            }
            if(!req.contains(Config.VALUE)) {
                throw new StatusException.Invalid.Missing(Config.VALUE, 0);
            }
            // Names still in the set after the loop were not submitted; the first one left is
            // reported as Missing. The rows that were submitted have already been saved by then.
            HashSet<String> requiredRows = new HashSet<String>();
            requiredRows.add("directory-service-mapping-user-branch-dn");
            requiredRows.add("directory-service-mapping-user-branch-filter");
            requiredRows.add("directory-service-mapping-user-branch-subtree-search");
            long nextBranch = ConsoleDAL.getUserBranchDNsCount(ctx);
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                String rowName = nextConfig.getString("name");
                // The set is checked against the name before the suffix is added, so a submitted
                // branch-dn row removes directory-service-mapping-user-branch-dn.
                nextConfig.set("name", rowName+"_"+nextBranch);
                ctx.update(nextConfig);
                requiredRows.remove(rowName);
            }
            if(!requiredRows.isEmpty()) {
                throw new StatusException.Invalid.Missing((String)requiredRows.iterator().next(), 0);
            }
        }
    }

    /**
     * Writes the rows under the suffix given by the raw branch-index text, with no parsing or list
     * lookup, unlike the user and group variants below.
     */
    private static class EditBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("edit-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                nextConfig.set("name", nextConfig.getString("name")+"_"+req.getString("branch-index"));
                ctx.update(nextConfig);
            }
        }
    }

    /**
     * Maps a position in the list of user branch DNs to the numeric suffix actually stored in that
     * row's name, then writes the submitted rows under that suffix.
     */
    private static class EditUserBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("edit-user-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // parseBranchIndex turns a missing or non-numeric index into a Format status before
            // any database read.
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getUserBranchDNs(ctx);
            Iterator<Row> branchIter = branches.iterator();
            String configIndex = "";
            // The whole list is walked and only the row at position branchIndex supplies the
            // suffix, taken after its last underscore; directory-service-mapping-user-branch-dn_3
            // gives 3. An index past the end leaves the suffix empty, so names end in a bare
            // underscore.
            int index = 0;
            while(branchIter.hasNext()) {
                if(index != branchIndex) {
                    branchIter.next();
                } else {
                   Row nextBranch = branchIter.next();
                   configIndex = nextBranch.getString("name").substring(nextBranch.getString("name").lastIndexOf("_")+1);
                }
                index++;
            }

            // Each submitted setting name gets the looked-up suffix, so editing position 0 of a
            // list whose first row ends in _3 updates the _3 rows.
            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                nextConfig.set("name", nextConfig.getString("name")+"_"+configIndex);
                ctx.update(nextConfig);
            }
        }
    }

    /**
     * Same lookup and write as EditUserBranch, over the group branch DN list.
     */
    private static class EditGroupBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("edit-group-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getGroupBranchDNs(ctx);
            Iterator<Row> branchIter = branches.iterator();
            String configIndex = "";
            int index = 0;
            while(branchIter.hasNext()) {
                if(index != branchIndex) {
                    branchIter.next();
                } else {
                   Row nextBranch = branchIter.next();
                   configIndex = nextBranch.getString("name").substring(nextBranch.getString("name").lastIndexOf("_")+1);
                }
                index++;
            }

            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
                Config nextConfig = new Config(updateReq);
                nextConfig.set("name", nextConfig.getString("name")+"_"+configIndex);
                ctx.update(nextConfig);
            }
        }
    }

    /**
     * Removes one group branch and renumbers the rest. All three group branch lists are read into
     * memory, every stored group branch row is deleted, then the kept rows are written back with
     * suffixes 0, 1, 2 in list order.
     */
    private static class DeleteGroupBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("delete-group-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // The lists are read before deleteGroupBranches runs, because the rows written back
            // come only from these in-memory copies.
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getGroupBranchDNs(ctx);
            Rows filters = ConsoleDAL.getGroupBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getGroupBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            ConsoleDAL.deleteGroupBranches(ctx);
            int index = 0;
            // The three lists are walked in step and matched by position; the loop stops at the
            // shortest list, so rows beyond it are not written back.
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                // With branches _0, _1, _2 and branch-index 1: the first row is written as _0, the
                // second is skipped and the third is written as _1. Deleting the last position
                // skips it and breaks because nothing follows.
                if(index == branchIndex) {
                    branchIter.next();
                    filterIter.next();
                    subtreeIter.next();
                    if(!branchIter.hasNext() || !filterIter.hasNext() || !subtreeIter.hasNext()) {
                        break;
                    }
                }
                Row nextBranch = branchIter.next();
                Row nextFilter = filterIter.next();
                Row nextSubtree = subtreeIter.next();
                Config nextBranchConfig = new Config(nextBranch);
                Config nextFilterConfig = new Config(nextFilter);
                Config nextSubtreeConfig = new Config(nextSubtree);
                // The old suffix after the last underscore is replaced by the new position, so
                // ..._2 becomes ..._1 when an earlier branch was removed.
                nextBranchConfig.set("name", nextBranchConfig.getString("name").substring(0,nextBranchConfig.getString("name").lastIndexOf("_"))+"_"+index);
                nextFilterConfig.set("name", nextFilterConfig.getString("name").substring(0,nextFilterConfig.getString("name").lastIndexOf("_"))+"_"+index);
                nextSubtreeConfig.set("name", nextSubtreeConfig.getString("name").substring(0,nextSubtreeConfig.getString("name").lastIndexOf("_"))+"_"+index);
                ctx.update(nextBranchConfig);
                ctx.update(nextFilterConfig);
                ctx.update(nextSubtreeConfig);
                index++;
            }
        }
    }

    /**
     * Same delete-and-renumber sequence as DeleteGroupBranch, over the user branch DN, filter and
     * subtree-search settings.
     */
    private static class DeleteUserBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("delete-user-branch");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getUserBranchDNs(ctx);
            Rows filters = ConsoleDAL.getUserBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getUserBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            // As in DeleteGroupBranch, all user branch rows are gone from the database before the
            // loop writes back the kept ones.
            ConsoleDAL.deleteUserBranches(ctx);
            int index = 0;
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                if(index == branchIndex) {
                    branchIter.next();
                    filterIter.next();
                    subtreeIter.next();
                    if(!branchIter.hasNext() || !filterIter.hasNext() || !subtreeIter.hasNext()) {
                        break;
                    }
                }
                Row nextBranch = branchIter.next();
                Row nextFilter = filterIter.next();
                Row nextSubtree = subtreeIter.next();
                Config nextBranchConfig = new Config(nextBranch);
                Config nextFilterConfig = new Config(nextFilter);
                Config nextSubtreeConfig = new Config(nextSubtree);
                nextBranchConfig.set("name", nextBranchConfig.getString("name").substring(0,nextBranchConfig.getString("name").lastIndexOf("_"))+"_"+index);
                nextFilterConfig.set("name", nextFilterConfig.getString("name").substring(0,nextFilterConfig.getString("name").lastIndexOf("_"))+"_"+index);
                nextSubtreeConfig.set("name", nextSubtreeConfig.getString("name").substring(0,nextSubtreeConfig.getString("name").lastIndexOf("_"))+"_"+index);
                ctx.update(nextBranchConfig);
                ctx.update(nextFilterConfig);
                ctx.update(nextSubtreeConfig);
                index++;
            }
        }
    }

    /**
     * Pairs the group branch DN, filter and subtree-search lists by position into one branch row
     * each; rows beyond the shortest list are not returned.
     */
    private static class GetGroupBranches extends ActionHandler {
        @Override
        public String getName() {
            return ("get-group-branches");
        }

        @Override
        public int getUpdate() {
            return (1);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows branches = ConsoleDAL.getGroupBranchDNs(ctx);
            Rows filters = ConsoleDAL.getGroupBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getGroupBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            List<Row> rows = new ArrayList<Row>();
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                Row nextRow = Row.emptyRow();
                Row branchDN = branchIter.next();
                nextRow.set("branch-dn", branchDN.getString("value"));
                Row filter = filterIter.next();
                nextRow.set("filter", filter.getString("value"));
                Row subtree = subtreeIter.next();
                nextRow.set("subtree-search", subtree.getString("value"));
                rows.add(nextRow);
            }
            resp.add("group-branches", "branch", Rows.getRows(rows));
        }
    }

    /**
     * Returns the single group branch at the given position in the config-settings shape, keyed by
     * the full setting names. An index past the end returns an empty list.
     */
    private static class GetGroupBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("get-group-branch");
        }

        @Override
        public int getUpdate() {
            return (1);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getGroupBranchDNs(ctx);
            Rows filters = ConsoleDAL.getGroupBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getGroupBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            List<Row> rows = new ArrayList<Row>();
            int index = 0;
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                // Positions before the requested one are skipped in all three lists together, so
                // the matching row of each list is read at the same index.
                if(index != branchIndex) {
                    branchIter.next();
                    filterIter.next();
                    subtreeIter.next();
                    index++;
                    continue;
                }
                Row row = Row.emptyRow();
                Row branchDN = branchIter.next();
                row.set("directory-service-mapping-group-branch-dn", branchDN.getString("value"));
                Row filter = filterIter.next();
                row.set("directory-service-mapping-group-branch-filter", filter.getString("value"));
                Row subtree = subtreeIter.next();
                row.set("directory-service-mapping-group-branch-subtree-search", subtree.getString("value"));
                rows.add(row);
                // The row is already in the list; setting the index on the same object still
                // reaches the response.
                row.set("directory-service-mapping-group-branch-index", branchIndex);
                break;
            }
            resp.add("config-settings", "setting", Rows.getRows(rows));
        }
    }

    /**
     * Same as GetGroupBranches, over the user branch settings.
     */
    private static class GetUserBranches extends ActionHandler {
        @Override
        public String getName() {
            return ("get-user-branches");
        }

        @Override
        public int getUpdate() {
            return (1);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Rows branches = ConsoleDAL.getUserBranchDNs(ctx);
            Rows filters = ConsoleDAL.getUserBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getUserBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            List<Row> rows = new ArrayList<Row>();
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                Row nextRow = Row.emptyRow();
                Row branchDN = branchIter.next();
                nextRow.set("branch-dn", branchDN.getString("value"));
                Row filter = filterIter.next();
                nextRow.set("filter", filter.getString("value"));
                Row subtree = subtreeIter.next();
                nextRow.set("subtree-search", subtree.getString("value"));
                rows.add(nextRow);
            }
            resp.add("user-branches", "branch", Rows.getRows(rows));
        }
    }

    /**
     * Same as GetGroupBranch, over the user branch settings, with user- setting names as keys.
     */
    private static class GetUserBranch extends ActionHandler {
        @Override
        public String getName() {
            return ("get-user-branch");
        }

        @Override
        public int getUpdate() {
            return (1);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            int branchIndex = parseBranchIndex(req.getString("branch-index"));
            Rows branches = ConsoleDAL.getUserBranchDNs(ctx);
            Rows filters = ConsoleDAL.getUserBranchFilters(ctx);
            Rows subtreeSearches = ConsoleDAL.getUserBranchSubtreeSearches(ctx);
            Iterator<Row> branchIter = branches.iterator();
            Iterator<Row> filterIter = filters.iterator();
            Iterator<Row> subtreeIter = subtreeSearches.iterator();
            List<Row> rows = new ArrayList<Row>();
            int index = 0;
            while(branchIter.hasNext() && filterIter.hasNext() && subtreeIter.hasNext()) {
                if(index != branchIndex) {
                    branchIter.next();
                    filterIter.next();
                    subtreeIter.next();
                    index++;
                    continue;
                }
                Row row = Row.emptyRow();
                Row branchDN = branchIter.next();
                row.set("directory-service-mapping-user-branch-dn", branchDN.getString("value"));
                Row filter = filterIter.next();
                row.set("directory-service-mapping-user-branch-filter", filter.getString("value"));
                Row subtree = subtreeIter.next();
                row.set("directory-service-mapping-user-branch-subtree-search", subtree.getString("value"));
                rows.add(row);
                row.set("directory-service-mapping-user-branch-index", branchIndex);
                break;
            }
            resp.add("config-settings", "setting", Rows.getRows(rows));
        }
    }

    /**
     * Installs a license file. It checks the file's version and signature and the serial key, then
     * writes account, trees, groups, features, folders, ACL data, quotas and shortcuts from the
     * file's sections.
     */
    private static class LicenseUpdate extends ActionHandler {
        @Override
        public String getName() {
            return ("license-update");
        }

        @Override
        public int getUpdate() {
            return (0);
        }

        @Override
        public long getAccess() {
            return (5L);
        }

        @Override
        public String getModuleId() {
            return ("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Permission is checked against fixed account id 7, through an anonymous Id, rather
            // than the caller's account.
            ctx.checkPermissions(1073741824L, new Id() {
                @Override
                public long getDatabaseId() {
                    return Long.parseLong("7");
                }
            });

            ctx.getDBStatsCollector().endTransaction();

            String filePath;
            // file-path wins over tempfile when both are present; a path that does not exist ends
            // the action with NoData.
            if (req.contains("file-path")) {
                filePath = req.getString("file-path");
            }
            else {
                filePath = req.getString("tempfile");
            }
            File licenseFile = new File(filePath);

            if (!licenseFile.exists()) {
                throw new StatusException.NoData();
            }

            // The raw bytes are kept for the signature check; the XML is parsed separately from
            // the same file below.
            FileInputStream inputStream=new FileInputStream(licenseFile);
            byte[] licenseBytes=new byte[inputStream.available()];
            inputStream.read(licenseBytes);
            inputStream.close();

            Document doc = null;
            Element root = null;
            try {
                // Any parse failure, including a file that is not XML, becomes a Format status on
                // license.
                doc = SAXParserFactory.getSAXBuilder(false).build(licenseFile);
                root = doc.getRootElement();
            } catch (Exception e) {
                throw new StatusException.Invalid.Format("license", 0);
            }

            String version = root.getAttributeValue("version");
            String serverVersion = (String) ConfigProperty.getPropertyMap().get("LICENSE_VERSION");
            // Versions are compared as strings, character by character. A missing version, or one
            // that sorts before LICENSE_VERSION, is rejected; 8.0 against 9.0 fails with
            // ValueGreaterThanOrEqual.
            if(version == null || version.compareTo(serverVersion) < 0) {
                logger.info("ConsoleManager License file with version " + version + " is not compatible with required version " + serverVersion);
                throw new StatusException.Invalid.ValueGreaterThanOrEqual("license-version", 0, serverVersion);
            }
            // The signature must be base64 text in signature/value; a missing element or value is
            // a Format error.
            Element signatureEle = root.getChild("signature");
            if(signatureEle == null) {
                throw new StatusException.Invalid.Format("license", 0);
            }
            String signature = signatureEle.getChildText("value");
            if(signature == null) {
                throw new StatusException.Invalid.Format("license", 0);
            }
            byte[] signatureBytes = TextUtil.base64decode(signature);
            StringBuilder licenseText = new StringBuilder(new String(licenseBytes, "UTF-8"));
            // The signature element is cut out of the raw text, together with one following
            // newline when present, so the verified bytes exclude it.
            if(licenseText.indexOf("</signature>\n") != -1) {
                licenseText = licenseText.replace(licenseText.indexOf("<signature>"), licenseText.indexOf("</signature>\n")+"</signature>\n".length(), "");
            } else {
                licenseText = licenseText.replace(licenseText.indexOf("<signature>"), licenseText.indexOf("</signature>")+"</signature>".length(), "");
            }
            // The first check verifies the text with all whitespace removed, so line endings and
            // indentation in the file do not change the result.
            String licenseTextNoWhiteSpace = licenseText.toString().replaceAll("\\s+", "");

            // getBytes without an argument uses the platform default charset for both byte arrays.
            licenseBytes = licenseText.toString().getBytes();
            byte[] licenseBytesNoWhiteSpace = licenseTextNoWhiteSpace.getBytes();
            Signature verifySig = Signature.getInstance("SHA256withRSA");
            verifySig.initVerify(ConfigProperty.m_publicKey256);
            verifySig.update(licenseBytesNoWhiteSpace);
            boolean verifyResult = true;
            // A malformed signature raises SignatureException and is reported as a license Format
            // error rather than a failed match.
            try {
                verifyResult = verifySig.verify(signatureBytes);
            } catch (SignatureException se) {
                logger.warn("Couldn't verify signature of the license. Possible license version mismatch.");
                throw new StatusException.Invalid.Format("license", 0);
            }

            // verify resets the Signature object, so this fallback checks the signature against
            // the stripped text with its whitespace kept.
            if (!verifyResult) {

                verifySig.update(licenseBytes);
                if (!verifySig.verify(signatureBytes)) {
                    throw new StatusException.Invalid.Format("license", 0);
                }

            }

            // The license serial key must equal ConfigProperty.serialKey and pass the checksum
            // before any data is written.
            validateVersion500SerialKey(ConfigProperty.serialKey, root.getChild("account-info").getChildText(Account.SERIAL_KEY));
            Row accountInfo = ctx.fetch(new Account(req));
            // For an account that is already active or in trial, the new key must match the
            // current one. The current key comes from the account row or, when that is null, from
            // the last non-null license among active data hosts.
            if (AccountUtils.isActiveAccount(accountInfo.getString(Account.STATUS))
                  || AccountUtils.isTrialAccount(accountInfo.getString(Account.STATUS))) {
                String curSerialKey = accountInfo.getString(Account.SERIAL_KEY);
                String newSerialKey = root.getChild("account-info").getChildText(Account.SERIAL_KEY);
                if (curSerialKey == null) {
                    // filter-status is set on the request itself, so listDataHosts returns only
                    // active hosts.
                    req.set("filter-status", Host.STATUS_ACTIVE);
                    Rows rows = ConsoleDAL.listDataHosts(ctx, new Filter(req));
                    Iterator<Row> iter = rows.iterator();
                    String serialKey;
                    while (iter.hasNext()) {
                        serialKey = iter.next().getString(Host.LICENSE);
                        if (serialKey != null)
                            curSerialKey = serialKey;
                    }
                }

                if (!curSerialKey.equals(newSerialKey)) {
                    throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
                }
            }

            // Order matters. Trees and groups exist before folders, quotas and ACL entries look
            // them up, and shortcuts are made before templates, which use the returned map to find
            // their parent folders.
            handleAccount(ctx, root.getChild("account-info"));
            handleTrees(ctx, root.getChild("trees").getChildren("tree"));
            handlePrimaryPrincipals(ctx, root.getChild("principals").getChildren("principal"));
            handleAccountFeatures(ctx, root.getChild("account-features").getChildren("feature"));
            // Seminar folders are handled only when the element has seminar-folder children; the
            // vc-folder section may be absent entirely.
            Element seminarFolders = root.getChild("account-seminar-folders");
            if (!seminarFolders.getChildren("seminar-folder").isEmpty()) {
                handleAccountSeminarFolders(ctx, seminarFolders.getChildren("seminar-folder"));
            }

            Element vcFolders = root.getChild("account-vc-folders");
            if (vcFolders != null && !vcFolders.getChildren("vc-folder").isEmpty()) {
                handleAccountVcFolders(ctx, vcFolders.getChildren("vc-folder"));
            }

            handleAclFields(ctx, root.getChild("acl-fields").getChildren("acl-field"));
            handleQuotas(ctx, root.getChild("quota-list").getChildren("quota"));
            handleAccountFields(ctx, root.getChild("account-fields").getChildren("field"));
            handleAclEntries(ctx, root.getChild("acl-entries").getChildren("acl-entry"));
            // Maps each shortcut element's tree id attribute to its folder id, for
            // handleScoTemplates.
            Map shortcuts = handleScoShortcuts(ctx, root.getChild("sco-shortcuts").getChildren("sco"));
            handleScoTemplates(ctx, shortcuts, root.getChild("shortcut-scos").getChildren("sco"));
            // Runs last because it reads the expiry date that handleAccount wrote.
            handleActions(ctx);
        }
    }

    private static class RestartApplicationServer extends ActionHandler {
        @Override
        public String getName() {
            return("appserver-start");
        }

        @Override
        public int getUpdate()
        {
            return(0);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
        }
    }

    /**
     * Reports progress of a database utility run from static DBUtilityQueries fields: current
     * line, batch position and batch total. The progress row is added before any status is thrown,
     * and a recorded error takes precedence over the still-running status.
     */
    private static class DatabaseInfo extends ActionHandler {
        @Override
        public String getName()
        {
            return("database-info");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Row row = Row.emptyRow();

            // getUtilityQueries is called before each read; the values themselves are read from
            // static fields.
            DB.getUtilityQueries();
            row = row.set("line", DBUtilityQueries.m_currentLine);

            DB.getUtilityQueries();
            row = row.set("pos",  DBUtilityQueries.m_batchPos);

            DB.getUtilityQueries();
            resp.add("progress", row.set("total", DBUtilityQueries.m_batchTotal));

            DB.getUtilityQueries();
            // A recorded error message ends the call with InternalError carrying that message.
            if (null != DBUtilityQueries.m_currentError) {
                DB.getUtilityQueries();
                throw new StatusException.InternalError(DBUtilityQueries.m_currentError);
            }

            DB.getUtilityQueries();
            // A thread still set means the run is in progress, reported as NotAvailable so the
            // caller polls again.
            if (null != DBUtilityQueries.m_currentThread) {
                throw new StatusException.NoAccess.NotAvailable();
            }
        }
    }

    /**
     * Verifies new database connection settings, writes them to the custom properties file and
     * drops all connections. Unless async is set, it also starts Main when Main.waiting is true.
     */
    private static class DatabaseUpdate extends ActionHandler {
        @Override
        public String getName()
        {
            return("database-update");
        }

        @Override
        public int getUpdate()
        {
            return(2);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1073741824L, ctx.getAccount());

            Exception ex = null;

            // DB_NAME may hold only letters, digits and underscores; an empty name is rejected as
            // Missing by the next check.
            if (req.contains("DB_NAME") && !TextUtil.isLettersOrDigitsOrUnderscore(req.getString("DB_NAME"))) {
                throw new StatusException.Invalid.Format("DB_NAME", 0);
            }

            if (req.contains("DB_NAME") && req.getString("DB_NAME").length() == 0) {
                throw new StatusException.Invalid.Missing("DB_NAME", 0);
            }

            (new DBUtilityQueries()).verifyDatabase(req);
            if (req.contains("DB_NAME")) {
                req.set("DB_URL_CONNECTION_RETRY_COUNT", 5L);
                req.set("DB_URL_CONNECTION_RETRY_DELAY", 1L);
            }

            List<ModuleDBUpdator> moduleUpdatorList = new ArrayList();

            ModuleDBUpdator TDModuleUpdator = TelephonyManager.getDefaultInstance();
            if (TDModuleUpdator != null) {
                moduleUpdatorList.add(TDModuleUpdator);
            }

            // Only keys present in the request go into the map, so omitted settings keep their
            // saved values.
            Map<String,String> changePropertyMap = new HashMap();
            if (req.contains("DB_HOST")) {
                changePropertyMap.put("DB_HOST", req.getString("DB_HOST"));
            }
            if (req.contains("DB_NAME")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_NAME"));
            }
            // DB_DEST overrides DB_NAME because it is put into the map afterwards under the same
            // key.
            if (req.contains("DB_DEST")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_DEST"));
            }
            if (req.contains("DB_USER")) {
                changePropertyMap.put("DB_USER", req.getString("DB_USER"));
            }
            if (req.contains("DB_PORT")) {
                changePropertyMap.put("DB_PORT", req.getString("DB_PORT"));
            }
            // With default retry settings on, retry count 15 and delay 30 are written alongside
            // the connection values.
            if (ConfigProperty.dbUseDefaultRetrySettings) {
                changePropertyMap.put("DB_URL_CONNECTION_RETRY_COUNT", new Long(15L).toString());
                changePropertyMap.put("DB_URL_CONNECTION_RETRY_DELAY", new Long(30L).toString());
            }
            if (req.contains("DB_PASSWORD")) {
                String pwd = req.getString("DB_PASSWORD");
                // A password already carrying #V1# is saved as sent; any other is encrypted with
                // the custom properties init vector and prefixed, so this path writes only
                // encrypted passwords.
                if (!pwd.startsWith("#V1#")) {
                    pwd = "#V1#" + CryptoUtil.encryptAESString(pwd, ConfigProperty.customIniInitializationVector);
                }
                changePropertyMap.put("DB_PASSWORD", pwd);
            }
            // Nothing is written when the request carried none of the keys.
            if (changePropertyMap.size() > 0) {
                ConfigProperty.saveCustomProperty(changePropertyMap);
            }

            if (ex != null) {
                throw ex;
            } else {
                // destroyAll runs on each call that reaches here, whether or not anything was
                // saved.
                DB.destroyAll(false);
                // Main is started here only when the request is not async and Main.waiting is
                // true.
                if ((!req.contains("async") || !req.getBoolean("async")) && Main.waiting) {
                    (new Main()).start();
                }
            }
        }
    }

    /**
     * Same property update as database-update, gated by four explicit confirmations. It does not
     * verify the database or start Main.
     */
    private static class DatabaseUpdateTrigger extends ActionHandler {
        @Override
        public String getName()
        {
            return("database-update-trigger");
        }

        @Override
        public int getUpdate()
        {
            return(2);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1073741824L, ctx.getAccount());

            Exception ex = null;

            // Each confirmation must read as true, or Missing with subcode 6 names the first one
            // that does not.
            if (!req.getBoolean("confirm-backup-content")) {
                throw new StatusException.Invalid.Missing("confirm-backup-content", 6);
            }

            if (!req.getBoolean("confirm-backup-database")) {
                throw new StatusException.Invalid.Missing("confirm-backup-database", 6);
            }

            if (!req.getBoolean("confirm-schedule-downtime")) {
                throw new StatusException.Invalid.Missing("confirm-schedule-downtime", 6);
            }

            if (!req.getBoolean("confirm-upgrade")) {
                throw new StatusException.Invalid.Missing("confirm-upgrade", 6);
            }

            Map<String,String> changePropertyMap = new HashMap();
            if (req.contains("DB_HOST")) {
                changePropertyMap.put("DB_HOST", req.getString("DB_HOST"));
            }
            if (req.contains("DB_NAME")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_NAME"));
            }
            if (req.contains("DB_DEST")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_DEST"));
            }
            if (req.contains("DB_USER")) {
                changePropertyMap.put("DB_USER", req.getString("DB_USER"));
            }
            if (req.contains("DB_PORT")) {
                changePropertyMap.put("DB_PORT", req.getString("DB_PORT"));
            }
            if (req.contains("DB_PASSWORD")) {
                String pwd = req.getString("DB_PASSWORD");
                if (!pwd.startsWith("#V1#")) {
                    pwd = "#V1#" + CryptoUtil.encryptAESString(pwd, ConfigProperty.customIniInitializationVector);
                }
                changePropertyMap.put("DB_PASSWORD", pwd);
            }
            if (changePropertyMap.size() > 0) {
                ConfigProperty.saveCustomProperty(changePropertyMap);
            }
            // When ADMIN_HOST is not in memory, the stored config-admin-host row from section main
            // is loaded into ConfigProperty if it is found.
            if(ConfigProperty.getPropertyMap().get("ADMIN_HOST") == null) {
                Row row = Row.emptyRow();

                row.set(Config.SECTION, "main");
                row.set(Config.NAME, "config-admin-host");

                Config config = new Config(row);
                Row adminHost = ctx.fetch(config);
                if(adminHost != null) {
                    logger.info("Refreshing host name.");
                    ConfigProperty.loadProperty(adminHost);
                }
            }

            if (ex != null) {
                throw ex;
            } else {
                DB.destroyAll(false);
            }
        }
    }

    /**
     * Writes database connection properties with no verification or confirmations, drops
     * connections and may start Main under the same condition as database-update.
     */
    private static class DatabaseUpdateSettings extends ActionHandler {
        @Override
        public String getName()
        {
            return("database-update-settings");
        }

        @Override
        public int getUpdate()
        {
            return(2);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1073741824L, ctx.getAccount());

            Map<String,String> changePropertyMap = new HashMap();
            if (req.contains("DB_HOST")) {
                changePropertyMap.put("DB_HOST", req.getString("DB_HOST"));
            }
            if (req.contains("DB_NAME")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_NAME"));
            }
            if (req.contains("DB_DEST")) {
                changePropertyMap.put("DB_NAME", req.getString("DB_DEST"));
            }
            if (req.contains("DB_USER")) {
                changePropertyMap.put("DB_USER", req.getString("DB_USER"));
            }
            if (req.contains("DB_PORT")) {
                changePropertyMap.put("DB_PORT", req.getString("DB_PORT"));
            }
            if (req.contains("DB_PASSWORD")) {
                String pwd = req.getString("DB_PASSWORD");
                if (!pwd.startsWith("#V1#")) {
                    pwd = "#V1#" + CryptoUtil.encryptAESString(pwd, ConfigProperty.customIniInitializationVector);
                }
                changePropertyMap.put("DB_PASSWORD", pwd);
            }
            if (changePropertyMap.size() > 0) {
                ConfigProperty.saveCustomProperty(changePropertyMap);
            }
            DB.destroyAll(false);
            if ((!req.contains("async") || !req.getBoolean("async")) && Main.waiting) {
                (new Main()).start();
            }

        }
    }

    /**
     * Lists data hosts, passing the request through Filter so its filter and sort fields apply.
     */
    private static class DataHostList extends ActionHandler {

        @Override
        public String getName()
        {
            return("data-host-list");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(4L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            resp.add("data-hosts", "data-host", ConsoleDAL.listDataHosts(
                  ctx,
                  new Filter(req)
            ));
        }
    }

    /**
     * Updates host rows from the request, one write per host id even when several rows name the
     * same host.
     */
    private static class HostUpdate extends ActionHandler {
        @Override
        public String getName()
        {
            return("host-update");
        }

        @Override
        public int getUpdate()
        {
            return(0);
        }

        @Override
        public long getAccess()
        {
            return(2L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(1073741824L, ctx.getAccount());

            Set<String> updatedHosts = new HashSet<String>();

            for( Iterator i = req.getRows().iterator(); i.hasNext(); ) {
                ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());

                // Rows with neither id nor name are skipped. A row with only a name gets its id
                // from getHostByName, except feature rows, which are skipped unless they carry the
                // id.
                if (updateReq.contains(Host.ID) || updateReq.contains(Host.NAME))
                {
                    if (!updateReq.contains(Host.ID)) {
                        if (updateReq.contains("feature"))
                            continue;
                        Row host = ConsoleDAL.getHostByName(ctx, updateReq.getString(Host.NAME));
                        updateReq.set(Host.ID, host.getId(Host.ID));
                    }

                    // The first row for a host id wins; later rows with the same id are ignored.
                    if (!updatedHosts.contains(updateReq.getString(Host.ID))) {
                        updatedHosts.add(updateReq.getString(Host.ID));

                        Host host = null;
                        // Feature rows change only the external name; other rows update every host
                        // field they carry.
                        if (updateReq.contains("feature")) {
                            host = new Host(updateReq.getId(Host.ID));
                            host.set(Host.EXTERNAL_NAME, updateReq.getString(Host.EXTERNAL_NAME));
                        }
                        else {
                            host = new Host(updateReq);
                            // These optional flags keep a host in maintenance or test status when
                            // it is already in that state, replacing whatever status the row sent.
                            if (req.contains("check-maintenance-mode") && req.getBoolean("check-maintenance-mode")) {
                                if (ConsoleDAL.isInMaintenance(ctx, updateReq.getId(Host.ID))){
                                    host.set(Host.STATUS,Host.STATUS_MAINTENANCE);
                                }
                            }
                            if (req.contains("check-test-mode") && req.getBoolean("check-test-mode")) {
                                if (ConsoleDAL.isInTesting(ctx, updateReq.getId(Host.ID))) {
                                    host.set(Host.STATUS,Host.STATUS_TEST);
                                }
                            }
                        }

                        if (updateReq.contains(Host.EXTERNAL_NAME)) {
                            if (!ConfigProperty.disableFCS) {
                                host.set(Host.RTMP_SEQUENCE,
                                        TextUtil.replace(ConfigProperty.rtmpSequence,
                                                "/external-host",
                                                "/" + updateReq.getString(Host.EXTERNAL_NAME)));
                            }

                            // When the row is for this server, the in-memory external host name is
                            // updated too, without a reload.
                            if (host.getId(Host.ID).getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) {
                                ConfigProperty.externalhostName = updateReq.getString(Host.EXTERNAL_NAME);
                            }
                        }

                        ctx.update(host);
                    }
                }
            }
        }
    }

    /**
     * Writes the host row with fixed id 1 in maintenance status and standard type, with
     * connection, load and zone values of zero and an expiry date of now.
     */
    private static class BootstrapRegisterHost extends ActionHandler {
        @Override
        public String getName() {
            return "bootstrap-register-host";
        }

        @Override
        public int getUpdate() {
            return 0;
        }

        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return "CONSOLE";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            Host host = new Host();

            host.set(Host.ID, new Id() {
                @Override
                public long getDatabaseId() {
                    return 1L;
                }
            });
            host.set(Host.NAME, req.getString(Host.NAME));
            host.set(Host.EXTERNAL_NAME, req.getString(Host.EXTERNAL_NAME));
            host.set(Host.TYPE, Host.TYPE_STD);
            host.set(Host.STATUS, Host.STATUS_MAINTENANCE);
            host.set(Host.CONNECTIONS, 0L);
            host.set(Host.LOAD_FACTOR, 0L);
            host.set(Host.ZONE_ID, 0L);
            host.set(Host.DATE_EXPIRED, ctx.getDate());

            ctx.update(host);
        }
    }


    /**
     * Updates only the fields present in the request on account 7 and returns the written Account.
     * The CSRF pattern is refreshed when a domain name was sent.
     */
    private static class LicensedAccountUpdate extends ActionHandler {
        @Override
        public String getName()
        {
            return("licensed-account-update");
        }

        @Override
        public int getUpdate()
        {
            return(0);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            boolean domainNameChanged = false;
            Account account = new Account();
            account.set(Account.ID, "7");

            if (req.contains(Account.DOMAIN_NAME)) {
                account.set(Account.DOMAIN_NAME, req.getString(Account.DOMAIN_NAME));
                domainNameChanged = true;
            }

            if (req.contains(Account.NAME)) {
                account.set(Account.NAME, req.getString(Account.NAME));
            }

            if (req.contains(FieldName.AF_FIRST_NAME)) {
                account.set(FieldName.AF_FIRST_NAME, req.getString(FieldName.AF_FIRST_NAME));
            }

            if (req.contains(FieldName.AF_LAST_NAME)) {
                account.set(FieldName.AF_LAST_NAME, req.getString(FieldName.AF_LAST_NAME));
            }

            if (req.contains(FieldName.AF_EMAIL)) {
                account.set(FieldName.AF_EMAIL, req.getString(FieldName.AF_EMAIL));
            }

            ctx.update(account);
            resp.add("account", account);

            if (domainNameChanged) {
                CsrfJsServlet.refreshPatternFromConfig();
            }
        }
    }

    /**
     * Throws NoLicenseFile when account 7 has the no-license-file status; otherwise the response
     * stays empty.
     */
    private static class CheckAccountStatus extends ActionHandler {

        @Override
        public String getName()
        {
            return("check-account-status");
        }

        @Override
        public int getUpdate()
        {
            return(1);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Account account = new Account();
            account.set(Account.ID, "7");
            Row accountInfo = ctx.fetch(account);
            if (accountInfo.getString(Account.STATUS).equals(Account.STATUS_NO_LICENSE_FILE)) {
                throw new StatusException.NoAccess.NoLicenseFile();
            }
        }
    }

    /**
     * Returns one row of version strings. The database entry is keyed by ConfigProperty.TARGET_SQL
     * and left out for any value other than mssql or postgresql.
     */
    private static class GetPlatformVersions extends ActionHandler {

        @Override
        public String getName() {
            return "get-platform-versions";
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
            return "CONSOLE";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            List<Row> list = new ArrayList<Row>();

            Row row = Row.emptyRow();
            row.set("connect", ConfigProperty.version);
            row.set("jre", ConfigProperty.javaVendor + "/" + ConfigProperty.javaVersion);
            switch (ConfigProperty.TARGET_SQL) {
                case "mssql":
                    row.set("mssql", ConfigProperty.sqlVersion);
                    break;
                case "postgresql":
                    row.set("postgresql", ConfigProperty.postgresVersion);
                    break;
                default:
                    break;
            }
            row.set("tomcat", ConfigProperty.tomcatVersion);
            list.add(row);

            resp.add("platform", "versions", list);
        }
    }

    /**
     * Returns the versions row, with the database version always under the mssql key, and a second
     * section of diagnostic flags from ConfigProperty.
     */
    private static class GetPlatformDetails extends ActionHandler {

        @Override
        public String getName() {
            return "get-platform-details";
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
            return "CONSOLE";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            List<Row> versionList = new ArrayList<Row>();

            //get versions rows
            Row row = Row.emptyRow();
            row.set("connect", ConfigProperty.version);
            row.set("jre", ConfigProperty.javaVendor + "/" + ConfigProperty.javaVersion);
            row.set("mssql", ConfigProperty.sqlVersion);
            row.set("tomcat", ConfigProperty.tomcatVersion);
            versionList.add(row);

            resp.add("platform", "versions", versionList);

            //get details rows
            List<Row> detailsList = new ArrayList<Row>();
            row = Row.emptyRow();
            row.set("access-level", ConfigProperty.apiAccessLevel);
            row.set("monitoring", ConfigProperty.enableMonitoring);
            row.set("dbstats", ConfigProperty.dbStatsIO);
            row.set("query-trace", ConfigProperty.dbLogAllQueries);
            row.set("http-trace", ConfigProperty.httpTrace);
            row.set("training-trace", ConfigProperty.debugLogTraining);
            detailsList.add(row);

            resp.add("connect", "details", detailsList);
        }
    }

    // checks the serial key against the company name with a CRC over the decoded key characters
    private static void validateVersion500SerialKey(String key1, String key2) throws Exception {
        // The license key must equal the configured key before the checksum is computed, so a
        // mismatch fails without decoding.
        if (!key1.equals(key2)) {
            throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
        }
        // key holds the 20 decoded key characters; name holds up to 20 letters of the company
        // name.
        final int LENGTH = 20;
        int[] key = new int[LENGTH];
        int[] name = new int[LENGTH];
        char c = 0;
        int u = 0, v = 0, i = 0, j = 0, p1 = 0, p2 = 0, len = 0, crc = 0;

        try {
            // Keeps letters and digits upper-cased and drops separators such as dashes; a NUL
            // character stops the scan. More than 20 such characters overflow the array and are
            // reported as Format; fewer than 20 fail just below.
            while(p1 < key1.length() && (c = key1.charAt(p1++)) != 0) {
                if (Character.isLetterOrDigit(c)) {
                    key[i++] = Character.toUpperCase(c);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
        }
        if (i < LENGTH) {
            throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
        }
        len = 0;
        // Takes up to 20 letters A to Z from ConfigProperty.companyName50, upper-cased, skipping
        // digits, spaces and punctuation. A name with no letters is rejected.
        while(len < LENGTH && p2 < ConfigProperty.companyName50.length() && (c = ConfigProperty.companyName50.charAt(p2++)) != 0) {
            char upperC = Character.toUpperCase(c);
            if (upperC >= 'A' && upperC <= 'Z') {
                name[len++] = upperC;
            }
        }
        if (len < 1) {
            throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
        }
        // Each character becomes its position in ConfigProperty.serialKeyCode, or -1 if absent. It
        // is then reduced by 13 times its index, the matching name letter and the previous raw
        // position, keeping the low 5 bits. With u=10, i=1, letter A (65) and previous u=4:
        // 1024+10-13-65-4 = 952, and 952 & 31 = 24.
        for (i = 0; i < LENGTH; i++) {
            u = ConfigProperty.serialKeyCode.indexOf(key[i]);
            key[i] = (1024 + u - i * 13 - name[i % len] - v) & 0x1F;
            v = u;
        }
        // CRC-style checksum over the first 17 decoded values: each is shifted into the high byte,
        // then 8 shift steps fold in 0x1021 whenever bit 16 is set.
        for (i = 0; i < LENGTH - 3; i++) {
            crc ^= key[i] << 8;
            for (j = 0; j < 8; ++j) {
                crc <<= 1;
                if (0 != (crc & 0x10000)) {
                    crc ^= 0x1021;
                }
            }
        }
        // The low 15 bits of the checksum must equal the last three values packed as 5-bit digits,
        // key[17] + key[18]*32 + key[19]*1024; values 3, 1, 2 give 3 + 32 + 2048 = 2083.
        if (((crc & 0x7FFF) != (key[LENGTH-3] + (key[LENGTH-2] << 5) + (key[LENGTH-1] << 10)))) {
            throw new StatusException.Invalid.Format(Account.SERIAL_KEY, 0);
        }
    }

    /**
     * Creates default preferences for account 7 on its first license install: a time zone matching
     * the server's JVM zone and the server language.
     */
    private static void updateAccountPreferences(Context ctx) throws Exception {
        Preferences accountPreferences = new Preferences();
        accountPreferences.set(Preferences.ID, "7");

        boolean newAccount = false;

        // A fetch that finds a row leaves newAccount false, and the method returns without
        // touching existing preferences.
        try {
            accountPreferences.set(Preferences.ID, "7");
            accountPreferences = new Preferences(ctx.fetch(accountPreferences));
        } catch (StatusException.NoData nex) {
            newAccount = true;
        }

        if (!newAccount) {
            return;
        }

        Id timeZoneId = null;
        ActionRequest req = new ActionRequest(new HashMap(), ctx);
        // Candidate zones are filtered by the language id of the context language and sorted by
        // time zone id.
        req.set("filter-lang-id", Preferences.getLangId(ctx.getLanguage()));
        req.set("sort-time-zone-id", "asc");
        Rows timeZones = ConsoleDAL.getSupportedTimeZones(ctx, new Filter(req));
        TimeZone localMachineTimeZone = TimeZone.getDefault();

        boolean found = false;
        // The first choice is the first zone whose Java rules match the JVM default time zone
        // exactly.
        for (Iterator<Row> iter = timeZones.iterator(); iter.hasNext();) {
            Row timeZoneToCheck = iter.next();
            if (TimeZone.getTimeZone(timeZoneToCheck.getString("java-id")).hasSameRules(localMachineTimeZone)) {
                timeZoneId = timeZoneToCheck.getId(Preferences.TIME_ZONE_ID);
                found = true;
                break;
            }
        }

        if (!found) {
            // The fallback keeps the last zone with the same raw offset and the same use of
            // daylight saving, because this loop does not stop at a match.
            for (Iterator<Row> iter = timeZones.iterator(); iter.hasNext();) {
                Row timeZoneToCheck = iter.next();
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneToCheck.getString("java-id"));
                if ( (timeZone.getRawOffset() == localMachineTimeZone.getRawOffset())
                      && (timeZone.useDaylightTime() == localMachineTimeZone.useDaylightTime()) ) {
                    timeZoneId = timeZoneToCheck.getId(Preferences.TIME_ZONE_ID);
                }
            }
        }

        // With no match the time zone id stays null and is still written, together with the server
        // language.
        if (timeZoneId == null) {
            logger.info("ConsoleManager Could not find matching time zone for " + localMachineTimeZone.getDisplayName()
                  + "(RawOffset=" + localMachineTimeZone.getRawOffset() + ")");
        }

        accountPreferences.set(Preferences.TIME_ZONE_ID, timeZoneId);
        accountPreferences.set(Preferences.LANG, ConfigProperty.lang);

        ctx.update(accountPreferences);
     }

    /**
     * Copies the expiry date, the status attribute and the serial key from account-info onto
     * account 7, then creates default preferences if none exist.
     */
    private static void handleAccount(Context ctx, Element accountXML) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");
        account.set(Account.DATE_EXPIRED, accountXML.getChildText(Account.DATE_EXPIRED));
        account.set(Account.STATUS, accountXML.getAttributeValue("status"));
        account.set(Account.SERIAL_KEY, accountXML.getChildText(Account.SERIAL_KEY));
        ctx.update(account);
        updateAccountPreferences(ctx);
    }

    /**
     * Writes license features onto account 7, then the event feature setup, the six fixed features
     * and applyFeatures, in that order.
     */
    private static void handleAccountFeatures(Context ctx, List<Element> features) throws Exception {
        //reset the account features that the license file ignores
        Set<Long> licenseFileIgnoredFeatureIds = new HashSet<Long>(AccountFeature.ENUM_FEATURE.getlicenseFileIgnoredFields().values());
        ConsoleDAL.resetDisabledFeatures(ctx, licenseFileIgnoredFeatureIds);

        boolean eventFeatureDisabled = false;
        for(Iterator<Element> iter = features.iterator(); iter.hasNext(); ) {
            Element featureEle = iter.next();
            String featureId = featureEle.getAttributeValue(AccountFeature.FEATURE_ID);

            // Features that ignore the license file are not written from it, but they still count
            // for the events check below.
            if(!AccountFeature.ENUM_FEATURE.ignoresLicenseFile(featureId)) {
                AccountFeature feature = new AccountFeature();
                feature.set(AccountFeature.ID, "7");
                feature.set(AccountFeature.FEATURE_ID, featureId);
                feature.set(AccountFeature.DATE_BEGIN, featureEle.getChildText(AccountFeature.DATE_BEGIN));
                feature.set(AccountFeature.DATE_END, featureEle.getChildText(AccountFeature.DATE_END));
                ctx.update(feature);
            }

            // The flag becomes true whenever the license lists the events feature, and is passed
            // as the disable argument of handleAccountEventFeature.
            if(featureId.equals(AccountFeature.FEATURE_EVENTS)) {
                eventFeatureDisabled = true;
            }
        }

        Account licenseAccount = new Account();
        licenseAccount.set(Account.ID, "7");

        handleAccountEventFeature(ctx, licenseAccount, eventFeatureDisabled);

        // Runs after the listed features are written, so these six entries are set last on each
        // license update.
        disableSku23AccountFeatures(ctx, licenseAccount);
        Set<String> accountIds = new HashSet<String>(Arrays.asList(new String[] {"7"}));
        // applyFeatures then acts on account 7 with all feature rows in place.
        AccountManager.applyFeatures(ctx, accountIds);
    }

    /**
     * Writes six fixed features for the account, each beginning now and ending at
     * AclQuota.QUOTA_END_DATE, whatever the license file said about them.
     */
    private static void disableSku23AccountFeatures(Context ctx, Account account) throws Exception {
        Id accountId = account.getId(Account.ID);
        AccountFeature feature = new AccountFeature(accountId, AccountFeature.FEATURE_SKU_2023);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
        feature = new AccountFeature(accountId, AccountFeature.FEATURE_NAMED_BASE_PLANS);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
        feature = new AccountFeature(accountId, AccountFeature.FEATURE_TRAINING_PRO_PACK);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
        feature = new AccountFeature(accountId, AccountFeature.FEATURE_WEBINAR_PRO_PACK);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
        feature = new AccountFeature(accountId, AccountFeature.FEATURE_CONCURRENT_USERS);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
        feature = new AccountFeature(accountId, AccountFeature.FEATURE_CONCURRENT_LEARNERS);
        feature.set(AccountFeature.DATE_BEGIN, ctx.getDate());
        feature.set(AccountFeature.DATE_END, AclQuota.QUOTA_END_DATE);
        ctx.update(feature);
    }

    /**
     * Creates or updates the event tag groups and the event email alias group. It grants
     * event-related groups manage or view rights on them, then creates the event tags and the
     * default report template. Every manager call gets the same disable flag.
     */
    private static void handleAccountEventFeature(Context ctx, Id accountId, boolean disable) throws Exception {
        TagGroup eventTagGroup = TagManager.updateTagGroup(ctx, TagGroup.GROUP_EVENT, accountId, disable);
        TagGroup featuredEventTagGroup = TagManager.updateTagGroup(ctx, TagGroup.GROUP_FEATURED_EVENT, accountId, disable);
        EmailAliasGroup eventEmailAliasGroup = NotificationManager.updateEmailAliasGroup(ctx, EmailAliasGroup.GROUP_EVENT, accountId, disable);

        // Each group lookup is separate; a group the account lacks raises NoData, which is logged
        // and skips only that group's entries.
        Row eventSuperAdmins = null;
        try {
            eventSuperAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_SUPER_ADMIN, accountId );
            AclEntry tagManageEntry = new AclEntry(eventSuperAdmins.getId(Principal.ID), eventTagGroup, AclEntry.MANAGE);
            ctx.update(tagManageEntry);

            AclEntry tagViewEntry = new AclEntry(eventSuperAdmins.getId(Principal.ID), featuredEventTagGroup, AclEntry.VIEW);
            ctx.update(tagViewEntry);

            AclEntry emailAliasManageEntry = new AclEntry(eventSuperAdmins.getId(Principal.ID), eventEmailAliasGroup, AclEntry.MANAGE);
            ctx.update(emailAliasManageEntry);

            // Default templates for event super admins come from CQManager, in the AEM responsive
            // form when that feature is enabled.
            if (ConfigProperty.enableAEMResponsiveFeature) {
                CQManager.createAEMDefaultTemplates(ctx, accountId, eventSuperAdmins);
            }
            else {
                CQManager.createDefaultTemplates(ctx, accountId, eventSuperAdmins);
            }
        } catch (StatusException.NoData nex) {
            logger.info("CONSOLEMANAGER: ignoring the exception while fetching the principal " + Principal.TYPE_EVENT_SUPER_ADMIN + nex.toString());
        }

        Row eventAdmins = null;
        try {
            eventAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_EVENT_ADMINS, accountId );
            AclEntry tagViewEntry = new AclEntry(eventAdmins.getId(Principal.ID), eventTagGroup, AclEntry.VIEW);
            ctx.update(tagViewEntry);
            AclEntry emailAliasViewEntry = new AclEntry(eventAdmins.getId(Principal.ID), eventEmailAliasGroup, AclEntry.VIEW);
            ctx.update(emailAliasViewEntry);
        } catch (StatusException.NoData nex) {
            logger.info("CONSOLEMANAGER: ignoring the exception while fetching the principal " + Principal.TYPE_EVENT_ADMINS + nex.toString());
        }

        // named-vc-admins
        Row namedVCAdmins = null;
        try {
            namedVCAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_NAMED_VC_ADMINS, accountId );
            AclEntry tagViewEntry = new AclEntry(namedVCAdmins.getId(Principal.ID), eventTagGroup, AclEntry.VIEW);
            ctx.update(tagViewEntry);
            AclEntry emailAliasViewEntry = new AclEntry(namedVCAdmins.getId(Principal.ID), eventEmailAliasGroup, AclEntry.VIEW);
            ctx.update(emailAliasViewEntry);
        } catch (StatusException.NoData nex) {
            logger.info("CONSOLEMANAGER: ignoring the exception while fetching the principal " + Principal.TYPE_NAMED_VC_ADMINS + nex.toString());
        }

        // named-webinar-admins
        updateViewEntries(ctx, Principal.TYPE_NAMED_WEBINAR_ADMINS_25, accountId, eventTagGroup, eventEmailAliasGroup);
        updateViewEntries(ctx, Principal.TYPE_NAMED_WEBINAR_ADMINS_100, accountId, eventTagGroup, eventEmailAliasGroup);
        updateViewEntries(ctx, Principal.TYPE_NAMED_WEBINAR_ADMINS_500, accountId, eventTagGroup, eventEmailAliasGroup);
        updateViewEntries(ctx, Principal.TYPE_NAMED_WEBINAR_ADMINS_1000, accountId, eventTagGroup, eventEmailAliasGroup);

        // seminar-admins
        Row seminarAdmins = null;
        try {
            seminarAdmins = PrincipalManager.getGroupByType(ctx, Principal.TYPE_SEMINAR_ADMINS, accountId );
            AclEntry tagViewEntry = new AclEntry(seminarAdmins.getId(Principal.ID), eventTagGroup, AclEntry.VIEW);
            ctx.update(tagViewEntry);
            AclEntry emailAliasViewEntry = new AclEntry(seminarAdmins.getId(Principal.ID), eventEmailAliasGroup, AclEntry.VIEW);
            ctx.update(emailAliasViewEntry);
        } catch (StatusException.NoData nex) {
            logger.info("CONSOLEMANAGER: ignoring the exception while fetching the principal " + Principal.TYPE_SEMINAR_ADMINS + nex.toString());
        }

        // create or update the event tags
        TagManager.createOrUpdateTag(ctx, eventTagGroup.getId(TagGroup.GROUP_ID), accountId, "{on-demand-presentation-tag}", "{on-demand-presentation-tag-desc}", disable);
        TagManager.createOrUpdateTag(ctx, eventTagGroup.getId(TagGroup.GROUP_ID), accountId, "{webinar-tag}", "{webinar-tag-desc}", disable);
        TagManager.createOrUpdateTag(ctx, eventTagGroup.getId(TagGroup.GROUP_ID), accountId, "{recorded-webinar-tag}", "{recorded-webinar-tag-desc}", disable);
        TagManager.createOrUpdateTag(ctx, featuredEventTagGroup.getId(TagGroup.GROUP_ID), accountId, "{featured-event-tag}", "{featured-event-tag-desc}", disable);

        // The report template and its permissions need both super admins and admins; if either
        // lookup failed above, both steps are skipped.
        if (eventSuperAdmins != null && eventAdmins != null) {
            ReportExportTemplateManager.createDefaultReportExportTemplate(ctx, accountId, eventSuperAdmins.getId(Principal.ID), eventAdmins.getId(Principal.ID));
        }

        // update the default permissions fields for all the report templates for account
        if (eventSuperAdmins != null && eventAdmins != null) {
            // Each existing report template for the account gets the default permissions for the
            // two groups, not only the one just created.
            Rows reportExportTemplatesRows = ReportExportWizardDAL.listReportTemplates(ctx, accountId, null);
            for (Iterator<Row> iter = reportExportTemplatesRows.iterator(); iter.hasNext();) {
                Row reportExportTemplateRow = iter.next();
                Id reportExportTemplateId = reportExportTemplateRow.getId(ReportExportTemplates.TEMPLATE_ID);

                ReportExportTemplateManager.setPermissionsForReportExportTemplate(ctx, reportExportTemplateId,
                      eventSuperAdmins.getId(Principal.ID), eventAdmins.getId(Principal.ID));
            }
        }
    }

    // event tag/email view rights updation for various webinar groups
    private static void updateViewEntries(Context ctx, String groupType, Id accountId, TagGroup eventTagGroup, EmailAliasGroup eventEmailAliasGroup) throws Exception {
        Row groupTypeRow = null;
        // A missing group of this type is logged and skipped, so the other webinar group types are
        // still handled.
        try {
            groupTypeRow = PrincipalManager.getGroupByType(ctx, groupType, accountId );
            updateViewEntry(groupTypeRow, groupType, ctx, accountId, eventTagGroup, eventEmailAliasGroup);
        } catch (StatusException.NoData nex) {
            logger.info("CONSOLEMANAGER: ignoring the exception while fetching the principal " + groupType + nex.toString());
        }
    }

    /**
     * Grants view rights on both the event tag group and the event email alias group to one group.
     */
    private static void updateViewEntry(Row groupTypeRow, String groupType, Context ctx, Id accountId, TagGroup eventTagGroup, EmailAliasGroup eventEmailAliasGroup) throws Exception {
        updateTagViewEntry(groupTypeRow, ctx, groupType, accountId, eventTagGroup);
        updateEmailAliesViewEntry(groupTypeRow, ctx, eventEmailAliasGroup);
    }

    private static void updateTagViewEntry(Row groupTypeRow, Context ctx, String groupType, Id accountId, TagGroup eventTagGroup) throws Exception {
        AclEntry tagViewEntry = new AclEntry(groupTypeRow.getId(Principal.ID), eventTagGroup, AclEntry.VIEW);
        ctx.update(tagViewEntry);
    }

    private static void updateEmailAliesViewEntry(Row groupTypeRow, Context ctx,  EmailAliasGroup eventEmailAliasGroup) throws Exception {
        AclEntry emailAliasViewEntry = new AclEntry(groupTypeRow.getId(Principal.ID), eventEmailAliasGroup, AclEntry.VIEW);
        ctx.update(emailAliasViewEntry);
    }

    // Create any required seminar folders
    private static void handleAccountSeminarFolders(Context ctx, List<Element> seminarFolders) throws Exception {
        // A NoAccess status anywhere in this section, including the tree lookup, skips the
        // remaining seminar folders without an error.
        try {
            Row seminarTreeInfo = ScoManager.getTreeByType(ctx, Tree.TYPE_SEMINAR, new Account().set(Account.ID,
                  "7").getId(Account.ID));
            for(Iterator<Element> iter = seminarFolders.iterator(); iter.hasNext(); ) {
                Element scoEle = iter.next();
                String url = scoEle.getChildText(Sco.URL);
                try {
                    // A folder is created only when no seminar license sco has this URL. It is
                    // made under the seminar tree by dispatching sco-update with folder id, type,
                    // name and URL.
                    ConsoleDAL.getSeminarLicenseByURL(ctx, url);
                } catch (StatusException.NoData nex) {
                    Map<String,String[]> map = new HashMap<String,String[]>();
                    String folderId = String.valueOf(seminarTreeInfo.getId(Tree.ID).getDatabaseId());
                    map.put(Sco.FOLDER_ID, new String[] { folderId });
                    map.put(Sco.TYPE, new String[] { Sco.TYPE_FOLDER });
                    map.put(Sco.NAME, new String[] { scoEle.getChildText(Field.NAME) });
                    map.put(Sco.URL, new String[] { url });
                    ActionRequest req = new ActionRequest(map, ctx);
                    ActionResponse resp = new ActionResponse();

                    ctx.dispatch("sco-update", req, resp);
                }
            }
        } catch (StatusException.NoAccess noAccess) {
        }
    }

    /**
     * Writes each license field definition onto account 7; a field counts as disabled when its
     * disabled child has non-empty text.
     */
    private static void handleAccountFields(Context ctx, List<Element> fields) throws Exception {
        for(Iterator<Element> iter = fields.iterator(); iter.hasNext(); ) {
            Element fieldEle = iter.next();

            Field field = new Field();
            field.set(Field.ACCOUNT_ID, "7");
            field.set(Field.ID, fieldEle.getAttributeValue(Field.ID));
            field.set(Field.DISPLAY_SEQ, fieldEle.getAttributeValue(Field.DISPLAY_SEQ));
            field.set(Field.FIELD_TYPE, fieldEle.getAttributeValue(Field.FIELD_TYPE));
            field.set(Field.OBJECT_TYPE, fieldEle.getAttributeValue(Field.OBJECT_TYPE));
            field.set(Field.IS_PRIMARY, fieldEle.getAttributeValue(Field.IS_PRIMARY));
            field.set(Field.IS_REQUIRED, fieldEle.getAttributeValue(Field.IS_REQUIRED));
            field.set(Field.PERMISSION_ID, fieldEle.getAttributeValue(Field.PERMISSION_ID));
            field.set(Field.NAME, fieldEle.getChildText(Field.NAME));
            if(fieldEle.getChildren(Field.DISABLED).size() > 0
                    && fieldEle.getChildText(Field.DISABLED) != null
                    && fieldEle.getChildText(Field.DISABLED).length()>0) {
                field.set(Field.DISABLED, true);
            } else {
                field.set(Field.DISABLED, false);
            }

            // A failed write is logged with the field name and rethrown, which stops the license
            // update at this step.
            try {
                ctx.update(field);
            } catch(Exception e) {
                logger.error("##### Exception during handleAccountFields - field = " +
                        field.getString(Field.NAME) + " not found in pps_field_names");
                throw e;
            }
        }
    }

    /**
     * Writes each acl-field value from the license onto account 7, keyed by the element's id
     * attribute.
     */
    private static void handleAclFields(Context ctx, List<Element> aclFields) throws Exception {
        for(Iterator<Element> iter = aclFields.iterator(); iter.hasNext(); ) {
            Element fieldEle = iter.next();
            AclField field = new AclField();

            field.set(AclField.ID, "7");
            field.set(AclField.FIELD_ID, fieldEle.getAttributeValue(Field.ID));
            field.set(AclField.VALUE, fieldEle.getChildText(AclField.VALUE));

            ctx.update(field);
        }
    }

    /**
     * Writes each license quota for its holder, with notification settings by quota type, then
     * rescans burst pack usage.
     */
    private static void handleQuotas(Context ctx, List<Element> quotas) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        // The account row is read once; updateQuota uses its creation date as the default quota
        // start.
        Row accountInfo = ctx.fetch(account);

        for(Iterator<Element> iter = quotas.iterator(); iter.hasNext(); ) {
            Element quotaEle = iter.next();
            AclQuota quota = new AclQuota();

            String aclType = quotaEle.getChildText("acl-type");
            String aclTypeDesc = null;

            try {
                // acl-type picks the quota holder: account; principal-<type> for a group of that
                // type; sco::<url> for a seminar license sco; vcsco:: for the named VC license
                // sco. Anything else is a license Format error.
                if(aclType.equals( "account") ) {
                    quota.set(AclQuota.ID, "7");
                    aclTypeDesc = "account";
                } else if(aclType.startsWith("principal-")) {
                    // The text after principal- is parsed as a long before the group lookup.
                    String principalType = aclType.substring("principal-".length());

                    Principal principal = new Principal();
                    principal.set(Principal.TYPE, Long.parseLong(principalType));

                    Row group = PrincipalManager.getGroupByType(ctx, principal.getString(Principal.TYPE),
                            account.getId(Account.ID));

                    // aclTypeDesc carries the group type for the authors check below and for the
                    // log line in updateQuota.
                    aclTypeDesc = group.getString(Principal.TYPE);
                    quota.set(AclQuota.ID, group.getId(Principal.ID));
                } else if(aclType.startsWith("sco::")) {
                    String[] scoParams = aclType.split("::");

                    // sco::/seminar1/ splits into sco and /seminar1/, and the second part is
                    // looked up as the license URL.
                    Row sco = ConsoleDAL.getSeminarLicenseByURL(ctx, scoParams[1]);

                    quota.set(AclQuota.ID, sco.getId(Sco.ID));

                    quota.set(AclQuota.DATE_BEGIN, quotaEle.getChildText(AclQuota.DATE_BEGIN));
                    quota.set(AclQuota.DATE_END, quotaEle.getChildText(AclQuota.DATE_END));

                    aclTypeDesc = "seminar";
                } else if(aclType.startsWith("vcsco::")) {
                    aclType.split("::");

                    Row sco = ConsoleDAL.getVCNamedLicenseSco(ctx);

                    quota.set(AclQuota.ID, sco.getId(Sco.ID));

                    quota.set(AclQuota.DATE_BEGIN, quotaEle.getChildText(AclQuota.DATE_BEGIN));
                    quota.set(AclQuota.DATE_END, quotaEle.getChildText(AclQuota.DATE_END));

                    aclTypeDesc = "licensedvc";
                } else {
                    throw new StatusException.Invalid.Format("license", 0);
                }

                quota.set(AclQuota.QUOTA_ID, quotaEle.getAttributeValue(AclQuota.QUOTA_ID));

                quota.set(AclQuota.LIMIT, quotaEle.getAttributeValue(AclQuota.LIMIT));
                String softLimitValue = quotaEle.getAttributeValue(AclQuota.SOFT_LIMIT);
                if ("1000000000".equals(softLimitValue)) {
                    softLimitValue = "100000000000";
                }
                quota.set(AclQuota.SOFT_LIMIT, softLimitValue);

                //Add email/login notification thresholds for the specific quotas manually
                if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NUM_OF_MEMBERS)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_NUM_OF_MEMBERS);
                    quota.set(AclQuota.LOGIN_NOTIF, true);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, true);
                    // For the authors group, the member-count quota is set to unlimited for both
                    // limits, overriding the license values.
                    if (aclTypeDesc.equals(Principal.TYPE_AUTHORS)) {
                        quota.set(AclQuota.LIMIT, AclQuota.ENUM_QUOTA_VALUES_UNLIMITED);
                        quota.set(AclQuota.SOFT_LIMIT, AclQuota.ENUM_QUOTA_VALUES_UNLIMITED);
                    }
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_CONCURRENT_USER_PER_MEETING)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_CONC_USERS_PER_MEETING);
                    quota.set(AclQuota.LOGIN_NOTIF, false);
                    quota.set(AclQuota.EMAIL_NOTIF, false);
                    quota.set(AclQuota.MONTHLY_EMAILS, true);
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_LIVE_USER)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_CONC_MEETING_USERS_PER_ACCOUNT);
                    quota.set(AclQuota.LOGIN_NOTIF, false);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, true);
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_TRAINING_USER)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_CONC_TRAINING_USERS);
                    quota.set(AclQuota.LOGIN_NOTIF, true);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, true);
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_LIVE_OVERAGE)) {
                    // Live overage is the one type given an absolute threshold rather than a
                    // percentage.
                    quota.set(AclQuota.THRESHOLD_ABSOLUTE, ConfigProperty.THRESHOLD_BURST_PACK);
                    quota.set(AclQuota.LOGIN_NOTIF, true);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, true);
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_HARD_DISK)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_PCT_HARD_DISK);
                    quota.set(AclQuota.LOGIN_NOTIF, false);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, false);
                } else if(quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_MP4_CONVERSION_PACKS)) {
                    quota.set(AclQuota.THRESHOLD_PCT, ConfigProperty.THRESHOLD_PCT_MP4_CONVERSION_PACK);
                    quota.set(AclQuota.LOGIN_NOTIF, false);
                    quota.set(AclQuota.EMAIL_NOTIF, true);
                    quota.set(AclQuota.MONTHLY_EMAILS, false);
                } else {
                    //by default the threshold percent is 100%
                    quota.set(AclQuota.THRESHOLD_PCT, 100L);
                    quota.set(AclQuota.LOGIN_NOTIF, false);
                    quota.set(AclQuota.EMAIL_NOTIF, false);
                    quota.set(AclQuota.MONTHLY_EMAILS, false);
                }

                // Threshold entries are removed after each quota, including when updateQuota
                // returned early for a skipped quota type.
                updateQuota(ctx, quota, accountInfo, aclTypeDesc);
                ACLDAL.removeThresholdEntries(ctx, quota);

            } catch(StatusException.NoData e) {
                //don't throw the exception and continue inserting the rest
            }
        }

        //update the current usage for the burst pack if it is enabled
        try {
            // Runs after the loop, so the scan sees the overage quota just written; a missing
            // overage quota row also lands in the NoData catch.
            AclField aclField = new AclField();
            aclField.set(AclField.ID, "7");
            aclField.set(AclField.FIELD_ID, FieldName.AF_BURST_PACK_ENABLED);
            Row burstPackEnabled = ctx.fetch(aclField);

            if (burstPackEnabled.getBoolean(AclField.VALUE)) {
                AclQuota bpQuota = new AclQuota();
                bpQuota.set(AclQuota.ID, "7");
                bpQuota.set(AclQuota.QUOTA_ID, AclQuota.TYPE_LIVE_OVERAGE);
                Row bpInfo = ctx.fetch(bpQuota);

                QuotaManager.scanBurstPackUsage(ctx, bpInfo.getId(AclQuota.ID), bpInfo);
            }
        } catch (StatusException.NoData nex) {
            //do nothing if the burst pack field does not exist
        }
    }

    /**
     * Writes ACL entries from the license: each names the object the right is on, the group
     * receiving it and the permission.
     */
    private static void handleAclEntries(Context ctx, List<Element> aclEntries) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        for(Iterator<Element> iter = aclEntries.iterator(); iter.hasNext(); ) {
            Element aclEntryEle = iter.next();
            AclEntry entry = new AclEntry();

            String aclType = aclEntryEle.getChildText("acl-type");

            // The first lookup finds the object the entry is on: account 7, a group by
            // principal-<type>, or a tree by tree-<type>. If it is missing, the element is logged
            // and skipped.
            try {
                if(aclType.equals("account") ) {
                    entry.set(AclEntry.ID, "7");
                } else if(aclType.startsWith("principal-")) {
                    String principalType = aclType.substring("principal-".length());

                    Principal principal = new Principal();
                    principal.set(Principal.TYPE, principalType);

                    Row group = PrincipalManager.getGroupByType(ctx, principal.getString(Principal.TYPE),
                            account.getId(Account.ID));

                    entry.set(AclEntry.ID, group.getId(Principal.ID));
                } else if(aclType.startsWith("tree-")) {
                    String treeType = aclType.substring("tree-".length());

                    Row tree = ScoManager.getTreeByType(ctx, treeType, account.getId(Account.ID));

                    entry.set(AclEntry.ID, tree.getId(Tree.ID));
                } else {
                    throw new StatusException.Invalid.Format("license", 0);
                }
            } catch(StatusException.NoData e) {
                logger.info("ConsoleManager: cannot set permission for " + aclType);
                continue;
            }

            // The second lookup finds the group being granted; if it is missing, nothing is
            // written for this element.
            String principalType = aclEntryEle.getChildText("principal-type");

            try {
                Principal principal = new Principal();
                principal.set(Principal.TYPE, principalType);

                Row group = PrincipalManager.getGroupByType(ctx, principal.getString(Principal.TYPE), account.getId(Account.ID));

                entry.set(AclEntry.PRINCIPAL_ID, group.getId(Principal.ID));
                entry.set(AclEntry.PERMISSION, aclEntryEle.getChildText("permission-id"));
                ctx.update(entry);

                //check to see if this entry is for seminar admins and permission AUTHOR_EVENT_ADMIN
                //then create event user folders for the admins with that permission
                if (Principal.TYPE_SEMINAR_ADMINS.equals(principalType)
                      && aclEntryEle.getChildText("permission-id").equals(AclEntry.AUTHOR_EVENT_ADMIN)
                      && aclType.equals("account")) {
                      updateUserFoldersForSeminarAdmins(ctx, account);
                }
            } catch(StatusException.NoData e) {
                logger.info("ConsoleManager: cannot set permission for " + principalType);
            }
        }
    }

    /**
     * Creates, updates or disables the account's primary groups from the license principals
     * section.
     */
    private static void handlePrimaryPrincipals(Context ctx, List<Element> principals) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        // Holds types already applied from an enabled element, so a later element of the same type
        // is skipped. Disabled elements are not recorded, so an enabled element after them is
        // still applied.
        Set<String> enabledPrimaryTypes = new HashSet<String>();
        for(Iterator<Element> iter = principals.iterator(); iter.hasNext(); ) {
            Element prEle = iter.next();

            if (enabledPrimaryTypes.contains(prEle.getAttributeValue(Principal.TYPE)))
                continue;

            try {
                Row pr = PrincipalManager.getGroupByType(ctx, prEle.getAttributeValue(Principal.TYPE),
                        account.getId(Account.ID));

                // Disabled means a disabled child with non-empty text. An existing group is marked
                // disabled and, for the named VC and named webinar groups, shortcuts its members
                // no longer need are removed.
                if (prEle.getChildren(Principal.DISABLED).size() > 0
                        && prEle.getChildText(Principal.DISABLED) != null
                        && prEle.getChildText(Principal.DISABLED).length()>0) {
                    ctx.update(new Principal(pr.getId(Principal.ID)).set(Principal.DISABLED, true));

                    if (pr.getString(Principal.TYPE).equalsIgnoreCase(Principal.TYPE_NAMED_VC_ADMINS) ||
                        pr.getString(Principal.TYPE).equalsIgnoreCase(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
                        pr.getString(Principal.TYPE).equalsIgnoreCase(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
                        pr.getString(Principal.TYPE).equalsIgnoreCase(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
                        pr.getString(Principal.TYPE).equalsIgnoreCase(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) ){
                        //if this is a disabled "named vc admins", "named webinar admins" group
                        //cleanup the related sco shortcuts for the users
                        deleteScoShortcutsForDisabledGroup(ctx, pr.getId(Principal.ID), pr.getString(Principal.TYPE));
                    }
                    continue;
                } else {
                    enabledPrimaryTypes.add(prEle.getAttributeValue(Principal.TYPE));
                }

                // Only descriptive fields are updated on an existing group; its type and account
                // stay as stored.
                Principal updatedPr = new Principal();
                updatedPr.set(Principal.ID, pr.getId(Principal.ID));
                updatedPr.set(Principal.NAME, prEle.getChildText(Principal.NAME));
                updatedPr.set(Principal.IS_PRIMARY, prEle.getAttributeValue(Principal.IS_PRIMARY));
                updatedPr.set(Principal.IS_HIDDEN, prEle.getAttributeValue(Principal.IS_HIDDEN));
                updatedPr.set(Principal.HAS_CHILDREN, prEle.getAttributeValue(Principal.HAS_CHILDREN));
                updatedPr.set(Principal.DESCRIPTION, prEle.getChildText(Principal.DESCRIPTION));
                updatedPr.set(Principal.LOGIN, prEle.getChildText(Principal.LOGIN));

                ctx.update(updatedPr);
            } catch(StatusException.NoData e) {
                // For a missing group, disabled elements are skipped; enabled ones are created on
                // a new ACL node under 7, whose id becomes the principal id.
                if (prEle.getChildren(Principal.DISABLED).size() > 0
                        && prEle.getChildText(Principal.DISABLED) != null
                        && prEle.getChildText(Principal.DISABLED).length()>0) {
                    continue;
                }

                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, "7");
                ctx.update(acl);

                Principal pr = new Principal();
                pr.set(Principal.ID, acl);
                pr.set(Principal.NAME, prEle.getChildText(Principal.NAME));
                pr.set(Principal.TYPE, prEle.getAttributeValue(Principal.TYPE));
                pr.set(Principal.IS_PRIMARY, prEle.getAttributeValue(Principal.IS_PRIMARY));
                pr.set(Principal.IS_HIDDEN, prEle.getAttributeValue(Principal.IS_HIDDEN));
                pr.set(Principal.HAS_CHILDREN, prEle.getAttributeValue(Principal.HAS_CHILDREN));
                pr.set(Principal.ACCOUNT_ID, "7");
                pr.set(Principal.DESCRIPTION, prEle.getChildText(Principal.DESCRIPTION));
                pr.set(Principal.LOGIN, prEle.getChildText(Principal.LOGIN));
                ctx.update(pr);
                enabledPrimaryTypes.add(prEle.getAttributeValue(Principal.TYPE));
            }
        }
    }

    /**
     * Disables, refreshes or creates the account trees listed in the license.
     */
    private static void handleTrees(Context ctx, List<Element> trees) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        for(Iterator<Element> iter = trees.iterator(); iter.hasNext(); ) {
            Element treeEle = iter.next();

            // Existing trees are disabled, or re-enabled with the license URL path and name;
            // missing trees are created unless marked disabled.
            try {
                Row sco = AccountManager.getAccountTree(ctx, account.getId(Account.ID),
                      treeEle.getAttributeValue(Tree.TYPE));

                if (treeEle.getChildren(Sco.DISABLED).size() > 0
                  && treeEle.getChildText(Sco.DISABLED) != null
                  && treeEle.getChildText(Sco.DISABLED).length() > 0) {
                    ctx.update(new Sco(sco.getId(Sco.ID)).set(Sco.DISABLED, true));
                    continue;
                }

                // update the tree url path
                ConsoleDAL.updateScoURLPath(ctx, sco.getId(Sco.ID), treeEle.getChildText(Sco.URL));

                Sco treeFolder = new Sco();
                treeFolder.set(Sco.ID, sco.getId(Sco.ID));
                treeFolder.set(Sco.NAME, treeEle.getChildText(Sco.NAME));
                treeFolder.set(Sco.DISABLED, false);
                ctx.update(treeFolder);
            } catch(StatusException.NoData e) {
                if (treeEle.getChildren(Sco.DISABLED).size() > 0
                  && treeEle.getChildText(Sco.DISABLED) != null
                  && treeEle.getChildText(Sco.DISABLED).length() > 0) {
                    continue;
                }

                // A new tree needs an ACL node under 7, a tree-type sco using that node's id, and
                // a tree row with the same id, written in that order.
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, "7");
                ctx.update(acl);

                Sco treeFolder = new Sco();
                treeFolder.set(Sco.ID, acl);
                treeFolder.set(Sco.NAME, treeEle.getChildText(Sco.NAME));

                treeFolder.set(Sco.ACCOUNT_ID, "7");
                treeFolder.set(Sco.FOLDER_ID, "7");
                treeFolder.set(Sco.TYPE, Sco.TYPE_TREE);

                treeFolder.set(Sco.ICON, treeEle.getAttributeValue(Sco.ICON));
                treeFolder.set(Sco.URL, treeEle.getChildText(Sco.URL));
                ctx.update(treeFolder);

                Tree tree = new Tree();
                tree.set(Tree.ID, acl);
                tree.set(Tree.NAME, treeEle.getChildText(Tree.NAME));
                tree.set(Tree.PHYSICAL_PATH, treeEle.getChildText(Tree.PHYSICAL_PATH));
                tree.set(Tree.ACCOUNT_ID, "7");
                tree.set(Tree.TYPE, treeEle.getAttributeValue(Tree.TYPE));
                ctx.update(tree);
            }
        }
    }

    /**
     * Schedules the account expiry reminder from the stored expiry date, plus the concurrent
     * learner reminder and the monthly mail, for account 7.
     */
    private static void handleActions(Context ctx) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        Row accountInfo = ctx.fetch(account);

        BatchManager.scheduleAccountExpiryReminder(ctx, accountInfo.getId(Account.ID),
                accountInfo.getDate(Account.DATE_EXPIRED));
        BatchManager.scheduleConcLearnerReminder(ctx, accountInfo.getId(Account.ID));
        BatchManager.scheduleMonthlyMail(ctx, accountInfo.getId(Account.ID));
    }

    /**
     * Creates or refreshes shortcut folders and returns a map from each element's tree id
     * attribute to its folder id.
     */
    private static Map handleScoShortcuts(Context ctx, List<Element> shortcuts) throws Exception {
        Map results = new HashMap();
        Account account = new Account();
        account.set(Account.ID, "7");

        for(Iterator<Element> iter = shortcuts.iterator(); iter.hasNext(); ) {
            Element shortcutEle = iter.next();

            try {
                // An existing shortcut of this type is disabled and left out of the result map if
                // the element says so; otherwise its URL path and name are refreshed and it is
                // mapped.
                Id sco = ConsoleDAL.getShortcutScoByType(ctx, shortcutEle.getAttributeValue( Sco.TYPE), "7");

                if (shortcutEle.getChildren(Sco.DISABLED).size() > 0
                  && shortcutEle.getChildText(Sco.DISABLED) != null
                  && shortcutEle.getChildText(Sco.DISABLED).length() > 0) {
                    ctx.update(new Sco(sco).set(Sco.DISABLED, true));
                    continue;
                }

                // update the sco url path
                ConsoleDAL.updateScoURLPath(ctx, sco, shortcutEle.getChildText(Sco.URL));

                Sco folder = new Sco();
                folder.set(Sco.ID, sco);
                // The name is a localization key built from the type attribute; type t1 yields
                // {tree-type-t1}.
                folder.set(Sco.NAME, "{tree-type-" + shortcutEle.getAttributeValue( ScoShortcut.TYPE) + "}");
                ctx.update(folder);
                results.put(shortcutEle.getAttributeValue(Tree.ID), sco);

             } catch(StatusException.NoData e) {
                if (shortcutEle.getChildren(Sco.DISABLED).size() > 0
                  && shortcutEle.getChildText(Sco.DISABLED) != null
                  && shortcutEle.getChildText(Sco.DISABLED).length() > 0) {
                    continue;
                }

                // A missing shortcut is created under the account tree matching its type: shared
                // templates under the meeting tree, shared training templates under the course
                // tree. Other types are a Format error.
                ScoShortcut shortcut = new ScoShortcut();
                shortcut.set(ScoShortcut.ACL_ID, account.getId(Account.ID));
                shortcut.set(ScoShortcut.TYPE, shortcutEle.getAttributeValue( ScoShortcut.TYPE));

                String treeType = null;

                if(Tree.TYPE_SHARED_TEMPLATES.equals(shortcut.getString(ScoShortcut.TYPE))) {
                    treeType = Tree.TYPE_MEETING;
                } else if(Tree.TYPE_SHARED_TRAINING_TEMPLATES.equals(shortcut.getString(ScoShortcut.TYPE))) {
                    treeType = Tree.TYPE_COURSE;
                } else if(Tree.TYPE_MY_SCO.equals(shortcut.getString(ScoShortcut.TYPE))) {
                    //missing my-sco shortcuts are not recreated from the license
                    continue;
                } else {
                    throw new StatusException.Invalid.Format(ScoShortcut.TYPE, 0);
                }

                Row tree = AccountManager.getAccountTree(ctx, account.getId(Account.ID), treeType);

                // The folder's id is a new ACL node under the tree, and the shortcut record then
                // points at that folder.
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, tree.getId(Sco.ID));
                ctx.update(acl);

                Sco folder = new Sco();
                folder.set(Sco.ID, acl);
                folder.set(Sco.NAME, "{tree-type-" + shortcut.getString(ScoShortcut.TYPE) + "}");

                folder.set(Sco.ACCOUNT_ID, tree.getId(Sco.ACCOUNT_ID));
                folder.set(Sco.FOLDER_ID, tree.getId(Sco.ID));
                folder.set(Sco.TYPE, Sco.TYPE_FOLDER);

                folder.set(Sco.ICON, Sco.ICON_FOLDER);
                folder.set(Sco.URL, shortcutEle.getChildText(Sco.URL));
                ctx.update(folder);

                shortcut.set(ScoShortcut.SCO_ID, folder.getId(Sco.ID));
                ctx.update(shortcut);

                results.put(shortcutEle.getAttributeValue(Tree.ID), folder.getId(Sco.ID));
            }
        }

        return results;
    }

    /**
     * Creates or refreshes the template scos inside the shortcut folders made by
     * handleScoShortcuts.
     */
    private static void handleScoTemplates(Context ctx, Map shortcuts, List<Element> scos) throws Exception {
        Account account = new Account();
        account.set(Account.ID, "7");

        for(Iterator<Element> iter = scos.iterator(); iter.hasNext(); ) {
            Element scoEle = iter.next();

            try {
                // Templates are found by URL; an existing one is disabled, or has its name, type,
                // source and icon refreshed.
                Id scoId = ctx.fetch(new Sco().set(Sco.URL, scoEle.getChildText(Sco.URL))).getId(Sco.ID);

                if (scoEle.getChildren(Sco.DISABLED).size() > 0
                  && scoEle.getChildText(Sco.DISABLED) != null
                  && scoEle.getChildText(Sco.DISABLED).length() > 0) {
                    ctx.update(new Sco(scoId).set(Sco.DISABLED, true));
                    continue;
                }

                Sco sco = new Sco(scoId);
                sco.set(Sco.NAME, scoEle.getChildText(Sco.NAME));
                sco.set(Sco.TYPE, scoEle.getAttributeValue(Sco.TYPE));
                // update the source-id; the folder-id is left unchanged
                sco.set(Sco.SOURCE_ID, scoEle.getAttributeValue(Sco.SOURCE_ID));
                sco.set(Sco.ICON, scoEle.getAttributeValue(Sco.ICON));
                ctx.update(sco);
            } catch(StatusException.NoData e) {
                if (scoEle.getChildren(Sco.DISABLED).size() > 0
                  && scoEle.getChildText(Sco.DISABLED) != null
                  && scoEle.getChildText(Sco.DISABLED).length() > 0) {
                    continue;
                }

                // A new template goes into the folder mapped for its tree id. A tree id with no
                // entry, such as one whose shortcut was disabled, gives a null parent.
                Id parent = (Id)shortcuts.get(scoEle.getAttributeValue(Tree.ID));
                Acl acl = new Acl();
                acl.set(Acl.PARENT_ID, parent);
                ctx.update(acl);

                Sco sco = new Sco(acl.getId(Acl.ID));
                sco.set(Sco.NAME, scoEle.getChildText(Sco.NAME));
                sco.set(Sco.TYPE, scoEle.getAttributeValue(Sco.TYPE));

                sco.set(Sco.FOLDER_ID, parent);
                sco.set(Sco.ACCOUNT_ID, "7");

                sco.set(Sco.SOURCE_ID, scoEle.getAttributeValue(Sco.SOURCE_ID));
                sco.set(Sco.ICON, scoEle.getAttributeValue(Sco.ICON));
                sco.set(Sco.URL, scoEle.getChildText(Sco.URL));
                sco.set(Sco.VERSION, scoEle.getAttributeValue(Sco.VERSION));
                ctx.update(sco);

                // When the template names a source, that source's ACL fields are copied onto the
                // new sco.
                if(!sco.isNull(Sco.SOURCE_ID)) {
                    AclManager.copyAclFields(ctx, sco.getId(Sco.SOURCE_ID), sco.getId(Sco.ID));
                }
            }
        }
    }

    /**
     * Merges a license quota with the stored one, keeping current usage, and records history when
     * limits change.
     */
    private static void updateQuota(Context ctx, AclQuota quota, Row accountInfo, String aclType) throws Exception
    {
        //these quota types are not updated from the license
        if(quota.contains(AclQuota.QUOTA_ID)) {
            String quota_id = quota.getString(AclQuota.QUOTA_ID);

            // These types return before any write, though handleQuotas still removes their
            // threshold entries afterwards.
            if( (AclQuota.TYPE_AUTHOR.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_DOWNLOAD.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_USER.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_COURSE.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_ARCHIVE.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_BROADCAST.equalsIgnoreCase(quota_id)) ||
                    (AclQuota.TYPE_LIVE_BILLABLE_MINUTES.equalsIgnoreCase(quota_id))) {
                return;
            }
        }

        // Missing dates default to the account creation date and the fixed end date
        // AclQuota.QUOTA_END_DATE.
        if(!quota.contains(AclQuota.DATE_BEGIN) || quota.isNull(AclQuota.DATE_BEGIN)) {
            quota.set(AclQuota.DATE_BEGIN, accountInfo.getDate(Account.DATE_CREATED));
        }

        if(!quota.contains(AclQuota.DATE_END) || quota.isNull(AclQuota.DATE_END)) {
            quota.set(AclQuota.DATE_END, AclQuota.QUOTA_END_DATE);
        }

        Row quotaInfo = new AclQuota();

        boolean newQuota = false;

        try {
            // For an existing quota, a new limit below current usage is refused with NoQuota,
            // except for live overage, bandwidth and hard disk. Used 120 with limit 100 on a
            // member quota fails; the same numbers on hard disk pass.
            quotaInfo = ctx.fetch(quota);

            if(quota.contains(AclQuota.LIMIT)) {
                long limit = quota.getLong(AclQuota.LIMIT);
                if((quotaInfo.getLong(AclQuota.USED) > limit)
                        && !AclQuota.TYPE_LIVE_OVERAGE.equalsIgnoreCase(quota.getString(AclQuota.QUOTA_ID))
                        && !AclQuota.TYPE_BANDWIDTH.equalsIgnoreCase(quota.getString(AclQuota.QUOTA_ID))
                        && !AclQuota.TYPE_HARD_DISK.equalsIgnoreCase(quota.getString(AclQuota.QUOTA_ID))) {
                    logger.info("ConsoleManager License limit for quota " + quotaInfo.getString(AclQuota.ID) + "(" +
                          aclType + ") is " + limit + " but the amount used is " + quotaInfo.getLong(AclQuota.USED) +
                          ".  Previous limit was " + quotaInfo.getString(AclQuota.LIMIT));
                    throw new StatusException.NoAccess.NoQuota(quota.getString(AclQuota.QUOTA_ID), aclType);
                }

                // This runs after the usage check, so a negative limit with usage 0 already fails
                // there as NoQuota unless the type is one of the three exempt ones.
                if(limit < 0) {
                    throw new StatusException.Invalid.ValueGreaterThanOrEqual(quota.realName(AclQuota.LIMIT), 0, 0L);
                }
            } else {
                // A license with no limit keeps the stored one.
                quota.set(AclQuota.LIMIT, quotaInfo.getLong(AclQuota.LIMIT));
            }
        } catch(StatusException.NoData e) {
            // A new quota starts with usage 0 and skips the history step below.
            quotaInfo.set(AclQuota.DATE_BEGIN, ctx.getDate());
            quotaInfo.set(AclQuota.USED, 0L);
            newQuota = true;
        }

        //for concurrent and signed-in users, don't readjust the soft limit
        if(!AclQuota.TYPE_CONCURRENT_USER_PER_MEETING.equalsIgnoreCase(quota.getString(AclQuota.QUOTA_ID)) &&
           !AclQuota.TYPE_LIVE_USER.equalsIgnoreCase(quota.getString(AclQuota.QUOTA_ID))) {
            // For other types, a soft limit present on the quota is reset to the hard limit, so
            // the soft value set in handleQuotas survives only for the two types above.
            if(quota.contains(AclQuota.SOFT_LIMIT)) {
                quota.set(AclQuota.SOFT_LIMIT, quota.getLong(AclQuota.LIMIT));
            }
        }

        // Usage is carried over from the stored row, so the write does not reset it.
        quota.set(AclQuota.USED, quotaInfo.getLong(AclQuota.USED));

        if(!newQuota) {
            if((quotaInfo.getLong(AclQuota.LIMIT) != quota.getLong(AclQuota.LIMIT) ||
                    quotaInfo.getLong(AclQuota.SOFT_LIMIT) != quota.getLong(AclQuota.SOFT_LIMIT))) {
                //there has been a change in the quotas, and we need to copy the quota to acl-quota-history table
                QuotaManager.updateAclQuotaHistory(ctx, quotaInfo);
            }
        }

        //if this is a montly quota, let QuotaManager do its thing
        if(QuotaManager.isMonthlyQuota(ctx, quota.getString(AclQuota.QUOTA_ID))) {
            QuotaManager.updateMonthlyQuota(ctx, quota);
        } else {
            ctx.update(quota);
        }
    }

    /**
     * Replaces this host's serverconfig entry in the SERVERSTATS local cache with a new
     * ServerConfig(true); when that cache does not exist, nothing happens.
     */
    private static void refreshServerConfigs(long hostId) throws Exception {
        Cache cache;
        Key key;
        cache = LocalCacheManager.getCache("SERVERSTATS");
        key = new ServerConfigKey( "serverconfig", hostId);
        if (cache != null) {
            ServerConfig conf = new ServerConfig(true);
            cache.put(key, conf);
        }
    }

    /**
     * Turns branch-index text into an int. Non-numeric or missing text, which Integer.parseInt
     * rejects, becomes a Format status with subcode 1.
     */
    private static int parseBranchIndex(String branchIndexString) throws Exception {
        try {
            int branchIndex = Integer.parseInt(branchIndexString);
            return branchIndex;
        } catch (NumberFormatException e) {
            throw new StatusException.Invalid.Format("branch-index", 1);
        }
    }

   /**
    * Brings the pending synchronization action of the sco in the request in line with the current
    * schedule settings, through updateSchedule.
    */
   private static class ScheduleSynchronization extends ActionHandler {
      @Override
      public String getName() {
         return ("schedule-synchronization");
      }

      @Override
      public int getUpdate() {
         return (0);
      }

      @Override
      public long getAccess() {
         return (5L);
      }

      @Override
      public String getModuleId() {
         return ("CONSOLE");
      }

      @Override
      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
         Sco sco = new Sco(req);
         updateSchedule(ctx, sco.getString(Sco.ID));
      }
   }

    /**
     * Creates, updates or completes the build action for a sco from the dssync settings in section
     * main.
     */
    public static void updateSchedule(Context ctx, String scoId) throws StatusException, SyncException {
        // Reads dssync-scheduled-start-time, dssync-interval and dssync-scheduled; absent settings
        // leave empty strings and false.
        Rows settingsRows = SyncService.getConfigSettings("main", ctx);
        String startTime = new String();
        String interval = new String();
        boolean scheduled = false;
        Iterator<Row> settingsIter = null;
        // Failures while iterating are wrapped as SyncException so callers get one exception type.
        try {
            settingsIter = settingsRows.iterator();
        } catch(Exception exp) {
            throw new SyncException(exp);
        }
        while(settingsIter != null && settingsIter.hasNext()) {
            Row nextSetting = settingsIter.next();
            if(nextSetting.contains("name") && nextSetting.getString("name").equals("dssync-scheduled-start-time")) {
                startTime = nextSetting.getString("value");
            } else if(nextSetting.contains("name") && nextSetting.getString("name").equals("dssync-interval")) {
                interval = nextSetting.getString("value");
            } else if(nextSetting.contains("name") && nextSetting.getString("name").equals("dssync-scheduled")) {
                scheduled = nextSetting.getBoolean("value");
            }
        }
        Map<String, String[]> params = new HashMap<String, String[]>();

        params.put(Action.ACL_ID, new String[] { scoId });
        params.put("filter-status", new String[] { Action.STATUS_NEW });
        String actionId = null;
        // Only the first new action for this sco is considered; any others are left alone.
        Rows resp = (Rows)SyncServiceSupport.invokeAction(ctx, "action-info", params, "action-info");
        Iterator<Row> rowIter;
        try {
            rowIter = resp.iterator();
        } catch(Exception e) {
            throw new SyncException(e);
        }
        if(rowIter.hasNext()) {
            Row actionRow = rowIter.next();
            actionId = actionRow.getString(Action.ID);
        }

        params.clear();
        // Not scheduled with a pending action marks it complete. Scheduled creates a build action,
        // or updates the pending one, with the start time and interval. Not scheduled with none
        // pending does nothing.
        if(!scheduled && actionId != null) {
            params.put(Action.ID, new String[] { actionId });
            params.put(Action.STATUS, new String[] { Action.STATUS_COMPLETE });
        } else if(scheduled) {
            params.put(Action.ACL_ID, new String[] { scoId });
            params.put(Action.TYPE, new String[] { Action.TYPE_BUILD });
            params.put(Action.DATE_SCHEDULED, new String[] { startTime });
            params.put(Action.SCHEDULE, new String[] { interval });
            if(actionId != null) {
                params.put(Action.ID, new String[] { actionId });
            }
        }
        if(scheduled || actionId != null) {
            SyncServiceSupport.invokeAction(ctx, "action-update", params);
        }
    }

    /**
     * Logs the call, checks permission on the caller's account, then calls
     * Main.requestShutdown(0).
     */
    private static class Shutdown extends ActionHandler {
        @Override
        public String getName()
        {
            return("shutdown");
        }

        @Override
        public int getUpdate()
        {
            return(0);
        }

        @Override
        public long getAccess()
        {
            return(5L);
        }

        @Override
        public String getModuleId()
        {
            return("CONSOLE");
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            logger.info("ConsoleManager.shutdown invoked.");

            ctx.checkPermissions(1073741824L, ctx.getAccount());

            Main.requestShutdown(0);
        }
    }

    // Create any required named vc license folders
    private static void handleAccountVcFolders(Context ctx, List<Element> vcFolders) throws Exception {
        try {
            // Folders go under the course tree of account 7; a NoAccess status skips the whole
            // section without an error.
            Row vcTreeInfo = ScoManager.getTreeByType(ctx, Tree.TYPE_COURSE, new Account().set(Account.ID,
                  "7").getId(Account.ID));
            for(Iterator<Element> iter = vcFolders.iterator(); iter.hasNext(); ) {
                Element scoEle = iter.next();
                String url = scoEle.getChildText(Sco.URL);
                try {
                    // The existence check takes no URL, so once any named VC license sco exists,
                    // no element creates another.
                    ConsoleDAL.getVCNamedLicenseSco(ctx);
                } catch (StatusException.NoData nex) {
                    Map<String,String[]> map = new HashMap<String,String[]>();
                    String folderId = String.valueOf(vcTreeInfo.getId(Tree.ID).getDatabaseId());
                    map.put(Sco.FOLDER_ID, new String[] { folderId });
                    map.put(Sco.TYPE, new String[] { Sco.TYPE_NAMEVC_LICENSE });
                    map.put(Sco.NAME, new String[] { scoEle.getChildText(Field.NAME) });
                    map.put(Sco.URL, new String[] { url });
                    ActionRequest req = new ActionRequest(map, ctx);
                    ActionResponse resp = new ActionResponse();

                    ctx.dispatch("sco-update", req, resp);
                }
            }
        } catch (StatusException.NoAccess noAccess) {
        }

    }

    /**
     * Creates missing user event folders for seminar admins, only when the account has a user
     * events tree.
     */
    private static void updateUserFoldersForSeminarAdmins(Context ctx, Account account)
    {
        // Every exception, including failed folder writes, is ignored, so this step never stops
        // the license update.
        try {
            // only needed when the account has a user events tree
            if (PrincipalManager.checkForUserEventsTree(ctx, account.getId(Account.ID))) {
                // get the seminar admins group
                Row groupInfo = PrincipalDAL.getGroupByType(ctx, Principal.TYPE_SEMINAR_ADMINS, account.getId(Account.ID));
                Id groupId = groupInfo.getId(Principal.ID);

                // get the seminar admins that have no user folder yet
                Rows rows = PrincipalDAL.getSeminarAdminsWithoutUserFolder(ctx, groupId, Tree.TYPE_MY_EVENTS);
                for (Iterator<Row> j = rows.iterator(); j.hasNext();) {
                    Row row = j.next();
                    Row principalInfo = ctx.fetch(new Principal(row.getId(GroupMember.PRINCIPAL_ID)));
                    ArrayList<Row> updates = new ArrayList<Row>();
                    Set<String> updateTypes = new HashSet<String>();
                    // createUserFolder collects rows into updates, which are then written in
                    // order; a failed write abandons the remaining rows for this admin only.
                    PrincipalManager.createUserFolder(ctx, groupInfo, principalInfo, updates, updateTypes);
                    try {
                        for (Iterator<Row> iterFolder = updates.iterator(); iterFolder.hasNext();) {
                            ctx.update(iterFolder.next());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // delete the shortcuts that members of a disabled named group no longer need
    private static void deleteScoShortcutsForDisabledGroup(Context ctx, Id groupId, String type) throws Exception {

       // Membership is checked against the context's account, not a fixed id.
       Id accountId = ctx.getAccount();
       Rows groupMembers = PrincipalDAL.getUserMembers(ctx, groupId);
          for (Iterator<Row> iter = groupMembers.iterator(); iter.hasNext();) {
             // NoData at any step skips only the current member; the loop moves on to the next
             // one.
             try {
                Principal curr = new Principal(ctx, iter.next());
                Id principalId = curr.getId(Principal.ID);
                // Each member's other roles are checked first, because a shortcut is kept when
                // another role still needs it.
                Boolean isTrainingManager = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId,
                      Principal.TYPE_COURSE_ADMINS);
               Boolean isEventAdmin = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId,
                     Principal.TYPE_EVENT_ADMINS);
               Boolean isWebinarManagerAdmin = PrincipalManager.isPrincipalMemberOfWebinarGroups(ctx, principalId, accountId, null);
               Boolean isSeminarAdmin = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId,
                     Principal.TYPE_SEMINAR_ADMINS);
                Boolean isMeetingHost = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId, Principal.TYPE_LIVE_ADMINS);
                Boolean isAuthor = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId, Principal.TYPE_AUTHORS);
                Boolean isNamedVCManager = PrincipalManager.isPrincipalMemberOfGroupType(ctx, principalId, accountId,
                      Principal.TYPE_NAMED_VC_ADMINS);
                // Named VC group: types -8 and -11 are removed unless the member is a training
                // manager; type -5 unless an event, webinar or seminar admin; type -1 unless a
                // training manager, meeting host or author.
                if ((type.equalsIgnoreCase(Principal.TYPE_NAMED_VC_ADMINS))) {
                   try {
                      if(!isTrainingManager) {
                         //namedvc_shortcut, vcaudience_shortcut
                          ScoDAL.deleteScoShortcutByType(ctx, principalId, -8L);
                          ScoDAL.deleteScoShortcutByType(ctx, principalId, -11L);
                       }
                   } catch (StatusException.NoData noData) {}
                   try {
                      if(!isEventAdmin && !isWebinarManagerAdmin && !isSeminarAdmin) {
                        ScoDAL.deleteScoShortcutByType(ctx, principalId, -5L);
                     }
                   } catch (StatusException.NoData noData) {}
                   try {
                      if(!isTrainingManager && !isMeetingHost && !isAuthor) {
                         ScoDAL.deleteScoShortcutByType(ctx, principalId, -1L);
                      }
                   } catch (StatusException.NoData noData) { }

                } else { // named webinar admins group
                   // Named webinar group: type -5 is removed unless the member is an event admin,
                   // a named VC manager or a seminar admin.
                   try {
                    if(!isEventAdmin && !isNamedVCManager && !isSeminarAdmin) {
                       ScoDAL.deleteScoShortcutByType(ctx, principalId, -5L);
                    }
                 } catch (StatusException.NoData noData) { }
                }
             } catch (StatusException.NoData noData) { }
          } //for loop ends for a given disabled group
   }

   private static class MeetingEnd extends ActionHandler {
      @Override
      public String getName()
      {
         return("meeting-end");
      }

      @Override
      public int getUpdate()
      {
         return(2);
      }

      @Override
      public long getAccess()
      {
         return(2L);
      }

      @Override
      public String getModuleId()
      {
         return("CONSOLE");
      }

      @Override
      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
      {
         // With the meeting end API disabled, the action returns without checking permissions or
         // ending anything.
         if(ConfigProperty.enableMeetingEndApi) {
            ctx.checkPermissions(1073741824L, ctx.getAccount());
            Row row = req.getRows().toList().get(0);
            // The first request row may hold at most two values; more throws TooManyParameters
            // before any meeting is touched.
            if(row.values().length > 2) {
               throw new StatusException.TooManyParameters();
            }
            // When several are sent, account id ends all meetings of the account, else sco id ends
            // one meeting, else host-name ends meetings on that host. With none, the action does
            // nothing.
            if(req.contains(Account.ID)) {
               MeetingManager.endAllMeetingsOnAccount(ctx, req, resp);
            } else if(req.contains(Sco.ID)) {
               MeetingManager.endSingleMeeting(ctx, req, resp);
            } else if(req.contains("host-name")) {
               MeetingManager.endAllMeetingsOnHost(ctx, req, resp);
            }
         }
      }
   }

   /**
    * Ends meetings on every host when the meeting end API is enabled; its module id is MEETING,
    * unlike every other handler here.
    */
   private static class MeetingEndAllHosts extends ActionHandler {
      @Override
      public String getName()
      {
         return("meeting-end-all-hosts");
      }

      @Override
      public int getUpdate()
      {
         return(2);
      }

      @Override
      public long getAccess()
      {
         return(2L);
      }

      @Override
      public String getModuleId()
      {
         return("MEETING");
      }

      @Override
      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
      {
         if(ConfigProperty.enableMeetingEndApi) {
            ctx.checkPermissions(1073741824L, ctx.getAccount());
            MeetingManager.endMeetingsOnAllHosts(ctx, req, resp);
         }
      }
   }

   /**
    * Returns the cached PPS_STORAGE_VOLUMES enum table when shared storage volumes are tracked.
    * Otherwise the response stays empty and no permission check is made.
    */
   private static class StorageVolumesList extends ActionHandler {
      @Override
      public String getName()
      {
         return ("storage-volumes-list");
      }

      @Override
      public int getUpdate()
      {
         return (1);
      }

      @Override
      public long getAccess()
      {
         return (2L);
      }

      @Override
      public String getModuleId()
      {
         return ("CONSOLE");
      }

      @Override
      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
         try {
            if (!ConfigProperty.trackSharedStorageVolumes)
               return;

            ctx.checkPermissions(1073741824L, ctx.getAccount());

            resp.add("storage-volumes", "storage-volume", ConfigProperty.enumTablesFullDataMap.get("PPS_STORAGE_VOLUMES"));
         } catch (Exception e) {
            logger.error("Exception getting storage volumes ", e);
            throw e;
         }
      }
   }

   private static class StorageVolumesUpdate extends ActionHandler {
      @Override
      public String getName()
      {
         return ("storage-volumes-update");
      }

      @Override
      public int getUpdate()
      {
         return (2);
      }

      @Override
      public long getAccess()
      {
         return (2L);
      }

      @Override
      public String getModuleId()
      {
         return ("CONSOLE");
      }

      @Override
      public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
         try {
            if (!ConfigProperty.trackSharedStorageVolumes)
               return;

            ctx.checkPermissions(1073741824L, ctx.getAccount());

            for (Iterator<Row> i = req.getRows().iterator(); i.hasNext(); ) {

               ActionRequest updateReq = new ActionRequest((ActionRequest) i.next());
               StorageVolumes storageVolumes = new StorageVolumes(updateReq);

               BackupManager backupManager = BackupManagerFactory.getBackupManager();

               // A volume counts as existing only when an id is given and the backup manager knows
               // it; every other row is treated as new.
               boolean existingVolume = storageVolumes.contains(StorageVolumes.ID)
                     && backupManager.isExists(storageVolumes.getId(StorageVolumes.ID));

               String volType = null, volStatus = null;
               // Type and status are upper-cased before validation, so lower-case input is
               // accepted and stored upper-cased.
               if (storageVolumes.contains(StorageVolumes.VOL_TYPE))
                  volType = storageVolumes.getString(StorageVolumes.VOL_TYPE).toUpperCase();
               if (storageVolumes.contains(StorageVolumes.VOL_STATUS))
                  volStatus = storageVolumes.getString(StorageVolumes.VOL_STATUS).toUpperCase();

               if (volType != null) {
                  boolean isValidVolumeType = BackupManager.isValidVolumeType(volType);
                  if (!isValidVolumeType)
                     throw new StatusException.Invalid.InvalidType(StorageVolumes.VOL_TYPE);
               }

               if (volStatus != null) {
                  boolean isValidVolumeStatus = BackupManager.isValidVolumeStatus(volStatus);
                  if (!isValidVolumeStatus)
                     throw new StatusException.Invalid.InvalidType(StorageVolumes.VOL_STATUS);
               }

               // volume order is set by the server, not by the request
               if (storageVolumes.contains(StorageVolumes.VOL_ORDER)) {
                  throw new StatusException.Invalid.IllegalOperation(StorageVolumes.VOL_ORDER, 0);
               }

               // set the volume order if new volume
               if (!existingVolume) {
                  // A new volume takes the next order after the current maximum, so a maximum of 3
                  // gives 4. The stored maximum is advanced before the storage checks below run.
                  long newVolOrder = backupManager.getMaxBackupVolumeOrder() + 1L;
                  storageVolumes.set(StorageVolumes.VOL_ORDER, newVolOrder);
                  backupManager.setMaxBackupVolumeOrder(newVolOrder);
               }

               // S3 volumes are validated by bucket name through ObjectStorageManager. Other
               // volumes are checked by the folder built from URL and prefix, which must resolve
               // to a folder.
               boolean isS3Type = BackupManager.compareStorageVolumeEnumValue(volType,
                     StorageVolumes.ENUM_TYPE.getEnumValue(StorageVolumes.TYPE_S3));
               if (isS3Type) {
                  String bucketName = storageVolumes.getString(StorageVolumes.NAME);
                  // the S3 client is made for the volume's region, as at start (validateOrInit)
                  ObjectStorageManager.init(updateReq.getStringValue(StorageVolumes.REGION));
                  boolean isValidVolume = ObjectStorageManager.validateVolume(bucketName);
                  if (!isValidVolume) {
                     logger.info("invalid storage volume: " + bucketName);
                     throw new Exception("invalid storage volume: " + bucketName);
                  }
               } else {
                  String url = storageVolumes.getString(StorageVolumes.URL);
                  String prefix = storageVolumes.getString(StorageVolumes.PREFIX);
                  String fullUrl = StorageUtil.getFilePathFromParts(url, prefix);
                  File folder = FileStorageManager.validateVolume(fullUrl);
                  if (folder == null) {
                     logger.info("invalid storage volume: " + fullUrl);
                     throw new Exception("invalid storage volume: " + fullUrl);
                  }
               }

               // Stored only after validation; each row is then pushed to every active host before
               // the next row is handled.
               ctx.update(storageVolumes);

               /* reload the enum tables on all hosts */
               Row requestMap = Row.emptyRow();
               // The reload request names only the storage volume table, so ReloadEnumTables on
               // each host reloads that single table.
               requestMap.set("table-name", "PPS_STORAGE_VOLUMES");
               ActionRequest reloadReq = new ActionRequest(requestMap, ctx);
               Rows hosts = ClusterDAL.getActiveHosts(ctx);

               for (Iterator<Row> iter = hosts.iterator(); iter.hasNext(); ) {
                  Row host = iter.next();
                  ActionResponse checkResp = ClusterHandler.callAction(ctx, host.getString(Host.NAME), host.getString(Host.TICKET), "reload-enum-tables", reloadReq);
                  // A failed reload is retried once; a second failure throws OperationCanceled,
                  // after the volume row has already been stored.
                  if (ActionResponse.OK != checkResp.getStatus()) {
                     logger.info("reload-enum-tables failed for host " +
                           host.getString(Host.NAME) + ". Status code: " + checkResp.getStatus().getCode() + ", subcode: " + checkResp.getStatus().getSubcode());

                     // Retry cache invalidation
                     logger.debug("Retrying invalidating cache on host :" + host.getString(Host.NAME));
                     checkResp = ClusterHandler.callAction(ctx, host.getString(Host.NAME), host.getString(Host.TICKET), "reload-enum-tables", reloadReq);
                     if (ActionResponse.OK != checkResp.getStatus()) {
                        logger.info("reload-enum-tables failed for host " +
                              host.getString(Host.NAME) + ". Status code: " + checkResp.getStatus().getCode() + ", subcode: " + checkResp.getStatus().getSubcode());
                        throw new StatusException.OperationCanceled();
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Every failure is logged and rethrown unchanged, so callers still get the original
            // status.
            logger.error("Exception in saving storage volume details ", e);
            throw e;
         }
      }
   }
}
