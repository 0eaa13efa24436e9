/*
 * Holds the state of one checkout: the request, the detected card brand, the two tokens and the
 * session response. Setting the response notifies every registered ResultListener. Adding a
 * listener after a response exists notifies at once, so a listener gets the result whether it
 * registers before or after the response arrives.
 */
package br.com.obnelia.ps.library.checkout;

import br.com.obnelia.ps.library.MockMode;
import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.api.vo.CardBrandResponseVO;
import br.com.obnelia.ps.library.api.vo.DFSessionVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckoutSession implements Serializable {

    private PagSeguroRequest request;
    private CardBrandResponseVO cardBrand;

    private List<ResultListener> listeners = new ArrayList<ResultListener>();
    private DFSessionVO response;

    private String durableToken;
    private String transientToken;

    private void notifyListeners(DFSessionVO response) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ResultListener listener : listeners) {
                listener.onResult(response);
            }
        }
    }

    public MockMode getMode() {
        // Throws NullPointerException if setRequest has not been called yet.
        return request.getMockMode();
    }

    public void setRequest(PagSeguroRequest request) {
        this.request = request;

    }

    public void setCardBrand(CardBrandResponseVO cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setResponse(DFSessionVO response) {
        this.response = response;
        // A null response is passed on to the listeners as well.
        notifyListeners(response);
    }

    public void addListener(ResultListener listener) {
        listeners.add(listener);
        if (response != null) {
            // A late listener is served by notifying the whole list again, so listeners added
            // earlier receive the same response a second time.
            notifyListeners(response);
        }
    }

    public void setDurableToken(String durableToken) {
        this.durableToken = durableToken;
    }

    public DFSessionVO getResponse() {
        return response;
    }

    public void setTransientToken(String transientToken) {
        this.transientToken = transientToken;
    }

    public String getDurableToken() {
        return durableToken;
    }

    public String getTransientToken() {
        return transientToken;
    }

    public PagSeguroRequest getRequest() {
        return request;
    }

    public CardBrandResponseVO getCardBrand() {
        return cardBrand;
    }
}
