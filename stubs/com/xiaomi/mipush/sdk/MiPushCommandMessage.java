// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the result
// of a push command (register, set-alias, subscribe-topic ...). No push service exists here, so
// none is ever filled in.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode = -1;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
