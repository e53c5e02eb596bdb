package com.adobe.connect.transpiler.mappings;

/**
 * An interface for concrete classes that map source SQL dialects to target SQL dialects.
 * Concrete classes need to create maps of conversions
 * for various classes of SQL artifacts (functions, data types).
 */
public interface ConnectDialectMappings {
	// part of key for map of conversions for a conversion. makes it easy to keep filter by category when searching
	// for conversions
	String MSSQL = "mssql";
	/**
	 * These names are used as LookupKey parts and must match the dialect strings passed to the
	 * transpiler.
	 */
	String POSTGRES = "postgresql";
	String GREENPLUM = "greenplum";
	String ORACLE = "oracle";
	/**
	 * The category constants select which conversion map a LookupKey refers to within one source
	 * and target pair.
	 */
	String DATATYPE = "datatype";
	String KEYWORD = "keyword";
	String ESCAPABLE = "escapable";
	String FUNCTION = "function";
	String RAWTEXT = "rawtext";
	/**
	 * Function to provide converted data type. This function is to be over-ridden by concrete classes
	 * To provide equivalent type in target dialect.
	 * @param sourcetype    The source data type, which gets searched in the map of
	 *                      source to target types
	 * @return              The mapped target dialect type or the source value itself, if no mapping exists.
	 */
	String getConvertedType(String sourcetype);
	/* tbd : change from returning String object to a DataType Object using ANTLR rules. */

	/**
	 * Get the corresponding target mapping for a source SQL keyword. This function is overrides to
	 * Provide equivalent keyword in the target SQL dialect.
	 * @param originalKeyword   The original source SQL Keyword.
	 * @return                  The mapped target SQL Keyword.
	 */
	String getKeyword(String originalKeyword);

	/**
	 * Get the corresponding target mapping for a source SQL Function.
	 * @param  sourceFunction name of the source SQL function.
	 * @return                The mapped target SQL Function, or the source Function, if no mapping is found.
	 */
	String getFunction(String sourceFunction);

	/**
	 * Provides the raw text for the input string.
	 * Raw text is text that ignored in the conversion algorithm.
	 * For example, database names are not to be converted. They should be used as is.
	 * @param sourceText    The source text.
	 * @return              The raw text for the source text.
	 */
	String getRawText (String sourceText);

	/**
	 * Determines if the field identifier is one that needs to be escaped.
	 * The escape character(s) of source/target dialect could make this function necessary for concrete mapping classes.
	 * For example, MSSQL uses '[' to escape keywords that could clash with object names.
	 * @param field name of the field identifier. Usually a column name or a table name,
	 *              qualified used its table name.
	 * @return      true if the input field identifier is one that must be escaped.
	 */
	boolean isEscapable(String field);

}
