package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BooleanFormField complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanFormField", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", propOrder = {
        "currentValue",
        "editable",
        "hidden",
        "mandatory",
        "title"
})
public class BooleanFormField {

    // The value is wrapped so that an explicit nil currentValue can be kept apart from an omitted
    // one; the inner Boolean may be null.
    @XmlElementRef(name = "currentValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Boolean> currentValue;

    // Null means the element was not sent; callers decide what that defaults to.
    protected Boolean editable;

    protected Boolean hidden;

    protected Boolean mandatory;

    // The title belongs to the forms namespace, not the meeting namespace, and the JAXBElement
    // must carry that same QName.
    @XmlElementRef(name = "title", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> title;

    /**
     * Gets the value of the currentValue property.
     *
     * @return possible object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     */
    public JAXBElement<Boolean> getCurrentValue() {
        return currentValue;
    }

    /**
     * Sets the value of the currentValue property.
     *
     * @param value allowed object is {@link JAXBElement }{@code <}{@link Boolean }{@code >}
     */
    public void setCurrentValue(JAXBElement<Boolean> value) {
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
