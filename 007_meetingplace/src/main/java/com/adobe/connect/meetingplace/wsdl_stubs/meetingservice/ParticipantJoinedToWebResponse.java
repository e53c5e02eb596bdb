/*
 * Binds the participantJoinedToWebResponse root element, whose single out element JAXB reads into
 * a boolean field.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "out"
})
@XmlRootElement(name="participantJoinedToWebResponse")
public class ParticipantJoinedToWebResponse {

    // A primitive boolean, so if the reply has no out element the result is false, the same as an
    // explicit false.
    protected boolean out;


    public boolean isOut() {
        return out;
    }


    public void setOut(boolean value) {
        this.out = value;
    }

}
