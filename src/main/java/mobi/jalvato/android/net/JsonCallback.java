package mobi.jalvato.android.net;

import org.json.JSONObject;

/**
 * Receives the reply of a Core request on the main thread.
 */
public interface JsonCallback {

    /**
     * @param responseCode
     *            = HTTP status, 0 when no reply came
     * @param json
     *            = parsed reply, empty when it could not be read
     */
    void onResponse(int responseCode, JSONObject json);
}
