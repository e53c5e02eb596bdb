/*
 * Builds and caches, per SQL text, a description of a result set's columns: an XML-style name, a
 * numeric value-type code, the JDBC SQL type and, optionally, an enumeration that maps stored
 * numbers back to names. get checks the cache and falls through to create, which builds each entry
 * once under the map's lock. The private constructor reads ResultSetMetaData and consults static
 * registries filled by addEnum, addType, addEnumTable and addSchemaObject. Enums must be
 * registered before Main.initialized is set, and getEnum turns each registered map into a dense
 * lookup array on first use. dbToXml and xmlToDb share one name cache for both directions.
 */
package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.Main;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Dictionary {

    private static final Logger logger = LogManager.getLogger(Dictionary.class);

    /**
     * Holds one registered name-to-Long map plus its reverse table; getEnum fills min, max and
     * values once and sets initialized last.
     */
    protected static class DBEnum {
        public final Map map;
        public long min;
        public long max;
        /**
         * values[v - min] is the name for stored number v; gaps in the numbering stay null.
         */
        public String[] values;
        public boolean initialized;

        protected DBEnum(Map enu) {
            map = enu;
        }
    }

    public static abstract class FieldEnum extends Info {

        /**
         * Only the first instance built through this constructor becomes the shared one returned
         * by getFieldEnum; later instances are ordinary objects.
         */
        public FieldEnum() {
            if (m_fieldEnum != null) return;
            m_fieldEnum = this;
        }

        /** An instance holding a row; it does not become the shared one. */
        protected FieldEnum(Row row) {
            super(row);
        }

        public abstract String getSelect(String file, String alias)
                throws Exception;

        public abstract long getFieldId(String name) throws Exception;

        public abstract String getInsert();

        public abstract String getUpdate();
    }

    /**
     * Field names, each with an int of flag bits; adding a name again replaces its flags.
     */
    public static class FieldEnums {
        public static final int NO_FLAGS = 0;
        public static final int REQUIRED = 1;

        public Map<String,Integer> fields = new HashMap<String,Integer>();

        public void add(String field) {
            add(field,NO_FLAGS);
        }

        public void add(String field, int flags) {
            Integer value = new Integer(flags);
            fields.put(field,value);
        }

        public Iterator<String> iterator() { return fields.keySet().iterator(); }

        public boolean contains(String field) { return fields.containsKey(field); }

        /**
         * The field must already have been added: an unknown name gives null, and unboxing it
         * throws a NullPointerException, so check with contains first.
         */
        public boolean isRequired(String field) {
            Integer flags = fields.get(field);
            return (flags & REQUIRED) == REQUIRED;
        }
    }

    /**
     * Marks registered by addEnum. A column whose upper-cased name equals one of them selects the
     * prefix for enum lookups in its result set.
     */
    private static final Set<String> m_markers = new HashSet<String>();
    /**
     * Enums are keyed both as MARK_NAME and as the bare NAME; the bare key holds whichever
     * registration came last.
     */
    private static final Map<String, DBEnum> m_dbEnums = new HashMap<String, DBEnum>();
    /**
     * Synchronized so get can read without taking the lock that create holds while it builds an
     * entry.
     */
    private static final Map<String, Dictionary> m_dicts = Collections.synchronizedMap(new HashMap<String, Dictionary>());
    private static final Map<String, Integer> m_xmlTypes = new HashMap<String, Integer>();
    public static Map<String, Info> m_enumTables = new HashMap<String, Info>();
    private static FieldEnum m_fieldEnum = null;

    enum schemaObjectType {VIEW("view"), FUNCTION("function"), PROCEDURE("procedure");
        String name;
        schemaObjectType(String name){
            this.name=name;
        }
        /**
         * Matches the text against the constants' names, ignoring case, and returns null when none
         * matches, so addSchemaObject may store null.
         */
        public static schemaObjectType get(String name){
            schemaObjectType value=null;
            for(schemaObjectType type: schemaObjectType.values()){
                if(type.name.equalsIgnoreCase(name)){
                    value= type;
                }
            }
            return value;
        }
    };

    public static Map<String, schemaObjectType> m_schemaObjects = new HashMap<String, schemaObjectType>();
    protected int m_cols;
    protected int[] m_types;
    protected int[] m_sqlTypes;
    protected String[] m_names;
    protected DBEnum[] m_enums;

    /**
     * A hit needs no lock. On a miss, create repeats the lookup under the lock, so two threads
     * racing on the same SQL still share one Dictionary. Entries are keyed only by SQL text, so
     * once one exists, the rs and enums arguments of later calls are ignored.
     */
    protected static Dictionary get(String sql, ResultSet rs, boolean enums)
            throws Exception {
        Dictionary dict = m_dicts.get(sql);
        if (dict == null)
            dict = create(sql, rs, enums);
        return dict;
    }

    protected static Dictionary create(String sql, ResultSet rs, boolean enums)
            throws Exception {
        synchronized (m_dicts) {
            Dictionary dict = m_dicts.get(sql);
            if (dict == null) {
                dict = new Dictionary(rs.getMetaData(), enums);
                m_dicts.put(sql, dict);
            }
            return dict;
        }
    }

    private Dictionary(ResultSetMetaData rs, boolean enums)
            throws SQLException {
        m_cols = rs.getColumnCount();
        m_names = new String[m_cols];
        m_enums = new DBEnum[m_cols];
        m_types = new int[m_cols];
        m_sqlTypes = new int[m_cols];

        // Stays null until the first column whose name is a registered mark; from then on,
        // including that column, enum lookups try MARK_NAME before NAME. Example: with mark ORDER
        // registered, columns ID, ORDER and STATUS look up ID, then ORDER_ORDER, then
        // ORDER_STATUS, each falling back to the bare name.
        String mark = null;
        for (int i = 0; i < m_cols; i++) {
            String dbName = rs.getColumnName(i + 1).toUpperCase();
            if (null == mark && m_markers.contains(dbName))
                mark = dbName + "_";

            m_names[i] = dbToXml(dbName);
            // With enums false the registry is not consulted and every entry stays null.
            m_enums[i] = enums ? getEnum(mark, dbName) : null;
            m_sqlTypes[i] = rs.getColumnType(i + 1);
            // map the SQL column type to the row value type
            switch (m_sqlTypes[i]) {

            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                m_types[i] = 0;
                break;

            case Types.CHAR:
                m_types[i] = 3;
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                m_types[i] = 2;
                break;

            default:
                // Names arrive here already converted, so a column ORDER_ID is checked as order-id
                // and gets code 4.
                if (m_names[i].endsWith("-id"))
                    m_types[i] = 4;
                else
                    m_types[i] = 1;
            }
        }
    }

    /**
     * Synchronized so each DBEnum's table is built only once. The first call scans the map's Long
     * values for min and max, then stores each name at value - min. Example: {A=3, B=5} gives min
     * 3, max 5 and values [A, null, B].
     */
    private static synchronized DBEnum getEnum(String mark, String name) {
        if (null == mark)
            mark = "";

        DBEnum dbenum = m_dbEnums.get(mark + name);
        if (dbenum == null) {
            dbenum = m_dbEnums.get(name);
            if (dbenum == null)
                return null;
        }

        if (dbenum.initialized)
            return dbenum;

        dbenum.min = Long.MAX_VALUE;
        dbenum.max = Long.MIN_VALUE;
        Iterator i = dbenum.map.values().iterator();
        if (!i.hasNext())
            throw new RuntimeException("Enumerated type " + name + " is empty.");

        for (; i.hasNext();) {
            long value = ((Long) i.next()).longValue();

            if (value > dbenum.max) {
                dbenum.max = value;
            }
            if (value < dbenum.min) {
                dbenum.min = value;
            }
        }

        // A span above 10000 throws instead of allocating a large, mostly empty table.
        if ((dbenum.max - dbenum.min) > 10000L) { 
        	throw new RuntimeException(String.format(" Enum value range is larger than enum range currently supported name %s Limit %s",name,Integer.valueOf(10000)));
        }
        dbenum.values = new String[(int) (dbenum.max - dbenum.min + 1)];
        i = dbenum.map.entrySet().iterator();
        for (; i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            long value = ((Long) e.getValue()).longValue();
            dbenum.values[(int) (value - dbenum.min)] = (String) e.getKey();
        }

        dbenum.initialized = true;
        return dbenum;
    }

    /**
     * mark and name are joined with an underscore, matching the mark + "_" prefix the constructor
     * builds. The two keys get separate DBEnum objects over the same map, so each is initialized
     * on its own first use.
     */
    public static synchronized void addEnum(String mark, String name, Map enums) {
        if (Main.initialized)
            throw new RuntimeException("Cannot register enums after startup.");

        if (m_dbEnums.containsKey(mark + "_" + name)) {
            throw new RuntimeException("Enum " + mark + "_" + name
                    + " already registered.");
        }

        if (mark.length() > 0) {
            m_markers.add(mark);
            m_dbEnums.put(mark + "_" + name, new DBEnum(enums));
        }

        m_dbEnums.put(name, new DBEnum(enums));
    }

    /**
     * Re-registering a name with a different code is accepted only when Row.typeName reports the
     * same name for both codes; after a successful call the map holds the newer code.
     */
    public static void addType(String name, int type) {
        synchronized (m_xmlTypes) {
            Integer typ = new Integer(type);
            Integer old = m_xmlTypes.put(name, typ);

            if ((old != null) && (!old.equals(typ))) {
                boolean compatible = Row.typeName(type).equals(
                        Row.typeName(old.intValue()));
                if (!compatible)
                    throw new RuntimeException("Field " + name
                            + " cannot be type " + Row.typeName(type) + " and "
                            + Row.typeName(old.intValue()));
            }
        }
    }

    public static int xmlType(String name) {
        Integer type = m_xmlTypes.get(name);
        // Names never passed to addType get the fallback code 5.
        if (null == type)
            return 5;
        return type.intValue();
    }

    public static void addEnumTable(String name, Info obj) {
        m_enumTables.put(name, obj);
    }

    public static Map<String, Info> getEnumTables() {
        return m_enumTables;
    }

    public static Info getEnumTable(String name) {
        return m_enumTables.get(name);
    }

    public static schemaObjectType getSchemaObjectType(String name){
    	return m_schemaObjects.get(name);
    }
    public static void addSchemaObject(String name, String type){
    	m_schemaObjects.put(name, schemaObjectType.get(type));
    }

    /**
     * Shared by both directions: upper-case DB names map to XML names, and lower-case XML names
     * map to DB names, e.g. ORDER_ID to order-id and order-id to ORDER_ID.
     */
    private static final Map<String, String> m_nameLookup = new HashMap<String, String>();

    public static String dbToXml(String aName) {
        String dbName = aName.toUpperCase();
        String val = m_nameLookup.get(dbName);
        // On a miss the value is computed and stored under the lock; the second read inside the
        // lock avoids computing it twice.
        if (null == val) {
            synchronized (m_nameLookup) {
                val = m_nameLookup.get(dbName);
                if (null == val) {
                    val = dbName.toLowerCase().replaceAll("_", "-");
                    m_nameLookup.put(dbName, val);
                }
            }
        }
        return val;
    }

    public static String xmlToDb(String aName) {
        String xmlName = aName.toLowerCase();
        String val = m_nameLookup.get(xmlName);
        if (null == val) {
            synchronized (m_nameLookup) {
                val = m_nameLookup.get(xmlName);
                if (null == val) {
                    val = xmlName.toUpperCase().replaceAll("-", "_");
                    m_nameLookup.put(xmlName, val);
                }
            }
        }
        return val;
    }

    /**
     * Throws until some FieldEnum subclass has been constructed through its no-argument
     * constructor.
     */
    public static FieldEnum getFieldEnum() {
        if (m_fieldEnum == null)
            throw new RuntimeException("No FieldEnum implementation");

        return m_fieldEnum;
    }
}
