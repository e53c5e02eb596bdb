package com.adobe.connect.meetingplace.wsdl_stubs.loginservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="out" type="{http://custom.data.meetingplace.cisco.com}BasicUserInfo" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "out"
})
@XmlRootElement(name = "checkUserCredentialsResponse")
public class CheckUserCredentialsResponse {

    // required and nillable together: the element is always written, as nil when out is null, so a
    // null user info is a valid reply.
    @XmlElement(required = true, nillable = true)
    protected BasicUserInfo out;

    /**
     * Gets the value of the out property.
     *
     * @return possible object is
     *         {@link BasicUserInfo }
     */
    public BasicUserInfo getOut() {
        // Null here means the service answered with a nil user info, not that the call failed;
        // failures surface as FaultDetail_Exception.
        return out;
    }

    /**
     * Sets the value of the out property.
     *
     * @param value allowed object is
     *              {@link BasicUserInfo }
     */
    public void setOut(BasicUserInfo value) {
        this.out = value;
    }

}
