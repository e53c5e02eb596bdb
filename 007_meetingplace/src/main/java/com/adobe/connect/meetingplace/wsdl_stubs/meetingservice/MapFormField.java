/*
 * Holds a form field that pairs an integer current value with an AnyType2AnyTypeMap, plus a title
 * and editable, hidden and mandatory flags, all bound to XML by JAXB through the fields. The
 * accessors only store and return references. Nothing checks that currentValue matches any map
 * entry.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {"currentValue", "editable", "hidden", "mandatory", "map", "title"})
public class MapFormField {

    @XmlElementRef(name="currentValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> currentValue;

    // Null flags are left out of the XML rather than sent as false.
    protected Boolean editable;

    protected Boolean hidden;

    protected Boolean mandatory;

    // Wrapped in JAXBElement so an explicit nil differs from an omitted element. The getter
    // returns the wrapper, so callers must call getValue and check for null.
    @XmlElementRef(name="map", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<AnyType2AnyTypeMap> map;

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

    public JAXBElement<AnyType2AnyTypeMap> getMap() {
        return map;
    }

    public void setMap(JAXBElement<AnyType2AnyTypeMap> value) {
        this.map = value;
    }

    public JAXBElement<String> getTitle() {
        return title;
    }

    public void setTitle(JAXBElement<String> value) {
        this.title = value;
    }

}
