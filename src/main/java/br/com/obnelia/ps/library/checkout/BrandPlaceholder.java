/*
 * Declares an empty package-private class with no fields or methods.
 */
package br.com.obnelia.ps.library.checkout;

class BrandPlaceholder {
}
