package com.dorrivan.www;

/**
 * Fixed set of string-coded constants of the version 1.3 calls, one shared instance per value,
 * numbered like the v14 enumerations: the constant's number is one more than the code it holds
 * (value1 is "0"). Only the codes the callers send are defined. Callers get an instance with
 * fromValue or fromString, not with new, so that the identity test in equals holds; toString
 * gives the code, which is what a JSON request carries.
 */
public class Event_type_enum_v13 implements java.io.Serializable {
    /**
     * The code string is the key in _table_ and is what toString and hashCode use.
     */
    private String _value_;
    /**
     * Maps each code string to its one instance. It must stay declared above the valueN fields,
     * because static initialisers run in text order.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected Event_type_enum_v13(String value) {
        _value_ = value;
        // Each instance registers as it is built. A second instance with the same code would
        // replace the first, and fromValue would return the newer one.
        _table_.put(_value_,this);
    }

    public static final String _value1 = "0";
    public static final String _value2 = "1";
    public static final String _value3 = "2";
    /**
     * These are built after _table_ exists, so each is registered.
     */
    public static final Event_type_enum_v13 value1 = new Event_type_enum_v13(_value1);
    public static final Event_type_enum_v13 value2 = new Event_type_enum_v13(_value2);
    public static final Event_type_enum_v13 value3 = new Event_type_enum_v13(_value3);
    public String getValue() { return _value_;}
    /**
     * Values are case-sensitive and must match exactly. An unknown value or null finds nothing in
     * the table and throws IllegalArgumentException.
     */
    public static Event_type_enum_v13 fromValue(String value)
          throws IllegalArgumentException {
        Event_type_enum_v13 enumeration = (Event_type_enum_v13)
            _table_.get(value);
        // HashMap accepts a null key and finds nothing under it, so null also ends here.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static Event_type_enum_v13 fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Equality is identity, which holds only because fromValue and readResolve hand out the
     * registered instances.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Equal objects are the same object, so the hash always matches.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Deserialization would otherwise create a second object with the same value, which equals
     * would then reject. This swaps it for the registered instance.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
