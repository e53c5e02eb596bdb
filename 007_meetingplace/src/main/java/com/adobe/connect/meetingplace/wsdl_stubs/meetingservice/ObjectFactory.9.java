package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Factory methods that wrap schedule parameter values in JAXB elements, with their qualified names.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _MeetingInfoDialableMtgId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMtgId");
    private final static QName _MeetingInfoSubject_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subject");
    private final static QName _MeetingInfoDayPatternSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayPatternSet");
    private final static QName _MeetingInfoInvitees_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "invitees");
    private final static QName _MeetingInfoWhoCanAttend_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "whoCanAttend");
    /**
     * The entryAnnouncement name is shared across scopes. Only the scope class and declared type
     * in each factory method tell the uses apart.
     */
    private final static QName _MeetingInfoEntryAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "entryAnnouncement");
    /**
     * The same exitAnnouncement name serves two scopes with different value types: MapFormField
     * under ScheduleParamsForm and AnnouncementTypeEnum under ScheduleRecurringParams. Editing
     * this constant changes the wire name for both.
     */
    private final static QName _MeetingInfoExitAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "exitAnnouncement");
    /**
     * The videoEnabled name is reused for the element scoped to ScheduleRecurringParams, not only
     * for the type named in the prefix.
     */
    private final static QName _MeetingStateVideoEnabled_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoEnabled");
    /**
     * The meetingNoteRestriction element takes WhoCanAttendEnum values, so it reuses the same enum
     * type as whoCanAttend.
     */
    private final static QName _ScheduleParamsMeetingNoteRestriction_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingNoteRestriction");
    private final static QName _ScheduleParamsAutoStartRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoStartRecord");
    private final static QName _ScheduleParamsSendInviteeListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendInviteeListInNotification");
    private final static QName _ScheduleParamsPublish_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publish");
    private final static QName _ScheduleParamsSendNotificationAboutMtgs_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendNotificationAboutMtgs");
    private final static QName _ScheduleParamsNumHDAudioPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDAudioPorts");
    /**
     * The language name is also used for the ScheduleParamsForm scope, where its value is a
     * MapFormField.
     */
    private final static QName _ScheduleParamsLanguage_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "language");
    /**
     * The meetingEntryMode name is likewise reused for the ScheduleParamsForm scope.
     */
    private final static QName _ScheduleParamsMeetingEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingEntryMode");
    /**
     * The Java constant is named for preferVideo in ScheduleParamsForm. The local part is what is
     * sent on the wire, so changing the string changes the message.
     */
    private final static QName _ScheduleParamsFormPreferVideo_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "preferVideo");
    private final static QName _ScheduleParamsFormMtgNotesAccess_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgNotesAccess");
    private final static QName _ScheduleParamsFormProfileFlexFieldList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexFieldList");
    private final static QName _ScheduleParamsFormMtgChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgChangeNotification");
    private final static QName _ScheduleParamsFormAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attachmentsInNotification");
    private final static QName _ScheduleParamsFormGuestDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "guestDefaultAbility");
    private final static QName _ScheduleParamsFormDuration_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "duration");
    private final static QName _ScheduleParamsFormWebParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webParts");
    /**
     * The local part is spelled "reocurrInterval", and it must stay spelled that way to match the
     * element the service expects.
     */
    private final static QName _ScheduleRecurringParamsReocurrInterval_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "reocurrInterval");
    private final static QName _ScheduleRecurringParamsDayOfTheMonth_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayOfTheMonth");
    private final static QName _ScheduleRecurringParamsNumInstances_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numInstances");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "preferVideo", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPreferVideo(BooleanFormField value) {
        // The scope argument ties this element to ScheduleParamsForm. A field with the same local
        // name in another type binds through its own factory method and type instead.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPreferVideo_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgNotesAccess", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMtgNotesAccess(MapFormField value) {
        // The declared type MapFormField tells the marshaller how to write the value. It has to
        // agree with the declaration scoped to ScheduleParamsForm.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMtgNotesAccess_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexFieldList", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfFlexFormField> createScheduleParamsFormProfileFlexFieldList(ArrayOfFlexFormField value) {
        // The list is wrapped as a single ArrayOfFlexFormField element. It is not written as
        // repeated profileFlexFieldList elements.
        return new JAXBElement<ArrayOfFlexFormField>(_ScheduleParamsFormProfileFlexFieldList_QNAME, ArrayOfFlexFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormLanguage(MapFormField value) {
        // This reuses the language name first declared for ScheduleParams, with ScheduleParamsForm
        // as the scope. The type here is MapFormField, not the plain value used elsewhere.
        return new JAXBElement<MapFormField>(_ScheduleParamsLanguage_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingEntryMode(MapFormField value) {
        // This shares the meetingEntryMode name with other scopes. The ScheduleParamsForm scope
        // and the MapFormField type keep the binding apart.
        return new JAXBElement<MapFormField>(_ScheduleParamsMeetingEntryMode_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgChangeNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormMtgChangeNotification(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormMtgChangeNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormExitAnnouncement(MapFormField value) {
        // This is the same exitAnnouncement name that is used later with AnnouncementTypeEnum
        // under ScheduleRecurringParams. Here it is bound as a MapFormField within
        // ScheduleParamsForm.
        return new JAXBElement<MapFormField>(_MeetingInfoExitAnnouncement_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attachmentsInNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAttachmentsInNotification(BooleanFormField value) {
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAttachmentsInNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "guestDefaultAbility", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormGuestDefaultAbility(MapFormField value) {
        return new JAXBElement<MapFormField>(_ScheduleParamsFormGuestDefaultAbility_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "duration", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormDuration(IntFormField value) {
        // The duration value is carried inside IntFormField, not as a bare Integer, so the caller
        // supplies a form-field object.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormDuration_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormWebParts(IntFormField value) {
        // webParts is an IntFormField, like duration, so the same wrapper rules apply to both.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormWebParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsDialableMtgId(String value) {
        // String values are written as element text, and a null string yields a nil element rather
        // than an empty one.
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsSubject(String value) {
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingNoteRestriction", scope = ScheduleRecurringParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleRecurringParamsMeetingNoteRestriction(WhoCanAttendEnum value) {
        // The name is meetingNoteRestriction, but the value type is WhoCanAttendEnum. The declared
        // class must stay that enum for marshalling to agree with the declaration.
        return new JAXBElement<WhoCanAttendEnum>(_ScheduleParamsMeetingNoteRestriction_QNAME, WhoCanAttendEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "reocurrInterval", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsReocurrInterval(Integer value) {
        // Boxed Integer is used so that null can mark the value as nil. A primitive int could not
        // express an absent interval.
        return new JAXBElement<Integer>(_ScheduleRecurringParamsReocurrInterval_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoStartRecord", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsAutoStartRecord(Boolean value) {
        // Boxed Boolean lets the caller send true, false or nil. These are three distinct states
        // on the wire.
        return new JAXBElement<Boolean>(_ScheduleParamsAutoStartRecord_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPatternSet", scope = ScheduleRecurringParams.class)
    public JAXBElement<ArrayOfDayPatternEnum> createScheduleRecurringParamsDayPatternSet(ArrayOfDayPatternEnum value) {
        // The day pattern set travels as one ArrayOfDayPatternEnum element that holds the enum
        // values.
        return new JAXBElement<ArrayOfDayPatternEnum>(_MeetingInfoDayPatternSet_QNAME, ArrayOfDayPatternEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendInviteeListInNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendInviteeListInNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendInviteeListInNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleRecurringParams.class)
    public JAXBElement<ArrayOfInvitee> createScheduleRecurringParamsInvitees(ArrayOfInvitee value) {
        // Invitees are wrapped in ArrayOfInvitee, a single container element, and are not
        // marshalled one by one.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publish", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsPublish(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsPublish_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleRecurringParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleRecurringParamsWhoCanAttend(WhoCanAttendEnum value) {
        // whoCanAttend and meetingNoteRestriction in this scope both carry WhoCanAttendEnum values
        // under different names.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendNotificationAboutMtgs(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleRecurringParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleRecurringParamsEntryAnnouncement(AnnouncementTypeEnum value) {
        // The entryAnnouncement name is shared with other scopes. Here the value is
        // AnnouncementTypeEnum within ScheduleRecurringParams.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDAudioPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumHDAudioPorts(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsNumHDAudioPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayOfTheMonth", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDayOfTheMonth(Integer value) {
        return new JAXBElement<Integer>(_ScheduleRecurringParamsDayOfTheMonth_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numInstances", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumInstances(Integer value) {
        return new JAXBElement<Integer>(_ScheduleRecurringParamsNumInstances_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsVideoEnabled(Boolean value) {
        // The videoEnabled name is taken from the MeetingInfo-prefixed constant, but this element
        // is scoped to ScheduleRecurringParams.
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsBillingCode(String value) {
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webExternal", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsWebExternal(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsWebExternal_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "endTimeSec", scope = ScheduleRecurringParams.class)
    public JAXBElement<Long> createScheduleRecurringParamsEndTimeSec(Long value) {
        // End time is a boxed Long, so it can hold seconds values beyond the int range, and null
        // still means nil.
        return new JAXBElement<Long>(_ScheduleRecurringParamsEndTimeSec_QNAME, Long.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoSwitchMode", scope = ScheduleRecurringParams.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createScheduleRecurringParamsHdVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        return new JAXBElement<HdVideoSwitchingModeEnum>(_ScheduleParamsHdVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendMeetingChangeNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendMeetingChangeNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendMeetingChangeNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDVideoPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumHDVideoPorts(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsNumHDVideoPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplate", scope = ScheduleRecurringParams.class)
    public JAXBElement<WebTemplateTypeEnum> createScheduleRecurringParamsWebTemplate(WebTemplateTypeEnum value) {
        return new JAXBElement<WebTemplateTypeEnum>(_ScheduleParamsWebTemplate_QNAME, WebTemplateTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialOnFirstCaller", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsOutdialOnFirstCaller(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsOutdialOnFirstCaller_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleRecurringParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleRecurringParamsExitAnnouncement(AnnouncementTypeEnum value) {
        // This is the same exitAnnouncement name as the ScheduleParamsForm method. The scope
        // ScheduleRecurringParams and the type AnnouncementTypeEnum distinguish this binding from
        // that one.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleRecurringParams.class, value);
    }

}
