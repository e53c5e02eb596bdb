/*
 * Resolves which repository pages are associated with a Connect event, using the JCR session
 * passed in the parameters. When a page-type is given, it looks up that one page and maps the type
 * to the page's path plus ".html", or to an error page link when nothing is found. Without a
 * page-type, it maps every page type found for the event to that page's path.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.ContentUtils;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link Action} for fetching Adobe Connect event pages
 */
public class FetchEventPage implements Action {

    /** classlevel logger */
    protected static final Logger log = LoggerFactory.getLogger(FetchEventPage.class);

    /**
     * Looks up the event page(s) for the given event-id, either for a single page-type or for all page types.
     * 
     * @throws ConnectServiceException
     * @throws APIException
     */
    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        Map<String, Object> returnMap = new HashMap<String, Object>();

        Session jcrSession = (Session) params.get("jcr-session");

        String eventId, pageType;
        try {
            // Only the first element of the event-id array is used.
            eventId = ((String[]) params.get("event-id"))[0];

            if (params.containsKey("page-type")) {
                pageType = ((String[]) params.get("page-type"))[0];
                Node pageNode = ContentUtils.getEventPage(pageType, eventId, "eventassociator", jcrSession);
                String eventPage = null;
                if (pageNode != null) {
                    // A found page is linked as its path with ".html" appended; for example, a
                    // node at /a/b becomes /a/b.html.
                    eventPage = pageNode.getPath() + ".html";
                } else {
                    // A missing page produces a relative error-page link instead of an exception.
                    eventPage = "system/error.html?error=event-page-not-found";
                }
                returnMap.put(pageType, eventPage);
            } else {
                Map<String, Node> eventNodes = ContentUtils.getEventPage(eventId, "eventassociator", jcrSession);
                for (String eventPageType : eventNodes.keySet()) {
                    // In the all-types branch, paths are returned without the ".html" suffix.
                    returnMap.put(eventPageType, eventNodes.get(eventPageType).getPath());
                }
            }
            return returnMap;
        } catch (RepositoryException e) {
            // A repository failure is logged as a warning and rethrown as REPOSITORY_ERROR.
            log.warn("Error while getting event page", e);
            throw new ConnectServiceException(FailureCode.REPOSITORY_ERROR, e);
        }
    }
}
