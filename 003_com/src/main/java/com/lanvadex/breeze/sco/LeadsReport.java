package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.SAXParserFactory;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoLeadCriteria;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.mutable.MutableLong;
import org.jdom2.Document;
import org.jdom2.Element;
import org.xml.sax.InputSource;

/**
 * Builds the SQL text that selects an event's leads from the stored criteria XML and hands it to
 * ScoDAL. Each public entry point parses the criteria again before building the query.
 */
public class LeadsReport {

	private static final String CONSTRAINT_TYPE_OPERATION = "operation";
	private static final String NODE_NAME_RULE = "Rule";
	private static final String POLL_CONSTRAINT = "PollQuestion";
	private static final String REGISTRATION_CONSTRAINT = "RegistrationQuestion";
	private static final String CONSTRAINT_TYPE_DURATION = "minDuration";
	private static final String CONSTRAINT_TYPE_DURATION_CHECK = "durationCheck";
	/*
	 * Criteria will be stored as the following definition. <?xml
	 * version="1.0" encoding="UTF-8"?> <RegistrationCriteria
	 * operation="AND">
	 * <Rule questionId="1" questionType="choice" response="Online" check="Exist"
	 * /> </RegistrationCriteria> <PollCriteria operation="AND"> <Rule
	 * questionId="2" response="Yes" check="match" />
	 * </PollCriteria> <AttendanceCriteria minDuration="0" durationCheck="true">
	 * </AttendanceCriteria>
	 * 
	 */

	private static final String REGISTRATION_CRITERIA = "RegistrationCriteria";
	private static final String ATTENDANCE_CRITERIA = "AttendanceCriteria";
	private static final String POLL_CRITERIA = "PollCriteria";
	private static final String REGISTRATION_QUESTION_TYPE = "questionType";

    private static final String CHECK_TYPE_ATTRIBUTE = "check";
    private static final String CHECK_TYPE_EXACT = "match";

	private static final String QUSTION_ATTRIBUTE = "questionId";
	private static final String ANSWER_ATTRIBUTE = "response";

	private com.lanvadex.airspeed.Context m_ctx;
	// request
	private com.lanvadex.airspeed.ActionRequest m_req;

	// Operators used for linking constraints for poll and registration separatly
	private String m_operatorReg;
	private String m_operatorPoll;

	// minimum duration of time for which the user needs to be part of a event
	private int m_minDuration;
	// duration criteria on/off
	private Boolean m_durationCheck;

	// list of questions constraints specified for polls
	private Vector<QuestionConstraint> m_pollQuestionConstraints;
	// list of questions constraints specified for registration
	private Vector<QuestionConstraint> m_regQuestionConstraints;

	private Row m_scoInfo;

	private Rows registrationQuestionsList;
	private Rows registrationQuestionsResponsesList;

	public LeadsReport(com.lanvadex.airspeed.Context ctx, com.lanvadex.airspeed.ActionRequest req) {
		m_ctx = ctx;
		m_req = req;

		// Initially setting all the values to default
		m_minDuration = 0;
		m_durationCheck = true;

		m_pollQuestionConstraints = new Vector<QuestionConstraint>();
		m_regQuestionConstraints = new Vector<QuestionConstraint>();

	}

	/**
	 * This method will parse the criteria details from the stored format and
	 * stores the parsed details of the criteria for the given event. Further
	 * the criteria details will be used to fetch the registered users
	 * corresponds to the given criteria
	 * 
	 * @throws Exception
	 */
	private void setCriteriaVars() throws Exception {
        
		// Only StatusException.NoData is caught here, so other fetch, dispatch or parse failures
		// reach the caller.
		try {
            Id scoId = m_req.getId(Sco.ID);

            // Fetch the registration questions and their responses of the event
            ActionResponse eventQuestionResp = new ActionResponse();
            // The request carries the account and sco ids and preview=true so that
            // event-registration-details returns the event's fields and their responses.
            Row requestrow = Row.emptyRow();
            Row scoInfo = new Sco(m_ctx, m_ctx.fetch(new Sco(scoId)));
			Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
            requestrow.set(Sco.ACCOUNT_ID, accountId);
            requestrow.set(Sco.ID, scoId);
            requestrow.set("preview", true);
            ActionRequest eventQuestionListRequest = new ActionRequest(requestrow, m_ctx);
            m_ctx.dispatch("event-registration-details", eventQuestionListRequest, eventQuestionResp);
            // If either list is absent, both fields keep their prior values. A null list makes
            // registration rules throw in AddQuestionConstraintAfterValidation, and those rules
            // are then dropped.
            try {
                registrationQuestionsList = (Rows) eventQuestionResp.getResponse("event-fields");
                registrationQuestionsResponsesList = (Rows) eventQuestionResp.getResponse("asset-responses");
            } catch (Exception e) {
                // Do nothing.
            }

            Row criteria = m_ctx.fetch(new ScoLeadCriteria(m_req));
			String criteriaXml = criteria.getString(ScoLeadCriteria.CRITERIA_RULE);
			InputSource source = new InputSource(new StringReader(criteriaXml));
			Document doc = SAXParserFactory.getSAXBuilder().build(source);
			parseSingleXMLAction(doc.getRootElement());
        } catch (StatusException.NoData nd) {
            // With no stored criteria, the defaults apply: no question rules and duration checking
            // on with a minimum of 0.
            m_minDuration = 0;
            m_durationCheck = true;

            m_pollQuestionConstraints = new Vector<QuestionConstraint>();
            m_regQuestionConstraints = new Vector<QuestionConstraint>();

        }
	}

	/**
	 * Returns the full lead rows. GetLeadsCount builds the same query with idsOnly=true.
	 */
	public Rows FindLeads() throws Exception {
		setCriteriaVars();
		StringBuilder leadQuery = prepareConstraintQuery(false);
		 return  ScoDAL.findLeads(m_ctx,leadQuery.toString());
	}


	public Row GetLeadsCount() throws Exception
	{
		setCriteriaVars();
		StringBuilder leadQuery = prepareConstraintQuery(true);
		 return  ScoDAL.getLeadsCount(m_ctx,leadQuery.toString());
	}

	/**
	 * prepareConstraintQuery must run before getLeadsCampaign, because it is what assigns
	 * m_scoInfo.
	 */
	public Rows GetLeadsByCampaignReport() throws Exception
	{
		setCriteriaVars();
		StringBuilder leadQuery = prepareConstraintQuery(false);
		return ScoDAL.getLeadsCampaign(m_ctx,m_scoInfo,leadQuery.toString());
	}

	/**
	 * Prepare the query for fetching the details accordingly If no constraint
	 * is specified we will fetch all the users otherwise we will execute the
	 * query as per the constraints and will return the details.
	 * 
	 * @param idsOnly
	 *            true for fetching the IDs of the user.
	 * @return
	 * @throws Exception
	 */
	private StringBuilder prepareConstraintQuery(boolean idsOnly) throws Exception {
		// m_scoInfo is assigned only here, and GetLeadsByCampaignReport reads it afterwards.
		m_scoInfo = new Sco(m_ctx,m_ctx.fetch(new Sco(m_req.getId(Sco.ID))));

		StringBuilder leadQuery = new StringBuilder();
		boolean questionConstraintAdded = false;

		// With no poll rules, no registration rules and duration checking off, every user in the
		// event counts as a lead.
		if ((m_pollQuestionConstraints == null || m_pollQuestionConstraints.size() <= 0)
				&& (m_regQuestionConstraints == null || m_regQuestionConstraints.size() <= 0)
				&& (m_durationCheck == false)) {
			leadQuery.append(ScoDAL.getUsersInEvent(m_scoInfo, idsOnly));
		} else {
			if ((m_pollQuestionConstraints != null && m_pollQuestionConstraints.size() > 0)
					|| (m_regQuestionConstraints != null && m_regQuestionConstraints.size() > 0)) {
				StringBuilder questionQuery = GetQuestionQuery(idsOnly);
				leadQuery.append(questionQuery);
				questionConstraintAdded = true;
			}

			// The duration query is combined with the question query by set intersection, so a
			// lead must satisfy both. Without question rules it stands alone.
			if (m_durationCheck) {
				if (questionConstraintAdded) {
					leadQuery.append(" intersect ");
				}

				leadQuery.append(ScoDAL.getDurationQuery(m_scoInfo, m_minDuration));
			}
		}

		return leadQuery;
	}

	/**
	 * Get the query for fetching the details of the user which are satisfying
	 * the criteria specified for quetion constraints.
	 * 
	 * @param idsOnly
	 *            true if only Ids of the user needs to be fetched.
	 * @return
	 * @throws Exception
	 */
	private StringBuilder GetQuestionQuery(boolean idsOnly) throws Exception {
		// Layout: start part, then a "( ... )" poll group, then "and", then a "( ... )"
		// registration group, then the end part built from the collected question ids.
		StringBuilder leadQuery = new StringBuilder();

		leadQuery.append(ScoDAL.getQuestionStartQuery());
		List<Long> questionIds = new ArrayList<Long>();
		MutableLong questionId = new MutableLong();

		if (m_pollQuestionConstraints.size() > 0) {
			leadQuery.append("( ");

			for (int ctr = 0; ctr < m_pollQuestionConstraints.size(); ctr++) {
				if (ctr != 0) {
					// Rules inside a group are joined by that group's AND/OR operator, taken from
					// the criteria XML.
					leadQuery.append(" " + m_operatorPoll + " ");
				}

				StringBuilder questionConstraintString = GetQuestionConstraint(m_pollQuestionConstraints.get(ctr),
						POLL_CONSTRAINT, questionId);
				Long questionIdValue = questionId.getValue();
                // The id is only added when non-zero, so an id of 0 is never passed on to
                // getQuestionEndPartQuery.
                if (questionIdValue != 0) {
					questionIds.add(questionIdValue);
				}
				leadQuery.append(questionConstraintString);
			}

			leadQuery.append(") ");
		}

		if (m_regQuestionConstraints.size() > 0) {

			if (m_pollQuestionConstraints.size() > 0) {
				// The poll and registration groups are always joined with "and", whatever operator
				// each group uses.
				leadQuery.append("and ");
			}

			leadQuery.append("( ");

			for (int ctr = 0; ctr < m_regQuestionConstraints.size(); ctr++) {
				if (ctr != 0) {
					leadQuery.append(m_operatorReg + " ");
				}

				StringBuilder questionConstraintStringBuilder = GetQuestionConstraint(m_regQuestionConstraints.get(ctr),
						REGISTRATION_CONSTRAINT, questionId);
				Long questionIdValue = questionId.getValue();
                if (questionIdValue != 0) {
					questionIds.add(questionIdValue);
				}
				leadQuery.append(questionConstraintStringBuilder);
			}

			leadQuery.append(" ) ");
		}
		// The end part receives every non-zero question id from both groups, in rule order,
		// duplicates included.
		leadQuery.append(ScoDAL.getQuestionEndPartQuery(m_scoInfo, questionIds));
		return leadQuery;
	}

	/**
	 * Get the query for fetching the details for the specified question
	 * constraint.
	 * 
	 * @param questionConstarint
	 *            question reference
	 * @param questionType
	 *            poll/registration
	 * @param questionId
	 *            out parameter, describes the id of the question specified
	 *            
	 * @return query for fetching the responses for the specified question
	 */
	private StringBuilder GetQuestionConstraint(QuestionConstraint questionConstarint, String questionType,
			MutableLong questionId) {
		// Each constraint becomes SUM(case ... then 1 else 0) > 0, which holds when at least one
		// response row for the user matches.
		StringBuilder leadQuery = new StringBuilder();

		String response = questionConstarint.getResponse();

		// The id is written to the out parameter so the caller can collect it for the end part of
		// the query.
		questionId.setValue(questionConstarint.getQuestionId());
		// Single quotes are doubled for the SQL literal. For example, O'Neil becomes O''Neil.
		response = response.replaceAll("'", "''");
		if (questionConstarint.isExactMatchRequire()) {
			// For multi-select interactions the response has to contain the choice, otherwise it has to equal it.
			if (questionType.compareToIgnoreCase(POLL_CONSTRAINT) == 0) {
				// @formatter:off
				leadQuery.append("SUM ( all case when (INTERACTION_ID =  '" + questionId + "'" + "  and (INTERACTION_TYPE = '"
						+ "3" + "'" + " AND " + " ( RESPONSE = '{" + response + "}'" + " or "
						+ "RESPONSE like '{" + response + ",%'" + " or " + "RESPONSE like '%," + response + ",%'" + " or " + "RESPONSE like '%,"
						+ response + "}'" + " ) OR " + "INTERACTION_TYPE != '" + "3" + "'"
						+ " AND (RESPONSE = '" + response + "'))) " + "then 1 else 0 end ) " + ">  " + 0 + " ");
				// @formatter:on
			} else { // Registration questions.
				// Registration answers must equal the response exactly.
				leadQuery.append(
						"SUM ( all case when (INTERACTION_ID =  '" + questionId + "'" + "  and RESPONSE = '" + response + "') "
								+ "then 1 else 0 end ) " + ">  " + 0 + " ");
			}

		} else // otherwise it is enough that the question was answered.
		{
			// Without an exact check, any response to the question satisfies the rule, and the
			// response text is ignored.
			leadQuery.append("SUM ( all case when (INTERACTION_ID =  '" + questionId + "'" + " ) " + "then 1 else 0 end ) "
					+ ">  " + 0 + " ");
		}
		return leadQuery;
	}

	/**
	 * Parse the xml document containing the xml defition of the criteria and store it into the defined varibles to proceed later.
	 * 
	 * @param root
	 *            root element of the xml document
	 * @throws NotSupported
	 *             if the contraints specied in xml doesn't make any sense
	 */
	private void parseSingleXMLAction(Element root) throws StatusException.NotSupported {

		// A missing or non-numeric minDuration raises NotSupported. A missing durationCheck parses
		// as false, which turns duration checking off.
		if (root.getChild(ATTENDANCE_CRITERIA) != null) {
			try {
				m_minDuration = Integer.parseInt(root.getChild(ATTENDANCE_CRITERIA).getAttributeValue(CONSTRAINT_TYPE_DURATION));
				m_durationCheck = Boolean.parseBoolean(root.getChild(ATTENDANCE_CRITERIA).getAttributeValue(CONSTRAINT_TYPE_DURATION_CHECK));
			} catch (NumberFormatException e) {
				throw new StatusException.NotSupported();
			}

		}

		if (root.getChild(POLL_CRITERIA) != null) {
			Element pollRoot = root.getChild(POLL_CRITERIA);

			// The operator is null when the attribute is absent.
			m_operatorPoll = checkOperator(pollRoot.getAttributeValue(CONSTRAINT_TYPE_OPERATION));

			Iterator iter = pollRoot.getChildren(NODE_NAME_RULE).iterator();
			while (iter.hasNext()) {
				Element child = (Element) iter.next();

				AddQuestionConstraintAfterValidation(child, POLL_CONSTRAINT);
			}

		}

		// Registration rules are validated against registrationQuestionsList, so setCriteriaVars
		// must load that list before this runs.
		if (root.getChild(REGISTRATION_CRITERIA) != null) {
			Element regRoot = root.getChild(REGISTRATION_CRITERIA);
			m_operatorReg = checkOperator(regRoot.getAttributeValue(CONSTRAINT_TYPE_OPERATION));

			Iterator iter = regRoot.getChildren(NODE_NAME_RULE).iterator();
			while (iter.hasNext()) {
				Element child = (Element) iter.next();

				AddQuestionConstraintAfterValidation(child, REGISTRATION_CONSTRAINT);
			}
		}
	}

	/**
	 * Accepts only the logical operators AND / OR for linking constraints.
	 */
	private static String checkOperator(String operator) throws StatusException.NotSupported {
		// A missing operator passes through as null rather than being rejected.
		if (operator == null) {
			return null;
		}
		String op = operator.trim();
		// Case is ignored and surrounding spaces are trimmed. The trimmed text is returned as
		// written, for example "and".
		if (op.equalsIgnoreCase("AND") || op.equalsIgnoreCase("OR")) {
			return op;
		}
		throw new StatusException.NotSupported();
	}

	/**
	 * Add question constraints after validating the question is valid. If a
	 * question validation fails then it will skip the constraint.
	 * 
	 * @param node
	 *            current element which needs to be added after validation
	 * @param constarintType
	 *            the type of the check will be performed on this question,
	 *            POLL/REG.
	 */
	private void AddQuestionConstraintAfterValidation(Element node, String constarintType) {
		try {
		
			// If question can be part of any of the specified query then only we
			// will add this question
			
			if ((constarintType.compareToIgnoreCase(POLL_CONSTRAINT) == 0)

					|| (constarintType.compareToIgnoreCase(REGISTRATION_CONSTRAINT) == 0)) {
				// A missing or non-numeric questionId throws here, and the rule is dropped by the
				// catch below.
				long quesId = Long.parseLong(node.getAttributeValue(QUSTION_ATTRIBUTE));

				// A missing response is treated as an empty string.
				String response = node.getAttributeValue(ANSWER_ATTRIBUTE);

				// The response attribute can be missing.
				if (response == null) {
					response = "";
				}

				boolean exactMatch = false;

				String match = node.getAttributeValue(CHECK_TYPE_ATTRIBUTE);
                // Only "match", in any case, turns on exact matching. Any other value or a missing
                // attribute means the question only has to be answered.
                if (match != null && match.compareToIgnoreCase(CHECK_TYPE_EXACT) == 0) {
                    exactMatch = true;
                }

                QuestionConstraint constraint = new QuestionConstraint(quesId, response, exactMatch);

				// In case of poll we will add the constraints directly and in
				// case of registration we will validate the registration
				// questions first and then will add the constraint.
				if (constarintType.compareToIgnoreCase(POLL_CONSTRAINT) == 0) {
					m_pollQuestionConstraints.add(constraint);
				}else {
					// A registration rule is kept only if its id is one of the event's fields. A
					// choice rule with an exact check also needs a response row with the same id
					// and the same description text.
					Iterator<Row> questionIterator = registrationQuestionsList.iterator();
					while (questionIterator.hasNext()) {
						Row questionRow = questionIterator.next();
						String questionId = questionRow.getString(AssetInteraction.ID);
						
						// It is questionId, but we are fetching response id.
						if (exactMatch && node.getAttributeValue(REGISTRATION_QUESTION_TYPE).equals(AssetInteraction.TYPE_CHOICE)) { // If
							// choice type question.
							Iterator<Row> responseIterator = registrationQuestionsResponsesList.iterator();
							while (responseIterator.hasNext()) {
								Row responseRow = responseIterator.next();
								String responseQuestionId = responseRow.getString(AssetInteraction.ID);
								String responseString = responseRow.getString(AssetInteraction.DESCRIPTION);

								// Since response Id in row is same as question
								// Id found in Rows and Responses of same question
								// match.
								if (Long.parseLong(responseQuestionId) == quesId && responseString.equals(response)) {
									if (Long.parseLong(questionId) == quesId) {
										// Returns after the first match, so each rule is added at
										// most once.
										m_regQuestionConstraints.add(constraint);
										return;
									}
								}

							}
						} else {
							if (Long.parseLong(questionId) == quesId) {
								m_regQuestionConstraints.add(constraint);
								break;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			;
		}

	}

	/**
	 * Class defined for the specifying the constraint for the question
	 */
	private class QuestionConstraint {
		private long m_questionId;
		private String m_response;
		private boolean m_toMatch;

		/**
		 * Constructor of the class.
		 * 
		 * @param questionId
		 *            mandatory argument
		 * @param response
		 *            mandatory argument
		 * @param exactMatch
		 *            mandatory argument
		 */
		QuestionConstraint(long questionId, String response, boolean exactMatch) {

			m_questionId = questionId;
			m_response = response;
			m_toMatch = exactMatch;
		}

		public long getQuestionId() {
			return m_questionId;
		}

		public String getResponse() {
			return m_response;
		}

		public boolean isExactMatchRequire() {
			return m_toMatch;
		}


	}

}
