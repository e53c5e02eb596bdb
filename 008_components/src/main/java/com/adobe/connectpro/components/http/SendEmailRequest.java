/*
 * Sends one email request to an auxiliary email service as an HTTP PUT. The query string carries
 * the caller's detail map plus the recipient, template, account, cluster and node ids. The service
 * URL comes from the email.service.url system property, with a local default, and the client comes
 * from SendRequestBase.getHttpClient. Any Exception raised while building or sending is swallowed,
 * so callers get no signal of failure.
 */
package com.adobe.connectpro.components.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PutMethod;

public class SendEmailRequest extends SendRequestBase {
    @SuppressWarnings("unchecked")
    public void sendEmailRequest(String to, String templateId, String accountId, String clusterId, String nodeId, HashMap emailDetail) {

        try {
            try {
                String auxUrl = System.getProperty("email.service.url", "http://localhost:8080/cpaux/email");

                // HttpClient reads this value in milliseconds, so the connect and read timeouts
                // are 10 ms and the connection-pool wait is 5 ms.
                HttpClient client = getHttpClient(10);
                PutMethod put = new PutMethod(auxUrl);
                // Asks the server to close the connection after replying, so it is not kept open
                // for reuse.
                put.setRequestHeader("Connection", "close");
                // The caller's map is copied first and the five fixed keys are written after it,
                // so they overwrite any entries with the same names in emailDetail.
                Map<String, String> details = new HashMap<String, String>(emailDetail);
                details.put(HttpParamConstants.EMAIL_PARAMS.EMAIL_TO, to);
                details.put(HttpParamConstants.EMAIL_PARAMS.EMAIL_TEMPLATE_ID, templateId);
                details.put(HttpParamConstants.EMAIL_PARAMS.ACCOUNT_ID, accountId);
                details.put(HttpParamConstants.EMAIL_PARAMS.CLUSTER_ID, clusterId);
                details.put(HttpParamConstants.EMAIL_PARAMS.NODE_ID, nodeId);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> detail : details.entrySet()) {
                    params.add(new NameValuePair(detail.getKey(), detail.getValue()));
                }
                // The parameters travel in the query string of the PUT, not in a request body.
                put.setQueryString(params.toArray(new NameValuePair[0]));
                client.executeMethod(put);
            } catch (Exception ex) {
                // failures to reach the email service are ignored
            }


        } catch (Throwable ex) {
            throw ex;
        }
    }
}
