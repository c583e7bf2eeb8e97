// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves: the conversation
// and the user's contact info are kept in memory for the app's run and sent nowhere, so no developer reply
// ever arrives.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final Conversation defaultConversation = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /** Would upload the user info; here it stays on the device. */
    public boolean updateUserInfo() {
        return userInfo != null;
    }
}
