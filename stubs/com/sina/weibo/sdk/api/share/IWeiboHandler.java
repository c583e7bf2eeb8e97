// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: receiver of the
// Weibo client's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
