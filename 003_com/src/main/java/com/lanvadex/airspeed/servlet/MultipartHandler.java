/*
 * Handles multipart upload requests in front of a parent handler. parseRequest authorizes the
 * caller, spools every part to temp files under contentTempPath and optionally runs HTML files
 * through AntiSamy. It checks file names against extension and type lists and puts parallel file,
 * tempfile and fieldName arrays into the request map before HTMLHandler builds the request. The
 * kept file parts live in the per-instance m_parts list, which execute pairs by position with the
 * parent's "files" rows to write them under contentPath. service adds the CSRF check and deletes
 * every kept temp item at the end.
 */
package com.lanvadex.airspeed.servlet;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.AccountFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.DeferredFileOutputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;

public class MultipartHandler extends Handler
{
	private static final Logger logger = LogManager.getLogger(MultipartHandler.class);
	private final Handler m_parent;
	private final List m_parts = new LinkedList();
	protected static final String m_basePath = ConfigProperty.contentTempPath;
	private static AntiSamy antiSamy = null;
	private static Policy policy = null;
	
	public MultipartHandler(Handler parent)
	{
		m_parent = parent;
	}
	
	public ActionRequest parseRequest(Context ctx, HttpServletRequest req)
		throws Exception
	{
		ActionRequest areq = new ActionRequest(req.getParameterMap(), ctx);
		// Any one of console port, logged-in session, user ticket or CSRF ticket is enough; with
		// none, the upload is refused before the body is parsed.
		boolean isUser = ctx.isConsolePort() || 
						 ctx.isLoggedIn()    ||
						 ctx.hasUserTicket() ||
						 ctx.hasCSRFTicket();
		if(!isUser)
		{
			logger.error("User not authorized: no session or ticket");
			throw new StatusException.NoAccess.Denied();
		}		
	
		List<String> sourceNames = new ArrayList<String>(), 
					tempNames = new ArrayList<String>(),
					fieldNames = new ArrayList<String>();
		DiskFileUpload parser = new DiskFileUpload();
		parser.setHeaderEncoding("UTF-8");
		// A threshold of 0 puts every part, however small, in a temp file, so each file part has a
		// disk path to record below; setSizeMax rejects bodies above maxFileUploadSize.
		parser.setSizeThreshold(0);
		parser.setRepositoryPath(m_basePath);
		parser.setSizeMax(ConfigProperty.maxFileUploadSize);
		FileItem part;
		// Looked up once per request and reused for every part.
		boolean accountLevelContentSanitizationValue = isSanitizaionEnabled(ctx);
		for(Iterator i = parser.parseRequest(req).iterator(); i.hasNext();)
		{
			part = (FileItem) i.next();
			// Sanitizing applies when the client file name ends in .html or .htm in any case and
			// both the global setting and the account check pass; the part is swapped for a new
			// disk item holding the cleaned text, and any AntiSamy error rejects the whole
			// request.
			if( part.getName() != null && 
				( ( part.getName().toLowerCase().endsWith(".html") ||
					part.getName().toLowerCase().endsWith(".htm"))  &&
				 (ConfigProperty.sanitizationOnHTMLContentUpload == 1 && accountLevelContentSanitizationValue) ) )
			{
				String fileData = streamToString(part);
				String cleanFileData = scanHTMLAntiSammy(fileData);
				part = stringToStream(part, cleanFileData);
			}
			// Form fields become request parameters decoded as UTF-8 and are not kept in m_parts.
			if(part.isFormField())
			{
				areq.set(part.getFieldName(), part.getString("utf-8"));
				continue;
			}
			// Empty file parts are dropped and get no entry in the name lists or in m_parts.
			if(part.getSize() <= 0L) {
				continue;
			}
			// The cast holds because, with threshold 0, the disk items write through a
			// DeferredFileOutputStream backed by their temp file.
			DeferredFileOutputStream stream = (DeferredFileOutputStream)part.getOutputStream();
			tempNames.add(stream.getFile().getPath());

			// The wildcard, backslash and colon characters are special in file names on Windows.
			String fileName = FilenameUtils.getName(part.getName());
       		// For example "C:\docs\a*b:c.txt" gives "a*b:c.txt" from getName and then "a-b-c.txt";
       		// the checks and the "file" array use this name.
       		String sanitizedFileName = fileName.replaceAll("[\\*\\\\:]", "-");
			/**
			 * The allowed extensions depend on where the request comes from:
			 * uploads from the UI and from meetings are checked against their own lists,
			 * other uploads are not restricted here.
			 */
			checkAllowedExtensionList(ctx, sanitizedFileName);
			// Rejects names that FileUtil flags against contentInvalidTypes, with the context's
			// SWF blocking passed through.
			checkTypeBlackList(sanitizedFileName,ctx.getIsSWFUploadBlocked());
			sourceNames.add(sanitizedFileName);
			fieldNames.add(part.getFieldName());
			// Kept in the same order as the name lists; execute pairs them with the parent's rows
			// by position, and service's finally deletes their temp data.
			m_parts.add(part);
		}

		if(sourceNames.size() > 0)
		{
			// The three arrays are parallel: index i of file, tempfile and fieldName describe the
			// same part, and they are set only when at least one file part survived.
			areq.getMap().put("file", sourceNames.toArray(new String[0]));
			areq.getMap().put("tempfile", tempNames.toArray(new String[0]));
			areq.getMap().put("fieldName", fieldNames.toArray(new String[0]));
		}

		return HTMLHandler.parseRequest(ctx, areq.getMap());
	}
	
	public void service(final Context ctx, final HttpServlet servlet, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
		try {
			final ActionRequest areq = parseRequest(ctx, req);
			if(ConfigProperty.csrfTokenProtection) {
				logger.debug("Multipart CSRF token verification");
				// Only the first value is used; a missing token is passed to CSRFProtection as
				// null.
				final String[] csrfTokensFromActionRequest = areq.getMap().get("OWASP_CSRFTOKEN");
				final String csrfTokenFromRequest = (csrfTokensFromActionRequest != null && csrfTokensFromActionRequest.length > 0) ? csrfTokensFromActionRequest[0]: null;
				boolean isCSRFTokenVerified = CSRFProtection.isTokenVerified(req, ctx, resp, csrfTokenFromRequest);
				if(!isCSRFTokenVerified) {
					// Do not process the forged request
					return;
				} else {
					// Removed so the parent handler does not receive it as a parameter.
					areq.getMap().remove("OWASP_CSRFTOKEN");
				}
			}
			final ActionResponse aresp = this.execute(ctx, areq);
			this.setFilterCookie(ctx, resp);
			this.parseResponse(ctx, areq, aresp, req, resp);
		} finally {
		    logger.debug("removing any file upload temp items");
	        // Runs also when parsing, the CSRF check or execute fails, so every kept temp item is
	        // deleted whatever the outcome.
	        Iterator parts = this.m_parts.iterator();
	        while (parts.hasNext()) {
	            ((FileItem) parts.next()).delete();
	        }
		}
	}
	
	/**
	 * Returns true only when sanitizationOnHTMLContentUpload is 1, the context has an account and
	 * FeatureManager.isDisabled returns true for FEATURE_CONTENT_SANITIZATION; a missing login or
	 * any other exception yields false.
	 */
	public static boolean isSanitizaionEnabled(Context ctx) {
		Id accountId = null;
		boolean accountLevelContentSanitizationValue = false;
		try {
			if (ConfigProperty.sanitizationOnHTMLContentUpload == 1) {
				accountId = ctx.getAccount();
				if(accountId != null) {
					accountLevelContentSanitizationValue = FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_CONTENT_SANITIZATION);
				}
			}
			logger.info("accountLevelContentSantitizationValue is"+ accountLevelContentSanitizationValue);
		} catch (StatusException.NoAccess.NoLogin e) {
			logger.info("No login Error.");
		} catch (Exception e) {
			logger.info("Account Level content sanitization is not configured for this account.");
		}
		return accountLevelContentSanitizationValue;
	}

	private String streamToString(FileItem part)
			throws IOException, UnsupportedEncodingException {
		String fileData;
		int result;		
		// Reads the part one byte at a time through a buffer and decodes the whole as UTF-8, so
		// invalid byte sequences turn into replacement characters.
		try(BufferedInputStream bis = new BufferedInputStream(part.getInputStream())) {
			try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
				result = bis.read();
				while (result != -1) {
					byte b = (byte) result;
					buf.write(b);
					result = bis.read();
				}
				fileData = buf.toString("UTF-8");
			}
		}
		return fileData;
	}

	private FileItem stringToStream(FileItem part, String fileData)
			throws Exception {
		// Threshold 0 again keeps the new item on disk in contentTempPath; field name, content
		// type, form flag, file name and headers are copied from the old part so later code treats
		// it the same way.
		FileItemFactory factory = new DiskFileItemFactory(0, new File(m_basePath));
		FileItem item = factory.createItem(part.getFieldName(), part.getContentType(), part.isFormField(), part.getName());
		item.setHeaders(part.getHeaders());
		try(OutputStream out = item.getOutputStream()) {
			out.write(fileData.getBytes(Charset.forName("UTF-8")));
		}
		catch (Exception e)
		{
			// Any write failure is reported as an invalid htmlContent format.
			throw new StatusException.Invalid.Format("htmlContent", 0);
		}
			
		return item;
	}

	public static String scanHTMLAntiSammy(String fileData) throws Exception {
		try {
			// AntiSamy initialization
			// Cache The policy
			if(antiSamy== null || policy == null) {
				// The policy and scanner are loaded on first use and kept in static fields for
				// later requests.
				policy = Policy.getInstance(ConfigProperty.policyFileLocation);
				antiSamy = new AntiSamy();				
			}
			CleanResults cr = antiSamy.scan(fileData, policy);
			
		    // Backslashes are stripped from both the file text and the policy's EICAR pattern
		    // before a plain substring search, so the pattern is matched as literal text, not as a
		    // regular expression.
		    if( (fileData.replace("\\", "")).indexOf(policy.getCommonRegularExpressions("EICAR").getPattern().toString().replace("\\", "")) >= 0){
		    	cr.getErrorMessages().add("Error: EICAR String found in the file") ;
		    }			
		    
			String cleanHTML = "";
			int numErrors = cr.getNumberOfErrors();
			// Any recorded error rejects the file rather than returning partly cleaned HTML.
			if (numErrors > 0) {
				logger.error("ERROR: HTML Content has error. " + numErrors);
				throw new StatusException.Invalid.Format("htmlContent", 0);
			} else {				
				cleanHTML = cr.getCleanHTML();
			}
			
			return cleanHTML;
		} catch (PolicyException e) {
			logger.error("ERROR: Policy file not loaded.");
			// A policy that fails to load is reported as an invalid AntisamyPolicy format.
			throw new StatusException.Invalid.Format("AntisamyPolicy", 0);
		}
	}
	
	private void checkTypeBlackList(String fileName,boolean isSWFUploadBlocked) throws Exception
	{
		// The check is skipped when no invalid-type list is configured.
		if (fileName != null && ConfigProperty.contentInvalidTypes != null) {
			if (!FileUtil.isValidFileName(fileName, ConfigProperty.contentInvalidTypes,isSWFUploadBlocked)) {
				logger.error("MultipartHandler file "+ fileName +" is invalid.");
				throw new StatusException.Invalid.Format("file", 0);
			}
		}
	}
	
	private void checkAllowedExtensionList(Context ctx, String fileName) throws Exception 
	{
		if(fileName == null)
		{
			return;
		}
		List<String> allowedList = null;
		// The UI flag is tested first, so a request flagged both ways uses the UI list; a request
		// flagged neither way passes without an extension check.
		if(ctx.isRequestContentUploadFromUI())
		{
			allowedList = ConfigProperty.allowedContentUploadExtensionsUI;
		}
		else if(ctx.isRequestContentUploadFromMeeting())
		{
			allowedList = ConfigProperty.allowedContentUploadExtensionsMeeting;
		}
		else
		{
			return;
		}
		
		if(!FileUtil.isExtensionAllowed(fileName, allowedList))
		{
			throw new StatusException.Invalid.Format("file", 0);
		}
	}
	
	public ActionResponse execute(Context ctx, ActionRequest req)
		throws Exception
	{
		ActionResponse resp = this.m_parent.execute(ctx, req);
		// Files are written only for an OK response that carries "files" rows; otherwise the parts
		// stay in temp storage until service deletes them.
		if(ActionResponse.OK == resp.getStatus() && resp.contains("files"))
		{
			String extension;
			FileItem file;
			File entry, unzipFolder;
			// Both iterators advance together, bounded by the rows: the n-th kept part is written
			// to the n-th row's path under contentPath.
			for(Iterator parts = m_parts.iterator(), files = 
				((Rows) resp.getResponse("files")).iterator(); files.hasNext(); )
			{
				entry = new File(ConfigProperty.contentPath + ((Row) files.next()).getString("path"));
				entry.getParentFile().mkdirs();
				((FileItem) parts.next()).write(entry);
				extension = FilenameUtils.getExtension(entry.getName()).toLowerCase();
				// Zip handling happens only when the request also carries a ticket parameter.
				if(extension.equalsIgnoreCase("zip") && 
					req.contains("ticket"))
				{
					// The folder name drops every ".zip" in the name, e.g. "deck.zip" gives a
					// "deck" folder beside it; that folder is deleted right after the unzip, so
					// only the zip stays on disk.
					unzipFolder = new File(entry.getParent(), entry.getName().replace(".zip", ""));
					ShellUtil.unzip(entry, unzipFolder, null, false,ctx.getIsSWFUploadBlocked());
					try
					{
						FileUtils.deleteDirectory(unzipFolder);
					}
					catch(IOException io)
					{
						logger.warn("Zip file " + entry.getName() + " can't be deleted.");
					}
				}
			}
		}
		// Runs whether or not the parent's response was OK.
		ctx.runQueuedActions();

		return resp;
	}

	
	protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp)
			throws Exception
	{
		// Response rendering is left entirely to the parent handler.
		m_parent.parseResponse(ctx, req, aresp, rreq, resp);
	}
}
