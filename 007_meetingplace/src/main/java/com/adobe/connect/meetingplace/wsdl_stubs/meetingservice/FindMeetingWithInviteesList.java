package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper of findMeetingWithInviteesList: the filter, the most results wanted and the requesting user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filter",
    "maxResults",
    "userId"
})
@XmlRootElement(name = "findMeetingWithInviteesList")
public class FindMeetingWithInviteesList {

    // The element is required and nillable, so it is always written. A null filter goes out as
    // xsi:nil rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected FindMeetingFilter filter;
    // The Integer is boxed, so a null maxResults is written as nil instead of as a number.
    @XmlElement(required = true, type = Integer.class, nillable = true)
    protected Integer maxResults;
    @XmlElement(required = true, nillable = true)
    protected String userId;

    public FindMeetingFilter getFilter() {
        return filter;
    }

    public void setFilter(FindMeetingFilter value) {
        this.filter = value;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer value) {
        this.maxResults = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

}
