// Stand-in for the Umeng feedback SDK (com.umeng.fb): the feedback conversation. There is no
// feedback server here, so sync marks the user's waiting replies as sent and reports no developer
// reply.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private final List<Reply> replies = new ArrayList<>();

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content, UUID.randomUUID().toString(), null, System.currentTimeMillis());
        reply.type = "user_reply";
        reply.status = "not_sent";
        replies.add(reply);
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<>();
        for (Reply reply : replies) {
            if ("user_reply".equals(reply.type) && !"sent".equals(reply.status)) {
                reply.status = "sent";
                sent.add(reply);
            }
        }
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<Reply>());
        }
    }
}
