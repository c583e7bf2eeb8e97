// Stand-in for the Flutter engine (io.flutter), which no registry serves: a method call on a
// platform channel, with the arguments as a Map, a JSON-like object, or a single value.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) throw new AssertionError("Parameter method must not be null.");
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument stored under key when the arguments are a Map or a JSONObject; null otherwise or when absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        } else {
            throw new ClassCastException();
        }
    }
}
