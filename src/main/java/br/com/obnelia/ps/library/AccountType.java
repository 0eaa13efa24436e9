/*
 * Names the two ways a payment request identifies its account.
 */
package br.com.obnelia.ps.library;

/**
 * APP requests identify with app id, app key and access token; SELLER requests with seller id and
 * access token.
 */
public enum AccountType {
    APP, SELLER;
}
