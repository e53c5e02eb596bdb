package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * QName constants hold namespace URI plus local part, and equality uses both. A constant named
     * for one bean may be reused by factory methods of another bean in the same namespace, because
     * the element name on the wire is identical.
     */
    private final static QName _MeetingInfoMtgStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgStatus");
    private final static QName _MeetingInfoParticipants_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participants");
    private final static QName _MeetingInfoVideoTypeId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoTypeId");
    private final static QName _MeetingInfoParticipantOnFloorList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantOnFloorList");
    private final static QName _MeetingInfoParticipantInQnAQueueList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantInQnAQueueList");
    private final static QName _MeetingInfoMeetingFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_7");
    private final static QName _MeetingInfoCtaLink_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ctaLink");
    private final static QName _MeetingInfoMeetingFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_2");
    private final static QName _MeetingInfoMeetingFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_1");
    private final static QName _MeetingInfoMeetingFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_4");
    private final static QName _MeetingInfoMtgCategoryName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgCategoryName");
    private final static QName _MeetingInfoMeetingFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_3");
    private final static QName _MeetingInfoMtgEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgEntryMode");
    private final static QName _MeetingInfoAttendPreference_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attendPreference");
    private final static QName _MeetingInfoExitAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "exitAnnouncement");
    private final static QName _MeetingInfoDayOfMonth_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayOfMonth");
    private final static QName _MeetingInfoHDVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "HDVideoSwitchMode");
    private final static QName _MeetingInfoLanguageCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "languageCode");
    private final static QName _MeetingInfoMeetingTemplateId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateId");
    private final static QName _MeetingInfoProfileFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_7");
    private final static QName _ParticipantStateAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ability");
    private final static QName _ParticipantStateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "name");
    private final static QName _ParticipantStateAni_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ani");
    private final static QName _MeetingStateVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoPorts");
    private final static QName _MeetingStateVideoEnabled_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoEnabled");
    /**
     * This namespace differs from the constants above. So "ctaLink" here is a different QName from
     * _MeetingInfoCtaLink_QNAME even though the local part matches, and the two must not be
     * swapped.
     */
    private final static QName _ShortMeetingInfoWithInviteesCtaLink_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ctaLink");
    private final static QName _ShortMeetingInfoWithInviteesSubject_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "subject");
    private final static QName _ShortMeetingInfoWithInviteesDialableMeetingId_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialableMeetingId");

    /**
     * The scope limits this declaration to children of MeetingInfo. The same local name under
     * another parent class will not bind through this method.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField7(String value) {
        // The declared type String.class tells the marshaller how to write the value. A null value
        // yields a JAXBElement whose value is nil rather than no element at all.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ctaLink", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoCtaLink(String value) {
        return new JAXBElement<String>(_MeetingInfoCtaLink_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgCategoryName", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMtgCategoryName(String value) {
        return new JAXBElement<String>(_MeetingInfoMtgCategoryName_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Enum-typed elements carry the enum class as declared type, so the value is written and read
     * through that enum's XML mapping, not as a raw string.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgEntryMode", scope = MeetingInfo.class)
    public JAXBElement<MeetingEntryModeEnum> createMeetingInfoMtgEntryMode(MeetingEntryModeEnum value) {
        return new JAXBElement<MeetingEntryModeEnum>(_MeetingInfoMtgEntryMode_QNAME, MeetingEntryModeEnum.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = MeetingInfo.class)
    public JAXBElement<AttendPreferenceEnum> createMeetingInfoAttendPreference(AttendPreferenceEnum value) {
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = MeetingInfo.class)
    public JAXBElement<AnnouncementTypeEnum> createMeetingInfoExitAnnouncement(AnnouncementTypeEnum value) {
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Boxed Integer lets a caller pass null. With JAXBElement wrapping it, an absent dayOfMonth
     * stays distinct from a present element with a nil or numeric value.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayOfMonth", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoDayOfMonth(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoDayOfMonth_QNAME, Integer.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "HDVideoSwitchMode", scope = MeetingInfo.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createMeetingInfoHDVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        return new JAXBElement<HdVideoSwitchingModeEnum>(_MeetingInfoHDVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "languageCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoLanguageCode(String value) {
        return new JAXBElement<String>(_MeetingInfoLanguageCode_QNAME, String.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoMeetingTemplateId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, MeetingInfo.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * ParticipantState scope. "name" is a common local name, and the scope keeps this declaration
     * from matching a "name" element under other beans in the same namespace.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ability", scope = ParticipantState.class)
    public JAXBElement<SpeakerAbilityEnum> createParticipantStateAbility(SpeakerAbilityEnum value) {
        return new JAXBElement<SpeakerAbilityEnum>(_ParticipantStateAbility_QNAME, SpeakerAbilityEnum.class, ParticipantState.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "name", scope = ParticipantState.class)
    public JAXBElement<String> createParticipantStateName(String value) {
        return new JAXBElement<String>(_ParticipantStateName_QNAME, String.class, ParticipantState.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ani", scope = ParticipantState.class)
    public JAXBElement<String> createParticipantStateAni(String value) {
        return new JAXBElement<String>(_ParticipantStateAni_QNAME, String.class, ParticipantState.class, value);
    }

    /**
     * Reuses the MeetingInfo status QName ("mtgStatus" in the business-layer namespace) but with
     * MeetingState scope. JAXB can keep both declarations apart only because the scope class
     * differs; the element name itself is the same.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgStatus", scope = MeetingState.class)
    public JAXBElement<MeetingStatusEnum> createMeetingStateMtgStatus(MeetingStatusEnum value) {
        return new JAXBElement<MeetingStatusEnum>(_MeetingInfoMtgStatus_QNAME, MeetingStatusEnum.class, MeetingState.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = MeetingState.class)
    public JAXBElement<Integer> createMeetingStateVideoPorts(Integer value) {
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, MeetingState.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = MeetingState.class)
    public JAXBElement<Boolean> createMeetingStateVideoEnabled(Boolean value) {
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, MeetingState.class, value);
    }

    /**
     * The value type is the array wrapper class, not a java.util.List. The XML therefore nests the
     * participant items inside a single "participants" element.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participants", scope = MeetingState.class)
    public JAXBElement<ArrayOfParticipantState> createMeetingStateParticipants(ArrayOfParticipantState value) {
        return new JAXBElement<ArrayOfParticipantState>(_MeetingInfoParticipants_QNAME, ArrayOfParticipantState.class, MeetingState.class, value);
    }

    /**
     * Shares its QName with the MeetingInfo-named constant for "videoTypeId". Changing that
     * constant's local part would change the element name for MeetingState as well.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = MeetingState.class)
    public JAXBElement<Integer> createMeetingStateVideoTypeId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoVideoTypeId_QNAME, Integer.class, MeetingState.class, value);
    }

    /**
     * The floor list and the Q&A queue list use the same ArrayOfQueueMember type. Only the QName
     * tells them apart, so the two constants must stay distinct.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantOnFloorList", scope = MeetingState.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingStateParticipantOnFloorList(ArrayOfQueueMember value) {
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantOnFloorList_QNAME, ArrayOfQueueMember.class, MeetingState.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantInQnAQueueList", scope = MeetingState.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingStateParticipantInQnAQueueList(ArrayOfQueueMember value) {
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantInQnAQueueList_QNAME, ArrayOfQueueMember.class, MeetingState.class, value);
    }

    /**
     * ShortMeetingInfoWithInvitees lives in the webservices beans namespace. Its elements must use
     * the matching namespace in both the annotation and the QName, or the unmarshaller will not
     * map incoming data to this method.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ctaLink", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesCtaLink(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesCtaLink_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "subject", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesSubject(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesSubject_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialableMeetingId", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesDialableMeetingId(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialableMeetingId_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerFirstName", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerFirstName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerFirstName_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Status here is a separate QName in the webservices namespace ("status"), while MeetingState
     * uses "mtgStatus" in the business-layer namespace. Both still wrap the same MeetingStatusEnum
     * type.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "status", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<MeetingStatusEnum> createShortMeetingInfoWithInviteesStatus(MeetingStatusEnum value) {
        return new JAXBElement<MeetingStatusEnum>(_ShortMeetingInfoWithInviteesStatus_QNAME, MeetingStatusEnum.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "meetingType", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<MeetingTypeEnum> createShortMeetingInfoWithInviteesMeetingType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_ShortMeetingInfoWithInviteesMeetingType_QNAME, MeetingTypeEnum.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerLastName", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerLastName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerLastName_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerUsername", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerUsername(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerUsername_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Invitees are nested in an ArrayOfInviteeInfo wrapper element. A null value gives a nil
     * "invitees" element, which is different from an empty wrapper with no items.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "invitees", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<ArrayOfInviteeInfo> createShortMeetingInfoWithInviteesInvitees(ArrayOfInviteeInfo value) {
        return new JAXBElement<ArrayOfInviteeInfo>(_ShortMeetingInfoWithInviteesInvitees_QNAME, ArrayOfInviteeInfo.class, ShortMeetingInfoWithInvitees.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialInPhoneNumber", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesDialInPhoneNumber(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * The password travels as a plain string element. Whatever value the caller supplies is
     * written as is into the marshalled XML.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "password", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesPassword(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesPassword_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * ScheduleParams uses the business-layer namespace with local name "dialableMtgId". This is
     * not the same element as "dialableMeetingId" in the webservices namespace.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsDialableMtgId(String value) {
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, ScheduleParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsSubject(String value) {
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * The declared type is WhoCanAttendEnum even though the element name refers to note
     * restriction. The enum class given here decides which XML values are accepted for this
     * element.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingNoteRestriction", scope = ScheduleParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleParamsMeetingNoteRestriction(WhoCanAttendEnum value) {
        return new JAXBElement<WhoCanAttendEnum>(_ScheduleParamsMeetingNoteRestriction_QNAME, WhoCanAttendEnum.class, ScheduleParams.class, value);
    }

}
