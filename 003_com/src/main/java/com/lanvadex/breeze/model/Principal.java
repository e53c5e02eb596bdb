/*
 * Defines the principal record, a user or group row with login, type and account fields, and the
 * rules checked before it is saved. Field names and the type, id and terms-of-service enums are
 * registered on one static Fields schema as the class loads. Static blocks then build lookup lists
 * for primary and user types and the webinar limit map. The type helpers map each listed name back
 * to its number through ENUM_TYPE before comparing. validate reads the account's
 * login-same-as-email setting through the Context, and onAfterUpdate hands the saved id to
 * AclRollupManager.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.AclRollupManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.Mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Principal extends Info
{
	private static final Logger logger = LogManager.getLogger(Principal.class);

	private static final Fields fields = new Fields("PPS_PRINCIPALS");
	/**
	 * First name, last name and email are added to this set in a static block below, and validate
	 * reads them with contains and getString in the same way as the declared fields.
	 */
	private static final Dictionary.FieldEnums extra = new Dictionary.FieldEnums();
	/**
	 * Filled in a static block below with the four named-webinar-admin type names mapped to 100,
	 * 500, 1000 and 25, and read through getNamedWebinarGroupLimit.
	 */
	public static Map<String,Integer> namedWebinarGroupLimitMap = new HashMap<>();

	@Override
	protected Fields getFields()
	{
		return fields;
	}

	@Override
	protected Dictionary.FieldEnums getExtraFields()
	{
		return extra;
	}

	public static final String ID = fields.primaryKey("principal-id");
	public static final String ACCOUNT_ID = fields.addKey("account-id");
	public static final String NAME = fields.addString("name", 1, 60);
	public static final String TYPE = fields.addLong("type");
	public static final String HAS_CHILDREN = fields.addBoolean("has-children");
	public static final String IS_PRIMARY = fields.addBoolean("is-primary");
	public static final String IS_HIDDEN = fields.addBoolean("is-hidden");
	public static final String DESCRIPTION = fields.addString("description", 0 , 750);
	public static final String LOGIN = fields.addString("login", 1, 60);
	public static final String EXT_LOGIN = fields.addString("ext-login", 0, 254);
	public static final String TOS_STATUS = fields.addChar("tos-status");
	public static final String DISABLED = fields.addDisabled();

	/**
	 * Numeric codes for the TYPE field. Each add below pairs a code with the name clients use, so
	 * the type helpers can turn names back into codes with getEnumValue.
	 */
	public static final Enum ENUM_TYPE = fields.addEnum(ID, TYPE);

	/**** all enums including primary type, clients can query with these enums ***/
	public static final String TYPE_USER = ENUM_TYPE.add(0, "user");
	public static final String TYPE_GROUP = ENUM_TYPE.add(1, "group");
	public static final String TYPE_ADMINS = ENUM_TYPE.add(2, "admins");
	public static final String TYPE_DT_AUTHORS = ENUM_TYPE.add(3, "dt-authors");
	public static final String TYPE_DT_REVIEWERS = ENUM_TYPE.add(4, "dt-reviewers");
	public static final String TYPE_AUTHORS = ENUM_TYPE.add(5, "authors");
	public static final String TYPE_LIVE_ADMINS = ENUM_TYPE.add(6, "live-admins");
	public static final String TYPE_HOSTED_ADMINS = ENUM_TYPE.add(7, "hosted-admins");
	public static final String TYPE_COURSE_ADMINS = ENUM_TYPE.add(8, "course-admins");
	public static final String TYPE_HOSTED_SALES = ENUM_TYPE.add(9, "hosted-sales");
	public static final String TYPE_HOSTED_SUPPORT = ENUM_TYPE.add(10, "hosted-support");
	public static final String TYPE_EXTERNAL_USER = ENUM_TYPE.add(11, "external-user");
	public static final String TYPE_EVENT_ADMINS = ENUM_TYPE.add(12, "event-admins");
	public static final String TYPE_GUEST = ENUM_TYPE.add(13, "guest");
	public static final String TYPE_SEMINAR_ADMINS = ENUM_TYPE.add(14, "seminar-admins");
	public static final String TYPE_EVERYONE = ENUM_TYPE.add(15, "everyone");
	public static final String TYPE_EVENT_GROUP = ENUM_TYPE.add(16, "event-group"); // NOT A PRIMARY PRINCIPAL
	public static final String TYPE_EXTERNAL_GROUP = ENUM_TYPE.add(17, "external-group");
	public static final String TYPE_LEARNERS = ENUM_TYPE.add(18, "learners");
	public static final String TYPE_ADMINS_LIMITED = ENUM_TYPE.add(19, "admins-limited");
	public static final String TYPE_HOSTED_ACCOUNT_ADMINS = ENUM_TYPE.add(20, "hosted-account-admins");
	public static final String TYPE_HOSTED_USER_ADMINS = ENUM_TYPE.add(21, "hosted-user-admins");
	public static final String TYPE_HOSTED_TEMPLATE_ADMINS = ENUM_TYPE.add(22, "hosted-template-admins");
	public static final String TYPE_EVENT_SUPER_ADMIN = ENUM_TYPE.add(23, "event-super-admins");
	public static final String TYPE_PROXY_VIEWER = ENUM_TYPE.add(24, "proxy-viewer"); 				// PPS Automation - User type external viewer
	public static final String TYPE_HOSTED_ACCOUNT_ANALYST = ENUM_TYPE.add(25, "hosted-account-analyst"); // SKU - 23 - Enterprise Only

	public static final String TYPE_NAMED_VC_ADMINS = ENUM_TYPE.add(26, "named-vc-admins"); // Named Virtual Classroom Admins - MT
	public static final String TYPE_NAMED_WEBINAR_ADMINS_100 = ENUM_TYPE.add(27, "named-webinar-admins-100"); // Named Webinar Admin 100 - MT
	public static final String TYPE_NAMED_WEBINAR_ADMINS_500 = ENUM_TYPE.add(28, "named-webinar-admins-500"); // Named Webinar Admin 500 - MT
	public static final String TYPE_NAMED_WEBINAR_ADMINS_1000 = ENUM_TYPE.add(29, "named-webinar-admins-1000"); // Named Webinar Admin 1000 - MT
	public static final String TYPE_NAMED_WEBINAR_ADMINS_25 = ENUM_TYPE.add(30, "named-webinar-admins-25"); // Named Webinar Admin 25 - MT
	public static final String TYPE_STANDARD_TRAINING_HOST = ENUM_TYPE.add(31, "standard-training-hosts"); // Standard Training Host - Enterprise
	public static final String TYPE_STANDARD_WEBINAR_HOST = ENUM_TYPE.add(32, "standard-webinar-hosts"); // Standard Webinar Host - Enterprise
	public static final String TYPE_PREMIUM_TRAINING_HOST = ENUM_TYPE.add(33, "premium-training-hosts"); // Premium Training Host - Enterprise
	public static final String TYPE_PREMIUM_WEBINAR_HOST = ENUM_TYPE.add(34, "premium-webinar-hosts"); // Premium Webinar Host - Enterprise
	public static final String TYPE_ENTERPRISE_TRAINING_HOST = ENUM_TYPE.add(35, "enterprise-training-hosts"); // Enterprise Training Host - Enterprise
	public static final String TYPE_ENTERPRISE_WEBINAR_HOST = ENUM_TYPE.add(36, "enterprise-webinar-hosts"); // Enterprise Webinar Host - Enterprise
	public static final String TYPE_CONCURRENT_HOSTS = ENUM_TYPE.add(37, "concurrent-hosts"); // Concurrent Hosts - Enterprise
	public static final String TYPE_TRAINING_PRO_PACK_USERS = ENUM_TYPE.add(38, "training-pro-pack-users"); // Training Pro Pack Users - Enterprise
	public static final String TYPE_WEBINAR_PRO_PACK_USERS = ENUM_TYPE.add(39, "webinar-pro-pack-users"); // Webinar Pro Pack Users - Enterprise

	public static final String TYPE_NAMED_HOST_UPGRADE_500 = ENUM_TYPE.add(40, "named-upgrade-500-hosts"); // Named Host Upgrade 500 - Enterprise
	public static final String TYPE_NAMED_HOST_UPGRADE_1000 = ENUM_TYPE.add(41, "named-upgrade-1000-hosts"); // Named Host Upgrade 1000 - Enterprise
	public static final String TYPE_NAMED_HOST_UPGRADE_1500 = ENUM_TYPE.add(42, "named-upgrade-1500-hosts"); // Named Host Upgrade 1500 - Enterprise


	/**
	 * Names that isPrimaryType treats as primary. User, group, guest, external-user,
	 * external-group, event-group and proxy-viewer, among others, are left out. Only the list copy
	 * made in the static block below is consulted.
	 */
	static String[] primaryTypes = { TYPE_ADMINS, TYPE_AUTHORS, TYPE_LIVE_ADMINS, TYPE_HOSTED_ADMINS, TYPE_COURSE_ADMINS,
										TYPE_HOSTED_SUPPORT, TYPE_EVENT_ADMINS, TYPE_SEMINAR_ADMINS, TYPE_EVERYONE, TYPE_LEARNERS,
										TYPE_ADMINS_LIMITED, TYPE_HOSTED_ACCOUNT_ADMINS, TYPE_HOSTED_USER_ADMINS, TYPE_HOSTED_TEMPLATE_ADMINS,
										TYPE_EVENT_SUPER_ADMIN, TYPE_HOSTED_ACCOUNT_ANALYST,
										TYPE_NAMED_VC_ADMINS, TYPE_NAMED_WEBINAR_ADMINS_100, TYPE_NAMED_WEBINAR_ADMINS_500,
										TYPE_NAMED_WEBINAR_ADMINS_1000, TYPE_NAMED_WEBINAR_ADMINS_25, TYPE_STANDARD_TRAINING_HOST,
										TYPE_STANDARD_WEBINAR_HOST, TYPE_PREMIUM_TRAINING_HOST, TYPE_PREMIUM_WEBINAR_HOST, TYPE_ENTERPRISE_TRAINING_HOST, TYPE_ENTERPRISE_WEBINAR_HOST,
										TYPE_CONCURRENT_HOSTS, TYPE_TRAINING_PRO_PACK_USERS, TYPE_WEBINAR_PRO_PACK_USERS,
										TYPE_NAMED_HOST_UPGRADE_500, TYPE_NAMED_HOST_UPGRADE_1000, TYPE_NAMED_HOST_UPGRADE_1500
										};

	public static ArrayList<String> primaryTypesList = new ArrayList<String>();

	public static ArrayList<String> userTypesList;
	/**
	 * Static initializers run in textual order, so every TYPE_ name above is already registered
	 * when it is copied here. The four user-like types collected here drive isUserType and the
	 * strict type check in validate.
	 */
	static
	{
		Collections.addAll(primaryTypesList, primaryTypes);

		userTypesList = new ArrayList<String>();
		userTypesList.add(TYPE_USER);
		userTypesList.add(TYPE_EXTERNAL_USER);
		userTypesList.add(TYPE_GUEST);
		userTypesList.add(TYPE_PROXY_VIEWER);
	}

	/**
	 * Returns null for any key not put in the map, for example a type name that is not one of the
	 * four named-webinar-admin types.
	 */
	public static Integer getNamedWebinarGroupLimit(String key){
		return namedWebinarGroupLimitMap.get(key);
	}
	static {
		namedWebinarGroupLimitMap.put(TYPE_NAMED_WEBINAR_ADMINS_100,100);
		namedWebinarGroupLimitMap.put(TYPE_NAMED_WEBINAR_ADMINS_500,500);
		namedWebinarGroupLimitMap.put(TYPE_NAMED_WEBINAR_ADMINS_1000,1000);
		namedWebinarGroupLimitMap.put(TYPE_NAMED_WEBINAR_ADMINS_25,25);
	};

	/**
	 * Scans the primary list and converts each name to its code. Example: 5 matches authors, so
	 * the result is true; 1 is group, which is not listed, so the result is false.
	 */
	public static boolean isPrimaryType(long type)
	{
		return primaryTypesList.stream().anyMatch(primaryType -> ENUM_TYPE.getEnumValue(primaryType) == type);
	}

	/**
	 * Same scan over the user list: codes 0, 11, 13 and 24 return true, and any other code returns
	 * false.
	 */
	public static boolean isUserType(long type)
	{
		return userTypesList.stream().anyMatch(userType -> ENUM_TYPE.getEnumValue(userType) == type);
	}

	/**
	 * Accepts either form. "27" parses and is checked as an enum code, while "group" throws
	 * NumberFormatException and is then looked up as a name.
	 */
	public static boolean isValidType(String type)
	{
	    boolean result = false;
	    try {
	        result = ENUM_TYPE.containsValue(Long.parseLong(type));
	    } catch (NumberFormatException e) {
	        result = ENUM_TYPE.contains(type);
	    }
	    return result;
	}

	/**
	 * Placed after TYPE is declared, so the field entry already exists to receive the flag.
	 */
	static
	{
		// special handling flag for the type field
		fields.fields.get(TYPE).special = 2;
	}

	static
	{
		extra.add(FieldName.AF_FIRST_NAME);
		extra.add(FieldName.AF_LAST_NAME);
		extra.add(FieldName.AF_EMAIL);
	}

	public Principal()
	{
	}

	public Principal(Context ctx, Row row)
	{
		super(ctx, row);
	}

	public Principal(Row row)
	{
		super(row);
	}

	/**
	 * An instance built this way carries only ID, so every contains-guarded field check in
	 * validate skips it.
	 */
	public Principal(Id id) throws StatusException
	{
		set(ID, id);
	}

	/**
	 * A second enum on the ID field. The codes -10 and -12 let the names public-access and
	 * logged-in-access stand in for ids.
	 */
	public static final Enum ENUM_IDS = fields.addEnum(ID, ID); //add id for enums ids
	public static final String ID_PUBLIC = ENUM_IDS.add(-10, "public-access");
	public static final String ID_LOGGED_IN = ENUM_IDS.add(-12, "logged-in-access");

	// ACC Management Enterprise Admin Role
	public static final String ID_ENTERPRISE_ADMIN = "8";

	public static final String SKU23_SHARED_ADMIN_DISPLAY_NAME = "shared-license-administrator";

	/**
	 * Terms-of-service state is stored as one char: 'A' means accepted and 'N' means not accepted.
	 */
	public static final Enum ENUM_TOS_STATUS = fields.addEnum(ID, TOS_STATUS);
	public static final String TOS_STATUS_ACCEPTED = ENUM_TOS_STATUS.add('A', "tos-accepted");
	public static final String TOS_STATUS_NOT_ACCEPTED = ENUM_TOS_STATUS.add('N', "tos-not-accepted");

	/**
	 * Collects problems into es so callers see them together. The strict type check is the
	 * exception: it throws at once and skips all later checks. It runs only when
	 * ConfigProperty.strictPrincipalTypeValidation is set and both TYPE and HAS_CHILDREN are
	 * present. It fires when isUserType equals has-children, so type 0 with has-children true
	 * throws, and so does type 1 with has-children false.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
	{

		// Should ALWAYS have a login if has_children is false
		if (contains(HAS_CHILDREN) && !getBoolean(HAS_CHILDREN))
		{
			// A missing login is treated as null, so it is reported the same way as an empty one.
			String login = contains(LOGIN) ? getString(LOGIN) : null;

			// If login is not present or empty then record an error
			if (login == null || login.length() == 0)
			{
				es.add(new StatusException.Invalid.Missing(realName(LOGIN), 0));
			}
		}

		// Should not have a type which is not compliant with has_children TRUE/FALSE
		// Skip this validation when has_children is not set.
		if (ConfigProperty.strictPrincipalTypeValidation && contains(TYPE) && contains(HAS_CHILDREN) && isUserType(getLong(TYPE)) == getBoolean(HAS_CHILDREN))
		 	throw new StatusException.Invalid.IllegalOperation(TYPE, 0);

		// Stays true unless the setting is fetched and is not exactly "yes". While true, the email
		// check below applies to empty values as well.
		boolean emailSameAsLogin = true;
		try {

			Row row = null;
			// The record's own account is used first. Without one, the logged-in account from the
			// Context is used, and with neither the default stays.
			if (contains(ACCOUNT_ID)) {
				row = ctx.fetch(new AclField(getId(ACCOUNT_ID), FieldName.AF_LOGIN_SAME_AS_EMAIL));
				emailSameAsLogin = "yes".equals(row.getString(AclField.VALUE));
			} else if (ctx.isLoggedIn()) {
				row = ctx.fetch(new AclField(ctx.getAccount(), FieldName.AF_LOGIN_SAME_AS_EMAIL));
				emailSameAsLogin = "yes".equals(row.getString(AclField.VALUE));
			}
		} catch (Exception e) {
			//if we are unable to fetch we set it to true as this is default value and if this field is not set we dont validate email
		}

		// email validation
		if (!(emailSameAsLogin == false && contains(FieldName.AF_EMAIL) &&
			(isNull(FieldName.AF_EMAIL) || getString(FieldName.AF_EMAIL).length() == 0)) &&
			contains(FieldName.AF_EMAIL) &&
			(!Mail.validateEmail(getString(FieldName.AF_EMAIL)) ||
				!EmailValidator.getInstance().isValid(getString(FieldName.AF_EMAIL)))) {
			// Reached when email is present and fails either Mail.validateEmail or the commons
			// EmailValidator. The exception is an account whose login is not its email when the
			// email is null or empty. Example: setting "no" with an empty email adds nothing,
			// while setting "yes" with an empty email adds a Format error.
			es.add(new StatusException.Invalid.Format(realName(FieldName.AF_EMAIL), 0));
		}



		// first name/last name

		boolean isGuest = contains(TYPE) && getLong(TYPE) == 13L;		// Guests may have empty names


		// isGuest compares against 13, the code of TYPE_GUEST. A guest's whitespace-only first
		// name passes because only its raw length is checked, while other types are trimmed first.
		// A null value fails for every type.
		if (contains(FieldName.AF_FIRST_NAME) &&
			(isNull(FieldName.AF_FIRST_NAME) || (isGuest ? getString(FieldName.AF_FIRST_NAME).length() == 0 : getString(FieldName.AF_FIRST_NAME).trim().length() == 0)))
		{
			es.add(new StatusException.Invalid.Range(FieldName.AF_FIRST_NAME, 0, 1, 254));
		}

		// Same rule as the first name, applied to the last name.
		if (contains(FieldName.AF_LAST_NAME) &&
			(isNull(FieldName.AF_LAST_NAME) || (isGuest ? getString(FieldName.AF_LAST_NAME).length() == 0 : getString(FieldName.AF_LAST_NAME).trim().length() == 0)))
		{
			es.add(new StatusException.Invalid.Range(FieldName.AF_LAST_NAME, 0, 1, 254));
		}

		// Code 1 is TYPE_GROUP. A blank group name is reported with the 1 to 60 bounds that NAME
		// is declared with.
		if (contains(TYPE)
			&& getLong(TYPE) == 1L
			&& contains(NAME)
			&& getString(NAME).trim().length() == 0)
		{
			es.add(new StatusException.Invalid.Range(NAME, 0, 1, 60));
		}
	}

	/**
	 * After any save that is not a delete, passes this principal's own id as both id arguments to
	 * AclRollupManager.addGroupMembership.
	 */
	@Override
	protected void onAfterUpdate(Context ctx, boolean isDelete)
			throws Exception
	{
		if (isDelete == false)
			AclRollupManager.addGroupMembership(ctx, this.getId(ID), this.getId(ID));

	}
}
