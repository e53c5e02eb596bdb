/*
 * Declares the client-side contract for a remote meeting web service that is called over SOAP
 * through JAX-WS. The operations schedule, reschedule, cancel, end, lock and look up meetings.
 * Others act on participants: mute, eject, rename, call out, move between waiting room and
 * submeetings, manage a Q&A queue and floor, and start or stop recording. Each operation is bound
 * as a wrapped document call whose request and response bean classes are named in its annotations,
 * and each one reports service faults as FaultDetail_Exception. Several operations come in pairs,
 * where the "ForParticipant" form also takes an int requesterParticipantId.
 */
package com.adobe.connect.meetingplace.wsdl_stubs.meetingservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", name = "MeetingServicePortType")
@XmlSeeAlso(ObjectFactory.class)
public interface MeetingServicePortType
{

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param floorId
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "removeParticipantFromFloor", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveParticipantFromFloor")
    @ResponseWrapper(localName = "removeParticipantFromFloorResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveParticipantFromFloorResponse")
    @WebMethod
    public void removeParticipantFromFloor(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "floorId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int floorId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param requesterUserId
     * @return
     *     returns int
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "addParticipantToQnAQueue", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddParticipantToQnAQueue")
    @ResponseWrapper(localName = "addParticipantToQnAQueueResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddParticipantToQnAQueueResponse")
    @WebMethod
    public int addParticipantToQnAQueue(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param srcSubMeetingId
     * @param destSubMeetingId
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveParticipantToSubmeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantToSubmeeting")
    @ResponseWrapper(localName = "moveParticipantToSubmeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantToSubmeetingResponse")
    @WebMethod
    public void moveParticipantToSubmeeting(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "srcSubMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int srcSubMeetingId,
            @WebParam(name = "destSubMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int destSubMeetingId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserid
     * @param uniqueMeetingId
     * @param count
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "updateWaitingRoomCount", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UpdateWaitingRoomCount")
    @ResponseWrapper(localName = "updateWaitingRoomCountResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UpdateWaitingRoomCountResponse")
    @WebMethod
    public void updateWaitingRoomCount(
            @WebParam(name = "requesterUserid", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserid,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "count", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int count)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param partId
     * @param partName
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "renameParticipantForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RenameParticipantForParticipant")
    @ResponseWrapper(localName = "renameParticipantForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RenameParticipantForParticipantResponse")
    @WebMethod
    public void renameParticipantForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId,
            @WebParam(name = "partName", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String partName)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "endMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EndMeeting")
    @ResponseWrapper(localName = "endMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EndMeetingResponse")
    @WebMethod
    public void endMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param userId
     * @param partName
     * @return
     *     returns int
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetParticipantId")
    @ResponseWrapper(localName = "getParticipantIdResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetParticipantIdResponse")
    @WebMethod
    public int getParticipantId(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId,
            @WebParam(name = "partName", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String partName)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param filter
     * @param maxResults
     * @param userId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfShortMeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "findMeetingList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingList")
    @ResponseWrapper(localName = "findMeetingListResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingListResponse")
    @WebMethod
    public ArrayOfShortMeetingInfo findMeetingList(
            @WebParam(name = "filter", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            FindMeetingFilter filter,
            @WebParam(name = "maxResults", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            Integer maxResults,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param userId
     * @param callOutNumber
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "outdialUser", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialUser")
    @ResponseWrapper(localName = "outdialUserResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialUserResponse")
    @WebMethod
    public void outdialUser(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId,
            @WebParam(name = "callOutNumber", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String callOutNumber)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantIdList
     * @param moveInWaitingRoom
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveInOutWaitingRoomList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveInOutWaitingRoomList")
    @ResponseWrapper(localName = "moveInOutWaitingRoomListResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveInOutWaitingRoomListResponse")
    @WebMethod
    public void moveInOutWaitingRoomList(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantIdList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInt participantIdList,
            @WebParam(name = "moveInWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean moveInWaitingRoom,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param recurringParams
     * @param tryBeforeBuy
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "scheduleRecurringMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleRecurringMeeting")
    @ResponseWrapper(localName = "scheduleRecurringMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleRecurringMeetingResponse")
    @WebMethod
    public MeetingInfo scheduleRecurringMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "recurringParams", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ScheduleRecurringParams recurringParams,
            @WebParam(name = "tryBeforeBuy", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean tryBeforeBuy)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "ejectParticipantForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipantForParticipant")
    @ResponseWrapper(localName = "ejectParticipantForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipantForParticipantResponse")
    @WebMethod
    public void ejectParticipantForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param mtgPassword
     * @param ownerProfileId
     * @param requesterUserid
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "startReservationlessMeetingInWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartReservationlessMeetingInWaitingRoom")
    @ResponseWrapper(localName = "startReservationlessMeetingInWaitingRoomResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartReservationlessMeetingInWaitingRoomResponse")
    @WebMethod
    public MeetingInfo startReservationlessMeetingInWaitingRoom(
            @WebParam(name = "mtgPassword", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String mtgPassword,
            @WebParam(name = "ownerProfileId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String ownerProfileId,
            @WebParam(name = "requesterUserid", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserid)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param listOfParticipantIds
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "ejectParticipants", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipants")
    @ResponseWrapper(localName = "ejectParticipantsResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipantsResponse")
    @WebMethod
    public void ejectParticipants(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "listOfParticipantIds", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInt listOfParticipantIds)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param listOfParticipantIds
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "muteParticipants", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipants")
    @ResponseWrapper(localName = "muteParticipantsResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipantsResponse")
    @WebMethod
    public void muteParticipants(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "listOfParticipantIds", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInt listOfParticipantIds)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param userId
     * @param uniqueMtgId
     * @return
     *     returns java.lang.String
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "generateTransferCallId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallId")
    @ResponseWrapper(localName = "generateTransferCallIdResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallIdResponse")
    @WebMethod
    public String generateTransferCallId(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId,
            @WebParam(name = "uniqueMtgId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMtgId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param partId
     * @param volumeDiff
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "volumeAdjust", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.VolumeAdjust")
    @ResponseWrapper(localName = "volumeAdjustResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.VolumeAdjustResponse")
    @WebMethod
    public void volumeAdjust(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId,
            @WebParam(name = "volumeDiff", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int volumeDiff)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unmuteAll", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteAll")
    @ResponseWrapper(localName = "unmuteAllResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteAllResponse")
    @WebMethod
    public void unmuteAll(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param cancelOption
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "cancelRecurringMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.CancelRecurringMeeting")
    @ResponseWrapper(localName = "cancelRecurringMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.CancelRecurringMeetingResponse")
    @WebMethod
    public void cancelRecurringMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "cancelOption", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            RecurringOptionEnum cancelOption)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param enable
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "setEnabledQnA", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.SetEnabledQnA")
    @ResponseWrapper(localName = "setEnabledQnAResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.SetEnabledQnAResponse")
    @WebMethod
    public void setEnabledQnA(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "enable", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean enable,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param inviteesList
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "removeInvitees", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveInvitees")
    @ResponseWrapper(localName = "removeInviteesResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveInviteesResponse")
    @WebMethod
    public void removeInvitees(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "inviteesList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInvitee inviteesList)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unlockMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnlockMeeting")
    @ResponseWrapper(localName = "unlockMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnlockMeetingResponse")
    @WebMethod
    public void unlockMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param listOfParticipantIds
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unmuteParticipants", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipants")
    @ResponseWrapper(localName = "unmuteParticipantsResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipantsResponse")
    @WebMethod
    public void unmuteParticipants(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "listOfParticipantIds", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInt listOfParticipantIds)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "muteParticipantForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipantForParticipant")
    @ResponseWrapper(localName = "muteParticipantForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipantForParticipantResponse")
    @WebMethod
    public void muteParticipantForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "muteAll", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteAll")
    @ResponseWrapper(localName = "muteAllResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteAllResponse")
    @WebMethod
    public void muteAll(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unmuteParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipant")
    @ResponseWrapper(localName = "unmuteParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipantResponse")
    @WebMethod
    public void unmuteParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "lockMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.LockMeeting")
    @ResponseWrapper(localName = "lockMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.LockMeetingResponse")
    @WebMethod
    public void lockMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param participantUserId
     * @param participantId
     * @param callOutNumber
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "outdialParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialParticipant")
    @ResponseWrapper(localName = "outdialParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialParticipantResponse")
    @WebMethod
    public void outdialParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String participantUserId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "callOutNumber", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String callOutNumber)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param userId
     * @param callOutNumber
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "outdialUserForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialUserForParticipant")
    @ResponseWrapper(localName = "outdialUserForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialUserForParticipantResponse")
    @WebMethod
    public void outdialUserForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId,
            @WebParam(name = "callOutNumber", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String callOutNumber)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "cancelMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.CancelMeeting")
    @ResponseWrapper(localName = "cancelMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.CancelMeetingResponse")
    @WebMethod
    public void cancelMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @return
     *     returns java.lang.String
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getVersion", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetVersion")
    @ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetVersionResponse")
    @WebMethod
    public String getVersion()
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param participantId
     * @param uniqueMtgId
     * @return
     *     returns java.lang.String
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "generateTransferCallIdForParticipantById", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallIdForParticipantById")
    @ResponseWrapper(localName = "generateTransferCallIdForParticipantByIdResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallIdForParticipantByIdResponse")
    @WebMethod
    public String generateTransferCallIdForParticipantById(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "uniqueMtgId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMtgId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "ejectParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipant")
    @ResponseWrapper(localName = "ejectParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.EjectParticipantResponse")
    @WebMethod
    public void ejectParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param partId
     * @param partName
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "renameParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RenameParticipant")
    @ResponseWrapper(localName = "renameParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RenameParticipantResponse")
    @WebMethod
    public void renameParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId,
            @WebParam(name = "partName", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String partName)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param moveInWaitingRoom
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveAllListenersInOutWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveAllListenersInOutWaitingRoom")
    @ResponseWrapper(localName = "moveAllListenersInOutWaitingRoomResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveAllListenersInOutWaitingRoomResponse")
    @WebMethod
    public void moveAllListenersInOutWaitingRoom(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "moveInWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean moveInWaitingRoom)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param partId
     * @return
     *     returns boolean
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "participantLeftWeb", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantLeftWeb")
    @ResponseWrapper(localName = "participantLeftWebResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantLeftWebResponse")
    @WebMethod
    public boolean participantLeftWeb(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AccessNumbersInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getAccessNumbers", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetAccessNumbers")
    @ResponseWrapper(localName = "getAccessNumbersResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetAccessNumbersResponse")
    @WebMethod
    public AccessNumbersInfo getAccessNumbers()
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unlockMeetingForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnlockMeetingForParticipant")
    @ResponseWrapper(localName = "unlockMeetingForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnlockMeetingForParticipantResponse")
    @WebMethod
    public void unlockMeetingForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param filter
     * @param maxResults
     * @param userId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfShortMeetingInfoWithInvitees
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "findMeetingWithInviteesList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingWithInviteesList")
    @ResponseWrapper(localName = "findMeetingWithInviteesListResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindMeetingWithInviteesListResponse")
    @WebMethod
    public ArrayOfShortMeetingInfoWithInvitees findMeetingWithInviteesList(
            @WebParam(name = "filter", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            FindMeetingFilter filter,
            @WebParam(name = "maxResults", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            Integer maxResults,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "startRecordingForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartRecordingForParticipant")
    @ResponseWrapper(localName = "startRecordingForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartRecordingForParticipantResponse")
    @WebMethod
    public void startRecordingForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param moveInWaitingRoom
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveInOutWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveInOutWaitingRoom")
    @ResponseWrapper(localName = "moveInOutWaitingRoomResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveInOutWaitingRoomResponse")
    @WebMethod
    public void moveInOutWaitingRoom(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "moveInWaitingRoom", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean moveInWaitingRoom,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "unmuteParticipantForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipantForParticipant")
    @ResponseWrapper(localName = "unmuteParticipantForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UnmuteParticipantForParticipantResponse")
    @WebMethod
    public void unmuteParticipantForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param openFloor
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "openFloorForDiscussion", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OpenFloorForDiscussion")
    @ResponseWrapper(localName = "openFloorForDiscussionResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OpenFloorForDiscussionResponse")
    @WebMethod
    public void openFloorForDiscussion(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "openFloor", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean openFloor,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ArrayOfAttendanceInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "findAttendanceList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindAttendanceList")
    @ResponseWrapper(localName = "findAttendanceListResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.FindAttendanceListResponse")
    @WebMethod
    public ArrayOfAttendanceInfo findAttendanceList(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param participantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "muteParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipant")
    @ResponseWrapper(localName = "muteParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MuteParticipantResponse")
    @WebMethod
    public void muteParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getMeetingInfoNoState", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingInfoNoState")
    @ResponseWrapper(localName = "getMeetingInfoNoStateResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingInfoNoStateResponse")
    @WebMethod
    public MeetingInfo getMeetingInfoNoState(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param inviteesList
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "addInvitees", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddInvitees")
    @ResponseWrapper(localName = "addInviteesResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddInviteesResponse")
    @WebMethod
    public void addInvitees(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "inviteesList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfInvitee inviteesList)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param speakingAbility
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "changeParticipantAbility", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ChangeParticipantAbility")
    @ResponseWrapper(localName = "changeParticipantAbilityResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ChangeParticipantAbilityResponse")
    @WebMethod
    public void changeParticipantAbility(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "speakingAbility", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            SpeakerAbilityEnum speakingAbility,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "startRecording", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartRecording")
    @ResponseWrapper(localName = "startRecordingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartRecordingResponse")
    @WebMethod
    public void startRecording(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param scheduleParams
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "rescheduleMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RescheduleMeeting")
    @ResponseWrapper(localName = "rescheduleMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RescheduleMeetingResponse")
    @WebMethod
    public MeetingInfo rescheduleMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "scheduleParams", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ScheduleParams scheduleParams)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param recurringParams
     * @param rescheduleOption
     * @param tryBeforeBuy
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "rescheduleRecurringMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RescheduleRecurringMeeting")
    @ResponseWrapper(localName = "rescheduleRecurringMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RescheduleRecurringMeetingResponse")
    @WebMethod
    public MeetingInfo rescheduleRecurringMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "recurringParams", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ScheduleParams recurringParams,
            @WebParam(name = "rescheduleOption", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            RecurringOptionEnum rescheduleOption,
            @WebParam(name = "tryBeforeBuy", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            boolean tryBeforeBuy)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param partId
     * @return
     *     returns boolean
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "participantJoinedToWeb", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantJoinedToWeb")
    @ResponseWrapper(localName = "participantJoinedToWebResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantJoinedToWebResponse")
    @WebMethod
    public boolean participantJoinedToWeb(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param scheduleParams
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "scheduleMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleMeeting")
    @ResponseWrapper(localName = "scheduleMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleMeetingResponse")
    @WebMethod
    public MeetingInfo scheduleMeeting(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "scheduleParams", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ScheduleParams scheduleParams)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param userId
     * @param uniqueMtgId
     * @return
     *     returns java.lang.String
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "generateTransferCallIdForParticipantByName", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallIdForParticipantByName")
    @ResponseWrapper(localName = "generateTransferCallIdForParticipantByNameResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GenerateTransferCallIdForParticipantByNameResponse")
    @WebMethod
    public String generateTransferCallIdForParticipantByName(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "userId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userId,
            @WebParam(name = "uniqueMtgId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMtgId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantsList
     * @param destSubMeetingId
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveParticipantsToSubmeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantsToSubmeeting")
    @ResponseWrapper(localName = "moveParticipantsToSubmeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantsToSubmeetingResponse")
    @WebMethod
    public void moveParticipantsToSubmeeting(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantsList", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            ArrayOfParticipantState participantsList,
            @WebParam(name = "destSubMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int destSubMeetingId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param partId
     * @param volumeDiff
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "volumeAdjustForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.VolumeAdjustForParticipant")
    @ResponseWrapper(localName = "volumeAdjustForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.VolumeAdjustForParticipantResponse")
    @WebMethod
    public void volumeAdjustForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId,
            @WebParam(name = "volumeDiff", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int volumeDiff)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ShortMeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getShortMeetingInfo", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetShortMeetingInfo")
    @ResponseWrapper(localName = "getShortMeetingInfoResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetShortMeetingInfoResponse")
    @WebMethod
    public ShortMeetingInfo getShortMeetingInfo(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param schedulerUserId
     * @param requesterUserId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ScheduleParamsForm
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getScheduleParamsForm", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetScheduleParamsForm")
    @ResponseWrapper(localName = "getScheduleParamsFormResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetScheduleParamsFormResponse")
    @WebMethod
    public ScheduleParamsForm getScheduleParamsForm(
            @WebParam(name = "schedulerUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String schedulerUserId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param queueId
     * @param requesterUserId
     * @return
     *     returns int
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "addParticipantToFloor", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddParticipantToFloor")
    @ResponseWrapper(localName = "addParticipantToFloorResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.AddParticipantToFloorResponse")
    @WebMethod
    public int addParticipantToFloor(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "queueId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int queueId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param userid
     * @param mtgPassword
     * @param requesterUserId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "startReservationlessMeeting", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartReservationlessMeeting")
    @ResponseWrapper(localName = "startReservationlessMeetingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StartReservationlessMeetingResponse")
    @WebMethod
    public MeetingInfo startReservationlessMeeting(
            @WebParam(name = "userid", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String userid,
            @WebParam(name = "mtgPassword", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String mtgPassword,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param participantName
     * @param callOutNumber
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "outdialGuest", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialGuest")
    @ResponseWrapper(localName = "outdialGuestResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialGuestResponse")
    @WebMethod
    public void outdialGuest(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantName", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String participantName,
            @WebParam(name = "callOutNumber", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String callOutNumber)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "lockMeetingForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.LockMeetingForParticipant")
    @ResponseWrapper(localName = "lockMeetingForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.LockMeetingForParticipantResponse")
    @WebMethod
    public void lockMeetingForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingState
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getMeetingState", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingState")
    @ResponseWrapper(localName = "getMeetingStateResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingStateResponse")
    @WebMethod
    public MeetingState getMeetingState(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "updateReservationlessFromWaitingRoomToMain", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UpdateReservationlessFromWaitingRoomToMain")
    @ResponseWrapper(localName = "updateReservationlessFromWaitingRoomToMainResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.UpdateReservationlessFromWaitingRoomToMainResponse")
    @WebMethod
    public void updateReservationlessFromWaitingRoomToMain(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param queueId
     * @param moveDirection
     * @param requesterUserId
     * @return
     *     returns int
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "moveParticipantInQnAQueue", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantInQnAQueue")
    @ResponseWrapper(localName = "moveParticipantInQnAQueueResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantInQnAQueueResponse")
    @WebMethod
    public int moveParticipantInQnAQueue(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "queueId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int queueId,
            @WebParam(name = "moveDirection", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            QnAMoveEnum moveDirection,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @param partId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ParticipantState
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetParticipant")
    @ResponseWrapper(localName = "getParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetParticipantResponse")
    @WebMethod
    public ParticipantState getParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "partId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int partId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param queueId
     * @param requesterUserId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "removeParticipantFromQnAQueue", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveParticipantFromQnAQueue")
    @ResponseWrapper(localName = "removeParticipantFromQnAQueueResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.RemoveParticipantFromQnAQueueResponse")
    @WebMethod
    public void removeParticipantFromQnAQueue(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "queueId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int queueId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @param participantUserId
     * @param participantId
     * @param callOutNumber
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "outdialParticipantForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialParticipantForParticipant")
    @ResponseWrapper(localName = "outdialParticipantForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.OutdialParticipantForParticipantResponse")
    @WebMethod
    public void outdialParticipantForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String participantUserId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "callOutNumber", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String callOutNumber)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MeetingInfo
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getMeetingInfo", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingInfo")
    @ResponseWrapper(localName = "getMeetingInfoResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetMeetingInfoResponse")
    @WebMethod
    public MeetingInfo getMeetingInfo(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "stopRecording", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StopRecording")
    @ResponseWrapper(localName = "stopRecordingResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StopRecordingResponse")
    @WebMethod
    public void stopRecording(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param requesterUserId
     * @param requesterParticipantId
     * @param uniqueMeetingId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "stopRecordingForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StopRecordingForParticipant")
    @ResponseWrapper(localName = "stopRecordingForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.StopRecordingForParticipantResponse")
    @WebMethod
    public void stopRecordingForParticipant(
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId,
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @param uniqueMeetingId
     * @param participantId
     * @param srcSubMeetingId
     * @param destSubMeetingId
     * @param requesterUserId
     * @param requesterParticipantId
     * @throws FaultDetail_Exception
     */
    @RequestWrapper(localName = "moveParticipantToSubmeetingForParticipant", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantToSubmeetingForParticipant")
    @ResponseWrapper(localName = "moveParticipantToSubmeetingForParticipantResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.MoveParticipantToSubmeetingForParticipantResponse")
    @WebMethod
    public void moveParticipantToSubmeetingForParticipant(
            @WebParam(name = "uniqueMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int uniqueMeetingId,
            @WebParam(name = "participantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int participantId,
            @WebParam(name = "srcSubMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int srcSubMeetingId,
            @WebParam(name = "destSubMeetingId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int destSubMeetingId,
            @WebParam(name = "requesterUserId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            String requesterUserId,
            @WebParam(name = "requesterParticipantId", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
            int requesterParticipantId)
        throws FaultDetail_Exception
    ;

    /**
     * 
     * @return
     *     returns com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.ServerTime
     * @throws FaultDetail_Exception
     */
    @WebResult(name = "out", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService")
    @RequestWrapper(localName = "getServerTime", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetServerTime")
    @ResponseWrapper(localName = "getServerTimeResponse", targetNamespace = "http://mpe.cisco.com/webservices/services/MeetingService", className = "com.adobe.connect.meetingplace.wsdl_stubs.meetingservice.GetServerTimeResponse")
    @WebMethod
    public ServerTime getServerTime()
        throws FaultDetail_Exception
    ;

}
