package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Id;

/**
 * A change of a principal's named webinar licence, noted while group memberships are updated
 * and applied once they are all done: the principal joins (add) or leaves a webinar group.
 * It is held in memory only; the licences themselves are in
 * {@link NamedWebinarLicenseAllocation}.
 */
public class NamedWebinarLicenseUpdate
{
    private final Id m_principalId;
    private final Id m_groupId;
    private final Id m_accountId;
    private final boolean m_add;

    /**
     * Immutable once built; the ids are kept as given, and isAdd tells joining from leaving.
     */
    public NamedWebinarLicenseUpdate(Id principalId, Id groupId, Id accountId, String groupType, boolean add)
    {
        m_principalId = principalId;
        m_groupId = groupId;
        m_accountId = accountId;
        m_add = add;
    }

    public Id getPrincipalId()
    {
        return m_principalId;
    }

    public Id getGroupId()
    {
        return m_groupId;
    }

    public Id getAccountId()
    {
        return m_accountId;
    }

    public boolean isAdd()
    {
        return m_add;
    }
}
