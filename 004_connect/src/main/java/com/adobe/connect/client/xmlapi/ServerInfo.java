/*
 * Mutable holder pairing a server name with its base URL string. The protected no-argument
 * constructor leaves both fields null, and a subclass or setter must fill them in.
 */
package com.adobe.connect.client.xmlapi;

/**
 * The bean object for the entries in connect-server-info file.
 *
 */
public class ServerInfo {
  protected String name;
  protected String baseURLString;

  public ServerInfo(String name, String baseURLString) {
    this.name = name;
    this.baseURLString = baseURLString;
  }

  protected ServerInfo() {

  }

  public String getBaseURLString() {
    return baseURLString;
  }

  public void setBaseURLString(String server) {
    this.baseURLString = server;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
