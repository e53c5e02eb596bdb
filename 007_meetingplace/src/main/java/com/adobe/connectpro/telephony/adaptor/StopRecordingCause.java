package com.adobe.connectpro.telephony.adaptor;

/**
 * Why a recording is being stopped.
 */
public enum StopRecordingCause {
}
