/*
 * Holds one integer form field as exchanged in SOAP XML: a current value with optional lower and
 * upper bounds, a title and editable, hidden and mandatory flags, all bound to XML by JAXB through
 * the fields. The getters and setters only store and return references. Nothing here checks that
 * currentValue lies between minValue and maxValue.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {"currentValue", "editable", "hidden", "mandatory", "maxValue", "minValue", "title"})
public class IntFormField {

    // Wrapped in JAXBElement so a null field, meaning the element is omitted, differs from an
    // element sent as nil. The wrapper's own name is what gets written, so a value built with
    // another name produces a different element.
    @XmlElementRef(name="currentValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> currentValue;

    // Plain Boolean fields: null leaves the element out of the XML, and a missing element
    // unmarshals to null rather than false.
    protected Boolean editable;

    protected Boolean hidden;

    protected Boolean mandatory;

    @XmlElementRef(name="maxValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> maxValue;

    @XmlElementRef(name="minValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> minValue;

    @XmlElementRef(name="title", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> title;

    public JAXBElement<Integer> getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(JAXBElement<Integer> value) {
        this.currentValue = value;
    }

    public Boolean isEditable() {
        return editable;
    }

    public void setEditable(Boolean value) {
        this.editable = value;
    }

    public Boolean isHidden() {
        return hidden;
    }

    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    public Boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    public JAXBElement<Integer> getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(JAXBElement<Integer> value) {
        this.maxValue = value;
    }

    public JAXBElement<Integer> getMinValue() {
        return minValue;
    }

    public void setMinValue(JAXBElement<Integer> value) {
        this.minValue = value;
    }

    public JAXBElement<String> getTitle() {
        return title;
    }

    public void setTitle(JAXBElement<String> value) {
        this.title = value;
    }

}
