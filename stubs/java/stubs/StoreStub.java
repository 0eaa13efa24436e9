// Stand-in for the store backend (the commerce server the app talks to), which can't be had
// here: the product feed, product images, the customer login and single-product sales, with the
// catalogue read from stubs/products.json and customers and sales kept in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StoreStub {

    /** One product as products.json holds it; paths are relative to the server. */
    static class Product {
        String key, product_id, title, price, image, html, audio;
    }

    private final HttpServer server;
    private final List<Product> catalogue;
    private final Map<String, Map<String, String>> customers = new HashMap<>();
    private final Map<String, Map<String, String>> sales = new HashMap<>();
    private final String sellerToken = Http.token();
    /** Products per feed page. */
    private static final int PAGE_SIZE = 3;
    private int productLimit = Integer.MAX_VALUE;
    private int lastId;

    private StoreStub(final int port) throws IOException {
        final File file = new File(System.getProperty("stubs.dir", "stubs"), "products.json");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            catalogue = Arrays.asList(Http.GSON.fromJson(in, Product[].class));
        }
        server = Http.serve(port, this::handle);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StoreStub start() throws IOException {
        return new StoreStub(0);
    }

    /** The base, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return Http.base(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves only the first {@code limit} products of the catalogue. */
    public synchronized void setProductLimit(final int limit) {
        this.productLimit = limit;
    }

    private synchronized void handle(final HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        switch (ex.getRequestMethod() + " " + path) {
        case "GET /products/":
            feed(ex, Http.query(ex));
            break;
        case "POST /customers/simple_login/":
            login(ex, Http.form(ex));
            break;
        case "POST /sales/new_single_simple":
            sale(ex, Http.form(ex));
            break;
        default:
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")
                    && path.endsWith(".png")) {
                image(ex, path, Http.query(ex));
            } else {
                Http.notFound(ex);
            }
        }
    }

    private List<Product> products() {
        return catalogue.subList(0, Math.min(productLimit, catalogue.size()));
    }

    /** Pages start at 1; html=true adds the descriptions, img_width sizes their images. */
    private void feed(final HttpExchange ex, final Map<String, String> q) throws IOException {
        final List<Product> all = products();
        final int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        final int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        final int to = Math.min(from + PAGE_SIZE, all.size());
        final String base = url();
        final String width = q.containsKey("img_width") ? "?w=" + q.get("img_width") : "";
        final List<Object> items = new ArrayList<>();
        for (final Product p : all.subList(from, to)) {
            final String html = "true".equals(q.get("html"))
                    ? p.html.replaceAll("src=\"(/[^\"]*)\"", "src=\"" + base + "$1" + width + "\"")
                    : "";
            items.add(Http.map("key", p.key, "product_id", p.product_id, "title", p.title,
                    "price", p.price, "image_url", base + p.image, "html", html,
                    "audio_url", base + p.audio));
        }
        Http.json(ex, Http.map("products", items, "has_more", to < all.size()));
    }

    /** A solid PNG, its colour from the name, its size from w and h (120, or square). */
    private void image(final HttpExchange ex, final String path, final Map<String, String> q)
            throws IOException {
        final int w = Integer.parseInt(q.getOrDefault("w", "120"));
        final int h = Integer.parseInt(q.getOrDefault("h", String.valueOf(w)));
        final int[] pixels = new int[w * h];
        Arrays.fill(pixels, path.substring("/images/".length()).hashCode() & 0xFFFFFF);
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Http.send(ex, 200, "image/png", png.toByteArray());
    }

    private void login(final HttpExchange ex, final Map<String, String> f) throws IOException {
        final Map<String, Object> errors = new LinkedHashMap<>();
        if (f.getOrDefault("name", "").trim().isEmpty()) {
            error(errors, "name", "Informe o nome.");
        }
        if (!f.getOrDefault("contact_value", "").matches("\\d{10,11}")) {
            error(errors, "customer_contacts.contact_value",
                    "Telefone inválido: informe DDD e número, com 10 ou 11 dígitos.");
        }
        if (!f.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            error(errors, "email", "E-mail inválido.");
        }
        if (!isCpf(f.getOrDefault("document_number", ""))) {
            error(errors, "document_number", "CPF inválido.");
        }
        if (errors.isEmpty()) {
            final String id = String.valueOf(++lastId);
            customers.put(id, f);
            reply(ex, true, Http.map("customer_id", id));
        } else {
            reply(ex, false, Http.map("errors", errors));
        }
    }

    private void sale(final HttpExchange ex, final Map<String, String> f) throws IOException {
        final Map<String, Object> errors = new LinkedHashMap<>();
        if (f.getOrDefault("street", "").trim().isEmpty()) {
            error(errors, "customer_address.street", "Informe a rua.");
        }
        if (f.getOrDefault("number", "").trim().isEmpty()) {
            error(errors, "customer_address.number", "Informe o número.");
        }
        if (!f.getOrDefault("zip_code", "").matches("\\d{8}")) {
            error(errors, "customer_address.zip_code", "CEP inválido: informe os 8 dígitos.");
        }
        if (!customers.containsKey(f.get("customer_id"))) {
            error(errors, "customer_id", "Cliente não encontrado.");
        }
        Product product = null;
        for (final Product p : products()) {
            if (p.product_id.equals(f.get("product_id"))) {
                product = p;
            }
        }
        if (product == null) {
            error(errors, "product_id", "Produto não encontrado.");
        }
        if (errors.isEmpty()) {
            final String id = String.valueOf(++lastId);
            f.put("amount", product.price);
            sales.put(id, f);
            reply(ex, true, Http.map("sale_id", id, "amount", product.price,
                    "seller_token", sellerToken, "seller_name", "Discos da Esquina",
                    "seller_email", "seller@store.example"));
        } else {
            reply(ex, false, Http.map("errors", errors));
        }
    }

    private static void error(final Map<String, Object> errors, final String key,
            final String message) {
        errors.put(key, Collections.singletonList(message));
    }

    private static void reply(final HttpExchange ex, final boolean success,
            final Map<String, Object> data) throws IOException {
        Http.json(ex, Http.map("success", String.valueOf(success), "data_response", data));
    }

    /** Eleven digits, not all the same, both check digits right (mod 11). */
    static boolean isCpf(final String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        for (int n = 9; n < 11; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            }
            if (sum * 10 % 11 % 10 != cpf.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }
}
