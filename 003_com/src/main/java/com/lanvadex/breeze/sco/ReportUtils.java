/*
 * Collects engagement data for a meeting session or event and writes it out as JDOM XML: weblinks,
 * file downloads and shares, Q&A, polls, breakout rooms, quizzes, minute-by-minute attendance,
 * layout changes and recordings. The work runs in two phases. The create and set methods query
 * rows through the data-access classes and fill caller-owned maps, keyed by principal id for
 * registered users and by session id for guests. The add methods then read those maps and append
 * elements under a summary or per-user element. Each query picks a session-scoped or sco-scoped
 * variant from the request's asset id, the isEventReport flag and whether the constructor matched
 * the asset to a session event.
 */
package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASUrlWrapper;
import com.google.common.hash.Hashing;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.AssetResponse;
import com.lanvadex.breeze.model.AssetUserQuestions;
import com.lanvadex.breeze.model.PodInteractionDetail;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.TranscriptInteraction;
import com.lanvadex.breeze.model.UserDownloadContent;
import com.lanvadex.breeze.model.WebLink;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves a single request. The breakout details it stores and the session-event
 * lookup made at construction are reused by later calls on the same instance.
 */
public class ReportUtils {
	private static final Logger logger = LogManager.getLogger(ReportUtils.class);

    /**
     * Request context, passed to every data-access call and used to dispatch the sco-contents,
     * sco-info and report-recording-views actions.
     */
    private final Context m_ctx;
    /**
     * The incoming request. Whether it carries Asset.ID, and its optional isEventReport flag,
     * decide which query each create method runs.
     */
    private final ActionRequest m_req;
    /**
     * Pattern with milliseconds and an ISO offset (XXX). setAttendanceArray parses both start
     * times with it, so both strings must carry an offset such as +05:30 or Z, or nothing is
     * counted.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set by createBreakoutReport from the breakoutdetails JSON of each row it reads, so it ends
     * up holding the last row's object. It stays null until then, which makes the breakout getters
     * return 0.
     */
    private JSONObject breakoutDetails;

    /**
     * True only when the constructor found an event row with a non-null sco id for the request's
     * asset id. Several methods then query by that event sco instead of the sco passed in.
     */
    private boolean isSessionEvent = false;
    /**
     * Event row returned for the request's asset id. Methods substitute it for their scoInfo
     * argument while isSessionEvent is true.
     */
    private Row sessionEventSco;

    /**
     * Looks up whether the asset in the request belongs to an event, so later methods can switch
     * to event-sco queries. A failed lookup is only logged, and the instance is built as a plain,
     * non-event report.
     */
    public ReportUtils(Context ctx, ActionRequest req){
        m_ctx = ctx;
        m_req = req;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        try{

            // Without an asset id there is no session to resolve, so isSessionEvent stays false
            // and every method falls through to sco-level queries.
            if(req.contains(Asset.ID)){
                sessionEventSco = ReportingDAL.getEventByMeetingSession(ctx, req.getId(Asset.ID));
                // A row alone is not enough. The flag is set only when the row also carries a sco
                // id, because later calls read Sco.ID from this row.
                if(sessionEventSco != null && sessionEventSco.getString(Sco.ID) != null){
                    isSessionEvent = true;
                }
            }

        }catch(Exception ex){
            // Logged at info level and swallowed, so a lookup failure quietly leaves the report in
            // non-event mode instead of failing construction.
            logger.info("Exception in fetching session event : {}", ex.getMessage());
        }
    }

	/**
	 * Fills totalWeblinks with every URL shared in the session or sco, keyed by URL, and records
	 * guest clicks on the matching guest's container in usersList. Both collections are owned by
	 * the caller and are read later by addUserWeblinkReport and addEventEngagementDetails. Any
	 * exception, such as a malformed JSON payload, stops processing at that row and is only
	 * logged, so entries added before the failure remain.
	 */
	public void setTotalWeblinks(Row scoInfo, Map<String,JSONObject> totalWeblinks, Map<Long,UserInformationContainer> usersList) {
		try {
		    Rows weblinks = null;

            // A session report with an asset id reads that session's weblink interactions. Event
            // reports and requests without an asset id read all interactions of the sco.
            if (m_req.contains(Asset.ID) && !isEventReport()) {
                weblinks = ReportingDAL.getSessionWeblinkInteractions(m_ctx, m_req.getId(Asset.ID));
            } else {
                weblinks = ReportingDAL.getWeblinkInteractions(m_ctx, scoInfo.getId(Sco.ID));
            }
			Iterator<Row> it = weblinks.iterator();
			while (it.hasNext()) {
				Row row = it.next();
				// Each row carries a JSON document in weblinkdata. It may hold a urls array for
				// shared links, a guestWeblinks array for guest clicks, both, or neither.
				JSONObject webLinkData = new JSONObject(row.getString("weblinkdata"));
				if(webLinkData.has("urls")) {
					JSONArray urls = webLinkData.getJSONArray("urls");

					for (int i = 0; i < urls.length(); i++) {
						JSONObject jsonObject = urls.getJSONObject(i);
						String link = jsonObject.getString("url");
						// Keyed by URL, so a link shared in several rows keeps the JSON object
						// from the last row seen.
						totalWeblinks.put(link,jsonObject);
					}
				}

				if(webLinkData.has("guestWeblinks")) {
					JSONArray guestUrls = webLinkData.getJSONArray("guestWeblinks");

					for (int i = 0; i < guestUrls.length(); i++) {
						JSONObject jsonObj = guestUrls.getJSONObject(i);
						// Guests are identified by session id, which arrives as a string and is
						// parsed to a long to match the usersList keys. A non-numeric value throws
						// and ends the whole method via the outer catch.
						long userID = Long.parseLong(jsonObj.getString("sessionId"));
						String url = jsonObj.getString(WebLink.WEBLINK_URL);
						String time = jsonObj.getString("timeStamp");
						// Clicks by guests that are not in usersList are dropped.
						if(usersList.containsKey(userID)) {
							usersList.get(userID).addWeblink(url);
							usersList.get(userID).addWeblinkTime(url,time);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error setting weblinks " + ex.getMessage());
		}
	}

	/**
	 * Adds each registered user's weblink clicks and click times to that user's container. Rows
	 * without a user id are skipped here, because guest clicks are recorded by setTotalWeblinks.
	 * Unlike setTotalWeblinks, query failures propagate to the caller.
	 */
	public void createWeblinksReport(Row scoInfo, Map<Long,UserInformationContainer> usersList) throws Exception {
		Rows weblinks;
        // The session-level query is used only for a plain session report. A session that belongs
        // to an event, or an explicit event report, takes the sco-level query.
        if (m_req.contains(Asset.ID) && !isSessionEvent && !isEventReport()) {
            weblinks = ReportingDAL.getSessionWeblinksReport(m_ctx, m_req, scoInfo);
        } else {
            if (isSessionEvent) {
                // For a session event the query runs against the event's sco rather than the one
                // passed in. The reassignment is local to this call.
                scoInfo = sessionEventSco;
            }
            weblinks = ReportingDAL.getWeblinksReport(m_ctx, m_req, scoInfo);
        }
		// An empty result is normal and only logged, leaving usersList untouched.
		if(weblinks == null || weblinks.rowCount() == 0){
			logger.info("There is no weblinks for this sco : "+scoInfo.getString(Sco.ID));
			return;
        }

		Iterator<Row> it = weblinks.iterator();
		while (it.hasNext()) {
			Row weblink = it.next();
			// Both checks are needed: the column may be absent from the row or present with a null
			// value.
			if(weblink.contains(WebLink.USER_ID) && !(weblink.isNull(WebLink.USER_ID))){
				long userID = weblink.getLong(WebLink.USER_ID);
				String url = weblink.getString(WebLink.WEBLINK_URL);
				String time = weblink.getString(WebLink.DATE_MODIFIED);

				// A click is attached only when the user is already in usersList. Containers are
				// never created here.
				if(usersList.containsKey(userID)) {
					usersList.get(userID).addWeblink(url);
					usersList.get(userID).addWeblinkTime(url,time);
				}
			}
		}
	}

	/**
	 * Records which files each user or guest downloaded, and when, on that user's container in
	 * usersList. Query errors propagate to the caller.
	 */
	public void createFileDownloadReport(Row scoInfo, Map<Long,UserInformationContainer> usersList) throws Exception {
		Rows filesDownloaded;
		// Session reports query downloads for the request's asset id. Event reports and requests
		// without an asset id use the sco-level download report.
		if (m_req.contains(Asset.ID) && !isEventReport()) {
			filesDownloaded = ReportingDAL.getSessionFileDownloads(m_ctx, scoInfo, m_req.getId(Asset.ID));
		} else {
			filesDownloaded = ReportingDAL.getFileDownloadReport(m_ctx, m_req, scoInfo);
		}
		if(filesDownloaded == null || filesDownloaded.rowCount() == 0){
			logger.info("There is no filesDownloaded for this sco : "+scoInfo.getString(Sco.ID));
			return;
		}

		Iterator<Row> it = filesDownloaded.iterator();
		while (it.hasNext()) {
			Row fileDownloaded = it.next();
			String filename = fileDownloaded.getString(UserDownloadContent.CONTENT_NAME);
			String dateCreated = fileDownloaded.getString(UserDownloadContent.DATE_CREATED);
			// Stays 0 when the row has neither a principal id nor a session id. Such rows are
			// recorded only if usersList happens to contain key 0.
			long userID = 0;
			if(fileDownloaded.contains(Principal.ID) && !(fileDownloaded.isNull(Principal.ID))){
				userID = fileDownloaded.getLong(Principal.ID);
			}
			else if (fileDownloaded.contains(Transcript.SESSION_ID) && !(fileDownloaded.isNull(Transcript.SESSION_ID))){
				userID = fileDownloaded.getLong(Transcript.SESSION_ID);
			}

			// Downloads are keyed by file name on the container, so the time stored for a file a
			// user downloads twice depends on addFileDownloadTime.
			if(usersList.containsKey(userID)) {
				usersList.get(userID).addFiledownloaded(filename);
				usersList.get(userID).addFileDownloadTime(filename,dateCreated);
			}
		}
	}

    /**
     * Builds fileShareReport, which maps file name to a map of user id string to share time, and
     * appends every shared file name to totalFiles. addUserFileDownloadReport later prefers these
     * times over download times. Any exception, including a row whose JSON lacks a files array,
     * stops processing and is only logged.
     */
    public void createFileShareReport(Row scoInfo,Map<String, HashMap<String, String>> fileShareReport, Vector<String> totalFiles){
        try{
            Rows filesDownloaded = null;
            // Session reports read the file interactions of the request's asset. Otherwise the
            // interactions of the whole sco are read.
            if (m_req.contains(Asset.ID) && !isEventReport()) {
                filesDownloaded = ReportingDAL.getSessionFileInteractions(m_ctx, m_req.getId(Asset.ID));
            } else {
                filesDownloaded = ReportingDAL.getFileShareInteractions(m_ctx, scoInfo.getId(Sco.ID));
            }
            Iterator<Row> it = filesDownloaded.iterator();
            while (it.hasNext()) {
                Row row = it.next();
                // getJSONArray throws when files is missing, which aborts the remaining rows
                // through the outer catch.
                JSONObject fileShareDataJson = new JSONObject(row.getString("filesharedata"));
                JSONArray fileArray = fileShareDataJson.getJSONArray("files");
                for (int i = 0; i < fileArray.length(); i++) {
                    JSONObject jsonObject = fileArray.getJSONObject(i);
                    String fileName = jsonObject.getString("name");
                    // The name is added once per appearance, so a file shared in two rows appears
                    // twice in totalFiles.
                    totalFiles.add(fileName);
                    HashMap<String, String> userMap;
                    if (jsonObject.has("users")) {
                        JSONArray userArray = jsonObject.getJSONArray("users");
                        for (int j = 0; j < userArray.length(); j++) {
                            JSONObject fileUserJson = userArray.getJSONObject(j);

                            // Reuses the file's existing user map so that users from several rows
                            // accumulate under one file name. A repeated user id keeps the latest
                            // time.
                            if (fileShareReport.containsKey(fileName)) {
                                userMap = fileShareReport.get(fileName);
                            } else {
                                userMap = new HashMap<>();
                            }
                            userMap.put(fileUserJson.getString("userId"), fileUserJson.getString("time"));
                            fileShareReport.put(fileName, userMap);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("Error creating file share report from pod_interaction_detail " + ex.getMessage());
        }
    }

    /**
     * Attaches each asked question, with its answer, answer id and times, to the asker's container
     * and returns the raw question rows. createQAndAEngagementReport needs those rows for its
     * detail lookup. Returns null or empty rows unchanged when there is no Q&A.
     */
    public Rows createQAndAReport(Row scoInfo, Map<Long,UserInformationContainer>  usersList) throws Exception {

        Rows qAndAQuestionsAsked;
        // Session reports use the session Q&A query keyed by asset id. Otherwise the Q&A pod
        // questions of the sco are read.
        if (m_req.contains(Asset.ID) && !isEventReport()) {
            qAndAQuestionsAsked = ReportingDAL.getSessionQnA(m_ctx, m_req.getId(Asset.ID));
        } else {
            qAndAQuestionsAsked = ReportingDAL.getQandAPodQuestions(m_ctx, m_req, scoInfo);
        }
        // The empty or null result is returned, not replaced, so callers must check for null
        // themselves.
        if(qAndAQuestionsAsked == null || qAndAQuestionsAsked.rowCount() == 0){
            logger.info("There is no QnA for this sco : "+scoInfo.getString(Sco.ID));
            return qAndAQuestionsAsked;
        }

        Iterator<Row> it = qAndAQuestionsAsked.iterator();
        while (it.hasNext()) {
            Row qAndAQuestion = it.next();
            // Each row gets its own try, so one malformed row is logged and skipped without losing
            // the rest.
            try{
                long qId = qAndAQuestion.getLong(AssetUserQuestions.ID);
                String question = qAndAQuestion.getString("question");
                String answer = qAndAQuestion.getString("answer");
                long answerId = 0;
                // A null answerid means an unanswered question. answerId then stays 0 instead of
                // getLong failing on the null.
                if(qAndAQuestion.getString("answerid") != null)
                    answerId = qAndAQuestion.getLong("answerid");
                String questionTime = qAndAQuestion.getString("questiontime");
                String answerTime = qAndAQuestion.getString("answertime");
                long userID = 0;

                // Askers are matched by principal id first and by session id for guests. A row
                // with neither falls to key 0.
                if(qAndAQuestion.contains(Principal.ID) && !(qAndAQuestion.isNull(Principal.ID))){
                    userID = qAndAQuestion.getLong(Principal.ID);
                }
                else if (qAndAQuestion.contains(Transcript.SESSION_ID) && !(qAndAQuestion.isNull(Transcript.SESSION_ID))){
                    userID = qAndAQuestion.getLong(Transcript.SESSION_ID);
                }
                if(usersList.containsKey(userID)) {
                    usersList.get(userID).addQandAQuestion(qId, question, answer, answerId, questionTime, answerTime);
                }
            }
            catch(Exception ex){
                logger.error("Exception thrown when generating QnA report: " + ex.getMessage());
            }
        }

        // Returns every row, including rows whose asker was not in usersList, so the detail lookup
        // covers all questions.
        return qAndAQuestionsAsked;
    }

    /**
     * Runs createQAndAReport, which fills usersList as a side effect, and then loads per-question
     * interaction details into qnaTimeReport keyed by question id. addUserQnAData reads that map
     * for question times and host responses. Every failure, including those from
     * createQAndAReport, is logged and swallowed.
     */
    public void createQAndAEngagementReport(Row scoInfo, Map<Long,UserInformationContainer>  usersList, Map<Long,JSONObject> qnaTimeReport){
        try{
            Rows questions = createQAndAReport(scoInfo, usersList);
            if(questions == null || questions.rowCount() == 0){
                logger.info("There is no QnA for this sco : "+scoInfo.getString(Sco.ID));
                return;
            }

            // The detail query must target the event's sco when the session belongs to an event.
            // The question rows passed alongside stay the same.
            if(isSessionEvent){
                scoInfo = sessionEventSco;
            }

            Rows qAndAQuestionsDetail = ReportingDAL.getQnAInteractionDetails(m_ctx, scoInfo.getId(Sco.ID), questions);

            Iterator<Row> it = qAndAQuestionsDetail.iterator();
            while (it.hasNext()) {
                Row qAndAQuestion = it.next();
                Long questionId = qAndAQuestion.getLong(PodInteractionDetail.ID);
                // Rows without a qnadetail column add nothing, so addUserQnAData skips time and
                // answer output for those questions.
                if(qAndAQuestion.contains("qnadetail")) {
                    JSONObject qnaJson = new JSONObject(qAndAQuestion.getString("qnadetail"));
                    qnaTimeReport.put(questionId,qnaJson);
                }
            }
        }
        catch(Exception ex){
            logger.error("Error fetching qna engagement report : " + ex.getMessage());
        }

    }

    /**
     * Builds the poll descriptors first and then records each respondent's raw response per poll
     * question on their container. addUserPollData later decodes those responses into option text.
     * Returns early, leaving usersList unchanged, when there are no polls.
     */
    public void createPollReport(Row scoInfo, Map<Long,UserInformationContainer>  usersList, Map<Long,Map<String,String>> pollQuestions, Vector<Long> pollOrder, Map<Long,Vector<String>> pollOptions) throws Exception {
        // Must run first. It fills pollOrder, pollQuestions and pollOptions, and the session-mode
        // response query takes the poll rows it returns.
        Rows polls = createPollQuestionDescriptor(scoInfo, pollOrder, pollQuestions, pollOptions);
        if(polls == null || polls.rowCount() == 0){
            logger.info("createPollReport : there is no poll for sco : "+scoInfo.getString(Sco.ID));
            return;
        }
        Rows pollResponses;
        // In session mode responses are fetched for exactly the poll questions just found.
        // Otherwise all poll responses of the sco are read.
        if (m_req.contains(Asset.ID) && !isEventReport()) {
            pollResponses = ReportingDAL.getQuizUserResponse(m_ctx, polls);
        } else {
            pollResponses = ReportingDAL.getPollResponses(m_ctx, m_req, scoInfo);
        }

        Iterator<Row> it = pollResponses.iterator();
        while (it.hasNext()) {
            Row pollResponse = it.next();
            long principalId;
            // A missing or null principal id means a guest, whose response is keyed by session id.
            // If that column is also null, getLong throws and the method fails.
            if(pollResponse.contains(Principal.ID) && pollResponse.getString(Principal.ID) != null) {
                principalId = pollResponse.getLong(Principal.ID);
            } else {
                principalId = pollResponse.getLong(Transcript.SESSION_ID);
            }
            long pollQuestionId = pollResponse.getLong("interaction-id");
            String response = pollResponse.getString("response");
            // The response string is stored as it comes, for example a brace-wrapped list of
            // response ids for choice polls. Decoding happens in addUserPollData.
            if(usersList.containsKey(principalId))
                usersList.get(principalId).addRsponse(pollQuestionId,response);
        }
    }


    /**
     * Loads the poll questions and their possible answers. For each question id, pollQuestions
     * gets a map holding "description", "type" and, when known, "pollTime", plus one entry per
     * response id mapping to its option text. pollOrder records question ids in query order, and
     * pollOptions lists option texts per question. Returns the question rows, or null or empty
     * when there are no polls.
     */
    public Rows createPollQuestionDescriptor(Row scoInfo, Vector<Long> pollOrder, Map<Long,Map<String,String>> pollQuestions, Map<Long,Vector<String>> pollOptions) throws Exception{
        Rows pollCount;
        // Session reports use the asset's poll questions. Otherwise the sco's poll count query
        // supplies the rows.
        if (m_req.contains(Asset.ID) && !isEventReport()) {
            pollCount = ReportingDAL.getSessionPollQuestions(m_ctx, m_req.getId(Asset.ID));
        } else {
            pollCount = ScoDAL.getPollCount(m_ctx, m_req, scoInfo);
        }
        if(pollCount == null || pollCount.rowCount() == 0){
            logger.info("there is no poll for sco : "+scoInfo.getString(Sco.ID));
            return pollCount;
        }

        Iterator<Row> it = pollCount.iterator();
        while (it.hasNext()) {
            Row pollQuestion = it.next();
            long questionID = pollQuestion.getLong("interaction-id");

            // A question map is created once and reused, so values from a later row with the same
            // id overwrite earlier keys.
            if(!pollQuestions.containsKey(questionID)){
                pollQuestions.put(questionID,new HashMap<>());
            }
            try {
                // For a session event the poll time is looked up under the event sco. This also
                // changes scoInfo for the possible-responses query further down.
                if(isSessionEvent){
                    scoInfo = sessionEventSco;
                }
                // The poll time is optional. A failed lookup or a row without polltime leaves
                // "pollTime" unset, and addPollData then writes an empty pollTime element.
                Row pollTimeRow = ReportingDAL.getPollActiveTime(m_ctx, scoInfo.getId(Sco.ID), pollQuestion.getId("interaction-id"));
                if(pollTimeRow.contains("polltime")) {
                    pollQuestions.get(questionID).put("pollTime", pollTimeRow.getString("polltime"));
                }
            }
            catch(Exception e){
                logger.info("No pollTime for this poll InteractionId : "+ questionID);
            }
            // Response ids and these fixed keys share one map. A response id would collide only if
            // it equalled "description", "type" or "pollTime".
            pollQuestions.get(questionID).put("description",pollQuestion.getString("description"));
            pollQuestions.get(questionID).put("type",pollQuestion.getString("interaction-type"));
            pollOrder.add(questionID);
        }

        // Session reports fetch answers for the poll rows just loaded. Otherwise all possible
        // responses of the sco are read, using the event sco when one was substituted above.
        Rows possiblePollResponses;
        if (m_req.contains(Asset.ID) && !isEventReport()) {
            possiblePollResponses = ReportingDAL.getQuizQuestionAnswers(m_ctx, pollCount);
        } else {
            possiblePollResponses = ScoDAL.getAllPossiblePollResponses(m_ctx, m_req, scoInfo);
        }

        Iterator<Row> itr = possiblePollResponses.iterator();
        while (itr.hasNext()) {
            Row possiblePollResponse = itr.next();
            long questionID = possiblePollResponse.getLong("interaction-id");
            String responseID = possiblePollResponse.getString("response");
            String response = possiblePollResponse.getString("description");
            // Options for a question not among the loaded polls still go into pollOptions, but get
            // no id-to-text entry.
            if(pollQuestions.containsKey(questionID)){
                pollQuestions.get(questionID).put(responseID,response);
            }

            if(pollOptions == null){
                pollOptions = new HashMap<>();
            }

            // pollOptions keeps option texts in query order. addPollData lists them as returned,
            // without matching them to response ids.
            if(!pollOptions.containsKey(questionID)){
                pollOptions.put(questionID, new Vector<>());
            }
            pollOptions.get(questionID).add(response);
        }

        return pollCount;
    }

    /**
     * For each breakout room in the stored breakout details, appends the room name to the
     * container of each registered user and guest listed in it. Also stores the details object
     * read from the rows for getBreakoutCount and getBreakoutDuration. JSON errors and query
     * errors propagate.
     */
    public void createBreakoutReport(Row scoInfo, Map<Long, UserInformationContainer> usersList) throws Exception {
        Rows breakoutData;
        // Breakouts of a plain session are read by asset id. Any session event, or a request
        // without an asset id, reads the breakouts of the (event) sco. isEventReport is not
        // consulted here.
        if (m_req.contains(Asset.ID) && !isSessionEvent) {
            breakoutData = ReportingDAL.getBreakoutInteractionsForSession(m_ctx, m_req.getId(Asset.ID));
        } else {
            if (isSessionEvent) {
                scoInfo = sessionEventSco;
            }
            breakoutData = ReportingDAL.getBreakoutInteractions(m_ctx, scoInfo.getId(Sco.ID));
        }

        Iterator<Row> it = breakoutData.iterator();
        while (it.hasNext()) {
            Row entry = it.next();
            // Overwritten per row, so the getters report the count and duration from the last row
            // processed.
            breakoutDetails = new JSONObject(entry.getString("breakoutdetails"));
            JSONObject breakouts = breakoutDetails.getJSONObject("breakouts");

            Iterator<String> keys = breakouts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject breakout = breakouts.getJSONObject(key);
                String roomName = breakout.getString("name");

                // Both users and guests arrays must be present. getJSONArray throws on a missing
                // key and the exception leaves this method.
                JSONArray registeredUsers = breakout.getJSONArray("users");
                for (int i = 0; i < registeredUsers.length(); i++) {
                    Long breakoutUser = registeredUsers.getLong(i);
                    if(usersList.containsKey(breakoutUser)) {
                        usersList.get(breakoutUser).addBreakoutRoom(roomName);
                    }
                }

                // Guest ids come from the same long space as usersList keys, that is session ids,
                // so the same containsKey check serves both arrays.
                JSONArray guestUsers = breakout.getJSONArray("guests");
                for (int i = 0; i < guestUsers.length(); i++) {
                    Long breakoutUser = guestUsers.getLong(i);
                    if(usersList.containsKey(breakoutUser)) {
                        usersList.get(breakoutUser).addBreakoutRoom(roomName);
                    }
                }

            }
        }
    }

    /**
     * Must be called after createBreakoutReport, otherwise 0 is returned. Reads the count field of
     * the stored details and throws if that field is missing.
     */
    public Integer getBreakoutCount() throws Exception {
        if(breakoutDetails == null){
            return 0;
        }
        return breakoutDetails.getInt("count");
    }
    /**
     * Same precondition as getBreakoutCount. Returns the durationMs field as a long, or 0 when no
     * details are stored.
     */
    public Long getBreakoutDuration() throws Exception {
        if(breakoutDetails==null){
            return 0L;
        }

        return breakoutDetails.getLong("durationMs");
    }

    /**
     * Builds one QuizData per quiz in five ordered passes: quiz rows, questions, answer options,
     * leaderboard rows and then per-user responses. Each pass looks up quizzes and questions
     * created by an earlier one, so the order must be kept. Each user's responses are added to
     * their container in userList. With an asset id every responder counts. Otherwise only
     * attendees who are not in hostList do. Any exception is logged and ends the build, leaving
     * quizDataMap partly filled.
     */
    public void createQuizReport(Row scoInfo, Map<Long, UserInformationContainer> userList,  Map<Long, QuizData> quizDataMap,  Map<Long, UserInformationContainer> hostList) throws Exception {
        try{
            Rows quizRows;
            // With an asset id, only the quizzes of that session are listed. isEventReport is not
            // consulted here.
            if (m_req.contains(Asset.ID)) {
                quizRows = ReportingDAL.getSessionQuizList(m_ctx, scoInfo.getId(Sco.ID), m_req.getId(Asset.ID));
            } else {
                // Event mode collects the session assets whose time falls between 15 minutes
                // before the sco's date-begin and its date-end. For a begin of 10:00 the window
                // opens at 09:45.
                Rows assetIds = ScoDAL.getSeminarSessionAssetIds(m_ctx, scoInfo.getId(Sco.ID),
                        DateUtils.addMinutes(scoInfo.getDate("date-begin"),-15), scoInfo.getDate("date-end"));
                quizRows = ReportingDAL.getEventQuizList(m_ctx,scoInfo.getId(Sco.ID), assetIds);
            }
            if(quizRows == null || quizRows.rowCount() == 0){
                logger.info("No quiz data is there for an event : "+scoInfo.getString(Sco.ID));
                return;
            }

            Iterator<Row> iterator = quizRows.iterator();
            while(iterator.hasNext()){
                Row quizRow = iterator.next();
                QuizData quizData = new QuizData();
                long quizId = quizRow.getLong(AssetInteraction.ID);
                quizData.setQuizId(quizId);
                quizData.setQuizName(quizRow.getString(AssetInteraction.DESCRIPTION));
                quizData.setTimed(quizRow.getBoolean("istimed"));


                // getQuizDateinUserTimeZone returns an empty string when no conversion is needed
                // or possible. The raw database date is then kept.
                String startime = getQuizDateinUserTimeZone(m_ctx, quizRow.getString("startdate"), quizRow.getId(AssetInteraction.ID));
                if(TextUtil.isBlankOrNull(startime)){
                    startime = quizRow.getString("startdate");
                }
                quizData.setStartDate(startime);
                String endDate = getQuizDateinUserTimeZone(m_ctx, quizRow.getString("enddate"), quizRow.getId(AssetInteraction.ID));
                if(TextUtil.isBlankOrNull(endDate)){
                    endDate = quizRow.getString("enddate");
                }
                quizData.setEndDate(endDate);
                // The duration is set only when the column exists and is non-null, so untimed
                // quizzes keep the QuizData default.
                if(quizRow.contains("timedduration")){
                    if(quizRow.getString("timedduration")!= null)
                        quizData.setTimedQuizDuration(quizRow.getLong("timedduration"));
                }

                quizDataMap.put(quizId,quizData);
            }

            // Questions are linked to their quiz through SOURCE_INTERACTION_ID. A question whose
            // quiz is missing from quizDataMap causes a NullPointerException that ends the whole
            // build.
            Rows quizQuestions = ReportingDAL.getQuizQuestions(m_ctx,quizRows);
            Iterator<Row> quesIterator = quizQuestions.iterator();
            while(quesIterator.hasNext()){
                Row questionRow = quesIterator.next();
                long quizId = questionRow.getLong(AssetInteraction.SOURCE_INTERACTION_ID);
                QuizData quizData = quizDataMap.get(quizId);

                long questionId = questionRow.getLong(AssetInteraction.ID);
                String interactionType = questionRow.getString(AssetInteraction.TYPE);

                // An existing Question object is reused when the id repeats, so its fields are
                // refreshed rather than duplicated.
                QuizData.Question question = quizData.getQuestion(questionId);
                if(question == null){
                    question = quizData.createQuestion();
                }
                question.setQuestionId(questionId);
                question.setType(interactionType);
                question.setDescription(questionRow.getString("question"));
                quizData.addQuestion(questionId, question);
                // The count grows by one for every question row read.
                int numQuestions = quizData.getNumQuestions() +1;
                quizData.setNumQuestions(numQuestions);
            }

            // Option rows carry both the quiz id and the question id, so each option is attached
            // to the Question already created for it above.
            Rows quizQuestionsAnswers = ReportingDAL.getQuizQuestionAnswers(m_ctx, quizQuestions);
            Iterator<Row> questionIterator = quizQuestionsAnswers.iterator();
            while(questionIterator.hasNext()){
                Row questionRow = questionIterator.next();
                long quizId = questionRow.getLong(AssetInteraction.SOURCE_INTERACTION_ID);
                QuizData quizData = quizDataMap.get(quizId);
                long questionId = questionRow.getLong(AssetInteraction.ID);
                String optionText = questionRow.getString(AssetResponse.DESCRIPTION);
                long optionNumber = questionRow.getLong(AssetResponse.RESPONSE);
                boolean isCorrectAnswer = questionRow.getBoolean(AssetResponse.NATIVE_QUIZ_CORRECT_ANSWER);
                QuizData.Question question = quizData.getQuestion(questionId);

                QuizData.Option option = quizData.createOption();
                option.setOptionNumber((int)optionNumber);
                option.setOptionText(optionText);
                option.setCorrectAnswer(isCorrectAnswer);

                question.addOptions(option);
                quizData.addQuestion(questionId,question);

            }

            // One leaderboard row per participant and quiz. Each row supplies that participant's
            // score and their correct, incorrect and attempt counts.
            Rows quizLeaderBoard = ReportingDAL.getQuizLeaderBoardDetail(m_ctx, quizRows);
            Iterator<Row> leaderboardIterator = quizLeaderBoard.iterator();
            while(leaderboardIterator.hasNext()){
                Row leaderboardRow = leaderboardIterator.next();
                long score = leaderboardRow.getLong("quiz-score");
                long correct = leaderboardRow.getLong("correct");
                long incorrect = leaderboardRow.getLong("incorrect");
                long attempt = leaderboardRow.getLong("attempt");
                long quizId = leaderboardRow.getLong(AssetInteraction.SOURCE_INTERACTION_ID);

                QuizData quizData = quizDataMap.get(quizId);
                String quizStartDate = quizData.getStartDate();
                QuizData.LeaderBoard leaderboard = quizData.getLeaderBoard();
                Long id = null;
                // Registered users are identified by principal id. Guests fall back to session id,
                // matching the keys used in userList and hostList.
                if(leaderboardRow.contains(Principal.ID) && leaderboardRow.getString(Principal.ID) != null){
                    id = leaderboardRow.getLong(Principal.ID);
                }
                else{
                    id = leaderboardRow.getLong(Transcript.SESSION_ID);
                }

                QuizData.DashBoard dashBoard = leaderboard.getUserDashBoard(id);
                if(dashBoard==null){
                    // The first row for a participant wins. In event mode a dashboard is created
                    // only for someone who attended and is not a host. With an asset id everyone
                    // listed gets one.
                    if(m_req.contains(Asset.ID) || (!hostList.containsKey(id) && userList.containsKey(id) && userList.get(id).isAttended())) {
                        dashBoard = leaderboard.createDashBoard();
                        dashBoard.setScore(score);
                        dashBoard.setCorrect(correct);
                        dashBoard.setIncorrect(incorrect);
                        dashBoard.setAttempts(attempt);
                        dashBoard.setPrincipalId(String.valueOf(id));
                        if(userList.containsKey(id)) {
                            String firstName = userList.get(id).getUserProperty("first-name");
                            String lastName = userList.get(id).getUserProperty("last-name");
                            String name = "";

                            if (firstName != null) {
                                name = firstName;
                            }
                            if (lastName != null) {
                                name += " " + lastName;
                            }
                            dashBoard.setName(name);
                        }
                        // Participants counts every dashboard and submissions only those with at
                        // least one attempt. Example: three dashboards, two with attempts, gives
                        // participants 3 and submissions 2.
                        if(attempt > 0){
                            quizData.setSubmissions(quizData.getSubmissions() +1);
                            quizData.setParticipants(quizData.getParticipants() +1);
                            dashBoard.setStatus("completed");
                        }
                        else{
                            dashBoard.setStatus("not-attempted");
                            quizData.setParticipants(quizData.getParticipants() +1);
                        }
                        // Recomputed after every dashboard, so it always equals participants minus
                        // submissions, which is 1 in the example above.
                        quizData.setNoAttempts(quizData.getParticipants()-quizData.getSubmissions());
                        leaderboard.addDashboard(id,dashBoard);
                        quizData.setLeaderBoard(leaderboard);
                    }
                }
            }

            // Responses are read per question of the loaded quizzes. They drive the correct,
            // incorrect and attempt tallies and the time totals.
            Rows userQuizResponses =  ReportingDAL.getQuizUserResponse(m_ctx, quizQuestions);
            Iterator<Row> userResponseIterator = userQuizResponses.iterator();
            while(userResponseIterator.hasNext()){
                Row userResponse = userResponseIterator.next();
                if(userResponse.contains(Principal.ID) && userResponse.getString(Principal.ID) != null){
                    long principalId = userResponse.getLong(Principal.ID);
                    // The exclusion only applies in event mode and only to responses with a
                    // principal id. Guest responses, without one, are always counted.
                    if(!m_req.contains(Asset.ID) && (hostList.containsKey(principalId) || !userList.containsKey(principalId) || !userList.get(principalId).isAttended())){
                        continue;
                   }
                }
                String quizId = userResponse.getString(AssetInteraction.SOURCE_INTERACTION_ID);
                QuizData quizData = quizDataMap.get(Long.parseLong(quizId));
                String interactionId = userResponse.getString(AssetInteraction.ID);
                QuizData.Question question = quizData.getQuestion(Long.parseLong(interactionId));
                String interactionType = userResponse.getString(AssetInteraction.TYPE);
                String response = userResponse.getString(TranscriptInteraction.RESPONSE);
                String endDate = userResponse.getString(TranscriptInteraction.DATE_MODIFIED);


                // Example: response "B" with score 0 gives attempt 1, correct 0 and incorrect 1. A
                // null response gives 0 for all three.
                int attempt  = (response!= null)? 1 : 0;
                int score = (int)userResponse.getLong(TranscriptInteraction.SCORE);
                int correct  = (attempt == 1 && score == 1)? 1 : 0;
                int incorrect = (attempt == 1 && correct == 0) ? 1 : 0;
                String quizStartDate = quizData.getStartDate();
                // Time taken is measured from the quiz start to the response's modification time,
                // so it includes any wait before the user began.
                long timeDiffMillies = getQuizTimeTaken(quizStartDate, endDate);

                // Time is accumulated only for actual responses. The attempt and correctness
                // tallies below are added in every case, but stay 0 for a null response.
                if(response != null) {
                    long totalTimeSpentOnQuiz = quizData.getTotalTimeSpent() + timeDiffMillies;
                    quizData.setTotalTimeSpent(totalTimeSpentOnQuiz);
                    long totalTimeSpentOnQuestion = question.getTotalTimeSpent() + timeDiffMillies;
                    question.setTotalTimeSpent(totalTimeSpentOnQuestion);
                }

                int quizCorrectAnswer = quizData.getTotalCorrectAnswer() +correct;
                quizData.setTotalCorrectAnswer(quizCorrectAnswer);

                int totalAnswer = quizData.getTotalAnswer() + attempt;
                quizData.setTotalAnswer(totalAnswer);

                int questionCorrectAnswer = question.getCorrect() + correct;
                question.setCorrect(questionCorrectAnswer);

                int quesIncorrectAnswer = question.getIncorrect() + incorrect;
                question.setIncorrect(quesIncorrectAnswer);

                int quesAttempt = question.getAttempts() + attempt;
                question.setAttempts(quesAttempt);
                // Only non-blank responses are copied to the user's container. The map keys become
                // the element names written by addUserQuizReport.
                if(!TextUtil.isBlankOrNull(response)){
                    long principalId;
                    if(userResponse.contains(Principal.ID) && userResponse.getString(Principal.ID) != null){
                        principalId = userResponse.getLong(Principal.ID);
                    }
                    else{
                        principalId = userResponse.getLong(Transcript.SESSION_ID);
                    }
                    if(userList.containsKey(principalId)){
                        HashMap<String, String> userResponseMap = new HashMap<>();
                        userResponseMap.put("quizId",quizId);
                        userResponseMap.put("questionId",interactionId);
                        userResponseMap.put("type", getQuizTypeTextFromType(interactionType));
                        userResponseMap.put("response", response);
                        userResponseMap.put("score",String.valueOf(score));
                        userResponseMap.put("timeTaken",String.valueOf(timeDiffMillies));
                        // totalParticipants rises by one per response row, so a user answering the
                        // same question twice is counted twice.
                        int totalParticipants = question.getTotalParticipants();
                        userList.get(principalId).addUserQuizResponse(userResponseMap);
                        totalParticipants++;
                        QuizData.DashBoard dashBoard = quizData.getLeaderBoard().getUserDashBoard(principalId);
                        // Only dashboards marked completed accumulate time. Users who were counted
                        // as not-attempted keep their initial timeTaken.
                        if(dashBoard != null && dashBoard.getStatus().equalsIgnoreCase("completed")){
                            dashBoard.setTimeTaken(dashBoard.getTimeTaken() + timeDiffMillies);
                        }
                        question.setTotalParticipants(totalParticipants);
                    }
                }
            }

        }
        catch(Exception ex){
            logger.error("Exception in generating quiz report : "+ ex.getMessage());
        }

    }

    /**
     * Converts a quiz date from the quiz's stored time zone to the account's zone through
     * DateUtil. It returns an empty string when the two zones match, when no zone is stored, or
     * when anything fails. Callers treat the empty string as a signal to keep the original value.
     */
    private String getQuizDateinUserTimeZone(Context ctx, String date, Id quizId) throws Exception {
        try {
            TimeZone timeZone = AclManager.getTimeZone(ctx, quizId);
            String zoneID = timeZone.getID();
            String userZoneId = ctx.getTimezone().getID();
            // When the zones already agree no conversion is done, and the empty result makes the
            // caller reuse the raw date.
            if (zoneID.equals(userZoneId)) {
                return "";
            }
            // No zone designator in the pattern, so the date string is parsed and re-formatted in
            // the JVM default zone. The output keeps the same shape as the input.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date startTime = format.parse(date);
            return format.format(DateUtil.getDateCalculatedByAccountTimeZone(ctx, startTime, timeZone));
        }
        catch (StatusException.NoData nde){
            logger.info("no time zome saved for quiz : "+  quizId.getDatabaseId());
            return "";
        }
        catch(Exception ex){
            logger.info("Exception is getting quiztime in usertimezone : " + ex.getMessage());
            return "";
        }

    }

    /**
     * Returns the absolute difference in milliseconds between two dates in
     * yyyy-MM-dd'T'HH:mm:ss.SSS form, or 0 if either fails to parse. Example: 10:00:00.000 and
     * 10:02:30.500 give 150500.
     */
    private static long getQuizTimeTaken(String startDate, String endDate){
        long timeDiffMillies = 0;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date startTime = format.parse(startDate);
            Date endTime = format.parse(endDate);
            // Math.abs makes the result independent of argument order, so an end before the start
            // still yields a positive duration.
            timeDiffMillies = Math.abs(endTime.getTime() - startTime.getTime());
        }
        catch(Exception ex){
            logger.error("Exception in date parsing : "+ex.getMessage());
        }
        return timeDiffMillies;
    }

    /**
     * Maps an interaction type to the label used in quiz XML and user response maps. Unknown types
     * give an empty string.
     */
    private String getQuizTypeTextFromType(String quizType){
        if(quizType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE)){
            return "multiple-choice";
        }else if(quizType.equalsIgnoreCase(AssetInteraction.TYPE_MULTIPLE_ANSWER)){
            return "multiple-answer";
        }else if(quizType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED)){
            return "short-answer";
        }else if(quizType.equalsIgnoreCase(AssetInteraction.TYPE_FILL_IN)){
            return "fill-in-the-blank";
        }
        else if(quizType.equalsIgnoreCase(AssetInteraction.TYPE_TRUE_FALSE)){
            return "true-or-false";
        }
        else{
            return "";
        }

    }

    /**
     * Writes one quiz element per QuizData into a quizzes element appended to summary. Each quiz
     * element holds the quiz metadata, its questions with options and tallies, the leaderboard
     * dashboards and the aggregate statistics. The derived values, such as average times and class
     * accuracy, are read from QuizData getters. The maps must already have been filled by
     * createQuizReport.
     */
    public void addQuizToSummary(Element summary,  Map<Long, QuizData> quizDataMap) throws Exception{
        Element quizzes = new Element("quizzes");

        Iterator<Map.Entry<Long, QuizData>> quizIterator = quizDataMap.entrySet().iterator();
        while(quizIterator.hasNext()){
            Map.Entry quizEntry = quizIterator.next();
            QuizData quizData = (QuizData) quizEntry.getValue();
            Element quizElement = new Element("quiz");
            Element quizId = new Element("quizId");
            quizId.addContent(String.valueOf(quizData.getQuizId()));
            quizElement.addContent(quizId);

            Element quizName = new Element("quizName");
            quizName.addContent(String.valueOf(quizData.getQuizName()));
            quizElement.addContent(quizName);

            Element startDate = new Element("startDate");
            startDate.addContent(quizData.getStartDate());
            quizElement.addContent(startDate);

            Element endDate = new Element("endDate");
            endDate.addContent(quizData.getEndDate());
            quizElement.addContent(endDate);

            Element isTimed = new Element("isTimed");
            isTimed.addContent(String.valueOf(quizData.isTimed()));
            quizElement.addContent(isTimed);

            // The duration element is written only for timed quizzes.
            if(quizData.isTimed()){
                Element timedDuration = new Element("duration");
                timedDuration.addContent(String.valueOf(quizData.getTimedQuizDuration()));
                quizElement.addContent(timedDuration);
            }

            Element numQuestionElement = new Element("numQuestion");
            numQuestionElement.addContent(String.valueOf(quizData.getNumQuestions()));
            quizElement.addContent(numQuestionElement);

            // Each question becomes a questionList element. The order follows the iteration order
            // of the map QuizData returns.
            Map<Long, QuizData.Question> questions = quizData.getQuestionMap();
            Iterator<Map.Entry<Long, QuizData.Question>> questionIterator = questions.entrySet().iterator();
            while(questionIterator.hasNext()){
                Map.Entry<Long, QuizData.Question> questionEntry = questionIterator.next();
                QuizData.Question question = questionEntry.getValue();

                Element questionElement = new Element("questionList");
                Element interactionIdElement = new Element("interactionId");
                interactionIdElement.addContent(String.valueOf(question.getQuestionId()));
                questionElement.addContent(interactionIdElement);

                Element quizTypeElement = new Element("quizType");
                quizTypeElement.addContent(getQuizTypeTextFromType(question.getType()));
                questionElement.addContent(quizTypeElement);

                Element questionTextElement = new Element("question");
                questionTextElement.addContent(question.getDescription());
                questionElement.addContent(questionTextElement);

                Element avgTimeTakenElement = new Element("avgTimeTaken");
                avgTimeTakenElement.addContent(String.valueOf(question.getAvgTimeTaken()));
                questionElement.addContent(avgTimeTakenElement);

                Vector<QuizData.Option> options = question.getOptions();
                Iterator<QuizData.Option> optionIterator = options.iterator();
                while(optionIterator.hasNext()){
                    QuizData.Option option = optionIterator.next();
                    Element optionsElement = new Element("options");

                    Element optionNumberElement = new Element("optionNumber");
                    optionNumberElement.addContent(String.valueOf(option.getOptionNumber()));
                    optionsElement.addContent(optionNumberElement);

                    Element optionTextElement  = new Element("optionText");
                    optionTextElement.addContent(option.getOptionText());
                    optionsElement.addContent(optionTextElement);

                    Element isAnswerElement = new Element("isAnswer");
                    isAnswerElement.addContent(String.valueOf(option.isCorrectAnswer()));
                    optionsElement.addContent(isAnswerElement);

                    questionElement.addContent(optionsElement);
                }
                Element correctElement = new Element("correct");
                correctElement.addContent(String.valueOf(question.getCorrect()));
                questionElement.addContent(correctElement);

                Element incorrectElement = new Element("incorrect");
                incorrectElement.addContent(String.valueOf(question.getIncorrect()));
                questionElement.addContent(incorrectElement);

                Element attemptElement = new Element("attempts");
                attemptElement.addContent(String.valueOf(question.getAttempts()));
                questionElement.addContent(attemptElement);
                quizElement.addContent(questionElement);
            }

            // Dashboards appear in the order given by the leaderboard's getDashboard.
            QuizData.LeaderBoard leaderboard = quizData.getLeaderBoard();
            Element leaderboardElement = new Element("leaderboard");
            for(QuizData.DashBoard dashboard :leaderboard.getDashboard()){
                Element dashboardElement = new Element("dashboard");
                Element scoreElement = new Element("score");
                scoreElement.addContent(String.valueOf(dashboard.getScore()));
                dashboardElement.addContent(scoreElement);

                Element correctElement = new Element("correct");
                correctElement.addContent(String.valueOf(dashboard.getCorrect()));
                dashboardElement.addContent(correctElement);

                Element incorrectElement = new Element("incorrect");
                incorrectElement.addContent(String.valueOf(dashboard.getIncorrect()));
                dashboardElement.addContent(incorrectElement);

                Element attemptsElement = new Element("attempted");
                attemptsElement.addContent(String.valueOf(dashboard.getAttempts()));
                dashboardElement.addContent(attemptsElement);

                Element timeTakenElement = new Element("timeTaken");
                timeTakenElement.addContent(String.valueOf(dashboard.getTimeTaken()));
                dashboardElement.addContent(timeTakenElement);

                Element idElement = new Element("id");
                idElement.addContent(dashboard.getPrincipalId());
                dashboardElement.addContent(idElement);

                Element statusElement = new Element("status");
                statusElement.addContent(String.valueOf(dashboard.getStatus()));
                dashboardElement.addContent(statusElement);

                Element nameElement = new Element("name");
                nameElement.addContent(String.valueOf(dashboard.getName()));
                dashboardElement.addContent(nameElement);

                leaderboardElement.addContent(dashboardElement);
            }
            quizElement.addContent(leaderboardElement);

            // These totals come from the participant, submission and answer counters updated
            // during createQuizReport.
            Element averageClassAccuracy = new Element("averageClassAccuracy");
            averageClassAccuracy.addContent(String.valueOf(quizData.getAverageClassAccuracy()));
            quizElement.addContent(averageClassAccuracy);

            Element noAttempts = new Element("noAttempts");
            noAttempts.addContent(String.valueOf(quizData.getNoAttempts()));
            quizElement.addContent(noAttempts);

            Element submission = new Element("submission");
            submission.addContent(String.valueOf(quizData.getSubmissions()));
            quizElement.addContent(submission);

            Element participants = new Element("participants");
            participants.addContent(String.valueOf(quizData.getParticipants()));
            quizElement.addContent(participants);

            Element averageTimeSpentPerQuestion = new Element("averageTimeSpentPerQuestion");
            averageTimeSpentPerQuestion.addContent(String.valueOf(quizData.getAverageTimeSpentPerQuestion()));
            quizElement.addContent(averageTimeSpentPerQuestion);

            quizzes.addContent(quizElement);
        }

        summary.addContent(quizzes);
    }

    /**
     * Writes a polls element with one poll element per id in pollOrder, so output follows the
     * order of the question query. Each poll carries its id, question text, type label, poll time
     * and, except for open-ended polls, the option texts from pollOptions. pollQuestions must hold
     * an entry with a type for every id in pollOrder.
     */
    public void addPollData(Element summary, Map<Long,Map<String,String>> pollQuestions, Vector<Long> pollOrder, Map<Long,Vector<String>> pollOptions) {
        Iterator<Long> pollOrderIter = pollOrder.iterator();
        Element polls = new Element("polls");
        while (pollOrderIter.hasNext()) {
            Long questionId = pollOrderIter.next();

            Element pollsSummaryElement = new Element("poll");

            Element pollId = new Element("id");
            pollId.addContent(String.valueOf(questionId));
            pollsSummaryElement.addContent(pollId);

            Element questionElement = new Element("question");
            // The per-question map was built by createPollQuestionDescriptor. Its fixed keys sit
            // beside the response-id keys.
            String questext = pollQuestions.get(questionId).get("description");
            questionElement.addContent(questext);
            pollsSummaryElement.addContent(questionElement);

            String pollType = pollQuestions.get(questionId).get("type");
            String pollTypeText = getTextFromPollType(pollType);

            Element pollTypeElement = new Element("type");
            pollTypeElement.addContent(pollTypeText);
            pollsSummaryElement.addContent(pollTypeElement);

            Element pollTimeElement = new Element("pollTime");
            String pollTime = pollQuestions.get(questionId).get("pollTime");
            pollTimeElement.addContent(pollTime);
            pollsSummaryElement.addContent(pollTimeElement);

            // Open-ended (short answer) polls have no fixed options, so their options element is
            // left out entirely.
            if (!pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED)) {
                Element optionsElement = new Element("options");
                Vector<String> pollOptionValues = pollOptions.get(questionId);
                if (pollOptionValues != null && pollOptionValues.size() > 0) {
                    for (String optionStr : pollOptionValues) {
                        Element optionElement = new Element("option");
                        optionElement.addContent(optionStr);
                        optionsElement.addContent(optionElement);
                    }
                }
                pollsSummaryElement.addContent(optionsElement);
            }
            polls.addContent(pollsSummaryElement);
        }
        summary.addContent(polls);
    }

    /**
     * Appends one poll element per poll this user answered, following pollOrder. The entry's
     * container holds raw responses from createPollReport. Open-ended answers are written as is.
     * Choice and multiple-answer responses are split into response ids, and each id is replaced by
     * its option text.
     */
    public void addUserPollData(Map<Long,Map<String,String>> pollQuestions, Vector<Long> pollOrder, Map.Entry<Long, UserInformationContainer> entry, Element user) {

        Iterator<Long> pollOrderIter = pollOrder.iterator();
        Element polls = new Element("polls");
        while (pollOrderIter.hasNext()) {
            Long questionId = pollOrderIter.next();
            // Polls the user did not answer produce no element at all.
            String pollResponse = entry.getValue().getResponse(questionId);
            if (pollResponse != null) {
                Element userPoll = new Element("poll");

                Element pollId = new Element("id");
                pollId.addContent(String.valueOf(questionId));
                userPoll.addContent(pollId);

                Element poll = new Element("poll");
                Element question = new Element("question");
                String questext = pollQuestions.get(questionId).get("description");
                poll.addContent(question);

                String pollType = pollQuestions.get(questionId).get("type");
                Element type = new Element("type");
                String pollTypeText = getTextFromPollType(pollType);
                type.addContent(pollTypeText);
                poll.addContent(type);

                // Open-ended responses are free text and are written verbatim as a single
                // responses element.
                if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED)) {
                    Element responses = new Element("responses");
                    responses.addContent(pollResponse);
                    userPoll.addContent(responses);
                } else if (pollType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE) || pollType.equalsIgnoreCase(AssetInteraction.TYPE_MULTIPLE_ANSWER)) {

                    String userResponses = pollResponse;
                    // Splits on runs of braces, spaces and commas. Example: "{1,3}" gives "", "1"
                    // and "3". The empty first token is skipped below.
                    String delims = "[{ },]+";
                    String[] responseIDArray = userResponses.split(delims);
                    for (int ctr = 0; ctr < responseIDArray.length; ctr++) {
                        String responseId = responseIDArray[ctr];
                        if (responseId.length() > 0) {
                            // Each id is looked up in the poll's map of response id to option text
                            // filled by createPollQuestionDescriptor.
                            String responseString = pollQuestions.get(questionId).get(responseId);
                            if (responseString.length() > 0) {
                                Element responses = new Element("responses");
                                responses.addContent(responseString);

                                userPoll.addContent(responses);

                            }
                        }
                    }
                }
                polls.addContent(userPoll);
            }
        }
        user.addContent(polls);
    }

    /**
     * Writes a qnas element listing every question in qaQuestions, with id and description. Time,
     * answered flag and host answers are added only for questions that have an entry in
     * qnaTimeReport. Answers are written only when the responder is in hostPresenterList. Returns
     * questionsAnswered plus the number of answered questions seen, so callers can accumulate the
     * total across calls.
     */
    public int addUserQnAData(Map<Long,UserInformationContainer> hostPresenterList, Map<Long,QandAQuestionContainer>  qaQuestions, Map<Long,JSONObject> qnaTimeReport, int questionsAnswered, Element user) throws Exception {

        Element qAndA = new Element("qnas");
        Element answers = new Element("answers");
        for (Map.Entry<Long, QandAQuestionContainer> qaEntry : qaQuestions.entrySet()) {
            Element question = new Element("question");

            Element questionId = new Element("id");
            String quesID = String.valueOf(qaEntry.getKey());
            questionId.addContent(quesID);
            QandAQuestionContainer questionContainer = qaEntry.getValue();
            String questionDescription = questionContainer.getQuestion();
            Element questionDesc = new Element("description");
            questionDesc.addContent(questionDescription);


            question.addContent(questionId);
            question.addContent(questionDesc);
            // Questions without interaction details get only id and description, and do not count
            // toward questionsAnswered.
            if(qnaTimeReport.containsKey(Long.parseLong(quesID))) {
                JSONObject qnaJsonObject = qnaTimeReport.get(Long.parseLong(quesID));

                Element questionTimeElement = new Element("time");
                String questionTime = "";
                // The detail JSON's questionTime wins. The container's stored question time is the
                // fallback.
                if (qnaJsonObject.has("questionTime")) {
                    questionTime = qnaJsonObject.getString("questionTime");
                } else {
                    questionTime = questionContainer.getQuestionTime();
                }
                questionTimeElement.addContent(questionTime);
                question.addContent(questionTimeElement);

                Element isAnswered = new Element("isAnswered");
                // Answered means the container holds at least one answer, regardless of who gave
                // it or whether a host answer is written below.
                if (questionContainer.getAnswers().size() > 0) {
                    questionsAnswered++;
                    isAnswered.addContent("true");
                } else {
                    isAnswered.addContent("false");
                }
                question.addContent(isAnswered);


                if (qnaJsonObject.has("responses")) {
                    JSONArray answersJsonArray = qnaJsonObject.getJSONArray("responses");
                    for (int i = 0; i < answersJsonArray.length(); i++) {
                        JSONObject answerJsonObj = answersJsonArray.getJSONObject(i);
                        if (answerJsonObj.has("userId")) {
                            Long hostId = Long.parseLong(answerJsonObj.getString("userId"));
                            // The responder's id is parsed from a string. A non-numeric value
                            // throws, and the exception propagates out of this method.
                            if (hostPresenterList.containsKey(hostId)) {
                                Element qAnswers = new Element("answers");
                                Element answer = new Element("answer");
                                answer.addContent(answerJsonObj.getString("answer"));
                                qAnswers.addContent(answer);

                                Element userID = new Element("userId");
                                userID.addContent(answerJsonObj.getString("userId"));
                                qAnswers.addContent(userID);

                                Element isPrivate = new Element("isPrivate");
                                isPrivate.addContent(answerJsonObj.getString("isPrivate"));
                                qAnswers.addContent(isPrivate);


                                Element name = new Element("name");
                                name.addContent(hostPresenterList.get(hostId).getUserProperty("name"));
                                qAnswers.addContent(name);

                                Element hostLogin = new Element("login");
                                hostLogin.addContent(hostPresenterList.get(hostId).getUserProperty("login"));
                                qAnswers.addContent(hostLogin);

                                Element time = new Element("time");
                                String answerTime = "";
                                // The response time in the detail JSON wins. Otherwise the
                                // container is asked for the time by responseId, which throws if
                                // responseId is absent.
                                if (answerJsonObj.has("responseTime")) {
                                    answerTime = answerJsonObj.getString("responseTime");
                                } else {
                                    answerTime = questionContainer.getAnswerTime(answerJsonObj.getLong("responseId"));
                                }
                                time.addContent(answerTime);
                                qAnswers.addContent(time);


                                question.addContent(qAnswers);
                            }
                        }
                    }
                }
            }

            qAndA.addContent(question);

        }

        user.addContent(qAndA);


        // The incoming count plus the answered questions found here. Start from 0 on the first
        // call.
        return questionsAnswered;
    }

    /**
     * Writes a hostList element containing id and name for each entry whose role property is
     * exactly "Host". Presenters and other roles in the same map are skipped.
     */
    public void addHostListToSummary(Element summary,  Map<Long,UserInformationContainer> hostPresenterList) {
        Element userList = new Element("hostList");
        for (Map.Entry<Long, UserInformationContainer> entry : hostPresenterList.entrySet()) {

            String role = entry.getValue().getUserProperty("role");
            // Objects.equals tolerates a null role, which is skipped like any role other than
            // "Host".
            if (!Objects.equals(role, "Host"))
                continue;
            Element user = new Element("user");

            Element id = new Element("id");
            id.addContent(String.valueOf(entry.getKey()));
            user.addContent(id);

            Element name = new Element("name");
            name.addContent(entry.getValue().getUserProperty("name"));
            user.addContent(name);

            userList.addContent(user);
        }

        summary.addContent(userList);
    }

    /**
     * Marks the minutes a user was present in a per-minute attendance histogram whose index 0 is
     * the session start. Both start times must match dateFormat. A parse failure is logged and
     * leaves the array unchanged.
     */
    public void setAttendanceArray(String userStartTime,int userDuration, String sessionStartTime, int[] attendanceArray) {
    	try {
			Date userDate = dateFormat.parse(userStartTime);
			long userStartMillis = userDate.getTime();

			Date eventDate = dateFormat.parse(sessionStartTime);
			long eventStartMillis = eventDate.getTime();

			// Whole minutes from session start to user start, cut down by integer division.
			// Example: a user joining at 10:05:40 for a 10:00:00 session gives 5.
			int startMin = Math.round((userStartMillis - eventStartMillis) / 1000 / 60);
			int attendanceDur = startMin + userDuration;
            // Users who joined before the session start begin at bucket 0. Example: joining 5
            // minutes early with a duration of 20 gives startMin -5 and attendanceDur 15, so
            // buckets 0 to 15 are marked.
            if(startMin <= 0)
                startMin = 0;
			// Both ends are included and the loop stops at the array length. Example: startMin 5
			// and duration 30 increments buckets 5 through 35.
			for (int i = startMin; i <= attendanceDur && i < attendanceArray.length; i++) {
				int count = attendanceArray[i];
				attendanceArray[i] = count + 1;
			}
		}catch (Exception ex){
			logger.error("error in parsing date while setting attendance array");
		}
    }

    /**
     * Writes one attendance element per minute bucket directly under summary, holding the minute
     * index as time and the number of users present as count.
     */
    public void addAttendanceToSummary(Element summary,  int[] attendanceArray) {
		for (int i = 0; i < attendanceArray.length; i++) {
			Element element = new Element("attendance");
			Element time = new Element("time");
			time.addContent(String.valueOf(i));
			Element count = new Element("count");
			count.addContent(String.valueOf(attendanceArray[i]));

			element.addContent(time);element.addContent(count);
			summary.addContent(element);
		}
	}

	/**
	 * Appends a layoutChanges element holding one change element (from, to, time) per entry of the
	 * stored layout-change JSON array. Any failure, such as a missing row, a malformed array or
	 * missing keys, is logged and adds nothing.
	 */
	public void addLayoutChangesToEventSummary(Element summary,Row scoInfo){
		try{
			Row layoutChangeRows = null;
			// Plain sessions read the changes of that session. A session event, or a request
			// without an asset id, reads the changes stored for the (event) sco.
			if (m_req.contains(Asset.ID) && !isSessionEvent) {
				layoutChangeRows = ReportingDAL.getSessionLayoutChanges(m_ctx, scoInfo.getId(Sco.ID), m_req.getId(Asset.ID));
			} else {
				if (isSessionEvent) {
					scoInfo = sessionEventSco;
				}
				layoutChangeRows = ReportingDAL.getEventLayoutChanges(m_ctx,scoInfo.getId(Sco.ID));
			}
			// The row holds a single JSON array string. A null or invalid value makes the
			// JSONArray constructor throw, so no layoutChanges element is added.
			String layoutChangesStr = layoutChangeRows.getString("layoutchanges");
			JSONArray jsonArray = new JSONArray(layoutChangesStr);
			Element layoutChanges = new Element("layoutChanges");

			for(int i=0;i<jsonArray.length();i++){
				JSONObject layoutChange = jsonArray.getJSONObject(i);
				Element layoutChangeSummary = new Element("change");

				Element fromLayout = new Element("from");
				fromLayout.addContent(layoutChange.getString("fromLayout"));
				Element toLayout = new Element("to");
				toLayout.addContent(layoutChange.getString("toLayout"));
				Element modifiedAt = new Element("time");
				modifiedAt.addContent(layoutChange.getString("modifiedAt"));

				layoutChangeSummary.addContent(fromLayout);
				layoutChangeSummary.addContent(toLayout);
				layoutChangeSummary.addContent(modifiedAt);

				layoutChanges.addContent(layoutChangeSummary);
			}
			summary.addContent(layoutChanges);

		}catch (Exception ex){
			logger.error("error getting layout changes  : " + ex.getMessage());
		}
    }

    /**
     * Writes the event-wide engagement totals under summary: the Q&A question and answered counts,
     * the number of distinct weblinks with each link's details, the number of distinct downloaded
     * files, and every file name in totalFiles. Run it after the per-user add methods, since those
     * fill fileDownloadedSummary and add entries to totalWeblinks and totalFiles.
     */
    public void addEventEngagementDetails(Element summary, int totalQuestions, int totalAnswered, Map<String,Integer> ctaSummary, Map<String,Integer> fileDownloadedSummary,
                                          Map<String,JSONObject> totalWeblinks, Vector<String> totalFiles) {
        Element qna = new Element("QnA");
        Element totalQuestionsElement = new Element("totalQuestions");
        totalQuestionsElement.addContent(totalQuestions+"");
        qna.addContent(totalQuestionsElement);

        Element totalAnsweredElement = new Element("totalAnswered");
        totalAnsweredElement.addContent(totalAnswered+"");
        qna.addContent(totalAnsweredElement);
        summary.addContent(qna);


        Element totalCTAElement = new Element("totalCTAs");
        // Counts distinct URLs, since totalWeblinks is keyed by URL. Links only clicked by users
        // were added with placeholder details by addUserWeblinkReport.
        totalCTAElement.addContent(totalWeblinks.size()+"");
        summary.addContent(totalCTAElement);

        for (Map.Entry<String,JSONObject> weblinkEntry : totalWeblinks.entrySet()) {
            Element ctaDetails = new Element("weblinks");

            String url = weblinkEntry.getKey();
            Element link = new Element("url");
            link.addContent(url);
            ctaDetails.addContent(link);

            // A link whose JSON lacks name or launchForAll is still written, but with its url
            // element only.
            try {
                JSONObject linkDetail = weblinkEntry.getValue();
                Element name = new Element("name");
                name.addContent(linkDetail.getString("name"));

                Element launchedForAll = new Element("launchForAll");
                launchedForAll.addContent(String.valueOf(linkDetail.getBoolean("launchForAll")));
                ctaDetails.addContent(name);
                ctaDetails.addContent(launchedForAll);
            } catch (JSONException ex) {
                logger.error("Error in fetching name nad launchForAll Flag for weblink url : " + url);
            }

            summary.addContent(ctaDetails);
        }

        Element fileDownloadedElement = new Element("totalDownloads");
        // Counts distinct file names, not downloads. Example: two users downloading a.pdf leave
        // {a.pdf: 2}, so the total is 1.
        fileDownloadedElement.addContent(fileDownloadedSummary.size()+"");
        summary.addContent(fileDownloadedElement);

        // Every name in totalFiles is written, including repeats added by createFileShareReport.
        Element fileDownloadedDetails = new Element("files");
        for (String fileName : totalFiles) {
            Element file = new Element("file");
            file.addContent(fileName);
            fileDownloadedDetails.addContent(file);
        }
        summary.addContent(fileDownloadedDetails);
    }

    /**
     * Appends a downloads element listing each file this user downloaded, with its time. It also
     * adds one to that file's count in fileDownloadedSummary and adds names missing from
     * totalFiles. The time comes from fileShareReport for this user's id first and from the
     * container's download time otherwise.
     */
    public void addUserFileDownloadReport(Map.Entry<Long, UserInformationContainer> entry, Map<String,Integer> fileDownloadedSummary, Map<String,HashMap<String,String>> fileShareReport, Element user,Vector<String> totalFiles){
        Vector<String> filesDownloaded = entry.getValue().getFilesDownloaded();
        HashMap<String,String> fileDownloadTime = entry.getValue().getFileDownloadTime();

        Element downloads = new Element("downloads");
        for (int ctr = 0; ctr < filesDownloaded.size(); ctr++) {
            Element file = new Element("file");
            String filename = filesDownloaded.elementAt(ctr);
            Element filenameElement = new Element("name");
            filenameElement.addContent(filename);
            file.addContent(filenameElement);

            // Only names not yet listed are added, so per-user downloads do not add repeats of
            // their own.
            if(!totalFiles.contains(filename))
                totalFiles.add(filename);

            Element fileTime = new Element("time");
            String fileTimeString = null;
            // The share report is keyed by user id as a string, so the map key is converted with
            // toString to match.
            if(fileShareReport.containsKey(filename)){
                fileTimeString = fileShareReport.get(filename).get(entry.getKey().toString());
            }
            // Falls back to the download time only when no share time exists for this user and
            // file.
            if(fileTimeString == null && fileDownloadTime.containsKey(filename)){
                fileTimeString = fileDownloadTime.get(filename);
            }
            fileTime.addContent(fileTimeString);
            file.addContent(fileTime);

            // One increment per entry in the user's download list.
            int fileIncreament = fileDownloadedSummary.containsKey(filename)? fileDownloadedSummary.get(filename) :0;
            fileDownloadedSummary.put(filename, fileIncreament+1);

            downloads.addContent(file);
        }
        user.addContent(downloads);
    }

    /**
     * Writes one quizzes element per response map recorded by createQuizReport. Each map key
     * (quizId, questionId, type, response, score, timeTaken) becomes a child element name holding
     * its value.
     */
    public static void addUserQuizReport(Map.Entry<Long, UserInformationContainer> entry, Element user){
    	List<HashMap<String,String>> quizQuestion = entry.getValue().getUserQuizResponse();
    	for(HashMap<String,String> userResponseMap : quizQuestion){
    		Element quizzesElement = new Element("quizzes");
    		for(Map.Entry<String,String> questionEntry: userResponseMap.entrySet()){
    			// Element names come straight from the map keys, so any key added to the response
    			// map must be a valid XML name.
    			Element keyValueElement = new Element(questionEntry.getKey());
    			keyValueElement.addContent(questionEntry.getValue());
    			quizzesElement.addContent(keyValueElement);
			}
			user.addContent(quizzesElement);
		}
	}

    /**
     * Appends a weblinks element with the URL and click time of each link this user opened. It
     * also counts clicks per URL in ctaSummary and adds links missing from totalWeblinks with
     * placeholder details, so the event totals include them.
     */
    public void addUserWeblinkReport(Map.Entry<Long, UserInformationContainer> entry, Map<String,Integer> ctaSummary,Map<String,JSONObject> totalWeblinks, Element user) throws Exception {
        Vector<String> weblinks = entry.getValue().getWeblinks();
        HashMap<String,String> weblinksTime = entry.getValue().getWeblinksTime();

        Element ctas = new Element("weblinks");
        for (int ctr = 0; ctr < weblinks.size(); ctr++) {
            String url = weblinks.elementAt(ctr);

            Element cta = new Element("weblink");

            Element link = new Element("urls");
            link.addContent(url);
            Element time = new Element("time");
            // The time comes from the container's URL-to-time map, so repeated clicks on one URL
            // all show the same stored time.
            time.addContent(weblinksTime.get(url));
            cta.addContent(link); cta.addContent(time);
            ctas.addContent(cta);

            // ctaSummary counts clicks per URL across all users passed through this method.
            int linkIncreament = ctaSummary.containsKey(url)? ctaSummary.get(url) :0;
            ctaSummary.put(url, linkIncreament+1);

            // The placeholder uses the URL as the name and false for launchForAll, so
            // addEventEngagementDetails can still read both fields.
            if(!totalWeblinks.containsKey(url)) {
            	JSONObject jsonObject = new JSONObject();
            	jsonObject.put("name",url); jsonObject.put("launchForAll",false);
                totalWeblinks.put(url,jsonObject);
            }
        }
        user.addContent(ctas);
    }

    /**
     * Maps an ACL permission to a display role, ignoring case: the host permission gives "Host",
     * the mini-host permission gives "Presenter", and anything else gives "Participant".
     */
    public String getRoleFromPermission(String permission) {
        String role = "Participant";
        if(AclEntry.HOST.compareToIgnoreCase(permission) == 0)
            role = "Host";
        else if(AclEntry.MINI_HOST.compareToIgnoreCase(permission) == 0)
            return "Presenter";
        return role;
    }

    /**
     * Maps a poll interaction type to the label used in poll XML: choice gives "single",
     * multiple-answer gives "multiple", open-ended gives "short", and any other type gives an
     * empty string.
     */
    public String getTextFromPollType(String pollType){
        if(pollType.equalsIgnoreCase(AssetInteraction.TYPE_CHOICE)){
            return "single";
        }else if(pollType.equalsIgnoreCase(AssetInteraction.TYPE_MULTIPLE_ANSWER)){
            return "multiple";
        }else if(pollType.equalsIgnoreCase(AssetInteraction.TYPE_OPEN_ENDED)){
            return "short";
        }else{
            return "";
        }
    }

    /**
     * Lists the archived recordings under sourceSco that overlap the time window and appends a
     * recordings element for each one. Each element holds the name, times and full URL, a disabled
     * date and isDeleted flag when set, action links for recordings that use WebRTC audio and
     * video, and, when addViews is true, its views. Any failure is logged, and recordings already
     * appended stay.
     */
    public void addRecordingData(Element summary, String sourceSco, String startTime, String endTime, boolean addViews){
        try {
            ActionResponse aResp = new ActionResponse();
            // A fresh request and response are built so the internal sco-contents dispatch does
            // not disturb the caller's request.
            ActionRequest aReq = new ActionRequest(new HashMap(), m_ctx);

            aReq.set(Sco.ID, sourceSco);
            // Begin before the window end and end after the window start: this selects recordings
            // that overlap the window at all, not only those inside it.
            aReq.set("filter-lt-date-begin", endTime);
            aReq.set("filter-gt-date-end", startTime);
            aReq.set("filter-icon", "archive");
            aReq.set("disabled", true);

            m_ctx.dispatch("sco-contents", aReq, aResp);
            // A missing scos entry makes this lookup throw a NullPointerException, which the outer
            // catch logs.
            Object[] scos = (Object[]) aResp.getResultMap().get("scos");
            if (scos.length != 0) {
                // The URL scheme follows the account's SSL-only feature. The domain name it
                // returns becomes the prefix of every recording link.
                String prefix = FeatureManager.sslOnly(m_ctx.getAccount()) ? "https://" : "http://";
                Row domainInfo = EventDAL.getBasicAccountInfo(m_ctx, m_ctx.getAccount(), prefix);
                String baseUrl = domainInfo.getString("domain-name");

                for (Object s : scos) {

                    String scoId = (String) ((Map) s).get("sco-id");
                    String url =  (String) (((Map) s).get("url-path"));

                    Element recordings = new Element("recordings");
                    Element recordingUrl = new Element("url");
                    recordingUrl.addContent(baseUrl + url);

                    Element recordingName = new Element("name");
                    String name = (String) (((Map) s).get("name"));
                    recordingName.addContent(name);

                    Element recordingStartTime = new Element("startTime");
                    String startDate = (String) (((Map) s).get("date-begin"));
                    recordingStartTime.addContent(startDate);

                    Element recordingEndTime = new Element("endTime");
                    String endDate = (String) (((Map) s).get("date-end"));
                    recordingEndTime.addContent(endDate);

                    recordings.addContent(recordingName); recordings.addContent(recordingStartTime); recordings.addContent(recordingEndTime); recordings.addContent(recordingUrl);

                    String disabled = (String) (((Map) s).get("disabled"));
                    // A non-blank disabled value marks the recording as deleted. That value is
                    // written both as the disabled date and as isDeleted true.
                    if(!TextUtil.isBlankOrNull(disabled)){
                        Element disabledElement = new Element("disabled");
                        String disabledDate = (String) (((Map) s).get("disabled"));
                        disabledElement.addContent(disabledDate);
                        recordings.addContent(disabledElement);

                        Element isDeletedElement = new Element("isDeleted");
                        isDeletedElement.addContent(String.valueOf(true));
                        recordings.addContent(isDeletedElement);
                    }

                    // Action links are added before views. Either may fail on its own without
                    // stopping the other recordings.
                    addRecordingActionLinks(recordings, baseUrl, scoId);

                    if (addViews){
                        addRecordingViews(recordings, scoId);
                    }
                    summary.addContent(recordings);
                }
            }
        } catch (Exception exception) {
            logger.error("Error adding recording data " + exception.getMessage());
        }

    }

    /**
     * Adds duration, video URL, session cookie, download, edit and access-control links to a
     * recording element. This is done only when the recording's sco info has
     * use-webrtc-audio-video set to true. Every element is built first and appended together at
     * the end, so a failure anywhere, including missing playback configuration, adds none of them.
     */
    private void addRecordingActionLinks(Element recordings, String baseUrl, String scoId) {
        try{
            ActionResponse aResp = new ActionResponse();
            ActionRequest aReq = new ActionRequest(new HashMap(), m_ctx);

            aReq.set(Sco.ID, scoId);
            m_ctx.dispatch("sco-info", aReq, aResp);

            Row scoInfo = (Row)aResp.getResponse("sco");

            // Recordings without the flag, or with any value other than true, get no action links.
            if(!scoInfo.contains("use-webrtc-audio-video") || !scoInfo.getString("use-webrtc-audio-video").equalsIgnoreCase("true")) {
                return;
            }

            String accountId = scoInfo.getString("account-id");
            String folderId =  scoInfo.getString("folder-id");
            String urlPath =  scoInfo.getString("url-path");
            String name = scoInfo.getString("name");

            boolean casDeliveredRecording = false;
            boolean isRecordingEdited = false;
            // version defaults to 1 when the column is absent. That selects the unversioned
            // download path unless the recording is delivered by CAS.
            long version = 1;

            if(scoInfo.contains("cas-delivered-recording") && scoInfo.getString("cas-delivered-recording").equalsIgnoreCase("true")) {
                casDeliveredRecording = true;
            }
            if(scoInfo.contains("recording-edited") && scoInfo.getString("recording-edited").equalsIgnoreCase("true")) {
                isRecordingEdited = true;
            }
            if(scoInfo.contains("version")) {
                version = scoInfo.getLong("version");
            }

            String downloadLink;
            // CAS-delivered recordings download from the URL path itself. Edited recordings whose
            // version is not 1 use a versioned output folder, for example
            // output/3/webrtc/<name>.mp4. All others use output/webrtc/<name>.mp4. The name is
            // URL-encoded, so spaces become plus signs.
            if (casDeliveredRecording) {
                downloadLink = baseUrl + urlPath + "?download=true" + "&name=" + URLEncoder.encode(name, "UTF-8") + ".mp4";
            } else if (isRecordingEdited && version != 1) {
                downloadLink = baseUrl + urlPath + "output/" + version + "/webrtc/" + URLEncoder.encode(name, "UTF-8") + ".mp4?download=recording.mp4";
            } else {
                downloadLink = baseUrl + urlPath +  "output/webrtc/" + URLEncoder.encode(name, "UTF-8") + ".mp4?download=recording.mp4";
            }

            Element downloadLinkElement = new Element("downloadLink");
            downloadLinkElement.addContent(downloadLink);

            String editRecordingLink = baseUrl + urlPath + "?pbMode=edit";
            Element editRecordingLinkElement = new Element("editRecordingLink");
            editRecordingLinkElement.addContent(editRecordingLink);

            // The access-control link points at the folder as sco-id and at this recording as
            // list-sco-id.
            String accessControlLink  = baseUrl+ "/admin/meeting/sco/recordings/change-access/change-recording-access?account-id=" + accountId + "&sco-id=" + folderId + "&list-sco-id=" + scoId;
            Element accessControlLinkElement = new Element("accessControlLink");
            accessControlLinkElement.addContent(accessControlLink);

            // Returns the signed playback URL at index 0 and the derived session value at index 1.
            // This throws when no CAS discovery URL containing /api/cps is available.
            String[] recordingPlayback = recordingVideoPlaybackDetails(aReq.getId(Sco.ID));
            Element recordingPlaybackUrl = new Element("videoUrl");
            recordingPlaybackUrl.addContent(recordingPlayback[0]);

            Element recordingPlaybackSession = new Element("sessionCookie");
            recordingPlaybackSession.addContent(recordingPlayback[1]);

            // Prefers the edited duration, then the recorded duration, and falls back to 00:00:00
            // when neither is present and non-null.
            String duration = "00:00:00";
            if(scoInfo.contains("recording-edited-duration") && !scoInfo.isNull("recording-edited-duration")) {
                duration = scoInfo.getString("recording-edited-duration");
            }
            else if(scoInfo.contains("recording-duration") && !scoInfo.isNull("recording-duration")){
                duration = scoInfo.getString("recording-duration");
            }

            Element recordingDuration = new Element("duration");
            recordingDuration.addContent(duration);

            // Appended only after every link has been built, so a failure above leaves the
            // recording element without any action links.
            recordings.addContent(recordingDuration);
            recordings.addContent(recordingPlaybackUrl);
            recordings.addContent(recordingPlaybackSession);
            recordings.addContent(downloadLinkElement);
            recordings.addContent(editRecordingLinkElement);
            recordings.addContent(accessControlLinkElement);
        }catch (Exception exception) {
            logger.error("Error adding recording action links " + exception.getMessage());
        }
    }

    /**
     * Appends one views element per recorded view of the recording. Views without a principal, or
     * with a null or zero time-viewed, are left out. A failure to dispatch or read the report is
     * logged and adds nothing.
     */
    private void addRecordingViews(Element recordings, String scoId) {

        try{
            ActionResponse aResp = new ActionResponse();
            ActionRequest aReq = new ActionRequest(new HashMap(), m_ctx);
            aReq.set(Sco.ID, scoId);
            m_ctx.dispatch("report-recording-views", aReq, aResp);

            List<Row> views = ((Rows) aResp.getResponse("report-recording-views")).toList();

            // Rows whose fields cannot be read are treated as not matching, so a bad row is
            // dropped rather than ending the stream.
            List<Row> filteredViews = views.stream().filter(row -> {
                try {
                    return !row.isNull("principal-id") && !row.isNull("time-viewed") && row.getLong("time-viewed") != 0;
                } catch (Exception e) {
                    return false;
                }
            }).collect(Collectors.toList());

            filteredViews.forEach(view -> {
                try {
                    Element viewElement = new Element("views");

                    Element principalId = new Element("principalId");
                    principalId.addContent(view.getString("principal-id"));

                    String participantNameStr = view.getString("participant-name");

                    if (!TextUtil.isBlankOrNull(participantNameStr)) {
                        // The trimmed name is split on whitespace runs. The first token is the
                        // first name and the last token is the last name. Example: "Alpha Beta
                        // Gamma" gives Alpha and Gamma and drops Beta.
                        String[] splitStr = participantNameStr.trim().split("\\s+");

                        Element firstName = new Element("firstName");
                        firstName.addContent(splitStr[0]);

                        // A single-word name produces only firstName. When both are present,
                        // lastName is appended before firstName.
                        if (splitStr.length > 1) {
                            Element lastName = new Element("lastName");
                            lastName.addContent(splitStr[splitStr.length - 1]);
                            viewElement.addContent(lastName);
                        }
                        viewElement.addContent(firstName);
                    }

                    Element dateCreated = new Element("dateCreated");
                    dateCreated.addContent(view.getString("date-created"));

                    Element dateEnd = new Element("dateEnd");
                    dateEnd.addContent(view.getString("date-end"));

                    Element timeViewed = new Element("timeViewed");
                    timeViewed.addContent(view.getString("time-viewed"));

                    Element login = new Element("login");
                    login.addContent(view.getString("login"));

                    viewElement.addContent(principalId);
                    viewElement.addContent(dateCreated);
                    viewElement.addContent(dateEnd);
                    viewElement.addContent(timeViewed);
                    viewElement.addContent(login);

                    recordings.addContent(viewElement);
                } catch (StatusException.Invalid e) {
                    logger.error("Error in populating recording views ", e);
                }
            });
        }catch (Exception exception) {
            logger.error("Error while getting recording data " + exception.getMessage());
        }
    }

    /**
     * Builds a signed CAS playback URL for a recording and returns it with the derived recording
     * session value. The endpoint is the discovery URL cut before /api/cps. The query carries the
     * return URL, key, param1, recording version and timestamp. It ends with a sign parameter that
     * is an HMAC-SHA256 of everything before it, keyed with the configured shared secret.
     */
    private String[] recordingVideoPlaybackDetails(Id scoId) throws Exception {
        String casDiscoveredUrl = CASUrlWrapper.getBestDiscoveryUrl().url;
        // Without a discovery URL that contains /api/cps there is no endpoint to build on, and the
        // method throws Invalid.Format instead.
        if (casDiscoveredUrl != null && casDiscoveredUrl.contains("/api/cps")) {
            String casDeliveredRecordingEndpoint = casDiscoveredUrl.substring(0, casDiscoveredUrl.indexOf("/api/cps"));
            // A trailing slash is trimmed so that appending /static/recordings/ does not produce a
            // double slash.
            if (casDeliveredRecordingEndpoint.endsWith("/")) {
                casDeliveredRecordingEndpoint = casDeliveredRecordingEndpoint.substring(0, casDeliveredRecordingEndpoint.length() - 1);
            }

            // The session value is the lowercase SHA-256 digest of the configured salt followed by
            // the caller's cookie. It is returned as the second array element and is also the
            // input to the key HMAC below.
            String breezeSessionWithSalt = ConfigProperty.webRTCRecordingsProviderSessionGenerationSalt + m_ctx.getCookie();
            String recordingSession = TextUtil.generateMessageDigest(breezeSessionWithSalt, "SHA-256").toLowerCase();

            // Path segments follow /static/recordings/, in order: zone, account database id, sco
            // database id.
            StringBuilder casDeliveredRecordingUrl = new StringBuilder(casDeliveredRecordingEndpoint);
            casDeliveredRecordingUrl.append("/static/recordings/");
            casDeliveredRecordingUrl.append(m_ctx.getZone());
            casDeliveredRecordingUrl.append("/");
            casDeliveredRecordingUrl.append(m_ctx.getAccount().getDatabaseId());
            casDeliveredRecordingUrl.append("/");
            casDeliveredRecordingUrl.append(scoId.getDatabaseId());

            String connectReturnUrl = m_ctx.getProto() + "/system/error-cas";
            connectReturnUrl = URLEncoder.encode(connectReturnUrl, "utf-8");
            casDeliveredRecordingUrl.append("?connect-return-url=");
            casDeliveredRecordingUrl.append(connectReturnUrl);
            // key will be the base64 version of hmac(param1, recordingSession)
            String param1 = SecureHashUtil.getRandomString(16);
            String recordingSessionHash = Base64.getEncoder().encodeToString(Hashing.hmacSha256(param1.getBytes("UTF-8")).hashString(recordingSession, Charset.forName("UTF-8")).asBytes());
            String encodedRecordingSessionHash = URLEncoder.encode(recordingSessionHash, "utf-8");
            casDeliveredRecordingUrl.append("&key=");
            casDeliveredRecordingUrl.append(encodedRecordingSessionHash);

            String encodedParam1 = URLEncoder.encode(param1, "utf-8");
            casDeliveredRecordingUrl.append("&param1=");
            casDeliveredRecordingUrl.append(encodedParam1);
            // The highest stored version of the recording is sent as recording-version.
            long recVersion = ScoManager.getMaxVersion(m_ctx, scoId);
            casDeliveredRecordingUrl.append("&recording-version=");
            casDeliveredRecordingUrl.append(recVersion);

            //set timestamp before calculating hashed secret
            long timestamp = Instant.now().getEpochSecond();
            // The timestamp is in epoch seconds and is appended before signing, so it is covered
            // by the signature.
            casDeliveredRecordingUrl.append("&ts=");
            casDeliveredRecordingUrl.append(timestamp);

            // The signature covers the whole URL built so far, query included. Parameters appended
            // after sign are not covered.
            String canonicalString = casDeliveredRecordingUrl.toString();
            String urlHash = Base64.getEncoder().encodeToString(Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8")).hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
            String encodedUrlHash = URLEncoder.encode(urlHash, "utf-8");
            casDeliveredRecordingUrl.append("&sign=");
            casDeliveredRecordingUrl.append(encodedUrlHash);
            logger.debug("recordingRedirectToCAS: Encoded URL hash: {}", encodedUrlHash);

            // Index 0 is the signed URL and index 1 the recording session digest.
            // addRecordingActionLinks writes them as videoUrl and sessionCookie.
            return new String[]{casDeliveredRecordingUrl.toString(), recordingSession};

        } else {
            // The thrown format error names the NCC cluster URL field, and the caller logs it and
            // skips all action links.
            throw new StatusException.Invalid.Format(AssetChannelTicket.NCC_CLUSTER_URL, 0);
        }
    }

    /**
     * Reads the optional isEventReport request parameter, defaulting to false when it is absent.
     * When true, the methods that check it take their sco-level queries even though an asset id is
     * present.
     */
    private boolean isEventReport() throws Exception {
        return( m_req.contains("isEventReport")?m_req.getBoolean("isEventReport"):false);
    }

}
