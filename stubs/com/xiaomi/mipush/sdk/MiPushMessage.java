// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a pushed
// message. No push service exists here, so none is ever filled in.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
