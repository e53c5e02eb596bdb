/*
 * Declares the client-side JAX-WS contract for the event service, where every operation is a
 * document-style SOAP call in one namespace. The runtime packs each call's parameters into a
 * request wrapper bean, for example LimitQueueSize carrying subscriptionId and a nillable Integer
 * limit, and unpacks the reply from a response wrapper, for example GetSubscriptionStatusResponse,
 * whose required element out holds the result. Any operation can fail with FaultDetail_Exception.
 * That exception carries a FaultDetail bean holding optional arguments, detailMessage, errorCode
 * and a list of FaultInstance entries, each entry naming one argument with its own message and
 * code. The operations that take a subscriptionId act on a subscription that must first be created
 * by subscribe or subscribeForAllResources.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Event Service web service. Client code must implement a simple web service also and event service will use it as a call back to deliver events to your services. Client must create at least one event subscription. Subscriptions can be established for a single resource (id) or for many resources.
 *
 */
@WebService(targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", name = "EventServicePortType")
@XmlSeeAlso({
    // @XmlSeeAlso makes the JAXB context that is built for this interface also bind ObjectFactory.
    // Types reached only through that factory therefore become known to the runtime, not just the
    // types named in the method signatures. In particular, the JAXBElement fields of FaultDetail
    // and FaultInstance are mapped with @XmlElementRef, and that mapping needs a matching element
    // declaration within the same context.
    ObjectFactory.class
})
public interface EventServicePortType {


    /**
     * 
     * @return
     *     returns java.lang.String
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
    @RequestWrapper(localName = "getVersion", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.GetVersion")
    @ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.GetVersionResponse")
    @WebMethod
    public String getVersion()
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param resourceIdList
     * @param resourceType
     * @param expiration
     * @param eventTypeList
     * @param callbackServiceInfo
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
    @RequestWrapper(localName = "subscribe", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.Subscribe")
    @ResponseWrapper(localName = "subscribeResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscribeResponse")
    @WebMethod
    public SubscriptionInfo subscribe(
        @WebParam(name = "resourceType", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ResourceTypeEnum resourceType,
        @WebParam(name = "eventTypeList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfShortEventTypeEnum eventTypeList,
        @WebParam(name = "resourceIdList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfString resourceIdList,
        @WebParam(name = "callbackServiceInfo", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        CallbackServiceInfo callbackServiceInfo,
        @WebParam(name = "expiration", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        XMLGregorianCalendar expiration)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param resourceType
     * @param eventTypeList
     * @param callbackServiceInfo
     * @param expiration
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
    @RequestWrapper(localName = "subscribeForAllResources", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscribeForAllResources")
    @ResponseWrapper(localName = "subscribeForAllResourcesResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscribeForAllResourcesResponse")
    @WebMethod
    public SubscriptionInfo subscribeForAllResources(
        @WebParam(name = "resourceType", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ResourceTypeEnum resourceType,
        @WebParam(name = "eventTypeList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfShortEventTypeEnum eventTypeList,
        @WebParam(name = "callbackServiceInfo", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        CallbackServiceInfo callbackServiceInfo,
        @WebParam(name = "expiration", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        XMLGregorianCalendar expiration)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unsubscribe", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.Unsubscribe")
    @ResponseWrapper(localName = "unsubscribeResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.UnsubscribeResponse")
    @WebMethod
    public void unsubscribe(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param resourceId
     * @param subscriptionId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "addResourceIdToSubscription", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.AddResourceIdToSubscription")
    @ResponseWrapper(localName = "addResourceIdToSubscriptionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.AddResourceIdToSubscriptionResponse")
    @WebMethod
    public void addResourceIdToSubscription(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "resourceId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String resourceId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @param resourceIdList
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "addResourceListToSubscription", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.AddResourceListToSubscription")
    @ResponseWrapper(localName = "addResourceListToSubscriptionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.AddResourceListToSubscriptionResponse")
    @WebMethod
    public void addResourceListToSubscription(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "resourceIdList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfString resourceIdList)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @param resourceId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "removeResourceIdFromSubscription", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RemoveResourceIdFromSubscription")
    @ResponseWrapper(localName = "removeResourceIdFromSubscriptionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RemoveResourceIdFromSubscriptionResponse")
    @WebMethod
    public void removeResourceIdFromSubscription(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "resourceIdList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String resourceId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @param resourceIdList
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "removeResourceListFromSubscription", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RemoveResourceListFromSubscription")
    @ResponseWrapper(localName = "removeResourceListFromSubscriptionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RemoveResourceListFromSubscriptionResponse")
    @WebMethod
    public void removeResourceListFromSubscription(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "resourceIdList", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfString resourceIdList)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @param limit
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "limitQueueSize", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.LimitQueueSize")
    @ResponseWrapper(localName = "limitQueueSizeResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.LimitQueueSizeResponse")
    @WebMethod
    public void limitQueueSize(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "limit", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        Integer limit)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionStatusResponse
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
    @RequestWrapper(localName = "getSubscriptionStatus", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.GetSubscriptionStatus")
    @ResponseWrapper(localName = "getSubscriptionStatusResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.GetSubscriptionStatusResponse")
    @WebMethod
    public SubscriptionStatusResponse getSubscriptionStatus(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param subscriptionId
     * @param expiration
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
    @RequestWrapper(localName = "renew", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.Renew")
    @ResponseWrapper(localName = "renewResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RenewResponse")
    @WebMethod
    public SubscriptionInfo renew(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "expiration", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        XMLGregorianCalendar expiration)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMtgId
     * @param subscriptionId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "requestMeetingStateEvent", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RequestMeetingStateEvent")
    @ResponseWrapper(localName = "requestMeetingStateEventResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RequestMeetingStateEventResponse")
    @WebMethod
    public void requestMeetingStateEvent(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "uniqueMtgId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        int uniqueMtgId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMtgIdSet
     * @param subscriptionId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "requestMeetingStateEventSet", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RequestMeetingStateEventSet")
    @ResponseWrapper(localName = "requestMeetingStateEventSetResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService", className = "com.adobe.connect.meetingplace.wsdl_stubs.eventservice.RequestMeetingStateEventSetResponse")
    @WebMethod
    public void requestMeetingStateEventSet(
        @WebParam(name = "subscriptionId", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        String subscriptionId,
        @WebParam(name = "uniqueMtgIdSet", targetNamespace = "http://mpe.cisco.com/webservices/services/EventService")
        ArrayOfInt uniqueMtgIdSet)
        throws FaultDetail_Exception
    ;

}
