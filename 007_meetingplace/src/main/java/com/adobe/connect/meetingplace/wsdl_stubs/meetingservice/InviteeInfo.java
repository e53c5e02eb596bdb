/*
 * Carries per-invitee details in a different XML namespace from Invitee: identity fields, contact
 * data, a speaking ability and three time counters for video, voice and web. JAXB fills and writes
 * the fields directly. The accessors add no checks or conversions, so nulls and negative counts
 * pass through unchanged.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Every field name must appear in propOrder and every propOrder entry must be a field. The list
 * also fixes the order elements are written in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InviteeInfo", namespace = "http://custom.data.meetingplace.cisco.com", propOrder = {"emailAdd", "guest", "initiallyInviteed", "name", "outdialPhone", "participantId", "speakingAbility", "timeAtVideoSec", "timeAtVoiceSec", "timeAtWebSec", "uniqueUserId", "userId"})
public class InviteeInfo {

    @XmlElementRef(name="emailAdd", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> emailAdd;

    protected Boolean guest;

    // Spelled exactly as in propOrder and as the element it binds to; changing the spelling alone
    // would break the XML mapping.
    protected Boolean initiallyInviteed;

    @XmlElementRef(name="name", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> name;

    @XmlElementRef(name="outdialPhone", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> outdialPhone;

    // Integer rather than int, so an absent element stays null instead of becoming 0.
    protected Integer participantId;

    // Reuses SpeakerAbilityEnum under the element name speakingAbility, unlike Invitee's
    // speakerAbility.
    @XmlElementRef(name="speakingAbility", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> speakingAbility;

    // The three time counters are stored exactly as received; nothing here converts units or sums
    // them.
    protected Integer timeAtVideoSec;

    protected Integer timeAtVoiceSec;

    protected Integer timeAtWebSec;

    // Numeric, while userId is a string; they are separate elements and nothing here keeps them
    // consistent.
    protected Integer uniqueUserId;

    @XmlElementRef(name="userId", namespace = "http://custom.data.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> userId;

    public JAXBElement<String> getEmailAdd() {
        return emailAdd;
    }

    public void setEmailAdd(JAXBElement<String> value) {
        this.emailAdd = value;
    }

    public Boolean isGuest() {
        return guest;
    }

    public void setGuest(Boolean value) {
        this.guest = value;
    }

    public Boolean isInitiallyInviteed() {
        return initiallyInviteed;
    }

    public void setInitiallyInviteed(Boolean value) {
        this.initiallyInviteed = value;
    }

    public JAXBElement<String> getName() {
        return name;
    }

    public void setName(JAXBElement<String> value) {
        this.name = value;
    }

    public JAXBElement<String> getOutdialPhone() {
        return outdialPhone;
    }

    public void setOutdialPhone(JAXBElement<String> value) {
        this.outdialPhone = value;
    }

    public Integer getParticipantId() {
        return participantId;
    }

    public void setParticipantId(Integer value) {
        this.participantId = value;
    }

    public JAXBElement<SpeakerAbilityEnum> getSpeakingAbility() {
        return speakingAbility;
    }

    public void setSpeakingAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.speakingAbility = value;
    }

    public Integer getTimeAtVideoSec() {
        return timeAtVideoSec;
    }

    public void setTimeAtVideoSec(Integer value) {
        this.timeAtVideoSec = value;
    }

    public Integer getTimeAtVoiceSec() {
        return timeAtVoiceSec;
    }

    public void setTimeAtVoiceSec(Integer value) {
        this.timeAtVoiceSec = value;
    }

    public Integer getTimeAtWebSec() {
        return timeAtWebSec;
    }

    public void setTimeAtWebSec(Integer value) {
        this.timeAtWebSec = value;
    }

    public Integer getUniqueUserId() {
        return uniqueUserId;
    }

    public void setUniqueUserId(Integer value) {
        this.uniqueUserId = value;
    }

    public JAXBElement<String> getUserId() {
        return userId;
    }

    public void setUserId(JAXBElement<String> value) {
        this.userId = value;
    }

}
