package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connect.meetingplace.jaxb_stubs.Evt;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ShortEventTypeEnum;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Event dispatcher based on event type of the event received for subscribed conferences.
 */
public class EventHandler {

    private static final Logger logger = Logger.getLogger(EventHandler.class.getName());

    /**
     * Maps subscription id to its conference; synchronized, so register, deregister and
     * handleEvent can share it across threads.
     */
    private Map<String, MeetingPlaceConference> subscriptionIdIdToConfMap = Collections.synchronizedMap(new HashMap<String, MeetingPlaceConference>());

    private final MeetingPlaceService mpService;

    public EventHandler(MeetingPlaceService mpService) {
        this.mpService = mpService;
    }

    /**
     * Retrieves the appropriate conference of the event and invoke the method based on event type on the respective conference.
     * 
     * @param meetingPlaceEvent
     */
    public void handleEvent(Evt meetingPlaceEvent) {
        logger.debug("(+)handleEvent(+)");
        // Every exception, including a null sub-meeting id or an unknown event type, is logged and
        // swallowed so one bad event does not fail the callback request.
        try {
            java.lang.String subscriptionId = meetingPlaceEvent.getSubId();

            logger.debug("Received event: " + meetingPlaceEvent.getEvtType() + " for subscription Id: "
                    + subscriptionId);

            if (subscriptionId == null) {
                logger.info("Ignoring this event since subscriptionId is null");
                return;
            }

            java.lang.Integer partId = null;

            if (meetingPlaceEvent.getPartId() != null) {
                // The participant id is narrowed through its string form; a value outside the int
                // range makes parseInt throw and the event is dropped.
                partId = Integer.parseInt(meetingPlaceEvent.getPartId().toString());
            }

            MeetingPlaceConference mpConference = subscriptionIdIdToConfMap.get(subscriptionId);

            if (mpConference == null) {
                logger.info("Ignoring event since no conference found for the the subscription:" + subscriptionId);
                // Events for a subscription with no registered conference trigger an unsubscribe,
                // so stale subscriptions stop sending callbacks.
                mpService.unsubscribeFromCallback(subscriptionId);
                return;
            }

            // valueOf throws for an event type name not in ShortEventTypeEnum, which the outer
            // catch turns into a warning.
            ShortEventTypeEnum eventType = ShortEventTypeEnum.valueOf(meetingPlaceEvent.getEvtType());

            switch (eventType) {
            case SUB_END: // SUB_END–Subscription ended by MediaServer
                mpConference.handleSubscriptionEnd();
                break;

            case MTG_MAIN: // MTG_MAIN–Broadcast event: : main room isready - join now;
                mpConference.handleConferenceStart();
                break;

            case MTG_END: // MTG_END–Meeting ended event
                mpConference.handleConferenceEnd();
                break;

            case MTG_REC: // MTG_REC–Meeting recorded event;
                boolean recording = meetingPlaceEvent.isRec();
                if (recording) {
                    mpConference.handleRecordingStart();
                } else {
                    mpConference.handleRecordingEnd();
                }
                break;

            case CUR_SPEAK: // CUR_SPEAK–Current Speakers; must be > usrStartPosto be received;
                // Always three entries in fixed order; a slot may hold null when fewer speakers
                // are reported, and handleTalkerState receives them as is.
                List<BigInteger> deviceIds = new ArrayList<BigInteger>();
                deviceIds.add(meetingPlaceEvent.getDevId1());
                deviceIds.add(meetingPlaceEvent.getDevId2());
                deviceIds.add(meetingPlaceEvent.getDevId3());
                mpConference.handleTalkerState(deviceIds);
                break;

            case USR_JOIN: // USR_JOIN–User joined event; must be > usrStartPos to be received;
                mpConference.handleAddParticipant(partId, meetingPlaceEvent.getDevId(), meetingPlaceEvent.getAni());
                break;

            case USR_LEAVE: // USR_LEAVE–User disconnected event;
                mpConference.handleRemoveParticipant(partId, meetingPlaceEvent.getDevId());
                break;

            case USR_ABILITY: // USR_ABILITY–User abilities changed event;
                boolean muted = meetingPlaceEvent.isMute();
                mpConference.handleUserAbility(partId, muted);
                break;

            case USR_BREAK: // USR_BREAK–User break event; must be > usrStartPos tobe received;
                // Sub-meeting id is required for this event; if it is null, toString throws and
                // the event is dropped.
                Integer subMtgId = Integer.parseInt(meetingPlaceEvent.getSubMtgId().toString());
                mpConference.handleSubConferenceEvent(partId, subMtgId);
                break;

            // Listed types with no case here, such as MTG_START, MTG_STATE and EVT_PURG, are
            // logged and ignored.
            default:
                logger.info("Ignoring event:" + eventType);
                break;
            }
        } catch (Exception ex) {
            logger.warn("Exception while processing callback event!!!", ex);
        }
        logger.debug("(-)handleEvent(-)");
    }

    /**
     * Registers a subscription with the event handler.
     * @param subscriptionId
     * @param mpConference
     */
    public void register(String subscriptionId, MeetingPlaceConference mpConference) {
        // Re-registering the same subscription id replaces the earlier conference.
        subscriptionIdIdToConfMap.put(subscriptionId, mpConference);
    }

    /**
     * Deregisters a subscription from the event handler.
     * @param subscriptionId
     */
    public void deregister(String subscriptionId) {
        subscriptionIdIdToConfMap.remove(subscriptionId);
    }
}
