package com.adobe.connect.transpiler;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class sqltranspiler {
	private static final Logger logger = LogManager.getLogger(sqltranspiler.class);
	/**
	 * Read once when the class loads, so changing the log level at runtime does not turn these
	 * debug messages on or off.
	 */
	private static boolean m_debug = logger.isDebugEnabled();

	/**
	 * Builds a new visitor per call, so each query is converted independently of the previous
	 * ones.
	 */
	public static String transpile(String sql, String dialect) throws Exception
	{
		if (m_debug) logger.debug("parsing query " + sql);
		ConnectSQLVisitor<String> tsqlVisitor = new ConnectSQLVisitor<>(sql, dialect);
		String convertedQuery = tsqlVisitor.convert();
		if (m_debug) logger.debug("Converted query = " + convertedQuery);
		return convertedQuery;
	}

	/**
	 * Four arguments to Main are expected: the SQL source (either a SQL String or a SQL file)
	 * followed by the target dialect.
	 * abbreviated forms -s, -f and -d can be used in place of -sql, -file and -dialect preceding the SQL String,
	 * SQL file and target dialect respectively.
	 * @param args  Accepts 4 arguments
	 *              <ul>
	 *                 <li>"-s[ql]" "SQL String" or "-f[ile]" "SQL File"</li>
	 *                 <li>"-d[ialect]" "target dialect" </li>
	 *              </ul>
	 * example:
	 * <ul>
	 *   <li>-sql 'select * from emps where id = 555' -dialect 'postgresql'</li>
	 *   <li>-f '/opt/mssql/script.sql' -dialect 'postgresql'</li>
	 * </ul>
	 */
	public static void main(String[] args) {
		if (m_debug) {
			if (m_debug) logger.debug(" ********************************* " );
			logger.debug(" Starting Adobe Connect ANTLR SQL Transpiler ");
			if (m_debug) logger.debug(" ********************************* " );
		}
		String sql = null;
		String dialect = null;
		boolean error = true;
		try {
			// Only the argument count from one to four is checked here; fewer than four arguments
			// raise an index exception, which the catch below swallows.
			if(args.length > 0 && args.length < 5) {
				if (args[0].equals("-s") || args[0].equals("-sql")) {
					sql = args[1];
					if (args[2].equals("-d") || args[2].equals("-dialect")) {
						dialect = args[3];
						// The converted query is returned but not printed; it appears only in the
						// debug log inside transpile.
						transpile(sql, dialect);
						error = false;
					}
				} else if (args[0].equals("-f") || args[0].equals("-file")) {
					String filePath = args[1];
					if (m_debug) logger.debug(" reading from path " +  Paths.get(filePath).toAbsolutePath().toString());
					// Decodes the file with the platform default charset, so non-ASCII SQL depends
					// on the JVM's locale.
					sql = new String(Files.readAllBytes(Paths.get(filePath)));
					if (m_debug) logger.debug(" sql = " + sql);
					if (args[2].equals("-d") || args[2].equals("-dialect")) {
						dialect = args[3];
						transpile(sql, dialect);
						error = false;
					}
				}
			}

		}
		catch(Exception ex)
		{
			if (m_debug) logger.debug(" Error converting SQL String " + sql + " to target dialect " + dialect);
			// A failed conversion clears the error flag, so the usage message below is logged only
			// when no branch matched.
			error = false;
		}
		if (error) {
			if (m_debug) logger.debug(" Incorrect number of arguments. " +
					"Correct usage: sqltranspiler -s[ql] 'SQL String' -d[ialect] 'target dialect'");
		}

		if (m_debug) logger.debug(" ********************************* " );
	}
}
