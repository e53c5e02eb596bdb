package com.adobe.connectpro.telephony.adaptor;

/**
 * Conference-wide options.
 */
public enum ConferenceOption {
}
