/*
 * Reads the distribution channel name through the channel reader on first call, caches it in a
 * static field, and falls back to "Internal testing" when the reader returns null or empty.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;

/**
 * 获取渠道名
 */

public class ChannelUtil {
    private static String channelName;

    public static String getChannelName(Context ctx) {
        if (channelName == null) {
            channelName = ChannelReaderUtil.getChannel(ctx);
            if (TextUtils.isEmpty(channelName)) {
                channelName = "Internal testing";
            }
        }
        return channelName;
    }

}
