package com.adobe.connect.client.xmlapi;

/**
 * The bean object for the user a session logs in as.
 *
 */
public class UserInfo {
  /**
   * Stored as passed, with no checks. The fields are protected, so subclasses can change them.
   */
  protected String login;
  protected String password;
  protected String accountId;

  public UserInfo(String login, String password, String accountId) {
    this.login = login;
    this.password = password;
    this.accountId = accountId;
  }

  public String getLogin() {
    return login;
  }

  public String getPassword() {
    return password;
  }

  public String getAccountId() {
    return accountId;
  }
}
