/*
 * Describes the PPS_ACL_QUOTAS table for the Info base class: each row is keyed by an acl-id plus
 * a quota-id subkey and carries the used amount, limit, soft limit, thresholds and notification
 * flags. A static block fixes a far-future end date, names the quota-id codes, and gives one limit
 * value the name unlimited. validate is an empty override, so it accepts any field values.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model of PPS_ACL_QUOTAS.
 */
public class AclQuota extends Info {

   private static final Logger logger = LogManager.getLogger(AclQuota.class);

   /**
    * Shared by every AclQuota and returned by getFields; the column names registered below are the
    * keys passed to set, as the Id constructor does with ID.
    */
   private static final Info.Fields fields = new Info.Fields("PPS_ACL_QUOTAS");

   public static final String ID = fields.primaryKey("acl-id");

   /**
    * QUOTA_ID is the column that ENUM_TYPE enumerates, so its values are the type codes named in
    * the static block.
    */
   public static final String QUOTA_ID = fields.addSubkey("quota-id");
   public static final String DATE_BEGIN = fields.addDate("date-begin");
   public static final String DATE_END = fields.addDate("date-end");
   public static final String USED = fields.addLong("used");
   public static final String LIMIT = fields.addLong("limit");
   public static final String SOFT_LIMIT = fields.addLong("soft-limit");
   public static final String THRESHOLD_PCT
      = fields.addLong("threshold-pct");
   public static final String THRESHOLD_ABSOLUTE
      = fields.addLong("threshold-absolute");
   public static final String LOGIN_NOTIF
      = fields.addBoolean("login-notif");
   public static final String EMAIL_NOTIF
      = fields.addBoolean("email-notif");
   public static final String MONTHLY_EMAILS
      = fields.addBoolean("monthly-emails");


   /**
    * These finals have no initialiser, so the static block below must assign each exactly once;
    * the compiler rejects a missing or repeated assignment.
    */
   final public static Date QUOTA_END_DATE;

   final public static Info.Enum ENUM_TYPE;
   public static final String TYPE_BANDWIDTH;
   public static final String TYPE_TRAINING_USER;
   public static final String TYPE_LIVE_USER;
   public static final String TYPE_SERVER_LIMIT;
   public static final String TYPE_HARD_DISK;
   public static final String TYPE_LIVE_OVERAGE;

   public static final String TYPE_CONCURRENT_ACTIVE_OBJECT;
   public static final String TYPE_NUM_OF_MEMBERS;
   public static final String TYPE_CONCURRENT_USER_PER_MEETING;

   public static final String TYPE_MP4_CONVERSION_PACKS;
   public static final String TYPE_NAMED_WEBINAR;
   
   public static final String TYPE_ADDITIONAL_STORAGE_QUOTA;			
   public static final String TYPE_NUMBER_OF_EVENTS_QUOTA;
   public static final String TYPE_EVENT_DURATION_QUOTA;

   final public static String
      TYPE_AUTHOR, TYPE_DOWNLOAD, TYPE_USER, TYPE_COURSE;
   final public static String TYPE_ARCHIVE;
   final public static String TYPE_BROADCAST;
   final public static String TYPE_LIVE_BILLABLE_MINUTES;

   final public static Info.Enum ENUM_QUOTA_VALUES;
   public static final String ENUM_QUOTA_VALUES_UNLIMITED;
   public static final String QUOTA_VALUES_UNLIMITED_LEGACY = "1000000000";
   public static final String QUOTA_VALUES_UNLIMITED = "100000000000";
   public static final long QUOTA_VALUES_UNLIMITED_LONG = 100000000000L;

   public static final long QUOTA_VALUE_OUTSIDE_SCHEDULED_TIME = 10L;
   
   static {
      // Building the calendar in GMT makes QUOTA_END_DATE fall at midnight on 1 January 3000 GMT,
      // whatever the server's time zone.
      GregorianCalendar cal
         = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      cal.set(3000, Calendar.JANUARY, 1, 0, 0, 0);
      QUOTA_END_DATE = cal.getTime();

      // Runs after the field initialisers above, so QUOTA_ID is already registered when its enum
      // is created.
      ENUM_TYPE = fields.addEnum(QUOTA_ID);

      // Codes are added out of numeric order and are not contiguous: 3, 5, 6 and 7 are added later
      // in the block, and 0, 1, 2 and 4 are not added in this class.
      TYPE_BANDWIDTH = ENUM_TYPE.add(8, "bandwidth-quota");
      TYPE_TRAINING_USER = ENUM_TYPE.add(9, "training-user");

      TYPE_LIVE_USER = ENUM_TYPE.add(12,"live-user-quota");
      TYPE_SERVER_LIMIT = ENUM_TYPE.add(13,"server-limit-quota");
      TYPE_HARD_DISK = ENUM_TYPE.add(14,"hard-disk-quota");
      TYPE_LIVE_OVERAGE = ENUM_TYPE.add(15,"live-overage-quota");

      TYPE_CONCURRENT_ACTIVE_OBJECT = ENUM_TYPE.add(17,"concurrent-active-object-quota");
      TYPE_NUM_OF_MEMBERS = ENUM_TYPE.add(18,"num-of-members-quota");
      TYPE_CONCURRENT_USER_PER_MEETING = ENUM_TYPE.add(19,"concurrent-user-per-meeting-quota");

      TYPE_MP4_CONVERSION_PACKS = ENUM_TYPE.add(20,"mp4-conversion-pack");
      TYPE_NAMED_WEBINAR = ENUM_TYPE.add(21,"named-webinar-quota");

      TYPE_ADDITIONAL_STORAGE_QUOTA = ENUM_TYPE.add(22,"additional-storage-quota");
      TYPE_NUMBER_OF_EVENTS_QUOTA = ENUM_TYPE.add(23,"number-of-events-quota");
      TYPE_EVENT_DURATION_QUOTA = ENUM_TYPE.add(24,"event-duration-quota");

      TYPE_AUTHOR = ENUM_TYPE.add(7, "author-quota");
      TYPE_DOWNLOAD = ENUM_TYPE.add(3, "download-quota");
      TYPE_USER = ENUM_TYPE.add(5, "user-quota");
      TYPE_COURSE = ENUM_TYPE.add(6, "course-quota");
	  TYPE_ARCHIVE = ENUM_TYPE.add(10, "archive-quota");
      TYPE_BROADCAST = ENUM_TYPE.add(11, "broadcase-quota");
      TYPE_LIVE_BILLABLE_MINUTES = ENUM_TYPE.add(16, "live-billable-minutes-quota");

      // Only the limit value 100000000000, equal to QUOTA_VALUES_UNLIMITED_LONG and to the
      // QUOTA_VALUES_UNLIMITED string, gets the name unlimited; QUOTA_VALUES_UNLIMITED_LEGACY,
      // 1000000000, is a hundred times smaller and is not part of this enum.
      ENUM_QUOTA_VALUES = fields.addEnum(LIMIT);
      ENUM_QUOTA_VALUES_UNLIMITED
         = ENUM_QUOTA_VALUES.add(QUOTA_VALUES_UNLIMITED_LONG, "unlimited");
   }

   protected Fields getFields() { return fields; }

   public AclQuota() {
      super();
   }

   public AclQuota(Row row) {
      super(row);
   }

   /**
    * Builds a quota holding only its acl-id; any StatusException from set passes to the caller.
    */
   public AclQuota(Id id) throws StatusException {
      set(ID, id);
   }

   protected void validate(Context ctx, List<StatusException> es)
      throws StatusException.Invalid { }
}
