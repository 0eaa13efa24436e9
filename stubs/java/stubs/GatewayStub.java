// Stand-in for the payment gateway, a billing service that can't be had here: a plain server that
// lets the card-payment library's code run. It opens card-data sessions, tells the card brand,
// serves an RSA public key, swaps the encrypted card for a durable and then a transient token,
// and answers payments unpaid unless a test's own call has set it paid.
package stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class GatewayStub {

    private static final String CARD = "/df/df-fe/mvc/creditcard/v1/";

    private static final List<String> ELO = Arrays.asList("636368", "438935", "504175", "451416",
            "636297");

    private final HttpServer server;
    private final KeyPair keys;
    /** dfToken to accessID of each session issued. */
    private final Map<String, String> sessions = new HashMap<>();
    /** durable token to card number. */
    private final Map<String, String> cards = new HashMap<>();
    private final Set<String> transients = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private boolean requiredCvv = true;
    private boolean paid;

    private GatewayStub(final int port) throws IOException {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server = Http.serve(port, this::handle);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static GatewayStub start() throws IOException {
        return new GatewayStub(0);
    }

    /** The server's root, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return Http.base(server);
    }

    /** Sessions and payments. */
    public String apiUrl() {
        return url() + "/api";
    }

    /** The card-data service. */
    public String dfUrl() {
        return url() + "/df";
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether new sessions ask for the CVV (true unless set). */
    public synchronized void setRequiredCVV(final boolean requiredCvv) {
        this.requiredCvv = requiredCvv;
    }

    /** Whether payments with a token it issued are paid (false unless set). */
    public synchronized void setPaid(final boolean paid) {
        this.paid = paid;
    }

    /** "METHOD path" of each request served, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(final HttpExchange ex) throws IOException {
        final String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        final Map<String, String> q = Http.query(ex);
        requests.add(call);
        switch (call) {
        case "GET /api":
            Http.json(ex, Http.map("operationResult", result(true, "Sucesso"), "links",
                    new ArrayList<Object>()));
            break;
        case "POST /api/df-sessions":
            final String tk = Http.token();
            final String owner = Http.token();
            sessions.put(tk, owner);
            Http.json(ex, Http.map("dfSession",
                    Http.map("dfToken", tk, "accessID", owner, "requiredCVV", requiredCvv)));
            break;
        case "GET " + CARD + "getBin":
            bin(ex, q);
            break;
        case "GET " + CARD + "getPublicKey":
            final RSAPublicKey key = (RSAPublicKey) keys.getPublic();
            Http.json(ex, Http.map("modulus", key.getModulus().toString(16), "exponent",
                    key.getPublicExponent().toString(16)));
            break;
        case "GET " + CARD + "token/getDurable/cc":
            durable(ex, q);
            break;
        case "GET " + CARD + "token/getToken/durable":
            transientToken(ex, q);
            break;
        case "POST /api/payments":
            payment(ex, Http.body(ex));
            break;
        default:
            Http.notFound(ex);
        }
    }

    private boolean session(final Map<String, String> q) {
        final String owner = sessions.get(q.get("tk"));
        return owner != null && owner.equals(q.get("owner"));
    }

    private void bin(final HttpExchange ex, final Map<String, String> q) throws IOException {
        final String digits = q.getOrDefault("creditCard", "");
        final String brand = session(q) ? brand(digits) : null;
        Http.json(ex, brand == null ? Http.map() : Http.map("bin", Http.map(
                "bin", Integer.parseInt(digits), "brand", Http.map("name", brand),
                "cvvSize", "amex".equals(brand) ? 4 : 3, "expirable", "true",
                "validationAlgorithm", "LUHN")));
    }

    /** The brand of a card from its first six digits, or null. */
    static String brand(final String bin) {
        if (!bin.matches("\\d{6}")) {
            return null;
        }
        final int two = Integer.parseInt(bin.substring(0, 2));
        final int four = Integer.parseInt(bin.substring(0, 4));
        // Only these five prefixes count as Elo here, while real Elo cards are issued under many
        // more ranges; any other Elo prefix gets no brand from this stub, or visa if it starts
        // with 4.
        if (ELO.contains(bin)) {
            return "elo";
        } else if (bin.equals("606282")) {
            return "hipercard";
        } else if (two == 34 || two == 37) {
            return "amex";
        } else if (two == 36 || two == 38) {
            return "diners";
        } else if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
            return "mastercard";
        } else if (two == 50) {
            return "aura";
        } else if (bin.startsWith("4")) {
            return "visa";
        }
        return null;
    }

    private void durable(final HttpExchange ex, final Map<String, String> q) throws IOException {
        final String number = decrypt(q.getOrDefault("encrypted-cc", ""));
        final String error = !session(q) ? "Sessão inválida."
                : !luhn(number) ? "Cartão inválido." : null;
        if (error == null) {
            final String token = Http.token();
            cards.put(token, number);
            Http.json(ex, safe(true, "durableToken", token));
        } else {
            Http.json(ex, safe(false, "message", error));
        }
    }

    private void transientToken(final HttpExchange ex, final Map<String, String> q)
            throws IOException {
        final String error = !session(q) ? "Sessão inválida."
                : !cards.containsKey(q.get("durableToken")) ? "Cartão não encontrado."
                : requiredCvv && !q.getOrDefault("cvv", "").matches("\\d{3,4}") ? "CVV inválido."
                : null;
        if (error == null) {
            final String token = Http.token();
            transients.add(token);
            Http.json(ex, safe(true, "token", token));
        } else {
            Http.json(ex, safe(false, "message", error));
        }
    }

    private void payment(final HttpExchange ex, final String body) throws IOException {
        String token = null;
        try {
            token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("payment")
                    .getAsJsonArray("methods").get(0).getAsJsonObject().get("dfTokenTransient")
                    .getAsString();
        } catch (final RuntimeException e) {
            // no token: the payment stays unpaid
        }
        // A transient token pays once.
        final boolean ok = transients.remove(token) && paid;
        Http.json(ex, Http.map(
                "operationResult", result(ok, ok ? "Sucesso" : "Pagamento não autorizado."),
                "paymentResult", ok
                        ? Http.map("code", Http.token(), "statusId", 3, "finalized", true)
                        : Http.map("statusId", 7, "finalized", true)));
    }

    private static Map<String, Object> result(final boolean ok, final String message) {
        return Http.map("status", ok ? "OK" : "ERROR", "message", message);
    }

    private static Map<String, Object> safe(final boolean ok, final String key,
            final String value) {
        return Http.map("safeCheckoutResponse", ok
                ? Http.map("status", "success", "code", "30000", "result", Http.map(key, value))
                : Http.map("status", "error", "code", "40000", key, value));
    }

    /** The card decrypted with the private key, or null when it can't be. */
    private String decrypt(final String hex) {
        try {
            final byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (final GeneralSecurityException | NumberFormatException e) {
            return null;
        }
    }

    /** 13 to 19 digits passing the Luhn check. */
    static boolean luhn(final String number) {
        if (number == null || !number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
