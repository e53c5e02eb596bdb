/*
 * Runs an external PDF-to-SWF converter on one input file as a Callable task, then writes
 * breeze-manifest.xml into the input file's directory. The constructor records the request time,
 * the file size and the per-page timeout. convertPdf then runs the converter, reads its layout.xml
 * to count pages and timed-out pages, and writes the manifest. The getters expose these figures,
 * and some throw while a field still holds the -1 sentinel that marks a stage not yet reached. If
 * the running task is interrupted, it sends an abort byte to the converter over a localhost socket
 * on the given port.
 */
package com.lanvadex.breeze.builder;

import com.adobe.connect.dal.BuilderDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.Sco;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

public class Pdf2SwfConverter implements Callable<String> {
	static private final Logger logger = LogManager
			.getLogger(Pdf2SwfConverter.class);
	private static final String PATH_PDF2SWF_VIEWER = "server:/common/players/pdf2swf/"
			+ ConfigProperty.pdf2swfViewerVersion + "/viewer.swf";
	public static final String STATUS_CONVERTING = "converting";
	public static final String STATUS_WAITING = "waiting";
	
	private String m_inputFile;
	private String m_dir;
	private Id m_scoId;
	private String m_converterAppPort;
	/**
	 * Each of these starts at -1 to mean "not yet known"; the page-count and timing getters below
	 * test for that value instead of returning it.
	 */
	private long m_fileSize=-1; 
	private long m_numOfPages=-1;
	private long m_numOfTimedOutPages=-1;
	private long m_requestTime=-1;
	private long m_conversionStartTime=-1;
	private long m_conversionEndTime=-1;
	private Integer m_perPageTimeOut=null;
	
	protected Pdf2SwfConverter(Context ctx, String inputFile, Id scoId, String converterAppPort) throws Exception{
		m_inputFile = inputFile;
		m_dir = new File(m_inputFile).getParent();
		m_scoId = scoId;
		m_converterAppPort = converterAppPort;
		m_requestTime = System.currentTimeMillis();
		m_fileSize = new File(m_inputFile).length();
		try{
			// Any failure in the database lookup falls back to the configured default, so
			// construction never fails for this reason.
			m_perPageTimeOut = BuilderDAL.getPdf2SwfPerPageTimeout(ctx, m_scoId);
		}
		catch(Exception e){ // set to ConfigProperty.pdf2swfPageTimeout if there is an exception in DB call getPdf2SwfPerPageTimeout
			m_perPageTimeOut = ConfigProperty.pdf2swfPageTimeout;
		}
	}

	@Override
	public String call() throws Exception {
		// Conversion must finish before the manifest name is returned, because convertPdf writes
		// that file into m_dir.
		convertPdf();
		return getBreezeManifest();
	}

	protected int convertPdf() throws Exception {
		try {
				// Output goes to a "data" folder beside the input file; -d passes the per-page
				// timeout and -s passes the same port that abortConversion later connects to.
				String[] cmd = 
					{ConfigProperty.binPath + "PDF2SWF\\pdftoswfapp.exe", "-c", ConfigProperty.binPath + "PDF2SWF", "-i",
							m_inputFile, "-o", m_dir + "\\data", "-d", Integer.toString(m_perPageTimeOut.intValue()),
							"-mf", Integer.toString(ConfigProperty.pdf2swfTimeoutNumberOfPages), "-s", m_converterAppPort, "-g"};

			    logger.info("Converting PDF to SWF '" + m_inputFile + "'" + Arrays.toString(cmd));
			    // The start and end stamps bracket only the external run, so getConversionTime
			    // excludes queueing before call().
			    m_conversionStartTime = System.currentTimeMillis();
				int ret=ShellUtil.systemExec(cmd, true);
				m_conversionEndTime = System.currentTimeMillis();
				logger.info("Conversion of file "+m_inputFile+" returned with return code '"+ret
						+"' in "+(m_conversionEndTime-m_conversionStartTime)+" milliseconds");
				boolean isPDFConversionFailed=false;
				
				// When ignorePDFSwfConversion is set, any code other than 0 or 2 is treated as
				// success with a placeholder layout, e.g. ret 1 becomes 0 with
				// isPDFConversionFailed true; code 2 still ends as NotSupported.
				if(ConfigProperty.ignorePDFSwfConversion && ret!=0 && ret != 2){
					isPDFConversionFailed = true;
					ret = 0;
				}
				switch (ret) {
					case 0:
						if(isPDFConversionFailed){
							// The placeholder counts as one page with no timeouts.
							m_numOfPages = 1;
							m_numOfTimedOutPages = 0;
							createDummyLayoutManiFest(m_dir + "\\data");						
						}
						else{
							// Portfolio PDFs are rejected before counting; the page total comes
							// from the Number attribute, and each Page whose Status is "timeout"
							// (any case) adds one to the timed-out count.
							Document doc = SAXParserFactory.getSAXBuilder().build(new File(m_dir + "\\data", "layout.xml"));
							Element root = doc.getRootElement();
							String hasPortfolios = root.getChild("Pages").getAttributeValue("HasPortfolios");
							if ("true".equalsIgnoreCase(hasPortfolios)) {
								throw new StatusException.NotSupported();
							}
							m_numOfPages = Long.parseLong(root.getChild("Pages").getAttributeValue("Number"));
							m_numOfTimedOutPages = 0;
							Iterator iter = ((root.getChild("Pages")).getChildren("Page")).iterator();
							while (iter.hasNext()) {
								Element ele = (Element) iter.next();
								if ("timeout".equalsIgnoreCase(ele.getAttributeValue("Status"))) {
									m_numOfTimedOutPages++;
								}
							}
						}
						// Both success branches reach here, so the manifest is written whether the
						// layout was real or a placeholder.
						createBreezeManifest();
						return ret;
					case 2:
						throw new StatusException.NotSupported();
					default:
						throw new StatusException.InternalError(new Exception(
								"Pdf to swf conversion failed with return code " + ret));
				}
			}
			catch (InterruptedException e) {
				// The external process is told to stop before cancellation is reported, so it does
				// not keep working after the task ends.
				abortConversion();
				throw new StatusException.OperationCanceled();
			}
		
		catch(Throwable e){
			throw e;
		}
	}

	/**
	 * Writes a manifest whose document-view asset lists the pdf2swf viewer at a fixed 100 by 100,
	 * the manifest itself and the data folder.
	 */
	private void createBreezeManifest() throws Exception {

		Document manifestDoc = BreezePackage.createManifest(null);
		
		// Add the icon and any available measurements.
		BreezePackage.addDocument(manifestDoc, Sco.ICON_PDF2SWF, null, null);
		
		// Add the viewer to the asset entries.
		int width = 100;
		int height = 100;
		
		List vEntries = new LinkedList();
		vEntries.add(BreezePackage.createAssetEntry(PATH_PDF2SWF_VIEWER, width, height, null, null));
		vEntries.add(BreezePackage.createAssetFile("breeze-manifest.xml"));
		vEntries.add(BreezePackage.createAssetFile("data"));
		BreezePackage.addAsset(manifestDoc, "document-view", vEntries);
		
		// Write the manifest to a file.
		File outFile = new File(m_dir, "breeze-manifest.xml");
		FileOutputStream outStream = new FileOutputStream(outFile);
		XMLOutputter outputter = new XMLOutputter();
		outputter.output(manifestDoc, outStream);
		if (outStream != null) {
			outStream.flush();
			outStream.close();
		}
	}

	/**
	 * Creates the output directory if it is absent and writes a layout.xml with a single page
	 * entry naming 1.swf, used when a converter failure is being ignored.
	 */
	private void createDummyLayoutManiFest(String outputDir) throws Exception{
		Document manifestDoc = BreezePackage.createManifest(null);
		Element manifest = manifestDoc.getRootElement();
		Element document = new Element("Document");
		document.setAttribute("version","1.0");
		Element pages = new Element("Pages");
		pages.setAttribute("Number", "1");
		pages.setAttribute("TotalSize", "102688");
		pages.setAttribute("HasForms", "true");
		pages.setAttribute("HasPortfolios", "false");
		Element page = new Element("Page");
		page.setAttribute("xMax", "595");
		page.setAttribute("yMax", "842");
		page.setAttribute("Label", "1");
		page.setAttribute("Size", "102688");
		page.addContent("1.swf");
		pages.addContent(page);
		document.addContent(pages);
		manifest.addContent(document);
		Path path = Paths.get(outputDir);
		if(!Files.exists(path)){
			Files.createDirectory(path);
		}
		// Write the manifest to a file.
		File outFile = new File(outputDir, "\\layout.xml");
		FileOutputStream outStream = new FileOutputStream(outFile);
		XMLOutputter outputter = new XMLOutputter();
		outputter.output(manifest, outStream);
		if (outStream != null) {
			outStream.flush();
			outStream.close();
		}
	}	
	
	private void abortConversion() throws Exception{
		// The port string must parse as a decimal int, otherwise parseInt throws before any
		// connection; a single byte "a" is sent and the socket is always closed in the finally
		// block.
		Socket socket = new Socket("localhost",Integer.parseInt(m_converterAppPort));
		try{
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeBytes("a");
			out.close();
			logger.info("Pdf to Swf Conversion of sco-id "+m_scoId.getDatabaseId() +" aborted.");
		}
		finally{
			socket.close();
		}
	}
	
	public String getBreezeManifest() {
		// The name is relative to the input file's directory and matches the file
		// createBreezeManifest writes.
		return "breeze-manifest.xml";
	}

	protected String getConverterPort() {
		return m_converterAppPort;
	}

	public Id getScoId() {
		return m_scoId;
	}
	
	protected Long getConversionTime() throws Exception {
		// Returns elapsed milliseconds, e.g. start 1000 and end 4500 give 3500; it throws until
		// the end stamp is set.
		if (m_conversionEndTime==-1)
			throw new Exception("Conversion not completed");
		else
			return m_conversionEndTime-m_conversionStartTime;
	}

	protected Long getNumberOfPages() throws Exception {
		if (m_numOfPages==-1)
			throw new Exception("Number of Pages not known");
		else
			return m_numOfPages;
	}

	protected Long getFileSize() {
		return m_fileSize;
	}

	protected Long getNumberOfTimedOutPages() throws Exception {
		if (m_numOfTimedOutPages==-1)
			throw new Exception("Conversion not completed");
		else
			return m_numOfTimedOutPages;
	}

	public Long getRequestTime(){
		return m_requestTime;
	}

	public Integer getPageTimeoutValue(){
		return m_perPageTimeOut;
	}
	
	public Long getConversionStartTime() throws Exception {
		if (m_conversionStartTime==-1)
			throw new Exception("Conversion not started");
		else
			return m_conversionStartTime;
	}

	public String getStatus() {
		// Reports waiting until convertPdf stamps the start time, and converting from then on,
		// including after the run ends, since nothing resets the stamp.
		return (m_conversionStartTime==-1)?STATUS_WAITING:STATUS_CONVERTING;
	}

}
