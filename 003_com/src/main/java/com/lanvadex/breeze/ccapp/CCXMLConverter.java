/*
 * Turns a recording folder's caption XML files into WebVTT files and a captions.json index.
 * XMLToVttFile lists the ftcaption*.xml files and orders them numerically. For each file,
 * getRecorderData parses its Message elements into a CaptionsRecorderData block, and createFile
 * writes that block as text built by getVTTContent. vttKeyMapper, which maps each pod name to its
 * .vtt file name, is the state these steps share: it decides file names, whether a WebVTT header
 * is written and whether a file is appended to, and createJSONFile lists its entries at the end.
 * Entries stay in the map across calls on the same instance.
 */
package com.lanvadex.breeze.ccapp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CCXMLConverter {
	
	private static final Logger logger = LogManager.getLogger(CCXMLConverter.class);
	
	public static final String  EXTENSION="."+"xml";
	public static final String  CC_FT_FILE = "ftcaption";
	public static final String  VTT_EXTENSION = "."+"vtt";
	public static final String  VTT_HEADER = "WEBVTT";
	public static final String  VTT_ARROW = " --> ";
	public static final String  DOUBLE_NEW_LINE = "\n\n";
	public static final String  CAPTION_JSON_FILE = "captions.json";
	
	public static final String XML_MESSAGE = "Message";
	public static final String XML_DATA = "data";
	public static final String XML_DATA_RECORDING = "dataRecording";
	public static final String XML_TIMESTAMP = "timestamp";
	public static final String XML_START_RECORDING = "startRecording";
	public static final String XML_PAUSED_DURATION = "pausedDuration";
	public static final String XML_TIME = "time";
	public static final String XML_POD_NAME = "podName";
	public static final String XML_POD_ID = "podid";
	public static final String XML_IS_DIARISED = "isDiarised";
	public static final String XML_RESUME_TIMESTAMP = "resumeTimestamp";
	/**
	 * Marker that replaces blank lines inside multi-line caption text.
	 */
	public static final String DEL = "0x1DGR0x1E";
	
	/**
	 * Pod name to the .vtt file its cues go to; a pod is added only after its first block has been
	 * written.
	 */
	public Map<String,String>	vttKeyMapper = new HashMap<String,String>();
	
	/**
	 * Any exception is logged and ends the run, with files already written left in place. This
	 * includes a folder listFiles cannot read, which gives a null array, and a name whose suffix
	 * is not an integer.
	 */
	public void XMLToVttFile(String filePath,String recordingName){
		try {
		
			File recorrdingFolder = new File(filePath);
			
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File f, String name) {
					// Accepts names that start with ftcaption and whose last extension is .xml,
					// e.g. ftcaption3.xml.
					return EXTENSION.equals(getFileExtension(name)) && name.startsWith(CC_FT_FILE);
				}
			};
			File[] fileEntries = recorrdingFolder.listFiles(filter);
			// Orders files by the integer after the prefix, so ftcaption2.xml comes before
			// ftcaption10.xml, which plain string order would reverse.
			Arrays.sort(fileEntries, new Comparator<File>() {
				public int compare(File f1, File f2)
				{
					
					String f1Name= f1.getName();
					f1Name = f1Name.substring(0, f1Name.lastIndexOf('.'));
					
					String f2Name= f2.getName();
					f2Name = f2Name.substring(0, f2Name.lastIndexOf('.'));
					if (Integer.parseInt(f1Name.split(CC_FT_FILE,2)[1]) <= Integer.parseInt(f2Name.split(CC_FT_FILE,2)[1]))
						return -1;
					return 1;    
				} 
			});
			// Only the block from the last file reaches createJSONFile; it is null when that last
			// file held no recorded data, even if earlier files did.
			CaptionsRecorderData captionsRecorderData = null;
			for (File fileEntry : fileEntries) {
				captionsRecorderData = convertVTTFiles(fileEntry,filePath,recordingName);
			}
			createJSONFile(filePath,captionsRecorderData);
		} catch (Exception e) {
			logger.error("Error in converting vtt files: {} and error : {} ", filePath,e.getMessage());
		}
	}
	
	/**
	 * Parses one XML file and writes its block; when the file has no recorded message it returns
	 * null and writes nothing.
	 */
	private CaptionsRecorderData convertVTTFiles(File xmlFile, String actualPath, String recordingName) {  
		CaptionsRecorderData captionsRecorderData = getRecorderData(xmlFile);  
		if(captionsRecorderData != null) {
			createFile(captionsRecorderData,actualPath,recordingName);
		}
		return	captionsRecorderData;  
	}
	
	private void createFile(CaptionsRecorderData captionsRecorderData,String actualPath,String recordingName) {
		BufferedWriter out= null;
        try {
        	// With an empty map the name is recordingName.vtt; with two pods already mapped, a new
        	// pod gets recordingName_2.vtt.
        	String	fileName = vttKeyMapper.isEmpty() ? recordingName+VTT_EXTENSION : recordingName+"_"+vttKeyMapper.size()+VTT_EXTENSION;
        	boolean appendFile = false;
        	// The first block for a pod names the file after the recording, with a number added for
        	// every pod after the first; every later block for the same pod goes into that same file.
        	if(vttKeyMapper.get(captionsRecorderData.getPodName()) != null) {
        		fileName=vttKeyMapper.get(captionsRecorderData.getPodName());
        		appendFile=true;
        	}
        	
        	// The second argument appends instead of truncating, so a known pod's new cues follow
        	// its earlier ones.
        	out = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(actualPath+"/"+fileName, appendFile), "UTF-8"));
        	// getVTTContent runs before the put below, so it still sees a pod's first block as
        	// unmapped and writes the header once per file.
        	out.write(getVTTContent(captionsRecorderData));
        	
        	// Reached only after a successful write; if opening or writing fails, the pod stays
        	// unmapped, and its next block starts a fresh file with a header.
        	vttKeyMapper.put(captionsRecorderData.getPodName(), fileName);
		} catch (IOException e) {
			logger.error("Error in creating file vtt files: {} and error : {} ", actualPath, e.getMessage());
		} finally {
			if (out!= null){
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Writes captions.json only when at least one .vtt was produced; e.g. one pod Main in rec.vtt
	 * gives { "noncumulative" : true,"diarised" : true, "files" : { "Main" : "rec.vtt"}}.
	 */
	private void createJSONFile(String actualPath, CaptionsRecorderData captionsRecorderData) {
		BufferedWriter output=null;
		try {
			
			if(vttKeyMapper.size() > 0) {
				String captionData = "{ \"noncumulative\" : true,";
				// The diarised flag comes from the last converted block only, and defaults to true
				// when that block is null.
				String isDiarised=captionsRecorderData != null ? String.valueOf(captionsRecorderData.isDiarised()) : "true";
				captionData += "\"diarised\" : "+isDiarised+", \"files\" : ";
				String captionMapping = "{ ";
				int size = vttKeyMapper.size(); 
				int counter=1;
				// Entries follow HashMap order, so file order in the JSON is not fixed; counter
				// puts commas between entries and none after the last.
				for (Map.Entry<String, String> entry : vttKeyMapper.entrySet()) {
					String key=entry.getKey();
					String value=entry.getValue();
					captionMapping += "\""+CCXMLConverter.escape(key)+"\" : \""+CCXMLConverter.escape(value)+"\"";
					if(counter!=size) {
						captionMapping += ",";
					}
					counter+=1;
				}
				captionMapping += "}";
				captionData += captionMapping+"}";
				output = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(actualPath+"/"+CAPTION_JSON_FILE, false), "UTF-8"));
				output.write(captionData);
			}
		} catch (IOException e) {
			logger.error("Error in creating file captions json files: {} and error : {} ", actualPath, e.getMessage());
		} finally {
			if(output!=null) {
				try {
					output.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Builds cue text for one block, with times made relative to the recording start plus the
	 * paused duration.
	 */
	public String getVTTContent(CaptionsRecorderData captionsRecorderData) {   
		String vttData="";
		if(vttKeyMapper.get(captionsRecorderData.getPodName()) == null) {
			vttData = VTT_HEADER+ DOUBLE_NEW_LINE;
		}
		// Example: startRecording 1000 and pausedDuration 500 give a base of 1500, so a caption at
		// 2500 followed by one at 4000 becomes 00:00:01.000 --> 00:00:02.500.
		int size = captionsRecorderData.size(); 
		/*add paused duration into startRecordingTime*/
		long startRecordingTime = Long.parseLong(captionsRecorderData.getStartRecording()) + Long.parseLong(captionsRecorderData.getPausedDuration());
		for (int i = 0; i < size; i++) {
			String ccData;
			long sTime = Long.parseLong(captionsRecorderData.getTimeStamp(i));
			long eTime=0L;
			if (i == size-1) {
				// Handling for last data of the data block
				if (captionsRecorderData.getStopRecordingTimeStamp() < 0) {
					// The last caption has no successor, so it ends after the stored gap between
					// the file's last two Message time attributes; a negative gap gives a
					// zero-length cue.
					eTime = sTime;
				} else {
					eTime = sTime + (long) captionsRecorderData.getStopRecordingTimeStamp();
				}
			} else {
				eTime = Long.parseLong(captionsRecorderData.getTimeStamp(i + 1));
				// Skipping captions with the same timestamp as the next one
				if (sTime == eTime) {
					continue;
				}
			}
			ccData = captionsRecorderData.getCCData(i);

			// A caption is kept only if both ends fall at or after the base and it starts at or
			// after the resume timestamp; the rest are left out without notice.
			if ((sTime >= startRecordingTime) && (eTime >= startRecordingTime) && (sTime >= Long.parseLong(captionsRecorderData.getResumeTimestamp()))) {
				sTime = sTime - startRecordingTime;
				eTime = eTime - startRecordingTime;
				String startTime = CCXMLConverter.formatMilliseconds(sTime);
				String endTime = CCXMLConverter.formatMilliseconds(eTime);

				vttData += startTime + VTT_ARROW + endTime + "\n";
				vttData += ccData + DOUBLE_NEW_LINE;
				
			}	
		}
		return vttData;
	}  
	
	/**
	 * Returns null on any exception, or when no Message carries a recording start other than -1.
	 */
	private CaptionsRecorderData getRecorderData(File xmlFile) {  
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();  
		CaptionsRecorderData captionsRecorderData = null;
		boolean isRecordedData = false;
		int currentTimeStamp =0;
		int preTimeStamp= 0;
		try  
		{  
			// Keep external entities and DTDs out of parsing
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();  
			Document doc = docBuilder.parse(xmlFile);  
			doc.getDocumentElement().normalize();  
			NodeList messageNodeLists = doc.getElementsByTagName(XML_MESSAGE);  
			if (messageNodeLists == null) {
				return null;
			}
			captionsRecorderData = new CaptionsRecorderData();
			captionsRecorderData.setXmlFilename(getActualFileName(xmlFile.getName()));
			for (int i = 0; i < messageNodeLists.getLength(); i++) {
				Element messageElements = (Element) messageNodeLists.item(i);
				// Only messages with a startRecording element carry captions. Such a message must
				// also have podName, podid, timestamp, isDiarised and resumeTimestamp, because a
				// missing one throws and the whole file yields null.
				if(messageElements.getElementsByTagName(XML_START_RECORDING) != null && messageElements.getElementsByTagName(XML_START_RECORDING).getLength() != 0)
				{	
					String startRecordingTime = messageElements.getElementsByTagName(XML_START_RECORDING).item(0).getTextContent();
					String podName = messageElements.getElementsByTagName(XML_POD_NAME).item(0).getTextContent();
					String podID = messageElements.getElementsByTagName(XML_POD_ID).item(0).getTextContent();
					String timeStamp = messageElements.getElementsByTagName(XML_TIMESTAMP).item(0).getTextContent();
					String isDiarised = messageElements.getElementsByTagName(XML_IS_DIARISED).item(0).getTextContent();
					String pausedDuration="0";
					String	resumeTimestamp = messageElements.getElementsByTagName(XML_RESUME_TIMESTAMP).item(0).getTextContent();
					if(messageElements.getElementsByTagName(XML_PAUSED_DURATION) != null && messageElements.getElementsByTagName(XML_PAUSED_DURATION).getLength() != 0){
						pausedDuration = messageElements.getElementsByTagName(XML_PAUSED_DURATION).item(0).getTextContent();
					}
					
					String data = "";
					try {
						// Caption text is taken URL-decoded from dataRecording; the data element
						// is read only if UTF-8 decoding is unsupported.
						data = messageElements.getElementsByTagName(XML_DATA_RECORDING).item(0).getTextContent();
						data = URLDecoder.decode(data, "UTF-8");
					}catch(UnsupportedEncodingException e) {
						data = messageElements.getElementsByTagName(XML_DATA).item(0).getTextContent();
					}
					// A single line is kept as it is. Otherwise each line gets a trailing newline
					// and blank lines become DEL, so no empty line appears inside a cue, where in
					// WebVTT it would end the cue.
					String [] lines = data.split("\\r?\\n");
					int len = lines.length;
					String actualData = "";
					if (len == 1) {
						actualData = data;
					} else {
						for (String lineData : lines) {
							if (lineData.isEmpty()) {
								lineData = DEL;
							}
							actualData += lineData + "\n";
						}
					}
				
					// A start of -1 marks a message outside recording, and it is skipped. Pod,
					// start, paused duration, diarised flag and resume time are overwritten by
					// each recorded message, so the last one wins.
					if (startRecordingTime != null && !startRecordingTime.equals("-1")) {
						isRecordedData = true;
						captionsRecorderData.setPodID(podID);
						captionsRecorderData.setPodName(podName);
						captionsRecorderData.setStartRecording(startRecordingTime);
						captionsRecorderData.setPausedDuration(pausedDuration);
						captionsRecorderData.setDiarised(Boolean.parseBoolean(isDiarised));
						captionsRecorderData.addRecorderData(actualData, timeStamp);
						captionsRecorderData.setResumeTimestamp(resumeTimestamp);
					}
				}	
				// handling multiple startRecord and stopRecording cut
				String currentTime = messageElements.getAttribute(XML_TIME);
				if (currentTime.isEmpty()) {
					currentTime = "0";
				}
				currentTimeStamp = Integer.parseInt(currentTime);
				captionsRecorderData.setStopRecordingTimeStamp(currentTimeStamp - preTimeStamp);
				preTimeStamp = currentTimeStamp;
				
			}  
		}  
		catch (Exception e)  
		{
			captionsRecorderData = null;
		}  
		if(!isRecordedData) {
			return null;
		}
		return captionsRecorderData;	
	}
	
	/**
	 * Returns the extension with its dot, e.g. .xml for ftcaption3.xml, or "" when there is no
	 * dot.
	 */
	private static String getFileExtension(String name) {
	    if(name == null) return "";
	    int lastIndexOf = name.lastIndexOf(".");
	    if (lastIndexOf == -1) return "";
	    return name.substring(lastIndexOf);
	}
	
	/**
	 * Strips the last extension, so ftcaption3.xml gives ftcaption3; a name without a dot gives
	 * "".
	 */
	private static String getActualFileName(String name) {
	    if(name == null) return "";
	    int lastIndexOf = name.lastIndexOf(".");
	    if (lastIndexOf == -1) return "";
	    return name.substring(0, lastIndexOf);
	}

	/**
	 * Example: 3723045 gives 01:02:03.045. Hours are not wrapped, so they can exceed two digits.
	 */
	private static String formatMilliseconds(long milliseconds)  {
	    int seconds = (int) Math.floor(milliseconds/1000) % 60;
	    int minutes = (int) Math.floor(milliseconds/60000) % 60;
	    int hours   = (int) (Math.floor(milliseconds/3600000));
	    int ms = (int)milliseconds % 1000;

	    return ((pad(hours) + ':' + 
	            pad(minutes) + ':' + 
	            pad(seconds) + '.' + 
	            padMs(ms)));
	}
	
	/**
	 * Zero-pads to two digits, e.g. 5 gives 05.
	 */
	private static String pad(long n) {
	    return (n < 10) ? "0"+n : Long.toString(n);
	}

	/**
	 * Zero-pads to three digits, e.g. 7 gives 007 and 45 gives 045.
	 */
	private static String padMs(long n) {
		if(n < 10) {
			return "00"+n; 
	    }
	    return (n < 100) ? "0"+n : Long.toString(n);
	}
	
	/**
	 * Escapes a string for a JSON string literal; backslashes are replaced first so the
	 * backslashes added by later replacements are not doubled.
	 */
	public static String escape(String s){
	      return s.replace("\\", "\\\\")
	              .replace("\t", "\\t")
	              .replace("\b", "\\b")
	              .replace("\n", "\\n")
	              .replace("\r", "\\r")
	              .replace("\f", "\\f")
	              .replace("\"","\\\""); 
	  }
}
