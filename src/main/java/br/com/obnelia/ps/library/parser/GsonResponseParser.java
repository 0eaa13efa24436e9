/*
 * Turns a response body into an instance of the requested class by decoding the bytes with the
 * platform default charset and handing the JSON text to a new Gson.
 */
package br.com.obnelia.ps.library.parser;

import br.com.obnelia.ps.library.ajax.callback.RequestInfo;
import br.com.obnelia.ps.library.ajax.callback.ResponseParser;

import com.google.gson.Gson;

public class GsonResponseParser implements ResponseParser {

    @Override
    public Object parse(String url, Class clazz, String encoding, byte[] value, RequestInfo requestInfo) {
        Gson gson = new Gson();
        String responseString = new String(value);

        return gson.fromJson(responseString, clazz);
    }

}
