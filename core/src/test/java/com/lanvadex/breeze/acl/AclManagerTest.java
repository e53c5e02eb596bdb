package com.lanvadex.breeze.acl;

import static com.lanvadex.breeze.acl.PermissionManagerTest.DENIED;
import static com.lanvadex.breeze.acl.PermissionManagerTest.OK;
import static com.lanvadex.breeze.acl.PermissionManagerTest.attr;
import static com.lanvadex.breeze.acl.PermissionManagerTest.sco;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Behind the licence check: the named fields of acls, new acls, and the account's room launch setting. */
class AclManagerTest {
    private static Licensed.Session admin;
    private static final long N = System.nanoTime();

    @BeforeAll
    static void login() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
    }

    @Test
    void anAclFieldIsSetAndRead() throws Exception {
        String meeting = sco(admin, "meetings", "meeting", "Fields" + N), folder = sco(admin, "content", "folder", "Fields" + N);
        assertTrue(admin.api("acl-field-update&acl-id=" + meeting + "&field-id=cost-center&value=M" + N
                + "&acl-id=" + folder + "&field-id=cost-center&value=F" + N).contains(OK));
        assertTrue(admin.api("acl-field-info&acl-id=" + meeting + "&filter-field-id=cost-center").contains("<value>M" + N + "</value>"));
        assertTrue(admin.api("acl-field-info&acl-id=" + folder + "&filter-like-field-id=cost").contains("<value>F" + N + "</value>"));
        String list = admin.api("acl-field-list&field-id=131&filter-value=F" + N);
        assertTrue(list.contains("acl-id=\"" + folder + "\"") && !list.contains("acl-id=\"" + meeting + "\""), list);

        // acl-field-delete is refused over the API (access 5); the console runs it, as the resets do
        assertTrue(admin.api("acl-field-delete&acl-id=" + meeting + "&field-id=cost-center").contains("subcode=\"not-available\""));
        assertTrue(TestServer.console(TestServer.client(), "acl-field-delete&acl-id=" + meeting + "&field-id=cost-center").contains(OK));
        assertFalse(admin.api("acl-field-info&acl-id=" + meeting).contains("cost-center"));
    }

    @Test
    void fieldRulesNewAclsAndRoomLaunch() throws Exception {
        String login = "fields" + N + "@example.com";
        PermissionManagerTest.user(admin, login);
        Licensed.Session user = Licensed.login(login);
        String meeting = sco(admin, "meetings", "meeting", "Rules" + N);
        assertTrue(user.api("acl-field-update&acl-id=" + meeting + "&field-id=cost-center&value=x").contains(DENIED));
        assertTrue(user.api("acl-field-info&acl-id=" + meeting).contains(DENIED));
        assertTrue(admin.api("acl-field-update&acl-id=" + meeting + "&field-id=no-such-field&value=x").contains("subcode=\"format\""));
        assertTrue(admin.api("acl-field-list&field-id=no-such-field").contains("<invalid field=\"field-id\" type=\"long\" subcode=\"format\"/>"));

        String acl = attr(admin.api("acl-create&parent-acl-id=" + meeting), "acl-id");
        assertTrue(admin.api("acl-info&acl-id=" + acl).contains("parent-acl-id=\"" + meeting + "\""));
        assertTrue(user.api("acl-create&parent-acl-id=" + meeting).contains(DENIED));

        // the launch setting is an account feature: fid-application-standard-launch-disable (200)
        HttpClient console = TestServer.client();
        String disabled = "feature-is-disabled&feature-id=fid-application-standard-launch-disable";
        assertTrue(admin.api("change-room-launch-settings&launch-type=200").contains(OK));
        assertTrue(TestServer.console(console, disabled).contains("<is-disabled>true<"));
        assertTrue(admin.api("change-room-launch-settings&launch-type=0").contains(OK));
        assertTrue(TestServer.console(console, disabled).contains("<is-disabled>false<"));
        assertTrue(admin.api("change-room-launch-settings&launch-type=7").contains("<invalid field=\"launch-type\" type=\"long\" subcode=\"format\"/>"));
        assertTrue(user.api("change-room-launch-settings&launch-type=0").contains(DENIED));
        // the code dispatches acl-multi-field-list and -update, but has no handler for them
        assertTrue(admin.api("acl-multi-field-list&filter-field-id=cost-center").contains("<invalid field=\"action\" type=\"unknown\" subcode=\"no-such-item\"/>"));
    }
}
