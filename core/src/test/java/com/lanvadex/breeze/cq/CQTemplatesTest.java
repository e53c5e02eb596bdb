package com.lanvadex.breeze.cq;

import static com.lanvadex.airspeed.main.TestServer.enc;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The CMS templates of the account's event pages and mails, and the CMS settings the pages read. */
class CQTemplatesTest {

    @Test
    void aTemplateIsMadeListedRenamedAndDeleted() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // nanoTime keeps the display name unique across runs, since a repeated display name is
        // refused as a duplicate.
        String name = "Launch " + System.nanoTime();
        // With no template-id, a new template is made and its id is answered in template-id.
        String made = admin.api("cq-template-update&display-name=" + enc(name) + "&name=launch&path=en/events/event/shared/launch"
                + "&template-type=template-type-event&is-responsive-template=0&is-shared=true");
        Matcher id = Pattern.compile("template-id=\"(\\d+)\"").matcher(made);
        assertTrue(made.contains("<status code=\"ok\"/>") && id.find(), made);
        String list = admin.api("report-my-cq-templates&template-type=template-type-event");
        // The list holds the new template next to the {event-default-template} entry.
        assertTrue(list.contains("<display-name>" + name + "</display-name>") && list.contains("{event-default-template}"), list);
        // With a template-id, only the display name changes.
        assertTrue(admin.api("cq-template-update&template-id=" + id.group(1) + "&display-name=" + enc(name + " b")).contains("<status code=\"ok\"/>"));
        assertTrue(admin.api("cq-template-info&template-id=" + id.group(1)).contains("<display-name>" + name + " b</display-name>"));
        // create-new=true with the renamed display name must fail while that template still
        // exists.
        String again = admin.api("cq-template-update&display-name=" + enc(name + " b") + "&create-new=true&name=x&path=p"
                + "&template-type=template-type-event");
        assertTrue(again.contains("<invalid field=\"display-name\" type=\"string\" subcode=\"duplicate\"/>"), again);
        assertTrue(admin.api("cq-template-delete&template-id=" + id.group(1)).contains("<status code=\"ok\"/>"));
        // Once the template is deleted, its info answers no-data.
        assertTrue(admin.api("cq-template-info&template-id=" + id.group(1)).contains("<status code=\"no-data\"/>"));

        String login = "author" + System.nanoTime() + "@example.com";
        // A plain user without the admin's rights; making a template as this user is denied.
        admin.api("principal-update&type=user&has-children=0&first-name=Al&last-name=Ray&password=Secret-123&login=" + login);
        assertTrue(Licensed.login(login).api("cq-template-update&display-name=Mine&name=m&path=p&template-type=template-type-event")
                .contains("subcode=\"denied\""));
    }

    /** What the event pages read of the CMS servers; the responsive (AEM) servers are not set here, the CMS author does not run. */
    @Test
    void theAccountsCmsSettings() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        assertTrue(admin.api("account-template-link-domain-info").contains("<account-domain>"));
        // This action answers with <status>success</status>, not with the status code element of
        // the other actions.
        assertTrue(admin.api("aem-catalog-update&account-id=7&responsive-catalog-page-disable=true&responsive-event-disable=true")
                .contains("<status>success</status>"));
        String aem = admin.api("aem-responsive-info&account-id=7");
        assertTrue(aem.contains("<responsiveTemplatesUsed>false</responsiveTemplatesUsed>")
                && aem.contains("<cqMicrositeRoot>content/connect/microsites</cqMicrositeRoot>"), aem);
        assertTrue(admin.api("remote-cq-info&account-id=7").contains("<status code=\"ok\"/>"));
        // The responsive servers are not set, so the operation stops at the configuration check.
        assertTrue(admin.api("aem-crud-operation&account-id=7&principal-id=100000&operation=rename&src-path=x&template-id=1&rename=y")
                .contains("<status code=\"cq-server-error\" subcode=\"configuration-error\"/>"));
        // the account's microsite is made by the CMS author server (CQ_AUTHOR_SERVER), which no test runs
        assertTrue(admin.api("aem-create-or-update-microsite&account-id=7")
                .contains("<status code=\"cq-server-error\" subcode=\"no-connection\"/>"));
    }
}
