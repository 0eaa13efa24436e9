/*
 * Receives the session response from CheckoutSession when it is set or when the listener is added.
 */
package br.com.obnelia.ps.library.checkout;

import br.com.obnelia.ps.library.api.vo.DFSessionVO;

public interface ResultListener {

    void onResult(DFSessionVO response);

}
