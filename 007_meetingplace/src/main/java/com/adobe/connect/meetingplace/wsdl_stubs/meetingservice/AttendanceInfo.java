package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for AttendanceInfo complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttendanceInfo", namespace = "http://custom.data.meetingplace.cisco.com", propOrder = {
        "device",
        "emailAdd",
        "guest",
        "initiallyInviteed",
        "joinTime",
        "leaveTime",
        "name",
        "outdialPhone",
        "participantId",
        "speakingAbility",
        "uniqueUserId",
        "userId"
})
public class AttendanceInfo {

    // With field access, JAXB reads and writes these fields directly, so renaming one changes the
    // XML element name unless an annotation pins it.
    protected Integer device;

    // Wrapping the value in JAXBElement lets a caller tell an absent element (field null) from one
    // sent as nil (element present, value null); the ObjectFactory for this namespace must declare
    // the matching element.
    @XmlElementRef(name = "emailAdd", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> emailAdd;

    // Boxed Boolean rather than boolean, so null means the element was absent; callers must check
    // for null before unboxing.
    protected Boolean guest;

    // The misspelt name must stay, because it is the element name on the wire and in propOrder.
    protected Boolean initiallyInviteed;

    // Marshalled as xsd:dateTime; any time zone on the calendar travels with it.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar joinTime;

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar leaveTime;

    @XmlElementRef(name = "name", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> name;

    @XmlElementRef(name = "outdialPhone", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> outdialPhone;

    // Null here means no participantId element was sent, which is not the same as zero.
    protected Integer participantId;

    @XmlElementRef(name = "speakingAbility", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> speakingAbility;

    protected Integer uniqueUserId;

    // Each JAXBElement reference field must stay listed in propOrder, or JAXB rejects the class
    // when the context is built.
    @XmlElementRef(name = "userId", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> userId;

    /**
     * Gets the value of the device property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getDevice() {
        // Returns the stored object itself, so changes made to a returned calendar or JAXBElement
        // show up in this instance.
        return device;
    }

    /**
     * Sets the value of the device property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setDevice(Integer value) {
        this.device = value;
    }

    /**
     * Gets the value of the emailAdd property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getEmailAdd() {
        return emailAdd;
    }

    /**
     * Sets the value of the emailAdd property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setEmailAdd(JAXBElement<String> value) {
        this.emailAdd = value;
    }

    /**
     * Gets the value of the guest property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isGuest() {
        return guest;
    }

    /**
     * Sets the value of the guest property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setGuest(Boolean value) {
        this.guest = value;
    }

    /**
     * Gets the value of the initiallyInviteed property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isInitiallyInviteed() {
        return initiallyInviteed;
    }

    /**
     * Sets the value of the initiallyInviteed property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setInitiallyInviteed(Boolean value) {
        this.initiallyInviteed = value;
    }

    /**
     * Gets the value of the joinTime property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getJoinTime() {
        return joinTime;
    }

    /**
     * Sets the value of the joinTime property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setJoinTime(XMLGregorianCalendar value) {
        this.joinTime = value;
    }

    /**
     * Gets the value of the leaveTime property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getLeaveTime() {
        return leaveTime;
    }

    /**
     * Sets the value of the leaveTime property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setLeaveTime(XMLGregorianCalendar value) {
        this.leaveTime = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the outdialPhone property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getOutdialPhone() {
        return outdialPhone;
    }

    /**
     * Sets the value of the outdialPhone property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setOutdialPhone(JAXBElement<String> value) {
        this.outdialPhone = value;
    }

    /**
     * Gets the value of the participantId property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setParticipantId(Integer value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the speakingAbility property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     */
    public JAXBElement<SpeakerAbilityEnum> getSpeakingAbility() {
        return speakingAbility;
    }

    /**
     * Sets the value of the speakingAbility property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     */
    public void setSpeakingAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.speakingAbility = value;
    }

    /**
     * Gets the value of the uniqueUserId property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getUniqueUserId() {
        return uniqueUserId;
    }

    /**
     * Sets the value of the uniqueUserId property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setUniqueUserId(Integer value) {
        this.uniqueUserId = value;
    }

    /**
     * Gets the value of the userId property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setUserId(JAXBElement<String> value) {
        this.userId = value;
    }

}
