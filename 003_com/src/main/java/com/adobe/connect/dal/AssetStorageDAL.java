package com.adobe.connect.dal;

import com.adobe.connect.content.StorageUtil;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetStorageStatus;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes PPS_ASSET_STORAGE_STATUS rows. Rows with DISABLED set are ignored by every
 * lookup.
 */
public class AssetStorageDAL 
{
	private static final Logger logger = LogManager.getLogger(AssetStorageDAL.class);
    /**
     * Get assetStorageRow with the supplied assetId.  
     * This can be used to determine if an asset exists on the storage or not 
     * @param ctx
     * @param assetId
     * @return
     */
    public static Row getAssetOnStorage(Context ctx, Id assetId)
    {
        // Any failure, including no row, yields null, so callers cannot tell a missing asset from
        // a database error.
        try 
        {
            String query = "SELECT * FROM PPS_ASSET_STORAGE_STATUS WHERE ASSET_ID=? AND DISABLED IS NULL";
            Statement ps = ctx.prepareStatement(query);
            ps.setId(1, assetId);
            return ps.getRow();
        }
        catch (Exception ex)
        {
        	//This happens if the asset with assetId is not found on storage
        }
        return null;
    }
    
    /**
     * Get assetStorageRows with the supplied path.  
     * This returns all entries pointing to a relative path of a asset on the storage 
     * @param ctx
     * @param path
     * @return
     */
    public static Rows getAssetOnStorageByPath(Context ctx, String path)
    {
        // Returns null on failure or when nothing is found, not an empty Rows.
        try 
        {
            String query = "SELECT * FROM PPS_ASSET_STORAGE_STATUS WHERE PHYSICAL_PATH=? AND DISABLED IS NULL";
            Statement ps = ctx.prepareStatement(query);
            ps.setString(1, path);
            return ps.getRows();
        }
        catch (Exception ex)
        {
        	//This happens if no asset with this path is found on storage
        }
        return null;
    }
    
    /**
     * Get assetStorageRow with the supplied path and file name.  
     * This returns matching relative path and filename 
     * @param ctx
     * @param path
     * @param file
     * @return
     */
    public static Row getAssetOnStorageByName(Context ctx, String path, String file)
    {
        try 
        {
            // TOP 1 picks an arbitrary row when several entries share the path and file name.
            String query = "SELECT TOP 1 * FROM PPS_ASSET_STORAGE_STATUS WHERE PHYSICAL_PATH=? AND FILE_NAME=? AND DISABLED IS NULL";
            Statement ps = ctx.prepareStatement(query);
            ps.setString(1, path);
            ps.setString(2, file);
            return ps.getRow();
        }
        catch (Exception ex)
        {
        	//This happens if no asset with this path and file name is found on storage
        }
        return null;
    }    
    
    /**
     * Update assetOnStorage Entry with the latest information about the asset on storage
     * This can be used if a new asset is stored or an existing asset has changed in size or location on the storage  
     * @param ctx
     * @param volumeId
     * @param asset
     * @param digest
     */
    public static void updateAssetOnStorage(Context ctx, long volumeId, Row asset, String digest)
    {
        // Errors are logged and swallowed, so a failed write is invisible to the caller.
        try 
        {
        	//Extract rel_path and filename from asset->physical_path
        	String physicalFilePath = asset.getString(Asset.PHYSICAL_PATH);
        	// The path is split into its relative directory and file name, which are stored in
        	// separate columns.
        	ConcurrentHashMap<String,String> pathElements = StorageUtil.getPathElements(physicalFilePath); 
        	String rel_path = pathElements.get("relative_path"); 
        	String filename = pathElements.get("filename");
        	
        	AssetStorageStatus assetStorage = new AssetStorageStatus();
    		assetStorage.set(AssetStorageStatus.ASSET_ID, asset.getId(Asset.ID));
    		assetStorage.set(AssetStorageStatus.ID, volumeId);
    		assetStorage.set(AssetStorageStatus.PHYSICAL_PATH, rel_path); //relative physical path
    		assetStorage.set(AssetStorageStatus.FILE_NAME, filename); //file name
	    	long size;
	    	// The compressed size is used only when the column is present, non-null and positive.
	    	// Otherwise the plain byte count is used.
	    	if (asset.contains(Asset.BYTE_COUNT_COMPRESSED)
					&& (!asset.isNull(Asset.BYTE_COUNT_COMPRESSED))
					&& (asset.getLong(Asset.BYTE_COUNT_COMPRESSED) > 0)) {
	    		size = asset.getLong(Asset.BYTE_COUNT_COMPRESSED);
			}
			else {
	    		size = asset.getLong(Asset.BYTE_COUNT);
			}
    		assetStorage.set(AssetStorageStatus.BYTES, size);
    		// Last access and stored dates both get the same context time.
    		assetStorage.set(AssetStorageStatus.DATE_LAST_ACCESS, ctx.getDate());
    		assetStorage.set(AssetStorageStatus.DATE_STORED, ctx.getDate());
    		assetStorage.set(AssetStorageStatus.ASSET_DIGEST, digest);
    		ctx.update(assetStorage);        
        }
        catch (Exception ex)
        {
        	logger.error(ex);
        }
    }
    
    /**
     * Delete an asset from the storage
     * This can happen when an asset has been deleted or consolidated
     * @param ctx
     * @param vol
     * @param assetId
     */
    public static void deleteAssetFromStorage(Context ctx, Id vol, Id assetId)
    {
    	try
    	{
	    	// The row is identified by volume and asset id. Failures are only logged.
	    	AssetStorageStatus assetStorage = new AssetStorageStatus(vol, assetId );
	    	ctx.delete(assetStorage);
    	}
    	catch (Exception ex)
    	{
    		logger.error(ex);
    	}
    }
    
    /**
     * Moves the entry only if it is currently on oldVolumeId. If it is not, nothing changes.
     */
    public static void updateAssetStorageVolumeIdAndDigest(Context ctx, Id assetId, Id oldVolumeId, Id newVolumeId, String digest ) throws Exception
    {
        Statement ps = ctx.prepareStatement("UPDATE PPS_ASSET_STORAGE_STATUS SET STORAGE_VOLUME_ID = ? , ASSET_DIGEST = ? "
        		+ "WHERE ASSET_ID = ? AND STORAGE_VOLUME_ID = ?");
        ps.setId(1, newVolumeId);
        ps.setString(2, digest);
        ps.setId(3, assetId);
        ps.setId(4, oldVolumeId);
        ps.executeUpdate();
    }

    
    public static void updateAssetStorageLastAccessed(Context ctx, Id assetId, Id volumeId) throws Exception
    {
        // This uses the database clock rather than ctx.getDate().
        Statement ps = ctx.prepareStatement("UPDATE PPS_ASSET_STORAGE_STATUS SET date_last_accessed = CURRENT_TIMESTAMP WHERE ASSET_ID = ? AND STORAGE_VOLUME_ID = ?");
        
        ps.setId(1, assetId);
        ps.setId(2, volumeId);
        ps.executeUpdate();
    }
}
