package com.lanvadex.breeze.telephony;

import static com.lanvadex.airspeed.main.TestServer.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.Licensed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Users' audio profiles with the telephony providers. The providers, their adaptors and the fields
 * they ask for are rows the telephony service installs (nothing in the server makes them): two are
 * laid out here as it would, one with a required conference-number field.
 */
class TelephonyManagerTest {
    /**
     * The clock-based value makes provider and field ids RUN and RUN+1 differ from one run to the
     * next.
     */
    private static final long RUN = System.nanoTime() % 1_000_000_000L;
    private static final String ADAPTOR = "bridge-adaptor-" + RUN;
    private static Licensed.Session admin;
    private static String adminId;

    @BeforeAll
    static void providers() throws Exception {
        admin = Licensed.login(Licensed.ADMIN);
        adminId = find(admin.api("principal-list&filter-login=" + Licensed.ADMIN), "principal-id=\"(\\d+)\"");
        Context ctx = new Context("telephony-service");
        try {
            ctx.beginTrans();
            // Two providers are made. RUN uses ADAPTOR and RUN+1 uses ADAPTOR-b, and each gets one
            // required field whose id equals the provider id.
            for (long id : new long[] { RUN, RUN + 1 }) {
                sql(ctx, "INSERT INTO pps_tele_providers (provider_id, name, adaptor_id, provider_type, provider_status) VALUES (?, ?, ?, 'I', 'E')",
                        id, "Bridge " + id, id == RUN ? ADAPTOR : ADAPTOR + "-b");
                sql(ctx, "INSERT INTO pps_fields (field_id, account_id, name, object_type, field_type, display_seq, is_required) VALUES (?, 7, ?, 1, 1, 1, 1)",
                        id, "x-tel-conf-" + id);
                sql(ctx, "INSERT INTO pps_tele_provider_fields (field_id, provider_id, name) VALUES (?, ?, ?)", id, id, "x-tel-conf-" + id);
            }
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
    }

    private static void sql(Context ctx, String sql, Object... args) throws Exception {
        Statement ps = ctx.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // Long arguments bind as long. Every other argument is cast to String, so any other
            // type throws ClassCastException.
            if (args[i] instanceof Long)
                ps.setLong(i + 1, (Long) args[i]);
            else
                ps.setString(i + 1, (String) args[i]);
        }
        ps.executeUpdate();
    }

    private static void assertHas(String body, String... parts) {
        for (String part : parts)
            assertTrue(body.contains(part), part + " not in " + body);
    }

    /** A user makes profiles with two providers, fills the adaptor's field and reads them back. */
    @Test
    void profilesWithTheProvidersAndTheirFields() throws Exception {
        // ADAPTOR asks only for the required field of provider RUN.
        assertHas(admin.api("telephony-custom-fields&telephony-adaptor=" + ADAPTOR),
                "<object-type name=\"object-type-principal\"><field field-id=\"" + RUN + "\" name=\"x-tel-conf-" + RUN + "\" is-required=\"true\"/>");

        // With no profile-name given, the profile takes the provider's name.
        String made = admin.api("telephony-profile-update&provider-id=" + RUN + "&field-id=" + RUN + "&value=5551234");
        assertHas(made, "<status code=\"ok\"/>", "profile-status=\"enabled\"", "<profile-name>Bridge " + RUN + "</profile-name>");
        String profile = find(made, "profile-id=\"(\\d+)\"");
        assertHas(admin.api("telephony-profile-update&provider-id=" + (RUN + 1) + "&profile-name=Second"), "<profile-name>Second</profile-name>");
        // Updating by profile-id renames the existing profile rather than making a new one.
        assertHas(admin.api("telephony-profile-update&profile-id=" + profile + "&profile-name=First"), "<profile-name>First</profile-name>");

        assertHas(admin.api("telephony-profile-list"), "profile-id=\"" + profile + "\"", "<adaptor-id>" + ADAPTOR + "</adaptor-id>",
                "<profile-name>Second</profile-name>");
        assertHas(admin.api("telephony-profile-info&profile-id=" + profile + "&list-provider-details=true"),
                "<name>x-tel-conf-" + RUN + "</name><value>5551234</value>", "<telephony-provider provider-id=\"" + RUN + "\"");

        // the adaptors a user is registered with, with the fields they ask for
        assertHas(admin.api("acl-field-update&acl-id=" + adminId + "&field-id=telephony-adaptor&value=" + ADAPTOR), "<status code=\"ok\"/>");
        assertHas(admin.api("principal-telephony-info&principal-id=" + adminId + "&telephony-adaptor=" + ADAPTOR),
                "<telephony-adaptor class-name=\"" + ADAPTOR + "\" adaptor-id=\"" + ADAPTOR + "\"><field field-id=\"" + RUN + "\"");
    }

    /** Fields are those of the profile's provider; providers and adaptors must exist; others' profiles need rights. */
    @Test
    void fieldsProvidersAndRights() throws Exception {
        // Field RUN+1 belongs to the other provider, so it is rejected as a telephony-field of
        // ADAPTOR.
        assertHas(admin.api("telephony-profile-update&provider-id=" + RUN + "&field-id=" + (RUN + 1) + "&value=1"),
                "<invalid field=\"" + (RUN + 1) + "\" type=\"string\" subcode=\"telephony-field\" telephony-adaptor=\"" + ADAPTOR + "\"/>");
        // A provider id with no provider row is reported as no-such-item.
        assertHas(admin.api("telephony-profile-update&provider-id=1"), "field=\"provider-id\"", "subcode=\"no-such-item\"");
        assertHas(admin.api("telephony-custom-fields&telephony-adaptor=no-such-adaptor"), "field=\"telephony-adaptor\"", "subcode=\"no-such-item\"");
        assertHas(admin.api("principal-telephony-info&principal-id=" + adminId + "&telephony-adaptor=no-such-adaptor"), "subcode=\"no-such-item\"");

        String login = "tel" + System.nanoTime() + "@example.com";
        assertHas(admin.api("principal-update&type=user&has-children=0&first-name=Tel&last-name=User&password=Secret-123&login=" + login),
                "<status code=\"ok\"/>");
        Licensed.Session user = Licensed.login(login);
        // A plain user may make a profile for itself.
        assertHas(user.api("telephony-profile-update&provider-id=" + RUN), "<status code=\"ok\"/>");
        assertHas(user.api("telephony-profile-list"), "provider-id=\"" + RUN + "\"");
        // Listing another principal's profiles without rights is denied.
        assertHas(user.api("telephony-profile-list&principal-id=" + adminId), "<status code=\"no-access\" subcode=\"denied\"/>");
    }
}
