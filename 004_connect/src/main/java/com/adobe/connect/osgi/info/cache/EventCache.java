/*
 * Contract for caching event info by scoId, where a lookup miss is signalled by
 * EventNotFoundException.
 */
package com.adobe.connect.osgi.info.cache;

import com.adobe.connect.osgi.info.EventInfo;

public interface EventCache {

    public EventInfo getEvent( String scoId) throws EventNotFoundException;

    public void addEvent(String scoId,  EventInfo connectEvent);
}
