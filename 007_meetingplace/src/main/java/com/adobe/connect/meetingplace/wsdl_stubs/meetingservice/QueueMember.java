package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * QueueMember class - used to describe a member of the queue
 * <p/>
 * <p>Java class for QueueMember complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="QueueMember">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="participantId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="participantName" type="{http://www.w3.org/2001/XMLSchema}string" form="qualified" minOccurs="0"/>
 *         &lt;element name="queueId" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueueMember", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", propOrder = {
        "participantId",
        "participantName",
        "queueId"
})
public class QueueMember {

    // Null when the element is absent, since it is declared with minOccurs of zero.
    protected Integer participantId;
    // participantName is form-qualified, so it is bound through JAXBElement in the beans
    // namespace; null means absent, and a wrapper with a null value means nil.
    @XmlElementRef(name = "participantName", namespace = "http://beans.meeting.businesslayer.meetingplace.cisco.com", type = JAXBElement.class)
    protected JAXBElement<String> participantName;
    // Null when absent; unboxing without a check throws NullPointerException.
    protected Integer queueId;

    /**
     * Gets the value of the participantId property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getParticipantId() {
        return participantId;
    }

    /**
     * Sets the value of the participantId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setParticipantId(Integer value) {
        this.participantId = value;
    }

    /**
     * Gets the value of the participantName property.
     *
     * @return possible object is
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public JAXBElement<String> getParticipantName() {
        return participantName;
    }

    /**
     * Sets the value of the participantName property.
     *
     * @param value allowed object is
     *              {@link JAXBElement }{@code <}{@link String }{@code >}
     */
    public void setParticipantName(JAXBElement<String> value) {
        this.participantName = value;
    }

    /**
     * Gets the value of the queueId property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getQueueId() {
        return queueId;
    }

    /**
     * Sets the value of the queueId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setQueueId(Integer value) {
        this.queueId = value;
    }

}
