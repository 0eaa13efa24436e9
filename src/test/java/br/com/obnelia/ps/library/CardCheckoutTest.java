package br.com.obnelia.ps.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import br.com.obnelia.ps.library.picker.CardFormFragment;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Stubs;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class CardCheckoutTest {

    private static final int CONTAINER = 0x7f0affff;

    private Stubs stubs;
    private FragmentActivity activity;
    private final StringBuilder outcome = new StringBuilder();

    private final CheckoutListener listener = new CheckoutListener() {
        @Override
        public void onSuccess(CheckoutResult result, Context context) {
            outcome.append("success");
        }

        @Override
        public void onFailure(CheckoutResult result, Context context) {
            outcome.append("failure");
        }
    };

    @Before
    public void setUp() throws Exception {
        stubs = Stubs.startAll();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        stubs.stopAll();
    }

    /** Built as the store's CheckoutFragment.startPayment builds it. */
    static PagSeguroRequest request(MockMode mode) {
        return new PagSeguroRequest().a("Samba de Roda ao Vivo", 1.0, new BigDecimal("49.90"))
                .b("seller@store.example").d("comprador@mail.example").e("52998224725")
                .c("11987654321").a("T7").a(mode).a("seller@store.example", "token-do-vendedor");
    }

    private Fragment open(MockMode mode) {
        a_2.a(request(mode), activity, CONTAINER, listener);
        Ui.idle();
        return activity.getSupportFragmentManager().findFragmentById(CONTAINER);
    }

    @Test
    public void entryPointShowsTheCardFormAtItsFirstStep() {
        Fragment form = open(MockMode.PRODUCTION);
        assertTrue(form instanceof CardFormFragment);
        assertNotNull(Ui.text(form.getView(), "Número do cartão:"));
    }
}
