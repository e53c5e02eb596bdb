/*
 * Example host that stands in for the telephony service that loads adaptors (not in this tree).
 * It does that service's part and no more: it loads the adaptor by class name, hands it a
 * callback that prints what it is told, hosts the adaptor's CallbackServlet in embedded Tomcat on
 * the callback port, and drives the adaptor's jobs against a conferencing bridge.
 *
 * usage: TelephonyServiceExample BRIDGE_URL ADMIN PASSWORD USER USER_PASSWORD PHONE
 * (BRIDGE_URL is host:port of the bridge; USER and USER_PASSWORD are a telephony profile on it;
 * PHONE is the number to dial out to)
 */
package com.adobe.connect.meetingplace.example;

import com.adobe.connect.meetingplace.adaptor.CallbackServlet;
import com.adobe.connectpro.telephony.adaptor.AdaptorField;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.adobe.connectpro.telephony.adaptor.ValidateException;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TelephonyServiceExample {

    public static final String ADAPTOR_CLASS = "com.adobe.connect.meetingplace.adaptor.MeetingPlaceAdaptor";

    /** The port the adaptor has the bridge send its events to. */
    public static final int CALLBACK_PORT = 9080;

    /** Host name under which the bridge reaches the callback servlet. */
    public static final String CALLBACK_HOST = "localhost";

    /**
     * Upper bound handed to every await below. Each step waits for the event its own action causes
     * before the next action is sent.
     */
    private static final long WAIT_SECONDS = 30;

    /**
     * Hosts CallbackServlet for every path, so that the servlet path names the adaptor instance.
     */
    public static Tomcat startCallbackServer(int port) throws Exception {
        Tomcat tomcat = new Tomcat();
        // A new temporary base directory per run keeps this server's work files apart from any
        // other Tomcat instance.
        tomcat.setBaseDir(Files.createTempDirectory("telephony-callback").toString());
        tomcat.setPort(port);
        // This is called for its side effect. It creates the HTTP connector on the port set above,
        // which start() would not add by itself.
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "callback", new CallbackServlet());
        // Mapping "/" makes this the default servlet, so every request path reaches it and the
        // path can carry the adaptor instance name.
        context.addServletMappingDecoded("/", "callback");
        tomcat.start();
        return tomcat;
    }

    public static TelephonyAdaptor loadAdaptor(String className) throws ReflectiveOperationException {
        // The class needs a public no-argument constructor. A class that is not a TelephonyAdaptor
        // fails here with ClassCastException.
        return (TelephonyAdaptor) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static Map<String, String> settings(String bridgeUrl, String admin, String password) {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("BRIDGE_URL", bridgeUrl);
        settings.put("ADMIN", admin);
        settings.put("PASSWORD", password);
        return settings;
    }

    public static Map<String, String> profile(String user, String password) {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("x-tel-meetingplace-user-id", user);
        profile.put("x-tel-meetingplace-password", password);
        return profile;
    }

    public static void main(String[] args) throws Exception {
        // Exit status 2 on a wrong argument count. This happens before Tomcat starts, so there is
        // nothing to stop.
        if (args.length != 6) {
            System.err.println("usage: TelephonyServiceExample BRIDGE_URL ADMIN PASSWORD USER USER_PASSWORD PHONE");
            System.exit(2);
        }
        BasicConfigurator.configure();
        // Root at WARN keeps library output quiet, so only the callback servlet's events show at
        // INFO.
        Logger.getRootLogger().setLevel(Level.WARN);
        // shows each event the bridge sends as it reaches the callback
        Logger.getLogger(CallbackServlet.class.getName()).setLevel(Level.INFO);

        Map<String, String> settings = settings(args[0], args[1], args[2]);
        String phone = args[5];
        Tomcat tomcat = startCallbackServer(CALLBACK_PORT);
        try {
            // The callback and initAdaptor below are given the same instance name.
            PrintingCallback callback = new PrintingCallback("adaptor-1", CALLBACK_HOST);
            TelephonyAdaptor adaptor = loadAdaptor(ADAPTOR_CLASS);
            adaptor.initAdaptor(callback, settings, "adaptor-1");
            for (AdaptorField field : adaptor.getTelephonyFieldInfo()) {
                System.out.println("field " + field.getName() + " " + field.getUiType() + " shown to "
                                + field.getInMeetingDisplayLevel() + " required=" + field.isRequired());
            }

            // The "not-" prefix makes the password wrong on purpose. The run goes on whether
            // validation rejects it or not.
            Map<String, String> profile = profile(args[3], "not-" + args[4]);
            try {
                adaptor.validateTelephonyProfile(profile);
                System.out.println("validate with a wrong password: passed");
            } catch (ValidateException e) {
                System.out.println("validate with a wrong password: " + e.getFailureCode() + " " + e.getInvalidFields());
            }
            profile = profile(args[3], args[4]);
            // With the right password a ValidateException is not caught, so it ends the run. The
            // "x-tel-meetingplace-profile" key read next is not put in the map here, so it prints
            // null unless validation adds it.
            adaptor.validateTelephonyProfile(profile);
            System.out.println("validate: profile " + profile.get("x-tel-meetingplace-profile"));

            String conference = adaptor.initConferenceSession(profile);
            System.out.println("conference " + conference + " inited; starting it");
            adaptor.startConference(conference);
            // The conference must be reported started before anyone is dialled into it.
            callback.await("conferenceStarted", WAIT_SECONDS);

            String user = adaptor.dialOut(conference, phone, null, "guest", false);
            System.out.println("dialled out to " + user);
            callback.await("userOnline", WAIT_SECONDS);

            // Each option change waits for its own userInfoUpdated, so one event is never counted
            // for two changes.
            adaptor.setUserOption(conference, user, UserOption.MUTE, "true");
            callback.await("userInfoUpdated", WAIT_SECONDS);
            adaptor.setUserOption(conference, user, UserOption.MUTE, "false");
            callback.await("userInfoUpdated", WAIT_SECONDS);
            adaptor.setUserOption(conference, user, UserOption.MIC_LEVEL, "high");
            callback.await("userInfoUpdated", WAIT_SECONDS);

            // Asks for two sub-conferences. get(0) throws if the bridge returns none.
            List<String> subConferences = adaptor.getSubConferenceIds(conference, 2);
            System.out.println("sub-conferences " + subConferences);
            adaptor.moveUserToSubConference(conference, user, subConferences.get(0));
            callback.await("userInfoUpdated", WAIT_SECONDS);
            adaptor.moveAllToMainConference(conference);
            callback.await("userInfoUpdated", WAIT_SECONDS);

            // after a restart of the telephony service a new adaptor instance reconnects
            PrintingCallback callback2 = new PrintingCallback("adaptor-2", CALLBACK_HOST);
            TelephonyAdaptor adaptor2 = loadAdaptor(ADAPTOR_CLASS);
            adaptor2.initAdaptor(callback2, settings, "adaptor-2");
            // The new instance takes the conference and user list that the first adaptor still
            // holds, then destroys only its own session.
            adaptor2.reconnectConference(profile, adaptor.getUserList(conference));
            callback2.await("conferenceReconnected", WAIT_SECONDS);
            adaptor2.destroyConferenceSession(conference);
            adaptor2.destroyAdaptor();

            // The dialled user is still reported offline through the first adaptor's callback.
            adaptor.hangUp(conference, user);
            callback.await("userOffline", WAIT_SECONDS);

            adaptor.startRecording(conference, "recording-1");
            callback.await("audioRecordingStarted", WAIT_SECONDS);
            adaptor.stopRecording(conference, null);
            callback.await("audioRecordingStopped", WAIT_SECONDS);

            adaptor.endConference(conference);
            callback.await("conferenceEnded", WAIT_SECONDS);
            // the adaptor readies the conference again when the bridge ends its subscription
            Thread.sleep(2000);
            adaptor.destroyConferenceSession(conference);
            adaptor.destroyAdaptor();
            System.out.println("done");
        } finally {
            // Runs even when a step or an await throws, so the callback port is released.
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
