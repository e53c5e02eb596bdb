package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "uniqueMeetingId",
        "participantId",
        "speakingAbility",
        "requesterUserId"
})
@XmlRootElement(name = "changeParticipantAbility")
public class ChangeParticipantAbility {

    // Both ids are primitives, so each is always written and an unset id marshals as 0.
    protected int uniqueMeetingId;

    protected int participantId;

    // Null is sent as an explicit nil element, not omitted.
    @XmlElement(required = true, nillable = true)
    protected SpeakerAbilityEnum speakingAbility;

    // This comes last in propOrder, unlike in the other request types, so the element order on the
    // wire differs.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the participantId property.
     */
    public int getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     */
    public void setParticipantId(int value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the speakingAbility property.
     *
     * @return possible object is {@link SpeakerAbilityEnum }
     */
    public SpeakerAbilityEnum getSpeakingAbility() {
        return speakingAbility;
    }

    /**
     * Sets the value of the speakingAbility property.
     *
     * @param value allowed object is {@link SpeakerAbilityEnum }
     */
    public void setSpeakingAbility(SpeakerAbilityEnum value) {
        this.speakingAbility = value;
    }

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

}
