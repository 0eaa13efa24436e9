/*
 * Result status names; ApiResult stores OK and ERROR as their string form.
 */
package br.com.obnelia.ps.library.api;

public enum Status {
  OK,
  ERROR,
  UNAUTHORIZED;
}
