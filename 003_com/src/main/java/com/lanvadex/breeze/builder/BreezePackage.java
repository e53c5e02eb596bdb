package com.lanvadex.breeze.builder;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.ContentPatcher;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.sco.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

/**
 * A content package described by a breeze manifest (breeze-manifest.xml):
 *
 * <pre>
 * &lt;manifest&gt;
 *   &lt;document icon="..." duration="..." slide-count="..."/&gt;
 *   &lt;assets&gt;
 *     &lt;asset type="document-view"&gt;
 *       &lt;file href="*"/&gt;
 *       &lt;entry href="index.htm" width="800" height="600" href-html5="..." href-swf="..." parameters="..."/&gt;
 *     &lt;/asset&gt;
 *     &lt;asset type="document-source"&gt;&lt;file href="talk.pptx"/&gt;&lt;/asset&gt;
 *     &lt;asset type="tracking-metadata"&gt;&lt;file href="tracking.xml"/&gt;&lt;/asset&gt;
 *   &lt;/assets&gt;
 * &lt;/manifest&gt;
 * </pre>
 *
 * The static methods write and read manifests. An instance builds the assets of a sco version from
 * a package folder: the files of the document view go to a new output asset (with the manifest
 * and one asset entry per entry element), the document and tracking metadata to a new metadata
 * asset (as &lt;type&gt;.xml), and the source is the uploaded input asset. {@link #getAssets()}
 * lists the rows to store: the assets, their entries and the sco assets.
 */
public class BreezePackage
{
	private static final Logger logger = LogManager.getLogger(BreezePackage.class);

	public static final String MANIFEST = "breeze-manifest.xml";

	private static final String ELE_MANIFEST = "manifest";
	private static final String ELE_DOCUMENT = "document";
	private static final String ELE_ASSETS = "assets";
	private static final String ELE_ASSET = "asset";
	private static final String ELE_FILE = "file";
	private static final String ELE_ENTRY = "entry";

	private static final String ATTR_IDENTIFIER = "identifier";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_DURATION = "duration";
	private static final String ATTR_SLIDE_COUNT = "slide-count";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_HREF = "href";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	private static final String ATTR_HREF_HTML5 = "href-html5";
	private static final String ATTR_HREF_SWF = "href-swf";
	private static final String ATTR_PARAMETERS = "parameters";
	private static final String ATTR_LAUNCH = "launch";

	private static final String TYPE_VIEW = "document-view";
	private static final String TYPE_SOURCE = "document-source";
	private static final String TYPE_DOCUMENT_METADATA = "document-metadata";
	private static final String TYPE_TRACKING_METADATA = TrackingMetadata.TYPE;

	/** Files and entries starting with this are files of the server, not of the package. */
	private static final String SERVER_PREFIX = "server:";

	private Context m_ctx;
	private Id m_sco;
	private File m_dir;
	private Document m_manifest;
	private Asset m_input;
	private long m_version;
	private String m_contentPath;
	private String m_icon;
	/**
	 * Holds mixed rows of Asset, AssetEntry and ScoAsset, in the order build() adds them.
	 */
	private final List m_assets = new LinkedList();

	/**
	 * An empty package; Main.runCommand makes one so that this class is loaded.
	 */
	public BreezePackage()
	{
	}

	/**
	 * Builds the package whose manifest is the given file; the files are relative to its folder.
	 */
	public BreezePackage(Context ctx, Id sco, File manifestFile, Asset input, long version, String contentPath, String webPath) throws Exception
	{
		// The manifest is parsed before build(), so an unreadable manifest makes this constructor
		// throw.
		this(ctx, sco, manifestFile.getParentFile(), readManifest(manifestFile), input, version, contentPath, webPath);
	}

	/**
	 * Builds the package of the given folder, described by the given manifest.
	 *
	 * @param webPath the folder of the server's common web files (server: entries point there)
	 */
	public BreezePackage(Context ctx, Id sco, File dir, Document manifest, Asset input, long version, String contentPath, String webPath) throws Exception
	{
		m_ctx = ctx;
		m_sco = sco;
		m_dir = dir;
		m_manifest = manifest;
		m_input = input;
		m_version = version;
		m_contentPath = contentPath;
		// Everything is built here, so a package that is not supported throws and leaves no
		// instance.
		build();
	}

	/**
	 * @return the rows to store for this package: assets, asset entries and sco assets
	 */
	public List getAssets()
	{
		return m_assets;
	}

	/**
	 * @return the sco icon of the package, from its document element
	 */
	public String getIcon()
	{
		return m_icon;
	}

	/* building */

	private void build() throws Exception
	{
		Element root = m_manifest.getRootElement();
		Namespace ns = root.getNamespace();
		Element document = root.getChild(ELE_DOCUMENT, ns);
		Element assets = root.getChild(ELE_ASSETS, ns);
		Element view = getAsset(root, TYPE_VIEW);
		// A manifest needs a document element, an assets element and a document-view asset.
		// Without any of them the package is refused.
		if (null == document || null == assets || null == view) {
			logger.info("BreezePackage: manifest of sco " + m_sco.getDatabaseId() + " has no document view");
			throw new StatusException.NotSupported();
		}
		String icon = document.getAttributeValue(ATTR_ICON);
		// A missing icon, or one not in Sco.ENUM_ICON, falls back to Sco.ICON_CONTENT.
		// checkSupported reads m_icon, so it must run after this line.
		m_icon = (icon != null && Sco.ENUM_ICON.contains(icon)) ? icon : Sco.ICON_CONTENT;
		checkSupported(view, ns);

		Map<String, Asset> byType = new LinkedHashMap<String, Asset>();
		List entries = new LinkedList();
		Id source = null;
		for (Iterator i = assets.getChildren(ELE_ASSET, ns).iterator(); i.hasNext();) {
			Element asset = (Element) i.next();
			String type = asset.getAttributeValue(ATTR_TYPE);
			String scoAssetType = getScoAssetType(type);
			if (null == scoAssetType) {
				logger.info("BreezePackage: ignoring asset type '" + type + "'");
				continue;
			}
			// When an input is given, the source asset reuses the input's id and none of its files
			// are copied. Without an input, the source gets a new asset like any other type.
			if (ScoAsset.TYPE_SOURCE.equals(scoAssetType) && m_input != null) {
				// the source is the uploaded input itself
				source = m_input.getId(Asset.ID);
				continue;
			}
			// Asset elements that map to the same sco asset type share one asset. For example,
			// document-metadata and tracking-metadata both go into the one meta asset, as
			// document-metadata.xml and tracking-metadata.xml.
			Asset target = byType.get(scoAssetType);
			if (null == target) {
				target = DataManager.newAsset(m_ctx, m_sco, scoAssetType, m_version);
				byType.put(scoAssetType, target);
			}
			File folder = new File(m_contentPath + target.getString(Asset.PHYSICAL_PATH));
			folder.mkdirs();
			for (Iterator f = asset.getChildren(ELE_FILE, ns).iterator(); f.hasNext();) {
				String href = ((Element) f.next()).getAttributeValue(ATTR_HREF);
				// Every file of a metadata asset is copied to the same <type>.xml.
				if (ScoAsset.TYPE_META.equals(scoAssetType))
					copyMetadata(href, new File(folder, type + ".xml"));
				else
					copyFiles(href, folder);
			}
			for (Iterator e = asset.getChildren(ELE_ENTRY, ns).iterator(); e.hasNext();)
				entries.add(createEntry(target.getId(Asset.ID), (Element) e.next()));
			// Progress is reported once per asset element that is handled.
			Scheduler.updateJobProgress();
		}

		// the manifest goes with the viewed files
		Asset output = byType.get(ScoAsset.TYPE_OUTPUT);
		writeManifest(m_manifest, new File(m_contentPath + output.getString(Asset.PHYSICAL_PATH), MANIFEST));

		// Keep this order: the assets first, then the entries and sco assets that carry their ids.
		m_assets.addAll(byType.values());
		m_assets.addAll(entries);
		for (Map.Entry<String, Asset> e : byType.entrySet())
			m_assets.add(createScoAsset(e.getKey(), e.getValue().getId(Asset.ID)));
		// A source sco asset is added only when an input was given and the manifest lists a
		// document-source.
		if (source != null)
			m_assets.add(createScoAsset(ScoAsset.TYPE_SOURCE, source));
	}

	private static String getScoAssetType(String type)
	{
		if (TYPE_VIEW.equals(type))
			return ScoAsset.TYPE_OUTPUT;
		if (TYPE_SOURCE.equals(type))
			return ScoAsset.TYPE_SOURCE;
		if (TYPE_DOCUMENT_METADATA.equals(type) || TYPE_TRACKING_METADATA.equals(type))
			return ScoAsset.TYPE_META;
		return null;
	}

	/**
	 * Content that can't be shown: presentations made by a Presenter older than the supported
	 * version, and, where SWF content is blocked, Captivate and presentation packages that only have
	 * a SWF view.
	 */
	private void checkSupported(Element view, Namespace ns) throws Exception
	{
		boolean presentation = Sco.ICON_PRESENTATION.equals(m_icon) || Sco.ICON_PRESENTATION_HYBRID.equals(m_icon);
		boolean captivate = Sco.ICON_CAPTIVATE.equals(m_icon) || Sco.ICON_CAPTIVATE_HYBRID.equals(m_icon)
				|| Sco.ICON_CAPTIVATE_HTML5.equals(m_icon) || Sco.ICON_CAPTIVATE_HTML5S.equals(m_icon);

		// The presenter version is checked only for presentation icons whose package has
		// data/viewer.xml. If the version can't be read, the content counts as supported.
		if (presentation && new File(new File(m_dir, "data"), "viewer.xml").exists()) {
			boolean supported = true;
			try {
				supported = new ContentPatcher(m_dir).isSupportedVersion();
			} catch (Exception e) {
				logger.info("BreezePackage: could not read the presenter version: " + e.getMessage());
			}
			if (!supported)
				throw new StatusException.NotSupportedPresenterVersion();
		}

		// The SWF checks apply only when this context blocks SWF uploads and the view is SWF only.
		if (!m_ctx.getIsSWFUploadBlocked() || !isSwfOnly(view, ns))
			return;
		if (captivate) {
			// a bare Captivate SWF, as against a published package that only has a SWF view
			String[] files = m_dir.list();
			// This counts top-level names other than the manifest and .xml files, folders
			// included. For example, breeze-manifest.xml, tracking.xml and movie.swf give 1, which
			// is a bare SWF.
			int packageFiles = 0;
			for (int i = 0; files != null && i < files.length; i++) {
				if (!files[i].equals(MANIFEST) && !files[i].endsWith(".xml"))
					packageFiles++;
			}
			if (packageFiles <= 1)
				throw new StatusException.NotSupportedCaptivateSwf();
			throw new StatusException.NotSupportedSwfOnlyCaptivate();
		}
		// Other icons with a SWF-only view are accepted.
		if (presentation)
			throw new StatusException.NotSupportedSwfOnlyPresenter();
	}

	private static boolean isSwfOnly(Element view, Namespace ns)
	{
		List list = view.getChildren(ELE_ENTRY, ns);
		// A view without entries is not SWF only.
		if (list.isEmpty())
			return false;
		for (Iterator i = list.iterator(); i.hasNext();) {
			Element entry = (Element) i.next();
			String href = entry.getAttributeValue(ATTR_HREF, "");
			String html5 = entry.getAttributeValue(ATTR_HREF_HTML5, "");
			// One entry that is not a .swf (in any case), or that has an HTML5 form, is enough. A
			// missing href reads as "" and so also counts as not SWF.
			if (!href.toLowerCase().endsWith(".swf") || html5.length() > 0)
				return false;
		}
		return true;
	}

	private void copyFiles(String href, File folder) throws Exception
	{
		// Server files belong to the server and are never copied from the package.
		if (null == href || href.startsWith(SERVER_PREFIX))
			return;
		// "*" copies the whole package folder. Other wildcard hrefs are passed on as a pattern,
		// and plain hrefs are resolved and checked below.
		if (href.equals("*")) {
			ShellUtil.copyFiles(m_dir, folder, null);
		} else if (href.indexOf('*') != -1 || href.indexOf('?') != -1) {
			ShellUtil.copyFiles(m_dir, folder, href);
		} else {
			File src = new File(m_dir, href);
			File dest = new File(folder, href);
			// Canonical paths resolve ".." and links, so an href such as "../x" is refused.
			if (!isInside(src, m_dir) || !isInside(dest, folder)) {
				logger.warn("BreezePackage: file '" + href + "' of the manifest is outside the package");
			} else if (src.isDirectory()) {
				ShellUtil.copyFiles(src, dest, null);
			} else if (src.exists()) {
				dest.getParentFile().mkdirs();
				ShellUtil.copyFile(src, dest);
			} else {
				logger.warn("BreezePackage: file '" + href + "' of the manifest is not in the package");
			}
		}
	}

	private static boolean isInside(File file, File dir) throws Exception
	{
		String dirPath = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The separator keeps a sibling folder out: "/a/pkg2" is not inside "/a/pkg".
		return path.equals(dirPath) || path.startsWith(dirPath + File.separator);
	}

	private void copyMetadata(String href, File dest) throws Exception
	{
		// The metadata must be a regular file inside the package. Otherwise it is logged and
		// skipped, and the build goes on.
		File src = null == href ? null : new File(m_dir, href);
		if (null == src || !src.isFile() || !isInside(src, m_dir)) {
			logger.warn("BreezePackage: metadata file '" + href + "' of the manifest is not in the package");
			return;
		}
		ShellUtil.copyFile(src, dest);
	}

	private static AssetEntry createEntry(Id asset, Element entry) throws Exception
	{
		String href = entry.getAttributeValue(ATTR_HREF);
		// server files are stored by their path on the server, e.g. /common/players/flvplayer.swf
		if (href != null && href.startsWith(SERVER_PREFIX))
			href = href.substring(SERVER_PREFIX.length());
		AssetEntry row = new AssetEntry(asset);
		row.set(AssetEntry.FILENAME, href);
		// Width and height default to 0. A non-numeric value throws NumberFormatException and
		// stops the build.
		row.set(AssetEntry.WIDTH, Long.parseLong(entry.getAttributeValue(ATTR_WIDTH, "0")));
		row.set(AssetEntry.HEIGHT, Long.parseLong(entry.getAttributeValue(ATTR_HEIGHT, "0")));
		row.set(AssetEntry.FILENAME_HTML5, entry.getAttributeValue(ATTR_HREF_HTML5));
		row.set(AssetEntry.FILENAME_SWF, entry.getAttributeValue(ATTR_HREF_SWF));
		row.set(AssetEntry.PARAMETERS, entry.getAttributeValue(ATTR_PARAMETERS));
		return row;
	}

	private ScoAsset createScoAsset(String type, Id asset) throws Exception
	{
		ScoAsset scoAsset = new ScoAsset(m_sco);
		scoAsset.set(ScoAsset.TYPE, type);
		scoAsset.set(ScoAsset.ASSET_ID, asset);
		scoAsset.set(ScoAsset.VERSION, m_version);
		return scoAsset;
	}

	/* manifest writing */

	/**
	 * @param identifier the identifier of the manifest, or null for none
	 * @return a manifest without document and assets
	 */
	public static Document createManifest(String identifier)
	{
		Element root = new Element(ELE_MANIFEST);
		if (identifier != null)
			root.setAttribute(ATTR_IDENTIFIER, identifier);
		root.addContent(new Element(ELE_ASSETS));
		return new Document(root);
	}

	/**
	 * Sets the document element of the manifest.
	 *
	 * @param icon the sco icon of the content
	 * @param duration the duration, or null when unknown
	 * @param slideCount the number of slides (pages), or null when unknown
	 */
	public static void addDocument(Document manifest, String icon, String duration, String slideCount)
	{
		Element root = manifest.getRootElement();
		// The root's namespace is used so that build(), which looks children up in that namespace,
		// finds this element.
		Element document = new Element(ELE_DOCUMENT, root.getNamespace());
		if (icon != null)
			document.setAttribute(ATTR_ICON, icon);
		if (duration != null)
			document.setAttribute(ATTR_DURATION, duration);
		if (slideCount != null)
			document.setAttribute(ATTR_SLIDE_COUNT, slideCount);
		// Any earlier document element is replaced, and the new one is always the root's first
		// child.
		root.removeChildren(ELE_DOCUMENT, root.getNamespace());
		root.addContent(0, document);
	}

	/**
	 * Adds an asset of the given type to the manifest.
	 *
	 * @param entries the file and entry elements of the asset (see {@link #createAssetFile} and
	 *            {@link #createAssetEntry})
	 */
	public static void addAsset(Document manifest, String type, List entries)
	{
		Element root = manifest.getRootElement();
		Element assets = root.getChild(ELE_ASSETS, root.getNamespace());
		// The assets element is created only if the manifest has none; createManifest already adds
		// one.
		if (null == assets) {
			assets = new Element(ELE_ASSETS, root.getNamespace());
			root.addContent(assets);
		}
		Element asset = new Element(ELE_ASSET, root.getNamespace());
		asset.setAttribute(ATTR_TYPE, type);
		for (Iterator i = entries.iterator(); i.hasNext();)
			asset.addContent((Element) i.next());
		assets.addContent(asset);
	}

	/**
	 * @param href a file or folder of the package, "*" for all of it, or "server:" and the path of a
	 *            server file
	 */
	public static Element createAssetFile(String href)
	{
		return new Element(ELE_FILE).setAttribute(ATTR_HREF, href);
	}

	/**
	 * An entry point of an asset: the file opened to show it, with its size and its HTML5 and SWF
	 * forms.
	 */
	public static Element createAssetEntry(String href, long width, long height, String hrefHtml5, String hrefSwf)
	{
		return createAssetEntry(href, width, height, hrefHtml5, hrefSwf, null);
	}

	/**
	 * @param parameters launch parameters of the entry, or null
	 */
	public static Element createAssetEntry(String href, long width, long height, String hrefHtml5, String hrefSwf, String parameters)
	{
		Element entry = new Element(ELE_ENTRY);
		entry.setAttribute(ATTR_HREF, href);
		entry.setAttribute(ATTR_WIDTH, String.valueOf(width));
		entry.setAttribute(ATTR_HEIGHT, String.valueOf(height));
		if (hrefHtml5 != null)
			entry.setAttribute(ATTR_HREF_HTML5, hrefHtml5);
		if (hrefSwf != null)
			entry.setAttribute(ATTR_HREF_SWF, hrefSwf);
		if (parameters != null)
			entry.setAttribute(ATTR_PARAMETERS, parameters);
		return entry;
	}

	/* manifest reading */

	/**
	 * Reads a value of a manifest: the attribute of that name of the manifest, its document or
	 * one of its entries (first found, in that order); else the first file of the asset of that
	 * type (e.g. "tracking-metadata").
	 *
	 * @return the value, "" when the manifest has none or can't be read
	 */
	public static String getBreezeAttribute(File dir, String manifestName, String name)
	{
		Document manifest;
		try {
			manifest = readManifest(new File(dir, manifestName));
		} catch (Exception e) {
			logger.info("BreezePackage: can't read " + manifestName + " in " + dir + ": " + e.getMessage());
			return "";
		}
		Element root = manifest.getRootElement();
		Namespace ns = root.getNamespace();
		String value = root.getAttributeValue(name);
		if (value != null)
			return value;
		Element document = root.getChild(ELE_DOCUMENT, ns);
		if (document != null && document.getAttributeValue(name) != null)
			return document.getAttributeValue(name);
		// Entries are matched by name alone, at any depth and in any namespace, and the first one
		// that has the attribute wins.
		for (Iterator i = root.getDescendants(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof Element && ELE_ENTRY.equals(((Element) o).getName())) {
				Attribute attr = ((Element) o).getAttribute(name);
				if (attr != null)
					return attr.getValue();
			}
		}
		// Here the name is taken as an asset type. For example, "tracking-metadata" gives the href
		// of its first file, "tracking.xml".
		Element asset = getAsset(root, name);
		if (asset != null) {
			Element file = asset.getChild(ELE_FILE, ns);
			if (file != null && file.getAttributeValue(ATTR_HREF) != null)
				return file.getAttributeValue(ATTR_HREF);
		}
		return "";
	}

	/**
	 * @return true when the manifest says the package is launched through AICC
	 */
	public static boolean isLaunchAICC(File dir, String manifestName)
	{
		// Case-insensitive, and false when the attribute is absent or the manifest can't be read.
		return "aicc".equalsIgnoreCase(getBreezeAttribute(dir, manifestName, ATTR_LAUNCH));
	}

	/**
	 * @return true when the package is launched as SWF: the manifest says so, or, saying nothing,
	 *         its view entry is a SWF without HTML5 form
	 */
	public static boolean isLaunchSWF(File dir, String manifestName)
	{
		String launch = getBreezeAttribute(dir, manifestName, ATTR_LAUNCH);
		// "" means the attribute is absent or the manifest is unreadable. In that case the view
		// entries decide.
		if (launch.length() > 0)
			return "swf".equalsIgnoreCase(launch);
		try {
			Element root = readManifest(new File(dir, manifestName)).getRootElement();
			Element view = getAsset(root, TYPE_VIEW);
			return view != null && isSwfOnly(view, root.getNamespace());
		} catch (Exception e) {
			// An unreadable manifest counts as not SWF.
			return false;
		}
	}

	private static Element getAsset(Element root, String type)
	{
		Element assets = root.getChild(ELE_ASSETS, root.getNamespace());
		if (null == assets)
			return null;
		for (Iterator i = assets.getChildren(ELE_ASSET, root.getNamespace()).iterator(); i.hasNext();) {
			Element asset = (Element) i.next();
			// The first asset of the type wins.
			if (type.equals(asset.getAttributeValue(ATTR_TYPE)))
				return asset;
		}
		return null;
	}

	private static Document readManifest(File file) throws Exception
	{
		return SAXParserFactory.getSAXBuilder().build(file);
	}

	private static void writeManifest(Document manifest, File file) throws Exception
	{
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			new XMLOutputter().output(manifest, out);
		} finally {
			// The stream is closed even when writing fails.
			out.close();
		}
	}
}
