/*
 * Immutable record that Requester builds once per request and hands to the parser and callback.
 * Code, message and headers stay -1, null and null when the connection failed before any response.
 */
package br.com.obnelia.ps.library.ajax.callback;

import java.util.List;
import java.util.Map;

/**
 * How a request ended: the HTTP status (-1 when no response came), its message, the response
 * headers and, when the request failed, why.
 */
public class RequestInfo {

  private final int code;
  private final String message;
  private final String error;
  private final Map<String, List<String>> headers;

  public RequestInfo(int code, String message, String error,
      Map<String, List<String>> headers) {
    this.code = code;
    this.message = message;
    this.error = error;
    this.headers = headers;
  }

  /**
   * A non-2xx status here means error holds the response body, or the status message when the body
   * was empty.
   */
  public int getCode() {
    return code;
  }

  /**
   * @return the error body or the failure, null when the request went fine
   */
  public String getError() {
    return error;
  }

  public String getMessage() {
    return message;
  }

  public Map<String, List<String>> getHeaders() {
    return headers;
  }

}
