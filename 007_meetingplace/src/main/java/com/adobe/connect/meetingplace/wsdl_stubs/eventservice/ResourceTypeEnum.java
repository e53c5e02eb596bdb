/*
 * Lists the two resource kinds, whose XML literals equal the constant names. fromValue calls
 * valueOf, so an unknown string throws IllegalArgumentException.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ResourceTypeEnum", namespace = "http://enums.event.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum ResourceTypeEnum {

	USER_BASED, MEETING_BASED;

	public String value() {
		return name();
	}

	public static ResourceTypeEnum fromValue(String v) {
		return valueOf(v);
	}
}
