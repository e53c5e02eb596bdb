package com.lanvadex.breeze.acl;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quota threshold notifications. A quota row (PPS_ACL_QUOTAS) with email-notif set is watched
 * against threshold-pct percent of its limit, or, for packs counted down as a balance, against
 * threshold-absolute units left. The change that crosses the threshold queues one mail to the
 * account; monthly usage mails go out on the day of month the account was created.
 */
public class ThresholdManager
{
    private static final Logger logger = LogManager.getLogger(ThresholdManager.class);

    /**
     * Checks a quota whose usage just changed from previous: NoQuota when the change took the
     * usage over the limit of the quota over the acl (the caller undoes it). A negative previous
     * means the caller does not track this quota's usage, and nothing is checked.
     */
    public static void checkThresholdExceeded(Context ctx, Id acl, String type, long previous) throws Exception
    {
        // A negative previous skips the over-limit check as well.
        if (previous < 0) {
            return;
        }
        Row current = ACLDAL.getNumberOfUsedSeatsAndLimit(ctx, acl, type);
        long usedNow = current.getLong(AclQuota.USED);
        // Only growth is refused. Usage already over the limit that did not grow passes, as does a
        // limit at QUOTA_VALUES_UNLIMITED_LONG or above.
        if (usedNow > previous && usedNow > current.getLong(AclQuota.LIMIT)
                && current.getLong(AclQuota.LIMIT) < AclQuota.QUOTA_VALUES_UNLIMITED_LONG) {
            throw new StatusException.NoAccess.NoQuota(type);
        }
        // A quota with no row, or without email-notif, sends no mail.
        Row quota = fetchQuota(ctx, acl, type);
        if (quota == null || !isEmailNotif(quota)) {
            return;
        }
        long limit = quota.getLong(AclQuota.LIMIT);
        // A limit of 0 or below also counts as unlimited.
        if (isUnlimited(limit)) {
            return;
        }
        long threshold = getThreshold(quota, limit);
        long used = quota.getLong(AclQuota.USED);
        // Only the crossing change mails. With limit 50 and pct 80 the threshold is 40: previous
        // 39 and used 40 mails; previous 40 and used 41 does not.
        if (used >= threshold && previous < threshold) {
            Id account = AccountDAL.getActionTargetAccount(ctx, acl).getId(Account.ID);
            // sco is null when the acl is the account itself, so the mail names no document.
            Id sco = account.getDatabaseId() == acl.getDatabaseId() ? null : acl;
            Date now = ctx.getDate();
            // Scheduled time and time reached are the same instant, so the mail is due at once.
            sendNotificationEmail(ctx, account, now, quota, sco, now);
        }
    }

    /**
     * Checks a pack quota of the account after a charge; previousBalance is limit minus used
     * before it and quotaInfo the row after it. A threshold-absolute is a balance to warn at,
     * otherwise threshold-pct of the limit used is.
     */
    public static void checkThresholdExceeded(Context ctx, Id accountId, String type, long previousBalance, Row quotaInfo)
            throws Exception
    {
        if (!isEmailNotif(quotaInfo)) {
            return;
        }
        long limit = quotaInfo.getLong(AclQuota.LIMIT);
        if (isUnlimited(limit)) {
            return;
        }
        long used = quotaInfo.getLong(AclQuota.USED);
        long balance = limit - used;
        boolean crossed;
        if (quotaInfo.contains(AclQuota.THRESHOLD_ABSOLUTE) && !quotaInfo.isNull(AclQuota.THRESHOLD_ABSOLUTE)) {
            long threshold = quotaInfo.getLong(AclQuota.THRESHOLD_ABSOLUTE);
            // The balance counts down. With threshold-absolute 10, a balance going from 11 to 10
            // mails; going from 10 to 9 does not.
            crossed = previousBalance > threshold && balance <= threshold;
        } else {
            long threshold = getThreshold(quotaInfo, limit);
            // previousUsed is worked out against the new limit, so a limit that changed in the
            // same charge shifts it.
            long previousUsed = limit - previousBalance;
            crossed = previousUsed < threshold && used >= threshold;
        }
        if (crossed) {
            Date now = ctx.getDate();
            sendNotificationEmail(ctx, accountId, now, quotaInfo, null, now);
        }
    }

    /**
     * Queues the threshold mail to the account's address (the system address for the licensed
     * account 7), sent at scheduled. quota holds at least quota-id and limit; sco is the meeting
     * or folder the quota belongs to, or null for the account; date is when the threshold was
     * reached.
     */
    public static void sendNotificationEmail(Context ctx, Id account, Date scheduled, Row quota, Id sco, Date date)
            throws Exception
    {
        String quotaType = quota.getString(AclQuota.QUOTA_ID);
        long limit = quota.getLong(AclQuota.LIMIT);

        String email = null;
        // Account 7 always uses the system address; other accounts fall back to it when their
        // email field is missing or empty.
        if (account.getDatabaseId() != Long.parseLong(Account.ACCOUNT_ENTERPRISE)) {
            email = AclManager.getAclFieldValueByAclId(ctx, account, FieldName.AF_EMAIL);
        }
        if (email == null || email.isEmpty()) {
            email = ConfigProperty.systemEmail;
        }

        StringBuilder body = new StringBuilder();
        body.append("The quota ").append(quotaType).append(" of your account has reached ");
        if (quota.contains(AclQuota.THRESHOLD_ABSOLUTE) && !quota.isNull(AclQuota.THRESHOLD_ABSOLUTE)) {
            body.append("its threshold of ").append(quota.getLong(AclQuota.THRESHOLD_ABSOLUTE)).append(" left");
        } else {
            body.append(getThresholdPct(quota)).append("% of its limit");
        }
        body.append(" (limit ").append(limit);
        if (quota.contains(AclQuota.USED) && !quota.isNull(AclQuota.USED)) {
            body.append(", used ").append(quota.getLong(AclQuota.USED));
        }
        body.append(") on ").append(Row.toISO8601(date.getTime(), TimeZone.getTimeZone("UTC"), false)).append('.');

        Map<String, String> details = new HashMap<String, String>();
        details.put(FieldName.AF_AD_EMAIL_TO, email);
        details.put(FieldName.AF_AD_ACCOUNT_ID, String.valueOf(account.getDatabaseId()));
        details.put(FieldName.AF_AD_QUOTA_PACKAGE_NAME, quotaType);
        details.put(FieldName.AF_AD_EMAIL_SUBJECT, "Quota threshold reached: " + quotaType);
        if (sco != null) {
            details.put(FieldName.AF_AD_DOCUMENT_ID, String.valueOf(sco.getDatabaseId()));
        }

        logger.info("Quota " + quotaType + " of account " + account.getDatabaseId() + " crossed its threshold");
        // The mail is only queued here; it goes out at the scheduled time.
        BatchManager.sendEMail(ctx, body.toString(), account, details, scheduled, null);
    }

    /**
     * The next monthly mail date after now: the day of month of the account's creation (the
     * month's last day in shorter months) at the configured UTC time of day.
     */
    public static Date getMonthlyEmailsDate(Context ctx, Date accountCreated) throws Exception
    {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar created = new GregorianCalendar(utc);
        created.setTime(accountCreated);
        int day = created.get(Calendar.DAY_OF_MONTH);

        Date now = ctx.getDate();
        Calendar next = new GregorianCalendar(utc);
        next.setTime(now);
        setMonthlyDay(next, day);
        // When this month's date is not after now (equal included), the date moves on a month. Day
        // 1 is set before adding, so the add cannot spill into the month after. Example: created
        // on the 31st, it is 31 Jan after the mail time: next comes 28 Feb (29 in a leap year),
        // then 31 Mar.
        if (!next.getTime().after(now)) {
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);
            setMonthlyDay(next, day);
        }
        return next.getTime();
    }

    private static void setMonthlyDay(Calendar calendar, int day)
    {
        // The day is clamped to the month's length: day 31 in April gives the 30th.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        calendar.set(Calendar.HOUR_OF_DAY, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_HOURS);
        calendar.set(Calendar.MINUTE, ConfigProperty.THRESHOLD_MAIL_TIME_OF_DAY_MINUTES);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static Row fetchQuota(Context ctx, Id acl, String type) throws Exception
    {
        AclQuota quota = new AclQuota(acl);
        quota.set(AclQuota.QUOTA_ID, type);
        try {
            return ctx.fetch(quota);
        } catch (StatusException.NoData e) {
            return null;
        }
    }

    private static boolean isEmailNotif(Row quota) throws Exception
    {
        return quota.contains(AclQuota.EMAIL_NOTIF) && !quota.isNull(AclQuota.EMAIL_NOTIF)
                && quota.getBoolean(AclQuota.EMAIL_NOTIF);
    }

    private static boolean isUnlimited(long limit)
    {
        return limit <= 0 || limit >= AclQuota.QUOTA_VALUES_UNLIMITED_LONG;
    }

    /**
     * The used amount at which the threshold is reached: threshold-pct percent of the limit,
     * rounded up (a missing percentage counts as 100).
     */
    private static long getThreshold(Row quota, long limit) throws Exception
    {
        // Rounded up: limit 7 at 50% gives 3.5, so 4. With no percentage the threshold is the
        // whole limit.
        return (long) Math.ceil(limit * getThresholdPct(quota) / 100.0);
    }

    private static long getThresholdPct(Row quota) throws Exception
    {
        if (quota.contains(AclQuota.THRESHOLD_PCT) && !quota.isNull(AclQuota.THRESHOLD_PCT)) {
            return quota.getLong(AclQuota.THRESHOLD_PCT);
        }
        return 100;
    }
}
