/*
 * Represents a closed set of three named values as shared singleton objects, in the style of a
 * pre-Java-5 enum, so they can be passed as Axis SOAP enumeration types. Each constant registers
 * itself in a static map when it is built. fromValue and fromString look strings up in that map,
 * and readResolve sends deserialized objects back through the same lookup so identity comparison
 * keeps working.
 */
package com.dorrivan.www.v14;

public class ReportDescriptionSource implements java.io.Serializable {
    private String _value_;
    /**
     * Maps each value string to its instance. It must be initialized before the constants below,
     * because their constructors write into it. A second instance built with the same string would
     * replace the first in this map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ReportDescriptionSource(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _standard = "standard";
    public static final String _realtime = "realtime";
    public static final String _warehouse = "warehouse";
    public static final ReportDescriptionSource standard = new ReportDescriptionSource(_standard);
    public static final ReportDescriptionSource realtime = new ReportDescriptionSource(_realtime);
    public static final ReportDescriptionSource warehouse = new ReportDescriptionSource(_warehouse);
    public String getValue() { return _value_;}
    public static ReportDescriptionSource fromValue(String value)
          throws IllegalArgumentException {
        ReportDescriptionSource enumeration = (ReportDescriptionSource)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static ReportDescriptionSource fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity equality holds up because readResolve swaps deserialized copies for the registered
     * instance. hashCode uses the value string, which stays consistent with that.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ReportDescriptionSource.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://marketing.adobe.com/analytics/2021/05/20", "reportDescriptionSource"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
