package com.adobe.connectpro.components.http;

/**
 * 
 * <p>The http parameter keys.</p>
 *
 * */
public class HttpParamConstants {
    public static class EMAIL_PARAMS {
        // param key to pass in the email template Id.
        public static final String EMAIL_TEMPLATE_ID = "emailTemplateId";
        // param key to pass in the cluster Id.
        public static final String CLUSTER_ID = "clusterId";
        // param key to pass in the node Id.
        public static final String NODE_ID = "nodeId";
        // param key to pass in the account Id.
        public static final String ACCOUNT_ID = "accountId";
        // param key to pass in the email type Id.
        public static final String EMAIL_TYPE_ID = "emailTypeId";
        // param key to pass in the email recipients.
        public static final String EMAIL_TO = "emailTo";
        // param key to pass in the email sender.
        public static final String EMAIL_FROM = "emailFrom";
    }

    public static class FILE_CONVERTER_PARAMS {
    }

    public static class API_PARAMS {
    }

}
