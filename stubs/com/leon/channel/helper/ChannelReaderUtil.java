// Stand-in for VasDolly's channel reader (com.leon.channel.helper), which no registry serves: reads
// the distribution channel written into the installed APK, from the APK Signing Block (V2 scheme,
// block id 0x881155ff) or else from the zip comment (V1 scheme, magic "ltlovezh"). Returns null
// when the APK carries no channel or cannot be read.
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
    private static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] V1_MAGIC = "ltlovezh".getBytes(StandardCharsets.UTF_8);

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) return null;
        File apk = new File(info.sourceDir);
        if (!apk.isFile()) return null;
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEocd(file);
            if (eocd < 0) return null;
            String channel = readV2Channel(file, eocd);
            return channel != null ? channel : readV1Channel(file, eocd);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) return -1;
        int maxBack = (int) Math.min(length - EOCD_MIN_SIZE, 0xffff);
        byte[] tail = new byte[maxBack + EOCD_MIN_SIZE];
        file.seek(length - tail.length);
        file.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = tail.length - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_SIGNATURE
                    && (buf.getShort(i + 20) & 0xffff) == tail.length - EOCD_MIN_SIZE - i) {
                return length - tail.length + i;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String readV2Channel(RandomAccessFile file, long eocd) throws IOException {
        long cdOffset = read(file, eocd + 16, 4).getInt() & 0xffffffffL;
        if (cdOffset < 24) return null;
        ByteBuffer footer = read(file, cdOffset - 24, 24);
        long blockSize = footer.getLong(0);
        for (int i = 0; i < 16; i++) {
            if (footer.get(8 + i) != SIGNING_BLOCK_MAGIC[i]) return null;
        }
        long blockStart = cdOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) return null;
        ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) return null;
            int id = pairs.getInt();
            int valueLength = (int) (pairLength - 4);
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                pairs.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pairs.position(pairs.position() + valueLength);
        }
        return null;
    }

    private static String readV1Channel(RandomAccessFile file, long eocd) throws IOException {
        int commentLength = read(file, eocd + 20, 2).getShort() & 0xffff;
        if (commentLength < V1_MAGIC.length + 2) return null;
        ByteBuffer comment = read(file, eocd + EOCD_MIN_SIZE, commentLength);
        for (int i = 0; i < V1_MAGIC.length; i++) {
            if (comment.get(commentLength - V1_MAGIC.length + i) != V1_MAGIC[i]) return null;
        }
        int channelLength = comment.getShort(commentLength - V1_MAGIC.length - 2) & 0xffff;
        int start = commentLength - V1_MAGIC.length - 2 - channelLength;
        if (channelLength == 0 || start < 0) return null;
        byte[] channel = new byte[channelLength];
        comment.position(start);
        comment.get(channel);
        return new String(channel, StandardCharsets.UTF_8);
    }
}
