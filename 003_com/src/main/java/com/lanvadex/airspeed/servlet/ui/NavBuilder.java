package com.lanvadex.airspeed.servlet.ui;

import com.adobe.connect.dal.AccountDAL;
import com.jclark.xsl.expr.Variant;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

/**
 * Builds the "nav" element for one feature, or redirects when the response status maps to another
 * feature.
 */
public class NavBuilder {
  private static final Logger logger = LogManager.getLogger(NavBuilder.class);

  private final Feature m_feature;
  private Id m_accountId;
  private Context m_ctx;
  private boolean isTagPostLinks = false;

  /**
   * A null accountId skips every per-account link filter in getPath.
   */
  public NavBuilder(Context ctx, Feature feature, Id accountId) {
    m_feature = feature;
    m_accountId = accountId;
    m_ctx = ctx;
  }

  /**
   * When set, internal links that are submitted as POST get "_ltag=p" appended to their path.
   */
  public void setTagPostLinks(boolean tagPostLinks) {
    this.isTagPostLinks = tagPostLinks;
  }
  
  /**
   * Thrown by callback in place of writing nav output; carries the target path and the link's
   * flags so the caller can perform the redirect.
   */
  public static class RedirectException extends Exception {
    static final long serialVersionUID = 1;
    final public String path;
    final public Feature feature;
    final public boolean isInternal;
    final public boolean isNewRequest;    
    public RedirectException(String path, boolean isInternal, boolean isNewRequest, Feature feature) {
      this.path = path;
      this.isInternal = isInternal;
      this.isNewRequest = isNewRequest;
      this.feature = feature;
    }
  }

  public void callback(XSLT.XPathEnv env, ActionRequest req, ActionResponse aresp, DocumentHandler dh)
          throws Exception {
    // The subcode mapping takes precedence; the plain status code is only consulted when no
    // subcode link exists.
    Link l = m_feature.status.get(aresp.getStatus().getSubcode());
    if (null == l) {
      l = m_feature.status.get(aresp.getStatus().getCode());
    }
    // Reference comparison: a status link back to the current feature renders the nav instead of
    // redirecting.
    if (null != l && l.destination != m_feature) {
      String path = getPath(env, new HashMap(),l, req);
      if (null != path) {
        try {
          // cap the length of the search query in the redirect path
          if (path.contains("query=")) {
            // Group 2 is "query=" up to the first '&' (or '$'), and group 3 is the rest of the
            // path.
            Pattern searchPat = Pattern.compile("(.*)(query=[^$&]*?)(&.*)?$");
            Matcher searchMat = searchPat.matcher(path);
            if (searchMat.matches()) {
              String theQuery = searchMat.group(2);
              String [] pieces = theQuery.split("=");
              // Only a value without '=' is capped, because the split must yield exactly two
              // pieces; for example, a 2000-character value is cut to its first 1500 characters.
              if (pieces.length==2 && pieces[1]!=null && pieces[1].length()>1500) {
                String searchVal = pieces[1].substring(0, 1500);
                path = searchMat.replaceFirst("$1query=" + searchVal + "$3");
              }
            }
          }
        } catch (Throwable t) {
          // Any failure while capping is ignored, and the redirect below still uses the path as it
          // stood.
          if (logger.isTraceEnabled()) {
            logger.trace("Error trying to test for search query string length", t);
          }
        }
        throw new RedirectException(path, l.isInternal, l.isNewRequest, l.destination);
      }
      logger.error("ERROR: " + m_feature.path + " can't build redirect" +
              (l.isExternal ? "" : " to " + l.destination.path) +
              " on status " + aresp.getStatus().getCode());
      // A redirect that cannot be built for a user who is not logged in becomes a login-required
      // error; otherwise the nav is rendered normally.
      if (! m_ctx.isLoggedIn()) {
        logger.info(
                "User session expired or user not logged in");
        throw new StatusException.NoAccess.NoLogin();
      }
    }

    // Shared by all links in this call, so an XPath that several links use is evaluated once per
    // request.
    Map cache = new HashMap();
    AttributeList atts = new ActionResponse.Atts(m_feature.attributes.keySet().toArray(new String[0]), m_feature.attributes.values().toArray(new String[0]));
    dh.startElement("nav", atts);
    for (Iterator<Link> i = m_feature.links.iterator(); i.hasNext(); ) {
      l = i.next();

      boolean selected = l.isSelectable && m_feature.path.startsWith(l.destination.path);
      boolean submit = !l.isExternal && l.attributes.containsKey("type");
      // One slot for "path", plus one each for "selected" and "name". For example, 3 attributes
      // with both flags give count 6: indices 3, 4 and 5 hold path, selected and name.
      int count = l.attributes.size() + 1;
      count += selected ? 1 : 0;
      count += submit ? 1 : 0;
      // The keys and values arrays line up only because keySet and values of the same map iterate
      // in the same order.
      String[] names = l.attributes.keySet().toArray(new String[count]);
      String[] vals = l.attributes.values().toArray(new String[count]);
      // The extra slots are filled from the end backwards, so count finishes as the index of
      // "path", which isUserAuthorized reads as the link URL.
      if (submit) {
        count--;
        names[count] = "name";
        vals[count] = l.destination.id;
      }
      if (selected) {
        count--;
        names[count] = "selected";
        vals[count] = "true";
      }
      count--;
      names[count] = "path";
      vals[count] = getPath(env, cache, l, req);
      // A null path means getPath dropped the link.
      if (null != vals[count]) {
        boolean addLink = true;
        // Position-based: this matches only when nav and title are the first two attributes in
        // iteration order.
        if ("nav".equals(names[0]) &&
                "level-1".equals(vals[0]) &&
                "title".equals(names[1]) &&
                "forced-recordings".equals(vals[1]) &&
                !AccountManager.isEnterprise()) {
          addLink = false;
        }
        // Check for SKU2023 titles
        List<String> asList = Arrays.asList(names);
        // On SKU2023 accounts the displayed title is replaced by the sku23-title value.
        int sku23TitleIndex = asList.indexOf("sku23-title");
        if (sku23TitleIndex != -1 && AccountUtils.isSku23(m_ctx, m_accountId)) {
          int titleIndex = asList.indexOf("title");
          vals[titleIndex] = vals[sku23TitleIndex];
        }

        // The logout link is hidden for IdP-authenticated users and for users who are not logged
        // in.
        if ("id".equals(names[0]) && "logout".equals(vals[0])) {

          if (aresp.contains("idpauth")) {
            Row idpAuth = (Row) aresp.getResponse("idpauth");
            if (idpAuth.contains(FieldName.AF_IDP_AUTHENTICATED_USER)) {
              String s = idpAuth.getString(FieldName.AF_IDP_AUTHENTICATED_USER);
              if ("true".equals(s)) {
                addLink = false;
              }
            }
          }

          addLink = addLink && m_ctx.isLoggedIn(false);
        }
        // Hide the telephony links when the account permission check passes
        if (l.id != null &&
                (l.id.equals("telephony-profiles") || l.id.equals("telephony-providers"))) {
          // checkPermissions signals a denial by throwing, so reaching the next line means the
          // permission is held, and an exception leaves the link shown.
          try {
            m_ctx.checkPermissions(Context.Perm.HOSTED_SUPER_ADMIN, m_ctx.getAccount());
            addLink = false;
          } catch (Exception e) {

          }

        }
        // The authorization check runs last and only for links that are still shown.
        if (addLink) {
          addLink = isUserAuthorized(l, count, names, vals);
        }
        if (addLink) {
          dh.startElement("link", new ActionResponse.Atts(names, vals));
          dh.endElement("link");
        }
      }
    }

    // The template name is only emitted when XSL caching is off.
    if (!ConfigProperty.cacheXSL) {
      dh.startElement("template", new ActionResponse.Atts(new String[]{"name"},
              new String[]{m_feature.template}));
      dh.endElement("template");
    }

    dh.endElement("nav");
  }

  /**
   * count is the index in vals of the link's built path.
   */
  private boolean isUserAuthorized(Link l, int count, String[] names, String[] vals) throws Exception {
    if (ConfigProperty.showFullNavigation
            || m_ctx.isAdmin()
            || (m_feature.params.containsKey("full-nav") && m_feature.params.get("full-nav").value.equals("true"))
            ) {
      return Boolean.TRUE;
    }

    boolean addLink = Boolean.TRUE;
    int indexNav = Arrays.asList(names).indexOf("nav");
    int indexTitle = Arrays.asList(names).indexOf("title");
    // Tab links that carry a sco-id param need VIEW permission on that sco-id, which is read from
    // the built path.
    if (indexNav > -1
            && indexTitle > -1
            && "tab".equals(vals[indexNav])
            && l.params.containsKey("sco-id")) {

      String scoId = getScoId(vals[count]);

      try {
        if (scoId != null) {
          // Adapts the raw sco-id string to an Id for the permission check.
          Id id = new Id() {
            @Override
            public long getDatabaseId() throws StatusException.Invalid {
              return Long.parseLong(scoId);
            }
          };
          m_ctx.checkPermissions(Context.Perm.VIEW, id);
        }

      } catch (StatusException.NoAccess e) {
        // Only a NoAccess denial hides the link; other errors are logged and the link stays.
        logger.debug("Not allowed to see sco-id: " + scoId);
        addLink = Boolean.FALSE;
      } catch (Exception e) {
        logger.error("Error trying to check for permissions to see sco-id: " + scoId, e);
      }
    }

    if (addLink) {
      String[] split = vals[count].split("\\?");
      if (split.length > 0) {
        String path = split[0];
        // The administration page is shown only to limited admins, while reportManager stays shown
        // once it gets this far.
        if ("/admin/administration".equals(path)) {
          addLink = m_ctx.isLimitedAdmin();
        } else if ("/admin/reportManager".equals(path)) {
          addLink = true;
        }
      }
    }
    return addLink;
  }

  /**
   * Returns the value of the first sco-id param in the query, or null when there is no query, no
   * sco-id, or an empty value. For example, "/x?a=1&sco-id=42" gives "42".
   */
  private String getScoId(String url) {
    String[] urlParts = url.split("\\?");
    if (urlParts.length > 1) {
      String query = urlParts[1];
      for (String param : query.split("&")) {
        String[] pair = param.split("=");
        if ("sco-id".equals(pair[0])) {
          return pair.length > 1 ? pair[1] : null;
        }
      }
    }
    return null;
  }

  /**
   * defaultValue applies only when the property is absent from the configuration.
   */
  private boolean isCustomPropertyMatch(String property, String value, boolean defaultValue, String dataType) {
    boolean isMatch = defaultValue;
    if (ConfigProperty.propertyMap.containsKey(property)) {
      isMatch = false;
      // When the property is present, a null expected value never matches.
      if (value != null) {
        if ("boolean".equalsIgnoreCase(dataType)) {
          try {
            // A boolean comparison that throws counts as a mismatch; other data types need an
            // exact string match.
            isMatch = ConfigProperty.getBoolean(property, false) == Boolean.parseBoolean(value);
          } catch (Exception e) {
            isMatch = false;
          }
        } else
          isMatch = (ConfigProperty.propertyMap.get(property)).equals(value);
      }
    }
    return isMatch;
  }

  /**
   * Returns the link URL with its params appended, or null when the link must be dropped.
   */
  private String getPath(XSLT.XPathEnv env, Map cache, Link link, ActionRequest req)
          throws Exception {
    boolean dropFeature = false;

    // The filters below run in order, and each one after the first two only applies while the link
    // is still kept.
    if (m_accountId != null) {
      if (link.attributes.containsKey("fid")) {
        dropFeature = FeatureManager.isDisabled(m_accountId,
                link.attributes.get("fid"));
      }

      // Keep the link if the alternative feature given by "orIfFidEnabled" is enabled
      if (dropFeature && link.attributes.containsKey("orIfFidEnabled")) {
        dropFeature = FeatureManager.isDisabled(m_accountId,
                link.attributes.get("orIfFidEnabled"));
      }

      //Don't show the link if link has Constants.SHOW_SKU_2023 attribute and
      // account doesn't support the SKU
      if (!dropFeature && link.attributes.containsKey(Constants.SHOW_SKU_2023)) {
        // Bama account ids always drop SHOW_SKU_2023 links. Other accounts keep them only when the
        // attribute is "true" and the account is SKU2023.
        if (m_ctx.isBamaAccountId()) {
          dropFeature = true;
        } else {
          dropFeature = !(Boolean.parseBoolean(link.attributes.get(Constants.SHOW_SKU_2023)) &&
                  AccountUtils.isSku23(m_ctx, m_accountId));
        }

      }

      //Don't show the link if link has "addIffidDisabled" attribute and
      // the specified feature is enabled
      if (!dropFeature && link.attributes.containsKey("addIffidDisabled")) {
        // This is the inverse of "fid": the link is dropped when the named feature is enabled.
        dropFeature = ! FeatureManager.isDisabled(m_accountId,
                link.attributes.get("addIffidDisabled"));
      }

      //Don't show the link if link has "addIffidDisabledSku23" attribute and
      // the specified feature is enabled on a SKU2023 account
      if (!dropFeature && link.attributes.containsKey("addIffidDisabledSku23")) {
        if (!m_ctx.isBamaAccountId() && AccountUtils.isSku23(m_ctx, m_accountId))
          dropFeature = ! FeatureManager.isDisabled(m_accountId,
                  link.attributes.get("addIffidDisabledSku23"));
      }

      // Don't show the link if link has "add-if-path-shown" attribute and
      // the first link of the feature leading to that path has a "fid"
      // whose feature is disabled
      if (!dropFeature && link.attributes.containsKey("add-if-path-shown")) {
        // Only the first feature link whose destination's truePath equals the attribute is
        // consulted.
        for (Link featureLink : m_feature.links) {
          if (featureLink.destination != null &&
                  featureLink.destination.truePath != null &&
                  featureLink.destination.truePath.equals(link.attributes.get("add-if-path-shown"))) {
            if (featureLink.attributes.containsKey("fid")) { //see if provided feature flag is false
              dropFeature = FeatureManager.isDisabled(m_accountId,
                      featureLink.attributes.get("fid"));
            }
            break;
          }
        }
      }

      // Don't show link if link has attribute "addIfMemberOf", and
      // the current user is not a member of that group type
      if (!dropFeature && link.attributes.containsKey("addIfMemberOf")) {
        dropFeature = !PrincipalManager.isPrincipalMemberOfGroupType(m_ctx, m_ctx.getUser(),
                m_accountId, link.attributes.get("addIfMemberOf"));
      }

      //Don't show the link if it has an attribute 'acl-field-show' and the value of the specified
      //ACL field (on the account) is false.
      //If the value is not set, the link is hidden, except for the NCUI field,
      //which then follows the NCUI configuration.
      if (!dropFeature && link.attributes.containsKey("acl-field-show")) {
        boolean showLink;
        try {
          Row aclField = m_ctx.fetch(new AclField(m_accountId, link.attributes.get("acl-field-show")));
          try {
            showLink = aclField.getBoolean(AclField.VALUE);
          } catch (StatusException.Invalid.Format ex) {
            //a value got set for this ACL field on the account, which is not a boolean. so show the corresponding link.
            showLink = !aclField.isNull(AclField.VALUE);
          }
        } catch (StatusException.NoData ex) {
          // With no stored value the link is hidden, except for the NCUI field, which is shown
          // only when NCUI is enabled by default on all accounts.
          showLink = false; //default value
          if ((FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_ENABLE_NCUI)).toString().equals(link.attributes.get("acl-field-show"))) {
            showLink = ConfigProperty.enableNCUI && ConfigProperty.defaultNCUIOnAllAccounts;
          }
        }
        if (!showLink) {
          dropFeature = true;
        }
      }

      //Don't show the link if it has an attribute 'event-responsive-tab-show' and the value of the specified
      //ACL field (on the account) is false.
      if (!dropFeature && link.attributes.containsKey("event-responsive-tab-show")) {
        boolean showLink = false;
        try {
          Row aclField = m_ctx.fetch(new AclField(m_accountId, link.attributes.get("event-responsive-tab-show")));
          try {
            showLink = aclField.getBoolean(AclField.VALUE);
          } catch (StatusException.Invalid.Format ex) {
            //a value got set for this ACL field on the account, which is not a boolean. so show the corresponding link.
            showLink = !aclField.isNull(AclField.VALUE);
          }
        } catch (StatusException.NoData ex) {
          showLink = false; //default value
        }
        // The config switch overrides the ACL value.
        if (!ConfigProperty.enableAEMResponsiveFeature) {
          showLink = false; //always disable, if feature is off
        }
        if (!showLink) {
          dropFeature = true;
        }
      }

      // if SKU2023 account, then hide the link
      if (!dropFeature && link.attributes.containsKey("sku-2023-hide") && !m_ctx.isBamaAccountId()
              && AccountUtils.isSku23(m_ctx, m_accountId)) {
        boolean hide = Boolean.parseBoolean(link.attributes.get("sku-2023-hide"));
        if (hide) {
          dropFeature = true;
        }
      }

      // These checks use the account-id from the request, not m_accountId.
      if (req.contains("account-id")) {
        try {
          Id accountId = req.getId("account-id");

          //Don't show the link if link has "fid-on-bama" attribute and
          //the specified feature is disabled
          if (!dropFeature && link.attributes.containsKey("fid-on-bama")) {
            long featureKey = Long.parseLong(
                    link.attributes.get("fid-on-bama"));

            dropFeature = AccountDAL.verifyFeatureIsDisabled(m_ctx, accountId,
                    featureKey);
          }

          //Don't show the link if link has "bama-sku-2023-hide" attribute and
          //the account associated with the account-id is SKU2023
          if (!dropFeature && link.attributes.containsKey("bama-sku-2023-hide") &&
                  link.attributes.get("bama-sku-2023-hide").equalsIgnoreCase("true")) {
            // The SKU check here queries by the request's account-id.
            if(AccountUtils.isSku23DB(m_ctx, accountId)) {
              dropFeature = true;
            }
          }

          //Don't show the link if link has "bama-sku-2023-show" attribute and
          //the account associated with the account-id is not SKU2023
          if (!dropFeature && link.attributes.containsKey("bama-sku-2023-show") &&
                  link.attributes.get("bama-sku-2023-show").equalsIgnoreCase("true")) {
            if(!AccountUtils.isSku23DB(m_ctx, accountId)) {
              dropFeature = true;
            }
          }
        } catch (StatusException.Invalid.Format format) {
          //account-id is not a valid id
        }
      }

      //Don't show the link if it has an attribute 'acl-field-hide' and the value of the specified
      //ACL field (on the account) is true.
      //If the value is not set in the DB, then show the link
      if (!dropFeature && link.attributes.containsKey("acl-field-hide")) {
        boolean hideLink;
        try {
          Row aclField = m_ctx.fetch(new AclField(m_accountId, link.attributes.get("acl-field-hide")));
          try {
            hideLink = aclField.getBoolean(AclField.VALUE);
          } catch (StatusException.Invalid.Format ex) {
            //a value got set for this ACL field on the account, which is not a boolean. so hide the corresponding link.
            hideLink = !aclField.isNull(AclField.VALUE);
          }
        } catch (StatusException.NoData ex) {
          // With no stored value the link is shown, except for the NCUI field, which is hidden
          // when NCUI is enabled by default on all accounts.
          hideLink = false; //default value
          if ((FieldName.ENUM_FIELDS.getMap().get(FieldName.AF_ENABLE_NCUI)).toString().equals(link.attributes.get("acl-field-hide"))) {
            hideLink = ConfigProperty.enableNCUI && ConfigProperty.defaultNCUIOnAllAccounts;
          }
        }
        if (hideLink) {
          dropFeature = true;
        }
      }

      // Don't show the link if it has an attribute "hide-type, and the
      // hide-type value is the same as the atts.get("type")
      if (!dropFeature && link.attributes.containsKey("hide-type")) {
        // Compares the link's hide-type with the current feature's "type" attribute.
        if (link.attributes.get("hide-type").equals(m_feature.attributes.get("type")))
          dropFeature = true;
      }

      // Don't show the link if nav is 'learner-tab', and the user does
      // not have the required permission.
      if (!dropFeature && link.attributes.containsKey("nav")) {
        if ("learner-tab".equals(link.attributes.get("nav"))) {
          try {
            // Any exception from the permission check drops the link.
            m_ctx.checkPermissions(Context.Perm.LEARNER, m_ctx.getUser());
          } catch (Exception e) {
            dropFeature = true;
          }
        }
      }

      if (dropFeature) {
        logger.info(
                String.format("Dropped link '%s' to feature '%s' because it is disabled for account",
                        link.attributes.get("title"), link.featureName));

        return null;
      }
    }

    // Every custom property must match for the link to stay.
    if (link.customProperties.size() > 0) {
      for (Iterator<CustomProperty> i = link.customProperties.values().iterator(); i.hasNext(); ) {
        CustomProperty customProperty = i.next();
        if (!isCustomPropertyMatch(customProperty.name,
                customProperty.expectedValue,
                customProperty.showIfPropertyMissing,
                customProperty.dataType)) {
          logger.info(String.format(
                  "Dropped link '%s' to feature '%s' because the value of custom-property %s does not match %s",
                  link.attributes.get("title"), link.featureName, customProperty.name,
                  customProperty.expectedValue));
          return null;
        }
      }
    }

    // External links have no destination path; they take it from a "next" param below.
    StringBuffer path = null;
    if (!link.isExternal) {
      path = new StringBuffer(link.destination.path);
    }
    StringBuffer extraParams = new StringBuffer();

    // tag links that are submitted as POST
    if (isTagPostLinks) {
      boolean submit = !link.isExternal &&
              (link.attributes.containsKey("type") || link.destination.isPostRequired);
      if(submit) {
        extraParams.append("_ltag=").append("p");
      }
    }

    for (Iterator<Param> i = link.params.values().iterator(); i.hasNext(); ) {
      Param p = i.next();
      StringBuffer val = null;
      // Path alternatives are tried in order, and the first one whose cached or evaluated result
      // is non-null wins.
      for (Iterator<Param.Path> k = p.paths.iterator(); k.hasNext(); ) {
        Param.Path xp = k.next();
        if (cache.containsKey(xp.path)) {
          val = (StringBuffer) cache.get(xp.path);
          // A cached null means this XPath gave no nodes, so the next alternative is tried.
          if (null == val) {
            continue;
          }
        } else {
          Variant res = env.eval(xp.xpath);
          if (res.isNodeSet()) {
            NodeIterator nodeIterator = res.convertToNodeSet();
            Node node = nodeIterator.next();
            if (null == node) {
              cache.put(xp.path, null);
              continue;
            }
            val = new StringBuffer();
            do {
              String nodeVal = null;
              // Descends through first children until a node carries data.
              for (; null == nodeVal && null != node; node = node.getChildren().next()) {
                nodeVal = node.getData();
              }
              if (null != nodeVal) {
                // For an external link, "next" supplies the whole path instead of a param, and val
                // stays empty.
                if (link.isExternal && p.name.equals("next")) {
                  path = new StringBuffer(nodeVal);

                  // if 'include-params=true' is part of the link's destination, then let's
                  // first add all the request params before returning 'path'
                  if (path.indexOf("include-params=true") != -1) {
                    Map<String, String[]> params = req.getMap();

                    // A "?" is added if missing, so the request params can be appended as
                    // "&key=value" pairs.
                    if (path.indexOf("?") == -1)
                      path.append("?");

                    Iterator<String> iter = params.keySet().iterator();
                    while (iter.hasNext()) {
                      String key = iter.next();
                      String[] values = params.get(key);
                      for (int j = 0; j < values.length; j++) {
                        // sniff for password param
                        if (key != null && key.indexOf("password") != -1) {
                          // The value is replaced by a "#V1#"-prefixed SHA-1 hash in Base64 under
                          // a key with "password" renamed to "xyz", plus a "-length" param holding
                          // the original length. For example, "new-password=abc" becomes "new-xyz"
                          // and "new-xyz-length=3".
                          MessageDigest sha = MessageDigest.getInstance("SHA-1");
                          sha.update(values[j].getBytes());
                          byte[] hash = sha.digest();
                          String newKey = TextUtil.replace(key, "password", "xyz");
                          path.append("&" + URLEncoder.encode(newKey, "utf-8") +
                                  "=" + URLEncoder.encode("#V1#" + TextUtil.base64encode(hash), "utf-8"));
                          path.append("&" + URLEncoder.encode(newKey + "-length", "utf-8") +
                                  "=" + URLEncoder.encode(String.valueOf(values[j].length()), "utf-8"));
                        } else {
                          path.append("&" + URLEncoder.encode(key, "utf-8") +
                                  "=" +  URLEncoder.encode(values[j], "utf-8"));
                        }
                      }
                    }
                  }
                  break;
                }
                else {
                  // let's remove the stale 'session' attribute from next
                  if (p.name.equals("next")) {
                    // Strips "session=..." up to the next '&'. For example, "/a?session=x&b=1"
                    // becomes "/a?&b=1", and "/a?b=1&session=x" becomes "/a?b=1&".
                    int queryStartIndex = nodeVal.indexOf("?");
                    int sessionStartIndex = nodeVal.indexOf("session=", queryStartIndex);

                    if (sessionStartIndex != -1) {
                      int sessionEndIndex = nodeVal.indexOf("&", sessionStartIndex);

                      // if there are no other attributes following 'session'
                      if (sessionEndIndex == -1)
                        nodeVal = nodeVal.substring(0, sessionStartIndex);
                      else {
                        nodeVal = nodeVal.substring(0, sessionStartIndex).concat(nodeVal.substring(sessionEndIndex));
                      }
                    }
                  }
                }

                // Node-set values are URL-encoded; several nodes join as "name=v1&name=v2".
                nodeVal = URLEncoder.encode(nodeVal, "utf-8");
                val.append(p.name).append('=').append(nodeVal);
              }
              node = nodeIterator.next();
              if (null != node) {
                val.append('&');
              }
            } while (null != node);
          } else {
            // A non-node-set result is appended without URL encoding.
            val = new StringBuffer(p.name).append("=").append(res.convertToString());
          }
          // The result is cached even when empty, so later links reuse it.
          cache.put(xp.path, val);
        }
        break;
      }
      // The static value is used only when no XPath alternative produced a value.
      if (null == val && null != p.value) {
        if (link.isExternal && p.name.equals("next")) {
          path = new StringBuffer(p.value);
          break;
        }
        else val = new StringBuffer().append(p.name).append('=').append(p.value);
      }
      if (null != val) {
        // The separator is skipped for an empty value, such as the one left by an external "next".
        if (val.length() > 0) {
          extraParams.append(extraParams.length() > 0 ? "&" : "");
        }
        extraParams.append(val);
      } else if (!p.isOptional) {
        if (ConfigProperty.httpTrace) {
          logger.debug("Dropped link '" + link.attributes.get("title") +
                  "' because I can't build parameter '" + p.name + "'.");
        }
        // A required param that cannot be built drops the whole link.
        return null;
      }
    }
    // Uses "&" when the destination path already has a query.
    if (extraParams.length() > 0) {
      path.append(path.indexOf("?") == -1 ? "?" : "&");
      path.append(extraParams);
    }
    return path.toString();
  }
}
