/*
 * Maps the PPS_PERMISSIONS table, keyed by permission-id, and describes its permission-bit-enum
 * column as a long enum of named bits. Each BIT_ constant holds the result of registering one
 * value with ENUM_GRANTED. Every value is a distinct power of two, so any OR of them splits back
 * into its names: 0x4 | 0x8 = 0xC holds exactly bit-view and bit-modify. The class also serves as
 * an enum table. Init builds it with the boolean constructor and loads all its rows, ordered by
 * id, through getAllEnumRows into the ConfigProperty caches.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Permission extends Info {
	private final static Logger logger = LogManager.getLogger(Permission.class);

	private static final Fields fields = new Fields("PPS_PERMISSIONS");

	public static final String ID = fields.primaryKey("permission-id");
	public static final String GRANTED = fields.addLong("permission-bit-enum");
	/**
	 * Registers the long field as an enum so the add calls below can attach names to its values;
	 * each add result becomes a BIT_ constant.
	 */
	public static final Enum ENUM_GRANTED = fields.addEnum(GRANTED);
	/**
	 * The lowest named bit is 0x2; value 0x1 has no name here.
	 */
	public static final String BIT_SEE_IN_LIST = ENUM_GRANTED.add(0x00000002L, "bit-see-in-list");
	public static final String BIT_VIEW = ENUM_GRANTED.add(0x00000004L, "bit-view");
	public static final String BIT_MODIFY = ENUM_GRANTED.add(0x00000008L, "bit-modify");
	public static final String BIT_RENAME = ENUM_GRANTED.add(0x00000010L, "bit-rename");
	public static final String BIT_VIEW_PERMISSIONS = ENUM_GRANTED.add(0x00000020L, "bit-view-permissions");
	public static final String BIT_SET_PERMISSIONS = ENUM_GRANTED.add(0x00000040L, "bit-set-permissions");
	public static final String BIT_DELETE = ENUM_GRANTED.add(0x00000080L, "bit-delete");
	public static final String BIT_CREATE = ENUM_GRANTED.add(0x00000100L, "bit-create");
	public static final String BIT_TRACKING_EMAIL = ENUM_GRANTED.add(0x00000200L, "bit-tracking-email");
	public static final String BIT_VIEW_REPORT = ENUM_GRANTED.add(0x00000400L, "bit-view-report");
	public static final String BIT_APPEND = ENUM_GRANTED.add(0x00000800L, "bit-append");
	public static final String BIT_DOWNLOAD = ENUM_GRANTED.add(0x00001000L, "bit-download");
	/**
	 * 0x2000, which lies between bit-download and this bit, is not named.
	 */
	public static final String BIT_ADMINISTRATE_ACCOUNT = ENUM_GRANTED.add(0x00004000L, "bit-administrate-account");
	public static final String BIT_CREATE_USER = ENUM_GRANTED.add(0x00008000L, "bit-create-user");
	public static final String BIT_RESET_PASSWORD = ENUM_GRANTED.add(0x00010000L, "bit-reset-password");
	public static final String BIT_CHANGE_ROLE = ENUM_GRANTED.add(0x00020000L, "bit-change-role");
	public static final String BIT_ENROLL_SELF = ENUM_GRANTED.add(0x00040000L, "bit-enroll-self");
	public static final String BIT_AUTHOR = ENUM_GRANTED.add(0x00080000L, "bit-author");
	public static final String BIT_STEALTH = ENUM_GRANTED.add(0x00100000L, "bit-stealth");
	public static final String BIT_OVERRIDE_BIT = ENUM_GRANTED.add(0x00200000L, "bit-override-bit");
	public static final String BIT_HOST = ENUM_GRANTED.add(0x00400000L, "bit-host");
	public static final String BIT_VIEW_ACCOUNT = ENUM_GRANTED.add(0x00800000L, "bit-view-account");
	public static final String BIT_REGISTER = ENUM_GRANTED.add(0x01000000L, "bit-register");
	public static final String BIT_PRESENT = ENUM_GRANTED.add(0x02000000L, "bit-present");
	public static final String BIT_LEARNER = ENUM_GRANTED.add(0x04000000L, "bit-learner");
	public static final String BIT_VIEW_PRINCIPAL = ENUM_GRANTED.add(0x08000000L, "bit-view-principal");
	/**
	 * 0x10000000 and 0x20000000 are skipped, so bit-system jumps from bit-view-principal's
	 * 0x08000000 to 0x40000000.
	 */
	public static final String BIT_SYSTEM = ENUM_GRANTED.add(0x40000000L, "bit-system");
	/**
	 * The L suffix matters from here on. Without it, 0x80000000 would be the negative int
	 * Integer.MIN_VALUE and would widen to 0xFFFFFFFF80000000, and the larger literals below would
	 * not compile as int.
	 */
	public static final String BIT_READ_ANNOTATIONS = ENUM_GRANTED.add(0x80000000L, "bit-read-annotations");
	/**
	 * Values from here on need more than 32 bits and fit only because GRANTED is a long field. The
	 * last one, 0x800000000000000L, is 2 to the 59th, still below the sign bit.
	 */
	public static final String BIT_WRITE_ANNOTATIONS = ENUM_GRANTED.add(0x100000000L, "bit-write-annotations");
	public static final String BIT_MANAGE_ANNOTATIONS = ENUM_GRANTED.add(0x200000000L, "bit-manage-annotations");
	public static final String BIT_PROMOTE_TO_ADMIN = ENUM_GRANTED.add(0x400000000L, "bit-promote-to-admin");
	public static final String BIT_NO_KNOCKING_REQUIRED = ENUM_GRANTED.add(0x800000000L, "bit-no-knocking-required");
	public static final String BIT_VIEW_USER_DATA = ENUM_GRANTED.add(0x1000000000L, "bit-view-user-data");
	public static final String BIT_ADD_USERS_GROUPS_WEBUI = ENUM_GRANTED.add(0x2000000000L, "bit-add-users-groups-webui");
	public static final String BIT_ADD_USERS_GROUPS_CSV = ENUM_GRANTED.add(0x4000000000L, "bit-add-users-groups-csv");
	public static final String BIT_SET_CONTENT_MEETING_PERMISSIONS = ENUM_GRANTED.add(0x8000000000L, "bit-set-content-meeting-permissions");
	public static final String BIT_USER_PROFILE_FIELDS = ENUM_GRANTED.add(0x10000000000L, "bit-user-profile-fields");
	public static final String BIT_CHANGE_LOGIN_PW_POLICY = ENUM_GRANTED.add(0x20000000000L, "bit-change-login-pw-policy");
	public static final String BIT_DELETE_USERS_GROUPS = ENUM_GRANTED.add(0x40000000000L, "bit-delete-users-groups");
	public static final String BIT_MODIFY_CURRENT_USERS_GROUPS = ENUM_GRANTED.add(0x80000000000L, "bit-modify-current-users-groups");
	public static final String BIT_CUSTOMIZATION = ENUM_GRANTED.add(0x100000000000L, "bit-customization");
	public static final String BIT_COMPLIANCE = ENUM_GRANTED.add(0x200000000000L, "bit-compliance");
	public static final String BIT_CHARGEBACKS = ENUM_GRANTED.add(0x400000000000L, "bit-chargebacks");
	public static final String BIT_VIEW_SYSTEM_USAGE_REPORTS = ENUM_GRANTED.add(0x800000000000L, "bit-view-system-usage-reports");
	public static final String BIT_QUOTA_THRESHOLD_NOTIICATIONS = ENUM_GRANTED.add(0x1000000000000L, "bit-quota-threshold-notifications");
	public static final String BIT_PENDING = ENUM_GRANTED.add(0x2000000000000L, "bit-pending");
	public static final String BIT_VIEW_HOSTED_PRINCIPALS = ENUM_GRANTED.add(0x4000000000000L, "bit-view-hosted-principals");
	public static final String BIT_MODIFY_HOSTED_PRINCIPALS = ENUM_GRANTED.add(0x8000000000000L, "bit-modify-hosted-principal");
	public static final String BIT_VIEW_ACCOUNT_TEMPLATE = ENUM_GRANTED.add(0x10000000000000L, "bit-view-account-template");
	public static final String BIT_MODIFY_ACCOUNT_TEMPLATE = ENUM_GRANTED.add(0x20000000000000L, "bit-modify-account-template");
	public static final String BIT_HOSTED_SUPER_ADMIN = ENUM_GRANTED.add(0x40000000000000L, "bit-hosted-super-admin");
	public static final String BIT_FMS_ACCOUNTS = ENUM_GRANTED.add(0x80000000000000L, "bit-fms-account");
	public static final String BIT_EVENT_SUPER_ADMIN = ENUM_GRANTED.add(0x100000000000000L, "bit-event-super-admin");
	public static final String BIT_MANAGE_CQ_TEMPLATES = ENUM_GRANTED.add(0x200000000000000L, "bit-manage-cq-templates");
	public static final String BIT_TAG_ACL = ENUM_GRANTED.add(0x400000000000000L, "bit-tag-acl");
	public static final String BIT_VIEW_ANALYTIC_REPORT = ENUM_GRANTED.add(0x800000000000000L, "bit-view-analytic-report");

	protected Fields getFields() {
		return fields;
	}

	public Permission() {
		// no-op
	}

	/**
	 * Init calls this with true. The flag is handed to Info unchanged, while the no-argument
	 * constructor leaves Info's default.
	 */
	public Permission(boolean enumTable) {
		super(enumTable);
	}

	/**
	 * Nothing is checked, so any bit combination passes validation.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {
		// no-op
	}

	// Used by getAllEnumRows(), which Init.initEnumTables() calls
	@Override
	public String getSelectAllEnumRows() throws Exception {
		// Ascending id order makes the rows, and the processed rows built from them, come back in
		// the same order on every load.
		return "SELECT * FROM PPS_PERMISSIONS " + "ORDER BY PERMISSION_ID ASC";

	}

	/**
	 * Reads every row through the caller's Context, which is not closed here; Init closes it once
	 * the caches are filled.
	 */
	@Override
	public Rows getAllEnumRows(Context ctx) throws Exception {
		Rows rows = null;
		Statement ps = ctx.prepareStatement(getSelectAllEnumRows());
		rows = ps.getRows();
		return rows;
	}

}
