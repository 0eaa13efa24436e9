/*
 * Robolectric tests for the card checkout form, run against stub servers that setUp starts and
 * tearDown stops for each test. Each test opens the form through the library's start call into a
 * FrameLayout container, then drives it as a user would through the helpers. open waits for the
 * card-data session and for the progress dialog to close; pay fills in card number, expiration,
 * holder name and CVV. The listener's report is read from outcome. The tests check the steps and
 * their button, the CVV step that may be left out, the card brand flag, the order of gateway
 * calls, and how mock modes override the gateway's answer.
 */
package br.com.obnelia.ps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import br.com.obnelia.ps.library.checkout.CheckoutSession;
import br.com.obnelia.ps.library.picker.CardFormFragment;
import br.com.obnelia.ps.library.util2.UiUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Stubs;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class CardCheckoutTest {

    /**
     * Id given to the container in setUp; start places the form there, and form() looks it up by
     * the same id.
     */
    private static final int CONTAINER = 0x7f0affff;

    private Stubs stubs;
    private FragmentActivity activity;
    /**
     * Collects what the listener reports, "success" or "failure"; payOnTheOpenForm empties it
     * before each payment so only one result is read at a time.
     */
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
        // The container must be in the activity's view before start, because the form is added
        // into it by id.
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        stubs.stopAll();
    }

    /** Built as the store's CheckoutFragment.startPayment builds it. */
    static PagSeguroRequest request(MockMode mode) {
        // Fixed test data; only the mock mode changes from test to test.
        return new PagSeguroRequest().addItem("Samba de Roda ao Vivo", 1.0, new BigDecimal("49.90"))
                .setSellerEmail("seller@store.example").setEmail("comprador@mail.example").setCpf("52998224725")
                .setPhone("11987654321").setReferenceCode("T7").setMockMode(mode)
                .setSellerAccount("seller@store.example", "token-do-vendedor");
    }

    private Fragment form() {
        // Null once the form has removed itself, as it does after a payment.
        return activity.getSupportFragmentManager().findFragmentById(CONTAINER);
    }

    /** Opens the card form and waits until the gateway's card-data session is stored in the form's session. */
    private Fragment open(MockMode mode) throws Exception {
        PagSeguroCheckout.start(request(mode), activity, CONTAINER, listener);
        Ui.idle();
        // The session is read from the form's arguments under "business" so the wait below can
        // poll its response.
        CheckoutSession session = (CheckoutSession) form().getArguments().getSerializable("business");
        Ui.await(() -> session.getResponse() != null);
        // The progress dialog must also have closed, so the steps are driven on a ready form.
        Ui.await(() -> !shownDialog());
        return form();
    }

    private static boolean shownDialog() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private String label() {
        // The first TextView in the form is the current step's label.
        return Ui.all(form().getView(), android.widget.TextView.class).get(0).getText().toString();
    }

    private EditText field() {
        for (EditText field : Ui.all(form().getView(), EditText.class)) {
            // Inputs for the other steps are hidden or disabled, so the first one that is shown
            // and enabled belongs to the current step; null when there is none.
            if (field.isShown() && field.isEnabled()) {
                return field;
            }
        }
        return null;
    }

    private Button button() {
        return Ui.all(form().getView(), Button.class).get(0);
    }

    /** Picks month 12 of next year with the pickers, as a user turns them. */
    private void pickExpiration() {
        List<NumberPicker> pickers = Ui.all(form().getView(), NumberPicker.class);
        for (NumberPicker picker : pickers) {
            int old = picker.getValue();
            // The values are picker positions, not the month and year themselves: the first picker
            // goes to 11 and every other to 1.
            picker.setValue(picker == pickers.get(0) ? 11 : 1);
            // setValue does not call the change listener, so the test calls the listener through
            // the shadow by hand with the old and new values.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
        }
    }

    /** Card number, expiration, holder name and, when asked, the CVV; then "Pagar". */
    private String pay(MockMode mode) throws Exception {
        open(mode);
        return payOnTheOpenForm();
    }

    private String payOnTheOpenForm() throws Exception {
        // Cleared so the wait below sees only this payment's report.
        outcome.setLength(0);
        field().setText("4111111111111111");
        button().performClick();
        // The expiration step needs no typing; the pickers fill it in.
        pickExpiration();
        button().performClick();
        field().setText("MARIA SILVA");
        button().performClick();
        field().setText("123");
        button().performClick();
        // Waits until the listener has reported one of its two outcomes.
        Ui.await(() -> outcome.length() > 0);
        return outcome.toString();
    }

    @Test
    public void entryPointStartsTheSessionUnderAProgressDialog() throws Exception {
        PagSeguroCheckout.start(request(MockMode.PRODUCTION), activity, CONTAINER, listener);
        Ui.idle();
        assertTrue(form() instanceof CardFormFragment);
        assertNotNull(Ui.text(form().getView(), "Número do cartão:"));
        // The dialog is already up right after start, before the session call finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Waits for the session POST and for the dialog to close, then checks that GET /api was
        // the gateway's first request.
        Ui.await(() -> stubs.gateway.requests().contains("POST /api/df-sessions") && !shownDialog());
        assertEquals("GET /api", stubs.gateway.requests().get(0));
    }

    @Test
    public void stepsFollowTheConfigAndTheButtonFollowsTheInput() throws Exception {
        open(MockMode.PRODUCTION);
        assertEquals("Número do cartão:", label());
        field().setText("4111");
        // Four digits keep the button disabled; a full 16-digit number enables it.
        assertFalse(button().isEnabled());
        field().setText("4111111111111111");
        assertTrue(button().isEnabled());
        assertEquals("Próximo", button().getText().toString());
        button().performClick();
        assertEquals("Data de expiração:", label());
        pickExpiration();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The third EditText holds the expiration text the pickers produce: 12/ followed by next
        // year.
        assertEquals("12/" + year, Ui.all(form().getView(), EditText.class).get(2).getText().toString());
        button().performClick();
        assertEquals("Nome como aparece no cartão:", label());
        field().setText("MARIA SILVA");
        button().performClick();
        assertEquals("Código de segurança:", label());
        assertEquals("Pagar", button().getText().toString());
    }

    @Test
    public void cvvStepIsGoneWhenTheSessionDoesNotRequireIt() throws Exception {
        stubs.gateway.setRequiredCVV(false);
        open(MockMode.PRODUCTION);
        field().setText("4111111111111111");
        // The first click leaves the card step and the second leaves expiration with the pickers
        // untouched. The name step already shows Pagar because no CVV step follows.
        button().performClick();
        button().performClick();
        assertEquals("Nome como aparece no cartão:", label());
        assertEquals("Pagar", button().getText().toString());
    }

    @Test
    public void sixDigitsShowTheCardBrandsFlag() throws Exception {
        open(MockMode.PRODUCTION);
        EditText card = field();
        card.setText("411111");
        // Index 2 of the compound drawables is the right-hand one, where the flag appears after
        // the sixth digit; the test waits because it is not there at once.
        Ui.await(() -> card.getCompoundDrawables()[2] != null);
        Bitmap flag = ((BitmapDrawable) card.getCompoundDrawables()[2]).getBitmap();
        Drawable visa = UiUtils.loadDrawable(activity, "flag_visa");
        // Compares one pixel of the shown flag with the same pixel of the flag_visa drawable.
        assertEquals(((BitmapDrawable) visa).getBitmap().getPixel(24, 15), flag.getPixel(24, 15));
        card.setText("41111");
        // Going back to five digits removes the flag straight away.
        assertNull(card.getCompoundDrawables()[2]);
    }

    @Test
    public void payingRunsTheCardThroughTheGatewayAndReportsItsAnswer() throws Exception {
        assertEquals("failure", pay(MockMode.PRODUCTION));
        // The form removes itself once the outcome has been reported.
        assertNull(form());
        List<String> calls = stubs.gateway.requests();
        List<String> paths = Arrays.asList("getPublicKey", "getDurable/cc", "getToken/durable", "POST /api/payments");
        int last = -1;
        // For each path, the last request containing it is taken, and each must come after the one
        // before. So the public key, durable card data, token and payment calls happen in that
        // order. Because last starts at -1, a path that never appears fails as well.
        for (String path : paths) {
            int at = -1;
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i).contains(path)) {
                    at = i;
                }
            }
            assertTrue(path, at > last);
            last = at;
        }
        // Once the stub gateway approves payments, the same steps report success.
        stubs.gateway.setPaid(true);
        assertEquals("success", pay(MockMode.PRODUCTION));
    }

    @Test
    public void aCardTypedBeforeTheSessionIsStoredStillPays() throws Exception {
        stubs.gateway.setPaid(true);
        CheckoutSession session = (CheckoutSession) open(MockMode.PRODUCTION).getArguments().getSerializable("business");
        // As when the gateway's session reply has not reached the main thread yet.
        session.setResponse(null);
        // The payment still succeeds with the session response cleared, so paying does not depend
        // on the response having been stored.
        assertEquals("success", payOnTheOpenForm());
    }

    @Test
    public void mockModesFlipWhatIsReported() throws Exception {
        // MOCK_SUCCESS reports success even though the stub gateway has not been set to pay, and
        // MOCK_ERROR reports failure even though it has.
        assertEquals("success", pay(MockMode.MOCK_SUCCESS));
        stubs.gateway.setPaid(true);
        assertEquals("failure", pay(MockMode.MOCK_ERROR));
    }
}
