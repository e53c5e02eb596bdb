package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {


    /**
     * The QName constants are the exact wire names: the namespace URI and local part must match
     * the schema character for character, or marshalled elements are ignored or rejected by the
     * service. The prefix in each constant name (MeetingInfo, ScheduleParams, ...) only records
     * which class first used it. The same QName is reused by every scope that has an element with
     * that namespace and local name.
     */
    private final static QName _MeetingInfoPassword_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "password");
    private final static QName _MeetingInfoVideoTypeId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoTypeId");
    private final static QName _MeetingInfoSchedulerUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "schedulerUserId");
    private final static QName _MeetingInfoDataConfClientType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dataConfClientType");
    private final static QName _MeetingInfoMeetingTemplateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateName");
    private final static QName _MeetingInfoRecurrenceType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recurrenceType");
    private final static QName _MeetingInfoProfileFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_6");
    private final static QName _MeetingInfoProfileFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_5");
    private final static QName _MeetingInfoHdVideoQuality_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoQuality");
    private final static QName _MeetingInfoProfileFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_4");
    private final static QName _MeetingInfoProfileFlexField3_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_3");
    private final static QName _MeetingInfoProfileFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_2");
    private final static QName _MeetingInfoProfileFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "profileFlexField_1");
    private final static QName _MeetingInfoMeetingFlexField6_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_6");
    private final static QName _MeetingInfoMeetingFlexField5_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_5");
    private final static QName _MeetingInfoMeetingFlexField7_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_7");
    private final static QName _MeetingInfoMeetingFlexField2_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_2");
    private final static QName _MeetingInfoMeetingFlexField1_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_1");
    private final static QName _MeetingInfoMeetingFlexField4_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingFlexField_4");
    /**
     * Reused below under ScheduleRecurringParams scope even though the constant is named for
     * MeetingState. Namespace and local part are identical, so one QName instance serves both
     * scopes.
     */
    private final static QName _MeetingStateVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoPorts");
    /**
     * Shared by several scopes. Changing this string renames the element for every factory method
     * that references it, not just one class.
     */
    private final static QName _ScheduleParamsDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "defaultAbility");
    /**
     * The leading capital F is part of the element name; JAXB matching is case-sensitive, so it
     * must stay as written.
     */
    private final static QName _ScheduleParamsFAllowAnyoneToView_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowAnyoneToView");
    private final static QName _ScheduleParamsRecordMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recordMeeting");
    private final static QName _ScheduleParamsSendAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendAttachmentsInNotification");
    private final static QName _ScheduleParamsFAllowGuestOutdial_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowGuestOutdial");
    private final static QName _ScheduleParamsDurationMin_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "durationMin");
    /**
     * The spelling "Reocurring" is the schema's element name and must be kept; a corrected
     * spelling would no longer match incoming or outgoing XML.
     */
    private final static QName _ScheduleRecurringParamsMaxDaysReocurring_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "maxDaysReocurring");

    /**
     * Scope restricts this declaration to the videoPorts property of ScheduleRecurringParams. The
     * same local name in another scope maps through its own method. A call with a null value still
     * yields an element, which JAXB marshals as nil (xsi:nil="true"). A property that holds null
     * instead of a JAXBElement is omitted altogether.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsVideoPorts(Integer value) {
        // Argument order is name, declared type, scope, value. The declared type must agree with
        // the generic parameter and with the @XmlElementDecl return type, or the runtime fails
        // when building the context.
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * The password travels as plain element text inside whatever message wraps
     * ScheduleRecurringParams. This factory does no encoding of its own.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsPassword(String value) {
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Enum-typed elements marshal through the enum's own XML value mapping. A value not in
     * SpeakerAbilityEnum cannot be represented here, and unknown values in incoming XML fail to
     * bind to a constant.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "defaultAbility", scope = ScheduleRecurringParams.class)
    public JAXBElement<SpeakerAbilityEnum> createScheduleRecurringParamsDefaultAbility(SpeakerAbilityEnum value) {
        return new JAXBElement<SpeakerAbilityEnum>(_ScheduleParamsDefaultAbility_QNAME, SpeakerAbilityEnum.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsVideoTypeId(String value) {
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsSchedulerUserId(String value) {
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDataConfClientType(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Boolean is boxed so that null is possible. With a null value the element is sent as nil,
     * which differs from sending false.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowAnyoneToView", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsFAllowAnyoneToView(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowAnyoneToView_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recordMeeting", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsRecordMeeting(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsRecordMeeting_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendAttachmentsInNotification", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsSendAttachmentsInNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendAttachmentsInNotification_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Integer is boxed for the same reason: a null value gives a nil element, not 0.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "maxDaysReocurring", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsMaxDaysReocurring(Integer value) {
        return new JAXBElement<Integer>(_ScheduleRecurringParamsMaxDaysReocurring_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingTemplateName(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Uses the MeetingInfo QName because the local name "recurrenceType" and namespace are the
     * same in both scopes. The scope argument is what ties it to ScheduleRecurringParams.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrenceType", scope = ScheduleRecurringParams.class)
    public JAXBElement<RecurrenceTypeEnum> createScheduleRecurringParamsRecurrenceType(RecurrenceTypeEnum value) {
        return new JAXBElement<RecurrenceTypeEnum>(_MeetingInfoRecurrenceType_QNAME, RecurrenceTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField6(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = ScheduleRecurringParams.class)
    public JAXBElement<EndpointQualityEnum> createScheduleRecurringParamsHdVideoQuality(EndpointQualityEnum value) {
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowGuestOutdial", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsFAllowGuestOutdial(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowGuestOutdial_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * durationMin is sent as a plain integer, so any unit conversion must happen before the call.
     * For example, a 90-minute meeting is passed as 90.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "durationMin", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsDurationMin(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsDurationMin_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField6(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_1", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField1_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_4", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField4_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_3", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsMeetingFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField3_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * Referenced constants carry the ScheduleParams prefix; as with the others, only the namespace
     * and local name matter for the wire form.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "startReservationlessWithoutMe", scope = ScheduleRecurringParams.class)
    public JAXBElement<Boolean> createScheduleRecurringParamsStartReservationlessWithoutMe(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsStartReservationlessWithoutMe_QNAME, Boolean.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "language", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsLanguage(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsLanguage_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingType", scope = ScheduleRecurringParams.class)
    public JAXBElement<MeetingTypeEnum> createScheduleRecurringParamsMeetingType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_ScheduleParamsMeetingType_QNAME, MeetingTypeEnum.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingEntryMode", scope = ScheduleRecurringParams.class)
    public JAXBElement<MeetingEntryModeEnum> createScheduleRecurringParamsMeetingEntryMode(MeetingEntryModeEnum value) {
        return new JAXBElement<MeetingEntryModeEnum>(_ScheduleParamsMeetingEntryMode_QNAME, MeetingEntryModeEnum.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "attendPreference", scope = ScheduleRecurringParams.class)
    public JAXBElement<AttendPreferenceEnum> createScheduleRecurringParamsAttendPreference(AttendPreferenceEnum value) {
        return new JAXBElement<AttendPreferenceEnum>(_MeetingInfoAttendPreference_QNAME, AttendPreferenceEnum.class, ScheduleRecurringParams.class, value);
    }

    /**
     * meetingTemplateId is an Integer element, while meetingTemplateName above is a String
     * element. Both are separate declarations and can be set independently.
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateId", scope = ScheduleRecurringParams.class)
    public JAXBElement<Integer> createScheduleRecurringParamsMeetingTemplateId(Integer value) {
        return new JAXBElement<Integer>(_MeetingInfoMeetingTemplateId_QNAME, Integer.class, ScheduleRecurringParams.class, value);
    }

    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_7", scope = ScheduleRecurringParams.class)
    public JAXBElement<String> createScheduleRecurringParamsProfileFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField7_QNAME, String.class, ScheduleRecurringParams.class, value);
    }

    /**
     * The only declaration here in the forms.common namespace rather than the meeting beans
     * namespace. The title element of DateFormField therefore must carry this other namespace URI
     * to bind.
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = DateFormField.class)
    public JAXBElement<String> createDateFormFieldTitle(String value) {
        // The constant is shared with FlexFormField's title. Scope DateFormField picks the owning
        // property; the QName itself is identical for both.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, DateFormField.class, value);
    }

}
