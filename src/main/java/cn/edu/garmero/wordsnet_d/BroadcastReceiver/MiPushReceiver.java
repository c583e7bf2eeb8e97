/*
 * Records the latest state reported by the push client. Command results arrive in onCommandResult
 * and pass-through messages arrive in onReceivePassThroughMessage, and both write into this
 * receiver's fields. A command result is stored only when its result code is 0, so a failed
 * command leaves the earlier value in place.
 */
package cn.edu.garmero.wordsnet_d.BroadcastReceiver;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送的命令结果与消息回调
 */

public class MiPushReceiver extends PushMessageReceiver {

    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;

    private String mRegId;
    private long lastReceivedMessageTimestamp = -1;
    private String defaultTitle = "小米推送";


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first and second command arguments, or null when the list is missing or too short.
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Unset stores its argument just as set does, so mAlias holds whichever alias the
                // last successful command named.
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0L) {
                // Likewise mTopic holds the topic of the last successful subscribe or unsubscribe.
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The accept-time command carries the start time first and the end time second.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;

            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The content is always stored. A non-empty topic is recorded in preference to the alias,
        // and the alias is read only when the topic is empty.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }
}
