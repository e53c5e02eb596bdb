package com.adobe.connectpro.components.http;

import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PutMethod;

public class SendEmailRequest extends SendRequestBase {
    @SuppressWarnings("unchecked")
    public void sendEmailRequest(String to, String templateId, String accountId, String clusterId, String nodeId, HashMap emailDetail) {

        try {
            try {
                String auxUrl = System.getProperty("email.service.url", "http://localhost:8080/cpaux/email");

                // The value is passed on as milliseconds, so 10 means a 10 ms timeout.
                HttpClient client = getHttpClient(10);
                PutMethod put = new PutMethod(auxUrl);
                put.setRequestHeader("Connection", "close");
                client.executeMethod(put);
            } catch (Exception ex) {
                // failures to reach the email service are ignored
            }


        } catch (Throwable ex) {
            throw ex;
        }
    }
}
