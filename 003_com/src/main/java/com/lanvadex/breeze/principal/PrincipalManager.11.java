package com.lanvadex.breeze.principal;
import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dispatcher for principal actions that also keeps each user's personal shortcut folders in step
 * with the groups the user belongs to.
 */
public class PrincipalManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(PrincipalManager.class);

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyMeetingShortcutsSku23(Context ctx, Id principalId) throws Exception {
		deleteMyMeetingShortcutsSku23(ctx, principalId, null);
	}

	/**
	 * Removes the user's my-meetings and my-meeting-templates shortcuts, checked against the
	 * meeting host groups listed below. Both lists are comma-joined with no spaces; if the two
	 * tree types parse to 5 and 6, the first argument is "5,6".
	 */
	public static void deleteMyMeetingShortcutsSku23(Context ctx, Id principalId, Id accountId) throws Exception {
		StringBuilder myMeetingTypes = new StringBuilder();
		myMeetingTypes.append(Row.parseLong(Tree.TYPE_MY_MEETING, null));
		myMeetingTypes.append(",");
		myMeetingTypes.append(Row.parseLong(Tree.TYPE_MY_MEETING_TEMPLATES, null));

		StringBuilder meetingHostGroups = new StringBuilder();
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_STANDARD_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_STANDARD_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		meetingHostGroups.append(",");
		meetingHostGroups.append(Row.parseLong(Principal.TYPE_CONCURRENT_HOSTS, null));

		PrincipalDAL.deleteShortcut(ctx, principalId, myMeetingTypes.toString(),
				meetingHostGroups.toString());
	}

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyContentShortcutSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyContentShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-content shortcut, checked against every group that creates a content folder
	 * in createUserFolder.
	 */
	public static void deleteMyContentShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myContentType = new StringBuilder();
		myContentType.append(Row.parseLong(Tree.TYPE_MY_CONTENT, null));

		StringBuilder myContentGroups = new StringBuilder();
		myContentGroups.append(Row.parseLong(Principal.TYPE_AUTHORS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_COURSE_ADMINS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_TRAINING_PRO_PACK_USERS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_STANDARD_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_STANDARD_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_CONCURRENT_HOSTS, null));
		myContentGroups.append(",");
		myContentGroups.append(Row.parseLong(Principal.TYPE_SEMINAR_ADMINS, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myContentGroups.append(",");
			myContentGroups.append(Row.parseLong(Principal.TYPE_LIVE_ADMINS, null));
			myContentGroups.append(",");
			myContentGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myContentType.toString(),
				myContentGroups.toString());
	}

	/**
	 * Delegates to the three-argument deleteMyTrainingShortcutSku23 with a null account id.
	 */
	public static void deleteMyTrainingShortcutsSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyTrainingShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-courses and my-training-templates shortcuts, checked against the training
	 * groups.
	 */
	public static void deleteMyTrainingShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myTrainingTypes = new StringBuilder();
		myTrainingTypes.append(Row.parseLong(Tree.TYPE_MY_COURSES, null));
		myTrainingTypes.append(",");
		myTrainingTypes.append(Row.parseLong(Tree.TYPE_MY_TRAINING_TEMPLATES, null));

		StringBuilder myTrainingGroups = new StringBuilder();
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_COURSE_ADMINS, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_TRAINING_PRO_PACK_USERS, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_TRAINING_HOST, null));
		myTrainingGroups.append(",");
		myTrainingGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_TRAINING_HOST, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myTrainingGroups.append(",");
			myTrainingGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myTrainingTypes.toString(),
				myTrainingGroups.toString());
	}

	/**
	 * Delegates with a null account id.
	 */
	public static void deleteMyEventsShortcutSku23(Context ctx, Id principalId)
			throws Exception {
		deleteMyEventsShortcutSku23(ctx, principalId, null);
	}

	/**
	 * Removes the my-events shortcut, checked against the event and webinar groups.
	 */
	public static void deleteMyEventsShortcutSku23(Context ctx, Id principalId, Id accountId)
			throws Exception {
		StringBuilder myEventsType = new StringBuilder();
		myEventsType.append(Row.parseLong(Tree.TYPE_MY_EVENTS, null));

		StringBuilder myEventsGroups = new StringBuilder();
		myEventsGroups.append(Row.parseLong(Principal.TYPE_SEMINAR_ADMINS, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_WEBINAR_PRO_PACK_USERS, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_PREMIUM_WEBINAR_HOST, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_ENTERPRISE_WEBINAR_HOST, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_500, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_1000, null));
		myEventsGroups.append(",");
		myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_HOST_UPGRADE_1500, null));

		// on sku23 rollback, check these groups as well
		if (ctx.isSku23MigrationRollback()) {
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_EVENT_ADMINS, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_VC_ADMINS, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_25, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_100, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_500, null));
			myEventsGroups.append(",");
			myEventsGroups.append(Row.parseLong(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000, null));
		}

		PrincipalDAL.deleteShortcut(ctx, principalId, myEventsType.toString(),
				myEventsGroups.toString());
	}

	public static void createUserFolder(Context ctx, Row group, Row user, List<Row> update, Set<String> updateType) throws Exception {
		createUserFolder(ctx, group, user, update, updateType, new ArrayList<ActionRequest>());
	}

	/**
	 * Creates the personal folder shortcuts that membership in this group grants. Group types not
	 * named in the first test do nothing. The type must be non-null, or equals throws.
	 */
	public static void createUserFolder(Context ctx, Row group, Row user, List<Row> update, Set<String> updateType, List<ActionRequest> actionRequest) throws Exception {
		String type = group.getString(Principal.TYPE);
		if (type.equals(Principal.TYPE_AUTHORS) ||
				type.equals(Principal.TYPE_COURSE_ADMINS) ||
				type.equals(Principal.TYPE_LIVE_ADMINS) ||
				type.equals(Principal.TYPE_EVENT_ADMINS) ||
				type.equals(Principal.TYPE_NAMED_VC_ADMINS) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
				type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) ||
				type.equals(Principal.TYPE_SEMINAR_ADMINS) ||
				PrincipalManager.isNamedLicenseHostGroup(type) ||
				PrincipalManager.isNamedHostUpgradeGroup(type) ||
				type.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS) ||
				type.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS) ||
				type.equals(Principal.TYPE_CONCURRENT_HOSTS)) {
			// A member that has children is itself a group, so the folders go to each of its user
			// members instead.
			if (user.getBoolean(Principal.HAS_CHILDREN)) {
				if (!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) &&
						!type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25) &&
						!type.equals(Principal.TYPE_NAMED_VC_ADMINS)) {

					Rows rs = PrincipalDAL.getUserMembers(ctx, user.getId(Principal.ID));
					for (Iterator<Row> i = rs.iterator(); i.hasNext(); ) {
						// This uses the five-argument overload, so each member's meeting action
						// requests go into a new list, not into actionRequest.
						PrincipalManager.createUserFolder(ctx, group, new Principal(ctx, i.next()), update, updateType);
					}
				}
				else
				{
					// adding a group to a named admin group is not allowed
					throw new StatusException.Invalid.AddingGroupToNamedGroupNotAllowed();
				}

			} else {
				// The same tree is passed to every createShortcut call below, and each call sets
				// its own TYPE on it before fetching. The calls therefore run one after another
				// and cannot share the object.
				Tree tree = new Tree();
				Id accountId = group.getId(Principal.ACCOUNT_ID);
				tree.set(Tree.ACCOUNT_ID, accountId);
				// The first matching branch wins. For a named VC, live, event or named webinar
				// admin group on a sku23 account, no later branch matches, so no folders are
				// created.
				if (type.equals(Principal.TYPE_AUTHORS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
				} else if (type.equals(Principal.TYPE_COURSE_ADMINS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
				}
				// if sku23, skip folders created for named vc and live admins.
				else if (type.equals(Principal.TYPE_NAMED_VC_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_LIVE_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);
				}
				// if sku23, skip folders created for event admin group.
				else if (type.equals(Principal.TYPE_EVENT_ADMINS) && !AccountUtils.isSku23(ctx, accountId)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if ((type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_100) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_500) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_1000) ||
						type.equals(Principal.TYPE_NAMED_WEBINAR_ADMINS_25)) &&
						   !AccountUtils.isSku23(ctx, accountId)){
							// if sku23, skip these folders creation
							PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_SEMINAR_ADMINS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
					// if sku23, Seminar Admin users also get a content folder
					if (AccountUtils.isSku23(ctx, accountId)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					}
				} else if (PrincipalManager.isNamedLicenseHostGroup(type)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);

					if (type.equals(Principal.TYPE_PREMIUM_TRAINING_HOST) || type.equals(Principal.TYPE_ENTERPRISE_TRAINING_HOST)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
					}
					else if (type.equals(Principal.TYPE_PREMIUM_WEBINAR_HOST) || type.equals(Principal.TYPE_ENTERPRISE_WEBINAR_HOST)) {
						PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
					}
				} else if (PrincipalManager.isNamedHostUpgradeGroup(type)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				} else if (type.equals(Principal.TYPE_TRAINING_PRO_PACK_USERS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_COURSE, update, updateType);
				}
				else if (type.equals(Principal.TYPE_WEBINAR_PRO_PACK_USERS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_EVENT, update, updateType);
				}
				else if (type.equals(Principal.TYPE_CONCURRENT_HOSTS)) {
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_CONTENT, update, updateType);
					PrincipalManager.createShortcut(ctx, user, tree, Tree.TYPE_USER_MEETING, update, updateType, actionRequest);
				}
			}
		}
	}

	/**
	 * True for the six standard, premium and enterprise training and webinar host types. The type
	 * must be non-null.
	 */
	public static boolean isNamedLicenseHostGroup(String type) {
		return (type.equals(Principal.TYPE_STANDARD_TRAINING_HOST) ||
				type.equals(Principal.TYPE_STANDARD_WEBINAR_HOST) ||
				type.equals(Principal.TYPE_PREMIUM_TRAINING_HOST) ||
				type.equals(Principal.TYPE_PREMIUM_WEBINAR_HOST) ||
				type.equals(Principal.TYPE_ENTERPRISE_TRAINING_HOST) ||
				type.equals(Principal.TYPE_ENTERPRISE_WEBINAR_HOST));
	}

	/**
	 * True for the three named host upgrade types. The type must be non-null.
	 */
	public static boolean isNamedHostUpgradeGroup(String type) {
		return (type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_500) ||
				type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1000) ||
				type.equals(Principal.TYPE_NAMED_HOST_UPGRADE_1500));
	}


	//=========== Shortcut create ==============


	public static void createShortcut(Context ctx, Id parentFolder, Id principal, String login, String shortcutType ) throws Exception {
		List<Row>updateFolders = new ArrayList<>();
		Set<String> updateFolderTypes = new HashSet<>();
		PrincipalManager.createShortcut(ctx, ctx.getAccount(), parentFolder, principal, login, shortcutType, updateFolders, updateFolderTypes);

		// update folder
		for (Iterator<Row> i=updateFolders.iterator(); i.hasNext();) {
			// Updates run only after all shortcuts exist, so a failure during creation leaves the
			// collected rows unwritten.
			ctx.update(i.next());
		}
	}

	/*
	 * @param ctx - context
	 * @param principalInfo - principal to create the shortcut for
	 * @param parentFolder - parent folder for new folder to be created
	 * @param shortcutType - shortcut type
	 */
	private static void createShortcut(Context ctx, Row principalInfo, Tree parentFolder, String shortcutType, List<Row> updateFolders, Set<String> updateFolderTypes) throws Exception {
		createShortcut(ctx, principalInfo, parentFolder, shortcutType, updateFolders, updateFolderTypes, new ArrayList<ActionRequest>());
	}

	/**
	 * Creates the user's shortcut folder under the account's folder of shortcutType, plus any
	 * template folder nested under it.
	 */
	private static void createShortcut(Context ctx, Row principalInfo, Tree parentFolder, String shortcutType, List<Row> updateFolders, Set<String> updateFolderTypes, List<ActionRequest> actionRequest) throws Exception {
		// This mutates the caller's tree, which is why createUserFolder reuses one tree across
		// calls.
		parentFolder.set(Tree.TYPE, shortcutType);

		Row parentFolderInfo;
		try {
			parentFolderInfo = ctx.fetch(parentFolder);
		} catch (StatusException.NoData e) {
			logger.error(e.getMessage(), e);
			return;
		}

		Rows shortcutList = PrincipalDAL.getUserShortcut(ctx, new Principal(principalInfo.getId(Principal.ID)), parentFolderInfo.getId(Tree.ID));
		// When the user already has a shortcut under this parent, nothing is created, so running
		// this again for the same group does not duplicate folders.
		if (shortcutList.rowCount() == 0) {
			Id account = parentFolderInfo.getId(Tree.ACCOUNT_ID);
			Id parentFolderId = parentFolderInfo.getId(Tree.ID);

			if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_CONTENT)) {
				createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_CONTENT, updateFolders, updateFolderTypes );
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_COURSE)) {
				Id trainingFld = createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_COURSES, updateFolders, updateFolderTypes );

				// create my-training-templates folder under my-courses folder
				if (trainingFld != null) {
					// The braced literal is passed in the login position, so it becomes the
					// folder's name instead of the user's login.
					createShortcut(ctx, account, trainingFld, principalInfo.getId(Principal.ID),
							"{tree-type-my-training-templates}", Tree.TYPE_MY_TRAINING_TEMPLATES, updateFolders,
							updateFolderTypes);
				}
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_MEETING)) {

				// The overload filled by this call reports through this map whether it made a new
				// folder.
				Map<String, Object> params = new HashMap<String, Object>();

				Id folderId = createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID),
						principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_MEETING, updateFolders,
						updateFolderTypes, params);

				// create my-meeting-templates folder under my-meetings folder
				if (folderId != null) {
					createShortcut(ctx, account, folderId, principalInfo.getId(Principal.ID), "{tree-type-my-meeting-templates}",
							Tree.TYPE_MY_MEETING_TEMPLATES, updateFolders, updateFolderTypes);

					// The default meeting is made only when the my-meetings folder is new, so a
					// folder that already existed never gets a second default meeting. A missing
					// key counts as not new.
					if (params.containsKey("is-folder-newly-created") && ((Boolean) params.get("is-folder-newly-created"))) {
						createDefaultMeetingForUserIfReqd(ctx, account, folderId, principalInfo, updateFolders, actionRequest);
					}
				}
			} else if (parentFolderInfo.getString(Tree.TYPE).equals(Tree.TYPE_USER_EVENT)) {
				createShortcut(ctx, account, parentFolderId, principalInfo.getId(Principal.ID), principalInfo.getString(Principal.LOGIN), Tree.TYPE_MY_EVENTS, updateFolders, updateFolderTypes );
			}
		}
	}

	/**
	 * Failures are swallowed and logged without the exception, so a missing default meeting never
	 * stops folder creation.
	 */
	private static void createDefaultMeetingForUserIfReqd(Context ctx, Id accountId, Id folderId, Row principalInfo,
			List<Row> updateFolders, List<ActionRequest> actionRequest) {
		String meetingUrl = "";

		try {
			// fetching meeting URL to be used to create default meeting under my-meetings for a user
			meetingUrl = getMeetingUrlForDefaultMeeting(ctx, accountId, principalInfo.getString(Principal.LOGIN));

			createDefaultMeetingForUser(ctx, accountId, folderId, principalInfo, meetingUrl, updateFolders, actionRequest);
		} catch (Exception e2) {
			logger.warn("PrincipalManager: Unable to create default meeting");
		}
	}

}
