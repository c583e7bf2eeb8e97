package cn.edu.garmero.wordsnet_d.util.share;

/**
 * Posts the share as a Weibo status through the web API, off the main thread, for when the Weibo
 * client cannot share. The link follows the text after three spaces, as in the client share.
 */
class PostStatusTask implements Runnable {

    private final ShareWeiboCallbackActivity activity;
    private final String content;
    private final String linkUrl;

    PostStatusTask(ShareWeiboCallbackActivity activity, String content, String linkUrl) {
        this.activity = activity;
        this.content = content;
        this.linkUrl = linkUrl;
    }

    @Override
    public void run() {
        activity.postStatus(content + "   " + linkUrl);
    }
}
