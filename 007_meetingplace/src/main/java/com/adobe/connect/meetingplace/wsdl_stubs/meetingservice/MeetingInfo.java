package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binds this class through its fields, not its accessors, because of XmlAccessType.FIELD.
 * Renaming a field therefore changes the binding unless the XML name is pinned by an annotation.
 * Logic added to a getter or setter is skipped during marshalling and unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MeetingInfo", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "hdVideoSwitchMode",
    "nOccurrencesInChain",
    "uMtgId",
    "actualDurationMin",
    "actualNumberOfParticipants",
    "actualNumberOfVideoParticipants",
    "actualNumberOfWebParticipants",
    "actualStartTime",
    "allowGuestOutdial",
    "attendPreference",
    "autoDistributeAtt",
    "autoStartRecord",
    "billingCode",
    "countryCode",
    "ctaLink",
    "dataConfClientType",
    "dayOfMonth",
    "dayPattern",
    "dayPatternSet",
    "deleted",
    "dialableMtgId",
    "durationMin",
    "endOfMeeting",
    "entryAnnouncement",
    "exitAnnouncement",
    "external",
    "hasAttachments",
    "hasRecordings",
    "hdVideoQuality",
    "invitees",
    "language",
    "languageCode",
    "locked",
    "maxDaysReocurring",
    "meetingFlexField1",
    "meetingFlexField2",
    "meetingFlexField3",
    "meetingFlexField4",
    "meetingFlexField5",
    "meetingFlexField6",
    "meetingFlexField7",
    "meetingPurgeTime",
    "meetingTemplateId",
    "meetingTemplateName",
    "mtgCategoryId",
    "mtgCategoryName",
    "mtgEntryMode",
    "mtgExtension",
    "mtgStatus",
    "mtgType",
    "outdialOnFirstCaller",
    "participantInQnAQueueList",
    "participantOnFloorList",
    "participants",
    "password",
    "passwordRequired",
    "profileFlexField1",
    "profileFlexField2",
    "profileFlexField3",
    "profileFlexField4",
    "profileFlexField5",
    "profileFlexField6",
    "profileFlexField7",
    "publish",
    "qnaEnabled",
    "recordConference",
    "recorded",
    "recording",
    "recurrenceType",
    "reocurrenceInterval",
    "reservationlessMtgOrganizerArrived",
    "reservationlessMtgStarterId",
    "scheduledHDAudioPorts",
    "scheduledHDVideoPorts",
    "scheduledVideoPorts",
    "scheduledVoicePorts",
    "scheduledWebPorts",
    "schedulerProfileId",
    "schedulerUserId",
    "sendInviteListWithNot",
    "sendNotAboutMtgChanges",
    "sendNotAboutMtgs",
    "startTime",
    "subject",
    "uniqueMeetingId",
    "uniqueSchedulerId",
    "videoEnabled",
    "videoSwitchingMode",
    "videoTypeId",
    "voiceRecordingsPurgeTime",
    "webTemplateType",
    "whoCanAttend"
})
public class MeetingInfo {

    // The XML element name "HDVideoSwitchMode" differs in case from the field, so the mapping
    // rests on this annotation rather than the field name. The accessors follow the XML casing
    // (getHDVideoSwitchMode), not the field casing.
    @XmlElementRef(name = "HDVideoSwitchMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<HdVideoSwitchingModeEnum> hdVideoSwitchMode;
    // The explicit name keeps the leading capital "N" of the XML element. Without it the element
    // would take the field name "nOccurrencesInChain" and no longer match incoming documents.
    @XmlElement(name = "NOccurrencesInChain")
    protected Integer nOccurrencesInChain;
    // Same as above: the XML element is "UMtgId" with a capital U, while the field begins in lower
    // case.
    @XmlElement(name = "UMtgId")
    protected Integer uMtgId;
    // Plain wrapper fields like this one map to an element named after the field. A null value
    // means the element was absent on input and is left out on output. Because the type is Integer
    // rather than int, a missing count reads as null and not as 0, so callers unboxing it must
    // handle null.
    protected Integer actualDurationMin;
    protected Integer actualNumberOfParticipants;
    protected Integer actualNumberOfVideoParticipants;
    protected Integer actualNumberOfWebParticipants;
    // XmlSchemaType("dateTime") makes this value marshal as xs:dateTime. XMLGregorianCalendar
    // keeps whatever timezone the document carried, and fields with an undefined timezone stay
    // undefined. Comparing two of these values, or converting one to a Date, depends on that.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar actualStartTime;
    // Boolean wrappers allow three states: true, false, and null for an absent element. Unboxing
    // into a primitive boolean throws NullPointerException when the element was absent.
    protected Boolean allowGuestOutdial;
    // Enum values wrapped in JAXBElement are read from the XML text through the enum's own
    // binding. Text that matches no constant does not produce a valid constant here.
    @XmlElementRef(name = "attendPreference", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AttendPreferenceEnum> attendPreference;
    protected Boolean autoDistributeAtt;
    protected Boolean autoStartRecord;
    @XmlElementRef(name = "billingCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> billingCode;
    @XmlElementRef(name = "countryCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> countryCode;
    @XmlElementRef(name = "ctaLink", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ctaLink;
    @XmlElementRef(name = "dataConfClientType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> dataConfClientType;
    @XmlElementRef(name = "dayOfMonth", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> dayOfMonth;
    @XmlElementRef(name = "dayPattern", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<DayPatternEnum> dayPattern;
    // The day pattern travels both as a single value (dayPattern) and as a set (dayPatternSet).
    // These are separate elements, and nothing in this class keeps them consistent with each
    // other.
    @XmlElementRef(name = "dayPatternSet", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfDayPatternEnum> dayPatternSet;
    protected Boolean deleted;
    @XmlElementRef(name = "dialableMtgId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialableMtgId;
    protected Integer durationMin;
    protected Boolean endOfMeeting;
    @XmlElementRef(name = "entryAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> entryAnnouncement;
    @XmlElementRef(name = "exitAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> exitAnnouncement;
    protected Boolean external;
    protected Boolean hasAttachments;
    protected Boolean hasRecordings;
    @XmlElementRef(name = "hdVideoQuality", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<EndpointQualityEnum> hdVideoQuality;
    @XmlElementRef(name = "invitees", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfInviteeInfo> invitees;
    protected Integer language;
    @XmlElementRef(name = "languageCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> languageCode;
    protected Boolean locked;
    protected Integer maxDaysReocurring;
    // The XML element carries an underscore ("meetingFlexField_1") that the field name drops. The
    // mapping comes only from this annotation, and the same holds for meetingFlexField_2 through
    // _7.
    @XmlElementRef(name = "meetingFlexField_1", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField1;
    @XmlElementRef(name = "meetingFlexField_2", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField2;
    @XmlElementRef(name = "meetingFlexField_3", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField3;
    @XmlElementRef(name = "meetingFlexField_4", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField4;
    @XmlElementRef(name = "meetingFlexField_5", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField5;
    @XmlElementRef(name = "meetingFlexField_6", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField6;
    @XmlElementRef(name = "meetingFlexField_7", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingFlexField7;
    // meetingPurgeTime and voiceRecordingsPurgeTime are plain dateTime elements. A null value
    // leaves the element out of the output.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar meetingPurgeTime;
    @XmlElementRef(name = "meetingTemplateId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> meetingTemplateId;
    @XmlElementRef(name = "meetingTemplateName", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingTemplateName;
    @XmlElementRef(name = "mtgCategoryId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> mtgCategoryId;
    @XmlElementRef(name = "mtgCategoryName", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> mtgCategoryName;
    @XmlElementRef(name = "mtgEntryMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingEntryModeEnum> mtgEntryMode;
    protected Boolean mtgExtension;
    @XmlElementRef(name = "mtgStatus", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingStatusEnum> mtgStatus;
    @XmlElementRef(name = "mtgType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingTypeEnum> mtgType;
    protected Boolean outdialOnFirstCaller;
    // participantInQnAQueueList and participantOnFloorList share the element type
    // ArrayOfQueueMember but are separate elements. Setting one does not affect the other.
    @XmlElementRef(name = "participantInQnAQueueList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfQueueMember> participantInQnAQueueList;
    @XmlElementRef(name = "participantOnFloorList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfQueueMember> participantOnFloorList;
    @XmlElementRef(name = "participants", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfParticipantState> participants;
    // The value is held and returned as is, with no transformation. It is written out whenever the
    // field is non-null.
    @XmlElementRef(name = "password", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    protected Boolean passwordRequired;
    // As with the meeting flex fields, the XML name keeps the underscore ("profileFlexField_1"),
    // and so do _2 through _7 below.
    @XmlElementRef(name = "profileFlexField_1", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField1;
    @XmlElementRef(name = "profileFlexField_2", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField2;
    @XmlElementRef(name = "profileFlexField_3", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField3;
    @XmlElementRef(name = "profileFlexField_4", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField4;
    @XmlElementRef(name = "profileFlexField_5", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField5;
    @XmlElementRef(name = "profileFlexField_6", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField6;
    @XmlElementRef(name = "profileFlexField_7", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> profileFlexField7;
    protected Boolean publish;
    protected Boolean qnaEnabled;
    protected Boolean recordConference;
    protected Boolean recorded;
    protected Boolean recording;
    @XmlElementRef(name = "recurrenceType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<RecurrenceTypeEnum> recurrenceType;
    protected Integer reocurrenceInterval;
    protected Boolean reservationlessMtgOrganizerArrived;
    protected Integer reservationlessMtgStarterId;
    protected Integer scheduledHDAudioPorts;
    protected Integer scheduledHDVideoPorts;
    protected Integer scheduledVideoPorts;
    protected Integer scheduledVoicePorts;
    protected Integer scheduledWebPorts;
    protected Integer schedulerProfileId;
    @XmlElementRef(name = "schedulerUserId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> schedulerUserId;
    protected Boolean sendInviteListWithNot;
    protected Boolean sendNotAboutMtgChanges;
    protected Boolean sendNotAboutMtgs;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    @XmlElementRef(name = "subject", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subject;
    protected Integer uniqueMeetingId;
    protected Integer uniqueSchedulerId;
    protected Boolean videoEnabled;
    // videoSwitchingMode uses the same enum type as hdVideoSwitchMode but binds to a different
    // element, "videoSwitchingMode". The two fields are independent, and neither is derived from
    // the other.
    @XmlElementRef(name = "videoSwitchingMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<HdVideoSwitchingModeEnum> videoSwitchingMode;
    @XmlElementRef(name = "videoTypeId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> videoTypeId;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar voiceRecordingsPurgeTime;
    @XmlElementRef(name = "webTemplateType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WebTemplateTypeEnum> webTemplateType;
    @XmlElementRef(name = "whoCanAttend", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WhoCanAttendEnum> whoCanAttend;

    /**
     * Gets the value of the hdVideoSwitchMode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}
     *     
     */
    public JAXBElement<HdVideoSwitchingModeEnum> getHDVideoSwitchMode() {
        // The stored reference is returned directly. Changes made through the returned
        // JAXBElement, or through its value, are visible in this object.
        return hdVideoSwitchMode;
    }

    /**
     * Sets the value of the hdVideoSwitchMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}
     *     
     */
    public void setHDVideoSwitchMode(JAXBElement<HdVideoSwitchingModeEnum> value) {
        // null is accepted and removes the element from the output. Passing a JAXBElement with a
        // nil value instead writes xsi:nil.
        this.hdVideoSwitchMode = value;
    }

    /**
     * Gets the value of the nOccurrencesInChain property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getNOccurrencesInChain() {
        return nOccurrencesInChain;
    }

    /**
     * Sets the value of the nOccurrencesInChain property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setNOccurrencesInChain(Integer value) {
        this.nOccurrencesInChain = value;
    }

    /**
     * Gets the value of the uMtgId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUMtgId() {
        return uMtgId;
    }

    /**
     * Sets the value of the uMtgId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUMtgId(Integer value) {
        this.uMtgId = value;
    }

    /**
     * Gets the value of the actualDurationMin property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getActualDurationMin() {
        return actualDurationMin;
    }

    /**
     * Sets the value of the actualDurationMin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setActualDurationMin(Integer value) {
        this.actualDurationMin = value;
    }

    /**
     * Gets the value of the actualNumberOfParticipants property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getActualNumberOfParticipants() {
        return actualNumberOfParticipants;
    }

    /**
     * Sets the value of the actualNumberOfParticipants property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setActualNumberOfParticipants(Integer value) {
        this.actualNumberOfParticipants = value;
    }

    /**
     * Gets the value of the actualNumberOfVideoParticipants property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getActualNumberOfVideoParticipants() {
        return actualNumberOfVideoParticipants;
    }

    /**
     * Sets the value of the actualNumberOfVideoParticipants property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setActualNumberOfVideoParticipants(Integer value) {
        this.actualNumberOfVideoParticipants = value;
    }

    /**
     * Gets the value of the actualNumberOfWebParticipants property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getActualNumberOfWebParticipants() {
        return actualNumberOfWebParticipants;
    }

    /**
     * Sets the value of the actualNumberOfWebParticipants property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setActualNumberOfWebParticipants(Integer value) {
        this.actualNumberOfWebParticipants = value;
    }

    /**
     * Gets the value of the actualStartTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getActualStartTime() {
        return actualStartTime;
    }

    /**
     * Sets the value of the actualStartTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setActualStartTime(XMLGregorianCalendar value) {
        this.actualStartTime = value;
    }

    /**
     * Gets the value of the allowGuestOutdial property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAllowGuestOutdial() {
        // Boolean accessors here use the "is" prefix with a wrapper Boolean return type. JavaBeans
        // introspection recognizes "is" only for primitive boolean, so bean-based tools may not
        // see these as readable properties. JAXB itself is unaffected because it binds fields.
        return allowGuestOutdial;
    }

    /**
     * Sets the value of the allowGuestOutdial property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllowGuestOutdial(Boolean value) {
        this.allowGuestOutdial = value;
    }

    /**
     * Gets the value of the attendPreference property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link AttendPreferenceEnum }{@code >}
     *     
     */
    public JAXBElement<AttendPreferenceEnum> getAttendPreference() {
        return attendPreference;
    }

    /**
     * Sets the value of the attendPreference property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link AttendPreferenceEnum }{@code >}
     *     
     */
    public void setAttendPreference(JAXBElement<AttendPreferenceEnum> value) {
        this.attendPreference = value;
    }

    /**
     * Gets the value of the autoDistributeAtt property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoDistributeAtt() {
        return autoDistributeAtt;
    }

    /**
     * Sets the value of the autoDistributeAtt property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoDistributeAtt(Boolean value) {
        this.autoDistributeAtt = value;
    }

    /**
     * Gets the value of the autoStartRecord property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoStartRecord() {
        return autoStartRecord;
    }

    /**
     * Sets the value of the autoStartRecord property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoStartRecord(Boolean value) {
        this.autoStartRecord = value;
    }

    /**
     * Gets the value of the billingCode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getBillingCode() {
        return billingCode;
    }

    /**
     * Sets the value of the billingCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setBillingCode(JAXBElement<String> value) {
        this.billingCode = value;
    }

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCountryCode(JAXBElement<String> value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the ctaLink property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCtaLink() {
        return ctaLink;
    }

    /**
     * Sets the value of the ctaLink property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCtaLink(JAXBElement<String> value) {
        this.ctaLink = value;
    }

    /**
     * Gets the value of the dataConfClientType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getDataConfClientType() {
        return dataConfClientType;
    }

    /**
     * Sets the value of the dataConfClientType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setDataConfClientType(JAXBElement<Integer> value) {
        this.dataConfClientType = value;
    }

    /**
     * Gets the value of the dayOfMonth property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Sets the value of the dayOfMonth property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setDayOfMonth(JAXBElement<Integer> value) {
        this.dayOfMonth = value;
    }

    /**
     * Gets the value of the dayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link DayPatternEnum }{@code >}
     *     
     */
    public JAXBElement<DayPatternEnum> getDayPattern() {
        return dayPattern;
    }

    /**
     * Sets the value of the dayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link DayPatternEnum }{@code >}
     *     
     */
    public void setDayPattern(JAXBElement<DayPatternEnum> value) {
        this.dayPattern = value;
    }

    /**
     * Gets the value of the dayPatternSet property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}
     *     
     */
    public JAXBElement<ArrayOfDayPatternEnum> getDayPatternSet() {
        return dayPatternSet;
    }

    /**
     * Sets the value of the dayPatternSet property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfDayPatternEnum }{@code >}
     *     
     */
    public void setDayPatternSet(JAXBElement<ArrayOfDayPatternEnum> value) {
        this.dayPatternSet = value;
    }

    /**
     * Gets the value of the deleted property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDeleted() {
        return deleted;
    }

    /**
     * Sets the value of the deleted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDeleted(Boolean value) {
        this.deleted = value;
    }

    /**
     * Gets the value of the dialableMtgId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDialableMtgId() {
        return dialableMtgId;
    }

    /**
     * Sets the value of the dialableMtgId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDialableMtgId(JAXBElement<String> value) {
        this.dialableMtgId = value;
    }

    /**
     * Gets the value of the durationMin property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDurationMin() {
        return durationMin;
    }

    /**
     * Sets the value of the durationMin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDurationMin(Integer value) {
        this.durationMin = value;
    }

    /**
     * Gets the value of the endOfMeeting property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEndOfMeeting() {
        return endOfMeeting;
    }

    /**
     * Sets the value of the endOfMeeting property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEndOfMeeting(Boolean value) {
        this.endOfMeeting = value;
    }

    /**
     * Gets the value of the entryAnnouncement property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}
     *     
     */
    public JAXBElement<AnnouncementTypeEnum> getEntryAnnouncement() {
        return entryAnnouncement;
    }

    /**
     * Sets the value of the entryAnnouncement property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}
     *     
     */
    public void setEntryAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.entryAnnouncement = value;
    }

    /**
     * Gets the value of the exitAnnouncement property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}
     *     
     */
    public JAXBElement<AnnouncementTypeEnum> getExitAnnouncement() {
        return exitAnnouncement;
    }

    /**
     * Sets the value of the exitAnnouncement property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link AnnouncementTypeEnum }{@code >}
     *     
     */
    public void setExitAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.exitAnnouncement = value;
    }

    /**
     * Gets the value of the external property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isExternal() {
        return external;
    }

    /**
     * Sets the value of the external property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExternal(Boolean value) {
        this.external = value;
    }

    /**
     * Gets the value of the hasAttachments property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHasAttachments() {
        return hasAttachments;
    }

    /**
     * Sets the value of the hasAttachments property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHasAttachments(Boolean value) {
        this.hasAttachments = value;
    }

    /**
     * Gets the value of the hasRecordings property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isHasRecordings() {
        return hasRecordings;
    }

    /**
     * Sets the value of the hasRecordings property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHasRecordings(Boolean value) {
        this.hasRecordings = value;
    }

    /**
     * Gets the value of the hdVideoQuality property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}
     *     
     */
    public JAXBElement<EndpointQualityEnum> getHdVideoQuality() {
        return hdVideoQuality;
    }

    /**
     * Sets the value of the hdVideoQuality property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link EndpointQualityEnum }{@code >}
     *     
     */
    public void setHdVideoQuality(JAXBElement<EndpointQualityEnum> value) {
        this.hdVideoQuality = value;
    }

    /**
     * Gets the value of the invitees property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfInviteeInfo }{@code >}
     *     
     */
    public JAXBElement<ArrayOfInviteeInfo> getInvitees() {
        return invitees;
    }

    /**
     * Sets the value of the invitees property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfInviteeInfo }{@code >}
     *     
     */
    public void setInvitees(JAXBElement<ArrayOfInviteeInfo> value) {
        this.invitees = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLanguage(Integer value) {
        this.language = value;
    }

    /**
     * Gets the value of the languageCode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the value of the languageCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setLanguageCode(JAXBElement<String> value) {
        this.languageCode = value;
    }

    /**
     * Gets the value of the locked property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isLocked() {
        return locked;
    }

    /**
     * Sets the value of the locked property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLocked(Boolean value) {
        this.locked = value;
    }

    /**
     * Gets the value of the maxDaysReocurring property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxDaysReocurring() {
        return maxDaysReocurring;
    }

    /**
     * Sets the value of the maxDaysReocurring property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxDaysReocurring(Integer value) {
        this.maxDaysReocurring = value;
    }

    /**
     * Gets the value of the meetingFlexField1 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField1() {
        return meetingFlexField1;
    }

    /**
     * Sets the value of the meetingFlexField1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField1(JAXBElement<String> value) {
        this.meetingFlexField1 = value;
    }

    /**
     * Gets the value of the meetingFlexField2 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField2() {
        return meetingFlexField2;
    }

    /**
     * Sets the value of the meetingFlexField2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField2(JAXBElement<String> value) {
        this.meetingFlexField2 = value;
    }

    /**
     * Gets the value of the meetingFlexField3 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField3() {
        return meetingFlexField3;
    }

    /**
     * Sets the value of the meetingFlexField3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField3(JAXBElement<String> value) {
        this.meetingFlexField3 = value;
    }

    /**
     * Gets the value of the meetingFlexField4 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField4() {
        return meetingFlexField4;
    }

    /**
     * Sets the value of the meetingFlexField4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField4(JAXBElement<String> value) {
        this.meetingFlexField4 = value;
    }

    /**
     * Gets the value of the meetingFlexField5 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField5() {
        return meetingFlexField5;
    }

    /**
     * Sets the value of the meetingFlexField5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField5(JAXBElement<String> value) {
        this.meetingFlexField5 = value;
    }

    /**
     * Gets the value of the meetingFlexField6 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField6() {
        return meetingFlexField6;
    }

    /**
     * Sets the value of the meetingFlexField6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField6(JAXBElement<String> value) {
        this.meetingFlexField6 = value;
    }

    /**
     * Gets the value of the meetingFlexField7 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingFlexField7() {
        return meetingFlexField7;
    }

    /**
     * Sets the value of the meetingFlexField7 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingFlexField7(JAXBElement<String> value) {
        this.meetingFlexField7 = value;
    }

    /**
     * Gets the value of the meetingPurgeTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getMeetingPurgeTime() {
        return meetingPurgeTime;
    }

    /**
     * Sets the value of the meetingPurgeTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setMeetingPurgeTime(XMLGregorianCalendar value) {
        this.meetingPurgeTime = value;
    }

    /**
     * Gets the value of the meetingTemplateId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getMeetingTemplateId() {
        return meetingTemplateId;
    }

    /**
     * Sets the value of the meetingTemplateId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setMeetingTemplateId(JAXBElement<Integer> value) {
        this.meetingTemplateId = value;
    }

    /**
     * Gets the value of the meetingTemplateName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMeetingTemplateName() {
        return meetingTemplateName;
    }

    /**
     * Sets the value of the meetingTemplateName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMeetingTemplateName(JAXBElement<String> value) {
        this.meetingTemplateName = value;
    }

    /**
     * Gets the value of the mtgCategoryId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getMtgCategoryId() {
        return mtgCategoryId;
    }

    /**
     * Sets the value of the mtgCategoryId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setMtgCategoryId(JAXBElement<Integer> value) {
        this.mtgCategoryId = value;
    }

    /**
     * Gets the value of the mtgCategoryName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getMtgCategoryName() {
        return mtgCategoryName;
    }

    /**
     * Sets the value of the mtgCategoryName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setMtgCategoryName(JAXBElement<String> value) {
        this.mtgCategoryName = value;
    }

    /**
     * Gets the value of the mtgEntryMode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingEntryModeEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingEntryModeEnum> getMtgEntryMode() {
        return mtgEntryMode;
    }

    /**
     * Sets the value of the mtgEntryMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MeetingEntryModeEnum }{@code >}
     *     
     */
    public void setMtgEntryMode(JAXBElement<MeetingEntryModeEnum> value) {
        this.mtgEntryMode = value;
    }

    /**
     * Gets the value of the mtgExtension property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMtgExtension() {
        return mtgExtension;
    }

    /**
     * Sets the value of the mtgExtension property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMtgExtension(Boolean value) {
        this.mtgExtension = value;
    }

    /**
     * Gets the value of the mtgStatus property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingStatusEnum> getMtgStatus() {
        return mtgStatus;
    }

    /**
     * Sets the value of the mtgStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     *     
     */
    public void setMtgStatus(JAXBElement<MeetingStatusEnum> value) {
        this.mtgStatus = value;
    }

    /**
     * Gets the value of the mtgType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingTypeEnum> getMtgType() {
        return mtgType;
    }

    /**
     * Sets the value of the mtgType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     *     
     */
    public void setMtgType(JAXBElement<MeetingTypeEnum> value) {
        this.mtgType = value;
    }

    /**
     * Gets the value of the outdialOnFirstCaller property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isOutdialOnFirstCaller() {
        return outdialOnFirstCaller;
    }

    /**
     * Sets the value of the outdialOnFirstCaller property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOutdialOnFirstCaller(Boolean value) {
        this.outdialOnFirstCaller = value;
    }

    /**
     * Gets the value of the participantInQnAQueueList property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}
     *     
     */
    public JAXBElement<ArrayOfQueueMember> getParticipantInQnAQueueList() {
        return participantInQnAQueueList;
    }

    /**
     * Sets the value of the participantInQnAQueueList property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}
     *     
     */
    public void setParticipantInQnAQueueList(JAXBElement<ArrayOfQueueMember> value) {
        this.participantInQnAQueueList = value;
    }

    /**
     * Gets the value of the participantOnFloorList property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}
     *     
     */
    public JAXBElement<ArrayOfQueueMember> getParticipantOnFloorList() {
        return participantOnFloorList;
    }

    /**
     * Sets the value of the participantOnFloorList property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfQueueMember }{@code >}
     *     
     */
    public void setParticipantOnFloorList(JAXBElement<ArrayOfQueueMember> value) {
        this.participantOnFloorList = value;
    }

    /**
     * Gets the value of the participants property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfParticipantState }{@code >}
     *     
     */
    public JAXBElement<ArrayOfParticipantState> getParticipants() {
        // The JAXBElement holds the whole ArrayOfParticipantState container. The returned object
        // is shared with this instance, not a copy.
        return participants;
    }

    /**
     * Sets the value of the participants property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfParticipantState }{@code >}
     *     
     */
    public void setParticipants(JAXBElement<ArrayOfParticipantState> value) {
        this.participants = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPassword(JAXBElement<String> value) {
        this.password = value;
    }

    /**
     * Gets the value of the passwordRequired property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * Sets the value of the passwordRequired property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPasswordRequired(Boolean value) {
        this.passwordRequired = value;
    }

    /**
     * Gets the value of the profileFlexField1 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField1() {
        return profileFlexField1;
    }

    /**
     * Sets the value of the profileFlexField1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField1(JAXBElement<String> value) {
        this.profileFlexField1 = value;
    }

    /**
     * Gets the value of the profileFlexField2 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField2() {
        return profileFlexField2;
    }

    /**
     * Sets the value of the profileFlexField2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField2(JAXBElement<String> value) {
        this.profileFlexField2 = value;
    }

    /**
     * Gets the value of the profileFlexField3 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField3() {
        return profileFlexField3;
    }

    /**
     * Sets the value of the profileFlexField3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField3(JAXBElement<String> value) {
        this.profileFlexField3 = value;
    }

    /**
     * Gets the value of the profileFlexField4 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField4() {
        return profileFlexField4;
    }

    /**
     * Sets the value of the profileFlexField4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField4(JAXBElement<String> value) {
        this.profileFlexField4 = value;
    }

    /**
     * Gets the value of the profileFlexField5 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField5() {
        return profileFlexField5;
    }

    /**
     * Sets the value of the profileFlexField5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField5(JAXBElement<String> value) {
        this.profileFlexField5 = value;
    }

    /**
     * Gets the value of the profileFlexField6 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField6() {
        return profileFlexField6;
    }

    /**
     * Sets the value of the profileFlexField6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField6(JAXBElement<String> value) {
        this.profileFlexField6 = value;
    }

    /**
     * Gets the value of the profileFlexField7 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getProfileFlexField7() {
        return profileFlexField7;
    }

    /**
     * Sets the value of the profileFlexField7 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setProfileFlexField7(JAXBElement<String> value) {
        this.profileFlexField7 = value;
    }

    /**
     * Gets the value of the publish property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPublish() {
        return publish;
    }

    /**
     * Sets the value of the publish property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPublish(Boolean value) {
        this.publish = value;
    }

    /**
     * Gets the value of the qnaEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isQnaEnabled() {
        return qnaEnabled;
    }

    /**
     * Sets the value of the qnaEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setQnaEnabled(Boolean value) {
        this.qnaEnabled = value;
    }

    /**
     * Gets the value of the recordConference property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecordConference() {
        return recordConference;
    }

    /**
     * Sets the value of the recordConference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRecordConference(Boolean value) {
        this.recordConference = value;
    }

    /**
     * Gets the value of the recorded property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecorded() {
        return recorded;
    }

    /**
     * Sets the value of the recorded property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRecorded(Boolean value) {
        this.recorded = value;
    }

    /**
     * Gets the value of the recording property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecording() {
        return recording;
    }

    /**
     * Sets the value of the recording property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRecording(Boolean value) {
        this.recording = value;
    }

    /**
     * Gets the value of the recurrenceType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link RecurrenceTypeEnum }{@code >}
     *     
     */
    public JAXBElement<RecurrenceTypeEnum> getRecurrenceType() {
        return recurrenceType;
    }

    /**
     * Sets the value of the recurrenceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link RecurrenceTypeEnum }{@code >}
     *     
     */
    public void setRecurrenceType(JAXBElement<RecurrenceTypeEnum> value) {
        this.recurrenceType = value;
    }

    /**
     * Gets the value of the reocurrenceInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReocurrenceInterval() {
        return reocurrenceInterval;
    }

    /**
     * Sets the value of the reocurrenceInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReocurrenceInterval(Integer value) {
        this.reocurrenceInterval = value;
    }

    /**
     * Gets the value of the reservationlessMtgOrganizerArrived property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isReservationlessMtgOrganizerArrived() {
        return reservationlessMtgOrganizerArrived;
    }

    /**
     * Sets the value of the reservationlessMtgOrganizerArrived property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReservationlessMtgOrganizerArrived(Boolean value) {
        this.reservationlessMtgOrganizerArrived = value;
    }

    /**
     * Gets the value of the reservationlessMtgStarterId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReservationlessMtgStarterId() {
        return reservationlessMtgStarterId;
    }

    /**
     * Sets the value of the reservationlessMtgStarterId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReservationlessMtgStarterId(Integer value) {
        this.reservationlessMtgStarterId = value;
    }

    /**
     * Gets the value of the scheduledHDAudioPorts property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScheduledHDAudioPorts() {
        return scheduledHDAudioPorts;
    }

    /**
     * Sets the value of the scheduledHDAudioPorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScheduledHDAudioPorts(Integer value) {
        this.scheduledHDAudioPorts = value;
    }

    /**
     * Gets the value of the scheduledHDVideoPorts property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScheduledHDVideoPorts() {
        return scheduledHDVideoPorts;
    }

    /**
     * Sets the value of the scheduledHDVideoPorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScheduledHDVideoPorts(Integer value) {
        this.scheduledHDVideoPorts = value;
    }

    /**
     * Gets the value of the scheduledVideoPorts property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScheduledVideoPorts() {
        return scheduledVideoPorts;
    }

    /**
     * Sets the value of the scheduledVideoPorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScheduledVideoPorts(Integer value) {
        this.scheduledVideoPorts = value;
    }

    /**
     * Gets the value of the scheduledVoicePorts property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScheduledVoicePorts() {
        return scheduledVoicePorts;
    }

    /**
     * Sets the value of the scheduledVoicePorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScheduledVoicePorts(Integer value) {
        this.scheduledVoicePorts = value;
    }

    /**
     * Gets the value of the scheduledWebPorts property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getScheduledWebPorts() {
        return scheduledWebPorts;
    }

    /**
     * Sets the value of the scheduledWebPorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setScheduledWebPorts(Integer value) {
        this.scheduledWebPorts = value;
    }

    /**
     * Gets the value of the schedulerProfileId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSchedulerProfileId() {
        return schedulerProfileId;
    }

    /**
     * Sets the value of the schedulerProfileId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSchedulerProfileId(Integer value) {
        this.schedulerProfileId = value;
    }

    /**
     * Gets the value of the schedulerUserId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSchedulerUserId() {
        return schedulerUserId;
    }

    /**
     * Sets the value of the schedulerUserId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSchedulerUserId(JAXBElement<String> value) {
        this.schedulerUserId = value;
    }

    /**
     * Gets the value of the sendInviteListWithNot property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSendInviteListWithNot() {
        return sendInviteListWithNot;
    }

    /**
     * Sets the value of the sendInviteListWithNot property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSendInviteListWithNot(Boolean value) {
        this.sendInviteListWithNot = value;
    }

    /**
     * Gets the value of the sendNotAboutMtgChanges property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSendNotAboutMtgChanges() {
        return sendNotAboutMtgChanges;
    }

    /**
     * Sets the value of the sendNotAboutMtgChanges property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSendNotAboutMtgChanges(Boolean value) {
        this.sendNotAboutMtgChanges = value;
    }

    /**
     * Gets the value of the sendNotAboutMtgs property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSendNotAboutMtgs() {
        return sendNotAboutMtgs;
    }

    /**
     * Sets the value of the sendNotAboutMtgs property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSendNotAboutMtgs(Boolean value) {
        this.sendNotAboutMtgs = value;
    }

    /**
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartTime() {
        // startTime is scheduled time and actualStartTime is a separate element. Both may be null
        // independently.
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartTime(XMLGregorianCalendar value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSubject(JAXBElement<String> value) {
        this.subject = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUniqueMeetingId(Integer value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the uniqueSchedulerId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUniqueSchedulerId() {
        return uniqueSchedulerId;
    }

    /**
     * Sets the value of the uniqueSchedulerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUniqueSchedulerId(Integer value) {
        this.uniqueSchedulerId = value;
    }

    /**
     * Gets the value of the videoEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Sets the value of the videoEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setVideoEnabled(Boolean value) {
        this.videoEnabled = value;
    }

    /**
     * Gets the value of the videoSwitchingMode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}
     *     
     */
    public JAXBElement<HdVideoSwitchingModeEnum> getVideoSwitchingMode() {
        return videoSwitchingMode;
    }

    /**
     * Sets the value of the videoSwitchingMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link HdVideoSwitchingModeEnum }{@code >}
     *     
     */
    public void setVideoSwitchingMode(JAXBElement<HdVideoSwitchingModeEnum> value) {
        this.videoSwitchingMode = value;
    }

    /**
     * Gets the value of the videoTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getVideoTypeId() {
        return videoTypeId;
    }

    /**
     * Sets the value of the videoTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setVideoTypeId(JAXBElement<String> value) {
        this.videoTypeId = value;
    }

    /**
     * Gets the value of the voiceRecordingsPurgeTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getVoiceRecordingsPurgeTime() {
        return voiceRecordingsPurgeTime;
    }

    /**
     * Sets the value of the voiceRecordingsPurgeTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setVoiceRecordingsPurgeTime(XMLGregorianCalendar value) {
        this.voiceRecordingsPurgeTime = value;
    }

    /**
     * Gets the value of the webTemplateType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}
     *     
     */
    public JAXBElement<WebTemplateTypeEnum> getWebTemplateType() {
        return webTemplateType;
    }

    /**
     * Sets the value of the webTemplateType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link WebTemplateTypeEnum }{@code >}
     *     
     */
    public void setWebTemplateType(JAXBElement<WebTemplateTypeEnum> value) {
        this.webTemplateType = value;
    }

    /**
     * Gets the value of the whoCanAttend property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}
     *     
     */
    public JAXBElement<WhoCanAttendEnum> getWhoCanAttend() {
        return whoCanAttend;
    }

    /**
     * Sets the value of the whoCanAttend property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link WhoCanAttendEnum }{@code >}
     *     
     */
    public void setWhoCanAttend(JAXBElement<WhoCanAttendEnum> value) {
        this.whoCanAttend = value;
    }

}
