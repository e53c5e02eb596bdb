package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FaultInstance complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FaultInstance">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="argument" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="detailMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultInstance", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
        "argument",
        "detailMessage",
        "errorCode"
})
public class FaultInstance {

    // All three fields are optional elements; a null wrapper means the element was not sent.
    @XmlElementRef(name = "argument", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> argument;
    // Null when absent. A nil element gives a wrapper with a null value.
    @XmlElementRef(name = "detailMessage", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> detailMessage;
    // Null when absent, so check the wrapper before reading the code.
    @XmlElementRef(name = "errorCode", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> errorCode;

    /**
     * Gets the value of the argument property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getArgument() {
        // Null when the fault instance had no argument element.
        return argument;
    }

    /**
     * Sets the value of the argument property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setArgument(JAXBElement<String> value) {
        // A null argument leaves the element out when marshalled.
        this.argument = value;
    }

    /**
     * Gets the value of the detailMessage property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getDetailMessage() {
        // May be null, or wrap a null value when sent as nil.
        return detailMessage;
    }

    /**
     * Sets the value of the detailMessage property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setDetailMessage(JAXBElement<String> value) {
        // Passing null drops detailMessage from the marshalled instance.
        this.detailMessage = value;
    }

    /**
     * Gets the value of the errorCode property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getErrorCode() {
        // Check the wrapper before reading the code string.
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setErrorCode(JAXBElement<String> value) {
        // Passing null drops errorCode from the marshalled instance.
        this.errorCode = value;
    }

}
