package com.adobe.connect.meetingplace.adaptor;

import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.ADAPTOR_CLASS;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.CALLBACK_HOST;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.CALLBACK_PORT;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.loadAdaptor;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.profile;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.settings;
import static com.adobe.connect.meetingplace.example.TelephonyServiceExample.startCallbackServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bridge.BridgeServer;

import com.adobe.connect.meetingplace.example.PrintingCallback;
import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.adobe.connectpro.telephony.adaptor.TelephonyAdaptor;
import com.adobe.connectpro.telephony.adaptor.UserOption;
import com.adobe.connectpro.telephony.adaptor.ValidateException;

import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The adaptor's jobs, one conference through its life, as the example host runs them: the
 * adaptor loaded by class name, its CallbackServlet in Tomcat on the callback port, and the bridge
 * stand-in on a free local port.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MeetingPlaceAdaptorJobsTest {

    /**
     * Passed to every callback.await, so each wait for an event has the same limit.
     */
    private static final long WAIT = 30;
    /**
     * The number dialled out to. The adaptor returns it as the caller's telephony user id, so the
     * later tests address the caller by it.
     */
    private static final String PHONE = "5550100";

    private BridgeServer bridge;
    private Map<String, String> settings;
    private Tomcat tomcat;
    private PrintingCallback callback;
    private TelephonyAdaptor adaptor;
    private Map<String, String> profile;
    /**
     * profile and conference are set by earlier tests and read by later ones, so the tests only
     * pass when run in Order sequence.
     */
    private String conference;

    @BeforeAll
    void start() throws Exception {
        bridge = new BridgeServer("admin", "admin-pw");
        bridge.addUser("alice", "secret", "5551234");
        // bridge.start(0) takes a free port and returns it, so the settings point at the port
        // actually bound.
        settings = settings("localhost:" + bridge.start(0), "admin", "admin-pw");
        tomcat = startCallbackServer(CALLBACK_PORT);
        callback = new PrintingCallback("jobs", CALLBACK_HOST);
        adaptor = loadAdaptor(ADAPTOR_CLASS);
        adaptor.initAdaptor(callback, settings, "jobs");
    }

    @AfterAll
    void stop() throws Exception {
        // Shuts down in reverse of start: the adaptor first, then Tomcat, then the bridge.
        adaptor.destroyAdaptor();
        tomcat.stop();
        tomcat.destroy();
        bridge.stop();
    }

    @Test
    @Order(1)
    void validatesProfile() throws Exception {
        profile = profile("alice", "secret");
        // A valid profile gets null back, and the adaptor writes the user's number into the
        // profile map.
        assertNull(adaptor.validateTelephonyProfile(profile));
        assertEquals("5551234", profile.get("x-tel-meetingplace-profile"));
    }

    @Test
    @Order(2)
    void wrongPasswordFailsValidation() {
        Map<String, String> wrong = profile("alice", "not-secret");
        // A wrong password flags both the user id and the password, and the map gets no profile
        // number.
        ValidateException e = assertThrows(ValidateException.class, () -> adaptor.validateTelephonyProfile(wrong));
        assertEquals(FailureCode.TELEPHONY_INVALID_FIELDS, e.getFailureCode());
        assertEquals(List.of("x-tel-meetingplace-user-id", "x-tel-meetingplace-password"), e.getInvalidFields());
        assertNull(wrong.get("x-tel-meetingplace-profile"));
    }

    @Test
    @Order(3)
    void startsConference() throws Exception {
        conference = adaptor.initConferenceSession(profile);
        // The conference id is the profile's user id.
        assertEquals("alice", conference);
        adaptor.startConference(conference);
        // No one has dialled in yet, so the conference starts with no users.
        assertEquals("conferenceStarted alice users=[]", callback.await("conferenceStarted", WAIT));
    }

    @Test
    @Order(4)
    void dialsOut() throws Exception {
        assertEquals(PHONE, adaptor.dialOut(conference, PHONE, null, "guest", false));
        assertTrue(callback.await("userOnline", WAIT).startsWith("userOnline alice 5550100{phone=5550100, mute=null, mic=normal"));
    }

    @Test
    @Order(5)
    void mutesUnmutesAndSetsVolume() throws Exception {
        // Each option change comes back as a userInfoUpdated carrying the caller's whole state, so
        // the mic level stays normal through the mute changes.
        adaptor.setUserOption(conference, PHONE, UserOption.MUTE, "true");
        assertTrue(callback.await("userInfoUpdated", WAIT).contains("mute=true, mic=normal"));
        adaptor.setUserOption(conference, PHONE, UserOption.MUTE, "false");
        assertTrue(callback.await("userInfoUpdated", WAIT).contains("mute=false, mic=normal"));
        adaptor.setUserOption(conference, PHONE, UserOption.MIC_LEVEL, "high");
        assertTrue(callback.await("userInfoUpdated", WAIT).contains("mute=false, mic=high"));
    }

    @Test
    @Order(6)
    void movesToSubConferenceAndBack() throws Exception {
        // Asking for 2 gives the ids "1" and "2". The main conference shows as subconference 0.
        assertEquals(List.of("1", "2"), adaptor.getSubConferenceIds(conference, 2));
        adaptor.moveUserToSubConference(conference, PHONE, "2");
        assertTrue(callback.await("userInfoUpdated", WAIT).contains("subconference=2"));
        adaptor.moveAllToMainConference(conference);
        assertTrue(callback.await("userInfoUpdated", WAIT).contains("subconference=0"));
    }

    @Test
    @Order(7)
    void reconnectsAfterRestart() throws Exception {
        // A second adaptor, with its own callback and instance id, takes over the running
        // conference from the first adaptor's user list.
        PrintingCallback restarted = new PrintingCallback("restarted", CALLBACK_HOST);
        TelephonyAdaptor again = loadAdaptor(ADAPTOR_CLASS);
        again.initAdaptor(restarted, settings, "restarted");
        assertEquals(conference, again.reconnectConference(profile, adaptor.getUserList(conference)));
        assertTrue(restarted.await("conferenceReconnected", WAIT).startsWith("conferenceReconnected alice users=[5550100{phone=5550100"));
        // Only the new instance's session is destroyed, so the first adaptor still runs the
        // conference for the tests after this one.
        again.destroyConferenceSession(conference);
        again.destroyAdaptor();
    }

    @Test
    @Order(8)
    void hangsUp() throws Exception {
        adaptor.hangUp(conference, PHONE);
        assertEquals("userOffline alice 5550100", callback.await("userOffline", WAIT));
    }

    @Test
    @Order(9)
    void recordsStartAndStop() throws Exception {
        adaptor.startRecording(conference, "recording-1");
        // The prefix "audioRecording" matches both the start and the stop event.
        assertEquals("audioRecordingStarted alice", callback.await("audioRecording", WAIT));
        // A null cause is accepted.
        adaptor.stopRecording(conference, null);
        assertEquals("audioRecordingStopped alice", callback.await("audioRecording", WAIT));
    }

    @Test
    @Order(10)
    void endsConference() throws Exception {
        adaptor.endConference(conference);
        assertEquals("conferenceEnded alice", callback.await("conferenceEnded", WAIT));
    }

    @Test
    @Order(11)
    void jobOnConferenceNotInitedFails() {
        // "nobody" never went through initConferenceSession, so any job on it fails with
        // TELEPHONY_UNKNOWN_ERROR.
        AdaptorException e = assertThrows(AdaptorException.class, () -> adaptor.startConference("nobody"));
        assertEquals(FailureCode.TELEPHONY_UNKNOWN_ERROR, e.getFailureCode());
    }
}
