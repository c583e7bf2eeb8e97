package cn.edu.garmero.wordsnet_d.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory helpers.
 */
public class FileUtils {

    /** Creates the directory (and its parents) when it does not exist yet. */
    public static void prepareDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static File createDir(String path) {
        File dir = new File(path);
        prepareDir(dir);
        return dir;
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself. True when all of it
     * was removed (or there was nothing to remove).
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteDir(child) && child.delete();
                } else {
                    ok &= child.delete();
                }
            }
        }
        return ok;
    }

    /** True when the directory exists and holds at least one entry. */
    public static boolean hasFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    /** Copies the stream into the file, replacing its content, and closes the stream. */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        }
    }

    /**
     * Local file path of a uri: the path of a file uri, or the media store DATA column of a
     * content uri. Null when none can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return uri.getPath();
    }
}
