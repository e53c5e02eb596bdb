/*
 * Maps configured features to servlet handlers and serves feature requests by running actions and
 * rendering the result through an XSLT template. initialize reads the feature definitions and
 * builds a fresh handler table. An html feature is keyed by its path; the other protocols are
 * keyed by truePath and wrapped around an HTMLHandler. The table is then published to BaseServlet
 * together with static id and truePath lookups. service applies zone, account and POST rules,
 * parseRequest rewrites raw parameters into an ActionRequest, execute dispatches the feature's
 * actions, and parseResponseInternal sets headers, adds echoed parameters and transforms. A
 * NavBuilder.RedirectException from the transform is resolved by rendering another feature
 * internally or by an HTTP redirect, for at most ten rounds.
 */
package com.lanvadex.airspeed.servlet;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.IDPDAL;
import com.adobe.connect.dal.SAMLIDPDAL;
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
import com.lanvadex.airspeed.servlet.ui.ConfigReader;
import com.lanvadex.airspeed.servlet.ui.Feature;
import com.lanvadex.airspeed.servlet.ui.NavBuilder;
import com.lanvadex.airspeed.servlet.ui.XSLT;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.saml.samltemplateinterface.GetSAMLFactory;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.okta.util.OktaUtils;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.util.ParameterMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

/**
 * One instance serves one feature; the reload instance has no feature and only rebuilds the
 * configuration.
 */
public class HTMLHandler extends Handler {
  private final static Logger logger = LogManager.getLogger(HTMLHandler.class);

  /**
   * Redirect paths starting with this prefix are sent to the CQ author server URL.
   */
  private static final String CQ_AUTH_PREFIX = "cq-auth:";
  /**
   * Redirect paths starting with this prefix are sent to the CQ publish server URL;
   * isDomainRedirectionAllowed treats any path without the author prefix as having this one.
   */
  private static final String CQ_PUB_PREFIX = "cq-pub:";
  /**
   * After its prefix is stripped, a CQ redirect path must start with this segment to be followed.
   */
  private static final String CQ_CONTENT_PATH_START = "/content";

  /**
   * Feature id with its leading "feature=" removed, mapped to the feature; getFeature reads it for
   * request overrides. Null until initialize has run, and replaced whole on each reload.
   */
  private static Map<String, Feature> m_ids = null;
  /**
   * truePath of each loaded feature mapped to the feature, rebuilt and replaced together with
   * m_ids.
   */
  private static Map<String, Feature> m_truePaths = null;
  /**
   * The feature this handler renders; null only for the reload handler.
   */
  public final Feature m_feature;
  /**
   * True only for the handler registered at /system/reload, which re-reads the configuration
   * instead of rendering.
   */
  private final boolean m_reload;

  /**
   * Stored value of the account's x-frames option field that selects same-origin framing.
   */
  private static final String SAMEORIGIN = "0";
  /**
   * Stored value of the account's x-frames option field that selects framing by the allow-from
   * URI.
   */
  private static final String ALLOWFROM = "1";

  public HTMLHandler(Feature feature) {
    m_feature = feature;
    m_reload = false;
  }

  /**
   * Borrows the feature of the handler already registered under this name, so that handler must
   * exist and be an HTMLHandler; otherwise a RuntimeException or ClassCastException ends
   * construction.
   */
  public HTMLHandler(String name) {
    HTMLHandler h = (HTMLHandler) BaseServlet.getHandler(name);
    if (null == h) {
      throw new RuntimeException("Must define feature '" + name + "'.");
    }
    m_feature = h.m_feature;
    m_reload = false;
  }

  /**
   * Only initialize calls this, when XSL caching is off, to create the reload endpoint.
   */
  private HTMLHandler(boolean reload) {
    m_feature = null;
    m_reload = reload;
  }

  public static void initializeRootImportsAndLanguages() throws Exception {
    ConfigReader.initializeRootImportsAndLanguages();
  }

  /**
   * Synchronized so concurrent reloads cannot interleave their table swaps. Work happens on a copy
   * of the current handler map, so handlers that are not features stay registered and requests
   * keep using the old table until the single assignment below. Returns whatever ConfigReader
   * wrote into the builder, which the reload page prints.
   */
  public static synchronized String initialize() throws Exception {
    StringBuilder sb = new StringBuilder();
    List<Feature> features = ConfigReader.initialize(true, sb);

    Map<String, Handler> handlers = new HashMap<String, Handler>(BaseServlet.m_handlers);
    Map<String, Feature> ids = new HashMap<String, Feature>();
    Map<String, Feature> truePaths = new HashMap<String, Feature>();
    for (Iterator<Feature> i = features.iterator(); i.hasNext();) {
      Feature f = (Feature) i.next();
      // Drops the first eight characters, so an id of "feature=home" is looked up later as "home".
      ids.put(f.id.substring("feature=".length()), f);
      truePaths.put(f.truePath, f);
      if ("html".equals(f.protocol)) {
        // A skin html feature never replaces a handler already at its path, including one left
        // from an earlier load, since the map starts as a copy; any other html feature overwrites
        // the entry.
        if (handlers.containsKey(f.path) && f.skin) {
          continue;
        }
        handlers.put(f.path, new HTMLHandler(f));
      } else if ("rsync".equals(f.protocol)) {
        handlers.put(f.truePath, new RsyncHandler(new HTMLHandler(f)));
      } else if ("xml".equals(f.protocol)) {
        handlers.put(f.truePath, new XMLHandler(new HTMLHandler(f)));
      } else if ("csv".equals(f.protocol)) {
        handlers.put(f.truePath, new CSVHandler(new HTMLHandler(f)));
      } else if ("content".equals(f.protocol)) {
        handlers.put(f.truePath, new ContentHandler(new HTMLHandler(f), f.attributes.get("path")));
      } else {
        // Throwing here leaves BaseServlet.m_handlers and both lookup maps as they were, because
        // nothing is published until after the loop.
        throw new Exception("Unknown protocol '" + f.protocol + "' in feature '" + f.path + ".'");
      }
    }

    // The reload endpoint exists only when XSL is not cached.
    if (!ConfigProperty.cacheXSL) {
      handlers.put("/system/reload", new HTMLHandler(true));
    }

    // The handler table and both lookup maps are assigned only after every feature was processed.
    BaseServlet.m_handlers = handlers;
    m_ids = ids;
    m_truePaths = truePaths;

    logger.info("#### " + features.size() + " features loaded.");

    return sb.toString();
  }

  @Override
  public void service(Context ctx, HttpServlet servlet, HttpServletRequest req, HttpServletResponse resp) throws Exception {
    // The first line is flushed before initialize runs, so the client sees it during a slow
    // reload; any Throwable is printed into the same plain-text response instead of escaping.
    if (m_reload) {
      try {
        resp.setContentType("text/plain");
        resp.getWriter().println("Reloading configuration...");
        resp.flushBuffer();
        resp.getWriter().println(initialize());
      } catch (Throwable e) {
        e.printStackTrace(resp.getWriter());
      }
    } else {
      // A zone redirect for this host is checked before any parsing: GET requests get a redirect
      // response, every other method is forwarded statefully.
      String redirectTo = ConfigProperty.getZoneRedirect(ctx.getZone(), req.getServerName());
      if (null != redirectTo) {
        if ("GET".equals(req.getMethod())) {
          RedirectHandler.sendZoneRedirect(ctx.getZone(), ctx, req, resp);
        } else {
          BaseServlet.forwardStatefulReq(req, resp, redirectTo);
        }
      } else {
        long startTime = System.currentTimeMillis();
        ActionRequest areq = parseRequest(ctx, req);
        // On event URLs the account owning the host name is compared by database id with the
        // session's account; on a mismatch, and only when a publish server is configured, the user
        // is sent to its error page with reason wrong-account.
        if (DataManager.isEventUrl(req.getRequestURL().toString())) {
          Id reqAccountId = AccountManager.getAccountByDomainName(ctx, req.getServerName()).getId(Account.ID);
          Id ctxAccountId = ctx.getAccount();

          if ((reqAccountId.getDatabaseId() != ctxAccountId.getDatabaseId()) && ConfigProperty.cqPublishServerURL != null && !ConfigProperty.cqPublishServerURL.isEmpty()) {
            // A publish URL without a trailing slash gets one, so the error page path is joined
            // correctly.
            String cqPubServer = ConfigProperty.cqPublishServerURL.endsWith("/") ? ConfigProperty.cqPublishServerURL : ConfigProperty.cqPublishServerURL + "/";
            String cqErrorPage = cqPubServer + ConfigProperty.cqServerErrorPageURL + "?error=wrong-account&accountId=" + reqAccountId.getDatabaseId();
            BaseServlet.sendRedirect(resp, cqErrorPage);
            return;
          }
        }

        // Render-only features are meant to be reached by internal redirect; when
        // postRestrictedFeatures is on a direct request is rejected, otherwise it is only logged.
        if (m_feature.isRenderOnly) {
          if (ConfigProperty.postRestrictedFeatures) {
            logger.error("Feature \"" + m_feature.truePath + "\" can only be used with internal redirect");
            throw new StatusException.NotSupported();
          } else {
            logger.warn("Feature \"" + m_feature.truePath + "\" should only be used with internal redirect");
          }
        }
        // Only non-POST requests are checked for a feature override and for features that require
        // POST.
        if (!"POST".equals(req.getMethod())) {
          // A "feature" parameter naming a different feature counts as an override; the check
          // ignores case, so id "feature=home" with parameter "Home" is not one.
          if (areq.contains("feature") && !m_feature.id.equalsIgnoreCase("feature=" + areq.getString("feature"))) {
            if (ConfigProperty.postRestrictedFeatures) {
              logger.error("Not allowed to override feature \"" + m_feature.truePath + "\"");
              logger.error("Overriding features requires use of HTTP POST request method");
              throw new StatusException.NotSupported();
            } else {
              logger.warn("Feature \"" + m_feature.truePath + "\" overridden without use of HTTP POST request method");
            }
          }
          if (m_feature.isPostRequired) {
            boolean enforcePostRestrictedFeatures = ConfigProperty.postRestrictedFeatures;
            // /system/login/ok is exempt from POST enforcement when account domain cookies are used
            if (ConfigProperty.useAccountDomainCookie && m_feature.truePath.equals("/system/login/ok")) {
              enforcePostRestrictedFeatures = false;
            }
            if (enforcePostRestrictedFeatures) {
              logger.error("Feature \"" + m_feature.truePath + "\" requires use of HTTP POST request method");
              throw new StatusException.NotSupported();
            } else {
              logger.warn("Feature \"" + m_feature.truePath + "\" requires use of HTTP POST request method");
            }
          }
        }
        // The CSRF token is dropped so no action receives it as a parameter.
        areq.getMap().remove("OWASP_CSRFTOKEN");
        ActionResponse aresp = execute(ctx, areq);
        logRequest(ctx, req, areq, aresp, startTime);
        long zoneId = ctx.getZone();
        // A WrongZone status carries the zone the object belongs to, so the zone redirect is
        // re-evaluated for that zone, and it is followed only when enableZoneRedirect is set.
        if (aresp.getStatus() instanceof StatusException.NoAccess.WrongZone) {
          zoneId = ((StatusException.NoAccess.WrongZone) aresp.getStatus()).rightZone;
        }
        redirectTo = ConfigProperty.getZoneRedirect(zoneId, req.getServerName());
        if (null != redirectTo && ConfigProperty.enableZoneRedirect) {
          BaseServlet.forwardStatefulReq(req, resp, redirectTo);
          return;
        }
        // The filter cookie is set before the response is parsed and written.
        setFilterCookie(ctx, resp);
        parseResponse(ctx, areq, aresp, req, resp);
        if (logger.isDebugEnabled()) {
          logger.debug(aresp.toString());
        }
      }
    }
  }

  @Override
  public ActionRequest parseRequest(Context ctx, HttpServletRequest req) throws Exception {
    // Uses the servlet's parameter map as is; the static overload edits that map in place.
    return parseRequest(ctx, (Map<String, String[]>) req.getParameterMap());
  }

  /**
   * Rewrites the parameter map in place in three passes and runs them only when some key contains
   * ':' or '=', or the feature value contains '='. Pass one assembles date selectors, pass two
   * applies default: and override: keys, pass three splits compound keys. The realNames map passed
   * to ActionRequest records, for each compound name, the keys it came from; a plain map yields a
   * request without it.
   */
  protected static ActionRequest parseRequest(Context ctx, Map<String, String[]> map) throws Exception {
    // Collects all values produced for one compound name, with the keys that produced them in the
    // same order.
    class Param {
      String name;
      List<String> values = new LinkedList<String>();
      List<String> realNames = new LinkedList<String>();
    }

    // Make the parameter map editable.
    if (map instanceof ParameterMap) {
      ((ParameterMap) map).setLocked(false);
    }

    // date selectors
    Map dest = new TreeMap();
    Map<String, String[]> realNames = new HashMap<String, String[]>();
    boolean isComplex = false;
    boolean containFeatureKey = false;
    // Date pass: every "prefix:name" key fills part of an ISO string stored under "name", starting
    // from 2000-01-01T00:00:00.000. For example, year:start=2024 and month:start=3 give
    // start=2024-03-01T00:00:00.000.
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      String originalKey = key;

      int colon = key.indexOf(':');
      // Any '=' or ':' in a key sends the map through the later passes.
      isComplex |= (key.indexOf('=') >= 0) | (colon >= 0);
      if (colon >= 0) {
        key = key.substring(colon + 1);
        // Only the first value is used, and an empty one is skipped, so that date part keeps its
        // default.
        String value = (map.get(originalKey))[0];
        if ((null == value) || (0 == value.length())) {
          continue;
        }
        // One-digit values are zero padded, so month "3" becomes "03".
        if (1 == value.length()) {
          value = "0" + value;
        }

        String date = (String) dest.get(key);
        if (null == date) {
          date = "2000-01-01T00:00:00.000";
        }
        if (originalKey.startsWith("year:")) {
          date = value + date.substring(4);
        } else if (originalKey.startsWith("month:")) {
          date = date.substring(0, 5) + value + date.substring(7);
        } else if (originalKey.startsWith("day:")) {
          date = date.substring(0, 8) + value + date.substring(10);
        } else if (originalKey.startsWith("hhmm:")) {
          // A four-character hhmm such as "9:30" becomes "09:30" and replaces the five characters
          // of hour, colon and minute.
          if (4 == value.length()) {
            value = "0" + value;
          }
          date = date.substring(0, 11) + value + date.substring(16);
        } else if (originalKey.startsWith("hour:")) {
          date = date.substring(0, 11) + value + date.substring(13);
        } else if (originalKey.startsWith("minute:")) {
          date = date.substring(0, 14) + value + date.substring(16);
        } else {
          // Other prefixes, such as default: and override:, are not dates and are left to the
          // second pass.
          continue;
        }
        dest.put(key, date);
      }
      // A key with a prefix is compared after the prefix is stripped; this only records that a
      // feature key exists.
      if (key.equalsIgnoreCase("feature")) {
        containFeatureKey = true;
      }
    }

    //Parse the feature which in format "feature=XXXXX"
    if (containFeatureKey) {
      // A feature value with '=' is split into a compound key, so feature=tab=2 becomes the
      // parameter "feature=tab" with value "2", and the map is forced through the remaining
      // passes.
      Object obj = map.get("feature");
      if (obj instanceof String[]) {
        String feature = ((String[]) obj)[0];
        if (feature.indexOf("=") > 0) {
          String newKey = "feature=" + feature.substring(0, feature.indexOf("="));
          String newValue = feature.substring((feature.indexOf("=") + 1));
          map.put(newKey, new String[] { newValue });
          map.remove("feature");
          isComplex = true;
        }
      }
    }

    // Without prefixed or compound keys the map is wrapped unchanged.
    if (!isComplex) {
      return new ActionRequest(map, ctx);
    }

    // Each assembled date is written as a single value under its bare name, replacing any value
    // sent directly under that name.
    for (Iterator i = dest.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      map.put((String) e.getKey(), new String[] { (String) e.getValue() });
    }

    // default/override
    dest = new TreeMap();
    // default:name supplies a value only when name is absent or its first value is empty, while
    // override:name always replaces it. Both are collected into dest and merged after the loop,
    // not written while the key set is being iterated.
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      String originalKey = key;

      int colon = key.indexOf(':');
      if (colon >= 0) {
        key = key.substring(colon + 1);
        if (originalKey.startsWith("default:")) {
          String[] old = (String[]) (map.get(key));
          if ((null == old) || (0 == old[0].length())) {
            dest.put(key, map.get(originalKey));
          }
        } else if (originalKey.startsWith("override:")) {
          String[] value = (String[]) (map.get(originalKey));
          dest.put(key, value);
        }
      }
    }

    if (dest.size() > 0) {
      map.putAll(dest);
    }

    // compounds
    dest = new TreeMap();
    // Compound pass: a key such as "x=1,tab" sent with value "v" produces x=["1"] and tab=["v"].
    // Each "name=value" segment before a comma adds its literal value, and a trailing bare name
    // longer than one character receives the parameter's own value.
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      String key = (String) i.next();
      String originalKey = key;

      // prefixed keys were handled above
      if (key.indexOf(':') >= 0) {
        continue;
      }

      int equal = key.indexOf('=');
      while (equal >= 0) {
        int comma = key.indexOf(',');
        int stop = (comma < 0) ? key.length() : comma;

        // Several keys can feed the same name; their values accumulate in one Param in the order
        // the keys are visited.
        Param p = (Param) dest.get(key.substring(0, equal));
        if (null == p) {
          p = new Param();
          p.name = key.substring(0, equal);
          dest.put(p.name, p);
        }
        p.realNames.add(key);

        // A segment ending in '+', as in "end=start+", derives a date: src is "start", whose date
        // is read in the context time zone. Hours from characters 11 to 13 and minutes from 14 to
        // 16 of this parameter's value are added to it, so a value of "2000-01-01T01:30:00.000"
        // adds 1h30m. Anything after this segment is ignored.
        if (key.endsWith("+")) {
          String src = key.substring(equal + 1, stop - 1);
          String[] dateArray = (String[]) (map.get(src));
          if (null == dateArray) {
            // The source date parameter must exist, which may be a date that pass one assembled.
            throw new Exception("'" + src + "' does not exist in parameter list.");
          }
          long date = Row.toDate(dateArray[0], ctx.getTimezone()).getTime();

          String delta = ((String[])(map.get(originalKey)))[0];

          date += Integer.parseInt(delta.substring(11, 13)) * 3600000;
          date += Integer.parseInt(delta.substring(14, 16)) * 60000;

          p.values.add(Row.toISO8601(date, ctx.getTimezone(), true));
          break;
        } else {
          p.values.add(key.substring(equal + 1, stop));
        }

        // Continues with the text after the comma, or stops when there is none.
        key = (comma < 0) ? "" : key.substring(comma + 1);
        equal = key.indexOf('=');

        if ((equal < 0) && (key.length() > 1)) {
          p = (Param) dest.get(key);
          if (null == p) {
            p = new Param();
            p.name = key;
            dest.put(p.name, p);
          }
          String[] original = (String[]) (map.get(originalKey));
          // A trailing bare name copies the parameter's value, so that value must be single.
          if (1 != original.length) {
            throw new Exception("'" + originalKey + "' cannot appear more than once as a parameter.");
          }
          p.values.add(original[0]);
          p.realNames.add(originalKey);
        }
      }
    }

    // Each compound name is replaced by all its collected values, and its source keys are recorded
    // in realNames.
    for (Iterator i = dest.values().iterator(); i.hasNext();) {
      Param p = (Param) i.next();
      map.put(p.name, p.values.toArray(new String[0]));
      realNames.put(p.name, p.realNames.toArray(new String[0]));
    }

    return new ActionRequest(map, realNames, ctx);
  }

  /**
   * A "feature" parameter whose value matches a loaded id without its "feature=" prefix selects
   * that feature; no parameter, an unknown id or a null request keep the given feature.
   */
  public static Feature getFeature(Context ctx, ActionRequest req, Feature f) throws Exception {
    Feature feature = null;
    if ((null != req)) {
      if (req.contains("feature")) {
        feature = (Feature) m_ids.get(req.getString("feature"));
      }
    }
    if (null == feature) {
      feature = f;
    }
    return feature;
  }

  @Override
  public ActionResponse execute(Context ctx, ActionRequest req) throws Exception {
    // Actions write into one shared response, which is returned after the batch runs.
    ActionResponse resp = new ActionResponse();
    Feature feature = getFeature(ctx, req, m_feature);
    // With consoleRequestsFromConsoleOnly on, a console feature called by any caller other than
    // "console" is refused.
    if (ConfigProperty.consoleRequestsFromConsoleOnly && feature.isConsole && !(ctx.getCallerName().equals("console"))) {
      logger.info("Console features can only be called from the console.");
      throw new Exception("Invalid Port");
    }
    List<ActionRequest> reqs = new LinkedList<ActionRequest>();
    List<String> actions = new LinkedList<String>();

    // Each action gets its own request. Fixed values are laid over a copy of the incoming map,
    // then each mapping copies the source parameter's value to the target name. A mapping whose
    // source is missing removes the target, even if a fixed value had just set it.
    for (Iterator i = feature.actions.iterator(); i.hasNext();) {
      Feature.Action action = (Feature.Action) i.next();
      actions.add(action.name);
      Map<String, String[]> realNames = null;
      if ((action.mappings.size() > 0) || (action.values.size() > 0)) {
        Map<String, String[]> original = req.getMap();
        Map<String, String[]> map = new HashMap<String, String[]>(original);

        map.putAll(action.values);

        for (Iterator i2 = action.mappings.entrySet().iterator(); i2.hasNext();) {
          Map.Entry e = (Map.Entry) i2.next();
          String[] v = original.get(e.getValue());
          if (null == v) {
            map.remove(e.getKey());
          } else {
            map.put((String) e.getKey(), v);
            // Mapped names record their source name as real name; the incoming request's real
            // names are then merged over them and win on the same key.
            if(null == realNames) {
              realNames = new HashMap<String, String[]>();
            }
            realNames.put((String) e.getKey(), (new String[] {(String) e.getValue()}));
          }
        }

        if(null != realNames){
          if(req.getRealNames() != null)
            realNames.putAll(req.getRealNames());
        } else{
          realNames = req.getRealNames();
        }
        ActionRequest newReq = new ActionRequest(map, realNames, ctx, req);

        // An updateRequest action is dispatched at once, in feature order, before any batched
        // action, and its name is removed from the list passed to ActionDispatcher.dispatch. That
        // call receives every other action's request in reqs.
        if (action.updateRequest) {
          ctx.dispatch(action.name, newReq, resp, false);
          actions.remove(action.name);
        } else {
          reqs.add(newReq);
        }
      } else {
        if (action.updateRequest) {
          ctx.dispatch(action.name, req, resp, false);
          actions.remove(action.name);
        } else {
          // Actions without mappings or values get a copy of the incoming request.
          reqs.add(new ActionRequest(req));
        }
      }
    }

    ActionDispatcher.dispatch(actions, ctx, reqs, resp);
    return resp;
  }

  @Override
  protected void parseResponseInternal(Context ctx, ActionRequest req, ActionResponse aresp, HttpServletRequest rreq, HttpServletResponse resp) throws Exception {
    // Queued actions run before any header is set or the template is rendered.
    ctx.runQueuedActions();
    // If there not "Content-Disposition"  attachment header and is not cacheable disable the cache.
    if (m_feature.attributes.get("content-disposition") == null && !ctx.isCacheable()) {
      resp.addHeader("Pragma", "no-cache");
      resp.addHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0, private");
      resp.addHeader("Expires", "0");
    }
    if (m_feature.attributes.get("content-type") != null) {
      resp.setContentType(m_feature.attributes.get("content-type"));
    }
    if (m_feature.attributes.get("content-disposition") != null) {
      resp.addHeader("Content-Disposition", m_feature.attributes.get("content-disposition"));
    }
    // The transform uses the feature that a "feature" parameter may have selected; header
    // attributes above come from this handler's own feature.
    Feature feature = getFeature(ctx, req, m_feature);
    // A request without a session cookie is logged off.
    if (null == ctx.getCookie()) {
      BaseServlet.logoff(ctx, resp);
    }
    Id accountId = null;
    // Without a login, accountId stays null, and the page is treated as a login page for framing
    // and for the identity provider checks below.
    try {
      accountId = ctx.getAccount();
    }
    catch (StatusException.NoAccess.NoLogin NoLogin) {
      // not logged in; accountId stays null
    }
    // To prevent clickjacking
    if (ConfigProperty.enableXFrameOptions) {
      // if login page
      if (null == accountId) {
        // Pages without an account may only be framed by the same origin.
        resp.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
        resp.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
      } else {
        // Account-level framing rules apply when forceXFrameOptions is set or
        // FeatureManager.isDisabled is true for the account's x-frame feature. The option starts
        // as same-origin, and the account's rows supply the option and an allow-from URI, with the
        // last matching row winning. A missing row set is only logged.
        boolean enableXFrames = (ConfigProperty.forceXFrameOptions || FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT));
        if (enableXFrames) {
          //get account level x-frames-options
          String allowFrom = SAMEORIGIN;
          String allowFromURI = null;
          try {
            Rows XFramesRows = null;
            try {
              XFramesRows = AccountDAL.getAccountXFramesInfo(ctx, accountId);
            }
            catch (StatusException.NoData nd) {
              logger.warn("XFrames information unavailable for account!");
            }

            if (XFramesRows != null) {
              for (Iterator iter = XFramesRows.iterator(); iter.hasNext();) {
                Row XFramesRow = (Row) iter.next();
                if (XFramesRow.getString(AclField.FIELD_ID).equals(FieldName.AF_XFRAMES_OPTIONS))
                  allowFrom = XFramesRow.getString(AclField.VALUE);
                if (XFramesRow.getString(AclField.FIELD_ID).equals(FieldName.AF_XFRAMES_OPTIONS_ALLOWFROM_URI)) {
                  allowFromURI = XFramesRow.getString(AclField.VALUE);
                }
              }
            }
          }
          catch (StatusException.NoData nd) {
            logger.warn("XFrames information unavailable for account!");
          }

          // Option "1" with a URI allows that URI as framing ancestor; option "1" without a URI
          // falls back to same-origin. "0" sends same-origin headers, and any other stored value
          // sets no framing headers here.
          if (allowFrom.equals(ALLOWFROM)) {
            if (allowFromURI == null) {
              allowFrom = SAMEORIGIN;
            } else {
              resp.setHeader("X-FRAME-OPTIONS", "ALLOW-FROM " + allowFromURI);
              resp.setHeader("Content-Security-Policy", "frame-ancestors 'self' " + allowFromURI);
            }
          }
          if (allowFrom.equals(SAMEORIGIN)) {
            resp.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
            resp.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
          }
        }
      }
    }
    // A flag of 2 sends an enforcing policy header, any other positive value sends the report-only
    // header, and an empty policy sends nothing.
    if (ConfigProperty.contentSecurityPolicyFlag > 0) {          // enable CSP header
      String cspHeader = "Content-Security-Policy-Report-Only";
      if (ConfigProperty.contentSecurityPolicyFlag == 2) { // use CSP Header only when flag = 2
        cspHeader =  "Content-Security-Policy";
      }
      String cspHeaderPolicy =  CSPHandler.getInstance().getCSPHeader();
      if (!cspHeaderPolicy.isEmpty()) {
        resp.addHeader(cspHeader, cspHeaderPolicy);
      }
    }
    if (ConfigProperty.enableXSSProtection) {
      resp.setHeader("X-XSS-Protection", "1; mode=block");
    }

    if (ConfigProperty.enableXContentNosniff) {
      resp.setHeader("X-Content-Type-Options", "nosniff");
    }

    if(ConfigProperty.enableNoIndexTag){
      // X-Robots-Tag:Disallow the indexing of the file in publicly accessible search engines
      resp.setHeader("X-Robots-Tag", "none");
    }

    try {
      // Context data and locales are added only if no action already added them.
      if (!aresp.contains("common"))
        aresp.add("common", ctx);

      if (!aresp.contains("locales"))
        aresp.add(LocalizationPrefs.getLocales());

      // The request is echoed to the template as "params" on a copy, with password and passcode
      // values replaced by "xxxx" so they never reach the rendered page.
      ActionRequest returnParams = new ActionRequest(req);

      if (returnParams.contains("password")) {
        returnParams.set("password", "xxxx");
      }
      if (returnParams.contains("meeting-passcode")) {
        returnParams.set("meeting-passcode", "xxxx");
      }
      if (returnParams.contains("meeting-passcode-guest")) {
        returnParams.set("meeting-passcode-guest", "xxxx");
      }
      if (returnParams.contains("meeting-passcode-reguser")) {
        returnParams.set("meeting-passcode-reguser", "xxxx");
      }
      if (returnParams.contains("recording-passcode")) {
        returnParams.set("recording-passcode", "xxxx");
      }

      // Launch flags are always set to the string "true" or "false", so the template can test them
      // whatever the configuration.
      if (ctx.isMobileOnlyRequest() && ConfigProperty.htmlClientLaunchEnabled) {
        returnParams.set("isMobileHTML", "true");
      } else {
        returnParams.set("isMobileHTML", "false");
      }
      if (ctx.isTabletDeviceRequest() && ConfigProperty.htmlClientLaunchEnabled) {
        returnParams.set("isTabletDeviceHTML", "true");
      } else {
        returnParams.set("isTabletDeviceHTML", "false");
      }

      if (ConfigProperty.htmlReportExportLaunchEnabled) {
        returnParams.set("isHtmlReportExport", "true");
      } else {
        returnParams.set("isHtmlReportExport", "false");
      }
      // Standard view offline MP4 conversion flags for Windows and Mac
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
      if (ConfigProperty.htmlAudioProfileLaunchEnabled) {
        returnParams.set("isHtmlAudioProfile", "true");
      } else {
        returnParams.set("isHtmlAudioProfile", "false");
      }
      if (ConfigProperty.htmlUsermanagerLaunchEnabled) {
        returnParams.set("isHtmlUsermanager", "true");
      } else {
        returnParams.set("isHtmlUsermanager", "false");
      }
      returnParams.set("fallbackToSwfUsermanagerForPresenterView", Boolean.toString(ConfigProperty.fallbackToSwfUsermanagerForPresenterView));

      if (ConfigProperty.htmlAudioProviderLaunchEnabled) {
        returnParams.set("isHtmlAudioProvider", "true");
      } else {
        returnParams.set("isHtmlAudioProvider", "false");
      }
      if (ConfigProperty.htmlChargebacksLaunchEnabled) {
        returnParams.set("isHtmlChargebacks", "true");
      } else {
        returnParams.set("isHtmlChargebacks", "false");
      }
      if (ConfigProperty.htmlColorPickerEnabled) {
        returnParams.set("isHTMLColorPicker", "true");
      } else {
        returnParams.set("isHTMLColorPicker", "false");
      }
      if (ConfigProperty.htmlSearchEnabled) {
        returnParams.set("isHtmlSearch", "true");
      } else {
        returnParams.set("isHtmlSearch", "false");
      }
      if (ConfigProperty.htmlEventLeadsGeneratorLaunchEnabled) {
        returnParams.set("isHtmlEventLeadGenerator", "true");
      } else {
        returnParams.set("isHtmlEventLeadGenerator", "false");
      }
      if (ConfigProperty.htmlReportManagerLaunchEnabled) {
        returnParams.set("isHtmlReportManager", "true");
      } else {
        returnParams.set("isHtmlReportManager", "false");
      }

      returnParams.set("isHtmlCurriculumViewer", Boolean.toString(ConfigProperty.htmlCurriculumViewerLaunchEnabled));
      returnParams.set("isHtmlGraph", Boolean.toString(ConfigProperty.htmlGraphsLaunchEnabled));
      returnParams.set("isHtmlDorrivan", Boolean.toString(ConfigProperty.htmlDorrivanLaunchEnabled));
      returnParams.set("htmlRecordingPlayback", Boolean.toString(ConfigProperty.htmlRecordingPlaybackEnabled));
      returnParams.set("isHtmlSeminarCalendar", Boolean.toString(ConfigProperty.htmlSeminarCalendarLaunchEnabled));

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
      if (ConfigProperty.newAppMobileLaunchWorkflowIOS) {
        returnParams.set("newAppMobileLaunchWorkflowIOS", "true");
      } else {
        returnParams.set("newAppMobileLaunchWorkflowIOS", "false");
      }

      // The identity provider flag is true only when the global setting is on, a logged-in account
      // exists and its account-level SAML field is true. Any lookup failure is logged and treated
      // as false.
      if (ConfigProperty.oktaAuthenticationEnabled) {
        Row accountLevelSAMLFeature = null;
        boolean accountLevelSAMLValue = false;
        try {
          if (accountId != null) {
            accountLevelSAMLFeature = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_SAML_FEATURE_ACCOUNT_LEVEL);
            accountLevelSAMLValue = accountLevelSAMLFeature.getBoolean("value");
          }
        }
        catch (Exception e) {
          logger.info("Account Level SAML is not configured for this accont.");
        }

        if (accountLevelSAMLValue) {
          returnParams.set("isOktaAuthenticateEnabled", "true");
          Row idpDetail = null;
          // Login URL, domain and provider type are added only when the provider's disabled date
          // is null; the login URL comes from the SAML plan named by the provider, built with this
          // request's scheme and host. Failures are logged and leave these parameters unset.
          if (accountId != null) {
            try {
              idpDetail = SAMLIDPDAL.getIDPDetails(ctx, accountId.getDatabaseId());
              String loginUrl = idpDetail.getString("login-url");
              String domainName = idpDetail.getString("sso-domain");
              boolean isDisabled = idpDetail.getDate("disabled") != null;
              if (!isDisabled) {
                loginUrl = GetSAMLFactory.getPlan(idpDetail.getString("saml-name")).getSPRedirectURL(
                    idpDetail, rreq.getScheme(),
                    rreq.getServerName());
                returnParams.set("oktaloginurl", loginUrl);
                returnParams.set("oktadomain", domainName);
                returnParams.set("idptype", idpDetail.getString("id"));
              }
            }
            catch (Exception e) {
              logger.info("SAML Configuration for this account is not connfigured for this account");
            }
          }
        } else {
          returnParams.set("isOktaAuthenticateEnabled", "false");
        }
      } else {
        returnParams.set("isOktaAuthenticateEnabled", "false");
      }
      ActionResponse.Status status = aresp.getStatus();
      // Seminar move errors drop list-sco-id from the echoed parameters.
      if (clearListScoId(returnParams, status)) {
        if (returnParams.contains("list-sco-id")) {
          returnParams.remove("list-sco-id");
        }
      }

      String connectHelpmapUse = ConfigProperty.connectHelpmapUse ? "true" : "false";
      returnParams.set("connectHelpmapUse", connectHelpmapUse);

      // The help fragment must pass ESAPI validation as an HTTP fragment identifier, with its own
      // length as the limit; a valid one is echoed with a leading '#', and anything else becomes
      // an empty string and a warning.
      String helpFragment = rreq.getParameter("helpFragment");
      if (helpFragment != null && ESAPI.validator().isValidInput("URLContext", helpFragment, "HTTPFragmentIdentifier",
          helpFragment.length(), false)) {
        returnParams.set("helpFragment", "#" + helpFragment);
      } else {
        returnParams.set("helpFragment", "");
        if (helpFragment != null) {
          logger.warn("Invalid fragment identifier: " + helpFragment);
        }
      }
      aresp.add("params", returnParams);

      // An "idpauth" row is added only when an identity provider id is found; a NoData from that
      // lookup omits the row, and a NoData for the provider name leaves the name null.
      if (accountId != null && FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
        try {
          IDPDAL.getIdpIDFromAclField(ctx);
          Row IDPAuth = Row.emptyRow();
          IDPAuth.set("enabled", "true");
          String idpEndProviderName = null;
          try {
            idpEndProviderName = IDPDAL.getIdpEndProviderNameFromAclField(ctx);
          }
          catch (StatusException.NoData data) {
          }
          IDPAuth.set("name", idpEndProviderName);
          IDPAuth.set(FieldName.AF_IDP_AUTHENTICATED_USER, ctx.isIDPAuthenticated());
          if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED)) {
            IDPAuth.set("adobeconnect-managed-users-allowed", "true");
          } else {
            IDPAuth.set("adobeconnect-managed-users-allowed", "false");
          }
          aresp.add("idpauth", IDPAuth);
        }
        catch (StatusException.NoData data) {
        }
      }
      // Transform time is added to the context's database statistics.
      long xslTransformStartTime = System.currentTimeMillis();
      XSLT.transform(aresp, req, new NavBuilder(ctx, feature, accountId), feature.template, resp);
      ctx.getDBStatsCollector().addXslTransformTime(System.currentTimeMillis() - xslTransformStartTime);
      if (logger.isDebugEnabled()) {
        logger.debug(resp.toString());
      }
    }
    catch (NavBuilder.RedirectException e) {
      // Bounds the redirect chain at ten rounds; an internal render that throws another redirect
      // replaces e and loops again.
      int count = 10;
      boolean idpAuth = true;

      while (e != null && count-- > 0) {
        // For a NoLogin status the response is serialized to XML and the text between the
        // allowGuests tags is read; only "true", ignoring case and surrounding spaces, allows
        // guests. The opening tag must be found past position 0.
        if (aresp.getStatus() instanceof StatusException.NoAccess.NoLogin) {
          boolean guestsAllowed = false;
          if (aresp.contains("allowGuests")) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            XMLOutputHandler dh = new XMLOutputHandler(outputStream);
            aresp.parse(dh, true, true);
            String result = outputStream.toString();
            if (result != null) {
              int pos = result.indexOf("<allowGuests>");
              int pos1 = result.indexOf("</allowGuests>");
              if (pos > 0 && pos1 > 0) {
                result = result.substring(pos + ("<allowGuests>").length(), pos1);
                if (result.length() > 0 && (result.trim().equalsIgnoreCase("true"))) {
                  guestsAllowed = true;
                }
              }
            }
          }
          // idpAuth stays true unless the managed-users check or guest access lets the "idp-auth"
          // parameter decide. When it is true, an account that is not logged in is served by
          // IDPHandler.
          if (!(ctx.isLoggedIn())) {
            if (accountId != null) {
              if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
                if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED) || guestsAllowed) {
                  idpAuth = "true".equals(rreq.getParameter("idp-auth"));
                }
                if (idpAuth) {
                  IDPHandler.getInstance().service(ctx, rreq, resp);
                }
              }
            }
          }
        }
        // An internal redirect renders the target feature in this same response. It runs the
        // target handler's actions on the original request, or on one parsed from the redirect
        // path's query, after removing any feature override. The new results are merged into aresp
        // with the new status, the original kept as display status, and the transform is repeated.
        if (e.isInternal) {
          HTMLHandler h = (HTMLHandler) BaseServlet.getHandler(e.feature.path);
          ActionResponse newResponse;
          Feature f = getFeature(ctx, null, e.feature);

          if (req.contains("feature")) {
            req.remove("feature");
          }
          if (e.isNewRequest) {
            // The query of the redirect path becomes a fresh parameter map, run through the same
            // parsing as a servlet request.
            Map<String, String[]> newRequestParameterMap = getParameterMapFromPath(e.path);
            ActionRequest newRequest = parseRequest(ctx, newRequestParameterMap);
            newResponse = h.execute(ctx, newRequest);
          } else {
            newResponse = h.execute(ctx, req);
          }

          replaceCookieIfNeeded(ctx, rreq, resp);

          ActionResponse.Status originalStatus = aresp.getStatus();
          try {
            aresp.frameworkGetResponseMap().putAll(newResponse.frameworkGetResponseMap());
            aresp.setStatus(newResponse.getStatus());
            aresp.setDisplayStatus(originalStatus);
            long xslTransformStartTime = System.currentTimeMillis();
            XSLT.transform(aresp, req, new NavBuilder(ctx, f, accountId), f.template, resp);
            ctx.getDBStatsCollector().addXslTransformTime(System.currentTimeMillis() - xslTransformStartTime);
            e = null;
          }
          catch (NavBuilder.RedirectException e2) {
            e = e2;
          }
        } else {
          // For an external redirect with CSRF protection and redirect tokens on, the session's
          // token is appended unless the path already has one. "/a" becomes "/a?OWASP_CSRFTOKEN=t"
          // and "/a?x=1" becomes "/a?x=1&OWASP_CSRFTOKEN=t".
          String path = e.path;
          if(ConfigProperty.csrfTokenProtection && ConfigProperty.csrfTokenOnRedirect){
            String tokenParam = ctx.getCsrfToken();
            if(!path.contains("OWASP_CSRFTOKEN") && StringUtils.isNotEmpty(tokenParam)) {
              path += String.format("%s%s=%s", path.contains("?") ? "&" : "?", "OWASP_CSRFTOKEN", tokenParam);
            }else{
              logger.debug("No token for redirection");
            }
          }

          // A CQ-prefixed path is followed only under /content. Its prefix is stripped, the rest
          // is URL-decoded as UTF-8 and appended to the author or publish server URL, and a
          // connect-session parameter is added when parameter auth is on.
          if ((e.path.startsWith(CQ_AUTH_PREFIX) || e.path.startsWith(CQ_PUB_PREFIX)) && isDomainRedirectionAllowed(e.path)) {

            // url for cq redirection (domain change), append CQ Auth or Pub server url for cq to handle.
            String cqPath;
            if (e.path.startsWith(CQ_AUTH_PREFIX)) {
              cqPath = ConfigProperty.cqAuthorServerURL + URLDecoder.decode(e.path.substring(CQ_AUTH_PREFIX.length()), "UTF-8");
            } else {
              cqPath = ConfigProperty.cqPublishServerURL + URLDecoder.decode(e.path.substring(CQ_PUB_PREFIX.length()), "UTF-8");
            }

            // Append connect cookie in redirect URL for event party domain support using CQ.
            cqPath = (appendConnectCookie(ctx, cqPath));

            URL url = new URL(cqPath);
            BaseServlet.sendRedirect(resp, url.toString());
          } else {
            // A redirect back to this feature's own path would loop, so it goes to "/" instead.
            if (path.equals(feature.path)) {
              logger.info("Redirect loop at " + path);
              path = "/";
            }
            // "#lang#" is replaced by the context language, and two technote paths then get their
            // language code renamed.
            if (path.indexOf("#lang#") != -1) {
              path = TextUtil.replace(path, "#lang#", ctx.getLanguage());
              if (path.indexOf("/go/breeze_campaign_tracking_technote_zh-cn") != -1) {
                path = TextUtil.replace(path, "technote_zh-cn", "technote_cn");
              } else if (path.indexOf("/go/breeze_campaign_tracking_technote_pt-br") != -1) {
                path = TextUtil.replace(path, "technote_pt-br", "technote_br");
              }
            }
            try {
              // A scrubbing failure is logged and the path is used unchanged.
              path = validateAndScrubPath(ctx, path);
            }
            catch (Exception ex) {
              logger.error(ex.getMessage(), ex);
            }
            //Code block for Okta - when FEATURE_IDP_AUTH_DISABLED feature flag is set, remove the 'code' parameter from path
            if (accountId != null && FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_IDP_AUTH_DISABLED)) {
              int idx1 = path.indexOf("?code=");
              idx1 = (idx1 == -1) ? path.indexOf("&code=") : idx1;
              if (idx1 != -1) {
                int idx2 = path.indexOf('&', idx1 + 1);
                if (idx2 == -1) {
                  idx2 = path.length();
                } else {
                  idx2++;
                }
                StringBuffer pathBuf = new StringBuffer(path.toString());
                StringBuffer updatedPathBuf = pathBuf.delete((idx1 + 1), idx2);
                path = updatedPathBuf.toString();
              }
            }
            OktaUtils.sendRedirectToOkta(ctx, rreq, resp);
            try {
              // The path is resolved against the context's protocol URL. An IllegalStateException
              // is ignored while idpAuth is true and rethrown otherwise.
              URL url = new URL(new URL(ctx.getProto()), path);
              BaseServlet.sendRedirect(resp, url.toString());
            }
            catch (IllegalStateException iSe) {
              if (idpAuth) {
                // Idp Authentication is already executed because user is not logged in, so skipping the exception
              } else {
                // Any other exception will be thrown
                throw iSe;
              }
            }
          }
          e = null;
        }
      }
      // Count at or below zero means the loop ran out of rounds; the request then fails with
      // InternalError.
      if (count <= 0) {
        logger.info("Too many redirects.");
        throw new StatusException.InternalError(e);
      }
    }
    catch (Exception ex) {
      // Any other failure is logged, with its stack trace only at debug level, and rethrown.
      if (logger.isDebugEnabled()) {
        logger.info("XSLT.transform exception: " + ex.getMessage(), ex);
      } else {
        logger.info("XSLT.transform exception: " + ex.getMessage());
      }
      throw ex;
    }
  }

  /**
   * Resolves the path against the context URL, so a relative path keeps the request host. A host
   * other than the request host or the CQ publish server host is replaced by "/".
   */
  private String validateAndScrubPath(Context ctx, String path) throws Exception {
    URL ctx_url = new URL(ctx.getProto());
    URL url = new URL(new URL(ctx.getProto()), path);
    boolean bypassHostCheck = false;

    // redirects to the CQ publish server host are allowed
    if ((ConfigProperty.cqPublishServerURL != null) && !ConfigProperty.cqPublishServerURL.isEmpty() && (new URL(ConfigProperty.cqPublishServerURL).getHost().equals(url.getHost()))) {
      bypassHostCheck = true;
    }
    if (!(url.getHost().equalsIgnoreCase(ctx_url.getHost())) && !bypassHostCheck) {
      logger.info("redirect to an invalid external domain: " + path);
      path = "/";
    }
    
    return path;
  }


  /**
   * Splits the query after the first '?' on '&' and then '='; only pairs with exactly one '=' are
   * kept, and values are not URL-decoded. Repeated keys accumulate in order, so "?a=1&a=2&b" gives
   * a=["1","2"] and drops b.
   */
  private static Map<String, String[]> getParameterMapFromPath(String path) {
    Map<String, String[]> resultMap = new HashMap<String, String[]>();

    Map<String, List<String>> parameterMap = new HashMap<String, List<String>>();

    if (path.indexOf('?') >= 0) {
      String[] paramPairs = path.substring(path.indexOf('?') + 1).split("&");

      for (String paramPair : paramPairs) {
        String[] paramPairArray = paramPair.split("=");
        if (paramPairArray.length == 2) {
          String key = paramPairArray[0];
          String value = paramPairArray[1];

          List<String> valueList;
          if (!parameterMap.containsKey(key)) {
            valueList = new ArrayList<String>(Arrays.asList(new String[] {value}));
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

  /**
   * True for code "seminar-move-error", or for code "invalid" with subcode
   * "seminar-move-large-session-conflict", in any letter case.
   */
  private static boolean clearListScoId(ActionRequest returnParams, ActionResponse.Status status) {

    boolean largeSessionConflict = status.getSubcode() != null ? status.getCode().equalsIgnoreCase("invalid") && status.getSubcode().equalsIgnoreCase("seminar-move-large-session-conflict") : false;
    return ((status.getCode().equalsIgnoreCase("seminar-move-error")) || largeSessionConflict);
  }

  /**
   * A path without the author prefix is treated as publish-prefixed. The remainder is checked
   * before any URL decoding, so "cq-pub:/content/x" is allowed and "cq-pub:/etc/x" is not.
   */
  public static boolean isDomainRedirectionAllowed(String path) {
    String url = "";
    if (path.startsWith(CQ_AUTH_PREFIX)) {
      url = path.substring(CQ_AUTH_PREFIX.length());
    } else {
      url = path.substring(CQ_PUB_PREFIX.length());
    }

    // only paths under /content may be redirected to CQ
    if (url.startsWith(CQ_CONTENT_PATH_START)) {
      return true;
    }
    return false;
  }

  /**
   * Adds the session cookie as a connect-session parameter when CQ parameter auth is on,
   * generating a new session cookie value if the context has none; otherwise the path is returned
   * unchanged.
   */
  public static String appendConnectCookie(Context ctx, String cqPath) throws Exception {
    if (ConfigProperty.enableCQParameterAuth) {
      String cookieValue = null;
      if (ctx.getCookie() != null) {
        cookieValue = ctx.getCookie();
      } else {
        cookieValue = BaseServlet.generateSessionCookie();
      }
      cqPath = appendConnectCookie(ctx, cqPath, cookieValue);
    }
    return cqPath;
  }

  /**
   * Places connect-session so the fragment stays last. "/c/p" becomes "/c/p?connect-session=v",
   * "/c/p#f" becomes "/c/p?connect-session=v#f", and "/c/p?a=1" becomes
   * "/c/p?connect-session=v&a=1".
   */
  public static String appendConnectCookie(Context ctx, String cqPath, String cookieValue) throws Exception {
    if (ConfigProperty.enableCQParameterAuth) {
      int hashIndex = cqPath.indexOf('#');
      int questionMarkIndex = cqPath.indexOf('?');

      if (hashIndex < 0 && questionMarkIndex < 0) {
        cqPath = cqPath + "?connect-session=" + cookieValue;
      } else if (hashIndex > 0 && (questionMarkIndex < 0 || hashIndex < questionMarkIndex)) {
        cqPath = cqPath.substring(0, hashIndex) + "?connect-session=" + cookieValue + cqPath.substring(hashIndex);
      } else {
        cqPath = cqPath.substring(0, questionMarkIndex + 1) + "connect-session=" + cookieValue + "&" + cqPath.substring(questionMarkIndex + 1);
      }
    }
    return cqPath;
  }

  /**
   * Redundant cookie cleanup is done by BaseServlet for this handler.
   */
  @Override
  protected void deleteRedundantCookie(Context ctx, HttpServletResponse resp) throws Exception {
    BaseServlet.deleteRedundantCookie(ctx, resp);
  }
}
