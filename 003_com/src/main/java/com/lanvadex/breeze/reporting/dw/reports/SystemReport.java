package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Principal;

/**
 * Base for reports on the account's own system usage (storage, concurrent users): these are
 * shown to the account's administrators only.
 */
public abstract class SystemReport extends Report {

	@Override
	public void checkReportAccess(Context ctx) throws Exception {
		// Members outside the admins group get NoAccess.Denied; nothing else is checked here.
		if (!ctx.isMemberOfGroup(Principal.TYPE_ADMINS)) {
			throw new StatusException.NoAccess.Denied();
		}
	}
}
