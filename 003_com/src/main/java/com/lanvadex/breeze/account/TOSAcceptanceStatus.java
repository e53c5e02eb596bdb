package com.lanvadex.breeze.account;

/**
 * Why a login was stopped by the terms of service check: the principal or account has not
 * accepted the required terms version, or the account's grace period for accepting them is over.
 * The status code is sent as the subcode of the no-access status.
 */
public enum TOSAcceptanceStatus
{
    /**
     * The status codes go out as subcodes, so renaming one changes what clients receive.
     */
    NOT_ACCEPTED("tos-not-accepted"),
    GRACE_PERIOD_OVER("tos-grace-period-over");

    private final String m_statusCode;

    TOSAcceptanceStatus(String statusCode)
    {
        m_statusCode = statusCode;
    }

    public String getStatusCode()
    {
        return m_statusCode;
    }
}
