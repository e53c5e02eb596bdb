package com.lanvadex.breeze.sco;

import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Folders of the licensed account's content tree, as the administrator and as a plain user. */
public class ScoManagerTest {
    public static final String OK = "<status code=\"ok\"/>";
    static Licensed.Session admin;
    static String content;

    @BeforeAll
    static void start() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        // Every folder these tests make goes under this content shortcut.
        content = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"content\"");
    }

    /** Makes a sco with the query's fields in FOLDER; returns its id. */
    public static String make(Licensed.Session who, String folder, String fields) throws Exception {
        // The first sco-id in the reply is taken as the new sco's id.
        return find(who.api("sco-update&folder-id=" + folder + "&" + fields), "sco-id=\"(\\d+)\"");
    }

    /** A new plain user (no group) of the account; returns its login. */
    public static String plainUser(Licensed.Session admin) throws Exception {
        // The nanoTime suffix gives each call a login of its own.
        String login = "plain" + System.nanoTime() + "@example.com";
        assertTrue(admin.api("principal-update&type=user&has-children=0&first-name=Pat&last-name=Plain&password=Secret-123&login=" + login).contains(OK));
        return login;
    }

    @Test
    void foldersAreMadeListedMovedRenamedAndDeleted() throws Exception {
        // The nanoTime suffix keeps names from earlier runs apart, since a name is taken only once
        // per folder.
        String name = "Folder " + System.nanoTime();
        String a = make(admin, content, "type=folder&name=" + enc(name + " A"));
        String b = make(admin, content, "type=folder&name=" + enc(name + " B"));
        assertTrue(admin.api("sco-contents&sco-id=" + content).contains("<name>" + name + " B</name>"));

        assertTrue(admin.api("sco-move&sco-id=" + b + "&folder-id=" + a).contains(OK));
        assertTrue(admin.api("sco-update&sco-id=" + b + "&name=" + enc(name + " C")).contains(OK));
        String nav = admin.api("sco-nav&sco-id=" + b);
        // The path from the root must list Shared Content, then A, then B under its new name,
        // which proves both the move and the rename.
        assertTrue(nav.matches("(?s).*<name>Shared Content</name>.*<name>" + name + " A</name>.*<name>" + name + " C</name>.*"), nav);
        assertTrue(admin.api("sco-expanded-contents&sco-id=" + a).contains("sco-id=\"" + b + "\""));

        assertTrue(admin.api("sco-delete&sco-id=" + a).contains(OK));
        // Deleting A also removes B, which was moved inside it.
        assertTrue(admin.api("sco-info&sco-id=" + b).contains("<status code=\"no-data\"/>"));
        assertFalse(admin.api("sco-contents&sco-id=" + content).contains(name));
    }

    /** A name is taken once in a folder and a url path once in the account, until the sco is deleted. */
    @Test
    void aTakenNameOrUrlIsRefused() throws Exception {
        String name = "Taken " + System.nanoTime();
        String first = make(admin, content, "type=folder&name=" + enc(name) + "&url-path=u" + System.nanoTime());
        // The stored path comes back wrapped in slashes; only the inner part is kept for reuse.
        String url = find(admin.api("sco-info&sco-id=" + first), "<url-path>/([^/<]+)/</url-path>");
        assertTrue(admin.api("sco-update&type=folder&folder-id=" + content + "&name=" + enc(name))
                .contains("<invalid field=\"name\" type=\"string\" subcode=\"duplicate\"/>"));
        // The same name is accepted in a different folder.
        String other = make(admin, first, "type=folder&name=" + enc(name));
        // A url path is unique across the account, so a new name in another folder does not free
        // it.
        assertTrue(admin.api("sco-update&type=folder&folder-id=" + first + "&name=Other&url-path=" + url)
                .contains("<invalid field=\"url-path\" type=\"string\" subcode=\"duplicate\"/>"));
        // A move that would put a second sco of that name into content is refused too.
        assertTrue(admin.api("sco-move&sco-id=" + other + "&folder-id=" + content).contains("subcode=\"duplicate\""));

        assertTrue(admin.api("sco-delete&sco-id=" + first).contains(OK));
        // Once the first is deleted, both its name and its url path can be taken again.
        make(admin, content, "type=folder&name=" + enc(name) + "&url-path=" + url);
        // A missing name is reported as range, not missing.
        assertTrue(admin.api("sco-update&type=folder&folder-id=" + content).contains("<invalid field=\"name\" type=\"string\" subcode=\"range\""));
    }

    /** A plain user works only where the administrator gave it rights. */
    @Test
    void aPlainUserNeedsRightsOnTheFolder() throws Exception {
        String login = plainUser(admin);
        Licensed.Session user = Licensed.login(login);
        String folder = make(admin, content, "type=folder&name=Shared" + System.nanoTime());
        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        assertTrue(user.api("sco-contents&sco-id=" + folder).contains(denied));
        assertTrue(user.api("sco-update&type=folder&name=Mine&folder-id=" + folder).contains(denied));

        String principal = find(admin.api("principal-list&filter-login=" + enc(login)), "principal-id=\"(\\d+)\"");
        // Manage on the folder lets the user make and delete in it, but not move a sco out to
        // content.
        assertTrue(admin.api("permissions-update&acl-id=" + folder + "&principal-id=" + principal + "&permission-id=manage").contains(OK));
        String mine = make(user, folder, "type=folder&name=Mine");
        assertTrue(user.api("sco-contents&sco-id=" + folder).contains("<name>Mine</name>"));
        assertTrue(user.api("sco-move&sco-id=" + mine + "&folder-id=" + content).contains(denied));
        assertTrue(user.api("sco-delete&sco-id=" + mine).contains(OK));
    }
}
