/*
 * Wraps the conferencing server's three SOAP web services (meeting, event and login) behind one
 * object, so callers can start, find and end meetings, act on participants, manage event-callback
 * subscriptions and check user credentials. The constructor derives the WSDL locations from the
 * server host name. It then builds a JAX-WS port for each service, sets the same admin credentials
 * and an explicit endpoint address on all three, and prepares the callback descriptor that
 * subscriptions send. Each later method is one remote call on one of those ports, and most turn
 * the service's fault into a plain Exception that carries the fault's error code and detail
 * message. The admin name is also reused as the acting user in most meeting-service calls.
 */
package com.adobe.connect.meetingplace.adaptor;

import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ArrayOfShortEventTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ArrayOfString;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.CallbackServiceInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.EventService;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.EventServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.FaultDetail_Exception;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ResourceTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ShortEventTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.SubscriptionInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.BasicUserInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.LoginService;
import com.adobe.connect.meetingplace.wsdl_stubs.loginservice.LoginServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfMeetingStatusEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfShortMeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingFilter;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingService;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingStatusEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ObjectFactory;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ShortMeetingInfo;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Logger;

/**
 * Holds one configured port per service for its whole lifetime. After construction, only a direct
 * call to the public initEventService replaces any of them, and that call replaces the event port.
 */
public class MeetingPlaceService {

	private static final Logger logger = Logger
			.getLogger(MeetingPlaceService.class.getName());

	/**
	 * Each QName is passed with its WSDL URL to the generated Service class. Its namespace and
	 * local part must match the service element in that WSDL, or the Service constructor cannot
	 * find the service.
	 */
	private final QName MTG_SERVICE_NAME = new QName(
			"http://mpe.cisco.com/webservices/services/MeetingService",
			"MeetingService");
	private final QName EVT_SERVICE_NAME = new QName(
			"http://mpe.cisco.com/webservices/services/EventService",
			"EventService");
	private final QName LGN_SERVICE_NAME = new QName(
			"http://mpe.cisco.com/webservices/services/LoginService",
			"LoginService");

	private final String MTG_WSDL_PATH;
	private final String EVT_WSDL_PATH;
	private final String LGN_WSDL_PATH;

	/**
	 * admin and password become HTTP credentials on every port, and admin is also sent as the
	 * requesting user in most meeting calls. instanceId and tsHostName are used only to build the
	 * callback descriptor.
	 */
	private final String mpServerHostName;
	private final String admin;
	private final String password;
	private final String instanceId;
	private final String tsHostName;

	// Meeting Service stuff
	private String meetingServiceUrl;
	/**
	 * Set by initMeetingService. The port is what every meeting, participant and recording method
	 * calls.
	 */
	private URL meetingWSDLUrl;
	private MeetingServicePortType meetingServicePort;

	// EventService stuff
	private String eventServiceUrl;
	/**
	 * Set by initEventService. The port is used only by subscribeForCallback and
	 * unsubscribeFromCallback.
	 */
	private URL eventWSDLUrl;
	private EventServicePortType eventServicePort;

	// Lgn Service
	private String loginServiceUrl;
	/**
	 * Set by initLoginService. The port is used only by validateCredentials.
	 */
	private URL loginWSDLUrl;
	private LoginServicePortType loginServicePort;

	/* Impl stuff */
	private final ObjectFactory mtgServiceObjectFactory = new ObjectFactory();
	private final com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ObjectFactory evtServiceObjectFactory = new com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ObjectFactory();
	private final com.adobe.connect.meetingplace.wsdl_stubs.loginservice.ObjectFactory lgnServiceObjectFactory = new com.adobe.connect.meetingplace.wsdl_stubs.loginservice.ObjectFactory();

	/**
	 * Built once by initCallbackService and sent unchanged with every subscribe call, so all
	 * subscriptions made through this instance name the same callback endpoint.
	 */
	private CallbackServiceInfo callbackServiceInfo;

	public MeetingPlaceService(String mpServerHostName, String admin,
			String password, String instanceId, String tsHostName)
			throws Exception {

		this.mpServerHostName = mpServerHostName;
		this.admin = admin;
		this.password = password;
		this.instanceId = instanceId;
		this.tsHostName = tsHostName;

		// The three paths must be assigned before the init calls below, because each init method
		// reads its path.
		this.MTG_WSDL_PATH = "http://" + mpServerHostName
				+ "/webservices/wsdl/MeetingService.wsdl";
		this.EVT_WSDL_PATH = "http://" + mpServerHostName
				+ "/webservices/wsdl/EventService.wsdl";
		this.LGN_WSDL_PATH = "http://" + mpServerHostName
				+ "/webservices/wsdl/LoginService.wsdl";

		// The three ports do not depend on one another. initCallbackService needs only the event
		// object factory, instanceId and tsHostName. Building each JAX-WS Service reads its WSDL,
		// so the constructor throws if any of the three cannot be loaded.
		initMeetingService();
		initEventService();
		initLoginService();
		initCallbackService();
	}

	public void initEventService() throws Exception {
		eventServiceUrl = "http://" + mpServerHostName
				+ "/webservices/services/EventService";

		// The WSDL location is first tried as a local file path. If no such file exists, the same
		// string is parsed as a URL and the WSDL is read from the server.
		File wsdlFile = new File(EVT_WSDL_PATH);

		if (wsdlFile.exists()) {
			eventWSDLUrl = wsdlFile.toURL();

		} else {
			eventWSDLUrl = new URL(EVT_WSDL_PATH);
		}

		EventService eventService = new EventService(eventWSDLUrl,
				EVT_SERVICE_NAME);

		// Credentials go into the request context as HTTP basic authentication. The endpoint
		// address replaces whatever address the WSDL declares, so calls go to the service path on
		// the configured host.
		eventServicePort = eventService.getEventServiceHttpPort();

		((BindingProvider) eventServicePort).getRequestContext().put(
				BindingProvider.USERNAME_PROPERTY, admin);
		((BindingProvider) eventServicePort).getRequestContext().put(
				BindingProvider.PASSWORD_PROPERTY, password);
		((BindingProvider) eventServicePort).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY, eventServiceUrl);

	}

	private void initMeetingService() throws Exception {
		meetingServiceUrl = "http://" + mpServerHostName
				+ "/webservices/services/MeetingService";

		File wsdlFile = new File(MTG_WSDL_PATH);

		if (wsdlFile.exists()) {
			meetingWSDLUrl = wsdlFile.toURL();
		} else {
			meetingWSDLUrl = new URL(MTG_WSDL_PATH);
		}

		MeetingService meetingService = new MeetingService(meetingWSDLUrl,
				MTG_SERVICE_NAME);
		// Same credential and endpoint setup as the event port, aimed at the meeting service path.
		meetingServicePort = meetingService.getMeetingServiceHttpPort();
		((BindingProvider) meetingServicePort).getRequestContext().put(
				BindingProvider.USERNAME_PROPERTY, admin);
		((BindingProvider) meetingServicePort).getRequestContext().put(
				BindingProvider.PASSWORD_PROPERTY, password);
		((BindingProvider) meetingServicePort).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY, meetingServiceUrl);

	}

	private void initLoginService() throws Exception {
		loginServiceUrl = "http://" + mpServerHostName
				+ "/webservices/services/LoginService";

		File wsdlFile = new File(LGN_WSDL_PATH);

		if (wsdlFile.exists()) {
			loginWSDLUrl = wsdlFile.toURL();

		} else {
			loginWSDLUrl = new URL(LGN_WSDL_PATH);
		}

		LoginService loginService = new LoginService(loginWSDLUrl,
				LGN_SERVICE_NAME);

		// Same credential and endpoint setup as the other ports, aimed at the login service path.
		loginServicePort = loginService.getLoginServiceHttpPort();

		((BindingProvider) loginServicePort).getRequestContext().put(
				BindingProvider.USERNAME_PROPERTY, admin);
		((BindingProvider) loginServicePort).getRequestContext().put(
				BindingProvider.PASSWORD_PROPERTY, password);
		((BindingProvider) loginServicePort).getRequestContext().put(
				BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
				loginServiceUrl);
	}

	private void initCallbackService() {
		// Callback endpoint: http://<tsHostName>:9080/<instanceId>
		callbackServiceInfo = evtServiceObjectFactory
				.createCallbackServiceInfo();
		callbackServiceInfo.setPort(9080);
		// Adding the '/' char to the String makes a String concatenation. For example, instanceId
		// abc gives the path /abc.
		callbackServiceInfo
				.setCallbackServiceUrl(evtServiceObjectFactory
						.createCallbackServiceInfoCallbackServiceUrl('/'
								+ instanceId));
		callbackServiceInfo.setHostname(evtServiceObjectFactory
				.createCallbackServiceInfoHostname(tsHostName));
		callbackServiceInfo.setProtocol(evtServiceObjectFactory
				.createCallbackServiceInfoProtocol("http"));

	}

	/**
	 * Subscribes the prepared callback endpoint to every event type in Constants.EVENT_LIST for
	 * one meeting. It returns the server's subscription id, which unsubscribeFromCallback later
	 * needs. Service faults are not wrapped here and pass straight to the caller.
	 */
	public String subscribeForCallback(Integer uniqueMeetingId)
			throws Exception {
		logger.debug("(+)subscribeForCallback(+)");

		ArrayOfString resourceList = evtServiceObjectFactory
				.createArrayOfString();
		// The resource list holds exactly one entry, the meeting's unique id as text: 1234 becomes
		// "1234". A null id throws NullPointerException at this point.
		resourceList.getString().add(uniqueMeetingId.toString());

		ArrayOfShortEventTypeEnum eventTypes = evtServiceObjectFactory
				.createArrayOfShortEventTypeEnum();

		for (ShortEventTypeEnum event : Constants.EVENT_LIST) {
			eventTypes.getShortEventTypeEnum().add(event);
		}

		// The expiry is the current time plus CALLBACK_SUBSCRIPTION_EXPIRY days in the default
		// time zone. Calendar.add rolls over month and year ends, so a value of 7 on the last day
		// of December lands on the seventh of January.
		GregorianCalendar expirationCalendar = (GregorianCalendar) GregorianCalendar
				.getInstance();
		expirationCalendar.add(Calendar.DAY_OF_YEAR, Constants.CALLBACK_SUBSCRIPTION_EXPIRY);

		// DatatypeFactory.newInstance can throw a configuration exception, which the method's
		// throws clause lets through.
		XMLGregorianCalendar expirationCalendarXML = DatatypeFactory
				.newInstance().newXMLGregorianCalendar(expirationCalendar);

		// MEETING_BASED tells the server that the resource list contains meeting ids.
		SubscriptionInfo response = eventServicePort.subscribe(
				ResourceTypeEnum.MEETING_BASED, eventTypes, resourceList,
				callbackServiceInfo, expirationCalendarXML);

		logger.info("Subscription id:" + response.getSubscriptionId().getValue());
		logger.info("Expiration time:" + response.getExpiration());

		logger.debug("(-)subscribeForCallback(-)");

		// The subscription id arrives wrapped in a JAXB element. The value logged above and the
		// value returned are both that element's content.
		return response.getSubscriptionId().getValue();
	}

	/**
	 * 
	 * Un subscribe from a previous subscription
	 * 
	 * @param subscriptionId
	 *            - the id of the subscription that needs to be terminated
	 * @throws Exception
	 */
	public void unsubscribeFromCallback(String subscriptionId) throws Exception {
		logger.debug("(+)unsubscribeFromCallback(+)");
		logger.debug("subscriptionId->" + subscriptionId);

		// A fault whose detail message is exactly "No subscription found." is logged as a warning
		// and swallowed, so a repeated unsubscribe with the same id does not fail. Any other fault
		// is rethrown with its code and message.
		try {
			eventServicePort.unsubscribe(subscriptionId);
		} catch (FaultDetail_Exception e) {
			if (e.getFaultInfo().getDetailMessage().getValue()
					.equals("No subscription found.")) {
				logger.warn("Ignoring attempt to unsubscribe from an inactive subscription");
			} else {
				throw new Exception("Error code:"
						+ e.getFaultInfo().getErrorCode().getValue()
						+ "Message:"
						+ e.getFaultInfo().getDetailMessage().getValue());

			}
						
		}

		logger.debug("(-)unsubscribeFromCallback(-)");
	}

	/**
	 * 
	 * Start a meeting given its uniqueMeetingId
	 * 
	 * @param uniqueMtgId
	 * @throws Exception
	 */
	public void startMeeting(Integer uniqueMtgId) throws Exception {
		logger.debug("(+)startMeeting(+)");
		logger.debug("Starting a meeting with unique Id:" + uniqueMtgId);

		try {
			// Moves the reservationless meeting from its waiting room into the main meeting. The
			// second argument is left null.
			meetingServicePort.updateReservationlessFromWaitingRoomToMain(
					uniqueMtgId, null);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			// The fault text is joined without a separator: code 12 with message Bad id gives
			// "Error code:12Message:Bad id". Only the code and message strings are carried into
			// the new Exception.
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
								"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)startMeeting(-)");

	}

	/**
	 * 
	 * Create a reservation less meeting for the given MP server user-id
	 * 
	 * @param userId
	 *            - VU Profile Id
	 * @return MeetingInfo - details of the newly created meeting
	 * @throws Exception
	 */
	public MeetingInfo initMeeting(String userId) throws Exception {
		logger.debug("(+)initMeeting(+)");
		logger.debug("Init'ing a meeting with userId Id:" + userId);

		MeetingInfo meetingInfo = null;

		try {
			// Both trailing arguments are sent as null. The MeetingInfo the server returns is
			// passed back to the caller as it is.
			meetingInfo = meetingServicePort.startReservationlessMeeting(
					userId, null, null);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)initMeeting(-)");

		return meetingInfo;
	}

	/**
	 * 
	 * End a meeting given its uniqueMeetingId
	 * 
	 * @param uniqueMtgId
	 * @throws Exception
	 */
	public void stopMeeting(Integer uniqueMtgId) throws Exception {
		try {
			// The meeting is identified only by its unique id, and the first argument is null.
			// Unlike most other operations, this one logs nothing.
			meetingServicePort.endMeeting(null, uniqueMtgId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}
	}

	/**
	 * 
	 * Find a meeting given admin profile id and the dialable meeting identifier
	 * 
	 * @param dialableMeetingId
	 * @return MeetingInfo
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MeetingInfo findMeeting(String dialableMeetingId) throws Exception {

		logger.debug("(+)findMeeting(+)");
		logger.debug("Searching for a meeting with profile Id:" + dialableMeetingId);

		// The filter matches the dialable id and only meetings whose status is IN_SESSION or
		// WAITING_ROOM, so a meeting in any other status is not found.
		FindMeetingFilter filter = mtgServiceObjectFactory
				.createFindMeetingFilter();

		// Set dialable meeting Id as element
		JAXBElement<String> dialableMeetingIdElement = new JAXBElement(
				new QName(
						"http://beans.meeting.businesslayer.meetingplace.cisco.com",
						"dialableMeetingId"), String.class, dialableMeetingId);

		filter.setDialableMeetingId(dialableMeetingIdElement);

		ArrayOfMeetingStatusEnum meetingStatusSet = new ArrayOfMeetingStatusEnum();
		meetingStatusSet.getMeetingStatusEnum()
				.add(MeetingStatusEnum.IN_SESSION);
		meetingStatusSet.getMeetingStatusEnum().add(
				MeetingStatusEnum.WAITING_ROOM);

		// Set status set as element
		JAXBElement<ArrayOfMeetingStatusEnum> statusSetElement = new JAXBElement(
				new QName(
						"http://beans.meeting.businesslayer.meetingplace.cisco.com",
						"statusSet"), ArrayOfMeetingStatusEnum.class,
				meetingStatusSet);

		filter.setStatusSet(statusSetElement);

		// The meeting search sends the admin name as the requesting user. Faults from this call
		// and from getMeetingInfo are not wrapped.
		ArrayOfShortMeetingInfo mtgList = meetingServicePort
				.findMeetingList(filter, 1, admin);

		MeetingInfo meetingInfo = null;

		// Only the first match is used. An empty list leaves meetingInfo null, so callers must
		// check for null. A second call fetches the full MeetingInfo by unique id.
		if (mtgList.getShortMeetingInfo().size() > 0) {
			Integer unqMtgId = mtgList.getShortMeetingInfo().get(0)
					.getUniqueMeetingId();

			meetingInfo = meetingServicePort.getMeetingInfo(null, unqMtgId);

			logger.debug("Found a meeting with uniqueId: "
					+ meetingInfo.getUMtgId() + " in state: "
					+ meetingInfo.getMtgStatus().getValue());
		}

		logger.debug("(-)findMeeting(-)");

		return meetingInfo;
	}

	/**
	 * Mute an in-session participant with in S/M tagged to be part of the VW
	 * 
	 * @param uniqueMtgId
	 * @param partId
	 * @throws Exception
	 */
	public void muteParticipant(Integer uniqueMtgId, Integer partId)
			throws Exception {
		logger.debug("(+)muteParticipant(+)");

		try {
			// The admin account is passed as the requesting user. Meeting and participant ids go
			// to the server without any local check.
			meetingServicePort.muteParticipant(admin, uniqueMtgId, partId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)muteParticipant(-)");
	}

	/**
	 * Unmute an in-session participant with in S/M tagged to be part of the VW
	 * 
	 * @param uniqueMtgId
	 * @param partId
	 * @throws Exception
	 */
	public void unmuteParticipant(Integer uniqueMtgId, Integer partId)
			throws Exception {
		logger.debug("(+)unmuteParticipant(+)");

		try {
			meetingServicePort.unmuteParticipant(admin, uniqueMtgId, partId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)unmuteParticipant(-)");
	}

	/**
	 * Hang Up an in-session participant with in S/M tagged to be part of the VW
	 * 
	 * @param uniqueMtgId
	 * @param partId
	 * @throws Exception
	 */
	public void hangUp(Integer uniqueMtgId, Integer partId) throws Exception {

		logger.debug("(+)hangUp(+)");

		try {
			// Hanging up is done by ejecting the participant from the meeting.
			meetingServicePort.ejectParticipant(admin, uniqueMtgId, partId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)hangUp(-)");
	}

	/**
	 * Dial out to a specified number to bring them into the meeting specified
	 * by, uniqueMtgId
	 * 
	 * @param uniqueMtgId
	 * @param phoneNumber
	 * @throws Exception
	 */
	public void dialOut(Integer uniqueMtgId, String phoneNumber)
			throws Exception {
		logger.debug("(+)dialOut(+)");

		try {
			// The same number is passed for both string arguments that follow the meeting id.
			meetingServicePort.outdialGuest(admin, uniqueMtgId, phoneNumber,
					phoneNumber);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)dialOut(-)");
	}

	/**
	 * Start recording the conference specified by, uniqueMtgId
	 * 
	 * @param uniqueMtgId
	 * @throws Exception
	 */
	public void startRecording(Integer uniqueMtgId) throws Exception {
		logger.debug("(+)startRecording(+)");

		try {
			// Recording starts under the admin account. stopRecording below is the matching call
			// and takes the same meeting id.
			meetingServicePort.startRecording(admin, uniqueMtgId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + 
					e.getFaultInfo().getErrorCode().getValue() + "Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)startRecording(-)");
	}

	/**
	 * Stop recording the conference specified by, uniqueMtgId
	 * 
	 * @param uniqueMtgId
	 * @throws Exception
	 */
	public void stopRecording(Integer uniqueMtgId) throws Exception {
		logger.debug("(+)stopRecording(+)");

		try {
			meetingServicePort.stopRecording(admin, uniqueMtgId);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("(-)stopRecording(-)");
	}

	/**
	 * Validate username & password provided as part of the invite flow
	 * 
	 * @param userID
	 * @param password
	 * @return the VU profile id, or null if validation failed
	 * @throws Exception
	 */
	public String validateCredentials(String userID, String password)
			throws Exception {
		logger.debug("(+)validateCredentials(+)");
		// The password parameter hides the admin password field, so the user's own password is
		// what gets checked. The login port itself still authenticates over HTTP as admin.
		String profileId = null;

		try {
			BasicUserInfo userInfo = loginServicePort.checkUserCredentials(
					userID, password);

			// A null reply means rejected credentials and makes the method return null instead of
			// throwing. Only a service fault raises an exception.
			if (userInfo != null) {
				logger.debug("Credential validation succeeded for:" + userID);
				
				// On success the method returns the VU name from the user info, which serves as
				// the caller's profile id.
				profileId = userInfo.getVUName().getValue();
			} else {
				logger.debug("Credential validation failed for:" + userID);
			}
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.loginservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}

		logger.debug("Returning profileId:" + profileId);
		logger.debug("(-)validateCredentials(-)");

		return profileId;
	}
	
	/**
	 * Given srcSubConferenceId & tgtSubConferenceId, move the participant to the other  
	 * 
	 * @param uniqueMtgId
	 * @param partId
	 * @param srcSubConferenceId
	 * @param tgtSubConferenceId
	 * @throws Exception
	 */
	public void moveUserToSubConference(Integer uniqueMtgId, 
										Integer partId, 
										Integer srcSubConferenceId, 
										Integer tgtSubConferenceId) throws Exception {
		
		logger.debug("(+)moveUserToSubConference(+)");
		
		try {
			// The argument order differs from the other meeting calls: the ids come first and the
			// admin user comes last.
			meetingServicePort.moveParticipantToSubmeeting(uniqueMtgId, partId, srcSubConferenceId, 
												           tgtSubConferenceId,admin);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}
		
		logger.debug("(-)moveUserToSubConference(-)");
	}
	
	/**
	 * Adjust Volume
	 * 
	 * @param uniqueMtgId
	 * @param partId
	 * @param volumeDiff
	 * @throws Exception
	 */
	public void adjustVolume(Integer uniqueMtgId, 
						     Integer partId, 
						     Integer volumeDiff) throws Exception {
		
		logger.debug("(+)adjustVolume(+)");
		logger.debug("volume adjustment:" + volumeDiff);
		
		try {
			// volumeDiff is forwarded unchanged, and no range is checked here.
			meetingServicePort.volumeAdjust(admin, uniqueMtgId, partId, volumeDiff);
		} catch (com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception e) {
			throw new Exception("Error code:" + e.getFaultInfo().getErrorCode().getValue() + 
					"Message:" + e.getFaultInfo().getDetailMessage().getValue());
		}
		
		logger.debug("(-)adjustVolume(-)");
	}

	/**
	 * Demo entry point. It connects with sample settings, dials one number into meeting 341, and
	 * prints any failure. The finally block prints END DEMO even after the early return.
	 */
	public static void main(String args[]) throws Exception {

		System.out.println("START DEMO");
		MeetingPlaceService example = null;

		MeetingInfo meetingInfo = null;
		try {
			example = new MeetingPlaceService("mp-server.example", "admin",
				"<password>", null, "ts-host.example");

			example.dialOut(341, "1000");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			System.out.println("END DEMO");
		}
	}
}
