package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UserMtgRelationEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="UserMtgRelationEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="OWNER"/>
 *     &lt;enumeration value="PARTICIPANT"/>
 *     &lt;enumeration value="NOT_RELATED"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "UserMtgRelationEnum",
        namespace = "http://enums.meeting.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum UserMtgRelationEnum {

    OWNER,
    PARTICIPANT,
    NOT_RELATED;

    /**
     * This method returns the relation type.
     * @return String object
     */
    public String value() {
        // Returns the constant's name, which is the same text as the schema's enumeration value.
        return name();
    }

    /**
     * This method returns the Value.
     * @param v String object
     * @return UserMtgRelationEnum
     */
    public static UserMtgRelationEnum fromValue(String v) {
        // Built on valueOf, so the match is exact and case-sensitive. An unknown string throws
        // IllegalArgumentException, and null throws NullPointerException.
        return valueOf(v);
    }

}
