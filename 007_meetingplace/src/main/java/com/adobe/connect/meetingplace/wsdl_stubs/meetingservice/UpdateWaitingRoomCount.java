package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="requesterUserid" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requesterUserid", "uniqueMeetingId", "count"})
@XmlRootElement(name = "updateWaitingRoomCount")
public class UpdateWaitingRoomCount {

    // The element name is spelled requesterUserid, with a lowercase "id", which differs from the
    // other request types. The field name becomes the XML element name, so renaming it changes
    // what goes on the wire. Null is sent as an xsi:nil element.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserid;
    // Primitive int: it is marshalled as 0 if never set.
    protected int uniqueMeetingId;
    // Primitive int with no range check here, so an unset count is sent as 0 and negative values
    // are passed through unchanged.
    protected int count;

    /**
     * Default Constructor.
     */
    public UpdateWaitingRoomCount() {
        super();
    }

    /**
     * Gets the value of the requesterUserid property.
     * @return string data type
     */
    public String getRequesterUserid() {
        return requesterUserid;
    }

    /**
     * Sets the value of the requesterUserid property.
     * @param value string data type
     */
    public void setRequesterUserid(String value) {
        this.requesterUserid = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     * @return INT DATA TYPE
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     * @param value int data type
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the count property.
     * @return int data type
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * @param value int data type
     */
    public void setCount(int value) {
        this.count = value;
    }

}
