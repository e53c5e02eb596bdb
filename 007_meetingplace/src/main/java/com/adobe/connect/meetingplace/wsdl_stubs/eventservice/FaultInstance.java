package com.adobe.connect.meetingplace.wsdl_stubs.eventservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Object that represents the details of each argument.
 *
 *
 *
 * <p>Java class for FaultInstance complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="FaultInstance"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="argument" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="detailMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultInstance", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
    "argument",
    "detailMessage",
    "errorCode"
})
public class FaultInstance {

    // Here too, JAXBElement is what separates an absent element, where the field is null, from one
    // that was sent as nil. All three elements are optional, so any getter on this class may
    // return null.
    @XmlElementRef(name = "argument", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> argument;
    // This field holds the message for this one argument, not the fault-level message in
    // FaultDetail.
    @XmlElementRef(name = "detailMessage", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> detailMessage;
    // This field holds the code for this argument only, as a string.
    @XmlElementRef(name = "errorCode", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> errorCode;

    /**
     * Gets the value of the argument property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getArgument() {
        // The argument names the input that this instance describes. Unwrap it with getValue after
        // a null check.
        return argument;
    }

    /**
     * Sets the value of the argument property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setArgument(JAXBElement<String> value) {
        this.argument = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the detailMessage property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getDetailMessage() {
        return detailMessage;
    }

    /**
     * Sets the value of the detailMessage property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setDetailMessage(JAXBElement<String> value) {
        this.detailMessage = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the errorCode property.
     *
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public JAXBElement<String> getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *
     */
    public void setErrorCode(JAXBElement<String> value) {
        this.errorCode = ((JAXBElement<String> ) value);
    }

}
