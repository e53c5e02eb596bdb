package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Each phone number is paired with its label, and propOrder fixes the element sequence as number
 * then label for slots one to four. Reordering this list changes the XML the service receives and
 * may break schema validation on the peer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccessNumbersInfo", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
    "phone1",
    "phone1Label",
    "phone2",
    "phone2Label",
    "phone3",
    "phone3Label",
    "phone4",
    "phone4Label"
})
public class AccessNumbersInfo {

    // Every field is a JAXBElement rather than a plain String so that three states stay distinct:
    // element absent (field null), element present but nil, and element with a value. A bare
    // String could not tell absent from nil.
    @XmlElementRef(name = "phone1", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone1;
    @XmlElementRef(name = "phone1Label", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone1Label;
    @XmlElementRef(name = "phone2", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone2;
    @XmlElementRef(name = "phone2Label", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone2Label;
    @XmlElementRef(name = "phone3", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone3;
    @XmlElementRef(name = "phone3Label", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone3Label;
    @XmlElementRef(name = "phone4", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone4;
    @XmlElementRef(name = "phone4Label", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> phone4Label;

    /**
     * Gets the value of the phone1 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone1() {
        // Returns null when the element was absent on unmarshal; callers must check this before
        // calling getValue().
        return phone1;
    }

    /**
     * Sets the value of the phone1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone1(JAXBElement<String> value) {
        // Passing null omits the phone1 element entirely on marshal; to send an explicit nil, pass
        // a JAXBElement whose value is nil.
        this.phone1 = value;
    }

    /**
     * Gets the value of the phone1Label property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone1Label() {
        return phone1Label;
    }

    /**
     * Sets the value of the phone1Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone1Label(JAXBElement<String> value) {
        // Same null-versus-nil rule as setPhone1: null drops the element, a nil JAXBElement sends
        // it empty.
        this.phone1Label = value;
    }

    /**
     * Gets the value of the phone2 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone2() {
        return phone2;
    }

    /**
     * Sets the value of the phone2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone2(JAXBElement<String> value) {
        // Null drops the phone2 element; the slot pairs with phone2Label but the two are set
        // independently, so one may be sent without the other.
        this.phone2 = value;
    }

    /**
     * Gets the value of the phone2Label property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone2Label() {
        return phone2Label;
    }

    /**
     * Sets the value of the phone2Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone2Label(JAXBElement<String> value) {
        // Null drops the element; nothing here checks that phone2 is also set.
        this.phone2Label = value;
    }

    /**
     * Gets the value of the phone3 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone3() {
        return phone3;
    }

    /**
     * Sets the value of the phone3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone3(JAXBElement<String> value) {
        // Null drops the phone3 element from the marshalled output.
        this.phone3 = value;
    }

    /**
     * Gets the value of the phone3Label property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone3Label() {
        return phone3Label;
    }

    /**
     * Sets the value of the phone3Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone3Label(JAXBElement<String> value) {
        // Null drops the element; no pairing with phone3 is enforced.
        this.phone3Label = value;
    }

    /**
     * Gets the value of the phone4 property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone4() {
        return phone4;
    }

    /**
     * Sets the value of the phone4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone4(JAXBElement<String> value) {
        // Null drops the phone4 element from the marshalled output.
        this.phone4 = value;
    }

    /**
     * Gets the value of the phone4Label property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getPhone4Label() {
        return phone4Label;
    }

    /**
     * Sets the value of the phone4Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setPhone4Label(JAXBElement<String> value) {
        // Null drops the element; no pairing with phone4 is enforced.
        this.phone4Label = value;
    }

}
