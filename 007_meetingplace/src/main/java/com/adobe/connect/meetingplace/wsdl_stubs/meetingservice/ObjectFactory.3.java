package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry that JAXB scans to learn the element declarations of this service schema. The plain
 * factory methods return new, empty beans; the JAXBElement methods pair a value with the exact
 * qualified element name it is written under. A JAXBContext built on this package finds this
 * class, so removing a method or its annotation removes that element from what the context can
 * read or write.
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * The only declaration here with no scope, so FaultDetail is a global element that may appear
	 * at the top of a fault detail. Its namespace differs from the one FaultInstance's children
	 * use, and the two must not be merged.
	 */
	private final static QName _FaultDetail_QNAME = new QName("http://mpe.cisco.com/webservices/services/MeetingService", "FaultDetail");
	/**
	 * The InviteeInfo names share one namespace, and that namespace is part of the element's
	 * identity. An incoming element named emailAdd in any other namespace will not bind to these
	 * declarations.
	 */
	private final static QName _InviteeInfoEmailAdd_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "emailAdd");
	private final static QName _InviteeInfoOutdialPhone_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "outdialPhone");
	private final static QName _InviteeInfoSpeakingAbility_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "speakingAbility");
	private final static QName _InviteeInfoUserId_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "userId");
	private final static QName _InviteeInfoName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "name");
	/**
	 * FlexFormField and BooleanFormField both draw on this forms namespace. The title name is
	 * reused for BooleanFormField rather than given its own constant, since the qualified name is
	 * identical.
	 */
	private final static QName _FlexFormFieldTextValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "textValue");
	private final static QName _FlexFormFieldBooleanValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "booleanValue");
	private final static QName _FlexFormFieldOptions_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "options");
	private final static QName _FlexFormFieldOptionValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "optionValue");
	private final static QName _FlexFormFieldTitle_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "title");
	private final static QName _FlexFormFieldFieldType_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "fieldType");
	private final static QName _FlexFormFieldNumberValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "numberValue");
	/**
	 * Used only with BooleanFormField scope; FlexFormField has no currentValue declaration here.
	 */
	private final static QName _BooleanFormFieldCurrentValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "currentValue");
	/**
	 * The FaultInstance children sit in a namespace other than the one FaultDetail uses. Rewriting
	 * a fault by hand must keep each name with its own namespace.
	 */
	private final static QName _FaultInstanceErrorCode_QNAME = new QName("http://webservices.meetingplace.cisco.com", "errorCode");
	private final static QName _FaultInstanceArgument_QNAME = new QName("http://webservices.meetingplace.cisco.com", "argument");
	private final static QName _FaultInstanceDetailMessage_QNAME = new QName("http://webservices.meetingplace.cisco.com", "detailMessage");
	/**
	 * The phone and label constants are declared out of numeric order; order has no effect, since
	 * each is looked up by its constant and not by position.
	 */
	private final static QName _AccessNumbersInfoPhone1Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1Label");
	private final static QName _AccessNumbersInfoPhone1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1");
	private final static QName _AccessNumbersInfoPhone2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2");
	private final static QName _AccessNumbersInfoPhone3Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3Label");
	private final static QName _AccessNumbersInfoPhone3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3");
	private final static QName _AccessNumbersInfoPhone4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4");
	private final static QName _AccessNumbersInfoPhone2Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2Label");
	private final static QName _AccessNumbersInfoPhone4Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4Label");

    /**
     * Create an instance of {@link EndMeeting }
     * 
     */
    public EndMeeting createEndMeeting() {
        return new EndMeeting();
    }

    /**
     * Create an instance of {@link EjectParticipantForParticipantResponse }
     * 
     */
    public EjectParticipantForParticipantResponse createEjectParticipantForParticipantResponse() {
        return new EjectParticipantForParticipantResponse();
    }

    /**
     * Create an instance of {@link ShortMeetingInfoWithInvitees }
     * 
     */
    public ShortMeetingInfoWithInvitees createShortMeetingInfoWithInvitees() {
        return new ShortMeetingInfoWithInvitees();
    }

    /**
     * Create an instance of {@link ScheduleParams }
     * 
     */
    public ScheduleParams createScheduleParams() {
        return new ScheduleParams();
    }

    /**
     * Create an instance of {@link GetScheduleParamsForm }
     * 
     */
    public GetScheduleParamsForm createGetScheduleParamsForm() {
        return new GetScheduleParamsForm();
    }

    /**
     * Create an instance of {@link RescheduleRecurringMeeting }
     * 
     */
    public RescheduleRecurringMeeting createRescheduleRecurringMeeting() {
        return new RescheduleRecurringMeeting();
    }

    /**
     * Create an instance of {@link OutdialParticipantForParticipant }
     * 
     */
    public OutdialParticipantForParticipant createOutdialParticipantForParticipant() {
        return new OutdialParticipantForParticipant();
    }

    /**
     * Create an instance of {@link RemoveInvitees }
     * 
     */
    public RemoveInvitees createRemoveInvitees() {
        return new RemoveInvitees();
    }

    /**
     * Create an instance of {@link MoveParticipantsToSubmeeting }
     * 
     */
    public MoveParticipantsToSubmeeting createMoveParticipantsToSubmeeting() {
        return new MoveParticipantsToSubmeeting();
    }

    /**
     * Create an instance of {@link MoveParticipantInQnAQueueResponse }
     * 
     */
    public MoveParticipantInQnAQueueResponse createMoveParticipantInQnAQueueResponse() {
        return new MoveParticipantInQnAQueueResponse();
    }

    /**
     * Create an instance of {@link OpenFloorForDiscussion }
     * 
     */
    public OpenFloorForDiscussion createOpenFloorForDiscussion() {
        return new OpenFloorForDiscussion();
    }

    /**
     * Create an instance of {@link GetMeetingInfoResponse }
     * 
     */
    public GetMeetingInfoResponse createGetMeetingInfoResponse() {
        return new GetMeetingInfoResponse();
    }

    /**
     * Create an instance of {@link RemoveParticipantFromQnAQueue }
     * 
     */
    public RemoveParticipantFromQnAQueue createRemoveParticipantFromQnAQueue() {
        return new RemoveParticipantFromQnAQueue();
    }

    /**
     * Create an instance of {@link UnlockMeetingForParticipantResponse }
     * 
     */
    public UnlockMeetingForParticipantResponse createUnlockMeetingForParticipantResponse() {
        return new UnlockMeetingForParticipantResponse();
    }

    /**
     * Create an instance of {@link MuteParticipants }
     * 
     */
    public MuteParticipants createMuteParticipants() {
        return new MuteParticipants();
    }

    /**
     * Create an instance of {@link IntFormField }
     * 
     */
    public IntFormField createIntFormField() {
        return new IntFormField();
    }

    /**
     * Create an instance of {@link GenerateTransferCallIdResponse }
     * 
     */
    public GenerateTransferCallIdResponse createGenerateTransferCallIdResponse() {
        return new GenerateTransferCallIdResponse();
    }

    /**
     * Create an instance of {@link ScheduleMeeting }
     * 
     */
    public ScheduleMeeting createScheduleMeeting() {
        return new ScheduleMeeting();
    }

    /**
     * Create an instance of {@link CancelMeetingResponse }
     * 
     */
    public CancelMeetingResponse createCancelMeetingResponse() {
        return new CancelMeetingResponse();
    }

    /**
     * Create an instance of {@link StartReservationlessMeetingInWaitingRoom }
     * 
     */
    public StartReservationlessMeetingInWaitingRoom createStartReservationlessMeetingInWaitingRoom() {
        return new StartReservationlessMeetingInWaitingRoom();
    }

    /**
     * Create an instance of {@link UnmuteParticipantResponse }
     * 
     */
    public UnmuteParticipantResponse createUnmuteParticipantResponse() {
        return new UnmuteParticipantResponse();
    }

    /**
     * Create an instance of {@link MoveParticipantToSubmeetingForParticipant }
     * 
     */
    public MoveParticipantToSubmeetingForParticipant createMoveParticipantToSubmeetingForParticipant() {
        return new MoveParticipantToSubmeetingForParticipant();
    }

    /**
     * Create an instance of {@link UpdateWaitingRoomCountResponse }
     * 
     */
    public UpdateWaitingRoomCountResponse createUpdateWaitingRoomCountResponse() {
        return new UpdateWaitingRoomCountResponse();
    }

    /**
     * Create an instance of {@link StopRecording }
     * 
     */
    public StopRecording createStopRecording() {
        return new StopRecording();
    }

    /**
     * Create an instance of {@link UpdateWaitingRoomCount }
     * 
     */
    public UpdateWaitingRoomCount createUpdateWaitingRoomCount() {
        return new UpdateWaitingRoomCount();
    }

    /**
     * Create an instance of {@link OutdialUserForParticipant }
     * 
     */
    public OutdialUserForParticipant createOutdialUserForParticipant() {
        return new OutdialUserForParticipant();
    }

    /**
     * Create an instance of {@link ArrayOfMeetingStatusEnum }
     * 
     */
    public ArrayOfMeetingStatusEnum createArrayOfMeetingStatusEnum() {
        return new ArrayOfMeetingStatusEnum();
    }

    /**
     * Create an instance of {@link ParticipantJoinedToWeb }
     * 
     */
    public ParticipantJoinedToWeb createParticipantJoinedToWeb() {
        return new ParticipantJoinedToWeb();
    }

    /**
     * Create an instance of {@link CancelMeeting }
     * 
     */
    public CancelMeeting createCancelMeeting() {
        return new CancelMeeting();
    }

    /**
     * Create an instance of {@link MuteParticipantForParticipantResponse }
     * 
     */
    public MuteParticipantForParticipantResponse createMuteParticipantForParticipantResponse() {
        return new MuteParticipantForParticipantResponse();
    }

    /**
     * Create an instance of {@link ShortMeetingInfo }
     * 
     */
    public ShortMeetingInfo createShortMeetingInfo() {
        return new ShortMeetingInfo();
    }

    /**
     * Create an instance of {@link RenameParticipantForParticipantResponse }
     * 
     */
    public RenameParticipantForParticipantResponse createRenameParticipantForParticipantResponse() {
        return new RenameParticipantForParticipantResponse();
    }

    /**
     * Create an instance of {@link MoveInOutWaitingRoomListResponse }
     * 
     */
    public MoveInOutWaitingRoomListResponse createMoveInOutWaitingRoomListResponse() {
        return new MoveInOutWaitingRoomListResponse();
    }

    /**
     * Create an instance of {@link OutdialUser }
     * 
     */
    public OutdialUser createOutdialUser() {
        return new OutdialUser();
    }

    /**
     * Create an instance of {@link ServerTime }
     * 
     */
    public ServerTime createServerTime() {
        return new ServerTime();
    }

    /**
     * Create an instance of {@link GenerateTransferCallIdForParticipantByIdResponse }
     * 
     */
    public GenerateTransferCallIdForParticipantByIdResponse createGenerateTransferCallIdForParticipantByIdResponse() {
        return new GenerateTransferCallIdForParticipantByIdResponse();
    }

    /**
     * Create an instance of {@link AddInviteesResponse }
     * 
     */
    public AddInviteesResponse createAddInviteesResponse() {
        return new AddInviteesResponse();
    }

    /**
     * Create an instance of {@link LockMeetingForParticipantResponse }
     * 
     */
    public LockMeetingForParticipantResponse createLockMeetingForParticipantResponse() {
        return new LockMeetingForParticipantResponse();
    }

    /**
     * Create an instance of {@link MoveParticipantToSubmeeting }
     * 
     */
    public MoveParticipantToSubmeeting createMoveParticipantToSubmeeting() {
        return new MoveParticipantToSubmeeting();
    }

    /**
     * Create an instance of {@link RemoveInviteesResponse }
     * 
     */
    public RemoveInviteesResponse createRemoveInviteesResponse() {
        return new RemoveInviteesResponse();
    }

    /**
     * Create an instance of {@link MuteParticipantsResponse }
     * 
     */
    public MuteParticipantsResponse createMuteParticipantsResponse() {
        return new MuteParticipantsResponse();
    }

    /**
     * Create an instance of {@link EjectParticipantsResponse }
     * 
     */
    public EjectParticipantsResponse createEjectParticipantsResponse() {
        return new EjectParticipantsResponse();
    }

    /**
     * Create an instance of {@link AddParticipantToQnAQueue }
     * 
     */
    public AddParticipantToQnAQueue createAddParticipantToQnAQueue() {
        return new AddParticipantToQnAQueue();
    }

    /**
     * Create an instance of {@link VolumeAdjust }
     * 
     */
    public VolumeAdjust createVolumeAdjust() {
        return new VolumeAdjust();
    }

    /**
     * Create an instance of {@link RescheduleMeetingResponse }
     * 
     */
    public RescheduleMeetingResponse createRescheduleMeetingResponse() {
        return new RescheduleMeetingResponse();
    }

    /**
     * Create an instance of {@link OutdialParticipantResponse }
     * 
     */
    public OutdialParticipantResponse createOutdialParticipantResponse() {
        return new OutdialParticipantResponse();
    }

    /**
     * Create an instance of {@link AnyType2AnyTypeMap }
     * 
     */
    public AnyType2AnyTypeMap createAnyType2AnyTypeMap() {
        return new AnyType2AnyTypeMap();
    }

    /**
     * Create an instance of {@link ScheduleRecurringMeeting }
     * 
     */
    public ScheduleRecurringMeeting createScheduleRecurringMeeting() {
        return new ScheduleRecurringMeeting();
    }

    /**
     * Create an instance of {@link QueueMember }
     * 
     */
    public QueueMember createQueueMember() {
        return new QueueMember();
    }

    /**
     * Create an instance of {@link StartRecording }
     * 
     */
    public StartRecording createStartRecording() {
        return new StartRecording();
    }

    /**
     * Create an instance of {@link MoveAllListenersInOutWaitingRoomResponse }
     * 
     */
    public MoveAllListenersInOutWaitingRoomResponse createMoveAllListenersInOutWaitingRoomResponse() {
        return new MoveAllListenersInOutWaitingRoomResponse();
    }

    /**
     * Create an instance of {@link GetMeetingInfoNoState }
     * 
     */
    public GetMeetingInfoNoState createGetMeetingInfoNoState() {
        return new GetMeetingInfoNoState();
    }

    /**
     * Create an instance of {@link UnmuteParticipant }
     * 
     */
    public UnmuteParticipant createUnmuteParticipant() {
        return new UnmuteParticipant();
    }

    /**
     * Create an instance of {@link AddParticipantToFloor }
     * 
     */
    public AddParticipantToFloor createAddParticipantToFloor() {
        return new AddParticipantToFloor();
    }

    /**
     * Create an instance of {@link ArrayOfShortMeetingInfo }
     * 
     */
    public ArrayOfShortMeetingInfo createArrayOfShortMeetingInfo() {
        return new ArrayOfShortMeetingInfo();
    }

    /**
     * Create an instance of {@link ArrayOfInvitee }
     * 
     */
    public ArrayOfInvitee createArrayOfInvitee() {
        return new ArrayOfInvitee();
    }

    /**
     * Create an instance of {@link UnlockMeetingForParticipant }
     * 
     */
    public UnlockMeetingForParticipant createUnlockMeetingForParticipant() {
        return new UnlockMeetingForParticipant();
    }

    /**
     * Create an instance of {@link RenameParticipantResponse }
     * 
     */
    public RenameParticipantResponse createRenameParticipantResponse() {
        return new RenameParticipantResponse();
    }

    /**
     * Create an instance of {@link FindAttendanceList }
     * 
     */
    public FindAttendanceList createFindAttendanceList() {
        return new FindAttendanceList();
    }

    /**
     * Create an instance of {@link MoveAllListenersInOutWaitingRoom }
     * 
     */
    public MoveAllListenersInOutWaitingRoom createMoveAllListenersInOutWaitingRoom() {
        return new MoveAllListenersInOutWaitingRoom();
    }

    /**
     * Create an instance of {@link StartRecordingForParticipantResponse }
     * 
     */
    public StartRecordingForParticipantResponse createStartRecordingForParticipantResponse() {
        return new StartRecordingForParticipantResponse();
    }

    /**
     * Create an instance of {@link UpdateReservationlessFromWaitingRoomToMain }
     * 
     */
    public UpdateReservationlessFromWaitingRoomToMain createUpdateReservationlessFromWaitingRoomToMain() {
        return new UpdateReservationlessFromWaitingRoomToMain();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FaultDetail }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://mpe.cisco.com/webservices/services/MeetingService", name = "FaultDetail")
    public JAXBElement<FaultDetail> createFaultDetail(FaultDetail value) {
        // Null scope makes this a global declaration, so it matches FaultDetail wherever it
        // appears. A null value yields an element JAXB marshals as nil rather than leaving out.
        return new JAXBElement<FaultDetail>(_FaultDetail_QNAME, FaultDetail.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "emailAdd", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoEmailAdd(String value) {
        // Scoping the declaration to InviteeInfo means it applies only to emailAdd inside an
        // InviteeInfo. Wrapping the String lets the bean tell an absent element, a null
        // JAXBElement, apart from a present nil one. The same rule holds for each scoped factory
        // below.
        return new JAXBElement<String>(_InviteeInfoEmailAdd_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "outdialPhone", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoOutdialPhone(String value) {
        // Same scoped String wrapper as emailAdd, here for outdialPhone within InviteeInfo.
        return new JAXBElement<String>(_InviteeInfoOutdialPhone_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "speakingAbility", scope = InviteeInfo.class)
    public JAXBElement<SpeakerAbilityEnum> createInviteeInfoSpeakingAbility(SpeakerAbilityEnum value) {
        // The enum keeps its declared class, so JAXB writes it with the enum's XML mapping and
        // does not fall back to a string.
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeInfoSpeakingAbility_QNAME, SpeakerAbilityEnum.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "userId", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoUserId(String value) {
        // userId is kept as a String wrapper, not a number, so the value is written exactly as
        // supplied.
        return new JAXBElement<String>(_InviteeInfoUserId_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "name", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoName(String value) {
        // The local part "name" is common; the InviteeInfo scope and this namespace keep it from
        // matching other name elements.
        return new JAXBElement<String>(_InviteeInfoName_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "textValue", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldTextValue(String value) {
        // FlexFormField keeps one optional wrapper per value kind: text, boolean, number, option.
        // Any of them can be absent on its own.
        return new JAXBElement<String>(_FlexFormFieldTextValue_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "booleanValue", scope = FlexFormField.class)
    public JAXBElement<Boolean> createFlexFormFieldBooleanValue(Boolean value) {
        // The Boolean is boxed so a missing or nil element can be told apart from false.
        return new JAXBElement<Boolean>(_FlexFormFieldBooleanValue_QNAME, Boolean.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "options", scope = FlexFormField.class)
    public JAXBElement<ArrayOfString> createFlexFormFieldOptions(ArrayOfString value) {
        // A list of choices comes as one ArrayOfString element inside the field rather than as
        // repeated strings.
        return new JAXBElement<ArrayOfString>(_FlexFormFieldOptions_QNAME, ArrayOfString.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "optionValue", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldOptionValue(String value) {
        // A single chosen option, held as text, next to the options list above.
        return new JAXBElement<String>(_FlexFormFieldOptionValue_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldTitle(String value) {
        // This shares its QName with createBooleanFormFieldTitle and differs only in scope. JAXB
        // uses the scope to pick the declaration for the class that encloses it.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FlexFieldTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "fieldType", scope = FlexFormField.class)
    public JAXBElement<FlexFieldTypeEnum> createFlexFormFieldFieldType(FlexFieldTypeEnum value) {
        // The enum class is given explicitly, so the value is written with FlexFieldTypeEnum's
        // mapping.
        return new JAXBElement<FlexFieldTypeEnum>(_FlexFormFieldFieldType_QNAME, FlexFieldTypeEnum.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "numberValue", scope = FlexFormField.class)
    public JAXBElement<Integer> createFlexFormFieldNumberValue(Integer value) {
        // The Integer is boxed so a missing number is not read as 0.
        return new JAXBElement<Integer>(_FlexFormFieldNumberValue_QNAME, Integer.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = BooleanFormField.class)
    public JAXBElement<Boolean> createBooleanFormFieldCurrentValue(Boolean value) {
        // Boxed Boolean, so an unset current value stays distinct from false.
        return new JAXBElement<Boolean>(_BooleanFormFieldCurrentValue_QNAME, Boolean.class, BooleanFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = BooleanFormField.class)
    public JAXBElement<String> createBooleanFormFieldTitle(String value) {
        // This reuses the FlexFormField title constant on purpose: the same namespace and local
        // name, scoped to BooleanFormField. Changing that shared constant changes the title for
        // both classes.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, BooleanFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceErrorCode(String value) {
        // errorCode is carried as a String, so codes keep their exact text, such as leading zeros.
        return new JAXBElement<String>(_FaultInstanceErrorCode_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "argument", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceArgument(String value) {
        // Scoped to FaultInstance; the text that goes with the fault is given as a String.
        return new JAXBElement<String>(_FaultInstanceArgument_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceDetailMessage(String value) {
        // This is the last of the three optional FaultInstance children; each may be absent on its
        // own.
        return new JAXBElement<String>(_FaultInstanceDetailMessage_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone1Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone1Label(String value) {
        // Every phone number and label pair is a separate optional element, so a label can be
        // present without its number or the reverse.
        return new JAXBElement<String>(_AccessNumbersInfoPhone1Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone1", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone1(String value) {
        // phone1 pairs with phone1Label above; nothing in this factory checks that both are set.
        return new JAXBElement<String>(_AccessNumbersInfoPhone1_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone2", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone2(String value) {
        // phone2's label is declared further down, since declaration order here does not tie pairs
        // together.
        return new JAXBElement<String>(_AccessNumbersInfoPhone2_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone3Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone3Label(String value) {
        // Label for phone3; as with the others, it is optional and is not checked against its
        // number.
        return new JAXBElement<String>(_AccessNumbersInfoPhone3Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone3", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone3(String value) {
        // Number for slot three, scoped to AccessNumbersInfo.
        return new JAXBElement<String>(_AccessNumbersInfoPhone3_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone4", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone4(String value) {
        // phone4 is the highest slot declared, so AccessNumbersInfo carries at most four numbers
        // through these elements.
        return new JAXBElement<String>(_AccessNumbersInfoPhone4_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone2Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone2Label(String value) {
        // Label for the second slot, placed after phone4 in this file.
        return new JAXBElement<String>(_AccessNumbersInfoPhone2Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone4Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone4Label(String value) {
        // Label for the fourth slot, the last AccessNumbersInfo declaration.
        return new JAXBElement<String>(_AccessNumbersInfoPhone4Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

}
