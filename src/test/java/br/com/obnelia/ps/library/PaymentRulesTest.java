/*
 * Checks the payment library's rules without any UI. It covers which checkout steps a request
 * leaves to fill, and how the step cursor moves and survives Java serialization. It covers when a
 * DF response or a checkout result counts as success, that RSA card encryption decrypts with the
 * JDK's PKCS#1 cipher, and the e-mail and text validators. Each test builds its own inputs and
 * asserts only on return values, so no state is shared between them. Robolectric runs them so the
 * library's Android classes load.
 */
package br.com.obnelia.ps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.obnelia.ps.library.api.crypto.RsaEncryptor;
import br.com.obnelia.ps.library.api.vo.BaseDFResponseVO;
import br.com.obnelia.ps.library.api.vo.PaymentResponseVO;
import br.com.obnelia.ps.library.config.CheckoutConfig;
import br.com.obnelia.ps.library.config.step.StepInfo;
import br.com.obnelia.ps.library.util2.StringUtils;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void stepsCarriedByTheRequestAreDroppedAndNextStopsAtTheLast() throws Exception {
        CheckoutConfig all = new CheckoutConfig();
        // A null request removes nothing, so EMAIL and CPF both remain.
        all.removeUnfilledSteps(null);
        assertNotNull(all.findStep(StepInfo.EMAIL));
        assertNotNull(all.findStep(StepInfo.CPF));
        CheckoutConfig emailOnly = new CheckoutConfig();
        // A request carrying only an e-mail drops only the EMAIL step; PHONENUMBER stays because
        // no phone was given.
        emailOnly.removeUnfilledSteps(new PagSeguroRequest().setEmail("comprador@mail.example"));
        assertNull(emailOnly.findStep(StepInfo.EMAIL));
        assertNotNull(emailOnly.findStep(StepInfo.PHONENUMBER));

        CheckoutConfig config = new CheckoutConfig();
        // The production card request fills e-mail, CPF and phone, so all three steps go and the
        // cursor starts at CARD.
        config.removeUnfilledSteps(CardCheckoutTest.request(MockMode.PRODUCTION));
        assertNull(config.findStep(StepInfo.EMAIL));
        assertNull(config.findStep(StepInfo.CPF));
        assertNull(config.findStep(StepInfo.PHONENUMBER));
        assertEquals(StepInfo.CARD, config.getCurrentStep().getInfo());
        // next() is called ten times, more than the steps left, to show the cursor stops at CVV
        // instead of running past the end or throwing.
        for (int i = 0; i < 10; i++) {
            config.next();
        }
        assertEquals(StepInfo.CVV, config.getCurrentStep().getInfo());
        assertFalse(config.hasNextStep());

        // Saved in a bundle and restored, as the card form does across a recreation.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(saved);
        out.writeObject(config);
        out.close();
        CheckoutConfig restored = (CheckoutConfig) new ObjectInputStream(
                new ByteArrayInputStream(saved.toByteArray())).readObject();
        // The copy read back keeps the cursor at CVV, so CheckoutConfig and everything it holds
        // must stay Serializable.
        assertEquals(StepInfo.CVV, restored.getCurrentStep().getInfo());
    }

    @Test
    public void dfResponseSucceedsOnTheCodeOrTheStatus() {
        // Gson reads the single-quoted JSON below leniently, which keeps the literals short.
        Gson gson = new Gson();
        // Success holds on code 30000 even with an unrelated status, and on status SUCCESS with no
        // code at all.
        assertTrue(gson.fromJson("{'safeCheckoutResponse':{'code':'30000','status':'x'}}", BaseDFResponseVO.class).isSuccess());
        assertTrue(gson.fromJson("{'safeCheckoutResponse':{'status':'SUCCESS'}}", BaseDFResponseVO.class).isSuccess());
        // A failing response hides its token: getToken is null although result.token is present.
        BaseDFResponseVO error = gson.fromJson("{'safeCheckoutResponse':{'code':'40000','status':'error','result':{'token':'t'}}}", BaseDFResponseVO.class);
        assertFalse(error.isSuccess());
        assertNull(error.getToken());
        // An empty object, with no safeCheckoutResponse, yields false instead of a
        // NullPointerException.
        assertFalse(gson.fromJson("{}", BaseDFResponseVO.class).isSuccess());
    }

    @Test
    public void encryptedCardDecryptsWithTheMatchingPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        // encrypt takes the modulus and public exponent as hex strings, the form
        // BigInteger.toString(16) gives.
        String hex = new RsaEncryptor().encrypt("4111111111111111", key.getModulus().toString(16),
                key.getPublicExponent().toString(16));
        // A 2048-bit key gives a 256-byte block, which is 512 hex digits, so the output keeps its
        // leading zeros and never comes out short.
        assertEquals(512, hex.length());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] block = new byte[256];
        for (int i = 0; i < block.length; i++) {
            // Each pair of hex digits becomes one byte, and the cast keeps values above 127 as
            // negative bytes with the same bits.
            block[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Decrypting with RSA/ECB/PKCS1Padding and the private key gives back the card number, so
        // encrypt must pad in the PKCS#1 v1.5 form.
        assertEquals("4111111111111111", new String(cipher.doFinal(block)));
    }

    @Test
    public void checkoutSucceedsOnlyWhenThePaymentCarriesACode() {
        // Per the test name, only a payment that carries a code succeeds: ALTERNATE_RESULT passes,
        // while DEFAULT_RESULT, a null payment and FAILURE all fail.
        assertTrue(new CheckoutResult(PaymentResponseVO.ALTERNATE_RESULT, null, "visa").isSuccess());
        assertFalse(new CheckoutResult(PaymentResponseVO.DEFAULT_RESULT, null, "visa").isSuccess());
        assertFalse(new CheckoutResult(null, null, null).isSuccess());
        assertFalse(CheckoutResult.FAILURE.isSuccess());
    }

    @Test
    public void emailAndTextValidity() {
        assertTrue(StringUtils.isValidEmail("maria@mail.example"));
        // An address with nothing after the @ is rejected, and so is the empty string.
        assertFalse(StringUtils.isValidEmail("maria@"));
        assertFalse(StringUtils.isValidEmail(""));
        assertTrue(StringUtils.isValidText("Maria"));
        // isValidText rejects text made only of spaces, and it rejects null without throwing.
        assertFalse(StringUtils.isValidText("   "));
        assertFalse(StringUtils.isValidText(null));
    }
}
