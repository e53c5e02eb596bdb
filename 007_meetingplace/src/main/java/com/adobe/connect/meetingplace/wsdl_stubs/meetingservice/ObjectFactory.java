package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Marks this class as a JAXB registry, so a JAXBContext built on this package finds it and uses
 * its element names when marshalling and unmarshalling. The constants below are only read by JAXB
 * through the registry; renaming a constant is harmless, but editing any namespace or local-name
 * string changes what is written and what is recognised on the wire.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * The only top-level element name here, and the only one in its namespace. Its child elements
     * (faultInstances, arguments) live in a different namespace below, so an incoming fault
     * matches only if each level keeps its own namespace URI.
     */
    private final static QName _FaultDetail_QNAME = new QName("http://mpe.cisco.com/webservices/services/MeetingService", "FaultDetail");
    /**
     * Each QName pairs a namespace URI with a local name, and both must equal the schema exactly,
     * including case. An element whose namespace or spelling differs is not bound to the field and
     * is skipped, so the field stays null instead of raising an error.
     */
    private final static QName _InviteeInfoEmailAdd_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "emailAdd");
    private final static QName _InviteeInfoOutdialPhone_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "outdialPhone");
    private final static QName _InviteeInfoSpeakingAbility_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "speakingAbility");
    private final static QName _InviteeInfoUserId_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "userId");
    /**
     * Shares the local name "name" with the participant-state constant further down, but the
     * namespaces differ, so the two are distinct QNames and cannot be swapped.
     */
    private final static QName _InviteeInfoName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "name");
    /**
     * The form-field constants from here on share one namespace. The constant prefix names the
     * owning type (FlexFormField, BooleanFormField, TextFormField, MapFormField, IntFormField),
     * while the element itself carries only the field name.
     */
    private final static QName _FlexFormFieldTextValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "textValue");
    private final static QName _FlexFormFieldBooleanValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "booleanValue");
    private final static QName _FlexFormFieldOptions_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "options");
    private final static QName _FlexFormFieldOptionValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "optionValue");
    private final static QName _FlexFormFieldTitle_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "title");
    private final static QName _FlexFormFieldFieldType_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "fieldType");
    private final static QName _FlexFormFieldNumberValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "numberValue");
    private final static QName _BooleanFormFieldCurrentValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "currentValue");
    /**
     * Fault-instance fields use the same namespace as the FaultDetail children below, not the
     * namespace of the top-level FaultDetail element.
     */
    private final static QName _FaultInstanceErrorCode_QNAME = new QName("http://webservices.meetingplace.cisco.com", "errorCode");
    private final static QName _FaultInstanceArgument_QNAME = new QName("http://webservices.meetingplace.cisco.com", "argument");
    private final static QName _FaultInstanceDetailMessage_QNAME = new QName("http://webservices.meetingplace.cisco.com", "detailMessage");
    /**
     * The phone and label names are not in numeric order here. Only the namespace and local name
     * matter, so their order in this file has no effect on binding.
     */
    private final static QName _AccessNumbersInfoPhone1Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1Label");
    private final static QName _AccessNumbersInfoPhone1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1");
    private final static QName _AccessNumbersInfoPhone2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2");
    private final static QName _AccessNumbersInfoPhone3Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3Label");
    private final static QName _AccessNumbersInfoPhone3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3");
    private final static QName _AccessNumbersInfoPhone4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4");
    private final static QName _AccessNumbersInfoPhone2Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2Label");
    private final static QName _AccessNumbersInfoPhone4Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4Label");
    private final static QName _FaultDetailFaultInstances_QNAME = new QName("http://webservices.meetingplace.cisco.com", "faultInstances");
    private final static QName _FaultDetailArguments_QNAME = new QName("http://webservices.meetingplace.cisco.com", "arguments");
    private final static QName _TextFormFieldMaxSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "maxSize");
    private final static QName _TextFormFieldMinSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "minSize");
    private final static QName _MeetingInfoMtgStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgStatus");
    /**
     * "password", "subject", "invitees" and "ctaLink" recur under ShortMeetingInfoWithInvitees in
     * another namespace. A meeting-info element and a short-info element with the same local name
     * are therefore different names and are not interchangeable.
     */
    private final static QName _MeetingInfoPassword_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "password");
    private final static QName _MeetingInfoParticipants_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participants");
    private final static QName _MeetingInfoDialableMtgId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMtgId");
    private final static QName _MeetingInfoVideoTypeId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoTypeId");
    private final static QName _MeetingInfoSchedulerUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "schedulerUserId");
    private final static QName _MeetingInfoSubject_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subject");
    private final static QName _MeetingInfoParticipantOnFloorList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantOnFloorList");
    private final static QName _MeetingInfoParticipantInQnAQueueList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantInQnAQueueList");
    private final static QName _MeetingInfoDayPatternSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayPatternSet");
    private final static QName _MeetingInfoDataConfClientType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dataConfClientType");
    private final static QName _MeetingInfoInvitees_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "invitees");
    private final static QName _MeetingInfoMtgType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgType");
    private final static QName _MeetingInfoMtgCategoryId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgCategoryId");
    private final static QName _MeetingInfoWhoCanAttend_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "whoCanAttend");
    private final static QName _MeetingInfoVideoSwitchingMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoSwitchingMode");
    private final static QName _MeetingInfoDayPattern_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayPattern");
    private final static QName _MeetingInfoMeetingTemplateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateName");
    private final static QName _MeetingInfoWebTemplateType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webTemplateType");
    private final static QName _MeetingInfoEntryAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "entryAnnouncement");
    private final static QName _MeetingInfoRecurrenceType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrenceType");
    /**
     * The flex-field names contain an underscore before the digit ("profileFlexField_6"), which
     * the constant names drop. The underscore must stay in the string, or the element will not
     * match.
     */
    private final static QName _MeetingInfoProfileFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_6");
    private final static QName _MeetingInfoProfileFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_5");
    private final static QName _MeetingInfoHdVideoQuality_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoQuality");
    private final static QName _MeetingInfoProfileFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_4");
    private final static QName _MeetingInfoProfileFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_3");
    private final static QName _MeetingInfoProfileFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_2");
    private final static QName _MeetingInfoProfileFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_1");
    private final static QName _MeetingInfoBillingCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "billingCode");
    private final static QName _MeetingInfoCountryCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "countryCode");
    private final static QName _MeetingInfoMeetingFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_6");
    private final static QName _MeetingInfoMeetingFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_5");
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
    /**
     * Starts with upper-case "HD", unlike "hdVideoSwitchMode" under ScheduleParams and
     * "hdVideoQuality" above. QName comparison is case-sensitive, so these spellings must not be
     * normalised.
     */
    private final static QName _MeetingInfoHDVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "HDVideoSwitchMode");
    private final static QName _MeetingInfoLanguageCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "languageCode");
    private final static QName _MeetingInfoMeetingTemplateId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateId");
    private final static QName _MeetingInfoProfileFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_7");
    /**
     * Participant-state names share the meeting-beans namespace with MeetingInfo, so "name" here
     * equals, in both namespace and local name, any other element in that namespace called "name".
     */
    private final static QName _ParticipantStateAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ability");
    private final static QName _ParticipantStateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "name");
    private final static QName _ParticipantStateAni_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ani");
    private final static QName _MeetingStateVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoPorts");
    private final static QName _MeetingStateVideoEnabled_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoEnabled");
    /**
     * The short-meeting constants use their own namespace. Several local names here ("status",
     * "meetingType", "password") also appear in the meeting-beans namespace, so the namespace
     * alone tells them apart.
     */
    private final static QName _ShortMeetingInfoWithInviteesCtaLink_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ctaLink");
    private final static QName _ShortMeetingInfoWithInviteesSubject_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "subject");
    private final static QName _ShortMeetingInfoWithInviteesDialableMeetingId_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialableMeetingId");
    private final static QName _ShortMeetingInfoWithInviteesOwnerFirstName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerFirstName");
    /**
     * Same local name as the Invitee "status" further down, but a different namespace.
     */
    private final static QName _ShortMeetingInfoWithInviteesStatus_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "status");
    private final static QName _ShortMeetingInfoWithInviteesMeetingType_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "meetingType");
    private final static QName _ShortMeetingInfoWithInviteesOwnerLastName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerLastName");
    private final static QName _ShortMeetingInfoWithInviteesOwnerUsername_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerUsername");
    private final static QName _ShortMeetingInfoWithInviteesInvitees_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "invitees");
    private final static QName _ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialInPhoneNumber");
    private final static QName _ShortMeetingInfoWithInviteesPassword_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "password");
    private final static QName _ScheduleParamsMeetingNoteRestriction_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingNoteRestriction");
    private final static QName _ScheduleParamsAutoStartRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoStartRecord");
    private final static QName _ScheduleParamsSendInviteeListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendInviteeListInNotification");
    private final static QName _ScheduleParamsPublish_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publish");
    private final static QName _ScheduleParamsSendNotificationAboutMtgs_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendNotificationAboutMtgs");
    private final static QName _ScheduleParamsNumHDAudioPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDAudioPorts");
    private final static QName _ScheduleParamsWebExternal_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webExternal");
    /**
     * Lower-case "hd", in contrast to "HDVideoSwitchMode" above. Both spellings must be kept
     * exactly as they are.
     */
    private final static QName _ScheduleParamsHdVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoSwitchMode");
    private final static QName _ScheduleParamsSendMeetingChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendMeetingChangeNotification");
    private final static QName _ScheduleParamsNumHDVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDVideoPorts");
    private final static QName _ScheduleParamsWebTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webTemplate");
    private final static QName _ScheduleParamsOutdialOnFirstCaller_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "outdialOnFirstCaller");
    private final static QName _ScheduleParamsDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "defaultAbility");
    /**
     * The upper-case "F" prefix is part of the element name, as is the one on
     * "FAllowGuestOutdial". Changing it to lower case breaks the match.
     */
    private final static QName _ScheduleParamsFAllowAnyoneToView_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowAnyoneToView");
    private final static QName _ScheduleParamsRecordMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recordMeeting");
    private final static QName _ScheduleParamsSendAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendAttachmentsInNotification");
    private final static QName _ScheduleParamsFAllowGuestOutdial_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowGuestOutdial");
    private final static QName _ScheduleParamsDurationMin_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "durationMin");
    private final static QName _ScheduleParamsLanguage_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "language");
    /**
     * "meetingType" here is in the meeting-beans namespace. The short-meeting constant with the
     * same local name is in a different namespace, so neither can stand in for the other.
     */
    private final static QName _ScheduleParamsMeetingType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingType");
    private final static QName _ScheduleParamsStartReservationlessWithoutMe_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startReservationlessWithoutMe");
    private final static QName _ScheduleParamsMeetingEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingEntryMode");
    private final static QName _QueueMemberParticipantName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantName");
    /**
     * Same namespace as MeetingInfo and ScheduleParams, so this QName is equal to any other
     * element called "status" in that namespace.
     */
    private final static QName _InviteeStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "status");
    private final static QName _InviteeEmail_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "email");
    private final static QName _InviteeUsername_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "username");
    private final static QName _InviteeSpeakerAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "speakerAbility");
    private final static QName _MapFormFieldMap_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "map");
    /**
     * The server-time names are in a namespace of their own, used by nothing else in this class.
     */
    private final static QName _ServerTimeTimeZone_QNAME = new QName("http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", "timeZone");
    private final static QName _ServerTimeTime_QNAME = new QName("http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", "time");
    private final static QName _IntFormFieldMaxValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "maxValue");
    private final static QName _IntFormFieldMinValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "minValue");
    /**
     * Filter names share the meeting-beans namespace. The constants are static final, and QName is
     * immutable, so a single instance of each is shared by every use of this factory without
     * copying.
     */
    private final static QName _FindMeetingFilterSubjectSearchCaseSensitive_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subjectSearchCaseSensitive");
    private final static QName _FindMeetingFilterUserMtgRelation_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userMtgRelation");
    private final static QName _FindMeetingFilterStatusSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "statusSet");

}
