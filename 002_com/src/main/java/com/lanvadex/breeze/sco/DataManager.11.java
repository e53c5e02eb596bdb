package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(DataManager.class);

    private static final Map<String, String> MAPPABLE_FOLDERS;

    /**
     * Chooses the permission check for the requested asset folder. The folder builder is in/out:
     * for event images and logos it is rewritten to the output folder, so the caller serves the
     * file from there.
     */
    private static void checkPermissions(Context ctx, ActionRequest req,
            Row scoRow, String type, String icon, StringBuilder folder)
            throws Exception {
        Id sco = scoRow.getId(Sco.ID);

        String assetType = getAssetTypeFromFolder(folder.toString());
                
        // Access Key check
        if ( req.contains( AccessKey.ACCESS_KEY ) ){
            AccessKeyManager.checkAccessKey( ctx, sco ,  req.getString( AccessKey.ACCESS_KEY ));
        }
        // event image: the first permission check falls back to the second one
        else if ( folder.toString().equals("event/") 
                && EventManager.isEventImageInPath( req.getString( "path" ) ) ) {
            try {
                ctx.checkPermissions( 16777216L, sco );
            } catch ( StatusException.NoAccess ex ) {
                ctx.checkPermissions( 8L, sco );
            }
            folder.replace( 0, folder.length(), ScoAsset.TYPE_OUTPUT + "/" );
        }
        else if (Sco.TYPE_LINK.equals(type)|| Sco.TYPE_EVENT.equals(type)){
			try {
                // An event user who is not registered is never checked for access at all. They are
                // sent to the event login page with a not-registered message.
                if(Sco.TYPE_EVENT.equals(type)&&!(EventManager.isRegistered(ctx,sco,ctx.getUser()))){
                    String eventCQPublishUrl = CQManager.getEventCQPublishUrl(ctx, scoRow.getId(Sco.ID));
                    String cqRedirectUrl = CQManager.getCQRedirectUrl(eventCQPublishUrl, scoRow, "event_login.html",  req.getMap(), ctx);
                    cqRedirectUrl = cqRedirectUrl + "&msg=errMsgNotRegistered";
                    throw new StatusException.CQRedirect(cqRedirectUrl);
                } 
				ctx.checkPermissions( 4L, sco );
			} catch ( StatusException.NoAccess.Denied ex ){
                if(!Sco.TYPE_EVENT.equals(type)){
        			throw ex;
                }
                else if(!EventManager.allowUserToKnock(sco,ctx)){
        			throw ex;
                }
            } catch ( StatusException.NoAccess.NoLogin ex ) {
				if(Sco.TYPE_LINK.equals(type)){
					throw ex;
				}
			}
		} else if ("custom/".equals(folder.toString())&& Sco.ICON_LOGOS.equals(icon)){
			folder.replace(0, folder.length(), ScoAsset.TYPE_OUTPUT + "/");
		} else if (ScoAsset.TYPE_SOURCE.equals(assetType)|| ScoAsset.TYPE_INPUT.equals(assetType)){
			String[] aryViewSource = { Sco.ICON_PDF2SWF, Sco.ICON_PDF, Sco.ICON_SCORM, 
									  Sco.ICON_PRODUCER, Sco.ICON_PRODUCER_HTML,Sco.ICON_PRODUCER_HYBRID, 
									  Sco.ICON_PRESENTATION_HTML, Sco.ICON_CAPTIVATE, Sco.ICON_CAPTIVATE_HTML5,
                                      Sco.ICON_CAPTIVATE_HTML5S, Sco.ICON_CAPTIVATE_HYBRID, Sco.ICON_ATTACHMENT};

			// Icons in this list get the same view check as output content. Any other source or
			// input asset needs 8L.
			if (Arrays.asList(aryViewSource).contains(icon)){
                checkScoViewPermissions(ctx, req, scoRow);
			} else {
				ctx.checkPermissions( 8L, sco );
			}
        } else if (ScoAsset.TYPE_OUTPUT.equals(assetType)){
			// Recordings need 8L only when public download is off and the recording is not WebRTC.
			// Otherwise 4L is enough.
			if (Sco.ICON_ARCHIVE.equals(icon)){
                if(!ConfigProperty.allowPublicDownloadForRecordings){
                    boolean isWebRtcRecording = isWebRTCEnabledForSco(ctx, scoRow);
                    if(isWebRtcRecording)
                        ctx.checkPermissions(4L, sco);
                    else
                        ctx.checkPermissions(8L, sco);
                }
                else
                    ctx.checkPermissions(4L, sco);
			} else	{
                checkScoViewPermissions(ctx, req, scoRow);
			}
		}
	}

	/**
	 * Returns false both when the field row is missing and when its value is null, so only an
	 * explicit true counts.
	 */
	public static boolean isWebRTCEnabledForSco(Context ctx, Row scoRow) throws Exception{
		boolean isWebRtcRecording = false;
		try{
			Row row = ACLDAL.getAclFieldValueById(ctx, scoRow.getId(Sco.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
			if (row.isNull("value"))
				isWebRtcRecording = false;
			else
				isWebRtcRecording = row.getBoolean("value");
		}catch (StatusException.NoData noDataException){
			logger.debug("No row exsists for field use-webrtc-audio-video for SCO "+scoRow.getId(Sco.ID).getDatabaseId());
			isWebRtcRecording = false;
		}
		return isWebRtcRecording;
	}
        
    /**
     * Only anonymous users are checked against tickets, and only when public download of meeting
     * content is off and the item sits under a meeting or an archive. Every other case needs 4L.
     */
    private static void checkScoViewPermissions(Context ctx, ActionRequest req,
            Row scoRow) throws Exception {
            
        Id sco = scoRow.getId(Sco.ID);

        if (!ConfigProperty.allowPublicDownloadForMeetingContent && !ctx.isLoggedIn()) {
            Row aclRow = ctx.fetch(new Acl(sco));
            Row parentScoRow = ctx.fetch(new Sco(aclRow.getId(Acl.PARENT_ID)));
            if (parentScoRow.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)
                    || parentScoRow.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
                // An explicit download ticket takes precedence over the cookie's meeting ticket.
                // Without a valid open ticket of either kind, 8L is required.
                if (req.contains("download-ticket")) {
                    if (CoreDAL.isTicketOpenMeetingOrRecording(ctx, req.getString("download-ticket"),
                            ConfigProperty.maxAgeSessionExtensionForMeetings))
                        ctx.checkPermissions(4L, sco);
                    else
                        ctx.checkPermissions(8L, sco);
                } else if(CoreDAL.hasOpenMeetingTicket(ctx, ctx.getCookie(),
                        ConfigProperty.maxAgeSessionExtensionForMeetings, parentScoRow.getId(Sco.ID))) {
                    ctx.checkPermissions(4L, sco);
                } else
                    ctx.checkPermissions(8L, sco);
            } else {
                ctx.checkPermissions(4L, sco);
            }
        } else {
            ctx.checkPermissions(4L, sco);
        }
    }

    
    /**
     * Finds the longest mappable folder key that occurs after a slash in the path. On equal
     * length, the key seen later replaces the earlier one because of '<='. For example,
     * "a/b/output/x.swf" with key "output/" returns "a/b/" and appends "output/" to folder. The
     * key is appended, not assigned. With no match, folder is cleared and the whole path is
     * returned.
     */
    private static String getMappableFolder(String path, StringBuilder folder) {
        String bestMatch = null;
        int bestIndex = -1;
        for (final Iterator<String> i = MAPPABLE_FOLDERS.keySet().iterator();i.hasNext();) {
            final String mapFolder = i.next();
            final int index = path.indexOf("/" + mapFolder);
            if (index >= 0) {
                if (bestMatch == null || bestMatch.length() <= mapFolder.length()) {
                    bestMatch = mapFolder;
                    bestIndex = index;
                }
            }
        }
        if (bestMatch != null) {
            folder.append(bestMatch);
            // '+ 1' so that we keep the slash
            return path.substring(0, bestIndex + 1);
        } else {
            folder.setLength(0);
            return path;
        }
    }

    public static String getAssetTypeFromFolder (String folder) {
        return MAPPABLE_FOLDERS.get(folder);
    }

    private static String getDefaultFolder () {
        return "default/";
    }

    private static String getDefaultAssetType () {
        return getAssetTypeFromFolder("default/");
    }

    public static boolean isValidAssetFolder (String folder) {
        return folder != null && ScoAsset.ENUM_TYPE.contains(folder);
    }

    /**
     * Looks for breeze-manifest.xml among the first "file"-count request rows. Returns the
     * manifest's parent as an absolute path, or null when there is no manifest or it has no parent
     * directory.
     */
    public static String getClientBasePath(ActionRequest req)
            throws Exception {
        // determine the base folder from the manifest's location
        Iterator i = req.getRows().iterator();
        for (int j = 0; j < req.getCount("file"); j++) {
            final Row file = (Row) i.next();
            final String name = file.getString("file");
            final File f = new File(name);
            final String filename = f.getName();
            if (filename.equals("breeze-manifest.xml")) {
                String parent = f.getParent();
                if (null != parent && parent.length() > 0) {
                    return new File(parent, "/").getAbsolutePath();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the path relative to basePath when it lies under it. Otherwise only the bare file
     * name is returned, dropping all directories.
     */
    public static String getUploadPath (String basePath, String path)
            throws Exception {
        final File f = new File(path);
        path = f.getAbsolutePath();
        if (basePath != null && path.startsWith(basePath)) {
            return path.substring(basePath.length());
        }
        return f.getName();
    }

    /**
     * Keys the map by asset type. When two rows share a type, the later row wins.
     */
    public static Map getScoAssets(Context ctx, Id sco)
            throws Exception {
        final Map assets = new HashMap();
        final Rows rows = ScoDAL.getScoAssets(ctx, sco, false);
        // map asset type to asset row
        for (Iterator i = rows.iterator();i.hasNext();) {
            Row asset = (Row) i.next();
            assets.put(asset.getString(ScoAsset.TYPE), asset);
        }
        return assets;
    }

    public static Asset getAsset(Context ctx, Id sco, String type)
            throws Exception {
        return new Asset(ScoDAL.getAsset(ctx, sco, type));
    }

    public static Asset createAsset(Context ctx, Id scoId, String type)
            throws Exception {
         return createAsset(ctx, scoId, type, 0L);
    }

    public static Asset createAsset(Context ctx, Id scoId, String type, long version)
            throws Exception {       
    	Asset asset = newAsset(ctx, scoId, type, version);
        return ScoDAL.createAsset(ctx, scoId, type, asset);
    }

    /**
     * Builds the physical path from the account and sco ids. For example, account 7, sco 42,
     * version 3 and type "output" give "7/42-3/output/". A version of -1 gives "7/42-V/", or
     * "7/42/" for a meeting, with no type folder. A version of 0 first becomes the current max
     * version + 1.
     */
    public static Asset newAsset (Context ctx, Id scoId, String type, long version)
            throws Exception {
        // NOTE: in-memory only, does not modify database
        final Sco sco = new Sco(ctx, ctx.fetch(new Sco(scoId)));
        final Id acct = getScoAccount(ctx, sco);
        final Asset asset = new Asset(ctx.getNextId());
        // path = sco_account/sco-id/
        String path = acct.getDatabaseId() + "/" + sco.getDatabaseId();
        // set version, if version set to -1 then without version.
        if (version == -1) {
            // virtual versions get appended with "-V", except for meetings
            if (!Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
                path += "-V";
            }
        } else {             
            // content versions get appended with "-N"; a version of 0 means the max version + 1
            if (version == 0) {
                    version = ScoManager.getMaxVersion(ctx, scoId) + 1;
            }
            path += "-" + version;
        }

        path += "/";

        if (version != -1) {
            path += type + "/";
        }

		// update the physical path and initialize file count and byte count.
		asset.set(Asset.PHYSICAL_PATH, path)
			.set(Asset.FILE_COUNT, 0L)
			.set(Asset.BYTE_COUNT, 0L);
        
		return asset;
    }

    public static Id getScoAccount(Context ctx, Sco sco)
            throws Exception {
        return ScoDAL.getAccount(ctx, sco);
    }

    public static String getAssetAccount(Context ctx, Asset asset)
            throws Exception {
        return ScoDAL.getAssetAccount(ctx, asset);
    }

    /**
     * Splits on both '/' and '\' and URL-encodes each segment, rejoining with '/'. For example, "a
     * b\c.swf" becomes "a+b/c.swf". A leading separator yields an empty first segment, so "/x"
     * stays "/x", which getFileName relies on. Trailing separators are dropped by split.
     */
    private static String pathEncode(String path)
    throws Exception {
        final StringBuilder sb = new StringBuilder(64);

        final String[] parts = path.split("[\\/]");
        for (int i = 0;i < parts.length;i++) {
            sb.append(URLEncoder.encode(parts[i], "utf-8")).append('/');
        }
        // Drops the '/' added after the last segment.
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /*
     * URL-encodes each segment of the given path.
     */
    public static String pathEncodePublic(String path)
    throws Exception {
        final StringBuilder sb = new StringBuilder(64);

        final String[] parts = path.split("[\\/]");
        for (int i = 0;i < parts.length;i++) {
            sb.append(URLEncoder.encode(parts[i], "utf-8")).append('/');
        }
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Copies each name=value pair of the parameters into extra and returns them
     * joined again with '&', leaving out the capi_player pair.
     */
    private static String setContentParameters(String parameters, Row extra)
            throws Exception {

        // Example: "a=1&capi_player=x&b" puts a=1, capi_player=x and b="" into extra and returns
        // "a=1&b=". Only the text between the first and second '=' is kept as the value.
        String contentParameters = "";
        String[] parts = parameters.split("&");
        for (int i = 0;i < parts.length;i++) {
            String contentParameterPairs = "";
            String[] pairs = parts[i].split("=");
            if (pairs.length > 1) {
                extra.set(pairs[0].toString(), pairs[1].toString());
                if (!pairs[0].toString().toLowerCase().equals("capi_player")) {
                    contentParameterPairs = pairs[0].toString() + "=" + pairs[1].toString();
                }
            } else {
                try {
                    extra.set(pairs[0].toString(), "");
                    contentParameterPairs = pairs[0].toString() + "=";
                } catch (Exception ex) {
                }
            }
            // The '&' is added only between non-empty pairs, so a skipped capi_player leaves no
            // doubled separator.
            if (!contentParameters.equals("") && !contentParameterPairs.equals("")) {
                contentParameters += "&";
            }
            contentParameters += contentParameterPairs;
        }
        return contentParameters;
    }

    public static String getFileName(Context ctx, ActionRequest req, Row sco, Row extra)
        throws Exception {
        String assetType = getDefaultAssetType();
        String folder = getDefaultFolder();
        Map assetEntryMap = ScoDAL.getAssetEntries(ctx, sco.getId(Sco.ID), assetType);
        String key = null;
        String file = null;
        Row entry;


        // Get viewer so we pick the entry that fits it
        String viewer = req.contains("viewer") ? req.getString("viewer") : "internal";

        boolean liveApp = "live".equals(viewer);

        if(liveApp) {
            if(assetEntryMap.containsKey("text/xml")) {
                key = "text/xml";
            } else if(assetEntryMap.containsKey("application/x-shockwave-flash")) {
                key = "application/x-shockwave-flash";
            } else if (assetEntryMap.containsKey("image/jpeg")) {
                key = "image/jpeg";
            } else {
                key = "default.entry";
            }
        } else {
            if (assetEntryMap.containsKey("application/pdf")) {
                key = "application/pdf";
            } else if (assetEntryMap.containsKey("application/x-shockwave-flash")) {
                key = "application/x-shockwave-flash";
            } else if (assetEntryMap.containsKey("text/html")) {
                key = "text/html";
            } else {
                key = "default.entry";
            }
        }

        if (null == key) {
            throw new StatusException.NoData();
        }

        // FCS Content
        if (assetEntryMap.containsKey("video/x-flv")) {
            entry = (Row) assetEntryMap.get("video/x-flv");
            extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            Row sizeEntry;
            // For the live viewer, the size comes from the flv entry itself. Otherwise it comes
            // from the chosen display entry.
            if (liveApp) {
                sizeEntry = (Row) assetEntryMap.get("video/x-flv");
            } else {
                sizeEntry = (Row) assetEntryMap.get(key);
            }
            extra.set("width", sizeEntry.getString(AssetEntry.WIDTH));
            extra.set("height", sizeEntry.getString(AssetEntry.HEIGHT));

        // Check if video/mp4 exists
        } else if (assetEntryMap.containsKey("video/mp4")) {
            entry = (Row) assetEntryMap.get("video/mp4");
            extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));

            Row sizeEntry = (Row) assetEntryMap.get("video/mp4");
            // The mp4 entry's own size is used only when both width and height are present.
            // Otherwise the display entry's size is used.
            if (sizeEntry.getString(AssetEntry.WIDTH) == null || sizeEntry.getString(AssetEntry.HEIGHT) == null) {
                sizeEntry = (Row) assetEntryMap.get(key);
            }
            extra.set("width", sizeEntry.getString(AssetEntry.WIDTH));
            extra.set("height", sizeEntry.getString(AssetEntry.HEIGHT));

        } else {
            // FlashCom streamable audio/video/jpeg
            if (assetEntryMap.containsKey("text/x-flashcom-source")) {
                entry = (Row) assetEntryMap.get("text/x-flashcom-source");
                extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            } else if (assetEntryMap.containsKey("audio/mpeg")) {
                entry = (Row) assetEntryMap.get("audio/mpeg");
                extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            }

            entry = (Row) assetEntryMap.get(key);

            extra.set("width", entry.getString(AssetEntry.WIDTH));
            extra.set("height", entry.getString(AssetEntry.HEIGHT));
        }

        entry =  (Row) assetEntryMap.get(key);

        // Checking to see if the entry has h5 or swf file
        // We set the file and also the mime type accroding to the entry and the player & if its a live app or a default app
        if (entry.getString(AssetEntry.FILENAME_HTML5) != null && !entry.getString(AssetEntry.FILENAME_HTML5).isEmpty() && !liveApp) {
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE_HTML5));
            file = pathEncode(entry.getString(AssetEntry.FILENAME_HTML5));

        } else if(entry.getString(AssetEntry.FILENAME_SWF) != null && !entry.getString(AssetEntry.FILENAME_SWF).isEmpty() && liveApp) {
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE_SWF));
            file = pathEncode(entry.getString(AssetEntry.FILENAME_SWF));

        } else {
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE));
            file = pathEncode(entry.getString(AssetEntry.FILENAME));
        }

        extra.set("content-parameters", entry.getString(AssetEntry.PARAMETERS));
        // A file path that is already absolute is returned without the default folder and without
        // setting base.
        if (file.startsWith("/")) {
            return file;
        }
        extra.set("base", folder);
        return folder + file;
    }
}
