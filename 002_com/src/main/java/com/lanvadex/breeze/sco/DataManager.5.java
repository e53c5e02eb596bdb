package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.AssetHost;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class DataManager extends ActionDispatcher {

    private static final Logger logger = LogManager.getLogger(DataManager.class);

    /**
     * Both paths are resolved to canonical form under the content root, so ".." segments and
     * symlinks are settled before the comparison, and the check applies to where a file would
     * actually land.
     */
    private static boolean isWithinFolder(final String basePath, final String path) throws IOException {
        final String base = new File(ConfigProperty.contentPath + basePath).getCanonicalPath();
        final String target = new File(ConfigProperty.contentPath + path).getCanonicalPath();
        // A trailing separator is added to the base so that a sibling sharing the prefix does not
        // match. For base "/c/a/b", the target "/c/a/bc/x" fails while "/c/a/b/x" passes.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The base folder itself counts as inside. Any other path must sit strictly below it.
        return target.equals(base) || target.startsWith(prefix);
    }

    //--< Action Handlers >--------------------------------------------------------------------------------------------|

    private static class ScoAssets extends ActionHandler {

        public String getName() {
            return "sco-assets";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 4L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            final Sco sco = new Sco(req);
            ctx.checkPermissions(4L, sco);

            Rows assets = null;

            if( req.contains("all-versions") && req.getBoolean("all-versions") ) {
                assets = ScoDAL.getScoAssetsAllVersions(ctx, sco);
            } else {
                assets = ScoDAL.getScoAssets(ctx, sco, req.contains("max-version") && req.getBoolean("max-version") );
            }
            resp.add("sco-assets", "sco-asset", assets);

            if ( req.contains("asset-entries") && req.getBoolean("asset-entries") ) {

                final HashMap entries = new HashMap();

                for (final Iterator i=assets.iterator(); i.hasNext();) {
                    final Row asset = (Row)i.next();

                    Rows aEntries = ctx.fetchRows(new AssetEntry(asset.getId("asset-id")));

                    for (Iterator i2 = aEntries.iterator(); i2.hasNext(); ) {
                        final Row aEntry = (Row) i2.next();
                        entries.put(aEntry.getString("filename"), aEntry);
                    }
                }

                resp.add("asset-entries", "asset-entry", Rows.getRows( new LinkedList( entries.values() ) ));
            }

            if ( req.contains("source-sco-assets") && req.getBoolean("source-sco-assets") ) {
                final Row scoInfo = ctx.fetch(sco);
                if ( ! scoInfo.isNull(Sco.SOURCE_ID) ) {
                    Rows sourceAssets = null;
                    
                    if( req.contains("all-versions") && req.getBoolean("all-versions") ) {
                       sourceAssets = ScoDAL.getScoAssetsAllVersions(ctx, scoInfo.getId(Sco.SOURCE_ID));
                    } else {
                       sourceAssets = ScoDAL.getScoAssets(ctx, scoInfo.getId(Sco.SOURCE_ID),
                                req.contains("max-version") && req.getBoolean("max-version") );
                    }
                    
                    resp.add("source-sco-assets", "sco-asset", sourceAssets);
                }
            }
        }
    }

    private static class ScoBuild extends ActionHandler {

        public String getName() {
            return "sco-build";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {
        }
    }

    private static class AssetEntryUpdate extends ActionHandler {

        public String getName() {
            return "asset-entry-update";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {
            
            final AssetEntry aEntry = new AssetEntry(req);
            
            if ( req.contains(AssetEntry.FILENAME) && req.getString(AssetEntry.FILENAME) != null ) {
                String filename = req.getString(AssetEntry.FILENAME);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME, 0);
                }
            }
            
            if ( req.contains(AssetEntry.FILENAME_HTML5) && req.getString(AssetEntry.FILENAME_HTML5) != null ) {
                String filename = req.getString(AssetEntry.FILENAME_HTML5);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid html5 filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME_HTML5, 0);
                }
            }
            
            if ( req.contains(AssetEntry.FILENAME_SWF) && req.getString(AssetEntry.FILENAME_SWF) != null ) {
                String filename = req.getString(AssetEntry.FILENAME_SWF);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid swf filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME_SWF, 0);
                }
            }
            
            ctx.update(aEntry);
        }
    }

    private static class ScoUpload extends ActionHandler {

        public String getName() {
            return "sco-upload";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {


            if ( req.contains("sco-ext") && req.getString("sco-ext") != null ) {
                boolean isValidExt = false;

                final int extStart = req.getString("file").lastIndexOf('.');
                // A file whose only dot is its first character, or with no dot at all, has no
                // extension here and is rejected.
                if ( extStart > 0 ) {
                    final String ext = req.getString("file").substring(extStart).toLowerCase();
                    final String valids = req.getString("sco-ext").toLowerCase() + ", *.zip";

                    // The extension found after the last dot, dot included, must occur somewhere
                    // past position 0 of the lowercased allowed list. ", *.zip" is always
                    // appended, so ".zip" uploads pass whatever "sco-ext" says. The match is a
                    // substring test, not a per-entry comparison.
                    isValidExt = valids.indexOf(ext) > 0;
                }
                if ( ! isValidExt ) {
                    throw new StatusException.Invalid.Format("file", 0);
                }
            }

            final Sco sco = new Sco(req);
            try {
                ctx.checkPermissions(8L, sco);
            } catch (Exception e) {
				// Failing the SCO permission is tolerated only for a limited admin whose "acl-id"
				// names their own account. That caller must then pass the account-level permission
				// check instead, and any other caller gets the original exception rethrown.
				if (req.contains("acl-id") && req.getLong("acl-id") == ctx.getAccount().getDatabaseId()
						&& ctx.isLimitedAdmin()) {
					ctx.checkPermissions(17592186044416L, ctx.getAccount());
                } else {
                    throw e;
                }

            }
            
 			// The quota is checked before an asset is created, so an over-quota upload fails
 			// without leaving a new input asset behind.
 			QuotaManager.checkQuotaAvailable(ctx, sco.getId( Sco.ID ), null, 0, 1L);

            // A version of -1 is passed to createAsset when the client asks for no version in the
            // upload path. 0 is the default.
            long version = 0;
            if ( req.contains( "no-version-in-path" ) && req.getBoolean( "no-version-in-path" ) ) 
                version = -1;

            // Building is on unless the request explicitly sends build=false.
            boolean buildAssets = (! req.contains("build")) || req.getBoolean("build");

            // The input asset is created before the "optional" check, so even a request without
            // files gets a fresh input asset for the rebuild.
            final Asset asset = createAsset(ctx, sco, ScoAsset.TYPE_INPUT, version);

            // No file sent: only rebuild the input asset
            if ((req.contains("optional") && req.getBoolean("optional")) && (! req.contains("file") )) {

                if (buildAssets)
                    ctx.dispatch("build-input", req, resp);

                return;
            }
			
            final AssetHost aHost = new AssetHost( asset.getId( Asset.ID ) );
            aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
            aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
            // The new asset is registered on this host as ready before any target paths are handed
            // back to the client.
            ctx.update(aHost);

            final List files = new LinkedList();
            final String serverBasePath = asset.getString(Asset.PHYSICAL_PATH);
            final String clientBasePath = getClientBasePath(req);
            final Iterator<Row> i = req.getRows().iterator();
            
            // The loop runs once per "file" parameter and takes request rows in order. It assumes
            // the request has at least that many rows; if it has fewer, next() throws.
            for (int j = 0; j < req.getCount("file"); j++ ) {
                final Row file = Row.emptyRow();
                final Row row = i.next();
                
                // The target name is chosen in this order: "target-file", then the field name when
                // "file-name-from-field" is present, and finally the uploaded file name.
                String filePath = row.contains( "target-file" ) ? row.getString( "target-file" ) :
                		row.contains( "file-name-from-field" ) ? row.getString( "fieldName" ) : row.getString( "file" );

                // Only the last path segment, lowercased, is checked against the configured
                // blocked types. Directory parts are checked separately below.
                if(!FileUtil.isValidFileName(FilenameUtils.getName(filePath).toLowerCase(), 
                		ConfigProperty.contentInvalidTypes, ctx.getIsSWFUploadBlocked() ))
                	throw new StatusException.Invalid.InvalidType(filePath);

                final String targetPath = serverBasePath + getUploadPath(clientBasePath, filePath);
                // The resolved target must stay under the asset's physical folder. Otherwise the
                // upload is refused with the same error as a blocked type.
                if (!isWithinFolder(serverBasePath, targetPath))
                    throw new StatusException.Invalid.InvalidType(filePath);

                file.set( "path", targetPath);
                files.add(file);
            }
            resp.add("files", "file", Rows.getRows(files));

            if (buildAssets)
                ctx.dispatch("build-input", req, resp);
        }
    }


    
    private static class scoArchiveEdit extends ActionHandler {
    	
    	 public String getName() {
             return "sco-archive-edit";
         }

         public int getUpdate() {
             return 0;
         }

         public long getAccess() {
             return 5L;
         }

         public String getModuleId() {
             return "SCO";
         }

         public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                 throws Exception {
        	 
      		final Sco sco = new Sco(req);
            
            try {
                ctx.checkPermissions(8L, sco);
            } catch (Exception e) {               
                throw e;
            
            }
   			// A transcript ticket is required in addition to the SCO permission. Without one the
   			// edit is denied even for permitted users.
   			if( !req.contains( Transcript.TICKET )){
   				throw new StatusException.NoAccess.Denied();
   			}
   			try {
   				QuotaManager.checkQuotaAvailable(ctx, sco.getId(Sco.ID), null, 0, 1L);
   			

                long version = 0;
                boolean buildAssets = true;
                
                final Asset asset = createAsset(ctx, sco, ScoAsset.TYPE_INPUT, version);
                String dest = asset.getString(Asset.PHYSICAL_PATH);
                // The current output asset's files are copied into the new input asset, so the
                // edit starts from the last built result.
                String source = getAsset(ctx,sco,ScoAsset.TYPE_OUTPUT).getString(Asset.PHYSICAL_PATH);
                
                File fd = new File(ConfigProperty.contentPath + dest);
                File fs = new File(ConfigProperty.contentPath + source);
                ShellUtil.copyFiles(fs, fd, null);
				
                final AssetHost aHost = new AssetHost( asset.getId( Asset.ID ) );
                aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
                ctx.update(aHost);

                if (buildAssets)
                    ctx.dispatch("build-input", req, resp);
                
                //update acl field here
                if (req.contains("edit-info")) { 
                    req.set(AclField.ID, sco.getId(Sco.ID));
                    req.set(AclField.FIELD_ID, "171");
                    // Only the exact string "false" turns the flag off. Any other value, including
                    // "FALSE", sets it to true.
                    if ("false".equals(req.getString("edit-info"))) {
                        req.set(AclField.VALUE,"false");
                    } else {
                        req.set(AclField.VALUE,"true");
                    }
                    ctx.dispatch("acl-field-update", req, resp);
                    
                    req.set(AclField.ID, sco.getId(Sco.ID));
                    req.set(AclField.FIELD_ID, "189");
                    // When editing is turned off, the second field is cleared. When it is on, that
                    // field is written only if "edited-duration" was sent, and otherwise left
                    // unchanged.
                    if ("false".equals(req.getString("edit-info"))){
                        req.setNull(AclField.VALUE);
                        ctx.dispatch("acl-field-update", req, resp);
                                              
                    } else if (req.contains("edited-duration")){
                        req.set(AclField.VALUE,req.getString("edited-duration"));
                        ctx.dispatch("acl-field-update", req, resp);
                    } 
                    
                }

			} catch (Exception e) {
				throw e;
			}
		}

         
    }
    
    
     private static class MapUpload extends ActionHandler {

        public String getName() {
            return "map-upload";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            final Sco sco = new Sco(req);
            // Both permissions are required. The first failing check throws.
            ctx.checkPermissions(524288L, sco);
            ctx.checkPermissions(8L, sco);

            List files = new LinkedList();
            String clientBasePath = getClientBasePath(req);
            Rows assets = ScoDAL.getScoAssets(ctx, sco, false);

            for (final Iterator<Row> r = req.getRows().iterator(); r.hasNext(); ) {

                String uploadFile = r.next().getString("file");
                String file = getUploadPath(clientBasePath, uploadFile);
                String retFile = null;
                for (final Iterator<Row> i = assets.iterator(); i.hasNext(); ) {

                    Asset asset = new Asset(i.next());
                    String filePath = asset.getString(Asset.PHYSICAL_PATH) + file;
                    final File f = new File(ConfigProperty.contentPath + filePath);
                    // Assets are tried in the order ScoDAL returns them, and the first existing
                    // file inside its own asset folder wins. If none matches, the row's path is
                    // null, so the response keeps one row per requested file.
                    if( f.exists() && isWithinFolder(asset.getString(Asset.PHYSICAL_PATH), filePath)) {
                        retFile = filePath;
                        break;
                    }

                }
                files.add(Row.emptyRow().set("path", retFile));
            }
            resp.add("files", "file", Rows.getRows(files));
        }

    }



    private static class MeetingPasscodeValidate extends ActionHandler {

        public String getName() {
            return "meeting-passcode-validate";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            // The SCO is looked up by ID when one is given, and otherwise by the URL in "path".
            Row sco =  req.contains(Sco.ID) ? ctx.fetch(new Sco(req.getId(Sco.ID))) :
                ScoManager.getScoByURL( ctx, req.getString("path") );

            Id accountId = sco.getId(Sco.ACCOUNT_ID);
            // Passcode validation runs only when the account has the passcode-not-allowed feature
            // disabled. Otherwise the action returns nothing.
            if ( FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED) ) {

                String validPassCode = ScoDAL.getPasscodeValue(ctx, sco.getId(Sco.ID));
                String initVectorPassCode = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId( Sco.ID ));

                // Stored passcodes tagged "#V1#" are decrypted with the SCO's init vector. Other
                // values are compared as stored.
                if (initVectorPassCode != null && validPassCode != null && validPassCode.startsWith("#V1#")) {
                    validPassCode = CryptoUtil.decryptAESString(validPassCode, initVectorPassCode);
                }

                if (validPassCode != null) {
                    String reqPassCode = req.getStringValue("meeting-passcode");
                    // The session's database ID is passed in, so an encrypted passcode is only
                    // accepted for the session it was issued to.
                    validateEncryptedPasscode(ctx, req, String.valueOf(ctx.getSession().getDatabaseId()), validPassCode, reqPassCode);
                    // A plaintext passcode is answered with an encrypted "$$::session::passcode"
                    // token. This lets the client resend the token instead of the raw passcode.
                    // Tokens already starting with "$$" get no new token.
                    if(!reqPassCode.startsWith("$$")) {
                        String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                        String encryptedPasscode =
                                    "$$::" +
                                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                                            "::" +
                                            CryptoUtil.encryptAESStringByInitVectorOrDefault(reqPassCode, initVector);
                        final Row passcodeRow = Row.emptyRow();
                        passcodeRow.set("passcode", encryptedPasscode);
                        resp.add("passcode", passcodeRow);

                        String next = req.contains("next") ? req.getString("next") : null;
                        if (next != null) {
                            // The passcode is removed from "next" so the redirect URL does not
                            // carry it. This assumes "next" contains "?". If it does not, indexOf
                            // returns -1, the whole string becomes the query, and substring(0, -1)
                            // throws.
                            if (next.contains("meeting-passcode=") || next.contains("override:meeting-passcode")) {
                                int delimiterIndex = next.indexOf("?");
                                String queryString = next.substring(delimiterIndex + 1);
                                queryString = removeMeetingPassCode(queryString);
                                final Row updatedNext = Row.emptyRow();
                                updatedNext.set("updatedNext", next.substring(0, delimiterIndex) + "?" + queryString);
                                resp.add("updatedNext", updatedNext);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Parameters without "=" are dropped. For "a=b=c", only "a=b" is kept. For example,
         * "x=1&meeting-passcode=9&flag" becomes "x=1".
         */
        private static String removeMeetingPassCode(String query){
            String[] params = query.split("&");
            StringBuilder updatedQuery = new StringBuilder();
            for (String param : params) {
                String name;
                String value;
                try {
                    name = param.split("=")[0];
                    value = param.split("=")[1];
                }catch (ArrayIndexOutOfBoundsException e){
                    continue;
                }
                if (!name.equals("meeting-passcode") && !name.equals("override:meeting-passcode")) {
                    updatedQuery.append("&");
                    updatedQuery.append(name);
                    updatedQuery.append("=");
                    updatedQuery.append(value);
                }
            }
            // The leading "&" added before the first kept parameter is stripped here. An empty
            // result stays "".
            return updatedQuery.length() > 0 ? updatedQuery.substring(1) : "";
        }
    }

    private static class LogDisclaimerConsent extends ActionHandler {

        public String getName() {
            return "log-disclaimer-consent";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            // A missing or false consent is logged as a rejection. Guest names are prefixed only
            // for callers who are not logged in.
            if (! req.getBoolean("disclaimer-consent")){
                Log.access.log("SCO", "WA_NO_ACCESS_TERMS_REJECTED",
                                (ctx.isLoggedIn() || !req.contains("guestName") ? "" : "GUEST=" + req.getString("guestName").trim() +","  ) + ctx.getUserDesc(),
                                null,
                                null,
                                new String[]{req.contains("disclaimer") ? req.getString("disclaimer") :""},
                                null,
                        null);
            }else {
                Log.access.log("SCO", "IA_MEETING_TERMS_ACCEPTED",
                                (ctx.isLoggedIn() || !req.contains("guestName") ? "" : "GUEST=" + req.getString("guestName").trim() + ","  ) + ctx.getUserDesc(),
                                null,
                                null,
                                new String[]{req.contains("disclaimer") ? req.getString("disclaimer") :""},
                                null,
                                null);
            }

        }
    }

    private static class MapInfo extends ActionHandler {

        public String getName() {
            return "map-info";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "SCO";
        }        
    }
}
