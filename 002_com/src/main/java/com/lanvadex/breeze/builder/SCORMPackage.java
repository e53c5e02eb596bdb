package com.lanvadex.breeze.builder;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.model.Sco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

/**
 * All parse results live in static fields, so callers rely on the class-level synchronized
 * methods. getTitle and getLaunchFile return whatever the most recently parsed manifest set.
 */
public class SCORMPackage {

	static private final Logger logger = LogManager
			.getLogger(SCORMPackage.class);

	// SCORM Manifest tags
	public static final String PACKAGE_MANIFEST = "imsmanifest.xml";
	public static final String ELE_TITLE = "title";
	public static final String ELE_MANIFEST = "manifest";
	public static final String ELE_METADATA = "metadata";
	public static final String ELE_SCHEMAVERSION = "schemaversion";

	// SCORM elements/attributes
	public static final String ELE_ORGANIZATIONS = "organizations";
	public static final String ELE_ORGANIZATION = "organization";
	
	public static final String ELE_COURSE_TITLE = "title";
	public static final String ELE_COURSE_ITEM = "item";
	public static final String ATTR_COURSE_ITEMREF = "identifierref";

	public static final String ELE_SCO_TITLE = "title";

	public static final String ELE_RESOURCES = "resources";
	public static final String ELE_RESOURCE = "resource";
	public static final String ATTR_IDENTIFIER = "identifier";
	public static final String ATTR_HREF = "href";

	//schema attribute values
	public static final String SCHEMA_12 = "1.2";
	public static final String SCHEMA_2004 = "2004";

	private static final String PATH_WRAPPER_LAUNCH_FILE = "index.htm";
	private static final String WRAPPER_TOKEN_TITLE = "@title";
	private static final String WRAPPER_TOKEN_LAUNCH_FILE = "@launchFile";

	private static String m_scorm_title = null;
	private static String m_scorm_version = null;
	private static String m_scorm_launch_file = null;
	private static Id m_scoId;
	
	// SCORM to Connect processing
	public static synchronized String SCORMtoConnect(Context ctx, Id sco, String inputFile, File packageDir, File scormManifestFile, boolean isBreezeManifest, File breezeDir, SCORMContent scormContent) throws Exception {

		m_scoId = sco;
		try{
		    // Parse manifest to find the title and launch file
		    // This will write the member variables holding the title and launch file
		    validateAndParseIMSManifest(scormManifestFile);

		    // Load the launch template
		    File launchFile = new File(packageDir, PATH_WRAPPER_LAUNCH_FILE);
		    String launchFileContents = FileUtil.readFileAsString(launchFile.getPath());
		    
		    // Edit the launch file to populate the title and launch variables
		    launchFileContents = launchFileContents.replace(WRAPPER_TOKEN_LAUNCH_FILE, getLaunchFile());
		    launchFileContents = launchFileContents.replace(WRAPPER_TOKEN_TITLE, getTitle());

		    // Write the launch page to overwrite the default launch page (hard-coded)
		    OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(launchFile), "UTF-8");
		    out.write(launchFileContents);
		    out.close();
		    
		    // Create a breeze-manifest that references the source SCORM file and
		    // the file list
		    Document manifestDoc = BreezePackage.createManifest(null);
		    // breezeDir must sit below packageDir; the prefix and one separator are cut off. For
		    // example "C:\pkg" and "C:\pkg\meta" give "meta".
		    String breezeManifestLocation = breezeDir.getPath().substring(packageDir.getPath().length()+1, breezeDir.getPath().length());
		    String trackingMeta = "";
		    String documentMeta = "";
		    String manifestIcon = Sco.ICON_SCORM;
		    
		    // If there is a breeze-manifest.xml, then look up the tracking and document metadata values, as well as the viewer icon.
		    if (isBreezeManifest) {
		  	  trackingMeta = BreezePackage.getBreezeAttribute(breezeDir, "breeze-manifest.xml", "tracking-metadata");
		  	  documentMeta = BreezePackage.getBreezeAttribute(breezeDir, "breeze-manifest.xml", "document-metadata");
		  	  String breezeIcon = BreezePackage.getBreezeAttribute(breezeDir, "breeze-manifest.xml", "icon");
		  	  // A Captivate package is listed with the HTML5 Captivate icon.
		  	  if(Sco.ICON_CAPTIVATE.equals(breezeIcon)){
		  	      manifestIcon = Sco.ICON_CAPTIVATE_HTML5S;
		  	  }
		    }
	    
	    // SCORM-to-Connect Conversion - source file is SCORM manifest and content
		   try{
			   // If the duration or slide count cannot be read, the document is added without
			   // measurements.
			   BreezePackage.addDocument(manifestDoc, manifestIcon, scormContent.getDuration(), scormContent.getSlideCount());
		   }
		   catch(Exception e){
			   BreezePackage.addDocument(manifestDoc, manifestIcon, null, null);
		   }
	   
	    List sEntries = new LinkedList();
	    sEntries.add(BreezePackage.createAssetFile(inputFile));
	    BreezePackage.addAsset(manifestDoc, "document-source", sEntries);

	    // Add delivery file to list
	    List vEntries = new LinkedList();
	    // The walk skips any file named like inputFile, at any depth. index.htm in packageDir is
	    // picked up as a plain file and then added again as the 800 by 600 viewer entry.
	    vEntries = buildListOfFiles(packageDir, vEntries, inputFile, packageDir.getPath());
		vEntries.add(BreezePackage.createAssetEntry("index.htm", 800L, 600L, null, null));
		BreezePackage.addAsset(manifestDoc, "document-view", vEntries);
	    
	    if (isBreezeManifest) {
	  	    // Copy tracking-metadata.xml if it exists
	      	  if (!trackingMeta.equals("")) {
	      		    List tEntries = new LinkedList();
	      		    tEntries.add(BreezePackage.createAssetFile(breezeManifestLocation +"/" + trackingMeta));
	      			BreezePackage.addAsset(manifestDoc, "tracking-metadata", tEntries);
	      		}
	      	  
	      	  // Copy breeze-document-metadata.xml if it exists
	      	  if (!"".equals(documentMeta)) {
	      		    List dEntries = new LinkedList();
	      		    dEntries.add(BreezePackage.createAssetFile(breezeManifestLocation + "/" + documentMeta));
	      			BreezePackage.addAsset(manifestDoc, "document-metadata", dEntries);
	      		}
	    }
	    
		// Write the manifest to a file.
		File outFile = new File(packageDir, "breeze-manifest.xml");
		FileOutputStream outStream = new FileOutputStream(outFile);
		XMLOutputter outputter = new XMLOutputter();
		outputter.output(manifestDoc, outStream);
		
	    if (outStream != null) {
	      outStream.flush();
	      outStream.close();
	    }
	  } catch (InterruptedException e) {
  		    logger.warn("SCORM-to-Connect: Conversion of sco-id "+m_scoId.getDatabaseId() +" aborted.");
	  }
	   return "breeze-manifest.xml";
  }
	
// Method to validate and parse a SCORM compliant manifest file	
	public static synchronized String validateAndParseIMSManifest(File manifestFile) throws Exception {

		Document manifestDoc = new Document();
		Element root = null;
		Namespace ns = null;
		// Cleared so the null check after the resource scan reflects only this manifest.
		m_scorm_launch_file = null;

		// Attempt to parse and traverse nodes in the manifest XML
		try{
			manifestDoc = SAXParserFactory.getSAXBuilder().build(manifestFile);
			root = manifestDoc.getRootElement();
			ns = root.getNamespace();
			// Confirm that the root element is manifest
			if (!ELE_MANIFEST.equals(root.getName())) {
				logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not wean root name");
				throw new StatusException.Invalid.Format(
						"scorm-manifest", 0);
			}
		}
		catch(Exception e){
			logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not parse file.");
			throw new StatusException.Invalid.Format(
					"scorm-manifest", 0);
		}
		
		// Get the SCORM version, schemaversion.
		String itemRef="";
		try{
		    Element metadata = root.getChild(ELE_METADATA,ns);
		    Element schemaversion = metadata.getChild(ELE_SCHEMAVERSION,ns);
		    m_scorm_version=schemaversion.getText();
		    // "1.2" is kept, and any value starting with "2004", such as "2004 4th Edition",
		    // becomes "2004". Other values are kept as they are. A missing metadata or
		    // schemaversion element is only logged and leaves the field unchanged.
		    if(!m_scorm_version.equals(SCHEMA_12) && m_scorm_version.length() >= SCHEMA_2004.length())
		    	if(m_scorm_version.substring(0, SCHEMA_2004.length()).equals(SCHEMA_2004))		        	
		    		m_scorm_version=SCHEMA_2004;		    
		} catch(Exception e){
			logger.info("SCORM-to-Connect: Did not find schema version (minor)");
		}
		// Find the organization.
	    if(null != root.getChild(ELE_ORGANIZATIONS,ns)) {
	       Element organization = root.getChild(ELE_ORGANIZATIONS,ns).getChild(ELE_ORGANIZATION,ns);
	       if(null == organization) {
				logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find organization element.");
				throw new StatusException.Invalid.Format(
						"scorm-manifest", 0);
	       }
	       List itemList  =  organization.getChildren(ELE_COURSE_ITEM,ns);
	       if(itemList.isEmpty()) {
				logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find item child.");
				throw new StatusException.Invalid.Format(
						"scorm-manifest", 0);
	       }
	       Iterator itemIterator  = itemList.iterator();
	       while (itemIterator.hasNext()) {
	       		Element ele = (Element) itemIterator.next();
	       		String itemRefTemp = ele.getAttributeValue(ATTR_COURSE_ITEMREF);
	       		// The first item carrying identifierref is taken as the SCO. Any item after it,
	       		// with or without identifierref, raises the multi-SCO error. Items before it that
	       		// lack identifierref are skipped. Only direct item children of the first
	       		// organization are checked.
	       		if(null != itemRefTemp || !itemRef.equals("")) {	 
		       		if(!itemRef.equals("")) {
						logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest.  Manifest contains multiple SCOs.");
						throw new StatusException.Invalid.Format(
								"scorm-manifest-multisco", 0);
		       		}
		       		itemRef = itemRefTemp;
		   			try{
		   				// The title comes from the organization, not the item, and a missing title
		   				// becomes an empty string.
		   				Element scormTitle = organization.getChild(ELE_SCO_TITLE, ns);
		        		m_scorm_title = (scormTitle == null) ? null : scormTitle.getText();
		   			}
		   			finally{
			        	if (m_scorm_title==null)
			        		m_scorm_title="";
		   			}
	       		}
	       }
		} else {
				logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find organizations element.");
				throw new StatusException.Invalid.Format(
						"scorm-manifest", 0);	    	
		}
		if(itemRef.equals("")) {
			logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find identifierref reference.");
			throw new StatusException.Invalid.Format(
				"scorm-manifest-missing-identifierref", 0);

		}
	   
	   Element resources = root.getChild(ELE_RESOURCES,ns);
	   if(null == resources) {
	   		logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find resources element.");
			throw new StatusException.Invalid.Format("scorm-manifest", 0);
	   }
	   List resourceList = resources.getChildren(ELE_RESOURCE,ns);
	   if(resourceList.isEmpty()) {
		   logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find href reference.");
		   throw new StatusException.Invalid.Format("scorm-manifest", 0);
	   }

	   
		String aScoIdentifier = "";
	    Iterator resourceIterator  = resourceList.iterator();
	    while (resourceIterator.hasNext()) {
	   		Element ele = (Element) resourceIterator.next();
	   		if(null == ele.getAttributeValue(ATTR_IDENTIFIER)) {
		   			continue; // try to find another identifier attribute that matches the identifierref that we found earlier
	   		}
	   		aScoIdentifier = ele.getAttributeValue(ATTR_IDENTIFIER);
		   	if(aScoIdentifier.equals(itemRef)) {
		   		// we found the resource element that matches the identifierref; so set the launch file to its href value.
   				m_scorm_launch_file = ele.getAttributeValue(ATTR_HREF).replaceAll(" ", "%20"); // In case the filename contains spaces, escape them as %20
		   	}
	    }
	    if(null == m_scorm_launch_file) {
	    	
			logger.warn("SCORM-to-Connect: Invalid XML file found while validating imsmanifest. Could not find SCORM launch file.");
			throw new StatusException.Invalid.Format("scorm-manifest-missing-launchfile", 0);
	    }

		// launchfile cannot start with a number or contain a plus sign.
		if((m_scorm_launch_file.indexOf("+") > -1) || (Character.isDigit((m_scorm_launch_file.charAt(0))) || ((m_scorm_launch_file.indexOf("/") > -1) && (Character.isDigit((m_scorm_launch_file.charAt(m_scorm_launch_file.lastIndexOf("/")+1)))))))	{
			logger.warn("SCORM-to-Connect: Found an invalid launch file (contained a + character or begins with a number): " + m_scorm_launch_file);
			throw new StatusException.Invalid.Format("scorm-invalid-launchfile", 0);
		}

		// This always returns an empty string; the results are read back through the static
		// getters.
		return "";
	}
	
	// Build a list of files to be added to the asset list
	public static List buildListOfFiles(File dir, List breezePackageList, String sourceFile, String rootPath) {
		if (dir.isDirectory()){
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
			   	buildListOfFiles(new File(dir, children[i]), breezePackageList, sourceFile, rootPath);
			}
		}
		else{ // File - so determine the relative path and add to list
			// Exclude the root path and the source file
			if (!dir.getPath().equals(rootPath) && !dir.getName().equals(sourceFile)){
				// Paths become relative to rootPath with forward slashes. For example
				// "C:\pkg\img\a.png" under "C:\pkg" gives "img/a.png".
				String fileReference = dir.getPath().substring(rootPath.length()+1, dir.getPath().length()).replaceAll("\\\\", "/");
				breezePackageList.add(BreezePackage.createAssetFile(fileReference));				
			}
		}
		
		// Returns the same list it was given, with entries appended.
		return breezePackageList;
	}
	
	// Get Generic Error
	protected static Exception error(String msg) {
	    return new Exception(msg);
	  }
	  
	// Get the scorm title
	public static String getTitle() { 
		return m_scorm_title;
	}
	
	// Get the scorm launch file
	public static String getLaunchFile() {
		return m_scorm_launch_file;
	}
	
	// Get the scorm schema version
	public String getSCORMVersion() {
		return m_scorm_version;
	}
	
	}
