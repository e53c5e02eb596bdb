package com.adobe.connect.transpiler.mappings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps MSSQL to itself, so most entries pass through unchanged, with only a few normalisations.
 */
public class ConnectMssqlMssqlMappings extends ConnectMssqlMappings {
	// Initialize Keys  for refering to Mapping Dictionaries.
	private static final LookupKey rawtext		= new LookupKey(MSSQL, MSSQL, RAWTEXT);
	private static final LookupKey keyword      = new LookupKey(MSSQL, MSSQL, KEYWORD);
	private static final LookupKey function 	= new LookupKey(MSSQL, MSSQL, FUNCTION);
	// A Map of Maps for all Possible Conversions.
	private static Map<LookupKey, Map<String, String>> mssqlDialectMap = new ConcurrentHashMap<>();
	
	

	public ConnectMssqlMssqlMappings() {
		super();
		init();
	}

	/**
	 * Initialization of static class fields of the class.
	 * This method is called from the constructor.
	 */
	public static void init() {

		// Adds an empty "raw text" map, in case some mappings have to be sourced and added.
		Map<String, String> rawtextMappings = new HashMap<>();
		mssqlDialectMap.put(rawtext,rawtextMappings);

		// Add key word to its equivalent MSSQL Key word
		Map<String, String> keywordMappings = new HashMap<>();
		// Keys are upper case because getKeyword upper-cases its input before the lookup.
		keywordMappings.put( "WITH RECURSIVE", "WITH" );
		mssqlDialectMap.put(keyword, keywordMappings);

		// Map Functions to their replacements
		Map<String, String> functionMappings = new HashMap<>();
		functionMappings.put( "ISNULL", "COALESCE");
		functionMappings.put( "GETDATE()", "GETDATE()");
		functionMappings.put( "CURRENT_TIMESTAMP", "GETUTCDATE()");
		// The value is a suffix, not a function; appended to a seconds count it turns the count
		// into days, for example 43200 gives 0.5.
		functionMappings.put( "UNITS SECOND", " / CAST(86400 AS FLOAT)");
		
		mssqlDialectMap.put(function, functionMappings);

		// The lists are shared and this runs on every construction: each entry is added once.
		if (!escapableKeywords.contains("LIMIT")) {
			escapableKeywords.add("LIMIT");
			escapableKeywords.add("COUNT");
		}

		if (!supportedTableHints.contains("WITH(NOLOCK)"))
			supportedTableHints.add("WITH(NOLOCK)");
	}

	/**
	 * Get the converted keyword from the dialect maps prepared above.
	 * This is an override of the method implemented in the super-class.
	 * it is looked up in the specific map that contains only keyword conversions.
	 *
	 * @param keyword     an MSSQL keyword
	 * @return            A string the corresponding Keyword in MSSQL,
	 *                    or the input keyword itself, if no mapping is found.
	 */
	@Override
	public String getKeyword (String keyword) {
		// Convert keyword to all Uppercase before searching in the map.
		String converted = mssqlDialectMap.get(ConnectMssqlMssqlMappings.keyword).get(keyword.toUpperCase());
		// With no mapping the original casing is kept, not the upper-cased lookup key.
		if (converted == null) converted = keyword;
		return converted;
	}

	@Override
	public String getCaseSensitivePrimitiveString(String originalPrimitive) {
		return originalPrimitive;

	}

	@Override
	public boolean isEscapable(String field) {
		// Upper-cases the field and needs an exact match, so qualified names like "t.count" are
		// not escaped.
		return escapableKeywords.contains(field.toUpperCase());
	}

	@Override
	public String escapeKeyword (String originalKeyword)
	{
		// MSSQL escaping: "LIMIT" becomes "[LIMIT]".
		return "[" + originalKeyword + "]";
	}

	/**
	 * Searches and returns the equivalent function name in the function map held in
	 * the static class map "mssqlDialectMap".
	 *
	 * @param func A function name that is being searched for
	 * @return a String containing the mapped function in the MSSQL target, or the source name,
	 *         if no mapping is found
	 */
	@Override
	public String getFunction(String func) {
		// Convert function to all Uppercase before searching in the map.
		String converted = mssqlDialectMap.get(ConnectMssqlMssqlMappings.function).get(func.toUpperCase());
		if (converted == null) converted = func;
		return converted;
	}



	@Override
	public String makeDatePart(String unit, String datestr) {
		// The result is discarded, so the unit goes out as given; MSSQL accepts its own unit
		// abbreviations.
		getConvertedDateUnit(unit);
		return "DATEPART(" + unit + ", " + datestr +")";
	}
}
