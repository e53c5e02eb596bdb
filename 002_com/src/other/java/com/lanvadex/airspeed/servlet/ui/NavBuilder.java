/*
 * Builds the navigation block for a page's feature as SAX events, and decides from the action's
 * status whether to redirect instead. callback first looks up a status link by subcode, then by
 * code. When that link leads to another feature, callback throws RedirectException carrying the
 * built path; otherwise it emits a nav element with one link element per visible link. Each link
 * URL comes from getPath, which drops links that are disabled for the account, fail a custom
 * property or lack a required parameter, and fills parameters by evaluating XPath expressions
 * against env. isUserAuthorized then applies role and sco-id permission checks to the built path,
 * and a per-call cache shares XPath results among the links of one nav.
 */
package com.lanvadex.airspeed.servlet.ui;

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
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

public class NavBuilder {
    private static final Logger logger = LogManager.getLogger(NavBuilder.class);
    
    /**
     * Thrown by callback to hand a redirect to its caller in place of rendering the nav; the
     * fields copy the matching status link's flags and destination along with the built path.
     */
    public static class RedirectException extends Exception {
        static final long serialVersionUID = 1L;
        public final String path;
        public final Feature feature;
        public final boolean isInternal;
        public final boolean isNewRequest;
        public RedirectException(String pth, boolean isInt, boolean isNewReq, Feature feat) {
            path = pth;
            isInternal = isInt;
            isNewRequest = isNewReq;
            feature = feat;
        }
    };
    
    private final Feature m_feature;
    /**
     * When null, getPath skips all the account-based feature, group and ACL checks.
     */
    private Id m_accountId;
    private Context m_ctx;
    
    public NavBuilder(Context ctx, Feature feature, Id accountId) {
        m_feature = feature;
        m_accountId = accountId;
        m_ctx = ctx;
    }
    
    public void callback(XSLT.XPathEnv env, ActionRequest req, ActionResponse aresp, DocumentHandler dh) throws Exception {
        // The more specific subcode is tried first, and the general status code only when no link
        // is mapped for the subcode.
        Link l = m_feature.status.get(aresp.getStatus().getSubcode());
        if(null == l) {
            l = m_feature.status.get(aresp.getStatus().getCode());
        }
        // A status link pointing back to the current feature is ignored, so the page renders
        // normally instead of redirecting to itself.
        if((null != l) &&
                (l.destination != m_feature)) {
            // A fresh cache is used here, separate from the one the nav links share below.
            String path = getPath(env, new HashMap(), l, req);
            if(null != path) {
                try {
                    // Caps the query parameter's value at 1500 characters. The greedy first group
                    // makes the match take the last 'query=' in the path, and the value runs to
                    // the next '&' or the end. For example, a 2000-character value followed by
                    // '&page=2' keeps its first 1500 characters and '&page=2'. A value containing
                    // '=' splits into more than two pieces and is left whole.
                    if(path.contains("query=")) {
                        Pattern searchPat = Pattern.compile("(.*)(query=[^$&]*?)(&.*)?$");
                        Matcher searchMat = searchPat.matcher(path);
                        if(searchMat.matches()) {
                            String theQuery = searchMat.group(2);
                            String[] pieces = theQuery.split("=");
                            if(pieces.length == 2 && pieces[1] != null && pieces[1].length() > 1500) {
                                String searchVal = pieces[1].substring(0,1500);
                                // Group 3 may be absent; a group that did not match adds nothing
                                // to the replacement, so a query at the end of the path gets no
                                // suffix.
                                path = searchMat.replaceFirst("$1query=" + searchVal + "$3");
                            }
                        }
                    }
                }
                catch(Throwable t) {
                    // Any failure while shortening is only logged at trace level; the redirect
                    // still goes out with the path as built.
                    if(logger.isTraceEnabled()) logger.trace("Error trying to test for search query string length", t);
                }
                // The redirect is signalled by exception, so nothing after this runs and no nav is
                // emitted.
                throw new RedirectException(path, l.isInternal, l.isNewRequest, l.destination);
            } else {
                logger.error("ERROR: " + m_feature.path + " can't build redirect" + (l.isExternal ? "" : " to " + l.destination.path) + " on status " + aresp.getStatus().getCode());
                // When the redirect can't be built, a user who isn't logged in gets a no-login
                // status, while a logged-in user falls through and sees the current page's nav.
                if(!m_ctx.isLoggedIn()) {
                    logger.info("User session expired or user not logged in");
                    throw new StatusException.NoAccess.NoLogin();
                }
            }
        }
        // Maps each XPath's path string to its evaluated name=value buffer, or to null when the
        // node set was empty, so links sharing a parameter evaluate it once.
        Map cache = new HashMap();
        AttributeList atts = new ActionResponse.Atts(m_feature.attributes.keySet().toArray(new String[0]),
                m_feature.attributes.values().toArray(new String[0]));
        dh.startElement("nav", atts);
        for(Iterator<Link> i = m_feature.links.iterator(); i.hasNext();) {
            l = i.next();
            // A link is selected when the current feature's path begins with the link
            // destination's path, so a section link stays selected on its sub-pages.
            boolean selected = l.isSelectable && m_feature.path.startsWith(l.destination.path);
            boolean submit = !l.isExternal && l.attributes.containsKey("type");
            // The arrays get one slot for path plus one each for selected and name, filled from
            // the end. With 3 attributes and both flags set, count is 6: name goes at 5, selected
            // at 4 and path at 3. count is left equal to the attribute count, the index
            // isUserAuthorized reads as the path.
            int count = l.attributes.size() + 1;
            count += (selected ? 1 : 0);
            count += (submit ? 1 : 0);
            // Names and values line up only because keySet and values iterate the same map in the
            // same order.
            String[] names = l.attributes.keySet().toArray(new String[count]);
            String[] vals = l.attributes.values().toArray(new String[count]);
            if(submit) {
                count--;
                // Submit-type links carry the destination feature's id as their name.
                names[count] = "name";
                vals[count] = l.destination.id;
            }
            if(selected) {
                count--;
                names[count] = "selected";
                vals[count] = "true";
            }
            count--;
            names[count] = "path";
            vals[count] = getPath(env, cache, l, req);
            // A null path means getPath dropped the link, so nothing is emitted for it.
            if( null != vals[count] ) {
                // The checks below can only clear addLink. Some depend on the attributes arriving
                // in a set order, since they test names[0] and names[1] directly.
                boolean addLink = true;
                
                //hide the forced-recordings link for non-enterprise accounts
                if("nav".equals(names[0]) && "level-1".equals(vals[0]) && "title".equals(names[1])&& "forced-recordings".equals(vals[1]) ) {
                    
                    if (!AccountManager.isEnterprise()){
                        addLink=false;
                    }
                }
                
                // The logout link is hidden when the idpauth response reports an identity-provider
                // authenticated user, and also whenever the user is not logged in.
                if("id".equals(names[0]) && "logout".equals(vals[0])) {
                    if (aresp.contains("idpauth")){
                        Row mn = (Row) aresp.getResponse("idpauth");
                         if (mn.contains(FieldName.AF_IDP_AUTHENTICATED_USER)){
                             String s=mn.getString(FieldName.AF_IDP_AUTHENTICATED_USER);
                             if ("true".equals(s)){
                                 addLink=false;
                             }
                         }
                    }
                    // Because of the &&, the login check can hide the link but never restores one
                    // already hidden by the idpauth check.
                    addLink = m_ctx.isLoggedIn(false) && addLink;
                }
                
                if(null  !=  l.id){
                    if(l.id.equals("telephony-profiles") || l.id.equals("telephony-providers")) {
                        try {
                            // If this permission check succeeds, these two links are hidden; if it
                            // throws, the link stays. So the links show only to users who fail the
                            // check.
                            m_ctx.checkPermissions(18014398509481984L, m_ctx.getAccount());
                            addLink = false;
                        }
                        catch (Exception e) {
                            //permission missing: keep the link
                        }
                    }
                }
                if(addLink) {
                    // Role and sco-id checks run only on links that survived the checks above;
                    // count is the index of the path slot.
                    addLink = isUserAuthorized(l, count, names, vals);
                }
                if(addLink) {
                    dh.startElement("link", new ActionResponse.Atts(names,vals));             
                    dh.endElement("link");
                }
            }
        }
        if(!ConfigProperty.cacheXSL) {
            dh.startElement("template", new ActionResponse.Atts(new String[] {"name"},
                    new String[] {m_feature.template}));
            dh.endElement("template");
        }
        dh.endElement("nav");
    }

    /**
     * Restrictions apply only when full navigation is off in config, the user isn't an admin and
     * the feature lacks a full-nav param set to "true"; otherwise every link passes. Tab links
     * with a sco-id param need permission 4 on the sco id read from the built path. A NoAccess
     * denial hides the link, while any other failure is logged and the link kept. The
     * administration page then shows only to limited admins.
     */
    private boolean isUserAuthorized(Link l, int count, String[] names, String[] vals) {
        boolean addLink = true;
        if(!ConfigProperty.showFullNavigation && !m_ctx.isAdmin() && 
            !(m_feature.params.containsKey("full-nav") && m_feature.params.get("full-nav").value.equals("true"))) {
            int indexNav = Arrays.asList(names).indexOf("nav");
            int indexTitle = Arrays.asList(names).indexOf("title");
            if(indexNav > -1 && indexTitle > -1) {
                if("tab".equals(vals[indexNav]) && l.params.containsKey("sco-id")) {
                    // vals[count] holds the built path, as placed there by callback.
                    String scoId = getScoId(vals[count]);
                    try {
                        if(scoId != null) {
                            // Only getDatabaseId is overridden, so checkPermissions receives the
                            // parsed sco id.
                            Id id = new Id() {
                                @Override
                                public long getDatabaseId() throws StatusException.Invalid {
                                    return Long.parseLong(scoId);  
                                }
                            }; 
                            m_ctx.checkPermissions(4L, id);
                        } 
                    } catch (StatusException.NoAccess e) {
                        logger.debug("Not allowed to see sco-id: " + scoId);
                        addLink = false;
                    } catch (Exception e) {
                        logger.error("Error trying to check for permissions to see sco-id: " + scoId, e);
                        
                    }
                }
            }
            if(addLink) {
                // Only the part before the first '?' is compared, so query parameters don't affect
                // the match.
                String[] split = vals[count].split("\\?");
                String path;
                if(split.length > 0) {
                    path = split[0];
                    if("/admin/administration".equals(path)) {
                        addLink = m_ctx.isLimitedAdmin();
                    } else if("/admin/reportManager".equals(path)) {
                        addLink = true;
                    }
                }
            }
        }
        return addLink;
    }
    
    /**
     * Returns the undecoded value of the first sco-id parameter after the first '?', or null when
     * there is no query or no such parameter. For example, '/admin/x?a=1&sco-id=2' yields '2',
     * while a bare 'sco-id' with no '=' is skipped.
     */
    private String getScoId(String url) {
        String scoId = null;
        //Should look like this: http://localhost:8080/admin/fmlInspector.jsp?content-url=html%2Fadmin%2Fdiagnostics%2Ffeatures.xml&interface=normal&sco-id=2&AFQA=false
        String[] urlParts = url.split("\\?");
        if(urlParts.length > 1) {
            String query = urlParts[1];
            for(String param : query.split("&")) {
                String[] pair = param.split("=");
                if("sco-id".equals(pair[0]) && pair.length > 1) {
                    scoId = pair[1];
                    break;
                }
            }
        }
        return scoId;
    }

    /**
     * A property absent from the config map yields defaultValue. A present property matches only
     * when value is non-null and equal to it. Boolean data types compare ConfigProperty.getBoolean
     * with Boolean.parseBoolean(value), so an expected 'TRUE' counts as true. Other types compare
     * the stored value with equals, and any failure on the boolean path counts as no match.
     */
    private boolean isCustomPropertyMatch(String property, String value, boolean defaultValue, String dataType) {
        boolean isMatch = defaultValue;
        if(ConfigProperty.propertyMap.containsKey(property)) {
            isMatch = false;
            if(value != null) {
                if("boolean".equalsIgnoreCase(dataType)) {
                    try {
                        isMatch = ConfigProperty.getBoolean(property, false) == Boolean.parseBoolean(value);
                    }
                    catch (Exception e) {
                        isMatch = false;
                    }
                }
                else {
                    isMatch = ConfigProperty.propertyMap.get(property).equals(value);
                }
            }
        }
        return isMatch;
    }

    /**
     * Returns the link URL: the destination path (or, for external links, the URL from the 'next'
     * parameter) followed by the joined parameters. Returns null when the link must be dropped.
     * XPath results are read from and written to cache, which is shared with other calls given the
     * same map.
     */
    private String getPath(XSLT.XPathEnv env, Map cache, Link link, ActionRequest req) throws Exception {
        boolean dropFeature = false;
        if(m_accountId != null) {
            if(link.attributes.containsKey("fid")) {
                dropFeature = FeatureManager.isDisabled(m_accountId, link.attributes.get("fid"));
            }
            // addIffidDisabled inverts the fid rule: the link stays only while the named feature
            // is disabled.
            if(!dropFeature && link.attributes.containsKey("addIffidDisabled")) {
                dropFeature = !FeatureManager.isDisabled(m_accountId, link.attributes.get("addIffidDisabled"));
            }
            if(!dropFeature && link.attributes.containsKey("addIfMemberOf")) {
                dropFeature = !PrincipalManager.isPrincipalMemberOfGroupType(m_ctx, m_ctx.getUser(), m_accountId, link.attributes.get("addIfMemberOf"));
            }
            // The ACL field decides visibility. A boolean value is used as is, a non-boolean value
            // shows the link when it is non-null, and a missing field hides it.
            if(!dropFeature && link.attributes.containsKey("acl-field-show")) {
                boolean showLink;
                try {
                    Row aclField = m_ctx.fetch(new AclField(m_accountId,  link.attributes.get("acl-field-show")));
                    try {
                        showLink = aclField.getBoolean(AclField.VALUE);
                    } catch (StatusException.Invalid.Format ex) {
                        showLink = !aclField.isNull(AclField.VALUE);
                    }
                } catch (StatusException.NoData ex) {
                    showLink = false;
                }
                if(!showLink) dropFeature = true;
            }
            // This mirrors the show rule: a true or non-null non-boolean value hides the link, and
            // a missing field keeps it.
            if(!dropFeature && link.attributes.containsKey("acl-field-hide")) {
                boolean hideLink;
                try {
                    Row aclField = m_ctx.fetch(new AclField(m_accountId,  link.attributes.get("acl-field-hide")));
                    try {
                        hideLink = aclField.getBoolean(AclField.VALUE);
                    } catch (StatusException.Invalid.Format ex) {
                        hideLink = !aclField.isNull(AclField.VALUE);
                    }
                } catch (StatusException.NoData ex) {
                    hideLink = false;
                }
                if(hideLink) dropFeature = true;
            }
            
            
            if(dropFeature) {
                logger.info(String.format("Dropped link '%s' to feature '%s' because it is disabled for account",
                        link.attributes.get("title"), link.featureName));
                return null;
            }
        }
        
        // Every custom property must match; the first one that doesn't drops the link.
        if(link.customProperties.size() > 0){
            Iterator<CustomProperty> i = link.customProperties.values().iterator();
            while(i.hasNext()) {
                CustomProperty customProperty = i.next();
                
                if(!isCustomPropertyMatch(customProperty.name, customProperty.expectedValue, customProperty.showIfPropertyMissing, customProperty.dataType)){
                    logger.info(String.format("Dropped link '%s' to feature '%s' because the value of custom-property %s does not match %s",
                            link.attributes.get("title"), link.featureName, customProperty.name, customProperty.expectedValue));
                    return null;
                }
            }
        }

        StringBuffer path = null;
        // External links start with no base path; their 'next' parameter sets it.
        if(!link.isExternal) path = new StringBuffer(link.destination.path);
        StringBuffer extraParams = new StringBuffer();
        for(Iterator<Param> i = link.params.values().iterator(); i.hasNext();) {
            Param param = i.next();
            StringBuffer val = null;
            // Tries each XPath in order and stops at the first that gives a value. An empty node
            // set, whether cached or freshly evaluated, moves on to the next XPath.
            for(Iterator<Param.Path> j = param.paths.iterator(); j.hasNext();) {
                Param.Path xp = j.next();
                if(cache.containsKey(xp.path)) {
                    val = (StringBuffer) cache.get(xp.path);
                    if(null == val) continue;
                } else {
                    Variant res = env.eval(xp.xpath);
                    if(res.isNodeSet()) {
                        NodeIterator nodeIter = res.convertToNodeSet();
                        Node node = nodeIter.next();
                        if(null == node) {
                            cache.put(xp.path, null);
                            continue;
                        } else {
                            val = new StringBuffer();
                            do {
                                String nodeVal = null;
                                // Descends through first children until a node with data is found,
                                // so an element's text comes from its first data-bearing
                                // descendant.
                                while((null == nodeVal) && (null != node)) {
                                    nodeVal = node.getData();
                                    node = node.getChildren().next();
                                }
                                if(null != nodeVal) {
                                    // For an external link, the 'next' value becomes the whole URL
                                    // rather than a parameter. The break leaves the node loop with
                                    // val empty, which is cached and later appended without a
                                    // separator.
                                    if(link.isExternal && param.name.equals("next")) {
                                        path = new StringBuffer(nodeVal);
                                        
                                        // With include-params, every request parameter is
                                        // appended, each URL-encoded and prefixed with '&'. In
                                        // keys containing 'password', that word is replaced by
                                        // 'xyz', and the value by a '#V1#'-prefixed base64 SHA-1
                                        // digest, plus a '-length' parameter with the original
                                        // length. So 'password=abc' becomes 'xyz' with the encoded
                                        // digest and 'xyz-length=3'.
                                        if (path.indexOf("include-params=true") != -1) {
                                            Map<String, String[]> params = req.getMap();
                                            
                                            if (path.indexOf("?") == -1) {
                                                path.append("?");
                                            }
                                            
                                            Iterator<String> iter = params.keySet().iterator();
                                            while (iter.hasNext()) {
                                                final String key = iter.next();
                                                final String[] values = params.get(key);
                                                for (int j1=0; j1<values.length; j1++) {
                                                    if ((key != null) && (key.indexOf("password") != -1)) {
                                                        MessageDigest sha = MessageDigest.getInstance("SHA-1");
                                                        sha.update(values[j1].getBytes());
                                                        byte[] hash = sha.digest();
                                                        final String newKey = TextUtil.replace(key, "password", "xyz");
                                                        path.append("&" + URLEncoder.encode(newKey, "utf-8") + "="
                                                            + URLEncoder.encode("#V1#"+TextUtil.base64encode(hash), "utf-8"));
                                                        path.append("&" + URLEncoder.encode(newKey+"-length", "utf-8") + "="
                                                                + URLEncoder.encode(String.valueOf(values[j1].length()), "utf-8"));
                                                    } else {
                                                        path.append("&" + URLEncoder.encode(key, "utf-8") + "="
                                                            + URLEncoder.encode(values[j1], "utf-8"));
                                                    }
                                                }
                                            }
                                        }
                                        
                                        break;
                                    } else {
                                        // For an internal 'next' value, the text from 'session='
                                        // up to the next '&' (not included), or to the end, is cut
                                        // before encoding; '/a?session=abc' becomes '/a?'. The
                                        // search starts at the first '?', or at 0 when there is
                                        // none, since indexOf treats -1 as 0.
                                        if(param.name.equals("next")) {
                                            int queryStartIndex = nodeVal.indexOf("?");
                                            int sessionStartIndex = nodeVal.indexOf("session=", queryStartIndex);
                                            if(sessionStartIndex != -1) {
                                                int sessionEndIndex = nodeVal.indexOf("&", sessionStartIndex);
                                                if(sessionEndIndex == -1) {
                                                    nodeVal = nodeVal.substring(0,sessionStartIndex);
                                                } else {
                                                    nodeVal = nodeVal.substring(0,sessionStartIndex).concat(nodeVal.substring(sessionEndIndex));
                                                }
                                            }
                                        }
                                        nodeVal = URLEncoder.encode(nodeVal, "utf-8");
                                        val.append(param.name).append('=').append(nodeVal);
                                    }
                                }
                                node = nodeIter.next();
                                // Several matching nodes give repeated name=value pairs joined
                                // with '&'.
                                if(null != node) val.append('&');
                            } while(null != node);
                        }
                    } else {
                        // A non-node-set result, such as a string or number, becomes a single
                        // name=value pair and is not URL-encoded.
                        val = new StringBuffer(param.name).append("=").append(res.convertToString());
                    }
                    cache.put(xp.path, val);
                }
                break;
            }
            // With no XPath value, the fixed param value is the fallback. For an external 'next'
            // it becomes the URL, and the break skips all remaining parameters.
            if((null == val) && (null != param.value)) {
                if(link.isExternal && param.name.equals("next")) {
                    path = new StringBuffer(param.value);
                    break;
                } else {
                    val = new StringBuffer().append(param.name).append('=').append(param.value);
                }
            }
            if(null != val) {
                if(val.length() > 0) {
                    // The separator is skipped for an empty val, which happens after an external
                    // 'next' was taken from XPath.
                    extraParams.append((extraParams.length() > 0 ? "&" : ""));
                }
                extraParams.append(val);
            } else if(!param.isOptional) {
                if(ConfigProperty.httpTrace) {
                    logger.info("Dropped link '" + link.attributes.get("title") +
                            "' because I can't build parameter '" + param.name + "'.");
                }
                return null;
            }
        }
        if(extraParams.length() > 0) {
            // Parameters join an existing query with '&' or start one with '?'.
            path.append( (path.indexOf("?") == -1) ? "?" : "&");
            path.append(extraParams);
        }
        return path.toString();
    }
}
