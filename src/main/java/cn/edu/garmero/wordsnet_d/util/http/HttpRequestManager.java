/*
 * Sends POST form requests through one shared Volley queue built on the application context.
 * getInstance creates the manager on first use under a lock, so two threads cannot build two
 * queues. request wraps the parameters in a StringRequest and hands the answer text, or the error,
 * to the given listeners.
 */
package cn.edu.garmero.wordsnet_d.util.http;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;

/**
 * Sends form requests (POST) on one Volley queue and hands the answer text to the listener.
 */
public class HttpRequestManager {
    private static HttpRequestManager instance;
    private final RequestQueue queue;

    private HttpRequestManager() {
        queue = Volley.newRequestQueue(ZMApplication.instance);
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                        final Map<String, String> params, Object tag) {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the form fields through this override when it encodes the body,
                // so the caller's map becomes the POST parameters.
                return params;
            }
        };
        request.setTag(tag);
        queue.add(request);
    }
}
