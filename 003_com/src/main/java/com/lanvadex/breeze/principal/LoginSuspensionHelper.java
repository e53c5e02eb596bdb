package com.lanvadex.breeze.principal;

import com.adobe.connect.dal.PrincipalDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.User;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brute force protection of one user's logins. The state lives in the user's PPS_USERS row: the
 * failed attempts inside the current window (LOGIN_ATTEMPTS, LOGIN_ATTEMPT_TIMEOUT) and the date
 * a lock-out ends (UNLOCK_DATE). LOGIN_ATTEMPTS_BEFORE_LOCK_OUT failed logins inside the window
 * lock the user for USER_LOCK_OUT_PERIOD minutes, or suspend them until a password reset when the
 * account asks for that.
 */
public class LoginSuspensionHelper
{
    private static final Logger logger = LogManager.getLogger(LoginSuspensionHelper.class);

    private final Id m_userId;

    public LoginSuspensionHelper(Context ctx, Id userId)
    {
        m_userId = userId;
    }

    /**
     * False once the user's row is gone, so callers drop their cached helper.
     */
    public boolean exists(Context ctx) throws Exception
    {
        // Only NoData means the row is gone; any other failure propagates.
        try {
            ctx.fetch(new User(m_userId));
            return true;
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    /**
     * True while the user's unlock date lies in the future.
     */
    public boolean isLocked(Context ctx) throws Exception
    {
        Date unlockDate = PrincipalDAL.getUnlockDateForUser(ctx, m_userId);
        // A null date means not locked, and an unlock date equal to now already counts as
        // unlocked.
        return unlockDate != null && unlockDate.after(new Date());
    }

    /**
     * Counts a failed login; the attempt that reaches the limit locks or suspends the user.
     */
    public void incrementLoginAttempts(Context ctx) throws Exception
    {
        long attempts = PrincipalDAL.incrementUserLoginAttempts(ctx, m_userId);
        // At or past the limit. With a limit of 5, the fifth failure locks, and each further
        // failure counted before a reset locks again.
        if (attempts >= ConfigProperty.loginAttemptsBeforeLockOut) {
            Date unlockDate = PrincipalDAL.suspendUserForTooManyIncorrectLogins(ctx, m_userId);
            // A null unlock date means the user stays suspended until a password reset.
            logger.info("User " + m_userId.getDatabaseId() + " locked after " + attempts + " failed logins"
                    + (unlockDate == null ? " until password reset" : " until " + unlockDate));
        }
    }

    public void resetLoginCounter(Context ctx) throws Exception
    {
        PrincipalDAL.resetUserLoginAttempts(ctx, m_userId);
    }

    /**
     * Locks a user caught acting for someone else for the lock-out period and clears the failed
     * attempt count; the caller sets the suspended flag.
     */
    public void lockMaliciousUser(Context ctx) throws Exception
    {
        Calendar c = Calendar.getInstance();
        // Uses the default calendar time zone. With a 30 minute period, a lock made at 10:00 ends
        // at 10:30.
        c.add(Calendar.MINUTE, ConfigProperty.userLockOutPeriod);

        User user = new User(m_userId);
        user.set(User.UNLOCK_DATE, c.getTime());
        // Zero, so the count starts afresh once the lock ends.
        user.set(User.LOGIN_ATTEMPTS, 0L);
        ctx.update(user);
        logger.warn("User " + m_userId.getDatabaseId() + " locked as malicious until " + c.getTime());
    }
}
