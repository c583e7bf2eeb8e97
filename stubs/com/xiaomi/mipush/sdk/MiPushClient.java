// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the command
// names of push results; nothing registers with a push service.
package com.xiaomi.mipush.sdk;

public abstract class MiPushClient {
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private MiPushClient() {
    }
}
