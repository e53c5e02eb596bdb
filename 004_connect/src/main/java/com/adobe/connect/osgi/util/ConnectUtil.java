package com.adobe.connect.osgi.util;

import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.osgi.common.Constants;
import com.adobe.connect.osgi.info.CQTemplate;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers of the actions: reading the server's XML answers, turning action parameters into API
 * parameters and results into XML, and the server calls several actions share.
 */
public class ConnectUtil {

    private static final Logger log = LoggerFactory.getLogger(ConnectUtil.class);

    /** The form of the server's dates, for example 2010-03-04T10:00:00.000-08:00. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /** Action parameters that are the bundle's own and are not sent on to the server. */
    private static final List<String> NOT_SENT = Arrays.asList("action", Constants.CONNECT_SESSION_ID,
            Constants.CONNECT_SERVER_URL);

    /**
     * Text of the element, attribute or text the XPath selects in context; null when it selects
     * nothing.
     */
    public static String parseField(XPath xpath, Object context) throws JDOMException {
        // A null context gives null without evaluating the XPath.
        if (context == null) {
            return null;
        }
        Object node = xpath.selectSingleNode(context);
        // Only the first match counts. An element gives only its directly held text, not its
        // descendants' text.
        if (node instanceof Element) {
            return ((Element) node).getText();
        } else if (node instanceof Attribute) {
            return ((Attribute) node).getValue();
        } else if (node instanceof Text) {
            return ((Text) node).getText();
        }
        // Any other XPath result comes back through toString.
        return node == null ? null : node.toString();
    }

    /** Value of the attribute the XPath selects in context; null when it selects none. */
    public static String parseAttribute(XPath xpath, Object context) throws JDOMException {
        Object node = context == null ? null : xpath.selectSingleNode(context);
        // An element or text match gives null here, unlike parseField.
        return node instanceof Attribute ? ((Attribute) node).getValue() : null;
    }

    /** A date of the server (ISO 8601); throws IllegalArgumentException for any other text. */
    public static Calendar parseDate(String date) {
        return DatatypeConverter.parseDateTime(date);
    }

    /** The date in the server's form, in the time zone of this machine. */
    public static String formatDateTime(Date date, Locale locale) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. XXX writes the
        // offset as "-08:00", or "Z" at UTC.
        return new SimpleDateFormat(DATE_TIME_FORMAT, locale).format(date);
    }

    /**
     * The parameters of an action as API parameters: arrays of strings go as they are, a string
     * as an array of one; other values (sessions, services) and the bundle's own keys stay here.
     */
    public static Map<String, String[]> actionToCommandParams(Map<String, Object> params) {
        Map<String, String[]> commandParams = new HashMap<String, String[]>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The bundle's own keys never reach the server.
            if (NOT_SENT.contains(param.getKey())) {
                continue;
            }
            // Values of any other type, null included, are dropped without notice.
            if (param.getValue() instanceof String[]) {
                // The same array is passed on, not copied.
                commandParams.put(param.getKey(), (String[]) param.getValue());
            } else if (param.getValue() instanceof String) {
                commandParams.put(param.getKey(), new String[] {(String) param.getValue()});
            }
        }
        return commandParams;
    }

    /**
     * An action's result as an element named name: a key starting with '@' becomes an attribute,
     * a map a child element built the same way, any other value a child element with its text;
     * null values are left out.
     */
    @SuppressWarnings("unchecked")
    public static Element constructXMLResponse(Map<String, Object> result, String name) {
        Element element = new Element(name);
        // Child order follows the map's iteration order; a HashMap gives no fixed order.
        for (Map.Entry<String, Object> entry : result.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Key "@id" with value 5 sets id="5". A map under an '@' key also becomes an
            // attribute, from its toString.
            if (entry.getKey().startsWith("@")) {
                element.setAttribute(entry.getKey().substring(1), value.toString());
            } else if (value instanceof Map) {
                // A nested map recurses, with its key as the element name.
                element.addContent(constructXMLResponse((Map<String, Object>) value, entry.getKey()));
            } else {
                // Keys must be valid XML names, or JDOM throws when the element is created.
                element.addContent(new Element(entry.getKey()).setText(value.toString()));
            }
        }
        return element;
    }

    /** The templates of a cq-template-list answer, by name. */
    public static Map<String, CQTemplate> getTemplateList(APIResult result) {
        Map<String, CQTemplate> templates = new HashMap<String, CQTemplate>();
        // An answer without cq-template-list gives an empty map.
        Element templateList = result.getResponse().getChild("cq-template-list");
        if (templateList != null) {
            for (Object child : templateList.getChildren("cq-template")) {
                Element template = (Element) child;
                String name = template.getChildText("name");
                // A later template with the same name replaces the earlier one. A template without
                // a name child is kept under the null key.
                templates.put(name, new CQTemplate(template.getAttributeValue("template-id"), name));
            }
        }
        return templates;
    }

    /**
     * Logs in with the login, password and account-id given and returns the new session; a
     * failed login throws (see {@link APIUtil#executeApi}).
     */
    public static String loginToConnect(String connectServerUrl, Map<String, String[]> cmdParams)
            throws ConnectServiceException {
        // No session is given. The answer carries the new session as a cookie.
        APIResult result = APIUtil.executeApi(connectServerUrl, null, APIName.LOGIN, null, cmdParams);
        String session = ContentUtils.getCookie(result);
        // Even a login that succeeds without setting a cookie counts as a failure.
        if (session == null) {
            throw new ConnectServiceException(FailureCode.LOGIN_ERROR, "The server set no session at login.");
        }
        return session;
    }

    /** The version the server reports in common-info. */
    public static String getConnectServerVersion(String connectServerUrl) throws ConnectServiceException {
        APIResult result = APIUtil.executeApi(connectServerUrl, null, APIName.COMMON_INFO, null, null);
        Element common = result.getResponse().getChild("common");
        // Null when the answer has no common element or no version in it.
        return common == null ? null : common.getChildText("version");
    }

    /** For each group asked for, whether the session's user is a member of it. */
    public static Map<String, Boolean> getPrimaryGroupmemberships(String connectServerUrl, String connectSessionId,
            String[] groupIds) throws ConnectServiceException {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("get-primary-group-membership", new String[] {"true"});
        params.put("group-id", groupIds);
        APIResult result = APIUtil.executeApi(connectServerUrl, connectSessionId, APIName.COMMON_INFO, null, params);
        Map<String, Boolean> memberships = new HashMap<String, Boolean>();
        Element membership = result.getResponse().getChild("primary-group-membership");
        if (membership != null) {
            for (Object child : membership.getChildren()) {
                Element group = (Element) child;
                // Keyed by element name. Any text other than exactly "true" counts as not a
                // member, and groups the answer leaves out are absent from the map, not false.
                memberships.put(group.getName(), "true".equals(group.getText()));
            }
        }
        return memberships;
    }

    /** The publish server the session's account is linked to; null when none is set. */
    public static String getRemoteCQPublishServer(String connectServerUrl, String connectSessionId)
            throws ConnectServiceException {
        APIResult result = APIUtil.executeApi(connectServerUrl, connectSessionId, APIName.REMOTE_CQ_INFO, null, null);
        Element publishUrl = result.getResponse().getChild("remote-cq-publish-url");
        return publishUrl == null ? null : publishUrl.getChildText("value");
    }

    /**
     * The resource the request asked for (path and query), without the connect-session parameter
     * when one was given.
     */
    public static String getResourceWithoutSessionParameter(HttpServletRequest request, String connectSession) {
        StringBuilder resource = new StringBuilder(request.getRequestURI());
        String query = request.getQueryString();
        if (query != null) {
            String separator = "?";
            // Pairs are split on '&' and copied unchanged. The first kept pair gets '?' and the
            // rest get '&'; if every pair is dropped, no '?' is added. With a session given and S
            // the session parameter, "/p?a=1&S=x&b=2" gives "/p?a=1&b=2".
            for (String pair : query.split("&")) {
                // Dropped only when a session was passed. Matching is by name followed by '=', so
                // a bare name without '=' stays.
                if (connectSession != null && pair.startsWith(Constants.CONNECT_SESSION_COOKIE_PARAMETER + "=")) {
                    continue;
                }
                resource.append(separator).append(pair);
                separator = "&";
            }
        }
        return resource.toString();
    }

    /**
     * The server session of the request: the one the authentication handler checked, else the
     * one login-connect set in its cookie if the server still has a user for it; else null.
     */
    public static String validateAndGetConnectSessionId(HttpServletRequest request, String connectServerUrl) {
        // A session the authentication handler stored for this request is returned without asking
        // the server again.
        Object checked = request.getAttribute(Constants.CONNECT_SESSION_ID);
        if (checked instanceof String) {
            return (String) checked;
        }
        String session = null;
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                // Empty values are ignored. With several such cookies, the last non-empty one
                // wins.
                if (Constants.CQ_CONNECT_SESSION.equals(cookie.getName()) && !cookie.getValue().isEmpty()) {
                    session = cookie.getValue();
                }
            }
        }
        if (session == null) {
            return null;
        }
        try {
            // The session counts only if the server's common-info names a user for it; otherwise
            // the result is null.
            APIResult result = APIUtil.executeApi(connectServerUrl, session, APIName.COMMON_INFO, null, null);
            Element common = result.getResponse().getChild("common");
            return common != null && common.getChild("user") != null ? session : null;
        } catch (ConnectServiceException e) {
            log.warn("Could not check the session of cookie " + Constants.CQ_CONNECT_SESSION + ": " + e.getMessage());
            return null;
        }
    }
}
