/*
 * Empty response root element for the meeting state set request. It has no fields, so it binds
 * with no children.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "requestMeetingStateEventSetResponse")
public class RequestMeetingStateEventSetResponse {

	public RequestMeetingStateEventSetResponse() {
	}
}
