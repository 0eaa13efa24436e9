/*
 * A plain mutable holder shared by the checkout's steps and callbacks. Each field starts null and
 * is set by whoever learns it. SaleCallback fills in the sale and seller fields, and
 * PaymentCallback sets paid from the card form's outcome.
 */
package mobi.jalvato.android.store;

import java.math.BigDecimal;

/**
 * The checkout's data: the customer (step 1), the address (step 2), the ids and sale data the
 * server answers, and whether the payment went through.
 */
class Order {

    /**
     * Entered by the customer; any of them stays null until its step sets it.
     */
    private String name, phone, email, documentNumber;

    private String street, number, complement, zipCode;

    /**
     * saleId, amount and the three seller fields come from the success branch of SaleCallback,
     * before the card payment starts.
     */
    private String customerId, productId, saleId, amount, sellerToken, sellerName, sellerEmail;

    /**
     * True after the card form reports success and false after it reports failure.
     */
    private boolean paid;

    String getName() { return name; }
    void setName(final String name) { this.name = name; }

    String getPhone() { return phone; }
    void setPhone(final String phone) { this.phone = phone; }

    String getEmail() { return email; }
    void setEmail(final String email) { this.email = email; }

    String getDocumentNumber() { return documentNumber; }
    void setDocumentNumber(final String documentNumber) { this.documentNumber = documentNumber; }

    String getStreet() { return street; }
    void setStreet(final String street) { this.street = street; }

    String getNumber() { return number; }
    void setNumber(final String number) { this.number = number; }

    String getComplement() { return complement; }
    void setComplement(final String complement) { this.complement = complement; }

    String getZipCode() { return zipCode; }
    void setZipCode(final String zipCode) { this.zipCode = zipCode; }

    String getCustomerId() { return customerId; }
    void setCustomerId(final String customerId) { this.customerId = customerId; }

    String getProductId() { return productId; }
    void setProductId(final String productId) { this.productId = productId; }

    String getSaleId() { return saleId; }
    void setSaleId(final String saleId) { this.saleId = saleId; }

    String getAmount() { return amount; }
    void setAmount(final String amount) { this.amount = amount; }

    String getSellerToken() { return sellerToken; }
    void setSellerToken(final String sellerToken) { this.sellerToken = sellerToken; }

    String getSellerName() { return sellerName; }
    void setSellerName(final String sellerName) { this.sellerName = sellerName; }

    String getSellerEmail() { return sellerEmail; }
    void setSellerEmail(final String sellerEmail) { this.sellerEmail = sellerEmail; }

    boolean isPaid() { return paid; }
    void setPaid(final boolean paid) { this.paid = paid; }

    String getPriceText() {
        // amount must be set first, because the static method throws a NullPointerException on a
        // null amount.
        return getPriceText(amount);
    }

    /**
     * The amount in reais with two decimals and a decimal comma: "49.9" gives "R$ 49,90".
     */
    static String getPriceText(final String amount) {
        // Rounds half up to two places before the dot becomes a comma: "10.005" gives "R$ 10,01"
        // and "7" gives "R$ 7,00". toPlainString keeps large amounts out of exponent form. No
        // thousands separator is added, so "1234.5" gives "R$ 1234,50". A string that is not a
        // decimal number throws a NumberFormatException.
        return "R$ " + new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().replace('.', ',');
    }
}
