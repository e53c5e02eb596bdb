package com.lanvadex.breeze.acl;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Behind the licence check: the rights of a plain user come from the acl entries that
 * permissions-update writes (the user's own, or those of a group he is in, or of the public).
 */
class PermissionManagerTest {
    /**
     * The other tests of the package match these whole with contains too.
     */
    static final String OK = "<status code=\"ok\"/>";
    static final String DENIED = "<status code=\"no-access\" subcode=\"denied\"/>";
    private static Licensed.Session admin;
    private static final long N = System.nanoTime();

    @BeforeAll
    static void login() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
    }

    /** The first group of REGEX in XML. */

    static String attr(String xml, String name) {
        // The leading space keeps name from matching the tail of a longer attribute: acl-id would
        // otherwise match inside parent-acl-id. Only the first match is returned.
        return find(xml, " " + name + "=\"([^\"]*)\"");
    }

    /** A new user (login LOGIN, password Secret-123), made by the administrator: its id. */
    static String user(Licensed.Session admin, String login) throws Exception {
        // has-children=0 makes a user; the groups made in these tests pass 1.
        return attr(admin.api("principal-update&type=user&has-children=0&first-name=A&last-name=B&password=Secret-123&login=" + login), "principal-id");
    }

    /** A new sco of TYPE in the tree TREE (content, meetings...): its id. */
    static String sco(Licensed.Session admin, String tree, String type, String name) throws Exception {
        // The tree's root folder is found among the shortcuts by its type.
        String root = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"" + tree + "\"");
        return attr(admin.api("sco-update&type=" + type + "&folder-id=" + root + "&name=" + name), "sco-id");
    }

    @Test
    void aRightIsGivenUsedAndTakenAway() throws Exception {
        String login = "right" + N + "@example.com";
        String userId = user(admin, login);
        String folder = sco(admin, "content", "folder", "Rights" + N);
        Licensed.Session user = Licensed.login(login);
        // A digit is appended per attempt (Sub1, Sub2, Sub3), so each asks for a new name.
        String make = "sco-update&type=folder&folder-id=" + folder + "&name=Sub";

        assertTrue(user.api(make + 1).contains(DENIED));
        assertTrue(admin.api("permissions-update&acl-id=" + folder + "&principal-id=" + userId + "&permission-id=manage").contains(OK));
        assertTrue(admin.api("permissions-info&acl-id=" + folder + "&principal-id=" + userId).contains("permission-id=\"manage\""));
        assertTrue(user.api(make + 2).contains(OK));
        // remove is not a permission: it deletes the entry, and the user is refused again.
        assertTrue(admin.api("permissions-update&acl-id=" + folder + "&principal-id=" + userId + "&permission-id=remove").contains(OK));
        assertTrue(user.api(make + 3).contains(DENIED));
    }

    /** Entries of users, a group and the public on a meeting: listed, checked, removed, reset; wrong input. */
    @Test
    void meetingEntries() throws Exception {
        String hostLogin = "host" + N + "@example.com", deniedLogin = "denied" + N + "@example.com";
        String host = user(admin, hostLogin), denied = user(admin, deniedLogin);
        String group = attr(admin.api("principal-update&type=group&has-children=1&name=Viewers" + N), "principal-id");
        String meeting = sco(admin, "meetings", "meeting", "Entries" + N);
        String acl = "permissions-update&acl-id=" + meeting + "&principal-id=";
        // Four triples in one request: host for one user, view for the group, denied for the
        // other, view-hidden for the public.
        assertTrue(admin.api(acl + host + "&permission-id=host&acl-id=" + meeting + "&principal-id=" + group + "&permission-id=view&acl-id="
                + meeting + "&principal-id=" + denied + "&permission-id=denied&acl-id=" + meeting + "&principal-id=public-access&permission-id=view-hidden").contains(OK));

        String info = "permissions-info&acl-id=" + meeting;
        assertTrue(admin.api(info + "&filter-permission-id=host").contains("principal-id=\"" + host + "\""));
        assertTrue(admin.api(info + "&filter-principal-id=public-access").contains("permission-id=\"view-hidden\""));
        assertTrue(admin.api("permissions-info-legacy&acl-id=" + meeting + "&filter-permission-id=denied").contains("principal-id=\"" + denied + "\""));
        String folderInfo = admin.api("permissions-folder-info&sco-id=" + meeting);
        assertTrue(folderInfo.contains("principal-id=\"" + host + "\" acl-id=\"" + meeting + "\" permission-id=\"host\" type=\"user\"")
                && folderInfo.contains("permission-id=\"view\" type=\"group\""), folderInfo);

        assertTrue(admin.api(acl + "public-access&permission-id=remove").contains(OK));
        // public-access stays listed like the account's principals, without a permission
        assertTrue(admin.api(info + "&filter-principal-id=public-access").contains("permission-id=\"\""));
        Licensed.Session hostSession = Licensed.login(hostLogin), deniedSession = Licensed.login(deniedLogin);
        assertTrue(hostSession.api("permissions-check&acl-id=" + meeting + "&permissions-granted=bit-host").contains(OK));
        // A denied entry refuses even view, and refuses when no acl-id is given too.
        assertTrue(deniedSession.api("permissions-check&acl-id=" + meeting + "&permissions-granted=bit-view").contains(DENIED));
        assertTrue(deniedSession.api("permissions-check&requires-acl-id=true&permissions-granted=bit-view").contains(DENIED));
        assertTrue(hostSession.api("primary-group-memberships").contains("<member-of-administrators>false<"));
        assertTrue(admin.api("primary-group-memberships").contains("<member-of-administrators>true<"));
        assertTrue(admin.api("permissions-check-sku23&acl-id=" + meeting + "&permissions-granted=bit-author").contains(OK));

        assertTrue(admin.api(acl + denied + "&permission-id=remove").contains(OK));
        // After remove, no entry of the denied user is found.
        assertTrue(admin.api(info + "&principal-id=" + denied).contains("no-data"));
        // publish is no known permission id, so it is a format error; leaving the id out is
        // missing.
        assertTrue(admin.api(acl + host + "&permission-id=publish").contains("<invalid field=\"permission-id\" type=\"id\" subcode=\"format\"/>"));
        assertTrue(admin.api(acl + host).contains("field=\"permission-id\" type=\"id\" subcode=\"missing\""));
        // A denied user cannot grant himself a permission.
        assertTrue(deniedSession.api(acl + denied + "&permission-id=host").contains(DENIED));

        String toggled = admin.api("toggle-HTML-status-from-room&sco-id=" + meeting + "&roomType=390&isHTMLClientEnabled=true");
        assertTrue(toggled.contains("<HTMLClientToggledSuccessValue>1<"), toggled);
        // The toggle is stored as the meeting's html5-support-in-meeting field.
        assertTrue(admin.api("acl-field-info&acl-id=" + meeting + "&filter-field-id=html5-support-in-meeting").contains("<value>true</value>"));
        assertTrue(admin.api("permissions-reset&acl-id=" + meeting).contains(OK));
        // The reset drops the entries: no host is left.
        assertFalse(admin.api(info + "&filter-permission-id=host").contains("principal-id="));
    }
}
