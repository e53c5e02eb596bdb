package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Filter of findMeetingList and findMeetingWithInviteesList. Every criterion is optional: a null
 * wrapper leaves it out of the search.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FindMeetingFilter", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "continuous",
    "dialableMeetingId",
    "hasBeenRecorded",
    "joinable",
    "published",
    "statusSet",
    "subject",
    "subjectSearchCaseSensitive",
    "subjectSearchMatchType",
    "uniqueUserId",
    "userId",
    "userMtgRelation",
    "userSearchMatchType"
})
public class FindMeetingFilter {

    // Each criterion is a JAXBElement so that three states can be told apart. A null field writes
    // no element, a wrapper with a nil value writes the element as xsi:nil, and a wrapper with a
    // value writes that value. The element is written under the QName the wrapper carries, so
    // build wrappers for this namespace.
    @XmlElementRef(name = "continuous", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> continuous;
    @XmlElementRef(name = "dialableMeetingId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> dialableMeetingId;
    @XmlElementRef(name = "hasBeenRecorded", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> hasBeenRecorded;
    @XmlElementRef(name = "joinable", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> joinable;
    @XmlElementRef(name = "published", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> published;
    // The whole status set is one element, and its entries live inside the
    // ArrayOfMeetingStatusEnum.
    @XmlElementRef(name = "statusSet", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfMeetingStatusEnum> statusSet;
    @XmlElementRef(name = "subject", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> subject;
    @XmlElementRef(name = "subjectSearchCaseSensitive", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> subjectSearchCaseSensitive;
    @XmlElementRef(name = "subjectSearchMatchType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MatchTypeEnum> subjectSearchMatchType;
    // The Integer is boxed, so the wrapper can carry nil.
    @XmlElementRef(name = "uniqueUserId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> uniqueUserId;
    @XmlElementRef(name = "userId", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> userId;
    @XmlElementRef(name = "userMtgRelation", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<UserMtgRelationEnum> userMtgRelation;
    @XmlElementRef(name = "userSearchMatchType", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<MatchTypeEnum> userSearchMatchType;

    // Returns the wrapper itself. Null means the criterion is not sent.
    public JAXBElement<Boolean> getContinuous() {
        return continuous;
    }

    // The wrapper is stored as given. Pass null to drop the criterion, or a wrapper with a nil
    // value to send it as nil.
    public void setContinuous(JAXBElement<Boolean> value) {
        this.continuous = value;
    }

    public JAXBElement<String> getDialableMeetingId() {
        return dialableMeetingId;
    }

    public void setDialableMeetingId(JAXBElement<String> value) {
        this.dialableMeetingId = value;
    }

    public JAXBElement<Boolean> getHasBeenRecorded() {
        return hasBeenRecorded;
    }

    public void setHasBeenRecorded(JAXBElement<Boolean> value) {
        this.hasBeenRecorded = value;
    }

    public JAXBElement<Boolean> getJoinable() {
        return joinable;
    }

    public void setJoinable(JAXBElement<Boolean> value) {
        this.joinable = value;
    }

    public JAXBElement<Boolean> getPublished() {
        return published;
    }

    public void setPublished(JAXBElement<Boolean> value) {
        this.published = value;
    }

    public JAXBElement<ArrayOfMeetingStatusEnum> getStatusSet() {
        return statusSet;
    }

    public void setStatusSet(JAXBElement<ArrayOfMeetingStatusEnum> value) {
        this.statusSet = value;
    }

    public JAXBElement<String> getSubject() {
        return subject;
    }

    public void setSubject(JAXBElement<String> value) {
        this.subject = value;
    }

    public JAXBElement<Boolean> getSubjectSearchCaseSensitive() {
        return subjectSearchCaseSensitive;
    }

    public void setSubjectSearchCaseSensitive(JAXBElement<Boolean> value) {
        this.subjectSearchCaseSensitive = value;
    }

    public JAXBElement<MatchTypeEnum> getSubjectSearchMatchType() {
        return subjectSearchMatchType;
    }

    public void setSubjectSearchMatchType(JAXBElement<MatchTypeEnum> value) {
        this.subjectSearchMatchType = value;
    }

    public JAXBElement<Integer> getUniqueUserId() {
        return uniqueUserId;
    }

    public void setUniqueUserId(JAXBElement<Integer> value) {
        this.uniqueUserId = value;
    }

    public JAXBElement<String> getUserId() {
        return userId;
    }

    public void setUserId(JAXBElement<String> value) {
        this.userId = value;
    }

    public JAXBElement<UserMtgRelationEnum> getUserMtgRelation() {
        return userMtgRelation;
    }

    public void setUserMtgRelation(JAXBElement<UserMtgRelationEnum> value) {
        this.userMtgRelation = value;
    }

    public JAXBElement<MatchTypeEnum> getUserSearchMatchType() {
        return userSearchMatchType;
    }

    public void setUserSearchMatchType(JAXBElement<MatchTypeEnum> value) {
        this.userSearchMatchType = value;
    }

}
