/*
 * Acts as the JAXB registry for the event service package, telling JAXB how to build each bound
 * class and which named elements exist. The no-argument create methods return new, empty beans,
 * one per bound class. The one-argument create methods wrap a value in a JAXBElement that carries
 * a qualified element name, the declared Java type and a scope class. Those wrappers read the
 * static QName constants, which are shared state. Some constants are reused by more than one
 * scope, so one edit can change several element names.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	/**
	 * Qualified name of the only global element declared here. Its namespace differs from the
	 * namespace of FaultDetail's own child elements, so the two namespaces must stay distinct.
	 */
	private final static QName _FaultDetail_QNAME = new QName(
			"http://mpe.cisco.com/webservices/services/EventService",
			"FaultDetail");
	/**
	 * Names for FaultDetail's child elements use a different namespace from FaultDetail itself.
	 */
	private final static QName _FaultDetailFaultInstances_QNAME = new QName(
			"http://webservices.meetingplace.cisco.com", "faultInstances");
	/**
	 * Shared by the FaultDetail and FaultInstance wrappers, so changing this name or namespace
	 * renames the errorCode element in both types at once.
	 */
	private final static QName _FaultDetailErrorCode_QNAME = new QName(
			"http://webservices.meetingplace.cisco.com", "errorCode");
	private final static QName _FaultDetailArguments_QNAME = new QName(
			"http://webservices.meetingplace.cisco.com", "arguments");
	/**
	 * Shared by both fault scopes in the same way as the errorCode name.
	 */
	private final static QName _FaultDetailDetailMessage_QNAME = new QName(
			"http://webservices.meetingplace.cisco.com", "detailMessage");
	/**
	 * All CallbackServiceInfo child names use one common bean namespace, and each constant pairs
	 * that namespace with one local name.
	 */
	private final static QName _CallbackServiceInfoUsername_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "username");
	private final static QName _CallbackServiceInfoProtocol_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "protocol");
	private final static QName _CallbackServiceInfoHostname_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "hostname");
	private final static QName _CallbackServiceInfoSslCertificates_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com",
			"sslCertificates");
	private final static QName _CallbackServiceInfoCallbackServiceUrl_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com",
			"callbackServiceUrl");
	private final static QName _CallbackServiceInfoPassword_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "password");
	/**
	 * Names for the SubscriptionStatusResponse children that are wrapped in JAXBElement: the event
	 * type set, the resource id set and the resource type.
	 */
	private final static QName _SubscriptionStatusResponseEventTypeSet_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "eventTypeSet");
	private final static QName _SubscriptionStatusResponseResourceIdSet_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "resourceIdSet");
	private final static QName _SubscriptionStatusResponseResourceType_QNAME = new QName(
			"http://beans.webservices.meetingplace.cisco.com", "resourceType");
	/**
	 * Used only by the FaultInstance wrapper. FaultDetail uses the plural arguments name with a
	 * list type instead.
	 */
	private final static QName _FaultInstanceArgument_QNAME = new QName(
			"http://webservices.meetingplace.cisco.com", "argument");
	/**
	 * The subscription id sits in its own namespace, apart from the other bean namespaces above.
	 */
	private final static QName _SubscriptionInfoSubscriptionId_QNAME = new QName(
			"http://beans.event.businesslayer.meetingplace.cisco.com",
			"subscriptionId");

	/**
	 * JAXB creates the registry by reflection, so this public no-argument constructor has to stay.
	 */
	public ObjectFactory() {
	}

	/**
	 * Each no-argument create method returns a fresh instance from that class's no-argument
	 * constructor, and nothing is shared between calls. Callers fill it through setters before
	 * marshalling.
	 */
	public AddResourceListToSubscription createAddResourceListToSubscription() {
		return new AddResourceListToSubscription();
	}

	public Renew createRenew() {
		return new Renew();
	}

	public GetVersion createGetVersion() {
		return new GetVersion();
	}

	public CallbackServiceInfo createCallbackServiceInfo() {
		return new CallbackServiceInfo();
	}

	public AddResourceListToSubscriptionResponse createAddResourceListToSubscriptionResponse() {
		return new AddResourceListToSubscriptionResponse();
	}

	public RemoveResourceIdFromSubscriptionResponse createRemoveResourceIdFromSubscriptionResponse() {
		return new RemoveResourceIdFromSubscriptionResponse();
	}

	public LimitQueueSize createLimitQueueSize() {
		return new LimitQueueSize();
	}

	public Unsubscribe createUnsubscribe() {
		return new Unsubscribe();
	}

	public GetVersionResponse createGetVersionResponse() {
		return new GetVersionResponse();
	}

	public SubscribeForAllResources createSubscribeForAllResources() {
		return new SubscribeForAllResources();
	}

	/**
	 * The array wrapper beans serve as field types in several requests and responses. For example,
	 * ArrayOfString holds the resource ids in RemoveResourceListFromSubscription.
	 */
	public ArrayOfShortEventTypeEnum createArrayOfShortEventTypeEnum() {
		return new ArrayOfShortEventTypeEnum();
	}

	/**
	 * ArrayOfInt carries the meeting id set in RequestMeetingStateEventSet.
	 */
	public ArrayOfInt createArrayOfInt() {
		return new ArrayOfInt();
	}

	public RequestMeetingStateEventSet createRequestMeetingStateEventSet() {
		return new RequestMeetingStateEventSet();
	}

	public AddResourceIdToSubscription createAddResourceIdToSubscription() {
		return new AddResourceIdToSubscription();
	}

	public SubscribeResponse createSubscribeResponse() {
		return new SubscribeResponse();
	}

	public LimitQueueSizeResponse createLimitQueueSizeResponse() {
		return new LimitQueueSizeResponse();
	}

	public RenewResponse createRenewResponse() {
		return new RenewResponse();
	}

	public RequestMeetingStateEventResponse createRequestMeetingStateEventResponse() {
		return new RequestMeetingStateEventResponse();
	}

	public ArrayOfString createArrayOfString() {
		return new ArrayOfString();
	}

	public GetSubscriptionStatusResponse createGetSubscriptionStatusResponse() {
		return new GetSubscriptionStatusResponse();
	}

	public ArrayOfFaultInstance createArrayOfFaultInstance() {
		return new ArrayOfFaultInstance();
	}

	public GetSubscriptionStatus createGetSubscriptionStatus() {
		return new GetSubscriptionStatus();
	}

	public RemoveResourceListFromSubscription createRemoveResourceListFromSubscription() {
		return new RemoveResourceListFromSubscription();
	}

	public SubscriptionInfo createSubscriptionInfo() {
		return new SubscriptionInfo();
	}

	public UnsubscribeResponse createUnsubscribeResponse() {
		return new UnsubscribeResponse();
	}

	public Subscribe createSubscribe() {
		return new Subscribe();
	}

	public SubscribeForAllResourcesResponse createSubscribeForAllResourcesResponse() {
		return new SubscribeForAllResourcesResponse();
	}

	/**
	 * Returns the plain bean. The overload that takes a FaultDetail instead wraps an existing one
	 * as a named element.
	 */
	public FaultDetail createFaultDetail() {
		return new FaultDetail();
	}

	public RequestMeetingStateEventSetResponse createRequestMeetingStateEventSetResponse() {
		return new RequestMeetingStateEventSetResponse();
	}

	public AddResourceIdToSubscriptionResponse createAddResourceIdToSubscriptionResponse() {
		return new AddResourceIdToSubscriptionResponse();
	}

	public RemoveResourceIdFromSubscription createRemoveResourceIdFromSubscription() {
		return new RemoveResourceIdFromSubscription();
	}

	public SubscriptionStatusResponse createSubscriptionStatusResponse() {
		return new SubscriptionStatusResponse();
	}

	public FaultInstance createFaultInstance() {
		return new FaultInstance();
	}

	public RemoveResourceListFromSubscriptionResponse createRemoveResourceListFromSubscriptionResponse() {
		return new RemoveResourceListFromSubscriptionResponse();
	}

	public RequestMeetingStateEvent createRequestMeetingStateEvent() {
		return new RequestMeetingStateEvent();
	}

	/**
	 * The scope is null here, which makes this a global element, so the wrapper can be marshalled
	 * as a document root. For example, createFaultDetail(createFaultDetail()) yields an empty
	 * FaultDetail bean named by _FaultDetail_QNAME.
	 */
	@XmlElementDecl(namespace = "http://mpe.cisco.com/webservices/services/EventService", name = "FaultDetail")
	public JAXBElement<FaultDetail> createFaultDetail(FaultDetail value) {
		return new JAXBElement<FaultDetail>(_FaultDetail_QNAME,
				FaultDetail.class, null, value);
	}

	/**
	 * Scoped to FaultDetail, so JAXB applies this declaration only to a faultInstances element
	 * that appears inside a FaultDetail.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "faultInstances", scope = FaultDetail.class)
	public JAXBElement<ArrayOfFaultInstance> createFaultDetailFaultInstances(
			ArrayOfFaultInstance value) {
		return new JAXBElement<ArrayOfFaultInstance>(
				_FaultDetailFaultInstances_QNAME, ArrayOfFaultInstance.class,
				FaultDetail.class, value);
	}

	/**
	 * errorCode is declared twice, here and for FaultInstance, with the same QName. The scope
	 * argument is what lets JAXB tell the two declarations apart.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultDetail.class)
	public JAXBElement<String> createFaultDetailErrorCode(String value) {
		return new JAXBElement<String>(_FaultDetailErrorCode_QNAME,
				String.class, FaultDetail.class, value);
	}

	/**
	 * This is the list form of the fault arguments. FaultInstance instead has a single string
	 * argument element.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "arguments", scope = FaultDetail.class)
	public JAXBElement<ArrayOfString> createFaultDetailArguments(
			ArrayOfString value) {
		return new JAXBElement<ArrayOfString>(_FaultDetailArguments_QNAME,
				ArrayOfString.class, FaultDetail.class, value);
	}

	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultDetail.class)
	public JAXBElement<String> createFaultDetailDetailMessage(String value) {
		return new JAXBElement<String>(_FaultDetailDetailMessage_QNAME,
				String.class, FaultDetail.class, value);
	}

	/**
	 * Each CallbackServiceInfo wrapper passes CallbackServiceInfo.class as its scope. Wrapping
	 * lets a field tell an absent element (a null JAXBElement) from a present but nil one (a
	 * JAXBElement holding null).
	 */
	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "username", scope = CallbackServiceInfo.class)
	public JAXBElement<String> createCallbackServiceInfoUsername(String value) {
		return new JAXBElement<String>(_CallbackServiceInfoUsername_QNAME,
				String.class, CallbackServiceInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "protocol", scope = CallbackServiceInfo.class)
	public JAXBElement<String> createCallbackServiceInfoProtocol(String value) {
		return new JAXBElement<String>(_CallbackServiceInfoProtocol_QNAME,
				String.class, CallbackServiceInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "hostname", scope = CallbackServiceInfo.class)
	public JAXBElement<String> createCallbackServiceInfoHostname(String value) {
		return new JAXBElement<String>(_CallbackServiceInfoHostname_QNAME,
				String.class, CallbackServiceInfo.class, value);
	}

	/**
	 * Certificates are carried as an ArrayOfString, not a single String, so the declared type
	 * passed here matches that list wrapper.
	 */
	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "sslCertificates", scope = CallbackServiceInfo.class)
	public JAXBElement<ArrayOfString> createCallbackServiceInfoSslCertificates(
			ArrayOfString value) {
		return new JAXBElement<ArrayOfString>(
				_CallbackServiceInfoSslCertificates_QNAME,
				ArrayOfString.class, CallbackServiceInfo.class, value);
	}

	/**
	 * Like the other callback fields, the URL is wrapped as a plain String with
	 * CallbackServiceInfo scope.
	 */
	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "callbackServiceUrl", scope = CallbackServiceInfo.class)
	public JAXBElement<String> createCallbackServiceInfoCallbackServiceUrl(
			String value) {
		return new JAXBElement<String>(
				_CallbackServiceInfoCallbackServiceUrl_QNAME, String.class,
				CallbackServiceInfo.class, value);
	}

	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "password", scope = CallbackServiceInfo.class)
	public JAXBElement<String> createCallbackServiceInfoPassword(String value) {
		return new JAXBElement<String>(_CallbackServiceInfoPassword_QNAME,
				String.class, CallbackServiceInfo.class, value);
	}

	/**
	 * The second argument is the declared type that JAXB uses to pick the binding for the value.
	 * Here it is the enum array wrapper, not a single enum.
	 */
	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "eventTypeSet", scope = SubscriptionStatusResponse.class)
	public JAXBElement<ArrayOfShortEventTypeEnum> createSubscriptionStatusResponseEventTypeSet(
			ArrayOfShortEventTypeEnum value) {
		return new JAXBElement<ArrayOfShortEventTypeEnum>(
				_SubscriptionStatusResponseEventTypeSet_QNAME,
				ArrayOfShortEventTypeEnum.class,
				SubscriptionStatusResponse.class, value);
	}

	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "resourceIdSet", scope = SubscriptionStatusResponse.class)
	public JAXBElement<ArrayOfString> createSubscriptionStatusResponseResourceIdSet(
			ArrayOfString value) {
		return new JAXBElement<ArrayOfString>(
				_SubscriptionStatusResponseResourceIdSet_QNAME,
				ArrayOfString.class, SubscriptionStatusResponse.class, value);
	}

	/**
	 * The resourceType value is a ResourceTypeEnum constant, which marshals as its name, for
	 * example MEETING_BASED.
	 */
	@XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "resourceType", scope = SubscriptionStatusResponse.class)
	public JAXBElement<ResourceTypeEnum> createSubscriptionStatusResponseResourceType(
			ResourceTypeEnum value) {
		return new JAXBElement<ResourceTypeEnum>(
				_SubscriptionStatusResponseResourceType_QNAME,
				ResourceTypeEnum.class, SubscriptionStatusResponse.class, value);
	}

	/**
	 * Reuses _FaultDetailErrorCode_QNAME. Only the scope differs from createFaultDetailErrorCode.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceErrorCode(String value) {
		return new JAXBElement<String>(_FaultDetailErrorCode_QNAME,
				String.class, FaultInstance.class, value);
	}

	/**
	 * Uses the singular argument name with a String value, unlike the arguments list under
	 * FaultDetail.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "argument", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceArgument(String value) {
		return new JAXBElement<String>(_FaultInstanceArgument_QNAME,
				String.class, FaultInstance.class, value);
	}

	/**
	 * Reuses the FaultDetail detailMessage name, with FaultInstance as the scope.
	 */
	@XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultInstance.class)
	public JAXBElement<String> createFaultInstanceDetailMessage(String value) {
		return new JAXBElement<String>(_FaultDetailDetailMessage_QNAME,
				String.class, FaultInstance.class, value);
	}

	/**
	 * Wraps the subscription id inside SubscriptionInfo, the type that RenewResponse returns in
	 * its out field.
	 */
	@XmlElementDecl(namespace = "http://beans.event.businesslayer.meetingplace.cisco.com", name = "subscriptionId", scope = SubscriptionInfo.class)
	public JAXBElement<String> createSubscriptionInfoSubscriptionId(
			String value) {
		return new JAXBElement<String>(_SubscriptionInfoSubscriptionId_QNAME,
				String.class, SubscriptionInfo.class, value);
	}

}
