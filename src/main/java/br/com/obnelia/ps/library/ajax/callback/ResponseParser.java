/*
 * Called by RequestCallback.parse only for 2xx bodies, always with encoding UTF-8.
 */
package br.com.obnelia.ps.library.ajax.callback;

/**
 * Turns a response body into an object of the requested type.
 */
public interface ResponseParser {

  Object parse(String url, Class type, String encoding, byte[] body, RequestInfo info);

}
