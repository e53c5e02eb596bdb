/*
 * Models a record that ties a URL to a Sco id and a user id. Keys are registered on a shared
 * Fields table, and a static block then marks three of them as the record's key. The getters build
 * the related Sco and User from the stored ids and cache them. Validate rejects a record that
 * lacks either id or whose URL length falls outside 5 to 1024.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*
Binds a web link URL to a Sco and a user.
*/
public class WebLink extends Info
{

    private static final int MIN_LINK_LENGTH = 5;
    public static final int MAX_LINK_LENGTH = 1024;

    private static final Fields fields = new Fields("PPS_WEBLINKS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String SCO_ID = fields.addId("sco-id");
    public static final String WEBLINK_URL = fields.addString("weblink-url", MIN_LINK_LENGTH, MAX_LINK_LENGTH);

    public static final String USER_ID = fields.addId("user-id");

    public static final String DATE_MODIFIED = fields.addModified();

    public WebLink()
    {
    }

    public WebLink(Row info)
    {
        super(info);
    }

    public WebLink(Context context, Row info)
    {
        super(context, info);
    }

    public WebLink(Id scoId, String webLinkUrl) throws StatusException.Invalid
    {
        set(SCO_ID, scoId);
        set(WEBLINK_URL, webLinkUrl);
    }

    /**
     * Chains to the two-argument constructor, so the sco id and URL are set before the user id.
     */
    public WebLink(Id scoId, String weblinkUrl, Id userId) throws StatusException.Invalid
    {
        this(scoId, weblinkUrl);
        set(USER_ID, userId);
    }

    private Sco m_Sco = null;

    public Sco getSco(Context context) throws Exception
    {
        // Built once and then reused, so later changes to SCO_ID, or a different context, do not
        // affect later calls.
        if (m_Sco == null)
        {
            Row sco = new Sco(getId(SCO_ID));
            m_Sco = new Sco(context, sco);
        }

        return m_Sco;
    }

    private User m_User = null;

    public User getUser(Context context) throws Exception
    {
        if (m_User == null)
        {
            Row user = new User(getId(USER_ID));
            m_User = new User(context, user);
        }

        return m_User;
    }

    static {
        // Key: SCO, user and web link URL.
        fields.setKey(SCO_ID);
        // The static block runs after the initializers above it, so these keys are already
        // assigned here.
        fields.setKey(USER_ID);
        fields.setKey(WEBLINK_URL);
    }

    @Override
    protected void validate(Context context, List<StatusException> existing) throws Exception
    {
        // Checks run in order and throw on the first failure, so each call reports only one
        // problem.
        if (getId(SCO_ID) == null)
        {
            throw new StatusException.Invalid.Missing(SCO_ID, 4);
        }

        if (getId(USER_ID) == null)
        {
            throw new StatusException.Invalid.Missing(USER_ID, 4);
        }

        // StringUtils.length returns 0 for a null URL, so a missing URL fails the range check. For
        // example, "a.io" has length 4 and is rejected.
        int weblinkLength = StringUtils.length(getString(WEBLINK_URL));
        if ( (weblinkLength < MIN_LINK_LENGTH) || (weblinkLength > MAX_LINK_LENGTH))
        {
            throw new StatusException.Invalid.Range(WEBLINK_URL, 0, Integer.toString(MIN_LINK_LENGTH),  Integer.toString(MAX_LINK_LENGTH));
        }

    }
}
