/*
 * Callback contract for events and error reports forwarded from Flutter.
 */
package app.monitor;

import java.util.Map;

public interface MonitorListener {
    void recordEvent(String key, String value);
    void recordEventMap(String key, Map<String, String> value);
    void reportError(String crashMessage, String crashDetail);
}
