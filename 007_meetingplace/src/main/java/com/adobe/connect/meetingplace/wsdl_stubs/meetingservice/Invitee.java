/*
 * Describes one meeting invitee as SOAP XML bound by JAXB: email and username, a guest flag, a
 * speaking ability and a change status. Each accessor just reads or replaces one field, and every
 * field may be null.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order elements are written in and must name exactly these fields, or
 * building the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Invitee", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {"email", "inviteGuest", "speakerAbility", "status", "username"})
public class Invitee {

    @XmlElementRef(name="email", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> email;

    protected Boolean inviteGuest;

    @XmlElementRef(name="speakerAbility", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<SpeakerAbilityEnum> speakerAbility;

    // Takes InviteeStatusEnum values CURRENT, TOBEADDED, TOBEDELETED or TOBECHANGED. The
    // JAXBElement wrapper lets a nil status differ from an absent one.
    @XmlElementRef(name="status", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<InviteeStatusEnum> status;

    @XmlElementRef(name="username", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> username;

    public JAXBElement<String> getEmail() {
        return email;
    }

    public void setEmail(JAXBElement<String> value) {
        this.email = value;
    }

    public Boolean isInviteGuest() {
        return inviteGuest;
    }

    public void setInviteGuest(Boolean value) {
        this.inviteGuest = value;
    }

    public JAXBElement<SpeakerAbilityEnum> getSpeakerAbility() {
        return speakerAbility;
    }

    public void setSpeakerAbility(JAXBElement<SpeakerAbilityEnum> value) {
        this.speakerAbility = value;
    }

    public JAXBElement<InviteeStatusEnum> getStatus() {
        return status;
    }

    public void setStatus(JAXBElement<InviteeStatusEnum> value) {
        this.status = value;
    }

    public JAXBElement<String> getUsername() {
        return username;
    }

    public void setUsername(JAXBElement<String> value) {
        this.username = value;
    }

}
