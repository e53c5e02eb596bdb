package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Holds QName constants and factory methods that wrap values in JAXBElement
 * for the fault, form field and meeting info types.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Declared once under the form-field namespace and reused by every form-field scope that has a
     * "title" element, because QName equality depends only on namespace and local part.
     */
    private final static QName _FlexFormFieldTitle_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "title");
    /**
     * Shared by the text form-field factory as well. Any form-field type whose "currentValue"
     * lives in this namespace maps to the same XML element name.
     */
    private final static QName _BooleanFormFieldCurrentValue_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "currentValue");
    /**
     * FaultDetail's "errorCode" factory reuses this constant. The namespace and local name match,
     * so the element on the wire is the same whichever scoped factory builds it.
     */
    private final static QName _FaultInstanceErrorCode_QNAME = new QName("http://webservices.meetingplace.cisco.com", "errorCode");
    /**
     * Reused by the FaultDetail "detailMessage" factory, just as errorCode is. Renaming this
     * constant's local part changes both scopes.
     */
    private final static QName _FaultInstanceDetailMessage_QNAME = new QName("http://webservices.meetingplace.cisco.com", "detailMessage");
    private final static QName _FaultDetailFaultInstances_QNAME = new QName("http://webservices.meetingplace.cisco.com", "faultInstances");
    private final static QName _FaultDetailArguments_QNAME = new QName("http://webservices.meetingplace.cisco.com", "arguments");
    private final static QName _TextFormFieldMaxSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "maxSize");
    private final static QName _TextFormFieldMinSize_QNAME = new QName("http://forms.common.businesslayer.meetingplace.cisco.com", "minSize");
    private final static QName _MeetingInfoMtgStatus_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "mtgStatus");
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
    private final static QName _MeetingInfoBillingCode_QNAME = new QName("http://beans.meeting.businesslayer.meetingplace.cisco.com", "billingCode");

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "faultInstances", scope = FaultDetail.class)
    public JAXBElement<ArrayOfFaultInstance> createFaultDetailFaultInstances(ArrayOfFaultInstance value) {
        // The scope argument restricts this declaration to elements nested inside FaultDetail. A
        // "faultInstances" element found elsewhere is not bound through this method.
        return new JAXBElement<ArrayOfFaultInstance>(_FaultDetailFaultInstances_QNAME, ArrayOfFaultInstance.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "errorCode", scope = FaultDetail.class)
    public JAXBElement<String> createFaultDetailErrorCode(String value) {
        // This builds the element for FaultDetail but reuses the FaultInstance QName. That works
        // because both are "errorCode" in the webservices namespace. If either namespace changes,
        // this pairing must be split into separate constants.
        return new JAXBElement<String>(_FaultInstanceErrorCode_QNAME, String.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "arguments", scope = FaultDetail.class)
    public JAXBElement<ArrayOfString> createFaultDetailArguments(ArrayOfString value) {
        // If value is null, the JAXBElement reports isNil() as true and is written as an explicit
        // nil "arguments" element. Leaving the field itself null omits the element entirely.
        return new JAXBElement<ArrayOfString>(_FaultDetailArguments_QNAME, ArrayOfString.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservices.meetingplace.cisco.com", name = "detailMessage", scope = FaultDetail.class)
    public JAXBElement<String> createFaultDetailDetailMessage(String value) {
        // This uses the FaultInstance "detailMessage" constant for the same reason as the
        // errorCode factory: same namespace, same local name.
        return new JAXBElement<String>(_FaultInstanceDetailMessage_QNAME, String.class, FaultDetail.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "maxSize", scope = TextFormField.class)
    public JAXBElement<Integer> createTextFormFieldMaxSize(Integer value) {
        // Integer is used instead of int so that a nil value can be carried. A null value here
        // yields a nil "maxSize" element, not zero.
        return new JAXBElement<Integer>(_TextFormFieldMaxSize_QNAME, Integer.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "currentValue", scope = TextFormField.class)
    public JAXBElement<String> createTextFormFieldCurrentValue(String value) {
        // The TextFormField scope reuses the BooleanFormField QName. Both elements are
        // "currentValue" in the forms namespace, so a single constant serves both.
        return new JAXBElement<String>(_BooleanFormFieldCurrentValue_QNAME, String.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "title", scope = TextFormField.class)
    public JAXBElement<String> createTextFormFieldTitle(String value) {
        // This reuses the FlexFormField "title" QName under TextFormField scope. The declared type
        // here is String regardless of which form-field type owns the constant.
        return new JAXBElement<String>(_FlexFormFieldTitle_QNAME, String.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", name = "minSize", scope = TextFormField.class)
    public JAXBElement<Integer> createTextFormFieldMinSize(Integer value) {
        // As with maxSize, a null Integer becomes a nil "minSize" element rather than 0. Callers
        // that must omit the element should leave the field unset instead.
        return new JAXBElement<Integer>(_TextFormFieldMinSize_QNAME, Integer.class, TextFormField.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgStatus", scope = MeetingInfo.class)
    public JAXBElement<MeetingStatusEnum> createMeetingInfoMtgStatus(MeetingStatusEnum value) {
        // The declared type must match the enum class used by MeetingInfo's field. If they differ,
        // unmarshalling will not select this declaration for "mtgStatus".
        return new JAXBElement<MeetingStatusEnum>(_MeetingInfoMtgStatus_QNAME, MeetingStatusEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "password", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoPassword(String value) {
        // The string is carried as-is into the element body. A null value produces a nil element,
        // and an empty string produces an empty one. Those are two different states on the wire.
        return new JAXBElement<String>(_MeetingInfoPassword_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfParticipantState }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participants", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfParticipantState> createMeetingInfoParticipants(ArrayOfParticipantState value) {
        // The wrapper type ArrayOfParticipantState holds the list. A null value marks the whole
        // list nil, which is distinct from an empty wrapper with no entries.
        return new JAXBElement<ArrayOfParticipantState>(_MeetingInfoParticipants_QNAME, ArrayOfParticipantState.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dialableMtgId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoDialableMtgId(String value) {
        // The dialable meeting id is typed as String, not a number, so leading zeros or non-digit
        // characters pass through unchanged.
        return new JAXBElement<String>(_MeetingInfoDialableMtgId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoTypeId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoVideoTypeId(String value) {
        return new JAXBElement<String>(_MeetingInfoVideoTypeId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "schedulerUserId", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoSchedulerUserId(String value) {
        return new JAXBElement<String>(_MeetingInfoSchedulerUserId_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "subject", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoSubject(String value) {
        return new JAXBElement<String>(_MeetingInfoSubject_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantOnFloorList", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingInfoParticipantOnFloorList(ArrayOfQueueMember value) {
        // Both "participantOnFloorList" and "participantInQnAQueueList" carry ArrayOfQueueMember.
        // Only the QName tells them apart, so swapping the constants between these two methods
        // would silently exchange the lists.
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantOnFloorList_QNAME, ArrayOfQueueMember.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "participantInQnAQueueList", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfQueueMember> createMeetingInfoParticipantInQnAQueueList(ArrayOfQueueMember value) {
        // The QName here must stay distinct from the on-floor list's QName. The shared value type
        // means the compiler cannot catch a mix-up.
        return new JAXBElement<ArrayOfQueueMember>(_MeetingInfoParticipantInQnAQueueList_QNAME, ArrayOfQueueMember.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPatternSet", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfDayPatternEnum> createMeetingInfoDayPatternSet(ArrayOfDayPatternEnum value) {
        // "dayPatternSet" holds many values through ArrayOfDayPatternEnum, while "dayPattern"
        // further down holds a single DayPatternEnum. Each method must pair with its own QName.
        return new JAXBElement<ArrayOfDayPatternEnum>(_MeetingInfoDayPatternSet_QNAME, ArrayOfDayPatternEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dataConfClientType", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoDataConfClientType(Integer value) {
        // The client type is sent as a plain Integer with no range check here. Whatever number the
        // caller passes is marshalled unchanged, and null becomes nil.
        return new JAXBElement<Integer>(_MeetingInfoDataConfClientType_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfInviteeInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "invitees", scope = MeetingInfo.class)
    public JAXBElement<ArrayOfInviteeInfo> createMeetingInfoInvitees(ArrayOfInviteeInfo value) {
        // A null value gives a nil "invitees" element. Only an absent field keeps the element out
        // of the document.
        return new JAXBElement<ArrayOfInviteeInfo>(_MeetingInfoInvitees_QNAME, ArrayOfInviteeInfo.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgType", scope = MeetingInfo.class)
    public JAXBElement<MeetingTypeEnum> createMeetingInfoMtgType(MeetingTypeEnum value) {
        return new JAXBElement<MeetingTypeEnum>(_MeetingInfoMtgType_QNAME, MeetingTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "mtgCategoryId", scope = MeetingInfo.class)
    public JAXBElement<Integer> createMeetingInfoMtgCategoryId(Integer value) {
        // The category id is an Integer, so a nil element can be distinguished from a category of
        // zero.
        return new JAXBElement<Integer>(_MeetingInfoMtgCategoryId_QNAME, Integer.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "whoCanAttend", scope = MeetingInfo.class)
    public JAXBElement<WhoCanAttendEnum> createMeetingInfoWhoCanAttend(WhoCanAttendEnum value) {
        // Enum values are written using the XML names bound on WhoCanAttendEnum. A constant added
        // to the enum without such a binding cannot be matched to the schema.
        return new JAXBElement<WhoCanAttendEnum>(_MeetingInfoWhoCanAttend_QNAME, WhoCanAttendEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "videoSwitchingMode", scope = MeetingInfo.class)
    public JAXBElement<HdVideoSwitchingModeEnum> createMeetingInfoVideoSwitchingMode(HdVideoSwitchingModeEnum value) {
        // The Java type name starts with "Hd" but the element is "videoSwitchingMode". This QName,
        // not the class name, decides the element name.
        return new JAXBElement<HdVideoSwitchingModeEnum>(_MeetingInfoVideoSwitchingMode_QNAME, HdVideoSwitchingModeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DayPatternEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "dayPattern", scope = MeetingInfo.class)
    public JAXBElement<DayPatternEnum> createMeetingInfoDayPattern(DayPatternEnum value) {
        // This is the single-valued counterpart of "dayPatternSet" above. It shares the namespace
        // but uses a separate QName and value type.
        return new JAXBElement<DayPatternEnum>(_MeetingInfoDayPattern_QNAME, DayPatternEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingTemplateName", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingTemplateName(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingTemplateName_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "webTemplateType", scope = MeetingInfo.class)
    public JAXBElement<WebTemplateTypeEnum> createMeetingInfoWebTemplateType(WebTemplateTypeEnum value) {
        return new JAXBElement<WebTemplateTypeEnum>(_MeetingInfoWebTemplateType_QNAME, WebTemplateTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "entryAnnouncement", scope = MeetingInfo.class)
    public JAXBElement<AnnouncementTypeEnum> createMeetingInfoEntryAnnouncement(AnnouncementTypeEnum value) {
        // Under MeetingInfo the entry announcement is bound to AnnouncementTypeEnum. A null value
        // produces a nil element.
        return new JAXBElement<AnnouncementTypeEnum>(_MeetingInfoEntryAnnouncement_QNAME, AnnouncementTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RecurrenceTypeEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "recurrenceType", scope = MeetingInfo.class)
    public JAXBElement<RecurrenceTypeEnum> createMeetingInfoRecurrenceType(RecurrenceTypeEnum value) {
        // The recurrence type is carried as an enum value. Any bounds or combinations with
        // "dayPattern" are not enforced by this factory.
        return new JAXBElement<RecurrenceTypeEnum>(_MeetingInfoRecurrenceType_QNAME, RecurrenceTypeEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_6", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField6(String value) {
        // The numbered flex-field factories differ only in their QName. The suffix in each method
        // name must match the "_N" in the element name it declares.
        return new JAXBElement<String>(_MeetingInfoProfileFlexField6_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_5", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField5_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "hdVideoQuality", scope = MeetingInfo.class)
    public JAXBElement<EndpointQualityEnum> createMeetingInfoHdVideoQuality(EndpointQualityEnum value) {
        // "hdVideoQuality" is typed with EndpointQualityEnum rather than a video-specific enum.
        // Its values are whatever that enum binds.
        return new JAXBElement<EndpointQualityEnum>(_MeetingInfoHdVideoQuality_QNAME, EndpointQualityEnum.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_4", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField4(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField4_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_3", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField3(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField3_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_2", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField2(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField2_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "profileFlexField_1", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoProfileFlexField1(String value) {
        return new JAXBElement<String>(_MeetingInfoProfileFlexField1_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "billingCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoBillingCode(String value) {
        // The billing code passes through as an unchecked String. Null becomes nil, and an empty
        // string becomes an empty element.
        return new JAXBElement<String>(_MeetingInfoBillingCode_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "countryCode", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoCountryCode(String value) {
        // The country code is a free String at this layer. No length or format is applied before
        // marshalling.
        return new JAXBElement<String>(_MeetingInfoCountryCode_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_6", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField6(String value) {
        // The meeting flex fields follow the same numbering rule as the profile flex fields. The
        // method suffix, constant name and "_N" element name must all agree.
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField6_QNAME, String.class, MeetingInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", name = "meetingFlexField_5", scope = MeetingInfo.class)
    public JAXBElement<String> createMeetingInfoMeetingFlexField5(String value) {
        return new JAXBElement<String>(_MeetingInfoMeetingFlexField5_QNAME, String.class, MeetingInfo.class, value);
    }

}
