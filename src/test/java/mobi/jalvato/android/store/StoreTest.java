/*
 * End-to-end Robolectric tests for the store app. Each test starts the servers in setUp and stops
 * them in tearDown, opens UMainActivity, and drives it by filling fields and tapping buttons found
 * by their visible text. The helpers build on each other in the order the app needs: launch waits
 * for the first product and its image, buy opens it and taps Comprar, stepOne and stepTwo fill the
 * form steps, cardForm reaches the CardFormFragment, and pay completes it. The last tests check
 * the rules underneath: input masks, blank-field validation, where server errors land, and price
 * text.
 */
package mobi.jalvato.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.checkout.CheckoutSession;
import br.com.obnelia.ps.library.picker.CardFormFragment;

import java.math.BigDecimal;
import java.time.Duration;

import mobi.jalvato.android.app.MaskTextWatcher;
import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.net.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.Stubs;
import testing.Ui;

/** The store's jobs S1 to S5, each from the launcher, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The error every required field gets when it is left empty.
     */
    private static final String BLANK = "Preencha este campo";

    private Stubs stubs;
    private UMainActivity activity;

    @Before
    public void setUp() throws Exception {
        stubs = Stubs.startAll();
    }

    @After
    public void tearDown() {
        stubs.stopAll();
    }

    /**
     * Whichever fragment currently fills the container; tests use it to tell which screen is
     * showing.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screen() {
        return activity.findViewById(R.id.container);
    }

    private ListView list() {
        return Ui.all(screen(), ListView.class).get(0);
    }

    /** The bitmap the first image view under root shows, or null. */
    private static Bitmap image(final View root) {
        final Drawable image = Ui.all(root, ImageView.class).get(0).getDrawable();
        // Any other drawable, or none, gives null, so callers can wait until a real bitmap is set.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    /** Opens the launcher and waits until the list shows the first product with its image. */
    private void launch() throws Exception {
        activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        // Waiting for the image as well as the title means the first cell's image load is done
        // before any tap.
        Ui.await(() -> Ui.text(screen(), "Samba de Roda ao Vivo") != null
                && image(Ui.all(screen(), UCell.class).get(0)) != null);
    }

    private void tap(final String text) {
        Ui.text(screen(), text).performClick();
        Ui.idle();
    }

    private void fill(final int id, final String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String error(final int id) {
        final CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void await(final String text) throws Exception {
        Ui.await(() -> Ui.text(screen(), text) != null);
    }

    /** From the launcher: the first product, then Buy. */
    private void buy() throws Exception {
        launch();
        // Position 0 is the first product, Samba de Roda ao Vivo.
        list().performItemClick(null, 0, 0);
        Ui.idle();
        tap("Comprar");
    }

    private void stepOne(final String email) {
        fill(R.id.upurchase_edit_text_name, "Maria da Silva");
        // The phone and CPF go in as bare digits, and the masks add the punctuation (s3 checks the
        // result).
        fill(R.id.upurchase_edit_text_phone, "11987654321");
        fill(R.id.upurchase_edit_text_email, email);
        fill(R.id.upurchase_edit_text_document_number, "52998224725");
        tap("Continuar");
    }

    private void stepTwo(final String zip) {
        fill(R.id.upurchase_edit_text_street, "Rua Augusta");
        fill(R.id.upurchase_edit_text_number, "100");
        fill(R.id.upurchase_edit_text_zip_code, zip);
        tap("Ir para o pagamento");
    }

    /** Through steps 1 and 2 to the card form. */
    private CardFormFragment cardForm() throws Exception {
        buy();
        stepOne("maria@mail.example");
        await("Passo 2 de 3");
        stepTwo("01310100");
        Ui.await(() -> shown() instanceof CardFormFragment);
        return (CardFormFragment) shown();
    }

    private void type(final String text) {
        for (final EditText field : Ui.all(screen(), EditText.class)) {
            if (field.isShown()) {
                field.setText(text);
            }
        }
    }

    /** Pays in the card form once its session is in, and waits for step 4. */
    private void pay(final CardFormFragment form) throws Exception {
        // The session comes from the form's arguments under "business". The number is typed only
        // once the session has a response, and the taps wait until it reports a card brand.
        final CheckoutSession session = (CheckoutSession) form.getArguments().getSerializable("business");
        Ui.await(() -> session.getResponse() != null);
        // type fills every visible EditText, so whichever screen of the card form is showing gets
        // the text.
        type("4111111111111111");
        Ui.await(() -> session.getCardBrand() != null);
        tap("Próximo");
        tap("Próximo");
        type("MARIA DA SILVA");
        tap("Próximo");
        type("123");
        tap("Pagar");
        await("Resultado");
    }

    private static PagSeguroRequest request(final Fragment form) {
        // The card form keeps its request as a Parcelable under "request"; s4 and s5 read it from
        // there.
        return form.getArguments().getParcelable("request");
    }

    @Test
    public void s1ProductListLoadsPagesAndImages() throws Exception {
        launch();
        // Being a UCell child shows the list binds products into cells.
        assertTrue(Ui.text(screen(), "Forró Pé de Serra").getParent() instanceof UCell);
        // html=true and img_width bring the descriptions' images at the small cell width
        Ui.await(() -> ImageLoader.getCachedBitmap(stubs.store.url() + "/images/p1-large.png?w="
                + UCell.getSmallImageWidth(), 0, 0, 0) != null);
        final ListView list = list();
        // Four rows before paging. Clicking position 3, the last, loads more, and the wait ends
        // once there are five rows and no footer.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 3, 3);
        Ui.await(() -> list.getCount() == 5 && list.getFooterViewsCount() == 0);
        Ui.idle();
        // rebound cells take their images from the cache at once
        assertNotNull(image(list.getChildAt(0)));

        // With the product limit at 1, a new launch opens ProductFragment straight away instead of
        // the list.
        stubs.store.setProductLimit(1);
        activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        Ui.await(() -> shown() instanceof ProductFragment);
        assertEquals("Samba de Roda ao Vivo", text(R.id.product_title));
    }

    @Test
    public void s2ProductPagePlaysAndBuys() throws Exception {
        // Registering 3000 ms of media for the sample URL lets the MediaPlayer prepare it under
        // Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stubs.store.url() + "/audio/p1.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        launch();
        list().performItemClick(null, 0, 0);
        Ui.idle();
        assertEquals("Samba de Roda ao Vivo", text(R.id.product_title));
        assertNotNull(image(activity.findViewById(R.id.product_image)));
        assertTrue(text(R.id.product_description).startsWith("Doze sambas"));

        tap("Ouvir amostra");
        assertNotNull(Ui.text(screen(), "Parar"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        tap("Parar");
        tap("Ouvir amostra");
        // Moving the main looper on by the full 3000 ms lets playback finish, so the button reads
        // Ouvir amostra again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNotNull(Ui.text(screen(), "Ouvir amostra"));

        tap("Comprar");
        assertTrue(shown() instanceof CheckoutFragment);
        assertNotNull(Ui.text(screen(), "Passo 1 de 3"));
    }

    @Test
    public void s3CustomerStepOpensStepTwo() throws Exception {
        buy();
        final Order order = ((CheckoutFragment) shown()).order;
        // "maria@" makes step one fail on the e-mail alone, while the phone and CPF get masked.
        stepOne("maria@");
        assertEquals("(11)98765-4321", text(R.id.upurchase_edit_text_phone));
        assertEquals("529.982.247-25", text(R.id.upurchase_edit_text_document_number));
        Ui.await(() -> error(R.id.upurchase_edit_text_email) != null);
        assertEquals("E-mail inválido.", error(R.id.upurchase_edit_text_email));
        assertNull(error(R.id.upurchase_edit_text_phone));

        fill(R.id.upurchase_edit_text_email, "maria@mail.example");
        tap("Continuar");
        await("Passo 2 de 3");
        // The same Order instance carries into step 2, holding the customer and product ids set
        // during step one.
        assertSame(order, ((CheckoutFragment) shown()).order);
        assertEquals("1", order.getCustomerId());
        assertEquals("101", order.getProductId());
    }

    @Test
    public void s4AddressStepOpensTheCardForm() throws Exception {
        buy();
        stepOne("maria@mail.example");
        await("Passo 2 de 3");
        // The short CEP "0131" is masked to "01.31" and rejected with the eight-digit message.
        stepTwo("0131");
        assertEquals("01.31", text(R.id.upurchase_edit_text_zip_code));
        Ui.await(() -> error(R.id.upurchase_edit_text_zip_code) != null);
        assertEquals("CEP inválido: informe os 8 dígitos.", error(R.id.upurchase_edit_text_zip_code));

        stepTwo("01310100");
        Ui.await(() -> shown() instanceof CardFormFragment);
        assertNotNull(Ui.text(screen(), "Número do cartão:"));
        final PagSeguroRequest request = request(shown());
        assertEquals("T2", request.getReferenceCode());
        assertEquals("52998224725", request.getCpf());
        // BigDecimal.equals compares scale too, so the amount must come out as 49.90 with two
        // decimals.
        assertEquals(new BigDecimal("49.90"), request.getItems().get(0).getAmount());
    }

    @Test
    public void s5ResultShowsFailureThenSuccess() throws Exception {
        // The gateway is not yet set to pay, so the first attempt lands on the failure result with
        // Cancelar.
        pay(cardForm());
        assertNotNull(Ui.text(screen(), "O pagamento não foi aprovado."));
        assertTrue(Ui.text(screen(), "Samba de Roda ao Vivo").getParent() instanceof UCell);
        assertNotNull(Ui.text(screen(), "Cancelar"));

        final Order order = ((CheckoutFragment) shown()).order;
        tap("Tentar novamente");
        // A retry keeps reference T2, and setPaid then lets the second payment through on the same
        // Order.
        assertEquals("T2", request(shown()).getReferenceCode());
        stubs.gateway.setPaid(true);
        pay((CardFormFragment) shown());
        assertSame(order, ((CheckoutFragment) shown()).order);
        assertNotNull(Ui.text(screen(), "Pagamento aprovado!"));
        assertNull(Ui.text(screen(), "Tentar novamente"));
        assertEquals(R.drawable.ic_confirm, shadowOf(((ImageView) activity
                .findViewById(R.id.upurchase_image_step_4_payment_status)).getDrawable())
                .getCreatedFromResId());
        assertEquals("Samba de Roda ao Vivo", text(R.id.upurchase_text_step_4_product_name));
        assertEquals("R$ 49,90", text(R.id.upurchase_text_step_4_product_price));
        assertEquals("Vendedor: Discos da Esquina", text(R.id.upurchase_text_step_4_seller_name));
        assertEquals("E-mail do vendedor: seller@store.example", text(R.id.upurchase_text_step_4_seller_email));

        final ProductPage page = ((CheckoutFragment) shown()).productPage;
        tap("Concluir");
        Ui.await(() -> shown() instanceof ProductListFragment && Ui.text(screen(), "Samba de Roda ao Vivo") != null);
        // Concluir shows a product list holding a different ProductPage from the checkout's.
        assertNotSame(page, ((ProductListFragment) shown()).getPage());
    }

    private static String mask(final String mask, final String typed) {
        final EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new MaskTextWatcher(mask));
        for (final char c : typed.toCharArray()) {
            // Appending one character at a time makes the watcher react to each keystroke as
            // typing does.
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void masksFormatDigitsAsTyped() {
        assertEquals("(11)98765-4321", mask("(##)#####-####", "11987654321"));
        // Typed punctuation is dropped and rebuilt from the mask, so "(119" gives "(11)9".
        assertEquals("(11)9", mask("(##)#####-####", "(119"));
        // Letters are dropped and digits past the mask's length are cut. A trailing literal waits
        // for a following digit, so "01." gives "01".
        assertEquals("529.982.247-25", mask("###.###.###-##", "5299822472599"));
        assertEquals("01.310-100", mask("##.###-###", "01a310-100"));
        assertEquals("01", mask("##.###-###", "01."));
    }

    @Test
    public void validateStepMarksOnlyBlankFields() throws Exception {
        buy();
        fill(R.id.upurchase_edit_text_name, "Maria da Silva");
        fill(R.id.upurchase_edit_text_email, "maria@mail.example");
        tap("Continuar");
        // Only empty fields get BLANK, and the loading view stays GONE after the failed check.
        assertNull(error(R.id.upurchase_edit_text_name));
        assertNull(error(R.id.upurchase_edit_text_email));
        assertEquals(BLANK, error(R.id.upurchase_edit_text_phone));
        assertEquals(BLANK, error(R.id.upurchase_edit_text_document_number));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        ((CheckoutFragment) shown()).productPage.showCheckout(activity, 0, 0, new Order(), 2);
        Ui.idle();
        fill(R.id.upurchase_edit_text_number, "100");
        tap("Ir para o pagamento");
        assertEquals(BLANK, error(R.id.upurchase_edit_text_street));
        assertNull(error(R.id.upurchase_edit_text_number));
        // The complement is left empty here yet gets no error.
        assertNull(error(R.id.upurchase_edit_text_complement));
        assertEquals(BLANK, error(R.id.upurchase_edit_text_zip_code));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void serverErrorsLandOnTheirFields() throws Exception {
        buy();
        ((CheckoutFragment) shown()).showServerErrors(1, new JSONObject(
                "{'customer_contacts.contact_value':['t'],'document_number':['d'],'phone':['x']}"));
        // customer_contacts.contact_value lands on the phone field, so the phone shows "t" and not
        // the "x" sent under the key phone.
        assertEquals("t", error(R.id.upurchase_edit_text_phone));
        assertEquals("d", error(R.id.upurchase_edit_text_document_number));
        assertNull(error(R.id.upurchase_edit_text_name));

        ((CheckoutFragment) shown()).productPage.showCheckout(activity, 0, 0, new Order(), 2);
        Ui.idle();
        ((CheckoutFragment) shown()).showServerErrors(2, new JSONObject(
                "{'customer_address.street':['s'],'customer_address.complement':['c'],'number':['n']}"));
        assertEquals("s", error(R.id.upurchase_edit_text_street));
        assertEquals("c", error(R.id.upurchase_edit_text_complement));
        // Dotted address keys reach the street and complement fields, while the bare key number
        // sets no error.
        assertNull(error(R.id.upurchase_edit_text_number));
    }

    @Test
    public void priceTextHasTwoDecimalsAndComma() {
        final Order order = new Order();
        // Pairs of amount and expected text: "1234.565" rounds to "R$ 1234,57" with no thousands
        // separator, and "10" gains ",00".
        final String[] cases = { "49.9", "R$ 49,90", "10", "R$ 10,00", "1234.565", "R$ 1234,57" };
        for (int i = 0; i < cases.length; i += 2) {
            order.setAmount(cases[i]);
            assertEquals(cases[i + 1], order.getPriceText());
        }
    }
}
