/*
 * Gates every meeting report subclass behind a single group-membership check, which throws a
 * denial status instead of returning a value.
 */
package com.lanvadex.breeze.reporting.dw.reports;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Principal;

public abstract class MeetingReport extends Report {

    @Override
    public void checkReportAccess(Context ctx) throws Exception
    {
        // Access is denied in two cases: with isSku23 true, a training host who belongs to none of
        // the seven other host or admin groups; with it false, anyone outside both admin groups.
        // For example, a non-Sku23 live admin passes, and a Sku23 training host who is also a
        // premium webinar host passes.
        if ((ctx.isSku23() && ctx.isMemberOfGroup(Principal.TYPE_STANDARD_TRAINING_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_STANDARD_WEBINAR_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_TRAINING_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_PREMIUM_WEBINAR_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_TRAINING_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_ENTERPRISE_WEBINAR_HOST) &&
                !ctx.isMemberOfGroup(Principal.TYPE_CONCURRENT_HOSTS) &&
                !ctx.isMemberOfGroup(Principal.TYPE_SEMINAR_ADMINS)) || (!ctx.isSku23() &&
                !ctx.isMemberOfGroup(Principal.TYPE_ADMINS) && !ctx.isMemberOfGroup(Principal.TYPE_LIVE_ADMINS))) {
            throw new StatusException.NoAccess.Denied();
        }
    }
}
