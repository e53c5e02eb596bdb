/*
 * Builds the application's model registry and preloads its enum lookup tables. init() constructs
 * one instance of each model type and discards it, so only what the constructors do matters;
 * Permission and StorageVolumes go through their boolean constructor with true. At startup every
 * enum table known to Dictionary is read through a fresh Context and cached in two static maps of
 * ConfigProperty, keyed by upper-case table name. One map holds the processed rows of each table.
 * The other holds, for tables whose primary key has type 4, a map from database id to raw row. The
 * single-table entry point lets a caller reload one table's cache later.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Init extends ActionDispatcher
{
	private static final Logger logger = LogManager.getLogger( Init.class );

	/**
	 * Each object is created only for what its constructor does. A constructor that throws, such
	 * as Preferences on an unknown locale name, aborts init() and leaves the types after it
	 * unconstructed.
	 */
	@Override
    protected void init()
        throws Exception
    {
        new AccessKey();
        new Account();
        new AccountFeature();
        new AccountPermission();
        new AccountSharedSecret();
        new AccountTOS();
        new Acl();
        new AclEntry();
        new AclField();
        new AclMultiField();
        new AclQuota();
        new AclQuotaHistory();
        new AclTag();
        new AclTeleProvider();
        new Action();
        new ActionPrincipalStatus();
        new Asset();
        new AssetEntry();
        new AssetHost();
        new AssetInteraction();
        new AssetStorageStatus();
        new AssetStorageHistory();
        new AWSServerInfo();
        new Config();
        new CQTemplate();
        new CorruptIndexHost();
        new CurrentTranscript();
        new CurrentTranscriptInteraction();
        new DorrivanAccount();
        new EmailAliasGroup();
        new EmailDetail();
        new EventDetail();
        new Field();
        new FieldName();
        new GroupMember();
        new Host();
        new LearningPath();
        new NamedVCRoom();
        new NamedWebinarLicenseAllocation();
        new PasswordHistory();
        new Permission( true );
        new Preferences();
        new Principal();
        new PrincipalTOS();
        new ProductNotification();
        new RecordingConversionJob();
        new EncoderError();
        new EncoderJobErrorRecord();
        new ReportDescriptor();
        new CampaignMap();
        new ReportExportTemplates();
        new ReportExportTemplateColumns();
        new ResumeData();
        new SAMLAssertions();
        new SAMLIDPTemplates();
        new Sco();
        new ScoActiveHost();
        new ScoAsset();
        new ScoInteraction();
        new ScoLeadCriteria();
        new ScoReceipt();
        new ScoShortcut();
        new ServiceHost();
        new StorageVolumes( true );
        new SocialTracking();
        new UserSession();
        new Session();
        new UserSessionMobileClient();
        new Tag();
        new TagGroup();
        new TeleDialInInfo();
        new TeleProfileConfNumber();
        new TeleProvider();
        new TeleProviderConfNumber();
        new TeleProviderField();
        new TeleProviderMessage();
        new TeleProviderSetting();
        new TeleUserProfile();
        new Token();
        new TrainingLicenseActivity();
        new Transcript();
        new TranscriptInteraction();
        new Tree();
        new User();
        new UserProductNotification();
        new IDPField();
        new IDPSocialProvider();
        new IDPSocialProviderDetails();
        new CloudStorProvider();
        new CloudStorRequest();
        new CloudStorProviderDetails();
        new IdentityTicket();
        new ScoActivityProgress();
        new Helpmap();
        new RefreshToken();
        
    }

	/**
	 * Loads the enum tables at start, while actions may still be registered: loading
	 * PPS_STORAGE_VOLUMES decides the storage mode (BackupManagerFactory), whose BackupManager
	 * registers its handlers when it loads.
	 */
	@Override
	protected void startup(Context ctx) throws Exception
	{
		initEnumTables();
	}
	
	 public static void initEnumTables() throws Exception {

	        // Tables load one after another. An exception from any table propagates at once, so
	        // tables already loaded keep their fresh cache entries and the rest are not loaded.
	        Iterator<Info> enumItr = Dictionary.getEnumTables().values().iterator();
	        while( enumItr.hasNext() ) {
	        	Info enumTable = enumItr.next();
	        	 initEnumTableData(enumTable);
	        }
	}
	 
	 /**
	  * Reloads the caches of the single enum table Dictionary returns for tableName, replacing its
	  * earlier entries in the same way as at startup.
	  */
	 public static void initEnumTables(String tableName) throws Exception {
			
		 Info enumTable = Dictionary.getEnumTable(tableName);
		 initEnumTableData(enumTable);
		 
	 }
	 
	 /**
	  * Each call opens its own Context and closes it in the finally block, so the context is
	  * released whether loading succeeds or fails. A failure to close is only logged, while a
	  * loading failure is logged and rethrown to the caller.
	  */
	 private static void initEnumTableData(Info enumTable) throws Exception {
		 
		Context ctx = null;
		try {
			 ctx = new Context("init-enum-table-data");

	     	 // Built fresh on every call and stored whole, so a reload replaces the table's id map
	     	 // instead of merging into the old one.
	     	 HashMap<Long, Row> tableMap = new HashMap<Long, Row>();
	       	 String tableName = ctx.getFields(enumTable).table.toUpperCase();
	        
	       	 Rows rows = enumTable.getAllEnumRows(ctx);
	       	 Rows enumTableRows = enumTable.processEnumData(rows);
	       	 // The full-data map is updated before the key check, so tables without an ID key
	       	 // still get an entry here.
	       	 // StorageVolumes gives null when no volume is tracked: then the table has no entry.
	       	 if (enumTableRows == null)
	       		 ConfigProperty.enumTablesFullDataMap.remove(tableName);
	       	 else
	       		 ConfigProperty.enumTablesFullDataMap.put(tableName, enumTableRows);
	       	 
	       	 // When the key type is not 4, enumTablesDataMap keeps whatever entry the table had
	       	 // before.
	       	 String fieldName = ctx.getFields(enumTable).primaryKey.name.toUpperCase();
	       	 int keyType = ctx.getFields(enumTable).primaryKey.type;
	       	 
	       	 // type 4 is an ID primary key
	       	 if (fieldName!=null && keyType == 4) {
	       		 logger.info("primary ID key found for table " + tableName);
	       	
		       	 // The raw rows are indexed, not the processed ones, and the key value is read
		       	 // through the lower-cased field name. If two rows share a database id, only the
		       	 // later one stays in the map.
		       	 Iterator<Row> itr = rows.iterator();	 
			        while (itr.hasNext()) {
			        	Row rowInfo = itr.next();
			         	tableMap.put(rowInfo.getId(fieldName.toLowerCase()).getDatabaseId(), rowInfo);
			        }
			        
			        ConfigProperty.enumTablesDataMap.put(tableName, tableMap);
	       	 }

         }
	     catch(Exception ex) {
		     	logger.error("error initializing enum table data " + ex);
		     	throw ex;
         }
	     finally {
	         if (ctx != null) {
	         	 try {
	         		 ctx.close();
	         		 ctx = null;
	         	 } catch (Exception e) {
	         		 logger.error("Cannot close context.", e);
	             }
	         }
         }
	 }
}
