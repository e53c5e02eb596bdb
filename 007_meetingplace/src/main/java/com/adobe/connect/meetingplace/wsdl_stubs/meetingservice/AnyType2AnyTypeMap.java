package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anyType2anyTypeMap complex type: a map as a list of key/value entries.
 *
 * <pre>
 * &lt;complexType name="anyType2anyTypeMap">
 *   &lt;sequence>
 *     &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
 *       &lt;complexType>
 *         &lt;sequence>
 *           &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *           &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *         &lt;/sequence>
 *       &lt;/complexType>
 *     &lt;/element>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "anyType2anyTypeMap", propOrder = {
    "entry"
})
public class AnyType2AnyTypeMap {

    // Keys are not checked for duplicates. A lookup has to scan every entry, and repeated keys can
    // both be present.
    protected List<AnyType2AnyTypeMap.Entry> entry;

    /**
     * Gets the value of the entry property: the live list, created empty on first use.
     */
    public List<AnyType2AnyTypeMap.Entry> getEntry() {
        if (entry == null) {
            entry = new ArrayList<AnyType2AnyTypeMap.Entry>();
        }
        return this.entry;
    }

    /**
     * One key/value pair of the map.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "key",
        "value"
    })
    public static class Entry {

        // Key and value are anyType. Their Java class depends on the xsi:type sent and may be a
        // DOM Element when that type is unknown.
        protected Object key;
        protected Object value;

        public Object getKey() {
            return key;
        }

        public void setKey(Object value) {
            this.key = value;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

    }

}
