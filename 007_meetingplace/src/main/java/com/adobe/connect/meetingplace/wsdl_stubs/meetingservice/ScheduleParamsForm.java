package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ScheduleParamsForm complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleParamsForm", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "allowGuestOutdial",
    "attachmentsInNotification",
    "audioParts",
    "autoRecord",
    "billingCode",
    "dataConfClientType",
    "dialableMtgId",
    "duration",
    "endOfMeeting",
    "entryAnnouncement",
    "exitAnnouncement",
    "guestDefaultAbility",
    "inviteeDefaultAbility",
    "invitees",
    "language",
    "meetingCategory",
    "meetingEntryMode",
    "meetingFlexFieldList",
    "meetingTemplate",
    "mtgChangeNotification",
    "mtgDescription",
    "mtgExtension",
    "mtgNotesAccess",
    "outdialAllOnFirstJoin",
    "partListInNotification",
    "password",
    "preferVideo",
    "profileFlexFieldList",
    "publicMtg",
    "recurrencePattern",
    "rsvRecordingResources",
    "sendNotificationAboutMtgs",
    "startDate",
    "subject",
    "videoParts",
    "webParts",
    "whoCanAttend"
})
public class ScheduleParamsForm {

    // Every field in this class is a JAXBElement reference in the cisco beans namespace. A null
    // field leaves the element out of the message, while a JAXBElement marked nil sends an
    // explicit nil, so leaving a field unset and clearing it differ on the wire.
    @XmlElementRef(name = "allowGuestOutdial", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> allowGuestOutdial;
    // The element name and namespace here must match the schema exactly, or the value is silently
    // ignored when unmarshalling.
    @XmlElementRef(name = "attachmentsInNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> attachmentsInNotification;
    // Holds an IntFormField wrapper and not a bare int, so the field can be absent as a whole.
    @XmlElementRef(name = "audioParts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<IntFormField> audioParts;
    @XmlElementRef(name = "autoRecord", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> autoRecord;
    @XmlElementRef(name = "billingCode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TextFormField> billingCode;
    @XmlElementRef(name = "dataConfClientType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<IntFormField> dataConfClientType;
    @XmlElementRef(name = "dialableMtgId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TextFormField> dialableMtgId;
    // The duration stays wrapped in IntFormField. No unit is fixed in this class.
    @XmlElementRef(name = "duration", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<IntFormField> duration;
    @XmlElementRef(name = "endOfMeeting", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> endOfMeeting;
    @XmlElementRef(name = "entryAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> entryAnnouncement;
    @XmlElementRef(name = "exitAnnouncement", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> exitAnnouncement;
    @XmlElementRef(name = "guestDefaultAbility", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> guestDefaultAbility;
    @XmlElementRef(name = "inviteeDefaultAbility", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> inviteeDefaultAbility;
    // Invitees come as one ArrayOfInvitee wrapper and not as a Java list, so an empty array
    // element and an absent element are distinct.
    @XmlElementRef(name = "invitees", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfInvitee> invitees;
    @XmlElementRef(name = "language", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> language;
    @XmlElementRef(name = "meetingCategory", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> meetingCategory;
    @XmlElementRef(name = "meetingEntryMode", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> meetingEntryMode;
    // This flex field list and profileFlexFieldList share the type ArrayOfFlexFormField but are
    // separate elements.
    @XmlElementRef(name = "meetingFlexFieldList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfFlexFormField> meetingFlexFieldList;
    @XmlElementRef(name = "meetingTemplate", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> meetingTemplate;
    @XmlElementRef(name = "mtgChangeNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> mtgChangeNotification;
    @XmlElementRef(name = "mtgDescription", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TextFormField> mtgDescription;
    @XmlElementRef(name = "mtgExtension", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> mtgExtension;
    @XmlElementRef(name = "mtgNotesAccess", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> mtgNotesAccess;
    @XmlElementRef(name = "outdialAllOnFirstJoin", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> outdialAllOnFirstJoin;
    @XmlElementRef(name = "partListInNotification", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> partListInNotification;
    // Stored as TextFormField like the other text fields, with no special handling in this class.
    @XmlElementRef(name = "password", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TextFormField> password;
    @XmlElementRef(name = "preferVideo", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> preferVideo;
    @XmlElementRef(name = "profileFlexFieldList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfFlexFormField> profileFlexFieldList;
    @XmlElementRef(name = "publicMtg", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> publicMtg;
    // The recurrence pattern is a MapFormField here, so its allowed values are set by that type
    // and not by an enum.
    @XmlElementRef(name = "recurrencePattern", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> recurrencePattern;
    @XmlElementRef(name = "rsvRecordingResources", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> rsvRecordingResources;
    @XmlElementRef(name = "sendNotificationAboutMtgs", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<BooleanFormField> sendNotificationAboutMtgs;
    // The only DateFormField in the class, which is the start point that the duration counts from.
    @XmlElementRef(name = "startDate", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<DateFormField> startDate;
    @XmlElementRef(name = "subject", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<TextFormField> subject;
    @XmlElementRef(name = "videoParts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<IntFormField> videoParts;
    @XmlElementRef(name = "webParts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<IntFormField> webParts;
    // The last entry in propOrder; the fields follow alphabetical order, and a new field must be
    // added to propOrder too or JAXB rejects the class.
    @XmlElementRef(name = "whoCanAttend", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MapFormField> whoCanAttend;

    /**
     * Gets the value of the allowGuestOutdial property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getAllowGuestOutdial() {
        // Returns the stored wrapper itself, so changes to it through the returned reference also
        // change this form.
        return allowGuestOutdial;
    }

    /**
     * Sets the value of the allowGuestOutdial property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setAllowGuestOutdial(JAXBElement<BooleanFormField> value) {
        // Null removes the element from the output. To send an explicit nil, pass a JAXBElement
        // with nil set.
        this.allowGuestOutdial = value;
    }

    /**
     * Gets the value of the attachmentsInNotification property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getAttachmentsInNotification() {
        return attachmentsInNotification;
    }

    /**
     * Sets the value of the attachmentsInNotification property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setAttachmentsInNotification(JAXBElement<BooleanFormField> value) {
        this.attachmentsInNotification = value;
    }

    /**
     * Gets the value of the audioParts property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public JAXBElement<IntFormField> getAudioParts() {
        // A null return means the element was absent, which is not the same as an IntFormField
        // holding 0.
        return audioParts;
    }

    /**
     * Sets the value of the audioParts property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public void setAudioParts(JAXBElement<IntFormField> value) {
        this.audioParts = value;
    }

    /**
     * Gets the value of the autoRecord property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getAutoRecord() {
        return autoRecord;
    }

    /**
     * Sets the value of the autoRecord property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setAutoRecord(JAXBElement<BooleanFormField> value) {
        this.autoRecord = value;
    }

    /**
     * Gets the value of the billingCode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public JAXBElement<TextFormField> getBillingCode() {
        return billingCode;
    }

    /**
     * Sets the value of the billingCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public void setBillingCode(JAXBElement<TextFormField> value) {
        this.billingCode = value;
    }

    /**
     * Gets the value of the dataConfClientType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public JAXBElement<IntFormField> getDataConfClientType() {
        return dataConfClientType;
    }

    /**
     * Sets the value of the dataConfClientType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public void setDataConfClientType(JAXBElement<IntFormField> value) {
        this.dataConfClientType = value;
    }

    /**
     * Gets the value of the dialableMtgId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public JAXBElement<TextFormField> getDialableMtgId() {
        return dialableMtgId;
    }

    /**
     * Sets the value of the dialableMtgId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public void setDialableMtgId(JAXBElement<TextFormField> value) {
        this.dialableMtgId = value;
    }

    /**
     * Gets the value of the duration property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public JAXBElement<IntFormField> getDuration() {
        // Null means no duration element was received.
        return duration;
    }

    /**
     * Sets the value of the duration property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public void setDuration(JAXBElement<IntFormField> value) {
        this.duration = value;
    }

    /**
     * Gets the value of the endOfMeeting property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getEndOfMeeting() {
        return endOfMeeting;
    }

    /**
     * Sets the value of the endOfMeeting property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setEndOfMeeting(JAXBElement<BooleanFormField> value) {
        this.endOfMeeting = value;
    }

    /**
     * Gets the value of the entryAnnouncement property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getEntryAnnouncement() {
        return entryAnnouncement;
    }

    /**
     * Sets the value of the entryAnnouncement property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setEntryAnnouncement(JAXBElement<MapFormField> value) {
        this.entryAnnouncement = value;
    }

    /**
     * Gets the value of the exitAnnouncement property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getExitAnnouncement() {
        return exitAnnouncement;
    }

    /**
     * Sets the value of the exitAnnouncement property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setExitAnnouncement(JAXBElement<MapFormField> value) {
        this.exitAnnouncement = value;
    }

    /**
     * Gets the value of the guestDefaultAbility property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getGuestDefaultAbility() {
        return guestDefaultAbility;
    }

    /**
     * Sets the value of the guestDefaultAbility property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setGuestDefaultAbility(JAXBElement<MapFormField> value) {
        this.guestDefaultAbility = value;
    }

    /**
     * Gets the value of the inviteeDefaultAbility property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getInviteeDefaultAbility() {
        return inviteeDefaultAbility;
    }

    /**
     * Sets the value of the inviteeDefaultAbility property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setInviteeDefaultAbility(JAXBElement<MapFormField> value) {
        this.inviteeDefaultAbility = value;
    }

    /**
     * Gets the value of the invitees property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}
     *     
     */
    public JAXBElement<ArrayOfInvitee> getInvitees() {
        // Null means the invitees element was absent. An empty ArrayOfInvitee means it was present
        // but had no entries.
        return invitees;
    }

    /**
     * Sets the value of the invitees property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfInvitee }{@code >}
     *     
     */
    public void setInvitees(JAXBElement<ArrayOfInvitee> value) {
        // Stores the reference as given with no copy, so later changes by the caller show up in
        // this form.
        this.invitees = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setLanguage(JAXBElement<MapFormField> value) {
        this.language = value;
    }

    /**
     * Gets the value of the meetingCategory property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getMeetingCategory() {
        return meetingCategory;
    }

    /**
     * Sets the value of the meetingCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setMeetingCategory(JAXBElement<MapFormField> value) {
        this.meetingCategory = value;
    }

    /**
     * Gets the value of the meetingEntryMode property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getMeetingEntryMode() {
        return meetingEntryMode;
    }

    /**
     * Sets the value of the meetingEntryMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setMeetingEntryMode(JAXBElement<MapFormField> value) {
        this.meetingEntryMode = value;
    }

    /**
     * Gets the value of the meetingFlexFieldList property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}
     *     
     */
    public JAXBElement<ArrayOfFlexFormField> getMeetingFlexFieldList() {
        return meetingFlexFieldList;
    }

    /**
     * Sets the value of the meetingFlexFieldList property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}
     *     
     */
    public void setMeetingFlexFieldList(JAXBElement<ArrayOfFlexFormField> value) {
        this.meetingFlexFieldList = value;
    }

    /**
     * Gets the value of the meetingTemplate property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getMeetingTemplate() {
        return meetingTemplate;
    }

    /**
     * Sets the value of the meetingTemplate property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setMeetingTemplate(JAXBElement<MapFormField> value) {
        this.meetingTemplate = value;
    }

    /**
     * Gets the value of the mtgChangeNotification property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getMtgChangeNotification() {
        return mtgChangeNotification;
    }

    /**
     * Sets the value of the mtgChangeNotification property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setMtgChangeNotification(JAXBElement<BooleanFormField> value) {
        this.mtgChangeNotification = value;
    }

    /**
     * Gets the value of the mtgDescription property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public JAXBElement<TextFormField> getMtgDescription() {
        return mtgDescription;
    }

    /**
     * Sets the value of the mtgDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public void setMtgDescription(JAXBElement<TextFormField> value) {
        this.mtgDescription = value;
    }

    /**
     * Gets the value of the mtgExtension property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getMtgExtension() {
        return mtgExtension;
    }

    /**
     * Sets the value of the mtgExtension property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setMtgExtension(JAXBElement<BooleanFormField> value) {
        this.mtgExtension = value;
    }

    /**
     * Gets the value of the mtgNotesAccess property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getMtgNotesAccess() {
        return mtgNotesAccess;
    }

    /**
     * Sets the value of the mtgNotesAccess property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setMtgNotesAccess(JAXBElement<MapFormField> value) {
        this.mtgNotesAccess = value;
    }

    /**
     * Gets the value of the outdialAllOnFirstJoin property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getOutdialAllOnFirstJoin() {
        return outdialAllOnFirstJoin;
    }

    /**
     * Sets the value of the outdialAllOnFirstJoin property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setOutdialAllOnFirstJoin(JAXBElement<BooleanFormField> value) {
        this.outdialAllOnFirstJoin = value;
    }

    /**
     * Gets the value of the partListInNotification property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getPartListInNotification() {
        return partListInNotification;
    }

    /**
     * Sets the value of the partListInNotification property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setPartListInNotification(JAXBElement<BooleanFormField> value) {
        this.partListInNotification = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public JAXBElement<TextFormField> getPassword() {
        // Returns the wrapper as held, with no masking done here.
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public void setPassword(JAXBElement<TextFormField> value) {
        this.password = value;
    }

    /**
     * Gets the value of the preferVideo property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getPreferVideo() {
        return preferVideo;
    }

    /**
     * Sets the value of the preferVideo property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setPreferVideo(JAXBElement<BooleanFormField> value) {
        this.preferVideo = value;
    }

    /**
     * Gets the value of the profileFlexFieldList property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}
     *     
     */
    public JAXBElement<ArrayOfFlexFormField> getProfileFlexFieldList() {
        return profileFlexFieldList;
    }

    /**
     * Sets the value of the profileFlexFieldList property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfFlexFormField }{@code >}
     *     
     */
    public void setProfileFlexFieldList(JAXBElement<ArrayOfFlexFormField> value) {
        this.profileFlexFieldList = value;
    }

    /**
     * Gets the value of the publicMtg property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getPublicMtg() {
        return publicMtg;
    }

    /**
     * Sets the value of the publicMtg property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setPublicMtg(JAXBElement<BooleanFormField> value) {
        this.publicMtg = value;
    }

    /**
     * Gets the value of the recurrencePattern property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getRecurrencePattern() {
        // Null means the pattern element was absent, and a nil JAXBElement means it was sent as
        // nil.
        return recurrencePattern;
    }

    /**
     * Sets the value of the recurrencePattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setRecurrencePattern(JAXBElement<MapFormField> value) {
        this.recurrencePattern = value;
    }

    /**
     * Gets the value of the rsvRecordingResources property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getRsvRecordingResources() {
        return rsvRecordingResources;
    }

    /**
     * Sets the value of the rsvRecordingResources property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setRsvRecordingResources(JAXBElement<BooleanFormField> value) {
        this.rsvRecordingResources = value;
    }

    /**
     * Gets the value of the sendNotificationAboutMtgs property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public JAXBElement<BooleanFormField> getSendNotificationAboutMtgs() {
        return sendNotificationAboutMtgs;
    }

    /**
     * Sets the value of the sendNotificationAboutMtgs property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link BooleanFormField }{@code >}
     *     
     */
    public void setSendNotificationAboutMtgs(JAXBElement<BooleanFormField> value) {
        this.sendNotificationAboutMtgs = value;
    }

    /**
     * Gets the value of the startDate property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link DateFormField }{@code >}
     *     
     */
    public JAXBElement<DateFormField> getStartDate() {
        // Null means no start date element was received.
        return startDate;
    }

    /**
     * Sets the value of the startDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link DateFormField }{@code >}
     *     
     */
    public void setStartDate(JAXBElement<DateFormField> value) {
        this.startDate = value;
    }

    /**
     * Gets the value of the subject property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public JAXBElement<TextFormField> getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link TextFormField }{@code >}
     *     
     */
    public void setSubject(JAXBElement<TextFormField> value) {
        this.subject = value;
    }

    /**
     * Gets the value of the videoParts property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public JAXBElement<IntFormField> getVideoParts() {
        return videoParts;
    }

    /**
     * Sets the value of the videoParts property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public void setVideoParts(JAXBElement<IntFormField> value) {
        this.videoParts = value;
    }

    /**
     * Gets the value of the webParts property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public JAXBElement<IntFormField> getWebParts() {
        return webParts;
    }

    /**
     * Sets the value of the webParts property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link IntFormField }{@code >}
     *     
     */
    public void setWebParts(JAXBElement<IntFormField> value) {
        this.webParts = value;
    }

    /**
     * Gets the value of the whoCanAttend property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public JAXBElement<MapFormField> getWhoCanAttend() {
        return whoCanAttend;
    }

    /**
     * Sets the value of the whoCanAttend property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MapFormField }{@code >}
     *     
     */
    public void setWhoCanAttend(JAXBElement<MapFormField> value) {
        // Like every other setter here, a null argument drops the element from the output.
        this.whoCanAttend = value;
    }

}
