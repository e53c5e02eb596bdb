/*
 * Wraps a Row with the field definitions a subclass declares, and adds a name/value pivot layer
 * read from ACLDAL.getFields. Subclasses describe their table in getFields, where Fields, Field
 * and Enum also register names, types and enum values with Dictionary and Row. Reads go to the
 * wrapped row first and fall back to the pivot map. validate checks string lengths before the
 * subclass hook runs. getSelectStar and getSelectAllEnumRows build SQL from the field list.
 * getResultMap and parse add the pivot values to the output after localizeAclFieldValue localizes,
 * encrypts or joins them.
 */
package com.lanvadex.airspeed;

import com.adobe.connect.dal.ACLDAL;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.xml.sax.DocumentHandler;

/**
 * Base class for accessing data rows.
 */
public abstract class Info extends Row implements Id {

    private static final Logger logger = LogManager.getLogger(Info.class);
    // Name/value rows from acl-fields for this object, used as pivot data.
    private Rows m_pivotRows = null;
    /**
     * Column names inside each pivot row that hold the key and the value; setPivot sets them
     * together with m_pivotRows.
     */
    private String m_pivotName = null;
    private String m_pivotValue = null;
    /**
     * Built lazily by getPivotMap from m_pivotRows; it stays null until the first lookup, and also
     * when there are no pivot rows.
     */
    protected Map<String, String> m_pivotMap = null;

    /* Field attribute */

    public static class Field {

        /**
         * type holds the code given by the Fields add methods, such as 3 from addChar, 4 from
         * addId or addKey and 0 from addString; validate checks lengths only for codes 0 and 9.
         */
        public String name;
        public String dbName;
        public Enum enums;
        public int type;
        public int min;
        public int max;
        /**
         * special marks a field's role: getSelectStar puts KEY and SUBKEY columns first, selects
         * EMPTY as a constant empty string and leaves HIDDEN out.
         */
        public static final int NORMAL = 0;
        public static final int KEY = 1;
        public static final int SUBKEY = 2;
        public static final int DISABLED = 3;
        public static final int CREATED = 4;
        public static final int MODIFIED = 5;
        public static final int HIDDEN = 6;
        public static final int EMPTY = 7;
        /**
         * When true, validate lowercases the stored value and getSelectStar selects lower(column).
         */
        public int special;
        public boolean ignorecase;
    }

    /**
     * Registry of one table's fields keyed by XML-style name; the TreeMap keeps the names sorted,
     * which fixes the column order in getSelectStar apart from keys.
     */
    public static class Fields {

        public final Map<String, Field> fields = new TreeMap<String, Field>();
        public final String table;
        public boolean isEnumTable = false;
        /**
         * Set only by primaryKey(); addEnum(String) reads its dbName, so primaryKey must be called
         * before that.
         */
        public Field primaryKey = null;
        public Field modified = null;
        public Field created = null;

        /**
         * Constructor.
         *
         * @param newTable table name for the info object
         */
        public Fields(String newTable) {
            table = newTable;
        }

        /**
         * Each add helper returns the name it registered, so callers can keep it in a constant.
         */
        public String addChar(String name) {
            return add(name, 3, Field.NORMAL).name;
        }

        public String addId(String name) {
            return add(name, 4, Field.NORMAL).name;
        }

        public String addDate(String name) {
            return add(name, 2, Field.NORMAL).name;
        }

        public String addLong(String name) {
            return add(name, 1, Field.NORMAL).name;
        }

        public String addXML(String name) {
            return add(name, 8, Field.NORMAL).name;
        }

        public String addKey(String name) {
            return add(name, 4, Field.KEY).name;
        }

        public String addSubkey(String name) {
            return add(name, 4, Field.SUBKEY).name;
        }

        /**
         * Stored as a long column (type 1) with an enum that maps false to 0 and true to 1; like
         * addEnum, it needs primaryKey set beforehand.
         */
        public String addBoolean(String name) {
            add(name, 1, Field.NORMAL);
            Enum e = addEnum(name);
            e.add(0, "false");
            e.add(1, "true");
            return name;
        }

        public String primaryKey(String name) {
            primaryKey = add(name, 4, Field.KEY);
            return name;
        }

        public String addString(String name, int min, int max) {
            Field field = add(name, 0, Field.NORMAL);
            field.min = min;
            field.max = max;
            return name;
        }

        public String addString(String name, int min, int max, boolean ignorecase) {
            Field field = add(name, 0, Field.NORMAL);
            field.min = min;
            field.max = max;
            field.ignorecase = ignorecase;
            return name;
        }

        public String addSensitiveString(String name, int min, int max) {
            Field field = add(name, 9, Field.NORMAL);
            field.min = min;
            field.max = max;
            return name;
        }

        public String addCreated() {
            created = add("date-created", 2, Field.CREATED);
            return "date-created";
        }

        public String addModified() {
            modified = add("date-modified", 2, Field.MODIFIED);
            return "date-modified";
        }

        /**
         * Uses the shared BOOLEAN_ENUM rather than creating a new enum through Dictionary.
         */
        public String addDisabled() {
            add("disabled", 1, Field.DISABLED).enums = BOOLEAN_ENUM;
            return "disabled";
        }

        /**
         * Derives the database name with Dictionary.xmlToDb. A name already in this table throws
         * before Dictionary.addType runs, so the first definition stays in effect.
         */
        private Field add(String name, int type, int special) {
            Field field = new Field();
            field.name = name;
            field.dbName = Dictionary.xmlToDb(name);
            field.type = type;
            field.special = special;
            if (fields.containsKey(name)) {
                throw new RuntimeException("Duplicate field: " + name);
            } else {
                Dictionary.addType(name, type);
                fields.put(name, field);
                return field;
            }
        }

        /**
         * The field must already be registered; an unknown name leaves f null, and the assignment
         * then throws NullPointerException.
         */
        public void setKey(String field) {
            Field f = fields.get(field);
            f.special = Field.KEY;
        }

        /**
         * Add an enum field to this table.
         *
         * @param field field
         * @return enum
         */
        public Enum addEnum(String field) {
            // Both the field and the primary key must be registered; the enum is created with the
            // primary key's database name as its marker.
            Field f = fields.get(field);
            Enum enums = new Enum(primaryKey.dbName, f.dbName);
            f.enums = enums;
            return enums;
        }

        /**
         * Create an enum for extra fields.
         *
         * @return enum
         */
        public Enum addExtraEnum() {
            // Attached to no field; every extra enum uses the empty marker and the EXTRA_ENUM
            // name.
            return new Enum("", "EXTRA_ENUM");
        }

        /**
         * Like addEnum(String), but the marker is the database name of the given marker field;
         * both names must be registered.
         */
        public Enum addEnum(String marker, String field) {
            Field f = fields.get(field);
            f.enums = new Enum(fields.get(marker).dbName, f.dbName);
            return f.enums;
        }
    }

    /**
     * Maps names to numbers for one column; each value is also recorded in Row's enum table, and
     * optional flags mark a name as cacheable or as ignoring the license file.
     */
    public static class Enum {

        protected final Map<String, Long> enums = new TreeMap<String, Long>();
        protected final List<String> m_CacheableFields = new ArrayList<>();
        protected final Map<String, Long> m_LicenseFileIgnoredFields = new HashMap<>();

        /**
         * The map is passed to Dictionary.addEnum while still empty; later add calls fill this
         * same map object.
         */
        private Enum(String marker, String dbName) {
            Dictionary.addEnum(marker, dbName, enums);
        }

        /**
         * Adding a name again replaces its earlier number in this map.
         */
        public String add(long value, String name) {
            Long lv = new Long(value);
            enums.put(name, lv);
            Row.addEnum(name, lv);
            return name;
        }

        public String add(long value, String name, boolean cacheField) {
            if (cacheField) {
                m_CacheableFields.add(name);
            }
            return add(value, name);
        }

        /**
         * The overloads chain together: this one records the license-file flag, the next records
         * the cache flag, and the basic add stores the value.
         */
        public String add(long value, String name, boolean cacheField, boolean ignoresLicenseFile) {
            if (ignoresLicenseFile) {
                m_LicenseFileIgnoredFields.put(name, value);
            }
            return add(value, name, cacheField);
        }

        public boolean ignoresLicenseFile(String name) {
            return m_LicenseFileIgnoredFields.containsKey(name);
        }

        /**
         * Returns the map itself, so changes made by a caller affect ignoresLicenseFile.
         */
        public Map<String, Long> getlicenseFileIgnoredFields() {
            return m_LicenseFileIgnoredFields;
        }

        public boolean isCacheable(String name) {
            return m_CacheableFields.contains(name);
        }

        public boolean contains(String key) {
            return enums.containsKey(key);
        }

        public boolean containsValue(Long value) {
            return enums.containsValue(value);
        }

        public Map<String, Long> getMap() {
            return enums;
        }

        /**
         * The key must be present: get returns null for a missing key, and unboxing that null
         * throws NullPointerException.
         */
        public long getEnumValue(String key) {
            return enums.get(key).longValue();
        }
    }
    // BOOLEAN_ENUM.getEnumValue("false") == 0
    // BOOLEAN_ENUM.getEnumValue("true") == 1
    private static final Enum BOOLEAN_ENUM = new Enum("", "BOOLEAN_ENUM");

    static {
        BOOLEAN_ENUM.add(0L, "false");
        BOOLEAN_ENUM.add(1L, "true");
    }

    /**
     * Constructor.
     *
     * @param row Row
     */
    public Info(Row row) {
        // Loads no pivot data and leaves m_lang null; setPivot can still supply pivot rows later.
        m_row = row;
    }

    /**
     * Constructor.
     *
     * @param ctx CTX
     * @param row Row
     */
    public Info(Context ctx, Row row) {
        m_row = row;
        // Turns the primary key's database name into the row's hyphenated form, so ACL_ID becomes
        // acl-id. m_fields is already set here because field initializers run before the
        // constructor body.
        String pkName = m_fields.primaryKey.dbName.toLowerCase().replaceAll("_", "-");
        // Pivot data is loaded only when the row carries the primary key.
        if (row.contains(pkName)) {
            try {
                m_lang = ctx.getLanguage();
                try {
                    // First tries the key as a numeric Id; a non-numeric value raises
                    // Invalid.Format, and the lookup is retried with the raw string.
                    Id pkId = getId(pkName);
                    setPivot(ACLDAL.getFields(ctx, pkId), "name", "value");
                } catch (StatusException.Invalid.Format e1) { //Catch in case we have non-numeric string format within pkId
                    String pk = getString(pkName);
                    setPivot(ACLDAL.getFields(ctx, pk), "name", "value");
                }
            } catch (Exception e) {
                // Any failure is logged at info level and construction continues, leaving the
                // object without pivot data.
                logger.info("Exception thrown", e);
            }
        }
    }

    /**
     * Get the fields for this table.
     *
     * @return fields
     */
    protected abstract Fields getFields();

    /**
     * Returns extra fields for this table, or null if there are none.
     *
     * @return dictionary FieldEnums
     */
    protected Dictionary.FieldEnums getExtraFields() {
        // The default null means there are no extra fields: contains skips the extra check, but
        // extraFields needs a non-null value.
        return null;
    }

    @Override
    public long getDatabaseId() throws StatusException.Invalid {
        // The key value is read from the row under the key's XML name and turned into an Id.
        Field key = getFields().primaryKey;
        if (null == key) {
            throw new RuntimeException("The object has no primary key.");
        }
        return getId(key.name).getDatabaseId();
    }

    /**
     * Validate row data.
     *
     * @param ctx CTX
     * @throws Exception
     */
    public final void validate(Context ctx) throws Exception {
        // Gathers every length violation before throwing, so the caller sees all bad fields at
        // once; the subclass hook adds its own errors to the same list.
        List<StatusException> es = new LinkedList<StatusException>();
        String[] cols = columns();
        for (int i = 0; i < cols.length; i++) {
            // columns() keeps only registered names, so f is not null here.
            Field f = m_fields.fields.get(cols[i]);
            switch (f.type) {
                case 0:
                case 9:
                    // Only types 0 and 9 with a limit are checked. A missing value counts as
                    // empty, so a minimum of 1 rejects it.
                    if (f.max > 0 || f.min > 0) {
                        String val = getString(f.name);
                        if (null == val) {
                            val = "";
                        }
                        if (f.ignorecase) {
                            val = val.toLowerCase();
                            // The lowercased value is written back into the row, so validation
                            // also normalizes the data.
                            m_row.set(f.name, val);
                        }
                        // Example with min 2 and max 5: abc passes and breaks out of the switch,
                        // while abcdef (6) and a (1) fall through and add a Range error.
                        if (!((f.max > 0 && val.length() > f.max)
                                || (f.min > 0 && val.length() < f.min))) {
                            break;
                        }
                        es.add(new StatusException.Invalid.Range(
                                m_row.realName(f.name), f.type, f.min, f.max));
                    }
            }
        }
        // Subclass checks run after the built-in ones, even when errors have already been
        // collected.
        validate(ctx, es);
        if (es.size() > 0) {
            throw new StatusException.Invalid(es);
        }
    }

    /**
     * Subclass can provide additional validation logic by overriding the {@code validate(Context, List)}
     * method which is called as the last step in the {@code validate(Context)} method.
     *
     * @param ctx CTX
     * @param es Exceptions
     * @throws Exception
     */
    protected abstract void validate(Context ctx, List<StatusException> es) throws Exception;

    /**
     * Subclass can provide additional processing after update
     *
     * @param ctx The Context to use
     * @param isDelete true if this was a DELETE, false if it was an UPDATE
     * @throws Exception
     */
    protected void onAfterUpdate(Context ctx, boolean isDelete)
            throws Exception {
        return;
    }

    /**
     * Subclass can modify enum table data by implementing {@code processEnumData}
     *
     * @param rows Rows of enum table data
     * @return Rows
     * @throws Exception
     */
    public Rows processEnumData(Rows rows)
            throws Exception {
        // Reads the input once through toList, so the returned Rows can be iterated repeatedly
        // over the same list.
        Rows enumTableRows = new Rows() {
            List<Row> enumTableRowList = rows.toList();

            @Override
            public List<Row> toList() throws Exception {
                return enumTableRowList;
            }

            @Override
            public int rowCount() throws Exception {
                return enumTableRowList.size();
            }

            @Override
            public Iterator<Row> iterator() throws Exception {
                return enumTableRowList.iterator();
            }
        };
        return enumTableRows;
    }

    public void onAfterInit(Context ctx) throws Exception {
    }

    private final Row m_row;
    /**
     * These initializers call getFields and getExtraFields during construction, before the
     * subclass's own fields are initialized, so those implementations must not rely on subclass
     * instance state.
     */
    private final Fields m_fields = getFields();
    private final Dictionary.FieldEnums m_extra = getExtraFields();
    /**
     * Set only by the Context constructor; used as the language for message lookups in
     * localizeAclFieldValue.
     */
    private String m_lang;
    /**
     * Cache for getSelectStar, built on the first call and reused afterwards.
     */
    private String m_select;

    /**
     * Return a select statement for all of the fields.
     *
     * @return String
     */
    public String getSelectStar() {
        // Keys and subkeys are inserted at the front, other columns are appended in name order,
        // each followed by a comma, and the final comma is cut off. For example, key id with
        // fields name and title gives id's column first, then name's and title's.
        if (null == m_select) {
            StringBuilder select = new StringBuilder();
            Iterator<Field> i = getFields().fields.values().iterator();
            while (i.hasNext()) {
                Field field = i.next();
                String dbfieldname = "";
                if (field.ignorecase) {
                    StringBuilder aliasedName = new StringBuilder();
                    // Selects lower(COL) AS COL, so the result column keeps its name while the
                    // values arrive lowercased.
                    aliasedName.append("lower(").append(field.dbName).append(") AS ").append(field.dbName);
                    dbfieldname = aliasedName.toString();
                } else {
                    dbfieldname = field.dbName;
                }
                if (field.special == Field.KEY || field.special == Field.SUBKEY) {
                    select.insert(0, ',').insert(0, dbfieldname);
                } else if (field.special == Field.EMPTY) {
                    // Emits a constant empty string under the quoted column name instead of
                    // reading the column.
                    select.append("'' AS \"").append(dbfieldname).append("\",");
                } else if (field.special != Field.HIDDEN) {
                    // hidden fields are left out of the select
                    select.append(dbfieldname).append(',');
                }

            }
            select.setLength(select.length() - 1);
            m_select = select.toString();
        }
        return m_select;
    }

    /**
     * Return the SELECT statement to retrieve all rows of this enum table
     *
     * @return sql select statement
     * @throws Exception
     */
    public String getSelectAllEnumRows()
            throws Exception {
        String sql = null;
        if (m_fields.isEnumTable) {
            StringBuilder select = new StringBuilder();
            // Returns null for tables not built through Info(true).
            select.append("SELECT ").append(getSelectStar()).append(" FROM ").append(m_fields.table.toUpperCase());
            sql = select.toString();
        }
        return sql;
    }

    /**
     * Return the SELECT statement to retrieve all enabled rows of this enum table, sorted
     *
     * @return sql select statement
     * @throws Exception
     */
    public String getSelectAllEnumRows(String orderBy, int order)
            throws Exception {
        String sql = null;
        if (m_fields.isEnumTable) {
            StringBuilder select = new StringBuilder();
            // Any order other than 1 sorts descending. The WHERE clause is added only when a field
            // named disabled is registered, and orderBy must be a registered XML field name
            // because its dbName is read directly.
            String sort = (order == 1) ? " ASC " : " DESC ";
            String where = (m_fields.fields.get("disabled") != null) ? " WHERE DISABLED IS NULL " : "";
            select.append("SELECT ").append(getSelectStar()).append(" FROM ").append(m_fields.table.toUpperCase()).append(where).append(" ORDER BY ").append(m_fields.fields.get(orderBy).dbName).append(sort);
            sql = select.toString();
        }
        return sql;
    }

    /**
     * Return all ENUM rows
     *
     * @param ctx CTX
     * @return Rows
     * @throws Exception
     */
    public Rows getAllEnumRows(Context ctx)
            throws Exception {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public String[] columns() {
        // Keeps the row's column order and drops names that are not registered fields, so pivot
        // and extra names are excluded.
        List<String> cols = new LinkedList<String>(Arrays.asList(m_row.columns()));
        cols.retainAll(m_fields.fields.keySet());
        return cols.toArray(new String[0]);
    }

    public String[] extraFields() {
        List<String> cols = new LinkedList<String>(Arrays.asList(m_row.columns()));
        // Callable only when getExtraFields supplies a value, because m_extra is dereferenced
        // directly.
        cols.retainAll(m_extra.fields.keySet());
        return cols.toArray(new String[0]);
    }

    @Override
    public boolean contains(String field) {
        try {
            // Pivot names count as present even when the row lacks them; if building the pivot map
            // fails, the error is logged and the row check continues.
            Map<String, String> pivotMap = getPivotMap();
            if (pivotMap != null && pivotMap.containsKey(field)) {
                return true;
            }
        } catch (Exception e) {
            logger.info("Exception thrown", e);
        }
        // Otherwise the row must hold the field, and the field must be either registered or extra.
        if (!m_row.contains(field)) {
            return false;
        }
        if (m_fields.fields.containsKey(field)) {
            return true;
        } else if (null != m_extra) {
            if (m_extra.contains(field)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getType(String field) throws StatusException.Invalid {
        // Only registered fields have a type; pivot and extra names raise Missing.
        Field f = m_fields.fields.get(field);
        if (null == f) {
            throw new StatusException.Invalid.Missing(
                    m_row.realName(field), 5);
        }
        return f.type;
    }

    @Override
    public String getString(String field) throws StatusException.Invalid {
        try {
            // Row values take priority; the pivot map is consulted only when the row reports the
            // field as missing.
            return m_row.getString(field);
        } catch (StatusException.Invalid.Missing e) {
            try {
                Map<String, String> pivotMap = getPivotMap();
                if (pivotMap != null && pivotMap.containsKey(field)) {
                    return m_pivotMap.get(field);
                }
            } catch (Exception e2) {
                logger.info(e2);
            }
            // For an unregistered name, getType throws its own Missing first, so that exception is
            // the one raised.
            throw new StatusException.Invalid.Missing(
                    m_row.realName(field), getType(field));
        }

    }

    @Override
    public Date getDate(String field) throws StatusException.Invalid {
        return m_row.getDate(field);
    }

    @Override
    public void remove(String field) throws StatusException.Invalid {
        m_row.remove(field);
    }

    @Override
    public Row set(String field, String value) {
        m_row.set(field, value);
        return this;
    }

    @Override
    public int[] types() {
        // The types line up index by index with columns().
        String[] names = columns();
        int[] types = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = m_fields.fields.get(names[i]).type;
        }
        return types;
    }

    @Override
    public String[] values() throws StatusException.Invalid {
        String[] names = columns();
        String[] vals = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            vals[i] = getString(names[i]);
        }
        return vals;
    }

    /**
     * Constructor.
     */
    public Info() {
        this(Row.emptyRow());
    }

    /**
     * Constructor. This constructor is used for enum tables.
     *
     * @param enumTable flag to indicate if its a enum table
     */
    public Info(boolean enumTable) {
        // Enum tables register themselves with Dictionary under their table name, which makes
        // getSelectAllEnumRows return SQL.
        this(Row.emptyRow());
        if (enumTable) {
            m_fields.isEnumTable = true;
            Dictionary.addEnumTable(m_fields.table, this);
        }
    }

    @Override
    public String realName(String field) {
        return m_row.realName(field);
    }

    /**
     * Only stores the rows and column names; getPivotMap builds the lookup map on first use.
     */
    public void setPivot(Rows rows, String name, String value) throws Exception {

        m_pivotRows = rows;
        m_pivotName = name;
        m_pivotValue = value;
    }

    public Rows getPivot() throws Exception {
        return m_pivotRows;
    }

    private Map<String, String> getPivotMap() throws Exception {
        // Built once, from the pivot rows present at the first call; a later setPivot does not
        // rebuild it. When a name repeats, the last row's value is kept.
        if (m_pivotMap == null && m_pivotRows != null) {
            m_pivotMap = new HashMap<>();
            Iterator<Row> iter = m_pivotRows.iterator();
            while (iter.hasNext()) {
                Row r = iter.next();
                m_pivotMap.put(r.getString(m_pivotName), r.getString(m_pivotValue));
            }
        }
        return m_pivotMap;
    }

    @Override
    public Map<String, String> getResultMap() throws Exception {
        // Pivot rows with a null value are skipped, values pass through localizeAclFieldValue, and
        // a null result such as a conference-number part is left out. A pivot name equal to a row
        // column replaces that column's value.
        Map<String, String> result = super.getResultMap();
        // If we have pivot data, need to add these too,
        // to ensure they make it into the output
        // as individual elements.
        if (m_pivotRows != null) {
            Iterator<Row> iter = m_pivotRows.iterator();
            while (iter.hasNext()) {
                Row pivotRow = iter.next();
                if (pivotRow.isNull(m_pivotValue)) {
                    continue;
                }
                String colName = pivotRow.getString(m_pivotName);
                String value = localizeAclFieldValue(colName, pivotRow.getString(m_pivotValue), false);
                if (value == null) {
                    continue;
                }
                result.put(pivotRow.getString(m_pivotName), value);
            }
        }
        return result;
    }

    @Override
    public void parse(DocumentHandler dh, String name)
            throws Exception {
        // Opens the element, lets Row write the row's fields inside it by passing a null name,
        // then appends one child per pivot row, filtered and localized the same way as in
        // getResultMap.
        dh.startElement(name, getAttributeList());
        super.parse(dh, null);
        // Pivot data goes inside this element, after the row's own fields.
        if (m_pivotRows != null) {
            Iterator<Row> iter = m_pivotRows.iterator();
            while (iter.hasNext()) {
                Row pivotRow = iter.next();
                if (pivotRow.isNull(m_pivotValue)) {
                    continue;
                }
                String colName = pivotRow.getString(m_pivotName);
                String value = localizeAclFieldValue(colName, pivotRow.getString(m_pivotValue), false);
                if (value == null) {
                    continue;
                }
                dh.startElement(colName, ActionResponse.Atts.NONE);
                // Characters not allowed in XML are removed before the text is written.
                char[] chars = TextUtil.removeInvalidXMLCharacters(value).
                        toCharArray();
                dh.characters(chars, 0, chars.length);
                dh.endElement(colName);
            }
        }
        dh.endElement(name);
    }

    // Resolves {message-key} references in telephony constants to localized text,
    // encrypts telephony passwords, and for conference numbers appends the values
    // of the matching -partN keys (starting at part2) in order.
    // Returns null for part keys so they are not output on their own.
    private String localizeAclFieldValue(String name, String value, boolean isConcat) throws Exception {
        // Skip conference number part keys
        if (!isConcat && name.startsWith("x-tel-") && name.contains("-conference-number-part")) return null;
        // Names without the telephony prefix are returned unchanged unless they end with
        // -conference-number. isConcat true, used for appended parts, skips these early returns so
        // that parts are still localized.
        if (!isConcat && !name.startsWith("x-tel-") && !name.endsWith("-conference-number") ) return value;
        // Encrypt telephony passwords that are not encrypted yet
        if (!isConcat && name.startsWith("x-tel-") && name.endsWith("-password"))
        {
            // Values that already carry the prefix are left as they are, so repeated output does
            // not encrypt them a second time.
            if (!value.startsWith("#C$F%P@E!"))
            {
                value = "#C$F%P@E!" + CryptoUtil.encryptAESString(value, CryptoUtil.defaultInitializationVector);
            }
            return value;
        }
        int start = 0;
        int end = 0;
        String xlat;
        int count = 0;
        // Replaces one {key} per pass, always the first brace in the current value, for at most
        // 100 passes; an unmatched brace stops the loop. Example: if tel-prefix looks up to +1,
        // Dial {tel-prefix} now becomes Dial +1 now.
        for (; value != null && value.indexOf('{', start) != -1 && ++count <= 100; value = value.substring(0, start) + xlat + value.substring(end + 1))
        {
            start = value.indexOf('{');
            end = value.indexOf('}', start);
            if (end == -1)
            {
                break;
            }
            String target = value.substring(start + 1, end);
            Object o = LocalizedMessages.getMessage(m_lang, target, false);
            if (o == null)
            {
                logger.info("Fields.localizeAclFieldValue(): cannot localize " + target);
                // An unknown key is replaced by its own text without braces, so the loop still
                // moves forward.
                o = target;
            }
            // A message can be a plain string or a JDOM element; elements are serialized to text.
            xlat = o instanceof String ? (String)o : TextUtil.elementToString((Element)o);
        }
        // Conference numbers: collect the part rows from the pivot data into a
        // fixed-size array, then append them in order.
        if (name.startsWith("x-tel-") && name.endsWith("-conference-number"))
        {
            // Bounding it to 50 rows of part constants to limit loops
            Row[] parts = new Row[50];
            // The premiere number collects rows named x-tel-conference-number-partN, and any other
            // number collects rows named after itself plus -partN; partN is stored at index N-2.
            Iterator<Row> iter = m_pivotRows.iterator();
            while (iter.hasNext())
            {
                Row pivotRow = iter.next();
                String colName = pivotRow.getString(m_pivotName);
                if (name.equalsIgnoreCase("x-tel-premiere-conference-number"))
                {
                    if (colName.startsWith("x-tel-conference-number-part"))
                    {
                        int index = Integer.parseInt(colName.substring("x-tel-conference-number-part".length()));
                        parts[index - 2] = pivotRow;			// "2" so that -part2 is indexed to later use the 0 element.
                    }
                }
                else if (colName.startsWith(name + "-part"))
                {
                    int index = Integer.parseInt(colName.substring((name + "-part").length()));
                    parts[index - 2] = pivotRow;		// "2" so that -part2 is indexed to later use the 0 element.
                }
            }
            // Parts are appended in index order starting at part2, stopping at the first gap or
            // null value. Example: value 123 with part2 45, part3 67 and no part4 gives 1234567.
            for (int i = 0; i < parts.length; i++) {
                Row part = parts[i];
                if (part == null || part.isNull(m_pivotValue)) {
                    return value;
                }
                // The recursive call with isConcat true localizes the part; a part name ends in
                // -partN, so it never reaches this branch again.
                value += localizeAclFieldValue(part.getString(m_pivotName), part.getString(m_pivotValue), true);
            }
        }
        return value;
    }
}
