package com.lanvadex.airspeed.servlet;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enum for the different API request types
 */
public enum APIRequestType {
  XML ("/api/xml","/api/xml"),
  JSON ("/api/json", "/api/json");

  /**
   * The base path of the API request type
   */
  private String path;

  /**
   * The path for the API request type's handler
   */
  private String handlerPath;

  private static final Logger logger = LogManager.getLogger(APIRequestType.class);

  APIRequestType(String path, String handlerPath) {
    this.path = path;
    this.handlerPath = handlerPath;
  }

  /**
   * Method to check if the URL is API request type
   */
  public static boolean isAPIPath(String uri) {
    // The URI is lowercased and the constant paths are lowercase, so the prefix match ignores
    // case. A null uri throws.
    return Arrays.stream(APIRequestType.values())
            .anyMatch(r -> uri.toLowerCase().startsWith(r.path));
  }

  /**
   * Method to check if the URL is exempted req type
   */
  public static boolean isCSRFExemptAPIPath(String uri, String exemptAPIPath) {
    // Only uri is lowercased, so exemptAPIPath matches only if it is lowercase. For example,
    // "/login" matches "/API/JSON/login/x".
    return Arrays.stream(APIRequestType.values())
            .anyMatch(r -> uri.toLowerCase().startsWith(r.path + exemptAPIPath));
  }

  /***
   * Method to fetch the handler path matching the URL
   */
  public static String getHandlerPath(String uri) {
    // Unlike isAPIPath, this match is case-sensitive and may hit anywhere in the URI. XML is
    // checked before JSON. The result is null when neither matches.
    return Arrays.stream(APIRequestType.values())
            .filter(r -> r.isPathMatch(uri))
            .map(r -> r.handlerPath)
            .findFirst()
            .orElse(null);
  }

  public boolean isPathMatch(String uri) {
    return uri.contains(this.path);
  }

  public String path() {
    return path;
  }

  public String handlerPath() {
    return handlerPath;
  }

  public static boolean isAPIContentType(HttpServletRequest req) {
    return getContentType(req) != null;
  }

  /***
   * Method to fetch the Api type based on the content type
   */
  public static APIRequestType getContentType(HttpServletRequest req) {
    String contentType = req.getContentType();
    // This is a prefix match, so parameters are allowed: "application/json; charset=UTF-8" maps to
    // JSON. A missing or other type gives null.
    if (contentType != null && (contentType.startsWith("text/xml") || contentType.startsWith("application/xml"))) {
      return XML;
    } else if (contentType != null && contentType.startsWith("application/json")) {
      return JSON;
    } else {
      return null;
    }
  }
}
