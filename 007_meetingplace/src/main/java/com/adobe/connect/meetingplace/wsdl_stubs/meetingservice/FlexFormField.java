package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A flex field of a scheduling form: its title, its type, and the value of that type, or the
 * chosen option out of its options.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FlexFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {
    "booleanValue",
    "fieldType",
    "numberValue",
    "optionValue",
    "options",
    "textValue",
    "title"
})
public class FlexFormField {

    // Every part is a JAXBElement, so an absent element (null field) differs from one sent as nil.
    // These elements use the forms namespace, not the meeting beans namespace, so wrappers must
    // carry this namespace's QName, or they are written as different elements.
    @XmlElementRef(name = "booleanValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> booleanValue;
    @XmlElementRef(name = "fieldType", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<FlexFieldTypeEnum> fieldType;
    @XmlElementRef(name = "numberValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> numberValue;
    @XmlElementRef(name = "optionValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> optionValue;
    // Options arrive wrapped as a single ArrayOfString element. optionValue stands apart from the
    // options and holds the one chosen.
    @XmlElementRef(name = "options", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> options;
    @XmlElementRef(name = "textValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> textValue;
    @XmlElementRef(name = "title", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> title;

    public JAXBElement<Boolean> getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(JAXBElement<Boolean> value) {
        this.booleanValue = value;
    }

    // Returns the wrapper itself. Null means no fieldType element was present.
    public JAXBElement<FlexFieldTypeEnum> getFieldType() {
        return fieldType;
    }

    public void setFieldType(JAXBElement<FlexFieldTypeEnum> value) {
        this.fieldType = value;
    }

    public JAXBElement<Integer> getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(JAXBElement<Integer> value) {
        this.numberValue = value;
    }

    public JAXBElement<String> getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(JAXBElement<String> value) {
        this.optionValue = value;
    }

    public JAXBElement<ArrayOfString> getOptions() {
        return options;
    }

    public void setOptions(JAXBElement<ArrayOfString> value) {
        this.options = value;
    }

    public JAXBElement<String> getTextValue() {
        return textValue;
    }

    public void setTextValue(JAXBElement<String> value) {
        this.textValue = value;
    }

    public JAXBElement<String> getTitle() {
        return title;
    }

    public void setTitle(JAXBElement<String> value) {
        this.title = value;
    }

}
