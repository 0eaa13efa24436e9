// Starts the stand-ins for the two servers the app needs but can't reach here (the store backend,
// and the payment gateway, a billing service) and points the app and the library at them.
package stubs;

import java.io.IOException;

public class Stubs {

    public final StoreStub store;
    public final GatewayStub gateway;

    private Stubs(final StoreStub store, final GatewayStub gateway) {
        this.store = store;
        this.gateway = gateway;
    }

    /** Starts both on free ports and sets the properties the app and library read. */
    public static Stubs startAll() throws IOException {
        final Stubs stubs = new Stubs(StoreStub.start(), GatewayStub.start());
        System.setProperty("store.api.url", stubs.store.url());
        System.setProperty("payment.api.url", stubs.gateway.apiUrl());
        System.setProperty("payment.df.url", stubs.gateway.dfUrl());
        return stubs;
    }

    public void stopAll() {
        store.stop();
        gateway.stop();
    }
}
