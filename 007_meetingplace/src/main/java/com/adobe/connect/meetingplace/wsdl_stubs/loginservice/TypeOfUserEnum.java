/*
 * Maps user-type strings to enum constants for XML, using each constant's exact name.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TypeOfUserEnum", namespace = "http://user.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum TypeOfUserEnum
{

	END_USER, DELEGATE, ATTENDANT, SYSTEM_MGR, API_USER;

	public String value()
	{
		return name();
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null.
	 */
	public static TypeOfUserEnum fromValue(String v)
	{
		return valueOf(v);
	}

}
