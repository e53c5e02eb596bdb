package com.lanvadex.airspeed.content;

import com.lanvadex.airspeed.main.ConfigProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupManagerFactory {

	private static final Logger logger = LogManager.getLogger( BackupManagerFactory.class );

	/**
	 * Only consulted when tracking is off.
	 */
	private static boolean fullDeploy = false; // hints whether a full deploy has been requested
	
	private static final TrackingBackupManager trackingBackupManager = new TrackingBackupManager();
	private static final LegacyBackupManager legacyBackupManager = new LegacyBackupManager();
	
	/**
	 *  Retrieve the backup manager, the returned backup manager depends on the backup settings.
	 */
	public static BackupManager getBackupManager()
	{
		// Chosen per call from the config flag, so changing the flag switches managers without a
		// restart. Both instances are singletons.
		if ( ConfigProperty.trackSharedStorageVolumes )
		{
			return trackingBackupManager;
		}
		else
		{
			return legacyBackupManager;
		}
	}
	
	/**
	 * Retrieve the backup manager including tracking
	 */
	public static BackupManager getTrackingBackupManager()
	{
		return trackingBackupManager;
	}
	
	/**
	 * Retrieve the backup manager excluding tracking
	 */
	public static BackupManager getLegacyBackupManager()
	{
		return legacyBackupManager;
	}
	
	/**
	 * Check whether a full deploy has been requested.
	 */
	public static boolean needFullDeploy() 
	{
		// Tracking mode always answers false, regardless of setFullDeploy.
		if( ConfigProperty.trackSharedStorageVolumes )
		{
			return false; // with the new tracking backup manager, no full deploy is needed
		}
		else
		{
			return fullDeploy; // use manually set hint whether a full deploy is required
		}
	}
	
	/**
	 * Hints to whether the loaders should deploy full or lazy.
	 * Note that when trackSharedStorageVolumes is enabled, this is ignored.
	 * 
	 * @param value true to deploy full, false to deploy lazy
	 */
	public static void setFullDeploy(boolean value) 
	{
		fullDeploy = value;
	}
}
