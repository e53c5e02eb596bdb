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
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Class for patching Presenter content
 */
public class ContentPatcher {

	private static final Logger logger = LogManager.getLogger(
			ContentPatcher.class);

	private HashMap<String, String> upgradeInfo = new HashMap<String, String>();

	private File outputDir;
	private File presenterData;
	private Document presenterDoc;
	private Element presenterInfo;
	private String presenterBuild;

	/**
	 * Read info from viewer.xml and figure out the path for files in content
	 * route
	 * @param outputPath
	 * @throws Exception
	 */

	public ContentPatcher(File outputPath) throws Exception {
		outputDir = outputPath;
		presenterData = new File(
				outputPath + System.getProperty("file.separator") + "data", "viewer.xml");
		if (presenterData == null) throw new FileNotFoundException();

		SAXBuilder builder = SAXParserFactory.getSAXBuilder();
		try {
			presenterDoc = builder.build(presenterData);
			presenterInfo = presenterDoc.getRootElement();
			presenterBuild = presenterInfo.getAttributeValue("buildNum");
			ViewerMap viewerinfo = ViewerMap.INSTANCE;
			// This local map shadows the upgradeInfo field, so the field is still empty after
			// construction and is filled only by requiresUpgrade.
			HashMap<String, String> upgradeInfo =
				viewerinfo.getUpgradeInfo(presenterBuild);
			// if FB, check FB list
			if ((upgradeInfo != null) && (upgradeInfo.get("force-build") != null)) {
				presenterBuild = upgradeInfo.get("force-build");
			} else {
				// Content that was already patched is checked against its patched version
				String viewerPatch = presenterInfo.getAttributeValue("viewerPatch");
				// For patched content, the recorded viewerPatch becomes the build that is
				// compared, so a second patch is looked up from the patched version and not from
				// buildNum.
				if ((viewerPatch != null)) {
					presenterBuild = viewerPatch;
					if (logger.isDebugEnabled()) {
						logger.debug(
							"ContentPatcher: Content previously patched, " +
								"checking for uprades to Presenter version " +
							presenterBuild);
					}
				} else{
					presenterBuild = presenterInfo.getAttributeValue("buildNum");
					if (logger.isDebugEnabled()) {
					logger.debug(
						"ContentPatcher: Checking for uprades to Presenter version " +
							presenterBuild);
					}
				}
			}
		} catch (Exception e) {
			logger.error("ContentPatcher: Error parsing " + presenterData + " "
					+ e);
			throw e;
		}
	}

	/**
	 * Check if the presenter requires an upgrade
	 * @throws Exception
	 */
	public boolean requiresUpgrade() throws Exception {

		long upgradeCheckTimeStart = System.currentTimeMillis();
		// get upgrade info
		ViewerMap viewerinfo = ViewerMap.INSTANCE;
		// This must run before upgradeViewer or updateVersion, because both read "file" or "build"
		// from this map.
		upgradeInfo = viewerinfo.getUpgradeInfo(presenterBuild);
		if (logger.isDebugEnabled()) {
				logger.debug("ContentPatcher: Found the following upgrade info: " + upgradeInfo);
		}
		if (upgradeInfo != null) {
			String viewerPatch = presenterInfo.getAttributeValue("viewerPatch");
			// Content whose recorded viewerPatch equals the force-build, ignoring case, already
			// has that viewer, so no upgrade is reported.
			if ((viewerPatch != null) && (viewerPatch.equalsIgnoreCase(upgradeInfo.get("force-build")))) {
				logger.debug(
						"ContentPatcher: No need to upgrade (fb)" + presenterData +
						"shows build : " + presenterBuild);
				return false;
			}
			logger.info(
					"ContentPatcher: Need to upgrade " + presenterData +
							" shows build : " + presenterBuild);
			if (logger.isDebugEnabled()) {
				logger.debug("ContentPatcher: " + (System.currentTimeMillis() - upgradeCheckTimeStart) + "ms to check for upgrade");
			}
			return true;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(
				"ContentPatcher: No need to upgrade " + presenterData +
					"shows build : " + presenterBuild);
			logger.debug(
				"ContentPatcher: " + (System.currentTimeMillis() - upgradeCheckTimeStart) +
					"ms to check for upgrade");
		}

		return false;
	}

	/**
	 * Method to update viewer.swf in route
	 * If viewer.swf does not exist, the patch is copied in
	 * If viewer.swf does exist, it is backed up and replaced by the patch
	 * @throws Exception
	 */
	public boolean upgradeViewer() throws Exception {
		boolean upgraded = false;
		//files we care about
		long upgradeTimeStart = System.currentTimeMillis();
		File presenterViewer = new File(outputDir, "viewer.swf");

		String patchPath = upgradeInfo.get("file");

		logger.info("ContentPatcher: Replacing: " + presenterViewer);
		try {
			/* Applying patch to Presenter
			* Possibility 1: "viewer.swf" doesn't exists in case of existing Presentation
			* In this case we copy the new viewer.swf of patch build and not create any backups
			*
			* Possibility 2: "viewer.swf exists" exists in case of existing Presentation
			* In this case following scenario are to be followed
			* 		1) Rename Presenter's existing "viewer.swf" to "viewer.swf+<buildnum>".
			*		(where buildnum is the current build of the content)
			*			-	If alredy exists replace existing "viewer.swf+<buildnum>"
			*		2) Copy over new "viewer.swf" fil3e from patch to presenter route
			*		3) if copy succeeds, update the version in "viewer.xml"
			*		4) if copy fails, rollback to old "viewer.swf"
			*		5) after all above steps are complete, delete the old "viewer.swf+<buildnum>" file
			*/

			// Possibility 1
			if (!presenterViewer.exists()) {
				// viewer.swf due to some reason is not present
				logger.warn("ContentPatcher: File not found: " + presenterViewer);
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("ContentPatcher: Copying " + patchPath + " to (missing) " + outputDir);
					}
					ShellUtil.copyFile(
						new File(patchPath), new File(outputDir, "viewer.swf"));
					upgraded = true;
				} catch (Exception e) {
					logger.error("ContentPatcher: Error copying viewer.swf file: " + e.getMessage());
				}
				if (upgraded) {
					updateVersion();
				}
				return upgraded;
			}

			// Possibility 2
			File presenterBack = new File(presenterViewer + "+" + presenterBuild);

			// create the backup
			String presenterViewerPath = presenterViewer.getPath();
			String presenterBackPath = presenterBack.getPath();
			try {
				// A failed rename is only logged, and the copy below still goes ahead over the
				// existing viewer.swf.
				Files.move(Paths.get(presenterViewerPath), Paths.get(presenterBackPath), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				logger.info(String.format(
						"Renaming of %s to %s has failed!", presenterViewerPath, presenterBackPath));
			}
			logger.info("ContentPatcher: Replacing viewer.swf with: " + patchPath);
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("ContentPatcher: Copying " + patchPath + " to " + outputDir);
				}
				ShellUtil.copyFile(
					new File(patchPath), new File(outputDir, "viewer.swf"));
				upgraded = true;
			} catch (Exception e) {
				logger.error("ContentPatcher: Error copying patch file: " + e.getMessage());
				// restore the old viewer.swf from the backup
				logger.info("ContentPatcher: " + presenterViewer + "rolled back to previous version");
				File viewer = new File(
					outputDir, "viewer.swf");
				String viewerPath = viewer.getPath();
				try {
					// The rollback moves the backup back over any partial viewer.swf left by the
					// failed copy.
					Files.move(Paths.get(presenterBackPath), Paths.get(viewerPath), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException ex) {
					logger.info(String.format(
						"Renaming of file %s to %s has failed!", presenterBackPath, viewerPath));
				}
				upgraded = false;
			}

			// viewer.xml is rewritten only after the new viewer.swf is in place, so a failed copy
			// never records a patched build.
			if (!upgraded) return false;
			updateVersion();
			if (logger.isDebugEnabled()) {
				logger.debug(
						"ContentPatcher: Deleting: " + presenterBack);
			}
			// The backup is removed only after a successful copy and version update; the result of
			// the delete is not checked.
			presenterBack.delete();
			if (logger.isDebugEnabled()) {
				logger.debug("ContentPatcher: " + (System.currentTimeMillis() - upgradeTimeStart) + "ms to upgrade");
			}
			//we upgraded
			return true;
		} catch (Exception e) {
			logger.warn("ContentPatcher: Unable to patch " + presenterViewer + " :" +
					e);
			throw e;
		}
	}

	/**
	 * updates version on viewerPatch attribute and updates XML
	 */
	private void updateVersion() {

		if (logger.isDebugEnabled()) {
			logger.debug(
					"ContentPatcher: Setting viewerPatch info to " + upgradeInfo.get("build"));
		}
		// The attribute is set on the in-memory document first, so it stays set even if writing
		// the file fails below.
		presenterInfo.setAttribute("viewerPatch", upgradeInfo.get("build"));
		XMLOutputter xmlOutput = new XMLOutputter();

		Writer outputFileWriter = null;
		boolean isSuccess = false;

		File backupFile = null;
		boolean backupTaken = false;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug(
						"ContentPatcher: Updating viewerPatch info in " + presenterData);
			}

			// backup the default viewer.xml
			backupFile = new File(
					presenterData.getAbsolutePath() + ".bak");
			// viewer.xml is copied to a .bak file before being overwritten, so a failed write can
			// be undone in the finally block.
			ShellUtil.copyFile(presenterData, backupFile);
			backupTaken = true;
			// write updated version to default viewer.xml
			outputFileWriter = new BufferedWriter(
					new OutputStreamWriter(
						new FileOutputStream(presenterData), "UTF-8"));
			xmlOutput.output(presenterDoc, outputFileWriter);
			outputFileWriter.flush();

			isSuccess = true;

		} catch (Exception e) {

			logger.error("ContentPatcher: Could not update XML: " + e);
			// After this return the finally block still runs, restores the backup and deletes it.
			return;

		} finally {

			// close open streams
			if (outputFileWriter != null) {
				try {
					outputFileWriter.close();
				} catch (IOException ioe) {
					logger.error("ContentPatcher: Error closing FileWriter: ", ioe);
				}
			}

			// restore backup file if update failed after the backup was taken
			if (!isSuccess && backupTaken) {
				// restore the default viewer.xml file
				try {
					ShellUtil.copyFile(backupFile, presenterData);
				} catch (Exception e) {
					logger.error("ContentPatcher: Error restoring backup viewer.xml: ", e);
				}
			}

			// remove backup file
			backupFile.delete();

		}

	}

	public boolean isSupportedVersion() {
		// Only the first dot-separated part counts; for example, "9.5.2" is compared as 9 against
		// the configured minimum.
		String version1Array[] = presenterBuild.split("\\.");
		   if (Integer.parseInt(version1Array[0])<ConfigProperty.minPresenterVersionSupport) {
			  return false;
		   }
		   return true;
	}
}
