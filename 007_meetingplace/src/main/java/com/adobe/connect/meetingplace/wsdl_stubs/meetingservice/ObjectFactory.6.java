package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * One QName can serve every scope that shares the same namespace and local name, so
     * MeetingInfo-prefixed constants are also used for ScheduleParams. Changing one of them
     * changes the element in every scope that refers to it.
     */
    private final static QName _MeetingInfoPassword_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "password");
    private final static QName _MeetingInfoVideoTypeId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoTypeId");
    private final static QName _MeetingInfoSchedulerUserId_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "schedulerUserId");
    private final static QName _MeetingInfoDataConfClientType_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "dataConfClientType");
    private final static QName _MeetingInfoInvitees_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "invitees");
    private final static QName _MeetingInfoWhoCanAttend_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "whoCanAttend");
    private final static QName _MeetingInfoMeetingTemplateName_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "meetingTemplateName");
    private final static QName _MeetingInfoEntryAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "entryAnnouncement");
    private final static QName _MeetingInfoBillingCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "billingCode");
    private final static QName _MeetingInfoExitAnnouncement_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "exitAnnouncement");
    /**
     * These MeetingState-prefixed constants are shared with the ScheduleParams factories for
     * videoPorts and videoEnabled, so renaming them affects both.
     */
    private final static QName _MeetingStateVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoPorts");
    private final static QName _MeetingStateVideoEnabled_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "videoEnabled");
    private final static QName _ScheduleParamsAutoStartRecord_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "autoStartRecord");
    private final static QName _ScheduleParamsSendInviteeListInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendInviteeListInNotification");
    private final static QName _ScheduleParamsPublish_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "publish");
    private final static QName _ScheduleParamsSendNotificationAboutMtgs_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendNotificationAboutMtgs");
    private final static QName _ScheduleParamsNumHDAudioPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDAudioPorts");
    private final static QName _ScheduleParamsWebExternal_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webExternal");
    private final static QName _ScheduleParamsHdVideoSwitchMode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "hdVideoSwitchMode");
    private final static QName _ScheduleParamsSendMeetingChangeNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendMeetingChangeNotification");
    private final static QName _ScheduleParamsNumHDVideoPorts_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "numHDVideoPorts");
    private final static QName _ScheduleParamsWebTemplate_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "webTemplate");
    private final static QName _ScheduleParamsOutdialOnFirstCaller_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "outdialOnFirstCaller");
    private final static QName _ScheduleParamsDefaultAbility_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "defaultAbility");
    /**
     * Local names are case-sensitive and kept exactly as they appear on the wire.
     * "FAllowAnyoneToView" starts with a capital F, unlike most of its neighbours.
     */
    private final static QName _ScheduleParamsFAllowAnyoneToView_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "FAllowAnyoneToView");
    private final static QName _ScheduleParamsRecordMeeting_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "recordMeeting");
    private final static QName _ScheduleParamsSendAttachmentsInNotification_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "sendAttachmentsInNotification");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = ScheduleParams.class)
    public JAXBElement<ArrayOfInvitee> createScheduleParamsInvitees(ArrayOfInvitee value) {
        // Every factory here passes ScheduleParams.class as the scope. The element declaration
        // therefore applies only to properties of ScheduleParams, and the same local name inside
        // another type resolves through that type's own declaration.
        return new JAXBElement<ArrayOfInvitee>(_MeetingInfoInvitees_QNAME, ArrayOfInvitee.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = ScheduleParams.class)
    public JAXBElement<WhoCanAttendEnum> createScheduleParamsWhoCanAttend(WhoCanAttendEnum value) {
        // The declared type argument, WhoCanAttendEnum.class, must match the generic parameter and
        // the method's value type. JAXB uses it to pick the adapter when marshalling.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingTemplateName(String value) {
        // A null value yields an element wrapper whose content is null. An empty string yields an
        // element that is present but empty, so callers should pick whichever the receiving side
        // expects.
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsVideoPorts(Integer value) {
        // The Integer wrapper stays boxed so that null can stand for no value. A primitive int
        // could not leave the element out.
        return new JAXBElement<Integer>(_MeetingStateVideoPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoEnabled", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsVideoEnabled(Boolean value) {
        // The Boolean wrapper is boxed for the same reason: a null wrapper value differs from
        // false, and from omitting the element altogether.
        return new JAXBElement<Boolean>(_MeetingStateVideoEnabled_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "defaultAbility", scope = ScheduleParams.class)
    public JAXBElement<SpeakerAbilityEnum> createScheduleParamsDefaultAbility(SpeakerAbilityEnum value) {
        // This QName is named after ScheduleParams, so this element is not shared with MeetingInfo
        // through the constant. A new scope that needs defaultAbility can still reuse the
        // constant.
        return new JAXBElement<SpeakerAbilityEnum>(_ScheduleParamsDefaultAbility_QNAME, SpeakerAbilityEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDAudioPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsNumHDAudioPorts(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsNumHDAudioPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = ScheduleParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleParamsEntryAnnouncement(AnnouncementTypeEnum value) {
        // Entry and exit announcements share AnnouncementTypeEnum but use different QNames.
        // Swapping the constants would write each value under the other's element name.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "numHDVideoPorts", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsNumHDVideoPorts(Integer value) {
        return new JAXBElement<Integer>(_ScheduleParamsNumHDVideoPorts_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoSwitchMode", scope = ScheduleParams.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createScheduleParamsHdVideoSwitchMode(HdVideoSwitchingModeEnum value) {
        return new JAXBElement<HdVideoSwitchingModeEnum>(_ScheduleParamsHdVideoSwitchMode_QNAME, HdVideoSwitchingModeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webExternal", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsWebExternal(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsWebExternal_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsPassword(String value) {
        // The password is carried as plain String content inside the element. This factory adds no
        // encoding or masking of its own.
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendMeetingChangeNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendMeetingChangeNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendMeetingChangeNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowAnyoneToView", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsFAllowAnyoneToView(Boolean value) {
        // The method name keeps the capital F from the element name so the factory lines up with
        // the XML name.
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowAnyoneToView_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsVideoTypeId(String value) {
        // videoTypeId is declared as String even though its name ends in Id. Only string values
        // fit this element.
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsSchedulerUserId(String value) {
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendInviteeListInNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendInviteeListInNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendInviteeListInNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recordMeeting", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsRecordMeeting(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsRecordMeeting_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendAttachmentsInNotification", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendAttachmentsInNotification(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendAttachmentsInNotification_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsDataConfClientType(Integer value) {
        // dataConfClientType is typed as Integer, not as an enum, so any integer value can be
        // wrapped here.
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "autoStartRecord", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsAutoStartRecord(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsAutoStartRecord_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "sendNotificationAboutMtgs", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsSendNotificationAboutMtgs(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsSendNotificationAboutMtgs_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsBillingCode(String value) {
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "publish", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsPublish(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsPublish_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplate", scope = ScheduleParams.class)
    public JAXBElement<WebTemplateTypeEnum> createScheduleParamsWebTemplate(WebTemplateTypeEnum value) {
        return new JAXBElement<WebTemplateTypeEnum>(_ScheduleParamsWebTemplate_QNAME, WebTemplateTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "outdialOnFirstCaller", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsOutdialOnFirstCaller(Boolean value) {
        return new JAXBElement<Boolean>(_ScheduleParamsOutdialOnFirstCaller_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "exitAnnouncement", scope = ScheduleParams.class)
    public JAXBElement<AnnouncementTypeEnum> createScheduleParamsExitAnnouncement(AnnouncementTypeEnum value) {
        // This method has the same shape as the entryAnnouncement factory. Only the QName constant
        // tells the two apart.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoExitAnnouncement_QNAME, AnnouncementTypeEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField6(String value) {
        // Flex field element names contain an underscore, as in profileFlexField_6, while the Java
        // method name drops it. Keep the XML name in the annotation unchanged when renaming the
        // method.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = ScheduleParams.class)
    public JAXBElement<EndpointQualityEnum> createScheduleParamsHdVideoQuality(EndpointQualityEnum value) {
        // hdVideoQuality is bound to EndpointQualityEnum, so only that enum's constants can be
        // wrapped here.
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "FAllowGuestOutdial", scope = ScheduleParams.class)
    public JAXBElement<Boolean> createScheduleParamsFAllowGuestOutdial(Boolean value) {
        // FAllowGuestOutdial keeps the same capital-F spelling as FAllowAnyoneToView and is scoped
        // to ScheduleParams like the rest.
        return new JAXBElement<Boolean>(_ScheduleParamsFAllowGuestOutdial_QNAME, Boolean.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsProfileFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "durationMin", scope = ScheduleParams.class)
    public JAXBElement<Integer> createScheduleParamsDurationMin(Integer value) {
        // durationMin is an Integer, and the name suggests minutes. No range is checked here:
        // zero, negative and null values are all wrapped unchanged.
        return new JAXBElement<Integer>(_ScheduleParamsDurationMin_QNAME, Integer.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField6(String value) {
        // The meetingFlexField factories are declared in the order 6, 5, 7, 2. JAXB looks
        // declarations up by name, so the order of methods in this class has no effect.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_7", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField7(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField7_QNAME, String.class, ScheduleParams.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_2", scope = ScheduleParams.class)
    public JAXBElement<String> createScheduleParamsMeetingFlexField2(String value) {
        // Every method in this registry only builds a wrapper. None of them checks, copies or
        // changes the value passed in.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField2_QNAME, String.class, ScheduleParams.class, value);
    }

}
