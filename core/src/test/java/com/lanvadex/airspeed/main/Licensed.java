package com.lanvadex.airspeed.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.console.ConsoleManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.UserSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.http.HttpClient;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Tests begin behind the licence check. No licence can be made, so the server's account 7 stays
 * "no-license-file" (LauncherTest, which runs first, sees that). This fixture does what a licence
 * would: {@link #layout()} runs the steps of the console's license-update that follow its
 * signature check (ConsoleManager.handleAccount ... handleActions, by reflection) on the unsigned
 * document licence.xml, in one transaction of the server's own context; {@link #login} binds a
 * client's session to a user as PrincipalManager.loginUser does after its checks. The account's
 * status is set back when the test server stops, so that the next run starts unlicensed again.
 */
public final class Licensed {
    public static final String ADMIN = "admin@example.com";

    private static String s_startStatus;

    private Licensed() {
    }

    /** A client of TestServer whose session is bound to a user, and the CSRF token of that session. */
    public static final class Session {
        public final HttpClient http;
        public final String token;

        Session(HttpClient http, String token) {
            this.http = http;
            this.token = token;
        }

        /** GET /api/xml?action=QUERY with this session's CSRF token; returns the body. */
        public String api(String query) throws Exception {
            return TestServer.api(http, query + "&OWASP_CSRFTOKEN=" + token);
        }
    }

    /** Lays out the licensed account, once per test JVM (after the server has started). */
    public static synchronized void layout() throws Exception {
        if (s_startStatus != null)
            return;
        TestServer.start();
        Element root = new SAXBuilder().build(Licensed.class.getResourceAsStream("/licence.xml")).getRootElement();
        root.getChild("account-info").getChild("date-expired")
                .setText(Instant.now().plus(365, ChronoUnit.DAYS).toString());

        Context ctx = new Context("licence-fixture");
        try {
            String status = ctx.fetch(new Account().set(Account.ID, "7")).getString(Account.STATUS);
            ctx.beginTrans();
            step(ctx, "handleAccount", root.getChild("account-info"));
            step(ctx, "handleTrees", children(root, "trees", "tree"));
            step(ctx, "handlePrimaryPrincipals", children(root, "principals", "principal"));
            step(ctx, "handleAccountFeatures", children(root, "account-features", "feature"));
            step(ctx, "handleAccountSeminarFolders", children(root, "account-seminar-folders", "seminar-folder"));
            step(ctx, "handleAccountVcFolders", children(root, "account-vc-folders", "vc-folder"));
            step(ctx, "handleAclFields", children(root, "acl-fields", "acl-field"));
            step(ctx, "handleQuotas", children(root, "quota-list", "quota"));
            step(ctx, "handleAccountFields", children(root, "account-fields", "field"));
            step(ctx, "handleAclEntries", children(root, "acl-entries", "acl-entry"));
            Object shortcuts = step(ctx, "handleScoShortcuts", children(root, "sco-shortcuts", "sco"));
            step(ctx, "handleScoTemplates", shortcuts, children(root, "shortcut-scos", "sco"));
            step(ctx, "handleActions");
            ctx.commitTrans();
            // the account's features read by requests during the transaction are dropped again
            AccountManager.applyFeatures(ctx, List.of("7"));
            s_startStatus = status;
        } finally {
            ctx.close();
        }
    }

    /** Sets the account's status back to the one the tests started with (TestServer's stop). */
    static synchronized void restore() throws Exception {
        if (s_startStatus == null)
            return;
        Context ctx = new Context("licence-fixture");
        try {
            ctx.beginTrans();
            ctx.update(new Account().set(Account.ID, "7").set(Account.STATUS, s_startStatus));
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
    }

    /**
     * A new client whose session (made by common-info) is bound to the user of LOGIN, as
     * loginUser binds it; the account is laid out first.
     */
    public static Session login(String login) throws Exception {
        layout();
        HttpClient http = TestServer.client();
        String info = TestServer.api(http, "common-info");
        Matcher cookie = Pattern.compile("<cookie>([^<]+)</cookie>").matcher(info);
        Matcher token = Pattern.compile("<OWASP_CSRFTOKEN><token>([^<]*)</token>").matcher(info);
        assertTrue(cookie.find() && token.find(), info);

        Context ctx = new Context("licence-fixture");
        try {
            ctx.beginTrans();
            Statement user = ctx.prepareStatement("SELECT principal_id FROM pps_principals WHERE login = ? AND account_id = 7");
            user.setString(1, login);
            Statement session = ctx.prepareStatement("SELECT session_id FROM pps_user_sessions WHERE session_cookie = ?");
            session.setString(1, cookie.group(1));
            Id sessionId = session.getRow().getId("session-id");
            ctx.update(new UserSession(sessionId).set(UserSession.USER_ID, user.getRow().getId("principal-id")));
            ctx.commitTrans();
        } finally {
            ctx.close();
        }
        return new Session(http, token.group(1));
    }

    private static List<Element> children(Element root, String list, String item) {
        return root.getChild(list).getChildren(item);
    }

    /** Calls ConsoleManager's private step NAME(ctx, args...); its own exception is thrown. */
    private static Object step(Context ctx, String name, Object... args) throws Exception {
        for (Method m : ConsoleManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length + 1) {
                m.setAccessible(true);
                Object[] all = new Object[args.length + 1];
                all[0] = ctx;
                System.arraycopy(args, 0, all, 1, args.length);
                try {
                    return m.invoke(null, all);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
