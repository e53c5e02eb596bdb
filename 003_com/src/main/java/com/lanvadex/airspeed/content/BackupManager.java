/*
 * Holds storage-volume state in volatile static fields shared by every instance, including the
 * primary volume's row in m_primaryProps, plus overridable backup and retrieve methods whose base
 * bodies return null, false or do nothing. Static helpers check volume type and status strings
 * against the StorageVolumes enum maps and build the S3 key prefix. Three action handlers,
 * constructed once when the class loads, read m_primaryProps, require its type to be S3, and then
 * list folders, upload a zip from the S3 temp path, or undo a delete in a versioned bucket through
 * the shared m_objectStorageManager. Upload and restore accept a physical path only if it matches
 * PhysicalPathRegex and lies in the content path.
 */
package com.lanvadex.airspeed.content;

import com.adobe.connect.content.FileStorageManager;
import com.adobe.connect.content.ObjectStorageManager;
import com.amazonaws.services.s3.model.S3VersionSummary;
import com.amazonaws.services.s3.model.VersionListing;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.StorageVolumes;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupManager 
{
	private static final Logger logger = LogManager.getLogger( BackupManager.class );
	
	protected static volatile  String				m_basepath  = null;
	protected static volatile Row 					m_primaryProps = null;
	protected static volatile  String				m_primary   = null;
	/**
	 * Starts as an empty array, unlike m_backups_legacy, which starts null.
	 */
	protected static volatile  String[] 			m_backups   = new String[0];
	
	//for legacy mode
	protected static volatile  String				m_primary_legacy  = null;
	protected static volatile  Pair<Long, String>[]	m_backups_legacy;
	
	/**
	 * Plain static value kept for callers through the getter and setter; nothing here derives it.
	 */
	protected static volatile long maxVolumeOrder = 0;
	
	protected static FileStorageManager m_fileStorageManager = new FileStorageManager();
	protected static ObjectStorageManager m_objectStorageManager = new ObjectStorageManager();
	
	protected static DecimalFormat doubleFormat = new DecimalFormat("#,##0.00");
	
	public boolean validateOrInit() throws Exception
   {
		// Uses the configured shared path as the backup path.
		return validateOrInit(ConfigProperty.sharedPath);
	}
	
	public boolean validateOrInit(String backupPath) throws Exception
   {
	    return true;
	}
	
	public Rows validateOrInit(Rows rows) throws Exception
   {
	    return null;
	}
	
	public String getPrimary()
	{
		return null;
	}
	
	public Row getPrimaryVolumeDetails()
	{
		return m_primaryProps;
	}
	
	public String[] getBackups()
	{
		return null;
	}
	
	public String getBackups( int index )
	{
		return null;
	}
	
	public Row getBackupVolumeDetails( long vol ) throws Exception
	{
		return null;
	}
	
	public boolean isExists( Id vol ) throws Exception
	{
		return false;
	}
	
	public Pair<Long, File> findBackup( Context ctx, String file, Row assetRow )
	{
		return null;
	}
	
	public File findBackup( Context ctx, String file )
	{
		return null;
	}
	
	public boolean saveFolder( Context ctx, Asset asset ) throws Exception
	{
		// Short overloads supply the defaults forceBackup=false, archive=true, merge=false and
		// reach the five-argument forms.
		return saveFolder( ctx, asset, false, true, false );
	}
	
	public boolean saveFolder( Context ctx, String folder ) throws Exception
	{
		return saveFolder( ctx, folder, false, true, false );
	}
	
	public boolean saveFolder( Context ctx, Asset asset, boolean forceBackup, boolean archive ) throws Exception
	{
		return saveFolder( ctx, asset, forceBackup, archive, false );
	}
	
	public boolean saveFolder( Context ctx, String folder, boolean forceBackup, boolean archive ) throws Exception
	{
		return saveFolder( ctx, folder, forceBackup, archive, false );
	}
	
	public boolean saveFolder( Context ctx, Asset asset, boolean forceBackup, boolean archive, boolean merge ) throws Exception
	{
		return false;
	}
	
	public boolean saveFolder( Context ctx, String folder, boolean forceBackup, boolean archive, boolean merge ) throws Exception
	{
		return false;
	}
	
	public void deleteBackup( Context ctx, File ff, boolean deleteParent ) throws Exception 
	{
		
	}

    public File retrieveFile( Context ctx, File file, Row assetRow ) throws Exception 
    {
        return null;
    }
	
	public boolean retrieveFolder( Context ctx, String relativeFolderPath, Row assetRow ) throws Exception
	{
		return false;
	}
	
	public boolean retrieveFile( Context ctx, String relativeFolderPath, Row assetRow ) throws Exception
   {
		return false;
	}
	
	public boolean retrieveFolder( Context ctx, Row assetRow ) throws Exception
	{
		return false;
	}
	
	//
	// Utility functions
	//

	public static boolean compareStorageVolumeEnumValue(String value, long enumValue)
	{
		// Treats the numeric enum value as a single character code and compares
		// case-insensitively, e.g. enumValue 65 gives "A", so both "a" and "A" match.
		String getChar = Character.toString((char)enumValue);
		return value.equalsIgnoreCase(getChar);
	}
	
	public static boolean isValidVolumeType(String volType)
	{
		// A type is valid when any value in the ENUM_TYPE map, read as a character code, equals
		// volType; an unknown or empty string returns false.
		Iterator iter = StorageVolumes.ENUM_TYPE.getMap().values().iterator();
		while ( iter.hasNext() )
		{
			long type = ((Long)iter.next()).longValue();
			
			if (compareStorageVolumeEnumValue(volType, type))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isValidVolumeStatus(String volStatus)
	{
		Iterator iter = StorageVolumes.ENUM_STATUS.getMap().values().iterator();
		while ( iter.hasNext() )
		{
			long status = ((Long)iter.next()).longValue();
			if (compareStorageVolumeEnumValue(volStatus, status))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public Rows getAllBackupVolumes()
	{
		// Returns the cached rows of the storage-volumes enum table, or null when that table was
		// not loaded into the map.
		if (ConfigProperty.enumTablesFullDataMap.containsKey("PPS_STORAGE_VOLUMES"))
		{
		    return ConfigProperty.enumTablesFullDataMap.get("PPS_STORAGE_VOLUMES");
		}
		else
		{
		    return null;
		}
	}
	
	public long getMaxBackupVolumeOrder()
	{
		return maxVolumeOrder;
	}
	
	public void setMaxBackupVolumeOrder(long maxOrder)
	{
		maxVolumeOrder = maxOrder;
	}
	
	public static String getS3Prefix(Row vol) throws Exception
	{
		// A null prefix column gives "", an empty prefix stays "", otherwise a slash is appended,
		// e.g. "media" becomes "media/" so keys can be appended directly.
		if ( vol.isNull( StorageVolumes.PREFIX ) )
			return "";
		
		String s3Prefix = vol.getString( StorageVolumes.PREFIX );
		
		if ( s3Prefix.isEmpty() )
		{
			return s3Prefix;
		}
			
		 return s3Prefix + "/";
	}
	
	private static class ListS3Directories extends ActionHandler
	{
		public String getName()
		{
			return "list-s3-directories";
		}
		
		public int getUpdate()
		{
			return ActionHandler.NO_UPDATES_ALLOWED;
		}
		
		public long getAccess()
		{
			return ActionHandler.API_ACCESS_NORMAL;
		}
		
		public String getModuleId() 
		{
		      return "Backup";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			  // Requires VIEW permission on the caller's own account before any lookup.
			  Id accountId = ctx.getAccount();
			  
			  ctx.checkPermissions( Context.Perm.VIEW, accountId );
		      
			  Id scoId = req.getId( Sco.ID );
			  long version = req.getLong( Sco.VERSION );
		      
		      // Unlike the other two handlers, this one throws both when no primary volume is set
		      // and when it is not S3.
		      if ( null != BackupManager.m_primaryProps )
		      {
		    	  // Deployment strategy set to S3

		    	  boolean isS3Type = BackupManager.compareStorageVolumeEnumValue( BackupManager.m_primaryProps.getString( StorageVolumes.VOL_TYPE ), StorageVolumes.ENUM_TYPE.getEnumValue( StorageVolumes.TYPE_S3 ) );
		    	  if ( isS3Type )
		    	  {
		    		  String s3Prefix = getS3Prefix(BackupManager.m_primaryProps);

		    		  // Folder structure for SCO media zip: <account>/<sco>-<version>
		    		  s3Prefix = s3Prefix + accountId.getDatabaseId() + "/" + scoId.getDatabaseId() + "-" + version;
		    		  
		    		  String bucketName = BackupManager.m_primaryProps.getString( StorageVolumes.NAME );
		    		  // Each folder name returned becomes a Row with a single "folder" column
		    		  // under the "folders-list" response entry.
		    		  List<String> result = m_objectStorageManager.listFolders( bucketName, s3Prefix );
		    		  List<Row> responseList = new ArrayList<Row>();
		    		  
		    		  for( String folder : result )
		    		  {
		    			  Row folderRow = Row.emptyRow();
		    			  folderRow.set( "folder", folder );
		    			  responseList.add( folderRow );
		    		  }
		    		  logger.debug("Folders retrieved from S3, count: " + result.size());
		    		  
		    		  resp.add( "folders-list", responseList );
		    	  }
		    	  else
		    	  {
		    		 logger.debug("Primary Volume is not S3 Type");
		    		 throw new Exception("Primary Volume is not S3 Type");
		    	  }
		      }
		      else
		      {
		    	  // Deployment strategy set to local
		    	  
		    	  logger.debug("No Storage Volumes Configured");
		    	  throw new Exception("No Storage Volumes Configured");
		      }
		}
	}
	
	/**
	 *  
	 * Worker function for new sharedpath path file storage mode, 
	 * upload zip to S3 
	 *
	 */
	private static class CopyToS3 extends ActionHandler
	{
		public String getName()
		{
			return "copy-to-s3";
		}
		
		public int getUpdate()
		{
			return ActionHandler.NO_UPDATES_ALLOWED;
		}
		
		public long getAccess()
		{
			return ActionHandler.API_ACCESS_NORMAL;
		}
		
		public String getModuleId()
		{
		      return "Backup";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
		      // Without a primary volume the call fails, but a non-S3 primary volume only logs and
		      // returns normally.
		      if ( null != BackupManager.m_primaryProps )
		      {
		    	  // Deployment strategy set to S3
		    	  try {
			    	  boolean isS3Type = BackupManager.compareStorageVolumeEnumValue( BackupManager.m_primaryProps.getString( StorageVolumes.VOL_TYPE ), StorageVolumes.ENUM_TYPE.getEnumValue( StorageVolumes.TYPE_S3 ) );
			    	  if ( isS3Type )
			    	  {
				    		  String filePath = req.getString( Asset.PHYSICAL_PATH );
				    		  
				    	    // Both checks must pass: the path must match PhysicalPathRegex in full
				    	    // and the joined temp path must lie within the content path; otherwise
				    	    // PhysicalPath is rejected as an illegal value.
				    	    if (isMatchingPattern(filePath) && ConfigProperty.inContentPath(ConfigProperty.s3TempPath + filePath)) // validation to ensure filePath is not too wild
				    	    {
					    		  File file = new File(ConfigProperty.s3TempPath, filePath);
					    		  String s3Prefix = getS3Prefix(BackupManager.m_primaryProps);
					    		  
					    		  String bucketName = BackupManager.m_primaryProps.getString( StorageVolumes.NAME );
					    		  
					    		  // The whole file is read into memory at its current length and
					    		  // the stream closed before the upload.
					    		  FileInputStream fis = new FileInputStream(file);
					    		  byte[] byteArray = new byte[(int) file.length()];
					    		  fis.read(byteArray);
					    		  fis.close();
					    		  
					    		  // The object key is built from the prefix and the same relative
					    		  // path that was validated above.
					    		  m_objectStorageManager.putZipToS3(bucketName, filePath, s3Prefix, byteArray);
				    	    }
				    	    else
				    	    {
							    logger.warn( "copy-to-s3 called with invalid PhysicalPath=" +filePath);
							    throw new StatusException.Invalid.IllegalValue( "PhysicalPath", 0 );
				    	    }

			    	  }
			    	  else
			    	  {
			    		 logger.debug("Not copying to S3, primary volume is not S3");
			    	  }
		    	  }catch (Exception ex) {
		    		  logger.error("Error in copying asset to S3", ex);
		    		  // Logged and rethrown, including the IllegalValue raised for a bad path.
		    		  throw ex;
		    	  }
		      }
		      else
		      {
		    	  // Deployment strategy set to local
		    	  logger.debug("No Storage Volumes Configured");
		    	  throw new Exception("No Storage Volumes Configured");
		      }
		}
	}
	
	
	/**
	 * 
	 * Allows for versioning support to be toggled at the bucket level.
	 * When OFF, does not store more than one version of an object. 
	 * When ON, stores all versions permanently.
	 * To restore deleted object, find the delete marker and delete it.
	 * This leaves a previous version of the object as the most recent version.
	 * 
	 * Metadata of the restored version will remain as before delete was performed.
	 *
	 */
	private static class RestoreDeletedAssetInS3 extends ActionHandler
	{
		public String getName()
		{
			return "restore-deleted-asset-s3";
		}
		
		public int getUpdate()
		{
			return ActionHandler.NO_UPDATES_ALLOWED;
		}
		
		public long getAccess()
		{
			return ActionHandler.API_ACCESS_NORMAL;
		}
		
		public String getModuleId()
		{
		      return "Backup";
		}
		
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
		      if ( null != BackupManager.m_primaryProps )
		      {
		    	  // Deployment strategy set to S3
		    	  try {
			    	  boolean isS3Type = BackupManager.compareStorageVolumeEnumValue( BackupManager.m_primaryProps.getString( StorageVolumes.VOL_TYPE ), 
			    			  																StorageVolumes.ENUM_TYPE.getEnumValue( StorageVolumes.TYPE_S3 ) );
			    	  if ( isS3Type )
			    	  {
			    		  	String filePath = req.getString( Asset.PHYSICAL_PATH );
			    		  
			    		    if (isMatchingPattern(filePath) && ConfigProperty.inContentPath(ConfigProperty.s3TempPath + filePath)) // validation to ensure filePath is not too wild
			    		    {

				    		  	String s3Prefix = getS3Prefix(BackupManager.m_primaryProps);
					    		  
					    		String bucketName = BackupManager.m_primaryProps.getString( StorageVolumes.NAME );
					    		  
					    		// get the most recent version
					    		VersionListing versions = m_objectStorageManager.listObjectVersions(bucketName, s3Prefix + filePath);
					    		String deleteMarkerVersion = null;
					    		
					    		for (S3VersionSummary obj : versions.getVersionSummaries())
					    		{
					    			// Only a delete marker that is also the latest version counts;
					    			// deleting it makes the prior version current again.
					    			if (obj.isDeleteMarker() && obj.isLatest())
					    			{
					    				deleteMarkerVersion = obj.getVersionId();
					    				break;
					    			}
					    		}
					    		// If the object was not deleted, no marker is found and the call
					    		// succeeds without changing anything.
					    		if (deleteMarkerVersion != null)
					    		{
					    			m_objectStorageManager.restoreDeletedObject(bucketName, s3Prefix + filePath, deleteMarkerVersion);
					    		}
			    		    }else
			    		    {
			    					logger.warn( "restore-deleted-asset-s3 called with invalid PhysicalPath=" + filePath );
			    					throw new StatusException.Invalid.IllegalValue( "PhysicalPath", 0 );
			    			}
			    	  }
			    	  else
			    	  {
			    		 logger.debug("cannot restore, primary volume is not S3");
			    	  }
		    	  }catch (Exception ex) {
		    		  logger.error("Error in restoring asset in S3", ex);
		    		  throw ex;
		    	  }
		      }
		      else
		      {
		    	  // Deployment strategy set to local
		    	  logger.debug("No Storage Volumes Configured");
		    	  throw new Exception("No Storage Volumes Configured");
		      }
		}
	}
	
	/**
	 * Runs once when the class loads, constructing one instance of each handler.
	 */
	static 
	{
		new ListS3Directories();
		new CopyToS3();
		new RestoreDeletedAssetInS3();
	}
	
    /**
     * Full-match format digits/digits-digits/name, where name has letters, digits, underscores or
     * hyphens, e.g. "12/345-6/media_1" matches and "12/345/x" or "../a" do not.
     */
    protected static String PhysicalPathRegex = "(\\d+)\\/(\\d+)-(\\d+)\\/([\\w-]+)";
    
    /**
     * Uses matches(), so the whole string must fit the pattern, not just a part; the pattern is
     * compiled on each call.
     */
    private static boolean isMatchingPattern( String input ) 
    {
        Pattern pattern = Pattern.compile( PhysicalPathRegex );
        Matcher matcher = pattern.matcher( input );
        return matcher.matches();
    }
	
}
