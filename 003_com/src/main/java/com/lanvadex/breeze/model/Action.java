package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACTIONS: a job the scheduler runs on a target acl (an email, a notification,
 * a build...), with its template, schedule and status.
 */
public class Action extends Info
{
    /**
     * One Fields set for every Action. The enums below are registered on it and looked up by
     * column.
     */
    private static final Fields fields = new Fields("PPS_ACTIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("action-id");
    /**
     * The acl the action runs on, not its owner.
     */
    public static final String ACL_ID = fields.addId("target-acl-id");
    public static final String TYPE = fields.addId("action-type-id");
    public static final String TEMPLATE_ID = fields.addId("template-id");
    public static final String ZONE_ID = fields.addId("zone-id");
    public static final String STATUS = fields.addChar("status");
    /**
     * Minimum 0; the same bounds are given to BODY.
     */
    public static final String SCHEDULE = fields.addString("schedule", 0, 0);
    public static final String BODY = fields.addString("body", 0, 0);
    public static final String DATE_SCHEDULED = fields.addDate("date-scheduled");
    public static final String DATE_COMPLETED = fields.addDate("date-completed");
    public static final String DATE_MODIFIED = fields.addModified();

    /**
     * Type codes are what the action-type-id column holds, 1 to 10. Renumbering one would change
     * the meaning of stored rows, so new types take the next free number.
     */
    public static final Enum ENUM_TYPE = fields.addEnum(TYPE);
    public static final String TYPE_EMAIL = ENUM_TYPE.add(1, "email");
    public static final String TYPE_BUILD = ENUM_TYPE.add(2, "build");
    public static final String TYPE_NOTIFY = ENUM_TYPE.add(3, "notify");
    public static final String TYPE_THRESHOLD_MONTHLY_EMAIL = ENUM_TYPE.add(4, "threshold-monthly-email");
    public static final String TYPE_ACCOUNT_EXPIRY_REMINDER = ENUM_TYPE.add(5, "account-expiry-reminder");
    public static final String TYPE_TEST = ENUM_TYPE.add(6, "test-action");
    public static final String TYPE_LEARNERS_THRESHOLD_NOTIFICATION = ENUM_TYPE.add(7, "learners-threshold-notification");
    public static final String TYPE_ACTIVATE_EVENT_IN_ADVANCE = ENUM_TYPE.add(8, "activate-event-in-advance");
    public static final String TYPE_POST_POPULATE_SEMINAR_TRANSCRIPT_TABLES = ENUM_TYPE.add(9, "post-populate-seminar-transcript-tables");
    public static final String TYPE_CONFIRM_DORRIVAN_REPORT_SUITE_CREATION = ENUM_TYPE.add(10, "confirm-dorrivan-report-suite-creation");

    /**
     * Status is kept as one char, for example 'N' for new. ActionPrincipalStatus reuses this enum,
     * so a code added here is accepted there too.
     */
    public static final Enum ENUM_STATUS = fields.addEnum(STATUS);
    public static final String STATUS_NEW = ENUM_STATUS.add('N', "new");
    public static final String STATUS_RETRY = ENUM_STATUS.add('R', "retry");
    public static final String STATUS_IN_PROGRESS = ENUM_STATUS.add('I', "in-progress");
    public static final String STATUS_COMPLETE = ENUM_STATUS.add('C', "complete");
    public static final String STATUS_ABORTED = ENUM_STATUS.add('A', "aborted");
    public static final String STATUS_ERROR = ENUM_STATUS.add('E', "error");
    public static final String STATUS_BLOCKED = ENUM_STATUS.add('B', "blocked");

    /**
     * Template codes 1 to 17 are held in template-id. Like the types, each number must keep its
     * name once rows carry it.
     */
    public static final Enum ENUM_TEMPLATE = fields.addEnum(TEMPLATE_ID);
    public static final String SCO_VIEW = ENUM_TEMPLATE.add(1, "sco-view");
    public static final String USER_CREATE = ENUM_TEMPLATE.add(2, "user-create");
    public static final String PASSWORD_RESET = ENUM_TEMPLATE.add(3, "password-reset");
    public static final String COURSE_NOTIFICATION = ENUM_TEMPLATE.add(4, "course-notification");
    public static final String PERMISSION_PENDING = ENUM_TEMPLATE.add(5, "permission-pending");
    public static final String PERMISSION_APPROVED = ENUM_TEMPLATE.add(6, "permission-approved");
    public static final String PERMISSION_DENIED = ENUM_TEMPLATE.add(7, "permission-denied");
    public static final String EVENT_INVITE = ENUM_TEMPLATE.add(8, "event-invite");
    public static final String EVENT_UPDATE = ENUM_TEMPLATE.add(9, "event-update");
    public static final String EVENT_REMINDER = ENUM_TEMPLATE.add(10, "event-reminder");
    public static final String EVENT_THANK_YOU = ENUM_TEMPLATE.add(11, "event-thank-you");
    public static final String EVENT_ABSENTEE_FOLLOW_UP = ENUM_TEMPLATE.add(12, "event-absentee-follow-up");
    public static final String EVENT_CUSTOM = ENUM_TEMPLATE.add(13, "event-custom");
    public static final String THRESHOLD_NOTIF_EVENT_REGISTER = ENUM_TEMPLATE.add(14, "threshold-notif-event-register");
    public static final String LIMIT_NOTIF_EVENT_REGISTER = ENUM_TEMPLATE.add(15, "limit-notif-event-register");
    public static final String CQ_EMAIL_TEMPLATE_DELETED = ENUM_TEMPLATE.add(16, "cq-email-template-deleted");
    public static final String CQ_EVENT_TEMPLATE_DELETED = ENUM_TEMPLATE.add(17, "cq-event-template-deleted");

    public Action()
    {
    }

    public Action(Row row)
    {
        super(row);
    }

    /**
     * Takes a Context as well as the row, unlike the single-argument form.
     */
    public Action(Context ctx, Row row)
    {
        super(ctx, row);
    }

    /**
     * Sets only action-id; the other columns stay unset.
     */
    public Action(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
