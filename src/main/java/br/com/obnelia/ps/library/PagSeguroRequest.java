/*
 * Carries the account credentials, buyer data, sale reference and cart of one payment. Callers
 * fill it through chained setters, and the checkout then passes it in a Bundle. writeToParcel and
 * read must list the fields in the same order, because CREATOR rebuilds the request through read.
 * The account type stays APP and the mode stays PRODUCTION until setSellerAccount or setMockMode
 * change them.
 */
package br.com.obnelia.ps.library;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.obnelia.ps.library.api.vo.ItemVO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * What is being paid and by whom. Built by chaining the setters, each returning this.
 * Parcelable for fragment arguments, Serializable as part of the CheckoutSession.
 */
public class PagSeguroRequest implements Parcelable, Serializable {

    /**
     * Builds a default instance and lets read overwrite every field from the parcel.
     */
    public static final Creator<PagSeguroRequest> CREATOR = new Creator<PagSeguroRequest>() {
        @Override
        public PagSeguroRequest createFromParcel(Parcel in) {
            return new PagSeguroRequest().read(in);
        }

        @Override
        public PagSeguroRequest[] newArray(int size) {
            return new PagSeguroRequest[size];
        }
    };

    /**
     * writeToParcel calls name() on both enums, so setMockMode(null) makes parceling throw
     * NullPointerException.
     */
    private AccountType accountType = AccountType.APP;
    private MockMode mockMode = MockMode.PRODUCTION;
    private String appId;
    private String appKey;
    private String sellerId;
    private String accessToken;
    private String sellerEmail;
    private String email;
    private String cpf;
    private String phone;
    private String address;
    private String referenceCode;
    /**
     * Starts empty and non-null because read fills this list in place from the parcel.
     */
    private ArrayList<ItemVO> items = new ArrayList<ItemVO>();

    /**
     * Adds an item to the cart.
     */
    public PagSeguroRequest addItem(String description, double quantity, BigDecimal amount) {
        // Each call appends a new entry, so adding the same description twice gives two items.
        items.add(new ItemVO(description, quantity, amount));
        return this;
    }

    /**
     * Seller e-mail.
     */
    public PagSeguroRequest setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
        return this;
    }

    /**
     * Buyer phone number, digits only.
     */
    public PagSeguroRequest setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * Buyer e-mail.
     */
    public PagSeguroRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Buyer CPF, digits only.
     */
    public PagSeguroRequest setCpf(String cpf) {
        this.cpf = cpf;
        return this;
    }

    /**
     * Reference code of the sale.
     */
    public PagSeguroRequest setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
        return this;
    }

    public PagSeguroRequest setMockMode(MockMode mockMode) {
        this.mockMode = mockMode;
        return this;
    }

    /**
     * Pays as a seller account with its own access token.
     */
    public PagSeguroRequest setSellerAccount(String sellerId, String accessToken) {
        // Nothing in this class sets the type back to APP once a seller account is chosen.
        this.accountType = AccountType.SELLER;
        this.sellerId = sellerId;
        this.accessToken = accessToken;
        return this;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSellerId() {
        return sellerId;
    }

    /**
     * The buyer's e-mail.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the list itself, so a change the caller makes to it changes the request's cart.
     */
    public List<ItemVO> getItems() {
        return items;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public MockMode getMockMode() {
        return mockMode;
    }

    public String getCpf() {
        return cpf;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * read takes the fields back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings may be null; the two enums go by name and are read back with valueOf, so
        // renaming a constant breaks the reading of parcels written before.
        dest.writeString(accountType.name());
        dest.writeString(mockMode.name());
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeString(sellerId);
        dest.writeString(accessToken);
        dest.writeString(sellerEmail);
        dest.writeString(email);
        dest.writeString(cpf);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(referenceCode);
        dest.writeTypedList(items);
    }

    private PagSeguroRequest read(Parcel in) {
        // valueOf throws IllegalArgumentException if a name has no matching constant.
        accountType = AccountType.valueOf(in.readString());
        mockMode = MockMode.valueOf(in.readString());
        appId = in.readString();
        appKey = in.readString();
        sellerId = in.readString();
        accessToken = in.readString();
        sellerEmail = in.readString();
        email = in.readString();
        cpf = in.readString();
        phone = in.readString();
        address = in.readString();
        referenceCode = in.readString();
        // The items are read with ItemVO.CREATOR after all the strings, matching writeTypedList as
        // the last write.
        in.readTypedList(items, ItemVO.CREATOR);
        return this;
    }
}
