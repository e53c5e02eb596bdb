/*
 * Stand-in for the conferencing bridge's Meeting service: reservationless meetings, their
 * participants (dial-out, mute, volume, sub-meetings, eject), recording and end. Operations the
 * telephony adaptor does not use answer with a NOT_SUPPORTED fault.
 */
package bridge;

import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AccessNumbersInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfAttendanceInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfInt;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfInvitee;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfMeetingStatusEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfParticipantState;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfShortMeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfShortMeetingInfoWithInvitees;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FaultDetail_Exception;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingFilter;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingServicePortType;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingState;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingStatusEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ObjectFactory;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantState;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.QnAMoveEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RecurringOptionEnum;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleParams;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleParamsForm;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleRecurringParams;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ServerTime;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ShortMeetingInfo;
import com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.SpeakerAbilityEnum;

import java.util.List;

import javax.jws.WebService;

@WebService(serviceName = "MeetingService", portName = "MeetingServiceHttpPort",
        targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService",
        endpointInterface = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingServicePortType")
public class MeetingServiceImpl implements MeetingServicePortType {

    private static final ObjectFactory FACTORY = new ObjectFactory();

    private final Bridge bridge;

    public MeetingServiceImpl(Bridge bridge) {
        this.bridge = bridge;
    }

    /** A bridge operation that may be refused. */
    private interface Call<T> {
        T run() throws Bridge.Refused;
    }

    private static <T> T call(Call<T> call) throws FaultDetail_Exception {
        try {
            return call.run();
        } catch (Bridge.Refused refused) {
            throw fault(refused.code, refused.getMessage());
        }
    }

    private static FaultDetail_Exception fault(String code, String message) {
        FaultDetail detail = FACTORY.createFaultDetail();
        detail.setErrorCode(FACTORY.createFaultDetailErrorCode(code));
        detail.setDetailMessage(FACTORY.createFaultDetailDetailMessage(message));
        return new FaultDetail_Exception(message, detail);
    }

    private static FaultDetail_Exception unsupported(String operation) {
        return fault("NOT_SUPPORTED", operation + " is not supported by this bridge stand-in.");
    }

    private static MeetingInfo info(Bridge.Meeting meeting) {
        MeetingInfo info = FACTORY.createMeetingInfo();
        info.setUMtgId(meeting.id);
        info.setDialableMtgId(FACTORY.createMeetingInfoDialableMtgId(meeting.dialableId));
        info.setMtgStatus(FACTORY.createMeetingInfoMtgStatus(meeting.status));
        ArrayOfParticipantState participants = FACTORY.createArrayOfParticipantState();
        for (Bridge.Participant p : meeting.participants.values()) {
            ParticipantState state = FACTORY.createParticipantState();
            state.setParticipantId(p.id);
            state.setVoiceDevice(p.device);
            state.setAni(FACTORY.createParticipantStateAni(p.ani));
            state.setName(FACTORY.createParticipantStateName(p.name));
            state.setMuted(p.muted);
            state.setSubMeetingId(p.subMeeting);
            participants.getParticipantState().add(state);
        }
        info.setParticipants(FACTORY.createMeetingInfoParticipants(participants));
        return info;
    }

    @Override
    public String getVersion() {
        return BridgeServer.VERSION;
    }

    @Override
    public MeetingInfo startReservationlessMeeting(String userid, String mtgPassword, String requesterUserId)
            throws FaultDetail_Exception {
        return call(() -> {
            synchronized (bridge) {
                return info(bridge.startReservationless(userid));
            }
        });
    }

    @Override
    public ArrayOfShortMeetingInfo findMeetingList(FindMeetingFilter filter, Integer maxResults, String userId) {
        String dialableId = filter == null || filter.getDialableMeetingId() == null ? null
                : filter.getDialableMeetingId().getValue();
        List<MeetingStatusEnum> statuses = null;
        if (filter != null && filter.getStatusSet() != null && filter.getStatusSet().getValue() != null) {
            ArrayOfMeetingStatusEnum statusSet = filter.getStatusSet().getValue();
            statuses = statusSet.getMeetingStatusEnum();
        }
        ArrayOfShortMeetingInfo list = FACTORY.createArrayOfShortMeetingInfo();
        for (Bridge.Meeting meeting : bridge.findMeetings(dialableId, statuses, maxResults)) {
            ShortMeetingInfo shortInfo = FACTORY.createShortMeetingInfo();
            shortInfo.setUniqueMeetingId(meeting.id);
            shortInfo.setDialableMeetingId(FACTORY.createShortMeetingInfoDialableMeetingId(meeting.dialableId));
            shortInfo.setStatus(FACTORY.createShortMeetingInfoStatus(meeting.status));
            list.getShortMeetingInfo().add(shortInfo);
        }
        return list;
    }

    @Override
    public MeetingInfo getMeetingInfo(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        return call(() -> {
            synchronized (bridge) {
                return info(bridge.meeting(uniqueMeetingId));
            }
        });
    }

    @Override
    public void updateReservationlessFromWaitingRoomToMain(int uniqueMeetingId, String requesterUserId)
            throws FaultDetail_Exception {
        call(() -> {
            bridge.moveToMain(uniqueMeetingId);
            return null;
        });
    }

    @Override
    public void outdialGuest(String requesterUserId, int uniqueMeetingId, String participantName, String callOutNumber)
            throws FaultDetail_Exception {
        call(() -> {
            bridge.outdial(uniqueMeetingId, participantName, callOutNumber);
            return null;
        });
    }

    @Override
    public void muteParticipant(String requesterUserId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        call(() -> {
            bridge.mute(uniqueMeetingId, participantId, true);
            return null;
        });
    }

    @Override
    public void unmuteParticipant(String requesterUserId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        call(() -> {
            bridge.mute(uniqueMeetingId, participantId, false);
            return null;
        });
    }

    @Override
    public void volumeAdjust(String requesterUserId, int uniqueMeetingId, int partId, int volumeDiff) throws FaultDetail_Exception {
        call(() -> {
            bridge.adjustVolume(uniqueMeetingId, partId, volumeDiff);
            return null;
        });
    }

    @Override
    public void moveParticipantToSubmeeting(int uniqueMeetingId, int participantId, int srcSubMeetingId,
            int destSubMeetingId, String requesterUserId) throws FaultDetail_Exception {
        call(() -> {
            bridge.moveToSubMeeting(uniqueMeetingId, participantId, srcSubMeetingId, destSubMeetingId);
            return null;
        });
    }

    @Override
    public void ejectParticipant(String requesterUserId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        call(() -> {
            bridge.eject(uniqueMeetingId, participantId);
            return null;
        });
    }

    @Override
    public void startRecording(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        call(() -> {
            bridge.record(uniqueMeetingId, true);
            return null;
        });
    }

    @Override
    public void stopRecording(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        call(() -> {
            bridge.record(uniqueMeetingId, false);
            return null;
        });
    }

    @Override
    public void endMeeting(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        call(() -> {
            bridge.end(uniqueMeetingId);
            return null;
        });
    }

    @Override
    public void removeParticipantFromFloor(int uniqueMeetingId, int participantId, int floorId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("removeParticipantFromFloor");
    }

    @Override
    public int addParticipantToQnAQueue(int uniqueMeetingId, int participantId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("addParticipantToQnAQueue");
    }

    @Override
    public void updateWaitingRoomCount(String requesterUserid, int uniqueMeetingId, int count) throws FaultDetail_Exception {
        throw unsupported("updateWaitingRoomCount");
    }

    @Override
    public void renameParticipantForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, int partId, String partName) throws FaultDetail_Exception {
        throw unsupported("renameParticipantForParticipant");
    }

    @Override
    public int getParticipantId(String requesterUserId, int uniqueMeetingId, String userId, String partName) throws FaultDetail_Exception {
        throw unsupported("getParticipantId");
    }

    @Override
    public void outdialUser(int uniqueMeetingId, String userId, String callOutNumber) throws FaultDetail_Exception {
        throw unsupported("outdialUser");
    }

    @Override
    public void moveInOutWaitingRoomList(int uniqueMeetingId, ArrayOfInt participantIdList, boolean moveInWaitingRoom, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("moveInOutWaitingRoomList");
    }

    @Override
    public MeetingInfo scheduleRecurringMeeting(String requesterUserId, ScheduleRecurringParams recurringParams, boolean tryBeforeBuy) throws FaultDetail_Exception {
        throw unsupported("scheduleRecurringMeeting");
    }

    @Override
    public void ejectParticipantForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        throw unsupported("ejectParticipantForParticipant");
    }

    @Override
    public MeetingInfo startReservationlessMeetingInWaitingRoom(String mtgPassword, String ownerProfileId, String requesterUserid) throws FaultDetail_Exception {
        throw unsupported("startReservationlessMeetingInWaitingRoom");
    }

    @Override
    public void ejectParticipants(String requesterUserId, int uniqueMeetingId, ArrayOfInt listOfParticipantIds) throws FaultDetail_Exception {
        throw unsupported("ejectParticipants");
    }

    @Override
    public void muteParticipants(String requesterUserId, int uniqueMeetingId, ArrayOfInt listOfParticipantIds) throws FaultDetail_Exception {
        throw unsupported("muteParticipants");
    }

    @Override
    public String generateTransferCallId(String requesterUserId, String userId, int uniqueMtgId) throws FaultDetail_Exception {
        throw unsupported("generateTransferCallId");
    }

    @Override
    public void unmuteAll(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("unmuteAll");
    }

    @Override
    public void cancelRecurringMeeting(String requesterUserId, int uniqueMeetingId, RecurringOptionEnum cancelOption) throws FaultDetail_Exception {
        throw unsupported("cancelRecurringMeeting");
    }

    @Override
    public void setEnabledQnA(int uniqueMeetingId, boolean enable, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("setEnabledQnA");
    }

    @Override
    public void removeInvitees(String requesterUserId, int uniqueMeetingId, ArrayOfInvitee inviteesList) throws FaultDetail_Exception {
        throw unsupported("removeInvitees");
    }

    @Override
    public void unlockMeeting(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("unlockMeeting");
    }

    @Override
    public void unmuteParticipants(String requesterUserId, int uniqueMeetingId, ArrayOfInt listOfParticipantIds) throws FaultDetail_Exception {
        throw unsupported("unmuteParticipants");
    }

    @Override
    public void muteParticipantForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        throw unsupported("muteParticipantForParticipant");
    }

    @Override
    public void muteAll(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("muteAll");
    }

    @Override
    public void lockMeeting(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("lockMeeting");
    }

    @Override
    public void outdialParticipant(String requesterUserId, int uniqueMeetingId, String participantUserId, int participantId, String callOutNumber) throws FaultDetail_Exception {
        throw unsupported("outdialParticipant");
    }

    @Override
    public void outdialUserForParticipant(String requesterUserId, int uniqueMeetingId, String userId, String callOutNumber) throws FaultDetail_Exception {
        throw unsupported("outdialUserForParticipant");
    }

    @Override
    public void cancelMeeting(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("cancelMeeting");
    }

    @Override
    public String generateTransferCallIdForParticipantById(String requesterUserId, int participantId, int uniqueMtgId) throws FaultDetail_Exception {
        throw unsupported("generateTransferCallIdForParticipantById");
    }

    @Override
    public void renameParticipant(String requesterUserId, int uniqueMeetingId, int partId, String partName) throws FaultDetail_Exception {
        throw unsupported("renameParticipant");
    }

    @Override
    public void moveAllListenersInOutWaitingRoom(String requesterUserId, int uniqueMeetingId, boolean moveInWaitingRoom) throws FaultDetail_Exception {
        throw unsupported("moveAllListenersInOutWaitingRoom");
    }

    @Override
    public boolean participantLeftWeb(String requesterUserId, int uniqueMeetingId, int partId) throws FaultDetail_Exception {
        throw unsupported("participantLeftWeb");
    }

    @Override
    public AccessNumbersInfo getAccessNumbers() throws FaultDetail_Exception {
        throw unsupported("getAccessNumbers");
    }

    @Override
    public void unlockMeetingForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("unlockMeetingForParticipant");
    }

    @Override
    public ArrayOfShortMeetingInfoWithInvitees findMeetingWithInviteesList(FindMeetingFilter filter, Integer maxResults, String userId) throws FaultDetail_Exception {
        throw unsupported("findMeetingWithInviteesList");
    }

    @Override
    public void startRecordingForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("startRecordingForParticipant");
    }

    @Override
    public void moveInOutWaitingRoom(int uniqueMeetingId, int participantId, boolean moveInWaitingRoom, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("moveInOutWaitingRoom");
    }

    @Override
    public void unmuteParticipantForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, int participantId) throws FaultDetail_Exception {
        throw unsupported("unmuteParticipantForParticipant");
    }

    @Override
    public void openFloorForDiscussion(int uniqueMeetingId, boolean openFloor, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("openFloorForDiscussion");
    }

    @Override
    public ArrayOfAttendanceInfo findAttendanceList(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("findAttendanceList");
    }

    @Override
    public MeetingInfo getMeetingInfoNoState(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("getMeetingInfoNoState");
    }

    @Override
    public void addInvitees(String requesterUserId, int uniqueMeetingId, ArrayOfInvitee inviteesList) throws FaultDetail_Exception {
        throw unsupported("addInvitees");
    }

    @Override
    public void changeParticipantAbility(int uniqueMeetingId, int participantId, SpeakerAbilityEnum speakingAbility, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("changeParticipantAbility");
    }

    @Override
    public MeetingInfo rescheduleMeeting(String requesterUserId, int uniqueMeetingId, ScheduleParams scheduleParams) throws FaultDetail_Exception {
        throw unsupported("rescheduleMeeting");
    }

    @Override
    public MeetingInfo rescheduleRecurringMeeting(String requesterUserId, int uniqueMeetingId, ScheduleParams recurringParams, RecurringOptionEnum rescheduleOption, boolean tryBeforeBuy) throws FaultDetail_Exception {
        throw unsupported("rescheduleRecurringMeeting");
    }

    @Override
    public boolean participantJoinedToWeb(String requesterUserId, int uniqueMeetingId, int partId) throws FaultDetail_Exception {
        throw unsupported("participantJoinedToWeb");
    }

    @Override
    public MeetingInfo scheduleMeeting(String requesterUserId, ScheduleParams scheduleParams) throws FaultDetail_Exception {
        throw unsupported("scheduleMeeting");
    }

    @Override
    public String generateTransferCallIdForParticipantByName(String requesterUserId, String userId, int uniqueMtgId) throws FaultDetail_Exception {
        throw unsupported("generateTransferCallIdForParticipantByName");
    }

    @Override
    public void moveParticipantsToSubmeeting(int uniqueMeetingId, ArrayOfParticipantState participantsList, int destSubMeetingId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("moveParticipantsToSubmeeting");
    }

    @Override
    public void volumeAdjustForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, int partId, int volumeDiff) throws FaultDetail_Exception {
        throw unsupported("volumeAdjustForParticipant");
    }

    @Override
    public ShortMeetingInfo getShortMeetingInfo(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("getShortMeetingInfo");
    }

    @Override
    public ScheduleParamsForm getScheduleParamsForm(String schedulerUserId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("getScheduleParamsForm");
    }

    @Override
    public int addParticipantToFloor(int uniqueMeetingId, int participantId, int queueId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("addParticipantToFloor");
    }

    @Override
    public void lockMeetingForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("lockMeetingForParticipant");
    }

    @Override
    public MeetingState getMeetingState(String requesterUserId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("getMeetingState");
    }

    @Override
    public int moveParticipantInQnAQueue(int uniqueMeetingId, int participantId, int queueId, QnAMoveEnum moveDirection, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("moveParticipantInQnAQueue");
    }

    @Override
    public ParticipantState getParticipant(String requesterUserId, int uniqueMeetingId, int partId) throws FaultDetail_Exception {
        throw unsupported("getParticipant");
    }

    @Override
    public void removeParticipantFromQnAQueue(int uniqueMeetingId, int participantId, int queueId, String requesterUserId) throws FaultDetail_Exception {
        throw unsupported("removeParticipantFromQnAQueue");
    }

    @Override
    public void outdialParticipantForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId, String participantUserId, int participantId, String callOutNumber) throws FaultDetail_Exception {
        throw unsupported("outdialParticipantForParticipant");
    }

    @Override
    public void stopRecordingForParticipant(String requesterUserId, int requesterParticipantId, int uniqueMeetingId) throws FaultDetail_Exception {
        throw unsupported("stopRecordingForParticipant");
    }

    @Override
    public void moveParticipantToSubmeetingForParticipant(int uniqueMeetingId, int participantId, int srcSubMeetingId, int destSubMeetingId, String requesterUserId, int requesterParticipantId) throws FaultDetail_Exception {
        throw unsupported("moveParticipantToSubmeetingForParticipant");
    }

    @Override
    public ServerTime getServerTime() throws FaultDetail_Exception {
        throw unsupported("getServerTime");
    }
}
