package com.lanvadex.breeze.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The console's jobs, called as the console calls them: on CONSOLE_PORT from this machine.
 */
@Order(1) // before the licensed account is laid out (Licensed)
class ConsoleManagerTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static String console(String query) throws Exception {
        return TestServer.console(http, query);
    }

    private static String enc(String s) {
        return TestServer.enc(s);
    }

    private static void assertOk(String body) {
        assertTrue(body.contains("<status code=\"ok\""), body);
    }

    /** A console-only action runs on the console port; on the HTTP port a session is refused it. */
    @Test
    void consolePortGivesTheConsoleContext() throws Exception {
        // A fresh client on the HTTP port; common-info answers ok there, so the refusal below
        // comes from the action, not the session.
        HttpClient web = TestServer.client();
        assertOk(TestServer.api(web, "common-info"));
        String refused = TestServer.api(web, "config-settings&section=main");
        assertTrue(refused.contains("<status code=\"no-access\" subcode=\"not-available\""), refused);

        assertOk(console("config-settings&section=main"));
        // On the console port the context reports "console" as its url.
        assertTrue(console("common-info").contains("<url>console</url>"));
    }

    /** Group 6: an LDAP group branch is added, edited by its index and deleted. */
    @Test
    void directoryGroupBranches() throws Exception {
        String dn = "ou=console-test,dc=example,dc=com";
        // The count before adding is taken as the new branch's index: with two branches (0 and 1),
        // the new one is 2.
        int index = countOf(console("get-group-branches"), "<branch>");
        assertOk(console("add-group-branch&section=main"
                + "&name=directory-service-mapping-group-branch-dn&value=" + enc(dn)
                + "&name=directory-service-mapping-group-branch-filter&value=" + enc("(objectClass=group)")
                + "&name=directory-service-mapping-group-branch-subtree-search&value=false"));
        // Only the filter is changed; the get below checks that the dn kept its value.
        assertOk(console("edit-branch&branch-index=" + index + "&section=main"
                + "&name=directory-service-mapping-group-branch-filter&value=" + enc("(objectClass=groupOfNames)")));
        String branch = console("get-group-branch&branch-index=" + index);
        assertTrue(branch.contains(dn) && branch.contains("(objectClass=groupOfNames)"), branch);

        // Deleting restores the earlier branch count, so a later run computes the same index.
        assertOk(console("delete-group-branch&branch-index=" + index));
        assertFalse(console("get-group-branches").contains(dn));
    }

    /** A user branch needs its dn, filter and subtree rows: with one missing nothing is stored. */
    @Test
    void userBranchWithoutItsFilterIsRefused() throws Exception {
        String dn = "ou=console-missing,dc=example,dc=com";
        // Only the dn row is sent; the filter row must be reported missing.
        String body = console("add-user-branch&section=main&name=directory-service-mapping-user-branch-dn&value=" + enc(dn));
        assertTrue(body.contains("field=\"directory-service-mapping-user-branch-filter\"")
                && body.contains("subcode=\"missing\""), body);
        // Nothing is stored in part: the dn alone must not show up as a branch.
        assertFalse(console("get-user-branches").contains(dn));
    }

    /** Directory authentication is switched on only against a directory the settings name. */
    @Test
    void directoryAuthenticationNeedsADirectory() throws Exception {
        // Directory authentication is expected off beforehand, and the refused update must leave
        // it off.
        String enabled = "<name>authentication-enabled</name><section>main</section><value>false</value>";
        assertTrue(console("config-settings&section=main").contains(enabled));
        String body = console("update-auth-config-settings&section=main&name=authentication-enabled&value=true");
        assertTrue(body.contains("subcode=\"illegal-operation\""), body);
        assertTrue(console("config-settings&section=main").contains(enabled));
    }

    /** Group 7: with no licence installed, a licence file whose signature does not verify is refused. */
    @Test
    void licenceJobsStopAtTheLicenceGate() throws Exception {
        // Random bytes, so the signature cannot verify against any key.
        byte[] signature = new byte[256];
        new SecureRandom().nextBytes(signature);
        Path licence = licenceFile("<license version=\"2.0\"><account-info><serial-key>ABCDE-FGHIJ-KLMNO-PQRST</serial-key>"
                + "</account-info>\n<signature><value>" + Base64.getEncoder().encodeToString(signature)
                + "</value></signature>\n</license>\n");

        // No licence is installed yet; this holds only while the class runs before Licensed lays
        // out its account, hence @Order(1).
        String status = console("check-account-status");
        assertTrue(status.contains("<status code=\"no-access\" subcode=\"no-license-file\""), status);
        String body = console("license-update&file-path=" + enc(licence.toString()));
        assertTrue(body.contains("<invalid field=\"license\" type=\"string\" subcode=\"format\""), body);
        // A refused file leaves the account still without a licence.
        assertTrue(console("check-account-status").contains("subcode=\"no-license-file\""));
    }

    /** A licence file of a format older than LICENSE_VERSION is refused before its signature is read. */
    @Test
    void licenceOfAnOlderFormatIsRefused() throws Exception {
        // The file has no signature at all, so the refusal can only come from the version check.
        Path licence = licenceFile("<license version=\"0.9\"><account-info/></license>\n");
        String body = console("license-update&file-path=" + enc(licence.toString()));
        // value-gte: the version must be at least the required one.
        assertTrue(body.contains("field=\"license-version\"") && body.contains("subcode=\"value-gte\""), body);
    }

    /**
     * Group 8: the database is verified with the settings given (the configured database), and
     * the server goes on with new connections after the pools are closed.
     */
    @Test
    void databaseAdmin() throws Exception {
        assertTrue(console("database-info").contains("<progress>"));
        // Passing the configured DB_NAME keeps the server on its own database.
        assertOk(console("database-update&async=true&DB_NAME=" + enc(ConfigProperty.propertyMap.get("DB_NAME"))));
        // All four confirmations must be true; databaseUpdateChecksItsInput shows that a false one
        // is reported missing.
        assertOk(console("database-update-trigger&confirm-backup-content=true&confirm-backup-database=true"
                + "&confirm-schedule-downtime=true&confirm-upgrade=true"));
        // A call after the trigger shows that new connections work once the pools are closed.
        assertOk(console("config-settings&section=main"));
    }

    @Test
    void databaseUpdateChecksItsInput() throws Exception {
        assertTrue(console("database-update&DB_NAME=bad-name").contains("<invalid field=\"DB_NAME\" type=\"string\" subcode=\"format\""));
        // A confirmation given as false counts as missing.
        String body = console("database-update-trigger&confirm-backup-content=false");
        assertTrue(body.contains("field=\"confirm-backup-content\"") && body.contains("subcode=\"missing\""), body);
    }

    /** Group 9: a secret setting is stored encrypted and read back in plain text by the console. */
    @Test
    void configSettingsKeepSecretsEncrypted() throws Exception {
        // The plain value goes in; config-settings shows it decrypted, while config-info shows
        // only the #V1# stored form.
        assertOk(console("update-config-settings&section=main&name=config-smtp-password&value=console-secret"));
        String settings = console("config-settings&section=main");
        assertTrue(settings.contains("<name>config-smtp-password</name><section>main</section><value>console-secret</value>"), settings);
        String stored = console("config-info");
        assertTrue(stored.contains("<name>config-smtp-password</name><value>#V1#") && !stored.contains("console-secret"), stored);
    }

    @Test
    void configSettingsCheckTheirValues() throws Exception {
        // "nobody" has no @ and no domain.
        assertTrue(console("update-config-settings&section=main&name=config-system-email&value=nobody")
                .contains("<invalid field=\"config-system-email\" type=\"string\" subcode=\"format\""));
        // 150 is over the allowed range of 1 to 100.
        assertTrue(console("update-config-settings&section=main&name=config-cache-content&value=150")
                .contains("subcode=\"range\" min=\"1\" max=\"100\""));
    }

    /** Group 10: the hosts of the cluster, the platform, and the enum tables reloaded. */
    @Test
    void hostsAndPlatform() throws Exception {
        String name = ConfigProperty.propertyMap.get("HOST_NAME");
        Matcher host = Pattern.compile("<name>" + name + "</name><external-name>([^<]*)</external-name>")
                .matcher(console("data-host-list"));
        assertTrue(host.find(), "no host " + name);
        // Writing back the external name already listed leaves the host as it was.
        assertOk(console("host-update&name=" + enc(name) + "&external-name=" + enc(host.group(1))));
        assertTrue(console("get-platform-versions").contains("<postgresql>"));
        assertOk(console("reload-enum-tables"));
        // A single table is reloaded by its name.
        assertOk(console("reload-enum-tables&table-name=PPS_STORAGE_VOLUMES"));
    }

    private static Path licenceFile(String xml) throws Exception {
        Path file = Files.createTempFile("licence", ".xml");
        // The file is removed when the JVM exits.
        file.toFile().deleteOnExit();
        // Every licence gets an XML declaration in front of the given body.
        Files.writeString(file, "<?xml version=\"1.0\"?>\n" + xml);
        return file;
    }

    private static int countOf(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a part at the very end still counts:
        // "a<b>c<b>" splits into 3 pieces, giving 2. The part is used as a regex.
        return text.split(part, -1).length - 1;
    }
}
