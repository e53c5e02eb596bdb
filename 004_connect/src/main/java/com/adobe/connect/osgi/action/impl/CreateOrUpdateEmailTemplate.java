/*
 * Prepares an email template request, then delegates to CreateOrUpdateTemplate.execute. It writes
 * template-type, is-shared and tgt-path into the caller's params map, so the parent sees these
 * values.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the email template type, sharing and target path, then creates/updates the template.
 *
 */
public class CreateOrUpdateEmailTemplate extends CreateOrUpdateTemplate {
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    @Override
    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException,
                                                                          APIException {
        params.put("template-type", new String[] {"template-type-email"});
        String templateAccess = ((String[]) params.get("template-access"))[0];
        String principalId = (String) params.get("principal-id");
        // Only the exact value "private" gives a per-user path, for example
        // "en/events/email/private/u1" for principal "u1". Every other value goes to the shared
        // folder.
        if (templateAccess != null && templateAccess.equals("private")) {
            params.put("is-shared", new String[] {"false"});
            params.put("tgt-path",
                       new String[] {"en/events/email/private/" + principalId});
        } else {
            params.put("is-shared", new String[] {"true"});
            params.put("tgt-path", new String[] {"en/events/email/shared"});
        }
        return super.execute(params);
    }
}
