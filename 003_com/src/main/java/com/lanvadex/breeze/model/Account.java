/*
 * Describes the PPS_ACCOUNTS table for the Info base class. Static initialisers register each
 * column with one shared Fields descriptor, attach code-to-name enums to the type, status,
 * terms-of-service status and schema-version columns, and fill a list of extra named fields. The
 * base class reaches this metadata through getFields and getExtraFields. validate, an override of
 * the base hook, checks the password length bounds and lowercases the domain name.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.Dictionary;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model of PPS_ACCOUNTS
 *
 */
public class Account extends Info {

   public static final String ACCOUNT_SYSTEM = "1";
   public static final String ACCOUNT_ENTERPRISE = "7";

   private static final Logger logger = LogManager.getLogger(Account.class);

   /**
    * One descriptor is shared by every Account instance, and getFields hands it to the base class,
    * so each column added here applies to all account records.
    */
   private static final Info.Fields fields 
      = new Info.Fields("PPS_ACCOUNTS");
   /**
    * Starts empty, is filled by the static block below, and is returned by getExtraFields.
    */
   private static final Dictionary.FieldEnums extra
      = new Dictionary.FieldEnums();

   /**
    * Static initialisers run in textual order, so these column registrations must stay above the
    * enum declarations that refer to TYPE, STATUS, TOS_STATUS and SCHEMA_VERSION; a forward
    * reference would not compile.
    */
   public static final String ID = fields.primaryKey("account-id");
   public static final String NAME = fields.addString("name", 1, 60);
   public static final String TYPE = fields.addLong("type");
   public static final String DOMAIN_NAME = fields.addString("domain-name", 1, 250);
   public static final String DATE_CREATED = fields.addCreated();
   public static final String DATE_MODIFIED = fields.addModified();
   public static final String DISABLED = fields.addDisabled();
   public static final String DATE_EXPIRED = fields.addDate("date-expired");
   public static final String STATUS = fields.addChar("status");
   public static final String ZONE_ID = fields.addId("zone-id");
   public static final String SCHEMA_VERSION = fields.addLong("schema-version");
   public static final String SERIAL_KEY = fields.addString("serial-key", 0, 23);
   // How the account is billed
   public static final String PAYMENT_TYPE = fields.addLong("payment-type");
   // Term of service status
   public static final String TOS_STATUS = fields.addChar("tos-status");

   /**
    * Each add call pairs a stored code with a name and yields a String constant for that pair:
    * TYPE_ACCOUNT stands for code 0 and TYPE_DEFAULT_LICENSED_TEMPLATE for code 6.
    */
   public static final Info.Enum ENUM_TYPE
      = fields.addEnum(DATE_EXPIRED, TYPE);
   public static final String TYPE_ACCOUNT
      = ENUM_TYPE.add(0, "account");
   public static final String TYPE_GROUP
      = ENUM_TYPE.add(1, "group");
   public static final String TYPE_DEFAULT_TEMPLATE
      = ENUM_TYPE.add(2, "default-template");
   public static final String TYPE_TEMPLATE
      = ENUM_TYPE.add(3, "template");
   public static final String TYPE_LICENSED
      = ENUM_TYPE.add(4, "licensed");
   public static final String TYPE_LICENSED_TEMPLATE
      = ENUM_TYPE.add(5, "licensed-template");
   public static final String TYPE_DEFAULT_LICENSED_TEMPLATE
      = ENUM_TYPE.add(6, "default-licensed-template");
   /**
    * Status codes are single characters rather than numbers, matching the char column STATUS; for
    * example 'U' is registered under the name wait-for-activation.
    */
   public static final Info.Enum ENUM_STATUS
      = fields.addEnum(DATE_EXPIRED, STATUS);
   public static final String STATUS_ACTIVE
      = ENUM_STATUS.add('A', "active");
   public static final String STATUS_INACTIVE
      = ENUM_STATUS.add('I', "inactive");
   public static final String STATUS_TRIAL
      = ENUM_STATUS.add('T', "trial");
   public static final String STATUS_PENDING_ACTIVATION
      = ENUM_STATUS.add('U', "wait-for-activation");
   public static final String STATUS_SUSPENDED
      = ENUM_STATUS.add('S', "suspended");
   public static final String STATUS_SUSPENDED_BY_HOSTED
      = ENUM_STATUS.add('H', "suspended-by-hosted");
   public static final String STATUS_NO_LICENSE_FILE
      = ENUM_STATUS.add('N', "no-license-file");
   public static final String STATUS_UNDER_MAINTENANCE
      = ENUM_STATUS.add('B', "under-maintenance");
   public static final String STATUS_PARTNER
      = ENUM_STATUS.add('P', "partner");
   public static final String STATUS_FREE
      = ENUM_STATUS.add('F', "free");
   public static final String STATUS_MARKETING
      = ENUM_STATUS.add('M', "marketing");
   public static final String STATUS_TEST_QE
      = ENUM_STATUS.add('Q', "test-qe");
   public static final String STATUS_TEMP_EXTENSION
      = ENUM_STATUS.add('E', "temp-extension");
   public static final String STATUS_INTERNAL
      = ENUM_STATUS.add('R', "internal");
   public static final Info.Enum ENUM_TOS_STATUS
      = fields.addEnum(DATE_EXPIRED, TOS_STATUS);
   public static final String TOS_STATUS_ACCEPTED
      = ENUM_TOS_STATUS.add('A', "tos-accepted");
   public static final String TOS_STATUS_NOT_ACCEPTED
      = ENUM_TOS_STATUS.add('N', "tos-not-accepted");
   public static final String TOS_STATUS_EXPIRED
      = ENUM_TOS_STATUS.add('E', "tos-expired");
   /**
    * Schema-version codes run consecutively from 0 to 15 in ascending version order; a new version
    * added after code 15 leaves the meaning of codes already stored unchanged.
    */
   public static final Info.Enum ENUM_SCHEMA_VERSION
      = fields.addEnum(SERIAL_KEY, SCHEMA_VERSION);
   public static final String SCHEMA_VERSION_304
      = ENUM_SCHEMA_VERSION.add(0, "version-304");
   public static final String SCHEMA_VERSION_307
      = ENUM_SCHEMA_VERSION.add(1, "version-307");
   public static final String SCHEMA_VERSION_402
      = ENUM_SCHEMA_VERSION.add(2, "version-402");
   public static final String SCHEMA_VERSION_410
      = ENUM_SCHEMA_VERSION.add(3, "version-410");
   public static final String SCHEMA_VERSION_500
      = ENUM_SCHEMA_VERSION.add(4, "version-500");
   public static final String SCHEMA_VERSION_600
      = ENUM_SCHEMA_VERSION.add(5, "version-600");
   public static final String SCHEMA_VERSION_700
      = ENUM_SCHEMA_VERSION.add(6, "version-700");
   public static final String SCHEMA_VERSION_800
      = ENUM_SCHEMA_VERSION.add(7, "version-800");
   public static final String SCHEMA_VERSION_900
      = ENUM_SCHEMA_VERSION.add(8, "version-900");
   public static final String SCHEMA_VERSION_940
      = ENUM_SCHEMA_VERSION.add(9, "version-940");
   public static final String SCHEMA_VERSION_950
      = ENUM_SCHEMA_VERSION.add(10, "version-950");
   public static final String SCHEMA_VERSION_953
      = ENUM_SCHEMA_VERSION.add(11, "version-953");
   public static final String SCHEMA_VERSION_975
      = ENUM_SCHEMA_VERSION.add(12, "version-975");
   public static final String SCHEMA_VERSION_1010
      = ENUM_SCHEMA_VERSION.add(13, "version-1010");
   public static final String SCHEMA_VERSION_1100
      = ENUM_SCHEMA_VERSION.add(14, "version-1100");
   public static final String SCHEMA_VERSION_1200
      = ENUM_SCHEMA_VERSION.add(15, "version-1200");

   static {
      // The names added here make up the extra field list; validate reads only AF_PWD_MIN_LENGTH
      // and AF_PWD_MAX_LENGTH, and the rest are only registered.
      extra.add(FieldName.AF_FIRST_NAME);
      extra.add(FieldName.AF_LAST_NAME);
      extra.add(FieldName.AF_EMAIL);
      extra.add(FieldName.AF_PWD_DAYS_TO_EXPIRE);
      extra.add(FieldName.AF_LOGIN_SAME_AS_EMAIL);
      extra.add(FieldName.AF_PWD_MAX_LENGTH);
      extra.add(FieldName.AF_PWD_MIN_LENGTH);
      extra.add(FieldName.AF_PWD_REQUIRES_CAP_LETTER);
      extra.add(FieldName.AF_PWD_REQUIRES_DIGIT);
      extra.add(FieldName.AF_PWD_REQUIRES_SPECIAL_CHAR);
      extra.add(FieldName.AF_PWD_REQUIRES_SPECIAL_CHARACTERS);
      extra.add(FieldName.AF_PRICING_MODEL_TRAINING);
      extra.add(FieldName.AF_PRICING_MODEL_MEETING);
      extra.add(FieldName.AF_PWD_NUMBER_TRACKED);
      extra.add(FieldName.AF_PWD_SUSPEND_USER_LOGIN);
      extra.add(FieldName.AF_PWD_POLICIES_NEW_USERS_ONLY);
      extra.add(FieldName.AF_MEETING_BGCOLOR_COLOR);
      extra.add(FieldName.AF_MEETING_APPBAR_COLOR);
      extra.add(FieldName.AF_MEETING_APPBAR_TEXT_COLOR);
      extra.add(FieldName.AF_MEETING_FOCUS_COLOR);
      extra.add(FieldName.AF_MEETING_MENU_HIGHLIGHT1_COLOR);
      extra.add(FieldName.AF_MEETING_PODBAR_COLOR);
      extra.add(FieldName.AF_MEETING_PODBAR_TEXT_COLOR);
      extra.add(FieldName.AF_LOGIN_TEXT_COLOR);
      extra.add(FieldName.AF_LOGIN_GUEST_ENTRY_TEXT_COLOR);
      extra.add(FieldName.AF_BANNER_COLOR);
      extra.add(FieldName.AF_HEADER_COLOR);
      extra.add(FieldName.AF_BACKGROUND_COLOR);
      extra.add(FieldName.AF_LOGIN_FORM_COLOR);
      extra.add(FieldName.AF_BANNER_TOP_LINK_COLOR);
      extra.add(FieldName.AF_BANNER_NAV_TEXT_COLOR);
      extra.add(FieldName.AF_BANNER_NAV_SEL_COLOR);
   }

   /**
    * These two overrides are how the base class gets the column descriptor and the extra field
    * list; both return the same static objects on every call.
    */
   protected Fields getFields() { return fields; }
   protected Dictionary.FieldEnums getExtraFields() { return extra; }

   public Account() { }
   public Account(Context ctx, Row row) { super(ctx, row); }
   public Account(Row row) { super(row); }
   /**
    * Builds an account holding only its primary key; a StatusException from set passes straight to
    * the caller.
    */
   public Account(Id id) throws StatusException {
      set(ID, id);
   }

   /**
    * The checks run in order and the first failure throws at once, so later checks and the domain
    * lowercasing are skipped; nothing is added to es.
    */
   protected void validate(Context ctx, List<StatusException> es)
      throws StatusException.Invalid
   {
      // The zero defaults never reach the min-versus-max comparison, because that comparison runs
      // only when both fields are present, and by then both have been replaced by parsed values.
      long min = 0;
      long max = 0;

      if (this.contains(FieldName.AF_PWD_MIN_LENGTH)) {
         try {
            // A non-numeric or null string makes parseLong throw NumberFormatException, which is
            // reported as the same 4 to 32 range error as a value that is out of range.
            min = Long.parseLong((this.getString(FieldName.AF_PWD_MIN_LENGTH)));
         } catch(java.lang.NumberFormatException e) {
            throw new StatusException.Invalid.Range(FieldName.AF_PWD_MIN_LENGTH, 0, "4","32");

         }
         // Bounds are inclusive: 4 and 32 pass, while 3 and 33 fail.
         if ((min < 4) || (min > 32)) {
            throw new StatusException.Invalid.Range(FieldName.AF_PWD_MIN_LENGTH, 0, "4","32");
         }
      }

      if (this.contains(FieldName.AF_PWD_MAX_LENGTH)) {
         try {
            max = Long.parseLong((this.getString(FieldName.AF_PWD_MAX_LENGTH)));
         } catch(java.lang.NumberFormatException e) {
            throw new StatusException.Invalid.Range(FieldName.AF_PWD_MAX_LENGTH, 0, "4","32");
         }
         if ((max < 4) || (max > 32)) {
            throw new StatusException.Invalid.Range(FieldName.AF_PWD_MAX_LENGTH, 0, "4","32");
         }
      }

      // Runs only when both fields are present and each has already passed its own 4 to 32 check.
      if ((this.contains(FieldName.AF_PWD_MIN_LENGTH)) && (this.contains(FieldName.AF_PWD_MAX_LENGTH))){
         if (min > max) {
            // The reported upper bound becomes the current maximum: with min 10 and max 8, the
            // error names AF_PWD_MIN_LENGTH with the range 4 to 8.
            throw new StatusException.Invalid.Range(FieldName.AF_PWD_MIN_LENGTH, 0, "4",String.valueOf(max));
         }
      }
      // Null and empty domains are left untouched; otherwise the stored value is replaced, so
      // Example.COM becomes example.com, using the default locale's lowercasing rules.
      if (this.contains(DOMAIN_NAME)) {
          String domain = this.getString(DOMAIN_NAME);
          if (domain != null && domain.length() != 0)
              this.set(DOMAIN_NAME, domain.toLowerCase());
      }
   }
}
