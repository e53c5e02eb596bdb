/*
 * Turns the installed input asset of a SCO into output assets, asset entries, SCO-asset links and
 * icon updates, then saves, deploys and versions them as the build-input action; it also sets up
 * the process-recording and revert-recording actions. HandleAction.execute loads the SCO and its
 * newest input asset, installs it and calls parseInputFiles. parseInputFiles routes job,
 * customization and event SCOs by name, URL path or type to their own handlers. Otherwise it lists
 * the input folder, unpacks a single ZIP, and takes a manifest from a converter, a packaged
 * breeze-manifest.xml, a SCORM conversion or one assembled in memory from PackageAnalyzer's
 * findings. BreezePackage turns each manifest into rows on a shared update list, which execute
 * writes in one transaction before deploying each linked asset and saving the links and SCO
 * version in a second. External tools run from ConfigProperty.binPath, and several converters skip
 * their work when that path is empty.
 */
package com.lanvadex.breeze.builder;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.dal.TelephonyDAL;
import com.google.gson.Gson;
import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.LocalizationPrefs;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.content.BackupManagerFactory;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.MultipartHandler;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.account.CustomizationManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.ccapp.CCXMLConverter;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActivityProgress;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.breeze.sync.SyncException;
import com.lanvadex.breeze.sync.SyncResult;
import com.lanvadex.breeze.sync.SyncService;
import com.lanvadex.breeze.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.IntStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.devlib.schmidt.imageinfo.ImageInfo;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPath;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * Dispatcher module for the build queue: init() creates the build-input handler, and the static
 * block creates the two recording handlers when the class loads. The build helpers below are
 * reached from HandleAction.execute through parseInputFiles and hand their results back by
 * appending Info rows to the list they are given, alongside files written under
 * ConfigProperty.contentPath.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BuildInput extends ActionDispatcher {
	
	/** Handle Package */
	
	// BuildInput takes the input asset of a SCO, parses it to some extent (e.g. its
	// manifest) and creates the output assets and the asset catalog, which are then
	// deployed.
	//
	// <action name="build-input" queue="build" update="2" access="5">
	//
	// request parameters:
	//  sco-id (required) - id of the sco to process
	//  tempfile (optional) - path to an uploaded file that is copied into the
	//    asset folders
	//
	
	/* Static Section */
	
    private static final String PATH_FLV_PLAYER = "server:/common/players/flvplayer.swf";
    // PATH_LIVE_PLAYER is used for recordings whose connect-version is 8 or higher, and
    // PATH_OLD_LIVE_PLAYER below that, including -1 when no version can be found.
    // createAssetEntryFromFile drops the 7-character server: prefix only to probe the file under
    // the web folder, while the manifest entry keeps the prefixed name.
    private static final String PATH_LIVE_PLAYER = "server:/common/meetingAS3/shell/shell.swf";
	private static final String PATH_OLD_LIVE_PLAYER = "server:/common/meeting/shell/shell.swf";

    
    // A subtitle ZIP must contain exactly one entry with this name, matched case-insensitively
    // against the whole entry name of the listed folder.
    private static final String SUBTITLE_INFO_FILENAME = "info.json";
    // Same locations as the player paths above, without the server: prefix.
    public static final String PATH_FLV_PLAYER_COMMON = "/common/players/flvplayer.swf";
    public static final String PATH_LIVE_PLAYER_COMMON = "/common/meetingAS3/shell/shell.swf";
    private static final Logger logger = LogManager.getLogger(BuildInput.class);

    // file types and extensions
    public static final Map FILE_TYPES = new HashMap();
    
    static {
        // Keys are lowercase extensions; parseInputFiles lowercases before lookup, so Photo.JPG
        // maps to image. An extension missing here gives null, which fails a single-file upload
        // with Invalid.Format unless the SCO has the transcript icon. The image value makes
        // createAssetEntryFromFile read dimensions in-process instead of running an external tool.
        FILE_TYPES.put("jpeg", "image");
        FILE_TYPES.put("jpe", "image");
        FILE_TYPES.put("jpg", "image");
        FILE_TYPES.put("png", "image");
        FILE_TYPES.put("gif", "image");
        FILE_TYPES.put("img", "image");
        FILE_TYPES.put("swf", "swf");
        FILE_TYPES.put("flv", "flv");
        FILE_TYPES.put("mp4", "mp4");
        FILE_TYPES.put("f4v", "f4v");
        FILE_TYPES.put("mp3", "mp3");
        FILE_TYPES.put("pdf", "pdf");
        FILE_TYPES.put("zip", "zip");
        FILE_TYPES.put("htm", "html");
        FILE_TYPES.put("html", "html");
        FILE_TYPES.put("ppt", "ppt");
        FILE_TYPES.put("pptx", "pptx");
        
        // register the recording post-processing actions
        new PostProcessRecordingFLVs();
        new RevertPostProcessedRecording();
    }

    
    // tool files
    
    protected static String getResource(String path) {
        // use local tools if available
        {
            // The local tool tree is tried first; basePath is joined to ../training/xform/common/
            // and path by plain concatenation, so basePath needs its trailing separator. For path
            // index/archive2index.xsl the candidate is basePath +
            // ../training/xform/common/index/archive2index.xsl, returned as a file:/ string for
            // the XSLT runner.
            String basePath = ConfigProperty.basePath;
            if (basePath != null) {
                String sourceTools = "../training/xform/common/";
                String local = basePath + sourceTools + path;
                if ((new File(local)).exists()) {
                    return "file:/" + local;
                }
            }
        }
        // get tools from jar (installation package)
        {
            String builderTools = "builder/tools/";
            // Fallback to the classpath copy under builder/tools/; the URL string may point into a
            // jar.
            URL res = BuildInput.class.getClassLoader().getResource(builderTools + path);
            if (res != null)
                return res.toString();
        }
        // not found?
        {
            // Both candidate locations are logged and null is returned; callers put the result
            // straight into XSLT argument arrays.
            String basePath = ConfigProperty.basePath;
            logger.warn("NO LOCAL:    " + basePath + path);
            String builderTools = "builder/tools/";
            logger.warn("NO RESOURCE: " + builderTools + path);
        }
        return null;
    }

    // Same two-step lookup as getResource, but opens the file; the caller owns and must close the
    // returned stream, and gets null when neither location has the path.
    protected static InputStream getResourceInputStream(String path) throws Exception {
        // use local tools if available
        {
            String basePath = ConfigProperty.basePath;
            if (basePath != null) {
                String sourceTools = "../training/xform/common/";
                String local = basePath + sourceTools + path;
                if ((new File(local)).exists()) {
                    return new BufferedInputStream(new FileInputStream(new File(local)));
                }
            }
        }
        // get tools from jar (installation package)
        {
            String builderTools = "builder/tools/";
            InputStream res = BuildInput.class.getClassLoader().getResourceAsStream(builderTools + path);
            if (res != null)
                return res;
        }
        // not found?
        {
            String basePath = ConfigProperty.basePath;
            logger.warn("NO LOCAL:    " + basePath + path);
            String builderTools = "builder/tools/";
            logger.warn("NO RESOURCE: " + builderTools + path);
        }
        return null;
    }

    // Returns the position of the first entry whose extension equals Sco.ICON_MP4 or Sco.ICON_MP3
    // (ignoring case), but only when the listing passes validateSubTitleZipContent; otherwise -1.
    // A two-entry listing such as [talk.mp4, info.json] always gives -1 because fewer than three
    // entries are present.
    private int getIndexOfMediaStreamFile(String[] files) {
		
    	if(validateSubTitleZipContent(files)){
    		for (int index = 0; index < files.length; index++) {
				String ext = FilenameUtils.getExtension(files[index]);
    			if(ext.equalsIgnoreCase(Sco.ICON_MP4) || ext.equalsIgnoreCase(Sco.ICON_MP3)){
    				return index;
    			}
			}
    	}
    	return -1;
	}

	// A subtitle listing needs at least three entries, exactly one media entry and exactly one
	// info.json; the remaining entries, such as the subtitle tracks, are not inspected. A second
	// media file or second info.json returns false at once, so [a.mp4, b.mp3, info.json] fails
	// when b.mp3 is reached.
	private boolean validateSubTitleZipContent(String[] files) { 
		boolean streamFileExist = false, infoFileExist = false; 
		int jsonFileCount = 0;
		int streamFileCount = 0;
		
		int fileLen = files.length;
		if(fileLen < 3)
			return false;
		
		for(String file: files){
			String ext = FilenameUtils.getExtension(file);
			if (ext == null) 
				return false;
			
			if (ext.equalsIgnoreCase(Sco.ICON_MP4) || ext.equalsIgnoreCase(Sco.ICON_MP3)){
				streamFileExist = true;
				++streamFileCount;
				
				if(streamFileCount > 1)
					return false;
			}
			else if (file.equalsIgnoreCase(SUBTITLE_INFO_FILENAME)){
				infoFileExist = true;
				++jsonFileCount;
				
				if(jsonFileCount > 1)
					return false;
			}	
		}
		// Both kinds must have been seen; counts above one were already rejected inside the loop.
		return (infoFileExist && streamFileExist);
	}

	/** Private Section */
	
    // input parsing
	
    private List parseInputFiles(Context ctx, ActionRequest req, Row scoInfo, Asset input, long version, boolean isAttachment, ActionResponse resp) throws Exception {
        
        // create asset list
        
        List assetList = new LinkedList();
        // The input asset goes first on the list so execute re-saves it with fresh byte and file
        // counts; it may be null when the SCO has no input link.
        if (input != null)
            assetList.add(input);

        // get info
        
        Id sco = scoInfo.getId(Sco.ID);
        // With an asset-name parameter, nameAsset creates a separate content SCO and returns it in
        // resp; the sco id read just above stays the one used for everything after this call.
        nameAsset(ctx, assetList, req, new Sco(ctx, scoInfo), resp);
        String name = scoInfo.getString(Sco.NAME);
        String urlPath = scoInfo.getString(Sco.URL);
        
        // special handling for import job

        if (name.startsWith("{")) {
        	// Names starting with { mark job SCOs; doImportUserTask acts only on {ds-sync}, so any
        	// other brace name returns a list holding just the input row.
        	doImportUserTask(ctx, req, assetList, new Sco(ctx, scoInfo), input, version, resp);
            return assetList;
        }

        // special handling for customization

        if (urlPath.equals("/webappbanner/")) {
            // Customization SCOs are recognized by an exact URL path including both slashes. Each
            // handler makes its own output asset and returns before the input folder is listed, so
            // these uploads never go through package detection.
            doWebAppCustomization(ctx, assetList, new Sco(ctx, scoInfo), input, version);
            return assetList;
        }
        
        if (urlPath.equals("/webappbannerncui/")) {
            doNCUIWebAppCustomization(ctx, assetList, new Sco(ctx, scoInfo), input, version);
            return assetList;
        }

        if (urlPath.equals("/loginpage/")) {
            doLoginCustomization(ctx, assetList, new Sco(ctx, scoInfo), input, version);
            return assetList;
        }

        if (urlPath.equals("/custommeeting/")) {
            doMeetingCustomization(ctx, assetList, new Sco(ctx, scoInfo), input, version);
            return assetList;
        }

		if (urlPath.equals("/customvbgimages/")) {
			// deletedVbgFiles is read from the raw request map as a String array and may be null,
			// which doVBGCustomization accepts; the two boolean flags are copied into the
			// generated vbg.json.
			String[] deletedFiles = (String[])req.getMap().get("deletedVbgFiles");
			boolean adobeVbgEnabled = req.getBoolean("html-meeting-adobe-vbg");	
			boolean customVbgEnabled = req.getBoolean("html-meeting-organizational-vbg");
			doVBGCustomization(ctx, assetList, new Sco(ctx, scoInfo), input, deletedFiles, adobeVbgEnabled, customVbgEnabled, version);
			return assetList;
		}

  
        if(Sco.TYPE_EVENT.equals((scoInfo.getString(Sco.TYPE)))) {
        	// Event SCOs are matched by type only after the URL checks above, so the URL routes
        	// take precedence.
        	doEventCustomization(ctx, input, assetList, sco, version);
        	return assetList;
        }

        // initializations
        
		String scormPath = null;
		String inputPath = null;
		String path = null;
		String manifest = null;
        String[] files = null;
        File cwd = null;
        File sourceFile = null;
        File archive = null;
        // webFolder is the parent of webCommonPath; player paths such as
        // server:/common/players/flvplayer.swf are probed below it once the prefix is dropped.
        File webFolder = new File(ConfigProperty.webCommonPath + "/..");
        File folder = null;
        SCORMContent scormContent=null;
		
        // list the input files
        
        if (input != null) {
        	// inputPath keeps the input asset folder for the SCORM branch; path is reset to the
        	// innermost unpacked folder plus a separator when a ZIP is found.
        	inputPath = path = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
	        cwd = new File(path);
	        files = cwd.list();
        }
        // No input asset or an unreadable folder gives an empty listing, so the length checks
        // below fall through to package detection instead of failing on null.
        if (files == null) {
        	files = new String[0];
        }
        
        // handle single file attachment
        
        if (isAttachment) {
	        // Attachment builds skip all analysis: the output and source links both point at the
	        // input asset, and one entry names files[0], so the input folder must hold at least
	        // one file. The icon is written immediately through ctx.update instead of through the
	        // update list.
	        createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, input, version);
	        createScoAsset(assetList, sco, ScoAsset.TYPE_SOURCE, input, version);
      		createAssetEntry(assetList, input, files[0], 0, 0, null, null, null);
          	Sco attachmentSco = new Sco(sco);
        	attachmentSco.set(Sco.ICON, Sco.ICON_ATTACHMENT);
        	ctx.update(attachmentSco);
      		return assetList;
        }
                
        // handle ZIP file upload
        
        int zipFileIndex = getZipFileIndex(files);
      	// Unpacking happens only for a lone .zip or .pod, or for a two-entry listing that contains
      	// a .zip, as decided by getZipFileIndex.
      	if (zipFileIndex > -1) {
      		// The upload is renamed to archive.zip and unpacked into cwd/archive; if the rename
      		// fails, archive keeps pointing at the original file so the unzip still has a source.
      		folder = new File(cwd, "archive");
      		folder.mkdirs();
      		File file = new File(cwd, files[zipFileIndex]);
      		sourceFile = file;
      		archive = new File(cwd, "archive.zip");
      		
      		String filePath = file.getPath();
      		String archivePath = archive.getPath();
      		
      		try {
      			Files.move(Paths.get(filePath), Paths.get(archivePath), StandardCopyOption.REPLACE_EXISTING);
      		}catch (IOException e) {
      			logger.info(String.format("Renaming of %s to %s has failed! \nSetting file %s explicitly to %s", filePath, archivePath, archivePath, filePath));
      			archive = file;
      		}
      		
      		boolean accountLevelContentSanitizationValue = MultipartHandler.isSanitizaionEnabled(ctx);
            // Unzip options come from the context (whether SWF uploads are blocked) and from the
            // account's content sanitization setting.
            ShellUtil.unzip(archive,folder, null, false, ctx.getIsSWFUploadBlocked(), accountLevelContentSanitizationValue);
            
            // SCORM metadata is read from every unpacked ZIP; a parse failure is only logged and
            // scormContent is still handed to the SCORM branch later.
            try{
            	scormPath = folder.getAbsolutePath();
            	scormContent = new SCORMContent();
            	scormContent.parseMetaXML(scormPath);
            }catch(Exception e){
            	logger.info("unable to parse the  Meta XML");
            }
            
            // Descends through wrapper folders: while the current folder holds exactly one entry
            // and it is a directory, that directory becomes cwd. For archive -> course ->
            // [imsmanifest.xml, index.html], cwd ends at archive/course and files holds those two
            // names; a single plain file stops the loop without moving cwd.
            while (true) {
            	cwd = folder;
                files = cwd.list();
            	if (files.length == 1) {
            		folder = new File(cwd, files[0]);
            		if (folder.isDirectory()) {
            			continue;
            		}
            	}
            	path = cwd.toString() + File.separator;
            	break;
            }
        }
  
        
        // parse folder contents to find package type
		
		PackageAnalyzer analyzer = new PackageAnalyzer(cwd);
		
		// index of the media file if the input is a subtitle zip, otherwise -1
		int indexSubTitleFile = getIndexOfMediaStreamFile(files);
        
        // handle non-manifest single file
        
        if (files.length == 1) {

        	// entry point for processing single-file inputs...
        	
          	String file = files[0];
    		// The extension is what follows the last dot, lowercased; no dot, or a dot only at
    		// position 0, leaves ext null. Talk.MP4 gives mp4, while .hidden gives null and is
    		// rejected below.
    		String ext = null;
    		int i = file.lastIndexOf(".");
    		if (i > 0) {
    			ext = file.substring(i + 1);
    			ext = ext.toLowerCase();
    		}
    		String fileType = (String)FILE_TYPES.get(ext);
      
    		// Transcript SCOs accept any extension: the file is tagged as transcript-file in a
    		// manifest built in memory, and no icon row is added.
    		if ((scoInfo.contains(Sco.ICON)) && (Sco.ICON_TRANSCRIPT.equals(scoInfo.getString(Sco.ICON)))) {
    			List aEntries = new LinkedList();
    			Element fileElement = BreezePackage.createAssetFile(file);
    			fileElement.setAttribute("file-type", "transcript-file");
    			aEntries.add(fileElement);
    			Document manifestDoc = BreezePackage.createManifest(null);
    			BreezePackage.addDocument(manifestDoc, "transcript", null, null);
    			BreezePackage.addAsset(manifestDoc, "document-view", aEntries);
    			BreezePackage bp = new BreezePackage(ctx, sco, cwd, manifestDoc, input, version, ConfigProperty.contentPath, webFolder.getPath());
    			assetList.addAll(bp.getAssets());
    			return assetList;
    	  	}
          	
    		// capture breeze file type
    		
    		if (fileType == null)
              throw new StatusException.Invalid.Format("file", 0);
           
    		// check for Captivate (will return null if not)
    		
    		manifest = createManifestFromFile(cwd, file, fileType, sco, req, ctx);
			// Null means no converter manifest: a kind without a converter, an unrecognized SWF,
			// disabled builds, or a failed PDF conversion. PPT conversion failures throw instead,
			// so with builds enabled they never reach this fallback.
			if(manifest == null){
              String icon = null;
              // An existing MP4-archive icon is kept; any other SCO gets the FILE_TYPES value as
              // its icon.
              if (!scoInfo.getString(Sco.ICON).equals(Sco.ICON_MP4_ARCHIVE))
                  icon = fileType;
              else
                  icon = Sco.ICON_MP4_ARCHIVE;
    
              List aEntries = new LinkedList();
              aEntries.add(BreezePackage.createAssetFile(file));
    		  
        		// View entries by type: HTML gets a fixed 800x600 frame; MP3 gets a 0x0 entry plus
        		// the shared player at 290x100; FLV, MP4 and F4V get probed sizes plus the probed
        		// player; other kinds get probed sizes, and kinds without a probe tool, such as
        		// pdf, keep the 800x600 default.
        		if (fileType.equals("html"))
        			aEntries.add(BreezePackage.createAssetEntry(file, 800, 600, null, null));
        		else if (fileType.equals("mp3")) {
        			aEntries.add(BreezePackage.createAssetEntry(file, 0, 0, null, null));
        			aEntries.add(BreezePackage.createAssetEntry(PATH_FLV_PLAYER, 290, 100, null, null));
    			}
        		else if (fileType.equals("flv")) {
    				aEntries.add(createAssetEntryFromFile(cwd, file, fileType));
    				// Add Ref to swf player common lib
    				aEntries.add(createAssetEntryFromFile(webFolder, PATH_FLV_PLAYER, "swf"));
    			} 
        		else if (fileType.equals("mp4") || fileType.equals("f4v")) {
    				aEntries.add(createAssetEntryFromFile(cwd, file, fileType));
    				aEntries.add(createAssetEntryFromFile(webFolder, PATH_FLV_PLAYER, "swf"));
    			}
        		else {
					aEntries.add(createAssetEntryFromFile(cwd, file, fileType));
        		}
    
            // The manifest goes to BreezePackage with cwd as the content folder; the icon row is
            // appended before the asset rows it produced.
            Document manifestDoc = BreezePackage.createManifest(null);
              BreezePackage.addDocument(manifestDoc, icon, null, null);
            BreezePackage.addAsset(manifestDoc, "document-view", aEntries);
            BreezePackage bp = new BreezePackage(ctx, sco, cwd, manifestDoc, input, version, ConfigProperty.contentPath, webFolder.getPath());
            updateIcon(assetList, sco, bp.getIcon());
            assetList.addAll(bp.getAssets());
            return assetList;
        }
			
		} 
        else if(ConfigProperty.enableSubTitleTrack && indexSubTitleFile != -1)
        {
        	// Reached only when subtitles are enabled and the listing passed the subtitle check,
        	// which needs three or more entries; every entry is listed as an asset file so the
        	// tracks and info.json ship with the media.
        	logger.info("mp4 or mp3 subtitle zip is uploaded");  
        
        	String file = files[indexSubTitleFile];
            // The lowercased extension of the chosen media entry picks between the MP3 branch and
            // the probed branch below.
            String ext = FilenameUtils.getExtension(file).toLowerCase();
			String fileType = (String)FILE_TYPES.get(ext);
			
			String icon = null;
			
			if (!scoInfo.getString(Sco.ICON).equals(Sco.ICON_MP4_ARCHIVE))
				icon = fileType;
			else
				icon = Sco.ICON_MP4_ARCHIVE;

        	List aEntries = new LinkedList();
        
        	// Insert subtitle zip along with the asset file.
        	for(String f: files)
        		aEntries.add(BreezePackage.createAssetFile(f));
        	
        	// Every view entry here carries the launch parameter isSubtitleZip=true; MP3 entries
        	// keep fixed sizes, while otherwise both the media and the player entry go through
        	// createAssetEntryForMp4File.
        	if (fileType.equals("mp3")) {
     			aEntries.add(BreezePackage.createAssetEntry(file, 0, 0, null, null, "isSubtitleZip=true"));
     			aEntries.add(BreezePackage.createAssetEntry(PATH_FLV_PLAYER, 290, 100, null, null, "isSubtitleZip=true"));
        	}
        	else{
        		aEntries.add(createAssetEntryForMp4File(cwd, file, fileType, "isSubtitleZip=true"));
    			aEntries.add(createAssetEntryForMp4File(webFolder, PATH_FLV_PLAYER, "swf", "isSubtitleZip=true"));
        	}
        	
        	Document manifestDoc = BreezePackage.createManifest(null);
        	BreezePackage.addDocument(manifestDoc, icon, null, null);
        	BreezePackage.addAsset(manifestDoc, "document-view", aEntries);

            BreezePackage bp = new BreezePackage(ctx, sco, cwd, manifestDoc, input, version, ConfigProperty.contentPath, webFolder.getPath());
            updateIcon(assetList, sco, bp.getIcon());
            assetList.addAll(bp.getAssets());
            return assetList;
        }
		
		// handle Captivate input archive
        
		else if (!analyzer.hasManifest() && analyzer.isCaptivate()) {
			// Folders that pass the check above have the SWF the analyzer reports probed for a
			// generated manifest, and no manifest fails the build. A null SWF leaves manifest null
			// for the checks below.
			String file = analyzer.getSWF();
			if(null != file) {
          	  manifest = createManifestFromFile(cwd, file, "swf", sco, req, ctx);
				if(manifest == null){
          		throw new StatusException.Invalid.Format("file", 0);
				}
			}
		}
		
        // handle POD uploads
        
        if (manifest == null && analyzer.hasManifest() && (Sco.ICON_POD_HYBRID.equals(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "icon")) || 
        		(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "type") != null) && Sco.TYPE_CUSTOM_POD.equals(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "type"))) &&
        		(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-html5") != null && 
        				BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-html5") != "" ||
        				BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-swf") != null && 
        				BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-swf") != "" )) {
        	
        	// A packaged manifest is used as-is when its icon is the hybrid POD icon or its type
        	// is the custom POD type, and it names an href-html5 or href-swf. Each
        	// getBreezeAttribute call reads breeze-manifest.xml again from disk.
        	manifest = "breeze-manifest.xml";
        	
        }else if (manifest == null && analyzer.hasManifest() && (BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-html5") != null &&
        		BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-html5") != "" && 
        		BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-swf") != null && 
        		BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "href-swf") != "" )){
        	// The packaged manifest is also used as-is when both href-html5 and href-swf are set,
        	// whatever its icon.
        	manifest = "breeze-manifest.xml";			
        }
        
        // handle breeze manifest packages launched via AICC or without SCORM manifest
        
        else if (manifest == null && analyzer.hasManifest() && ((analyzer.hasSCORMManifest() && BreezePackage.isLaunchAICC(cwd, "breeze-manifest.xml")) || !analyzer.hasSCORMManifest())) {
			// Catches every packaged manifest with no SCORM manifest beside it, plus those with
			// one that launch through AICC, so the two branches below only see packages with both
			// manifests and no AICC launch.
			manifest = "breeze-manifest.xml";
		}
        
        // handle PRESENTATION uploads
        
        else if (manifest == null && analyzer.hasManifest() && (Sco.ICON_PRESENTATION.equals(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "icon"))
        											|| Sco.ICON_PRESENTATION_HYBRID.equals(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "icon"))
        											|| Sco.ICON_PRODUCER_HYBRID.equals(BreezePackage.getBreezeAttribute(cwd, "breeze-manifest.xml", "icon")))
        											&& !BreezePackage.isLaunchSWF(cwd, "breeze-manifest.xml")) {
        	// Presentation-type icons keep the packaged manifest unless it launches a SWF.
        	manifest = "breeze-manifest.xml";
        	
      // handle archives *with* breeze manifest
        	
        } else if (manifest == null && analyzer.hasManifest()) {
			// Any remaining package with a packaged manifest uses it directly.
			manifest = "breeze-manifest.xml";
			
      // handle SCORM package
      
		} else if (analyzer.hasSCORMManifest()) {
			// SCORM conversion uses the ZIP step's state: archive and sourceFile are set only
			// there. The unpacked folder is moved to input/content, the wrapper files from binPath
			// are copied into the input folder, which becomes cwd, and archive.zip is renamed back
			// to the upload's name. For input/archive/course the course files end up in
			// input/content. A failed folder move is only logged.
			File inputFolder = new File(inputPath);
	        File contentFolder = new File(inputFolder,"content");
	        
	        String cwdPath = cwd.getPath();
	        String contentFolderPath = contentFolder.getPath();
	        
	        try{
	        	Files.move(Paths.get(cwdPath), Paths.get(contentFolderPath), StandardCopyOption.REPLACE_EXISTING);
	        }catch(IOException e){
	        	logger.info(String.format("Renaming of %s to %s has failed!", cwdPath, contentFolderPath));
	        }
	        
			cwd=inputFolder ;
	
			File wrapperSource = new File(ConfigProperty.binPath, "SCORM2Connect");
			ShellUtil.copyFiles(wrapperSource, cwd, null);
	
			String archivePath = archive.getPath();
			String sourceFilePath = sourceFile.getPath();
			
			try{
				// sourceFile names the restored upload for SCORMtoConnect; if the rename fails,
				// the archive.zip name is used instead.
				Files.move(Paths.get(archivePath), Paths.get(sourceFilePath), StandardCopyOption.REPLACE_EXISTING);
				
			}catch(IOException e){
				logger.info(String.format("Renaming file %s to %s has failed! /nSetting %s explicitly to %s", archivePath, sourceFilePath, sourceFilePath, archivePath));
				sourceFile = archive;
			}
			
			File manifestFileSCORM = new File(contentFolder, analyzer.getSCORMManifest());
			// The returned manifest name is resolved against cwd, which is now the input folder.
			manifest = SCORMPackage.SCORMtoConnect(ctx, sco, sourceFile.getName(), cwd, manifestFileSCORM, analyzer.hasManifest(), contentFolder, scormContent);
        }
        
            
            
        // process package manifest
        
        if (manifest != null) {
        	// A manifest name may include a folder, e.g. breezo/breeze-manifest.xml from PPT
        	// conversion. The not-supported exceptions are not build errors here: only a matching
        	// icon row is stored, with no content assets, and the method still returns normally.
        	File manifestFile = new File(cwd, manifest);
        	try {
                BreezePackage bp = new BreezePackage(ctx, sco, manifestFile, input, version, ConfigProperty.contentPath, webFolder.getPath());
                updateIcon(assetList, sco, bp.getIcon());
                assetList.addAll(bp.getAssets());	
			}
			catch (StatusException.NotSupportedPresenterVersion e) {
				updateIcon(assetList, sco, Sco.ICON_PRESENTER_NOT_SUPPORTED);
			}
			catch (StatusException.NotSupported e) {
				updateIcon(assetList, sco, Sco.ICON_CONTENT_NOT_SUPPORTED);
			}
			catch (StatusException.NotSupportedCaptivateSwf e) {
				updateIcon(assetList, sco, Sco.ICON_CAPTIVATE_SWF_NOT_SUPPORTED);
			}
			catch (StatusException.NotSupportedSwfOnlyCaptivate e) {
				updateIcon(assetList, sco, Sco.ICON_SWF_ONLY_CAPTIVATE_NOT_SUPPORTED);
			}
			catch (StatusException.NotSupportedSwfOnlyPresenter e) {
				updateIcon(assetList, sco, Sco.ICON_SWF_ONLY_PRESENTER_NOT_SUPPORTED);
			}
        return assetList;
      }
      
      // create manifest outside archive
      
      Document manifestDoc = BreezePackage.createManifest(null);
      List aEntries = new LinkedList();
      String icon = null;

      // Airspeed presentation

		
		if (analyzer.isAirspeed()) {
	        icon = Sco.ICON_PRESENTATION;
			aEntries.add(BreezePackage.createAssetFile("*"));
			aEntries.add(createAssetEntryFromFile(cwd, analyzer.getAirspeedPath("main.swf"), "swf"));
			aEntries.add(BreezePackage.createAssetEntry(analyzer.getAirspeedPath("slides.xml"), 0, 0, null, null));
        }
      
        // Pod
        
        else if (analyzer.isPod()) {
		  icon = Sco.ICON_POD;
		  aEntries.add(BreezePackage.createAssetFile("pod.swf"));
          aEntries.add(BreezePackage.createAssetFile("pod.asc"));
          aEntries.add(createAssetEntryFromFile(cwd, "pod.swf", "swf"));
          // pod.asc is listed with a -1 by -1 size, unlike the probed pod.swf entry.
          aEntries.add(BreezePackage.createAssetEntry("pod.asc", -1, -1, null, null));
        }

        // Authorware
        
        else if (analyzer.isAuthorware()) {
          icon = Sco.ICON_AUTHORWARE;
          aEntries.add(BreezePackage.createAssetFile("*"));
          aEntries.add(BreezePackage.createAssetEntry(analyzer.getHtml(), 800, 600, null, null));
        }

        // Web content with an index page
        
        else if (analyzer.hasIndex()) {
          icon = Sco.ICON_HTML;
          
          aEntries.add(BreezePackage.createAssetFile("*"));
          aEntries.add(BreezePackage.createAssetEntry(analyzer.getIndex(), 800, 600, null, null));
        }
        
        // Web Content, as single file + Embedded files.
        
        else if (analyzer.singleHtml()) {
          icon = Sco.ICON_HTML;
          aEntries.add(BreezePackage.createAssetFile("*"));
          aEntries.add(BreezePackage.createAssetEntry(analyzer.getHtml(), 800, 600, null, null));
        }

        // Simple Presentation
        
        else if (analyzer.hasSwfIndex()) {
          icon = Sco.ICON_SWF;
          aEntries.add(BreezePackage.createAssetFile("*"));
          aEntries.add(createAssetEntryFromFile(cwd, "index.swf", "swf"));
        }

        // Archive
        
        else if (analyzer.isArchive()) {
            // With builds disabled the recording is neither indexed nor checked for audio, but the
            // archive icon and player entries are still added below.
            if (ConfigProperty.binPath.length() == 0) {
                logger.info("process archive " + path + ": builds are disabled");
            } else {
            	// Tracks whether captions were converted so the catch block below doesn't run the
            	// converter a second time.
            	boolean vttFilesConverted = false;
            try {
			// enabled playtime jump processing
			  try {
              // Defaults to true; the account's auto-correct field overrides it when it has a
              // value, and a missing row (NoData) keeps the default.
              boolean autoCorrectTimeStamp = true;
              try{
                  Id account = scoInfo.getId(Sco.ACCOUNT_ID);
                  Row rowSG = ACLDAL.getAclFieldValueById(ctx, account, FieldName.AF_AUTO_CORRECT_TIME_STAMP);
                  if (!rowSG.isNull("value")){
                      autoCorrectTimeStamp = rowSG.getBoolean("value");
                  }else{
                    autoCorrectTimeStamp = true;
                  }
              }catch(StatusException.NoData nd){
                autoCorrectTimeStamp = true;
              }
              boolean isRecordingEdited = req.contains("edit-info") && "true".equals(req.getString("edit-info"));
              boolean isRecordingReplaced = req.contains("replace-info") && "true".equals(req.getString("replace-info"));
              // include-audio counts as present whatever its value.
              boolean isTelephonyAudioDownloadComplete = req.contains("include-audio");
              boolean isWebRTCRecording = req.contains("isWebRTCRecording") && "true".equals(req.getString("isWebRTCRecording"));

              // The media repair runs only if the global switch doesn't disable it, the account
              // allows it, and the build is not an edit, a replacement, an audio inclusion or a
              // WebRTC build.
              if(ConfigProperty.autoCorrectTimeStampInRecordingDisabled == false && autoCorrectTimeStamp && !isRecordingReplaced &&
                      !isRecordingEdited && !isTelephonyAudioDownloadComplete && !isWebRTCRecording) {
                // path ends with a separator and is used only when the SCO has no output asset to
                // take the folder from.
                processArchiveForTimeJump(ctx, scoInfo, path);
              }

            }catch(Exception e){
              // Any failure is logged and the build continues with the unrepaired files.
              logger.error("processArchiveForTimeJump - exception "+e.getMessage());
              //not much we can do
            }

            // A false result means flv2xml failed or produced an oversized XML, so the archive is
            // built without the metadata asset.
            if (doArchiveIndex(ctx, path, path + "document-metadata.xml", files)) {
            	// convert captioning XML files to VTT
                if(ConfigProperty.enableWebrtcCaptioningRecording && req.contains("process-captioning-xml-files") && req.getBoolean("process-captioning-xml-files") ){
                	CCXMLConverter ccxmlConverter = new CCXMLConverter();
                    String recordingName = scoInfo.getString(Sco.NAME);
                    String invalidChars = "[\\\\/:*?\"<>|]";
                    // Backslash, slash, colon, asterisk, question mark, double quote, angle
                    // brackets and pipe become underscores before the name is used for the VTT
                    // files, so Q1: plan? becomes Q1_ plan_.
                    recordingName = recordingName.replaceAll(invalidChars,"_");
                    ccxmlConverter.XMLToVttFile(path, recordingName);
                    vttFilesConverted = true;
                }
                List metaEntries = new LinkedList();
          			metaEntries.add(BreezePackage.createAssetFile("document-metadata.xml"));
          			BreezePackage.addAsset(manifestDoc, "document-metadata", metaEntries);
            }
			  }catch(Throwable e){
					  // Any indexing error, including Errors, is logged and swallowed; captions
					  // are still converted if the success path didn't get that far.
					  logger.info("Exception thrown", e);
				   	  logger.info("BuildInput Archive " + sco.getDatabaseId() + " is not indexable.");
				  if(!vttFilesConverted && ConfigProperty.enableWebrtcCaptioningRecording && req.contains("process-captioning-xml-files") && req.getBoolean("process-captioning-xml-files") ){
					  CCXMLConverter ccxmlConverter = new CCXMLConverter();
	                  String recordingName = scoInfo.getString(Sco.NAME);
	                  String invalidChars = "[\\\\/:*?\"<>|]";
					  recordingName = recordingName.replaceAll(invalidChars,"_");
					  ccxmlConverter.XMLToVttFile(path, recordingName);
					  vttFilesConverted = true;
				  }
			  }
		    	  
		    	  // Treat the telephony service files

				boolean havePendingDownloads = false;
				// An explicit include-audio=false skips downloads; it also counts as pending,
				// which lets the build proceed without telephony audio.
				boolean skipDownloads = req.contains("include-audio") && (!req.getBoolean("include-audio"));
				
				try {

					String telephonyHost = null;
					if (req.contains(FieldName.AF_TELE_SERVER))
						telephonyHost = req.getString(FieldName.AF_TELE_SERVER);

					// doArchiveTelephonyDownload returns true when it queued a download job for
					// missing audio files; the telephony host comes from the request when present.
					havePendingDownloads = skipDownloads || doArchiveTelephonyDownload(telephonyHost, ctx, sco, ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH));

				} catch (StatusException.AudioDownloadAborted e) {
					// An abort from the indefinite-download check fails the build; any other error
					// means the recording is treated as having no audio files.
					logger.info("BuildInput: aborting archive build " + sco.getDatabaseId() + ", indefinite audio downloads");
					throw e;
					
				} catch (Throwable e) {
					logger.info("Exception thrown", e);
					logger.info("BuildInput Archive " + sco.getDatabaseId() + " does not have audio files.");
				}

				if (havePendingDownloads) {
					if (!skipDownloads) {
						
						// Missing files with downloads allowed end the build with Invalid.Missing;
						// execute does not catch that type, so the input asset isn't undeployed
						// and the SCO isn't purged.
						logger.info("BuildInput: aborting archive build " + sco.getDatabaseId() + " because there are pending audio downloads.");
					
						// treat pending downloads
						
						throw new StatusException.Invalid.Missing("telephony-files", 0);

					} else
						logger.info("BuildInput: building archive " + sco.getDatabaseId() + " without telephony audio because files are not downloadable.");
				}
            }
            // add assets
          icon = Sco.ICON_ARCHIVE;
          
          // The version comes from sco-info when present and is then written into
          // document-metadata.xml if absent there; otherwise it is derived from the files and
          // stored as an ACL field. A parse failure keeps 8, a derivation failure gives -1.
          ActionRequest scoInforeq = new ActionRequest(new HashMap(), ctx);
          ActionResponse scoInforesp = new ActionResponse();
          scoInforeq.set("sco-id", sco);
		  ctx.dispatch("sco-info", scoInforeq, scoInforesp);	          
          Map scoInfoMap = (Map) scoInforesp.getResultMap().get("sco");
          int connectVersion = 8;
          if ( scoInfoMap.containsKey("connect-version") ) {
              try{
                  connectVersion = Integer.parseInt((String)(scoInfoMap.get("connect-version")));
                  optionallyPutConnectVersion(path + "document-metadata.xml",connectVersion);
              }catch(Exception e){
                  //Do Nothing here. We are using default version.
              }
          } else {
              try {
                  connectVersion = getConnectVersion(path);
                  AclField connectVersionField = new AclField();
                  connectVersionField.set(AclField.ID, sco.getDatabaseId());
                  connectVersionField.set(AclField.FIELD_ID, FieldName.AF_CONNECT_VERSION);
                  connectVersionField.set(AclField.VALUE, connectVersion);
                  ctx.update(connectVersionField);
              } catch (Exception ex) {
                  connectVersion = -1;
              }
          }
          
          // For example, version 9 picks PATH_LIVE_PLAYER, while 7 or -1 picks
          // PATH_OLD_LIVE_PLAYER.
          if ( connectVersion < 8 ) {
              aEntries.add(createAssetEntryFromFile(webFolder, PATH_OLD_LIVE_PLAYER, "swf"));
          } else {
              aEntries.add(createAssetEntryFromFile(webFolder, PATH_LIVE_PLAYER, "swf"));
          }
          aEntries.add(BreezePackage.createAssetFile("*"));
		  // indexstream.flv is the launch entry at 900x600.
		  aEntries.add(BreezePackage.createAssetEntry("indexstream.flv", 900, 600, null, null));
		}
		
		else
          throw new StatusException.Invalid.Format("file", 0);
	      
        // Shared tail for every analyzer-detected kind; for archives manifestDoc may already hold
        // the document-metadata asset added above.
        BreezePackage.addDocument(manifestDoc, icon, null, null);
        BreezePackage.addAsset(manifestDoc, "document-view", aEntries);
        BreezePackage bp = new BreezePackage(ctx, sco, cwd, manifestDoc, input, version, ConfigProperty.contentPath, webFolder.getPath());
        updateIcon(assetList, sco, bp.getIcon());
        assetList.addAll(bp.getAssets());
        return assetList;
    }
    
    // Picks which upload to unpack: a lone .zip or .pod, or in a two-entry listing the entry
    // ending in .zip, the second winning if both do. Case is ignored. [a.zip, notes.txt] gives 0,
    // [notes.txt, b.zip] gives 1, and a two-entry listing whose only archive is a .pod gives -1.
    private int getZipFileIndex(String[] files) {
  		int fileIndex = -1;
  		if ((files.length == 1) && ((files[0].toLowerCase().endsWith(".zip")) || (files[0].toLowerCase().endsWith(".pod"))))
  			fileIndex = 0;
  		if ((files.length == 2) && (files[0].toLowerCase().endsWith(".zip")))
  			fileIndex = 0;
  		if ((files.length == 2) && (files[1].toLowerCase().endsWith(".zip")))
  			fileIndex = 1;
  		return fileIndex;
  	}

    // Appends an AssetEntry row for the given asset and returns it so callers can read fields
    // back, as doImportUserTask does with filename.
    protected static Row createAssetEntry(List assetList, Id asset, String file, long width, long height, String fileHtml5, String fileSwf, String launchParameters) throws Exception {
        Row entry = (new AssetEntry(asset)).
          set(AssetEntry.FILENAME, file).
          set(AssetEntry.WIDTH, width).
          set(AssetEntry.HEIGHT, height).
          set(AssetEntry.FILENAME_HTML5, fileHtml5).
          set(AssetEntry.FILENAME_SWF, fileSwf).
          set(AssetEntry.PARAMETERS, launchParameters);
        assetList.add(entry);
        return entry;
    }
    
    // Appends a link row of sco, type, asset and version; execute holds these back until after the
    // first transaction, deploys each linked asset, then saves the links.
    protected static void createScoAsset(List assetList, Id sco, String type, Id assetId, long version) throws Exception {
        assetList.add((new ScoAsset(sco)).set(ScoAsset.TYPE, type).set(ScoAsset.ASSET_ID, assetId).set(ScoAsset.VERSION, version));
    }

    // Creates an asset through DataManager, appends it to the list and tags it with the asset
    // type; callers here pass version 0 and record the real version on the link made by
    // createScoAsset.
    protected static Asset createAsset(Context ctx, List assetList, Id sco, String assetType, long version) throws Exception {
        Asset asset = DataManager.newAsset(ctx, sco, assetType, version);
        assetList.add(asset);
        asset.set(ScoAsset.TYPE, assetType);
        return asset;
    }
   
    // With asset-name present, creates an ACL node under the SCO and a content SCO on it named
    // asset-name plus the date in brackets, with URL /p plus the new id, so id 5012 gives /p5012/.
    // The passed Sco object then takes the new id, and the new row is added to resp.
    private static void nameAsset(Context ctx, List list, ActionRequest req, Sco sco, ActionResponse resp) throws Exception {
      if (req.contains("asset-name")) {
        Acl acl = new Acl(ctx.getNextId());
        ctx.update(acl.set(Acl.PARENT_ID, sco));
        Sco si = (Sco)(new Sco(req)).set(Sco.ID, acl).set(Sco.NAME, req.getString("asset-name") + " [" + ctx.getDate() + "]").set(Sco.TYPE, Sco.TYPE_CONTENT).set(Sco.FOLDER_ID, sco).set(Sco.ACCOUNT_ID, ctx.getAccount()).set(Sco.URL, "/p" + acl.getDatabaseId() + "/");
        ctx.update(si);
        sco.set(Sco.ID, acl);
        resp.add("sco", si);
      }
    }

    // Appends a row holding only the SCO id and icon; execute saves it with ctx.update because it
    // is neither an Asset nor a ScoAsset.
    private void updateIcon(List assetList, Id sco, String icon) throws Exception {
        assetList.add((new Sco(sco)).set(Sco.ICON, icon));
    }
    
    // breeze manifest creation from single file input e.g. SWF
    
    private String createManifestFromFile(File dir, String file, String fileType, Id sco, ActionRequest req, Context ctx) throws Exception {
        // With builds disabled nothing is converted, so single-file uploads get a manifest built
        // from the file itself.
        if (ConfigProperty.binPath.length() == 0) {
            logger.info("createManifestFromFile " + file + " (" + fileType + "): builds are disabled");
            return null;
        }
        // The external extractor writes breeze-manifest.xml into dir and exits with 0 when it
        // recognizes the SWF; any other code returns null, meaning a plain SWF.
        if (fileType.equals("swf")) {
          String inputFile = (new File(dir,file)).getPath();
          String outputDir = dir.getPath();
          String cpExtractor = ConfigProperty.binPath+"CpSwf_BrMdExtractor";
          String cmd[] = {
                  cpExtractor, inputFile, outputDir
          };		
          printCall("check for Captivate:", cmd);
          int ret = ShellUtil.systemExecLog(cmd);
          logger.info("return code: " + ret);
          if (ret == 0) {
            return "breeze-manifest.xml";
          }
        } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
			
			// Returns breezo/breeze-manifest.xml or throws; hybrid conversion depends on server
			// and account settings.
			return convertPPT(dir, file, fileType, usePPTHybridConversionFlag(ctx , ctx.getAccount()) , sco);
		} else if (fileType.equals("pdf")) { // Else "if" for PDF Files.
			// pdf2swf=true sends the file to the SWF converter with the request's source SCO id;
			// otherwise the PDF tool is used.
			if( req.contains("pdf2swf") && req.getBoolean("pdf2swf") ){
				return PDFtoSWF(dir, file, req.getId(Sco.SOURCE_ID), ctx);
			}
			return PDFtoConnect(dir, file, sco, ctx);
        }
        return null;
    }
    
    // Hybrid conversion needs the server switch on and the account not to disable it: switch off
    // gives false; switch on with a missing or unreadable account field gives true; switch on with
    // the field set to true gives false.
    public static boolean usePPTHybridConversionFlag(Context ctx , Id accountID){
    	boolean usePPTHybridConversionFlag = false; 
        if ( ConfigProperty.useHybridConversionOnUpload ) {
        	Row accountLevelHybridConversionOnUpload = null;
    		boolean accountLevelDisablePPTHybridConversionValue = false;
        	try{
    		    accountLevelHybridConversionOnUpload = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.DISABLE_HYBRID_PPT_CONVERSION);
    		    accountLevelDisablePPTHybridConversionValue = accountLevelHybridConversionOnUpload.getBoolean("value");
    		}catch(Exception e){
    	    	logger.info("Account Level PPT  is not configured for this account.");
    	    	//not much we can do
    	     }
            usePPTHybridConversionFlag = (!accountLevelDisablePPTHybridConversionValue);
        }
        return usePPTHybridConversionFlag;
    }

    // asset entry creation from files
    
    private Element createAssetEntryFromFile(File dir, String file, String fileType) throws Exception {
        // The prefix is stripped only for the probe; the returned entry keeps the original name,
        // so server:/common/players/flvplayer.swf is probed as
        // webFolder/common/players/flvplayer.swf.
        String testFile = file;
        if (testFile.startsWith("server:"))
            testFile = testFile.substring(7);
        // These defaults stay when no tool matches the type, builds are disabled or the tool
        // prints nothing.
        long width = 800;
        long height = 600;
        long size = 0;
        String cmd = null;
        if (fileType.equals("swf")) {
          cmd = "swfinfo";
        } else if (fileType.equals("flv")) {
        	cmd = "flvinfo";
        }else if (fileType.equals("mp4") || fileType.equals("f4v")) {
        	cmd = "F4VFileParser";
        } else if (fileType.equals("image")) {
          cmd = "imginfo";
        } else {
        	logger.info("no fileinfo for file-type '" + fileType + "'");
        }
		
		// Images are measured in-process even with builds disabled, and an unreadable image fails
		// the build. Tool output is read as whitespace-separated name=value pairs:
		// content.width=640.4 content.height=359.6 gives 640 by 360 after rounding.
		if(null != cmd) {
		  if (cmd.equals("imginfo")) {
			  long[] info = imgInfo(new File(dir, testFile));
			  if (info == null) {
              logger.error("unsupported image type: '" + testFile + "'");
              throw new StatusException.Invalid.Format("file", 0);
			  }
			  width = info[0];
			  height = info[1];
			  size = info[2];
		  } else if (ConfigProperty.binPath.length() == 0) {
        logger.info("createAssetEntryFromFile " + testFile + " (" + fileType + "): builds are disabled");
			  
		  } else {
			  String filePath = new File(dir,testFile).getPath();
			  String info = ShellUtil.shellBacktick(new String[] { ConfigProperty.binPath + cmd, filePath });
			  if (info == null) {
				  logger.error("no data from " + cmd + " " + testFile);
			  } else {
				  String infoArray[] = (new String(info)).split("\\s+");
				  for (int i = 0; i < infoArray.length; i++) {
					  String[] nv = infoArray[i].split("=");
					  if (nv[0].equals("content.width"))
						  width = Math.round(Double.parseDouble(nv[1]));
					  else if (nv[0].equals("content.height"))
						  height = Math.round(Double.parseDouble(nv[1]));
					  else if (nv[0].equals("content.size"))
						  size = Math.round(Double.parseDouble(nv[1]));
				  }
			  }
		  }
	  }
        return BreezePackage.createAssetEntry(file, width, height, null, null);
    }

    // Like createAssetEntryFromFile but always runs F4VFileParser and attaches the launch
    // parameter to the entry, which the subtitle ZIP branch needs.
    private Element createAssetEntryForMp4File(File dir, String file, String fileType, String parameter) throws Exception {
        String testFile = file;
        if (testFile.startsWith("server:"))
            testFile = testFile.substring(7);
        long width = 800;
        long height = 600;
        long size = 0;
        String cmd = "F4VFileParser";
        
		if (ConfigProperty.binPath.length() == 0) {
       logger.info("createAssetEntryForMp4File " + testFile + " (" + fileType + "): builds are disabled");
		  
		} else {
			String filePath = new File(dir,testFile).getPath();
			String info = ShellUtil.shellBacktick(new String[] { ConfigProperty.binPath + cmd, filePath });
			if (info == null) {
				logger.error("no data from " + cmd + " " + testFile);
			} else {
				String infoArray[] = (new String(info)).split("\\s+");
				for (int i = 0; i < infoArray.length; i++) {
					String[] nv = infoArray[i].split("=");
					if (nv[0].equals("content.width"))
						width = Math.round(Double.parseDouble(nv[1]));
					else if (nv[0].equals("content.height"))
						height = Math.round(Double.parseDouble(nv[1]));
					else if (nv[0].equals("content.size"))
						size = Math.round(Double.parseDouble(nv[1]));
				}
			}
		}
        return BreezePackage.createAssetEntry(file, width, height, null, null, parameter);
    }
    
    // image info
    
    private long[] imgInfo(File f) throws Exception {
		// Returns width, height and file length in bytes, or null when ImageInfo doesn't recognize
		// the format.
		FileInputStream in = new FileInputStream(f);
		ImageInfo ii = new ImageInfo();
		ii.setInput(in);
		boolean success = ii.check();
		in.close();
		if (!success)
			return null;
		long info[] = { ii.getWidth(), ii.getHeight(), f.length() };
		return info;
    }
    
    // PPT conversion using PowerPoint producer

	public static String convertPPT(File dir, String file, String fileType, boolean bUseHybridConversion, Id sco)
			throws Exception {
		// Conversion writes into dir/breezo with dir/temp as scratch space, so the manifest path
		// returned below is relative to dir.
		File outDir = new File(dir, "breezo");
		File tmpDir = new File(dir, "temp");
		File inFile = new File(dir, file);
		String szScoId = String.valueOf(sco.getDatabaseId());

		String[] cmd;
		int ret;

		if (bUseHybridConversion) {
			// first, we convert PPT to PPTX
			if (fileType.equals("ppt")) {
				// The PPT-to-PPTX tool is expected to write the PPTX beside the input, so deck.ppt
				// becomes deck.pptx. Only the existence of that file decides success; the exit
				// code is just logged.
				String[] pptxCmd = { FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producer\\PptConverter.exe"), inFile.getPath() };
				printCall("convert PPT to PPTX '" + file + "'", pptxCmd);
				ret = ShellUtil.systemExecLog(pptxCmd);
				logger.info("return code: " + ret);
				
				// if we can generate pptx file, then we can move forward. otherwise, we need to throw exception.
				file = file + "x";
				inFile = new File(dir, file);
				if (!inFile.exists()) {
					throw new Exception("Conversion failed with retcode " + ret); 
				}
			}
			
			// create breezo folder using slide to image
			cmd = new String[] { FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producer\\CommandLineConverter.exe"),
					"/ASSETS", FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producer\\Templates"), "/OUTPUT", outDir.getPath(), "/TEMP",
					tmpDir.getPath(), inFile.getPath(), "/PUBLISHFORMAT", "3", "/RUNPPT", "/USEASPOSE", "/SCOID", szScoId, "/SERVERNAME",
					"localhost:" + ConfigProperty.consolePort };
		} else {
			// Non-hybrid conversion uses the producerx converter with the same producer templates
			// and no publish-format, SCO or server options.
			cmd = new String[] { FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producerx\\CommandLineConverter.exe"),
					"/ASSETS", FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producer\\Templates"), "/OUTPUT",
					outDir.getPath(), "/TEMP", tmpDir.getPath(), inFile.getPath() };
		}

		printCall("convert PPT '" + file + "'", cmd);
		ret = ShellUtil.systemExecLog(cmd);
		logger.info("return code: " + ret);
		
		// Exit code 0 is the only success; in hybrid mode a failure is also reported to the SCO's
		// conversion progress as a negative number.
		if (ret == 0) {
			return "breezo/breeze-manifest.xml";
		} else {
			if (bUseHybridConversion) {
				updateScoProgressStatustoFail(sco, ret);
			}
			throw new Exception("Conversion failed with retcode " + ret);
		}
	}

	// Positive codes are negated and others passed unchanged: 3 becomes -3, -2 stays -2, 0 stays
	// 0.
	private static void updateScoProgressStatustoFail(Id sco, int progress) throws Exception {
		// report the progress as a negative (failed) value
		updateScoProgressStatus(sco, progress > 0 ? 0 - progress : progress);
	}

	private static void updateScoProgressStatus(Id sco, int progress) throws Exception {
		// Uses its own context, closed in finally, so it can run from static code without a
		// caller's context; dispatch errors are logged and rethrown as a generic Exception, while
		// close errors are only logged.
		Context ctx = new Context("ppt-update-sco-progress");
		try {
			ActionRequest req = new ActionRequest(new HashMap(), ctx);
			req.set(Sco.ID, sco);
			req.set(ScoActivityProgress.PROGRESS, progress);
			ctx.dispatch("update-content-conversion-progress", req, new ActionResponse());
		} catch (Exception e) {
			logger.error("Error updating progress " + e.getMessage() + "for sco " + sco.getDatabaseId());
			throw new Exception("Error updating progress");
		} finally {
			if (null != ctx) {
				try {
					ctx.close();
				} catch (Exception e) {
					logger.error("Unexpected error while closing context " + e.getMessage());
				}
			}
		}
	}
    
	//PDF to SWF conversion for upgraded presentations account.
	private String PDFtoSWF(File dir, String file, Id sourceScoId, Context ctx) throws Exception {
		String inFile = (new File(dir,file)).getPath();
		// Delegates to Pdf2SwfConversionManager with the full input path.
		return Pdf2SwfConversionManager.convertPdf2Swf(ctx, inFile, sourceScoId);
    }
	
	//PDF to Connect conversion.
    private String PDFtoConnect(File dir, String file, Id sco, Context ctx) throws Exception {
		String inFile = (new File(dir,file)).getPath();
		// The tool works on a copy named connect.pdf, or breeze.pdf when the upload itself is
		// called connect.pdf in any case, so the original stays as the source file.
		String outFilename = "connect.pdf";
		if(file.toLowerCase().equals(outFilename))
			outFilename = "breeze.pdf";
		
		File outFileFull = new File(dir, outFilename);
		// Copying the input file to the output pdf
		ShellUtil.copyFile(inFile, outFileFull);
		
		// PDF2Connect
		String[] cmd = { FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "PDF2Connect\\PDF2Connect.exe"), outFileFull.getPath() };
		printCall("PDFtoConnect '" + file + "'", cmd);
		int ret = ShellUtil.systemExec(cmd);
		logger.info("return code: " + ret);
		
		// treat failure (negative return code)
		if (ConfigProperty.ignorePDFSwfConversion && ret < 0 ) {
			// With the ignore switch on, a negative code counts as success so the PDF is still
			// published.
			logger.info("PDF Conversion Failed But ignoring to launch in html-client.");
			ret = 0;
		}
		// The stored value is 0 for any non-negative code and the magnitude otherwise: -4 stores 4
		// and returns null below, while 3 stores 0.
		int dbVal = ret;
		if(dbVal >= 0)
			dbVal = 0;
		else
			dbVal = Math.abs(dbVal);
		
		AclField aclSections = new AclField(sco, FieldName.AF_PDF_MODIFIED);
		aclSections.set(AclField.VALUE, dbVal);
		ctx.update(aclSections);
		
		// create breeze manifest 
		if (ret >= 0) {
			Document manifestDoc = BreezePackage.createManifest(null);

			// The manifest lists the original as document-source and the copy as document-view;
			// the two strings come from the exit code, so ret 3 gives 15.00 and 3.
			BreezePackage.addDocument(manifestDoc, Sco.ICON_PDF, String.valueOf(5 * ret) + ".00", String.valueOf(ret));

			List sEntries = new LinkedList();
			sEntries.add(BreezePackage.createAssetFile(file));
			BreezePackage.addAsset(manifestDoc, "document-source", sEntries);

			List vEntries = new LinkedList();
			vEntries.add(BreezePackage.createAssetFile(outFilename));
			vEntries.add(createAssetEntryFromFile(dir, outFilename, "pdf"));
			BreezePackage.addAsset(manifestDoc, "document-view", vEntries);

			// The manifest is written to dir/breeze-manifest.xml, and the caller resolves the
			// returned name against the same folder.
			File outFile = new File(dir, "breeze-manifest.xml");
			FileOutputStream outStream = new FileOutputStream(outFile);
			new XMLOutputter().output(manifestDoc, outStream);
			if (outStream != null) {
				outStream.flush();
				outStream.close();
			}

			return "breeze-manifest.xml";
		} else {
			return null;
		}
    }

    // external media conversion tools
    
	private boolean execFlv2XML(String inputPath , String[] files) throws Exception {
		// Names are matched by a case-insensitive flv ending, and inputPath is joined by plain
		// concatenation, so it needs its trailing separator.
		List flvFiles = new ArrayList();
		for(int i = 0; i < files.length; i++) {
			if(files[i].toLowerCase().endsWith("flv"))
				flvFiles.add(files[i]);
		}
		String cmd[] = new String[flvFiles.size() + 1];
		cmd[0] = ConfigProperty.binPath + "flv2xml";
		int i =1;
		for(Iterator iter=flvFiles.iterator();iter.hasNext();i++) {
			cmd[i] = inputPath + (String)iter.next();
		}
				
		printCall("flv2xml:", cmd);
	  	// All FLV files go to a single flv2xml call; a non-zero exit skips indexing.
	  	int errorCode = ShellUtil.systemExec(cmd);
	  	if(errorCode != 0){
	  		logger.info("flv2xml Unsuccessful.");
	  		return false;
	  	}
	  		
		//check if file size of xml is not big enough to run doArchiveIndex
		for(int j = 0; j < files.length; j++) {
			
			if(files[j].toLowerCase().endsWith("flv")){
				// Each FLV's sibling XML (the name minus its last four characters plus .xml, so
				// cameraVoip_1.flv gives cameraVoip_1.xml) must stay below maxArchiveXMLSize bytes
				// or indexing is skipped.
				File file = new File(inputPath + files[j].substring(0, files[j].length() - 4) + ".xml");
				if(file.exists() && file.length() >= ConfigProperty.maxArchiveXMLSize) {
					logger.info("flv2xml File " + file.getPath() + " is too big (" + file.length()/1024 +  " KB) to index.");
		  			return false;
				}
			}
			
		}
	  		 
		return true;
    }
          
    // Returns true without running anything when builds are disabled or the source is missing, and
    // false only when montage exits non-zero. Blank options take defaults: center gravity, border
    // 0, color #000000ff, quality 75.
    private boolean resizeImage(String src, String dest, String width, String height, String align, String border, String color, String quality) throws Exception {
      if (ConfigProperty.binPath.length() == 0) {
          logger.info("resizeImage " + src + "/" + dest + ": builds are disabled");
          return true;
      }
      if (align == null || align.length() == 0)
          align = "center";
      if (border == null || border.length() == 0)
          border = Integer.toString(0);
      if (color == null || color.length() == 0)
          color = "#000000ff";
      if (quality == null || quality.length() == 0)
          quality = "75";
      File srcFile = new File(src);
      if (!srcFile.exists()) {
          logger.info("resizeImage: source file doesn't exist '" + src + "'");
          return true;
      }
      File destFile = new File(dest);
      if (!destFile.getParentFile().exists())
          destFile.getParentFile().mkdirs();
      
      String[] cmd = { 
    		  ConfigProperty.binPath + "montage", "-geometry", width + "x" + height, "-gravity", align,
              "-borderwidth", border, "-bordercolor", color, "-background", color, 
              "-quality", quality, src, dest
      };
      printCall("resizeImage:", cmd);
      // The coder module path is set to binPath for the montage process.
      String env[] = { "MAGICK_CODER_MODULE_PATH=" + ConfigProperty.binPath };
      int errorCode = ShellUtil.systemExec(cmd, env);
      if (errorCode != 0) {
        logger.info("resizeImage: unsupported image format (montage)");
        return false;
      }
      return true;
    }

	// Same result rules as resizeImage: disabled builds and a missing source return true, a
	// non-zero exit returns false, and blank quality means 75.
	public static boolean convertImage(String src, String dest, String quality) throws Exception {
		if (ConfigProperty.binPath.length() == 0) {
			logger.info("convertImage " + src + "/" + dest + ": builds are disabled");
			return true;
		}
		if (quality == null || quality.length() == 0) {
			quality = "75";
		}
		File srcFile = new File(src);
		if (!srcFile.exists()) {
			logger.info("convertImage: source file doesn't exist '" + src + "'");
			return true;
		}
		File destFile = new File(dest);
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}

		String[] cmd = { ConfigProperty.binPath + "convert", "-quality", quality, src, dest };
		printCall("convertImage:", cmd);
		int errorCode = ShellUtil.systemExec(cmd);
		if (errorCode != 0) {
			logger.info("convertImage: unsupported image format (montage)");
			return false;
		}
		return true;
    }
    
    // Fits the image into width by height; without bEnlarge the geometry gets a > suffix so
    // smaller images are not enlarged, e.g. 360 and 50 give 360x50>. Blank quality means 75, blank
    // background means none, and disabled builds or a missing source return true.
    public boolean convertAndResizeImage(String src, String dest, String quality, String width, String height, String background, boolean bEnlarge) throws Exception {
      if (ConfigProperty.binPath.length() == 0) {
          logger.info("convertImage " + src + "/" + dest + ": builds are disabled");
          return true;
      }
      if (quality == null || quality.length() == 0)
          quality = "75";
      if (background == null || background.length() == 0)
          background = "none";
      File srcFile = new File(src);
      if (!srcFile.exists()) {
          logger.info("convertImage: source file doesn't exist '" + src + "'");
          return true;
      }
      File destFile = new File(dest);
      if (!destFile.getParentFile().exists())
          destFile.getParentFile().mkdirs();
      
      String[] cmd = { 
    		  ConfigProperty.binPath + "convert", "-quality", quality, "-background", background,
              src, "-resize", width + "x" + height + (bEnlarge?"":">"), dest
      };
      printCall("convertImage:", cmd);
      int errorCode = ShellUtil.systemExec(cmd);
      if (errorCode != 0) {
        logger.info("convertImage: unsupported image format (montage)");
        return false;
      }
      return true;
    }
    
    //
    // Recording related routines (Begin)
    //
    
	private static class FileNameExitCode {
		/**
		 * Pairs a processed media file name with the analyzer's exit code; process-recording turns
		 * the code into text with GetMsgForErrorCode.
		 */
		public FileNameExitCode(String p_fileName, int p_exitCode) {
			fileName = p_fileName;
			exitCode = p_exitCode;
		}

		public String fileName;
		public int exitCode;
	};

	private static List<FileNameExitCode> processArchiveForTimeJump(Context ctx, Row scoInfo)throws Exception
	{
		// With no fallback path, a SCO without an output asset makes the lookup error propagate.
		return processArchiveForTimeJump(ctx, scoInfo, null);
	}

	// check the flvs in the recording folder and logs for errors
	private static List<FileNameExitCode> processArchiveForTimeJump(Context ctx, Row scoInfo, String path) throws Exception {

		List<FileNameExitCode> result = new ArrayList<>();

		Id recordingScoId = scoInfo.getId(Sco.ID);

		// Paths use backslashes throughout. The relative path comes from the output asset or, when
		// that lookup fails and a path is given, from path minus the content base prefix.
		String contentBasePath = ConfigProperty.contentPath.replace('/', '\\');
		String relPath = "";
		try {
			Row assetInfo = ScoDAL.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
			relPath = assetInfo.getString("physical-path").replace('/', '\\');
		} catch (Exception e) {
			if (path == null)
				throw e;

			// no output asset: derive the relative path from the given path
			relPath = path.substring(contentBasePath.length()).replace('/', '\\');
		}
		Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
		String fullInputPath = contentBasePath + relPath;

		// Backups go under contentRecBackupsPath, then the account id, then the SCO id.
		// StringUtils.difference returns the backup path from the first character that differs
		// from the content base, so a base of C:\content\ and a backup of C:\content\backups\7\42
		// give backups\7\42.
		String recordingBackupPath = ConfigProperty.contentRecBackupsPath + File.separator
				+ accountId.getDatabaseId() + File.separator + recordingScoId.getDatabaseId();

		// backup relative path
		String recordingBackupRelPath = StringUtils.difference(contentBasePath, recordingBackupPath);

		// create a local directory with accountid and archiveid
		(new File(recordingBackupPath)).mkdirs();

		File cwd = new File(fullInputPath);
		String[] files = cwd.list();

		boolean bRepaired = false;
		for (int i = 0; i < files.length; i++) {
			// Only FLV or MP4 files whose lowercased names start with cameravoip, screenshare or
			// -10 are processed: ScreenShare_3.flv is, indexstream.flv isn't.
			String curFileName = files[i].toLowerCase();
			String curFileExtension = FilenameUtils.getExtension(curFileName).toLowerCase();
			if ((curFileExtension.equals("flv")) || (curFileExtension.equals("mp4"))) {
				// one of the media files
				boolean bProcessFile = (curFileName.indexOf("cameravoip") == 0);
				bProcessFile |= (curFileName.indexOf("screenshare") == 0);
				bProcessFile |= (curFileName.indexOf("-10") == 0);

				// One temp output per file, deleted after each run whether or not it was used.
				String tempOutPath = fullInputPath + "tempOut." + curFileExtension;
				if (bProcessFile) {
					String srcFilePath = (fullInputPath + files[i]);
					String backupFilePath = FilenameUtils.separatorsToSystem(recordingBackupPath + "\\" + files[i]);

					// RecordingAnalyser.exe <fullInputPath><fileName> -o
					// <tempOutPath>
					Vector<String> command = new Vector<>();
					command.add(ConfigProperty.binPath + "RecordingAnalyser.exe");
					command.add("\"" + srcFilePath + "\"");
					command.add("-o");
					command.add("\"" + tempOutPath + "\"");

					// Paths are quoted inside the arguments; the full command and its exit code
					// are logged.
					int errorCode = ShellUtil.systemExecLog(command.toArray(new String[command.size()]));
					StringBuilder cmdOut = new StringBuilder();
					for (int j = 0; j < command.size(); j++)
						cmdOut.append(command.get(j) + " ");

					cmdOut.append(" :: exitCode:");
					cmdOut.append(errorCode);

					logger.info(cmdOut.toString());

					// if the return code
					// is 0 - everything is all right processing wise
					File tempOutFile = new File(tempOutPath);
					// A repair counts only with exit 0 and an output file: the original is moved,
					// or copied when the move fails, into the backup folder, then the output
					// replaces it. Every processed file is reported, failures included.
					if ((errorCode == 0) && (tempOutFile.exists())) {
						File inputFile = new File(srcFilePath);
						File backupFile = new File(backupFilePath);

						String inputFilePath = inputFile.getPath();
						
						try{
							Files.move(Paths.get(inputFilePath), Paths.get(backupFilePath), StandardCopyOption.REPLACE_EXISTING);
						}catch(IOException e){
							logger.info(String.format("Backup of %s to %s has failed! Using fileCopy method to backup.", inputFilePath, backupFilePath));
							ShellUtil.fileCopy(inputFile, backupFile);
						}
						
						File newInputFile = new File(srcFilePath);
						String tempOutFilePath = tempOutFile.getPath();
						String newInputFilePath = newInputFile.getPath();
						
						try{
							Files.move(Paths.get(tempOutFilePath), Paths.get(newInputFilePath), StandardCopyOption.REPLACE_EXISTING);
						}catch(IOException e){
							logger.info(String.format("Replacing of %s with %s failed! Using fileCopy method to replace", tempOutFilePath, newInputFilePath));
							ShellUtil.fileCopy(tempOutFile, newInputFile);
						}
						
						bRepaired = true;
					}

					(new File(tempOutPath)).delete();

					result.add(new FileNameExitCode(files[i], errorCode));
				}
			}
		}

		// save the backup folder if anything was repaired, then delete the
		// local directory
		if (bRepaired) {
			// A failed upload to backup storage keeps the local backup folder.
			if (BackupManagerFactory.getBackupManager().saveFolder(ctx, recordingBackupRelPath, false, false, true)) {
				ShellUtil.delete(new File(recordingBackupPath));
			}
		} else {
			ShellUtil.delete(new File(recordingBackupPath));
		}

		return result;
	}

	// Restores repaired media: the folder is fetched from backup storage, then each backup file
	// replaces the current copy. The first copy error stops the loop and returns false, and a
	// missing local backup folder also gives false.
	private static boolean revertTimeJumpProcessing(Context ctx, Row scoInfo) throws Exception {

		boolean bRetVal = true;
		Id recordingScoId = scoInfo.getId(Sco.ID);
		// look up the recording's output asset
		Row assetInfo = ScoDAL.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
		String relPath = assetInfo.getString("physical-path").replace('/', '\\');
		String contentBasePath = ConfigProperty.contentPath.replace('/', '\\');
		Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
		String fullInputPath = contentBasePath + relPath;

		String recordingBackupPath = ConfigProperty.contentRecBackupsPath + File.separator + accountId.getDatabaseId() + File.separator + recordingScoId.getDatabaseId();
		String recordingBackupRelPath = StringUtils.difference(contentBasePath, recordingBackupPath);

		Boolean bFromBackup = BackupManagerFactory.getBackupManager().retrieveFolder(ctx, recordingBackupRelPath, assetInfo);
		File recordingBackupFolder = new File(recordingBackupPath);

		if (recordingBackupFolder.exists()) {

			String[] backupFiles = recordingBackupFolder.list();
			for (String curBackFileName : backupFiles) {
				new File(fullInputPath, curBackFileName).delete();
				try {
					ShellUtil.fileCopy(new File(recordingBackupFolder, curBackFileName), new File(fullInputPath, curBackFileName));
				} catch (Exception e) {
					bRetVal = false;
					break;
				}
			}

			// After a full restore both the local and the stored backups are deleted; after a
			// partial one the local folder is kept unless retrieveFolder reported fetching it.
			if (bRetVal) {
				// copied successfully all back up files back to the source folder
				// delete the local folder and backup folder
				ShellUtil.delete(new File(recordingBackupPath));
				BackupManagerFactory.getBackupManager().deleteBackup(ctx, recordingBackupFolder, false);
			} else {
				if (bFromBackup) {
					ShellUtil.delete(new File(recordingBackupPath));
				}
			}
		} else
			bRetVal = false;

		return bRetVal;
	}

    //
    // Recording related routines (End)
    //
    
     private boolean doArchiveIndex(Context ctx, String inputPath, String metadataFile, String[] files) throws Exception {
         // Indexing needs flv2xml to succeed first; then indexstream.xml is transformed by
         // archive2index.xsl into sco_metadata.xml with base-path pointing at the folder, and that
         // file is re-parsed through SwapIdHandler into metadataFile. inputPath needs its trailing
         // separator.
         if(!execFlv2XML(inputPath,files)){
        	 logger.error("BuildInput Archive " + inputPath + " is built without indexing because of errors described above.");
        	 return false;
         }
         String xslUrl = getResource("index/archive2index.xsl");
         String tmpMetaFile = inputPath + "sco_metadata.xml"; 
         // run the xsl to generate the file
		 String[] xsltArgs = {inputPath + "indexstream.xml", xslUrl, tmpMetaFile, "base-path=file:/" + inputPath};
		 printCall("XSLT", xsltArgs);
		 XSLT.exec(xsltArgs);
		 // create the output stream
	   	 FileOutputStream ostream = new FileOutputStream(metadataFile);
	     XMLOutputHandler oh = new XMLOutputHandler(ostream);
	     Parser p = SAXParserFactory.getSAXParser();
	     p.setDocumentHandler(new SwapIdHandler(ctx, oh));
	     p.parse(new InputSource(new BufferedReader(new InputStreamReader(new FileInputStream(tmpMetaFile), "utf-8"))));
	     return true;	           
     }
     // add connect-version to the metadata file if it is missing
     private void optionallyPutConnectVersion(String metadataFile, int version) throws Exception {
    	 // An existing connect-version element is left alone; otherwise one is appended to the
    	 // root and the file is rewritten in pretty format.
    	 Document metaDataDoc = SAXParserFactory.getSAXBuilder().build(new File(metadataFile));
         Element metaDataRoot = metaDataDoc.getRootElement();
         Element connectVersion = metaDataRoot.getChild("connect-version");
         if(connectVersion != null )
        	 return;
         connectVersion = new Element("connect-version");
         connectVersion.setText(Integer.toString(version));
         metaDataRoot.addContent(connectVersion);
         // Persist the document.
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
         BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(metadataFile));
         try {
             outputter.output(metaDataDoc, out);
         } finally {
             if (out != null) {
                 out.close();
             }
         }
     }
     
     // Tries document-metadata.xml first, whose read errors are only logged at debug level, then
     // indexstream.xml, whose read errors propagate.
     private int getConnectVersion(String archivePath) throws Exception {
          int connectVersion = -1;
         Element connectVersionNode = null;
         try {
             String metadataFile = archivePath + File.separator + "document-metadata.xml";
             Document metaDataDoc = SAXParserFactory.getSAXBuilder().build(new File(metadataFile));
             Element metaDataRoot = metaDataDoc.getRootElement();
             connectVersionNode = metaDataRoot.getChild("connect-version");
         } catch (Exception e) {
             logger.debug("Couldn't parse metadata file!! due to: " + e.getMessage());
         }
         if (connectVersionNode != null) {
             connectVersion = Integer.parseInt(connectVersionNode.getValue());
         } else {
             String indexStreamPath = archivePath + File.separator + "indexstream.xml";
             Document indexStreamDoc = SAXParserFactory.getSAXBuilder().build(new File(indexStreamPath));
             // Looks for a Number message directly after a String __start__ that directly follows
             // a Method playEvent, with value at least 8.1; the float is truncated, so 9.1 gives
             // 9. Failing that, a StreamManagerId_Mainstream object name gives 8, and otherwise -1
             // is returned.
             String xPathExpVersion = "/root/Message/Number[preceding-sibling::*[position()=1][self::String][text()='__start__'][preceding-sibling::*[position()=1][self::Method][text()='playEvent']]][number(text())>=8.1]";
             Element versionNode = (Element) XPath.selectSingleNode(indexStreamDoc, xPathExpVersion);
             if (versionNode != null) {
                 connectVersion = (int) Float.parseFloat(versionNode.getText());
             } else {
                 String xPathExpStrMgr = "/root/Message/Object/name[text()='StreamManagerId_Mainstream']";
                 Element streamMgrNode = (Element) XPath.selectSingleNode(indexStreamDoc, xPathExpStrMgr);
                 if (streamMgrNode != null) {
                     connectVersion = 8;
                 }
             }
         }
         return connectVersion;
     }
	 
	 
     // replace handler for document id swapping
    private static class SwapIdHandler extends HandlerBase {

        /**
         * SAX filter that forwards document events to the XML writer, rewriting document-id on
         * link elements to the meta asset id of the SCO with that id. Events not overridden here,
         * such as processing instructions, are dropped by HandlerBase.
         */
        private static final String ELE_LINK = "link";
        private static final String ATTR_DOC_ID = "document-id";
        private Context m_ctx;
        private XMLOutputHandler m_oh;

        public SwapIdHandler(Context ctx, XMLOutputHandler oh) {
            m_ctx = ctx;
            m_oh = oh;
        }

        public void startDocument() throws SAXException {
            m_oh.startDocument();
        }

        public void endDocument() throws SAXException {
            m_oh.endDocument();
        }

        public void startElement(String name, AttributeList attrs) throws SAXException {
            // A copy of the attributes is edited so the parser's list stays untouched; a failed
            // lookup leaves the original document-id.
            AttributeListImpl newAttrs = new AttributeListImpl(attrs);
            if (ELE_LINK.equals(name)) {
                // swap the stream ids to asset ids
                String docId = attrs.getValue(ATTR_DOC_ID);
                if (null != docId) {
                    try {
                        Sco sco = new Sco();
                        sco.set(Sco.ID, docId);
                        Asset asset = DataManager.getAsset(m_ctx, sco, ScoAsset.TYPE_META);
                        newAttrs.removeAttribute(ATTR_DOC_ID);
                        newAttrs.addAttribute(ATTR_DOC_ID, attrs.getType(ATTR_DOC_ID), asset.getString(Asset.ID));
                    } catch (Exception ignore) {
                    }
                }
            }
            m_oh.startElement(name, newAttrs);
        }

        public void characters(char str[], int offset, int len) throws SAXException {
            m_oh.characters(str, offset, len);
        }

        public void endElement(String name) throws SAXException {
            m_oh.endElement(name);
        }
    }
    
    // telephony file download for archive generation
    
    private boolean doArchiveTelephonyDownload(String telephonyHost, Context ctx, Id scoId, String inputPath) throws Exception { 
    	
        // telephony.xsl extracts the audio files referenced in indexstream.xml into
        // telephony-files.xml, one file element each with adaptor-id, download-url and
        // download-header.
        String xslUrl = getResource("webapp/telephony.xsl");
        String outputFile = inputPath + "telephony-files.xml"; 
        
        // run the xsl to generate the file
        String[] xsltArgs = {inputPath + "indexstream.xml", xslUrl, outputFile};
		printCall("XSLT", xsltArgs);
		XSLT.exec(xsltArgs);
		
		// prepare parser and resources
		
		InputStreamReader reader = new InputStreamReader(new FileInputStream(outputFile), "UTF-8");
	    Document doc = SAXParserFactory.getSAXBuilder().build(reader);
	    Element root = doc.getRootElement();
	    String adaptorId = null;
	    List files = root.getChildren("file");
	    String[] downloadURLs = new String[files.size()];
	    String[] headers = new String[files.size()];
	    int i = 0;
	    boolean missingFiles = false;
	    for (Iterator iter = files.iterator(); iter.hasNext();) {
	    	Element file = (Element) iter.next();
	    	
	    	// A blank adaptor-id is looked up from the SCO's telephony adaptor; the id of the last
	    	// file is the one passed to the download job.
	    	adaptorId = file.getChildText("adaptor-id");
	    	if (adaptorId == null || "".equals(adaptorId)) {
	    		logger.info("Adaptor Id was not found. Trying to get from database");
	    		Row r = TelephonyDAL.getTelephonyAdaptor(ctx, scoId);
	    		adaptorId = r.getString(TeleProvider.ADAPTOR_ID);
	    	}
	    	logger.info("Adaptor Id: " + adaptorId);
	    	downloadURLs[i] = file.getChildText("download-url");
	    	headers[i] = file.getChildText("download-header");
	    	// Each file is expected in inputPath under the last URL segment, so a URL ending in
	    	// /audio/part1.mp3 looks for inputPath + part1.mp3.
	    	File targetFile = new File(inputPath + downloadURLs[i].substring(downloadURLs[i].lastIndexOf('/') + 1));
	    	missingFiles = missingFiles || !targetFile.exists();
	    	i++;
	    }

	    // create download job if there are missing files
	    
        if (missingFiles && files.size() > 0) {
        	// Any missing file queues one job with all URLs and headers and returns true, unless
        	// the SCO fails the indefinite-download check, which aborts; nothing missing or no
        	// files returns false.
        	if (!TelephonyDAL.checkIndefiniteAudioDownload(ctx, scoId)) {
        		TelephonyManager.addPendingAudioDownload(telephonyHost, ctx, scoId, downloadURLs, headers, adaptorId);
        		return true;
        	}
        	else 
        		throw new StatusException.AudioDownloadAborted();
        }
        else
        	return false;
        
    }
    
    // generic file-copy-or-get utility
    // two additional parameters "previousVersionOutputDir" and "fileName" are used in doEventHTML()...
    
    private void copyFileIfExistorGetFromWebapp(File inputDir, File previousVersionOutputDir, String outputPath, final String fileName) throws Exception {
		
    	// Matches files whose names start with fileName. The input folder wins, and more than one
    	// match there fails with TooMuchData; otherwise the first match in the previous version's
    	// output is copied, e.g. speaker_image.png for speaker_image. outputPath needs its
    	// trailing separator.
    	FilenameFilter filter = new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			return name.startsWith(fileName);
    		}

    	};
    	
    	boolean fileCopied = false;
    	if (inputDir != null && inputDir.exists()){
    		File[] list = inputDir.listFiles(filter);
    		if (list.length > 1){
    			throw new StatusException.TooMuchData();
    		}
    		if (list.length > 0){
    			ShellUtil.copyFile(list[0], new File(outputPath + list[0].getName()));
    			fileCopied = true;
    		}
    	}else{
    		logger.info("copyFileIfExistorGetFromWebapp: inputDir  doesn't exist '" + inputDir + "'");
    	}

    	if (!fileCopied && previousVersionOutputDir !=null && previousVersionOutputDir.exists()){
    		File[] list = previousVersionOutputDir.listFiles(filter);
    		if (list.length > 0){
    			ShellUtil.copyFile(list[0], new File(outputPath + list[0].getName()));
    		}
    	}

    }
    
    // event html creation
    
 private void doEventHTML(Context ctx, Asset inputAsset, List assetList, Row outputAsset, Id sco, String outputPath) throws Exception {
		
    	 
    	 File outputDir = new File(outputPath);
    	 if(!outputDir.exists()) {
    		 outputDir.mkdirs();
    	 }
    	 
    	 String inputPath = ConfigProperty.contentPath + inputAsset.getString(Asset.PHYSICAL_PATH);
    	 File inputDir = new File(inputPath);
    	// Get the banner and speaker images from previous version asset
    	File previousVersionOutputDir = null;
    	Asset prevOutputAsset = null;
    	ScoAsset scoAsset = null;
    	// The previous output asset is the one linked at the highest output version; it is
    	// installed so its files are on disk before copying.
    	try {
    		scoAsset = new ScoAsset(sco);
    		scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_OUTPUT);
    		scoAsset.set(ScoAsset.VERSION, ScoManager.getMaxVersion(ctx, sco, ScoAsset.TYPE_OUTPUT));
    		Row outputAssetInfo = ctx.fetch(scoAsset);
    		prevOutputAsset = new Asset(ctx.fetch(new Asset(outputAssetInfo.getId(Asset.ID))));
    	}catch(StatusException.NoData e) {
    		logger.info(" no output asset for sco with id "+ sco.getDatabaseId() +" with version "+ scoAsset.getLong(ScoAsset.VERSION) );
    	}
    	if(prevOutputAsset != null){
    		try{
    			ActionRequest installReq = new ActionRequest(prevOutputAsset, ctx);
    			ctx.dispatch("asset-install", installReq, new ActionResponse());
    			String previousVersionOutputPath = ConfigProperty.contentPath + prevOutputAsset.getString(Asset.PHYSICAL_PATH);
    			previousVersionOutputDir = new File(previousVersionOutputPath);
    		}catch(StatusException.NoData e) {
    			logger.info("doEventHTML Exception thrown  ", e);
    		}
    	}
    	
    	// copy or get all the images
        
        copyFileIfExistorGetFromWebapp(inputDir, previousVersionOutputDir, outputPath, "event_listing");
        copyFileIfExistorGetFromWebapp(inputDir, previousVersionOutputDir, outputPath, "event_banner_small");
        copyFileIfExistorGetFromWebapp(inputDir, previousVersionOutputDir, outputPath, "event_banner_large");
        copyFileIfExistorGetFromWebapp(inputDir, previousVersionOutputDir, outputPath, "speaker_image");
	}
         
    // event customization
    
    private void doEventCustomization(Context ctx, Asset inputAsset, List assetList, Id scoId, long version) throws Exception {

      // Reuses the output asset linked at this version; without one, a new asset and link are
      // added to the list. Either way the event images are copied into its folder.
      Sco sco = new Sco(scoId);
      
      ScoAsset scoAsset = new ScoAsset(scoId);
      scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_OUTPUT);
      scoAsset.set(ScoAsset.VERSION, version);
      
      Asset outputAssetObj = null;
      try {
        Id outputAsset = ctx.fetch(scoAsset).getId(ScoAsset.ASSET_ID);
        outputAssetObj = new Asset(ctx.fetch(new Asset(outputAsset)));
      } catch (StatusException.NoData ignore) {
        outputAssetObj = createAsset(ctx, assetList, scoId, ScoAsset.TYPE_OUTPUT, 0);
        createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, outputAssetObj, version);
      }

      doEventHTML(ctx, inputAsset, assetList, outputAssetObj, scoId, ConfigProperty.contentPath + outputAssetObj.getString(Asset.PHYSICAL_PATH));
    }
    
    // import job processing
    
    private void doImportUserTask(Context ctx, ActionRequest req, List assetList, Sco sco, Asset input, long version, ActionResponse resp) throws Exception {
        
      // directory service sync
      if (sco.getString(Sco.NAME).equals("{ds-sync}")) {
		
        	// Only {ds-sync} does work; preview=true is passed through to the sync service.
        	boolean isPreview = false;
        	if (req.contains("preview") && (req.getBoolean("preview")))
        		isPreview = true;

          Asset asset = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
          File logDir = new File(ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH));
        		logDir.mkdirs();
        		SyncService syncService = SyncService.getSyncService(ctx);
        		Scheduler.updateJobProgress();
        		SyncResult result = null;
			try {
				result = syncService.sync(ctx, logDir, isPreview); 
			} catch (SyncException ex) {
				// A sync error whose message contains UserBranchError becomes IllegalOperation,
				// which execute handles like a format error; other sync errors propagate.
				if(ex.getMessage().indexOf("UserBranchError") > -1 ){
					throw new StatusException.Invalid.IllegalOperation("SyncSettings", 0);
				}
				else
				{
					throw ex;
				}
		  }
        		// The log outputs are linked at the next version, the highest current version plus
        		// one, so 4 gives 5. Entry file names are the part of each log path after the last
        		// slash.
        		version = ScoManager.getMaxVersion(ctx, sco) + 1;
        		createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, asset, version);
        		Map entries = new HashMap();
        		Row outputRow = BuildInput.createAssetEntry(assetList, asset.getId(Asset.ID), result.getLogPath().substring(result.getLogPath().lastIndexOf("/") + 1), 0, 0, null ,null, null);
        		entries.put(outputRow.getString("filename"), outputRow);
        		Scheduler.updateJobProgress();
        		if (result.hasWarnings()) {
        			Row warningRow = BuildInput.createAssetEntry(assetList, asset.getId(Asset.ID), result.getWarningLogPath().substring(result.getWarningLogPath().lastIndexOf("/") + 1), 0, 0, null ,null, null);
        			entries.put(warningRow.getString("filename"), warningRow);
			}
      }

    }
    
 // image type detection
    
    public String getFileType(String file) throws IOException {
        // Needs at least eight bytes, so shorter files are Unknown even if they contain SVG. Byte
        // checks come first; the SVG check reopens the file and searches its first 512 bytes.
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] bytes = new byte[8]; 
            int bytesRead = fis.read(bytes);
            if (bytesRead < 8) {
                return "Unknown";
            }
            if (isJpg(bytes)) {
                return "JPG";
            } else if (isPng(bytes)) {
                return "PNG";
            } else if (isSvgFile(file)) {
                return "SVG";
            } else {
                return "Unknown";
            }
        }
    }

    // Compares the first three bytes with fixed values.
    private boolean isJpg(byte[] bytes) {
        return (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 && (bytes[2] & 0xFF) == 0xFF;
    }

    // Compares all eight leading bytes with fixed values.
    private boolean isPng(byte[] bytes) {
        return (bytes[0] & 0xFF) == 0x89 && (bytes[1] & 0xFF) == 0x50 && (bytes[2] & 0xFF) == 0x4E &&
               (bytes[3] & 0xFF) == 0x47 && (bytes[4] & 0xFF) == 0x0D && (bytes[5] & 0xFF) == 0x0A &&
               (bytes[6] & 0xFF) == 0x1A && (bytes[7] & 0xFF) == 0x0A;
    }
    
    // Decodes up to 512 bytes in the default charset and looks for <svg; a tag beyond that window
    // or a read error gives false.
    private boolean isSvgFile(String fileName) {
        int bufLen = 512;
        try (FileInputStream fis = new FileInputStream(fileName)) {
            byte[] buffer = new byte[bufLen];
            int bytesRead = fis.read(buffer, 0, bufLen);
            if (bytesRead == -1) {
                return false;
            }
            String data = new String(buffer, 0, bytesRead);
            boolean svgContentFound = data != null && data.contains("<svg");
            if (svgContentFound) {
                logger.info("isSvgFile: found svg file: " + fileName);
                return true;
            }
        } catch (IOException e) {
            logger.warn("isSvgFile: Error reading content: " + fileName);
        }
        return false;
    }

    // Each build makes a new output asset linked at the given version. An uploaded banner.img
    // becomes banner_logo.svg (copied if SVG, else converted to at most 360x50) and
    // banner_logo.png; without an upload, the current output asset is installed and its logos are
    // carried over when building a newer version.
    private void doWebAppCustomization(Context ctx, List assetList, Sco sco, Asset input, long version) throws Exception {
	    
         Asset output = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
         createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, output, version);
         
         String inputPath = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
         String outputPath = ConfigProperty.contentPath + output.getString(Asset.PHYSICAL_PATH);

         // banner logo 1
         
         File inputFile = new File(inputPath + "banner.img");
         if (inputFile.exists()) { //customization logo file exists 
             if (isSvgFile(inputPath + "banner.img")) {
                 
            	 File outputFile = new File(outputPath + "images/logos/banner_logo.svg");
                 
            	 if (!outputFile.getParentFile().exists()) { //make output path if it doesn't exist
                     outputFile.getParentFile().mkdirs();
                 }
                 
            	 ShellUtil.copyFile(inputFile, outputFile);
            	 
             } else {

            	 convertAndResizeImage(inputPath + "banner.img", outputPath + "images/logos/banner_logo.svg", "100", "360", "50", null, false);

             }
             convertAndResizeImage(inputPath + "banner.img", outputPath + "images/logos/banner_logo.png", "100", "360", "50", null, false);
         } else { //if banner.img doesn't exist and a new version is built, copy from the current installed asset
             try { 
            	 	
            	 Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
                 String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
                 ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
	           	 ctx.dispatch("asset-install", installReq, new ActionResponse()); //install the current output asset
	           	 // Carry-over happens only when the build version is newer than the SCO's stored
	           	 // version.
	           	 if (version > sco.getLong(Sco.VERSION)) {
	           		 File outputDir = new File(outputPath + "images/logos/");
	           		 outputDir.mkdirs();
	           		 if ((new File(prevOutputPath  + "images/logos/banner_logo.png").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/banner_logo.png"), new File(outputPath + "images/logos/banner_logo.png"));
	           		 }
	           		 if ((new File(prevOutputPath  + "images/logos/banner_logo.svg").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/banner_logo.svg"), new File(outputPath + "images/logos/banner_logo.svg"));
	           		 }
	           	 }
             } catch (StatusException.NoData noDataException) {
            	 
             }
         }
         
         // banner logo 2
         
         File inputFile2 = new File(inputPath + "banner2.img");
         if (inputFile2.exists()) {
             if (isSvgFile(inputPath + "banner2.img")) {
            	 File outputFile = new File(outputPath + "images/logos/banner_logo2.svg");
            	 if (!outputFile.getParentFile().exists()) {
                     outputFile.getParentFile().mkdirs();
                 }
            	 ShellUtil.copyFile(inputFile2, outputFile);
             } else {
            	 convertAndResizeImage(inputPath + "banner2.img", outputPath + "images/logos/banner_logo2.svg", "100", "360", "50", null, false);
             }
             convertAndResizeImage(inputPath + "banner2.img", outputPath + "images/logos/banner_logo2.png", "100", "360", "50", null, false);
         } else {
        	 try{
        		 Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
                 String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
                 ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
                 ctx.dispatch("asset-install", installReq, new ActionResponse());
                 if (version > sco.getLong(Sco.VERSION)) { //if upgrading, copy files from what's currently installed to new package
	           		 File outputDir = new File(outputPath + "images/logos/");
	           		 outputDir.mkdirs();
	           		 if ((new File(prevOutputPath  + "images/logos/banner_logo2.png").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/banner_logo2.png"), new File(outputPath + "images/logos/banner_logo2.png"));
	           		 }
	           		 if ((new File(prevOutputPath  + "images/logos/banner_logo2.svg").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/banner_logo2.svg"), new File(outputPath + "images/logos/banner_logo2.svg"));
	           		 }
	           	 }
        	 }catch(StatusException.NoData noDataException){
        		 
        	 }
        	 
         }

         // The account-info response is serialized to banner_colors.xml in the output folder and
         // transformed into styles/banner_colors.css.
         File xmlOutputFile = new File(outputPath + "banner_colors.xml");
         File cssOutputFile = new File(outputPath + "styles/banner_colors.css");
         if (!xmlOutputFile.getParentFile().exists()) {
             xmlOutputFile.getParentFile().mkdirs();
         }
         if (!cssOutputFile.getParentFile().exists()) {
             cssOutputFile.getParentFile().mkdirs();
         }
         FileOutputStream ostream = new FileOutputStream(xmlOutputFile);
         XMLOutputHandler dh = new XMLOutputHandler(ostream);
         ActionResponse resp = new ActionResponse();
         ActionRequest req = new ActionRequest(new HashMap(), ctx);
         req.set(Account.ID, ctx.getAccount());
         ctx.dispatch("account-info", req, resp);
         resp.parse(dh, true, true);
         ostream.close();
         String xslUrl = getResource("webapp/banner_colors.xsl");
         String[] xsltArgs = {xmlOutputFile.getPath(), xslUrl, cssOutputFile.getPath()};
         printCall("XSLT", xsltArgs);
         XSLT.exec(xsltArgs);
	}
    
    // Same logo handling as the banner customization, with ncui_app_logo at most 50x31; then the
    // account's ACL fields named in NCUI_WEBAPP_CUSTOMIZATION_LIST are written as a field-id to
    // value JSON object to styles/banner_colors.json, replacing any older file.
    private void doNCUIWebAppCustomization(Context ctx, List assetList, Sco sco, Asset input, long version) throws Exception {

        Asset output = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
        createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, output, version);
        
        String inputPath = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
        String outputPath = ConfigProperty.contentPath + output.getString(Asset.PHYSICAL_PATH);

        // app logo
        
        File inputFile = new File(inputPath + "ncui_app_logo.img");
        if (inputFile.exists()) { //customization logo file exists 
            if (isSvgFile(inputPath + "ncui_app_logo.img")) {
                
           	 File outputFile = new File(outputPath + "images/logos/ncui_app_logo.svg");
                
           	 if (!outputFile.getParentFile().exists()) { //make output path if it doesn't exist
                    outputFile.getParentFile().mkdirs();
                }
                
           	 ShellUtil.copyFile(inputFile, outputFile);
           	 
            } else {

           	 convertAndResizeImage(inputPath + "ncui_app_logo.img", outputPath + "images/logos/ncui_app_logo.svg", "100", "50", "31", null, false);

            }
            convertAndResizeImage(inputPath + "ncui_app_logo.img", outputPath + "images/logos/ncui_app_logo.png", "100", "50", "31", null, false);
        } else { //if ncui_app_logo.img doesn't exist and a new version is built, copy from the current installed asset
            try { 
           	 	
           	 Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
                String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
                ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
	           	 ctx.dispatch("asset-install", installReq, new ActionResponse()); //install the current output asset
	           	 if (version > sco.getLong(Sco.VERSION)) {
	           		 File outputDir = new File(outputPath + "images/logos/");
	           		 outputDir.mkdirs();
	           		 if ((new File(prevOutputPath  + "images/logos/ncui_app_logo.png").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/ncui_app_logo.png"), new File(outputPath + "images/logos/ncui_app_logo.png"));
	           		 }
	           		 if ((new File(prevOutputPath  + "images/logos/ncui_app_logo.svg").exists())) {
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/ncui_app_logo.svg"), new File(outputPath + "images/logos/ncui_app_logo.svg"));
	           		 }
	           	 }
            } catch (StatusException.NoData noDataException) {
           	 
            }
        }
        
        File cssOutputFile = new File(outputPath + "styles/banner_colors.json");
        if (!cssOutputFile.getParentFile().exists()) {
            cssOutputFile.getParentFile().mkdirs();
        }
        
        // collect the customization acl-fields of the account
        Map<String, String> ncuiWebappCustumCSSMap = new HashMap<String, String>();
        ActionResponse resp = new ActionResponse();
        ActionRequest req = new ActionRequest(Row.emptyRow().set(AclField.ID, ctx.getAccount()), ctx);
        ctx.dispatch("acl-field-info", req, resp);
		Rows rows = (Rows)resp.getResponse("acl-fields");
		for(Iterator<Row> it = rows.iterator(); it.hasNext(); ){
			Row r = it.next();
			if ( CustomizationManager.NCUI_WEBAPP_CUSTOMIZATION_LIST.contains(r.getString(AclField.FIELD_ID))){
				ncuiWebappCustumCSSMap.put((r.getString(AclField.FIELD_ID)), (r.getString(AclField.VALUE)));
			}
		}

		try (PrintWriter p = new PrintWriter(new FileOutputStream(cssOutputFile, false))) {
			Gson gson = new Gson();
			p.print(gson.toJson(ncuiWebappCustumCSSMap));
		}
	}

    // Handles login.img (at most 410x310, quality 100) and login.side.img (at most 1920x1080,
    // default quality 75). For each uploaded image the output gets svg, jpg and png files, each
    // with an _html twin.
    private void doLoginCustomization(Context ctx, List assetList, Sco sco, Asset input, long version) throws Exception {
    	
        String inputPath = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
 
        Asset output = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
        createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, output, version);
        
        String outputPath = ConfigProperty.contentPath + output.getString(Asset.PHYSICAL_PATH);
        boolean loginImgExists = new File(inputPath + "login.img").exists();
        boolean loginSideImgExists = new File(inputPath + "login.side.img").exists();
        
		if (!loginImgExists && !loginSideImgExists) { // no login images uploaded: if upgrading
													// to a new asset, copy from the current
													// installed asset
			try {

				Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
				String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
				ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
				ctx.dispatch("asset-install", installReq, new ActionResponse()); // install the current output asset
				// Carry-over on upgrade copies only the families whose PNG exists in the current
				// asset.
				if (version > sco.getLong(Sco.VERSION)) {
					boolean previousLoginLogoImgExists = new File(prevOutputPath + "images/logos/login_logo.png")
							.exists();
					boolean previousLoginSideLogoImgExists = new File(prevOutputPath
							+ "images/logos/login_side_logo.png").exists();
					if (previousLoginLogoImgExists || previousLoginSideLogoImgExists) {
						File outputDir = new File(outputPath + "images/logos/");
						outputDir.mkdirs();
						if (previousLoginLogoImgExists) {
							if ((new File(prevOutputPath + "images/logos/login_logo_html.jpg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.jpg"),
										new File(outputPath + "images/logos/login_logo_html.jpg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_logo_html.png").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.png"),
										new File(outputPath + "images/logos/login_logo_html.png"));
							}
							if ((new File(prevOutputPath + "images/logos/login_logo_html.svg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.svg"),
										new File(outputPath + "images/logos/login_logo_html.svg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_logo.jpg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.jpg"),
										new File(outputPath + "images/logos/login_logo.jpg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_logo.png").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.png"),
										new File(outputPath + "images/logos/login_logo.png"));
							}
							if ((new File(prevOutputPath + "images/logos/login_logo.svg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.svg"),
										new File(outputPath + "images/logos/login_logo.svg"));
							}
						}
						if (previousLoginSideLogoImgExists) {
							if ((new File(prevOutputPath + "images/logos/login_side_logo_html.jpg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.jpg"),
										new File(outputPath + "images/logos/login_side_logo_html.jpg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_side_logo_html.png").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.png"),
										new File(outputPath + "images/logos/login_side_logo_html.png"));
							}
							if ((new File(prevOutputPath + "images/logos/login_side_logo_html.svg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.svg"),
										new File(outputPath + "images/logos/login_side_logo_html.svg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_side_logo.jpg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.jpg"),
										new File(outputPath + "images/logos/login_side_logo.jpg"));
							}
							if ((new File(prevOutputPath + "images/logos/login_side_logo.png").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.png"),
										new File(outputPath + "images/logos/login_side_logo.png"));
							}
							if ((new File(prevOutputPath + "images/logos/login_side_logo.svg").exists())) {
								ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.svg"),
										new File(outputPath + "images/logos/login_side_logo.svg"));
							}
						}
					}
				}

			} catch (StatusException.NoData noDataException) {

			}
		} else { // login or login side img uploaded: copy the images that were not
					// uploaded from the previous asset, then convert the new ones
			try {
				// This copy is not gated on the version, unlike the no-upload branch; a missing
				// current asset skips it, but conversion still runs.
				Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
				String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
				ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
				ctx.dispatch("asset-install", installReq, new ActionResponse()); // install the current output asset
				File outputDir = new File(outputPath + "images/logos/");
				outputDir.mkdirs();
				if (!loginImgExists) { // only side img uploaded, copy images
										// related to login logo from previous
										// asset.
					if ((new File(prevOutputPath + "images/logos/login_logo_html.jpg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.jpg"),
								new File(outputPath + "images/logos/login_logo_html.jpg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_logo_html.png").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.png"),
								new File(outputPath + "images/logos/login_logo_html.png"));
					}
					if ((new File(prevOutputPath + "images/logos/login_logo_html.svg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo_html.svg"),
								new File(outputPath + "images/logos/login_logo_html.svg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_logo.jpg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.jpg"),
								new File(outputPath + "images/logos/login_logo.jpg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_logo.png").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.png"),
								new File(outputPath + "images/logos/login_logo.png"));
					}
					if ((new File(prevOutputPath + "images/logos/login_logo.svg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_logo.svg"),
								new File(outputPath + "images/logos/login_logo.svg"));
					}
				}
				if (!loginSideImgExists) {// only login img uploaded, copy
											// images related to login side from
											// previous asset.
					if ((new File(prevOutputPath + "images/logos/login_side_logo_html.jpg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.jpg"),
								new File(outputPath + "images/logos/login_side_logo_html.jpg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_side_logo_html.png").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.png"),
								new File(outputPath + "images/logos/login_side_logo_html.png"));
					}
					if ((new File(prevOutputPath + "images/logos/login_side_logo_html.svg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo_html.svg"),
								new File(outputPath + "images/logos/login_side_logo_html.svg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_side_logo.jpg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.jpg"),
								new File(outputPath + "images/logos/login_side_logo.jpg"));
					}
					if ((new File(prevOutputPath + "images/logos/login_side_logo.png").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.png"),
								new File(outputPath + "images/logos/login_side_logo.png"));
					}
					if ((new File(prevOutputPath + "images/logos/login_side_logo.svg").exists())) {
						ShellUtil.copyFile(new File(prevOutputPath + "images/logos/login_side_logo.svg"),
								new File(outputPath + "images/logos/login_side_logo.svg"));
					}
				}

			} catch (StatusException.NoData noDataException) {

			}

			if (loginImgExists) {

				// An SVG upload is copied to both SVG names; otherwise both SVG names are produced
				// by conversion. JPG and PNG outputs are always converted.
				if (isSvgFile(inputPath + "login.img")) {
					File outputFile = new File(outputPath + "images/logos/login_logo.svg");
					if (!outputFile.getParentFile().exists()) {
						outputFile.getParentFile().mkdirs();
					}
					ShellUtil.copyFile(new File(inputPath + "login.img"),
							new File(outputPath + "images/logos/login_logo.svg"));
					ShellUtil.copyFile(new File(inputPath + "login.img"),
							new File(outputPath + "images/logos/login_logo_html.svg"));
				} else {
					convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo_html.svg",
							"100", "410", "310", null, false);
					convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo.svg", "100",
							"410", "310", null, false);
				}
				convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo.jpg", "100", "410",
						"310", null, false);
				convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo_html.jpg", "100",
						"410", "310", null, false);
				convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo.png", "100", "410",
						"310", null, false);
				convertAndResizeImage(inputPath + "login.img", outputPath + "images/logos/login_logo_html.png", "100",
						"410", "310", null, false);
			}

			if (loginSideImgExists) {

				if (isSvgFile(inputPath + "login.side.img")) {
					File outputFile = new File(outputPath + "images/logos/login_side_logo_html.svg");
					if (!outputFile.getParentFile().exists()) {
						outputFile.getParentFile().mkdirs();
					}
					ShellUtil.copyFile(new File(inputPath + "login.side.img"),
							new File(outputPath + "images/logos/login_side_logo_html.svg"));
					ShellUtil.copyFile(new File(inputPath + "login.side.img"),
							new File(outputPath + "images/logos/login_side_logo.svg"));
				} else {
					convertAndResizeImage(inputPath + "login.side.img",
							outputPath + "images/logos/login_side_logo_html.svg", null, "1920", "1080", null, false);
					convertAndResizeImage(inputPath + "login.side.img", outputPath + "images/logos/login_side_logo.svg",
							null, "1920", "1080", null, false);
				}
				convertAndResizeImage(inputPath + "login.side.img",
						outputPath + "images/logos/login_side_logo_html.jpg", null, "1920", "1080", null, false);
				convertAndResizeImage(inputPath + "login.side.img", outputPath + "images/logos/login_side_logo.jpg",
						null, "1920", "1080", null, false);
				convertAndResizeImage(inputPath + "login.side.img",
						outputPath + "images/logos/login_side_logo_html.png", null, "1920", "1080", null, false);
				convertAndResizeImage(inputPath + "login.side.img", outputPath + "images/logos/login_side_logo.png",
						null, "1920", "1080", null, false);

			}
		}

        File xmlOutputFile = new File(inputPath + "login_colors.xml"); // the account info xml is written to the input folder
        File cssOutputFile = new File(outputPath + "styles/login_colors.css");
        if (!xmlOutputFile.getParentFile().exists()) {
            xmlOutputFile.getParentFile().mkdirs();
        }
        if (!cssOutputFile.getParentFile().exists()) {
            cssOutputFile.getParentFile().mkdirs();
        }
        FileOutputStream ostream = new FileOutputStream(xmlOutputFile);
        XMLOutputHandler dh = new XMLOutputHandler(ostream);
        ActionResponse resp = new ActionResponse();
        ActionRequest req = new ActionRequest(new HashMap(), ctx);
        req.set(Account.ID, ctx.getAccount());
        ctx.dispatch("account-info", req, resp);
        resp.parse(dh, true, true);
        ostream.close();
        // The color stylesheet writes styles/login_colors.css into the output asset.
        String xslUrl = getResource("webapp/login_colors.xsl");
        String[] xsltArgs = {xmlOutputFile.getPath(), xslUrl, cssOutputFile.getPath()};
        printCall("XSLT", xsltArgs);
        XSLT.exec(xsltArgs);
	}

    private void doMeetingCustomization(Context ctx, List assetList, Sco sco, Asset input, long version) throws Exception {
    	// No input means no output asset is created at all.
    	if (input == null) return;
        String inputPath = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
 
        Asset output = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
        createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, output, version);
        
        String outputPath = ConfigProperty.contentPath + output.getString(Asset.PHYSICAL_PATH);
        // breeze_live.img becomes img_logoPill and img_logoPill_html in svg, jpg and png, each at
        // most 50x31.
        if (new File(inputPath + "breeze_live.img").exists()) { //customization logo file exists 
            if (isSvgFile(inputPath + "breeze_live.img")) {
           	 File outputFile = new File(outputPath + "images/logos/img_logoPill_html.svg");
           	 if (!outputFile.getParentFile().exists()) { //make output path if it doesn't exist
                    outputFile.getParentFile().mkdirs();
                }
           	 ShellUtil.copyFile(new File(inputPath + "breeze_live.img"), new File(outputPath + "images/logos/img_logoPill_html.svg"));
           	 ShellUtil.copyFile(new File(inputPath + "breeze_live.img"), new File(outputPath + "images/logos/img_logoPill.svg"));
            } else {
           	 convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill_html.svg", "100", "50", "31", null, false);
           	 convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill.svg", "100", "50", "31", null, false);
            }
            
            convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill_html.jpg", "100", "50", "31", null, false);
            convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill.jpg", "100", "50", "31", null, false);
            
            convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill_html.png", "100", "50", "31", null, false);
            convertAndResizeImage(inputPath + "breeze_live.img", outputPath + "images/logos/img_logoPill.png", "100", "50", "31", null, false);
        } else { //if breeze_live.img doesn't exist and a new version is built, copy from the current installed asset
            try { 
           	 Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
                 String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);
                 ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
	           	 ctx.dispatch("asset-install", installReq, new ActionResponse()); //install the current output asset
	           	 if (version > sco.getLong(Sco.VERSION)) {
	           		 File outputDir = new File(outputPath + "images/logos/");
	           		 outputDir.mkdirs();
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill.png").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill.png"), new File(outputPath + "images/logos/img_logoPill.png"));
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill.svg").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill.svg"), new File(outputPath + "images/logos/img_logoPill.svg"));
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill_html.png").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill_html.png"), new File(outputPath + "images/logos/img_logoPill_html.png"));
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill_html.svg").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill_html.svg"), new File(outputPath + "images/logos/img_logoPill_html.svg"));
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill_html.jpg").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill_html.jpg"), new File(outputPath + "images/logos/img_logoPill_html.jpg"));
	           		 if ((new File(prevOutputPath + "images/logos/img_logoPill.jpg").exists()))
	           			 ShellUtil.copyFile(new File(prevOutputPath  + "images/logos/img_logoPill.jpg"), new File(outputPath + "images/logos/img_logoPill.jpg"));
	           	 }
            } catch (StatusException.NoData noDataException) {
            }
        }
		File xmlOutputFile = new File(outputPath + "meeting_colors.xml");
		// For each supported locale, that locale's meeting XML root is appended to a fresh
		// account-info response, written to meeting_colors.xml (overwritten each pass) and
		// transformed by meeting-en.xsl into meeting-<locale>.xml; locales en and fr would yield
		// meeting-en.xml and meeting-fr.xml. webCommonPath needs its trailing separator.
		String[] supportedLocales = LocalizationPrefs.getLocaleNames();
		for(int i=0; i< supportedLocales.length; i++){
			File defaultXMLFile =  new File(ConfigProperty.webCommonPath + "meeting-"+supportedLocales[i]+".xml");
			Document doc = SAXParserFactory.getSAXBuilder(false).build(new FileInputStream(defaultXMLFile));
			Element root = doc.getRootElement().detach();
			File cssOutputFile = new File(outputPath + "meeting-"+supportedLocales[i] + ".xml");
			if (!xmlOutputFile.getParentFile().exists()) {
				xmlOutputFile.getParentFile().mkdirs();
			}
			if (!cssOutputFile.getParentFile().exists()) {
				cssOutputFile.getParentFile().mkdirs();
			}
			FileOutputStream ostream = new FileOutputStream(xmlOutputFile);
			XMLOutputHandler dh = new XMLOutputHandler(ostream);
			ActionResponse resp = new ActionResponse();
			ActionRequest req = new ActionRequest(new HashMap(), ctx);
			req.set(Account.ID, ctx.getAccount());
			ctx.dispatch("account-info", req, resp);
			resp.add(root);
			resp.parse(dh, true, true);
			ostream.close();
			String xslUrl = getResource("webapp/meeting-en.xsl");
			String[] xsltArgs = {xmlOutputFile.getPath(), xslUrl, cssOutputFile.getPath()};
			printCall("XSLT", xsltArgs);
			XSLT.exec(xsltArgs); 
		}
	}

	// Handles slots 1 to 9, since the range end 10 is exclusive. Per slot: an upload is typed and
	// stored as svg, or resized to at most 1920x1080 as png or jpg; a slot listed as deleted in
	// any format is dropped; otherwise the current asset's image is carried over on upgrade.
	private void doVBGCustomization(Context ctx, List assetList, Sco sco, Asset input, String[] deletedFiles, boolean adobeVbgEnabled, boolean customVbgEnabled, long version) throws Exception {
    
		Asset output = createAsset(ctx, assetList, sco, ScoAsset.TYPE_OUTPUT, 0);
		createScoAsset(assetList, sco, ScoAsset.TYPE_OUTPUT, output, version);

		String inputPath = ConfigProperty.contentPath + input.getString(Asset.PHYSICAL_PATH);
		String outputPath = ConfigProperty.contentPath + output.getString(Asset.PHYSICAL_PATH);
		Map<String, String> vbgFileMap = new HashMap<>();
		// An absent deletion list becomes an empty one.
		List<String> deletedFilesList = deletedFiles != null ? Arrays.asList(deletedFiles) : new ArrayList<>();

		IntStream.range(1, 10).forEach(index -> {
			try {
				String inputFileName = "vbg_" + index + ".img";
				String outFileName = "vbg_" + index;

				if (new File(inputPath + inputFileName).exists()) {
					File outputDir = new File(outputPath + "vbg/images/");
					if (!outputDir.exists()) {
						outputDir.mkdirs();
					}

					// Unknown types are logged and the slot is left out of the JSON.
					String fileType = getFileType(inputPath + inputFileName); // Determine file format
					switch (fileType) {
						case "SVG":
							ShellUtil.copyFile(new File(inputPath + inputFileName),
								new File(outputPath + "vbg/images/" + outFileName + ".svg"));
							vbgFileMap.put(String.valueOf(index), outFileName + ".svg");
							break;
						case "PNG":
						convertAndResizeImage(inputPath + inputFileName, outputPath + "vbg/images/" + outFileName + ".png", "100", "1920", "1080", null, false);
							vbgFileMap.put(String.valueOf(index), outFileName + ".png");
							break;
						case "JPG":
							convertAndResizeImage(inputPath + inputFileName, outputPath + "vbg/images/" + outFileName + ".jpg", "100", "1920", "1080", null, false);
							vbgFileMap.put(String.valueOf(index), outFileName + ".jpg");
							break;
						default:
							logger.error("Invalid file type for: " + inputFileName);
					}
				} else if (deletedFiles != null && (deletedFilesList.contains(outFileName + ".svg") ||
												deletedFilesList.contains(outFileName + ".png") ||
												deletedFilesList.contains(outFileName + ".jpg"))) {
				
					/** 
					* image was deleted: it is not carried over from the previous asset
					*/
				} else {
				
					try {
						Asset currentOutputAsset = DataManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
						String prevOutputPath = ConfigProperty.contentPath + currentOutputAsset.getString(Asset.PHYSICAL_PATH);

						// The current asset is installed only when none of the slot's formats is
						// already on disk.
						if(!new File(prevOutputPath + "vbg/images/" + outFileName + ".svg").exists() &&
							!new File(prevOutputPath + "vbg/images/" + outFileName + ".png").exists() &&
							!new File(prevOutputPath + "vbg/images/" + outFileName + ".jpg").exists()) {
							// install the previous asset if none of its image formats is present locally
							ActionRequest installReq = new ActionRequest(currentOutputAsset, ctx);
							ctx.dispatch("asset-install", installReq, new ActionResponse());
						}
						// when building a newer version, carry over the image from the previous asset
						if (version > sco.getLong(Sco.VERSION) && (new File(prevOutputPath + "vbg/images/" + outFileName + ".svg").exists() ||
																	new File(prevOutputPath + "vbg/images/" + outFileName + ".png").exists() ||
																	new File(prevOutputPath + "vbg/images/" + outFileName + ".jpg").exists())) {

							File outputDir = new File(outputPath + "vbg/images/");
							if (!outputDir.exists()) {
							outputDir.mkdirs();
							}
							// Copy the first format found
							if (new File(prevOutputPath + "vbg/images/" + outFileName + ".svg").exists()) {
								// SVG is preferred, then PNG, then JPG, so at most one file per
								// slot is copied.
								ShellUtil.copyFile(new File(prevOutputPath + "vbg/images/" + outFileName + ".svg"),
											new File(outputPath + "vbg/images/" + outFileName + ".svg"));
								vbgFileMap.put(String.valueOf(index), outFileName + ".svg");
							}
							else if (new File(prevOutputPath + "vbg/images/" + outFileName + ".png").exists()) {
								ShellUtil.copyFile(new File(prevOutputPath + "vbg/images/" + outFileName + ".png"),
											new File(outputPath + "vbg/images/" + outFileName + ".png"));
								vbgFileMap.put(String.valueOf(index), outFileName + ".png");
							}
							else if (new File(prevOutputPath + "vbg/images/" + outFileName + ".jpg").exists()) {
								ShellUtil.copyFile(new File(prevOutputPath + "vbg/images/" + outFileName + ".jpg"),
											new File(outputPath + "vbg/images/" + outFileName + ".jpg"));
								vbgFileMap.put(String.valueOf(index), outFileName + ".jpg");
							}
						}
					} catch (StatusException.NoData ignore) {

						/** no previous output asset: nothing to carry over */
					}
				}

			} catch (Exception e) {
				// Checked exceptions can't leave the lambda, so they are wrapped; a slot failure
				// reaches execute as a RuntimeException, outside its Invalid.Format handling.
				throw new RuntimeException(e);
			}
		});

		// vbg.json holds both request flags under their request parameter names and an images map
		// from slot number to file name, e.g. 3 to vbg_3.png.
		File metadataFile = new File(outputPath + "vbg/vbg.json");
		if (!metadataFile.getParentFile().exists()) {
			metadataFile.getParentFile().mkdirs();
		}

		// Write json to the file
		try (PrintWriter p = new PrintWriter(new FileOutputStream(metadataFile, false))) {
			Gson gson = new Gson();
			Map<String, Object> map = new HashMap<>();
			map.put("html-meeting-adobe-vbg", adobeVbgEnabled);
			map.put("html-meeting-organizational-vbg", customVbgEnabled);
			map.put("images", vbgFileMap);

			p.print(gson.toJson(map));
		}
	}

    
    // helper
    
    private static void printCall(String task, String[] args) {
        // Logs the task and each argument in quotes: task XSLT with in.xml, a.xsl and out.css logs
        // calling XSLT "in.xml" "a.xsl" "out.css"...
        StringBuffer t = new StringBuffer(160);
        t.append("calling ").append(task);
        for (int i = 0; i < args.length; i++)
            t.append(" \"").append(args[i]).append("\"");
        t.append("...");
        logger.info(t.toString());
    }

	/** Module Setup and Shutdown */

	public void init() {
		// Creates the build-input handler; the recording handlers were already created in the
		// static block.
		new HandleAction();
	}

	/* Action Handlers */
	
	private class HandleAction extends ActionHandler {

		/**
		 * Registration metadata for build-input, which runs on the build queue.
		 */
		public String getName() { return "build-input"; }
		public String getQueue() { return "build"; }
		public int getUpdate() { return 2; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "BUILDER"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Loads the SCO, checks access, installs the newest input asset, builds the update
			// list, then saves, deploys and versions it and corrects the quota.
			Id sco = req.getId(Sco.ID);
			Row scoInfo = ctx.fetch(new Sco(sco));
			Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
			
			// The build works on the highest asset version; the input asset is the input link at
			// that version, and NoData leaves it null.
			long version = ScoManager.getMaxVersion(ctx, sco);
			
			// a limited admin acting on its own account needs the limited full permission on the account
			try {
				// If this check fails, the fallback requires acl-id to equal the caller's account
				// id; any other caller gets the original exception.
				ctx.checkPermissions(8L, sco);
			} catch (Exception e) {
				if ((!req.contains("acl-id")) || (req.getLong("acl-id") != ctx.getAccount().getDatabaseId()) || (!ctx.isLimitedAdmin()))
					throw e;
				ctx.checkPermissions(17592186044416L, ctx.getAccount());
			}
			Asset inputAsset = null;
			try {
			  ScoAsset scoAsset = new ScoAsset(sco);
				scoAsset.set(ScoAsset.TYPE, ScoAsset.TYPE_INPUT);
				scoAsset.set(ScoAsset.VERSION, version);
				Row inputAssetInfo = ctx.fetch(scoAsset);
				inputAsset = new Asset(ctx.fetch(new Asset(inputAssetInfo.getId(Asset.ID))));
			} catch (StatusException.NoData e) {
			}
			if (inputAsset != null) {
				try {
					// copy the uploaded temp file to every file path of the response
					// that doesn't exist yet
					if(ActionResponse.OK == resp.getStatus() && resp.contains("files") && req.contains("tempfile")){
						String srcPath = req.getString("tempfile");
						File srcFile = new File(srcPath);
						Iterator files = ((Rows)resp.getResponse("files")).iterator();
						while(files.hasNext()){
							String path = ConfigProperty.contentPath+((Row)files.next()).getString("path");
							File file = new File(path);
							if(!file.exists()){
								file.getParentFile().mkdirs();
								Files.copy(srcFile.toPath(), file.toPath());
							}
						}
					}
					// Installing the input asset puts its files on disk before parseInputFiles
					// lists them.
					ActionRequest installReq = new ActionRequest(inputAsset, ctx);
					ctx.dispatch("asset-install", installReq, new ActionResponse());
				} catch (StatusException.NoData e) {
					logger.info("Exception thrown", e);
				}

			}
			List updates;
			boolean isWebRTCRecording = (req.contains("isWebRTCRecording") && req.getBoolean("isWebRTCRecording"));
			try {
				// Format and IllegalOperation errors undeploy the input and purge a content SCO
				// with no earlier valid content unless it is a WebRTC recording, then rethrow.
				updates = parseInputFiles(ctx, req, scoInfo, inputAsset, version, req.contains("is-attachment") && req.getBoolean("is-attachment"), resp);
			} catch (StatusException.Invalid.Format | StatusException.Invalid.IllegalOperation e) {

				// a sco built without an input (the directory sync) has none to undeploy
				if (inputAsset != null) {
					ActionRequest installReq = new ActionRequest(inputAsset, ctx);
					ctx.dispatch("asset-undeploy", installReq, new ActionResponse());
				}
				if(((scoInfo.getLong(Sco.TYPE)) == (Sco.ENUM_TYPE).getEnumValue(Sco.TYPE_CONTENT)) && !isWebRTCRecording &&
						!ScoDAL.scoHasPreviousValidContent(ctx, sco)) {
					// purge this sco
					ScoDAL.purgeSco(ctx, sco);
				}
				throw e;
			}
			// Storage is measured before and after the update so quota changes by the difference.
			long currrentScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, sco);
			List scoAssets = new LinkedList();
			// First transaction: assets get disk usage (bytes, files) when their folder exists,
			// other rows are saved, and links are held back. WebRTC builds take the byte count
			// from originalByteCount, or store 0 when it is absent.
			ctx.beginTrans();
			for (Iterator i = updates.iterator(); i.hasNext();) {
				Info info = ((Info)i.next());
				if (info instanceof Asset) {
					Asset asset = (Asset)info;
					File file = new File(ConfigProperty.contentPath+asset.getString(Asset.PHYSICAL_PATH));
					if(file.exists()){
						long values[]=ShellUtil.diskUsage(file, null);
						long byteCount = 0;
						if(isWebRTCRecording && req.contains("originalByteCount")){
							byteCount = req.getLong("originalByteCount");
						} else if (!isWebRTCRecording) {
							byteCount = values[0];
						}
						asset.set(Asset.BYTE_COUNT, byteCount);
						asset.set(Asset.FILE_COUNT, values[1]);
					}
					ctx.update(asset);
   		  } else {
   		  	if (info instanceof ScoAsset)
   		  		scoAssets.add(info);
   		  	else
						ctx.update(info);
				}
			}
			ctx.commitTrans();
			// Each linked asset is deployed after the commit; full-deploy is set only for meta
			// links, and archive is off only for an event SCO's output.
			for (Iterator i = scoAssets.iterator(); i.hasNext();) {
			     ScoAsset scoAsset = (ScoAsset)i.next();
			     ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
	 			 deployReq.set("asset-id", scoAsset.getId(ScoAsset.ASSET_ID));
			     deployReq.set("server", ConfigProperty.hostName);
			     deployReq.set("server-ticket", ConfigProperty.hostTicket);
			     deployReq.set("full-deploy", ScoAsset.TYPE_META.equals(scoAsset.getString(ScoAsset.TYPE)));
			     boolean eventAsset = Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE)) && ScoAsset.TYPE_OUTPUT.equals(scoAsset.getString(ScoAsset.TYPE));
			     deployReq.set("archive", !eventAsset);
			     ctx.dispatch("asset-deploy", deployReq, new ActionResponse());
			}
			// The second transaction saves the links and the SCO version, so links are stored only
			// after every deploy dispatch has returned.
			ctx.beginTrans();
	        for (Iterator i = scoAssets.iterator(); i.hasNext();) {
	          ScoAsset scoAsset = (ScoAsset)i.next();
	          ctx.update(scoAsset);
	        }
	        Sco updatedSco = new Sco(sco); 
			updatedSco.set(Sco.VERSION, version);
			ctx.update(updatedSco);
			ctx.commitTrans();
			Row scoContentInfo = ctx.fetch(new Sco(sco));
			// Cleanup uses a fresh SCO row read after both commits.
			ScoManager.removeUnusedAssets(ctx, scoContentInfo);
			if(scoContentInfo.contains(Sco.NAME)){
				
				// A SCO name ending in lowercase .ppt or .pptx reports progress 100: Deck.pptx
				// does, Deck.PPTX doesn't.
				String fileName = scoContentInfo.getString(Sco.NAME);
				String extension = "";
				int lastIndex = fileName.lastIndexOf('.');
				if(lastIndex > 0){
					extension = fileName.substring(lastIndex+1);
					if(extension.equals("ppt") || extension.equals("pptx")){
						updateScoProgressStatus(sco, 100);
					}
				}

			}
			// update quota
			long newScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, sco);
			// Storage is in KB; 1200 before and 1500 after adds 300, and a shrink passes a
			// negative change.
			long diskQuotaChange = newScoUserStorage - currrentScoUserStorage;
			if (diskQuotaChange != 0) {
				QuotaManager.incrementQuota(ctx, sco, null, 0, diskQuotaChange, ctx.isSku23(accountId));
			}
		}
	}
	
	// process-recording: runs the media repair on a recording's output folder, redeploys it when
	// any file was processed and reports each file's result.
	private static class PostProcessRecordingFLVs extends ActionHandler
	{
		public String getName() { return "process-recording"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "Recording"; }

		/**
		 * Formats a code as code - text: 4 gives 4 - Found Skew and 9 gives 9 - Unknown Error
		 * Code.
		 */
		private static String GetMsgForErrorCode(int errorCode){
			StringBuilder sb = new StringBuilder();
			sb.append(errorCode);
			sb.append(" - ");
			switch (errorCode) {
			case 0:
				sb.append("Success");
			    break;
			case 1:
				sb.append("Error Processing");
			    break;
			case 2:
				sb.append("No Gaps found");
			    break;
			case 3:
				sb.append("Command Line Error");
			    break;
			case 4:
				sb.append("Found Skew");
			    break;
			case 5:
				sb.append("Bunched up packets");
			    break;
			default:
				sb.append("Unknown Error Code");

			}
			return sb.toString();
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id recordingScoId = req.getId(Sco.ID);
			ctx.checkPermissions(8L, recordingScoId);
			Row recordingScoRow = ctx.fetch(new Sco(recordingScoId));
			// Only SCOs with the archive icon count as recordings; others fail with NotSupported,
			// and a missing SCO with NoData.
			if ((recordingScoRow != null) && (Sco.ICON_ARCHIVE.equals(recordingScoRow.getString(Sco.ICON)))) {

				Row assetInfo = ScoDAL.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
				if (assetInfo != null) {
					// installation
					ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
					ActionResponse aResp = new ActionResponse();
					aReq.set("asset-id", assetInfo.getId(Asset.ID));
					// The output asset is installed first so its files are on disk; a non-OK
					// status ends with NoData.
					ctx.dispatch("asset-install", aReq, aResp, false);

					ActionResponse.Status status = ActionResponse.OK;
					status = aResp.getStatus();
					if (status == ActionResponse.OK) {

						String physicalPath = assetInfo.getString("physical-path");
						String finalPath = ConfigProperty.contentPath + physicalPath;
						finalPath = finalPath.replace('/', '\\');

						File cwd = new File(finalPath);
						if (cwd.exists()) {

							logger.info("Processing for " + recordingScoId.toString());
							// Runs without a fallback path, so the output asset must exist; the
							// list includes failed runs, and any entry triggers a forced-backup
							// redeploy.
							List<FileNameExitCode> processedList = processArchiveForTimeJump(ctx, recordingScoRow);
							if (processedList.size() > 0) {
								// re-deployment
								ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
								deployReq.set("asset-id", assetInfo.getId(Asset.ID));
								deployReq.set("archive", true);
								deployReq.set("force-backup", true);
								ctx.dispatch("asset-redeploy", deployReq, new ActionResponse());

								ArrayList<Row> rows = new ArrayList<>(processedList.size());
								for (int i = 0; i < processedList.size(); i++) {
									FileNameExitCode curObj = processedList.get(i);
									Row curFileRow = Row.emptyRow();
									curFileRow.set("fileName", curObj.fileName);
									curFileRow.set("exitCode", GetMsgForErrorCode(curObj.exitCode));
									rows.add(curFileRow);
								}

								resp.add("ProcessedFiles", "ProcessedFile", rows);
							}

						} else {
							logger.error("process-recording -- " + finalPath + " does not exist");
							throw new StatusException.NoData();
						}
					} else {
						logger.error("process-recording -- install asset failed for " + assetInfo.getId(Asset.ID));
						throw new StatusException.NoData();
					}
				} else {
					logger.error("process-recording -- no asset info for " + recordingScoId.toString());
					throw new StatusException.NoData();
				}
			} else if (recordingScoRow == null) {
				logger.error("process-recording -- no sco for " + recordingScoId.toString());
				throw new StatusException.NoData();
			} else {
				logger.warn("process-recording -- " + recordingScoId.toString() + " is not recording");
				throw new StatusException.NotSupported();
			}
		}
	}

	// revert-recording: restores the backed-up media and redeploys on success. The response always
	// carries Revert, which is false without an error for non-recordings, install failures or a
	// failed restore.
	private static class RevertPostProcessedRecording extends ActionHandler
	{
		public String getName() { return "revert-recording"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 1L; }
		public String getModuleId() { return "Recording"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id recordingScoId = req.getId(Sco.ID);
			ctx.checkPermissions(8L, recordingScoId);
			boolean bSuccess = false;

			Row recordingScoRow = ctx.fetch(new Sco(recordingScoId));
			if ((recordingScoRow != null) && (Sco.ICON_ARCHIVE.equals(recordingScoRow.getString(Sco.ICON)))) {

				Row assetInfo = ScoDAL.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
				if (assetInfo != null) {

					// installation
					ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
					ActionResponse aResp = new ActionResponse();
					aReq.set("asset-id", assetInfo.getId(Asset.ID));
					ctx.dispatch("asset-install", aReq, aResp, false);

					ActionResponse.Status status = ActionResponse.OK;
					status = aResp.getStatus();
					if (status == ActionResponse.OK) {

						String physicalPath = assetInfo.getString("physical-path");
						String finalPath = ConfigProperty.contentPath + physicalPath;
						finalPath = finalPath.replace('/', '\\');

						File cwd = new File(finalPath);
						if (cwd.exists()) {
							logger.info("Reverting for " + recordingScoId.toString());
							// The restore runs only when the installed folder exists.
							bSuccess = revertTimeJumpProcessing(ctx, recordingScoRow);
						}

						if (bSuccess) {
							// re-deployment
							ActionRequest deployReq = new ActionRequest(new HashMap(), ctx);
							deployReq.set("asset-id", assetInfo.getId(Asset.ID));
							deployReq.set("archive", true);
							deployReq.set("force-backup", true);
							ctx.dispatch("asset-redeploy", deployReq, new ActionResponse());
						}
					}
				}
			}

			Row resultRow = Row.emptyRow();
			resultRow.set("Revert", bSuccess);
			resp.add(getName(), resultRow);
		}
	}
}
