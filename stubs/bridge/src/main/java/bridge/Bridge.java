/*
 * Stand-in for the conferencing bridge (the server that commands the phone lines of audio
 * conferences). This class is its state: users, meetings with their participants, and event
 * subscriptions, all kept in memory. Every change of state is sent as an event to the callback
 * URLs subscribed to the meeting. No phone line is commanded: a dial-out is answered at once.
 */
package bridge;

import com.adobe.connect.meetingplace.jaxb_stubs.Evt;
import com.adobe.connect.meetingplace.wsdl_stubs.eventservice.ShortEventTypeEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingStatusEnum;

import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class Bridge {

    /** A user with a profile on the bridge; the profile number is the dialable meeting id. */
    static final class User {
        final String id;
        final String password;
        final String profile;

        User(String id, String password, String profile) {
            this.id = id;
            this.password = password;
            this.profile = profile;
        }
    }

    /** A phone line connected to a meeting. Sub-meeting 0 is the main room. */
    static final class Participant {
        final int id;
        final int device;
        final String ani;
        final String name;
        boolean muted;
        int volume;
        int subMeeting;

        Participant(int id, int device, String ani, String name) {
            this.id = id;
            this.device = device;
            this.ani = ani;
            this.name = name;
        }
    }

    static final class Meeting {
        final int id;
        final String owner;
        final String dialableId;
        MeetingStatusEnum status = MeetingStatusEnum.WAITING_ROOM;
        boolean recording;
        final Map<Integer, Participant> participants = new LinkedHashMap<>();

        Meeting(int id, String owner, String dialableId) {
            this.id = id;
            this.owner = owner;
            this.dialableId = dialableId;
        }
    }

    static final class Subscription {
        final String id;
        final Set<ShortEventTypeEnum> eventTypes;
        final List<String> resourceIds;
        final String callbackUrl;

        Subscription(String id, Set<ShortEventTypeEnum> eventTypes, List<String> resourceIds, String callbackUrl) {
            this.id = id;
            this.eventTypes = eventTypes;
            this.resourceIds = resourceIds;
            this.callbackUrl = callbackUrl;
        }
    }

    /** Thrown for a request the bridge refuses; the services turn it into their SOAP fault. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final EventPoster poster;
    private int nextMeetingId = 1001;
    private int nextParticipantId = 1;
    private int nextDevice = 5001;
    private int nextSubscription = 1;
    private long nextEvent = 1;

    public Bridge(EventPoster poster) {
        this.poster = poster;
    }

    public synchronized void addUser(String id, String password, String profile) {
        users.put(id, new User(id, password, profile));
    }

    synchronized User checkCredentials(String id, String password) throws Refused {
        User user = users.get(id);
        if (user == null || !user.password.equals(password)) {
            throw new Refused("INVALID_CREDENTIALS", "Invalid user id or password.");
        }
        return user;
    }

    synchronized Meeting startReservationless(String userId) throws Refused {
        User user = users.get(userId);
        if (user == null) {
            throw new Refused("NO_SUCH_USER", "No such user: " + userId);
        }
        Meeting meeting = new Meeting(nextMeetingId++, user.id, user.profile);
        meetings.put(meeting.id, meeting);
        return meeting;
    }

    synchronized List<Meeting> findMeetings(String dialableId, List<MeetingStatusEnum> statuses, Integer max) {
        List<Meeting> found = new ArrayList<>();
        for (Meeting meeting : meetings.values()) {
            if ((dialableId == null || dialableId.equals(meeting.dialableId))
                    && (statuses == null || statuses.isEmpty() || statuses.contains(meeting.status))
                    && (max == null || found.size() < max)) {
                found.add(meeting);
            }
        }
        return found;
    }

    synchronized Meeting meeting(int meetingId) throws Refused {
        Meeting meeting = meetings.get(meetingId);
        if (meeting == null) {
            throw new Refused("NO_SUCH_MEETING", "No such meeting: " + meetingId);
        }
        return meeting;
    }

    private Meeting activeMeeting(int meetingId) throws Refused {
        Meeting meeting = meeting(meetingId);
        if (meeting.status == MeetingStatusEnum.ENDED) {
            throw new Refused("MEETING_ENDED", "Meeting " + meetingId + " has ended.");
        }
        return meeting;
    }

    private Participant participant(Meeting meeting, int participantId) throws Refused {
        Participant participant = meeting.participants.get(participantId);
        if (participant == null) {
            throw new Refused("NO_SUCH_PARTICIPANT", "No participant " + participantId + " in meeting " + meeting.id);
        }
        return participant;
    }

    /** Moves a meeting from its waiting room to the main room: the meeting is in session. */
    synchronized void moveToMain(int meetingId) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        if (meeting.status != MeetingStatusEnum.WAITING_ROOM) {
            throw new Refused("NOT_IN_WAITING_ROOM", "Meeting " + meetingId + " is " + meeting.status);
        }
        meeting.status = MeetingStatusEnum.IN_SESSION;
        post(meeting, ShortEventTypeEnum.MTG_MAIN, e -> { });
    }

    synchronized void outdial(int meetingId, String name, String number) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        Participant p = new Participant(nextParticipantId++, nextDevice++, number, name);
        meeting.participants.put(p.id, p);
        post(meeting, ShortEventTypeEnum.USR_JOIN, e -> {
            describe(e, p);
            e.setPartName(p.name);
        });
    }

    synchronized void mute(int meetingId, int participantId, boolean muted) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        Participant p = participant(meeting, participantId);
        p.muted = muted;
        post(meeting, ShortEventTypeEnum.USR_ABILITY, e -> {
            describe(e, p);
            e.setMute(p.muted);
        });
    }

    synchronized void adjustVolume(int meetingId, int participantId, int diff) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        Participant p = participant(meeting, participantId);
        p.volume += diff;
        post(meeting, ShortEventTypeEnum.USR_ABILITY, e -> {
            describe(e, p);
            e.setMute(p.muted);
        });
    }

    synchronized void moveToSubMeeting(int meetingId, int participantId, int from, int to) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        Participant p = participant(meeting, participantId);
        if (p.subMeeting != from) {
            throw new Refused("NOT_IN_SUBMEETING", "Participant " + participantId + " is in sub-meeting " + p.subMeeting);
        }
        p.subMeeting = to;
        post(meeting, ShortEventTypeEnum.USR_BREAK, e -> {
            describe(e, p);
            e.setSubMtgId(BigInteger.valueOf(to));
        });
    }

    synchronized void eject(int meetingId, int participantId) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        Participant p = participant(meeting, participantId);
        meeting.participants.remove(participantId);
        post(meeting, ShortEventTypeEnum.USR_LEAVE, e -> describe(e, p));
    }

    synchronized void record(int meetingId, boolean on) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        if (meeting.status != MeetingStatusEnum.IN_SESSION) {
            throw new Refused("NOT_IN_SESSION", "Meeting " + meetingId + " is " + meeting.status);
        }
        meeting.recording = on;
        post(meeting, ShortEventTypeEnum.MTG_REC, e -> e.setRec(on));
    }

    /** Ends a meeting: every line is dropped, then the meeting ends. */
    synchronized void end(int meetingId) throws Refused {
        Meeting meeting = activeMeeting(meetingId);
        for (Participant p : meeting.participants.values()) {
            post(meeting, ShortEventTypeEnum.USR_LEAVE, e -> describe(e, p));
        }
        meeting.participants.clear();
        meeting.recording = false;
        meeting.status = MeetingStatusEnum.ENDED;
        post(meeting, ShortEventTypeEnum.MTG_END, e -> { });
    }

    synchronized String subscribe(Set<ShortEventTypeEnum> eventTypes, List<String> resourceIds, String callbackUrl) {
        Subscription subscription = new Subscription("sub-" + nextSubscription++, eventTypes, resourceIds, callbackUrl);
        subscriptions.put(subscription.id, subscription);
        return subscription.id;
    }

    /** Ends a subscription; its callback is told so with SUB_END. */
    synchronized void unsubscribe(String subscriptionId) throws Refused {
        Subscription subscription = subscriptions.remove(subscriptionId);
        if (subscription == null) {
            throw new Refused("NO_SUBSCRIPTION", "No subscription found.");
        }
        if (subscription.eventTypes.contains(ShortEventTypeEnum.SUB_END)) {
            poster.post(subscription.callbackUrl, event(subscription, ShortEventTypeEnum.SUB_END));
        }
    }

    private static void describe(Evt e, Participant p) {
        e.setPartId(BigInteger.valueOf(p.id));
        e.setDevId(BigInteger.valueOf(p.device));
        e.setAni(p.ani);
    }

    private Evt event(Subscription subscription, ShortEventTypeEnum type) {
        Evt e = new Evt();
        e.setEvtType(type.name());
        e.setId(Long.toString(nextEvent++));
        e.setSubId(subscription.id);
        e.setTime(Instant.now().toString());
        return e;
    }

    /** Sends one event to each subscription that covers the meeting and asked for the event type. */
    private void post(Meeting meeting, ShortEventTypeEnum type, Consumer<Evt> details) {
        for (Subscription subscription : subscriptions.values()) {
            if (subscription.eventTypes.contains(type) && subscription.resourceIds.contains(Integer.toString(meeting.id))) {
                Evt e = event(subscription, type);
                e.setMtgUId(BigInteger.valueOf(meeting.id));
                details.accept(e);
                poster.post(subscription.callbackUrl, e);
            }
        }
    }
}
