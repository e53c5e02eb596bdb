package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ShortMeetingInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShortMeetingInfo", namespace = "http://beans.webservices.meetingplace.cisco.com", propOrder = {
    "ctaLink",
    "dialInPhoneNumber",
    "dialableMeetingId",
    "durationMin",
    "joinable",
    "meetingType",
    "ownerFirstName",
    "ownerLastName",
    "ownerUsername",
    "password",
    "published",
    "startTime",
    "status",
    "subject",
    "uniqueMeetingId"
})
public class ShortMeetingInfo
{

    // Every JAXBElement field here follows one rule: a null field omits the element, while a
    // JAXBElement with nil set sends xsi:nil.
    @XmlElementRef(name = "ctaLink", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ctaLink;
    @XmlElementRef(name = "dialInPhoneNumber", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialInPhoneNumber;
    @XmlElementRef(name = "dialableMeetingId", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialableMeetingId;
    // Boxed Integer with no element ref: null means the element is absent, and an explicit nil
    // cannot be expressed.
    protected Integer durationMin;
    // Boxed Boolean, so null (absent) is a third state apart from true and false; unboxing it
    // without a check throws.
    protected Boolean joinable;
    @XmlElementRef(name = "meetingType", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingTypeEnum> meetingType;
    @XmlElementRef(name = "ownerFirstName", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ownerFirstName;
    @XmlElementRef(name = "ownerLastName", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ownerLastName;
    @XmlElementRef(name = "ownerUsername", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ownerUsername;
    // Carries the meeting password as plain text in the bean; it appears in any marshalled output
    // or toString of its container.
    @XmlElementRef(name = "password", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> password;
    // Like joinable, a null here means unknown rather than false.
    protected Boolean published;
    // Mapped as xsd:dateTime; a null field omits the element from the XML.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTime;
    @XmlElementRef(name = "status", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MeetingStatusEnum> status;
    @XmlElementRef(name = "subject", namespace = "http://beans.webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subject;
    // Unlike the request beans, which use a primitive int, this id may be null when the element is
    // absent.
    protected Integer uniqueMeetingId;

    /**
     * Gets the value of the ctaLink property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCtaLink() {
        // A non-null result can still be nil; check isNil() before getValue().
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
     * Gets the value of the dialInPhoneNumber property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDialInPhoneNumber() {
        return dialInPhoneNumber;
    }

    /**
     * Sets the value of the dialInPhoneNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDialInPhoneNumber(JAXBElement<String> value) {
        this.dialInPhoneNumber = value;
    }

    /**
     * Gets the value of the dialableMeetingId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDialableMeetingId() {
        return dialableMeetingId;
    }

    /**
     * Sets the value of the dialableMeetingId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDialableMeetingId(JAXBElement<String> value) {
        this.dialableMeetingId = value;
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
        // May be null; callers doing arithmetic must check for null first, or unboxing throws.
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
     * Gets the value of the joinable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isJoinable() {
        // Returns Boolean, not boolean; a null result fails in if-conditions that unbox it.
        return joinable;
    }

    /**
     * Sets the value of the joinable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setJoinable(Boolean value) {
        this.joinable = value;
    }

    /**
     * Gets the value of the meetingType property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingTypeEnum> getMeetingType() {
        // The wrapped enum value comes from the schema string; an unknown string on unmarshal does
        // not map to any constant.
        return meetingType;
    }

    /**
     * Sets the value of the meetingType property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MeetingTypeEnum }{@code >}
     *     
     */
    public void setMeetingType(JAXBElement<MeetingTypeEnum> value) {
        this.meetingType = value;
    }

    /**
     * Gets the value of the ownerFirstName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOwnerFirstName() {
        return ownerFirstName;
    }

    /**
     * Sets the value of the ownerFirstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOwnerFirstName(JAXBElement<String> value) {
        this.ownerFirstName = value;
    }

    /**
     * Gets the value of the ownerLastName property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOwnerLastName() {
        return ownerLastName;
    }

    /**
     * Sets the value of the ownerLastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOwnerLastName(JAXBElement<String> value) {
        this.ownerLastName = value;
    }

    /**
     * Gets the value of the ownerUsername property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOwnerUsername() {
        return ownerUsername;
    }

    /**
     * Sets the value of the ownerUsername property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOwnerUsername(JAXBElement<String> value) {
        this.ownerUsername = value;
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
     * Gets the value of the published property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPublished() {
        // Null-check before unboxing, as with isJoinable.
        return published;
    }

    /**
     * Sets the value of the published property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPublished(Boolean value) {
        this.published = value;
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
        // May be null when the element was absent from the response.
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
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     *     
     */
    public JAXBElement<MeetingStatusEnum> getStatus() {
        // As with meetingType, check for null and isNil() before reading the enum.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link MeetingStatusEnum }{@code >}
     *     
     */
    public void setStatus(JAXBElement<MeetingStatusEnum> value) {
        this.status = value;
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
        // Null when the element was absent; compare with equals, not ==, since values are boxed
        // Integers.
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

}
