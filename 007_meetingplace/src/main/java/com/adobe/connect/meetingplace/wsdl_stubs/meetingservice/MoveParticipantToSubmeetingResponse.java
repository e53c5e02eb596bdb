/*
 * Maps the root element moveParticipantToSubmeetingResponse, which carries no data.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty name makes this an anonymous schema type, and nothing is written inside it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "moveParticipantToSubmeetingResponse")
public class MoveParticipantToSubmeetingResponse {

}
