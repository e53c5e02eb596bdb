package com.adobe.connect.osgi.info.cache;

/**
 * Thrown when no unexpired cached event exists for the scoId
 */
public class EventNotFoundException extends Exception {

}
