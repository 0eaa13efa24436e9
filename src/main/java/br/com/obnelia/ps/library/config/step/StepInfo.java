/*
 * Names the datum each Step collects, used to find and filter steps.
 */
package br.com.obnelia.ps.library.config.step;

public enum StepInfo {
    CARD, NAME, EXPIRATION, CVV, EMAIL, PHONENUMBER, CPF, ADDRESS;
}
