package com.lanvadex.breeze.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Tells what kind of content an uploaded folder holds, from the names of its files: a package
 * with a breeze manifest or a SCORM manifest, a Captivate publish, an Airspeed presentation, a
 * pod, Authorware web content, web pages, a SWF presentation or a meeting recording archive.
 * Names are compared without case; the names returned are the real ones.
 */
public class PackageAnalyzer
{
	private static final String BREEZE_MANIFEST = "breeze-manifest.xml";
	private static final String SCORM_MANIFEST = "imsmanifest.xml";
	private static final String AIRSPEED_MAIN = "main.swf";
	private static final String AIRSPEED_SLIDES = "slides.xml";

	private final File m_dir;
	private final String[] m_files;

	/**
	 * @param dir the folder; null is taken as an empty folder
	 */
	public PackageAnalyzer(File dir)
	{
		m_dir = dir;
		// dir.list() returns null when the path is not a folder or cannot be read; both cases end
		// as an empty list.
		String[] files = null == dir ? null : dir.list();
		m_files = null == files ? new String[0] : files;
		// The listing order is not fixed, so it is sorted. Every "first" match below then comes in
		// name order. The sort is case-sensitive, so "B.swf" comes before "a.swf".
		Arrays.sort(m_files);
	}

	/* manifests */

	public boolean hasManifest()
	{
		// Unlike the other checks, this uses the exact name through the file system and needs a
		// regular file, not a folder.
		return null != m_dir && new File(m_dir, BREEZE_MANIFEST).isFile();
	}

	public boolean hasSCORMManifest()
	{
		return null != getSCORMManifest();
	}

	/**
	 * @return the name of the SCORM manifest (imsmanifest.xml), or null
	 */
	public String getSCORMManifest()
	{
		return find(SCORM_MANIFEST);
	}

	/* Captivate */

	/**
	 * A Captivate publish: a SWF with the HTML page of the same name that shows it, and no index
	 * page of a web site.
	 */
	public boolean isCaptivate()
	{
		// With an index page, a SWF and its page are read as a web site instead.
		return null != getSWF() && null == getIndex();
	}

	/**
	 * @return the SWF of a Captivate publish, or null
	 */
	public String getSWF()
	{
		for (String file : m_files) {
			String lower = file.toLowerCase();
			// These SWF names mark the other kinds of content, so they are never taken as this
			// SWF.
			if (!lower.endsWith(".swf") || lower.equals("index.swf") || lower.equals(AIRSPEED_MAIN) || lower.equals("pod.swf"))
				continue;
			// Four characters is ".swf": "Intro.SWF" gives "Intro", which matches "intro.htm" or
			// "INTRO.html" in the same folder.
			String base = file.substring(0, file.length() - 4);
			if (null != find(base + ".htm") || null != find(base + ".html"))
				return file;
		}
		return null;
	}

	/* Airspeed presentation */

	/**
	 * An Airspeed presentation: main.swf and slides.xml in one folder of the package.
	 */
	public boolean isAirspeed()
	{
		return null != getAirspeedFolder();
	}

	/**
	 * @param name a file of the presentation folder, e.g. "main.swf"
	 * @return its path relative to the package folder
	 */
	public String getAirspeedPath(String name)
	{
		String folder = getAirspeedFolder();
		// An empty folder means the package root. "a/b" with "main.swf" gives "a/b/main.swf".
		return null == folder || folder.length() == 0 ? name : folder + "/" + name;
	}

	private String getAirspeedFolder()
	{
		if (null == m_dir)
			return null;
		// breadth first, so the shallowest presentation wins
		List<String> queue = new LinkedList<String>();
		// The empty path stands for the package folder itself.
		queue.add("");
		while (!queue.isEmpty()) {
			String path = queue.remove(0);
			File folder = path.length() == 0 ? m_dir : new File(m_dir, path);
			String[] files = folder.list();
			if (null == files)
				continue;
			// Sorting makes sub folders of the same depth get searched in name order, so the
			// result does not depend on the listing order.
			Arrays.sort(files);
			boolean main = false, slides = false;
			for (String file : files) {
				// Either name may be in any case. Only the names are checked, not that they are
				// files.
				main |= file.equalsIgnoreCase(AIRSPEED_MAIN);
				slides |= file.equalsIgnoreCase(AIRSPEED_SLIDES);
			}
			if (main && slides)
				return path;
			for (String file : files) {
				if (new File(folder, file).isDirectory())
					queue.add(path.length() == 0 ? file : path + "/" + file);
			}
		}
		return null;
	}

	/* other content */

	public boolean isPod()
	{
		return null != find("pod.swf") && null != find("pod.asc");
	}

	/**
	 * Authorware web content: a packaged piece (.aam) with the page that starts it.
	 */
	public boolean isAuthorware()
	{
		return null != findExtension(".aam") && null != getHtml();
	}

	/**
	 * @return the start page: for Authorware content the page named like the piece, else the first
	 *         HTML page; null when there is none
	 */
	public String getHtml()
	{
		// Only the first .aam in name order counts. The extension is passed in lower case because
		// the names are lowered before comparing.
		String aam = findExtension(".aam");
		if (null != aam) {
			String base = aam.substring(0, aam.length() - 4);
			// A .htm page is preferred over a .html page of the same name.
			String page = null != find(base + ".htm") ? find(base + ".htm") : find(base + ".html");
			if (null != page)
				return page;
		}
		// When the piece has no page of its own name, any HTML page will do, and isAuthorware is
		// then true as well.
		List<String> pages = getHtmlFiles();
		return pages.isEmpty() ? null : pages.get(0);
	}

	public boolean hasIndex()
	{
		return null != getIndex();
	}

	/**
	 * @return the index page (index.htm or index.html), or null
	 */
	public String getIndex()
	{
		String index = find("index.htm");
		// index.htm wins when both exist.
		return null != index ? index : find("index.html");
	}

	/**
	 * @return true when the folder has exactly one HTML page
	 */
	public boolean singleHtml()
	{
		return getHtmlFiles().size() == 1;
	}

	/**
	 * A SWF presentation: index.swf.
	 */
	public boolean hasSwfIndex()
	{
		return null != find("index.swf");
	}

	/**
	 * A meeting recording: its index stream.
	 */
	public boolean isArchive()
	{
		return null != find("indexstream.flv");
	}

	/* helpers */

	private String find(String name)
	{
		for (String file : m_files) {
			if (file.equalsIgnoreCase(name))
				return file;
		}
		return null;
	}

	private String findExtension(String extension)
	{
		for (String file : m_files) {
			if (file.toLowerCase().endsWith(extension))
				return file;
		}
		return null;
	}

	private List<String> getHtmlFiles()
	{
		List<String> pages = new ArrayList<String>();
		for (String file : m_files) {
			String lower = file.toLowerCase();
			// Only regular files count, so a folder named "x.html" is no page. m_dir is never null
			// here because the list is then empty.
			if ((lower.endsWith(".htm") || lower.endsWith(".html")) && new File(m_dir, file).isFile())
				pages.add(file);
		}
		return pages;
	}
}
