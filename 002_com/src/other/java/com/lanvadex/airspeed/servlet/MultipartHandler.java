/*
 * Wraps another Handler to take multipart uploads. parseRequest parses the body with Commons
 * FileUpload, copies form fields into the request, records each non-empty file part, optionally
 * screens HTML parts with AntiSamy, and passes the merged map through HTMLHandler.parseRequest.
 * execute lets the parent run the action, then writes each recorded upload to the path the parent
 * returned in its "files" rows, pairing parts and rows by order. m_parts is instance state filled
 * by parseRequest and read by execute, so the two must run in that order on the same instance;
 * service does this, with an optional CSRF check between them.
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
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
    /**
     * Handler that runs the actual action and renders the response.
     */
    private final Handler m_parent;
    /**
     * File parts in upload order; execute pairs the n-th part with the n-th returned file row.
     */
    private final List m_parts = new LinkedList();
    /**
     * Repository where the upload parser writes its temp files.
     */
    protected static final String m_basePath = ConfigProperty.contentTempPath;
    
    /**
     * Created together with policy on the first HTML scan and reused afterwards.
     */
    private AntiSamy as;
    private Policy policy;

    public MultipartHandler (Handler parent)
    {
        m_parent = parent;
    }

    /* (non-Javadoc)
     * @see com.lanvadex.airspeed.servlet.Handler#parseRequest(com.lanvadex.airspeed.Context, javax.servlet.http.HttpServletRequest)
     */
    public ActionRequest parseRequest (Context ctx, HttpServletRequest req)
            throws Exception
    {
        ActionRequest areq = new ActionRequest(req.getParameterMap(), ctx);
        List<String> sourceNames = new ArrayList<String>();
        List<String> tempNames = new ArrayList<String>();
        List<String> fieldNames = new ArrayList<String>();
        final DiskFileUpload parser = new DiskFileUpload();
        parser.setHeaderEncoding("UTF-8");
        // Threshold 0 sends every non-empty file part to a temp file in m_basePath, so its path
        // can be read from the DeferredFileOutputStream below.
        parser.setSizeThreshold(0); 
        parser.setRepositoryPath(m_basePath);
        parser.setSizeMax(Integer.MIN_VALUE); // negative: no size limit
        Id accountId = null;
        Row accountLevelContentSantitizationFeature = null;
        boolean accountLevelContentSantitizationValue = false;
        try
        {	
        	// The account is only consulted when sanitization is set to 1 globally; with no
        	// account the flag stays false.
        	if(ConfigProperty.sanitizationOnHTMLContentUpload == 1){
						    accountId = ctx.getAccount();
						    if(accountId != null){
						    	// HTML scanning below runs only when this call returns true.
						    	accountLevelContentSantitizationValue = FeatureManager.isDisabled(accountId,AccountFeature.FEATURE_CONTENT_SANITIZATION);	    
						    }		    
        	}
        	logger.info("accountLevelContentSantitizationValue is" + accountLevelContentSantitizationValue);
            
        }
        catch(StatusException.NoAccess.NoLogin e){
        	logger.info("No login Error.");
        }
        catch(Exception e)
        {	
        	logger.info("Account Level content sanitization is not configured for this account.");
        }
        
        final Iterator i = parser.parseRequest(req).iterator();
        
        while (i.hasNext())
        {
            final FileItem part = (FileItem) i.next();
            
            // The suffix test is case-sensitive; the whole part is read into memory as UTF-8, and
            // a failed scan throws before any later part is handled.
            if(part.getName() != null && (part.getName().endsWith(".html") || part.getName().endsWith(".htm")) && ConfigProperty.sanitizationOnHTMLContentUpload == 1  && accountLevelContentSantitizationValue){
            	String fileData = streamToString(part);
            	scanHTMLAntiSammy(fileData);           	
            }
            if (part.isFormField())
            {              
                areq.set(part.getFieldName(), part.getString("utf-8"));
            }
            else
            {
                // Empty file parts are dropped, so they get no entry in file, tempfile or
                // fieldName and are not stored in m_parts.
                if (part.getSize() > 0)
                {
                    // The cast goes through Object because FileItem declares a plain OutputStream;
                    // with threshold 0 the stream holds the temp file.
                    DeferredFileOutputStream o = (DeferredFileOutputStream)(Object)part.getOutputStream(); 
                    tempNames.add(o.getFile().getPath());
                    // We need to sanitize the file name even if check type black list is disabled.
                    final String fileName = FilenameUtils.getName(part.getName());
                    // getName strips any client directory; the regex turns *, backslash and colon
                    // into '-', e.g. "a:b*c.txt" becomes "a-b-c.txt".
                    final String sanitizedFileName = fileName.replaceAll("[\\*\\\\:]", "-");
                    // Passing swfUploadBlocked argument to allow swf file as package .zip.
                    // swf files would be either uploaded individually or as packages in case of SWf Upload
                    checkTypeBlackList(sanitizedFileName, ctx.getIsSWFUploadBlocked());
                    sourceNames.add(sanitizedFileName);
                    fieldNames.add(part.getFieldName());
                    m_parts.add(part);
                    
                }
            }
        }
        
        if (sourceNames.size() > 0)
        {
            // The three arrays stay index-aligned, entry n of each describing the same part, and
            // are added only when at least one file was kept.
            areq.getMap().put("file", (String[])sourceNames.toArray(new String[0]));
            areq.getMap().put("tempfile", (String[])tempNames.toArray(new String[0]));
            areq.getMap().put("fieldName", (String[])fieldNames.toArray(new String[0]));
        }
        
        return HTMLHandler.parseRequest(ctx,areq.getMap());
    }
    
    /* (non-Javadoc)
     * @see com.lanvadex.airspeed.servlet.Handler#service(com.lanvadex.airspeed.Context, javax.servlet.http.HttpServlet, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void service (Context ctx, HttpServlet servlet, HttpServletRequest req,
            HttpServletResponse resp) throws Exception
    {
        ActionRequest areq = parseRequest(ctx, req);
        if (ConfigProperty.csrfTokenProtection)
        {
            logger.debug("Multipart CSRF token verification");
            // The token is read from the parsed multipart fields; only the first value is used,
            // and it is removed after verification so the action never sees it.
            String[] csrfTokensFromActionRequest = (String[]) areq.getMap().get("OWASP_CSRFTOKEN");
            String csrfTokenFromRequest = ((csrfTokensFromActionRequest!=null)&&(csrfTokensFromActionRequest.length>0)) ?
            		csrfTokensFromActionRequest[0] : null;
            // On failure the action is not run; the response is left to
            // CSRFProtection.isTokenVerified, which receives resp.
            if(!CSRFProtection.isTokenVerified(req, ctx,resp, csrfTokenFromRequest) )
                return;
            areq.getMap().remove("OWASP_CSRFTOKEN");
        }
        ActionResponse aresp = execute(ctx, areq);
        setFilterCookie(ctx, resp);
        parseResponse(ctx, areq, aresp, req, resp);
    }
    
    /**
     * Copies the part byte by byte through the buffered stream and decodes the result as UTF-8;
     * try-with-resources closes both streams.
     */
    private String streamToString(FileItem part) throws IOException, UnsupportedEncodingException{
    	 try (BufferedInputStream bis = new  BufferedInputStream(part.getInputStream()); ByteArrayOutputStream buf = new ByteArrayOutputStream();) {
		      for (int result = bis.read(); result != -1; result = bis.read()) {
		        buf.write((byte) result);
		      }
		      String fileData = buf.toString("UTF-8");
		      return fileData;
		    }
    }
	
	
	/**
	 * Throws Invalid.Format("htmlContent") when AntiSamy reports errors or the policy's EICAR
	 * pattern appears, and Invalid.Format("AntisamyPolicy") when the policy cannot be loaded.
	 */
	private void scanHTMLAntiSammy(String fileData) throws Exception {
		try{
			if(as == null || policy == null ){  // the policy and scanner are cached after first use
		    	policy = Policy.getInstance(ConfigProperty.policyFileLocation);
		    	as = new AntiSamy();
		    }
			CleanResults cr = as.scan(fileData,  policy);
			
			// just using the results from antisamy is not sufficient to idenfity EICAR string as a part of the file content. So scanning seperately for the EICAR string.
            if(fileData.replace("\\","").indexOf(policy.getCommonRegularExpressions("EICAR").getPattern().toString().replace("\\","")) >= 0){
               cr.getErrorMessages().add("Error: EICAR String found in the file");
            }

			
			int numErrors = cr.getNumberOfErrors();
			if(numErrors > 0 ){
				logger.error("ERROR: HTML Content has error. "+  numErrors);
				throw new StatusException.Invalid.Format("htmlContent", 0);									
			}
		}catch (PolicyException e) {
			logger.error("ERROR: Policy file not loaded.");
			throw new StatusException.Invalid.Format("AntisamyPolicy", 0);
		}
	}
    
    /**
     * A null name or no configured invalid types skips the check; otherwise
     * FileUtil.isValidFileName decides.
     */
    private void checkTypeBlackList(String fileName, boolean isSWFUploadBlocked) throws Exception
    {

        if (null == fileName)
              return;
        
        if(null == ConfigProperty.contentInvalidTypes)
        	return;
        
        if (!FileUtil.isValidFileName(fileName, ConfigProperty.contentInvalidTypes, isSWFUploadBlocked))
        {
               logger.error("MultipartHandler file " + fileName + " is invalid.");
               throw new StatusException.Invalid.Format("file", 0);
        }
    }
    
    /* (non-Javadoc)
     * @see com.lanvadex.airspeed.servlet.Handler#execute(com.lanvadex.airspeed.Context, com.lanvadex.airspeed.ActionRequest)
     */
    public ActionResponse execute (Context ctx, ActionRequest req) throws Exception
    {
        // Files are written only after the parent succeeds and its response contains "files".
        ActionResponse resp = m_parent.execute(ctx, req);
        
        if (ActionResponse.OK == resp.getStatus() && resp.contains("files"))
        {
            // Rows and parts are consumed in lockstep, so the parent must return one files row per
            // kept part, in upload order.
            final Iterator parts = m_parts.iterator();
            final Iterator files = ((Rows)resp.getResponse("files")).iterator();
 
            while (files.hasNext())
            {
                // Each row's path is appended to contentPath as it stands.
                final String path = ConfigProperty.contentPath + 
                        ((Row)files.next()).getString("path");
                final File file = new File(path);
                
                // Destination folders are created before FileItem.write places the uploaded data
                // there.
                file.getParentFile().mkdirs();
                ((FileItem)parts.next()).write(file);
                
                // Zip handling needs a ticket in the request; the case-insensitive compare makes
                // e.g. "PACKAGE.ZIP" match too.
                if (FilenameUtils.getExtension(file.getName()).toLowerCase()
                        .equalsIgnoreCase("zip") && req.contains("ticket"))
                {
                    
                    // The zip is extracted beside itself, e.g. pkg.zip into pkg, and that folder
                    // is then deleted while the zip stays; any exception from unzip leaves
                    // execute.
                    final File targetDir = new File(file.getParent(),
                            file.getName().replace(".zip", ""));
                    // Passing swfUploadBlocked argument to allow swf file as package .zip.
                    // swf files would be either uploaded individually or as packages in case of SWf Upload
                    ShellUtil.unzip(file, targetDir, null, false, ctx.getIsSWFUploadBlocked());
                    try {
                        FileUtils.deleteDirectory(targetDir);
                    }
                    catch (IOException io) {
                        logger.warn("Zip file " + file.getName() + " can't be deleted.");
                        // Ignore the exception while deleting the directory.
                    }
                }
            }
        }
        
        // Queued actions run whether or not any files were written.
        ctx.runQueuedActions();
        
        return resp;
    }

    /* (non-Javadoc)
     * @see com.lanvadex.airspeed.servlet.Handler#parseResponse(com.lanvadex.airspeed.Context, com.lanvadex.airspeed.ActionRequest, com.lanvadex.airspeed.ActionResponse, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void parseResponseInternal (Context ctx, ActionRequest areq,
            ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp)
            throws Exception
    {
       // Rendering is left entirely to the parent handler.
       m_parent.parseResponse(ctx, areq, aresp, rreq, resp);
    }
    
}
