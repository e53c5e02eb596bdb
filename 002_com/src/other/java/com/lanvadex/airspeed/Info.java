/*
 * Wraps a Row in a declared schema of fields that subclasses build through Fields, which registers
 * each field's type and enumerations with Dictionary and Row. The schema drives length validation,
 * the cached column list for SELECT statements, and which row columns count as this object's
 * columns. Name/value pivot rows can be attached, either by the Context constructor from ACLDAL or
 * through setPivot. They are looked up through a lazily built map by contains and getString.
 * getResultMap and parse write them out after the row's own fields, with values localized,
 * encrypted or joined from fragments by localizeAclFieldValue.
 */
package com.lanvadex.airspeed;

import com.adobe.connect.dal.ACLDAL;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.TextUtil;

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
import org.jdom.Element;
import org.xml.sax.DocumentHandler;

/**
 * Base class for data model objects backed by a Row, with optional pivoted name/value fields.
 */
public abstract class Info extends Row implements Id {

        private static final Logger logger = LogManager.getLogger(Info.class);

        // pivoted name/value rows that are exposed as extra fields of this object
        private Rows m_pivotRows = null;
        private String  m_pivotName = null, m_pivotValue = null;
        protected Map<String,String> m_pivotMap = null;

	/**
	 * Shared boolean enumeration with false as 0 and true as 1, set up once in the static block
	 * and reused by every Fields.addDisabled call.
	 */
	private static final Enum BOOLEAN_ENUM = new Enum("", "BOOLEAN_ENUM");
	static {
		BOOLEAN_ENUM.add(0, "false");
		BOOLEAN_ENUM.add(1, "true");
	}

	private final Row m_row;
	
	/**
	 * Field initializers run before any constructor body, so getFields is called during
	 * construction and must not rely on the subclass's own instance fields; the Context
	 * constructor then relies on m_fields being ready.
	 */
	private final Fields m_fields = getFields();
	protected abstract Fields getFields();

	/**
	 * Stays null unless a subclass overrides getExtraFields; contains checks for null, extraFields
	 * does not.
	 */
	private final Dictionary.FieldEnums m_extra = getExtraFields();
	protected Dictionary.FieldEnums getExtraFields() {return null;}
	
	/**
	 * Returns the primary key ID of the object represented by this object.
	 * Throws a RuntimeException if the object has no primary key.
	 */
	public long getDatabaseId() throws StatusException.Invalid {
		// Each subclass declares its key through Fields.primaryKey; setKey alone marks a field as
		// a key but leaves primaryKey null, which leads to the exception below.
		final Field key = getFields().primaryKey;
		if (null == key)
			throw new RuntimeException("The object has no primary key.");
		return getId(key.name).getDatabaseId();
	}

	/**
	 * Validates the values in this object. Throw an invalid exception if validation fails.
	 */
	public final void validate(final Context ctx) throws Exception {
		// Errors are collected rather than thrown at once, so the caller gets every failing field
		// plus the subclass's own errors in a single Invalid exception.
		final List<StatusException> es = new LinkedList<StatusException>();
		String val;
		Field f;
		final String[] cols = columns();
		for (int i = 0; i < cols.length; i++) {
			// columns() only returns names present in m_fields, so this lookup is never null.
			f = m_fields.fields.get(cols[i]);
			switch (f.type) {
			// Types 0 and 9 are the ones assigned by addString and addSensitiveString, the only
			// fields carrying min and max; a bound of 0 means no limit on that side.
			case 0:
			case 9:

				if (f.max > 0 || f.min > 0) {
					val = getString(f.name);
					// A null value counts as empty, so a field with min 1 that is missing still
					// fails the range check.
					if (null == val)
						val = "";
					// Force some values to lower case
					if (f.ignorecase) {
						val = val.toLowerCase();
						// The lowercased value is written back into the row even if validation
						// later fails.
						m_row.set(f.name, val);
					}
					// Example: min 1 and max 5 with "abcdef" gives length 6 > 5 and adds a Range
					// error; "" fails min 1.
					if (f.max > 0 && val.length() > f.max || f.min > 0 && val.length() < f.min)
						es.add(new StatusException.Invalid.Range(m_row.realName(f.name), f.type, f.min, f.max));
				}
				break;
			}
		}
		validate(ctx, es);
		if (es.size() > 0)
			throw new StatusException.Invalid(es);
	}

	/**
	 * Override to provide additional validation.
	 */
	protected abstract void validate(Context ctx, List<StatusException> errors)
			throws Exception;

	/**
	 * Overriding this method in Info subclass to execute some action like clearing cache
	 * once the update is complete
	 */	
	protected void onAfterUpdate(Context ctx, boolean isDelete) throws Exception {};
	
	private String m_select;
	public String getSelectStar() {
		// Built once and cached, so changes to the field set after the first call are not
		// reflected.
		if (null == m_select) {
			StringBuilder select = new StringBuilder();
			Iterator<Field> i = getFields().fields.values().iterator();
			while (i.hasNext()) {
				Field field = i.next();
				String dbfieldname = "";
				if (field.ignorecase) {
					StringBuilder aliasedName =  new StringBuilder();
					// Fields marked ignorecase are read lowercased but keep their column name
					// through the alias, e.g. lower(col) AS col.
					aliasedName.append("lower(").append(field.dbName).append(") AS ").append(field.dbName);
					dbfieldname = aliasedName.toString();
				} else {
					dbfieldname = field.dbName;
				}
				
				if (field.special == Field.KEY || field.special == Field.SUBKEY) {
					// Key and subkey columns go to the front as "name,". With keys A then B in the
					// TreeMap's sorted order, the result starts "B,A," followed by the other
					// columns; HIDDEN fields are left out entirely.
					select.insert(0, ',').insert(0, dbfieldname);
				} else {
					if (field.special != Field.HIDDEN)
						select.append(dbfieldname).append(',');
				}
			}
			// drop the trailing comma
			select.setLength(select.length() - 1);
			m_select = select.toString();
		}
		return m_select;
	}

	public String[] columns() {
		// Keeps the row's own column order but only names declared in the schema, so undeclared
		// row columns are not treated as this object's columns.
		List<String> cols = new LinkedList<String>(Arrays.asList(m_row.columns()));
		cols.retainAll(m_fields.fields.keySet());
		return cols.toArray(new String[0]);
	}
	
	public String[] extraFields() {
		List<String> cols = new LinkedList<String>(Arrays.asList(m_row.columns()));
		// Same filter against the extra field enumeration; requires getExtraFields to have been
		// overridden.
		cols.retainAll(m_extra.fields.keySet());
		return cols.toArray(new String[0]);
	}

	public boolean contains(String field) {
            // Pivot names take priority and need no schema entry; a failure while building the
            // pivot map is logged and the check falls through to the row.
            try {
                Map<String,String> pivotMap = getPivotMap();
                if ((pivotMap != null) && pivotMap.containsKey(field)) {
                    return true;
                }
            } catch (Exception e) {
                logger.info("Exception thrown", e);
            }
            // A row column counts only if it is also declared as a field or listed in the extra
            // fields.
            if (!m_row.contains(field))
                return false;
            if (m_fields.fields.containsKey(field))
                return true;
            if (null != m_extra && m_extra.contains(field))
                return true;
            return false;
        }

	public int getType(String field) throws StatusException.Invalid {
		Field f = m_fields.fields.get(field);
		if (null == f)
			throw new StatusException.Invalid.Missing(m_row.realName(field), 5);
		return f.type;
	}

        @Override
        public String getString(String field) throws StatusException.Invalid {
            try {
                // The pivot map is consulted only when the row reports the field as missing, so a
                // row value always wins over a pivot value of the same name.
                return m_row.getString(field);
            } catch (StatusException.Invalid.Missing ex) {
                try {
                    Map<String,String> pivotMap = getPivotMap();
                    if ((pivotMap != null) && pivotMap.containsKey(field)) {
                        return m_pivotMap.get(field);
                    }
                } catch (Exception e) {
                    logger.info(e);
                }

			// getType throws its own Missing exception when the field is not declared either.
			throw new StatusException.Invalid.Missing(m_row.realName(field), getType(field));
		}
	}

	public Date getDate(String field) throws StatusException.Invalid {
		return m_row.getDate(field);
	}

	public void remove(String field) throws StatusException.Invalid {
		m_row.remove(field);
	}

	/**
	 * Returns this object rather than the wrapped row so calls can be chained on the Info.
	 */
	public Row set(String field, String value) {
		m_row.set(field, value);
		return this;
	}

	public int[] types() {
		String[] names = columns();
		int[] types = new int[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = m_fields.fields.get(names[i]).type;
		return types;
	}

	public String[] values() throws StatusException.Invalid {
		String[] names = columns();
		String[] vals = new String[names.length];
		for (int i = 0; i < names.length; i++)
			vals[i] = getString(names[i]);
		return vals;
	}

	public Info(Row row) {
		m_row = row;
	}

	/**
	 * Also loads the ACL fields of the object as pivot rows when the row holds its primary key.
	 */
	public Info(Context ctx, Row row) {
		m_row = row;
		// Converts the key's database name to the row's naming style, e.g. "PRINCIPAL_ID" becomes
		// "principal-id". A subclass using this constructor needs a primary key declared, or this
		// line fails.
		String pkName = m_fields.primaryKey.dbName.toLowerCase().replaceAll("_", "-");
		if (row.contains(pkName)) {
			try {
				// m_lang is set only here, so objects built with the Row-only constructors
				// localize with a null language.
				m_lang = ctx.getLanguage();
				try {
					Id pkId = getId(pkName);
					// Numeric keys are looked up by Id; a Format exception means the key is text,
					// and the lookup is retried with the raw string.
					setPivot(ACLDAL.getFields(ctx, pkId), "name", "value");
				} catch (StatusException.Invalid.Format e1) {
					// the key is not a numeric id
					String pk = getString(pkName);
					setPivot(ACLDAL.getFields(ctx, pk), "name", "value");
				}
			} catch (Exception e) {
				// Any other failure is logged and the object is left without pivot rows rather
				// than failing construction.
				logger.info("Exception thrown", e);
			}
		}
	}

        public Info() {
            this(Row.emptyRow());
        }

        public String realName(String field) {
            return m_row.realName(field);
        }

        public void setPivot(Rows rows, String name, String value) throws Exception {
            // Only replaces the rows; a pivot map already built by an earlier lookup is kept.
            m_pivotRows = rows;
            m_pivotName = name;
            m_pivotValue = value;
        }

        public Rows getPivot() throws Exception {
            return m_pivotRows;
        }

        private Map<String,String> getPivotMap() throws Exception {
            // Built on first use; with duplicate names the last row wins. Returns null while no
            // pivot rows are set.
            if ((m_pivotMap == null) && (m_pivotRows != null)) {
                m_pivotMap = new HashMap<String,String>();
                Iterator<Row> iter = m_pivotRows.iterator();
                while (iter.hasNext()) {
                    Row r = iter.next();
                    m_pivotMap.put(r.getString(m_pivotName), r.getString(m_pivotValue));
                }
            }
            return m_pivotMap;
        }
        
        @Override
        public Map<String,String> getResultMap() throws Exception {
            Map<String,String> result = super.getResultMap();

            if (m_pivotRows != null) {
                Iterator<Row> iter = m_pivotRows.iterator();
                while (iter.hasNext()) {
                    Row pivotRow = iter.next();
                    // Null values are skipped, as are conference number fragments, for which
                    // localizeAclFieldValue returns null; they appear only joined to their
                    // conference number.
                    if (!pivotRow.isNull(m_pivotValue)) {
                        String colName = pivotRow.getString(m_pivotName);
                        String value = localizeAclFieldValue(colName, pivotRow.getString(m_pivotValue), false);
                        if (value == null)
                            continue;
                        // Pivot entries are put after the row's map, so a pivot name equal to a
                        // row field replaces the row's value in the result.
                        result.put(pivotRow.getString(m_pivotName),
                                value);
                    }
                }
            }
            return result;
        }

        /**
         * Writes the row's fields, followed by the pivoted name/value pairs as elements.
         */
        @Override
        public void parse(DocumentHandler dh, String name)
                throws Exception {
            // The outer element is opened here and the row's fields are written inside it by the
            // superclass before the pivot elements.
            dh.startElement(name, getAttributeList());
            super.parse(dh, null);
            if (m_pivotRows != null) {
                Iterator<Row> iter = m_pivotRows.iterator();
                while (iter.hasNext()) {
                    Row pivotRow = iter.next();
                    if (!pivotRow.isNull(m_pivotValue)) {
                        String colName = pivotRow.getString(m_pivotName);
                        String value = localizeAclFieldValue(colName, pivotRow.getString(m_pivotValue), false);
                        if (value == null)
                            continue;
                        dh.startElement(colName, ActionResponse.Atts.NONE);
                        // Characters that XML cannot carry are removed before the value is written
                        // as element text.
                        char[] chars = TextUtil.removeInvalidXMLCharacters(value).toCharArray();
                        dh.characters(chars, 0, chars.length);
                        dh.endElement(colName);
                    }
                }
            }
            dh.endElement(name);
        }

        private String m_lang;
        private String localizeAclFieldValue(String name, String value,
                                             final boolean isConcat) throws Exception {
            // -- conference number parts are stored as separate fragments; they are
            //    appended to their conference number below, not returned on their own
            if (!isConcat && name.startsWith("x-tel-") && name.contains("-conference-number-part"))
                return null;
            // -- other values are returned as they are
            else if (!isConcat && !name.startsWith("x-tel-") && !name.endsWith("-conference-number"))
                ;
            // -- encrypt passwords
            else if (!isConcat && name.startsWith("x-tel-") && name.endsWith("-password")) {
                // Values already starting with the prefix are left as they are, so a stored value
                // is not encrypted twice.
                if (!value.startsWith("#C$F%P@E!")) {
                    value = "#C$F%P@E!"
                            + CryptoUtil.encryptAESString(value,
                                                          CryptoUtil.defaultInitializationVector);
                }
            }
            else {
                // -- replace {key} placeholders with localized messages
                int start = 0, count = 0;
                // This branch handles x-tel- fields other than passwords and fragments, names
                // ending in -conference-number, and all fragments. At most 100 placeholders are
                // replaced. Example: "{a} x" with no message for "a" becomes "a x", since an
                // unknown key is replaced by its own text, which lets the loop move on.
                for ( ; value != null && value.indexOf('{', start) != -1 && ++count <= 100; ) {
                    // Searches from the start of the string each time because the previous
                    // placeholder has already been replaced.
                    start = value.indexOf('{');
                    int end = value.indexOf('}', start);
                    // An unclosed brace stops replacement and leaves the rest of the value
                    // untouched.
                    if (end == -1)
                        break;
                    String target = value.substring(start + 1, end);
                    Object o = LocalizedMessages.getMessage(m_lang, target, false);
                    if (o == null) {
                        logger.info("Fields.localizeAclFieldValue(): cannot localize " + target);
                        o = target;
                    }
                    // A message may be an XML element, which is serialized to text before
                    // insertion.
                    String xlat = (o instanceof String) ? (String)o : TextUtil.elementToString((Element)o);
                    value = value.substring(0, start) + xlat + value.substring(end + 1);
                }
            }
            // Fragment names end in -partN rather than -conference-number, so the recursive calls
            // never re-enter this block.
            if (name.startsWith("x-tel-") && name.endsWith("-conference-number")) {
                Row[] parts = new Row[50];
                Iterator<Row> iter = m_pivotRows.iterator();
                while (iter.hasNext()) {
                    Row pivotRow = iter.next();
                    String colName = pivotRow.getString(m_pivotName);
                    // One name takes its fragments from a shared -conference-number-part prefix;
                    // every other name uses its own name plus -part.
                    if (name.equalsIgnoreCase("x-tel-premiere-conference-number")) {
                        if (colName.startsWith("x-tel-conference-number-part")) {
                            int index = Integer.parseInt(colName.substring("x-tel-conference-number-part".length()));
                            // Fragment numbering starts at 2, so part2 goes to slot 0; the array
                            // holds parts 2 through 51.
                            parts[index - 2] = pivotRow;
                        }
                    }
                    else if (colName.startsWith(name + "-part")) {
                        int index = Integer.parseInt(colName.substring((name + "-part").length()));
                        parts[index - 2] = pivotRow;
                    }
                }
                // Fragments are appended in number order until the first gap or null value.
                // Example: value "123" with part2 "45" and part3 "67" gives "1234567".
                for (int i = 0; i < parts.length; i++) {
                    Row part = parts[i];
                    if (part == null || part.isNull(m_pivotValue))
                        return value;
                    value += localizeAclFieldValue(part.getString(m_pivotName),
                                                   part.getString(m_pivotValue), true);
                }
            }
            return value;
        }
    
	public static class Field {
		public String name;
		public String dbName;
		public Enum enums;
		public int type;
		/**
		 * Checked only for types 0 and 9 in validate; 0 means that side is unbounded.
		 */
		public int min, max;
		/**
		 * KEY and SUBKEY place a column at the front of getSelectStar, and HIDDEN leaves it out.
		 */
		public static final int NORMAL = 0, KEY = 1, SUBKEY = 2, DISABLED = 3, CREATED = 4,
			MODIFIED = 5, HIDDEN = 6;
		public int special;
		public boolean ignorecase;
	}

	public static class Fields {
		/**
		 * A TreeMap, so getSelectStar and lookups see fields in sorted name order.
		 */
		public final Map<String,Field> fields = new TreeMap<String,Field>(); 
		public final String table;
		public Field primaryKey = null;
		public Field modified = null;
		public Field created = null;
		public Fields(String newTable) {table = newTable;}
		public String addChar(String name) {return add(name, 3, Field.NORMAL).name;}
		public String addId(String name) {return add(name, 4, Field.NORMAL).name;}
		public String addDate(String name) {return add(name, 2, Field.NORMAL).name;}
		public String addLong(String name) {return add(name, 1, Field.NORMAL).name;}
		public String addXML(String name) {return add(name, 8, Field.NORMAL).name;}
		public String addKey(String name) {return add(name, 4, Field.KEY).name;}
		public String addSubkey(String name) {return add(name, 4, Field.SUBKEY).name;}

		public String addBoolean(String name) {
			add(name, 1, Field.NORMAL);
			// addEnum uses primaryKey.dbName, so the primary key is declared before any boolean or
			// addEnum(field) call.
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

		public String addDisabled() {
			// Uses the shared BOOLEAN_ENUM instead of creating and registering a per-table
			// enumeration.
			add("disabled", 1, Field.DISABLED).enums = BOOLEAN_ENUM;
			return "disabled";
		}

		private Field add(String name, int type, int special) {
			Field field = new Field();
			field.name = name;
			field.dbName = Dictionary.xmlToDb(name);
			field.type = type;
			field.special = special;
			// The field name and database name are computed first, but a duplicate name throws
			// before anything is registered or stored.
			if (fields.containsKey(name))
				throw new RuntimeException("Duplicate field: " + name);
			Dictionary.addType(name, type);
			fields.put(name, field);
			return field;
		}
		
		public void setKey(String field){
			Field f=fields.get(field);
			f.special = Field.KEY;
		}

		public Enum addEnum(String field){
			Field f=fields.get(field);
			// The primary key's database name identifies the table owning this enumeration; the
			// field is added before this call.
			Enum enums = new Enum(primaryKey.dbName, f.dbName);
			f.enums = enums;
			return enums;			
		}

		public Enum addExtraEnum() {
			return new Enum("", "EXTRA_ENUM");
		}

		public Enum addEnum(String marker, String field){
			Field f=fields.get(field);
			// Like addEnum(field), but the owning column is taken from the named marker field,
			// which is declared beforehand.
			f.enums = new Enum(fields.get(marker).dbName, f.dbName);
			return f.enums;
		}
	}

	public static class Enum {
		protected final Map<String,Long> enums = new TreeMap<String,Long>();
		/**
		 * The map is handed to Dictionary.addEnum at construction and filled by later add calls.
		 */
		private Enum(String marker, String dbName) {Dictionary.addEnum(marker, dbName, enums);}
		public String add(long value, String name) {
			Long lv = new Long(value);
			enums.put(name, lv);
			// Each name is also registered with Row.addEnum, so names across enumerations share
			// that registry.
			Row.addEnum(name, lv);
			return name;
		}
		public boolean contains(String key) {return enums.containsKey(key);}
		public Map<String,Long> getMap() {return enums;}
                /**
                 * Check contains first; for an unknown key the null Long fails on unboxing with a
                 * NullPointerException.
                 */
                public long getEnumValue(String key) {return enums.get(key);}
	}
}
