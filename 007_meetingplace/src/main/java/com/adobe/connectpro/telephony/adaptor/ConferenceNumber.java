package com.adobe.connectpro.telephony.adaptor;

/**
 * A number participants dial to reach a conference.
 */
public class ConferenceNumber {
}
