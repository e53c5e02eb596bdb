package com.adobe.connect.transpiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class SqlTranspilerTest {

    @Test
    void transpileTurnsCoreSqlIntoPostgresql() throws Exception {
        assertEquals("SELECT  SESSION_ID, CAST(EXTRACT(EPOCH FROM S.DISABLED - (now() at time zone 'utc')) AS INT) AS TIME_LEFT"
                        + " FROM PPS_USER_SESSIONS S  WHERE S.SESSION_COOKIE = ? LIMIT 1",
                sqltranspiler.transpile("SELECT TOP 1 SESSION_ID, CAST(CAST(s.disabled - CURRENT_TIMESTAMP AS FLOAT)*24*60*60 AS INT) AS time_left"
                        + " FROM PPS_USER_SESSIONS s WITH(NOLOCK) WHERE s.SESSION_COOKIE = ?", "postgresql"));
    }

    /** The command line's only output is the debug log, which the shipped configuration shows. */
    @Test
    void commandLineWritesTheResultToTheDebugLog() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig config = context.getConfiguration().getLoggerConfig(sqltranspiler.class.getName());
        StringWriter out = new StringWriter();
        WriterAppender appender = WriterAppender.newBuilder().setName("test").setTarget(out)
                .setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
        appender.start();
        config.addAppender(appender, null, null);
        try {
            sqltranspiler.main(new String[] {"-s", "SELECT TOP 5 name FROM pps_scos", "-d", "postgresql"});
        } finally {
            config.removeAppender("test");
        }
        assertTrue(out.toString().contains("Converted query = SELECT  NAME FROM PPS_SCOS LIMIT 5"), out.toString());
    }

    static Stream<Arguments> coreStatements() {
        return Stream.of(
            Arguments.of("DELETE tt FROM pps_telephony_tokens tt JOIN pps_transcripts t ON tt.transcript_id = t.transcript_id WHERE t.asset_id = ?",
                "DELETE FROM PPS_TELEPHONY_TOKENS WHERE CTID IN (SELECT TT.CTID FROM PPS_TELEPHONY_TOKENS TT JOIN PPS_TRANSCRIPTS T"
                    + " ON TT.TRANSCRIPT_ID = T.TRANSCRIPT_ID WHERE T.ASSET_ID = ?)"),
            Arguments.of("UPDATE A SET A.DISABLED=GETUTCDATE() FROM PPS_SCOS A, PPS_SCOS B WHERE A.SOURCE_SCO_ID=B.SCO_ID AND B.SCO_ID=?",
                "UPDATE PPS_SCOS AS UPDATED SET DISABLED=(now() at time zone 'utc') FROM PPS_SCOS A, PPS_SCOS B"
                    + " WHERE UPDATED.CTID = A.CTID AND ( A.SOURCE_SCO_ID=B.SCO_ID AND B.SCO_ID=?)"),
            // SET values that read the joined table and the alias
            Arguments.of("UPDATE a SET a.name = b.name, a.date_end = a.date_begin FROM pps_scos a JOIN pps_scos b ON b.sco_id = a.source_sco_id"
                    + " WHERE a.type = 21 AND a.sco_id = ?",
                "UPDATE PPS_SCOS AS UPDATED SET NAME = B.NAME, DATE_END = A.DATE_BEGIN FROM PPS_SCOS A JOIN PPS_SCOS B ON B.SCO_ID = A.SOURCE_SCO_ID"
                    + " WHERE UPDATED.CTID = A.CTID AND ( A.TYPE = 21 AND A.SCO_ID = ?)"),
            Arguments.of("DELETE TOP(?) FROM pps_identity_tickets WHERE date_created <= ?",
                "WITH TOP_COUNT AS (SELECT CAST(? AS BIGINT) AS N) DELETE  FROM PPS_IDENTITY_TICKETS WHERE CTID IN"
                    + " (SELECT CTID FROM PPS_IDENTITY_TICKETS WHERE DATE_CREATED <= ? LIMIT (SELECT N FROM TOP_COUNT))"),
            Arguments.of("SELECT s.sco_id, x.asset_id FROM pps_scos s OUTER APPLY (SELECT TOP (1) sa.asset_id FROM pps_sco_assets sa"
                    + " WHERE sa.sco_id = s.sco_id ORDER BY sa.version DESC) x WHERE s.sco_id = ?",
                "SELECT S.SCO_ID, X.ASSET_ID FROM PPS_SCOS S LEFT JOIN LATERAL  (SELECT  SA.ASSET_ID FROM PPS_SCO_ASSETS SA"
                    + " WHERE SA.SCO_ID = S.SCO_ID ORDER BY SA.VERSION DESC LIMIT 1) X ON TRUE  WHERE S.SCO_ID = ?"),
            Arguments.of("UPDATE pps_enum_data_hosts SET date_expired = CURRENT_TIMESTAMP + (5000 / 1000) UNITS SECOND,"
                    + " date_modified = CURRENT_TIMESTAMP - ? UNITS SECOND WHERE host_id = ?",
                "UPDATE PPS_ENUM_DATA_HOSTS SET DATE_EXPIRED = (now() at time zone 'utc') + (5000 / 1000) * interval '1' second,"
                    + " DATE_MODIFIED = (now() at time zone 'utc') - ? * interval '1' second WHERE HOST_ID = ?"),
            Arguments.of("SELECT h.name FROM pps_service_hosts h WHERE h.date_expired + ( 432000 ) UNITS SECOND > CURRENT_TIMESTAMP",
                "SELECT H.NAME FROM PPS_SERVICE_HOSTS H WHERE H.DATE_EXPIRED + ( 432000 ) * interval '1' second > (now() at time zone 'utc')"),
            Arguments.of("SELECT DATEDIFF(MILLISECOND, s.date_begin, s.date_end) AS duration, ISNULL(s.date_end, GETUTCDATE()) AS date_end"
                    + " FROM pps_scos s WHERE s.date_begin > DATEADD(DAY, -7, CURRENT_TIMESTAMP)",
                "SELECT CAST((-EXTRACT(EPOCH FROM AGE(S.DATE_BEGIN,S.DATE_END)))*1000 AS BIGINT) AS DURATION,"
                    + " COALESCE(S.DATE_END, (now() at time zone 'utc'))  AS DATE_END FROM PPS_SCOS S"
                    + " WHERE S.DATE_BEGIN > (-7 * interval '1 DAY') + (now() at time zone 'utc')"),
            Arguments.of("SELECT '/' + a.name + '-type' AS type, CONVERT(VARCHAR(10), a.date_created, 105) AS created, COUNT(*) AS 'count'"
                    + " FROM pps_assets a WHERE a.section = 'main' AND a.sco_id = ?and aq.limit > 0",
                "SELECT '/' || A.NAME || '-type' AS TYPE, to_char(A.DATE_CREATED, 'dd-mm-yyyy') AS CREATED, COUNT(*) AS \"count\""
                    + " FROM PPS_ASSETS A WHERE A.SECTION = 'main' AND A.SCO_ID = ? AND AQ.\"LIMIT\" > 0"),
            Arguments.of("SELECT ROUND(CAST(CURRENT_TIMESTAMP - a.date_created AS FLOAT) * 24 * 60, 1) AS m,"
                    + " datepart(hh, convert(datetime, value)) AS h FROM pps_acl_fields a",
                "SELECT ROUND(CAST(EXTRACT(EPOCH FROM (now() at time zone 'utc') - A.DATE_CREATED)/3600/24 * 24 * 60 AS NUMERIC), 1) AS M,"
                    + " DATE_PART('HOUR', CAST(VALUE AS TIME)) AS H FROM PPS_ACL_FIELDS A"),
            Arguments.of("WITH period AS (SELECT CAST(? AS DATETIME) AS d UNION ALL SELECT dateadd(mm,1, d) FROM period WHERE d < = ?)"
                    + " SELECT d FROM period OPTION (MAXRECURSION 0)",
                "WITH RECURSIVE PERIOD AS (SELECT CAST(? AS TIMESTAMP) AS D UNION ALL SELECT (1 * interval '1 MONTH') + D FROM PERIOD"
                    + " WHERE D <= ?) SELECT D FROM PERIOD "),
            // functions PostgreSQL names or types otherwise; string literals and JSON paths keep their case
            Arguments.of("SELECT JSON_Query(data, '$') AS d FROM (SELECT REVERSE(SUBSTRING(REVERSE(name), 2, CHARINDEX('(', REVERSE(name))-2)) AS idx"
                    + " FROM pps_scos WHERE LEN(name) <= LEN(?)+4) x WHERE ISNUMERIC(idx) <> 0 AND JSON_VALUE(data,'$.podType') = 'fileShare'"
                    + " AND BINARY_CHECKSUM(k) = BINARY_CHECKSUM(?)",
                "SELECT CAST(jsonb_path_query_first(CAST(DATA AS JSONB), '$') AS TEXT) AS D FROM (SELECT REVERSE(SUBSTRING(REVERSE(NAME), 2,"
                    + " POSITION('(' IN REVERSE(NAME))-2)) AS IDX FROM PPS_SCOS WHERE LENGTH(RTRIM(NAME)) <= LENGTH(RTRIM(?))+4) X"
                    + " WHERE CASE WHEN IDX ~ '^\\s*[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)\\s*$' THEN 1 ELSE 0 END <> 0"
                    + " AND (jsonb_path_query_first(CAST(DATA AS JSONB), '$.podType') #>> '{}') = 'fileShare' AND MD5(K) = MD5(?)"),
            Arguments.of("UPDATE pps_pod_interaction_detail SET data = JSON_MODIFY(data, 'append $.responses', JSON_QUERY(?)) WHERE id = ?",
                "UPDATE PPS_POD_INTERACTION_DETAIL SET DATA = CAST(jsonb_set(CAST(DATA AS JSONB), '{responses}', COALESCE(CAST(DATA AS JSONB)"
                    + " #> '{responses}', '[]') || jsonb_build_array(to_jsonb(CAST(? AS JSONB)))) AS TEXT) WHERE ID = ?"),
            // a "?" count is bound first; IIF takes a condition; ROUND to places takes a NUMERIC
            Arguments.of("SELECT TOP ? IIF(date_created > ?, date_created, ?) AS d, ROUND(CAST(x AS FLOAT) / ?, 2) AS r, FORMAT(y, 'N2') AS f FROM t",
                "WITH TOP_COUNT AS (SELECT CAST(? AS BIGINT) AS N) SELECT  CASE WHEN DATE_CREATED > ? THEN DATE_CREATED ELSE ? END AS D,"
                    + " ROUND(CAST(CAST(X AS FLOAT) / ? AS NUMERIC), 2) AS R, to_char(Y, 'FM999,999,999,999,990.00') AS F FROM T LIMIT (SELECT N FROM TOP_COUNT)"),
            Arguments.of("declare @beginDate as datetime; set @beginDate = ?; declare @n as bigint; set @n = ?;"
                    + " WITH p AS (SELECT @beginDate AS d UNION ALL SELECT dateadd(day, @n, d) FROM p WHERE d < ?) SELECT d FROM p",
                "WITH RECURSIVE VARIABLES AS (SELECT CAST(? AS TIMESTAMP) AS BEGINDATE, CAST(? AS BIGINT) AS N), P AS (SELECT (SELECT BEGINDATE"
                    + " FROM VARIABLES) AS D UNION ALL SELECT ((SELECT N FROM VARIABLES) * interval '1 DAY') + D FROM P WHERE D < ?) SELECT D FROM P"),
            // dates: a string or a parameter is a datetime, parameters keep their order, a number counts days
            Arguments.of("SELECT convert(varchar, DATEADD(MILLISECOND, t, '1900-1-1'), 8) AS tt, DATEADD(dd, ?, ?) AS e, DATEDIFF(mi, ?, ?) AS m,"
                    + " (date_expired + ?) AS x, CAST((SELECT COUNT(*) FROM a WHERE date_created > ?) AS FLOAT) AS c FROM t WHERE d < GETUTCDATE() - 1",
                "SELECT to_char((T * interval '1 MILLISECOND') + CAST('1900-1-1' AS TIMESTAMP), 'hh24:mi:ss') AS TT, (? * interval '1 DAY')"
                    + " + CAST(? AS TIMESTAMP) AS E, CAST((-EXTRACT(EPOCH FROM AGE(CAST(? AS TIMESTAMP),CAST(? AS TIMESTAMP))))/60 AS INT) AS M,"
                    + " (DATE_EXPIRED + ? * interval '1 DAY') AS X, CAST((SELECT COUNT(*) FROM A WHERE DATE_CREATED > ?) AS FLOAT) AS C FROM T"
                    + " WHERE D < (now() at time zone 'utc') - 1 * interval '1 DAY'"),
            // a date minus a date is a datetime as a column, 1900-01-01 plus the difference; compared with seconds, an interval
            Arguments.of("SELECT sco_id, (date_end - date_begin) AS duration, getutcdate() - a.date_created AS current_duration"
                    + " FROM pps_scos a WHERE (CURRENT_TIMESTAMP - a.date_expired) > ? UNITS SECOND",
                "SELECT SCO_ID, (CAST('1900-01-01' AS TIMESTAMP) + (DATE_END - DATE_BEGIN)) AS DURATION, CAST('1900-01-01' AS TIMESTAMP)"
                    + " + ((now() at time zone 'utc') - A.DATE_CREATED) AS CURRENT_DURATION FROM PPS_SCOS A"
                    + " WHERE ((now() at time zone 'utc') - A.DATE_EXPIRED) > ? * interval '1' second"),
            // types T-SQL gives where PostgreSQL would take TEXT
            Arguments.of("WITH p AS (SELECT ? AS d UNION ALL SELECT DATEADD(mm, 1, d) FROM p WHERE d < ?) SELECT x.*, concat(n, '') + ? AS c"
                    + " FROM (SELECT NULL AS id FROM p) x",
                "WITH RECURSIVE P AS (SELECT CAST(? AS TIMESTAMP) AS D UNION ALL SELECT (1 * interval '1 MONTH') + D FROM P WHERE D < ?)"
                    + " SELECT X.*, CONCAT(N, '') || ? AS C FROM (SELECT CAST(NULL AS INT) AS ID FROM P) X"),
            Arguments.of(" DELETE pps_sco_shortcuts WHERE acl_id = ?", " DELETE FROM PPS_SCO_SHORTCUTS WHERE ACL_ID = ?"),
            // upper-casing that changes the length leaves the literals upper-cased, as before
            Arguments.of("SELECT name FROM t WHERE name = 'Straße'", "SELECT NAME FROM T WHERE NAME = 'STRASSE'"));
    }

    @ParameterizedTest
    @MethodSource("coreStatements")
    void rewritesTheConstructsTheCoreSends(String tsql, String postgresql) throws Exception {
        assertEquals(postgresql, sqltranspiler.transpile(tsql, "postgresql"));
    }

    /** DATEADD and DATEDIFF over GETDATE() run on the database of core/bin/setup.sh (SERVER_VAR), rolled back. */
    @Test
    void dateArithmeticOverGetdateRunsOnPostgresql() throws Exception {
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("..").resolve(System.getenv().getOrDefault("SERVER_VAR", "core/var")).resolve("custom.ini"))) {
            settings.load(r);
        }
        // the superuser over the socket that setup.sh makes, which needs no password; then the server's role
        String port = settings.getProperty("DB_PORT");
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:" + port + "/" + settings.getProperty("DB_NAME")
                + "?user=postgres&socketFactory=org.newsclub.net.unix.AFUNIXSocketFactory$FactoryArg&socketFactoryArg="
                + System.getenv().getOrDefault("PGSOCK", "/tmp/pgsock-" + port) + "/.s.PGSQL." + port);
             Statement st = db.createStatement()) {
            db.setAutoCommit(false);
            try {
                st.execute("SET ROLE " + settings.getProperty("DB_USER"));
                st.executeQuery(sqltranspiler.transpile("SELECT DATEADD(day, 7, GETDATE()) FROM pps_scos", "postgresql"));
                st.executeUpdate(sqltranspiler.transpile("DELETE TOP (100) FROM pps_scos WHERE date_created < DATEADD(month, -6, GETDATE())", "postgresql"));
                ResultSet days = st.executeQuery(sqltranspiler.transpile("SELECT DATEDIFF(day, GETDATE(), DATEADD(day, 7, GETDATE()))", "postgresql"));
                assertTrue(days.next());
                assertEquals(7, days.getInt(1));
            } finally {
                db.rollback();
            }
        }
    }

    /** The mapping classes share static lists; using one dialect must not break or change the other. */
    @Test
    void dialectsCanBeUsedInTurn() throws Exception {
        String tsql = "SELECT TOP 1 name FROM pps_scos WITH(NOLOCK) WHERE date_end > CURRENT_TIMESTAMP";
        String postgresql = "SELECT  NAME FROM PPS_SCOS  WHERE DATE_END > (now() at time zone 'utc') LIMIT 1";
        assertEquals(postgresql, sqltranspiler.transpile(tsql, "postgresql"));
        assertEquals("SELECT TOP 1 NAME FROM PPS_SCOS WITH(NOLOCK) WHERE DATE_END > GETUTCDATE()", sqltranspiler.transpile(tsql, "mssql"));
        assertEquals(postgresql, sqltranspiler.transpile(tsql, "postgresql"));
    }
}
