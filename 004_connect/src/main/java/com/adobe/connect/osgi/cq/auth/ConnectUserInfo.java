package com.adobe.connect.osgi.cq.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * A server user as the repository keeps it: the user's server identity and groups, and the id
 * and place of the matching repository user. Users are kept per account like the account's
 * groups (see {@link ConnectUserManager#getFullGroupName}): login "jo" of account 7 is the
 * repository user "c1.7.jo" under "connect/c1/7".
 */
public class ConnectUserInfo {

    private String login;
    private String name;
    private String principalId;
    private String accountId;
    private String language;
    private final List<String> groupNames = new ArrayList<String>();

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Account part of the repository user id: account 7 gives "c1.7.", and a null account id gives
     * "c1.null.".
     */
    public String getCrxUserIdPrefix() {
        return "c1." + accountId + ".";
    }

    public String getCrxUserId() {
        return getCrxUserIdPrefix() + login;
    }

    /**
     * Folder of the account's repository users, for example "connect/c1/7". It shares the account
     * id with the user id.
     */
    public String getCrxIntermediatePath() {
        return "connect/c1/" + accountId;
    }

    /**
     * A copy, so changes to the returned array leave this user's groups as they are.
     */
    public String[] getGroupNames() {
        return groupNames.toArray(new String[0]);
    }

    /**
     * Duplicates and null are kept as added.
     */
    public void addGroupName(String groupName) {
        groupNames.add(groupName);
    }

    /**
     * A member of any of the server groups asked for works on the account's pages, so the user
     * goes into the host's authoring group "contributor"; the rights on each microsite come
     * from the account's own groups.
     */
    public boolean isContributor() {
        // Any one added group name, whatever it is, makes the user a contributor.
        return !groupNames.isEmpty();
    }
}
