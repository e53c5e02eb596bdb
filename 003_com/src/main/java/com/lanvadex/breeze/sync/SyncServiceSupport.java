package com.lanvadex.breeze.sync;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.StatusException;

import java.util.Map;

/**
 * Runs the server's own actions on behalf of the directory synchronization and its settings.
 * A status the action answers with is thrown as is; any other failure becomes a SyncException.
 */
public class SyncServiceSupport {

	private SyncServiceSupport() {
	}

	/**
	 * Runs the action and returns its whole response.
	 */
	public static ActionResponse invokeAction(Context ctx, String action, Map<String, String[]> params)
			throws StatusException, SyncException {
		// The response is filled in by the dispatched action, and only on success is it returned.
		ActionResponse resp = new ActionResponse();
		try {
			ctx.dispatch(action, new ActionRequest(params, ctx), resp);
		} catch (StatusException e) {
			throw e;
		} catch (Exception e) {
			throw new SyncException("action " + action + " failed", e);
		}
		return resp;
	}

	/**
	 * Runs the action and returns the named part of its response (for example the Rows of a list).
	 */
	public static Object invokeAction(Context ctx, String action, Map<String, String[]> params, String resultName)
			throws StatusException, SyncException {
		ActionResponse resp = invokeAction(ctx, action, params);
		try {
			// A response without the named part, or one that fails to give it, becomes a
			// SyncException naming both the action and the part.
			return resp.getResponse(resultName);
		} catch (Exception e) {
			throw new SyncException("action " + action + " returned no " + resultName, e);
		}
	}
}
