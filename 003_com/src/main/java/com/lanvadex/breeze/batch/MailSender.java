package com.lanvadex.breeze.batch;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.Mail;
import com.lanvadex.airspeed.util.TemplateUtil;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.ThresholdManager;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.ActionPrincipalStatus;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.sco.NotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MailSender task of a host whose IS_MAIL_SENDER is on: the Scheduler runs it on its job
 * thread after the build actions. It carries out the due actions of pps_actions that are not build
 * or test actions (BatchManager.getNewActions), and, every CQ_EMAILER_SLEEP_LENGTH, those whose
 * mail is a CMS template (getNewCQEmailActions). Each is set in progress, carried out, then
 * rescheduled to the date its job returns or completed; a mail that fails is in error (E), which
 * retry-sending-email sets back to new. A failed CMS mail is first retried DELAY_EMAIL_RETRY
 * seconds later, up to CQ_MAX_ACTION_RETRY_COUNT times (CQ_EMAILER_RETRY_ON_EXCEPTION).
 * <p>
 * A mail is a text of en.xml (header lines, an empty line, the body; see util.Mail) filled with
 * the action's details: default-email-template around a body rendered when queued, else
 * "email-" and the name of its template (a null body) or of its type (the account mails).
 */
public class MailSender
{
	private static final Logger logger = LogManager.getLogger(MailSender.class);

	/** pps_action_principal_status lists the addressees of a notification with this recipient-type. */
	private static final int LIST_SPECIFIC_ENROLLEES = 0x20;

	/**
	 * This is not synchronized because only the job thread calls run. Starting at 0 makes the
	 * first run include the CMS pass.
	 */
	private static long s_lastCQRun = 0;

	public static void run(boolean firstRun) throws Exception
	{
		runActions(firstRun, false);
		// The CMS pass runs at most once per cqEmailerSleepLength milliseconds.
		if (System.currentTimeMillis() - s_lastCQRun >= ConfigProperty.cqEmailerSleepLength) {
			s_lastCQRun = System.currentTimeMillis();
			runActions(firstRun, true);
		}
	}

	private static void runActions(boolean firstRun, boolean cq) throws Exception
	{
		long start = System.currentTimeMillis();
		Context ctx = new Context("mail-sender");
		try {
			List<BatchAction> actions = cq ? BatchManager.getNewCQEmailActions(ctx, firstRun)
					: BatchManager.getNewActions(ctx, firstRun);
			for (BatchAction batchAction : actions) {
				// The CMS pass starts no new action after cqEmailerSliceLength milliseconds. The
				// rest stay unmarked for a later pass.
				if (cq && System.currentTimeMillis() - start > ConfigProperty.cqEmailerSliceLength)
					break;
				// The status is read before it is set in progress, because runAction needs the old
				// one to tell a retry (R).
				String status = batchAction.getAction().getString(Action.STATUS);
				// A false result means the action was already taken, so it is skipped here.
				if (isCarriedOut(batchAction.getAction()) && BatchManager.setActionInProgressStatus(ctx, batchAction))
					runAction(batchAction, status, cq);
			}
		} catch (StatusException.NoData e) {
			// nothing due
		} finally {
			ctx.close();
		}
	}

	private static boolean isCarriedOut(Action action) throws Exception
	{
		String type = action.getString(Action.TYPE);
		return Action.TYPE_EMAIL.equals(type) || Action.TYPE_NOTIFY.equals(type) || isAccountMail(type)
				|| Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE.equals(type)
				|| Action.TYPE_POST_POPULATE_SEMINAR_TRANSCRIPT_TABLES.equals(type);
	}

	private static boolean isAccountMail(String type)
	{
		return Action.TYPE_THRESHOLD_MONTHLY_EMAIL.equals(type) || Action.TYPE_ACCOUNT_EXPIRY_REMINDER.equals(type)
				|| Action.TYPE_LEARNERS_THRESHOLD_NOTIFICATION.equals(type);
	}

	/** STATUS is the action's status before it was set in progress (R: a notification to all again). */
	private static void runAction(BatchAction batchAction, String status, boolean cq) throws Exception
	{
		Action action = batchAction.getAction();
		Context ctx = new Context("mail-sender-action");
		try {
			String type = action.getString(Action.TYPE);
			Date next = null;
			if (Action.TYPE_EMAIL.equals(type)) {
				Map<String, String> details = batchAction.m_details;
				String body = action.getString(Action.BODY);
				if (cq) {
					String user = details.get(FieldName.AF_AD_USER_ID);
					body = richBody(ctx, batchAction, details, user == null ? null : () -> Long.parseLong(user));
				}
				send(batchAction.m_lang, body, details, cq);
			} else if (Action.TYPE_NOTIFY.equals(type)) {
				// False means another host took the action over, so it is not rescheduled here.
				if (!notify(ctx, batchAction, status, cq))
					return;
			} else if (isAccountMail(type)) {
				next = sendAccountMail(ctx, batchAction);
			} else if (Action.TYPE_ACTIVATE_EVENT_IN_ADVANCE.equals(type)) {
				next = EventManager.executeActivateEventInAdvanceAction(ctx, action);
			} else {
				next = RoomAssetManager.executePostPopulateAction(ctx, action);
			}
			// A null next completes the action; a date reschedules it.
			BatchManager.rescheduleAction(ctx, action, next);
		} catch (Exception e) {
			logger.error("MailSender: action " + action.getDatabaseId() + " failed", e);
			// Failure handling has its own guard, so an error while updating the action does not
			// escape runAction.
			try {
				failed(ctx, action, cq);
			} catch (Exception ee) {
				logger.error("MailSender: action " + action.getDatabaseId() + " not updated", ee);
			}
		} finally {
			ctx.close();
		}
	}

	/** A failed mail is in error; a CMS mail is first rescheduled while it has retries left. */
	private static void failed(Context ctx, Action action, boolean cq) throws Exception
	{
		Id id = action.getId(Action.ID);
		if (cq && ConfigProperty.cqEmailerRetryOnException) {
			String value = AclManager.getAclFieldValueByAclId(ctx, id, FieldName.AF_AD_ACTION_RETRY_COUNT);
			// A missing retry count counts as 0.
			long retries = value == null ? 0 : Long.parseLong(value);
			// With a maximum of 3, failures one to three are rescheduled delayEmailRetry seconds
			// on; the fourth goes to error.
			if (retries < ConfigProperty.cqMaxActionRetryCount) {
				AclManager.updateAclField(ctx, id, FieldName.AF_AD_ACTION_RETRY_COUNT, String.valueOf(retries + 1));
				BatchManager.rescheduleAction(ctx, action,
						new Date(ctx.getDate().getTime() + ConfigProperty.delayEmailRetry * 1000L));
				return;
			}
			// retry-sending-email starts the retries again
			AclManager.resetRetryCounter(ctx, id);
		}
		Action error = new Action(id);
		error.set(Action.STATUS, Action.STATUS_ERROR);
		BatchManager.abortAction(ctx, error);
	}

	/**
	 * Mails a notification to each of its addressees not yet mailed (to all again on a retry, R),
	 * recording each in pps_action_principal_status. False when another host took the action over.
	 */
	private static boolean notify(Context ctx, BatchAction batchAction, String status, boolean cq) throws Exception
	{
		Action action = batchAction.getAction();
		Id target = action.getId(Action.ACL_ID);
		Row sco = ctx.fetch(new Sco(target));
		Map<String, String> details = batchAction.m_details;
		String template = details.get(FieldName.AF_AD_EMAIL_TEMPLATE);
		String recipientType = details.get(FieldName.AF_AD_RECIPIENT_TYPE);
		// A missing recipient-type becomes -1 and is passed to the DAL as the list mode.
		int listMode = recipientType == null ? -1 : Integer.parseInt(recipientType);

		List<Row> addressees = new ArrayList<Row>();
		try {
			if (listMode == LIST_SPECIFIC_ENROLLEES) {
				for (Row row : ctx.fetchRows(new ActionPrincipalStatus(action.getId(Action.ID))).toList()) {
					// On a retry (R) every listed addressee is mailed again; otherwise only those
					// not complete.
					if (Action.STATUS_RETRY.equals(status) || !Action.STATUS_COMPLETE.equals(row.getString(ActionPrincipalStatus.STATUS)))
						addressees.add(new Principal(ctx, ctx.fetch(new Principal(row.getId(ActionPrincipalStatus.PRINCIPAL_ID)))));
				}
			} else {
				Action loaded = new Action(action.getId(Action.ID));
				loaded.set(Action.STATUS, status);
				addressees = ScoDAL.listNotificationEmails(ctx, sco.getId(Sco.ACCOUNT_ID), target,
						sco.isNull(Sco.SOURCE_ID) ? null : sco.getId(Sco.SOURCE_ID), listMode, template, loaded).toList();
			}
		} catch (StatusException.NoData e) {
			// nobody to mail
		}
		// The owner's address is used only when the details do not already set user-email.
		if (!details.containsKey(FieldName.AF_AD_USER_EMAIL))
			details.put(FieldName.AF_AD_USER_EMAIL, ScoDAL.getScoOwnerEmail(ctx, target));

		long refreshed = System.currentTimeMillis();
		for (Row addressee : addressees) {
			// The in-progress mark is renewed every half mailSenderBatchInterval during a long
			// list. If renewal fails, the loop stops and the action is left alone.
			if (ConfigProperty.setActionInProgressStatusOnInterval
					&& System.currentTimeMillis() - refreshed > ConfigProperty.mailSenderBatchInterval / 2) {
				if (!BatchManager.setActionInProgressStatus(ctx, batchAction))
					return false;
				refreshed = System.currentTimeMillis();
			}
			String email = addressee.getString(FieldName.AF_EMAIL);
			if (email == null || email.isEmpty())
				continue;
			Id principal = addressee.getId(Principal.ID);
			// Each addressee gets a copy, so one addressee's to and user-id do not carry over to
			// the next.
			Map<String, String> mail = new HashMap<String, String>(details);
			mail.put(FieldName.AF_AD_EMAIL_TO, email);
			mail.put(FieldName.AF_AD_USER_ID, String.valueOf(principal.getDatabaseId()));
			String subject = NotificationManager.replaceMarkersWithScoInfo(ctx, batchAction.m_lang, sco, principal,
					details.get(FieldName.AF_AD_EMAIL_SUBJECT), mail, false);
			String body = cq ? richBody(ctx, batchAction, mail, principal)
					: NotificationManager.replaceMarkersWithScoInfo(ctx, batchAction.m_lang, sco, principal,
							action.getString(Action.BODY), mail, false);
			mail.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);

			ActionPrincipalStatus sent = new ActionPrincipalStatus(action.getId(Action.ID));
			sent.set(ActionPrincipalStatus.PRINCIPAL_ID, principal);
			sent.set(ActionPrincipalStatus.EMAIL_SUBJECT, subject);
			try {
				send(batchAction.m_lang, body, mail, cq);
			} catch (Exception e) {
				// The failed addressee is recorded as error, then the action fails. Addressees
				// already mailed stay complete and are skipped next time, except on a retry (R).
				ctx.update(sent.set(ActionPrincipalStatus.STATUS, Action.STATUS_ERROR));
				throw e;
			}
			ctx.update(sent.set(ActionPrincipalStatus.STATUS, Action.STATUS_COMPLETE));
		}
		return true;
	}

	/**
	 * The mail of a threshold-monthly-email, account-expiry-reminder or
	 * learners-threshold-notification to the account's address (the system address for the
	 * licensed account); the monthly mail is due again on the next monthly date.
	 */
	private static Date sendAccountMail(Context ctx, BatchAction batchAction) throws Exception
	{
		Action action = batchAction.getAction();
		String type = action.getString(Action.TYPE);
		Id account = action.getId(Action.ACL_ID);
		Row info = ctx.fetch(new Account(account));
		String email = null;
		if (account.getDatabaseId() != Long.parseLong(Account.ACCOUNT_ENTERPRISE))
			email = AclManager.getAclFieldValueByAclId(ctx, account, FieldName.AF_EMAIL);
		Map<String, String> mail = new HashMap<String, String>(batchAction.m_details);
		// The template is the action type, so the text used is "email-" followed by the type.
		mail.put(FieldName.AF_AD_EMAIL_TEMPLATE, type);
		// Account 7 always uses the system address, as does any account whose email field is
		// missing or empty.
		mail.put(FieldName.AF_AD_EMAIL_TO, email == null || email.isEmpty() ? ConfigProperty.systemEmail : email);
		mail.put(FieldName.AF_AD_ACCOUNT_NAME, info.getString(Account.NAME));
		mail.put(Account.DATE_EXPIRED, info.getString(Account.DATE_EXPIRED));
		send(batchAction.m_lang, null, mail, false);
		// Only the monthly mail repeats; the other account mails complete.
		return Action.TYPE_THRESHOLD_MONTHLY_EMAIL.equals(type)
				? ThresholdManager.getMonthlyEmailsDate(ctx, info.getDate(Account.DATE_CREATED)) : null;
	}

	/** The CMS template of the mail, fetched from the publish server, its markers filled (HTML escaped). */
	private static String richBody(Context ctx, BatchAction batchAction, Map<String, String> details, Id user) throws Exception
	{
		// An email-sco-id in the details overrides the action's acl as the sco.
		String scoId = details.containsKey(FieldName.AF_EMAIL_SCO_ID) ? details.get(FieldName.AF_EMAIL_SCO_ID)
				: String.valueOf(batchAction.getAction().getId(Action.ACL_ID).getDatabaseId());
		Row sco = ctx.fetch(new Sco().set(Sco.ID, scoId));
		String body = CQManager.fetchRichTemplate(ctx, details.get(FieldName.AF_CQ_EMAIL_TEMPLATE), scoId,
				String.valueOf(sco.getId(Sco.ACCOUNT_ID).getDatabaseId())).get("body");
		return NotificationManager.replaceMarkersWithScoInfo(ctx, batchAction.m_lang, sco, user, body, details, true);
	}

	/** Fills the mail text of en.xml with the details and BODY and sends it; throws when it is not sent. */
	private static void send(String lang, String body, Map<String, String> details, boolean html) throws Exception
	{
		Map<String, String> values = new HashMap<String, String>(details);
		values.put("email-body", body);
		// The no-reply address is used only when the details set no user-email.
		values.putIfAbsent(FieldName.AF_AD_USER_EMAIL, Mail.getNoreplyEmailAddress());
		// A non-null body is wrapped in default-email-template; a null body uses the text of the
		// named template.
		String id = body != null ? "default-email-template" : "email-" + details.get(FieldName.AF_AD_EMAIL_TEMPLATE);
		String text = TemplateUtil.formatDetails((String) LocalizedMessages.getMessage(lang, id), values).trim();
		// HTML mail gets a Content-Type line in front of the template's header lines.
		Mail.sendMail(html ? "Content-Type: text/html\n" + text : text,
				(String) LocalizedMessages.getMessage(lang, "email-encoding", false), false, true, null);
	}
}
