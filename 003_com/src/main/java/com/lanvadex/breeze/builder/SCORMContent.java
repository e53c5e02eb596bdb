package com.lanvadex.breeze.builder;

import com.lanvadex.airspeed.util.SAXParserFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * What the metadata of an uploaded SCORM package tells about its content: the duration (typical
 * learning time, else technical duration, of the package's LOM metadata, inline in
 * imsmanifest.xml or in the file its adlcp:location names) and the number of its items.
 */
public class SCORMContent
{
	private static final String SCORM_MANIFEST = "imsmanifest.xml";

	/** ISO 8601 duration of SCORM 2004, e.g. PT1H30M5.5S */
	private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
	/** duration of SCORM 1.2, e.g. 0000:05:30.5 */
	private static final Pattern CLOCK_DURATION = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d+)?)");

	private String m_duration = null;
	private String m_slideCount = null;

	/**
	 * Reads the metadata of the package unpacked in the given folder (its imsmanifest.xml may be in
	 * a sub folder).
	 */
	public void parseMetaXML(String path) throws Exception
	{
		File manifestFile = findManifest(new File(path));
		if (null == manifestFile)
			throw new Exception("no " + SCORM_MANIFEST + " in " + path);
		Element root = SAXParserFactory.getSAXBuilder().build(manifestFile).getRootElement();

		// the metadata, inline or in a file of its own
		Element metadata = getChild(root, "metadata");
		if (null != metadata) {
			Element location = getChild(metadata, "location");
			Element lom = metadata;
			// The location is resolved against the manifest's folder. When that file is missing,
			// the inline metadata is searched instead.
			if (null != location && location.getTextTrim().length() > 0) {
				File metaFile = new File(manifestFile.getParentFile(), location.getTextTrim());
				if (metaFile.isFile()) {
					Document metaDoc = SAXParserFactory.getSAXBuilder().build(metaFile);
					lom = metaDoc.getRootElement();
				}
			}
			// Names are matched exactly, so both spellings are tried. technical is the fallback,
			// searched for its duration.
			Element time = findDescendant(lom, "typicalLearningTime");
			if (null == time)
				time = findDescendant(lom, "typicallearningtime");
			if (null == time)
				time = findDescendant(lom, "technical");
			if (null != time) {
				Element duration = findDuration(time);
				if (null != duration)
					m_duration = toSeconds(duration.getTextTrim());
			}
		}

		// the items of the organizations that launch something
		int items = 0;
		// getName() is the local name, so namespace prefixes do not matter. Nested items are
		// counted too, but only those with identifierref.
		for (Iterator i = root.getDescendants(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Element && "item".equals(((Element) o).getName())
					&& ((Element) o).getAttributeValue("identifierref") != null)
				items++;
		}
		if (items > 0)
			m_slideCount = String.valueOf(items);
	}

	/**
	 * @return the duration in seconds (e.g. "330.50"), or null when the metadata has none
	 */
	public String getDuration()
	{
		return m_duration;
	}

	/**
	 * @return the number of launchable items, or null when there are none
	 */
	public String getSlideCount()
	{
		return m_slideCount;
	}

	static String toSeconds(String value)
	{
		double seconds;
		Matcher m = ISO_DURATION.matcher(value);
		// A bare "P" matches the ISO pattern because all its parts are optional, so a length of at
		// least 2 is required.
		if (value.length() > 1 && m.matches()) {
			seconds = parse(m.group(1)) * 86400 + parse(m.group(2)) * 3600 + parse(m.group(3)) * 60 + parse(m.group(4));
		} else {
			m = CLOCK_DURATION.matcher(value);
			if (!m.matches())
				return null;
			seconds = parse(m.group(1)) * 3600 + parse(m.group(2)) * 60 + parse(m.group(3));
		}
		// Locale.ROOT keeps "." as the decimal separator whatever the server's locale.
		return String.format(java.util.Locale.ROOT, "%.2f", seconds);
	}

	private static double parse(String s)
	{
		// A part that is absent counts as 0.
		return null == s ? 0 : Double.parseDouble(s);
	}

	private static File findManifest(File dir)
	{
		// breadth first, so the shallowest manifest wins
		List<File> queue = new LinkedList<File>();
		queue.add(dir);
		while (!queue.isEmpty()) {
			File folder = queue.remove(0);
			File[] files = folder.listFiles();
			if (null == files)
				continue;
			for (File file : files) {
				// Files are checked before sub folders at each level, and the name is compared
				// without case.
				if (file.isFile() && file.getName().equalsIgnoreCase(SCORM_MANIFEST))
					return file;
			}
			for (File file : files) {
				if (file.isDirectory())
					queue.add(file);
			}
		}
		return null;
	}

	private static Element getChild(Element parent, String name)
	{
		for (Iterator i = parent.getChildren().iterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (child.getName().equals(name))
				return child;
		}
		return null;
	}

	/** The first duration (or SCORM 1.2 datetime) element with a value. */
	private static Element findDuration(Element parent)
	{
		for (Iterator i = parent.getDescendants(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Element) {
				Element e = (Element) o;
				if ((e.getName().equals("duration") || e.getName().equals("datetime")) && e.getTextTrim().length() > 0)
					return e;
			}
		}
		return null;
	}

	private static Element findDescendant(Element parent, String name)
	{
		for (Iterator i = parent.getDescendants(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Element && ((Element) o).getName().equals(name))
				return (Element) o;
		}
		return null;
	}
}
