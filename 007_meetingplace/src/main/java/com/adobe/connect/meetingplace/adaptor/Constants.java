package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connect.meetingplace.jaxb_stubs.Evt;
import com.adobe.connect.meetingplace.jaxb_stubs.ObjectFactory;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ShortEventTypeEnum;
import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.AdaptorField;
import com.adobe.connectpro.telephony.adaptor.FailureCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.apache.commons.pool.impl.GenericObjectPool;

public class Constants {
    // MeetingService
    public static final String MEETING_SERVICE_NAMESPACE_URI = "http://mpe.cisco.com/webservices/services/MeetingService";

    public static final String MEETING_SERVICE_LOCALPART = "MeetingService";

    public static final String MEETING_SERVICE_PATH = "/webservices/services/MeetingService";

    // EventService
    public static final String EVENT_SERVICE_NAMESPACE_URI = "http://mpe.cisco.com/webservices/services/EventService";

    public static final String EVENT_SERVICE_LOCALPART = "EventService";

    public static final String EVENT_SERVICE_PATH = "/webservices/services/EventService";

    // LoginService
    public static final String LOGIN_SERVICE_NAMESPACE_URI = "http://mpe.cisco.com/webservices/services/LoginService";

    public static final String LOGIN_SERVICE_LOCALPART = "LoginService";

    public static final String LOGIN_SERVICE_PATH = "/webservices/services/LoginService";

    // callback constants
    public static final String CALLBACK_PROTOCOL = "http";

    /**
     * Subscription expiry value passed when subscribing for callbacks; the unit is set by the
     * subscribing service.
     */
    public static final int CALLBACK_SUBSCRIPTION_EXPIRY = 1;

    /**
     * Event types requested on each callback subscription; only the types listed here can arrive
     * at EventHandler.
     */
    public static final List<ShortEventTypeEnum> EVENT_LIST = new ArrayList<ShortEventTypeEnum>();

    public static final ObjectFactory CALLBACK_EVENT_OBJECT_FACTORY = new ObjectFactory();

    // The gap from the broadcased main room start to the actual conferrence start
    public static final long INIT_TO_START_GAP =  11 * 1000L; // 11 seconds

    static {
        EVENT_LIST.add(ShortEventTypeEnum.MTG_START); // MTG_START–Meeting started event;
        EVENT_LIST.add(ShortEventTypeEnum.MTG_END); // MTG_END–Meeting ended event;
        EVENT_LIST.add(ShortEventTypeEnum.MTG_REC); // MTG_REC–Meeting recorded event;
        EVENT_LIST.add(ShortEventTypeEnum.MTG_MAIN); // MTG_MAIN–Broadcast event: : main room isready - join now.
        EVENT_LIST.add(ShortEventTypeEnum.MTG_STATE); // MTG_STATE–Meeting state change event
        EVENT_LIST.add(ShortEventTypeEnum.USR_JOIN); // USR_JOIN–User joined event; must be > usrStartPos to be received;
        EVENT_LIST.add(ShortEventTypeEnum.USR_LEAVE); // USR_LEAVE–User disconnected event;
        EVENT_LIST.add(ShortEventTypeEnum.USR_ABILITY);// USR_ABILITY–User abilities changed event;
        EVENT_LIST.add(ShortEventTypeEnum.CUR_SPEAK); // CUR_SPEAK–Current Speakers; must be >usrStartPos to be received;
        EVENT_LIST.add(ShortEventTypeEnum.USR_BREAK); // USR_BREAK–User break event; must be > usrStartPos tobe received;
        EVENT_LIST.add(ShortEventTypeEnum.EVT_PURG); // EVT_PURG–Events were purged; subscriptionshould be renewed
        EVENT_LIST.add(ShortEventTypeEnum.SUB_END); // SUB_END–Subscription ended by MediaServer
    }

    /**
     * Holds Unmarshaller instances built from one JAXBContext bound to Evt, borrowed and returned
     * by CallbackServlet for each callback.
     */
    public static final GenericObjectPool UNMARSHALLER_POOL;

    static {
        try {
            final JAXBContext jaxbContext = JAXBContext.newInstance(Evt.class);
            UNMARSHALLER_POOL = new GenericObjectPool(new UnmarshallerFactory(jaxbContext));
        } catch (Exception exception) {
            // A failure to build the JAXB context stops class initialization, so every later use
            // of Constants fails too.
            throw new RuntimeException(new AdaptorException(FailureCode.TELEPHONY_UNKNOWN_ERROR, exception));
        }
    }

    // Used to retrieve adaptor instance for a given adaptor Id;
    public static final Map<String, MeetingPlaceAdaptor> INSTANCE_ID_TO_ADAPTOR_MAP = new HashMap<String, MeetingPlaceAdaptor>();
    
    /**
     * Subconference id 0 denotes the main room.
     */
    public static final int MAIN_ROOM_SUBCONFERENCE_ID = 0;

    public static final String FIELD_MP_USER = "x-tel-meetingplace-user-id";

    public static final String FIELD_MP_PASSWORD = "x-tel-meetingplace-password";

    public static final String FIELD_MP_PROFILE = "x-tel-meetingplace-profile";

    public static final String FIELD_MP_CONF_NUMBER = "x-tel-meetingplace-conference-number";

    public static final List<AdaptorField> FIELD_LIST = new ArrayList<AdaptorField>();

    static {
        // Each field's default value is its own name in braces, e.g.
        // "{x-tel-meetingplace-user-id}"; user, password and conference number pass true for both
        // flags, the profile passes false.
        FIELD_LIST
                        .add(new AdaptorField(FIELD_MP_USER, "{" + FIELD_MP_USER + "}", AdaptorField.UIType.TEXT,
                                        AdaptorField.InMeetingDisplayLevel.NONE, true, true));

        FIELD_LIST
                        .add(new AdaptorField(FIELD_MP_PASSWORD, "{" + FIELD_MP_PASSWORD + "}", AdaptorField.UIType.PASSWORD,
                                        AdaptorField.InMeetingDisplayLevel.NONE, true, true));
        FIELD_LIST.add(new AdaptorField(FIELD_MP_PROFILE, "{" + FIELD_MP_PROFILE + "}", AdaptorField.UIType.TEXT, AdaptorField.InMeetingDisplayLevel.PARTICIPANTS, //
                        false, false));

        FIELD_LIST.add(new AdaptorField(FIELD_MP_CONF_NUMBER, "{" + FIELD_MP_CONF_NUMBER + "}", AdaptorField.UIType.TEXT,//
                        AdaptorField.InMeetingDisplayLevel.PARTICIPANTS, true, true));
    }
    
    // number of clicks for volume adjustment increase / decrease
    public static final Integer VOLUME_ADJUSTMENT_NUMBER = 5;
}
