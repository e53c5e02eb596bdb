/*
 * Empty response root element for a single meeting state request. It has no fields, so it binds
 * with no child elements.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "requestMeetingStateEventResponse")
public class RequestMeetingStateEventResponse {

	public RequestMeetingStateEventResponse() {
	}
}
