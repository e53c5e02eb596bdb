package com.adobe.connect.transpiler.mappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its static block replaces the shared lists from the base class, so creating this class affects
 * every other subclass that reads them.
 */
public class ConnectMssqlPostgresMappings extends ConnectMssqlMappings {
	// Initialize Keys  for refering to Mapping Dictionaries.
	private static final LookupKey rawtext		= new LookupKey(MSSQL, POSTGRES, RAWTEXT);
	private static final LookupKey datatype     = new LookupKey(MSSQL, POSTGRES, DATATYPE);
	private static final LookupKey keyword      = new LookupKey(MSSQL, POSTGRES, KEYWORD);
	private static final LookupKey function 	= new LookupKey(MSSQL, POSTGRES, FUNCTION);
	// A Map of Maps for all Possible Conversions.
	private static Map<LookupKey, Map<String, String>> postgresDialectMap = new ConcurrentHashMap<>();

	/**
	 * One-time initialization of static class fields of the class.
	 */
	static {
		// Adds an empty "raw text" map, in case some mappings have to be sourced and added.
		Map<String, String> rawtextMappings = new HashMap<>();
		postgresDialectMap.put(rawtext,rawtextMappings);

		// Setup data type map
		Map<String, String> dataTypeMappings = new HashMap<>();

		// A map of "special" data types of MSSQL that exist in the input source stream.
		dataTypeMappings.put("BIT","BOOLEAN");
		dataTypeMappings.put("NVARCHAR", "VARCHAR");
		// Must stay an exact key; the substring fallback in getConvertedType would otherwise map
		// only "NVARCHAR" and give "VARCHAR(MAX)".
		dataTypeMappings.put("NVARCHAR(MAX)", "TEXT");
		dataTypeMappings.put("DATETIME", "TIMESTAMP");
		dataTypeMappings.put("DATETIME2", "TIMESTAMP");
		dataTypeMappings.put("TINYINT", "SMALLINT");
		postgresDialectMap.put(datatype, dataTypeMappings);

		// Add key word to its equivalent PostgresSQl Key word
		Map<String, String> keywordMappings = new HashMap<>();
		// Keys must be upper case because getKeyword upper-cases its input before looking it up.
		keywordMappings.put("@@SPID", "PG_BACKEND_PID()");
		keywordMappings.put("OUTER APPLY", "LEFT JOIN LATERAL");
		keywordMappings.put("CROSS APPLY", "INNER JOIN LATERAL");
		// "+" between strings
		keywordMappings.put("+", "||");

		postgresDialectMap.put(keyword, keywordMappings);

		// Map Functions to their replacements
		Map<String, String> functionMappings = new HashMap<>();
		functionMappings.put( "ISNULL", "COALESCE");
		functionMappings.put( "CONVERT", "CAST");
		functionMappings.put( "GETDATE()", "CURRENT_DATE + CURRENT_TIME");
		// Both map to UTC so the result matches MSSQL's GETUTCDATE.
		functionMappings.put( "CURRENT_TIMESTAMP", "(now() at time zone 'utc')");
		functionMappings.put( "GETUTCDATE()", "(now() at time zone 'utc')");
		// A suffix: a seconds count followed by this becomes a PostgreSQL interval, for example 30
		// gives 30 seconds.
		functionMappings.put( "UNITS SECOND", "* interval '1' second");
		
		postgresDialectMap.put(function, functionMappings);

		// Replaces the shared list with a growable one, which ConnectMssqlMssqlMappings.init may
		// still add to.
		escapableKeywords = new ArrayList<>(Arrays.asList( "LIMIT", "COUNT" ));
		caseSensitivePrimitiveString = Arrays.asList( "main", "count",
				"true", "false", "l-", "x-", "x-tel",
				"direct-phone", "-company-url", "MeetingOne", "MeetingOneAdobeConnectAdaptor3", "-user-id",
				"-participant-code", "-conference-number" );
	}
	/**
	 * The mapping tables are filled once by the static block, so the constructor has nothing to
	 * set up.
	 */
	public ConnectMssqlPostgresMappings() {
		super();
	}

	/**
	 * Returns the PostgreSQL data type equivalent of an MSSSQL data type.
	 * If the type is not mapped as a whole, the first mapped type (in sorted order) contained in it
	 * is replaced by its mapping.
	 * Currently, if no match to the source is found within the hashmap, the type is passed as is.
	 *
	 * @param mssqlType name of the MSSQL data type that is being mapped to a different PostgreSQL data type.
	 * @return String the corresponding, if a mapped match exists. The original input, if no match exists.
	 */
	@Override
	public String getConvertedType(String mssqlType) {
		// An exact match, including any length such as "NVARCHAR(MAX)", wins before the substring
		// search.
		String converted = postgresDialectMap.get(ConnectMssqlPostgresMappings.datatype).get(mssqlType.toUpperCase());
		if (converted == null) {
			// tbd: guard against patterns that have already been replaced.
			NavigableSet<String> navigableKeySet = new TreeSet<>(postgresDialectMap.get(ConnectMssqlPostgresMappings.datatype).keySet());
			for (String sourcetype : navigableKeySet) {
				if (mssqlType.toUpperCase().contains(sourcetype.toUpperCase())) {
					// The replace ignores case as the check does, so a lower-case "nvarchar(50)" is
					// converted too.
					converted = Pattern.compile(sourcetype, Pattern.CASE_INSENSITIVE | Pattern.LITERAL).matcher(mssqlType)
							.replaceAll(Matcher.quoteReplacement(postgresDialectMap.get(ConnectMssqlPostgresMappings.datatype).get(sourcetype.toUpperCase())));
					break;
				}
			}
		}
		if (converted == null) converted = mssqlType;
		return converted;
	}

	/**
	 * Get the converted keyword from the dialect maps prepared above.
	 * This is an override of the method implemented in the super-class.
	 * it is looked up in the specific map that contains only keyword conversions.
	 *
	 * @param mssqlKeyword     an MSSQL keyword
	 * @return                 A string the corresponding Keyword in Postgres SQL,
	 *                         or the keyword itself, if no mapping is found.
	 */
	@Override
	public String getKeyword (String mssqlKeyword) {
		// Convert keyword to all Uppercase before searching in the map.
		String converted = postgresDialectMap.get(ConnectMssqlPostgresMappings.keyword).get(mssqlKeyword.toUpperCase());
		if (converted == null) converted = mssqlKeyword;
		return converted;
	}

	@Override
	public String getCaseSensitivePrimitiveString(String primitiveString) {
		String retVal = primitiveString;
		// Only quoted literals are looked at; anything else is returned as is.
		if(primitiveString.startsWith("'") && primitiveString.endsWith("'")) {
			primitiveString = primitiveString.substring(1, primitiveString.length() - 1);
			// LIKE wildcards at either end are stripped only for matching, so "'%true%'" is
			// compared as "true".
			if(primitiveString.startsWith("%")) {
				primitiveString = primitiveString.substring(1, primitiveString.length());
			}
			if(primitiveString.endsWith("%")) {
				primitiveString = primitiveString.substring(0, primitiveString.length() - 1);
			}
			if(primitiveString.toLowerCase().startsWith("directory-service-mapping") ||
					primitiveString.toLowerCase().startsWith("x-tel-") ||
					primitiveString.toLowerCase().endsWith(".swf")) {
				// These patterns are returned all lower case, wildcards and quotes included.
				return retVal.toLowerCase();
			}

			for (String s : caseSensitivePrimitiveString) {
				if (s.equalsIgnoreCase(primitiveString)) {
					// Replaces only the matched inner text, so "'%TRUE%'" becomes "'%true%'" with
					// the wildcards kept.
					retVal = retVal.replace(primitiveString, s);
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * PostgreSQL takes no table hints; the shared list holds the MSSQL ones.
	 */
	@Override
	public boolean isSupportedTableHint(String tableHint) {
		return false;
	}

	@Override
	public boolean isEscapable(String field) {
		return escapableKeywords.contains(field.toUpperCase());
	}

	@Override
	public String escapeKeyword (String originalKeyword)
	{
		// PostgreSQL quotes identifiers with double quotes, which also makes them case-sensitive.
		return "\"" + originalKeyword + "\"";
	}

	/**
	 * Searches and returns the equivalent function name in a map that contains mapping for
	 * MSSQL to Postgres Function names. The mapping is from the static class map "postgresDialectMap".
	 *
	 * @param func A function name that is being searched for
	 * @return a String containing the mapped function in PostgresSQL target, or the source name,
	 *         if no mapping is found
	 */
	@Override
	public String getFunction(String func) {
		// Convert function to all Uppercase before searching in the map.
		String converted = postgresDialectMap.get(ConnectMssqlPostgresMappings.function).get(func.toUpperCase());
		if (converted == null) converted = func;
		return converted;
	}

	@Override
	public String getConvertedFunctionCall(String function, List<String> args) {
		String arg = args.isEmpty() ? "" : args.get(0);
		switch (function.toUpperCase() + "/" + args.size()) {
			case "LEN/1":
				// LEN leaves trailing blanks out
				return "LENGTH(RTRIM(" + arg + "))";
			case "CHARINDEX/2":
				return "POSITION(" + arg + " IN " + args.get(1) + ")";
			case "ISNUMERIC/1":
				return "CASE WHEN " + arg + " ~ '^\\s*[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)\\s*$' THEN 1 ELSE 0 END";
			case "BINARY_CHECKSUM/1":
				// a checksum that tells upper from lower case, as BINARY_CHECKSUM does
				return "MD5(" + arg + ")";
			case "ROUND/2":
				// PostgreSQL rounds to a number of places only a NUMERIC
				return "ROUND(CAST(" + arg + " AS NUMERIC), " + args.get(1) + ")";
			case "FORMAT/2":
				// the .NET number format 'N2': thousands grouped, two decimals
				int places = args.get(1).matches("'N\\d'") ? args.get(1).charAt(2) - '0' : -1;
				return places < 0 ? null : "to_char(" + arg + ", 'FM999,999,999,999,990" + (places > 0 ? "." + "0".repeat(places) : "") + "')";
			case "JSON_VALUE/2":
				// the scalar at the path, as text
				return "(jsonb_path_query_first(CAST(" + arg + " AS JSONB), " + args.get(1) + ") #>> '{}')";
			case "JSON_QUERY/2":
				return "CAST(jsonb_path_query_first(CAST(" + arg + " AS JSONB), " + args.get(1) + ") AS TEXT)";
			case "JSON_QUERY/1":
				// JSON, not a string, as the new value of JSON_MODIFY
				return "CAST(" + arg + " AS JSONB)";
			case "JSON_MODIFY/3":
				// 'append $.a[0]' adds the value to the array at {a,0}; '$.a[0]' sets it
				String path = "'{" + args.get(1).replaceAll("^'(lax |strict |append )*\\$\\.?|'$", "")
						.replaceAll("\\[(\\d+)]", ".$1").replace('.', ',') + "}'";
				String json = "CAST(" + arg + " AS JSONB)";
				String value = "to_jsonb(" + (args.get(2).equals("?") ? "CAST(? AS TEXT)" : args.get(2)) + ")";
				if (args.get(1).contains("append "))
					value = "COALESCE(" + json + " #> " + path + ", '[]') || jsonb_build_array(" + value + ")";
				return "CAST(jsonb_set(" + json + ", " + path + ", " + value + ") AS TEXT)";
		}
		return null;
	}

	@Override
	public String getDBPatchVersionQuery() {
		// Returns a PostgreSQL statement that reports the server version.
		return "SHOW SERVER_VERSION";
	}
	/**
	 * Each dialect has its specific units, that are typically represented by abbreviations.
	 * Usually, there is a need to convert the units from the source to the target dialect.
	 * This function provides that conversion.
	 * @param sqlUnit   The unit that needs to be converted from source dialect unit
	 *                  to target dialect unit.
	 * @return          The converted dialect unit, or the source unit itself if no conversion exists.
	 */
	@Override
	public String getConvertedDateUnit(String sqlUnit) {
		String unit = sqlUnit;
		// Units not listed, such as "WEEK" or full names, are returned unchanged.
		switch (sqlUnit.toUpperCase()) {
			case "YY":
			case "Y":
				unit = "YEAR";
				break;
			case "QQ":
			case "Q":
				unit = "QUARTER";
				break;
			case "MM":
			case "M":
				unit = "MONTH";
				break;
			case "DD":
			case "D":
				unit = "DAY";
				break;
			case "HH":
				unit = "HOUR";
				break;
			case "MI":
			case "N":
				unit = "MINUTE";
				break;
			case "MS":
				unit = "MILLISECOND";
				break;
			case "SS":
			case "S":
				unit = "SECOND";
				break;
		}
		return unit;
	}

	@Override
	public String getConvertedDateDiff(String sqlUnit, String exp1, String exp2) {
		// Seconds from exp1 to exp2: AGE(exp1, exp2) negated, so that the dates (and their
		// parameters) keep their order; this is the fallback for units that are not listed.
		String dateDiff = "(-EXTRACT(EPOCH FROM AGE(" + exp1 + "," + exp2 + ")))";
		switch (sqlUnit.toUpperCase()) {
			case "YEAR":
			case "YY":
			case "Y":
				// Only AGE's year field is taken, giving whole years with the months dropped.
				dateDiff = "(-EXTRACT(YEAR FROM AGE(" + exp1 + "," + exp2 + ")))";
				break;
			case "MONTH":
			case "MM":
			case "M":
				// Months are assumed to be 30 days: 5184000 seconds gives 60.
				dateDiff = "CAST(" + dateDiff + "/3600/24/30 AS INT)";
				break;
			case "DAY":

			case "D":
			case "DD":
				dateDiff = "CAST(" + dateDiff + "/3600/24 AS INT)";
				break;
			case "HOUR":
			case "HH":
				dateDiff = "CAST(" + dateDiff + "/3600 AS INT)";
				break;
			case "MINUTE":
			case "N":
			case "MI":
				dateDiff = "CAST(" + dateDiff + "/60 AS INT)";
				break;
			case "SECOND":
			case "SS":
			case "S":
				// BIGINT keeps large second counts, for example 10 years is about 315 million
				// seconds.
				dateDiff = "CAST(" + dateDiff + " AS BIGINT)";
				break;
			case "MILLISECOND":
			case "MS":
				dateDiff = "CAST(" + dateDiff + "*1000 AS BIGINT)";
				break;
		}
		return dateDiff;
	}

	@Override
	public String makeDatePart(String unit, String datestr) {
		// The unit is converted first and then quoted, so "dd" becomes DATE_PART('DAY', x).
		String convertedUnit = getConvertedDateUnit(unit);
		return "DATE_PART('" + convertedUnit + "', " + datestr +")";
	}
}
