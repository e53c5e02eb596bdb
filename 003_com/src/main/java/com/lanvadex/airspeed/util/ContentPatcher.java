/*
 * Checks whether the viewer.swf in a content output folder matches the viewer build that ViewerMap
 * asks for, and replaces it when it does not. The constructor parses data/viewer.xml and works out
 * the effective build. requiresUpgrade then looks that build up in ViewerMap and stores the result
 * in upgradeInfo, which upgradeViewer and updateVersion read, so requiresUpgrade must run first.
 * upgradeViewer swaps in the patch file behind a rename-based backup. updateVersion then records
 * the new build in the viewerPatch attribute of viewer.xml, also guarded by a backup.
 */
package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

// See if content viewer needs to be upgraded
// If so, upgrade.
public class ContentPatcher {
	private static final Logger logger = LogManager.getLogger(ContentPatcher.class);
	/**
	 * Filled by requiresUpgrade; the keys read from it are force-build, file and build.
	 */
	private HashMap<String, String> upgradeInfo = new HashMap<String, String>();
	private File outputDir;
	private File presenterData;
	/**
	 * The parsed document is kept in memory so updateVersion can write it back after changing the
	 * root element.
	 */
	private Document presenterDoc;
	private Element presenterInfo;
	/**
	 * The effective build used for lookups and backup names: the force-build from ViewerMap if one
	 * is given, else the viewerPatch attribute, else buildNum.
	 */
	private String presenterBuild;
	
	public ContentPatcher(File outputPath) throws Exception
	{
		outputDir = outputPath;
		presenterData = new File( outputPath + System.getProperty("file.separator") + "data", "viewer.xml" );
		
		if ( presenterData == null )
			throw new FileNotFoundException();
		
        SAXBuilder builder = SAXParserFactory.getSAXBuilder();
         
        try
        {
        	presenterDoc = builder.build(presenterData);
        	presenterInfo = presenterDoc.getRootElement();
        	presenterBuild = presenterInfo.getAttributeValue("buildNum");
        	ViewerMap viewerinfo = ViewerMap.INSTANCE;
			// This local map hides the field of the same name, so the field keeps its initial
			// empty map until requiresUpgrade runs.
			HashMap<String, String> upgradeInfo = viewerinfo.getUpgradeInfo( presenterBuild );
			if(upgradeInfo != null && upgradeInfo.get("force-build") != null)
			{
				// If ViewerMap gives info with a force-build value for the buildNum, that value
				// replaces buildNum even when viewerPatch is set.
				presenterBuild = upgradeInfo.get("force-build");
			}
			else
			{
				String viewerPatch = presenterInfo.getAttributeValue("viewerPatch");
	        	if ( viewerPatch != null )
	        	{
	        		presenterBuild = viewerPatch;
	        		if ( logger.isDebugEnabled() )
	    				logger.debug("ContentPatcher: Content previously patched, checking for uprades to Presenter version " + presenterBuild);
	        	}
	        	else
	        	{
	        		presenterBuild = presenterInfo.getAttributeValue("buildNum");
					if ( logger.isDebugEnabled() )
						logger.debug("ContentPatcher: Checking for uprades to Presenter version " + presenterBuild);
	        	}
			}				
        }
        catch (Exception e)
        {
        	logger.error("ContentPatcher: Error parsing " + presenterData + " " + e);
        	// The parse error is logged with the file path and rethrown, so construction fails on
        	// an unreadable viewer.xml.
        	throw e;   	
        }
	}
	public boolean requiresUpgrade() throws Exception
	{
		long upgradeCheckTimeStart = System.currentTimeMillis();	
		ViewerMap viewerinfo = ViewerMap.INSTANCE;
		// The lookup uses presenterBuild, which may already differ from buildNum. The result
		// replaces upgradeInfo for the later upgrade calls.
		upgradeInfo = viewerinfo.getUpgradeInfo( presenterBuild );
	
		if ( logger.isDebugEnabled() )
			logger.debug("ContentPatcher: Found the following upgrade info: " + upgradeInfo);
		
		if ( upgradeInfo != null ) {
			String viewerPatch = presenterInfo.getAttributeValue("viewerPatch");
			// A case-insensitive match between the recorded viewerPatch and force-build means the
			// forced viewer is already in place. A missing viewerPatch or a missing force-build
			// never matches, so any upgrade info found then asks for an upgrade.
			if ( viewerPatch != null && viewerPatch.equalsIgnoreCase(upgradeInfo.get("force-build"))) {
				logger.debug("ContentPatcher: No need to upgrade (fb)" + presenterData + "shows build : " + presenterBuild);
				return false;
			} else {	
				logger.info("ContentPatcher: Need to upgrade " + presenterData + " shows build : " + presenterBuild);
				if ( logger.isDebugEnabled() )
					logger.debug("ContentPatcher: " + (System.currentTimeMillis() - upgradeCheckTimeStart) +"ms to check for upgrade");

				return true;
			}
		}
		
		else {
			if ( logger.isDebugEnabled() ) {
				logger.debug("ContentPatcher: No need to upgrade " + presenterData + "shows build : " + presenterBuild);
				logger.debug("ContentPatcher: " + (System.currentTimeMillis() - upgradeCheckTimeStart) +"ms to check for upgrade");
			}

			// No entry in ViewerMap for this build means no upgrade.
			return false;
		}
	}
	public boolean upgradeViewer() throws Exception
	{	
		long upgradeTimeStart = System.currentTimeMillis();
		
		boolean upgraded = false;
		File presenterViewer = new File(outputDir, "viewer.swf");
		// The path of the replacement viewer, taken from the upgrade info that requiresUpgrade
		// found.
		String patchPath = upgradeInfo.get("file");
		
		logger.info("ContentPatcher: Replacing: " + presenterViewer);
			
        try
		{
			// With no current viewer there is nothing to back up, so the patch is copied straight
			// in. A copy failure is only logged and turns into a false result, not an exception.
			if (!presenterViewer.exists())
			{
				logger.warn("ContentPatcher: File not found: " + presenterViewer);		
				try
				{
					if (logger.isDebugEnabled())
						logger.debug( "ContentPatcher: Copying " + patchPath + " to (missing) " + this.outputDir);
					
					ShellUtil.copyFile(new File(patchPath), new File( outputDir,"viewer.swf")); 
					upgraded  = true;
				}
				catch (Exception e)
				{
					logger.error("ContentPatcher: Error copying viewer.swf file: " + e.getMessage());
				}
				
				if (upgraded)
					updateVersion();
				
				return upgraded;	
			}
			// The backup name appends a plus sign and the build; for example, build 7.5 gives
			// viewer.swf+7.5 in the same folder.
			File presenterBack = new File(presenterViewer + "+" + presenterBuild);
			String presenterViewerPath = presenterViewer.getPath();
			String presenterBackPath = presenterBack.getPath();
			
			try{
				// A failed rename is only logged, so the copy below still runs over the existing
				// viewer.swf.
				Files.move(Paths.get(presenterViewerPath), Paths.get(presenterBackPath), StandardCopyOption.REPLACE_EXISTING);
			}catch (IOException e){
				logger.info(String.format("Renaming of %s to %s has failed!", presenterViewerPath, presenterBackPath));
			}
			
			logger.info("ContentPatcher: Replacing viewer.swf with: " + patchPath);
			try
			{
				if (logger.isDebugEnabled())
					logger.debug("ContentPatcher: Copying " + patchPath + " to " + this.outputDir);
				
				ShellUtil.copyFile(new File(patchPath), new File( outputDir,"viewer.swf")); 
				upgraded = true;
			}
			catch (Exception e)
			{
				logger.error("ContentPatcher: Error copying patch file: " + e.getMessage());
				logger.info("ContentPatcher: " + presenterViewer +"rolled back to previous version");
				
				File viewer = new File(outputDir, "viewer.swf");
				String viewerPath = viewer.getPath();
				
				try{
					// Puts the renamed original back under the name viewer.swf. This only helps if
					// the earlier rename succeeded.
					Files.move(Paths.get(presenterBackPath), Paths.get(viewerPath), StandardCopyOption.REPLACE_EXISTING);
				}catch (IOException ex){
					logger.info(String.format("Renaming of file %s to %s has failed!", presenterBackPath,viewerPath));
				}
				
				upgraded = false;
			}
			// viewer.xml is only updated after the new viewer is in place.
			if (!upgraded) return false;
			
			// update viewer.xml with new SWF version
			updateVersion();
			
			if ( logger.isDebugEnabled() )
				logger.debug("ContentPatcher: Deleting: " + presenterBack);			
			// The backup is removed once viewer.xml has been rewritten; the result of delete is
			// not checked.
			presenterBack.delete();
			
			if (logger.isDebugEnabled())
				logger.debug("ContentPatcher: " + (System.currentTimeMillis() - upgradeTimeStart) +"ms to upgrade");
			
			return true;
		}
		catch(Exception e)
		{
			logger.warn("ContentPatcher: Unable to patch " + presenterViewer + " :" + e);
			throw e;
		}
	}
	private void updateVersion()
	{
		if ( logger.isDebugEnabled() )
			logger.debug("ContentPatcher: Setting viewerPatch info to " + upgradeInfo.get("build"));

		// The attribute changes in the in-memory document before any write, so it stays changed
		// even if writing the file fails.
		presenterInfo.setAttribute("viewerPatch", upgradeInfo.get("build"));
		XMLOutputter xmlOutput = new XMLOutputter();

		// write viewer.xml file
		Writer tempFileWriter = null;
		boolean isSuccess = false;
		File backupFile = null;
		boolean backupTaken = false;
		try
		{
			if ( logger.isDebugEnabled() )
				logger.debug("ContentPatcher: Updating viewerPatch info in " + presenterData);
			
			/* Copy the current viewer.xml to viewer.xml.bak; if writing fails,
			 * isSuccess stays false and the finally block restores the backup.
			 */
			
			backupFile = new File(presenterData.getAbsolutePath() + ".bak");
			// If this copy throws, backupTaken stays false and presenterData is never opened for
			// writing.
			ShellUtil.copyFile(presenterData, backupFile);
			backupTaken = true;
			
			// write the document as UTF-8
			tempFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(presenterData), "UTF-8"));
			// Opening the FileOutputStream above truncates viewer.xml, which is why a failure from
			// there on is repaired from the backup.
			xmlOutput.output(presenterDoc,  tempFileWriter); 
			tempFileWriter.flush();
			isSuccess = true;
		}
		catch (Exception e)
		{
			logger.error("ContentPatcher: Could not update XML: " + e);
		}
		finally
		{
			// The writer is closed before any restore copy touches the same file.
			if (tempFileWriter != null)
			{
				try
				{
					tempFileWriter.close();
				}
				catch (IOException e)
				{
					logger.error("ContentPatcher: Error closing FileWriter: ", e);
				}
			}
			
			// Restoring here covers a failed write only; if the backup copy failed, the original
			// was never opened and is left as it is.
			if (!isSuccess && backupTaken)
			{
				try
				{
					ShellUtil.copyFile(backupFile, presenterData);
				}
				catch (Exception e)
				{
					logger.error("ContentPatcher: Error restoring backup viewer.xml: ", e);
				}
			}
			
			// The .bak file is removed whether or not the write succeeded.
			backupFile.delete();
		}
	}
	public boolean isSupportedVersion() {
		String[] versionParts = presenterBuild.split("\\.");
		// Only the part before the first dot is compared; for example, 10.2.3 gives 10. A first
		// part that is not an integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(versionParts[0]) >= ConfigProperty.minPresenterVersionSupport;
	}
}
