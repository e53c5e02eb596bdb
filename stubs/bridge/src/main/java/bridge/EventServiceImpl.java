/*
 * Stand-in for the conferencing bridge's Event service: takes meeting-based subscriptions and ends
 * them. Events go by HTTP POST to protocol://hostname:port followed by the callback service URL.
 */
package bridge;

import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ArrayOfInt;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ArrayOfShortEventTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ArrayOfString;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.CallbackServiceInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.EventServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.FaultDetail;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.FaultDetail_Exception;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ObjectFactory;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ResourceTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ShortEventTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionStatusResponse;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.datatype.XMLGregorianCalendar;

@WebService(serviceName = "EventService", portName = "EventServiceHttpPort",
        targetNamespace = "http://mpe.cisco.com/webservices/services/EventService",
        endpointInterface = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.EventServicePortType")
public class EventServiceImpl implements EventServicePortType {

    private static final ObjectFactory FACTORY = new ObjectFactory();

    private final Bridge bridge;

    public EventServiceImpl(Bridge bridge) {
        this.bridge = bridge;
    }

    static FaultDetail_Exception fault(String code, String message) {
        FaultDetail detail = FACTORY.createFaultDetail();
        detail.setErrorCode(FACTORY.createFaultDetailErrorCode(code));
        detail.setDetailMessage(FACTORY.createFaultDetailDetailMessage(message));
        return new FaultDetail_Exception(message, detail);
    }

    private static FaultDetail_Exception unsupported(String operation) {
        return fault("NOT_SUPPORTED", operation + " is not supported by this bridge stand-in.");
    }

    @Override
    public String getVersion() {
        return BridgeServer.VERSION;
    }

    /**
     * The expiration is only echoed back: in this stub a subscription lasts until unsubscribe. The
     * bridge's Event service, which offers renew, ends a subscription once it expires.
     */
    @Override
    public SubscriptionInfo subscribe(ResourceTypeEnum resourceType, ArrayOfShortEventTypeEnum eventTypeList,
            ArrayOfString resourceIdList, CallbackServiceInfo callbackServiceInfo, XMLGregorianCalendar expiration)
            throws FaultDetail_Exception {
        if (resourceType != ResourceTypeEnum.MEETING_BASED) {
            throw unsupported(resourceType + " subscriptions");
        }
        if (callbackServiceInfo == null || callbackServiceInfo.getHostname() == null || callbackServiceInfo.getPort() == null) {
            throw fault("INVALID_CALLBACK", "The callback service needs a host name and a port.");
        }
        String protocol = callbackServiceInfo.getProtocol() == null ? "http" : callbackServiceInfo.getProtocol().getValue();
        String path = callbackServiceInfo.getCallbackServiceUrl() == null ? "" : callbackServiceInfo.getCallbackServiceUrl().getValue();
        String callbackUrl = protocol + "://" + callbackServiceInfo.getHostname().getValue() + ":"
                + callbackServiceInfo.getPort() + path;
        Set<ShortEventTypeEnum> types = EnumSet.noneOf(ShortEventTypeEnum.class);
        if (eventTypeList != null) {
            types.addAll(eventTypeList.getShortEventTypeEnum());
        }
        String id = bridge.subscribe(types, new ArrayList<>(resourceIdList.getString()), callbackUrl);
        SubscriptionInfo info = FACTORY.createSubscriptionInfo();
        info.setSubscriptionId(FACTORY.createSubscriptionInfoSubscriptionId(id));
        info.setExpiration(expiration);
        return info;
    }

    @Override
    public void unsubscribe(String subscriptionId) throws FaultDetail_Exception {
        try {
            bridge.unsubscribe(subscriptionId);
        } catch (Bridge.Refused refused) {
            throw fault(refused.code, refused.getMessage());
        }
    }

    /**
     * This and every later operation of the Event service always faults with NOT_SUPPORTED in this
     * stub, while the bridge carries them out. Only meeting-based subscriptions to a fixed list of
     * meetings are kept here.
     */
    @Override
    public SubscriptionInfo subscribeForAllResources(ResourceTypeEnum resourceType, ArrayOfShortEventTypeEnum eventTypeList,
            CallbackServiceInfo callbackServiceInfo, XMLGregorianCalendar expiration) throws FaultDetail_Exception {
        throw unsupported("subscribeForAllResources");
    }

    @Override
    public void addResourceIdToSubscription(String subscriptionId, String resourceId) throws FaultDetail_Exception {
        throw unsupported("addResourceIdToSubscription");
    }

    @Override
    public void addResourceListToSubscription(String subscriptionId, ArrayOfString resourceIdList) throws FaultDetail_Exception {
        throw unsupported("addResourceListToSubscription");
    }

    @Override
    public void removeResourceIdFromSubscription(String subscriptionId, String resourceId) throws FaultDetail_Exception {
        throw unsupported("removeResourceIdFromSubscription");
    }

    @Override
    public void removeResourceListFromSubscription(String subscriptionId, ArrayOfString resourceIdList) throws FaultDetail_Exception {
        throw unsupported("removeResourceListFromSubscription");
    }

    @Override
    public void limitQueueSize(String subscriptionId, Integer limit) throws FaultDetail_Exception {
        throw unsupported("limitQueueSize");
    }

    @Override
    public SubscriptionStatusResponse getSubscriptionStatus(String subscriptionId) throws FaultDetail_Exception {
        throw unsupported("getSubscriptionStatus");
    }

    @Override
    public SubscriptionInfo renew(String subscriptionId, XMLGregorianCalendar expiration) throws FaultDetail_Exception {
        throw unsupported("renew");
    }

    @Override
    public void requestMeetingStateEvent(String subscriptionId, int uniqueMtgId) throws FaultDetail_Exception {
        throw unsupported("requestMeetingStateEvent");
    }

    @Override
    public void requestMeetingStateEventSet(String subscriptionId, ArrayOfInt uniqueMtgIdSet) throws FaultDetail_Exception {
        throw unsupported("requestMeetingStateEventSet");
    }
}
