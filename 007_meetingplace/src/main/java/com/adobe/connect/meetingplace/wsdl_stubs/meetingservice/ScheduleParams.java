/*
 * Holds the full set of scheduling options for one meeting as a JAXB-bound bean, mapped to the
 * ScheduleParams complex type so it can be marshalled into and unmarshalled from XML messages.
 * JAXB reads and writes the fields directly, so the public getters and setters only store and hand
 * back references and add no checks, defaults or copies. Most options are wrapped in JAXBElement
 * so a caller can tell an omitted element from one that is present but nil, while initialPartNum,
 * schedulerUniqueId and startDateTime are bound as plain values. A caller creates an instance,
 * sets the options it needs and passes it on for marshalling; wrapped fields and the start time
 * left null do not appear in the XML.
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
 * Field access means the annotations on the fields drive binding, and the accessors are not used
 * by JAXB at all. propOrder lists Java field names, not XML element names (meetingFlexField1 here,
 * meetingFlexField_1 on the wire), and fixes the order in which child elements are written. Every
 * bound field must appear in this list exactly once; JAXB rejects the context with an
 * IllegalAnnotationsException when a field is missing or a name here matches no field. Keep the
 * order in step with the schema sequence, since a validating reader rejects elements that arrive
 * out of sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleParams", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "fAllowAnyoneToView",
    "fAllowGuestOutdial",
    "attendPreference",
    "autoStartRecord",
    "billingCode",
    "dataConfClientType",
    "defaultAbility",
    "dialableMtgId",
    "durationMin",
    "entryAnnouncement",
    "exitAnnouncement",
    "hdVideoQuality",
    "hdVideoSwitchMode",
    "initialPartNum",
    "invitees",
    "language",
    "meetingEntryMode",
    "meetingFlexField1",
    "meetingFlexField2",
    "meetingFlexField3",
    "meetingFlexField4",
    "meetingFlexField5",
    "meetingFlexField6",
    "meetingFlexField7",
    "meetingNoteRestriction",
    "meetingTemplateId",
    "meetingTemplateName",
    "meetingType",
    "numHDAudioPorts",
    "numHDVideoPorts",
    "outdialOnFirstCaller",
    "password",
    "profileFlexField1",
    "profileFlexField2",
    "profileFlexField3",
    "profileFlexField4",
    "profileFlexField5",
    "profileFlexField6",
    "profileFlexField7",
    "publish",
    "recordMeeting",
    "schedulerUniqueId",
    "schedulerUserId",
    "sendAttachmentsInNotification",
    "sendInviteeListInNotification",
    "sendMeetingChangeNotification",
    "sendNotificationAboutMtgs",
    "startDateTime",
    "startReservationlessWithoutMe",
    "subject",
    "videoEnabled",
    "videoPorts",
    "videoTypeId",
    "webExternal",
    "webTemplate",
    "whoCanAttend"
})
public class ScheduleParams {

    // The XML name comes only from this annotation, with a capital F, while the field and its
    // accessors use fAllowAnyoneToView, so renaming the field changes nothing on the wire but its
    // propOrder entry must follow. A null field leaves the element out entirely, whereas a
    // JAXBElement whose value is null is written as a nil element. The same rule holds for every
    // @XmlElementRef field below.
    @XmlElementRef(name = "FAllowAnyoneToView", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> fAllowAnyoneToView;
    // Also capitalised as FAllowGuestOutdial in XML. Because the element is named by the
    // JAXBElement itself when marshalling, any JAXBElement stored here should be built with this
    // exact name and namespace.
    @XmlElementRef(name = "FAllowGuestOutdial", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> fAllowGuestOutdial;
    // Enum-typed elements marshal as the XML form defined on the enum type, here
    // AttendPreferenceEnum; this class adds no mapping of its own.
    @XmlElementRef(name = "attendPreference", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AttendPreferenceEnum> attendPreference;
    @XmlElementRef(name = "autoStartRecord", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> autoStartRecord;
    @XmlElementRef(name = "billingCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> billingCode;
    // A bare Integer with no range check anywhere in this class, so whatever number is set,
    // negative or zero included, is written as is. language and meetingTemplateId below follow the
    // same rule.
    @XmlElementRef(name = "dataConfClientType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> dataConfClientType;
    @XmlElementRef(name = "defaultAbility", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> defaultAbility;
    @XmlElementRef(name = "dialableMtgId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialableMtgId;
    // Integer with no validation here; zero or negative durations are passed through unchanged.
    @XmlElementRef(name = "durationMin", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> durationMin;
    @XmlElementRef(name = "entryAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> entryAnnouncement;
    @XmlElementRef(name = "exitAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnnouncementTypeEnum> exitAnnouncement;
    @XmlElementRef(name = "hdVideoQuality", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<EndpointQualityEnum> hdVideoQuality;
    @XmlElementRef(name = "hdVideoSwitchMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<HdVideoSwitchingModeEnum> hdVideoSwitchMode;
    // Primitive int with no annotation: under field access JAXB still binds it as a child element
    // named after the field. It can never be null, so it is always written, and a new instance
    // sends 0 unless the setter is called.
    protected int initialPartNum;
    // The whole ArrayOfInvitee container is held in one JAXBElement, so setInvitees replaces the
    // list as a unit rather than merging entries into it.
    @XmlElementRef(name = "invitees", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfInvitee> invitees;
    @XmlElementRef(name = "language", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> language;
    @XmlElementRef(name = "meetingEntryMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingEntryModeEnum> meetingEntryMode;
    // The seven meeting flex fields keep an underscore and digit in XML (meetingFlexField_1 to
    // meetingFlexField_7) but not in Java; each is an unchecked free-text string.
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
    // Shares WhoCanAttendEnum with whoCanAttend, so both elements accept the same set of values
    // and a change to that enum affects both.
    @XmlElementRef(name = "meetingNoteRestriction", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WhoCanAttendEnum> meetingNoteRestriction;
    // Template id and template name are separate optional elements; nothing here ties them
    // together or checks that they agree.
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
    @XmlElementRef(name = "outdialOnFirstCaller", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> outdialOnFirstCaller;
    @XmlElementRef(name = "password", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    // Mirrors the meeting flex fields: profileFlexField_1 to profileFlexField_7 in XML, unchecked
    // strings, each independently omittable.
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
    // Like initialPartNum, a bare int that is always marshalled and defaults to 0, unlike the
    // wrapped schedulerUserId that follows it, which can be left out.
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
    // Not wrapped, and typed as xs:dateTime: null leaves the element out, and there is no way to
    // send an explicit nil. An XMLGregorianCalendar whose timezone field is undefined is written
    // without an offset, so set the timezone when the receiver needs one.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDateTime;
    @XmlElementRef(name = "startReservationlessWithoutMe", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> startReservationlessWithoutMe;
    @XmlElementRef(name = "subject", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subject;
    @XmlElementRef(name = "videoEnabled", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> videoEnabled;
    // Port count as Integer, while videoTypeId below is a String, so the two video settings are
    // not interchangeable.
    @XmlElementRef(name = "videoPorts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> videoPorts;
    @XmlElementRef(name = "videoTypeId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> videoTypeId;
    @XmlElementRef(name = "webExternal", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> webExternal;
    // Last two fields close the propOrder list, so webTemplate and whoCanAttend are the final
    // child elements written.
    @XmlElementRef(name = "webTemplate", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WebTemplateTypeEnum> webTemplate;
    @XmlElementRef(name = "whoCanAttend", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<WhoCanAttendEnum> whoCanAttend;

    // Returns the stored JAXBElement itself, so calling setValue on the result changes what this
    // bean will marshal. Null here means the element was never set, or was absent in XML that was
    // read in; a non-null element whose getValue() is null means it arrived as nil.
    public JAXBElement<Boolean> getFAllowAnyoneToView() {
        return fAllowAnyoneToView;
    }

    // Stores the given reference without copying or validating it; passing null removes the
    // element from output. A value built as new JAXBElement<>(new QName(ns, "FAllowAnyoneToView"),
    // Boolean.class, Boolean.TRUE), with ns the beans namespace, marshals as that element holding
    // true.
    public void setFAllowAnyoneToView(JAXBElement<Boolean> value) {
        this.fAllowAnyoneToView = value;
    }

    public JAXBElement<Boolean> getFAllowGuestOutdial() {
        return fAllowGuestOutdial;
    }

    public void setFAllowGuestOutdial(JAXBElement<Boolean> value) {
        this.fAllowGuestOutdial = value;
    }

    // Enum elements follow the same get and set rules as the Boolean ones; a null enum value
    // inside a non-null JAXBElement is written as nil.
    public JAXBElement<AttendPreferenceEnum> getAttendPreference() {
        return attendPreference;
    }

    public void setAttendPreference(JAXBElement<AttendPreferenceEnum> value) {
        this.attendPreference = value;
    }

    public JAXBElement<Boolean> getAutoStartRecord() {
        return autoStartRecord;
    }

    public void setAutoStartRecord(JAXBElement<Boolean> value) {
        this.autoStartRecord = value;
    }

    public JAXBElement<String> getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(JAXBElement<String> value) {
        this.billingCode = value;
    }

    public JAXBElement<Integer> getDataConfClientType() {
        return dataConfClientType;
    }

    public void setDataConfClientType(JAXBElement<Integer> value) {
        this.dataConfClientType = value;
    }

    public JAXBElement<SpeakerAbilityEnum> getDefaultAbility() {
        return defaultAbility;
    }

    public void setDefaultAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.defaultAbility = value;
    }

    public JAXBElement<String> getDialableMtgId() {
        return dialableMtgId;
    }

    public void setDialableMtgId(JAXBElement<String> value) {
        this.dialableMtgId = value;
    }

    public JAXBElement<Integer> getDurationMin() {
        return durationMin;
    }

    public void setDurationMin(JAXBElement<Integer> value) {
        this.durationMin = value;
    }

    public JAXBElement<AnnouncementTypeEnum> getEntryAnnouncement() {
        return entryAnnouncement;
    }

    public void setEntryAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.entryAnnouncement = value;
    }

    public JAXBElement<AnnouncementTypeEnum> getExitAnnouncement() {
        return exitAnnouncement;
    }

    public void setExitAnnouncement(JAXBElement<AnnouncementTypeEnum> value) {
        this.exitAnnouncement = value;
    }

    public JAXBElement<EndpointQualityEnum> getHdVideoQuality() {
        return hdVideoQuality;
    }

    public void setHdVideoQuality(JAXBElement<EndpointQualityEnum> value) {
        this.hdVideoQuality = value;
    }

    public JAXBElement<HdVideoSwitchingModeEnum> getHdVideoSwitchMode() {
        return hdVideoSwitchMode;
    }

    public void setHdVideoSwitchMode(JAXBElement<HdVideoSwitchingModeEnum> value) {
        this.hdVideoSwitchMode = value;
    }

    // Returns 0 both for a fresh instance and for XML that carried 0, so unlike the wrapped fields
    // there is no way to tell an unset value from zero.
    public int getInitialPartNum() {
        return initialPartNum;
    }

    // Accepts any int, negative values included, and the value is always sent.
    public void setInitialPartNum(int value) {
        this.initialPartNum = value;
    }

    // The ArrayOfInvitee itself is reached through getValue() on the returned element and can be
    // null when the element was nil.
    public JAXBElement<ArrayOfInvitee> getInvitees() {
        return invitees;
    }

    // Replaces the whole invitee container; to add one invitee, fetch the existing element, update
    // its value, and set it back or keep the same reference.
    public void setInvitees(JAXBElement<ArrayOfInvitee> value) {
        this.invitees = value;
    }

    public JAXBElement<Integer> getLanguage() {
        return language;
    }

    public void setLanguage(JAXBElement<Integer> value) {
        this.language = value;
    }

    public JAXBElement<MeetingEntryModeEnum> getMeetingEntryMode() {
        return meetingEntryMode;
    }

    public void setMeetingEntryMode(JAXBElement<MeetingEntryModeEnum> value) {
        this.meetingEntryMode = value;
    }

    public JAXBElement<String> getMeetingFlexField1() {
        return meetingFlexField1;
    }

    public void setMeetingFlexField1(JAXBElement<String> value) {
        this.meetingFlexField1 = value;
    }

    public JAXBElement<String> getMeetingFlexField2() {
        return meetingFlexField2;
    }

    public void setMeetingFlexField2(JAXBElement<String> value) {
        this.meetingFlexField2 = value;
    }

    public JAXBElement<String> getMeetingFlexField3() {
        return meetingFlexField3;
    }

    public void setMeetingFlexField3(JAXBElement<String> value) {
        this.meetingFlexField3 = value;
    }

    public JAXBElement<String> getMeetingFlexField4() {
        return meetingFlexField4;
    }

    public void setMeetingFlexField4(JAXBElement<String> value) {
        this.meetingFlexField4 = value;
    }

    public JAXBElement<String> getMeetingFlexField5() {
        return meetingFlexField5;
    }

    public void setMeetingFlexField5(JAXBElement<String> value) {
        this.meetingFlexField5 = value;
    }

    public JAXBElement<String> getMeetingFlexField6() {
        return meetingFlexField6;
    }

    public void setMeetingFlexField6(JAXBElement<String> value) {
        this.meetingFlexField6 = value;
    }

    public JAXBElement<String> getMeetingFlexField7() {
        return meetingFlexField7;
    }

    public void setMeetingFlexField7(JAXBElement<String> value) {
        this.meetingFlexField7 = value;
    }

    public JAXBElement<WhoCanAttendEnum> getMeetingNoteRestriction() {
        return meetingNoteRestriction;
    }

    public void setMeetingNoteRestriction(JAXBElement<WhoCanAttendEnum> value) {
        this.meetingNoteRestriction = value;
    }

    // The template id is read and written as a boxed Integer, so callers must check for a null
    // value before unboxing to int.
    public JAXBElement<Integer> getMeetingTemplateId() {
        return meetingTemplateId;
    }

    public void setMeetingTemplateId(JAXBElement<Integer> value) {
        this.meetingTemplateId = value;
    }

    public JAXBElement<String> getMeetingTemplateName() {
        return meetingTemplateName;
    }

    public void setMeetingTemplateName(JAXBElement<String> value) {
        this.meetingTemplateName = value;
    }

    public JAXBElement<MeetingTypeEnum> getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(JAXBElement<MeetingTypeEnum> value) {
        this.meetingType = value;
    }

    public JAXBElement<Integer> getNumHDAudioPorts() {
        return numHDAudioPorts;
    }

    public void setNumHDAudioPorts(JAXBElement<Integer> value) {
        this.numHDAudioPorts = value;
    }

    public JAXBElement<Integer> getNumHDVideoPorts() {
        return numHDVideoPorts;
    }

    public void setNumHDVideoPorts(JAXBElement<Integer> value) {
        this.numHDVideoPorts = value;
    }

    public JAXBElement<Boolean> getOutdialOnFirstCaller() {
        return outdialOnFirstCaller;
    }

    public void setOutdialOnFirstCaller(JAXBElement<Boolean> value) {
        this.outdialOnFirstCaller = value;
    }

    public JAXBElement<String> getPassword() {
        return password;
    }

    // Stored and marshalled exactly as given; this class does no encoding of its own.
    public void setPassword(JAXBElement<String> value) {
        this.password = value;
    }

    public JAXBElement<String> getProfileFlexField1() {
        return profileFlexField1;
    }

    public void setProfileFlexField1(JAXBElement<String> value) {
        this.profileFlexField1 = value;
    }

    public JAXBElement<String> getProfileFlexField2() {
        return profileFlexField2;
    }

    public void setProfileFlexField2(JAXBElement<String> value) {
        this.profileFlexField2 = value;
    }

    public JAXBElement<String> getProfileFlexField3() {
        return profileFlexField3;
    }

    public void setProfileFlexField3(JAXBElement<String> value) {
        this.profileFlexField3 = value;
    }

    public JAXBElement<String> getProfileFlexField4() {
        return profileFlexField4;
    }

    public void setProfileFlexField4(JAXBElement<String> value) {
        this.profileFlexField4 = value;
    }

    public JAXBElement<String> getProfileFlexField5() {
        return profileFlexField5;
    }

    public void setProfileFlexField5(JAXBElement<String> value) {
        this.profileFlexField5 = value;
    }

    public JAXBElement<String> getProfileFlexField6() {
        return profileFlexField6;
    }

    public void setProfileFlexField6(JAXBElement<String> value) {
        this.profileFlexField6 = value;
    }

    public JAXBElement<String> getProfileFlexField7() {
        return profileFlexField7;
    }

    public void setProfileFlexField7(JAXBElement<String> value) {
        this.profileFlexField7 = value;
    }

    public JAXBElement<Boolean> getPublish() {
        return publish;
    }

    public void setPublish(JAXBElement<Boolean> value) {
        this.publish = value;
    }

    public JAXBElement<Boolean> getRecordMeeting() {
        return recordMeeting;
    }

    public void setRecordMeeting(JAXBElement<Boolean> value) {
        this.recordMeeting = value;
    }

    // Same behaviour as getInitialPartNum: 0 when never set, with no separate unset state.
    public int getSchedulerUniqueId() {
        return schedulerUniqueId;
    }

    // Any int is stored, and since the field is primitive there is no way to remove this element
    // from the output.
    public void setSchedulerUniqueId(int value) {
        this.schedulerUniqueId = value;
    }

    public JAXBElement<String> getSchedulerUserId() {
        return schedulerUserId;
    }

    public void setSchedulerUserId(JAXBElement<String> value) {
        this.schedulerUserId = value;
    }

    public JAXBElement<Boolean> getSendAttachmentsInNotification() {
        return sendAttachmentsInNotification;
    }

    public void setSendAttachmentsInNotification(JAXBElement<Boolean> value) {
        this.sendAttachmentsInNotification = value;
    }

    public JAXBElement<Boolean> getSendInviteeListInNotification() {
        return sendInviteeListInNotification;
    }

    public void setSendInviteeListInNotification(JAXBElement<Boolean> value) {
        this.sendInviteeListInNotification = value;
    }

    public JAXBElement<Boolean> getSendMeetingChangeNotification() {
        return sendMeetingChangeNotification;
    }

    public void setSendMeetingChangeNotification(JAXBElement<Boolean> value) {
        this.sendMeetingChangeNotification = value;
    }

    public JAXBElement<Boolean> getSendNotificationAboutMtgs() {
        return sendNotificationAboutMtgs;
    }

    public void setSendNotificationAboutMtgs(JAXBElement<Boolean> value) {
        this.sendNotificationAboutMtgs = value;
    }

    // Returns the stored calendar itself, which is mutable, so changing its fields alters what
    // this bean marshals without calling the setter.
    public XMLGregorianCalendar getStartDateTime() {
        return startDateTime;
    }

    // Null leaves the start time out of the XML; any other value is kept by reference, so later
    // changes made through the caller's reference are seen here too.
    public void setStartDateTime(XMLGregorianCalendar value) {
        this.startDateTime = value;
    }

    public JAXBElement<Boolean> getStartReservationlessWithoutMe() {
        return startReservationlessWithoutMe;
    }

    public void setStartReservationlessWithoutMe(JAXBElement<Boolean> value) {
        this.startReservationlessWithoutMe = value;
    }

    public JAXBElement<String> getSubject() {
        return subject;
    }

    public void setSubject(JAXBElement<String> value) {
        this.subject = value;
    }

    // Boolean flags across this class have three states on the wire: absent when the field is
    // null, nil when the JAXBElement holds null, and true or false otherwise.
    public JAXBElement<Boolean> getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(JAXBElement<Boolean> value) {
        this.videoEnabled = value;
    }

    public JAXBElement<Integer> getVideoPorts() {
        return videoPorts;
    }

    public void setVideoPorts(JAXBElement<Integer> value) {
        this.videoPorts = value;
    }

    // Returns the wrapped String; callers that need a number must parse it themselves, since no
    // conversion happens here.
    public JAXBElement<String> getVideoTypeId() {
        return videoTypeId;
    }

    public void setVideoTypeId(JAXBElement<String> value) {
        this.videoTypeId = value;
    }

    public JAXBElement<Boolean> getWebExternal() {
        return webExternal;
    }

    public void setWebExternal(JAXBElement<Boolean> value) {
        this.webExternal = value;
    }

    // Like the other enum getters, returns the wrapper; check both it and getValue() for null
    // before use.
    public JAXBElement<WebTemplateTypeEnum> getWebTemplate() {
        return webTemplate;
    }

    public void setWebTemplate(JAXBElement<WebTemplateTypeEnum> value) {
        this.webTemplate = value;
    }

    public JAXBElement<WhoCanAttendEnum> getWhoCanAttend() {
        return whoCanAttend;
    }

    // Last setter, for the last element in propOrder; as with the others, it keeps the reference
    // given, and null drops the element.
    public void setWhoCanAttend(JAXBElement<WhoCanAttendEnum> value) {
        this.whoCanAttend = value;
    }

}
