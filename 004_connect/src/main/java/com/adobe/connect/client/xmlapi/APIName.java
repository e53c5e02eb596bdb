/*
 * Lists the action names the client can send to the server and turns each one into the string the
 * server expects. APISession uses toString() as the action attribute of the posted XML or as the
 * action query value. APISessionUser compares that string with login to decide whether a call may
 * run without a session.
 */
package com.adobe.connect.client.xmlapi;

import java.util.Locale;

/**
 * Enumeration of valid API names for connect
 */
public enum APIName {
    /**
     * Renaming or adding a constant changes the action string sent to the server, because the wire
     * name is derived from the constant's own name.
     */
    LOGIN,
    LOGOUT,
    COMMON_INFO,
    MY_EVENTS,
    ACCOUNT_INFO,
    EVENT_INFO,
    SCO_SHORTCUTS,
    SCO_CONTENTS,
    CQ_TEMPLATE_UPDATE,
    EVENT_LIST,
    TAG_LIST,
    EVENT_REGISTRATION_DETAILS,
    CQ_TEMPLATE_DELETE,
    REPORT_MY_CQ_TEMPLATES,
    EVENT_REGISTER,
    EVENT_ANALYTICS_DETAILS,
    REPORT_MY_MEETINGS,
    PASSWORD_RULES,
    RESET_PASSWORD,
    EVENT_LOGIN,
    SCO_UPDATE,
    ACL_FIELD_UPDATE,
    PERMISSIONS_UPDATE,
    TELEPHONY_PROFILE_LIST,
    PRINCIPAL_INFO,
    PRINCIPAL_LIST,
    PRINCIPAL_UPDATE,
    PERMISSIONS_INFO,
    SCO_DELETE,
    SCO_INFO,
    SCO_EXPANDED_CONTENTS,
    SCO_BY_URL,
    TELEPHONY_PROFILE_INFO,
    REPORT_MEETING_SUMMARY,
    REPORT_MEETING_SESSIONS,
    REPORT_MEETING_ATTENDANCE,
    REPORT_QUIZ_INTERACTIONS,
    REPORT_QUIZ_QUESTION_ANSWER_DISTRIBUTION,
    REPORT_QUIZ_QUESTION_RESPONSE,
    USER_UPDATE_PWD,
    ACL_PREFERENCE_UPDATE,
    SCO_SIZES,
    REPORT_ASSET_INTERACTION_INFO,
    REPORT_MEETING_SESSION_USERS,
    SCO_SEARCH_BY_FIELD,
    FEATURE_INFO,
    RECORDING_LOCALDOWNLOAD_FEATURE_INFO,
    ACL_FIELD_INFO,
    SCO_PRINCIPAL_UPDATE,
    EVENT_PUBLISH,
    UPDATE_ACL_TAGS,
    EVENT_DETAILS_UPDATE,
    SCO_UPLOAD,
    EVENT_NOTIFICATION_UPDATE,
    ACCOUNT_IDP_INFO,
    REPORT_ACTIVE_MEETINGS,
    REMOTE_CQ_INFO,
    EVENT_SOCIAL_INFO,
    EVENT_RESOLVE_MSG,
    ACCOUNT_XFRAME_OPTIONS_CQ,
    SSO_SETTING_INFO,
    HSTS_HEADER_INFO;

    /**
     * Lower-cases the name and replaces underscores with hyphens, so REPORT_MY_MEETINGS becomes
     * report-my-meetings and LOGIN becomes login.
     */
    @Override
    public String toString() {
        // toLowerCase uses Locale.ROOT, so a default locale with special casing rules for 'I' cannot
        // alter the names.
        return super.toString().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
