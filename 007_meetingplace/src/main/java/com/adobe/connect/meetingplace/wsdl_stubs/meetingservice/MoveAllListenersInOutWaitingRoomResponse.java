/*
 * Maps the root element moveAllListenersInOutWaitingRoomResponse, which carries no data.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With no fields, marshalling writes the element with no children or text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "moveAllListenersInOutWaitingRoomResponse")
public class MoveAllListenersInOutWaitingRoomResponse {

}
