/*
 * Holds one listener for the whole process; each new checkout replaces the previous one.
 */
package br.com.obnelia.ps.library;

/**
 * The listener of the checkout in progress, set by PagSeguroCheckout.start and read by
 * CheckoutCallback.
 */
public class PagSeguroCallbacks {

    public static CheckoutListener callbacks;
}
