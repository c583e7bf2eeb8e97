// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: the Weibo client's
// answer to a request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
