/*
 * Collects the url, form parameters and listeners one call at a time, then sends them with send.
 * Each setter returns the builder so calls chain, and setting the same key twice keeps the last
 * value.
 */
package cn.edu.garmero.wordsnet_d.util.http;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one form request, parameter by parameter, and sends it through HttpRequestManager.
 */
public class RequestBuilder {
    private String url;
    private final Map<String, String> params = new HashMap<>();
    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder listener(Response.Listener<String> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder errorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public void send() {
        // The url doubles as the request tag, so all requests to one url share a tag.
        HttpRequestManager.getInstance().request(url, listener, errorListener, params, url);
    }
}
