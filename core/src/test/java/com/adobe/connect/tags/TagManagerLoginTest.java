package com.adobe.connect.tags;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.breeze.sco.ScoManagerTest;

import org.junit.jupiter.api.Test;

/** Tags of the account's event group, set on a sco, behind a login; a plain user may not. */
class TagManagerLoginTest {
    static final String OK = "<status code=\"ok\"/>";

    @Test
    void tagsAreMadeSetOnAScoListedAndDeleted() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // The nanoTime suffix keeps the names unique per run, since the tag renamed to C is never
        // deleted here.
        String name = "Tag" + System.nanoTime();
        assertTrue(admin.api("tag-update&group-type=event&tag-name=" + name + "A&tag-description=First").contains(OK));
        assertTrue(admin.api("tag-update&group-type=event&tag-name=" + name + "B").contains(OK));
        String list = admin.api("tag-list&group-type=event");
        // The tag ids are looked up by name in tag-list, because the tag-update answers are not
        // parsed.
        String a = find(list, "tag-id=\"(\\d+)\"[^>]*><tag-name>" + name + "A<");
        String b = find(list, "tag-id=\"(\\d+)\"[^>]*><tag-name>" + name + "B<");
        // tag-update with a tag-id renames the tag in place, so the id b stays valid under the new
        // name C.
        assertTrue(admin.api("tag-update&tag-id=" + b + "&tag-name=" + name + "C&tag-description=Second").contains(OK));
        assertTrue(admin.api("tag-info&tag-id=" + b).contains("<tag-name>" + name + "C</tag-name>"));
        String names = admin.api("tag-names&tag-id=" + a + "&tag-id=" + b);
        assertTrue(names.contains(name + "A") && names.contains(name + "C"), names);

        String content = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"content\"");
        String sco = ScoManagerTest.make(admin, content, "type=folder&name=" + name);
        // Repeated acl-id and tag-id pairs set several tags on the sco in one call.
        assertTrue(admin.api("update-acl-tags&acl-id=" + sco + "&tag-id=" + a + "&acl-id=" + sco + "&tag-id=" + b).contains(OK));
        String tags = admin.api("list-acl-tags&acl-id=" + sco);
        assertTrue(tags.contains("tag-id=\"" + a + "\"") && tags.contains("tag-id=\"" + b + "\""), tags);
        // enable-tag=false takes A off the sco. With B deleted next, the list has to come back
        // empty.
        assertTrue(admin.api("update-acl-tags&enable-tag=false&acl-id=" + sco + "&tag-id=" + a).contains(OK));
        assertTrue(admin.api("delete-acl-tags&acl-id=" + sco + "&tag-id=" + b).contains(OK));
        assertTrue(admin.api("list-acl-tags&acl-id=" + sco).contains("<acl-tag-list/>"));

        // A is set on the sco again to show that deleting the tag itself also removes it from the
        // sco.
        assertTrue(admin.api("update-acl-tags&acl-id=" + sco + "&tag-id=" + a).contains(OK));
        assertTrue(admin.api("tag-delete&tag-id=" + a).contains(OK));
        assertFalse(admin.api("tag-list&group-type=event").contains(name + "A"));
        assertTrue(admin.api("list-acl-tags&acl-id=" + sco).contains("<acl-tag-list/>"));
        // A deleted tag's info answers no-data rather than an error.
        assertTrue(admin.api("tag-info&tag-id=" + a).contains("<status code=\"no-data\"/>"));

        String denied = "<status code=\"no-access\" subcode=\"denied\"/>";
        Licensed.Session user = Licensed.login(ScoManagerTest.plainUser(admin));
        assertTrue(user.api("tag-update&group-type=event&tag-name=" + name + "D").contains(denied));
        assertTrue(user.api("update-acl-tags&acl-id=" + sco + "&tag-id=" + b).contains(denied));
        assertTrue(user.api("tag-delete&tag-id=" + b).contains(denied));
        // Leaving out tag-id gives an invalid-field answer with subcode missing.
        assertTrue(admin.api("tag-info").contains("<invalid field=\"tag-id\" type=\"id\" subcode=\"missing\"/>"));
    }
}
