package cn.edu.garmero.wordsnet_d.util.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import cn.edu.garmero.wordsnet_d.util.share.ShareHelper;
import cn.edu.garmero.wordsnet_d.util.share.ShareWeiboCallbackActivity;

/**
 * Shares a text with a local image to Weibo, through the Weibo share flow of
 * {@link ShareWeiboCallbackActivity}.
 */
public class WBShareActivity extends ShareWeiboCallbackActivity {

    /** The image at localPath is decoded for the share; a missing file shares the text alone. */
    public static void startShare(Context context, String content, String localPath) {
        ShareHelper.shareBitmap = localPath == null ? null : BitmapFactory.decodeFile(localPath);
        Intent intent = new Intent(context, WBShareActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("url", "");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
