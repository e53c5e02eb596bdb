/*
 * Serves HTML feature requests. It turns servlet parameters into an ActionRequest, runs the
 * feature's configured actions, then sets response headers and renders the result through an XSL
 * template, or sends the browser on to another location. service drives the steps in order: zone
 * and account checks, parseRequest, execute, then parseResponse. The overriding
 * parseResponseInternal adds security headers and a "params" block of flags and masked request
 * values, then calls addXSLContent. Rendering can throw NavBuilder.RedirectException, which is
 * turned into either an internal re-execution of another feature or an external redirect, with
 * hops capped by a counter. A handler built with a Callable only reloads configuration and prints
 * the outcome.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.IDPDAL;
import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.LocalizationPrefs;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.Feature;
import com.lanvadex.airspeed.servlet.ui.NavBuilder;
import com.lanvadex.airspeed.servlet.ui.XSLT;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.SAMLIDPProvider;
import com.lanvadex.breeze.saml.samltemplateimplementation.SAMLTemplate;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.okta.util.OktaUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.util.ParameterMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;
import org.owasp.esapi.ESAPI;
import org.xml.sax.DocumentHandler;

/**
 * Holds either a Feature to serve or a reload callable; the constructor chosen decides which
 * branch of service runs.
 */
public class HTMLHandler extends Handler {

	private static final Logger logger = LogManager.getLogger(HTMLHandler.class);
	
	/**
	 * Prefixes that a redirect path may carry to point at an external content server instead of
	 * this host; see isDomainRedirectionAllowed and the prefixed branch of the redirect loop.
	 */
	private static final String CQ_AUTH_PREFIX = "cq-auth:";
	private static final String CQ_PUB_PREFIX = "cq-pub:";
	/**
	 * A prefixed path is only honoured when the part after the prefix starts with this value or
	 * with AEM_RESPONSIVE_CONTENT_PATH_START.
	 */
	private static final String CQ_CONTENT_PATH_START = "/content";
	
	private static final String AEM_AUTH_PREFIX = "aem-auth:";
	private static final String AEM_PUB_PREFIX = "aem-pub:";
	private static final String AEM_RESPONSIVE_CONTENT_PATH_START = "/editor.html";

	
	/**
	 * Feature this handler serves; it is null for a reload handler, so only the reload branch of
	 * service may run without it.
	 */
	public final Feature m_feature;
	/**
	 * When non-null, service runs this instead of the feature pipeline and prints its returned
	 * text.
	 */
	private final Callable<String> reloadCall;
	/**
	 * Resolves the effective feature for a request and is compared with RequestHandler.NCUI to
	 * detect JSON data-only requests.
	 */
	private RequestHandler requestHandler = null;
	
	// XFRAME Options
	private static final String SAMEORIGIN = "0";
	/**
	 * Values stored in the account's frame-options setting; parseResponseInternal compares the
	 * fetched row value with these two strings.
	 */
	private static final String ALLOWFROM = "1";

	public HTMLHandler(RequestHandler rh,Feature feature) {
		m_feature = feature;
		reloadCall = null;
		requestHandler=rh;
	}

	public HTMLHandler(RequestHandler rh,Callable<String> reloadCall) {
		m_feature = null;
		this.reloadCall = reloadCall;
		requestHandler=rh;
	}

	@Override
	public void service(Context ctx,HttpServlet servlet,HttpServletRequest req,HttpServletResponse resp) throws Exception {
		// Reload mode: the first message is flushed before the call runs, so the client sees it
		// while the reload is still working; any Throwable is printed into the same plain-text
		// body.
		if (reloadCall!=null) {
			try {
				resp.setContentType("text/plain");
				resp.getWriter().println("Reloading configuration...");
				resp.flushBuffer();
				resp.getWriter().println(reloadCall.call());
			} catch (Throwable e) {
				e.printStackTrace(resp.getWriter());
			}
		} else {
			// A zone redirect configured for this zone and host name takes the request away before
			// any parsing; GET requests get a zone redirect, other methods are forwarded with
			// their state.
			String redirectTo = ConfigProperty.getZoneRedirect(ctx.getZone(), req.getServerName());
			if (null != redirectTo) {
				if ("GET".equals(req.getMethod())) {
					RedirectHandler.sendZoneRedirect(ctx.getZone(), ctx, req, resp);
				} else {
					BaseServlet.forwardStatefulReq(req, resp, redirectTo);
				}
			} else { // service the request
				//start timer for total service method response time to parseResponse
				long startTime = System.currentTimeMillis();
	
				ActionRequest areq = parseRequest(ctx,req);
				if (DataManager.isEventUrl(req.getRequestURL().toString())) {
					Id reqAccountId = AccountManager.getAccountByDomainName(ctx, req.getServerName()).getId(Account.ID);
					Id ctxAccountId = ctx.getAccount();
					if (reqAccountId.getDatabaseId() != ctxAccountId.getDatabaseId() &&
							ConfigProperty.cqPublishServerURL!=null && !ConfigProperty.cqPublishServerURL.isEmpty()) { // Different accounts
						String cqPubServer = ConfigProperty.cqPublishServerURL.endsWith("/")?ConfigProperty.cqPublishServerURL:ConfigProperty.cqPublishServerURL+"/";
						String cqPublicServerURL = cqPubServer +  ConfigProperty.cqServerErrorPageURL;
						String cqErrorPage = cqPublicServerURL + "?error=wrong-account&accountId=" + reqAccountId.getDatabaseId();
						BaseServlet.sendRedirect(resp, cqErrorPage);
						return;
					}
				}
	
				// Render-only features are rejected with NotSupported when postRestrictedFeatures
				// is on; otherwise only a warning is logged and the request continues.
				if (m_feature.isRenderOnly) {
					if (ConfigProperty.postRestrictedFeatures) {
						logger.error("Feature \"" + m_feature.truePath + "\" can only be used with internal redirect");
						throw new StatusException.NotSupported();
					}
					logger.warn("Feature \"" + m_feature.truePath + "\" should only be used with internal redirect");
				}
	
				// Non-POST requests may not switch to another feature through a "feature"
				// parameter. m_feature.id is compared case-insensitively in its "feature=name"
				// form, so "feature=Home" matches a parameter value "home".
				if (!"POST".equals(req.getMethod())) {
					if (areq.contains("feature") &&
						!m_feature.id.equalsIgnoreCase("feature=" + areq.getString("feature"))
					) {
						if (ConfigProperty.postRestrictedFeatures) {
							logger.error("Not allowed to override feature \"" + m_feature.truePath + "\"");
							logger.error("Overriding features requires use of HTTP POST request method");
							throw new StatusException.NotSupported();
						}
						logger.warn("Feature \"" + m_feature.truePath + "\" overridden without use of HTTP POST request method");
					}
					// Same rule for features flagged as POST-only: enforced as NotSupported when
					// postRestrictedFeatures is set, logged as a warning otherwise.
					if (m_feature.isPostRequired) {
						boolean enforcePostRestrictedFeatures = ConfigProperty.postRestrictedFeatures;
						if (enforcePostRestrictedFeatures) {
							logger.error("Feature \"" + m_feature.truePath + "\" requires use of HTTP POST request method");
							throw new StatusException.NotSupported();
						}
						logger.warn("Feature \"" + m_feature.truePath + "\" requires use of HTTP POST request method");
					}
				}
	
				// The CSRF token parameter is removed before execution, so actions never see it as
				// an input.
				areq.getMap().remove("OWASP_CSRFTOKEN");
	
				ActionResponse aresp = execute(ctx,areq);
				logRequest(ctx,req,areq,aresp,startTime);
	
				long zoneId = ctx.getZone();
				// A WrongZone status carries the zone that owns the data; the redirect lookup
				// below uses that zone instead of the current one.
				if (aresp.getStatus() instanceof StatusException.NoAccess.WrongZone) {
					zoneId = ((StatusException.NoAccess.WrongZone)aresp.getStatus()).rightZone;
				}
	
				redirectTo = ConfigProperty.getZoneRedirect(zoneId, req.getServerName());
				// The forward only happens when enableZoneRedirect is on; otherwise the response
				// is rendered here, after the filter cookie is set.
				if (null!=redirectTo && ConfigProperty.enableZoneRedirect) {
					BaseServlet.forwardStatefulReq(req, resp, redirectTo);
				} else {
					setFilterCookie(ctx,resp);
					parseResponse(ctx,areq,aresp,req,resp);
	
					if (logger.isDebugEnabled()) {
						logger.debug(aresp.toString());
					}
				}
			}
		}
	}

	@Override
	public ActionRequest parseRequest(Context ctx,HttpServletRequest req) throws Exception {
		return parseRequest(ctx,req.getParameterMap());
	}

	/**
	 * Mutates the given parameter map in place. Tomcat's ParameterMap is locked after parsing, so
	 * it is unlocked first; without that the put and remove calls below would fail.
	 */
	protected static ActionRequest parseRequest(Context ctx,Map<String,String[]> map) throws Exception {
		// Sometimes, the map is locked
		if (map instanceof ParameterMap) {
			((ParameterMap)map).setLocked(false);
		}
		// dest collects dates composed from pseudo-calendar keys of the form "part:name", keyed by
		// the plain name.
		Map dest = new TreeMap();
		Map<String,String[]> realNames = new HashMap();

		// OK, I guess we need to do some work
		boolean isComplex=false;
		boolean containFeatureKey = false;

		// pseudoCal0: == Calendar
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String originalKey = key;
			int colon = key.indexOf(':');
			// Any key holding '=' or ':' marks the request as complex and forces the three rewrite
			// passes below; simple requests are wrapped unchanged.
			isComplex |= key.indexOf('=')>=0|colon>=0;
			if (colon >= 0) {
				key=key.substring(colon+1);
				// we need to construct a date
				String value = map.get(originalKey)[0];
				if (null==value || 0==value.length())
					continue;
				if (1==value.length())
					value="0"+value;
				String date = (String)dest.get(key);
				if (null==date)
					date="2000-01-01T00:00:00.000";
				if (originalKey.startsWith("year:")) {
					date=value+date.substring(4);
				} else if (originalKey.startsWith("month:")) {
					date=date.substring(0,5)+value+date.substring(7);
				} else if (originalKey.startsWith("day:")) {
					date=date.substring(0,8)+value+date.substring(10);
				} else if (originalKey.startsWith("hhmm:")) {
					// A four-character hhmm such as "9:30" is padded to "09:30" so it fills
					// positions 11 to 16 exactly.
					if (4==value.length()) {
						value="0"+value;
					}
					date=date.substring(0,11)+value+date.substring(16);
				} else if (originalKey.startsWith("hour:")) {
					date=date.substring(0,11)+value+date.substring(13);
				} else if (originalKey.startsWith("minute:")) {
					date=date.substring(0,14)+value+date.substring(16);
				} else {
					continue; // bad pseudocal
				}
				dest.put(key,date);
			}
			if (key.equalsIgnoreCase("feature")) {
				containFeatureKey = true;
			}
		}

		if (containFeatureKey) {

			Object obj = map.get("feature");

			if (obj instanceof  String[]) {

				// A "feature" value that holds '=' is split at its first '='. Example: "a=b"
				// becomes the key "feature=a" with value ["b"], and the third pass later turns
				// that key into feature = ["a"].
				String feature = ((String[])obj)[0]; // feature will be of form feature=webcam&webcamid=8374624
				if (feature.indexOf("=") > 0) {
					String newKey = "feature=" + feature.substring(0, feature.indexOf("="));
					String newValue = feature.substring(feature.indexOf("=") + 1);
					map.put(newKey, new String[]{newValue});
					map.remove("feature");
					isComplex = true;
				}
			}

		}
		if (!isComplex)
			return new ActionRequest(map,ctx);
		// First pass result: composed dates are written into the map as single-value parameters
		// under their plain names.
		it = dest.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			map.put((String)e.getKey(),new String[]{(String)e.getValue()});
		}
		dest = new TreeMap();

		// Second pass: "default:name" supplies a value only when name is absent or its first value
		// is empty; "override:name" always replaces it. Results are applied after the scan so the
		// map is not changed while being iterated.
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String originalKey = key;
			int colon = key.indexOf(':');
			if (colon >= 0) {
				key=key.substring(colon+1);
				if (originalKey.startsWith("default:")) {
					String[] old = map.get(key);
					if (null==old || 0==old[0].length()) {
						dest.put(key,map.get(originalKey));
					}
				} else if (originalKey.startsWith("override:")) {
					String[] value = map.get(originalKey);
					dest.put(key,value);
				}
			}
		}
		if (dest.size()>0)
			map.putAll(dest);

		dest = new TreeMap();
		// Third pass splits composite keys "n1=v1,n2=v2" into separate parameters, each value
		// collected on a Param under its name. Example: key "a=1,b=2" yields a = ["1"] and b =
		// ["2"]; the comma is searched again in the shrinking remainder on each round.
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String originalKey = key;
			if (key.indexOf(':')>=0) {
				continue;
			}
			int equal = key.indexOf('=');
			while (equal >= 0) {
				int comma = key.indexOf(',');
				int stop = comma<0?(key.length()):comma;
				Param p = (Param)dest.get(key.substring(0,equal));
				if (null == p) {
					p = new Param();
					p.name=key.substring(0,equal);
					dest.put(p.name,p);
				}
				p.realNames.add(key);
				// A key ending in '+' adds a time offset to another parameter's date. For
				// "end=start+", src is "start"; the key's own value is read as hours at positions
				// 11-13 and minutes at 14-16. Example: start 10:00 with "2000-01-01T01:30:00.000"
				// gives end 11:30 in the context time zone. The rest of such a key is not parsed.
				if (key.endsWith("+")) {
					// convert to Date
					String src = key.substring(equal+1,stop-1);
					String[] dateArray = map.get(src);
					if (null == dateArray) {
						throw new Exception("'"+src+"' does not exist in parameter list.");
					}
					long date = Row.toDate(dateArray[0],ctx.getTimezone()).getTime();
					String delta = map.get(originalKey)[0];
					date += (Integer.parseInt(delta.substring(11,13))*(60*60*1000));
					date += (Integer.parseInt(delta.substring(14,16))*(60*1000));				
					p.values.add(Row.toISO8601(date,ctx.getTimezone(),true));
					break;
				}
				p.values.add(key.substring(equal+1,stop)); // the value
				key=(comma<0)?"":key.substring(comma+1);
				equal=key.indexOf('=');
				// A trailing bare name after the last pair, longer than one character, takes the
				// submitted value of the whole composite key, which must have exactly one value.
				// Example: "a=1,go" with value "x" adds go = ["x"].
				if (equal<0 && key.length()>1) {
					p = (Param)dest.get(key);
					if (null == p) {
						p = new Param();
						p.name=key;
						dest.put(p.name,p);
					}
					String[] original = map.get(originalKey);
					if (original.length!=1) {
						throw new Exception("'"+originalKey+"' cannot appear more than once as a parameter.");
					}
					p.values.add(original[0]);
					p.realNames.add(originalKey);
				}
			}
		}

		// Each Param becomes one map entry; realNames keeps the composite keys it came from, so
		// later code can trace a value back to the submitted parameter name.
		it = dest.values().iterator();
		while (it.hasNext()) {
			Param p = (Param)it.next();
			map.put(p.name,p.values.toArray(new String[0]));
			realNames.put(p.name, p.realNames.toArray(new String[0]));
		}
		return new ActionRequest(map, realNames, ctx);
	}

	/**
	 * Accumulator for one parameter built from composite keys: its values in the order found and
	 * the raw keys that supplied them.
	 */
	static class Param {
		String name;
		List<String> values = new LinkedList<String>();
		List<String> realNames = new LinkedList<String>();
	}

	@Override
	public ActionResponse execute(Context ctx,ActionRequest req) throws Exception {
		ActionResponse resp = new ActionResponse();
		Feature feature = requestHandler.getFeature(ctx,req,m_feature);
		// does Feature have action/redirect
		// first process mapping/defaults.
		// if we determine this was wrong, specify new feature, redirect there
		// else: do these actions
		if (ConfigProperty.consoleRequestsFromConsoleOnly && feature.isConsole && !ctx.getCallerName().equals("console")) {
			logger.info("Console features can only be called from the console.");
			throw new Exception("Invalid Port");
		}
		List<ActionRequest> reqs = new LinkedList<ActionRequest>();
		List<String> actions = new LinkedList<String>();

		Iterator<Feature.Action> actionIterator = feature.actions.iterator();
		while ( actionIterator.hasNext() ) {
			Feature.Action action = actionIterator.next();
			actions.add(action.name);

			Map m = null, realNames = null;
			// Actions with fixed values or mappings get a copied map: fixed values are laid over
			// the request, then each mapping copies the value of its source parameter into the
			// target key, or removes the target key when the source is absent. The source name is
			// recorded as the target's real name.
			if (action.mappings.size()>0 || action.values.size()>0) {
				Map original = req.getMap();
				m = new HashMap(original);
				m.putAll(action.values);
				Iterator mappingIterator = action.mappings.entrySet().iterator();
				while (mappingIterator.hasNext()) {
					Map.Entry e = (Map.Entry)mappingIterator.next();
					String[] v = (String[])original.get(e.getValue());
					if (null==v) {
						m.remove(e.getKey());
					} else {
						m.put(e.getKey(),v);

						if(null == realNames) {
							realNames = new HashMap();
						}
						realNames.put(e.getKey(),new String[] {(String) e.getValue()});
					}
				}
				// Mapping real names are added first and the request's own real names are applied
				// over them, so on a shared key the request's entry wins.
				if (null != realNames) {
					if (req.getRealNames() != null) {
						realNames.putAll(req.getRealNames());
					}
				} else {
					realNames = req.getRealNames();
				}
			}else{ //no mapping for this action
				if(action.updateRequest) {
					ctx.dispatch(action.name,req,resp,false);
					actions.remove(action.name);
					continue;
				}

				// Without mappings or values the action gets a copy of the incoming request.
				reqs.add(new ActionRequest(req));
				continue;
			}

			ActionRequest newReq = new ActionRequest(m, realNames, ctx, req);
			// if this is a redirect type, we should dispatch now
			if (action.updateRequest) {
				ctx.dispatch(action.name,newReq,resp,false);
				actions.remove(action.name);
			} else {
				// the new request will be used for dispatch
				reqs.add(newReq);
			}
		}
		if (feature!=null) {
			ctx.setIsRequestFromUI(true);
		}

		ActionDispatcher.dispatch(actions,ctx,reqs,resp);

		return resp;
	}
	
/**
 * Sends a logged-in user straight to a redirect-url when an msid-token is present, the action
 * status is "ok" and the target host is allowed. Both values come from request parameters first,
 * else from the query of the decoded "next" URL.
 */
private void performOutlookRedirection(Context ctx, HttpServletRequest rreq, ActionResponse aresp,
		HttpServletResponse resp) throws Exception {
	String msToken = rreq.getParameter("msid-token");
	String redirectUrl = rreq.getParameter("redirect-url");
	//if msid-token & redirect-url is empty check in next one
	if(StringUtils.isNotEmpty(rreq.getParameter("next"))) {
		// "next" is taken as a path: the context's protocol prefix is prepended before decoding
		// and parsing it as a URL.
		URL url = new URL(URLDecoder.decode(ctx.getProto() + rreq.getParameter("next"), "UTF-8"));
		String query = url.getQuery();
		if (StringUtils.isNotEmpty(query)) {
			
			Map<String, String> params = new HashMap<>();
			
			for (String param : query.split("&")) {
				// A query pair with no '=' has no second element and is read with an empty value.
				String pair[] = param.split("=");
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
				params.put(key, value);
			}

			if(params.containsKey("msid-token") && StringUtils.isEmpty(msToken)) {
				msToken = params.get("msid-token");
			}
			if(params.containsKey("redirect-url") && StringUtils.isEmpty(redirectUrl)) {
				redirectUrl = params.get("redirect-url");
			}
		}
	}
	boolean containsHostedUrl = false;
	boolean isOwnHost = false;
	String redirectHost = null;
	// Only http and https targets yield a host; a malformed URL is logged and leaves redirectHost
	// null, which blocks the redirect below.
	if (StringUtils.isNotEmpty(redirectUrl)) {
		try {
			URL target = new URL(redirectUrl);
			if ("http".equalsIgnoreCase(target.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol())) {
				redirectHost = target.getHost();
			}
		} catch (MalformedURLException e) {
			logger.warn("Invalid outlook redirect url: " + redirectUrl);
		}
	}
	//if hosted url
	if(StringUtils.isNotEmpty(ConfigProperty.outlookHostedUrl) && StringUtils.isNotEmpty(redirectHost)) {
		String outlookHostedUrls[] = ConfigProperty.outlookHostedUrl.split(",");
		for (String url : outlookHostedUrls) {
			containsHostedUrl = containsHostedUrl || redirectHost.equalsIgnoreCase(hostOf(url));
		}
	}
	if (StringUtils.isNotEmpty(redirectHost) && ctx.getHost() != null) {
		isOwnHost = redirectHost.equalsIgnoreCase(hostOf(ctx.getHost()));
	}

	if (aresp.getStatus().getCode().equals("ok") && StringUtils.isNotEmpty(msToken)
			&& StringUtils.isNotEmpty(redirectHost) && (containsHostedUrl || isOwnHost)) {
		if(ctx.isLoggedIn(false)) {
			resp.sendRedirect(redirectUrl);
		}
	}
}

	/**
	 * Returns the host part of a URL or of a bare "host[:port][/path]" string. Example:
	 * "h:8443/app" is not a valid URL, so the path and then the port are cut, giving "h".
	 * Bracketed IPv6 literals keep their colons.
	 */
	private static String hostOf(String value) {
		String host = value.trim();
		try {
			host = new URL(host).getHost();
		} catch (MalformedURLException e) {
			int slash = host.indexOf('/');
			if (slash >= 0) {
				host = host.substring(0, slash);
			}
			if (!host.startsWith("[")) {
				int colon = host.indexOf(':');
				if (colon >= 0) {
					host = host.substring(0, colon);
				}
			}
		}
		return host;
	}

	@Override
	protected void parseResponseInternal(Context ctx,ActionRequest req,ActionResponse aresp,HttpServletRequest rreq,HttpServletResponse resp) throws Exception {
		ctx.runQueuedActions();
		performOutlookRedirection(ctx, rreq, aresp, resp);
		// No-cache headers are skipped for downloads (a content-disposition attribute) and for
		// contexts marked cacheable.
		if (m_feature.attributes.get("content-disposition")==null && !ctx.isCacheable()) {
			resp.addHeader("Pragma","no-cache");
			resp.addHeader("Cache-Control","no-store, no-cache, must-revalidate, max-age=0, private");
			resp.addHeader("Expires","0");
		}
		if (m_feature.attributes.get("content-type")!=null)
			resp.setContentType(m_feature.attributes.get("content-type"));
		if (m_feature.attributes.get("content-disposition")!=null)
			resp.addHeader("Content-Disposition",m_feature.attributes.get("content-disposition"));

		Feature feature = null;
		// The feature is resolved again from the request, so a permitted "feature" override is
		// rendered instead of m_feature.
		feature = requestHandler.getFeature(ctx,req,m_feature);

		if (null == ctx.getCookie()) {
			BaseServlet.logoff(ctx, resp);
		}

		Id accountId = null;
		// Pages open to anonymous users get a null accountId here; later steps check for null
		// instead of failing.
		try {
			accountId = ctx.getAccount();
		} catch(StatusException.NoAccess.NoLogin e) {
			// It's ok for some pages- if we throw exception
			// here it causes all hell to break loose
		}

		// With an account off the console port, headers are set when forceXFrameOptions is true or
		// FeatureManager.isDisabled reports true for the account's frame-options feature. The
		// stored option defaults to SAMEORIGIN; ALLOWFROM without a URI falls back to SAMEORIGIN.
		// No account or the console port always gets SAMEORIGIN.
		if (ConfigProperty.enableXFrameOptions) {
		if (null != accountId && !ctx.isConsolePort()) {
			boolean enableXFrames = ConfigProperty.forceXFrameOptions ||  FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT);
			if (enableXFrames)	{
				// default policy for XFrames
				String allowFrom = SAMEORIGIN;
				String allowFromURI = null;
				try {
					Rows XFramesRows = null;
					try {
						XFramesRows = AccountDAL.getAccountXFramesInfo(ctx, accountId);
					} catch( StatusException.NoData nd ) {
						logger.warn("XFrames information unavailable for account!");
					}
					if (XFramesRows != null) {
						for (Iterator iter = XFramesRows.iterator(); iter.hasNext();) {
							Row XFramesRow = (Row)iter.next();
							if (XFramesRow.getString(AclField.FIELD_ID).equals(FieldName.AF_XFRAMES_OPTIONS))	{
								allowFrom = XFramesRow.getString(AclField.VALUE);
							}
							if (XFramesRow.getString(AclField.FIELD_ID).equals(FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI))	{
								allowFromURI = XFramesRow.getString(AclField.VALUE);
							}
						}
					}
				} catch( StatusException.NoData nd ) {
					logger.warn("XFrames information unavailable for account!");
				}

				// Example: a stored option "1" with URI u sends "ALLOW-FROM u" and
				// "frame-ancestors 'self' u"; any value other than the two constants sends neither
				// header.
				if(allowFrom.equals(ALLOWFROM)) {
					if(allowFromURI==null) {
						allowFrom=SAMEORIGIN;
					}
					else {
						resp.setHeader("X-FRAME-OPTIONS", "ALLOW-FROM "+allowFromURI);
						resp.setHeader("Content-Security-Policy", "frame-ancestors 'self' "+allowFromURI);
					}
				}
				if (allowFrom.equals(SAMEORIGIN)) {
					resp.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
					resp.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
				}
			}
		}
		// for console port we should set X-FRAMES
		else {
			resp.setHeader("X-FRAME-OPTIONS","SAMEORIGIN");
			resp.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
		}
		}
		// If CSP flag is enabled then add the header
		if(ConfigProperty.contentSecurityPolicyFlag > 0) {
			String cspHeader = "Content-Security-Policy-Report-Only";
			if(ConfigProperty.contentSecurityPolicyFlag == 2) {
				cspHeader = "Content-Security-Policy";
			}
			// get the header policy
			String cspHeaderPolicy = CSPHandler.getInstance().getCSPHeader();
			if(!cspHeaderPolicy.isEmpty()) {
				resp.addHeader(cspHeader, cspHeaderPolicy);
			}
		}
		if (ConfigProperty.enableXSSProtection) {
			resp.setHeader("X-XSS-Protection","1; mode=block");
		}
		if (ConfigProperty.enableXContentNosniff) {
			resp.setHeader("X-Content-Type-Options","nosniff");
		}
		if (ConfigProperty.enableNoIndexTag) {
			resp.setHeader("X-Robots-Tag","none");
		}
		String loginUrl = null;
		boolean autoRedirect = false;
		boolean accountLevelSAMLValue = false;
		try {
			if (!aresp.contains("common"))
			{
				aresp.add("common",ctx);

			}
			if (!aresp.contains("locales"))
			{
				aresp.add(LocalizationPrefs.getLocales());
			}
			// returnParams is a copy of the request exposed to the XSL templates as "params".
			// Password and passcode fields are replaced with "xxxx" so their values never reach
			// the rendered page.
			ActionRequest returnParams = new ActionRequest(req);
			if(returnParams.contains("password")) {
				returnParams.set("password", "xxxx");
			}
			if(returnParams.contains("meeting-passcode")) {
				returnParams.set("meeting-passcode", "xxxx");
			}			
			if(returnParams.contains("meeting-passcode-guest")) {
				returnParams.set("meeting-passcode-guest", "xxxx");
			}					
			if(returnParams.contains("meeting-passcode-reguser")) {
				returnParams.set("meeting-passcode-reguser", "xxxx");
			}
			if(returnParams.contains("recording-passcode")) {
				returnParams.set("recording-passcode", "xxxx");
			}			
			
			if(ctx.isMobileOnlyRequest() && ConfigProperty.htmlClientLaunchEnabled){
				returnParams.set("isMobileHTML", "true");
			}
			else{
				returnParams.set("isMobileHTML", "false");
			}		
			
			if(ctx.isTabletDeviceRequest() && ConfigProperty.htmlClientLaunchEnabled){
				returnParams.set("isTabletDeviceHTML", "true");
			}
			else{
				returnParams.set("isTabletDeviceHTML", "false");
			}			
			
			if (ConfigProperty.enableStandardViewOfflineMP4ConversionForWin) {
				returnParams.set("stdViewOfflineMp4ConversionWin", "true");
			} else {
				returnParams.set("stdViewOfflineMp4ConversionWin", "false");
			}
			if (ConfigProperty.enableStandardViewOfflineMP4ConversionForMac) {
				returnParams.set("stdViewOfflineMp4ConversionMac", "true");
			} else {
				returnParams.set("stdViewOfflineMp4ConversionMac", "false");
			}			
				
			returnParams.set("htmlRecordingPlayback", Boolean.toString(ConfigProperty.htmlRecordingPlaybackEnabled));
				
			if (ConfigProperty.htmlPDFJSLaunchEnabled) {
				returnParams.set("ishtmlPDFJSLaunch", "true");
			} else {
				returnParams.set("ishtmlPDFJSLaunch", "false");
			}
			if (ConfigProperty.newAppMobileLaunchWorkflowAndroid) {
				returnParams.set("newAppMobileLaunchWorkflowAndroid", "true");
			} else {
				returnParams.set("newAppMobileLaunchWorkflowAndroid", "false");
			}
			
			returnParams.set("appURLNewAndroidApp", ConfigProperty.appURLNewAndroidApp);
			returnParams.set("appURLNewIOSApp", ConfigProperty.appURLNewIOSApp);
			returnParams.set("appNewJoiningFlow", ConfigProperty.appNewJoiningFlow);
			
			if (ConfigProperty.newAppMobileLaunchWorkflowIOS) {
				returnParams.set("newAppMobileLaunchWorkflowIOS", "true");
			} else {
				returnParams.set("newAppMobileLaunchWorkflowIOS", "false");
			}
			returnParams.set("sanitizeConnectorsParam", ConfigProperty.sanitizeConnectorsParam);
			returnParams.set("enable-ncui", RequestHandler.isNCUIFlagEnableForAccount(ctx));
			returnParams.set("connect-central-public-asset-path", ConfigProperty.connectCentralPublicAssetPath);

			// Account-level SAML applies only when the global flag is on and the account's ACL
			// value is true; any failure reading it leaves the flag false.
			if (ConfigProperty.oktaAuthenticationEnabled) {
				Row accountLevelSAMLFeature = null;
				try {
					if (accountId != null) {
						accountLevelSAMLFeature = ACLDAL.getAclFieldValueById(ctx, accountId,FieldName.AF_SAML_FEATURE_ACCOUNT_LEVEL);
						accountLevelSAMLValue = accountLevelSAMLFeature.getBoolean("value");
					}
				} catch (Exception e) {
					logger.debug("Account Level SAML is not configured for this accont.");
				}
				if (accountLevelSAMLValue) {
					returnParams.set("isOktaAuthenticateEnabled", "true");
					Row idpDetail = null;
					if (accountId != null) {
						try {
							SAMLIDPProvider samlidpProvider = new SAMLIDPProvider(accountId);
							idpDetail = ctx.fetch(samlidpProvider);
							String domainName = idpDetail.getString(SAMLIDPProvider.SSO_DOMAIN);
							// A provider with a disabled date sets no login URL, leaving loginUrl
							// null so the auto-redirect in the catch block never fires.
							boolean isDisabled = idpDetail.getDate(SAMLIDPProvider.DISABLED) != null;
							autoRedirect = idpDetail.getBoolean(SAMLIDPProvider.AUTO_REDIRECT);
							if (!isDisabled) {
								SAMLTemplate samlRequest = new SAMLTemplate();
								loginUrl = samlRequest.getSPRedirectURL(idpDetail, rreq.getScheme(),rreq.getServerName(), null);
								// For mobile clients the version is read from the fifth
								// ';'-separated user-agent field, after its ':'. Example: " ver:
								// 3.7.1" gives major 3, minor 7, which is below 3.8, so the login
								// URL is URL-encoded; parse errors are logged and the URL stays as
								// built.
								if (ctx.isMobileRequest()) {
									String userAgent = null ;
									String[] clientInfo = null;
									try {
										userAgent = ctx.getUserAgent();
										clientInfo = userAgent.split(";");
										String mobileVersion = clientInfo[4].split(":")[1].trim();
										String[] parts = mobileVersion.split("\\.");
										int major = Integer.parseInt(parts[0]);
										int minor = Integer.parseInt(parts[1]);
										if (major < 3 || (major == 3 && minor < 8)) {
											loginUrl = URLEncoder.encode(loginUrl, "UTF-8");
										}
									} catch (Exception e) {
										logger.error("Exception caught in making login url for mobile client , e="+e+", userAgent="+userAgent+", parsed userAgent="+TextUtil.arrayToString(clientInfo));
									}
								}
								returnParams.set("oktaloginurl", loginUrl);
								returnParams.set("oktadomain", domainName);
								returnParams.set("ssoAutoRedirect", autoRedirect);
							}
						} catch (Exception e) {
							logger.info("SAML Configuration for this account is not connfigured for this account", e);
						}
					}
				} else {
					returnParams.set("isOktaAuthenticateEnabled", "false");
				}
			} else {
				returnParams.set("isOktaAuthenticateEnabled", "false");
			}

			// An unauthenticated context cannot be checked for SSL-only mode, so isSecure stays
			// false.
			boolean isSecure = false;
			try {
				isSecure = FeatureManager.sslOnlyApp(ctx.getAccount());
			} catch(StatusException.NoAccess.NoLogin e){
				logger.warn(e.getMessage());
			}

			if (isSecure) {
				returnParams.set("isSecure", "true");
			} else {
				returnParams.set("isSecure", "false");
			}

			String sameSite = ConfigProperty.cookieSameSite;
			returnParams.set("sameSite", sameSite);
			//set the broadcast control flag
			returnParams.set("broadcastControlEnableGlobal", ConfigProperty.broadcastControlEnableGlobal);
			returnParams.set("outlookEnabled", ConfigProperty.outlookEnabled);
			
			//added for username as emailid for SSO
			boolean emailSameAsLogin = true;
			try {
				if(accountId!=null ) {
					Row loginSameAsEmailRow = ctx.fetch(new AclField(accountId, FieldName.AF_LOGIN_SAME_AS_EMAIL));
					emailSameAsLogin = "yes".equals(loginSameAsEmailRow.getString(AclField.VALUE)) ? true :false;
				}
			}catch(Exception e){
				
			}
			returnParams.set("emailSameAsLogin", emailSameAsLogin);
			
			ActionResponse.Status status = aresp.getStatus();

			// A seminar move failure, or an "invalid" status with the large-session conflict
			// subcode, drops list-sco-id so the page does not reuse it.
			if (clearListScoId(returnParams, status)) {
				if (returnParams.contains("list-sco-id")) {
					returnParams.remove("list-sco-id");
				}
			}

			String connectHelpmapUse = ConfigProperty.connectHelpmapUse ? "true" : "false";
			returnParams.set("connectHelpmapUse", connectHelpmapUse);

			String helpFragment = rreq.getParameter("helpFragment");
			// The help fragment is echoed into the page only if ESAPI accepts it as a fragment
			// identifier, then prefixed with "#"; anything else becomes an empty string with a
			// warning.
			if (helpFragment != null
					&& ESAPI.validator().isValidInput("URLContext", helpFragment, "HTTPFragmentIdentifier", helpFragment.length(), false)) {
				returnParams.set("helpFragment", "#" + helpFragment);
			} else {
				returnParams.set("helpFragment", "");
				if(helpFragment != null) {
					logger.warn("Invalid fragment identifier: " + helpFragment);
				}
			}
			
			//Plug in to control old and new redirect window layout
			returnParams.set("useNewMeetingRedirectLayout", ConfigProperty.useNewMeetingRedirectLayout);			
			returnParams.set("enablePwdPoliciesForExistingUsers", ConfigProperty.enablePwdPoliciesForExistingUsers);			

			boolean isMarketAccount = AccountManager.isMarketoAccount(ctx, accountId);
			returnParams.set("isMarketoAccount", isMarketAccount);

			aresp.add("params",returnParams);

            // The idpauth row is added only when the IDP id lookup succeeds; NoData from that
            // lookup skips the block silently, while a missing provider name only leaves "name"
            // null.
            if (accountId != null && FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
				try {
					IDPDAL.getIdpIDFromAclField(ctx);
					Row IDPAuth = Row.emptyRow();
					IDPAuth.set("enabled", "true");
					String idpEndProviderName = null;
					try {
						idpEndProviderName = IDPDAL.getIdpEndProviderNameFromAclField(ctx);
					} catch (StatusException.NoData noData) {
					}
					IDPAuth.set("name", idpEndProviderName);
					IDPAuth.set(FieldName.AF_IDP_AUTHENTICATED_USER, ctx.isIDPAuthenticated());
					if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED)) {
                        IDPAuth.set("adobeconnect-managed-users-allowed", "true");
                    } else {
                        IDPAuth.set("adobeconnect-managed-users-allowed", "false");
                    }
					aresp.add("idpauth", IDPAuth);
				} catch (StatusException.NoData noIDPData) {
				}
			}

            // Rendering happens last, after every header is set; a RedirectException thrown here
            // is handled in the catch below.
            addXSLContent(ctx, req, aresp, rreq, resp, feature, accountId);

			if (logger.isDebugEnabled()) {
				logger.debug(resp.toString());
			}
			return;
		}catch (NavBuilder.RedirectException e) {
			NavBuilder.RedirectException redirect = e;
			// Up to ten passes; each internal redirect that throws again sets redirect and loops,
			// while the first external redirect ends the loop with break.
			int count = 10;
			boolean idpAuth = true;
			while (redirect!=null && count-->0) {
				// NoLogin handling runs before the redirect itself: a launch_url is forwarded to
				// the host of the first CAS discovery URL, keeping its path and query; otherwise
				// the IDP and SSO steps below may take over.
				if(aresp.getStatus() instanceof StatusException.NoAccess.NoLogin) {
					if (!ctx.isLoggedIn() && AccountManager.isMarketoAccount(ctx, accountId)) {
						String launchUrl = rreq.getParameter("launch_url");
						if (launchUrl != null && ConfigProperty.webRTCCASDiscoveryUrls.length > 0) {
							URL decodedLaunchUrl = new URL(URLDecoder.decode(launchUrl,"UTF-8"));
							String pathAndQuery = decodedLaunchUrl.getPath() + (decodedLaunchUrl.getQuery() != null ? "?" + decodedLaunchUrl.getQuery() : "");
							String nccUrlStr = ConfigProperty.webRTCCASDiscoveryUrls[0];
							URL nccUrl = new URL(nccUrlStr);
							String redirectUrl = nccUrl.getProtocol() + "://" + nccUrl.getHost() + pathAndQuery;
							resp.sendRedirect(redirectUrl);
							return;
						}
					}

					boolean guestsAllowed = false;
					if (aresp.contains("allowGuests")){
						// The allowGuests value is read by serialising the whole response to XML
						// and taking the text between its first open and close tags; only a
						// trimmed "true" counts.
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						XMLOutputHandler dh = new XMLOutputHandler(outputStream);
						aresp.parse(dh, true, true);
						String result = outputStream.toString();
						if ( result != null ) {
							int pos  =result.indexOf("<allowGuests>");
							int pos1 =result.indexOf("</allowGuests>");
							if ( pos > 0 && pos1 > 0 ){
								result = result.substring(pos+"<allowGuests>".length(),pos1);
								if (result.length() > 0 && result.trim().equalsIgnoreCase("true")) {
									guestsAllowed = true;
								}
							}
						}

					}

					if (!ctx.isLoggedIn()) {
						//If IDP auth disabled, display banner and back to connect
						//Check to display Connect Login SSO page
						//	can be displayed even when idp is disabled
						if (accountId != null && FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
							// IDP handling is skipped when managed users are flagged by isDisabled
							// or guests are allowed, unless the request carries idp-auth=true.
							// When skipped, idpAuth is false, which later lets
							// IllegalStateException from the redirect propagate.
							if ((FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED) || guestsAllowed) && !"true".equals(rreq.getParameter("idp-auth"))) {
								idpAuth = false;
							}
							if (idpAuth) {
								IDPHandler.getInstance().service(ctx, rreq, resp);
							}
						}
						// The relay URL keeps the original request URI and query so the user
						// returns to the same page after SSO login.
						if (shouldRedirectToIdp(ctx, req)
							&& 	accountLevelSAMLValue
							&&  loginUrl != null
							&&  autoRedirect
							) {
							try {
								StringBuilder relayUrl = new StringBuilder(rreq.getRequestURI());
								if(rreq.getQueryString() != null){
									relayUrl.append("?");
									relayUrl.append(rreq.getQueryString());
								}
								String ssoLoginUrl = SAMLTemplate.getUrlwithRelay(loginUrl,relayUrl.toString());
								BaseServlet.sendRedirect(resp, ssoLoginUrl);
							}
							catch(UnsupportedEncodingException ex) {
								logger.error("Unable to encode saml relay url in utf-8",ex);
							}
						}
					}
				}
				// Internal redirect: the target feature's handler runs in this same request and
				// its response map and status are merged into aresp. The original status is kept
				// as the display status so the page can still show the earlier error.
				if (redirect.isInternal) {
					HTMLHandler h = (HTMLHandler)(RequestHandler.getHandler(ctx,redirect.feature.path,rreq));
					Feature redirectFeature = requestHandler.getFeature(ctx,null,redirect.feature);
					if (req.contains("feature"))
						req.remove("feature");
					ActionResponse newResponse;
					// isNewRequest runs the target with parameters parsed from the redirect path's
					// query; otherwise the current request is reused with its "feature" parameter
					// removed so it cannot override the target.
					if (!redirect.isNewRequest) {
						newResponse = h.execute(ctx,req);
					} else {
						Map<String, String[]> newRequestParameterMap = getParameterMapFromPath(redirect.path);
						ActionRequest newRequest = parseRequest(ctx, newRequestParameterMap);
						newResponse = h.execute(ctx,newRequest);
					}

					replaceCookieIfNeeded(ctx, rreq, resp);

					ActionResponse.Status originalStatus = aresp.getStatus();
					try {
						aresp.frameworkGetResponseMap().putAll(newResponse.frameworkGetResponseMap());
						aresp.setStatus(newResponse.getStatus());
						aresp.setDisplayStatus(originalStatus); // display page error for previous page info
						addXSLContent(ctx, req, aresp, rreq, resp, redirectFeature, accountId);
						redirect = null;
					}
					catch(NavBuilder.RedirectException ex) {
						redirect = ex;
					}
					continue;
				}
				String path = redirect.path;

				// Example: path "/a?b=1" with token t becomes "/a?b=1&OWASP_CSRFTOKEN=t"; a path
				// that already names the token is left alone.
				if(ConfigProperty.csrfTokenProtection && ConfigProperty.csrfTokenOnRedirect) {
					String tokenParam = ctx.getCsrfToken();
					if(!path.contains("OWASP_CSRFTOKEN") && StringUtils.isNotEmpty(tokenParam)) {
						path += String.format("%s%s=%s", path.contains("?") ? "&" : "?","OWASP_CSRFTOKEN", tokenParam);
					}else{
						logger.debug("No token for redirection");
					}
				}

				// Paths without a content-server prefix, or with a prefix whose target is not
				// allowed, are treated as paths on this host.
				if (!(redirect.path.startsWith(CQ_AUTH_PREFIX)
						|| redirect.path.startsWith(AEM_AUTH_PREFIX)
						|| redirect.path.startsWith(AEM_PUB_PREFIX)
						|| redirect.path.startsWith(CQ_PUB_PREFIX))
						|| !isDomainRedirectionAllowed(redirect.path)) {
					// Redirecting to the page being rendered would loop, so the site root is used
					// instead.
					if (path.equals(feature.path)) {
						logger.info("Redirect loop at "+path);
						path="/";
					}
					if (path.indexOf("#lang#")!=-1) {
						path=TextUtil.replace(path,"#lang#",ctx.getLanguage());
						if (path.indexOf("/go/breeze_campaign_tracking_technote_zh-cn")!=-1) {
							path=TextUtil.replace(path,"technote_zh-cn","technote_cn");
						} else if (path.indexOf("/go/breeze_campaign_tracking_technote_pt-br")!=-1) {
							// Portuguese is plain locale - not for Brazil
							// It is going to a Brazil page so replace
							path=TextUtil.replace(path,"technote_pt-br","technote_br");
						}
					}
					// Any failure while checking the path falls back to the root, logging the
					// original redirect.
					try {
						path = validateAndScrubPath(ctx, path);
					} catch(Exception scrubEx){
						logger.error(redirect.getMessage(),redirect);
						path="/";
					}
					// Removes a code parameter and its trailing '&'. Example: "/x?code=abc&y=1"
					// becomes "/x?y=1"; "/x?y=1&code=abc" becomes "/x?y=1&" since the cut starts
					// after the separator.
					if (accountId != null && FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
						int idx1 = path.indexOf("?code=");
						idx1 = idx1 == -1 ? path.indexOf("&code=") : idx1;
						if (idx1 != -1) {
							int idx2 = path.indexOf('&', idx1 + 1);
							if (idx2 == -1) {
								idx2 = path.length();
							}
							else {
								idx2++;
							}
							StringBuffer pathBuf = new StringBuffer(path.toString());
							StringBuffer updatedPathBuf = pathBuf.delete(idx1 + 1, idx2);
							path = updatedPathBuf.toString();
						}
					}
					OktaUtils.sendRedirectToOkta(ctx, rreq, resp);
					try {
						// The path is resolved against the context's protocol and host. JSON
						// data-only requests get the status plus target path as data instead of an
						// HTTP redirect.
						URL url= new URL(new URL(ctx.getProto()),path);
						if (isDataOnlyRequestForNCUI(rreq)) {
							sendStausWithHandlerToNCUI(resp, aresp.getStatus(), path);
						} else {
							BaseServlet.sendRedirect(resp, url.toString());
						}
					} catch (IllegalStateException e1) {
						if (!idpAuth) {
							throw e1;
						}
					}
				} else {
					String aemPath;

					// The prefix is stripped, the rest URL-decoded and appended to the matching
					// configured server base. Example: "cq-pub:%2Fcontent%2Fp" becomes
					// cqPublishServerURL + "/content/p".
					if(redirect.path.startsWith(AEM_AUTH_PREFIX)) {
						aemPath = ConfigProperty.aemAuthorServerURL + URLDecoder.decode(redirect.path.substring(AEM_AUTH_PREFIX.length()), "UTF-8");
					} else if(redirect.path.startsWith(AEM_PUB_PREFIX)) {
						aemPath = ConfigProperty.aemPublishServerURL + URLDecoder.decode(redirect.path.substring(AEM_PUB_PREFIX.length()), "UTF-8");
					} else if(redirect.path.startsWith(CQ_AUTH_PREFIX)) {
						aemPath = ConfigProperty.cqAuthorServerURL + URLDecoder.decode(redirect.path.substring(CQ_AUTH_PREFIX.length()), "UTF-8");
					}
					else {
						aemPath = ConfigProperty.cqPublishServerURL + URLDecoder.decode(redirect.path.substring(CQ_PUB_PREFIX.length()), "UTF-8");
					}
											
					
					aemPath = appendConnectCookie(ctx, aemPath);

					URL aemUrl = new URL(aemPath);
					BaseServlet.sendRedirect(resp, aemUrl.toString());
				}
				break;
			}
			// Reached after the loop; a spent counter is reported as InternalError carrying the
			// last redirect.
			if (count<=0) {
				logger.info("Too many redirects.");
				throw new StatusException.InternalError(redirect);
			}
		}
		catch(Exception ex) {

			// Every other failure is logged, with the stack trace only at debug level, and
			// rethrown to the caller.
			if(logger.isDebugEnabled()){
				logger.info("XSLT.transform exception: "+ex.getMessage(),ex);
			}else{
				logger.info("XSLT.transform exception: "+ex.getMessage());
			}
			throw ex;
		}
	}

	/**
	 * Connect-app requests redirect unless mode is "xml"; other requests redirect unless they are
	 * mobile or carry sso=false.
	 */
	private boolean shouldRedirectToIdp(Context ctx,ActionRequest req)
			throws StatusException.Invalid {
		//This additional condition is added as Connect App does not accept HTML html content
		//Fix done to prevent Okta login page comes when add user button is pressed on Active users page
		if ( ctx.getIsConnectApp() && (!req.getMap().containsKey("mode") || !req.getMap().get("mode")[0].equalsIgnoreCase("xml"))) {
			return true;
		}
		return !ctx.getIsConnectApp() && !ctx.isMobileRequest() && (!req.contains("sso") || req.getBoolean("sso"));
	}

	private void addXSLContent (Context ctx, ActionRequest req, ActionResponse aresp,
								   HttpServletRequest rreq, HttpServletResponse resp, Feature feature, Id accountId) throws Exception {
		// Data-only NCUI requests render the feature's dataTemplate into a buffer and return it as
		// JSON converted from the XML; others stream the normal template straight into the servlet
		// response. The elapsed time is added to the context's DB statistics.
		long xslTransformStartTime = System.currentTimeMillis();
		if (isDataOnlyRequestForNCUI(rreq)) {
			// Response for NCUI will be JSON
			resp.setContentType("application/json; charset=UTF-8");

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			XSLT.transform(aresp, req, new NavBuilder(ctx,feature,accountId), feature.dataTemplate,new XSLT.UTF8OutStreamDestination(outputStream));
			JSONObject xmlToJsonObj = XML.toJSONObject(new String(outputStream.toByteArray(), StandardCharsets.UTF_8));
			resp.getOutputStream().write(xmlToJsonObj.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			NavBuilder nb = new NavBuilder(ctx,feature,accountId);
			// Post-link tagging is switched on for LCUI requests only.
			nb.setTagPostLinks(RequestHandler.isRequestForLCUI(rreq));
			XSLT.transform(aresp, req, nb, feature.template,new XSLT.UTF8ServletDest(resp));
		}
		ctx.getDBStatsCollector().addXslTransformTime(System.currentTimeMillis() - xslTransformStartTime);
	}

	private boolean isDataOnlyRequestForNCUI(HttpServletRequest req) {
		return requestHandler == RequestHandler.NCUI && RequestHandler.isDataOnlyRequest(req);
	}

	/**
	 * Writes a JSON body equivalent to results holding the status and an ncui-handler element
	 * whose path attribute is the redirect target, letting the client navigate itself.
	 */
	private void sendStausWithHandlerToNCUI(HttpServletResponse resp, ActionResponse.Status originalStatus,
			String path) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DocumentHandler docHandler = new XMLOutputHandler(outputStream);
		docHandler.startDocument();
		docHandler.startElement("results", ActionResponse.Atts.NONE);
		originalStatus.parse(docHandler, false);
		docHandler.startElement("ncui-handler", new ActionResponse.Atts(new String[] { "path" }, new String[] { path }));
		docHandler.endElement("ncui-handler");
		docHandler.endElement("results");
		docHandler.endDocument();
		
		JSONObject xmlToJsonObj = XML.toJSONObject(new String(outputStream.toByteArray(),
				StandardCharsets.UTF_8));
		resp.getOutputStream().write(xmlToJsonObj.toString().getBytes(StandardCharsets.UTF_8));
		
		// Response for NCUI will be JSON
		resp.setContentType("application/json; charset=UTF-8");
	}

	private String validateAndScrubPath(Context ctx, String path) throws Exception {
		if (path.contains("\\")) {
			// Uses a regular expression replacement
			path=path.replaceAll("\\\\","/");
		}
		URL ctxUrl=new URL(ctx.getProto());
		URL url = new URL(new URL(ctx.getProto()),path);
		boolean bypassHostCheck = false;
		if (ConfigProperty.cqPublishServerURL != null && !ConfigProperty.cqPublishServerURL.isEmpty() && (new URL(ConfigProperty.cqPublishServerURL).getHost().equals(url.getHost()))) {
			bypassHostCheck = true;
		}
		if (!url.getHost().equalsIgnoreCase(ctxUrl.getHost()) && !bypassHostCheck) {
			logger.info("redirect to an invalid external domain: "+path);
			path="/";
		}
		return path;
	}

	/**
	 * Reads the query after the first '?' into a map without URL-decoding. Pairs must split into
	 * exactly two parts on '='; repeated keys gather values in order. Example: "/f?a=1&a=2&b"
	 * gives a = ["1","2"] and drops b.
	 */
	private static Map<String, String[]> getParameterMapFromPath(String path){
		Map<String, String[]> resultMap = new HashMap();
		Map<String, List<String>> parameterMap = new HashMap();
		if(path.indexOf('?') >= 0) {
			String[] paramPairs = path.substring(path.indexOf('?') + 1).split("&");
			for (String paramPair : paramPairs) {
				String[] paramPairArray = paramPair.split("=");
				if (paramPairArray.length == 2) {
					String key = paramPairArray[0];
					String value = paramPairArray[1];
					List<String> valueList;
					if (!parameterMap.containsKey(key)) {
						valueList = new ArrayList<>(Arrays.asList(value));

					} else {
						valueList = parameterMap.get(key);
						valueList.add(value);
					}
					parameterMap.put(key, valueList);
					resultMap.put(key, valueList.toArray(new String[0]));
				}
			}
		}
		return resultMap;
	}

	private static boolean clearListScoId(ActionRequest returnParams, ActionResponse.Status status) {
		// Clear list-sco-id in few cases like where we dont move scos for large sessions
		boolean largeSessionConflict = status.getSubcode() != null ?
										status.getCode().equalsIgnoreCase("invalid")
										&& status.getSubcode().equalsIgnoreCase("seminar-move-large-session-conflict")
										: false;

		return (status.getCode().equalsIgnoreCase("seminar-move-error") || largeSessionConflict);
	}

	// We call this method to check if a domain redirection needs to be done or not
	public static boolean isDomainRedirectionAllowed(String path) {
		
		String url="";
		if (path.startsWith(CQ_AUTH_PREFIX))
		{
			url=path.substring((CQ_AUTH_PREFIX).length());
			
		}
		else if (path.startsWith(CQ_PUB_PREFIX))
		{
			url=path.substring((CQ_PUB_PREFIX).length());
			
		}else if (path.startsWith(AEM_AUTH_PREFIX))
		{
			url=path.substring((AEM_AUTH_PREFIX).length());
		}
		else {
			url=path.substring((AEM_PUB_PREFIX).length());
		}
		
		if(!url.startsWith(CQ_CONTENT_PATH_START) && !url.startsWith(AEM_RESPONSIVE_CONTENT_PATH_START))
			return false;
		
		return true;
	}
	
	/**
	 * Uses the context's session cookie, or a newly generated one when none is set, and adds it
	 * only when enableCQParameterAuth is on.
	 */
	public static String appendConnectCookie(Context ctx, String cqPath) throws Exception {
		
		if (ConfigProperty.enableCQParameterAuth)
		{

			String cookieValue = ctx.getCookie() != null ? ctx.getCookie() : BaseServlet.generateSessionCookie();
			
			cqPath = appendConnectCookie(ctx,cqPath,cookieValue);
			
		}
		return cqPath;
	}
	
	public static String appendConnectCookie(Context ctx, String cqPath, String cookieValue ) throws Exception {
		
		if (ConfigProperty.enableCQParameterAuth)
		{

			// Inserts connect-session so it stays in the query: appended with '?' when there is no
			// '?' or '#'; placed before the fragment when '#' comes first. Example:
			// "/content/p#top" becomes "/content/p?connect-session=v#top", and "/content/p?x=1"
			// becomes "/content/p?connect-session=v&x=1".
			int hashIndex = cqPath.indexOf('#');
			int questionMarkIndex  = cqPath.indexOf('?');
			
			if(hashIndex<0 && questionMarkIndex< 0 )
				cqPath = cqPath+"?connect-session="+cookieValue;
			else if (hashIndex> 0
					&& (questionMarkIndex< 0 || hashIndex < questionMarkIndex))
			{
				cqPath= cqPath.substring(0,hashIndex)+"?connect-session="+cookieValue+cqPath.substring(hashIndex);
			}
			else
			{
				cqPath= cqPath.substring(0,questionMarkIndex+1)+"connect-session="+cookieValue+"&"+cqPath.substring(questionMarkIndex+1);
			}
			
		}
		return cqPath;
	}

	@Override
	protected void deleteRedundantCookie(Context ctx, HttpServletResponse resp) throws Exception {
		BaseServlet.deleteRedundantCookie(ctx, resp);
	}

}
