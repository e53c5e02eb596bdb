/*
 * Holds a fixed list of time zone identifier strings as shared singleton objects so an Axis SOAP
 * client can send and receive them as an XML enumeration. Static initialization runs top to
 * bottom: the lookup map is created, the string constants are defined, and each instance
 * constructor stores itself in the map under its string. After that, fromValue and fromString map
 * incoming text back to those same instances, and readResolve does the same for Java
 * deserialization. The static getSerializer, getDeserializer and getTypeDesc methods give Axis the
 * enum serializer pair and the XML type name.
 */
package com.dorrivan.www.v14;

public class Timezone_enum_v14 implements java.io.Serializable {
    /**
     * The exact string this instance stands for. It is set once in the constructor and returned
     * unchanged by getValue and toString.
     */
    private String _value_;
    /**
     * Registry from value string to instance, shared by all instances and read by fromValue. It is
     * declared before the constants so it already exists when their constructors run. If it were
     * moved below them, the first put would hit a null field and class initialization would fail.
     * Because the HashMap is raw, fromValue has to cast what it reads.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected Timezone_enum_v14(String value) {
        _value_ = value;
        // Registering in the constructor is what makes fromValue work. The map keeps the last
        // instance put for a given string, so if two instances are built with the same text, only
        // the later one can be reached by lookup.
        _table_.put(_value_,this);
    }

    /**
     * These are compile-time constants, so classes that use them copy the text into their own
     * code, and changing a string here means those classes must be recompiled too. The number in
     * each name only reflects its position in the list. Lookup compares whole strings, including
     * case and spaces.
     */
    public static final String _value1 = "Pacific/Kwajalein";
    public static final String _value2 = "US/Samoa";
    public static final String _value3 = "US/Hawaii";
    public static final String _value4 = "US/Alaska";
    public static final String _value5 = "US/Pacific";
    public static final String _value6 = "US/Arizona";
    public static final String _value7 = "US/Mountain";
    public static final String _value8 = "US/Central";
    public static final String _value9 = "America/Mexico_City";
    public static final String _value10 = "Canada/Saskatchewan";
    public static final String _value11 = "America/Lima";
    public static final String _value12 = "US/Eastern";
    public static final String _value13 = "US/East-Indiana";
    public static final String _value14 = "Canada/Atlantic";
    public static final String _value15 = "America/Caracas";
    public static final String _value16 = "Canada/Newfoundland";
    public static final String _value17 = "America/Sao_Paulo";
    public static final String _value18 = "America/Buenos_Aires";
    public static final String _value19 = "America/Guyana";
    public static final String _value20 = "Atlantic/Azores";
    public static final String _value21 = "Europe/London";
    public static final String _value22 = "GMT";
    public static final String _value23 = "Europe/Berlin";
    public static final String _value24 = "Europe/Paris";
    public static final String _value25 = "Europe/Prague";
    public static final String _value26 = "Europe/Warsaw";
    public static final String _value27 = "Europe/Athens";
    public static final String _value28 = "Africa/Cairo";
    public static final String _value29 = "EET";
    public static final String _value30 = "Africa/Harare";
    public static final String _value31 = "Israel";
    public static final String _value32 = "Asia/Baghdad";
    public static final String _value33 = "Europe/Moscow";
    public static final String _value34 = "Asia/Tehran";
    public static final String _value35 = "Asia/Muscat";
    public static final String _value36 = "Asia/Kabul";
    public static final String _value37 = "Asia/Yekaterinburg";
    public static final String _value38 = "Asia/Calcutta";
    public static final String _value39 = "Asia/Almaty";
    public static final String _value40 = "Asia/Bangkok";
    public static final String _value41 = "Asia/Chongqing";
    public static final String _value42 = "Asia/Hong_Kong";
    public static final String _value43 = "Asia/Tokyo";
    public static final String _value44 = "Australia/Adelaide";
    public static final String _value45 = "Australia/Darwin";
    public static final String _value46 = "Australia/Brisbane";
    public static final String _value47 = "Australia/Sydney";
    public static final String _value48 = "Asia/Vladivostok";
    public static final String _value49 = "Australia/Hobart ";
    public static final String _value50 = "Asia/Magadan";
    public static final String _value51 = "Pacific/Fiji";
    public static final String _value52 = "NZ";
    public static final String _value53 = "Pacific/Guam";
    public static final String _value54 = "Australia/Perth";
    public static final String _value55 = "America/Santiago";
    public static final String _value56 = "America/Tijuana";
    public static final String _value57 = "America/La_Paz";
    public static final String _value58 = "America/Montevideo";
    public static final String _value59 = "Atlantic/Cape_Verde";
    public static final String _value60 = "Europe/Istanbul";
    public static final String _value61 = "Etc/GMT+2";
    public static final String _value62 = "Asia/Kuwait";
    public static final String _value63 = "Europe/Samara";
    public static final String _value64 = "Asia/Tbilisi";
    public static final String _value65 = "Europe/Volgograd";
    public static final String _value66 = "Asia/Karachi";
    public static final String _value67 = "Asia/Tashkent";
    public static final String _value68 = "Asia/Colombo";
    public static final String _value69 = "Asia/Dhaka";
    public static final String _value70 = "Australia/Perth";
    public static final String _value71 = "Asia/Yakutsk";
    public static final String _value72 = "Pacific/Port_Moresby";
    public static final String _value73 = "Pacific/Guadalcanal";
    public static final String _value74 = "Asia/Kamchatka";
    /**
     * One instance per string constant above, built in this order during class initialization;
     * each is registered as it is constructed. A string constant with no matching instance here
     * would never be found by fromValue, so adding a zone takes both lines.
     */
    public static final Timezone_enum_v14 value1 = new Timezone_enum_v14(_value1);
    public static final Timezone_enum_v14 value2 = new Timezone_enum_v14(_value2);
    public static final Timezone_enum_v14 value3 = new Timezone_enum_v14(_value3);
    public static final Timezone_enum_v14 value4 = new Timezone_enum_v14(_value4);
    public static final Timezone_enum_v14 value5 = new Timezone_enum_v14(_value5);
    public static final Timezone_enum_v14 value6 = new Timezone_enum_v14(_value6);
    public static final Timezone_enum_v14 value7 = new Timezone_enum_v14(_value7);
    public static final Timezone_enum_v14 value8 = new Timezone_enum_v14(_value8);
    public static final Timezone_enum_v14 value9 = new Timezone_enum_v14(_value9);
    public static final Timezone_enum_v14 value10 = new Timezone_enum_v14(_value10);
    public static final Timezone_enum_v14 value11 = new Timezone_enum_v14(_value11);
    public static final Timezone_enum_v14 value12 = new Timezone_enum_v14(_value12);
    public static final Timezone_enum_v14 value13 = new Timezone_enum_v14(_value13);
    public static final Timezone_enum_v14 value14 = new Timezone_enum_v14(_value14);
    public static final Timezone_enum_v14 value15 = new Timezone_enum_v14(_value15);
    public static final Timezone_enum_v14 value16 = new Timezone_enum_v14(_value16);
    public static final Timezone_enum_v14 value17 = new Timezone_enum_v14(_value17);
    public static final Timezone_enum_v14 value18 = new Timezone_enum_v14(_value18);
    public static final Timezone_enum_v14 value19 = new Timezone_enum_v14(_value19);
    public static final Timezone_enum_v14 value20 = new Timezone_enum_v14(_value20);
    public static final Timezone_enum_v14 value21 = new Timezone_enum_v14(_value21);
    public static final Timezone_enum_v14 value22 = new Timezone_enum_v14(_value22);
    public static final Timezone_enum_v14 value23 = new Timezone_enum_v14(_value23);
    public static final Timezone_enum_v14 value24 = new Timezone_enum_v14(_value24);
    public static final Timezone_enum_v14 value25 = new Timezone_enum_v14(_value25);
    public static final Timezone_enum_v14 value26 = new Timezone_enum_v14(_value26);
    public static final Timezone_enum_v14 value27 = new Timezone_enum_v14(_value27);
    public static final Timezone_enum_v14 value28 = new Timezone_enum_v14(_value28);
    public static final Timezone_enum_v14 value29 = new Timezone_enum_v14(_value29);
    public static final Timezone_enum_v14 value30 = new Timezone_enum_v14(_value30);
    public static final Timezone_enum_v14 value31 = new Timezone_enum_v14(_value31);
    public static final Timezone_enum_v14 value32 = new Timezone_enum_v14(_value32);
    public static final Timezone_enum_v14 value33 = new Timezone_enum_v14(_value33);
    public static final Timezone_enum_v14 value34 = new Timezone_enum_v14(_value34);
    public static final Timezone_enum_v14 value35 = new Timezone_enum_v14(_value35);
    public static final Timezone_enum_v14 value36 = new Timezone_enum_v14(_value36);
    public static final Timezone_enum_v14 value37 = new Timezone_enum_v14(_value37);
    public static final Timezone_enum_v14 value38 = new Timezone_enum_v14(_value38);
    public static final Timezone_enum_v14 value39 = new Timezone_enum_v14(_value39);
    public static final Timezone_enum_v14 value40 = new Timezone_enum_v14(_value40);
    public static final Timezone_enum_v14 value41 = new Timezone_enum_v14(_value41);
    public static final Timezone_enum_v14 value42 = new Timezone_enum_v14(_value42);
    public static final Timezone_enum_v14 value43 = new Timezone_enum_v14(_value43);
    public static final Timezone_enum_v14 value44 = new Timezone_enum_v14(_value44);
    public static final Timezone_enum_v14 value45 = new Timezone_enum_v14(_value45);
    public static final Timezone_enum_v14 value46 = new Timezone_enum_v14(_value46);
    public static final Timezone_enum_v14 value47 = new Timezone_enum_v14(_value47);
    public static final Timezone_enum_v14 value48 = new Timezone_enum_v14(_value48);
    public static final Timezone_enum_v14 value49 = new Timezone_enum_v14(_value49);
    public static final Timezone_enum_v14 value50 = new Timezone_enum_v14(_value50);
    public static final Timezone_enum_v14 value51 = new Timezone_enum_v14(_value51);
    public static final Timezone_enum_v14 value52 = new Timezone_enum_v14(_value52);
    public static final Timezone_enum_v14 value53 = new Timezone_enum_v14(_value53);
    public static final Timezone_enum_v14 value54 = new Timezone_enum_v14(_value54);
    public static final Timezone_enum_v14 value55 = new Timezone_enum_v14(_value55);
    public static final Timezone_enum_v14 value56 = new Timezone_enum_v14(_value56);
    public static final Timezone_enum_v14 value57 = new Timezone_enum_v14(_value57);
    public static final Timezone_enum_v14 value58 = new Timezone_enum_v14(_value58);
    public static final Timezone_enum_v14 value59 = new Timezone_enum_v14(_value59);
    public static final Timezone_enum_v14 value60 = new Timezone_enum_v14(_value60);
    public static final Timezone_enum_v14 value61 = new Timezone_enum_v14(_value61);
    public static final Timezone_enum_v14 value62 = new Timezone_enum_v14(_value62);
    public static final Timezone_enum_v14 value63 = new Timezone_enum_v14(_value63);
    public static final Timezone_enum_v14 value64 = new Timezone_enum_v14(_value64);
    public static final Timezone_enum_v14 value65 = new Timezone_enum_v14(_value65);
    public static final Timezone_enum_v14 value66 = new Timezone_enum_v14(_value66);
    public static final Timezone_enum_v14 value67 = new Timezone_enum_v14(_value67);
    public static final Timezone_enum_v14 value68 = new Timezone_enum_v14(_value68);
    public static final Timezone_enum_v14 value69 = new Timezone_enum_v14(_value69);
    public static final Timezone_enum_v14 value70 = new Timezone_enum_v14(_value70);
    public static final Timezone_enum_v14 value71 = new Timezone_enum_v14(_value71);
    public static final Timezone_enum_v14 value72 = new Timezone_enum_v14(_value72);
    public static final Timezone_enum_v14 value73 = new Timezone_enum_v14(_value73);
    public static final Timezone_enum_v14 value74 = new Timezone_enum_v14(_value74);
    /**
     * Returns the registered text, for example "US/Eastern" for value12.
     */
    public String getValue() { return _value_;}
    /**
     * Looks the text up in the registry using String.equals, so the match is exact. "US/Eastern"
     * yields value12, while "us/eastern" or "US/Eastern " finds nothing and an
     * IllegalArgumentException with no message is thrown. A null argument also finds nothing,
     * because no instance here is built with null.
     */
    public static Timezone_enum_v14 fromValue(String value)
          throws IllegalArgumentException {
        Timezone_enum_v14 enumeration = (Timezone_enum_v14)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    /**
     * A second entry point for the text form, with the same lookup and the same exception as
     * fromValue.
     */
    public static Timezone_enum_v14 fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Compares by reference: two objects are equal only if they are the same registered instance.
     * That holds for values obtained from the constants, from fromValue, or from deserialization
     * through readResolve.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the value string, so equal (identical) objects always hash alike. Separate instances
     * with the same text would share a hash without being equal.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Java serialization calls this after reading an object and uses the returned object instead.
     * So a deserialized copy is replaced by the registered instance with the same text, and
     * reference equality still holds. If the text is not registered, the IllegalArgumentException
     * from fromValue escapes from the read.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    /**
     * Gives Axis an enum serializer for the requested Java class and XML type. mechType is
     * ignored, and a new serializer is made on each call.
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    /**
     * Counterpart of getSerializer: returns a new Axis enum deserializer for the same class and
     * XML type pair, and mechType is likewise unused.
     */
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
        new org.apache.axis.description.TypeDesc(Timezone_enum_v14.class);

    static {
        // Binds this class to the XML type time_zone_enum in the service namespace. This static
        // block runs after typeDesc above is created, because static initializers run in textual
        // order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://marketing.adobe.com/analytics/2021/05/20", "time_zone_enum"));
    }
    /**
     * Returns the single shared description set up when the class loads. Callers get the same
     * object each time, so a change made to it affects every later use.
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
