package com.adobe.connect.osgi.info;

/**
 * Immutable holder for one social identity provider an event offers for login.
 */
public class IDPSocialProvider {

    /**
     * Values are kept exactly as passed; name and scope are not checked and may be null.
     */
    private final long socialId;
    private final String name;
    private final String scope;

    public IDPSocialProvider(long socialId, String name, String scope) {
        this.socialId = socialId;
        this.name = name;
        this.scope = scope;
    }

    public long getSocialId() {
        return socialId;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }
}
