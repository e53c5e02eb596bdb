package com.adobe.connect.webrtc;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is the POJO to place on CAS event queues for dispatching. It contains
 * the data to send to CAS and the channel ticket to hand off along with the data. This class also
 * keeps track of the retry count.<br/>
 * <br/>
 * This class also statically numbers every created event; the sequence number and the server
 * name are added to the event data.<br/>
 * <br/>
 */
class QueuedCASEvent {

    static enum Routing {
        USE_DISCOVERY_URLS,
        ESTABLISHED_CHANNEL
    }

    /**
     * Expiry is measured from creation, not from the last send, so retries never extend an event's
     * lifetime.
     */
    final long createTime = System.currentTimeMillis();
    final AtomicLong lastSendTime = new AtomicLong();
    private final static AtomicLong globalEventCounter = new AtomicLong(0);

    final Map<String, String> data;

    // the unique channel ticket that created this object
    final String channelTicket;
    final Routing routingType;

    // the number of attempts made to send this event
    public int attemptSendCount = 0;
    // the number of times this event failed because the ticket was not found
    public int establishedChannelWithNoUrlCount = 0;
    // the time after which this item may be sent
    public long sendAfterTime = 0;

    /**
     * routingType - whether to send via the discovery urls or the established channel<br/>
     * channelTicket - the channel for the data<br/>
     * data - the event to send<br/>
     * <br/>
     */
    QueuedCASEvent(
            Routing routingType,
            String channelTicket,
            Map<String, String> data
            ) {
        this.channelTicket = channelTicket;
        this.data = data;
        this.routingType = routingType;
        // The caller's map is modified in place, so it must be mutable and not shared with another
        // event.
        this.data.put("serverSeq", Long.toString(globalEventCounter.incrementAndGet()));
        this.data.put("serverName", ConfigProperty.hostName);
    }

    public void recordSendAttempt(){
        this.attemptSendCount++;
    }


    /**
     * A simple hasExpired check; we give up on events after we try to deliver for longer than a
     * given amount of time.
     */
    public boolean hasExpired(){
        // Strictly greater than, so an event exactly at the limit is still sent.
        return System.currentTimeMillis() - this.createTime > ConfigProperty.webRTCCASEventMaxMillisInQueue;
    }


    @Override
    public String toString(){
        return "created: " + new Date(createTime)
                + ", routing " + routingType
                + ", channel-ticket " + channelTicket
                + ", send attempts: " + attemptSendCount
                + ", data: " + data;
    }

}
