/*
 * A marker interface that adds nothing beyond Serializable.
 */
package br.com.obnelia.ps.library.api;

import java.io.Serializable;

public interface Payload extends Serializable {

}
