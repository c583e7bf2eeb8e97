// Stand-in for the Umeng feedback SDK (com.umeng.fb): one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
    public String content;
    public String reply_id;
    public String appkey;
    public String type;
    public String status;
    public long created_at;

    public Reply(String content, String replyId, String appkey, long createdAt) {
        this.content = content;
        this.reply_id = replyId;
        this.appkey = appkey;
        this.created_at = createdAt;
    }
}
