package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_EVENT_DETAILS: the event settings of an event sco (status, category,
 * registration, speaker and images).
 */
public class EventDetail extends Info
{
    /**
     * One Fields set for every EventDetail.
     */
    private static final Fields fields = new Fields("PPS_EVENT_DETAILS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Keyed by the event sco id: one settings row per event.
     */
    public static final String EVENT_ID = fields.primaryKey("event-id");
    /**
     * Status, category, version and registration type are longs read through the enums below.
     */
    public static final String EVENT_STATUS = fields.addLong("event-status");
    public static final String EVENT_CATEGORY = fields.addLong("event-category");
    public static final String EVENT_VERSION = fields.addLong("event-version");
    public static final String REGISTRATION_TYPE = fields.addLong("registration-type");
    public static final String REGISTRATION_LIMIT = fields.addLong("registration-limit");
    /**
     * The on/off flag for the limit is stored apart from REGISTRATION_LIMIT, so a limit can be
     * kept while off.
     */
    public static final String IS_REGISTRATION_LIMIT_ENABLED = fields.addBoolean("is-registration-limit-enabled");
    public static final String THRESHOLD_REG_LIMIT_PCT = fields.addLong("threshold-reg-limit-pct");
    /**
     * These flags are booleans; the settings that count are longs.
     */
    public static final String PASSWORD_BYPASS = fields.addBoolean("password-bypass");
    public static final String IS_SOCIAL_ENABLED = fields.addBoolean("is-social-enabled");
    public static final String CQ_EVENT_TEMPLATE = fields.addString("cq-event-template", 0, 254);
    public static final String REMOTE_CQ_TEMPLATE = fields.addBoolean("remote-cq-template");
    public static final String SPEAKER_NAME = fields.addString("speaker-name", 0, 254);
    /**
     * The brief overview takes up to 750 characters and the detailed one up to 4000.
     */
    public static final String SPEAKER_BRIEF_OVERVIEW = fields.addString("speaker-brief-overview", 0, 750);
    public static final String SPEAKER_DETAILED_OVERVIEW = fields.addString("speaker-detailed-overview", 0, 4000);
    /**
     * Each image path, up to 1024 characters, has its own alt-text column of up to 254.
     */
    public static final String IMG_SPEAKER = fields.addString("speaker-image", 0, 1024);
    public static final String IMG_SPEAKER_ALT_TEXT = fields.addString("speaker-image-alt-text", 0, 254);
    public static final String IMG_EVENT_LISTING = fields.addString("event-listing", 0, 1024);
    public static final String IMG_EVENT_LISTING_ALT_TEXT = fields.addString("event-listing-alt-text", 0, 254);
    public static final String IMG_EVENT_BANNER_SMALL = fields.addString("event-banner-small", 0, 1024);
    public static final String IMG_EVENT_BANNER_SMALL_ALT_TEXT = fields.addString("event-banner-small-alt-text", 0, 254);
    public static final String IMG_EVENT_BANNER_LARGE = fields.addString("event-banner-large", 0, 1024);
    public static final String IMG_EVENT_BANNER_LARGE_ALT_TEXT = fields.addString("event-banner-large-alt-text", 0, 254);

    /**
     * 0 is not-cancelled, so a stored 0 reads as a live, not cancelled event.
     */
    public static final Enum ENUM_EVENT_STATUS = fields.addEnum(EVENT_STATUS);
    public static final String EVENT_STATUS_NOT_CANCELLED = ENUM_EVENT_STATUS.add(0, "not-cancelled");
    public static final String EVENT_STATUS_CANCELLED = ENUM_EVENT_STATUS.add(1, "cancelled");

    /**
     * 0 is live and 1 is on demand.
     */
    public static final Enum ENUM_EVENT_CATEGORY = fields.addEnum(EVENT_CATEGORY);
    public static final String EVENT_TYPE_LIVE = ENUM_EVENT_CATEGORY.add(0, "live");
    public static final String EVENT_TYPE_ONDEMAND = ENUM_EVENT_CATEGORY.add(1, "ondemand");

    /**
     * 0 means registration in advance only; 1 also allows registering at the time.
     */
    public static final Enum ENUM_REGISTRATION_TYPE = fields.addEnum(REGISTRATION_TYPE);
    public static final String REGISTRATION_TYPE_ADVANCE = ENUM_REGISTRATION_TYPE.add(0, "advance");
    public static final String REGISTRATION_TYPE_ADVANCE_AND_INTIME = ENUM_REGISTRATION_TYPE.add(1, "advance-and-intime");

    /**
     * Only version 1 is registered, so any other stored number has no name here.
     */
    public static final Enum ENUM_EVENT_VERSION = fields.addEnum(EVENT_VERSION);
    public static final String EVENT_VERSION_1 = ENUM_EVENT_VERSION.add(1, "event-version-1");

    public EventDetail()
    {
    }

    public EventDetail(Row row)
    {
        super(row);
    }

    /**
     * Takes a Context as well as the row.
     */
    public EventDetail(Context ctx, Row row)
    {
        super(ctx, row);
    }

    /**
     * ID is EVENT_ID, so this sets the event id.
     */
    public EventDetail(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = EVENT_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
