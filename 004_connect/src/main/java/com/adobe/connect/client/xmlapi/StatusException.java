package com.adobe.connect.client.xmlapi;

/**
 * For the status codes returned by the server. This is just a place holder for the information.
 *
 */
public class StatusException extends Exception {
  /**
   * Holds the server status as given; the exception carries no message.
   */
  private String code;
  private String subcode;
  private String parameter;

  public StatusException(String code, String subcode, String parameter) {
    this.code = code;
    this.subcode = subcode;
    this.parameter = parameter;
  }

  /**
   * Leaves code, subcode and parameter null until the setters are called.
   */
  public StatusException() {

  }

  public String getCode() {
    return code;
  }

  /**
   * The parameter field is exposed as the parameter name by these accessors.
   */
  public String getParameterName() {
    return parameter;
  }

  public String getSubcode() {
    return subcode;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setParameterName(String parameterName) {
    this.parameter = parameterName;
  }

  public void setSubcode(String subCode) {
    this.subcode = subCode;
  }
}
