package com.adobe.connectpro.telephony.adaptor;

/**
 * Announcement options of a conference.
 */
public enum AnnouncementOption {
}
