package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the empty XML root element moveParticipantsToSubmeetingResponse with JAXB; having no
 * fields, it only tells the caller that a reply arrived.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name="moveParticipantsToSubmeetingResponse")
public class MoveParticipantsToSubmeetingResponse {
}
