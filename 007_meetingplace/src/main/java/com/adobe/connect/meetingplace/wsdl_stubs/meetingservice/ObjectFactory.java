/*
 * Builds the JAXB-bound objects for the meeting web service. The no-argument create methods return
 * fresh, empty instances of each request, response and data class. The annotated methods wrap one
 * value in a JAXBElement that carries a qualified element name, a declared Java type and a scope
 * class. The only state is the set of immutable static QName constants, and many wrapper methods
 * share one constant. As a result the same element name can map to different Java types depending
 * on scope: currentValue is a Boolean under BooleanFormField but an Integer under IntFormField.
 * The JAXB runtime finds these declarations through the registry annotation when it builds a
 * context for this package.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * Marks the class as a JAXB registry, so a JAXBContext built for this package reads the element
 * declarations below. Without it the scoped declarations would be unknown to unmarshalling, and
 * elements that need them would not be mapped back to these wrapper types.
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * This is the only element name used by a declaration without a scope, in
     * createFaultDetail(FaultDetail). Its namespace is shared by no other constant in the class.
     */
    private final static QName _FaultDetail_QNAME = new QName("http://mpe.cisco.com/webservices/services/MeetingService", "FaultDetail");
    /**
     * The emailAdd, outdialPhone, speakingAbility, userId and name constants share one namespace.
     * Each is used by both the InviteeInfo and the AttendanceInfo wrappers, so the two classes
     * marshal identical element names and only the scope class separates them.
     */
    private final static QName _InviteeInfoEmailAdd_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "emailAdd");
    /**
     * Used by createInviteeInfoOutdialPhone and createAttendanceInfoOutdialPhone, both typed
     * String.
     */
    private final static QName _InviteeInfoOutdialPhone_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "outdialPhone");
    /**
     * Typed SpeakerAbilityEnum in both the InviteeInfo and the AttendanceInfo wrappers. Invitee
     * carries the same enum under the separate local name speakerAbility, and ParticipantState
     * under ability.
     */
    private final static QName _InviteeInfoSpeakingAbility_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "speakingAbility");
    /**
     * Has the same local part as the FindMeetingFilter userId constant but a different namespace.
     * QName equality compares both namespace and local part, so the two names never match each
     * other.
     */
    private final static QName _InviteeInfoUserId_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "userId");
    /**
     * Differs from the ParticipantState name constant only by namespace, so an element written
     * with one is not recognised as the other.
     */
    private final static QName _InviteeInfoName_QNAME = new QName("http://custom.data.meetingplace.cisco.com", "name");
    /**
     * The form-field constants share one namespace. textValue, booleanValue, options, optionValue,
     * fieldType and numberValue are declared only for FlexFormField, one slot per kind of value.
     */
    private final static QName _FlexFormFieldTextValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "textValue");
    /**
     * Wrapped as a Boolean only in the FlexFormField scope.
     */
    private final static QName _FlexFormFieldBooleanValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "booleanValue");
    /**
     * Carries an ArrayOfString, unlike optionValue, which is a single String.
     */
    private final static QName _FlexFormFieldOptions_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "options");
    /**
     * The single selected option, typed String, declared only for FlexFormField.
     */
    private final static QName _FlexFormFieldOptionValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "optionValue");
    /**
     * Shared by the title wrappers of six classes: FlexFormField, BooleanFormField, TextFormField,
     * MapFormField, IntFormField and DateFormField. Every one of them is typed String, so the
     * element has one shape wherever it appears.
     */
    private final static QName _FlexFormFieldTitle_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "title");
    /**
     * Typed FlexFieldTypeEnum and declared only for FlexFormField.
     */
    private final static QName _FlexFormFieldFieldType_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "fieldType");
    /**
     * An Integer slot of FlexFormField, distinct from the currentValue element that the typed form
     * fields use.
     */
    private final static QName _FlexFormFieldNumberValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "numberValue");
    /**
     * One element name carries three value types: Boolean under BooleanFormField, String under
     * TextFormField, and Integer under both MapFormField and IntFormField. The scope class on each
     * declaration is what keeps them apart, so a new form-field type needs its own scoped
     * declaration rather than reusing another one.
     */
    private final static QName _BooleanFormFieldCurrentValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "currentValue");
    /**
     * Declared for both FaultInstance and FaultDetail, in each case as String.
     */
    private final static QName _FaultInstanceErrorCode_QNAME = new QName("http://webservices.meetingplace.cisco.com", "errorCode");
    /**
     * A singular String for FaultInstance only. FaultDetail instead uses the arguments constant,
     * which carries an ArrayOfString.
     */
    private final static QName _FaultInstanceArgument_QNAME = new QName("http://webservices.meetingplace.cisco.com", "argument");
    /**
     * Like errorCode, this is reused by the FaultInstance and FaultDetail wrappers with the same
     * String type.
     */
    private final static QName _FaultInstanceDetailMessage_QNAME = new QName("http://webservices.meetingplace.cisco.com", "detailMessage");
    /**
     * The eight AccessNumbersInfo constants pair each of phone1 to phone4 with a label, all
     * declared as String and only under AccessNumbersInfo. The order in which the constants are
     * declared does not affect anything built from them.
     */
    private final static QName _AccessNumbersInfoPhone1Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1Label");
    /**
     * String element for the first access number, scoped to AccessNumbersInfo.
     */
    private final static QName _AccessNumbersInfoPhone1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone1");
    /**
     * String element for the second access number. Its label is the phone2Label constant declared
     * a few lines further down.
     */
    private final static QName _AccessNumbersInfoPhone2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2");
    /**
     * Label that accompanies phone3, typed String.
     */
    private final static QName _AccessNumbersInfoPhone3Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3Label");
    /**
     * String element for the third access number.
     */
    private final static QName _AccessNumbersInfoPhone3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone3");
    /**
     * String element for the fourth access number. Its label is phone4Label, the last of the
     * eight.
     */
    private final static QName _AccessNumbersInfoPhone4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4");
    /**
     * Label that accompanies phone2, declared out of numeric order next to the phone4 entries.
     */
    private final static QName _AccessNumbersInfoPhone2Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone2Label");
    /**
     * Label that accompanies phone4, completing the four number-and-label pairs.
     */
    private final static QName _AccessNumbersInfoPhone4Label_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "phone4Label");
    /**
     * Carries an ArrayOfFaultInstance under FaultDetail, which nests the per-instance errorCode,
     * argument and detailMessage elements declared for FaultInstance.
     */
    private final static QName _FaultDetailFaultInstances_QNAME = new QName("http://webservices.meetingplace.cisco.com", "faultInstances");
    /**
     * The plural, list-typed counterpart of the FaultInstance argument element, declared only for
     * FaultDetail.
     */
    private final static QName _FaultDetailArguments_QNAME = new QName("http://webservices.meetingplace.cisco.com", "arguments");
    /**
     * maxSize and minSize are Integer bounds declared only for TextFormField. IntFormField uses
     * the separate maxValue and minValue names.
     */
    private final static QName _TextFormFieldMaxSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "maxSize");
    /**
     * The lower Integer bound for TextFormField, paired with maxSize.
     */
    private final static QName _TextFormFieldMinSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "minSize");
    /**
     * Shared by MeetingInfo and MeetingState, both typed MeetingStatusEnum. The short meeting
     * forms use a separate status constant in another namespace.
     */
    private final static QName _MeetingInfoMtgStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgStatus");
    /**
     * Shared by four scopes: MeetingInfo, ScheduleParams and ScheduleRecurringParams as String,
     * and ScheduleParamsForm as TextFormField.
     */
    private final static QName _MeetingInfoPassword_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "password");
    /**
     * Typed ArrayOfParticipantState under both MeetingInfo and MeetingState.
     */
    private final static QName _MeetingInfoParticipants_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participants");
    /**
     * Reused by MeetingInfo, ScheduleParams, ScheduleRecurringParams (String) and
     * ScheduleParamsForm (TextFormField). FindMeetingFilter and the short forms use the different
     * local name dialableMeetingId.
     */
    private final static QName _MeetingInfoDialableMtgId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMtgId");
    /**
     * Typed String under MeetingInfo, ScheduleParams and ScheduleRecurringParams, but Integer
     * under MeetingState. A value read through one scope cannot be handed to the other's wrapper
     * without conversion.
     */
    private final static QName _MeetingInfoVideoTypeId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoTypeId");
    /**
     * String element reused by MeetingInfo, ScheduleParams and ScheduleRecurringParams.
     */
    private final static QName _MeetingInfoSchedulerUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "schedulerUserId");
    /**
     * Used by five scopes. It is a String under MeetingInfo, ScheduleParams,
     * ScheduleRecurringParams and FindMeetingFilter, and a TextFormField under ScheduleParamsForm.
     */
    private final static QName _MeetingInfoSubject_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subject");
    /**
     * Typed ArrayOfQueueMember under both MeetingInfo and MeetingState.
     */
    private final static QName _MeetingInfoParticipantOnFloorList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantOnFloorList");
    /**
     * Typed ArrayOfQueueMember under both MeetingInfo and MeetingState, parallel to
     * participantOnFloorList.
     */
    private final static QName _MeetingInfoParticipantInQnAQueueList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantInQnAQueueList");
    /**
     * A list of DayPatternEnum used by MeetingInfo and ScheduleRecurringParams. It is distinct
     * from dayPattern, which holds a single enum and is declared only for MeetingInfo.
     */
    private final static QName _MeetingInfoDayPatternSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayPatternSet");
    /**
     * An Integer in the three plain scopes and an IntFormField under ScheduleParamsForm.
     */
    private final static QName _MeetingInfoDataConfClientType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dataConfClientType");
    /**
     * Typed ArrayOfInviteeInfo under MeetingInfo, but ArrayOfInvitee under ScheduleParams,
     * ScheduleParamsForm and ScheduleRecurringParams. ShortMeetingInfoWithInvitees uses a separate
     * invitees constant in another namespace.
     */
    private final static QName _MeetingInfoInvitees_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "invitees");
    /**
     * Typed MeetingTypeEnum and declared only for MeetingInfo. The scheduling classes carry the
     * same enum under the meetingType name.
     */
    private final static QName _MeetingInfoMtgType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgType");
    /**
     * An Integer id declared only for MeetingInfo. Its text counterpart is mtgCategoryName.
     */
    private final static QName _MeetingInfoMtgCategoryId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgCategoryId");
    /**
     * Typed WhoCanAttendEnum under MeetingInfo, ScheduleParams and ScheduleRecurringParams, and
     * MapFormField under ScheduleParamsForm.
     */
    private final static QName _MeetingInfoWhoCanAttend_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "whoCanAttend");
    /**
     * MeetingInfo also declares HDVideoSwitchMode with the same HdVideoSwitchingModeEnum type.
     * They are two separate elements, and each needs its own wrapper.
     */
    private final static QName _MeetingInfoVideoSwitchingMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoSwitchingMode");
    /**
     * A single DayPatternEnum for MeetingInfo only, unlike the list-typed dayPatternSet.
     */
    private final static QName _MeetingInfoDayPattern_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayPattern");
    /**
     * String element reused by MeetingInfo, ScheduleParams and ScheduleRecurringParams. The
     * Integer id sits in meetingTemplateId.
     */
    private final static QName _MeetingInfoMeetingTemplateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateName");
    /**
     * Typed WebTemplateTypeEnum for MeetingInfo only. The scheduling classes use the same enum
     * under the name webTemplate.
     */
    private final static QName _MeetingInfoWebTemplateType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webTemplateType");
    /**
     * Typed AnnouncementTypeEnum in the three plain scopes and MapFormField under
     * ScheduleParamsForm, matching exitAnnouncement.
     */
    private final static QName _MeetingInfoEntryAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "entryAnnouncement");
    /**
     * Typed RecurrenceTypeEnum and reused by MeetingInfo and ScheduleRecurringParams only.
     */
    private final static QName _MeetingInfoRecurrenceType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrenceType");
    /**
     * The seven profileFlexField constants are declared out of numeric order, and each is reused
     * as a String by MeetingInfo, ScheduleParams and ScheduleRecurringParams. The local name keeps
     * its underscore while the Java method names drop it.
     */
    private final static QName _MeetingInfoProfileFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_6");
    /**
     * Profile slot 5, with the same three String scopes as the other profile slots.
     */
    private final static QName _MeetingInfoProfileFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_5");
    /**
     * Typed EndpointQualityEnum and shared by MeetingInfo, ScheduleParams and
     * ScheduleRecurringParams.
     */
    private final static QName _MeetingInfoHdVideoQuality_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoQuality");
    /**
     * Profile slot 4, a String in all three scopes.
     */
    private final static QName _MeetingInfoProfileFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_4");
    /**
     * Profile slot 3, a String in all three scopes.
     */
    private final static QName _MeetingInfoProfileFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_3");
    /**
     * Profile slot 2, a String in all three scopes.
     */
    private final static QName _MeetingInfoProfileFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_2");
    /**
     * Profile slot 1. Together with slots 2 to 7 there are seven such names.
     */
    private final static QName _MeetingInfoProfileFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_1");
    /**
     * A String in the three plain scopes and a TextFormField under ScheduleParamsForm.
     */
    private final static QName _MeetingInfoBillingCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "billingCode");
    /**
     * Declared only for MeetingInfo, as a String.
     */
    private final static QName _MeetingInfoCountryCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "countryCode");
    /**
     * The seven meetingFlexField constants mirror the profile set, and each is reused as a String
     * by MeetingInfo, ScheduleParams and ScheduleRecurringParams.
     */
    private final static QName _MeetingInfoMeetingFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_6");
    /**
     * Meeting slot 5, a String in all three scopes.
     */
    private final static QName _MeetingInfoMeetingFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_5");
    /**
     * Meeting slot 7, the highest index in the set.
     */
    private final static QName _MeetingInfoMeetingFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_7");
    /**
     * Used only by MeetingInfo. The short meeting forms share a separate ctaLink constant whose
     * namespace differs.
     */
    private final static QName _MeetingInfoCtaLink_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ctaLink");
    /**
     * Meeting slot 2, a String in all three scopes.
     */
    private final static QName _MeetingInfoMeetingFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_2");
    /**
     * Meeting slot 1, a String in all three scopes.
     */
    private final static QName _MeetingInfoMeetingFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_1");
    /**
     * Meeting slot 4, a String in all three scopes.
     */
    private final static QName _MeetingInfoMeetingFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_4");
    /**
     * A String for MeetingInfo only, alongside the Integer mtgCategoryId.
     */
    private final static QName _MeetingInfoMtgCategoryName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgCategoryName");
    /**
     * Meeting slot 3, a String in all three scopes.
     */
    private final static QName _MeetingInfoMeetingFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_3");
    /**
     * Typed MeetingEntryModeEnum for MeetingInfo only. The scheduling classes use the local name
     * meetingEntryMode instead.
     */
    private final static QName _MeetingInfoMtgEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgEntryMode");
    /**
     * Typed AttendPreferenceEnum and reused by MeetingInfo, ScheduleParams and
     * ScheduleRecurringParams.
     */
    private final static QName _MeetingInfoAttendPreference_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attendPreference");
    /**
     * Reused under the same four scopes as entryAnnouncement: an enum in three of them and a
     * MapFormField in the form.
     */
    private final static QName _MeetingInfoExitAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "exitAnnouncement");
    /**
     * An Integer for MeetingInfo only. ScheduleRecurringParams uses the separate name
     * dayOfTheMonth.
     */
    private final static QName _MeetingInfoDayOfMonth_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayOfMonth");
    /**
     * XML names are case-sensitive, so this MeetingInfo element and the lower-case
     * hdVideoSwitchMode used by the scheduling classes are distinct names, even though both carry
     * HdVideoSwitchingModeEnum.
     */
    private final static QName _MeetingInfoHDVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "HDVideoSwitchMode");
    /**
     * A String code for MeetingInfo only. The scheduling classes carry an Integer under language.
     */
    private final static QName _MeetingInfoLanguageCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "languageCode");
    /**
     * An Integer id reused by MeetingInfo, ScheduleParams and ScheduleRecurringParams.
     */
    private final static QName _MeetingInfoMeetingTemplateId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateId");
    /**
     * Profile slot 7, declared last although it belongs with the other profile constants above.
     */
    private final static QName _MeetingInfoProfileFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_7");
    /**
     * Typed SpeakerAbilityEnum for ParticipantState only.
     */
    private final static QName _ParticipantStateAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ability");
    /**
     * The ParticipantState name, which is kept apart from the InviteeInfo name by namespace.
     */
    private final static QName _ParticipantStateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "name");
    /**
     * A String declared only for ParticipantState.
     */
    private final static QName _ParticipantStateAni_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "ani");
    /**
     * An Integer shared by MeetingState, ScheduleParams and ScheduleRecurringParams.
     */
    private final static QName _MeetingStateVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoPorts");
    /**
     * A Boolean shared by MeetingState, ScheduleParams and ScheduleRecurringParams.
     */
    private final static QName _MeetingStateVideoEnabled_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoEnabled");
    /**
     * These eleven constants share a namespace of their own. All but invitees are reused by the
     * ShortMeetingInfo wrappers, so the two short forms marshal the same element names.
     */
    private final static QName _ShortMeetingInfoWithInviteesCtaLink_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ctaLink");
    /**
     * Shared by both short meeting forms. It is distinct from the subject constant that the
     * meeting and filter classes use.
     */
    private final static QName _ShortMeetingInfoWithInviteesSubject_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "subject");
    /**
     * Shares its local part with the FindMeetingFilter constant, but the namespaces differ, so the
     * two are not interchangeable.
     */
    private final static QName _ShortMeetingInfoWithInviteesDialableMeetingId_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialableMeetingId");
    /**
     * A String shared by both short forms.
     */
    private final static QName _ShortMeetingInfoWithInviteesOwnerFirstName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerFirstName");
    /**
     * Typed MeetingStatusEnum in both short forms. It differs in namespace from the mtgStatus
     * element and in type from the Invitee status element.
     */
    private final static QName _ShortMeetingInfoWithInviteesStatus_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "status");
    /**
     * Typed MeetingTypeEnum in both short forms, separate from the scheduling meetingType
     * constant.
     */
    private final static QName _ShortMeetingInfoWithInviteesMeetingType_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "meetingType");
    /**
     * A String shared by both short forms.
     */
    private final static QName _ShortMeetingInfoWithInviteesOwnerLastName_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerLastName");
    /**
     * A String shared by both short forms.
     */
    private final static QName _ShortMeetingInfoWithInviteesOwnerUsername_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "ownerUsername");
    /**
     * The only constant in this group used by ShortMeetingInfoWithInvitees alone, typed
     * ArrayOfInviteeInfo.
     */
    private final static QName _ShortMeetingInfoWithInviteesInvitees_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "invitees");
    /**
     * A String shared by both short forms.
     */
    private final static QName _ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "dialInPhoneNumber");
    /**
     * A String in both short forms, separate from the password constant of the meeting classes.
     */
    private final static QName _ShortMeetingInfoWithInviteesPassword_QNAME = new QName("http://beans.webservices.meetingplace.cisco.com", "password");
    /**
     * Every constant from here through meetingEntryMode is declared for ScheduleParams and reused
     * unchanged by ScheduleRecurringParams. This one carries a WhoCanAttendEnum even though its
     * name is not whoCanAttend.
     */
    private final static QName _ScheduleParamsMeetingNoteRestriction_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingNoteRestriction");
    /**
     * A Boolean in both scheduling classes. The form has its own autoRecord name, which holds a
     * BooleanFormField.
     */
    private final static QName _ScheduleParamsAutoStartRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoStartRecord");
    /**
     * A Boolean in both scheduling classes. The form counterpart is partListInNotification.
     */
    private final static QName _ScheduleParamsSendInviteeListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendInviteeListInNotification");
    /**
     * A Boolean in both scheduling classes.
     */
    private final static QName _ScheduleParamsPublish_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publish");
    /**
     * A Boolean in both scheduling classes and a BooleanFormField under ScheduleParamsForm, which
     * makes it one of the few scheduling names the form reuses.
     */
    private final static QName _ScheduleParamsSendNotificationAboutMtgs_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendNotificationAboutMtgs");
    /**
     * An Integer in both scheduling classes.
     */
    private final static QName _ScheduleParamsNumHDAudioPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDAudioPorts");
    /**
     * A Boolean in both scheduling classes.
     */
    private final static QName _ScheduleParamsWebExternal_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webExternal");
    /**
     * The lower-case counterpart of the MeetingInfo HDVideoSwitchMode name. Both carry
     * HdVideoSwitchingModeEnum.
     */
    private final static QName _ScheduleParamsHdVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoSwitchMode");
    /**
     * A Boolean in both scheduling classes. The form uses mtgChangeNotification instead.
     */
    private final static QName _ScheduleParamsSendMeetingChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendMeetingChangeNotification");
    /**
     * An Integer in both scheduling classes, parallel to numHDAudioPorts.
     */
    private final static QName _ScheduleParamsNumHDVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDVideoPorts");
    /**
     * Typed WebTemplateTypeEnum in both scheduling classes, matching the MeetingInfo
     * webTemplateType element in value type only.
     */
    private final static QName _ScheduleParamsWebTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webTemplate");
    /**
     * A Boolean in both scheduling classes. The form uses outdialAllOnFirstJoin.
     */
    private final static QName _ScheduleParamsOutdialOnFirstCaller_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "outdialOnFirstCaller");
    /**
     * Typed SpeakerAbilityEnum in both scheduling classes. The form splits this into
     * inviteeDefaultAbility and guestDefaultAbility, both MapFormField.
     */
    private final static QName _ScheduleParamsDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "defaultAbility");
    /**
     * The local name begins with a capital F and must be kept exactly, because matching is
     * case-sensitive.
     */
    private final static QName _ScheduleParamsFAllowAnyoneToView_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowAnyoneToView");
    /**
     * A Boolean in both scheduling classes.
     */
    private final static QName _ScheduleParamsRecordMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recordMeeting");
    /**
     * A Boolean in both scheduling classes. The form counterpart is attachmentsInNotification.
     */
    private final static QName _ScheduleParamsSendAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendAttachmentsInNotification");
    /**
     * Capitalised like FAllowAnyoneToView. The form uses the lower-case allowGuestOutdial name
     * with a BooleanFormField value.
     */
    private final static QName _ScheduleParamsFAllowGuestOutdial_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowGuestOutdial");
    /**
     * An Integer in both scheduling classes. The form carries an IntFormField under duration.
     */
    private final static QName _ScheduleParamsDurationMin_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "durationMin");
    /**
     * An Integer in both scheduling classes and a MapFormField under ScheduleParamsForm, separate
     * from the String languageCode of MeetingInfo.
     */
    private final static QName _ScheduleParamsLanguage_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "language");
    /**
     * Typed MeetingTypeEnum in both scheduling classes. MeetingInfo uses mtgType for the same
     * enum.
     */
    private final static QName _ScheduleParamsMeetingType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingType");
    /**
     * A Boolean in both scheduling classes.
     */
    private final static QName _ScheduleParamsStartReservationlessWithoutMe_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startReservationlessWithoutMe");
    /**
     * Typed MeetingEntryModeEnum in both scheduling classes and MapFormField under
     * ScheduleParamsForm.
     */
    private final static QName _ScheduleParamsMeetingEntryMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingEntryMode");
    /**
     * A String for QueueMember only.
     */
    private final static QName _QueueMemberParticipantName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "participantName");
    /**
     * Typed InviteeStatusEnum for Invitee, separate from the short-form status element, which has
     * a different type and namespace.
     */
    private final static QName _InviteeStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "status");
    /**
     * A String for Invitee only. InviteeInfo uses the separate emailAdd element.
     */
    private final static QName _InviteeEmail_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "email");
    /**
     * A String for Invitee only.
     */
    private final static QName _InviteeUsername_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "username");
    /**
     * Typed SpeakerAbilityEnum for Invitee, the same type as speakingAbility but a different local
     * name.
     */
    private final static QName _InviteeSpeakerAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "speakerAbility");
    /**
     * Wraps an AnyType2AnyTypeMap for MapFormField.
     */
    private final static QName _MapFormFieldMap_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "map");
    /**
     * The ServerTime constants have a namespace of their own. timeZone is a String.
     */
    private final static QName _ServerTimeTimeZone_QNAME = new QName("http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", "timeZone");
    /**
     * The only element typed XMLGregorianCalendar.
     */
    private final static QName _ServerTimeTime_QNAME = new QName("http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", "time");
    /**
     * maxValue and minValue are Integer bounds for IntFormField only.
     */
    private final static QName _IntFormFieldMaxValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "maxValue");
    /**
     * The lower Integer bound for IntFormField, paired with maxValue.
     */
    private final static QName _IntFormFieldMinValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "minValue");
    /**
     * The FindMeetingFilter constants, declared only for that class. The filter also reuses the
     * shared subject constant.
     */
    private final static QName _FindMeetingFilterSubjectSearchCaseSensitive_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subjectSearchCaseSensitive");
    /**
     * Typed UserMtgRelationEnum.
     */
    private final static QName _FindMeetingFilterUserMtgRelation_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userMtgRelation");
    /**
     * Typed ArrayOfMeetingStatusEnum, so a filter can name several statuses at once.
     */
    private final static QName _FindMeetingFilterStatusSet_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "statusSet");

    /**
     * A Boolean criterion of the filter.
     */
    private final static QName _FindMeetingFilterContinuous_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "continuous");
    /**
     * A Boolean criterion of the filter.
     */
    private final static QName _FindMeetingFilterJoinable_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "joinable");
    /**
     * A Boolean criterion of the filter.
     */
    private final static QName _FindMeetingFilterPublished_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "published");
    /**
     * An Integer, unlike the String userId of the same filter.
     */
    private final static QName _FindMeetingFilterUniqueUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "uniqueUserId");
    /**
     * Typed MatchTypeEnum, like subjectSearchMatchType, which applies the same enum to subject
     * searches.
     */
    private final static QName _FindMeetingFilterUserSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userSearchMatchType");
    /**
     * The filter's dialableMeetingId, distinct by namespace from the short-form constant with the
     * same local part.
     */
    private final static QName _FindMeetingFilterDialableMeetingId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dialableMeetingId");
    /**
     * A Boolean criterion of the filter.
     */
    private final static QName _FindMeetingFilterHasBeenRecorded_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hasBeenRecorded");
    /**
     * A String, in the same namespace as the other filter constants.
     */
    private final static QName _FindMeetingFilterUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "userId");
    /**
     * Typed MatchTypeEnum, paired with subjectSearchCaseSensitive.
     */
    private final static QName _FindMeetingFilterSubjectSearchMatchType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "subjectSearchMatchType");
    /**
     * The ScheduleParamsForm constants. Each wraps a form-field object (MapFormField,
     * BooleanFormField, TextFormField, IntFormField, DateFormField or ArrayOfFlexFormField) rather
     * than a plain value.
     */
    private final static QName _ScheduleParamsFormRecurrencePattern_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrencePattern");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormMtgExtension_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgExtension");
    /**
     * Typed IntFormField, like videoParts and webParts.
     */
    private final static QName _ScheduleParamsFormAudioParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "audioParts");
    /**
     * The only declaration that wraps a DateFormField.
     */
    private final static QName _ScheduleParamsFormStartDate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "startDate");
    /**
     * Typed IntFormField.
     */
    private final static QName _ScheduleParamsFormVideoParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoParts");
    /**
     * Typed MapFormField.
     */
    private final static QName _ScheduleParamsFormMeetingCategory_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingCategory");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormPublicMtg_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publicMtg");
    /**
     * Typed BooleanFormField. The plain scheduling classes use autoStartRecord with a Boolean.
     */
    private final static QName _ScheduleParamsFormAutoRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoRecord");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormRsvRecordingResources_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "rsvRecordingResources");
    /**
     * Typed MapFormField. The plain classes carry meetingTemplateName and meetingTemplateId
     * instead.
     */
    private final static QName _ScheduleParamsFormMeetingTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplate");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormPartListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "partListInNotification");
    /**
     * Typed TextFormField.
     */
    private final static QName _ScheduleParamsFormMtgDescription_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgDescription");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormEndOfMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "endOfMeeting");
    /**
     * Typed BooleanFormField. The lower-case spelling keeps it separate from FAllowGuestOutdial.
     */
    private final static QName _ScheduleParamsFormAllowGuestOutdial_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "allowGuestOutdial");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormOutdialAllOnFirstJoin_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "outdialAllOnFirstJoin");
    /**
     * Typed MapFormField.
     */
    private final static QName _ScheduleParamsFormInviteeDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "inviteeDefaultAbility");
    /**
     * Typed ArrayOfFlexFormField.
     */
    private final static QName _ScheduleParamsFormMeetingFlexFieldList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexFieldList");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormPreferVideo_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "preferVideo");
    /**
     * Typed MapFormField.
     */
    private final static QName _ScheduleParamsFormMtgNotesAccess_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgNotesAccess");
    /**
     * Typed ArrayOfFlexFormField, paired with meetingFlexFieldList.
     */
    private final static QName _ScheduleParamsFormProfileFlexFieldList_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexFieldList");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormMtgChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgChangeNotification");
    /**
     * Typed BooleanFormField.
     */
    private final static QName _ScheduleParamsFormAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "attachmentsInNotification");
    /**
     * Typed MapFormField, paired with inviteeDefaultAbility.
     */
    private final static QName _ScheduleParamsFormGuestDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "guestDefaultAbility");
    /**
     * Typed IntFormField.
     */
    private final static QName _ScheduleParamsFormDuration_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "duration");
    /**
     * Typed IntFormField.
     */
    private final static QName _ScheduleParamsFormWebParts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webParts");
    /**
     * From here on the constants are declared only for ScheduleRecurringParams. This one is an
     * Integer, and its local name must be used exactly as written.
     */
    private final static QName _ScheduleRecurringParamsReocurrInterval_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "reocurrInterval");
    /**
     * An Integer, distinct from the MeetingInfo dayOfMonth element.
     */
    private final static QName _ScheduleRecurringParamsDayOfTheMonth_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dayOfTheMonth");
    /**
     * An Integer.
     */
    private final static QName _ScheduleRecurringParamsNumInstances_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numInstances");
    /**
     * The only element declared with a Long value type.
     */
    private final static QName _ScheduleRecurringParamsEndTimeSec_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "endTimeSec");
    /**
     * An Integer, and the last constant. Its spelling must match the annotation on
     * createScheduleRecurringParamsMaxDaysReocurring.
     */
    private final static QName _ScheduleRecurringParamsMaxDaysReocurring_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "maxDaysReocurring");

    /**
     * Each no-argument create method returns a new, empty instance on every call, with no logic
     * beyond the constructor. Objects built here share nothing and can be filled and sent
     * independently.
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
     * Builds the request type whose results are paired with FindMeetingListResponse further down.
     */
    public FindMeetingList createFindMeetingList() {
        return new FindMeetingList();
    }

    /**
     * The optional MeetingInfo fields are built with the createMeetingInfo wrapper methods further
     * down. Each of those tags its value with MeetingInfo as the scope.
     */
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

    /**
     * ParticipantState values reach the wire through the ability, name and ani wrappers, and lists
     * of them through ArrayOfParticipantState.
     */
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
     * This container is the value type of the meetingFlexFieldList and profileFlexFieldList
     * elements of ScheduleParamsForm.
     */
    public ArrayOfFlexFormField createArrayOfFlexFormField() {
        return new ArrayOfFlexFormField();
    }

    public StopRecordingResponse createStopRecordingResponse() {
        return new StopRecordingResponse();
    }

    /**
     * Entry is constructed without an enclosing AnyType2AnyTypeMap, which the language allows only
     * because it is a static nested class.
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

    /**
     * A plain integer list container. Like the other ArrayOf types, it starts empty.
     */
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
     * DateFormField has only a title wrapper declared here, and its date value is the element
     * startDate wraps in ScheduleParamsForm.
     */
    public DateFormField createDateFormField() {
        return new DateFormField();
    }

    /**
     * InviteeInfo shares its five element names with AttendanceInfo, and only the scope class
     * separates the two.
     */
    public InviteeInfo createInviteeInfo() {
        return new InviteeInfo();
    }

    public GetServerTime createGetServerTime() {
        return new GetServerTime();
    }

    /**
     * The currentValue of BooleanFormField is a Boolean, while the other typed form fields reuse
     * the same element name with other types.
     */
    public BooleanFormField createBooleanFormField() {
        return new BooleanFormField();
    }

    /**
     * This container is the value type of dayPatternSet in both MeetingInfo and
     * ScheduleRecurringParams.
     */
    public ArrayOfDayPatternEnum createArrayOfDayPatternEnum() {
        return new ArrayOfDayPatternEnum();
    }

    /**
     * Besides title and currentValue, TextFormField declares only the maxSize and minSize bounds.
     */
    public TextFormField createTextFormField() {
        return new TextFormField();
    }

    /**
     * MeetingState reuses several MeetingInfo names but reads videoTypeId as an Integer.
     */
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

    /**
     * Invitee uses its own element names (status, email, username, speakerAbility) rather than
     * those of InviteeInfo.
     */
    public Invitee createInvitee() {
        return new Invitee();
    }

    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    public GetParticipantIdResponse createGetParticipantIdResponse() {
        return new GetParticipantIdResponse();
    }

    /**
     * AttendanceInfo is declared with exactly the five element names of InviteeInfo.
     */
    public AttendanceInfo createAttendanceInfo() {
        return new AttendanceInfo();
    }

    /**
     * This container is reused for the options element of FlexFormField and the arguments element
     * of FaultDetail.
     */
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

    /**
     * This container is the value of FaultDetail faultInstances.
     */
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

    /**
     * This container is the type of both the floor list and the QnA queue list.
     */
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
     * A FaultInstance holds errorCode, argument and detailMessage, each wrapped with the
     * FaultInstance scope.
     */
    public FaultInstance createFaultInstance() {
        return new FaultInstance();
    }

    public UnlockMeeting createUnlockMeeting() {
        return new UnlockMeeting();
    }

    /**
     * Overloaded by createFaultDetail(FaultDetail) further down, which wraps an existing instance
     * as a global element rather than creating one.
     */
    public FaultDetail createFaultDetail() {
        return new FaultDetail();
    }

    /**
     * The eight phone and label wrappers below give AccessNumbersInfo its optional fields.
     */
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
     * The filter has thirteen scoped wrappers, counting the shared subject element.
     */
    public FindMeetingFilter createFindMeetingFilter() {
        return new FindMeetingFilter();
    }

    /**
     * ScheduleRecurringParams reuses every ScheduleParams element name and adds the
     * recurrence-only ones.
     */
    public ScheduleRecurringParams createScheduleRecurringParams() {
        return new ScheduleRecurringParams();
    }

    public UnmuteParticipantsResponse createUnmuteParticipantsResponse() {
        return new UnmuteParticipantsResponse();
    }

    /**
     * This container is typed ArrayOfInviteeInfo, which MeetingInfo and
     * ShortMeetingInfoWithInvitees use for their invitees.
     */
    public ArrayOfInviteeInfo createArrayOfInviteeInfo() {
        return new ArrayOfInviteeInfo();
    }

    public ParticipantLeftWeb createParticipantLeftWeb() {
        return new ParticipantLeftWeb();
    }

    /**
     * This container is the value of the participants element of MeetingInfo and MeetingState.
     */
    public ArrayOfParticipantState createArrayOfParticipantState() {
        return new ArrayOfParticipantState();
    }

    /**
     * A container for ShortMeetingInfoWithInvitees items, the type of which carries its own
     * invitees element.
     */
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

    /**
     * The map, currentValue and title wrappers are all scoped to MapFormField.
     */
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
     * Each ScheduleParamsForm field is itself a form-field object, so it is built with one of the
     * form-field create methods and then wrapped.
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

    /**
     * FlexFormField has a separate slot for each value kind plus fieldType.
     */
    public FlexFormField createFlexFormField() {
        return new FlexFormField();
    }

    public UnmuteAllResponse createUnmuteAllResponse() {
        return new UnmuteAllResponse();
    }

    /**
     * A container for AttendanceInfo items.
     */
    public ArrayOfAttendanceInfo createArrayOfAttendanceInfo() {
        return new ArrayOfAttendanceInfo();
    }

    public RenameParticipant createRenameParticipant() {
        return new RenameParticipant();
    }

    public GetMeetingStateResponse createGetMeetingStateResponse() {
        return new GetMeetingStateResponse();
    }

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
        // ShortMeetingInfoWithInvitees is the same as ShortMeetingInfo plus the invitees element.
        return new ShortMeetingInfoWithInvitees();
    }

    /**
     * Create an instance of {@link ScheduleParams }
     * 
     */
    public ScheduleParams createScheduleParams() {
        // ScheduleParams has the largest set of scoped wrappers in this class.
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
        // Besides title and currentValue, IntFormField declares the maxValue and minValue bounds.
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
        // This container is the value of the statusSet element of FindMeetingFilter.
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
        // ShortMeetingInfo uses ten of the eleven short-form constants, all except invitees.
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
        // ServerTime carries only the timeZone String and the time XMLGregorianCalendar.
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
        // The map is a list of Entry objects built by createAnyType2AnyTypeMapEntry, and it is the
        // value type of MapFormField map.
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
        // participantName is the only wrapper declared for QueueMember.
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
        // A container for ShortMeetingInfo items.
        return new ArrayOfShortMeetingInfo();
    }

    /**
     * Create an instance of {@link ArrayOfInvitee }
     * 
     */
    public ArrayOfInvitee createArrayOfInvitee() {
        // This container is typed ArrayOfInvitee, which the scheduling classes use for their
        // invitees element.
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
        // The last no-argument factory. Everything below wraps a caller-supplied value instead of
        // building a new bean.
        return new UpdateReservationlessFromWaitingRoomToMain();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FaultDetail }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://mpe.cisco.com/webservices/services/MeetingService", name = "FaultDetail")
    public JAXBElement<FaultDetail> createFaultDetail(FaultDetail value) {
        // A null scope makes the JAXBElement record GlobalScope, so this element is recognised
        // wherever it occurs. Every other declaration in this class is tied to one scope class.
        // The annotation name and the QName must match, or marshalled output would not be read
        // back through this declaration.
        return new JAXBElement<FaultDetail>(_FaultDetail_QNAME, FaultDetail.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "emailAdd", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoEmailAdd(String value) {
        // Tags the String with the emailAdd name and the InviteeInfo scope. AttendanceInfo has a
        // twin method with the same constant, so the scope argument is the only difference between
        // them.
        return new JAXBElement<String>(_InviteeInfoEmailAdd_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "outdialPhone", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoOutdialPhone(String value) {
        // The same constant also serves AttendanceInfo. Here the scope is InviteeInfo, so JAXB
        // matches this declaration only for an outdialPhone element read inside an InviteeInfo.
        return new JAXBElement<String>(_InviteeInfoOutdialPhone_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "speakingAbility", scope = InviteeInfo.class)
    public JAXBElement<SpeakerAbilityEnum> createInviteeInfoSpeakingAbility(SpeakerAbilityEnum value) {
        // The declared type is SpeakerAbilityEnum. A null value is still wrapped, and the
        // resulting JAXBElement reports isNil() as true.
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeInfoSpeakingAbility_QNAME, SpeakerAbilityEnum.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "userId", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoUserId(String value) {
        // A String here, unlike the Integer uniqueUserId of FindMeetingFilter.
        return new JAXBElement<String>(_InviteeInfoUserId_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "name", scope = InviteeInfo.class)
    public JAXBElement<String> createInviteeInfoName(String value) {
        // Wraps the name with the InviteeInfo scope. Changing the constant would also rename the
        // AttendanceInfo element, because both wrappers share it.
        return new JAXBElement<String>(_InviteeInfoName_QNAME, String.class, InviteeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "textValue", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldTextValue(String value) {
        // FlexFormField keeps one slot per value kind (textValue, booleanValue, numberValue,
        // optionValue), each with its own wrapper and Java type.
        return new JAXBElement<String>(_FlexFormFieldTextValue_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "booleanValue", scope = FlexFormField.class)
    public JAXBElement<Boolean> createFlexFormFieldBooleanValue(Boolean value) {
        // The boxed Boolean lets a caller pass null, which the wrapper keeps as a nil element
        // rather than false.
        return new JAXBElement<Boolean>(_FlexFormFieldBooleanValue_QNAME, Boolean.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "options", scope = FlexFormField.class)
    public JAXBElement<ArrayOfString> createFlexFormFieldOptions(ArrayOfString value) {
        // Wraps the list of choices as ArrayOfString. The selected choice goes through
        // createFlexFormFieldOptionValue.
        return new JAXBElement<ArrayOfString>(_FlexFormFieldOptions_QNAME, ArrayOfString.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "optionValue", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldOptionValue(String value) {
        // A single String scoped to FlexFormField.
        return new JAXBElement<String>(_FlexFormFieldOptionValue_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = FlexFormField.class)
    public JAXBElement<String> createFlexFormFieldTitle(String value) {
        // The first of six title wrappers that share one QName, all typed String.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FlexFieldTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "fieldType", scope = FlexFormField.class)
    public JAXBElement<FlexFieldTypeEnum> createFlexFormFieldFieldType(FlexFieldTypeEnum value) {
        // Typed FlexFieldTypeEnum.
        return new JAXBElement<FlexFieldTypeEnum>(_FlexFormFieldFieldType_QNAME, FlexFieldTypeEnum.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "numberValue", scope = FlexFormField.class)
    public JAXBElement<Integer> createFlexFormFieldNumberValue(Integer value) {
        // A boxed Integer, so null yields a nil element rather than zero.
        return new JAXBElement<Integer>(_FlexFormFieldNumberValue_QNAME, Integer.class, FlexFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = BooleanFormField.class)
    public JAXBElement<Boolean> createBooleanFormFieldCurrentValue(Boolean value) {
        // The first of four currentValue declarations that share one QName. Here the value is a
        // Boolean, and the BooleanFormField scope is what selects this type on unmarshalling.
        return new JAXBElement<Boolean>(_BooleanFormFieldCurrentValue_QNAME, Boolean.class, BooleanFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = BooleanFormField.class)
    public JAXBElement<String> createBooleanFormFieldTitle(String value) {
        // Reuses the FlexFormField title constant, with BooleanFormField as the scope.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, BooleanFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceErrorCode(String value) {
        // A String errorCode in the FaultInstance scope. FaultDetail declares the same name with
        // its own scope.
        return new JAXBElement<String>(_FaultInstanceErrorCode_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "argument", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceArgument(String value) {
        // The singular argument exists only for FaultInstance.
        return new JAXBElement<String>(_FaultInstanceArgument_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultInstance.class)
    public JAXBElement<String> createFaultInstanceDetailMessage(String value) {
        // Shares its constant with createFaultDetailDetailMessage. Only the scope differs.
        return new JAXBElement<String>(_FaultInstanceDetailMessage_QNAME, String.class, FaultInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone1Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone1Label(String value) {
        // Label for phone1. All eight AccessNumbersInfo wrappers are String-typed and scoped to
        // that class.
        return new JAXBElement<String>(_AccessNumbersInfoPhone1Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone1", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone1(String value) {
        // The first access number as a String.
        return new JAXBElement<String>(_AccessNumbersInfoPhone1_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone2", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone2(String value) {
        // The second access number as a String.
        return new JAXBElement<String>(_AccessNumbersInfoPhone2_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone3Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone3Label(String value) {
        // Label for phone3.
        return new JAXBElement<String>(_AccessNumbersInfoPhone3Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone3", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone3(String value) {
        // The third access number as a String.
        return new JAXBElement<String>(_AccessNumbersInfoPhone3_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone4", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone4(String value) {
        // The fourth access number as a String.
        return new JAXBElement<String>(_AccessNumbersInfoPhone4_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone2Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone2Label(String value) {
        // Label for phone2.
        return new JAXBElement<String>(_AccessNumbersInfoPhone2Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "phone4Label", scope = AccessNumbersInfo.class)
    public JAXBElement<String> createAccessNumbersInfoPhone4Label(String value) {
        // Label for phone4.
        return new JAXBElement<String>(_AccessNumbersInfoPhone4Label_QNAME, String.class, AccessNumbersInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "faultInstances", scope = FaultDetail.class)
    public JAXBElement<ArrayOfFaultInstance> createFaultDetailFaultInstances(ArrayOfFaultInstance value) {
        // Wraps the nested fault list. Each item inside it is a FaultInstance with its own scoped
        // wrappers.
        return new JAXBElement<ArrayOfFaultInstance>(_FaultDetailFaultInstances_QNAME, ArrayOfFaultInstance.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultDetail.class)
    public JAXBElement<String> createFaultDetailErrorCode(String value) {
        // Reuses the FaultInstance errorCode constant, with FaultDetail as the scope.
        return new JAXBElement<String>(_FaultInstanceErrorCode_QNAME, String.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "arguments", scope = FaultDetail.class)
    public JAXBElement<ArrayOfString> createFaultDetailArguments(ArrayOfString value) {
        // The list-typed arguments of FaultDetail, which contrasts with the singular argument of
        // FaultInstance.
        return new JAXBElement<ArrayOfString>(_FaultDetailArguments_QNAME, ArrayOfString.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultDetail.class)
    public JAXBElement<String> createFaultDetailDetailMessage(String value) {
        // Reuses the FaultInstance detailMessage constant, with FaultDetail as the scope.
        return new JAXBElement<String>(_FaultInstanceDetailMessage_QNAME, String.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "maxSize", scope = TextFormField.class)
    public JAXBElement<Integer> createTextFormFieldMaxSize(Integer value) {
        // An Integer upper bound for TextFormField.
        return new JAXBElement<Integer>(_TextFormFieldMaxSize_QNAME, Integer.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = TextFormField.class)
    public JAXBElement<String> createTextFormFieldCurrentValue(String value) {
        // The same currentValue name as BooleanFormField, but typed String, because the
        // TextFormField scope selects this declaration.
        return new JAXBElement<String>(_BooleanFormFieldCurrentValue_QNAME, String.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = TextFormField.class)
    public JAXBElement<String> createTextFormFieldTitle(String value) {
        // Reuses the shared title constant.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "minSize", scope = TextFormField.class)
    public JAXBElement<Integer> createTextFormFieldMinSize(Integer value) {
        // An Integer lower bound for TextFormField.
        return new JAXBElement<Integer>(_TextFormFieldMinSize_QNAME, Integer.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgStatus", scope = MeetingInfo.class)
    public JAXBElement<MeetingStatusEnum> createMeetingInfoMtgStatus(MeetingStatusEnum value) {
        // Typed MeetingStatusEnum. MeetingState reuses the same constant.
        return new JAXBElement<MeetingStatusEnum>(_MeetingInfoMtgStatus_QNAME, MeetingStatusEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoPassword(String value) {
        // The MeetingInfo password as a String. ScheduleParamsForm wraps the same name around a
        // TextFormField.
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfParticipantState }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participants", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfParticipantState> createMeetingInfoParticipants(ArrayOfParticipantState value) {
        // Wraps the participant list. MeetingState has an identical declaration with its own
        // scope.
        return new JAXBElement<ArrayOfParticipantState>(_MeetingInfoParticipants_QNAME, ArrayOfParticipantState.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoDialableMtgId(String value) {
        // A String here. ScheduleParamsForm uses the same name for a TextFormField.
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoVideoTypeId(String value) {
        // A String under MeetingInfo. createMeetingStateVideoTypeId takes an Integer for the same
        // element name.
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoSchedulerUserId(String value) {
        // A String, reused by both scheduling classes.
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoSubject(String value) {
        // One of five subject wrappers sharing this constant.
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantOnFloorList", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingInfoParticipantOnFloorList(ArrayOfQueueMember value) {
        // Typed ArrayOfQueueMember.
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantOnFloorList_QNAME, ArrayOfQueueMember.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantInQnAQueueList", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingInfoParticipantInQnAQueueList(ArrayOfQueueMember value) {
        // Typed ArrayOfQueueMember, like the floor list.
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantInQnAQueueList_QNAME, ArrayOfQueueMember.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPatternSet", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfDayPatternEnum> createMeetingInfoDayPatternSet(ArrayOfDayPatternEnum value) {
        // A list of day patterns. A single pattern goes through createMeetingInfoDayPattern.
        return new JAXBElement<ArrayOfDayPatternEnum>(_MeetingInfoDayPatternSet_QNAME, ArrayOfDayPatternEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoDataConfClientType(Integer value) {
        // An Integer here and an IntFormField in the form scope.
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInviteeInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfInviteeInfo> createMeetingInfoInvitees(ArrayOfInviteeInfo value) {
        // Typed ArrayOfInviteeInfo, whereas the scheduling classes wrap ArrayOfInvitee under the
        // same name.
        return new JAXBElement<ArrayOfInviteeInfo>(_MeetingInfoInvitees_QNAME, ArrayOfInviteeInfo.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgType", scope = MeetingInfo.class)
    public JAXBElement<MeetingTypeEnum> createMeetingInfoMtgType(MeetingTypeEnum value) {
        // Typed MeetingTypeEnum, under the local name mtgType.
        return new JAXBElement<MeetingTypeEnum>(_MeetingInfoMtgType_QNAME, MeetingTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgCategoryId", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoMtgCategoryId(Integer value) {
        // An Integer category id.
        return new JAXBElement<Integer>(_MeetingInfoMtgCategoryId_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = MeetingInfo.class)
    public JAXBElement<WhoCanAttendEnum> createMeetingInfoWhoCanAttend(WhoCanAttendEnum value) {
        // Typed WhoCanAttendEnum. The form scope wraps a MapFormField under the same name.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoSwitchingMode", scope = MeetingInfo.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createMeetingInfoVideoSwitchingMode(HdVideoSwitchingModeEnum value) {
        // A separate element from HDVideoSwitchMode, although the two carry the same enum.
        return new JAXBElement<HdVideoSwitchingModeEnum>(_MeetingInfoVideoSwitchingMode_QNAME, HdVideoSwitchingModeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPattern", scope = MeetingInfo.class)
    public JAXBElement<DayPatternEnum> createMeetingInfoDayPattern(DayPatternEnum value) {
        // A single DayPatternEnum.
        return new JAXBElement<DayPatternEnum>(_MeetingInfoDayPattern_QNAME, DayPatternEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingTemplateName(String value) {
        // A String template name.
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplateType", scope = MeetingInfo.class)
    public JAXBElement<WebTemplateTypeEnum> createMeetingInfoWebTemplateType(WebTemplateTypeEnum value) {
        // Typed WebTemplateTypeEnum.
        return new JAXBElement<WebTemplateTypeEnum>(_MeetingInfoWebTemplateType_QNAME, WebTemplateTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = MeetingInfo.class)
    public JAXBElement<AnnouncementTypeEnum> createMeetingInfoEntryAnnouncement(AnnouncementTypeEnum value) {
        // Typed AnnouncementTypeEnum, the same type used for exitAnnouncement.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecurrenceTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrenceType", scope = MeetingInfo.class)
    public JAXBElement<RecurrenceTypeEnum> createMeetingInfoRecurrenceType(RecurrenceTypeEnum value) {
        // Typed RecurrenceTypeEnum, shared with ScheduleRecurringParams.
        return new JAXBElement<RecurrenceTypeEnum>(_MeetingInfoRecurrenceType_QNAME, RecurrenceTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField6(String value) {
        // Profile slot 6 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField5(String value) {
        // Profile slot 5 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = MeetingInfo.class)
    public JAXBElement<EndpointQualityEnum> createMeetingInfoHdVideoQuality(EndpointQualityEnum value) {
        // Typed EndpointQualityEnum.
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField4(String value) {
        // Profile slot 4 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField3(String value) {
        // Profile slot 3 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField2(String value) {
        // Profile slot 2 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField1(String value) {
        // Profile slot 1 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoBillingCode(String value) {
        // A String here and a TextFormField in the form scope.
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "countryCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoCountryCode(String value) {
        // A String, declared for MeetingInfo only.
        return new JAXBElement<String>(_MeetingInfoCountryCode_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField6(String value) {
        // Meeting slot 6 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField5(String value) {
        // Meeting slot 5 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Meeting slot 7. The annotation name must stay in step with the constant's local part,
     * including the underscore.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * The MeetingInfo ctaLink, which is not the same QName as the short-form ctaLink.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ctaLink", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoCtaLink(String value) {
        return new JAXBElement<String>(_MeetingInfoCtaLink_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Meeting slot 2 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Meeting slot 1 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Meeting slot 4 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * The String category name, paired with the Integer mtgCategoryId.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgCategoryName", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMtgCategoryName(String value) {
        return new JAXBElement<String>(_MeetingInfoMtgCategoryName_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Meeting slot 3 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Typed MeetingEntryModeEnum under the local name mtgEntryMode.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgEntryMode", scope = MeetingInfo.class)
    public JAXBElement<MeetingEntryModeEnum> createMeetingInfoMtgEntryMode(MeetingEntryModeEnum value) {
        return new JAXBElement<MeetingEntryModeEnum>(_MeetingInfoMtgEntryMode_QNAME, MeetingEntryModeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Typed AttendPreferenceEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = MeetingInfo.class)
    public JAXBElement<AttendPreferenceEnum> createMeetingInfoAttendPreference(AttendPreferenceEnum value) {
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, MeetingInfo.class, value);
    }

    /**
     * Typed AnnouncementTypeEnum, the same type as entryAnnouncement.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = MeetingInfo.class)
    public JAXBElement<AnnouncementTypeEnum> createMeetingInfoExitAnnouncement(AnnouncementTypeEnum value) {
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * An Integer day, declared only here.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayOfMonth", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoDayOfMonth(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoDayOfMonth_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * The upper-case local name must be written exactly as shown. A lower-case spelling would
     * match the scheduling element instead, which is not declared for MeetingInfo.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "HDVideoSwitchMode", scope = MeetingInfo.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createMeetingInfoHDVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        return new JAXBElement<HdVideoSwitchingModeEnum>(_MeetingInfoHDVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, MeetingInfo.class, value);
    }

    /**
     * A String code, unlike the Integer language of the scheduling classes.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "languageCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoLanguageCode(String value) {
        return new JAXBElement<String>(_MeetingInfoLanguageCode_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * An Integer template id.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoMeetingTemplateId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * Profile slot 7 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Typed SpeakerAbilityEnum under the local name ability.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ability", scope = ParticipantState.class)
    public JAXBElement<SpeakerAbilityEnum> createParticipantStateAbility(SpeakerAbilityEnum value) {
        return new JAXBElement<SpeakerAbilityEnum>(_ParticipantStateAbility_QNAME, SpeakerAbilityEnum.class, ParticipantState.class, value);
    }

    /**
     * The ParticipantState name. Its namespace separates it from the InviteeInfo name.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "name", scope = ParticipantState.class)
    public JAXBElement<String> createParticipantStateName(String value) {
        return new JAXBElement<String>(_ParticipantStateName_QNAME, String.class, ParticipantState.class, value);
    }

    /**
     * A String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "ani", scope = ParticipantState.class)
    public JAXBElement<String> createParticipantStateAni(String value) {
        return new JAXBElement<String>(_ParticipantStateAni_QNAME, String.class, ParticipantState.class, value);
    }

    /**
     * Reuses the MeetingInfo status constant, with MeetingState as the scope.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgStatus", scope = MeetingState.class)
    public JAXBElement<MeetingStatusEnum> createMeetingStateMtgStatus(MeetingStatusEnum value) {
        return new JAXBElement<MeetingStatusEnum>(_MeetingInfoMtgStatus_QNAME, MeetingStatusEnum.class, MeetingState.class, value);
    }

    /**
     * An Integer, shared with both scheduling classes.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = MeetingState.class)
    public JAXBElement<Integer> createMeetingStateVideoPorts(Integer value) {
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, MeetingState.class, value);
    }

    /**
     * A Boolean, shared with both scheduling classes.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = MeetingState.class)
    public JAXBElement<Boolean> createMeetingStateVideoEnabled(Boolean value) {
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, MeetingState.class, value);
    }

    /**
     * Reuses the MeetingInfo participants constant, with MeetingState as the scope.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participants", scope = MeetingState.class)
    public JAXBElement<ArrayOfParticipantState> createMeetingStateParticipants(ArrayOfParticipantState value) {
        return new JAXBElement<ArrayOfParticipantState>(_MeetingInfoParticipants_QNAME, ArrayOfParticipantState.class, MeetingState.class, value);
    }

    /**
     * The same QName as the MeetingInfo videoTypeId, but typed Integer. The MeetingState scope is
     * what makes JAXB choose Integer here.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = MeetingState.class)
    public JAXBElement<Integer> createMeetingStateVideoTypeId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoVideoTypeId_QNAME, Integer.class, MeetingState.class, value);
    }

    /**
     * The same floor list declaration as MeetingInfo, scoped to MeetingState.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantOnFloorList", scope = MeetingState.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingStateParticipantOnFloorList(ArrayOfQueueMember value) {
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantOnFloorList_QNAME, ArrayOfQueueMember.class, MeetingState.class, value);
    }

    /**
     * The same QnA queue list declaration as MeetingInfo, scoped to MeetingState.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantInQnAQueueList", scope = MeetingState.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingStateParticipantInQnAQueueList(ArrayOfQueueMember value) {
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantInQnAQueueList_QNAME, ArrayOfQueueMember.class, MeetingState.class, value);
    }

    /**
     * The short-form ctaLink, also used by createShortMeetingInfoCtaLink.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ctaLink", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesCtaLink(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesCtaLink_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * The short-form subject, whose namespace differs from the subject used by the meeting
     * classes.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "subject", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesSubject(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesSubject_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * The short-form dialable id.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialableMeetingId", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesDialableMeetingId(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialableMeetingId_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * A String owner first name.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerFirstName", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerFirstName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerFirstName_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Typed MeetingStatusEnum under the short-form name status.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "status", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<MeetingStatusEnum> createShortMeetingInfoWithInviteesStatus(MeetingStatusEnum value) {
        return new JAXBElement<MeetingStatusEnum>(_ShortMeetingInfoWithInviteesStatus_QNAME, MeetingStatusEnum.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Typed MeetingTypeEnum, using the short-form constant.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "meetingType", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<MeetingTypeEnum> createShortMeetingInfoWithInviteesMeetingType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_ShortMeetingInfoWithInviteesMeetingType_QNAME, MeetingTypeEnum.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * A String owner last name.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerLastName", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerLastName(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerLastName_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * A String owner username.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerUsername", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesOwnerUsername(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerUsername_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Only the with-invitees form declares this element, typed ArrayOfInviteeInfo.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "invitees", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<ArrayOfInviteeInfo> createShortMeetingInfoWithInviteesInvitees(ArrayOfInviteeInfo value) {
        return new JAXBElement<ArrayOfInviteeInfo>(_ShortMeetingInfoWithInviteesInvitees_QNAME, ArrayOfInviteeInfo.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * A String dial-in number.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialInPhoneNumber", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesDialInPhoneNumber(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * The short-form password, separate from the meeting classes' password constant.
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "password", scope = ShortMeetingInfoWithInvitees.class)
    public JAXBElement<String> createShortMeetingInfoWithInviteesPassword(String value) {
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesPassword_QNAME, String.class, ShortMeetingInfoWithInvitees.class, value);
    }

    /**
     * Reuses the MeetingInfo constant, with ScheduleParams as the scope.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsDialableMtgId(String value) {
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Reuses the MeetingInfo subject constant.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsSubject(String value) {
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Carries WhoCanAttendEnum under the name meetingNoteRestriction, so the enum type does not
     * follow from the name.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingNoteRestriction", scope = ScheduleParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleParamsMeetingNoteRestriction(WhoCanAttendEnum value) {
        return new JAXBElement<WhoCanAttendEnum>(_ScheduleParamsMeetingNoteRestriction_QNAME, WhoCanAttendEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleParams.class)
    public JAXBElement<ArrayOfInvitee> createScheduleParamsInvitees(ArrayOfInvitee value) {
        // Typed ArrayOfInvitee, whereas MeetingInfo wraps ArrayOfInviteeInfo under the same name.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleParamsWhoCanAttend(WhoCanAttendEnum value) {
        // Typed WhoCanAttendEnum, matching MeetingInfo.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingTemplateName(String value) {
        // Reuses the MeetingInfo template name constant.
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsVideoPorts(Integer value) {
        // Reuses the MeetingState videoPorts constant, as an Integer.
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsVideoEnabled(Boolean value) {
        // Reuses the MeetingState videoEnabled constant, as a Boolean.
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "defaultAbility", scope = ScheduleParams.class)
    public JAXBElement<SpeakerAbilityEnum> createScheduleParamsDefaultAbility(SpeakerAbilityEnum value) {
        // Typed SpeakerAbilityEnum.
        return new JAXBElement<SpeakerAbilityEnum>(_ScheduleParamsDefaultAbility_QNAME, SpeakerAbilityEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDAudioPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsNumHDAudioPorts(Integer value) {
        // An Integer port count.
        return new JAXBElement<Integer>(_ScheduleParamsNumHDAudioPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleParamsEntryAnnouncement(AnnouncementTypeEnum value) {
        // Reuses the MeetingInfo entry announcement constant.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDVideoPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsNumHDVideoPorts(Integer value) {
        // An Integer port count, paired with numHDAudioPorts.
        return new JAXBElement<Integer>(_ScheduleParamsNumHDVideoPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoSwitchMode", scope = ScheduleParams.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createScheduleParamsHdVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        // The lower-case hdVideoSwitchMode name, separate from the MeetingInfo HDVideoSwitchMode.
        return new JAXBElement<HdVideoSwitchingModeEnum>(_ScheduleParamsHdVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webExternal", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsWebExternal(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsWebExternal_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsPassword(String value) {
        // The password as a String. The form scope wraps a TextFormField instead.
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendMeetingChangeNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendMeetingChangeNotification(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendMeetingChangeNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowAnyoneToView", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsFAllowAnyoneToView(Boolean value) {
        // The capitalised local name must match the annotation exactly.
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowAnyoneToView_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsVideoTypeId(String value) {
        // A String, as in MeetingInfo and unlike MeetingState.
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsSchedulerUserId(String value) {
        // Reuses the MeetingInfo constant, as a String.
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendInviteeListInNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendInviteeListInNotification(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendInviteeListInNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recordMeeting", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsRecordMeeting(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsRecordMeeting_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendAttachmentsInNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendAttachmentsInNotification(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendAttachmentsInNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsDataConfClientType(Integer value) {
        // An Integer here and an IntFormField in the form scope.
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoStartRecord", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsAutoStartRecord(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsAutoStartRecord_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendNotificationAboutMtgs(Boolean value) {
        // A Boolean here and a BooleanFormField under ScheduleParamsForm.
        return new JAXBElement<Boolean>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsBillingCode(String value) {
        // Reuses the MeetingInfo billing code constant, as a String.
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publish", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsPublish(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsPublish_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplate", scope = ScheduleParams.class)
    public JAXBElement<WebTemplateTypeEnum> createScheduleParamsWebTemplate(WebTemplateTypeEnum value) {
        // Typed WebTemplateTypeEnum under the name webTemplate.
        return new JAXBElement<WebTemplateTypeEnum>(_ScheduleParamsWebTemplate_QNAME, WebTemplateTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialOnFirstCaller", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsOutdialOnFirstCaller(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsOutdialOnFirstCaller_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleParamsExitAnnouncement(AnnouncementTypeEnum value) {
        // Reuses the MeetingInfo exit announcement constant.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField6(String value) {
        // Profile slot 6 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = ScheduleParams.class)
    public JAXBElement<EndpointQualityEnum> createScheduleParamsHdVideoQuality(EndpointQualityEnum value) {
        // Reuses the MeetingInfo hdVideoQuality constant.
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField5(String value) {
        // Profile slot 5 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField4(String value) {
        // Profile slot 4 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField3(String value) {
        // Profile slot 3 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField2(String value) {
        // Profile slot 2 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowGuestOutdial", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsFAllowGuestOutdial(Boolean value) {
        // Uses the capitalised FAllowGuestOutdial name.
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowGuestOutdial_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField1(String value) {
        // Profile slot 1 as a String.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "durationMin", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsDurationMin(Integer value) {
        // A boxed Integer, so a null duration produces a nil element rather than 0.
        return new JAXBElement<Integer>(_ScheduleParamsDurationMin_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField6(String value) {
        // Meeting slot 6 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField5(String value) {
        // Meeting slot 5 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField7(String value) {
        // Meeting slot 7 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField2(String value) {
        // Meeting slot 2 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField1(String value) {
        // Meeting slot 1 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField4(String value) {
        // Meeting slot 4 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField3(String value) {
        // Meeting slot 3 as a String.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsLanguage(Integer value) {
        // An Integer language value, unlike the String languageCode of MeetingInfo.
        return new JAXBElement<Integer>(_ScheduleParamsLanguage_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingType", scope = ScheduleParams.class)
    public JAXBElement<MeetingTypeEnum> createScheduleParamsMeetingType(MeetingTypeEnum value) {
        // Typed MeetingTypeEnum under the scheduling name meetingType.
        return new JAXBElement<MeetingTypeEnum>(_ScheduleParamsMeetingType_QNAME, MeetingTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startReservationlessWithoutMe", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsStartReservationlessWithoutMe(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsStartReservationlessWithoutMe_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingEntryModeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleParams.class)
    public JAXBElement<MeetingEntryModeEnum> createScheduleParamsMeetingEntryMode(MeetingEntryModeEnum value) {
        // Typed MeetingEntryModeEnum. The form scope wraps a MapFormField under the same name.
        return new JAXBElement<MeetingEntryModeEnum>(_ScheduleParamsMeetingEntryMode_QNAME, MeetingEntryModeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AttendPreferenceEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = ScheduleParams.class)
    public JAXBElement<AttendPreferenceEnum> createScheduleParamsAttendPreference(AttendPreferenceEnum value) {
        // Reuses the MeetingInfo attendPreference constant.
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsMeetingTemplateId(Integer value) {
        // An Integer template id.
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField7(String value) {
        // Profile slot 7, the last ScheduleParams wrapper.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ctaLink", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoCtaLink(String value) {
        // Shares its constant with the with-invitees form. Only the ShortMeetingInfo scope
        // differs.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesCtaLink_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "subject", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoSubject(String value) {
        // The short-form subject.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesSubject_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialableMeetingId", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoDialableMeetingId(String value) {
        // The short-form dialable id.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialableMeetingId_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerFirstName", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerFirstName(String value) {
        // A String owner first name.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerFirstName_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "status", scope = ShortMeetingInfo.class)
    public JAXBElement<MeetingStatusEnum> createShortMeetingInfoStatus(MeetingStatusEnum value) {
        // Typed MeetingStatusEnum.
        return new JAXBElement<MeetingStatusEnum>(_ShortMeetingInfoWithInviteesStatus_QNAME, MeetingStatusEnum.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "meetingType", scope = ShortMeetingInfo.class)
    public JAXBElement<MeetingTypeEnum> createShortMeetingInfoMeetingType(MeetingTypeEnum value) {
        // Typed MeetingTypeEnum.
        return new JAXBElement<MeetingTypeEnum>(_ShortMeetingInfoWithInviteesMeetingType_QNAME, MeetingTypeEnum.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerLastName", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerLastName(String value) {
        // A String owner last name.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerLastName_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "ownerUsername", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoOwnerUsername(String value) {
        // A String owner username.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesOwnerUsername_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "dialInPhoneNumber", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoDialInPhoneNumber(String value) {
        // A String dial-in number.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesDialInPhoneNumber_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.webservices.meetingplace.cisco.com", name = "password", scope = ShortMeetingInfo.class)
    public JAXBElement<String> createShortMeetingInfoPassword(String value) {
        // The short-form password.
        return new JAXBElement<String>(_ShortMeetingInfoWithInviteesPassword_QNAME, String.class, ShortMeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantName", scope = QueueMember.class)
    public JAXBElement<String> createQueueMemberParticipantName(String value) {
        // The only element declared for QueueMember.
        return new JAXBElement<String>(_QueueMemberParticipantName_QNAME, String.class, QueueMember.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InviteeStatusEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "status", scope = Invitee.class)
    public JAXBElement<InviteeStatusEnum> createInviteeStatus(InviteeStatusEnum value) {
        // Typed InviteeStatusEnum.
        return new JAXBElement<InviteeStatusEnum>(_InviteeStatus_QNAME, InviteeStatusEnum.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "email", scope = Invitee.class)
    public JAXBElement<String> createInviteeEmail(String value) {
        // The Invitee email as a String.
        return new JAXBElement<String>(_InviteeEmail_QNAME, String.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "username", scope = Invitee.class)
    public JAXBElement<String> createInviteeUsername(String value) {
        // A String username.
        return new JAXBElement<String>(_InviteeUsername_QNAME, String.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "speakerAbility", scope = Invitee.class)
    public JAXBElement<SpeakerAbilityEnum> createInviteeSpeakerAbility(SpeakerAbilityEnum value) {
        // Typed SpeakerAbilityEnum under the name speakerAbility.
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeSpeakerAbility_QNAME, SpeakerAbilityEnum.class, Invitee.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnyType2AnyTypeMap }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "map", scope = MapFormField.class)
    public JAXBElement<AnyType2AnyTypeMap> createMapFormFieldMap(AnyType2AnyTypeMap value) {
        // Wraps the map of choices for a MapFormField.
        return new JAXBElement<AnyType2AnyTypeMap>(_MapFormFieldMap_QNAME, AnyType2AnyTypeMap.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = MapFormField.class)
    public JAXBElement<Integer> createMapFormFieldCurrentValue(Integer value) {
        // An Integer currentValue, the same type IntFormField uses under this shared name.
        return new JAXBElement<Integer>(_BooleanFormFieldCurrentValue_QNAME, Integer.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = MapFormField.class)
    public JAXBElement<String> createMapFormFieldTitle(String value) {
        // Reuses the shared title constant.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, MapFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", name = "timeZone", scope = ServerTime.class)
    public JAXBElement<String> createServerTimeTimeZone(String value) {
        // A String time zone.
        return new JAXBElement<String>(_ServerTimeTimeZone_QNAME, String.class, ServerTime.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link XMLGregorianCalendar }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.systemConfiguration.businesslayer.meetingplace.cisco.com", name = "time", scope = ServerTime.class)
    public JAXBElement<XMLGregorianCalendar> createServerTimeTime(XMLGregorianCalendar value) {
        // Wraps an XMLGregorianCalendar. Callers must supply that type rather than a java.util
        // date.
        return new JAXBElement<XMLGregorianCalendar>(_ServerTimeTime_QNAME, XMLGregorianCalendar.class, ServerTime.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "emailAdd", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoEmailAdd(String value) {
        // Reuses the InviteeInfo emailAdd constant, with AttendanceInfo as the scope.
        return new JAXBElement<String>(_InviteeInfoEmailAdd_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "outdialPhone", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoOutdialPhone(String value) {
        // Reuses the InviteeInfo outdialPhone constant.
        return new JAXBElement<String>(_InviteeInfoOutdialPhone_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "speakingAbility", scope = AttendanceInfo.class)
    public JAXBElement<SpeakerAbilityEnum> createAttendanceInfoSpeakingAbility(SpeakerAbilityEnum value) {
        // Reuses the InviteeInfo speakingAbility constant.
        return new JAXBElement<SpeakerAbilityEnum>(_InviteeInfoSpeakingAbility_QNAME, SpeakerAbilityEnum.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "userId", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoUserId(String value) {
        // Reuses the InviteeInfo userId constant.
        return new JAXBElement<String>(_InviteeInfoUserId_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://custom.data.meetingplace.cisco.com", name = "name", scope = AttendanceInfo.class)
    public JAXBElement<String> createAttendanceInfoName(String value) {
        // Reuses the InviteeInfo name constant.
        return new JAXBElement<String>(_InviteeInfoName_QNAME, String.class, AttendanceInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "maxValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldMaxValue(Integer value) {
        // An Integer upper bound.
        return new JAXBElement<Integer>(_IntFormFieldMaxValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldCurrentValue(Integer value) {
        // An Integer currentValue, the fourth type binding of this shared QName.
        return new JAXBElement<Integer>(_BooleanFormFieldCurrentValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = IntFormField.class)
    public JAXBElement<String> createIntFormFieldTitle(String value) {
        // Reuses the shared title constant.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "minValue", scope = IntFormField.class)
    public JAXBElement<Integer> createIntFormFieldMinValue(Integer value) {
        // An Integer lower bound.
        return new JAXBElement<Integer>(_IntFormFieldMinValue_QNAME, Integer.class, IntFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subjectSearchCaseSensitive", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterSubjectSearchCaseSensitive(Boolean value) {
        // A Boolean flag for subject searches.
        return new JAXBElement<Boolean>(_FindMeetingFilterSubjectSearchCaseSensitive_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UserMtgRelationEnum }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userMtgRelation", scope = FindMeetingFilter.class)
    public JAXBElement<UserMtgRelationEnum> createFindMeetingFilterUserMtgRelation(UserMtgRelationEnum value) {
        // Typed UserMtgRelationEnum.
        return new JAXBElement<UserMtgRelationEnum>(_FindMeetingFilterUserMtgRelation_QNAME, UserMtgRelationEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfMeetingStatusEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "statusSet", scope = FindMeetingFilter.class)
    public JAXBElement<ArrayOfMeetingStatusEnum> createFindMeetingFilterStatusSet(ArrayOfMeetingStatusEnum value) {
        // Wraps a list of MeetingStatusEnum values.
        return new JAXBElement<ArrayOfMeetingStatusEnum>(_FindMeetingFilterStatusSet_QNAME, ArrayOfMeetingStatusEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterSubject(String value) {
        // Reuses the shared subject constant, with FindMeetingFilter as the scope.
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "continuous", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterContinuous(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_FindMeetingFilterContinuous_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "joinable", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterJoinable(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_FindMeetingFilterJoinable_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "published", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterPublished(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_FindMeetingFilterPublished_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "uniqueUserId", scope = FindMeetingFilter.class)
    public JAXBElement<Integer> createFindMeetingFilterUniqueUserId(Integer value) {
        // An Integer, unlike the String userId of the same filter.
        return new JAXBElement<Integer>(_FindMeetingFilterUniqueUserId_QNAME, Integer.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MatchTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userSearchMatchType", scope = FindMeetingFilter.class)
    public JAXBElement<MatchTypeEnum> createFindMeetingFilterUserSearchMatchType(MatchTypeEnum value) {
        // Typed MatchTypeEnum for user searches.
        return new JAXBElement<MatchTypeEnum>(_FindMeetingFilterUserSearchMatchType_QNAME, MatchTypeEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMeetingId", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterDialableMeetingId(String value) {
        // The filter's own dialableMeetingId QName.
        return new JAXBElement<String>(_FindMeetingFilterDialableMeetingId_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hasBeenRecorded", scope = FindMeetingFilter.class)
    public JAXBElement<Boolean> createFindMeetingFilterHasBeenRecorded(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_FindMeetingFilterHasBeenRecorded_QNAME, Boolean.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "userId", scope = FindMeetingFilter.class)
    public JAXBElement<String> createFindMeetingFilterUserId(String value) {
        // A String userId.
        return new JAXBElement<String>(_FindMeetingFilterUserId_QNAME, String.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MatchTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subjectSearchMatchType", scope = FindMeetingFilter.class)
    public JAXBElement<MatchTypeEnum> createFindMeetingFilterSubjectSearchMatchType(MatchTypeEnum value) {
        // Typed MatchTypeEnum for subject searches.
        return new JAXBElement<MatchTypeEnum>(_FindMeetingFilterSubjectSearchMatchType_QNAME, MatchTypeEnum.class, FindMeetingFilter.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrencePattern", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormRecurrencePattern(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormRecurrencePattern_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgExtension", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormMtgExtension(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormMtgExtension_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormPassword(TextFormField value) {
        // Reuses the password constant but wraps a TextFormField, so the ScheduleParamsForm scope
        // selects this type.
        return new JAXBElement<TextFormField>(_MeetingInfoPassword_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormDialableMtgId(TextFormField value) {
        // Reuses the dialableMtgId constant with a TextFormField.
        return new JAXBElement<TextFormField>(_MeetingInfoDialableMtgId_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormSubject(TextFormField value) {
        // Reuses the subject constant with a TextFormField.
        return new JAXBElement<TextFormField>(_MeetingInfoSubject_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "audioParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormAudioParts(IntFormField value) {
        // Wraps an IntFormField.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormAudioParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DateFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startDate", scope = ScheduleParamsForm.class)
    public JAXBElement<DateFormField> createScheduleParamsFormStartDate(DateFormField value) {
        // The only DateFormField wrapper.
        return new JAXBElement<DateFormField>(_ScheduleParamsFormStartDate_QNAME, DateFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormDataConfClientType(IntFormField value) {
        // Reuses the dataConfClientType constant with an IntFormField.
        return new JAXBElement<IntFormField>(_MeetingInfoDataConfClientType_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormVideoParts(IntFormField value) {
        // Wraps an IntFormField.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormVideoParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfInvitee> createScheduleParamsFormInvitees(ArrayOfInvitee value) {
        // Typed ArrayOfInvitee, like the plain scheduling classes.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingCategory", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingCategory(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMeetingCategory_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publicMtg", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPublicMtg(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPublicMtg_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormWhoCanAttend(MapFormField value) {
        // Reuses the whoCanAttend constant with a MapFormField instead of the enum.
        return new JAXBElement<MapFormField>(_MeetingInfoWhoCanAttend_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoRecord", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAutoRecord(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAutoRecord_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormSendNotificationAboutMtgs(BooleanFormField value) {
        // Reuses the ScheduleParams constant with a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormEntryAnnouncement(MapFormField value) {
        // Reuses the entryAnnouncement constant with a MapFormField.
        return new JAXBElement<MapFormField>(_MeetingInfoEntryAnnouncement_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "rsvRecordingResources", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormRsvRecordingResources(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormRsvRecordingResources_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplate", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingTemplate(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMeetingTemplate_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "partListInNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPartListInNotification(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPartListInNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgDescription", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormMtgDescription(TextFormField value) {
        // Wraps a TextFormField.
        return new JAXBElement<TextFormField>(_ScheduleParamsFormMtgDescription_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TextFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleParamsForm.class)
    public JAXBElement<TextFormField> createScheduleParamsFormBillingCode(TextFormField value) {
        // Reuses the billingCode constant with a TextFormField.
        return new JAXBElement<TextFormField>(_MeetingInfoBillingCode_QNAME, TextFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "endOfMeeting", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormEndOfMeeting(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormEndOfMeeting_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "allowGuestOutdial", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAllowGuestOutdial(BooleanFormField value) {
        // Wraps a BooleanFormField under the lower-case name.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAllowGuestOutdial_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialAllOnFirstJoin", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormOutdialAllOnFirstJoin(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormOutdialAllOnFirstJoin_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "inviteeDefaultAbility", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormInviteeDefaultAbility(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormInviteeDefaultAbility_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexFieldList", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfFlexFormField> createScheduleParamsFormMeetingFlexFieldList(ArrayOfFlexFormField value) {
        // Wraps an ArrayOfFlexFormField.
        return new JAXBElement<ArrayOfFlexFormField>(_ScheduleParamsFormMeetingFlexFieldList_QNAME, ArrayOfFlexFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "preferVideo", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormPreferVideo(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormPreferVideo_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgNotesAccess", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMtgNotesAccess(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormMtgNotesAccess_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexFieldList", scope = ScheduleParamsForm.class)
    public JAXBElement<ArrayOfFlexFormField> createScheduleParamsFormProfileFlexFieldList(ArrayOfFlexFormField value) {
        // Wraps an ArrayOfFlexFormField.
        return new JAXBElement<ArrayOfFlexFormField>(_ScheduleParamsFormProfileFlexFieldList_QNAME, ArrayOfFlexFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormLanguage(MapFormField value) {
        // Reuses the language constant with a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsLanguage_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormMeetingEntryMode(MapFormField value) {
        // Reuses the meetingEntryMode constant with a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsMeetingEntryMode_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgChangeNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormMtgChangeNotification(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormMtgChangeNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormExitAnnouncement(MapFormField value) {
        // Reuses the exitAnnouncement constant with a MapFormField.
        return new JAXBElement<MapFormField>(_MeetingInfoExitAnnouncement_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attachmentsInNotification", scope = ScheduleParamsForm.class)
    public JAXBElement<BooleanFormField> createScheduleParamsFormAttachmentsInNotification(BooleanFormField value) {
        // Wraps a BooleanFormField.
        return new JAXBElement<BooleanFormField>(_ScheduleParamsFormAttachmentsInNotification_QNAME, BooleanFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MapFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "guestDefaultAbility", scope = ScheduleParamsForm.class)
    public JAXBElement<MapFormField> createScheduleParamsFormGuestDefaultAbility(MapFormField value) {
        // Wraps a MapFormField.
        return new JAXBElement<MapFormField>(_ScheduleParamsFormGuestDefaultAbility_QNAME, MapFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "duration", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormDuration(IntFormField value) {
        // Wraps an IntFormField.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormDuration_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IntFormField }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webParts", scope = ScheduleParamsForm.class)
    public JAXBElement<IntFormField> createScheduleParamsFormWebParts(IntFormField value) {
        // Wraps an IntFormField and is the last ScheduleParamsForm wrapper.
        return new JAXBElement<IntFormField>(_ScheduleParamsFormWebParts_QNAME, IntFormField.class, ScheduleParamsForm.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsDialableMtgId(String value) {
        // Reuses the dialableMtgId constant with ScheduleRecurringParams as the scope.
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsSubject(String value) {
        // Reuses the subject constant.
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingNoteRestriction", scope = ScheduleRecurringParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleRecurringParamsMeetingNoteRestriction(WhoCanAttendEnum value) {
        // Carries WhoCanAttendEnum, as in ScheduleParams.
        return new JAXBElement<WhoCanAttendEnum>(_ScheduleParamsMeetingNoteRestriction_QNAME, WhoCanAttendEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "reocurrInterval", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsReocurrInterval(Integer value) {
        // An Integer recurrence interval, declared only for this class.
        return new JAXBElement<Integer>(_ScheduleRecurringParamsReocurrInterval_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoStartRecord", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsAutoStartRecord(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsAutoStartRecord_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPatternSet", scope = ScheduleRecurringParams.class)
    public JAXBElement<ArrayOfDayPatternEnum> createScheduleRecurringParamsDayPatternSet(ArrayOfDayPatternEnum value) {
        // Reuses the MeetingInfo dayPatternSet constant.
        return new JAXBElement<ArrayOfDayPatternEnum>(_MeetingInfoDayPatternSet_QNAME, ArrayOfDayPatternEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendInviteeListInNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendInviteeListInNotification(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendInviteeListInNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleRecurringParams.class)
    public JAXBElement<ArrayOfInvitee> createScheduleRecurringParamsInvitees(ArrayOfInvitee value) {
        // Typed ArrayOfInvitee.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publish", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsPublish(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsPublish_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleRecurringParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleRecurringParamsWhoCanAttend(WhoCanAttendEnum value) {
        // Typed WhoCanAttendEnum.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendNotificationAboutMtgs(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleRecurringParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleRecurringParamsEntryAnnouncement(AnnouncementTypeEnum value) {
        // Typed AnnouncementTypeEnum.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDAudioPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumHDAudioPorts(Integer value) {
        // An Integer port count.
        return new JAXBElement<Integer>(_ScheduleParamsNumHDAudioPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayOfTheMonth", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDayOfTheMonth(Integer value) {
        // An Integer, under the name dayOfTheMonth rather than dayOfMonth.
        return new JAXBElement<Integer>(_ScheduleRecurringParamsDayOfTheMonth_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numInstances", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumInstances(Integer value) {
        // An Integer instance count.
        return new JAXBElement<Integer>(_ScheduleRecurringParamsNumInstances_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsVideoEnabled(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsBillingCode(String value) {
        // A String.
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webExternal", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsWebExternal(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsWebExternal_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "endTimeSec", scope = ScheduleRecurringParams.class)
    public JAXBElement<Long> createScheduleRecurringParamsEndTimeSec(Long value) {
        // The only Long-typed wrapper, so callers must pass a Long rather than an Integer.
        return new JAXBElement<Long>(_ScheduleRecurringParamsEndTimeSec_QNAME, Long.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoSwitchMode", scope = ScheduleRecurringParams.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createScheduleRecurringParamsHdVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        // Typed HdVideoSwitchingModeEnum.
        return new JAXBElement<HdVideoSwitchingModeEnum>(_ScheduleParamsHdVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendMeetingChangeNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendMeetingChangeNotification(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsSendMeetingChangeNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDVideoPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsNumHDVideoPorts(Integer value) {
        // An Integer.
        return new JAXBElement<Integer>(_ScheduleParamsNumHDVideoPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplate", scope = ScheduleRecurringParams.class)
    public JAXBElement<WebTemplateTypeEnum> createScheduleRecurringParamsWebTemplate(WebTemplateTypeEnum value) {
        // Typed WebTemplateTypeEnum.
        return new JAXBElement<WebTemplateTypeEnum>(_ScheduleParamsWebTemplate_QNAME, WebTemplateTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialOnFirstCaller", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsOutdialOnFirstCaller(Boolean value) {
        // A Boolean.
        return new JAXBElement<Boolean>(_ScheduleParamsOutdialOnFirstCaller_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleRecurringParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleRecurringParamsExitAnnouncement(AnnouncementTypeEnum value) {
        // Typed AnnouncementTypeEnum.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Reuses the MeetingState videoPorts constant, as an Integer.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsVideoPorts(Integer value) {
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A String password.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsPassword(String value) {
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed SpeakerAbilityEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "defaultAbility", scope = ScheduleRecurringParams.class)
    public JAXBElement<SpeakerAbilityEnum> createScheduleRecurringParamsDefaultAbility(SpeakerAbilityEnum value) {
        return new JAXBElement<SpeakerAbilityEnum>(_ScheduleParamsDefaultAbility_QNAME, SpeakerAbilityEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A String, as in ScheduleParams.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsVideoTypeId(String value) {
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsSchedulerUserId(String value) {
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * An Integer.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDataConfClientType(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Uses the capitalised local name.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowAnyoneToView", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsFAllowAnyoneToView(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowAnyoneToView_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A Boolean.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recordMeeting", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsRecordMeeting(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsRecordMeeting_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A Boolean.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendAttachmentsInNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendAttachmentsInNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendAttachmentsInNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * An Integer that exists only in this class. The name must be kept exactly as in its constant.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "maxDaysReocurring", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsMaxDaysReocurring(Integer value) {
        return new JAXBElement<Integer>(_ScheduleRecurringParamsMaxDaysReocurring_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A String template name.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingTemplateName(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed RecurrenceTypeEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrenceType", scope = ScheduleRecurringParams.class)
    public JAXBElement<RecurrenceTypeEnum> createScheduleRecurringParamsRecurrenceType(RecurrenceTypeEnum value) {
        return new JAXBElement<RecurrenceTypeEnum>(_MeetingInfoRecurrenceType_QNAME, RecurrenceTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 6 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField6(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed EndpointQualityEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = ScheduleRecurringParams.class)
    public JAXBElement<EndpointQualityEnum> createScheduleRecurringParamsHdVideoQuality(EndpointQualityEnum value) {
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 5 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 4 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 3 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 2 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Uses the capitalised FAllowGuestOutdial name.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowGuestOutdial", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsFAllowGuestOutdial(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowGuestOutdial_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 1 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * An Integer duration.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "durationMin", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDurationMin(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsDurationMin_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 6 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField6(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 5 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 7 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 2 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 1 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 4 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Meeting slot 3 as a String.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * A Boolean.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startReservationlessWithoutMe", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsStartReservationlessWithoutMe(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsStartReservationlessWithoutMe_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * An Integer.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsLanguage(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsLanguage_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed MeetingTypeEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingType", scope = ScheduleRecurringParams.class)
    public JAXBElement<MeetingTypeEnum> createScheduleRecurringParamsMeetingType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_ScheduleParamsMeetingType_QNAME, MeetingTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed MeetingEntryModeEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleRecurringParams.class)
    public JAXBElement<MeetingEntryModeEnum> createScheduleRecurringParamsMeetingEntryMode(MeetingEntryModeEnum value) {
        return new JAXBElement<MeetingEntryModeEnum>(_ScheduleParamsMeetingEntryMode_QNAME, MeetingEntryModeEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Typed AttendPreferenceEnum.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = ScheduleRecurringParams.class)
    public JAXBElement<AttendPreferenceEnum> createScheduleRecurringParamsAttendPreference(AttendPreferenceEnum value) {
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * An Integer.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsMeetingTemplateId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Profile slot 7, the last ScheduleRecurringParams wrapper.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * The sixth title wrapper and the only scoped declaration for DateFormField.
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = DateFormField.class)
    public JAXBElement<String> createDateFormFieldTitle(String value) {
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, DateFormField.class, value);
    }

}
