/*
 * Narrows report access for training reports, replacing the base group lists with shorter ones.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Principal;

public abstract class TrainingReport extends Report {

	@Override
	public void checkReportAccess(Context ctx) throws Exception {
		// Access is denied when isSku23 is true and the caller is in none of the first five
		// groups, or false and in none of the last three.
		if((ctx.isSku23() && !ctx.isMemberOfGroup(Principal.TYPE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_TRAINING_PRO_PACK_USERS) &&
				!ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_TRAINING_HOST) &&
				!ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_TRAINING_HOST)) ||
				(!ctx.isSku23() && !ctx.isMemberOfGroup(Principal.TYPE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_NAMED_VC_ADMINS) &&
					!ctx.isMemberOfGroup(Principal.TYPE_COURSE_ADMINS))) {
			throw new StatusException.NoAccess.Denied();
		}
	}

}
