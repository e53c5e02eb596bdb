/*
 * Holds the request data for scheduling a recurring meeting and maps it to and from XML through
 * JAXB, with one field per element. Callers fill the object through its setters before it is
 * marshalled, and JAXB fills the fields when a message is unmarshalled. Field access means the
 * accessors and the binding share the same field state, with no copying or checking in between.
 * Most values are wrapped in JAXBElement, so a null field (element left out) differs from an
 * element sent as nil. The two int fields and the start time are held bare. No method checks
 * ranges or how values combine; each setter stores exactly what it is given.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access makes JAXB read and write the fields directly, so logic added to a getter or setter
 * is skipped during marshalling and unmarshalling. The propOrder list names Java fields, not XML
 * element names, and fixes the order in which elements are written. It lists every field, so
 * adding, removing or renaming a field without updating this list makes JAXB reject the class when
 * the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleRecurringParams", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = { "fAllowAnyoneToView", "fAllowGuestOutdial", "attendPreference", "autoStartRecord", "billingCode", "dataConfClientType", "dayOfTheMonth", "dayPatternSet", "defaultAbility", "dialableMtgId", "durationMin", "endTimeSec", "entryAnnouncement", "exitAnnouncement", "hdVideoQuality", "hdVideoSwitchMode", "initialPartNum", "invitees", "language", "maxDaysReocurring", "meetingEntryMode", "meetingFlexField1", "meetingFlexField2", "meetingFlexField3", "meetingFlexField4", "meetingFlexField5", "meetingFlexField6", "meetingFlexField7", "meetingNoteRestriction", "meetingTemplateId", "meetingTemplateName", "meetingType", "numHDAudioPorts", "numHDVideoPorts", "numInstances", "outdialOnFirstCaller", "password", "profileFlexField1", "profileFlexField2", "profileFlexField3", "profileFlexField4", "profileFlexField5", "profileFlexField6", "profileFlexField7", "publish", "recordMeeting", "recurrenceType", "reocurrInterval", "schedulerUniqueId", "schedulerUserId", "sendAttachmentsInNotification", "sendInviteeListInNotification", "sendMeetingChangeNotification", "sendNotificationAboutMtgs", "startDateTime", "startReservationlessWithoutMe", "subject", "videoEnabled", "videoPorts", "videoTypeId", "webExternal", "webTemplate", "whoCanAttend" })
public class ScheduleRecurringParams {

    // The XML element name starts with a capital F, while the field and accessors use a lower-case
    // f. JAXB matches incoming elements by the name and namespace in this annotation. When
    // marshalling, it writes a JAXBElement under the QName that the element itself carries, so a
    // value built for this field needs this exact capitalised name to read back into the same
    // field.
    @XmlElementRef(name = "FAllowAnyoneToView", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> fAllowAnyoneToView;
    // This element also uses a capital F that the field name does not. Leaving the field null
    // drops the element from the output. A wrapper whose nil flag is set keeps the element but
    // sends it as nil, so the receiver sees it as present but empty.
    @XmlElementRef(name = "FAllowGuestOutdial", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> fAllowGuestOutdial;
    // The wrapper holds an enum constant rather than text. Which constant a given XML value maps
    // to is decided by the enum type's own binding, not here.
    @XmlElementRef(name = "attendPreference", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AttendPreferenceEnum> attendPreference;
    @XmlElementRef(name = "autoStartRecord", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> autoStartRecord;
    @XmlElementRef(name = "billingCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> billingCode;
    // This is an Integer code with no range check. Any int the wrapper holds is sent as is,
    // including zero and negatives.
    @XmlElementRef(name = "dataConfClientType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> dataConfClientType;
    // This is stored independently of recurrenceType and dayPatternSet. The class does not clear
    // it when another recurrence style is chosen, and it does not check that the value is a valid
    // day.
    @XmlElementRef(name = "dayOfTheMonth", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> dayOfTheMonth;
    // The whole pattern list travels as one wrapped element. A null field drops the element
    // entirely, which is not the same as sending a wrapper around an array object.
    @XmlElementRef(name = "dayPatternSet", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfDayPatternEnum> dayPatternSet;
    @XmlElementRef(name = "defaultAbility", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> defaultAbility;
    @XmlElementRef(name = "dialableMtgId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialableMtgId;
    // This Integer duration is not tied to endTimeSec or startDateTime here. If a caller changes
    // one of them, the others keep their old values.
    @XmlElementRef(name = "durationMin", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> durationMin;
    // This is held as a Long, unlike the Integer counts beside it, so it can carry values beyond
    // the int range. Nothing in this class compares it with startDateTime or durationMin.
    @XmlElementRef(name = "endTimeSec", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Long> endTimeSec;
    // Entry and exit announcements share one enum type, so each accepts the same set of constants.
    // Each one is set, omitted or sent as nil on its own.
    @XmlElementRef(name = "entryAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> entryAnnouncement;
    @XmlElementRef(name = "exitAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> exitAnnouncement;
    @XmlElementRef(name = "hdVideoQuality", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<EndpointQualityEnum> hdVideoQuality;
    @XmlElementRef(name = "hdVideoSwitchMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<HdVideoSwitchingModeEnum> hdVideoSwitchMode;
    // This is a bare int with no annotation, so field access maps it to an element named after the
    // field. Because a primitive is never null, the element is always written, with 0 when it was
    // never set. Unmarshalling a message without the element also leaves 0, so "zero" and "not
    // given" cannot be told apart.
    protected int initialPartNum;
    // The invitee list is carried as a single wrapped array element. A null field leaves the whole
    // list out of the output.
    @XmlElementRef(name = "invitees", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfInvitee> invitees;
    @XmlElementRef(name = "language", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> language;
    // Keep the element name spelled as it is here so it matches the XML. Renaming the field, or
    // its getter and setter, also means changing the matching propOrder entry.
    @XmlElementRef(name = "maxDaysReocurring", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> maxDaysReocurring;
    @XmlElementRef(name = "meetingEntryMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingEntryModeEnum> meetingEntryMode;
    // In XML the seven meeting flex fields are named with an underscore before the digit, while
    // the Java fields drop it. Match payloads against the annotation names, not the field names.
    // All seven are free-form Strings with no length check.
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
    // This field reuses the same enum type as whoCanAttend, so both take the same set of
    // constants. Each is still its own element and is set independently.
    @XmlElementRef(name = "meetingNoteRestriction", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WhoCanAttendEnum> meetingNoteRestriction;
    // The template id and the template name below are separate elements. Either one, both or
    // neither may be set; this class does not prefer one or keep them consistent.
    @XmlElementRef(name = "meetingTemplateId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> meetingTemplateId;
    @XmlElementRef(name = "meetingTemplateName", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> meetingTemplateName;
    @XmlElementRef(name = "meetingType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingTypeEnum> meetingType;
    @XmlElementRef(name = "numHDAudioPorts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> numHDAudioPorts;
    @XmlElementRef(name = "numHDVideoPorts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> numHDVideoPorts;
    // The instance count is stored alongside maxDaysReocurring and endTimeSec with no rule between
    // them. How several limits combine is decided by whatever receives the message, not by this
    // class.
    @XmlElementRef(name = "numInstances", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> numInstances;
    @XmlElementRef(name = "outdialOnFirstCaller", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> outdialOnFirstCaller;
    // This is a plain String in a wrapper, so when marshalled it appears as ordinary element text.
    // Setting it null omits the element, while a nil wrapper sends it explicitly empty.
    @XmlElementRef(name = "password", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    // Like the meeting flex fields, the seven profile flex fields carry an underscore before the
    // digit in XML that the Java names leave out.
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
    @XmlElementRef(name = "publish", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> publish;
    @XmlElementRef(name = "recordMeeting", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> recordMeeting;
    // The recurrence type is the only field here that names the recurrence style. The day, pattern
    // and interval fields keep their values whatever this is set to.
    @XmlElementRef(name = "recurrenceType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<RecurrenceTypeEnum> recurrenceType;
    @XmlElementRef(name = "reocurrInterval", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> reocurrInterval;
    // This is a bare int like initialPartNum, so it is always written, and it reads back as 0 when
    // the element is missing from unmarshalled XML.
    protected int schedulerUniqueId;
    @XmlElementRef(name = "schedulerUserId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> schedulerUserId;
    @XmlElementRef(name = "sendAttachmentsInNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> sendAttachmentsInNotification;
    @XmlElementRef(name = "sendInviteeListInNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> sendInviteeListInNotification;
    @XmlElementRef(name = "sendMeetingChangeNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> sendMeetingChangeNotification;
    @XmlElementRef(name = "sendNotificationAboutMtgs", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> sendNotificationAboutMtgs;
    // This is a bare XMLGregorianCalendar rather than a wrapper, written as an xs:dateTime that
    // includes the date, the time and any timezone the calendar holds. With no nillable setting, a
    // null field simply leaves the element out; there is no nil form for it.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDateTime;
    @XmlElementRef(name = "startReservationlessWithoutMe", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> startReservationlessWithoutMe;
    @XmlElementRef(name = "subject", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subject;
    @XmlElementRef(name = "videoEnabled", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> videoEnabled;
    // The video port count is separate from numHDVideoPorts. Each is sent only if its own field is
    // set.
    @XmlElementRef(name = "videoPorts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> videoPorts;
    @XmlElementRef(name = "videoTypeId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> videoTypeId;
    @XmlElementRef(name = "webExternal", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> webExternal;
    @XmlElementRef(name = "webTemplate", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WebTemplateTypeEnum> webTemplate;
    @XmlElementRef(name = "whoCanAttend", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WhoCanAttendEnum> whoCanAttend;

    // This returns the stored wrapper itself, not a copy. Calling setValue or setNil on the result
    // changes what this object will marshal.
    public JAXBElement<Boolean> getFAllowAnyoneToView() {
        return this.fAllowAnyoneToView;
    }

    // Passing null removes the element from the output. The wrapper's own element name is not
    // checked against this field.
    public void setFAllowAnyoneToView(JAXBElement<Boolean> value) {
        this.fAllowAnyoneToView = value;
    }

    public JAXBElement<Boolean> getFAllowGuestOutdial() {
        return this.fAllowGuestOutdial;
    }

    public void setFAllowGuestOutdial(JAXBElement<Boolean> value) {
        this.fAllowGuestOutdial = value;
    }

    public JAXBElement<AttendPreferenceEnum> getAttendPreference() {
        return this.attendPreference;
    }

    public void setAttendPreference(JAXBElement<AttendPreferenceEnum> value) {
        this.attendPreference = value;
    }

    public JAXBElement<Boolean> getAutoStartRecord() {
        return this.autoStartRecord;
    }

    public void setAutoStartRecord(JAXBElement<Boolean> value) {
        this.autoStartRecord = value;
    }

    public JAXBElement<String> getBillingCode() {
        return this.billingCode;
    }

    public void setBillingCode(JAXBElement<String> value) {
        this.billingCode = value;
    }

    public JAXBElement<Integer> getDataConfClientType() {
        return this.dataConfClientType;
    }

    public void setDataConfClientType(JAXBElement<Integer> value) {
        this.dataConfClientType = value;
    }

    public JAXBElement<Integer> getDayOfTheMonth() {
        return this.dayOfTheMonth;
    }

    public void setDayOfTheMonth(JAXBElement<Integer> value) {
        this.dayOfTheMonth = value;
    }

    // This returns the same wrapper that JAXB filled or a caller set, so changes to the array
    // inside it reach this object.
    public JAXBElement<ArrayOfDayPatternEnum> getDayPatternSet() {
        return this.dayPatternSet;
    }

    public void setDayPatternSet(JAXBElement<ArrayOfDayPatternEnum> value) {
        this.dayPatternSet = value;
    }

    public JAXBElement<SpeakerAbilityEnum> getDefaultAbility() {
        return this.defaultAbility;
    }

    public void setDefaultAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.defaultAbility = value;
    }

    public JAXBElement<String> getDialableMtgId() {
        return this.dialableMtgId;
    }

    public void setDialableMtgId(JAXBElement<String> value) {
        this.dialableMtgId = value;
    }

    public JAXBElement<Integer> getDurationMin() {
        return this.durationMin;
    }

    public void setDurationMin(JAXBElement<Integer> value) {
        this.durationMin = value;
    }

    public JAXBElement<Long> getEndTimeSec() {
        return this.endTimeSec;
    }

    // Any Long is accepted, including values earlier than the start time; no ordering is enforced.
    public void setEndTimeSec(JAXBElement<Long> value) {
        this.endTimeSec = value;
    }

    public JAXBElement<AnnouncementTypeEnum> getEntryAnnouncement() {
        return this.entryAnnouncement;
    }

    public void setEntryAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.entryAnnouncement = value;
    }

    public JAXBElement<AnnouncementTypeEnum> getExitAnnouncement() {
        return this.exitAnnouncement;
    }

    public void setExitAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.exitAnnouncement = value;
    }

    public JAXBElement<EndpointQualityEnum> getHdVideoQuality() {
        return this.hdVideoQuality;
    }

    public void setHdVideoQuality(JAXBElement<EndpointQualityEnum> value) {
        this.hdVideoQuality = value;
    }

    public JAXBElement<HdVideoSwitchingModeEnum> getHdVideoSwitchMode() {
        return this.hdVideoSwitchMode;
    }

    public void setHdVideoSwitchMode(JAXBElement<HdVideoSwitchingModeEnum> value) {
        this.hdVideoSwitchMode = value;
    }

    // This returns 0 in three cases: when the value was set to 0, when it was never set, and when
    // the element was missing from unmarshalled XML.
    public int getInitialPartNum() {
        return this.initialPartNum;
    }

    // Any int is accepted, negatives included, and the element is written on every marshal.
    public void setInitialPartNum(int value) {
        this.initialPartNum = value;
    }

    public JAXBElement<ArrayOfInvitee> getInvitees() {
        return this.invitees;
    }

    // This replaces the whole wrapper, so invitees held by the previous one no longer appear in
    // this object's output.
    public void setInvitees(JAXBElement<ArrayOfInvitee> value) {
        this.invitees = value;
    }

    public JAXBElement<Integer> getLanguage() {
        return this.language;
    }

    public void setLanguage(JAXBElement<Integer> value) {
        this.language = value;
    }

    public JAXBElement<Integer> getMaxDaysReocurring() {
        return this.maxDaysReocurring;
    }

    public void setMaxDaysReocurring(JAXBElement<Integer> value) {
        this.maxDaysReocurring = value;
    }

    public JAXBElement<MeetingEntryModeEnum> getMeetingEntryMode() {
        return this.meetingEntryMode;
    }

    public void setMeetingEntryMode(JAXBElement<MeetingEntryModeEnum> value) {
        this.meetingEntryMode = value;
    }

    public JAXBElement<String> getMeetingFlexField1() {
        return this.meetingFlexField1;
    }

    public void setMeetingFlexField1(JAXBElement<String> value) {
        this.meetingFlexField1 = value;
    }

    public JAXBElement<String> getMeetingFlexField2() {
        return this.meetingFlexField2;
    }

    public void setMeetingFlexField2(JAXBElement<String> value) {
        this.meetingFlexField2 = value;
    }

    public JAXBElement<String> getMeetingFlexField3() {
        return this.meetingFlexField3;
    }

    public void setMeetingFlexField3(JAXBElement<String> value) {
        this.meetingFlexField3 = value;
    }

    public JAXBElement<String> getMeetingFlexField4() {
        return this.meetingFlexField4;
    }

    public void setMeetingFlexField4(JAXBElement<String> value) {
        this.meetingFlexField4 = value;
    }

    public JAXBElement<String> getMeetingFlexField5() {
        return this.meetingFlexField5;
    }

    public void setMeetingFlexField5(JAXBElement<String> value) {
        this.meetingFlexField5 = value;
    }

    public JAXBElement<String> getMeetingFlexField6() {
        return this.meetingFlexField6;
    }

    public void setMeetingFlexField6(JAXBElement<String> value) {
        this.meetingFlexField6 = value;
    }

    public JAXBElement<String> getMeetingFlexField7() {
        return this.meetingFlexField7;
    }

    public void setMeetingFlexField7(JAXBElement<String> value) {
        this.meetingFlexField7 = value;
    }

    public JAXBElement<WhoCanAttendEnum> getMeetingNoteRestriction() {
        return this.meetingNoteRestriction;
    }

    public void setMeetingNoteRestriction(JAXBElement<WhoCanAttendEnum> value) {
        this.meetingNoteRestriction = value;
    }

    public JAXBElement<Integer> getMeetingTemplateId() {
        return this.meetingTemplateId;
    }

    public void setMeetingTemplateId(JAXBElement<Integer> value) {
        this.meetingTemplateId = value;
    }

    public JAXBElement<String> getMeetingTemplateName() {
        return this.meetingTemplateName;
    }

    public void setMeetingTemplateName(JAXBElement<String> value) {
        this.meetingTemplateName = value;
    }

    public JAXBElement<MeetingTypeEnum> getMeetingType() {
        return this.meetingType;
    }

    public void setMeetingType(JAXBElement<MeetingTypeEnum> value) {
        this.meetingType = value;
    }

    public JAXBElement<Integer> getNumHDAudioPorts() {
        return this.numHDAudioPorts;
    }

    public void setNumHDAudioPorts(JAXBElement<Integer> value) {
        this.numHDAudioPorts = value;
    }

    public JAXBElement<Integer> getNumHDVideoPorts() {
        return this.numHDVideoPorts;
    }

    public void setNumHDVideoPorts(JAXBElement<Integer> value) {
        this.numHDVideoPorts = value;
    }

    // This returns null when the element was absent. Callers should check the wrapper for null and
    // for nil before reading its value.
    public JAXBElement<Integer> getNumInstances() {
        return this.numInstances;
    }

    public void setNumInstances(JAXBElement<Integer> value) {
        this.numInstances = value;
    }

    public JAXBElement<Boolean> getOutdialOnFirstCaller() {
        return this.outdialOnFirstCaller;
    }

    public void setOutdialOnFirstCaller(JAXBElement<Boolean> value) {
        this.outdialOnFirstCaller = value;
    }

    public JAXBElement<String> getPassword() {
        return this.password;
    }

    // This stores the wrapper as given, and its text is marshalled unchanged.
    public void setPassword(JAXBElement<String> value) {
        this.password = value;
    }

    public JAXBElement<String> getProfileFlexField1() {
        return this.profileFlexField1;
    }

    public void setProfileFlexField1(JAXBElement<String> value) {
        this.profileFlexField1 = value;
    }

    public JAXBElement<String> getProfileFlexField2() {
        return this.profileFlexField2;
    }

    public void setProfileFlexField2(JAXBElement<String> value) {
        this.profileFlexField2 = value;
    }

    public JAXBElement<String> getProfileFlexField3() {
        return this.profileFlexField3;
    }

    public void setProfileFlexField3(JAXBElement<String> value) {
        this.profileFlexField3 = value;
    }

    public JAXBElement<String> getProfileFlexField4() {
        return this.profileFlexField4;
    }

    public void setProfileFlexField4(JAXBElement<String> value) {
        this.profileFlexField4 = value;
    }

    public JAXBElement<String> getProfileFlexField5() {
        return this.profileFlexField5;
    }

    public void setProfileFlexField5(JAXBElement<String> value) {
        this.profileFlexField5 = value;
    }

    public JAXBElement<String> getProfileFlexField6() {
        return this.profileFlexField6;
    }

    public void setProfileFlexField6(JAXBElement<String> value) {
        this.profileFlexField6 = value;
    }

    public JAXBElement<String> getProfileFlexField7() {
        return this.profileFlexField7;
    }

    public void setProfileFlexField7(JAXBElement<String> value) {
        this.profileFlexField7 = value;
    }

    public JAXBElement<Boolean> getPublish() {
        return this.publish;
    }

    public void setPublish(JAXBElement<Boolean> value) {
        this.publish = value;
    }

    public JAXBElement<Boolean> getRecordMeeting() {
        return this.recordMeeting;
    }

    public void setRecordMeeting(JAXBElement<Boolean> value) {
        this.recordMeeting = value;
    }

    public JAXBElement<RecurrenceTypeEnum> getRecurrenceType() {
        return this.recurrenceType;
    }

    // Changing the recurrence type does not reset dayOfTheMonth, dayPatternSet or reocurrInterval.
    // A caller switching styles should clear the fields that no longer apply.
    public void setRecurrenceType(JAXBElement<RecurrenceTypeEnum> value) {
        this.recurrenceType = value;
    }

    public JAXBElement<Integer> getReocurrInterval() {
        return this.reocurrInterval;
    }

    public void setReocurrInterval(JAXBElement<Integer> value) {
        this.reocurrInterval = value;
    }

    // This returns 0 when the value was never set, because the field is a primitive and has no
    // null state.
    public int getSchedulerUniqueId() {
        return this.schedulerUniqueId;
    }

    // The value is written on every marshal, even when left at its default of 0.
    public void setSchedulerUniqueId(int value) {
        this.schedulerUniqueId = value;
    }

    public JAXBElement<String> getSchedulerUserId() {
        return this.schedulerUserId;
    }

    public void setSchedulerUserId(JAXBElement<String> value) {
        this.schedulerUserId = value;
    }

    public JAXBElement<Boolean> getSendAttachmentsInNotification() {
        return this.sendAttachmentsInNotification;
    }

    public void setSendAttachmentsInNotification(JAXBElement<Boolean> value) {
        this.sendAttachmentsInNotification = value;
    }

    public JAXBElement<Boolean> getSendInviteeListInNotification() {
        return this.sendInviteeListInNotification;
    }

    public void setSendInviteeListInNotification(JAXBElement<Boolean> value) {
        this.sendInviteeListInNotification = value;
    }

    public JAXBElement<Boolean> getSendMeetingChangeNotification() {
        return this.sendMeetingChangeNotification;
    }

    public void setSendMeetingChangeNotification(JAXBElement<Boolean> value) {
        this.sendMeetingChangeNotification = value;
    }

    public JAXBElement<Boolean> getSendNotificationAboutMtgs() {
        return this.sendNotificationAboutMtgs;
    }

    public void setSendNotificationAboutMtgs(JAXBElement<Boolean> value) {
        this.sendNotificationAboutMtgs = value;
    }

    // XMLGregorianCalendar is mutable, and this returns the stored instance. Changing fields on
    // the result alters the start time this object marshals.
    public XMLGregorianCalendar getStartDateTime() {
        return this.startDateTime;
    }

    // This stores the caller's calendar reference directly, so later changes the caller makes to
    // that calendar show up here too. A null value drops the element.
    public void setStartDateTime(XMLGregorianCalendar value) {
        this.startDateTime = value;
    }

    public JAXBElement<Boolean> getStartReservationlessWithoutMe() {
        return this.startReservationlessWithoutMe;
    }

    public void setStartReservationlessWithoutMe(JAXBElement<Boolean> value) {
        this.startReservationlessWithoutMe = value;
    }

    public JAXBElement<String> getSubject() {
        return this.subject;
    }

    // The subject is a free-form String sent unchanged, with no length or character check.
    public void setSubject(JAXBElement<String> value) {
        this.subject = value;
    }

    public JAXBElement<Boolean> getVideoEnabled() {
        return this.videoEnabled;
    }

    public void setVideoEnabled(JAXBElement<Boolean> value) {
        this.videoEnabled = value;
    }

    public JAXBElement<Integer> getVideoPorts() {
        return this.videoPorts;
    }

    // This stores the wrapper without comparing it to numHDVideoPorts or videoEnabled.
    public void setVideoPorts(JAXBElement<Integer> value) {
        this.videoPorts = value;
    }

    public JAXBElement<String> getVideoTypeId() {
        return this.videoTypeId;
    }

    public void setVideoTypeId(JAXBElement<String> value) {
        this.videoTypeId = value;
    }

    public JAXBElement<Boolean> getWebExternal() {
        return this.webExternal;
    }

    public void setWebExternal(JAXBElement<Boolean> value) {
        this.webExternal = value;
    }

    // This returns null when the element was absent, which is different from a wrapper marked nil.
    public JAXBElement<WebTemplateTypeEnum> getWebTemplate() {
        return this.webTemplate;
    }

    public void setWebTemplate(JAXBElement<WebTemplateTypeEnum> value) {
        this.webTemplate = value;
    }

    public JAXBElement<WhoCanAttendEnum> getWhoCanAttend() {
        return this.whoCanAttend;
    }

    // Like every setter in this class, this performs no validation. Passing null leaves the
    // element out of the next marshal.
    public void setWhoCanAttend(JAXBElement<WhoCanAttendEnum> value) {
        this.whoCanAttend = value;
    }
}
