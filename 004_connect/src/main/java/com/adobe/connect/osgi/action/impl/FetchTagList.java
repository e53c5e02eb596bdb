/*
 * Requests the tag list from a Connect server and turns each returned tag element into a Tag. The
 * constructor compiles five XPath expressions once. execute builds an API session from the server
 * URL and an optional session id, then posts a TAG_LIST request filtered by group type and an
 * optional account id. It hands the result to parseTag, which walks the tag elements with the
 * compiled expressions. The list expression is applied to the response root, and the other four
 * are applied to each tag element in turn.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.Tag;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchTagList implements Action
{

    protected static final Logger log = LoggerFactory.getLogger(FetchTagList.class);

    /**
     * Relative expression selecting tag children of a tag-list child of the node it is evaluated
     * on; the four fields below are only meaningful against a single tag element.
     */
    private final XPath TAG_LIST_XPATH;
    private final XPath TAG_ID_XPATH;
    private final XPath GROUP_ID_XPATH;
    private final XPath TAG_NAME_XPATH;
    private final XPath TAG_DESCRIPTION_XPATH;


    public FetchTagList() throws ConnectServiceException {

        try
        {
            TAG_LIST_XPATH = XPath.newInstance("./tag-list/tag");
            TAG_ID_XPATH = XPath.newInstance("@tag-id");
            GROUP_ID_XPATH = XPath.newInstance("@group-id");
            TAG_NAME_XPATH = XPath.newInstance("./tag-name");
            TAG_DESCRIPTION_XPATH = XPath.newInstance("./tag-description");
        } catch (JDOMException jdome)
        {
            // An invalid expression is wrapped as an internal-error ConnectServiceException, so
            // construction fails instead of leaving a field unset.
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating tag list", jdome);
        }
    }


    @Override
    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException,
            APIException {

        String connectServerUrl = (String) params.get("connect-server-url");
        String connectSessionId = (String) params.get("connect-session-id");
        APISession connectAPISession = null;
        // With a session id, the API session is built for that existing login; without one, only
        // the server URL is used.
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }
        Map<String, String[]> commandParams = new HashMap<String, String[]>();
        // The group-type array is forwarded as given, with no check for null or empty.
        String[] groupTypes = (String[]) params.get(Tag.FilterFields.GROUP_TYPE
                .toString());

        commandParams.put(Tag.FilterFields.GROUP_TYPE.toString(), groupTypes);

        String accountId = (String) params.get("account-id");
        // account-id arrives here as a plain String, unlike group-type, and is wrapped in a
        // one-element array because command parameters map names to value arrays.
        if (accountId != null) {
            commandParams.put("account-id", new String[] { accountId });
        }
        APIRequest command = new APIRequest(APIName.TAG_LIST, null, commandParams);

        APIResult result = connectAPISession.apiPost(command);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        // The response map holds a single entry, "tag-list", whose value is a List of Tag; it is
        // empty when the response has no matching tag elements.
        responseMap.put("tag-list", parseTag(result));
        return responseMap;

    }

    private List<Tag> parseTag(APIResult result) throws ConnectServiceException {
        List<Tag> tagList = new ArrayList<Tag>();
        try
        {
            Tag tag = null;

            String tagId = null;
            String groupId;
            String tagName = null;
            String tagDescription = null;
            @SuppressWarnings("rawtypes")
            List list = TAG_LIST_XPATH.selectNodes(result.getResponse());
            log.info("response list=" + list);
            for (Object tagObj : list)
            {
                Element tagElement = (Element) tagObj;

                // The attribute expressions read tag-id and group-id from the element itself; the
                // field expressions read its tag-name and tag-description children.
                tagId = ConnectUtil.parseAttribute(TAG_ID_XPATH, tagElement);
                groupId = ConnectUtil.parseAttribute(GROUP_ID_XPATH, tagElement);
                tagName = ConnectUtil.parseField(TAG_NAME_XPATH, tagElement);
                tagDescription = ConnectUtil.parseField(TAG_DESCRIPTION_XPATH,
                        tagElement);

                tag = new Tag(tagId, groupId, tagName,tagDescription);

                tagList.add(tag);
            }
        } catch (JDOMException jdome)
        {
            // One XPath failure aborts the whole parse, and tags already read are discarded.
            throw new ConnectServiceException(FailureCode.INTERNAL_ERROR,
                    "Exception while iterating through tag list", jdome);
        }
        return tagList;
    }

}
