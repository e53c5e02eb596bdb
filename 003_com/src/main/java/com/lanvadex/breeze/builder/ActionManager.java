package com.lanvadex.breeze.builder;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.BuilderDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;

import java.util.LinkedList;
import java.util.List;

/**
 * Dispatcher for the scheduled actions of pps_actions, the work the {@link Scheduler} picks up:
 *
 *  - action-update: creates an action (no action-id given) or changes one
 *  - action-info: the actions of a target acl (filterable, e.g. filter-status), or one action
 */
public class ActionManager extends ActionDispatcher
{
	/** The action fields a request may set. */
	private static final String[] ACTION_FIELDS = {
		Action.ID, Action.ACL_ID, Action.TYPE, Action.TEMPLATE_ID, Action.ZONE_ID, Action.STATUS,
		Action.SCHEDULE, Action.BODY, Action.DATE_SCHEDULED, Action.DATE_COMPLETED
	};

	static {
		// The handlers are created once, when this class is initialized.
		new ActionUpdate();
		new ActionInfo();
	}

	private static class ActionUpdate extends ActionHandler
	{
		public String getName() { return "action-update"; }
		public int getUpdate() { return 0; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "BUILDER"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Action action = new Action();
			// Only the fields in ACTION_FIELDS are taken from the request; any other request
			// parameter is ignored.
			for (String field : ACTION_FIELDS) {
				if (req.contains(field))
					action.set(field, req.getString(field));
			}
			// Without an action id this is a create. The defaults below apply only to new actions,
			// so an update keeps exactly what the request sends.
			if (!action.contains(Action.ID)) {
				// a new action is an acl of the target's account, like the actions BatchManager creates
				Id actionId = ctx.getNextId();
				Id accountId = AccountDAL.getActionTargetAccount(ctx, action.getId(Action.ACL_ID)).getId(Account.ID);
				// The acl row is stored first under the new id, and the action row then reuses
				// that same id.
				Acl acl = new Acl(actionId);
				acl.set(Acl.PARENT_ID, accountId);
				ctx.update(acl);
				// and, like theirs, it names that account among its details (the scheduler's queries join them)
				AclManager.updateAclField(ctx, actionId, FieldName.AF_AD_ACCOUNT_ID, String.valueOf(accountId.getDatabaseId()));
				action.set(Action.ID, actionId);
				if (!action.contains(Action.STATUS))
					action.set(Action.STATUS, Action.STATUS_NEW);
				if (!action.contains(Action.DATE_SCHEDULED))
					action.set(Action.DATE_SCHEDULED, ctx.getDate());
				// the scheduler of the builder zone picks up the actions of its zone
				if (!action.contains(Action.ZONE_ID))
					action.set(Action.ZONE_ID, ConfigProperty.builderZone);
			}
			ctx.update(action);
			resp.add("action", action);
		}
	}

	private static class ActionInfo extends ActionHandler
	{
		public String getName() { return "action-info"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 5L; }
		public String getModuleId() { return "BUILDER"; }

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			// A single action is still wrapped in a list, so the response has the same shape as
			// the filtered list below.
			if (req.contains(Action.ID)) {
				List<Row> actions = new LinkedList<Row>();
				actions.add(ctx.fetch(new Action(req.getId(Action.ID))));
				resp.add("action-info", "action", actions);
			} else {
				Rows actions = BuilderDAL.getActionList(ctx, req.getId(Action.ACL_ID), new Filter(req));
				resp.add("action-info", "action", actions);
			}
		}
	}
}
