package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Every QName here shares one namespace URI, and JAXB matches elements by both namespace and
     * local part. If the URI changes for only some of these entries, those fields silently stop
     * binding and come back as null rather than raising an error.
     */
    private final static QName _FindMeetingFilterContinuous_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "continuous");
    private final static QName _FindMeetingFilterJoinable_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "joinable");
    private final static QName _FindMeetingFilterPublished_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "published");
    private final static QName _FindMeetingFilterUniqueUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "uniqueUserId");
    /**
     * The local part must match the schema element name exactly, including case. Here
     * "userSearchMatchType" is written as the wire name, not derived from the Java field name.
     */
    private final static QName _FindMeetingFilterUserSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userSearchMatchType");
    private final static QName _FindMeetingFilterDialableMeetingId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMeetingId");
    private final static QName _FindMeetingFilterHasBeenRecorded_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hasBeenRecorded");
    private final static QName _FindMeetingFilterUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userId");
    private final static QName _FindMeetingFilterSubjectSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subjectSearchMatchType");
    /**
     * This starts the group of element names for ScheduleParamsForm members. Each one names a
     * single optional field of the scheduling form, and the local part must match the service
     * schema character for character.
     */
    private final static QName _ScheduleParamsFormRecurrencePattern_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrencePattern");
    /**
     * The local parts in this group keep the service's own abbreviations, such as "mtg" and "rsv".
     * Expanding them to fuller words would make them stop matching the incoming XML.
     */
    private final static QName _ScheduleParamsFormMtgExtension_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgExtension");
    private final static QName _ScheduleParamsFormAudioParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "audioParts");
    private final static QName _ScheduleParamsFormStartDate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startDate");
    private final static QName _ScheduleParamsFormVideoParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoParts");
    private final static QName _ScheduleParamsFormMeetingCategory_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingCategory");
    private final static QName _ScheduleParamsFormPublicMtg_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publicMtg");
    private final static QName _ScheduleParamsFormAutoRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoRecord");
    private final static QName _ScheduleParamsFormRsvRecordingResources_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "rsvRecordingResources");
    private final static QName _ScheduleParamsFormMeetingTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplate");
    private final static QName _ScheduleParamsFormPartListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "partListInNotification");
    private final static QName _ScheduleParamsFormMtgDescription_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgDescription");
    private final static QName _ScheduleParamsFormEndOfMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "endOfMeeting");
    private final static QName _ScheduleParamsFormAllowGuestOutdial_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "allowGuestOutdial");
    private final static QName _ScheduleParamsFormOutdialAllOnFirstJoin_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "outdialAllOnFirstJoin");
    private final static QName _ScheduleParamsFormInviteeDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "inviteeDefaultAbility");
    /**
     * Both flex field lists use their own element names. Swapping the "meetingFlexFieldList" and
     * "profileFlexFieldList" QNames would route data into the wrong list without any failure being
     * reported.
     */
    private final static QName _ScheduleParamsFormMeetingFlexFieldList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexFieldList");
    private final static QName _ScheduleParamsFormPreferVideo_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "preferVideo");
    private final static QName _ScheduleParamsFormMtgNotesAccess_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgNotesAccess");
    private final static QName _ScheduleParamsFormProfileFlexFieldList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexFieldList");
    private final static QName _ScheduleParamsFormMtgChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgChangeNotification");
    private final static QName _ScheduleParamsFormAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attachmentsInNotification");
    private final static QName _ScheduleParamsFormGuestDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "guestDefaultAbility");
    /**
     * The "duration" element name is bound here with no unit stated. Whatever unit the service
     * uses passes through unchanged, so callers must not assume minutes or seconds from this class
     * alone.
     */
    private final static QName _ScheduleParamsFormDuration_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "duration");
    private final static QName _ScheduleParamsFormWebParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webParts");
    /**
     * This starts the group of element names for ScheduleRecurringParams members. The spelling
     * "reocurrInterval" is the literal element name and has to stay as written to match the XML.
     */
    private final static QName _ScheduleRecurringParamsReocurrInterval_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "reocurrInterval");
    private final static QName _ScheduleRecurringParamsDayOfTheMonth_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayOfTheMonth");
    private final static QName _ScheduleRecurringParamsNumInstances_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numInstances");
    /**
     * The local part "endTimeSec" is kept exactly as it appears on the wire. This class does no
     * conversion of the value it names.
     */
    private final static QName _ScheduleRecurringParamsEndTimeSec_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "endTimeSec");
    /**
     * The spelling "maxDaysReocurring" is likewise the literal schema name, so correcting the
     * spelling would break binding for this field.
     */
    private final static QName _ScheduleRecurringParamsMaxDaysReocurring_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "maxDaysReocurring");

    /**
     * Each create method returns a new, empty instance on every call and never hands back a shared
     * object, so callers may populate the result freely. Fields not set on it stay at their Java
     * defaults, meaning null for objects.
     */
    public OpenFloorForDiscussionResponse createOpenFloorForDiscussionResponse() {
        return new OpenFloorForDiscussionResponse();
    }

    public StartRecordingForParticipant createStartRecordingForParticipant() {
        return new StartRecordingForParticipant();
    }

    public UnmuteParticipantForParticipantResponse createUnmuteParticipantForParticipantResponse() {
        return new UnmuteParticipantForParticipantResponse();
    }

    /**
     * This request wrapper is for the findMeetingList operation, and its reply type is built by
     * createFindMeetingListResponse. Requests and responses are separate types, so the right one
     * has to be paired with each call.
     */
    public FindMeetingList createFindMeetingList() {
        return new FindMeetingList();
    }

    public MeetingInfo createMeetingInfo() {
        return new MeetingInfo();
    }

    public GetShortMeetingInfoResponse createGetShortMeetingInfoResponse() {
        return new GetShortMeetingInfoResponse();
    }

    public SetEnabledQnAResponse createSetEnabledQnAResponse() {
        return new SetEnabledQnAResponse();
    }

    public GetParticipant createGetParticipant() {
        return new GetParticipant();
    }

    public FindAttendanceListResponse createFindAttendanceListResponse() {
        return new FindAttendanceListResponse();
    }

    public FindMeetingWithInviteesListResponse createFindMeetingWithInviteesListResponse() {
        return new FindMeetingWithInviteesListResponse();
    }

    public MuteAll createMuteAll() {
        return new MuteAll();
    }

    public MuteParticipantForParticipant createMuteParticipantForParticipant() {
        return new MuteParticipantForParticipant();
    }

    public ChangeParticipantAbilityResponse createChangeParticipantAbilityResponse() {
        return new ChangeParticipantAbilityResponse();
    }

    public LockMeetingResponse createLockMeetingResponse() {
        return new LockMeetingResponse();
    }

    public GetMeetingState createGetMeetingState() {
        return new GetMeetingState();
    }

    public RescheduleMeeting createRescheduleMeeting() {
        return new RescheduleMeeting();
    }

    public GenerateTransferCallIdForParticipantByName createGenerateTransferCallIdForParticipantByName() {
        return new GenerateTransferCallIdForParticipantByName();
    }

    public MoveInOutWaitingRoomList createMoveInOutWaitingRoomList() {
        return new MoveInOutWaitingRoomList();
    }

    public MuteParticipantResponse createMuteParticipantResponse() {
        return new MuteParticipantResponse();
    }

    public FindMeetingListResponse createFindMeetingListResponse() {
        return new FindMeetingListResponse();
    }

    public ParticipantState createParticipantState() {
        return new ParticipantState();
    }

    public GetAccessNumbers createGetAccessNumbers() {
        return new GetAccessNumbers();
    }

    public ScheduleRecurringMeetingResponse createScheduleRecurringMeetingResponse() {
        return new ScheduleRecurringMeetingResponse();
    }

    /**
     * The ArrayOf types wrap a repeated element so it can be sent as one field. A freshly created
     * wrapper holds no entries, which is different from a null field that leaves the whole element
     * out.
     */
    public ArrayOfFlexFormField createArrayOfFlexFormField() {
        return new ArrayOfFlexFormField();
    }

    public StopRecordingResponse createStopRecordingResponse() {
        return new StopRecordingResponse();
    }

    /**
     * This creates the nested static Entry class of AnyType2AnyTypeMap. JAXB reaches it through
     * this method as well, so the outer map type alone cannot be used to build its entries.
     */
    public AnyType2AnyTypeMap.Entry createAnyType2AnyTypeMapEntry() {
        return new AnyType2AnyTypeMap.Entry();
    }

    public ParticipantJoinedToWebResponse createParticipantJoinedToWebResponse() {
        return new ParticipantJoinedToWebResponse();
    }

    public LockMeeting createLockMeeting() {
        return new LockMeeting();
    }

    public ArrayOfInt createArrayOfInt() {
        return new ArrayOfInt();
    }

    public RescheduleRecurringMeetingResponse createRescheduleRecurringMeetingResponse() {
        return new RescheduleRecurringMeetingResponse();
    }

    public RemoveParticipantFromFloor createRemoveParticipantFromFloor() {
        return new RemoveParticipantFromFloor();
    }

    public CancelRecurringMeetingResponse createCancelRecurringMeetingResponse() {
        return new CancelRecurringMeetingResponse();
    }

    public RemoveParticipantFromFloorResponse createRemoveParticipantFromFloorResponse() {
        return new RemoveParticipantFromFloorResponse();
    }

    public EjectParticipantResponse createEjectParticipantResponse() {
        return new EjectParticipantResponse();
    }

    public VolumeAdjustForParticipant createVolumeAdjustForParticipant() {
        return new VolumeAdjustForParticipant();
    }

    public AddParticipantToFloorResponse createAddParticipantToFloorResponse() {
        return new AddParticipantToFloorResponse();
    }

    public GetAccessNumbersResponse createGetAccessNumbersResponse() {
        return new GetAccessNumbersResponse();
    }

    /**
     * The typed form field classes, such as the date, boolean, text and map fields, each have
     * their own factory. This lets JAXB create the concrete type that the XML names instead of
     * only the generic FlexFormField.
     */
    public DateFormField createDateFormField() {
        return new DateFormField();
    }

    public InviteeInfo createInviteeInfo() {
        return new InviteeInfo();
    }

    public GetServerTime createGetServerTime() {
        return new GetServerTime();
    }

    public BooleanFormField createBooleanFormField() {
        return new BooleanFormField();
    }

    public ArrayOfDayPatternEnum createArrayOfDayPatternEnum() {
        return new ArrayOfDayPatternEnum();
    }

    public TextFormField createTextFormField() {
        return new TextFormField();
    }

    public MeetingState createMeetingState() {
        return new MeetingState();
    }

    public GetShortMeetingInfo createGetShortMeetingInfo() {
        return new GetShortMeetingInfo();
    }

    public OutdialUserForParticipantResponse createOutdialUserForParticipantResponse() {
        return new OutdialUserForParticipantResponse();
    }

    public GenerateTransferCallIdForParticipantById createGenerateTransferCallIdForParticipantById() {
        return new GenerateTransferCallIdForParticipantById();
    }

    public MoveParticipantToSubmeetingResponse createMoveParticipantToSubmeetingResponse() {
        return new MoveParticipantToSubmeetingResponse();
    }

    public ChangeParticipantAbility createChangeParticipantAbility() {
        return new ChangeParticipantAbility();
    }

    public Invitee createInvitee() {
        return new Invitee();
    }

    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    public GetParticipantIdResponse createGetParticipantIdResponse() {
        return new GetParticipantIdResponse();
    }

    public AttendanceInfo createAttendanceInfo() {
        return new AttendanceInfo();
    }

    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    public GetScheduleParamsFormResponse createGetScheduleParamsFormResponse() {
        return new GetScheduleParamsFormResponse();
    }

    public OutdialGuestResponse createOutdialGuestResponse() {
        return new OutdialGuestResponse();
    }

    public StartRecordingResponse createStartRecordingResponse() {
        return new StartRecordingResponse();
    }

    public GenerateTransferCallIdForParticipantByNameResponse createGenerateTransferCallIdForParticipantByNameResponse() {
        return new GenerateTransferCallIdForParticipantByNameResponse();
    }

    public AddInvitees createAddInvitees() {
        return new AddInvitees();
    }

    public ArrayOfFaultInstance createArrayOfFaultInstance() {
        return new ArrayOfFaultInstance();
    }

    public RemoveParticipantFromQnAQueueResponse createRemoveParticipantFromQnAQueueResponse() {
        return new RemoveParticipantFromQnAQueueResponse();
    }

    public GetMeetingInfoNoStateResponse createGetMeetingInfoNoStateResponse() {
        return new GetMeetingInfoNoStateResponse();
    }

    public UnmuteParticipants createUnmuteParticipants() {
        return new UnmuteParticipants();
    }

    public MoveInOutWaitingRoomResponse createMoveInOutWaitingRoomResponse() {
        return new MoveInOutWaitingRoomResponse();
    }

    public ArrayOfQueueMember createArrayOfQueueMember() {
        return new ArrayOfQueueMember();
    }

    public MoveParticipantsToSubmeetingResponse createMoveParticipantsToSubmeetingResponse() {
        return new MoveParticipantsToSubmeetingResponse();
    }

    public MuteParticipant createMuteParticipant() {
        return new MuteParticipant();
    }

    /**
     * FaultInstance, FaultDetail and ArrayOfFaultInstance are registered here so that service
     * fault payloads can be unmarshalled. Removing these factories would leave fault details
     * unreadable even though normal replies still parse.
     */
    public FaultInstance createFaultInstance() {
        return new FaultInstance();
    }

    public UnlockMeeting createUnlockMeeting() {
        return new UnlockMeeting();
    }

    public FaultDetail createFaultDetail() {
        return new FaultDetail();
    }

    public AccessNumbersInfo createAccessNumbersInfo() {
        return new AccessNumbersInfo();
    }

    public FindMeetingWithInviteesList createFindMeetingWithInviteesList() {
        return new FindMeetingWithInviteesList();
    }

    public SetEnabledQnA createSetEnabledQnA() {
        return new SetEnabledQnA();
    }

    public ScheduleMeetingResponse createScheduleMeetingResponse() {
        return new ScheduleMeetingResponse();
    }

    public MoveParticipantToSubmeetingForParticipantResponse createMoveParticipantToSubmeetingForParticipantResponse() {
        return new MoveParticipantToSubmeetingForParticipantResponse();
    }

    public EndMeetingResponse createEndMeetingResponse() {
        return new EndMeetingResponse();
    }

    public EjectParticipants createEjectParticipants() {
        return new EjectParticipants();
    }

    public ParticipantLeftWebResponse createParticipantLeftWebResponse() {
        return new ParticipantLeftWebResponse();
    }

    public MoveParticipantInQnAQueue createMoveParticipantInQnAQueue() {
        return new MoveParticipantInQnAQueue();
    }

    public MuteAllResponse createMuteAllResponse() {
        return new MuteAllResponse();
    }

    public UnmuteAll createUnmuteAll() {
        return new UnmuteAll();
    }

    public AddParticipantToQnAQueueResponse createAddParticipantToQnAQueueResponse() {
        return new AddParticipantToQnAQueueResponse();
    }

    /**
     * The created filter starts with every criterion unset. Which of these fields the service
     * treats as required is not enforced anywhere in this class.
     */
    public FindMeetingFilter createFindMeetingFilter() {
        return new FindMeetingFilter();
    }

    /**
     * Here too the recurrence parameters start with all fields unset. This class does nothing to
     * check that combinations make sense, for example that numInstances and endTimeSec agree.
     */
    public ScheduleRecurringParams createScheduleRecurringParams() {
        return new ScheduleRecurringParams();
    }

    public UnmuteParticipantsResponse createUnmuteParticipantsResponse() {
        return new UnmuteParticipantsResponse();
    }

    public ArrayOfInviteeInfo createArrayOfInviteeInfo() {
        return new ArrayOfInviteeInfo();
    }

    public ParticipantLeftWeb createParticipantLeftWeb() {
        return new ParticipantLeftWeb();
    }

    public ArrayOfParticipantState createArrayOfParticipantState() {
        return new ArrayOfParticipantState();
    }

    public ArrayOfShortMeetingInfoWithInvitees createArrayOfShortMeetingInfoWithInvitees() {
        return new ArrayOfShortMeetingInfoWithInvitees();
    }

    public OutdialParticipantForParticipantResponse createOutdialParticipantForParticipantResponse() {
        return new OutdialParticipantForParticipantResponse();
    }

    public StopRecordingForParticipant createStopRecordingForParticipant() {
        return new StopRecordingForParticipant();
    }

    public RenameParticipantForParticipant createRenameParticipantForParticipant() {
        return new RenameParticipantForParticipant();
    }

    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    public VolumeAdjustForParticipantResponse createVolumeAdjustForParticipantResponse() {
        return new VolumeAdjustForParticipantResponse();
    }

    public GetMeetingInfo createGetMeetingInfo() {
        return new GetMeetingInfo();
    }

    public OutdialUserResponse createOutdialUserResponse() {
        return new OutdialUserResponse();
    }

    public CancelRecurringMeeting createCancelRecurringMeeting() {
        return new CancelRecurringMeeting();
    }

    public EjectParticipantForParticipant createEjectParticipantForParticipant() {
        return new EjectParticipantForParticipant();
    }

    public UnlockMeetingResponse createUnlockMeetingResponse() {
        return new UnlockMeetingResponse();
    }

    public OutdialGuest createOutdialGuest() {
        return new OutdialGuest();
    }

    public UnmuteParticipantForParticipant createUnmuteParticipantForParticipant() {
        return new UnmuteParticipantForParticipant();
    }

    public GenerateTransferCallId createGenerateTransferCallId() {
        return new GenerateTransferCallId();
    }

    public EjectParticipant createEjectParticipant() {
        return new EjectParticipant();
    }

    public GetParticipantResponse createGetParticipantResponse() {
        return new GetParticipantResponse();
    }

    public LockMeetingForParticipant createLockMeetingForParticipant() {
        return new LockMeetingForParticipant();
    }

    public MoveInOutWaitingRoom createMoveInOutWaitingRoom() {
        return new MoveInOutWaitingRoom();
    }

    public StopRecordingForParticipantResponse createStopRecordingForParticipantResponse() {
        return new StopRecordingForParticipantResponse();
    }

    public MapFormField createMapFormField() {
        return new MapFormField();
    }

    public UpdateReservationlessFromWaitingRoomToMainResponse createUpdateReservationlessFromWaitingRoomToMainResponse() {
        return new UpdateReservationlessFromWaitingRoomToMainResponse();
    }

    public GetServerTimeResponse createGetServerTimeResponse() {
        return new GetServerTimeResponse();
    }

    public OutdialParticipant createOutdialParticipant() {
        return new OutdialParticipant();
    }

    public StartReservationlessMeetingResponse createStartReservationlessMeetingResponse() {
        return new StartReservationlessMeetingResponse();
    }

    public GetParticipantId createGetParticipantId() {
        return new GetParticipantId();
    }

    public StartReservationlessMeetingInWaitingRoomResponse createStartReservationlessMeetingInWaitingRoomResponse() {
        return new StartReservationlessMeetingInWaitingRoomResponse();
    }

    /**
     * The form produced here is a blank bean. A filled-in template comes from a separate service
     * call, whose reply is built by createGetScheduleParamsFormResponse.
     */
    public ScheduleParamsForm createScheduleParamsForm() {
        return new ScheduleParamsForm();
    }

    public VolumeAdjustResponse createVolumeAdjustResponse() {
        return new VolumeAdjustResponse();
    }

    public StartReservationlessMeeting createStartReservationlessMeeting() {
        return new StartReservationlessMeeting();
    }

    public FlexFormField createFlexFormField() {
        return new FlexFormField();
    }

    public UnmuteAllResponse createUnmuteAllResponse() {
        return new UnmuteAllResponse();
    }

    public ArrayOfAttendanceInfo createArrayOfAttendanceInfo() {
        return new ArrayOfAttendanceInfo();
    }

    public RenameParticipant createRenameParticipant() {
        return new RenameParticipant();
    }

    public GetMeetingStateResponse createGetMeetingStateResponse() {
        return new GetMeetingStateResponse();
    }

}
