package com.adobe.connect.transpiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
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
                "UPDATE PPS_SCOS SET DISABLED=(now() at time zone 'utc') WHERE CTID IN (SELECT A.CTID FROM PPS_SCOS A, PPS_SCOS B"
                    + " WHERE A.SOURCE_SCO_ID=B.SCO_ID AND B.SCO_ID=?)"),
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
            Arguments.of("SELECT DATEDIFF(MILLISECOND, s.date_begin, s.date_end) AS duration, ISNULL(s.date_end, GETUTCDATE()) AS date_end"
                    + " FROM pps_scos s WHERE s.date_begin > DATEADD(DAY, -7, CURRENT_TIMESTAMP)",
                "SELECT CAST(EXTRACT(EPOCH FROM AGE(S.DATE_END,S.DATE_BEGIN))*1000 AS BIGINT) AS DURATION,"
                    + " COALESCE(S.DATE_END, (now() at time zone 'utc'))  AS DATE_END FROM PPS_SCOS S"
                    + " WHERE S.DATE_BEGIN > (now() at time zone 'utc') + (-7 * interval '1 DAY') "),
            Arguments.of("SELECT '/' + a.name + '-type' AS type, CONVERT(VARCHAR(10), a.date_created, 105) AS created, COUNT(*) AS 'count'"
                    + " FROM pps_assets a WHERE a.section = 'main' AND a.sco_id = ?and aq.limit > 0",
                "SELECT '/' || A.NAME || '-TYPE' AS TYPE, to_char(A.DATE_CREATED, 'dd-mm-yyyy') AS CREATED, COUNT(*) AS \"COUNT\""
                    + " FROM PPS_ASSETS A WHERE A.SECTION = 'main' AND A.SCO_ID = ? AND AQ.\"LIMIT\" > 0"),
            Arguments.of("SELECT ROUND(CAST(CURRENT_TIMESTAMP - a.date_created AS FLOAT) * 24 * 60, 1) AS m,"
                    + " datepart(hh, convert(datetime, value)) AS h FROM pps_acl_fields a",
                "SELECT ROUND(EXTRACT(EPOCH FROM (now() at time zone 'utc') - A.DATE_CREATED)/3600/24 * 24 * 60, 1) AS M,"
                    + " DATE_PART('HOUR', CAST(VALUE AS TIME)) AS H FROM PPS_ACL_FIELDS A"),
            Arguments.of("WITH period AS (SELECT CAST(? AS DATETIME) AS d UNION ALL SELECT dateadd(mm,1, d) FROM period WHERE d < = ?)"
                    + " SELECT d FROM period OPTION (MAXRECURSION 0)",
                "WITH RECURSIVE PERIOD AS (SELECT CAST(? AS TIMESTAMP) AS D UNION ALL SELECT D + (1 * interval '1 MONTH')  FROM PERIOD"
                    + " WHERE D <= ?) SELECT D FROM PERIOD "));
    }

    @ParameterizedTest
    @MethodSource("coreStatements")
    void rewritesTheConstructsTheCoreSends(String tsql, String postgresql) throws Exception {
        assertEquals(postgresql, sqltranspiler.transpile(tsql, "postgresql"));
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
