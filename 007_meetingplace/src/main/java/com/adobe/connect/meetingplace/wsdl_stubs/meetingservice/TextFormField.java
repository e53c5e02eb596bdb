package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TextFormField complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="TextFormField">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="currentValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="editable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="mandatory" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="maxSize" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="minSize" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="title" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextFormField",
        namespace = "http://forms.common.businesslayer.meetingplace.cisco.com",
        propOrder = {"currentValue", "editable", "hidden", "mandatory", "maxSize",
                "minSize", "title"})
public class TextFormField {

    // Wrapped in JAXBElement so three states can be told apart: element absent (field null),
    // element present with xsi:nil, and element with a value. A plain String could not tell absent
    // from nil. The namespace here must match the type's namespace, or the reference will not
    // resolve.
    @XmlElementRef(name = "currentValue", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> currentValue;
    // The boxed Boolean fields are optional (minOccurs=0) and not nillable, so null means the
    // element is left out. They are not wrapped in JAXBElement.
    protected Boolean editable;
    protected Boolean hidden;
    protected Boolean mandatory;
    // Wrapped in JAXBElement so that absent, nil and a value stay distinct. An unset size is null,
    // not 0, unlike the primitive int ids in the request classes.
    @XmlElementRef(name = "maxSize", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> maxSize;
    // Same wrapping as maxSize. This class does not check that minSize is no greater than maxSize.
    @XmlElementRef(name = "minSize", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<Integer> minSize;
    // Wrapped in JAXBElement, so a null field leaves the element out, while a wrapped nil value
    // sends an explicit nil.
    @XmlElementRef(name = "title", namespace = "http://forms.common.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> title;

    /**
     * Gets the value of the currentValue property.
     *
     * @return JAXBElement<String>
     */
    public JAXBElement<String> getCurrentValue() {
        return currentValue;
    }

    /**
     * Sets the value of the currentValue property.
     *
     * @param value Value property
     */
    public void setCurrentValue(JAXBElement<String> value) {
        this.currentValue = value;
    }

    /**
     * Gets the value of the editable property.
     *
     * @return Boolean
     */
    public Boolean isEditable() {
        // Returns null when the element was absent. Unboxing it straight into a boolean will throw
        // a NullPointerException.
        return editable;
    }

    /**
     * Sets the value of the editable property.
     *
     * @param value Editable
     */
    public void setEditable(Boolean value) {
        this.editable = value;
    }

    /**
     * Gets the value of the hidden property.
     *
     * @return Boolean
     */
    public Boolean isHidden() {
        // Returns null when absent. Check for null before unboxing.
        return hidden;
    }

    /**
     * Sets the value of the hidden property.
     *
     * @param value Hidden property
     */
    public void setHidden(Boolean value) {
        this.hidden = value;
    }

    /**
     * Gets the value of the mandatory property.
     *
     * @return Boolean
     */
    public Boolean isMandatory() {
        // Returns null when absent. Check for null before unboxing.
        return mandatory;
    }

    /**
     * Sets the value of the mandatory property.
     *
     * @param value value property
     */
    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    /**
     * Gets the value of the maxSize property.
     *
     * @return JAXBElement<Integer>
     */
    public JAXBElement<Integer> getMaxSize() {
        return maxSize;
    }

    /**
     * Sets the value of the maxSize property.
     *
     * @param value Value
     */
    public void setMaxSize(JAXBElement<Integer> value) {
        this.maxSize = value;
    }

    /**
     * Gets the value of the minSize property.
     *
     * @return JAXBElement<Integer>
     */
    public JAXBElement<Integer> getMinSize() {
        return minSize;
    }

    /**
     * Sets the value of the minSize property.
     *
     * @param value Value
     */
    public void setMinSize(JAXBElement<Integer> value) {
        this.minSize = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return JAXBElement<String>
     */
    public JAXBElement<String> getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value String object
     */
    public void setTitle(JAXBElement<String> value) {
        this.title = value;
    }

}
