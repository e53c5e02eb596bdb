package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * This class maps the Presenter versions enlisted in the configuration file against
 * the viewer.swf patch files to use for them.
 */
public class ViewerMap {    
    /**
     * Created eagerly as the only instance; all lookups share the static map filled once in the
     * static block below.
     */
    public static final ViewerMap INSTANCE = new ViewerMap();

    /** A reference to the logging subsystem. */
    private static final Logger logger = LogManager.getLogger(ViewerMap.class);

    private static final File PPT_CONF_DIR = new File(ConfigProperty.basePath + "conf/presenter/");
    private static final String UPGRADE_LIST = "upgrade-list.xml";

    /**
     * Keyed by the upgrade entry's presenter-build attribute; a later entry with the same key
     * replaces the earlier one.
     */
    private static HashMap<String, HashMap<String,String>> viewerMap = new HashMap<String, HashMap<String,String>>();

    static {    	
    	/**
    	 *
    	 * Read in supported Presenter versions and patch file locations specified in viewer.swf upgrade list file
    	 * and store it in a map for later reference.
    	 * This map helps the patcher find the appropriate viewer.swf patch file based on the Presenter
    	 * version that created the current content
    	 *
    	 */
    	File upgradeConf = new File(PPT_CONF_DIR, UPGRADE_LIST);
    	// A missing list leaves the map empty, so every lookup returns null rather than failing
    	// class loading.
    	if (!upgradeConf.exists()) {
    		logger.error("ViewerMap: File not found: " + upgradeConf);
    		logger.error("ViewerMap: Failed to initialize viewer.swf content patcher");
    	} else {
    		SAXBuilder builder = SAXParserFactory.getSAXBuilder();
    		try {
    			Document upgradeDoc = builder.build(upgradeConf);
    			Element root = upgradeDoc.getRootElement();
    			List<?> upgrades = root.getChildren("upgrade");
    			for (int i = 0; i < upgrades.size(); i++) {
    				Element upgrade = (Element) upgrades.get(i);
    				String presenterBuild = upgrade.getAttributeValue("presenter-build");
    				HashMap<String, String> patchInfo = new HashMap<String, String>();

    				// check if the patch files are present or not. If its not present,
    				//skip this entry and move onto the next.
    				File patchPath = new File(PPT_CONF_DIR, upgrade.getChildText("patch"));
    				// Entries whose patch file is absent are skipped entirely, so they never
    				// appear in the map.
    				if (!patchPath.exists()) {
    					logger.warn("ViewerMap: Patch for Presenter version '" + presenterBuild + "' not found: " + patchPath);
    					continue;
    				}

    				// The inner map holds "build" and "file", plus "force-build" only when that
    				// attribute is present.
    				patchInfo.put("build", upgrade.getChild("patch").getAttributeValue("presenter-build"));
    				patchInfo.put("file", patchPath.getPath());
    				if (upgrade.getChild("patch").getAttributeValue("force-presenter-build") != null) {
    					patchInfo.put("force-build", upgrade.getChild("patch").getAttributeValue("force-presenter-build"));
    				}
    				viewerMap.put(presenterBuild, patchInfo);
    			}
    		} catch (Exception e) {
    			logger.error("ViewerMap: Error parsing " + upgradeConf + " " + e.getMessage());
    			logger.error("ViewerMap: Failed to initialize viewer.swf content patcher");
    		}
    		if (logger.isDebugEnabled()) {
    			logger.debug("ViewerMap: Read Presenter viewer.swf upgrade map: " + viewerMap);
    		}
    		logger.info("ViewerMap: Initialization of viewer.swf upgrade mapping complete");
    	}
    }

    /**
     * Private empty constructor
     */
    private ViewerMap() { } 
    
    /**
     * Get the matching upgrade info for a particular version of Presenter.
     */
    public HashMap<String, String> getUpgradeInfo(String buildNum) throws Exception {
        // Returns null for an unknown or skipped build, so callers must check for null.
        if (viewerMap.containsKey(buildNum)) {
            return viewerMap.get(buildNum);
        }
        return null;
    }
}
