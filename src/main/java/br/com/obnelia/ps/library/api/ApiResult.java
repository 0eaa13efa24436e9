/*
 * Builds two shared, mutable result instances, success and failure, once in a static block. Each
 * carries a Status constant's name as its status string and a fixed message; any setter call on
 * them changes the instance every holder sees.
 */
package br.com.obnelia.ps.library.api;

import java.io.Serializable;

public class ApiResult implements Serializable {

  public static final ApiResult success;
  public static final ApiResult failure;
  static {
    success = new ApiResult();
    success.setStatus(Status.OK.toString());
    success.setMessage("Sucesso");
    failure = new ApiResult();
    failure.setStatus(Status.ERROR.toString());
    failure.setMessage("Falha");
  }
  private String status;
  private String message;

  public String getMessage() {
    return message;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setMessage(String message) {
    this.message = message;
  }

}
