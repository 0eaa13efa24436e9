/*
 * Holds app-wide settings and the store server's requests behind one lazily created instance.
 * request turns name/value pairs into a form body and passes it to fetch. fetch runs the HTTP
 * exchange on the AsyncTask thread pool and posts the status and parsed JSON to the main thread.
 * url rewrites store urls at send time, and the callback gets an empty object whenever the reply
 * could not be read or parsed.
 */
package mobi.jalvato.android.core;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import mobi.jalvato.android.net.JsonCallback;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * App-wide settings and the store server's requests.
 */
public final class Core {

    /** The server base written in the callers' urls; url() swaps in the setting. */
    private static final String BASE_URL = "https://commerce.api.example";

    private static Core instance;

    private final Style style = new Style();

    public static Core getInstance() {
        // Created on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    /**
     * Points a store url at the server set in "store.api.url", read at each call.
     */
    public static String url(final String url) {
        // Only the leading base is swapped: with the property set to some host, base +
        // "/products/" becomes that host + "/products/"; urls not starting with the base pass
        // unchanged.
        return url.startsWith(BASE_URL)
                ? System.getProperty("store.api.url", BASE_URL) + url.substring(BASE_URL.length())
                : url;
    }

    public Style getStyle() {
        return style;
    }

    /** The app's id on the store server, from the setting "store.app.id". */
    public String getAppId() {
        return System.getProperty("store.app.id", "1");
    }

    public boolean isLargeScreen() {
        // Masks out the size bits of the system configuration, so both LARGE and XLARGE count.
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * POSTs the name/value pairs form-encoded and hands the JSON reply to the callback on the
     * main thread. kind, tag and mode carry no behaviour.
     */
    public void request(final int kind, final String url, final String tag, final int mode,
            final JsonCallback callback, final List params) {
        final StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (final Object param : params) {
                    // A list item that is not a NameValuePair throws ClassCastException, caught
                    // below, so the request goes out with the pairs encoded so far.
                    final NameValuePair pair = (NameValuePair) param;
                    if (body.length() > 0) body.append('&');
                    // The pairs (a, "x y") and (b, null) encode as "a=x+y&b="; a null value
                    // becomes an empty one.
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
        } catch (final Exception e) {
            // UTF-8 is always there
        }
        // The body is never null here, so request always POSTs, even with no params.
        fetch(url, body.toString(), callback);
    }

    /**
     * Sends the request on a background thread: a POST of the form body, or a GET when body is
     * null. An unreadable reply gives an empty JSONObject.
     */
    public void fetch(final String url, final String body, final JsonCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when no status was read, which is what the callback then receives.
                int code = 0;
                JSONObject json = new JSONObject();
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        final OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // Statuses of 400 and up are read from the error stream; if that stream is
                    // null the read throws and the reply stays empty, but the code is kept.
                    final InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    // A body that is not a JSON object throws JSONException here, leaving the
                    // reply empty.
                    json = new JSONObject(bytes.toString("UTF-8"));
                } catch (final Exception e) {
                    // No reply or not JSON: the callback gets the code and an empty object
                }
                final int responseCode = code;
                final JSONObject reply = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(responseCode, reply);
                    }
                });
            }
        });
    }
}
