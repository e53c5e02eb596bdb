package com.adobe.connectpro.telephony.adaptor;

/**
 * One step a caller goes through when dialling in to a conference.
 */
public class DialInStep {
}
