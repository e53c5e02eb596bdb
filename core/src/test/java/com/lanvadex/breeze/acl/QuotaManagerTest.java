package com.lanvadex.breeze.acl;

import static com.lanvadex.breeze.acl.PermissionManagerTest.DENIED;
import static com.lanvadex.breeze.acl.PermissionManagerTest.OK;
import static com.lanvadex.breeze.acl.PermissionManagerTest.attr;
import static com.lanvadex.breeze.acl.PermissionManagerTest.user;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.Licensed;

import org.junit.jupiter.api.Test;

/**
 * Behind the licence check: the licence's quotas (report-quotas), and its member quota of the
 * Seminar Hosts group (26, limit 10) refusing a limited administrator (group 21, whose rights on
 * the account come from the licence's entry and the limited administrator permission) who adds
 * a group of eleven users to it. Administrators pass over member quotas (bit 16384 on the group).
 */
class QuotaManagerTest {

    @Test
    void aQuotaIsReached() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        // A suffix so the logins and the group name are new each run.
        long n = System.nanoTime();
        String quotas = admin.api("report-quotas");
        assertTrue(quotas.contains("<quota acl-id=\"7\" quota-id=\"live-user-quota\"")
                && quotas.contains("<quota acl-id=\"26\" quota-id=\"num-of-members-quota\"") && quotas.contains("limit=\"10\""), quotas);

        String limited = "limited" + n + "@example.com";
        // Membership of group 21 makes the user a limited administrator.
        assertTrue(admin.api("group-membership-update&group-id=21&is-member=true&principal-id=" + user(admin, limited)).contains(OK));
        String group = attr(admin.api("principal-update&type=group&has-children=1&name=Eleven" + n), "principal-id");
        StringBuilder members = new StringBuilder("group-membership-update");
        // Eleven users: one more than the limit of 10 on group 26.
        for (int i = 0; i < 11; i++)
            members.append("&group-id=").append(group).append("&is-member=true&principal-id=").append(user(admin, "m" + i + "-" + n + "@example.com"));
        assertTrue(admin.api(members.toString()).contains(OK));

        Licensed.Session session = Licensed.login(limited);
        // Adding the group counts its eleven members against the quota, and the limited
        // administrator does not pass over it.
        String add = session.api("group-membership-update&group-id=26&is-member=true&principal-id=" + group);
        assertTrue(add.contains("<status code=\"no-access\" subcode=\"no-quota\" type=\"num-of-members-quota\"/>"), add);
        // A plain member may not read the quotas.
        assertTrue(Licensed.login("m0-" + n + "@example.com").api("report-quotas").contains(DENIED));
    }
}
