package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EndpointQualityEnum.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="EndpointQualityEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="HIGHEST_DETAIL_BEST_MOTION"/>
 *     &lt;enumeration value="HIGHEST_DETAIL_BETTER_MOTION"/>
 *     &lt;enumeration value="HIGHEST_DETAIL_GOOD_MOTION"/>
 *     &lt;enumeration value="HIGH_DETAIL_BEST_MOTION"/>
 *     &lt;enumeration value="HIGH_DETAIL_BETTER_MOTION"/>
 *     &lt;enumeration value="HIGH_DETAIL_GOOD_MOTION"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "EndpointQualityEnum", namespace = "http://mpt.impl.user.businesslayer.meetingplace.cisco.com")
@XmlEnum
public enum EndpointQualityEnum {

    /**
     * The constant names are the XML literals, so renaming one changes what is sent and accepted.
     */
    HIGHEST_DETAIL_BEST_MOTION,
    HIGHEST_DETAIL_BETTER_MOTION,
    HIGHEST_DETAIL_GOOD_MOTION,
    HIGH_DETAIL_BEST_MOTION,
    HIGH_DETAIL_BETTER_MOTION,
    HIGH_DETAIL_GOOD_MOTION;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException for an unknown value and NullPointerException for null.
     */
    public static EndpointQualityEnum fromValue(String v) {
        return valueOf(v);
    }

}
