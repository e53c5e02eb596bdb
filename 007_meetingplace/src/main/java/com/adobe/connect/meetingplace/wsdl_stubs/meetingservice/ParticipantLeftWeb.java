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
 *         &lt;element name="requesterUserId" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="uniqueMeetingId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="partId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "requesterUserId",
        "uniqueMeetingId",
        "partId"
})
@XmlRootElement(name = "participantLeftWeb")
public class ParticipantLeftWeb {

    // The element is required but nillable, so a null value is still written as an xsi:nil element
    // rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String requesterUserId;
    // A primitive int has no absent state: an unset id is sent as 0, and a missing element reads
    // back as 0.
    protected int uniqueMeetingId;
    // Like uniqueMeetingId, this defaults to 0 when never set, since the schema gives it no
    // minOccurs of zero.
    protected int partId;

    /**
     * Gets the value of the requesterUserId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequesterUserId() {
        return requesterUserId;
    }

    /**
     * Sets the value of the requesterUserId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequesterUserId(String value) {
        this.requesterUserId = value;
    }

    /**
     * Gets the value of the uniqueMeetingId property.
     */
    public int getUniqueMeetingId() {
        return uniqueMeetingId;
    }

    /**
     * Sets the value of the uniqueMeetingId property.
     */
    public void setUniqueMeetingId(int value) {
        this.uniqueMeetingId = value;
    }

    /**
     * Gets the value of the partId property.
     */
    public int getPartId() {
        return partId;
    }

    /**
     * Sets the value of the partId property.
     */
    public void setPartId(int value) {
        this.partId = value;
    }

}
