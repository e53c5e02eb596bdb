/*
 * Maps request paths to Handler objects for two UI trees, and each enum constant keeps its own
 * path-to-handler map. initializePhaseOne registers fixed servlet endpoints on both constants.
 * initializePhaseTwo then loads the feature configuration of each enabled constant, adds a handler
 * per feature according to its protocol, and builds the default content handler. At request time
 * the static lookups route a request to NCUI only when NCUI is enabled, the request does not force
 * LCUI, it hits an NCUI path or asks for data only, and the account's flag allows it. Otherwise,
 * or when NCUI has no handler for the path, LCUI serves it.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.cache.PrettyGoodCache;
import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.jwt.ContentCacheProxy;
import com.adobe.connect.jwt.JwtAuthHandler;
import com.adobe.connect.webrtc.CASActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Main;
import com.lanvadex.airspeed.servlet.ui.ConfigReader;
import com.lanvadex.airspeed.servlet.ui.Feature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.okta.handle.OktaAuthenticationHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum RequestHandler {
	LCUI("apps/lcui/", true),
	/**
	 * A constant is enabled only if its flag is set and its directory exists under
	 * ConfigProperty.basePath, so NCUI can be off even when enableNCUI is true.
	 */
	NCUI("apps/ncui/", ConfigProperty.enableNCUI);
	private static final Logger	logger	= LogManager.getLogger(RequestHandler.class);

	/**
	 * Concurrent because request threads read this map while a /system/reload call re-runs
	 * initialize and puts entries into it.
	 */
	private Map<String,Handler>	handlers	= new ConcurrentHashMap<>();

	private Handler				defaultHandler;

	private String				basePath;
	private boolean				enable;

	/**
	 * Both maps stay null until initialize finishes for this constant. m_ids is keyed by feature
	 * id with its first eight characters removed, and m_truePaths is keyed by the feature's
	 * truePath.
	 */
	private Map<String, Feature> m_ids = null;
	private Map<String, Feature> m_truePaths = null;

	/**
	 * Static, so both constants share one cache, keyed by account database id, holding each
	 * account's NCUI flag.
	 */
	private static final PrettyGoodCache<Boolean> ncuiFieldCache =  PrettyGoodCache.createCache("ncui-field-cache");

	RequestHandler(String basePath, boolean enable) {
		this.basePath = basePath;
		this.enable = enable && new File(ConfigProperty.basePath + basePath).exists();
	}

	/**
	 * Overwrites the cached flag for an account with the same TTL used on lookup, so the next
	 * check sees the new value without a database read.
	 */
	public static void updateNCUIFieldCache(String cacheKey, boolean newValue) {
		ncuiFieldCache.cacheObject(cacheKey, newValue, ConfigProperty.ncuiFieldCacheTTLSeconds);
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * Allowed only before Main.initialized is set; a second registration of the same url replaces
	 * the first.
	 */
	public void registerHandler(String url, Handler h) {
		if (Main.initialized)
			throw new RuntimeException("Cannot register handlers after startup.");
		handlers.put(url, h);
	}
	public boolean containsKey(String url) {
		return handlers.containsKey(url);
	}
	public Handler getHandler(String url) {
		return handlers.get(url);
	}
	public Handler getDefaultHandler() {
		return defaultHandler;
	}

	/**
	 * A "feature" request parameter naming a known id wins; an absent parameter, a null request or
	 * an unknown id falls back to f.
	 */
	public Feature getFeature(Context ctx, ActionRequest req, Feature f) throws Exception {
		Feature feature = null;
		if (null != req && req.contains("feature"))
			feature = m_ids.get(req.getString("feature"));
		if (null == feature)
			feature = f;
		return feature;
	}

	/**
	 * Returns the text ConfigReader collected in sb. When ConfigReader returns null, the handler
	 * and feature maps are left exactly as they were.
	 */
	private String initialize() throws Exception {
		StringBuilder sb = new StringBuilder();
		ImmutablePair<List<Feature>,Map<String,Handler>> output = ConfigReader.initialize(basePath, true, sb);
		if (null == output)
			return sb.toString();
		
		List<Feature> features = output.getLeft();
		Map<String, Handler> redirectHandlers = output.getRight();
		// Redirect handlers go in first, so a non-html feature with the same truePath replaces
		// them below.
		redirectHandlers.forEach((k,v) -> {
			handlers.put(k, v);
		});
		
		Map<String,Feature> ids = new HashMap<String,Feature>();
		Map<String,Feature> truePaths = new HashMap<String,Feature>();
		for(Feature f : features) {
			// For example, an id of "feature=home" is stored under "home".
			ids.put(f.id.substring("feature=".length()), f);
			truePaths.put(f.truePath, f);
			
			if ("html".equals(f.protocol)) {
				// HTML features are keyed by path, not truePath, and a null path registers
				// nothing. A skin feature does not replace a handler already on that path, while a
				// non-skin one always does.
				if ((f.path != null) && (!containsKey(f.path) || !f.skin))
					handlers.put(f.path, new HTMLHandler(this, f));
			} else if ("rsync".equals(f.protocol)) {
				handlers.put(f.truePath, new RsyncHandler(new HTMLHandler(this, f)));
			} else if ("xml".equals(f.protocol)) {
				handlers.put(f.truePath, new APIRequestHandler(this,new HTMLHandler(this, f)));
			} else if ("csv".equals(f.protocol)) {
				handlers.put(f.truePath, new CSVHandler(this,new HTMLHandler(this, f)));
			} else if ("content".equals(f.protocol)) {
				handlers.put(f.truePath, new ContentHandler(this,new HTMLHandler(this, f), f.attributes.get("path")));
			} else {
				// An unknown protocol aborts the load. Handlers added so far stay in place, but
				// m_ids and m_truePaths keep their old values.
				throw new Exception("Unknown protocol '" + f.protocol + "' in feature '" + f.path + ".'");
			}
		}

		// The reload endpoint exists only when XSL caching is off. It re-runs initialize on this
		// constant and returns its collected text.
		if (!ConfigProperty.cacheXSL)
			handlers.put("/system/reload", new HTMLHandler(this, () -> { return initialize(); }));

		// Both maps are swapped in only after every feature is processed, so readers never see a
		// half-built map.
		m_ids = ids;
		m_truePaths = truePaths;
		
		logger.info("#### " + features.size() + " features loaded.");
		return sb.toString();
	}

	/**
	 * Runs the static setup of each handler class, then registers the fixed servlet endpoints on
	 * every constant, enabled or not. Only enabled constants load root imports and languages.
	 * Checked exceptions are wrapped because the lambda cannot throw them, and the first failure
	 * ends the loop.
	 */
	public static synchronized void initializePhaseOne() throws Exception {
		AICCHandler.initialize();
		APIRequestHandler.initialize();
		RemotingHandler.initialize();
		MirrorHandler.initialize();
		ClusterHandler.initialize();
		IDPHandler.initialize();
                OktaAuthenticationHandler.initialize();
		CASActionHandler.initialize();
		if (ConfigProperty.enableContentCachingUsingProxy) {
			ContentCacheProxy.initialize();
		}

		JwtAuthHandler.initializeJwt();

		Arrays.stream(RequestHandler.values()).forEach((RequestHandler rh) -> {
			try {
				rh.registerHandler("/servlet/verify", new AICCHandler(rh));
				if (rh.enable)
					ConfigReader.initializeRootImportsAndLanguages(rh.basePath);
				rh.registerHandler(APIRequestType.XML.handlerPath(), new APIRequestHandler(rh));
				rh.registerHandler(APIRequestType.JSON.handlerPath(), new APIRequestHandler(rh));
				rh.registerHandler("/servlet/remoting", new RemotingHandler(rh));
				rh.registerHandler("/servlet/mirror", new MirrorHandler(rh));
				rh.registerHandler("/api/cluster", new ClusterHandler(rh));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Must follow phase one. Each enabled constant loads its features and must end up with a
	 * /system/content HTML handler, whose feature is reused for the default content handler.
	 * Disabled constants keep a null default handler.
	 */
	public static synchronized void initializePhaseTwo() throws Exception {
		Arrays.stream(RequestHandler.values()).forEach((RequestHandler rh) -> {
			try {
				if (rh.enable) {
					rh.initialize();
					HTMLHandler cHandler = (HTMLHandler)rh.getHandler("/system/content");
					if (null == cHandler)
						throw new RuntimeException(" Must define feature /system/content ");
					rh.defaultHandler = new ContentHandler(rh, new HTMLHandler(rh, cHandler.m_feature));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * The context and request are not used.
	 */
	public static Handler getDefaultHandler(Context ctx, HttpServletRequest req) {
		//Default Handler is always LCUI
		return LCUI.getDefaultHandler();
	}
	public static Handler getNewRemoteHandlerInstance(Context ctx, HttpServletRequest req) {
		return new RemotingHandler(LCUI);
	}
	/**
	 * For an NCUI request, a path that only LCUI maps still resolves to the LCUI handler; for
	 * example, /servlet/verify is in both maps and returns NCUI's.
	 */
	public static Handler getHandler(Context ctx, String path, HttpServletRequest req) {
		if (isNCUIRequest(ctx, req)) {
			return (NCUI.getHandler(path) != null) ? NCUI.getHandler(path) : LCUI.getHandler(path);
		} else {
			return LCUI.getHandler(path);
		}
	}
	public static boolean containsHandlerKey(Context ctx, String path, HttpServletRequest req) {
		if (isNCUIRequest(ctx, req)) {
			return (NCUI.containsKey(path)) ? true : LCUI.containsKey(path);
		} else {
			return LCUI.containsKey(path);
		}
	}

	/**
	 * A failed cache read is logged and falls through to the database. A failed database read uses
	 * defaultNCUIOnAllAccounts instead. The result is cached only when the account id could be
	 * read.
	 */
	public static boolean isNCUIFlagEnableForAccount(Context ctx) {
		String cacheKey = null;
		try {
			cacheKey = String.valueOf(ctx.getAccount().getDatabaseId());
			PrettyGoodCache.CachedResult<Boolean> cachedResult = ncuiFieldCache.rawCacheLookup(cacheKey);
			if(cachedResult!=null){
				return cachedResult.result;
			}
		} catch (Exception e) {
			logger.error("Error in getting result from cache ", e);
		}
		boolean isNcuiEnabled = false;
		try {
			Row row = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), FieldName.AF_ENABLE_NCUI);
			// Only the exact string "true" enables NCUI; any other stored value counts as false.
			isNcuiEnabled = "true".equals(row.getString(AclField.VALUE));
		} catch (Exception e) {
			isNcuiEnabled = ConfigProperty.defaultNCUIOnAllAccounts;
		}
		if (cacheKey != null) {
			ncuiFieldCache.cacheObject(cacheKey, isNcuiEnabled, ConfigProperty.ncuiFieldCacheTTLSeconds);
		}
		return isNcuiEnabled;
	}

	public static boolean isNCUIRequest(Context ctx, HttpServletRequest req) {
		if (NCUI.enable && !isRequestForLCUI(req)) {
			return (isNCUIPaths(req) || isDataOnlyRequest(req) )? isNCUIFlagEnableForAccount(ctx) : false;
		} else {
			return false;
		}
	}
	/**
	 * True only with NCUI enabled and _lcui or _classic equal to "true", compared
	 * case-sensitively.
	 */
	public static boolean isRequestForLCUI(HttpServletRequest req) {
		return NCUI.enable && 
			((req.getParameter("_lcui") != null && req.getParameter("_lcui").equals("true") 
			|| (req.getParameter("_classic") != null && req.getParameter("_classic").equals("true")) ));
	}
	
	public static boolean isNCUIPaths(HttpServletRequest req) {
		if (!NCUI.enable) {
			return false;
		} else {
			String uri = req.getRequestURI();
			// "/admin" is a prefix test, so "/admin/users" matches; "/" and "/system/reload" must
			// match exactly.
			return uri.startsWith("/admin") || uri.equals("/") || uri.equals("/system/reload");
		}
	}
	
	public static boolean isDataOnlyRequest(HttpServletRequest req) {
		if (!NCUI.enable) {
			return false;
		} else {
				String appHeader = req.getHeader("X-request-mode");
				// The header must equal "vnd.api.mode.v1+json" exactly, while mode=json matches in
				// any case but only when XSL caching is off.
				return ((appHeader != null && appHeader.equals("vnd.api.mode.v1+json")) || (!ConfigProperty.cacheXSL && req.getParameter("mode") != null &&  req.getParameter("mode") .equalsIgnoreCase("json")))?
					true
					: false;
		}
	}

	public static Feature getFeature(String urlPath) {
		// Returns null before startup completes, so callers must handle a missing feature. LCUI,
		// the default tree, is looked up first, then NCUI when it is enabled.
		if (Main.initialized) {
			Feature feature = LCUI.m_truePaths.get(urlPath);
			return (null == feature && NCUI.enable) ? NCUI.m_truePaths.get(urlPath) : feature;
		}
		return null;
	}
}
