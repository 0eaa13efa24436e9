// Helpers shared by the stand-in servers (StoreStub, GatewayStub): serving, query and form
// parsing, JSON replies and random tokens.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final SecureRandom RANDOM = new SecureRandom();

    private Http() {
    }

    /** Serves every path with the handler on 127.0.0.1; port 0 picks a free one. */
    static HttpServer serve(final int port, final HttpHandler handler) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String base(final HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The query string of the request, decoded. */
    static Map<String, String> query(final HttpExchange ex) {
        return params(ex.getRequestURI().getRawQuery());
    }

    /** The form-encoded (UTF-8) body of the request, decoded. */
    static Map<String, String> form(final HttpExchange ex) throws IOException {
        return params(body(ex));
    }

    static Map<String, String> params(final String raw) {
        final Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (final String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(final String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String body(final HttpExchange ex) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final InputStream in = ex.getRequestBody();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(final HttpExchange ex, final int code, final String type, final byte[] data)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        final OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static void json(final HttpExchange ex, final Object reply) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8",
                GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(final HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8",
                "Não encontrado".getBytes(StandardCharsets.UTF_8));
    }

    /** An ordered JSON object from alternating keys and values. */
    static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** 32 random hex digits. */
    static String token() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }
}
