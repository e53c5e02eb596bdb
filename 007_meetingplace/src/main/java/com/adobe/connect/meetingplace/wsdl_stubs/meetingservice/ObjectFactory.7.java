package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * JAXB scans classes marked as a registry for element factory methods. Each method below ties one
 * XML element name, in one namespace, to a Java type and to the class it may appear in.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * This QName is shared by every form-field scope that carries a "title" element. The
     * MapFormField and IntFormField factories both use it, so renaming or re-namespacing it
     * changes all of them at once.
     */
    private static final QName _FlexFormFieldTitle_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "title");
    /**
     * The constant name mentions BooleanFormField, but the MapFormField and IntFormField factories
     * use it with Integer values. The QName carries only the namespace and the local name
     * "currentValue", never a type, so one constant can serve every scope.
     */
    private static final QName _BooleanFormFieldCurrentValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "currentValue");
    private static final QName _MeetingInfoMeetingFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_1");
    private static final QName _MeetingInfoMeetingFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_4");
    private static final QName _MeetingInfoMeetingFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_3");
    private static final QName _MeetingInfoAttendPreference_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attendPreference");
    private static final QName _MeetingInfoMeetingTemplateId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateId");
    private static final QName _MeetingInfoProfileFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_7");
    /**
     * Constants in the webservices beans namespace are used by the ShortMeetingInfo factories.
     * Although named after ShortMeetingInfoWithInvitees, they must keep this namespace, which
     * differs from the businesslayer meeting namespace used for the same local names "status" and
     * "meetingType" below.
     */
    private static final QName _ShortMeetingInfoWithInviteesCtaLink_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ctaLink");
    private static final QName _ShortMeetingInfoWithInviteesSubject_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "subject");
    private static final QName _ShortMeetingInfoWithInviteesDialableMeetingId_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialableMeetingId");
    private static final QName _ShortMeetingInfoWithInviteesOwnerFirstName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerFirstName");
    /**
     * "status" exists in two namespaces here. This one serves ShortMeetingInfo, and
     * _InviteeStatus_QNAME serves Invitee. Swapping them would emit the right local name in the
     * wrong namespace, which a schema-aware peer treats as a different element.
     */
    private static final QName _ShortMeetingInfoWithInviteesStatus_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "status");
    /**
     * This is a separate constant from _ScheduleParamsMeetingType_QNAME because the namespaces
     * differ, even though the local name and the enum type are the same.
     */
    private static final QName _ShortMeetingInfoWithInviteesMeetingType_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "meetingType");
    private static final QName _ShortMeetingInfoWithInviteesOwnerLastName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerLastName");
    private static final QName _ShortMeetingInfoWithInviteesOwnerUsername_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerUsername");
    private static final QName _ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialInPhoneNumber");
    private static final QName _ShortMeetingInfoWithInviteesPassword_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "password");
    /**
     * The QNames below are specific to ScheduleParams and have no shared counterpart in another
     * scope.
     */
    private static final QName _ScheduleParamsLanguage_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "language");
    private static final QName _ScheduleParamsMeetingType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingType");
    private static final QName _ScheduleParamsStartReservationlessWithoutMe_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startReservationlessWithoutMe");
    private static final QName _ScheduleParamsMeetingEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingEntryMode");
    private static final QName _QueueMemberParticipantName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantName");
    /**
     * The local names "status", "email", "username" and "speakerAbility" are scoped to Invitee
     * through the annotations on their factory methods.
     */
    private static final QName _InviteeStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "status");
    private static final QName _InviteeEmail_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "email");
    private static final QName _InviteeUsername_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "username");
    private static final QName _InviteeSpeakerAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "speakerAbility");
    /**
     * "map" holds an AnyType2AnyTypeMap rather than a plain value, so its content is marshalled
     * through that generated class.
     */
    private static final QName _MapFormFieldMap_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "map");
    /**
     * This uses its own systemConfiguration namespace, which differs from every other namespace in
     * this registry.
     */
    private static final QName _ServerTimeTimeZone_QNAME = new QName("http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", "timeZone");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField1(String value) {
        // Wrapping the value in a JAXBElement lets the caller tell an absent element apart from
        // one that is present with a null value. JAXB marshals a JAXBElement whose value is null
        // as xsi:nil="true", while leaving the field unset omits the element entirely. The third
        // argument, ScheduleParams.class, is the declared scope. It must match the scope in the
        // annotation above, so the element is only recognised inside ScheduleParams.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsLanguage(Integer value) {
        // Integer is used rather than int so that null can travel as nil, as described for the
        // flex field factory above.
        return new JAXBElement<Integer>(_ScheduleParamsLanguage_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingType", scope = ScheduleParams.class)
    public JAXBElement<MeetingTypeEnum> createScheduleParamsMeetingType(MeetingTypeEnum value) {
        // The element's value is restricted to the constants of MeetingTypeEnum. A value outside
        // the enum cannot be built through this method.
        return new JAXBElement<MeetingTypeEnum>(_ScheduleParamsMeetingType_QNAME, MeetingTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startReservationlessWithoutMe", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsStartReservationlessWithoutMe(Boolean value) {
        // Boolean, not boolean, so the element can be nil or omitted instead of defaulting to
        // false.
        return new JAXBElement<Boolean>(_ScheduleParamsStartReservationlessWithoutMe_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingEntryModeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleParams.class)
    public JAXBElement<MeetingEntryModeEnum> createScheduleParamsMeetingEntryMode(MeetingEntryModeEnum value) {
        return new JAXBElement<MeetingEntryModeEnum>(_ScheduleParamsMeetingEntryMode_QNAME, MeetingEntryModeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AttendPreferenceEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = ScheduleParams.class)
    public JAXBElement<AttendPreferenceEnum> createScheduleParamsAttendPreference(AttendPreferenceEnum value) {
        // This reuses the MeetingInfo QName. The namespace and local name match the annotation, so
        // the only thing that separates this declaration from the MeetingInfo one is the
        // ScheduleParams scope.
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsMeetingTemplateId(Integer value) {
        // Integer allows a nil template id. A primitive would force a default of 0, which is
        // indistinguishable from a real id of 0.
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ctaLink", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoCtaLink(String value) {
        // From here on the scope is ShortMeetingInfo, and every element sits in the webservices
        // beans namespace declared by the ShortMeetingInfoWithInvitees constants.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesCtaLink_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "subject", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoSubject(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesSubject_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialableMeetingId", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoDialableMeetingId(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialableMeetingId_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerFirstName", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerFirstName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerFirstName_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "status", scope = ShortMeetingInfo.class)
    public JAXBElement<MeetingStatusEnum> createShortMeetingInfoStatus(MeetingStatusEnum value) {
        // The namespace is the webservices beans one, not the meeting businesslayer one that
        // createInviteeStatus uses for the same local name.
        return new JAXBElement<MeetingStatusEnum>(_ShortMeetingInfoWithInviteesStatus_QNAME, MeetingStatusEnum.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "meetingType", scope = ShortMeetingInfo.class)
    public JAXBElement<MeetingTypeEnum> createShortMeetingInfoMeetingType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_ShortMeetingInfoWithInviteesMeetingType_QNAME, MeetingTypeEnum.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerLastName", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerLastName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerLastName_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerUsername", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerUsername(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerUsername_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialInPhoneNumber", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoDialInPhoneNumber(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "password", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoPassword(String value) {
        // The value is stored as given. This factory applies no masking or transformation.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesPassword_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantName", scope = QueueMember.class)
    public JAXBElement<String> createQueueMemberParticipantName(String value) {
        // This is the only factory scoped to QueueMember.
        return new JAXBElement<String>(_QueueMemberParticipantName_QNAME, String.class, QueueMember.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InviteeStatusEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "status", scope = Invitee.class)
    public JAXBElement<InviteeStatusEnum> createInviteeStatus(InviteeStatusEnum value) {
        // This shares the local name "status" with createShortMeetingInfoStatus but uses a
        // different namespace and enum type. The QName constant decides which one is emitted.
        return new JAXBElement<InviteeStatusEnum>(_InviteeStatus_QNAME, InviteeStatusEnum.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "email", scope = Invitee.class)
    public JAXBElement<String> createInviteeEmail(String value) {
        return new JAXBElement<String>(_InviteeEmail_QNAME, String.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "username", scope = Invitee.class)
    public JAXBElement<String> createInviteeUsername(String value) {
        return new JAXBElement<String>(_InviteeUsername_QNAME, String.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "speakerAbility", scope = Invitee.class)
    public JAXBElement<SpeakerAbilityEnum> createInviteeSpeakerAbility(SpeakerAbilityEnum value) {
        // This is scoped to Invitee. AttendanceInfo uses the same enum type under a different
        // element name, "speakingAbility".
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeSpeakerAbility_QNAME, SpeakerAbilityEnum.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnyType2AnyTypeMap }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "map", scope = MapFormField.class)
    public JAXBElement<AnyType2AnyTypeMap> createMapFormFieldMap(AnyType2AnyTypeMap value) {
        // The type is AnyType2AnyTypeMap, so any map content is serialised through that class's
        // own mapping.
        return new JAXBElement<AnyType2AnyTypeMap>(_MapFormFieldMap_QNAME, AnyType2AnyTypeMap.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = MapFormField.class)
    public JAXBElement<Integer> createMapFormFieldCurrentValue(Integer value) {
        // This reuses the "currentValue" QName with Integer. The QName only fixes the namespace
        // and the local name, so each scope picks its own value type.
        return new JAXBElement<Integer>(_BooleanFormFieldCurrentValue_QNAME, Integer.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = MapFormField.class)
    public JAXBElement<String> createMapFormFieldTitle(String value) {
        // This uses the same title QName as createIntFormFieldTitle. Only the scope class differs.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", name = "timeZone", scope = ServerTime.class)
    public JAXBElement<String> createServerTimeTimeZone(String value) {
        // The time zone is carried as a free-form String. The factory does no parsing or
        // validation.
        return new JAXBElement<String>(_ServerTimeTimeZone_QNAME, String.class, ServerTime.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", name = "time", scope = ServerTime.class)
    public JAXBElement<XMLGregorianCalendar> createServerTimeTime(XMLGregorianCalendar value) {
        // XMLGregorianCalendar keeps the lexical xsd date/time form, including any timezone
        // offset, instead of converting to a Java date type.
        return new JAXBElement<XMLGregorianCalendar>(_ServerTimeTime_QNAME, XMLGregorianCalendar.class, ServerTime.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "emailAdd", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoEmailAdd(String value) {
        // The factories scoped to AttendanceInfo use the custom.data namespace with constants
        // named after InviteeInfo. The constant's namespace must equal the annotation's namespace
        // for the element to round-trip.
        return new JAXBElement<String>(_InviteeInfoEmailAdd_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "outdialPhone", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoOutdialPhone(String value) {
        // The value is a String, so no phone number format is enforced here.
        return new JAXBElement<String>(_InviteeInfoOutdialPhone_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "speakingAbility", scope = AttendanceInfo.class)
    public JAXBElement<SpeakerAbilityEnum> createAttendanceInfoSpeakingAbility(SpeakerAbilityEnum value) {
        // The element name is "speakingAbility", not "speakerAbility", although the type is the
        // same SpeakerAbilityEnum that Invitee uses.
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeInfoSpeakingAbility_QNAME, SpeakerAbilityEnum.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "userId", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoUserId(String value) {
        // The user id is a String in this scope, while the Invitee scope uses "username".
        return new JAXBElement<String>(_InviteeInfoUserId_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "name", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoName(String value) {
        // This is a plain String, and null becomes nil as with the other wrappers.
        return new JAXBElement<String>(_InviteeInfoName_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "maxValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldMaxValue(Integer value) {
        // maxValue and minValue are independent nullable Integers. This factory does not check
        // that minValue is less than or equal to maxValue.
        return new JAXBElement<Integer>(_IntFormFieldMaxValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldCurrentValue(Integer value) {
        // This is the same "currentValue" QName as createMapFormFieldCurrentValue, with
        // IntFormField as the scope.
        return new JAXBElement<Integer>(_BooleanFormFieldCurrentValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = IntFormField.class)
    public JAXBElement<String> createIntFormFieldTitle(String value) {
        // This is the title shared with MapFormField, scoped here to IntFormField.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "minValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldMinValue(Integer value) {
        // The lower bound is nullable. A nil value is distinct from 0.
        return new JAXBElement<Integer>(_IntFormFieldMinValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subjectSearchCaseSensitive", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterSubjectSearchCaseSensitive(Boolean value) {
        // Boolean allows the flag to be omitted or nil instead of being forced to false.
        return new JAXBElement<Boolean>(_FindMeetingFilterSubjectSearchCaseSensitive_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserMtgRelationEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userMtgRelation", scope = FindMeetingFilter.class)
    public JAXBElement<UserMtgRelationEnum> createFindMeetingFilterUserMtgRelation(UserMtgRelationEnum value) {
        // This is scoped to FindMeetingFilter, so the element is only recognised inside that
        // filter class.
        return new JAXBElement<UserMtgRelationEnum>(_FindMeetingFilterUserMtgRelation_QNAME, UserMtgRelationEnum.class, FindMeetingFilter.class, value);
    }
}
