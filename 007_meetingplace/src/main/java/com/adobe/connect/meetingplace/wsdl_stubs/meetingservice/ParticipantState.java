package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * ParticipantState class
 * <p/>
 * <p>Java class for ParticipantState complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="ParticipantState">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ability" type="{http://enums.meeting.businesslayer.meetingplace.cisco.com}SpeakerAbilityEnum" minOccurs="0"/>
 *         &lt;element name="ani" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="inWaitingRoom" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="muted" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="participantId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="speaking" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="subMeetingId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="userUniqueId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="videoDevice" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="voiceDevice" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="webDevice" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParticipantState", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
        "ability",
        "ani",
        "inWaitingRoom",
        "muted",
        "name",
        "participantId",
        "speaking",
        "subMeetingId",
        "userUniqueId",
        "videoDevice",
        "voiceDevice",
        "webDevice"
})
public class ParticipantState {

    // Wrapped in JAXBElement so that an absent element (null field) can be told apart from an
    // element sent as nil (a JAXBElement whose value is null).
    @XmlElementRef(name = "ability", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> ability;
    // Same JAXBElement wrapping as ability: null means the element was absent, and a wrapper with
    // a null value means it was sent as nil.
    @XmlElementRef(name = "ani", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> ani;
    // The boxed types here are null when the element is absent, because every element in this type
    // has minOccurs of zero.
    protected Boolean inWaitingRoom;
    protected Boolean muted;
    // Uses the JAXBElement wrapping, unlike the plain boxed fields, so a nil name stays distinct
    // from a missing one.
    @XmlElementRef(name = "name", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> name;
    // The Integer fields may be null; unboxing them without a check throws NullPointerException.
    protected Integer participantId;
    protected Boolean speaking;
    protected Integer subMeetingId;
    protected Integer userUniqueId;
    protected Integer videoDevice;
    protected Integer voiceDevice;
    protected Boolean webDevice;

    /**
     * Gets the value of the ability property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     */
    public JAXBElement<SpeakerAbilityEnum> getAbility() {
        // May return null when the element was absent; callers must check both the wrapper and its
        // value.
        return ability;
    }

    /**
     * Sets the value of the ability property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link SpeakerAbilityEnum }{@code >}
     */
    public void setAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.ability = value;
    }

    /**
     * Gets the value of the ani property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getAni() {
        return ani;
    }

    /**
     * Sets the value of the ani property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setAni(JAXBElement<String> value) {
        this.ani = value;
    }

    /**
     * Gets the value of the inWaitingRoom property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isInWaitingRoom() {
        // Returns a Boolean that may be null, so using it directly in a condition can throw
        // NullPointerException.
        return inWaitingRoom;
    }

    /**
     * Sets the value of the inWaitingRoom property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setInWaitingRoom(Boolean value) {
        this.inWaitingRoom = value;
    }

    /**
     * Gets the value of the muted property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isMuted() {
        return muted;
    }

    /**
     * Sets the value of the muted property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setMuted(Boolean value) {
        this.muted = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    /**
     * Gets the value of the participantId property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setParticipantId(Integer value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the speaking property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isSpeaking() {
        return speaking;
    }

    /**
     * Sets the value of the speaking property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setSpeaking(Boolean value) {
        this.speaking = value;
    }

    /**
     * Gets the value of the subMeetingId property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getSubMeetingId() {
        return subMeetingId;
    }

    /**
     * Sets the value of the subMeetingId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setSubMeetingId(Integer value) {
        this.subMeetingId = value;
    }

    /**
     * Gets the value of the userUniqueId property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getUserUniqueId() {
        return userUniqueId;
    }

    /**
     * Sets the value of the userUniqueId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setUserUniqueId(Integer value) {
        this.userUniqueId = value;
    }

    /**
     * Gets the value of the videoDevice property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getVideoDevice() {
        return videoDevice;
    }

    /**
     * Sets the value of the videoDevice property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setVideoDevice(Integer value) {
        this.videoDevice = value;
    }

    /**
     * Gets the value of the voiceDevice property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getVoiceDevice() {
        return voiceDevice;
    }

    /**
     * Sets the value of the voiceDevice property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setVoiceDevice(Integer value) {
        this.voiceDevice = value;
    }

    /**
     * Gets the value of the webDevice property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isWebDevice() {
        return webDevice;
    }

    /**
     * Sets the value of the webDevice property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setWebDevice(Boolean value) {
        this.webDevice = value;
    }

}
