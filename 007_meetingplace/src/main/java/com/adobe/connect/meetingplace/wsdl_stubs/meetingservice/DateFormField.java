package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for DateFormField complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {
        "currentValue",
        "editable",
        "hidden",
        "mandatory",
        "maxValue",
        "minValue",
        "title"
})
public class DateFormField {

    // Unlike title, the date values are plain fields, so nil and absent both read back as null.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar currentValue;

    protected Boolean editable;

    protected Boolean hidden;

    protected Boolean mandatory;

    // Together with minValue this gives the allowed range of currentValue; nothing in this class
    // enforces the range or checks that min is not after max.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar maxValue;

    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar minValue;

    // Only title is wrapped, so only title keeps the difference between nil and absent.
    @XmlElementRef(name = "title", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> title;

    /**
     * Gets the value of the currentValue property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getCurrentValue() {
        return currentValue;
    }

    /**
     * Sets the value of the currentValue property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setCurrentValue(XMLGregorianCalendar value) {
        this.currentValue = value;
    }

    /**
     * Gets the value of the editable property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isEditable() {
        return editable;
    }

    /**
     * Sets the value of the editable property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setEditable(Boolean value) {
        this.editable = value;
    }

    /**
     * Gets the value of the hidden property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isHidden() {
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    /**
     * Gets the value of the mandatory property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isMandatory() {
        return mandatory;
    }

    /**
     * Sets the value of the mandatory property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    /**
     * Gets the value of the maxValue property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setMaxValue(XMLGregorianCalendar value) {
        this.maxValue = value;
    }

    /**
     * Gets the value of the minValue property.
     *
     * @return possible object is {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     *
     * @param value allowed object is {@link XMLGregorianCalendar }
     */
    public void setMinValue(XMLGregorianCalendar value) {
        this.minValue = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setTitle(JAXBElement<String> value) {
        this.title = value;
    }

}
