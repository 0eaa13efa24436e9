/*
 * One static switch for request logging; it is volatile, so request threads that are already
 * running see a change.
 */
package br.com.obnelia.ps.library.ajax.util;

/**
 * Settings shared by every Requester.
 */
public class RequestSettings {

  private static volatile boolean logging;

  /**
   * Turns the logging of each request's url and status on or off.
   */
  public static void configure(boolean log) {
    logging = log;
  }

  public static boolean isLogging() {
    return logging;
  }

}
