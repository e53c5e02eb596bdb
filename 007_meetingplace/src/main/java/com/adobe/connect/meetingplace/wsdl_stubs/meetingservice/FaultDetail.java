package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FaultDetail complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="FaultDetail">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arguments" type="{http://webservices.meetingplace.cisco.com}ArrayOfString" minOccurs="0"/>
 *         &lt;element name="detailMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="faultInstances" type="{http://webservices.meetingplace.cisco.com}ArrayOfFaultInstance" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultDetail", namespace = "http://webservices.meetingplace.cisco.com", propOrder = {
        "arguments",
        "detailMessage",
        "errorCode",
        "faultInstances"
})
public class FaultDetail {

    // Each detail field is optional; a null wrapper means the fault carried no such element.
    @XmlElementRef(name = "arguments", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> arguments;
    // JAXBElement tells an absent element (null field) apart from a nil one (wrapper present,
    // value null).
    @XmlElementRef(name = "detailMessage", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> detailMessage;
    // Null when the fault carried no errorCode. A present wrapper may still hold a null string.
    @XmlElementRef(name = "errorCode", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> errorCode;
    // The fault instances list is wrapped twice: this JAXBElement, then ArrayOfFaultInstance,
    // whose list may still be empty.
    @XmlElementRef(name = "faultInstances", namespace = "http://webservices.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfFaultInstance> faultInstances;

    /**
     * Gets the value of the arguments property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     */
    public JAXBElement<ArrayOfString> getArguments() {
        // Null when the fault had no arguments element.
        return arguments;
    }

    /**
     * Sets the value of the arguments property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     */
    public void setArguments(JAXBElement<ArrayOfString> value) {
        // A null argument leaves the element out when marshalled.
        this.arguments = value;
    }

    /**
     * Gets the value of the detailMessage property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getDetailMessage() {
        // Null when absent. When the element is sent as nil, the wrapper is present with a null
        // value.
        return detailMessage;
    }

    /**
     * Sets the value of the detailMessage property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setDetailMessage(JAXBElement<String> value) {
        this.detailMessage = value;
    }

    /**
     * Gets the value of the errorCode property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getErrorCode() {
        // Read getValue only after checking the wrapper for null.
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setErrorCode(JAXBElement<String> value) {
        // Passing null drops errorCode from the marshalled fault.
        this.errorCode = value;
    }

    /**
     * Gets the value of the faultInstances property.
     *
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}
     */
    public JAXBElement<ArrayOfFaultInstance> getFaultInstances() {
        // Callers should null-check the wrapper and its value before reading the inner list.
        return faultInstances;
    }

    /**
     * Sets the value of the faultInstances property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link ArrayOfFaultInstance }{@code >}
     */
    public void setFaultInstances(JAXBElement<ArrayOfFaultInstance> value) {
        // Passing null drops faultInstances from the marshalled fault.
        this.faultInstances = value;
    }

}
