package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB maps this class by its fields, not its accessors, so renaming a field changes the XML
 * element name unless an annotation pins it. The propOrder list fixes the element order on the
 * wire, so every field must appear in it exactly once and match the schema sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MeetingState", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "fullWebMeeting",
    "locked",
    "mtgStatus",
    "participantCount",
    "participantInQnAQueueList",
    "participantOnFloorList",
    "participants",
    "passwordRequired",
    "qnaEnabled",
    "recording",
    "reservationlessMtgOrganizerArrived",
    "reservationlessMtgStarterId",
    "startTime",
    "uniqueMtgId",
    "videoEnabled",
    "videoPorts",
    "videoTypeId",
    "webParticipantCount"
})
public class MeetingState {

    // Boxed types let an absent element stay null instead of turning into false or zero, so
    // callers must null-check before unboxing.
    protected Boolean fullWebMeeting;
    protected Boolean locked;
    // Wrapped in JAXBElement so an element sent with xsi:nil can be told apart from one that was
    // left out: a null field means absent, while a JAXBElement with a null value means explicitly
    // nil.
    @XmlElementRef(name = "mtgStatus", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingStatusEnum> mtgStatus;
    // Null when the element is absent, which is distinct from a count of zero.
    protected Integer participantCount;
    // The JAXBElement wrapper keeps a nil list apart from a missing one; an empty list is a third,
    // separate case.
    @XmlElementRef(name = "participantInQnAQueueList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfQueueMember> participantInQnAQueueList;
    @XmlElementRef(name = "participantOnFloorList", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfQueueMember> participantOnFloorList;
    // Holds the participant list of this state; null means the element was not sent at all.
    @XmlElementRef(name = "participants", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfParticipantState> participants;
    protected Boolean passwordRequired;
    protected Boolean qnaEnabled;
    protected Boolean recording;
    protected Boolean reservationlessMtgOrganizerArrived;
    protected Integer reservationlessMtgStarterId;
    // Mapped to xsd:dateTime; the time zone is kept only if the sender included one.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    // Boxed, unlike the int uniqueMeetingId of the request classes, so a missing id reads as null
    // here rather than zero.
    protected Integer uniqueMtgId;
    // Even a Boolean is wrapped here, so reading it takes a null check on the wrapper and another
    // on its value.
    @XmlElementRef(name = "videoEnabled", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> videoEnabled;
    @XmlElementRef(name = "videoPorts", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> videoPorts;
    @XmlElementRef(name = "videoTypeId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> videoTypeId;
    protected Integer webParticipantCount;

    /**
     * Gets the value of the fullWebMeeting property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isFullWebMeeting() {
        // Returns the field as stored, so null means the element was absent.
        return fullWebMeeting;
    }

    /**
     * Sets the value of the fullWebMeeting property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setFullWebMeeting(Boolean value) {
        this.fullWebMeeting = value;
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
     * Gets the value of the mtgStatus property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingStatusEnum> getMtgStatus() {
        // The caller must check both the wrapper and its getValue() for null.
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
     * Gets the value of the participantCount property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getParticipantCount() {
        return participantCount;
    }

    /**
     * Sets the value of the participantCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setParticipantCount(Integer value) {
        this.participantCount = value;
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
     * Gets the value of the startTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartTime() {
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
     * Gets the value of the uniqueMtgId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUniqueMtgId() {
        return uniqueMtgId;
    }

    /**
     * Sets the value of the uniqueMtgId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUniqueMtgId(Integer value) {
        this.uniqueMtgId = value;
    }

    /**
     * Gets the value of the videoEnabled property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public JAXBElement<Boolean> getVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Sets the value of the videoEnabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     *     
     */
    public void setVideoEnabled(JAXBElement<Boolean> value) {
        this.videoEnabled = value;
    }

    /**
     * Gets the value of the videoPorts property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getVideoPorts() {
        return videoPorts;
    }

    /**
     * Sets the value of the videoPorts property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setVideoPorts(JAXBElement<Integer> value) {
        this.videoPorts = value;
    }

    /**
     * Gets the value of the videoTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getVideoTypeId() {
        return videoTypeId;
    }

    /**
     * Sets the value of the videoTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setVideoTypeId(JAXBElement<Integer> value) {
        this.videoTypeId = value;
    }

    /**
     * Gets the value of the webParticipantCount property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWebParticipantCount() {
        return webParticipantCount;
    }

    /**
     * Sets the value of the webParticipantCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWebParticipantCount(Integer value) {
        this.webParticipantCount = value;
    }

}
