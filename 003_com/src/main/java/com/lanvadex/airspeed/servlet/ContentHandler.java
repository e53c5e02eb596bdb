/*
 * Serves content URLs over HTTP by resolving each request path to a physical file through a
 * per-cookie mapping cache held in m_sessions, keyed by base URL; when no cached entry covers the
 * path, it dispatches "map-content" and caches the result. sendMappedFile checks permissions and
 * handles the redirect cases (secure host, wrong zone, CQ, share-pod downloads, recordings
 * delivered through CAS or WebRTC). It then hands the resolved path to sendFile, which checks the
 * canonical location, installs assets on demand, builds zip archives and streams bytes with cache,
 * conditional and range headers. A missing file triggers one re-map with retry set; a second miss
 * throws FileNotFoundException, which service turns into a zone redirect or a status page. Each
 * mapping with a transcript id and a non-zero byte count is appended to m_hitList after it is
 * sent.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.jwt.ContentCacheProxy;
import com.adobe.connect.webrtc.CASActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.Link;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.builder.BuildInput;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoReceipt;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.breeze.sco.TrackingManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/**
 * Handles mapping Content requests to their appropriate files.
 */
public class ContentHandler extends Handler
        {
    private static final Logger logger = LogManager.getLogger(ContentHandler.class);
    /**
     * Chunk size for copying the finished zip to the response in sendZippedContent: 64 * 1024 =
     * 65536 bytes per read.
     */
    private static int BUF_SIZE = 64 * 1024;

    /**
     * URLs under this prefix are served straight from webCommonPath, with no map-content dispatch
     * and no account prefix.
     */
    private static final String COMMON_PATH = "/common/";
    /**
     * A base URL containing this segment marks a customization file; such files get the logo
     * fallbacks and the retry fallback to webCommonPath, and they are not cached when mapped to
     * webCommonPath.
     */
    private static final String CUSTOM_PATH = "/custom/";
    /**
     * service compares this parameter's value to "zip", ignoring case, to choose the multi-file
     * archive path instead of a single mapped file.
     */
    private static final String DOWLOAD_TYPE = "download_type";
    /**
     * Repeated request parameter; each value is one URI to resolve and add to the zip archive.
     */
    private static final String CONTENT_URL = "contentUrl";
    /**
     * The four logo names below are matched inside the relative file name to drive the image
     * fallbacks in sendMappedFile.
     */
    private static final String BANNER_LOGO = "banner_logo";
    private static final String CUSTOM_LOGIN_LOGO = "custom_login_logo";
    private static final String LOGIN_LOGO = "login_logo";
    private static final String IMG_LOGOPILL = "img_logoPill";
    private static final String DOT_PNG = ".png";
    private static final String DOT_SVG = ".svg";
    private static final String DOT_GIF = ".gif";
    private static final String DOT_JPG = ".jpg";
    /**
     * Compared against the lower-cased decoded path, so the SWF login gate applies whatever the
     * case of the URL.
     */
    private static final String COMMON_FLASHLETS_PATH = "/common/flashlets/";
    private static final String SWF_EXTENSION = ".swf";
    private static final String LOG_HEADER = "ContentHandler";

    /**
     * Set only by the three-argument constructor; when non-null, service runs this handler's
     * action first and then sends the fixed file m_path.
     */
    private Handler m_parent = null;
    /**
     * Absolute file path made by appending the constructor's path to webCommonPath; used only when
     * m_parent is set.
     */
    private String m_path = null;
    /**
     * Passed to each HTMLHandler that is created to render a status page.
     */
    private RequestHandler requestHandler = null;
    /**
     * Set only by the two-argument constructor; cast to HTMLHandler to find status pages, and used
     * to render pages for URLs that fall outside a mapping's base.
     */
    private Handler m_defaultHandler;

    /**
     * Supports the standard date formats.
     */
    private static final SimpleDateFormat formats[] = {
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
                    new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
                    new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US)
            };


    /**
     * Constructor.
     *
     * @param rh the RequestHandler.
     * @param h  parent handler.
     * @param path mandatory attribute - must be not be null.
     */
    public ContentHandler(RequestHandler rh, Handler h, String path) throws Exception {
        super();
        // A null path is rejected here, before any field is assigned.
        if(null == path) {
            throw new Exception("'file' attribute must be specified with 'content' protocol.");
        }
        m_parent = h;
        requestHandler = rh;
        // Plain string concatenation, so path must be written relative to webCommonPath exactly as
        // that value ends.
        m_path = (ConfigProperty.webCommonPath + path);
    }

    /**
     * constructor.
     *
     * @param rh the RequestHandler
     * @param h  default handler
     */
    public ContentHandler(RequestHandler rh, Handler h) {
        super();
        m_defaultHandler = h;
        requestHandler = rh;
    }

    /**
     * Service a request, sending a response.
     */
    @Override
    public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // FileNotFoundException thrown anywhere below, including by the nested retry of
        // sendMappedFile, is handled by the catch at the end of this method.
        try {
            if(null != m_parent) {
                // The parent parses and executes first; its status decides whether the file is
                // sent or the parent's own response is rendered.
                ActionRequest areq = m_parent.parseRequest(ctx, req);
                ActionResponse aresp = m_parent.execute(ctx,areq);
                // The fixed file is sent with retry true, so if it is missing sendFile throws
                // FileNotFoundException instead of re-mapping.
                if(ActionResponse.OK == aresp.getStatus()) {
                    // Just send next file along the map.
                    sendFile(null,m_path,true, ctx, servlet, req, resp);
                } else {
                    // Any non-OK status from the parent is rendered by the parent, and no file is
                    // sent.
                    m_parent.parseResponse(ctx, areq, aresp, req, resp);
                }
            } else {
                // Only the exact value "zip" (any case) selects the archive path; any other value,
                // or no value, serves a single mapped file.
                if (req.getParameter(DOWLOAD_TYPE) != null && req.getParameter(DOWLOAD_TYPE).equalsIgnoreCase("zip")) {
                    sendZippedContent(ctx, servlet, req, resp, false);
                } else {
                    // Just map this.
                    SwfFileParser.setViewInHtml(true);
                    // SwfFileParser.setViewInHtml(true) runs just before this call on every
                    // single-file request, and retry starts as false so one re-map is allowed.
                    sendMappedFile(ctx, servlet, req, resp, false);
                }
            }
        } catch(FileNotFoundException e) {
            // if content is not found and a zone redirect is configured, redirect to the zone
            String redirectTo = ConfigProperty.getZoneRedirect( ctx.getZone(), req.getServerName() );
            // When the zone has a redirect configured for this server name, the client is sent to
            // the zone and no error page is produced.
            if ( null != redirectTo) {
                RedirectHandler.sendZoneRedirect(ctx.getZone(), ctx, req, resp);
                return;
            } else {
                ActionRequest areq;
                ActionResponse aresp;
                // NoData is used as the status for a missing file; its code selects the status
                // page below.
                StatusException se = new StatusException.NoData(); // Assume that something was misnamed.

                // The status link is looked up by code in the default handler's feature, and a
                // fresh HTMLHandler to that destination renders the page. A code with no link
                // would make l null here.
                HTMLHandler h = (HTMLHandler)m_defaultHandler;
                Link l = h.m_feature.status.get(se.getCode());
                h = new HTMLHandler(requestHandler,l.destination);
                areq = new ActionRequest(req.getParameterMap(), ctx);
                aresp = new ActionResponse();
                aresp.setDisplayStatus(se);
                // The status is attached as display status, so the page shows the not-found
                // message instead of the result of an action.
                h.parseResponse(ctx, areq, aresp, req, resp);
            }
        }
    }

    /**
     * Sends the requested content files as a single zip archive.
     */
    private void sendZippedContent(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp, boolean retry) throws Exception {

        // Each value is resolved on its own; a request without any contentUrl value gives null
        // here.
        String[] contentURLs = req.getParameterValues(CONTENT_URL);
        File defaultTempFolder = new File(MultipartHandler.m_basePath);

        // createTempFile reserves a unique name, and delete plus mkdir turn that name into an
        // empty directory that collects the copies.
        File tmpFolder = File.createTempFile("zipfolder", ".tmp", defaultTempFolder);
        tmpFolder.delete();
        tmpFolder.mkdir();
        // deleteOnExit is a backstop only; the folder is removed explicitly once the zip has been
        // built.
        tmpFolder.deleteOnExit();

        Vector<TranscriptMapping> downloadedTranscript = new Vector<TranscriptMapping>();
        for (int i = 0; i < contentURLs.length; i++) {

            String uri = contentURLs[i];
            StringBuffer path = new StringBuffer();
            // getFilePath writes the resolved physical path into the buffer and returns the
            // mapping that is used for the asset install and the transcript.
            TranscriptMapping m = getFilePath(ctx, servlet, req, resp, uri, path);

            // One URL that cannot be mapped aborts the whole archive; service turns this into a
            // redirect or a status page.
            if (m == null) {
                throw new FileNotFoundException();
            }

            // Checks that the path stays inside the mapping's physical folder or webCommonPath,
            // and installs the asset if the mapping has one.
            String contentPath = ContentHandler.getFileFromCluster(ctx, path.toString(), m);

            File file = new File(contentPath);
            // separatorsToSystem turns the literal backslash into the platform separator, so the
            // same line works on any OS.
            File destFile = new File(FilenameUtils.separatorsToSystem(tmpFolder + "\\" + file.getName()));

            // Handling duplicate names of files
            Integer count = 1;
            // Duplicate names get a counter before the extension: if "a.pdf" already exists,
            // "a1.pdf" is tried, then "a2.pdf", and so on.
            String filename = file.getName();
            int dotPos = filename.lastIndexOf('.');
            // A name with no dot gives an empty extension, so "readme" becomes "readme1".
            if (dotPos < 0) {
                dotPos = filename.length();
            }
            String ext = filename.substring(dotPos);

            // count is never reset inside this loop, so each retry moves on to the next free
            // number.
            while (destFile.exists()) {
                destFile = new File(FilenameUtils.separatorsToSystem(tmpFolder + "\\" + filename.substring(0, dotPos) +
                        count.toString() + ext));
                count += 1;
            }

            // Only regular files are copied; for a missing file or a directory destFile stays
            // absent, its length is 0 and no transcript hit is counted.
            if (file.exists() && !file.isDirectory()) {
                ShellUtil.copyFile(contentPath, destFile);
            }
            // The bytes counted are those of the copy, so a URL that resolved to nothing adds
            // nothing.
            long size = destFile.length();
            if (null != m.transcriptId && 0 != size) {
                m.incrementBytesDown(size);
                downloadedTranscript.add(m);
            }
        }

        // Creating the zipfile
        File tmpZipFile= File.createTempFile("zipfile", ".zip");
        tmpZipFile.deleteOnExit();
        // The folder is zipped and then deleted before any bytes are sent, so only the single zip
        // file remains on disk.
        ShellUtil.zip(tmpFolder, tmpZipFile);
        ShellUtil.delete(tmpFolder);

        //Get the localized download zip name
        String defaultDownloadZipFilename = (String)(LocalizedMessages.getMessage(ctx.getLanguage(), "default-download-zipname", true));
        // The download name comes from the localized "default-download-zipname" message for the
        // context language.
        resp.setHeader("Content-Disposition", "attachment;filename=" + defaultDownloadZipFilename);
        resp.setContentType(ShellUtil.getMimeType(tmpZipFile.getName()));
        // The zip is streamed in 64 KB chunks; the finally block closes it and deletes it even if
        // writing to the client fails.
        FileInputStream in = new FileInputStream(tmpZipFile);
        try {
            OutputStream out = resp.getOutputStream();
            byte[] buf = new byte[BUF_SIZE];
            int len;
            // read returns -1 at end of file, which ends the loop; a 0-byte read simply writes
            // nothing.
            while ((len = in.read(buf, 0, BUF_SIZE)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            tmpZipFile.delete();
        }

        // Hits are recorded only after the whole archive has been written; an exception while
        // streaming records none.
        for (int i = 0; i < downloadedTranscript.size(); i++) {
            TranscriptMapping transcriptMap = downloadedTranscript.get(i);
            if (null != transcriptMap.transcriptId) {
                m_hitList.add(transcriptMap);
            }
        }
    }

    /**
     * Resolves the request path to a mapping and a physical file, runs every access check and
     * redirect, and then calls sendFile. retry is true only when sendFile calls back in after a
     * missing file.
     */
    private void sendMappedFile(Context ctx, HttpServlet servlet,
            HttpServletRequest req, HttpServletResponse resp, boolean retry)
            throws Exception
            {

        // For event URLs, the account that owns the request's domain must match the context
        // account; otherwise a configured CQ publish server shows an error page.
        if (DataManager.isEventUrl(req.getRequestURL().toString())) {
            Id reqAccountId = AccountManager.getAccountByDomainName(ctx, req.getServerName()).getId(Account.ID);
            Id ctxAccountId = ctx.getAccount();

            if (reqAccountId.getDatabaseId() != ctxAccountId.getDatabaseId() && ConfigProperty.cqPublishServerURL != null && !ConfigProperty.cqPublishServerURL.isEmpty()) {
                // A trailing slash is added when it is missing, so cqServerErrorPageURL can be
                // appended as a relative path.
                String cqPubServer = ConfigProperty.cqPublishServerURL.endsWith("/")? ConfigProperty.cqPublishServerURL: ConfigProperty.cqPublishServerURL + "/";
                String cqErrorPage = cqPubServer + ConfigProperty.cqServerErrorPageURL + "?error=wrong-account&accountId=" + reqAccountId.getDatabaseId();
                BaseServlet.sendRedirect(resp, cqErrorPage);
                return;
            }
        }

        // This fixed URI never serves a file: it redirects to the URL that "first-time-user-url"
        // returns, or ends with no output when that status is not "ok".
        if (req.getRequestURI().equals("/system/welcome_to_Adobe_Connect")) {

            ActionResponse firstTimeUserURLResponse = new ActionResponse();
            Row requestRow = Row.emptyRow();
            ctx.dispatch("first-time-user-url", new ActionRequest(requestRow, ctx), firstTimeUserURLResponse);

            // The redirect URL is read from the Sco.URL entry of the "url" map in the result.
            if (firstTimeUserURLResponse.getStatus().getCode().equals("ok")) {
                String redirectURL = (String) ((Map) firstTimeUserURLResponse.getResultMap().get("url")).get(Sco.URL);
                BaseServlet.sendRedirect(resp, redirectURL);
            }
            // The method returns here whether or not a redirect was sent.
            return;
        }

        // Any method other than GET or HEAD is treated as WebDAV; such requests go through mapping
        // and checks but return before sendFile, unless the archive passcode step below resets the
        // flag.
        boolean isDAV = !req.getMethod().equals("GET")
                && !req.getMethod().equals("HEAD");

        // Get the map of the req path
        String path = URLDecoder.decode(req.getRequestURI(), "utf-8");

        // Console callers skip the whole SWF login gate; every other caller reaching a path under
        // /common/flashlets/ is checked.
        if (ctx.getCallerName().equals("console")) {

            // it seems that we are dealing with ContentHandler console call, skipping SWF authentication check
            logger.info("ContentHandler console call, skipping SWF authentication check");

        } else if (path.toLowerCase().startsWith(COMMON_FLASHLETS_PATH)) {

            // security: do not allow direct swf file access for anonymous users

            if (ConfigProperty.enforceLoginForAllSwfs) {

                // SWF authentication check, blocking all anonymous access

                if (path.toLowerCase().endsWith(SWF_EXTENSION) && !ctx.isLoggedIn()) {
                    logger.error("ContentHandler Accessing " + path + " without logging in");
                    throw new StatusException.NoAccess.NoLogin();
                }

            } else {

                // check only SWFs we explicitly want to block

                for (int i = 0; i < ConfigProperty.listSWFs.length; i++) {
                    // Each configured entry is trimmed and matched as a case-insensitive suffix,
                    // so "a.swf" blocks any flashlet path ending in that name for callers who are
                    // not logged in.
                    String blockSwf = ConfigProperty.listSWFs[i].trim();
                    logger.info("ContentHandler listSWFs[" + i + "]=" + blockSwf);
                    if (path.toLowerCase().endsWith(blockSwf.toLowerCase()) && !ctx.isLoggedIn()) {
                        logger.error("ContentHandler Accessing " + path + " without logging in");
                        throw new StatusException.NoAccess.NoLogin();
                    }
                }
            }
        }

        boolean isRedirectReqd = false;
        // A second copy decoded with the platform default charset; later, whichever variant names
        // an existing file is used, so names written under either decoding are found.
        String badEncodingPath = URLDecoder.decode(req.getRequestURI());
        //if path have some unreserved characters get decoded before compare, e.g. space

        // Normalize path
        if (path.indexOf('/') < 0) {
            // A path with no slash at all collapses to the root "/".
            path = "/";
        }
        TranscriptMapping m;
        // Common paths get a synthetic mapping with no sco or transcript, so they skip the
        // permission checks and map-content.
        if (path.startsWith(COMMON_PATH)) {
            m = new TranscriptMapping();
            m.baseUrl = COMMON_PATH;
            m.physicalPath = ConfigProperty.webCommonPath;
        } else {
            // Paths without the account prefix get one: with account 7, "/abc/x.pdf" becomes
            // "/_a7/abc/x.pdf". If the account cannot be read, the path stays unprefixed.
            if (!path.startsWith("/_a")) {
                try
                {
                    Long accountId = ctx.getAccount().getDatabaseId();
                    path = ("/_a" + accountId) + path;
                    badEncodingPath = ("/_a" + accountId) + badEncodingPath;
                } catch(Exception e) {}
            }

            // The cache lookup walks up the path's parent folders, so one cached mapping serves
            // every file below its base URL.
            m = getMapping(ctx.getCookie(), path);
            // A cached mapping still has its permission checked on every request; only the
            // map-content dispatch is skipped.
            if(m != null && m.sco != null){
                try{
                    // When configured, the open-meeting transcript permission is applied to the
                    // sco before the check.
                    if(ConfigProperty.inheritPermFromMeeting){
                        Row sco = ScoDAL.getScoInfo(ctx, ContentHandler.idFromString(m.sco));
                        ScoManager.setOpenMeetingTranscriptPermission(ctx, sco, null);
                    }
                    // Event images need REGISTER permission, and everything else needs VIEW, on
                    // the mapped sco.
                    if(EventManager.isEventImageInPath(path))
                    {
                        ctx.checkPermissions(Context.Perm.REGISTER, idFromString(m.sco));
                    }
                    else
                    {
                        ctx.checkPermissions(Context.Perm.VIEW, idFromString(m.sco));
                    }
                }catch(StatusException.NoAccess ex){
                    //clean map for this path
                    invalidateMapping(ctx.getCookie(), m);
                    // The cached mapping is removed before rethrowing, so the next request repeats
                    // map-content instead of reusing an entry that was denied.
                    throw ex;
                }
            }

            // No cached mapping: an Authorization header may log the user in first, then
            // map-content resolves the path.
            if (null == m) {

                // check if request is having auth headers
                if ((null != req.getHeader("Authorization")) && (null == req.getAttribute("XAUTH"))) {

                    // check if user is logged in

                    if (!ctx.isLoggedIn()) {

                        // try logging in anonymous user with basic authentication header
                        // if login unsuccessful, send error to client

                        if (false == checkAuthorization(ctx, req, resp, path)) {
                            // checkAuthorization has already sent a 401 response when it returns
                            // false.
                            return;
                        }
                    }
                }

                // This mapping is filled from the map-content result; fields the result does not
                // supply keep their defaults.
                m = new TranscriptMapping();
                ActionRequest rq = new ActionRequest(req.getParameterMap(), ctx);

                rq.set("host", req.getServerName());
                rq.set("path", path);

                String pdfHTMLRequest = req.getParameter("pdfhtmlclient");
                if (pdfHTMLRequest!=null && pdfHTMLRequest.equalsIgnoreCase("true")) {
                    rq.set("pdfhtmlclient", "true");
                }

                String pdfHTMLRequestRecording = req.getParameter("pdfhtmlclientrecording");
                if (pdfHTMLRequestRecording!=null && pdfHTMLRequestRecording.equalsIgnoreCase("true")) {
                    rq.set("pdfhtmlclientrecording", "true");
                }
                ActionResponse aresp = new ActionResponse();
                // The final false argument is passed through to dispatch; the result is read from
                // the "mapping" row of aresp.
                ctx.dispatch("map-content", rq, aresp, false);

                // Only an OK status with a mapping row fills the mapping; every other status goes
                // to the redirect and error branches below.
                if (ActionResponse.OK == aresp.getStatus()
                        && aresp.contains("mapping")) {
                    Row result = (Row) aresp.getResponse("mapping");
                    // Meeting mappings carry only the base URL and sco id and point at
                    // webCommonPath; they get no transcript, ticket or asset.
                    if (result.contains("is-meeting")
                            && result.getBoolean("is-meeting")) {
                        m.baseUrl = result.getString("base-url");
                        m.sco = result.getString("sco-id");
                        m.physicalPath = ConfigProperty.webCommonPath;
                    } else {
                        // Physical path rules: empty means webCommonPath, a value already under
                        // basePath is used as is, and anything else is relative to contentPath.
                        String physicalPath = result.getString("physical-path");
                        if (physicalPath.length() == 0) {
                            m.physicalPath = ConfigProperty.webCommonPath;
                        } else if (physicalPath.startsWith(ConfigProperty.basePath)) {
                            m.physicalPath = physicalPath;
                        } else {
                            m.physicalPath = ConfigProperty.contentPath
                                    + physicalPath;
                        }
                        m.baseUrl = result.getString("base-url");
                        m.sco = result.getString("sco-id");
                        if (result.contains("asset-id")) {
                            m.asset = result.getString("asset-id");
                        }
                        // Transcript id and ticket drive byte counting after sending and the CAS
                        // transcript closing for recordings.
                        m.transcriptId = result.getId("transcript-id");
                        m.ticket = result.getString("ticket");
                        m.modify = result.getBoolean("modify");
                        if (result.contains("link-transcript-id")){
                            m.linkTranscriptId = result.getString("link-transcript-id");
                        }

                        // A true "redirect" flag sends the client to the base URL once the mapping
                        // has been cached.
                        if (result.contains("redirect")) {
                            isRedirectReqd = result.getBoolean("redirect");
                        }
                    }

                    // If download file from sharepod is forced we must provide the alternative link for it.
                    // This is enabled by a config file flag
                    if (ConfigProperty.forcedDownloadFileSharePodContent) {
                        // Copied to a local variable so the anonymous Id below can capture it.
                        Row finalResult = result;
                        if (finalResult.getString("sco-id") != null) {
                            // This Id parses sco-id only when getDatabaseId is called, so a
                            // non-numeric value fails at that point and not here.
                            Id id = new Id() {
                                @Override
                                public long getDatabaseId() throws StatusException.Invalid {
                                    return Long.parseLong(finalResult.getString("sco-id"));
                                }
                            };
                            // The cached sco tree row is preferred over the SCO DAL call
                            Row dbRow = ctx.getscoTreeRow(id, "SCO");

                            // The cached sco tree row is used first; the DAL is queried only when
                            // the cache has no row.
                            if (dbRow == null) {
                                dbRow = ScoDAL.getScoInfo(ctx, id);
                            }

                            if(dbRow != null) {
                                // Example: "/_a7/abc/output/x.pdf" splits into "", "_a7", "abc",
                                // "output", "x.pdf"; the second-to-last segment is "output", so no
                                // reroute happens.
                                String[] segments = path.split("/");
                                // skip requests for the default folder or for files already inside the output folder
                                if (segments.length > 1 && !path.contains("default") && !segments[segments.length - 2].equals("output")
                                        && (dbRow.getString(Sco.SOURCE_ID) != null) && (dbRow.getString(Sco.FOLDER_ID) != null)
                                        && (dbRow.getString(Sco.DISABLED) == null)) {

                                    // Then look at the "Folder SCO" and if mtg or archive, reroute
                                    String folderIDString = dbRow.getString(Sco.FOLDER_ID);
                                    // The folder and source lookups below follow the same pattern:
                                    // try the sco tree cache under a label, then fall back to the
                                    // DAL with the parsed id.
                                    Id folderID = new Id() {
                                        @Override
                                        public long getDatabaseId() throws StatusException.Invalid {
                                            return Long.parseLong(folderIDString);
                                        }
                                    };

                                    // The cache lookup is keyed by the content sco id with the
                                    // label "FOLDER"; folderID is used only for the DAL fallback.
                                    Row theFolderSco = ctx.getscoTreeRow(id, "FOLDER");
                                    if (theFolderSco == null) {
                                        theFolderSco = ScoDAL.getScoInfo(ctx, folderID);
                                    }

                                    // The SOURCE sco is the original content
                                    String parentIDString = dbRow.getString(Sco.SOURCE_ID);
                                    // The source sco supplies both the display name and the
                                    // pdf2swf icon test below.
                                    Id parentID = new Id() {
                                        @Override
                                        public long getDatabaseId() throws StatusException.Invalid {
                                            return Long.parseLong(parentIDString);
                                        }
                                    };
                                    // Looked up under the content sco id with the label "SOURCE",
                                    // the same as the folder lookup.
                                    Row theParentSco = ctx.getscoTreeRow(id, "SOURCE");
                                    if (theParentSco == null) {
                                        theParentSco = ScoDAL.getScoInfo(ctx, parentID);
                                    }

                                    // not an archive and not a pdf2swf source
                                    if ((ScoLicenseTypeManager.isMeetingOrVirtualClassroom(theFolderSco, null)||
                                            Sco.ICON_ARCHIVE.equalsIgnoreCase(theFolderSco.getString(Sco.ICON))) && !Sco.ICON_ARCHIVE.equalsIgnoreCase(dbRow.getString(Sco.ICON)) &&   (theFolderSco.getString(Sco.DISABLED) == null) && !Sco.ICON_PDF2SWF.equalsIgnoreCase(theParentSco.getString(Sco.ICON)) ) {

                                        // Use parent sco to get content name
                                        String contentName = getContentName(theParentSco.getString(Sco.NAME), dbRow.getString(Sco.ID), ctx);

                                        // Redirect to the download URL of the content in the output folder
                                        String newPath;
                                        // Example: path "/_a7/abc/" with content name "report.pdf"
                                        // redirects to "/_a7/abc/output/report.pdf?download=true";
                                        // without the trailing slash one is inserted.
                                        if (path.endsWith("/")) {
                                            newPath = path + "output/" + contentName + "?download=true";
                                        } else {
                                            newPath = path + "/output/" + contentName + "?download=true";
                                        }
                                        // The redirected request lands under output, so the
                                        // segment test above skips it and no redirect loop forms.
                                        resp.sendRedirect(newPath);
                                        return;
                                    }
                                }

                            }
                        }
                    }

                    // The reserved license id is copied onto rq, the request built for
                    // map-content.
                    if (result.contains("reserved-license-id")) {
                        rq.set("reserved-license-id",
                                result.getLong("reserved-license-id"));
                    }

                    // Customization mappings that point at webCommonPath are not stored; every
                    // other mapping is cached under its base URL for this cookie.
                    if (m.physicalPath != ConfigProperty.webCommonPath
                            || m.baseUrl.indexOf(CUSTOM_PATH) == -1) {
                        putMapping(ctx.getCookie(), m);
                    }

                    // The redirect goes out only after caching, so the follow-up request finds the
                    // mapping.
                    if (isRedirectReqd) {
                        BaseServlet.sendRedirect(resp, m.baseUrl);
                        return;
                    }
                } else {
                    // Not-secure status: the secure host is the zone redirect if one exists, else
                    // the account domain, else the context host, else the configured secureHost.
                    if (aresp.getStatus() instanceof StatusException.NoAccess.NotSecure ) {
                        // getAccountDomain failures are swallowed below, so an account without a
                        // domain falls through to the host choices.
                        String secure = ConfigProperty.getZoneRedirect( ctx.getZone(), ConfigProperty.secureHost );
                        if ( null == secure ) {
                            String accountName = null;
                            try
                            {
                                accountName = ctx.getAccountDomain();
                            } catch(Exception e1) {
                                accountName = null;
                            }

                            // The account domain wins over the request host when it is available.
                            if (accountName != null)
                            {
                                secure = accountName;
                            }
                            else
                            {
                                String host = ctx.getHost();
                                if (null != host && !host.isEmpty())
                                {
                                    secure = host;
                                }
                                else
                                {
                                    secure = ConfigProperty.secureHost;
                                }
                            }
                        }
                        // Destination is admin protocol + secure host + secure path from the
                        // status, with the original query string appended when there is one.
                        StringBuffer dest = new StringBuffer()
                        .append( ConfigProperty.adminProtocol )
                        .append( secure )
                        .append( ((StatusException.NoAccess.NotSecure) aresp.getStatus()).
                                getSecurePath() );

                        // Only the raw query string is carried over; the request path is replaced
                        // by getSecurePath.
                        if(null != req.getQueryString()) {
                            dest.append('?').append(req.getQueryString());
                        }

                        BaseServlet.sendRedirect(resp, dest.toString());
                        return;
                    } else if (aresp.getStatus() instanceof StatusException.NoAccess.WrongZone) {
                        // Wrong-zone status names the correct zone, and the client is redirected
                        // there.
                        RedirectHandler.sendZoneRedirect( ((StatusException.NoAccess.WrongZone) aresp.getStatus()).rightZone, ctx, req, resp);
                        return;
                    } else if ( aresp.getStatus() instanceof StatusException.CQRedirect) {
                        // CQ redirect: the CQ server URL comes from the status itself.
                        StatusException.CQRedirect cqRedirect = (StatusException.CQRedirect)aresp.getStatus();
                        String cqUrl = cqRedirect.getCqServerURL();

                        // A missing idp-action parameter becomes the empty string, so the
                        // comparison below cannot fail on null.
                        String idpAction = req.getParameter("idp-action") != null ? req.getParameter("idp-action"): "";
                        // The single-sign-on step is considered only for anonymous users or an
                        // explicit get-user-profile request.
                        if(!ctx.isLoggedIn() || idpAction.equalsIgnoreCase("get-user-profile")) {
                            Id accountId = null;
                            try
                            {
                                accountId = ctx.getAccount();
                            } catch(StatusException.NoAccess.NoLogin e1) {
                                //do nothing
                            }

                            // The identity-provider handler takes over only when the account is
                            // known, idp-auth is "true" and the URI is an event registration or
                            // event login page.
                            String reqUri = req.getRequestURI();

                            //single-signon code starts from here
                            if(accountId != null && "true".equals(req.getParameter("idp-auth")) &&
                                    (DataManager.isEventRegistration(reqUri) || DataManager.isEventLogin(reqUri))) {
                                // The identity-provider handler produces the whole response, so
                                // nothing is redirected afterwards.
                                IDPHandler.getInstance().handleCQEventIDPRequest(ctx, req, resp, cqUrl);
                                return;                       }
                            //single-signon code ends here
                        }
                        // Every other CQ case redirects with the connect cookie appended to the CQ
                        // URL.
                        BaseServlet.sendRedirect(resp, HTMLHandler.appendConnectCookie(ctx, cqUrl));
                        return;
                    } else {
                        // Any other failure renders a status page: the subcode link is tried
                        // first, then the code link, and if neither exists the default handler
                        // renders the page itself.
                        HTMLHandler h = (HTMLHandler)m_defaultHandler;
                        Link l = h.m_feature.status.get(aresp.getStatus().getSubcode());
                        // Subcodes are more specific, so a code-level link is a fallback only.
                        if(null == l) {
                            l = h.m_feature.status.get(aresp.getStatus().getCode());
                        }
                        // A found link replaces the default handler with one aimed at that link's
                        // destination.
                        if(null != l) {
                            h = new HTMLHandler(requestHandler,l.destination);
                        }
                        // rq still holds the host and path set earlier, so the status page can use
                        // them.
                        ActionResponse def = h.execute(ctx,rq);
                        def.setDisplayStatus(aresp.getStatus());
                        h.parseResponse(ctx, rq, def, req, resp);
                        return;
                    }
                }
            }
        }



        // The values below are filled only by the WebRTC recording branch and are forwarded to the
        // default handler when the request is for the mapped folder page.
        String recordingURL = null;
        boolean isRecordingReplaced = false;
        String captionURL = "";
        Row recordingEventSco = null;
        String eventType = null;
        boolean isTrackWebrtcRecordingWatchDuration = true;


        // Runs only when WebRTC features are on and the mapping's base URL ends in "default/", the
        // launch folder of a sco.
        if (ConfigProperty.enableWebRTCFeatures &&  m.sco != null && m.baseUrl != null && m.baseUrl.endsWith("default/")) {
            // idFromString parses the id at once; a non-numeric sco id throws
            // NumberFormatException.
            Id scoId = idFromString(m.sco);
            Row scoRow = ctx.fetch(new Sco(scoId));
            boolean isEventTypeSco = Sco.TYPE_EVENT.equalsIgnoreCase(scoRow.getString(Sco.TYPE));
            Row realScoRow;
            Id realScoId;

            // Links, shortcuts and event scos stand in for other content, so the real sco is their
            // source; any other type is its own real sco.
            if (!Sco.TYPE_LINK.equalsIgnoreCase(scoRow.getString(Sco.TYPE)) && !Sco.TYPE_SHORTCUT.equalsIgnoreCase(scoRow.getString(Sco.TYPE)) && !isEventTypeSco)
            {
                realScoId = scoId;
                realScoRow = Row.copyRow(scoRow);
            }
            else  //if type is Link, shortcut or event, get its source id.
            {
                realScoRow = ctx.fetch(new Sco(scoRow.getId(Sco.SOURCE_ID)));
                realScoId = realScoRow.getId(Sco.ID);
            }
            //event
            if(Sco.ICON_EVENT.equalsIgnoreCase(realScoRow.getString(Sco.ICON)) && Sco.TYPE_EVENT.equalsIgnoreCase(realScoRow.getString(Sco.TYPE))){
                // An event sco with the event icon is followed one more hop to its source.
                realScoRow = ctx.fetch(new Sco(realScoRow.getId(Sco.SOURCE_ID)));
                realScoId = realScoRow.getId(Sco.ID);
            }

            //vod recording of archive
            if (Sco.ICON_COURSE.equalsIgnoreCase(realScoRow.getString(Sco.ICON)) && Sco.TYPE_CONTENT.equalsIgnoreCase(realScoRow.getString(Sco.TYPE))) {
                // Course content wrapping a recording is followed to its source, and
                // watch-duration tracking is turned off for it.
                realScoRow = ctx.fetch(new Sco(realScoRow.getId(Sco.SOURCE_ID)));
                realScoId = realScoRow.getId(Sco.ID);
                //we dont need to log vod watch duration, as itis already logged by html client webrtc recording
                isTrackWebrtcRecordingWatchDuration = false;
            }

            // Computed from the fully resolved sco, not from the one the URL maps to.
            boolean isCASDeliveredRecording = CASActionHandler.isCASDeliveredSco(ctx, realScoId);
            boolean isRecordingSco = false;

            Sco fdr = new Sco();
            fdr.set(Sco.ID, realScoId);
            Row fdrSco = ctx.fetch(fdr);

            // check if the specified sco is an archive, if yes then perform redirection on the basis of isCASDeliveredRecording flag
            if (Sco.ICON_ARCHIVE.equals(fdrSco.getString(Sco.ICON)) || Sco.ICON_MP4_ARCHIVE.equals(fdrSco.getString(Sco.ICON))) {
                // Archive and MP4 archive icons mark the resolved sco as a recording; only then do
                // the passcode, CAS and version steps run.
                isRecordingSco = true;
            }

            if (isRecordingSco) {
                try
                {
                    // An explicit event-id marks a live event; otherwise a sco at the context URI
                    // of type event marks on-demand. Any failure here leaves both values null.
                    String recordingEventScoStr = req.getParameter("event-id");
                    if (recordingEventScoStr != null){
                        recordingEventSco = ctx.fetch(new Sco(idFromString(recordingEventScoStr)));
                        eventType = EventDetail.EVENT_TYPE_LIVE;
                    }else {
                        // ctx.getUri is used for this lookup, not the decoded request path.
                        Row theSco = ScoManager.getScoByURL(ctx, ctx.getUri());
                        if (theSco != null && Sco.TYPE_EVENT.equalsIgnoreCase(theSco.getString(Sco.TYPE))){
                            recordingEventSco = theSco;
                            eventType = EventDetail.EVENT_TYPE_ONDEMAND;
                        }
                    }

                }
                catch (Exception e)
                {

                }
                try {
                    // The replaced flag is read from the mapped sco; a null or unreadable value
                    // counts as false.
                    Row recordingReplacedRow = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_REPLACED);
                    isRecordingReplaced = (recordingReplacedRow.isNull("value")) ? false : recordingReplacedRow.getBoolean("value");
                } catch (Exception e) {
                }
                // CAS-delivered recordings: check permissions, then the passcode, then fetch the
                // CAS recording and caption URLs.
                if (isCASDeliveredRecording) {
                    // With download access enabled, download=true checks the resolved sco through
                    // checkIsUserAllowedDownload; every other request needs VIEW on the mapped
                    // sco.
                    if (ConfigProperty.enableWebRtcRecordingDownloadAccess) {
                        String isUserDownloadingRecording = req.getParameter("download");
                        if (isUserDownloadingRecording != null && isUserDownloadingRecording.equalsIgnoreCase("true")) {
                            checkIsUserAllowedDownload(ctx, realScoId);
                        } else {
                            ctx.checkPermissions(Context.Perm.VIEW, scoId);
                        }
                    } else {
                        ctx.checkPermissions(Context.Perm.VIEW, scoId);
                    }
                    // An invalid passcode has already been rendered as a status page, so the
                    // request ends here.
                    boolean invalidPasscode = isInvalidRecordingPasscode(ctx, req, resp, scoRow);
                    if (invalidPasscode) {
                        return;
                    }
                    // replaceCookieIfNeeded receives the context, request and response before the
                    // CAS calls that follow.
                    replaceCookieIfNeeded(ctx, req, resp);
                    // The recording URL is fetched only when no "transcript" parameter is present;
                    // with it, recordingURL stays null and the request ends after transcript
                    // handling.
                    if (req.getParameter("transcript") == null) {
                        recordingURL = BaseServlet.recordingRedirectToCAS(ctx, req, resp, realScoId);
                    }
                    // A null caption URL ends the request at once, before any transcript handling.
                    captionURL = BaseServlet.captionRedirect(ctx, req, resp, realScoId);
                    if (captionURL == null) {
                        return;
                    }

                    // Transcripts are closed only for non-event scos, and only when the mapping
                    // carries a ticket.
                    if (!isEventTypeSco) {
                        handleCasDeliveredScoTransripts(ctx, m.ticket);
                    }

                    // The request continues only with a CAS recording URL; it is then passed to
                    // the page rendered for the folder.
                    if (recordingURL == null) {
                        return;
                    }
                } else if (DataManager.isWebRTCEnabledForSco(ctx, scoRow)) {

                    // For WebRTC recordings not delivered by CAS, the newest version decides which
                    // MP4 the page plays.
                    long version = ScoManager.getMaxVersion(ctx, realScoId);
                    try {
                        // If the newest version equals the recorded original version, it is
                        // treated as version 1; a missing ACL row leaves the version as it is.
                        Row originalVersionRow = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_ORIGINAL_VERSION);
                        Long orignalVersion = (originalVersionRow.isNull("value")) ? 1L: originalVersionRow.getLong("value");
                        // intValue narrows the stored original version before it is compared with
                        // the long version.
                        if (version == orignalVersion.intValue()) {
                            version = 1L;
                        }
                    } catch(StatusException.NoData data) {
                    }
                    String requestURL = req.getRequestURL().toString();
                    // A trailing slash is added so "output/..." resolves under the folder URL.
                    if (!requestURL.endsWith("/")) {
                        requestURL +="/";
                    }

                    String mode = req.getParameter("pbMode");
                    // Example: version 3 gives requestURL +
                    // "output/3/webrtc/recording.mp4?&recording-version=3"; version 1,
                    // launcher=original or pbMode=original gives
                    // "output/webrtc/recording.mp4?&recording-version=1".
                    if (version == 1L || (req.getParameter("launcher") != null &&  req.getParameter("launcher").equals("original"))|| (mode != null &&  mode.equalsIgnoreCase("original"))) {
                        recordingURL = requestURL + "output/webrtc/recording.mp4?&recording-version=1";
                    } else {
                        recordingURL = requestURL + "output/" + String.valueOf(version) + "/webrtc/recording.mp4?&recording-version=" + String.valueOf(version);
                    }
                    // An epoch-seconds ts parameter is appended, so each page load gets a
                    // different recording URL.
                    long timestamp = Instant.now().getEpochSecond();
                    recordingURL = recordingURL + "&ts=" + String.valueOf(timestamp);
                }
            }
        }

        // A path that does not start with the base URL names the mapped item itself, for example
        // "/_a7/abc" against base "/_a7/abc/". It is rendered as a page by the default handler
        // instead of being sent as a file.
        if (!path.startsWith(m.baseUrl)) {
            ActionRequest rq = new ActionRequest(req.getParameterMap(), ctx);
            if (recordingURL != null) {
                // The event fields are added only with a recording URL and a resolved event sco.
                rq.set("casRecordingURL", recordingURL);
                if (recordingEventSco != null) {
                    rq.set("eventName", recordingEventSco.getString(Sco.NAME));
                    rq.set("eventBeginTime", recordingEventSco.getDate(Sco.DATE_BEGIN));
                    rq.set("eventEndTime", recordingEventSco.getDate(Sco.DATE_END));
                    rq.set("eventType", eventType);
                }
            }
            rq.set("isRecordingReplaced", isRecordingReplaced);
            rq.set("casCaptionURL", captionURL);
            // false only for course content that wraps a recording, as set in the WebRTC branch.
            rq.set("track-webrtc-recording-watch-duration", isTrackWebrtcRecordingWatchDuration);
            if (req.getParameter("launcher") != null) {
                rq.set("launcher", req.getParameter("launcher"));
            }
            rq.set("host", req.getServerName());
            rq.set("path", req.getRequestURI());
            rq.set("sco-id", m.sco);
            if(m.linkTranscriptId != null){
                rq.set("link-transcript-id", m.linkTranscriptId);
            }
            rq.set("transcript-id", m.transcriptId);
            rq.set("ticket", m.ticket);
            // The default handler builds the page data from these parameters; a "launcher" entry
            // in the result changes how it is delivered.
            ActionResponse rp = m_defaultHandler.execute(ctx,rq);

            // When a launcher is selected, forward to the meeting launch page
            Map map = rp.getResultMap();
            // With a launcher result the page is forwarded to the meeting launch JSP; otherwise
            // the default handler renders its response.
            if (map.get("launcher") != null) {
                Map launcherMap = (Map)map.get("launcher");
                String launcher=(String) launcherMap.get("select-launcher");

                // Only the exact string "true" forwards; any other value sends nothing from this
                // branch.
                if(launcher.equals("true")) {
                    Map params =(Map) map.get("launcher-params");
                    String param = (String) params.get("params");
                    String clientIP = req.getRemoteAddr();
                    // The client's remote address is appended as "ip" to the launcher parameters.
                    param += "&ip=" + clientIP;

                    String mtgLaunchJsp = "/views/mtglaunch.jsp?";

                    // The request is forwarded inside the server, so the client URL does not
                    // change.
                    req.getRequestDispatcher("/views/mtglaunch.jsp?"+param).forward(req, resp);
                }
            } else {
                // Normal page rendering for a folder-level URL.
                m_defaultHandler.parseResponse(ctx, rq, rp, req, resp);
            }
            return;
        }

        // Computed before the path is rewritten to a physical path, from the mapping's base URL.
        boolean isCustomizationFile = m.baseUrl.indexOf(CUSTOM_PATH) != -1;

        // The actual file path is always the complement to the map.
        String file = path.substring(m.baseUrl.length());
        // Both decodings are cut at the same base URL length; example: "/_a7/abc/img/x.png" with
        // base "/_a7/abc/" leaves "img/x.png".
        String badEncodingFile = badEncodingPath.substring(m.baseUrl.length());
        // Download requests on account paths, outside the console port, check that the content was
        // not deleted and, for archives, check the passcode.
        if(path.startsWith("/_a") && !ctx.isConsolePort() && req.getParameter("download") != null) {
            try
            {

                // this code checks if a file is deleted, in which case
                // a NoData exception is thrown

                // strip the account and take the sco url in front of the output folder
                Pattern p = Pattern.compile("/_a.*?(/.*?/)output.*");
                // Example: "/_a7/abc/output/x.pdf" matches with group 1 "/abc/", the sco URL in
                // front of the output folder; paths without "output" skip every check here.
                Matcher match = p.matcher(path);
                if (match.matches()) {
                    String scoUrl = match.group(1);
                    // A tracking URL resolves through its receipt to the sco; otherwise the sco is
                    // looked up by URL.
                    ScoReceipt receipt = DataManager.isTrackingUrlPath(scoUrl);
                    Row theSco;
                    if (receipt != null) {
                        Row receiptRow = ctx.fetch(receipt);
                        theSco = ctx.fetch(new Sco(receiptRow.getId(Sco.ID)));

                    } else {
                        theSco = ScoManager.getScoByURL(ctx, scoUrl);
                    }
                    // When passcode protection is on, content or link archives need a valid
                    // recording passcode before they can be downloaded.
                    if(ConfigProperty.passcodeProtectionForArchiveDownloads
                            && (Sco.TYPE_CONTENT.equalsIgnoreCase(theSco.getString(Sco.TYPE)) || Sco.TYPE_LINK.equalsIgnoreCase(theSco.getString(Sco.TYPE)))
                            && Sco.ICON_ARCHIVE.equalsIgnoreCase(theSco.getString(Sco.ICON))) {
                        ActionRequest areq = new ActionRequest(req.getParameterMap(), ctx);
                        ActionResponse aresp = new ActionResponse();
                        try {
                            ScoManager.checkRecordingPasscode(ctx, areq, aresp, theSco);
                            // A plain-text passcode is encrypted and the client is redirected;
                            // this pass ends, and the redirected request carries the encrypted
                            // value.
                            if(encryptPasscodeAndRedirect(ctx, req, resp, theSco)){
                                return;
                            }
                            // A valid passcode clears the WebDAV flag, so a passcode request sent
                            // by a method other than GET or HEAD still gets the file.
                            isDAV = false;
                        } catch (StatusException.Invalid.RecordingPasscode se1) {
                            // An invalid passcode renders the passcode status page with the sco id
                            // set, the same way isInvalidRecordingPasscode does, and stops.
                            aresp.setStatus(se1);
                            areq.set(Sco.ID, theSco.getId(Sco.ID));
                            HTMLHandler h = (HTMLHandler)m_defaultHandler;
                            Link l = h.m_feature.status.get(aresp.getStatus().getSubcode());
                            if(null == l) {
                                l = h.m_feature.status.get(aresp.getStatus().getCode());
                            }
                            if(null != l) {
                                h = new HTMLHandler(requestHandler,l.destination);
                            }
                            ActionResponse def = h.execute(ctx,areq);
                            def.setDisplayStatus(aresp.getStatus());
                            h.parseResponse(ctx, areq, def, req, resp);
                            return;
                        }

                    }
                    // A disabled sco counts as deleted and yields NoData.
                    if (!theSco.isNull(Sco.DISABLED)) {
                        throw new StatusException.NoData();
                    } else {
                        // if parent SCO (folder) has been deleted then throw exception.
                        boolean isRequestFromRecording = false;

                        // Files inside a recording's folder are exempt from the source check
                        // below.
                        if (!theSco.isNull(Sco.FOLDER_ID)) {
                            Sco fdr = new Sco();
                            fdr.set(Sco.ID, theSco.getId(Sco.FOLDER_ID));
                            Row fdrSco = ctx.fetch(fdr);
                            if (Sco.ICON_ARCHIVE.equals(fdrSco.getString(Sco.ICON)) || Sco.ICON_MP4_ARCHIVE.equals(fdrSco.getString(Sco.ICON))) {
                                isRequestFromRecording = true;
                            }
                        }
                        // A deleted source means deleted content, so its NoData is rethrown;
                        // attachments are handled separately.
                        if (!isRequestFromRecording && !theSco.isNull(Sco.SOURCE_ID)) {
                            Sco s = new Sco();
                            s.set(Sco.ID,theSco.getLong(Sco.SOURCE_ID));
                            try {

                                // The fetch is used only for its NoData exception; the returned
                                // row is not used.
                                ctx.fetch(s);
                            } catch(StatusException.NoData ex) {
                                //if content has been deleted, there will be no source content of it, rethrow the exception
                                if(!Sco.ICON_ATTACHMENT.equals(theSco.getString(Sco.ICON))) {
                                    // Non-attachment content with a missing source is treated as
                                    // deleted.
                                    throw ex;
                                } else {
                                    // if source tour got expired then source tour would have been set as disabled = 'y'
                                    s.set(Sco.DISABLED, true);
                                    // For attachments, the source is fetched again with the
                                    // disabled flag set; an expired source tour that is itself a
                                    // root attachment is still refused.
                                    Row sourceSco = ctx.fetch(s);

                                    // this will happen in case source tour has been expired, we should not download that in tour
                                    if(sourceSco.isNull(Sco.SOURCE_ID) && Sco.ICON_ATTACHMENT.equals(sourceSco.getString(Sco.ICON))) {
                                        throw ex;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (StatusException.NoData se) {
                // NoData is passed on to the caller; any other failure in these checks is only
                // traced, and the file is still served.
                throw se;
            } catch (Throwable tt)
            {
                // The throwable is logged only when trace logging is enabled.
                if (logger.isTraceEnabled())
                {
                    logger.trace("Exception thrown while trying to test if download file is deleted", tt);
                }
            }
        }
        // The default-charset decoding is used when that file exists; otherwise the UTF-8 decoding
        // is joined to the physical path.
        path = (new File(m.physicalPath + badEncodingFile)).exists()? (m.physicalPath + badEncodingFile): (m.physicalPath + file);
        //dynamic convert png to gif or jpg for common branding with default png provided
        if(isCustomizationFile && (file.contains(BANNER_LOGO+DOT_PNG) || file.contains(IMG_LOGOPILL+DOT_PNG)) && (!(new File(path)).exists())){
            // If banner_logo.png is missing but banner_logo.gif exists, or img_logoPill.png is
            // missing but img_logoPill.jpg exists, that file is renamed to the .png path.
            int iBanner = path.indexOf(BANNER_LOGO+".png");
            int iImg = path.indexOf(IMG_LOGOPILL+".png");
            String alternatePath="";
            if (iBanner != -1) {
                // Only the first banner occurrence is replaced: the prefix, then the .gif name,
                // then whatever followed the original .png name.
                alternatePath = path.substring(0, iBanner) + BANNER_LOGO + DOT_GIF + path.substring(iBanner + BANNER_LOGO.length() + DOT_PNG.length());
            } else if (iImg != -1) {
                alternatePath = path.substring(0, iImg) + IMG_LOGOPILL + DOT_JPG + path.substring(iImg + IMG_LOGOPILL.length() + DOT_PNG.length());
            }

            // The move replaces the file at the target, so the next request finds the .png
            // directly; a failed move is only logged.
            if(!alternatePath.isEmpty() && (new File(alternatePath)).exists()) {
                try {
                    // Files.move renames the file; the bytes keep their GIF or JPG format under
                    // the .png name.
                    Files.move(Paths.get(alternatePath), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    logger.warn(String.format("ContentHandler: Unable to rename file %s to %s\n", alternatePath, path), e.getMessage());
                }
            }
        }
        //Custom login logo if not provided uses default
        if(isCustomizationFile && (file.contains(CUSTOM_LOGIN_LOGO+DOT_PNG) || file.contains(CUSTOM_LOGIN_LOGO+DOT_SVG)) && !path.contains(ConfigProperty.webCommonPath) ){
            // Outside webCommonPath, custom_login_logo is rewritten to login_logo in every place
            // it appears in the path.
            path = path.replace(CUSTOM_LOGIN_LOGO, LOGIN_LOGO);
        }
        //dynamic convert png to svg when only the png is provided
        if(isCustomizationFile && file.endsWith(DOT_SVG) && (!(new File(path)).exists())){
            // An SVG request with only a PNG beside it converts the PNG in place, then redeploys
            // the asset so the new file is kept.
            String pngPath = path.replace(DOT_SVG, DOT_PNG);
            if((new File(pngPath)).exists()) {
                // The third argument is passed to BuildInput.convertImage unchanged; redeploy runs
                // only when conversion succeeds and the mapping has an asset.
                boolean res = BuildInput.convertImage(pngPath, path, "100");
                if(res && m.asset != null) {
                    // force-backup and archive are both set to true for the redeploy dispatch.
                    ActionRequest deployReq = new ActionRequest(new HashMap(),ctx);
                    ActionResponse deployResp = new ActionResponse();
                    deployReq.set("asset-id",m.asset);
                    deployReq.set("force-backup",true);
                    deployReq.set("archive",true);
                    ctx.dispatch("asset-redeploy",deployReq,deployResp);
                }
            }
        }

        // Handle when the default has been deleted/modified, and flush the cache
        if(retry && isCustomizationFile && (!(new File(path)).exists())) {
            // On the retry pass a customization file that is still missing drops the cached
            // mapping and falls back to the same relative file under webCommonPath.
            invalidateMapping(ctx.getCookie(), m);
            path = ConfigProperty.webCommonPath + file;
        }

        // WebDAV requests end here without output, after all the checks above.
        if (isDAV) {

            //  WebDAV implementation has been deprecated
            if (logger.isDebugEnabled()) {
                logger.debug("WebDAV implementation has been deprecated.");
            }
            return;
        }

        // Otherwise make the path.
        if (path.endsWith("/")) {
            // Folder paths serve their index.html.
            path = path + "index.html";
        }

        // sendFile returns 0 for a 304, a redirect or a re-mapped retry, so only real sends add
        // bytes and a hit here.
        long size = sendFile(m, path, retry, ctx, servlet, req, resp);
        if (null != m.transcriptId && 0 != size) {
            m.incrementBytesDown(size);
            m_hitList.add(m);
        }
    }

    /**
     * Reads the download-recording access ACL field for the recording; any failure, including a
     * missing field, means download is not allowed.
     */
    private static boolean checkAllowViewerDowload(Context ctx, Id recordingId) {
        boolean isViewerDowloadAllowed;
        try {
            AclField field = new AclField(recordingId);
            field.set(AclField.FIELD_ID, FieldName.AF_DOWNLOAD_RECORDING_ACCESS);
            isViewerDowloadAllowed = ctx.fetch(field).getBoolean(AclField.VALUE);
        } catch (Exception e) {
            isViewerDowloadAllowed = false;
        }
        return isViewerDowloadAllowed;
    }

    /**
     * Viewer download allowed: VIEW is enough. Not allowed: admins pass without a check, and
     * everyone else needs HOST permission.
     */
    private static void checkIsUserAllowedDownload(Context ctx, Id scoId) throws Exception {
        boolean isViewerDowloadAllowed = checkAllowViewerDowload(ctx, scoId);
        if (isViewerDowloadAllowed) {
            ctx.checkPermissions(Context.Perm.VIEW, scoId);
        } else if (!ctx.isAdmin()) {
            ctx.checkPermissions(Context.Perm.HOST, scoId);
        }
    }


    /**
     * Returns true after redirecting to the same URL with the passcode encrypted; returns false
     * when no passcode is given, the sco is not WebRTC-enabled or the value is already encrypted.
     */
    private static boolean encryptPasscodeAndRedirect(Context ctx, HttpServletRequest req, HttpServletResponse resp,
            Row sco) throws Exception
            {
        String recPasscode = req.getParameter("recording-passcode");
        // Only WebRTC-enabled scos get the encryption redirect; other passcodes are used as sent.
        if(recPasscode != null && DataManager.isWebRTCEnabledForSco(ctx, sco)){
            boolean isPasscodeEncrypted = DataManager.isPasscodeEncrypted(recPasscode);
            // The encrypted form is detected so the redirected request does not loop.
            if(!isPasscodeEncrypted){
                String recPasscodeEncrypted = DataManager.getEncrytpedPasscode(ctx, sco, recPasscode);

                //encrypt current passcode and redirect user to url
                recPasscodeEncrypted  = URLEncoder.encode(recPasscodeEncrypted, "utf-8");
                // getRequestURL has no query, so the encrypted passcode always becomes the first
                // parameter.
                StringBuilder  redirectUrl = new StringBuilder(req.getRequestURL());
                redirectUrl.append("?");
                redirectUrl.append("recording-passcode");
                redirectUrl.append("=");
                redirectUrl.append(recPasscodeEncrypted);
                if(req.getQueryString() != null){
                    // Every original parameter except recording-passcode is copied after it;
                    // example: "a=1&recording-passcode=x" becomes
                    // "?recording-passcode=<encrypted>&a=1".
                    String[] queryString = req.getQueryString().split("&");
                    for(String parameter : queryString){
                        String[] nameValue = parameter.split("=");
                        // Parameters are compared by the raw name before "=", with no URL
                        // decoding.
                        if(!nameValue[0].equals("recording-passcode")){
                            redirectUrl.append("&");
                            redirectUrl.append(parameter);
                        }
                    }
                }

                // BaseServlet.sendRedirect sends the rebuilt URL, and true tells the caller to
                // stop.
                BaseServlet.sendRedirect(resp, redirectUrl.toString());
                return true;
            }
        }
        return false;
            }

    /**
     * Returns false when the passcode check passes; on a bad passcode it renders the status page,
     * picking the link by subcode then by code, and returns true.
     */
    private boolean isInvalidRecordingPasscode(Context ctx, HttpServletRequest req, HttpServletResponse resp,
            Row sco) throws Exception
            {
        ActionRequest areq = new ActionRequest(req.getParameterMap(), ctx);
        ActionResponse aresp = new ActionResponse();
        try {
            // checkRecordingPasscode signals a bad passcode only by throwing RecordingPasscode;
            // any other exception reaches the caller.
            ScoManager.checkRecordingPasscode(ctx, areq, aresp,  sco);
            return false;
        } catch (StatusException.Invalid.RecordingPasscode se1) {
            aresp.setStatus(se1);
            areq.set(Sco.ID, sco.getId(Sco.ID));
            HTMLHandler h = (HTMLHandler)m_defaultHandler;
            Link l = h.m_feature.status.get(aresp.getStatus().getSubcode());
            if(null == l) {
                l = h.m_feature.status.get(aresp.getStatus().getCode());
            }
            if(null != l) {
                h = new HTMLHandler(requestHandler,l.destination);
            }
            ActionResponse def = h.execute(ctx,areq);
            def.setDisplayStatus(aresp.getStatus());
            h.parseResponse(ctx, areq, def, req, resp);
            // true means a response has been written, and the caller must return.
            return true;
        }
            }

    /**
     * Closes the viewer's transcript for a CAS-delivered recording, and the linked curriculum
     * transcript if there is one; missing transcripts are ignored.
     */
    private static void handleCasDeliveredScoTransripts(Context ctx, String ticket) throws Exception
    {
        // An empty or null ticket means no transcript exists yet, so there is nothing to close.
        if (ticket==null || ticket.length()==0) {
            //sco new case
            return;
        }

        try {
            Row trInfo = TrackingManager.getTranscriptByTicket(ctx, ticket);
            // Transcripts in review status are left open; every other status is closed with its
            // date reset.
            if(!Transcript.STATUS_REVIEW.equals(trInfo.getString(Transcript.STATUS)))
            {
                //if current transcript is expired. close the transcript with expiry date
                boolean useCurrentTranscript = (ticket.contains("c-")?true:false);
                MeetingDAL.resetDateAndcloseTranscript(ctx, trInfo.getId(Transcript.ID), useCurrentTranscript);
                //if course content then complete transcript of curriculum also.
                try {
                    // The linked curriculum transcript is found under the ticket prefixed with
                    // "l-"; when it exists, it is closed too and the curriculum progress is
                    // checked.
                    Row linkTrInfo = TrackingManager.getTranscriptByTicket(ctx, "l-" + ticket);
                    MeetingDAL.resetDateAndcloseTranscript(ctx, linkTrInfo.getId(Transcript.ID), useCurrentTranscript);
                    //if parent curriculum is completed increase its progress.
                    DataManager.checkForCurriculumUpdate(ctx, trInfo, linkTrInfo);
                } catch (StatusException.NoData data){
                }
            }
        } catch (StatusException.NoData data){
        }
    }

    /**
     * Resolves the physical path of the given content URI into bufferPath.
     *
     * @return the mapping, or null if the URI cannot be mapped.
     */
    private TranscriptMapping getFilePath(Context ctx, HttpServlet servlet,
            HttpServletRequest req, HttpServletResponse resp, String uri, StringBuffer bufferPath)
                    throws Exception {

        // Get the map of the req path
        String badEncodingPath = URLDecoder.decode(uri);
        //if path have some unreserved characters get decoded before compare, e.g. space

        String path = URLDecoder.decode(uri, "utf-8");
        // Normalize path
        if (path.indexOf('/') < 0) {
            // A path with no slash collapses to "/", as in sendMappedFile.
            path = "/";
        }
        TranscriptMapping m;
        // Mapping steps match sendMappedFile, but this method runs no permission, redirect or
        // customization handling.
        if (path.startsWith(COMMON_PATH)) {
            m = new TranscriptMapping();
            m.baseUrl = COMMON_PATH;
            m.physicalPath = ConfigProperty.webCommonPath;
        } else {
            if (!path.startsWith("/_a")) {
                try
                {
                    Long accountId = ctx.getAccount().getDatabaseId();
                    path = ("/_a" + accountId) + path;
                    badEncodingPath = ("/_a" + accountId) + badEncodingPath;
                } catch(Exception e) {
                }
            }

            // Same parent-walking cache lookup as sendMappedFile, keyed by the session cookie.
            m = getMapping(ctx.getCookie(), path);
            // map-content here gets only host and path, not the PDF HTML client flags.
            if (null == m) {
                m = new TranscriptMapping();
                ActionRequest rq = new ActionRequest(req.getParameterMap(), ctx);
                rq.set("host", req.getServerName());
                rq.set("path", path);
                ActionResponse aresp = new ActionResponse();
                ctx.dispatch("map-content", rq, aresp, false);
                if (ActionResponse.OK == aresp.getStatus()
                        && aresp.contains("mapping")) {
                    Row result = (Row) aresp.getResponse("mapping");
                    if (result.contains("is-meeting")
                            && result.getBoolean("is-meeting")) {
                        m.baseUrl = result.getString("base-url");
                        m.sco = result.getString("sco-id");
                        m.physicalPath = ConfigProperty.webCommonPath;
                    } else {
                        String physicalPath = result.getString("physical-path");
                        if (physicalPath.length() == 0) {
                            m.physicalPath = ConfigProperty.webCommonPath;
                        } else if (physicalPath.startsWith(ConfigProperty.basePath)) {
                            m.physicalPath = physicalPath;
                        } else {
                            m.physicalPath = ConfigProperty.contentPath
                                    + physicalPath;
                        }
                        m.baseUrl = result.getString("base-url");
                        m.sco = result.getString("sco-id");
                        if (result.contains("asset-id")) {
                            m.asset = result.getString("asset-id");
                        }
                        m.transcriptId = result.getId("transcript-id");
                        m.ticket = result.getString("ticket");
                        m.modify = result.getBoolean("modify");
                        if (result.contains("link-transcript-id")){
                            m.linkTranscriptId = result.getString("link-transcript-id");
                        }
                    }

                    if (result.contains("reserved-license-id")) {
                        rq.set("reserved-license-id",
                                result.getLong("reserved-license-id"));
                    }

                    // Every successful mapping is cached here, customization mappings included.
                    putMapping(ctx.getCookie(), m);
                } else {
                    // Any failure status, including not-secure and wrong-zone, yields null, and
                    // sendZippedContent then aborts the archive.
                    if (aresp.getStatus() instanceof StatusException.NoAccess.NotSecure
                            || aresp.getStatus() instanceof StatusException.NoAccess.WrongZone) {
                        return null;
                    } else {
                        return null;
                    }
                }
            }
        }

        boolean isCustomizationFile = m.baseUrl.indexOf(CUSTOM_PATH) != -1;

        // The actual file path is always the complement to the map.
        String file = path.substring(m.baseUrl.length());
        String badEncodingFile = badEncodingPath.substring(m.baseUrl.length());
        // Picks whichever decoded variant exists on disk, as sendMappedFile does.
        path = (new File(m.physicalPath + badEncodingFile)).exists()? (m.physicalPath + badEncodingFile) : (m.physicalPath + file);

        // Otherwise make the path.
        if (path.endsWith("/")) {
            path = path + "index.html";
        }

        // The resolved path goes back to the caller through the buffer; the return value is the
        // mapping.
        bufferPath.append(path);

        return m;
    }

    /*
     * Normalizes the path and checks that it lies inside the given base path or the web common path;
     * otherwise a file not found exception is thrown.
     */
    private static void checkCanonicalPath(File file, String base) throws Exception {
        // Both sides are lower-cased, so the prefix test ignores case; an IOException leaves the
        // path empty, which fails the test for any non-empty base.
        String canonicalPath = "";
        try {
            // getCanonicalPath removes "." and ".." segments and, where the platform resolves
            // them, symbolic links before the prefix test.
            canonicalPath = file.getCanonicalPath().toLowerCase();
        } catch (IOException ioe) {
            logger.error(ioe.getMessage());
        }

        // webCommonPath is also an acceptable path.
        if (!canonicalPath.startsWith(base) && !canonicalPath.startsWith(ConfigProperty.webCommonPath.toLowerCase())){
            // Paths outside both the base and webCommonPath raise FileNotFoundException, the same
            // exception as a missing file, so service handles them in the same way.
            logger.error("Invalid access outside application context: " + canonicalPath);
            throw new FileNotFoundException();
        }
    }

    /**
     * Archive counterpart of the first half of sendFile: location check, language substitution and
     * asset install, returning the possibly substituted path.
     */
    private static String getFileFromCluster(Context ctx, String path, TranscriptMapping m) throws Exception {
        //Check Invalid paths
        String base =
                (new File((m != null)? m.physicalPath : ConfigProperty.webCommonPath)).
                getCanonicalPath().toLowerCase();
        // The location check runs on the path as given, before #lang# is replaced.
        checkCanonicalPath(new File(path),base);

        // Every "#lang#" placeholder becomes the context language code, so one mapping serves
        // localized files.
        if ((path != null) && (path.indexOf("#lang#") != -1)) {
            path = TextUtil.replace(path, "#lang#", ctx.getLanguage());
        }

        File file = new File(path);
        // if there is a master then file might not be found yet.
        ActionResponse.Status status = ActionResponse.OK;
        // Mappings with an asset dispatch "asset-install" so the file is present before it is
        // copied.
        if ((null != m) && (null != m.asset)) {
            ActionRequest aReq = new ActionRequest(new HashMap(),ctx);
            ActionResponse aResp = new ActionResponse();
            aReq.set("asset-id", m.asset);
            ctx.dispatch("asset-install", aReq, aResp, false);
            status = aResp.getStatus();

            if (status != ActionResponse.OK) {
                // NoData from the install is tolerated, and the path is returned anyway; any other
                // non-OK status is thrown.
                if (!(status instanceof  StatusException.NoData)) {
                    throw (StatusException)status;
                }
            }
        }

        // The returned path may still name a missing file; sendZippedContent checks existence
        // before copying.
        return path;
    }

    /**
     * It sends the actual file via HTTP.
     */
    @SuppressWarnings("deprecation")
    private long sendFile(TranscriptMapping m, String path, boolean retry,
            Context ctx, HttpServlet servlet, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        // Detail logging traces each stage of this method when sendFileDetailLogging is on.
        if (ConfigProperty.sendFileDetailLogging) {
            logger.info("entering sendFile Method with path " + path);
        }

        //Check Invalid paths
        String base = (new File((m != null) ? m.physicalPath : ConfigProperty.webCommonPath)).
                getCanonicalPath().toLowerCase();
        // The base is the mapping's physical path, or webCommonPath when m is null; anything
        // outside it or webCommonPath aborts as not found.
        checkCanonicalPath(new File(path), base);

        // The #lang# substitution happens after the location check, as in getFileFromCluster.
        if ((path != null) && (path.indexOf("#lang#") != -1)) {
            path = TextUtil.replace(path, "#lang#", ctx.getLanguage());
        }

        // Read once, so the cache header choices below stay consistent within one request.
        boolean disableClientCache = ConfigProperty.disableClientCache;
        boolean hasSetContentType = false;

        // Last-Modified comes from the asset's creation date when an asset is installed, otherwise
        // from the file on disk.
        long lastModified = 0;
        File file = new File(path);
        File tmpFile = null;

        // if there is a master then file might not be found yet.
        ActionResponse.Status status = ActionResponse.OK;
        // With an asset, asset-install runs before the file is opened, since the file may not be
        // on disk yet.
        if ((null != m) && (null != m.asset)) {
            ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
            ActionResponse aResp = new ActionResponse();
            aReq.set("asset-id", m.asset);
            ctx.dispatch("asset-install", aReq, aResp, false);
            status = aResp.getStatus();
            // On OK, the "asset" row's date-created becomes the modification time.
            if (status == ActionResponse.OK) {
                Row result = (Row) aResp.getResponse("asset");
                lastModified = result.getDate("date-created").getTime();
            } else {
                if (!(status instanceof StatusException.NoData)) {
                    throw (StatusException)status;
                }
            }

        } else {
            // lastModified returns 0 for a file that does not exist.
            lastModified = file.lastModified();
        }

        // force last modified to a second resolution
        lastModified /= 1000;
        lastModified *= 1000;

        // The download branch applies to .ppt and .ppc files, any request with a download
        // parameter, and WebRTC output files when forced download is configured, and only after a
        // successful or skipped asset install.
        if(status == ActionResponse.OK
                && (path.endsWith(".ppt")
                        || path.endsWith(".ppc")
                        ||  req.getParameter("download") != null ||
                        (ConfigProperty.webRTCForceDownloadCPSDeliveredRecordings && path.indexOf("/output") >= 0 && path.indexOf("/webrtc") >= 0)
                )
        ) {
            // download value: absent or "true" sends this file under its own name, "zip" sends the
            // folder as an archive, and any other value names a sibling file to send.
            String fileName = req.getParameter("download");
            // check if it is zip
            if ((fileName == null) || (fileName.equals(String.valueOf(true)))) {
                fileName = file.getName();
            } else {
                // Zip downloads are allowed only for mappings under contentPath, never for
                // contentPath itself and never without a mapping.
                if (fileName.equalsIgnoreCase("zip")) {
                    if (m != null) {
                        // if content path is same return as access denied
                        if (ConfigProperty.contentPath.equals(m.physicalPath)){
                            throw new StatusException.NoAccess();
                        }

                        // In case there is dynamic possibility of content path, it should validate
                        if (!m.physicalPath.startsWith(ConfigProperty.contentPath)){
                            // A physical path outside contentPath is refused even when it passed
                            // the canonical check.
                            throw new StatusException.NoAccess();
                        }

                    } else {
                        throw new StatusException.NoAccess();
                    }

                    // The archive is sent under the requested file's name and that name's MIME
                    // type.
                    fileName = file.getName();
                    hasSetContentType = true;
                    resp.setContentType(ShellUtil.getMimeType(file.getName()));
                    File tempFolder = new File(MultipartHandler.m_basePath);
                    // The temp zip sits in m_basePath and is deleted in the finally block once it
                    // has been sent.
                    tmpFile = File.createTempFile(file.getName(), ".tmp", tempFolder);

                    boolean manifestHasSourceElement = false;
                    boolean manifestHasExternalMetadata = false;
                    String trackingMetadataHref = "";
                    File trackingMetadataSource = null;
                    // breeze-manifest.xml next to the file decides whether the archive needs a
                    // rewritten manifest or an extra metadata file.
                    File manifest = new File(file.getParentFile(), "breeze-manifest.xml");
                    if (manifest.exists()) {
                        if (ConfigProperty.sendFileDetailLogging) {
                            logger.info("entering the if else block to check if manifest exists   ");
                        }
                        // SAXParserFactory here is the project's own util class, whose
                        // getSAXBuilder builds the manifest document.
                        Document d = SAXParserFactory.getSAXBuilder().build(manifest);
                        Element assetsElement = d.getRootElement()
                                .getChild("assets", d.getRootElement().getNamespace());
                        if (assetsElement != null) {
                            List<Element> assetList = assetsElement.getChildren();
                            for (Element ele : assetList) {
                                // A tracking-metadata asset names its file through the first
                                // "file" child's href attribute.
                                if ("tracking-metadata".equals(ele.getAttributeValue("type"))) {
                                    Iterator i = ele.getChildren(
                                            "file",
                                            d.getRootElement().getNamespace()).iterator();
                                    // Without a file child the href stays empty, so the check
                                    // below tests the folder itself.
                                    if (i.hasNext()) {
                                        Element e = (Element) i.next();
                                        trackingMetadataHref = e.getAttributeValue("href");
                                    }
                                    // When the href target is missing in the folder but
                                    // ../metadata/tracking-metadata.xml exists, that file is added
                                    // to the archive at the href location.
                                    File trackingMetadataDest = new File(file.getParentFile(),
                                            trackingMetadataHref);
                                    // The loop stops at the first tracking-metadata asset that
                                    // needs the external file.
                                    if (!trackingMetadataDest.exists()) {
                                        trackingMetadataSource = new File(
                                                file.getParentFile().getParentFile(),
                                                "metadata/tracking-metadata.xml");
                                        if (trackingMetadataSource.exists()) {
                                            manifestHasExternalMetadata = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // Only the first document-source asset is removed from the manifest;
                            // the removal changes the archive copy alone.
                            for (Element ele : assetList) {
                                if ("document-source".equals(ele.getAttributeValue("type"))) {
                                    assetsElement.removeContent(ele);
                                    manifestHasSourceElement = true;
                                    break;
                                }
                            }
                        }
                        // A manifest with a source element is rewritten: the folder is copied to a
                        // temp folder named after the temp zip, then the edited manifest is
                        // written there, then the copy is zipped.
                        if (manifestHasSourceElement) {
                            String tempOutputFolderName = tmpFile.getName();
                            tempOutputFolderName = tempOutputFolderName.substring(0,
                                    tempOutputFolderName.lastIndexOf(".tmp"));

                            // Example: a temp file "x.ppt123.tmp" gives the folder name "x.ppt123"
                            // inside m_basePath.
                            File tempOutputFolder = new File(tempFolder, tempOutputFolderName);
                            ShellUtil.copyFiles(file.getParentFile(), tempOutputFolder, null);

                            // The external metadata file is copied into the temp folder as well,
                            // creating parent directories as needed.
                            if (manifestHasExternalMetadata) {
                                File tempMetadataFile = new File(tempOutputFolder,
                                        trackingMetadataHref);
                                if (!tempMetadataFile.getParentFile().exists()) {
                                    tempMetadataFile.getParentFile().mkdirs();
                                }
                                ShellUtil.copyFile(trackingMetadataSource, tempMetadataFile);
                            }

                            BufferedOutputStream os = null;
                            try {
                                // The edited manifest overwrites the copied one, so the archive
                                // holds the manifest without the source element.
                                os = new BufferedOutputStream(new FileOutputStream(new File(
                                        tempOutputFolder, "breeze-manifest.xml")));
                                new XMLOutputter().output(d, os);
                            } finally {
                                if (os != null) {
                                    os.close();
                                }
                            }

                            // The temp copy is zipped and then deleted; the original folder is not
                            // changed.
                            createZipFile(req, tempOutputFolder, tmpFile);
                            ShellUtil.delete(tempOutputFolder);
                        }
                    }
                    // Without a source element, the folder is zipped directly, or through a temp
                    // copy when the external metadata must be added.
                    if (!manifestHasSourceElement) {
                        // Plain case: the whole containing folder goes into the archive.
                        if (!manifestHasExternalMetadata) {
                            createZipFile(req, file.getParentFile(), tmpFile);
                        } else {
                            String tempOutputFolderName = tmpFile.getName();
                            tempOutputFolderName = tempOutputFolderName.substring(0,
                                    tempOutputFolderName.lastIndexOf(".tmp"));
                            File tempOutputFolder = new File(tempFolder, tempOutputFolderName);
                            ShellUtil.copyFiles(file.getParentFile(), tempOutputFolder, null);

                            File tempMetadataFile = new File(tempOutputFolder, trackingMetadataHref);
                            if (!tempMetadataFile.getParentFile().exists()) {
                                tempMetadataFile.getParentFile().mkdirs();
                            }
                            ShellUtil.copyFile(trackingMetadataSource, tempMetadataFile);
                            createZipFile(req, tempOutputFolder, tmpFile);
                            ShellUtil.delete(tempOutputFolder);
                        }
                    }
                    // From here on the temp zip is the file that is sent; its length and
                    // modification time replace those of the requested file.
                    file = tmpFile;
                } else {
                    // A named sibling: the file in the same folder with the requested name is
                    // sent, while fileName becomes the last segment of the original path.
                    hasSetContentType = true;
                    resp.setContentType(ShellUtil.getMimeType(file.getName()));
                    // The sibling path is rebuilt from the folder part of path and checked again
                    // against the base.
                    file = new File(path.substring(0, path.lastIndexOf("/") + 1) + fileName);
                    // The download name is the requested URL's file, even though the bytes come
                    // from the named sibling.
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                    checkCanonicalPath(file, base);
                }
            }
            // Headers are added only when the chosen file exists; a missing file is handled below.
            if (file.exists()) {
                String fileNameExtension = FilenameUtils.getExtension(fileName);
                // The download name must pass the content invalid-types rule, or the request is
                // denied.
                if (!FileUtil.isValidFileName(fileName, ConfigProperty.contentInvalidTypes, false)) {
                    logger.error("Not authorized to perform this operation. Requested extension: " + fileNameExtension + ", expected extension: " + FilenameUtils.getExtension(file.getName()));
                    throw new StatusException.NoAccess.Denied();
                }
                lastModified = file.lastModified();
                // filename* carries the UTF-8 name percent-encoded; URLEncoder turns spaces into
                // "+", which is rewritten to %20, so "my report.pdf" becomes "my%20report.pdf".
                resp.addHeader("Content-Disposition",
                        "attachment; filename*=utf-8''"
                                + URLEncoder.encode(fileName, "utf-8").replaceAll("\\+", "%20"));
                resp.addHeader("Content-Transfer-Encoding", "binary");
            }
        }

        if (ConfigProperty.sendFileDetailLogging) {
            logger.info("entering the block to check if its a download req  ");
        }
        // A missing file on a download request is looked up by the asset's recorded file name,
        // which may differ from the URL's file name.
        if ((!file.exists()) && (req.getParameter("download") != null) && (!file.isDirectory())) {
            AssetEntry ae = new AssetEntry();
            ae.set(AssetEntry.ID, m.asset);
            Rows asEntries = ctx.fetchRows(ae);
            Iterator<Row> asEntriesItr = asEntries.iterator();
            if (asEntriesItr.hasNext()) {
                Row asEntry = asEntriesItr.next();
                String asFileName = asEntry.getString(AssetEntry.FILENAME);
                // When the recorded name differs, the file at the recorded name replaces the URL's
                // file.
                if (!asFileName.equalsIgnoreCase(file.getName())) {
                    String fileName = path.substring(0, path.lastIndexOf("/") + 1) + asFileName;
                    file = new File(fileName);
                    String newFileName = path.substring(path.lastIndexOf("/") + 1);
                    String oldFileExtension = FilenameUtils.getExtension(asFileName);
                    String newFileExtension = FilenameUtils.getExtension(newFileName);
                    // When the extensions also differ, the recorded name becomes the path and sets
                    // the content type, so the URL's extension is not used.
                    if (!oldFileExtension.equalsIgnoreCase(newFileExtension)) {
                        logger.info("possible attempt to switch file extension, enforcing original file name");
                        path = fileName;
                        hasSetContentType = true;
                        resp.setContentType(ShellUtil.getMimeType(asFileName));
                    }
                }
            }
        }
        if (ConfigProperty.sendFileDetailLogging) {
            logger.info("exiting the block to check if its a download req  ");
        }

        // A file still missing: on the first pass the mapping is dropped and the request is mapped
        // again with retry set; on the retry pass FileNotFoundException is thrown.
        if (!file.exists()) {
            // retry stops the re-mapping from repeating; the second miss becomes the not-found
            // handling in service.
            if (retry) {
                throw new FileNotFoundException();
            }

            // Dropping the cached mapping makes the nested call dispatch map-content again.
            invalidateMapping(ctx.getCookie(), m);
            sendMappedFile(ctx, servlet, req, resp, true);

            // The nested call sends the response and records its own hit, so this call reports no
            // bytes.
            return 0;
        }

        // Without a type from the download branch, .msi files are sent as octet-stream and others
        // use the servlet context's MIME table, falling back to octet-stream.
        if (!hasSetContentType) {
            // MSIs are always sent as binary content
            if (path.endsWith(".msi")) {
                resp.setContentType("application/octet-stream");
            } else {
                // The type is looked up from the path, not from the file object, which may have
                // been replaced above.
                String mimeType = servlet.getServletContext().getMimeType(path);
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
                resp.setContentType(mimeType);
            }
        }
        if (ConfigProperty.sendFileDetailLogging) {
            logger
            .info("entering the block to check if its a forcedDownloadFileSharePodContent  ");
        }
        if (ConfigProperty.forcedDownloadFileSharePodContent) {
            String URIPath = req.getRequestURI();
            // Share-pod attachments in a meeting, virtual classroom or archive folder are forced
            // to download; WebRTC output files are excluded.
            if (!(URIPath.contains("/output") && URIPath.contains("/webrtc")) && (m != null) && (m.sco != null)) {
                String finalResult = m.sco;
                Id id = new Id() {
                    @Override
                    public long getDatabaseId() throws StatusException.Invalid {
                        return Long.parseLong(finalResult);
                    }
                };
                Row dbRow = ScoDAL.getScoInfo(ctx, id);
                // Only enabled content scos with the attachment icon and a folder qualify.
                if ((dbRow != null) && (dbRow.isNull(Sco.DISABLED))
                        && (Sco.TYPE_CONTENT.equals(dbRow.getString(Sco.TYPE)))
                        && (Sco.ICON_ATTACHMENT.equals(dbRow.getString(Sco.ICON)))
                        && (!dbRow.isNull(Sco.FOLDER_ID))) {
                    Id folderID = dbRow.getId(Sco.FOLDER_ID);
                    Row theFolderSco = ScoDAL.getScoInfo(ctx, folderID);
                    // The folder must itself be enabled and be a meeting, a virtual classroom or
                    // an archive.
                    if ((ScoLicenseTypeManager.isMeetingOrVirtualClassroom(theFolderSco, null)
                            || Sco.ICON_ARCHIVE.equalsIgnoreCase(theFolderSco.getString(Sco.ICON)))
                            && (theFolderSco.isNull(Sco.DISABLED))) {
                        // A bare "attachment" disposition replaces any value set earlier in this
                        // method.
                        resp.setHeader("Content-Disposition", "attachment");
                    }
                }
            }
        }
        if (ConfigProperty.sendFileDetailLogging) {
            logger
            .info("exiting the block to check if its a forcedDownloadFileSharePodContent  ");
        }

        // A folder URL without a trailing slash is redirected to the same URI with one, so the
        // next request serves index.html.
        if (file.isDirectory()) {
            // Send a redirect to the /
            path = req.getRequestURI() + "/";
            // The redirect URL is built from the context protocol followed by the URI.
            BaseServlet.sendRedirect(resp, ctx.getProto() + path);

            return 0;
        }

        String ifLast = null;
        // The If-Modified-Since header is ignored when client caching is disabled, and also when
        // the context has a proxy.
        if (!disableClientCache) {
            ifLast = req.getHeader("If-Modified-Since");
        }
        // With a proxy in the context, no 304 is sent and the full file follows.
        if ((ifLast != null) && (null == ctx.getProxy())) {
            Date date = null;
            // Try each supported date format.
            for (int i = 0; (date == null) && (i < formats.length); i++) {
                try {
                    // SimpleDateFormat is not thread safe.
                    synchronized (formats[i]) {
                        date = formats[i].parse(ifLast);
                    }
                } catch (NumberFormatException e) {

                } catch (ParseException e) {

                }
            }
            lastModified -= lastModified % 1000;
            // Only an exact match with the second-truncated time gives 304; a client date one
            // second off gets the full file.
            if ((null != date) && (date.getTime() == lastModified)) {
                if (ConfigProperty.httpTrace) {
                    logger.info("...Not-Modified");
                }

                // A 304 sends no body and counts no bytes.
                resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return 0;
            }
        }

        // The size is taken before any range limiting and is what the method returns for byte
        // counting.
        long size = file.length();

        resp.setContentLength((int) size);

        // Cache policy: no-cache when disabled; otherwise one year (31536000 seconds) for
        // webrtchtml .wasm, .tflite and .data files and for .gz files other than client.min.js.gz;
        // otherwise Last-Modified plus one hour.
        if (disableClientCache) {
            resp.setHeader("Pragma", "no-cache");
            resp.setHeader("Cache-Control", "no-cache, max-age=0");

            logger.info("...Don't cache content on client");
        }
        else if(req.getRequestURI().startsWith("/common/webrtchtml")&& (path.endsWith(".wasm") || path.endsWith(".tflite") || path.endsWith(".data"))
                ||  path.endsWith(".gz") && !path.endsWith("client.min.js.gz")){
            //filename with hash, caching can be set for long time
            resp.setHeader("Cache-Control", "max-age=31536000");
        }
        else {
            // The second-truncated time is used, so it matches the comparison above.
            resp.setDateHeader("Last-Modified", lastModified);

            resp.setHeader("Cache-Control", "max-age=3600");
        }

        if (null != m) {
            // The header holds the file path relative to the common or content root, or "xxx"
            // outside both.
            resp.setHeader("X-Breeze-Cache", formatForCache(file.toString()));
        }

        if ((null != m) && (null != m.baseUrl)) {
            String physicalPath = m.physicalPath;
            // A "-V/" marker in the physical path becomes the sco's version: with version 4,
            // ".../abc-V/" becomes ".../abc-4/".
            if (physicalPath.indexOf("-V/") != -1 && m.sco != null ) {
                physicalPath = TextUtil.replace(physicalPath, "-V/", "-" + CoreDAL.getScoVersion(ctx,m.sco) + "/");
            }
            // For common URLs, "common/" becomes "common-" plus the configured version, except
            // when the version starts with "Test".
            if (m.baseUrl.startsWith(COMMON_PATH)
                    && (!ConfigProperty.version.startsWith("Test"))) {

                /*
                 * A version string is appended to the common folder physical
                 * directory. To maintain consistency in the map, we append the
                 * version string to the common physical directory.
                 */

                physicalPath = TextUtil.replace(physicalPath, "common/", "common-"
                        + ConfigProperty.version + "/");
            }
            // The map header pairs the base URL with the physical path relative to its root;
            // common URLs use the public header name and all others the private one.
            resp.setHeader((m.baseUrl.startsWith(COMMON_PATH) ? "X-Breeze-Public-Map"
                    : "X-Breeze-Private-Map"), m.baseUrl + ","
                    + formatForCache(physicalPath));
        }

        // Support range headers for partial content.
        resp.setHeader("Accept-Ranges", "bytes");

        String range = req.getHeader("Range");
        // "bytes=0-" asks for the whole file, so it is served as a normal 200 response.
        if(range != null && range.equals("bytes=0-")) {
            range = null;
            logger.info("Setting range to null");
        }

        // Send the data.

        SeekableInputStream baseIn = new RandomAccessFileBufferedInputStream(file);

        // is starts as the whole file and is swapped for a limited stream when a range is served.
        InputStream is = baseIn;

        try {
            if (range != null) {
                // A stale If-Range date means the client's copy changed, so the whole file is sent
                // with 200 instead of a partial response.
                if (isClientCacheValid(req, path, lastModified)) {
                    resp.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

                    // A range that cannot be parsed returns null, and the whole file is sent with
                    // the 206 status already set.
                    ContentRange r = ContentRange.parseRange(range, file.length());
                    if (r != null) {
                        resp.setHeader("Content-Range", r.toHeaderValue());
                        resp.setHeader("Content-Length", String.valueOf(r.getContentLength()));
                        is = r.limitedInputStream(baseIn);
                    } else {
                        // didn't understand the range, so just return the whole
                        // thing
                        resp.setHeader("Content-Length", String.valueOf(file.length()));
                    }
                } else {
                    // if-range failed (don't return wrong data)
                    resp.setHeader("Content-Length", String.valueOf(file.length()));
                }
            } else {
                resp.setHeader("Content-Length", String.valueOf(file.length()));
            }

            // With the content cache proxy enabled, requests that carry X-Content-Proxy get the
            // X-No-Content-Cache header.
            if (ContentCacheProxy.isEnabled()
                    && (req.getHeader("X-Content-Proxy") != null)) {
                resp.setHeader("X-No-Content-Cache", "cache");
            }

            // Bytes are copied straight from the file stream to the response output.
            IOUtils.copy(is, resp.getOutputStream());
        } finally {
            // The stream is closed and any temp zip is deleted even when the client disconnects
            // mid-copy.
            IOUtils.closeQuietly(is);
            // delete after sending
            try {
                if (tmpFile != null) {
                    tmpFile.delete();
                }
            } catch (Exception e) {
                logger.error("Error when deleting temp file", e);
            }
        }

        if (ConfigProperty.sendFileDetailLogging) {
            logger.info("exiting the sendfile method ");
        }
        // Returns the full file length even when only a range was sent.
        return size;
    }

    /**
     * Returns false only when If-Range holds a parseable date older than lastModified; a missing
     * or unparseable header counts as valid.
     */
    private static boolean isClientCacheValid(HttpServletRequest req, String path, long lastModified) {

        // The If-Range header lets a client refresh an old cache entry and
        // fetch new portions of range data without a second HTTP request.

        String ifLast = req.getHeader("If-Range");
        // Only the date form is handled; an If-Range value that does not parse leaves date null,
        // which counts as valid.
        if (ifLast != null) {
            Date date = null;

            // Try each supported date format.

            for (int i = 0; (date == null) && (i < formats.length); i++) {
                try {
                    // SimpleDateFormat is not thread safe.
                    synchronized (formats[i]) {
                        date = formats[i].parse(ifLast);
                    }
                } catch (NumberFormatException e) {
                    logger.warn("ContentHandler: NumberFormatException Unable to parse date for partial request of '" + path
                            + "' If-Range=" + ifLast);
                } catch (ParseException e) {
                    logger.warn("ContentHandler: ParseException Unable to parse date for partial request of '" + path
                            + "' If-Range=" + ifLast);
                }
            }

            // A client date equal to or newer than the file's time keeps the partial response.
            if ((null != date) && (date.getTime() < lastModified)) {
                return false;
            }

        }

        return true;
    }

    /**
     * Get the TranscriptMapping for the file.
     *
     * @param cookie
     *            used to get map, unique to the user.
     * @param base
     *            is the base url.
     * @return the mapping, or null.
     */
    public static synchronized TranscriptMapping getMapping(String cookie,
            String base) {
        // With cacheMap at 0 or below, caching is off and every lookup misses.
        if (ConfigProperty.cacheMap > 0) {
            @SuppressWarnings("unchecked")
            Map<String, TranscriptMapping> map = (Map<String, TranscriptMapping>) m_sessions.get(cookie);
            if (null == map)
                return null;
            // The lookup walks up one folder at a time: "/_a7/abc/img/x.png" checks itself, then
            // "/_a7/abc/img/", "/_a7/abc/" and "/_a7/", and stops before the root "/".
            for (; base.lastIndexOf('/') > 0; base = base.substring(0, base
                    .lastIndexOf('/', base.length() - 2) + 1)) {
                if (map.containsKey(base))
                    return map.get(base);
            }
        }
        return null;
    }

    /**
     * Zips the folder into zipFile; recordings are zipped from their version folder.
     *
     * @param req
     * @param folder
     * @param zipFile
     * @throws Exception
     */

    private void createZipFile (HttpServletRequest req, File folder, File zipFile) throws Exception {
        // Recording selections may zip a numbered version subfolder; version "1" or no version
        // uses the folder itself.
        if (req.getParameter("selectionType") != null && req.getParameter("selectionType").equals("recording")) {
            if (req.getParameter("recordingVersion") != null && !req.getParameter("recordingVersion").equals("1")) {
                // The version value is resolved as a child path of the folder.
                File versionFolder = folder.toPath().resolve(req.getParameter("recordingVersion")).toFile();
                // The version folder must resolve, canonically, inside the given folder; otherwise
                // the request fails with the same message as a missing folder.
                if (!versionFolder.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath())) {
                    throw new Exception("Cannot find folder with the recordingVersion:" + req.getParameter("recordingVersion"));
                }
                folder = versionFolder;
                if (!folder.exists()) {
                    throw new Exception("Cannot find folder with the recordingVersion:" + req.getParameter("recordingVersion"));
                }
            }
            // Recordings pass the extra name lists and flag to ShellUtil.zip; all other archives
            // zip the whole folder.
            ShellUtil.zip(folder, zipFile, Arrays.asList("vtt"), Arrays.asList("captions.json", FilenameUtils.separatorsToSystem("webrtc\\recording.mp4")), true);
        } else {
            ShellUtil.zip(folder, zipFile);
        }
    }

    /**
     * Put a mapping for the user.
     * <p>
     *
     * @param cookie
     *            unique to the user.
     * @param m
     *            the mapping to save.
     */
    public static synchronized void putMapping(String cookie, TranscriptMapping m) {
        // With caching off, nothing is stored, so getMapping always misses and every request
        // re-dispatches.
        if (ConfigProperty.cacheMap <= 0)
            return;

        @SuppressWarnings("unchecked")
        Map<String, TranscriptMapping> map = (Map<String, TranscriptMapping>) m_sessions.get(cookie);
        // Each cookie's map is created on first use and holds one entry per base URL.
        if (null == map) {

            map = new HashMap<String, TranscriptMapping>();
            if (logger.isDebugEnabled()) {
                logger.debug("session size = " + m_sessions.size() + " before put");
            }

            m_sessions.put(cookie, map);
            // Going past cacheMap only logs at debug level; nothing is evicted here.
            if (logger.isDebugEnabled() && m_sessions.size() > ConfigProperty.cacheMap) {
                logger.debug("session size = " + m_sessions.size() + " exceeded CACHE_MAP after put" );
            }
        }
        // A later mapping with the same base URL replaces the earlier one.
        map.put(m.baseUrl, m);
    }

    /**
     * Set meeting properties.
     * <p>
     *
     * @param ctx
     *            the context, whose cookie is unique to the user.
     * @param base
     *            is the base url.
     * @param props
     *            are the properties.
     */
    public static synchronized void setMeetingProperties(Context ctx,
            String base, Row props) {
        // Finds the mapping by the same parent walk as getMapping and applies the meeting
        // properties to the first match only.
        if (ConfigProperty.cacheMap <= 0)
            return;
        @SuppressWarnings("unchecked")
        Map<String, TranscriptMapping> map = (Map<String, TranscriptMapping>) m_sessions.get(ctx.getCookie());

        if (null != map) {
            // No match, or no map for the cookie, leaves everything unchanged.
            for (; base.lastIndexOf('/') > 0; base = base.substring(0, base
                    .lastIndexOf('/', base.length() - 2) + 1)) {
                if (map.containsKey(base)) {
                    TranscriptMapping m = map.get(base);
                    m.setMeetingProperties(props);
                    // The same map is put back under the cookie after the update.
                    m_sessions.put(ctx.getCookie(), map);
                    return;
                }
            }
        }
    }

    /**
     * Invalidate a map for the file.
     */
    private synchronized void invalidateMapping(String cookie,
            TranscriptMapping m) {
        // With caching off there is nothing to remove.
        if (ConfigProperty.cacheMap <= 0)
            return;

        if (logger.isDebugEnabled()) {
            logger.debug("session size = " + m_sessions.size() + " in invalidateMapping");
        }
        @SuppressWarnings("unchecked")
        Map<String, TranscriptMapping> map = (Map<String, TranscriptMapping>) m_sessions.get(cookie);
        if(null != map) {
            // The entry is removed by its base URL, so every file under that base is re-mapped on
            // its next request.
            map.remove(m.baseUrl);
        }
    }

    /**
     * Converts an absolute path to a root-relative form with forward slashes: webCommonPath +
     * "img\a.png" becomes "appserv/common/img/a.png".
     */
    private static String formatForCache(String path) {
        if (path.startsWith(ConfigProperty.webCommonPath)) {
            // The common root is tested first, so a path under both roots is reported as common.
            String relPath = "appserv/common/"
                    + path.substring(ConfigProperty.webCommonPath
                            .length()).replace('\\', '/');
            return relPath;
        } else if (path.startsWith(ConfigProperty.contentPath)) {
            return "content/"
                    + path.substring(ConfigProperty.contentPath
                            .length()).replace('\\', '/');
        }
        // "xxx" marks a path under neither root.
        return "xxx";
    }

    /**
     * Parse a request.
     */
    @Override
    public ActionRequest parseRequest(Context ctx, HttpServletRequest req)
    throws Exception {
        // Returns null; this handler does its work in service, and only the parent handler's parse
        // and execute are called.
        return null;
    }

    /**
     * Execute the action.
     */
    @Override
    public ActionResponse execute(Context ctx, ActionRequest req)
    throws Exception {
        // Returns null, like parseRequest.
        return null;
    }

    /**
     * Parse an internal response.
     */
    @Override
    protected void parseResponseInternal(Context ctx, ActionRequest req,
            ActionResponse aresp, HttpServletRequest rreq,
            HttpServletResponse resp) throws Exception {

        // The status is preset to 500 text/plain; a StatusException is passed to the default
        // handler to render.
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        resp.setContentType("text/plain");

        // Any other status is written as plain text.
        if (aresp.getStatus() instanceof StatusException) {
            m_defaultHandler.parseResponse(ctx, req, aresp, rreq, resp);
        } else {
            try{
                resp.getWriter().println(aresp.toString());
                logger.info("ContentHandler.parseResponseInternal used HttpServletResponse.getWriter");
            } catch (Exception ex) {
                logger.info("ContentHandler.parseResponseInternal failed to use HttpServletResponse.getWriter");
                // If the writer fails, the output stream is used instead, unless configuration
                // allows only the writer.
                if (!ConfigProperty.contentHandlerUseHttpServletResponseWriterOnly){
                    logger.info("ContentHandler.parseResponseInternal is about to use HttpServletResponse.getOutputStream");
                    resp.getOutputStream().println(aresp.toString());
                    logger.info("ContentHandler.parseResponseInternal used HttpServletResponse.getOutputStream");
                }
            }
        }
    }

    private static boolean checkAuthorization(Context ctx,
            HttpServletRequest req, HttpServletResponse resp,
            String path) throws Exception {

        // check if authorization header is set

        String auth = req.getHeader("Authorization");

        // Only Basic credentials are attempted; any other scheme gets a 401 challenge.
        if ((null != auth) && auth.startsWith("Basic ")) {

            // try to login user with basic authentication

            ActionRequest areq = new ActionRequest(new HashMap(),ctx);
            // The text after "Basic " (six characters) is decoded as UTF-8.
            auth = new String(TextUtil.base64decode(auth.substring(6)),"UTF-8");
            // Split at the first colon, so "user:pa:ss" gives login "user" and password "pa:ss".
            int split = auth.indexOf(':');
            areq.set("login", auth.substring(0,split));
            areq.set("password", auth.substring(split + 1));

            ActionResponse aresp = new ActionResponse();
            // The login is attempted against the context's account.
            areq.set("account-id",ctx.getAccount());

            ctx.dispatch("login", areq, aresp, false);

            if (ActionResponse.OK == aresp.getStatus()) {

                // successfully signed in anonymous user

                return true;

            } else {

                // failed to get anonymous user signed in

                resp.setHeader("WWW-Authenticate",
                        "Basic realm=\"Durin\"");
                // A failed login sends a 401 with a challenge and the login status as the message,
                // and the caller stops.
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, aresp.getStatus().toString());
                return false;

            }

        } else {

            // reject authentication

            resp.setHeader("WWW-Authenticate",
                    "Basic realm=\"Durin\"");
            // Non-Basic headers get a 401 with a fixed message.
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Speak friend and enter.");
            return false;
        }
    }

    public static Id idFromString(String scoId)
    {
        // Parsed at once, so a non-numeric id throws NumberFormatException here, and the returned
        // Id holds the value.
        final long val = Long.valueOf(scoId);
        Id id = new Id() {

            @Override
            public long getDatabaseId() {
                return val;
            }

        };
        return id;
    }

    private static String getContentName(String contentNameAndType, String ScoID, Context ctx) throws Exception{
        // The display name falls back to the given source name when the asset has no
        // "default.entry".
        String fileName = "";
        final String finalScoID = ScoID;
        Id ScoId = new Id() {
            @Override
            public long getDatabaseId() throws StatusException.Invalid {
                return Long.parseLong(finalScoID);
            }
        };
        // Asset entries are read for the sco with "0" as the third argument, and looked up by
        // entry name.
        Map<String, Row> assetEntryMap = ScoDAL.getAssetEntries(ctx, ScoId, "0");
        Row row = assetEntryMap.get("default.entry");
        if (null != row) {
            fileName = row.getString(AssetEntry.FILENAME);
        }
        // A found file name is returned; otherwise the source name passed in.
        return (fileName != "") ? fileName: contentNameAndType;
    }
}
