package com.lanvadex.breeze.help;

import com.lanvadex.airspeed.Id;

import java.util.Date;

/**
 * One entry of the help map: the help page url that a help context name leads to in a language.
 * disabled is null for a link in use.
 */
public class HelpLink {
    /**
     * Every field is final and set only in the constructor, so a link never changes after it is
     * made.
     */
    private final Id m_id;
    private final String m_name;
    private final String m_url;
    private final String m_lang;
    private final String m_comments;
    private final Date m_dateModified;
    private final Date m_disabled;

    /**
     * The Date arguments are held and returned as the same objects, not copies.
     */
    public HelpLink(Id id, String name, String url, String lang, String comments, Date dateModified, Date disabled) {
        m_id = id;
        m_name = name;
        m_url = url;
        m_lang = lang;
        m_comments = comments;
        m_dateModified = dateModified;
        m_disabled = disabled;
    }

    public Id getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public String getUrl() {
        return m_url;
    }

    public String getLang() {
        return m_lang;
    }

    public String getComments() {
        return m_comments;
    }

    public Date getDateModified() {
        return m_dateModified;
    }

    public Date getDisabled() {
        return m_disabled;
    }
}
