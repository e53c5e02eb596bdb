package com.adobe.connect.transpiler.mappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for all source, target mapping instances that map
 * a specific incoming SQL to a target SQL dialect.
 */
public abstract class ConnectMssqlMappings implements ConnectDialectMappings {
	/**
	 * common static initializer for subclasses to hide
	 */
	public static void init() {
	}
	/**
	 * Defines no equals or hashCode, so two keys with the same fields are different map keys;
	 * lookups only work with the same key instance.
	 */
	public static class LookupKey {
		private String m_source;
		private String m_target;
		private String m_category;

		/**
		 * Creates a lookup key for conversions to be applied to a source dialect to a target dialect.
		 * Categories could be keyword, datatype, function and so on.
		 * @param source    string name of the source dialect.
		 * @param target    string name of the target dialect.
		 * @param category  string name of the category of conversion: keyword, datatype, function, and so on.
		 *                  this argument is well-defined in the class ConnectDialectMappings.
		 */
		public LookupKey(String source, String target, String category) {
			this.m_source = source;
			this.m_target = target;
			this.m_category = category;
		}
	}

	public LookupKey lookupKey;
	/**
	 * Shared by every subclass because it is static; subclasses keep their own maps instead.
	 */
	public static Map<LookupKey, Map<String, String>> dialectMap = new ConcurrentHashMap<>();
	/**
	 * Static and shared across all subclasses, so whichever subclass initialises last decides its
	 * contents.
	 */
	public static List<String> escapableKeywords = new ArrayList<>();
	public static List<String> caseSensitivePrimitiveString = new ArrayList<>();
	public static List<String> supportedTableHints = new ArrayList<>();
	/**
	 * Matched by substring against the upper-cased name, so any column containing one of these,
	 * such as "MY_DATE_CREATED_AT", counts as a date field.
	 */
	public static List<String> dateFields = new ArrayList<>( Arrays.asList("NOW()",
													"CURRENT_TIMESTAMP",
													"DISABLED",
													"DATE_CREATED",
													"DATE_MODIFIED",
													"DATE_EXPIRED",
													"DATE_BEGIN",
													"DATE_END",
													"DATE_SCHEDULED",
													"DATE_COMPLETED",
													"RECORD_DATE",
													"DATE_KEY_EXPIRES",
													"PASSWORD_EXPIRES",
													"LOGIN_ATTEMPT_TIMEOUT",
													"UNLOCK_DATE",
													"OPT_OUT_KEY_EXPIRES",
													"OPT_OUT_UPDATED"));
	/**
	 * Unlike dateFields, this list is matched by whole-name equality ignoring case.
	 */
	public static List<String> timeValues = new ArrayList<>( Arrays.asList("VALUE"));
	/**
	 * Character columns that the given SQL joins with "+" (pps_group_member_rollup's parents path,
	 * "? + url_path"); matched as timeValues.
	 */
	public static List<String> stringFields = new ArrayList<>( Arrays.asList("PARENTS", "URL_PATH"));

	
	/**
	 * Function to provide converted data type. This function is to be over-ridden by concrete classes
	 * To provide equivalent type in target dialect.
	 * @param sourcetype    The source data type
	 * @return              The source value itself.
	 */
	@Override
	public String getConvertedType(String sourcetype) {
		// TODO: This is where an algorithm to convert the data type can be added if the data type is
		// not in the map.
		return sourcetype;
	}

	/**
	 * Get the corresponding target mapping for a source SQL keyword. This function is overrides to
	 * Provide equivalent keyword in the target SQL dialect.
	 * @param keyword   The original source SQL Keyword.
	 * @return          The mapped target SQL Keyword.
	 */
	@Override
	public String getKeyword(String keyword) {
		// Default is identity: with no mapping the source keyword passes through unchanged.
		return keyword;
	}

	/**
	 * Get the corresponding target mapping for a source SQL Function.
	 * @param  sourceFunction name of the source SQL function.
	 * @return                The mapped target SQL Function, or the source Function, if no mapping is found.
	 */
	@Override
	public String getFunction(String sourceFunction) {
		return sourceFunction;
	}

	/**
	 * Raw text is used as is.
	 * @param sourceText    The source text.
	 * @return              The source text itself.
	 */
	@Override
	public String getRawText(String sourceText) {
		return sourceText;
	}


	/**
	 * A Query to get the version of the database.
	 * This query has a database specific implementation
	 * @return A String value, that is the database version query, or the empty string if none exists.
	 */
	public String getDBPatchVersionQuery() {
		// An empty string means this dialect has no version query.
		return "";
	}

	/**
	 * Each dialect has its specific units, that are typically represented by abbreviations.
	 * Usually, there is a need to convert the units from the source to the target dialect.
	 * This function provides that conversion.
	 * @param sqlUnit   The unit that needs to be converted from source dialect unit
	 * to target dialect unit.
	 * @return          The converted dialect unit, or the source unit itself if no conversion exists.
	 */
	public String getConvertedDateUnit(String sqlUnit) {
		return sqlUnit;
	}

	/**
	 * This method provides a "datediff" expression in the target dialect, once the unit has been identified.
	 *
	 * This method can be over-ridden when the argument order for target dialect needs to be different from
	 * the source dialect.
	 * @param sqlUnit   A valid SQL unit in the source dialect (would have been converted to target dialect via
	 *                  method          {@link ConnectMssqlMappings#getConvertedDateUnit(String)}.
	 * @param exp1      Expression representing the first date value.
	 * @param exp2      Expression representing the second date value.
	 * @return          The converted "datediff" function in the target dialect.
	 */
	public String getConvertedDateDiff(String sqlUnit, String exp1, String exp2) {
		// Keeps the MSSQL argument order unit, start, end; subclasses override when the target
		// orders them differently.
		return "DATEDIFF(" + sqlUnit + ", " + exp1 + ", " + exp2 + ")";
	}

	/**
	 * This method generates the appropriate "datepart" function for the target dialect.
	 * It is recommended to use method  {@link ConnectMssqlMappings#getConvertedDateUnit(String)} to get the
	 * appropriate dialect's SQL specifier to be passed, as unit.
	 * @param unit      converted unit in target dialect, for the datepart
	 * @param datestr   expression for the date value
	 * @return          a String value, representing the target source expression of the datepart.
	 */
	public String makeDatePart(String unit, String datestr) {
		// The empty default gives no expression at all, so targets that support date parts must
		// override this.
		return "";
	}
	/**
	 * The call of a T-SQL function that the target names, types or orders otherwise.
	 * @param function  the function name as written
	 * @param args      its arguments, converted
	 * @return          the call in the target dialect, or null when the call stays as written.
	 */
	public String getConvertedFunctionCall(String function, List<String> args) {
		return null;
	}

	/**
	 * This function does converting for case sensitive primitive strings
	 * that are compared to the primitive strings in the mapping tables.
	 *
	 * @param originalPrimitive     original primitive string. Case-sensitivity depends on
	 *                              source dialect.
	 * @return                      the converted primitive String  expected in target dialect.
	 * 								Returns the original primitive string, if no conversion is necessary.
	 */
	public String getCaseSensitivePrimitiveString(String originalPrimitive){
		return originalPrimitive;
	}

	/**
	 * Determines if the field identifier is one that needs to be escaped.
	 * The escape character(s) of source/target dialect could make this function necessary for concrete mapping classes.
	 * For example, MSSQL uses '[' to escape keywords that could clash with object names.
	 * @param field name of the field identifier. Usually a column name or a table name,
	 *              qualified used its table name.
	 * @return      true if the input field identifier is one that must be escaped.
	 */
	public boolean getEscapable(String field) { return escapableKeywords.stream().anyMatch(field::equalsIgnoreCase) ; }

	/**
	 * Escape a keyword, by enclosing it the dialect's escape character(s).
	 * While mappings exist for keywords, this function provides the identifier that would be used in the context of
	 * the query.
	 *
	 * In MSSQL, this would be square brackets for escaping column names and table names.
	 * example keyword "YEAR" keyword would be escaped to "[YEAR]".
	 * @param originalKeyword   the keyword to escape
	 * @return                  the escaped keyword
	 */
	public String escapeKeyword(String originalKeyword) {return originalKeyword; }

	/**
	 * Matching ignores case but not spacing, so "WITH (NOLOCK)" does not match "WITH(NOLOCK)".
	 */
	public boolean isSupportedTableHint (String tableHint) {  return supportedTableHints.stream().anyMatch(tableHint::equalsIgnoreCase) ; }

	/**
	 * Only the part after the last dot is checked, so "t.DATE_END" is tested as "DATE_END"; a name
	 * without a dot is kept whole because lastIndexOf returns -1.
	 */
	public boolean isDateField(String field) { field = field.substring(field.lastIndexOf('.') + 1);
		final String name = field;

		// Substring match, so "DISABLED_BY" also counts as a date field.
		return dateFields.stream().anyMatch(x -> name.toUpperCase().contains(x.toUpperCase()));  }

	public boolean isStringField(String field) {  field = field.substring(field.lastIndexOf('.') + 1); return stringFields.stream().anyMatch(field::equalsIgnoreCase) ; }

	/**
	 * Strips any table qualifier the same way as isDateField, then requires an exact match
	 * ignoring case.
	 */
	public boolean isTimeValue(String field) {  field = field.substring(field.lastIndexOf('.') + 1); return timeValues.stream().anyMatch(field::equalsIgnoreCase) ; }

}
