/*
 * Robolectric checks for the library's widgets and helpers. Every test runs against a Host
 * activity that is built once per test instance. The tests cover the CPF and phone masked fields
 * under key-by-key typing, CPF check-digit validation, XmlFormatter's indented output, card-flag
 * drawables at default and xxhdpi density, and how Requester shows and hides four kinds of
 * progress target. The progress test holds a local HTTP request open while it checks the targets.
 * The type and refusesLetters helpers serve both masked fields, so they hold the typing and
 * filtering rules those fields share.
 */
package br.com.obnelia.ps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.obnelia.ps.library.ajax.Requester;
import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.api.vo.BrandVO;
import br.com.obnelia.ps.library.input.CpfEditText;
import br.com.obnelia.ps.library.input.PhoneEditText;
import br.com.obnelia.ps.library.parser.GsonResponseParser;
import br.com.obnelia.ps.library.util.XmlFormatter;
import br.com.obnelia.ps.library.util2.UiUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.SAXException;

import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** A screen with the window's own progress bar, for the Activity target. */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            setTheme(android.R.style.Theme_Light);
            // The feature is requested before super.onCreate builds the window, so the decor view
            // holds the progress bar that the Activity target later drives.
            requestWindowFeature(Window.FEATURE_PROGRESS);
            super.onCreate(state);
        }
    }

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up Host.
     */
    private final Host host = Robolectric.buildActivity(Host.class).setup().get();

    /** Types the digits one key at a time, then checks the text and the caret. */
    private static void type(EditText field, String digits, String shown, int caret) {
        for (char c : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '4' maps to KEYCODE_0 + 4; onKeyDown must
            // return true, meaning the field took the key.
            int code = KeyEvent.KEYCODE_0 + c - '0';
            assertTrue(field.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        }
        assertEquals(shown, field.getText().toString());
        assertEquals(caret, field.getSelectionStart());
    }

    private static void refusesLetters(EditText field) {
        InputFilter keys = (InputFilter) field.getKeyListener();
        // The field's key listener is also an InputFilter, and filtering "aZ" down to "" shows
        // letters never reach the text.
        assertEquals("", String.valueOf(keys.filter("aZ", 0, 2, field.getText(), 0, 0)));
    }

    @Test
    public void cpfFieldMasksTypedDigits() {
        CpfEditText cpf = new CpfEditText(host);
        // An empty field already shows the whole mask with blanks, and the caret sits at 0.
        type(cpf, "", "   .   .   -  ", 0);
        assertFalse(cpf.isValid());
        refusesLetters(cpf);
        // After "1114" the caret is at 5, past the first dot, which is where the next digit goes.
        type(cpf, "1114", "111.4  .   -  ", 5);
        type(cpf, "4477735", "111.444.777-35", 14);
        // A twelfth digit is ignored, so the text stays the full 14-character mask and the caret
        // stays at 14.
        type(cpf, "9", "111.444.777-35", 14);
        assertTrue(cpf.isValid());
        assertEquals("11144477735", cpf.getCleanText());
    }

    @Test
    public void cpfNeedsBothCheckDigitsAndNotOneRepeatedDigit() {
        CpfEditText cpf = new CpfEditText(host);
        // 123456789 leaves remainder 1, so its first check digit is 0.
        for (String c : new String[] {"+12345678909", "-12345678919", "-12345678908",
                "-11111111111"}) {
            cpf.setText(c.substring(1));
            // The case string is the failure message, so a failing run names the number that
            // broke.
            assertEquals(c, c.charAt(0) == '+', cpf.isValid());
        }
    }

    private static String split(PhoneEditText phone) {
        return phone.getDDD() + " " + phone.getPrefix() + " " + phone.getMCDU();
    }

    @Test
    public void phoneFieldMasksTenAndElevenDigits() {
        PhoneEditText phone = new PhoneEditText(host);
        // The empty phone mask puts the caret at 1, just after the opening parenthesis.
        type(phone, "", "(  )      -    ", 1);
        refusesLetters(phone);
        // Nine digits leave the last slot blank; the tenth fills it as a 4-4 number.
        type(phone, "113456789", "(11) 3456-789 ", 13);
        type(phone, "0", "(11) 3456-7890", 14);
        assertEquals("11 3456 7890", split(phone));
        // An eleventh digit moves the hyphen one place right so the prefix takes five digits, and
        // getPrefix and getMCDU follow the new split.
        type(phone, "1", "(11) 34567-8901", 15);
        assertEquals("11 34567 8901", split(phone));
    }

    @Test
    public void xmlIsPrintedBackIndented() throws Exception {
        // format(3) indents each nesting level by three spaces and trims the spaces around b's
        // text. It copies the CDATA section verbatim, spaces and angle brackets included.
        String xml = "<a x=\"1\"><b y=\"2\"> hi </b><c><![CDATA[ <raw> ]]></c></a>";
        assertEquals("<?xml version='1.0' encoding='utf-8' ?>\n<a x=\"1\">\n   <b y=\"2\">hi</b>\n"
                + "   <c><![CDATA[ <raw> ]]></c>\n</a>",
                new XmlFormatter(new ByteArrayInputStream(xml.getBytes())).format(3));
        try {
            // Malformed input already fails in the constructor with SAXException, so parsing
            // happens there and not in format.
            new XmlFormatter(new ByteArrayInputStream("not xml".getBytes()));
            fail();
        } catch (SAXException expected) {
        }
    }

    @Test
    public void everyFlagLoadsAnImage() {
        for (String brand : new String[] {"visa", "mastercard", "amex", "diners", "hipercard",
                "aura", "banricompras", "elo", "brasilcad", "cabal", "fortbr", "maestro", "personal",
                "?"}) {
            // "?", the unknown brand, maps to flag_na; every known brand maps to flag_ followed by
            // its own name.
            String flag = UiUtils.cardFlag(brand);
            assertEquals(brand.equals("?") ? "flag_na" : "flag_" + brand, flag);
            Drawable image = UiUtils.loadDrawable(host, flag);
            // A nonzero bounds width shows the drawable was found and sized, and the flag name is
            // the failure message.
            assertTrue(flag, image.getBounds().width() > 0);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void everyFlagLoadsOnDenseScreens() {
        everyFlagLoadsAnImage();
    }

    @Test
    public void progressTargetsFollowARequest() throws Exception {
        // The semaphore starts with no permits and the handler blocks on it. Each request
        // therefore stays open until the test releases one, and that gap is when the progress
        // target must be showing.
        Semaphore gate = new Semaphore(0);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            gate.acquireUninterruptibly();
            byte[] body = "{\"name\":\"visa\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ProgressDialog dialog = new ProgressDialog(host);
        ProgressBar spinner = new ProgressBar(host);
        View busy = new View(host);
        ProgressBar window = Ui.all(host.getWindow().getDecorView(), ProgressBar.class).get(1);
        // Each pass uses a new callback and one of four target kinds: a dialog, a progress bar, a
        // plain view and the Activity itself.
        for (Object target : new Object[] {dialog, spinner, busy, host}) {
            RequestCallback cb = new RequestCallback();
            new Requester(host).transformer(new GsonResponseParser()).progress(target).ajax(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", BrandVO.class, cb);
            Ui.idle();
            // While the request is held, only the dialog target shows the dialog, and only the
            // Activity target makes the window's bar visible.
            assertEquals(target == dialog, dialog.isShowing());
            assertEquals(target == host, window.getVisibility() == View.VISIBLE);
            // One permit per pass lets exactly the current request answer.
            gate.release();
            Ui.await(() -> cb.getResult() != null);
            Ui.idle();
            // The dialog is closed once the response arrives, whichever target the pass used.
            assertFalse(dialog.isShowing());
        }
        server.stop(0);
        // After every pass, the spinner, the plain view and the window's bar have all been set to
        // GONE.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.GONE, busy.getVisibility());
        assertEquals(9999, window.getProgress());
        assertEquals(View.GONE, window.getVisibility());
    }
}
